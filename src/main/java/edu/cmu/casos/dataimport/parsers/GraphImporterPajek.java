package edu.cmu.casos.dataimport.parsers;

import com.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.FileUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 ******************************************************************
 Importer for Pajek (.net) files. The following keywords start a
 section of the file:
 *network
 *vertices
 *arcs
 *edges
 *arcslist
 *edgeslist
 *partition, *properties and *matrix sections are skipped.
 Lines starting with % are comments.
 */
public class GraphImporterPajek extends AbstractGraphImporter {
  private static final String DEFAULT_NETWORKID = "network";
  private static final String DEFAULT_NETWORKNAME = "network";
  private static char DELIMITER = ' ';

  private String currentNetworkId = DEFAULT_NETWORKID;
  private String currentNetworkName = DEFAULT_NETWORKNAME;
  private List<Vertex> vertexList = new ArrayList<>();
  private int numberOfRowVertices = 0;
  private Map<String,Network> networkMap = new HashMap<>();
  private String [] currentLine;
  private int currentLineNumber;

  private List<MetaMatrix> metaMatrixList;

  @Override
  public void read(String... fileNameArray) throws Exception {
    // Results are cleared once, then each file adds its own networks, so several files give
    // several results.
    clearResults();

    for (String fileName: fileNameArray) {
      readFile(fileName);
    }
  }

  private void readFile(String fileName) throws Exception {
      BufferedReader reader = new BufferedReader(new UnicodeReader(new FileInputStream(fileName), "UTF-8"));
      currentLineNumber = 0;
      try (CSVReader csv = new CSVReader(reader, DELIMITER))
      {
          // Quotes let a name contain spaces. The limit of one line makes an unclosed quote fail
          // instead of pulling later lines into the same record.
          csv.setMultilineLimit(1);
          // Use the filename with no extension as the base network id
          String networkName = FileUtils.getFilenameNoExtension(fileName);
          // A network without its own header takes the file name as its id.
          setCurrentNetworkId(networkName);
          readNextLine(csv);
          // Each pass handles one *network block. A file with no *network line takes a single pass
          // named after the file. The loop ends once readNextLine has reached the end of the file.
          do {
              if (isNetworkLine()) {
                  parseNetworkSection(csv);
              }
              parse(csv); // parse the file
              // This is the list built in createMetaNetworks. It is a new empty list when no
              // vertices were read, and then no result is added for this block.
              List<MetaMatrix> metaMatrixList = create(getCurrentNetworkId());
              // Create the metanetwork named after the file
              DynamicMetaNetwork metaNet = new DynamicMetaNetwork(FileUtils.getFilenameNoExtension(fileName));
              for (MetaMatrix metaMatrix : metaMatrixList) {
                  metaNet.addKeyframe(metaMatrix);
              }
              // A network with a single time period is flagged for meta-matrix emulation.
              metaNet.setMetaMatrixEmulation(metaMatrixList.size() == 1);
              metaNet.setDateMode(MetaDate.Mode.TIME_PERIOD);
              if (!metaMatrixList.isEmpty()) {
                  addResult(metaNet);
              }

          } while (currentLine != null);

      } catch (Exception e) {
          // Every failure, including those thrown by the helpers, is re-thrown as one HTML message
          // carrying the file name and the last line read.
          String message = "<html>" + e.getMessage() + "<br>File: " + fileName + "<br>Line: "
                  +currentLineNumber;
          throw new Exception(message);
      }
  }

  private List<MetaMatrix> create(String metaNetworkId) throws Exception {
    if (vertexList.isEmpty()) {
      return new ArrayList<>();
    }
    // Establish t0 and tN
    int t0 = Math.min(getLowerbound(vertexList), getLowerbound(networkMap.values()));
    int tN = Math.max(getUpperbound(vertexList), getUpperbound(networkMap.values()));
    // Create metamatrix entities and attach them to the metamatrix list
    createMetaNetworks(metaNetworkId, t0, tN);
    // Having already created the metamatrices, add nodes to the metamatrices
    createNodes(t0, tN);
    // After adding nodes to the metamatrices, add edges to the metamatrices
    createLinks(t0, tN);
    return metaMatrixList;
  }

    /**
     * Gets the metanetwork name of the current network
     * @return - returns the current network id from the pajek file
     */
  private String getCurrentNetworkId() {
    return currentNetworkId;
  }

    /**
     * Sets the current network id
     * @param currentNetworkId - new current network id
     */
  private void setCurrentNetworkId(String currentNetworkId) {
    this.currentNetworkId = currentNetworkId;
  }

