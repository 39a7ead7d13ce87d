/*
 * Builds the Measures preferences page from three checkbox controls and, on apply, copies each
 * checkbox's Boolean value into the matching controller setting, choosing the setter by the
 * control's preference.
 */
package edu.cmu.casos.OraUI.preferences;

import edu.cmu.casos.OraUI.OraConstants.Preference;
import edu.cmu.casos.OraUI.controller.OraController;

public class MeasuresPanel extends ControlPanel
{
	public MeasuresPanel(OraController controller)
	{
		super(controller, "Measures");
	}

	protected void createControls()
	{
		controlList.add(new CheckBoxControl(Preference.MEASURES_ONLY_FAST));
		controlList.add(new CheckBoxControl(Preference.MEASURES_NO_SLOW));
		controlList.add(new CheckBoxControl(Preference.MEASURES_PERCENTAGE_SCALE));
	}

	/**
	 * Every control here is a checkbox, so each value is cast to Boolean.
	 */
	public void apply()
	{
		for(IPreferenceControl control : controlList) {
			Boolean value = (Boolean) control.getValue();
			// A control whose preference is not one of these three cases matches no branch and is
			// ignored.
			switch(control.getPreference()) {
				case MEASURES_ONLY_FAST:
					this.oraController.setMeasuresOnlyFast(value);
					break;
				case MEASURES_NO_SLOW:
					this.oraController.setMeasuresNoSlow(value);
					break;
				case MEASURES_PERCENTAGE_SCALE:
					this.oraController.setMeasuresPercentageScale(value);
					break;
			}
		}
	}
}
