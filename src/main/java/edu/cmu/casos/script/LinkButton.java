/*
 * A borderless 20 by 20 toggle button that draws its own icons instead of loading image files. All
 * six images are drawn once during construction and cached in fields: a normal, rollover and
 * pressed look for each of the two symbols. The button is its own action listener, so each click
 * swaps in the other symbol's three icons and flips falseFirstTrueSecond, which
 * getCollapseFalseExpandTrue reports. It starts with the plus set shown and the flag true.
 */
package edu.cmu.casos.script;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * This class is the expansion and collapse code for the link button.
 * The first symbol is a minus and the second symbol a plus, both drawn in swing.
 */
public class LinkButton extends JButton implements ActionListener {

	// CONSTANT BLOCK
	private static final int BUTTON_WIDTH                     = 20;
	/**
	 * Width and height are both 20. The drawing code places the horizontal bar at BUTTON_WIDTH /
	 * 2, which is the vertical centre only while the two stay equal.
	 */
	private static final int BUTTON_HEIGHT                    = 20;
	/**
	 * Thickness in pixels of the visible bar, used directly as the inner stroke width.
	 */
	private static final int BUTTON_SYMBOL_WIDTH              =  3;
	/**
	 * The outline added on each side. The outer stroke is 3 + 2 * 1 = 5 pixels wide, leaving a
	 * one-pixel rim around the 3-pixel bar.
	 */
	private static final int BUTTON_SYMBOL_STROKE_WIDTH       =  1;
	/**
	 * Gap from each edge to the bar ends. With 20-pixel sides, the bars run from 5 to 20 - 5 = 15.
	 */
	private static final int BUTTON_SYMBOL_BUFFER             =  5;
	/**
	 * Normal icons use this fill with the 140 outline. Rollover icons keep this fill but take the
	 * 180 pressed outline. Pressed icons pair the 140 fill with the 180 outline.
	 */
	private static final Color BUTTON_SYMBOL_COLOR            = new Color(80,80,80);
	private static final Color BUTTON_PRESSED_SYMBOL_COLOR    = new Color(140,140,140);
	private static final Color BUTTON_SYMBOL_STROKE_COLOR     = new Color(140,140,140);
	private static final Color BUTTON_PRESSED_STROKE_COLOR    = new Color(180,180,180); 
	// NON CONSTANT BLOCK
	private boolean falseFirstTrueSecond                      = true;
	private BufferedImage firstSymbolIcon                     = null;
	private BufferedImage firstSymbolRolloverIcon             = null;
	private BufferedImage firstSymbolPressedIcon              = null;
	private BufferedImage secondSymbolIcon                    = null;
	private BufferedImage secondSymbolRolloverIcon            = null;
	private BufferedImage secondSymbolPressedIcon             = null;
	
	/**
	 * Package-private. Clears the margin, gap, border, text and content fill so only the drawn
	 * icon is visible within the fixed size.
	 */
	LinkButton(){
		super();
		super.setMargin(new Insets(0,0,0,0));
		super.setIconTextGap(0);
		super.setBorderPainted(false);
		super.setBorder(null);
		super.setText(null);
		super.setContentAreaFilled(false);
		this.initialize();
	}
	
	/**
	 * Sets minimum, preferred and current size alike. It then draws and caches all six images
	 * before installing the plus set, because setIcon needs the images to exist.
	 */
	private void initialize(){
		Dimension size = new Dimension(BUTTON_WIDTH,BUTTON_HEIGHT);
		this.setMinimumSize(size);
		this.setPreferredSize(size);
		this.setSize(size);
		firstSymbolIcon = this.generateFirstSymbolIcon();
		firstSymbolRolloverIcon = this.generateFirstSymbolRolloverIcon();
		firstSymbolPressedIcon = this.generateFirstSymbolPressedIcon();
		secondSymbolIcon = this.generateSecondSymbolIcon();
		secondSymbolRolloverIcon = this.generateSecondSymbolRolloverIcon();
		secondSymbolPressedIcon = this.generateSecondSymbolPressedIcon();
		super.setIcon(new ImageIcon(secondSymbolIcon));
		super.setRolloverIcon(new ImageIcon(secondSymbolRolloverIcon));
		super.setPressedIcon(new ImageIcon(secondSymbolPressedIcon));
		super.addActionListener(this);
	}
	
	/**
	 * Returns the flag unchanged: true while the plus icons show, false after an odd number of
	 * clicks.
	 */
	public boolean getCollapseFalseExpandTrue(){
		return this.falseFirstTrueSecond;
	}
	
