/*
 * Reads a space-delimited PathFinder file into a single graph. importGraph scans lines for the
 * LAYOUT and PFNET keywords and hands the same reader to parseLayout or parsePFNet, each of which
 * consumes its section. Layout nodes are named "1", "2" and so on by position, while PFNET links
 * look up or create nodes by name through getNode. Node numbers in the links therefore resolve to
 * the layout nodes. readNextLine drops empty fields, so runs of spaces act as one separator.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PathFinderPageManager extends NetworkPageManager {
    static final char DELIMITER = ' ';
    private boolean isUndirected;

    public PathFinderPageManager(OraController oraController, String importFormat, WizardPageManager previousPage, WizardManager wizardManager) {
        super(oraController, importFormat, previousPage, wizardManager);

        // The flag is set to true only by parsePFNet and is never cleared, so it carries over to
        // later imports through this manager.
        isUndirected = false;

        setInstructions("<html>Select a single PathFinder file and then click Finish.");
        setMultipleFiles(false);
    }

    protected void importGraph(String filename, String networkType, MetaMatrix mm, Nodeset sourceNodeset, Nodeset targetNodeset,
                               String graphID) throws Exception {
        Graph graph = mm.createGraph(graphID, sourceNodeset, targetNodeset);

        InputStream is = new FileInputStream(filename);
        UnicodeReader isr = new UnicodeReader(is, "UTF-8");
        BufferedReader br = new BufferedReader(isr);
        CSVReader csvReader = new CSVReader(br, DELIMITER);

        // Scans for section keywords; every other line between sections is ignored. A blank line
        // gives an empty list and is ignored as well.
        ArrayList<String> line = readNextLine(csvReader);
        while (line != null) {

            // Because parsePFNet reads to the end of the input, a LAYOUT section is parsed only if
            // it comes before PFNET.
            if (!line.isEmpty() && line.get(0).equals("LAYOUT")) {
                parseLayout(graph, csvReader);
            } else if (!line.isEmpty() && line.get(0).equals("PFNET")) {
                parsePFNet(graph, csvReader);
            }

            line = readNextLine(csvReader);
        }
    }

    /**
     * Expects, in order: a header, a node count, a header, a dimension count, one scale line per
     * dimension, and then one line per node. A non-numeric count makes Integer.valueOf throw
     * NumberFormatException.
     */
    protected void parseLayout(Graph graph, CSVReader csvReader) throws Exception {

        // skip header
        readNextLine(csvReader);

        ArrayList<String> line;
        line = readNextLine(csvReader);
        int numberNodes = Integer.valueOf(line.get(0));

        // skip header
        readNextLine(csvReader);

        line = readNextLine(csvReader);
        int numberDimensions = Integer.valueOf(line.get(0));

        // skip scale lines
        for (int i = 0; i < numberDimensions; ++i) {
            readNextLine(csvReader);
        }

        // read nodes
        Nodeset sourceNodeClass = graph.getSourceNodeClass();
        for (int i = 0; i < numberNodes; ++i) {
            line = readNextLine(csvReader);
            if (line == null) {
                throw new Exception("Unexpected termination of file while parsing node number " + i);
            }
            String title = parseNodeTitle(line);
            // The node id is the 1-based position, not the line's first token. For example, the
            // third node line becomes node "3".
            sourceNodeClass.createNode(String.valueOf(i + 1), title);

        }
    }

    /**
     * Joins the tokens from index 2 onward with single spaces. For example, ["3", "0.5", "red",
     * "fox"] gives "red fox", and a line of two or fewer tokens gives "".
     */
    String parseNodeTitle(ArrayList<String> line) {
        String title = "";
        for (int i = 2; i < line.size(); ++i) {
            if (i > 2)
                title += " ";
            title += line.get(i);
        }
        return title;
    }

    protected void parsePFNet(Graph graph, CSVReader csvReader) throws IOException {
        // header 1 - parameters
        readNextLine(csvReader);

        // header2 - number of links and degree
        readNextLine(csvReader);

        // 4th line undirected/directed
        ArrayList<String> line = readNextLine(csvReader);
        // The line after the two headers is checked once for "undirected". It is also the first
        // line tested by the loop below, so it may itself be the "links:" line.
        if (line != null && !line.isEmpty() && line.get(0).equalsIgnoreCase("undirected")) {
            isUndirected = true;
        }

        // skip lines until links
        while (line == null || line.isEmpty() || !line.get(0).equalsIgnoreCase("links:")) {
            if (line == null) {
                throw new IOException("Unexpected termination of file while looking for links: in PFNET section");
            }
            line = readNextLine(csvReader);
        }

        // skip header
        readNextLine(csvReader);

        Nodeset sourceNodeClass = graph.getSourceNodeClass();

        // read edges
        line = readNextLine(csvReader);
        while (line != null) {
            // Lines of fewer than three tokens are skipped. Each remaining line gives from, to and
            // weight, and any tokens after the third are ignored.
            if (line.size() > 2) {
                OrgNode fromNode = getNode(sourceNodeClass, line.get(0));
                OrgNode toNode = getNode(sourceNodeClass, line.get(1));
                String weight = line.get(2);
                graph.createEdge(fromNode, toNode, weight);
                // An undirected network stores each link in both directions with the same weight.
                if (isUndirected) {
                    graph.createEdge(toNode, fromNode, weight);
                }

            }
            line = readNextLine(csvReader);
        }
    }

    /*
     * Debug helper
     */
    void printLine(String[] line) {
        for (int i = 0; i < line.length; ++i) {
            System.out.print(line[i] + " ");
        }
        System.out.println();
    }

    /*
     * Read the next line of data into a String list, dropping empty fields.
     * Returns null at the end of the input.
     */
    ArrayList<String> readNextLine(CSVReader csvReader) throws IOException {
        ArrayList<String> nextLine = null;
        String[] inputLine = csvReader.readNext();
        if (inputLine != null) {
            nextLine = new ArrayList<String>();
            for (int i = 0; i < inputLine.length; ++i) {
                if (!inputLine[i].isEmpty()) {
                    nextLine.add(inputLine[i]);
                }
            }
        }
        return nextLine;
    }

    /**
     * Reuses an existing node with this name or creates one, so repeated endpoints map to the same
     * node. Names not defined by the layout become new nodes.
     */
    OrgNode getNode(Nodeset nodeClass, String nodeName) {
        OrgNode node = nodeClass.getNode(nodeName);
        if (node == null) {
            node = nodeClass.createNode(nodeName);
        }
        return node;
    }

}
