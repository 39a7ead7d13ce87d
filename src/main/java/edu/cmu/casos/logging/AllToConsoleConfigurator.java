/*
 * Sets up console logging once: it registers a shutdown hook, builds a FrameworkConsoleAppender on
 * System.out for the six levels TRACE through FATAL with the message-only layout, attaches it to
 * the root logger, then replaces the standard outputs and records that logging is configured.
 */
package edu.cmu.casos.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AllToConsoleConfigurator {

	private AllToConsoleConfigurator() { }
	
	public static void configure() {

		// Later calls return here once the flag is set, so the root logger never receives a second
		// console appender.
		if ( Global.isLoggingConfigured() ) {
			return;
		}

		LoggingShutdownHook.addShutdownHook();

		FrameworkConsoleAppender frameworkConsoleAppender = new FrameworkConsoleAppender();
		frameworkConsoleAppender.setTarget("System.out");
		frameworkConsoleAppender.setNewPipe(LevelToString.toString(Level.TRACE));
		frameworkConsoleAppender.setNewPipe(LevelToString.toString(Level.DEBUG));
		frameworkConsoleAppender.setNewPipe(LevelToString.toString(Level.INFO));
		frameworkConsoleAppender.setNewPipe(LevelToString.toString(Level.WARN));
		frameworkConsoleAppender.setNewPipe(LevelToString.toString(Level.ERROR));
		frameworkConsoleAppender.setNewPipe(LevelToString.toString(Level.FATAL));
		frameworkConsoleAppender.setLayout(new ExtremelySimpleLayout());
		// Must follow every setNewPipe and setTarget call, since the appender closes itself on
		// configuration after activation.
		frameworkConsoleAppender.activateOptions();

		Logger.getRootLogger().addAppender(frameworkConsoleAppender);
		
		StandardOutputManager.replaceStandardOutputs();

		Global.loggingConfigured();
	}
}
