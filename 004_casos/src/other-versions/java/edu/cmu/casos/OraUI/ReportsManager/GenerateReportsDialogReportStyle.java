/*
 * Serves report generation with its settings by reading them from the report dialog's panels and
 * controls each time a getter is called, so nothing is copied or cached here. The only state is
 * the dialog reference: page-wide settings come from the application controller's preferences
 * reached through the dialog's frame, and report-specific settings come from the dialog's
 * per-report panel fields. Two private helpers gather several control values into fresh
 * ranked-entity or fog parameter objects. Immediate-impact and statistical-monitoring getters
 * first read a mode flag, then choose which of two panels to query.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.MedicalHealthReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.RankedEntitiesReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.RulesOfEngagementReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TaviReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LinkAdditionType;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.RankedEntitiesPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.controls.MinMaxPair;
import edu.cmu.casos.beliefpropagation.BeliefPropagationReport;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides the report-style accessors of DefaultReportStyle, so report code can ask for
 * parameters without knowing the dialog's layout; several methods keep package visibility because
 * they override package-level methods.
 */
public class GenerateReportsDialogReportStyle extends DefaultReportStyle {
	/**
	 * Only source of every value returned below, set once by the constructor; every dialog panel
	 * read must be reachable from this reference.
	 */
	private final GenerateReportsDialog dialog;

	/**
	 * Only the dialog is kept; preferences are later reached through dialog.getOraFrame() rather
	 * than through the frame passed here.
	 */
	public GenerateReportsDialogReportStyle(GenerateReportsDialog dialog,
			OraFrame oraFrame) {
		this.dialog = dialog;
	}

	/**
	 * Builds a new parameter object on each call by copying the count, critical attribute id and
	 * attribute value from the panel's embedded ranked-entities panel. Many report getters below
	 * share it, so the three fields always come from the same kind of control. If the panel
	 * returns no ranked-entities panel, the first read throws a NullPointerException.
	 */
	private RankedEntityParameters createRankedEntityParameters(RankedEntitiesReportPanel reportPanel) {
		RankedEntitiesPanel rankedEntitiesPanel = reportPanel.getRankedEntitiesPanel();
		RankedEntityParameters parameters = new RankedEntityParameters();
		parameters.numberOfRankedEntities = rankedEntitiesPanel.getNumberOfRankedEntities();
		parameters.criticalAttribute = rankedEntitiesPanel.getAttributeId();
		parameters.criticalAttributeValue = rankedEntitiesPanel.getAttributeValue();
		return parameters;
	}

	@Override
	public String getHeaderText() {
		// The preference is stored as a plain Object and cast here; a stored value of another type
		// fails with ClassCastException when the header is requested.
		return (String) dialog.getOraFrame().getController()
				.getPreferenceValue(OraConstants.Preference.REPORTS_HEADER_TEXT);
	}

	@Override
	public String getFooterText() {
		return (String) dialog.getOraFrame().getController()
				.getPreferenceValue(OraConstants.Preference.REPORTS_FOOTER_TEXT);
	}

	/**
	 * The cast to Boolean is auto-unboxed to the primitive return type, so a missing (null)
	 * preference throws a NullPointerException instead of returning false.
	 */
	@Override
	public boolean enableFlashCharts() {
		return (Boolean) dialog.getOraFrame().getController()
				.getPreferenceValue(OraConstants.Preference.REPORTS_ENABLE_FLASH_CHARTS);
	}

	@Override
	public Integer getDecimalPrecision() {
		// Returned boxed, so a missing preference comes back as null and the caller must handle
		// it.
		return (Integer) dialog.getOraFrame().getController()
				.getPreferenceValue(OraConstants.Preference.REPORTS_PRECISION);
	}

	@Override
	public MetaMatrix getFirstOrganization() {
		// Takes the first member of the series the dialog reports on; with an empty series the
		// iterator's next() fails, and a member that is not a MetaMatrix fails the cast.
		return (MetaMatrix) getMetaMatrixSeries().iterator().next();
	}

	@Override
	public IMetaMatrixSeries getMetaMatrixSeries() {
		return dialog.getReportMetaMatrixSeries();
	}

	@Override
	public							TransformParameters getTransformParameters() {
		return dialog.getTransformParameters();
	}
	
	@Override
	public MeasureManagerModel getMeasureManagerModel() {
		// Custom reports carry their own measures model; any other report uses the shared model of
		// the dialog's controller. The selected report is looked up twice, so it must not change
		// between the two calls.
		if(getSelectedReport().isCustomReport()) {
			return getSelectedReport().customReport.getMeasuresManagerModel();
		} else {
			return dialog.controller.getMeasureManagerModel();
		}
	}

	public boolean getCreateOutputMetaMatrices() {
		// Constant: output meta-matrices are never requested through this style, whatever the
		// dialog shows.
		return false;
	}

	@Override
	public String getOutputLocation() {
		// The file name typed in the dialog is used as the output location as is, with no path
		// handling here.
		return dialog.getFilename();
	}

	// Measures Reports
	@Override
	public boolean getAllMeasuresShowAllNodes() {
		// All-measures settings are read from one panel; the node display, meta-matrix creation,
		// top-ranked count, graphs and nodesets below all come from allMeasuresReportPanel.
		return dialog.allMeasuresReportPanel.isDisplayAllNodes();
	}

	@Override
	public boolean isAllMeasuresCreateMetaMatrix() {
		return dialog.allMeasuresReportPanel.isCreateMetaMatrix();
	}

	@Override
	public int getAllMeasuresNumberOfTopRanked() {
		return dialog.allMeasuresReportPanel.getNumberOfRankedEntities();
	}

	@Override
	public List<Graph> getAllMeasuresGraphs() {
		return dialog.allMeasuresReportPanel.getGraphsToAnalyze();
	}

	@Override
	public List<Nodeset> getAllMeasuresNodesets() {
		return dialog.allMeasuresReportPanel.getNodesetsToAnalyze();
	}

	// Subgroup analysis manager
	@Override
	public boolean isSubgroupCreateMetaMatrix() {
		// Unlike the other subgroup getters, this flag is read from the dialog itself rather than
		// from the subgroup input panel.
		return dialog.isCreateMetaMatrix();
	}
	
	@Override
	public 			List<Graph> getSubgroupInputGraphs() {
		// The subgroup input panel holds both the graph selection and a nested control per
		// algorithm; the getters below reach into those nested controls' fields directly.
		return dialog.subgroupReportInputPanel.getSelectedInputGraphs();
	}
	
