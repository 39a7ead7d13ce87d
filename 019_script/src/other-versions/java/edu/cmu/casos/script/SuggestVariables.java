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

public class SuggestVariables extends JDialog implements ActionListener, TableModelListener
{
    /** Used to pad the dialog box. */
    private static final int PAD = 10;
    private static final int NUMBER_OF_COLUMNS = 3;
    private static final int COLUMN_CHECK_BOX = 0;
    private static final int COLUMN_VAR_STRING = 1;
    private static final int COLUMN_SUGGESTED_NAME = 2;
    private static final String[] COLUMN_NAMES =
    {
        "Replace", "Text", "Suggested Var Name"
    };
    /**
     * Index values of the columns the user may edit: the Replace box and the suggested name.
     */
    public static final int[] EDITABLE_COLUMNS =
    {
        COLUMN_CHECK_BOX, COLUMN_SUGGESTED_NAME
    };
    private static final int COLUMN_CHECK_BOX_WIDTH = 50;
    private static final int BUTTON_JPANEL_ALIGNMENT = FlowLayout.LEFT;
    private static final int BUTTON_JPANEL_HGAP = 5;
    private static final int BUTTON_JPANEL_VGAP = 5;
    private static final Insets SCROLL_PANE_INSETS = new Insets(10, 10, 0, 10);




    /**
     * Cleared when an edit in the suggested name column duplicates another row's name. While it is
     * false, Replace Names does nothing and only shows a warning.
     */
    private boolean variableNamesUnique = true;

    /**
     * ArrayList<Integers> of rows that have duplicate variable names.
     */
    private ArrayList<Integer> integerList = null;

    /** All the panels in the tabbed pane. */
    private ArrayList<JPanel> tabPanels = null;

    /**
     * All the names of the tabs in the tabbed pane.
     */
    private ArrayList<String> tabList = null;

    private JButton replaceNamesJButton = null;
    private JButton selectAllJButton = null;
    private JButton unSelectAllJButton = null;
    private JPanel buttonJPanel = null;
    private JScrollPane scrollPane = null;
    private SuggestVariablesJTable suggestVariablesJTable = null;
    private Vector<Vector<Object>> tableData = null;




    SuggestVariables(Frame frame, String title, boolean modal,
            ArrayList<String> tabList, ArrayList<JPanel> tabPanels)
    {
        super(frame, title, modal);

        // Dispose of this object if this object was constructed wrong.
        // Cause: The tabList and tabPanels don't line up.
        this.tabList = tabList;
        this.tabPanels = tabPanels;

        // initialize() expects one panel per tab name. On a mismatch, an error is shown and the
        // dialog is disposed without being built.
        if (tabList.size() == tabPanels.size())
        {
            initialize();

            // Force component visibility.
            setVisible(true);
        }
        else
        {
            JOptionPane.showMessageDialog(frame,
                    "An error was encountered while running Suggest Variables.",
                    "Script Runner", JOptionPane.INFORMATION_MESSAGE,
                    new ImageIcon(Vars.icons + "bad.png"));

            dispose();
        }
    }




    private void initialize()
    {
        GridBagConstraints gridBagConstraints = null;
        JViewport viewport = new JViewport();
        Vector<String> columnNames = buildColumnNameVector();
        // This must be created before the table listener can fire, because tableChanged adds to
        // it.
        this.integerList = new ArrayList<Integer>();

        // tableData must be filled before the table is constructed from it.
        initializeTableData();
        setLayout(new GridBagLayout());

        this.scrollPane = new JScrollPane();
        this.suggestVariablesJTable = new SuggestVariablesJTable(tableData,
                columnNames);
        // Column 0 is COLUMN_CHECK_BOX. Setting the preferred, current, minimum and maximum widths
        // to the same value locks its width.
        this.suggestVariablesJTable.getColumnModel().getColumn(0).
                setPreferredWidth(COLUMN_CHECK_BOX_WIDTH);

        // Fix the width of the check box column.
        this.suggestVariablesJTable.getColumnModel().getColumn(0).
                setWidth(COLUMN_CHECK_BOX_WIDTH);
        this.suggestVariablesJTable.getColumnModel().getColumn(0).
                setMaxWidth(COLUMN_CHECK_BOX_WIDTH);
        this.suggestVariablesJTable.getColumnModel().getColumn(0).
                setMinWidth(COLUMN_CHECK_BOX_WIDTH);
        this.suggestVariablesJTable.getColumnModel().getColumn(0).
                setResizable(false);

        // Disable moving columns around.
        this.suggestVariablesJTable.getTableHeader().
                setReorderingAllowed(false);
        this.suggestVariablesJTable.
                setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        // Add the listener to the custom table model.
        this.suggestVariablesJTable.getModel().addTableModelListener(this);

        // Build a gridBagConstraint to add the scroll pane holding the
        // SuggestVariablesJTable object to the dialog.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = SCROLL_PANE_INSETS;
        viewport.setView(suggestVariablesJTable);
        // Matches the viewport to the table's background so that empty space below the rows blends
        // with the table.
        viewport.setBackground(suggestVariablesJTable.getBackground());
        scrollPane.setViewport(viewport);
        add(scrollPane, gridBagConstraints);

        // Build a gridBagConstraint to add the JButtons to the panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Any gridy above 0 puts the buttons below the scroll pane in the single column.
        gridBagConstraints.gridy = 10;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;

        // The button panel has to exist before it is added and before initializeSize reads its
        // preferred size.
        initializeButtons();
        add(buttonJPanel, gridBagConstraints);

        // Set the dialog's size.
        initializeSize();
    }




