package edu.cmu.casos.metamatrix;

/**
 * Exception thrown when MetaMatrix.createNetwork for a Graph having the same id.
 */
//======================================================================================================================
public class DuplicateGraphException extends MetaMatrixException
{
	//------------------------------------------------------------------------------------------------------------------
	public DuplicateGraphException(String message)
	{
		// Carries only the message; no reference to the existing graph is kept.
		super(message);
	}
}
