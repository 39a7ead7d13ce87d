package edu.cmu.casos.script;

import java.awt.Color;
import java.awt.Point;

/**
 * CustomTextSpace is an interface that describes the required methods for any
 * class that is to serve as the text content of a TagBlock.
 * 
 * 
 */
interface CustomTextSpace {
    /**
     * Implementations recompute their own size from the text, then call resizeParent.
     */
    void calculateTextFieldSize();

    void resizeParent();
    /**
     * These match Swing component signatures, so a Swing text component subclass already provides
     * them.
     */
    void setBackground(Color color);
    void setText(String text);
    void setVisible(boolean state);
    boolean isVisible();
    Point getLocationOnScreen();
    String getText();
}
