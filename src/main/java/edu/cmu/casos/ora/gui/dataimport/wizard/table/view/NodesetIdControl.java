/*
 * A two-row form that pairs a class combo box with an ID text field. While changeIdToSelectedType
 * is true, picking an item in the combo box copies its string form into the ID field; both
 * constructors set the flag to true. The no-argument constructor creates no controls, so
 * initialize must run before anything else. initialize stores the types, builds the controls and
 * then lays them out in two rows, in that order. setType changes the selection from code without
 * copying into the ID field.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class NodesetIdControl extends WindowUtils.VerticalFormPanel {
    private JLabel typeLabel;
    private JComboBox<Object> type;
    private ActionListener typeActionListener;
    private JLabel idLabel;
    private JTextField id;
    private Object[] types;
    private boolean changeIdToSelectedType;

    /**
     * Leaves every control null, so any getter, setter or layout call before initialize throws.
     */
    public NodesetIdControl(){
        changeIdToSelectedType = true;
    }
    public NodesetIdControl(Object[] types) {
        changeIdToSelectedType = true;
        initialize(types);
    }

    public void initialize(Object[] types) {
        this.types = types;
        // Must come before layoutControls, which adds the label and field instances created here.
        createControls();
        layoutControls();
    }

    protected void createControls() {
        typeLabel = new JLabel("Class:");
        type = new JComboBox<>(types);
        // Sizes the popup to the whole types array, so every entry shows without scrolling.
        type.setMaximumRowCount(types.length);
        typeActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The flag is read on each event, so a later setChangeIdToSelectedType call takes
                // effect without registering the listener again.
                if(isChangeIdToSelectedType())  {
                    id.setText(getType());
                }
            }
        };
        type.addActionListener(typeActionListener);
        idLabel = new JLabel("ID:");
        id = new JTextField();
    }

    protected void layoutControls() {
        super.initialize(3, 3, TableLayout.PREFERRED, TableLayout.FILL);
        super.addRow(typeLabel, type);
        super.addRow(idLabel, id);
    }

    public void setChangeIdToSelectedType(boolean changeId){
        changeIdToSelectedType = changeId;
    }

    public boolean isChangeIdToSelectedType(){
        return changeIdToSelectedType;
    }

    public void setTypeLabel(String label){
        typeLabel.setText(label);
    }

    public void setIdLabel(String idLabel){
        this.idLabel.setText(idLabel);
    }

    public String getType(){
        // Needs a selected item; with an empty types array nothing is selected and this call
        // throws.
        return type.getSelectedItem().toString();
    }

    public NodesetType getNodesetType() {
        return NodesetType.parse(getType());
    }

    public void setType(Object value){
        // The listener is detached so that a selection made from code leaves the ID text as it is.
        // It is attached again afterwards, so the user's own picks still copy into the ID field.
        type.removeActionListener(typeActionListener);
        type.setSelectedItem(value);
        type.addActionListener(typeActionListener);

    }

    public String getId(){
        return id.getText();
    }

    /**
     * Builds a new NodesetInfo on each call from the current ID text and the parsed selected type.
     */
    public NodesetInfo getNodesetInfo() { return new NodesetInfo(getId(),getNodesetType()); }

    public void setId(String idValue){
        id.setText(idValue);
    }

    public JComboBox<Object> getTypeComboBox(){
        return type;
    }

    public JTextField getIdField(){
        return id;
    }


}
