package edu.cmu.casos.logging;

import java.util.Map;

/**
 * This interface is used to provide a way to transfer a map of environment
 * properties.
 *
 */
public interface EnvironmentSetter {

	/**
	 * Sets the environment properties in a class that implements this interface
	 * @param values the environment properties
	 */
	public void setEnvironment( Map<String,String> values );
}
