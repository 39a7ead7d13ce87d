/*
 * Checks a reports-to graph for cycles with a depth-first search and returns whether one was
 * found. log and setStatus forward messages to the owning dialog.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.algorithms.metamatrix.AbstractGraphSearch;
import edu.cmu.casos.algorithms.metamatrix.DepthFirstSearch;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

public class AssessHierarchy
{
  private OrgAheadDialog dialog;

  /**
   * Set by the search listener and never cleared, so once a cycle is found, every later call on
   * this instance returns true.
   */
  private boolean cyclesDetected;
  private boolean symmetricEdgesDetected;
  private boolean stingyResources;
  private int maxLevel;
  public AssessHierarchy(OrgAheadDialog dialog)
  {
    this.dialog = dialog;
  }

  private void spaces(int level)
  {
    for (int i = 0; i < level; i++)
    {
      System.out.print("  ");
    }
  }
  private void log(String msg)
  {
    dialog.log(msg);
  }
  private void setStatus(String msg)
  {
    dialog.setStatus(msg);
  }

  public boolean assessHierarchy(Graph reportsToNetwork, Graph resourceNetwork) throws Exception
  {
    DepthFirstSearch search = new DepthFirstSearch(reportsToNetwork);
    // Only foundCycle changes state; node and neighbor events are ignored.
    search.addListener(new AbstractGraphSearch.EventListener() {
      @Override
      public void foundCycle()
      {
        cyclesDetected = true;
      }

      @Override
      public void foundNeighbor(OrgNode node, OrgNode neighbor)
      {}

      @Override
      public void foundNode(OrgNode node)
      {}
    });
    search.run();
    return this.cyclesDetected;
  }
}
