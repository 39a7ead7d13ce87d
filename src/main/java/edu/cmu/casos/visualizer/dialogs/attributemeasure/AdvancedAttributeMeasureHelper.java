/*
 * Builds the Swing panels that let a user map node measure or attribute values to a node size,
 * color or visibility, and turns those choices into view rules. Each panel subclass keeps a map
 * from the widget it creates for a value row to a DataEntry holding that row's label, its 0-to-1
 * position and its raw value. generateComponent fills that map and flushMaps replaces it, so
 * flushMaps has to have run before rows are added. When applyClicked is called, the panel reads
 * the current widget states back out of its map into a float-keyed TreeMap or a label-keyed map.
 * It passes that map, with the active attribute or measure, to a GenericRules factory picked by
 * the inherited value mode, and wraps the result in a RulesContainer with the targeted view
 * property and a label-to-value map.
 */
package edu.cmu.casos.visualizer.dialogs.attributemeasure;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.LocalRule;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.visualizer.components.ColorGenerator;
import edu.cmu.casos.visualizer.components.ColorSelectPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This holds methods and classes for turning the Advanced Attribute and Measure utilities
 * on.
 *
 */
public class AdvancedAttributeMeasureHelper {

    /**
     * Create a panel for choosing Color to nodes assigned based on Measure AND Attributes.
     */
    public static ColorPanel generateDefaultColorPanel(OraMeasuresModel oraMeasuresModel) {
        // Each factory call returns a new panel bound to the given measures model; rows are added
        // later through flushMaps and generateComponent on the returned panel.
        return new ColorPanel(oraMeasuresModel);
    }

    /**
     * Create a panel for choosing Visibility to nodes assigned based on Measures AND Attributes.
     */
    public static VisiblityPanel generateDefaultVisibilityPanel(OraMeasuresModel oraMeasuresModel) {
        return new VisiblityPanel(oraMeasuresModel);
    }

    /**
     * Create a panel for choosing Size to nodes assigned based on Measures AND Attributes.
     */
    public static SizePanel generateDefaultSizePanel(OraMeasuresModel oraMeasuresModel) {
        return new SizePanel(oraMeasuresModel);
    }

    /**
     * Builds an anonymous panel whose options area is an empty JPanel and whose applyClicked
     * returns null, so applying from it yields no rules container; everything else comes from
     * AdvancedGeneralPanel.
     */
    public static AdvancedGeneralPanel generateGeneralPanel(OraMeasuresModel oraMeasuresModel) {
        AdvancedGeneralPanel result = new AdvancedGeneralPanel(oraMeasuresModel) {
            @Override
            public JComponent generateOptionsPanel() {
                return new JPanel();
            }

            @Override
            public RulesContainer<OrgNode, Boolean> applyClicked() {
                return null;  
            }
        };
        return result;
    }

    /**
     * Attributes and Measures have many many options, let this AdvancedGeneralPanel
     * Handle the mapping between options like range Labels, and the data values related towards
     * them.
     *
     */
    private static class DataEntry {
        /**
         * Row label shown next to the widget; it also becomes the key of the label-to-value map in
         * every returned container and the key of the discrete attribute maps.
         */
        public String ID;
        /**
         * Position of the row between 0 and 1, used to place the row's default size between min
         * and max or to pick its default color from the generator; rows created by
         * generateComponent(name) get 0.5.
         */
        public float percentValue;
        /**
         * Used as the key of the float TreeMaps given to the numerical rules, so those maps come
         * out sorted by raw value and two rows with equal raw values collapse into one key.
         */
        public float aValue; //The raw data value
        
        public DataEntry(String ID, float percentValue, float aValue) {
            this.ID = ID;
            this.percentValue = percentValue;
            this.aValue = aValue;
        }
    }

    /**
     * Bundles a rule built by a panel with the view property it drives (NODE_SIZE, NODE_COLOR or
     * NODE_VISIBILITY in this file) and a map from each row label to the value the user picked for
     * that row.
     */
    public static class RulesContainer<oType, vType> {

        LocalRule<oType, vType> rule;
        ViewProperty<oType, vType> prop;
        Map<String, vType> keyMap;

        public RulesContainer(LocalRule<oType, vType> rule,
                ViewProperty<oType, vType> prop, Map<String, vType> keyMap) {
            this.rule = rule;
            this.prop = prop;
            this.keyMap = keyMap;
        }

        public LocalRule<oType, vType> getRule() {
            return rule;
        }

        public Map<String, vType> getKeyMap() {
            return keyMap;
        }

        public ViewProperty<oType, vType> getProp() {
            return prop;
        }
    }

