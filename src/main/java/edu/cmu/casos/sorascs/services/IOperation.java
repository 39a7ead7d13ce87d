package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

/**************************************************************************
 * Defines the basic operation of a {@see ISORASCSSvc}.
 * 
 * This interface defines the actions used to support that operation.
 *
 **************************************************************************/

public interface IOperation<T> {
	/**
	 * Does the work of this operation and returns T
	 * @return The result of this operation
	 * @throws SORASCSException
	 */
    public T doOperation() throws SORASCSException;
    
    /**
     * Gets the properties for this operation
     * @return The properties associated with this request
     */
    public Properties getProperties();
    
    /**
     * Sets the properties for this operation
     * @param properties A collection of properties to be passed to the underlying services.
     */
    public void setProperties(Properties properties);
    
    /**
     * Returns if this operation is built
     * @return True if the operation is built, false otherwise
     */
    public boolean isBuilt();
    
    /**
     * Performs any post-operation cleanup
     */
    public void cleanup();
    
    
}
