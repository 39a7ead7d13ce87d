/*
 * Supplies report settings to the report engine by reading them from a generate-reports dialog.
 * Most getters reach into one of the dialog's report panels, or into the application preferences
 * through the dialog's frame, and return what they find. A few return fixed constants instead.
 * Nothing is cached: each call asks again, so the engine sees whatever the dialog reports at the
 * moment of the call. Some getters reshape the value on the way out: they wrap node selections in
 * parameter lists, convert edge changes, assemble fog parameters, choose between the Shewhart and
 * CUSUM panels, or reduce graphs and nodesets to their ids.
 */
package edu.cmu.casos.ora.gui.reports;

import edu.cmu.casos.beliefpropagation.BeliefPropagationReport;
import edu.cmu.casos.dataimport.trails.DateMode;
import edu.cmu.casos.dataimport.trails.MostLikelyTrailParameters;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.OraPreference;
import edu.cmu.casos.ora.gui.dataimport.wizard.trails.DurationUnit;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.topicanalysis.TopicAnalysisParameters;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;
import edu.cmu.casos.ora.gui.reports.panels.RankedEntitiesReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;
import edu.cmu.casos.ora.gui.reports.panels.immediateimpact.ChangeEdge;
import edu.cmu.casos.ora.gui.reports.panels.immediateimpact.ImmediateImpactAddNodes;
import edu.cmu.casos.ora.gui.reports.panels.optimizer.OptimizerModel;
import edu.cmu.casos.ora.gui.reports.panels.qap.Extractors;
import edu.cmu.casos.ora.gui.reports.panels.qap.RegressionModelPanel;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.AbstractFogParametersControl;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.AlphaFogParametersControl;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.DenseSubgraphsParametersControl;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.KFogParametersControl;
import edu.cmu.casos.ora.gui.reports.panels.topicgroup.TopicGroupController;
import edu.cmu.casos.ora.gui.reports.panels.trails.EgoTransitionPattern;
import edu.cmu.casos.scm.SCMInputParameters;
import edu.cmu.casos.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Report style that reads its report settings from the panels of a
 * GenerateReportsDialog.
 */
public class GenerateReportsDialogReportStyle extends DefaultReportStyle {
    /**
     * The only state this style holds; every dialog-backed getter reaches its panels through this
     * reference, and it is fixed for the object's lifetime.
     */
    final private GenerateReportsDialog dialog;

    /**
     * Runs the DefaultReportStyle setup first, then keeps the dialog so later getters can read its
     * panels and, through its frame, the preferences.
     */
    public GenerateReportsDialogReportStyle(GenerateReportsDialog dialog, OraFrame frame) {
        super();
        this.dialog = dialog;
    }

    /**
     * Shared by the report sections that hand a RankedEntitiesReportPanel to this helper. A few
     * getters below call getRankedEntityParameters on their panel directly, which takes the same
     * path.
     */
    private RankedEntityParameters createRankedEntityParameters(RankedEntitiesReportPanel panel) {
        return panel.getRankedEntityParameters();
    }


	/* ------------------------------------------------------------------------
	  * Global methods
	  * ------------------------------------------------------------------------
	  */


    @Override
    public String getHeaderText() {
        // Reads the header text preference through the dialog's frame controller. A null
        // preference value passes through as null, and a value of another type would fail the
        // String cast with ClassCastException.
        return (String) dialog.getOraFrame().getController().getPreferenceValue(OraPreference.REPORTS_HEADER_TEXT);
    }

    /**
     * Same lookup as the header text, but under the footer preference key.
     */
    @Override
    public String getFooterText() {
        return (String) dialog.getOraFrame().getController().getPreferenceValue(OraPreference.REPORTS_FOOTER_TEXT);
    }

    /**
     * The preference value is cast to Boolean and then unboxed to the primitive return type. A
     * null value therefore throws NullPointerException instead of reading as false.
     */
    @Override
    public boolean enableJavaScriptCharts() {
        return (Boolean) dialog.getOraFrame().getController().getPreferenceValue(OraPreference.REPORTS_ENABLE_JAVASCRIPT_CHARTS);
    }

    /**
     * Unlike the boolean preferences, this stays boxed, so a null preference value reaches the
     * caller as null rather than throwing. Callers must check for null before using the result as
     * a number.
     */
    @Override
    public Integer getDecimalPrecision() {
        return (Integer) dialog.getOraFrame().getController().getPreferenceValue(OraPreference.REPORTS_DECIMAL_PRECISION);
    }

    /**
     * Returns the stored decimal format preference as a String. It is read independently of the
     * precision above, so the two are not reconciled here.
     */
    @Override
    public String getDecimalFormat() {
        return (String) dialog.getOraFrame().getController().getPreferenceValue(OraPreference.REPORTS_DECIMAL_FORMAT);
    }

    /**
     * Comes from the measures percentage-scale preference and is unboxed like the chart flag, so a
     * null stored value throws NullPointerException.
     */
    @Override
    public boolean isMeasurePercentageScale(boolean percentageScale) {
        return (Boolean) dialog.getOraFrame().getController().getPreferenceValue(OraPreference.MEASURES_PERCENTAGE_SCALE);
    }

	/* ------------------------------------------------------------------------
	  * Generic Components
	  * ------------------------------------------------------------------------
	  */

    @Override
    public UnionByThirdsParameters getUnionByThirdParameters() {
        // Taken from the dialog itself rather than from a report panel, so every report that asks
        // for it gets the same dialog-level object.
        return dialog.getUnionByThirdsParameters();
    }

    @Override
    public TransformParameters getTransformParameters() {
        // Also dialog-level, and shared by every report section that requests transform
        // parameters.
        return dialog.getTransformParameters();
    }

    /**
     * A custom report carries its own measures model, and that model takes precedence over the
     * dialog's selection. Only when the report data is not a custom report are the measures picked
     * in the dialog used.
     */
    @Override
    public MeasureManagerModel getMeasureManagerModel() {
        if (getReportData().isCustomReport()) {
            return getReportData().getCustomReport().getMeasuresManagerModel();
        } else {
            return dialog.getSelectedMeasures();
        }
    }


	/* ------------------------------------------------------------------------
	  * Standard Analysis Reports
	  * ------------------------------------------------------------------------
	  */


    public boolean getCreateOutputMetaMatrices() {
        // Fixed at false whatever the dialog shows; no panel is consulted.
        return false;
    }


	/* ------------------------------------------------------------------------
	  * AllMeasures settings
	  * ------------------------------------------------------------------------
	  */

    @Override
    public boolean isAllMeasuresCreateMetaMatrix() {
        // Reads the panel field directly on the dialog, so that field must be non-null when this
        // is called or a NullPointerException results. The same holds for every panel field used
        // below.
        return dialog.allMeasuresReportPanel.isCreateMetaMatrix();
    }

    @Override
    public int getAllMeasuresNumberOfTopRanked() {
        // The count of top-ranked entities exactly as the panel reports it; no range check happens
        // here.
        return dialog.allMeasuresReportPanel.getNumberOfRankedEntities();
    }


    @Override
    public List<Graph> getAllMeasuresGraphs() {
        // The graphs chosen in the all-measures panel, returned as the panel gives them.
        return dialog.allMeasuresReportPanel.getGraphsToAnalyze();
    }

    @Override
    public List<Nodeset> getAllMeasuresNodesets() {
        // The nodesets chosen in the all-measures panel, read independently of the graph selection
        // above.
        return dialog.allMeasuresReportPanel.getNodesetsToAnalyze();
    }

	/* ------------------------------------------------------------------------
	  * Optimizer parameters
	  * ------------------------------------------------------------------------
	  */
    @Override
    public OptimizerModel getOptimizerModel() {
        // Returns the dialog's optimizer model reference itself, not a copy, so changes a caller
        // makes to it are visible to the dialog.
        return dialog.optimizerModel;
    }

	/* ------------------------------------------------------------------------
		* Subgroups Analysis
		* ------------------------------------------------------------------------
		*/

    @Override
    public boolean isSubgroupCreateMetaMatrix() {
        // Comes from the dialog-level flag rather than from the subgroup panels, unlike the other
        // subgroup settings.
        return dialog.isCreateMetaMatrix();
    }

    @Override
    public NodesetInfo getSubgroupCreateMetaMatrixNodesetData() {
        // Paired with the flag above. It is read whether or not that flag is set, so callers
        // decide whether the nodeset data matters.
        return dialog.getCreateMetaMatrixNodesetData();
    }

    @Override
    public boolean isSubgroupBimodalAnalysis() {
        // Two analysis modes count as bimodal: TWO_MODE and TWO_MODE_ATTRIBUTES_ONLY. Any other
        // mode returns false.
        SelectDataPage.AnalysisMode analysisMode = dialog.subgroupReportDataPanel.getAnalysisMode();
        return analysisMode == SelectDataPage.AnalysisMode.TWO_MODE || analysisMode == SelectDataPage.AnalysisMode.TWO_MODE_ATTRIBUTES_ONLY;
    }

    @Override
    public List<Nodeset> getSubgroupGroupingNodesets() {
        // The grouping nodesets selected on the subgroup data page.
        return dialog.subgroupReportDataPanel.getGroupingNodesets();
    }

