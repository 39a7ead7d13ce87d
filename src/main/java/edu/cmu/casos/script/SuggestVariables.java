package edu.cmu.casos.script;

import edu.cmu.casos.gui.Vars;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * This class contains all methods - GUI related - needed to run the
 * suggest variables feature of the script runner.
 */
public class SuggestVariables extends JDialog implements ActionListener,
		TableModelListener
{
	private static final Logger logger = Logger.getLogger(SuggestVariables.class);

	// initial size of the padding around the scroll pane
	private static final int PAD = 10;

	// number of columns in the table listing suggested variables
	private static final int NUMBER_OF_COLUMNS = 3;

	// column numbers
	private static final int COLUMN_CHECK_BOX = 0;
	private static final int COLUMN_VAR_STRING = 1;
	private static final int COLUMN_SUGGESTED_NAME = 2;

	// contains all column names
	private static final String[] COLUMN_NAMES = { "Replace", "Text",
			"Suggested Var Name" };

	// these are the columns editable by the user
	public static final int[] EDITABLE_COLUMNS = { COLUMN_CHECK_BOX,
			COLUMN_SUGGESTED_NAME };

	// the width of the check box column
	private static final int COLUMN_CHECK_BOX_WIDTH = 50;

	// settings for the JPanel with the buttons at the bottom of the dialog
	private static final int BUTTON_JPANEL_ALIGNMENT = FlowLayout.LEFT;
	private static final int BUTTON_JPANEL_HGAP = 5;
	private static final int BUTTON_JPANEL_VGAP = 5;

	// the padding for the scroll pane table panel
	private static final Insets SCROLL_PANE_INSETS = new Insets(PAD, PAD, 0, PAD);

	// this value is set to false when two or more suggested variable names are
	// the same - used to make sure a var name is not used twice.
	private boolean variableNamesUnique = true;

	// this is an array that hold all rows that contained duplicates
	private ArrayList<Integer> integerList = null;

	// contains the list of tab panels to be modified
	private ArrayList<JPanel> tabPanels = null;

	// contains the list names of the tabs that are going to be modified by this
	// dialog
	private ArrayList<String> tabList = null;

	// this button replaces all selected text with desire variable names
	private JButton replaceNamesJButton = null;

	// this button selects all rows - check boxes - in the table
	private JButton selectAllJButton = null;

	// this button unselects all rows - check boxes - in the table
	private JButton unSelectAllJButton = null;

	// panel layout to manage the buttons at the bottom of the dialog
	private JPanel buttonJPanel = null;

	// scroll pane for the table of suggested variables
	private JScrollPane scrollPane = null;

	// the table that lists the suggested variables
	private SuggestVariablesJTable suggestVariablesJTable = null;

	// the data contained in the suggestVariablesJTable
	private Vector<Vector<Object>> tableData = null;

	// the table rows whose text was replaced by the last Replace Names press
	private Set<Integer> replacedRows = new HashSet<Integer>();

	/**
	 * Builds and shows the dialog, or reports an error if the tab names and
	 * tab panels do not match up.
	 */
	SuggestVariables(final Frame frame, final String title, final boolean modal,
                         final ArrayList<String> tabList, final ArrayList<JPanel> tabPanels)
	{
		// The dialog is modal when asked, so setVisible(true) below blocks until it closes; tab
		// names and panels must pair one to one, else nothing is built and the dialog is disposed
		// at once.
		super(frame, title, modal);
		this.tabList = tabList;
		this.tabPanels = tabPanels;

		if (tabList.size() == tabPanels.size())
		{
			// initialize() must run before setVisible so the table and buttons exist when the
			// dialog first paints and is sized.
			initialize();
			setVisible(true);
		}
		else
		{
			JOptionPane.showMessageDialog(frame,
					"An error was encountered while running Suggest Variables.",
					"Script Runner", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Vars.icons + "bad.png"));
			dispose();
		}
	}

	/**
	 * Sets up and initializes all GUI objects
	 */
	private void initialize()
	{
		GridBagConstraints gridBagConstraints = null;
		JViewport viewport = new JViewport();
		Vector<String> columnNames = buildColumnNameVector();
		// Created before the table model listener is attached, because tableChanged adds to this
		// list on any edit of a suggested name.
		integerList = new ArrayList<Integer>();

		// Table data must be filled before the JTable is built; the table takes this vector as its
		// row data, so later edits in the table show up in tableData too.
		initializeTableData();
		setLayout(new GridBagLayout());
		scrollPane = new JScrollPane();
		suggestVariablesJTable = new SuggestVariablesJTable(tableData,
				columnNames);

		// set up the column width for the check box column
		suggestVariablesJTable.getColumnModel().getColumn(0)
				.setPreferredWidth(COLUMN_CHECK_BOX_WIDTH);
		// Preferred, current, max and min widths are all set to the same value so the check box
		// column stays fixed at 50 pixels.
		suggestVariablesJTable.getColumnModel().getColumn(0)
				.setWidth(COLUMN_CHECK_BOX_WIDTH);
		suggestVariablesJTable.getColumnModel().getColumn(0)
				.setMaxWidth(COLUMN_CHECK_BOX_WIDTH);
		suggestVariablesJTable.getColumnModel().getColumn(0)
				.setMinWidth(COLUMN_CHECK_BOX_WIDTH);

		// this will be the width of the check box column, regardless of dialog
		// window size
		suggestVariablesJTable.getColumnModel().getColumn(0)
				.setResizable(false);

		// this sets it so the columns in the table can't be moved around, this
		// make it
		// so the check box column can't be moved
		suggestVariablesJTable.getTableHeader().setReorderingAllowed(false);
		// Only columns after the one being resized give up width, which with the fixed first
		// column keeps the check box column unchanged.
		suggestVariablesJTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

		// needed to register table change events from the table
		suggestVariablesJTable.getModel().addTableModelListener(this);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;

		// having a weight greater than zero makes it so the table grows to fill
		// available space - as desired
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;

		// this makes is so the table panel will fill all available space
		gridBagConstraints.fill = GridBagConstraints.BOTH;

		// this adds padding around the table panel
		gridBagConstraints.insets = SCROLL_PANE_INSETS;

		// add the table to the scroll pane
		viewport.setView(suggestVariablesJTable);

		// this makes the scroll pane background the color of the table
		viewport.setBackground(suggestVariablesJTable.getBackground());
		scrollPane.setViewport(viewport);

		// add the scroll pane panel to the dialog
		add(scrollPane, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Any row below 0 works here; GridBagLayout only uses relative order, so the buttons sit
		// under the scroll pane.
		gridBagConstraints.gridy = 10;

		// weight zero makes it so the buttons don't get larger as the dialog
		// size increases
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;

		// initialize and add the buttons panel to the dialog
		initializeButtons();
		add(buttonJPanel, gridBagConstraints);

		// size the dialog window
		initializeSize();
	}

	/**
	 * Initializes all buttons and sets up the Buttons JPanel
	 */
	private void initializeButtons()
	{
		GridBagConstraints gridBagConstraints = null;
		buttonJPanel = new JPanel();
		buttonJPanel.setLayout(new FlowLayout(BUTTON_JPANEL_ALIGNMENT,
				BUTTON_JPANEL_HGAP, BUTTON_JPANEL_VGAP));

		// replace names button, make it listen for events fire by itself and
		// add to JPanel
		replaceNamesJButton = new JButton("Replace Names");
		replaceNamesJButton.addActionListener(this);
		buttonJPanel.add(replaceNamesJButton);

		// select all button, make it listen for events fire by itself and add
		// to JPanel
		selectAllJButton = new JButton("Select All");
		selectAllJButton.addActionListener(this);
		buttonJPanel.add(selectAllJButton);

		// unselect all button, make it listen for events fire by itself and add
		// to JPanel
		unSelectAllJButton = new JButton("Clear All");
		unSelectAllJButton.addActionListener(this);
		buttonJPanel.add(unSelectAllJButton);
	}

	/**
	 * This is responsible for setting the initial size of the dialog window.
	 */
	private void initializeSize()
	{
		// Start at MAX_VALUE so the first screen found always becomes the minimum; with no screen
		// devices the clamps below never apply.
		int minScreenWidth = Integer.MAX_VALUE;
		int minScreenHeight = Integer.MAX_VALUE;
		int tempScreenWidth = 0;
		int tempScreenHeight = 0;
		int width = 0;
		int height = 0;
		Dimension size = null;
		GraphicsDevice[] screenDevices = null;

		// set the minimum size, so the dialog can't get narrower than the
		// buttons panel
		setMinimumSize(new Dimension((int) buttonJPanel.getPreferredSize()
				.getWidth() + (2 * PAD), 0));

		// make sure the size of window is not larger than the screens,
		// potentially the dialog could be bigger then this programs GUI
		screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getScreenDevices();

		// The smallest width and height over all screens are kept, so the dialog fits on any
		// monitor, e.g. 1920x1080 and 1280x1024 give a limit of 1280x1024.
		for (int counter = 0; counter < screenDevices.length; counter++)
		{
			tempScreenWidth = screenDevices[counter].getDisplayMode().getWidth();
			tempScreenHeight = screenDevices[counter].getDisplayMode()
					.getHeight();

			if (tempScreenWidth < minScreenWidth)
			{
				minScreenWidth = tempScreenWidth;
			}

			if (tempScreenHeight < minScreenHeight)
			{
				minScreenHeight = tempScreenHeight;
			}
		}

		// get the starting size for the scroll pane
		width = (int) scrollPane.getPreferredSize().getWidth();

		// The starting width is the narrower of the table and the button row, so the dialog opens
		// only as wide as the buttons, never wider.
		if (width > buttonJPanel.getPreferredSize().getWidth())
		{
			width = (int) buttonJPanel.getPreferredSize().getWidth();
		}

		// Height is table plus buttons plus one PAD, matching the top inset of the scroll pane;
		// the bottom inset of that pane is zero.
		height = (int) (scrollPane.getPreferredSize().getHeight() + buttonJPanel
				.getPreferredSize().getHeight()) + PAD;

		if (width > minScreenWidth)
		{
			width = minScreenWidth;
		}

		if (height > minScreenHeight)
		{
			height = minScreenHeight;
		}

		size = new Dimension(width, height);

		// Setting both size and preferred size keeps a later pack() from changing the computed
		// size.
		setSize(size);
		setPreferredSize(size);
	}

	/**
	 * Builds and returns a vector with all column names
	 * @return a vector with all column names
	 */
	private Vector<String> buildColumnNameVector()
	{
		Vector<String> columnNames = new Vector<String>();
		for (int counter = 0; counter < COLUMN_NAMES.length; counter++)
		{
			columnNames.add(COLUMN_NAMES[counter]);
		}
		return columnNames;
	}

	/**
	 * This initializes the table data.
	 */
	private void initializeTableData()
	{
		JPanel tempJPanel = null;
		Component tempComponent = null;
		tableData = new Vector<Vector<Object>>();
		// This first read is overwritten by the loop; it does throw if tabPanels is empty.
		tempJPanel = tabPanels.get(0);
		for (int counter = 0; counter < tabPanels.size(); counter++)
		{
			tempJPanel = tabPanels.get(counter);
			for (int loopCounter = 0; loopCounter < tempJPanel
					.getComponentCount(); loopCounter++)
			{
				tempComponent = tempJPanel.getComponent(loopCounter);
				if (tempComponent instanceof TagBlock)
				{
					initializeTableDataHelper((TagBlock) tempComponent);
				}
			}
		}
	}

	/**
	 * Adds the text fields of one tag block to the table data.
	 */
	private void initializeTableDataHelper(final TagBlock tempTagBlock)
	{
		// Blocks named "var" hold variable definitions themselves, so their values are never
		// offered as suggestions.
		if (tempTagBlock.getName().equals("var"))
		{
			// do not do anything with var tag blocks at this point
			return;
		}
		Component tempComponent = null;
		JLabel tempJLabel = null;
		CustomJTextField customJTextField = null;

		for (int counter = 0; counter < tempTagBlock.getComponentCount(); counter++)
		{
			tempComponent = tempTagBlock.getComponent(counter);
			// Each text field uses the most recent label before it in the block as its name; a
			// text field before any label would leave the label null.
			if (tempComponent instanceof JLabel)
			{
				tempJLabel = (JLabel) tempComponent;
			}
			else if (tempComponent instanceof CustomJTextField)
			{
				fillTable((CustomJTextField) tempComponent, tempJLabel);
			}
		}
	}

	/**
	 * The custom text field contain a string, this string is placed into the
	 * text column of the table, ONLY if it is not empty. If it starts with "${"
	 * and ends with "}" it is also ignored. The last column holds a suggested
	 * variable name.
	 * 
	 * @param customJTextField
	 *            the text field
	 * @param tempJLabel
	 *            contains the name of the text area found in the tag block
	 */
	private void fillTable(final CustomJTextField customJTextField, final JLabel tempJLabel)
	{
		Vector<Object> tableRow = null;
		String text = customJTextField.getText();

		// Text is trimmed before the checks and stored trimmed, while replaceNamesHelper looks up
		// the untrimmed field text, so a field with surrounding spaces is listed but not replaced.
		text = text.trim();
		if (text.isEmpty()
				|| (text.startsWith("${")
						&& text
								.endsWith("}")))
		{
			// do not use empty strings or text that already refers to a
			// variable
			return;
		}

		// if this text block has not been added to the table and
		// this text is not contained in a variable tag block, then
		// add this string to the table.
		if ((valueInTableData(COLUMN_VAR_STRING, text) < 0)
				&& !isVariableBlock(text))
		{
			tableRow = new Vector<Object>();

			// create suggested replacement
			tableRow.add(new Boolean(true));
			// The "textDirectory" label always gets the fixed name "textIn", without the
			// uniqueness suffix used for other labels.
			if (!tempJLabel.getText().equals("textDirectory"))
			{
				tableRow.add(text);
				tableRow.add(createSuggestedName(tempJLabel.getText()));
			}
			else
			{
				tableRow.add(text);
				tableRow.add("textIn");
			}

			tableData.add(tableRow);
		}
	}

	/**
	 * @param name
	 *            this is the string label name for a text field - e.g. if this
	 *            is for a text box
	 * @return - a string that is as unique as possible for the variable given
	 *         the text block label text.
	 */
	private String createSuggestedName(final String name)
	{
		int counter = 0;
		StringBuilder nameBuilder = new StringBuilder(name);

		// Suffixes start at 0: with "file" already taken the tries are "file0", "file1", and so on
		// until one is free.
		while (valueInTableData(COLUMN_SUGGESTED_NAME, nameBuilder.toString()) >= 0)
		{
			nameBuilder = new StringBuilder(name);
			nameBuilder.append(counter);
			counter++;
		}
		return nameBuilder.toString();
	}

	/**
	 * Indicates if a String is contained in the table data or not
	 * @param column
	 *            - a number between zero and the number of columns, indicates
	 *            which String column to check value against.
	 * @param value
	 *            - value to check for.
	 * @return the row the string is found on. If it is not found, -1 is
	 *         returned
	 */
	private int valueInTableData(final int column, final String value)
	{
		Vector<Object> tableRow = null;
		for (int counter = 0; counter < tableData.size(); counter++)
		{
			tableRow = tableData.get(counter);

			// Malformed rows are dropped from tableData while searching, and the counter is
			// stepped back so the row that moves into that index is still checked.
			if (NUMBER_OF_COLUMNS != tableRow.size())
			{
				// this should never be reach, if it is something went very
				// wrong
				tableData.remove(counter);
				counter--;
			}
			else if (!(tableRow.get(column) instanceof String))
			{
				// this should never be reach, if it is something went very
				// wrong
				tableData.remove(counter);
				counter--;
			}
			else if (((String) tableRow.get(column)).equals(value))
			{
				return counter;
			}
		}
		return -1;
	}

	/**
	 * Checks to see if this value is already in a variable tag block
	 * 
	 * @param variableName
	 *            - the value to check
	 * @return true - if the text block is already in a variable tag block,
	 *         otherwise false
	 */
	private boolean isVariableBlock(final String variableName)
	{
		Component tempComponent = null;
		JLabel tempJLabel = null;
		// Only the first tab panel is searched for existing var blocks; new var blocks are also
		// added only there.
		JPanel tempJPanel = tabPanels.get(0);
		TagBlock tempTagBlock = null;
		for (int counter = 0; counter < tempJPanel.getComponentCount(); counter++)
		{
			tempComponent = tempJPanel.getComponent(counter);
			if (tempComponent instanceof TagBlock)
			{
				tempTagBlock = (TagBlock) tempComponent;
				if (tempTagBlock.getName().equals(
						GlobalEventManager.BLOCK_VARIABLE))
				{
					if (isVariableBlockHelper(tempTagBlock, variableName))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A helper function for the isVariableBlock method. This function checks
	 * one var tag block for the variable value - the value to check for is
	 * passed in, it is going to be compared against all variable values in the
	 * indicated block
	 * 
	 * @param tempTagBlock
	 *            - the tag block to check
	 * @param variableName
	 *            - the value to check
	 * @return true - if the text block is already in a variable tag block,
	 *         otherwise false
	 */
	private boolean isVariableBlockHelper(final TagBlock tempTagBlock, final String variableName)
	{
		Component tempComponent = null;
		CustomTextSpace tempCustomTextSpace = null;
		JLabel tempJLabel = null;

		for (int counter = 0; counter < tempTagBlock.getComponentCount(); counter++)
		{
			tempComponent = tempTagBlock.getComponent(counter);
			if (tempComponent instanceof JLabel)
			{
				tempJLabel = (JLabel) tempComponent;
			}
			else if (tempComponent instanceof CustomTextSpace)
			{
				tempCustomTextSpace = (CustomTextSpace) tempComponent;
				// A text space before any label in the block would make this label null.
				if (tempJLabel.getText().equals(
						GlobalEventManager.BLOCK_VARIABLE_NAME))
				{
					if (tempCustomTextSpace.getText().equals(variableName))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Helper function, adds suggested var tag blocks to the script.
	 */
	private void addVariableTagBlocks()
	{
		TagBlock tempTagBlock = null;

		// A var block is added for every row replaced by the last press, using the first tab's
		// title as its owner.
		for (int counter = 0; counter < suggestVariablesJTable.getRowCount(); counter++)
		{
			if (!replacedRows.contains(Integer.valueOf(counter)))
			{
				continue;
			}
			tempTagBlock = new TagBlock(TagBlock.makeTagBlockNode(
					GlobalEventManager.BLOCK_VARIABLE,
					GlobalEventManager.tabbedPane.getTitleAt(0)),
					GlobalEventManager.tabbedPane.getTitleAt(0), false);
			tempTagBlock.setAttributeValue(
					GlobalEventManager.BLOCK_VARIABLE_NAME,
					(String) suggestVariablesJTable.getModel().getValueAt(
							counter, COLUMN_SUGGESTED_NAME));

			tempTagBlock.setAttributeValue(
					GlobalEventManager.BLOCK_VARIABLE_VALUE,
					(String) suggestVariablesJTable.getModel().getValueAt(
							counter, COLUMN_VAR_STRING));

			tabPanels.get(0).add(tempTagBlock);
		}

		// Resizing the parent once after the last block covers all blocks added; with no rows
		// nothing is resized.
		if (tempTagBlock != null)
		{
			tempTagBlock.calculateParentSize();
		}
	}

	/**
	 * Replaces all selected values in the table with their suggested variable
	 * names.
	 */
	private void replaceNames()
	{
		boolean somethingSelected = false;
		JPanel tempJPanel = null;
		Component tempComponent = null;
		replacedRows.clear();
		for (int counter = 0; counter < tabPanels.size(); counter++)
		{
			tempJPanel = tabPanels.get(counter);
			for (int loopCounter = 0; loopCounter < tempJPanel
					.getComponentCount(); loopCounter++)
			{
				tempComponent = tempJPanel.getComponent(loopCounter);
				if (tempComponent instanceof TagBlock)
				{
					if (replaceNamesHelper((TagBlock) tempComponent))
					{
						somethingSelected = true;
					}
				}
			}
		}

		if (!somethingSelected)
		{
			JOptionPane
					.showMessageDialog(this, "Nothing is selected to be replaced.",
							"Suggest Variables", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Helper function, goes through a single block replacing selected names
	 * with the suggested variable names.
	 * 
	 * @param tempTagBlock
	 *            - a tag block to replace selected values with suggested
	 *            variable names
	 * @return true - if it is found that replacement values were needed,
	 *         otherwise false
	 */
	private boolean replaceNamesHelper(final TagBlock tempTagBlock)
	{
		if (tempTagBlock.getName().equals("var"))
		{
			// do not change var tag blocks
			return false;
		}

		boolean somethingSelected = false;
		int index = 0;
		Component tempComponent = null;
		CustomJTextField customJTextField = null;
		for (int counter = 0; counter < tempTagBlock.getComponentCount(); counter++)
		{
			tempComponent = tempTagBlock.getComponent(counter);
			if (tempComponent instanceof CustomJTextField)
			{
				customJTextField = (CustomJTextField) tempComponent;
				index = valueInTableData(COLUMN_VAR_STRING, customJTextField
						.getText());

				// The Boolean cast assumes the check box column holds Booleans, which fillTable
				// and selectOrUnSelectAll both ensure.
				if ((index >= 0)
						&& (((Boolean) suggestVariablesJTable.getModel()
								.getValueAt(index, COLUMN_CHECK_BOX))
								.equals(new Boolean(true))))
				{
					somethingSelected = true;
					replacedRows.add(Integer.valueOf(index));
					customJTextField.setText("${"
							+ suggestVariablesJTable.getModel().getValueAt(
									index, COLUMN_SUGGESTED_NAME) + "}");
				}
			}
		}
		return somethingSelected;
	}

	/**
	 * Selects or unselects all check boxes.
	 * 
	 * @param selectTrueUnSelectFalse
	 *            - select if true, unselect if false
	 */
	private void selectOrUnSelectAll(final boolean selectTrueUnSelectFalse)
	{
		for (int counter = 0; counter < suggestVariablesJTable.getRowCount(); counter++)
		{
			suggestVariablesJTable.getModel().setValueAt(
					new Boolean(selectTrueUnSelectFalse), counter,
					COLUMN_CHECK_BOX);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e)
	{
		Object source = e.getSource();
		if (source.equals(replaceNamesJButton))
		{
			// Replacement is refused while any duplicate suggested name is tracked in integerList.
			if (variableNamesUnique)
			{
				logger.info("Replacing variable names.");
				replaceNames();
				addVariableTagBlocks();
			}
			else
			{
				logger.warn("Not Replacing Variable Names. Variables names are not unique.");
				JOptionPane.showMessageDialog(this,
						"Variables names are not unique.", "Suggest Variables",
						JOptionPane.WARNING_MESSAGE);
			}
		}
		else if (source.equals(selectAllJButton))
		{
			selectOrUnSelectAll(true);
		}
		else if (source.equals(unSelectAllJButton))
		{
			selectOrUnSelectAll(false);
		}
	}

	/**
	 * @return true if another row has the same suggested name as the given row
	 */
	private boolean hasDuplicateName(final TableModel tableModel, final int row)
	{
		String name = (String) tableModel.getValueAt(row, COLUMN_SUGGESTED_NAME);
		for (int counter = 0; counter < tableModel.getRowCount(); counter++)
		{
			if (counter != row && name.equals((String) tableModel.getValueAt(counter,
					COLUMN_SUGGESTED_NAME)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * This method is responsible for checking and making sure all suggested
	 * variable names are unique.
	 * 
	 * @param e
	 */
	@Override
	public void tableChanged(final TableModelEvent e)
	{
		int column = -1;
		int row = -1;
		String tempString = null;
		TableModel tableModel = null;

		column = e.getColumn();
		// Only the first changed row is checked; events spanning several rows, such as Select All,
		// are only looked at for their column.
		row = e.getFirstRow();
		tableModel = suggestVariablesJTable.getModel();

		// Edits to the check box column return here, so only suggested name edits affect
		// uniqueness.
		if (column != COLUMN_SUGGESTED_NAME)
		{
			return;
		}

		// On a duplicate the edited row is recorded, and the clearing code below is skipped.
		if (hasDuplicateName(tableModel, row))
		{
			variableNamesUnique = false;
			if (!integerList.contains(new Integer(row)))
			{
				integerList.add(new Integer(row));
			}
		}
		// Otherwise no other row shares the name; every recorded row that no longer has a
		// duplicate is dropped, and the flag resets when none remain.
		else
		{
			for (int loopCounter = integerList.size() - 1; loopCounter >= 0; loopCounter--)
			{
				if (!hasDuplicateName(tableModel, integerList.get(loopCounter).intValue()))
				{
					integerList.remove(loopCounter);
				}
			}

			if (integerList.size() == 0)
			{
				variableNamesUnique = true;
			}
		}
	}
}
