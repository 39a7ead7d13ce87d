/*
 * Holds the settings that report generation reads: an input series of meta-matrices, an optional
 * file data source, transform parameters, a measure manager model, the selected report and an
 * output location, followed by parameter groups for many individual report types. Settings backed
 * by a field have a getter and usually a setter, and the getter hands back the stored object
 * itself, so lists, maps and holders are shared with whoever reads or assigns them. Many other
 * getters have no field behind them and return a fixed value such as null, false, zero or a
 * constant. Small static holder classes name nodes and nodesets by id and type, and static helpers
 * build lists of those holders from graph objects.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.MedicalHealthReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.RulesOfEngagementReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TaviReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LinkAdditionType;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel;
import edu.cmu.casos.Utils.controls.MinMaxPair;
import edu.cmu.casos.beliefpropagation.BeliefPropagationReport;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances are plain mutable holders; every field starts from the initializer shown beside it,
 * and fields without an initializer start at null, false or zero as Java defaults give them.
 */
public class DefaultReportStyle {

    /**
     * Stays null until setDataSouce is called; nothing in this class fills it in on its own.
     */
    private DataSource dataSource = null;
    /**
     * Final, so the series object is created once per instance; addMetaMatrix and
     * addMetaMatrixCollection add into it, and getMetaMatrixSeries returns this same object rather
     * than a copy.
     */
    private final MetaMatrixCompoundSeries metaMatrixSeries = new MetaMatrixCompoundSeries();
    /**
     * Built with false passed to its constructor; the transform getters below dereference this
     * field, so replacing it with null through the setter makes them throw NullPointerException.
     */
    private TransformParameters transformParameters = new TransformParameters(false);
    /**
     * measureManagerModel, selectedReport and outputLocation have no initializer and read as null
     * until their setters run.
     */
    private MeasureManagerModel measureManagerModel;
    private OraReport.ReportData selectedReport;
    private String outputLocation;


    /**
     * QAP inputs: the dependent graph starts null, while the independent graphs start as an empty
     * list held by this instance until a setter replaces it.
     */
    private Graph qapDependentGraph = null;
    private List<Graph> qapIndependentGraphs = new ArrayList<Graph>();
    /**
     * Seed 0, 100 permutations and all three flags on are what the QAP getters return when no
     * setter has run.
     */
    private double qapRandomSeed = 0;
    private int qapNumberOfPermutations = 100;
    private boolean qapCorrelation = true;
    private boolean qapDekker = true;
    private boolean qapYPermutation = true;

    /**
     * Read and written only through getAnnotateMeasures and setAnnotateMeasures; off by default.
     */
    private boolean annotateMeaures = false;

    /**
     * Package-private and seeded from OraConstants, so code in this package may assign it directly
     * as well as through setFlashChartsDirectory.
     */
    String flashChartsDirectory = OraConstants.FLASH_CHARTS_SOURCE_DIRECTORY; //flash charts source directory
    String flashChartsJavaClass = OraConstants.FLASH_CHARTS_SOURCE_JAVA_SCRIPT_CLASS;

    /**
     * Identifies a node by its nodeset reference and its own id, so parameters can name a node
     * without holding the OrgNode object.
     */
    public static class ParameterNode {

        /**
         * Leaves both nodeset and id null; callers using this constructor must assign the public
         * fields themselves.
         */
        public ParameterNode() {
        }

        /**
         * Builds the nodeset reference from its id alone, so its type keeps the default from
         * ParameterNodeset's field initializer.
         */
        public ParameterNode(final String nandesetId, final String nodeId) {
            this.nodeset = new ParameterNodeset(nandesetId);
            this.id = nodeId;
        }

        /**
         * Copies ids out of the node and its container at construction, so later changes to the
         * node are not reflected here; a node whose getContainer() returns null makes this throw
         * NullPointerException.
         */
        public ParameterNode(OrgNode node) {
            this.nodeset = new ParameterNodeset(node.getContainer().getId(), node.getContainer().getType());
            this.id = node.getId();
        }
        public ParameterNodeset nodeset;
        public String id;
    }

    private List<ParameterNode> egonetEgoNodes = new ArrayList<ParameterNode>();
    private int egonetRadius = 1;
    private List<ParameterNodeset> egonetPictureNodesets = new ArrayList<ParameterNodeset>();
    private boolean egonetReturnNetworks = true;

    /**
     * Names a nodeset by id and, when known, by type; both fields are public and can be changed
     * after construction.
     */
    public static class ParameterNodeset
    {
        /**
         * Only the id is set; type keeps its field initializer.
         */
        public ParameterNodeset(final String id)
        {
            this.id = id;
        }

        public ParameterNodeset(final String id, final String type)
        {
            this.id = id;
            this.type = type;
        }

        /**
         * Delegates to the two-argument constructor with the nodeset's id and type, so a null
         * pNodeset throws NullPointerException.
         */
        public ParameterNodeset(final Nodeset pNodeset)
        {
            this(pNodeset.getId(), pNodeset.getType());
        }

        public String id;
        public String type = new String();
    }


    /**
     * Package-private like the other RankedEntityParameters fields, so code in this package can
     * read it without the getter; each report group below gets its own holder, so changing one
     * group's ranking settings leaves the others untouched.
     */
    RankedEntityParameters mmvRankedEntityParameters = new RankedEntityParameters();
    /**
     * Both tracked-id lists start empty and are replaced wholesale by their setters, which store
     * the caller's list itself.
     */
    private List<String> mmvTrackedCrewIds = new ArrayList<String>();
    private List<String> mmvTrackedVesselIds = new ArrayList<String>();

    RankedEntityParameters immediateImpactRankedEntityParameters = new RankedEntityParameters();
    /**
     * The list read back by getImmediateImpactIsolationRemovalNodes and replaced by
     * setImmediateImpactNodes.
     */
    private List<ParameterNode> immediateImpactRemoveNodes = new ArrayList<ParameterNode>();
    /**
     * The maps and lists from here through linkMinMaxRangeMap have getters but no setters, so they
     * are filled by mutating the object each getter returns.
     */
    private HashMap<String, Integer> numNewNodes = new HashMap<String, Integer>();
    private List<ParameterNode> nodesToLinkTo = new ArrayList<ParameterNode>();
    private List<OrgNode> nodesAndLinks = new ArrayList<OrgNode>();
    private List<ParameterNodeset> nodesetsToAddTo = new ArrayList<ParameterNodeset>();
    private HashMap<String, String> linkToNetworkTypes = new HashMap<String, String>();
    private HashMap<String, LinkAdditionType> linkAdditionTypes = new HashMap<String, LinkAdditionType>();
    private HashMap<String, String> nodePrefixes = new HashMap<String, String>();
    private HashMap<String, MinMaxPair> linkMinMaxRangeMap = new HashMap<String, MinMaxPair>();
    private boolean immediateImpactVisualizeSphereOfInfluence = true;
    private int immediateImpactSphereOfInfluenceRadius = 1;
    private boolean immediateImpactShowAllNodesets = true;
    private List<Nodeset> immediateImpactNodesets = new ArrayList<Nodeset>();
    /**
     * immediateImpactReturnNetwork has a setter; immediateImpactNumberOfReplications has only a
     * getter, so it changes only by direct assignment from code in this package.
     */
    boolean immediateImpactReturnNetwork = true;
    int immediateImpactNumberOfReplications = 0;