	@Override
	public 			boolean getSubgroupRemoveIsolates() {
		// Isolate removal, pendant removal and core-component use are read as raw check-box states
		// from the shared transform-parameters control.
		return dialog.subgroupReportInputPanel.transformParametersControl.removeIsolatesCheckBox.isSelected();
	}
	
	@Override
	public 			boolean getSubgroupRemovePendants() {
		return dialog.subgroupReportInputPanel.transformParametersControl.removePendantsCheckBox.isSelected();
	}
	
	@Override
	public 			boolean getSubgroupSymmetrize() {
		return dialog.subgroupReportInputPanel.transformParametersControl.symmetrizeControl.isChecked();
	}
	
	@Override
	public 			String getSubgroupSymmetrizeType() {
		// The selected item is cast to String and lowercased with the default locale; with no
		// selection the call throws a NullPointerException, and a non-String item fails the cast.
		return ((String) dialog.subgroupReportInputPanel.transformParametersControl.symmetrizeControl.getSelectedItem()).toLowerCase();
	}
	
	@Override
	public 			boolean getSubgroupUseCoreComponent() {
		return dialog.subgroupReportInputPanel.transformParametersControl.coreComponent.isSelected();
	}
	
	@Override
	public 			List<String> getSubgroupClusteringAlgorithms() {
		// The algorithm choice is passed on as strings, not as selector objects, so report code
		// matches on these names.
		return dialog.subgroupReportInputPanel.getSelectedAlgorithmsAsStrings();
	}

	@Override
	public int getSubgroupNewmanNumberOfGroups() {
		// Newman and Girvan-Newman each have their own control, so the group count and the
		// automatic flag of one algorithm never affect the other.
		return dialog.subgroupReportInputPanel.newmanParametersControl.getNumberOfGroups();
	}
	
	@Override
	public boolean getSubgroupNewmanAutomaticNumberOfGroups() {
		return dialog.subgroupReportInputPanel.newmanParametersControl.isAutomaticalNumberOfGroups();
	}

	@Override
	public int getSubgroupGirvanNewmanNumberOfGroups() {
		return dialog.subgroupReportInputPanel.girvanNewmanParametersControl.getNumberOfGroups();
	}
	
	@Override
	public boolean getSubgroupGirvanNewmanAutomaticNumberOfGroups() {
		return dialog.subgroupReportInputPanel.girvanNewmanParametersControl.isAutomaticalNumberOfGroups();
	}

	@Override
	public boolean getSubgroupConcorUseRows() {
		return dialog.subgroupReportInputPanel.concorParametersControl.concorUseRows.isSelected();
	}

	@Override
	public boolean getSubgroupConcorUseCols() {
		return dialog.subgroupReportInputPanel.concorParametersControl.concorUseCols.isSelected();
	}

	@Override
	public int getSubgroupConcorLevels() {
		// The spinner value goes through Integer.valueOf and is then unboxed to the int return
		// type, while the clique spinner below is returned directly.
		return Integer.valueOf(dialog.subgroupReportInputPanel.concorParametersControl.concorLevelsSpinner.getValue());
	}

	@Override
	public int getSubgroupCliqueSize() {
		return dialog.subgroupReportInputPanel.cliquesParametersControl.cliqueSizeSpinner.getValue();
	}

	@Override
	public String getSubgroupJohnsonRelationshipType() {
		// Both Johnson settings are passed on as the toString of the selected combo item; an empty
		// selection throws a NullPointerException.
		return dialog.subgroupReportInputPanel.johnsonParametersControl.relationshipType.getSelectedItem().toString();
	}

	@Override
	public String getSubgroupJohnsonLinkMethod() {
		return dialog.subgroupReportInputPanel.johnsonParametersControl.linkMethod.getSelectedItem().toString();
	}

	@Override
	public int getSubgroupJohnsonNumberOfGroups() {
		// Converted like the CONCOR levels: Integer.valueOf on the spinner value, then unboxed.
		return Integer.valueOf(dialog.subgroupReportInputPanel.johnsonParametersControl.numberOfGroups.getValue());
	}

	@Override
	public String getSubgroupKMeansInitializeType() {
		// The initialize type and cluster method are returned as their tag names, so report code
		// receives strings instead of the control's own types.
		return dialog.subgroupReportInputPanel.kmeansParametersControl.getInitializeType().getTagName();
	}

	@Override
	public String getSubgroupKMeansClusterMethod() {
		return dialog.subgroupReportInputPanel.kmeansParametersControl.getClusterMethod().getTagName();
	}

	@Override
	public List<String> getSubgroupKMeansAttributeIds() {
		return dialog.subgroupReportInputPanel.kmeansParametersControl.getAttributeIds();
	}

	@Override
	public Float getSubgroupKMeansAttributeWeight() {
		// Returned boxed, so the control may hand back null for an unset weight.
		return dialog.subgroupReportInputPanel.kmeansParametersControl.getAttributeWeight();
	}

	@Override
	public int getSubgroupKMeansNumberOfGroups() {
		return Integer.valueOf(dialog.subgroupReportInputPanel.kmeansParametersControl.numberOfGroups.getValue());
	}

	@Override
	public 			String getSubgroupAttributeId() {
		return dialog.subgroupReportInputPanel.attributeParametersControl.attributeControl.getId();
	}
	
	@Override
	public 			boolean getSubgroupComponentsCombineIsolates() {
		// Reads whether the components algorithm should merge isolates, straight from its check
		// box.
		return  dialog.subgroupReportInputPanel.componentsParametersControl.combineIsolates.isSelected();
	}

	// Subgroup Results
	@Override
	public 			boolean getSubgroupCreateHierarchicalClusteringDiagram() {
		// Output choices are read from a separate subgroup output panel, independent of the input
		// panel used above.
		return dialog.subgroupReportOutputPanel.isCreateHierarchicalClusteringDiagram();
	}
	
	@Override
	public boolean getSubgroupCreateGroupMembership() {
		return dialog.subgroupReportOutputPanel.isCreateGroupMembership();
	}
	
	@Override
	public boolean getSubgroupCreateBlockDiagram() {
		return dialog.subgroupReportOutputPanel.isCreateBlockDiagram();
	}
	
	@Override
	public boolean getSubgroupCreateDendrogram() {
		return dialog.subgroupReportOutputPanel.isCreateDendrogram();
	}
	