    /**
     * Returns the metanetwork name of the metanetwork to be created
     * @return - returns the metanetwork name to be created
     */
  private String getCurrentNetworkName() {
    return currentNetworkName;
  }

  private void setCurrentNetworkName(String currentNetworkName) {
    this.currentNetworkName = currentNetworkName;
  }

    /**
     * Creates the links between all the nodes of the graph for all time periods
     * @param t0 - time at the start of the networks adding edge to
     * @param tN - time at the end of the networks adding edge to
     * @throws Exception - exception
     */
  private void createLinks(int t0, int tN) throws Exception {
    for (int time = t0; time <= tN; time++) {
      MetaMatrix metaMatrix = getMetaMatrix(t0, tN, time); // get the metamatrix for the specific time
      for (Network network: networkMap.values()) { // for all graphs in the metamatrix create links
        Graph graph = metaMatrix.getGraph(network.name);
        if (graph == null) throw new Exception("Graph does not exist in the meta-network " + network.name);
        createLinks(graph, time, network.links);
        createLinkslist(graph, time, network.linklists);
      }
    }
  }

    /**
     * Creates links from a linklist
     * @param graph - graph to create link into
     * @param time - time of when the link was created
     * @param linklists - collection of the linklist was created
     */
    private void createLinkslist(final Graph graph, final int time,
            final List<LinkList> linklists) {
        for (LinkList linklist : linklists) {
            if (linklist.existsInTime(time)) {
                try {
                    for (String targetId : linklist.targetIdList) {
                        // try making a link between linkid and target id
                        graph.createEdge(linklist.sourceId, targetId, 1);
                        // Undirected entries are mirrored only in square graphs, because in a
                        // two-mode graph the target is not in the source nodeset. An exception on
                        // any target stops the remaining targets of this line.
                        if (!linklist.isDirected() && graph.isSquare()) {
                            // reverse if undirected edge
                            graph.createEdge(targetId, linklist.sourceId, 1);
                        }
                    }
                } catch (Exception e) {
                    // exceptions will occur if an edge will be made with a node not included in the graph
                }
            }
        }
    }

    private void createLinks(Graph graph, int time, List<Link> links) {
    for (Link link : links) {
      if (link.existsInTime(time)) {
        // A link naming an unknown node id is dropped silently, and the other links still load.
        try {
          graph.createEdge(link.sourceId, link.targetId, link.weight);
          // The reverse edge is added only in square graphs, as the two sides of a two-mode graph
          // are different nodesets.
          if (!link.isDirected() && graph.isSquare()) {
            graph.createEdge(link.targetId, link.sourceId, link.weight);
          }
        } catch (Exception e) {
          // Exceptions will occur if an edge will be made with a node not included in the graph
        }
      }
    }
  }

    /**
     * Creates the nodes in each of the meta-network
     * @param t0 - time at the start of the networks adding nodes to
     * @param tN - time at the end of the networks adding nodes to
     * @throws Exception - exception
     */
  private void createNodes(int t0, int tN) throws Exception {
    for (int time = t0; time <= tN; time++) {
      MetaMatrix metaMatrix = getMetaMatrix(t0, tN, time); // metamatrix to be added nodes to
      // Indexes 0 and 1 follow the order in which createMetaNetworks creates the nodesets.
      Nodeset leftNodeset = metaMatrix.getNodeset(0); // agent nodeset
      Nodeset rightNodeset = isBimodal() ? metaMatrix.getNodeset(1) : leftNodeset; // the resource nodeset
      for (Vertex vertex: vertexList) { // from the vertex list add each vertex to the metamatrix
        if (vertex.existsInTime(time)) {
          Nodeset nodeset = vertex.isSourceNode() ? leftNodeset : rightNodeset;
          // Nodes are keyed by the Pajek vertex id. The name is null for vertices absent from the
          // section.
          OrgNode node = nodeset.getOrCreateNode(vertex.getId(), vertex.getName());
          if (vertex.getXCoordinate() != null) {
            node.addProperty("x-coordinate", IPropertyIdentity.Type.NUMBER, vertex.getXCoordinate());
          }
          if (vertex.getYCoordinate() != null) {
            node.addProperty("y-coordinate", IPropertyIdentity.Type.NUMBER, vertex.getYCoordinate());
          }
        }
      }
    }
  }

  private boolean isBimodal() {
    return numberOfRowVertices > 0;
  }

