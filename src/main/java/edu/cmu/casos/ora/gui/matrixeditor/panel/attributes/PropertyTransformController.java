/*
 * Runs a configured transform on a nodeset by dispatching on the operation in the parameters to
 * the algebra, recode or string controller, passing each only the fields that operation uses.
 * Exceptions from those controllers reach the caller, and an operation with no case does nothing.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.metamatrix.Nodeset;

public class PropertyTransformController {
	public static void run(Nodeset nodeset, PropertyTransformParameters parameters) throws Exception {
		switch (parameters.operation) {
			case STRING:
				runStringOperation(nodeset, parameters);
				break;
			case ALGEBRA:
				AlgebraController.run(nodeset, parameters.algebraOperation, parameters.inputIdentities, parameters.outputIdentity);
				break;
			case RECODE_SINGLE:
				// Single recoding reads only the first input identity; dual recoding below reads
				// both the first and the second.
				RecodeController.runSingleRecoding(nodeset, parameters.inputIdentities.first, parameters.singleRecoding, parameters.outputIdentity);
				break;
			case RECODE_DUAL:
				RecodeController.runDualRecoding(nodeset, parameters.inputIdentities.first, parameters.inputIdentities.second, parameters.dualRecoding, parameters.outputIdentity);
				break;
		}
	}

	/**
	 * Dispatches again on the string operation. Concatenate uses both inputs and the delimiter,
	 * split uses the first input, the delimiter and the split part, and copying node IDs needs
	 * only the output.
	 */
	public static void runStringOperation(Nodeset nodeset, PropertyTransformParameters parameters) throws Exception {
		switch (parameters.stringOperation) {
			case CONCATENATE:
				StringController.runConcatenate(nodeset, parameters.inputIdentities.first, parameters.stringDelimiter, parameters.inputIdentities.second, parameters.outputIdentity);
				break;
			case SPLIT:
				StringController.runSplit(nodeset, parameters.inputIdentities.first, parameters.stringDelimiter, parameters.stringSplitPart, parameters.outputIdentity);
				break;
			case COPY_NODE_ID:
				StringController.copyNodeId(nodeset, parameters.outputIdentity);
				break;
		}
	}
}
