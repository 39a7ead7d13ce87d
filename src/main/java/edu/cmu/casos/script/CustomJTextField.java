package edu.cmu.casos.script;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * CustomJTextField is a class extending JTextField that implements interface
 * CustomTextSpace. It listens to both keyboard input and programmed changes to
 * the text it contains, recalculating size when necessary.
 * 
 * 
 */
public class CustomJTextField extends JTextField implements CustomTextSpace {
    private static final long serialVersionUID = -65628629535213724L;
    private static final int SIDE_MARGIN = 5;
    private static final int TEXT_OFFSET = 4;
    private static final Font FONT = new Font("Arial", Font.PLAIN, 11);
    private static final int DEFAULT_WIDTH = 6;
    private static final int DEFAULT_HEIGHT = 16;
    /**
     * Kept so the document listener can call back into this field.
     */
    private CustomJTextField customJTextField = this;

    /**
     * CustomJTextFieldListener is a class that listens for changes that would
     * cause the CustomJTextField size to need recalculating.
     * 
     * 
     */
    private class CustomJTextFieldListener implements DocumentListener {
        @Override
        public void changedUpdate(DocumentEvent e) {
            // Any change to the text, typed or set in code, resizes the field and turns its
            // background back to white.
            customJTextField.calculateTextFieldSize();
            customJTextField.setBackground(Color.WHITE);
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            customJTextField.calculateTextFieldSize();
            customJTextField.setBackground(Color.WHITE);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            customJTextField.calculateTextFieldSize();
            customJTextField.setBackground(Color.WHITE);
        }
    }

    /**
     * Creates a new text field with the initial default size.
     */
    CustomJTextField () {
        super.setFont(FONT);
        super.getDocument().addDocumentListener(new CustomJTextFieldListener());
        // Margin on the left only. The right-hand space comes from SIDE_MARGIN in the width
        // calculation.
        super.setMargin(new Insets(0, TEXT_OFFSET, 0, 0));
        // Starting size of 6 by 16 pixels, used until the first text change.
        Dimension size = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        super.setSize(size);
        super.setPreferredSize(size);
    }

    /**
     * Calculates size for a new or changed text string. Also resizes the parent
     * TagBlock.
     */
    public void calculateTextFieldSize () {
        Dimension size = null;
        // FontMetrics is abstract, so an empty anonymous subclass gives metrics for FONT without
        // needing a Graphics.
        FontMetrics fontMetrics = new FontMetrics(FONT) {
        }; //needed to get string pixel length information
        Rectangle2D stringBoundsRectangle = fontMetrics.getStringBounds(getText(), null);
        // Text width is truncated, then padded on both sides. For example, 40.7 px gives 40 + 2*5
        // = 50. Empty text gives 10.
        int width = (int)stringBoundsRectangle.getWidth() + (SIDE_MARGIN * 2);
        // Only the width follows the text. The height stays at the current preferred height, which
        // starts at 16.
        int height = (int)this.getPreferredSize().getHeight();
        size = new Dimension(width, height);

        this.setPreferredSize(size);
        this.setSize(size);
        // The parent must already be a TagBlock, or the cast in resizeParent throws.
        resizeParent();
    }

    /**
     * Sends resize event to parent TagBlock.
     */
    public void resizeParent () {
        ((TagBlock)this.getParent()).calculateSize();
    }
}
