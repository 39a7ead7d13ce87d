package edu.cmu.casos.OraUI.MatrixEditor;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.CellEditorListener;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;
import net.sf.jeppers.grid.JGrid;

/**
 * This is Excel Dropdown which combines a cell renderer and a cell editor
 * into a single class.
 * 
 *
 */
public class ExcelDropdown implements GridCellRenderer, GridCellEditor {

	/**
	 * Consulted on every stopCellEditing to decide whether the edited id and type are passed back,
	 * and handed to the Editor.
	 */
	private final ExcelDropdownListener listener;
	/**
	 * A single Renderer is reused for every header cell; each paint call re-initializes it from
	 * that cell's value.
	 */
	private Renderer renderer = new Renderer();
	private Editor editor;
	/**
	 * Notified on stop and cancel; iteration goes over a copy so a listener may add or remove
	 * itself during the callback.
	 */
	private List<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
	int count = 0;
	

	/**
	 * the sort direction shown in the header
	 * 
	 *
	 */
	public enum SortState {
		ASCENDING, DESCENDING
	}	
	
	public static interface ExcelDropdownListener {
		/**
		 * if the identity is not editable, like an underlying property,
		 * then we disable the editing of the id in the UI
		 * @param identity
		 * @return
		 */
		public boolean isEditableIdentity( IPropertyIdentity identity);
		/**
		 * Called when the editor changes the identity via the gui (id, single/multi, type)
		 *
		 * @param toBeChanged the identity to be changed
		 * @param newId the new id for the identity
		 * @param newType the new type for the identity
		 * @return whether the change was successful
		 */
		public boolean changeIdentity(IPropertyIdentity toBeChanged, String newId, IPropertyIdentity.Type newType);

		
	}
	
	/**
	 * a simple class to associate all the item data with the gui component
	 * 

	 */
	public static class Data {
		private final IPropertyIdentity identity;
		private String id;
		private IPropertyIdentity.Type type;
		
		private List<String> items = new ArrayList<String>();
		private Set<String> selectedItems = new HashSet<String>();
		private boolean blankItemSelected = false;
		
		private boolean customFilter = false;

		private FilterFactory.MatchOperation customTextFilterMatch = FilterFactory.MatchOperation.CONTAINS;
		private String customTextFilterString = "";
		private FilterFactory.Connector customTextFilterConnector = FilterFactory.Connector.OR;
		private NumberFilterValues customNumberFilterValues;

		// this is used to display the sort/filter state back in the UI
		private SortState sortState;


		/**
		 * caches the original identity here in the data. With changes from the GUI, the same {@link #identity} is used,
		 * though this may be renamed by the user
		 * @param identity
		 */
		public Data(IPropertyIdentity identity) {
			// The identity is fixed for the life of this Data; only the pending id and type below
			// change as the user edits.
			this.identity = identity;
			this.id = identity.getId();
			this.type = identity.getType();
		}

		@Override
		public String toString() {
			return id;
		}
		
		public IPropertyIdentity getIdentity() { return this.identity; }
		/**
		 * Returns the identity's current id, not the edited one; use getNewId for the value typed
		 * in the UI.
		 */
		public String getId()  {
			return identity.getId();
		}
		public void setId(String id) { this.id = id; }
		public String getNewId()  { return this.id; }		
		public IPropertyIdentity.Type getType() { return type; }
		public void setType(IPropertyIdentity.Type type) { this.type = type; }
		public boolean isSingleValued() { return identity.isSingleValued();	}
		/**
		 * Deliberately a no-op, since single-valued is read from the identity fixed at
		 * construction.
		 */
		public void setSingleValued(boolean singleValued) 	{
			// cannot change singleValued, based at instantiation to identity
		}
		

		
		
		public void setCustomFilter(boolean b) {
			this.customFilter = b;
		}

		public boolean isCustomFilter() {
			return customFilter;
		}

		public FilterFactory.MatchOperation getCustomTextFilterMatch() {
			return customTextFilterMatch;
		}
		public void setCustomTextFilterMatch(FilterFactory.MatchOperation customTextFilterMatch) {
			this.customTextFilterMatch = customTextFilterMatch;
		}
		public FilterFactory.Connector getCustomTextFilterConnector() {
			return customTextFilterConnector;
		}

		public String getCustomTextFilterString() {
			return customTextFilterString;
		}

		public void setCustomTextFilterString(String customTextFilterString) {
			this.customTextFilterString = customTextFilterString;
		}

		public NumberFilterValues getCustomNumberFilterValues() {
			return this.customNumberFilterValues;
		}

		public void setCustomNumberFilterValues(NumberFilterValues values) {
			this.customNumberFilterValues = values;
		}


		public boolean isAllSelected() {
			// Compares only sizes, so it holds only while every selected item is also in items; an
			// empty items list counts as all selected.
			return items.size() == selectedItems.size();
		}

