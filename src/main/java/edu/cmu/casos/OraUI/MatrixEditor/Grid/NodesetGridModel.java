package edu.cmu.casos.OraUI.MatrixEditor.Grid;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetGridModel;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid model for editing node properties; caches the values used in each column.
 */
public class NodesetGridModel extends KeySetGridModel<OrgNode> {
	
	/* Column index for ID field in grid model */
	public static int NODE_ID_COLUMN = 0;
	
	/* Values currently being used by each of the columns*/
	private Object[] columnValuesArray;
	
	
	/**
	 * Create a new <code>NodesetGridModel</code> who's keyset model is the given model.
	 * @param keySetModel Keyset model to use in grid model.
	 * @param editableListener listener asked which cells are editable.
	 */
	public NodesetGridModel(final KeySetNodeModel keySetModel, final IGridModelEditableListener editableListener) {
		super(keySetModel, editableListener);
	}
	
	/**
	 * Redefine to reset the cached values of each column.
	 */
	public void setColumnNames(final List<IPropertyIdentity> properties) {
		super.setColumnNames(properties);
		// Replaces every cached column set with null; each one is rebuilt from the keyset model
		// the next time it is requested.
		this.columnValuesArray = new HashSet[getColumnCount()];
	}
	
	/**
	 * Returns true if the cell at <code>rowIndex</code> and
	 * <code>columnIndex</code> is editable.
	 *
	 * @param rowIndex the row whose value is to be looked up, indexed from 0 up.
	 * @param columnIndex the column whose value is to be looked up, indexed from 0 up.
	 * 
	 * @return True if the cell is editable, False otherwise.
	 */
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {		
		// The editable listener given to the constructor decides which cells can be edited.
		return super.isCellEditable(rowIndex, columnIndex);
	}
	
	/**
	 * Redefine to set the new property in a cell of rowIndex/columnIndex and
	 * update the cached node id values with the new value.
	 * @param aValue the new value
	 * @param rowIndex the row whose value is to be changed, indexed from 0
	 * @param columnIndex the column whose value is to be changed, indexed from 0
	 */
	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {				
		// The old value is read before the write so the id cache can drop the value being
		// replaced.
		final Object oldValue = getValueAt(rowIndex, columnIndex);
		super.setValueAt(aValue, rowIndex, columnIndex);
		updateColumnValues(columnIndex, oldValue, aValue);
	}
	
	public Set<String> getNodeIdValues() {
		return getColumnValues(NODE_ID_COLUMN);
	}
	
	private void updateColumnValues(int columnIndex, Object oldValue, Object newValue) {
		// An empty new id leaves the cache unchanged, and a case-only rename such as "abc" to
		// "ABC" keeps the old spelling in the cache.
		if (columnIndex == NODE_ID_COLUMN && 
				!newValue.toString().isEmpty() && 
				!oldValue.toString().equalsIgnoreCase(newValue.toString())) {
			Set<String> values = getColumnValues(columnIndex);
			values.remove(oldValue.toString());
			values.add(newValue.toString());
		}
	}
	
	private Set<String> getColumnValues(int columnIndex) {
		// Throws if setColumnNames has not yet been called, because the cache array is still null.
		HashSet<String> columnValues = (HashSet<String>)this.columnValuesArray[columnIndex];
		if (columnValues == null) {
			IPropertyIdentity id = this.getHeaderGridModel().getColumnName(columnIndex);
			// The values are read once and then kept; later changes only reach this cache through
			// setValueAt.
			columnValues = new HashSet<String>(this.getKeySetModel().getPropertyValues(id));
			this.columnValuesArray[columnIndex] = columnValues;
		}
		return columnValues;
	}
}
