/*
 * Builds a dialog that takes a wiki URL and an article name and turns them into an argument list,
 * with an optional crawl-immediate flag. The pane listens to its text fields; changedUpdate
 * mirrors their text into String fields and gates the Run button. A BottomPane receives the shared
 * buttons, the streaming checkbox and the duration fields. actionPerformed handles cancel, clear,
 * script browsing, the streaming toggle and submit, and writes the inherited script and time
 * fields.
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
 * This extractor is similar to the WebExtractor: the parameters are taken directly from the article and URL text
 * fields.
 */
public class WikiPane extends ExtractorPane {

	private static final long serialVersionUID = -756816300281524362L;
	private String urlStr;
	private String articleStr;

	private JTextField articleField;
	private JTextField url;
	private JTextField scriptField;
	private JCheckBox crawlimmediate;
	private JCheckBox streamingCheckBox;
	private JButton submit, cancel, getScriptFileButton, clear;
	private JFormattedTextField hours;
	private JFormattedTextField mins;

	/**
	 * Builds the controls handed to BottomPane before the constructor needs them; the remaining
	 * widgets are created later in the constructor.
	 */
	private void init() {
		articleStr = null;
		urlStr = null;
		url = null;
		articleField = null;
		crawlimmediate = null;
		mins = null;
		hours = null;
		submit = new JButton("    Run     ");
		cancel = new JButton("   Cancel   ");
		getScriptFileButton = new JButton("  Browse  ");
		clear = new JButton("   Clear    ");
		streamingCheckBox = new JCheckBox();
		scriptField = new JTextField();
	}

	public WikiPane(JFrame parent) {
		super(parent, "Wiki Extractor");
		init();

		try {
			MaskFormatter hoursMask = new MaskFormatter("###");
			hoursMask.setPlaceholderCharacter('0');

			MaskFormatter minsMask = new MaskFormatter("##");
			minsMask.setPlaceholderCharacter('0');

			hours = new JFormattedTextField(hoursMask);
			mins = new JFormattedTextField(minsMask);

		} catch (Exception e) {

		}

		setLayout(new BorderLayout(5, 5));

		JPanel RunProgram = new JPanel();
		RunProgram.setLayout(new BoxLayout(RunProgram, BoxLayout.PAGE_AXIS));
		RunProgram.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Run Program"), BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		crawlimmediate = new JCheckBox("Visit articles that are directly linked to by specified article");

		JLabel articleLbl = new JLabel("* Enter article name to search for:");
		articleField = new JTextField(25);
		articleField.getDocument().addDocumentListener(this);

		// The checkbox spans the top, and the article label and field sit on the west and east
		// edges below it.
		JPanel articlePanel = new JPanel(new BorderLayout(5, 5));
		articlePanel.add(crawlimmediate, BorderLayout.NORTH);

		articlePanel.add(articleLbl, BorderLayout.WEST);
		articlePanel.add(articleField, BorderLayout.EAST);

		JLabel URLLabel = new JLabel("* Please enter the Wiki URL:");
		url = new JTextField();
		url.setToolTipText("E.g. http://en.wikipedia.org/w/");
		url.setActionCommand("url");
		url.getDocument().addDocumentListener(this);
		JPanel URLPanel = new JPanel();
		URLPanel.setLayout(new BorderLayout(5, 5));
		URLPanel.add(URLLabel, BorderLayout.NORTH);
		URLPanel.add(url, BorderLayout.SOUTH);

		// Stacks the article panel, the URL panel and BottomPane with 5-pixel spacers between
		// them.
		JPanel WikiRun = new JPanel();
		WikiRun.setLayout(new BoxLayout(WikiRun, BoxLayout.Y_AXIS));
		WikiRun.add(articlePanel);
		WikiRun.add(Box.createRigidArea(new Dimension(5, 5)));
		WikiRun.add(URLPanel);
		WikiRun.add(Box.createRigidArea(new Dimension(5, 5)));
		WikiRun.add(new BottomPane(this, scriptField, submit, cancel, getScriptFileButton, streamingCheckBox, hours, mins, clear));

		RunProgram.add(WikiRun);

		// Nesting in NORTH regions keeps the form at its preferred height instead of stretching it
		// to fill the dialog.
		JPanel mainTop = new JPanel(new BorderLayout(5, 5));
		JPanel setTop = new JPanel(new BorderLayout(5, 5));

		setTop.add(RunProgram, BorderLayout.NORTH);

		mainTop.add(setTop, BorderLayout.CENTER);
		add(mainTop, BorderLayout.NORTH);

		pack();

	}

	@Override
	public void clear() {

		articleField.setText("");
		url.setText("");
		urlStr = null;
		articleStr = null;
		crawlimmediate.setSelected(false);
		scriptField.setText("");
		script = null;
		streamingCheckBox.setSelected(false);

		hours.setText("000");
		mins.setText("00");

		hours.setEditable(false);
		mins.setEditable(false);

	}

	@Override
	public List<String> getParameters() {

		if (articleStr == null || urlStr == null || articleStr.isEmpty() || urlStr.isEmpty()) {
			return null;
		}

		List<String> list = new ArrayList<String>();

		if (crawlimmediate.isSelected()) {
			list.add("--crawl-immediate");
		}

		list.add(urlStr);
		list.add(articleStr);
		return list;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("cancel")) {
			clear();
			dispose();

		} else if (e.getActionCommand().equals("clear")) {
			clear();
		} else if (e.getActionCommand().equals("getScript")) {
			// Cancelling or closing the chooser returns without changing the script.
			JFileChooser chooser = new JFileChooser(Vars.cwd);

			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setDialogTitle("Select script file");
			chooser.setApproveButtonText("Select");
			final int returnVal = chooser.showOpenDialog(Vars.parentFrame);
			// only continue when a file was approved
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// Do nothing
			} else {
				return;
			}
			scriptField.setText(chooser.getSelectedFile().getPath());
			script = scriptField.getText();

		} else if (e.getActionCommand().equals("stream")) {
			// Toggling streaming resets the duration to zero and makes it editable only while the
			// box is ticked.
			hours.setEditable(streamingCheckBox.isSelected());
			mins.setEditable(streamingCheckBox.isSelected());
			hours.setText("000");
			mins.setText("00");

		} else if (e.getActionCommand().equals("submit")) {
			// Empty text parses as zero because of the leading "0"; the sum is the streaming
			// duration in milliseconds.
			time = Long.parseLong("0" + hours.getText()) * MILLIS_PER_HOUR + Long.parseLong("0" + mins.getText()) * MILLIS_PER_MIN;

			dispose();

		}

	}

	@Override
	public void changedUpdate(DocumentEvent e) {

		if (e.getDocument().equals(url.getDocument())) {
			urlStr = url.getText();

		} else if (e.getDocument().equals(articleField.getDocument())) {
			articleStr = articleField.getText();
		} else if (e.getDocument().equals(scriptField.getDocument())) {
			script = scriptField.getText();
		}

		if (articleStr != null && urlStr != null && !articleStr.isEmpty() && !urlStr.isEmpty()) {
			submit.setEnabled(true);
		} else {
			submit.setEnabled(false);
		}

	}

}
