package edu.cmu.casos.script;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button of the button panel that names a script tag; it is dragged onto a tab to add that tag.
 */
public class TaskButton extends JButton {
	private String buttonName = null;
	private boolean changeColor = false;
	private Color color = null;

	public TaskButton(String buttonName, ImageIcon icon) {
		super(buttonName, icon);
		this.buttonName = buttonName;
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setChangeColor(boolean changeColor) {
		this.changeColor = changeColor;
		repaint();
	}

	public void setColor(Color color) {
		this.color = color;
		repaint();
	}

	/**
	 * Draws the button, tinted with the set color when changeColor is on.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The fill covers the whole button, so an opaque color hides the label and icon.
		if (changeColor && color != null) {
			g.setColor(color);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Renders the button into an image of its current size, for the glass pane while dragging.
	 */
	public BufferedImage getComponentImage() {
		// A zero width or height would make BufferedImage throw, so each side is at least one
		// pixel.
		BufferedImage componentImage = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) componentImage.getGraphics();
		paint(g);
		g.dispose();
		return componentImage;
	}
}
