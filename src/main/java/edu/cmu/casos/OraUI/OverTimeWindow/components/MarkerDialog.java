/*
 * Modal editor for date markers: a two-column table of name and date rows backed by a list, with
 * buttons to add, clear, load and save. MarkerMap is the exchange form, a date-sorted map from
 * each date to its names. initialize flattens it into table rows, and getMarkerMap rebuilds a
 * fresh map from the rows on each call. Loading and saving go through Controller, which reads
 * two-column CSV rows and writes one line per name. Errors from either are shown in a message box
 * and leave the table as it was.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.components;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.OraUI.OverTimeWindow.OverTimeManager;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * This dialog manages Date markers.  They are used to tag a series
 * of measures with a title.  Useful when viewing measures over snapshots
 * of a meta-network.
 *
 */
public class MarkerDialog extends OkayCancelDialog {
    private final ControlPanel controlPanel;
    private final Controller controller;
    private final OraController oraController;
    
    /** Contructor */
    public MarkerDialog(Frame parent, OraController oraController) {
        super(parent, true);
        this.controlPanel = new ControlPanel();
        this.controller = new Controller();
        this.oraController = oraController;
        setTitle("Date Markers");
        layoutControls();
        // Runs after layoutControls has packed the dialog, so centering uses its real size.
        this.setLocationRelativeTo(parent);
    }   
    
    /** Initialize with the given marker map */
    public void initialize(MarkerMap markerMap) {
        controlPanel.initialize(markerMap);
    }

    /** Return the stored Marker map */ 
    public MarkerMap getMarkerMap() {
        return controlPanel.getMarkerMap();        
    }
    
    private void layoutControls() {
        setCenterComponent(controlPanel);
        pack();
    }

