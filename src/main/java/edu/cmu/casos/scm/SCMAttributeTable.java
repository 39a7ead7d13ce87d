/*
 * Presents SCM attributes in a three-column Swing table where the user ticks each attribute as a
 * row attribute, a column attribute or neither. initialize builds a table model over three
 * parallel arrays held by the outer table: the attributes and their row and column flags. Edits in
 * the table write straight into that state, which getSelectedRowAttributes and
 * getSelectedColAttributes later read. Ticking one flag clears the other for that attribute. main
 * is a demo that loads a nodeset, shows the table and, on Run, feeds the chosen row and column
 * attributes into a joint frequency-data run.
 */
package edu.cmu.casos.scm;

import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/** Table that lists attributes and allows the user to mark each
 *  attribute as a row or a column attribute of an SCM.
 */
public class SCMAttributeTable extends JTable {

    /**
     * Attributes in table-row order; index i here matches index i of isRow and isCol and row i of
     * the model.
     */
    private SCMAttributeFactory.SCMAttribute[] attributes;
    /**
     * Per-row flags for the two checkbox columns, all false right after a model is built; each
     * call to createTableModel replaces these arrays rather than resizing them.
     */
    private Boolean[] isRow, isCol;

	/**
	 * Only the look and selection behaviour are set here; the attribute rows appear once
	 * initialize is called.
	 */
	public SCMAttributeTable() {
        super();
        TableUtils.setDefaultSettings(this);

        // deactivate selection of rows
        setRowSelectionAllowed(false);
    }

    /** Initialize the table. */
    public void initialize(List<SCMAttributeFactory.SCMAttribute> attributes) {
        // Calling this again discards the previous ticks, since createTableModel replaces all
        // three backing arrays.
        super.setModel(createTableModel(attributes));
    }

