package edu.cmu.casos.beliefpropagation;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.UIelements.UI_ProgressMonitor;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.beliefpropagation.castlogic.CASTBeliefPropagation;
import edu.cmu.casos.beliefpropagation.friedkin.FriedkinBeliefPropagation;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.oradll.Reports;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Belief Propagation Report
 */
public class BeliefPropagationReport {
    /**
     * Indent used in the text report.
     */
    private static String TAB = "   ";
    /**
     * Type string used to find the belief nodeset in the meta matrix.
     */
    public final static String BELIEF_TYPE = OrganizationFactory.NodesetType.Belief.toString();

    private MetaMatrix metaMatrix;

    /**
     * A list of susceptibility and influence probabilities for all nodes in the metaMatrix
     */
    private List<NodeBeliefTrend> nodeBeliefTrendList = new ArrayList<NodeBeliefTrend>();

    /**
     * Top/Bottom ranked entities for each node
     */
    private int numberOfRankedEntities = 10;

    // Holds the current node that is currently being run.
    private OrgNode beliefNode;

    /**
     * Set this to true to use the Friedkin model to calculate belief propagation.
     */
    private boolean enabledFriedkin = true;
    /**
     * Set only by run while Friedkin is enabled. The report getters read it under the same flag,
     * so run must come first.
     */
    private FriedkinBeliefPropagation friedkinResult;

    /**
     * Set this to true to use the CAST model to calculate belief propagation.
     */
    private boolean enabledCast = true;
    private CASTBeliefPropagation castResult;

    //==============================================================================================

    public boolean isEnabledFriedkin() {
        return enabledFriedkin;
    }

    public void setEnabledFriedkin(boolean enabledFriedkin) {
        this.enabledFriedkin = enabledFriedkin;
    }

    public MetaMatrix getMetaMatrix() {
        return metaMatrix;
    }

    public void setMetaMatrix(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
    }

    /**
     * A list of susceptibility and influence probabilities for all nodes in the metaMatrix
     */
    public List<NodeBeliefTrend> getNodeBeliefTrendList() {
        return nodeBeliefTrendList;
    }

    public void setNodeBeliefTrendList(List<NodeBeliefTrend> nodeBeliefTrendList) {
        this.nodeBeliefTrendList = nodeBeliefTrendList;
    }

    /**
     * Create a list of all the nodes from the list of nodesets passed in.
     *
     * @param parameterNodesets
     */
    public void createDefaultNodeBeliefTrendList(List<DefaultReportStyle.ParameterNodeset> parameterNodesets) {
        // Cleared first so each call replaces the list. Nodeset ids not found in the meta matrix
        // are skipped.
        nodeBeliefTrendList.clear();
        // Get the nodes from all the nodesets.
        for (DefaultReportStyle.ParameterNodeset parameterNodeset : parameterNodesets) {
            Nodeset nodeset = getMetaMatrix().getNodeset(parameterNodeset.id);
            if (nodeset == null) {
                continue;
            }

            for (OrgNode node : nodeset.getNodeList()) {
                nodeBeliefTrendList.add(new NodeBeliefTrend(node));
            }
        }
    }

    public int getNumberOfRankedEntities() {
        return numberOfRankedEntities;
    }

    public void setNumberOfRankedEntities(int numberOfRankedEntities) {
        this.numberOfRankedEntities = numberOfRankedEntities;
    }

    //==============================================================================================

    public boolean run(String nodeName) {
        // Returns false when the meta matrix has no belief nodeset. Otherwise the looked-up node
        // goes to run(OrgNode), which returns false for null.
        Nodeset beliefNodeset = getBeliefNodeset(metaMatrix);
        if (getBeliefNodeset(metaMatrix) == null) {
            return false;
        }
        return run(beliefNodeset.getNode(nodeName));
    }

    public boolean run(OrgNode beliefNode) {
        if (beliefNode == null) {
            return false;
        }

        /// Save the belief node for use in report generation.
        this.beliefNode = beliefNode;

        if (isEnabledFriedkin()) {
            friedkinResult = new FriedkinBeliefPropagation(metaMatrix, nodeBeliefTrendList, beliefNode);
            // Fixed iteration count for the Friedkin model.
            int iterations = 100;
            friedkinResult.run(iterations);
        }

        return true;
    }

