/*
 * Splits each meta-network into one new meta-network per distinct value of the named node
 * property. Each partition holds the nodes that share a value, plus every node that lacks the
 * property, plus each edge whose two endpoints both fall in that set. A partition is dated from
 * the property when the property's type is DATE; otherwise it takes the source network's date.
 * Each finished partition is collected for the caller and, when dated, also written to an XML
 * file.
 */
package edu.cmu.casos.algorithms.metamatrix;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

public class DatePartitionAlgorithm {

    /**
     * Wraps the single network in a list so that both overloads share one partitioning path.
     */
    public static List<MetaMatrix> run(String attribute, MetaMatrix metaMatrix) {
        List<MetaMatrix> metaNetworks = new ArrayList<MetaMatrix>();
        metaNetworks.add(metaMatrix);
        return run(attribute, metaNetworks);
    }

    /**
     * Partitions come out grouped by input network, in input order; within one network they follow
     * the hash map's iteration order, so their order is not fixed.
     */
    public static List<MetaMatrix> run(String attribute, List<MetaMatrix> metaNetworks) {

        Set<MetaMatrix> metaMatrixSet = new HashSet<MetaMatrix>();
        Map<Date, List<OrgNode>> nodeDateMap = new HashMap<Date, List<OrgNode>>();
        List<MetaMatrix> processedMetaNetworks = new ArrayList<MetaMatrix>();

        // A network in which every node is undated is skipped; the networks after it are still
        // visited.
        for (MetaMatrix metaNetwork : metaNetworks) {
            Set<OrgNode> undatedNodes = new HashSet<OrgNode>();
            // Groups are keyed by the property value using equals and hashCode, so nodes valued A,
            // A and B yield two partitions of two nodes and one node.
            Map<Object, List<OrgNode>> propValueNodeMap = new HashMap<Object, List<OrgNode>>();
            for (OrgNode node : metaNetwork.getAllNodes()) {
                IProperty nodeProp = node.getProperty(attribute);
                if (nodeProp == null) {
                    undatedNodes.add(node);
                } else {
                    List<OrgNode> nodesWithPropVal = propValueNodeMap.get(nodeProp.getValue());
                    if (nodesWithPropVal == null) {
                        nodesWithPropVal = new ArrayList<OrgNode>();
                        propValueNodeMap.put(nodeProp.getValue(), nodesWithPropVal);
                    }
                    nodesWithPropVal.add(node);
                }
            }

            if (undatedNodes.size() == metaNetwork.getNodeCount()) {
                continue;
            }

            for (List<OrgNode> nodes : propValueNodeMap.values()) {
                // Every partition keeps the source network's id, so all partitions cut from one
                // network share that id.
                MetaMatrix newMetaMatrix = new MetaMatrix(metaNetwork.getId());
                // All nodes in the group share the value, so the first node's property stands for
                // the whole group when the type is checked and the value is parsed.
                IProperty prop = nodes.get(0).getProperty(attribute);
                // The fallback is the network's own date, which may be null; that leaves the
                // partition undated and unwritten.
                Date date = metaNetwork.getDate();
                if (prop.getIdentity().getType() == IPropertyIdentity.Type.DATE) {
                    date = MetaDateUtils.parseDate(prop.getValue());
                }
                for (OrgNode node : nodes) {
                    Nodeset nodeset = node.getContainer();
                    try {
                        // The nodeset already exists if an earlier node from the same container
                        // created it; the duplicate exception is ignored so that the lookup below
                        // finds the one shared copy.
                        newMetaMatrix.createNodeset(nodeset.getId(), nodeset.getType());
                    } catch (DuplicateNodesetException e) {
                    }
                    Nodeset newNodeset = newMetaMatrix.getNodeset(nodeset.getId());
                    newNodeset.copyNode(node);
                }

                // Undated nodes are copied into every partition of this network, so each of them
                // appears once per distinct value.
                for (OrgNode node : undatedNodes) {
                    Nodeset nodeset = node.getContainer();
                    try {
                        newMetaMatrix.createNodeset(nodeset.getId(), nodeset.getType());
                    } catch (DuplicateNodesetException e) {
                    }
                    Nodeset newNodeset = newMetaMatrix.getNodeset(nodeset.getId());
                    newNodeset.copyNode(node);
                }

                // An edge between two different value groups is dropped, while edges touching only
                // undated nodes are repeated in every partition.
                for (Edge edge : metaNetwork.getAllEdges()) {
                    boolean targetInCurrentPartition = nodes.contains(edge.getTargetNode()) || undatedNodes.contains(edge.getTargetNode());
                    boolean sourceInCurrentPartition = nodes.contains(edge.getSourceNode()) || undatedNodes.contains(edge.getSourceNode());
                    if (targetInCurrentPartition && sourceInCurrentPartition) {
                        // The endpoints are looked up as the copies made above, because the new
                        // graph must link nodes owned by the new network.
                        OrgNode sourceNode = newMetaMatrix.getMatchingNode(edge.getSourceNode());
                        OrgNode targetNode = newMetaMatrix.getMatchingNode(edge.getTargetNode());
                        try {
                            // A graph is created on the first edge kept for it, so a graph with no
                            // kept edges does not appear in the partition.
                            newMetaMatrix.createGraph(edge.getGraph().getId(), sourceNode.getContainer(), targetNode.getContainer());
                        } catch (DuplicateGraphException e) {
                        }
                        newMetaMatrix.getGraph(edge.getGraph().getId()).createEdge(sourceNode, targetNode, edge.getValue());
                    }
                }
                if (date != null) {
                    newMetaMatrix.setDate(date);
                }
                processedMetaNetworks.add(newMetaMatrix);
                // The file name joins year and month with no separator, so two different dates can
                // map to the same file and overwrite it. The file is only written when the date is known.
                System.out.println("Added meta-network for date: " + date);
                if (date != null)
                try {
                    newMetaMatrix.writeToFile(new File("d:/sampleuser/output/" + date.getYear() + date.getMonth() + ".xml"));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XMLStreamException e) {
                    e.printStackTrace();
                }
            }
        }

        // Every partition built is added here; the dated ones are also written to a file.
        return processedMetaNetworks;
    }

    /**
     * Builds the union of nodeset property names across all given networks; names shared by
     * several networks appear once.
     */
    public Set<String> getDateAttributes(List<MetaMatrix> metaMatrices) {
        Set<String> props = new HashSet<String>();

        for (MetaMatrix metaMatrix : metaMatrices) {
            props.addAll(metaMatrix.getNodesetPropertyNames());
        }

        return props;
    }
}
