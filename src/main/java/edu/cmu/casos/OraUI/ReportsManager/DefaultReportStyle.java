/*
 * Holds the settings that one report run reads, grouped by analysis section, with a default for
 * each. Callers fill in the meta-matrix series, the data source, the output location, the selected
 * report and any per-section values. Later code reads them back through getters. Many getters
 * return a fixed constant (null, false, zero or a set number) with no backing field. Others read
 * fields that setters or add methods change. Most list and map getters return the live field, so
 * changes made through them persist. Four nested types carry node, nodeset, clustering and ranking
 * parameters in plain fields.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.RulesOfEngagementReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TaviReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LinkAdditionType;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel;
import edu.cmu.casos.OraUI.mainview.topicAnalysis.TopicAnalysisParameters;
import edu.cmu.casos.Utils.controls.MinMaxPair;
import edu.cmu.casos.beliefpropagation.BeliefPropagationReport;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain mutable settings holder. No method here synchronizes access to its fields, and no setter
 * checks or copies what it is given.
 */
public class DefaultReportStyle
{

    private static final List<String> EMPTY_STRING_LIST = new ArrayList<String>();

    /**
     * Null until setDataSouce is called, so getDataSource can return null.
     */
    private DataSource dataSource = null;
    /**
     * Created once and never reassigned. Both add methods append to this same series, and
     * getMetaMatrixSeries always hands out this instance.
     */
    private final MetaMatrixCompoundSeries metaMatrixSeries = new MetaMatrixCompoundSeries();

    /**
     * Starts as a TransformParameters built with false. The conform and union getters read through
     * whatever object is stored here, so it must not be set to null while they are in use.
     */
    private TransformParameters transformParameters = new TransformParameters(false);
    /**
     * This field and the next two stay null until their setters run.
     */
    private MeasureManagerModel measureManagerModel;
    private OraReport.ReportData selectedReport;
    private String outputLocation;


    public MetaMatrix getFirstOrganization()
    {
        // Takes whatever the series' iterator yields first and casts it to MetaMatrix. Call it
        // only after addMetaMatrix or addMetaMatrixCollection has put at least one matrix in,
        // because an empty series has no first element to give.
        return (MetaMatrix) metaMatrixSeries.iterator().next();
    }

    public void addMetaMatrix(MetaMatrix... matrixs)
    {
        // The varargs array goes to the series as one argument. A call with no arguments passes an
        // empty array, not null.
        metaMatrixSeries.add(matrixs);
    }

    public void addMetaMatrixCollection(Collection<MetaMatrix> matrixCollection)
    {
        // Hands the whole collection to the series in one call rather than adding element by
        // element.
        metaMatrixSeries.add(matrixCollection);
    }

    public IMetaMatrixSeries getMetaMatrixSeries()
    {
        // Returns the live series under its interface type, so later additions show up through the
        // reference the caller already holds.
        return metaMatrixSeries;
    }

    public void setDataSouce(DataSource dataSource)
    {
        // Stores the reference as given; passing null clears the data source.
        this.dataSource = dataSource;
    }

    public DataSource getDataSource()
    {
        return dataSource;
    }


    public boolean isMeasurePercentageScale(boolean defaultPercentageScale)
    {
        // Returns false whatever defaultPercentageScale holds; the argument is not read.
        return false;
    }

    public String getHeaderText()
    {
        // Null here and in getFooterText, so callers must treat a null result as no header or
        // footer text.
        return null;
    }

    public String getFooterText()
    {
        return null;
    }

    public Integer getDecimalPrecision()
    {
        // Returns a boxed 4, which is the general precision. The public health section uses its
        // own value of 2.
        return 4;
    }

    public String getDecimalFormat()
    {
        return "fixed";
    }

    public boolean enableFlashCharts()
    {
        return false;
    }

    /**
     * Package-private and preset from OraConstants; setFlashChartsDirectory replaces it, and the
     * getter returns whichever value was set last.
     */
    String flashChartsDirectory = OraConstants.FLASH_CHARTS_SOURCE_DIRECTORY;
    /**
     * Preset from OraConstants the same way and paired with the JavaScript class getter and setter
     * below.
     */
    String flashChartsJavaClass = OraConstants.FLASH_CHARTS_SOURCE_JAVA_SCRIPT_CLASS;

    public String getFlashChartsDirectory()
    {
        return flashChartsDirectory;
    }

    public void setFlashChartsDirectory(String flashChartsDirectory)
    {
        this.flashChartsDirectory = flashChartsDirectory;
    }

    public String getFlashChartsJavaScriptClass()
    {
        return flashChartsJavaClass;
    }

    public void setFlashChartsJavaScriptClass(String flashChartsJavaClass)
    {
        this.flashChartsJavaClass = flashChartsJavaClass;
    }

    // calculate transform
    public TransformParameters getTransformParameters()
    {
        // Returns the stored object itself. Changing its fields changes what
        // getTransformConformMatrices and getTransformCreateUnionMatrices report, with no call to
        // setTransformParameters.
        return transformParameters;
    }

    public void setTransformParameters(TransformParameters transformParameters)
    {
        // Replaces the whole parameter object. A null here makes both transform flag getters fail
        // when they dereference it.
        this.transformParameters = transformParameters;
    }

    public boolean getTransformConformMatrices()
    {
        // Reads the conform field straight from the current parameter object on every call, so the
        // answer follows any later change to that object.
        return this.transformParameters.conform;
    }

    public boolean getTransformCreateUnionMatrices()
    {
        // Reads createUnionMatrices from the current parameter object, under the same null rule as
        // the conform getter.
        return this.transformParameters.createUnionMatrices;
    }


    // calculate measures
    public MeasureManagerModel getMeasureManagerModel()
    {
        // Null until setMeasureManagerModel is called.
        return measureManagerModel;
    }

    public void setMeasureManagerModel(MeasureManagerModel measureManagerModel)
    {
        this.measureManagerModel = measureManagerModel;
    }

    public String getOutputLocation()
    {
        // Null until setOutputLocation is called. No path check or normalization happens here.
        return outputLocation;
    }

    public void setOutputLocation(String outputLocation)
    {
        this.outputLocation = outputLocation;
    }

    public OraReport.ReportData getSelectedReport()
    {
        // Null until setSelectedReport stores a report.
        return selectedReport;
    }

    public void setSelectedReport(OraReport.ReportData selectedReport)
    {
        this.selectedReport = selectedReport;
    }



    /**
     * Pairs a directory with a list of file names. Both fields are protected and null until set,
     * so either getter can return null on a fresh instance.
     */
    public static class DataSource
    {
        protected String directory = null;
        protected List<String> filenameList = null;

        /**
         * @return the directory
         */
        public String getDirectory()
        {
            return directory;
        }

        /**
         * @param directory the directory to set
         */
        public void setDirectory(String directory)
        {
            this.directory = directory;
        }

        /**
         * @return the filenameList
         */
        public List<String> getFilenameList()
        {
            // Returns the stored list unchanged, which may be null, a caller's list or the
            // fixed-size list from the varargs setter.
            return filenameList;
        }

        /**
         * @param filenameList the filenameList to set
         */
        public void setFilenameList(List<String> filenameList)
        {
            // Keeps the caller's list by reference, so later changes to that list show through
            // getFilenameList.
            this.filenameList = filenameList;
        }

        public void setFilenameList(String... filenames)
        {
            // Arrays.asList gives a fixed-size list backed by the varargs array: set works, but
            // add or remove throws UnsupportedOperationException. Passing a List picks the other
            // overload, because that overload's List type matches more specifically.
            this.filenameList = (Arrays.asList(filenames));
        }


    }

    /*-------------------------------------------------------------
     *      All Measures
     *-------------------------------------------------------------*/

    public boolean getAllMeasuresShowAllNodes()
    {
        // Constant true; this and the other All Measures getters have no backing field.
        return true;
    }

    /** @return true if should create meta-matrices; otherwise, false */
    public boolean isAllMeasuresCreateMetaMatrix()
    {
        return false;
    }

    public int getAllMeasuresNumberOfTopRanked()
    {
        // Zero top-ranked entries by default.
        return 0;
    }

    public List<Graph> getAllMeasuresGraphs()
    {
        // Null rather than an empty list, as is getAllMeasuresNodesets, so callers must check
        // before iterating.
        return null;
    }

    public List<Nodeset> getAllMeasuresNodesets()
    {
        return null;
    }


    /*-------------------------------------------------------------
    *      Subgroup Analysis
    *-------------------------------------------------------------*/

