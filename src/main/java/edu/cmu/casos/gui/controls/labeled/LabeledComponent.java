/*
 * Shows a label and a component in one horizontal row with a 3-pixel gap, and enables or disables
 * the two together. initialize clears the panel before adding, so calling it again swaps in a new
 * label and component instead of appending them.
 */
package edu.cmu.casos.gui.controls.labeled;

import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabeledComponent<ComponentType extends JComponent> extends JPanel {

    private JLabel label;
    private ComponentType component;

    public LabeledComponent(String labelText, ComponentType component) {
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        initialize(new JLabel(labelText), component);
    }

    public void initialize(JLabel label, ComponentType component) {
        this.label = label;
        this.component = component;
        removeAll();
        add(WindowUtils.alignLeft(label));
        add(Box.createHorizontalStrut(3));
        add(WindowUtils.alignLeft(component));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The label is greyed along with the component so the row reads as one control.
        label.setEnabled(enabled);
        component.setEnabled(enabled);
    }

    public void setLabelText(String newText) {
        label.setText(newText);
    }

    public JLabel getLabel() {
        return label;
    }

    public ComponentType getComponent() {
        return component;
    }

}