    /** Create the table model.
     * @param attributes	List of attributes.
     * @return              Table model.
     */
    private TableModel createTableModel(final List<SCMAttributeFactory.SCMAttribute> attributes) {

        // Boolean column classes make the JTable render and edit columns 1 and 2 as checkboxes.
        final String[] headers = new String[] { "Attribute", "Is Row?", "Is Col?" };
        final Class[] columnClasses = new Class[] { String.class, Boolean.class, Boolean.class };

        int numAttributes = attributes.size();
        // The rows keep the order and size the list had at this call.
        this.attributes = attributes.toArray(new SCMAttributeFactory.SCMAttribute[numAttributes]);
        isRow = new Boolean[numAttributes];
        isCol = new Boolean[numAttributes];
        // Explicit false fills are needed because a new Boolean array holds nulls, which would
        // throw when unboxed in setValueAt or the getSelected methods.
        for (int i = 0; i < numAttributes; i++) {
            isRow[i] = false;
            isCol[i] = false;
        }

        return new AbstractTableModel() {

            public int getColumnCount() {
                return headers.length;
            }

            public String getColumnName(int column) {
                return headers[column];
            }

            public int getRowCount() {
                // The row count follows the array, so an empty list gives an empty table.
                return SCMAttributeTable.this.attributes.length;
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                if (columnIndex==0)
                    return SCMAttributeTable.this.attributes[rowIndex].getId();
                else if (columnIndex==1)
                    return SCMAttributeTable.this.isRow[rowIndex];
                else if (columnIndex==2)
                    return SCMAttributeTable.this.isCol[rowIndex];

                return null;
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Only the two flag columns are editable; the attribute id in column 0 is
                // read-only.
                return (columnIndex != 0);
            }

            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                if (columnIndex==1) {
                    SCMAttributeTable.this.isRow[rowIndex] = (Boolean)aValue;
                    // Setting Is Row? to true clears Is Col? for that row; setting it to false
                    // leaves Is Col? as it was.
                    if (SCMAttributeTable.this.isRow[rowIndex]) {
                        SCMAttributeTable.this.isCol[rowIndex] = false;
                        fireTableCellUpdated(rowIndex, 0);
                    }
                }
                if (columnIndex==2) {
                    SCMAttributeTable.this.isCol[rowIndex] = (Boolean)aValue;
                    // The mirror rule: ticking Is Col? on a row that had Is Row? checked ends with
                    // isRow false and isCol true.
                    if (SCMAttributeTable.this.isCol[rowIndex]) {
                        SCMAttributeTable.this.isRow[rowIndex] = false;
                        fireTableCellUpdated(rowIndex, 1);
                    }
                }

                // Repainting the whole table makes the checkbox cleared in the other column show
                // its new state.
                SCMAttributeTable.this.repaint();
            }

            public Class getColumnClass(int columnIndex) {
                return columnClasses[columnIndex];
            }
        };
    }

    /**
     * Walks every row and returns, in table order, the attributes whose Is Row? flag is set; the
     * list is empty when none are ticked.
     */
    public List<SCMAttributeFactory.SCMAttribute> getSelectedRowAttributes() {
        List<SCMAttributeFactory.SCMAttribute> selectedRowAttributes = new ArrayList<SCMAttributeFactory.SCMAttribute>();
        for (int i=0; i<getRowCount(); i++) {
            if (isRow[i])
                selectedRowAttributes.add(attributes[i]);
        }
        return selectedRowAttributes;
    }

    /**
     * Same walk as getSelectedRowAttributes but over the Is Col? flags; because setValueAt clears
     * the other flag whenever one is ticked, no attribute lands in both lists.
     */
    public List<SCMAttributeFactory.SCMAttribute> getSelectedColAttributes() {
        List<SCMAttributeFactory.SCMAttribute> selectedColAttributes = new ArrayList<SCMAttributeFactory.SCMAttribute>();
        for (int i=0; i<getRowCount(); i++) {
            if (isCol[i])
                selectedColAttributes.add(attributes[i]);
        }
        return selectedColAttributes;
    }

    /**
     * Demo entry point: shows the table in a modal dialog with a Run button that reports and
     * processes the current choice.
     */
    public static void main(String[] args) throws Exception {

        OkayCancelDialog dlg = new OkayCancelDialog(null, true);
        dlg.setBounds(0, 0, 400, 600);

        final SCMAttributeTable table = new SCMAttributeTable();
        final SCMController controller = new SCMController();
        final Nodeset nodeset = DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml").getNodeset("agent");
        // The same nodeset and numeric argument 5 go to getAttributeList here and to
        // getAttributeValues in the Run handler.
        table.initialize(SCMAttributeFactory.getAttributeList(nodeset, 5));

        JButton button = new JButton("Run");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Builds an HTML message listing row attributes, then column attributes, one per
                // line, before running the computation.
                String selectedAttrsMsg = "<html>";
                java.util.List<SCMAttributeFactory.SCMAttribute> rowAttributes = table.getSelectedRowAttributes();
                java.util.List<SCMAttributeFactory.SCMAttribute> colAttributes = table.getSelectedColAttributes();

                selectedAttrsMsg += "Row attributes:";
                for (Object item : rowAttributes)
                    selectedAttrsMsg += "<br>" + item;

                selectedAttrsMsg += "<br>";
                selectedAttrsMsg += "Column attributes:";
                for (Object item : colAttributes)
                    selectedAttrsMsg += "<br>" + item;

                JOptionPane.showMessageDialog(null, selectedAttrsMsg);

                try {
                    SCMInputParameters parameters = new SCMInputParameters();
                    parameters.modelType = ModelType.STANDARD;
                    FrequencyDataParameters data = parameters.frequencyDataParameters = new FrequencyDataParameters();
                    // The joint input type takes separate row and column feature attribute values,
                    // both drawn from the same nodeset.
                    data.scmType = InputDataType.FEATURE_NODESET_JOINT;
                    data.featureNodeset = nodeset;
                    data.rowFeatureAttributes = SCMAttributeFactory.getAttributeValues(nodeset, 5, rowAttributes);
                    data.columnFeatureAttributes = SCMAttributeFactory.getAttributeValues(nodeset, 5, colAttributes);
                    controller.createFrequencyData(nodeset.getMetaMatrix(), parameters);
                    controller.getMetaMatrix().writeToFile(new File("d:/test/scm-frequency-bimodal.xml"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        dlg.setCenterComponent(table);
        dlg.setSouthComponent(button);
        dlg.setVisible(true);
    }
}
