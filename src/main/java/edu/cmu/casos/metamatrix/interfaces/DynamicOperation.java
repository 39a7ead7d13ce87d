package edu.cmu.casos.metamatrix.interfaces;

/**
 * The change an element of a delta meta-network carries; NULL marks no change.
 */
public enum DynamicOperation { ADD, REMOVE, MODIFY, NULL }
