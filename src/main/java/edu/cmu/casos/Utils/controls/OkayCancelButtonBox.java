/*
 * Horizontal box holding an OK and a Cancel button, laid out once at construction; callers change
 * texts and attach listeners afterwards through the setters or through the buttons returned by the
 * getters.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.Utils.WindowUtils;

import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;

public class OkayCancelButtonBox extends Box {
    /**
     * Field initializers run before the constructor body, so both buttons exist when
     * layoutControls runs.
     */
    private JButton cancelButton = new JButton("Cancel");
    private JButton okayButton = new JButton("OK");

    public OkayCancelButtonBox() {
        super(BoxLayout.X_AXIS);
        layoutControls();
    }

    public OkayCancelButtonBox(String okayText, String cancelText) {
        // Lays the buttons out with their default texts, then replaces those texts.
        this();
        this.setOkayButtonText(okayText);
        this.setCancelButtonText(cancelText);
    }

    public JButton getOkayButton() {
    	return okayButton;
    }
    
    public JButton getCancelButton() {
    	return cancelButton;
    }
	
    public void setCancelButtonText(String text) {
        cancelButton.setText(text);
    }
    
    /**
     * Each call adds one more listener without removing earlier ones, so calling it twice runs
     * both listeners on a click.
     */
    public void setCancel(String text, ActionListener action) {
        cancelButton.setText(text);
        cancelButton.addActionListener(action);
    }

    public void setOkayButtonText(String text) {
        okayButton.setText(text);
    }

    public void setOkay(String text, ActionListener action) {
        okayButton.setText(text);
        okayButton.addActionListener(action);
    }

    public void addCancelActionListener(ActionListener listener) {
        cancelButton.addActionListener(listener);
    }

    public void addOkayActionListener(ActionListener listener) {
        okayButton.addActionListener(listener);
    }
    
    private void layoutControls() {
        // OK is passed before Cancel, so wrapRight receives them in that order.
        add(WindowUtils.wrapRight(okayButton, cancelButton));
    }
}
