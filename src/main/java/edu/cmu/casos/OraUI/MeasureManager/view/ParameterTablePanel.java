/*
 * Wraps a ParameterTable with a combo box for choosing the meta-network that supplies graphs, plus
 * New and Clear buttons that add and trim input rows. populate fills the combo box. setMeasure
 * hands the chosen measure's OraMeasureInputValues to the table along with the selected
 * meta-matrix. Changing the combo selection afterwards re-targets the table's column editors.
 * setMeasure enables the buttons only while a meta-matrix is selected, since the table needs one
 * to build its editors.
 */
package edu.cmu.casos.OraUI.MeasureManager.view;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ParameterTablePanel extends JPanel {
    protected JComboBox metaMatrixComboBox;
    protected ActionListener metaMatrixComboBoxActionListener;
    protected ParameterTable table;
    protected JButton newButton;
    protected JButton clearButton;

    public ParameterTablePanel() {
        createControls();
        layoutControls();
    }

    /**
     * Populates the panel's controls with the meta-matrices. In particular, populates the metaMatrixComboBox with
     * them.
     */
    public void populate (Iterable<MetaMatrix> metaMatrixList) {
        // Temporarily remove listener while repopulating
        metaMatrixComboBox.removeActionListener(metaMatrixComboBoxActionListener);

        // removeAllItems and addItem can change the selection and fire action events; with the
        // listener detached, the table is not re-targeted at each intermediate selection. The
        // table learns of the final selection only at the next setMeasure call or selection
        // change.
        metaMatrixComboBox.removeAllItems();
        for (MetaMatrix metaMatrix: metaMatrixList) {
                metaMatrixComboBox.addItem(metaMatrix);
        }

        // Restore listener
        metaMatrixComboBox.addActionListener(metaMatrixComboBoxActionListener);
    }

    public MetaMatrix getSelectedMetaMatrix() {
        // The combo box holds only MetaMatrix items added by populate, and this returns null while
        // it is empty.
        return (MetaMatrix)metaMatrixComboBox.getSelectedItem();
    }

    public void setMeasure(MeasureManagerModel.OraMeasureInputValues objects) {
        MetaMatrix metaMatrix = getSelectedMetaMatrix();
        // Without a meta-matrix the table keeps its previous measure and rows.
        if (metaMatrix != null) {
            table.setMeasure(getSelectedMetaMatrix(), objects);
        }
        newButton.setEnabled(metaMatrix != null);
        clearButton.setEnabled(metaMatrix != null);
        validate();
        repaint();
    }

    protected void createControls() {

        // Meta-matrix combo box
        metaMatrixComboBox = new JComboBox();
        // Rebuilds the table's matrix column editors against the newly selected meta-matrix's
        // graphs; before any measure is set, updateColumns returns at once.
        metaMatrixComboBoxActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                table.setMetaMatrix(getSelectedMetaMatrix());
            }
        };
        metaMatrixComboBox.addActionListener(metaMatrixComboBoxActionListener);

        // Table
        table = new ParameterTable();

        // Buttons
        newButton = new JButton("New");
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Appends a fresh row to the shared list; the table model reads the list size
                // live, so revalidate and repaint are enough to show it.
                table.addObject(table.createObject());
                table.revalidate();
                table.repaint();
            }
        });
        clearButton = new JButton("Clear");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Leaves only the first row.
                table.clear();
                table.revalidate();
                table.repaint();
            }
        });
    }

    protected void layoutControls() {
        setLayout(new BorderLayout());

        // Form Group
        Box formGroup = Box.createVerticalBox();

        // Meta network combo box
        formGroup.add(Box.createVerticalStrut(5));
        LabeledComponent dataFileComboBox = new LabeledComponent("Select a meta-network to provide networks:", metaMatrixComboBox);
        formGroup.add(WindowUtils.wrapLeft(dataFileComboBox));
        formGroup.add(Box.createVerticalStrut(5));

        add(formGroup, BorderLayout.NORTH);

        // Table
        JScrollPane scrollPane = new JScrollPane(table);
        table.setFillsViewportHeight(true);
        add(WindowUtils.alignLeft(scrollPane), BorderLayout.CENTER);

        // Buttons
        Box buttonGroup = Box.createHorizontalBox();
        buttonGroup.add(newButton);
        buttonGroup.add(clearButton);
        add(WindowUtils.wrapLeft(buttonGroup), BorderLayout.SOUTH);
    }

}
