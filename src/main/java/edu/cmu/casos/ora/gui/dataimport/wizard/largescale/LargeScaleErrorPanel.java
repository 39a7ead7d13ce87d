/*
 * Shows parse errors as text, appending each new error to a buffer and re-rendering the whole
 * buffer; any controller change event empties it.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.fife.ui.rtextarea.RTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

class LargeScaleErrorPanel extends LargeScalePanel {
    private StringBuilder stringBuilder;
    private RTextArea area;

    public LargeScaleErrorPanel(LargeScaleGuiController controller) {
        super(controller, "Parsing Errors");
    }

    @Override
    public JPanel createContentPanel() {
        // Buffer and text area exist only once the content panel is built, so addError needs
        // createContentPanel to have run; the initial capacity is 100000 characters.
        stringBuilder = new StringBuilder(100000);
        area = new RTextArea();
        panel.add(new RTextScrollPane(area, false), BorderLayout.CENTER);
        return panel;
    }

    public void addError(int line, String source, String message) {
        // A line reads like "12: source, Error:message" ending in CRLF. The full buffer is re-set
        // each call, so the cost grows with the number of errors.
        stringBuilder.append(line + ": " + source + ", Error:" + message + "\r\n");
        area.setText(stringBuilder.toString());
    }

    @Override
    void pullState() {
    }

    @Override
    void pushState() {
    }

    @Override
    void clearState() {
        // Skipped before createContentPanel, when the buffer and area are still null.
        if (isInitialized()) {
            stringBuilder.setLength(0);
            area.setText(stringBuilder.toString());
        }
    }

    @Override
    void stateChanged(LargeScaleGuiController.ChangeType type) {
        clearState();
    }
}