	@Override
	public boolean getSubgroupCreateMeasureValueDistribution() {
		return dialog.subgroupReportOutputPanel.isCreateMeasureValueDistribution();
	}
	
	@Override
	public boolean getSubgroupCreateAttributeValueDistribution() {
		return dialog.subgroupReportOutputPanel.isCreateAttributeValueDistribution();
	}
	
	@Override
	public 			List<String> getSubgroupCreateAttributeValueIds(){
		// Attribute ids for the value distributions; they only matter when the attribute
		// distribution flag above is set.
		return dialog.subgroupReportOutputPanel.getCreateAttributeValueIds();
	}
	
	@Override
	public 			boolean getSubgroupReturnSubgroupNetwork() {
		return dialog.subgroupReportOutputPanel.isReturnSubgroupNetwork();
	}

	@Override
	public FogParameters getSubgroupKFogParameters() {
		// K-FOG shares graph, source and tree settings with Alpha-FOG through createFogParameters,
		// then adds only its group count; the iteration and alpha fields keep their defaults here.
		SubgroupAlgorithmSelector.KFogParametersControl kfogParametersControl = dialog.subgroupReportInputPanel.kfogParametersControl;
		FogParameters parameters = createFogParameters(kfogParametersControl);
		parameters.groupCount = kfogParametersControl.getNumberOfGroups();
		return parameters;
	}

	@Override
	public FogParameters getSubgroupAlphaFogParameters() {
		// Alpha-FOG adds iterations and alpha to the shared settings and leaves groupCount at its
		// default.
		SubgroupAlgorithmSelector.AlphaFogParametersControl alphafogParametersControl = dialog.subgroupReportInputPanel.alphafogParametersControl;
		FogParameters parameters = createFogParameters(alphafogParametersControl);
		parameters.iterations = alphafogParametersControl.getIterations();
		parameters.alpha = alphafogParametersControl.getAlpha();
		return parameters;
	}

	/**
	 * Copies the settings common to both FOG variants into a new object, so each caller gets its
	 * own instance and may set variant fields without affecting others.
	 */
	private FogParameters createFogParameters(SubgroupAlgorithmSelector.AbstractFogParametersControl control) {
		FogParameters parameters = new FogParameters();
		parameters.graph = control.getSelectedGraph();
		parameters.clusterSourceNodes = control.isSourceSelected();
		parameters.treeSize = control.getTreeSize();
		parameters.treesPerNode = control.getTreesPerNode();
		return parameters;
	}

	// Sphere of Influence
	@Override
	public List<ParameterNode> getEgonetNodes() {
		// Converts the panel's selected nodes through the inherited createNodeList helper, so
		// report code receives ParameterNode entries.
		return createNodeList(dialog.sphereOfInfluenceReportPanel.getSelectedNodes());
	}
	
	@Override
	public int getEgonetRadius() {
		// Egonet radius is passed on unchanged; any range limits are those of the panel.
		return dialog.sphereOfInfluenceReportPanel.getEgonetRadius();
	}

	@Override
	public List<ParameterNodeset> getEgonetPictureNodesets() {
		// The panel supplies nodeset ids, which createNodesetList turns into ParameterNodeset
		// entries for the picture.
		return createNodesetList(dialog.sphereOfInfluenceReportPanel.getPictureNodesetIds());
	}

	@Override
	public boolean getEgonetReturnNetworks() {
		return dialog.sphereOfInfluenceReportPanel.getReturnNetworks();
	}

	// QAP
	@Override
	public Graph getQapDependentGraph() {
		// Every QAP setting below (dependent graph, independent graphs, seed, permutations and the
		// three option flags) is read from qapReportPanel at call time.
		return dialog.qapReportPanel.getDependentMatrix();
	}

	@Override
	public List<Graph> getQapIndependentGraphs() {
		return dialog.qapReportPanel.getIndependentMatrices();
	}

	@Override
	public double getQapRandomSeed() {
		// The seed is handed over as a double, so report code decides how to turn it into a
		// generator seed.
		return dialog.qapReportPanel.getRandomSeed();
	}

	@Override
	public int getQapNumberOfPermutations() {
		return dialog.qapReportPanel.getNumberOfPermutations();
	}

	@Override
	public boolean getQapCorrelation() {
		return dialog.qapReportPanel.getCorrelation();
	}

	@Override
	public boolean getQapDekker() {
		return dialog.qapReportPanel.getDekker();
	}

	@Override
	public boolean getQapYPermutation() {
		return dialog.qapReportPanel.getYPermutation();
	}

	@Override
	public RankedEntityParameters getMmvRankedEntityParameters() {
		// The MMV report shares the ranked-entity helper; the crew and vessel tracking ids below
		// come from the same panel.
		return createRankedEntityParameters(dialog.mmvReportPanel);
	}

	@Override
	public List<String> getMmvTrackedCrewIds() {
		return dialog.mmvReportPanel.getTrackingCrewIds();
	}

	@Override
	public List<String> getMmvTrackedVesselIds() {
		return dialog.mmvReportPanel.getTrackingVesselIds();
	}
	
	// Immediate Impact Analysis
	@Override
	public boolean isImmediateImpactIsolationAnalysis() {
		// Mode flag for the immediate-impact branches below: true selects the addition panel,
		// false the replication panel.
		return dialog.immediateImpactAnalysisReportPanel.isIsolationAnalysis();
	}
	
	@Override
	public boolean isImmediateImpactNodeAdditionAnalysis() {
		// Node addition is a separate flag from the isolation/replication mode, read from the same
		// analysis panel.
		return dialog.immediateImpactAnalysisReportPanel.isAddNodes();
	}

	@Override
	public RankedEntityParameters getImmediateImpactRankedEntityParameters() {
		// Ranked-entity settings for this report come from the output panel, not from the addition
		// or replication panel.
		return createRankedEntityParameters(dialog.immediateImpactReportOutputPanel);
	}

	@Override
	public List<ParameterNode> getImmediateImpactIsolationRemovalNodes() {
		// Nodes to isolate come from yet another panel, immediateImpactReportPanel, converted by
		// createNodeList.
		return createNodeList(dialog.immediateImpactReportPanel.getSelectedNodes());
	}

