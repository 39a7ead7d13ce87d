/*
 * A GIS view row for one graph: ticking the checkbox shows or hides the graph through the
 * controller, and choosing a color adds an edge-color rule for that graph to the controller's view
 * model. The swatch is drawn as a thin bar instead of the base class's filled square.
 */
package edu.cmu.casos.gis.dialogs.labels;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.visualizer.Defaults;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;

public class GISGraphLabel extends LayerLabel {

    private final GISController controller;
    private final Graph graph;

    public GISGraphLabel(GISController controller, Graph graph) {
        // The color starts from the default for the graph's source node class type, brightened
        // three times. The checkbox starts at the controller's current visibility for the graph,
        // so building the row leaves what is shown unchanged.
        super(graph.getId(), 0,
                Defaults.getColorForType(graph.getSourceNodeClass().getType()).brighter().brighter().brighter(),
                controller.isGraphVisible(graph));

        this.controller = controller;
        this.graph = graph;
    }

    @Override
    public void doselect() {
        super.doselect();
        controller.showGraph(graph, true);
    }

    @Override
    public void dounselect() {
        super.dounselect();
        controller.showGraph(graph, false);
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        // The rule binds this graph to the chosen color under EDGE_COLOR. The base constructor
        // assigns its color without calling setColor, so no rule is added at construction.
        controller.getViewModel().addRule(EdgeColorRules.createColorByGraphRule(graph, color),
                ViewProperty.EDGE_COLOR);
    }

    @Override
    protected JLabel createColorLabel() {
        return new JLabel(new Icon() {
            int buffer = 1;

            public int getIconWidth() {
                return 12;
            }

            public int getIconHeight() {
                return 12;
            }

            public void paintIcon(Component c, Graphics g, int x, int y) {
                // With a 12-pixel icon and a 3-pixel bar, the top sits at y + (12 - 3) / 2 = y + 4
                // by integer division. The width is 12 - 2 * 1 = 10.
                int barHeight = 3;
                g.setColor(color);
                // thin horizontal bar, vertically centered in the icon
                g.fillRect(x + buffer, y + (getIconHeight() - barHeight) / 2, getIconWidth() - buffer * 2, barHeight);
            }
        });
    }
}
