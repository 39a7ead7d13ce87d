package edu.cmu.casos.automap.conceptmap;

import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

/**
 *
 * This class provides some generic functions for working with concept node properties.
 * 
 * Predefined property types are defined in StandardProperty.
 */
public class ConceptPropertyUtils {
    /**
     * Determines whether a property container (such as a node) has multiple values for a given property.
     *
     * @param property  The property to check
     * @param container
     * @return true if the container holds more than one value for the property
     */
    public static boolean hasMultiplePropertyValues(IConceptProperty property,
                                                    IPropertyContainer container) {
        // Looks up the property by its id. A missing property counts as not multiple, and so does
        // a property with exactly one value.
        IProperty nodeProperty = container.getProperty(property.getId());
        if (nodeProperty == null) {
            // Node does not have this property
            return false;
        } else {
            return nodeProperty.getValues().size() > 1;
        }
    }

    public static AutomapConstants.MetaType getNodeType(OrgNode node) {
        IProperty nodeTypeProperty = node.getProperty(StandardProperty.NODE_TYPE.getId());
        if (nodeTypeProperty == null) {
            return AutomapConstants.MetaType.NONE;
        }
        else {
            // Only the first letter of the single stored value decides the type.
            return AutomapConstants.MetaType.parseByFirstLetter(nodeTypeProperty.getValue());
        }
    }

    public static boolean hasMultipleNodeTypes(OrgNode node) {
        return ConceptPropertyUtils.hasMultiplePropertyValues(
                StandardProperty.NODE_TYPE, node);
    }

    public static void clearNodeType(OrgNode node) {
        clearNodeProperty(node, StandardProperty.NODE_TYPE);
    }

    /**
     * Creates a node property group if it does not exist and sets the property value.
     *
     * @param node
     */
    public static void addNodeProperty(OrgNode node, IConceptProperty conceptProperty, String value) throws Exception {
        if (node == null) {
            throw new IllegalArgumentException("Node to " + conceptProperty.getId() + " cannot be null");
        }

        node.addProperty(getOrCreatePropertyIdentity(conceptProperty, node.getPropertyIdentityContainer()), value);
    }

    /**
     * Formalizes the retrieval of property identities.
     *
     * @param conceptProperty
     * @param propertyIdentityContainer
     * @return the existing or created property identity
     */
    private static IPropertyIdentity getOrCreatePropertyIdentity(IConceptProperty conceptProperty,
                                                                 IPropertyIdentityContainer propertyIdentityContainer) throws Exception {
        return propertyIdentityContainer.getOrCreatePropertyIdentity(
                conceptProperty.getId(), conceptProperty.getType(), false);
    }

    public static void clearNodeProperty(OrgNode node, IConceptProperty conceptProperty) {
        if (node == null) {
            throw new IllegalArgumentException("Node to " + conceptProperty.getId() + " cannot be null");
        }

        // Removes by the property's toString() rather than getId(), so it depends on those two
        // returning the same name.
        node.removeProperty(conceptProperty.toString());
    }

    /**
     * Removes the given value by first looking up the corresponding IProperty.
     *
     * @param node
     * @param conceptProperty
     * @param value
     */
    public static void clearNodeProperty(OrgNode node, IConceptProperty conceptProperty, String value) {
        if (node == null) {
            throw new IllegalArgumentException("Node to " + conceptProperty.getId() + " cannot be null");
        }

        IPropertyIdentity propertyIdentity = node.getPropertyIdentityContainer().getPropertyIdentity(conceptProperty.toString());
        if (propertyIdentity != null) {
            IProperty nodeProperty = node.getProperty(propertyIdentity);
            if (nodeProperty != null) {
                nodeProperty.removeValue(value);
            }
        }
    }

    public static void setNodeType(OrgNode node, AutomapConstants.MetaType type) {
        // Stored values are lower-case enum names. A null type or NONE adds nothing, but the
        // identity is still created.
        String typeString = type == null ? null : type.name().toLowerCase();

        try {
            // Failures are printed and swallowed, so the caller cannot tell whether the type was
            // set.
            IPropertyIdentity propertyIdentity = StandardProperty.NODE_TYPE.getOrCreateIdentity(node.getPropertyIdentityContainer());
            if (type != null && type != AutomapConstants.MetaType.NONE) {
                node.addProperty(propertyIdentity, typeString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values starting with t, T, y, Y or 1 are true. Null, empty and all other values are false.
     */
    public static boolean parseBooleanValueByFirstLetter(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }

        char firstLetter = value.charAt(0);
        return firstLetter == 't' || firstLetter == 'T' ||
                firstLetter == 'y' || firstLetter == 'Y' ||
                firstLetter == '1';
    }

    public static boolean isVerified(OrgNode node) {
        IProperty verifiedProperty = node.getProperty(StandardProperty.VERIFIED.getId());
        // A missing or empty VERIFIED property means the node is not verified.
        if (verifiedProperty == null || verifiedProperty.size() == 0) {
            return false;
        } else {
            return parseBooleanValueByFirstLetter(verifiedProperty.getValue());
        }
    }

    public static void setVerified(OrgNode node) {
        // Stores "1", which the first-letter parser reads as true.
        StandardProperty.VERIFIED.setValue(node, "1");
    }

}