  private void createMetaNetworks(String metaNetworkId, int t0, int tN) {
    // A single time period is the undated case: the meta-matrix takes the network id and has no
    // date. Otherwise each meta-matrix is named and dated by its time, "1" to "7" in the example
    // above.
    boolean isFreezerMode = t0 == tN;
    metaMatrixList = new ArrayList<>();
    for (Integer time = t0; time <= tN; time++) {
      MetaMatrix metaMatrix = new MetaMatrix(isFreezerMode ? metaNetworkId : time.toString());
      metaMatrix.setDate(isFreezerMode ? null : new MetaDate(time.toString()));
      try {
        // two node sets are created: one as agents and one as resources
        Nodeset agents = metaMatrix.createNodeset("source nodes", NodesetType.Agent.getName());
        // Without a second vertex count both sides of every graph are the same nodeset, so graphs
        // are square. With one, graphs run from source nodes to target nodes.
        Nodeset resources = isBimodal() ? metaMatrix.createNodeset("target nodes", NodesetType.Knowledge.getName()) : agents;
        for (Network network: networkMap.values()) { // create all graphs needed for the metamatrix
          metaMatrix.createGraph(network.name, agents, resources);
        }
      } catch (DuplicateNodesetException e) {
        e.printStackTrace();
      } catch (DuplicateGraphException e) {
        e.printStackTrace();
      }
      metaMatrixList.add(metaMatrix);
    }
  }

  private MetaMatrix getMetaMatrix(int t0, int tN, int time) throws Exception {
    if (time < t0 || time > tN) throw new Exception("Time is not in the interval [" + t0 + " , " + tN + "]");
    // Meta-matrices are stored contiguously from t0, so time t sits at index t - t0. With t0 = 1,
    // time 3 is index 2.
    return metaMatrixList.get(time - t0);
  }

    /**
     * Parses the entire Pajek file. Checks for vertices, edges, arcs, edgelist, arclist, partition, properties and
     * matrix
     * If any of these are discovered send a discovered line for those types to be processed
     * Parses and processes all the values as we go down the file
     * @param reader - reader being used to parse
     * @throws Exception - exception
     */
  private void parse(CSVReader reader) throws Exception {
    vertexList.clear();
    numberOfRowVertices = 0;
    networkMap.clear();
    // Stops at the next *network line and leaves it in currentLine, so the loop in readFile can
    // read that header and start a new network.
    while (currentLine != null && !isNetworkLine()) { // while not the end of the Pajek file keep finding sections
      if (isVertexLine()) {
        parseVertexSection(reader);
      } else if (isEdgesLine() || isArcsLine()) {
        parseLinksSection(reader);
      } else if (isEdgeslistLine() || isArcslistLine()) {
        parseEdgeslistSection(reader);
      } else if (isPartitionLine()) {
        // The first call stops at the next star line. The second call skips that following section
        // too, whatever its tag, so it is never parsed as part of the network.
        skipSection(reader); // skip the two section that have no impact
        skipSection(reader);
      } else if (isPropertiesLine()) {
        skipSection(reader);
      } else if (isMatrixLine()) {
        skipSection(reader);
      } else {
        throw new Exception("Unexpected tag parsed from the Pajek (.net) file: " + currentLine[0]);
      }
    }
  }

    /**
     * Parses a line determined to be a network line and get the metanetwork name
     * @param reader - reader being used
     * @throws IOException - io exception
     */
  private void parseNetworkSection(CSVReader reader) throws IOException {
    // Columns after the tag are joined with no separator, so "*Network My Net" gives "MyNet",
    // while a quoted name stays one column and keeps its spaces. The id and name stay in force for
    // every later section until another header changes them.
    if (currentLine.length > 1) {
      String networkName = "";
      for (int ii = 1; ii < currentLine.length; ii++) {
        networkName = networkName + currentLine[ii];
      }
      setCurrentNetworkId(networkName);
      setCurrentNetworkName(networkName);
    }
    readNextLine(reader);
  }

    /**
     * Find the graph to create edge into, create the graph if it does not exist
     * @throws Exception - exception
     */
  private void createNetworkFromLine() throws Exception {
    // A header with extra columns must be exactly tag, ":id" and name, e.g. "*Arcs :2 friends"
    // gives id "2" and name "friends". A bare tag keeps the id and name left by the previous
    // header or *network line, so its links join that same network.
    if (currentLine.length > 1) {
      if (currentLine.length != 3) {
        throw new Exception("Unexpected number of columns for the *edges section = " + currentLine.length);
      }
      setCurrentNetworkId(currentLine[1].substring(1));
      setCurrentNetworkName(currentLine[2]);
    }
    Network network = networkMap.get(getCurrentNetworkId());
    if (network == null) {
      // Networks are keyed by id, and the first name seen for an id is kept.
      networkMap.put(getCurrentNetworkId(), new Network(getCurrentNetworkName()));
    }
  }

