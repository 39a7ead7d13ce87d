/*
 * Sets up the content analysis report by copying the request's frequencyAttr value, or "frequency"
 * when absent, onto the style's semantic parameters as the concept frequency attribute id.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

/**
 * Content analysis report; reads the node attribute used as frequency, default "frequency".
 */
public class HotTopicsReportWrapper extends AbstractORAReportOperation {

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
        String fa = properties.getProperty("frequencyAttr", "frequency");
        rs.getContentAnalysisSemanticParameters().conceptFrequencyAttributeId = fa;
    }

    @Override
    public String getReportId() {
        return "contentAnalysis";
    }
}