    public boolean isSubgroupBimodalAnalysis()
    {
        return false;
    }

    public List<Nodeset> getSubgroupSourceNodesets()
    {
        // A new empty list on every call, so anything a caller adds to it is lost and never seen
        // by the next call.
        return new ArrayList<Nodeset>();
    }


    /**
     * Defaults to true and, unlike the constant subgroup getters, can be changed through
     * setSubgroupCreateMetaMatrix.
     */
    private boolean subgroupCreateMetaMatrix = true;

    public boolean isSubgroupCreateMetaMatrix()
    {
        return subgroupCreateMetaMatrix;
    }

    public void setSubgroupCreateMetaMatrix(boolean subgroupCreateMetaMatrix)
    {
        this.subgroupCreateMetaMatrix = subgroupCreateMetaMatrix;
    }

    public OrganizationFactory.NodesetType getSubgroupCreateMetaMatrixNodesetType()
    {
        // Null here and in the nodeset-id getter below, so no nodeset type or id is preset for a
        // created meta-matrix.
        return null;
    }

    public String getSubgroupCreateMetaMatrixNodesetId()
    {
        return null;
    }

    /**
     * Live list: addSubgroupClusteringAlgorithm appends in call order, keeps duplicates and does
     * no validation of the name.
     */
    private List<String> subgroupClusteringAlgorithms = new ArrayList<String>();

    public List<String> getSubgroupClusteringAlgorithms()
    {
        return subgroupClusteringAlgorithms;
    }

    public void addSubgroupClusteringAlgorithm(String clusterAlgorithm)
    {
        subgroupClusteringAlgorithms.add(clusterAlgorithm);
    }

    /**
     * Live list of input graphs. Each add appends, and the getter returns this same list, so
     * callers may also edit it directly.
     */
    private List<Graph> subgroupInputGraphs = new ArrayList<Graph>();

    public List<Graph> getSubgroupInputGraphs()
    {
        return subgroupInputGraphs;
    }

    public void addSubgroupInputGraph(Graph inputGraph)
    {
        subgroupInputGraphs.add(inputGraph);
    }

    public boolean getSubgroupRemovePendants()
    {
        return false;
    }

    public boolean getSubgroupRemoveIsolates()
    {
        return false;
    }

    public boolean getSubgroupSymmetrize()
    {
        return false;
    }

    public boolean getSubgroupUseCoreComponent()
    {
        return false;
    }

    public String getSubgroupSymmetrizeType()
    {
        // Null symmetrize type; getSubgroupSymmetrize is also false by default.
        return null;
    }

    public boolean getSubgroupCreateGroupMembership()
    {
        // Group membership and co-membership output both default to true; every other subgroup
        // output flag here is false.
        return true;
    }

    public boolean getSubgroupCreateGroupCoMembership()
    {
        return true;
    }

    public boolean getSubgroupCreateBlockDiagram()
    {
        return false;
    }

    public String getSubgroupBlockModelMethod()
    {
        return null;
    }

    public boolean getSubgroupCreateDendrogram()
    {
        return false;
    }

    public boolean getSubgroupCreateMeasureValueDistribution()
    {
        return false;
    }

    public boolean getSubgroupCreateAttributeValueDistribution()
    {
        return false;
    }

    public List<String> getSubgroupCreateAttributeValueIds()
    {
        return null;
    }

    public boolean getSubgroupCreateHierarchicalClusteringDiagram()
    {
        return false;
    }

    public int getSubgroupNewmanNumberOfGroups()
    {
        // For Newman the count is 0 with automatic selection on (true below). Girvan-Newman pairs
        // a count of 0 with automatic selection off.
        return 0;
    }

    public boolean getSubgroupNewmanAutomaticNumberOfGroups()
    {
        return true;
    }


    public int getSubgroupGirvanNewmanNumberOfGroups()
    {
        return 0;
    }

    public boolean getSubgroupGirvanNewmanAutomaticNumberOfGroups()
    {
        // False, unlike the Newman automatic flag, so this section starts with a group count of 0
        // and no automatic selection.
        return false;
    }

    public int getSubgroupConcorLevels()
    {
        return 0;
    }

    public boolean getSubgroupConcorUseCols()
    {
        return false;
    }

    public boolean getSubgroupConcorUseRows()
    {
        return false;
    }

    public String getSubgroupJohnsonRelationshipType()
    {
        return null;
    }

    public String getSubgroupJohnsonLinkMethod()
    {
        return null;
    }

    public int getSubgroupJohnsonNumberOfGroups()
    {
        return 0;
    }

    public String getSubgroupKMeansInitializeType()
    {
        return null;
    }

    public String getSubgroupKMeansClusterMethod()
    {
        return null;
    }

    public List<String> getSubgroupKMeansAttributeIds()
    {
        // Another fresh empty list per call; edits to it are not kept between calls.
        return new ArrayList<String>();
    }

    public Float getSubgroupKMeansAttributeWeight()
    {
        // Returns a boxed 0f, never null.
        return 0f;
    }

    public int getSubgroupKMeansNumberOfGroups()
    {
        return 0;
    }

    public String getSubgroupAttributeId()
    {
        return null;
    }

    public boolean getSubgroupComponentsCombineIsolates()
    {
        return false;
    }

    public boolean getSubgroupReturnSubgroupNetwork()
    {
        return false;
    }


    public boolean isAddSubgroupNetworkToInput()
    {
        return false;
    }

    /**
     * Null for both K and alpha Fog parameters. A caller needing values must build a
     * FogParameters, whose fields carry the defaults.
     */
    public FogParameters getSubgroupKFogParameters()
    {
        return null;
    }

    public FogParameters getSubgroupAlphaFogParameters()
    {
        return null;
    }

    public TopicAnalysisParameters getSubgroupLsaParameters()
    {
        return null;
    }

    public TopicAnalysisParameters getSubgroupLdaParameters()
    {
        return null;
    }

    public GraphPatternAlgorithmParameters getSubgroupPatternsParameters()
    {
        return null;
    }

    /**
     * Package-private fields with defaults: source clustering on, 4 trees per node, tree size 4,
     * alpha 0.5, 100 iterations and 2 groups.
     */
    public static class FogParameters
    {
        boolean clusterSourceNodes = true;
        int treesPerNode = 4;
        int treeSize = 4;
        float alpha = 0.5f;
        int iterations = 100;
        int groupCount = 2;
    }


    /*-------------------------------------------------------------
     *      Egonet (Ego Networks)
     *-------------------------------------------------------------*/

    private List<ParameterNode> egonetEgoNodes = new ArrayList<ParameterNode>();

    public List<ParameterNode> getEgonetNodes()
    {
        // Returns the live list, so it reflects both addEgonetNode calls and any list installed by
        // setEgonetNodes.
        return egonetEgoNodes;
    }

    public void addEgonetNode(ParameterNode node)
    {
        // Appends to whichever list is current, including one supplied through setEgonetNodes.
        // That list must therefore accept additions and must not be null.
        this.egonetEgoNodes.add(node);
    }

    public void setEgonetNodes(List<ParameterNode> nodes)
    {
        // Stores the caller's list itself, not a copy, so later changes the caller makes to it
        // affect this setting too.
        this.egonetEgoNodes = nodes;
    }

    /**
     * Defaults to 1; the setter accepts any int, including zero or negative values, without a
     * check.
     */
    private int egonetRadius = 1;

    public int getEgonetRadius()
    {
        return egonetRadius;
    }

    public void setEgonetRadius(int radius)
    {
        this.egonetRadius = radius;
    }


    /**
     * Starts as an empty ParameterNodesetList whose useAll flag is false.
     */
    private ParameterNodesetList egonetPictureNodesets = new ParameterNodesetList();

    public ParameterNodesetList getEgonetPictureNodesets()
    {
        return egonetPictureNodesets;
    }

    public void addEgonetPictureNodeset(ParameterNodeset nodeset)
    {
        // Appends to the live picture nodeset list, keeping order and duplicates.
        this.egonetPictureNodesets.add(nodeset);
    }

    public String getEgonetNodeImageAttributeId()
    {
        // Null here; isEgonetReturnNetwork below is a constant true.
        return null;
    }

    public boolean isEgonetReturnNetwork()
    {
        return true;
    }


    /*-------------------------------------------------------------
     *      QAP Correlation
     *-------------------------------------------------------------*/

    private Graph qapDependentGraph = null;

    public Graph getQapDependentGraph()
    {
        // Null until setQapDependentGraph stores a graph.
        return qapDependentGraph;
    }

