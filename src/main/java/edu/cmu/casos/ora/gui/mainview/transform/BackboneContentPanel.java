/*
 * A Swing panel that collects two settings for extracting a network backbone: a sparsification
 * fraction and a flag for keeping the backbone connected. getParameters writes both settings into
 * a parameters map under fixed keys.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.util.ParametersMap;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class BackboneContentPanel extends WindowUtils.VerticalBoxPanel {

    private JSpinner sparsificationSpinner;
    private JCheckBox connectednessCheckbox;

    public BackboneContentPanel() {
        setBackground(Color.white);
        // The spinner starts at 0.2 and moves in steps of 0.1 between 0.0 and 1.0. Its model holds
        // Double values, which is why the cast in getSparsification works.
        sparsificationSpinner = new JSpinner(new SpinnerNumberModel(0.2, 0.0, 1.0, 0.1));
        sparsificationSpinner.setToolTipText("<html>Choose a number between zero and one.<br>Zero means a backbone with no links.<br>One means a backbone with all original links.");
        connectednessCheckbox = new JCheckBox("Create connected backbone", false);
        connectednessCheckbox.setToolTipText("<html>Click this to create a backbone that is connected if the input network is connected.");
        // This call must come after both controls are created, because layoutControls adds those
        // same fields to the panel.
        layoutControls();
    }

    public boolean isMaintainConnectedness() {
        return connectednessCheckbox.isSelected();
    }

    public double getSparsification() {
        return (Double) sparsificationSpinner.getValue();
    }

    public void getParameters(ParametersMap<String> m) {
        // Anything that reads the map looks up these two values by these key strings, so the keys
        // must stay spelled exactly as they are.
        m.put("isMaintainConnectedness", isMaintainConnectedness());
        m.put("sparsification", getSparsification());
    }

    private void layoutControls() {
        alignLeft("<html>A network backbone is the links most embedded in the network. The networks must be unimodal, and have link values that indicate similarity.");
        strut(10);
        alignLeft("Sparsification:", sparsificationSpinner);
        strut(5);
        alignLeft(connectednessCheckbox);
    }

}
