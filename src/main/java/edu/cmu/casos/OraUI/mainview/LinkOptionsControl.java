/*
 * Lets the user pick how link values are combined and whether link sources and link attributes are
 * included in a meta-network union. It copies those choices into the union parameters on request.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.oradll.UnionAlgorithms;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Component with control buttons for setting link options.
 */
class LinkOptionsControl extends WindowUtils.VerticalBoxPanel implements MetaMatrixUnionDialog.IUnionParameterComponent {
    private final JComboBox linkMethodComboBox = new JComboBox(UnionAlgorithms.EdgeValueRule.values());
    private final JCheckBox unionEdgeSourcesCheckbox = new JCheckBox("Include link sources in the union", false);
    private final JCheckBox unionEdgeAttributesCheckbox = new JCheckBox("Include link attributes in the union", false);

    LinkOptionsControl() {
        linkMethodComboBox.setSelectedItem(Measures.CombineEdgeMethod.Sum);
        alignLeft(new LabeledComponent("Link values combine method:", linkMethodComboBox));
        strut(3);
        alignLeft(unionEdgeSourcesCheckbox);
        strut(3);
        alignLeft(unionEdgeAttributesCheckbox);
    }

    /**
     * Overwrites only the three link fields; both checkboxes start unchecked, so those flags are
     * false unless the user ticks them.
     */
    @Override
    public void setUnionParameters(UnionAlgorithms.UnionParameters unionParams) {
        unionParams.edgeValueRule = (UnionAlgorithms.EdgeValueRule)linkMethodComboBox.getSelectedItem();
        unionParams.edgeProperties = unionEdgeAttributesCheckbox.isSelected();
        unionParams.edgeSources = unionEdgeSourcesCheckbox.isSelected();
    }
}
