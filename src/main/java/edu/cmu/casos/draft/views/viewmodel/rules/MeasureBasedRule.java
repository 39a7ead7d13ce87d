/*
 * Global rule tied to a view model and a measure id. Its helpers ask that view model whether the
 * measure is current, and ask it to compute the measure on the visible meta matrix for the node's
 * MetaMatrix.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.draft.views.AbstractMeasuresViewModel;
import edu.cmu.casos.gis.util.ViewModelUtilities;
import edu.cmu.casos.metamatrix.OrgNode;

public abstract class MeasureBasedRule<oType,vType> extends GlobalRule<oType,vType> {
    AbstractMeasuresViewModel viewModel;
    String measureId;

    public MeasureBasedRule(AbstractMeasuresViewModel viewModel, String measureId) {
        this.viewModel = viewModel;
        this.measureId = measureId;
    }

    protected boolean measureIsComputed(OrgNode node) {
        // The answer depends only on the measure id; the node passed in does not change the
        // result.
        return viewModel.getMeasureIsCurrent(measureId);
    }

    protected boolean computeMeasure(OrgNode node) {
        // Returns the boolean result of the view model's computeMeasure call unchanged.
        return viewModel.computeMeasure(ViewModelUtilities.getVisibleMetaMatrix(viewModel, node.getMetaMatrix()), measureId, true);
    }
}
