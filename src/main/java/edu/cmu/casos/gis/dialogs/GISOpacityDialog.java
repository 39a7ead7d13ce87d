/*
 * Edits the outline or interior opacity of one GISFileLayer through a single shared dialog, with a
 * 0–100 slider and a number field kept in step with each other. getOpacityDialog creates the
 * instance on first use, then calls init to bind it to the given layer and element. Slider changes
 * are divided by 100 and written to the layer. Committed field values move the slider, which then
 * goes through the same path. The OK button hides the dialog through toggle(false).
 */
package edu.cmu.casos.gis.dialogs;

import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.GISMapManager;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gui.dialogs.CasosDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Sets opacity.
 */
public class GISOpacityDialog extends CasosDialog implements ChangeListener, PropertyChangeListener {
    private GISController controller;
    private JSlider opacitySlider;
    private JButton okButton;
    private JPanel buttonPanel;
    private JPanel topPanel;
    private String description;
    private GISFileLayer layer;
    private ElementOpacity element;
    private JFormattedTextField opacityEdit;

    /**
     * One dialog is shared by all callers; its controller is fixed at creation.
     */
    private static GISOpacityDialog instance;

    /**
     * Get Me an Opacity Dialog
     *
     * @param controller the controller
     * @param layer      the layer to change
     * @param element    set if we are changing border or interior
     * @return the opacity dialog
     */
    public static GISOpacityDialog getOpacityDialog(GISController controller, GISFileLayer layer, ElementOpacity element) {
        if (instance == null) {
            // Only the first call's controller is used; later calls rebind only the layer and
            // element.
            instance = new GISOpacityDialog(controller);
        }
        instance.init(layer, element);
        return instance;
    }

    /**
     * Constructor
     *
     * @param controller the controller
     */
    private GISOpacityDialog(GISController controller) {
        // The dialog's owner and preferences come from the controller's frame.
        super(controller.getFrame(), false, controller.getFrame().getPreferencesModel());
        this.controller = controller;
        createGUI();
    }

    /**
     * Gets the map's manager
     *
     * @return the map manager
     */
     public GISMapManager getMapManager() {
        return getFrame().getMapManager();
    }

    /**
     * return the frame
     *
     * @return the controller's frame
     */
    public AbstractGISFrame getFrame() {
        return this.controller.getFrame();
    }

