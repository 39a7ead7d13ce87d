/*
 * Table import reader for delimited text files, with text-mapping support from its base class; the
 * delimiter setting goes straight to the underlying reader.
 */
package edu.cmu.casos.dataimport.table.data;

import edu.cmu.casos.dataimport.table.reader.TableReaderDelimited;

public class TableImportReaderDelimited
    extends AbstractTableImportReaderWithText<TableReaderDelimited>
    implements ITableImportReader {

    public TableImportReaderDelimited() { super(new TableReaderDelimited()); }

    public void setDelimiter(char delimiter) {
        getTableResults().setDelimiter(delimiter);
    }
}
