/*
 * Builds a preferences page from a list of preference controls that a subclass fills in
 * createControls. createContentPanel runs createControls first, then stacks each control's
 * component top to bottom with the preference description as its tooltip. load copies each stored
 * preference value, or the preference default when none is stored, into its control, and save
 * writes every control's current value back through the controller. Each control pairs one
 * OraPreference with a Swing component and converts between that component's state and a plain
 * Object value.
 */
package edu.cmu.casos.ora.gui.preferences;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraPreference;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * ControlPanel provides a framework for groups of preference controls to be arrayed appropriately in a window.
 * Subclasses must implement createControls() to specify the contents of the window and add the controls to the
 * controlList field, and implement apply() to put the control values into effect.
 * 
 */
public abstract class ControlPanel extends PreferencesPage {

	/**
	 * Empty until createContentPanel calls createControls, so load and save touch no preferences
	 * before the page content is built.
	 */
	protected final List<IPreferenceControl> controlList = new ArrayList<IPreferenceControl>();
	/**
	 * Source of stored values for load and target for save; subclasses also use it in apply.
	 */
	protected final OraController oraController;

	public ControlPanel(OraController oraController, String title, String description) {
		this.oraController = oraController;
		setTitle(title);
		setDescription(description);
	}

	/**
	 * Must add the page's controls to controlList; called at the start of createContentPanel,
	 * before the list is laid out.
	 */
	protected abstract void createControls();

	@Override
	public void save() {
		for (IPreferenceControl control : controlList) {

			// Values are stored as the controls return them: a CheckBoxControl saves a Boolean, a
			// ColorControl a Color or null, and a ComboBoxControl whatever item or typed text is
			// selected.
			oraController.setPreferenceValue(control.getPreference(), control.getValue());

		}
	}

	@Override
	public void load() {
		for (IPreferenceControl control : controlList) {
			Object obj = oraController.getPreferenceValue(control.getPreference());
			// A missing stored value falls back to the preference default; if both are null the
			// control keeps its current state.
			if (obj == null) {
				obj = control.getPreference().getDefaultValue();
			}
			if (obj != null) {
				control.setValue(obj);
			}
		}
	}

	/**
	 * Puts control values into effect in the running program; unlike save, it does not store them.
	 */
	public abstract void apply();

	@Override
	protected JPanel createContentPanel() {
		createControls();
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		for (IPreferenceControl control : controlList) {
			// The tooltip comes from the preference, so each control shows its preference
			// description on hover.
			control.getComponent().setToolTipText(control.getPreference().getDescription());
			panel.alignLeft(control.getComponent());
			// A 10-pixel gap follows every control, including the last.
			panel.strut(10);
		}
		return WindowUtils.createNorthPanel(panel);
	}

	/**
	 * Lets the page treat every kind of control alike: the preference it edits, the component to
	 * lay out, and its value as a plain Object.
	 */
	public interface IPreferenceControl {
		public OraPreference getPreference();
		public JComponent getComponent();
		public void setValue(Object obj);
		public Object getValue();
	}

	/**
	 * Inner, non-static class, so instances need an enclosing ControlPanel and are created from a
	 * subclass's createControls.
	 */
	public class CheckBoxControl extends JCheckBox implements IPreferenceControl {
		private final OraPreference preference;

		public CheckBoxControl(OraPreference preference) {
			super(preference.getName());
			this.preference = preference;
		}

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public void setValue(Object obj) {
			// Values that are not Boolean are ignored and leave the box unchanged.
			if (obj instanceof Boolean) {
				setSelected((Boolean) obj);
			}
		}

		public Object getValue() {
			// Autoboxed to Boolean, which the apply methods cast back.
			return isSelected();
		}

		@Override
		public OraPreference getPreference() {
			return preference;
		}

	}

	public class ComboBoxControl extends Box implements IPreferenceControl {
		private final OraPreference preference;
		private final JLabel label;
		private final JComboBox<Object> comboBox;

		/**
		 * A label stacked above a combo box; def becomes the initially selected item.
		 */
		public ComboBoxControl(OraPreference preference, Object[] items, Object def) {
			super(BoxLayout.Y_AXIS);

			this.preference = preference;
			label = new JLabel(preference.getName());
			comboBox = new JComboBox<Object>(items);
			comboBox.setSelectedItem(def);
			// Editable, so getValue can return typed text that is not among items.
			comboBox.setEditable(true);

			add(WindowUtils.alignLeft(label));
			add(Box.createVerticalStrut(3));
			add(WindowUtils.alignLeft(comboBox));
			// Caps the control at 1000 by 45 pixels so a stretching parent layout cannot make it
			// taller than the label and combo box need.
			setMaximumSize(new Dimension(1000, 45));

		}

		public ComboBoxControl(OraPreference pref, Object[] items) {
			// Passes null as the initial selection.
			this(pref, items, null);
		}

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public void setValue(Object obj) {
			// Any object is accepted; because the box is editable, a value not in the list is
			// still shown and returned by getValue.
			comboBox.setSelectedItem(obj);
		}

		public Object getValue() {
			return comboBox.getSelectedItem();
		}

		@Override
		public OraPreference getPreference() {
			return preference;
		}

	}

	/**
	 * A label with two buttons that change the held color: Select opens a chooser seeded with the
	 * current color, and Restore default resets it to the preference default.
	 */
	public class ColorControl extends Box implements IPreferenceControl {

		private final OraPreference preference;
		private final JLabel label;
		private final JButton defaultButton = new JButton("Restore default");
		private final JButton selectButton = new JButton("Select...");

		/**
		 * Null until setValue receives a Color; getValue returns it as is.
		 */
		private Color color;

		public ColorControl(OraPreference preference) {
			super(BoxLayout.LINE_AXIS);
			this.preference = preference;

			label = new JLabel(preference.getName());

			selectButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					// showDialog returns null when the user cancels, which leaves the color
					// unchanged.
					Color newColor = JColorChooser.showDialog(null, "Select Color", (Color) getValue());
					if (newColor != null) {
						setValue(newColor);
					}
				}
			});
			selectButton.setMargin(new Insets(3, 5, 3, 5));

			defaultButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					// A default that is not a Color is ignored by setValue.
					setValue(preference.getDefaultValue());
				}
			});
			defaultButton.setMargin(new Insets(3, 5, 3, 5));

			add(label);
			add(Box.createHorizontalStrut(5));
			add(defaultButton);
			add(Box.createHorizontalStrut(5));
			add(selectButton);
		}

		@Override
		public JComponent getComponent() {
			return this;
		}

		public void setValue(Object obj) {
			// Values that are not Color are ignored, so passing null cannot clear the color.
			if (obj instanceof Color) {
				color = (Color) obj;
			}
		}

		public Object getValue() {
			return color;
		}

		@Override
		public OraPreference getPreference() {
			return preference;
		}

	}

}
