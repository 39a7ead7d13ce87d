/*
 * Adapts the report-generation dialog to the DefaultReportStyle parameter interface, so report
 * code can ask one object for every setting. Each overridden getter reads the live state of one
 * dialog panel, or an application preference through the dialog's frame and controller, at the
 * moment it is called. Nothing is cached: the only field is the dialog reference, so answers
 * follow whatever the user has set when report code asks. A few getters pick between two panels by
 * a mode flag (immediate-impact isolation versus replication, Shewhart versus CUSUM), and two
 * return constants. Ranked-entity settings for many report types go through one private helper,
 * and FOG clustering settings start from a shared builder and are then extended per algorithm.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.DataSelectionPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.RankedEntitiesReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.RulesOfEngagementReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TaviReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LinkAdditionType;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.mainview.topicAnalysis.TopicAnalysisParameters;
import edu.cmu.casos.Utils.controls.MinMaxPair;
import edu.cmu.casos.beliefpropagation.BeliefPropagationReport;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The style of the report created through the report dialog.
 * <p>
 * The parameters are read from the dialog's panels and the application preferences.
 */
public class GenerateReportsDialogReportStyle extends DefaultReportStyle {
	/**
	 * Final, so a style stays bound to the dialog it was built with. Every getter reaches panels,
	 * preferences and the controller through this one reference and reads their state at call
	 * time.
	 */
	private final GenerateReportsDialog dialog;

	/**
	 * Runs the default style's constructor first and then binds the dialog. No panel is read here,
	 * so construction does not depend on what the user has entered yet; values are fetched later,
	 * one getter call at a time.
	 */
	public GenerateReportsDialogReportStyle(GenerateReportsDialog dialog, OraFrame frame) {
		super();
		this.dialog = dialog;
	}

	/**
	 * Shared by every report section whose settings panel is a RankedEntitiesReportPanel. Each
	 * caller passes its own panel, so for example the SNA, key-change and TAVI reports each keep
	 * their own ranked-entity settings. The result is whatever the panel returns; nothing is
	 * copied or adjusted here.
	 */
	private RankedEntityParameters createRankedEntityParameters(RankedEntitiesReportPanel rankedEntitiesReportPanel){
		return rankedEntitiesReportPanel.getRankedEntitiesParameters();
	}

	@Override
	public String getHeaderText() {
		// The header text comes from the application preferences, reached through the dialog's
		// frame and controller, not from a dialog panel. The cast expects a String or null; any
		// other stored type would throw ClassCastException.
		return (String) dialog.getOraFrame().getController().getPreferenceValue(OraConstants.Preference.REPORTS_HEADER_TEXT);
	}

	@Override
	public String getFooterText() {
		// Uses the same preference path and String cast as the header text, with the footer
		// preference key.
		return (String) dialog.getOraFrame().getController().getPreferenceValue(OraConstants.Preference.REPORTS_FOOTER_TEXT);
	}

	@Override
	public boolean enableFlashCharts() {
		// The preference value is cast to Boolean and then auto-unboxed to the boolean return. A
		// null preference would therefore throw NullPointerException rather than default to false.
		return (Boolean) dialog.getOraFrame().getController().getPreferenceValue(OraConstants.Preference.REPORTS_ENABLE_FLASH_CHARTS);
	}

	@Override
	public Integer getDecimalPrecision() {
		// Returned as an Integer without unboxing, so a null preference passes through to the
		// caller unchanged, unlike the boolean preference getters.
		return (Integer) dialog.getOraFrame().getController().getPreferenceValue(OraConstants.Preference.REPORTS_PRECISION);
	}

	@Override
	public String getDecimalFormat() {
		// The decimal format pattern is read fresh from the preferences on each call, like the
		// other preference getters, so a preference change shows up in the next report.
		return (String) dialog.getOraFrame().getController().getPreferenceValue(OraConstants.Preference.REPORTS_DECIMAL_FORMAT);
	}

	@Override
	public boolean isMeasurePercentageScale(boolean percentageScale) {
		// Reads the measures percentage-scale preference and unboxes it to boolean; a null stored
		// value would throw NullPointerException.
		return (Boolean)dialog.getOraFrame().getController().getPreferenceValue(OraConstants.Preference.MEASURES_PERCENTAGE_SCALE);
	}

	@Override
	public MetaMatrix getFirstOrganization() {
		// Takes the first element of the report's meta-matrix series through its iterator. The
		// series must hold at least one meta-matrix, because Iterator.next on an exhausted
		// iterator throws NoSuchElementException.
		return getMetaMatrixSeries().iterator().next();
	}

	@Override
	public IMetaMatrixSeries getMetaMatrixSeries() {
		// The dialog decides which meta-matrices the report covers. getFirstOrganization depends
		// on this method, so both always describe the same series.
		return dialog.getReportMetaMatrixSeries();
	}

	@Override
	public TransformParameters getTransformParameters() {
		// Transform settings are owned by the dialog and returned exactly as it gives them.
		return dialog.getTransformParameters();
	}

	@Override
	public MeasureManagerModel getMeasureManagerModel() {
		// A custom report carries its own measure manager model, so its measure selection takes
		// precedence. Every other report uses the model held by the dialog's controller. The
		// selected report comes from the superclass.
		if (getSelectedReport().isCustomReport()) {
			return getSelectedReport().customReport.getMeasuresManagerModel();
		} else {
			return dialog.controller.getMeasureManagerModel();
		}
	}

	/**
	 * Not an override. It always returns false, so this style never requests output meta-matrices
	 * through this getter, whatever the dialog shows.
	 */
	public boolean getCreateOutputMetaMatrices() {
		return false;
	}

	@Override
	public String getOutputLocation() {
		// The output location is the file name currently held by the dialog, read at call time.
		return dialog.getFilename();
	}