    @Override
    public List<Graph> getSubgroupInputGraphs() {
        // Despite the getter's name, the source is the panel's grouping graphs.
        return dialog.subgroupReportDataPanel.getGroupingGraphs();
    }

    @Override
    public boolean getSubgroupRemoveIsolates() {
        // The isolate, pendant, symmetrize and core-component settings all come from the transform
        // control of the subgroup data panel, read straight from its widgets at call time.
        return dialog.subgroupReportDataPanel.getTransformParametersControl().removeIsolatesCheckBox.isSelected();
    }

    @Override
    public boolean getSubgroupRemovePendants() {
    	// Reads the pendant checkbox on the same transform control as the isolate setting.
    	return dialog.subgroupReportDataPanel.getTransformParametersControl().removePendantsCheckBox.isSelected();
    }

    @Override
    public boolean getSubgroupSymmetrize() {
        // Only whether symmetrizing is switched on; the kind of symmetrizing comes from the next
        // getter.
        return dialog.subgroupReportDataPanel.getTransformParametersControl().symmetrizeControl.isChecked();
    }

    @Override
    public String getSubgroupSymmetrizeType() {
        // The selected item's text is lower-cased with the default locale; for example, an item
        // shown as "ABC" becomes "abc". With no selection, toString is called on null and throws
        // NullPointerException.
        return dialog.subgroupReportDataPanel.getTransformParametersControl().symmetrizeControl.getSelectedItem().toString().toLowerCase();
    }

    @Override
    public boolean getSubgroupUseCoreComponent() {
        // True when the core-component checkbox on the transform control is selected.
        return dialog.subgroupReportDataPanel.getTransformParametersControl().coreComponent.isSelected();
    }

    @Override
    public List<String> getSubgroupClusteringAlgorithms() {
        // Names of the checked clustering algorithms as strings. Each algorithm-specific getter
        // below reads its own parameter control, whether or not that algorithm is among these.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getSelectedAlgorithmsAsStrings();
    }

    @Override
    public int getSubgroupNewmanNumberOfGroups() {
        // Returns the control's group count whatever the automatic flag below says; the two are
        // read separately.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getNewmanParametersControl().getNumberOfGroups();
    }

    @Override
    public boolean getSubgroupNewmanAutomaticNumberOfGroups() {
        // Read separately from the count above, so callers see both values and combine them
        // themselves.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getNewmanParametersControl().isAutomaticalNumberOfGroups();
    }

    @Override
    public boolean isSubgroupLouvainExamineNodesInRandomOrder() {
        // The node-order option from the Louvain control on the algorithm page.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getLouvainParametersControl().isExamineNodesInRandomOrder();
    }

    @Override
    public long getSubgroupLeidenRandomSeed() {
        // The seed is a long taken as-is from the Leiden control.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getLeidenParametersControl().getRandomSeed();
    }

    @Override
    public boolean isSubgroupCoClusterExamineNodesInRandomOrder() {
        // The co-cluster control has its own random-order option, independent of the Louvain one
        // above.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getCoClusterParametersControl().isExamineNodesInRandomOrder();
    }

    @Override
    public int getSubgroupGirvanNewmanNumberOfGroups() {
        // Same count-and-flag split as Newman, but read from the Girvan-Newman control.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getGirvanNewmanParametersControl().getNumberOfGroups();
    }

    @Override
    public boolean getSubgroupGirvanNewmanAutomaticNumberOfGroups() {
        // Read separately from the Girvan-Newman count above.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getGirvanNewmanParametersControl().isAutomaticalNumberOfGroups();
    }


    @Override
    public boolean getSubgroupConcorUseRows() {
        // Rows and columns are two independent flags, so both, either or neither may be true.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getConcorParametersControl().isUseRows();
    }

    @Override
    public boolean getSubgroupConcorUseCols() {
        // The column flag, independent of the row flag above.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getConcorParametersControl().isUseCols();
    }

    @Override
    public int getSubgroupConcorLevels() {
        // The number of CONCOR levels, as the control reports it.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getConcorParametersControl().getLevels();
    }

    @Override
    public String getSubgroupJohnsonRelationshipType() {
        // Unlike the symmetrize type, the selected item's text is kept in its original case. With
        // no selection, toString throws NullPointerException.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getJohnsonParametersControl().relationshipType.getSelectedItem().toString();
    }

    @Override
    public String getSubgroupJohnsonLinkMethod() {
        // Same handling as the relationship type: the text is taken verbatim, and a missing
        // selection throws.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getJohnsonParametersControl().linkMethod.getSelectedItem().toString();
    }

    @Override
    public int getSubgroupJohnsonNumberOfGroups() {
        // The group count from the Johnson control.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getJohnsonParametersControl().getNumberOfGroups();
    }

    @Override
    public KMeansParameters getSubgroupKMeans() {
        // Returns the K-means control's own parameter object.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getKmeansParametersControl().getParameters();
    }

    @Override
    public KMeansParameters getSubgroupSpectralAnalysisKmeansParameters() {
        // Spectral analysis also yields KMeansParameters, but from its own control, so it can
        // differ from the plain K-means settings above.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getSpectralAnalysisParametersControl().getParameters();
    }

    @Override
    public Graph getSubgroupNearestNeighborSimilarityGraph() {
        // The similarity graph chosen in the nearest-neighbor control.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getNearestNeighborParametersControl().getSimilarityGraph();
    }

    @Override
    public AttributeParameters getSubgroupNearestNeighborAttributeParameters() {
        // The attribute parameters from the same nearest-neighbor control.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getNearestNeighborParametersControl().getAttributeParameters();
    }

    @Override
    public Integer getSubgroupSpectralAnalysisNumberOfEigenvectors() {
        // Boxed Integer, so a control with no value can hand back null.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getSpectralAnalysisParametersControl().getNumberOfEigenvectors();
    }

    @Override
    public Boolean isSubgroupSpectralAnalysisCreateAffinityMatrix() {
        // Also boxed, so null is possible here as well as true or false.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getSpectralAnalysisParametersControl().isUseAffinityMatrix();
    }

    @Override
    public String getSubgroupAttributeId() {
        // The attribute id comes from the attribute control inside the attribute parameters
        // control.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getAttributeParametersControl().attributeControl.getId();
    }

    @Override
    public boolean getSubgroupComponentsCombineIsolates() {
        // True when the combine-isolates checkbox on the components control is selected.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getComponentsParametersControl().combineIsolates.isSelected();
    }

    @Override
    public boolean getSubgroupCreateHierarchicalClusteringDiagram() {
        // This and the output getters that follow read the algorithm panel's output page, not its
        // algorithm page.
        return dialog.subgroupReportAlgorithmPanel.getOutputPage().isCreateHierarchicalClusteringDiagram();
    }

    @Override
    public boolean getSubgroupCreateGroupMembership() {
        // Whether group membership output is requested on the output page.
        return dialog.subgroupReportAlgorithmPanel.getOutputPage().isCreateGroupMembership();
    }

    @Override
    public boolean isSubgroupQualityMetricNewmanModularity() {
  		// The three quality metrics are separate flags and can be enabled in any combination.
  		return dialog.subgroupReportAlgorithmPanel.getOutputPage().isQualityMetricNewmanModularity();
    }

    @Override
    public boolean isSubgroupQualityMetricDunnIndex() {
    	// The Dunn index flag, independent of the other two metrics.
    	return dialog.subgroupReportAlgorithmPanel.getOutputPage().isQualityMetricDunnIndex();
    }

    @Override
    public boolean isSubgroupQualityMetricDaviesBouldinIndex() {
    	// The Davies-Bouldin flag, independent of the other two metrics.
    	return dialog.subgroupReportAlgorithmPanel.getOutputPage().isQualityMetricDaviesBouldinIndex();
    }

    @Override
    public boolean getSubgroupCreateGroupCoMembership() {
        // Co-membership is requested separately from plain membership above.
        return dialog.subgroupReportAlgorithmPanel.getOutputPage().isCreateGroupCoMembership();
    }

    @Override
    public boolean getSubgroupCreateBlockDiagram() {
        // Whether a block diagram is requested on the output page.
        return dialog.subgroupReportAlgorithmPanel.getOutputPage().isCreateBlockDiagram();
    }

    @Override
    public String getSubgroupBlockModelMethod() {
        // The block-model method string from the output page, read whether or not a block diagram
        // is requested.
        return dialog.subgroupReportAlgorithmPanel.getOutputPage().getBlockModelMethod();
    }

    @Override
    public boolean getSubgroupCreateDendrogram() {
        // Whether a dendrogram is requested on the output page.
        return dialog.subgroupReportAlgorithmPanel.getOutputPage().isCreateDendrogram();
    }

    @Override
    public boolean getSubgroupCreateMeasureValueDistribution() {
        // Measure distributions and attribute value ids come from a separate attribute/measure
        // output page.
        return dialog.subgroupReportAlgorithmPanel.getOutputAttributeMeasurePage().isCreateMeasureValueDistribution();
    }

    @Override
    public List<String> getSubgroupCreateAttributeValueIds() {
        // The attribute ids selected on that attribute/measure output page.
        return dialog.subgroupReportAlgorithmPanel.getOutputAttributeMeasurePage().getCreateAttributeValueIds();
    }

