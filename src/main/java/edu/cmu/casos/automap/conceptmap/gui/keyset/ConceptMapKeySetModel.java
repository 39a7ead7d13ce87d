package edu.cmu.casos.automap.conceptmap.gui.keyset;

import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.conceptmap.ConceptMap;
import edu.cmu.casos.automap.conceptmap.StandardProperty;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * KeySet grid model that displays the elements in a ConceptMap.
 * The KeySet grid is a list of ConceptMap items and each item can have a column of key-value properties.
 * The first set of columns will display fixed properties found in all ConceptMap items.
 * The last set of columns will display the same column structure for each item.
 */
public class ConceptMapKeySetModel extends KeySetModel<MetaMatrixElement> {
    
    /**
     * Columns are matched by reference in getPropertyValue, so these exact instances must be the
     * ones placed in the column list.
     */
    public static KeySetProperty CONCEPT_FROM = new KeySetProperty("conceptFrom");
    public static KeySetProperty CONCEPT_TO = new KeySetProperty("conceptTo");
    public static KeySetProperty META_ONTOLOGY = new KeySetProperty("metaOntology");
    public static KeySetProperty NODE_TYPE = new KeySetProperty("nodeType");
    
    private List<KeySetProperty> propertyList = new ArrayList<KeySetProperty>();
    private final StringBuilder stringBuilder = new StringBuilder();
    
    public void initialize(ConceptMap conceptMap){
        // Clearing first lets the model be re-initialized for another concept map without keeping
        // custom columns from the previous one.
        propertyList.clear();
        
        // Add the fixed set of columns
        propertyList.add(CONCEPT_FROM);
        propertyList.add(CONCEPT_TO);
        propertyList.add(META_ONTOLOGY);
        propertyList.add(NODE_TYPE);
        
        //
        // Add a column that displays a standard or user-defined property for each element in the concept map.
        // Map the node property from the concept map into a KeySetProperty which the keyset will use.
        List<String> sortedPropertyNames = conceptMap.getNodesetPropertIds();
        // Custom columns follow the fixed ones in the order the concept map returns the property
        // ids.
        for(String propertyName:sortedPropertyNames){
            // Skip standard properties
            // Only need to check NODE_TYPE since the remaining standard properties are always added in the fixed set of columns
            if (StandardProperty.NODE_TYPE.isMatchingId(propertyName))
                continue;
            // Now we have a custom property found in the nodes.
            // We will add a dynamic column for it.
            propertyList.add(new KeySetProperty(propertyName));
        }
    }

    @Override
    public List<IPropertyIdentity> getPropertyNames() {
        List<IPropertyIdentity> names = new ArrayList<IPropertyIdentity>();
        for (KeySetProperty prop : propertyList) {
            names.add(prop);
        }
        return names;
    }

    @Override
    public String getPropertyValue(MetaMatrixElement item, IPropertyIdentity propertyName)
    {
        if( item instanceof OrgNode){
            OrgNode bean = (OrgNode)item;
            // Identity comparison is used, so a different KeySetProperty with the same id falls
            // through to the custom property lookup.
            if(CONCEPT_FROM == propertyName){
                return bean.getId();
            }
            else if(CONCEPT_TO == propertyName){
                // A lone node has no target, so the "to" column stays empty for it.
                return null;
            }
            else if(META_ONTOLOGY == propertyName){
                return ChangeList.getNodeClassString(bean);
            }
            else if(NODE_TYPE == propertyName){
                return ChangeList.getNodeTypeString(bean);
            }
            // Any column that is not fixed is read as a property of the node itself.
            return getPropertyValues(propertyName.getId(), bean);
        }
        else if( item instanceof Edge){
            Edge bean = (Edge)item;
            OrgNode source = bean.getSourceNode();
            OrgNode target = bean.getTargetNode();
            if(CONCEPT_FROM == propertyName){
                return source.getId();
            }
            else if(CONCEPT_TO == propertyName){
                return target.getId();
            }
            else if(META_ONTOLOGY == propertyName){
                // For an edge, the ontology, type and custom columns all describe the target node,
                // not the source.
                return ChangeList.getNodeClassString(target);
            }
            else if(NODE_TYPE == propertyName){
                return ChangeList.getNodeTypeString(target);
            }
            // Custom attributes
            return getPropertyValues(propertyName.getId(), target);
        }
        // Elements that are neither nodes nor edges show empty cells in every column.
        return null;
    }

    @Override
    public void setPropertyValue(MetaMatrixElement item, IPropertyIdentity propertyName, Object value) {
        // We don't support editing
    }
    
    /**
     * Joins multiple values with commas and no spaces, so values "a", "b" give "a,b". A missing
     * property or an empty value list gives null.
     */
    private String getPropertyValues(String propertyName, IPropertyContainer container)
    {
        IProperty prop = container.getProperty(propertyName);
        if( prop == null)
            return null;
        List<String> values = prop.getValues();
        if( values.isEmpty()){
            return null;
        }
        else if( values.size() == 1){
            return values.get(0);
        }
        else {
            // The builder is shared by every call, so this method must not be called from several
            // threads at once.
            stringBuilder.setLength(0);
            int index = 0;
            for( String value:values){
                if( index++ > 0)
                    stringBuilder.append(',');
                stringBuilder.append(value);
            }
            return stringBuilder.toString();
        }
    }
}