	@Override
	public void immediateImpactRankCurrentNodesByDegree() {
		// An action rather than a getter: in isolation mode it ranks nodes on the addition panel,
		// otherwise on the replication panel, so the mode flag must already be set.
		if (isImmediateImpactIsolationAnalysis()) {
			dialog.immediateImpactReportAdditionPanel.rankCurrentNodesByDegree();
		} else {	// Replication.
			dialog.immediateImpactReportReplicationPanel.rankCurrentNodesByDegree();
		}
	}

	@Override
	public List<ParameterNodeset> getImmediateImpactAdditionNodesets() {
		if (isImmediateImpactIsolationAnalysis()) {
			// Same mode split as above: the addition panel supplies nodesets in isolation mode and
			// the replication panel otherwise; both are converted with createNodesetList.
			return createNodesetList(dialog.immediateImpactReportAdditionPanel.getNodesetsToAddTo());
		} else {	// Replication.
			return createNodesetList(dialog.immediateImpactReportReplicationPanel.getNodesetsToAddTo());
		}
	}

	@Override
	public HashMap<String, Integer> getImmediateImpactNumNewNodes() {
		if (isImmediateImpactIsolationAnalysis()) {
			// Maps nodeset id to how many new nodes to add, taken from whichever panel the mode
			// selects.
			return dialog.immediateImpactReportAdditionPanel.getNumberOfNewNodesMap();
		} else {	// Replication.
			return dialog.immediateImpactReportReplicationPanel.getNumberOfNewNodesMap();
		}
	}

	@Override
	public List<ParameterNode> getImmediateImpactNodesToLinkToForRankedMeasure(String nodesetId) {
		if (isImmediateImpactIsolationAnalysis()) {
			// The nodeset id is passed to the chosen panel's map lookup, and the resulting nodes
			// are wrapped with createNodeList.
			return createNodeList(dialog.immediateImpactReportAdditionPanel.getNodesToLinkToForRankedMeasureMap(nodesetId));
		} else {	// Replication.
			return createNodeList(dialog.immediateImpactReportReplicationPanel.getNodesToLinkToForRankedMeasureMap(nodesetId));
		}
	}

	@Override
	public List<OrgNode> getImmediateImpactNodesAndLinksForStochasticMeasure(String nodesetId) {
		if (isImmediateImpactIsolationAnalysis()) {
			// Returns the panel's OrgNode list as is, without the ParameterNode conversion used by
			// the ranked-measure variant above.
			return dialog.immediateImpactReportAdditionPanel.getNodesAndLinksForStochasticMeasureMap(nodesetId);
		} else {	// Replication.
			return dialog.immediateImpactReportReplicationPanel.getNodesAndLinksForStochasticMeasureMap(nodesetId);
		}
	}

	@Override
	public HashMap<String, String> getImmediateImpactLinkNetworkTypes() {
		if (isImmediateImpactIsolationAnalysis()) {
			// Link network types and link addition types follow the same mode dispatch, each keyed
			// by string.
			return dialog.immediateImpactReportAdditionPanel.getLinkNetworkTypesMap();
		} else {	// Replication.
			return dialog.immediateImpactReportReplicationPanel.getLinkNetworkTypesMap();
		}
	}

	@Override
	public HashMap<String, LinkAdditionType> getImmediateImpactLinkAdditionTypes() {
		if (isImmediateImpactIsolationAnalysis()) {
			return dialog.immediateImpactReportAdditionPanel.getLinkAdditionTypes();
		} else {	// Replication.
			return dialog.immediateImpactReportReplicationPanel.getLinkAdditionTypes();
		}
	}

	@Override
	public HashMap<String, String> getImmediateImpactIsolationNodePrefixes() {
		// Always read from the addition panel, whatever the mode, so the prefixes only reflect
		// isolation settings.
		return dialog.immediateImpactReportAdditionPanel.getNodePrefixesMap();
	}

	@Override
	public HashMap<String, MinMaxPair> getImmediateImpactReplicationLinkMinMaxRange() {
		// Always read from the replication panel, whatever the mode, giving the min/max link range
		// per key.
		return dialog.immediateImpactReportReplicationPanel.getMinMaxLinksRangeForAddition();
	}

	@Override
	public List<Nodeset> getImmediateImpactNodesets() {
		return dialog.immediateImpactReportOutputPanel.getSelectedNodesets();
	}

	@Override
	public boolean getImmediateImpactShowAllNodesets() {
		// Constant: all-nodeset output is never enabled from this dialog; the selected nodesets
		// above are used instead.
		return false;
	}

	@Override
	public boolean getImmediateImpactVisualizeSphereOfInfluence() {
		return dialog.immediateImpactReportOutputPanel.isVisualizeSphereOfInfluences();
	}

	@Override
	public int getImmediateImpactSphereOfInfluenceRadius() {
		// The radius is only meaningful when the visualize flag above is true.
		return dialog.immediateImpactReportOutputPanel.getSphereOfInfluenceRadius();
	}

	@Override
	public boolean getImmediateImpactReturnImpactNetwork() {
		return dialog.immediateImpactReportOutputPanel.getReturnImpactNetwork();
	}
	
	// Immediate Impact Analysis Replication Panel
	@Override
	public boolean isImmediateImpactReplicationAnalysis() {
		// Defined as the negation of the isolation flag, so exactly one of the two modes is
		// reported at any time.
		return !isImmediateImpactIsolationAnalysis();
	}
	
	@Override
	public int getImmediateImpactNumberOfReplications() {
		return dialog.immediateImpactReportReplicationPanel.getNumberOfReplications();
	}
	
	@Override
	public Map<String, Integer> getImmediateImpactNodesToRemove() {
		// The replication panel's nodeset sizes map is returned as the nodes-to-remove setting,
		// keyed by nodeset.
		return dialog.immediateImpactReportReplicationPanel.getNodesetSizes();
	}

	@Override
	public List getCoreNetworkGraphs() {
		// Returns a raw List, so elements are untyped for callers; the contents are the data
		// selection panel's graphs.
		return dialog.dataSelectionPanel.getGraphsToAnalyze();
	}
	
	@Override
	public List getShortestPathNodesets() {
		// The shortest-path nodesets, source and target are read from one panel; either node may
		// be null if the panel has none selected.
		return dialog.shortestPathReportPanel.getSelectedNodesets();
	}

	@Override
	public OrgNode getShortestPathSourceNode() {
		return dialog.shortestPathReportPanel.getShortestPathSourceNode();
	}
	
	@Override
	public OrgNode getShortestPathTargetNode() {
		return dialog.shortestPathReportPanel.getShortestPathTargetNode();
	}
	
