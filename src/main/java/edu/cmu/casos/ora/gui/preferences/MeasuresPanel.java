/*
 * Measures preferences page with three checkboxes whose Boolean values apply passes to the
 * matching OraController setters.
 */
package edu.cmu.casos.ora.gui.preferences;

import edu.cmu.casos.ora.OraPreference;
import edu.cmu.casos.ora.gui.controller.OraController;

public class MeasuresPanel extends ControlPanel {
	
	public MeasuresPanel(OraController oraController) {
		super(oraController, "Measures", "<html>These are general measure settings that apply to all or most measures.");
	}

	@Override
	protected void createControls() {
		controlList.add(new CheckBoxControl(OraPreference.MEASURES_ONLY_FAST));
		controlList.add(new CheckBoxControl(OraPreference.MEASURES_NO_SLOW));
		controlList.add(new CheckBoxControl(OraPreference.MEASURES_PERCENTAGE_SCALE));
	}

	public void apply() {

		for (IPreferenceControl control : controlList) {
			// Every control on this page is a CheckBoxControl, so the cast holds.
			Boolean value = (Boolean) control.getValue();
			switch (control.getPreference()) {
			case MEASURES_ONLY_FAST:
				oraController.setMeasuresOnlyFast(value);
				break;
			case MEASURES_NO_SLOW:
				oraController.setMeasuresNoSlow(value);
				break;
			case MEASURES_PERCENTAGE_SCALE:
				oraController.setMeasuresPercentageScale(value);
				break;
			default:
				break;
			}

		}

	}

}
