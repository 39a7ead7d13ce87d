package edu.cmu.casos.automap;

import edu.cmu.casos.automap.AutomapConstants.MetaOntology;
import edu.cmu.casos.automap.AutomapConstants.MetaType;

/**
 * Holds one parsed change list row. Every cell is lower-cased and trimmed, and blank optional
 * cells are filled with defaults taken from the current columns. One instance is reused: each
 * initialize call overwrites all derived values.
 */
public class ChangeListLine {
	private final NodeIdCleaner nodeIdCleaner = new NodeIdCleaner();
	private boolean convertMissingCurrentNodeClassToUnknown = true;
	private boolean convertedMissingCurrentNodeClass = false;
	/**
	 * Indexed by ChangeListColumn ordinal; each slot holds the parsed type that the matching
	 * accessor casts to.
	 */
	private final Object[] values = new Object[ ChangeListColumn.values().length ];

	public boolean isConvertMissingCurrentNodeClassToUnknown() {
		return convertMissingCurrentNodeClassToUnknown;
	}

	public void setConvertMissingCurrentNodeClassToUnknown(
			boolean convertMissingCurrentNodeClassToUnknown) {
		this.convertMissingCurrentNodeClassToUnknown = convertMissingCurrentNodeClassToUnknown;
	}

	public void initialize(String[] columns) throws Exception {
		// The input array itself is changed in place by cleanStrings. It must have at least
		// getExpectedLineLength entries, or indexing throws.
		validateAndSetValues(cleanStrings(columns));
	}

	public int getExpectedLineLength() {
		return ChangeListColumn.values().length;
	}

	/**
	 * Converts all values to lower case and removes spaces padding at the beginning or end of each string.
	 * Null values are replaced by empty strings.
	 */
	protected String[] cleanStrings(String[] columns) {
		for (int i = 0; i < columns.length; i++) {
			if (null == columns[i]) {
				columns[i] = "";
			} else {
				columns[i] = columns[i].toLowerCase().trim();
			}
		}
		return columns;
	}

	private void validateAndSetValues(String[] columns) throws Exception {
		// Parse and validate all columns
		values[ChangeListColumn.FREQUENCY.ordinal()] = parseInteger(columns, ChangeListColumn.FREQUENCY);
		// The order matters: the action and current class must be set before the nodeset and
		// new-class defaults below are derived from them.
		values[ChangeListColumn.TOTAL_DEGREE.ordinal()] = parseFloat(columns, ChangeListColumn.TOTAL_DEGREE);
		values[ChangeListColumn.TFIDF.ordinal()] = parseFloat(columns, ChangeListColumn.TFIDF);

		int index = ChangeListColumn.ACTION.ordinal();
		ChangeListAction action = parseAction(columns[ ChangeListColumn.ACTION.ordinal() ]);
		if (action == ChangeListAction.UNRECOGNIZED) {
			throw new Exception("Unrecognized action: " + columns[ ChangeListColumn.ACTION.ordinal() ]);
		}
		values[index] = action;

		// Parse the node class.
		index = ChangeListColumn.CURRENT_NODE_CLASS.ordinal();
		// This call also resets and sets convertedMissingCurrentNodeClass, which the merge check
		// further down reads.
		values[index] = parseCurrentMetaOntology(columns);

		// Current Nodeset Name is optional, and can be derived from the meta ontology (i.e., node class).
		index = ChangeListColumn.CURRENT_NODESET_NAME.ordinal();
		if (columns[index].isEmpty()) {
			// If no current nodeset is defined, then default to the current node class.
			values[index] = values[ ChangeListColumn.CURRENT_NODE_CLASS.ordinal() ];
		} else {
			values[index] = columns[index];
		}

		// Require the Current Node name
		index = ChangeListColumn.CURRENT_NODE_NAME.ordinal();
		if (columns[index].isEmpty()) {
			throw new Exception("Current Node Name is missing.");
		}
		values[index] = columns[index];

		// Parse the type of node
		index = ChangeListColumn.CURRENT_NODE_TYPE.ordinal();
		values[index] = parseMetaType(columns, ChangeListColumn.CURRENT_NODE_TYPE);

		// The New Node name defaults to the Current Node name.
		index = ChangeListColumn.NEW_NODE_NAME.ordinal();
		if (columns[index].isEmpty())
		 {
			// The raw current-name column is copied, so the two stay equal and isChange reports no
			// rename.
			values[index] = columns[ ChangeListColumn.CURRENT_NODE_NAME.ordinal() ];
		} else {
			values[index] = columns[index];
		}

		// Parse the new node class.
		index = ChangeListColumn.NEW_NODE_CLASS.ordinal();
		if (columns[index].isEmpty()) {
			// If this is a merge, require that either the current or new node class be defined.
			if (true == convertedMissingCurrentNodeClass
					&& true == isChange(ChangeListColumn.CURRENT_NODE_NAME, ChangeListColumn.NEW_NODE_NAME)
					&& false == isDelete()) {
				throw new Exception("A merge line must define the Current or New node class.");
			}

			// If no node class was defined, default to the current node class.  Allows for splits
			// or benign renameings, where there is no need to define the new node class.
			values[index] = values[ ChangeListColumn.CURRENT_NODE_CLASS.ordinal() ];
		} else {
			values[index] = parseNewMetaOntology(columns);
		}

		// Parse the new nodeset id value. If it is not defined, check if the node class is changing.
		// If the node class is changing, default to the new node class.  Otherwise,
		// default to the currentNodesetId.
		index = ChangeListColumn.NEW_NODESET_NAME.ordinal();
		if (columns[index].isEmpty()) {
			if (isChange(ChangeListColumn.CURRENT_NODE_CLASS, ChangeListColumn.NEW_NODE_CLASS)) {
				// The MetaOntology object is stored here as well, so the new nodeset name is read
				// through its toString.
				values[index] = values[ ChangeListColumn.NEW_NODE_CLASS.ordinal() ];
			} else {
				values[index] = values[ ChangeListColumn.CURRENT_NODESET_NAME.ordinal() ];
			}
		} else {
			values[index] = columns[index];
		}

		// Parse the type of node
		index = ChangeListColumn.NEW_NODE_TYPE.ordinal();
		if (columns[index].isEmpty()) {
			values[index] = values[ ChangeListColumn.CURRENT_NODE_TYPE.ordinal() ];
		} else {
			values[index] = parseMetaType(columns, ChangeListColumn.NEW_NODE_TYPE);
		}
	}

