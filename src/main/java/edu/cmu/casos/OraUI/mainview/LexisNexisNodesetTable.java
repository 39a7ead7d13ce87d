/*
 * Lets the user assign a node type and node class to every nodeset found across a set of
 * meta-networks. It also carries the worker that applies a change list to the networks chosen in a
 * clean dialog. initialize must run before getEntryList: it rebuilds the table model from default
 * entries, and getEntryList reads each row back into an entry. The worker applies the change list
 * to each selected network in the background and streams its messages to the dialog's log.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.automap.AutomapChangeListApplicator;
import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListApplicator;
import edu.cmu.casos.automap.LexisNexisCleaner;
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
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

class LexisNexisNodesetTable extends JPanel {
    private final JTable table = new JTable();
    private DefaultTableModel tableModel;
    /**
     * Ordered by the AsciiLowercase comparator, so ids it ranks as equal from different networks
     * show up once.
     */
    private Set<String> nodesetIds = new TreeSet<String>(AsciiLowercase.STRING_COMPARATOR);
    private JComboBox metaTypeCombobox;
    private JComboBox metaOntologyCombobox;

    public LexisNexisNodesetTable() {
        super(new BorderLayout());
        metaTypeCombobox = new JComboBox(new Object[] {AutomapConstants.MetaType.SPECIFIC,
            AutomapConstants.MetaType.GENERIC});
        metaOntologyCombobox = new JComboBox(AutomapConstants.MetaOntology.validValues());


        add(new JScrollPane(table), BorderLayout.CENTER);
        table.setRowHeight(table.getRowHeight() + 3); // add a little vertical padding
        // Commits an in-progress combo edit when focus leaves the table, so getEntryList sees the
        // chosen value.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.setRowSelectionAllowed(false);
    }

    public void initialize(Collection<MetaMatrix> metaNetworks) {
        nodesetIds.clear();
        for (MetaMatrix metaNetwork : metaNetworks) {
            nodesetIds.addAll(metaNetwork.getNodesetIds());
        }
        String[] headers = {"Nodeset Name", "Node Type", "Node Class"};
        // A fresh model is built on each call, dropping old rows, so the combo editors must be set
        // again on the new columns.
        tableModel = new DefaultTableModel(headers, 0);
        table.setModel(tableModel);

        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(metaTypeCombobox));
        table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(metaOntologyCombobox));

        List<LexisNexisCleaner.Entry> defaultEntries = LexisNexisCleaner.createDefaultEntryList(nodesetIds);
        for (LexisNexisCleaner.Entry entry : defaultEntries) {
            tableModel.addRow(new Object[] {entry.nodesetId, entry.metaType, entry.metaOntology});
        }
    }

    public List<LexisNexisCleaner.Entry> getEntryList() {
        List<LexisNexisCleaner.Entry> result = new ArrayList<LexisNexisCleaner.Entry>();
        for (int r = 0; r < tableModel.getRowCount(); r++) {
            LexisNexisCleaner.Entry entry = new LexisNexisCleaner.Entry();
            entry.nodesetId = (String) tableModel.getValueAt(r, 0);
            // The casts hold because cell values come only from the default entries and the combo
            // editors, which hold these enum types.
            entry.metaType = (AutomapConstants.MetaType) tableModel.getValueAt(r, 1);
            entry.metaOntology = (AutomapConstants.MetaOntology) tableModel.getValueAt(r, 2);
            result.add(entry);
        }
        return result;
    }

    static class ApplyChangelistSwingWorker extends SwingWorker<Boolean, String> {
        final TextAnalysisCleanDialog dialog;
        final ChangeList changelist;

        ApplyChangelistSwingWorker(TextAnalysisCleanDialog dialog, ChangeList changelist) {
            this.dialog = dialog;
            this.changelist = changelist;
        }
        @Override
        protected Boolean doInBackground() throws Exception {
            Boolean success = true;
            int progress = 0;
            ChangeListApplicator changeListApplicator = new AutomapChangeListApplicator();
            for (MetaMatrix metaNetwork : dialog.getSelectedMetaNetworks()) {
                publish("Applied change list to meta-network: " + metaNetwork.getId());
                // Progress is taken before the network is processed, so with four networks it
                // reports 0, 25, 50 and 75.
                int percent = 100 * progress++ / dialog.getSelectedMetaNetworks().size();
                super.setProgress(percent);
                try {
                    changeListApplicator.run(changelist, metaNetwork);
                } catch (Exception e) {
                    publish("Error applying changelist: " + e.getMessage());
                    success = false;
                }
            }
            return success;
        }
        /**
         * Runs on the event thread with the messages batched by publish.
         */
        @Override
        protected void process(List<String> messages) {
            for (String message : messages) {
                dialog.log(message);
            }
        }
    }
}
