/*
 * Declares the report web service: the keys and values of the Properties map that configures a
 * run, and the operations that take a DyNetML file name with those properties. report answers in
 * one call, while submitReportRequest, isDone and getReportResult form a submit-and-poll path
 * keyed by client id. Enums list node classes, correlation and shared-attribute kinds,
 * optimization methods and input measures.
 */
package edu.cmu.casos.sorascs.services.reports;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.ISORASCSSvc;
import edu.cmu.casos.sorascs.util.PropertiesAdapter;

import java.util.Properties;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Fields declared in an interface are implicitly public static final, so services and clients
 * share them as IReport constants. Only the String value travels in the Properties map, not the
 * constant name.
 */
public interface IReport extends ISORASCSSvc {

	/**
	 * Each constant name, once lowercased, equals a NODE_CLASS_*_KEY string: for example,
	 * Agent.name().toLowerCase() gives agent, which is the value of NODE_CLASS_AGENT_KEY.
	 */
	public static enum NodeClassT { Concept, Agent, Knowledge, Resource, Task, Event, Location, Organization, Belief, Role, Action, Time}
    public static enum CorrelationT { Distinctiveness, Expertise, Resemblence, Similarity}
    public static enum SharedAttributeT { Frequency, Gram_Type, Relative_Frequency}
    /**
     * Enum.valueOf is case-sensitive, so valueOf("MONTECARLO") succeeds while "MonteCarlo" throws
     * IllegalArgumentException.
     */
    static public enum OptimizationMethodValues {MONTECARLO, SIMULATEDANNEALING};
    /**
     * These constants are lower camel case, unlike the other enums, so a lookup must use the exact
     * text, for example centralityInDegree.
     */
    public static enum InputMeasureT {capability, cognitiveDistinct, cognitiveExpertise,
      cognitiveResemblance, correspondenceAnaCol, centralityColumn, correlationDistinct,
      correlationExpertise,correlationResemblance, correlationSimilarity,
      exclusivity, exclusivityComplete, centralityInDegree, centralityOutDegree,
      correspondanceAnaRow, centralityRow }
// Common keys for report generation
	public final static String REPORT_OUT_DIR = ("SORASCS_outDir");
	public final static String MODE_PROP_KEY = ("SORASCS_mode");
	/**
	 * Properties lookups and String.equals are case-sensitive, and the FORMAT_* values mix cases
	 * (html, PowerPoint, CSV), so comparisons must use them exactly as written.
	 */
	public final static String FORMAT_PROP_KEY = ("format");
	public static final String MODE_ZIP = ("zip");
	public static final String MODE_LINK = ("link");
    public static final String FORMAT_HTML = ("html");
    public static final String FORMAT_PPT = ("PowerPoint");
    public static final String FORMAT_TXT = ("txt");
    public static final String FORMAT_CSV = ("CSV");
    
// Keys for input parameters
    
	public static final String CRITICAL_ATTRIBUTE_VALUE = ("criticalAttributeValue");
	public static final String CRITICAL_ATTRIBUTE = ("criticalAttribute");
	public static final String NUMBER_OF_RANKED_ENTITIES = ("numberOfRankedEntities");
	
	//WHO analysis metrics
	public static final String DO_WHO_ANALYSIS = ("WhoAnalysis");

    
	//Where analysis metrics
	public static final String DO_WHERE_ANALYSIS = ("WhereAnalysis");

		
	//How analysis metrics
	public static final String DO_HOW_ANALYSIS = ("HowAnalysis");

		// What analysis metrics
	public static final String DO_WHAT_ANALYSIS = ("WhatAnalysis");

	//Why analysis metrics
	public static final String DO_WHY_ANALYSIS = ("WhyAnalysis");
	
	//SOI Analysis
	public static final String EGO_PARAMETER_KEY = ("egoParameter");
	public static final String NODES_TO_VISUALIZE_KEY = ("nodesToVisualize");
	/**
	 * The radius is stored under the text egoRadius, which differs from the constant name, so
	 * clients must send that text.
	 */
	public static final String SOI_RADIUS_KEY = ("egoRadius");
	public static final String SOI_FILE_KEY = ("soiFile");
	
	// ISOLATION/REPLICATION ANALYSIS
	public static final String IMPACT_ANALYSIS_TYPE_KEY = ("impactAnalysisType");
	/**
	 * ISOLATION and REPLICATIONS are the two type values declared beside IMPACT_ANALYSIS_TYPE_KEY.
	 */
	public static final String IMPACT_ANALYSIS_TYPE_ISOLATION = ("isolation");
	public static final String IMPACT_ANALYSIS_SHOW_ALL = ("showAllNodesets");
	public static final String IMPACT_ANALYSIS_TYPE_REPLICATIONS = ("replication");
	public static final String REMOVE_NODESET_KEY = ("removeNodes");
	public static final String REMOVE_NODESET_FILE = ("removeNodesFile");
	/**
	 * REPLICATION_KEY (replications) is a separate Properties entry from NUM_REPLICATIONS_KEY
	 * (numReplications), so setting one leaves the other unset.
	 */
	public static final String REPLICATION_KEY = ("replications");
	
