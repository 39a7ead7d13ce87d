/*
 * Shows the selected measure's descriptions and the reports that use it in two HTML labels under
 * bold headings. setMeasure rebuilds both labels from the measure and from the reports the model's
 * measures model returns for it, so a model must be supplied, through the constructor or
 * setMeasureManagerModel, before a new measure is set.
 */
package edu.cmu.casos.ora.gui.measuremanager;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraReport;

import java.util.List;

import javax.swing.JLabel;

public class MeasureDescriptionPanel extends WindowUtils.VerticalBoxPanel
{

  /**
   * Null after the no-arg constructor; setMeasure dereferences it, so setMeasureManagerModel must
   * be called first.
   */
  private MeasureManagerModel measureManagerModel;

  private OraMeasure oraMeasure;

  private final JLabel descriptionArea;

  private final JLabel reportListArea;

  public MeasureDescriptionPanel()
  {

    this(null);

  }

  public MeasureDescriptionPanel(MeasureManagerModel measureManagerModel)
  {

    super();

    this.measureManagerModel = measureManagerModel;

    this.descriptionArea = new JLabel();

    this.reportListArea = new JLabel();

    layoutControls();

  }

  private void layoutControls()
  {

    alignLeft("<html><b>Description:");

    strut(3);

    alignLeft(descriptionArea);

    strut(5);

    alignLeft("<html><b>Reports using the measure:");

    strut(3);

    alignLeft(reportListArea);

  }

  public void setMeasureManagerModel(final MeasureManagerModel measureManagerModel)
  {

    this.measureManagerModel = measureManagerModel;

  }

  public void setMeasure(final OraMeasure measure)
  {

    // Only refresh when the measure changes.

    if (measure != this.oraMeasure)
    {

      // The check above compares references, so a different but equal measure object still
      // rebuilds the labels.
      this.oraMeasure = measure;

      StringBuilder builder = new StringBuilder();

      builder.append("<html>");

      for (String description : measure.getDescriptions())
      {

        // Each description becomes its own paragraph, so a measure with three descriptions shows
        // three stacked paragraphs.
        builder.append("<p>" + description + "</p>");

      }

      builder.append("</html>");

      descriptionArea.setText(builder.toString());

      List<OraReport> reports = measureManagerModel.getOraMeasuresModel().getReportsForMeasure(measure);

      if (reports.isEmpty())
      {

        // Shown as plain text rather than HTML, so the label reads exactly "None".
        reportListArea.setText("None");

      }
      else
      {

        // The reports are joined with ", " into one HTML string.
        reportListArea.setText("<html>" + StringUtils.concatenate(", ", 100, reports));

      }

      // Label text changes can change preferred sizes, so layout is redone before repainting.
      this.validate();
      this.repaint();

    }

  }

}
