/*
 * Panel for choosing the k of a k-truss: a spinner picks the level, and getParameters writes it
 * into an argument map under the key "k".
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.util.ParametersMap;

import java.awt.Color;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class TrussContentPanel extends WindowUtils.VerticalBoxPanel {
    private JSpinner trussLevelSpinner;

    public TrussContentPanel() {
        setBackground(Color.white);
        // Starts at 2 and allows 2 to 1000 in steps of 1; at k = 2 the requirement is k-2 = 0
        // triangles, so every link is kept.
        trussLevelSpinner = new JSpinner(new SpinnerNumberModel(2, 2, 1000, 1));
        trussLevelSpinner.setToolTipText("<html>Only links embedded in at least (k-2) triangles are retained.<br>" +
                        "K = 2 retains all links.");
        layoutControls();
    }

    public int getTrussLevel() {
        // The spinner's number model holds Integer values, which this cast depends on.
        return (Integer) trussLevelSpinner.getValue();
    }

    public void getParameters(ParametersMap<String> argMap)
      {
          // Stored under the key "k".
          argMap.put("k", getTrussLevel());
      }

    private void layoutControls() {
        String description = "<html>A k-truss contains only links embedded in at least (k-2) triangles in the " +
                "network. The networks must be unimodal, and link values are not used in the " +
                "computation. The link values in the output network indicate the largest " +
                "k-truss in which the link is a member.";
        alignLeft(description);
        strut(10);
        alignLeft("Truss level (k):", trussLevelSpinner);
    }
}
