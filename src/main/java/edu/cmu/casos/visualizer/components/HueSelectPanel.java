package edu.cmu.casos.visualizer.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides a panel that has two sliders for color hue selection.
 * 
 */
public class HueSelectPanel extends JPanel
{
		private JLabel minimumLabel, maximumLabel;
		private JSlider minimumSlider, maximumSlider;
		private HueDisplayPanel subPanel;
		
		/**
		 * These must equal the hues for the initial slider values 30 and 100, since setValue runs
		 * before the listener is attached and does not call setMin or setMax.
		 */
		private float minimumHue = 0.7f;
		private float maximumHue = 0.0f;
		
		private ActionListener action;
		
		/** Creates a hue select panel */
		public HueSelectPanel()
		{
			this.initializeComponents();
			this.layoutComponents();
		}
		
		
		/** 
		 * Gets the minimum hue selected by the slider.
		 * 
		 * @return The minimum hue, between 0 and 1.
		 */
		public float getMinimumHue()
		{
			return minimumHue;
		}
		/** 
		 * Gets the maximum hue selected by the slider.
		 * 
		 * @return The maximum hue, between 0 and 1.
		 */
		public float getMaximumHue()
		{
			return maximumHue;
		}
		
		/**
		 * Sets the maximum to the value
		 * @param value The value to set the maximum to
		 */
		private void setMax(int value)
		{
			// JSlider's default range 0..100 maps inverted onto hue 1.0..0.0; for example, 25
			// gives 0.75.
			maximumHue = ((float)(100-value))/100;
			maximumLabel.setBackground(this.turnValueIntoColor(value));
		}
		
		/**
		 * Sets the minimum to the value
		 * @param value The value to set the minimum to
		 */
		private void setMin(int value)
		{
			minimumHue = ((float)(100-value))/100;
			minimumLabel.setBackground(this.turnValueIntoColor(value));
		}
		/**
		 * Converts a slider value into the fully saturated color of its hue
		 * @param v The value to calculate with
		 * @return The color for that hue
		 */
		private Color turnValueIntoColor(int v)
		{
			// Same mapping as setMin and setMax; the label colors drift from the stored hues if
			// these differ.
			return Color.getHSBColor(((float)(100-v))/100f, 1, 1);
		}
		/**
		 * If a listener is passed in, it will notify it if the color has changed.
		 * @param l The listener to notify
		 */
		public void addActionListenerToComponents(ActionListener l)
		{
			// Only one listener is kept; a later call replaces the earlier one.
			action = l;
		}
		/** Creates and initializes all the necessary sub components */
		private void initializeComponents()
		{
			ChangeListener sliderListener= new ChangeListener()
			{
					/**
					 * {@inheritDoc}
					 */
					public void stateChanged(ChangeEvent arg0)
					{
						JSlider slider = (JSlider) arg0.getSource();
						int value = slider.getValue();
						
						if(slider == minimumSlider)
							setMin(value);
						else if(slider == maximumSlider)
							setMax(value);
						// Fires with a null event on every value change, including each step while
						// the thumb is dragged.
						if(action != null)
							action.actionPerformed(null);
					}
			};
			
			minimumLabel = new JLabel();
			minimumLabel.setText("Min");
			minimumLabel.setBackground(this.turnValueIntoColor(30));
			// JLabel is not opaque by default, and without this the background color would not be
			// painted.
			minimumLabel.setOpaque(true);
			
			maximumLabel = new JLabel();
			maximumLabel.setText("Max");
			maximumLabel.setBackground(this.turnValueIntoColor(100));
			maximumLabel.setOpaque(true);
			
			
			minimumSlider = new JSlider();
			minimumSlider.setValue(30);
			// The track is hidden and the slider is not opaque, so the hue strip behind it stays
			// visible.
			minimumSlider.setPaintTrack(false);
			minimumSlider.setOpaque(false);
			minimumSlider.addChangeListener(sliderListener);
			
			maximumSlider = new JSlider();
			maximumSlider.setValue(100);
			maximumSlider.setPaintTrack(false);
			maximumSlider.setOpaque(false);
			maximumSlider.addChangeListener(sliderListener);
			
			subPanel = new HueDisplayPanel();
		}
		/** Sets up the layout for this panel. **/
		private void layoutComponents()
		{
			SpringLayout layout = new SpringLayout();
			this.setLayout(layout);
			
			this.add(minimumLabel);
			this.add(maximumLabel);
			this.add(minimumSlider);
			this.add(maximumSlider);
			// Added last, so it sits beneath the sliders in Swing's z-order and they paint over
			// it.
			this.add(subPanel);
			
			layout.putConstraint(SpringLayout.NORTH, minimumLabel, 0, SpringLayout.NORTH, this);
			layout.putConstraint(SpringLayout.WEST, minimumLabel, 0, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.EAST, minimumLabel, 0, SpringLayout.EAST, this);
			
			layout.putConstraint(SpringLayout.NORTH, minimumSlider, 0, SpringLayout.SOUTH, minimumLabel);
			layout.putConstraint(SpringLayout.WEST, minimumSlider, 0, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.EAST, minimumSlider, 0, SpringLayout.EAST, this);
			
			layout.putConstraint(SpringLayout.NORTH, maximumSlider, 0, SpringLayout.SOUTH, minimumSlider);
			layout.putConstraint(SpringLayout.WEST, maximumSlider, 0, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.EAST, maximumSlider, 0, SpringLayout.EAST, this);

			layout.putConstraint(SpringLayout.NORTH, maximumLabel, 0, SpringLayout.SOUTH, maximumSlider);
			layout.putConstraint(SpringLayout.WEST, maximumLabel, 0, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.EAST, maximumLabel, 0, SpringLayout.EAST, this);
			
			// The strip spans from the top of the minimum slider to the bottom of the maximum
			// slider.
			layout.putConstraint(SpringLayout.NORTH, subPanel, 0, SpringLayout.NORTH, minimumSlider);
			layout.putConstraint(SpringLayout.WEST, subPanel, 7, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.EAST, subPanel, -7, SpringLayout.EAST, this);
			layout.putConstraint(SpringLayout.SOUTH, subPanel, 0, SpringLayout.SOUTH, maximumSlider);
		}
		
		/**
		 * Local testing only. Creates a HueSelectPanel in a window.
		 * Please ignore method for uses other than testing.
		 * @param args Ignored parameters.
		 */
		public static void main(String args[])
		{
			HueSelectPanel panel = new HueSelectPanel();
			
			JFrame frame = new JFrame();
			frame.add(panel);
			frame.setSize(400, 200);
			frame.setVisible(true);
		}
		/**
		 * A panel that displays the range of hues.
		 *
		 */
		private class HueDisplayPanel extends JPanel
		{
				/**
				 * {@inheritDoc}
				 */
				public void paint(Graphics arg0)
				{
					super.paintComponent(arg0);
					int w = this.getWidth();
					int h = this.getHeight();

					for(int i = 0; i<w; i++)
					{
						// Hue falls from 1 at the left edge toward 0 at the right, matching the
						// slider mapping. For example, with w 200, column 50 has hue 0.75, the
						// same hue as slider value 25.
						float hue = 1-(i/((float)w));
						arg0.setColor(Color.getHSBColor(hue, 1, 1));
						arg0.drawLine(i, 0, i, h);
					}
				}
		}
}
