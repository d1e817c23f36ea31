/*
 * Groups the failure callbacks for exceptions, exhausted retries, timeouts and integer status-code
 * errors.
 */
package com.elnotra.plugin.videoplayer.network;

public interface ErrorInterfaces {

    public static interface ExceptionListener {
        void onException(Exception ex);

        void onRetriesExhausted();

        void onTimeout();
    }

    public static interface StatusErrorListener {
        void onStatusError(int code);
    }
}
