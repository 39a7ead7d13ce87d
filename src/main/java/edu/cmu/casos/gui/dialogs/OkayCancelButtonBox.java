/*
 * JIDE ButtonPanel holding an OK button and a Cancel button, with methods to change their text and
 * attach listeners. setOkay, setCancel and the add-listener methods add a new listener on every
 * call, so calling one twice registers two listeners.
 */
package edu.cmu.casos.gui.dialogs;

import com.jidesoft.dialog.ButtonPanel;

import java.awt.event.ActionListener;

import javax.swing.JButton;

public class OkayCancelButtonBox extends ButtonPanel {
    private JButton cancelButton = new JButton("Cancel");
    private JButton okayButton = new JButton("OK");

    public OkayCancelButtonBox() {
        super();
        // OK is added before Cancel, so the buttons appear in that order.
        addButton(okayButton);
        addButton(cancelButton);
    }

    public OkayCancelButtonBox(String okayText, String cancelText) {
        // Runs the default constructor first so both buttons exist before their labels are
        // replaced.
        this();
        setOkayButtonText(okayText);
        setCancelButtonText(cancelText);
    }

    public JButton getOkayButton() {
        return okayButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    public void setCancelButtonText(String t) {
        cancelButton.setText(t);
    }

    public void setCancel(String t, ActionListener action) {
        cancelButton.setText(t);
        cancelButton.addActionListener(action);
    }

    public void setOkayButtonText(String t) {
        okayButton.setText(t);
    }

    public void setOkay(String t, ActionListener action) {
        okayButton.setText(t);
        okayButton.addActionListener(action);
    }

    public void addCancelActionListener(ActionListener l) {
        cancelButton.addActionListener(l);
    }

    public void addOkayActionListener(ActionListener l) {
        okayButton.addActionListener(l);
    }

    public void removeCancelButton() {
        // Removes Cancel from the panel only; the field still holds the button, so getCancelButton
        // keeps returning it.
        super.removeButton(cancelButton);
    }
}
