/*
 * Backs the first page of the match query wizard. It creates the FirstPage panel on demand and
 * passes its choices to the controller, which reads them while running the query: file name,
 * delimiter, selected columns, network and nodeset ids, node match method, id column, and whether
 * to create nodes. Every getter reads firstPage, so getPageComponent must have run first;
 * resetWizardManager does this and keeps Finish disabled on this page.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.matchquery;

import edu.cmu.casos.dataimport.attributes.NodeMatchMethod;
import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.util.List;

import javax.swing.JComponent;

public class MatchQueryFirstPageManager extends WizardPageManager
{
	protected MatchQueryController matchQueryController;
	protected WizardManager wizardManager;
	protected FirstPage firstPage;

	public MatchQueryFirstPageManager(OraController oraController,
			String  dataSourceName,
			WizardPageManager dataSourceTypeSelectionPageManager,
			WizardManager wizardManager, MatchQueryController matchQueryController)
	{
		super(oraController, dataSourceName, dataSourceTypeSelectionPageManager);
		this.wizardManager = wizardManager;
		this.matchQueryController = matchQueryController;
	}

	String getFilename()
	{
		return firstPage.getFilename();
	}

	public char getDelimiter()
	{
		return firstPage.getControlPanel().getDelimiter();
	}

	public List<TableColumn> getColumnList()
	{
		return firstPage.getControlPanel().getSelectedAttributeColumns();
	}

	public String getNetworkId() {
		return firstPage.getNetworkId();
	}

	public String getNodesetType() {
		return firstPage.getNodesetType();
	}

	public String getNodesetId() {
		return firstPage.getNodesetId();
	}


	public NodeMatchMethod getNodeMatchMethod()
	{
		return firstPage.getControlPanel().getNodeMatchComponent().getNodeMatchMethod();
	}

	/**
	 * Read by the controller only when the match method is NODE_ID.
	 */
	public int getNodeIdColumnIndex()
	{
		return (firstPage.getControlPanel().getNodeMatchComponent().getNodeIdColumnIndex());
	}

	public boolean isCreateNewNodes()
	{
		return firstPage.getControlPanel().isCreateNewNodes();
	}

	/**
	 * Does nothing and reports failure; the query is run by the second page's clickFinish.
	 */
	public boolean clickFinish()
	{
		//TODO: clickFinish
		return false;
	}

	public void clickNext()
	{
		//TODO: clickNext
	}

	public void finishActionPerformed()
	{
		clickFinish();
	}

	public void resetWizardManager()
	{
		getPageComponent();
		wizardManager.setFinishable(false);
	}


	/**
	 * Built once; later calls return the same panel, so earlier choices are kept.
	 */
	public JComponent getPageComponent()
	{
		if (firstPage == null) firstPage = new FirstPage(oraController);
		return firstPage;
	}

}
