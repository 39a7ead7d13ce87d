/*
 * A dialog page for transforming the attributes of one chosen nodeset. A combo box lists the
 * nodesets from the dialog's selected meta-network types and is refilled each time the page opens.
 * Each selection is handed to the property transform panel. getTransformTaskList packs the
 * selected nodeset's id and the panel's parameters into a TaskList. It reads the selection without
 * a null check, so validateControlState, which requires a selection and a valid panel, has to pass
 * first.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.PropertyTransformPanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class TransformNodesetPropertiesPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {
    private MetaMatrixTransformDialog dialog;
    private JComboBox<Nodeset> nodesetSelector;
    private PropertyTransformPanel panel;

    TransformNodesetPropertiesPage(MetaMatrixTransformDialog dialog) {
        this.dialog = dialog;
        setTitle("Nodeset Attributes");
        setDescription("Recode, combine, or split nodeset attributes.");
    }

    public void release() {
        super.release();
        // Resets the selector after the base class has done its own release.
        ComboBoxUtils.reset(nodesetSelector);
    }

    public void pageOpened() {
        UnionMetaMatrix.MetaMatrixUnionTypes metaMatrixTypes = dialog.getSelectedMetaMatrixTypes();
        ComboBoxUtils.populate(nodesetSelector, metaMatrixTypes.getNodesets());
    }

    @Override
    protected JPanel createContentPanel() {
        nodesetSelector = new JComboBox<Nodeset>();
        panel = new PropertyTransformPanel();
        // Reacts only to SELECTED events, so the deselect event fired when the choice changes does
        // not push the old nodeset.
        nodesetSelector.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    nodesetSelected();
                }
            }
        });
        // Syncs the panel with the selector while the selector is still empty, which passes null.
        nodesetSelected();
        WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
        p.alignLeft("<html>Select the nodeset to transform:");
        p.strut(3);
        p.alignLeft(nodesetSelector);
        return WindowUtils.createBorderPanel(p, panel, null, 5, 5);
    }

    protected void nodesetSelected() {
        Nodeset nodeset = getSelectedNodeset();
        panel.setNodeset(nodeset);
    }

    private Nodeset getSelectedNodeset() {
        return (Nodeset) nodesetSelector.getSelectedItem();
    }

    @Override
    public TransformMetaMatrix.TaskList getTransformTaskList() {
        TransformMetaMatrix.TaskList taskList = new TransformMetaMatrix.TaskList();
        taskList.nodesetPropertyParameters = new TransformMetaMatrix.NodesetPropertyParameters();
        taskList.nodesetPropertyParameters.nodesetId = getSelectedNodeset().getId();
        taskList.nodesetPropertyParameters.params = panel.getTransformParameters();
        return taskList;
    }

    @Override
    public boolean validateControlState(JComponent component) {
        if (getSelectedNodeset() == null) {
            JOptionPane.showMessageDialog(component, "<html>Please select a nodeset.", "No Nodeset Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The panel handles its own invalid state; this page adds no message of its own.
        if (!panel.isValidControlState()) {
            return false;
        }
        return true;
    }
}
