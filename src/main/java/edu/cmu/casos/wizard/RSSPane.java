/*
 * Dialog pane that gathers the settings for the RSS extractor: a feed URL, whether to download
 * linked content, an optional script file and an optional streaming interval in hours and minutes.
 * A document listener on the URL field keeps url in step with the text and enables Run only while
 * it is non-empty. getParameters turns the checkbox and URL into an argument list. The buttons
 * built here are handed to BottomPane, and actionPerformed dispatches on the cancel, clear,
 * getScript, stream and submit commands; submit stores the interval in time and closes the pane.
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

public class RSSPane extends ExtractorPane {

	private static final long serialVersionUID = 8250860184523622084L;
	private String url;
	private JTextField urlField;
	private JTextField scriptField;
	private JCheckBox fetchlinks;
	private JCheckBox streamingCheckBox;
	private JButton submit;
	private JButton cancel;
	private JButton getScriptFileButton;
	private JButton clear;
	private JFormattedTextField hours;
	private JFormattedTextField mins;

	/**
	 * Creates the buttons, the streaming checkbox and the script field, which the constructor
	 * passes to BottomPane. The URL field, the fetch checkbox and the time fields are created
	 * later, in the constructor.
	 */
	private void init() {
		this.url = null;
		this.urlField = null;
		this.fetchlinks = null;
		this.mins = null;
		this.hours = null;
		this.submit = new JButton("    Run     ");
		this.cancel = new JButton("   Cancel   ");
		this.getScriptFileButton = new JButton("  Browse  ");
		this.clear = new JButton("   Clear    ");
		this.streamingCheckBox = new JCheckBox();
		this.scriptField = new JTextField();

	}

	public RSSPane(JFrame parent) {
		super(parent, "RSS Extractor");
		this.init();

		try {
			// The masks allow three digits of hours and two of minutes, with unfilled positions
			// shown as 0, so blank values read 000 and 00.
			MaskFormatter hoursMask = new MaskFormatter("###");
			hoursMask.setPlaceholderCharacter('0');
			MaskFormatter minsMask = new MaskFormatter("##");
			minsMask.setPlaceholderCharacter('0');

			hours = new JFormattedTextField(hoursMask);
			mins = new JFormattedTextField(minsMask);
		} catch (Exception e) {
		}

		this.setLayout(new BorderLayout(5, 5));
		JPanel RunProgram = new JPanel();
		RunProgram.setLayout(new BoxLayout(RunProgram, BoxLayout.PAGE_AXIS));
		RunProgram.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Run Program"),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		this.fetchlinks = new JCheckBox("Download content linked to in feed entries");
		JPanel fetchlinksPanel = new JPanel(new BorderLayout(5, 5));
		fetchlinksPanel.add(this.fetchlinks, BorderLayout.WEST);

		JLabel urlLabel = new JLabel("* Please enter the RSS feed url:");
		this.urlField = new JTextField();
		this.urlField.setActionCommand("urlField");
		// The pane listens to the URL document, so url and the Run button follow each edit.
		this.urlField.getDocument().addDocumentListener(this);

		JPanel urlPanel = new JPanel();
		urlPanel.setLayout(new BorderLayout(5, 5));
		urlPanel.add(urlLabel, BorderLayout.NORTH);
		urlPanel.add(this.urlField, BorderLayout.SOUTH);

		JPanel RSSRun = new JPanel();
		RSSRun.setLayout(new BoxLayout(RSSRun, BoxLayout.Y_AXIS));
		RSSRun.add(fetchlinksPanel);
		RSSRun.add(Box.createRigidArea(new Dimension(5, 5)));
		RSSRun.add(urlPanel);

		RSSRun.add(Box.createRigidArea(new Dimension(5, 5)));
		RSSRun.add(new BottomPane(this, this.scriptField, this.submit,
				this.cancel, this.getScriptFileButton, this.streamingCheckBox,
				this.hours, this.mins, this.clear));
		RunProgram.add(RSSRun);

		JPanel mainTop = new JPanel(new BorderLayout(5, 5));

		JPanel setTop = new JPanel(new BorderLayout(5, 5));
		setTop.add(RunProgram, BorderLayout.NORTH);
		mainTop.add(setTop, BorderLayout.CENTER);
		this.add(mainTop, BorderLayout.NORTH);
		pack();

	}

	/**
	 * Returns every field to its blank state and makes the time fields read-only, matching the now
	 * unticked streaming box.
	 */
	@Override
	public void clear() {
		this.url = null;
		this.urlField.setText("");

		this.fetchlinks.setSelected(false);
		this.scriptField.setText("");
		this.script = null;
		this.streamingCheckBox.setSelected(false);
		this.hours.setText("000");
		this.mins.setText("00");
		this.hours.setEditable(false);
		this.mins.setEditable(false);
	}

	/**
	 * Returns null when no URL has been entered. Otherwise it returns the flag, if ticked,
	 * followed by the URL, for example --fetch-links then the feed URL.
	 */
	@Override
	public List<String> getParameters() {
		if (this.url == null || url.isEmpty())
			return null;

		List<String> list = new ArrayList<String>();

		if (this.fetchlinks.isSelected())
			list.add("--fetch-links");

		list.add(this.url);
		return list;

	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		// Either the URL document or the script document can raise this event, so the event's
		// document decides which value is updated; Run is re-evaluated after either one.
		if (e.getDocument().equals(this.urlField.getDocument()))
			this.url = this.urlField.getText();
		else if (e.getDocument().equals(this.scriptField.getDocument())) {
			this.script = this.scriptField.getText();
		}

		if (this.url == null || url.isEmpty())
			this.submit.setEnabled(false);
		else
			this.submit.setEnabled(true);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// cancel resets all fields before closing the pane.
		if (e.getActionCommand().equals("cancel")) {
			clear();
			this.dispose();
		} else if (e.getActionCommand().equals("clear")) {
			clear();
		} else if (e.getActionCommand().equals("getScript")) {
			JFileChooser chooser = new JFileChooser(Vars.cwd);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setDialogTitle("Select script file");
			chooser.setApproveButtonText("Select");
			int returnVal = chooser.showOpenDialog(Vars.parentFrame);
			// Dismissing the chooser leaves the previous script choice untouched.
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
			this.scriptField.setText(chooser.getSelectedFile().getPath());
			this.script = this.scriptField.getText();
		} else if (e.getActionCommand().equals("stream")) {
			// Editability follows the checkbox, and both fields are reset to zero on every toggle,
			// so unticking the box discards any interval.
			this.hours.setEditable(this.streamingCheckBox.isSelected());
			this.mins.setEditable(this.streamingCheckBox.isSelected());
			this.hours.setText("000");
			this.mins.setText("00");
		} else if (e.getActionCommand().equals("submit")) {
			// The leading 0 lets an empty field parse as zero. Example: hours 002 and mins 30
			// parse as 2 and 30, giving 2 * MILLIS_PER_HOUR + 30 * MILLIS_PER_MIN.
			this.time = Long.parseLong("0" + this.hours.getText()) * MILLIS_PER_HOUR
					+ Long.parseLong("0" + this.mins.getText()) * MILLIS_PER_MIN;
			this.dispose();
		}

	}
}