    public void setQapDependentGraph(Graph qapDependentGraph)
    {
        this.qapDependentGraph = qapDependentGraph;
    }

    /**
     * Starts empty; the setter swaps in the caller's list by reference.
     */
    private List<Graph> qapIndependentGraphs = new ArrayList<Graph>();

    public List<Graph> getQapIndependentGraphs()
    {
        return qapIndependentGraphs;
    }

    public void setQapIndependentGraphs(List<Graph> qapIndependentGraphs)
    {
        this.qapIndependentGraphs = qapIndependentGraphs;
    }

    /**
     * A double seed defaulting to 0, stored as given by the setter.
     */
    private double qapRandomSeed = 0;

    public double getQapRandomSeed()
    {
        return qapRandomSeed;
    }

    public void setQapRandomSeed(double randomSeed)
    {
        this.qapRandomSeed = randomSeed;
    }

    /**
     * Defaults to 100 permutations; the setter does not check for zero or negative counts.
     */
    private int qapNumberOfPermutations = 100;

    public int getQapNumberOfPermutations()
    {
        return qapNumberOfPermutations;
    }

    public void setQapNumberOfPermutations(int qapNumberOfPermutations)
    {
        this.qapNumberOfPermutations = qapNumberOfPermutations;
    }

    /**
     * Correlation, Dekker and Y permutation all default to true, and each has its own setter.
     */
    private boolean qapCorrelation = true;

    public boolean getQapCorrelation()
    {
        return qapCorrelation;
    }

    public void setQapCorrelation(boolean qapCorrelation)
    {
        this.qapCorrelation = qapCorrelation;
    }

    private boolean qapDekker = true;

    public boolean getQapDekker()
    {
        return qapDekker;
    }

    public void setQapDekker(boolean qapDekker)
    {
        this.qapDekker = qapDekker;
    }

    private boolean qapYPermutation = true;

    public boolean getQapYPermutation()
    {
        return qapYPermutation;
    }

    public void setQapYPermutation(boolean qapYPermutation)
    {
        this.qapYPermutation = qapYPermutation;
    }


    /*-------------------------------------------------------------
     *      MMV
     *-------------------------------------------------------------*/

    private boolean annotateMeaures = false;


    /**
     * Each section that uses RankedEntityParameters starts with its own instance. A setter stores
     * the given reference, so passing one instance to two setters makes those sections share it.
     */
    RankedEntityParameters mmvRankedEntityParameters = new RankedEntityParameters();

    public RankedEntityParameters getMmvRankedEntityParameters()
    {
        return mmvRankedEntityParameters;
    }

    public void setMmvRankedEntityParameters(RankedEntityParameters mmvRankedEntityParameters)
    {
        this.mmvRankedEntityParameters = mmvRankedEntityParameters;
    }

    /**
     * Crew and vessel id lists start empty; each setter replaces the list by reference.
     */
    private List<String> mmvTrackedCrewIds = new ArrayList<String>();

    public List<String> getMmvTrackedCrewIds()
    {
        return mmvTrackedCrewIds;
    }

    public void setMmvTrackedCrewIds(List<String> crewIds)
    {
        this.mmvTrackedCrewIds = crewIds;
    }

    private List<String> mmvTrackedVesselIds = new ArrayList<String>();

    public List<String> getMmvTrackedVesselIds()
    {
        return mmvTrackedVesselIds;
    }

    public void setMmvTrackedVesselIds(List<String> vesselIds)
    {
        this.mmvTrackedVesselIds = vesselIds;
    }


    /*-------------------------------------------------------------
     *      Immediate Impact
     *-------------------------------------------------------------*/

    RankedEntityParameters immediateImpactRankedEntityParameters = new RankedEntityParameters();

    public RankedEntityParameters getImmediateImpactRankedEntityParameters()
    {
        // Returns the section's live ranking object, so edits to its public fields take effect
        // without calling the setter.
        return immediateImpactRankedEntityParameters;
    }

    public void setImmediateImpactRankedEntityParameters(RankedEntityParameters immediateImpactRankedEntityParameters)
    {
        this.immediateImpactRankedEntityParameters = immediateImpactRankedEntityParameters;
    }

    public boolean isImmediateImpactIsolationAnalysis()
    {
        // Isolation analysis defaults to true, while node addition and replication analysis
        // default to false.
        return true;
    }

    public boolean isImmediateImpactNodeAdditionAnalysis()
    {
        return false;
    }


    /**
     * One field backs both getImmediateImpactIsolationRemovalNodes and setImmediateImpactNodes, so
     * the setter changes what that getter returns.
     */
    private List<ParameterNode> immediateImpactRemoveNodes = new ArrayList<ParameterNode>();

    public List<ParameterNode> getImmediateImpactIsolationRemovalNodes()
    {
        return immediateImpactRemoveNodes;
    }

    public void setImmediateImpactNodes(List<ParameterNode> nodeIds)
    {
        // Stores the caller's list by reference; the parameter holds ParameterNode objects, not
        // plain ids.
        this.immediateImpactRemoveNodes = nodeIds;
    }

    public void immediateImpactRankCurrentNodesByDegree()
    {
    }

    /**
     * Live map returned to callers; anything put into it persists on this object.
     */
    private HashMap<String, Integer> numNewNodes = new HashMap<String, Integer>();

    public HashMap<String, Integer> getImmediateImpactNumNewNodes()
    {
        return numNewNodes;
    }

    private List<ParameterNode> nodesToLinkTo = new ArrayList<ParameterNode>();

    public List<ParameterNode> getImmediateImpactNodesToLinkToForRankedMeasure(String measureId)
    {
        // The measureId argument does not choose the result: every id gets this same list, so
        // changes made for one measure are seen for all.
        return nodesToLinkTo;
    }

    private List<OrgNode> nodesAndLinks = new ArrayList<OrgNode>();

    public List<OrgNode> getImmediateImpactNodesAndLinksForStochasticMeasure(String measureId)
    {
        // Likewise returns one shared list whatever measureId is given.
        return nodesAndLinks;
    }

    private List<ParameterNodeset> nodesetsToAddTo = new ArrayList<ParameterNodeset>();

    /**
     * This getter and the map getters down to the min-max range map return live collections that
     * start empty.
     */
    public List<ParameterNodeset> getImmediateImpactAdditionNodesets()
    {
        return nodesetsToAddTo;
    }

    private HashMap<String, String> linkToNetworkTypes = new HashMap<String, String>();

    public HashMap<String, String> getImmediateImpactLinkNetworkTypes()
    {
        return linkToNetworkTypes;
    }

    private HashMap<String, LinkAdditionType> linkAdditionTypes = new HashMap<String, LinkAdditionType>();

    public HashMap<String, LinkAdditionType> getImmediateImpactLinkAdditionTypes()
    {
        return linkAdditionTypes;
    }

    private HashMap<String, String> nodePrefixes = new HashMap<String, String>();

    public HashMap<String, String> getImmediateImpactIsolationNodePrefixes()
    {
        return nodePrefixes;
    }

    private HashMap<String, MinMaxPair> linkMinMaxRangeMap = new HashMap<String, MinMaxPair>();

    public HashMap<String, MinMaxPair> getImmediateImpactReplicationLinkMinMaxRange()
    {
        return linkMinMaxRangeMap;
    }

    private boolean immediateImpactVisualizeSphereOfInfluence = true;

    /**
     * Defaults to true; the setter's argument is named visualizeRadius but sets this flag.
     */
    public boolean getImmediateImpactVisualizeSphereOfInfluence()
    {
        return immediateImpactVisualizeSphereOfInfluence;
    }

    public void setImmediateImpactVisualizeSphereOfInfluence(boolean visualizeRadius)
    {
        this.immediateImpactVisualizeSphereOfInfluence = visualizeRadius;
    }

    private int immediateImpactSphereOfInfluenceRadius = 1;

    public int getImmediateImpactSphereOfInfluenceRadius()
    {
        // Defaults to radius 1, with no range check in the setter.
        return immediateImpactSphereOfInfluenceRadius;
    }

    public void setImmediateImpactSphereOfInfluenceRadius(int radius)
    {
        this.immediateImpactSphereOfInfluenceRadius = radius;
    }


    private boolean immediateImpactShowAllNodesets = true;

    public boolean getImmediateImpactShowAllNodesets()
    {
        // Defaults to true; the Nodeset list below starts empty and is replaced by reference
        // through its setter.
        return immediateImpactShowAllNodesets;
    }

    public void setImmediateImpactShowAllNodesets(boolean showAll)
    {
        this.immediateImpactShowAllNodesets = showAll;
    }

