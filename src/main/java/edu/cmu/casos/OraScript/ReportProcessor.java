/*
 * Builds a DefaultReportStyle for a named report ID and runs it through a ReportsManager, giving
 * back Reports.Results or null when the run fails. The constructor creates one preferences model,
 * one measures model and one measure-manager model, and every report call on the instance shares
 * them. Each generate method calls createReportStyle with its report ID, then sets the options for
 * that report and hands the style to generateReport. createReportStyle first fills in the selected
 * report from the generic Parameters, then attaches the data source and, for front-end-only
 * reports, the loaded meta-matrices.
 */
package edu.cmu.casos.OraScript;

import edu.cmu.casos.OraScript.interfaces.IReport;
import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.OraUI.ReportsManager.ReportsManager;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.oradll.Reports;

import java.util.ArrayList;
import java.util.List;

public class ReportProcessor implements IReport {

    /**
     * All three models are built once in the constructor and reused by every report run;
     * measureManagerModel is the one passed to each ReportsManager and read when deciding whether
     * a report is front-end-only.
     */
    private final PreferencesModel preferencesModel;
    private final OraMeasuresModel oraMeasuresModel;
    private final MeasureManagerModel measureManagerModel;

    public ReportProcessor(String measuresFileLocation)
    {
        // The measures file location is set globally and also passed to OraMeasuresModel below, so
        // both settings point at the same file.
        OraConstants.setMeasuresFileLocation(measuresFileLocation); 
        preferencesModel = new PreferencesModel(null);
        oraMeasuresModel = new OraMeasuresModel(measuresFileLocation, preferencesModel);
        // The measure manager wraps the measures model, so report lookups in createReportStyle go
        // through this chain.
        measureManagerModel = new MeasureManagerModel(oraMeasuresModel, false);
    }

