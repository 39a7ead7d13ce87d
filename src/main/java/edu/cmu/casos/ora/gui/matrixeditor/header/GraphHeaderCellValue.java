package edu.cmu.casos.ora.gui.matrixeditor.header;

import edu.cmu.casos.metamatrix.Nodeset;

/**
 * Special value object for GraphHeaderCells
 */

public class GraphHeaderCellValue
{

    public Nodeset nodeset;
    public boolean selected;
    public String nodeId;

    /**
     * Returns the title of the node in its nodeset.
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Requires nodeset to be set; a null nodeset throws here.
        return this.nodeset.getNodeTitle(nodeId);
    }
}
