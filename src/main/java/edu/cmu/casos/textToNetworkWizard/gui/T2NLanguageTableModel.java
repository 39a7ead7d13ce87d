/*
 * Table model holding one row per input file: column 0 wraps the file and each further column is a
 * Boolean check box for one language, taken from the file's selection. Rows are added, removed and
 * refreshed by file, and a column's language is recovered from its header text. Every cell is
 * editable, and columns after the first report Boolean so the table draws check boxes.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperLanguage;
import edu.cmu.casos.textToNetworkWizard.T2NInputFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class T2NLanguageTableModel extends DefaultTableModel {

    private HashSet<T2NInputFile> files = null;
    private final int fileNameCol = 0;

    public T2NLanguageTableModel(int rows, int cols) {
        super(rows, cols);
    }

    public void setFiles(HashSet<T2NInputFile> files) {
        this.files = files;
    }

    public void fileAdded(T2NInputFile file) {
        addRow(buildRow(file));
    }

    /*
     * builds the entire row for the new file.  Each language
     * value is taken from the file's current language selection.
     */
    private Object[] buildRow(T2NInputFile file) {
        // Values follow NetMapperLanguage.values() order after the file cell; addRow fits them to
        // the current column count.
        ArrayList<Object> row = new ArrayList<Object>();
        row.add(new T2NLanguageTableFileItem(file));

        for (NetMapperLanguage lang : NetMapperLanguage.values()) {
            row.add(new Boolean(file.hasLanguage(lang)));
        }

        return row.toArray();
    }

    /*
     * deletes a file row
     */
    public void fileRemoved(T2NInputFile file) {
        // Rows match through the wrapper's equals, which compares the wrapped files; only the
        // first match is removed.
        T2NLanguageTableFileItem item = new T2NLanguageTableFileItem(file);

        for (int i = 0; i < getRowCount(); i++) {
            if (!item.equals(getValueAt(i, fileNameCol)))
                    continue;

            removeRow(i);
            break;
        }
    }

    public void fileUpdated(T2NInputFile file) throws Exception {
        int row = getRow(file);

        // Starts after the file name column and runs through the last column.
        for (int col = 1; col < getColumnCount(); col++) {
            // Each header is turned back into a language; getLanguage may throw, which callers
            // catch.
            setValueAt(file.hasLanguage(NetMapperLanguage.getLanguage(getColumnName(col))), row, col);
        }
    }

    public int getRow(T2NInputFile file) {
        for (int i = 0; i < getRowCount(); i++) {
            // Compares files by reference, unlike fileRemoved; returns -1 when no row holds this
            // file.
            if (((T2NLanguageTableFileItem)getValueAt(i, fileNameCol)).getT2NInputFile() == file )
                return i;
        }

        return -1;
    }

    public T2NInputFile getFile(int row) {
        // Out-of-range rows, including -1 from a missed click, give null.
        if (row < 0 || row  > (getRowCount() - 1))
            return null;

        return ((T2NLanguageTableFileItem)getValueAt(row, fileNameCol)).getT2NInputFile();
    }

    public T2NLanguageTableModel(Vector<Vector<String>> data, Vector<String> columnNames) {
        super(data, columnNames);
    }

    public boolean isCellEditable(int row, int column) {
        return true;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Reporting Boolean makes JTable use its check-box renderer and editor.
        if (column > 0)
            return Boolean.class;

        return T2NLanguageTableFileItem.class;
    }

}