    private List<Nodeset> immediateImpactNodesets = new ArrayList<Nodeset>();

    public List<Nodeset> getImmediateImpactNodesets()
    {
        return immediateImpactNodesets;
    }

    public void setImmediateImpactNodesets(List<Nodeset> nodesets)
    {
        this.immediateImpactNodesets = nodesets;
    }

    /**
     * Package-private and true by default; read and written through the ReturnImpactNetwork getter
     * and setter.
     */
    boolean immediateImpactReturnNetwork = true;

    public boolean getImmediateImpactReturnImpactNetwork()
    {
        return immediateImpactReturnNetwork;
    }

    public void setImmediateImpactReturnImpactNetwork(boolean returnNetwork)
    {
        this.immediateImpactReturnNetwork = returnNetwork;
    }

    public boolean isImmediateImpactReplicationAnalysis()
    {
        // Constant false; the replication count below is a package-private field defaulting to 0.
        return false;
    }

    int immediateImpactNumberOfReplications = 0;

    public int getImmediateImpactNumberOfReplications()
    {
        return immediateImpactNumberOfReplications;
    }

    public Map<String, Integer> getImmediateImpactNodesToRemove()
    {
        // Null rather than an empty map, so callers must check before reading entries.
        return null;
    }


    /*-------------------------------------------------------------
     *      Core Network
     *-------------------------------------------------------------*/

    private List<Graph> coreNetworkGraphs = new ArrayList<Graph>();

    public List<Graph> getCoreNetworkGraphs()
    {
        // Starts empty; setCoreNetworkGraphs swaps in the caller's list by reference.
        return coreNetworkGraphs;
    }

    public void setCoreNetworkGraphs(List<Graph> inputGraphs)
    {
        this.coreNetworkGraphs = inputGraphs;
    }


    /*-------------------------------------------------------------
     *      Shortest Path
     *-------------------------------------------------------------*/

    private List<Nodeset> shortestPathNodesets = new ArrayList<Nodeset>();

    public List<Nodeset> getShortestPathNodesets()
    {
        // Starts empty; the setter replaces it by reference. The source and target node getters
        // below both return null.
        return shortestPathNodesets;
    }

    public void setShortestPathNodesets(List<Nodeset> nodesets)
    {
        this.shortestPathNodesets = nodesets;
    }

    public OrgNode getShortestPathSourceNode()
    {
        return null;
    }

    public OrgNode getShortestPathTargetNode()
    {
        return null;
    }

    /*-------------------------------------------------------------
     *      Drill Down Analysis
     *-------------------------------------------------------------*/

    public OrgNode getDrillDownNode1()
    {
        // Both drill-down node getters return null.
        return null;
    }

    public OrgNode getDrillDownNode2()
    {
        return null;
    }

    public List getDrillDownNodesets()
    {
        // Null, typed as a raw List with no element type.
        return null;
    }

    /*-------------------------------------------------------------
     *      Key Change
     *-------------------------------------------------------------*/

    RankedEntityParameters keyChangeRankedEntityParameters = new RankedEntityParameters();

    public RankedEntityParameters getKeyChangeRankedEntityParameters()
    {
        // Key Change keeps its own ranking instance, separate from the other sections unless a
        // setter makes them share one.
        return keyChangeRankedEntityParameters;
    }

    public void setKeyChangeRankedEntityParameters(RankedEntityParameters keyChangeRankedEntityParameters)
    {
        this.keyChangeRankedEntityParameters = keyChangeRankedEntityParameters;
    }
    
    /*-------------------------------------------------------------
     *      Intelligence
     *-------------------------------------------------------------*/
    
    RankedEntityParameters intelligenceRankedEntityParameters = new RankedEntityParameters();
    
    public RankedEntityParameters getIntelligenceRankedEntityParameters()
    {
        // Returns the live Intelligence ranking object.
        return intelligenceRankedEntityParameters;
    }
    
    public void setIntelligenceRankedEntityParameters(RankedEntityParameters intelligenceRankedEntityParameters)
    {
        this.intelligenceRankedEntityParameters = intelligenceRankedEntityParameters;
    }
    /**
     * Package-private, like the other Intelligence flag getters, so only code in this package can
     * call them. All five of who, how, where, what and why return true.
     */
    boolean getIntelligenceWhoAnalysis()
    {
        return true;
    }
    boolean getIntelligenceHowAnalysis()
    {
        return true;
    }
    boolean getIntelligenceWhereAnalysis()
    {
        return true;
    }
    boolean getIntelligenceWhatAnalysis()
    {
        return true;
    }
    boolean getIntelligenceWhyAnalysis()
    {
        return true;
    }

    int getIntelligenceKCentralityRadius()
    {
        // Package-private constant 0.
        return 0;
    }

    boolean getIntelligenceCreateImplicitLocationNetworks()
    {
        // Package-private constant false.
        return false;
    }

    /*-------------------------------------------------------------
     *      Management
     *-------------------------------------------------------------*/
    
    RankedEntityParameters managementRankedEntityParameters = new RankedEntityParameters();
    
    public RankedEntityParameters getManagementRankedEntityParameters()
    {
        return managementRankedEntityParameters;
    }
    
    public void setManagementRankedEntityParameters(RankedEntityParameters managementRankedEntityParameters)
    {
        this.managementRankedEntityParameters = managementRankedEntityParameters;
    }
    
    public boolean isManagementReturnAvailabilityGraphs()
    {
        // Constant false; Management's only settable value is its ranking object.
        return false;
    }

    /*-------------------------------------------------------------
     *      Mental Model
     *-------------------------------------------------------------*/
    
    RankedEntityParameters mentalModelRankedEntityParameters = new RankedEntityParameters();
    
    public RankedEntityParameters getMentalModelRankedEntityParameters()
    {
        return mentalModelRankedEntityParameters;
    }
    
    public void setMentalModelRankedEntityParameters(RankedEntityParameters mentalModelRankedEntityParameters)
    {
        this.mentalModelRankedEntityParameters = mentalModelRankedEntityParameters;
    }

    /**
     * Package-private flag, true by default, with a public getter and setter.
     */
    boolean mentalModelComputeHammingDistances = true;

    public boolean getMentalModelComputeHammingDistances()
    {
        return mentalModelComputeHammingDistances;
    }

    public void setMentalModelComputeHammingDistances(boolean mentalModelComputeHammingDistances)
    {
        this.mentalModelComputeHammingDistances = mentalModelComputeHammingDistances;
    }

    /**
     * Starts empty; the setter replaces it with the caller's list by reference.
     */
    List<String> mentalModelCentralGraphValues = new ArrayList<String>();

    public List<String> getMentalModelCentralGraphValues()
    {
        return mentalModelCentralGraphValues;
    }

    public void setMentalModelCentralGraphValues(List<String> mentalModelCentralGraphValues)
    {
        this.mentalModelCentralGraphValues = mentalModelCentralGraphValues;
    }
    
    /*-------------------------------------------------------------
     *      Influence Net
     *-------------------------------------------------------------*/
    
    public int getInfluenceNetNumberOfRankedEntities()
    {
        // Constant 10, the same as the default numberOfRankedEntities in RankedEntityParameters,
        // though the two are not linked.
        return 10;
    }
    
    public boolean getInfluenceNetTransform()
    {
        // Transform and save both return a constant true.
        return true;
    }
    
    public boolean getInfluenceNetSave()
    {
        return true;
    }

    
    /*-------------------------------------------------------------
     *      Trails Tracking
     *-------------------------------------------------------------*/

    private String trailsTrackingNodesetId;

    /**
     * Null until set; the through-nodeset id below also starts null.
     */
    public String getTrailsTrackingNodesetId()
    {
        return trailsTrackingNodesetId;
    }

    public void setTrailsTrackingNodesetId(String nodesetId)
    {
        this.trailsTrackingNodesetId = nodesetId;
    }

    /**
     * Starts empty; it is replaced through setTrailsTrackNodeIds and read through
     * getTrailsTrackingNodeIds.
     */
    private List<String> trailsTrackingNodeIds = new ArrayList<String>();

    public List<String> getTrailsTrackingNodeIds()
    {
        return trailsTrackingNodeIds;
    }

    public void setTrailsTrackNodeIds(List<String> nodeIds)
    {
        this.trailsTrackingNodeIds = nodeIds;
    }

    private String trailsTrackThroughNodesetId;

    public String getTrailsTrackThroughNodesetId()
    {
        return trailsTrackThroughNodesetId;
    }

