/*
 * Signals a nodeset conflict and keeps the offending nodeset in a public field for the handler.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.INodeset;

public class DuplicateNodesetException extends MetaMatrixException
{
	public INodeset nodeset = null;

    /**
     * Constructor.
     */
    public DuplicateNodesetException(String message, Nodeset nodeset)
    {
        super(message);
        this.nodeset = nodeset;
    }        
}
