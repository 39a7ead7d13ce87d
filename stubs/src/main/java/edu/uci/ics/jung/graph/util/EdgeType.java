/* Stand-in for JUNG 2's EdgeType (edu.uci.ics.jung.graph.util; JUNG 2 is not served beside JUNG 1), taken by the eventgraphj stand-in's graphs. */
package edu.uci.ics.jung.graph.util;
public enum EdgeType { DIRECTED, UNDIRECTED }
