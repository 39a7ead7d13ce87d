package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.BrowseField;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.PreferencesModel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * Panel with a label, a file name text field and a browse button that opens a
 * {@link CasosFileChooser} using a {@link PreferencesModel}
 */
public class CasosFileChooserTextField extends JPanel {
	private PreferencesModel model;
	// controls	
	private JLabel label;
	private JTextField filenameField;
	private JButton browseButton;

	private CasosFileChooser casosFileChooser;
	private int fileChooserType = JFileChooser.OPEN_DIALOG;
	
	private final boolean useEllipsis;
	// Set when the field's text changes other than through updateFilenameText.
	private boolean pathTyped;

	private List<ChangeListener> changeListeners;

	private final String directoryPreferenceKey;
	
	public CasosFileChooserTextField(OraController controller) {
		// Uses a null directory key and the ellipsis text field.
		this(controller.getPreferencesModel(), null, true);
	}
	
	/**
	 * @param model  instance of a {@link PreferencesModel}.  used within CasosFileChooser to 
	 * store the last used file in a preferences file.
	 */
	public CasosFileChooserTextField(PreferencesModel model, String directoryPreferenceKey, boolean useEllipsis) {
		this.model = model;
		this.directoryPreferenceKey = directoryPreferenceKey;
		this.changeListeners = new ArrayList<ChangeListener>();
		this.useEllipsis = useEllipsis;
		// create and layout the controls
		createControls();
		layoutControls();
	}
	


	public void setMultiSelectionEnabled(boolean enable) {
		casosFileChooser.setMultiSelectionEnabled(enable);
	}
	public void setFileChooserType(int fileChooserType) {
		this.fileChooserType = fileChooserType;
	}
	@Override
	public void setEnabled(boolean enabled) {
		// Only the text field and button change; the label and the panel's own enabled flag are
		// left as they are.
		this.filenameField.setEnabled(enabled);
		this.browseButton.setEnabled(enabled);
	}
    
    public void setBrowseButtonLabel(String txt){
    	browseButton.setText(txt);
    }
    public void setLabel(String txt){
    	label.setText(txt);
    }

	public void addChangeListener(ChangeListener changeListener) {
		this.changeListeners.add(changeListener);
	}
	
	public void removeChangeListener(ChangeListener changeListener) {
		this.changeListeners.remove(changeListener);
	}

	/**
	 * Convenience method to access the currently selected file.
	 * 
	 * @return The absolute path of the selected file, or an empty string if none is selected.
	 */
	public String getFilename() {
		File file = casosFileChooser.getSelectedFile(); 
		return (file == null)?"":file.getAbsolutePath();
	}

	public List<String> getFilenames() {
		List<String> filenames = new ArrayList<String>();
		// With multi-selection the list may be empty. Otherwise it always holds exactly one entry,
		// which is "" when nothing is selected.
		if (casosFileChooser.isMultiSelectionEnabled()) {
			File[] filesArry = casosFileChooser.getSelectedFiles();
			for (File temp: filesArry) {
				filenames.add(temp.getAbsolutePath());
			}
		} else {
			filenames.add(getFilename());
		}
		
		return filenames;
	}
	
	public String[] getFilenamesAsArray() {
		List<String> filenamesList = getFilenames();
		return filenamesList.toArray(new String[filenamesList.size()]);
	}
	
	/**
	 * Makes the text field editable and focusable, or not.  Enabling it also enables the text field.
	 * 
	 * @param enable  true if the text field should be editable, false otherwise
	 */
	public void setEnableTextField(boolean enable) {
		this.filenameField.setEditable(enable);
		filenameField.setFocusable(enable);
		if (enable) {
			this.filenameField.setEnabled(true);
		}
	}

	/**
	 * Handles the event when the browse button is pressed.
	 */
	private boolean browseButtonClicked() {
		boolean validFileFound = false;
		int value;
		if (fileChooserType == JFileChooser.OPEN_DIALOG) {
			value = casosFileChooser.showOpenDialog(getParent());
		} else {
			value = casosFileChooser.showSaveDialog(getParent());
		}
		if (value == JFileChooser.APPROVE_OPTION) {
			// Setting the chooser's file fires the property change that refreshes the text field.
			setCurrentFile(casosFileChooser.getSelectedFile());
			validFileFound = true;
		} else {
			// Cancel or Close was chosen by the user. Do nothing.
		}
		
		// return if a file was found
		return validFileFound;
	}

	public void setCurrentFile(File file) {
		this.casosFileChooser.setSelectedFile(file);
	}

