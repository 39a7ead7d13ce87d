/*
 * Node of a delta meta-network, carrying its own change operation.
 */
package edu.cmu.casos.metamatrix.interfaces;

public interface IDeltaNode extends INode, IDeltaElement {
}
