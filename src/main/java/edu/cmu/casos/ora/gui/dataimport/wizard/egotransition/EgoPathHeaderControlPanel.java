/*
 * Shows one column control per header in the file so the user can mark the path columns. The ego
 * nodeset id is pushed to each control whenever it changes. Validation first needs at least one
 * selected column and then runs the parent's checks.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.egotransition;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.ora.gui.dataimport.header.HorizontalHeaderControlPanel;

import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * One path column control per file column; the ego column cannot be selected.
 */
public class EgoPathHeaderControlPanel extends HorizontalHeaderControlPanel<ColumnControl> {

    public EgoPathHeaderControlPanel(HeaderListModel headerListModel) {
        super(headerListModel);
    }

    /**
     * Called by the parent for each header, giving one ColumnControl per file column.
     */
    @Override
    protected ColumnControl createHeaderControl(Header header) {
        return new ColumnControl(header);
    }

    public void setEgoNodesetId(String egoNodesetId) {
        // Every control gets the same id, so all of them agree on the current ego nodeset.
        for (ColumnControl control : columnControlList) {
            control.setEgoNodesetId(egoNodesetId);
        }
    }

    @Override
    public boolean validateControlState(Window owner) {
        // With no column selected, the error shows and the parent's checks are skipped.
        if (getSelectedHeaderCount() == 0) {
            JOptionPane.showMessageDialog(owner, "Please select one or more path columns.", "No Path Column", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return super.validateControlState(owner);
    }
}