    /**
     * We get the belief values for each model, which is already done and in the ENabled models,
     * and create html text with tables and graphs to describe those results.
     *
     * @param agentsOrOrg
     * @param filename
     * @return an html string of all agents and a graph.
     */
    public String getReportHtml(String agentsOrOrg, String filename) {
        // Null until run has accepted a belief node. Also null when agentsOrOrg is not a nodeset
        // id.
        if (beliefNode == null)
            return null;

        Nodeset agents = metaMatrix.getNodeset(agentsOrOrg);
        if (agents == null) return null;

        int topN = getNumberOfRankedEntities();

        String html = "";

        html += "<h3>" + agentsOrOrg.toUpperCase() + " Analysis</h3>";
        html += "<blockquote>";
        html += "<h3>" + "Belief : " + beliefNode.getTitle() + "</h3>";

        Vector<NodeBeliefLevel> highest = null;
        Vector<NodeBeliefLevel> lowest = null;
        // highest and lowest stay null unless Friedkin is enabled.
        if (isEnabledFriedkin()) {
            highest = friedkinResult.getTopBeliefNode(topN, agents);
            lowest = friedkinResult.getBottomBeliefNode(topN, agents);
            String title = "Friedkin Estimation";
            String description = "Estimating belief propagation based on N. E. Friedkin's theory";
            html += BeliefTextReportGenerator.getHtmlReport(title, description, highest, lowest, agentsOrOrg);

            if (! friedkinResult.isCommunicationNetwork()) {
                html += String.format("<blockquote><p><b>Note:</b> There were no communication links, and therefore the belief propagation is constant.</p></blockquote>");
            }

            // Write out the chart.
            String filenameWithoutExtension = FileUtils.getPathNoExtension(filename);
            String basenameWithoutExtension = FileUtils.getFilenameNoExtension(filename);

            // Top chart.
            String chartSuffix = "-" + agentsOrOrg + "-" + beliefNode.getTitle() + "-top chart.png";
            String chartFilename = filenameWithoutExtension + chartSuffix;
            BeliefTextReportGenerator.createLineChart("Top " + beliefNode.getTitle(), friedkinResult, highest, chartFilename);
            html += "<img src=\"" + basenameWithoutExtension + chartSuffix + "\"/>";
        }

        html += "<br>";
        html += "</blockquote>";
        return html;
    }

    /**
     * We get the belief values for each model, which is already done and in the ENabled models,
     * and create text report describing those results.
     *
     * @param agentsOrOrg
     */
    public String getReportText(String agentsOrOrg) {
        if (beliefNode == null)
            return null;

        Nodeset agents = metaMatrix.getNodeset(agentsOrOrg);
        if (agents == null) return null;

        int topN = getNumberOfRankedEntities();

        String text = "";

        text += "\n" + TAB + "Belief : " + beliefNode.getTitle() + "\n\n";

        Vector<NodeBeliefLevel> highest = null;
        Vector<NodeBeliefLevel> lowest = null;
        if (isEnabledFriedkin()) {
            highest = friedkinResult.getTopBeliefNode(topN, agents);
            lowest = friedkinResult.getBottomBeliefNode(topN, agents);
            String title = "Friedkin Estimation";
            String description = "Estimating belief propagation based on N. E. Friedkin's theory";
            text += BeliefTextReportGenerator.getTextReport(title, description, highest, lowest, TAB, agentsOrOrg);
        }
        text += "\n";
        return text;
    }