    /**
     * Adds the link to the correct graph
     * @param link - link being added
     * @throws Exception - exception
     */
  private void addLink(Link link) throws Exception {
    Network network = networkMap.get(link.networkId);
    if (network == null) {
      throw new Exception("Cannot add the link to the graph " + link.networkId + " because it does not exist.");
    }
    network.links.add(link);
  }

    /**
     * Adds the linklist to the correct graph
     * @param linklist - linklist being added
     * @throws Exception - exception
     */
    private void addLinklist(LinkList linklist) throws Exception {
        Network network = networkMap.get(linklist.networkId);
        if (network == null) {
            throw new Exception(
                    "Cannot add the link to the graph " + linklist.networkId
                            + " because it does not exist.");
        }
        network.linklists.add(linklist);
    }

    /**
     * Discovered a new section with a links tag with the pajek file.
     * <p>
     * Parses each line and stores each line as a link within the list
     * </p>
     *
     * @param reader - reader being used to parse through
     * @throws Exception - exception
     */
  private void parseLinksSection(CSVReader reader) throws Exception {
    createNetworkFromLine(); // Get the correct graph to create link into
    // currentLine still holds the header, since createNetworkFromLine reads no line. *arcs and
    // *arcslist give directed links, *edges and *edgeslist undirected ones.
    boolean isDirectional = isArcsLine() ||isArcslistLine();
    // Reads until the next star line, which stays in currentLine for parse, or until the end of
    // the file.
    while (readNextLine(reader) && isContentLine()){
      Link link = new Link(currentLine, isDirectional); // Create a new link
      link.networkId = getCurrentNetworkId(); // Get the graph the link is being added to
      addLink(link); // add link to the correct list of links
    }
  }

    /**
     * Determine if an edges list and set the correct network to add the edge list to
     *
     * @param reader - reader being used to parse through
     * @throws Exception - exception
     */
    private void parseEdgeslistSection(CSVReader reader) throws Exception {
        createNetworkFromLine();
        // Evaluated on the header line, before the first read below.
        boolean isDirectional = isArcsLine() || isArcslistLine();
        while (readNextLine(reader) && isContentLine()) {
            LinkList linklist = new LinkList(currentLine, isDirectional);
            linklist.networkId = getCurrentNetworkId();
            addLinklist(linklist);
        }
    }

    /**
     * Skips the current section and reads the next line. If the next line is a start new then the while loop closes
     * @param reader - reader being used
     * @throws IOException - io exception
     */
  private void skipSection(CSVReader reader) throws IOException {
    while (readNextLine(reader) && isContentLine()) {
      // do nothing.
    }
  }

    /**
     * Vertex section discovered, from the tag parse all the values and create a vertex from those values
     *
     * @param reader - reader being used to parse through
     * @throws Exception - exception
     */
  private void parseVertexSection(CSVReader reader) throws Exception {
    if (currentLine.length < 2)  {
      throw new Exception("The number of vertices is not specified on the vertex line.");
    }
    // Slots are pre-filled with null so vertices may be listed in any order or left out. Ids are
    // 1-based, so id "1" fills index 0. An id that is not an integer, or is larger than the slots
    // created so far, throws and aborts the file.
    int numberOfColumnVertices = Integer.parseInt(currentLine[1]);
    for (int index = 0; index < numberOfColumnVertices; index++) {
      vertexList.add(null);
    }
    // Reset for each section, so a later *vertices line without a second count makes the network
    // one-mode again.
    numberOfRowVertices = 0;
    if (currentLine.length > 2) {
      // An optional second count marks a two-mode network: "*Vertices 10 4" makes vertices 1-4
      // source nodes and 5-10 target nodes.
      numberOfRowVertices = Integer.parseInt(currentLine[2]);
    }
    while (readNextLine(reader) && isContentLine()) {
      Vertex vertex = new Vertex(currentLine);
      Integer vertexId = Integer.parseInt(vertex.getId()) - 1;
      vertexList.set(vertexId, vertex);
    }
    for (int index = 0; index < vertexList.size(); index++) {
      if (vertexList.get(index) == null) {
        // A vertex missing from the section gets only its 1-based id, with no name and no range,
        // so it exists at every time.
        vertexList.set(index, new Vertex(index + 1));
      }
      // This pass covers the whole list, including vertices from earlier *vertices sections of the
      // same network.
      if (isBimodal() && index >= numberOfRowVertices) {
        vertexList.get(index).setSourceNode(false);
      }
    }
  }