	@Override
	public OrgNode getDrillDownNode1() {
		// Drill-down compares two nodes and a nodeset list, all from drillDownReportPanel.
		return dialog.drillDownReportPanel.getNode1();
	}
	
	@Override
	public OrgNode getDrillDownNode2() {
		return dialog.drillDownReportPanel.getNode2();
	}
	
	@Override
	public List getDrillDownNodesets() {
		return dialog.drillDownReportPanel.getSelectedNodesets();
	}
	
	@Override
	public RankedEntityParameters getIntelligenceRankedEntityParameters() {
		// Intelligence reports use the shared ranked-entity helper; the five question flags below
		// come from the same panel.
		return createRankedEntityParameters(dialog.intelligenceReportPanel);
	}
	
	@Override
	boolean getIntelligenceWhoAnalysis() {
		// The panel method names are used as they stand; each flag maps one to one onto the panel
		// getter.
		return dialog.intelligenceReportPanel.getWhoAnalsysis();
	}

	@Override
	boolean getIntelligenceHowAnalysis() {
		return dialog.intelligenceReportPanel.getHowAnalsysis();
	}
	
	@Override
	boolean getIntelligenceWhereAnalysis() {
		return dialog.intelligenceReportPanel.getWhereAnalsysis();
	}
	
	@Override
	boolean getIntelligenceWhatAnalysis() {
		return dialog.intelligenceReportPanel.getWhatAnalsysis();
	}
	
	@Override
	boolean getIntelligenceWhyAnalysis() {
		return dialog.intelligenceReportPanel.getWhyAnalsysis();

	}

	@Override
	public RankedEntityParameters getManagementRankedEntityParameters() {
		// Management and capabilities reports each get their own parameter object from their own
		// panel.
		return createRankedEntityParameters(dialog.managementReportPanel);
	}

	@Override
	public RankedEntityParameters getCapabilitiesRankedEntityParameters() {
		return createRankedEntityParameters(dialog.capabilitiesReportPanel);
	}

	@Override
	public boolean isManagementReturnAvailabilityGraphs() {
		return dialog.managementReportPanel.isReturnAvailabilityGraphs();
	}
	
	@Override
	public boolean getMentalModelComputeHammingDistances() {
		// Hamming distances, central graph values and ranked-entity settings for the mental model
		// report all come from semanticNetworkReportPanel.
		return dialog.semanticNetworkReportPanel.getComputeHammingDistances();
	}
	
	@Override
	public List<String> getMentalModelCentralGraphValues() {
		return dialog.semanticNetworkReportPanel.getCentralGraphValues();
	}
	
	@Override
	public RankedEntityParameters getMentalModelRankedEntityParameters() {
		return createRankedEntityParameters(dialog.semanticNetworkReportPanel);
	}

	@Override
	public int getInfluenceNetNumberOfRankedEntities() {
		// Only the count is taken from the ranked-entities panel, not the attribute id and value
		// that the helper copies.
		return dialog.influenceNetReportPanel.getRankedEntitiesPanel().getNumberOfRankedEntities();
	}

	@Override
	public boolean getInfluenceNetTransform() {
		// The transform setting is the panel's create-inference-net choice, and the save setting
		// below is its add-to-meta-matrix choice.
		return dialog.influenceNetReportPanel.getCreateInferenceNet();
	}

	@Override
	public boolean getInfluenceNetSave() {
		return dialog.influenceNetReportPanel.getAddInfluenceNetToMetaMatrixPanel();
	}

	@Override
	public RankedEntityParameters getKeyChangeRankedEntityParameters() {
		return createRankedEntityParameters(dialog.keyChangeReportPanel);
	}

	@Override
	public String getTrailsTrackingNodesetId() {
		// Trails settings come from trailsReportPanel; the tracking nodeset id and node ids are
		// meant to be read together.
		return dialog.trailsReportPanel.getTrackingNodesetId();
	}

	@Override
	public List<String> getTrailsTrackingNodeIds() {
		return dialog.trailsReportPanel.getTrackingNodeIds();
	}

	@Override
	public String getTrailsTrackThroughNodesetId() {
		return dialog.trailsReportPanel.getTrackThroughNodesetId();
	}

	@Override
	public boolean getTrailsAllowMultiTracking() {
		return dialog.trailsReportPanel.getAllowMultiTracking();
	}

	@Override
	public String getTrailsCriticalAttributeId() {
		return dialog.trailsReportPanel.getAttributeId();
	}

	@Override
	public String getTrailsCriticalAttributeValue() {
		return dialog.trailsReportPanel.getAttributeValue();
	}

	@Override
	public List<Graph> getSimmelianGraphs() {
		// Simmelian ties reads the selected graphs and four independent flags from one panel.
		return dialog.simmelianTiesReportPanel.getSelectedGraphs();
	}

	@Override
	public boolean getSimmelianDoAsymmetric() {
		return dialog.simmelianTiesReportPanel.getDoAsymmetric();
	}

	@Override
	public boolean getSimmelianDoSymmetric() {
		return dialog.simmelianTiesReportPanel.getDoSymmetric();
	}

	@Override
	public boolean getSimmelianDoSimmelian() {
		return dialog.simmelianTiesReportPanel.getDoSimmelian();
	}

	@Override
	public boolean getSimmelianReturnPartitionGraphs() {
		return dialog.simmelianTiesReportPanel.getReturnPartitionGraphs();
	}

	@Override
	public int getUniqueTrailsNumberOfTrailClusters() {
		// Unique trails uses two separate cluster counts, one for trails and one for locations.
		return dialog.uniqueTrailsReportPanel.getNumberOfTrailClusters();
	}

	@Override
	public int getUniqueTrailsNumberOfLocationClusters() {
		return dialog.uniqueTrailsReportPanel.getNumberOfLocationClusters();
	}

	@Override
	public RankedEntityParameters getLocationRankedEntityParameters() {
		// Location and event reports each use the shared ranked-entity helper on their own panel.
		return createRankedEntityParameters(dialog.locationReportPanel);
	}

	@Override
	public RankedEntityParameters getEventRankedEntityParameters() {
		return createRankedEntityParameters(dialog.eventReportPanel);
	}

	@Override
	public String getPublicHealthAttributeId() {
		return dialog.publicHealthReportPanel.getAttributeId();
	}

