package edu.cmu.casos.metamatrix.interfaces;

/**
 * Common to every delta type: each element carries one DynamicOperation.
 */
public interface IDeltaElement {
	public DynamicOperation getOperation();
	public void setOperation(DynamicOperation operation);
}
