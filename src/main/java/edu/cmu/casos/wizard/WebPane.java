/*
 * Builds a dialog that collects options for a web crawl and turns them into a command-line
 * argument list. The constructor lays out a URL field, two checkboxes and six labeled option
 * fields above a BottomPane, which receives the run, cancel, browse and clear buttons plus the
 * streaming checkbox and duration fields. The pane listens to each text field's document.
 * changedUpdate copies the edited text into a matching String field and enables Run only while the
 * URL is non-empty. getParameters later reads those strings and the checkboxes, and
 * actionPerformed stores the chosen script path and streaming duration in inherited fields.
 */
package edu.cmu.casos.wizard;

import edu.cmu.casos.gui.Vars;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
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
 * The WebPane is the most simple extractor, parsing parameters is pretty easy.
 *
 */
public class WebPane extends ExtractorPane {
  private static final long serialVersionUID = 3485823805850679884L;
  /**
   * Last text copied from each option field by changedUpdate; getParameters leaves an option out
   * when its string is null or empty.
   */
  private String maxSizeStr;
  private String quotaStr;
  private String timeoutStr;
  private String retriesStr;
  private String userAgentStr;
  private String waitStr;
  private String urlStr;

  private JCheckBox documents;
  private JCheckBox randomWait;
  private JCheckBox streamingCheckBox;

  private JTextField url;
  private JTextField maxSize;
  private JTextField quota;
  private JTextField timeout;
  private JTextField retries;
  private JTextField userAgent;
  private JTextField wait;
  private JTextField scriptField;

  private JButton submit, cancel, getScriptFileButton, clear;

  /**
   * Masked duration inputs: three digits of hours and two of minutes, with blank positions shown
   * as 0.
   */
  private JFormattedTextField hours;
  private JFormattedTextField mins;

  /**
   * Creates the buttons, streaming checkbox and script field that the constructor hands to
   * BottomPane, so it must run before that call. The other widgets are nulled here and built later
   * in the constructor.
   */
  private void init() {
    urlStr = null;
    waitStr = null;
    userAgentStr = null;
    retriesStr = null;
    timeoutStr = null;
    quotaStr = null;
    maxSizeStr = null;
    randomWait = null;
    documents = null;
    wait = null;
    userAgent = null;
    retries = null;
    timeout = null;
    quota = null;
    maxSize = null;
    url = null;
    mins = null;
    hours = null;
    submit = new JButton("    Run     ");
    cancel = new JButton("   Cancel   ");
    getScriptFileButton = new JButton("  Browse  ");
    clear = new JButton("   Clear    ");
    streamingCheckBox = new JCheckBox();
    scriptField = new JTextField();
  }