    /**
     * Maps each value row to a node size chosen in its own spinner; the default for a row is min
     * plus its percent times the range between min and max.
     */
    public static class SizePanel extends AdvancedGeneralPanel {

        /**
         * Ends of the size range, rewritten by the options spinners on every change; they start at
         * 0.05 and 1.0 so they agree with those spinners' initial values.
         */
        float min = 0.05f;
        float max = 1.0f;
        /**
         * Each row spinner mapped to its DataEntry; as a HashMap it gives the rule builders the
         * rows in no fixed order.
         */
        Map<JSpinner, DataEntry> spinnerMap;

        public SizePanel(OraMeasuresModel oraMeasuresModel) {
            super(oraMeasuresModel);
        }

        @Override
        public void flushMaps() {
            // Replaces the map with a new empty one, so later repaints and rule building only see
            // spinners created after this call; generateComponent puts into this map and needs it
            // to exist.
            spinnerMap = null;
            spinnerMap = new HashMap<JSpinner, DataEntry>();
        }

        /**
         * Resets every row spinner to its default position in the current range, discarding values
         * typed into row spinners. With min 0.05 and max 1.0, a row at percent 0.5 becomes 0.05 +
         * 0.95 × 0.5 = 0.525.
         */
        public void repaintButtons() {
            for (Entry<JSpinner, DataEntry> buttonValue : spinnerMap.entrySet()) {
                JSpinner spinner = buttonValue.getKey();
                Float value = buttonValue.getValue().percentValue;
                // A NaN percent counts as 0, so that row lands exactly on min.
                if(Float.isNaN(value)) {
                	value = 0f;
                }
                float delta = max - min;
                double newValue = min + (delta * value);
                spinner.setValue(newValue);
            }

            repaint();
        }