	/** Returns the enum value associated with the first letter of the parse string. */
	private ChangeListAction parseAction(String string) {
		ChangeListAction action = ChangeListAction.UNRECOGNIZED;
		if (false == string.isEmpty()) {
			for (ChangeListAction result : ChangeListAction.values()) {
				// Only the first character counts, so "delete", "d" and "dxyz" all match the same
				// action, and the first enum constant with that letter wins.
				if (string.charAt(0) == result.letterToMatch) {
					action = result;
					break;
				}
			}
		} else {
			// Set to none if no value was defined. Defer processing the
			// value to another part of the system.
			action = ChangeListAction.NONE;
		}

		return action;
	}

	private int parseInteger(String[] values, ChangeListColumn column) throws Exception {
		int index = column.ordinal();
		int value = 0;
		if (false == values[index].isEmpty()) {
			try {
				// The value is parsed as a float and cut off toward zero: "2.9" gives 2 and "-2.9"
				// gives -2.
				value = (int) Float.parseFloat(values[index]);
			} catch (NumberFormatException e) {
				// Column values are parsed as float, so storing into an Integer or Float slot
				// matches the getters' casts after autoboxing.
				throw new Exception(column.toString() + " is not an integer number.");
			}
		}
		return value;
	}

	private float parseFloat(String[] values, ChangeListColumn column) throws Exception {
		int index = column.ordinal();
		float value = 0;
		if (false == values[index].isEmpty()) {
			try {
				value = Float.parseFloat(values[index]);
			} catch (NumberFormatException e) {
				throw new Exception(column.toString() + " is not a decimal number.");
			}
		}
		return value;
	}

	private MetaOntology parseCurrentMetaOntology(String[] values) throws Exception {
		convertedMissingCurrentNodeClass = false;
		ChangeListColumn column = ChangeListColumn.CURRENT_NODE_CLASS;
		MetaOntology value = MetaOntology.parse(values[column.ordinal()]);
		if (value == MetaOntology.NONE) {
			if (isConvertMissingCurrentNodeClassToUnknown()) {
				convertedMissingCurrentNodeClass = true;
				value = MetaOntology.UNKNOWN;
			} else {
				throw new Exception(column.toString() + " is missing.");
			}
		} else if (value == MetaOntology.UNRECOGNIZED) {
			throw new Exception(column.toString() + " is not recognized.");
		}

		return value;
	}

