/*
 * Supplies the "qap" report id and copies none of the request parameters onto the report style.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public class QAPAnalysisReportWrapper
        extends AbstractORAReportOperation {

    @Override
    public String getReportId() {
        return "qap";
    }

    @Override
    protected void fillInReportParemeters(Properties params,
            ServiceReportStyle rs) throws SORASCSException {


    }
}
