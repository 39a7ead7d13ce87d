/*
 * Shows one import field as a form row: the field's name, a combo box of the file's column
 * headers, and a panel holding a date-format selector, a delimiter control, both or neither,
 * depending on the field. createControl builds and initializes the row in one step. initialize can
 * run again to rebind the row to another field or header list. main opens a demo window for the
 * created_at field, using headers from a sample CSV.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter.delimited;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTextDelimited.Field;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTextDelimited.FieldColumnMap;
import edu.cmu.casos.gui.controls.date.DateTypeSelector;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FieldControl extends WindowUtils.VerticalFormPanel {

	private JLabel fieldLabel = new JLabel();
	private JComboBox<Object> headerColumnSelector = new JComboBox<>();

	private JPanel optionPanel;
	private DateTypeSelector dateControl = DateTypeSelector.createVertical();
	private DelimitedFieldControl delimiterControl = new DelimitedFieldControl();

	FieldControl() {
		super(5, 5, 0.25, 0.25, TableLayout.FILL);
		optionPanel = new JPanel();
		addRow(fieldLabel, headerColumnSelector, optionPanel);
	}

	public static FieldControl createControl(Field field, HeaderListModel headerListModel) {
		FieldControl control = new FieldControl();
		control.initialize(field, headerListModel);
		return control;
	}

	/**
	 * optionPanel is emptied before the option controls are added back, so repeated calls swap
	 * them instead of piling them up. The same dateControl and delimiterControl instances are
	 * reused each time, and a field that is both a date and delimited shows both.
	 */
	public void initialize(Field field, HeaderListModel headerListModel) {
		fieldLabel.setText(field.name());
		ComboBoxUtils.populateWithSelect(headerColumnSelector, headerListModel.getHeaderList());

		optionPanel.removeAll();
		if (field.isDateField()) {
			optionPanel.add(dateControl);
		}
		if (field.isDelimited()) {
			optionPanel.add(delimiterControl);
		}
	}

	public FieldColumnMap getFieldColumnMap() {
		return null;
	}


	/**
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("HelloWorldSwing");
		HeaderListModel headerListModel = new HeaderListModel();
		headerListModel.create("D:\\twitter\\data\\RTweet\\RTweet Sample.csv");
		FieldControl fieldControl = new FieldControl();
		fieldControl.initialize(Field.created_at, headerListModel);
		frame.getContentPane().add(fieldControl);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(500, 500);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);


	}
}
