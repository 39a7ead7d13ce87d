/*
 * Holds a graph id and whether its links are transposed; equality compares only the ids, through
 * MetaMatrixUtils.equalsIgnoreCase, and ignores the transposed flag.
 */
package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

import edu.cmu.casos.metamatrix.MetaMatrixUtils;

public class GraphSelectorTransposeItem {
	public final String id;
	public final Boolean transposed;

	public GraphSelectorTransposeItem(String id, boolean transposed) {
		this.id = id;
		this.transposed = transposed;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof GraphSelectorTransposeItem)) return false;
		return (MetaMatrixUtils.equalsIgnoreCase(this.id, ((GraphSelectorTransposeItem) other).id));
	}
}
