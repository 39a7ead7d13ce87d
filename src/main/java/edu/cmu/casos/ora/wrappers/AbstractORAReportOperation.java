/*
 * Runs one report as a service operation. It builds a report style from the operation's graph
 * files and points the report output at the workspace directory. The format comes from the
 * request, and the subclass adds its own parameters before the report runs. The path returned is
 * the first HTML result, else the first text result, else the planned output name.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;
import edu.cmu.casos.ora.gui.reports.ReportData;
import edu.cmu.casos.ora.gui.reports.ReportsManager;
import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.ReportOperation;
import edu.cmu.casos.util.PreferencesModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Base of the report wrappers: runs one report, named by getReportId, on the operation's graph
 * files, with the request parameters the subclass puts on the report style, and returns where
 * the report output was written.
 */
public abstract class AbstractORAReportOperation extends ReportOperation {

    /**
     * Names the report; it also serves as the output file name inside the workspace.
     */
    public abstract String getReportId();

    /**
     * Called after the report data is set on rs, so it can add or change any setting before the
     * report runs.
     */
    protected abstract void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException;

    @Override
    public String doOperation() throws SORASCSException {
        ORAConstants.configureMeasureScript();
        ServiceReportStyle rs = new ServiceReportStyle();
        try {
            // Any failure while reading the graph files is wrapped in a SORASCSException.
            rs.addMetaMatrices(OraControllerWrapper.getMetaMatricesFromFiles(getGraphFile()));
        } catch (Exception e) {
            throw new SORASCSException("Cannot read the graph files", e);
        }
        Map<String, String> params = new HashMap<String, String>();
        setWorkspace(params);
        ReportData reportData = new ReportData(getReportId());
        // setWorkspace fills params, and the "SORASCS.wkspc" entry names the output directory.
        // With workspace "/w" and id "X" the file is "/w/X". If the entry is missing, the parent
        // is null and the name is just "X".
        reportData.setFilename(new File(params.get("SORASCS.wkspc"), getReportId()).getPath());
        // With no "format" request property, the report is written as HTML.
        reportData.setFormats(getProperties().getProperty("format", "html"));
        rs.setReportData(reportData);
        fillInReportParemeters(getProperties(), rs);

        // Each call builds a new measure model from default preferences, so no state carries over
        // between operations.
        MeasureManagerModel measureModel = new MeasureManagerModel(new OraMeasuresModel(new PreferencesModel(null)), false);
        Reports.Results results = new ReportsManager(measureModel).generateReport(rs);
        if (results == null || !results.isSuccess) {
            throw new SORASCSException("Report " + getReportId() + " was not computed");
        }
        // An HTML list that is missing or empty falls back to the text results. If those are empty
        // too, the planned filename is returned.
        String[] files = results.htmlResults != null && results.htmlResults.length > 0 ? results.htmlResults : results.txtResults;
        return processResult(files != null && files.length > 0 ? files[0] : reportData.getFilename());
    }
}
