/*
 * Second page of the single-mode table import, adding general options to the script built by the
 * page before it. createTableScript asks the previous page, which must be a
 * TableFirstPageSingleModeManager, for its script and then writes this page's settings into every
 * meta-network script: date column, deltas, node creation, error policy, existing-value policy and
 * text parsing options. The page component is built once in the constructor; resetWizardManager
 * re-reads the first page's schema to set up the dynamic options and enables text parsing only
 * when some column has type NODE_TEXT. The delimiter and Excel flag come from the first page's
 * header model.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.dataimport.attributes.ExistingValuePolicy;
import edu.cmu.casos.dataimport.table.diagnostic.TableImportErrorPolicy;
import edu.cmu.casos.dataimport.table.schema.SchemaColumnType;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.dataimport.table.text.TextMapperRunner;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.DynamicOptionsPanel;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.TextParsingOptionsPanel;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Second page of the single mode (single node column) table data import: general
 * import options that are applied to the script built by the first page.
 */
public class TableSecondPageSingleModeManager extends TableWizardManager
{
	protected TablePageController tablePageController;
	protected TablePage tablePage;
	protected WizardManager wizardManager;

	public TableSecondPageSingleModeManager(TablePageController tablePageController, String pageName, WizardPageManager previousPage, WizardManager wizardManager)
	{
		super(tablePageController, pageName, previousPage);
		this.tablePageController = tablePageController;
		// The constructor of TablePage only creates and lays out controls; setup that depends on
		// the first page's schema waits for initialize.
		tablePage = new TablePage();
		this.wizardManager = wizardManager;
	}


	private TableFirstPageSingleModeManager getFirstPage()
	{
		// Throws ClassCastException if the previous page is of another type; every use of
		// first-page data goes through this cast.
		return (TableFirstPageSingleModeManager)getPreviousPage();
	}



	/**
	 * @return TableImportScript supplied from GUI configuration settings, as well as other information
	 * based on the results of the UI interaction.
	 */
	@Override
	public TableImportScript createTableScript() throws Exception
	{
		TableImportScript script = getFirstPage().createTableScript();
		// This page's options are applied after the first page has built the script, so they
		// override whatever that page put in the same fields.
		tablePage.populateTableScript(script);
		return script;
	}

	public void setSelectedMetaMatrix(TableImportScript tableScript) throws Exception
	{
		// Throws IndexOutOfBoundsException when the script has no meta-network scripts; only the
		// first one receives the id.
		TableImportScript.MetaMatrixScript metaMatrixQuery = tableScript.getMetaMatrixScripts().get(0);
		// Set output id
		if(getTablePageController().isCreateNewMetaMatrix())
			metaMatrixQuery.id = getTablePageController().getCreateNewMetaMatrixId();
		else
		{
			DynamicMetaNetwork metaMatrix = getTablePageController().getMetaMatrixToExtend();
			if (metaMatrix == null)
				throw new Exception("No input meta-network was specified for the TableScript to extend.");
			metaMatrixQuery.id = metaMatrix.getId();
		}
	}

	protected void runPreview()
	{
		// The statistics collector returned by the controller is not kept here.
		getTablePageController().runImporterStatistics(this);
	}


	@Override
	public void clickNext()
	{
	}

	@Override
	public void finishActionPerformed() {
		this.clickFinish();
	}

	@Override
	public void resetWizardManager()
	{
		wizardManager.setFinishable(true);
		// Re-running initialize on each reset picks up column type changes made on the first page
		// since the last visit.
		if(tablePage != null)
			tablePage.initialize();
	}

	@Override
	public JComponent getPageComponent()
	{
		return tablePage;
	}


	@Override
	public char getFileDelimiter()
	{
		return getFirstPage().headerListModel.getDelimiter();
	}


	@Override
	public boolean isExcel()
	{
		return getFirstPage().headerListModel.isExcel();
	}


	@SuppressWarnings("serial")
	class TablePage extends JComponent
	{

