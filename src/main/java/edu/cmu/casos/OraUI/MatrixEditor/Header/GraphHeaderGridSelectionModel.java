package edu.cmu.casos.OraUI.MatrixEditor.Header;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.RulerModel;

/**
 * Read-only header strip for a nodeset: a single row of num cells when horizontal, a single column
 * when vertical.
 */
public class GraphHeaderGridSelectionModel extends AbstractGridModel{


	private Nodeset nodeset;
	private int orientation;
	protected final int start;
	protected final int num;

	static final int TITLE_INDEX = 0;
	static final int ID_INDEX = 1;

	/**
	 * @param nodeset the nodeset to display
	 * @param orientation 0 to lay the nodes out horizontally, 1 vertically
	 * @param start starting index
	 * @param num number of elements
	 */
	public GraphHeaderGridSelectionModel(RulerModel rulerModel, Nodeset nodeset, int orientation, int start, int num){
		this.nodeset = nodeset;
		this.orientation = orientation;
		this.start = start;


		this.num = num;


	}

	public Nodeset getNodeset() {
		return this.nodeset;
	}

	@Override
	public Object getValueAt(int row, int column) {


		// Only orientations 0 and 1 select a node; any other value leaves node null and the title
		// lookup below throws.
		OrgNode node = null;
		if(orientation == 1) {
			node = nodeset.getNode(row+start);
		}

		if (orientation == 0) {
			node = nodeset.getNode(column+start);
		}

		// Falls back to the node id when the node has no title.
		if (node.getTitle() != null) {
			return node.getTitle();
		} else {
			return node.getId();
		}

	}

	/**
	 * Gets an element by the internal index
	 *
	 * @param index
	 * @return the element
	 */
	public OrgNode getNodeAt(int index) {
		return nodeset.getNode(index);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Re-naming a node should not be done in this manner.
	}

	@Override
	public int getRowCount() {
		if(orientation == 1) {
			return num;
		} else
			return 1;
	}

	@Override
	public int getColumnCount() {
		if(orientation == 0) {
			return num;
		} else
			return 1;
	}
}
