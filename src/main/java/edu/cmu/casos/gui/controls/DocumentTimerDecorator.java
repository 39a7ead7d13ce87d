package edu.cmu.casos.gui.controls;

import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class DocumentTimerDecorator {
	/**
	 * Attach a timer which is set off when at least 300 milliseconds have passed since the last modification
	 * to the document.  If the timer is triggered, The actionPerformed method
	 * with listener is invoked.   
	 * 
	 * @return the document listener attached to the document
	 * @param doc the document to which to attach the listener
	 * @param listener the listener to invoke 
	 */
	public static DocumentListener decorate(Document doc, ActionListener listener) {
        // The Swing Timer calls the listener on the event dispatch thread.
        final Timer fireChangedEventTimer = new Timer(300, listener);
        // The timer is non-repeating, so a burst of edits fires the listener once. For example,
        // five keystrokes 100 ms apart fire once, 300 ms after the last one.
        fireChangedEventTimer.setRepeats(false);
        
        DocumentListener docListener = new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                // restart() drops any pending firing and begins the 300 ms delay again.
                fireChangedEventTimer.restart();
            }

            public void insertUpdate(DocumentEvent e) {
                fireChangedEventTimer.restart();
            }

            public void removeUpdate(DocumentEvent e) {
                fireChangedEventTimer.restart();
            }
        };
        
        doc.addDocumentListener(docListener);   
        
        // The listener is returned so the caller can later remove it from the document.
        return docListener;
	}
}
