/*
 * Measure-based global color rule for nodes, whose subclasses supply a map from attribute values
 * to colors. The constructor only passes the view model and the measure id on to MeasureBasedRule.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.draft.views.AbstractMeasuresViewModel;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.util.Map;

public abstract class INodeColorByAttributeRule extends MeasureBasedRule<OrgNode,Color> {

    public INodeColorByAttributeRule(AbstractMeasuresViewModel viewModel, String measureId) {
        super(viewModel,measureId);
    }

    public abstract Map<?,Color> getAttributeColorMap();

}