    /**
     * Starts as an empty list; setCoreNetworkGraphs can replace it with any list, including null.
     */
    private List<Graph> coreNetworkGraphs = new ArrayList<Graph>();

    private List<Nodeset> shortestPathNodesets = new ArrayList<Nodeset>();



    RankedEntityParameters intelligenceRankedEntityParameters = new RankedEntityParameters();

    RankedEntityParameters managementRankedEntityParameters = new RankedEntityParameters();

    RankedEntityParameters mentalModelRankedEntityParameters = new RankedEntityParameters();
    /**
     * Hamming distances are computed by default, and the central graph value list starts empty.
     */
    boolean mentalModelComputeHammingDistances = true;
    List<String> mentalModelCentralGraphValues = new ArrayList<String>();

    RankedEntityParameters keyChangeRankedEntityParameters = new RankedEntityParameters();



    /**
     * The tracking and track-through nodeset ids have no initializer and are null until set,
     * whereas the critical attribute id and value start from new String().
     */
    private String trailsTrackingNodesetId;
    private List<String> trailsTrackingNodeIds = new ArrayList<String>();
    private String trailsTrackThroughNodesetId;
    private boolean allowMultiTracking = false;
    private String trailsCriticalAttributeId = new String();
    private String trailsCriticalAttributeValue = new String();


    /**
     * All four simmelian flags default to false and are package-private.
     */
    private List<Graph> simmelianGraphs = new ArrayList<Graph>();
    boolean simmelianDoAsymmetric = false;
    boolean simmelianDoSymmetric = false;
    boolean simmelianDoSimmelian = false;
    boolean simmelianReturnPartitionGraphs = false;

    /**
     * Both unique-trails cluster counts default to 2.
     */
    int uniqueTrailsNumberOfTrailClusters = 2;
    int uniqueTrailsNumberOfLocationClusters = 2;

    RankedEntityParameters locationRankedEntityParameters = new RankedEntityParameters();

    RankedEntityParameters eventRankedEntityParameters = new RankedEntityParameters();

    /**
     * Shared shape for ranked-entity settings: how many entities to rank plus an optional critical
     * attribute and value; all fields are public and mutable, so a holder returned by a getter can
     * be edited in place.
     */
    public static class RankedEntityParameters {

        /**
         * Every new holder ranks 10 entities until this field is changed.
         */
        public int numberOfRankedEntities = 10;
        public String criticalAttribute = new String();
        public String criticalAttributeValue = new String();
    }

    RankedEntityParameters beliefPropagationRankedEntityParameters = new RankedEntityParameters();
    /**
     * Public, so it can be set directly as well as through
     * setBeliefPropagationAutomaticallyComputeBeliefNodes.
     */
    public boolean beliefPropagationAutomaticallyComputeBeliefNodes = true;
    /**
     * Boxed Integer defaulting to 10; the setter takes an int and autoboxes it, so the field is
     * non-null unless assigned null directly from this package.
     */
    Integer beliefPropagationAutomaticallyComputeNumberOfNodes = 10;
    /**
     * The belief nodeset and both lists below have no initializer, so their getters return null
     * rather than an empty list until set.
     */
    ParameterNodeset beliefPropagationBeliefNodeset;
    List<ParameterNode> beliefPropagationBeliefNodeList;
    List<ParameterNodeset> beliefPropagationNodesetList;

    RankedEntityParameters contentAnalysisRankedEntityParameters = new RankedEntityParameters();
    /**
     * The semantic network is returned by default; the frequency attribute id is null until set.
     */
    boolean contentAnalysisReturnSemanticNetwork = true;
    String contentAnalysisFrequencyAttributeId;

    RankedEntityParameters capabilitiesRankedEntityParameters = new RankedEntityParameters();

    /**
     * None of the monitoring fields has an initializer or a setter in this class, so unless code
     * in this package assigns them, their getters return false, 0, 0.0 and null.
     */
    boolean statisticalNetworkMonitoringShewhart;
    boolean statisticalNetworkMonitoringCUSUM;
    int statisticalNetworkMonitoringNumberOfControlNetworks;
    float statisticalNetworkMonitoringRiskValue;
    float statisticalNetworkMonitoringStandardizedChange;
    float statisticalNetworkMonitoringDecisionInterval;
    List<String> statisticalNetworkMonitoringMeasureIds;
    Graph statisticalNetworkMonitoringGraph;

    RankedEntityParameters partOfSpeechRankedEntityParameters = new RankedEntityParameters();
    /**
     * Both part-of-speech attribute ids are null until their setters run.
     */
    String partOfSpeechFrequencyAttributeId;
    String partOfSpeechAttributeId;


    /**
     * Local-pattern graph id, ego id and return flag have no setters here; they stay null, null
     * and false unless assigned from this package.
     */
    String localPatternsGraphId;
    String localPatternsEgoId;
    boolean localPatternsReturnNetworks;

    RankedEntityParameters snaRankedEntityParameters = new RankedEntityParameters();





    /**
     * Parameter bundle for the k-fog and alpha-fog clustering getters; only graph is public, and
     * the tuning fields are package-private, so code outside this package can reach only graph.
     */
    public static class FogParameters
    {
        public Graph graph;

        /**
         * Defaults: cluster source nodes on, 4 trees per node of size 4, alpha 0.5, 100 iterations
         * and 2 groups.
         */
        boolean clusterSourceNodes = true;

        int treesPerNode = 4;

        int treeSize = 4;


        float alpha = 0.5f;

        int iterations = 100;

        int groupCount = 2;
    }









    /**
     * Wraps each OrgNode in a ParameterNode in iteration order; duplicates are kept and an empty
     * input gives an empty list. A List<Edge> argument cannot match this overload's List<OrgNode>,
     * so the compiler picks the Collection<Edge> version instead.
     */
    public static List<ParameterNode> createNodeList(final List<OrgNode> pOrgNodes)
    {
        List<ParameterNode> nodes = new ArrayList<ParameterNode>();

        for(OrgNode node: pOrgNodes)
        {
            nodes.add(new ParameterNode(node));
        }

        return nodes;
    }

    /**
     * Takes the target node of each edge, so source nodes are ignored and the result has one entry
     * per edge; a node that is the target of three edges appears three times.
     */
    public static List<ParameterNode> createNodeList(final Collection<Edge> pEdges)
    {
        List<ParameterNode> nodes = new ArrayList<ParameterNode>();

        for(Edge edge: pEdges)
        {
            nodes.add(new ParameterNode(edge.getTargetNode()));
        }

        return nodes;
    }

    /**
     * Converts each Nodeset to a ParameterNodeset carrying its id and type, one entry per input
     * element in the same order.
     */
    public static List<ParameterNodeset> createNodesetList(final List<Nodeset> pNodesets)
    {
        List<ParameterNodeset> nodesets = new ArrayList<ParameterNodeset>();

        for(Nodeset nodeset: pNodesets)
        {
            nodesets.add(new ParameterNodeset(nodeset));
        }

        return nodesets;
    }





    /**
     * Describes input files as a directory plus a list of file names; both stay null until set,
     * and the setter stores the caller's list itself.
     */
    public static class DataSource {
        protected String directory = null;
        protected List<String> filenameList = null;

        public String getDirectory() {
            return directory;
        }

        public void setDirectory(final String pDirectory) {
            this.directory = pDirectory;
        }

        public List<String> getFilenameList() {
            return filenameList;
        }

        public void setFilenameList(final List<String> pFilenameList) {
            this.filenameList = pFilenameList;
        }
    }

