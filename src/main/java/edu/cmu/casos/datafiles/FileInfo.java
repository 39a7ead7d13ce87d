/*
 * Describes one delimited table file to read: its name, delimiter, header flag and names, the
 * column indices to keep and an optional row filter. Readers ask it whether to accept a raw row
 * and then cut that row down to the kept columns.
 */
package edu.cmu.casos.datafiles;

import edu.cmu.casos.dataimport.table.header.HeaderParser;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.SortedArrayList;
import edu.cmu.casos.util.FileUtils;

import java.io.File;
import java.util.Arrays;

public class FileInfo
{
	public final String filename;
	public final Character delimiter;
	public final boolean hasHeaderRow;
	public final String[] headers;
	public final SortedArrayList<Integer> includeColumns = new SortedArrayList<>();
	protected ILineFilter lineFilter;

	/**
	 * Header names come from the caller, not the file; the first row is always treated as a
	 * header.
	 */
	public FileInfo(final String filename, final String[] headers) throws Exception
	{
		this.filename = filename;
		this.hasHeaderRow = true;
		this.headers = Arrays.copyOf(headers, headers.length);
		delimiter = TableReaderFactory.findDelimiter(filename);

		includeAllColumns();
	}

	public FileInfo(final String filename, final char delimiter, final boolean hasHeaderRow)
	{
		this.filename = filename;
		this.hasHeaderRow = hasHeaderRow;
		this.delimiter = delimiter;

		this.headers = HeaderParser.parse(filename).headers;
		// Without a header row the parsed column count is kept but names become 1-based positions,
		// so three columns are named 1, 2, 3.
		if (!hasHeaderRow)
		{
			for (int i = 0; i < headers.length; i++)
				headers[i] = Integer.toString(i + 1);
		}

		includeAllColumns();
	}

	public FileInfo(final String filename, final boolean hasHeaderRow) throws Exception
	{
		this(filename, TableReaderFactory.findDelimiter(filename), hasHeaderRow);
	}

	public void includeAllColumns()
	{
		includeColumns.clear();
		for (int i = 0; i < headers.length; i++)
			includeColumns.add(i);
	}

	public ILineFilter getLineFilter()
	{
		return lineFilter;
	}

	public void setLineFilter(final ILineFilter filter)
	{
		lineFilter = filter;
	}

	public long getNumberOfLines()
	{
		// Counts physical lines, header included, by reading the file on each call.
		return FileUtils.getNumberOfLines(new File(filename));
	}

	/**
	 * Returns the data line as an array of strings with all unneeded columns removed.
	 */
	public String[] createIncludedLine(final String[] line)
	{
		/*
		 * Every column is included, so return a clone of the original line
		 */
		if (line.length == includeColumns.size())
			return line.clone();

		/*
		 * We need to create a new line with the unneeded columns removed
		 */
		final String[] subset = new String[includeColumns.size()];
		// Kept columns are copied in includeColumns order: with {0, 2} and row [a, b, c] the
		// result is [a, c].
		int nextIndex = 0;

		for (final int index : includeColumns)
			subset[nextIndex++] = line[index];

		return subset;
	}

	public boolean acceptLine(final String[] line)
	{
		// With no filter set, every row is accepted.
		return (lineFilter == null) || lineFilter.accept(line);
	}
}
