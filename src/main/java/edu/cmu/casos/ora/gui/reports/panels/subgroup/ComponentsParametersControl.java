/*
 * Parameter panel for the components subgroup algorithm, offering one option to merge isolates
 * into a single component; it has nothing to validate.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

public class ComponentsParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {
    /**
     * Public and checked by default; it is made non-opaque so the parent's background shows
     * through.
     */
    public JCheckBox combineIsolates = new JCheckBox("Combine isolates into one component", true);

    public ComponentsParametersControl() {
        super(SubgroupAlgorithm.COMPONENTS);

        combineIsolates.setOpaque(false);
        add(WindowUtils.alignLeft(combineIsolates), BorderLayout.NORTH);
    }

    @Override
    public boolean validateValues() {
        return true;
    }
}
