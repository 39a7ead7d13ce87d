package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;
import edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.RecodeOperation.DualArgumentRecoding;
import edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.RecodeOperation.SingleArgumentRecoding;

import java.util.List;

/** Implements the single- and dual-attribute recode operations. */
public class RecodeController {

	/**
	 * Applies the recodings to every node, writing into the new property, which is created if
	 * absent. Rules are tried in list order and each match overwrites the result, so when several
	 * rules match a node the last one wins.
	 */
	public static void runSingleRecoding(Nodeset nodeset, IPropertyIdentity srcIdentity, List<SingleArgumentRecoding> args, IPropertyIdentity newIdentity) throws Exception {
		LargeScaleProperty newProperty = nodeset.getOrCreateNodeProperty(newIdentity);
		LargeScalePropertyWrapper propertyWrapper = new LargeScalePropertyWrapper(nodeset, srcIdentity);

		for (int currentNodeNum = 0; currentNodeNum < nodeset.getSize(); currentNodeNum++) {
			// Get the current value of the current node
			Object srcValue = propertyWrapper.getFirstValue(currentNodeNum);
			// Nodes with no source value are skipped, so their value in the new property is left
			// untouched rather than cleared.
			if (srcValue == null) {
				continue;
			}

			// See if the source value should be recoded
			for (SingleArgumentRecoding recode : args) {
				if (recode.rule.evaluate(srcValue)) {
					// This value should be recoded: clear its current value
					newProperty.clearValues(currentNodeNum);

					// Ignore blank values
					if (recode.recodedValue == null) {
						// A match with a blank recoded value still clears the node, so a blank
						// output removes any value an earlier rule set.
						continue;
					}

					// Set the value of the attribute based on its type
					if (recode.recodedValue instanceof java.lang.Number) {
						Number numberValue = (Number) recode.recodedValue;
						// Numbers are stored as float, so a double or long output is narrowed, for
						// example 0.1 becomes about 0.100000001.
						newProperty.setNumberValue(currentNodeNum, numberValue.floatValue());
					} else {
						// Text attribute
						String stringValue = recode.recodedValue.toString();
						newProperty.addTextValue(currentNodeNum, stringValue);
					}
				}
			}
		}
	}

	/**
	 * Same scheme as the single recoding, but both source values go to the rule, even when one or
	 * both are null, and the rule decides how blanks count.
	 */
	public static void runDualRecoding(Nodeset nodeset, IPropertyIdentity srcIdentity1, IPropertyIdentity srcIdentity2,
			List<DualArgumentRecoding> args, IPropertyIdentity newIdentity) throws Exception {
		LargeScaleProperty newProperty = nodeset.getOrCreateNodeProperty(newIdentity);
		LargeScalePropertyWrapper propertyWrapper1 = new LargeScalePropertyWrapper(nodeset, srcIdentity1);
		LargeScalePropertyWrapper propertyWrapper2 = new LargeScalePropertyWrapper(nodeset, srcIdentity2);

		for (int currentNodeNum = 0; currentNodeNum < nodeset.getSize(); currentNodeNum++) {
			// Get the current value of the current node
			Object srcValue1 = propertyWrapper1.getFirstValue(currentNodeNum);
			Object srcValue2 = propertyWrapper2.getFirstValue(currentNodeNum);
			for (DualArgumentRecoding recode : args) {
				if (recode.rule.evaluate(srcValue1, srcValue2)) {
					// This value should be recoded: clear its current value
					newProperty.clearValues(currentNodeNum);

					// Ignore blank values
					if (recode.recodedValue == null) {
						continue;
					}

					// Set the value of the attribute based on its type
					if (recode.recodedValue instanceof java.lang.Number) {
						Number numberValue = (Number) recode.recodedValue;
						newProperty.setNumberValue(currentNodeNum, numberValue.floatValue());
					} else {
						// Text attribute
						String stringValue = recode.recodedValue.toString();
						newProperty.addTextValue(currentNodeNum, stringValue);
					}
				}
			}
		}
	}

}
