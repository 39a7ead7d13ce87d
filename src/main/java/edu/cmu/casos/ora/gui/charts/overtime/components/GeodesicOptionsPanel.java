/*
 * A titled panel of checkboxes and a radius field whose current state is turned into a new
 * MeasureManagerModel.GeodesicOptions each time it is asked. The radius field is read only while
 * its checkbox is checked, and it is parsed as whitespace-separated integers.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * This panel allows the selection of which geodesic measures are computed in a
 * measure computation.
 * 
 */
public class GeodesicOptionsPanel extends WindowUtils.VerticalBoxPanel {
	private final JCheckBox computeRegularCheckBox = new JCheckBox("Compute regular measures", true);
	private final JCheckBox computeInvertedCheckBox = new JCheckBox("Compute inverted measures", false);
	private final JCheckBox computeRadiusCheckBox = new JCheckBox("Compute k-centrality measures with radius:", false);
	private final JTextField radiusTextField = new JTextField();

	public GeodesicOptionsPanel() {
		setBorder(BorderFactory.createTitledBorder("Geodesic measure options:"));
		strut(3);
		alignLeft(computeRegularCheckBox);
		strut(3);
		alignLeft(computeInvertedCheckBox);
		strut(3);
		alignLeft(computeRadiusCheckBox);
		strut(3);
		indentLeft(WindowUtils.wrapTop(radiusTextField), 25);

		// The radius field is enabled or disabled along with the radius checkbox.
		ButtonTriggerEnable.Create(computeRadiusCheckBox, radiusTextField);
	}

	public MeasureManagerModel.GeodesicOptions getGeodesicOptions() {
		MeasureManagerModel.GeodesicOptions gm = new MeasureManagerModel.GeodesicOptions();
		gm.computeRegularValues = computeRegularCheckBox.isSelected();
		gm.computeInvertedValues = computeInvertedCheckBox.isSelected();
		if (computeRadiusCheckBox.isSelected()) {
			// Trimming and splitting on runs of whitespace turns " 1 2  3 " into 1, 2 and 3; a
			// blank field trims to "" and yields one empty token.
			for (String value : radiusTextField.getText().trim().split("\\s+")) {
				// skip the empty token produced by a blank field
				if (value.isEmpty()) {
					continue;
				}
				// A token that is not an integer, such as "2a", makes Integer.valueOf throw
				// NumberFormatException out of this method.
				gm.radiusValues.add(Integer.valueOf(value));
			}
		}
		return gm;
	}

}