	// DYNAMIC NETWORK ANALYSIS
	public static final String NETWORK_KEY = ("network");
	public static final String NODECLASS_KEY = ("nodeclass");
	public static final String ENTIRE_NETWORK_KEY = ("entireNetwork");
	public static final String SEMANTIC_NETWORK_KEY = ("semanticNetwork");
	public static final String REMOVE_ISOLATES = ("removeIsolates");
	public static final String REMOVE_PENDANTS = ("removePendants");
	/**
	 * This key is upper case, unlike its three values and most other keys, so a lookup with
	 * symmetrize_method finds nothing.
	 */
	public static final String SYMMETRIZE_METHOD = ("SYMMETRIZE_METHOD");
	public static final String SYMMETRIZE_METHOD_MAX = ("maximum");
	public static final String SYMMETRIZE_METHOD_MIN = ("minimum");
	/**
	 * The text is the same as JOHNSON_AVERAGE_LINK, so only the key that holds average tells the
	 * two settings apart.
	 */
	public static final String SYMMETRIZE_METHOD_AVG = ("average");
	/**
	 * This value contains a space and a hyphen and does not equal ENTIRE_NETWORK_KEY's
	 * entireNetwork.
	 */
	public static final String SNA_ENTIRE_NETWORK_KEY = ("Entire meta-network");
	
	// SNA Fragment Analysis

	public static final String GROUPING_ALGORITHM_KEY = ("groupingAlgorithm");
	/**
	 * Grouping names are upper case, and ALPHA-FOG keeps its hyphen while KFOG has none, so
	 * equality checks need the exact text.
	 */
	public static final String GROUPING_ALPHA_FOG = ("ALPHA-FOG");
	public static final String GROUPING_K_FOG = ("KFOG");
	public static final String GROUPING_CONCOR = ("CONCOR");
	public static final String GROUPING_NEWMAN = ("NEWMAN");
	public static final String GROUPING_JOHNSON = ("JOHNSON");
	public static final String GROUPING_CLIQUES = ("CLIQUES");
	public static final String GROUPING_ATTRIBUTE = ("ATTRIBUTE");
	public static final String GROUPING_COMPONENTS = ("COMPONENTS");
	
	// ALPHA-FOG PARAMETERS
	public static final String ALPHA_FOG_TREES_PER_NODE = ("afTreesPerNode");
	/**
	 * Alpha-FOG options use the af prefix and K-FOG options the kf prefix, so the two algorithms'
	 * settings occupy distinct entries.
	 */
	public static final String ALPHA_FOG_TREE_SIZE = ("afTreeSize");
	
	// CONCOR PARAMETERS
	public static final String CONCOR_USE_OUTLINKS_KEY = ("concor_useoutlinks");
	public static final String CONCOR_USE_INLINKS_KEY = ("concor_useinlinks");
	public static final String CONCOR_NUM_LEVELS_KEY = ("concor_numlevels");
	
	// CLIQUE GROUPS PARAMETERS
	public static final String CLIQUES_CLIQUE_SIZE_KEY = ("cliques_size");

	// JOHNSON HEIRARCHICAL CLUSTERING PARAMETERS
	public static final String JOHNSON_RELATIONSHIP_TYPE_KEY = ("johnson_relationshiptype");
	public static final String JOHNSON_RELATIONSHIP_SIMILARIY = ("similarity");
	public static final String JOHNSON_RELATIONSHIP_DISSIMILARITY = ("dissimilarity");
	public static final String JOHNSON_LINK_METHOD_KEY = ("johnson_linkmethod");
	public static final String JOHNSON_SINGLE_LINK = ("single");
	public static final String JOHNSON_COMPLETE_LINK = ("complete");
	public static final String JOHNSON_AVERAGE_LINK = ("average");
	/**
	 * The Johnson group count is its own key, separate from newman_numgroups, so setting one
	 * algorithm's count does not set the other's.
	 */
	public static final String JOHNSON_NUMGROUPS_KEY = ("johnson_numgroups");
	
	// K-FOG PARAMETERS
	public static final String K_FOG_NETWORK = ("kfNetwork");
	public static final String K_FOG_GROUPNUM = ("kfGroupNum");

