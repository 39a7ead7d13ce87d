/*
 * A GIS view row for one nodeset: ticking the checkbox shows or hides the nodeset through the
 * controller, and choosing a color adds a NODE_COLOR rule for that nodeset to the controller's
 * view model.
 */
package edu.cmu.casos.gis.dialogs.labels;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.visualizer.Defaults;

import java.awt.Color;

public class GISNodesetLabel extends LayerLabel {

    protected GISController controller;
    protected Nodeset nodeset;

    public GISNodesetLabel(GISController gisController, Nodeset nodeset) {
        // The color starts from the nodeset type's default, brightened three times. The checkbox
        // starts at the controller's current visibility for the nodeset.
        super(nodeset.getId(), 0,
                Defaults.getColorForType(nodeset.getType()).brighter().brighter().brighter(),
                gisController.isNodesetVisible(nodeset));

        this.controller = gisController;
        this.nodeset = nodeset;
    }

    @Override
    public void doselect() {
        super.doselect();
        controller.showNodeset(nodeset, true);
    }

    @Override
    public void dounselect() {
        super.dounselect();
        controller.showNodeset(nodeset, false);
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        controller.getViewModel().addRule(GenericRules.createByNodesetRule(nodeset, color),
                ViewProperty.NODE_COLOR);
    }
}
