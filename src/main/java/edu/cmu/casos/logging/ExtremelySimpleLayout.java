package edu.cmu.casos.logging;

import java.util.Arrays;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This layout (print only the message) is the simplest possible layout for
 * the Framework.
 *
 */
public class ExtremelySimpleLayout extends Layout {
	
	@Override
	public String format(LoggingEvent loggingEvent) {
		StringBuilder stringBuilder = new StringBuilder();
		// A null message is written as "null".
		stringBuilder.append(String.valueOf(loggingEvent.getMessage())).append("\n");
		if (loggingEvent.getThrowableInformation() != null) {
			// The stack trace lines are joined in bracketed form by Arrays.toString.
			stringBuilder.append(Arrays.toString(loggingEvent.getThrowableStrRep()));
		}
		// Runs of CR and LF collapse into a single "\n", which also removes blank lines.
		return stringBuilder.toString().replaceAll("[\r\n]+", "\n");
	}

	@Override
	public boolean ignoresThrowable() {
		// Returns false because format() writes the throwable itself.
		return false;
	}

	@Override
	public void activateOptions() {
	}
}
