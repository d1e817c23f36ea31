package com.normetro.core;

/**
 * Life-cycle callbacks of an event-loop {@link Thread}; all of them run on the loop thread.
 */
public interface ThreadListener {
	/** First call on the new thread, before any event is dispatched. */
	void threadBegin(Thread thread) throws Exception;

	/** Last call on the thread, after the loop has stopped. */
	void threadEnd(Thread thread);

	/** Asked on quit(); returning true lets the loop stop. */
	boolean threadQuit(Thread thread);
}
