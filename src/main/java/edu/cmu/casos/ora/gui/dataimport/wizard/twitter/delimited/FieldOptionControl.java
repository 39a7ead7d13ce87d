/*
 * Builds the option controls for a single field, without a column selector: a horizontal
 * date-format selector, a delimiter control, or both. create skips fields that have no properties,
 * and main stacks one control per Field value in a demo window.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter.delimited;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTextDelimited.Field;
import edu.cmu.casos.gui.controls.date.DateTypeSelector;
import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JFrame;

/**
 * Build a user interface that will handle field-specific options.
 *
 */
public class FieldOptionControl extends WindowUtils.VerticalBoxPanel {
	private Field field;
	private DateTypeSelector dateControl;
	private DelimitedFieldControl delimiterControl;
	
	/**
	 * Returns null rather than an empty panel when the field has no properties, so callers must
	 * handle a missing control.
	 */
	public static FieldOptionControl create(Field field) {
		if (field.hasNoProperties()) {
			return null;
		}
		FieldOptionControl control = new FieldOptionControl();
		control.initialize(field);
		return control;
	}
	
	/**
	 * The two child controls are created on the first call only and reused afterwards. removeAll
	 * then re-adds just those the field needs, so a later call with another field replaces the
	 * previous layout.
	 */
	public void initialize(Field field) {
		if (dateControl == null) {
			dateControl = DateTypeSelector.createHorizontal();
			delimiterControl = new DelimitedFieldControl();
		}
		this.field = field;
		removeAll();
		
		if (field.isDateField()) {
			alignLeft(dateControl);
		}
		if (field.isDelimited()) {
			alignLeft(delimiterControl);
		}
	}

	public static void main(String[] args) {
		JFrame frame = new JFrame("HelloWorldSwing");

		HeaderListModel headerListModel = new HeaderListModel();
		headerListModel.create("D:\\twitter\\data\\RTweet\\RTweet Sample.csv");

		WindowUtils.VerticalBoxPanel vpanel = new WindowUtils.VerticalBoxPanel();
		for (Field field : Field.values()) {
			vpanel.alignLeft(FieldOptionControl.create(field));
			vpanel.strut(5);
		}


		frame.getContentPane().add(WindowUtils.createBorderPanel(vpanel, null, null));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(500, 500);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
