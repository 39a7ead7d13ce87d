/*
 * Keeps the chain of table wizard pages that follow the meta-network selection page, and runs
 * either a full import or a statistics pass from the script a page builds. addPage links each new
 * page after the last one, or after the selection page when the list is empty, so
 * setSelectMetaMatrixManager has to be called before the first addPage. Both run methods ask the
 * page for its script and show an error dialog and stop if that throws; otherwise they hand an
 * importer and the page's reader to a TableImportThread. The selection page answers whether to
 * create a new meta-network, its id, and which meta-network to extend.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table;

import edu.cmu.casos.dataimport.table.data.ITableImportReader;
import edu.cmu.casos.dataimport.table.execute.TableImporter;
import edu.cmu.casos.dataimport.table.execute.TableImporterStatistics;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.dynetml.IMetaMatrixFilter;
import edu.cmu.casos.metamatrix.dynetml.MetaMatrixFilter;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class TablePageController
{
	protected OraController oraController;
	protected Mode mode;
	protected SelectMetaMatrixPageManager selectMetaMatrixManager;
	/**
	 * Pages in wizard order; index 0 is linked back to the selection page and each later page to
	 * the one before it.
	 */
	protected List<TableWizardManager> tableWizardManagerList = new ArrayList<TableWizardManager>();
	/**
	 * Filter handed to the importer when the import script is run.
	 */
	protected IMetaMatrixFilter metaMatrixFilter = new MetaMatrixFilter();

	public TablePageController(OraController oraController)
	{
		this.oraController = oraController;
	}

	/**
	 * @return which filter setting to use for application of the import script
	 */
	public IMetaMatrixFilter getMetaMatrixFilter()
	{
		return metaMatrixFilter;
	}

	public void setMetaMatrixFilter(IMetaMatrixFilter metaMatrixFilter)
	{
		this.metaMatrixFilter = metaMatrixFilter;
	}

	public void addPage(TableWizardManager page)
	{
		// if the first page is being set by this controller ...
		WizardPageManager firstPage = getPageCount() == 0 ? selectMetaMatrixManager : getPage(getPageCount() - 1);
		// The predecessor is looked up before the add, because getPageCount would count the new
		// page afterwards; with two pages held, the predecessor is index 1 and the new page
		// becomes index 2.
		tableWizardManagerList.add(page);
		firstPage.setNextPage(page);
		page.setPreviousPage(firstPage);
	}

	public void clearPages()
	{
		// Only empties the list; links already set on pages stay, and the next addPage re-links
		// the selection page to the new first page.
		tableWizardManagerList.clear();
	}

	public TableWizardManager getPage(int index)
	{
		// Throws IndexOutOfBoundsException for an index outside 0 to getPageCount() - 1.
		return tableWizardManagerList.get(index);
	}

	public int getPageCount()
	{
		return tableWizardManagerList.size();
	}

	/**
	 * @param tableWizardManager - the Wizard Manager holding the table to import and the configuration.
	 * @return False if the import script could not be created, true otherwise
	 */
	public boolean runImporter(TableWizardManager tableWizardManager)
	{
		TableImportScript script = null;
		try
		{
			script = tableWizardManager.createTableScript();
		}
		catch (Exception exception)
		{
			String message = "<html>There was an error trying to parse the data.";
			// A non-null exception message replaces the generic text, so the user sees the reason
			// the configuration was rejected.
			if (exception.getMessage() != null)
				message = exception.getMessage();
			JOptionPane.showMessageDialog(oraController.getOraFrame(), message, "Incomplete Information",
					JOptionPane.ERROR_MESSAGE);
			// No import thread has been started at this point, so the caller can keep the user on
			// the page.
			return false;
		}
		TableImporter importer = new TableImporter();
		ITableImportReader reader = tableWizardManager.createQueryResults();
		DynamicMetaNetwork metaMatrix = getMetaMatrixToExtend();
		// When no meta-network to extend is chosen, the importer is given no input network.
		if (metaMatrix != null)
			importer.setInputDynamicMetaNetwork(metaMatrix);
		importer.setTableScript(script);
		importer.setFilter(getMetaMatrixFilter());
		try
		{
			TableImportThread<?> importThread = new TableImportThread<>(
					oraController.getOraFrame(), oraController, "Importing", importer, reader);
			// A true result only means the script was built; a failure while creating or starting
			// the thread is reported in a dialog and still returns true.
			importThread.execute();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(tableWizardManager.getPageComponent(), e.getMessage(),
					"Problem Importing Data", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * @param tableWizardManager - the Wizard Manager holding the table to import and the configuration.
	 * @return The statistics collector, or null if the import script could not be created
	 */
	public TableImporterStatistics runImporterStatistics(TableWizardManager tableWizardManager)
	{
		TableImportScript script = null;
		try
		{
			script = tableWizardManager.createTableScript();
		}
		catch (Exception exception)
		{
			String message = "<html>There was an error trying to parse the data.";
			if (exception.getMessage() != null)
				message = exception.getMessage();
			JOptionPane.showMessageDialog(oraController.getOraFrame(), message, "Incomplete Information",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}

		// Unlike runImporter, this pass is given no input meta-network and no filter.
		TableImporterStatistics importer = new TableImporterStatistics();
		ITableImportReader reader = tableWizardManager.createQueryResults();

		importer.setTableScript(script);
		try
		{
			TableImportThread<?> importThread = new TableImportThread<>(
					oraController.getOraFrame(), oraController, "Importing", importer, reader);
			importThread.execute();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(tableWizardManager.getPageComponent(), e.getMessage(),
					"Problem Importing Data", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		// The same object handed to the thread is returned, so the caller reads whatever
		// statistics it gathers.
		return importer;
	}

	public OraController getOraController()
	{
		return oraController;
	}

	public SelectMetaMatrixPageManager getSelectMetaMatrixManager()
	{
		return selectMetaMatrixManager;
	}

	public void setSelectMetaMatrixManager(SelectMetaMatrixPageManager selectMetaMatrixManager)
	{
		this.selectMetaMatrixManager = selectMetaMatrixManager;
	}

	public boolean isCreateNewMetaMatrix()
	{
		// These three delegate to the selection page and throw NullPointerException if
		// setSelectMetaMatrixManager was never called.
		return getSelectMetaMatrixManager().isCreateNewMetaMatrix();
	}

	public String getCreateNewMetaMatrixId()
	{
		return getSelectMetaMatrixManager().getCreateNewMetaMatrixId();
	}

	public DynamicMetaNetwork getMetaMatrixToExtend()
	{
		return getSelectMetaMatrixManager().getMetaMatrixToExtend();
	}

	public static enum Mode
	{
		SINGLE("Single mode: Node ID column but no Nodeset Class column"), MULTI("Multi mode: Node ID and Nodeset Class columns");

		String displayName;

		private Mode(String displayName)
		{
			this.displayName = displayName;
		}

		@Override
		public String toString()
		{
			// Returning the description means any component that renders a Mode by toString shows
			// the full description text.
			return displayName;
		}
	}
}
