/*
 * A dialog for editing date markers, which are dates that each map to one or more names. A table
 * presents them as a flat list of date/name pairs. initialize copies a MarkerMap into that list,
 * and getMarkerMap builds a new date-sorted MarkerMap from the current rows. The Load and Save
 * buttons open a file chooser and call Controller, which reads and writes two-column CSV records
 * of date and name. A successful load replaces the table contents. Load and save errors are shown
 * in error message boxes.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import com.opencsv.CSVReader;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeManager;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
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

public class MarkerDialog extends OkayCancelDialog {
    /**
     * Field initializers run before the constructor body, so the panel and controller exist when
     * layoutControls and the button handlers use them.
     */
    private final ControlPanel controlPanel = new ControlPanel();
    private final Controller controller = new Controller();
    private final OraController oraController;

    public MarkerDialog(Frame parent, OraController oraController) {
        super(parent, true);
        this.oraController = oraController;
        setTitle("Date Markers");
        layoutControls();
        // Positioned after pack() in layoutControls, so the dialog's final size is known when it
        // is centred on the parent.
        setLocationRelativeTo(parent);
    }

    /**
     * Replaces all rows with the map's entries, ordered by date and then by each date's list
     * order.
     */
    public void initialize(MarkerMap markerMap) {
        controlPanel.initialize(markerMap);
    }

    /**
     * Returns a newly built map, so changing it does not change the table.
     */
    public MarkerMap getMarkerMap() {
        return controlPanel.getMarkerMap();
    }

    private void layoutControls() {
        setCenterComponent(controlPanel);
        pack();
    }

    private void load() {
        final CasosFileChooser fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
        final int option = fileChooser.showOpenDialog(this);
        if(JFileChooser.APPROVE_OPTION == option) {
            try {
                // The table is replaced only after the whole file parses. A failed load leaves the
                // current rows untouched and shows the exception message.
                final MarkerMap markerMap = controller.load(fileChooser.getSelectedFile().getAbsolutePath());
                controlPanel.initialize(markerMap);
            } catch(Exception e) {
                JOptionPane.showMessageDialog(this,
                        "The date markers could not be loaded:<br>" + e.getMessage(), "Load Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void save() {
        final CasosFileChooser fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
        final int option = fileChooser.showSaveDialog(this);
        if(JFileChooser.APPROVE_OPTION == option) {
            try {
                // Only IOException is caught; FileNotFoundException from an unwritable path is a
                // subclass, so it lands here.
                controller.save(getMarkerMap(), fileChooser.getSelectedFile().getAbsolutePath());
            } catch(IOException e) {
                JOptionPane.showMessageDialog(this,
                        "The date markers could not be saved:<br>" + e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Maps dates to lists of names.
     */
    public static class MarkerMap extends TreeMap<Date, List<String>> {
        /**
         * Appends the name to the date's list, creating the list on first use. Duplicate names are
         * kept, for example add(d,"a") twice gives [a, a]. Keys stay sorted by Date because this
         * is a TreeMap.
         */
        public void add(Date date, String name) {
            List<String> names = get(date);
            if(names == null) {
                names = new ArrayList<String>();
                put(date, names);
            }
            names.add(name);
        }
    }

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
                    // Adds a row dated at the current time with a placeholder name for the user to
                    // edit.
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

        public void initialize(MarkerMap markerMap) {
            tableModel.setMarkerMap(markerMap);
        }

        /**
         * Stacks the scrolling table above a horizontal row of buttons separated by 3-pixel
         * struts.
         */
        void layoutControls() {
            TableUtils.setDefaultSettings(table);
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

        private class TableModel extends AbstractTableModel {
            /**
             * The list is the only store of rows; edits change DateName objects in place, and a
             * MarkerMap is built only on request.
             */
            private List<DateName> dateNameList = new ArrayList<DateName>();

            /**
             * Rows sharing a date merge into one key, and names keep their row order within that
             * date.
             */
            public MarkerMap getMarkerMap() {
                MarkerMap markerMap = new MarkerMap();
                for(DateName dateName : dateNameList) {
                    markerMap.add(dateName.date, dateName.name);
                }
                return markerMap;
            }

            /**
             * Flattens the map into one row per name, then tells the table that all data changed.
             */
            public void setMarkerMap(MarkerMap markerMap) {
                dateNameList.clear();
                for(Map.Entry<Date, List<String>> entry : markerMap.entrySet()) {
                    for(String n : entry.getValue()) {
                        dateNameList.add(new DateName(entry.getKey(), n));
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

            @Override
            public String getColumnName(int column) {
                String name = "";
                // Column 0 is Name and column 1 is Date; any other index gets an empty header.
                if(column == 0) {
                    name = "Name";
                } else if(column == 1) {
                    name = "Date";
                }
                return name;
            }

            @Override
            public int getRowCount() {
                return dateNameList.size();
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                DateName dateName = dateNameList.get(rowIndex);
                if(columnIndex == 0) {
                    return dateName.name;
                } else if(columnIndex == 1) {
                    // Dates are displayed in OverTimeManager.DATE_FORMAT, and setValueAt parses
                    // edited text back with the same format.
                    return OverTimeManager.DATE_FORMAT.format(dateName.date);
                }
                return null;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Every cell is editable, including dates, which are edited as formatted text.
                return true;
            }

            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                DateName dateName = dateNameList.get(rowIndex);
                if(columnIndex == 0) {
                    // The edited value is stored as text via toString, and the cell alone is
                    // repainted afterwards.
                    dateName.name = aValue.toString();
                } else if(columnIndex == 1) {
                    dateName.date = OverTimeManager.DATE_FORMAT.parse(aValue.toString());
                }
                fireTableCellUpdated(rowIndex, columnIndex);
            }

            /**
             * A mutable date/name pair, so table edits change the row without rebuilding the list.
             */
            public class DateName {
                Date date;
                String name;

                DateName(Date date, String name) {
                    this.date = date;
                    this.name = name;
                }
            }
        }
    }

    /**
     * Holds no state; it only converts between a MarkerMap and a CSV file.
     */
    public static class Controller {
        public Controller() {
        }

        /**
         * Reads the file as UTF-8 through UnicodeReader and splits records on commas. Each
         * record's first field is parsed as the date and its second field is the name.
         */
        public MarkerMap load(String filepath) throws Exception {
            UnicodeReader unicodeReader = new UnicodeReader(new FileInputStream(filepath), "UTF-8");
            CSVReader reader = new CSVReader(unicodeReader, ',');
            MarkerMap result = new MarkerMap();
            String[] tokens = reader.readNext();
            while(null != tokens) {
                // Any record without exactly two fields aborts the whole load. For example, the
                // record x,y,z throws, and the records already read are discarded.
                if(tokens.length != 2) {
                    throw new Exception("Marker CSV file must contain 2 columns.");
                }
                // A record whose first field is null is skipped rather than added.
                if(tokens[0] != null) {
                    final Date date = MetaDateUtils.parseDate(tokens[0]);
                    result.add(date, tokens[1]);
                }
                tokens = reader.readNext();
            }
            return result;
        }

        /**
         * Writes each name on its own line as the date, a comma and the quoted name, in the order
         * load reads back.
         */
        private void save(MarkerMap markerMap, String filepath) throws FileNotFoundException {
            final File outFile = new File(filepath);
            final FileOutputStream fileOutputStream = new FileOutputStream(outFile);
            final PrintStream printStream = new PrintStream(fileOutputStream);
            for(Map.Entry<Date, List<String>> entry : markerMap.entrySet()) {
                // Written with createDynetmlDateString so that load's MetaDateUtils.parseDate can
                // read it back.
                final String dateStr = MetaDateUtils.createDynetmlDateString(entry.getKey());
                for(String name : entry.getValue()) {
                    // Embedded quotes are doubled inside the quoted field, so a"b is written as
                    // "a""b" and read back as a"b.
                    printStream.println(dateStr + ",\"" + name.replace("\"", "\"\"") + "\"");
                }
            }
            // Closing the stream flushes buffered output to the file.
            printStream.close();
        }
    }
}
