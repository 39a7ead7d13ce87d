package edu.cmu.casos.ora.gui.mainview.inference;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

///////////////////////////////////////////////////////////////////////////
//
// Infers beliefs, plans, etc.
//
///////////////////////////////////////////////////////////////////////////

public abstract class InferencePanel<Entry> extends JPanel
{
	protected static final KeyStroke TAB_KEY_STROKE =  KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);

	///////////////////////////////////////////////////////////////////////////
	// Parameters.

	protected OraController oraController;
	protected BeliefInferenceControl parent;

	//
	// The thesaurus.
	//
	protected AbstractThesaurus<Entry> thesaurus;

	//
	// Controls.
	//
	protected JButton loadButton, saveButton, clearButton, deleteButton, insertButton, runButton;
	protected JTable table;


	public abstract TableModel createTableModel(AbstractThesaurus<Entry> thesaurus);

	///////////////////////////////////////////////////////////////////////////
	// Constructor.

	public InferencePanel(OraController oraController, BeliefInferenceControl parent, AbstractThesaurus<Entry> thesaurus)
	{
		this.oraController = oraController;
		this.thesaurus = thesaurus;
		this.parent = parent;

		// These are called from the constructor, so overrides run before subclass fields are
		// initialised; JudgementPanel relies only on the inherited table here.
		createControls();
		layoutControls();
	}

	///////////////////////////////////////////////////////////////////////////
	// Run the inference.

	abstract void inferBeliefs();

	///////////////////////////////////////////////////////////////////////////
	// Create the controls.

	protected void createControls()
	{
		//
		// Table.
		//
		table = new ThesaurusTable(createTableModel(thesaurus), thesaurus);

		//
		// The table requires a selection listener.
		//
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			///////////////////////////////////////////////////////////////////////////

			public void valueChanged(ListSelectionEvent e)
			{
				// Only the final event of a selection change is acted on, so the button is not
				// toggled repeatedly while the user drags.
				if(!e.getValueIsAdjusting())
				{
					int n = table.getSelectedRowCount();
					deleteButton.setEnabled(n > 0);
				}
			}
		});

		//
		// Load button.
		//
		loadButton = new JButton("Load");
		loadButton.setMnemonic('l');
		loadButton.setToolTipText("Load the thesaurus from a file.");
		loadButton.addActionListener(new ActionListener() {
			///////////////////////////////////////////////////////////////////////////

			public void actionPerformed(ActionEvent arg0)
			{
				load();
			}
		});

		//
		// Save button.
		//
		saveButton = new JButton("Save");
		saveButton.setMnemonic('s');
		saveButton.setToolTipText("Save the thesaurus to a file.");
		saveButton.addActionListener(new ActionListener() {
			///////////////////////////////////////////////////////////////////////////

			public void actionPerformed(ActionEvent arg0)
			{
				save();
			}
		});

		//
		// Clear button.
		//
		clearButton = new JButton("Clear");
		clearButton.setMnemonic('c');
		clearButton.setToolTipText("Clear all entries.");
		clearButton.addActionListener(new ActionListener() {
			///////////////////////////////////////////////////////////////////////////

			public void actionPerformed(ActionEvent e)
			{
				clear();
			}
		});

		//
		// Delete selected button.
		//
		deleteButton = new JButton("Delete Selected");
		deleteButton.setMnemonic('d');
		deleteButton.setToolTipText("Delete the currently selected rows.");
		// Starts disabled because there is no selection yet; the selection listener enables it.
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {
			///////////////////////////////////////////////////////////////////////////

			public void actionPerformed(ActionEvent e)
			{
				deleteSelected();
			}
		});

		//
		// Insert button.
		//
		insertButton = new JButton("Insert");
		insertButton.setMnemonic('i');
		insertButton.setToolTipText("Insert rows at the currently selected row.");
		insertButton.addActionListener(new ActionListener() {
			///////////////////////////////////////////////////////////////////////////

			public void actionPerformed(ActionEvent e)
			{
				insertAt();
			}
		});

		//
		// Infer button.
		//
		runButton = new JButton("  Run  ");
		runButton.setMnemonic('r');
		runButton.setToolTipText("Infer beliefs.");
		runButton.addActionListener(new ActionListener() {
			///////////////////////////////////////////////////////////////////////////

			public void actionPerformed(ActionEvent arg0)
			{
				inferBeliefs();
			}
		});
	}

	///////////////////////////////////////////////////////////////////////////
	// Lay out the controls.

	protected void layoutControls()
	{
		// Clears any earlier children so this can be called again without duplicating the layout.
		removeAll();
		setLayout(new BorderLayout());

		JScrollPane scrollpane = new JScrollPane(table);
		// Lets the table fill the empty viewport below the last row.
		table.setFillsViewportHeight(true);
		add(scrollpane, BorderLayout.CENTER);

		Box buttonBox = Box.createHorizontalBox();
		buttonBox.add(loadButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(saveButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(clearButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(insertButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(deleteButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(runButton);

		add(buttonBox, BorderLayout.SOUTH);

		revalidate();
		repaint();
	}

	///////////////////////////////////////////////////////////////////////////
	// Load from a file.

	void load()
	{
		//
		// Ask the user to choose a file.
		//
		CasosFileChooser fileDialog = new CasosFileChooser(oraController.getPreferencesModel());
		// The same open dialog is used for both load and save; a cancelled dialog does nothing.
		if(fileDialog.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}

		try
		{
			File file = fileDialog.getSelectedFile();
			if(file != null)
			{
				//
				// Load the thesaurus.
				//
				thesaurus.load(file.getAbsolutePath(), ',');

				//
				// Update the table.
				//
				update();
			}
		}
		catch(Exception e)
		{
			//
			// Inform the user of the error.
			//
			JOptionPane.showMessageDialog(this, "<html>There was a load error:<br><br>" +
					e.getMessage(), "Load Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Save to a file.

	void save()
	{
		//
		// Ask the user to choose a file.
		//
		CasosFileChooser fileDialog = new CasosFileChooser(oraController.getPreferencesModel());
		// Save errors are shown to the user, as load errors are.
		if(fileDialog.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}

		try
		{
			java.io.File file = fileDialog.getSelectedFile();
			if(file != null)
			{
				//
				// Save the thesaurus.
				//
				thesaurus.save(file.getAbsolutePath());

				//
				// Update the table.
				//
				update();
			}
		}
		catch(Exception e)
		{
			//
			// Print the error and inform the user.
			//
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "<html>There was a save error:<br><br>" +
					e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Clear all.

	void clear()
	{
		//
		// Clear all entries.
		//
		thesaurus.clear();

		//
		// Update the table.
		//
		update();
	}

	///////////////////////////////////////////////////////////////////////////
	// Delete selected.

	void deleteSelected()
	{
		//
		// Get all selected rows.
		//
		int row = -1;
		int[] rows = table.getSelectedRows();
		// View rows are converted to model rows, which are the list indexes, and sorted.
		for(int i = 0; i < rows.length; i++)
		{
			rows[i] = table.convertRowIndexToModel(rows[i]);
		}
		Arrays.sort(rows);

		// Rows are removed from the highest index down so earlier removals do not shift the
		// indexes still to be removed.
		for(int i = rows.length - 1; i>=0; i--)
		{
			//
			// Delete the i-th row.
			//
			row = rows[i];
			thesaurus.removeEntry(row);
		}

		//
		// Reset the selection to the last row that was removed.
		//
		table.getSelectionModel().setSelectionInterval(row, row);

		//
		// Update the table.
		//
		update();
	}

	///////////////////////////////////////////////////////////////////////////
	// Insert at.

	void insertAt()
	{
		//
		// Get the number of rows to insert.
		//
		String value = JOptionPane.showInputDialog(this, "Enter the number of rows to insert:", new Integer(1));
		// A null value means the dialog was cancelled.
		if(value == null)
			return;
		// With no selection, getSelectedRow returns -1, so this clamps the insertion point to the
		// top row.
		int n = Math.max(0, table.getSelectedRow());

		//
		// Add the requested number of blank rows.
		//
		for(int i = Integer.valueOf(value); i > 0; i--)
			thesaurus.addBlankEntry(n);

		//
		// Reset the selection to the insertion row.
		//
		table.getSelectionModel().setSelectionInterval(n, n);

		//
		// Update the table.
		//
		update();
	}

	///////////////////////////////////////////////////////////////////////////
	// Update the panel.

	public void update()
	{
		((AbstractTableModel)(table.getModel())).fireTableDataChanged();
		// Notifying the model is what refreshes the rows; validate and repaint redraw the table
		// after its size changes.
		table.validate();
		table.repaint();
	}

	///////////////////////////////////////////////////////////////////////////
	// Private classes.
	///////////////////////////////////////////////////////////////////////////
	// The thesaurus table.

	private static class ThesaurusTable extends JTable
	{
		AbstractThesaurus thesaurus;

		///////////////////////////////////////////////////////////////////////////

		ThesaurusTable(TableModel tableModel, AbstractThesaurus thesaurus)
		{
			super(tableModel);

			//
			// Save the thesaurus.
			//
			this.thesaurus = thesaurus;

			//
			// Selection properties.
			//
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			setRowSelectionAllowed(true);
			setColumnSelectionAllowed(false);
			// With a row sorter the view row order can differ from the model; delete converts view
			// indexes to model indexes, while insert and the TAB handling pass them straight to
			// the thesaurus.
			setAutoCreateRowSorter(true);

			//
			// Remove the border when editing a cell.
			//
			JTextField textField = new JTextField();
			// The default editor border would cover the cell edges while editing.
			textField.setBorder(BorderFactory.createEmptyBorder());
			DefaultCellEditor cellEditor = new DefaultCellEditor(textField);
			setDefaultEditor(Object.class, cellEditor);

			//
			// Update the table.
			//
			update();
		}

		///////////////////////////////////////////////////////////////////////////
		// Get the table model.

		private AbstractTableModel getTableModel()
		{
			return (AbstractTableModel)(getModel());
		}

		///////////////////////////////////////////////////////////////////////////
		// Check if modified by the TAB key.

		@Override
		public void changeSelection(int row, int column, boolean toggle, boolean extend)
		{
			boolean modifiedByTab = false;

			AWTEvent currentEvent = EventQueue.getCurrentEvent();
			if(currentEvent instanceof KeyEvent)
			{
				KeyEvent keyEvent = (KeyEvent)currentEvent;
				// Key events aimed at another component, such as an open cell editor, are ignored
				// here so the selection does not move under them.
				if(keyEvent.getSource() != this)
					return;

				// A TAB that wraps selection back to the first cell means the user tabbed past the
				// last cell, so a new blank row is added instead of wrapping.
				modifiedByTab = (row == 0 && column == 0 &&
					KeyStroke.getKeyStrokeForEvent(keyEvent).equals(TAB_KEY_STROKE));
			}

			//
			// Add a blank row?
			//
			if(modifiedByTab)
			{
				//
				// Add a row to the top.
				//
				int rowCount = getRowCount();
				// The entry goes to the front of the thesaurus, but the insertion is reported at
				// the old row count and the last row is selected, so the model's row order decides
				// where it appears.
				thesaurus.addBlankEntry(0);
				getTableModel().fireTableRowsInserted(rowCount, rowCount);

				//
				// Select the last row.
				//
				row = getRowCount() - 1;
			}

			super.changeSelection(row, column, toggle, extend);
		}

		///////////////////////////////////////////////////////////////////////////
		// Update the data used by the table model.

		void update()
		{
			//
			// Update the table. This resets the data.
			//
			AbstractTableModel model = (AbstractTableModel) getModel();
			model.fireTableDataChanged();

			//
			// Validate the GUI.
			//
			validate();
			repaint();
		}
	}
}
