/*
 * Turns the text parameters of a missing-links report request into settings on the report style.
 * The graph, the inference switches and an optional attribute id are copied first. Then the
 * correlation measure ids are collected from a run of numbered keys, and the input network ids are
 * gathered. Replication settings are applied last, and only when a replication count is supplied.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.reports.IReport;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class MissingLinksReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() {
        return "missingLinks";
    }

    @Override
    protected void fillInReportParemeters(Properties params, ServiceReportStyle rs)
            throws SORASCSException {

        final Graph g = CASOSParameterUtilities.getGraph(params, rs);
        rs.setMissingLinksSelectedGraph(g);

        // Boolean.valueOf gives true only for "true" in any letter case, so a missing flag or any
        // other text leaves the option off.
        rs.setMissingLinksUniformRandomLinks(Boolean.valueOf(params.getProperty("uniformRandom", "false")));

        rs.setMissingLinksPopularity(Boolean.valueOf(params.getProperty("popularity", "false")));
        rs.setMissingLinksHeidarianBalance(Boolean.valueOf(params.getProperty("heidarian", "false")));
        rs.setMissingLinksHeidarianBalanceToQuiesence(Boolean.valueOf(params.getProperty("quiesce", "false")));
        rs.setMissingLinksAttribute(Boolean.valueOf(params.getProperty("shared", "false")));
        // The attribute id is read only when the "shared" flag turned the attribute option on;
        // otherwise the style's attribute id is left unset here.
        if (rs.isMissingLinksAttribute()) {
            rs.setMissingLinksAttributeId(params.getProperty("attribute"));
        }
        final List<String> correlationMeasures = new LinkedList<String>();
        // An unnumbered "correlation" key is read first, followed by correlation0, correlation1
        // and so on. When it is absent, reading starts at correlation0. The run stops at the first
        // missing index, so correlation0 and correlation2 without correlation1 yield only the
        // first.
        String cor = params.getProperty("correlation");
        int index = 0;
        if (cor == null) {
            cor = params.getProperty("correlation" + index++);
        }
        while (cor != null) {
            // valueOf needs the exact constant name and throws IllegalArgumentException for any
            // other text. For example, correlation0=Expertise and correlation1=Similarity add the
            // ids of the "correlationExpertise" and "correlationSimilarity" measures.
            final IReport.CorrelationT correlation =
                    IReport.CorrelationT.valueOf(cor);

            switch (correlation) {
                case Distinctiveness:
                    correlationMeasures.add(OraControllerWrapper.getOraController()
                            .getMeasureManagerModel().getOraMeasuresModel()
                            .getMeasureByID("correlationDistinctiveness").getId());
                    break;
                case Expertise:
                    correlationMeasures.add(OraControllerWrapper.getOraController()
                            .getMeasureManagerModel().getOraMeasuresModel()
                            .getMeasureByID("correlationExpertise").getId());
                    break;
                case Resemblence:
                    correlationMeasures.add(OraControllerWrapper.getOraController()
                            .getMeasureManagerModel().getOraMeasuresModel()
                            .getMeasureByID("correlationResemblence").getId());
                    break;
                case Similarity:
                    correlationMeasures.add(OraControllerWrapper.getOraController()
                            .getMeasureManagerModel().getOraMeasuresModel()
                            .getMeasureByID("correlationSimilarity").getId());
                    break;

            }
            cor = params.getProperty("correlation" + index++);
        }
        rs.setMissingLinksCorrelationMeasures(correlationMeasures);

        final List<String> nws = new LinkedList<String>();
        final List<Graph> networks = CASOSParameterUtilities.getNetworks(params, "network", rs);
        for (Graph graph : networks) {
            nws.add(graph.getId());
        }
        rs.setMissingLinksInputGraphs(nws);
        // Replication analysis is switched on just by the presence of numReplications. Both
        // numbers go through Integer.valueOf, so non-numeric text throws NumberFormatException,
        // and percentToRemove falls back to 10 when absent.
        rs.setMissingLinkReplicationAnalysis(params.getProperty("numReplications") != null);
        if (rs.isMissingLinkReplicationAnalysis()) {
            rs.setMissingLinkReplicationCount(Integer.valueOf(params.getProperty("numReplications", "100")));
            rs.setMissingLinkReplicationPercentLinksToRemove(Integer.valueOf(params.getProperty("percentToRemove", "10")));
        }
    }
}
