/*
 * Parses a locator string of the form base<>priority or base<>subdir<>priority into a directory
 * path ending in the platform separator plus a non-negative priority. The constructor splits the
 * string on unescaped <> pairs, lets the subclass's interpretBaseDirPart turn the first part into
 * a base path, appends any middle part, and parses the last part as the priority. Ordering
 * compares priorities only, while equality also compares the parsed directory.
 */
package edu.cmu.casos.logging;

import java.io.File;
import java.util.ArrayList;

/**
 * The BaseDirLocator is an abstract class that represents a parsed version of a baseDir. It tries to
 * ensure that the given baseDirLocator String is formatted correctly.
 * 
 */
abstract class BaseDirLocator implements Comparable<BaseDirLocator> {

	/**
	 * In the locator string an odd run of '<' followed by '>' marks a split, and each doubled '<'
	 * stands for one literal '<'.
	 */
	public static final char ESCAPE_SEQUENCE_BEGIN = '<';
	public static final char ESCAPE_SEQUENCE_END = '>';

	/**
	 * Stays null when the subclass cannot resolve the base part; isValid then reports false.
	 */
	private String parsedDir = null;
	private int priority = -1;

	/**
	 * Maps the first part of the locator to a base path; returning null marks the locator as
	 * unusable rather than failing construction.
	 */
	protected abstract String interpretBaseDirPart(String baseDirPart);

	BaseDirLocator(String baseDirLocatorString) {
		processBaseDir(baseDirLocatorString);
	}

	private void processBaseDir(String baseDirLocatorString) {

		if (baseDirLocatorString == null) {
			throw new NullPointerException("The given baseDirLocator cannot be null.");
		}

		ArrayList<String> baseDirLocatorStringParts = splitBaseDirLocatorString(baseDirLocatorString);

		// Two parts mean base and priority, three add a subdirectory between them; a string with
		// no split (one part) or with four or more parts is rejected.
		switch ( baseDirLocatorStringParts.size() ) {
		case 2:
			format2(baseDirLocatorStringParts);
			break;
		case 3:
			format3(baseDirLocatorStringParts);
			break;
		default:
			throw new IllegalArgumentException(
					"The number of components in the provided baseDirLocatorString must be either 2 or 3:\n" +
							baseDirLocatorString);
		}
		
		// Verify that baseDir is not a file
		if ( parsedDir != null && new File(parsedDir).isFile() ) {
			throw new IllegalArgumentException(
					"The baseDir specified by the provided baseDirLocator is actually a file.");
		}
	}

	/**
	 * Each run of n '<' characters loses floor(n/2) of them, so pairs collapse to a literal '<';
	 * an odd run must be followed by '>', which then closes the current part. Example: "A<<b<>3"
	 * becomes parts "A<b" and "3", and "A<>B<>5" gives A, B and 5.
	 */
	private ArrayList<String> splitBaseDirLocatorString(String baseDirLocatorString) {
		if ( baseDirLocatorString.length() < 4 ) {
			throw new IllegalArgumentException("The given baseDirLocatorString cannot be shorter than 4 characters.");
		}

		ArrayList<String> baseDirLocatorStringParts = new ArrayList<>();
		StringBuilder stringBuilder = new StringBuilder(baseDirLocatorString);
		int beginIndex = 0;
		int beginBeginIndex = -1;
		boolean inEscape = false;

		// iterate through the baseDirLocatorString and parse it.
		int characterCounter = 0;
		while ( characterCounter < stringBuilder.length() ) {
			char character = stringBuilder.charAt(characterCounter);

			if ( character == ESCAPE_SEQUENCE_BEGIN ) {
				if ( !inEscape ) {
					beginBeginIndex = characterCounter;
					inEscape = true;
				}
			} else {
				if ( inEscape ) {
					int numberOfBeginChars = characterCounter - beginBeginIndex;
					int halfNumberOfBeginChars = numberOfBeginChars / 2;

					stringBuilder.delete(beginBeginIndex, beginBeginIndex + halfNumberOfBeginChars);

					// The counter moves back by the deleted count so it still points at the
					// character that ended the run.
					characterCounter -= halfNumberOfBeginChars;

					// if there is an odd number of < characters, then a split
					// is being requested
					if ( numberOfBeginChars % 2 == 1 ) {
						if ( character != ESCAPE_SEQUENCE_END ) {
							throw new IllegalArgumentException(
									"The following baseDirLocatorString is invalid because a '<' character was not escaped properly.\n"
											+ " The offending baseDirLocatorString is the following: "
											+ baseDirLocatorString);
						}
						// After deletion the remaining single '<' sits just before the '>' at
						// characterCounter, so the part ends before it and the next part starts
						// after the '>'.
						int endIndex = characterCounter - 1;
						baseDirLocatorStringParts.add(stringBuilder.substring(beginIndex, endIndex));
						beginIndex = endIndex + 2;
					}
					inEscape = false;
				}
			}
			characterCounter++;
		}

		// A trailing "<>" would leave an empty last part where the priority is expected.
		if ( beginIndex == stringBuilder.length() ) {
			throw new IllegalArgumentException(
					"The baseDirLocatorString cannot end with \"" + ESCAPE_SEQUENCE_BEGIN + ESCAPE_SEQUENCE_END + "\"");
		}
		baseDirLocatorStringParts.add(stringBuilder.substring(beginIndex));

		return baseDirLocatorStringParts;
	}

