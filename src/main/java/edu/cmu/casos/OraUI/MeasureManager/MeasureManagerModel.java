/*
 * Holds the state behind the measure manager dialog. On construction it loads every measure from
 * the OraMeasuresModel, sorts them, wraps each in a KeySetMeasureItem and adds it to one
 * KeySetMeasureModel, which the views share. Selection lives in that key-set model, and the
 * quick-select methods change it by matching the last-name and computation-time text. Each item
 * carries an OraMeasureInputValues list that starts with a single OraMeasureInputValue, which
 * holds one ParameterValue per matrix and scalar parameter. The ID lookups read that first entry.
 */
package edu.cmu.casos.OraUI.MeasureManager;

import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Encapsulates all the data associated with the main dialog window in the Ora
 * UI for managing measures and their parameters....
 * 
 *
 */
public class MeasureManagerModel
{

	// currently available measures...
	private OraMeasuresModel oraMeasuresModel;

	// this is the gui table-like thing that the user will interact with.
	private KeySetMeasureModel keySetModel = new KeySetMeasureModel();

	// do we want to display measure output as actual value or a percentage value?
	private boolean percentageScale = false;

	/**
	 * fills in and initializes the GUI table with the measure data...
	 */
	public MeasureManagerModel(OraMeasuresModel oraMeasuresModel,
			boolean percentageScale_)
	{
		this.oraMeasuresModel = oraMeasuresModel;

		this.percentageScale = percentageScale_;
		// Passing true both sets the default selection state and preselects the measures flagged
		// enabled-by-default.
		initializeKeySetModel(true);
	}

	private void initializeKeySetModel(boolean enable_other_defaults)
	{
		// Replaces the default selection state that the KeySetMeasureModel constructor set to
		// true.
		keySetModel.setDefaultSelectionState(enable_other_defaults);

		List<OraMeasure> measures = oraMeasuresModel.getAllMeasures();
		// The list is sorted in the measures' natural order before any item is added, so items
		// enter the key-set model in that order.
		Collections.sort(measures);

		for (OraMeasure measure : measures)
		{

			KeySetMeasureItem measureItem = new KeySetMeasureItem(measure);

			keySetModel.addItem(measureItem);

			if ((enable_other_defaults) && measure.isEnabledByDefault())
			{
				// Only measures marked enabled-by-default are selected, and only when the defaults
				// flag is true.
				keySetModel.setSelected(measureItem, true, false);
			}
		}
	}

	/** GETTERS **/

	public KeySetMeasureModel getKeySetModel()
	{
		return this.keySetModel;
	}

	public List<KeySetMeasureItem> getSelectedMeasures()
	{
		return keySetModel.getSelectedItems();
	}

	public OraMeasuresModel getOraMeasuresModel()
	{
		return oraMeasuresModel;
	}

	/** QUICK-SELECT BUTTON METHODS **/

	public void selectAll()
	{
		keySetModel.setAllItemsSelected(true);
	}

	public void selectNone()
	{
		keySetModel.setAllItemsSelected(false);
	}

	/**
	 * Adds to the current selection and never deselects anything; the match is case-insensitive,
	 * so a last name such as "Centrality" qualifies.
	 */
	public void selectCentralityMeasures()
	{
		for (KeySetMeasureItem keySetMeasureItem : keySetModel.getKeySetItems())
		{
			String lastName = keySetModel.getPropertyValue(keySetMeasureItem,
					KeySetMeasureModel.LAST_NAME);
			if (lastName.toLowerCase().contains("central"))
			{
				keySetModel.setSelected(keySetMeasureItem, true);
			}
		}
	}

	public void selectFastMeasures()
	{
		for (KeySetMeasureItem keySetMeasureItem : keySetModel.getKeySetItems())
		{
			String compName = keySetModel.getPropertyValue(keySetMeasureItem,
					KeySetMeasureModel.COMPUTATION_TIME);
			// Needs an exact case-insensitive match: "Fast" qualifies but "very fast" does not.
			// Items that do not match keep their current selection.
			if (compName.equalsIgnoreCase("fast"))
			{
				keySetModel.setSelected(keySetMeasureItem, true);
			}
		}
	}

