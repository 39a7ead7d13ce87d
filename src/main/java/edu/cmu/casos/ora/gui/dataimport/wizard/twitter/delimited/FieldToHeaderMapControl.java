/*
 * Lets the user map each import field to a column of the input file, then turns those choices into
 * a FieldColumnMap. initialize builds one form row per field inside a scroll pane: a name label,
 * with the field description as its tooltip, beside a HeaderControl. getFieldColumnMap or
 * populateFieldColumnMap then reads each row's selected header and options. initialize must run
 * first, or the map stays empty.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter.delimited;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTextDelimited.Field;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTextDelimited.FieldColumnMap;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FieldToHeaderMapControl extends JPanel {
	private Field[] fields;
	private HeaderListModel headerList;

	private WindowUtils.VerticalFormPanel form;
	/**
	 * Holds the rows created by the latest initialize, in field order. populateFieldColumnMap
	 * reads only this list, never the form.
	 */
	private List<HeaderControl> headerListControls = new ArrayList<HeaderControl>();


	public FieldToHeaderMapControl() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		form = new WindowUtils.VerticalFormPanel(5, 10, TableLayout.PREFERRED, TableLayout.FILL);
		add(WindowUtils.createScrollPane(form), BorderLayout.CENTER);
    }


	public void initialize(Field[] fields, HeaderListModel headerList) {
		this.fields = fields;
		this.headerList = headerList;

		// Clearing both the list and the form keeps them in step, so a second initialize leaves no
		// stale rows that would still be read.
		headerListControls.clear();
		form.removeAllRows();
		for (Field field : fields) {
			JLabel label = new JLabel(field.name());
			label.setToolTipText("<html>" + field.getDescription());
			HeaderControl fieldRow = HeaderControl.create(headerList, field);
			headerListControls.add(fieldRow);

			form.addRow(WindowUtils.wrapTop(label), fieldRow);
		}

		WindowUtils.setOpaqueRecursive(this, false);
	}

	public Field[] getFields() {
		return fields;
	}

	public void setFields(Field[] fields) {
		this.fields = fields;
	}

	public HeaderListModel getHeaderList() {
		return headerList;
	}

	public void setHeaderList(HeaderListModel headerList) {
		this.headerList = headerList;
	}

	public FieldColumnMap getFieldColumnMap() {
		FieldColumnMap fieldColumnMap = new FieldColumnMap();
		populateFieldColumnMap(fieldColumnMap);
		return fieldColumnMap;
	}

	/**
	 * Rows left on the placeholder give a null header and are skipped, so unmapped fields never
	 * enter the map, and the header ordinal becomes the column index. The date check runs first,
	 * so a field that is both a date and delimited is stored as a date field with its format.
	 * Delimited fields carry their delimiter string, such as ";, \t", and all other fields get a
	 * plain column entry.
	 */
	public void populateFieldColumnMap(FieldColumnMap fieldColumnMap) {
		for (HeaderControl control : headerListControls) {
			Header selectedHeader = control.getSelectedHeader();
			if (selectedHeader == null) {
				continue;
			}

			int column = selectedHeader.getOrdinal();
			Field field = control.getField();
			if (field.isDateField()) {
				SimpleDateFormat dateFormat = control.getDateFormat();
				fieldColumnMap.addDateField(field, column, dateFormat);
			} else if (field.isDelimited()) {
				fieldColumnMap.addDelimitedField(field, column, control.getDelimiters());
			} else {
				fieldColumnMap.addField(field, column);
			}
		}
	}
}
