/*
 * Lists the algebra operations offered to the user, each tagged with the shape of input it takes
 * and the attribute types it can write. SUBTRACT alone is BINARY, matching AlgebraController's use
 * of exactly a first and second identity, while the others take a MULTI list; every constant
 * allows NUMBER and CATEGORY_NUMBER outputs.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public enum AlgebraOperation {
  SUBTRACT(OperationInputDescription.BINARY,
      IPropertyIdentity.Type.NUMBER, IPropertyIdentity.Type.CATEGORY_NUMBER),
  SUM(OperationInputDescription.MULTI, IPropertyIdentity.Type.NUMBER,
      IPropertyIdentity.Type.CATEGORY_NUMBER),
  MIN(OperationInputDescription.MULTI, IPropertyIdentity.Type.NUMBER,
      IPropertyIdentity.Type.CATEGORY_NUMBER),
  MAX(OperationInputDescription.MULTI, IPropertyIdentity.Type.NUMBER,
      IPropertyIdentity.Type.CATEGORY_NUMBER),
  MULTIPLY(OperationInputDescription.MULTI, IPropertyIdentity.Type.NUMBER,
      IPropertyIdentity.Type.CATEGORY_NUMBER);

  final IPropertyIdentity.Type[] outputTypes;
  final OperationInputDescription inputDescription;

  private AlgebraOperation(final OperationInputDescription inputDescription,
                           final IPropertyIdentity.Type... outputTypes) {
    this.inputDescription = inputDescription;
    this.outputTypes = outputTypes;
  }

}
