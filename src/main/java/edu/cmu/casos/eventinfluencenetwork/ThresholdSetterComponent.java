/*
 * A horizontal Swing row of label and text-field pairs for editing a set of numbers, which
 * getValues reads back. The constructor makes one label per block text and one field per initial
 * value, lays out the pairs with glue between them, and pins the row to the given size.
 */
package edu.cmu.casos.eventinfluencenetwork;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ThresholdSetterComponent extends Box{
	public JTextField[] txtValue;
	public JLabel[] txtBlock;
	
	/**
	 * Parses each field's current text into one entry per field, in order; non-numeric text throws
	 * NumberFormatException.
	 */
	public double[] getValues(){
		double[] rtn = new double[txtValue.length ];
		for( int i = 0 ; i < rtn.length ; i ++){
			rtn[i] = new Double(txtValue[i].getText());
		}
		return rtn;
	}

	public ThresholdSetterComponent(double[] initialValue, String[] initialBlockText, int width, int height) {
		super(BoxLayout.LINE_AXIS);
		int fixedHeight = 25;
				
		txtValue = new JTextField[ initialValue.length];
		txtBlock = new JLabel[ initialBlockText.length ];
		
		for( int i = 0 ; i < initialBlockText.length ; i ++){
			txtBlock[i] = new JLabel( initialBlockText[i] + " : ");
		}
		for( int i = 0 ; i < initialValue.length ; i ++){
			txtValue[i] = new JTextField( initialValue[i]+"");
			
			// Each field is fixed at 25 by 25 pixels, whatever its content.
			setupWidthHeight( txtValue[i] , fixedHeight , fixedHeight );
		}		
		// Labels are indexed by the value count, so initialBlockText must hold at least as many
		// entries as initialValue; any extra labels are created but never added.
		for( int i = 0 ; i < initialValue.length ; i ++){
			this.add( txtBlock[i]);
			this.add( txtValue[i]);
			if( i != initialValue.length - 1)
				this.add( Box.createHorizontalGlue());
		}
		
		setupWidthHeight( this , width , height);
	}
	
	/**
	 * Setting minimum, maximum and preferred to the same size keeps box layouts from stretching or
	 * shrinking the component.
	 */
	private void setupWidthHeight(JComponent jc, int width, int height) {
		jc.setMaximumSize(new Dimension(width, height));
		jc.setMinimumSize(new Dimension(width, height));
		jc.setPreferredSize(new Dimension(width, height));
	}

}
