package edu.cmu.casos.ora.gui.reports;

import edu.cmu.casos.beliefpropagation.BeliefPropagationReport;
import edu.cmu.casos.dataimport.trails.DateMode;
import edu.cmu.casos.dataimport.trails.MostLikelyTrailParameters;
import edu.cmu.casos.gui.controls.attribute.AttributeValueExtractor;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.gui.dataimport.wizard.trails.DurationUnit;
import edu.cmu.casos.ora.gui.mainview.topicanalysis.TopicAnalysisParameters;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;
import edu.cmu.casos.ora.gui.reports.panels.immediateimpact.ImmediateImpactAddNodes;
import edu.cmu.casos.ora.gui.reports.panels.optimizer.OptimizerModel;
import edu.cmu.casos.ora.gui.reports.panels.qap.Extractors;
import edu.cmu.casos.ora.gui.reports.panels.qap.RegressionModelPanel;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.DenseSubgraphsParametersControl;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.KMeansClusterMethod;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.KMeansInitializeType;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.KMeansNetworkDataUsage;
import edu.cmu.casos.ora.gui.reports.panels.trails.EgoTransitionPattern;
import edu.cmu.casos.scm.SCMInputParameters;
import edu.cmu.casos.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parameters for reports can be selected in the task bar and here as well.
 * This class should be overwritten for different report styles.
 */
public class DefaultReportStyle {

	
	/** Data source. */
	private DataSource dataSource = null;

	/**
	 * Holds every meta-matrix added through addMetaMatrices, in order; getFirstMetaMatrix reads
	 * the head of this series, so callers must add at least one matrix first.
	 */
	private final MetaMatrixCompoundSeries metaMatrixSeries = new MetaMatrixCompoundSeries();
	
	/**
	 * Final, so subclasses cannot change how matrices enter the series; clearMetaMatrices is the
	 * only overridable way to reset it.
	 */
	public final void addMetaMatrices(MetaMatrix... metaMatrices) {
		metaMatrixSeries.add(metaMatrices);
	}

	public void clearMetaMatrices() {
		metaMatrixSeries.clear();
	}
	
	public final IMetaMatrixSeries getMetaMatrixSeries() {
		return metaMatrixSeries;
	}

	/**
	 * With an empty series the iterator's next() has no element to return, so this fails rather
	 * than returning null. The cast assumes the series yields MetaMatrix instances.
	 */
	public final MetaMatrix getFirstMetaMatrix() {
		return metaMatrixSeries.iterator().next();
	}

	/** Union by thirds parameters. */
	public UnionByThirdsParameters getUnionByThirdParameters() {
		// Null means this style sets no union-by-thirds parameters; a subclass overrides this to
		// supply them.
		return null;
	}

