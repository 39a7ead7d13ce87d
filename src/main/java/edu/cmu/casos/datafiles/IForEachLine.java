package edu.cmu.casos.datafiles;

/**
 * Data lines from forEachDataLine start at 1 with no header call. Join and merge send the header
 * as 0 and ignore its return value.
 */
interface IForEachLine
{
	/**
	 * Called for each data line in the file.
	 * <p>
	 * If the user wants to stop the enumeration of data lines, return false from this method.
	 *
	 * @param lineNumber
	 * 		New value is issued for each returned data line, starting with 0 for the header.
	 * @param values
	 * 		The data for the current line.
	 *
	 * @return False stops the enumeration of lines, true continues.
	 */
	boolean line(final int lineNumber, final String[] values);
}
