/*
 * Lists the transform operations, each with its tab label and the output attribute types it may
 * create. The declaration order is the tab order, because the panel maps tab indexes to ordinals,
 * so reordering the entries moves the tabs.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public enum PropertyTransformOperation {
	STRING("String Rules", IPropertyIdentity.Type.TEXT, IPropertyIdentity.Type.CATEGORY_TEXT, IPropertyIdentity.Type.URI, IPropertyIdentity.Type.DATE),
	ALGEBRA("Algebra Rules", IPropertyIdentity.Type.NUMBER, IPropertyIdentity.Type.CATEGORY_NUMBER),
	RECODE_SINGLE("Recode - Single", IPropertyIdentity.Type.values()),
	RECODE_DUAL("Recode - Dual", IPropertyIdentity.Type.values());

	final String label;
	final IPropertyIdentity.Type[] outputTypes;

	PropertyTransformOperation(String label, IPropertyIdentity.Type... outputTypes) {
		this.label = label;
        this.outputTypes = outputTypes;
	}
}
