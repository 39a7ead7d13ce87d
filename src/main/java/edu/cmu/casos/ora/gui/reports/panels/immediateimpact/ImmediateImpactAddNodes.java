/*
 * Mutable record of one node addition: a nodeset id, node ids, a count that starts at 1, and
 * edge-creation settings in a TreeMap sorted by key.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImmediateImpactAddNodes {
    public String nodesetId;
    public final List<String> nodeIds = new ArrayList<String>();
    public int count = 1;
    public final Map<String, ImmediateImpactCreateEdges> createEdgesMap =
            new TreeMap<String, ImmediateImpactCreateEdges>();
}
