package edu.cmu.casos.ora.gui.dataexport;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.IndexMap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Export our data to the Pajek network format.
 */
public class PajekExporter {
	/**
	 * Maps each exported node to a zero-based position; it is rebuilt on every write call, so an
	 * instance holds state for one export at a time.
	 */
	private IndexMap<OrgNode> nodeIndexMap;

	/**
	 * Numbers the "*Edges" blocks within one file; it is reset to zero with the index map so each
	 * file starts at 1.
	 */
	private int graphCount = 0;

	public PajekExporter() {
        this.nodeIndexMap = new IndexMap<OrgNode>();
    }

    public void write(List<Nodeset> nodesets, List<Graph> graphs, String fileName) throws Exception {
        // The index map must be filled before any vertex or edge is written, because both look
        // nodes up in it.
        populateNodeIndexMap(nodesets);

        try (BufferedWriter writer = createWriter(fileName)) {
            writeVertices(nodesets, writer);

            // Graphs are checked one at a time, so an earlier graph's edges may already have been
            // written when a later graph fails the nodeset check.
            for (Graph graph : graphs) {
                if (!nodesets.contains(graph.getSourceNodeset())) {
                    throw new Exception("Pajek export: Network " + graph.getId() + " does not have its source nodeset exported: " + graph.getSourceNodeset().getId());
                } else if (!nodesets.contains(graph.getTargetNodeset())) {
                    throw new Exception("Pajek export: Network " + graph.getId() + " does not have its target nodeset exported: " + graph.getTargetNodeset().getId());
                }
                writeEdges(graph, writer);
            }
        }
    }

    public void write(MetaMatrix metaMatrix, String fileName) throws Exception {
        write(metaMatrix.getNodesets(), metaMatrix.getGraphs(), fileName);
    }

    /**
     * Exports one graph. When source and target are the same nodeset it is listed only once, so
     * the vertex header gains no two-mode count.
     */
    public void write(Graph graph, String fileName) throws Exception {
        List<Nodeset> nodesets = new ArrayList<Nodeset>();
        nodesets.add(graph.getSourceNodeset());
        if (graph.getTargetNodeset() != graph.getSourceNodeset()) {
            nodesets.add(graph.getTargetNodeset());
        }

        populateNodeIndexMap(nodesets);

        try (BufferedWriter writer = createWriter(fileName)) {
            writeVertices(nodesets, writer);
            writeEdges(graph, writer);
        }
    }

    private BufferedWriter createWriter(String fileName) throws IOException {
        return new BufferedWriter(new FileWriter(new File(fileName)));
    }

    /**
     * Clears the map and resets the graph counter, so that indices and edge-block numbers from an
     * earlier export on this instance do not carry over.
     */
    private void populateNodeIndexMap(List<Nodeset> nodesets) {
        this.graphCount = 0;
        nodeIndexMap.clear();
        for (Nodeset nodeset : nodesets) {
            nodeIndexMap.put(nodeset.getNodes());
        }
    }

    /**
	 * Write all the vertices in a nodesets to the output stream.
	 * 
	 * @param nodesets A list of nodesets to be written to the file.
	 * @param writer   Write to this file.
	 * @throws Exception
	 */
	private void writeVertices(List<Nodeset> nodesets, BufferedWriter writer) throws Exception {
		// The header gives the total node count; with exactly two nodesets the first nodeset's
		// size follows, which Pajek reads as a two-mode network split.
		writer.write("*Vertices " + nodeIndexMap.size());
		if (nodesets.size() == 2) {
			writer.write(" " + nodesets.get(0).getSize());
		}
		writer.newLine();
		// Loop through all indexed nodes and write each one
		// with its index to file.
		for (OrgNode orgNode : this.nodeIndexMap.keySet()) {
			Integer index = getNodeIndex(orgNode);
			// Titles go inside double quotes as they are; a title that itself holds a quote is not
			// escaped.
			writer.write(index + " \"" + orgNode.getTitle() + "\" ic " + getNodeColor(orgNode));
			writer.newLine();
		}
	}

	/**
	 * Return a color name for the node based on the node container type.
	 *
	 * @param orgNode Node.
	 * @return Color name.
	 */
	private String getNodeColor(OrgNode orgNode) {
		// The type is matched case-insensitively; any unlisted type, including an empty one, comes
		// out as "Black".
		String nodeType = orgNode.getContainer().getType();

		if (nodeType.equalsIgnoreCase("agent"))
		{
			return "Red";
		}
		if (nodeType.equalsIgnoreCase("knowledge"))
		{
			return "Yellow";
		}
		if (nodeType.equalsIgnoreCase("resource"))
		{
			return "Cyan";
		}
		if (nodeType.equalsIgnoreCase("task"))
		{
			return "Blue";
		}
		if (nodeType.equalsIgnoreCase("organization"))
		{
			return "Green";
		}
		if (nodeType.equalsIgnoreCase("event"))
		{
			return "Green";
		}
		return "Black";
	}

	/**
	 * Write all the edges in a graph to the output stream.
	 * 
	 * @param graph  A graph to write the edges from.
	 * @param writer Write the edges to this file
	 * @throws Exception
	 */
	private void writeEdges(Graph graph, BufferedWriter writer) throws Exception {
		// The counter is incremented before use, so blocks are numbered 1, 2, 3 in file order,
		// e.g. ":1 \"g1\"" then ":2 \"g2\"".
		writer.write("*Edges :" + (++graphCount) + " \"" + graph.getId() + "\"");
		writer.newLine();
		for (Edge edge : graph.getLinks()) {
			Integer sourceIndex = getNodeIndex(edge.getSourceNode());
			Integer targetIndex = getNodeIndex(edge.getTargetNode());

			// Each line is "source target value", using the one-based indices from getNodeIndex.
			writer.write(sourceIndex + " " + targetIndex + " " + edge.getValueString());
			writer.newLine();

		}
	}

	/**
	 * Return the index of a node.
	 * 
	 * @param orgNode Find the index for this node..
	 * @return Index of node.
	 * @throws Exception
	 */
	private Integer getNodeIndex(OrgNode orgNode) throws Exception {
		// Pajek vertex numbers start at 1, so zero-based map index 0 is written as 1.
		return nodeIndexMap.get(orgNode) + 1;
	}
}
