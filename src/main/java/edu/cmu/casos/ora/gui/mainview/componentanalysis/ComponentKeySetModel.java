package edu.cmu.casos.ora.gui.mainview.componentanalysis;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Table model whose rows are components, each a list of nodes, with a single read-only column
 * giving the node count.
 */
public class ComponentKeySetModel extends KeySetModel<List<OrgNode>>
{
    /**
     * Matched by identity in getPropertyValue, so this exact instance must be the one returned
     * from getPropertyNames.
     */
    public final static KeySetProperty SIZE = new KeySetProperty( "Size", IPropertyIdentity.Type.NUMBER );

    /**
     * Returns a list of property names which will correspond to the headers in the table.
     *
     * @return a List of {@link edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity}s.
     */
    @Override
    public List<IPropertyIdentity> getPropertyNames()
    {
        // A new list is built on each call, so callers may modify it without affecting the model.
        List<IPropertyIdentity> list = new ArrayList<IPropertyIdentity>();
        list.add( SIZE );
        return list;
    }

    /**
     * Given an object and a property name, that object should return the value that corresponds
     * to that propety name.  Or rather, the model knows how to get the property value from the
     * object given the property identity.
     * <p/>
     * Example:  Given a City object and a populationProperty identity, the model implementor could
     * decide that city.getInhabitants() is what value is to be inserted into the table
     *
     * @param object
     * @param property
     * @return value
     */
    @Override
    public String getPropertyValue(List<OrgNode> object, IPropertyIdentity property)
    {
        // Reference comparison, not equals, so an equal-looking property built elsewhere yields an
        // empty cell.
        if ( property == SIZE ) {
            return String.valueOf( object.size() );
        }
        // Any property other than SIZE shows as an empty string rather than failing.
        return "";
    }

    /**
     * @param originalObject
     * @param property
     * @param value
     * @see KeySetModel#setPropertyValue(Object,edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity,Object)
     */
    @Override
    public void setPropertyValue( List<OrgNode> originalObject, IPropertyIdentity property, Object value )
    {
        // do nothing
    }
}
