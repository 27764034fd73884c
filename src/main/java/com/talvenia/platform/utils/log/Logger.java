/*
 * Asynchronous logger: static methods pass each message to one process-wide ILog, and this
 * implementation queues messages under a lock for a single daemon writer thread that formats and
 * prints them in batches. The singleton must be initialized before it is started, normally through
 * one of the startLogging methods. Messages sent before initialize are dropped because the queue
 * limit is still zero. The writer waits on a condition that both enqueuing and the shutdown
 * methods signal. A clean shutdown lets the writer drain the queue and print a final line, while a
 * forced one stops it without writing what is left.
 */
package com.talvenia.platform.utils.log;

import com.talvenia.platform.utils.StringConcatenator;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The lock guards the queue and the closing and shouldRun flags, while calledStart is guarded by
 * the queue's own monitor.
 */
public class Logger implements Runnable, ILog {

	private static final String APP_NAME = "logger.appName";

	/**
	 * Property key for the queue limit; its value must parse as an int and defaults to 1000.
	 */
	private static final String LOG_BUFFER = "logger.buffer";

	/**
	 * Property key for the output file path; when absent, output goes to standard output.
	 */
	private static final String LOG_FILE = "logger.logFile";

	/** Property key for the log level. */
	private static final String LOG_LEVEL = "logger.level";

	/** Singleton instance required by static calls. */
	private static ILog logger = getLogger();

	/**
	 * Instances normally come from getLogger; every static method acts on the one instance it
	 * creates when this class loads.
	 */
	protected Logger() {
	}