	/**
	 * Draws the outline as a 5-pixel line from (5,10) to (15,10), then the same line at 3 pixels
	 * on top in the darker colour. This leaves a one-pixel lighter rim around the bar.
	 */
	private BufferedImage generateFirstSymbolIcon(){
		RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		BufferedImage bufferedImage = new BufferedImage(BUTTON_WIDTH, 
														BUTTON_HEIGHT, 
														BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = bufferedImage.createGraphics();
		graphics.setRenderingHints(renderingHints);
		//Draw the surrounding strokes
		graphics.setColor(BUTTON_SYMBOL_STROKE_COLOR);
		graphics.setStroke(new BasicStroke(BUTTON_SYMBOL_WIDTH + 2 * BUTTON_SYMBOL_STROKE_WIDTH));
		graphics.drawLine(
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2, 
			BUTTON_WIDTH - BUTTON_SYMBOL_BUFFER,
			BUTTON_WIDTH / 2);			
		// Draw first symbol
		graphics.setColor(BUTTON_SYMBOL_COLOR);
		graphics.setStroke(new BasicStroke(BUTTON_SYMBOL_WIDTH));		
		graphics.drawLine(
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2, 
			BUTTON_WIDTH - BUTTON_SYMBOL_BUFFER,
			BUTTON_WIDTH / 2);	
		return bufferedImage;
	}
	
	/**
	 * Same shape as the normal minus. Only the outline colour changes, to the lighter pressed
	 * grey.
	 */
	private BufferedImage generateFirstSymbolRolloverIcon(){
		RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		BufferedImage bufferedImage = new BufferedImage(BUTTON_WIDTH, 
														BUTTON_HEIGHT, 
														BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = bufferedImage.createGraphics();
		graphics.setRenderingHints(renderingHints);
		//Draw the surrounding strokes
		graphics.setColor(BUTTON_PRESSED_STROKE_COLOR);
		graphics.setStroke(new BasicStroke(BUTTON_SYMBOL_WIDTH + 2 * BUTTON_SYMBOL_STROKE_WIDTH));
		graphics.drawLine(
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2, 
			BUTTON_WIDTH - BUTTON_SYMBOL_BUFFER,
			BUTTON_WIDTH / 2);			
		// Draw first symbol
		graphics.setColor(BUTTON_SYMBOL_COLOR);
		graphics.setStroke(new BasicStroke(BUTTON_SYMBOL_WIDTH));		
		graphics.drawLine(
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2, 
			BUTTON_WIDTH - BUTTON_SYMBOL_BUFFER,
			BUTTON_WIDTH / 2);	
		return bufferedImage;
	}
	
	/**
	 * Same shape again, with the lighter colours for both outline and fill.
	 */
	private BufferedImage generateFirstSymbolPressedIcon(){
		RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		BufferedImage bufferedImage = new BufferedImage(BUTTON_WIDTH, 
														BUTTON_HEIGHT, 
														BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = bufferedImage.createGraphics();
		graphics.setRenderingHints(renderingHints);
		//Draw the surrounding strokes
		graphics.setColor(BUTTON_PRESSED_STROKE_COLOR);
		graphics.setStroke(new BasicStroke(BUTTON_SYMBOL_WIDTH + 2 * BUTTON_SYMBOL_STROKE_WIDTH));
		graphics.drawLine(
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2, 
			BUTTON_WIDTH - BUTTON_SYMBOL_BUFFER,
			BUTTON_WIDTH / 2);			
		// Draw first symbol
		graphics.setColor(BUTTON_PRESSED_SYMBOL_COLOR);
		graphics.setStroke(new BasicStroke(BUTTON_SYMBOL_WIDTH));		
		graphics.drawLine(
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2, 
			BUTTON_WIDTH - BUTTON_SYMBOL_BUFFER,
			BUTTON_WIDTH / 2);	
		return bufferedImage;
	}
	
	/**
	 * Adds a vertical bar from (10,5) to (10,15). Both outlines are drawn before either fill,
	 * because drawing the vertical outline after the horizontal fill would paint over that fill
	 * where the bars cross.
	 */
	private BufferedImage generateSecondSymbolIcon(){
		RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		BufferedImage bufferedImage = new BufferedImage(BUTTON_WIDTH, 
														BUTTON_HEIGHT, 
														BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = bufferedImage.createGraphics();
		graphics.setRenderingHints(renderingHints);
		//Draw the surrounding strokes
		graphics.setColor(BUTTON_SYMBOL_STROKE_COLOR);
		graphics.setStroke(new BasicStroke(BUTTON_SYMBOL_WIDTH + 2 * BUTTON_SYMBOL_STROKE_WIDTH));
		graphics.drawLine(
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2, 
			BUTTON_WIDTH - BUTTON_SYMBOL_BUFFER,
			BUTTON_WIDTH / 2);	
		graphics.drawLine(
			BUTTON_WIDTH / 2, 
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2,
			BUTTON_HEIGHT - BUTTON_SYMBOL_BUFFER);
		// Draw second symbol
		graphics.setColor(BUTTON_SYMBOL_COLOR);
		graphics.setStroke(new BasicStroke(BUTTON_SYMBOL_WIDTH));		
		graphics.drawLine(
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2, 
			BUTTON_WIDTH - BUTTON_SYMBOL_BUFFER,
			BUTTON_WIDTH / 2);	
		graphics.drawLine(
			BUTTON_WIDTH / 2, 
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2,
			BUTTON_HEIGHT - BUTTON_SYMBOL_BUFFER);	
		return bufferedImage;
	}
	
	/**
	 * Plus with the lighter outline and the normal fill, matching the minus rollover.
	 */
	private BufferedImage generateSecondSymbolRolloverIcon(){
		RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		BufferedImage bufferedImage = new BufferedImage(BUTTON_WIDTH, 
														BUTTON_HEIGHT, 
														BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = bufferedImage.createGraphics();
		graphics.setRenderingHints(renderingHints);
		//Draw the surrounding strokes
		graphics.setColor(BUTTON_PRESSED_STROKE_COLOR);
		graphics.setStroke(new BasicStroke(BUTTON_SYMBOL_WIDTH + 2 * BUTTON_SYMBOL_STROKE_WIDTH));
		graphics.drawLine(
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2, 
			BUTTON_WIDTH - BUTTON_SYMBOL_BUFFER,
			BUTTON_WIDTH / 2);	
		graphics.drawLine(
			BUTTON_WIDTH / 2, 
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2,
			BUTTON_HEIGHT - BUTTON_SYMBOL_BUFFER);
		// Draw second symbol
		graphics.setColor(BUTTON_SYMBOL_COLOR);
		graphics.setStroke(new BasicStroke(BUTTON_SYMBOL_WIDTH));		
		graphics.drawLine(
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2, 
			BUTTON_WIDTH - BUTTON_SYMBOL_BUFFER,
			BUTTON_WIDTH / 2);	
		graphics.drawLine(
			BUTTON_WIDTH / 2, 
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2,
			BUTTON_HEIGHT - BUTTON_SYMBOL_BUFFER);	
		return bufferedImage;
	}
	
	/**
	 * Plus with both lighter colours, matching the minus pressed look.
	 */
	private BufferedImage generateSecondSymbolPressedIcon(){
		RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		BufferedImage bufferedImage = new BufferedImage(BUTTON_WIDTH, 
														BUTTON_HEIGHT, 
														BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = bufferedImage.createGraphics();
		graphics.setRenderingHints(renderingHints);
		//Draw the surrounding strokes
		graphics.setColor(BUTTON_PRESSED_STROKE_COLOR);
		graphics.setStroke(new BasicStroke(BUTTON_SYMBOL_WIDTH + 2 * BUTTON_SYMBOL_STROKE_WIDTH));
		graphics.drawLine(
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2, 
			BUTTON_WIDTH - BUTTON_SYMBOL_BUFFER,
			BUTTON_WIDTH / 2);	
		graphics.drawLine(
			BUTTON_WIDTH / 2, 
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2,
			BUTTON_HEIGHT - BUTTON_SYMBOL_BUFFER);
		// Draw second symbol
		graphics.setColor(BUTTON_PRESSED_SYMBOL_COLOR);
		graphics.setStroke(new BasicStroke(BUTTON_SYMBOL_WIDTH));		
		graphics.drawLine(
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2, 
			BUTTON_WIDTH - BUTTON_SYMBOL_BUFFER,
			BUTTON_WIDTH / 2);	
		graphics.drawLine(
			BUTTON_WIDTH / 2, 
			BUTTON_SYMBOL_BUFFER, 
			BUTTON_WIDTH / 2,
			BUTTON_HEIGHT - BUTTON_SYMBOL_BUFFER);	
		return bufferedImage;
	}
	
	/**
	 * Ignores events from other sources. Each call swaps all three icons together and flips the
	 * flag, wrapping the cached images in new ImageIcon objects rather than redrawing them. A true
	 * flag switches to the minus set, and a false flag switches back to plus.
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getSource() == this){
			if( ! falseFirstTrueSecond ){
				super.setIcon(new ImageIcon(secondSymbolIcon));
				super.setRolloverIcon(new ImageIcon(secondSymbolRolloverIcon));
				super.setPressedIcon(new ImageIcon(secondSymbolPressedIcon));
				falseFirstTrueSecond = ! falseFirstTrueSecond;
			}else{
				super.setIcon(new ImageIcon(firstSymbolIcon));
				super.setRolloverIcon(new ImageIcon(firstSymbolRolloverIcon));
				super.setPressedIcon(new ImageIcon(firstSymbolPressedIcon));
				falseFirstTrueSecond = ! falseFirstTrueSecond;
			}
		}
	}
}
