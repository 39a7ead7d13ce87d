/*
 * Builds a horizontal Swing box holding a labelled text field for a positive influence value and
 * another for a negative one. The fields start with the values passed in. The getters parse
 * whatever text the fields hold when called.
 */
package edu.cmu.casos.eventinfluencenetwork.gui;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PositiveNegativeSetterComponent extends Box{

    public JTextField txtNegative;
    public JLabel lblNegative = new JLabel("Negative influence when False : ");
    public JTextField txtPositive;
    public JLabel lblPostitive = new JLabel("Positive influence when True : ");


    /**
     * Parses the field text on every call, so text that is not a number throws
     * NumberFormatException.
     */
    public double getPositive() {
        return new Double(txtPositive.getText());
    }

    public double getNegative() {
        return new Double(txtNegative.getText());
    }

    public PositiveNegativeSetterComponent(double positive, double negative, int firstwidth, int firstheight) {
        super(BoxLayout.LINE_AXIS);

        int tempwidth, tempheight;


        tempwidth = firstwidth ;
        tempheight = firstheight ;




        txtNegative = new JTextField(""+negative);

        txtPositive = new JTextField(""+positive);
        setupWidthHeight(txtPositive, 50, 25);
        setupWidthHeight(txtNegative, 50, 25);


        this.add(lblPostitive);
        this.add(txtPositive);
        // Glue takes up the spare width, pushing the negative label and field to the right edge.
        this.add(Box.createHorizontalGlue());
        this.add(lblNegative);
        this.add(txtNegative);

        setupWidthHeight(this, tempwidth, tempheight);
    }

    /**
     * Setting minimum, maximum and preferred size together fixes the size, so BoxLayout neither
     * stretches nor shrinks the component.
     */
    private void setupWidthHeight(JComponent component, int tempwidth, int tempheight){
        component.setMaximumSize(new Dimension(tempwidth, tempheight));
        component.setMinimumSize(new Dimension(tempwidth, tempheight));
        component.setPreferredSize(new Dimension(tempwidth, tempheight));
    }


    }
