package com.normetro.core;

/**
 * Receives the expiry of a {@link Timer} on the timer's loop thread.
 */
public interface TimerListener {
	void timerEvent(Timer timer);
}
