/*
 * Writes a MetaMatrix or a single Graph as Pajek text. A *Vertices section lists each node with a
 * 1-based index, title and colour, and then one *Edges section per graph refers to those indexes.
 * populateNodeIndexMap runs first in both write methods, because vertex and edge output look nodes
 * up in nodeIndexMap and throw for any node missing from it. The map and the graph counter are
 * instance state that is reset at the start of each write.
 */
package edu.cmu.casos.OraUI.exportdatawizard;

import edu.cmu.casos.algo.util.ConcatenatedIterator;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PajekExporter {
    /**
     * Numbers the *Edges sections in the order they are written and is reset together with the
     * node map.
     */
    private int graphCount = 0;
    /**
     * Maps each exported node to its 1-based Pajek index.
     */
    private Map<OrgNode, Integer> nodeIndexMap = new HashMap<OrgNode, Integer>();

    public void write(MetaMatrix mm, String path) throws Exception {
        List<Nodeset> nodesets = mm.getNodesets();
        populateNodeIndexMap(nodesets);

        BufferedWriter writer = createWriter(path);
        writeVertices(nodesets, writer);
        for (Graph g : mm.getGraphList()) {
            writeEdges(g, writer);
        }
        writer.close();
    }

    public void write(Graph g, String path) throws Exception {
        List<Nodeset> nodesets = new ArrayList<Nodeset>();
        // If source and target are the same nodeset, it is listed only once.
        nodesets.add(g.getSourceNodeClass());
        if (g.getTargetNodeClass() != g.getSourceNodeClass()) {
            nodesets.add(g.getTargetNodeClass());
        }
        populateNodeIndexMap(nodesets);

        BufferedWriter writer = createWriter(path);
        writeVertices(nodesets, writer);
        writeEdges(g, writer);
        writer.close();
    }

    private BufferedWriter createWriter(String path) throws IOException {
        return new BufferedWriter(new FileWriter(new File(path)));
    }
    private void populateNodeIndexMap(List<Nodeset> nodesets) {
        graphCount = 0;
        nodeIndexMap.clear();

        ConcatenatedIterator<OrgNode> iter = ExportUtilities.createNodeIterator(nodesets);
        // The pre-increment starts indexes at 1. Nodesets of 3 and 2 nodes get 1–3 and 4–5, in the
        // order of the list.
        Integer index = 0;
        while (iter.hasNext()) {
            nodeIndexMap.put(iter.next(), ++index);
        }
    }

    private void writeVertices(List<Nodeset> nodesets, BufferedWriter writer) throws Exception {
        // The count covers every indexed node. With exactly two nodesets of 3 and 2 nodes, the
        // line is "*Vertices 5 3".
        writer.write("*Vertices "+ nodeIndexMap.size());
        // With exactly two nodesets, also output the number of
        // elements in the first nodeset
        if (nodesets.size() == 2) {
            writer.write(" "+ nodesets.get(0).getSize());
        }
        writer.newLine();

        ConcatenatedIterator<OrgNode> iter = ExportUtilities.createNodeIterator(nodesets);
        while (iter.hasNext()) {
            OrgNode node = iter.next();
            Integer nodeIndex = getNodeIndex(node);
            // Produces lines such as: 4 "Title" ic Red. The title is placed between quotes as it
            // stands.
            writer.write(nodeIndex + " \"" + node.getTitle() + "\" ic "+ getNodeColor(node));
            writer.newLine();
        }
    }

    /**
     * Matches the container type without regard to case. Organization and event both map to Green,
     * and any other type maps to Black.
     */
    private String getNodeColor(OrgNode node) {
        String type = node.getContainer().getType();
        if (type.equalsIgnoreCase("agent")) {
            return "Red";
        } else if (type.equalsIgnoreCase("knowledge")) {
            return "Yellow";
        } else if (type.equalsIgnoreCase("resource")) {
            return "Cyan";
        } else if (type.equalsIgnoreCase("task")) {
            return "Blue";
        } else if (type.equalsIgnoreCase("organization")) {
            return "Green";
        } else if (type.equalsIgnoreCase("event")) {
            return "Green";
        } else {
            return "Black";
        }
    }

    private void writeEdges(Graph key, BufferedWriter writer) throws Exception {
        // The counter is incremented before use, so the first graph writes *Edges :1 followed by
        // its quoted id.
        writer.write("*Edges :"+ ++graphCount +" \"" + key.getId() + "\"");
        writer.newLine();

        for (Edge e: key.getLinks()) {
            Integer sourceIndex = getNodeIndex(e.getSourceNode());
            Integer targetIndex = getNodeIndex(e.getTargetNode());
            writer.write(sourceIndex + " "+ targetIndex + " "+ e.getValueString());
            writer.newLine();
        }
    }

    /**
     * This throws when an edge endpoint lies in a nodeset that was not passed to
     * populateNodeIndexMap.
     */
    private Integer getNodeIndex(OrgNode node) throws Exception {
        Integer index = nodeIndexMap.get(node);
        if (index == null) {
            throw new Exception("Could not write find the index for node "+ node);
        }
        return index;
    }

}
