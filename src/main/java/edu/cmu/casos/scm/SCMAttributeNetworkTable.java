/*
 * Shows a nodeset's nodes as rows of a two-column Swing table with an editable checkbox per row,
 * plus buttons that tick or clear every row. The panel and its table model share the attributes
 * list and the selected array, so checkbox edits, the buttons and getSelectedColAttributes all
 * read and write the same flags. initialize must run before the buttons are used or
 * getSelectedColAttributes is called, because it creates both. main loads a graph, shows the table
 * in a dialog and, on Run, passes the chosen nodes to SCMController as feature-matrix columns.
 */
package edu.cmu.casos.scm;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table of nodes with a checkbox each, for choosing the column attributes.
 */
public class SCMAttributeNetworkTable extends WindowUtils.VerticalBoxPanel {

    private final JTable table;
    private final JButton selectAll;
    private final JButton unselectAll;
    /**
     * Rows in the order the nodeset yields its nodes; replaced on each initialize.
     */
    private List<OrgNode> attributes;
    /**
     * Parallel to attributes, so selected[i] is the checkbox flag of row i.
     */
    private Boolean[] selected;

    public SCMAttributeNetworkTable() {
        this.table = new JTable();
        TableUtils.setDefaultSettings(table);
        selectAll = new JButton("Select All");
        selectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectAll(true);
            }
        });
        unselectAll = new JButton("Un-select All");
        unselectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectAll(false);
            }
        });

        ButtonPanel buttonPanel = new ButtonPanel(SwingConstants.VERTICAL);
        buttonPanel.addButton(selectAll);
        buttonPanel.addButton(unselectAll);
        alignLeft(WindowUtils.createScrollPane(table), WindowUtils.wrapTop(buttonPanel));
    }

    /**
     * Needs initialize to have run first, since selected is created there.
     */
    protected void selectAll(boolean selectAll) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = selectAll;
        }
        // The array is written directly, without table-model events, so the table is revalidated
        // and repainted to show the new flags.
        table.revalidate();
        table.repaint();
    }

    public void initialize(Nodeset nodeset) {
        // Each call replaces the model along with the shared list and flags, so earlier selections
        // are lost.
        table.setModel(createTableModel(nodeset));
    }

    @SuppressWarnings("serial")
    private TableModel createTableModel(Nodeset nodeset) {
        final String[] headers = {"Column Attribute Node", "Include?"};
        // Declaring Boolean for the second column lets JTable draw and edit it as a checkbox.
        final Class[] columnClasses = {OrgNode.class, Boolean.class};
        // The flag array is sized by the node count, the same nodeset the rows come from.
        int numCols = nodeset.size();
        attributes = IteratorUtils.toList(nodeset.getNodes());
        // One flag per node, all set to true by the call below before the model is returned.
        selected = new Boolean[numCols];
        selectAll(true);
        return new AbstractTableModel() {
            @Override
            public String getColumnName(int column) {
                return headers[column];
            }

            public int getRowCount() {
                return attributes.size();
            }

            // Only the checkbox column can be edited.
            public boolean isCellEditable(int row, int column) {
                return column != 0;
            }

            public void setValueAt(Object value, int row, int column) {
                // Only column 1 is editable, so every write is a checkbox toggle stored straight
                // into the shared array.
                selected[row] = (Boolean) value;
            }

            public int getColumnCount() {
                return 2;
            }

            public Object getValueAt(int row, int column) {
                if (column == 0) {
                    return attributes.get(row);
                } else if (column == 1) {
                    return selected[row];
                }
                // Any other column index has no value.
                return null;
            }

            public Class<?> getColumnClass(int column) {
                return columnClasses[column];
            }
        };
    }

    public List<OrgNode> getSelectedColAttributes() {
        List<OrgNode> selectedAttributes = new ArrayList<OrgNode>();
        // Relies on the row count matching the selected array, which holds while the model from
        // initialize is in place.
        for (int i = 0; i < table.getRowCount(); i++) {
            // Unboxes the flag, which initialize set for every row and checkbox edits keep as a
            // Boolean.
            if (selected[i]) {
                selectedAttributes.add(attributes.get(i));
            }
        }
        return selectedAttributes;
    }

    /**
     * Stand-alone demo that builds the table from a file and writes a bimodal frequency network
     * for the chosen columns.
     */
    public static void main(String[] args) throws Exception {
        OkayCancelDialog dlg = new OkayCancelDialog(null, true);
        dlg.setBounds(0, 0, 400, 600);
        final SCMAttributeNetworkTable table = new SCMAttributeNetworkTable();
        final SCMController controller = new SCMController();
        // The graph's target nodes become the candidate column attributes.
        final Graph g = DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml").getGraph("communication");

        table.initialize(g.getTargetNodeset());
        JButton button = new JButton("Run");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String message = "<html>";
                List<OrgNode> cols = table.getSelectedColAttributes();
                message += "Column attributes:";
                for (Object col : cols) {
                    message += "<br>" + col;
                }
                JOptionPane.showMessageDialog(null, message);
                try {
                    // Standard-model parameters whose frequency data is a feature matrix taken
                    // from the same graph, with the chosen node ids as its columns; the
                    // controller's resulting meta-matrix is then written to a file.
                    SCMInputParameters parameters = new SCMInputParameters();
                    parameters.modelType = ModelType.STANDARD;
                    FrequencyDataParameters data = parameters.frequencyDataParameters = new FrequencyDataParameters();
                    data.scmType = InputDataType.FEATURE_MATRIX;
                    data.featureMatrix = g;
                    data.featureMatrixColNodeIds = new ArrayList<String>();
                    for (OrgNode col : cols) {
                        data.featureMatrixColNodeIds.add(col.getId());
                    }
                    controller.createFrequencyData(g.getMetaMatrix(), parameters);
                    controller.getMetaMatrix().writeToFile(new File("d:/test/scm-frequency-bimodal.xml"));
                } catch (Exception e1) {
                    // Errors are printed to standard error only and are not shown in the dialog.
                    e1.printStackTrace();
                }
            }
        });
        dlg.setCenterComponent(table);
        dlg.setSouthComponent(button);
        dlg.setVisible(true);
    }

}