	@Override
	public boolean isPublicHealthStrongestTiesData() {
		return dialog.publicHealthReportPanel.isStrongestTiesData();
	}

	@Override
	public int getPublicHealthDecimalPrecision() {
		// This precision is the report panel's own value and is independent of the global
		// preference returned by getDecimalPrecision.
		return dialog.publicHealthReportPanel.getDecimalPrecision();
	}

	@Override
	public List<BeliefPropagationReport.NodeBeliefTrend> getBeliefPropagationNodeBeliefTrendList() {
		// The belief trend list is returned as the panel supplies it, typed by the belief
		// propagation report's nested class.
		return dialog.beliefPropagationReportPanel.getBeliefTrendList();
	}

	@Override
	public RankedEntityParameters getBeliefPropagationRankedEntityParameters() {
		return createRankedEntityParameters(dialog.beliefPropagationReportPanel);
	}

	@Override
	public List<ParameterNode> getBeliefPropagationBeliefNodeList() {
		// Belief nodes and nodesets are converted with the same helpers used for egonet nodes.
		return createNodeList(dialog.beliefPropagationReportPanel.getBeliefNodeList());
	}

	@Override
	public List<ParameterNodeset> getBeliefPropagationNodesetList() {
		return createNodesetList(dialog.beliefPropagationReportPanel.getNodesetList());
	}

	@Override
	public boolean isBeliefPropagationFriedkin() {
		return dialog.beliefPropagationReportPanel.isEnabledFriedkin();
	}

	@Override
	public int getBeliefPropagationFriedkinMaxIterations() {
		// Friedkin iterations and alpha are read from the parameters object the panel returns, so
		// both require that object to be present.
		return dialog.beliefPropagationReportPanel.getFriedkinParameters().getMaxIterations();
	}

	@Override
	public double getBeliefPropagationFriedkinAlpha() {
		return dialog.beliefPropagationReportPanel.getFriedkinParameters().getAlpha();
	}

	@Override
	public boolean isBeliefPropagationAutomaticallyComputeBeliefNodes() {
		return dialog.beliefPropagationReportPanel.isAutomaticallyComputeBeliefNodes();
	}

	@Override
	public Integer getBeliefPropagationAutomaticallyComputeNumberOfNodes() {
		// Boxed, so callers must allow null when automatic computation is off or unset.
		return dialog.beliefPropagationReportPanel.getAutomaticNumberOfNodes();
	}

	@Override
	public ParameterNodeset getBeliefPropagationBeliefNodeset() {
		// Wraps the panel's beliefs nodeset without a null check, unlike getTaviEgoNode below.
		return new ParameterNodeset(dialog.beliefPropagationReportPanel.getBeliefsNodeset());
	}

	@Override
	public RankedEntityParameters getContentAnalysisRankedEntityParameters() {
		return createRankedEntityParameters(dialog.contentAnalysisReportPanel);
	}

	@Override
	public boolean getContentAnalysisReturnSemanticNetwork() {
		// Content analysis reads the ranked-entity settings, the return-semantic-network flag and
		// the frequency attribute id from one panel.
		return dialog.contentAnalysisReportPanel.getReturnSemanticNetwork();
	}

	@Override
	public String getContentAnalysisFrequencyAttributeId() {
		return dialog.contentAnalysisReportPanel.getFrequencyAttributeId();
	}

	@Override
	public boolean getStatisticalNetworkMonitoringShewhart() {
		// Shewhart and CUSUM flags are read separately from the algorithm selection panel.
		return dialog.statisticalNetworkMonitoringReportSelectAlgorithmPanel.isShewhart();
	}

	@Override
	public boolean getStatisticalNetworkMonitoringCusum() {
		return dialog.statisticalNetworkMonitoringReportSelectAlgorithmPanel.isCUSUM();
	}

	@Override
	public List<String> getStatisticalNetworkMonitoringMeasureIds() {
		// Only the Shewhart flag is consulted: when it is false the CUSUM panel answers, without
		// checking the CUSUM flag.
		if(getStatisticalNetworkMonitoringShewhart()) {
			return dialog.statisticalNetworkMonitoringReportShewhartPanel.getMeasureIds();
		} else {
			return dialog.statisticalNetworkMonitoringReportCusumPanel.getMeasureIds();
		}
	}

	@Override
	public Graph getStatisticalNetworkMonitoringGraph() {
		// Same dispatch as the measure ids, so the graph always comes from the panel of the chosen
		// algorithm.
		if(getStatisticalNetworkMonitoringShewhart()) {
			return dialog.statisticalNetworkMonitoringReportShewhartPanel.getSelectedGraph();
		} else {
			return dialog.statisticalNetworkMonitoringReportCusumPanel.getSelectedGraph();
		}
	}

	@Override
	public Integer getStatisticalNetworkMonitoringNumberOfControlNetworks() {
		if(getStatisticalNetworkMonitoringShewhart()) {
			return dialog.statisticalNetworkMonitoringReportShewhartPanel.getNumberOfControlNetworks();
		} else {
			return dialog.statisticalNetworkMonitoringReportCusumPanel.getNumberOfControlNetworks();
		}
	}

	@Override
	public Float getStatisticalNetworkMonitoringRiskValue() {
		// Always read from the Shewhart panel, even when CUSUM is selected.
		return dialog.statisticalNetworkMonitoringReportShewhartPanel.getRiskValue();
	}

	@Override
	Float getStatisticalNetworkMonitoringStandardizedChange() {
		// The standardized change and decision interval are always read from the CUSUM panel.
		return dialog.statisticalNetworkMonitoringReportCusumPanel.getStandardizedChange();
	}

	@Override
	Float getStatisticalNetworkMonitoringDecisionInterval() {
		return dialog.statisticalNetworkMonitoringReportCusumPanel.getDecisionInterval();
	}

	@Override
	public RankedEntityParameters getPartOfSpeechRankedEntityParameters() {
		// Part-of-speech settings are read from partOfSpeechReportPanel.
		return createRankedEntityParameters(dialog.partOfSpeechReportPanel);
	}
	
	@Override
	public String getPartOfSpeechFrequencyAttributeId() {
		return dialog.partOfSpeechReportPanel.getFrequencyAttributeId();
	}

	@Override
	public String getPartOfSpeechAttributeId() {
		return dialog.partOfSpeechReportPanel.getPartOfSpeechAttributeId();
	}

