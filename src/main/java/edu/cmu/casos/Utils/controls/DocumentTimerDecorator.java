package edu.cmu.casos.Utils.controls;

import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Turns bursts of document edits into one action event.
 */
public class DocumentTimerDecorator {

    /**
     * Use a Timer to convert multiple document change events into 
     * a single action event.  By going through the Timer, the user
     * has time to finish typing
     * @return the listener that was added to the document
     */
    public static DocumentListener decorate(Document document, ActionListener actionListener) {
        // Each edit restarts the 300 ms delay, so the action runs once, 300 ms after the last
        // change; with repeats off it fires a single time.
        final Timer fireChangedEventTimer = new Timer(300, actionListener);
        fireChangedEventTimer.setRepeats(false);
        final DocumentListener d = new DocumentListener() {

            public void changedUpdate(DocumentEvent documentEvent) {
                fireChangedEventTimer.restart();
            }

            public void insertUpdate(DocumentEvent documentEvent) {
                fireChangedEventTimer.restart();
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                fireChangedEventTimer.restart();
            }
        };

        document.addDocumentListener(d);
        // Returned so the caller can remove it from the document later.
        return d;
    }
}