    /**
     * Returns the first element the series iterator yields, cast to MetaMatrix, so it assumes at
     * least one meta-matrix was added beforehand and that the element is a MetaMatrix.
     */
    public MetaMatrix getFirstOrganization() {
        return (MetaMatrix) metaMatrixSeries.iterator().next();

    }

    /**
     * Varargs: one call may pass several meta-matrices, all handed to the compound series in a
     * single add.
     */
    public void addMetaMatrix(final MetaMatrix... pMetaMatrix) {
        metaMatrixSeries.add(pMetaMatrix);

    }


    public void addMetaMatrixCollection(final Collection<MetaMatrix> pMatrixCollection) {
        metaMatrixSeries.add(pMatrixCollection);
    }

    /**
     * Exposes the live series through its interface type, so matrices added later through this
     * class show up in it.
     */
    public IMetaMatrixSeries getMetaMatrixSeries() {
        return metaMatrixSeries;
    }

    /**
     * Replaces the data source reference; passing null clears it.
     */
    public void setDataSouce(final DataSource pDataSource) {
        dataSource = pDataSource;

    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public boolean getAnnotateMeasures() {
        return annotateMeaures;
    }

    public void setAnnotateMeasures(boolean pAnnotate) {
        annotateMeaures = pAnnotate;

    }

    // return null if no header
    // this will be inserted at top center of each report
    public String getHeaderText() {
        // Fixed null here, since no field backs a header.
        return null;
    }

    // return null if no footer
    // this will be inserted at the bottom center of each report
    public String getFooterText() {
        // Always null in this class, so a footer appears only if a subclass overrides this method.
        return null;
    }

    // the precision for floating point numbers
    // minimum value is 1, but some reports may ignore the value
    public Integer getDecimalPrecision() {
        // Returned boxed as an Integer; 4 places here, separate from
        // getPublicHealthDecimalPrecision, which returns 2.
        return 4;
    }

    // default is not to use charts
    public boolean enableFlashCharts() {
        // Fixed false regardless of the flash chart directory and script class fields set below.
        return false;
    }

    // return the empty string if the src directory is to be searched for this; 
    // must change in OraConstants or patch if this changes
    public String getFlashChartsDirectory() {
        // Returns whatever was last set, starting from the OraConstants value.
        return flashChartsDirectory;
    }

    public void setFlashChartsDirectory(final String pDirectory) {
        flashChartsDirectory = pDirectory;
    }

    public String getFlashChartsJavaScriptClass() {
        return flashChartsJavaClass;
    }

    public void setFlashChartsJavaScriptClass(final String pJavaScriptFile) {
        flashChartsJavaClass = pJavaScriptFile;
    }

    //---------------------------------------------------------------------
    // transform parameters

    public TransformParameters getTransformParameters() {
        // Returns the stored object itself; changing its fields changes what
        // getTransformConformMatrices and getTransformCreateUnionMatrices report.
        return transformParameters;
    }

    public void setTransformParameters(final TransformParameters pTransformParameters) {
        this.transformParameters = pTransformParameters;
    }

    /**
     * Reads the conform field of the current TransformParameters on each call, so it follows any
     * later replacement through setTransformParameters.
     */
    public boolean getTransformConformMatrices() {
        return transformParameters.conform;
    }

    public boolean getTransformCreateUnionMatrices() {
        return transformParameters.createUnionMatrices;
    }

    public MeasureManagerModel getMeasureManagerModel() {
        return this.measureManagerModel;
    }

    public void setMeasureManagerModel(final MeasureManagerModel pMeasureManagerModel) {
        this.measureManagerModel = pMeasureManagerModel;
    }

    public String getOutputLocation() {
        return outputLocation;
    }

    public void setOutputLocation(final String pOutputDirectory) {
        outputLocation = pOutputDirectory;
    }

    public OraReport.ReportData getSelectedReport() {
        return this.selectedReport;
    }

    public void setSelectedReport(final OraReport.ReportData pReportData) {
        this.selectedReport = pReportData;
    }

//---------------------------------------------------------------------
// All Measures Report Style
//---------------------------------------------------------------------

    public boolean getAllMeasuresShowAllNodes() {
        // All-measures settings are fixed: show all nodes true, no meta-matrix creation, and null
        // for the graph and nodeset lists.
        return true;
    }

    public boolean isAllMeasuresCreateMetaMatrix() {
        return false;
    }

    // if this is zero, ranked measures not done, otherwise the number of top ranked nodes to show
    public int getAllMeasuresNumberOfTopRanked() {
        return 0;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null before iterating.
     */
    public List<Graph> getAllMeasuresGraphs() {
        return null;
    }

    public List<Nodeset> getAllMeasuresNodesets() {
        return null;
    }
    // subgroup analysis parameters

    public boolean isSubgroupCreateMetaMatrix() {
        // Every subgroup getter in this group returns a fixed value and none reads a field, so
        // subgroup settings cannot be changed through this class.
        return false;
    }

    public List<String> getSubgroupClusteringAlgorithms() {
        return null;
    }   // These should be an enumeration

    public List<Graph> getSubgroupInputGraphs() {
        return null;    // if this is empty, all graphs are done
    }

    public boolean getSubgroupRemovePendants() {
        return false;  // setting this option makes graph un-directed
    }

    public boolean getSubgroupRemoveIsolates() {
        return false;
    }

    public boolean getSubgroupSymmetrize() {
        return false;
    }

    public boolean getSubgroupUseCoreComponent() {
        return false;
    }

    public String getSubgroupSymmetrizeType() {
        return null;
    }  // This should be an enumeration

    public boolean getSubgroupCreateBlockDiagram() {
        return false;
    }

    public boolean getSubgroupCreateDendrogram() {
        return false;
    }

    public boolean getSubgroupCreateMeasureValueDistribution() {
        return false;
    }

    public boolean getSubgroupCreateAttributeValueDistribution() {
        return false;
    }

    public List<String> getSubgroupCreateAttributeValueIds() {
        return null;
    }

    public boolean getSubgroupCreateGroupMembership() {
        return false;
    }

    public boolean getSubgroupCreateHierarchicalClusteringDiagram() {
        return false;
    }    // parameters for different clustering algorithms

    /**
     * Clique size and every group count are 0 here, and both automatic-group switches are false.
     */
    public int getSubgroupCliqueSize() {
        return 0;
    }

    public int getSubgroupNewmanNumberOfGroups() {
        return 0;
    }

    public boolean getSubgroupNewmanAutomaticNumberOfGroups() {
        return false;
    }

    public int getSubgroupGirvanNewmanNumberOfGroups() {
        return 0;
    }

    public boolean getSubgroupGirvanNewmanAutomaticNumberOfGroups() {
        return false;
    }

    public int getSubgroupConcorLevels() {
        return 0;
    }

    public boolean getSubgroupConcorUseCols() {
        return false;
    }

    public boolean getSubgroupConcorUseRows() {
        return false;
    }

    public String getSubgroupJohnsonRelationshipType() {
        return null;
    }

    public String getSubgroupJohnsonLinkMethod() {
        return null;
    }

    public int getSubgroupJohnsonNumberOfGroups() {
        return 0;
    }

    public String getSubgroupKMeansInitializeType() {
        return null;
    }

    public String getSubgroupKMeansClusterMethod() {
        return null;
    }     // These should be done with an enum

    // if this is empty, all the attributes are used
    public List<String> getSubgroupKMeansAttributeIds() {
        // A new empty list is built on every call, so adding ids to the returned list does not
        // change what the next call returns.
        return new ArrayList<String>();   // if this is empty, all attributes are used
    }

    /**
     * Boxes 0.0f into a Float on each call.
     */
    public Float getSubgroupKMeansAttributeWeight() {
        return 0.0f;
    }

    public int getSubgroupKMeansNumberOfGroups() {
        return 0;
    }

    public String getSubgroupAttributeId() {
        return null;
    } // for attributre modularity

    public boolean getSubgroupComponentsCombineIsolates() {
        return false;
    } // for components

    public boolean getSubgroupReturnSubgroupNetwork() {
        return false;
    }  // if this is false then subgroup networks are not returned

    /**
     * Both fog getters return null, not a FogParameters instance with its defaults.
     */
    public FogParameters getSubgroupKFogParameters() {
        return null;
    } // these are k-fog alog. parameters
    public FogParameters getSubgroupAlphaFogParameters() {
        return null;
    } // these are alpha-fog alog. parameters
//---------------------------------------------------------------------
// egonet-report parameters


    public List<ParameterNode> getEgonetNodes() {
        // Returns the live list; adding to it has the same effect as calling addEgonetNode.
        return egonetEgoNodes;
    }

    /**
     * Appends to whichever list is current, including one supplied by setEgonetNodes; if that list
     * was set to null this throws NullPointerException.
     */
    public void addEgonetNode(final ParameterNode pNode) {
        this.egonetEgoNodes.add(pNode);
    }

    /**
     * Stores the caller's list itself, so later edits by the caller show up here.
     */
    public void setEgonetNodes(final List<ParameterNode> pNodes) {
        this.egonetEgoNodes = pNodes;
    }

    /**
     * Radius defaults to 1; no range check is made, so 0 or negative values are stored as given.
     */
    public int getEgonetRadius() {
        return egonetRadius;
    }

    public void setEgonetRadius(final int pRadius) {
        this.egonetRadius = pRadius;
    }

    /**
     * Picture nodesets start as an empty list.
     */
    public List<ParameterNodeset> getEgonetPictureNodesets() {
        return egonetPictureNodesets;
    }

    public void setEgonetPictureNodesets(final List<ParameterNodeset> pNodesets) {
        this.egonetPictureNodesets = pNodesets;
    }

    public boolean getEgonetReturnNetworks() {
        return egonetReturnNetworks;
    }

    public void setEgonetReturnNetworks(final boolean pReturnNetworks) {
        this.egonetReturnNetworks = pReturnNetworks;
    }

//---------------------------------------------------------------------
// qap-report parameters

    public Graph getQapDependentGraph() {
        // Null until setQapDependentGraph is called.
        return qapDependentGraph;
    }

    public void setQapDependentGraph(final Graph pDependentGraph) {
        this.qapDependentGraph = pDependentGraph;
    }

    /**
     * Returns the live list; adding graphs to it changes the stored independent graphs.
     */
    public List<Graph> getQapIndependentGraphs() {
        return qapIndependentGraphs;
    }

    public void setQapIndependentGraphs(final List<Graph> pIndependentGraphs) {
        this.qapIndependentGraphs = pIndependentGraphs;
    }

    /**
     * Seed is stored as a double, default 0.
     */
    public double getQapRandomSeed() {
        return qapRandomSeed;
    }

    public void setQapRandomSeed(final double pSeed) {
        this.qapRandomSeed = pSeed;
    }

    public int getQapNumberOfPermutations() {
        return qapNumberOfPermutations;
    }

    /**
     * Stored as given with no range check; default 100.
     */
    public void setQapNumberOfPermutations(final int pPermutationCount) {
        this.qapNumberOfPermutations = pPermutationCount;
    }

    public boolean getQapCorrelation() {
        return qapCorrelation;
    }

    public void setQapCorrelation(final boolean pCorrelation) {
        this.qapCorrelation = pCorrelation;
    }

    public boolean getQapDekker() {
        return qapDekker;
    }

    public void setQapDekker(final boolean pDekker) {
        this.qapDekker = pDekker;
    }

    public boolean getQapYPermutation() {
        return qapYPermutation;
    }

    public void setQapYPermutation(final boolean pYPermutation) {
        this.qapYPermutation = pYPermutation;
    }

//---------------------------------------------------------------------
// mmv-report parameters

    public RankedEntityParameters getMmvRankedEntityParameters() {
        // Returns the shared holder, so editing its public fields changes the MMV ranking settings
        // without calling the setter.
        return mmvRankedEntityParameters;
    }

    public void setMmvRankedEntityParameters(final RankedEntityParameters pParameters) {
        this.mmvRankedEntityParameters = pParameters;
    }

    // return a list of IDs; if empty all entities in each nodeset is used
    public List<String> getMmvTrackedCrewIds() {
        // Live list, empty by default.
        return mmvTrackedCrewIds;
    }

    public void setMmvTrackedCrewIds(final List<String> pIds) {
        this.mmvTrackedCrewIds = pIds;
    }

    // return a list of IDs; if empty all entities in each nodeset is used
    public List<String> getMmvTrackedVesselIds() {
        return mmvTrackedVesselIds;
    }

    public void setMmvTrackedVesselIds(final List<String> pIds) {
        this.mmvTrackedVesselIds = pIds;
    }

//---------------------------------------------------------------------
// immediateImpact-replication-report parameters


    public RankedEntityParameters getImmediateImpactRankedEntityParameters() {
        // Returns the shared holder; edits to its public fields are seen by every later caller.
        return immediateImpactRankedEntityParameters;
    }

    public void setImmediateImpactRankedEntityParameters(final RankedEntityParameters pParameters) {
        this.immediateImpactRankedEntityParameters = pParameters;
    }

    /**
     * Isolation and node-addition analysis are both fixed on, while replication analysis below is
     * fixed off.
     */
    public boolean isImmediateImpactIsolationAnalysis() {
        return true;
    }

    public boolean isImmediateImpactNodeAdditionAnalysis() {
        return true;
    }

    // this is list of nodes to remove for different impact measure calculations
    // not used for replication analysis
    public List<ParameterNode> getImmediateImpactIsolationRemovalNodes() {
        // This list is the one replaced by setImmediateImpactNodes; the getter and setter names
        // differ but both use the same field.
        return immediateImpactRemoveNodes;
    }

    public void setImmediateImpactNodes(final List<ParameterNode> pNodes) {
        this.immediateImpactRemoveNodes = pNodes;
    }

//-----------------------
//---------------------------------------------------------------------
// replication analysis parameters
// this is just a stub and needs to be filled in

    public void immediateImpactRankCurrentNodesByDegree() {
    }


    // number of new nodes by measure
    // the key for all values is a match to the index in all-measures-networks
    public HashMap<String, Integer> getImmediateImpactNumNewNodes() {
        // Map from a string index to a count; no setter exists, so entries are put into the
        // returned map.
        return numNewNodes;
    }

    // this specifies the nodes to link to with the new nodes for
    // newly added nodes
    // the key for all values is a match to the index in all-measures-networks
    public List<ParameterNode> getImmediateImpactNodesToLinkToForRankedMeasure(final String pIndex) {
        // Returns the single shared nodesToLinkTo list; entries are added through the returned
        // reference since there is no setter.
        return nodesToLinkTo;
    }

    // This is for new nodes added by stochastic measures
    // the key for all values is a match to the index in all-measures-networks
    public List<OrgNode> getImmediateImpactNodesAndLinksForStochasticMeasure(final String pIndex) {
        // Returns the shared nodesAndLinks list of OrgNode objects, filled through the returned
        // reference.
        return nodesAndLinks;
    }

    // node are added to these nodesets
    public List<ParameterNodeset> getImmediateImpactAdditionNodesets() {
        // Shared list of target nodesets, empty until callers add to it.
        return nodesetsToAddTo;
    }


    // these are the assigned link types between a newly added node
    // and another node
    // the key for all values is a match to the index in all-measures-networks
    public HashMap<String, String> getImmediateImpactLinkNetworkTypes() {
        // Map from index to network type string, empty by default.
        return linkToNetworkTypes;
    }

    // these are the different ways to assign links between a newly added node
    // and another node
    public HashMap<String, LinkAdditionType> getImmediateImpactLinkAdditionTypes() {
        // Map from index to a LinkAdditionType value, empty by default.
        return linkAdditionTypes;
    }

    // prefix of nodes to be removed for each graph
    // the key for all values is a match to the index in all-measures-networks
    public HashMap<String, String> getImmediateImpactIsolationNodePrefixes() {
        // Map from index to node prefix string, empty by default.
        return nodePrefixes;
    }

    // this map gives the min and max ranges of links to be added for replication
    // analysis for each network
    // the key for all values is a match to the index in all-measures-networks
    public HashMap<String, MinMaxPair> getImmediateImpactReplicationLinkMinMaxRange() {
        // Map from index to a MinMaxPair; each entry supplies the link range for one network.
        return linkMinMaxRangeMap;
    }


//---------------------------------------------------------------------
// immediate impact isolation marker parameters

    public boolean getImmediateImpactVisualizeSphereOfInfluence() {
        // Visualization is on by default, with a radius of 1.
        return immediateImpactVisualizeSphereOfInfluence;
    }

    public void setImmediateImpactVisualizeSphereOfInfluence(final boolean pVisualize) {
        this.immediateImpactVisualizeSphereOfInfluence = pVisualize;
    }

    public int getImmediateImpactSphereOfInfluenceRadius() {
        return immediateImpactSphereOfInfluenceRadius;
    }

    /**
     * Stored without a range check.
     */
    public void setImmediateImpactSphereOfInfluenceRadius(final int pRadius) {
        this.immediateImpactSphereOfInfluenceRadius = pRadius;
    }

    // showAllNodesets these are nodesets for showing nodes not in graph
    // that should be isolates; this is only done for disctinct nodesets
    public boolean getImmediateImpactShowAllNodesets() {
        return immediateImpactShowAllNodesets;
    }

    public void setImmediateImpactShowAllNodesets(final boolean pShowAll) {
        this.immediateImpactShowAllNodesets = pShowAll;
    }

    /**
     * Starts as an empty list; the setter stores the caller's list itself.
     */
    public List<Nodeset> getImmediateImpactNodesets() {
        return immediateImpactNodesets;
    }

    public void setImmediateImpactNodesets(final List<Nodeset> pNodesets) {
        this.immediateImpactNodesets = pNodesets;
    }

    /**
     * Defaults to true through the package-private immediateImpactReturnNetwork field.
     */
    public boolean getImmediateImpactReturnImpactNetwork() {
        return immediateImpactReturnNetwork;
    }

    public void setImmediateImpactReturnImpactNetwork(final boolean pReturnNetwork) {
        this.immediateImpactReturnNetwork = pReturnNetwork;

    }

//---------------------------------------------------------------------
// immediate impact replication parameters

    public boolean isImmediateImpactReplicationAnalysis() {
        // Fixed false.
        return false;
    }

    /**
     * Returns the package-private field, 0 unless assigned within this package.
     */
    public int getImmediateImpactNumberOfReplications() {
        return immediateImpactNumberOfReplications;
    }

    // number of new node specified for each measure
    public Map<String, Integer> getImmediateImpactNodesToRemove() {
        // Returns null, not an empty map.
        return null;
    }



//---------------------------------------------------------------------
// core-network parameters

    // these are the graphs for which the k-core will be computed
    // if null, then use default list of graphs
    public List<Graph> getCoreNetworkGraphs() {
        // Starts as an empty list, not null; it becomes null only if the setter is given null.
        return coreNetworkGraphs;
    }

    public void setCoreNetworkGraphs(final List<Graph> graphs) {
        this.coreNetworkGraphs = graphs;
    }


//---------------------------------------------------------------------
// shortest-path-assessment parameters

    public List<Nodeset> getShortestPathNodesets() {
        // Empty list by default; the setter stores the caller's list itself.
        return shortestPathNodesets;
    }

    public void setShortestPathNodesets(final List<Nodeset> nodesets) {
        this.shortestPathNodesets = nodesets;
    }

    /**
     * Fixed null; no field backs either sweep node.
     */
    public OrgNode getShortestPathSourceNode() {
        return null;
    } // null means dont do source sweep

    public OrgNode getShortestPathTargetNode() {
        return null;
    } // null means dont do target sweep

//---------------------------------------------------------------------
// drill-down-analysis parameters
    public OrgNode getDrillDownNode1() {
        // All three drill-down getters return null, and the nodeset getter uses a raw List type.
        return null;
    }

    public OrgNode getDrillDownNode2() {
        return null;
    }

    public List getDrillDownNodesets() {
        return null;
    }

//---------------------------------------------------------------------
// intelligence-report parameters

    public RankedEntityParameters getIntelligenceRankedEntityParameters() {
        // Returns the shared holder, so edits to its public fields persist.
        return intelligenceRankedEntityParameters;
    }

    public void setIntelligenceRankedEntityParameters(final RankedEntityParameters pParameters) {
        this.intelligenceRankedEntityParameters = pParameters;
    }

    /**
     * Package-private and fixed true, so all five question analyses are on and only code in this
     * package can call these getters.
     */
    boolean getIntelligenceWhoAnalysis() {
        return true;
    }

    boolean getIntelligenceHowAnalysis() {
        return true;
    }

    boolean getIntelligenceWhereAnalysis() {
        return true;
    }

    boolean getIntelligenceWhatAnalysis() {
        return true;
    }

    boolean getIntelligenceWhyAnalysis() {
        return true;
    }

//---------------------------------------------------------------------
// management report parameters

    public RankedEntityParameters getManagementRankedEntityParameters() {
        // Returns the shared holder, so edits to its public fields persist.
        return managementRankedEntityParameters;
    }

    public void setManagementRankedEntityParameters(final RankedEntityParameters pParamters) {
        this.managementRankedEntityParameters = pParamters;
    }

    /**
     * Availability graphs are never returned through this class.
     */
    public boolean isManagementReturnAvailabilityGraphs() {
        return false;
    }

//---------------------------------------------------------------------
// mental-model report parameters

    public RankedEntityParameters getMentalModelRankedEntityParameters() {
        return mentalModelRankedEntityParameters;
    }

    public void setMentalModelRankedEntityParameters(final RankedEntityParameters pParamters) {
        this.mentalModelRankedEntityParameters = pParamters;
    }

    /**
     * Defaults to true.
     */
    public boolean getMentalModelComputeHammingDistances() {
        return mentalModelComputeHammingDistances;
    }

    public void setMentalModelComputeHammingDistances(final boolean pCompute) {
        this.mentalModelComputeHammingDistances = pCompute;
    }

    // this is list of values to use for central graph computation
    // one graph is created for each value
    // the value ID is an integer used to index an array of values
    public List<String> getMentalModelCentralGraphValues() {
        // Returns the live list, empty by default, holding one string per value id.
        return mentalModelCentralGraphValues;
    }

    public void setMentalModelCentralGraphValues(final List<String> pValues) {
        this.mentalModelCentralGraphValues = pValues;
    }

//---------------------------------------------------------------------
// influenceNet-assessment parameters

    public int getInfluenceNetNumberOfRankedEntities() {
        // Fixed values: 10 ranked entities, transform on and save on.
        return 10;
    }

    public boolean getInfluenceNetTransform() {
        return true;
    }

    public boolean getInfluenceNetSave() {
        return true;
    }

//---------------------------------------------------------------------
// key-change report parameters

    public RankedEntityParameters getKeyChangeRankedEntityParameters() {
        // Returns the shared holder, so edits to its public fields persist.
        return keyChangeRankedEntityParameters;
    }

    public void setKeyChangeRankedEntityParameters(final RankedEntityParameters pParameters) {
        this.keyChangeRankedEntityParameters = pParameters;
    }

//---------------------------------------------------------------------
// trails parameters

    public String getTrailsTrackingNodesetId()    // nodeset to track
    {
        // Null until setTrailsTrackingNodesetId runs.
        return trailsTrackingNodesetId;
    }

    public void setTrailsTrackingNodesetId(final String pNodesetId) {
        this.trailsTrackingNodesetId = pNodesetId;
    }

    /**
     * Live list, empty by default.
     */
    public List<String> getTrailsTrackingNodeIds() {
        return trailsTrackingNodeIds;
    } // node id to track

    /**
     * Replaces the list that getTrailsTrackingNodeIds returns, storing the caller's list itself.
     */
    public void setTrailsTrackNodeIds(final List<String> trackIds) {
        this.trailsTrackingNodeIds = trackIds;
    }

    public String getTrailsTrackThroughNodesetId()    // nodesets to track through
    {
        // Null until set.
        return trailsTrackThroughNodesetId;
    }

    public void setTrailsTrackThroughNodesetId(String nodesetId) {
        this.trailsTrackThroughNodesetId = nodesetId;
    }

    /**
     * Multi-tracking is off by default.
     */
    public boolean getTrailsAllowMultiTracking() {
        return allowMultiTracking;
    }

    public void setTrailsAllowMultiTracking(boolean allow) {
        this.allowMultiTracking = allow;
    }

    /**
     * Starts from new String() rather than null.
     */
    public String getTrailsCriticalAttributeId() {
        return trailsCriticalAttributeId;
    }

    public void setTrailsCriticalAttributeId(final String criticalAttributeId) {
        this.trailsCriticalAttributeId = criticalAttributeId;
    }

    public String getTrailsCriticalAttributeValue() {
        return trailsCriticalAttributeValue;
    }

    public void setTrailsCriticalAttributeValue(final String criticalAttributeValue) {
        this.trailsCriticalAttributeValue = criticalAttributeValue;
    }

//---------------------------------------------------------------------
// simmelian-analysis parameters

    public List<Graph> getSimmelianGraphs() {
        // Live list, empty by default.
        return simmelianGraphs;
    }

    public void setSimmelianGraphs(List<Graph> pGraphs) {
        this.simmelianGraphs = pGraphs;
    }

    public boolean getSimmelianDoAsymmetric() {
        return simmelianDoAsymmetric;
    }

    /**
     * Sets the field read by getSimmelianDoAsymmetric.
     */
    public void setSimmelianAsymmetric(final boolean value) {
        simmelianDoAsymmetric = value;
    }

    public boolean getSimmelianDoSymmetric() {
        return simmelianDoSymmetric;
    }

    public void setSimmelianDoSymmetric(final boolean value) {
        simmelianDoSymmetric = value;
    }

    public boolean getSimmelianDoSimmelian() {
        return simmelianDoSimmelian;
    }

    public void setSimmelianDoSimmelian(final boolean pDoSimmelian) {
        this.simmelianDoSimmelian = pDoSimmelian;
    }

    public boolean getSimmelianReturnPartitionGraphs() {
        return simmelianReturnPartitionGraphs;
    }

    public void setSimmelianReturnPartitionGraphs(final boolean pReturnGraphs) {
        this.simmelianReturnPartitionGraphs = pReturnGraphs;
    }

//---------------------------------------------------------------------
// unique-trails parameters

    public int getUniqueTrailsNumberOfTrailClusters() {
        // Default 2; the setter stores any int without a check.
        return uniqueTrailsNumberOfTrailClusters;
    }

    public void setUniqueTrailsNumberOfTrailClusters(int value) {
        uniqueTrailsNumberOfTrailClusters = value;
    }

    public int getUniqueTrailsNumberOfLocationClusters() {
        return uniqueTrailsNumberOfLocationClusters;
    }

    public void setUniqueTrailsNumberOfLocationClusters(int value) {
        uniqueTrailsNumberOfLocationClusters = value;
    }

    /********************************************************************
     *     Locations Parameters
     *    These include # of ranked locations
     ******************************************************************* */
    public RankedEntityParameters getLocationRankedEntityParameters() {
        // Returns the shared holder, so edits to its public fields persist.
        return locationRankedEntityParameters;
    }

    public void setLocationRankedEntityParameters(final RankedEntityParameters pParameters) {
        this.locationRankedEntityParameters = pParameters;
    }

    /********************************************************************
     *     Events Parameters
     *    These include # of ranked Events
     ******************************************************************* */
    public RankedEntityParameters getEventRankedEntityParameters() {
        // Returns the shared holder, so edits to its public fields persist.
        return eventRankedEntityParameters;
    }

    public void setEventRankedEntityParameters(final RankedEntityParameters pParameters) {
        this.eventRankedEntityParameters = pParameters;
    }

//---------------------------------------------------------------------
// public-health parameters

    public String getPublicHealthAttributeId() {
        // Attribute id null, strongest-ties data off, and 2 decimal places, independent of
        // getDecimalPrecision.
        return null;
    }

    public boolean isPublicHealthStrongestTiesData() {
        return false;
    }

    public int getPublicHealthDecimalPrecision() {
        return 2;
    }

//---------------------------------------------------------------------
// belief-propagation parameters

    public List<BeliefPropagationReport.NodeBeliefTrend> getBeliefPropagationNodeBeliefTrendList() {
        // New empty list on each call, so additions by a caller are not kept.
        return new ArrayList<BeliefPropagationReport.NodeBeliefTrend>();
    }

    public RankedEntityParameters getBeliefPropagationRankedEntityParameters() {
        return beliefPropagationRankedEntityParameters;
    }

    public void setBeliefPropagationRankedEntityParameters(final RankedEntityParameters pParameters) {
        this.beliefPropagationRankedEntityParameters = pParameters;
    }

    /**
     * Friedkin settings are fixed: enabled, 100 iterations and alpha 0.5.
     */
    public boolean isBeliefPropagationFriedkin() {
        return true;
    }

    public int getBeliefPropagationFriedkinMaxIterations() {
        return 100;
    }

    public double getBeliefPropagationFriedkinAlpha() {
        return 0.5;
    }

    /**
     * Reads the public field, so both direct assignment and the setter affect this result.
     */
    public boolean isBeliefPropagationAutomaticallyComputeBeliefNodes() {
        return this.beliefPropagationAutomaticallyComputeBeliefNodes;
    }

    public void setBeliefPropagationAutomaticallyComputeBeliefNodes(final boolean pAutoCompute) {
        this.beliefPropagationAutomaticallyComputeBeliefNodes = pAutoCompute;
    }

    /**
     * Returns the boxed field, 10 by default.
     */
    public Integer getBeliefPropagationAutomaticallyComputeNumberOfNodes() {
        return this.beliefPropagationAutomaticallyComputeNumberOfNodes;
    }

    public void setBeliefPropagationAutomaticallyComputeNumberOfNodes(final int pNumberOfNodes) {
        this.beliefPropagationAutomaticallyComputeNumberOfNodes = pNumberOfNodes;
    }

    /**
     * Null until the setter runs.
     */
    public ParameterNodeset getBeliefPropagationBeliefNodeset() {
        return this.beliefPropagationBeliefNodeset;
    }

    public void setBeliefPropagationBeliefNodeset(final ParameterNodeset pNodeset)
    {
        this.beliefPropagationBeliefNodeset = pNodeset;
    }

    /**
     * Null until set, not an empty list.
     */
    public List<ParameterNode> getBeliefPropagationBeliefNodeList() {
        return this.beliefPropagationBeliefNodeList;
    }

    public void setBeliefPropagationBeliefNodeList(final List<ParameterNode> pBeliefs)
    {
        this.beliefPropagationBeliefNodeList = pBeliefs;
    }

    /**
     * Null until set, not an empty list.
     */
    public List<ParameterNodeset> getBeliefPropagationNodesetList() {
        return this.beliefPropagationNodesetList;
    }

    public void setBeliefPropagationNodesetList(final List<ParameterNodeset> pNodesets)
    {
        this.beliefPropagationNodesetList = pNodesets;
    }


//---------------------------------------------------------------------
// content-analysis parameters

    public RankedEntityParameters getContentAnalysisRankedEntityParameters() {
        // Returns the shared holder, so edits to its public fields persist.
        return contentAnalysisRankedEntityParameters;
    }

    public void setContentAnalysisRankedEntityParameters(final RankedEntityParameters pParameters) {
        this.contentAnalysisRankedEntityParameters = pParameters;
    }

// return semantic network even if no input graphs
    public boolean getContentAnalysisReturnSemanticNetwork() {
        // Defaults to true.
        return contentAnalysisReturnSemanticNetwork;
    }

    public void setContentAnalysisReturnSemanticNetwork(final boolean pReturnSemanticNetwork) {
        this.contentAnalysisReturnSemanticNetwork = pReturnSemanticNetwork;
    }

        // return frequency attribute; this will be used to to weight ties
    // otherwise each value is 1
    public String getContentAnalysisFrequencyAttributeId()
    {
        // Null until set.
        return this.contentAnalysisFrequencyAttributeId;
    }

    public void setContentAnalysisFrequencyAttributeId(final String pAttributeId)
    {
        this.contentAnalysisFrequencyAttributeId = pAttributeId;
    }


//---------------------------------------------------------------------
// capabilities-assessment parameters

    public RankedEntityParameters getCapabilitiesRankedEntityParameters() {
        // Returns the shared holder, so edits to its public fields persist.
        return capabilitiesRankedEntityParameters;
    }

    public void setCapabilitiesRankedEntityParameters(final RankedEntityParameters pParameters) {
        this.capabilitiesRankedEntityParameters = pParameters;
    }

//---------------------------------------------------------------------
// statistical-network-monitoring parameters
// these are used for monitoring one or more measures against N stochastic
// control networks; each input graph is compared separately by control
// group

     public boolean getStatisticalNetworkMonitoringShewhart()  // do shewhart charts
    {
        // Returns false unless the package-private field is assigned directly, since no setter
        // exists.
        return this.statisticalNetworkMonitoringShewhart;

    }

   public  boolean getStatisticalNetworkMonitoringCusum()  // do cusum charts
    {
        // Returns false unless the package-private field is assigned directly, since no setter
        // exists.
        return this.statisticalNetworkMonitoringCUSUM;

    }

    // number of control networks
   public Integer getStatisticalNetworkMonitoringNumberOfControlNetworks()
    {
        // Autoboxes the int field, 0 by default.
        return this.statisticalNetworkMonitoringNumberOfControlNetworks;
    }


    // risk value
   public Float getStatisticalNetworkMonitoringRiskValue()
    {
        // Autoboxes the float field, 0.0 by default.
        return this.statisticalNetworkMonitoringRiskValue;
    }

    // this is standardized change for CUSUM
     Float getStatisticalNetworkMonitoringStandardizedChange()
    {
        // Package-private; boxes the float field, 0.0 by default.
        return this.statisticalNetworkMonitoringStandardizedChange;
    }

    // this is decision interval for CUSUM
     Float getStatisticalNetworkMonitoringDecisionInterval()
    {
        // Package-private; boxes the float field, 0.0 by default.
        return this.statisticalNetworkMonitoringDecisionInterval;
    }


    // these are Ids scripts that define custom measures
    // if empty, measure ALL
   public List<String> getStatisticalNetworkMonitoringMeasureIds()
    {
        // Null by default, because the field has no initializer.
        return this.statisticalNetworkMonitoringMeasureIds;
    }

    // return global control network
  public   Graph getStatisticalNetworkMonitoringGraph()
    {
        // Null by default, because the field has no initializer.
        return this.statisticalNetworkMonitoringGraph;
    }

//---------------------------------------------------------------------

    public RankedEntityParameters getPartOfSpeechRankedEntityParameters() {
        // Returns the shared holder, so edits to its public fields persist.
        return partOfSpeechRankedEntityParameters;
    }

    public void setPartOfSpeechRankedEntityParameters(final RankedEntityParameters pParameters) {
        this.partOfSpeechRankedEntityParameters = pParameters;

    }

    // return frequency attribute if there is one
    public String getPartOfSpeechFrequencyAttributeId() {
        // Null until set.
        return partOfSpeechFrequencyAttributeId;
    }

    public void setPartOfSpeechFrequencyAttributeId(final String pAttributeId) {
        this.partOfSpeechFrequencyAttributeId = pAttributeId;
    }

    // get attribute Id of nodes used to run analysis {semantic attribute)
    public String getPartOfSpeechAttributeId() {
        // Null until set.
        return this.partOfSpeechAttributeId;
    }

    public void setPartOfSpeechAttributeId(final String pAttributeId) {
        partOfSpeechAttributeId = pAttributeId;
    }

    /**
     * Fixed false.
     */
    public boolean getPartOfSpeechCreateNetworks() {
        return false;
    }

//---------------------------------------------------------------------
// local-patterns parameters

    public String getLocalPatternsGraphId() {
        // Null unless assigned from this package, since there is no setter.
        return this.localPatternsGraphId;
    }

    /**
     * Single-mode and all-mode are both fixed false.
     */
    public boolean getLocalPatternsSingleMode() {
        return false;
    }

    public boolean getLocalPatternsAllMode() {
        return false;
    }

    public String getLocalPatternsEgoId() {
        return this.localPatternsEgoId;
    }

     /**
      * Package-private and false by default.
      */
     boolean getLocalPatternsReturnNetworks()
    {
        return this.localPatternsReturnNetworks;
    }


    /**
     * Pattern switches are all fixed false, with boxed minimums: clique 3, hidden clique 3, star
     * 2, and checkerboard 2 tiles of size 3 at density 0.9.
     */
    public boolean getLocalPatternsIsClique() {
        return false;
    }

    public Integer getLocalPatternsMinCliqueSize() {
        return 3;
    }

    public boolean getLocalPatternsIsHiddenClique() {
        return false;
    }

    public Integer getLocalPatternsMinHiddenCliqueSize() {
        return 3;
    }

    public boolean getLocalPatternsIsStar() {
        return false;
    }

    public Integer getLocalPatternsMinStarSize() {
        return 2;
    }

    public boolean getLocalPatternsIsCheckerboard() {
        return false;
    }

    public Integer getLocalPatternsCheckerboardMinTiles() {
        return 2;
    }

    public Double getLocalPatternsCheckerboardMinTileDensity() {
        return 0.9;
    }

    public Integer getLocalPatternsCheckerboardMinTileSize() {
        return 3;
    }

    //---------------------------------------------------------------------
// SNA-Geo parameters     

    public RankedEntityParameters getSNARankedEntityParameters() {
        // Returns the shared holder; it has no setter, so changes are made by editing its public
        // fields.
        return this.snaRankedEntityParameters;
    }

    // this sets the graphs to perform the SNA on
    public List<Graph> getSNAInputGraphs() {
        // New empty list on each call.
        return new ArrayList<Graph>();
    }

    /**
     * Whole meta-matrix analysis off and network pictures on.
     */
    public boolean isSNAEntireMetaMatrix() {
        return false;
    }

    public boolean isSNACreateNetworkPictures() {
        return true;
    }

//---------------------------------------------------------------------
// statistics-distribution parameters

    public String getStatisticalDistributionGraphId() {
        // All three statistical-distribution getters return null.
        return null;
    }

    public String getStatisticalDistributionMeasureId() {
        return null;
    }

    public List<String> getStatisticalDistributionDistributions() {
        return null;
    }

//---------------------------------------------------------------------
// attack-comparison

    public OptimizerModel getOptimizerModel() {
        // Null; no optimizer model is held by this class.
        return null;
    }

//---------------------------------------------------------------------
// missing-link-analysis parameters

    public Graph getMissingLinksSelectedGraph() {
        // Graph null, and every missing-link method switch false.
        return null;
    }

    public boolean isMissingLinksUniformRandomLinks() {
        return false;
    }

    public boolean isMissingLinksPopularity() {
        return false;
    }

    public boolean isMissingLinksHeidarianBalance() {
        return false;
    }

    public boolean isMissingLinksHeidarianBalanceToQuiesence() {
        return false;
    }

    public boolean isMissingLinksAttribute() {
        return false;
    }

    /**
     * Builds a new String object on each call rather than returning null.
     */
    public String getMissingLinksAttributeId() {
        return new String();
    }

//---------------------------------------------------------------------
// missing-link-correlation parameters

    public List<String> getMissingLinksCorrelationMeasures() {
        // Both correlation lists are null.
        return null;
    }

    public List<String> getMissingLinksCorrelationInputGraphs() {
        return null;
    }

//---------------------------------------------------------------------
// missing-link-replication parameters

    public boolean isMissingLinkReplicationAnalysis() {
        // Replication off, with count and percentage both 0.
        return false;
    }

    public int getMissingLinkReplicationCount() {
        return 0;
    }

    public int getMissingLinkReplicationPercentLinksToRemove() {
        return 0;
    }

//---------------------------------------------------------------------
// network-distribution parameters

    public RankedEntityParameters getNetworkDistributionNumberOfRankedEntityParameters() {
        // Returns null, unlike most RankedEntityParameters getters here, which return a field
        // holding a holder.
        return null;
    }

    /**
     * All symmetric-difference switches false and lossy percentage 0.0.
     */
    public boolean isNetworkDistributionComputeSymmetricDifferences() {
        return false;
    }

    public boolean isNetworkDistributionReturnSymmetricDifferences() {
        return false;
    }

    public boolean isNetworkDistributionSaveSymmetricDifferences() {
        return false;
    }

    public double getNetworkDistributionLossyPercentage() {
        return 0.0;
    }

//---------------------------------------------------------------------
// critical-sets-analysis parameters

    public Graph getCriticalSetsGraph() {
        // Null graph, both modes off, set size and iterations 0.
        return null;
    }

    public boolean isCriticalSetsDiffusion() {
        return false;
    }

    public boolean isCriticalSetsFragmentation() {
        return false;
    }

    public int getCriticalSetsSetSize() {
        return 0;
    }

    public boolean isCriticalSetReturnNetwork() {
        return false;
    }

    public int getCriticalSetsIterations() {
        return 0;
    }

//---------------------------------------------------------------------
// geospatial-assessment parameters

    public Nodeset getGeospatialAssessmentLocationNodeset() {
        // Location nodeset and selected graphs null, grouping off with distance 0.
        return null;
    }

    public List<Graph> getGeospatialAssessmentSelectedGraphs() {
        return null;
    }

    public boolean isGeospatialAssessmentGroupLocations() {
        return false;
    }

    public float getGeospatialAssessmentGroupLocationDistance() {
        return 0f;
    }

    // return both matrix and proportion
    public boolean getGeospatialAssessmentReturnLocationNetwork() {
        // Fixed false.
        return false;
    }

    // this is the number of links to show sorted by location
    public int getGeospatialAssessmentNumberOfTopLinks() {
        // Fixed at 10.
        return 10;
    }

    public boolean isGeospatialAssessmentUseLocationDistancesGraph() {
        return false;
    }

    /**
     * Null, and use of the distance graph is off.
     */
    public Graph getGeospatialAssessmentLocationDistanceGraph() {
        return null;
    }

//---------------------------------------------------------------------    
// communication-assessment parameters

    public RankedEntityParameters getCommunicationAssessmentRankedEntityParameters() {
        // Null.
        return null;
    }

//---------------------------------------------------------------------
// terrorist-ideology-and-violence-report parameters

    public RankedEntityParameters getTaviRankedEntityParameters() {
        // Tavi getters return null or false except getTaviAnalyses, which builds a new empty list
        // per call.
        return null;
    }

    public ParameterNode getTaviEgoNode() {
        return null;
    }

    public Graph getTaviTrackingGraph() {
        return null;
    }

    public boolean getTaviReturnNetworks() {
        return false;
    }

    public List<TaviReportPanel.Analyses> getTaviAnalyses() {
        return new ArrayList<TaviReportPanel.Analyses>();
    }

//---------------------------------------------------------------------
// rules-of-engagement-report parameters

    public RankedEntityParameters getRulesOfEngagementRankedEntityParameters() {
        // Every rules-of-engagement getter returns null.
        return null;
    }

    public RulesOfEngagementReportPanel.AnalysisType getRulesOfEngagementAnalysisType() {
        return null;
    }

    public ParameterNode getRulesOfEngagementSpecificArticle() {
        return null;
    } // this is the rules-of-engagement to check

    public List<ParameterNode> getRulesOfEngagementSearchTerms() {
        return null;
    }

    public String getRulesOfEngagementHistoricalNetworkId() {
        return null;
    } // historical inputs networks

    public String getRulesOfEngagementCurrentNetworkId() {
        return null;
    } // input current network

    public String getRulesOfEngagementMissionNetworkId() {
        return null;
    } // mission networks

//---------------------------------------------------------------------
// medical-health-report parameters

    public String getMedicalHealthUnit() {
        // All medical-health getters return null, including the outcome map.
        return null;
    }

    public String getMedicalHealthShift() {
        return null;
    }

    public String getMedicalHealthDate() {
        return null;
    }

    public Map<String, EnumMap<MedicalHealthReportPanel.PerformanceOutcome, Integer>> getPerformanceOutcomeValues() {
        return null;
    }





}
