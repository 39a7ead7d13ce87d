/*
 * Reads space-delimited Pathfinder network text files and builds one meta-network per file, with a
 * single Agent nodeset and a graph from that nodeset to itself. read clears earlier results and
 * then handles the files in order. For each file, readFile scans the lines and hands the shared
 * reader to parseLayout at a LAYOUT line or to parsePFNet at a PFNET line, and scanning resumes
 * after whatever lines they consumed. parseLayout creates titled nodes numbered from 1, and
 * parsePFNet adds links by node id. Every line goes through readNextLine, which drops empty cells.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.metamatrix.parsers.GraphImporter;
import edu.cmu.casos.util.FileUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PathFinderImporter extends GraphImporter {
    /**
     * A run of spaces yields empty cells, which readNextLine removes, so "1  2" becomes ["1","2"].
     */
    static final char DELIMITER = ' ';
    /**
     * Set by parsePFNet for each PFNET section and read while that section's links are added.
     */
    private boolean isUndirected = false;

    @Override
    public void read(String... filepaths) throws Exception {
        // Results of an earlier call are cleared first, so each call yields only the meta-networks
        // of the files passed to it.
        super.clearResults();
        for (String filepath : filepaths) {
            this.readFile(filepath);
        }
    }

    private void readFile(String filepath) throws Exception {
        // The dataset name is built from the file name without its extension.
        String datasetName = "Path Finder - " + FileUtils.getFilenameNoExtension(filepath);

        MetaMatrix mm = new MetaMatrix(datasetName);
        Nodeset nodeset = null;

        try {
            nodeset = mm.createNodeset("Nodeset", "Agent");
        } catch (DuplicateNodesetException e) {
            e.printStackTrace();
        }
        // The same nodeset is both source and target, so links join agents to agents.
        Graph graph = mm.createGraph("Graph", nodeset, nodeset);

        BufferedReader br = new BufferedReader(
                new UnicodeReader(new FileInputStream(filepath), "UTF-8"));

        CSVReader reader = new CSVReader(br, DELIMITER);

        // readNextLine returns null only at end of input, which ends the loop.
        ArrayList<String> line = this.readNextLine(reader);
        while (line != null) {
            // Empty cells are dropped by readNextLine, so an empty line yields an empty list and
            // is skipped.
            if (!line.isEmpty() && line.get(0).equals("LAYOUT")) {
                try {
                    // A failed layout parse is printed, and scanning goes on from wherever the
                    // reader stopped, so a later PFNET section can still be read.
                    this.parseLayout(graph, reader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!line.isEmpty() && line.get(0).equals("PFNET")) {
                // parsePFNet reads to end of file, so the loop ends right after it and any section
                // below it is not seen.
                this.parsePFNet(graph, reader);
            }
            line = this.readNextLine(reader);
        }
        // The meta-network is added even when neither section was found.
        this.addResult(mm);
    }

    /**
     * The expected layout is one skipped line, a node-count line, a skipped line, a
     * coordinate-line count, that many coordinate lines, and then one line per node; with a count
     * of 3, nodes "1", "2" and "3" are created.
     */
    protected void parseLayout(Graph graph, CSVReader reader) throws Exception {
        ArrayList<String> line = this.readNextLine(reader);      // skipped
        line = this.readNextLine(reader);                        // node count
        // A non-numeric first cell makes Integer.valueOf throw, and readFile catches it.
        int numNodes = Integer.valueOf(line.get(0));
        line = this.readNextLine(reader);                        // skipped
        line = this.readNextLine(reader);                        // number of coordinate lines
        int xyLineFrequency = Integer.valueOf(line.get(0));
        for (int i = 0; i < xyLineFrequency; ++i) {
            line = this.readNextLine(reader);                    // coordinates, ignored
        }
        Nodeset nodeset = graph.getSourceNodeset();
        // Ids are 1-based positions, so link lines that name nodes by these numbers find them
        // through getNode.
        for (int i = 0; i < numNodes; ++i) {
            line = this.readNextLine(reader);                    // node title starts at the third column
            if (line == null) {
                throw new Exception("Unexpected termination of file while parsing node number " + i);
            }
            String id = String.valueOf(i + 1);
            String title = this.parseNodeTitle(line);
            nodeset.createNode(id, title);
        }
    }

    /**
     * The cells from the third on are joined with single spaces, so ["1","x","New","York"] gives
     * "New York", and fewer than three cells give "". Runs of spaces inside a title collapse to
     * one space because empty cells were dropped.
     */
    String parseNodeTitle(ArrayList<String> line) {
        String title = "";
        for (int i = 2; i < line.size(); i++) {
            if (i > 2) {
                title += " ";
            }
            title += line.get(i);
        }
        return title;

    }

    /**
     * The expected layout is two skipped lines, a direction line, metadata up to "links:", one
     * more skipped line, and then link lines up to end of file.
     */
    protected void parsePFNet(Graph graph, CSVReader reader) throws IOException {
        ArrayList<String> line = this.readNextLine(reader);
        line = this.readNextLine(reader);

        line = this.readNextLine(reader);
        isUndirected = false;
        if (line.get(0).equalsIgnoreCase("undirected")) {
            // isUndirected is an instance field and is set afresh for each PFNET section.
            isUndirected = true;
        }

        // skip over all the PFNET metadata
        while (!line.get(0).equalsIgnoreCase("links:")) {
            line = this.readNextLine(reader);
        }
        // The line after "links:" is skipped, and links start on the line after it.
        line = this.readNextLine(reader);

        Nodeset sourceNodeset = graph.getSourceNodeset();

        line = this.readNextLine(reader);
        while (line != null) {
            // Lines with fewer than three cells are skipped, and cells after the third are
            // ignored. For example "2 5 0.75" adds an edge from node "2" to node "5" labelled
            // "0.75", and an undirected network also adds 5 to 2.
            if (line.size() > 2) {
                OrgNode node1 = this.getNode(sourceNodeset, line.get(0));
                OrgNode node2 = this.getNode(sourceNodeset, line.get(1));
                String pathLabel = line.get(2);
                graph.createEdge(node1, node2, pathLabel);
                if (isUndirected) {
                    // add both edges
                    graph.createEdge(node2, node1, pathLabel);
                }
            }
            line = this.readNextLine(reader);
        }
    }

    void printLine(String[] line) {
        for (int i = 0; i < line.length; i++) {
            System.out.print(line[i] + " ");
        }
        System.out.println();
    }

    /**
     * Returns null at end of input; otherwise it returns the non-empty cells in order, which is an
     * empty list for a blank line.
     */
    ArrayList<String> readNextLine(CSVReader reader) throws IOException {
        ArrayList<String> oline = null;
        String[] line = reader.readNext();
        if (line != null) {
            oline = new ArrayList<String>();
            for (int i = 0; i < line.length; i++) {
                String next = line[i];
                if (!next.isEmpty()) {
                    oline.add(next);
                }
            }
        }
        return oline;
    }

    /**
     * Reuses the node with this id or creates one, so links may name nodes that no layout section
     * defined, and repeated ids share one node.
     */
    OrgNode getNode(Nodeset nodeset, String id) {
        OrgNode node = nodeset.getNode(id);
        if (node == null) {
            node = nodeset.createNode(id);
        }
        return node;
    }
}
