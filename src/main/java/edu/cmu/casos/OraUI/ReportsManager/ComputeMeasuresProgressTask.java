/*
 * Runs a measure computation on a background worker behind a progress dialog. The three execute
 * overloads all end in the style-and-series form, which stores both values, starts the worker and
 * shows the dialog. doInBackground then writes an ORA script from the stored style and the measure
 * model, and passes it, the series and the work queue to Measures.computeMeasures.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.oradll.Measures;

import java.awt.Component;
import java.io.StringWriter;

public class ComputeMeasuresProgressTask extends UI_SimpleProgressTask<Measures.ComputeMeasuresResult,Void> {

    private DefaultReportStyle reportStyle;

    private IMetaMatrixSeries series;

    private final MeasureManagerModel measureModel;


    public ComputeMeasuresProgressTask(Component parentComponent, MeasureManagerModel measureModel) {
        super(parentComponent, "ORA is running...", "Running...");
        this.measureModel = measureModel;
    }

    public void execute(DefaultReportStyle reportStyle, IMetaMatrixSeries series) {
        // Both fields are set before super.execute, because doInBackground reads them on the
        // worker thread.
        this.reportStyle = reportStyle;
        this.series = series;
        super.execute();
        setVisible(true);
    }

    public void execute(TransformParameters transformParameters, IMetaMatrixSeries matrixSeries) {
        DefaultReportStyle aStyle = new DefaultReportStyle();
        aStyle.setTransformParameters(transformParameters);
        execute(aStyle, matrixSeries);
    }

    public void execute(IMetaMatrixSeries matrixSeries) {
        execute(new DefaultReportStyle(), matrixSeries);
    }

    protected Measures.ComputeMeasuresResult doInBackground() throws Exception {
        OraScriptFileWriter writer = new OraScriptFileWriter(reportStyle, measureModel);
        StringWriter script = writer.createORAScript();
        return Measures.computeMeasures(series, script.toString(), workQueue);
    }

    /**
     * Empty, so this class does nothing with the result once the computation ends.
     */
    protected void done() {}
}
