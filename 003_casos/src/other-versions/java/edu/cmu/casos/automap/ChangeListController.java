package edu.cmu.casos.automap;

import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The controller for ChangeList operations applied to meta-networks.  Methods in this include
 * those related to both the changelist as well as the outcome of a change list being performed.
 */
public class ChangeListController {
    /**
     * Prompts the user to select meta-networks to apply the change list to.
     * 
     * @param parent parent window for a modal dialog
     * @param message the message to display to the user.
     * @return a list of meta networks selected, or an empty list if cancelled.
     */
    public static List<MetaMatrix> promptForMetaNetworks(
            final Window parent,
            final String message,
            OraController controller) {
        final MetaNetworkTreeSelector treeSelector = new MetaNetworkTreeSelector();
		// The selector lists the meta-networks of the dynamic meta-matrix list in the controller's
		// dataset model.
		treeSelector.initialize(controller.getDatasetModel().getDynamicMetaMatrixList());        
        
        OkayCancelDialog dialog = new OkayCancelDialog(parent, Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setTitle("Select Meta-Networks");
        WindowUtils.VerticalBoxPanel paddingPanel = new WindowUtils.VerticalBoxPanel();
        paddingPanel.alignLeft(message);
        paddingPanel.strut(10);
        
        dialog.setNorthComponent(paddingPanel);
        dialog.setCenterComponent(treeSelector);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // The dialog is application modal, so this call blocks until the user closes it.
        dialog.setVisible(true);

        // Cancelling gives an empty list, which callers treat as nothing selected.
        if (dialog.isCancelled()) {
            return new ArrayList<MetaMatrix>();
        }

        return treeSelector.getSelectedMetaMatrixList();
    }
	
	/**
	 * Saves an empty change list for a nodeset to a file chosen by the user.
	 * 
	 * @param parent the parent window of the dialog.
	 * @param preferencesModel the preferences model for the file chooser.
	 * @param nodeset the nodeset to save a change list for.
	 */
    public static void saveEmptyChangeList(Component parent, 
            PreferencesModel preferencesModel, Nodeset nodeset) {

        final CasosFileChooser fileChooser = new CasosFileChooser(preferencesModel);
        fileChooser.setFileFilter(OraFileFormats.CSV_FORMAT.getFileFilter());
        fileChooser.setDialogTitle("Export Change List");

        // Zero is JFileChooser.APPROVE_OPTION; any other result, such as cancel or error, aborts
        // without saving.
        if (0 != fileChooser.showSaveDialog(parent)) {
            return;
        }
        
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The date stamp and the csv extension are passed to the exporter, which builds the file
        // names from the chosen path.
        final String dateStamp = "-" + sdf.format(new Date()) + ".csv";
        
        final List<String> nodesetIds = new ArrayList<String>();
        nodesetIds.add(nodeset.getId());
        
        try {
            ChangeListExporter.exportBlankOneFilePerNodeset(
                    nodeset.getContainer(),
                    nodesetIds,                    
                    fileChooser.getSelectedFile().getAbsolutePath(),
                    dateStamp);
            
            JOptionPane.showMessageDialog(parent,
                    "<html>The empty change list was saved successfully.",
                    "Success",
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parent,
                    "<html>There was an error saving the empty change list:<br>" + e.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }
	
	/**
	 * Prompts the user for the meta-networks and applies the current change list to each of them.
	 * 
	 * @param parent the parent window of the dialog.
	 * @return false if the change list is empty or no meta-network was selected.
	 */
	public static boolean applyAutomapChangeList(Window parent, OraController controller) {		
		// The empty case returns before the selection dialog, so the user is never asked to pick
		// meta-networks.
		if (controller.getChangeListManager().isEmptyChangeList()) {
			JOptionPane.showMessageDialog(parent,
					"The change list is empty and there are no changes to apply.",
					"Empty Change List",
					JOptionPane.INFORMATION_MESSAGE);
			
			return false;
		}

		final List<MetaMatrix> selectedMetaMatrixList = promptForMetaNetworks(parent, "<html>Apply the change list to these meta-networks:", controller);
		if (selectedMetaMatrixList.isEmpty()) {
			return false;
		}
		
		try {
			BusyCursor.set(parent);
						
			// Totals are summed across all meta-networks; the message log of each run is appended,
			// so one failure makes the total show as an error.
			final ChangeListApplicatorStats totalChangeStats = new ChangeListApplicatorStats();
			for (final MetaMatrix metaMatrix : selectedMetaMatrixList) {
				final ChangeListApplicatorStats metaMatrixChangeStats = controller.getChangeListManager().applyChangelist(metaMatrix);
				totalChangeStats.add(metaMatrixChangeStats);
			}
			
			showChangeStatsMessage(parent, "Total changes across all meta-networks:", totalChangeStats);
		} finally {
			// The busy cursor is cleared even if applying a change list throws.
			BusyCursor.clear(parent);
		}
		
		return true;
	}
	
	/**
	 * Shows the stats of applying a change list, or the error log if it failed.
	 * 
	 * @param parent – the parent Component to block events to
	 * @param message – the message of the stats
	 * @param stats – the stats from the AutomapChangeListApplicator run
	 */
	public static void showChangeStatsMessage(Window parent, String message, ChangeListApplicatorStats stats) {
	    // A null stats object takes the error branch with an empty log.
	    if (stats != null && stats.isSuccess()) {
	        final StringBuilder str = new StringBuilder();
	        str.append("<html>" + message + "<br><br>");
                    str.append("<table border='0' cellspacing='1' cellpadding='3'>");
                    str.append("<tr>");
                    // Split counts and times are collected but not shown here.
                    str.append("<td>" + stats.mergeCount + "<td>nodes merged");
                    str.append("<tr>");
                    str.append("<td>" + stats.deleteCount + "<td>nodes deleted");
                    str.append("<tr>");
                    str.append("<td>" + stats.addCount + "<td>nodes added");
                    str.append("<tr>");
                    str.append("<td>" + stats.nodeTypeCount + "<td>node types changed");
                    JOptionPane.showMessageDialog(parent,
                            str.toString(), 
                        "Success",
                        JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(parent,
                "<html>There was an error applying the change list:<br><br>" +
                    (stats == null ? "" : stats.messageLog.toString()),
                "Change List Error",
                JOptionPane.ERROR_MESSAGE);
        }
	}
	
	/**
	 * Displays a prompt to find a change list CSV file.
	 *  
	 * @param parent – the parent Component of the dialog.
	 * @param model – the preferences model for the file chooser.
	 * @return the path to the chosen change list file or null if cancelled.
	 */
	public static String promptLoad(Component parent, PreferencesModel model) {
		final CasosFileChooser fileChooser = new CasosFileChooser(model);
		fileChooser.setFileFilter(OraFileFormats.CSV_FORMAT.getFileFilter());
		fileChooser.setDialogTitle("Select a Change List");
		
        String pathFileName = null;
		if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(parent)) {
			// The selected path has its extension replaced with the csv extension.
			pathFileName = 
				FileUtils.getPathReplaceExtension(
						fileChooser.getSelectedFile().getAbsolutePath(), 
						OraFileFormats.CSV_FORMAT.getExtension());
		}
		
		return pathFileName;
	}
	
	/**
	 * Reads a change list file and applies it to the meta-network.
	 * 
	 * @param parent – the parent Component to block events to
	 * @param changeListPathFileName – the path of the change list file
	 * @param metaMatrix – the meta-network to apply the change list to
	 * @return the stats of the run, or null if reading or applying the change list failed.
	 */
	public static ChangeListApplicatorStats applyAutomapChangeList(final Component parent, final String changeListPathFileName, final MetaMatrix metaMatrix) {
		ChangeListApplicatorStats stats = null;

		try {
			// Any failure while reading or applying leaves stats null, with no message; callers
			// see a null result.
			final ChangeList changeList = (new ChangelistFileReader()).read(changeListPathFileName);
			
			final AutomapChangeListApplicator automapChangeListApplicator = new AutomapChangeListApplicator();
			
			automapChangeListApplicator.run(changeList, metaMatrix);
			
			stats = automapChangeListApplicator.getChangeStats();
		} 
		catch (final Exception ex) {
		}
		
		return stats;
	}
}
