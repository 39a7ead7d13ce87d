/*
 * Hosts a MeasureManagerView with its properties tab shown, titled and named "Measures Manager",
 * with a cancel button that reads Close. Callers can hide or show the properties tab, place
 * instructions above the view and read the model back through the view.
 */
package edu.cmu.casos.ora.gui.measuremanager;

import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Window;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class MeasureManagerDialog extends OkayCancelCasosDialog
{

  private final MeasureManagerView measureManagerView;

  public MeasureManagerDialog(final OraController oraController,
      final MeasureManagerModel measureManagerModel)
  {

    // Uses the controller's main frame as the parent window.
    this(oraController.getOraFrame(), oraController, measureManagerModel);

  }

  public MeasureManagerDialog(final Window parent,
      final OraController oraController, final MeasureManagerModel measureManagerModel)
  {

    super(parent, true, oraController.getPreferencesModel());

    measureManagerView = new MeasureManagerView(oraController, measureManagerModel);

    setTitle("Measures Manager");

    setName("Measures Manager");

    measureManagerView.showPropertiesTab();

    setCenterComponent(measureManagerView);

    setCancelButtonText("Close");

  }

  public void hidePropertiesTab()
  {

    measureManagerView.hidePropertiesTab();

  }

  public void showPropertiesTab()
  {

    measureManagerView.showPropertiesTab();

  }

  public void setInstructions(JComponent instructions)
  {

    setNorthComponent(instructions);

  }

  public MeasureManagerModel getMeasureManagerModel()
  {

    // The model comes from the view, which holds the one passed at construction.
    return measureManagerView.getMeasureManagerModel();

  }

  @Override
  protected void setDefaultBounds()
  {

    super.setBounds(0, 0, 600, 800);

  }

}
