/*
 * Roles a node can take among merge edges, as assigned by NodeStats.
 */
package edu.cmu.casos.automap;

public enum NodeStatus {
    SOURCE, SINK, ON_PATH, MERGE_CONFLICTED, SPLIT_CONFLICTED, ISOLATE
}