	// NEWMAN PARAMETERS
	public static final String NEWMAN_AUTOMATIC_OPTIMAL_KEY = ("newman_automatic");
	public static final String NEWMAN_NUM_GROUPS_KEY = ("newman_numgroups");
	public static final String NEWMAN_COMPUTATION_OPTION_KEY = ("newmanComputation");
	
	// ATTRIBUTES PARAMETERS
	public static final String ATTRIBUTE_KEY = ("attribute");

	// GROUP'S ATTRIBUTES PARAMETERS
	public static final String COMPONENTS_COMBINE_KEY = ("attribute_combine");

	// group properties measures/reports
	public static final String CREATE_GROUP_NETWORK = ("createGroupMembershipNetwork");
	public static final String CREATE_BLOCK_DIAGRAM = ("createBlockDiagram");
	public static final String CREATE_HIERARCHICAL_CLUSTERING = ("createHierarchicalClustering");
	public static final String CREATE_DENDOGRAM = ("createDendogram");
	public static final String CREATE_ATTRIBUTE_DISTRIBUTIONS = ("createAttributeDists");

	// STATISTICAL ANALYSIS
	public static final String UNIFORM_RANDOM_LINKS_KEY = ("uniformRandom");
	public static final String POPULARITY_KEY = ("popularity");
	public static final String HEIDARIAN_BALANCE_KEY = ("heidarian");
	public static final String TO_QUIESCE_KEY = ("quiesce");
	public static final String SHARED_VALUE_KEY = ("shared");
	public static final String CORRELATION_KEY = ("correlation");
	public static final String SHARED_ATTRIBUTE_VALUE_KEY = ("sharedAttribute");
	public static final String NUM_REPLICATIONS_KEY = ("numReplications");
	public static final String REMOVAL_PERCENT_KEY = ("percentToRemove");

	//ANALYSIS PARAMETERS
	public static final String OPTIMIZATION_METHOD = ("optimizationMethod");
	public static final String NUM_EXPERIMENTS_KEY = ("numExperiments");
	/**
	 * Keys are matched on their stored text, so clients must send exactly the value shown here,
	 * for example temperatureCoefficient for TEMP_COEFFICIENT, not a spelling built from the
	 * constant name.
	 */
	public static final String INITIAL_TEMP_KEY = ("initalTemperature");
	public static final String TEMP_COEFFICIENT = ("temperatureCoefficient");

	//SIX ADJACENCY TILING REPORT PARAMETERS 
	public static final String DENSITY_KEY = ("Density");
	/**
	 * These two keys are capitalized, so density would not match DENSITY_KEY in a case-sensitive
	 * Properties lookup.
	 */
	public static final String NO_ISOLATES_KEY = ("NoIsolates");
	public static final String FREQUENCY_ATTR_KEY = ("frequencyAttr");
	public static final String ASSYMMETRIC_KEY = ("assymmetric");
	public static final String SIMMELIAN_KEY = ("simmelian");
	public static final String SOLE_SYMMETRIC_KEY = ("sole_symmetric");
 /**
  * The text is the same as ADD_META_NETWORK_KEY in the hidden opportunity group, so both constants
  * name one entry.
  */
 public static final String ADD_NEW_META_NETWORK = ("addMetaNetwork");
 public static final String TRANSFORM_TO_INFERENCE_KEY = ("transformToInference");
 public static final String ADD_INFERENCE_NETWORK_KEY = ("addInferenceNetwork");
 
 //BLOCK MODELING
 public static final String DISPLAY_ALL_NODE_KEY = ("displayall");
 public static final String DISPLAY_TOP_RANKED_NODE_KEY = ("displaytopranked");
 public static final String DISPLAY_NUM_OF_NODES = ("numofnodes");

//HIDDEN OPPORTUNITY

 public static final String ADD_META_NETWORK_KEY = ("addMetaNetwork");
 public static final String CRITICAL_SET_TYPE_KEY = ("criticalSetType");
 public static final String FRAGMENT_NETWORK_KEY = ("fragmentNetwork");
 public static final String REACH_OTHER_NODES_KEY = ("reachOtherNodes");
 /**
  * The text is the same as NUM_REPLICATIONS_KEY, so either constant reads and writes the same
  * entry.
  */
 public static final String NUM_OF_REPLICATIONS_KEY = ("numReplications");
 