	/***************************************************************************************************************
	 * All Measures Report Implementation
	 **************************************************************************************************************/
	@Override
	public boolean getAllMeasuresShowAllNodes() {
		// All-measures settings come from the one all-measures panel. Because each getter reads it
		// at call time, the show-all flag, meta-matrix flag, top-ranked count, graphs and nodesets
		// all reflect the panel when the report asks for them.
		return dialog.allMeasuresReportPanel.isDisplayAllNodes();
	}

	@Override
	public boolean isAllMeasuresCreateMetaMatrix() {
		return dialog.allMeasuresReportPanel.isCreateMetaMatrix();
	}

	@Override
	public int getAllMeasuresNumberOfTopRanked() {
		// The top-ranked count is passed on as the panel gives it; no bounds are applied here.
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

	/***************************************************************************************************************
	 * Subgroup Report Implementation
	 **************************************************************************************************************/
	@Override
	public boolean isSubgroupCreateMetaMatrix() {
		// The subgroup meta-matrix options come from the shared data selection panel, not from the
		// subgroup panels. That is the same panel that supplies getCoreNetworkGraphs, so both
		// reports see the same choices.
		return dialog.dataSelectionPanel.isCreateMetaMatrix();
	}

	@Override
	public OrganizationFactory.NodesetType getSubgroupCreateMetaMatrixNodesetType() {
		return dialog.dataSelectionPanel.getCreateMetaMatrixNodesetType();
	}

	@Override
	public String getSubgroupCreateMetaMatrixNodesetId() {
		return dialog.dataSelectionPanel.getCreateMetaMatrixNodesetId();
	}

	@Override
	public boolean isSubgroupBimodalAnalysis() {
		// Two-mode analysis is reported only when the input panel's analysis mode is exactly
		// TWO_MODE; every other mode value gives false, meaning one-mode.
		return dialog.subgroupReportInputPanel.getAnalysisMode() == DataSelectionPanel.AnalysisMode.TWO_MODE;
	}

	@Override
	public List<Nodeset> getSubgroupSourceNodesets() {
		// Source nodesets and input graphs come from the dialog itself rather than from the
		// subgroup input panel, so the dialog's own data selection decides them.
		return dialog.getSourceNodesetsToAnalyze();
	}

	@Override
	public List<Graph> getSubgroupInputGraphs() {
		return dialog.getGraphsToAnalyze();
	}

	@Override
	public boolean getSubgroupRemoveIsolates() {
		// The isolate, pendant, symmetrize and core-component options are read from the transform
		// parameters control inside the subgroup input panel, straight from its widgets' current
		// state.
		return dialog.subgroupReportInputPanel.getTransformParametersControl().removeIsolatesCheckBox.isSelected();
	}

	@Override
	public boolean getSubgroupRemovePendants() {
		return dialog.subgroupReportInputPanel.getTransformParametersControl().removePendantsCheckBox.isSelected();
	}

	@Override
	public boolean getSubgroupSymmetrize() {
		return dialog.subgroupReportInputPanel.getTransformParametersControl().symmetrizeControl.isChecked();
	}

	@Override
	public String getSubgroupSymmetrizeType() {
		// The symmetrize method is the selected item's text, lowercased with the default locale,
		// so the report sees lowercase text whatever case the control displays. With no selection,
		// toString on null would throw NullPointerException.
		return dialog.subgroupReportInputPanel.getTransformParametersControl().symmetrizeControl.getSelectedItem().toString().toLowerCase();
	}

	@Override
	public boolean getSubgroupUseCoreComponent() {
		return dialog.subgroupReportInputPanel.getTransformParametersControl().coreComponent.isSelected();
	}

	@Override
	public List<String> getSubgroupClusteringAlgorithms() {
		// Algorithms come back as strings. The per-algorithm getters below read their controls
		// whether or not that algorithm appears in this list, so every algorithm's settings can be
		// requested at any time.
		return dialog.subgroupReportInputPanel.getSelectedAlgorithmsAsStrings();
	}

	@Override
	public int getSubgroupNewmanNumberOfGroups() {
		// The Newman group count and automatic-count flag are read independently; this class does
		// not reconcile them, so a fixed count is still returned when the automatic flag is set.
		return dialog.subgroupReportInputPanel.getNewmanParametersControl().getNumberOfGroups();
	}

	@Override
	public boolean getSubgroupNewmanAutomaticNumberOfGroups() {
		return dialog.subgroupReportInputPanel.getNewmanParametersControl().isAutomaticalNumberOfGroups();
	}

	@Override
	public int getSubgroupGirvanNewmanNumberOfGroups() {
		// The Girvan-Newman count and automatic flag behave like Newman's: two independent reads
		// from their own control, with no reconciliation here.
		return dialog.subgroupReportInputPanel.getGirvanNewmanParametersControl().getNumberOfGroups();
	}

	@Override
	public boolean getSubgroupGirvanNewmanAutomaticNumberOfGroups() {
		return dialog.subgroupReportInputPanel.getGirvanNewmanParametersControl().isAutomaticalNumberOfGroups();
	}

	@Override
	public boolean getSubgroupConcorUseRows() {
		// CONCOR rows, columns and levels are each read independently from the CONCOR control; no
		// combination of the two flags is checked here.
		return dialog.subgroupReportInputPanel.getConcorParametersControl().isUseRows();
	}

	@Override
	public boolean getSubgroupConcorUseCols() {
		return dialog.subgroupReportInputPanel.getConcorParametersControl().isUseCols();
	}

	@Override
	public int getSubgroupConcorLevels() {
		return dialog.subgroupReportInputPanel.getConcorParametersControl().getLevels();
	}

	@Override
	public String getSubgroupJohnsonRelationshipType() {
		// The Johnson relationship type and link method are passed on as the selected items' text,
		// with case unchanged, unlike the lowercased symmetrize type.
		return dialog.subgroupReportInputPanel.getJohnsonParametersControl().relationshipType.getSelectedItem().toString();
	}

	@Override
	public String getSubgroupJohnsonLinkMethod() {
		return dialog.subgroupReportInputPanel.getJohnsonParametersControl().linkMethod.getSelectedItem().toString();
	}

	@Override
	public int getSubgroupJohnsonNumberOfGroups() {
		// The control's value goes through Integer.valueOf and is then auto-unboxed to the int
		// return.
		return Integer.valueOf(dialog.subgroupReportInputPanel.getJohnsonParametersControl().numberOfGroups.getValue());
	}

	@Override
	public String getSubgroupKMeansInitializeType() {
		// The K-means initialize type and cluster method are passed as their tag names, not as
		// display text or the enum-like objects themselves.
		return dialog.subgroupReportInputPanel.getKmeansParametersControl().getInitializeType().getTagName();
	}

	@Override
	public String getSubgroupKMeansClusterMethod() {
		return dialog.subgroupReportInputPanel.getKmeansParametersControl().getClusterMethod().getTagName();
	}

	@Override
	public List<String> getSubgroupKMeansAttributeIds() {
		// The attribute ids and weight come from the same K-means control. The weight is a Float,
		// so a null from the control reaches the caller unchanged.
		return dialog.subgroupReportInputPanel.getKmeansParametersControl().getAttributeIds();
	}

	@Override
	public Float getSubgroupKMeansAttributeWeight() {
		return dialog.subgroupReportInputPanel.getKmeansParametersControl().getAttributeWeight();
	}

	@Override
	public int getSubgroupKMeansNumberOfGroups() {
		// Converted the same way as the Johnson group count: through Integer.valueOf, then unboxed
		// to int.
		return Integer.valueOf(dialog.subgroupReportInputPanel.getKmeansParametersControl().numberOfGroups.getValue());
	}

	@Override
	public String getSubgroupAttributeId() {
		// The attribute-based grouping uses the id reported by the attribute control inside the
		// attribute parameters control.
		return dialog.subgroupReportInputPanel.getAttributeParametersControl().attributeControl.getId();
	}

	@Override
	public boolean getSubgroupComponentsCombineIsolates() {
		// The combine-isolates choice for the components algorithm is the check state of its
		// widget.
		return dialog.subgroupReportInputPanel.getComponentsParametersControl().combineIsolates.isSelected();
	}

	@Override
	public boolean getSubgroupCreateHierarchicalClusteringDiagram() {
		// The output options live on a separate output panel from the input options. Each flag and
		// value below is read independently, so turning one option off does not clear the others.
		return dialog.subgroupReportOutputPanel.isCreateHierarchicalClusteringDiagram();
	}

	@Override
	public boolean getSubgroupCreateGroupMembership() {
		return dialog.subgroupReportOutputPanel.isCreateGroupMembership();
	}

	@Override
	public boolean getSubgroupCreateGroupCoMembership() {
		return dialog.subgroupReportOutputPanel.isCreateGroupCoMembership();
	}

	@Override
	public boolean getSubgroupCreateBlockDiagram() {
		return dialog.subgroupReportOutputPanel.isCreateBlockDiagram();
	}

	@Override
	public String getSubgroupBlockModelMethod() {
		// The block model method is returned as the output panel's string.
		return dialog.subgroupReportOutputPanel.getBlockModelMethod();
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
	public List<String> getSubgroupCreateAttributeValueIds() {
		// The attribute ids for value distributions are read even when the distribution flag above
		// is false; this class does not link the two.
		return dialog.subgroupReportOutputPanel.getCreateAttributeValueIds();
	}

	@Override
	public boolean getSubgroupReturnSubgroupNetwork() {
		// Returning the subgroup network and adding it to the input data are two separate flags on
		// the output panel.
		return dialog.subgroupReportOutputPanel.isReturnSubgroupNetwork();
	}


	@Override
	public boolean isAddSubgroupNetworkToInput(){
		return dialog.subgroupReportOutputPanel.isAddSubgroupNetworkToInput();
	}


	@Override
	public FogParameters getSubgroupKFogParameters() {
		// K-FOG starts from the fields shared by both FOG variants and then adds only the group
		// count. Iterations and alpha are left as FogParameters sets them.
		SubgroupAlgorithmSelector.KFogParametersControl kfogParametersControl = dialog.subgroupReportInputPanel.getKfogParametersControl();
		FogParameters parameters = createFogParameters(kfogParametersControl);
		parameters.groupCount = kfogParametersControl.getNumberOfGroups();
		return parameters;
	}

	@Override
	public FogParameters getSubgroupAlphaFogParameters() {
		// Alpha-FOG starts from the shared fields and then adds iterations and alpha; the group
		// count is left as FogParameters sets it.
		SubgroupAlgorithmSelector.AlphaFogParametersControl alphafogParametersControl = dialog.subgroupReportInputPanel.getAlphafogParametersControl();
		FogParameters parameters = createFogParameters(alphafogParametersControl);
		parameters.iterations = alphafogParametersControl.getIterations();
		parameters.alpha = alphafogParametersControl.getAlpha();
		return parameters;
	}

	@Override
	public TopicAnalysisParameters getSubgroupLsaParameters() {
		// LSA and LDA settings are returned as the topic-analysis parameter objects their controls
		// build.
		return dialog.subgroupReportInputPanel.getLatentSemanticAnalysisParametersControl().getParameters();
	}

	@Override
	public TopicAnalysisParameters getSubgroupLdaParameters() {
		return dialog.subgroupReportInputPanel.getLatentDirichletAllocationParametersControl().getParameters();
	}

	/**
	 * Builds a new FogParameters on each call and copies the three settings both FOG controls
	 * share: whether source nodes are clustered, tree size and trees per node. Because the object
	 * is new and these assignments run first, the caller's algorithm-specific assignments are
	 * never overwritten, and no two calls share an object.
	 */
	private FogParameters createFogParameters(SubgroupAlgorithmSelector.AbstractFogParametersControl control) {
		FogParameters parameters = new FogParameters();

		parameters.clusterSourceNodes = control.isSourceSelected();
		parameters.treeSize = control.getTreeSize();
		parameters.treesPerNode = control.getTreesPerNode();

		return parameters;
	}

	@Override
	public GraphPatternAlgorithmParameters getSubgroupPatternsParameters() {
		// Graph pattern settings for subgroup detection come from the patterns control as one
		// parameters object.
		return dialog.subgroupReportInputPanel.getPatternsParametersControl().getParameters();
	}

	/***************************************************************************************************************
	 * Sphere of Influence and QAP Report Implementation
	 **************************************************************************************************************/
	@Override
	public List<ParameterNode> getEgonetNodes() {
		// A new ParameterNodeList is built on each call from the sphere-of-influence panel's
		// current node selection.
		return new ParameterNodeList(dialog.sphereOfInfluenceReportPanel.getSelectedNodes());
	}

	@Override
	public int getEgonetRadius() {
		// The egonet radius is passed on as the panel's int, with no bounds applied here.
		return dialog.sphereOfInfluenceReportPanel.getEgonetRadius();
	}

	@Override
	public ParameterNodesetList getEgonetPictureNodesets() {
		// The picture nodesets arrive as ids and are wrapped in a new ParameterNodesetList. This
		// and the image attribute and return-network getters read the visualization panel, not the
		// node selection panel.
		return new ParameterNodesetList(dialog.sphereOfInfluenceVisualizationPanel.getPictureNodesetIds());
	}

	@Override
	public String getEgonetNodeImageAttributeId() {
		return dialog.sphereOfInfluenceVisualizationPanel.getNodeImageAttributeId();
	}

	@Override
	public boolean isEgonetReturnNetwork() {
		return dialog.sphereOfInfluenceVisualizationPanel.isReturnSphereOfInfluenceNetwork();
	}

	@Override
	public Graph getQapDependentGraph() {
		// QAP settings all come from the one QAP panel: the dependent graph, the independent
		// graphs, the random seed as a double, the permutation count and three flags.
		return dialog.qapReportPanel.getDependentMatrix();
	}

	@Override
	public List<Graph> getQapIndependentGraphs() {
		return dialog.qapReportPanel.getIndependentMatrices();
	}

	@Override
	public double getQapRandomSeed() {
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

	/***************************************************************************************************************
	 * MMV Report Implementation
	 **************************************************************************************************************/
	@Override
	public RankedEntityParameters getMmvRankedEntityParameters() {
		// MMV ranked-entity settings come from the MMV panel; the tracked crew and vessel ids are
		// read from the same panel.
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

	/***************************************************************************************************************
	 * Entity Impact Report Implementation
	 **************************************************************************************************************/
	@Override
	public boolean isImmediateImpactIsolationAnalysis() {
		// The isolation flag switches every mode-dependent getter below: true sends them to the
		// addition panel, false to the replication panel.
		return dialog.immediateImpactAnalysisReportPanel.isIsolationAnalysis();
	}

	@Override
	public boolean isImmediateImpactNodeAdditionAnalysis() {
		// The node-addition flag is a separate control and is not combined with the isolation flag
		// here.
		return dialog.immediateImpactAnalysisReportPanel.isAddNodes();
	}

	@Override
	public RankedEntityParameters getImmediateImpactRankedEntityParameters() {
		// Ranked-entity settings for this report come from its output panel, not from the analysis
		// panel.
		return createRankedEntityParameters(dialog.immediateImpactReportOutputPanel);
	}

	@Override
	public List<ParameterNode> getImmediateImpactIsolationRemovalNodes() {
		// The nodes to isolate or remove are the immediate-impact panel's selection, wrapped in a
		// new ParameterNodeList on each call.
		return new ParameterNodeList(dialog.immediateImpactReportPanel.getSelectedNodes());
	}

	@Override
	public void immediateImpactRankCurrentNodesByDegree() {
		// An action, not a getter: asks whichever panel the current mode selects to rank its
		// current nodes by degree; the other panel is left untouched.
		if (isImmediateImpactIsolationAnalysis()) {
			dialog.immediateImpactReportAdditionPanel.rankCurrentNodesByDegree();
		} else {
			dialog.immediateImpactReportReplicationPanel.rankCurrentNodesByDegree();
		}
	}

	@Override
	public List<ParameterNodeset> getImmediateImpactAdditionNodesets() {
		// Uses the same routing. For example, with isolation analysis on, the result wraps the
		// addition panel's nodesets to add to; with it off, the replication panel's.
		if (isImmediateImpactIsolationAnalysis()) {
			return new ParameterNodesetList(dialog.immediateImpactReportAdditionPanel.getNodesetsToAddTo());
		} else {
			return new ParameterNodesetList(dialog.immediateImpactReportReplicationPanel.getNodesetsToAddTo());
		}
	}

	@Override
	public HashMap<String, Integer> getImmediateImpactNumNewNodes() {
		// The map of new-node counts comes from the mode-selected panel and is returned without
		// copying.
		if (isImmediateImpactIsolationAnalysis()) {
			return dialog.immediateImpactReportAdditionPanel.getNumberOfNewNodesMap();
		} else {
			return dialog.immediateImpactReportReplicationPanel.getNumberOfNewNodesMap();
		}
	}

	@Override
	public List<ParameterNode> getImmediateImpactNodesToLinkToForRankedMeasure(String nodesetName) {
		// The nodeset name is forwarded to the mode-selected panel, and its answer is wrapped in a
		// new ParameterNodeList.
		if (isImmediateImpactIsolationAnalysis()) {
			return new ParameterNodeList(dialog.immediateImpactReportAdditionPanel.getNodesToLinkToForRankedMeasureMap(nodesetName));
		} else {
			return new ParameterNodeList(dialog.immediateImpactReportReplicationPanel.getNodesToLinkToForRankedMeasureMap(nodesetName));
		}
	}

	@Override
	public List<OrgNode> getImmediateImpactNodesAndLinksForStochasticMeasure(String nodesetName) {
		if (isImmediateImpactIsolationAnalysis()) {
			// Unlike the ranked-measure variant, the stochastic nodes come back as plain OrgNodes,
			// unwrapped.
			return dialog.immediateImpactReportAdditionPanel.getNodesAndLinksForStochasticMeasureMap(nodesetName);
		} else {
			return dialog.immediateImpactReportReplicationPanel.getNodesAndLinksForStochasticMeasureMap(nodesetName);
		}
	}

	@Override
	public HashMap<String, String> getImmediateImpactLinkNetworkTypes() {
		if (isImmediateImpactIsolationAnalysis()) {
			// The link network type map comes from the mode-selected panel.
			return dialog.immediateImpactReportAdditionPanel.getLinkNetworkTypesMap();
		} else {
			return dialog.immediateImpactReportReplicationPanel.getLinkNetworkTypesMap();
		}
	}

	@Override
	public HashMap<String, LinkAdditionType> getImmediateImpactLinkAdditionTypes() {
		if (isImmediateImpactIsolationAnalysis()) {
			// The link addition type map comes from the mode-selected panel, with the same routing
			// as the getters above.
			return dialog.immediateImpactReportAdditionPanel.getLinkAdditionTypes();
		} else {
			return dialog.immediateImpactReportReplicationPanel.getLinkAdditionTypes();
		}
	}

	@Override
	public HashMap<String, String> getImmediateImpactIsolationNodePrefixes() {
		// Not mode-routed: the node prefixes always come from the addition panel, whichever mode
		// is active.
		return dialog.immediateImpactReportAdditionPanel.getNodePrefixesMap();
	}

	@Override
	public HashMap<String, MinMaxPair> getImmediateImpactReplicationLinkMinMaxRange() {
		// Not mode-routed: the link min-max ranges always come from the replication panel.
		return dialog.immediateImpactReportReplicationPanel.getMinMaxLinksRangeForAddition();
	}

	@Override
	public List<Nodeset> getImmediateImpactNodesets() {
		// The nodesets to report come from the output panel's current selection.
		return dialog.immediateImpactReportOutputPanel.getSelectedNodesets();
	}

	@Override
	public boolean getImmediateImpactShowAllNodesets() {
		// Constant false, so the show-all-nodesets option is never turned on through this style.
		return false;
	}

	@Override
	public boolean getImmediateImpactVisualizeSphereOfInfluence() {
		// The sphere-of-influence visualization flag and its radius are read independently from
		// the output panel.
		return dialog.immediateImpactReportOutputPanel.isVisualizeSphereOfInfluences();
	}

	@Override
	public int getImmediateImpactSphereOfInfluenceRadius() {
		return dialog.immediateImpactReportOutputPanel.getSphereOfInfluenceRadius();
	}

	@Override
	public boolean getImmediateImpactReturnImpactNetwork() {
		return dialog.immediateImpactReportOutputPanel.getReturnImpactNetwork();
	}

	@Override
	public boolean isImmediateImpactReplicationAnalysis() {
		// Defined as the negation of the isolation flag, so exactly one of the two modes is
		// reported true at any moment.
		return !isImmediateImpactIsolationAnalysis();
	}

	@Override
	public int getImmediateImpactNumberOfReplications() {
		// The replication count always comes from the replication panel.
		return dialog.immediateImpactReportReplicationPanel.getNumberOfReplications();
	}

	@Override
	public Map<String, Integer> getImmediateImpactNodesToRemove() {
		// The nodes to remove are given by the replication panel's nodeset sizes map, returned as
		// is.
		return dialog.immediateImpactReportReplicationPanel.getNodesetSizes();
	}

	@Override
	public List getCoreNetworkGraphs() {
		// The core network graphs come from the shared data selection panel as a raw List.
		return dialog.dataSelectionPanel.getGraphsToAnalyze();
	}

	/***************************************************************************************************************
	 * Shortest Path Report Implementation
	 **************************************************************************************************************/
	@Override
	public List getShortestPathNodesets() {
		// Shortest-path settings come from one panel: the nodesets to use (a raw List) and the
		// source and target nodes.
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

	/***************************************************************************************************************
	 * Drill Down Report Implementation
	 **************************************************************************************************************/
	@Override
	public OrgNode getDrillDownNode1() {
		// The two drill-down nodes and the nodesets are read from the drill-down panel at call
		// time.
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

	/***************************************************************************************************************
	 * Intelligence Report Implementation
	 **************************************************************************************************************/
	@Override
	public RankedEntityParameters getIntelligenceRankedEntityParameters() {
		// The ranked-entity settings are public. The five analysis flags below are package-private
		// overrides, so only code in this package can call them. Each flag is read independently.
		return createRankedEntityParameters(dialog.intelligenceReportPanel);
	}

	@Override
	boolean getIntelligenceWhoAnalysis() {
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

	/***************************************************************************************************************
	 * Management Report Implementation
	 **************************************************************************************************************/
	@Override
	public RankedEntityParameters getManagementRankedEntityParameters() {
		// The management and capabilities reports use different panels, so their ranked-entity
		// settings are separate.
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

	/***************************************************************************************************************
	 * Mental Model Report Implementation
	 **************************************************************************************************************/
	@Override
	public boolean getMentalModelComputeHammingDistances() {
		// Mental model settings come from the semantic network panel, which also supplies the
		// ranked-entity settings below.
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

	/***************************************************************************************************************
	 * Influence Nets Report Implementation
	 **************************************************************************************************************/
	@Override
	public int getInfluenceNetNumberOfRankedEntities() {
		// Only the ranked-entity count is taken from the influence-net panel's parameters; their
		// other fields are not passed on.
		return dialog.influenceNetReportPanel.getRankedEntitiesParameters().numberOfRankedEntities;
	}

	@Override
	public boolean getInfluenceNetTransform() {
		// The transform flag is the panel's create-inference-net choice, and the save flag is its
		// add-to-meta-matrix choice.
		return dialog.influenceNetReportPanel.getCreateInferenceNet();
	}

	@Override
	public boolean getInfluenceNetSave() {
		return dialog.influenceNetReportPanel.getAddInfluenceNetToMetaMatrixPanel();
	}

	/***************************************************************************************************************
	 * Key Change Report Implementation
	 **************************************************************************************************************/
	@Override
	public RankedEntityParameters getKeyChangeRankedEntityParameters() {
		// Key-change ranked-entity settings come from the key-change panel through the shared
		// helper.
		return createRankedEntityParameters(dialog.keyChangeReportPanel);
	}

	/***************************************************************************************************************
	 * Trails Tracking Report Implementation
	 **************************************************************************************************************/
	@Override
	public String getTrailsTrackingNodesetId() {
		// All trails settings come from the trails panel: the tracking nodeset, tracked node ids,
		// track-through nodeset, multi-tracking flag, and critical attribute id and value.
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

	/***************************************************************************************************************
	 * Simmelian Ties Report
	 **************************************************************************************************************/
	@Override
	public List<Graph> getSimmelianGraphs() {
		// The Simmelian graphs and the asymmetric, symmetric, Simmelian and partition-return flags
		// are read independently from one panel.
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

	/***************************************************************************************************************
	 * Unique Trails Report Implementation
	 **************************************************************************************************************/
	@Override
	public int getUniqueTrailsNumberOfTrailClusters() {
		// The trail and location cluster counts come from the unique-trails panel. Location and
		// event ranked-entity settings come from their own panels.
		return dialog.uniqueTrailsReportPanel.getNumberOfTrailClusters();
	}

	@Override
	public int getUniqueTrailsNumberOfLocationClusters() {
		return dialog.uniqueTrailsReportPanel.getNumberOfLocationClusters();
	}

	@Override
	public RankedEntityParameters getLocationRankedEntityParameters() {
		return createRankedEntityParameters(dialog.locationReportPanel);
	}

	@Override
	public RankedEntityParameters getEventRankedEntityParameters() {
		return createRankedEntityParameters(dialog.eventReportPanel);
	}

	/***************************************************************************************************************
	 * Public Health Report Implementation
	 **************************************************************************************************************/
	@Override
	public String getPublicHealthAttributeId() {
		// The public health report has its own decimal precision on its panel, separate from the
		// preference used by getDecimalPrecision.
		return dialog.publicHealthReportPanel.getAttributeId();
	}

	@Override
	public boolean isPublicHealthStrongestTiesData() {
		return dialog.publicHealthReportPanel.isStrongestTiesData();
	}

	@Override
	public int getPublicHealthDecimalPrecision() {
		return dialog.publicHealthReportPanel.getDecimalPrecision();
	}

	/***************************************************************************************************************
	 * Belief Propagation Report Implementation
	 **************************************************************************************************************/
	@Override
	public List<BeliefPropagationReport.NodeBeliefTrend> getBeliefPropagationNodeBeliefTrendList() {
		// The belief trend list is returned as the belief propagation panel gives it.
		return dialog.beliefPropagationReportPanel.getBeliefTrendList();
	}

	@Override
	public List<ParameterNode> getBeliefPropagationBeliefNodeList() {
		// The belief node ids are wrapped as ParameterNodes of the beliefs nodeset; the nodesets
		// below are wrapped the same way.
		return new ParameterNodeList(dialog.beliefPropagationReportPanel.getBeliefsNodeset(), dialog.beliefPropagationReportPanel.getBeliefNodeList());
	}

	@Override
	public List<ParameterNodeset> getBeliefPropagationNodesetList() {
		// The nodeset list is wrapped in a new ParameterNodesetList on each call.
		return new ParameterNodesetList(dialog.beliefPropagationReportPanel.getNodesetList());
	}

	@Override
	public boolean isBeliefPropagationFriedkin() {
		// The Friedkin maximum iterations and alpha are each read from a Friedkin parameters
		// object fetched fresh from the panel.
		return dialog.beliefPropagationReportPanel.isEnabledFriedkin();
	}

	@Override
	public int getBeliefPropagationFriedkinMaxIterations() {
		return dialog.beliefPropagationReportPanel.getFriedkinParameters().getMaxIterations();
	}

	@Override
	public double getBeliefPropagationFriedkinAlpha() {
		return dialog.beliefPropagationReportPanel.getFriedkinParameters().getAlpha();
	}

	@Override
	public boolean isBeliefPropagationAutomaticallyComputeBeliefNodes() {
		// The automatic-belief-node flag and count are read separately. The count is an Integer,
		// so a null from the panel is passed through.
		return dialog.beliefPropagationReportPanel.isAutomaticallyComputeBeliefNodes();
	}

	@Override
	public Integer getBeliefPropagationAutomaticallyComputeNumberOfNodes() {
		return dialog.beliefPropagationReportPanel.getAutomaticNumberOfNodes();
	}

	@Override
	public ParameterNodeset getBeliefPropagationBeliefNodeset() {
		// Wraps the panel's beliefs nodeset in a new ParameterNodeset; it is the same nodeset
		// getBeliefPropagationBeliefNodeList wraps its nodes with.
		return new ParameterNodeset(dialog.beliefPropagationReportPanel.getBeliefsNodeset());
	}

	/***************************************************************************************************************
	 * Content Analysis Report Implementation
	 **************************************************************************************************************/
	@Override
	public RankedEntityParameters getContentAnalysisRankedEntityParameters() {
		// Content analysis ranked settings, the semantic-network flag and the frequency attribute
		// id all come from one panel.
		return createRankedEntityParameters(dialog.contentAnalysisReportPanel);
	}

	@Override
	public boolean getContentAnalysisReturnSemanticNetwork() {
		return dialog.contentAnalysisReportPanel.getReturnSemanticNetwork();
	}

	@Override
	public String getContentAnalysisFrequencyAttributeId() {
		return dialog.contentAnalysisReportPanel.getFrequencyAttributeId();
	}

	/***************************************************************************************************************
	 * Statistical Network Monitoring Report Implementation
	 **************************************************************************************************************/
	@Override
	public boolean getStatisticalNetworkMonitoringShewhart() {
		// The Shewhart and CUSUM flags are read independently from the algorithm selection panel.
		return dialog.statisticalNetworkMonitoringReportSelectAlgorithmPanel.isShewhart();
	}

	@Override
	public boolean getStatisticalNetworkMonitoringCusum() {
		return dialog.statisticalNetworkMonitoringReportSelectAlgorithmPanel.isCUSUM();
	}

	@Override
	public List<String> getStatisticalNetworkMonitoringMeasureIds() {
		// Routing tests only the Shewhart flag. When it is false, the CUSUM panel answers even if
		// isCUSUM is also false; for example, Shewhart unchecked returns the CUSUM panel's measure
		// ids.
		if (getStatisticalNetworkMonitoringShewhart()) {
			return dialog.statisticalNetworkMonitoringReportShewhartPanel.getMeasureIds();
		}
		else {
			return dialog.statisticalNetworkMonitoringReportCusumPanel.getMeasureIds();

		}
	}

	@Override
	public Graph getStatisticalNetworkMonitoringGraph() {
		// Uses the same Shewhart-first routing as the measure ids.
		if (getStatisticalNetworkMonitoringShewhart()) {
			return dialog.statisticalNetworkMonitoringReportShewhartPanel.getSelectedGraph();
		}
		else {
			return dialog.statisticalNetworkMonitoringReportCusumPanel.getSelectedGraph();

		}
	}

	@Override
	public Integer getStatisticalNetworkMonitoringNumberOfControlNetworks() {
		// Uses the same routing; the Integer count is returned unchanged, so a null from the panel
		// passes through.
		if (getStatisticalNetworkMonitoringShewhart()) {
			return dialog.statisticalNetworkMonitoringReportShewhartPanel.getNumberOfControlNetworks();
		}
		else {
			return dialog.statisticalNetworkMonitoringReportCusumPanel.getNumberOfControlNetworks();

		}
	}

	@Override
	public Float getStatisticalNetworkMonitoringRiskValue() {
		// Not routed: the risk value always comes from the Shewhart panel. The standardized change
		// and decision interval below always come from the CUSUM panel, through package-private
		// overrides.
		return dialog.statisticalNetworkMonitoringReportShewhartPanel.getRiskValue();
	}

	@Override
	Float getStatisticalNetworkMonitoringStandardizedChange() {
		return dialog.statisticalNetworkMonitoringReportCusumPanel.getStandardizedChange();
	}

	@Override
	Float getStatisticalNetworkMonitoringDecisionInterval() {
		return dialog.statisticalNetworkMonitoringReportCusumPanel.getDecisionInterval();
	}

	/***************************************************************************************************************
	 * Part-of-Speech Report Implementation
	 **************************************************************************************************************/

	@Override
	public RankedEntityParameters getPartOfSpeechRankedEntityParameters() {
		// Part-of-speech ranked settings, the frequency and part-of-speech attribute ids, and the
		// create-networks flag all come from one panel.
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

	/***************************************************************************************************************
	 * Local Patterns Report Implementation
	 **************************************************************************************************************/
	@Override
	public String getLocalPatternsGraphId() {
		// Passes the selected graph's id, not the Graph. A graph must be selected, since getId is
		// called on the result directly.
		return dialog.localPatternsReportPanel.getSelectedGraph().getId();
	}

	@Override
	public boolean getLocalPatternsSingleMode() {
		// Single mode is reported as the panel's ego mode; all mode is a separate flag.
		return dialog.localPatternsReportPanel.isEgoMode();
	}

	@Override
	public boolean getLocalPatternsAllMode() {
		return dialog.localPatternsReportPanel.isAllMode();
	}

	@Override
	public String getLocalPatternsEgoId() {
		// An ego node must be chosen, because its id is read directly from the panel's result.
		return dialog.localPatternsReportPanel.getEgoNode().getId();
	}

	@Override
	boolean getLocalPatternsReturnNetworks() {
		// A package-private override that reads the panel's return-networks flag.
		return dialog.localPatternsReportPanel.getReturnLocalPatternsNeteworks();
	}

	@Override
	public GraphPatternAlgorithmParameters getLocalPatternsAlgorithmParameters() {
		return dialog.localPatternsReportPanel.getPatternAlgorithmParameters();
	}

	/***************************************************************************************************************
	 * SNA Report Implementation
	 **************************************************************************************************************/
	@Override
	public RankedEntityParameters getSNARankedEntityParameters() {
		// The SNA ranked settings, input graphs and picture flag come from the SNA panel. The
		// entire-meta-matrix answer is the panel's create-meta-matrix flag.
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

	/***************************************************************************************************************
	 * Statistical Distribution Implementation
	 **************************************************************************************************************/
	@Override
	public String getStatisticalDistributionGraphId() {
		// Passes the input graph's id, so an input graph must be chosen. The measure id and
		// distributions are read from the same panel.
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

	/***************************************************************************************************************
	 * Optimizer Report Implementation
	 **************************************************************************************************************/
	@Override
	public OptimizerModel getOptimizerModel() {
		// Returns the dialog's optimizer model field itself, so the report and the dialog share
		// one model object, and changes made through either are seen by the other.
		return dialog.optimizerModel;
	}

	/***************************************************************************************************************
	 * Missing Links Report Implementation
	 **************************************************************************************************************/
	@Override
	public Graph getMissingLinksSelectedGraph() {
		// The selected graph and the five link-method flags are read independently; nothing here
		// requires that only one method is set.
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
		// The attribute id, correlation measures and correlation input graphs are read whether or
		// not the matching methods are enabled.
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
		// The replication flag, count and percentage of links to remove come from the
		// missing-links panel.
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

	/***************************************************************************************************************
	 * Critical Sets Report Implementation
	 **************************************************************************************************************/
	@Override
	public Graph getCriticalSetsGraph() {
		// The critical-sets graph, diffusion and fragmentation flags, set size, iterations and
		// return-network choice are read from one panel.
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
		return dialog.criticalSetsReportPanel.getReturnNetworkCriticalSetRemoved();
	}

	@Override
	public int getCriticalSetsIterations() {
		return dialog.criticalSetsReportPanel.getIterations();
	}


	/***************************************************************************************************************
	 * Geospatial Assessment Report Implementation
	 **************************************************************************************************************/
	@Override
	public Nodeset getGeospatialAssessmentLocationNodeset() {
		// Geospatial settings come from one panel. The grouping distance is a float, and the
		// distance graph is read even when its use flag is false.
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
		return dialog.geospatialAssessmentReportPanel.isUseLocationDistanceGraph();
	}

	@Override
	public Graph getGeospatialAssessmentLocationDistanceGraph() {
		return dialog.geospatialAssessmentReportPanel.getLocationDistanceGraph();
	}

	/***************************************************************************************************************
	 * Communication Assessment Report Implementation
	 **************************************************************************************************************/
	@Override
	public RankedEntityParameters getCommunicationAssessmentRankedEntityParameters() {
		// Communication assessment ranked settings come from its panel through the shared helper.
		return createRankedEntityParameters(dialog.communicationAssessmentReportPanel);
	}
	/***************************************************************************************************************
	 * TAVI Report Implementation
	 **************************************************************************************************************/
	@Override
	public RankedEntityParameters getTaviRankedEntityParameters() {
		// TAVI ranked settings, tracking graph, return flag and analyses list come from the TAVI
		// panel.
		return createRankedEntityParameters(dialog.taviReportPanel);
	}

	@Override
	public ParameterNode getTaviEgoNode() {
		OrgNode ego = dialog.taviReportPanel.getEgo();
		// The ego is optional: with no ego chosen, null is returned instead of a ParameterNode
		// wrapping null.
		return ego != null ? new ParameterNode(ego) : null;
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
		return dialog.taviReportPanel.getAnalyses();
	}

	/***************************************************************************************************************
	 * Rules of Engagement Report Implementation
	 **************************************************************************************************************/
	@Override
	public RankedEntityParameters getRulesOfEngagementRankedEntityParameters() {
		// Rules-of-engagement ranked settings and analysis type come from its panel.
		return createRankedEntityParameters(dialog.rulesOfEngagementReportPanel);
	}
	
	@Override
	public RulesOfEngagementReportPanel.AnalysisType getRulesOfEngagementAnalysisType() {
		return dialog.rulesOfEngagementReportPanel.getAnalysisType();
	}	

	@Override
	public ParameterNode getRulesOfEngagementSpecificArticle() {
		// The specific article is wrapped in a new ParameterNode on each call.
		return new ParameterNode(dialog.rulesOfEngagementReportPanel.getSpecificArticle());
	}

	@Override
	public List<ParameterNode> getRulesOfEngagementSearchTerms() {
		// The search terms are already ParameterNodes and are returned as the panel gives them.
		return dialog.rulesOfEngagementReportPanel.getSearchTerms();
	}

	@Override
	public String getRulesOfEngagementHistoricalNetworkId() {
		// The historical, current and mission network ids are three separate reads from the panel.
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

	/***************************************************************************************************************
	 * Network Distribution Report Implementation
	 **************************************************************************************************************/
	@Override
	public RankedEntityParameters getNetworkDistributionNumberOfRankedEntityParameters() {
		// Network distribution ranked settings come from its panel. The compute, return and save
		// symmetric-difference flags below are read independently.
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
		// The lossy percentage is passed on as the panel's double.
		return dialog.networkDistributionReportPanel.getLossyPercentage();
	}	

	@Override
	public String getNetworkDistributionAnchorId() {
		// The anchor id and the include-anchor-in-union choice are read separately from the
		// network distribution panel.
		return dialog.networkDistributionReportPanel.getAnchorId();
	}

	@Override
	public boolean getNetworkDistributionIncludeAnchorInUnion() {
		return dialog.networkDistributionReportPanel.isIncludeAnchorInUnion();
	}	
	
	@Override 
	public boolean getNetworkDistributionUseEuclideanDistances() {
		// The Euclidean-distance, all-pairs and distance-network flags are read independently.
		return dialog.networkDistributionReportPanel.isEuclideanDistance();
	}

	@Override
	public boolean getNetworkDistributionIsComputeAllPairsDistances() {
		return dialog.networkDistributionReportPanel.isComputeAllPairsDistances();
	}

	@Override
	public boolean isNetworkDistributionReturnDistanceNetwork(){
		return dialog.networkDistributionReportPanel.isReturnDistanceNetwork();
	}

	/***************************************************************************************************************
	 * Medical and Health Report Implementation
	 **************************************************************************************************************/

	@Override
	public RankedEntityParameters getMedicalHealthRankedEntityParameters() {
		// Medical and health ranked settings come from their own panel.
		return createRankedEntityParameters(dialog.medicalHealthReportPanel);
	}

	/***************************************************************************************************************
	 * Twitter Report Implementation
	 **************************************************************************************************************/
	@Override
	public RankedEntityParameters getTwitterRankedEntityParameters() {
		// Twitter ranked settings, the picture flag, and the shapefile name and attribute come
		// from the Twitter panel.
		return createRankedEntityParameters(dialog.twitterReportPanel);
	}

	@Override
	public boolean isTwitterCreateNetworkPictures() {
		return dialog.twitterReportPanel.isCreateNetworkPictures();
	}

	@Override
	public String getTwitterShapefileFilename() {
		return dialog.twitterReportPanel.getShapefileFilename();
	}

	@Override
	public String getTwitterShapefileAttributeName() {
		return dialog.twitterReportPanel.getShapefileAttributeName();
	}

	/***************************************************************************************************************
	 * Assess Change in Plan Report Implementation
	 **************************************************************************************************************/
	@Override
	public RankedEntityParameters getAssessChangeInPlanRankedEntityParameters(){
		// The assess-change-in-plan ranked settings come from its own panel.
		return createRankedEntityParameters(dialog.assessChangeInPlanReportPanel);
	}

	@Override
	public String getAssessChangeInPlanAnchorId() {
		// This anchor id comes from the plan panel and is separate from the network distribution
		// anchor.
		return dialog.assessChangeInPlanReportPanel.getAnchorId();
	}

}
