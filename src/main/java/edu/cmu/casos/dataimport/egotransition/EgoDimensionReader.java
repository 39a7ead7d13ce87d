/*
 * Reads a table row by row and turns the ego and alter cells into a single sequence of strings,
 * which a dimension queue cuts into windowed entries. Each call to readNextEntry reads only as
 * many rows as it needs for one more full window. iterate pairs each entry with the next one read
 * and reports the pair to a listener as an edge. The static iterate builds a reader around a given
 * table, runs the walk and closes the table afterwards.
 */
package edu.cmu.casos.dataimport.egotransition;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderDelimited;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.MetaDate;

import java.io.Reader;

public class EgoDimensionReader implements AutoCloseable {

	private ITableReader tableReader;
	/**
	 * Final, so setTableSchema copies the three indices into it instead of keeping the caller's
	 * object; a null index means that column is skipped.
	 */
	private final TableSchema tableSchema = new TableSchema();
	/**
	 * One queue for the whole table, so strings from different rows join into the same sequence
	 * and windows can span rows.
	 */
	private EgoDimensionQueue egoQueue = new EgoDimensionQueue();

	public interface IListener {
		void addEdge(final EgoDimensionQueue.EgoTransitionNode entry2,
					 final EgoDimensionQueue.EgoTransitionNode entry1,
					 final MetaDate date);
	}

	public static class TableSchema {
		public Integer egoColumnIndex;
		public Integer alterColumnIndex;
		public Integer dateColumnIndex;
	}

	public EgoDimensionReader(final Reader reader,
							  final char delimiter) throws Exception {
		this(new TableReaderDelimited(reader, delimiter));
	}

	public EgoDimensionReader(final String path) throws Exception {
		this(TableReaderFactory.create(path));
	}

	public EgoDimensionReader(final ITableReader tableReader) throws Exception {
		super();
		this.tableReader = tableReader;
		// The header step runs once here, before any readNextEntry call.
		this.tableReader.getHeadersAndAdvanceToFirstDataRow();
	}

	public TableSchema getTableSchema() {
		return tableSchema;
	}

	public void setTableSchema(final TableSchema tableSchema) {
		this.tableSchema.egoColumnIndex = tableSchema.egoColumnIndex;
		this.tableSchema.alterColumnIndex = tableSchema.alterColumnIndex;
		this.tableSchema.dateColumnIndex = tableSchema.dateColumnIndex;
	}

	public void setEgoIndex(int columnIndex) {
		tableSchema.egoColumnIndex = columnIndex;
	}

	public void setAlterIndex(int columnIndex) {
		tableSchema.alterColumnIndex = columnIndex;
	}

	public void setDateIndex(int columnIndex) {
		tableSchema.dateColumnIndex = columnIndex;
	}

	public int getDimension() {
		return this.egoQueue.getDimension();
	}

	public void setDimension(int dimension) {
		this.egoQueue.setDimension(dimension);
	}

	/**
	 * Pulls rows only until a full window is queued. Ego is pushed before alter, so each row adds
	 * up to two strings sharing that row's date. Returns null at end of data; an exception (such
	 * as a row with fewer cells than a column index) is printed and thrown on, so a bad row fails
	 * the read instead of ending it as if the data had ended there.
	 */
	public EgoDimensionQueue.EgoTransitionNode readNextEntry() throws Exception {
		try {
			while (!egoQueue.hasNextNode() && tableReader.advance()) {
				String[] row = tableReader.getRow();

				if (row == null) {
					break;
				}

				MetaDate date = null;

				// With no date column, or an empty date cell, the row's strings are queued with a
				// null date.
				if (tableSchema.dateColumnIndex != null) {
					String dateStr = row[tableSchema.dateColumnIndex];
					if (StringUtils.isNotEmpty(dateStr)) {
						date = new MetaDate(dateStr);
					}
				}

				if (tableSchema.egoColumnIndex != null) {
					this.egoQueue.push(row[tableSchema.egoColumnIndex], date);
				}

				if (tableSchema.alterColumnIndex != null) {
					this.egoQueue.push(row[tableSchema.alterColumnIndex], date);
				}
			}
			return egoQueue.popNextEntry();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public void close() throws Exception {
		if (tableReader != null) {
			tableReader.close();
		}
	}

	public void iterate(IListener listener) throws Exception {
		// Each entry is linked to the next one read, so n entries give n-1 edges, passed as
		// (earlier, later) with a null date. Example with dimension 1: rows A,B and C,D queue
		// A,B,C,D and give A to B, B to C and C to D, the middle edge crossing rows.
		EgoDimensionQueue.EgoTransitionNode entry2 = readNextEntry();
		EgoDimensionQueue.EgoTransitionNode entry1;
		while (entry2 != null) {
			entry1 = readNextEntry();
			if (entry1 == null) {
				break;
			}
			listener.addEdge(entry2, entry1, null);
			entry2 = entry1;
		}
	}

	/**
	 * The try-with-resources closes the table reader both on normal return and when reading
	 * throws; the inner listener only forwards each edge.
	 */
	public static void iterate(final ITableReader tableReader,
							   final TableSchema tableSchema,
							   final int dimension,
							   final IListener listener) throws Exception {
		try (EgoDimensionReader reader = new EgoDimensionReader(tableReader)) {
			reader.setTableSchema(tableSchema);
			reader.setDimension(dimension);
			reader.iterate(new IListener() {
				@Override
				public void addEdge(final EgoDimensionQueue.EgoTransitionNode entry2,
									final EgoDimensionQueue.EgoTransitionNode entry1,
									final MetaDate date) {
					listener.addEdge(entry2, entry1, date);
				}
			});
		}
	}
}
