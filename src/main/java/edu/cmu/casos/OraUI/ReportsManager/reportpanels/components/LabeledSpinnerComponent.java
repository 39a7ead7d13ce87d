package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

/**
 *  A label followed by a spinner, laid out horizontally.
 */
public class LabeledSpinnerComponent extends Box {
    private JLabel label = new JLabel();
    private JSpinner spinner = new JSpinner();

    private static int LINE_HEIGHT = 28;


    /**
     *  Constructor that sets the text
     *
     * @param  labelText
     */
    public LabeledSpinnerComponent(String labelText) {
        super(BoxLayout.X_AXIS);
        init();
        setText(labelText);
    }


    /**
     *  Constructor that sets the text and the spinner model
     *
     * @param  labelText
     * @param  model
     */
    public LabeledSpinnerComponent(String labelText, SpinnerModel model) {
        this(labelText);
        spinner.setModel(model);
    }


    /**  Constructor that doesn't set anything */
    public LabeledSpinnerComponent() {
        super(BoxLayout.X_AXIS);
        init();
    }


    public void init() {
        spinner.setMaximumSize(new Dimension(75, spinner.getPreferredSize().height));
        spinner.setAlignmentX(LEFT_ALIGNMENT);
        this.add(label);
        this.add(Box.createHorizontalStrut(5));
        this.add(spinner);
        this.setMaximumSize(new Dimension(600, LINE_HEIGHT));
        this.setAlignmentX(LEFT_ALIGNMENT);
    }


    /**
     * Gets the spinner
     *
     * @return   The spinner
     */
    public JSpinner getSpinner() {
        return spinner;
    }


    public void setText(String text) {
        label.setText(text);
    }


    public void setModel(SpinnerModel model) {
        spinner.setModel(model);
    }


    /**
     * Integer is boxed, so a model that holds Double values may reject or convert it depending on
     * the model.
     */
    public void setValue(int nSteps) {
        spinner.setValue(nSteps);
    }


    /**
     * Double values are truncated toward zero, e.g. 2.9 gives 2.
     */
    public int getValue() {
        if (spinner.getValue() instanceof Double) {
            return (int) getDoubleValue();
        }
        return ((Integer) spinner.getValue()).intValue();
    }


    /**
     * getValue and getDoubleValue call each other only for the other type. Any value that is
     * neither Integer nor Double throws ClassCastException.
     */
    public double getDoubleValue() {
        if (spinner.getValue() instanceof Integer) {
            return getValue();
        }
        return ((Double) spinner.getValue()).doubleValue();
    }


    /**
     * Enables or disables the spinner only.
     *
     * @param  b  The new enabled value
     */
    public void setEnabled(boolean b) {
        spinner.setEnabled(b);
    }

}