	/**
	 * Unlike the other quick-selects, this one can also deselect; only items whose computation
	 * time is exactly "slow", ignoring case, are changed.
	 */
	public void selectSlowMeasures(boolean shouldBeSelected)
	{
		for (KeySetMeasureItem keySetMeasureItem : keySetModel.getKeySetItems())
		{
			String compName = keySetModel.getPropertyValue(keySetMeasureItem,
					KeySetMeasureModel.COMPUTATION_TIME);
			if (compName.equalsIgnoreCase("slow"))
			{
				keySetModel.setSelected(keySetMeasureItem, shouldBeSelected);
			}
		}
	}

	// GETTERS AND SETTERS

	public boolean isPercentageScale()
	{
		return percentageScale;
	}

	public void setPercentageScale(boolean percentageScale)
	{
		this.percentageScale = percentageScale;
	}

	public List<String> getSelectedMeasureIds()
	{
		// IDs come out in the order that getSelectedItems() returns the selected items.
		List<String> ids = new ArrayList<String>();
		for (KeySetMeasureItem item : getKeySetModel().getSelectedItems())
		{
			ids.add(item.getMeasure().getId());
		}

		return ids;
	}

	public List<ParameterValue> getMatrixParameters(String measureID)
	{
		// The ID is resolved to a measure object first, and the item is then found again by that
		// measure's ID; the null branch applies only when the first input-value entry is null.
		OraMeasure measure = oraMeasuresModel.getMeasureByID(measureID);
		OraMeasureInputValue values = getMeasureInputValue(measure);
		if (values == null)
		{
			return null;
		}
		else
		{
			return values.getMatrixParameterValues();
		}
	}

	public List<ParameterValue> getScalarParameters(String measureID)
	{
		OraMeasure measure = oraMeasuresModel.getMeasureByID(measureID);
		OraMeasureInputValue values = getMeasureInputValue(measure);
		if (values == null)
		{
			return null;
		}
		else
		{
			return values.getScalarParameterValues();
		}
	}

	public String getDyadLevelOutputLocation(String measureID)
	{
		OraMeasure measure = oraMeasuresModel.getMeasureByID(measureID);
		OraMeasureInputValue values = getMeasureInputValue(measure);
		if (values == null)
		{
			return null;
		}
		else
		{
			// getDyadOutputLocation() always returns null, so this method returns null for every
			// measure; the same holds for the output format below.
			return values.getDyadOutputLocation();
		}
	}

	public String getDyadLevelOutputFormat(String measureID)
	{
		OraMeasure measure = oraMeasuresModel.getMeasureByID(measureID);
		OraMeasureInputValue values = getMeasureInputValue(measure);
		if (values == null)
		{
			return null;
		}
		else
		{
			return values.getDyadOutputFormat();
		}
	}

	/**
	 * Assumes there is one and only one input value associated with this measure.
	 * 
	 * @return the first input value of the measure's item
	 */
	public OraMeasureInputValue getMeasureInputValue(OraMeasure measure)
	{
		// The ID match in getItem is case-insensitive; index 0 is the entry that the
		// OraMeasureInputValues constructor adds.
		KeySetMeasureItem item = getKeySetModel().getItem(measure.getId());
		return item.getInputValues().get(0);
	}

	public OraMeasureInputValues getMeasureInputValues(String measureID)
	{
		KeySetMeasureItem item = getKeySetModel().getItem(measureID);
		// Returns null when no item has a matching ID, ignoring case.
		if (item == null)
		{
			return null;
		}
		else
		{
			return item.getInputValues();
		}
	}

	/***** HELPER CLASSES ****/

	public static class ParameterValue
	{
		/**
		 * Pairs a parameter with its string value; the value stays null until set() is called.
		 */
		private OraMeasure.Parameter parameter;
		private String value;

		public ParameterValue(OraMeasure.Parameter parameter)
		{
			super();
			this.parameter = parameter;
		}

		public OraMeasure.Parameter getParameter()
		{
			return parameter;
		}

