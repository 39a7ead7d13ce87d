/*
 * Lays out the bottom strip of an extractor dialog from components the caller creates and owns,
 * and registers the parent ExtractorPane as their listener. Each button or checkbox gets an action
 * command ("getScript", "stream", "submit", "cancel", "clear") that the parent dispatches on. The
 * text fields report edits through their documents. The panel only arranges and wires the
 * components; all state and reactions stay in the parent.
 */
package edu.cmu.casos.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Vertical stack of three rows: script-file chooser, Run/Clear/Cancel options, and streaming
 * controls with hour and minute fields.
 */
public class BottomPane extends JPanel {

    private static final long serialVersionUID = -3471721874096497915L;

    /**
     * Same as the full constructor with addRequiredField set to true, so the required-fields note
     * is shown.
     */
    public BottomPane(ExtractorPane parent, JTextField scriptField,
            JButton submit, JButton cancel, JButton getScriptFileButton,
            JCheckBox streamingCheckBox, JFormattedTextField hours,
            JFormattedTextField mins, JButton clear) {

        this(parent, scriptField, submit, cancel, getScriptFileButton,
                streamingCheckBox, hours, mins, clear, true);
    }

    /**
     * Every component argument must be non-null, since each one is configured or added to a panel
     * here. Passing the same component to two BottomPanes would move it into the last one built.
     */
    public BottomPane(ExtractorPane parent, JTextField scriptField,
            JButton submit, JButton cancel, JButton getScriptFileButton,
            JCheckBox streamingCheckBox, JFormattedTextField hours,
            JFormattedTextField mins, JButton clear, boolean addRequiredField) {
        JLabel scriptLabel, streamLabel, hoursLabel, minsLabel;
        JPanel scriptingPanel, streamingPanel, streamingPanelTop,
                streamingPanelBot, optionsPane, centerOptionsPane;
        JLabel requiredFields;

        scriptLabel = new JLabel("Script file for post-extraction analysis:");
        // The parent hears each edit of the script path, so it can keep its own copy of the value
        // current.
        scriptField.getDocument().addDocumentListener(parent);
        getScriptFileButton.setActionCommand("getScript");
        getScriptFileButton.addActionListener(parent);
        scriptingPanel = new JPanel();
        scriptingPanel.setLayout(new BorderLayout(5, 5));
        scriptingPanel.add(scriptLabel, BorderLayout.NORTH);
        scriptingPanel.add(scriptField, BorderLayout.CENTER);
        scriptingPanel.add(getScriptFileButton, BorderLayout.EAST);

        // Toggling the checkbox reaches the parent as the "stream" command; the checkbox does not
        // change the hour and minute fields by itself.
        streamingCheckBox.setActionCommand("stream");
        streamingCheckBox.addActionListener(parent);

        // The hour and minute fields start read-only, and only the parent can make them editable.
        // Their document listeners still let the parent read any values set there.
        hours.setEditable(false);
        hours.getDocument().addDocumentListener(parent);

        hours.setColumns(3);

        mins.setEditable(false);
        mins.getDocument().addDocumentListener(parent);
        mins.setColumns(3);

        streamLabel = new JLabel("Stream extraction:");
        hoursLabel = new JLabel("Hours:");
        minsLabel = new JLabel("Minutes:");

        streamingPanel = new JPanel();

        streamingPanelTop = new JPanel();
        streamingPanelBot = new JPanel();

        streamingPanelTop.add(streamLabel);
        streamingPanelTop.add(streamingCheckBox);
        streamingPanelBot.add(hoursLabel);
        streamingPanelBot.add(hours);
        streamingPanelBot.add(minsLabel);
        streamingPanelBot.add(mins);

        streamingPanel.setLayout(new BoxLayout(streamingPanel,
                BoxLayout.Y_AXIS));
        streamingPanel.add(streamingPanelTop);
        streamingPanel.add(streamingPanelBot);
        
       
        
        // if this flag is on (default), show the required-fields note;
        // otherwise a blank label of the same width
        requiredFields=null;
        if(addRequiredField){      
             requiredFields = new JLabel("  * Required Fields To Run Program");
          }else{
             requiredFields = new JLabel("                                  ");
          }
      
        submit.setActionCommand("submit");
        submit.addActionListener(parent);
        // Run starts disabled, so the parent must enable it once its required inputs are filled.
        submit.setEnabled(false);
        cancel.setActionCommand("cancel");
        cancel.addActionListener(parent);
        clear.setActionCommand("clear");
        clear.addActionListener(parent);

        optionsPane = new JPanel();

        optionsPane.setLayout(new BorderLayout(5, 5));
        centerOptionsPane = new JPanel();
        centerOptionsPane.setLayout(new BorderLayout(5, 5));
        centerOptionsPane.add(clear, BorderLayout.WEST);
        centerOptionsPane.add(requiredFields, BorderLayout.EAST);

        optionsPane.add(submit, BorderLayout.EAST);
        optionsPane.add(cancel, BorderLayout.WEST);
        optionsPane.add(centerOptionsPane, BorderLayout.CENTER);

        // Rigid 5x5 areas keep a fixed gap below each of the three rows in the vertical stack.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(scriptingPanel);
        add(Box.createRigidArea(new Dimension(5, 5)));
        add(optionsPane);
        add(Box.createRigidArea(new Dimension(5, 5)));
        add(streamingPanel);
        add(Box.createRigidArea(new Dimension(5, 5)));
    }

}
