package edu.cmu.casos.datafiles;

/**
 * Interface for use when filtering the contents of a file via {@link DataFileController#forEachDataLine(String, boolean, IForEachLine)}.
 */
public interface ILineFilter
{
	/**
	 * Returns true to include the given line, false to exclude it.
	 */
	boolean accept(final String[] values);
}