    /**
     * @param reportStyle A report style with specifies which report to run,
     * the report's parameters, and the input data
     * @return Results from the report.
     */
    @Override
    public Reports.Results generateReport(DefaultReportStyle reportStyle) 
    {
        Reports.Results result = null;

        // A fresh ReportsManager is created per call, so no report state is held between runs
        // except what the shared models keep.
        try {
            // Creates the reports manager
            ReportsManager reportsManager = new ReportsManager(measureManagerModel);
            reportsManager.generateReport(reportStyle);

            // Gets the results of the report
            result = reportsManager.getReportResults();
        }
        catch (Exception excep) {
            // Any exception is printed and swallowed, so callers get null instead of an exception
            // and must check for it.
            excep.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * 
     * @param dataSource Input data of the report
     * @param parameters Generic parameters
     */
    protected DefaultReportStyle createReportStyle(String reportID,
            DefaultReportStyle.DataSource dataSource,
            Parameters parameters)
    {
        DefaultReportStyle          reportStyle;
        // The two-argument overload runs first so the selected report and output settings exist
        // before the data source is attached.
        reportStyle = createReportStyle(reportID, parameters);
        reportStyle.setDataSouce(dataSource);

        // Front-end-only reports need the meta-matrices loaded into the report style
        if (measureManagerModel.getOraMeasuresModel().getReport(reportID).getProperties().isFrontEndOnly)
        {
            // Each file is read separately; a file that fails to load is printed and skipped, so
            // with three filenames and one unreadable file the style ends up holding two
            // meta-matrices and the report still runs.
            for (String filename : reportStyle.getDataSource().getFilenameList()) {
                try {
                    MetaMatrix metaMatrix = MetaMatrixFactory.readFile(filename);
                    reportStyle.addMetaMatrix(metaMatrix);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        return reportStyle;
    }

    /**
     * Create report style from parameters specified.
     * @param parameters Generic parameters for creating reports
     */
    protected DefaultReportStyle createReportStyle(String reportID,
            Parameters parameters)
    {
        DefaultReportStyle  reportStyle = new DefaultReportStyle();
        OraReport.ReportData reportData = new OraReport.ReportData();


        reportStyle.setFlashChartsDirectory(parameters.flashChartsDirectory);
        reportStyle.setFlashChartsJavaScriptClass(parameters.flashJavaClass);
        reportData.reportID = reportID;
        // The formats list must not be null; each entry is turned into its string form, and an
        // empty list gives a zero-length array.
        reportData.formats = new String[parameters.formats.size()];
        for (int formatIndex = 0; formatIndex < parameters.formats.size(); ++formatIndex)
        {
            reportData.formats[formatIndex] = parameters.formats.get(formatIndex).toString();
        }
        reportData.filename = parameters.filename;

        reportStyle.setSelectedReport(reportData);
        return reportStyle;
    }

    /** Blackboard Smart Agents Ego Network (Ego Net) report
     *
     */
    public Reports.Results
    generateSphereOfInfluenceReport(DefaultReportStyle.DataSource dataSource,
            Parameters parameters,
            List<DefaultReportStyle.ParameterNode> egoNodes)
    {
        // Ego nodes are added in list order; an empty list runs the report with no ego node.
        DefaultReportStyle reportStyle = createReportStyle("egoNetwork", dataSource, parameters);
        for (DefaultReportStyle.ParameterNode egoNode : egoNodes) {
            reportStyle.addEgonetNode(egoNode);
        }

        return generateReport(reportStyle);
    }

    public Reports.Results
    generateContentAnalysisReport(DefaultReportStyle.DataSource dataSource,
            Parameters parameters)
    {
        DefaultReportStyle  reportStyle = createReportStyle("contentAnalysis", dataSource, parameters);
        // Frequencies are read from the node attribute with ID "frequency", and the report is told
        // not to return a semantic network.
        reportStyle.setContentAnalysisFrequencyAttributeId("frequency");
        reportStyle.setContentAnalysisReturnSemanticNetwork(false);
        return generateReport(reportStyle);
    }

    public Reports.Results
    generateKeyEntitiesReport(DefaultReportStyle.DataSource dataSource,
            Parameters parameters)
    {
        DefaultReportStyle reportStyle = createReportStyle("intelligence", dataSource, parameters);
        return generateReport(reportStyle);
    }

    public Reports.Results 
    generateSemanticNetworkReport(DefaultReportStyle.DataSource dataSource,
            Parameters parameters)
    {
        DefaultReportStyle reportStyle = createReportStyle("semanticNetwork", dataSource, parameters);

        // A default RankedEntityParameters object is used, and Hamming distances are switched off.
        reportStyle.setMentalModelRankedEntityParameters(new DefaultReportStyle.RankedEntityParameters());
        reportStyle.setMentalModelComputeHammingDistances(false);
        return generateReport(reportStyle);
    }

    public Reports.Results
    generateBeliefPropagationReport(DefaultReportStyle.DataSource dataSource,
            List<String> nodesetList,
            Parameters parameters)
    {
        // Despite its name, nodesetList holds node IDs; propagation runs over the "agent" and
        // "organization" nodesets, each given with the same string as ID and type.
        DefaultReportStyle  reportStyle = createReportStyle("beliefPropagation", dataSource, parameters);
        List<DefaultReportStyle.ParameterNodeset>   nodeNodesetList;
        List<DefaultReportStyle.ParameterNode> nodeList;

        DefaultReportStyle.ParameterNodeset    agentNodeset;
        DefaultReportStyle.ParameterNodeset    organizationNodeset;

        // List of all nodesets to belief propagate
        {
            nodeNodesetList = new ArrayList<DefaultReportStyle.ParameterNodeset>();

            agentNodeset = new DefaultReportStyle.ParameterNodeset("agent", "agent");
            nodeNodesetList.add(agentNodeset);

            organizationNodeset = new DefaultReportStyle.ParameterNodeset("organization", "organization");
            nodeNodesetList.add(organizationNodeset);

            reportStyle.setBeliefPropagationNodesetList(nodeNodesetList);
        }

        // List of initial nodes or belief nodes to compute the belief propagation from.
        {
            nodeList = new ArrayList<DefaultReportStyle.ParameterNode>();
            // Every ID is wrapped as a node in the "belief" nodeset, so ["b1", "b2"] becomes
            // ("belief", "b1") and ("belief", "b2"); duplicates are kept as given.
            for (String nodeID : nodesetList) {
                DefaultReportStyle.ParameterNode node = new DefaultReportStyle.ParameterNode("belief",nodeID);
                nodeList.add(node);
            }
            reportStyle.setBeliefPropagationBeliefNodeList(nodeList);
        }

        return generateReport(reportStyle);
    }

    /**
     * Automatically identifies N belief nodes
     * from the beliefNodeset and computes the belief propagation over those nodes.
     * @param automaticallyComputeNumberOfNodes The number of belief nodes to identify
     * @return Results
     */
    public Reports.Results
    generateBeliefPropagationReport(DefaultReportStyle.DataSource dataSource,
            DefaultReportStyle.ParameterNodeset beliefNodeset,
            int automaticallyComputeNumberOfNodes, 
            Parameters parameters)
    {
        // Same propagation nodesets as the explicit-node version, but the belief nodes are left
        // for the report to pick from beliefNodeset.
        DefaultReportStyle  reportStyle = createReportStyle("beliefPropagation", dataSource, parameters);
        List<DefaultReportStyle.ParameterNodeset>   nodesetList;

        // List of all nodesets to belief propagate
        {
            nodesetList = new ArrayList<DefaultReportStyle.ParameterNodeset>();

            DefaultReportStyle.ParameterNodeset agentNodeset = new DefaultReportStyle.ParameterNodeset("agent", "agent");
            nodesetList.add(agentNodeset);

            DefaultReportStyle.ParameterNodeset organizationNodeset = new DefaultReportStyle.ParameterNodeset("organization", "organization");
            nodesetList.add(organizationNodeset);

            reportStyle.setBeliefPropagationNodesetList(nodesetList);
        }

        reportStyle.setBeliefPropagationBeliefNodeset(beliefNodeset);
        // With automatic selection on, the report picks automaticallyComputeNumberOfNodes nodes
        // itself instead of using a given list.
        reportStyle.setBeliefPropagationAutomaticallyComputeBeliefNodes(true);
        reportStyle.setBeliefPropagationAutomaticallyComputeNumberOfNodes(automaticallyComputeNumberOfNodes);

        return generateReport(reportStyle);
    }

    /** Generate immediate impact report
     *
     * @param dataSource Data source
     * @param transactionList Nodes to compute the immediate impact for
     * @param parameters Parameters of the report
     */
    public Reports.Results generateImmediateImpactReport(DefaultReportStyle.DataSource dataSource,
            List<DefaultReportStyle.ParameterNode> transactionList,
            Parameters parameters)
    {
        DefaultReportStyle reportStyle = createReportStyle("immediateImpact", dataSource, parameters);

        // The caller's list is handed over as is, and the report is told not to return the impact
        // network.
        reportStyle.setImmediateImpactNodes(transactionList);
        reportStyle.setImmediateImpactReturnImpactNetwork(false);

        return generateReport(reportStyle);
    }

}
