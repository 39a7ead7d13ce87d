package edu.cmu.casos.parser.ora.Utils.controls;

import edu.cmu.casos.parser.ora.Utils.WindowUtils;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Lays out a label, a 5-pixel gap and a control in one horizontal row. The control type is
 * generic, but it is cast to JComponent when added, so a non-JComponent control fails with
 * ClassCastException at initialize.
 */
public class LabeledComponent<ComponentType> extends Box {
    private JLabel label;
    private ComponentType component;

    /**
     * 
     * @param label the label for the component
     * @param control the control
     */
    public LabeledComponent(String label, ComponentType control) {
        super(BoxLayout.X_AXIS);
        initialize(new JLabel(label), control);
    }

    /**
     *
     * @param label the label for the component
     * @param control the control
     */
    public void initialize(JLabel label, ComponentType control) {
        this.label = label;
        this.component = control;

        // Clears the row first so calling initialize again replaces the label and control instead
        // of appending a second set.
        removeAll();
        add(WindowUtils.alignLeft(this.label));
        add(Box.createHorizontalStrut(5));
        add(WindowUtils.alignLeft((javax.swing.JComponent)this.component));


    }

    /**
     * Return the label
     * @return a JLabel
     */
    public JLabel getLabel() {
        return this.label;
    }

    /**
     * Get the component
     * @return the ComponentType for the component
     */
    public ComponentType getComponent() {
        return this.component;
    }
}
