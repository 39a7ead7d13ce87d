/*
 * Builds a report parameter page with two integer spinners for the number of trail clusters and of
 * location clusters, which the two getters read back; validation always accepts.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class UniqueTrailsReportPanel extends AbstractReportPanel implements ActionListener {

  private LabeledSpinnerComponent trailClusterSpinner;
  private LabeledSpinnerComponent locationClusterSpinner;



  public static final int LINE_HEIGHT = 20;
  private static final int LINE_SPACE = 10;

  public UniqueTrailsReportPanel(OldWizardMainPanel mainWizard, GenerateReportsDialog generateReportsDialog) {
    super(mainWizard, generateReportsDialog);

    JPanel reportParameterPanel = new JPanel();

    reportParameterPanel.setLayout(new BoxLayout(reportParameterPanel, BoxLayout.Y_AXIS));

    JLabel label = new JLabel("Select the parameters for the Unique Trails report.");
    reportParameterPanel.add(WindowUtils.alignLeft(label));
    reportParameterPanel.add(Box.createVerticalStrut(12));

    trailClusterSpinner = new LabeledSpinnerComponent("Number of trail clusters: ");
    // Starts at 2, with arrows stepping by 1 between 2 and 1000.
    SpinnerModel model = new SpinnerNumberModel(2,
            2,
            1000,
            1);
    trailClusterSpinner.setModel(model);
    reportParameterPanel.add(WindowUtils.alignLeft(trailClusterSpinner));

    reportParameterPanel.add(Box.createVerticalStrut(LINE_SPACE));

    locationClusterSpinner = new LabeledSpinnerComponent("Number of location clusters: ");
    // A separate model instance is needed; reusing the first one would make the two spinners share
    // and change the same value.
    model = new SpinnerNumberModel(2,
            2,
            1000,
            1);
    locationClusterSpinner.setModel(model);
    reportParameterPanel.add(WindowUtils.alignLeft(locationClusterSpinner));

    setLayout(new BorderLayout());
    getContentPanel().add(reportParameterPanel, BorderLayout.NORTH);
  }

  public int getNumberOfTrailClusters() {
    return trailClusterSpinner.getValue();
  }

  public int getNumberOfLocationClusters() {
    return locationClusterSpinner.getValue();
  }


  /**
   * No extra checks are made here; the spinner models alone govern the allowed values.
   */
  @Override
  protected boolean validateUserInput() {
    return true;
  }
}
