/*
 * Provides one field's column chooser: a combo box of the file's headers, followed by a
 * date-format selector, a delimiter control, or both when the field needs them. Choosing a real
 * header enables the option controls, and choosing the placeholder disables them.
 * FieldToHeaderMapControl reads getField, getSelectedHeader, getDateFormat and getDelimiters from
 * each row to build its column map. main shows one row per Field value in a demo window.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter.delimited;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTextDelimited.Field;
import edu.cmu.casos.gui.controls.date.DateTypeSelector;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;

import javax.swing.JComboBox;
import javax.swing.JFrame;

public class HeaderControl extends WindowUtils.VerticalBoxPanel {
	private Field field;
	private JComboBox<Object> headerControl;
	private DateTypeSelector dateControl;
	private DelimitedFieldControl delimiterControl;

	public static HeaderControl create(HeaderListModel headerList, Field field) {
		HeaderControl control = new HeaderControl();
		control.initialize(headerList, field);
		return control;
	}
	
	/**
	 * The child controls and the item listener are built only while headerControl is null, so a
	 * repeated call reuses them and never adds a second listener. Each call then clears the panel
	 * and re-adds the combo box, refilled from headerList, followed by the options this field
	 * needs, each preceded by a 2-pixel strut.
	 */
	public void initialize(HeaderListModel headerList, Field field) {
		this.field = field;
		if (headerControl == null) {
			headerControl = new JComboBox<>();
			dateControl = DateTypeSelector.createHorizontal();
			delimiterControl = new DelimitedFieldControl();
			headerControl.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Only SELECTED events act, so the DESELECTED event for the previous item does
					// not toggle the controls a second time. Both option controls are enabled only
					// when the new item is a real header.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						dateControl.setEnabled(getSelectedHeader() != null);
						delimiterControl.setEnabled(getSelectedHeader() != null);
					}
				}
			});
		}

		this.removeAll();
		ComboBoxUtils.populateWithSelect(headerControl, headerList.getHeaderList());
		alignLeft(headerControl);

		if (field.isDateField()) {
			strut(2);
			alignLeft(dateControl);
		}

		if (field.isDelimited()) {
			strut(2);
			alignLeft(delimiterControl);
		}
	}

	public Field getField() {
		return field;
	}

	/**
	 * Compares by reference with the shared ComboBoxUtils.SELECT_ITEM placeholder and returns null
	 * for it, meaning no column is mapped. Any other item is cast to Header.
	 */
	public Header getSelectedHeader() {
		Object selectedItem = headerControl.getSelectedItem();
		return selectedItem == ComboBoxUtils.SELECT_ITEM ? null : (Header)selectedItem;
	}
	
	public String getDateFormatString() {
		return dateControl.getDateFormatString();
	}

	/**
	 * Casts the selector's format to the SimpleDateFormat type that FieldColumnMap.addDateField
	 * receives. Any other DateFormat subtype would throw ClassCastException here.
	 */
	public SimpleDateFormat getDateFormat() {
		return (SimpleDateFormat)dateControl.getDateFormat();
	}

	public boolean isDelimited() {
		return delimiterControl.isSelected();
	}

	public String getDelimiters() {
		return delimiterControl.getDelimiters();
	}

	public static void main(String[] args) {
		JFrame frame = new JFrame("HelloWorldSwing");

		HeaderListModel headerListModel = new HeaderListModel();
		headerListModel.create("D:\\twitter\\data\\RTweet\\RTweet Sample.csv");

		WindowUtils.VerticalBoxPanel vpanel = new WindowUtils.VerticalBoxPanel();
		for (Field field : Field.values()) {
			vpanel.alignLeft(HeaderControl.create(headerListModel, field));
			vpanel.strut(5);
		}


		frame.getContentPane().add(WindowUtils.createBorderPanel(vpanel, null, null));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(500, 500);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
