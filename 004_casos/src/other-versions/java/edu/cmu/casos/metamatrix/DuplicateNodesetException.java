package edu.cmu.casos.metamatrix;

/**
 * Exception thrown when the MetaMatrix class createNodeset may be creating illegal a perspective.
 */
//======================================================================================================================
public class DuplicateNodesetException extends MetaMatrixException
{
	/**
	 * Public so a handler can read the nodeset given by the thrower; it may be null.
	 */
	public Nodeset nodeset;
	
	//------------------------------------------------------------------------------------------------------------------
	public DuplicateNodesetException(String message, Nodeset nodeset)
	{
		super(message);

		this.nodeset = nodeset;
	}
}
