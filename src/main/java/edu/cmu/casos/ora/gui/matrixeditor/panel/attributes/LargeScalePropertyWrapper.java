/*
 * Reads one attribute's value per node index from a nodeset, or the node IDs themselves when given
 * the node-ID identity. The constructor resolves the attribute once and records whether it is
 * numeric and single-valued, and the getters use these flags to pick the read call. For list
 * attributes the getters return the first entry. Node-ID mode is marked by a null property: the
 * string getters turn it into the node ID and the number getter into null.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;
import edu.cmu.casos.ora.gui.matrixeditor.panel.controller.NodesetEditorController;

import java.util.List;

public class LargeScalePropertyWrapper {
	private final Nodeset nodeset;
	private final LargeScaleProperty largeScaleProperty;
	private final boolean isNumberValued, isSingleValued;
	private final AppendStrings appendStrings = new AppendStrings();

	public LargeScalePropertyWrapper(Nodeset nodeset, IPropertyIdentity propertyIdentity) throws Exception {
		this.nodeset = nodeset;
		// The node-ID identity is matched by reference and has no stored property, so it is
		// treated as a single text value.
		if (propertyIdentity == NodesetEditorController.NODE_ID) {
			this.largeScaleProperty = null;
			this.isNumberValued = false;
			this.isSingleValued = true;
		} else {
			// An identity naming no attribute in this nodeset fails here rather than on a later
			// read.
			this.largeScaleProperty = nodeset.getNodeProperty(propertyIdentity.getId());
			if (largeScaleProperty == null) {
				throw new Exception("Property does not exist in the nodeset " + propertyIdentity.getId());
			}
			this.isNumberValued = largeScaleProperty.getIdentity().getType().isNumerical();
			this.isSingleValued = largeScaleProperty.getIdentity().isSingleValued();
		}
	}

	/**
	 * Returns null when the node has no value for the attribute; in node-ID mode every node
	 * returns its ID.
	 */
	public String getStringValue(int nodeIndex) {
		if (largeScaleProperty == null) {
			return (nodeset.getNodeId(nodeIndex)); // return the node ID instead
		} else if (!largeScaleProperty.hasValue(nodeIndex))
			return null;
		// return value or first value of list
		return (isSingleValued ? largeScaleProperty.getTextValue(nodeIndex)
				: largeScaleProperty.getTextValues(nodeIndex).get(0));
	}

	public String appendStringValues(int nodeIndex, String delimiter, StringBuilder stringBuilder) {
		return appendStrings.run(nodeIndex, delimiter, stringBuilder);
	}

	/**
	 * Returns null in node-ID mode and for nodes without a value.
	 */
	public Float getNumberValue(int nodeIndex) {
		if (largeScaleProperty == null)
			return null;
		else if (!largeScaleProperty.hasValue(nodeIndex))
			return null;
		return isSingleValued ? largeScaleProperty.getNumberValue(nodeIndex) : largeScaleProperty.getNumberValues(nodeIndex)
				.get(0);
	}

	/**
	 * Returns a Float or a String depending on the attribute type, so callers must check the
	 * runtime type.
	 */
	public Object getFirstValue(int nodeIndex) {
		return isNumberValued ? getNumberValue(nodeIndex) : getStringValue(nodeIndex);
	}

	/**
	 * Concatenates property values.
	 */
	class AppendStrings {
		/**
		 * The builder and delimiter are kept in fields for stringValue to use, and each run
		 * replaces them.
		 */
		private StringBuilder stringBuilder;
		private String delimiter;

		/**
		 * Appends every value of the node, or its ID in node-ID mode, and returns the builder's
		 * whole content, not just the added part.
		 */
		public String run(int nodeIndex, String delimiter, StringBuilder stringBuilder) {
			this.stringBuilder = stringBuilder;
			this.delimiter = delimiter;
			if (largeScaleProperty == null) {
				stringValue(nodeset.getNodeId(nodeIndex)); // just inserts node id in output
			} else {
				List<String> stringValues = largeScaleProperty.getStringValues(nodeIndex);
				for (String value : stringValues) {
					stringValue(value);
				}
			}
			return (stringBuilder.toString());
		}

		/**
		 * A delimiter goes before a value only when the builder already holds text. With delimiter
		 * ';', a builder holding 'a' and values b and c gives 'a;b;c'.
		 */
		private void stringValue(String value) {
			if (stringBuilder.length() > 0)
				stringBuilder.append(delimiter);
			stringBuilder.append(value);
		}
	}
}