	private void format2(ArrayList<String> baseDirLocatorStringParts) {

		if ( baseDirLocatorStringParts.size() != 2 ) {
			throw new IllegalArgumentException("The given ArrayList must contain two Strings.");
		}

		String interpretedBaseDirPart = interpretBaseDirPart(baseDirLocatorStringParts.get(0));

		if ( interpretedBaseDirPart != null ) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(interpretedBaseDirPart);
			stringBuilder.append(File.separator);

			parsedDir = stringBuilder.toString();
		} else {
			parsedDir = null;
		}

		interpretPriorityPart(baseDirLocatorStringParts.get(1));
	}

	private void format3(ArrayList<String> baseDirLocatorStringParts) {

		if ( baseDirLocatorStringParts.size() != 3 ) {
			throw new IllegalArgumentException("The given ArrayList must contain three Strings.");
		}

		String interpretedBaseDirPart = interpretBaseDirPart(baseDirLocatorStringParts.get(0));

		if ( interpretedBaseDirPart != null ) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(interpretedBaseDirPart);
			stringBuilder.append(File.separator);
			// With base /opt and parts logs and 2 on a Unix-like system this yields "/opt/logs/"
			// and priority 2.
			stringBuilder.append(baseDirLocatorStringParts.get(1));
			stringBuilder.append(File.separator);

			parsedDir = stringBuilder.toString();
		} else {
			parsedDir = null;
		}

		interpretPriorityPart(baseDirLocatorStringParts.get(2));
	}

	private void interpretPriorityPart(String priorityPart) {

		if ( priorityPart == null ) {
			throw new NullPointerException("The given priorityString cannot be null");
		}

		// A non-numeric part makes parseInt throw NumberFormatException out of the constructor.
		priority = Integer.parseInt(priorityPart);

		if ( priority < 0 ) {
			throw new IllegalArgumentException(
					"The priority specified in the baseDirLocatorString must be non-negative.");
		}
	}

	public String getParsedDir() {
		return parsedDir;
	}

	public boolean isValid() {
		// The file check is repeated here because a file may appear at that path after
		// construction.
		return parsedDir != null && !new File(parsedDir).isFile();
	}

	public int getPriority() {
		return priority;
	}

	// Override compareTo(), equals(), toString();
	@Override
	public int compareTo(BaseDirLocator baseDirLocator) {
		// Both priorities are validated non-negative, so the difference cannot overflow; a TreeSet
		// treats locators of equal priority as duplicates.
		return (this.getPriority() - baseDirLocator.getPriority());
	}

	@Override
	public boolean equals(Object object) {
		if ( object == null || !(object instanceof BaseDirLocator) ) {
			return false;
		} else if ( this == object ) {
			return true;
		} else {
			BaseDirLocator baseDirLocator = (BaseDirLocator) object;
			boolean prioritiesEqual = (getPriority() == baseDirLocator.getPriority());
			boolean parsedDirsEqual;
			if (getParsedDir() == null) {
				parsedDirsEqual = (baseDirLocator.getParsedDir() == null);
			} else {
				parsedDirsEqual = getParsedDir().equals(baseDirLocator.getParsedDir());
			}
			return (prioritiesEqual & parsedDirsEqual);
		}
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder("parsedDir: ");
		stringBuilder.append(getParsedDir());
		stringBuilder.append("\n");
		stringBuilder.append("priority: ");
		stringBuilder.append(getPriority());
		return stringBuilder.toString();
	}
}
