/*
 * Answers parameter lookups for a named operation by passing this service and the name to
 * ParameterUtilities.getParametersForMethod.
 */
package edu.cmu.casos.sorascs.services;

/**
 *	Abstract implementation of <code>ISORASCSParameterizedSvc</code>.
 */

public abstract class AbstractParameterizedService extends AbstractSORASCSService implements ISORASCSParameterizedSvc {


	@Override
	public String getParametersForOperation(String operation) {
		return ParameterUtilities.
			getParametersForMethod(this, operation);
	}

}
