/*
 * Keeps a many-to-many record of which region nodes contain each location node. createRegionNode
 * makes numbered nodes in a private Region nodeset, linkLocationToRegion appends a region to a
 * location's list, and clearAllRegions empties the nodeset and the map together so they stay in
 * step.
 */
package edu.cmu.casos.gis.model;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionManager
{

  public RegionManager()
  {
    nodeToRegionsMap = new HashMap<OrgNode, List<OrgNode>>();
  }

  public Map<OrgNode, List<OrgNode>> getEntireMap()
  {
    return nodeToRegionsMap;
  }

  public OrgNode createRegionNode()
  {
    // The suffix is the current nodeset size, so after three creations the next node is Region_3,
    // and after clearAllRegions numbering starts again at Region_0.
    return regionNodeset.createNode("Region_" + regionNodeset.size());
  }

  public void clearAllRegions()
  {
    regionNodeset.clearNodes();
    nodeToRegionsMap.clear();
  }

  public List<OrgNode> getContainingRegions(OrgNode onode)
  {
    // A location that was never linked gives null, not an empty list.
    return nodeToRegionsMap.get(onode);
  }

  public void linkLocationToRegion(OrgNode onode, OrgNode regionNode)
  {
    List<OrgNode> regionStringList = nodeToRegionsMap.get(onode);
    // The list is created on the first link; linking the same region twice stores it twice.
    if(regionStringList == null)
    {
      regionStringList = new ArrayList<OrgNode>();
    }
    regionStringList.add(regionNode);
    nodeToRegionsMap.put(onode, regionStringList);
  }

  private Map<OrgNode, List<OrgNode>> nodeToRegionsMap;
  private Nodeset regionNodeset = new Nodeset("Region", NodesetType.MetaNodes);

}
