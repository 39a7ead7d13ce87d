/*
 * Builds a color-range picker: a button on each side of a strip that shows colors spread between
 * the two end colors. Clicking either button opens a color chooser. A chosen color then updates
 * the stored color and that button's background, and is passed to the strip, which recomputes and
 * repaints itself. The strip itself is reached only through changeInterval and the color change
 * calls.
 */
package edu.cmu.casos.Utils.ColorDistribution;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

public class ColorRangePickerControl extends JPanel implements ActionListener {

	private Color color1, color2;
	private JButton btnColor1 = new JButton();
	private JButton btnColor2 = new JButton();
	
	DistributedColorPanel panel;

	public ColorRangePickerControl(Color c1, Color c2, int totalColors) {
		super(new BorderLayout());
		color1 = c1;
		color2 = c2;
		btnColor1.setBackground(c1);
		btnColor2.setBackground(c2);
		
		panel = new DistributedColorPanel(c1, c2, totalColors);
		
		add(btnColor1, BorderLayout.WEST);
		add(panel, BorderLayout.CENTER);
		add(btnColor2, BorderLayout.EAST);
		
		btnColor1.addActionListener(this);
		btnColor2.addActionListener(this);
	}
	
	/**
	 * Passes the new swatch count to the strip, which recomputes its colors and repaints.
	 */
	public void changeInterval(int num) {
		panel.changeInterval(num);
	}
	
	public void actionPerformed(ActionEvent e) {
		// Each button reports its click to this one listener, so the event source tells which end
		// color to replace.
		if (e.getSource() == btnColor1) {
			Color newColor = JColorChooser.showDialog(null, "Choose the First Color", color1);
			// showDialog returns null when the dialog is closed without a choice, and then the old
			// color, button and strip all stay as they were.
			if (newColor == null) {
				// the user decided not to choose a new color
			} else {
				this.color1 = newColor;
				this.btnColor1.setBackground(color1);
				panel.changeColor1(color1);
			}
		} else if (e.getSource() == btnColor2) {
			Color newColor = JColorChooser.showDialog(null, "Choose the Second Color", this.color2);
			if (newColor == null) {
				// nothing was selected by the user
			} else {
				this.color2 = newColor;
				this.btnColor2.setBackground(this.color2);
				this.panel.changeColor2(color2);
			}
		}
	}
}
