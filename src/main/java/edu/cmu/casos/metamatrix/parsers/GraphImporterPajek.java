/*
 * Reads a network text format (space-separated tokens with *vertices, *edges, *arcs, *edgeslist,
 * *arcslist and *network sections) and turns each block into one meta-network per integer time
 * step. readFile walks the file block by block: an optional *network header renames the block,
 * parse collects vertices and links into vertexList and networkMap, and create builds the time
 * slices. currentLine is the one-line lookahead that every is*Line check and section parser reads
 * and advances. create must call createMetaNetworks before createNodes and createLinks, because
 * both look slices up in metaMatrixList.
 */
package edu.cmu.casos.metamatrix.parsers;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphImporterPajek extends GraphImporter {
  private static final String DEFAULT_NETWORKID = "network";
  private static final String DEFAULT_NETWORKNAME = "network";

  /**
   * CSVReader splits on every single space, so runs of spaces yield empty fields;
   * readNextLineInner drops those before any section parser sees the line.
   */
  private static char DELIMITER = ' ';

  private String currentNetworkId = DEFAULT_NETWORKID;
  private String currentNetworkName = DEFAULT_NETWORKNAME;

  /**
   * Slot i holds the vertex whose id is i + 1; parseVertexSection pre-fills the slots with nulls
   * so vertices can be placed by id in any order.
   */
  private List<Vertex> vertexList = new ArrayList<>();
  /**
   * The first numberOfRowVertices vertices go into the source nodeset and the rest into the target
   * nodeset; zero means one-mode.
   */
  private int numberOfRowVertices = 0;

  /**
   * Keyed by network id from the section header; each Network gathers the links read under every
   * header with that id.
   */
  private Map<String, Network> networkMap = new HashMap<>();

  private CSVReader csvReader;
  private String[] currentLine;

  /**
   * Holds one slice per time from the current minTime to maxTime, where time t is at index t -
   * minTime.
   */
  private List<MetaMatrix> metaMatrixList;

  @Override
  public void read(String... sources) throws Exception {
    clearResults();
    for (String each : sources) {
      readFile(each);
    }
  }

  private void readFile(String filename) {
    try {
      BufferedReader buffered =
          new BufferedReader(new UnicodeReader(new FileInputStream(filename), "UTF-8"));
      csvReader = new CSVReader(buffered, DELIMITER);
      // Until a *network line names the block, slices are named after the file name without its
      // extension.
      this.setCurrentNetworkId(FileUtils.getFilenameNoExtension(filename));
      // currentLine must hold the first real line before the loop, since isNetworkLine and parse
      // read it directly.
      readNextLine(); // First line

      // Each pass handles one block; parse stops at the next *network line or at end of input, and
      // the loop ends once currentLine is null.
      do {
        if (isNetworkLine()) {
          parseNetworkSection();
        }
        parse();

        List<MetaMatrix> metaMatrixList = this.create(this.getCurrentNetworkId());
        for (MetaMatrix mm : metaMatrixList) {
          addResult(mm);
        }
      } while (currentLine != null);

      csvReader.close();
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  private List<MetaMatrix> create(String metaMatrixName) throws Exception {
    // A block without a *vertices section produces no slices, even if it has links.
    if (vertexList.isEmpty()) {
      return new ArrayList<>();
    }

    // Both bound helpers start from 1, so slices always span time 1; e.g. vertex ranges [3-5] give
    // minTime 1 and maxTime 5, so five slices are built and slices 1 and 2 are empty.
    int minTime = Math.min(getLowerbound(vertexList), getLowerbound(networkMap.values()));
    int maxTime = Math.max(getUpperbound(vertexList), getUpperbound(networkMap.values()));

    this.createMetaNetworks(metaMatrixName, minTime, maxTime);
    createNodes(minTime, maxTime);
    createLinks(minTime, maxTime);

    return metaMatrixList;
  }

  private String getCurrentNetworkId() {
    return currentNetworkId;
  }

  private void setCurrentNetworkId(String networkName) {
    this.currentNetworkId = networkName;
  }

  private String getCurrentNetworkName() {
    return currentNetworkName;
  }

  private void setCurrentNetworkName(String networkName) {
    this.currentNetworkName = networkName;
  }

  // Throws when a network's graph is missing from a time slice's meta-network
  private void createLinks(int minTime, int maxTime) throws Exception {
    // Each network's graph is found by its name in every slice, since createMetaNetworks created
    // one graph per network name.
    for (int time = minTime; time <= maxTime; time++) {
      MetaMatrix metaMatrix = this.getMetaMatrix(minTime, maxTime, time);

      for (Network each : networkMap.values()) {
        Graph graph = metaMatrix.getGraph(each.name);
        if (graph == null) {
          throw new Exception("Graph does not exist in the meta-network " + each.name);
        }
        createLinks(graph, time, each.links);
        createLinkslist(graph, time, each.linklists);
      }
    }
  }

  private void createLinkslist(Graph graph, int time, List<LinkList> linkLists) {
    for (LinkList linkList : linkLists) {
      if (linkList.existsInTime(time)) {
        try {
          // Every target gets an edge of weight 1.0; if createEdge throws, that list's remaining
          // targets are skipped and the next list is processed.
          for (String targetId : linkList.targetIdList) {
            graph.createEdge(linkList.sourceId, targetId, 1.0f);
            // A square graph has the same nodeset on both sides (one-mode), so only then is the
            // mirrored edge added for undirected lists.
            if (!linkList.isDirected() && graph.isSquare()) {
              graph.createEdge(targetId, linkList.sourceId, 1.0f);
            }
          }
        } catch (Exception e) {
        }
      }
    }
  }

  private void createLinks(Graph graph, int time, List<Link> links) {
    for (Link link : links) {
      if (link.existsInTime(time)) {
        try {
          // The weight string defaults to "1" when the line had no weight column.
          graph.createEdge(link.sourceId, link.targetId, Edge.parseWeight(link.weight));
          if (!link.isDirected() && graph.isSquare()) {
            graph.createEdge(link.targetId, link.sourceId, Edge.parseWeight(link.weight));
          }
        } catch (Exception e) {
        }
      }
    }
  }

  private void createNodes(int minTime, int maxTime) throws Exception {
    for (int time = minTime; time <= maxTime; time++) {
      MetaMatrix metaMatrix = this.getMetaMatrix(minTime, maxTime, time);

      // Index 0 is the source nodeset that createMetaNetworks creates first; in one-mode the
      // target side is that same nodeset.
      Nodeset sourceNodeset = metaMatrix.getNodeset(0);
      Nodeset targetNodeset = isBimodal() ? metaMatrix.getNodeset(1) : sourceNodeset;
      for (Vertex vertex : vertexList) {
        if (vertex.existsInTime(time)) {
          // Vertices after the row count were marked as non-source in parseVertexSection, so they
          // land in the target nodeset.
          Nodeset nodeset = vertex.isSourceNode() ? sourceNodeset : targetNodeset;
          OrgNode node = new OrgNode(vertex.getId(), vertex.getName(), nodeset);
          if (vertex.getXCoordinate() != null) {
            node.addProperty("x-coordinate", "string", vertex.getXCoordinate());
          }
          if (vertex.getYCoordinate() != null) {
            node.addProperty("y-coordinate", "string", vertex.getYCoordinate());
          }
          nodeset.addNode(node);
        }
      }
    }
  }

  private boolean isBimodal() {
    // Two-mode only when the *vertices header gave a third number greater than zero.
    return numberOfRowVertices > 0;
  }

  private void createMetaNetworks(String metaNetworkName, int startTime, int endTime) {
    metaMatrixList = new ArrayList<>();
    for (Integer time = startTime; time <= endTime; time++) {
      // Names have the form "<id> - <time>", e.g. "network - 3".
      MetaMatrix metaMatrix = new MetaMatrix(metaNetworkName + " - " + time.toString());
      try {
        // In one-mode the same nodeset is passed twice to createGraph, which makes every graph
        // square.
        Nodeset sourceNodeset = metaMatrix.createNodeset("source nodes", "agent");
        Nodeset targetNodeset =
            isBimodal() ? metaMatrix.createNodeset("target nodes", "knowledge") : sourceNodeset;
        for (Network network : networkMap.values()) {
          metaMatrix.createGraph(network.name, sourceNodeset, targetNodeset);
        }
      } catch (DuplicateNodesetException e) {
        e.printStackTrace();
      } catch (DuplicateGraphException e) {
        e.printStackTrace();
      }
      // The slice is added even after a duplicate exception so that index time - startTime still
      // matches its time.
      metaMatrixList.add(metaMatrix);
    }
  }

  private MetaMatrix getMetaMatrix(int startTime, int endTime, int time) throws Exception {
    if (time >= startTime && time <= endTime) {
      // E.g. startTime 1 and time 3 give index 2.
      return metaMatrixList.get(time - startTime);
    }

    throw new Exception("Time is not in the interval [" + startTime + " , " + endTime + "]");
  }

  private void parse() throws Exception {
    // Reset per block, so vertices and links from an earlier *network block never reach this
    // block's slices.
    vertexList.clear();
    numberOfRowVertices = 0;
    networkMap.clear();

    // Stops on a *network line and leaves it in currentLine for readFile to handle.
    while (currentLine != null && !isNetworkLine()) {
      if (isVertexLine()) {
        parseVertexSection();
      } else if (isEdgesLine() || isArcsLine()) {
        parseLinksSection();
      } else if (isEdgeslistLine() || isArcslistLine()) {
        parseEdgeslistSection();
      } else if (isPartitionLine()) {
        // The first skip consumes the *partition header and its values and stops on the next
        // header; the second skip consumes that header's section as well.
        skipSection();
        skipSection();
      } else if (isPropertiesLine()) {
        skipSection();
      } else if (isMatrixLine()) {
        skipSection();
      } else {
        // Also reached by a content line that appears outside any section.
        throw new Exception("Unexpected tag parsed from the Pajek (.net) file: " + currentLine[0]);
      }
    }
  }

  private void parseNetworkSection() throws IOException {
    // Tokens after *network are joined without spaces, e.g. "*network My Net" gives "MyNet"; a
    // bare *network keeps the previous id and name.
    if (currentLine.length > 1) {
      String networkName = "";
      for (int i = 1; i < currentLine.length; i++) {
        networkName += currentLine[i];
      }
      this.setCurrentNetworkId(networkName);
      this.setCurrentNetworkName(networkName);
    }
    this.readNextLine();
  }

  private void createNetworkFromLine() throws Exception {
    // A header such as *edges :2 "friends" has three tokens: the id drops the first character of
    // the second token ("2") and the name is the third token.
    if (currentLine.length > 1) {
      if (currentLine.length != 3) {
        throw new Exception(
            "Unexpected number of columns for the *edges section = " + currentLine.length);
      }

      this.setCurrentNetworkId(currentLine[1].substring(1));
      this.setCurrentNetworkName(currentLine[2]);
    }

    // An existing entry is kept, so repeated headers with the same id add to one network and the
    // first header's name stays.
    Network network = networkMap.get(this.getCurrentNetworkId());
    if (network == null) {
      networkMap.put(this.getCurrentNetworkId(), new Network(this.getCurrentNetworkName()));
    }
  }

  private void addLink(Link link) throws Exception {
    Network network = networkMap.get(link.networkId);
    if (network == null) {
      throw new Exception(
          "Cannot add the link to the graph " + link.networkId + " because it does not exist.");
    }

    // Links are kept in file order, which is the order createLinks applies them.
    network.links.add(link);
  }

  private void addLinklist(LinkList linkList) throws Exception {
    Network network = networkMap.get(linkList.networkId);
    if (network == null) {
      throw new Exception(
          "Cannot add the link to the graph " + linkList.networkId + " because it does not exist.");
    }

    network.linklists.add(linkList);
  }

  private void parseLinksSection() throws Exception {
    this.createNetworkFromLine();

    // *arcs and *arcslist sections are directed; *edges and *edgeslist sections are undirected.
    boolean directed = isArcsLine() || isArcslistLine();
    // readNextLine advances first, so the header itself is never parsed as a link; the loop stops
    // at end of input or on the next header, which stays in currentLine.
    while (readNextLine() && isContentLine()) {
      Link link = new Link(currentLine, directed);
      // Any id prefix parsed from the line is overwritten with the section id here, so addLink
      // always finds the network registered by createNetworkFromLine.
      link.networkId = this.getCurrentNetworkId();
      addLink(link);
    }
  }

  private void parseEdgeslistSection() throws Exception {
    this.createNetworkFromLine();

    boolean directed = isArcsLine() || isArcslistLine();
    while (readNextLine() && isContentLine()) {
      LinkList linkList = new LinkList(currentLine, directed);
      linkList.networkId = this.getCurrentNetworkId();
      addLinklist(linkList);
    }
  }

  private void skipSection() throws IOException {
    // Consumes every content line after the current header and stops on the next header or at end
    // of input.
    while (readNextLine() && isContentLine()) {}
  }

  private void parseVertexSection() throws Exception {
    if (currentLine.length < 2) {
      throw new Exception("The number of vertices is not specified on the vertex line.");
    }

    // Ids must lie in 1..count, or the later set call throws; e.g. "*vertices 10" creates ten
    // slots.
    int vertexNumber = Integer.parseInt(currentLine[1]);
    for (int i = 0; i < vertexNumber; i++) {
      vertexList.add(null);
    }

    numberOfRowVertices = 0;
    if (currentLine.length > 2) {
      // E.g. "*vertices 10 4" makes vertices 1 to 4 sources and 5 to 10 targets.
      numberOfRowVertices = Integer.parseInt(currentLine[2]);
    }

    while (readNextLine() && isContentLine()) {
      Vertex vertex = new Vertex(currentLine);
      // Converts the one-based id to a slot index; a non-numeric id throws NumberFormatException.
      Integer id = Integer.parseInt(vertex.getId()) - 1;
      vertexList.set(id, vertex);
    }

    for (int i = 0; i < vertexList.size(); i++) {
      if (vertexList.get(i) == null) {
        // Vertices absent from the section get an id but no name, coordinates or range, so they
        // exist at every time.
        vertexList.set(i, new Vertex(i + 1)); // Default vertexNames are 1, 2, 3, ...
      }

      if (isBimodal() && i >= numberOfRowVertices) {
        vertexList.get(i).setSourceNode(false);
      }
    }
  }

  private boolean readNextLine() throws IOException {
    boolean foundLine = readNextLineInner();
    // Lines that are empty after dropping empty fields, and lines whose first token starts with %,
    // are skipped as comments.
    while (foundLine && (currentLine.length == 0 || currentLine[0].startsWith("%"))) {
      foundLine = readNextLineInner();
    }

    return foundLine;
  }

  private boolean readNextLineInner() throws IOException {
    String[] lineArray = csvReader.readNext();
    if (lineArray == null) {
      currentLine = null;
      return false;
    }

    // Two passes build an array of exactly the non-empty fields; e.g. "1  2" splits into "1", "",
    // "2" and becomes ["1", "2"].
    int nonEmptyCount = 0;
    for (int i = 0; i < lineArray.length; i++) {
      String each = lineArray[i];
      if (!each.isEmpty()) {
        nonEmptyCount++;
      }
    }

    currentLine = new String[nonEmptyCount];
    int nonEmptyIndex = 0;
    for (int i = 0; i < lineArray.length; i++) {
      String each = lineArray[i];
      if (!each.isEmpty()) {
        currentLine[nonEmptyIndex++] = each;
      }
    }

    return true;
  }

  private boolean isContentLine() {
    // Any non-empty line whose first token does not start with * belongs to the current section.
    return currentLine != null && currentLine.length > 0 && !currentLine[0].startsWith("*");
  }

  private boolean isVertexLine() {
    // Only the first token is compared, ignoring case, so trailing tokens on a header do not
    // affect the match.
    return currentLine[0].equalsIgnoreCase("*vertices");
  }

  private boolean isEdgesLine() {
    return currentLine[0].equalsIgnoreCase("*edges");
  }

  private boolean isEdgeslistLine() {
    return currentLine[0].equalsIgnoreCase("*edgeslist");
  }

  private boolean isArcsLine() {
    return currentLine[0].equalsIgnoreCase("*arcs");
  }

  private boolean isArcslistLine() {
    return currentLine[0].equalsIgnoreCase("*arcslist");
  }

  private boolean isMatrixLine() {
    return currentLine[0].equalsIgnoreCase("*matrix");
  }

  private boolean isNetworkLine() {
    return currentLine[0].equalsIgnoreCase("*network");
  }

  private boolean isPropertiesLine() {
    return currentLine[0].equalsIgnoreCase("*properties");
  }

  private boolean isPartitionLine() {
    return currentLine[0].equalsIgnoreCase("*partition");
  }

  private static int getLowerbound(Collection<? extends TimePeriod> timePeriodCollection) {
    // Starting at 1 means the result never exceeds 1, and an empty collection gives 1.
    int lower = 1;
    for (TimePeriod each : timePeriodCollection) {
      lower = Math.min(lower, each.getLowerbound());
    }

    return lower;
  }

  private static int getUpperbound(Collection<? extends TimePeriod> timePeriodCollection) {
    // Starting at 1 means the result is never below 1, and an empty collection gives 1.
    int upper = 1;
    for (TimePeriod each : timePeriodCollection) {
      upper = Math.max(upper, each.getUpperbound());
    }

    return upper;
  }

  private static class Interval {
    private int lower = 1;
    private int upper = 1;
    private boolean isInfiniteUpper = false;

    public Interval(String intervalString) {
      this.parse(intervalString);
    }

    public void parse(String intervalString) {
      // Accepts "n", "a-b" or "a-*"; e.g. "3-7" gives lower 3 and upper 7, and "2-*" gives lower 2
      // with no upper limit.
      int indexDash = intervalString.indexOf('-');
      int indexAsterisk = intervalString.indexOf('*');
      if (indexDash == -1 && indexAsterisk == -1) {
        lower = upper = Integer.parseInt(intervalString);
      }
      if (indexDash >= 0) {
        lower = Integer.parseInt(intervalString.substring(0, indexDash));
      }
      if (indexAsterisk >= 0) {
        isInfiniteUpper = true;
      } else {
        // With no dash, indexDash + 1 is 0, so the whole string is parsed again and upper equals
        // lower.
        upper = Integer.parseInt(intervalString.substring(indexDash + 1, intervalString.length()));
      }
    }

    public boolean contains(int value) {
      if (isInfiniteUpper) {
        return value >= lower;
      }

      return value >= lower && value <= upper;
    }
  }

  private static class Range {
    private List<Interval> intervalList = new ArrayList<>();

    public Range(String rangeString) throws Exception {
      parse(rangeString);
    }

    public void parse(String rangeString) throws Exception {
      if (!isRange(rangeString)) {
        throw new Exception("Cannot parse the range.");
      }

      // Strips the brackets and splits on commas, e.g. "[1-3,5]" gives the intervals "1-3" and
      // "5".
      String[] intervals = rangeString.substring(1, rangeString.length() - 1).split(",");
      for (int i = 0; i < intervals.length; i++) {
        intervalList.add(new Interval(intervals[i]));
      }
    }

    static boolean isRange(String rangeString) {
      return rangeString.startsWith("[") && rangeString.endsWith("]");
    }

    public boolean contains(int value) {
      for (Interval each : intervalList) {
        if (each.contains(value)) {
          return true;
        }
      }

      return false;
    }

    public int getLowerbound() {
      int lower = 1;
      for (Interval each : intervalList) {
        // Starting at 1 keeps the result at or below 1.
        lower = Math.min(lower, each.lower);
      }

      return lower;
    }

    public int getUpperbound() {
      int upper = 1;
      for (Interval each : intervalList) {
        // Open-ended intervals do not raise the bound; e.g. "[2-*]" yields an upper bound of 1, so
        // no slice beyond time 1 is built from it.
        if (!each.isInfiniteUpper) {
          upper = Math.max(upper, each.upper);
        }
      }

      return upper;
    }
  }

  /**
   * Holds one source and any number of targets from a single list line; every target gets an edge
   * of weight 1.
   */
  static class LinkList extends LinkBase {
    List<String> targetIdList = new ArrayList<>();

    LinkList() {
      super();
    }

    LinkList(String[] array, boolean directed) throws Exception {
      super();
      this.directed = directed;
      parse(array);
    }

    void parse(String[] array) throws Exception {
      if (array.length < 2) {
        throw new Exception("Edgelist line has less than 2 columns.");
      }

      int index = 0;
      // An optional first token such as "a:" names the network and the source follows it; e.g. "a:
      // 1 3 4 [1-2]" gives source 1, targets 3 and 4, and range [1-2].
      int indexColon = array[index].indexOf(':');
      if (indexColon >= 0) {
        this.networkId = array[index++].substring(0, indexColon);
      }
      this.sourceId = array[index++];

      while (index < array.length) {
        // Range tokens anywhere after the source are not taken as targets.
        if (!Range.isRange(array[index])) {
          targetIdList.add(array[index]);
        }

        index++;
      }

      try {
        // Assuming that the last column represents a range.
        this.range = new Range(array[array.length - 1]);
      } catch (Exception e) {
        // Line does not end with range.
      }
    }

    public boolean isDirected() {
      return this.directed;
    }

    public void setDirected(boolean directed) {
      this.directed = directed;
    }
  }

  private static class Link extends LinkBase {
    String targetId;
    String weight = "1";

    Link(String[] array, boolean isDirected) throws Exception {
      super();
      this.directed = isDirected;
      parse(array);
    }

    void parse(String[] array) throws Exception {
      if (array.length < 2) {
        throw new Exception("Edge line has less than 2 columns.");
      }

      int index = 0;
      int indexColon = array[index].indexOf(':');
      if (indexColon >= 0) {
        this.networkId = array[index++].substring(0, indexColon);
      }
      this.sourceId = array[index++];
      // The target is the token right after the source; an optional fourth token becomes the
      // weight unless it is a range.
      this.targetId = array[index++];

      if (array.length > index && !Range.isRange(array[index])) {
        this.weight = array[index++];
      }

      // The first range token that parses sets the range; later tokens are ignored.
      while (index < array.length) {
        if (Range.isRange(array[index])) {
          try {
            this.range = new Range(array[index]);
            return;
          } catch (Exception e) {
            // Invalid range; keep looking.
          }
        }

        index++;
      }
    }

    public boolean isDirected() {
      return this.directed;
    }
  }

  private static class LinkBase extends TimePeriod {
    /**
     * A link whose line has no id prefix keeps this default id.
     */
    String networkId = DEFAULT_NETWORKID;
    String sourceId;
    boolean directed = false;
  }

  private static class Vertex extends TimePeriod {
    private String id;
    private String name;
    private boolean sourceNode = true;
    private String xCoordinate;
    private String yCoordinate;

    /**
     * Reads id, then name, x and y from the next three tokens, skipping any that are ranges; the
     * range comes from the last token.
     */
    Vertex(String[] array) throws Exception {
      this.parse(array);
    }

    public Vertex(int vertexNumber) {
      id = Integer.toString(vertexNumber);
    }

    private void parse(String[] array) throws Exception {
      if (array.length == 0) {
        throw new Exception("Vertex line is empty.");
      }

      id = array[0];

      if (array.length > 1 && Range.isRange(array[1]) == false) {
        this.name = array[1];
      }

      if (array.length > 2 && Range.isRange(array[2]) == false) {
        this.xCoordinate = array[2];
      }

      if (array.length > 3 && Range.isRange(array[3]) == false) {
        this.yCoordinate = array[3];
      }

      // parseRange resets range to null when the last token is not a valid range, e.g. when the
      // line ends with a coordinate.
      this.parseRange(array[array.length - 1]);
    }

    public String getId() {
      return id;
    }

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

  private static class TimePeriod {
    Range range;

    TimePeriod() {}

    public int getLowerbound() {
      // Without a range the item adds only time 1 to the bounds, yet existsInTime reports it at
      // every time.
      return range == null ? 1 : range.getLowerbound();
    }

    public int getUpperbound() {
      return range == null ? 1 : range.getUpperbound();
    }

    public boolean existsInTime(int time) {
      if (range == null) {
        return true;
      }

      return range.contains(time);
    }

    public void parseRange(String rangeString) {
      range = null;
      if (Range.isRange(rangeString)) {
        try {
          range = new Range(rangeString);
        } catch (Exception e) {
          range = null; // Invalid range.
        }
      }
    }
  }

  private static class Network extends TimePeriod {
    String name;
    List<Link> links = new ArrayList<>();
    List<LinkList> linklists = new ArrayList<>();

    Network(String networkName) {
      this.name = networkName;
    }

    @Override
    public int getLowerbound() {
      // The network's time bounds come only from its links and link lists; a network with neither
      // gives 1 for both bounds.
      return Math.min(
          GraphImporterPajek.getLowerbound(links), GraphImporterPajek.getLowerbound(linklists));
    }

    @Override
    public int getUpperbound() {
      return Math.max(
          GraphImporterPajek.getUpperbound(links), GraphImporterPajek.getUpperbound(linklists));
    }
  }
}
