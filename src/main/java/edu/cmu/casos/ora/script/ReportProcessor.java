package edu.cmu.casos.ora.script;

import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.reports.ReportData;
import edu.cmu.casos.ora.gui.reports.ReportsManager;
import edu.cmu.casos.ora.script.interfaces.IReport;
import edu.cmu.casos.util.PreferencesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Script-facing entry point that builds report styles for each named report type and runs them
 * through the report manager. The three models are built once per instance and shared by every
 * report it generates.
 */
public class ReportProcessor implements IReport {
	private final PreferencesModel preferencesModel;
	private final MeasureManagerModel measureManagerModel;
	private final OraMeasuresModel oraMeasuresModel;


	/**
	 * Constructor without an explicit ORA home directory.
	 * <p>
	 * The main interface to ORA is in this class, which uses the following classes:
	 * <ul>
	 * <li>{@link MetaMatrix} is the container of several nodesets and graphs
	 * representing the multi-graph network.
	 * <li>{@link DefaultReportStyle} specifies a report's parameters, with information about the
	 * meta-network with several measures.
	 * </ul>
	 */
	public ReportProcessor() {
		// Passing null leaves the ORA home choice to OraConstants.setOraHome.
		this(null);
	}
	
	/**
	 * Constructor with the ORA home directory specified.
	 * @param oraHome root directory of an ORA installation
	 */
	public ReportProcessor(String oraHome){
		// Set before any model is built, since the models below are created after it and may
		// resolve files relative to the ORA home.
		OraConstants.setOraHome(oraHome);
		this.preferencesModel = new PreferencesModel(null);
		// Order matters: the measures model needs the preferences model, and the measure manager
		// needs the measures model.
		this.oraMeasuresModel = new OraMeasuresModel(preferencesModel);
		this.measureManagerModel = new MeasureManagerModel(oraMeasuresModel, false);
	}

	/**
	 * @see IReport#generateReport(DefaultReportStyle)
	 */
	@Override
	public Reports.Results generateReport(final DefaultReportStyle reportStyle) {
		// Stays null if report generation throws, so callers must handle a null result.
		Reports.Results results = null;
		try {
			// A measure manager carried by the style takes precedence; this instance's shared one
			// is the fallback.
			results = new ReportsManager(
					reportStyle.getMeasureManagerModel() == null ? measureManagerModel : reportStyle.getMeasureManagerModel())
					.generateReport(reportStyle);
		} catch (Exception e) {
			// Failures are only printed, never rethrown; the caller sees them only as a null
			// return.
			e.printStackTrace();
		}
		return results;
	}
/**
 * Creates and returns a new report style with the specified parameters. 
 * 
 * @param reportName Type of report to generate (see other generate*Report() methods)
 * @param dataSource The data source
 * @param params Other parameters, e.g. output files
 * @return The created report style
 */
	public DefaultReportStyle createReportStyle(String reportName, DefaultReportStyle.DataSource dataSource, IReport.Parameters params) {
		// Metamatrices are left empty here because the data source supplies the network instead.
		DefaultReportStyle reportStyle = createReportStyle(reportName, params);
		reportStyle.setDataSouce(dataSource);
		return reportStyle;
	}

	/**
	 * Create the report. This sets most of the report parameters.
	 * @param reportName see all the methods "generate*Report()"
	 * @param params formats, output filename and JavaScript map of the report
	 * @param metamatricies meta-networks to add to the report
	 * 
	 * @return reportStyle
	 */
	public DefaultReportStyle createReportStyle(String reportName, IReport.Parameters params, MetaMatrix... metamatricies) {

		DefaultReportStyle reportStyle = new DefaultReportStyle();

		// With no metamatricies passed, the varargs array is empty rather than null.
		reportStyle.addMetaMatrices(metamatricies);

		// params must be non-null, and params.formats must be non-null here; an empty formats list
		// adds no format.
		reportStyle.setJavaScriptMap(params.javaScript);
		ReportData reportData = new ReportData(reportName);
		for(int i=0; i<params.formats.size(); i++) {
			// Formats are stored by their toString form, so the report data keeps names, not enum
			// values.
			reportData.addFormat(params.formats.get(i).toString());
		}
		reportData.setFilename(params.filename);
		reportStyle.setReportData(reportData);

		return reportStyle;
	}

	/**
	 * Generates a report with the "Sphere of Influence" parameter type.
	 * @see #generateReport(DefaultReportStyle)
	 */
	public Reports.Results generateSphereOfInfluenceReport(DefaultReportStyle.DataSource dataSource, IReport.Parameters params,
			List<DefaultReportStyle.ParameterNode> focusNodeList){
		
		// "egoNetwork" is the report name used for Sphere of Influence.
		DefaultReportStyle reportStyle = createReportStyle("egoNetwork", dataSource, params);

		// focusNodeList must be non-null; an empty list adds no ego nodes.
		for(DefaultReportStyle.ParameterNode focusNode : focusNodeList){
			reportStyle.addEgonetNode(focusNode);
		}

		// The empty first argument is passed as given for both picture nodesets.
		reportStyle.addSphereOfInfluencePictureNodeset(new DefaultReportStyle.ParameterNodeset("", "agent"));
		reportStyle.addSphereOfInfluencePictureNodeset(new DefaultReportStyle.ParameterNodeset("", "organization"));
		
		return generateReport(reportStyle);
	}


