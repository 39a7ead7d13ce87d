/*
 * Extends the generic element table model for edges: it puts three fixed columns (source name,
 * target name and value) ahead of the attribute columns the superclass supplies. It reads those
 * three straight from the edge, and only the value column can be written back.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.edgeselector;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.metamatrixelementselector.KeySetMetaMatrixElementModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetProperty;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

public class KeySetEdgeModel extends KeySetMetaMatrixElementModel<Edge> {
    /**
     * The three property constants are matched by reference in the methods below, so a column
     * identity maps to an edge field only when it is one of these exact objects.
     */
    public static final KeySetProperty SOURCE_ID = new KeySetProperty ("Source Node Name");
    public static final KeySetProperty TARGET_ID = new KeySetProperty ("Target Node Name");
    public static final KeySetProperty WEIGHT = new KeySetProperty ("Value", IPropertyIdentity.Type.NUMBER);

    public KeySetEdgeModel () {
    }

    @Override
    public List<IPropertyIdentity> getPropertyNames() {
        // A new list is built on each call: the fixed three come first, then the superclass's
        // attribute identities sorted by id, e.g. Source, Target, Value, then the attributes.
        List<IPropertyIdentity> propertyIds = new ArrayList<>();
        propertyIds.add(SOURCE_ID);
        propertyIds.add(TARGET_ID);
        propertyIds.add(WEIGHT);
        propertyIds.addAll (super.getPropertyNames());
        return propertyIds;
    }

    @Override
    public String getPropertyValue (Edge edge, IPropertyIdentity propertyId) {
        if (SOURCE_ID == propertyId) {
            return edge.getSourceId();
        } else if (TARGET_ID == propertyId) {
            return edge.getTargetId();
        } else if (WEIGHT == propertyId) {
            return edge.getValueString();
        } else {
            // Any other identity is an edge attribute and goes through the generic property
            // lookup.
            return super.getPropertyValue (edge, propertyId);
        }
    }

    @Override
    public void setPropertyValue (Edge edge, IPropertyIdentity propertyId, Object value) {
        // source and target names are read-only
        if (SOURCE_ID == propertyId) {
        } else if (TARGET_ID == propertyId) {
        } else if (WEIGHT == propertyId) {
            // The weight is handed to the edge as text, whatever type the cell produced.
            edge.setValue (value.toString());
        } else {
            // Non-fixed identities are written as ordinary element properties by the superclass.
            super.setPropertyValue(edge, propertyId, value);
        }
    }
}
