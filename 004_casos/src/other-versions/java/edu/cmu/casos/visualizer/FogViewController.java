package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeVisibilityRules;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixException;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Fog;
import edu.cmu.casos.visualizer.touchgraph.TGException;

import java.util.List;

import javax.swing.JOptionPane;

import junit.framework.Assert;

public class FogViewController {

  /**
   * Computes FOG groups on the first agent x agent graph and shows them in the visualizer.
   *
   * @param controller the current visualizer main controller
   */
  static void computeFogGroupsForVisualizer(VisualizerController controller, int min, int max) {
    MetaMatrix mm = controller.getCurrentMetaMatrix();
    
    //gather the fog group target nodeset and graph
    Nodeset targetNodeClass = mm.getNodeset("agent");
    Graph graph = null;
    Assert.assertNotNull(targetNodeClass);
    List<Graph> graphList = mm.getGraphs(targetNodeClass, targetNodeClass);
    if (graphList.size() == 0) {
      JOptionPane.showMessageDialog(controller.getFrame(), "Could not compute FOG groups: no agent x agent graph found");
      return;
    } else
      graph = graphList.get(0);

    //Perform the algorithm against this target and graph
    try {
      //First, clean up any previous FOG group nodesets
      Nodeset fogNodeset = mm.getNodeset("FOG Groups");
      if (fogNodeset != null) {
        mm.removeNodeset(fogNodeset);
      }
      Algorithms.computeFogGroups(mm, graph, min, max);
    } catch (MetaMatrixException e) {
      JOptionPane.showMessageDialog(controller.getFrame(), "Could not compute FOG groups: " + e.getMessage());
      return;
    }

    Nodeset fogGroupNodeset = mm.getNodeset("FOG Groups");
    mm.fireChangeEvent();
    Fog.setDisplayWeights(fogGroupNodeset);
    controller.addNodesetToTGPanel(fogGroupNodeset);
    for(Graph g: mm.getGraphsAssociatedWithNodeset(fogGroupNodeset)) {
      controller.addGraphToTGPanel(g);
    }
    controller.showFOGWindow();
  }

  public static Nodeset getFogNodeset(VisualizerController controller) {
    return controller.getCurrentMetaMatrix().getNodeset("FOG Groups");
  }

  /**
   * Hides everything, then shows each nodeset linked to the FOG groups except the FOG-to-FOG
   * graphs. The FOG groups of the given size are shown last, and the layout is redone.
   */
  public static void showFogGroups(int size, VisualizerController controller) throws TGException {
    controller.hideAllNodesAndEdges();
    Nodeset fogNodeset = getFogNodeset(controller);
    for(Graph aGraph : fogNodeset.getMetaMatrix().getGraphsAssociatedWithNodeset(fogNodeset)) {
      if( (aGraph.getTargetNodeClass() == fogNodeset) &&
              (aGraph.getSourceNodeClass() == fogNodeset) ) {
        //  do nothing, we only add non-fog Nodesets to the view
      } else {
        Nodeset nodeset = null;
        if (aGraph.getTargetNodeClass() == fogNodeset)
          nodeset = aGraph.getSourceNodeClass();
        else
          nodeset = aGraph.getTargetNodeClass();
        controller.getViewModel().addRule(NodeVisibilityRules.createAddNodesetRule(nodeset), ViewProperty.NODE_VISIBILITY);
      }
    }

    //make the FOG groups selected by size visible
    List list = Fog.getFogGroupList(fogNodeset, size);
    controller.getViewModel().addRule(GenericRules.createByElementListRule(list, true), ViewProperty.NODE_VISIBILITY);


    //redraw with the new rules
    controller.repaint();
    controller.jiggle();
  }

  /**
   * Runs with fixed min and max values and does not notify the user if no agent x agent graph is
   * found.
   */
  public static void computeFogGroupsForMainInterface(OraController oraController, MetaMatrix metaMatrix) {
    //gather the fog group target nodeset and graph
    Nodeset targetNodeClass = metaMatrix.getNodeset("agent");
    Graph graph = null;
    Assert.assertNotNull(targetNodeClass);
    List<Graph> graphList = metaMatrix.getGraphs(targetNodeClass, targetNodeClass);
    if (graphList.size() == 0) {
      return;
    } else
      graph = graphList.get(0);

    //Perform the algorithm against this target and graph
    int min = 5;
    int max = 3;
    try {
      //First, clean up any previous FOG group nodesets
      Nodeset fogNodeset = metaMatrix.getNodeset("FOG Groups");
      if (fogNodeset != null) {
        metaMatrix.removeNodeset(fogNodeset);
      }
      Algorithms.computeFogGroups(metaMatrix, graph, min, max);
    } catch (MetaMatrixException e) {
      e.printStackTrace();
    }

    metaMatrix.fireChangeEvent();
    Fog.setDisplayWeights(metaMatrix.getNodeset("FOG Groups"));
  }
}
