/*
 * A JFileChooser that remembers its directory across uses. Before each open or save dialog it
 * restores the directory stored in a preferences model under a configurable key. After the dialog
 * closes it writes the chooser's current directory back and saves the preferences to disk. A
 * nested panel turns four load-option checkboxes into a GraphImporterFilter.
 */
package edu.cmu.casos.Utils;

import edu.cmu.casos.metamatrix.parsers.GraphImporterFilter;

import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

public class CasosFileChooser extends JFileChooser {
    public static final String DEFAULT_DIRECTORY_PREFERENCE_KEY = "directory";

    private final PreferencesModel preferencesModel;

    private String directoryPreferenceKey;
    /**
     * The last directory seen by this instance; it is kept in memory so it still applies when the
     * preferences model is not loaded.
     */
    private String currentDirectory;

    public CasosFileChooser(PreferencesModel preferencesModel, String directoryPreferenceKey) {
        this.preferencesModel = preferencesModel;
        // A null key falls back to the default key.
        this.directoryPreferenceKey = (directoryPreferenceKey == null) ? DEFAULT_DIRECTORY_PREFERENCE_KEY : directoryPreferenceKey;
        this.setName("filechooser");
    }

    public CasosFileChooser(PreferencesModel preferencesModel) {
        this(preferencesModel, DEFAULT_DIRECTORY_PREFERENCE_KEY);
    }

    public int showOpenDialog(java.awt.Component parent) {
        return showDialog(OPEN_DIALOG, parent);
    }

    public int showSaveDialog(java.awt.Component parent) {
        return showDialog(SAVE_DIALOG, parent);
    }

    private int showDialog(int option, java.awt.Component parent) {
        // The stored preference wins when preferences are loaded; otherwise the directory from
        // this instance's previous dialog is reused, and with neither, the chooser keeps its own
        // start directory.
        if (preferencesModel.loaded()) {
            currentDirectory = preferencesModel.getStringValue(directoryPreferenceKey);
        }

        if (currentDirectory != null) {
            setCurrentDirectory(new File(currentDirectory));
        }

        // The type is set here and the approve text is passed as null, because a non-null text
        // would switch JFileChooser to a custom dialog type.
        setDialogType(option);

        int value = super.showDialog(parent, null);

        // Recorded whether the user approved or cancelled, so browsing to a folder and then
        // cancelling still changes the remembered directory.
        currentDirectory = getCurrentDirectory().toString();

        if (preferencesModel.loaded()) {
            preferencesModel.setStringValue(directoryPreferenceKey, currentDirectory);
            preferencesModel.saveToDisk();
        }
        return value;
    }

    public static class GraphImporterFilterPanel extends WindowUtils.VerticalBoxPanel {
        private JCheckBox loadSources = new JCheckBox("Load sources" , true);
        private JCheckBox loadNetworks = new JCheckBox("Load networks", true);
        private JCheckBox loadEdgeProperties = new JCheckBox("Load link attributes", true);
        private JCheckBox loadAsReducedForm = new JCheckBox("Load as Reduced Form", false);

        public GraphImporterFilterPanel() {
            loadEdgeProperties.setToolTipText("<html>Load any attributes on links.<br>Un-check to reduce load time.");
            loadSources.setToolTipText("<html>Load meta-network sources.<br>Un-check to reduce load time.");
            loadNetworks.setToolTipText("<html>Load networks and links.<br>Un-check to reduce load time.");
            loadAsReducedForm.setToolTipText("<html>Convert the meta-network to Reduced Form during the load.<br>" +
                "This does the following:<ul>"+
                    "<li>Symmetrizes unimodal networks (union method)" +
                    "<li>Creates only one network per source and target nodeset pair (networks are added together)" +
                    "<li>Bimodal networks are combined with their counterpart (e.g. AK = AK + AK')" +
                    "<li>Networks put in nodeset precedence order (Agent, Knowledge, Resource, Task)"
            );

            this.setBorder(BorderFactory.createTitledBorder("Load Options"));
            alignLeft(loadSources);
            alignLeft(loadNetworks);
            alignLeft(loadEdgeProperties);
            alignLeft(loadAsReducedForm);
        }

        /**
         * Builds a fresh filter from the checkbox states at call time; by default sources,
         * networks and link attributes are loaded and reduced form is off.
         */
        public GraphImporterFilter getGraphImporterFilter() {
            GraphImporterFilter filter = new GraphImporterFilter();
            filter.setSources(loadSources.isSelected());
            filter.setNetworks(loadNetworks.isSelected());
            filter.setEdgeProperties(loadEdgeProperties.isSelected());
            filter.setReducedForm(loadAsReducedForm.isSelected());

            return filter;
        }
    }

}
