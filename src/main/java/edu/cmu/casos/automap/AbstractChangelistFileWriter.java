package edu.cmu.casos.automap;

import edu.cmu.casos.automap.conceptmap.AbstractLineFileWriter;
import edu.cmu.casos.metamatrix.OrgNode;

/**
 * This abstract class will write change list output.
 *
 */
public abstract class AbstractChangelistFileWriter extends AbstractLineFileWriter {
	/** current changelist to write. */
	protected ChangeList changeList;
	/** if true the new node id is not shown when it equals the current node id. */
	private boolean suppressNewNodeId = false;
	/** if true a nodeset id is not shown when it equals the node class in the same row. */
	private boolean suppressNodesetId = true;
	/** will not print nodes that are not changing. */
	private boolean suppressNoOpNodes = false;
	
	/** returns true if fully exact same nodes do not show. */
	public boolean isSuppressNoOpNodes() {
		return suppressNoOpNodes;
	}

	public void setSuppressNoOpNodes(boolean suppressNoOpNodes) {
		this.suppressNoOpNodes = suppressNoOpNodes;
	}

	public boolean isSuppressNewNodeId() {
		return suppressNewNodeId;
	}

	public void setSuppressNewNodeId(boolean suppressNewNodeId) {
		this.suppressNewNodeId = suppressNewNodeId;
	}

	public boolean isSuppressNodesetId() {
		return suppressNodesetId;
	}

	public void setSuppressNodesetId(boolean suppressNodesetId) {
		this.suppressNodesetId = suppressNodesetId;
	}
	
	@Override
	protected String[] getHeaderStrings() {
		// One header per ChangeListColumn, in declaration order, so a column's ordinal is also its
		// index in every row array.
		String[] headers = new String[ChangeListColumn.values().length];
		int i = 0;
		for (ChangeListColumn cellName: ChangeListColumn.values()) {
			headers[i++] = cellName.name();
		}
		return headers;
	}

	public void write(ChangeList changeList, String filename) throws Exception {
		this.changeList = changeList;
		super.write(filename);
	}
	
	protected String getNodesetId(OrgNode node) {
		return node.getContainer().getId();
	}
	
	protected String getNodeClass(OrgNode node) {
		return node.getContainer().getType().toLowerCase();
	}
	
	/**
	 * Returns true when the row should be left out: only when no new node type is set and no-op
	 * suppression is on.
	 */
	protected boolean suppressIsolateLine(String[] row) {
		if (row[ChangeListColumn.NEW_NODE_TYPE.ordinal()] != null) {
			return false;
		}
		if (row[ChangeListColumn.NEW_NODE_TYPE.ordinal()] != null) {
			return false;
		}
		
		return isSuppressNoOpNodes();
	}
	
	/**
	 * Blanks cells in place so only values that differ show; comparisons ignore case and a null
	 * first cell never blanks anything.
	 */
	protected void onlyShowChanges(String[] row) {
		if (suppressNewNodeId)
			setSecondColumnNullIfSame(row, ChangeListColumn.CURRENT_NODE_ID, ChangeListColumn.NEW_NODE_ID);
		/* Node class is always displayed, except when input and output contain the same value. */
		setSecondColumnNullIfSame(row, ChangeListColumn.CURRENT_NODE_CLASS, ChangeListColumn.NEW_NODE_CLASS);
		setSecondColumnNullIfSame(row, ChangeListColumn.CURRENT_NODESET_ID, ChangeListColumn.NEW_NODESET_ID);
		setSecondColumnNullIfSame(row, ChangeListColumn.CURRENT_NODE_TYPE, ChangeListColumn.NEW_NODE_TYPE);
		
		// Runs after the current/new comparisons above, so a nodeset id already blanked there
		// stays blank and is not compared again.
		if (suppressNodesetId) {
			setSecondColumnNullIfSame(row, ChangeListColumn.CURRENT_NODE_CLASS, ChangeListColumn.CURRENT_NODESET_ID);
			setSecondColumnNullIfSame(row, ChangeListColumn.NEW_NODE_CLASS, ChangeListColumn.NEW_NODESET_ID);
		}
	}

	/**
	 * Sets row[secondColumn] to null when it equals row[column] ignoring case, e.g. "Agent" and
	 * "agent"; the first cell is never changed.
	 */
	protected void setSecondColumnNullIfSame(final String[] row, final ChangeListColumn column, final ChangeListColumn secondColumn) {
		final int firstIndex = column.ordinal();
		final int secondIndex = secondColumn.ordinal();
		if (row[firstIndex] != null && row[firstIndex].equalsIgnoreCase(row[secondIndex])) {
			row[secondIndex] = null;
		}
	}
}
