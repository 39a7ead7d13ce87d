/*
 * Wraps a file chooser text field, with an empty label, in a left-aligned vertical box panel. It
 * forwards listener registration and filename queries to that field, and allows multiple selection
 * only when built for opening.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;

import java.util.List;

import javax.swing.event.ChangeListener;

class FilenameControl extends WindowUtils.VerticalBoxPanel {

    private final CasosFileChooserTextField cleanListFilename;
    
    public FilenameControl(PreferencesModel preferencesModel, boolean forOpen) {

        // Every instance uses this same dialog type, whatever forOpen is.
        String dialogType = "textAnalysisCleanDialog";

        cleanListFilename = new CasosFileChooserTextField(preferencesModel, dialogType, true);
        cleanListFilename.setLabel("");
        cleanListFilename.setMultiSelectionEnabled(forOpen);
        alignLeft(cleanListFilename);
    }
    
    public void addFilenameSelectedListener(ChangeListener listener) {
        cleanListFilename.addChangeListener(listener);
    }

    public String getSelectedFilename() {
        return cleanListFilename.getFilename();
    }

    /**
     * The list form serves multi-selection, which is enabled only when forOpen is true.
     */
    public List<String> getSelectedFilenames() {
        return cleanListFilename.getFilenames();
    }
    
}