		public void setParameter(OraMeasure.Parameter parameter)
		{
			this.parameter = parameter;
		}

		public String get()
		{
			return value;
		}

		public void set(String value)
		{
			this.value = value;
		}
	}

	public static class OraMeasureInputValue implements
			Comparable<OraMeasureInputValue>
	{

		private OraMeasure measure;

		private List<ParameterValue> matrixParameterValues;
		private List<ParameterValue> scalarParameterValues;

		public OraMeasureInputValue(OraMeasure measure)
		{
			super();
			this.measure = measure;

			matrixParameterValues = new ArrayList<ParameterValue>();
			// One ParameterValue is created per parameter, in the order the measure lists them,
			// and each starts with a null value.
			for (OraMeasure.MatrixParameter parameter : measure.getMatrixParameters())
			{
				matrixParameterValues.add(new ParameterValue(parameter));
			}

			scalarParameterValues = new ArrayList<ParameterValue>();
			for (OraMeasure.ScalarParameter parameter : measure.getScalarParameters())
			{
				scalarParameterValues.add(new ParameterValue(parameter));
			}
		}

		public OraMeasure getMeasure()
		{
			return measure;
		}

		public List<ParameterValue> getMatrixParameterValues()
		{
			return matrixParameterValues;
		}

		public ParameterValue getMatrixParameterValue(OraMeasure.MatrixParameter parameter)
		{
			for (ParameterValue value : matrixParameterValues)
			{
				// Compares by reference, so only the identical parameter object matches; an equal
				// but distinct object returns null.
				if (value.getParameter() == parameter)
				{
					return value;
				}
			}
			return null;
		}

		public void setMatrixParameterValues(List<ParameterValue> matrixParameterValues)
		{
			// Stores the caller's list itself, so later add calls change that list.
			this.matrixParameterValues = matrixParameterValues;
		}

		public void addMatrixParameterValue(ParameterValue value)
		{
			this.matrixParameterValues.add(value);
		}

		public List<ParameterValue> getScalarParameterValues()
		{
			return scalarParameterValues;
		}

		public ParameterValue getScalarParameterValue(OraMeasure.ScalarParameter parameter)
		{
			for (ParameterValue value : scalarParameterValues)
			{
				if (value.getParameter() == parameter)
				{
					return value;
				}
			}
			return null;
		}

		public void
				setScalarParameterValues(List<ParameterValue> scalarParameterValues)
		{
			this.scalarParameterValues = scalarParameterValues;
		}

		public void addScalarParameterValue(ParameterValue value)
		{
			this.scalarParameterValues.add(value);
		}

		// the dyad-level output location is not tracked here
		public String getDyadOutputLocation()
		{
			return null;
		}

		// the dyad-level output format is not tracked here
		public String getDyadOutputFormat()
		{
			return null;
		}

		/**
		 * Because this {@link OraMeasureInputValue} class implements
		 * {@link Comparable}, this method is usually only used when this class is
		 * included within a Collection that needs to be sorted.
		 */
		@Override
		public int compareTo(OraMeasureInputValue other)
		{
			// Ordering delegates entirely to the measures, so two input values for the same
			// measure compare as equal.
			return getMeasure().compareTo(other.getMeasure());
		}
	}

	/**
	 * A list of input values that starts with exactly one entry for its measure;
	 * KeySetMeasureItem.setInputValues clears it and copies in another list's entries.
	 */
	public static class OraMeasureInputValues extends ArrayList<OraMeasureInputValue>
			implements Comparable<OraMeasureInputValues>
	{

		private OraMeasure measure;

		public OraMeasureInputValues(OraMeasure measure)
		{
			super();

			this.measure = measure;
			this.add(new OraMeasureInputValue(measure));
		}

		public OraMeasure getMeasure()
		{
			return this.measure;
		}

		/**
		 * Because this {@link OraMeasureInputValues} class implements
		 * {@link Comparable}, this method is usually only used when this class is
		 * included within a Collection that needs to be sorted.
		 */
		@Override
		public int compareTo(OraMeasureInputValues other)
		{
			return getMeasure().compareTo(other.getMeasure());
		}

	}
}