    @Override
    public boolean getSubgroupReturnSubgroupNetwork() {
        // Whether the subgroup network should be returned, from the output page.
        return dialog.subgroupReportAlgorithmPanel.getOutputPage().isReturnSubgroupNetwork();
    }

	@Override
	public boolean isAddSubgroupAttributeToInput() {
		// Adding the subgroup attribute and adding the subgroup network back into the input are
		// independent flags.
		return dialog.subgroupReportAlgorithmPanel.getOutputPage().isAddSubgroupAttributeToInput();
	}

	@Override
	public boolean isAddSubgroupNetworkToInput() {
		// Read independently of the attribute flag above.
		return dialog.subgroupReportAlgorithmPanel.getOutputPage().isAddSubgroupNetworkToInput();
	}

    @Override
    public FogParameters getSubgroupKFogParameters() {
        // Starts from the fields shared with alpha-FOG, then adds the K-FOG group count. Each call
        // builds a fresh FogParameters object.
        KFogParametersControl kfogParametersControl = dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getKfogParametersControl();
        FogParameters parameters = createFogParameters(kfogParametersControl);
        parameters.groupCount = kfogParametersControl.getNumberOfGroups();
        return parameters;
    }

    @Override
    public FogParameters getSubgroupAlphaFogParameters() {
        // Same shared base as K-FOG, but adds iterations and alpha instead of a group count.
        // groupCount stays as FogParameters leaves it after construction.
        AlphaFogParametersControl alphafogParametersControl = dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getAlphafogParametersControl();

        FogParameters parameters = createFogParameters(alphafogParametersControl);
        parameters.iterations = alphafogParametersControl.getIterations();
        parameters.alpha = alphafogParametersControl.getAlpha();
        return parameters;
    }

    @Override
    public TopicAnalysisParameters getSubgroupLsaParameters() {
        // These LSA and LDA settings belong to the subgroup algorithm page and are separate from
        // the topic-analysis panel's LSA and LDA settings further down.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getLatentSemanticAnalysisParametersControl().getParameters();
    }

    @Override
    public TopicAnalysisParameters getSubgroupLdaParameters() {
        // The LDA settings from the subgroup algorithm page.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getLatentDirichletAllocationParametersControl().getParameters();
    }

    /**
     * Copies the three settings common to both FOG controls into a new FogParameters: whether
     * source nodes are clustered, the tree size, and the trees per node. The callers then set the
     * variant-specific fields.
     */
    private FogParameters createFogParameters(AbstractFogParametersControl control) {
        FogParameters parameters = new FogParameters();
        parameters.clusterSourceNodes = control.isSourceSelected();
        parameters.treeSize = control.getTreeSize();
        parameters.treesPerNode = control.getTreesPerNode();
        return parameters;
    }

    @Override
    public GraphPatternAlgorithmParameters getSubgroupPatternsParameters() {
        // The graph-pattern parameters from the subgroup patterns control.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getPatternsParametersControl().getParameters();
    }

    @Override
    public DenseSubgraphsParametersControl getSubgroupDenseSubgraphControl() {
        // Hands back the Swing control itself rather than extracted values, so the caller reads
        // its state at whatever time it chooses.
        return dialog.subgroupReportAlgorithmPanel.getAlgorithmPage().getDenseSubgraphsControl();
    }

    /* ------------------------------------------------------------------------
     * Sphere Of Influence Analysis
     * ------------------------------------------------------------------------
     */


    @Override
    public RankedEntityParameters getSphereOfInfluenceRankedEntityParameters() {
        // Goes to the panel directly instead of through the ranked-entity helper; the underlying
        // call is the same.
        return dialog.sphereOfInfluenceReportPanel.getRankedEntityParameters();
    }

    @Override
    public List<ParameterNode> getSphereOfInfluenceNodes() {
        // The selected nodes are wrapped in a new ParameterNodeList on every call.
        return new ParameterNodeList(dialog.sphereOfInfluenceReportPanel.getSelectedNodes());
    }

    @Override
    public int getSphereOfInfluenceRadius() {
        // The egonet radius exactly as the panel reports it.
        return dialog.sphereOfInfluenceReportPanel.getEgonetRadius();
    }

    @Override
    public ParameterNodesetList getSphereOfInfluencePictureNodesets() {
        // Built from the panel's picture nodeset ids, as a new ParameterNodesetList on every call.
        return new ParameterNodesetList(dialog.sphereOfInfluenceReportPanel.getPictureNodesetIds());
    }

    @Override
    public String getSphereOfInfluenceNodeImageAttributeId() {
        // The node image attribute id, as the panel gives it.
        return dialog.sphereOfInfluenceReportPanel.getNodeImageAttributeId();
    }

    @Override
    public boolean isSphereOfInfluenceReturnNetwork() {
        // Whether the sphere-of-influence network should be returned.
        return dialog.sphereOfInfluenceReportPanel.isReturnSphereOfInfluenceNetwork();
    }



    /* ------------------------------------------------------------------------
     * QAP parameters
     * ------------------------------------------------------------------------
     */


    @Override
    public Extractors getQapGraphExtractors() {
        // The extractors come from the extractor panel; everything else in QAP comes from the
        // algorithm panel.
        return dialog.qapReportExtractorPanel.getNetworkExtractors();
    }

    @Override
    public double getQapRandomSeed() {
        // The seed is a double here, unlike the long Leiden seed.
        return dialog.qapReportAlgorithmPanel.getRandomSeed();
    }

    @Override
    public int getQapNumberOfPermutations() {
        // The permutation count, with no bounds check here.
        return dialog.qapReportAlgorithmPanel.getNumberOfPermutations();
    }

    @Override
    public boolean getQapCorrelation() {
        // Correlation, Dekker and Y-permutation are three separate flags.
        return dialog.qapReportAlgorithmPanel.getCorrelation();
    }

    @Override
    public boolean getQapDekker() {
        // The Dekker flag, read independently of the other two.
        return dialog.qapReportAlgorithmPanel.getDekker();
    }

    @Override
    public boolean getQapYPermutation() {
        // The Y-permutation flag, read independently of the other two.
        return dialog.qapReportAlgorithmPanel.getYPermutation();
    }

    @Override
    public boolean isReturnRegressionData() {
        // Whether regression data should be returned.
        return dialog.qapReportAlgorithmPanel.isReturnRegressionData();
    }

    @Override
    public List<RegressionModelPanel.RegressionModelParameters> getQapRegressionModels() {
        // The regression model list from the algorithm panel.
        return dialog.qapReportAlgorithmPanel.getRegressionModels();
    }


    /* ------------------------------------------------------------------------
     * Immediate Impact parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public List<ParameterNode> getImmediateImpactIsolationNodes() {
        // The isolation nodes are wrapped in a new ParameterNodeList on every call.
        return new ParameterNodeList(dialog.immediateImpactReportPanel.getIsolationNodes());
    }

    @Override
    public List<ImmediateImpactAddNodes> getImmediateImpactAddNodes() {
        // Returned as the panel gives them, with no conversion.
        return dialog.immediateImpactReportPanel.getAddNodes();
    }

    @Override
    public List<ParameterEdge> getImmediateImpactEdgeChanges() {
        // Builds a new list on every call, so an empty edge-change list from the panel yields an
        // empty list, never null.
        List<ParameterEdge> list = new ArrayList<>();
        for (ChangeEdge edge : dialog.immediateImpactReportPanel.getEdgeChanges()) {
            // Each ChangeEdge maps one-to-one, in panel order, to a ParameterEdge made from its
            // graph id, source id, target id and new value.
            list.add(new ParameterEdge(edge.graphId, edge.sourceId, edge.targetId, edge.newValue));
        }
        return list;
    }

    @Override
    public boolean isImmediateImpactReplicationAddAnalysis() {
        // The three analysis flags (replication add, replication remove, change) are read
        // independently, so any combination may be set.
        return dialog.immediateImpactReportPanel.isReplicationAddAnalysis();
    }

    @Override
    public boolean isImmediateImpactReplicationRemoveAnalysis() {
        // The replication-remove flag, independent of the other two.
        return dialog.immediateImpactReportPanel.isReplicationRemoveAnalysis();
    }

    @Override
    public boolean isImmediateImpactChangeAnalysis() {
        // The change-analysis flag, independent of the other two.
        return dialog.immediateImpactReportPanel.isChangeAnalysis();
    }

    @Override
    public RankedEntityParameters getImmediateImpactRankedEntityParameters() {
        // Uses the ranked-entity helper with the immediate-impact panel.
        return createRankedEntityParameters(dialog.immediateImpactReportPanel);
    }

    @Override
    public List<Nodeset> getImmediateVisualizationNodesets() {
        // The nodesets chosen for visualization.
        return dialog.immediateImpactReportPanel.getVisualizationNodesets();
    }

    @Override
    public boolean getImmediateImpactShowAllNodesets() {
        // Fixed at false; no panel is consulted.
        return false;
    }

    @Override
    public boolean getImmediateImpactVisualizeSphereOfInfluence() {
        // Whether spheres of influence should be visualized.
        return dialog.immediateImpactReportPanel.isVisualizeSphereOfInfluences();
    }

    @Override
    public Integer getImmediateImpactSphereOfInfluenceRadius() {
        // Boxed, so it can be null; it is read whether or not the visualize flag above is set.
        return dialog.immediateImpactReportPanel.getSphereOfInfluenceRadius();
    }

    @Override
    public boolean getImmediateImpactReturnImpactNetwork() {
        // Whether the impact network should be returned.
        return dialog.immediateImpactReportPanel.isReturnImpactNetwork();
    }

    @Override
    public Integer getImmediateImpactNumberOfReplications() {
        // Boxed replication count, possibly null.
        return dialog.immediateImpactReportPanel.getNumberOfReplications();
    }

    @Override
    public Map<Nodeset, Integer> getImmediateImpactReplicationRemoveNodes() {
        // Maps each nodeset to an Integer removal amount, returned as the panel builds it.
        return dialog.immediateImpactReportPanel.getReplicationRemovalNodesetMap();
    }


    /* ------------------------------------------------------------------------
     * Core Network parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public List<Graph> getCoreNetworkGraphs() {
        // Taken from the dialog's own graph selection rather than from a core-network panel.
        return dialog.getGraphsToAnalyze();
    }

    /* ------------------------------------------------------------------------
     * Shortest Path parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public List<Nodeset> getShortestPathNodesets() {
        // The nodesets selected in the shortest-path panel.
        return dialog.shortestPathReportPanel.getSelectedNodesets();
    }

    /**
	 * @return the OrgNode that was selected as the shortest path source node.
	 */
	@Override
	public OrgNode getShortestPathSourceNode() {
		return dialog.shortestPathReportPanel.getShortestPathSourceNode();
	}

