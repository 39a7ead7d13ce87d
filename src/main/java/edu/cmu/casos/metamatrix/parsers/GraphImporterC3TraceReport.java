/*
 * Reads XML files whose Item elements name a pair of agents in their Value2 and Value3 attributes,
 * and turns each file into a meta matrix. For each file, parse can first run a SAX pass that
 * copies the attributes of every Snapshot and Item element into a CSV file next to the input. A
 * second pass then builds an Agent nodeset and a Communication graph, whose edge weights
 * accumulate over repeated pairs. When strongTiesOnly is set, transform then cuts weak edges using
 * a threshold of the mean weight plus one standard deviation. A cancel stops the file loop and
 * both passes.
 */
package edu.cmu.casos.metamatrix.parsers;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GraphImporterC3TraceReport extends GraphImporter {

    /**
     * Both options are true by default.
     */
    private boolean strongTiesOnly = true;
    private boolean createCSV = true;

    public boolean isCreateCSV() {
        return createCSV;
    }

    public void setCreateCSV(boolean createCSV) {
        this.createCSV = createCSV;
    }

    public boolean isStrongTiesOnly() {
        return strongTiesOnly;
    }

    public void setStrongTiesOnly(boolean strongTiesOnly) {
        this.strongTiesOnly = strongTiesOnly;
    }

    @Override
    public void read(String... fileNames) throws Exception {
        // Clear any previous results
        clearResults();

        // Load each file
        for (String fileName : fileNames) {
            // Cancel is checked before each file, and files already read stay in the results.
            if (isCanceled()) break;

            MetaMatrix metaMatrix = parse(fileName);
            transform(metaMatrix);
            addResult(metaMatrix);
        }
    }

    // Turns off resolving of external entities where the parser supports it
    private static void disableExternalEntities(XMLReader xr) {
        try {
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (SAXException ignored) {
        }
        try {
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ignored) {
        }
    }

    private MetaMatrix parse(String fileName) throws MalformedURLException, IOException, SAXException {
        // The CSV pass reads the file on its own, and the graph pass below reads it a second time.
        if (isCreateCSV()) {
            SaxToCSVHandler csvSaxHandler = new SaxToCSVHandler(fileName);
            try {
                XMLReader xr = GetPreferredSaxXMLReader.GetPreferredXMLReader();
                disableExternalEntities(xr);
                xr.setContentHandler(csvSaxHandler);
                // The path is turned into a URL string because XMLReader.parse(String) expects a
                // system id.
                xr.parse(new File(fileName).toURI().toURL().toExternalForm());

            } catch (org.xml.sax.SAXException sax) {
                sax.printStackTrace();
                // Rewrap with the file name
                String msg = "An error occurred reading the file\n" + fileName
                        + "\nThe XML loader returned the following message:\n" + sax.getMessage();
                throw new SAXException(msg);
            }
        }
        SaxHandler importHandler = new SaxHandler(fileName);
        try {
            XMLReader xr = GetPreferredSaxXMLReader.GetPreferredXMLReader();
            disableExternalEntities(xr);
            xr.setContentHandler(importHandler);
            xr.parse(new File(fileName).toURI().toURL().toExternalForm());

        } catch (org.xml.sax.SAXException sax) {
            sax.printStackTrace();
            // Rewrap with the file name
            String msg = "An error occurred reading the file\n" + fileName
                    + "\nThe XML loader returned the following message:\n" + sax.getMessage();
            throw new SAXException(msg);
        }

        return importHandler.getMetaMatrix();
    }

    private void transform(MetaMatrix metaMatrix) {
        // The freshly built matrix is marked clean before any edges are removed.
        metaMatrix.clearDirtyBit();

        if (isStrongTiesOnly()) {
            // Graph 0 is the Communication graph, which is the only graph SaxHandler creates.
            Graph edges = metaMatrix.getGraph(0);
            Measures.RunningStatistics stats = Measures.computeEdgeStatistics(edges);
            // The threshold is the mean of the edge statistics plus one standard deviation. For
            // example, a mean of 2 and a standard deviation of 1.5 give 3.5 to
            // removeEdgesLessThan.
            Measures.removeEdgesLessThan(edges, stats.getAverage() + stats.getStandardDev());
        }

    }

    /**
     * Handler for handling the XML events from the SAX parser
     */
    class SaxToCSVHandler extends DefaultHandler implements ErrorHandler {

        final private String EMPTY_STRING = "";

        /**
         * Opened in the constructor and closed in endDocument. FileWriter creates or overwrites
         * the .csv file at the input's path with its extension replaced.
         */
        final private CSVWriter csvWriter;
        private String[] currentLine;

        public SaxToCSVHandler(String fileName) throws IOException {
            // Create the report using CSV as a filter
            String csvFileName = FileUtils.getPathNoExtension(fileName) + ".csv";
            csvWriter = new CSVWriter(new BufferedWriter(new FileWriter(csvFileName)));

        }

        @Override
        public void startElement(String namespaceURI, String localName, String qname, Attributes atts) throws SAXException {
            if (isCanceled()) throw new SAXException("Canceled");

            // Snapshot and Item elements are written the same way, so header and data rows appear
            // in document order, and other elements write nothing.
            if (qname.equalsIgnoreCase("Snapshot")) {
                loadSnapshot(atts);
            } else if (qname.equalsIgnoreCase("Item")) {
                loadItem(atts);
            }


        }

        @Override
        public void endDocument() {
            // Flush and release the CSV file
            try {
                csvWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void loadSnapshot(Attributes atts) {
            // Grab the snapshot headers
            currentLine = new String[atts.getLength()];
            loadCurrentLine(atts);
            writeCurrentLine();
        }

        private void loadItem(Attributes atts) {
            currentLine = new String[atts.getLength()];
            loadCurrentLine(atts);
            writeCurrentLine();
        }

        /**
         * Load the current line - optimized for efficiency without checking for out-of-bounds
         *
         * @param atts attributes to load
         */
        private void loadCurrentLine(Attributes atts) {
            // currentLine must already be sized to atts.getLength(), and both callers allocate it
            // just before this call. Null values become empty strings, so no CSV cell is null.
            for (int index = 0; index < atts.getLength(); index++) {
                String value = atts.getValue(index);
                if (value == null) value = EMPTY_STRING;
                currentLine[index] = value;
            }

        }

        private void writeCurrentLine() {
            csvWriter.writeNext(currentLine);
        }


    }

    /**
     * Builds the meta matrix in the graph pass: one Agent nodeset and a Communication graph from
     * it to itself, filled only from Item elements.
     */
    class SaxHandler extends DefaultHandler implements ErrorHandler {

        final String TAG_ITEM = "Item";

        private MetaMatrix currentMetaMatrix;
        private Nodeset currentNodeset;
        private Graph currentGraph;

        public SaxHandler(String fileName) {
            this.currentMetaMatrix = new MetaMatrix();
            currentMetaMatrix.setId(FileUtils.getFilenameNoExtension(fileName));

            try {
                this.currentNodeset = currentMetaMatrix.createNodeset("Agent", "Agent", 0);
                this.currentGraph = currentMetaMatrix.createGraph("Communication", currentNodeset, currentNodeset);
            } catch (DuplicateNodesetException e) {
                e.printStackTrace();
            } catch (DuplicateGraphException e) {
                e.printStackTrace();
            }
        }

        public MetaMatrix getMetaMatrix() {
            return currentMetaMatrix;
        }


        @Override
        public void startElement(String namespaceURI, String localName, String qname, Attributes atts) throws SAXException {
            // Throwing here aborts the parse, and parse then rethrows it with the file name.
            if (isCanceled()) throw new SAXException("Canceled");

            if (qname.equalsIgnoreCase(TAG_ITEM)) {
                loadItem(atts);
            }


        }

        private void loadItem(Attributes atts) {

            // Agent 1
            String value = safeGetValue(atts, "Value2");
            // An Item lacking Value2 adds nothing. An Item lacking Value3 adds no edge but has
            // already created node1.
            if (value.isEmpty()) return;
            OrgNode node1 = currentNodeset.getOrCreateNode(value);

            // Agent 2
            value = safeGetValue(atts, "Value3");
            if (value.isEmpty()) return;
            OrgNode node2 = currentNodeset.getOrCreateNode(value);

            // Each Item contributes weight 1, combined by Sum, so three Items naming the same pair
            // give that tie a weight of 3.
            Measures.unionEdge(currentGraph, Measures.CombineEdgeMethod.Sum, node1, node2, 1f);

        }


        String safeGetValue(Attributes attribs, String key) {
            String value = attribs.getValue(key);
            if (value == null) value = "";
            return value;
        }


    }
}