    private void initializeButtons()
    {
        GridBagConstraints gridBagConstraints = null;
        this.buttonJPanel = new JPanel();
        this.buttonJPanel.
                setLayout(new FlowLayout(BUTTON_JPANEL_ALIGNMENT,
                        BUTTON_JPANEL_HGAP, BUTTON_JPANEL_VGAP));
        this.replaceNamesJButton = new JButton("Replace Names");
        this.replaceNamesJButton.addActionListener(this);
        this.buttonJPanel.add(replaceNamesJButton);
        this.selectAllJButton = new JButton("Select All");
        this.selectAllJButton.addActionListener(this);
        this.buttonJPanel.add(selectAllJButton);

        this.unSelectAllJButton = new JButton("Clear All");
        this.unSelectAllJButton.addActionListener(this);
        this.buttonJPanel.add(unSelectAllJButton);
    }




    /**
     * Sizes the dialog so that it fits within the smallest attached screen.
     */
    private void initializeSize()
    {
        int minScreenWidth = Integer.MAX_VALUE;
        int minScreenHeight = Integer.MAX_VALUE;
        int tempScreenWidth = 0;
        int tempScreenHeight = 0;
        int width = 0;
        int height = 0;
        Dimension size = null;
        GraphicsDevice[] screenDevices = null;

        // The minimum width is the button row's width plus PAD on each side.
        setMinimumSize(new Dimension((int)
                this.buttonJPanel.getPreferredSize().getWidth() + PAD * 2, 0));

        // Find the smallest width and height value among the screen
        // devices, if multiple are incorporated.
        screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getScreenDevices();

        // Integer.MAX_VALUE acts as the starting point, so the first device always sets both
        // minimums. Width and height are tracked separately and may come from different screens.
        for (int counter = 0; counter < screenDevices.length; counter++)
        {
            tempScreenWidth = screenDevices[counter].getDisplayMode().getWidth();
            tempScreenHeight =
                    screenDevices[counter].getDisplayMode().getHeight();

            if (tempScreenWidth < minScreenWidth)
            {
                minScreenWidth = tempScreenWidth;
            }

            if (tempScreenHeight < minScreenHeight)
            {
                minScreenHeight = tempScreenHeight;
            }
        }

        // Set the width of the dialog
        width = (int) this.scrollPane.getPreferredSize().getWidth();

        if (width > this.buttonJPanel.getPreferredSize().getWidth())
        {
            width = (int) this.buttonJPanel.getPreferredSize().getWidth();
        }

        // Set the height of the dialog
        height = (int) (this.scrollPane.getPreferredSize().getHeight() +
                this.buttonJPanel.getPreferredSize().getHeight()) + PAD;

        // Set the size to the Dialog.
        if (width > minScreenWidth)
        {
            width = minScreenWidth;
        }

        if (height > minScreenHeight)
        {
            height = minScreenHeight;
        }

        size = new Dimension(width, height);
        setSize(size);
        setPreferredSize(size);
    }




    /**
     * Builds a vector of column names.
     * @return Vector<String> Vector containing the column names.
     */
    private Vector<String> buildColumnNameVector()
    {
        Vector<String> columnNames = new Vector<String>();

        // Adding column names to the vector.
        for (int counter = 0; counter < this.COLUMN_NAMES.length; counter++)
        {
            columnNames.add(this.COLUMN_NAMES[counter]);
        }

        return columnNames;
    }




