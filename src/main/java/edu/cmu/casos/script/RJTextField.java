/*
 * A JTextField subclass whose package-private no-argument constructor only calls the default
 * JTextField constructor.
 */
package edu.cmu.casos.script;

import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class RJTextField extends JTextField {

	private static final Logger logger = Logger.getLogger(RJTextField.class);

	private static final long serialVersionUID = 1308610148082637813L;

	RJTextField() {

		super();
	}
}