	/**
	 * Chooses the implementation from the java.vm.name system property: on Dalvik it instantiates
	 * another class by reflection, which needs an accessible no-argument constructor, and wraps
	 * any reflective failure in a RuntimeException that, during static initialization, makes this
	 * class fail to load.
	 */
	protected static ILog getLogger() {
		ILog ret;
		if (System.getProperty("java.vm.name").equalsIgnoreCase("Dalvik")) {
			// Running on Android, load the Android logger
			try {
				ret = (ILog) Class.forName("com.talvenia.droid.log.DroidLogger").newInstance();
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		} else {
			ret = new Logger();
		}
		return ret;
	}

	/**
	 * Returns the log level.
	 * 
	 * @return the log level.
	 */
	public Level getLevel() {
		return level;
	}

	@Override
	public void setLevel(Level level) {
		this.level = level;
	}

	/**
	 * Only initialize assigns the writer, so this stays false until initialize has run.
	 */
	public boolean isInitialised() {
		return os != null;
	}

	/**
	 * Returns the log level of the singleton logger.
	 * 
	 * @return the log level.
	 */
	public static Level logLevel() {
		return logger.getLevel();
	}

	/**
	 * Returns <tt>true</tt> if the log level of the singleton logger is
	 * {@link ILog.Level#DEBUG}.
	 * 
	 * @return <tt>true</tt> if debug messages will be logged.
	 */
	public static boolean isDebug() {
		return logger.getLevel() == Level.DEBUG;
	}

	/**
	 * Each primitive overload converts with String.valueOf and goes through log(String), so all of
	 * them share its level filter.
	 */
	public static void log(int message) {
		log(String.valueOf(message));
	}

	public static void log(short message) {
		log(String.valueOf(message));
	}

	public static void log(long message) {
		log(String.valueOf(message));
	}

	public static void log(byte message) {
		log(String.valueOf(message));
	}

	public static void log(char message) {
		log(String.valueOf(message));
	}

	public static void log(float message) {
		log(String.valueOf(message));
	}

	public static void log(double message) {
		log(String.valueOf(message));
	}

	public static void log(boolean message) {
		log(String.valueOf(message));
	}

	/**
	 * A null reference is logged as the text null instead of throwing.
	 */
	public static void log(Object message) {
		log(message == null ? "null" : message.toString());
	}

	public static void log(String message) {
		logger._log(ILog.Level.LOG, message);
	}

	/**
	 * Same as the log overloads but at DEBUG, the lowest level, so these are dropped unless the
	 * level is DEBUG.
	 */
	public static void debug(int message) {
		debug(String.valueOf(message));
	}

	public static void debug(short message) {
		debug(String.valueOf(message));
	}

	public static void debug(long message) {
		debug(String.valueOf(message));
	}

	public static void debug(byte message) {
		debug(String.valueOf(message));
	}

	public static void debug(char message) {
		debug(String.valueOf(message));
	}

	public static void debug(float message) {
		debug(String.valueOf(message));
	}

	public static void debug(double message) {
		debug(String.valueOf(message));
	}

	public static void debug(boolean message) {
		debug(String.valueOf(message));
	}

	public static void debug(Object message) {
		debug(message == null ? "null" : message.toString());
	}

	public static void debug(String message) {
		logger._log(ILog.Level.DEBUG, message);
	}

	public static void warn(String message) {
		logger._log(ILog.Level.WARN, message);
	}

	public static void error(String message) {
		logger._log(ILog.Level.ERROR, message);
	}

	/**
	 * Throwables skip the level test in _log(Level, Throwable), so they are queued even when the
	 * level is above ERROR's neighbours.
	 */
	public static void error(Throwable t) {
		logger._log(ILog.Level.ERROR, t);
	}

	@Override
	public void _log(Level level, Throwable message) {
		// No level test here, unlike the String variant; the text is left null so formatContents
		// prints only the throwable.
		addLogMessage(new LogMessage(System.currentTimeMillis(), message, null, Thread.currentThread().getName(), level));
	}

	@Override
	public void _log(Level level, String message) {
		// Filters by enum order DEBUG < LOG < WARN < ERROR: with level WARN, WARN and ERROR pass
		// while DEBUG and LOG are discarded before any object is created.
		if (level.compareTo(this.level) >= 0) {
			addLogMessage(new LogMessage(System.currentTimeMillis(), message, Thread.currentThread().getName(), level));
		}
	}

	/** Adds a message to the queue. */
	private void addLogMessage(LogMessage l) {

		// When the queue already holds buffer entries the message is silently dropped; with the
		// default 1000, a 1001st unwritten message is lost instead of blocking the caller. Once
		// closing is set, every new message is discarded.
		try {
			lock.lock();
			if (closing)
				return;
			if (messages.size() < buffer) {
				messages.addLast(l);
				// Outside a shutdown only the writer waits on this condition, so signal wakes it.
				condition.signal();
			}
		} finally {
			lock.unlock();
		}
	}

	/** Thread body. */
	@Override
	public void run() {

		// Goes through the static singleton, which is this instance when startLogger started the
		// thread, so it is queued and printed in the first batch.
		log("ILog level: " + level);
		// Stays true until the final signal below, which cleanShutDown waits for.
		live = true;
		// Messages are moved here so formatting and output happen after the lock is released,
		// keeping callers from waiting on I/O.
		ArrayList<LogMessage> list = new ArrayList<LogMessage>();
		StringConcatenator sb = new StringConcatenator();
		while (shouldRun) {
			try {
				lock.lock();
				try {
					// Wait only while running and not closing; interrupts end the writer without
					// writing what is queued.
					while (shouldRun && !closing && messages.isEmpty()) {
						condition.await();
					}
					// Reached when forceShutDown cleared shouldRun without a clean shutdown,
					// abandoning queued messages; with closing set the queue is drained instead.
					if (!shouldRun && !closing)
						break;
					while (!messages.isEmpty())
						list.add(messages.removeFirst());
				} catch (InterruptedException e) {
					// Interruption ends the loop but still writes the termination line below.
					shouldRun = false;
					break;
				}
			} finally {
				lock.unlock();
			}

			// Each line is time, level, thread and contents, e.g. 03:15:07:042 WARN [main] disk
			// low; hh is the 12-hour field and no am/pm marker is printed.
			for (LogMessage l : list) {
				sb.append(df.format(new Date(l.timestamp)));
				sb.append(" ");
				sb.append(l.level.name());
				sb.append(" [");
				sb.append(l.threadName);
				sb.append("] ");
				l.formatContents(sb);
				sb.println(os);
				sb.reset();
			}
			list.clear();
			// Flushed once per batch so a buffered file stream is written out before the writer
			// waits again.
			os.flush();
			// A clean shutdown stops after the batch queued when closing was set, since nothing is
			// accepted after that.
			if (closing)
				break;
		}
		sb.append(df.format(new Date()));
		sb.append(" ");
		sb.append("Logger terminated.");
		sb.println(os);
		os.flush();
		// Standard output stays open for the rest of the process; only a log file is closed.
		if (logFile)
			os.close();

		// Clearing live and signalling all waiters is what the timed await in cleanShutDown waits
		// for.
		try {
			lock.lock();
			live = false;
			condition.signalAll();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void initialize(Properties props) {
		// With null props the result is standard output, a queue limit of 1000 and level LOG.
		String file = null;
		String sBuf = null;
		String level = null;

		if (props != null) {
			file = props.getProperty(LOG_FILE);
			sBuf = props.getProperty(LOG_BUFFER);
			level = props.getProperty(LOG_LEVEL);
			props.getProperty(APP_NAME);
		}

		if (sBuf == null)
			sBuf = "1000";
		// Integer.valueOf throws NumberFormatException for non-numeric text; a limit of zero or
		// less makes addLogMessage drop every message.
		buffer = Integer.valueOf(sBuf);

		logFile = file != null;
		if (file == null) {
			os = new PrintWriter(System.out, true);
		} else {
			try {
				// FileOutputStream truncates an existing file of that name; a path that cannot be
				// opened becomes a RuntimeException.
				os = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file)), true);
			} catch (FileNotFoundException e) {
				throw new RuntimeException("Cannot find log file: " + file, e);
			}
		}

		if (level != null) {
			// Level.valueOf is case-sensitive and throws IllegalArgumentException for any name
			// other than DEBUG, LOG, WARN or ERROR.
			this.level = Level.valueOf(level);
		} else {
			this.level = Level.LOG;
		}
	}