	/**
	 * @return the OrgNode that was selected as the shortest path target node.
	 */
	@Override
	public OrgNode getShortestPathTargetNode() {
		return dialog.shortestPathReportPanel.getShortestPathTargetNode();
	}



    /* ------------------------------------------------------------------------
     * Key Entity parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public RankedEntityParameters getKeyEntityRankedEntityParameters() {
        // Uses the ranked-entity helper with the key-entity panel.
        return createRankedEntityParameters(dialog.keyEntityReportPanel);
    }

    @Override
    boolean getKeyEntityWhoAnalysis() {
        // The five who/how/where/what/why flags are read independently; this and the other
        // package-private overrides below are reachable only within this package.
        return dialog.keyEntityReportPanel.isWhoAnalysis();
    }

    @Override
    boolean getKeyEntityHowAnalysis() {
        // The how flag, independent of the other four.
        return dialog.keyEntityReportPanel.isHowAnalysis();
    }

    @Override
    boolean getKeyEntityWhereAnalysis() {
        // The where flag, independent of the other four.
        return dialog.keyEntityReportPanel.isWhereAnalysis();
    }

    @Override
    boolean getKeyEntityWhatAnalysis() {
        // The what flag, independent of the other four.
        return dialog.keyEntityReportPanel.isWhatAnalysis();
    }

    @Override
    boolean getKeyEntityWhyAnalysis() {
        // The why flag, independent of the other four.
        return dialog.keyEntityReportPanel.isWhyAnalysis();
    }


    @Override
    int getKeyEntityKCentralityRadius() {
        // The radius from the key-entity panel, separate from the k-centrality report's own radius
        // list.
        return dialog.keyEntityReportPanel.getKCentralityRadius();
    }

    /**
     * @return true if implicit location networks should be created, and false otherwise.
     */
    @Override
    boolean getKeyEntityCreateImplicitLocationNetworks() {
        return dialog.keyEntityReportPanel.createImplicitLocationNetworks();
    }

    @Override
    boolean isKeyEntityCreateNetworkPictures() {
        // Whether the key-entity report should create network pictures.
        return dialog.keyEntityReportPanel.isCreateNetworkPictures();
    }

    /* ------------------------------------------------------------------------
     * Management parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public RankedEntityParameters getManagementRankedEntityParameters() {
        // Uses the ranked-entity helper with the management panel.
        return createRankedEntityParameters(dialog.managementReportPanel);
    }

    @Override
    public boolean isManagementReturnAvailabilityGraphs() {
        // Whether availability graphs should be returned.
        return dialog.managementReportPanel.isReturnAvailabilityGraphs();
    }

    /* ------------------------------------------------------------------------
     * Communicators parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public RankedEntityParameters getCommunicatorsRankedEntityParameters() {
        // Calls the panel directly rather than through the ranked-entity helper.
        return dialog.communicatorsReportPanel.getRankedEntityParameters();
    }

    @Override
    public List<Graph> getCommunicatorsGraphs() {
        // The communication networks the user selected.
        return dialog.communicatorsReportPanel.getSelectedCommunicationNetworks();
    }

    /* ------------------------------------------------------------------------
     * Semantic Network parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public boolean isSemanticNetworkComputeHammingDistances() {
        // Whether Hamming distances should be computed.
        return dialog.semanticNetworkReportPanel.getComputeHammingDistances();
    }

    @Override
    public List<String> getSemanticNetworkCentralGraphValues() {
       // The central graph values as strings, returned as the panel gives them.
       return dialog.semanticNetworkReportPanel.getCentralGraphValues();
    }

    @Override
    public RankedEntityParameters getSemanticNetworkRankedEntityParameters() {
        // Uses the ranked-entity helper with the semantic-network panel.
        return createRankedEntityParameters(dialog.semanticNetworkReportPanel);
    }

    @Override
    public SemanticParameters getSemanticNetworkParameters() {
        // These semantic parameters are separate from the communicative-power and content-analysis
        // ones below, though they share a type.
        return dialog.semanticNetworkReportPanel.getSemanticParameters();
    }

    @Override
    public boolean isSemanticNetworkReturnCentralGraphs() {
        // Whether the central graphs should be returned.
        return dialog.semanticNetworkReportPanel.isReturnCentralGraphs();
    }

    @Override
    public DistributionTailParameters getSemanticNetworkDistributionTailParameters() {
        // The tail-method parameters from the semantic-network panel.
        return dialog.semanticNetworkReportPanel.getTailsMethodParameters();
    }

	/* ------------------------------------------------------------------------
	 * Influence Net parameters
	 * ------------------------------------------------------------------------
	 */

	@Override
    public int getInfluenceNetNumberOfRankedEntities() {
        // Fetches the panel's ranked-entity parameters and keeps only their numberOfRankedEntities
        // field.
        return dialog.influenceNetReportPanel.getRankedEntityParameters().numberOfRankedEntities;
    }

    @Override
    public boolean getInfluenceNetTransform() {
        // The transform flag is the panel's create-inference-net choice.
        return dialog.influenceNetReportPanel.getCreateInferenceNet();
    }

    @Override
    public boolean getInfluenceNetSave() {
        // The save flag is the panel's add-to-meta-matrix choice.
        return dialog.influenceNetReportPanel.getAddInfluenceNetToMetaMatrixPanel();
    }

    /* ------------------------------------------------------------------------
     * Key Change parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public RankedEntityParameters getKeyChangeRankedEntityParameters() {
        // Uses the ranked-entity helper with the key-change panel.
        return createRankedEntityParameters(dialog.keyChangeReportPanel);
    }

    /* ------------------------------------------------------------------------
     * Simmelian Ties parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public List<Graph> getSimmelianGraphs() {
        // The graphs selected in the Simmelian-ties panel.
        return dialog.simmelianTiesReportPanel.getSelectedGraphs();
    }

    @Override
    public boolean getSimmelianDoAsymmetric() {
        // Asymmetric, symmetric and Simmelian outputs are three independent flags.
        return dialog.simmelianTiesReportPanel.getDoAsymmetric();
    }

    @Override
    public boolean getSimmelianDoSymmetric() {
        // The symmetric flag, independent of the other two.
        return dialog.simmelianTiesReportPanel.getDoSymmetric();
    }

    @Override
    public boolean getSimmelianDoSimmelian() {
        // The Simmelian flag, independent of the other two.
        return dialog.simmelianTiesReportPanel.getDoSimmelian();
    }

    @Override
    public boolean getSimmelianReturnPartitionGraphs() {
        // Whether partition graphs should be returned.
        return dialog.simmelianTiesReportPanel.getReturnPartitionGraphs();
    }

	/* ------------------------------------------------------------------------
	 * Public Health parameters
	 * ------------------------------------------------------------------------
	 */

    @Override
    public String getPublicHealthAttributeId() {
        // The attribute id from the public-health panel.
        return dialog.publicHealthReportPanel.getAttributeId();
    }

    @Override
    public boolean isPublicHealthStrongestTiesData() {
        // Whether the strongest-ties data option is set.
        return dialog.publicHealthReportPanel.isStrongestTiesData();
    }

    @Override
    public int getPublicHealthDecimalPrecision() {
        // This precision is the panel's own and is independent of the global decimal-precision
        // preference.
        return dialog.publicHealthReportPanel.getDecimalPrecision();
    }