    public void setTrailsTrackThroughNodesetId(String nodesetId)
    {
        this.trailsTrackThroughNodesetId = nodesetId;
    }

    private boolean allowMultiTracking = false;

    /**
     * Defaults to false.
     */
    public boolean getTrailsAllowMultiTracking()
    {
        return allowMultiTracking;
    }

    public void setTrailsAllowMultiTracking(boolean allowMultiTracking)
    {
        this.allowMultiTracking = allowMultiTracking;
    }

    /**
     * Starts as a non-null empty string, unlike the null nodeset ids above; the critical attribute
     * value below follows the same pattern.
     */
    private String trailsCriticalAttributeId = new String();

    public String getTrailsCriticalAttributeId()
    {
        return trailsCriticalAttributeId;
    }

    public void setTrailsCriticalAttributeId(String criticalAttributeId)
    {
        this.trailsCriticalAttributeId = criticalAttributeId;
    }

    private String trailsCriticalAttributeValue = new String();

    public String getTrailsCriticalAttributeValue()
    {
        return trailsCriticalAttributeValue;
    }

    public void setTrailsCriticalAttributeValue(String criticalAttributeValue)
    {
        this.trailsCriticalAttributeValue = criticalAttributeValue;
    }

    private List<Graph> simmelianGraphs = new ArrayList<Graph>();

    /**
     * Starts empty; the setter stores the caller's list by reference.
     */
    public List<Graph> getSimmelianGraphs()
    {
        return simmelianGraphs;
    }

    public void setSimmelianGraphs(List<Graph> inputGraphs)
    {
        this.simmelianGraphs = inputGraphs;
    }

    boolean simmelianDoAsymmetric = false;

    /**
     * Paired with setSimmelianAsymmetric. The asymmetric, symmetric, Simmelian and partition-graph
     * flags all default to false.
     */
    public boolean getSimmelianDoAsymmetric()
    {
        return simmelianDoAsymmetric;
    }

    public void setSimmelianAsymmetric(boolean doAsymmetric)
    {
        this.simmelianDoAsymmetric = doAsymmetric;
    }

    boolean simmelianDoSymmetric = false;

    public boolean getSimmelianDoSymmetric()
    {
        return simmelianDoSymmetric;
    }

    public void setSimmelianDoSymmetric(boolean doSymmetric)
    {
        this.simmelianDoSymmetric = doSymmetric;
    }

    boolean simmelianDoSimmelian = false;

    public boolean getSimmelianDoSimmelian()
    {
        return simmelianDoSimmelian;
    }

    public void setSimmelianDoSimmelian(boolean doSimmelian)
    {
        this.simmelianDoSimmelian = doSimmelian;
    }

    boolean simmelianReturnPartitionGraphs = false;

    public boolean getSimmelianReturnPartitionGraphs()
    {
        return simmelianReturnPartitionGraphs;
    }

    public void setSimmelianReturnPartitionGraphs(boolean returnPartitionGraphs)
    {
        this.simmelianReturnPartitionGraphs = returnPartitionGraphs;
    }
    
    /*-------------------------------------------------------------
     *      Unique Trails
     *-------------------------------------------------------------*/
    
    int uniqueTrailsNumberOfTrailClusters = 2;

    public int getUniqueTrailsNumberOfTrailClusters()
    {
        // Defaults to 2 trail clusters; the location cluster count below also defaults to 2.
        // Neither setter checks its range.
        return uniqueTrailsNumberOfTrailClusters;
    }

    public void setUniqueTrailsNumberOfTrailClusters(int numberOfTrailClusters)
    {
        this.uniqueTrailsNumberOfTrailClusters = numberOfTrailClusters;
    }
    
    int uniqueTrailsNumberOfLocationClusters = 2;

    public int getUniqueTrailsNumberOfLocationClusters()
    {
        return uniqueTrailsNumberOfLocationClusters;
    }

    public void setUniqueTrailsNumberOfLocationClusters(int numberOfLocationClusters)
    {
        this.uniqueTrailsNumberOfLocationClusters = numberOfLocationClusters;
    }

    /*-------------------------------------------------------------
     *      Location
     *-------------------------------------------------------------*/

    RankedEntityParameters locationRankedEntityParameters = new RankedEntityParameters();

    public RankedEntityParameters getLocationRankedEntityParameters()
    {
        // Location and Event each keep their own ranking instance.
        return locationRankedEntityParameters;
    }

    public void setLocationRankedEntityParameters(RankedEntityParameters locationRankedEntityParameters)
    {
        this.locationRankedEntityParameters = locationRankedEntityParameters;
    }

    /*-------------------------------------------------------------
     *      Event
     *-------------------------------------------------------------*/
    
    RankedEntityParameters eventRankedEntityParameters = new RankedEntityParameters();
    
    public RankedEntityParameters getEventRankedEntityParameters()
    {
        return eventRankedEntityParameters;
    }

    public void setEventRankedEntityParameters(RankedEntityParameters eventRankedEntityParameters)
    {
        this.eventRankedEntityParameters = eventRankedEntityParameters;
    }

    /*-------------------------------------------------------------
     *      Public Health
     *-------------------------------------------------------------*/

    public String getPublicHealthAttributeId()
    {
        // Null attribute id and false strongest-ties flag by default.
        return null;
    }

    public boolean isPublicHealthStrongestTiesData()
    {
        return false;
    }

    public int getPublicHealthDecimalPrecision()
    {
        // Returns 2 for this section, separate from the general precision of 4 in
        // getDecimalPrecision.
        return 2;
    }

    /*-------------------------------------------------------------
     *      Belief Propagation
     *-------------------------------------------------------------*/

    public List<BeliefPropagationReport.NodeBeliefTrend> getBeliefPropagationNodeBeliefTrendList()
    {
        // A new empty list on each call, so additions made by a caller are not kept.
        return new ArrayList<BeliefPropagationReport.NodeBeliefTrend>();
    }

    RankedEntityParameters beliefPropagationRankedEntityParameters = new RankedEntityParameters();

    public RankedEntityParameters getBeliefPropagationRankedEntityParameters()
    {
        // Returns the live Belief Propagation ranking object.
        return beliefPropagationRankedEntityParameters;
    }

    public void setBeliefPropagationRankedEntityParameters(RankedEntityParameters beliefPropagationRankedEntityParameters)
    {
        this.beliefPropagationRankedEntityParameters = beliefPropagationRankedEntityParameters;
    }

    public boolean isBeliefPropagationFriedkin()
    {
        // Friedkin is on by default, with 100 maximum iterations and an alpha of 0.5, all
        // constants.
        return true;
    }

    public int getBeliefPropagationFriedkinMaxIterations()
    {
        return 100;
    }

    public double getBeliefPropagationFriedkinAlpha()
    {
        return 0.5;
    }

    /**
     * A public field that also has a getter and setter, so direct writes and setter calls change
     * the same value.
     */
    public boolean beliefPropagationAutomaticallyComputeBeliefNodes = true;

    public boolean isBeliefPropagationAutomaticallyComputeBeliefNodes()
    {
        return beliefPropagationAutomaticallyComputeBeliefNodes;
    }

    public void setBeliefPropagationAutomaticallyComputeBeliefNodes(boolean beliefPropagationAutomaticallyComputeBeliefNodes)
    {
        this.beliefPropagationAutomaticallyComputeBeliefNodes = beliefPropagationAutomaticallyComputeBeliefNodes;
    }

    /**
     * A boxed Integer defaulting to 10. The setter takes an int, so it can never store null
     * through that path.
     */
    Integer beliefPropagationAutomaticallyComputeNumberOfNodes = 10;

    public Integer getBeliefPropagationAutomaticallyComputeNumberOfNodes()
    {
        return beliefPropagationAutomaticallyComputeNumberOfNodes;
    }

    public void setBeliefPropagationAutomaticallyComputeNumberOfNodes(int beliefPropagationAutomaticallyComputeNumberOfNodes)
    {
        this.beliefPropagationAutomaticallyComputeNumberOfNodes = beliefPropagationAutomaticallyComputeNumberOfNodes;
    }

    /**
     * Null until set, and so are the two lists below. Unlike most lists in this class they do not
     * start empty, so callers must check for null.
     */
    ParameterNodeset beliefPropagationBeliefNodeset;

    public ParameterNodeset getBeliefPropagationBeliefNodeset()
    {
        return beliefPropagationBeliefNodeset;
    }

    public void setBeliefPropagationBeliefNodeset(ParameterNodeset beliefNodeset)
    {
        this.beliefPropagationBeliefNodeset = beliefNodeset;
    }

    List<ParameterNode> beliefPropagationBeliefNodeList;

