package edu.cmu.casos.visualizer.components;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides a panel that allows for the selection of the start and end gradient colors.
 * Minimum default is Blue.
 * Maximum default is Red.
 */
public class GradientSettingsPanel extends JPanel
{
		/**
		 * Holds the displayed colors, and those are also the values getMinColor and getMaxColor
		 * return.
		 */
		private GradientPanel gradient;
		private SpringLayout layout;
		private JButton minColorButton = new JButton("      ");
		private JButton maxColorButton = new JButton("      ");;
		
		private JColorChooser colorChoose;
		/**
		 * The color last chosen in the open dialog; null until the selection changes, and reset
		 * after OK or Cancel.
		 */
		private Color currentColor;
		
		/**
		 * Only one listener is kept; a later call replaces the earlier one.
		 */
		private ActionListener listener;
		
		/** Creates a GradientSettingsPanel */
		public GradientSettingsPanel()
		{
			this.initComponents();
			this.layoutComponents();
		}
		/**
		 * Creates a GradientSettingsPanel with the option of having labels
		 * @param labeled If true => The default labels "Min" and "Max" will exist
		 */
		public GradientSettingsPanel(boolean labeled)
		{
			// The buttons must be replaced before initComponents so the listeners and colors
			// attach to the buttons that get shown.
			if(labeled)
			{
				minColorButton = new JButton("Min");
				maxColorButton = new JButton("Max");
			}
			this.initComponents();
			this.layoutComponents();
		}
		/** Sets up the subcomponents for use */
		private void initComponents()
		{
			gradient = new GradientPanel();

			ActionListener clicked = new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					colorButtonClicked((JButton) evt.getSource());
				}
			};
			
			minColorButton.setOpaque(true);
			minColorButton.addActionListener(clicked);
			// Seeded from the gradient defaults, so gradient must be created first.
			minColorButton.setBackground(gradient.minColor);
			
			// With no border and no content-area fill, the opaque background shows the chosen
			// color across the whole button.
			minColorButton.setBorder(null);
			minColorButton.setContentAreaFilled(false);
			minColorButton.setOpaque(true);
			
			maxColorButton.setOpaque(true);
			maxColorButton.addActionListener(clicked);
			maxColorButton.setBackground(gradient.maxColor);
			
			maxColorButton.setBorder(null);
			maxColorButton.setContentAreaFilled(false);
			maxColorButton.setOpaque(true);
		}
		/**
		 * If a listener is passed in, it will notify it if the color has changed.
		 * @param l The listener to notify
		 */
		public void addActionListenerToComponents(ActionListener l)
		{
			listener = l;
		}
		/** Lays out the subcomponents */
		private void layoutComponents()
		{
			layout = new SpringLayout();
			this.setLayout(layout);
			
			this.add(gradient);
			this.add(minColorButton);
			this.add(maxColorButton);
			
			layout.putConstraint(SpringLayout.NORTH, gradient, 10, SpringLayout.NORTH, this);
			layout.putConstraint(SpringLayout.WEST, gradient, 7, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.EAST, gradient, -15, SpringLayout.EAST, this);
			// The gradient bar is 40 pixels tall; both buttons sit 2 pixels below it, Min near its
			// left edge and Max flush with its right edge.
			layout.putConstraint(SpringLayout.SOUTH, gradient, 40, SpringLayout.NORTH, gradient);
			
			layout.putConstraint(SpringLayout.NORTH, minColorButton, 2, SpringLayout.SOUTH, gradient);
			layout.putConstraint(SpringLayout.WEST, minColorButton, 7, SpringLayout.WEST, gradient);
			
			layout.putConstraint(SpringLayout.EAST, maxColorButton, 0, SpringLayout.EAST, gradient);
			layout.putConstraint(SpringLayout.NORTH, maxColorButton, 2, SpringLayout.SOUTH, gradient);
		}
		/**
		 * Opens a color chooser dialog and applies the chosen color to the clicked button
		 * and the matching end of the gradient.
		 * @param clickedButton The button that should have its color updated
		 */
		private void colorButtonClicked(final JButton clickedButton) 
		{
			// A fresh chooser opens at white. If OK is pressed without changing it, currentColor
			// stays null and white is applied below.
			colorChoose = new JColorChooser();
			colorChoose.setPreviewPanel(new JPanel());

			colorChoose.getSelectionModel().addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e) 
				{
					ColorSelectionModel model = (ColorSelectionModel) e.getSource();
					GradientSettingsPanel.this.currentColor = model.getSelectedColor();
				}
			});

			ActionListener okListener = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					if(GradientSettingsPanel.this.currentColor == null)
						GradientSettingsPanel.this.currentColor = Color.white;

					clickedButton.setBackground(GradientSettingsPanel.this.currentColor);

					// Compared by identity; any button other than the min button updates the max
					// color.
					if(clickedButton == GradientSettingsPanel.this.minColorButton)
						GradientSettingsPanel.this.gradient.minColor = GradientSettingsPanel.this.currentColor;
					else
						GradientSettingsPanel.this.gradient.maxColor = GradientSettingsPanel.this.currentColor;

					// Cleared so the next dialog cannot reapply this pick.
					GradientSettingsPanel.this.currentColor = null;
					if(listener != null)
						listener.actionPerformed(null);
					repaint();
				}
			};

			ActionListener cancelListener = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					GradientSettingsPanel.this.currentColor = null;
				}
			};

			// The dialog is modal, so setVisible blocks until OK or Cancel closes it.
			JDialog d = JColorChooser.createDialog(this, "Select a Color", true, colorChoose, okListener, cancelListener);

			d.setVisible(true);
		}
		/**
		 * Get the min color
		 * @return The min color
		 */
		public Color getMinColor()
		{
			return gradient.minColor;
		}
		/**
		 * Get the max color
		 * @return The max color
		 */
		public Color getMaxColor()
		{
			return gradient.maxColor;
		}
		/**
		 * Shows a visual representation of the gradient that the GradientSettingsPanel represents.
		 */
		private class GradientPanel extends JPanel
		{
			/** The Start Color */
			public Color minColor = Color.blue;
			/** The End Color */
			public Color maxColor = Color.red;
			/**
			 * {@inheritDoc}
			 */
			public void paintComponent(Graphics arg0)
			{
				Graphics2D g2D = (Graphics2D)arg0;
				Point p = this.getLocation();
				int w = this.getWidth();
				int h = this.getHeight();
				
				// Both end points share p.y, so the gradient runs horizontally from minColor at
				// the left to maxColor at the right.
				g2D.setPaint(new GradientPaint(p.x,
						p.y, minColor,
						p.x+w, p.y, maxColor));
				g2D.fillRect(p.x, p.y, w, h);
			}
		}
		
}