    private void load() {
        CasosFileChooser chooser = 
            new CasosFileChooser(oraController.getPreferencesModel());
        int returnVal = chooser.showOpenDialog(MarkerDialog.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                // The table is replaced only after the whole file parses; on any exception it
                // keeps its rows.
                MarkerMap markerMap = controller.load(chooser.getSelectedFile().getAbsolutePath());
                controlPanel.initialize(markerMap);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(MarkerDialog.this, 
                                              "The date markers could not be loaded:<br>" +
                                              e.getMessage(),
                                              "Load Error",
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    private void save() {
        CasosFileChooser chooser = 
            new CasosFileChooser(oraController.getPreferencesModel());
        int returnVal = chooser.showSaveDialog(MarkerDialog.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                // The map is rebuilt from the current rows, including any edits already committed
                // in the table.
                controller.save(getMarkerMap(), chooser.getSelectedFile().getAbsolutePath());
            } catch (IOException e) {
                JOptionPane.showMessageDialog(MarkerDialog.this, 
                                              "The date markers could not be saved:<br>" +
                                              e.getMessage(),
                                              "Save Error",
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Holds the table and the button row; the Load and Save buttons call back into the enclosing
     * dialog.
     */
    private class ControlPanel extends Box {
        private final JTable table;
        private final TableModel tableModel;
        private JButton clearButton = new JButton("Clear");
        private JButton addButton = new JButton("Add");
        private JButton loadButton = new JButton("Load");
        private JButton saveButton = new JButton("Save");
        
        public ControlPanel() {
            super(BoxLayout.Y_AXIS);
            tableModel = new TableModel();
            table = new JTable(tableModel);
            addButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // New rows take the current time and a placeholder name for the user to edit
                    // in place.
                    tableModel.add(new Date(), "<enter a name>");
                }
            });
            clearButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clear();
                }
            });
            loadButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    MarkerDialog.this.load();
                }
            });
            saveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    MarkerDialog.this.save();
                }
            });
            layoutControls();
        }
        
        public void clear() {
            tableModel.clear();
        }

        public MarkerMap getMarkerMap() {
            return tableModel.getMarkerMap();
        }
        
        /**
         * Replaces all rows; the table keeps nothing from before.
         */
        public void initialize(MarkerMap markerMap) {
            tableModel.setMarkerMap(markerMap);
        }
        
        void layoutControls() {
            table.setRowHeight(24);
            // Commits a cell edit when the table loses focus, so a value still being typed is kept
            // when a button is pressed.
            table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
            add(new JScrollPane(table));
            Box buttonBox = Box.createHorizontalBox();
            buttonBox.add(addButton);
            buttonBox.add(Box.createHorizontalStrut(3));
            buttonBox.add(loadButton);
            buttonBox.add(Box.createHorizontalStrut(3));
            buttonBox.add(saveButton);
            buttonBox.add(Box.createHorizontalStrut(3));
            buttonBox.add(clearButton);
            add(buttonBox);
        }

        /**
         * Table model over a flat list of DateName rows; add, clear and setMarkerMap fire a full
         * data change so the table redraws.
         */
        private class TableModel extends AbstractTableModel {
            /**
             * Rows are kept in display order: markers loaded from a map come out sorted by date,
             * while added rows go to the end.
             */
            private  List<DateName> dateNameList;
            
            public TableModel() {
                dateNameList = new ArrayList<DateName>();
            }

            /**
             * Rows sharing a date collapse into one map entry whose name list keeps row order and
             * duplicates.
             */
            public MarkerMap getMarkerMap() {
                MarkerMap markerMap = new MarkerMap();
                for (DateName dateName : dateNameList) {
                    markerMap.add(dateName.date, dateName.name);
                }
                return markerMap;
            }

            public void setMarkerMap(MarkerMap markerMap) {
                dateNameList.clear();
                // Each name becomes its own row, so a date with three names becomes three
                // consecutive rows.
                for (java.util.Map.Entry<Date, List<String>> entry : markerMap.entrySet()) {
                    for (String name : entry.getValue()) {
                        dateNameList.add(new DateName(entry.getKey(), name));
                    }
                }
                fireTableDataChanged();
            }

            public void add(Date date, String name) {
                dateNameList.add(new DateName(date, name));
                fireTableDataChanged();
            }

            public void clear() {
                dateNameList.clear();
                fireTableDataChanged();
            }
            
            /**
             * Columns other than 0 and 1 get an empty header.
             */
            public String getColumnName(int column) {
                String colName = "";
                if (column == 0)
                    colName = "Name";
                else if (column == 1)
                    colName = "Date";
                return colName;
            }
            
            public int getRowCount() {
                return dateNameList.size();
            }

            public int getColumnCount() {
                return 2;
            }

            /**
             * The date column is returned as DATE_FORMAT text, which is also what setValueAt
             * parses back.
             */
            public Object getValueAt(int rowIndex, int columnIndex) {
                DateName dateName = dateNameList.get(rowIndex);
                if (columnIndex == 0)
                    return dateName.name;
                else if (columnIndex == 1) 
                    return OverTimeManager.DATE_FORMAT.format(dateName.date);
                return null;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Both columns are editable in every row.
                return true;
            }

            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                DateName dateName = dateNameList.get(rowIndex);
                if (columnIndex == 0) {
                    dateName.name = aValue.toString();
                } else if (columnIndex == 1) {
                    try {
                        // Text that DATE_FORMAT cannot parse leaves the old date in place; the
                        // stack trace is printed and the update event still fires.
                        dateName.date = OverTimeManager.DATE_FORMAT.parse(aValue.toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                fireTableCellUpdated(rowIndex, columnIndex);
            }

            /**
             * Mutable so that setValueAt can change a row in place.
             */
            public class DateName {
                Date date;
                String name;
                DateName(Date date,String name) {
                    this.date = date;
                    this.name = name;
                }
            }
        }
    }

    /**
     * TreeMap keeps dates in ascending order, which fixes the order of table rows and saved lines.
     */
    public static class MarkerMap extends TreeMap<Date, List<String>> {

        /**
         * Appends to the list for the date, creating the list on first use; the same name may
         * appear more than once.
         */
        public void add(Date key, String value) {
            List<String> names = get(key);
            if (names == null) {
                names = new ArrayList<String>();
                put(key, names);
            }
            names.add(value);
        }
    }

    /**
     * The controller for working with persistent date markers
     */
    public static class Controller {
        
        /**
         * Return marker date map from a file
         * @param path the local path to load from
         * @return the marker date map
         * @throws Exception can be triggered for any reason
         */   
        public MarkerMap load(String path) throws Exception {
            try {
                UnicodeReader unicodeReader = 
                    new UnicodeReader(new FileInputStream(path), "UTF-8");
                // Fields are split on commas, and quoted fields such as the ones save writes are
                // read back without their quotes.
                CSVReader csvReader = new CSVReader(unicodeReader, ',');
                MarkerMap markerMap = new MarkerMap();
                String[] tokens;
                while ((tokens = csvReader.readNext()) != null) {
                    // Any row with other than two fields aborts the whole load with this message.
                    if (tokens.length != 2)
                        throw new Exception("Marker CSV file must contain 2 columns.");
                    // Dates are read with MetaMatrixFactory.parseDate rather than the table's
                    // DATE_FORMAT, and a row with a null first field is skipped.
                    if (tokens[0] != null)
                        markerMap.add(MetaMatrixFactory.parseDate(tokens[0]), tokens[1]);                    
                }
                return markerMap;
            } catch (Exception e) {
                throw e;
            }
        }

        private void save(MarkerMap markerMap, String path) throws FileNotFoundException {
            File permissionFile = new File(path);
            // Opening the stream creates or overwrites the file. If it cannot be opened,
            // FileNotFoundException reaches save in the dialog, which catches it as an
            // IOException.
            final FileOutputStream fileOutputStream = new FileOutputStream(permissionFile);
            final PrintStream ps = new PrintStream(fileOutputStream);
            for (Map.Entry<Date, List<String>> entry : markerMap.entrySet()) {
                // Each date is formatted once and shared by all its names.
                String date = MetaMatrixFactory.createDynetmlDateString(entry.getKey());
                for (String name : entry.getValue()) {
                    // The date goes unquoted and the name is quoted with inner quotes doubled, so
                    // the name Q3 "final" is written as the date, a comma, then "Q3 ""final""".
                    ps.println(date + ",\"" + name.replace("\"", "\"\"") + "\"");
                }
            }
            // PrintStream reports no write errors by exception, so only a failure to open the file
            // reaches the caller.
            ps.close();
        }
    }
}
