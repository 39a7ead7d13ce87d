/*
 * Shows a table with one row per input file and one check-box column per language, and keeps each
 * file's language selection in step with it. The settings object calls updateInputFiles when its
 * input files change, which clears the rows and rebuilds one per file; a file seen for the first
 * time is reset to English only. Toggling a check box fires a model update that tableChanged turns
 * into addLanguage or removeLanguage on that file. Right-click menus on the header and on rows set
 * one language for every file, set every language for one file, or copy one file's selection to
 * the rest, then refresh the affected rows through the model.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperLanguage;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.textToNetworkWizard.T2NInputFile;
import edu.cmu.casos.textToNetworkWizard.T2NSettingsEventListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This panel shows the selected languages for each input file.
 */
public class T2NLanguagePanel extends JPanel implements TableModelListener, T2NSettingsEventListener {

    /**
     * Source of the input file list; it is assigned only after createControls runs, so nothing
     * built there may use it.
     */
    private NetMapperSettings settings = null;

    private JTable langTable;
    private JScrollPane langTablePane;

    /**
     * Model column of the file-name cell; every column from startLangCol on holds one language
     * check box.
     */
    private final int fileCol = 0;
    private final int startLangCol = 1;

    private final LanguageTableMouseListener mouse = new LanguageTableMouseListener();
    private final LanguageTableHeaderMouseListener headerMouse = new LanguageTableHeaderMouseListener();

    private HeaderPopup headerPopup;
    private EntryPopup entryPopup;

    /**
     * Files whose rows are currently in the table; emptied and refilled by updateFiles.
     */
    private HashSet<T2NInputFile> files = new HashSet<T2NInputFile>();

    /**
     * Every file ever added, never cleared, so the English-only default is applied once per file
     * and a later rebuild keeps the user's choices.
     */
    private final HashSet<T2NInputFile> knownFiles = new HashSet<T2NInputFile>();

    /**
     * The table and its model exist before the panel registers for settings callbacks, because
     * createControls runs first.
     */
    T2NLanguagePanel(NetMapperSettings settings) {
        super();
        createControls();
        this.settings = settings;
        this.settings.addListener(this);
    }

    /**
     * Settings callback with nothing to do here.
     */
    public void finishedSettings() {

    }

    /**
     * Settings callback fired when the input file list changes.
     */
    public void updateInputFiles() {
        updateFiles();
    }

    /* build an entry for each input file and
     * add it to the table model.
     * This will clear the current contents to prevent duplications
     */
    public void updateFiles() {
        // Rows are removed through the old files set before it is cleared, so files dropped from
        // the settings lose their rows too.
        removeAllFiles();

        for (T2NInputFile file : settings.getInputFiles())
            addFile(file);

        // Widths are recomputed only after all rows exist, because cell widths depend on the file
        // names.
        resizeTableColumns();
    }

    /*
     * Adds a single file to the table.
     */
    private void addFile(T2NInputFile file) {

        // add returns true only the first time a file is seen; e.g. a file set to French that is
        // listed again on a later rebuild keeps French rather than reverting to English.
        if (knownFiles.add(file)) {
            // remove any prev. entries
            file.removeAllLanguages();

            // all files should have English by default
            file.addLanguage(NetMapperLanguage.ENGLISH);
        }

        // The row is built after the default selection above, so its check boxes match the file's
        // selection at that moment.
        files.add(file);

        // notify the model that a file was added
        ((T2NLanguageTableModel)langTable.getModel()).fileAdded(file);

    }

    /*
     * removes file from table
     */
    private void removeFile(T2NInputFile file) {
        ((T2NLanguageTableModel)langTable.getModel()).fileRemoved(file);
    }

    private void removeAllFiles() {
        for (T2NInputFile file : files) {
            removeFile(file);
        }

        files.clear();
    }