    public List<ParameterNode> getBeliefPropagationBeliefNodeList()
    {
        return beliefPropagationBeliefNodeList;
    }

    public void setBeliefPropagationBeliefNodeList(List<ParameterNode> beliefNodeList)
    {
        this.beliefPropagationBeliefNodeList = beliefNodeList;
    }

    List<ParameterNodeset> beliefPropagationNodesetList;

    public List<ParameterNodeset> getBeliefPropagationNodesetList()
    {
        return beliefPropagationNodesetList;
    }

    public void setBeliefPropagationNodesetList(List<ParameterNodeset> nodesetList)
    {
        this.beliefPropagationNodesetList = nodesetList;
    }

    /*-------------------------------------------------------------
     *      Content Analysis
     *-------------------------------------------------------------*/

    RankedEntityParameters contentAnalysisRankedEntityParameters = new RankedEntityParameters();

    public RankedEntityParameters getContentAnalysisRankedEntityParameters()
    {
        // Returns the live Content Analysis ranking object.
        return contentAnalysisRankedEntityParameters;
    }

    public void setContentAnalysisRankedEntityParameters(RankedEntityParameters contentAnalysisRankedEntityParameters)
    {
        this.contentAnalysisRankedEntityParameters = contentAnalysisRankedEntityParameters;
    }

    boolean contentAnalysisReturnSemanticNetwork = true;

    public boolean getContentAnalysisReturnSemanticNetwork()
    {
        // Defaults to true; the frequency attribute id below starts null.
        return contentAnalysisReturnSemanticNetwork;
    }

    public void setContentAnalysisReturnSemanticNetwork(boolean contentAnalysisReturnSemanticNetwork)
    {
        this.contentAnalysisReturnSemanticNetwork = contentAnalysisReturnSemanticNetwork;
    }

    String contentAnalysisFrequencyAttributeId;

    public String getContentAnalysisFrequencyAttributeId()
    {
        return contentAnalysisFrequencyAttributeId;
    }

    public void setContentAnalysisFrequencyAttributeId(String contentAnalysisFrequencyAttributeId)
    {
        this.contentAnalysisFrequencyAttributeId = contentAnalysisFrequencyAttributeId;
    }

    /*-------------------------------------------------------------
     *      Capabilities
     *-------------------------------------------------------------*/

    RankedEntityParameters capabilitiesRankedEntityParameters = new RankedEntityParameters();

    public RankedEntityParameters getCapabilitiesRankedEntityParameters()
    {
        // Returns the live Capabilities ranking object.
        return capabilitiesRankedEntityParameters;
    }

    public void setCapabilitiesRankedEntityParameters(RankedEntityParameters capabilitiesRankedEntityParameters)
    {
        this.capabilitiesRankedEntityParameters = capabilitiesRankedEntityParameters;
    }

    /*-------------------------------------------------------------
     *      Statistical Network Monitoring
     *-------------------------------------------------------------*/

    boolean statisticalNetworkMonitoringShewhart;

    /**
     * Backed by a package-private boolean that defaults to false.
     */
    public boolean getStatisticalNetworkMonitoringShewhart()
    {
        return statisticalNetworkMonitoringShewhart;
    }


    boolean statisticalNetworkMonitoringCUSUM;

    /**
     * Reads the CUSUM field, which defaults to false.
     */
    public boolean getStatisticalNetworkMonitoringCusum()
    {
        return statisticalNetworkMonitoringCUSUM;
    }

    int statisticalNetworkMonitoringNumberOfControlNetworks;

    public Integer getStatisticalNetworkMonitoringNumberOfControlNetworks()
    {
        // The int field defaults to 0 and is boxed on return, so this Integer is never null.
        return statisticalNetworkMonitoringNumberOfControlNetworks;
    }

    float statisticalNetworkMonitoringRiskValue;

    public Float getStatisticalNetworkMonitoringRiskValue()
    {
        // The float field is boxed into a Float, 0.0f unless set by code in this package.
        return statisticalNetworkMonitoringRiskValue;
    }

    float statisticalNetworkMonitoringStandardizedChange;

    Float getStatisticalNetworkMonitoringStandardizedChange()
    {
        // Package-private getter; boxes a float field defaulting to 0.0f.
        return statisticalNetworkMonitoringStandardizedChange;
    }

    float statisticalNetworkMonitoringDecisionInterval;

    Float getStatisticalNetworkMonitoringDecisionInterval()
    {
        // Package-private getter with the same boxing and 0.0f default.
        return statisticalNetworkMonitoringDecisionInterval;
    }

    List<String> statisticalNetworkMonitoringMeasureIds;

    public List<String> getStatisticalNetworkMonitoringMeasureIds()
    {
        // Null until assigned, since the field has no initializer.
        return statisticalNetworkMonitoringMeasureIds;
    }

    Graph statisticalNetworkMonitoringGraph;

    public Graph getStatisticalNetworkMonitoringGraph()
    {
        // Null until assigned by code in this package.
        return statisticalNetworkMonitoringGraph;
    }

    /*-------------------------------------------------------------
     *      Part Of Speech
     *-------------------------------------------------------------*/

    RankedEntityParameters partOfSpeechRankedEntityParameters = new RankedEntityParameters();

    public RankedEntityParameters getPartOfSpeechRankedEntityParameters()
    {
        // Returns the live Part Of Speech ranking object.
        return partOfSpeechRankedEntityParameters;
    }

    public void setPartOfSpeechRankedEntityParameters(RankedEntityParameters partOfSpeechRankedEntityParameters)
    {
        this.partOfSpeechRankedEntityParameters = partOfSpeechRankedEntityParameters;
    }

    String partOfSpeechFrequencyAttributeId;

    public String getPartOfSpeechFrequencyAttributeId()
    {
        // Null until set; the attribute id below likewise.
        return partOfSpeechFrequencyAttributeId;
    }

    public void setPartOfSpeechFrequencyAttributeId(String partOfSpeechFrequencyAttributeId)
    {
        this.partOfSpeechFrequencyAttributeId = partOfSpeechFrequencyAttributeId;
    }

    String partOfSpeechAttributeId;

    public String getPartOfSpeechAttributeId()
    {
        return partOfSpeechAttributeId;
    }

    public void setPartOfSpeechAttributeId(String partOfSpeechAttributeid)
    {
        this.partOfSpeechAttributeId = partOfSpeechAttributeid;
    }

    public boolean getPartOfSpeechCreateNetworks()
    {
        // Constant false.
        return false;
    }

    /*-------------------------------------------------------------
     *      Local Patterns
     *-------------------------------------------------------------*/

    private String localPatternsGraphId;

    /**
     * Null until setLocalPatternsGraphId is called; the ego id below follows the same rule.
     */
    public String getLocalPatternsGraphId()
    {
        return localPatternsGraphId;
    }

    public void setLocalPatternsGraphId(String graphId)
    {
        this.localPatternsGraphId = graphId;
    }

    public boolean getLocalPatternsAllMode()
    {
        // All mode returns true and single mode returns false, both constants.
        return true;
    }

    public boolean getLocalPatternsSingleMode()
    {
        return false;
    }

    private String localPatternsEgoId;

    public String getLocalPatternsEgoId()
    {
        return localPatternsEgoId;
    }

    public void setLocalPatternsEgoId(String id)
    {
        this.localPatternsEgoId = id;
    }

    /**
     * Package-private, defaults to false, and is read through a package-private getter.
     */
    boolean localPatternsReturnNetworks;

    boolean getLocalPatternsReturnNetworks()
    {
        return localPatternsReturnNetworks;
    }

    public GraphPatternAlgorithmParameters getLocalPatternsAlgorithmParameters()
    {
        // Null; no algorithm parameters are preset.
        return null;
    }

    /*-------------------------------------------------------------
     *      SNA
     *-------------------------------------------------------------*/

    RankedEntityParameters snaRankedEntityParameters = new RankedEntityParameters();

    public RankedEntityParameters getSNARankedEntityParameters()
    {
        // Returns the live SNA ranking object, so adjust its public fields to change SNA ranking.
        return snaRankedEntityParameters;
    }

    private List<Graph> snaInputGraphs = new ArrayList<Graph>();

    public List<Graph> getSNAInputGraphs()
    {
        return snaInputGraphs;
    }

    public void addSNAInputGraph(Graph inputGraph)
    {
        // Appends to the live input list, keeping order and duplicates.
        snaInputGraphs.add(inputGraph);
    }

    private boolean snaEntireMetaMatrix = false;