	// "getter" for button which launches CasosFileChooser
	public CasosFileChooser getCasosFileChooser() {
		return casosFileChooser;
	}
	
	/** 
	 * Create the label, file name text field, browse button, and file chooser components.
	 */
	private void createControls() {
		label = new JLabel("Select a file: ");
		filenameField = useEllipsis?new BrowseField.EllipsisTextField():new JTextField();
		// The field only mirrors the chooser's selection until setEnableTextField(true) is called.
		filenameField.setEditable(false);
		filenameField.setFocusable(false);
		browseButton = new JButton("Browse");
		casosFileChooser = new CasosFileChooser(model, directoryPreferenceKey);
		
		File selectedFile = casosFileChooser.getSelectedFile();
		
		filenameField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { pathTyped = true; }
			public void removeUpdate(DocumentEvent e) { pathTyped = true; }
			public void changedUpdate(DocumentEvent e) { }
		});
		// A path typed into the field, once setEnableTextField(true) made it editable, is taken on
		// Enter or when the field loses focus. The document is read because an ellipsis field's
		// getText returns only the text last set.
		final ActionListener typedPathListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!pathTyped) {
					return;
				}
				pathTyped = false;
				String typed;
				try {
					typed = filenameField.getDocument().getText(0, filenameField.getDocument().getLength());
				} catch (BadLocationException ex) {
					return; // not reached: the whole document is read
				}
				setCurrentFile(typed.isEmpty() ? null : new File(typed));
				fireChangeListener();
			}
		};
		filenameField.addActionListener(typedPathListener);
		filenameField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				typedPathListener.actionPerformed(null);
			}
		});
		
		this.casosFileChooser.addPropertyChangeListener(
				new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Property names are compared by reference, so only events carrying these exact
				// constant strings refresh the text.
				if ((evt.getPropertyName() == CasosFileChooser.SELECTED_FILE_CHANGED_PROPERTY) ||
						(evt.getPropertyName() == CasosFileChooser.SELECTED_FILES_CHANGED_PROPERTY)) {
					updateFilenameText();
				}
			}
		});
		
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean fileFound = browseButtonClicked();
				if (fileFound) {
					// Change listeners hear about files approved in the dialog or typed into the
					// field. setCurrentFile does not notify them.
					fireChangeListener();
				}
			}
		});
		
	}

	/**
	 * Layout the controls in the resulting panel.
	 */
	private void layoutControls() {
	    // Columns are the label, the stretching field, a 5-pixel gap and the button.
	    double size[][] =
	    {{TableLayout.PREFERRED, TableLayout.FILL, 5, TableLayout.PREFERRED},  // columns
	     {TableLayout.PREFERRED}}; // rows
   
	    this.setLayout(new TableLayout(size));
	    this.add(label, "0, 0");
	    this.add(filenameField, "1, 0");
	    this.add(browseButton, "3, 0");
	}

	private void fireChangeListener() {
		for (ChangeListener changeListener : changeListeners) {
			// create the event
			ChangeEvent changeEvent = new ChangeEvent(this);
			changeListener.stateChanged(changeEvent);
		}
	}

	protected void updateFilenameText() {
		String toolTipText = "";
		String filenameFieldText = "";
		if (casosFileChooser.isMultiSelectionEnabled()) {
			List<String> filenamesList = getFilenames();
			if (filenamesList.isEmpty()) {
				toolTipText = "No file selected.";
			} else {
				if (filenamesList.size() == 1) {
					filenameFieldText = filenamesList.get(0);
					toolTipText = filenameFieldText;
				} else {
					filenameFieldText = Integer.toString(filenamesList.size()) + " file(s) selected";
					toolTipText = "<html>" + filenameFieldText + ":<br>";
					int ii = 0;
					// The tooltip lists at most 20 names. For example, 25 files show 20 names and
					// then "5 files more ...".
					for (; ii < filenamesList.size() && ii < 20; ii++) {
						String filename = filenamesList.get(ii);
						toolTipText += filename + "<br>";
					}
					if (ii < filenamesList.size()) {
						toolTipText += (filenamesList.size() - ii) + " files more ...";
					}
				}
			}
		} else {
			filenameFieldText = getFilename();
			if (filenameFieldText == null) {
				toolTipText = "No file selected.";
			} else {
				toolTipText = filenameFieldText;
			}
		}
		
		filenameField.setText(filenameFieldText);
		filenameField.setToolTipText(toolTipText);
		pathTyped = false;
	}
}
