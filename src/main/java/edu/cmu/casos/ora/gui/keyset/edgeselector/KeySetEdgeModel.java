/*
 * Presents a graph's edges as key-set rows with three columns: source, target and link value. Two
 * view flags change what those cells show. Only the link value can be written back.
 */
package edu.cmu.casos.ora.gui.keyset.edgeselector;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

public class KeySetEdgeModel extends KeySetModel<Edge>
{
    /**
     * Properties are matched by reference in getPropertyValue and setPropertyValue, so only these
     * exact constants select a column.
     */
    public static final KeySetProperty SOURCE_ID = new KeySetProperty("Source Node ID", IPropertyIdentity.Type.CATEGORY_TEXT);
    public static final KeySetProperty TARGET_ID = new KeySetProperty("Target Node ID", IPropertyIdentity.Type.CATEGORY_TEXT);
    public static final KeySetProperty WEIGHT = new KeySetProperty("Link Value", IPropertyIdentity.Type.NUMBER);

    /**
     * When true, every link value is displayed as "1".
     */
    private boolean binaryView = false;
    /**
     * When true, source and target cells show node IDs; when false, they show node titles.
     */
    private boolean displayNodeNames = true;
    public boolean isBinaryView()
	{
		return binaryView;
	}
	public void setBinaryView(boolean binaryView)
	{
		this.binaryView = binaryView;
	}
	public void setDisplayNodeNames( boolean displayNodeNames)
	{
		this.displayNodeNames = displayNodeNames;
	}
	public boolean isDisplayNodeNames()
	{
		return displayNodeNames;
	}
	@Override
    public List<IPropertyIdentity> getPropertyNames()
    {
        // Builds a new list on each call in a fixed column order: source, target, weight.
        List<IPropertyIdentity> propertyIdentities = new ArrayList<IPropertyIdentity>();
        propertyIdentities.add(SOURCE_ID);
        propertyIdentities.add(TARGET_ID);
        propertyIdentities.add(WEIGHT);

        return propertyIdentities;
    }

    @Override
    public String getPropertyValue(Edge edge, IPropertyIdentity id)
    {
        if( id == SOURCE_ID)
            return isDisplayNodeNames() ? edge.getSourceId() : edge.getSourceNode().getTitle();
        
        else if( id == TARGET_ID)
            return isDisplayNodeNames() ? edge.getTargetId() : edge.getTargetNode().getTitle();
        
        else if( id == WEIGHT)
        {
        	// Binary view shows presence only, so an edge of value 2.5 displays as "1".
        	if(isBinaryView()) return "1";
        	else return edge.getValueString();
        }
        // Any identity other than the three constants yields null.
        return null;
    }

    @Override
    public void setPropertyValue(Edge edge, IPropertyIdentity identity, Object value)
    {
        // Writes to source and target are ignored, which keeps edge endpoints fixed.
        if( identity == SOURCE_ID) {}
        else if( identity == TARGET_ID) {}
        else if( identity == WEIGHT)
        {
            // A null value leaves the weight unchanged; otherwise the value's string form is
            // stored.
            if( value != null) edge.setValue(value.toString());
        }
    }
}
