package edu.cmu.casos.visualizer;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Fog;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeVisibilityRules;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixException;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.visualizer.touchgraph.TGException;

import java.util.List;

import javax.swing.JOptionPane;

import junit.framework.Assert;

/**
 * Builds FOG group nodesets for the "agent" nodeset, either for the Visualizer (which also shows
 * them) or for the main interface (which only computes them).
 */
public class FogViewController {

  /**
   * Recomputes the "FOG Groups" nodeset from the first agent x agent graph, then adds it and its
   * incident graphs to the Visualizer and opens the FOG window.
   */
  static void computeFogGroupsForVisualizer(
    VisualizerController controller, int fogLevel, int fogDepth) {
    {
      // Get the Nodeset to build FOG Groups for and get it's
      // cannonical incident Graph.
      MetaMatrix mm = controller.getCurrentMetaMatrix();
      Nodeset ns = mm.getNodeset("agent");
      // A metamatrix without an "agent" nodeset fails here rather than reaching getIncidentGraphs
      // with null.
      Assert.assertNotNull(ns);

      @SuppressWarnings("unchecked")
      List<Graph> graphs = mm.getIncidentGraphs(ns, ns);
      // With no agent x agent graph there is nothing to group, so the user is told and nothing is
      // changed.
      if (graphs.size() == 0) {
        JOptionPane.showMessageDialog(controller.getFrame(),
          "Could not compute FOG groups: no agent x agent graph found");
        return;
      }

      Graph g = graphs.get(0); // TODO: Pick the best incident Graph, not just the first.

      // Build the FOG nodesets and incident graphs.
      try {
        // Any earlier "FOG Groups" nodeset is removed first, so the new result does not mix with
        // stale groups under the same name.
        Nodeset existingFogNodeset = mm.getNodeset("FOG Groups");
        if (existingFogNodeset != null) {
          mm.removeNodeset(existingFogNodeset);
        }

        // A MetaMatrixException thrown here is shown to the user and nothing more is done.
        Algorithms.computeFogGroups(mm, g, fogLevel, fogDepth);

      } catch (MetaMatrixException e1) {
        JOptionPane.showMessageDialog(controller.getFrame(), "Could not compute FOG groups: " + e1.getMessage());
        return;
      }

      // Get the FOG nodeset.
      Nodeset fogNodeset = mm.getNodeset("FOG Groups");

      // This is a little heavy handed, but we call it because the
      // new FOG nodeset and edges aren't in the correct pre-existing
      // data structures - like for Graph.getEdge and Nodeset.getNodes.
      mm.fireChangeEvent();

      // Set display weights on the FOG nodeset.
      Fog.setDisplayWeights(fogNodeset);

      // Add the FOG nodeset to the Visualizer.
      controller.addNodesetToTGPanel(fogNodeset);

      // Add the edges that connect the Fog groups to the rest of the network (if any) to the Visualizer.
      @SuppressWarnings("unchecked")
      List<Graph> fogGraphs = mm.getIncidentGraphs(fogNodeset);
      // Covers every graph touching the FOG nodeset, including FOG x FOG graphs.
      for (Graph fgraph : fogGraphs ) {
        controller.addGraphToTGPanel(fgraph);
      }

      // set the view to FOG and show the group selector window.
      controller.showFOGWindow();
    }
  }


  /**
   * Returns null when FOG groups have not been computed for the current metamatrix.
   */
  public static Nodeset getFogNodeset(VisualizerController controller) {
    MetaMatrix mm = controller.getCurrentMetaMatrix();
    Nodeset fogNodeset = mm.getNodeset("FOG Groups");
    return fogNodeset;
  }

  /**
   * Hides everything, then makes visible each nodeset linked to the FOG nodeset and, of the FOG
   * nodes, only those in the list for groupId.
   */
  public static void showFogGroups(int groupId, VisualizerController controller) throws TGException {
    controller.hideAllNodesAndEdges();

    Nodeset fogNodeset = FogViewController.getFogNodeset(controller);

    // add all the nodes but keep links hidden
    @SuppressWarnings("unchecked")
    List<Graph> fogGraphs = fogNodeset.getMetaMatrix().getIncidentGraphs(fogNodeset);
    for (Graph fgraph : fogGraphs) {
      // A FOG x FOG graph would only add the FOG nodeset itself, which the element list rule below
      // limits to one group.
      if ((fgraph.getTargetNodeset() == fogNodeset) && (fgraph.getSourceNodeset() == fogNodeset)) { // skip fog -> fog rules
        continue;
      }

      // Whichever end is not the FOG nodeset is the one to show.
      Nodeset nodesetToShow = null;
      if (fgraph.getTargetNodeset() == fogNodeset)
        nodesetToShow = fgraph.getSourceNodeset();
      else
        nodesetToShow = fgraph.getTargetNodeset();

      controller.getViewModel().addRule(NodeVisibilityRules.createAddNodesetRule(nodesetToShow), ViewProperty.NODE_VISIBILITY);
    }

    // don't show all the fog groups, just the selected one
    List fogGroupNodes = Fog.getFogGroupList(fogNodeset, groupId);
    controller.getViewModel().addRule(GenericRules.createByElementListRule(fogGroupNodes, true),
      ViewProperty.NODE_VISIBILITY);
    // The repaint and jiggle come after all rules are added, so the layout takes in the final
    // visible set.
    controller.repaint();
    controller.jiggle();
  }

  /**
   * Same computation as for the Visualizer, with fixed level 5 and depth 3, and with no dialog and
   * no display step.
   */
  public static void computeFogGroupsForMainInterface(OraController controller, MetaMatrix mm) {

    int fogLevel = 5;
    int fogDepth = 3;

    // Get the Nodeset to build FOG Groups for and get it's
    // cannonical incident Graph.
    {

      Nodeset ns = mm.getNodeset("agent");
      Assert.assertNotNull(ns);

      @SuppressWarnings("unchecked")
      List<Graph> graphs = mm.getIncidentGraphs(ns, ns);
      if (graphs.size() == 0) {
        // Returns quietly when there is no agent x agent graph, unlike the Visualizer path, which
        // shows a message.
        return;
      }

      Graph g = graphs.get(0); // TODO: Pick the best incident Graph, not just the first.


      // Create fog and add fog edges to mm

      try {
        Nodeset existingFogNodeset = mm.getNodeset("FOG Groups");
        if (existingFogNodeset != null) {
          mm.removeNodeset(existingFogNodeset); // ensure these are deleted!
        }

        Algorithms.computeFogGroups(mm, g, fogLevel, fogDepth);

      } catch (MetaMatrixException e1) {
        e1.printStackTrace();
        return;
      }

      // This is a little heavy handed, but we call it because the
      // new FOG nodeset and edges aren't in the correct pre-existing
      // data structures - like for Graph.getEdge and Nodeset.getNodes.
      mm.fireChangeEvent();

      // Get the FOG nodeset.
      Nodeset fogNodeset = mm.getNodeset("FOG Groups");

      // Set display weights on the FOG nodeset.
      Fog.setDisplayWeights(fogNodeset);
    }
  }

}