        @Override
        public JPanel generateOptionsPanel() {
            JPanel main = new JPanel();
            // Both options spinners use double-valued models, so their values arrive in the
            // listener as Double.
            final JSpinner minSpinner = new JSpinner();
            minSpinner.setModel(new SpinnerNumberModel(0.05000000074505806, 0, 1.0, 0.05000000074505806));

            final JSpinner maxSpinner = new JSpinner();
            maxSpinner.setModel(new SpinnerNumberModel(new Double(1.0), new Double(0.0), new Double(1.0), new Double(0.05000000074505806)));

            JPanel newLeft = new JPanel();
            newLeft.setLayout(new BoxLayout(newLeft, BoxLayout.X_AXIS));
            main.setLayout(new BorderLayout());
            newLeft.add(new JLabel("Min: "));
            newLeft.add(minSpinner);
            newLeft.add(Box.createHorizontalStrut(15));
            newLeft.add(new JLabel("Max: "));
            newLeft.add(maxSpinner);
            newLeft.add(Box.createHorizontalGlue());
            main.add(newLeft, BorderLayout.NORTH);
            // Reads both spinners whenever either changes, converts each Number to float, then
            // spreads the row spinners over the new range. Min may be set above max, in which case
            // the default sizes fall as percent rises.
            ChangeListener changeListener = new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    Object minValue = minSpinner.getValue();
                    if (minValue instanceof Integer) {
                        min = (Integer) minValue;
                    } else if (minValue instanceof Double) {
                        Double doubleValue = (Double) minValue;
                        min = (float) (doubleValue.doubleValue());
                    } else {
                        min = (Float) minValue;
                    }
                    Object maxValue = maxSpinner.getValue();
                    if (maxValue instanceof Integer) {
                        max = (Integer) maxValue;
                    } else if (maxValue instanceof Double) {
                        Double doubleValue = (Double) maxValue;
                        max = (float) (doubleValue.doubleValue());
                    } else {
                        max = (Float) maxValue;
                    }
                    repaintButtons();
                }
            };
            minSpinner.addChangeListener(changeListener);
            maxSpinner.addChangeListener(changeListener);
            // Equal preferred, minimum and maximum sizes fix the options strip at 200 by 30
            // pixels.
            main.setPreferredSize(new Dimension(200, 30));
            main.setMinimumSize(main.getPreferredSize());
            main.setMaximumSize(main.getPreferredSize());
            return main;
        }

        @Override
        public Component generateComponent(String name) {
            // Rows added without data sit at the middle of the range and also carry 0.5 as their
            // raw value.
            return generateComponent(name, 0.50f, 0.50f);
        }

        @Override
        public Component generateComponent(String name, float colorPercent, float realValue) {
            // Interpolates the percent into the current range; with min 0.8 and max 0.2 and
            // percent 0.5 this gives 0.8 + (−0.6 × 0.5) = 0.5.
            float percentBasedOffRange = (colorPercent * (max - min)) + min;
            // A NaN result, for example from a NaN percent, falls back to min.
            if(Float.isNaN(percentBasedOffRange)) {
            	percentBasedOffRange = min;
            }
            // Bounds use the smaller and larger of min and max so the model stays ordered when min
            // is above max; the float arguments widen to the double constructor, which is why rule
            // building can cast getValue to Double.
            SpinnerNumberModel sm = new SpinnerNumberModel(percentBasedOffRange, Math.min(min, max), Math.max(min, max), 0.05000000074505806);
            JSpinner spinner = new JSpinner(sm);
            // Widens the spinner 30 pixels past its natural preferred width and pins it there.
            Dimension buttonSize = spinner.getPreferredSize();
            buttonSize.width += 30;
            spinner.setMaximumSize(buttonSize);
            spinner.setMinimumSize(buttonSize);
            spinner.setPreferredSize(buttonSize);
            Box b = new Box(BoxLayout.X_AXIS);
            b.setBorder(new EmptyBorder(2, 2, 2, 2));
            b.add(new JLabel(name));
            b.add(Box.createHorizontalGlue());
            b.add(spinner);
            // Registering the spinner here is what lets repaintButtons and the rule builders see
            // the row.
            spinnerMap.put(spinner, new DataEntry(name, colorPercent, realValue));
            return b;
        }

        @Override
        public RulesContainer<OrgNode, Double> applyClicked() {
            // An active attribute takes precedence; the measure path runs only when no attribute
            // is active.
            if (activeAttribute != null) {
                return createPropertyRules(activeAttribute);
            }
            return createMeasureRules(activeMeasure);
        }

        /**
         * Used to create a group of rules based on a Measure value.
         *
         * @param measureName
         */
        private RulesContainer<OrgNode, Double> createMeasureRules(String measureName) {
            // Raw value to chosen size, sorted ascending by raw value; if two rows share a raw
            // value, the one the HashMap visits last wins.
            TreeMap<Float, Double> floatValues = new TreeMap<Float, Double>();
            // Label to chosen size in the order the rows are visited, returned as the container's
            // key map.
            LinkedHashMap<String, Double> outputKeyMap = new LinkedHashMap<String, Double>();
            List<Nodeset> applicationScope = this.getNodesetsForModification();
            for (Entry<JSpinner, DataEntry> entry : spinnerMap.entrySet()) {
                floatValues.put(entry.getValue().aValue, (Double) entry.getKey().getValue());
                outputKeyMap.put(entry.getValue().ID, (Double) entry.getKey().getValue());
            }

            // Mode strings are compared ignoring case. Discrete mode passes 0.05 as an extra
            // argument; groups and relative modes both build the same zone rule from the same
            // sorted map, and a mode matching none of the three constants yields null.
            if (getValueMode().equalsIgnoreCase(TREAT_AS_DISCRETE)) {
                return new RulesContainer<OrgNode, Double>(GenericRules.createByNumericalMeasureRule(floatValues, measureName, Double.valueOf(0.05), applicationScope), ViewProperty.NODE_SIZE, outputKeyMap);
            }

            if (getValueMode().equalsIgnoreCase(TREAT_AS_GROUPS)) {
                return new RulesContainer<OrgNode, Double>(GenericRules.createByNumericalMeasureZoneRule(floatValues, measureName, applicationScope), ViewProperty.NODE_SIZE, outputKeyMap);
            }
            if (getValueMode().equalsIgnoreCase(TREAT_AS_RELATIVE)) {
                return new RulesContainer<OrgNode, Double>(GenericRules.createByNumericalMeasureZoneRule(floatValues, measureName, applicationScope), ViewProperty.NODE_SIZE, outputKeyMap);
            }
            return null;
        }

        /**
         * Used for creating rules based on an Attribute Value.
         *
         * @param attributeName
         */
        private RulesContainer<OrgNode, Double> createPropertyRules(String attributeName) {
            // Nodesets from the inherited getNodesetsForModification become the scope passed to
            // every rule built here.
            List<Nodeset> applicationScope = this.getNodesetsForModification();

            // A null propertyFloat marks an attribute without numeric values, so rows are keyed by
            // label text instead of raw value; the TreeMap sorts labels alphabetically, and the
            // same map serves as both rule input and key map.
            if (propertyFloat == null) {
                //Discrete
                Map<String, Double> valueMap = new TreeMap<String, Double>();
                for (Entry<JSpinner, DataEntry> entry : spinnerMap.entrySet()) {
                    valueMap.put(entry.getValue().ID, (Double) entry.getKey().getValue());

                }
                return new RulesContainer<OrgNode, Double>(GenericRules.createByPropertyRule(valueMap, attributeName, applicationScope), ViewProperty.NODE_SIZE, valueMap);
            }

            //All other Values are converted into floats and sent through.
            TreeMap<Float, Double> floatValues = new TreeMap<Float, Double>();
            Map<String, Double> keyMap = new LinkedHashMap<String, Double>();
            // Numeric attributes follow the same raw-value path as measures but use the attribute
            // rule factories.
            for (Entry<JSpinner, DataEntry> entry : spinnerMap.entrySet()) {
                floatValues.put(entry.getValue().aValue, (Double) entry.getKey().getValue());
                keyMap.put(entry.getValue().ID, (Double) entry.getKey().getValue());
            }

            // Unlike the measure path, the discrete attribute rule takes no extra value argument.
            if (getValueMode().equalsIgnoreCase(TREAT_AS_DISCRETE)) {
                return new RulesContainer<OrgNode, Double>(GenericRules.createByPropertyNumericalRule(floatValues, attributeName, applicationScope), ViewProperty.NODE_SIZE, keyMap);
            }
            if (getValueMode().equalsIgnoreCase(TREAT_AS_GROUPS)) {
                return new RulesContainer<OrgNode, Double>(GenericRules.createByNumericalPropertyZoneRule(floatValues, attributeName, applicationScope), ViewProperty.NODE_SIZE, keyMap);
            }
            if (getValueMode().equalsIgnoreCase(TREAT_AS_RELATIVE)) {
                return new RulesContainer<OrgNode, Double>(GenericRules.createByNumericalPropertyZoneRule(floatValues, attributeName, applicationScope), ViewProperty.NODE_SIZE, keyMap);
            }
            return null;
        }
    }

    /**
     * Create a panel to select Colors associated with Measures and Attributes.
     */
    public static class ColorPanel extends AdvancedGeneralPanel {

        /**
         * Options panel whose color generator supplies the default row colors; it is assigned in
         * generateOptionsPanel, which therefore has to run before rows are generated or repainted.
         */
        ColorSelectPanel panel;
        /**
         * Generator last fetched from the options panel; it is reset to the 0-to-1 range before
         * each use.
         */
        ColorGenerator generator;
        /**
         * Each row's swatch button mapped to its DataEntry; the button's background is where the
         * chosen color lives, and the rule builders read colors back from there.
         */
        Map<JButton, DataEntry> buttonValueMap;
        /**
         * Listener that re-colors every row whenever a control in the options panel fires.
         */
        ActionListener actionListener;
        /**
         * Last color picked in any chooser dialog, written by the chooser's change listener.
         */
        Color currentColor;

        public ColorPanel(OraMeasuresModel oraMeasuresModel) {
            super(oraMeasuresModel);
        }

        /**
         * Shows a color chooser for the given button; the button follows the selection
         * and gets its old color back on cancel.
         */
        private void colorChooser(final JButton source) {
            // Replacing the preview with an empty panel leaves only the selection area in the
            // dialog.
            final JColorChooser chooser = new JColorChooser();
            chooser.setPreviewPanel(new JPanel());
            ColorSelectionModel model = chooser.getSelectionModel();
            //Grab the old value of the button
            final Color oldColor = source.getBackground();
            // Every change in the chooser goes straight to the button's background and icon, so
            // the button already holds the new color before OK is pressed; oldColor, captured
            // before any change, is what Cancel restores.
            model.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    ColorSelectionModel model = (ColorSelectionModel) e
                            .getSource();
                    currentColor = model.getSelectedColor();
                    source.setBackground(currentColor);
                    //Create the Icon
                    int ICON_WIDTH = 30;
                    int ICON_HEIGHT = 12;
                    int borderSize = 3;
                    // Swatch icon is 30 by 12 pixels: the whole image is filled with the color
                    // brightened twice, then a 24 by 6 rectangle at offset 3,3 in the color
                    // itself, leaving a lighter 3-pixel frame.
                    BufferedImage icon = new BufferedImage(ICON_WIDTH, ICON_HEIGHT, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2d = (Graphics2D) icon.getGraphics();
                    g2d.setColor(currentColor.brighter().brighter());
                    g2d.fillRect(0, 0, ICON_WIDTH, ICON_HEIGHT);
                    g2d.setColor(currentColor);
                    g2d.fillRect(borderSize, borderSize, ICON_WIDTH - (2 * borderSize), ICON_HEIGHT - (2 * borderSize));
                    ImageIcon newIcon = new ImageIcon(icon);
                    source.setIcon(newIcon);
                    repaint();
                }
            });
            // The dialog is modal, so setVisible below blocks until OK or Cancel; OK only repaints
            // because the change listener has already applied the selection.
            JDialog dialog = JColorChooser.createDialog(this, "Select an Entity Color",
                    true, // modal
                    chooser, new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            repaint();

                        }
                    }, // END of OK actionListener class and method
                    /* Cancel button */
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            // Cancel restores the background the button had when the chooser
                            // opened and redraws the same framed swatch in that color.
                            source.setBackground(oldColor);
                            //Create the Icon
                            int ICON_WIDTH = 30;
                            int ICON_HEIGHT = 12;
                            int borderSize = 3;
                            BufferedImage icon = new BufferedImage(ICON_WIDTH, ICON_HEIGHT, BufferedImage.TYPE_INT_RGB);
                            Graphics2D g2d = (Graphics2D) icon.getGraphics();
                            g2d.setColor(oldColor.brighter().brighter());
                            g2d.fillRect(0, 0, ICON_WIDTH, ICON_HEIGHT);
                            g2d.setColor(oldColor);
                            g2d.fillRect(borderSize, borderSize, ICON_WIDTH - (2 * borderSize), ICON_HEIGHT - (2 * borderSize));
                            ImageIcon newIcon = new ImageIcon(icon);
                            source.setIcon(newIcon);
                            repaint();
                        }
                    }); // END of CANCEL actionListener class and method

            dialog.setVisible(true);
        }

        @Override
        public JComponent generateOptionsPanel() {
            // Each call makes a new ColorSelectPanel, and rows colored afterwards take their
            // defaults from its generator.
            panel = new ColorSelectPanel();
            panel.setPreferredSize(new Dimension(250, 140));
            panel.setMinimumSize(new Dimension(250, 140));
            actionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    //Reflect all the changes in the Color Panel
                    repaintButtons();
                }
            };
            
            // Any control change in the color panel triggers repaintButtons, which re-colors every
            // row from the generator and overwrites colors picked by hand.
            panel.addActionListenerToComponents(actionListener);
            return panel;
        }

        @Override
        public void flushMaps() {
            // Empties the old map before dropping it, then starts a new one; rows created earlier
            // are no longer re-colored or read into rules.
            if (buttonValueMap != null) {
                buttonValueMap.clear();
            }
            buttonValueMap = null;
            buttonValueMap = new HashMap<JButton, DataEntry>();
        }

        public void repaintButtons() {
            generator = panel.getColorGenerator();
            // The 0-to-1 range matches percentValue, so a row at 0.25 takes the generator's color
            // for 0.25 within that range.
            generator.setRange(0, 1d);
            for (Entry<JButton, DataEntry> buttonValue : buttonValueMap.entrySet()) {
                JButton button = buttonValue.getKey();
                Float value = buttonValue.getValue().percentValue;
                Color buttonColor = generator.generateColor(value);
                // Rows whose label equals the missing-attribute text, compared ignoring case and
                // including its leading space, are painted gray whatever their percent.
                if (buttonValue.getValue().ID.equalsIgnoreCase(" Lacks an Attribute value")) {
                    buttonColor = Color.GRAY;
                }
                //Create a new icon for the button
                int ICON_WIDTH = 30;
                int ICON_HEIGHT = 12;
                int borderSize = 3;
                // Same framed 30 by 12 swatch as in the chooser, drawn in the generated color.
                BufferedImage icon = new BufferedImage(ICON_WIDTH, ICON_HEIGHT, BufferedImage.TYPE_INT_RGB);
                Graphics2D g2d = (Graphics2D) icon.getGraphics();
                g2d.setColor(buttonColor.brighter().brighter());
                g2d.fillRect(0, 0, ICON_WIDTH, ICON_HEIGHT);
                g2d.setColor(buttonColor);
                g2d.fillRect(borderSize, borderSize, ICON_WIDTH - (2 * borderSize), ICON_HEIGHT - (2 * borderSize));
                ImageIcon newIcon = new ImageIcon(icon);
                // Background is set along with the icon because rule building reads each row's
                // color from the background.
                button.setBackground(buttonColor);
                button.setIcon(newIcon);
            }
            repaint();
        }

        @Override
        public Component generateComponent(String name) {
            // Rows added without data take the generator's color for 0.5 and carry 0.5 as their
            // raw value.
            return generateComponent(name, 0.5f, 0.5f);
        }

        @Override
        public Component generateComponent(String name, float colorPercent, float realValue) {
            // Reads panel, so generateOptionsPanel must already have run; the generator is fetched
            // and reset to 0 to 1 for each new row.
            generator = panel.getColorGenerator();
            generator.setRange(0, 1d);
            Color buttonColor = generator.generateColor(colorPercent);

            // The missing-attribute row starts gray, and repaintButtons keeps it gray.
            if (name.equalsIgnoreCase(" Lacks an Attribute value")) {
                buttonColor = Color.GRAY;
            }
            //Create a new icon for the button
            int ICON_WIDTH = 30;
            int ICON_HEIGHT = 12;
            int borderSize = 3;
            BufferedImage icon = new BufferedImage(ICON_WIDTH, ICON_HEIGHT, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = (Graphics2D) icon.getGraphics();
            g2d.setColor(buttonColor.brighter().brighter());
            g2d.fillRect(0, 0, ICON_WIDTH, ICON_HEIGHT);
            g2d.setColor(buttonColor);
            g2d.fillRect(borderSize, borderSize, ICON_WIDTH - (2 * borderSize), ICON_HEIGHT - (2 * borderSize));
            ImageIcon newIcon = new ImageIcon(icon);
            JButton button = new JButton(newIcon); //this should be easier to get out with name
            button.setName(name);
            // Clicking a swatch opens the modal chooser on that same button, so the pick is
            // written into its background.
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JButton btn = (JButton) e.getSource();
                    colorChooser(btn);
                }
            });
            button.setBackground(buttonColor);
            // Drops the border and the look-and-feel fill while staying opaque, so the background
            // color shows around the icon.
            button.setBorder(null);
            button.setContentAreaFilled(false);
            button.setOpaque(true);
            Box b = new Box(BoxLayout.X_AXIS);
            b.setBorder(new EmptyBorder(2, 2, 2, 2));
            b.add(new JLabel(name));
            b.add(Box.createHorizontalGlue());
            b.add(button);
            // The button itself is the key, so the map holds one entry per generated row even when
            // labels repeat.
            buttonValueMap.put(button, new DataEntry(name, colorPercent, realValue));
            return b;
        }

        /**
         * Used to create a group of rules based on a Measure value.
         *
         * @param measureName
         */
        private RulesContainer<OrgNode, Color> createMeasureRules(String measureName) {
            // Raw value to button color, sorted by raw value; rows sharing a raw value leave only
            // the color the HashMap visits last.
            TreeMap<Float, Color> colorValues = new TreeMap<Float, Color>();
            LinkedHashMap<String, Color> keyMap = new LinkedHashMap<String, Color>();
            List<Nodeset> applicationScope = this.getNodesetsForModification();
            for (Entry<JButton, DataEntry> entry : buttonValueMap.entrySet()) {
                colorValues.put(entry.getValue().aValue, entry.getKey().getBackground());
                keyMap.put(entry.getValue().ID, entry.getKey().getBackground());
            }

            // Discrete mode passes Color.white as the extra argument where the size panel passes
            // 0.05; groups and relative again build the same zone rule, and an unknown mode gives
            // null.
            if (getValueMode().equalsIgnoreCase(TREAT_AS_DISCRETE)) {
                return new RulesContainer<OrgNode, Color>(GenericRules.createByNumericalMeasureRule(colorValues, measureName, Color.white, applicationScope), ViewProperty.NODE_COLOR, keyMap);
            }

            if (getValueMode().equalsIgnoreCase(TREAT_AS_GROUPS)) {
                return new RulesContainer<OrgNode, Color>(GenericRules.createByNumericalMeasureZoneRule(colorValues, measureName, applicationScope), ViewProperty.NODE_COLOR, keyMap);
            }
            if (getValueMode().equalsIgnoreCase(TREAT_AS_RELATIVE)) {
                return new RulesContainer<OrgNode, Color>(GenericRules.createByNumericalMeasureZoneRule(colorValues, measureName, applicationScope), ViewProperty.NODE_COLOR, keyMap);
            }
            return null;
        }

        /**
         * Used for creating rules based on an Attribute Value.
         *
         * @param attributeName
         */
        private RulesContainer<OrgNode, Color> createPropertyRules(String attributeName) {
            List<Nodeset> applicationScope = this.getNodesetsForModification();

            // Non-numeric attribute: colors keyed by label in alphabetical order, with one map
            // used for both the rule and the container.
            if (propertyFloat == null) {
                //Discrete
                Map<String, Color> valueMap = new TreeMap<String, Color>();
                for (Entry<JButton, DataEntry> entry : buttonValueMap.entrySet()) {
                    valueMap.put(entry.getValue().ID, entry.getKey().getBackground());

                }
                return new RulesContainer<OrgNode, Color>(GenericRules.createByPropertyRule(valueMap, attributeName, applicationScope), ViewProperty.NODE_COLOR, valueMap);
            }
            //All other keymap point Values are converted into floats and sent through.
            TreeMap<Float, Color> colorValues = new TreeMap<Float, Color>();
            Map<String, Color> keyMap = new LinkedHashMap<String, Color>();
            // Numeric attribute: colors keyed by raw value for the rule and by label for the key
            // map.
            for (Entry<JButton, DataEntry> entry : buttonValueMap.entrySet()) {
                colorValues.put(entry.getValue().aValue, entry.getKey().getBackground());
                keyMap.put(entry.getValue().ID, entry.getKey().getBackground());
            }
            if (getValueMode().equalsIgnoreCase(TREAT_AS_DISCRETE)) {
                return new RulesContainer<OrgNode, Color>(GenericRules.createByPropertyNumericalRule(colorValues, attributeName, applicationScope), ViewProperty.NODE_COLOR, keyMap);
            }
            if (getValueMode().equalsIgnoreCase(TREAT_AS_GROUPS)) {
                return new RulesContainer<OrgNode, Color>(GenericRules.createByNumericalPropertyZoneRule(colorValues, attributeName, applicationScope), ViewProperty.NODE_COLOR, keyMap);
            }
            if (getValueMode().equalsIgnoreCase(TREAT_AS_RELATIVE)) {
                return new RulesContainer<OrgNode, Color>(GenericRules.createByNumericalPropertyZoneRule(colorValues, attributeName, applicationScope), ViewProperty.NODE_COLOR, keyMap);
            }
            return null;
        }

        @Override
        public RulesContainer<OrgNode, Color> applyClicked() {
            // As in the size panel, an active attribute takes precedence over the measure.
            if (activeAttribute != null) {
                return createPropertyRules(activeAttribute);
            }
            return createMeasureRules(activeMeasure);
        }
    }

    /**
     * Create a panel to choose Visibility based on whether or not you choose to
     * show the property, good for removing certain nodes.
     */
    public static class VisiblityPanel extends AdvancedGeneralPanel {

        /**
         * A selected box means true for that row's value in the built rules.
         */
        Map<JCheckBox, DataEntry> boxMap; //Encoding the Boolean values, with names and Value Ranges

        public VisiblityPanel(OraMeasuresModel oraMeasuresModel) {
            super(oraMeasuresModel);
        }

        @Override
        public void flushMaps() {
            // Same replace-the-map step as the color panel; checkboxes made before this call are
            // no longer read by the select buttons or by applyClicked.
            if (boxMap != null) {
                boxMap.clear();
            }
            boxMap = null;
            boxMap = new HashMap<JCheckBox, DataEntry>();
        }

        @Override
        public JPanel generateOptionsPanel() {
            JPanel main = new JPanel();
            JButton selectAll = new JButton("Select All");
            selectAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Select All and De-Select All only flip the checkboxes; nothing is rebuilt
                    // until applyClicked reads their states.
                    for (JCheckBox box : boxMap.keySet()) {
                        box.setSelected(true);
                    }
                }
            });
            JButton deselectAll = new JButton("De-Select All");
            deselectAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for (JCheckBox box : boxMap.keySet()) {
                        box.setSelected(false);
                    }
                }
            });
            // SpringLayout pins Select All 5 pixels from the panel's top-left corner and De-Select
            // All 50 pixels to its right at the same height.
            SpringLayout layout = new SpringLayout();
            main.setLayout(layout);
            main.add(selectAll);
            main.add(deselectAll);

            //Adjust Components
            layout.putConstraint(SpringLayout.WEST, selectAll, 5, SpringLayout.WEST, main);
            layout.putConstraint(SpringLayout.NORTH, selectAll, 5, SpringLayout.NORTH, main);
            layout.putConstraint(SpringLayout.WEST, deselectAll, 50, SpringLayout.EAST, selectAll);
            layout.putConstraint(SpringLayout.NORTH, deselectAll, 5, SpringLayout.NORTH, main);

            //Adjust Panel
            main.setPreferredSize(new Dimension(200, 30));
            main.setMinimumSize(main.getPreferredSize());
            main.setMaximumSize(main.getPreferredSize());
            return main;
        }

        /**
         * Used for creating rules based on an Attribute Value.
         *
         * @param attributeName
         */
        private RulesContainer<OrgNode, Boolean> createPropertyRules(String attributeName) {
            // Visibility rules take no nodeset scope: neither the attribute nor the measure path
            // here calls getNodesetsForModification. A null propertyFloat again means rows are
            // keyed by label.
            if (propertyFloat == null) {
                //Discrete
                TreeMap<String, Boolean> valueMap = new TreeMap<String, Boolean>();
                for (Entry<JCheckBox, DataEntry> entry : boxMap.entrySet()) {
                    // New checkboxes start unselected, so rows the user never ticks map to false.
                    valueMap.put(entry.getValue().ID, entry.getKey().isSelected());
                }
                return new RulesContainer<OrgNode, Boolean>(GenericRules.createByPropertyRule(valueMap, attributeName), ViewProperty.NODE_VISIBILITY, valueMap);
            }
            //All other Values are converted into floats and sent through.
            TreeMap<Float, Boolean> colorValues = new TreeMap<Float, Boolean>();
            Map<String, Boolean> keyMap = new LinkedHashMap<String, Boolean>();
            for (Entry<JCheckBox, DataEntry> entry : boxMap.entrySet()) {
                // Raw value to checkbox state for the numerical rule, and label to state for the
                // key map.
                colorValues.put(entry.getValue().aValue, entry.getKey().isSelected());
                keyMap.put(entry.getValue().ID, entry.getKey().isSelected());
            }
            if (getValueMode().equalsIgnoreCase(TREAT_AS_DISCRETE)) {
                return new RulesContainer<OrgNode, Boolean>(GenericRules.createByPropertyNumericalRule(colorValues, attributeName), ViewProperty.NODE_VISIBILITY, keyMap);
            }
            if (getValueMode().equalsIgnoreCase(TREAT_AS_GROUPS)) {
                return new RulesContainer<OrgNode, Boolean>(GenericRules.createByNumericalPropertyZoneRule(colorValues, attributeName), ViewProperty.NODE_VISIBILITY, keyMap);
            }
            if (getValueMode().equalsIgnoreCase(TREAT_AS_RELATIVE)) {
                return new RulesContainer<OrgNode, Boolean>(GenericRules.createByNumericalPropertyZoneRule(colorValues, attributeName), ViewProperty.NODE_VISIBILITY, keyMap);
            }
            return null;
        }

        /**
         * Used to create a group of rules based on a Measure value.
         *
         * @param measureName
         */
        private RulesContainer<OrgNode, Boolean> createMeasureRules(String measureName) {
            TreeMap<Float, Boolean> colorValues = new TreeMap<Float, Boolean>();
            LinkedHashMap<String, Boolean> keyMap = new LinkedHashMap<String, Boolean>();
            for (Entry<JCheckBox, DataEntry> entry : boxMap.entrySet()) {
                colorValues.put(entry.getValue().aValue, entry.getKey().isSelected());
                keyMap.put(entry.getValue().ID, entry.getKey().isSelected());
            }
            // Discrete mode passes false as the extra argument; groups and relative both build the
            // zone rule, and any other mode gives null.
            if (getValueMode().equalsIgnoreCase(TREAT_AS_DISCRETE)) {
                return new RulesContainer<OrgNode, Boolean>(GenericRules.createByNumericalMeasureRule(colorValues, measureName, false), ViewProperty.NODE_VISIBILITY, keyMap);
            }
            if (getValueMode().equalsIgnoreCase(TREAT_AS_GROUPS)) {
                return new RulesContainer<OrgNode, Boolean>(GenericRules.createByNumericalMeasureZoneRule(colorValues, measureName), ViewProperty.NODE_VISIBILITY, keyMap);
            }
            if (getValueMode().equalsIgnoreCase(TREAT_AS_RELATIVE)) {
                return new RulesContainer<OrgNode, Boolean>(GenericRules.createByNumericalMeasureZoneRule(colorValues, measureName), ViewProperty.NODE_VISIBILITY, keyMap);
            }
            return null;

        }

        @Override
        public RulesContainer<OrgNode, Boolean> applyClicked() {
            // An active attribute takes precedence over the measure here too.
            if (activeAttribute != null) {
                return createPropertyRules(activeAttribute);
            }
            return createMeasureRules(activeMeasure);
        }

        @Override
        public Component generateComponent(String name, float colorPercent, float realValue) {
            Box b = new Box(BoxLayout.X_AXIS);
            // The checkbox carries no text; the label placed to its left names the row.
            JCheckBox box = new JCheckBox("");
            box.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                }
            });
            b.setBorder(new EmptyBorder(2, 2, 2, 2));
            b.add(new JLabel(name));
            b.add(Box.createHorizontalGlue());
            b.add(box);
            // Rows with data keep their raw value, which becomes the key in the numerical rule
            // maps.
            boxMap.put(box, new DataEntry(name, colorPercent, realValue));
            return b;
        }

        @Override
        public Component generateComponent(String name) {
            Box b = new Box(BoxLayout.X_AXIS);
            JCheckBox box = new JCheckBox("");
            box.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                }
            });
            b.setBorder(new EmptyBorder(2, 2, 2, 2));
            b.add(new JLabel(name));
            b.add(Box.createHorizontalGlue());
            b.add(box);
            // Rows added without data get 0.5 for both percent and raw value, so several such rows
            // share key 0.5 in the numerical maps and only one survives there.
            boxMap.put(box, new DataEntry(name, 0.5f, 0.5f));
            return b;
        }
    }
}
