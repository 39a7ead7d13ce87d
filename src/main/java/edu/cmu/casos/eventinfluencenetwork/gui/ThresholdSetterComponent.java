/*
 * Shows a row of labelled numeric text fields, one per threshold, and reads them back as doubles.
 * The constructor fills the fields from vals and the labels from valNames, lays out label and
 * field pairs left to right with glue between pairs, and fixes the whole box at the given width
 * and height. getValues parses the current field texts in the same order.
 */
package edu.cmu.casos.eventinfluencenetwork.gui;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ThresholdSetterComponent extends Box {
    public JTextField[] txtValue;
    public JLabel[] txtBlock;

    /**
     * Parses each field's text with the Double constructor, so text such as "0.5" gives 0.5, and
     * text that is not a number throws NumberFormatException.
     */
    public double[] getValues() {
        double[] v = new double[txtValue.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = new Double(txtValue[i].getText());
        }
        return v;
    }

    public ThresholdSetterComponent(double[] vals, String[] valNames, int width, int height) {
        super(BoxLayout.LINE_AXIS);
        int insetWidth = 25;
        txtValue = new JTextField[vals.length];
        txtBlock = new JLabel[valNames.length];
        for (int i = 0; i < valNames.length; i++) {
            txtBlock[i] = new JLabel(valNames[i] + " : ");

        }
        for (int i = 0; i < vals.length; i++) {
            txtValue[i] = new JTextField(vals[i] + "");
            setupWidthHeight(txtValue[i], insetWidth, insetWidth);
        }

        // Indexes txtBlock with the vals index, so valNames needs at least as many entries as
        // vals.
        for (int i = 0; i < vals.length; i++) {
            add(txtBlock[i]);
            add(txtValue[i]);
            if (i != vals.length - 1) {
                add(Box.createHorizontalGlue());
            }
        }

        setupWidthHeight(this, width, height);
    }

    private void setupWidthHeight(JComponent jc, int width, int height) {
        jc.setMaximumSize(new Dimension(width, height));
        jc.setMinimumSize(new Dimension(width, height));
        jc.setPreferredSize(new Dimension(width, height));
    }
}
