/*
 * Builds a dialog that explains random value generation for selected links and offers minimum and
 * maximum spinners above Cancel and OK buttons, laid out once in the constructor.
 */
package edu.cmu.casos.OraUI.MatrixEditor.Grid;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class RandomDialog extends CasosDialog {
	
	public RandomDialog() {
		super(null, null);
		initUI();
	}
	
	private void initUI() {
		Box box = new Box(BoxLayout.PAGE_AXIS);
		
		JLabel label = new JLabel("<html>This box will generate random values<br>" +
				"for the links you selected according<br>" +
				"to the parameters below.");
		// Both spinners share the range -10000 to 100000 in steps of 0.1; minimum starts at 0.0
		// and maximum at 1.0, giving a default interval of 0 to 1.
		JSpinner minSpinner = new JSpinner(new SpinnerNumberModel(0.0, -10000.0, 100000.0, 0.1));
		JSpinner maxSpinner = new JSpinner(new SpinnerNumberModel(1.0, -10000.0, 100000.0, 0.1));
		
		JLabel minLabel = new JLabel("Minimum: ");
		JLabel maxLabel = new JLabel("Maximum: ");
		
		Box minBox = new Box(BoxLayout.LINE_AXIS);
		minBox.add(minLabel);
		minBox.add(minSpinner);
		
		Box maxBox = new Box(BoxLayout.LINE_AXIS);
		maxBox.add(maxLabel);
		maxBox.add(maxSpinner);
		
		Box buttonBox = new Box(BoxLayout.LINE_AXIS);
		JButton cancel = new JButton("Cancel");
		JButton ok = new JButton("OK");
		buttonBox.add(cancel);
		buttonBox.add(ok);
		
		// Rows stack top to bottom: the label, a 5-pixel gap, then the minimum and maximum rows,
		// each aligned left.
		box.add(WindowUtils.alignLeft(label));
		box.add(Box.createVerticalStrut(5));
		box.add(WindowUtils.alignLeft(minBox));
		box.add(WindowUtils.alignLeft(maxBox));
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		panel.add(box, BorderLayout.NORTH);
		panel.add(WindowUtils.alignRight(buttonBox), BorderLayout.SOUTH);
		
		add(panel);
		// Packing first gives the dialog its final size, which centering on the screen then uses.
		pack();
		setLocationRelativeTo(null);
	}
	
	/**
	 * Default bounds are a 200 by 200 rectangle at the screen origin.
	 */
	protected void setDefaultBounds() {
		setBounds(0, 0, 200, 200);
	}

}