    public boolean isSNAEntireMetaMatrix()
    {
        // Defaults to false and can be changed with setSNAEntireMetaMatrix; network pictures are a
        // constant true.
        return snaEntireMetaMatrix;
    }

    public void setSNAEntireMetaMatrix(boolean entireMetaMatrix)
    {
        this.snaEntireMetaMatrix = entireMetaMatrix;
    }

    public boolean isSNACreateNetworkPictures()
    {
        return true;
    }

    /*-------------------------------------------------------------
     *      K Centrality
     *-------------------------------------------------------------*/

    RankedEntityParameters kCentralityRankedEntityParameters = new RankedEntityParameters();

    public RankedEntityParameters getKCentralityRankedEntityParameters()
    {
        // Returns the live K Centrality ranking object, which the setter can replace.
        return kCentralityRankedEntityParameters;
    }

    public void setKCentralityRankedEntityParameters(RankedEntityParameters rankedEntityParameters)
    {
        this.kCentralityRankedEntityParameters = rankedEntityParameters;
    }

    private List<Graph> kCentralityInputGraphs = new ArrayList<Graph>();

    public List<Graph> getKCentralityInputGraphs()
    {
        return kCentralityInputGraphs;
    }

    public void addKCentralityInputGraphs(Graph inputGraph)
    {
        // Appends one graph per call to the live list.
        kCentralityInputGraphs.add(inputGraph);
    }

    public boolean isKCentralityEntireMetaMatrix()
    {
        // Entire meta-matrix and network pictures both return false for K Centrality.
        return false;
    }

    public boolean isKCentralityCreateNetworkPictures()
    {
        return false;
    }

    private List<Integer> kCentralityRadiusValues = new ArrayList<Integer>();

    public List<Integer> getKCentralityRadiusValues()
    {
        return kCentralityRadiusValues;
    }

    public void addKCentralityRadiusValue(Integer radiusValue)
    {
        // Appends the boxed value in call order. Duplicates and null are both kept.
        kCentralityRadiusValues.add(radiusValue);
    }


    /*-------------------------------------------------------------
     * Statistical Distribution
     *-------------------------------------------------------------*/

    public String getStatisticalDistributionGraphId()
    {
        // The graph id, measure id and distribution list all return null.
        return null;
    }

    public String getStatisticalDistributionMeasureId()
    {
        return null;
    }

    public List<String> getStatisticalDistributionDistributions()
    {
        return null;
    }


    /*-------------------------------------------------------------
     * Optimizer
     *-------------------------------------------------------------*/

    public OptimizerModel getOptimizerModel()
    {
        // Null; no optimizer model is preset.
        return null;
    }


    /*-------------------------------------------------------------
     * Missing Links
     *-------------------------------------------------------------*/

    /**
     * @return the selected graph
     */
    public Graph getMissingLinksSelectedGraph()
    {
        // Null; callers must check before using the graph.
        return null;
    }

    /**
     * @return true if uniform random links should be generated
     */
    public boolean isMissingLinksUniformRandomLinks()
    {
        // Each missing-link method flag, from uniform random through attribute, returns false.
        return false;
    }

    public boolean isMissingLinksPopularity()
    {
        return false;
    }

    public boolean isMissingLinksHeidarianBalance()
    {
        return false;
    }

    public boolean isMissingLinksHeidarianBalanceToQuiesence()
    {
        return false;
    }

    public boolean isMissingLinksAttribute()
    {
        return false;
    }

    public String getMissingLinksAttributeId()
    {
        // Returns a new empty, non-null string each call, unlike the null correlation lists below.
        return new String();
    }

    /**
     *
     * @return the correlation measure ids
     */
    public List<String> getMissingLinksCorrelationMeasures()
    {
        return null;
    }

    /**
     * @return the correlation graph ids
     */
    public List<String> getMissingLinksCorrelationInputGraphs()
    {
        return null;
    }

    /**
     * @return true if replication analysis; otherwise, false
     */
    public boolean isMissingLinkReplicationAnalysis()
    {
        // Replication is off, with a count and percentage of 0.
        return false;
    }

    /**
     * @return the number of replications
     */
    public int getMissingLinkReplicationCount()
    {
        return 0;
    }

    /**
     * @return the percentage of links to remove
     */
    public int getMissingLinkReplicationPercentLinksToRemove()
    {
        return 0;
    }


    /*-------------------------------------------------------------
     * Critical Sets
     *-------------------------------------------------------------*/
     /**
     * @return the input graph
     */
    public Graph getCriticalSetsGraph()
    {
        // Null graph; both critical-set methods are off and the set size and iteration count are
        // 0.
        return null;
    }

    public boolean isCriticalSetsDiffusion()
    {
        return false;
    }

    public boolean isCriticalSetsFragmentation()
    {
        return false;
    }

    public int getCriticalSetsSetSize()
    {
        return 0;
    }

    public boolean isCriticalSetReturnNetwork()
    {
        // Constant false.
        return false;
    }

    public int getCriticalSetsIterations()
    {
        return 0;
    }

    /*-------------------------------------------------------------
     * Geospatial Assessment
     *-------------------------------------------------------------*/
    
    /**
     * @return the location nodeset
     */
    public Nodeset getGeospatialAssessmentLocationNodeset()
    {
        // Null location nodeset and null selected graphs by default.
        return null;
    }
    
    /**
     * @return the selected graphs
     */
    public List<Graph> getGeospatialAssessmentSelectedGraphs()
    {
        return null;
    }

    /**
     * @return true if should group near points
     */
    public boolean isGeospatialAssessmentGroupLocations()
    {
        // Grouping is off and its distance is 0.0f.
        return false;
    }

    /**
     *
     * @return the grouping distance
     */
    public float getGeospatialAssessmentGroupLocationDistance()
    {
        return 0.0f;
    }

    /**
     * returns true if network should be returned
     */
    public boolean getGeospatialAssessmentReturnLocationNetwork()
    {
        return false;
    }
    
    /**
     * @return number of top links
     */
    public int getGeospatialAssessmentNumberOfTopLinks()
    {
        // Returns 10 top links, a constant.
        return 10;
    }

    
    /**
     * @return true if should use distance graph; otherwise, false
     */
    public boolean isGeospatialAssessmentUseLocationDistancesGraph()
    {
        // False, and the distance graph below is null.
        return false;
    }

    /**
     * @return the input location distances graph
     */
    public Graph getGeospatialAssessmentLocationDistanceGraph()
    {
        return null;
    }

    /*-------------------------------------------------------------
     * Communication Assessment
     *-------------------------------------------------------------*/
    public RankedEntityParameters getCommunicationAssessmentRankedEntityParameters()
    {
        // Null here, unlike most sections, which start with their own ranking instance.
        return null;
    }

    /*-------------------------------------------------------------
     * TAVI
     *-------------------------------------------------------------*/

    public RankedEntityParameters getTaviRankedEntityParameters()
    {
        // Null ranking, ego node and tracking graph for TAVI.
        return null;
    }

    public ParameterNode getTaviEgoNode()
    {
        return null;
    }

    public Graph getTaviTrackingGraph()
    {
        return null;
    }

    public boolean getTaviReturnNetworks()
    {
        return false;
    }

    public List<TaviReportPanel.Analyses> getTaviAnalyses()
    {
        // A fresh empty list on each call; edits made by the caller are not kept.
        return new ArrayList<TaviReportPanel.Analyses>();
    }

    /*-------------------------------------------------------------
     * RulesOfEngagement
     *-------------------------------------------------------------*/
    public RankedEntityParameters getRulesOfEngagementRankedEntityParameters()
    {
        // Every Rules Of Engagement getter returns null, including the search term list.
        return null;
    }

    public RulesOfEngagementReportPanel.AnalysisType getRulesOfEngagementAnalysisType()
    {
        return null;
    }

    public ParameterNode getRulesOfEngagementSpecificArticle()
    {
        return null;
    }

    public List<ParameterNode> getRulesOfEngagementSearchTerms()
    {
        return null;
    }

    public String getRulesOfEngagementHistoricalNetworkId()
    {
        return null;
    }

    public String getRulesOfEngagementCurrentNetworkId()
    {
        return null;
    }

    public String getRulesOfEngagementMissionNetworkId()
    {
        return null;
    }

    /*-------------------------------------------------------------
     * Medical Health
     *-------------------------------------------------------------*/
    public RankedEntityParameters getMedicalHealthRankedEntityParameters()
    {
        // Null ranking object for Medical Health.
        return null;
    }

    /*-------------------------------------------------------------
     * Twitter
     *-------------------------------------------------------------*/
    
