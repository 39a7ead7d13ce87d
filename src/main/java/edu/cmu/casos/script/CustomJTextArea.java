package edu.cmu.casos.script;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * CustomJTextArea is a class extending JTextArea that implements interface
 * CustomTextSpace. It listens to both keyboard input and programmed changes to
 * the text it contains, recalculating size when necessary.
 * 
 * 
 */
public class CustomJTextArea extends JTextArea implements CustomTextSpace {
    private static final long serialVersionUID = 5266535991515209111L;
    private static final int TEXT_OFFSET = 4;
    private static final Font FONT = new Font("Arial", Font.PLAIN, 11);
    private static final int DEFAULT_WIDTH = 6;
    private static final int DEFAULT_HEIGHT = 16;
    /**
     * Kept so the document listener can call back into this area.
     */
    private CustomJTextArea customJTextArea = this;

    /**
     * CustomJTextFieldListener is a class that listens for changes that would
     * cause the CustomJTextArea size to need recalculating.
     */
    private class CustomJTextFieldListener implements DocumentListener {
        @Override
        public void changedUpdate(DocumentEvent e) {
            // Any change to the text, typed or set in code, resizes the area and turns its
            // background back to white.
            customJTextArea.calculateTextFieldSize();
            customJTextArea.setBackground(Color.WHITE);
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            customJTextArea.calculateTextFieldSize();
            customJTextArea.setBackground(Color.WHITE);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            customJTextArea.calculateTextFieldSize();
            customJTextArea.setBackground(Color.WHITE);
        }
    }

    /**
     * Creates a new text field with the initial default size.
     */
    CustomJTextArea () {
        super.setFont(FONT);
        // Listening on the document catches both keyboard edits and setText calls.
        super.getDocument().addDocumentListener(new CustomJTextFieldListener());
        super.setMargin(new Insets(0, TEXT_OFFSET, 0, TEXT_OFFSET));
        // Takes its border from a new CustomJTextField so both kinds of text space look the same.
        super.setBorder(new CustomJTextField().getBorder());
    }

    /**
     * Calculates size for a new or changed text string. Resizes the parent
     * TagBlock.
     */
    public void calculateTextFieldSize () {
        char tempChar = 0; //current character during text scan
        int numberOfLines = 1; //the number of lines in the text area
        int longestLine = 0; //the long length of a line
        int tempLongestLine = 0; //the length of a line during scan
        String text = this.getText();

        // Only '\n' starts a new line here. Every other character adds to the
        // current line's length.
        for (int counter = 0; counter < text.length(); counter++) {
            tempChar = text.charAt(counter);

            if (tempChar == '\n') {
                numberOfLines++;

                if (tempLongestLine > longestLine) {
                    longestLine = tempLongestLine;
                }

                tempLongestLine = 0;
            } else {
                tempLongestLine++;
            }
        }

        super.setColumns(Math.max(longestLine, tempLongestLine));
        super.setRows(numberOfLines);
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
