package edu.cmu.casos.datafiles;

import edu.cmu.casos.automap.conceptmap.LineFileWriter;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.measures.GraphMeasures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DataFileController
{
	/**
	 * Counts accepted lines and numbers them from 1, since the counter is bumped before the
	 * callback and the header is never passed on. Any exception is printed and rethrown as an
	 * unchecked exception.
	 */
	public static long forEachDataLine(final FileInfo fileInfo, final IForEachLine forEachLine)
	{
		final GraphMeasures.Counter counter = new GraphMeasures.Counter();
		try (ITableReader reader = TableReaderFactory.create(fileInfo.filename))
		{
			if (fileInfo.hasHeaderRow)
				reader.getHeadersAndAdvanceToFirstDataRow();

			while (reader.advance())
			{
				final String[] line = reader.getRow();
				if (fileInfo.acceptLine(line))
				{
					counter.count++;

					if (!forEachLine.line((int) counter.count, fileInfo.createIncludedLine(line)))
						break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return counter.count;
	}

	/**
	 * The new FileInfo includes every column and has no filter, so the callback sees raw rows; the
	 * accepted count is dropped.
	 */
	public static void forEachDataLine(final String filename, final boolean hasHeaderRow, final IForEachLine forEachLine) throws Exception
	{
		forEachDataLine(new FileInfo(filename, hasHeaderRow), forEachLine);
	}

	/**
	 * Only the filename is passed on, so the callback gets raw rows and applies this FileInfo's
	 * filter and column subset itself. Rows numbered below startLineNumber are skipped and don't
	 * count toward the maximum, and a maximum of zero or less means no limit.
	 */
	public static long readAllDataLines(final FileInfo fileInfo, final int startLineNumber, final int maximumLineCount, final List<String[]> allLines) throws Exception
	{
		allLines.clear();

		final GraphMeasures.Counter counter = new GraphMeasures.Counter();
		forEachDataLine(fileInfo.filename, fileInfo.hasHeaderRow, new IForEachLine()
		{
			@Override
			public boolean line(final int lineNumber, final String[] values)
			{
				if (lineNumber < startLineNumber)
					return true;

				if (fileInfo.acceptLine(values))
				{
					allLines.add(fileInfo.createIncludedLine(values));
					counter.count++;
				}

				// Stops right after the row that reaches the limit: with a maximum of 3, the third
				// add makes 3 < 3 false.
				return (maximumLineCount <= 0) || (counter.count < maximumLineCount);
			}
		});

		return allLines.size();
	}

	public static long readAllDataLines(final FileInfo info, final List<String[]> list) throws Exception
	{
		return readAllDataLines(info, 0, 0, list);
	}

	public static long createSubsetFile(final FileInfo fileInfo, final String outputFilename) throws Exception
	{
		final GraphMeasures.Counter counter = new GraphMeasures.Counter();
		try (final LineFileWriter writer = new LineFileWriter(outputFilename))
		{
			// The header goes through the same column subset as the data so both stay aligned; the
			// returned count covers data rows only.
			if (fileInfo.hasHeaderRow)
				writer.writeNext(fileInfo.createIncludedLine(fileInfo.headers));

			DataFileController.forEachDataLine(fileInfo.filename, fileInfo.hasHeaderRow, new IForEachLine()
			{
				@Override
				public boolean line(final int lineNumber, final String[] values)
				{
					if (fileInfo.acceptLine(values))
					{
						writer.writeNext(fileInfo.createIncludedLine(values));
						counter.count++;
					}
					return true;
				}
			});
		}

		return counter.count;
	}

	public static long joinFiles(final MergeFileInfo firstFileInfo, final MergeFileInfo secondFileInfo, final int maximumLineCount, final IForEachLine forEachLine) throws Exception
	{
		firstFileInfo.configureKeyColumn();
		secondFileInfo.configureKeyColumn();

		// Physical line counts, header included, decide which file is buffered in memory; on a tie
		// the second is buffered and the first streamed.
		final boolean firstIsShorter = firstFileInfo.getNumberOfLines() < secondFileInfo.getNumberOfLines();
		final MergeFileInfo shorterInfo = (firstIsShorter ? firstFileInfo : secondFileInfo);
		final MergeFileInfo iterateInfo = (firstIsShorter ? secondFileInfo : firstFileInfo);

		final ArrayList<String[]> allLines = new ArrayList<>();
		readAllDataLines(shorterInfo, allLines);

		// One slot per non-key included column of each file plus a single shared key slot.
		final String[] outputLine = new String[firstFileInfo.getNonKeyIncludeColumnCount() + secondFileInfo.getNonKeyIncludeColumnCount() + 1];

		int nextIndex = firstFileInfo.copyIncluded(firstFileInfo.headers, true, outputLine, 0);
		secondFileInfo.copyIncluded(secondFileInfo.headers, false, outputLine, nextIndex);
		forEachLine.line(0, outputLine);

		final GraphMeasures.Counter counter = new GraphMeasures.Counter();
		// Streamed rows arrive already filtered and cut down by iterateInfo, like the buffered
		// rows, so both find their key at keyColumnIncludedIndex.
		DataFileController.forEachDataLine(iterateInfo, new IForEachLine()
		{
			@Override
			public boolean line(final int lineNumber, final String[] values)
			{
				// Every streamed row is compared with every buffered row, so a key appearing m
				// times in one file and n times in the other yields m times n rows.
				for (final String[] line : allLines)
				{
					if (hasMatchingKeys(iterateInfo, values, shorterInfo, line))
					{
						counter.count++;
						// firstIsShorter decides which row belongs to which file, keeping the
						// first file's columns, key included, on the left whichever file was
						// buffered.
						final int lineIndex = firstFileInfo.copyIncludeColumnLine((firstIsShorter ? line : values), true, outputLine, 0);
						secondFileInfo.copyIncludeColumnLine((firstIsShorter ? values : line), false, outputLine, lineIndex);
						forEachLine.line((int) counter.count, outputLine);
					}
				}
				// The limit is checked only after all matches of one streamed row, so a row with
				// several matches can push the count past it.
				return (maximumLineCount <= 0) || (counter.count < maximumLineCount);
			}
		});

		return counter.count;
	}

	public static long mergeFiles(final MergeFileInfo firstFileInfo, final MergeFileInfo secondFileInfo, final int maximumLineCount, final IForEachLine line) throws Exception
	{
		firstFileInfo.configureKeyColumn();
		secondFileInfo.configureKeyColumn();

		final ArrayList<String[]> allLines1 = new ArrayList<>();
		DataFileController.readAllDataLines(firstFileInfo, allLines1);

		final ArrayList<String[]> allLines2 = new ArrayList<>();
		DataFileController.readAllDataLines(secondFileInfo, allLines2);

		// Both lists are sorted with case-sensitive String.compareTo, the same order compareKeys
		// uses, which the merge walk below relies on.
		allLines1.sort(new Comparator<String[]>()
		{
			@Override
			public int compare(final String[] left, final String[] right)
			{
				return left[firstFileInfo.keyColumnIncludedIndex].compareTo(right[firstFileInfo.keyColumnIncludedIndex]);
			}
		});
		allLines2.sort(new Comparator<String[]>()
		{
			@Override
			public int compare(final String[] left, final String[] right)
			{
				return left[secondFileInfo.keyColumnIncludedIndex].compareTo(right[secondFileInfo.keyColumnIncludedIndex]);
			}
		});

		final String[] outputLine = new String[firstFileInfo.getNonKeyIncludeColumnCount() + secondFileInfo.getNonKeyIncludeColumnCount() + 1];
		int nextIndex = 0;

		outputLine[nextIndex++] = firstFileInfo.headers[firstFileInfo.keyColumnIncludedIndex];
		nextIndex = firstFileInfo.copyIncluded(firstFileInfo.headers, false, outputLine, nextIndex);
		secondFileInfo.copyIncluded(secondFileInfo.headers, false, outputLine, nextIndex);

		line.line(0, outputLine);

		long count = 0L;

		int line1Index = 0;
		int line2Index = 0;
		// Full outer merge over the two sorted lists. Example: keys [a, b] and [b, c] give rows a
		// (first only), b (both), c (second only), count 3. Equal keys pair one to one, so a key
		// twice in one file and once in the other gives one paired row and one lone row.
		while ((line1Index < allLines1.size()) || (line2Index < allLines2.size()))
		{
			// Cleared each pass so columns of the file with no row for this key stay null.
			Arrays.fill(outputLine, null);

			final String[] line1 = (line1Index < allLines1.size() ? allLines1.get(line1Index) : null);
			final String[] line2 = (line2Index < allLines2.size() ? allLines2.get(line2Index) : null);
			nextIndex = 0;

			final int compareResult;

			if ((line1 != null) && (line2 != null))
				compareResult = DataFileController.compareKeys(firstFileInfo, line1, secondFileInfo, line2);
			else if (line1 != null)
				compareResult = -1;
			else if (line2 != null)
				compareResult = +1;
			else
				return 0L;

			if (compareResult < 0)
			{
				// Advance only the first line
				outputLine[nextIndex++] = line1[firstFileInfo.keyColumnIncludedIndex];
				nextIndex = copyLineWithoutKey(firstFileInfo, line1, outputLine, nextIndex);
				line1Index++;
			}
			else if (compareResult > 0)
			{
				// Advance only the second line
				outputLine[nextIndex++] = line2[secondFileInfo.keyColumnIncludedIndex];
				// Jumps past the first file's non-key slots so the second file's values land in
				// their own columns.
				nextIndex = copyLineWithoutKey(secondFileInfo, line2, outputLine, nextIndex + firstFileInfo.getNonKeyIncludeColumnCount());
				line2Index++;
			}
			else
			{
				// Advance both lines
				outputLine[nextIndex++] = line1[firstFileInfo.keyColumnIncludedIndex];
				nextIndex = copyLineWithoutKey(firstFileInfo, line1, outputLine, nextIndex);
				nextIndex = copyLineWithoutKey(secondFileInfo, line2, outputLine, nextIndex);

				line1Index++;
				line2Index++;
			}

			count++;
			line.line((int) count, outputLine);
		}

		return count;
	}

	/**
	 * Copies an included row minus its key; for row [x, k, y] with the key at index 1 it writes x,
	 * y and returns the start plus 2.
	 */
	private static int copyLineWithoutKey(final MergeFileInfo mergeFileInfo, final String[] line, final String[] outputLine, int nextIndex)
	{
		for (int i = 0; i < line.length; i++)
		{
			if (i == mergeFileInfo.keyColumnIncludedIndex)
				continue;

			outputLine[nextIndex++] = line[i];
		}
		return nextIndex;
	}

	public static long joinFiles(final MergeFileInfo file1, final MergeFileInfo file2, final String outputFilename) throws Exception
	{
		long count = 0L;
		// The writer gets every output row, header included, and is closed when the join ends; a
		// maximum of 0 means no limit.
		try (final DataFileWriter writer = new DataFileWriter(outputFilename))
		{
			count = DataFileController.joinFiles(file1, file2, 0, writer);
		}

		return count;
	}

	public static long mergeFiles(final MergeFileInfo file1, final MergeFileInfo file2, final String outputFilename) throws Exception
	{
		long count = 0L;
		try (final DataFileWriter writer = new DataFileWriter(outputFilename))
		{
			count = DataFileController.mergeFiles(file1, file2, 0, writer);
		}

		return count;
	}

	private static boolean hasMatchingKeys(final MergeFileInfo fileInfo1, final String[] values1, final MergeFileInfo fileInfo2, final String[] values2)
	{
		final int result = compareKeys(fileInfo1, values1, fileInfo2, values2);

		return (result == 0);
	}

	private static int compareKeys(final MergeFileInfo fileInfo1, final String[] values1, final MergeFileInfo fileInfo2, final String[] values2)
	{
		return values1[fileInfo1.keyColumnIncludedIndex].compareTo(values2[fileInfo2.keyColumnIncludedIndex]);
	}
}
