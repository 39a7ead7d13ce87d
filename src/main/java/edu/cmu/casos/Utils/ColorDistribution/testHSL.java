/*
 * Opens a window holding a color-range picker that runs from a brightened red to a darkened red
 * with 20 swatches. Closing the window exits the program.
 */
package edu.cmu.casos.Utils.ColorDistribution;

import java.awt.Color;

import javax.swing.JFrame;

public class testHSL {

	public static void main(String[] args) {
		JFrame mw = new JFrame();
		mw.setLocation(400, 200);
		mw.setSize(400, 200);
		mw.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		Color color1 = Color.red.brighter().brighter().brighter().brighter();
		Color color2 = Color.red.darker().darker().darker().darker();
		
		ColorRangePickerControl picker = new ColorRangePickerControl(color1, color2, 20);
		
		mw.getContentPane().add(picker);
		
		mw.pack();
		mw.show();
	}
	
}
