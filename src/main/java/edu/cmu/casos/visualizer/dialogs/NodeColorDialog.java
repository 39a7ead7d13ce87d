/*
 * Lets the user color nodes by the distinct values of a chosen measure or node property. Picking
 * either combo-box entry rebuilds the center box with one row per distinct value. Each row is a
 * label and a swatch button preset from the list ColorDistribution.colorSpectrum returns for the
 * row count, and each value's color is recorded in the shared option's lookup map. A swatch's
 * color chooser overwrites that entry on OK. Apply Changes calls VisualizerUndoMethods.pushColors
 * for a VisualizerController, then passes the map, the selected id and mode flags to colorNodes.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.visualizer.VisualizationController;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog to visualize nodes
 *
 */
public class NodeColorDialog extends AttributeMeasureDialog {
    /**
     * Built by initVisOptions, which createInstructionControls calls; it stays null until then,
     * and both combo-box handlers and applyChanges use it.
     */
    protected AttributeVisualizationOption currentOption;
    private String currentWorkID;
    private Color currentColor;

    /**
     * 0 after a measure is chosen, 1 after a property is chosen, -1 before either.
     */
    private int useAttributes = -1;

    public NodeColorDialog(CasosFrame parent, VisualizationController controller) {
        super(parent, controller);
        setTitle("Node Color Selector");
    }

    @Override
    protected void measuresComboBoxItemChanged() {
        useAttributes = 0;
        currentWorkID = ((AttributeMeasureDialog.MeasureComboBoxItem) measuresComboBox.getSelectedItem()).measureId;
        String statusText = ((AttributeMeasureDialog.MeasureComboBoxItem) measuresComboBox.getSelectedItem()).measureTitle;
        if (controller instanceof VisualizerController) {
            VisualizerController VC = (VisualizerController) controller;
            VC.getOraController().addEventString("<Visualizer:Node Color Dialog>Nodes colored using the " + currentWorkID + " measure.");
        }
        // The "<select>" placeholder, matched ignoring case, leaves the current rows as they are;
        // the event string above is logged regardless.
        if (!currentWorkID.equalsIgnoreCase("<select>")) {
            // The TreeSet sorts ascending and drops duplicates, so each distinct value gets one
            // row and first/last give minimum and maximum.
            TreeSet<Float> rt = new TreeSet<Float>();
            rt.addAll(controller.getMeasureValues(currentWorkID, getMeasureParameters()));
            centerbox.removeAll();
            Iterator<Float> i = rt.iterator();
            // range holds the largest value, not the spread.
            float range = rt.last();
            float min = rt.first();

            // useMeasures sets mode 0 with a fresh map; setSize builds one color per row and
            // rewinds the counter, so colors follow value order.
            currentOption.useMeasures();
            currentOption.setSize(rt.size());

            statusTextLabel.setText(statusText + " Values: [" + min + "," + range + "]");
            while (i.hasNext()) {
                float temp = i.next();
                // Normalizes into 0..1, e.g. values {2, 4, 6} give 0, 0.5 and 1; the coloring
                // option's two-argument generateComponent ignores this number.
                float val = (temp - min) / (range - min);
                Component cp = currentOption.generateComponent("" + temp, val);
                centerbox.add(cp);
            }
            super.validate();
            super.repaint();
            scrollPane.getViewport().setView(centerbox);
        }
    }

    @Override
    protected void propertiesComboBoxItemChanged() {
        useAttributes = 1;
        currentWorkID = (String) propertiesComboBox.getSelectedItem();
        if (controller instanceof VisualizerController) {
            VisualizerController VC = (VisualizerController) controller;
            VC.getOraController().addEventString("<Visualizer:Node Color Dialog>Nodes colored using the " + currentWorkID + " property.");
        }
        if (!currentWorkID.equalsIgnoreCase("<select>")) {
            // The first element's type decides the mode: a Float means numeric values (mode 2),
            // anything else is handled as strings (mode 3).
            TreeSet<?> rt = controller.getPropertyValues(currentWorkID);
            boolean isNumerical = false;
            if (rt.first() instanceof Float) {
                isNumerical = true;
            }
            currentOption.useAttributes(isNumerical);
            // One extra color covers the leading "Lacks an Attribute value" row of the numeric
            // branch; the string branch leaves it unused.
            currentOption.setSize(rt.size() + 1);
            centerbox.removeAll();

            if (isNumerical) {
                Iterator i = rt.iterator();
                float range = ((Float) rt.last()).floatValue();
                float min = ((Float) rt.first()).floatValue();
                centerbox.add(currentOption.generateComponent(" Lacks an Attribute value", 0.0f));
                statusTextLabel.setText(currentWorkID + " Values: [" + min + "," + range + "]");
                while (i.hasNext()) {
                    float temp = ((Float) i.next()).floatValue();
                    float val = (temp - min) / (range - min);
                    Component cp = currentOption.generateComponent("" + temp, val);
                    centerbox.add(cp);
                }
            } else {
                int index = 0;
                // Unchecked cast: this branch treats every value as a String; index only counts
                // rows for the status text.
                for (String s : (TreeSet<String>) rt) {
                    Component cp = currentOption.generateComponent(s);
                    centerbox.add(cp);
                    index++;
                }
                statusTextLabel.setText("Value Count: " + index + " items");
            }
            super.validate();
            super.repaint();
            scrollPane.getViewport().setView(centerbox);
        }
    }

