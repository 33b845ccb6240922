/*
 * One shared factory holds an application tag and hands out TaggedLogger objects. Each logger
 * pairs that tag with a component name and forwards to android.util.Log. initialize sets the
 * static instance and getInstance reads it, so initialize has to run before any code asks for a
 * logger.
 */
package net.melsafen.log;

import android.util.Log;

/**
 * Process-wide factory. initialize must run before getInstance, which throws otherwise.
 */
public class LogFactory {

	private String tag;
	private static LogFactory instance;

	public LogFactory(String tag) {
		this.tag = tag;
	}

	/**
	 * Every caller gets the same object until initialize replaces it.
	 */
	public static LogFactory getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Initialize Factory First");
		}
		return instance;
	}

	public static void initialize(String tag) {
		// Calling again replaces the instance, but loggers already created keep the old tag.
		instance = new LogFactory(tag);
	}

	/**
	 * Each call makes a new logger, which keeps the tag the factory has at that moment.
	 */
	public TaggedLogger createLogger(String name) {
		return new TaggedLogger(tag, name);
	}

	/**
	 * Each method returns what the matching android.util.Log call returns. The name is fixed at
	 * creation, so a logger is usually kept per component.
	 */
	public static class TaggedLogger {
		private String tag;
		private String name;

		private TaggedLogger(String tag, String name) {
			this.tag = tag;
			this.name = name;
		}

		public int debug(String msg) {
			// The Log tag joins both parts, e.g. tag "Main" and name "Sync" give "Main#Sync".
			return Log.d(tag + "#" + name, msg);
		}

		public int info(String msg) {
			return Log.i(tag + "#" + name, msg);
		}

		public int info(String msg, Throwable th) {
			return Log.i(tag + "#" + name, msg, th);
		}

		public int warn(String msg) {
			return Log.w(tag + "#" + name, msg);
		}

		public int error(String msg) {
			return Log.e(tag + "#" + name, msg);
		}

		public int error(String msg, Throwable th) {
			return Log.e(tag + "#" + name, msg, th);
		}
	}
}