    /* ------------------------------------------------------------------------
     * Belief Propagation parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public List<BeliefPropagationReport.NodeBeliefTrend> getBeliefPropagationNodeBeliefTrendList() {
        // The belief trend list from the belief-propagation panel.
        return dialog.beliefPropagationReportPanel.getBeliefTrendList();
    }

    @Override
    public RankedEntityParameters getBeliefPropagationRankedEntityParameters() {
        // Uses the ranked-entity helper with the belief-propagation panel.
        return createRankedEntityParameters(dialog.beliefPropagationReportPanel);
    }

    @Override
    public List<ParameterNode> getBeliefPropagationBeliefNodeList() {
        // The node list is built from both the beliefs nodeset and the selected belief nodes, so
        // the nodes are tied to that nodeset.
        return new ParameterNodeList(dialog.beliefPropagationReportPanel.getBeliefsNodeset(), dialog.beliefPropagationReportPanel.getBeliefNodeList());
    }

    @Override
    public List<ParameterNodeset> getBeliefPropagationNodesetList() {
        // The panel's nodeset list is wrapped in a new ParameterNodesetList.
        return new ParameterNodesetList(dialog.beliefPropagationReportPanel.getNodesetList());
    }

    @Override
    public boolean isBeliefPropagationFriedkin() {
        // Whether the Friedkin model is enabled.
        return dialog.beliefPropagationReportPanel.isEnabledFriedkin();
    }

    @Override
    public int getBeliefPropagationFriedkinMaxIterations() {
        // Asks the panel for its Friedkin parameters again on each call; it is read whether or not
        // Friedkin is enabled.
        return dialog.beliefPropagationReportPanel.getFriedkinParameters().getMaxIterations();
    }

    @Override
    public double getBeliefPropagationFriedkinAlpha() {
        // The alpha value from the same Friedkin parameters.
        return dialog.beliefPropagationReportPanel.getFriedkinParameters().getAlpha();
    }

    @Override
    public boolean isBeliefPropagationAutomaticallyComputeBeliefNodes() {
        // Whether belief nodes should be computed automatically.
        return dialog.beliefPropagationReportPanel.isAutomaticallyComputeBeliefNodes();
    }

    @Override
    public Integer getBeliefPropagationAutomaticallyComputeNumberOfNodes() {
        // Boxed count for automatic belief-node selection; it can be null.
        return dialog.beliefPropagationReportPanel.getAutomaticNumberOfNodes();
    }

    @Override
    public ParameterNodeset getBeliefPropagationBeliefNodeset() {
        // The beliefs nodeset wrapped in a new ParameterNodeset.
        return new ParameterNodeset(dialog.beliefPropagationReportPanel.getBeliefsNodeset());
    }

    /* ------------------------------------------------------------------------
     * Communicative Power parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public RankedEntityParameters getCommunicativePowerRankedEntityParameters() {
        // Uses the ranked-entity helper with the communicative-power panel.
        return createRankedEntityParameters(dialog.communicativePowerReportPanel);
    }

    @Override
    public SemanticParameters getCommunicativePowerSemanticParameters() {
        // The semantic parameters from the communicative-power panel.
        return dialog.communicativePowerReportPanel.getSemanticParameters();
    }

    @Override
    public DistributionTailParameters getCommunicativePowerDistributionTailParameters() {
        // The tail-method parameters from the communicative-power panel.
        return dialog.communicativePowerReportPanel.getTailsMethodParameters();
    }

    /* ------------------------------------------------------------------------
     * Content Analysis parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public RankedEntityParameters getContentAnalysisRankedEntityParameters() {
        // Uses the ranked-entity helper with the content-analysis panel.
        return createRankedEntityParameters(dialog.contentAnalysisReportPanel);
    }

    @Override
    public SemanticParameters getContentAnalysisSemanticParameters() {
        // The semantic parameters from the content-analysis panel.
        return dialog.contentAnalysisReportPanel.getSemanticParameters();
    }

    @Override
    public boolean isContentAnalysisReturnSemanticNetwork() {
        // Whether the semantic network should be returned.
        return dialog.contentAnalysisReportPanel.isReturnSemanticNetwork();
    }

    /* ------------------------------------------------------------------------
     * Statistical Network Monitoring (SNM)
     * ------------------------------------------------------------------------
     */

        @Override
    public boolean getStatisticalNetworkMonitoringShewhart() {
        // Both method flags come from the algorithm-selection panel. The getters below use the
        // Shewhart flag to choose which detail panel to read.
        return dialog.statisticalNetworkMonitoringReportSelectAlgorithmPanel.isShewhart();
    }

    @Override
    public boolean getStatisticalNetworkMonitoringCusum() {
        // Not consulted by the branching getters below; they look only at the Shewhart flag.
        return dialog.statisticalNetworkMonitoringReportSelectAlgorithmPanel.isCUSUM();
    }

    @Override
    public List<String> getStatisticalNetworkMonitoringMeasureIds() {
        // If Shewhart is checked, the Shewhart panel's measure ids are used. Otherwise the CUSUM
        // panel's are used, even if CUSUM is unchecked too.
        if (getStatisticalNetworkMonitoringShewhart())
            return dialog.statisticalNetworkMonitoringReportShewhartPanel.getMeasureIds();
        else
            return dialog.statisticalNetworkMonitoringReportCusumPanel.getMeasureIds();
    }

    @Override
    public Graph getStatisticalNetworkMonitoringGraph() {
        // Same Shewhart-or-else-CUSUM choice, applied to the selected graph.
        if (getStatisticalNetworkMonitoringShewhart())
            return dialog.statisticalNetworkMonitoringReportShewhartPanel.getSelectedGraph();
        else
            return dialog.statisticalNetworkMonitoringReportCusumPanel.getSelectedGraph();
    }

    @Override
    public Integer getStatisticalNetworkMonitoringNumberOfControlNetworks() {
        // Same choice again; the result is boxed and may be null.
        if (getStatisticalNetworkMonitoringShewhart())
            return dialog.statisticalNetworkMonitoringReportShewhartPanel.getNumberOfControlNetworks();
        else
            return dialog.statisticalNetworkMonitoringReportCusumPanel.getNumberOfControlNetworks();
    }

    @Override
    public Double getStatisticalNetworkMonitoringRiskValue() {
        // Always read from the Shewhart panel, whichever method is selected.
        return dialog.statisticalNetworkMonitoringReportShewhartPanel.getRiskValue();
    }

    @Override
    public Double getStatisticalNetworkMonitoringStandardizedChange() {
        // Always read from the CUSUM panel, whichever method is selected.
        return dialog.statisticalNetworkMonitoringReportCusumPanel.getStandardizedChange();
    }

    @Override
    public Double getStatisticalNetworkMonitoringDecisionInterval() {
        // Always read from the CUSUM panel, as with the standardized change.
        return dialog.statisticalNetworkMonitoringReportCusumPanel.getDecisionInterval();
    }

    /* ------------------------------------------------------------------------
     * Part of Speech parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public RankedEntityParameters getPartOfSpeechRankedEntityParameters() {
        // Uses the ranked-entity helper with the part-of-speech panel.
        return createRankedEntityParameters(dialog.partOfSpeechReportPanel);
    }

    @Override
    public String getPartOfSpeechFrequencyAttributeId() {
        // The frequency attribute id, as the panel gives it.
        return dialog.partOfSpeechReportPanel.getFrequencyAttributeId();
    }

    @Override
    public String getPartOfSpeechAttributeId() {
        // The part-of-speech attribute id, as the panel gives it.
        return dialog.partOfSpeechReportPanel.getPartOfSpeechAttributeId();
    }

    @Override
    public boolean getPartOfSpeechCreateNetworks() {
        // Whether part-of-speech networks should be created.
        return dialog.partOfSpeechReportPanel.getCreatePartOfSpeechNetworks();
    }

    /* ------------------------------------------------------------------------
     * Local Patterns parameters
     * ------------------------------------------------------------------------
     */
    @Override
    public String getLocalPatternsGraphId() {
        // getId is called on the selected graph without a null check, so a graph must be selected.
        return dialog.localPatternsReportPanel.getSelectedGraph().getId();
    }

    @Override
    public boolean getLocalPatternsSingleMode() {
        // Single mode maps to the panel's ego mode.
        return dialog.localPatternsReportPanel.isEgoMode();
    }

    @Override
    public boolean getLocalPatternsAllMode() {
        // The all-nodes mode flag, read independently of the ego mode flag.
        return dialog.localPatternsReportPanel.isAllMode();
    }

    @Override
    public String getLocalPatternsEgoId() {
        // Like the graph id, this requires an ego node to be selected, or getId throws
        // NullPointerException.
        return dialog.localPatternsReportPanel.getEgoNode().getId();
    }

    @Override
    boolean getLocalPatternsReturnNetworks() {
        // Package-private override that reports whether local-pattern networks should be returned.
        return dialog.localPatternsReportPanel.getReturnLocalPatternsNeteworks();
    }

    @Override
    public GraphPatternAlgorithmParameters getLocalPatternsAlgorithmParameters() {
        // The pattern algorithm parameters from the local-patterns panel.
        return dialog.localPatternsReportPanel.getPatternAlgorithmParameters();
    }