		// Widgets for configuring the script
		private JCheckBox createNewNodesCheckbox;
		private JComboBox<TableImportErrorPolicy> errorHandlingMethod;
		private DynamicOptionsPanel dynamicOptionsPanel;
		private TextParsingOptionsPanel textParsingOptionsPanel;
		private JComboBox<ExistingValuePolicy> existingPropertyValueOption;


		public TablePage()
		{
			createControls();
			layoutControls();
		}

		public void initialize()
		{
			dynamicOptionsPanel.initialize(getFirstPage().getSchema());
			textParsingOptionsPanel.setEnabled(this.hasTextColumn(getFirstPage().getSchema()));
		}

		/**
		 * True as soon as one column has type NODE_TEXT; an empty schema gives false.
		 */
		private boolean hasTextColumn(List<TableImportScript.Column> schema)
		{
			for(TableImportScript.Column column : schema)
			{
				if(column.getType() == SchemaColumnType.NODE_TEXT)
				{
					return true;
				}
			}
			return false;
		}

		private void createControls()
		{

			this.createNewNodesCheckbox = new JCheckBox("Create new nodes for unrecognized node IDs", true);
			// Entries appear in enum order and the first value is selected at start.
			this.errorHandlingMethod = new JComboBox<>(TableImportErrorPolicy.values());
			this.dynamicOptionsPanel = new DynamicOptionsPanel();
			this.textParsingOptionsPanel = new TextParsingOptionsPanel(tablePageController.getOraController().getPreferencesModel());
			this.existingPropertyValueOption = new JComboBox<>(ExistingValuePolicy.values());
			
	
		}

		protected void layoutControls()
		{
			this.setLayout(new BorderLayout());

			WindowUtils.VerticalBoxPanel controlsPanel = new WindowUtils.VerticalBoxPanel();
			String instructions = "<html>Specify these general import options for the data:";
			controlsPanel.alignLeft(instructions);
			controlsPanel.strut(10);



			controlsPanel.indentLeft(this.createNewNodesCheckbox, 25);

			controlsPanel.strut(10);

			controlsPanel.alignLeft(25, "Select how to handle parsing errors:", 3, WindowUtils.wrapLeft(errorHandlingMethod));
			controlsPanel.strut(10);

			controlsPanel.alignLeft(this.dynamicOptionsPanel);
			controlsPanel.strut(10);

			controlsPanel.alignLeft("When importing attribute values:", 3, WindowUtils.wrapLeft(existingPropertyValueOption));


			controlsPanel.strut(10);

			// Text parsing options are only shown if the text import libraries are available
			if (TextMapperRunner.isAvailable())
			{
				controlsPanel.add(new TitledSeparator("Text parsing options:"));
				controlsPanel.strut(10);
				controlsPanel.alignLeft(25, this.textParsingOptionsPanel);
			}

			add(controlsPanel, BorderLayout.NORTH);


		}
		public void populateTableScript(TableImportScript script) throws Exception
		{
			for(TableImportScript.MetaMatrixScript metaMatrixScript : script.getMetaMatrixScripts())
			{
				// Set date column to null unless dynamic option is selected
				TableImportScript.DateColumn dateColumn = dynamicOptionsPanel.isCreateDynamic() ? dynamicOptionsPanel.getDateColumn() : null;
				for(Object query : metaMatrixScript.queries)
				{
					((TableImportScript.Query) query).dateColumn = dateColumn;
				}

				// Set "create deltas" option if dynamic option is selected
				if(dynamicOptionsPanel.isCreateDynamic())
					metaMatrixScript.createDeltas = dynamicOptionsPanel.isCreateDeltas();

				// createDeltas above is changed only when the dynamic option is on; otherwise it
				// keeps the first page's value, while this flag is always overwritten.
				metaMatrixScript.createNewNodes = createNewNodesCheckbox.isSelected();

				metaMatrixScript.errorHandlingMethod = (TableImportErrorPolicy)errorHandlingMethod.getSelectedItem();

				metaMatrixScript.existingPropertyValuePolicy = (ExistingValuePolicy) existingPropertyValueOption.getSelectedItem();

				// Copied whether or not the text panel is enabled or shown.
				metaMatrixScript.unstructuredTextOptions = textParsingOptionsPanel.getOptions();
			}

			
			
		}
	}


}