  private boolean readNextLine(CSVReader reader) throws IOException {
    boolean success = readNextLineInner(reader);
    // Blank lines (no columns left after stripping) and lines starting with % are skipped here, so
    // no section loop ever sees them.
    while (success && (currentLine.length == 0 || currentLine[0].startsWith("%"))) {
      success = readNextLineInner(reader);
    }
    return success;
  }

    /**
     * Gets the next line and removes any empty columns
     *
     * @param reader - reader being used to parse through
     * @return - success if next line is found or fail if there are no next lines
     * @throws IOException - io exception
     */
  private boolean readNextLineInner(CSVReader reader) throws IOException {
    // Counts every record read, including comments and blank lines, so error messages report the
    // 1-based line of the last record read.
    currentLineNumber++;
    String [] line = reader.readNext(); // get next line
    if (line == null) { // there is no more lines
      currentLine = null;
      return false;
    }
    // Strip out the empty " " columns
    int numberOfNonEmptyColumns = 0;
    // The space delimiter turns runs of spaces into empty columns. Dropping them keeps columns
    // positional, so "1   2" becomes ["1","2"].
    for (int column = 0; column < line.length; column++) {
      if (!line[column].isEmpty()) {
        numberOfNonEmptyColumns++;
      }
    }
    currentLine = new String[numberOfNonEmptyColumns];
    int index = 0;
    for (int column = 0; column < line.length; column++) {
      if (!line[column].isEmpty()) {
        currentLine[index++] = line[column];
      }
    }
    return true;
  }

    /**
     * Checks to see if the line is inside of a section or outside
     * @return - true if inside section and false if out of section
     */
  private boolean isContentLine() {
    return currentLine != null && currentLine.length > 0 && !currentLine[0].startsWith("*");
  }

    /**
     * Checks if the current line is in the vertices: section of a Pajek file
     * @return - true if vertices line else false
     */
  private boolean isVertexLine() {
    return currentLine[0].equalsIgnoreCase("*vertices");
  }

    /**
     * Checks if the current line is in the edges: section of a Pajek file
     * @return - true if edges line else false
     */
  private boolean isEdgesLine() {
    return currentLine[0].equalsIgnoreCase("*edges");
  }

    /**
     * Checks if the current line is in the edgeslist section of a Pajek file
     * @return - true if edgelist line else false
     */
    private boolean isEdgeslistLine() {
        return currentLine[0].equalsIgnoreCase("*edgeslist");
    }

    /**
     * Checks if the current line is in the arcs section of a Pajek file
     * @return - true if arcs line else false
     */
    private boolean isArcsLine() {
        return currentLine[0].equalsIgnoreCase("*arcs");
    }

    /**
     * Checks if the current line is in the arcslist section of a Pajek file
     * @return - true if arcslist line else false
     */
  private boolean isArcslistLine() {
    return currentLine[0].equalsIgnoreCase("*arcslist");
  }

    /**
     * Checks if the current line is in the matrix section of a Pajek file
     * @return - true if matrix line else false
     */
  private boolean isMatrixLine() {
    return currentLine[0].equalsIgnoreCase("*matrix");
  }

    /**
     * Discovered a new graph discovered in the data
     * @return - true if line is the start of a network/graph section
     */
  private boolean isNetworkLine() {
      return currentLine[0].equalsIgnoreCase("*network");
  }

    /**
     * Checks if the current line is in the properties: section of a Pajek file
     * @return - true if properties line else false
     */
  private boolean isPropertiesLine() {
    return currentLine[0].equalsIgnoreCase("*properties");
  }

    /**
     * Checks if the current line is in the partition: section of a Pajek file
     * @return - true if partition line else false
     */
    private boolean isPartitionLine() {
        return currentLine[0].equalsIgnoreCase("*partition");
    }

    /**
     * Gets the starting time of the collection of time periods
     * @param activePeriods - list time periods to use with
     * @return - returns the smallest lower bound, or 1 if none is less
     */
  private static int getLowerbound(Collection<? extends TimePeriod> activePeriods) {
    // Only moves down from 1, so an empty collection, or one whose ranges all begin after 1, gives
    // 1.
    int startTime = 1;
    for (TimePeriod dynamicComponent : activePeriods) {
      int lowerbound = dynamicComponent.getLowerbound();
      startTime = Math.min(startTime, lowerbound);
    }

    return startTime;
  }

