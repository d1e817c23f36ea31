/*
 * Throws InterruptedException when the calling thread's interrupt flag is set, without clearing
 * it.
 */
package com.elnotra.plugin.videoplayer.network;

public class Conditions {

    public static void checkIfCurrentThreadIsInterrupted() throws InterruptedException {
        if(Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Current thread was interrupted");
        }
    }
}
