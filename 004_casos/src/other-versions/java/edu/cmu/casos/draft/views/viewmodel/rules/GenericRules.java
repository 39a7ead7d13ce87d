/*
 * Generic rule factories that give a fixed or looked-up value for a node or edge. A rule can be
 * chosen by map membership, list membership, nodeset, a numeric measure, or a property value used
 * as text, as a parsed float or as an exact match. Every local rule returns null from applyRule
 * when ruleApplies is false, and it repeats that check before it reads the value. Only the list
 * and nodeset factories return null for absent input; the others build a rule even from null
 * arguments.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.List;
import java.util.Map;

public class GenericRules {
    /**
     * vType in this case should be something like a Color, a Icon, or an Integer
     * Or something else generic that can be put into a Map
     * @param objectMap
     * @return
     */
    public static <oType,vType> LocalRule<oType,vType> createByMap(final Map<oType,vType> objectMap) {
        return new LocalRule<oType,vType>() {
            public vType applyRule(oType object) {
                if (ruleApplies(object)) {
                    return objectMap.get(object);
                }
                return null;
            }

            public boolean ruleApplies(oType object) {
                // containsKey is used here, so a key mapped to null still counts as applying, and
                // applyRule then returns null for it.
                return objectMap.containsKey(object);
            }
        };
    }

    public static <oType,vType> LocalRule<oType,vType> createByElementListRule(final List<oType> elementList, final vType object) {
        // A null or empty list gives no rule, rather than a rule that matches nothing.
        if (elementList == null || elementList.size() == 0) {
            return null;
        }

        return new LocalRule<oType,vType>() {
            List<oType> elements = elementList;

            public vType applyRule(oType oObject) {
                if (ruleApplies(oObject)) {
                    return object;
                }
                return null;
            }

            public boolean ruleApplies(oType oObject) {
                // List.contains compares with equals by scanning, so each check takes time in
                // proportion to the list length.
                return elements.contains(oObject);
            }
        };
    }

    /**
     * Matches every node, so in an override list it takes precedence over every rule added before
     * it.
     */
    public static <vType> LocalRule<OrgNode,vType> createApplyToAllNodesRule(final vType object) {
        return new LocalRule<OrgNode,vType>() {
            public vType applyRule(OrgNode oObject) {
                if (ruleApplies(oObject)) {
                    return object;
                }
                return null;
            }

            public boolean ruleApplies(OrgNode oObject) {
                return true;
            }
        };
    }

    public static <vType> LocalRule<Edge,vType> createApplyToAllEdgesRule(final vType object) {
        return new LocalRule<Edge,vType>() {
            public vType applyRule(Edge oObject) {
                if (ruleApplies(oObject)) {
                    return object;
                }
                return null;
            }

            public boolean ruleApplies(Edge oObject) {
                return true;
            }
        };
    }

    public static <vType> LocalRule<OrgNode,vType> createByNodesetRule(final Nodeset nodeset, final vType object) {
        if (nodeset == null) {
            return null;
        }

        return new LocalRule<OrgNode,vType>() {
            public vType applyRule(OrgNode oObject) {
                if (ruleApplies(oObject)) {
                    return object;
                }
                return null;
            }

            public boolean ruleApplies(OrgNode oObject) {
                // A node matches only when its container is this very nodeset, compared by
                // reference.
                return oObject.getContainer() == nodeset;

            }
        };
    }

    public static <vType> LocalRule<OrgNode,vType> createByNumericalMeasureRule(final Map<Float,vType> objectMap, final String measureId) {
        return new LocalRule<OrgNode,vType>() {
            public vType applyRule(OrgNode oObject) {
                if (ruleApplies(oObject)) {
                    // ruleApplies has already confirmed that the measure exists and has a value.
                    // That value is then used as an exact Float key, so 0.5 and 0.50001 are
                    // different keys, and a value with no entry yields null.
                    Float f = oObject.getNewMeasure(measureId).getValue();
                    if (f == null) {
                        return null;
                    }
                    return objectMap.get(f);
                }
                return null;
            }

            // Applies only when the node has the measure and its value is non-null; the measure is
            // looked up twice.
            public boolean ruleApplies(OrgNode oObject) {
                Float f = null;
                if (oObject.getNewMeasure(measureId) != null) {
                    f = oObject.getNewMeasure(measureId).getValue();
                }
                return f != null;
            }
        };
    }

    public static <vType> LocalRule<OrgNode,vType> createByPropertyRule(final Map<String, vType> objectMap, final String propertyName) {
        return new LocalRule<OrgNode,vType>() {
            public vType applyRule(OrgNode oObject) {
                if (ruleApplies(oObject)) {
                    String propertyValue = oObject.getPropertyValue(propertyName);
                    if (propertyValue == null) {
                        return null;
                    }
                    // The raw property text is the key, so matching is exact and case-sensitive:
                    // "a" and "A" are different entries.
                    return objectMap.get(propertyValue);
                }
                return null;
            }

            // Applies whenever the property has any non-null value, even a value with no map
            // entry; applyRule then returns null.
            public boolean ruleApplies(OrgNode oObject) {
                String value = null;
                if (oObject.getPropertyValue(propertyName) != null) {
                    value = oObject.getPropertyValue(propertyName);
                }
                return value != null;
            }
        };
    }

    /**
     * Property text is parsed and looked up by exact float key, so "1" and "1.0" both reach 1.0f.
     * Non-numeric text makes ruleApplies return false, so the rule does not apply.
     */
    public static <vType> LocalRule<OrgNode,vType> createByPropertyNumericalRule(final Map<Float,vType> objectMap, final String propertyName) {
        return new LocalRule<OrgNode,vType>() {
            public vType applyRule(OrgNode oObject) {
                if (ruleApplies(oObject)) {
                    String propertyValue = oObject.getPropertyValue(propertyName);
                    if (propertyValue == null) {
                        return null;
                    }
                    float propertyFloat = Float.parseFloat(propertyValue);
                    return objectMap.get(propertyFloat);
                }
                return null;
            }

            public boolean ruleApplies(OrgNode oObject) {
                // NEGATIVE_INFINITY marks that no value was found. Because the comparison below
                // unboxes f, text that parses to negative infinity is treated the same way and the
                // rule does not apply.
                Float f = Float.NEGATIVE_INFINITY;
                if (oObject.getPropertyValue(propertyName) != null) {
                    try {
                        f = Float.parseFloat(oObject.getPropertyValue(propertyName));
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
                return f != Float.NEGATIVE_INFINITY;
            }
        };
    }
    
    /**
     * Applies only when the node's property text equals propertyValue exactly. A node without the
     * property never matches, and a null propertyValue matches no node.
     */
    public static <vType> LocalRule<OrgNode,vType> createbyPropertyValueRule(final String propertyValue, final String propertyName, final vType currentObject) {
        return new LocalRule<OrgNode,vType>() {
            public vType applyRule(OrgNode oObject) {
                if (ruleApplies(oObject)) {
                    return currentObject;
                }
                return null;
            }

            public boolean ruleApplies(OrgNode oObject) {
                String nodeValue = oObject.getPropertyValue(propertyName);
                if (nodeValue != null) {
                    if (nodeValue.equals(propertyValue)) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
        };
    }
}