    /* ------------------------------------------------------------------------
     * Common Measures parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public RankedEntityParameters getCommonMeasuresRankedEntityParameters() {
        // Uses the ranked-entity helper with the common-measures panel.
        return createRankedEntityParameters(dialog.commonMeasuresReportPanel);
    }

    @Override
    public String getCommonMeasuresCategory() {
        // The category, input quantity and input type are turned into strings through name(), so a
        // null selection throws NullPointerException.
        return dialog.commonMeasuresReportPanel.getMeasureCategory().name();
    }

    @Override
    public String getCommonMeasuresInputGraphQuantity() {
        // Converted through name() like the category.
        return dialog.commonMeasuresReportPanel.getInputGraphQuantity().name();
    }

    @Override
    public String getCommonMeasuresInputGraphType() {
        // Converted through name() like the category.
        return dialog.commonMeasuresReportPanel.getInputGraphType().name();
    }

    @Override
    public List<Graph> getCommonMeasuresInputGraphs() {
        // The graphs chosen in the common-measures panel.
        return dialog.commonMeasuresReportPanel.getGraphsToAnalyze();
    }

    @Override
    public boolean isCommonMeasuresEntireMetaMatrix() {
        // The entire-meta-matrix setting is the panel's create-meta-matrix flag.
        return dialog.commonMeasuresReportPanel.isCreateMetaMatrix();
    }

    @Override
    public boolean isCommonMeasuresCreateNetworkPictures() {
        // Whether network pictures should be created.
        return dialog.commonMeasuresReportPanel.isCreateNetworkPictures();
    }

    @Override
    public boolean isCommonMeasuresCreateRankedNodeTables() {
        // Ranked-node tables and top-node tables are requested separately.
        return dialog.commonMeasuresReportPanel.isCreateRankedNodeTables();
    }

    @Override
    public boolean isCommonMeasuresCreateTopNodeTables() {
        // The top-node tables flag, independent of the ranked-node tables flag.
        return dialog.commonMeasuresReportPanel.isCreateTopNodeTables();
    }

    @Override
    public boolean isCommonMeasuresReturnDyadLevelGraphs() {
        // Whether dyad-level graphs should be returned.
        return dialog.commonMeasuresReportPanel.isReturnDyadLevelGraphs();
    }

    /* ------------------------------------------------------------------------
     * K-Centrality parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public List<Graph> getKCentralityInputGraphs() {
        // The graphs selected in the k-centrality panel.
        return dialog.kCentralityReportPanel.getSelectedGraphs();
    }

    public boolean  isKCentralityEntireMetaMatrix() {
         // As with common measures, the entire-meta-matrix setting is the panel's
         // create-meta-matrix flag.
         return dialog.kCentralityReportPanel.isCreateMetaMatrix();
    }

    @Override
    public boolean isKCentralityCreateNetworkPictures() {
        // Whether the k-centrality report should create network pictures.
        return dialog.kCentralityReportPanel.isCreateNetworkPictures();
    }

    @Override
    public List<Integer> getKCentralityRadiusValues() {
        // A list of radii, unlike the single radius used by the key-entity report.
        return dialog.kCentralityReportPanel.getRadiusValues();
    }

    /* ------------------------------------------------------------------------
     * Statistical Distribution parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public String getStatisticalDistributionGraphId() {
        // Requires an input graph to be chosen, since getId is called on it directly.
        return dialog.statisticalDistributionReportPanel.getInputGraph().getId();
    }

    @Override
    public String getStatisticalDistributionMeasureId() {
        // The measure id chosen as input.
        return dialog.statisticalDistributionReportPanel.getInputMeasureId();
    }

    @Override
    public List<String> getStatisticalDistributionDistributions() {
        // The distribution names as strings.
        return dialog.statisticalDistributionReportPanel.getDistributions();
    }

    /* ------------------------------------------------------------------------
     * Missing Links parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public Graph getMissingLinksSelectedGraph() {
        // The graph whose missing links are to be estimated.
        return dialog.missingLinksReportPanel.getSelectedGraph();
    }

    @Override
    public boolean isMissingLinksUniformRandomLinks() {
        // Each link-prediction method is its own flag, so several can be enabled together.
        return dialog.missingLinksReportPanel.isUniformRandomLinks();
    }

    @Override
    public boolean isMissingLinksPopularity() {
        // The popularity method flag.
        return dialog.missingLinksReportPanel.isPopularity();
    }

    @Override
    public boolean isMissingLinksHeidarianBalance() {
        // The Heidarian balance method flag.
        return dialog.missingLinksReportPanel.isHeidarianBalance();
    }

    @Override
    public boolean isMissingLinksHeidarianBalanceToQuiesence() {
        // The balance-to-quiescence variant is a flag separate from plain Heidarian balance.
        return dialog.missingLinksReportPanel.isHeidarianBalanceToQuiesence();
    }

    @Override
    public boolean isMissingLinksAttribute() {
        // The attribute method flag.
        return dialog.missingLinksReportPanel.isAttribute();
    }

    @Override
    public String getMissingLinksAttributeId() {
        // The attribute id, read whether or not the attribute method is enabled.
        return dialog.missingLinksReportPanel.getAttributeId();
    }

    @Override
    public List<String> getMissingLinksCorrelationMeasures() {
        // The correlation measure names as strings.
        return dialog.missingLinksReportPanel.getCorrelationMeasures();
    }

    @Override
    public List<String> getMissingLinksCorrelationInputGraphs() {
        // The correlation input graphs as strings, paired with the measures above.
        return dialog.missingLinksReportPanel.getCorrelationInputGraphs();
    }

    @Override
    public boolean isMissingLinkReplicationAnalysis() {
        // Whether replication analysis is requested.
        return dialog.missingLinksReportPanel.isReplicationAnalysis();
    }

    @Override
    public int getMissingLinkReplicationCount() {
        // The replication count, read whether or not replication analysis is enabled.
        return dialog.missingLinksReportPanel.getReplicationCount();
    }

    @Override
    public int getMissingLinkReplicationPercentLinksToRemove() {
        // Returned as an int, so whole percentages only; the range is whatever the panel allows.
        return dialog.missingLinksReportPanel.getReplicationPercentLinksToRemove();
    }

    /* ------------------------------------------------------------------------
    * Critical Sets
    * ------------------------------------------------------------------------
    */

    @Override
    public Graph getCriticalSetsGraph() {
        // The graph analysed for critical sets.
        return dialog.criticalSetsReportPanel.getSelectedGraph();
    }

    @Override
    public boolean isCriticalSetsDiffusion() {
        // Diffusion and fragmentation are separate flags.
        return dialog.criticalSetsReportPanel.isDiffusion();
    }

    @Override
    public boolean isCriticalSetsFragmentation() {
        // The fragmentation flag, independent of diffusion.
        return dialog.criticalSetsReportPanel.isFragmentation();
    }

    @Override
    public int getCriticalSetsSetSize() {
        // The size of the critical set to search for.
        return dialog.criticalSetsReportPanel.getCriticalSetSize();
    }

    @Override
    public boolean isCriticalSetReturnNetwork() {
        // The network with the critical set removed is returned when this is true.
        return dialog.criticalSetsReportPanel.getReturnNetworkCriticalSetRemoved();
    }

    @Override
    public int getCriticalSetsIterations() {
        // The iteration count for the critical-set search.
        return dialog.criticalSetsReportPanel.getIterations();
    }