    /**
     * Initializes the table data for Suggest Variables GUI Table.
     * Uses every tab panel after the first.
     */
    private void initializeTableData()
    {
        JPanel tempJPanel = null;
        Component tempComponent = null;
        tableData = new Vector<Vector<Object>>();

        for (int counter = 1; counter < tabPanels.size(); counter++)
        {
            tempJPanel = tabPanels.get(counter);

            // Iterate through the components of the JPanels.
            for (int loopCounter = 0; loopCounter < tempJPanel.
                    getComponentCount(); loopCounter++)
            {
                tempComponent = tempJPanel.getComponent(loopCounter);

                if (tempComponent instanceof TagBlock)
                {
                    // Calls TagBlock helper method.
                    initializeTableDataHelper((TagBlock) tempComponent);
                }
            }
        }
    }




    /**
     * Helper method called by the initalizeTableData method.
     * @param tempTagBlock TagBlock being iterated over.
     */
    private void initializeTableDataHelper(TagBlock tempTagBlock)
    {
        Component tempComponent = null;
        JLabel tempJLabel = null;
        CustomJTextField customJTextField = null;
        Vector<Object> tableRow = null;

        for (int counter = 0; counter < tempTagBlock.getComponentCount();
                counter++)
        {
            tempComponent = tempTagBlock.getComponent(counter);

            if (tempComponent instanceof JLabel)
            {
                tempJLabel = (JLabel) tempComponent;
            }
            else if (tempComponent instanceof CustomJTextField)
            {
                customJTextField = (CustomJTextField) tempComponent;

                // Do not place the duplicates or blocks that represent
                // variables in this table.
                if (valueInTableData(COLUMN_VAR_STRING,
                        customJTextField.getText()) < 0 &&
                        !isVariableBlock(customJTextField.getText()))
                {
                    tableRow = new Vector<Object>();
                    tableRow.add(new Boolean(true));
                    tableRow.add(customJTextField.getText());
                    // The suggestion is built from the most recent JLabel before this text field
                    // in the same TagBlock. A text field that comes before any label would leave
                    // tempJLabel null here.
                    tableRow.add(createSuggestedName(tempJLabel.getText()));
                    tableData.add(tableRow);
                }
            }
        }
    }




    /**
     * Generates a suggest names based on other name and the tableData
     * vector.
     * @param name Name that you suggested name is based on.
     * @return Suggested name that is unique.
     */
    private String createSuggestedName(String name)
    {
        int counter = 0;
        StringBuilder nameBuilder = new StringBuilder(name);

        while (valueInTableData(COLUMN_SUGGESTED_NAME,
                nameBuilder.toString()) >= 0)
        {
            nameBuilder = new StringBuilder(name);
            nameBuilder.append(counter);
            counter++;
        }

        return nameBuilder.toString();
    }




