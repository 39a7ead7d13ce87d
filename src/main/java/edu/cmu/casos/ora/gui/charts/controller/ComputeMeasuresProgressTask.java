/*
 * Runs a measure computation on a background worker while a progress window is shown. Each
 * `execute` overload stores a report style and a series in fields, then hands off to the
 * two-argument style version, which starts the worker and makes the window visible. On the worker
 * thread, an ORA script is written from the report style and the measure manager model. That
 * script text, the series and the inherited work queue go to `Measures.computeMeasures`, whose
 * result becomes the task's result.
 */
package edu.cmu.casos.ora.gui.charts.controller;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.reports.OraScriptFileWriter;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;

import java.awt.Component;
import java.io.StringWriter;

public class ComputeMeasuresProgressTask extends UI_SimpleProgressTask<Measures.ComputeMeasuresResult, Void> {

  private final MeasureManagerModel measureModel;
  private DefaultReportStyle reportStyle;
  private IMetaMatrixSeries series;

  public ComputeMeasuresProgressTask(Component parent, MeasureManagerModel measureModel) {
    super(parent, "ORA is running...", "Computing measures...");
    this.measureModel = measureModel;
  }

  /**
   * Both fields are assigned before `super.execute()` because `doInBackground` reads them on the
   * worker thread; setting them afterwards could let the worker see stale or null values.
   */
  public void execute(DefaultReportStyle reportStyle, IMetaMatrixSeries series) {
    this.series = series;
    this.reportStyle = reportStyle;
    super.execute();
    setVisible(true);
  }

  public void execute(TransformParameters transformParameters, IMetaMatrixSeries series) {
    // Wraps the transform parameters in a fresh default style, so a call through this overload
    // never reuses a style from an earlier run.
    this.reportStyle = new DefaultReportStyle();
    this.reportStyle.setTransformParameters(transformParameters);
    execute(this.reportStyle, series);
  }

  public void execute(IMetaMatrixSeries series) {
    this.reportStyle = new DefaultReportStyle();
    execute(this.reportStyle, series);
  }

  @Override
  protected Measures.ComputeMeasuresResult doInBackground() throws Exception {
    OraScriptFileWriter oraScriptFileWriter = new OraScriptFileWriter(reportStyle, measureModel);
    StringWriter scriptWriter = oraScriptFileWriter.createORAScript();
    return Measures.computeMeasures(series, scriptWriter.toString(), workQueue);
  }

  /**
   * Overridden with an empty body, so finishing the task triggers no further work in this class.
   */
  @Override
  protected void done() {
  }

}
