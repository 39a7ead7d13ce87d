/*
 * Names the trimming and top-edge choices a derived network can carry into
 * TwitterNetworkCreateOptions.
 */
package edu.cmu.casos.dataimport.twitter;

public enum TwitterNetworkOption {
    TRIM_COLUMN_NODES_BY_IN_DEGREE,
    TRIM_ROW_NODES_BY_DEGREE,
    TOP_EDGES
}
