/*
 * Base for preference pages built from a list of controls, each tied to one Preference. A subclass
 * fills controlList in createControls, which createContentPanel runs before laying the controls
 * out in one vertical column with each preference's description as its tooltip. load copies stored
 * values, or the preference default, into each control, and save writes each control's value back
 * through the OraController. apply is left to subclasses, which push the values into the running
 * program. The three nested control types share one interface, so these loops need not know which
 * widget a control holds.
 */
package edu.cmu.casos.OraUI.preferences;

import edu.cmu.casos.OraUI.OraConstants.Preference;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;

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

public abstract class ControlPanel extends PreferencesPage
{
	/**
	 * Binds one widget to one Preference; setValue and getValue carry the value as a plain Object,
	 * so each implementation filters or casts to its own type.
	 */
	public interface IPreferenceControl
	{
		Preference getPreference();

		JComponent getComponent();

		void setValue(Object objection);

		Object getValue();
	}

	/**
	 * Holds a Color picked through a dialog; the color lives only in the field, and getValue
	 * returns null until setValue has received a Color.
	 */
	public class ColorControl extends Box implements IPreferenceControl
	{
		private final Preference preference;
		private final JLabel label;
		private final JButton defaultButton = new JButton("Restore default");
		private final JButton selectButton = new JButton("Select...");
		private Color color;

		public ColorControl(Preference preference)
		{
			super(BoxLayout.LINE_AXIS);
			this.preference = preference;
			this.label = new JLabel(preference.getName());
			selectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event)
				{
					// The dialog opens on the current color; a null result means the user
					// cancelled, so the stored color is kept.
					Color res = JColorChooser.showDialog(null, "Select Color", (Color) getValue());
					if(res != null) setValue(res);
				}
			});
			selectButton.setMargin(new Insets(3, 5, 3, 5));
			defaultButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event)
				{
					setValue(ColorControl.this.preference.getDefaultValue());
				}
			});
			defaultButton.setMargin(new Insets(3, 5, 3, 5));
			add(label);
			add(Box.createHorizontalStrut(5));
			add(defaultButton);
			add(Box.createHorizontalStrut(5));
			add(selectButton);
		}

		public JComponent getComponent()
		{
			return this;
		}

		public void setValue(Object value)
		{
			// Values that are not a Color, null included, are ignored.
			if(value instanceof Color)
				color = (Color) value;
		}

		public Object getValue()
		{
			return color;
		}

		public Preference getPreference()
		{
			return preference;
		}
	}

	public class ComboBoxControl extends Box implements IPreferenceControl
	{
		private final Preference preference;
		private final JLabel label;
		private final JComboBox comboBox;

		public ComboBoxControl(Preference preference, Object[] items)
		{
			super(BoxLayout.Y_AXIS);
			this.preference = preference;
			this.label = new JLabel(preference.getName());
			comboBox = new JComboBox(items);
			// Editable, so the user may type a value that is not among the items; getValue then
			// returns the typed entry.
			comboBox.setEditable(true);
			add(WindowUtils.alignLeft(label));
			add(Box.createVerticalStrut(3));
			add(WindowUtils.alignLeft(comboBox));
			setMaximumSize(new Dimension(1000, 45));
		}

		public JComponent getComponent()
		{
			return this;
		}

		public void setValue(Object value)
		{
			comboBox.setSelectedItem(value);
		}

		public Object getValue()
		{
			return comboBox.getSelectedItem();
		}

		public Preference getPreference()
		{
			return preference;
		}
	}

	public class CheckBoxControl extends JCheckBox implements IPreferenceControl
	{
		private final Preference preference;

		public CheckBoxControl(Preference preference)
		{
			super(preference.getName());
			this.preference = preference;
		}

		public JComponent getComponent()
		{
			return this;
		}

		public void setValue(Object value)
		{
			// Anything other than a Boolean, null included, leaves the check state unchanged.
			if(value instanceof Boolean)
				setSelected((Boolean) value);
		}

		public Object getValue()
		{
			return isSelected();
		}

		public Preference getPreference()
		{
			return preference;
		}
	}

	protected final List<IPreferenceControl> controlList = new ArrayList<IPreferenceControl>();
	protected final OraController oraController;

	public ControlPanel(OraController oraController, String title, String description)
	{
		this.oraController = oraController;
		this.setTitle(title);
		this.setDescription(description);
	}

	protected abstract void createControls();

	public void save()
	{
		for(IPreferenceControl control : controlList)
			oraController.setPreferenceValue(control.getPreference(), control.getValue());
	}

	public void load()
	{
		for(IPreferenceControl control : controlList) {
			Object value = oraController.getPreferenceValue(control.getPreference());
			// Falls back to the preference default when nothing is stored; if both are null the
			// control keeps its current state.
			if(value == null) value = control.getPreference().getDefaultValue();
			if(value != null) control.setValue(value);
		}
	}

	public abstract void apply();

	@Override
	protected JPanel createContentPanel()
	{
		// controlList stays empty until createControls runs, so that call has to come before the
		// loop.
		this.createControls();
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		for(IPreferenceControl control : controlList) {
			control.getComponent().setToolTipText(control.getPreference().getDescription());
			panel.alignLeft(control.getComponent());
			panel.strut(10);
		}
		return WindowUtils.createNorthPanel(panel);
	}
}