    /**
     * Helper method to determine what value is in the table data vector.
     * @param column Column to iterate over.
     * @param value Value to search for in the column.
     * @return int Index of the value. Returns -1 if the value is not found.
     */
    private int valueInTableData(int column, String value)
    {
        Vector<Object> tableRow = null;

        for (int counter = 0; counter < tableData.size(); counter++)
        {
            tableRow = tableData.get(counter);

            // Remove Vectors of Vectors that are not the correct length.
            // Correct length is three.
            if (NUMBER_OF_COLUMNS != tableRow.size())
            {
                tableData.remove(counter);
                // Step back one so that the row which moved into this index after the removal is
                // still checked.
                counter--;
            }
            // Remove invalid VectorRow data. Strings only!!!
            else if (!(tableRow.get(column) instanceof String))
            {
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
     * Helper method used to determine if a variable TagBlock with the
     * given name exists.
     * @param variableName value of the variable name.
     * @return boolean true if the TagBlock is used in the list of current
     *         variables.
     */
    private boolean isVariableBlock(String variableName)
    {
        Component tempComponent = null;
        JLabel tempJLabel = null;

        // The first tab contains the variable blocks.
        JPanel tempJPanel = tabPanels.get(0);
        TagBlock tempTagBlock = null;

        for (int counter = 0; counter < tempJPanel.getComponentCount();
                counter++)
        {
            tempComponent = tempJPanel.getComponent(counter);

            if (tempComponent instanceof TagBlock)
            {
                tempTagBlock = (TagBlock) tempComponent;

                if (tempTagBlock.getName().equals
                        (GlobalEventManager.BLOCK_VARIABLE))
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
     * Helper method used to determine if a variable TagBlock has the
     * given name.
     * @param tempTagBlock variable TagBlock to check.
     * @param variableName value of the variable name.
     * @return boolean true if the TagBlock's variable name matches.
     */
    private boolean isVariableBlockHelper(TagBlock tempTagBlock,
            String variableName)
    {
        Component tempComponent = null;
        CustomTextSpace tempCustomTextSpace = null;
        JLabel tempJLabel = null;

        for (int counter = 0; counter < tempTagBlock.getComponentCount();
                counter++)
        {
            tempComponent = tempTagBlock.getComponent(counter);

            if (tempComponent instanceof JLabel)
            {
                tempJLabel = (JLabel) tempComponent;
            }
            else if (tempComponent instanceof CustomTextSpace)
            {
                tempCustomTextSpace = (CustomTextSpace) tempComponent;

                // Match the text space following the variable name label.
                if (tempJLabel.getText().equals
                        (GlobalEventManager.BLOCK_VARIABLE_NAME))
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
     * Helper method to add a variable TagBlock for every checked row in the
     * table model that does not have a variable TagBlock yet.
     */
    private void addVariableTagBlocks()
    {
        TagBlock tempTagBlock = null;

        for (int counter = 0; counter < suggestVariablesJTable.getRowCount();
                counter++)
        {
            if (!((Boolean) suggestVariablesJTable.getModel().getValueAt(
                    counter, COLUMN_CHECK_BOX)).booleanValue() ||
                    isVariableBlock((String) suggestVariablesJTable.getModel().
                    getValueAt(counter, COLUMN_SUGGESTED_NAME)))
            {
                continue;
            }

            tempTagBlock = new TagBlock(TagBlock.makeTagBlockNode
                    (GlobalEventManager.BLOCK_VARIABLE,
                    GlobalEventManager.tabbedPane.getTitleAt(0)),
                    GlobalEventManager.tabbedPane.getTitleAt(0), false);
            tempTagBlock.setAttributeValue(GlobalEventManager.
                    BLOCK_VARIABLE_NAME, (String)
                    suggestVariablesJTable.getModel().getValueAt(counter,
                            COLUMN_SUGGESTED_NAME));
            tempTagBlock.setAttributeValue(GlobalEventManager.
                    BLOCK_VARIABLE_VALUE, (String)
                    suggestVariablesJTable.getModel().getValueAt(counter,
                            COLUMN_VAR_STRING));
            tabPanels.get(0).add(tempTagBlock);
        }

        if (tempTagBlock != null)
        {
            tempTagBlock.calculateParentSize();
        }
    }




    /**
     * Helper method to replace names. Iterates through tabs and then
     * tag blocks, and finally components within the tag blocks.
     */
    private void replaceNames()
    {
        boolean somethingSelected = false;
        JPanel tempJPanel = null;
        Component tempComponent = null;

        // Skip the first tab, which holds the variable blocks.
        for (int counter = 1; counter < tabPanels.size(); counter++)
        {
            tempJPanel = tabPanels.get(counter);

            // Iterate through the components of the JPanels.
            for (int loopCounter = 0; loopCounter < tempJPanel.
                    getComponentCount(); loopCounter++)
            {
                tempComponent = tempJPanel.getComponent(loopCounter);

                if (tempComponent instanceof TagBlock)
                {
                    // Calls TagBlock helper method. Return value
                    // determines if something was selected to be replaced
                    // or not.
                    if (replaceNamesHelper((TagBlock) tempComponent))
                    {
                        somethingSelected = true;
                    }
                }
            }
        }

        if (!somethingSelected)
        {
            JOptionPane.showMessageDialog(this, "Nothing is selected" +
                    " to be replaced.", "Suggest Variables",
                    JOptionPane.WARNING_MESSAGE);
        }
    }




    /**
     * Helper method for replaces names.
     * @param tempTagBlock TagBlock to iterate over.
     * @return whether or  not the TagBlock contained text fields that were
     *         changed based on the table data. 
     */
    private boolean replaceNamesHelper(TagBlock tempTagBlock)
    {
        boolean somethingSelected = false;
        int index = 0;
        Component tempComponent = null;
        CustomJTextField customJTextField = null;

        for (int counter = 0; counter < tempTagBlock.getComponentCount();
                counter++)
        {
            tempComponent = tempTagBlock.getComponent(counter);

            // Update the value in the TagBlock's text fields if they
            // exist and appear in the tableData.
            if (tempComponent instanceof CustomJTextField)
            {
                customJTextField = (CustomJTextField) tempComponent;
                index = valueInTableData(COLUMN_VAR_STRING,
                        customJTextField.getText());

                if (index >= 0 && ((Boolean) suggestVariablesJTable.
                        getModel().getValueAt(index, COLUMN_CHECK_BOX)).
                        equals(new Boolean(true)))
                {
                    somethingSelected = true;
                    // Column 2 is COLUMN_SUGGESTED_NAME. The matching index comes from tableData,
                    // which is the vector the table was built from.
                    customJTextField.setText((String) suggestVariablesJTable.
                            getModel().getValueAt(index, 2));
                }
            }
        }

        return somethingSelected;
    }




    /**
     * Helper method to update the Replace check box column.
     * @param selectTrueUnSelectFalse boolean true if select
     *                                      everything.
     */
    private void selectOrUnSelectAll(boolean selectTrueUnSelectFalse)
    {
        for (int counter = 0; counter < suggestVariablesJTable.getRowCount();
                counter++)
        {
            suggestVariablesJTable.getModel().
                    setValueAt(new Boolean(selectTrueUnSelectFalse),
                    counter, COLUMN_CHECK_BOX);
        }
    }




    /**
     * Event handling for the JButtons. Checks the event source
     * and calls methods according to the button clicked.
     * @param e ActionEvent clicking, unselecting, or replacing names.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if (source.equals(replaceNamesJButton))
        {
            // Don't continue on with replacing the names if the
            // variable names are not unique.
            if (this.variableNamesUnique)
            {
                System.out.println("Replacing variable names.");
                replaceNames();
                addVariableTagBlocks();
            }
            else
            {
                System.out.println("Warning: Not Replacing Variable Names." +
                        " Variables names are not unique.");
                JOptionPane.showMessageDialog(this,
                        "Variables names are not unique.",
                        "Suggest Variables", JOptionPane.WARNING_MESSAGE);
            }
        }
        else if (source.equals(selectAllJButton))
        {
            selectOrUnSelectAll(true);
        }
        else if (source.equals(this.unSelectAllJButton))
        {
            selectOrUnSelectAll(false);
        }
    }




    /**
     * Helper method to determine if a row's suggested name is used by another row.
     * @param tableModel Model holding the names.
     * @param row Row to check.
     * @return boolean true if another row has the same suggested name.
     */
    private boolean hasDuplicateName(TableModel tableModel, int row)
    {
        String name = (String) tableModel.getValueAt(row, COLUMN_SUGGESTED_NAME);

        for (int counter = 0; counter < tableModel.getRowCount(); counter++)
        {
            if (counter != row && name.equals((String)
                    tableModel.getValueAt(counter, COLUMN_SUGGESTED_NAME)))
            {
                return true;
            }
        }

        return false;
    }




    /**
     * Event handling for the table model.
     * @param e TableModel event causing the change. Used to get the row causing
     *          the event, plus the column, and also the model with the new
     *          changes.
     */
    @Override
    public void tableChanged(TableModelEvent e)
    {
        int column = -1;
        int counter = -1;
        int row = -1;
        int rowCount = -1;
        String string = null;
        String tempString = null;
        TableModel tableModel = null;
        column = e.getColumn();
        row = e.getFirstRow();
        tableModel = this.suggestVariablesJTable.getModel();
        rowCount = tableModel.getRowCount();

        // Only changes to the suggested name column are checked.
        if (column != COLUMN_SUGGESTED_NAME)
        {
            return;
        }

        // Only the first row of the event is examined, even when an event spans several rows.
        string = (String) tableModel.getValueAt(row, column);

        // Iterate through the table and determine if the
        // name is unique.
        for (counter = 0; counter < rowCount; counter++)
        {
            // Variable names can't be duplicated!!
            if (counter != row && string.equals((String)
                    tableModel.getValueAt(counter, column)))
            {
                this.variableNamesUnique = false;
                if (!this.integerList.contains(new Integer(row)))
                {
                    this.integerList.add(new Integer(row));
                }
                break;
            }
        }

        // Handling for cells that were previously invalid but became valid.
        if (counter == rowCount)
        {
            for (int loopCounter = this.integerList.size() - 1;
                    loopCounter >= 0; loopCounter--)
            {
                if (!hasDuplicateName(tableModel,
                        this.integerList.get(loopCounter).intValue()))
                {
                    this.integerList.remove(loopCounter);
                }
            }

            if (this.integerList.size() == 0)
            {
                System.out.println("Integer List.");
                // No duplicates remain, so the names are unique again.
                this.variableNamesUnique = true;
            }
            return;
        }
    }
}
