/*
 * Wizard page that imports a pair of exported CSV files, one of entities and one of links, into a
 * meta-network. Choosing a file in either chooser reads its header row and fills that file's
 * column combo boxes, preselecting each column by a default header name. clickFinish then copies
 * the chosen column indexes into an AnalystNotebookConverter. It parses both files either into a
 * new meta-matrix added to the dataset model, or into the one picked on the previous page. The
 * page is built lazily by getPageComponent, which must have run before clickFinish reads the
 * selections.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.dataimport.parsers.AnalystNotebookConverter;
import edu.cmu.casos.dataimport.table.header.HeaderParser;
import edu.cmu.casos.gui.controls.VerticalFormPanel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.database.view.TableResultsFileChooserTextField;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalystNotebookPageManager extends WizardPageManager
{
	private static final String INSTRUCTIONS = "<html>Analyst Notebook data consists of two comma-separated-value files " + "that are exported from Analyst Notebook: one containing entity information, and another containing "
			+ "link information. Together these are used to create a meta-network with multiple nodesets and " + "multiple networks.";

	/**
	 * Created on the first call to getPageComponent and null until then; clickFinish dereferences
	 * it without a check.
	 */
	protected AnalystNotebookPage analystNotebookPage;

	public AnalystNotebookPageManager(OraController oraController, String title, WizardPageManager previousPageLink, WizardManager wizardManager)
	{
		super(oraController, title, previousPageLink);

		// wizardManager is an inherited field; resetWizardManager uses it to mark the wizard
		// finishable.
		this.wizardManager = wizardManager;
	}

	/**
	 * The previous page must be a SelectMetaMatrixPageManager, or this cast throws
	 * ClassCastException. It tells whether to create a new meta-matrix or extend an existing one.
	 */
	public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager()
	{
		return (SelectMetaMatrixPageManager) this.getPreviousPage();
	}

	@Override
	public boolean clickFinish()
	{
		// Both files are required; each check shows a dialog and returns false before any parsing
		// is attempted.
		if (this.analystNotebookPage.getEntityFilename().isEmpty())
		{
			JOptionPane.showMessageDialog(analystNotebookPage, "Please select an entity file.", "Input", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (this.analystNotebookPage.getLinkFilename().isEmpty())
		{
			JOptionPane.showMessageDialog(analystNotebookPage, "Please select a link file.", "Input", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		AnalystNotebookConverter converter = new AnalystNotebookConverter();

		// Indexes are positions in each file's header row, or null where the user chose None
		// Selected or no column is selected.
		converter.setNodeIdentityIndex(this.analystNotebookPage.getEntityIndentityIndex());
		converter.setNodeLabelIndex(this.analystNotebookPage.getEntityLabelIndex());
		converter.setNodeTypeIndex(this.analystNotebookPage.getEntityTypeIndex());

		converter.setLinkSourceIndex(this.analystNotebookPage.getLinkSourceIndentityIndex());
		converter.setLinkTargetIndex(this.analystNotebookPage.getLinkTargetIndentityIndex());
		converter.setLinkWeightIndex(this.analystNotebookPage.getLinkWeightIndentityIndex());
		converter.setLinkTypeIndex(this.analystNotebookPage.getLinkNetworkIdentityIndex());

		try
		{
			// Create path: the converter's own meta-matrix gets the id entered on the previous
			// page, and the parse result is added to the dataset model.
			if (getSelectMetaMatrixPageManager().isCreateNewMetaMatrix())
			{
				converter.getMetaMatrix().setId(getSelectMetaMatrixPageManager().getCreateNewMetaMatrixId());

				MetaMatrix metaMatrix = converter.parse(this.analystNotebookPage.getEntityFilename(), this.analystNotebookPage.getLinkFilename());
				this.oraController.getDatasetModel().add(metaMatrix);
			}
			else
			{
				// Extend path: the converter writes into the selected existing meta-matrix, so
				// nothing new is added to the dataset model; fireChangeEvent is called on the
				// parse result so its listeners see the imported data.
				converter.setMetaMatrix(getSelectMetaMatrixPageManager().getMetaMatrixToExtend().getMetaMatrix());
				converter.parse(this.analystNotebookPage.getEntityFilename(), this.analystNotebookPage.getLinkFilename()).fireChangeEvent();
			}
			return true;
		}
		catch (IOException e)
		{

			// The message names both files because the IOException is not traced to either one.
			JOptionPane.showMessageDialog(null,
					"<html>An error occurred when opening file: <br>" + this.analystNotebookPage.getEntityFilename() + " or " + this.analystNotebookPage.getLinkFilename() + "<br><br>"
							+ "Please check the file and try again.", "Error Opening File", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		catch (Exception e)
		{
			// Any other failure may leave the target meta-matrix partly filled, as the message
			// warns; the exception text is appended.
			JOptionPane.showMessageDialog(null, "<html>An unexpected error occured. Some or all of the data may not have been parsed.<br>" + e.getMessage(), "Unexpected Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Next has no action on this page; the import happens only through clickFinish.
	 */
	@Override
	public void clickNext()
	{
	}

	@Override
	public void finishActionPerformed()
	{
		clickFinish();
	}

	@Override
	public void resetWizardManager()
	{
		// Finish is enabled unconditionally; missing file selections are caught later in
		// clickFinish.
		this.wizardManager.setFinishable(true);
	}

	@Override
	public JComponent getPageComponent()
	{
		if (this.analystNotebookPage == null)
		{
			this.analystNotebookPage = new AnalystNotebookPage();
		}
		return this.analystNotebookPage;
	}

	/**
	 * Swing component holding two file choosers and seven column combo boxes; its getters expose
	 * the chosen filenames and column indexes to clickFinish.
	 */
	private class AnalystNotebookPage extends JComponent
	{
		// Entity
		private TableResultsFileChooserTextField entityFileChooser;
		private final ColumnComboBox entityIdentityCombobox;
		private final ColumnComboBox entityLabelCombobox;
		private final ColumnComboBox entityTypeCombobox;

		// Link
		private TableResultsFileChooserTextField linkFileChooser;
		private final ColumnComboBox linkSourceIdentityCombobox;
		private final ColumnComboBox linkTargetIdentityCombobox;
		private final ColumnComboBox linkWeightIdentityCombobox;
		private final ColumnComboBox linkNetworkIdentityCombobox;

		public AnalystNotebookPage()
		{
			super();

			// Identity, source and target combos are mandatory and get no None Selected entry;
			// label, type, weight and network are optional.
			this.entityIdentityCombobox = new ColumnComboBox(true);
			this.entityLabelCombobox = new ColumnComboBox(false);
			this.entityTypeCombobox = new ColumnComboBox(false);

			this.linkSourceIdentityCombobox = new ColumnComboBox(true);
			this.linkTargetIdentityCombobox = new ColumnComboBox(true);
			this.linkWeightIdentityCombobox = new ColumnComboBox(false);
			this.linkNetworkIdentityCombobox = new ColumnComboBox(false);

			// The combos must exist before createControls sets their tool tips and before
			// layoutControls adds them to the forms.
			createControls();

			layoutControls();
		}

		/* getters */

		public String getEntityFilename()
		{
			return this.entityFileChooser.getFilename();
		}

		public Integer getEntityIndentityIndex()
		{
			return this.entityIdentityCombobox.getSelectedColumnIndex();
		}

		public Integer getEntityLabelIndex()
		{
			return this.entityLabelCombobox.getSelectedColumnIndex();
		}

		public Integer getEntityTypeIndex()
		{
			return this.entityTypeCombobox.getSelectedColumnIndex();
		}

		public String getLinkFilename()
		{
			return this.linkFileChooser.getFilename();
		}

		public Integer getLinkSourceIndentityIndex()
		{
			return this.linkSourceIdentityCombobox.getSelectedColumnIndex();
		}

		public Integer getLinkTargetIndentityIndex()
		{
			return this.linkTargetIdentityCombobox.getSelectedColumnIndex();
		}

		public Integer getLinkWeightIndentityIndex()
		{
			return this.linkWeightIdentityCombobox.getSelectedColumnIndex();
		}

		public Integer getLinkNetworkIdentityIndex()
		{
			return this.linkNetworkIdentityCombobox.getSelectedColumnIndex();
		}

		/* methods */

		private void createControls()
		{
			/* entity controls */

			this.entityTypeCombobox.setToolTipText("<html>Entity class for the entity (e.g. Person, Cell Phone, Event).<br>" + "Choose None Selected to put all entities into the same class.");
			this.entityIdentityCombobox.setToolTipText("<html>Unique identifier for the entity.<br>" + "No two entities can have the same indentifier.");
			this.entityLabelCombobox.setToolTipText("<html>Label (title) for the entity; these do not need to be unique.<br>" + "None Selected means to use the identifier as the title.");

			this.entityFileChooser = new TableResultsFileChooserTextField(this, oraController);
			this.entityFileChooser.setEnableTextField(false);
			this.entityFileChooser.setLabel("Select the Entities file:");
			// Each time the entity file changes, its header is reread and the entity combos are
			// refilled, discarding earlier selections.
			this.entityFileChooser.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					populateEntityColumns();
				}
			});

			/* link controls */

			this.linkSourceIdentityCombobox.setToolTipText("<html>Identifier of the source entity of the link.");
			this.linkTargetIdentityCombobox.setToolTipText("<html>Identifier of the target entity of the link.");
			this.linkWeightIdentityCombobox.setToolTipText("<html>Value of the link. None Selected means to use a value of one.<br>" + "If there are multiple links between two entities, then the weights are added together.");
			this.linkNetworkIdentityCombobox.setToolTipText("<html>Network in which to place the link.<br>" + "None Selected means to create a default network<br>" + "based on the source and target nodesets.");

			this.linkFileChooser = new TableResultsFileChooserTextField(this, oraController);
			this.linkFileChooser.setEnableTextField(false);
			this.linkFileChooser.setLabel("Select the Links file:");
			this.linkFileChooser.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					populateLinkColumns();
				}
			});
		}

		/**
		 * Reads the entity file's header row and fills the three entity combos, preselecting
		 * columns named Identity, Label and Semantic Type, ignoring case.
		 */
		private void populateEntityColumns()
		{
			HeaderParser.Info parser = HeaderParser.parse(getEntityFilename());
			String[] headers = parser.headers;

			this.entityIdentityCombobox.setColumns(headers, "Identity");
			this.entityLabelCombobox.setColumns(headers, "Label");
			this.entityTypeCombobox.setColumns(headers, "Semantic Type");
		}

		/**
		 * Same as populateEntityColumns for the link file, with defaults Entity A, Entity B, Label
		 * Value and Type.
		 */
		private void populateLinkColumns()
		{
			HeaderParser.Info parser = HeaderParser.parse(getLinkFilename());
			String[] headers = parser.headers;

			this.linkSourceIdentityCombobox.setColumns(headers, "Entity A");
			this.linkTargetIdentityCombobox.setColumns(headers, "Entity B");
			this.linkWeightIdentityCombobox.setColumns(headers, "Label Value");
			this.linkNetworkIdentityCombobox.setColumns(headers, "Type");
		}

		/**
		 * Stacks the instructions, then each file chooser above an indented form of its combos, in
		 * one vertical box. Placing the box at NORTH keeps the controls at the top at their
		 * preferred height instead of stretching them.
		 */
		protected void layoutControls()
		{
			setLayout(new BorderLayout());

			Box mainPanel = Box.createVerticalBox();
			mainPanel.add(WindowUtils.alignLeft(INSTRUCTIONS));
			mainPanel.add(Box.createVerticalStrut(15));

			/* entity controls */

			mainPanel.add(WindowUtils.alignLeft(this.entityFileChooser));

			mainPanel.add(Box.createVerticalStrut(5));

			VerticalFormPanel entityFormPanel = new VerticalFormPanel(3);
			entityFormPanel.setBorder(new EmptyBorder(0, 25, 0, 0));
			entityFormPanel.add("Type column:", this.entityTypeCombobox);
			entityFormPanel.add("Identity column:", this.entityIdentityCombobox);
			entityFormPanel.add("Label column:", this.entityLabelCombobox);

			mainPanel.add(WindowUtils.alignLeft(entityFormPanel));

			mainPanel.add(Box.createVerticalStrut(15));

			mainPanel.add(Box.createVerticalStrut(5));

			/* link controls */

			mainPanel.add(WindowUtils.alignLeft(this.linkFileChooser));

			mainPanel.add(Box.createVerticalStrut(5));

			VerticalFormPanel linkFormPanel = new VerticalFormPanel(3);
			linkFormPanel.setBorder(new EmptyBorder(0, 25, 0, 0));
			linkFormPanel.add("Source identity column:", this.linkSourceIdentityCombobox);
			linkFormPanel.add("Target identity column:", this.linkTargetIdentityCombobox);
			linkFormPanel.add("Value column:", this.linkWeightIdentityCombobox);
			linkFormPanel.add("Network identity column:", this.linkNetworkIdentityCombobox);

			mainPanel.add(WindowUtils.alignLeft(linkFormPanel));

			add(mainPanel, BorderLayout.NORTH);
		}
	}

	/**
	 * Combo box of a file's header columns that maps the selected entry back to that column's
	 * position in the header row.
	 */
	private class ColumnComboBox extends JComboBox
	{
		/**
		 * When false, a None Selected entry with index -1 is put first so the user can leave the
		 * column unset.
		 */
		private final boolean mandatory;

		public ColumnComboBox(boolean mandatory)
		{
			super();
			this.mandatory = mandatory;
			// Disabled and empty until setColumns loads a header.
			setEnabled(false);
			setMaximumRowCount(20);
		}

		/**
		 * Rebuilds the list from the headers. Each column keeps its header position as its index,
		 * even when the None Selected entry shifts the list by one. Example: headers {ID, Type,
		 * Label} with default Label give an optional combo None(-1), ID(0), Type(1), Label(2) and
		 * select Label, so getSelectedColumnIndex returns 2. If no header matches,
		 * DefaultComboBoxModel leaves the first entry selected: None Selected for optional combos,
		 * the first column for mandatory ones.
		 */
		public void setColumns(String[] headers, String selectedHeader)
		{
			super.removeAllItems();
			List<Column> header = new ArrayList<AnalystNotebookPageManager.ColumnComboBox.Column>();
			if (!mandatory)
			{
				header.add(new Column("<None Selected>", -1));
			}
			int index = 0;
			for (String currentHeader : headers)
			{
				header.add(new Column(currentHeader, index++));
			}
			setModel(new DefaultComboBoxModel(header.toArray(new Column[header.size()])));
			selectColumnByName(selectedHeader);
			setEnabled(true);
		}

		/**
		 * Selects every matching entry in turn, so with duplicate header names the last match
		 * wins; no match leaves the selection unchanged.
		 */
		public void selectColumnByName(String column)
		{
			for (int index = 0; index < getItemCount(); index++)
			{
				if (((Column) getItemAt(index)).name.equalsIgnoreCase(column))
				{
					this.setSelectedIndex(index);
				}
			}
		}

		/**
		 * Returns null in two cases: nothing is selected, as with an empty header on a mandatory
		 * combo, or None Selected (-1) is chosen. Otherwise returns the header position.
		 */
		public Integer getSelectedColumnIndex()
		{
			Object item = getSelectedItem();
			if (item == null)
			{
				return null;
			}
			Column column = (Column) item;

			return column.index == -1 ? null : column.index;
		}

		/**
		 * One combo entry; toString supplies the text the combo displays.
		 */
		private class Column
		{
			public String name;
			public Integer index;

			public Column(String name, Integer index)
			{
				this.name = name;
				this.index = index;
			}

			@Override
			public String toString()
			{
				return name;
			}
		}
	}
}
