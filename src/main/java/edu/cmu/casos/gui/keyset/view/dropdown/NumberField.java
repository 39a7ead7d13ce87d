/*
 * Text field that accepts empty input or any text CasosNumberFormat.floatValue can parse, and
 * otherwise refuses to give up focus while showing a tooltip asking for a valid number.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import edu.cmu.casos.gui.CasosNumberFormat;

import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

class NumberField extends JTextField {

	public NumberField() {
		setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				if (!isValidNumber()) {
					NumberField.this.setToolTipText("Please enter a valid number.");
					return false;
				} else {
					NumberField.this.setToolTipText("");
					return true;
				}
			}
		});
	}

	public void clear() {
		setText("");
	}

	public boolean isValidNumber() {
		try {
			final String text = getText();
			if (text == null || text.isEmpty()) {
				// Empty or null text counts as valid, so the field can be left blank.
				return true;
			} else {
				CasosNumberFormat.floatValue(text);
				return true;
			}

		} catch (ParseException e) {
			return false;
		}
	}

}
