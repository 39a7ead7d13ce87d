/*
 * Nodeset id-and-type editor that adds a node-count spinner below the inherited fields, hidden
 * when showSpinner is false. Both constructors default the type to Agent and set the id from that
 * type.
 */
package edu.cmu.casos.ora.gui.mainview.graphgeneration.random;

import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.NodesetIdControl;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class NewNodesetControl extends NodesetIdControl {

    protected JSpinner sizeSpinner;
    protected JLabel sizeLabel;
    protected final boolean showSpinner;

    public NewNodesetControl() {
        this(true);
    }

    /**
     * showSpinner is final and set first; layoutControls reads it to decide whether the size row
     * appears.
     */
    public NewNodesetControl(boolean showSpinner) {
        this.showSpinner = showSpinner;
        initialize(NodesetType.getCanonicalTypes());
        super.setType(NodesetType.Agent);
        super.setId(getType());
    }

    public NewNodesetControl(String[] canonicalTypes, boolean showSpinner) {
        this.showSpinner = showSpinner;
        initialize(canonicalTypes);
        super.setType(NodesetType.Agent);
        super.setId(getType());
    }

    @Override
    protected void createControls() {
        super.createControls();
        sizeLabel = new JLabel("Size:");
        sizeSpinner = new JSpinner();
        // Count starts at 100 and runs from 0 to 10,000,000 in steps of 1.
        sizeSpinner.setModel(new SpinnerNumberModel(100 , 0, 10000000, 1)); //initial, min, max, step
    }

    @Override
    protected void layoutControls() {
        super.layoutControls();
        // The spinner is created either way, so getNumberOfNodes still returns the spinner value
        // (100 unless changed) when the row is hidden.
        if (showSpinner) {
            addRow(sizeLabel, sizeSpinner);
        }
    }

    public void setSizeLabel(String label) {
        sizeLabel.setText(label);
    }

    public int getNumberOfNodes() {
        // The cast holds because a SpinnerNumberModel built from int arguments stores Integer
        // values.
        return(Integer) sizeSpinner.getModel().getValue();
    }

    public void setNumberOfNodes(int size) {
        ((SpinnerNumberModel) sizeSpinner.getModel()).setValue(size);
    }
}
