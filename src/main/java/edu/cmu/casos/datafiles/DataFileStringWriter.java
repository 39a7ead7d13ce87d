package edu.cmu.casos.datafiles;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of IForEachLine that saves the entire data file contents to string lists, one for the column headers
 * and one for the data rows.
 */
public class DataFileStringWriter implements IForEachLine
{
	private String[] headers;
	private final List<String[]> dataLines = new ArrayList<>();

	@Override
	public boolean line(final int lineNumber, final String[] values)
	{
		// Line 0 is the header. Values are cloned because join and merge reuse one output array.
		if (lineNumber == 0)
			headers = values.clone();
		else
			dataLines.add(values.clone());

		return true;
	}

	public List<String[]> getData()
	{
		return dataLines;
	}

	public String[] getHeaders()
	{
		return headers;
	}
}