    /**
     * Creates the coloring option as an anonymous subclass that keeps the color list and a count
     * of rows built since the last setSize.
     */
    protected void initVisOptions() {
        currentOption = new AttributeVisualizationOption("Color node(s)") {
            List<Color> colors = null;
            int counter = 0;

            // Must run before generateComponent, since colors is null until then; e.g. setSize(3)
            // gives three colors used by rows 0, 1 and 2.
            public void setSize(int s) {
                size = s;
                counter = 0;
                colors = ColorDistribution.colorSpectrum(size);
            }

            public Component generateComponent(String s) {
                Box p = new Box(BoxLayout.X_AXIS);

                // The button's name is the value string, which the chooser's OK handler reads back
                // to pick the lookup entry to overwrite.
                final JButton ip = new JButton("      ");
                ip.setName(s);
                ip.setOpaque(true);
                ip.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        JButton b = (JButton) evt.getSource();
                        colorChooser(b);
                    }
                });
                Color c = colors.get(counter);
                // The default color is recorded right away as the ARGB int widened to float, so
                // Apply covers every listed value even if no swatch changes.
                addEntry(s, c.getRGB());
                ip.setBackground(c);
                ip.setBorder(null);
                ip.setContentAreaFilled(false);
                ip.setOpaque(true);

                p.setBorder(new EmptyBorder(2, 2, 2, 2));
                p.add(new JLabel(s));
                p.add(Box.createHorizontalGlue());
                p.add(ip);
                counter++;
                return p;
            }

            // Mode decides the last two colorNodes flags: 0 passes false, true; 2 passes true,
            // true; 3 or any other value passes true, false.
            public void apply(VisualizationController controller) {
                if (controller instanceof VisualizerController) {
                    VisualizerController vc = (VisualizerController) controller;
                    VisualizerUndoMethods.pushColors(vc, false);
                }
                if (operationMode == 0) {
                    controller.colorNodes(stringAttributeLookup, NodeColorDialog.this.currentWorkID, false, true);
                } else if (operationMode == 2) {
                    controller.colorNodes(stringAttributeLookup, NodeColorDialog.this.currentWorkID, true, true);
                } else {
                    controller.colorNodes(stringAttributeLookup, NodeColorDialog.this.currentWorkID, true, false);
                }
            }
        };
    }

    protected void createInstructionControls(JPanel controls){
        controls.add(new JLabel("<html>Use this window to manipulate nodes by measure value or attribute.")) ;
        initVisOptions() ;
        controls.add(Box.createVerticalStrut(10)) ;
    }

    /**
     * Close only hides the dialog, so the rows and lookup map remain for the next showing.
     */
    protected void createCloseButton(){
        closeButton = new JButton("Close") ;
        closeButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                setVisible(false) ;
            }
        });
        final JButton apply = new JButton("Apply Changes"); 
        apply.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                applyChanges() ;}});
        southbox.add(apply) ;
        southbox.add(Box.createHorizontalStrut(5)) ;
        southbox.add(Box.createHorizontalGlue()) ; 
        southbox.add(closeButton) ;
    }

    private void applyChanges() {
        currentOption.apply(controller) ;
    }

    /**
     * Opens a modal chooser for one swatch: the button previews colors live, OK stores the color
     * under the button's name, Cancel restores the opening color.
     */
    private void colorChooser(final JButton button) {
        final JColorChooser cc = new JColorChooser(button.getBackground());            

        cc.setPreviewPanel(new JPanel());
        ColorSelectionModel model = cc.getSelectionModel();
        final Color oldc = button.getBackground();
        // Live changes touch only the button and currentColor; the lookup map changes only on OK.
        model.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                currentColor = ((ColorSelectionModel) e.getSource()).getSelectedColor();
                button.setBackground(currentColor);
                NodeColorDialog.this.repaint();
            }
        });

        ActionListener oil = new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
                Color chosen = cc.getColor();
                button.setBackground(chosen);
                currentOption.addEntry(button.getName(),chosen.getRGB());
                NodeColorDialog.this.repaint();
            }
        };            
        ActionListener cil = new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
                button.setBackground(oldc);
                NodeColorDialog.this.repaint();
            }
        };

        JColorChooser.createDialog(parent, "Select an Entity Color", true, cc, oil, cil).setVisible(true);
    }

    /**
     * Base option holding the value-to-color lookup and the mode; the anonymous subclass in
     * initVisOptions supplies the rows and apply.
     */
    private abstract class AttributeVisualizationOption {
        String title;

        /**
         * Keys are the row value strings; values are ARGB colors stored as floats. Starts null, so
         * useMeasures or useAttributes must run before addEntry.
         */
        Map<String, Float> stringAttributeLookup;
        int operationMode = -1;
        int size = -1 ;

        public void useMeasures() {
            operationMode = 0;
            stringAttributeLookup = new HashMap<String, Float>();
        }
        public void useAttributes(boolean numerical) {
            stringAttributeLookup = new HashMap<String, Float>();
            if (numerical) {operationMode = 2;}
            else {operationMode = 3;}
        }

        public AttributeVisualizationOption(String title) {
            this.title = title ;
        }

        public Component generateComponent(String s) {return new JLabel("id") ;}

        public Component generateComponent(String s,float f){
            return generateComponent(s);
        }

        public String toString() {
            return title ;
        }

        public void setSize(int s) {
            size = s ;
        }

        /**
         * A repeated key overwrites its earlier value, which is how a chooser OK replaces a row's
         * default color.
         */
        public void addEntry(String s, float f) {
            stringAttributeLookup.put(s, new Float(f));
        }

        public void apply(VisualizationController controller) {}             

    }
}