	/**
	 * Generates a report with the "Content Analysis" parameter type.
	 * @see #generateReport(DefaultReportStyle)
	 */
	public Reports.Results generateContentAnalysisReport(DefaultReportStyle.DataSource dataSource, IReport.Parameters params){
		DefaultReportStyle reportStyle = createReportStyle("contentAnalysis", dataSource, params);
		final DefaultReportStyle.SemanticParameters semanticParameters = new DefaultReportStyle.SemanticParameters();
		semanticParameters.conceptNodeset = new NodesetInfo("Concept", NodesetType.Knowledge);
		semanticParameters.isComputeConceptFrequencyFromConceptByDocumentGraph = false;
		semanticParameters.conceptFrequencyAttributeId = "frequency";
		reportStyle.setContentAnalysisSemanticParameters(semanticParameters);
		reportStyle.setContentAnalysisReturnSemanticNetwork(false);
		return generateReport(reportStyle);
	}

	/**
	 * Generates a report with the "Key Entities" parameter type.
	 * @see #generateReport(DefaultReportStyle)
	 */
	public Reports.Results generateKeyEntitiesReport(DefaultReportStyle.DataSource dataSource, IReport.Parameters params){
		DefaultReportStyle reportStyle = createReportStyle("keyEntity", dataSource, params);
		return generateReport(reportStyle);
	}

	/**
	 * Generates a report with the "Semantic Network" parameter type.
	 * @see #generateReport(DefaultReportStyle)
	 */
	public Reports.Results generateSemanticNetworkReport(DefaultReportStyle.DataSource dataSource, IReport.Parameters params){
		DefaultReportStyle reportStyle = createReportStyle("semanticNetwork", dataSource, params);

		reportStyle.setSemanticNetworkEntityParameters(new DefaultReportStyle.RankedEntityParameters());

		reportStyle.setSemanticNetworkComputeHammingDistances(false);

		return generateReport(reportStyle);
	}

	/**
	 * Generates a report with the "Belief Propagation" parameter type for the given belief nodes.
	 * @see #generateReport(DefaultReportStyle)
	 */
	public Reports.Results generateBeliefPropagationReport(DefaultReportStyle.DataSource dataSource, List<String> beliefIds, IReport.Parameters params){

		// Explicit-belief variant: the caller names the belief nodes, and auto-computation is not
		// switched on.
		DefaultReportStyle reportStyle = createReportStyle("beliefPropagation", dataSource, params);

		List<DefaultReportStyle.ParameterNodeset> analyzableNodesetList = new ArrayList<DefaultReportStyle.ParameterNodeset>();
		// Agents and organizations are the nodesets analysed for belief spread in both belief
		// propagation variants.
		analyzableNodesetList.add(new DefaultReportStyle.ParameterNodeset("agent", "agent"));
		analyzableNodesetList.add(new DefaultReportStyle.ParameterNodeset("organization", "organization"));
		reportStyle.setBeliefPropagationNodesetList(analyzableNodesetList);

		DefaultReportStyle.ParameterNodeset beliefNodeset = new DefaultReportStyle.ParameterNodeset("belief");
		reportStyle.setBeliefPropagationBeliefNodeset(beliefNodeset);
		List<DefaultReportStyle.ParameterNode> beliefNodeList = new ArrayList<DefaultReportStyle.ParameterNode>();
		// Each id becomes a node in the "belief" nodeset; beliefIds must be non-null, and
		// duplicates are passed through unchanged.
		for (String beliefName : beliefIds) {
			beliefNodeList.add(new DefaultReportStyle.ParameterNode("belief", beliefName));
		}
		reportStyle.setBeliefPropagationBeliefNodeList(beliefNodeList);
		
		return generateReport(reportStyle);
	}

	/**
	 * Generates a report with the "Belief Propagation" parameter type, computing the belief nodes automatically.
	 * @see #generateReport(DefaultReportStyle)
	 */
	public Reports.Results generateBeliefPropagationReport(DefaultReportStyle.DataSource dataSource, DefaultReportStyle.ParameterNodeset beliefNodeset, int beliefTotalNumberOfNodesToCompute, IReport.Parameters params){
		
		DefaultReportStyle reportStyle = createReportStyle("beliefPropagation", dataSource, params);

		List<DefaultReportStyle.ParameterNodeset> analyzableNodesetList = new ArrayList<DefaultReportStyle.ParameterNodeset>();

		analyzableNodesetList.add(new DefaultReportStyle.ParameterNodeset("agent", "agent"));
		analyzableNodesetList.add(new DefaultReportStyle.ParameterNodeset("organization", "organization"));
		reportStyle.setBeliefPropagationNodesetList(analyzableNodesetList);
		
		reportStyle.setBeliefPropagationBeliefNodeset(beliefNodeset);
		
		// Automatic variant: the belief nodes are chosen from beliefNodeset, up to the requested
		// count, instead of being listed.
		reportStyle.setBeliefPropagationAutomaticallyComputeBeliefNodes(true);
		
		reportStyle.setBeliefPropagationAutomaticallyComputeNumberOfNodes(beliefTotalNumberOfNodesToCompute);

		return generateReport(reportStyle);
	}

	/**
	 * Generates a report with the "Immediate Impact" parameter type.
	 * @see #generateReport(DefaultReportStyle)
	 */
	public Reports.Results generateImmediateImpactReport(DefaultReportStyle.DataSource dataSource, List<DefaultReportStyle.ParameterNode> focusNodeList, boolean newAgentSendsToAll, IReport.Parameters params){
		DefaultReportStyle reportStyle = createReportStyle("immediateImpact", dataSource, params);

		reportStyle.setImmediateImpactIsolationNodes(focusNodeList);

		// The newAgentSendsToAll flag is passed as the return-impact-network setting.
		reportStyle.setImmediateImpactReturnImpactNetwork(newAgentSendsToAll);

		return generateReport(reportStyle);
	}
}
