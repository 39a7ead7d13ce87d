/*
 * A check box that gates a companion component: ticking enables the component and unticking
 * disables it. User clicks reach it through this class's own ActionListener, and program changes
 * go through setChecked. It also implements JIDE's Selectable, mapping isSelected and setSelected
 * onto the checked state.
 */
package edu.cmu.casos.gui.controls.labeled;

import com.jidesoft.swing.Selectable;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class CheckBoxLabeledComponent<T extends JComponent> extends WindowUtils.VerticalBoxPanel implements ActionListener, Selectable {

    private JCheckBox checkBox;
    private T component;

    public CheckBoxLabeledComponent(String text, T component) {
        this.component = component;
        this.checkBox = new JCheckBox(text);
        // The base panel's layout is replaced by a horizontal box before the controls are added,
        // so the check box sits beside the component.
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        layoutControls();
        checkBox.addActionListener(this);
        checkBox.setSelected(false);
        component.setEnabled(false);
    }

    private void layoutControls() {
        alignLeft(checkBox, component);
    }

    public JCheckBox getCheckbox() {
        return this.checkBox;
    }

    public T getComponent() {
        return this.component;
    }

    public boolean isChecked() {
        return checkBox.isEnabled() && checkBox.isSelected();
    }

    public void setChecked(boolean checked) {
        // Both are set here because setSelected on a button fires no ActionEvent, so
        // actionPerformed would not bring the component back in step.
        checkBox.setSelected(checked);
        component.setEnabled(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        checkBox.setEnabled(enabled);
        component.setEnabled(enabled);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == checkBox) {
            if (checkBox.isSelected()) {
                component.setEnabled(true);
            } else {
                component.setEnabled(false);
            }
        }
    }    

	@Override
	public void setSelected(boolean selected) {
		setChecked(selected);
		
	}

	@Override
	public boolean isSelected() {
		return isChecked();
	}

	/**
	 * Uses isSelected, which is false while the box is disabled, so a disabled but ticked box is
	 * set to checked rather than unchecked.
	 */
	public void invertSelected() {
		setSelected(!isSelected());
	}
}