    /**
     * Gets the ending time of the collection of time periods
     * @param activePeriods - list time periods to use with
     * @return - returns the largest upper bound, or 1 if none is greater
     */
  private static int getUpperbound(Collection<? extends TimePeriod> activePeriods) {
    // Only moves up from 1, so an empty collection gives 1.
    int endTime = 1;
    for (TimePeriod dynamicComponent : activePeriods) {
      int upperbound = dynamicComponent.getUpperbound();
      endTime = Math.max(endTime, upperbound);
    }

    return endTime;
  }

    /**
     * Interval class used for determining the lower and upper bounds of each
     * range parsed. The default is [1,1]
     */
    private static class Interval {
        private int lower = 1;
        private int upper = 1;
        private boolean isInfiniteUpper = false;

        public Interval(String intervalString) {
            parse(intervalString);
        }

        /**
         * Actually parse the intervals string to determine lower and upper bounds
         * <p>
         * If the lower and upper both are not found then set both to the number.
         * If only the "-" is found then separate the string and parse the
         * lower and upper bounds.
         * Lastly if only a "*" is found then set to infinite upper.
         * </p>
         * @param intervalString - range of values from x to y
         */
        public void parse(String intervalString) {
            // Accepted forms: "3" gives [3,3], "3-5" gives [3,5] and "7-*" gives 7 with no upper
            // limit. A "*" with no dash keeps lower at 1.
            int lowerIndex = intervalString.indexOf('-');
            int upperIndex = intervalString.indexOf('*');
            if (lowerIndex == -1 && upperIndex == -1) {
                lower = upper = Integer.parseInt(intervalString);
            }
            if (lowerIndex >= 0) {
                lower = Integer.parseInt(intervalString.substring(0, lowerIndex));
            }
            if (upperIndex >= 0) {
                // If a star no need to parse anything else since it is infinite[x,*]
                isInfiniteUpper = true;
            } else {
                // With no dash lowerIndex is -1, so the whole string is parsed again; "3" is read
                // twice into the same value.
                upper = Integer.parseInt(intervalString.substring(lowerIndex + 1, intervalString.length()));
            }
        }

        /**
         * With the interval parsed find if the time is in the interval
         * @param time - if the number is in the interval bounds
         * @return - true if in bounds and false otherwise
         */
        public boolean contains(int time) {
          if (isInfiniteUpper) {
             return time >= lower;
          } else {
            return time >= lower && time <= upper;
          }
        }
    }

    /**
     * Range class is used to combine several intervals. Used commonly to denote a users active
     * ranges at different periods of time
     */
  private static class Range {

    private List<Interval> intervalList = new ArrayList<>();

    public Range(String rangeString) throws Exception {
      parse(rangeString);
    }

    /**
     * Parses a range and add all the intervals within the range to the list
     *
     * @param rangeString - String with 1 or more intervals [x-y]
     * @throws Exception - exception
     */
    public void parse(String rangeString) throws Exception {
      // Text not in brackets throws, and callers rely on that to tell a range column from other
      // columns.
      if (!isRange(rangeString)) {
        throw new Exception("Cannot parse the range.");
      }
      // Brackets are stripped and intervals split on commas, so "[1-3,6]" gives [1,3] and [6,6]. A
      // space inside would already have split the range into separate columns, so ranges must be
      // written without spaces.
      String [] intervalStrings = rangeString.substring(1, rangeString.length() -1).split(",");
      for (int index = 0; index < intervalStrings.length; index++) {
        intervalList.add(new Interval(intervalStrings[index]));
      }
    }

    /**
     * Checks if the string has brackets [] to determine if the string could be a range
     *
     * @param rangeString - String with brackets and time intervals [x,y]
     * @return - if the range string has the [] brackets then yes else no
     */
    static boolean isRange(String rangeString) {
      return rangeString.startsWith("[") && rangeString.endsWith("]");
    }

