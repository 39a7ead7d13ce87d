/*
 * Keeps the user's measure selection for the measure manager and the input rows each selected
 * measure will run with. The constructor wraps every measure from the OraMeasuresModel in a
 * KeySetMeasureItem, preselects the defaults and sorts the items by title. The select methods then
 * add or remove items by category text or computation time. Each measure's inputs are held as
 * OraMeasureInputValues, a list of OraMeasureInputValue rows, and each row holds one
 * ParameterValue per declared matrix and scalar parameter. The lookup methods read only the first
 * row, and setGeodesicMeasureOptions rewrites the rows from the radius and inverted choices.
 */
package edu.cmu.casos.ora.gui.measuremanager;

import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MeasureManagerModel {
	private OraMeasuresModel oraMeasuresModel;
	private KeySetMeasureModel keySetModel;
	/**
	 * Only stored and returned here; no method of this class reads it.
	 */
	private boolean percentageScale;

	/**
	 * The key set model must exist before initializeKeySetModel fills it, so it is created first;
	 * passing true preselects every measure that is enabled by default.
	 */
	public MeasureManagerModel(OraMeasuresModel oraMeasuresModel, boolean percentageScale) {
		keySetModel = new KeySetMeasureModel();
		this.oraMeasuresModel = oraMeasuresModel;
		this.percentageScale = percentageScale;
		initializeKeySetModel(true);
	}

	/**
	 * Sets the default selection state before any item is added, then adds one item per measure in
	 * the order getAllMeasures returns them, selecting those enabled by default only when
	 * autoSelect is true.
	 */
	private void initializeKeySetModel(boolean autoSelect) {
		keySetModel.setDefaultSelectionState(autoSelect);

		for (OraMeasure measure : oraMeasuresModel.getAllMeasures()) {
			KeySetMeasureItem item = new KeySetMeasureItem(measure);
			keySetModel.addItem(item);
			if (autoSelect && measure.isEnabledByDefault()) {
				keySetModel.setSelected(item, true, false);
			}
		}

		// Sorting runs after all items are added; String.compareTo is case-sensitive, so a title
		// "Zeta" sorts before "alpha" because uppercase letters have lower char values.
		keySetModel.sort(new Comparator<KeySetMeasureItem>() {
			public int compare(KeySetMeasureItem i1, KeySetMeasureItem i2) {
				String name1 = keySetModel.getPropertyValue(i1, KeySetMeasureModel.MEASURE_TITLE);
				String name2 = keySetModel.getPropertyValue(i2, KeySetMeasureModel.MEASURE_TITLE);
				return name1.compareTo(name2);
			}
		});
	}

	public KeySetMeasureModel getKeySetModel() {
		return keySetModel;
	}

	public List<KeySetMeasureItem> getSelectedMeasures() {
		return keySetModel.getSelectedItems();
	}

	public OraMeasuresModel getOraMeasuresModel() {
		return oraMeasuresModel;
	}

	public void selectAll() {
		keySetModel.setAllItemsSelected(true);
	}

	public void selectNone() {
		keySetModel.setAllItemsSelected(false);
	}

	/**
	 * Only adds to the selection: an item is selected when its LAST_NAME value, once lowercased,
	 * contains "central". For example "Total Degree Centrality" becomes "total degree centrality"
	 * and matches, and nothing already selected is cleared.
	 */
	public void selectCentralityMeasures() {
		for (KeySetMeasureItem item : keySetModel.getKeySetItems()) {
			String measureCategory = keySetModel.getPropertyValue(item, KeySetMeasureModel.LAST_NAME);
			measureCategory = measureCategory.toLowerCase();

			if (measureCategory.contains("central"))
				keySetModel.setSelected(item, true);
		}
	}

	/**
	 * Adds items whose computation time equals the FAST constant's text, ignoring case; every
	 * other item keeps its current state.
	 */
	public void selectFastMeasures() {
		for (KeySetMeasureItem item : keySetModel.getKeySetItems()) {
			String computationTime = keySetModel.getPropertyValue(item, KeySetMeasureModel.COMPUTATION_TIME);
			if (computationTime.equalsIgnoreCase(OraMeasure.Properties.Time.FAST.toString())) {
				keySetModel.setSelected(item, true);
			}
		}
	}

	/**
	 * Unlike selectFastMeasures this can also clear: with select false each SLOW item is
	 * deselected, and the other items are left as they are.
	 */
	public void selectSlowMeasures(boolean select) {
		for (KeySetMeasureItem item : keySetModel.getKeySetItems()) {
			String computationTime = keySetModel.getPropertyValue(item, KeySetMeasureModel.COMPUTATION_TIME);
			if (computationTime.equalsIgnoreCase(OraMeasure.Properties.Time.SLOW.toString())) {
				keySetModel.setSelected(item, select);
			}
		}
	}

	public boolean isPercentageScale() {
		return percentageScale;
	}

	public void setPercentageScale(boolean percentageScale) {
		this.percentageScale = percentageScale;
	}

	/**
	 * Ids come out in the order that getSelectedItems returns the items.
	 */
	public List<String> getSelectedMeasureIds() {
		List<String> ids = new ArrayList<String>();
		for (KeySetMeasureItem item : getKeySetModel().getSelectedItems()) {
			ids.add(item.getMeasure().getId());
		}
		return ids;
	}

	/**
	 * Reads only the first input row of the measure; the result is null when the item has no rows,
	 * for example after setGeodesicMeasureOptions ran with both compute flags false.
	 */
	public List<ParameterValue> getMatrixParameters(String measureId) {
		OraMeasure measure = oraMeasuresModel.getMeasureByID(measureId);
		OraMeasureInputValue value = getMeasureInputValue(measure);
		if (value == null) {
			return null;
		}
		return value.getMatrixParameterValues();
	}

	public List<ParameterValue> getScalarParameters(String measureId) {
		OraMeasure measure = oraMeasuresModel.getMeasureByID(measureId);
		OraMeasureInputValue value = getMeasureInputValue(measure);
		if (value == null) {
			return null;
		}
		return value.getScalarParameterValues();
	}

	public String getDyadLevelOutputLocation(String measureId) {
		OraMeasure measure = oraMeasuresModel.getMeasureByID(measureId);
		OraMeasureInputValue value = getMeasureInputValue(measure);
		if (value == null) {
			return null;
		}
		return value.getDyadOutputLocation();
	}

	public String getDyadLevelOutputFormat(String measureId) {
		OraMeasure measure = oraMeasuresModel.getMeasureByID(measureId);
		OraMeasureInputValue value = getMeasureInputValue(measure);
		if (value == null) {
			return null;
		}
		return value.getDyadOutputFormat();
	}

	/**
	 * Looks the item up by the measure's id and returns row 0 of its input values, which is the
	 * row a new OraMeasureInputValues is seeded with; any later rows are ignored here.
	 */
	public OraMeasureInputValue getMeasureInputValue(OraMeasure oraMeasure) {
		KeySetMeasureItem item = getKeySetModel().getItem(oraMeasure.getId());
		OraMeasureInputValues allValues = item.getInputValues();

		// An emptied list, such as one cleared by setGeodesicMeasureOptions with neither flag set,
		// yields null instead of an index error.
		if (allValues.size() == 0) {
			return null;
		}

		return allValues.get(0);
	}

	/**
	 * Unlike getMeasureInputValue, this checks for an unknown id and returns null, and it returns
	 * the whole collection of rows instead of only the first.
	 */
	public OraMeasureInputValues getMeasureInputValues(String measureId) {
		KeySetMeasureItem item = getKeySetModel().getItem(measureId);
		if (item == null) {
			return null;
		}

		return item.getInputValues();
	}

	/**
	 * Rebuilds the rows of a geodesic measure from the chosen options, appending "inverted" and
	 * "radius" scalar values after the default values each new row gets from its constructor.
	 */
	public static void setGeodesicMeasureOptions(GeodesicOptions options, OraMeasure m,
			OraMeasureInputValues inputValues) {
		// Measures that are not geodesic are left untouched and keep whatever rows they already
		// had.
		if (!m.getProperties().geodesic) {
			return;
		}

		// Existing rows, including the seeded default row, are dropped first, so with both flags
		// false the list ends up empty.
		inputValues.clear();

		// With no radii, a regular-only setting adds one row without the inverted flag; the
		// inverted=0 flag is written only when both variants are wanted.
		if (options.radiusValues.isEmpty()) {
			if (options.computeRegularValues) {
				OraMeasureInputValue inputValue = new OraMeasureInputValue(m);
				if (options.computeInvertedValues) {
					inputValue.addScalarParameterValue(new ParameterValue("inverted", "0"));
				}
				inputValues.add(inputValue);
			}

			if (options.computeInvertedValues) {
				OraMeasureInputValue inputValue = new OraMeasureInputValue(m);
				inputValue.addScalarParameterValue(new ParameterValue("inverted", "1"));
				inputValues.add(inputValue);
			}
		} else {
			// Each radius gives one or two rows, regular before inverted. For example, radii [1,
			// 2] with both flags true give inverted=0/radius=1, inverted=1/radius=1,
			// inverted=0/radius=2 and inverted=1/radius=2.
			for (Integer radius : options.radiusValues) {
				if (options.computeRegularValues) {
					OraMeasureInputValue inputValue = new OraMeasureInputValue(m);
					if (options.computeInvertedValues) {
						inputValue.addScalarParameterValue(new ParameterValue("inverted", "0"));
					}
					inputValue.addScalarParameterValue(new ParameterValue("radius", radius.toString()));
					inputValues.add(inputValue);
				}

				if (options.computeInvertedValues) {
					OraMeasureInputValue inputValue = new OraMeasureInputValue(m);
					inputValue.addScalarParameterValue(new ParameterValue("inverted", "1"));
					inputValue.addScalarParameterValue(new ParameterValue("radius", radius.toString()));
					inputValues.add(inputValue);
				}
			}
		}
	}

	/**
	 * One row of inputs for a measure, holding parallel lists of matrix and scalar parameter
	 * values.
	 */
	public static class OraMeasureInputValue implements Comparable<OraMeasureInputValue> {
		private OraMeasure measure;
		private List<ParameterValue> matrixParameterValues;
		private List<ParameterValue> scalarParameterValues;

		/**
		 * Creates one empty ParameterValue per declared matrix parameter and per scalar parameter,
		 * in the measure's declared order, so index i of each list pairs with parameter i until
		 * extra values are appended.
		 */
		public OraMeasureInputValue(OraMeasure m) {
			this.measure = m;

			matrixParameterValues = new ArrayList<ParameterValue>();
			for (OraMeasure.MatrixParameter mparam : m.getMatrixParameters()) {
				ParameterValue pmatval = new ParameterValue(mparam);
				matrixParameterValues.add(pmatval);
			}

			scalarParameterValues = new ArrayList<ParameterValue>();
			for (OraMeasure.ScalarParameter param : m.getScalarParameters()) {
				ParameterValue pval = new ParameterValue(param);
				scalarParameterValues.add(pval);
			}
		}

		public OraMeasure getMeasure() {
			return measure;
		}

		public List<ParameterValue> getMatrixParameterValues() {
			return matrixParameterValues;
		}

		/**
		 * Matches by parameter name, ignoring case, and returns the first hit, so a declared
		 * parameter is found before an appended one with the same name; returns null when nothing
		 * matches.
		 */
		public ParameterValue getScalarParameterValue(String paramName) {
			for (ParameterValue p : scalarParameterValues) {
				if (p.getParameter().getName().equalsIgnoreCase(paramName))
					return p;
			}
			return null;
		}

		/**
		 * Compares by reference, so only the exact MatrixParameter object from the measure's list
		 * is found; an equal but distinct object gives null.
		 */
		public ParameterValue getMatrixParameterValue(OraMeasure.MatrixParameter matrixParameter) {
			for (ParameterValue mv : matrixParameterValues) {
				if (mv.getParameter() == matrixParameter)
					return mv;
			}
			return null;
		}

		public void setMatrixParameterValues(List<ParameterValue> matrixParameterValues) {
			this.matrixParameterValues = matrixParameterValues;
		}

		public void addMatrixParameterValue(ParameterValue matrixParameterValue) {
			this.matrixParameterValues.add(matrixParameterValue);
		}

		public List<ParameterValue> getScalarParameterValues() {
			return scalarParameterValues;
		}

		public ParameterValue getScalarParameterValue(OraMeasure.ScalarParameter scalar) {
			for (ParameterValue sv : scalarParameterValues) {
				if (sv.getParameter() == scalar)
					return sv;
			}
			return null;
		}

		public void setScalarParameterValues(List<ParameterValue> scalarParameterValues) {
			this.scalarParameterValues = scalarParameterValues;
		}

		public void addScalarParameterValue(ParameterValue scalarParameterValue) {
			this.scalarParameterValues.add(scalarParameterValue);
		}

		public String getDyadOutputLocation() {
			return null;
		}

		public String getDyadOutputFormat() {
			return null;
		}

		/**
		 * Rows are ordered by their measures alone; parameter values play no part in the
		 * comparison.
		 */
		public int compareTo(OraMeasureInputValue o) {
			return this.getMeasure().compareTo(o.getMeasure());
		}
	}

	/**
	 * All the input rows of one measure; iteration, get, size and getValueList all work on the
	 * same internal list.
	 */
	public static class OraMeasureInputValues implements Comparable<OraMeasureInputValues>,
			Iterable<OraMeasureInputValue> {
		private final OraMeasure measure;
		private final List<OraMeasureInputValue> values;

		/**
		 * Seeded with one default row, so a new collection has size 1 and get(0) succeeds until
		 * clear empties it.
		 */
		public OraMeasureInputValues(OraMeasure m) {
			values = new ArrayList<OraMeasureInputValue>();
			this.measure = m;
			values.add(new OraMeasureInputValue(m));
		}

		public OraMeasure getMeasure() {
			return measure;
		}

		public int compareTo(OraMeasureInputValues o) {
			return getMeasure().compareTo(o.getMeasure());
		}

		public Iterator<OraMeasureInputValue> iterator() {
			return values.iterator();
		}

		public void add(OraMeasureInputValue v) {
			values.add(v);
		}

		/**
		 * Appends the other collection's row objects themselves, so both collections then share
		 * those rows.
		 */
		public void addAll(OraMeasureInputValues vs) {
			values.addAll(vs.values);
		}

		public void clear() {
			values.clear();
		}

		public int size() {
			return values.size();
		}

		/**
		 * Removes from the end down to index 1, keeping only row 0. For example, size 3 removes
		 * index 2 and then index 1; an empty list is left as it is because the loop starts at -1.
		 */
		public void trimToFirst() {
			for (int i = values.size() - 1; i > 0; i--) {
				values.remove(i);
			}
		}

		public OraMeasureInputValue get(int index) {
			return values.get(index);
		}

		/**
		 * Returns the internal list itself, so changes made through it, such as by a table
		 * attached to it, change this collection.
		 */
		public List<OraMeasureInputValue> getValueList() {
			return values;
		}
	}

	/**
	 * The value is an Object, so it can hold whatever an editor supplies, such as a Graph chosen
	 * for a matrix parameter or a typed scalar.
	 */
	public static class ParameterValue {
		private OraMeasure.Parameter parameter;
		private Object value;

		/**
		 * Builds a new Parameter from the name alone, so it is not the same object as any
		 * parameter the measure declares, and reference lookups will not find it.
		 */
		public ParameterValue(String parametername, String value) {
			this.parameter = new OraMeasure.Parameter(parametername);
			this.value = new String(value);
		}

		/**
		 * The value stays null until set is called.
		 */
		public ParameterValue(OraMeasure.Parameter p) {
			this.parameter = p;
		}

		public OraMeasure.Parameter getParameter() {
			return parameter;
		}

		public void setParameter(OraMeasure.Parameter parameter) {
			this.parameter = parameter;
		}

		public Object get() {
			return value;
		}

		public void set(Object value) {
			this.value = value;
		}
	}

	/**
	 * Defaults give regular values only with no radii, which setGeodesicMeasureOptions turns into
	 * a single row without the inverted flag.
	 */
	public static class GeodesicOptions {
		public boolean computeRegularValues = true;
		public boolean computeInvertedValues = false;
		/**
		 * final fixes only the list reference; callers fill it with radii, and an empty list means
		 * rows are built without any radius value.
		 */
		public final List<Integer> radiusValues = new ArrayList<Integer>();
	}
}
