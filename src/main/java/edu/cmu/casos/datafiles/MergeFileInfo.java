/*
 * Adds a key column to FileInfo for joining and merging. keyColumnIndex counts columns of the full
 * file, while keyColumnIncludedIndex is the key's position among the kept columns and is set only
 * by configureKeyColumn, which must run before any key lookup.
 */
package edu.cmu.casos.datafiles;

public class MergeFileInfo extends FileInfo
{
	final int keyColumnIndex;
	int keyColumnIncludedIndex;

	public MergeFileInfo(final String filename, final boolean hasHeaderRow, final int keyColumnIndex) throws Exception
	{
		super(filename, hasHeaderRow);
		this.keyColumnIndex = keyColumnIndex;
	}

	public MergeFileInfo(final FileInfo fileInfo, final int keyColumnIndex) throws Exception
	{
		// This super constructor always treats the first row as a header and detects the delimiter
		// again; kept columns and filter are then copied over.
		super(fileInfo.filename, fileInfo.headers);
		this.includeColumns.clear();
		this.includeColumns.addAll(fileInfo.includeColumns);
		this.lineFilter = fileInfo.lineFilter;

		this.keyColumnIndex = keyColumnIndex;
	}

	public void configureKeyColumn()
	{
		includeColumns.add(keyColumnIndex);
		keyColumnIncludedIndex = includeColumns.indexOf(keyColumnIndex);
	}

	public int getNonKeyIncludeColumnCount()
	{
		int count = includeColumns.size();
		if (includeColumns.contains(keyColumnIndex))
			count--;

		return count;
	}

	public int copyIncluded(final String[] source, final boolean includeKey, final String[] target, int targetIndex)
	{
		for (final int sourceIndex : includeColumns)
		{
			if ((sourceIndex == keyColumnIndex) && !includeKey)
				continue;

			target[targetIndex++] = source[sourceIndex];
		}
		return targetIndex;
	}

	/**
	 * Walks an already cut-down row, mapping each position back through includeColumns to find the
	 * key: with columns [0, 2, 3], key 2 and row [a, c, d], skipping the key writes a, d.
	 */
	public int copyIncludeColumnLine(final String[] line, final boolean includeKey, final String[] newLine, int nextIndex)
	{
		for (int index = 0; index < line.length; index++)
		{
			if ((includeColumns.get(index) == keyColumnIndex) && !includeKey)
				continue;

			newLine[nextIndex++] = line[index];
		}
		return nextIndex;
	}
}
