/*
 * Report operation whose id is set at construction and can later be replaced; it adds no report
 * parameters.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public class GenericReportServiceWrapper extends AbstractORAReportOperation {

    private String m_report;

    /**
     * Changes the id that getReportId returns from then on.
     */
    public void setReportName(String report) { m_report=report; }

    public GenericReportServiceWrapper(String reportType) { m_report = reportType; }

    @Override
    public String getReportId() { return m_report; }

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
    }

}
