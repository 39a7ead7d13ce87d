/*
 * Builds a dialog for the blogs extractor that gathers a feed URL, an optional script path and a
 * streaming interval. The constructor lays out a URL field and passes the script field, buttons,
 * checkbox and interval fields to a BottomPane. This class listens to the URL field's document and
 * handles the buttons' action commands. Typing keeps url in step and enables Run only for a
 * non-empty URL. Submit reads every field into url and the inherited script and time fields, then
 * closes the dialog, and getParameters exposes the URL as a one-element list.
 */
package edu.cmu.casos.wizard;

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
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.MaskFormatter;

/**
 * Dialog that collects a blog feed URL plus an optional script and streaming interval for the
 * blogs extractor.
 */
public class BlogsPane extends ExtractorPane {
    private static final long serialVersionUID = 1015515027304008749L;
    private JTextField urlField;
    private JTextField scriptField;
    private String url;
    private JButton submit;
    private JButton cancel;
    private JButton getScriptFileButton;
    private JButton clear;
    private JCheckBox streamingCheckBox;
    private JFormattedTextField hours;
    private JFormattedTextField mins;

    /**
     * Creates the buttons, checkbox and script field that the constructor lays out. It must run
     * before the layout code, because BottomPane is given these exact objects.
     */
    private void init() {
        urlField = null;
        url = null;
        mins = null;
        hours = null;
        submit = new JButton("    Run     ");
        cancel = new JButton("   Cancel   ");
        // The padding spaces make the button labels look roughly equal in width.
        getScriptFileButton = new JButton("  Browse  ");
        clear = new JButton("   Clear    ");
        streamingCheckBox = new JCheckBox();
        scriptField = new JTextField();
    }

    public BlogsPane(JFrame parent) {
        super(parent, "Blogs Extractor");
        init();
        setLayout(new BorderLayout(5, 5));
        try {
            // The masks allow up to 999 hours and 99 minutes, with empty places shown as '0'.
            MaskFormatter hoursMask = new MaskFormatter("###");
            hoursMask.setPlaceholderCharacter('0');
            MaskFormatter minsMask = new MaskFormatter("##");
            minsMask.setPlaceholderCharacter('0');
            hours = new JFormattedTextField(hoursMask);
            mins = new JFormattedTextField(minsMask);
        } catch (Exception ignored) {
        }
        JPanel RunProgram = new JPanel();
        RunProgram.setLayout(new BoxLayout(RunProgram, BoxLayout.PAGE_AXIS));
        RunProgram.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder("Run Program"),
                        BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        JLabel URLLabel = new JLabel("* Please enter the blog feed URL:");
        urlField = new JTextField();
        // Only the URL field is registered here. Changes to the script field reach this pane only
        // if BottomPane registers it.
        urlField.getDocument().addDocumentListener(this);
        urlField.setToolTipText("E.g. http://blogname.blogspot.com/feeds");
        JPanel URLPanel = new JPanel();
        URLPanel.setLayout(new BorderLayout(5, 5));
        URLPanel.add(URLLabel, BorderLayout.NORTH);
        URLPanel.add(urlField, BorderLayout.SOUTH);
        JPanel BlogsRun = new JPanel();
        BlogsRun.setLayout(new BoxLayout(BlogsRun, BoxLayout.Y_AXIS));
        BlogsRun.add(URLPanel);
        BlogsRun.add(Box.createRigidArea(new Dimension(5, 5)));
        // BottomPane shares the same button, checkbox and field objects, so enabling Run or
        // resetting a field in this class changes what BottomPane shows.
        BlogsRun.add(new BottomPane(this, scriptField, submit, cancel, getScriptFileButton, streamingCheckBox, hours, mins, clear));
        RunProgram.add(BlogsRun);
        JPanel mainTop = new JPanel(new BorderLayout(5, 5));
        JPanel setTop = new JPanel(new BorderLayout(5, 5));
        setTop.add(RunProgram, BorderLayout.NORTH);
        mainTop.add(setTop, BorderLayout.CENTER);
        add(mainTop, BorderLayout.NORTH);
        // pack sizes the dialog to fit the preferred sizes of the panels added above.
        pack();
    }

    @Override
    public void clear() {
        // Resets every input to its empty state. The interval fields become read-only to match the
        // unticked streaming box.
        url = null;
        script = null;
        time = 0;
        urlField.setText("");
        scriptField.setText("");
        streamingCheckBox.setSelected(false);
        hours.setText("000");
        mins.setText("00");
        hours.setEditable(false);
        mins.setEditable(false);
    }

    @Override
    public List<String> getParameters() {
        // A missing or empty URL returns null rather than an empty list, to signal that there is
        // nothing to run.
        if (url == null || url.isEmpty())
            return null;
        // Otherwise the list holds just the URL, and the script and time values are not part of
        // it.
        List<String> list = new ArrayList<>();
        list.add(url);
        return list;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // Compares documents to find which field changed, so one listener method can serve both
        // the URL field and the script field.
        if (e.getDocument().equals(urlField.getDocument())) {
            url = urlField.getText();
        } else if (e.getDocument().equals(scriptField.getDocument())) {
            script = scriptField.getText();
        }
        // Run is enabled only while the URL holds text. For example, deleting the last character
        // leaves an empty string, which disables Run again.
        if (url == null || url.equals("")) {
            submit.setEnabled(false);
        } else {
            submit.setEnabled(true);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("cancel")) {
            clear();
            dispose();
        } else if (e.getActionCommand().equals("clear")) {
            clear();
        } else if (e.getActionCommand().equals("getScript")) {
            // The chooser starts in Vars.cwd and accepts only files. An approved path is copied
            // into both the field and script.
            JFileChooser chooser = new JFileChooser(Vars.cwd);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Select script file");
            chooser.setApproveButtonText("Select");
            int returnVal = chooser.showOpenDialog(Vars.parentFrame);
            // Cancelling or closing the chooser returns early and leaves the previous script path
            // in place.
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            scriptField.setText(chooser.getSelectedFile().getPath());
            script = scriptField.getText();
        } else if (e.getActionCommand().equals("stream")) {
            // Turning streaming on or off always resets both fields to zero, so an interval never
            // survives a toggle.
            hours.setEditable(streamingCheckBox.isSelected());
            hours.setText("000");
            mins.setEditable(streamingCheckBox.isSelected());
            mins.setText("00");
        } else if (e.getActionCommand().equals("submit")) {
            // The fields are read again here rather than relying on the listener's copies, so
            // submit uses the text as it stands when Run is pressed.
            url = urlField.getText();
            script = scriptField.getText();
            // The leading "0" keeps parsing from failing on an empty field. For example 002 hours
            // and 30 minutes gives 2*3600000 + 30*60000 = 9000000 ms.
            time = Long.parseLong("0" + hours.getText()) * MILLIS_PER_HOUR + Long.parseLong("0" + mins.getText()) * MILLIS_PER_MIN;
            // The dialog closes only after url, script and time have all been set.
            dispose();
        }
    }
}
