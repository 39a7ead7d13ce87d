/*
 * Lets the user pick the two end colors of a gradient with two buttons on either side of a
 * DistributedColorPanel preview. Each button's background shows its color. Clicking opens a color
 * chooser starting at the current color. A chosen color updates the field, the button and the
 * preview, and a cancel (null) changes nothing.
 */
package edu.cmu.casos.gui.controls.color;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

public class ColorRangePickerControl extends JPanel implements ActionListener {	
	
	
	/**
	 * Kept in step with the preview so each chooser opens at the color now shown.
	 */
	private Color color1, color2;
	
	DistributedColorPanel p;
	
	private JButton btnColor1 = new JButton();
	private JButton btnColor2 = new JButton();
	
	public ColorRangePickerControl(Color c1, Color c2, int intervals){
		super(new BorderLayout());
		
		this.color1 = c1;
		this.color2 = c2;
		
		//set the button colors
		this.btnColor1.setBackground(c1);
		this.btnColor2.setBackground(c2);
		
		//spectrum panel
		p = new DistributedColorPanel(c1, c2, intervals);
		
		//add the componats to this panel
		this.add(btnColor1, BorderLayout.WEST);
		this.add(p, BorderLayout.CENTER);
		this.add(btnColor2, BorderLayout.EAST);
		
		//add the action
		this.btnColor1.addActionListener(this);
		this.btnColor2.addActionListener(this);
	}
	

	public void changeInterval(int intervals){
		p.changeInterval(intervals);
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// One listener serves both buttons, so the event source decides which end changes.
		if (event.getSource() == btnColor1){
			Color newColor = JColorChooser.showDialog(null, "Choose the First Color", this.color1);
			if (newColor != null){
				this.color1 = newColor;
				btnColor1.setBackground(color1);
				p.changeColor1(color1);
			}
		}
		else if (event.getSource() == btnColor2){
			Color newColor = JColorChooser.showDialog(null, "Choose the Second Color", this.color2);
			if (newColor != null){
				this.color2 = newColor;
				btnColor2.setBackground(color2);
				p.changeColor2(color2);
			}
		}
	}


}
