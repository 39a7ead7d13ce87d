/*
 * Base for preference pages that bind Swing widgets to OraConstants.Preference values. A subclass
 * fills controlList in createControls. The constructor then stacks the controls vertically and
 * gives each one a tool tip taken from its preference's description. load reads each preference
 * from the controller, falls back to the preference's default, and pushes the value into the
 * control. save writes every control's current value back through the controller. The nested
 * classes implement IPreferenceControl for a color picker, an editable combo box and a checkbox.
 */
package edu.cmu.casos.OraUI.preferences;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.parser.ora.Utils.WindowUtils;

import java.awt.BorderLayout;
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

public abstract class ControlPanel extends JPanel implements IPreferencesPanel {
    /** List of preference controls */
    protected final List<IPreferenceControl> controlList = new ArrayList<IPreferenceControl>();
    /**
     * An empty title suppresses the heading. The title must not be null, since layoutControls
     * calls isEmpty on it.
     */
    protected final String title;

    protected final OraController oraController;

    public ControlPanel(OraController controller, String t) {
        super(new BorderLayout());
        this.oraController = controller;
        title = t;
        // createControls runs inside this superclass constructor, before any subclass field
        // initializers. An implementation can rely only on the fields declared here. Layout and
        // tool tips come after it because both walk the filled controlList.
        createControls();
        layoutControls();
        createToolTips();
    }

    /**
     * This method should create the controls and add them to the control list.
     */
    abstract protected void createControls();

    /**
     * Default behavior creates a tool tip for each control, pulling text from its bound preference.
     */
    protected void createToolTips() {
        for (IPreferenceControl control : controlList) {
            // A preference with a null description leaves the component without a tool tip.
            control.getComponent().setToolTipText(control.getPreference().getDescription());
        }
    }

    /**
     * This method lays out the controls in the class, assuming they have already been created.
     */
    protected void layoutControls() {
        Box box = Box.createVerticalBox();

        //If a title for the panel exists, display it.
        if(!title.isEmpty()){
            // The title sits 20 pixels above the first control, and each control is followed by a
            // 5-pixel gap.
            box.add(WindowUtils.alignLeft(title));
            box.add(Box.createVerticalStrut(20));
        }

        for(IPreferenceControl control : controlList) {
            box.add(WindowUtils.alignLeft(control.getComponent()));
            box.add(Box.createVerticalStrut(5));
        }

        // Placing the box at NORTH keeps the controls at their preferred heights at the top
        // instead of stretching them to fill the panel.
        add(box, BorderLayout.NORTH);
    }


    public JComponent getComponent() {
        return this;
    }

    public void save() {
        for (IPreferenceControl control : controlList) {
            // Writes every control, changed or not. A ColorControl that was never given a Color
            // writes null.
            oraController.setPreferenceValue(control.getPreference(), control.getValue());
        }
    }

    public void load() {
        for (IPreferenceControl control : controlList) {
            // The stored value wins, then the preference default. If both are null, the control
            // keeps whatever value it already had.
            Object value = oraController.getPreferenceValue(control.getPreference());
            if(null == value) {
                value = control.getPreference().getDefaultValue();
            }

            // If a previous or default value was found, set the corresponding control's value as well.
            if(value != null) {
                control.setValue(value);
            }
        }
    }

    /**
     * Contract that lets load, save and the tool-tip and layout code treat every control the same
     * way. getComponent supplies the widget to lay out, and getValue/setValue carry the preference
     * value.
     */
    public interface IPreferenceControl {
        public OraConstants.Preference getPreference();
        public JComponent getComponent();
        public void setValue(Object obj);
        public Object getValue();
    }

    /**
     * Control that pairs a label with a color picker button. The button displays
     * a Color Chooser dialog when clicked.
     *
     */
    public class ColorControl extends Box implements IPreferenceControl {
        private final OraConstants.Preference preference;
        private final JLabel label;
        private final JButton defaultButton = new JButton("Restore default");
        private final JButton selectButton = new JButton("Select...");

        /**
         * The only value state of the control. It stays null until setValue receives a Color.
         */
        private Color color;

        public ColorControl(final OraConstants.Preference p) {
            super(BoxLayout.LINE_AXIS);
            preference = p;
            label = new JLabel(p.getName());
            selectButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The chooser has no parent window and opens on the current color. Cancelling
                    // returns null, which keeps the current color.
                    Color c = JColorChooser.showDialog(null, "Select Color", (Color) getValue());
                    if(c != null) {
                        setValue(c);
                    }
                }
            });

            selectButton.setMargin(new Insets(3, 5, 3, 5));

            defaultButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Because setValue accepts only Color, a default that is not a Color leaves
                    // the current color in place.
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

        public JComponent getComponent() {
            return this;
        }

        public void setValue(Object value) {
            // Values that are not Color, including null, are silently ignored.
            if(value instanceof Color) {
                color = (Color) value;
            }
        }

        public Object getValue() {
            return color;
        }

        public OraConstants.Preference getPreference() {
            return preference;
        }
    }



    /**
     * Control that pairs a label with a combo box.
     *
     */
    public class ComboBoxControl extends Box implements IPreferenceControl {
        private final OraConstants.Preference preference;
        private final JLabel label;
        private final JComboBox comboBox;

        public ComboBoxControl(final OraConstants.Preference p, final Object[] options) {
            super(BoxLayout.Y_AXIS);
            preference = p;
            label = new JLabel(p.getName());
            comboBox = new JComboBox(options);
            // Editable, so the user can type a value that is not among the options, and getValue
            // then returns that typed value.
            comboBox.setEditable(true);

            add(WindowUtils.alignLeft(label));
            add(Box.createVerticalStrut(3));
            add(WindowUtils.alignLeft(comboBox));
            // Caps the height at 45 so the vertical BoxLayout of the parent does not stretch this
            // control.
            setMaximumSize(new Dimension(1000, 45));
        }

        public JComponent getComponent() {
            return this;
        }

        public void setValue(Object value) {
            // On an editable combo box, this accepts a value even when it is absent from the
            // option list.
            comboBox.setSelectedItem(value);
        }

        public Object getValue() {
            return comboBox.getSelectedItem();
        }

        public OraConstants.Preference getPreference() {
            return preference;
        }
    }



    /**
     * Control that is a checkbox with an associated preference.
     *
     */
    public class CheckBoxControl extends JCheckBox implements IPreferenceControl {
        private final OraConstants.Preference preference;

        public CheckBoxControl(OraConstants.Preference p) {
            super(p.getName());
            preference = p;
        }
        public JComponent getComponent() {
            return this;
        }

        public void setValue(Object value) {
            // Values that are not Boolean, including null, leave the checkbox unchanged.
            if(value instanceof Boolean) {
                this.setSelected((Boolean) value);
            }
        }

        public Object getValue() {
            // Autoboxed, so the value is always a non-null Boolean.
            return this.isSelected();
        }

        public OraConstants.Preference getPreference() {
            return preference;
        }
    }


}