	@Override
	public boolean getPartOfSpeechCreateNetworks() {
		return dialog.partOfSpeechReportPanel.getCreatePartOfSpeechNetworks();
	}

	@Override
	public String getLocalPatternsGraphId() {
		// Dereferences the selected graph, so with no selection this throws a NullPointerException
		// rather than returning null.
		return dialog.localPatternsReportPanel.getSelectedGraph().getId();
	}

	@Override
	public boolean getLocalPatternsSingleMode() {
		// The single-mode setting is the panel's ego mode.
		return dialog.localPatternsReportPanel.isEgoMode();
	}

	@Override
	public boolean getLocalPatternsAllMode() {
		return dialog.localPatternsReportPanel.isAllMode();
	}

	@Override
	public String getLocalPatternsEgoId() {
		// Like the graph id, fails with a NullPointerException when no ego node is chosen.
		return dialog.localPatternsReportPanel.getEgoNode().getId();
	}

	@Override
	boolean getLocalPatternsReturnNetworks() {
		return dialog.localPatternsReportPanel.getReturnLocalPatternsNeteworks();
	}

	@Override
	public boolean getLocalPatternsIsClique() {
		return dialog.localPatternsReportPanel.isClique();
	}

	@Override
	public Integer getLocalPatternsMinCliqueSize() {
		// Each pattern type pairs an enable flag with boxed minimum sizes, so these values may be
		// null.
		return dialog.localPatternsReportPanel.minCliqueSize();
	}

	@Override
	public boolean getLocalPatternsIsHiddenClique() {
		return dialog.localPatternsReportPanel.isHiddenClique();
	}

	@Override
	public Integer getLocalPatternsMinHiddenCliqueSize() {
		return dialog.localPatternsReportPanel.minHiddenCliqueSize();
	}

	@Override
	public boolean getLocalPatternsIsStar() {
		return dialog.localPatternsReportPanel.isStar();
	}

	@Override
	public Integer getLocalPatternsMinStarSize() {
		return dialog.localPatternsReportPanel.minStarSize();
	}

	@Override
	public boolean getLocalPatternsIsCheckerboard() {
		return dialog.localPatternsReportPanel.isCheckerboard();
	}

	@Override
	public Integer getLocalPatternsCheckerboardMinTiles() {
		// The checkerboard needs three thresholds: minimum tile count, tile density and tile size.
		return dialog.localPatternsReportPanel.minCheckerboardTiles();
	}

	@Override
	public Double getLocalPatternsCheckerboardMinTileDensity() {
		return dialog.localPatternsReportPanel.minCheckerboardTileDensity();
	}

	@Override
	public Integer getLocalPatternsCheckerboardMinTileSize() {
		return dialog.localPatternsReportPanel.minCheckerboardTileSize();
	}

	@Override
	public RankedEntityParameters getSNARankedEntityParameters() {
		// SNA reports read ranked-entity settings, input graphs and two flags from snaReportPanel.
		return createRankedEntityParameters(dialog.snaReportPanel);
	}

	@Override
	public List<Graph> getSNAInputGraphs() {
		return dialog.snaReportPanel.getGraphsToAnalyze();
	}

	@Override
	public boolean isSNAEntireMetaMatrix() {
		return dialog.snaReportPanel.isCreateMetaMatrix();
	}

	@Override
	public boolean isSNACreateNetworkPictures() {
		return dialog.snaReportPanel.isCreateNetworkPictures();
	}

	@Override
	public String getStatisticalDistributionGraphId() {
		// Dereferences the input graph, so a missing selection throws a NullPointerException.
		return dialog.statisticalDistributionReportPanel.getInputGraph().getId();
	}

	@Override
	public String getStatisticalDistributionMeasureId() {
		return dialog.statisticalDistributionReportPanel.getInputMeasureId();
	}

	@Override
	public List<String> getStatisticalDistributionDistributions() {
		return dialog.statisticalDistributionReportPanel.getDistributions();
	}

	@Override
	public OptimizerModel getOptimizerModel() {
		// Returns the dialog's own optimizer model object, so changes made through it are visible
		// in the dialog.
		return dialog.optimizerModel;
	}

	@Override
	public Graph getMissingLinksSelectedGraph() {
		// Each missing-links method reads a flag or value from missingLinksReportPanel; several
		// flags may be true together.
		return dialog.missingLinksReportPanel.getSelectedGraph();
	}

	@Override
	public boolean isMissingLinksUniformRandomLinks() {
		return dialog.missingLinksReportPanel.isUniformRandomLinks();
	}

	@Override
	public boolean isMissingLinksPopularity() {
		return dialog.missingLinksReportPanel.isPopularity();
	}

	@Override
	public boolean isMissingLinksHeidarianBalance() {
		return dialog.missingLinksReportPanel.isHeidarianBalance();
	}

	@Override
	public boolean isMissingLinksHeidarianBalanceToQuiesence() {
		return dialog.missingLinksReportPanel.isHeidarianBalanceToQuiesence();
	}

	@Override
	public boolean isMissingLinksAttribute() {
		return dialog.missingLinksReportPanel.isAttribute();
	}

	@Override
	public String getMissingLinksAttributeId() {
		return dialog.missingLinksReportPanel.getAttributeId();
	}

	@Override
	public List<String> getMissingLinksCorrelationMeasures() {
		return dialog.missingLinksReportPanel.getCorrelationMeasures();
	}

	@Override
	public List<String> getMissingLinksCorrelationInputGraphs() {
		return dialog.missingLinksReportPanel.getCorrelationInputGraphs();
	}

	@Override
	public boolean isMissingLinkReplicationAnalysis() {
		// Replication count and removal percentage below apply when replication analysis is on.
		return dialog.missingLinksReportPanel.isReplicationAnalysis();
	}

	@Override
	public int getMissingLinkReplicationCount() {
		return dialog.missingLinksReportPanel.getReplicationCount();
	}

	@Override
	public int getMissingLinkReplicationPercentLinksToRemove() {
		return dialog.missingLinksReportPanel.getReplicationPercentLinksToRemove();
	}

	@Override
	public Graph getCriticalSetsGraph() {
		// Critical sets reads the graph, the diffusion and fragmentation flags, the set size and
		// the iteration count from one panel.
		return dialog.criticalSetsReportPanel.getSelectedGraph();
	}

	@Override
	public boolean isCriticalSetsDiffusion() {
		return dialog.criticalSetsReportPanel.isDiffusion();
	}

