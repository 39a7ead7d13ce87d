/*
 * Base for readers that walk a tab-separated text mapper output file row by row: the constructor
 * opens the table and optionally consumes a header, and advance hands each data row to the
 * subclass's parse, which fills the current object id and per-row state.
 */
package edu.cmu.casos.dataimport.table.text;

import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;

import java.io.File;

public abstract class AbstractTextMapperFileReader implements AutoCloseable {

    protected ITableReader reader;
    protected final String[] headerRow;
    protected String currentObjectId;

    public AbstractTextMapperFileReader(File file, boolean hasHeader) throws Exception {
        this.reader = TableReaderFactory.create(file, '\t');
        // Without a header the reader stays before the first data row and headerRow is null.
        this.headerRow = hasHeader ? reader.getHeadersAndAdvanceToFirstDataRow() : null;
    }

    public boolean advance() throws Exception {
        boolean advanced = reader.advance();
        if (advanced) {
            String[] row = reader.getRow();
            if (row != null) {
                // A false parse result is returned as if the file had ended, so a caller's advance
                // loop stops at the first rejected row.
                advanced = parse(row);
            }
        }
        return advanced;
    }

    protected abstract boolean parse(String[] row) throws Exception;

    public String getCurrentObjectId() {
        return this.currentObjectId;
    }

    public void close() throws Exception {
        this.reader.close();
    }
}
