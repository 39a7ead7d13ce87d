package edu.cmu.casos.datafiles;

import edu.cmu.casos.automap.conceptmap.LineFileWriter;

/**
 * Implementation of IForEachLine that writes each line, the column headers first, to a delimited
 * data file.
 */
public class DataFileWriter implements IForEachLine, AutoCloseable
{
	private final LineFileWriter writer;

	public DataFileWriter(final String filename) throws Exception
	{
		writer = new LineFileWriter(filename);
	}

	@Override
	public boolean line(final int lineNumber, final String[] values)
	{
		// The header row comes as the first line, so it is written like any data line.
		writer.writeNext(values);
		return true;
	}

	@Override
	public void close()
	{
		writer.close();
	}
}