	/**
	 * The spelling "Souce" is the name callers use, so renaming it breaks every caller and
	 * subclass.
	 */
	public void setDataSouce(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Plain holder for where report input files live; both fields stay null until set.
	 */
	public static class DataSource {
		/** Directory containing data */
		protected String directory = null;
		
		/** List of data filenames to read */
		protected List<String> filenameList = null;

		public void setDirectory(String directory) {
			this.directory = directory;
		}
		
		public String getDirectory() {
			return directory;
		}

		public List<String> getFilenameList() {
			return filenameList;
		}

		public void setFilenameList(List<String> filenameList) {
			this.filenameList = filenameList;
		}

		/**
		 * Arrays.asList returns a fixed-size list backed by the argument array, so callers of
		 * getFilenameList cannot add or remove entries after this overload is used.
		 */
		public void setFilenameList(String ... filenameList) {
			this.filenameList = Arrays.asList(filenameList);
		}
	}

	/** Transform settings */
	private final List<PositiveNegativeGraphIds> positiveNegativeInputs = new ArrayList<PositiveNegativeGraphIds> ();
	
	/** Measure manager model parameters. */
	private MeasureManagerModel measureManagerModel;

	/** Report data. */
	private ReportData reportData;


	/**
	 * Built with false at construction; getTransformConformMatrices and
	 * getTransformCreateUnionMatrices dereference this field, so setting it to null makes both
	 * throw.
	 */
	private TransformParameters transformParameters = new TransformParameters(false);

	/** 
	 * Transformation parameters. Used to compute percentage of nodes and/or
	 * links to change from positive to negative and vice versa. 
	 */
	public static class PositiveNegativeGraphIds {
		/**
		 * The three ids are public and may be null; nothing here checks them.
		 */
		public String positiveId;
		public String negativeId;
		public String posNegId;
	}

	/** Percentage scale? */
	public boolean isMeasurePercentageScale(boolean percentageScale) {
		// The argument is ignored and this base style always returns false; subclasses decide
		// whether measures use a percentage scale.
		return false;
	}

	/** Header text. */
	public String getHeaderText() {
		// Null means no header text; subclasses supply one by overriding.
		return null;
	}	
	
	/** Footer text. */
	public String getFooterText() {
		return null;
	}	
	
	/** Number precision */
	public Integer getDecimalPrecision () {
		// Default of four decimal places, used together with getDecimalFormat.
		return 4;
	}
	
	/** Format used for decimal values */
	public String getDecimalFormat () {
		// Default number format tag; subclasses may return another tag.
		return "fixed";
	}
	

	/** Should JavaScript charts be used in HTML reports?
	 * @return True if JavaScript charts are used.
	 */
	public boolean enableJavaScriptCharts() {
		return false;
	}	

	/**  Map for embedded JavaScripts. */
	private final Map<OraConstants.JavaScript, String> javaScriptMap = OraConstants.JavaScript.getFilenameMap();

	/**
	 * Clears the live map and then copies into it instead of replacing the field, so anyone
	 * already holding the map from getJavaScriptMap sees the new entries. Passing this map's own
	 * instance empties it before the copy.
	 */
	public void setJavaScriptMap(Map<OraConstants.JavaScript, String> map) {
		javaScriptMap.clear();
		javaScriptMap.putAll(map);
	}
	
	/**
	 * Returns the live map, not a copy; changes made by callers affect this style.
	 */
	public Map<OraConstants.JavaScript, String> getJavaScriptMap() {
		return javaScriptMap;
	}

	/**
	 * Returns the live list; callers may change it directly.
	 */
	public List<PositiveNegativeGraphIds> getPositiveNegativeInputs () {
		return this.positiveNegativeInputs;
	}
	
	
	/**
	 * Replaces the contents but keeps the same list object, so a list reference obtained earlier
	 * stays current. Passing the list returned by getPositiveNegativeInputs empties it first,
	 * leaving nothing to add.
	 */
	public void setPositiveNegativeInputs (Collection<PositiveNegativeGraphIds> inputs) {
		this.positiveNegativeInputs.clear();
		this.positiveNegativeInputs.addAll(inputs);
	}
	
	public TransformParameters getTransformParameters() {
		return transformParameters;
	}

	public void setTransformParameters(TransformParameters transformParameters) {
		this.transformParameters = transformParameters;
	}

	/** Should add and remove missing relationships be performed on the
	 *  input matrices? */
	public boolean getTransformConformMatrices () {
		// Reads from the current transformParameters, so the answer follows any later
		// setTransformParameters call.
		return this.transformParameters.isOperation(TransformParameters.Operation.CONFORM);
	}

	/** Create the union of all the dyadic data within the metamatrix */
	public boolean getTransformCreateUnionMatrices() {
		return this.transformParameters.isOperation(TransformParameters.Operation.CREATE_UNION_GRAPHS);
	}

	/**
	 * Returns measure manager model.
	 * Should be set using <code>setMeasureManagerModel()</code>.
	 * @return Measure manager report model.
	 */
	public MeasureManagerModel getMeasureManagerModel() {
		return measureManagerModel;
	}	

	/** Sets measure manager report model. */
	public void setMeasureManagerModel(MeasureManagerModel model) {
		this.measureManagerModel = model;
	}

	/** Sets report data. */
	public void setReportData(ReportData reportData) {
		this.reportData = reportData;
	}
	
	/** Returns report data. */
	public ReportData getReportData() {
		return reportData;
	}


	
	/** All Measures report.
	 * @return Create a MetaMatrix of rankings of all types.
	 */
	public boolean isAllMeasuresCreateMetaMatrix () {
		return false;
	}
	
	/** All Measures report.
	 * @return Number of top ranked nodes.
	 */
	public int getAllMeasuresNumberOfTopRanked () {
		return 0;
	}
	
	/** All Measures report. List of selected network matrices.
	 * @return All Measures report. 
	 */
	public List<Graph> getAllMeasuresGraphs () {
		return null;
	}
	
	/** All Measures report.
	 * @return All Measures Report. List of Nodesets whose nodes should be ranked.
	 */
	public List<Nodeset> getAllMeasuresNodesets () {
		return null;
	}
	
	/**
	 * Returns the optimizer model.
	 * @return Optimizer model.
	 */
	public OptimizerModel getOptimizerModel() {
		return null;
	}


	/**
	 * Returns true when bimodal analysis must be performed.
	 * @return Value of bimodal analysis.
	 */
	public boolean isSubgroupBimodalAnalysis() {
		return false;
	}

	/**
	 * Returns list of subgroup grouping nodesets.
	 * @return List of nodesets used for subgroup analysis grouping.
	 */
	public List<Nodeset> getSubgroupGroupingNodesets() {
		// A fresh empty list is returned on each call, so anything a caller adds to it is not
		// kept.
		return new ArrayList<Nodeset>();
	}

	/**
	 * Defaults to true, unlike most other subgroup flags in this class.
	 */
	private boolean subgroupCreateMetaMatrix = true;
	public boolean isSubgroupCreateMetaMatrix() {
		return this.subgroupCreateMetaMatrix;
	}
	
	public void setSubgroupCreateMetaMatrix(boolean createMetaMatrix) {
		this.subgroupCreateMetaMatrix = createMetaMatrix;
	}


	/**
	 * Null means no nodeset data is given for the subgroup meta-matrix.
	 */
	public NodesetInfo getSubgroupCreateMetaMatrixNodesetData () {
		return null;
	}
	
	
	/** Subgroup. Clustering algorithms. */
	private List<String> subgroupClusteringAlgorithms = new ArrayList<String>();
	
	public List<String> getSubgroupClusteringAlgorithms() {
		return this.subgroupClusteringAlgorithms;
	}
	
	/**
	 * Adds without checking, so a repeated id is stored twice.
	 */
	public void addSubgroupClusteringAlgorithm(String clusteringAlgorithmId) {
		this.subgroupClusteringAlgorithms.add(clusteringAlgorithmId);
	}
	
	/** Subgroup analysis. Input graphs. */
	private List<Graph> subgroupInputGraphs = new ArrayList<Graph>();

	public List<Graph> getSubgroupInputGraphs () {
		return this.subgroupInputGraphs;
	}
	
	/**
	 * Adds without checking, so null entries and duplicates are both kept.
	 */
	public void addSubgroupInputGraph (Graph inputGraph) {
		this.subgroupInputGraphs.add(inputGraph);
	}
	
	
	/** Remove Pendants */
	public boolean getSubgroupRemovePendants () {
		return false;
	}
	
	/** Remove Isolates */
	public boolean getSubgroupRemoveIsolates () {
		return false;
	}
	
	/** Use Core Component */
	public boolean getSubgroupUseCoreComponent () {
		return false;
	}
	
	/** Symmetrize Matrices. */
	public boolean getSubgroupSymmetrize () {
		return false;
	}
	
	/** Symmetrization Type */
	public String getSubgroupSymmetrizeType () {
		return null;
	}
	
	/** Generate group membership information. */
	public boolean getSubgroupCreateGroupMembership () {
		// Membership and co-membership tables are on by default; the quality metrics and diagrams
		// below are off by default.
		return true;
	}
	
	/** Generate group co-membership information. */
	public boolean getSubgroupCreateGroupCoMembership () {
		return true;
	}
	
	/** Create group quality metric tables using Newman modularity. */
	public boolean isSubgroupQualityMetricNewmanModularity () {
		return false;
	}
	
	/** Create group quality metric tables using Dunn index. */
	public boolean isSubgroupQualityMetricDunnIndex () {
		return false;
	}
	
	/** Create group quality metric tables using Davies-Bouldin index.  */
	public boolean isSubgroupQualityMetricDaviesBouldinIndex () {
		return false;
	}
	
	
	/** Generate block model diagram. */
	public boolean getSubgroupCreateBlockDiagram () {
		return false;
	}
	
	
	/** Block model method. */
	public String getSubgroupBlockModelMethod () {
		return null;
	}
		
	/** Generate Dendrogram plot. */
	public boolean getSubgroupCreateDendrogram () {
		return false;
	}
	
	
	/** Generate line chart plots of measure value distributions
	 * @return Create line chart plots of measure value distributions
	 */
	public boolean getSubgroupCreateMeasureValueDistribution () {
		return false;
	}
	
	
	/** Generate bar chart plots of attribute value distributions
	 * @return Ids of the attributes whose value distributions are plotted
	 */
	public List<String> getSubgroupCreateAttributeValueIds() {
		return null;
	}
	
	/** 
	 * Generate hierarchical clustering figures.
	 * @return Create hierarchical clustering figures.
	 */
	public boolean getSubgroupCreateHierarchicalClusteringDiagram () {
		return false;
	}
	

	
	/** Number of groups requested for Newman algorithm. */
	public int getSubgroupNewmanNumberOfGroups () {
		// Zero here comes with automatic group count set to true in the next method, so the number
		// itself is not relied on by default.
		return 0;
	}
	
	/** Automatically determine the number of groups for Newman algorithm. */
	public boolean getSubgroupNewmanAutomaticNumberOfGroups () {
		return true;
	}
	

	/** Number of groups requested for GirvanNewman algorithm. */
	public int getSubgroupGirvanNewmanNumberOfGroups () {
		// Zero groups with automatic detection set to false; a subclass that turns on GirvanNewman
		// needs to override at least one of the two.
		return 0;
	}
	
	/** Automatically determine the number of groups for GirvanNewman algorithm. */
	public boolean getSubgroupGirvanNewmanAutomaticNumberOfGroups () {
		return false;
	}

	/** Louvain. Examine the nodes in random order? */
	public boolean isSubgroupLouvainExamineNodesInRandomOrder () {
		return false;
	}

	/** Leiden. Random seed. */
	public long getSubgroupLeidenRandomSeed () {
		return 0;
	}	
	
	
	/** Coclustering. Examine the nodes in random order? */
	public boolean isSubgroupCoClusterExamineNodesInRandomOrder () {
		return false;
	}

	/** CONCOR. Specify number of levels of split to perform. */
	public int getSubgroupConcorLevels() {
		return 0;
	}
	
	/** CONCOR. Use Columns? */
	public boolean getSubgroupConcorUseCols() {
		return false;
	}
	
	/** CONCOR. Use Rows? */
	public boolean getSubgroupConcorUseRows() {
		return false;
	}
	
	/** Whether relationship matrices should be considered to be dissimilarities or adjacencies */
	public String getSubgroupJohnsonRelationshipType() {
		return null;
	}
	
	/** Johnson. Linkage method. */
	public String getSubgroupJohnsonLinkMethod() {
		return null;
	}
	
	/** Johnson. Number of groups to find. */
	public int getSubgroupJohnsonNumberOfGroups() {
		return 0;
	}


	/** K Means parameters. */
	public KMeansParameters getSubgroupKMeans() {
		return null;
	}
	

	/** Spectral Analysis. Number of Eigenvectors. */
	public Integer getSubgroupSpectralAnalysisNumberOfEigenvectors() {
		// Boxed types that return null let callers tell "not set" apart from a value.
		return null;
	}
	
	
	/** Spectral Analysis. Create Affinity Matrix. */
	public Boolean isSubgroupSpectralAnalysisCreateAffinityMatrix() {
		return null;
	}
	
	
	
	/** Spectral Analysis. K Means Parameters. */
	public KMeansParameters getSubgroupSpectralAnalysisKmeansParameters() {
		return null;
	}
	
	
	/** Nearest neighbor. Similarity graph. */
	public Graph getSubgroupNearestNeighborSimilarityGraph() {
		return null;
	}
	
	
	/** Nearest neighbor. AttributeParameters AttributeParameters. */
	public AttributeParameters getSubgroupNearestNeighborAttributeParameters() {
		return null;
	}

	/** String represented by attribute id */
	public String getSubgroupAttributeId() {
		return null;
	}
	
	/**
	 * Base default; subclasses override it to combine isolates into one component.
	 */
	public boolean getSubgroupComponentsCombineIsolates() {
		return false;
	}
	
	public boolean getSubgroupReturnSubgroupNetwork() {
		return false;
	}
	
	/** Add subgroup partitions to the Main View as an attribute? */
	public boolean isAddSubgroupAttributeToInput() {
		return false;
	}
	
	/** Add subgroup partitions to the Main View as a network? */
	public boolean isAddSubgroupNetworkToInput() {
		return false;
	}

	
	/** Kplex. Alpha K Plex Parameters. */
	public FogParameters getSubgroupKFogParameters () {
		return null;
	}
	
	
	/** Alpha Core. Alpha AlphaCore parameters. */
	public FogParameters getSubgroupAlphaFogParameters () {
		return null;
	}

	
	/** Latent Semantic Analysis parameters. */
	public TopicAnalysisParameters getSubgroupLsaParameters () {
		return null;
	}
	
	/** Latent Dirichlet Allocation parameters. */
	public TopicAnalysisParameters getSubgroupLdaParameters () {
		return null;
	}
	
	
	/** Find Patterns in Graph. */
	public GraphPatternAlgorithmParameters getSubgroupPatternsParameters () {
		return null;
	}
	
	
	/** Find dense subgraphs. */
	public DenseSubgraphsParametersControl getSubgroupDenseSubgraphControl () {
		return null;
	}
	

	/**
	 * Four parallel lists that share the same index: entry i has ids[i], weights[i],
	 * includeMissing[i] and values[i]. Every add method appends to all four so their sizes always
	 * match, and size() uses ids alone.
	 */
	public static class AttributeParameters {
		private List<IPropertyIdentity> ids = new ArrayList<IPropertyIdentity>();
		private List<Float> weights = new ArrayList<Float>();
		private List<Boolean> includeMissing = new ArrayList<Boolean>();
		private List<Object> values = new ArrayList<Object>();
		
		private final NodesetInfo nodesetInfo;
		
		public AttributeParameters (NodesetInfo nodesetInfo) {
			this.nodesetInfo = nodesetInfo;
		}
		
		public NodesetInfo getNodesetInfo () {
			return this.nodesetInfo;
		}
		
		/**
		 * Merges entries by identity into one AttributeParameter each. Example: entries (A, "x",
		 * w=0.5, missing=false) and (A, "y", w=2, missing=true) become A with weight 2.0, values
		 * ["x","y"] and matchMissing true.
		 */
		public Map<IPropertyIdentity, AttributeParameter> asMapList() {
			// A TreeMap needs IPropertyIdentity to be comparable or it throws on put; it keeps the
			// keys in sorted order.
			Map<IPropertyIdentity, AttributeParameter> map = new TreeMap<IPropertyIdentity, AttributeParameter>();
			for (int i = 0; i < size(); i++) {
				IPropertyIdentity id = this.ids.get(i);
				// A repeated id reuses the existing entry, so its values build up instead of being
				// overwritten.
				AttributeParameter attributeParameter = map.get(id);
				if (attributeParameter == null) {
					attributeParameter = new AttributeParameter();
					map.put(id, attributeParameter);
				}
				// Auto-unboxing throws a NullPointerException if a null Boolean was stored at i.
				Boolean includeMissing = isIncludeMissing(i);
				// Only sets matchMissing, never clears it, so one entry that includes missing
				// values marks the whole id.
				if (includeMissing) {
					attributeParameter.matchMissing = true;
				}
				// The maximum weight wins across duplicates, starting from the 1.0 default, so
				// weights below 1 never lower the result. Example: weights 0.3 and 0.7 still give
				// 1.0.
				attributeParameter.weight = Math.max(attributeParameter.weight, getWeight(i));
				{
					Object value = getValue(i);
					// Nulls are added too, from blank categorical values and plain continuous
					// entries, so the values list can hold null.
					attributeParameter.values.add(value);
				}
			}
			
			return map;
		}
		
		/**
		 * Clears the existing entries first, so this replaces the contents and never merges with
		 * them.
		 */
		public void initialize(Collection<AttributeValueExtractor.AttributeValue> attributeValues) {
			clear();
			for (AttributeValueExtractor.AttributeValue attributeValue : attributeValues) {
				IPropertyIdentity id = attributeValue.getIdentity();
				// Categorical types are checked before numerical ones. A value of an unlisted
				// subclass, or an identity of neither type, adds no entry.
				if (id.getType().isCategorical()) {
					AttributeValueExtractor.AttributeValue value = attributeValue;
					if (value instanceof AttributeValueExtractor.BlankAttributeValue) {
						// A blank categorical value becomes a null value with includeMissing true,
						// so it matches missing data.
						addCategorical(id, null, true, 1f);
					} else if (value instanceof AttributeValueExtractor.StringAttributeValue) {
						AttributeValueExtractor.StringAttributeValue stringValue = (AttributeValueExtractor.StringAttributeValue) value;
						addCategorical(id, stringValue.getValue(), false, 1f);
					} else if (value instanceof AttributeValueExtractor.CategoryNumberAttributeValue) {
						AttributeValueExtractor.CategoryNumberAttributeValue categoryNumberValue = (AttributeValueExtractor.CategoryNumberAttributeValue) value;
						addCategorical(id, categoryNumberValue.getValue(), false, 1f);
					}
				} else if (id.getType().isNumerical()) {
					AttributeValueExtractor.AttributeValue value = attributeValue;
					if (value instanceof AttributeValueExtractor.BlankAttributeValue) {
						// A blank numeric value adds a continuous entry with no range that matches
						// missing values.
						addContinuous(id, true, 1f);
					} else if (value instanceof AttributeValueExtractor.ContinuousNumberRangeAttributeValue) {
						AttributeValueExtractor.ContinuousNumberRangeAttributeValue numericRangeValue = (AttributeValueExtractor.ContinuousNumberRangeAttributeValue) value;
						addContinuousRange(id, numericRangeValue.getLowerBound(), numericRangeValue.getUpperBound(), false, 1f);
					} else {
						// Any other numeric value becomes a continuous entry with a null value and
						// no bounds.
						addContinuous(id, false, 1f);
					}
				}
			}
		}

		/**
		 * Clears all four lists together so their indexes stay aligned.
		 */
		public void clear() {
			ids.clear();
			weights.clear();
			includeMissing.clear();
			values.clear();
		}
		
		public void addCategorical(IPropertyIdentity id, Object value, boolean includeMissing, float weight) {
			ids.add(id);
			weights.add(Float.valueOf(weight));
			values.add(value);
			this.includeMissing.add(includeMissing);
		}
		
		/**
		 * Stores null as the value, which marks a continuous entry with no range.
		 */
		public void addContinuous(IPropertyIdentity id, boolean includeMissing, float weight) {
			ids.add(id);
			weights.add(Float.valueOf(weight));
			values.add(null);
			this.includeMissing.add(includeMissing);
		}
		
		/**
		 * The range is stored as a Pair of min and max; the order of the two bounds is not
		 * checked.
		 */
		public void addContinuousRange(IPropertyIdentity id, double min, double max, boolean includeMissing, float weight) {
			ids.add(id);
			weights.add(Float.valueOf(weight));
			values.add(new Pair<Double, Double>(min, max));
			this.includeMissing.add(includeMissing);
		}

		public int size() {
			return ids.size();
		}
		
		public boolean isEmpty() {
			return size() == 0;
		}
		
		/**
		 * All indexed getters throw IndexOutOfBoundsException unless i lies between 0 and
		 * size()-1.
		 */
		public IPropertyIdentity getId(int i) {
			return ids.get(i);
		}
		
		public Float getWeight(int i) {
			return weights.get(i);
		}
		
		public Object getValue(int i) {
			return values.get(i);
		}
		
		public Boolean isIncludeMissing(int i) {
			return includeMissing.get(i);
		}
		
	}
	
	/**
	 * Attribute Parameter.
	 */
	public static class AttributeParameter {
		/**
		 * Starts at 1.0, which is the floor used by the max in asMapList.
		 */
		public double weight = 1d;
		public List<Object> values = new ArrayList<Object>();
		public boolean matchMissing = false;
	}
	
	/**
	 * Public mutable fields with no checks; numberOfGroups and nearestNeighborCount default to 0.
	 */
	public static class KMeansParameters {
		
		/** Method to initialize the cluster centers. */
		public KMeansInitializeType initializeType;
		
		/** Algorithm to learn the KMeans model. */
		public KMeansClusterMethod clusterMethod;
		
		/** Desired number of clusters to learn. */
		public int numberOfGroups;

		/**
		 * Left null unless a caller sets it.
		 */
		public KMeansNetworkDataUsage networkDataUsage;
		
		/** Use the fully dense network data. */
		public boolean useFullyDenseNetworkData;
		
		/** Use the nearest neighbors. */
		public boolean useNearestNeighborNetworkData;

		/** Size of the nearest neighbor. */
		public int nearestNeighborCount;
		
		/** Weight to apply to the network data. */
		public double networkWeight = 1f;
		
		/** Attribute parameters. */
		public final List<String> attributeIds = new ArrayList<String>();
		
		/** Measures. */
		public List<OraMeasure> measures = new ArrayList<OraMeasure>();
		
		/** Whether to convert the matrices to a single network and compute the measures of that.**/
		public boolean computeMeasuresOnMetaMatrix;
		
	}
	
	/**
	 * FogParameters parameters.
	 */
	public static class FogParameters {
		
		/** Cluster Each Source node within a sparse network? */
		boolean clusterSourceNodes = true;
		/** Default (overall) Number of trees used for this algorithm */
		int treesPerNode = 4; 		
		/** i.e. K Value for FogParameters */
		int treeSize = 4;			
		/** i.e. Alpha for Alphafog */
		float alpha = .5f;				
		/** Number of iterations. */
		int iterations = 100;		
		/** Desired number of clusters. **/
		int groupCount = 2;		
	}
	
	/**
	 * Semantic parameters
	 */
	public static class SemanticParameters {
		/**
		 * All fields are public and start as null or false until a caller fills them.
		 */
		public NodesetInfo conceptNodeset;
		public NodesetInfo documentNodeset;
		public NodesetInfo authorNodeset;
		public GraphInfo semanticSharedDocumentGraph;
		public GraphInfo conceptByDocumentGraph; 
		public GraphInfo conceptByAuthorGraph;
		public String conceptFrequencyAttributeId;
		public boolean isComputeConceptFrequencyFromConceptByDocumentGraph;
	}
	
	

	
	/** Sphere of Influence. */
	private List<ParameterNode> soiEgoNodes = new ArrayList<ParameterNode>();
	
	/** Sphere or Influence. Get Radius. */
	private int sphereOfInfluenceRadius = 1;
	
	/** Sphere of Influence. Node sets for pictures. */
	private ParameterNodesetList sphereOfInfluencePictureNodesets = new ParameterNodesetList();

	
	/** 
	 * Sphere of Influence. Ranked Entity parameters.
	 */
	public RankedEntityParameters getSphereOfInfluenceRankedEntityParameters() {
		// Null here, while key entity and similar reports below keep a non-null default instance.
		return null;
	}
	


	
	/**
	 * Get Sphere of Influence egonet nodes.
	 */
	public List<ParameterNode> getSphereOfInfluenceNodes() {
		// Returns the live list; setSphereOfInfluenceNodes can replace it with null.
		return this.soiEgoNodes;
	}
	
	
	/**
	 * Fails with a NullPointerException if setSphereOfInfluenceNodes stored null.
	 */
	public void addEgonetNode(ParameterNode parameterNode) {
		this.soiEgoNodes.add(parameterNode);
	}
	
	
	/**
	 * Set Sphere of Influece egonet nodes.
	 */
	public void setSphereOfInfluenceNodes(List<ParameterNode> nodes) {
		// Keeps the caller's list itself, not a copy, so later changes by the caller show up here.
		this.soiEgoNodes = nodes;
	}
	

	
	/** 
	 * Sphere of Influence. Radius.
	 */
	public int getSphereOfInfluenceRadius() {
		return this.sphereOfInfluenceRadius;
	}
	
	/**
	 * The radius is not checked; zero or negative values are stored as given.
	 */
	public void setSphereOfInfluenceRadius(int radius) {
		this.sphereOfInfluenceRadius = radius;
	}
	
	
	/**
	 * Sphere of Influece. Nodesets for creating pictures.
	 */
	public ParameterNodesetList getSphereOfInfluencePictureNodesets() {
		return this.sphereOfInfluencePictureNodesets;
	}
	
	/**
	 * Adds to the live list returned by getSphereOfInfluencePictureNodesets.
	 */
	public void addSphereOfInfluencePictureNodeset(ParameterNodeset nodeset) {
		this.sphereOfInfluencePictureNodesets.add(nodeset);
	}
	
	/** 
	 * Sphere of Influence. Image Attribute Id.
	 */
	public String getSphereOfInfluenceNodeImageAttributeId() {
		return null;
	}
	
	
	
	/** Sphere of influence. Return MetaNetwork. */
	public boolean isSphereOfInfluenceReturnNetwork() {
		return true;
	}
	
	
	/**MR-QAP Graph Extractors */
	public Extractors getQapGraphExtractors() { 
		return null;
	}
	
	
	/**MR-QAP Random seed */
	public double getQapRandomSeed() { 
		// Zero is returned as the default seed value.
		return 0;
	}
	
	/**MR-QAP Number of permutations */
	public int getQapNumberOfPermutations() { 
		// Default of 1000 permutations for MR-QAP.
		return 1000;
	}

	/**MR-QAP Pearson Correlation Matrices */
	public boolean getQapCorrelation () {
		return false;
	}
	
	/**MR-QAP Dekker’s Variation of Permutations */
	public boolean getQapDekker () {
		return false;
	}
	
	/**MR-QAP Predict From Permutation of y */
	public boolean getQapYPermutation () {
		return false;
	}
	
	/**MR- QAP Estimated Values and Residuals */
	public boolean isReturnRegressionData () {
		return false;
	}
	
	
	/**MR-QAP Regression Models. */
	public List<RegressionModelPanel.RegressionModelParameters> getQapRegressionModels () {
		return null;
	}

	

	
	/** Immediate Impact. Ranked Entity parameters. */
	public RankedEntityParameters getImmediateImpactRankedEntityParameters() {
		return null;
	}
	
	/** Immediate impact. List of nodes to remove analysis. */
	private List<ParameterNode> immediateImpactIsolationNodes;
	
	/** Immediate impact. Return impact network. */
	private boolean immediateImpactReturnImpact;
	
	
	/**
	 * Immediate Impact. Get Isolate nodes.
	 */
	public List<ParameterNode> getImmediateImpactIsolationNodes() {
		// Null until setImmediateImpactIsolationNodes is called; the field has no initial list.
		return this.immediateImpactIsolationNodes;
	}
	
	
	
	/**
	 * Immediate Impact. Set Isolate nodes.
	 */
	public void setImmediateImpactIsolationNodes(List<ParameterNode> nodes) {
		this.immediateImpactIsolationNodes = nodes;
	}
	

	/* Immediate Impact. Add Nodes analysis. */
	public List<ImmediateImpactAddNodes> getImmediateImpactAddNodes() {
		return null;
	}
	
	
	/** Immediate Impact. Edge Change analysis. */
	public boolean isImmediateImpactChangeAnalysis() {
		return false;
	}
	

	/** Immediate Impact. Graph, source and target and new cost */
	public List<ParameterEdge> getImmediateImpactEdgeChanges() {
		return null;
	}
	
	
	/** Immediate impact. Visualize Sphere of Influence */
	public boolean getImmediateImpactVisualizeSphereOfInfluence() {
		return true;
	}
	
	
	/** Immediate Impact. Sphere Of Influence Radius */
	public Integer getImmediateImpactSphereOfInfluenceRadius() {
		return null;
	}
	
	
	/** Immediate Impact. Sphere Of Influence nodesets. */
	public boolean getImmediateImpactShowAllNodesets() {
		return true;
	}
	
	public List<Nodeset> getImmediateVisualizationNodesets() {
		return null;
	}
	
	/**
	 * Immediate Impact. Return impact network.
	 */
	public boolean getImmediateImpactReturnImpactNetwork() {
		// Defaults to false because the field is not initialized.
		return immediateImpactReturnImpact;
	}
	
	public void setImmediateImpactReturnImpactNetwork(boolean returnImpact) {
		this.immediateImpactReturnImpact = returnImpact;
	}

	
	/** Immediate impact. Replication Analysis. */
	public boolean isImmediateImpactReplicationRemoveAnalysis () {
		return false;
	}
	
	/** Immediate impact. Replication Add Nodes Analysis. */
	public boolean isImmediateImpactReplicationAddAnalysis () {
		return false;
	}
	
	/** Number of replications.  */
	public Integer getImmediateImpactNumberOfReplications () {
		// Returns zero boxed as an Integer, not null, unlike the other boxed getters.
		return 0;
	}
	
	/** Replicate nodes. */
	public Map<Nodeset, Integer> getImmediateImpactReplicationRemoveNodes () {
		return null;
	}
	
	
	/** Core networks Network Input Graphs */
	private List<Graph> coreNetworkGraphs = new ArrayList<Graph>();
	
	/**
	 * The list starts empty but can become null through setCoreNetworkGraphs.
	 */
	public List<Graph> getCoreNetworkGraphs() {
		return this.coreNetworkGraphs;
	}
	
	public void setCoreNetworkGraphs(List<Graph> graphs) {
		this.coreNetworkGraphs = graphs;
	}
	
	
	/** Shortest Path. Set of source and target nodesets. */
	private List<Nodeset> shortestPathNodesets = new ArrayList<Nodeset> ();
	
	public List<Nodeset> getShortestPathNodesets () {
		return this.shortestPathNodesets;
	}
	
	public void setShortestPathNodesets(List<Nodeset> nodesets) {
		this.shortestPathNodesets = nodesets;
	}
	
	/** Shortest Path. Source node. */
	public OrgNode getShortestPathSourceNode() {
		return null;
	}
	
	/** Shortest Path. Target node. */
	public OrgNode getShortestPathTargetNode() {
		return null;
	}


	/** Key entity. Ranked Entity Parameters. */
	RankedEntityParameters keyEntityRankedEntityParameters = new RankedEntityParameters();
	
	/**
	 * Returns the live instance; changing its fields changes this style's settings.
	 */
	public RankedEntityParameters getKeyEntityRankedEntityParameters() {
		return keyEntityRankedEntityParameters;
	}
	
	
	public void setKeyEntityRankedEntityParameters(RankedEntityParameters rankedEntityParameters) {
		this.keyEntityRankedEntityParameters = rankedEntityParameters;
	}
	
	
	/** Key entity. Who analysis. */
	boolean getKeyEntityWhoAnalysis() {
		// Package-private with no modifier, so only classes in this package can call or override
		// it.
		return true;
	}
	
	/** Key entity. How analysis. */
	boolean getKeyEntityHowAnalysis() {
		return true;
	}
	
	/** Key entity. Where Analysis. */
	boolean getKeyEntityWhereAnalysis() {
		return true;
	}
	
	/** Key entity. What Analysis. */
	boolean getKeyEntityWhatAnalysis() {
		return true;
	}
	
	/** Key entity. Why Analysis. */
	boolean getKeyEntityWhyAnalysis() {
		return true;
	}


	/** Key entity. K centrality radius. */
	int getKeyEntityKCentralityRadius() {
		return 0;
	}
	
	/** Key entity. Create Implicit Location networks. */
	boolean getKeyEntityCreateImplicitLocationNetworks() {
		return false;
	}
	
	
	/** Key entity. Create Network Picture. */
	boolean isKeyEntityCreateNetworkPictures() {
		return true;
	}
	
	/** Management Report:  Ranked entity Parameters. */
	RankedEntityParameters managementRankedEntityParameters = new RankedEntityParameters();
	
	
	public RankedEntityParameters getManagementRankedEntityParameters() {
		return managementRankedEntityParameters;
	}
	
	
	public void setManagementRankedEntityParameters(RankedEntityParameters parameters) {
		this.managementRankedEntityParameters = parameters;
	}

	
	/** Management Report: Return Availability Graphs. */
	public boolean isManagementReturnAvailabilityGraphs() {
		return false;
	}
	
	
	/** Semantic Network. Ranked Entity parameters. */
	RankedEntityParameters semanticNetworkRankedEntityParameters = new RankedEntityParameters();
	
	public RankedEntityParameters getSemanticNetworkRankedEntityParameters() {
		return semanticNetworkRankedEntityParameters;
	}
	
	
	/**
	 * The setter's name leaves out "Ranked"; it sets the same field that
	 * getSemanticNetworkRankedEntityParameters reads.
	 */
	public void setSemanticNetworkEntityParameters(RankedEntityParameters parameters) {
		semanticNetworkRankedEntityParameters = parameters;
	}
	

	/** Semantic Network. Semantic parameters. */
	public SemanticParameters getSemanticNetworkParameters() {
		return null;
	}
	
	
	/** Semantic Network. ComputeHammingDistances. */
	boolean semanticNetworkComputeHammingDistances = true;
	
	public boolean isSemanticNetworkComputeHammingDistances() {
		return semanticNetworkComputeHammingDistances;
	}
	
	public void setSemanticNetworkComputeHammingDistances(boolean value) {
		this.semanticNetworkComputeHammingDistances = value;
	}
	
	
	/** Semantic Network.  Central graph values. */
	private List<String> semanticNetworkCentralGraphValues = new ArrayList<String>();
	
	public List<String> getSemanticNetworkCentralGraphValues() {
		return this.semanticNetworkCentralGraphValues;
	}
	
	public void setSemanticNetworkCentralGraphValues(List<String> values) {
		this.semanticNetworkCentralGraphValues = values;
	}
	
	
	
	
	/** Semantic Network.  Return Central Graphs. */
	public boolean isSemanticNetworkReturnCentralGraphs() {
		return false;
	}
	
	
	/** Semantic Network.  Distribution tail parameters */
	public DistributionTailParameters getSemanticNetworkDistributionTailParameters () {
		return null;
	}
	
	
	/** Influence Network.  Number of ranked entities */
	public int getInfluenceNetNumberOfRankedEntities () {
		return 10;
	}
	
	/** Influence Network.  Transform */
	public boolean getInfluenceNetTransform () {
		return true;
	}

	/** Influence Network.  Save */
	public boolean getInfluenceNetSave () {
		return true;
	}


	/** Key Change. Ranked Entity Parameters. */
	RankedEntityParameters keyChangeRankedEntityParameters = new RankedEntityParameters();
	
	
	public RankedEntityParameters getKeyChangeRankedEntityParameters() {
		return keyChangeRankedEntityParameters;
	}
	
	
	public void setKeyChangeRankedEntityParameters(RankedEntityParameters keyChangeRankedEntityParameters) {
		this.keyChangeRankedEntityParameters = keyChangeRankedEntityParameters;
	}


	/** Simmelian Analysis. Input graphs. */
	private List<Graph> simmelianGraphs = new ArrayList<Graph>();
	public List<Graph> getSimmelianGraphs () {
		return this.simmelianGraphs;
	}
	public void setSimmelianGraphs (List<Graph> graphs) {
		this.simmelianGraphs = graphs;
	}
	
	
	/** Simmelian Analysis. Asymmetric parameter. */
	boolean simmelianDoAsymmetric = false;
	
	public boolean getSimmelianDoAsymmetric() {
		return simmelianDoAsymmetric;
	}
	
	
	/**
	 * The setter's name leaves out "Do"; it sets the field read by getSimmelianDoAsymmetric.
	 */
	public void setSimmelianAsymmetric(boolean asymmetric) {
		this.simmelianDoAsymmetric = asymmetric;
	}

	/** Simmelian Analysis. Symmetric parameter. */
	boolean simmelianDoSymmetric = false;
	
	public boolean getSimmelianDoSymmetric() {
		return simmelianDoSymmetric;
	}
	
	
	public void setSimmelianDoSymmetric(boolean symmetric) {
		this.simmelianDoSymmetric = symmetric;
	}

	/** Simmelian Analysis. Simmelian parameter. */
	boolean simmelianDoSimmelian = false;
	
	public boolean getSimmelianDoSimmelian() {
		return simmelianDoSimmelian;
	}
	
	public void setSimmelianDoSimmelian(boolean simmelian) {
		this.simmelianDoSimmelian = simmelian;
	}

	
	/** Simmelian Analysis. Return Embeddedness Partition Graphs. */
	boolean simmelianReturnPartitionGraphs = false;
	
	public boolean getSimmelianReturnPartitionGraphs() {
		return simmelianReturnPartitionGraphs;
	}
	
	
	public void setSimmelianReturnPartitionGraphs(boolean simmelianReturnPartitionGraphs) {
		this.simmelianReturnPartitionGraphs = simmelianReturnPartitionGraphs;
	}

	
	/** Public Health. Health Attribute Id. */
	public String getPublicHealthAttributeId() {
		return null;
	}
	
	/** Public Health. Strongest Ties Data */
	public boolean isPublicHealthStrongestTiesData() {
		return false;
	}
	
	
	/** Public Health. Decimal precision. */
	public int getPublicHealthDecimalPrecision() {
		return 2;
	}
	
	
	/** Belief Propagation. Node Belief Trend List. */
	public List<BeliefPropagationReport.NodeBeliefTrend> getBeliefPropagationNodeBeliefTrendList() {
		return new ArrayList<BeliefPropagationReport.NodeBeliefTrend>();
	}
	
	
	/** Belief Propagation. Ranked Entity Parameters. */
	RankedEntityParameters beliefPropagationRankedEntityParameters = new RankedEntityParameters();

	public RankedEntityParameters getBeliefPropagationRankedEntityParameters() {
		return beliefPropagationRankedEntityParameters;
	}
	
	
	public void setBeliefPropagationRankedEntityParameters(RankedEntityParameters rankedEntityParameters) {
		this.beliefPropagationRankedEntityParameters = rankedEntityParameters;
	}
	
	/** Belief Propagation. Friedkin */
	public boolean isBeliefPropagationFriedkin () {
		return true;
	}
	
	/** Belief Propagation. Friedkin. Maximum number of iterations. */
	public int getBeliefPropagationFriedkinMaxIterations () {
		return 100;
	}
	
	
	/** Belief Propagation. Friedkin. Diffusion rate. */
	public double getBeliefPropagationFriedkinAlpha () {
		return .5d;
	}
	
	
	/** Belief Propagation. Automatically compute belief nodes. */
	public boolean beliefPropagationAutomaticallyComputeBeliefNodes = true;
	
	/**
	 * The field is also public, so it can be changed without this setter.
	 */
	public boolean isBeliefPropagationAutomaticallyComputeBeliefNodes () {
		return this.beliefPropagationAutomaticallyComputeBeliefNodes;
	}
	
	public void setBeliefPropagationAutomaticallyComputeBeliefNodes (boolean autoCompute) {
		this.beliefPropagationAutomaticallyComputeBeliefNodes = autoCompute;
	}

	/** Belief Propagation. Automatically compute number of nodes for each trend. */
	Integer beliefPropagationAutomaticallyComputeNumberOfNodes = 10;
	
	public Integer getBeliefPropagationAutomaticallyComputeNumberOfNodes () {
		return this.beliefPropagationAutomaticallyComputeNumberOfNodes;
	}
	
	public void setBeliefPropagationAutomaticallyComputeNumberOfNodes (int numberOfNodes) {
		this.beliefPropagationAutomaticallyComputeNumberOfNodes = numberOfNodes;
	}
	

	/** Belief Propagation. Belief Nodes. */
	ParameterNodeset beliefPropagationBeliefNodeset;
	/**
	 * These belief lists start null and have no default list.
	 */
	List<ParameterNode> beliefPropagationBeliefNodeList;
	List<ParameterNodeset> beliefPropagationNodesetList;
	
	public ParameterNodeset getBeliefPropagationBeliefNodeset () {
		return this.beliefPropagationBeliefNodeset;
	}
	
	public void setBeliefPropagationBeliefNodeset (ParameterNodeset beliefNodes) {
		this.beliefPropagationBeliefNodeset = beliefNodes;
	}
	
	public List<ParameterNode> getBeliefPropagationBeliefNodeList () {
		return this.beliefPropagationBeliefNodeList;
	}
	
	public void setBeliefPropagationBeliefNodeList (List<ParameterNode> beliefList) {
		this.beliefPropagationBeliefNodeList = beliefList;
	}
	
	
	public List<ParameterNodeset> getBeliefPropagationNodesetList () {
		return this.beliefPropagationNodesetList;
	}
	
	public void setBeliefPropagationNodesetList (List<ParameterNodeset> nodesetList) {
		this.beliefPropagationNodesetList = nodesetList;
	}
	
	
	/** Communicative Power. Ranked entity parameters. */
	public RankedEntityParameters getCommunicativePowerRankedEntityParameters () {
		return null;
	}
	

	/** Communicative Power. Semantic Parameters */
	public SemanticParameters getCommunicativePowerSemanticParameters() {
		return null;
	}
	
	/** Communicative Power. Distribution tail parameters */
	public DistributionTailParameters getCommunicativePowerDistributionTailParameters () {
		return null;
	}
	
	
	/** Content Analysis. Ranked entity parameters. */
	RankedEntityParameters contentAnalysisRankedEntityParameters = new RankedEntityParameters();
	
	public RankedEntityParameters getContentAnalysisRankedEntityParameters () {
		return contentAnalysisRankedEntityParameters;
	}
	
	
	public void setContentAnalysisRankedEntityParameters (RankedEntityParameters rankedEntityParameters) {
		this.contentAnalysisRankedEntityParameters = rankedEntityParameters;
	}

	
	/** Content Analysis. Semantic Parameters */
	SemanticParameters semanticParamters = new SemanticParameters();
	
	public SemanticParameters getContentAnalysisSemanticParameters() {
		return semanticParamters;
	}
	
	
	public void setContentAnalysisSemanticParameters(SemanticParameters parameters) {
		this.semanticParamters = parameters;
	}

	
	/** Content Analysis. Return Semantic Network */
	boolean contentAnalysisReturnSemanticNetwork = true;
	
	public boolean isContentAnalysisReturnSemanticNetwork() {
		return this.contentAnalysisReturnSemanticNetwork;
	}
	
	
	public void setContentAnalysisReturnSemanticNetwork(boolean returnNetwork) {
		this.contentAnalysisReturnSemanticNetwork = returnNetwork;
	}

	
	/** Identify Communicators. Ranked entity parameters. */
	public RankedEntityParameters getCommunicatorsRankedEntityParameters () {
		return null;
	}
	
	
	/** Identify Communicators. Include input Graphs. */
	public List<Graph> getCommunicatorsGraphs () {
		return null;
	}
	
		
	
	

	/** Statistical Network Monitoring. Shewhart method. */
	boolean statisticalNetworkMonitoringShewhart;
	
	/**
	 * This and the following monitoring fields have no setters and no initial values, so in this
	 * class they stay false, 0 or null.
	 */
	public boolean getStatisticalNetworkMonitoringShewhart()  {
		return this.statisticalNetworkMonitoringShewhart;
	}
	
	
	/** Statistical Network Monitoring. CUSUM method. */
	boolean statisticalNetworkMonitoringCUSUM;
	
	public boolean getStatisticalNetworkMonitoringCusum () {
		return this.statisticalNetworkMonitoringCUSUM;
	}
	
	
	/** Statistical Network Monitoring. Number of Control networks. */
	int statisticalNetworkMonitoringNumberOfControlNetworks;
	
	/**
	 * Boxes the int field, so the result is never null; it is 0 by default.
	 */
	public Integer getStatisticalNetworkMonitoringNumberOfControlNetworks () {
		return this.statisticalNetworkMonitoringNumberOfControlNetworks;
	}
	
	
	/** Statistical Network Monitoring. Risk value. */
	public Double getStatisticalNetworkMonitoringRiskValue() {
		return null;
	}
	
	
	/** Statistical Network Monitoring. Standardized change. */
	public Double getStatisticalNetworkMonitoringStandardizedChange () {
		return null;
	}
	
	
	/** Statistical Network Monitoring. Decision Interval. */
	public Double getStatisticalNetworkMonitoringDecisionInterval () {
		return null;
	}
	
	
	/** Statistical Network Monitoring. Measure ids */
	List<String> statisticalNetworkMonitoringMeasureIds;
	
	public List<String> getStatisticalNetworkMonitoringMeasureIds () {
		return this.statisticalNetworkMonitoringMeasureIds;
	}
	
	
	/** Statistical Network Monitoring. Graph. */
	Graph statisticalNetworkMonitoringGraph;
	
	public Graph getStatisticalNetworkMonitoringGraph () {
		return this.statisticalNetworkMonitoringGraph;
	}
	
	
	/** Part Of Speech. Ranked entity parameters. */
	RankedEntityParameters partOfSpeechRankedEntityParameters = new RankedEntityParameters();
	
	public RankedEntityParameters getPartOfSpeechRankedEntityParameters () {
		return this.partOfSpeechRankedEntityParameters;
	}
	
	
	public void setPartOfSpeechRankedEntityParameters (RankedEntityParameters rankedEntityParameters) {
		this.partOfSpeechRankedEntityParameters = rankedEntityParameters;
	}
	
	
	/** Part Of Speech. Word Frequency */
	String partOfSpeechFrequencyAttributeId;
	
	public String getPartOfSpeechFrequencyAttributeId () {
		return this.partOfSpeechFrequencyAttributeId;
	}
	
	public void setPartOfSpeechFrequencyAttributeId (String attributeId) {
		this.partOfSpeechFrequencyAttributeId = attributeId;
	}


	/** Part Of Speech. Part Of Speech Attribute */
	String partOfSpeechAttributeId;
	
	public String getPartOfSpeechAttributeId () {
		return this.partOfSpeechAttributeId;
	}
	
	public void setPartOfSpeechAttributeId (String attributeId) {
		this.partOfSpeechAttributeId = attributeId;
	}

	/** Part Of Speech. Create Part Of Speech Networks. */
	public boolean getPartOfSpeechCreateNetworks () {
		return false;
	}
	
	/**
	 * Local Patterns Analysis.  GraphId.
	 */
	private String localPatternsGraphId;
	
	public String getLocalPatternsGraphId() {
		return this.localPatternsGraphId;
	}
	
	public void setLocalPatternsGraphId(String graphId) {
		this.localPatternsGraphId = graphId;
	}
	
	
	/**
	 * Local Patterns. All Mode.
	 */
	public boolean getLocalPatternsAllMode() {
		return true;
	}
	
	
	/**
	 * Local Patterns. Single Node Mode.
	 */
	public boolean getLocalPatternsSingleMode() {
		return false;
	}
	
	
	/**
	 * Local Patterns. Ego Id.
	 */
	private String localPatternsEgoId;
	
	public String getLocalPatternsEgoId() {
		return this.localPatternsEgoId;
	}
	
	
	public void setLocalPatternsEgoId(String id) {
		this.localPatternsEgoId = id;
	}
	
	
	/**
	 * Local Patterns. Return Networks.
	 */
	boolean localPatternsReturnNetworks;
	
	/**
	 * Package-private and never set in this class, so it returns false unless changed within the
	 * package.
	 */
	boolean getLocalPatternsReturnNetworks() {
		return this.localPatternsReturnNetworks;
	}
	
	
	/**
	 * Local Patterns Algorithm Parameters.
	 */
	public GraphPatternAlgorithmParameters getLocalPatternsAlgorithmParameters() {
		return null;
	}

	
	
	/** Common Measures. Ranked Entity Parameters. */
	RankedEntityParameters commonMeasuresRankedEntityParameters = new RankedEntityParameters();
	
	public RankedEntityParameters getCommonMeasuresRankedEntityParameters () {
		return this.commonMeasuresRankedEntityParameters;
	}
	
	
	/** Common Measures. Category. */
	public String getCommonMeasuresCategory () {
		return null;
	}
	

	/** Common Measures. Quantity of Input Graphs. */
	public String getCommonMeasuresInputGraphQuantity() {
		return null;
	}
	
	
	/** Common Measures. Single Graph selection. */
	public String getCommonMeasuresInputGraphType () {
		return null;
	}
	
	
	
	/** Common Measures. Input Graphs. */
	private List<Graph> commonMeasuresInputGraphs = new ArrayList<Graph> ();
	
	public List<Graph> getCommonMeasuresInputGraphs () {
		return this.commonMeasuresInputGraphs;
	}
	
	/**
	 * Adds to the live list returned by getCommonMeasuresInputGraphs.
	 */
	public void addCommonMeasuresInputGraph (Graph inputGraph) {
		this.commonMeasuresInputGraphs.add(inputGraph);
	}
	
	
	
	/** Common Measures. Entire MetaMatrix */
	private boolean commonMeasuresEntireMetaMatrix = false;
	
	public boolean isCommonMeasuresEntireMetaMatrix() {
		return this.commonMeasuresEntireMetaMatrix;
	}
	
	
	public void setCommonMeasuresEntireMetaMatrix(boolean entireMetaMatrix) {
		this.commonMeasuresEntireMetaMatrix = entireMetaMatrix;
	}
	
	
	/** Common Measures. Create Network Pictures. */
	public boolean isCommonMeasuresCreateNetworkPictures () {
		return true;
	}
	
	/** Common Measures. Create Ranked nodeset Tables. */
	public boolean isCommonMeasuresCreateRankedNodeTables () {
		return false;
	}
	
	/** Common Measures. Create Top Nodeset Tables. */
	public boolean isCommonMeasuresCreateTopNodeTables () {
		return false;
	}	
	
	/** Common Measures. Create Dyad-level Graphs. */
	public boolean isCommonMeasuresReturnDyadLevelGraphs () {
		return false;
	}
	
	
	
	/** K Centrality. Input Graphs. */
	private List<Graph> kCentralityInputGraphs = new ArrayList<Graph> ();
	
	public List<Graph> getKCentralityInputGraphs () {
		return this.kCentralityInputGraphs;
	}
	
	public void addKCentralityInputGraphs (Graph inputGraph) {
		this.kCentralityInputGraphs.add(inputGraph);
	}
	
	
	
	/** K Centrality. Create Network Pictures. */
	public boolean isKCentralityCreateNetworkPictures () {
		return false;
	}
	
	
	/** K Centrality. K Values. */
	private List<Integer> kCentralityRadiusValues = new ArrayList<Integer>();
	
	public List<Integer> getKCentralityRadiusValues () {
		return this.kCentralityRadiusValues;
	}
	
	/**
	 * Adds without checks; null and duplicate radii are both kept.
	 */
	public void addKCentralityRadiusValue (Integer radius) {
		this.kCentralityRadiusValues.add(radius);
	}
	
	
	
	/** Statistical Distribution. Graph ID. */
	public String getStatisticalDistributionGraphId () {
		return null;
	}
	
	/** Statistical Distribution. Measure ID. */
	public String getStatisticalDistributionMeasureId () {
		return null;
	}
	
	/** Statistical Distribution. List of Distribution Types. */
	public List<String> getStatisticalDistributionDistributions () {
		return null;
	}
	
	/** Missing Links. Selected Graph. */
	public Graph getMissingLinksSelectedGraph () {
		return null;
	}
	
	
	/** Missing Links.  Uniform Random links. */
	public boolean isMissingLinksUniformRandomLinks () {
		return false;
	}
	
	
	/** Missing Links.  Popularity. */
	public boolean isMissingLinksPopularity () {
		return false;
	}
	
	
	/** Missing Links.  Heiderian Balance. */
	public boolean isMissingLinksHeidarianBalance () {
		return false;
	}
	
	/** Missing Links.  Heiderian Balance to Quiesence. */
	public boolean isMissingLinksHeidarianBalanceToQuiesence () {
		return false;
	}
	
	public boolean isMissingLinksAttribute() {
		return false;
	}
	
	public String getMissingLinksAttributeId() {
		// Returns a new empty string rather than null, so callers may call methods on it without a
		// null check.
		return new String();
	}
	
	
	/** Missing Links.  Correlation Measures. */
	public List<String> getMissingLinksCorrelationMeasures () {
		return null;
	}
	
	
	/** Missing Links.  Correlation Input Graphs. */
	public List<String> getMissingLinksCorrelationInputGraphs () {
		return null;
	}
	
	
	/** Missing Links. Replication Analysis. */
	public boolean isMissingLinkReplicationAnalysis () {
		return false;
	}
	
	/** Missing Links. Random Replication count. */
	public int getMissingLinkReplicationCount () {
		return 0;
	}
	
	/** Missing Links. Percentage of links to remove. */
	public int getMissingLinkReplicationPercentLinksToRemove () {
		return 0;
	}

	
	/** Critical Sets. Input Graph. */
	public Graph getCriticalSetsGraph () {
		return null;
	}
	
	/** Critical Sets. Diffusion */
	public boolean isCriticalSetsDiffusion () {
		return false;
	}
	
	/** Critical Sets. Fragmentation */
	public boolean isCriticalSetsFragmentation () {
		return false;
	}
	
	/** Critical Sets. Set size */
	public int getCriticalSetsSetSize () {
		return 0;
	}
	
	/** Critical Sets. Return Network Pictures */
	public boolean isCriticalSetReturnNetwork () {
		return false;
	}
	
	/** Critical Sets. Iterations */
	public int getCriticalSetsIterations () {
		return 0;
	}	
	
	/** Geospatial Assessment. Location Nodeset. */
	public Nodeset getGeospatialAssessmentLocationNodeset () {
		return null;
	}
	
	/** Geospatial Assessment. Selected Graph. */
	public List<Graph> getGeospatialAssessmentSelectedGraphs () {
		return null;
	}
	
	/** Geospatial Assessment. Group Locations. */
	public boolean isGeospatialAssessmentGroupLocations () {
		return false;
	}
	
	/** Geospatial Assessment. Group Location Distance. */
	public float getGeospatialAssessmentGroupLocationDistance () {
		return 0;
	}
	
	/** Geospatial Assessment. Return location network. */
	public boolean getGeospatialAssessmentReturnLocationNetwork () {
		return false;
	}
	
	/** Geospatial Assessment. Number of intra and inter links. */
	public int getGeospatialAssessmentNumberOfTopLinks () {
		return 10;
	}
	
	/** Geospatial Assessment. Use Location Distances Graph. */
	public boolean isGeospatialAssessmentUseLocationDistancesGraph () {
		return false;
	}
	
	/** Geospatial Assessment. Location Distance Graph. */
	public Graph getGeospatialAssessmentLocationDistanceGraph () {
		return null;
	}
	
	/** Communication Assessment. Ranked Entity Parameters. */
	public RankedEntityParameters getCommunicationAssessmentRankedEntityParameters () {
		return null;
	}
	
	/** Medical Health. Ranked Entity Parameters. */
	public RankedEntityParameters getMedicalHealthRankedEntityParameters () {
		return null;
	}
	
	
	/** Twitter. Ranked Entity Parameters. */
	public RankedEntityParameters getTwitterRankedEntityParameters () {
		return null;
	}
	
	
	/** Twitter. Create Network Pictures. */
	public boolean isTwitterCreateNetworkPictures () {
		return true;
	}
	
	/** Twitter. Shapefile Filename. */
	public String getTwitterShapefileFilename () {
		return null;
	}
	
	/** Twitter. Shapefile Attribute. */
	public String getTwitterShapefileAttributeName () {
		return null;
	}
	
	/** Network Distribution. Ranked entity parameters. */
	public RankedEntityParameters getNetworkDistributionNumberOfRankedEntityParameters () {
		return null;
	}
	
	
	/** Network Distribution. Compute symmetric differences. */	
	public boolean isNetworkDistributionComputeSymmetricDifferences () {
		return false;
	}
	
	
	/** Network Distribution. Return SymmetricDifference Networks. */
	public boolean isNetworkDistributionReturnSymmetricDifferences () {
		return false;
	}
	
	
	/** Network Distribution. Save SymmetricDifference Networks. */
	public boolean isNetworkDistributionSaveSymmetricDifferences () {
		return false;
	}
	
	
	/** Network Distribution. Lossy Count. */
	public int getNetworkDistributionLossyCount () {
		return 0;
	}
	
	/** Network Distribution. Anchor Id. */
	public String getNetworkDistributionAnchorId () {
		// Returns an empty string, not null, for the anchor id.
		return "";
	}
	
	/** Network Distribution. Include Anchor in Union Network */
	public boolean getNetworkDistributionIncludeAnchorInUnion () {
		return false;
	}
	
	/** Network Distribution. Use all Global Pairs to construct metrics. */
	public boolean getNetworkDistributionIsComputeAllPairsDistances () {
		return false;
	}
	
	/** Network Distribution. Return Distance Network. */
	public boolean isNetworkDistributionReturnDistanceNetwork () {
		return false;
	}
	
	/** Network Distribution. Return Specialty Networks. */
	public boolean isNetworkDistributionReturnSpecialtyNetworks () {
		return false;
	}
	
	/** Network Distribution. Create Network Pictures. */
	public boolean isNetworkDistributionCreateNetworkPictures () {
		return false;
	}
	
	
	/** Assess Change in Plan. Ranked Entity Parameters. */
	public RankedEntityParameters getAssessChangeInPlanRankedEntityParameters () {
		return null;
	}
	
	
	/** Assess Change in Plan. Anchor Id. */
	public String getAssessChangeInPlanAnchorId () {
		return null;
	}
	
	
	/** Topic Analysis. Create Concept-Text Meta-Network. */
	public boolean isTopicAnalysisCreateConceptTextGraph () {
		return false;
	}
	
	/** Topic Analysis. Selected Concept-Text Meta-Network. */
	public Graph getTopicAnalysisConceptTextGraph () {
		return null;
	}
	
	/** Topic Analysis. Transpose Graph. */
	public boolean isTopicAnalysisTransposeGraph () {
		return false;
	}
	
	/** Topic Analyysis. Number of Topic Members. */
	public Integer getTopicAnalysisNumberOfTopicMembers () {
		return 0;
	}
	
	/** Topic Analyysis. LSA Parameters. */
	public TopicAnalysisParameters getTopicAnalysisLsaParameters () {
		return null;
	}
	
	/** Topic Analyysis. LDA Parameters. */
	public TopicAnalysisParameters getTopicAnalysisLdaParameters () {
		return null;
	}
	
	/** Topic Analysis. Return MetaNetwork. */
	public String getTopicAnalysisReturnMetaNetwork () {
		// The default tag for "no meta-network returned".
		return "none";
	}
	

	public Nodeset getSpatialPatternsLocationNodeset () {
		return null;
	}
	
	public Graph getSpatialPatternsAgentLocationGraph () {
		return null;
	}
	
	public List<String> getSpatialPatternsAttributeIds () {
		return null;
	}

	public List<Graph> getTriadCensusGraphs () {
		return null;
	}
	
	
	/**
	 * Get the ego nodes for Egonet extraction.
	 */
	public List<ParameterNode> getEgonetEgoNodes() {
		return null;
	}
	/**
	 * Get the ego nodesets for Egonet extraction by attribute
	 */
	public String getEgonetEgoAttributeNodesetId() { return null; }
	/**
	 * Get the attribute id for Egonet extraction by attribute
	 */
	public String getEgonetEgoAttributeId() { return null; }
	/**
	 * Get the attribute value for Egonet extraction by attribute
	 */
	public String getEgonetEgoAttributeValue() { return null; }
	
	/**
	 * Get the egonet radius for Egonet extraction.
	 */
	public Integer getEgonetRadius() {
		// Defaults to radius 1, using both in-edges and out-edges.
		return 1;
	}
	
	/**
	 * Get whether to use in-edges for Egonet extraction.
	 */
	public Boolean getEgonetUseInEdges() {
		return true;
	}
	
	/**
	 * Get whether to use out-edges for Egonet extraction.
	 */
	public Boolean getEgonetUseOutEdges() {
		return true;
	}
	
	public boolean isEgonetEgoMetaNetwork() {
		return false;
	}
	
	public boolean areEgonetNodesetsComparable() {
		return false;
	}
	
	public boolean isEgonetCreateSeparateAnalysisPerEgo() {
		return false;
	}
	
	public Map<Nodeset, List<IPropertyIdentity>> getEgonetAnalysisAttributeIds() {
		return null;
	}
	
	public List<Graph> getEgonetAnalysisGraphs() {
		return null;
	}
	
	public boolean isEgonetReturnEgonets() {
		return false;
	}
	
	public SCMInputParameters getSocioCulturalMapsParameters() {
		return null;
	}
	
	public List<OrgNode> getBlogSiteIds() {
		return null;
	}
	
	public Graph getTrailsStateGraph () {
		return null;
	}
	
	public List<String> getTrailsEgoNodeIds () {
		return null;
	}
	
	public List<String> getTrailsStateNodeIds () {
		return null;
	}
	
	public DateMode getTrailsDateMode () {
		return null;
	}
	
	public DurationUnit getTrailsDurationUnit () {
		return null;
	}
	
	/**
	 * Defaults to one dimension.
	 */
	public int getTrailsAnalysisDimension () {
		return 1;
	}
	
	public boolean isTrailsAnalysisCompress () {
		return false;
	}
	
	public boolean isTrailsAnalysisTranslate () {
		return false;
	}
	
	public int getTrailsRestartInterval () {
		return 0;
	}
	
	public List<MostLikelyTrailParameters> getTrailsMostLikelyTrails () {
		return null;
	}
	
	public boolean isTrailsReturnTransitionNetwork () {
		return false;
	}

	public boolean isTrailsReturnEgoTransitionNetworks () {
		return false;
	}
	
	public List<EgoTransitionPattern> getTrailsEgoTransitionPatterns () {
		// A fresh empty list on each call; entries that callers add are not kept.
		return new ArrayList<EgoTransitionPattern>();
	}
	

	public String getTopicGroupAgentNodesetId() {
		return null;
	}
	
	public String getTopicGroupDocumentNodesetId() {
		return null;
	}
	
	public List<String> getTopicGroupConceptNodesetIds() {
		return null;
	}
	
	public String getTopicGroupNodesetId() {
		return null;
	}
	
	/**
	 * These Topic Group lists are new and empty on each call, while the graph lists below return
	 * null; callers must handle both cases.
	 */
	public List<String> getTopicGroupIds() {
		return new ArrayList<String>();
	}
	
	public List<String> getTopicGroupAgentIds() {
		return new ArrayList<String>();
	}
	
	public String getTopicGroupAgentAnalysisType() {
		return null;
	}
	
	public Pair<String, Boolean> getTopicGroupAuthorshipGraph() {
		return null;
	}
	
	public List<Pair<String, Boolean>> getTopicGroupAgentInteractionGraphs() {
		return new ArrayList<Pair<String, Boolean>>();
	}
	
	
	public List<String> getTopicGroupAgentConceptGraphs() {
		return null;
	}
	
	public List<String> getTopicGroupDocumentConceptGraphs() {
		return null;
	}
	
	public List<String> getTopicGroupDocumentAgentGraphs() {
		return null;
	}
	
	public List<String> getTopicGroupDocumentDocumentGraphs() {
		return null;
	}
	
	public List<String> getTopicGroupDocumentReferenceIndicatorPropertyIds() {
		return null;
	}
	
	public Map<String, String> getTopicGroupDocumentCuesPropertyMap() {
		return null;
	}
	
	public Map<String, String> getTopicGroupAgentCharacteristicPropertyMap() {
		return null;
	}
	

	
	
	
	public String getStanceDetectionAgentNodesetId() {
		return null;
	}
	
	public String getStanceDetectionDocumentNodesetId() {
		return null;
	}
	
	public List<String> getStanceDetectionConceptNodesetIds() {
		return null;
	}
	
	public Map<String, Pair<List<String>, List<String>>> getStanceDetectionConceptSeedStances() {
		return null;
	}
	
	
	public Pair<String, Boolean> getStanceDetectionAuthorshipGraph() {
		return null;
	}
	
	/**
	 * Returns a new empty list, not null, unlike the neighboring Stance Detection getters.
	 */
	public List<Pair<String, Boolean>> getStanceDetectionAgentInteractionGraphs() {
		return new ArrayList<Pair<String, Boolean>>();
	}
	
	
	public List<String> getStanceDetectionAgentConceptGraphs() {
		return null;
	}
	
	public List<String> getStanceDetectionDocumentWordGraphs() {
		return null;
	}
		
	

	/**
	 * type defaults to an empty string, not null; id is whatever the caller passes and may be
	 * null.
	 */
	public static class ParameterNodeset {
		public String id;
		public String type = new String();
		
		public ParameterNodeset (String id) {
			this.id = id;
		}
		
		public ParameterNodeset (String id, String type) {
			this.id = id;
			this.type = type;
		}

		/**
		 * Copies only the id and type of the nodeset.
		 */
		public ParameterNodeset(Nodeset nodeset) {
			this (nodeset.getId(), nodeset.getType());
		}
	}
	
	/**
	 * useAll is only a flag kept with the list and does not change any list behavior. The
	 * constructor that takes a list leaves it false.
	 */
	public static class ParameterNodesetList extends ArrayList<ParameterNodeset> {
		
		private boolean useAll = false;

		
		public ParameterNodesetList () {
			;
		}
		public ParameterNodesetList (boolean useAll) {
			setUseAll(useAll);
		}		
		
		public void setUseAll(boolean useAll) {
			this.useAll = useAll;
		}
		
		public boolean isUseAll() {
			return useAll;
		}
		

		/**
		 * Adds entries with an empty id and only a type, so they pick nodesets by type, not by id.
		 */
		public void createTypes (String ... types) {
			for (String type: types) {
				this.add(new ParameterNodeset("", type));
			}
		}

		
		/**
		 * Every element of nodesets must be non-null or getId fails.
		 */
		public ParameterNodesetList(List<? extends Nodeset> nodesets) {
			for (Nodeset nodeset: nodesets) {
				this.add(new ParameterNodeset(nodeset));
			}
		}
	}	
	
	/**
	 * Node for parameters.
	 */
	public static class ParameterNode {
		/** Nodeset for this node. */
		public ParameterNodeset nodeset;
		/** Id of this node within the nodeset. */
		public String id;
		/**
		 * Leaves nodeset and id null.
		 */
		public ParameterNode() {}

		/**
		 * The nodeset is built from the id alone, so its type stays empty.
		 */
		public ParameterNode(String nodesetId, String id) {
			this.nodeset = new ParameterNodeset(nodesetId);
			this.id = id;
		}

		/**
		 * Reads the node's container for both the nodeset id and type; the container must not be
		 * null.
		 */
		public ParameterNode(OrgNode orgNode) {
			this.nodeset = new ParameterNodeset(orgNode.getContainer().getId(), orgNode.getContainer().getType());
			this.id = orgNode.getId();
		}
	}
	
	/**
	 * List of nodes for parameters.
	 */
	public static class ParameterNodeList extends ArrayList<ParameterNode> {
		/**
		 * Only the target node of each edge is kept, so two edges into the same node add it twice.
		 */
		public ParameterNodeList(Collection<Edge> edges) {
			for (Edge edge : edges) {
				this.add(new ParameterNode(edge.getTargetNode()));
			}
		}

		public ParameterNodeList(List<OrgNode> orgNodes) {
			for (OrgNode orgNode : orgNodes) {
				this.add(new ParameterNode(orgNode));
			}
		}

		/**
		 * Only nodeset.getId() is used; the nodeset type is not copied into the entries.
		 */
		public ParameterNodeList(Nodeset nodeset, List<String> ids) {
			for (String id : ids) {
				this.add(new ParameterNode(nodeset.getId(), id));
			}
		}
	}
	
	
	
	/**
	 * Edge with new cost.
	 */
	public static class ParameterEdge {
		/** Graph of this edge. */
		public String graphId;
		/** Source node of the edge */
		public String sourceId;
		/** Target node of the edge */
		public String targetId;
		/** New cost for this edge. */
		public float newValue;
		
		public ParameterEdge (String graphId, String sourceId, String targetId, float newValue) {
			this.graphId = graphId;
			this.sourceId = sourceId;
			this.targetId = targetId;
			this.newValue = newValue;
		}
		
		public String toString () {
			return "Change edge: graph=" + graphId + ", source=" + sourceId + ", target=" + targetId +
					", new value=" + newValue;
		}
	}

	
	
	/**
	 * Rank Parameters for Report Table.
	 */
	public static class RankedEntityParameters {
		/**
		 * Defaults: the top 100 entities, sequential ranking, a one-sigma multiplier and 100
		 * measure-means iterations.
		 */
		public int numberOfRankedEntities = 100;
		
		/** Use Sequential Ranking. */
		public boolean sequentialRanking = true;
		
		/** Standard deviation multipler. */
		public double stddevMultiple = 1d;
		
		/** Critical attribute. */
		public String criticalAttribute = new String();
		
		/** Critical attribute value. */
		public String criticalAttributeValue = new String();
		
		/** Do measure means test. */
		public boolean doMeasureMeansTest = false;
				
		/** Number of measure means iterations. */
		public int measureMeansIterations = 100;
		
		/** Measure means method. */
		public String measureMeansMethod = "randomReassignment";
		
		/** Print the unscaled measure values. */
		public boolean printUnscaledValues = true;
		
		public boolean componentAnalysis = false;
		
		public boolean collateKeys = true;
	}
	
	/**
	 * Distribution tail methods.
	 */
	public enum DistributionTailMethod {
		PERCENTILE ("percentile"),
		MULTIPLE_STDDEV ("meanStddevMultiple"); 
		
		/**
		 * The tag is package-private and has no getter; code in this package reads it directly.
		 */
		final String tag;
		private DistributionTailMethod (String tag) {
			this.tag = tag;
		}
	}

	
	/**
	 * method starts as null, so callers need to set it before the value has any meaning.
	 */
	public static class DistributionTailParameters {
		/** Tail method. */
		public DistributionTailMethod method;
		
		/** Parameter value. */
		public Double value = .0;
	}
	
	/**
	 * All three fields start as null.
	 */
	public static class UnionByThirdsParameters {
		/** Marker method. */
		public String markerMethod;
		
		/** Middle third marker. */
		public String middleMarker;
		
		/** End third marker. */
		public String endMarker;
	}


}
