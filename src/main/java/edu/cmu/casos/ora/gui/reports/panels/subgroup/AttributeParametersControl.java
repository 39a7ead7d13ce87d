/*
 * Panel for grouping nodes by a categorical attribute. initialize feeds an attribute chooser with
 * the selected nodesets, and validation checks the chooser's current attribute ID.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;
import edu.cmu.casos.ora.gui.reports.panels.components.AttributeComponent;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AttributeParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {
    public AttributeComponent attributeControl = new AttributeComponent() ;

    public AttributeParametersControl() {
        super(SubgroupAlgorithm.ATTRIBUTE);
        attributeControl.setLabel("Group by:");
        attributeControl.setDisplayValueCombobox(false);
        attributeControl.setEmptyBorder();
        // Limits the chooser to categorical attributes, which matches the panel text shown to the
        // user.
        attributeControl.setCategoricalOnly(true);

        WindowUtils.setOpaqueRecursive(attributeControl, false);

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft("<html>Choose an attribute to define the groups. Only" +
                " categorical attributes can be used.");
        panel.strut(10);
        panel.alignLeft(attributeControl);
        add(WindowUtils.alignLeft(panel), BorderLayout.NORTH);

        WindowUtils.setOpaqueRecursive(this, false);
    }

    public void reset() {
        super.reset();
        attributeControl.reset();
    }

    public void initialize(SelectDataPage.AnalysisMode mode, List<Nodeset> nodesets, List<Graph> graphs) {
        // The set keeps each metamatrix once even when several nodesets share it, while nodeset
        // IDs stay in input order. The mode and graphs are not used.
        Set<MetaMatrix> containers = new HashSet<MetaMatrix>();
        List<String> nodesetIds = new ArrayList<String>();
        for (Nodeset nodeset : nodesets) {
            containers.add(nodeset.getContainer());
            nodesetIds.add(nodeset.getId());
        }
        attributeControl.populateControls(containers, nodesetIds);
    }

    public boolean validateValues() {
        // Valid once an attribute is chosen, that is, once its ID is non-empty.
        return !attributeControl.getId().isEmpty();
    }
}
