/*
 * Callback receiving the newly chosen union graph type after a selection change.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;

import java.util.EventListener;

public interface GraphTypeChangeListener extends EventListener {
	public void graphTypeChanged(UnionMetaMatrix.GraphType graphType);
}
