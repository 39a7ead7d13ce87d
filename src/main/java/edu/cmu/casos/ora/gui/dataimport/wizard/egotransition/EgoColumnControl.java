/*
 * Lets the user pick the column that holds the ego and the nodeset those values are put into. The
 * column list comes from the parent selector, and a nodeset id and type control is added below it.
 * Callers read the index, id and type once validateControlState has passed. A listener can follow
 * each edit of the nodeset id.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.egotransition;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.NodesetIdControl;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header.ColumnSelectorControl;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.event.DocumentListener;

/**
 * Selects the ego column and the nodeset its values go into.
 */
public class EgoColumnControl extends ColumnSelectorControl {
    private NodesetIdControl nodeset;

    public EgoColumnControl(HeaderListModel headerListModel) {
        super(headerListModel);
    }

    /**
     * The parent's controls are built first, so columnSelector exists before layoutControls places
     * it. The nodeset control starts on the Agent type, and its id is the text of that type.
     */
    @Override
    protected void createControls() {
        super.createControls();
        nodeset = new NodesetIdControl(NodesetType.getCanonicalTypes());
        nodeset.setType(NodesetType.Agent);
        nodeset.setId(NodesetType.Agent.toString());
    }

    /**
     * The label, the column list, a 3-pixel gap and then the nodeset control are stacked top to
     * bottom.
     */
    @Override
    protected void layoutControls() {
        alignLeft("Ego column:");
        alignLeft(columnSelector);
        strut(3);
        alignLeft(nodeset);
    }

    /**
     * A negative value means no column is selected, which validateControlState rejects.
     */
    public int getEgoIndex() {
        return getSelectedColumnIndex();
    }

    /**
     * Listen to edits of the ego nodeset id.
     */
    public void addNodesetTypeSelectionListener(DocumentListener listener) {
        // Fires on every insert or removal in the id text field, not on a change of the type.
        nodeset.getIdField().getDocument().addDocumentListener(listener);
    }

    public String getSelectedNodesetId() {
        return nodeset.getId();
    }

    public NodesetType getSelectedNodesetType() {
        return nodeset.getNodesetType();
    }

    /**
     * The column is checked first, so only one dialog shows. The id is trimmed before the test, so
     * an id of only spaces is refused.
     */
    @Override
    public boolean validateControlState(Window parent) {
        if (getEgoIndex() < 0) {
            JOptionPane.showMessageDialog(parent, "Please select the ego column.", "No Ego Column", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (getSelectedNodesetId().trim().isEmpty()) {
            JOptionPane.showMessageDialog(parent, "Please enter the ego nodeset ID.", "No Ego Nodeset", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
