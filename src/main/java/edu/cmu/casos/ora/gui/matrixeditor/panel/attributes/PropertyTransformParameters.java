/*
 * Carries one transform's settings from the panel to the controller. The operation and output
 * identity are fixed at construction, and the other fields are filled as the operation needs.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.List;

/**
 * Combines the parameters of a transform operation; which fields are used depends on the operation.
 */
public class PropertyTransformParameters {
	public final PropertyTransformOperation operation;

	public InputIdentities inputIdentities;

	/**
	 * The controller reads these only for STRING operations, and reads the split part only when
	 * splitting.
	 */
	public StringController.StringOperation stringOperation;
	public String stringDelimiter;
	public StringController.SplitPart stringSplitPart;

	public AlgebraOperation algebraOperation;

	/**
	 * Recode lists for RECODE_SINGLE and RECODE_DUAL respectively; the controller passes each only
	 * to its own operation.
	 */
	public List<RecodeOperation.SingleArgumentRecoding> singleRecoding;
	public List<RecodeOperation.DualArgumentRecoding> dualRecoding;

	public final IPropertyIdentity outputIdentity;

	public PropertyTransformParameters(PropertyTransformOperation operation, IPropertyIdentity identity) {
		this.operation = operation;
		this.outputIdentity = identity;
	}
}
