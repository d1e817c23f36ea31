package com.elnotra.nga.mobile.log;

/**
 * Logger class.
 */
public enum NgaLog {
	INSTANCE;

	public static final String KEY_LOGCAT_FILE_NAME = "logcat_file";
	public static final String KEY_ENVIRONMENT_LOG_FILE = "environment_log";
	private static final String TAG = NgaLog.class.getName();
	public static final int VERBOSE = 0;
	public static final int DEBUG = 1;
	public static final int INFO = 2;
	public static final int WARNING = 3;
	public static final int ERROR = 4;

	/**
	 * By default warnings and errors pass the level check, but isEnabled is false, so nothing is
	 * written until enable(true).
	 */
	private static int debugLevel = WARNING;
	/**
	 * These flags are derived from debugLevel, and setDebugLevel must recompute all of them
	 * together.
	 */
	private static boolean verboseEnabled = (VERBOSE >= debugLevel);
	private static boolean debugEnabled = (DEBUG >= debugLevel);
	private static boolean infoEnabled = (INFO >= debugLevel);
	private static boolean warningEnabled = (WARNING >= debugLevel);
	private static boolean errorEnabled = (ERROR >= debugLevel);

	private static boolean isEnabled = false;

	/**
	 * Default engine. LogcatEngine itself decides which of the passed messages it actually writes.
	 */
	private static LogEngine sEngine = new LogcatEngine();

	/**
	 * Write a debug message in the log.
	 * 
	 * @param tag
	 *            Message tag (do not <code>null</code>)
	 * @param message
	 *            Debug message (do not <code>null</code>)
	 */
	public static void d(String tag, String message) {
		if ((isEnabled) && (debugEnabled)) {
			sEngine.d(tag, message);
		}
	}

	/**
	 * Write an error message in the log.
	 * 
	 * @param tag
	 *            Message tag (do not <code>null</code>)
	 * @param message
	 *            Error message (do not <code>null</code>)
	 */
	public static void e(String tag, String message) {
		if ((isEnabled) && (errorEnabled)) {
			sEngine.e(tag, message);
		}
	}

	/**
	 * Write an error message in the log.
	 * 
	 * @param tag
	 *            Message tag (do not <code>null</code>)
	 * @param message
	 *            Error message (do not <code>null</code>)
	 * @param t
	 *            Associated <code>Throwable</code>. Can be null
	 */
	public static void e(String tag, String message, Throwable t) {
		if ((isEnabled) && (errorEnabled)) {
			sEngine.e(tag, message, t);
		}
	}

	/**
	 * Enables or disables the logger.
	 * 
	 * @param isEnabled
	 *            <code>true</code> to enable the logger, <code>false</code>
	 *            otherwise.
	 */
	public static void enable(boolean isEnabled) {
		// Independent of the level. With false, every method returns without reaching the engine.
		NgaLog.isEnabled = isEnabled;
	}

	/**
	 * Gets the associated engine for log management.
	 * 
	 * @return The associated <code>LogEngine</code>
	 */
	public static LogEngine getEngine() {
		return NgaLog.sEngine;
	}

	/**
	 * Write an info in the log.
	 * 
	 * @param tag
	 *            Message tag (do not <code>null</code>)
	 * @param message
	 *            Info message (do not <code>null</code>)
	 */
	public static void i(String tag, String message) {
		if ((isEnabled) && (infoEnabled)) {
			sEngine.i(tag, message);
		}
	}

	/**
	 * Sets the minimal level of logging messages that should be handled. Less
	 * important logging messages will be ignored.
	 * <ul>
	 * <li>0 = VERBOSE</li>
	 * <li>1 = DEBUG</li>
	 * <li>2 = INFO</li>
	 * <li>3 = WARNING</li>
	 * <li>4 = ERROR</li>
	 * <li>5 = "close to silent" mode</li>
	 * </ul>
	 * Values over 5 will have the same behavior as 5
	 * 
	 * @param level
	 *            Minimal level of logging message to record.
	 */
	public static void setDebugLevel(int level) {
		// A level enables every message type whose constant is at or above it. For example, 2
		// enables info, warning and error, and a negative level enables all.
		NgaLog.debugLevel = level;
		NgaLog.verboseEnabled = (VERBOSE >= NgaLog.debugLevel);
		NgaLog.debugEnabled = (DEBUG >= NgaLog.debugLevel);
		NgaLog.infoEnabled = (INFO >= NgaLog.debugLevel);
		NgaLog.warningEnabled = (WARNING >= NgaLog.debugLevel);
		NgaLog.errorEnabled = (ERROR >= NgaLog.debugLevel);
		// At 5 and above every comparison fails, so errors are forced back on. The "close to
		// silent" mode still writes errors.
		if (NgaLog.debugLevel >= ERROR + 1) {
			NgaLog.errorEnabled = true;
		}
	}

	/**
	 * Choose the log engine.
	 * 
	 * @param engine
	 *            The log engine to use (do not <code>null</code>).
	 */
	public static void setEngine(LogEngine engine) {
		// Takes effect for every later call. A null engine would throw on the next message that
		// passes the checks.
		NgaLog.sEngine = engine;
	}

	/**
	 * Write a verbose message in the log.
	 * 
	 * @param tag
	 *            Message tag (do not <code>null</code>)
	 * @param message
	 *            Verbose message (do not <code>null</code>)
	 */
	public static void v(String tag, String message) {
		if ((isEnabled) && (verboseEnabled)) {
			sEngine.v(tag, message);
		}
	}

	/**
	 * Write a warning in the log.
	 * 
	 * @param tag
	 *            Message tag (do not <code>null</code>)
	 * @param message
	 *            Warning message (do not <code>null</code>)
	 */
	public static void w(String tag, String message) {
		if ((isEnabled) && (warningEnabled)) {
			sEngine.w(tag, message);
		}
	}

	/**
	 * Write a warning in the log.
	 * 
	 * @param tag
	 *            Message tag (do not <code>null</code>)
	 * @param message
	 *            Warning message (do not <code>null</code>)
	 * @param t
	 *            Associated <code>Throwable</code> (can be <code>null</code>)
	 */
	public static void w(String tag, String message, Throwable t) {
		if ((isEnabled) && (warningEnabled)) {
			sEngine.w(tag, message, t);
		}
	}

	/**
	 * Write a warning in the log.
	 * 
	 * @param tag
	 *            Message tag (do not <code>null</code>)
	 * @param t
	 *            Throwable to display
	 */
	public static void w(String tag, Throwable t) {
		if ((isEnabled) && (warningEnabled)) {
			sEngine.w(tag, t);
		}
	}
}
