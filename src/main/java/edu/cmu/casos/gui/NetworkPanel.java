/*
 * A modal dialog that collects settings for building a network from text: directionality, window
 * size, stop unit and its value, and parts-of-speech tagging. When the title names a meta network,
 * it also collects a submatrix selection file and a thesaurus file. The constructor builds, lays
 * out and shows the controls, and it blocks until the dialog closes because the dialog is modal;
 * after that, the caller reads the results through getParameters and the other getters.
 * actionPerformed dispatches on action command strings, updates the selected* string fields and
 * enables or disables dependent controls. Confirm validates the input before disposing, while
 * cancel and window closing set the result fields to the literal string "null".
 */
package edu.cmu.casos.gui;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Every button, radio, combo box and checkbox registers this dialog as its listener, so
 * actionPerformed receives all their events and tells them apart only by action command.
 */
@SuppressWarnings("serial")
public class NetworkPanel extends JDialog implements ActionListener
{
    /**
     * The stop unit combo is read when its selection changes; the parts-of-speech combo drives
     * whether the attribute list browse button is enabled.
     */
    private JComboBox<String> stopUnitBox, partsOfSpeechBox;
    private JTextField windowSizeBox, stopUnitValueBox;
    private JTextField POSAttribListTextField;
    private JButton POSAttribListButton;
    /**
     * This label is both the last parts-of-speech option and the value compared against in
     * actionPerformed to detect file mode, so the two uses must stay identical.
     */
    private String POSAttribListOption = "From POS Attribute List";
    private JTextField submatrixFileField;
    private JButton submatrixButton;
    private JTextField metaThesField;
    private JRadioButton windowButtonYes, windowButtonNo;
    /**
     * Each field holds a text value that getParameters joins; "null" is stored as a literal string
     * on cancel or close, not as a null reference.
     */
    private String selectedDirectionality, selectedWindowSize, selectedStopUnit,
        selectedStopUnitValue, selectedPartsOfSpeech, selectedSubmatrix;
    /**
     * displaySubmatrixOption is fixed by the title in the constructor and controls both which rows
     * are laid out and whether getParameters appends the submatrix value; useMasterFormat mirrors
     * the checkbox.
     */
    private boolean displaySubmatrixOption = false, useMasterFormat;
    /**
     * When true, confirm skips window size validation and forces the window size to "2" and the
     * stop unit to "Sentence".
     */
    private boolean useAllWordsWindowSize = false;

    private JCheckBox useMasterBox, unionBox;

