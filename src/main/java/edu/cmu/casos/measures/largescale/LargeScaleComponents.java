/*
 * Finds the connected components of large edge-list files and reports per-component counts. Rows
 * are read one at a time, each endpoint is mapped to a node index, and each pair is merged in a
 * union structure, so the edges are never built into a graph. The string-keyed path needs three
 * full passes in order: nodeset statistics, then components, then graph statistics. The Facebook
 * path parses one-based integer IDs directly and checks two parsers against each other. main
 * writes one component number per node, which readComponentMembers reads back to build size counts
 * or per-component MetaMatrix objects.
 */
package edu.cmu.casos.measures.largescale;

import com.opencsv.CSVReader;

import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.measures.incremental.DisjointSets;
import edu.cmu.casos.measures.incremental.IncrementalConnectedComponents;
import edu.cmu.casos.measures.incremental.IncrementalNodesetStatistics;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.largescale.LargeScaleColumnInfo;
import edu.cmu.casos.metamatrix.largescale.LargeScaleColumnType;
import edu.cmu.casos.metamatrix.largescale.LargeScaleDataType;

import gnu.trove.map.hash.THashMap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class LargeScaleComponents {
    /**
     * Builds the column descriptions passed to LargeScaleTableReader: two endpoint columns parsed
     * as one-based integers, plus a numeric link-value column when hasWeights is set, so the array
     * length is 3 or 2.
     */
    public static LargeScaleColumnInfo[] toLargeScaleColumns(ColumnSchema schema) {
        LargeScaleColumnInfo[] infos = new LargeScaleColumnInfo[schema.hasWeights ? 3 : 2];
        infos[0] = new LargeScaleColumnInfo(schema.sourceColumn, LargeScaleColumnType.SOURCE_NODE_NAME, LargeScaleDataType.INTEGER_ONE_BASED);
        infos[1] = new LargeScaleColumnInfo(schema.targetColumn, LargeScaleColumnType.SOURCE_NODE_NAME, LargeScaleDataType.INTEGER_ONE_BASED);
        if (schema.hasWeights) {
            infos[2] = new LargeScaleColumnInfo(schema.weightColumn, LargeScaleColumnType.LINK_VALUE, LargeScaleDataType.NUMBER);
        }
        return infos;
    }

    /**
     * First pass: every endpoint string in the source and target columns is registered with the
     * statistics, which gives each distinct name the index that later passes use. It must run
     * before computeIncrementalComponents and computeGraphStatistics, which look names up with
     * getNodeIndex.
     */
    public IncrementalNodesetStatistics computeIncrementalNodesetStatistics(String fname, ColumnSchema schema)
            throws Exception {
        IncrementalNodesetStatistics statistics = new IncrementalNodesetStatistics("nodes");

        try (ITableReader reader = TableReaderFactory.create(fname)) {
            reader.setHasHeaderRow(schema.hasHeader);
            // Positions the reader on the first data row; every pass over the file repeats this
            // same setup so that all passes see the same rows.
            reader.getHeadersAndAdvanceToFirstDataRow();

            while (reader.advance()) {
                String[] row = reader.getRow();
                statistics.addNode(row[schema.sourceColumn]);
                statistics.addNode(row[schema.targetColumn]);
            }
        }
        return statistics;
    }

    public IncrementalConnectedComponents computeIncrementalComponents(String fname, ColumnSchema schema,
                                                                       IncrementalNodesetStatistics statistics)
                                                                       throws Exception {
        // Sized by the node count from the first pass so that every index returned by getNodeIndex
        // is in range.
        IncrementalConnectedComponents components = new IncrementalConnectedComponents(statistics.getSize());

        try (ITableReader reader = TableReaderFactory.create(fname)) {
            reader.setHasHeaderRow(schema.hasHeader);
            reader.getHeadersAndAdvanceToFirstDataRow();

            while (reader.advance()) {
                String[] row = reader.getRow();
                int a = statistics.getNodeIndex(row[schema.sourceColumn]);
                int b = statistics.getNodeIndex(row[schema.targetColumn]);
                components.union(a, b);
            }
        }
        return components;
    }

    /**
     * Third pass: tallies edges and summed weights per component. info must already hold
     * componentCount and a nodeToComponent array indexed by the statistics' node indices. Both
     * tally arrays are replaced here, so a repeated call starts again from zero.
     */
    public void computeGraphStatistics(String fname, ColumnSchema schema, IncrementalNodesetStatistics statistics,
                                       LargeScaleComponentInfo info) throws Exception {

        info.componentToEdgeCount = new long[info.componentCount];
        info.componentToEdgeSum = new double[info.componentCount];

        try (ITableReader reader = TableReaderFactory.create(fname)) {
            reader.setHasHeaderRow(schema.hasHeader);
            reader.getHeadersAndAdvanceToFirstDataRow();

            while (reader.advance()) {
                String[] row = reader.getRow();
                int source = statistics.getNodeIndex(row[schema.sourceColumn]);
                int sourceComponentNumber = info.nodeToComponent[source];
                int target = statistics.getNodeIndex(row[schema.targetColumn]);
                int targetComponentNumber= info.nodeToComponent[target];
                // Both endpoints of an edge lie in the same component, so indexing by either gives
                // the same slot; the assert checks this only when assertions are enabled.
                assert sourceComponentNumber == targetComponentNumber;

                int componentNumber = targetComponentNumber;
                info.componentToEdgeCount[componentNumber]++;
                // Weights are added whenever weightColumn is non-null, whatever hasWeights says.
                // Each weight is parsed as a float and widened into the double sum; for example,
                // 0.5 and 1.25 give 1.75.
                if (schema.weightColumn != null) {
                    info.componentToEdgeSum[componentNumber] += Float.valueOf(row[schema.weightColumn]);
                }
            }
        }
    }

    /**
     * Integer-ID variant: node IDs in the file are one-based, so ID 1 becomes index 0, and
     * nodeCount must be at least the largest ID. Progress is printed every million rows.
     */
    public static DisjointSets computeDisjointSets(String fname, ColumnSchema schema, int nodeCount)
            throws Exception {
        DisjointSets disjointSets = new DisjointSets(nodeCount);
        try (ITableReader reader = TableReaderFactory.create(fname)) {
            reader.setHasHeaderRow(schema.hasHeader);
            reader.getHeadersAndAdvanceToFirstDataRow();

            while (reader.advance()) {
                String[] row = reader.getRow();
                int a = Integer.valueOf(row[schema.sourceColumn]) - 1;
                int b = Integer.valueOf(row[schema.targetColumn]) - 1;
                disjointSets.unionSets(a, b);
                if (0 == reader.getRowIndex() % 1_000_000) {
                    System.out.println(reader.getRowIndex());
                }

            }
        }
        return disjointSets;
    }


    /**
     * Builds the components of the comma-separated Facebook edge file twice, once through
     * NewFacebookReader and once through the hand-written FacebookReader. It returns the first
     * result only when the two agree.
     */
    public static DisjointSets computeDisjointSetsFacebook(String fname, int nodeCount)
            throws Exception {
        DisjointSets disjointSets = new DisjointSets(nodeCount);
        try (NewFacebookReader reader = new NewFacebookReader()) {
            reader.read(fname, new LargeScaleTableReader.Listener() {
                @Override
                public boolean handleLine(LargeScaleColumnInfo[] columnInfos, Object[] values) {
                    // The cast relies on the columns being declared INTEGER_ONE_BASED; subtracting
                    // 1 maps ID 1 to index 0, matching the shift FacebookReader applies.
                    int a = ((Integer)values[0]) - 1;
                    int b = ((Integer)values[1]) - 1;
                    disjointSets.unionSets(a, b);
                    // Every edge in the file is unioned here.
                    return true;
                }
            });
        }

        // Cross-check with the hand-written parser; a mismatch yields null
        DisjointSets testDisjointSets = new DisjointSets(nodeCount);
        // The anonymous subclass does all its work inside construction, because FacebookReader's
        // constructor reads the file and calls handleLine for each line. No further call is
        // needed, and the instance is discarded.
        new FacebookReader(fname) {
            @Override
            public boolean handleLine(int a, int b) {
                testDisjointSets.unionSets(a, b);
                // Reads the whole file like the first pass, so both structures see the same
                // edges before they are compared.
                if (0 == getLineNumber() % 1_000_000) {
                    System.out.println(getLineNumber());
                }

                return true;
            }
        };
        if (!disjointSets.equals(testDisjointSets)) return null;

        return disjointSets;
    }

    public static LargeScaleComponentInfo readComponentMembers(String fname) throws Exception {

        LargeScaleComponentInfo info = new LargeScaleComponentInfo();
        info.nodeToComponent = new int[96_079_681];

        try (ITableReader reader = TableReaderFactory.create(fname)) {
            int i = 0;
            while (reader.advance()) {
                String[] row = reader.getRow();
                int componentNumber = Integer.valueOf(row[0]);
                info.componentCount = Math.max(info.componentCount, componentNumber + 1);
                info.nodeToComponent[i++] = componentNumber;
            }
        }
        info.computeComponentMembersCount();
        return info;
    }

    /**
     * Turns main's node-to-component output into a component-to-size file, writing one
     * "component<TAB>size" line per component number starting at 0.
     */
    public static void createComponentMembersCountFile() throws Exception {
        LargeScaleComponentInfo info = readComponentMembers("d:/large-scale/facebook-node-to-component.tsv");
        try (BufferedWriter writer = new BufferedWriter(new FileWriter("d:/large-scale/facebook-component-to-size.tsv"))) {
            for (int i = 0; i < info.componentToSize.length; i++) {
                writer.write(i + "\t" + info.componentToSize[i]);
                writer.newLine();
            }
        }
    }

    /**
     * Parses the unsigned decimal digits in array[startIndex, endIndex) without creating a String;
     * for example, "305" accumulates 3, then 30, then 305. An empty range returns 0, and any
     * non-digit, including a minus sign, throws NumberFormatException.
     */
    static int charArrayToInt(char[] array, int startIndex, int endIndex) throws NumberFormatException {
        int sum = 0;
        for (int i = startIndex; i < endIndex; i++) {
            int n = array[i] - '0';
            if (n < 0 || n > 9) {
                throw new NumberFormatException();
            }
            sum = (sum * 10) + n;
        }
        return sum;
    }

    /**
     * Times the parsing of lines made of three comma-separated unsigned integers with
     * charArrayToInt. Each parsed line is echoed, so the printing counts toward the measured time.
     */
    public static void readLineSpeedTest(String fname) throws FileNotFoundException, IOException {
        long start = System.currentTimeMillis();
        int lineCount = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(fname))) {
            String line = reader.readLine();
            while (line != null) {
                lineCount++;
                char[] array = line.toCharArray();
                // pos0 and pos1 are the first and second commas; the third field runs to the end
                // of the line.
                int pos0 = line.indexOf(',', 0);
                int node1 = charArrayToInt(array, 0, pos0);
                int pos1 = line.indexOf(',', pos0 + 1);
                int node2 = charArrayToInt(array, pos0 + 1, pos1);
                int count = charArrayToInt(array, pos1 + 1, array.length);
                System.out.println(node1 + "," + node2 + "," + count);
                line = reader.readLine();
            }
        }
        long end = System.currentTimeMillis();
        System.out.println("Total millis: " + (end - start) + " to read lines " + lineCount);
    }

    /**
     * Baseline for the same measurement: it only counts the rows that opencsv's CSVReader
     * tokenizes, with no integer parsing or printing.
     */
    public static void readLineSpeedTestCsvReader(String fname) throws FileNotFoundException, IOException {
        long start = System.currentTimeMillis();
        int lineCount = 0;
        try (CSVReader reader = new CSVReader(new FileReader(fname))) {
            String[] line = reader.readNext();
            while (null != line) {
                lineCount++;
                line = reader.readNext();
            }
        }
        long end = System.currentTimeMillis();
        System.out.println("CSVReader Total millis: " + (end - start) + " to read lines " + lineCount);
    }

    /**
     * Builds one MetaMatrix for each component number in componentNumbers, each holding a single
     * nodeset and a single graph of that component's edges. schema.weightColumn must be set,
     * because every row's weight is parsed. Nodes are named by their zero-based index, so file ID
     * 7 becomes node "6".
     */
    private static Collection<MetaMatrix> createComponentMetaMatrices(String fname, ColumnSchema schema,
                                                          LargeScaleComponentInfo info,
                                                          Set<Integer> componentNumbers)
                                                          throws Exception {
        Map<Integer, MetaMatrix> metaMatrices = new THashMap<>();
        try (ITableReader reader = TableReaderFactory.create(fname)) {
            reader.setHasHeaderRow(schema.hasHeader);
            reader.getHeadersAndAdvanceToFirstDataRow();

            while (reader.advance()) {
                String[] row = reader.getRow();
                Integer source = Integer.valueOf(row[schema.sourceColumn]) - 1;
                Integer target = Integer.valueOf(row[schema.targetColumn]) - 1;
                float weight = Float.valueOf(row[schema.weightColumn]);

                Integer component = info.nodeToComponent[source];
                assert component ==  info.nodeToComponent[target];

                // Rows outside the requested components are still parsed but add nothing.
                if (componentNumbers.contains(component)) {

                    MetaMatrix metaMatrix = metaMatrices.get(component);

                    Nodeset nodeset;
                    Graph graph;
                    // The first edge of a component creates its MetaMatrix. Later edges reuse the
                    // nodeset and graph at position 0, which are the only ones created for it.
                    if (metaMatrix == null) {
                        metaMatrix = new MetaMatrix("Component-" + component);
                        nodeset = metaMatrix.createNodeset("nodes", "unknown");
                        graph = metaMatrix.createGraph("network", nodeset, nodeset);
                        metaMatrices.put(component, metaMatrix);
                    } else {
                        nodeset = metaMatrix.getNodeset(0);
                        graph = metaMatrix.getGraph(0);
                    }

                    // A node is only added when one of its edges is read, so each MetaMatrix holds
                    // just the nodes that appear in that component's edges.
                    graph.incrementLinkValue(nodeset.getOrCreateNode(source.toString()),
                            nodeset.getOrCreateNode(target.toString()), weight);
                }

                // Progress is printed every million rows, whether or not the row belonged to a
                // requested component.
                if (0 == reader.getRowIndex() % 1_000_000) {
                    System.out.println(reader.getRowIndex());
                }

            }
        }
        return metaMatrices.values();
    }

    /**
     * Computes the Facebook components and prints each component of more than three nodes with its
     * one-based number and size. It then prints the counts of isolates, dyads and triads and
     * summary statistics of the larger sizes. Finally it writes the node-to-component file that
     * readComponentMembers reads.
     */
    public static void main(String[] args) throws Exception {
        String fname = "d:/large-scale/facebook/Facebook_network2.csv";
        ColumnSchema schema = new ColumnSchema();
        schema.hasHeader = false;
        schema.sourceColumn = 0;
        schema.targetColumn = 1;
        schema.weightColumn = 2;
        {
            DisjointSets disjointSets = computeDisjointSetsFacebook(fname, 96_079_681);
            LargeScaleComponentInfo info = new LargeScaleComponentInfo(disjointSets);
            int singletonCount = 0;
            int dyadCount = 0;
            int triadCount = 0;
            IncrementalStatistics statistics = new IncrementalStatistics();
            for (int componentNumber = 0; componentNumber < info.componentCount; componentNumber++) {
                int componentSize = info.componentToSize[componentNumber];
                // Sizes 1 to 3 are only counted; only larger components feed the statistics, so
                // the reported Min is at least 4 whenever any exist.
                if (componentSize > 3) {
                    System.out.println((componentNumber + 1) + "\t" + componentSize);
                    statistics.add(componentSize);
                } else if (componentSize == 3) {
                    triadCount++;
                } else if (componentSize == 2) {
                    dyadCount++;
                } else if (componentSize == 1) {
                    singletonCount++;
                }
            }
            System.out.println("-------------------------");
            System.out.println("Isolates: " + singletonCount);
            System.out.println("Dyads: " + dyadCount);
            System.out.println("Triads: " + triadCount);
            System.out.println("Larger: Count = " + statistics.getCount() + ", Avg = " + (int)statistics.getAverage()
                    + ", Min = " + (int)statistics.getMin() + ", Max = " + (int)statistics.getMax()
                    + ", Stddev = " + statistics.getStandardDev());

            try (BufferedWriter writer = new BufferedWriter(new FileWriter("d:/large-scale/facebook-node-to-component.tsv"))) {
                // One line per node in index order, so a line's position identifies its node.
                for (int i = 0; i < info.getNodeCount(); i++) {
                    writer.write(Integer.toString(info.nodeToComponent[i]));
                    writer.newLine();
                }
            }
        }
    }

    /**
     * Reads the Facebook file through LargeScaleTableReader as comma-separated, headerless input;
     * only the two endpoint columns are described, both as one-based integers.
     */
    static class NewFacebookReader extends LargeScaleTableReader {
        public void read(String fname, LargeScaleTableReader.Listener listener) throws Exception {
            ColumnSchema schema = new ColumnSchema();
            schema.hasHeader = false;
            schema.hasWeights = false;
            schema.sourceColumn = 0;
            schema.targetColumn = 1;
            super.read(fname, ',', schema.hasHeader, toLargeScaleColumns(schema), listener);
        }
    }

    /**
     * Hand-written parser: the constructor reads the whole file, parses the first two
     * comma-separated fields of each line as one-based IDs, shifts them to zero-based and passes
     * them to handleLine. A false return stops reading early. lineNumber counts the lines handled
     * so far, including the current one during handleLine.
     */
    static abstract class FacebookReader {
        int lineNumber = 0;
        FacebookReader(String fname) throws FileNotFoundException, IOException {
            try (BufferedReader reader = new BufferedReader(new FileReader(fname))) {
                String line = reader.readLine();
                while (true) {
                    if (line == null) return;
                    lineNumber++;
                    char[] array = line.toCharArray();
                    int pos0 = line.indexOf(',', 0);
                    int source = charArrayToInt(array, 0, pos0) - 1;
                    int pos1 = line.indexOf(',', pos0 + 1);
                    int target = charArrayToInt(array, pos0 + 1, pos1) - 1;

                    if (!handleLine(source, target)) return;
                    line = reader.readLine();
                }
            }
        }

        public abstract boolean handleLine(int source, int target);

        public int getLineNumber() {
            return lineNumber;
        }
    }

    /**
     * Column positions are zero-based indices into each row, and the defaults describe a file with
     * a header and source, target and weight columns. hasWeights is read only by
     * toLargeScaleColumns; computeGraphStatistics checks weightColumn instead.
     */
    public static class ColumnSchema {
        Integer sourceColumn = 0;
        Integer targetColumn = 1;
        Integer weightColumn = 2;

        boolean hasHeader = true;
        boolean hasWeights = true;
    }
}
