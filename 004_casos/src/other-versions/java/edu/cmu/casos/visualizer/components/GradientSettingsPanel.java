/*
 * Lets the user pick two colours shown as a horizontal gradient strip, with a swatch button under
 * each end. Clicking a swatch opens a modal colour chooser. The chooser's selection listener
 * stores the picked colour in the shared currentColor field, and OK copies it into that swatch and
 * into the matching end of the gradient, then repaints. getMinColor and getMaxColor read the ends
 * straight from the gradient panel, so they reflect the last confirmed choice.
 */
package edu.cmu.casos.visualizer.components;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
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

public class GradientSettingsPanel extends JPanel{
	
	private GradientPanel gradient;
	private SpringLayout layout;
	/**
	 * The blank label only gives the button a width, so it shows as a small block of its
	 * background colour.
	 */
	private JButton minColorButton = new JButton("      ");
	private JButton maxColorButton = new JButton("      ");
	private JColorChooser colorChoose;
	private Color currentColor;

	public GradientSettingsPanel(){
		initComponents();
		layoutComponents();
	}
	
	private void initComponents(){
		gradient = new GradientPanel();
		ActionListener colorButtonListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				colorButtonClicked((JButton)ae.getSource());
			}
		};
		minColorButton.setOpaque(true);
		minColorButton.addActionListener(colorButtonListener);
		minColorButton.setBackground(gradient.minColor);
		// With no border and no filled content area, the opaque background alone paints the
		// button, so it reads as a colour swatch.
		minColorButton.setBorder(null);
		minColorButton.setContentAreaFilled(false);
		minColorButton.setOpaque(true);
		
		maxColorButton.setOpaque(true);
		maxColorButton.addActionListener(colorButtonListener);
		maxColorButton.setBackground(gradient.maxColor);
		maxColorButton.setBorder(null);
		maxColorButton.setContentAreaFilled(false);
		maxColorButton.setOpaque(true);
		
	}
	
	private void layoutComponents(){
		layout = new SpringLayout();
		this.setLayout(layout);
		add(gradient);
		add(minColorButton);
		add(maxColorButton);
		
		// connect gradient's edges to this panel's edges
		layout.putConstraint(SpringLayout.NORTH, gradient,10,SpringLayout.NORTH,this);
		layout.putConstraint(SpringLayout.WEST,gradient,7,SpringLayout.WEST,this);
		layout.putConstraint(SpringLayout.EAST,gradient,-15,SpringLayout.EAST,this);
		// The strip's bottom is fixed 40 pixels below its top, giving it a constant height, while
		// its width follows the panel (7 pixels in from the left edge and 15 from the right).
		layout.putConstraint(SpringLayout.SOUTH,gradient,40,SpringLayout.NORTH,gradient);
		
		// Each swatch sits 2 pixels below the strip, the min swatch flush with its left end and
		// the max swatch flush with its right end.
		layout.putConstraint(SpringLayout.NORTH,minColorButton,2,SpringLayout.SOUTH,gradient);
		layout.putConstraint(SpringLayout.WEST,minColorButton,0,SpringLayout.WEST,gradient);
		
		layout.putConstraint(SpringLayout.EAST,maxColorButton,0,SpringLayout.EAST,gradient);
		layout.putConstraint(SpringLayout.NORTH,maxColorButton,2,SpringLayout.SOUTH,gradient);
	}

	private void colorButtonClicked(final JButton clickedButton) {
		colorChoose = new JColorChooser();
		
		// set up preview panel
		JPanel previewPanel = new JPanel();
		colorChoose.setPreviewPanel(previewPanel);
		// currentColor changes only when the selection changes, so it stays null if the user
		// presses OK without picking anything.
		colorChoose.getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				ColorSelectionModel model = (ColorSelectionModel)e.getSource();
				currentColor = model.getSelectedColor();
			}
		});
		
		// callbacks 
		ActionListener okListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// An untouched chooser therefore applies white, not the swatch's previous colour.
				if(currentColor == null) 
					currentColor = Color.white;
					
				clickedButton.setBackground(currentColor);
				if(clickedButton == minColorButton) 
					gradient.minColor = currentColor;
				else
					gradient.maxColor = currentColor;
				
				// Resetting to null keeps a stale pick from leaking into the next dialog.
				currentColor = null;
				GradientSettingsPanel.this.repaint();
			}
		};
		ActionListener cancelListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				currentColor = null;
			}
		};
		
		// The dialog is modal, so setVisible blocks until OK or Cancel runs its listener.
		JDialog dialog = JColorChooser.createDialog(
				this, "Select a Color", true, colorChoose, okListener,cancelListener);
		dialog.setVisible(true);
	}
	
	public Color getMinColor() {
		return this.gradient.minColor;
	}
	
	public Color getMaxColor() {
		return this.gradient.maxColor;
	}
	
	private class GradientPanel extends JPanel {
		public Color minColor = Color.white;
		public Color maxColor = Color.red;
		
		public void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D)g;
			Point pt = this.getLocation();
			int width = this.getWidth();
			int height = this.getHeight();
			// The gradient runs left to right from minColor to maxColor across the panel's width
			// and is constant vertically.
			Paint gradPaint = new GradientPaint(pt.x,pt.y,minColor,pt.x+width,pt.y,maxColor);
			g2.setPaint(gradPaint);
			g2.fillRect(pt.x,pt.y,width,height);
		}
	}
}