    /* ------------------------------------------------------------------------
     * Geospatial Assessment parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public Nodeset getGeospatialAssessmentLocationNodeset() {
        // The location nodeset for the geospatial assessment.
        return dialog.geospatialAssessmentReportPanel.getLocationNodeset();
    }

    @Override
    public List<Graph> getGeospatialAssessmentSelectedGraphs() {
        // The graphs selected for the geospatial assessment.
        return dialog.geospatialAssessmentReportPanel.getSelectedGraphs();
    }

    @Override
    public boolean isGeospatialAssessmentGroupLocations() {
        // Whether nearby locations should be grouped.
        return dialog.geospatialAssessmentReportPanel.isGroupLocations();
    }

    @Override
    public float getGeospatialAssessmentGroupLocationDistance() {
        // The grouping distance as a float, read whether or not grouping is enabled.
        return dialog.geospatialAssessmentReportPanel.getGroupLocationDistance();
    }

    @Override
    public boolean getGeospatialAssessmentReturnLocationNetwork() {
        // Whether the location network should be returned.
        return dialog.geospatialAssessmentReportPanel.isReturnLocationNetwork();
    }

    @Override
    public int getGeospatialAssessmentNumberOfTopLinks() {
        // The number of top links to report.
        return dialog.geospatialAssessmentReportPanel.getNumberOfTopLinks();
    }

    @Override
    public boolean isGeospatialAssessmentUseLocationDistancesGraph() {
        // Whether a location distance graph should be used.
        return dialog.geospatialAssessmentReportPanel.isUseLocationDistanceGraph();
    }

    @Override
    public Graph getGeospatialAssessmentLocationDistanceGraph() {
        // The distance graph, read whether or not the flag above is set.
        return dialog.geospatialAssessmentReportPanel.getLocationDistanceGraph();
    }

    /* ------------------------------------------------------------------------
     * Communication Assessment parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public RankedEntityParameters getCommunicationAssessmentRankedEntityParameters() {
        // Uses the ranked-entity helper with the communication-assessment panel.
        return createRankedEntityParameters(dialog.communicationAssessmentReportPanel);
    }

    /* ------------------------------------------------------------------------
     * Network Distribution parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public RankedEntityParameters getNetworkDistributionNumberOfRankedEntityParameters() {
        // Uses the ranked-entity helper with the network-distribution panel.
        return createRankedEntityParameters(dialog.networkDistributionReportPanel);
    }

    @Override
    public boolean isNetworkDistributionComputeSymmetricDifferences() {
        // Computing, returning and saving symmetric differences are three separate flags.
        return dialog.networkDistributionReportPanel.isComputeSymmetricDifferences();
    }

    @Override
    public boolean isNetworkDistributionReturnSymmetricDifferences() {
        // The return flag, independent of computing and saving.
        return dialog.networkDistributionReportPanel.isReturnSymmetricDifferences();
    }

    @Override
    public boolean isNetworkDistributionSaveSymmetricDifferences() {
        // The save flag, independent of computing and returning.
        return dialog.networkDistributionReportPanel.isSaveSymmetricDifferences();
    }

    @Override
    public int getNetworkDistributionLossyCount() {
        // The lossy count from the network-distribution panel.
        return dialog.networkDistributionReportPanel.getLossyCount();
    }

    @Override
    public String getNetworkDistributionAnchorId() {
        // The anchor id, as the panel gives it.
        return dialog.networkDistributionReportPanel.getAnchorId();
    }

    @Override
    public boolean getNetworkDistributionIncludeAnchorInUnion() {
        // Whether the anchor is included in the union.
        return dialog.networkDistributionReportPanel.isIncludeAnchorInUnion();
    }

    @Override
    public boolean getNetworkDistributionIsComputeAllPairsDistances() {
        // Whether all-pairs distances should be computed.
        return dialog.networkDistributionReportPanel.isComputeAllPairsDistances();
    }

    @Override
    public boolean isNetworkDistributionReturnDistanceNetwork() {
        // Whether the distance network should be returned.
        return dialog.networkDistributionReportPanel.isReturnDistanceNetwork();
    }

    @Override
    public boolean isNetworkDistributionReturnSpecialtyNetworks() {
        // Whether specialty networks should be returned.
        return dialog.networkDistributionReportPanel.isReturnSpecialtyNetworks();
    }

    /* ------------------------------------------------------------------------
     * Medical Health parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public RankedEntityParameters getMedicalHealthRankedEntityParameters() {
        // Uses the ranked-entity helper with the medical-health panel.
        return createRankedEntityParameters(dialog.medicalHealthReportPanel);
    }

    @Override
    public RankedEntityParameters getTwitterRankedEntityParameters() {
        // The Twitter settings read the Twitter panel; ranked entities come from it directly.
        return dialog.twitterReportPanel.getRankedEntityParameters();
    }

    @Override
    public boolean isTwitterCreateNetworkPictures() {
        // Whether the Twitter report should create network pictures.
        return dialog.twitterReportPanel.isCreateNetworkPictures();
    }

    @Override
    public String getTwitterShapefileFilename() {
        // The shapefile name and attribute name are passed on as plain strings, with no file
        // access here.
        return dialog.twitterReportPanel.getShapefileFilename();
    }

    @Override
    public String getTwitterShapefileAttributeName() {
        // The shapefile attribute name, as the panel gives it.
        return dialog.twitterReportPanel.getShapefileAttributeName();
    }

    /* ------------------------------------------------------------------------
     * Topic Analysis parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public boolean isTopicAnalysisCreateConceptTextGraph() {
        // Whether a concept-text graph should be created.
        return dialog.topicAnalysisReportPanel.isCreateConceptTextGraph();
    }

    @Override
    public Graph getTopicAnalysisConceptTextGraph() {
        // The concept-text graph, read whether or not creation is requested.
        return dialog.topicAnalysisReportPanel.getConceptTextGraph();
    }

    @Override
    public boolean isTopicAnalysisTransposeGraph() {
        // The transpose option of the concept-text graph.
        return dialog.topicAnalysisReportPanel.isTransposeConceptTextGraph();
    }

    @Override
    public Integer getTopicAnalysisNumberOfTopicMembers() {
        // Boxed member count, possibly null.
        return dialog.topicAnalysisReportPanel.getNumberOfTopicMembers();
    }

    @Override
    public TopicAnalysisParameters getTopicAnalysisLsaParameters() {
        // These LSA and LDA settings are the topic-analysis panel's own, separate from the
        // subgroup ones.
        return dialog.topicAnalysisReportPanel.getLsaParameters();
    }

    @Override
    public TopicAnalysisParameters getTopicAnalysisLdaParameters() {
        // The LDA settings from the topic-analysis panel.
        return dialog.topicAnalysisReportPanel.getLdaParameters();
    }

    @Override
    public String getTopicAnalysisReturnMetaNetwork() {
        // Returned as a string description rather than a flag.
        return dialog.topicAnalysisReportPanel.getReturnMetaNetworkString();
    }

    /* ------------------------------------------------------------------------
     * Spatial Patterns parameters
     * ------------------------------------------------------------------------
     */

    @Override
    public Nodeset getSpatialPatternsLocationNodeset() {
        // The location nodeset for spatial patterns.
        return dialog.spatialPatternsReportPanel.getLocationNodeset();
    }

    @Override
    public Graph getSpatialPatternsAgentLocationGraph() {
        // The agent-location graph for spatial patterns.
        return dialog.spatialPatternsReportPanel.getAgentLocationGraph();
    }

    @Override
    public List<String> getSpatialPatternsAttributeIds() {
        // The attribute ids for spatial patterns.
        return dialog.spatialPatternsReportPanel.getAttributeIds();
    }

    /* ------------------------------------------------------------------------
   * Triad Census parameters
   * ------------------------------------------------------------------------
   */

    @Override
    public List<Graph> getTriadCensusGraphs() {
        // The graphs chosen in the triad-census panel.
        return dialog.triadCensusReportPanel.getGraphsToAnalyze();
    }

    /* ------------------------------------------------------------------------
   * Egonet parameters
   * ------------------------------------------------------------------------
   */

    @Override
    public List<ParameterNode> getEgonetEgoNodes() {
        // Returns null, not an empty list, when the panel says egos are not specified directly.
        // Callers must handle null.
        return dialog.egonetReportPanel.isEgosSpecifiedDirectly() ? new ParameterNodeList(dialog.egonetReportPanel.getSelectedEgos()) : null;
    }

    @Override
    public String getEgonetEgoAttributeNodesetId() {
        // The attribute nodeset id, attribute id and value are read regardless of how egos are
        // specified.
        return dialog.egonetReportPanel.getEgoAttributeNodesetId();
    }

    @Override
    public String getEgonetEgoAttributeId() {
        // The ego attribute id, as the panel gives it.
        return dialog.egonetReportPanel.getEgoAttributeId();
    }

    @Override
    public String getEgonetEgoAttributeValue() {
        // The ego attribute value, as the panel gives it.
        return dialog.egonetReportPanel.getEgoAttributeValue();
    }

    @Override
    public boolean isEgonetEgoMetaNetwork() {
        // True when each meta-network is itself treated as an egonet.
        return dialog.egonetReportPanel.isEachMetaNetworkIsEgonet();
    }

    @Override
    public boolean areEgonetNodesetsComparable() {
        // Whether egonet nodesets are comparable.
        return dialog.egonetReportPanel.areEgonetNodesetsComparable();
    }

    @Override
    public boolean isEgonetCreateSeparateAnalysisPerEgo() {
        // Whether a separate analysis is made for each ego.
        return dialog.egonetReportPanel.isEgonetCreateSeparateAnalysisPerEgo();
    }

    @Override
    public Map<Nodeset, List<IPropertyIdentity>> getEgonetAnalysisAttributeIds() {
        // Maps each nodeset to the property identities to analyse, returned as the panel builds
        // the map.
        return dialog.egonetReportPanel.getAttributeIdsToAnalyze();
    }

    @Override
    public List<Graph> getEgonetAnalysisGraphs() {
        // The graphs chosen for egonet analysis.
        return dialog.egonetReportPanel.getGraphsToAnalyze();
    }

    @Override
    public boolean isEgonetReturnEgonets() {
        // Whether the egonets should be returned.
        return dialog.egonetReportPanel.isReturnEgonets();
    }

    /* ------------------------------------------------------------------------
        * Socio Cultural Maps parameters
        * ------------------------------------------------------------------------
        */

    @Override
    public SCMInputParameters getSocioCulturalMapsParameters() {
        // Taken from the optimization panel of the socio-cultural maps report.
        return dialog.socioCulturalMapsReportOptimizationPanel.getParameters();
    }

    /* ------------------------------------------------------------------------
        * Blog parameters
        * ------------------------------------------------------------------------
        */

    @Override
    public List<OrgNode> getBlogSiteIds() {
        // Selected blog-site nodes are returned as OrgNode objects, not ids.
        return dialog.blogReportPanel.getSelectedBlogsiteNodes();
    }

    /* ------------------------------------------------------------------------
        * Trails parameters
        * ------------------------------------------------------------------------
        */

    @Override
    public Graph getTrailsStateGraph() {
        // The trails state graph.
        return dialog.trailsReportPanel.getSelectedStateGraph();
    }

    @Override
    public List<String> getTrailsEgoNodeIds() {
        // Egos and states arrive as id strings.
        return dialog.trailsReportPanel.getSelectedEgos();
    }

    @Override
    public List<String> getTrailsStateNodeIds() {
        // The selected state ids.
        return dialog.trailsReportPanel.getSelectedStates();
    }