    public RankedEntityParameters getTwitterRankedEntityParameters()
    {
        // Null ranking object; network pictures are a constant true.
        return null;
    }

    /**
     * @return true if should create network pictures; otherwise, false
     */
    public boolean isTwitterCreateNetworkPictures()
    {
        return true;
    }
    /**
     * @return the shapefile filename
     */
    public String getTwitterShapefileFilename()
    {
        // Null shapefile name and attribute name.
        return null;
    }

    /**
     * @return the shapefile attribute to join
     */
    public String getTwitterShapefileAttributeName()
    {
        return null;
    }

    
    /*-------------------------------------------------------------
     * Network Distribution
     *-------------------------------------------------------------*/
    
    /**
     * @return the ranked entity parameters
     */
    public RankedEntityParameters getNetworkDistributionNumberOfRankedEntityParameters()
    {
        // Null ranking object for Network Distribution.
        return null;
    }

    /**
     * @return true if should compute symmetric differences; otherwise, false
     */
    public boolean isNetworkDistributionComputeSymmetricDifferences()
    {
        // Compute, return and save of symmetric differences all default to false.
        return false;
    }
    
    /**
     * @return true if should return symmetric differences; otherwise, false
     */
    public boolean isNetworkDistributionReturnSymmetricDifferences()
    {
        return false;
    }
    
    
    /**
     * @return true if should save symmetric differences; otherwise, false
     */
    public boolean isNetworkDistributionSaveSymmetricDifferences()
    {
        return false;
    }

    /**
     * @return the lossy percentage
     */
    public double getNetworkDistributionLossyPercentage()
    {
        // Lossy percentage defaults to 0.
        return 0;
    }


    /**
     * @return the selected anchor id
     */
    public String getNetworkDistributionAnchorId()
    {
        // Returns an empty, non-null string, while the Assess Change In Plan anchor getter returns
        // null.
        return "";
    }


    /**
     * @return true if should include anchor in union; otherwise, false
     */
    public boolean getNetworkDistributionIncludeAnchorInUnion()
    {
        // False for anchor union, Euclidean distances and all-pairs distances.
        return false;
    }

    /**
     * @return true if should use euclidean distances; false if should use population
     */
    public boolean getNetworkDistributionUseEuclideanDistances()
    {
        return false;
    }
    
    /**
     * @return true if should compute all pair of matrices; otherwise, false
     */
    public boolean getNetworkDistributionIsComputeAllPairsDistances()
    {
        return false;
    }

    /**
     * @return true if should return distance network; otherwise, false
     */
    public boolean isNetworkDistributionReturnDistanceNetwork() {
        // Constant false.
        return false;
    }


    /*-------------------------------------------------------------
     * Assess Change In Plan
     *-------------------------------------------------------------*/
    
    /**
     * @return the ranked entity parameters
     */
    public RankedEntityParameters getAssessChangeInPlanRankedEntityParameters()
    {
        // Null ranking object and, below, a null anchor id.
        return null;
    }
 
    /** 
     * @return the selected anchor id
     */
    public String getAssessChangeInPlanAnchorId()
    {
        return null;
    }

/*-------------------------------------------------------------
 *   Topic Analysis
 *-------------------------------------------------------------*/

    /**
     * @return true if should create concept-text graph; otherwise, false
     */
    public boolean isTopicAnalysisCreateConceptTextGraph()
    {
        // Off by default, and the concept-text graph below is null.
        return false;
    }
    
    /**
     * @return the concept text input graph
     */
    public Graph getTopicAnalysisConceptTextGraph()
    {
        return null;
    }

    /**
     * @return the number of topic members to display
     */
    public Integer getTopicAnalysisNumberOfTopicMembers()
    {
        // Returns a boxed 0, never null.
        return 0;
    }

    /**
     * The LSA and LDA getters both return null.
     */
    public TopicAnalysisParameters getTopicAnalysisLsaParameters()
    {
        return null;
    }
    
    public TopicAnalysisParameters getTopicAnalysisLdaParameters()
    {
        return null;
    }


    /**
     * @return true if should return meta-network; otherwise, false
     */
    public boolean isTopicAnalysisReturnMetaNetwork()
    {
        // Constant false.
        return false;
    }


    /*-------------------------------------------------------------
     *      Additional Types
     *-------------------------------------------------------------*/

    static public class ParameterNode
    {
        /**
         * Public and unset by the no-argument constructor; the other two constructors always build
         * a new nodeset.
         */
        public ParameterNodeset nodeset;
        public String id;

        /**
         * Leaves nodeset and id null, so callers must assign both fields.
         */
        public ParameterNode()
        {
        }

        public ParameterNode(String nodesetId, String id)
        {
            // The one-argument ParameterNodeset keeps its type as an empty string, so nodes built
            // this way carry an id but no type.
            this.nodeset = new ParameterNodeset(nodesetId);
            this.id = id;
        }


        public ParameterNode(OrgNode node)
        {
            // Copies the container's id and type, so the node and its container must both be
            // non-null.
            this.nodeset = new ParameterNodeset(
                node.getContainer().getId(), node.getContainer().getType());
            this.id = node.getId();
        }
    }

    /**
     * A list of ParameterNodes built from edges, nodes or id strings. Each constructor appends
     * after the empty ArrayList constructor runs.
     */
    static public class ParameterNodeList extends ArrayList<ParameterNode>
    {
        public ParameterNodeList(Collection<Edge> edgeList)
        {
            // Adds one entry per edge, from its target node only. Edges from A to B and from C to
            // B give two entries for B, and source nodes are never added.
            for (Edge edge : edgeList)
            {
                super.add(new ParameterNode(edge.getTargetNode()));
            }
        }

        public ParameterNodeList(List<OrgNode> nodeList)
        {
            // One entry per node in list order; duplicates are kept.
            for (OrgNode node : nodeList)
            {
                super.add(new ParameterNode(node));
            }
        }

        public ParameterNodeList(Nodeset nodeset, List<String> ids)
        {
            // Uses only the nodeset's id, so each entry's type is empty. With an empty ids list
            // the nodeset is never read.
            for (String id : ids)
            {
                super.add(new ParameterNode(nodeset.getId(), id));
            }
        }
    }


    /**
     * Identifies a nodeset by id and type. Every constructor sets id, though it may be given null.
     */
    static public class ParameterNodeset
    {
        public String id;
        /**
         * Defaults to an empty string, which the one-argument constructor keeps.
         */
        public String type = new String();

        public ParameterNodeset(String id)
        {
            this.id = id;
        }

        public ParameterNodeset(String id, String type)
        {
            this.id = id;
            this.type = type;
        }

        public ParameterNodeset(Nodeset nodeset)
        {
            // Delegates to the two-argument form with the nodeset's id and type.
            this(nodeset.getId(), nodeset.getType());
        }
    }

    /**
     * A nodeset list that also carries a useAll flag, which the list operations here neither read
     * nor change.
     */
    static public class ParameterNodesetList extends ArrayList<ParameterNodeset>
    {
        /**
         * False unless the boolean constructor or setUseAll changes it; the list-copying
         * constructor leaves it false.
         */
        private boolean useAll = false;

        public ParameterNodesetList()
        {
        }

        public ParameterNodesetList(boolean useAll)
        {
            setUseAll(useAll);
        }

        public void setUseAll(boolean useAll)
        {
            this.useAll = useAll;
        }

        public boolean isUseAll()
        {
            return this.useAll;
        }

        public void createTypes(String... types)
        {
            // Appends one entry with an empty id per given type, without clearing existing
            // entries. A call with no types adds nothing.
            for(String type: types)
            {
                add(new ParameterNodeset("", type));
            }
        }

        public ParameterNodesetList(List<? extends Nodeset> nodesetList)
        {
            // Wraps each nodeset in list order. The bounded wildcard accepts lists of any Nodeset
            // subtype.
            for (Nodeset nodeset: nodesetList)
            {
                super.add(new ParameterNodeset(nodeset));
            }
        }
    }


    /**
     * Ranking settings held in public fields. The defaults are 10 ranked entities, sequential
     * ranking on, empty critical attribute and value, the means test off, 100 iterations and the
     * randomReassignment method.
     */
    static public class RankedEntityParameters
    {
        public int numberOfRankedEntities = 10;
        public boolean sequentialRanking = true;
        public String criticalAttribute = new String();
        public String criticalAttributeValue = new String();
        public boolean doMeasureMeansTest = false;
        public int measureMeansIterations = 100;
        public String measureMeansMethod = "randomReassignment";
    }
}
