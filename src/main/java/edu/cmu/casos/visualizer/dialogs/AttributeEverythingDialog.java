/*
 * Drives a Swing dialog in which the user picks one visual operation (coloring, transparency,
 * hiding, node scaling, label visibility or label scaling) and then a measure or node property. It
 * shows one control row for each distinct value of that measure or property. The option combo sets
 * currentOption, and the measure and property item-changed methods rebuild the rows for it. To do
 * that they call useMeasures or useAttributes, then setSize, then generateComponent once per
 * value. Each row's control writes its number into the option's stringAttributeLookup under the
 * value's text. Apply Changes passes that map and currentWorkID to the controller through the
 * option's apply.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.visualizer.DrawableController;
import edu.cmu.casos.visualizer.VisualizationController;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import gnu.trove.map.hash.THashMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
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
 * Title: AttributeEverythingDialog 
 * Description: This dialog is used to perform
 * some operation to visual aspect of each entity.
 */
public class AttributeEverythingDialog extends AttributeMeasureDialog {

    /**
     * Holds the options in the order initVisOptions adds them. createInstructionControls copies
     * them into optionsComboBox in that same order, so the coloring option is listed first.
     */
    private List<AttributeVisualizationOption> visOptions;
    /**
     * createInstructionControls replaces this instance with a fresh JComboBox before adding any
     * item, so the items and the listener live on the replacement.
     */
    private JComboBox optionsComboBox = new JComboBox();

    /** Stores the current selected visualization option. */
    protected AttributeVisualizationOption currentOption;

    // -1 while nothing has been selected, 0 when working with measures,
    // 1 when working with attributes.
    private int useAttributes = -1;
    /**
     * The last color reported by the open color chooser. colorChooser resets it to null each time
     * it opens, so its OK handler can tell whether the user picked anything.
     */
    private Color currentColor;

    /**
     * The current work identifier: the measure id when using measures, or the
     * property name when using attributes.
     */
    protected String currentWorkID;

    /**
     * Keeps the constructor's controller so that applyChanges can pass it to currentOption.apply.
     */
    private VisualizationController dController;

    /**
     * This specifies the Component to remove when transitioning between
     * different AttributeVisualizationOption instances.
     */
    private Component previousComponent;

    /**
     * Option used to color nodes. It is not assigned by initVisOptions().
     */
    protected AttributeVisualizationOption colorOption;

    /**
     * <p>
     * This stores a reference to the option used to change visualization size
     * of each entity. Again, you must call initVisOptions() and then you will
     * see this set to something non-null.
     * </p>
     */
    protected AttributeVisualizationOption sizeOption;

    public AttributeEverythingDialog(CasosFrame parent, VisualizationController controller) {
        super(parent, controller);
        this.dController = controller;
        this.setTitle("Attribute/Measure based Options");
    }

    /**
     * Builds the list of available visualization options, each an anonymous
     * subclass with its own <i>apply()</i> and <i>generateComponent()</i>
     * implementations.
     */
    protected void initVisOptions() {
        // Each call starts a new list and reassigns sizeOption, so calling it again replaces the
        // options instead of appending duplicates.
        visOptions = new ArrayList<AttributeVisualizationOption>();

        /**
         * Colors nodes using colors from ColorDistribution.colorSpectrum().
         */
        AttributeVisualizationOption colorBrightnessBlackPoint = new AttributeVisualizationOption("Color node(s)") {
            // colors stays null until setSize runs. generateComponent indexes it with counter, so
            // setSize must come before any row is built, and its size must cover every row built
            // after it.
            List<Color> colors = null;
            int counter = 0;

            @Override
            public void useMeasures() {
                super.useMeasures();

                if (tPanel != null) {
                    tPanel.collapse();
                }
            }

            @Override
            public void useAttributes(boolean useFloat) {
                super.useAttributes(useFloat);
                // useFloat==True for float valued properties, only
                // in the 'false' case do we show the color legend.
                if (tPanel != null) {
                    if (useFloat) {
                        tPanel.collapse();
                    } else {
                        tPanel.expand();
                    }
                }
            }

            @Override
            public void setSize(int size) {
                // Rebuilds the palette with one spectrum color per expected row and restarts
                // counter at 0, so rows take palette colors in order. The dialog passes the value
                // count plus one to leave room for the "Lacks ... value" row.
                this.size = size;
                counter = 0;
                colors = ColorDistribution.colorSpectrum(this.size);
            }

            @Override
            public Component generateComponent(String name) {
                Box returnBox = new Box(BoxLayout.X_AXIS);

                // Takes the next palette color. A row beyond the size given to setSize would index
                // past the end of the palette.
                Color col = colors.get(counter);
                // Seeds the map with the packed ARGB int of the default color, widened to float,
                // so every row has an entry even if its chooser is never opened. The two-argument
                // variant is not overridden here, so normalized rows also land here and their
                // position is ignored.
                addEntry(name, col.getRGB());

                int rectSizeWidth = 30;
                int rectSizeHeight = 12;
                int borderThickness = 2;
                // Draws a 30x12 swatch: first the whole image in a twice-darkened shade, then an
                // inner 26x8 rectangle (30-2*2 by 12-2*2) in the color itself. This leaves a
                // 2-pixel darker frame.
                BufferedImage im = new BufferedImage(rectSizeWidth,
                        rectSizeHeight, BufferedImage.TYPE_INT_RGB);
                Graphics2D im2 = (Graphics2D) im.getGraphics();
                im2.setColor(col.darker().darker());
                im2.fillRect(0, 0, rectSizeWidth, rectSizeHeight);
                im2.setColor(col);
                im2.fillRect(borderThickness, borderThickness, rectSizeWidth
                        - borderThickness * 2, rectSizeHeight - borderThickness
                        * 2);

                // Then add a button that shows the current RGBA value
                // and when clicked, brings up a color chooser.
                Icon icon = new ImageIcon(im);
                JButton jb = new JButton(icon);
                // The button's name is the row's value id. colorChooser's OK handler reads it back
                // with getName() to know which map entry to overwrite.
                jb.setName(name);
                
                jb.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {

                        JButton j = (JButton) e.getSource();
                        colorChooser(j);
                    }
                });
                // With no border and no content fill, the button shows only its swatch icon.
                jb.setBorder(null);
                jb.setContentAreaFilled(false);
                jb.setOpaque(true);

                returnBox.setBorder(new EmptyBorder(2, 2, 2, 2));
                returnBox.add(new JLabel(name));
                returnBox.add(Box.createHorizontalGlue());
                returnBox.add(jb);

                counter++;

                return returnBox;
            }

