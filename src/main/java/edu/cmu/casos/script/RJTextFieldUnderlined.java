/*
 * Draws a red zigzag under a text field's text whenever a supplied validator rejects the field's
 * current contents. An inner document listener recomputes a single underline flag on each
 * insertion or removal. paintComponent reads that flag after the normal painting to decide whether
 * to draw the zigzag. The flag starts false and changes only through edits, so text that has never
 * been edited is never underlined. The listener calls the validator directly, so one must be
 * supplied before the first edit.
 */
package edu.cmu.casos.script;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

/** 
 * The RJTextFieldUnderlined extends the RJTextField class and provides
 * underlining behavior that signals to the user that the contents of the 
 * RJTextFieldUnderlined is invalid.  The validation of the contents is 
 * done by validator.
 */
public class RJTextFieldUnderlined extends RJTextField {
	private static final Logger logger = Logger.getLogger (RJTextField.class);
	private static final long serialVersionUID = -6346045687043227223L;

	/**
	 * Zigzag geometry in pixels: each tooth is UNDERLINE_PERIOD wide and rises UNDERLINE_AMPLITUDE
	 * above the bottom of the text line.
	 */
	private static final int UNDERLINE_AMPLITUDE = 2;
	private static final int UNDERLINE_PERIOD = 4;
	private static final int UNDERLINE_STROKE = 1;
	private static final Color UNDERLINE_COLOR = Color.red;

	private DocumentListenerUnderlined documentListener = null;
			
	/**
	 * The listener is built before initialize runs, because initialize registers whatever
	 * documentListener holds at that moment.
	 */
	public RJTextFieldUnderlined (TextValidator<String> validator) {
		documentListener = new DocumentListenerUnderlined (validator, this);
		initialize ();
	}

	private void initialize () {
		getDocument ().addDocumentListener (documentListener);
	}

	public void paintComponent (Graphics g) {
		// The zigzag is drawn after the superclass paints, so it lies on top of the background and
		// the text.
		super.paintComponent (g);
		Graphics2D g2D = ((Graphics2D) g);

		if (documentListener.isUnderlined()) {
			drawUnderline (g2D);
		}
	}

	private void drawUnderline (Graphics2D g2D) {
		int xViewStart = 0;
		int xViewEnd = 0;
		int xDocumentStart = 0;
		int xDocumentEnd = 0;
		int xUnderlineStart = 0;
		int xUnderlineEnd = 0;
		int yUnderlineStart = 0;
		int yUnderlineEnd = 0;
		int xCounter = 0;
		Insets insets = getInsets ();
		Rectangle positionRectangleStart = null;

		// The horizontal range is the overlap of the visible area inside the insets and the span
		// from the first to the last text position, so the line neither runs past the text nor
		// into the border.
		xViewStart = insets.left;
		xViewEnd = getWidth () - insets.right;
		try {
			positionRectangleStart = modelToView 
				(getDocument ().getStartPosition ().getOffset ());
		}
		catch (BadLocationException e1) {
			logger.error ("Error occurred.", e1);
		}	
		// The zigzag's baseline is the bottom of the first character's view rectangle, and its
		// peaks sit UNDERLINE_AMPLITUDE pixels higher.
		yUnderlineEnd = positionRectangleStart.height 
			+ positionRectangleStart.y;
		yUnderlineStart = yUnderlineEnd - UNDERLINE_AMPLITUDE;
		try {
			xDocumentStart = positionRectangleStart.x;
			xDocumentEnd = modelToView 
				(getDocument ().getEndPosition ().getOffset ()).x;
		}
		catch (BadLocationException e) {
			logger.error ("Error occurred.", e);
		}

		if (xDocumentStart > xViewStart) {
			xUnderlineStart = xDocumentStart;
		}
		else {
			xUnderlineStart = xViewStart;
		}
		if (xDocumentEnd < xViewEnd) {
			xUnderlineEnd = xDocumentEnd;
		}
		else {
			xUnderlineEnd = xViewEnd;
		}

		g2D.setColor (UNDERLINE_COLOR);
		g2D.setStroke (new BasicStroke (UNDERLINE_STROKE));
		// Each pass draws one tooth, up to the midpoint and back down. For a start of 3 and an end
		// of 11 this draws teeth at x 3 and 7, and the second tooth ends at 11. When the span is
		// not a multiple of 4, the last tooth reaches up to 3 pixels past the end.
		for (xCounter = xUnderlineStart; xCounter < xUnderlineEnd; 
				xCounter += UNDERLINE_PERIOD) {
			g2D.drawLine (xCounter, yUnderlineEnd, 
				xCounter + (UNDERLINE_PERIOD / 2), yUnderlineStart);
			g2D.drawLine (xCounter + (UNDERLINE_PERIOD / 2), yUnderlineStart, 
				xCounter + UNDERLINE_PERIOD, yUnderlineEnd);
		}
	}

	private class DocumentListenerUnderlined implements DocumentListener {
		private boolean isUnderlined = false;
		private JTextField textField = null;
		private TextValidator<String> validator = null;

		DocumentListenerUnderlined (TextValidator<String> validator, JTextField 
				textField) 
		{
			this.textField = textField;
			this.validator = validator;
		}

		public void setValidator (TextValidator<String> validator) {
			this.validator = validator;
		}

		/**
		 * Attribute changes leave the text as it was, so the flag is not recomputed here.
		 */
		public void changedUpdate (DocumentEvent e) { }

		public void insertUpdate (DocumentEvent e) {
			updateUnderlinedStatus ();
		}

		public void removeUpdate (DocumentEvent e) {
			updateUnderlinedStatus ();
		}

		private void updateUnderlinedStatus () {
			// The field is underlined exactly when the validator rejects the full current text.
			isUnderlined = !validator.isValidInput (textField.getText ());
		}

		public boolean isUnderlined () {
			return isUnderlined;
		}
	}
}
