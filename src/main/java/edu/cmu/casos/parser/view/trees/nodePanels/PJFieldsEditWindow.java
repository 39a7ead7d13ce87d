/*
 * Builds a modal dialog with one row for each Field child of a fields node and edits their values
 * there. Each editor is kept at the same index as its field in two parallel lists. On OK,
 * saveValues walks those lists and writes each editor's text or checkbox state back as the field's
 * XML value. doSoloEdit and doGroupEdit both block until the dialog closes. doGroupEdit reports
 * whether OK was pressed.
 */
package edu.cmu.casos.parser.view.trees.nodePanels;

import edu.cmu.casos.parser.ParserUtils;
import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.Field;
import edu.cmu.casos.parser.configuration.Fields;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Modal window editing the values of a "fields" node, one row a field, laid out by the field's
 * type (text, textArea, password, checkbox, file, directory, displayString). OK writes the values
 * back into the fields; Cancel leaves them as they were.
 */
public class PJFieldsEditWindow {
	/**
	 * May be null, in which case the dialog has no rows.
	 */
	Fields fields;
	JDialog dialog;
	/**
	 * Same length and order as editors, and saveValues pairs the two by index.
	 */
	List<Field> editedFields = new ArrayList<Field>();
	List<JComponent> editors = new ArrayList<JComponent>();
	/**
	 * Set only by OK, so Cancel or closing the window leaves it false.
	 */
	boolean okPressed = false;

	/**
	 * Both public constructors pass their owner on as a Window to share one builder.
	 */
	public PJFieldsEditWindow(Fields fields, JFrame f) {
		this(fields, (Window) f);
	}

	public PJFieldsEditWindow(Fields fields, JDialog d) {
		this(fields, (Window) d);
	}

	private PJFieldsEditWindow(Fields fields, Window owner) {
		this.fields = fields;
		// The dialog is modal, so setVisible in doSoloEdit and doGroupEdit returns only after it
		// closes.
		dialog = new JDialog(owner, "Edit Values", JDialog.DEFAULT_MODALITY_TYPE);
		// Zero rows means any number of rows, each holding a label and an editor.
		JPanel rows = new JPanel(new GridLayout(0, 2, 5, 5));
		int numChildren = fields == null ? 0 : fields.getChildren().size();
		// Children are fetched by sequence number from 1 up to the child count, so a node with
		// four children asks for numbers 1 to 4.
		for (int i = 1; i <= numChildren; i++) {
			AnyNode child = fields.getChildBySeqNum(i);
			// Children that are not Fields are skipped and get no row.
			if (!(child instanceof Field)) continue;
			Field fld = (Field) child;
			rows.add(new JLabel(fld.getDisplayString()));
			rows.add(buildEditor(fld));
		}
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> { okPressed = true; saveValues(); dialog.dispose(); });
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		dialog.getContentPane().add(new JScrollPane(rows), BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
	}

	private JComponent buildEditor(final Field fld) {
		JComponent editor;
		// The stored string is turned into the box's starting state, and saveValues later writes
		// back "true" or "false".
		if (fld.isCheckboxFld()) editor = new JCheckBox("", ParserUtils.convertStringToBoolean(fld.getValue()));
		else if (fld.isPasswordFld()) editor = new JPasswordField(fld.getValue(), 20);
		else if (fld.isTextAreaFld()) editor = new JTextArea(fld.getValue(), 4, 20);
		else if (fld.isDisplayStringFld()) editor = new JLabel(fld.getValue());
		else editor = new JTextField(fld.getValue(), 20);
		// Recorded before any wrapping, so saveValues reaches the inner editor and not the browse
		// panel.
		editedFields.add(fld);
		editors.add(editor);
		// Only file and directory fields get a browse button; the others return their editor
		// directly.
		if (!fld.isFileFld() && !fld.isDirectoryFld()) return editor;
		final JTextField text = (JTextField) editor;
		JButton browse = new JButton("...");
		browse.addActionListener(e -> {
			JFileChooser fc = new JFileChooser();
			// A directory field limits the chooser to directories, and any other field limits it
			// to files.
			fc.setFileSelectionMode(fld.isDirectoryFld() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
			// A cancelled chooser leaves the text as it was.
			if (fc.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) text.setText(fc.getSelectedFile().getAbsolutePath());
		});
		JPanel p = new JPanel(new BorderLayout());
		p.add(text, BorderLayout.CENTER);
		p.add(browse, BorderLayout.EAST);
		return p;
	}

	private void saveValues() {
		for (int i = 0; i < editedFields.size(); i++) {
			JComponent editor = editors.get(i);
			// A JLabel editor matches neither branch, so display strings are never written back;
			// password fields are JTextComponents and store their text.
			if (editor instanceof JCheckBox) editedFields.get(i).setXMLTagValue(String.valueOf(((JCheckBox) editor).isSelected()));
			else if (editor instanceof JTextComponent) editedFields.get(i).setXMLTagValue(((JTextComponent) editor).getText());
		}
	}

	/** Shows the window for this one node; the values are saved when OK is pressed. */
	public void doSoloEdit() {
		dialog.setVisible(true);
	}

	/** Shows the window as one step of a run; false when the user cancels the run. */
	public boolean doGroupEdit() {
		// The title is changed only here, so a solo edit keeps "Edit Values".
		dialog.setTitle("Required values are missing");
		dialog.setVisible(true);
		return okPressed;
	}
}