	public static void startLogging(Properties props, Level level) {
		logger.initialize(props);
		// The level argument applies when the properties give no level.
		if (props == null || props.getProperty(LOG_LEVEL) == null)
			logger.setLevel(level);
		startLogger();
	}

	/**
	 * No properties are read, so the argument always sets the level.
	 */
	public static void startLogging(Level level) {
		logger.initialize(null);
		logger.setLevel(level);
		startLogger();
	}

	/**
	 * Standard output, a queue limit of 1000 and level LOG.
	 */
	public static void startLogging() {
		logger.initialize(null);
		startLogger();
	}

	private static void startLogger() {

		// Exact class match: for the Dalvik implementation no thread is started here.
		if (logger.getClass().equals(Logger.class)) {
			Logger thisLogger = (Logger) logger;

			if (thisLogger.os == null)
				throw new IllegalStateException("Logger has not been initialised!");

			// Of two concurrent calls only one sees calledStart false; any later call throws.
			synchronized (thisLogger.messages) {
				if (thisLogger.calledStart) {
					throw new IllegalStateException("Cannot start twice!");
				}
				thisLogger.calledStart = true;
			}

			Thread t = new Thread(thisLogger);
			t.setName(logger.getClass().getName());
			// A daemon thread does not keep the JVM alive, so messages still queued at exit are
			// lost unless shutDown runs first.
			t.setDaemon(true);
			t.start();
		}

	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isLive() {
		return live;
	}

	public static void shutDown() {
		logger.cleanShutDown();
	}

	@Override
	public void cleanShutDown() {
		// Queued before closing is set, so this line is still written in the final batch.
		log("Logger initating shutdown...");
		try {
			lock.lock();
			closing = true;
			// Wakes a writer that is waiting on an empty queue, so it writes its last batch.
			condition.signal();
			// await releases the lock so the writer can drain; it returns false after 500 ms with
			// no signal, as when the writer was never started, and the live test catches a wakeup
			// that came before the writer finished.
			if (!condition.await(500, TimeUnit.MILLISECONDS) || live) {
				forceShutDown();
				System.out.println("Logger forced shutdown");
			} else {
				System.out.println("Logger terminated cleanly");
			}
		} catch (InterruptedException ex) {
			forceShutDown();
			// Restores the interrupt status that the interrupted await cleared.
			Thread.currentThread().interrupt();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void forceShutDown() {
		// The writer stops at its next check; queued messages are written only if closing was also
		// set.
		try {
			lock.lock();
			shouldRun = false;
			condition.signal();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * One queued entry, captured on the calling thread so the time and thread name are the
	 * caller's, not the writer's.
	 */
	private static final class LogMessage {

		private final long timestamp;

		private final String msg;

		private final Throwable t;

		private final String threadName;

		private final Level level;

		/**
		 * Takes the throwable before the text; _log(Level, Throwable) passes null text.
		 */
		private LogMessage(long timestamp, Throwable t, String msg, String threadName, Level level) {
			this.timestamp = timestamp;
			this.msg = msg;
			this.t = t;
			this.threadName = threadName;
			this.level = level;
		}

		private LogMessage(long timestamp, String msg, String threadName, Level level) {
			this.timestamp = timestamp;
			this.msg = msg;
			this.t = null;
			this.threadName = threadName;
			this.level = level;
		}

		/**
		 * Writes the text, then the throwable's localized message and one indented line per stack
		 * frame, e.g. at pkg.Worker.run(Worker.java:42); causes are not printed.
		 */
		private void formatContents(StringConcatenator sb) {
			if (msg != null)
				sb.append(msg);

			if (t != null) {
				sb.append(t.getLocalizedMessage());
				for (StackTraceElement e : t.getStackTrace()) {
					sb.append("\n");
					sb.append("    at ");
					sb.append(e.getClassName());
					sb.append(".");
					sb.append(e.getMethodName());
					if (e.isNativeMethod()) {
						sb.append("(native method)");
					} else {
						sb.append("(");
						if (e.getFileName() != null) {
							sb.append(e.getFileName());
							// A negative line number prints just the file name, e.g.
							// (Worker.java); a null file name prints Unknown Source.
							if (e.getLineNumber() >= 0) {
								sb.append(":");
								sb.append(String.valueOf(e.getLineNumber()));
							}
						} else {
							sb.append("Unknown Source");
						}
						sb.append(")");
					}
				}
			}
		}
	}

	/** The name of the logger, currently unused, but set and read. */
	private String name = "Logger";

	/**
	 * Queue limit, set only by initialize and zero before then.
	 */
	private int buffer;
	/**
	 * Destination, null until initialize; the writer closes it only when logFile is true.
	 */
	private PrintWriter os;

	/** True when os writes to the log file rather than to standard output. */
	private boolean logFile;

	/** The queue for messages to be logged. */
	private final LinkedList<LogMessage> messages;

	/** The status flag to break the logging loop. */
	private boolean shouldRun = true;

	/**
	 * The flag set when the logger is ready to handle messages, but not earlier.
	 */
	private boolean live = false;

	/** Flag to ensure {@link #startLogger()} starts the thread once. */
	private boolean calledStart = false;

	/** Flag to shut down gracefully. */
	private boolean closing = false;

	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * One condition serves both the writer waiting for messages and cleanShutDown waiting for the
	 * writer to finish.
	 */
	private final Condition condition = lock.newCondition();

	/** The default log level */
	private Level level = Level.LOG;

	/** The date/time format of log messages (e.g. <code>hh:mm:ss:SSS</code>). */
	private final DateFormat df;

	{
		// SimpleDateFormat is not thread-safe; only the writer thread formats with it.
		df = new SimpleDateFormat("hh:mm:ss:SSS");
		// Created in the initializer so it exists before any constructor body; its monitor also
		// guards calledStart.
		messages = new LinkedList<LogMessage>();
	}
}