            @Override
            public void apply(VisualizationController controller) {

                // Saves the current node colors for undo before changing them; this is done only
                // when the controller is a VisualizerController.
                if (controller instanceof VisualizerController) {
                    VisualizerUndoMethods.pushColors((VisualizerController) controller, false);
                }

                // operationMode picks the two flags passed to colorNodes. Mode 0 (measures) gives
                // false,true and mode 2 (float attributes) gives true,true. Any other value,
                // including 3 for non-float attributes, gives true,false. Every apply in this
                // method uses the same mapping.
                if (operationMode == 0) {
                    controller.colorNodes(this.stringAttributeLookup,
                            currentWorkID, false, true);
                } else if (operationMode == 2) {
                    controller.colorNodes(this.stringAttributeLookup,
                            currentWorkID, true, true);
                } else {
                    controller.colorNodes(this.stringAttributeLookup,
                            currentWorkID, true, false);
                }

                return;
            }

            @Override
            public Component generateControlComponent() {
                return null;
            }
        };

        visOptions.add(colorBrightnessBlackPoint);

        /**
         * The coloring option is selected by default.
         */
        this.currentOption = colorBrightnessBlackPoint;

        AttributeVisualizationOption transparentBrightnessBlackPoint = new AttributeVisualizationOption(
                "Make node(s) transparent") {


            @Override
            public void useMeasures() {
                super.useMeasures();
                if (tPanel != null) {
                    tPanel.collapse();
                }
            }

            @Override
            public void useAttributes(boolean useFloat) {
                super.useAttributes(useFloat);
                // useFloat==True for float valued properties, only
                // in the 'false' case do we show the color legend.
                if (tPanel != null) {
                    if (useFloat) {
                        tPanel.collapse();
                    } else {
                        tPanel.expand();
                    }
                }
            }

            @Override
            public void apply(VisualizationController controller) {

                // Transparency can only be set through a DrawableController; for any other
                // controller this apply makes no call.
                if (controller instanceof DrawableController) {
                    DrawableController dcontroller = (DrawableController) controller;
                    if (operationMode == 0) {
                        dcontroller.makeNodesTransparent(this.stringAttributeLookup,
                                currentWorkID, false,true);
                    } else if (operationMode == 2) {
                        dcontroller.makeNodesTransparent(this.stringAttributeLookup,
                                currentWorkID, true, true);
                    } else {
                        dcontroller.makeNodesTransparent(this.stringAttributeLookup,
                                currentWorkID, true, false);
                    }
                }

                return;
            }

            @Override
            public Component generateComponent(String name) {
                Box returnBox = new Box(BoxLayout.X_AXIS);

                returnBox.setBorder(new EmptyBorder(2, 2, 2, 2));
                returnBox.add(new JLabel(name));
                returnBox.add(Box.createHorizontalGlue());

                JSpinner jspin = new JSpinner();
                // The float step widens to double, so the double constructor is chosen and the
                // model holds Double values. That is why the listener can cast getValue() to
                // Double. The range is 0.0 to 1.0 and the start is 0.5.
                SpinnerNumberModel sm = new SpinnerNumberModel(0.5, 0.0, 1.0,
                        0.01f);
                jspin.setModel(sm);
                Dimension d = jspin.getPreferredSize();
                // Widens the spinner by 30 pixels and pins the minimum, maximum and preferred
                // sizes to that, so the horizontal Box neither stretches nor squeezes it.
                d.width = d.width + 30;
                jspin.setMaximumSize(d);
                jspin.setMinimumSize(d);
                jspin.setPreferredSize(d);
                returnBox.add(jspin);
                // The map starts at the spinner's initial 0.5, so a row the user never touches
                // still has a value when applied.
                this.stringAttributeLookup.put(name, 0.5f);
                jspin.addChangeListener(new ChangeListener() {

                    @Override
                    public void stateChanged(ChangeEvent e) {
                        JSpinner js = (JSpinner) e.getSource();
                        Double d = (Double) js.getValue();
                        // The Double from the model is narrowed to Float, replacing this row's
                        // entry each time the spinner moves.
                        stringAttributeLookup.put(name, new Float(d));
                    }
                });
                return returnBox;
            }

            @Override
            public Component generateComponent(String name, float normvalue) {
                Box returnBox = new Box(BoxLayout.X_AXIS);

                returnBox.setBorder(new EmptyBorder(2, 2, 2, 2));
                returnBox.add(new JLabel(name));
                returnBox.add(Box.createHorizontalGlue());
                
                JSpinner jspin = new JSpinner();
                // The spinner starts at the value's normalized position. For values {2,4,6}, row
                // "4.0" starts at 0.5, and the "Lacks" row starts at 0.0.
                SpinnerNumberModel sm = new SpinnerNumberModel(normvalue,
                        0.0, 1.0,
                        0.01f);
                jspin.setModel(sm);
                Dimension d = jspin.getPreferredSize();
                d.width = d.width + 30;
                jspin.setMaximumSize(d);
                jspin.setMinimumSize(d);
                jspin.setPreferredSize(d);
                returnBox.add(jspin);
                // Seeds the map with the same normalized number the spinner shows.
                this.stringAttributeLookup.put(name, normvalue);
                jspin.addChangeListener(new ChangeListener() {

                    @Override
                    public void stateChanged(ChangeEvent e) {
                        JSpinner js = (JSpinner) e.getSource();
                        Double d = (Double) js.getValue();
                        stringAttributeLookup.put(name, new Float(d));
                    }
                });
                return returnBox;
            }

            @Override
            public Component generateControlComponent() {
                return null;
            }
        };

        visOptions.add(transparentBrightnessBlackPoint);

        AttributeVisualizationOption hideNodeOption = new AttributeVisualizationOption(
                "Hide/Show Node(s)") {

            @Override
            public void apply(VisualizationController controller) {
                // Saves node visibility for undo before hiding or showing, only for a
                // VisualizerController.
                if (controller instanceof VisualizerController) {
                    VisualizerUndoMethods.pushVisibility((VisualizerController) controller, false);
                }

                if (controller instanceof DrawableController) {
                    DrawableController dcontroller = (DrawableController) controller;
                    if (operationMode == 0) {
                        dcontroller.hideNodes(this.stringAttributeLookup,
                                currentWorkID, false, true);
                    } else if (operationMode == 2) {
                        dcontroller.hideNodes(this.stringAttributeLookup,
                                currentWorkID, true, true);
                    } else {
                        dcontroller.hideNodes(this.stringAttributeLookup,
                                currentWorkID, true, false);
                    }
                }

                return;
            }

            @Override
            public Component generateComponent(String id) {
                // Every row starts at 0.0 with its checkbox cleared, matching the unticked box.
                // Ticking stores 1.0 and unticking stores 0.0 again. This option has no
                // useMeasures or useAttributes override, so tPanel is left as the previously used
                // option set it.
                this.stringAttributeLookup.put(id, 0.0f);
                Box returnBox = new Box(BoxLayout.X_AXIS);

                JCheckBox cb = new JCheckBox("Show Node(s)");

                cb.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JCheckBox j = (JCheckBox) e.getSource();
                        if (j.isSelected()) {
                            stringAttributeLookup.put(id, 1.0f);

                        } else {
                            stringAttributeLookup.put(id, 0.0f);
                        }
                    }
                });

                returnBox.setBorder(new EmptyBorder(2, 2, 2, 2));
                returnBox.add(new JLabel(id));
                returnBox.add(Box.createHorizontalGlue());
                returnBox.add(cb);

                return returnBox;
            }

            @Override
            public Component generateControlComponent() {

                return null;
            }

        };

        visOptions.add(hideNodeOption);

        sizeOption = new AttributeVisualizationOption("Scale Node(s)") {
            // Maps each value spinner to its normalized position in 0..1. The Min/Max control
            // rescales every spinner listed here from that stored position.
            private Map<JSpinner, Float> spinnerToFloat = new HashMap<JSpinner, Float>();
            // The latest bounds from the Min/Max control. cl overwrites both together on every
            // change and reads them only there.
            private float minValue = 0.02f;
            private float maxValue = 1.0f;

            @Override
            public void useMeasures() {
                super.useMeasures();

                if (tPanel != null) {
                    tPanel.collapse();
                }
            }

            @Override
            public void useAttributes(boolean useFloat) {
                super.useAttributes(useFloat);
                // useFloat==True for float valued properties, only
                // in the 'false' case do we show the color legend.
                if (tPanel != null) {
                    if (useFloat) {
                        tPanel.collapse();
                    } else {
                        tPanel.expand();
                    }
                }
            }

            @Override
            public void apply(VisualizationController controller) {
                if (controller instanceof VisualizerController) {
                    // Saves node sizes for undo before scaling, only for a VisualizerController.
                    VisualizerUndoMethods.pushNodeSize((VisualizerController) controller, false);
                }

                if (controller instanceof DrawableController) {
                    DrawableController dcontroller = (DrawableController) controller;
                    if (operationMode == 0) {
                        dcontroller.scaleNodeSize(this.stringAttributeLookup,
                                currentWorkID, false, true);
                    } else if (operationMode == 2) {
                        dcontroller.scaleNodeSize(this.stringAttributeLookup,
                                currentWorkID, true, true);
                    } else {
                        dcontroller.scaleNodeSize(this.stringAttributeLookup,
                                currentWorkID, true, false);
                    }
                }

                return;
            }

            @Override
            public Component generateComponent(String name) {
                Box returnBox = new Box(BoxLayout.X_AXIS);

                returnBox.setBorder(new EmptyBorder(2, 2, 2, 2));
                returnBox.add(new JLabel(name));
                returnBox.add(Box.createHorizontalGlue());
                final JSpinner jspin = new JSpinner();
                // Step 0.02 over 0.0 to 1.0, starting at 0.5; the float step widens to double, so
                // the values are Doubles.
                SpinnerNumberModel sm = new SpinnerNumberModel(0.5, 0.0, 1.0,
                        0.02f);
                jspin.setModel(sm);
                Dimension d = jspin.getPreferredSize();
                d.width = d.width + 30;
                jspin.setMaximumSize(d);
                jspin.setMinimumSize(d);
                jspin.setPreferredSize(d);
                returnBox.add(jspin);

                // Rows built without a normalized value are registered at position 1.0, so a
                // rescale puts them at the chosen maximum. For example, with Min 0.2 and Max 0.6
                // they become 0.6.
                spinnerToFloat.put(jspin, 1.0f);
                this.stringAttributeLookup.put(name, 0.5f);

                jspin.addChangeListener(new ChangeListener() {

                    @Override
                    public void stateChanged(ChangeEvent e) {
                        JSpinner js = (JSpinner) e.getSource();
                        Double d = (Double) js.getValue();
                        stringAttributeLookup.put(name, new Float(d));
                    }
                });
                return returnBox;
            }

            @Override
            public Component generateComponent(String name, float normvalue) {

                Box returnBox = new Box(BoxLayout.X_AXIS);

                returnBox.setBorder(new EmptyBorder(2, 2, 2, 2));
                returnBox.add(new JLabel(name));
                returnBox.add(Box.createHorizontalGlue());

                final JSpinner jspin = new JSpinner();
                SpinnerNumberModel sm = new SpinnerNumberModel(normvalue,
                        0.0, 1.0,
                        0.02f);
                jspin.setModel(sm);
                Dimension d = jspin.getPreferredSize();
                d.width = d.width + 30;
                jspin.setMaximumSize(d);
                jspin.setMinimumSize(d);
                jspin.setPreferredSize(d);
                returnBox.add(jspin);

                // Registers the row at its normalized position. With normvalue 0.25, Min 0.2 and
                // Max 0.6, a rescale sets it to 0.2 + 0.25*0.4 = 0.3.
                spinnerToFloat.put(jspin, normvalue);
                // The map starts at the normalized value itself, not at a rescaled one, until the
                // Min/Max control first changes.
                this.stringAttributeLookup.put(name, normvalue);

                jspin.addChangeListener(new ChangeListener() {

                    @Override
                    public void stateChanged(ChangeEvent e) {
                        JSpinner js = (JSpinner) e.getSource();
                        Double d = (Double) js.getValue();
                        stringAttributeLookup.put(name, new Float(d));
                    }
                });

                return returnBox;
            }

            @Override
            public Component generateControlComponent() {
                JPanel myPanel = new JPanel();

                // Setup controls
                final JSpinner jspin1 = new JSpinner();
                // jspin1 and jspin2 are never added to the panel. They share the models sm and sm2
                // with the labeled components, and a JSpinner re-fires its model's change events,
                // so any change to those models reaches cl through them.
                SpinnerNumberModel sm = new SpinnerNumberModel(0.5, 0.0, 1.0,
                        0.02f);
                jspin1.setModel(sm);
                LabeledSpinnerComponent lsc1 = new LabeledSpinnerComponent(
                        "Min:", sm);

                final JSpinner jspin2 = new JSpinner();
                SpinnerNumberModel sm2 = new SpinnerNumberModel(0.5, 0.0, 1.0,
                        0.02f);
                jspin2.setModel(sm2);
                LabeledSpinnerComponent lsc2 = new LabeledSpinnerComponent(
                        "Max:", sm2);

                SpringLayout umlLayout = new SpringLayout();
                myPanel.setLayout(umlLayout);

                // Rescales every value spinner into the chosen [min, max] range.
                ChangeListener cl = new ChangeListener() {

                    @Override
                    public void stateChanged(ChangeEvent e) {
                        // Both bounds are read on every event, so moving either spinner rescales
                        // every row with the full current range.
                        minValue = ((Double) jspin1.getValue()).floatValue();
                        maxValue = ((Double) jspin2.getValue()).floatValue();

                        Set<Entry<JSpinner, Float>> spinners = spinnerToFloat.entrySet();

                        for (Entry<JSpinner, Float> j : spinners) {
                            Float x = j.getValue();
                            JSpinner jspin = j.getKey();
                            // If Min is set above Max the range is negative and the order
                            // reverses. With Min 0.8 and Max 0.2, a row at position 1.0 becomes
                            // 0.8 + 1.0*(-0.6) = 0.2.
                            float rangeT = maxValue - minValue;
                            // Setting the value fires that row spinner's own listener, which
                            // writes the rescaled number into stringAttributeLookup; the map is
                            // updated only through that listener.
                            jspin.setValue(new Double(minValue + x * rangeT));
                        }
                    }
                };

                jspin1.addChangeListener(cl);
                jspin2.addChangeListener(cl);

                myPanel.add(lsc1);
                myPanel.add(lsc2);

                // lsc1 sits 5 pixels from the panel's left and top edges. lsc2 sits 50 pixels to
                // the right of lsc1, also 5 pixels from the top.
                umlLayout.putConstraint(SpringLayout.WEST, lsc1,
                        5,
                        SpringLayout.WEST, myPanel);
                umlLayout.putConstraint(SpringLayout.NORTH, lsc1,
                        5,
                        SpringLayout.NORTH, myPanel);



                umlLayout.putConstraint(SpringLayout.WEST, lsc2,
                        50,
                        SpringLayout.EAST, lsc1);
                umlLayout.putConstraint(SpringLayout.NORTH, lsc2,
                        5,
                        SpringLayout.NORTH, myPanel);


                // The panel is fixed at 200x30 so the BorderLayout region it joins does not resize
                // it.
                myPanel.setPreferredSize(new Dimension(200, 30));
                myPanel.setMinimumSize(myPanel.getPreferredSize());
                myPanel.setMaximumSize(myPanel.getPreferredSize());

                return myPanel;
            }
        };

        visOptions.add(sizeOption);

        AttributeVisualizationOption showLabelOption = new AttributeVisualizationOption(
                "Show Node Label(s)") {

            @Override
            public void useMeasures() {
                super.useMeasures();

                // Unlike the other options with a tPanel check, label visibility expands tPanel in
                // both measure and attribute modes.
                if (tPanel != null) {
                    tPanel.expand();
                }
            }

            @Override
            public void useAttributes(boolean useFloat) {
                super.useAttributes(useFloat);

                if (tPanel != null) {
                    tPanel.expand();
                }
            }

            @Override
            public void apply(VisualizationController controller) {

                if (controller instanceof VisualizerController) {
                    // Saves label visibility for undo before the change, only for a
                    // VisualizerController.
                    VisualizerUndoMethods.pushLabelVisibility((VisualizerController) controller, false);
                }

                if (controller instanceof DrawableController) {
                    DrawableController dcontroller = (DrawableController) controller;
                    if (operationMode == 0) {
                        dcontroller.hideNodeLabels(this.stringAttributeLookup,
                                currentWorkID, false, true);
                    } else if (operationMode == 2) {
                        dcontroller.hideNodeLabels(this.stringAttributeLookup,
                                currentWorkID, true, true);
                    } else {
                        dcontroller.hideNodeLabels(this.stringAttributeLookup,
                                currentWorkID, true, false);
                    }
                }

                return;
            }

            @Override
            public Component generateComponent(String id) {
                // Rows start at 0.0 with "Show Label" unticked. Ticking stores 1.0 and unticking
                // stores 0.0.
                this.stringAttributeLookup.put(id, 0.0f);
                Box returnBox = new Box(BoxLayout.X_AXIS);

                JCheckBox cb = new JCheckBox("Show Label");

                cb.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JCheckBox j = (JCheckBox) e.getSource();
                        if (j.isSelected()) {
                            stringAttributeLookup.put(id, 1.0f);
                        } else {
                            stringAttributeLookup.put(id, 0.0f);
                        }
                    }
                });

                returnBox.setBorder(new EmptyBorder(2, 2, 2, 2));
                returnBox.add(new JLabel(id));
                returnBox.add(Box.createHorizontalGlue());
                returnBox.add(cb);

                return returnBox;
            }

            @Override
            public Component generateControlComponent() {

                return null;
            }

        };

        visOptions.add(showLabelOption);

        AttributeVisualizationOption scaleLabelsOption = new AttributeVisualizationOption(
                "Scale Node Label(s)") {

            @Override
            public void useMeasures() {
                super.useMeasures();

                if (tPanel != null) {
                    tPanel.collapse();
                }
            }

            @Override
            public void useAttributes(boolean useFloat) {
                super.useAttributes(useFloat);
                // useFloat==True for float valued properties, only
                // in the 'false' case do we show the color legend.
                if (tPanel != null) {
                    if (useFloat) {
                        tPanel.collapse();
                    } else {
                        tPanel.expand();
                    }
                }
            }

            @Override
            public void apply(VisualizationController controller) {


                if (controller instanceof VisualizerController) {
                    // Saves node font sizes for undo before the change, only for a
                    // VisualizerController.
                    VisualizerUndoMethods.pushNodeFontSize((VisualizerController) controller, false);
                }

                if (controller instanceof DrawableController) {
                    DrawableController dcontroller = (DrawableController) controller;
                    if (operationMode == 0) {
                        dcontroller.scaleNodeLabels(this.stringAttributeLookup,
                                currentWorkID, false, true);
                    } else if (operationMode == 2) {
                        dcontroller.scaleNodeLabels(this.stringAttributeLookup,
                                currentWorkID, true, true);
                    } else {
                        dcontroller.scaleNodeLabels(this.stringAttributeLookup,
                                currentWorkID, true, false);
                    }
                }
                return;
            }

            @Override
            public Component generateComponent(String name) {
                Box returnBox = new Box(BoxLayout.X_AXIS);

                returnBox.setBorder(new EmptyBorder(2, 2, 2, 2));
                returnBox.add(new JLabel(name));
                returnBox.add(Box.createHorizontalGlue());

                JSpinner jspin1 = new JSpinner();
                // Label spinners use whole steps from 1 to 25 and start at 10, and the map is
                // seeded with the same 10.0.
                SpinnerNumberModel sm = new SpinnerNumberModel(10.00, 1.0, 25.0,
                        1.0);
                jspin1.setModel(sm);
                Dimension d = jspin1.getPreferredSize();
                d.width = d.width + 30;
                jspin1.setMaximumSize(d);
                jspin1.setMinimumSize(d);
                jspin1.setPreferredSize(d);
                returnBox.add(jspin1);

                this.stringAttributeLookup.put(name, 10.0f);

                jspin1.addChangeListener(new ChangeListener() {

                    @Override
                    public void stateChanged(ChangeEvent e) {
                        JSpinner js = (JSpinner) e.getSource();
                        Double d = (Double) js.getValue();
                        stringAttributeLookup.put(name, new Float(d));
                    }
                });

                return returnBox;
            }

            @Override
            public Component generateComponent(String name, float normvalue) {


                Box returnBox = new Box(BoxLayout.X_AXIS);

                returnBox.setBorder(new EmptyBorder(2, 2, 2, 2));
                returnBox.add(new JLabel(name));
                returnBox.add(Box.createHorizontalGlue());

                JSpinner jspin1 = new JSpinner();
                // Maps a normalized position in 0..1 onto 1..11. For example, 0.5 gives 10*0.5+1 =
                // 6.0, and the "Lacks" row at 0.0 gives 1.0. The float result widens to double, so
                // the model holds Doubles.
                SpinnerNumberModel sm = new SpinnerNumberModel((10.00f
                        * normvalue)
                        + 1.0f, 1.0, 25.0,
                        1.0);
                jspin1.setModel(sm);
                Dimension d = jspin1.getPreferredSize();
                d.width = d.width + 30;
                jspin1.setMaximumSize(d);
                jspin1.setMinimumSize(d);
                jspin1.setPreferredSize(d);
                returnBox.add(jspin1);

                // Seeds the map with the same number the spinner starts at, so untouched rows
                // apply that size.
                this.stringAttributeLookup.put(name,
                        (10.00f * normvalue) + 1.0f);

                jspin1.addChangeListener(new ChangeListener() {

                    @Override
                    public void stateChanged(ChangeEvent e) {
                        JSpinner js = (JSpinner) e.getSource();
                        Double d = (Double) js.getValue();
                        stringAttributeLookup.put(name, new Float(d));
                    }
                });

                return returnBox;
            }

            @Override
            public Component generateControlComponent() {

                return null;
            }
        };

        visOptions.add(scaleLabelsOption);
    }

    /**
     * This will create the top-most region of this window. Here we define the
     * operations the user may choose in order to colorize nodes, hide nodes,
     * size nodes, etc.
     *
     * @param panel The container which we add unto.
     */
    @Override
    protected void createInstructionControls(JPanel panel) {
        panel.add(new JLabel(
                "<html>Use this window to manipulate nodes by measure value or attribute."));

        // //// Setup instruction controls. ///// //
        initVisOptions();

        optionsComboBox = new JComboBox();
        for (AttributeVisualizationOption ao : visOptions) {
            optionsComboBox.addItem(ao);
        }

        optionsComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JComboBox j = (JComboBox) e.getSource();

                currentOption = (AttributeVisualizationOption) j.getSelectedItem();
                // Only the Scale Node(s) option returns a control panel; the others return null,
                // so nothing is added for them.
                Component newComponent = currentOption.generateControlComponent();

                // The previous option's control panel is removed from trueNorthPanel before the
                // new one is placed at SOUTH. previousComponent records what to remove on the next
                // switch, or null if nothing was added.
                if (previousComponent != null) {
                    trueNorthPanel.remove(previousComponent);
                }

                if (newComponent != null) {
                    trueNorthPanel.add(newComponent, BorderLayout.SOUTH);
                }

                previousComponent = newComponent;

                // Re-lays out the dialog after the control panel was removed or added.
                validate();

                // Ensures refresh logic.
                if (useAttributes == 1) {
                    propertiesComboBoxItemChanged();
                } else if (useAttributes == 0) {
                    measuresComboBoxItemChanged();
                }
            }
        });

        optionsComboBox.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
        // Lets the drop-down show up to 20 options without scrolling.
        optionsComboBox.setMaximumRowCount(20);
        panel.add(Box.createVerticalStrut(10));
        panel.add(this.optionsComboBox);
    }

    /**
     * Set up the default bounds of the dialog on sreen.
     */
    @Override
    protected void setDefaultBounds() {
        // Places the dialog at the screen's top-left corner at 300 by 400 pixels.
        setBounds(0, 0, 300, 400);
    }

    /**
     * Sets up the close and the apply changes buttons.
     */
    @Override
    protected void createCloseButton() {

        this.closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Close only hides the dialog, so its current option, rows and map stay in place
                // if it is shown again.
                AttributeEverythingDialog.this.setVisible(false);
            }
        });

        JButton colorNodesButton = new JButton(
                "Apply Changes");
        colorNodesButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                applyChanges();
            }
        });

        JButton flipValuesButton = new JButton(
                "Flip Values");
        flipValuesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                flipValues();
            }
        });


        // Apply Changes sits on the left, and the glue pushes Close to the right edge.
        southbox.add(colorNodesButton);
        southbox.add(Box.createHorizontalStrut(5));
        southbox.add(Box.createHorizontalGlue());
        southbox.add(closeButton);
    }

    /**
     * Fills the center box with one control per value of the selected
     * measure.
     */
    @Override
    protected void measuresComboBoxItemChanged() {
        // Records measure mode, so a later option switch rebuilds through this method.
        useAttributes = 0;
        // Both casts expect the selected item to be a MeasureComboBoxItem.
        currentWorkID = ((MeasureComboBoxItem) measuresComboBox.getSelectedItem()).measureId;
        String measureTitle = ((MeasureComboBoxItem) measuresComboBox.getSelectedItem()).measureTitle;

        if (this.controller instanceof VisualizerController) {
            VisualizerController vc = (VisualizerController) this.controller;

            // The event string is logged before the "<select>" check, so picking the placeholder
            // is logged as well.
            vc.getOraController().addEventString(
                    "<Visualizer:Node Color Dialog>Nodes colored using the "
                    + this.currentWorkID + " measure.");
        }

        // "<select>", compared without regard to case, counts as no choice. Nothing is rebuilt and
        // the earlier rows stay on screen.
        if (!currentWorkID.equalsIgnoreCase("<select>")) {

            // TreeSet sorts the values ascending and drops duplicates, so each distinct value gets
            // one row and first() and last() are the minimum and maximum.
            TreeSet<Float> measureValues = new TreeSet<Float>();
            measureValues.addAll(controller.getMeasureValues(currentWorkID,
                    this.getMeasureParameters()));
            centerbox.removeAll();

            Iterator<Float> i = measureValues.iterator();
            // Needs at least one measure value, since TreeSet.last() throws NoSuchElementException
            // on an empty set.
            Float biggestValue = measureValues.last();
            Float smallestValue = measureValues.first();

            statusTextLabel.setText(measureTitle + " Values: [" + smallestValue
                    + "," + biggestValue + "]");

            // The order matters. useMeasures creates a new map and sets mode 0, and setSize sizes
            // the color palette. Only then are the rows generated, and every generateComponent
            // writes into that map.
            currentOption.useMeasures();
            // The extra one accounts for the "Lacks a Measure value" row added next.
            currentOption.setSize(measureValues.size() + 1);

            // This row's key keeps its leading space and always sits at normalized position 0.0.
            centerbox.add(currentOption.generateComponent(" Lacks a Measure value", 0.0f));

            while (i.hasNext()) {
                Float entry = i.next();

                // Normalizes into 0..1. For values {2,4,6}, 2 gives 0, 4 gives 0.5 and 6 gives 1.
                // With a single distinct value, smallest equals biggest, and the result is 0
                // instead of a division by zero.
                float normvalue = smallestValue < biggestValue
                        ? (entry - smallestValue) / (biggestValue - smallestValue) : 0.0f;
                // Pass in values [0.0f, 1.0f] to further generate the
                // generateComponent() methods.
                centerbox.add(currentOption.generateComponent("" + entry, normvalue));
            }
            this.validate();
            this.repaint();
            // Puts the rebuilt centerbox into the scroll pane so the new rows are shown.
            this.scrollPane.getViewport().setView(centerbox);

        }

    }

    /**
     * Fills the center box with one control per value of the selected
     * property.
     */
    @Override
    protected void propertiesComboBoxItemChanged() {
        // Records attribute mode, so a later option switch rebuilds through this method.
        useAttributes = 1;

        currentWorkID = ((String) propertiesComboBox.getSelectedItem());

        if (this.controller instanceof VisualizerController) {
            VisualizerController vc = (VisualizerController) this.controller;

            vc.getOraController().addEventString(
                    "<Visualizer:Node Color Dialog>Nodes colored using the "
                    + currentWorkID + " property.");
        }

        // The "<select>" placeholder leaves the existing rows untouched, as in the measure case.
        if (!currentWorkID.equalsIgnoreCase("<select>")) {

            TreeSet<?> propertyValues = controller.getPropertyValues(currentWorkID);
            // The type of the first value decides for the whole set. Values are then cast to Float
            // or String based on that one check, and first() needs a non-empty set.
            boolean isFloatingPoint = propertyValues.first() instanceof Float;
            // Must come before setSize and before any row is built, because it sets the mode and
            // creates the map that generateComponent fills.
            currentOption.useAttributes(isFloatingPoint);
            currentOption.setSize(propertyValues.size() + 1);

            centerbox.removeAll();

            if (isFloatingPoint) {
                Iterator<?> i = propertyValues.iterator();
                Float biggestValue = (Float) propertyValues.last();
                Float smallestValue = (Float) propertyValues.first();

                statusTextLabel.setText(currentWorkID + " Values: ["
                        + smallestValue + "," + biggestValue + "]");


                // Only the float branch adds a "Lacks" row. The string branch builds one row per
                // value, although setSize was still given one extra.
                centerbox.add(currentOption.generateComponent(" Lacks an Attribute value", 0.0f));

                while (i.hasNext()) {
                    Float entry = (Float) i.next();

                    // Same normalization as for measures. For {1,3}, 1 gives 0.0 and 3 gives 1.0;
                    // a single value gives 0.0.
                    float normvalue = smallestValue < biggestValue
                            ? (entry - smallestValue) / (biggestValue - smallestValue) : 0.0f;

                    centerbox.add(currentOption.generateComponent("" + entry, normvalue));

                }

            } else {
                Iterator<?> i = propertyValues.iterator();
                int counter = 0;

                while (i.hasNext()) {
                    String entry = (String) i.next();

                    // Non-float values use the one-argument generateComponent, so their rows get
                    // no normalized starting position.
                    centerbox.add(currentOption.generateComponent(entry));

                    counter++;
                }

                // counter ends equal to the number of distinct values, which is also the number of
                // rows built in this branch.
                statusTextLabel.setText("Value Count: " + counter + " items");
            }
            this.validate();
            this.repaint();
            this.scrollPane.getViewport().setView(centerbox);

        }
    }

    /**
     * Opens a modal chooser for one color row. The swatch follows each pick live, OK stores the
     * picked color in currentOption's map under the button's name, and Cancel redraws the swatch
     * from the button's saved background.
     */
    private void colorChooser(final JButton j) {
        JColorChooser jc = new JColorChooser();
        // An empty panel replaces the chooser's default preview area.
        jc.setPreviewPanel(new JPanel());
        ColorSelectionModel csm = jc.getSelectionModel();
        // The button's background, not its swatch color, is captured here and used to redraw on
        // Cancel.
        final Color oldColor = j.getBackground();
        // Cleared so that OK can tell whether any color was picked during this opening.
        currentColor = null;

        csm.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                //Some color change
                ColorSelectionModel m = (ColorSelectionModel) e.getSource();

                currentColor = m.getSelectedColor();
                j.setBackground(currentColor);

                int rectSizeWidth = 30;
                int rectSizeHeight = 12;
                // The live swatch uses a 3-pixel frame in a twice-brightened shade around an inner
                // 24x6 rectangle (30-3*2 by 12-3*2).
                int borderThickness = 3;
                BufferedImage im = new BufferedImage(rectSizeWidth,
                        rectSizeHeight, BufferedImage.TYPE_INT_RGB);
                Graphics2D im2 = (Graphics2D) im.getGraphics();
                im2.setColor(currentColor.brighter().brighter());
                im2.fillRect(0, 0, rectSizeWidth, rectSizeHeight);
                im2.setColor(currentColor);
                im2.fillRect(borderThickness, borderThickness, rectSizeWidth
                        - borderThickness * 2, rectSizeHeight - borderThickness
                        * 2);

                // Update the button icon to show the newly selected color.
                Icon icon = new ImageIcon(im);
                j.setIcon(icon);

                AttributeEverythingDialog.this.repaint();
            }
        });

        ActionListener okListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // currentColor is reset each time a chooser opens. Pressing OK without picking a
                // color keeps the row's existing entry.
                if (currentColor == null) {
                    return;
                }

                // Stores the packed ARGB int, widened to float, in the same form generateComponent
                // seeded. The row's entry is replaced only here, so Cancel needs no map change.
                currentOption.addEntry(j.getName(), currentColor.getRGB());

                AttributeEverythingDialog.this.repaint();
            }
        };

        ActionListener cancelListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                j.setBackground(oldColor);

                int rectSizeWidth = 30;
                int rectSizeHeight = 12;
                int borderThickness = 3;
                BufferedImage im = new BufferedImage(rectSizeWidth,
                        rectSizeHeight, BufferedImage.TYPE_INT_RGB);
                Graphics2D im2 = (Graphics2D) im.getGraphics();
                im2.setColor(oldColor.brighter().brighter());
                im2.fillRect(0, 0, rectSizeWidth, rectSizeHeight);
                im2.setColor(oldColor);
                im2.fillRect(borderThickness, borderThickness, rectSizeWidth
                        - borderThickness * 2, rectSizeHeight - borderThickness
                        * 2);

                Icon icon = new ImageIcon(im);
                j.setIcon(icon);
                AttributeEverythingDialog.this.repaint();

            }
        };

        // The dialog is modal, so setVisible blocks until OK, Cancel or close, and the OK or
        // Cancel listener has run by the time it returns.
        JDialog jd = JColorChooser.createDialog(this.parent,
                "Select an Entity Color", true, jc, okListener, cancelListener);
        jd.setVisible(true);
    }

    protected void applyChanges() {

        // The option acts on the controller first. The measure chart below is an extra step that
        // runs only for a VisualizerController whose showMeasureCharts() returns true.
        this.currentOption.apply(this.dController);

        /** Populates the measure chart window. **/
        if (this.controller instanceof VisualizerController) {
            VisualizerController vc = (VisualizerController) this.controller;

            if (vc.showMeasureCharts() == false) {
                return;
            }

            // The table is looked up by currentWorkID, which holds the measure id in measure mode
            // and the property name in attribute mode.
            THashMap objectValueTable = vc.getMeasureContainer().getObjectValueTable(this.currentWorkID);

            MeasureValuesDialog measuresValue = MeasureValuesDialog.startupMeasuresChart(vc);
            measuresValue.populate(objectValueTable, this.currentWorkID);
        }
    }

    private void flipValues() {
    }

    /**
     * This abstract inner class assists with generating the drop-down options
     * generally available visualization tools. The apply methods are intented to
     * set some given action into being across each entity.
     */
    protected abstract class AttributeVisualizationOption {
        /**
         * Maps each value identifier to the number set by its control.
         */
        Map<String, Float> stringAttributeLookup;
        /**
         * The text the options combo shows, returned by toString.
         */
        String title;

        /**
         * 0 when using measures, 2 for float valued attributes, 3 for other
         * attributes, -1 before either is chosen.
         */
        int operationMode = -1;
        /**
         * Stays -1 until setSize runs; among the options here only the coloring option overrides
         * setSize to build its palette from it.
         */
        int size = -1;

        /**
         * Must be called before calling generateComponent(). Primes this method
         * to use measure related AttributeMeasureDialogs.
         *
         */
        public void useMeasures() {
            this.operationMode = 0;
            // A new map on every call discards the entries from earlier rows, so only the rows
            // built after this call feed apply.
            stringAttributeLookup = new HashMap<String, Float>();
        }

        /**
         * Must be called before calling generateComponent(), primes this method
         * to use attribute related AttributeMeasureDialogs.
         *
         */
        public void useAttributes(boolean operateWithFloats) {
            // Mode 2 marks float-valued properties and mode 3 any other. The new map drops the
            // entries from earlier rows.
            stringAttributeLookup = new HashMap<String, Float>();

            if (operateWithFloats) {
                operationMode = 2;
            } else {
                operationMode = 3;
            }
        }

        /**
         * Defines the control region for this measure into the AttributeMeasureDialog.
         * This may be null, but it might also utilize inner components of this class.
         */
        public abstract Component generateControlComponent();

        /**
         * Assigns the abbreviated text name of this element.
         *
         * @param title The text descriptor of this element.
         */
        public AttributeVisualizationOption(String title) {
            this.title = title;
        }

        /**
         * Should be overriden to generate the widget for one measure or
         * attribute value.
         *
         * @param id The attribute or measure value tag.
         */
        public Component generateComponent(String id) {
            return new JLabel("id");
        }

        /**
         * Generates the widget for one value, given its position within the
         * range of values.
         *
         * @param id The attribute or measure value identifier.
         * @param paramNorm The value normalized between the low and high
         * values of the list.
         *
         * @return
         *      A UI element for the given value.
         */
        public Component generateComponent(String id, float paramNorm) {
            // Options that do not override this two-argument form (coloring, hide/show and show
            // labels) ignore paramNorm and build the same row as the one-argument form.
            return generateComponent(id);
        }

        /**
         * Gets the textual identified of this element.
         *
         * @return The textual name of this element.
         */
        @Override
        public String toString() {
            return title;
        }

        /**
         * Set the number of elements to expect during map building generateComponent
         * operations.
         *
         * @param size The number of elements which will be stored into the map.
         */
        public void setSize(int size) {
            this.size = size;
        }

        /**
         * Adds a property or measure value and ensures that some control
         * responding to the ID will be able to set the value.
         * @param id The textual object reference of the value.
         * @param property The property by which you have the widget setting.
         */
        public void addEntry(String id, float property) {
            // Replaces any earlier number for the same id, so the last call for a row wins.
            stringAttributeLookup.put(id, property);
        }

        /**
         * Applies the given settings to the source
         * analyzed within the dialog.
         */
        public abstract void apply(VisualizationController controller);
    };
}