    /**
     * Create the control layout of this panel.
     */
    private void createControls() {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        langTable = new JTable();

        // Starts empty; columns come from the header list and rows are appended one per file.
        T2NLanguageTableModel model = new T2NLanguageTableModel(0, 0);
        Vector<String> cols = new Vector<String>();
        buildColumnHeaders(cols);
        model.setColumnIdentifiers(cols);
        // The panel listens to its own model so check-box edits reach the files.
        model.addTableModelListener(this);
        langTable.setModel(model);
        langTable.addMouseListener(mouse);
        langTable.getTableHeader().addMouseListener(headerMouse);
        // Reordering stays off because column indexes from mouse clicks are used directly as model
        // column indexes.
        langTable.getTableHeader().setReorderingAllowed(false);
        // Sorting changes the view row order, so row indexes from mouse events are converted to
        // model indexes before use.
        langTable.setAutoCreateRowSorter(true);
        langTable.setColumnSelectionAllowed(true);
        langTable.setRowSelectionAllowed(true);
        langTable.setEnabled(true);
        // With auto resize off, the preferred widths set by resizeTableColumns hold and the scroll
        // pane scrolls horizontally.
        langTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        langTablePane = new JScrollPane(langTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        langTablePane.setToolTipText("Selected languages by file (English is on by default for all files).");
        langTablePane.setPreferredSize(new Dimension(100, 200));
        add(langTablePane);

        // build the popup menu
        createHeaderPopupMenu();
        createEntryPopupMenu();
    }

    /*
     * If a check value changes, add or remove the language
     * to analyze for that file.
     */
    public void tableChanged(TableModelEvent e) {
        // Only cell updates in language columns count; row inserts and deletes from addRow and
        // removeRow, and updates to column 0 or to all columns (column -1), are ignored.
        if (e.getType() == TableModelEvent.UPDATE &&
                e.getColumn() >= startLangCol) {
            changeLanguageSelection(e);
        }
    }

    private void changeLanguageSelection(TableModelEvent e) {
        // Event rows and columns are model indexes, matching the model lookups below.
        int row = e.getFirstRow();
        int col = e.getColumn();

        if (col < startLangCol)
            return;

        TableModel model = langTable.getModel();

        T2NLanguageTableFileItem item = (T2NLanguageTableFileItem)model.getValueAt(row, fileCol);
        Boolean val = (Boolean) model.getValueAt(row, col);

        NetMapperLanguage lang = null;
        try {
            // The column header text is mapped back to a language; if that fails, lang stays null
            // and is still passed on below.
            lang = NetMapperLanguage.getLanguage(model.getColumnName(col));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Unboxing the Boolean the cell holds, put there by buildRow or the check-box editor.
        if (val)
            item.getT2NInputFile().addLanguage(lang);
        else
            item.getT2NInputFile().removeLanguage(lang);
    }

    /**
     * Header order is "File Name" followed by the display text of each language except English, in
     * enum order.
     */
    private void buildColumnHeaders(Vector<String> cols) {
        cols.add("File Name");

        for (NetMapperLanguage lang : NetMapperLanguage.values()) {
            if (lang != NetMapperLanguage.ENGLISH)
            cols.add(lang.getText());
        }
    }

    /*
     * fit table columns to the widths of their headers and cells
     */
    private void resizeTableColumns() {
        final TableColumnModel columnModel = langTable.getColumnModel();

        for (int column = 0; column < langTable.getColumnCount(); column++) {
            // start with header width

            TableColumn col = columnModel.getColumn(column);
            int width;

            TableCellRenderer renderer = col.getHeaderRenderer();

            if (renderer == null) {
                renderer = langTable.getTableHeader().getDefaultRenderer();
            }

            // The header's preferred width is the starting point; row -1 tells the renderer it is
            // drawing a header.
            Component comp = renderer.getTableCellRendererComponent(langTable,
                    col.getHeaderValue(), false, false, -1, column);
            width = comp.getPreferredSize().width;

            for (int row = 0; row < langTable.getRowCount(); row++) {

                renderer = langTable.getCellRenderer(row, column);

                // prepareRenderer loads the cell's value into the renderer, so width reflects the
                // real content: a 60-pixel header over a 140-pixel file name gives 140.
                comp = langTable.prepareRenderer(renderer, row, column);
                width = Math.max(comp.getPreferredSize().width, width);
            }

            columnModel.getColumn(column).setPreferredWidth(width);
        }
    }

    /*
     * create the initial header PU menu
     */
    private void createHeaderPopupMenu() {
        headerPopup = new HeaderPopup();
    }

    private void createEntryPopupMenu() {
        entryPopup = new EntryPopup();
    }

    /*
     * changes language selection value for all rows.
     * this method only operates on columns >= startLangCol
     */
    private void selectLanguageForAll(boolean value, int col) {
        // Column 0 holds file names, so only language columns are accepted.
        if (col < startLangCol) {
            System.out.println("selectLanguageFroAll only takes language columns (2-N) column is less than 2");
            return;
        }

        // Header text identifies the language as in changeLanguageSelection; the view column
        // equals the model column since reordering is off.
        String lang = langTable.getModel().getColumnName(col);
        T2NLanguageTableModel model = (T2NLanguageTableModel)langTable.getModel();

        try {
            NetMapperLanguage l = NetMapperLanguage.getLanguage(lang);

            // fileUpdated rewrites each file's check boxes, and each setValueAt fires an update
            // that tableChanged applies back to the file with the same value; a getLanguage
            // failure ends the loop early.
            for (T2NInputFile file : files) {
                    if (value)
                        file.addLanguage(l);
                    else
                        file.removeLanguage(l);

                    model.fileUpdated(file);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * select/deslect all language options for a file
     */
    void selectAllLanguages(boolean value, int row) {
        // row is a model index supplied by the entry popup; getFile returns null for a row outside
        // the table.
        T2NLanguageTableModel model = (T2NLanguageTableModel)langTable.getModel();
        T2NInputFile file = model.getFile(row);

        // Every enum language is set or cleared, including English, before the row's check boxes
        // are refreshed.
        for (NetMapperLanguage l : NetMapperLanguage.values()) {
            if (value)
                file.addLanguage(l);
            else
                file.removeLanguage(l);
        }

        try {
            model.fileUpdated(file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /*
     * mimic this row for all other files
     */
    void makeAllLikeSelection(int row) {
        T2NLanguageTableModel model = (T2NLanguageTableModel)langTable.getModel();
        T2NInputFile file = model.getFile(row);

        // Each other row gets exactly the source file's flags: a language is added where the
        // source has it and removed where it does not, so extra languages on a target are dropped.
        for (int i = 0; i < model.getRowCount(); i++) {
            if (i == row)
                continue;

            T2NInputFile f = model.getFile(i);

            for (NetMapperLanguage l : NetMapperLanguage.values()) {
                if (file.hasLanguage(l))
                    f.addLanguage(l);
                else
                    f.removeLanguage(l);
            }

            // The failure is caught per row, so later rows are still processed.
            try {
                model.fileUpdated(f);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }


    /*
     * Manages the right click PU menu.
     */
    private class EntryPopup implements ActionListener {

        /**
         * Row actions work on the row recorded by the most recent show call.
         */
        JPopupMenu menu = new JPopupMenu();
        String selAllLangStr = new String("Select All Languages");
        JMenuItem selectAllLanguages = new JMenuItem(selAllLangStr);
        String deselAllLangStr = new String("Deselect All Languages");
        JMenuItem deslectAllLanguages = new JMenuItem(deselAllLangStr);
        String makeAllLikeStr = new String("Clone Entry to All Others");
        JMenuItem makeAllOthersLike = new JMenuItem(makeAllLikeStr);
        /**
         * Model row of the last right-click; -1 before any click or when the click missed every
         * row.
         */
        int row = -1;

        /*
         * Adds the items to this menu
         */
        EntryPopup() {
            selectAllLanguages.addActionListener(this);
            menu.add(selectAllLanguages);

            deslectAllLanguages.addActionListener(this);
            menu.add(deslectAllLanguages);

            makeAllOthersLike.addActionListener(this);
            menu.add(makeAllOthersLike);

        }

        /*
         * draws or hides the menu
         */
        public void show(boolean show, Point p, int row) {
            // The row is stored even when hiding.
            this.row = row;

            if (show)
                menu.show(langTable.getTableHeader(), p.x, p.y);
            else
                menu.setVisible(show);
        }

        public void enableAll(boolean enable) {
            enableSelectAllLanguages(enable);
            enableDeselectAllLanguages(enable);
            enableMakeAllOthersLike(enable);
        }

        public void enableSelectAllLanguages(boolean enable) {
            selectAllLanguages.setEnabled(enable);
        }

        public void enableDeselectAllLanguages(boolean enable) {
            deslectAllLanguages.setEnabled(enable);
        }

        public void enableMakeAllOthersLike(boolean enable) {
            makeAllOthersLike.setEnabled(enable);
        }

        public void actionPerformed(ActionEvent e) {
            // Each item's action command is its label, compared against the string object the item
            // was built from.
            if (e.getActionCommand() == selAllLangStr) {
                selectAllLanguages(true, row);
            } else if (e.getActionCommand() == deselAllLangStr) {
                selectAllLanguages(false, row);
            } else if (e.getActionCommand() == makeAllLikeStr) {
                makeAllLikeSelection(row);
            }
        }
    }

    /*
     * Manages the right click PU menu.
     */
    private class HeaderPopup implements ActionListener {

        /**
         * Column actions act on the column recorded when the menu was shown.
         */
        JPopupMenu menu = new JPopupMenu();
        String selAllStr = new String("Select for All");
        JMenuItem selectAll = new JMenuItem(selAllStr);
        String deselAllStr = new String("Deselect for All");
        JMenuItem deselectAll = new JMenuItem(deselAllStr);
        int column = -1;

        /*
         * Adds the items to this menu
         */
        HeaderPopup() {
            selectAll.addActionListener(this);
            menu.add(selectAll);

            deselectAll.addActionListener(this);
            menu.add(deselectAll);
        }

        /*
         * draws or hides the menu
         */
        public void show(boolean show, Point p, int col) {
            if (show) {
                // The column is recorded only when showing, so the hide on button release keeps it
                // for the chosen action.
                column = col;
                menu.show(langTable, p.x, p.y);
            }
            else
                menu.setVisible(show);
        }

        public void enableAll(boolean enable) {
            enableSelectAll(enable);
            deselectAll(enable);
        }

        public void enableSelectAll(boolean enable) {
            selectAll.setEnabled(enable);
        }

        public void deselectAll(boolean enable) {
            deselectAll.setEnabled(enable);
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand() == selAllStr) {
                selectLanguageForAll(true, column);
            } else if (e.getActionCommand() == deselAllStr) {
                selectLanguageForAll(false, column);
            }
        }

    }

    /*
     * Manages the mouse (right click) for popup menu.
     */
    private class LanguageTableHeaderMouseListener extends MouseAdapter {

        public LanguageTableHeaderMouseListener() {
            super();
        }

        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
        }

        public void mousePressed(MouseEvent e) {
            super.mousePressed(e);
            // Only the right button opens the menu; press shows it and release hides it.
            if (e.getButton() == MouseEvent.BUTTON3) {
                // View column index, equal to the model index because header reordering is off.
                int col = langTable.columnAtPoint(e.getPoint());

                // Items are disabled when there are no rows, on the file-name column, or on the
                // last column; the menu is shown either way.
                if (langTable.getRowCount() < 1 || col < startLangCol ||
                        (col == langTable.getColumnCount() - 1))
                    headerPopup.enableAll(false);
                else
                    headerPopup.enableAll(true);

                headerPopup.show(true, e.getPoint(), col);
            }
        }

        public void mouseReleased(MouseEvent e) {
            super.mouseReleased(e);
            if (e.getButton() == MouseEvent.BUTTON3) {
                headerPopup.show(false, e.getPoint(), -1);
            }

        }
    }

    /*
     * Manages the mouse (right click) for popup menu.
     */
    private class LanguageTableMouseListener extends MouseAdapter {

        public LanguageTableMouseListener() {
            super();
        }

        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
        }

        public void mousePressed(MouseEvent e) {
            super.mousePressed(e);
            // Right-button press only; items are disabled when the table has no rows.
            if (e.getButton() == MouseEvent.BUTTON3) {

                if (langTable.getRowCount() < 1) {
                    entryPopup.enableAll(false);
                } else {
                    entryPopup.enableAll(true);
                }

                int row = langTable.rowAtPoint(e.getPoint());
                // rowAtPoint gives -1 outside any row, which is passed on unchanged; other rows
                // are converted since sorting may reorder the view.
                entryPopup.show(true, e.getPoint(), row < 0 ? row : langTable.convertRowIndexToModel(row));
            }
        }

    }
}
