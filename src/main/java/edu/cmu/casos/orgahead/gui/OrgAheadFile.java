/*
 * Links the dialog to .orgahead.xml parameter files. chooseFile shows a file chooser filtered to
 * that extension and rooted at the experiments-directory preference, and returns the chosen path.
 * loadFromFile parses the file with OrgAheadFileImporter, reselects the stored meta-network and
 * both graphs by id, and copies each parameter value into the dialog. writeToFile hands the dialog
 * to OrgAheadFileWriter.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.orgahead.controller.OrgAheadController;
import edu.cmu.casos.orgahead.parsers.OrgAheadFileImporter;
import edu.cmu.casos.orgahead.parsers.OrgAheadFileWriter;
import edu.cmu.casos.util.PreferencesModel;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Loads and saves the ORGAHEAD inputs and parameters of the dialog as a
 * single orgahead.xml file.
 */

public class OrgAheadFile
{
    /**
     * The extension is lowercase, and the filter compares it against the lowercased name, so
     * matching ignores case.
     */
    private final String FILE_EXTENSION = ".orgahead.xml";

    public OrgAheadDialog dialog;
    private final PreferencesModel preferencesModel;
    private final FileFilter orgaheadFileFilter;

    /**
     *
     * @param dialog  pointer back to the dialog
     */
    public OrgAheadFile(OrgAheadDialog dialog, PreferencesModel preferencesModel) throws Exception
    {
        this.dialog = dialog;
        this.preferencesModel = preferencesModel;

        this.orgaheadFileFilter = new FileFilter()
        {
            @Override
            public String getDescription()
            {
                return "OrgAhead Parameter Files (*" + FILE_EXTENSION + ")";
            }


            @Override
            public boolean accept(File f)
            {
                // Directories are accepted so the user can browse into them.
                if (f.isDirectory())
                    return true;

                if (f.getName().toLowerCase().endsWith(FILE_EXTENSION))
                    return true;

                return false;
            }
        };
    }


    public String chooseFile(int mode)
    {
        // Any mode other than OPEN_DIALOG is treated as save.
        String verb = (mode == JFileChooser.OPEN_DIALOG ? "Load" : "Save");

        CasosFileChooser fileChooser = new CasosFileChooser(preferencesModel,
                OrgAheadController.Preference.EXPERIMENTS_DIRECTORY_PREFERENCE_KEY.getKey());
        fileChooser.setFileFilter(orgaheadFileFilter);
        fileChooser.setDialogTitle(verb + " the OrgAhead parameter file (" + FILE_EXTENSION + ")");

        int result = (mode == JFileChooser.OPEN_DIALOG ? fileChooser.showOpenDialog(dialog)
                : fileChooser.showSaveDialog(dialog));

        // Only an explicit cancel yields null; every other chooser result returns the selected
        // file's absolute path.
        switch (result)
        {
            case JFileChooser.CANCEL_OPTION:
                return null;

            default:
                return fileChooser.getSelectedFile().getAbsolutePath();
        }
    }


    /**
     * Reads and parses the given orgahead.xml file.  The data
     * (parameters/values, etc.) are stored directly back into the OrgAheadDialog.
     * @param filename    name of the orgahead.xml file to open
     * @return            whether the file could be read
     */
    public boolean loadFromFile(String filename)
    {
        File f = new File(filename);

        // Set before parsing, so the output filename changes even when the import then fails.
        dialog.setOutputFilename(OrgAheadController.getBaseName(filename, 2));

        OrgAheadFileImporter importer;
        try
        {
            importer = new OrgAheadFileImporter(f);
        }
        catch (Exception e)
        {
            // On an import failure the stack trace is printed and false is returned, leaving the
            // selections and parameters untouched.
            e.printStackTrace();
            return false;
        }

        // Attempt to select the meta-network specified in the file
        Iterable<MetaMatrix> metaNetworks = dialog.getOraController().getDatasetModel().getMetaMatrixSeries();
        MetaMatrix metaNetwork = null;
        // Matched by id equality; the first match wins. If none matches, the selection is left
        // alone but the parameters are still loaded.
        for (MetaMatrix mm : metaNetworks)
        {
            if (importer.getMetaMatrixId().equals(mm.getId()))
            {
                metaNetwork = mm;
                break;
            }
        }

        if (metaNetwork != null)
        {
            // Attempt to select the 2 graphs specified in the file
            Graph agentNetwork = null;
            Graph agentResources = null;
            // A single pass over the graphs checks both ids; with duplicate ids, the last match
            // wins.
            for (Graph g : (List<Graph>) (List) metaNetwork.getGraphs())
            {
                if (g.getId().equals(importer.getNetworkId()))
                    agentNetwork = g;
                if (g.getId().equals(importer.getResourcesNetworkId()))
                    agentResources = g;
            }

            // Both graphs must be found before anything is selected. setSelectedMetaMatrix
            // rebuilds the graph lists first, so selectGraph can find graphs that passed the
            // selector's Agent filters.
            if (agentNetwork != null && agentResources != null)
            {
                dialog.inputSelector.setSelectedMetaMatrix(metaNetwork);
                dialog.inputSelector.selectGraph(agentNetwork);
                dialog.inputSelector.selectSecondGraph(agentResources);
            }
        }

        dialog.setParametersPanelTitle("Parameters (" + f.getName() + ")");

        // Store the other param values in the GUI
        Iterator iter = importer.getParameterMap().entrySet().iterator();

        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();

            // The key "extra_params" goes to the free-text extra parameters; every other key is
            // looked up by its verbose name and set as a field value.
            OrgAheadController.Parameters field = dialog.getParameterByVerbose((String) entry.getKey());
            if (((String)entry.getKey()).equals("extra_params"))
                dialog.setExtraParameters((String) entry.getValue());
            else
                dialog.setValue(field, (String) entry.getValue());
        }

        return true;
    }


    public void writeToFile(String filename) throws Exception
    {
        // The writer reads its values from the dialog; any exception reaches the caller.
        OrgAheadFileWriter writer = new OrgAheadFileWriter(dialog);
        writer.write(filename);
    }

}