    /**
     * Build the form
     */
    private void createGUI() {

        BorderLayout thisLayout = new BorderLayout();
        getContentPane().setLayout(thisLayout);

        // Bottom of Form: OK button
        {
            buttonPanel = new JPanel();
            // A single cell holds only the OK button.
            GridLayout buttonPanelLayout = new GridLayout(1, 1);
            buttonPanelLayout.setHgap(5);
            buttonPanelLayout.setVgap(5);
            buttonPanelLayout.setColumns(1);
            buttonPanel.setLayout(buttonPanelLayout);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            {
                okButton = new JButton();
                buttonPanel.add(okButton);
                okButton.setText("OK");
                okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        toggle(false);

                    }
                });
            }
        }

        // middle of Form: Slider
        topPanel = new JPanel();
        {
            BorderLayout topPanelLayout = new BorderLayout();
            topPanelLayout.setHgap(2);
            topPanelLayout.setVgap(2);
            topPanel.setLayout(topPanelLayout);
            getContentPane().add(topPanel, BorderLayout.CENTER);

            opacitySlider = new JSlider();
            opacitySlider.setName("Opacity");
            opacitySlider.setMajorTickSpacing(10);
            opacitySlider.setMinorTickSpacing(5);
            // The slider works in whole percent; the layer stores fractions from 0.0 to 1.0.
            opacitySlider.setMaximum(100);
            opacitySlider.setMinimum(0);
            opacitySlider.setPaintTicks(true);
            opacitySlider.setPaintLabels(true);
            opacitySlider.addChangeListener(this);
            opacitySlider.setPreferredSize(new Dimension(170, 20));
            topPanel.add(opacitySlider, BorderLayout.WEST);

            // NumberFormat makes the committed value a Number, whose string form the listeners
            // parse as a double.
            opacityEdit = new JFormattedTextField(java.text.NumberFormat.getInstance());
            opacityEdit.setEditable(true);
            opacityEdit.setBackground(Color.white);
            opacityEdit.addPropertyChangeListener(this);
            opacityEdit.setPreferredSize(new Dimension(23, 20));
            topPanel.add(opacityEdit, BorderLayout.EAST);

        }


    }

    /**
     * Update the form -- used to make a singleton
     *
     * @param layer   the layer to use
     * @param element which setting to alter
     */
    private void init(GISFileLayer layer, ElementOpacity element) {
        try {
            // The layer and element are assigned before the slider is moved, so any change event
            // fired by setValue writes to the new layer and not the previous one.
            this.layer = layer;
            this.element = element;
            switch (this.element) {
                case OUTLINE:
                    description = "Outline";
                    break;
                case INTERIOR:
                    description = "Interior";
                    break;
                default:
                    description = "THIS SHOULD NEVER HAPPPEN";
                    break;
            }
            setTitle(description + " Opacity Adjustment");
            buttonPanel.add(okButton);

            if (this.element == ElementOpacity.OUTLINE) {
                // The fraction is scaled and truncated to a percent, so 0.456 puts the slider at
                // 45.
                opacitySlider.setValue((int) (this.layer.getOutlineOpacity() * 100));
            }
            else if (this.element == ElementOpacity.INTERIOR) {
                opacitySlider.setValue((int) (this.layer.getInteriorOpacity() * 100));
            }

            // The field is set to the slider value; the "value" event this fires finds the slider
            // already equal and does nothing more.
            opacityEdit.setValue(opacitySlider.getValue());

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @inheritDoc
     */
    protected void setDefaultBounds() {
        // Default placement is a 400 by 100 box at the screen origin.
        setBounds(0, 0, 400, 100);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void toggle(boolean on) {
        // Delegates to CasosDialog without extra behaviour; OK uses it with false to hide the
        // dialog.
        super.toggle(on);

    }

    /**
     * When the opacity changes change the map's too
     *
     * @param e the event
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == opacitySlider) {
            // A slider value of 30, for example, becomes an opacity of 0.3.
            double opacity = opacitySlider.getValue() / 100.0;

            // The field is updated only when it differs from the slider, which stops the two
            // listeners from echoing each other. A null field value is skipped.
            if ((opacityEdit.getValue() != null) && (opacitySlider.getValue() != Double.parseDouble(opacityEdit.getValue().toString()))) {
                opacityEdit.setValue(opacitySlider.getValue());
            }

            if (element == ElementOpacity.OUTLINE) {
                // The layer is written only when its value actually changes.
                if (layer.getOutlineOpacity() != opacity) {
                    layer.setOutlineOpacity(opacity);
                }
            }
            else if (element == ElementOpacity.INTERIOR) {
                if (layer.getInteriorOpacity() != opacity) {
                    layer.setInteriorOpacity(opacity);
                }
            }
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (e.getSource() == opacityEdit) {
            // JFormattedTextField fires many property events; only a committed "value" change is
            // acted on.
            if (e.getPropertyName().equalsIgnoreCase("value")) {
                // Typed values are truncated to an int: entering 42.7 moves the slider to 42, and
                // stateChanged then resets the field to 42. JSlider clamps out-of-range input, so
                // 150 becomes 100.
                if (opacitySlider.getValue() != (int) Double.parseDouble(opacityEdit.getValue().toString())) {
                    opacitySlider.setValue((int) Double.parseDouble(opacityEdit.getValue().toString()));
                }
            }
        }
    }

    /**
     * Which part of the layer the opacity applies to.
     */
    public enum ElementOpacity {
        /**
         * OUTLINE selects the layer's outline opacity and INTERIOR its interior opacity, both in
         * init and in stateChanged.
         */
        OUTLINE,
        INTERIOR
    }
}
