/*
 * Builds a panel where the user picks a meta-network from a combo box and edits parameters in a
 * ParameterTable below it, with buttons to add a row or clear all rows. populate fills the combo
 * box, and the combo box listener passes each new selection to the table through setMetaMatrix.
 * setMeasure hands the current selection and a measure's input values to the table, and enables
 * the buttons only when something is selected. The constructor runs createControls before
 * layoutControls because the layout adds the components that createControls builds.
 */
package edu.cmu.casos.OraUI.MeasureManager.view;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ParameterTablePanel extends JPanel {
    private JComboBox metaMatrixComboBox;
    /**
     * Kept in a field so populate can detach and reattach the same listener instance.
     */
    private ActionListener metaMatrixComboBoxActionListener;
    private ParameterTable table;
    private JButton newButton;
    private JButton clearButton;

    public ParameterTablePanel() {
        createControls();
        layoutControls();
    }

    public void populate(Iterable<MetaMatrix> metaMatrixIterable) {
        // Detaching first stops removeAllItems and the first addItem, which change the selection,
        // from firing action events that would push intermediate selections to the table. As a
        // result the table is not told here which item ends up selected.
        metaMatrixComboBox.removeActionListener(metaMatrixComboBoxActionListener);
        metaMatrixComboBox.removeAllItems();
        for (MetaMatrix metaMatrix : metaMatrixIterable) {
            metaMatrixComboBox.addItem(metaMatrix);
        }
        metaMatrixComboBox.addActionListener(metaMatrixComboBoxActionListener);
    }

    public MetaMatrix getSelectedMetaMatrix() {
        return (MetaMatrix) metaMatrixComboBox.getSelectedItem();
    }

    /**
     * Expects the selection to be set already. With an empty combo box the table keeps its
     * previous content and both buttons are disabled.
     */
    public void setMeasure(MeasureManagerModel.OraMeasureInputValues inputValues) {

        MetaMatrix metaMatrix = getSelectedMetaMatrix();
        if (metaMatrix != null) {
            // null object defines no meta-networks in series.
            table.setMeasure(getSelectedMetaMatrix(), inputValues);
        }
        newButton.setEnabled(metaMatrix != null);
        clearButton.setEnabled(metaMatrix != null);

        this.validate();
        this.repaint();
    }

    protected void createControls() {
        metaMatrixComboBox = new JComboBox();
        metaMatrixComboBoxActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Fires on user selection and on programmatic selection changes outside populate.
                table.setMetaMatrix(getSelectedMetaMatrix());
            }
        };
        metaMatrixComboBox.addActionListener(metaMatrixComboBoxActionListener);

        table = new ParameterTable();

        newButton = new JButton("Add a new parameter");
        newButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The table builds the new row itself through createObject. revalidate lets the
                // scroll pane pick up the table's new height.
                table.addObject(table.createObject());
                table.revalidate();
                table.repaint();
            }
        });

        clearButton = new JButton("Clear all parameters");
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                table.clear();
                table.revalidate();
                table.repaint();
            }
        });
    }

    protected void layoutControls() {
        setLayout(new BorderLayout());

        WindowUtils.VerticalBoxPanel topPane = new WindowUtils.VerticalBoxPanel();
        topPane.strut(5);
        topPane.alignLeft(new LabeledComponent("<html><b>Parameters:</b> select a meta-network to provide networks ", metaMatrixComboBox));
        topPane.strut(5);

        add(topPane, BorderLayout.NORTH);

        JScrollPane tablePane = new JScrollPane(table);
        // Without this the table would leave unpainted space below its last row when it has fewer
        // rows than the viewport can show.
        table.setFillsViewportHeight(true);
        add(WindowUtils.alignLeft(tablePane), BorderLayout.CENTER);

        add(WindowUtils.wrapLeft(newButton, 3, clearButton), BorderLayout.SOUTH);
    }
}
