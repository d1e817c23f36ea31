/*
 * The test object is itself the loop's thread listener and timer listener. threadBegin starts a
 * repeating timer and a one-shot timer on the loop, every callback appends to events, and latches
 * let the test wait. Thread here is the package's loop class, so the platform thread is always
 * written java.lang.Thread.
 */
package com.normetro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The event loop's rules: callbacks on the loop thread, timers that repeat until reset, and quit
 * decided by the listener.
 */
public class ThreadTest implements ThreadListener, TimerListener {
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final CountDownLatch threeTicks = new CountDownLatch(3);
	private final CountDownLatch endedLatch = new CountDownLatch(1);
	private volatile boolean allowQuit;
	private volatile java.lang.Thread loopThread;
	private Timer repeating;

	@Override
	public void threadBegin(Thread thread) {
		// Recorded so that call can tell whether it runs on the loop.
		loopThread = java.lang.Thread.currentThread();
		repeating = new Timer(thread, this, true, 10);
		new Timer(thread, this, false, 10);
	}

	@Override
	public void threadEnd(Thread thread) {
		events.add("end");
		endedLatch.countDown();
	}

	@Override
	public boolean threadQuit(Thread thread) {
		events.add("quit?");
		return allowQuit;
	}

	@Override
	public void timerEvent(Timer timer) {
		// The timers are told apart by identity, and the third tick of the repeating timer resets
		// it.
		if (timer == repeating) {
			threeTicks.countDown();
			if (threeTicks.getCount() == 0)
				timer.reset();
		} else
			events.add("once");
	}

	/**
	 * Reached only by reflection through invokeAsync under the name call, so renaming it breaks
	 * the test.
	 */
	public void call(String text) {
		events.add(text + (java.lang.Thread.currentThread() == loopThread ? " on loop" : " elsewhere"));
	}

	@Test
	public void timersCallsAndQuit() throws Exception {
		Thread thread = Thread.create(this, "test");
		thread.start();
		assertTrue(threeTicks.await(5, TimeUnit.SECONDS));
		thread.invokeAsync(this, "call", new Class<?>[] { String.class }, new Object[] { "call" });
		// The listener refuses this quit, so the loop keeps running; the poll waits up to 100
		// times 50 ms for the quit? mark.
		thread.quit();
		for (int i = 0; i < 100 && !events.contains("quit?"); i++)
			java.lang.Thread.sleep(50);
		// There is no end yet, and the async call ran on the loop thread after the one-shot timer
		// fired.
		assertEquals("[once, call on loop, quit?]", events.toString());
		assertEquals(0, threeTicks.getCount());

		allowQuit = true;
		thread.quit();
		assertTrue(endedLatch.await(5, TimeUnit.SECONDS));
		try {
			// Once the loop has ended, queueing a call throws IOException instead of being
			// accepted.
			thread.invokeAsync(this, "call", new Class<?>[] { String.class }, new Object[] { "late" });
			fail("call queued on a stopped loop");
		} catch (IOException expected) {
		}
		assertEquals("[once, call on loop, quit?, quit?, end]", events.toString());
	}
}
