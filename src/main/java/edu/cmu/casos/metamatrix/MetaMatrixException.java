package edu.cmu.casos.metamatrix;

/**
 * A metamatrix exception.
 * 
 */
public class MetaMatrixException extends Exception {

	/**
	 * Creates a new metamatrix exception with a message.
	 * @param msg			message to include
	 */
	public MetaMatrixException(String msg)
	{
		// Message only; no cause is chained.
		super(msg);
	}
	
}
