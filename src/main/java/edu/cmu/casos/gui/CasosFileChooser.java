/*
 * Wraps JFileChooser so that each open or save dialog starts in the folder last used, which is
 * kept in a PreferencesModel under a configurable key. Both public show methods go through
 * showDialog. It reads the stored folder, optionally preselects a remembered filename in it, shows
 * the dialog, and writes back whatever folder the chooser ended in. The nested panel turns radio
 * button and checkbox choices into a GraphImporterFilter, and it can compute statistics for the
 * chosen files through MetaMatrixStatisticsImporter.
 */
package edu.cmu.casos.gui;

import edu.cmu.casos.dataimport.filter.GraphImporterFilter;
import edu.cmu.casos.dataimport.parsers.MetaMatrixStatisticsImporter;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class CasosFileChooser extends JFileChooser {
	/**
	 * Must not be null: showDialog calls loaded() on it before and after every dialog.
	 */
	private final PreferencesModel preferencesModel;

	private String directoryPreferenceKey;
	/**
	 * Kept in memory as well, so when the preferences are not loaded the chooser still reopens
	 * where this instance was last left.
	 */
	private String currentDirectory;
	private String currentFilename;
	public static final String DEFAULT_DIRECTORY_PREFERENCE_KEY = "directory";

	public CasosFileChooser(PreferencesModel preferencesModel) {
		this(preferencesModel, DEFAULT_DIRECTORY_PREFERENCE_KEY);
	}
	public CasosFileChooser(PreferencesModel preferencesModel, String directoryPreferenceKey) {
		this.preferencesModel = preferencesModel;
		this.directoryPreferenceKey = (directoryPreferenceKey == null? DEFAULT_DIRECTORY_PREFERENCE_KEY : directoryPreferenceKey);
		super.setName("filechooser");
	}



	/**
	 * Sets the name of the currently loaded file, which is selected by default in the stored
	 * directory when the dialog is shown.
	 * @param file - filename of currently loaded file
	 */
	public void setFilename(String file) {
		currentFilename = file; //Keep for later, to be used as default to select in the filechooser
	}

	public int showOpenDialog(Component component) {
		return showDialog(JFileChooser.OPEN_DIALOG,component);
	}

	public int showSaveDialog(Component component) {
		return showDialog(JFileChooser.SAVE_DIALOG,component);
	}

	/**
	 * When preferences are loaded, the stored value replaces the in-memory folder. With a folder
	 * of /data and a filename of net.xml, the file /data/net.xml is selected, which also moves the
	 * chooser into /data; without a filename only the folder is set.
	 */
	private int showDialog(int dialogType, Component comp) {
		if(preferencesModel.loaded()) {
			currentDirectory = preferencesModel.getStringValue(directoryPreferenceKey);
		}

		if(currentDirectory!=null ) {
			if(currentFilename!=null) {
				File f = new File(currentDirectory+ File.separator+currentFilename);
				setSelectedFile(f);
			}
			else
				setCurrentDirectory(new File(currentDirectory));
		}

		// The type must be set before showing. The null button text passed below keeps it, since
		// JFileChooser only switches to a custom dialog when a button text is supplied.
		setDialogType(dialogType);

		int result = super.showDialog(comp, null);
		// Recorded whether the user approved or cancelled, then saved to disk right away when
		// preferences are loaded.
		currentDirectory = getCurrentDirectory().toString();
		if(preferencesModel.loaded()) {
			preferencesModel.setStringValue(directoryPreferenceKey, currentDirectory);
			preferencesModel.saveToDisk();
		}

		return result;
	}

	@SuppressWarnings("serial")
	public static class GraphImporterFilterPanel extends WindowUtils.VerticalBoxPanel {
		private final CasosFileChooser parent;

		private JRadioButton loadEverythingButton = new JRadioButton("Load everything",true);
		private JRadioButton basicFilterButton = new JRadioButton("Load some things:",false);
		private JCheckBox loadSources = new JCheckBox("Load sources",true);
		private JCheckBox loadNetworks = new JCheckBox("Load networks",true);
		private JCheckBox loadProperties = new JCheckBox("Load attributes",true);
		private JCheckBox loadAsReducedForm = new JCheckBox("Load as Reduced Form",false);
		private JRadioButton customFilterButton = new JRadioButton("Create a custom load filter",false);

		public GraphImporterFilterPanel(CasosFileChooser parent) {
			this.parent = parent;

			WindowUtils.createButtonGroup(loadEverythingButton, basicFilterButton, customFilterButton);
			alignLeft(loadEverythingButton);

			loadEverythingButton.setToolTipText("<html>Load the entire dynetml file.");
			strut(5);


			loadProperties.setToolTipText("<html>Load any attributes.<br>Un-check to reduce load time.");

			loadSources.setToolTipText("<html>Load meta-network sources.<br>Un-check to reduce load time.");

			loadNetworks.setToolTipText("<html>Load networks and links.<br>Un-check to reduce load time.");

			loadAsReducedForm.setToolTipText("<html>Convert the meta-network to Reduced Form during the load.<br>"
					+ "This does the following:<ul>"
					+ "<li>Symmetrizes unimodal networks (union method)"
					+ "<li>Creates only one network per source and target nodeset pair (networks are added together)"
					+ "<li>Bimodal networks are combined with their counterpart (e.g. AK = AK + AK')"
					+ "<li>Networks put in nodeset precedence order (Agent, Knowledge, Resource, Task)");

			WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
			panel.alignLeft(loadSources);
			panel.alignLeft(loadNetworks);
			panel.alignLeft(loadProperties);
			panel.alignLeft(loadAsReducedForm);

			ButtonTriggerEnable.Create(basicFilterButton, loadSources,loadNetworks,loadProperties,loadAsReducedForm);

			alignLeft(basicFilterButton);
			basicFilterButton.setToolTipText("<html>Load only the selected parts of the dynetml file.");

			// Indented by 15 pixels so the four checkboxes read as options of the basic filter
			// button above.
			indentLeft(panel, 15);
			strut(5);

			customFilterButton.setToolTipText("<html>First compute size and degree statistics for each nodeset and network.<br>Then choose the nodes, networks, components, and links to load.");
			alignLeft(customFilterButton);
		}

		/**
		 * Collects the absolute paths of the selection, one per file when multi-selection is on;
		 * an empty list shows a prompt and stops. Any exception from the import is printed, and
		 * the finally block always restores the cursor.
		 */
		private void displayStatistics() {
			List<String> list = new ArrayList<String>();
			if(parent.isMultiSelectionEnabled()){
				File[] files = parent.getSelectedFiles();
				for(File file : files){
					list.add(file.getAbsolutePath());
				}
			}
			else{
				list.add(parent.getSelectedFile().getAbsolutePath());
			}

			if(list.size()==0){
				JOptionPane.showMessageDialog(
						parent,"Please select a file.", "No File Selected", JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			MetaMatrixStatisticsImporter importer = new MetaMatrixStatisticsImporter();
			importer.setParameter("computeComponents",Boolean.TRUE);
			importer.setParameter("computeOverall",Boolean.TRUE);
			try{
				BusyCursor.set(parent);
				// Timing covers only the read, which is the figure reported in the message.
				long start = System.currentTimeMillis();
				importer.read(list.toArray(new String[list.size()]));
				long end = System.currentTimeMillis();
				JOptionPane.showMessageDialog(
						parent, "<html>Computed statistics for "+importer.getResults().size()+" meta-networks.<br>Total time (ms): "+(end-start), "Computed Statistics", JOptionPane.INFORMATION_MESSAGE);
			}catch(Exception ex){
				ex.printStackTrace();

			} finally {
				BusyCursor.clear(parent);
			}
		}


		public boolean isCreateCustomLoadFilter() {
			return customFilterButton.isSelected();
		}

		/**
		 * Only the basic choice changes the filter; for load everything or a custom filter, the
		 * returned filter keeps the defaults of a new GraphImporterFilter.
		 */
		public GraphImporterFilter getGraphImporterFilter() {
			GraphImporterFilter filter = new GraphImporterFilter();
			if(basicFilterButton.isSelected()){
				filter.setAcceptSources(loadSources.isSelected());
				filter.setNetworks(loadNetworks.isSelected());

				// Unchecking networks also turns off acceptance of all graphs, in addition to
				// setNetworks(false).
				if(!loadNetworks.isSelected()){
					filter.setAcceptAllGraphs(false);
				}
				filter.setAcceptProperties(loadProperties.isSelected());
				filter.setReducedForm(loadAsReducedForm.isSelected());
			}
			return filter;
		}
	}
}