 //CRITICAL CAPACITY
	public static final String NODE_CLASS_CONCEPT_KEY = ("concept");
	/**
	 * Each value is the lowercased name of the matching NodeClassT constant, for example Time
	 * gives time.
	 */
	public static final String NODE_CLASS_AGENT_KEY = ("agent");
	public static final String NODE_CLASS_KNOWLEDGE_KEY = ("knowledge");
	public static final String NODE_CLASS_RESOURCE_KEY = ("resource");
	public static final String NODE_CLASS_TASK_KEY = ("task");
	public static final String NODE_CLASS_EVENT_KEY = ("event");
	public static final String NODE_CLASS_LOCATION_KEY = ("location");
	public static final String NODE_CLASS_ORGANIZATION_KEY = ("organization");
	public static final String NODE_CLASS_BELIEF_KEY = ("belief");
	public static final String NODE_CLASS_ROLE_KEY = ("role");
	public static final String NODE_CLASS_ACTION_KEY = ("action");
	public static final String NODE_CLASS_TIME_KEY = ("time");
	public static final String NODE_FILE_KEY = ("nodeFile");
	
	public static final String NORMAL_DISTRIBUTION_KEY = ("normal");
	public static final String UNIFORM_DISTRIBUTION_KEY = ("uniform");
	public static final String EXPONENTIAL_DISTRIBUTION_KEY = ("exponential");
	public static final String GAMMA_DISTRIBUTION_KEY = ("gamma");
	public static final String BETA_DISTRIBUTION_KEY = ("beta");
	public static final String CHISQUARE_DISTRIBUTION_KEY = ("chisquare");
	public static final String INPUT_MEASURE_KEY = ("inputMeasure");
	
	// Report by Examples parameters
	public static final String REPORT_MODE_ALL_NODES_KEY = ("allNodes");
	public static final String REPORT_MODE_PATTERN_KEY = ("pattern");

	
	/**
	 * Minimum sizes for cliques, hidden links and stars, and limits on tile size, density and
	 * count, each under its own key.
	 */
	public static final String CLIQUE_MINIMUM_SIZE_KEY = ("clique");
	public static final String HIDDEN_LINKS_MINIMUM_SIZE_KEY = ("hiddenLinks");
	public static final String STARS_MINIMUM_SIZE_KEY = ("stars");
	public static final String MINIMUM_TILE_SIZE_KEY = ("minTileSize");
	public static final String MINIMUM_TILE_DENSITY_KEY = ("minTileDensity");
	public static final String MINIMUM_TILES_KEY = ("minTiles");
	
	public static final String RANDOM_SEED_VALUE_KEY = ("randomSeedValue");
	
	public static final String NUMBER_OF_PERMUTATIONS_KEY = ("numberOfPermutations");
	/**
	 * The text is the same as CORRELATION_KEY, so a QAP correlation setting and the statistical
	 * correlation setting share one Properties entry.
	 */
	public static final String QAP_CORRELATION_KEY = ("correlation");
	public static final String PERMUTATION_REGRESSION_KEY = ("permutationRegression");
	public static final String DOUBLE_DECKER_REGRESSION_KEY = ("doubleDeckerRegression");
	public static final String FRIEDKIN_ALGORITHM_KEY = ("friedkin");
	public static final String ALPHA_KEY = ("alpha");

	static public final String NUMBER_OF_NODES_KEY = ("numNodes");
	static public final String BELIEF_FILE_KEY = ("beliefFile");

	static public final String REPORT_NAME_KEY = ("reportName");
	
	// Critical Nodes Set
	public static final String CRITICAL_SET_SIZE_KEY = ("criticalSetSize");
	/**
	 * ITERATIONS_KEY (numIterations) is a separate entry from NUM_EXPERIMENTS_KEY
	 * (numExperiments).
	 */
	public static final String ITERATIONS_KEY = ("numIterations");

	/**
	 * Runs the report in one call and returns a String. JAXB binds the Properties argument through
	 * PropertiesAdapter, and failures surface as SORASCSException.
	 */
	@WebMethod(operationName = "report")
    public String report(@WebParam(name="dynetmlFile")String fileName,
	@WebParam(name = "parameters")
	@XmlJavaTypeAdapter(PropertiesAdapter.class) Properties param)throws SORASCSException;

	
	/**
	 * Unlike IMeasureSvc.submitMeasureRequest, this submit method declares SORASCSException.
	 */
	@WebMethod(operationName = "submitReportRequest")
	public String submitReportRequest(@WebParam(name="dynetmlFile")String fileName,
			@WebParam(name = "parameters")
            @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties param)throws SORASCSException;

	/**
	 * Takes the same client id as isDone, which identifies a submitted request.
	 */
	@WebMethod(operationName = "getReportResult")
	public String getReportResult(@WebParam(name="clientId") String id) throws SORASCSException;
	
	@WebMethod(operationName = "isDone")
	public boolean isDone(@WebParam(name="clientId")String id) throws SORASCSException;
	
	/**
	 * With no operationName given, the operation is named getParametersForOperation, and its
	 * single argument travels as method.
	 */
	@WebMethod
	public String getParametersForOperation(@WebParam(name="method")String name);
}
