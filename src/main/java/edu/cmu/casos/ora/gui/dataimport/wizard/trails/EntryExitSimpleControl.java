package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.trails.EntryExitInfo;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Helper for create trails control screen. Provides a simple way to enter the entry/exit fixed name for creating
 * the entry/exit nodes that must enter and exit an ego trail.
 */
public class EntryExitSimpleControl extends WindowUtils.VerticalBoxPanel {
	private JCheckBox useEntryExitCheckbox;
	private JTextField fixedValueField;

	public EntryExitSimpleControl(boolean entry) {
		super();
		useEntryExitCheckbox = new JCheckBox(entry ?
				"Use Entry state Node ID" + ":" :
				"Use Exit state Node ID" + ":");
		useEntryExitCheckbox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				showOrHide();
			}
		});
		// The field starts with the default name "Entry" or "Exit" and is enabled only while the
		// checkbox is selected.
		fixedValueField = new JTextField(entry ? "Entry" : "Exit");
		alignLeft(useEntryExitCheckbox);
		alignLeft(fixedValueField);
		// Called once here so the field's enabled state matches the initially unchecked box.
		showOrHide();
	}

	private void showOrHide() {
        boolean	 selected = useEntryExitCheckbox.isSelected();
		fixedValueField.setEnabled(selected);
	}

	/**
	 * This control does not use headers, so nothing is populated.
	 */
	public void populateHeaderModel(HeaderListModel headerListModel) {
	}

	/**
	 * fixedName is set only when the checkbox is selected. Otherwise it keeps EntryExitInfo's
	 * default.
	 */
	public EntryExitInfo getEntryExitInfo() {
		EntryExitInfo entryInfo = new EntryExitInfo();
		entryInfo.exists = useEntryExitCheckbox.isSelected();
		if (entryInfo.exists) {
			entryInfo.fixedName = fixedValueField.getText();
		}
		return entryInfo;
	}
}
