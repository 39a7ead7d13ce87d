/*
 * Writes log events to a chosen standard stream, passing each formatted message through a
 * per-level FrameworkPipeWrapperManager. Configuration calls (setNewPipe per level, setTarget at
 * most once) must come before activateOptions, which creates the managers, installs a
 * LevelSetFilter built from the same level set, and registers the appender with FrameworkPipe.
 * Misuse logs an error and leaves the appender closed, after which the configuration, activation,
 * append and close methods do nothing.
 */
package edu.cmu.casos.logging;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * The FrameworkConsoleAppender is foundation class for writing messages to the console for the
 * Framework. This class is designed to work in conjunction with a Layout class to provide the
 * output to the console.
 * 
 */
public class FrameworkConsoleAppender extends AppenderSkeleton {

	/**
	 * Levels requested through setNewPipe; only these get a wrapper manager, so append finds one
	 * only for these levels.
	 */
	private final HashSet<Level> levelSet = new HashSet<Level>();
	private final HashMap<Level, FrameworkPipeWrapperManager> levelToWrapperManager = new HashMap<Level, FrameworkPipeWrapperManager>();

	/**
	 * Defaults to the STDOUT stream when setTarget is never called.
	 */
	private PrintStream target = StandardOutputManager.STDOUT.getStandardOutputStream();
	private boolean activated = false;
	private boolean targetSet = false;
	private boolean isClosed = false;

	public void setNewPipe(String levelName) {
		if ( isClosed ) {
			return;
		}

		if ( activated ) {
			LogLogWrapper.error(FrameworkConsoleAppender.class.getName()
					+ ": Cannot set a new pipe after the appender has been activated.\nThe level name is: " + levelName);
			close();
			return;
		}

		if ( levelName == null ) {
			LogLogWrapper.error(FrameworkConsoleAppender.class.getName()
					+ ": The given levelName cannot be null.");
			// Before activation no wrapper managers exist, so setting the flag directly loses
			// nothing that close would flush.
			isClosed = true;
			return;
		}

		// toLevel with a null default returns null for an unrecognised name instead of falling
		// back to DEBUG.
		Level level = Level.toLevel(levelName, null);
		if ( level == null ) {
			LogLogWrapper.error(FrameworkConsoleAppender.class.getName()
					+ ": The given level name is not valid.\nThe level name is: " + levelName);
			isClosed = true;
			return;
		}

		if ( !levelSet.add(level) ) {
			LogLogWrapper.warn(FrameworkConsoleAppender.class.getName()
					+ ": The given level name was used more than once.\nThe given level name is: " + levelName);
			isClosed = true;
			return;
		}
	}

	public void setTarget(String targetName) {
		if ( isClosed ) {
			return;
		}

		if ( activated ) {
			LogLogWrapper.error(FrameworkConsoleAppender.class.getName()
					+ ": Cannot change the target name after the appender has been activated.\nThe target name is: "
					+ targetName);
			close();
			return;
		}

		if ( targetSet ) {
			LogLogWrapper.error(FrameworkConsoleAppender.class.getName()
					+ ": The target name has already been set.");
			isClosed = true;
			return;
		}

		if ( targetName == null ) {
			LogLogWrapper.error(FrameworkConsoleAppender.class.getName()
					+ ": The given target name can't be null.");
			isClosed = true;
			return;
		}

		// The stream is resolved now, so the object chosen at this call is used for all later
		// output.
		target = StandardOutputManager.getEnum(targetName).getStandardOutputStream();
		targetSet = true;
	}

	@Override
	public void activateOptions() {
		if ( isClosed ) {
			return;
		}

		if ( activated ) {
			LogLogWrapper.error(FrameworkConsoleAppender.class.getName()
					+ ": Cannot activate the appender after it has been activated.");
			close();
			return;
		}
		super.activateOptions();

		for (Level level : levelSet) {
			// One manager per registered level, each wrapping that level's pipe from
			// FrameworkPipe.
			levelToWrapperManager.put( level, new FrameworkPipeWrapperManager(FrameworkPipe.getPipe(level)) );
		}

		addFilter(new LevelSetFilter(levelSet, false));
		
		FrameworkPipe.addAppender(this);

		activated = true;
	}

	@Override
	protected void append(LoggingEvent loggingEvent) {
		if ( isClosed ) {
			return;
		}

		// Format, then wrap with the manager for the event's level, then print and flush at once
		// so each message reaches the stream immediately.
		String messageString = super.layout.format(loggingEvent);

		FrameworkPipeWrapperManager frameworkPipeWrapperManager =
				levelToWrapperManager.get(loggingEvent.getLevel());

		messageString = frameworkPipeWrapperManager.wrap(messageString);

		target.print(messageString);
		target.flush();
	}

	@Override
	public void close() {
		if ( isClosed ) {
			return;
		}

		// Write out whatever each wrapper manager still holds before closing.
		Collection<FrameworkPipeWrapperManager> frameworkPipeWrapperManagers = levelToWrapperManager.values();
		for (FrameworkPipeWrapperManager frameworkPipeWrapperManager : frameworkPipeWrapperManagers) {
			String flushedString = frameworkPipeWrapperManager.flushWrap();
			// A null result is skipped rather than printed as "null".
			if (flushedString != null) {
				target.print(flushedString);
			}
		}
		target.flush();
		isClosed = true;
	}

	@Override
	public boolean requiresLayout() {
		return true;
	}
}
