package edu.cmu.casos.logging;

/**
 * This class is a shutdown hook that shuts down the Log4j LogManager upon Java
 * VM termination.
 */
public final class LoggingShutdownHook {

	/**
	 * This data member is set to true if a shutdown hook was ever added. Only
	 * one per JVM can be added.
	 */
	private static boolean addedHook = false;

	/**
	 * This data member is a singleton shutdown hook thread for Logging.
	 */
	private static Thread loggingShutdownHookThread = null;

	/**
	 * Private constructor for this class.
	 */
	private LoggingShutdownHook() {
	}

	/**
	 * This method adds a hook to the Runtime Environment if one hasn't been
	 * added before.
	 */
	public static void addShutdownHook() {
		// addedHook turns true only after registration succeeds, so a failed attempt is retried on
		// the next call with a new thread object.
		if (!LoggingShutdownHook.addedHook) {
			LoggingShutdownHook.loggingShutdownHookThread = new LoggingShutdownHook.LoggingShutdownHookThread();
			try {
				// Runtime.addShutdownHook throws IllegalStateException once shutdown has begun and
				// SecurityException without permission. Both are logged rather than rethrown.
				Runtime.getRuntime().addShutdownHook(
						LoggingShutdownHook.loggingShutdownHookThread);
			} catch (Exception e) {
				LogLogWrapper
						.error("Could not add shutdown hook. You probably need to add a shutdown hook security permission to the security manager.",
								e);
				return;
			}
			LoggingShutdownHook.addedHook = true;
		}
	}

	/**
	 * This method removes the hook in the Runtime Environment if a hook had been
	 * added. Else, it will throw a runtime exception.
	 */
	public static void removeShutdownHook() {
		// Removing without a prior successful add throws. After a successful removal,
		// addShutdownHook can register a fresh thread.
		if (!LoggingShutdownHook.addedHook) {
			throw new UnsupportedOperationException("No hook was added.");
		}
		try {
			Runtime.getRuntime().removeShutdownHook(
					LoggingShutdownHook.loggingShutdownHookThread);
		} catch (Exception e) {
			LogLogWrapper
					.error("Could not remove shutdown hook. You probably need to add a shutdown hook security permission to the security manager.",
							e);
			return;
		}
		LoggingShutdownHook.addedHook = false;
	}

	/**
	 * This class is the framework life cycle's singleton logging shutdown hook
	 * thread object.
	 */
	private static class LoggingShutdownHookThread extends Thread {

		@Override
		public void run() {
			// This runs on JVM termination, unless the hook was removed first.
			LogManagerWrapper.shutdown();
		}
	}
}
