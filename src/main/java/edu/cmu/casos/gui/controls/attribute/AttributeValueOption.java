/*
 * Names two attribute-value choices: include a blank value, use bins.
 */
package edu.cmu.casos.gui.controls.attribute;

public enum AttributeValueOption {
	INCLUDE_BLANK,

	USE_BINS
}
