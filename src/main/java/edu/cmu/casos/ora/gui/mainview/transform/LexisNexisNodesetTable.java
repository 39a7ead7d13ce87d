/*
 * An editable table with one row for each distinct nodeset ID across a collection of
 * meta-networks. Combo-box editors let the user change each row's node type and nodeset class.
 * initialize rebuilds the table model from scratch with defaults from LexisNexisCleaner.
 * getEntryList reads every row back, edits included, into new Entry objects. initialize must run
 * before getEntryList, because the model is only created there.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.LexisNexisCleaner;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

class LexisNexisNodesetTable extends JPanel {

    private final JTable table = new JTable();
    private DefaultTableModel tableModel;
    /**
     * The comparator ignores ASCII case, so IDs that differ only in case share one row, and rows
     * are sorted. For example, "Agent" and "agent" give one row, holding whichever was added
     * first.
     */
    private Set<String> nodesetIds = new TreeSet<>(AsciiLowercase.STRING_COMPARATOR);
    /**
     * The type editor offers only SPECIFIC and GENERIC, while the class editor offers the values
     * returned by validValues().
     */
    private JComboBox<AutomapConstants.MetaType> metaTypeCombobox = new JComboBox<AutomapConstants.MetaType>(new AutomapConstants.MetaType[]{AutomapConstants.MetaType.SPECIFIC, AutomapConstants.MetaType.GENERIC});
    private JComboBox<AutomapConstants.MetaOntology> metaOntologyCombobox = new JComboBox<AutomapConstants.MetaOntology>(AutomapConstants.MetaOntology.validValues());

    public LexisNexisNodesetTable() {
        super(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
        TableUtils.setDefaultSettings(table);
        table.setRowSelectionAllowed(false);
    }

    public void initialize(Collection<MetaMatrix> matrices) {
        // The set is cleared so that repeated initialize calls show only the IDs of the current
        // matrices.
        nodesetIds.clear();
        for (MetaMatrix m : matrices) {
            nodesetIds.addAll(m.getNodesetIds());
        }

        // Create table model, using nodesetIds as rows.
        final String NL_NODESET_ID = "Nodeset ID";
        final String NL_NODESET_TYPE = "Node Type";
        final String NL_NODESET_ONTOLOGY = "Nodeset Class";

        final String[] columnNames = {
                NL_NODESET_ID,
                NL_NODESET_TYPE,
                NL_NODESET_ONTOLOGY,
        };
        // A fresh model with zero rows is made on each call, which throws away any edits from
        // earlier calls.
        this.tableModel = new DefaultTableModel(columnNames, 0);
        table.setModel(tableModel);

        // The editors must be attached after setModel, because JTable rebuilds its columns when
        // the model changes. Indices 1 and 2 follow the order of columnNames.
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(metaTypeCombobox));
        table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(metaOntologyCombobox));

        // Fill table with default values.
        List<LexisNexisCleaner.Entry> entryList = LexisNexisCleaner.createDefaultEntryList(nodesetIds);
        for (LexisNexisCleaner.Entry entry : entryList) {
            // Each row is the ID, type and class of one default entry, in the order of the default
            // list.
            tableModel.addRow(new Object[]{entry.nodesetId, entry.metaType, entry.metaOntology});
        }
    }

    public List<LexisNexisCleaner.Entry> getEntryList() {
        List<LexisNexisCleaner.Entry> entryList = new ArrayList<>();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            LexisNexisCleaner.Entry entry = new LexisNexisCleaner.Entry();
            // These casts depend on the column order and on cells holding only the values placed
            // by initialize or chosen in the combo-box editors.
            entry.nodesetId = (String) tableModel.getValueAt(i, 0);
            entry.metaType = (AutomapConstants.MetaType) tableModel.getValueAt(i, 1);
            entry.metaOntology = (AutomapConstants.MetaOntology) tableModel.getValueAt(i, 2);
            entryList.add(entry);
        }
        return entryList;
    }
}
