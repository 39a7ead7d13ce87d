package edu.cmu.casos.visualizer.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Provides a panel that allows for color selection.
 */
	public class ColorSelectPanel extends JTabbedPane
	{
		/** Gradient Panel */
		GradientSettingsPanel gradientPanel;
		/** Panel to pick out a hue set */
		HueSelectPanel huePanel;
		/**
		 * Read only while the tabs are built, so changing it after construction has no effect.
		 */
		boolean showInstructions = false;
		
		/** Creates a color select panel */
		public ColorSelectPanel()
		{
			initPanel();
		}
		
		/** Initalize and layout the panel */
		private void initPanel()
		{
			gradientPanel = new GradientSettingsPanel(true);
			huePanel = new HueSelectPanel();
		
			
			huePanel.setBorder(new EmptyBorder(5,5,5,5));
			JPanel p1 = new JPanel();
			p1.setLayout(new BorderLayout());
			if(showInstructions)
				p1.add(new JLabel("<HTML>Use the color buttons to select a 'min' and 'max' color."), BorderLayout.NORTH);
			p1.add(gradientPanel, BorderLayout.CENTER);
			
			JPanel p2 = new JPanel();
			p2.setLayout(new BorderLayout());
			if(showInstructions)
				p2.add(new JLabel("<HTML>Use the color sliders to select a 'min' and 'max' color."), BorderLayout.NORTH);
			p2.add(huePanel, BorderLayout.CENTER);
			
			// Tab order is load-bearing: "by Hue" becomes index 0 and "by Gradient" index 1, which
			// getColorGenerator relies on.
			add("by Hue", p2);
			add("by Gradient", p1);
		}
		
		/** 
		 * Get the generated color generator
		 * @return A working color generator
		 */
		public ColorGenerator getColorGenerator()
		{
			ColorGenerator gen = null;
			// Index 1 is the gradient tab; every other index builds the hue generator.
			if(this.getSelectedIndex() == 1)
			{
				// The colors are captured now, so later picks in the panel do not change a
				// generator already returned.
				final Color minColor = gradientPanel.getMinColor();
				final Color maxColor = gradientPanel.getMaxColor();;
				
				gen = new ColorGenerator()
				{
					/**
					 * {@inheritDoc}
					 */
					public Color generateColor(double value)
					{
						int startRgb	= minColor.getRed();
						int startGreen	= minColor.getGreen();
						int startBlue	= minColor.getBlue();
						
						int endRgb		= maxColor.getRed();
						int endGreen	= maxColor.getGreen();
						int endBlue		= maxColor.getBlue();
						
						float redDistance = endRgb - startRgb;
						float greenDistance = endGreen - startGreen;
						float blueDistance = endBlue - startBlue;
						
						// Example: minValue 0, maxValue 10, value 5 gives 0.5; blue to red then
						// yields (127, 0, 127). Values outside the range give components outside
						// 0..255, which the Color constructor rejects.
						double percentage = (value-minValue)/(maxValue-minValue);
						return new Color(
								(int)(startRgb+(percentage*redDistance)),
								(int)(startGreen+(percentage*greenDistance)),
								(int)(startBlue+(percentage*blueDistance)));
					}
				};
			}
			else
			{
				// Read once here, so later slider moves do not affect the returned generator.
				float minhue = huePanel.getMinimumHue();
				float maxhue = huePanel.getMaximumHue();

				gen = new ColorGenerator()
				{
					/**
					 * {@inheritDoc}
					 */
					public Color generateColor(double val)
					{
						double range = maxValue-minValue;
						val = val-minValue;
						val = val/range;
						// After the flip, minValue maps to minhue and maxValue to maxhue. With the
						// defaults 0.7 and 0.0, the midpoint gives hue 0.35.
						val = 1.0 - val;
						// getHSBColor keeps only the fractional part of the hue, so hues outside
						// 0..1 wrap around.
						return Color.getHSBColor(0 + (float)(maxhue + ((minhue-maxhue)*val)),1.0f,1.0f);
					}
				};
			}
			return gen;
		}
		
		/**
		 * If a listener is passed in, it will notify it if the color has changed.
		 * @param l The listener to notify
		 */
		public void addActionListenerToComponents(ActionListener l)
		{
			// Both tabs get the listener, so a change on either tab notifies the caller.
			gradientPanel.addActionListenerToComponents(l);
			huePanel.addActionListenerToComponents(l);
		}
		
		/**
		 * Local testing only. Creates a ColorSelectPanel in a window.
		 * Please ignore method for uses other than testing.
		 * @param args Ignored parameters.
		 */
		public static void main(String args[])
		{
			JFrame frame = new JFrame();
			frame.setSize(225, 150);
				
			frame.add(new ColorSelectPanel());
			frame.setVisible(true);
			
			JPanel justTesting = new JPanel();
		}
}
