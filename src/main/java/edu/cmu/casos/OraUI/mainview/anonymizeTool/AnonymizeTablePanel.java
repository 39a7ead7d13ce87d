/*
 * Displays and edits the anonymizer's name maps held in a MapManager. The Load, Save and Clear
 * buttons each change the manager and then call update, which rebuilds one table tab per map and
 * then rebuilds the whole panel. Each table's model reads its map directly: the Original column
 * comes from a snapshot of the map's keys, and edits in the Anonymized column are written back
 * with map.replace. Changes made to the manager elsewhere appear only after update is called.
 */
package edu.cmu.casos.OraUI.mainview.anonymizeTool;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.util.PropertiesManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Shows one tab per nodeset map, each listing original and anonymized names. Load, Save and Clear
 * act on the shared MapManager.
 */
public class AnonymizeTablePanel extends JPanel {

    OraController oraController;
    MapManager manager;
    JTabbedPane tabbedPane;
    JButton loadButton;
    JButton saveButton;
    JButton clearButton;
    /**
     * Loaded once for the class from the path in the properties, and shared by every tab.
     */
    private static ImageIcon NODESET_ICON = new ImageIcon(PropertiesManager.getProperty("NODESET_ICON"));

    /**
     * The buttons must exist before layoutControls runs, because it adds them to the bottom box.
     * If the manager already holds maps, the tab pane is shown empty until update is called.
     */
    public AnonymizeTablePanel(OraController oraController, MapManager manager) {
        this.oraController = oraController;
        this.manager = manager;
        createControls();
        layoutControls();
    }

    void createControls() {

        tabbedPane = new JTabbedPane();

        loadButton = new JButton("Load");
        loadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                load();
            }
        });

        saveButton = new JButton("Save");
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                save();
            }
        });

        clearButton = new JButton("Clear");
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                clear();
            }
        });
    }

    /**
     * Rebuilds the whole panel on every call. When there are no maps, a hint label replaces the
     * tabs.
     */
    void layoutControls() {
        // Needed because this method runs again after every update; without it, the old tab pane
        // or hint label and the button box would stay as children alongside the new ones.
        this.removeAll();
        this.setLayout(new BorderLayout());
        if (!manager.getAll().isEmpty()) {

            this.add(tabbedPane, BorderLayout.CENTER);
        } else {
            this.add(new JLabel("<html>There are no values.<br><br>You can click <b>Load</b> to define values for the "
                    + "anonymizer, or immediately click <b>Anonymize</b>. Newly created values will be displayed."));
        }

        Box bottomBox = Box.createHorizontalBox();
        bottomBox.add(loadButton);
        bottomBox.add(Box.createHorizontalStrut(5));
        bottomBox.add(saveButton);
        bottomBox.add(Box.createHorizontalStrut(5));
        bottomBox.add(clearButton);
        this.add(bottomBox, BorderLayout.SOUTH);
        // The children are swapped while the panel may already be on screen, so its layout and
        // painting are refreshed.
        this.revalidate();
        this.repaint();
    }

    /**
     * Any exception from loading is reported as a column-count error, whatever its real cause.
     */
    void load() {
        CasosFileChooser chooser = new CasosFileChooser(oraController.getPreferencesModel());
        // Cancel, close or an error all leave the manager untouched.
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            File file = chooser.getSelectedFile();
            if (file != null) {
                manager.load(file.getAbsolutePath(), true);
                update();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                  "<html>The selected file does not have the correct number of columns. It was not loaded.",
                  "Load Error",
                  JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Failures here are printed to the stack trace and reported to the user.
     */
    void save() {
        CasosFileChooser chooser = new CasosFileChooser(oraController.getPreferencesModel());
        if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            File file = chooser.getSelectedFile();
            if (file != null) {
                manager.save(file.getAbsolutePath());
                // Rebuilds the tabs and layout from the manager's current maps after saving.
                update();
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                  "<html>The values could not be saved.",
                  "Save Error",
                  JOptionPane.ERROR_MESSAGE);
        }
    }

    void clear() {
        // The tabs and the choice between tabs and hint label are then rebuilt from whatever maps
        // the manager holds after clearing.
        manager.clear();
        update();
    }

    /**
     * The tabs are rebuilt from the manager before layoutControls runs, so the decision between
     * tabs and the hint label reflects the current maps. A map without a nodeset id is labelled by
     * its type.
     */
    public void update() {
        // The old tables and their models are discarded; each map gets a fresh table below.
        tabbedPane.removeAll();
        for (MapManager.NodesetMap map : manager.getAll()) {
            String name = map.getNodesetId() != null ? map.getNodesetId() : map.getNodesetType();
            final NodesetMapTable table = new NodesetMapTable(map);
            tabbedPane.addTab(name, NODESET_ICON, new JScrollPane(table));
        }
        layoutControls();
    }

    // -------------------------------------------------------------------------
    // NodesetMapTable class
    // -------------------------------------------------------------------------
    private static class NodesetMapTable extends JTable {

        NodesetMapTable(MapManager.NodesetMap map) {
            super(new TableModel(map));
            // Both row and column selection are turned off, so clicking a cell does not highlight
            // it.
            this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.setRowSelectionAllowed(false);
            this.setColumnSelectionAllowed(false);
            // With a row sorter, clicking a header reorders the view; JTable converts view rows to
            // model rows before calling the model, so the model always indexes its own key
            // snapshot.
            this.setAutoCreateRowSorter(true);
            // Fills the key snapshot before the table first asks for values, since getValueAt
            // reads keyList.
            update();
        }

        /**
         * Takes a snapshot of the keys. getValueAt indexes this snapshot while getRowCount reads
         * the live map size.
         */
        void update() {
            ((TableModel) getModel()).updateKeyList();
            this.validate();
            this.repaint();
        }

        // ---------------------------------------------------------------------
        // TableModel class
        // ---------------------------------------------------------------------
        static class TableModel extends AbstractTableModel {

            MapManager.NodesetMap map;
            Object[] keyList;

            TableModel(MapManager.NodesetMap map) {
                this.map = map;
            }

            public void updateKeyList() {
                // The order of this array sets the model's row order, and row i shows the i-th
                // key.
                keyList = map.getKeyList();
            }

            @Override
            public String getColumnName(int i) {
                // Only two columns exist, so any other index gets an empty header.
                String name = "";
                if (i == 0) {
                    name = "Original";
                } else if (i == 1) {
                    name = "Anonymized";
                }
                return name;
            }

            @Override
            public int getRowCount() {
                return map.getSize();
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public Object getValueAt(int row, int col) {
                // The key comes from the snapshot, while the anonymized value is looked up live in
                // the map, so a value edited through replace shows at once.
                String key = (String) keyList[row];
                if (col == 0) {
                    return key;
                } else if (col == 1) {
                    return map.get(key);
                }
                return null;
            }

            @Override
            public boolean isCellEditable(int row, int col) {
                // Originals are the map keys and stay fixed; only the anonymized value can be
                // typed over.
                return col == 1;
            }

            @Override
            public void setValueAt(Object value, int row, int col) {
                // Ignores edits to rows past the key snapshot.
                if (row >= keyList.length) {
                    return;
                }
                String key = (String) keyList[row];
                // Only the Anonymized column is editable, so only edits there change the map.
                if (col == 1) {
                    // The cell value is cast to String, the same type getValueAt reads back from
                    // the map.
                    map.replace(key, (String) value);
                }
                // Fired for any column that reaches here, so the table and its sorter redraw the
                // cell.
                this.fireTableCellUpdated(row, col);
            }
        }
    }
}