	@Override
	public boolean isCriticalSetsFragmentation() {
		return dialog.criticalSetsReportPanel.isFragmentation();
	}

	@Override
	public int getCriticalSetsSetSize() {
		return dialog.criticalSetsReportPanel.getCriticalSetSize();
	}

	@Override
	public boolean isCriticalSetReturnNetwork() {
		// The return-network setting is the panel's choice to return the network with the critical
		// set removed.
		return dialog.criticalSetsReportPanel.getReturnNetworkCriticalSetRemoved();
	}

	@Override
	public int getCriticalSetsIterations() {
		return dialog.criticalSetsReportPanel.getIterations();
	}

	@Override
	public Nodeset getGeospatialAssessmentLocationNodeset() {
		// Geospatial assessment settings all come from geospatialAssessmentReportPanel.
		return dialog.geospatialAssessmentReportPanel.getLocationNodeset();
	}

	@Override
	public List<Graph> getGeospatialAssessmentSelectedGraphs() {
		return dialog.geospatialAssessmentReportPanel.getSelectedGraphs();
	}

	@Override
	public boolean isGeospatialAssessmentGroupLocations() {
		return dialog.geospatialAssessmentReportPanel.isGroupLocations();
	}

	@Override
	public float getGeospatialAssessmentGroupLocationDistance() {
		return dialog.geospatialAssessmentReportPanel.getGroupLocationDistance();
	}

	@Override
	public boolean getGeospatialAssessmentReturnLocationNetwork() {
		return dialog.geospatialAssessmentReportPanel.isReturnLocationNetwork();
	}

	@Override
	public int getGeospatialAssessmentNumberOfTopLinks() {
		return dialog.geospatialAssessmentReportPanel.getNumberOfTopLinks();
	}

	@Override
	public boolean isGeospatialAssessmentUseLocationDistancesGraph() {
		// The distance graph below is only relevant when this flag is true.
		return dialog.geospatialAssessmentReportPanel.isUseLocationDistanceGraph();
	}

	@Override
	public Graph getGeospatialAssessmentLocationDistanceGraph() {
		return dialog.geospatialAssessmentReportPanel.getLocationDistanceGraph();
	}

	@Override
	public RankedEntityParameters getCommunicationAssessmentRankedEntityParameters() {
		return createRankedEntityParameters(dialog.communicationAssessmentReportPanel);
	}

	@Override
	public RankedEntityParameters getTaviRankedEntityParameters() {
		return createRankedEntityParameters(dialog.taviReportPanel);
	}

	@Override
	public ParameterNode getTaviEgoNode() {
		OrgNode orgNode = dialog.taviReportPanel.getEgo();
		// A missing ego is passed on as null instead of being wrapped, so callers must check
		// before use.
		return orgNode != null ? new ParameterNode(orgNode) : null;
	}

	@Override
	public Graph getTaviTrackingGraph() {
		return dialog.taviReportPanel.getGraph();
	}

	@Override
	public boolean getTaviReturnNetworks() {
		return dialog.taviReportPanel.getReturnNetworks();
	}

	@Override
	public List<TaviReportPanel.Analyses> getTaviAnalyses() {
		// Returns the selected analyses as the panel's own enum values.
		return dialog.taviReportPanel.getAnalyses();
	}

	@Override
	public RankedEntityParameters getRulesOfEngagementRankedEntityParameters() {
		return createRankedEntityParameters(dialog.rulesOfEngagementReportPanel);
	}


	@Override
	public RulesOfEngagementReportPanel.AnalysisType getRulesOfEngagementAnalysisType() {
		// Rules-of-engagement settings are read from rulesOfEngagementReportPanel.
		return dialog.rulesOfEngagementReportPanel.getAnalysisType();
	}

	@Override
	public ParameterNode getRulesOfEngagementSpecificArticle() {
		// Wraps the specific article without a null check, so a missing article reaches the
		// ParameterNode constructor.
		return new ParameterNode(dialog.rulesOfEngagementReportPanel.getSpecificArticle());
	}

	@Override
	public List<ParameterNode> getRulesOfEngagementSearchTerms() {
		// The panel already supplies ParameterNode entries, so no conversion is done here.
		return dialog.rulesOfEngagementReportPanel.getSearchTerms();
	}

	@Override
	public String getRulesOfEngagementHistoricalNetworkId() {
		return dialog.rulesOfEngagementReportPanel.getHistoricalNetworkId();
	}

	@Override
	public String getRulesOfEngagementCurrentNetworkId() {
		return dialog.rulesOfEngagementReportPanel.getCurrentNetworkId();
	}

	@Override
	public String getRulesOfEngagementMissionNetworkId() {
		return dialog.rulesOfEngagementReportPanel.getMissionNetworkId();
	}

	@Override
	public RankedEntityParameters getNetworkDistributionNumberOfRankedEntityParameters() {
		// Network distribution reads ranked-entity settings, the symmetric-difference flags and
		// the lossy percentage from one panel.
		return createRankedEntityParameters(dialog.networkDistributionReportPanel);
	}

	@Override
	public boolean isNetworkDistributionComputeSymmetricDifferences() {
		return dialog.networkDistributionReportPanel.isComputeSymmetricDifferences();
	}

	@Override
	public boolean isNetworkDistributionReturnSymmetricDifferences() {
		return dialog.networkDistributionReportPanel.isReturnSymmetricDifferences();
	}

	@Override
	public boolean isNetworkDistributionSaveSymmetricDifferences() {
		return dialog.networkDistributionReportPanel.isSaveSymmetricDifferences();
	}

	@Override
	public double getNetworkDistributionLossyPercentage() {
		return dialog.networkDistributionReportPanel.getLossyPercentage();
	}

	@Override
	public String getMedicalHealthUnit() {
		// Unit, shift and date are passed on as strings exactly as the panel holds them.
		return dialog.medicalHealthReportPanel.getUnit();
	}

	@Override
	public String getMedicalHealthShift() {
		return dialog.medicalHealthReportPanel.getShift();
	}

	@Override
	public String getMedicalHealthDate() {
		return dialog.medicalHealthReportPanel.getDate();
	}

	@Override
	public Map<String, EnumMap<MedicalHealthReportPanel.PerformanceOutcome, Integer>> getPerformanceOutcomeValues() {
		// Maps each key to counts per performance outcome, returned as the panel supplies them.
		return dialog.medicalHealthReportPanel.getPerformanceOutcomeValues();
	}
}