    /**
     * Generate a belief propagation report using the given report style.
     *
     * @param reportStyle       Report options selected by the user.
     * @param progressMonitor   Monitor to report progress to the user.
     * @return                  Results statistics object including html text.
     */
    public Reports.Results generateBeliefPropagationReport(DefaultReportStyle reportStyle, UI_ProgressMonitor progressMonitor) throws InterruptedException, IOException, SAXException {
        OraReport.ReportData reportData = reportStyle.getSelectedReport();

        Reports.Results results = new Reports.Results();

        // With no selected report, the results come back with their default fields and nothing is
        // written.
        if (reportData != null) {
            setMetaMatrix(reportStyle.getFirstOrganization());
            setEnabledFriedkin(reportStyle.isBeliefPropagationFriedkin());

            String textFilename = null;
            try {
                // Set true up front; any exception below turns it false and records the message in
                // log.
                results.isSuccess = true;

                results.txtResults = new String[1];
                results.txtResults[0] = "";

                String html = "";
                // The html path is returned in htmlResults before the file is written.
                textFilename = reportData.filename + ".html";
                results.htmlResults = new String[]{textFilename};

                // Heading information.
                results.txtResults[0] += BeliefTextReportGenerator.getTextHeading(metaMatrix, TAB);
                html += BeliefTextReportGenerator.getHtmlHeading(metaMatrix);

                // Report information.

                this.createDefaultNodeBeliefTrendList(reportStyle.getBeliefPropagationNodesetList());
                this.setNumberOfRankedEntities(reportStyle.getBeliefPropagationRankedEntityParameters().numberOfRankedEntities);

                List<Nodeset> agentNodesets = new ArrayList<Nodeset>();
                // Agent nodesets come before organization nodesets, and this order sets the
                // section order. Types match ignoring case.
                addNodesetsOfType(metaMatrix, "agent", agentNodesets);
                addNodesetsOfType(metaMatrix, "organization", agentNodesets);

                for (DefaultReportStyle.ParameterNode node : reportStyle.getBeliefPropagationBeliefNodeList()) {
                    // Each run replaces friedkinResult, so the sections for one belief are built
                    // right after its run.
                    run(getMetaMatrix().getNode(node.nodeset.id, node.id));
                    for (Nodeset agents : agentNodesets) {
                        results.txtResults[0] += getReportText(agents.getId());
                        html += getReportHtml(agents.getId(), textFilename);
                    }
                }

                results.txtResults[0] += "\n\n"; // txt endings

                // Final HTML endings.
                html += "<br><br></blockquote>\n";

                FileWriter writer = new FileWriter(textFilename);
                writer.write(html);
                writer.flush();
                writer.close();
            } catch (Exception e) {
                results.isSuccess = false;
                results.log = "Error generating report: " + e.toString();
                e.printStackTrace();
            }
        }

        // return report results including HTML.
        return results;
    }

    Nodeset getBeliefNodeset(MetaMatrix metaMatrix) {
        Nodeset beliefClass = metaMatrix.getNodesetByType(BELIEF_TYPE);
        return beliefClass;
    }

    /**
     * Appends to the list given and returns that same list.
     */
    List<Nodeset> addNodesetsOfType(MetaMatrix metaMatrix, String type, List<Nodeset> nodesets) {
        for (Nodeset ns : metaMatrix.getNodesets()) {
            if (ns.getType().equalsIgnoreCase(type)) {
                nodesets.add(ns);
            }
        }

        return nodesets;
    }


    //==============================================================================================

    /**
     * The models we support
     */
    public static enum Models {
        FRIEDKIN, CAST;
    }

    /**
     * Susceptibility and influence values for all nodes in the metaMatrix
     */
    public static class NodeBeliefTrend {
        private final OrgNode node;
        /**
         * Both probabilities default to 0.5 unless the three-argument constructor sets them.
         */
        private double probSusceptible = 0.5;
        private double probInfluential = 0.5;

        public NodeBeliefTrend(OrgNode node) {
            this.node = node;
        }

        public NodeBeliefTrend(OrgNode node, double probSusceptible, double probInfluential) {
           this(node);
           this.probSusceptible = probSusceptible;
           this.probInfluential = probInfluential;
        }

        public OrgNode getNode() {
            return node;
        }

        /**
         * For CAST, a value of 0.5 or more reads as 0.0 and lower values pass through. E.g. the
         * default 0.5 gives 0.0 under CAST and 0.5 under other models.
         */
        public double getProbSusceptible(Models model) {
            if (model == Models.CAST) {
                if (0.5 <= probSusceptible) {
                    return 0.0; // for the CAST model
                }
            }

            return probSusceptible;
        }

        public double getProbInfluential() {
            return probInfluential;
        }
    }

}
