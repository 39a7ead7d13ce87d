/*
 * Dialog that collects the inputs for a CSV column extraction: an input file, structured and
 * unstructured column specs, and an optional script file. Edits in each text field reach
 * changedUpdate, which keeps a string copy of each field and enables Run only when the input file
 * and both column specs are non-empty. Browse buttons fill fields through file choosers. Run
 * filters the column specs down to the accepted characters and closes the dialog. The caller then
 * reads the values through getParameters and getScriptFile. Clear and Cancel reset every field and
 * its stored value.
 */
package edu.cmu.casos.wizard;

import edu.cmu.casos.gui.ConfigFileFilter;
import edu.cmu.casos.gui.Vars;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

/**
 * Control pane for CSV extracting.
 */
public class CSVPane extends ExtractorPane
  {

    private static final long serialVersionUID = 5267603003754310293L;
    private JButton getInputFileButton;
    private JButton submit, cancel, getScriptFileButton, clear;
    private JTextField structuredField;
    private JTextField unstructuredField;
    private JTextField inputField;
    private JTextField scriptField;

    /**
     * Copies of the field texts, kept in step by changedUpdate. Null means cleared or never set.
     */
    private String structuredList;
    private String unstructuredList;

    private String inputFile;
    private String script;

    /**
     * Creates the buttons the constructor does not replace (cancel, clear) and resets the stored
     * values. Must run before the constructor wires any listeners.
     */
    private void init()
      {
        structuredField = unstructuredField = inputField;
        structuredList = unstructuredList = inputFile = script = null;
        getInputFileButton = null;
        submit = new JButton("    Run     ");
        cancel = new JButton("   Cancel   ");
        getScriptFileButton = new JButton("  Browse  ");
        clear = new JButton("   Clear    ");
        scriptField = new JTextField();
    }

    /**
     * Builds the whole dialog once and packs it. Run begins disabled until changedUpdate sees all
     * required values.
     */
    public CSVPane(JFrame parent)
      {
        super(parent, ".csv Extractor");
        init();
        this.setLayout(new BorderLayout(5, 5));
        // Run Program Options panel creation
        JPanel RunProgram = new JPanel();
        RunProgram.setLayout(new BoxLayout(RunProgram, BoxLayout.PAGE_AXIS));
        RunProgram.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Run Program"),
            BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        JLabel structuredLabel = new JLabel(
            "* Please enter the structured columns, delineated by colons(:):");
        JLabel unstructuredLabel = new JLabel(
            "* Please enter the unstructured columns, delineated by colons(:):");
        JLabel scriptLabel = new JLabel(
            "Script file for post-extraction analysis:");
        JLabel inputLabel = new JLabel("* Input .csv file:");
        structuredField = new JTextField();
        // The pane listens to every field's document so its stored strings follow each edit.
        structuredField.getDocument().addDocumentListener(this);
        // The hint uses the spec syntax that CSVExtractor parses: colon-separated letters or
        // numbers, with hyphen ranges.
        structuredField.setToolTipText("E.g. A:C:D or 1-4:6");
        unstructuredField = new JTextField();
        unstructuredField.getDocument().addDocumentListener(this);
        unstructuredField.setToolTipText("E.g. A:C:D or 1-4:6");
        scriptField = new JTextField();
        scriptField.getDocument().addDocumentListener(this);
        inputField = new JTextField();
        inputField.getDocument().addDocumentListener(this);

        JPanel structuredColumnsPanel = new JPanel();
        structuredColumnsPanel.setLayout(new BorderLayout(5, 5));
        structuredColumnsPanel.add(structuredLabel, BorderLayout.NORTH);
        structuredColumnsPanel.add(structuredField, BorderLayout.SOUTH);
        JPanel unstructuredColumnsPanel = new JPanel();
        unstructuredColumnsPanel.setLayout(new BorderLayout(5, 5));
        unstructuredColumnsPanel.add(unstructuredLabel, BorderLayout.NORTH);
        unstructuredColumnsPanel.add(unstructuredField, BorderLayout.SOUTH);

        getScriptFileButton = new JButton("  Browse ");
        getScriptFileButton.setActionCommand("getScript");
        getScriptFileButton.addActionListener(this);
        JPanel scriptingPanel = new JPanel();
        scriptingPanel.setLayout(new BorderLayout(5, 5));
        scriptingPanel.add(scriptLabel, BorderLayout.NORTH);
        scriptingPanel.add(scriptField, BorderLayout.CENTER);
        scriptingPanel.add(getScriptFileButton, BorderLayout.EAST);

        getInputFileButton = new JButton("  Browse  ");
        getInputFileButton.setActionCommand("getInput");
        getInputFileButton.addActionListener(this);
        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BorderLayout(5, 5));
        inputPanel.add(inputLabel, BorderLayout.NORTH);
        inputPanel.add(inputField, BorderLayout.CENTER);
        inputPanel.add(getInputFileButton, BorderLayout.EAST);

        JLabel requiredFields = new JLabel("  * Required Fields To Run Program");
        submit = new JButton("      Run      ");
        submit.setActionCommand("submit");
        submit.addActionListener(this);
        submit.setEnabled(false);
        // cancel and clear are the buttons made in init, so init must have run before these lines.
        cancel.setActionCommand("cancel");
        cancel.addActionListener(this);
        clear.setActionCommand("clear");
        clear.addActionListener(this);

        JPanel optionsPane = new JPanel();
        optionsPane.setLayout(new BorderLayout(5, 5));
        JPanel centerOptionsPane = new JPanel();
        centerOptionsPane.setLayout(new BorderLayout(5, 5));
        centerOptionsPane.add(clear, BorderLayout.WEST);
        centerOptionsPane.add(requiredFields, BorderLayout.EAST);

        optionsPane.add(submit, BorderLayout.EAST);
        optionsPane.add(cancel, BorderLayout.WEST);
        optionsPane.add(centerOptionsPane, BorderLayout.CENTER);

        // Panel holding the CSV inputs and options
        JPanel CSVRun = new JPanel();
        CSVRun.setLayout(new BoxLayout(CSVRun, BoxLayout.Y_AXIS));
        CSVRun.add(inputPanel);
        CSVRun.add(Box.createRigidArea(new Dimension(5, 5)));
        CSVRun.add(structuredColumnsPanel);
        CSVRun.add(unstructuredColumnsPanel);
        CSVRun.add(Box.createRigidArea(new Dimension(5, 5)));
        CSVRun.add(scriptingPanel);
        CSVRun.add(Box.createRigidArea(new Dimension(5, 5)));
        CSVRun.add(optionsPane);
        CSVRun.add(Box.createRigidArea(new Dimension(5, 5)));

        // pack
        RunProgram.add(CSVRun);
        JPanel mainTop = new JPanel(new BorderLayout(5, 5));
        JPanel setTop = new JPanel(new BorderLayout(5, 5));
        setTop.add(RunProgram, BorderLayout.NORTH);
        mainTop.add(setTop, BorderLayout.CENTER);
        add(mainTop, BorderLayout.NORTH);
        // pack sizes the dialog to fit the nested panels.
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e)
      {
        // The fields are cleared before dispose, which leaves both column specs null.
        // getParameters therefore returns null after Cancel.
        if (e.getActionCommand().equals("cancel"))
          {
            // reset all fields before closing
            clear();
            this.dispose();

        }
        else if (e.getActionCommand().equals("clear"))
          {
            clear();

        }
        else if (e.getActionCommand().equals("getScript"))
          {
            // The chooser opens in the shared working directory and is centred on the shared
            // parent frame.
            JFileChooser chooser = new JFileChooser(Vars.cwd);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Select script file");
            chooser.setApproveButtonText("Select");
            int returnVal = chooser.showOpenDialog(Vars.parentFrame);
            if (returnVal != JFileChooser.APPROVE_OPTION)
              {
                // Closing the chooser without approving leaves the field and the stored value as
                // they were.
                return;
            }
            scriptField.setText(chooser.getSelectedFile().getPath());
            // Also assigned directly, even though the field's document listener may already have
            // recorded the new text.
            script = scriptField.getText();

        }
        else if (e.getActionCommand().equals("getInput"))
          {
            JFileChooser chooser = new JFileChooser(Vars.cwd);
            // With the all-files filter turned off, the chooser lists only files that the csv
            // filter accepts.
            chooser.setFileFilter(new ConfigFileFilter("csv")); 
            chooser.setAcceptAllFileFilterUsed(false);  
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Select input file");
            chooser.setApproveButtonText("Select");
            int returnVal = chooser.showOpenDialog(Vars.parentFrame);
            if (returnVal != JFileChooser.APPROVE_OPTION)
              {
                return;
            }
            inputField.setText(chooser.getSelectedFile().getPath());
            inputFile = inputField.getText();

        }
        else if (e.getActionCommand().equals("submit"))
          {
            // filter the structured and unstructured fields down to
            // acceptable characters
            if (acceptable == null)
              {
                // Built once on the first Run and reused after that.
                acceptable = new ArrayList<Character>();
                for (int i = 'a'; i <= 'z'; i++)
                  {
                    acceptable.add((char) i);
                }
                for (int i = 'A'; i <= 'Z'; i++)
                  {
                    acceptable.add((char) i);
                }
                for (int i = '0'; i <= '9'; i++)
                  {
                    acceptable.add((char) i);
                }
                acceptable.add(':');
                acceptable.add('-');
                acceptable.add('\b');
            }
            // Drops every character outside the accepted set, which includes letters, digits, ':'
            // and '-'. For example, "A: C" becomes "A:C".
            structuredList = "";
            for (int i = 0; i < structuredField.getText().length(); i++)
              {
                if (acceptable.contains(structuredField.getText().charAt(i)))
                  {
                    structuredList += structuredField.getText().charAt(i);
                }
            }
            unstructuredList = "";
            for (int i = 0; i < unstructuredField.getText().length(); i++)
              {
                if (acceptable.contains(unstructuredField.getText().charAt(i)))
                  {
                    unstructuredList += unstructuredField.getText().charAt(i);
                }
            }
            // The dialog closes without running anything itself. The caller reads the filtered
            // specs through getParameters.
            this.dispose();
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e)
      {
        // Stores the text of whichever of the four fields fired the event, then re-checks whether
        // Run may be enabled.
        if (e.getDocument().equals(structuredField.getDocument()))
          {
            structuredList = structuredField.getText();
        }
        else if (e.getDocument().equals(unstructuredField.getDocument()))
          {
            unstructuredList = unstructuredField.getText();
        }
        else if (e.getDocument().equals(inputField.getDocument()))
          {
            inputFile = inputField.getText();
        }
        else if (e.getDocument().equals(scriptField.getDocument()))
          {
            script = scriptField.getText();
        }
        // The script is optional and never affects whether Run is enabled.
        if (((structuredList != null) && (!structuredList.equals("")))
            && ((unstructuredList != null) && (!unstructuredList.equals("")))
            && ((inputFile != null) && (!inputFile.equals("")))
           )
          {
            submit.setEnabled(true);
        }
        else
          {
            submit.setEnabled(false);
        }
    }

    @Override
    public void clear()
      {
        // Each setText("") fires a document event, so changedUpdate runs and disables Run. The
        // nulls are assigned afterwards, so the final stored state is null.
        structuredField.setText("");
        structuredList = null;
        unstructuredField.setText("");
        unstructuredList = null;
        inputField.setText("");
        inputFile = null;
        scriptField.setText("");
        script = null;
    }

    @Override
    public List<String> getParameters()
      {
        // Null tells the caller there is nothing to run, as after Cancel or Clear. inputFile is
        // not checked here and may be null.
        if ((structuredList == null) || (unstructuredList == null)
            || (structuredList.isEmpty()) || (unstructuredList.isEmpty()))
          {
            return null;
        }
        // actual order of the list IS important here...
        List<String> list = new ArrayList<String>();
        // The order (structured spec, unstructured spec, input file) matches the first three
        // arguments in CSVExtractor's usage line.
        list.add(structuredList);
        list.add(unstructuredList);
        list.add(inputFile);
        return list;
    }

    @Override
    public String getScriptFile()
      {
        // May be null when no script was chosen or the fields were cleared.
        return script;
    }

    // used by the submit filter
    private ArrayList<Character> acceptable = null;
}
