/*
 * Lays out four pre-clustering options in a vertical box: removing isolates, removing pendants,
 * symmetrizing by a chosen method, and keeping only the largest component. The widgets are public
 * fields that callers read directly, and every option starts off.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.controls.CheckComboBoxControl;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Pre-processing options applied to the networks before clustering.
 */
public class SubgroupTransformParametersControl extends JComponent {

    public JCheckBox removeIsolatesCheckBox;
    public JCheckBox removePendantsCheckBox;
    public CheckComboBoxControl<TransformParameters.SymmetrizeMethod> symmetrizeControl;
    public JCheckBox coreComponent;

    public SubgroupTransformParametersControl() {
        this.setLayout(new BorderLayout());
        this.removeIsolatesCheckBox = new JCheckBox("Remove isolates before clustering");
        this.removeIsolatesCheckBox.setSelected(false);
        // Non-opaque, so the enclosing panel's background shows through; every widget here is set
        // the same way.
        this.removeIsolatesCheckBox.setOpaque(false);
        this.removePendantsCheckBox = new JCheckBox("Remove pendants before clustering");
        this.removePendantsCheckBox.setSelected(false);
        this.removePendantsCheckBox.setOpaque(false);
        this.symmetrizeControl = new CheckComboBoxControl<>("Symmetrize by method ");
        this.symmetrizeControl.setOpaque(false);
        this.symmetrizeControl.setChecked(false);
        // The combo offers every SymmetrizeMethod value, and its check starts cleared, so no
        // symmetrization is chosen by default.
        this.symmetrizeControl.addItems(TransformParameters.SymmetrizeMethod.values());
        this.coreComponent = new JCheckBox("Use only the largest component");
        this.coreComponent.setSelected(false);
        this.coreComponent.setOpaque(false);

        Box formatBox = Box.createVerticalBox();
        formatBox.add(WindowUtils.alignLeft(this.removeIsolatesCheckBox));
        formatBox.add(WindowUtils.alignLeft(this.removePendantsCheckBox));
        formatBox.add(WindowUtils.alignLeft(this.symmetrizeControl));
        formatBox.add(WindowUtils.alignLeft(this.coreComponent));
        // The box goes at NORTH so the options keep their preferred height.
        this.add(formatBox, BorderLayout.NORTH);
    }
}
