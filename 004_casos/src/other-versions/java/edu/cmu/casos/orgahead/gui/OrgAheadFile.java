/*
 * Moves OrgAhead parameter sets between the dialog and files with the .orgahead.xml extension.
 * chooseFile asks the user for a path. loadFromFile parses the file and pushes the stored
 * meta-matrix, network selections and parameter values into the dialog. writeToFile hands the
 * dialog to a writer. The dialog is the shared state: loading writes into it and saving reads from
 * it.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.orgahead.controller.OrgAheadController;
import edu.cmu.casos.orgahead.parsers.OrgAheadFileImporter;
import edu.cmu.casos.orgahead.parsers.OrgAheadFileWriter;

import java.io.File;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Loads and writes an OrgAhead file.
 */
public class OrgAheadFile {

    private final String FILE_EXTENSION = ".orgahead.xml";

    public OrgAheadDialog dialog;
    private final PreferencesModel preferencesModel;
    private final FileFilter orgaheadFileFilter;

    public OrgAheadFile(OrgAheadDialog dialog, PreferencesModel model) throws Exception {
        this.dialog = dialog;
        this.preferencesModel = model;
        // Directories are listed so the user can navigate. Files match when their lowercased name
        // ends with the extension, so the match ignores case.
        orgaheadFileFilter = new javax.swing.filechooser.FileFilter() {
            public String getDescription() {
                return "OrgAhead Parameter Files" + " (*" + FILE_EXTENSION + ")";
            }

            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true; // directories are always shown
                }
                String extension = f.getName().toLowerCase();
                if (extension.endsWith(FILE_EXTENSION)) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Returns the absolute path of the chosen file; only CANCEL_OPTION returns null.
     */
    public String chooseFile(int open_or_save) {
        String s = (open_or_save == JFileChooser.OPEN_DIALOG) ? "Load" : "Save";

        // The chooser is tied to the experiments directory preference key.
        CasosFileChooser chooser = new CasosFileChooser(preferencesModel, OrgAheadController.Preference.EXPERIMENTS_DIRECTORY_PREFERENCE_KEY.getKey());
        chooser.setFileFilter(orgaheadFileFilter);
        chooser.setDialogTitle(s + " the OrgAhead parameter file (" + FILE_EXTENSION + ")");
        int result = (open_or_save == JFileChooser.OPEN_DIALOG) ? chooser.showOpenDialog(dialog) : chooser.showSaveDialog(dialog);
        if (result == JFileChooser.CANCEL_OPTION) {
            return null;
        }

        return chooser.getSelectedFile().getAbsolutePath();
    }

    public boolean loadFromFile(String filename) {
        File file = new File(filename);

        // The output name is set before parsing, so it changes even when the file then fails to
        // parse.
        dialog.setOutputFilename(OrgAheadController.getBaseName(filename, 2));

        OrgAheadFileImporter parser;
        try {
            // Any parse error is printed and reported as false, leaving the dialog's selections
            // and parameters as they were.
            parser = new OrgAheadFileImporter(file);
        } catch (Exception er) {
            er.printStackTrace();
            return false;
        }

        //Iterate over the meta-matrices currently loaded to see if the one being looked for is there
        //The ID of the loaded matrices has to match the one in the file being loaded
        Iterable<MetaMatrix> mmlist = dialog.getOraController().getDatasetModel().getMetaMatrixSeries();
        // The first meta-matrix whose id equals the file's id is used.
        MetaMatrix mm_sel = null;
        for (MetaMatrix mm : mmlist) {
            if (parser.getMetaMatrixId().equals(mm.getId())) {
                mm_sel = mm;
                break;
            }
        }

        if (mm_sel != null) {
            Graph first = null;
            Graph second = null;
            //We check the same for the loaded networks
            for (Graph graph : mm_sel.getGraphList()) {
                if (graph.getId().equals(parser.getNetworkId())) {
                    first = graph;
                }
                if (graph.getId().equals(parser.getResourcesNetworkId())) {
                    second = graph;
                }
            }
            //If both networks were found we proceed to select them in the combos.
            if ((first != null) && (second != null)) {
                dialog.inputSelector.setSelectedMetaMatrix(mm_sel);
                dialog.inputSelector.selectGraph(first);
                dialog.inputSelector.selectSecondGraph(second);
            }

        }

        dialog.setParametersPanelTitle("Parameters (" + file.getName() + ")");

        //Iterate over the parameters in the new file
        Map<String, String> params = parser.getParameterMap();
        // The extra_params key goes to the free-text area. Every other key is looked up by its
        // verbose name and set as a parameter value.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            OrgAheadController.Parameters param = dialog.getParameterByVerbose(entry.getKey());
            if (entry.getKey().equals("extra_params")) {
                dialog.setExtraParameters(entry.getValue());
            } else {
                dialog.setValue(param, entry.getValue());
            }
        }

        return true;
    }

    /**
     * Exceptions from the writer pass straight to the caller.
     */
    public void writeToFile(String filename) throws Exception {
        OrgAheadFileWriter creator = new OrgAheadFileWriter(dialog);
        creator.write(filename);
    }
}