		public void selectAll() {
			// The list is copied into the set, so later changes to items do not alter the
			// selection.
			setSelectedItems(getItems());
		}


		public boolean isBlankItemSelected() {
			return blankItemSelected;
		}

		public void setBlankItemSelected(boolean b) {
			this.blankItemSelected = b;
		}

		public void setItems(List<String> items) {
			this.items.clear();
			this.items.addAll(items);
		}

		/**
		 * Unlike clearFilter, this empties items and leaves nothing selected, while still marking
		 * blank as selected.
		 */
		public void clear() {
			items.clear();
			selectedItems.clear();
			blankItemSelected = true;
			customFilter = false;
			customTextFilterString = "";
		}

		public void setSelectedItems(Collection<String> selectedItems) {
			this.selectedItems.clear();
			this.selectedItems.addAll(selectedItems);
		}

		public Set<String> getSelectedItems() {
			return selectedItems;
		}

		public boolean hasSelectedItems() {
			return !selectedItems.isEmpty();
		}


		/**
		 * A custom filter is always treated as active, even with an empty search string.
		 */
		public boolean isEmptyFilter() {
			if(isCustomFilter()) {
				return false;
			} else if(items.size() == 0) {
				// if there are no values, then empty filter
				return true;
			} else {
				// The blank entry is tracked apart from items, so deselecting only the blank still
				// counts as a filter.
				return isAllSelected() && isBlankItemSelected();
			}
		}

		public List<String> getItems() {
			return items;
		}

		public void clearFilter() {
			// Restores the no-filter state that isEmptyFilter reports as empty, keeping the
			// current items.
			selectAll();
			this.blankItemSelected = true;
			this.customTextFilterString = "";
			customFilter = false;
		}

		public SortState getSortState() { return sortState; } 
		public void setSortState( SortState state) { this.sortState = state; };
	}

	public ExcelDropdown(ExcelDropdownListener listener) {
		this.listener = listener;
		// The Editor receives this object so it can end or cancel editing through the same
		// listener list.
		editor = new Editor(this, listener);
	}


	// GridCellEditor Methods

	public Data getCellEditorValue() {
		log("getCellEditorValue");
		return editor.getValue();
	}


	public boolean isCellEditable(EventObject anEvent) {
		log("isCellEditable");
		return true;
	}


	public boolean shouldSelectCell(EventObject anEvent) {
		log("shouldSelectCell");
		// Returning false keeps a click on the header dropdown from also selecting the grid cell.
		return false;
	}


	public boolean stopCellEditing() {
		log("stopCellEditing");
		// The editor's current Data carries the edits made in the dropdown since editing began.
		Data data = getCellEditorValue();

		
		// change the id here, and notify the listener that the id has changed
		// if the id is editable
		if(listener.isEditableIdentity( data.getIdentity())) {
			// the id, name or type may have changed on the UI
			listener.changeIdentity(data.getIdentity(), data.getNewId(), data.getType());
		}

		for (CellEditorListener aListener : new ArrayList<CellEditorListener>(listeners)) {
			// A null event is passed, so listeners must not rely on the event source.
			aListener.editingStopped(null);
		}
		return true;
	}

	public void cancelCellEditing() {
		log("cancelCellEditing");	
		for (CellEditorListener aListener : new ArrayList<CellEditorListener>(listeners)) {
			aListener.editingCanceled(null);
		}
	}


	public void addCellEditorListener(CellEditorListener l) {
		log("addCellEditorListener");
		listeners.add(l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		log("removeCellEditorListener");
		listeners.remove(l);
	}

	// component Methods

	public Component getEditorComponent(int row, int col, Object value,
			CellStyle cs, boolean selected, JGrid grid) {
		// The one Editor instance is reloaded with each cell's value before being handed to the
		// grid.
		editor.setValue(value);
		return editor;
	}

	public Component getRendererComponent(int row, int col, Object value,
			CellStyle cs, boolean selected, boolean focused, JGrid grid) {
		renderer.setValue(value);
		return renderer;
	}

	// helper Methods

	void log(String s) {
	}

	
	/**
	 * The filter settings can change based on the data type
	 *
	 */
	public static class NumberFilterValues {
		public FilterFactory.NumberOperation firstOperation;
		public String firstValueString;
		public FilterFactory.Connector connector;
		public FilterFactory.NumberOperation secondOperation;
		public String secondValueString;

		public float firstValue;
		public float secondValue;


		/**
		 * parses both value strings (empty means 0) into the float values
		 * @return false if either value could not be parsed
		 */
		public boolean validate() {
			try {
				// An empty string parses as 0, so a blank field and "0" give the same bound; a
				// null string makes validate return false.
				firstValue = firstValueString.isEmpty() ? 0.0f : Float.valueOf(firstValueString).floatValue();
				secondValue = secondValueString.isEmpty() ? 0.0f : Float.valueOf(secondValueString).floatValue();
				return true;
			}
			catch(Exception e) {
				return false;
			}
		}
	}

}
