package com.normetro.core;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Single-threaded event loop. One NIO selector serves the network sockets; timers and calls
 * queued with {@link #invokeAsync} run on the same thread, so every callback of a session runs on
 * this thread.
 */
public class Thread implements Runnable {
	private static final Logger LOG = Logger.getLogger("normetro.Thread");

	/** Receives the ready operations of a channel registered with {@link #register}. */
	public interface Handler {
		void selected(SelectionKey key);
	}

	private final ThreadListener m_listener;
	private final String m_name;
	private final ConcurrentLinkedQueue<Runnable> m_calls = new ConcurrentLinkedQueue<Runnable>();
	private final List<Timer> m_timers = new ArrayList<Timer>();
	private final CountDownLatch m_started = new CountDownLatch(1);
	private java.lang.Thread m_javaThread;
	private Selector m_selector;
	private volatile boolean m_running;
	private volatile boolean m_quitRequested;

	private Thread(ThreadListener listener, String name) {
		m_listener = listener;
		m_name = name;
	}

	public static Thread create(ThreadListener listener, String name) {
		return new Thread(listener, name);
	}

	/**
	 * Starts the loop and returns once threadBegin has run on it.
	 */
	public void start() throws InterruptedException {
		try {
			m_selector = Selector.open();
		} catch (IOException e) {
			throw new IllegalStateException("Thread.start: cannot open selector", e);
		}
		m_running = true;
		m_javaThread = new java.lang.Thread(this, m_name);
		m_javaThread.setDaemon(true);
		m_javaThread.start();
		m_started.await();
	}

	/** Thread-safe request to stop; the listener's threadQuit decides. */
	public void quit() {
		m_quitRequested = true;
		Selector s = m_selector;
		if (s != null)
			s.wakeup();
	}

	public boolean isRunning() {
		return m_running;
	}

	public boolean isLoopThread() {
		return java.lang.Thread.currentThread() == m_javaThread;
	}

	/**
	 * Queues target.method(args) to run on the loop, also when called on the loop itself, so the
	 * caller's own work completes first. Throws if the loop is not running.
	 */
	public void invokeAsync(final Object target, String method, Class<?>[] argTypes, final Object[] args)
			throws IOException {
		if (!m_running)
			throw new IOException("Thread.invokeAsync: thread " + m_name + " is not running");
		final Method m;
		try {
			m = target.getClass().getMethod(method, argTypes);
		} catch (NoSuchMethodException e) {
			throw new IOException("Thread.invokeAsync: " + e);
		}
		try {
			m.setAccessible(true); // a public method of a non-public listener class
		} catch (RuntimeException e) {
			// left as it is: invoke reports what it cannot reach
		}
		m_calls.add(new Runnable() {
			@Override
			public void run() {
				try {
					m.invoke(target, args);
				} catch (InvocationTargetException e) {
					LOG.log(Level.WARNING, "invokeAsync " + m.getName(), e.getCause());
				} catch (IllegalAccessException e) {
					LOG.log(Level.WARNING, "invokeAsync " + m.getName(), e);
				}
			}
		});
		m_selector.wakeup();
	}

	/** Runs r now when called on the loop, else queues it. */
	public void execute(Runnable r) {
		if (isLoopThread()) {
			r.run();
			return;
		}
		m_calls.add(r);
		Selector s = m_selector;
		if (s != null)
			s.wakeup();
	}

	/** Registers a channel with the loop's selector; runs on the loop thread. */
	public void register(final SelectableChannel channel, final int ops, final Handler handler,
			final SelectionKey[] keyOut) {
		execute(new Runnable() {
			@Override
			public void run() {
				try {
					SelectionKey key = channel.register(m_selector, ops, handler);
					if (keyOut != null)
						keyOut[0] = key;
				} catch (ClosedChannelException e) {
					// closed before registration: nothing to watch
				}
			}
		});
	}

	void addTimer(final Timer t) {
		synchronized (m_timers) {
			m_timers.add(t);
		}
		Selector s = m_selector;
		if (s != null && !isLoopThread())
			s.wakeup();
	}

	void removeTimer(Timer t) {
		synchronized (m_timers) {
			m_timers.remove(t);
		}
	}

	private long nextTimeout(long now) {
		long timeout = 0;
		synchronized (m_timers) {
			for (Timer t : m_timers) {
				long d = Math.max(1, t.getDue() - now);
				if (timeout == 0 || d < timeout)
					timeout = d;
			}
		}
		return timeout;
	}

	private void runTimers() {
		long now = System.currentTimeMillis();
		List<Timer> due = new ArrayList<Timer>();
		synchronized (m_timers) {
			for (Timer t : m_timers)
				if (t.getDue() <= now)
					due.add(t);
			m_timers.removeAll(due);
		}
		for (Timer t : due) {
			boolean again = false;
			try {
				again = t.fire(now);
			} catch (RuntimeException e) {
				LOG.log(Level.WARNING, "timerEvent", e);
			}
			if (again)
				addTimer(t);
		}
	}

	private void runCalls() {
		Runnable r;
		while ((r = m_calls.poll()) != null) {
			try {
				r.run();
			} catch (RuntimeException e) {
				LOG.log(Level.WARNING, "queued call", e);
			}
		}
	}

	@Override
	public void run() {
		try {
			m_listener.threadBegin(this);
		} catch (Exception e) {
			LOG.log(Level.WARNING, "threadBegin " + m_name, e);
		} finally {
			m_started.countDown();
		}
		while (true) {
			runCalls();
			runTimers();
			// calls queued before quit() run first; the listener decides whether to stop
			if (m_quitRequested && m_calls.isEmpty()) {
				m_quitRequested = false;
				if (m_listener.threadQuit(this))
					break;
			}
			try {
				long timeout = nextTimeout(System.currentTimeMillis());
				if (m_calls.isEmpty() && !m_quitRequested)
					m_selector.select(timeout);
				else
					m_selector.selectNow();
			} catch (IOException e) {
				LOG.log(Level.WARNING, "select", e);
			}
			Iterator<SelectionKey> it = m_selector.selectedKeys().iterator();
			while (it.hasNext()) {
				SelectionKey key = it.next();
				it.remove();
				try {
					if (key.isValid())
						((Handler) key.attachment()).selected(key);
				} catch (RuntimeException e) {
					LOG.log(Level.WARNING, "select handler", e);
				}
			}
		}
		m_running = false;
		m_calls.clear();
		synchronized (m_timers) {
			m_timers.clear();
		}
		try {
			for (SelectionKey key : m_selector.keys())
				key.channel().close();
			m_selector.close();
		} catch (IOException e) {
			// closing anyway
		}
		m_listener.threadEnd(this);
	}
}