    /**
     * Another method similar to Interval time but instead checks every interval within range to
     * see if it is between any of the bounds
     * @param time - number to use in the bounds
     * @return - returns true if within the bounds else false
     */
    public boolean contains(int time) {
      for (Interval interval: intervalList) {
        if (interval.contains(time)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Starting at 1 and moving down to the min check to see if any of the bounds in all intervals are less
     * @return - any of the above values represent the lower bound
     */
    public int getLowerbound() {
      // Starts at 1 and only moves down, so [3-5] yields 1, not 3.
      int startTime = 1;
      for (Interval interval: intervalList) {
        int lowerbound = interval.lower;
        startTime = Math.min(startTime, lowerbound);
      }
      return startTime;
    }

    /**
     * Starting at 1 and moving up to max check to see if any of the bounds in all intervals are greater;
     * infinite upper bounds are ignored
     * @return - any of the above values represent the upper bound
     */
    public int getUpperbound() {
      int endTime = 1;
      for (Interval interval: intervalList) {
        // Open-ended intervals such as 7-* add nothing to the upper bound, so tN comes only from
        // closed intervals and the floor of 1. If a vertex's only range is [7-*] and nothing else
        // reaches 7, tN stays 1 and that vertex is absent from the only time period.
        if (!interval.isInfiniteUpper) {
          int upperbound = interval.upper;
          endTime = Math.max(endTime, upperbound);
        }
      }
      return endTime;
    }
  }
    /**
     * Vertex class is a representation of the vertex section in pajek and contains some base
     * information about each of the vertices in the file. Common use is to check
     * if a certain value is continually satisfied at different time periods.
     * EX: Is a vertex's range [7-*] contains value 9 return true
     */
  private static class Vertex extends TimePeriod {
    private String id;
    private String name;
    private boolean sourceNode = true;
    private String xCoordinate;
    private String yCoordinate;

    Vertex(String[] args) throws Exception {
      parse(args);
    }

    public Vertex(int index) {
      id = Integer.toString(index);
    }

    /**
     * Column order is id, name, x, y, range. Any column from the second on that is bracketed is
     * skipped as a field, so "3 Bob [2-4]" has no coordinates.
     */
    private void parse(String[] args) throws Exception {
      if (args.length == 0) {
        throw new Exception("Vertex line is empty.");
      }
      id = args[0];
      if (args.length > 1 && !Range.isRange(args[1])) {
        name = args[1];
      }
      if (args.length > 2 && !Range.isRange(args[2])) {
        xCoordinate = args[2];
      }
      if (args.length > 3 && !Range.isRange(args[3])) {
        yCoordinate = args[3];
      }
      // Only the last column is read as the range. A malformed range leaves the vertex present at
      // every time.
      parseRange(args[args.length-1]);
    }

    /**
     * Getter for the vertex id number
     * @return - id number from string
     */
    public String getId() {
      return id;
    }

    /**
     * Getter for the name of the vertex
     * @return - string containing name
     */
    public String getName() {
      return name;
    }

    public String getXCoordinate() {
      return xCoordinate;
    }

    public String getYCoordinate() {
      return yCoordinate;
    }

    public boolean isSourceNode() {
      return sourceNode;
    }

    public void setSourceNode(boolean sourceNode) {
      this.sourceNode = sourceNode;
    }
  }

  /**
   * By default the current graph is 1-to-1 with the whole file. The graph id is currentId, graph name is currentName.
   * If a line in *arcs, *edges, ... sections is of the form 'id: x y [p]' then x and y are created in the graph with
   * id 'id' and optionally the range 'p' is added.
   */

  /**
   * Base link class
   */
  private static class LinkBase extends TimePeriod {
    String networkId = DEFAULT_NETWORKID;
    String sourceId;
    boolean directed = false;
  }

    /**
     * Link class is a representation of the edge section in the pajek file.
     * The difference between this and vertex is that this contains links between
     * nodes from the vertices section. Like vertex it contains basic information.
     * <p>
     * Its edge: id sourceName targetName [weight] [time]
     * </p>
     */
  private static class Link extends LinkBase {
    String targetId;
    /**
     * Used when the line has no weight column.
     */
    float weight = 1;

    Link(String[] args, boolean isDirected) throws Exception {
      directed = isDirected;
      parse(args);
    }

    /**
     * Parses the edge string from the Pajek file
     * <p>
     *   must contain at least source and target
     *   may have a network id prefix
     *   may have a weight
     *   the first range that can be parsed is used
     * </p>
     * @param args - string array these come from the edgeLine
     * @throws Exception - exception
     */
    void parse(String[] args) throws Exception {
      if (args.length < 2) { // must contain at least source and target
        throw new Exception("Edge line has less than 2 columns.");
      }
      int index = 0;
      // A prefix column such as "2:" names the network, and source and target follow it.
      int networkIdIndex = args[index].indexOf(':');
      if (networkIdIndex >= 0) { // has a network id prefix
        networkId = args[index++].substring(0, networkIdIndex);
      }

      sourceId = args[index++]; // There must be a source
      targetId = args[index++];  // There must be a target
      // The column after the target is a weight only when it is not bracketed; otherwise the
      // default of 1 stays. "1 2 0.5 [3]" gives weight 0.5 at time 3.
      if (args.length > index && !Range.isRange(args[index])) { // has a weight but no timestamp
        weight = Edge.parseWeight(args[index++]);
      }
      // The first bracketed column that parses becomes the range, and malformed ones are passed
      // over.
      while (index < args.length) {
        if (Range.isRange(args[index])) {
          try {
            range = new Range(args[index]);  // Extracts a range from the string if it can
            return;
          } catch (Exception e) {
            // range cannot be parsed, try the next column
          }
        }
        index++;
      }
    }

    public boolean isDirected() {
      return directed;
    }

  }

    /**
     * LinkList class is a representation of the list section in the pajek file.
     * This is similar to the link class. It contains links between nodes from the vertices section.
     * <p>
     * Its list: id sourceName targetName [targetNames EX: target1 target2 target3...] [time]
     * </p>
     * get an id to create edge from
     * parse through targetNames till end of line or find a time section
     */
    static class LinkList extends LinkBase {
        List<String> targetIdList = new ArrayList<>();

        LinkList() {
            super();
        }

        LinkList(String[] args, boolean isDirected) throws Exception {
            super();
            directed = isDirected;
            parse(args);
        }

        /**
         * Parses the line from linklist.
         *
         * @param args - string array these come from the edgeLine
         * @throws Exception - exception
         */
        void parse(String[] args) throws Exception {
            if (args.length < 2) { // must contain at least source and target
                throw new Exception("Edgelist line has less than 2 columns.");
            }
            int index = 0;
            int networkIdIndex = args[index].indexOf(':');
            if (networkIdIndex >= 0) { // has a network id prefix
                networkId = args[index++].substring(0, networkIdIndex);
            }
            sourceId = args[index++]; // add the node id to create edges from
            // Every non-bracketed column after the source is a target, so "1 2 3 [2-4]" gives
            // targets 2 and 3, active over [2,4].
            while (index < args.length) { // parse the rest of the args
                if (!Range.isRange(args[index])) {
                    // add the id to list of target ids
                    targetIdList.add(args[index]);
                }
                index++;
            }
            try {
                // Only the last column can supply the range. A bracketed column elsewhere is
                // neither a target nor the range.
                range = new Range(args[args.length - 1]); // Extracts a range from the string if it can
            } catch (Exception e) {
                // nothing to do, range is optional
            }
        }

        public boolean isDirected() {
            return directed;
        }

        public void setDirected(boolean isDirected) {
            directed = isDirected;
        }
    }

    /**
     * Network class
     * Stores all related edges and lists to the the current graph
     * Manages time intervals within the network based off of the time of those links
     */
  private static class Network extends TimePeriod {
    String name;
    List<Link> links = new ArrayList<>();
    List<LinkList> linklists = new ArrayList<>();

    Network(String name) {
      this.name = name;
    }

    @Override
    public int getLowerbound() {
      // A network's span comes only from its links and lists, and each bound still includes 1.
      return Math.min(GraphImporterPajek.getLowerbound(links), GraphImporterPajek.getLowerbound(linklists));
    }

    @Override
    public int getUpperbound() {
      return Math.max(GraphImporterPajek.getUpperbound(links), GraphImporterPajek.getUpperbound(linklists));
    }
  }

    /**
     * Any base class that needs timestamps and lowerbound/upperbounds EX: beginning and ending are called here.
     */
  private static class TimePeriod {
    Range range;

    TimePeriod() {
    }

    public int getLowerbound() {
      // With no range the bounds are [1,1] and existsInTime is true for every t.
      return range == null ? 1 : range.getLowerbound();
    }

    public int getUpperbound() {
      return range == null ? 1 : range.getUpperbound();
    }

    public boolean existsInTime(int t) {
      if (range == null) {
        return true;
      } else {
        return range.contains(t);
      }
    }

    /**
     * Cleared first, so a column without brackets, or one that fails to parse, leaves the item
     * present at every time.
     */
    public void parseRange(String arg) {
      range = null;
      if (Range.isRange(arg)) {
        try {
          range = new Range(arg);
        } catch (Exception e) {
          range = null;
        }
      }
    }
  }
}
