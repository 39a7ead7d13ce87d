/*
 * Paints a single line of comment text inside a rounded box sized to that text. The font and the
 * box colour are read from the canvas controller on every paint, so setTouchgraphCanvas must be
 * called before the component is first painted. The text is drawn in black or white depending on
 * the box colour's brightness.
 */
package edu.cmu.casos.visualizer.components;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class CommentPanel extends JComponent{

	private int border;
	private String text;
	private TouchgraphCanvas canvas;
	private Font font;
	private Color color;
	private Color fontColor;

	public CommentPanel(){
		// This is the rim thickness in pixels between the outer lighter box and the inner box.
		border = 2;
		text = "";

	}

	public void setText(String s){
		text = s;
	}

	public void setTouchgraphCanvas(TouchgraphCanvas tgc){
		canvas = tgc;
	}

	public void paintComponent(Graphics g){
		Graphics2D g2 = (Graphics2D) g;
		Point pt = getLocation();
		int width = getWidth();
		int height = getHeight();

		font = canvas.getController().getCommentsFont();
		FontMetrics fm = g2.getFontMetrics(font);
		// With a 12-point font and text 80 pixels wide, the box is 105 by 27.
		int boxWidth = fm.stringWidth(text) + 25;
		int boxHeight = font.getSize() + 15;
		
		color = canvas.getController().getCurrentCommentColor();

		float[] values = Color.RGBtoHSB(color.getRed(),color.getGreen(),color.getBlue(),null);
		// The HSB brightness of the box colour decides the text colour, with above 0.55 giving
		// black text and otherwise white.
		if(values[2] > .55)
			fontColor = Color.black;
		else
			fontColor = Color.white;


		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING , RenderingHints.VALUE_ANTIALIAS_ON );
		// The outer box is filled with a twice-brightened colour, and the inner fill inset by
		// border leaves that lighter rim visible.
		g2.setColor(color.brighter().brighter());
		g2.fillRoundRect(pt.x,pt.y,boxWidth,boxHeight,30,50);
		g2.setColor(this.color);
		g2.fillRoundRect(pt.x+border,pt.y+border,boxWidth-(border*2),boxHeight-(border*2),30,50);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING , RenderingHints.VALUE_ANTIALIAS_OFF );

		Font old = g2.getFont();

		g2.setColor(this.fontColor);
		g2.setFont(font);
		// The baseline sits 7 pixels above the box bottom and 13 pixels in, so a 27-pixel box puts
		// it at y+20.
		g2.drawString(text,pt.x+13,pt.y+boxHeight-7);
		g2.setFont(old);
	}

}
