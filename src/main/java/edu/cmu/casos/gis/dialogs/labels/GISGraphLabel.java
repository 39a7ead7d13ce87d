/*
 * Shows one graph as a row in a layer list. Toggling its check box shows or hides the graph
 * through the controller, and picking a color adds an edge-color rule for that graph to the view
 * model. Its swatch is a thin horizontal bar instead of a filled square.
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

  public GISGraphLabel(GISController controller, final Graph graph) {
    // Starts at depth 0 with the source nodeset type's default color lightened three times, and is
    // checked only if the controller already shows the graph.
    super(graph.getId(), 0, Defaults.getColorForType(graph.getSourceNodeset().getType()).brighter().brighter().brighter(), controller.isGraphVisible(graph));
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
  public void setColor(Color color_) {
    super.setColor(color_);
    controller.getViewModel().addRule(EdgeColorRules.createColorByGraphRule(graph, color_), ViewProperty.EDGE_COLOR);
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
        int h = 3;
        g.setColor(color);
        // The bar is 3 pixels tall and centered vertically, since (12 - 3) / 2 = 4 in integer
        // math, and it is 10 pixels wide after the 1-pixel buffer on each side.
        g.fillRect(x + buffer, y + (getIconHeight() - h) / 2, getIconWidth() - 2 * buffer, h);
      }
    }
    );
  }
}
