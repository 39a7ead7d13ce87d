/*
 * Collects the model settings: model type, number of dimensions, and two lists of numbers,
 * Minkowski powers and attenuations, typed as text. getParameters parses each text field into a
 * sorted float array. validateParameters runs the same parsing into a scratch parameter object and
 * shows an error dialog when either list fails to parse. The controls exist only after
 * createControls has run.
 */
package edu.cmu.casos.scm.wizard;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.scm.ModelType;
import edu.cmu.casos.scm.SCMDimension;
import edu.cmu.casos.scm.SCMInputParameters;

import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ModelParametersPanel extends WindowUtils.VerticalBoxPanel {
	protected JComboBox<ModelType> modelTypeSelector;
	protected JComboBox<SCMDimension> dimensionSelector;
	protected JTextField minkowskiPowerField;
	protected JTextField attenuationField;
	
	public void createControls() {
		dimensionSelector = new JComboBox<>(SCMDimension.values());
		dimensionSelector.setSelectedItem(SCMDimension.TWO);
		// The default text has no colon, so it goes to the list parser rather than the range form.
		minkowskiPowerField = new JTextField(".7 1 2 3");
		attenuationField = new JTextField(".7 1 2 3");
		modelTypeSelector = new JComboBox<>(ModelType.values());
		
		WindowUtils.VerticalFormPanel panel = new WindowUtils.VerticalFormPanel(5, 5, -2.0, -1.0);
		panel.addRow("Type:", modelTypeSelector);
		panel.addRow("Dimensions:", WindowUtils.wrapLeft(dimensionSelector));
		panel.addRowFill("Minkowski power values:", minkowskiPowerField);
		panel.addRowFill("Attenuation values:", attenuationField);
		
		alignLeft(panel);
	}
	
	public void addModelTypeItemListener(ItemListener listener) {
		modelTypeSelector.addItemListener(listener);
	}
	
	public void removeModelTypeItemListener(ItemListener listener) {
		modelTypeSelector.removeItemListener(listener);
	}
	
	public boolean validateParameters() {
		// A scratch object keeps validation from touching the caller's parameters; a parse failure
		// shows up as a null array.
		SCMInputParameters params = new SCMInputParameters();
		getParameters(params);
		if (params.minkowskiPowerValues==null) {
			JOptionPane.showMessageDialog(this, "<html>Error in Minkowksi power settings." +
					"<br>Values must be real numbers and separated by semi-colons (;) or spaces.", "Minkowski Power Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (params.attenuationValues==null) {
			JOptionPane.showMessageDialog(this, "<html>Error in Attenuation settings." +
					"<br>Values must be real numbers and separated by semi-colons (;) or spaces.", "Minkowski Power Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	public void getParameters(SCMInputParameters params) {
		// Stores the enum's numeric dimension, not the enum itself.
		params.dimensions = ((SCMDimension)dimensionSelector.getSelectedItem()).getDimension();
		params.modelType = (ModelType) modelTypeSelector.getSelectedItem();
		params.minkowskiPowerValues =parseNumericalParameter(minkowskiPowerField.getText());
		params.attenuationValues = parseNumericalParameter(attenuationField.getText());		
	}
	
	/**
	 * Returns the values sorted ascending, or null on any parse error. "1:0.5:2" gives 1, 1.5, 2.
	 * Float steps can build up rounding error, so the end value may be missed, and an increment of
	 * zero or less with from <= to is a parse error.
	 */
	private float[] parseNumericalParameter(String value) {
		float[] parsedValues = null;
		try {
			List<Float> listParsedValues = new ArrayList<Float>();
			// Exactly three colon-separated parts means a from:increment:to range; any other
			// count, including a single value, goes to the list parser.
			String[] comps = value.split(":");
			if (comps.length==3) {
				float from = Float.valueOf(comps[0].trim());
				float increment = Float.valueOf(comps[1].trim());
				float to = Float.valueOf(comps[2].trim());
				// When from exceeds to, the loop runs zero times, so a non-positive increment is
				// allowed then and yields an empty array rather than an endless loop.
				if (increment <= 0 && from <= to)
					throw new NumberFormatException("Increment must be positive: " + value);
				// Example: 2:1:4 adds 2, 3 and 4; 0:0.3:1 adds 0, 0.3, 0.6 and 0.9, then stops
				// because the next value passes 1.
				for (float i=from; i<=to; i+=increment) {
					listParsedValues.add(i);
				}
			} else {
				listParsedValues = StringUtils.splitToFloats(value);
			}
			parsedValues = new float[listParsedValues.size()];
			for (int i=0;i<parsedValues.length;i++)
				parsedValues[i] = listParsedValues.get(i);
			Arrays.sort(parsedValues);
		} catch (Exception ex) {
			// for possible parsing error
			ex.printStackTrace();
		}
		// Stays null if any step threw, which validateParameters reports as a format error.
		return parsedValues;
	}
	
	public ModelType getSelectedModelType() {
		return (ModelType) modelTypeSelector.getSelectedItem();
	}
}
