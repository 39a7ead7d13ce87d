package edu.cmu.casos.OraUI.MeasureManager;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetProperty;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the measures shown in a {@link KeySetMeasureView}. Among other
 * things, this model keeps track of which measures are currently selected by
 * the user.
 * 
 */
public class KeySetMeasureModel extends KeySetModel<KeySetMeasureItem> {
	public KeySetMeasureModel() {
		// MeasureManagerModel sets this default again when it fills the model, so that call
		// decides the final state.
		super.setDefaultSelectionState(true);
	}

	/**
	 * @param measureID
	 *            - the alphanumeric code that is associated with a given
	 *            measure
	 * @return the measure item with the given alphanumeric code, or null if it
	 *         is not found
	 */
	public KeySetMeasureItem getItem(String measureID) {
		// The match ignores case. If two ids differ only in case, the first in item order wins.
		// Null comes back when nothing matches.
		for (KeySetMeasureItem item : getKeySetItems()) {
			if (item.getMeasure().getId().equalsIgnoreCase(measureID)) {
				return item;
			}
		}

		return null;
	}

	// the constant properties that define the columns in the table view

	public static final KeySetProperty MEASURE_TITLE = new KeySetProperty(
			"Measure Title");

	public static final KeySetProperty FIRST_NAME = new KeySetProperty(
			"First Name");

	public static final KeySetProperty LAST_NAME = new KeySetProperty(
			"Last Name");

	public static final KeySetProperty IS_NETWORK_LEVEL = new KeySetProperty(
			"Network Level");

	public static final KeySetProperty IS_NODE_LEVEL = new KeySetProperty(
			"Node Level");

	public static final KeySetProperty COMPUTATION_TIME = new KeySetProperty(
			"Computation Time");

	public static final KeySetProperty USES_WEIGHTED_DATA = new KeySetProperty(
			"Uses Link Values");

	// implement abstract KeySetModel methods...
	@Override
	public List<IPropertyIdentity> getPropertyNames() {
		// This list order is the column order. The view drops the two name columns, but they stay
		// readable here; selectCentralityMeasures reads LAST_NAME.
		List<IPropertyIdentity> pids = new ArrayList<IPropertyIdentity>();

		pids.add(MEASURE_TITLE);
		pids.add(LAST_NAME);
		pids.add(FIRST_NAME);
		pids.add(IS_NETWORK_LEVEL);
		pids.add(IS_NODE_LEVEL);
		pids.add(COMPUTATION_TIME);
		pids.add(USES_WEIGHTED_DATA);

		return pids;
	}

	@Override
	public String getPropertyValue(KeySetMeasureItem item,
			IPropertyIdentity pid) {
		OraMeasure measure = item.getMeasure();

		// Every value is returned as a string. The level columns are "true" when the output levels
		// contain "graphLevel" or "nodeLevel". An unknown property gives null.
		if (pid.equals(MEASURE_TITLE)) {
			return measure.getFormattedName();
		} else if (pid.equals(IS_NETWORK_LEVEL)) {
			return Boolean.toString(measure.getOutputLevels().contains(
					"graphLevel"));
		} else if (pid.equals(IS_NODE_LEVEL)) {
			return Boolean.toString(measure.getOutputLevels().contains(
					"nodeLevel"));
		} else if (pid.equals(FIRST_NAME)) {
			return measure.getFirstName();
		} else if (pid.equals(LAST_NAME)) {
			return measure.getLastName();
		} else if (pid.equals(COMPUTATION_TIME)) {
			return measure.getTimeComplexity();
		} else if (pid.equals(USES_WEIGHTED_DATA)) {
			return Boolean.toString(measure.usesWeightedData());
		} else {
			return null;
		}
	}

	/**
	 * We do not allow the user to edit the data in the measure table
	 */
	@Override
	public void setPropertyValue(KeySetMeasureItem object, IPropertyIdentity pid,
			Object value) {
	}
}