	private MetaOntology parseNewMetaOntology(String[] values) throws Exception {
		ChangeListColumn column = ChangeListColumn.NEW_NODE_CLASS;
		MetaOntology value = MetaOntology.parse(values[column.ordinal()]);
		if (value == MetaOntology.NONE) {
			throw new Exception(column.toString() + " is missing.");
		} else if (value == MetaOntology.UNRECOGNIZED) {
			throw new Exception(column.toString() + " is not recognized.");
		}

		return value;
	}

	private MetaType parseMetaType(String[] values, ChangeListColumn column) throws Exception {
		int index = column.ordinal();
		MetaType value;
		if (values[index].isEmpty()) {
			value = MetaType.NONE;
		} else {
			value = MetaType.parseByFirstLetter(values[index]);
			if (value == MetaType.UNRECOGNIZED) {
				throw new Exception(column.toString() + " is not recognized.");
			}
		}

		return value;
	}

	/** Returns true if this change list line does not change the node's name, nodeset, nodeclass and type. */
	public boolean isNullOp() {
		// Add and delete always count as real changes, even when current and new values are equal.
		if (ChangeListAction.ADD == getAction()
				|| ChangeListAction.DELETE == getAction()) {
			return false;
		}

		// Check if the current and new values are the same, which is
		// slower than checking the actions.
		boolean isNetlogNullOp =
			!isChange(ChangeListColumn.CURRENT_NODE_NAME, ChangeListColumn.NEW_NODE_NAME)
			&& !isChange(ChangeListColumn.CURRENT_NODE_CLASS, ChangeListColumn.NEW_NODE_CLASS)
			&& !isChange(ChangeListColumn.CURRENT_NODESET_NAME, ChangeListColumn.NEW_NODESET_NAME);

		return (isNetlogNullOp && false == isChange(ChangeListColumn.CURRENT_NODE_TYPE, ChangeListColumn.NEW_NODE_TYPE));
	}

	public boolean isSplit() {
		return (getAction() == ChangeListAction.SPLIT);
	}

	public boolean isAdd() {
		return (getAction() == ChangeListAction.ADD);
	}

	public boolean isDelete() {
		return (getAction() == ChangeListAction.DELETE);
	}

	/**
	 * Returns true if the values of the first column are not the same as the second.
	 * @param col1
	 * @param col2
	 * @return
	 */
	public boolean isChange(ChangeListColumn col1, ChangeListColumn col2) {
		// Compares the stored objects with equals, so a MetaOntology value never equals a String
		// in another column.
		return !values[col1.ordinal()].equals(values[col2.ordinal()]);
	}

	// Accessor methods
	public Integer getFrequency() { return (Integer) values[ ChangeListColumn.FREQUENCY.ordinal()]; }
	public Float getTFIDF() { return (Float) values[ ChangeListColumn.TFIDF.ordinal()]; }
	public Float getTotalDegree() { return (Float) values[ ChangeListColumn.TOTAL_DEGREE.ordinal()]; }

	public ChangeListAction getAction() { return (ChangeListAction) values[ ChangeListColumn.ACTION.ordinal()]; }
	public String getCurrentNodeId() { return values[ ChangeListColumn.CURRENT_NODE_NAME.ordinal()].toString(); }
	public String getNewNodeId() { return values[ ChangeListColumn.NEW_NODE_NAME.ordinal()].toString(); }
	public MetaOntology getCurrentMetaOntology() { return (MetaOntology) values[ ChangeListColumn.CURRENT_NODE_CLASS.ordinal()]; }
	public MetaOntology getNewMetaOntology() { return (MetaOntology) values[ ChangeListColumn.NEW_NODE_CLASS.ordinal()]; }
	public String getCurrentNodesetId() { return values[ ChangeListColumn.CURRENT_NODESET_NAME.ordinal()].toString(); }
	public String getNewNodesetId() { return values[ ChangeListColumn.NEW_NODESET_NAME.ordinal()].toString(); }
	public MetaType getCurrentNodeType() { return (MetaType) values[ ChangeListColumn.CURRENT_NODE_TYPE.ordinal()]; }
	public MetaType getNewNodeType() { return (MetaType) values[ ChangeListColumn.NEW_NODE_TYPE.ordinal()]; }
}