    @Override
    public DateMode getTrailsDateMode() {
        // The date mode for trails.
        return dialog.trailsReportPanel.getDateMode();
    }

    @Override
    public DurationUnit getTrailsDurationUnit() {
        // The duration unit for trails.
        return dialog.trailsReportPanel.getSelectedDurationUnit();
    }

    @Override
    public int getTrailsAnalysisDimension() {
        // The analysis dimension, as an int.
        return dialog.trailsReportPanel.getTrailsDimension();
    }

    @Override
    public boolean isTrailsAnalysisCompress() {
        // Compress and translate are independent trail options.
        return dialog.trailsReportPanel.isTrailsCompress();
    }

    @Override
    public boolean isTrailsAnalysisTranslate() {
        // The translate option, independent of compress.
        return dialog.trailsReportPanel.isTrailsTranslate();
    }

    @Override
    public int getTrailsRestartInterval() {
        // The restart interval, as an int.
        return dialog.trailsReportPanel.getTrailsRestartInterval();
    }

    @Override
    public List<MostLikelyTrailParameters> getTrailsMostLikelyTrails() {
        // The most-likely-trail parameter list.
        return dialog.trailsReportPanel.getSelectedMostLikelyTrails();
    }

    @Override
    public boolean isTrailsReturnTransitionNetwork() {
        // Whether the overall transition network should be returned.
        return dialog.trailsReportPanel.isReturnTransitionNetwork();
    }

    @Override
    public boolean isTrailsReturnEgoTransitionNetworks() {
        // Returning the overall transition network and returning per-ego transition networks are
        // separate flags.
        return dialog.trailsReportPanel.isReturnEgoTransitionNetwork();
    }

    @Override
    public List<EgoTransitionPattern> getTrailsEgoTransitionPatterns() {
        // The ego transition patterns from the trails panel.
        return dialog.trailsReportPanel.getTrailsEgoTransitionPatterns();
    }

    /* ----------------------------------------------------
     * Topic Group
     * ----------------------------------------------------------- */
    @Override
    public String getTopicGroupAgentNodesetId() {
        // getId is called without a null check, so an agent nodeset must be selected. The
        // authorship getter below depends on this too.
        return dialog.topicGroupReportPanel.getSelectedAgentNodeset().getId();
    }

    @Override
    public String getTopicGroupDocumentNodesetId() {
        Nodeset nodeset = dialog.topicGroupReportPanel.getSelectedDocumentNodeset();
        // Unlike the agent nodeset, a missing document nodeset is allowed and yields null.
        return nodeset == null ? null : nodeset.getId();
    }

    @Override
    public List<String> getTopicGroupConceptNodesetIds() {
        // The selected concept nodeset ids.
        return dialog.topicGroupReportPanel.getSelectedConceptNodesetIds();
    }

    @Override
    public String getTopicGroupNodesetId() {
        // A constant from TopicGroupController; no panel is consulted.
        return TopicGroupController.TOPIC_GROUP_NODESET_ID;
    }

    @Override
    public List<String> getTopicGroupIds() {
        // Topic group ids and agent ids come from the display panel, not the main topic-group
        // panel.
        return dialog.topicGroupDisplayReportPanel.getSelectedTopicGroupIds();
    }

    @Override
    public List<String> getTopicGroupAgentIds() {
        // The agent ids from the display panel.
        return dialog.topicGroupDisplayReportPanel.getTopicGroupAgentIds();
    }

    @Override
    public String getTopicGroupAgentAnalysisType() {
        // Always the literal "active"; no panel is consulted.
        return "active";
    }

  	@Override
	public Pair<String, Boolean> getTopicGroupAuthorshipGraph() {
		// Returns null when no authorship graph is selected. Otherwise the pair is the graph id
		// and a flag computed below.
		Graph graph = dialog.topicGroupReportPanel.getSelectedAuthorshipGraph();
		if (graph == null) return null;

		// The second value is true when the graph's source nodeset is not the agent nodeset.
		Boolean is2Mode = (!(graph.getSourceNodeset().getId().equalsIgnoreCase(getTopicGroupAgentNodesetId())));
		// For example, with agent nodeset id "Agent" and a graph whose source nodeset id is
		// "agent", the ids match ignoring case, so the flag is false; a source nodeset "Document"
		// gives true.
		return new Pair<>(graph.getId(), is2Mode);
	}

    @Override
	public List<Pair<String, Boolean>> getTopicGroupAgentInteractionGraphs() {
    	// The panel already supplies graph id and flag pairs, so they pass through unchanged.
    	return dialog.topicGroupReportPanel.getSelectedAgentInteractionGraphs();
	}

    @Override
    public List<String> getTopicGroupAgentConceptGraphs() {
        // The agent-concept graph names from the topic-group panel.
        return dialog.topicGroupReportPanel.getSelectedAgentConceptGraphs();
    }

    @Override
    public List<String> getTopicGroupDocumentConceptGraphs() {
        // The document-concept graph names from the topic-group panel.
        return dialog.topicGroupReportPanel.getSelectedDocumentConceptGraphs();
    }

    @Override
    public List<String> getTopicGroupDocumentAgentGraphs() {
        // The document-agent reference graph names.
        return dialog.topicGroupReportPanel.getSelectedDocumentAgentReferenceGraphs();
    }

    @Override
    public List<String> getTopicGroupDocumentDocumentGraphs() {
        // The document-document reference graph names.
        return dialog.topicGroupReportPanel.getSelectedDocumentDocumentReferenceGraphs();
    }

    @Override
    public List<String> getTopicGroupDocumentReferenceIndicatorPropertyIds() {
        // The property ids that indicate document references.
        return dialog.topicGroupReportPanel.getDocumentReferenceIndicatorProperties();
    }

	@Override
	public Map<String, String> getTopicGroupDocumentCuesPropertyMap() {
		// The document cues property map, returned as the panel builds it.
		return dialog.topicGroupReportPanel.getDocumentCuesPropertyMap();
	}

    @Override
	public Map<String, String> getTopicGroupAgentCharacteristicPropertyMap() {
    	// The agent characteristic property map, returned as the panel builds it.
    	return dialog.topicGroupReportPanel.getAgentCharacteristicPropertyMap();
	}

 	/* ----------------------------------------------------
     * Stance Detection
     * ----------------------------------------------------------- */
	@Override
	public String getStanceDetectionAgentNodesetId() {
		// Requires a selected agent nodeset; getId throws NullPointerException otherwise.
		return dialog.stanceDetectionReportPanel.getSelectedAgentNodeset().getId();
		}

	@Override
	public String getStanceDetectionDocumentNodesetId() {
		Nodeset nodeset = dialog.stanceDetectionReportPanel.getSelectedDocumentNodeset();
		// A missing document nodeset yields null rather than throwing.
		return nodeset == null ? null : nodeset.getId();
	}

	@Override
	public List<String> getStanceDetectionConceptNodesetIds() {
		// Unlike topic groups, the panel yields nodesets, which MetaMatrixUtils reduces to their
		// ids.
		return MetaMatrixUtils.getIds(dialog.stanceDetectionReportPanel.getSelectedConceptNodesets());
	}

	@Override
	public Map<String, Pair<List<String>,List<String>>> getStanceDetectionConceptSeedStances() {
		// The seed stances come from a separate seed panel: each concept key maps to a pair of
		// string lists.
		return dialog.stanceDetectionSeedReportPanel.getConceptSeedStanceMap();
	}

	@Override
	public Pair<String, Boolean> getStanceDetectionAuthorshipGraph() {
		// Same null-or-pair rule as the topic-group authorship graph, compared against the
		// stance-detection agent nodeset.
		Graph graph = dialog.stanceDetectionReportPanel.getSelectedAuthorshipGraph();
		if (graph == null) return null;

		// The second value is true when the graph's source nodeset is not the agent nodeset.
		Boolean is2Mode = (!(graph.getSourceNodeset().getId().equalsIgnoreCase(getStanceDetectionAgentNodesetId())));
		// For example, agent nodeset "Agent" and graph source "AGENT" match ignoring case, giving
		// false; any other source nodeset gives true.
		return new Pair<>(graph.getId(), is2Mode);
	}

	@Override
	public List<Pair<String, Boolean>> getStanceDetectionAgentInteractionGraphs() {
		// The panel supplies these graph id and flag pairs directly.
		return dialog.stanceDetectionReportPanel.getSelectedAgentInteractionGraphs();
	}

	@Override
	public List<String> getStanceDetectionAgentConceptGraphs() {
		// The panel yields graphs, and MetaMatrixUtils turns them into ids.
		return MetaMatrixUtils.getIds(dialog.stanceDetectionReportPanel.getSelectedAgentConceptGraphsList());
	}

	@Override
	public List<String> getStanceDetectionDocumentWordGraphs() {
		// The panel holds at most one document-word graph id.
		String documentWordGraph = dialog.stanceDetectionReportPanel.getSelectedDocumentWordGraph();
		// No selection gives a new empty ArrayList. A selection gives a fixed-size one-element
		// list from Arrays.asList, which rejects add and remove.
		return  (documentWordGraph == null ? new ArrayList<>() : Arrays.asList(documentWordGraph));
	}

}
