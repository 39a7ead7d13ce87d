/*
 * Gathers the settings for an ego transition import: the ego column and nodeset, same-sized arrays
 * of nodesets, transition graphs and visit graphs, node-creation flags, a single-column value
 * filter, date settings, entry and exit nodes, and the list of dimensions.
 */
package edu.cmu.casos.dataimport.egotransition;

import edu.cmu.casos.loom.algorithms.MultipleLocationOption;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.NodesetInfo;

import java.util.ArrayList;
import java.util.List;

public class Parameters {

	public int egoIndex;
	public NodesetInfo egoNodeset;
	public NodesetInfo[] nodesets;
	public GraphInfo[] transitionGraphs;
	public GraphInfo[] visitGraphs;
	public boolean isCreateNewEgoNodes = true;
	public boolean isCreateNewPathNodes = true;
	public boolean isReturnTrailsDynamicMetaNetwork = false;
	public int acceptOnlyColumn = -1;
	public String acceptOnlyColumnValue;
	public MultipleLocationOption multipleLocationOption = MultipleLocationOption.CONNECT_ALL;
	public boolean useDateColumn = false;

	public final DateParameters dateParameters = new DateParameters();

	public static class EntryExitParameters {
		/**
		 * The transition builder adds entry or exit links only when enabled is true and nodeId is
		 * not null; columnIndex is not read there.
		 */
		public boolean enabled = false;
		public Integer columnIndex;
		public String nodeId;
	}

	public final EntryExitParameters entry = new EntryExitParameters();
	public final EntryExitParameters exit = new EntryExitParameters();

	public final List<Integer> dimensions = new ArrayList<Integer>();

	/**
	 * Replaces all three arrays with new ones of the given length, filled with nulls; getSize
	 * reads nodesets.length, so it throws a NullPointerException if this has not been called.
	 */
	public void initialize(final int egoIndex, final int size) {
		this.egoIndex = egoIndex;
		nodesets = new NodesetInfo[size];
		transitionGraphs = new GraphInfo[size];
		visitGraphs = new GraphInfo[size];
	}

	public int getSize() {
		return nodesets.length;
	}

}
