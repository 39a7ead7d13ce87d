/*
 * Builds a 20 by 20 pixel Swing button that shows only a drawn X and, when clicked, removes its
 * enclosing TagBlock from that block's container. The constructor strips the margin, border, text
 * and content fill. initialize then sets the size, paints three ARGB images for the normal,
 * rollover and pressed states, and installs them as the button's icons. The button registers
 * itself as its own action listener. A click therefore reaches actionPerformed, which hides the
 * parent block, has it recompute its parent's size, removes it and lays the container out again.
 */
package edu.cmu.casos.script;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class CloseButton extends JButton implements ActionListener {
	private static final long serialVersionUID = 9183243885795913275L;
	
	private static final int   CLOSE_BUTTON_WIDTH = 20;
    private static final int   CLOSE_BUTTON_HEIGHT = 20;
    private static final int   CLOSE_BUTTON_X_WIDTH = 2;
    private static final int   CLOSE_BUTTON_X_STROKE_WIDTH = 1;
    /**
     * Inset of the X from each edge: the strokes run from (7,7) to (13,13) and from (13,7) to
     * (7,13), so the X spans 6 pixels inside the 20-pixel square.
     */
    private static final int   CLOSE_BUTTON_X_BUFFER = 7;
    private static final Color CLOSE_BUTTON_X_COLOR = new Color(255, 80, 80);
    private static final Color CLOSE_BUTTON_PRESSED_X_COLOR = new Color(255, 140, 140);
    private static final Color CLOSE_BUTTON_X_STROKE_COLOR = new Color(140, 140, 140);
    private static final Color CLOSE_BUTTON_PRESSED_STROKE_COLOR = new Color(180, 180, 180);
    /**
     * One canvas per button state, each painted once by initialize; TYPE_INT_ARGB keeps everything
     * outside the X transparent so the background shows through.
     */
    private BufferedImage Icon = new BufferedImage(CLOSE_BUTTON_WIDTH, CLOSE_BUTTON_HEIGHT, BufferedImage.TYPE_INT_ARGB);
    private BufferedImage RolloverIcon = new BufferedImage(CLOSE_BUTTON_WIDTH, CLOSE_BUTTON_HEIGHT, BufferedImage.TYPE_INT_ARGB);
    private BufferedImage PressedIcon = new BufferedImage(CLOSE_BUTTON_WIDTH, CLOSE_BUTTON_HEIGHT, BufferedImage.TYPE_INT_ARGB);
    CloseButton() {
        super();
        // With no margin, gap, border, text or content fill, the icon is the only thing painted,
        // so the button's visible area matches the 20x20 image.
        super.setMargin(new Insets(0, 0, 0, 0));
        super.setIconTextGap(0);
        super.setBorderPainted(false);
        super.setBorder(null);
        super.setText(null);
        super.setContentAreaFilled(false);
        initialize();
    }

    private void initialize() {
        Dimension size = new Dimension(CLOSE_BUTTON_WIDTH, CLOSE_BUTTON_HEIGHT);
        setMinimumSize(size);
        setPreferredSize(size);
        setSize(size);
        generateIcon();
        generateRolloverIcon();
        generatePressedIcon();
        setIcon(new ImageIcon(Icon));
        setRolloverIcon(new ImageIcon(RolloverIcon));
        setPressedIcon(new ImageIcon(PressedIcon));
        // The button listens to itself, so its own clicks drive the removal in actionPerformed.
        addActionListener(this);
    }
    
    /* Creates the button images programmatically*/
    private void generateIcon() {
        final int buttonWidth = CLOSE_BUTTON_WIDTH;
        final int buttonHeight = CLOSE_BUTTON_HEIGHT;
        final int xBuffer = CLOSE_BUTTON_X_BUFFER;

        RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Graphics2D graphics = Icon.createGraphics();
        graphics.setRenderingHints(renderingHints);
        // Dropshadow
        graphics.setColor(CLOSE_BUTTON_X_STROKE_COLOR);
        // The shadow stroke is the X width plus one stroke width on each side, 2 + 2*1 = 4 pixels.
        // Once the 2-pixel X is drawn over it, a 1-pixel grey rim shows along each edge of the X.
        graphics.setStroke(new BasicStroke((CLOSE_BUTTON_X_WIDTH + (2 * CLOSE_BUTTON_X_STROKE_WIDTH))));
        graphics.drawLine(xBuffer, xBuffer, buttonWidth - xBuffer, buttonHeight - xBuffer);
        graphics.drawLine(buttonWidth - xBuffer, xBuffer, xBuffer, buttonHeight - xBuffer);
        //X
        graphics.setColor(CLOSE_BUTTON_X_COLOR);
        graphics.setStroke(new BasicStroke(CLOSE_BUTTON_X_WIDTH));
        graphics.drawLine(xBuffer, xBuffer, buttonWidth - xBuffer, buttonHeight - xBuffer);
        graphics.drawLine(buttonWidth - xBuffer, xBuffer, xBuffer, buttonHeight - xBuffer);
    }

    /* Creates the button images programmatically*/
    private void generateRolloverIcon() {
        final int buttonWidth = CLOSE_BUTTON_WIDTH;
        final int buttonHeight = CLOSE_BUTTON_HEIGHT;
        final int xBuffer = CLOSE_BUTTON_X_BUFFER;

        RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Graphics2D graphics = RolloverIcon.createGraphics();
        graphics.setRenderingHints(renderingHints);
        // Dropshadow
        graphics.setColor(CLOSE_BUTTON_PRESSED_STROKE_COLOR);
        // The rollover image differs from the normal one only in the lighter rim colour; the X
        // keeps its normal red.
        graphics.setStroke(new BasicStroke((CLOSE_BUTTON_X_WIDTH + (2 * CLOSE_BUTTON_X_STROKE_WIDTH))));
        graphics.drawLine(xBuffer, xBuffer, buttonWidth - xBuffer, buttonHeight - xBuffer);
        graphics.drawLine(buttonWidth - xBuffer, xBuffer, xBuffer, buttonHeight - xBuffer);
        //X
        graphics.setColor(CLOSE_BUTTON_X_COLOR);
        graphics.setStroke(new BasicStroke(CLOSE_BUTTON_X_WIDTH));
        graphics.drawLine(xBuffer, xBuffer, buttonWidth - xBuffer, buttonHeight - xBuffer);
        graphics.drawLine(buttonWidth - xBuffer, xBuffer, xBuffer, buttonHeight - xBuffer);
    }

    /* Creates the button images programmatically*/
    private void generatePressedIcon() {
        final int buttonWidth = CLOSE_BUTTON_WIDTH;
        final int buttonHeight = CLOSE_BUTTON_HEIGHT;
        final int xBuffer = CLOSE_BUTTON_X_BUFFER;

        RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Graphics2D graphics = PressedIcon.createGraphics();
        graphics.setRenderingHints(renderingHints);
        // Dropshadow
        graphics.setColor(CLOSE_BUTTON_PRESSED_STROKE_COLOR);
        // The pressed image lightens both the rim and the X itself.
        graphics.setStroke(new BasicStroke((CLOSE_BUTTON_X_WIDTH + (2 * CLOSE_BUTTON_X_STROKE_WIDTH))));
        graphics.drawLine(xBuffer, xBuffer, buttonWidth - xBuffer, buttonHeight - xBuffer);
        graphics.drawLine(buttonWidth - xBuffer, xBuffer, xBuffer, buttonHeight - xBuffer);
        //X
        graphics.setColor(CLOSE_BUTTON_PRESSED_X_COLOR);
        graphics.setStroke(new BasicStroke(CLOSE_BUTTON_X_WIDTH));
        graphics.drawLine(xBuffer, xBuffer, buttonWidth - xBuffer, buttonHeight - xBuffer);
        graphics.drawLine(buttonWidth - xBuffer, xBuffer, xBuffer, buttonHeight - xBuffer);
    }

    /* Upon pressing the button, this method removes the parent TagBlock from its container and calculates the container's new size */
    @Override
    public void actionPerformed(ActionEvent e) {
    	// Acts only on its own clicks, and only when there is both a parent block and a container
    	// holding it. The parent must be a TagBlock, or the cast below throws ClassCastException.
    	if(e.getSource() == this && this.getParent() != null && this.getParent().getParent() != null) {
    		int counter = 0;
    		int tempTagBlockIndex = 0;
    		Component tempComponent = null;
        	TagBlock tempTagBlock = (TagBlock)this.getParent();
        	TagBlock tempTempTagBlock = null;
        	Container tempContainer = tempTagBlock.getParent();
        	// calculateParentSize runs before remove, while the block is still attached to the
        	// container.
        	tempTagBlock.setVisible(false);
        	tempTagBlock.calculateParentSize();
        	tempContainer.remove(tempTagBlock);
        	// validate lays out the remaining children again, and repaint clears the area the
        	// removed block covered.
        	tempContainer.validate();
        	tempContainer.repaint();
    	}
    }
}