  public WebPane(JFrame parent) {
    super(parent, "Web Extractor");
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
    RunProgram.setLayout(new BoxLayout(RunProgram, BoxLayout.Y_AXIS));
    RunProgram.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder("Run Program"),
        BorderFactory.createEmptyBorder(10, 10, 10, 10)));

    JLabel URLLabel = new JLabel("* Please enter the URL of the website:");
    url = new JTextField();
    url.setActionCommand("url");
    // Registers this pane so that edits to the URL reach changedUpdate, which copies them into
    // urlStr.
    url.getDocument().addDocumentListener(this);
    JPanel URLPanel = new JPanel();
    URLPanel.setLayout(new BorderLayout(5, 5));
    URLPanel.add(URLLabel, BorderLayout.NORTH);
    URLPanel.add(url, BorderLayout.SOUTH);

    documents = new JCheckBox("Fetch .doc and .pdf files and convert them to text.");
    randomWait = new JCheckBox("Wait between 0.5 and 1.5 times wait seconds.");

    maxSize = new JTextField(10);
    quota = new JTextField(10);
    timeout = new JTextField(10);
    retries = new JTextField(10);
    userAgent = new JTextField(10);
    wait = new JTextField(10);

    maxSize.setText("");
    quota.setText("");
    timeout.setText("");
    retries.setText("");
    wait.setText("");

    // One listener serves all six fields; changedUpdate tells them apart by comparing documents.
    maxSize.getDocument().addDocumentListener(this);
    quota.getDocument().addDocumentListener(this);
    timeout.getDocument().addDocumentListener(this);
    retries.getDocument().addDocumentListener(this);
    userAgent.getDocument().addDocumentListener(this);
    wait.getDocument().addDocumentListener(this);

    JLabel maxSizeLbl = new JLabel("Set max page size in kilobytes:", JLabel.LEADING);
    maxSizeLbl.setLabelFor(maxSize);

    JLabel quotaLbl = new JLabel("Set bandwidth size.  Postfix with any of kKmMgG:", JLabel.LEADING);
    quotaLbl.setLabelFor(quota);

    JLabel timeoutLbl = new JLabel("Set seconds before giving up downloading a page:", JLabel.LEADING);
    timeoutLbl.setLabelFor(timeout);

    JLabel retriesLbl = new JLabel("Set Retry times:", JLabel.LEADING);
    retriesLbl.setLabelFor(retries);

    JLabel userAgentLbl = new JLabel("Set string to be the user agent:", JLabel.LEADING);
    userAgentLbl.setLabelFor(userAgent);

    JLabel waitLbl = new JLabel("Set seconds between each page download:", JLabel.LEADING);
    waitLbl.setLabelFor(wait);

    BottomPane bpane =
        new BottomPane(this, scriptField, submit, cancel, getScriptFileButton, streamingCheckBox,
            hours, mins, clear);

    // Rows 0 to 2 hold the URL panel and the checkboxes in column 0. Rows 3 to 8 pair each label
    // in column 0 with its field in column 1, both weighted 0.5 so extra width is split evenly.
    JPanel topgroup = new JPanel();
    topgroup.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;
    c.gridy = 0;
    topgroup.add(URLPanel, c);

    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;
    c.gridy = 1;
    topgroup.add(documents, c);

    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;
    c.gridy = 2;
    topgroup.add(randomWait, c);

    c.weightx = .5;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;
    c.gridy = 3;
    topgroup.add(maxSizeLbl, c);

    c.weightx = .5;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 1;
    c.gridy = 3;
    topgroup.add(maxSize, c);

    c.weightx = .5;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;
    c.gridy = 4;
    topgroup.add(quotaLbl, c);

    c.weightx = .5;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 1;
    c.gridy = 4;
    topgroup.add(quota, c);

    c.weightx = .5;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;
    c.gridy = 5;
    topgroup.add(timeoutLbl, c);

    c.weightx = .5;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 1;
    c.gridy = 5;
    topgroup.add(timeout, c);

    c.weightx = .5;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;
    c.gridy = 6;
    topgroup.add(retriesLbl, c);

    c.weightx = .5;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 1;
    c.gridy = 6;
    topgroup.add(retries, c);

    c.weightx = .5;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;
    c.gridy = 7;
    topgroup.add(userAgentLbl, c);

    c.weightx = .5;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 1;
    c.gridy = 7;
    topgroup.add(userAgent, c);

    c.weightx = .5;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;
    c.gridy = 8;
    topgroup.add(waitLbl, c);

    c.weightx = .5;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 1;
    c.gridy = 8;
    topgroup.add(wait, c);

    // The options grid comes first and BottomPane below it, stacked along the Y axis.
    RunProgram.add(topgroup);

    RunProgram.add(bpane);

    add(RunProgram);

    // Sizes the dialog to the preferred size of its laid-out contents.
    pack();
  }

  /**
   * Turns the Run button and every option input on or off together. Cancel, clear, browse, the
   * streaming checkbox and the duration fields are left as they are.
   */
  public void massSetEnabled(boolean enabled) {
    submit.setEnabled(enabled);
    documents.setEnabled(enabled);
    randomWait.setEnabled(enabled);
    url.setEnabled(enabled);
    maxSize.setEnabled(enabled);
    quota.setEnabled(enabled);
    timeout.setEnabled(enabled);
    retries.setEnabled(enabled);
    userAgent.setEnabled(enabled);
    wait.setEnabled(enabled);
  }

  /**
   * Returns the pane to its starting state: stored strings and the inherited script become null,
   * fields are emptied and checkboxes unticked. The duration is reset to zero and locked until
   * streaming is ticked again.
   */
  public void clear() {
    urlStr = null;
    maxSizeStr = null;
    quotaStr = null;
    timeoutStr = null;
    retriesStr = null;
    userAgentStr = null;
    waitStr = null;
    script = null;
    scriptField.setText("");

    url.setText("");
    maxSize.setText("");
    quota.setText("");
    timeout.setText("");
    retries.setText("");
    userAgent.setText("");
    wait.setText("");

    documents.setSelected(false);
    randomWait.setSelected(false);
    streamingCheckBox.setSelected(false);

    hours.setText("000");
    mins.setText("00");

    hours.setEditable(false);
    mins.setEditable(false);
  }

  /**
   * Returns null when no URL is stored, which signals an incomplete form. Otherwise flags follow a
   * fixed order with the URL always last; e.g. documents ticked, wait "2" and URL U give
   * [--documents, --wait=2, U]. Values are appended exactly as typed.
   */
  public List<String> getParameters() {
    if (urlStr == null || urlStr.isEmpty())
      return null;

    List<String> list = new ArrayList<String>();

    if (documents.isSelected())
      list.add("--documents");

    if (maxSizeStr != null && !maxSizeStr.isEmpty()) {
      list.add("--max-size=" + maxSizeStr);
    }

    if (quotaStr != null && !quotaStr.isEmpty()) {
      list.add("--quota=" + quotaStr);
    }

    if (randomWait.isSelected())
      list.add("--random-wait");

    if (timeoutStr != null && !timeoutStr.isEmpty()) {
      list.add("--timeout=" + timeoutStr);
    }

    if (retriesStr != null && !retriesStr.isEmpty()) {
      list.add("--retries=" + retriesStr);
    }

    if (userAgentStr != null && !userAgentStr.isEmpty()) {
      list.add("--user-agent=" + userAgentStr);
    }

    if (waitStr != null && !waitStr.isEmpty()) {
      list.add("--wait=" + waitStr);
    }

    list.add(urlStr);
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
      // Opens in Vars.cwd and allows files only. Any result other than approval returns and leaves
      // both the script and the field unchanged.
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
      // The duration fields are editable only while streaming is ticked. They are reset to zero on
      // every toggle, so an old value never carries over.
      hours.setEditable(streamingCheckBox.isSelected());
      mins.setEditable(streamingCheckBox.isSelected());
      hours.setText("000");
      mins.setText("00");

    } else if (e.getActionCommand().equals("submit")) {

      // Prefixing "0" keeps parseLong working on empty text without changing the digits; e.g.
      // hours "002" and mins "30" give 2 * MILLIS_PER_HOUR + 30 * MILLIS_PER_MIN.
      time =
          Long.parseLong("0" + hours.getText()) * MILLIS_PER_HOUR
              + Long.parseLong("0" + mins.getText()) * MILLIS_PER_MIN;

      dispose();
    }
  }

  /**
   * Finds which watched document changed and re-reads that field. It then enables Run only when
   * urlStr is non-empty, the same condition getParameters requires.
   */
  @Override
  public void changedUpdate(DocumentEvent e) {

    if (e.getDocument().equals(quota.getDocument())) {
      quotaStr = quota.getText();
    } else if (e.getDocument().equals(maxSize.getDocument())) {
      maxSizeStr = maxSize.getText();
    } else if (e.getDocument().equals(timeout.getDocument())) {
      timeoutStr = timeout.getText();
    } else if (e.getDocument().equals(retries.getDocument())) {
      retriesStr = retries.getText();
    } else if (e.getDocument().equals(userAgent.getDocument())) {
      userAgentStr = userAgent.getText();
    } else if (e.getDocument().equals(wait.getDocument())) {
      waitStr = wait.getText();
    } else if (e.getDocument().equals(url.getDocument())) {
      urlStr = url.getText();
    } else if (e.getDocument().equals(scriptField.getDocument())) {
      script = scriptField.getText();
    }

    if (urlStr != null && !urlStr.isEmpty()) {
      submit.setEnabled(true);
    } else {
      submit.setEnabled(false);
    }

  }

  /**
   * Returns the path set by Browse or by edits to the script field, or null after clear.
   */
  public String getScriptFile() {
    return script;
  }



}
