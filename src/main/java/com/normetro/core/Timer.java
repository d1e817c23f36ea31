package com.normetro.core;

/**
 * One-shot or repeating timer of an event-loop {@link Thread}. It is armed when constructed and
 * fires {@link TimerListener#timerEvent(Timer)} on the loop thread after the period, and again
 * every period when repeating. {@link #reset()} cancels it for good.
 */
public class Timer {
	private final Thread m_thread;
	private final TimerListener m_listener;
	private final boolean m_repeat;
	private final int m_periodMs;
	private long m_due;
	private volatile boolean m_cancelled;

	public Timer(Thread thread, TimerListener listener, boolean repeat, int periodMs) {
		m_thread = thread;
		m_listener = listener;
		m_repeat = repeat;
		m_periodMs = Math.max(periodMs, 1);
		m_due = System.currentTimeMillis() + m_periodMs;
		m_thread.addTimer(this);
	}

	/** Cancels the timer; it does not fire again. */
	public void reset() {
		m_cancelled = true;
		m_thread.removeTimer(this);
	}

	long getDue() {
		return m_due;
	}

	/** Called by the loop when due; returns true when the timer stays armed. */
	boolean fire(long now) {
		if (m_cancelled)
			return false;
		if (m_repeat)
			m_due = now + m_periodMs;
		m_listener.timerEvent(this);
		return m_repeat && !m_cancelled;
	}
}