    public NetworkPanel(JFrame parent, String title, boolean unionPanel)
    {
        // Passing true makes the dialog modal, so setVisible at the end of this constructor does
        // not return until the dialog is disposed or hidden.
        super(parent, title, true);

        // Only these two exact titles turn on meta mode; any other title hides the submatrix,
        // thesaurus and master format rows and leaves the submatrix value out of getParameters.
        if (title.equals("Meta Network Parameters")
            || title.equals("MetaNetwork Parameters"))
        {
            // Meta network, display submatrix options
            displaySubmatrixOption = true;
        }

        // Closing from the window frame resets the results like Cancel does; JDialog hides itself
        // on close by default, which lets the blocked constructor return.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent we)
            {
                // With these values, getParameters yields "null,null,null,null,null", plus ",null"
                // in meta mode.
                selectedDirectionality = "null";
                selectedWindowSize = "null";
                selectedStopUnit = "null";
                selectedStopUnitValue = "null";
                selectedPartsOfSpeech = "null";
                // The attribute list path is also cleared here, which the Cancel branch does not
                // do.
                POSAttribListTextField.setText("");
                selectedSubmatrix = "null";
            }
        });

        // Set up buttons
        JButton cancel = new JButton("Cancel",new ImageIcon(Vars.icons+"filecancel.png"));
        // The action command, not the button text, selects the branch in actionPerformed.
        cancel.addActionListener(this);
        cancel.setActionCommand("cancel");

        JButton confirm = new JButton("Confirm",new ImageIcon(Vars.icons+"confirm.png"));
        confirm.addActionListener(this);
        confirm.setActionCommand("confirm");

        // Bidirectional starts selected, matching the default in selectedDirectionality.
        JRadioButton unibutton = new JRadioButton("Unidirectional",false);
        unibutton.addActionListener(this);
        unibutton.setActionCommand("Unidirectional");

        JRadioButton bibutton = new JRadioButton("Bidirectional",true);
        bibutton.addActionListener(this);
        bibutton.setActionCommand("Bidirectional");

        // Submatrix selection starts at No, matching the default selectedSubmatrix value.
        JRadioButton submatYes = new JRadioButton("Yes", false);
        submatYes.addActionListener(this);
        submatYes.setActionCommand("yesSubmatrix");

        JRadioButton submatNo = new JRadioButton("No", true);
        submatNo.addActionListener(this);
        submatNo.setActionCommand("noSubmatrix");


        // The button groups make each pair mutually exclusive; deselection sends no action event,
        // so each button's own command must set the state.
        ButtonGroup directionality = new ButtonGroup();
        directionality.add(unibutton);
        directionality.add(bibutton);
        ButtonGroup submatrix = new ButtonGroup();
        submatrix.add(submatNo);
        submatrix.add(submatYes);

        // With a nonzero row count, GridLayout derives the column count from the number of
        // components, so the two radios sit side by side in one row.
        JPanel dPanel = new JPanel(new GridLayout(1,1));
        dPanel.add(unibutton);
        dPanel.add(bibutton);
        JPanel submatPanel = new JPanel(new GridLayout(1,1));
        submatPanel.add(submatNo);
        submatPanel.add(submatYes);

        // The submatrix browse button stays disabled until Yes is chosen; confirm uses its enabled
        // state to decide whether a submatrix file is required.
        submatrixButton = new JButton("Browse",new ImageIcon(Vars.icons+"filefolder.png"));
        submatrixButton.addActionListener(this);
        submatrixButton.setActionCommand("submatrixBrowse");
        submatrixButton.setEnabled(false);

        // The submatrix path field is disabled, so its text comes only from the Browse chooser or
        // is cleared by the No button.
        submatrixFileField = new JTextField(15);
        submatrixFileField.setEnabled(false);


        // Set up labels
        JLabel lab1 = new JLabel("Select Directionality:");
        JLabel lab2 = new JLabel("Select Window Size:");
        JLabel lab3 = new JLabel("Select Stop Unit:");
        JLabel lab4 = new JLabel("Specify Stop Unit Value:");
        JLabel lab5 = new JLabel("Include Parts of Speech Tagging:");
        JLabel lab6 = new JLabel("Parts of Speech Attribute List:");
        JLabel lab7 = new JLabel("Include Submatrix Selection:");
        JLabel lab8 = new JLabel("Submatrix Selection File:");

        JLabel lab9 = new JLabel("Meta Network Thesaurus:");

        // Set up combo boxes/check boxes
        String stopUnitBoxoptions[] = {"Clause", "Word", "Sentence", "Paragraph", "All"};
        // The first three options are stored as their labels; the last switches to reading
        // attributes from a chosen file.
        String POSBoxoptions[] = {"No","Standard","Aggregation",POSAttribListOption};

        windowSizeBox = new JTextField(10);
        // The text "2" matches the default selectedWindowSize, though confirm reparses whatever
        // the box holds.
        windowSizeBox.setText("2");

        stopUnitBox = new JComboBox<>(stopUnitBoxoptions);
        // Index 2 is "Sentence", matching the default selectedStopUnit.
        stopUnitBox.setSelectedIndex(2);
        stopUnitBox.addActionListener(this);
        stopUnitBox.setActionCommand("stopUnitBox");

        stopUnitValueBox = new JTextField(10);
        // The text "1" matches the default stop unit value.
        stopUnitValueBox.setText("1");

        partsOfSpeechBox = new JComboBox<>(POSBoxoptions);
        // A JComboBox fires an action event when its selection changes, which routes to the
        // partsOfSpeechBox branch.
        partsOfSpeechBox.addActionListener(this);
        partsOfSpeechBox.setActionCommand("partsOfSpeechBox");

        // The attribute list path field is disabled and filled only by the Browse chooser.
        POSAttribListTextField = new JTextField();
        POSAttribListTextField.setEnabled(false);

        POSAttribListButton = new JButton("Browse",new ImageIcon(Vars.icons+"filefolder.png"));
        POSAttribListButton.addActionListener(this);
        POSAttribListButton.setActionCommand("POSAttribListBrowse");
        // Browse is enabled only in file mode; confirm then refuses an empty path.
        POSAttribListButton.setEnabled(false);


        // Set defaults
        selectedDirectionality = "Bidirectional";
        selectedWindowSize = "2";
        selectedStopUnit = "Sentence";
        selectedStopUnitValue = "1";
        selectedPartsOfSpeech = "No";
        POSAttribListTextField.setText("");
        selectedSubmatrix = "No";

        JLabel allwindowLabel = new JLabel("Use all words as Window Size:");

        // Choosing Yes disables the window size and stop unit controls and switches confirm to
        // fixed values.
        windowButtonYes = new JRadioButton("Yes", false);
        windowButtonYes.addActionListener(this);
        windowButtonYes.setActionCommand("yesAllWindow");

        windowButtonNo = new JRadioButton("No", true);
        windowButtonNo.addActionListener(this);
        windowButtonNo.setActionCommand("noAllWindow");

        JPanel allWindow = new JPanel(new GridLayout(1,1));
        allWindow.add(windowButtonNo);
        allWindow.add(windowButtonYes);

        ButtonGroup allGroup = new ButtonGroup();
        allGroup.add(windowButtonYes);
        allGroup.add(windowButtonNo);


        // The checkbox state is copied into useMasterFormat on every click.
        useMasterBox = new JCheckBox("Use Master Thesaurus Format");
        useMasterBox.setActionCommand("UseMasterFormat");
        useMasterBox.addActionListener(this);

        unionBox = new JCheckBox("Create Union");
        unionBox.setActionCommand("Union");
        unionBox.addActionListener(this);
        // A hidden checkbox cannot be clicked, so createUnion returns false when unionPanel is
        // false.
        if (!unionPanel) unionBox.setVisible(false);

        // Unlike the other path fields, this one stays editable, so typed text is accepted;
        // confirm checks only that it is not blank, and only in meta mode.
        metaThesField = new JTextField();

        JButton metaThesButton = new JButton("Browse", new ImageIcon(Vars.icons+"filenetwork.png"));
        metaThesButton.setActionCommand("MetaBrowse");
        metaThesButton.addActionListener(this);

        // Set default
        useMasterFormat = false;

        // Set layout
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        // Horizontally, each row is a sequential group of a label followed by its controls; the
        // rows are stacked in a leading-aligned parallel group, with the two buttons centered.
        GroupLayout.ParallelGroup horiz = layout.createParallelGroup(GroupLayout.Alignment.LEADING);

        // Meta mode adds the submatrix, thesaurus and master format rows; in the other mode those
        // components are created but never added, so they are not shown.
        if (displaySubmatrixOption)
        {
            horiz.addGroup(layout.createSequentialGroup()
                   .addComponent(lab1)
                   .addComponent(dPanel))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(lab7)
                   .addComponent(submatPanel))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(lab8)
                   .addComponent(submatrixFileField)
                   .addComponent(submatrixButton))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(allwindowLabel)
                   .addComponent(allWindow))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(lab2)
                   .addComponent(windowSizeBox))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(lab3)
                   .addComponent(stopUnitBox))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(lab4)
                   .addComponent(stopUnitValueBox))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(lab5)
                   .addComponent(partsOfSpeechBox))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(lab6)
                   .addComponent(POSAttribListTextField)
                   .addComponent(POSAttribListButton))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(lab9)
                   .addComponent(metaThesField)
                   .addComponent(metaThesButton))
                   .addComponent(useMasterBox)
                   .addComponent(unionBox)
                   .addGroup(GroupLayout.Alignment.CENTER, layout.createSequentialGroup()
                   .addComponent(confirm)
                   .addComponent(cancel));

        }
        else
        {
            horiz.addGroup(layout.createSequentialGroup()
                   .addComponent(lab1)
                   .addComponent(dPanel))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(allwindowLabel)
                   .addComponent(allWindow))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(lab2)
                   .addComponent(windowSizeBox))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(lab3)
                   .addComponent(stopUnitBox))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(lab4)
                   .addComponent(stopUnitValueBox))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(lab5)
                   .addComponent(partsOfSpeechBox))
                   .addGroup(layout.createSequentialGroup()
                   .addComponent(lab6)
                   .addComponent(POSAttribListTextField)
                   .addComponent(POSAttribListButton))
                   .addComponent(unionBox)
                   .addGroup(GroupLayout.Alignment.CENTER, layout.createSequentialGroup()
                   .addComponent(confirm)
                   .addComponent(cancel));

        }

        // Vertically, the same rows appear in the same order, each as a parallel group so that a
        // label and its controls share a line.
        GroupLayout.SequentialGroup vert = layout.createSequentialGroup();

        if (displaySubmatrixOption)
        {
            // The row order here has to match the horizontal groups above, or labels and controls
            // would appear on different lines.
            vert.addGroup(layout.createParallelGroup().addComponent(lab1).addComponent(dPanel,GroupLayout.Alignment.LEADING))
                .addGroup(layout.createParallelGroup().addComponent(lab7).addComponent(submatPanel,GroupLayout.Alignment.LEADING))
                .addGroup(layout.createParallelGroup().addComponent(lab8).addComponent(submatrixFileField).addComponent(submatrixButton))
                .addGroup(layout.createParallelGroup().addComponent(allwindowLabel).addComponent(allWindow))
                .addGroup(layout.createParallelGroup().addComponent(lab2).addComponent(windowSizeBox,GroupLayout.Alignment.LEADING))
                .addGroup(layout.createParallelGroup().addComponent(lab3).addComponent(stopUnitBox,GroupLayout.Alignment.LEADING))
                .addGroup(layout.createParallelGroup().addComponent(lab4).addComponent(stopUnitValueBox,GroupLayout.Alignment.LEADING))
                .addGroup(layout.createParallelGroup().addComponent(lab5).addComponent(partsOfSpeechBox,GroupLayout.Alignment.LEADING))
                .addGroup(layout.createParallelGroup().addComponent(lab6).addComponent(POSAttribListTextField).addComponent(POSAttribListButton,GroupLayout.Alignment.LEADING))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lab9).addComponent(metaThesField).addComponent(metaThesButton))
                .addComponent(useMasterBox).addComponent(unionBox)
                .addGroup(layout.createParallelGroup().addComponent(confirm,GroupLayout.Alignment.CENTER).addComponent(cancel,GroupLayout.Alignment.CENTER));
        }
        else
        {
            vert.addGroup(layout.createParallelGroup().addComponent(lab1).addComponent(dPanel,GroupLayout.Alignment.LEADING))
                .addGroup(layout.createParallelGroup().addComponent(allwindowLabel).addComponent(allWindow,GroupLayout.Alignment.LEADING))
                .addGroup(layout.createParallelGroup().addComponent(lab2).addComponent(windowSizeBox,GroupLayout.Alignment.LEADING))
                .addGroup(layout.createParallelGroup().addComponent(lab3).addComponent(stopUnitBox,GroupLayout.Alignment.LEADING))
                .addGroup(layout.createParallelGroup().addComponent(lab4).addComponent(stopUnitValueBox,GroupLayout.Alignment.LEADING))
                .addGroup(layout.createParallelGroup().addComponent(lab5).addComponent(partsOfSpeechBox,GroupLayout.Alignment.LEADING))
                .addGroup(layout.createParallelGroup().addComponent(lab6).addComponent(POSAttribListTextField).addComponent(POSAttribListButton,GroupLayout.Alignment.LEADING))
                .addComponent(unionBox)
                .addGroup(layout.createParallelGroup().addComponent(confirm,GroupLayout.Alignment.CENTER).addComponent(cancel,GroupLayout.Alignment.CENTER));
        }

        // linkSize without an axis links both width and height, so all labels take the size of the
        // widest label and all inputs line up in one column.
        if (displaySubmatrixOption)
        {
            layout.linkSize(new Component[]{lab1,lab2,lab3,lab4,lab5,lab6,lab7,lab8,allwindowLabel,lab9});
            layout.linkSize(new Component[]{stopUnitBox,partsOfSpeechBox,windowSizeBox,stopUnitValueBox,POSAttribListTextField,submatrixFileField,metaThesField});
        }
        else
        {
            layout.linkSize(new Component[]{lab1,lab2,lab3,lab4,lab5,allwindowLabel,lab6});
            layout.linkSize(new Component[]{stopUnitBox,partsOfSpeechBox,windowSizeBox,stopUnitValueBox,POSAttribListTextField});
        }
        // Confirm and Cancel get the same size.
        layout.linkSize(new Component[]{confirm,cancel});
        layout.setHorizontalGroup(horiz);
        layout.setVerticalGroup(vert);


        // Pack and show
        this.pack();
        this.setResizable(false);
        // The dialog is centered on the parent, so parent must be non-null. For example, a parent
        // at x=100 with width 800 has its center at 500, and a dialog 400 wide is placed with its
        // left edge at 300.
        int x = parent.getX() + (parent.getWidth()/2);
        int y = parent.getY() + (parent.getHeight()/2);
        this.setLocation(x - (this.getWidth()/2), y - (this.getHeight()/2));
        // This call blocks until confirm, cancel or window closing ends the modal loop.
        this.setVisible(true);
    }

    /**
     * Branches are matched by action command string; an unmatched command does nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        /**************************
	  NETWORK PANEL BUTTON ACTIONS
        ***************************/
        if(e.getActionCommand().equals("Unidirectional"))
        {
            selectedDirectionality = e.getActionCommand();
        }
        else if(e.getActionCommand().equals("Bidirectional"))
        {
            selectedDirectionality = e.getActionCommand();
        }
        else if(e.getActionCommand().equals("stopUnitBox"))
        {
            // Choosing "All" disables the value box, and confirm then records a stop unit value of
            // "1" instead of reading the box.
            selectedStopUnit = stopUnitBox.getSelectedItem().toString();
            if (selectedStopUnit.equals("All"))
            {
                stopUnitValueBox.setEnabled(false);
            }
            else
            {
                stopUnitValueBox.setEnabled(true);
            }
        }
        else if(e.getActionCommand().equals("UseMasterFormat"))
        {
            // The flag always follows the checkbox's current state, so repeated clicks toggle it.
            if(useMasterBox.isSelected()) useMasterFormat = true;
            else useMasterFormat = false;
        }
        else if(e.getActionCommand().equals("confirm"))  //Confirm was pressed
        {
            // Check if POS attributes list and submatrix files have selections
            if (POSAttribListButton.isEnabled() && POSAttribListTextField.getText().length() == 0)
            {
                // Each validation failure shows an error and returns without disposing, so the
                // user can correct the input. Checks run in a fixed order: attribute list file,
                // submatrix file, thesaurus, stop unit value, then window size.
                JOptionPane.showMessageDialog(NetworkPanel.this,
                        "Error: A POS Attributes List file must be specified.",
                        "ERROR", JOptionPane.ERROR_MESSAGE);
                return;
            }
            else if (submatrixButton.isEnabled() && submatrixFileField.getText().length() == 0)
            {
                JOptionPane.showMessageDialog(NetworkPanel.this,
                        "Error: A Submatrix Selection file must be specified.",
                        "ERROR", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Check if meta network thesaurus has a selection
            if (displaySubmatrixOption && metaThesField.getText().trim().isEmpty())
            {
                // This error is reported through OutputViewer.badMessage rather than JOptionPane.
                OutputViewer.badMessage("Error: A meta network thesaurus must be specified.");
                return;
            }

            // Check if stop unit value is valid
            if (stopUnitValueBox.isEnabled())
            {
                // Surrounding spaces are trimmed before parsing. For example, " 007 " parses to 7
                // and is stored as "7", while "3.5" or any value beyond the int range throws
                // NumberFormatException.
                String stopUnitValueString = stopUnitValueBox.getText().trim();
                int stopUnitValueInt;

                try
                {
                    stopUnitValueInt = Integer.parseInt(stopUnitValueString);
                    // The value is stored before the range check, so the zero-or-negative branch
                    // below resets it to "null".
                    selectedStopUnitValue = stopUnitValueInt+"";
                }
                catch (NumberFormatException nfe)
                {
                    String error = "Error: A valid integer value must be specified\n" +
                                   "for the Stop Unit Value field.";
                    JOptionPane.showMessageDialog(NetworkPanel.this,
                            error, "ERROR", JOptionPane.ERROR_MESSAGE);
                    stopUnitValueBox.grabFocus();
                    stopUnitValueBox.selectAll();
                    return;
                }

                // Zero and negative numbers are rejected; for example, "0" fails here, while "1"
                // passes.
                if (stopUnitValueInt <= 0)
                {
                    String error = "Error: A value greater than zero must\n" +
                                   "be entered for the Stop Unit Value field.";
                    selectedStopUnitValue = "null";
                    JOptionPane.showMessageDialog(NetworkPanel.this,
                            error, "ERROR", JOptionPane.ERROR_MESSAGE);
                    stopUnitValueBox.grabFocus();
                    stopUnitValueBox.selectAll();
                    return;
                }
            }
            else
            {
                // The box is disabled only when the stop unit is "All", and in that case the value
                // is fixed at "1".
                selectedStopUnitValue = "1";
            }

            // Check if the window size is valid
            if (!useAllWordsWindowSize)
            {
                // This parses the same way as the stop unit value. A failure here returns after
                // selectedStopUnitValue has already been updated, and a later confirm recomputes
                // it.
                String windowSizeString = windowSizeBox.getText().trim();
                int windowSizeInt;

                try
                {
                    windowSizeInt = Integer.parseInt(windowSizeString);
                    selectedWindowSize = windowSizeInt+"";
                }
                catch (NumberFormatException nfe)
                {
                    String error = "Error: A valid integer value must be specified\n" +
                                   "for the Window Size field.";
                    JOptionPane.showMessageDialog(NetworkPanel.this,
                            error, "ERROR", JOptionPane.ERROR_MESSAGE);
                    windowSizeBox.grabFocus();
                    windowSizeBox.selectAll();
                    return;
                }

                // The window size must be at least 2; for example, "1" is rejected, while "2"
                // passes.
                if (windowSizeInt <= 1)
                {
                    String error = "Error: A value greater than 1 must\n" +
                                   "be entered for the Window Size field.";

                    JOptionPane.showMessageDialog(NetworkPanel.this,
                            error, "ERROR", JOptionPane.ERROR_MESSAGE);
                    windowSizeBox.grabFocus();
                    windowSizeBox.selectAll();
                    selectedWindowSize = "null";
                    return;
                }
            }
            else
            {
                // In all-words mode, the stored size is "2" whatever the box holds; callers tell
                // the mode apart through isUsingAllWordsAsWindowSize.
                selectedWindowSize = "2";
            }

            // All-words mode overrides the combo's stop unit, which is disabled in that mode.
            if (useAllWordsWindowSize) selectedStopUnit = "Sentence";

            // Disposing ends the modal wait in the constructor, and the fields keep their values
            // for the getters.
            dispose();
        }
        else if(e.getActionCommand().equals("cancel"))  //Cancel was pressed
        {
            // Only the values read by getParameters are reset; the text fields and checkboxes keep
            // their contents.
            selectedDirectionality = "null";
            selectedWindowSize = "null";
            selectedStopUnit = "null";
            selectedStopUnitValue = "null";
            selectedPartsOfSpeech = "null";
            selectedSubmatrix = "null";
            dispose();
        }
        else if(e.getActionCommand().equals("partsOfSpeechBox"))
        {
            // In file mode, the value is "file:" followed by the current path, which is empty
            // until Browse succeeds, and confirm rejects that empty path.
            if (partsOfSpeechBox.getSelectedItem().equals(POSAttribListOption))
            {
                POSAttribListButton.setEnabled(true);
                selectedPartsOfSpeech = "file:" + POSAttribListTextField.getText();
            }
            else
            {
                // Leaving file mode clears the path, so choosing file mode again requires a new
                // Browse before confirm is accepted.
                POSAttribListButton.setEnabled(false);
                if (POSAttribListTextField.getText().length() > 0)
                {
                    POSAttribListTextField.setText("");
                }
                // The value is stored as the option label, that is "No", "Standard" or
                // "Aggregation".
                selectedPartsOfSpeech = partsOfSpeechBox.getSelectedItem().toString();
            }
        }
        else if(e.getActionCommand().equals("POSAttribListBrowse"))  //Browse was pressed
        {
            // The chooser opens in Vars.cwd, allows one file, and offers only the filter built
            // with "csv".
            JFileChooser chooser = new JFileChooser(Vars.cwd);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setMultiSelectionEnabled(false);
            chooser.addChoosableFileFilter(new ConfigFileFilter("csv"));
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setDialogTitle("Select a POS Attributes List File:");
            chooser.setApproveButtonText("Select");

            int returnVal = chooser.showOpenDialog(NetworkPanel.this);

            if(returnVal==JFileChooser.APPROVE_OPTION)
            {
                String approvedFile = chooser.getSelectedFile().getPath();
                POSAttribListTextField.setText(approvedFile);
                // The stored value is the path with a "file:" prefix, for example
                // "file:/data/pos.csv".
                selectedPartsOfSpeech = "file:" + approvedFile;
            }
            else
            {
                // Cancelling the chooser keeps the previous path and value.
                return;
            }
        }
        else if(e.getActionCommand().equals("yesSubmatrix"))
        {
            // Only the browse button is enabled here; selectedSubmatrix stays "No" until a file is
            // chosen, and confirm meanwhile requires one.
            submatrixButton.setEnabled(true);
        }
        else if(e.getActionCommand().equals("noSubmatrix"))
        {
            // This resets the value and the path, and disabling Browse drops the file requirement
            // at confirm.
            selectedSubmatrix = "No";
            if (submatrixFileField.getText().length() > 0)
            {
                submatrixFileField.setText("");
            }
            submatrixButton.setEnabled(false);
        }
        else if(e.getActionCommand().equals("submatrixBrowse"))  //Browse was pressed
        {
            JFileChooser chooser = new JFileChooser(Vars.cwd);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setMultiSelectionEnabled(false);
            chooser.addChoosableFileFilter(new ConfigFileFilter("txt"));
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setDialogTitle("Select a Submatrix Selection File:");
            chooser.setApproveButtonText("Select");

            int returnVal = chooser.showOpenDialog(NetworkPanel.this);

            if(returnVal==JFileChooser.APPROVE_OPTION)
            {
                submatrixFileField.setText(chooser.getSelectedFile().getPath());
                // The submatrix value uses the same "file:" prefix as the attribute list, for
                // example "file:/data/sub.txt".
                selectedSubmatrix = "file:" + submatrixFileField.getText();
            }
            else
            {
                return;
            }
        }
        else if(e.getActionCommand().equals("MetaBrowse"))
        {
            // The chooser's Select and Cancel buttons get icons by their label text.
            AutoMapJFileChooser chooser = new AutoMapJFileChooser(Vars.cwd);  //user chooses file
            chooser.addChoosableFileFilter(new ConfigFileFilter("csv"));
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setMultiSelectionEnabled(false);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Select Meta Network Thesaurus");
            chooser.setApproveButtonText("Select");
            chooser.setChooserButtonIcon(new ImageIcon(Vars.icons+"filenetwork.png"),"Select");
            chooser.setChooserButtonIcon(new ImageIcon(Vars.icons+"filecancel.png"),"Cancel");
            int returnVal = chooser.showOpenDialog(NetworkPanel.this);
            if(returnVal==JFileChooser.APPROVE_OPTION)
            {
                File f = chooser.getSelectedFile();
                // isFile rejects directories and missing paths; on rejection the thesaurus field
                // keeps its previous text.
                if(f.isFile())
                {
                    metaThesField.setText(f.getPath());
                }
                else
                {
                    OutputViewer.badMessage("Specified file is not a valid file.\nPlease choose a valid file.");
                }
            }
        }
        else if (e.getActionCommand().equals("yesAllWindow"))
        {
            // All-words mode disables the window size and stop unit controls, so confirm skips
            // window size parsing.
            windowSizeBox.setEnabled(false);
            stopUnitBox.setEnabled(false);
            useAllWordsWindowSize = true;
        }
        else if (e.getActionCommand().equals("noAllWindow"))
        {
            // Turning all-words mode off re-enables both controls, and confirm reads them again;
            // the stop unit value box's enabled state is left as the stop unit combo set it.
            windowSizeBox.setEnabled(true);
            stopUnitBox.setEnabled(true);
            useAllWordsWindowSize = false;
        }
    }

    /**
     * The values are joined in a fixed order: directionality, window size, stop unit, stop unit
     * value, parts of speech, then the submatrix value in meta mode only. For example,
     * "Unidirectional,3,Clause,2,Standard" or
     * "Bidirectional,2,Sentence,1,file:/p.csv,file:/s.txt".
     */
    public String getParameters()
    {
        String parameters = selectedDirectionality+","+selectedWindowSize+","+selectedStopUnit+","+selectedStopUnitValue+","+selectedPartsOfSpeech;

        if (displaySubmatrixOption)
        {
            parameters += ","+selectedSubmatrix;
        }

        return parameters;
    }

    /**
     * This reflects the checkbox state at its last click, even if the user cancelled.
     */
    public boolean usingMasterFormat()
    {
        return useMasterFormat;
    }

    /**
     * The text is returned untrimmed; outside meta mode the field is never shown, so the result is
     * empty.
     */
    public String getMetaThes()
    {
        return metaThesField.getText();
    }

    /**
     * This reads the checkbox directly, so it can be true even after Cancel.
     */
    public boolean createUnion()
    {
        return unionBox.isSelected();
    }

    /**
     * The flag is set by the all-words radios and is not reset by Cancel or window closing.
     */
    public boolean isUsingAllWordsAsWindowSize()
    {
        return useAllWordsWindowSize;
    }
}
