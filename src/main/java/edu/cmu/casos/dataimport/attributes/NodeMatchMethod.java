/*
 * Lists the three ways a node can be matched: id, index or property.
 */
package edu.cmu.casos.dataimport.attributes;

public enum NodeMatchMethod {
    NODE_ID,
    NODE_INDEX,
    NODE_PROPERTY,
}
