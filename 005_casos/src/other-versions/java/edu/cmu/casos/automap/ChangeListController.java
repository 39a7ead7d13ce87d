/*
 * Provides the Swing steps for change lists: choosing meta-networks in a modal dialog, saving a
 * blank change list for one nodeset, choosing a change-list file, and applying changes. The
 * multi-network apply asks the controller's change list manager to apply the active list to each
 * chosen meta-network and sums the returned ChangeStats into one report. The file-based apply
 * reads a CSV change list and runs an AutomapChangeListApplicator on a single meta-network.
 */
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

import javax.swing.JOptionPane;

public class ChangeListController
{
	// prompt user for the meta-networks to perform change list operations on.
	// returns a list of the selected meta-networks
	public static List<MetaMatrix> promptForMetaNetworks(Window parent, String message, OraController controller)
	{
		MetaNetworkTreeSelector tree = new MetaNetworkTreeSelector();
		tree.initialize(controller.getDatasetModel().getDynamicMetaMatrixList());

		OkayCancelDialog dialog = new OkayCancelDialog(parent, Dialog.ModalityType.APPLICATION_MODAL);

		dialog.setTitle("Select Meta-Networks");
		WindowUtils.VerticalBoxPanel dialogPanel = new WindowUtils.VerticalBoxPanel();
		dialogPanel.alignLeft(message);
		dialogPanel.strut(10);
		dialog.setNorthComponent(dialogPanel);
		dialog.setCenterComponent(tree);

		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);


		// A cancelled dialog yields an empty list, which applyAutomapChangeList treats as nothing
		// to do.
		return dialog.isCancelled() ? new ArrayList<MetaMatrix>() : tree.getSelectedMetaMatrixList();
	}
	
	public static void saveEmptyChangeList(Component parent, PreferencesModel pModel, Nodeset nodeset)
	{
		CasosFileChooser fc = new CasosFileChooser(pModel);
		fc.setFileFilter(OraFileFormats.CSV_FORMAT.getFileFilter());
		fc.setDialogTitle("Export Change List");
		// Only a return value of 0 goes on to export; any other result skips it.
		if(0 == fc.showSaveDialog(parent))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The exporter appends an underscore, the nodeset id and this dated suffix to the
			// chosen path after passing it through FileUtils.getPathNoExtension.
			String fileSuffix = "-" + sdf.format(new Date()) + ".csv";
			List<String> nodesetIds = new ArrayList<String>();
			nodesetIds.add(nodeset.getId());
	        try
			{
	        	ChangeListExporter.exportBlankOneFilePerNodeset(nodeset.getContainer(), 
	        			nodesetIds, fc.getSelectedFile().getAbsolutePath(), fileSuffix);
	        	JOptionPane.showMessageDialog(parent, 
	        			"<html>The empty change list was saved successfully.", "Success", JOptionPane.INFORMATION_MESSAGE);
			}
	        catch (Exception e)
			{
	        	JOptionPane.showMessageDialog(parent, "<html>There was an error saving the empty change list:<br>" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	        	e.printStackTrace();
			}
		}
	}

	public static boolean applyAutomapChangeList(final Window parent, OraController controller)
	{
		if (controller.getChangeListManager().isEmptyChangeList())
		{
			JOptionPane.showMessageDialog(parent, "The change list is empty and there are no changes to apply.", "Empty Change List", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		List<MetaMatrix> metaMatrixList = promptForMetaNetworks(parent, "<html>Apply the change list to these meta-networks:", controller);
		if (metaMatrixList.isEmpty())
		{
			return false;
		}
		try
		{
			BusyCursor.set(parent);
			// Starts from zeroed counters; add() sums each meta-network's counts into it.
			ChangeListApplicator.ChangeStats stats = new ChangeListApplicator.ChangeStats();
			for (MetaMatrix mm : metaMatrixList)
			{
				ChangeListApplicator.ChangeStats changeStats = controller.getChangeListManager().applyChangelist(mm);
				stats.add(changeStats);
			}
			showChangeStatsMessage(parent, "Total changes across all meta-networks:", stats);
		}
		finally
		{
			// Runs even when an apply throws, so the cursor is restored before the exception
			// leaves this method.
			BusyCursor.clear(parent);
		}
		return true;
		
	}
	
	public static void showChangeStatsMessage(final Window parent, String title, ChangeListApplicator.ChangeStats stats)
	{
		// A null stats, or one whose message log has text, shows that log as an error instead of
		// the counts.
		if (stats == null || !stats.isSuccess())
		{
			JOptionPane.showMessageDialog(parent, 
					"<html>There was an error applying the change list:<br><br>" 
					+ (stats == null ? "" : stats.messageLog.toString()), 
					"Change List Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<html>" + title + "<br><br>");
		sb.append("<table border='0' cellspacing='1' cellpadding='3'>");
		sb.append("<tr>");
		// Only merge, delete and add counts are shown; split and node-type counts are left out of
		// the message.
		sb.append("<td>" + stats.mergeCount + "<td>nodes merged");
		sb.append("<tr>");
		sb.append("<td>" + stats.deleteCount + "<td>nodes deleted");
		sb.append("<tr>");
		sb.append("<td>" + stats.addCount + "<td>nodes added");
		JOptionPane.showMessageDialog(parent, sb.toString(), "Success", JOptionPane.INFORMATION_MESSAGE);
	}	
	
	public static String promptLoad(Component parent, PreferencesModel pModel)
	{
		CasosFileChooser fc = new CasosFileChooser(pModel);
		fc.setFileFilter(OraFileFormats.CSV_FORMAT.getFileFilter());
		fc.setDialogTitle("Select a Change List");
		String fullFilename = null;
		if(0 == fc.showOpenDialog(parent))
		{
			// A null return means the dialog was not approved; otherwise the path goes through
			// getPathReplaceExtension with the CSV extension.
			fullFilename = FileUtils.getPathReplaceExtension(fc.getSelectedFile().getAbsolutePath(), OraFileFormats.CSV_FORMAT.getExtension());
		}
		return fullFilename;
	}
	
	/**
	 * Returns null if reading or applying throws, because the exception is caught and stats stays
	 * unset; showChangeStatsMessage reports a null result as an error.
	 */
	public static ChangeListApplicator.ChangeStats applyAutomapChangeList(Component parent, String fullFilename, MetaMatrix metaMatrix)
	{
		ChangeListApplicator.ChangeStats stats = null;
		try
		{
			ChangeList changeList = new ChangelistFileReader().read(fullFilename);
			AutomapChangeListApplicator changeListApplicator = new AutomapChangeListApplicator();
			changeListApplicator.run(changeList, metaMatrix);
			stats = changeListApplicator.getChangeStats();
		}
		catch (Exception e)
		{
		}
		return stats;
	}	

}
