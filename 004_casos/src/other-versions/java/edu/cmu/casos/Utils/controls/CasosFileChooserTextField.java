package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.BrowseField;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class CasosFileChooserTextField extends Box {

  //
  // Setup a file chooser that persists the preferences ...
  //

  private JLabel label;
  private JTextField filenameField;
  private JButton browseButton;
  private CasosFileChooser casosFileChooser;
  private File currentFile;
  private PreferencesModel model;
  // 0 shows an open dialog, anything else a save dialog
  private int fileChooserType = 0;
  private final boolean useEllipsis;
  // Set when the field's text changes other than through updateFilenameText.
  private boolean pathTyped;

  private List<ChangeListener> changeListeners;

  private final String directoryPreferenceKey;

  /**
   * No directory preference key, and ellipsis text enabled.
   */
  public CasosFileChooserTextField(OraController controller) {
    this(controller.getPreferencesModel(), null, true);
  }

  public CasosFileChooserTextField(PreferencesModel model, String directoryPreferenceKey, boolean useEllipsis) {
    super(BoxLayout.X_AXIS);
    this.model = model;
    this.directoryPreferenceKey = directoryPreferenceKey;
    this.changeListeners = new ArrayList<ChangeListener>();
    this.useEllipsis = useEllipsis;
    createControls();
    layoutControls();
  }

  public void setFileChooserType(int fileChooserType) {
    this.fileChooserType = fileChooserType;
  }

  public void setEnabled(boolean enabled) {
    filenameField.setEnabled(enabled);
    browseButton.setEnabled(enabled);
  }

  public void setBrowseButtonLabel(String label) {
    browseButton.setText(label);
  }

  public void setLabel(String text) {  label.setText(text); }

  public void addChangeListener(ChangeListener listener) {
    changeListeners.add(listener);
  }

  public void removeChangeListener(ChangeListener listener) {
    changeListeners.remove(listener);
  }
  public String getFilename() {
    // Empty string when no file is set.
    return currentFile == null ? "" : currentFile.getAbsolutePath();
  }

  /**
   * Passing false makes the field read-only but does not disable it.
   */
  public void setEnableTextField(boolean val) {
    filenameField.setEditable(val);
    filenameField.setFocusable(val);
    if (val)
      filenameField.setEnabled(true);
  }

  private boolean browseButtonClicked() {
    // 0 shows an open dialog; any other value shows a save dialog, parented to this box's
    // container.
    int val = fileChooserType == 0 ?
        casosFileChooser.showOpenDialog(getParent()) :
        casosFileChooser.showSaveDialog(getParent());

    if (val == JFileChooser.APPROVE_OPTION) {
      setCurrentFile(casosFileChooser.getSelectedFile());
      return true;
    }
    return false;
  }

  /**
   * Updates the text without notifying change listeners; only an approved browse dialog or a
   * typed path fires them.
   */
  public void setCurrentFile(File file) {
    this.currentFile = file;
    updateFilenameText();
  }

  public CasosFileChooser getCasosFileChooser() { return casosFileChooser; }
  
  private void createControls() {
    label = new JLabel("Select a file: ");
    filenameField = useEllipsis ? new BrowseField.EllipsisTextField() : new JTextField();
    // Read-only and unfocusable by default; the file is normally set through the browse dialog.
    filenameField.setEditable(false);
    filenameField.setFocusable(false);
    filenameField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent de) { pathTyped = true; }
      public void removeUpdate(DocumentEvent de) { pathTyped = true; }
      public void changedUpdate(DocumentEvent de) { }
    });
    // A path typed into the field, once setEnableTextField(true) made it editable, is taken on
    // Enter or when the field loses focus. The document is read because an ellipsis field's
    // getText returns only the text last set.
    final ActionListener typedPathListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (!pathTyped) return;
        pathTyped = false;
        String typed;
        try {
          typed = filenameField.getDocument().getText(0, filenameField.getDocument().getLength());
        } catch (BadLocationException e) {
          return; // not reached: the whole document is read
        }
        setCurrentFile(typed.isEmpty() ? null : new File(typed));
        fireChangeListener();
      }
    };
    filenameField.addActionListener(typedPathListener);
    filenameField.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent fe) { typedPathListener.actionPerformed(null); }
    });
    browseButton = new JButton("Browse");
    casosFileChooser = new CasosFileChooser(model, directoryPreferenceKey);
    casosFileChooser.getSelectedFile();
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Listeners hear only about approved selections; a cancelled dialog fires nothing.
        if (browseButtonClicked())
          // If someone wants to disable this then they can just ignore the event ...
          fireChangeListener();
      }
    });
  }

  private void layoutControls() {
    add(WindowUtils.alignLeft(label));
    add(WindowUtils.alignLeft(filenameField));
    add(WindowUtils.alignLeft(browseButton));
  }

  private void fireChangeListener() {
    for (ChangeListener cl: changeListeners)
      cl.stateChanged(new ChangeEvent(this));
  }
  protected void updateFilenameText() {
    filenameField.setText(getFilename());
    pathTyped = false;
  }

}
