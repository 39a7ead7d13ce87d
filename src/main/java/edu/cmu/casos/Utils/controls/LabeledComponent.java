/*
 * Lays out a label and a component side by side in a horizontal BoxLayout, both left-aligned with
 * a 3-pixel gap.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.Utils.WindowUtils;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label on the left, component on the right.
 */
public class LabeledComponent<ComponentType extends JComponent> extends JPanel {
	private JLabel label;
	private ComponentType component;

	public LabeledComponent(String labelText, ComponentType component) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		initialize(new JLabel(labelText), component);
	}

	/**
	 * Clears existing children first, so calling it again swaps in a new label and component
	 * instead of appending them.
	 */
	public void initialize(JLabel label, ComponentType c) {
		this.label = label;
		this.component = c;
		removeAll();

		add(WindowUtils.alignLeft(label));
		add(Box.createHorizontalStrut(3));
		add(WindowUtils.alignLeft(c));
	}

	/**
	 * Only the label and component change; super.setEnabled is not called.
	 */
	@Override
	public void setEnabled(boolean e) {
		label.setEnabled(e);
		component.setEnabled(e);
	}

	public JLabel getLabel() {
		return label;
	}

	public ComponentType getComponent() {
		return component;
	}
}
