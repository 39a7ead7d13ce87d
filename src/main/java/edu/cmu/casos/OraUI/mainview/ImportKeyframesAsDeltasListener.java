/*
 * Lets the user pick one or more files in a multi-select open dialog built from the controller's
 * preferences, then hands the chosen files to the dataset controller to import keyframes as
 * deltas. A cancelled dialog imports nothing.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFileChooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

class ImportKeyframesAsDeltasListener implements ActionListener {
    final OraController controller;

    ImportKeyframesAsDeltasListener(OraController controller) {
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {

        CasosFileChooser chooser = new CasosFileChooser(controller.getPreferencesModel());
        chooser.setMultiSelectionEnabled(true);
        int returnValue = chooser.showOpenDialog(null);
        if (JFileChooser.APPROVE_OPTION == returnValue) {
            controller.getDatasetController().importKeyframesAsDeltas(chooser.getSelectedFiles());
        }
    }
}
