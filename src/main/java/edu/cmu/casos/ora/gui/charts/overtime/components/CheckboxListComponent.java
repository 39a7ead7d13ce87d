package edu.cmu.casos.ora.gui.charts.overtime.components;

import com.jidesoft.swing.CheckBoxList;

import edu.cmu.casos.gui.controls.filtered.FilteredList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements a list of items where each item can be checked or unchecked.
 * 
 * @param <Item>
 */
public class CheckboxListComponent<Item extends Comparable<Item>> extends JComponent {

	/**
	 * This wraps a JIDE CheckBoxList. Here "selected" means checked, which is tracked by the
	 * checkbox selection model and not the ordinary list selection.
	 */
	private class ItemList extends FilteredList<Item> {

		public ItemList() {
			super(createCheckBoxList());
		}

		public void addListSelectionListener(ListSelectionListener listener) {
			((CheckBoxList) getListControl()).getCheckBoxListSelectionModel().addListSelectionListener(listener);
		}

		public void selectAll() {
			((CheckBoxList) getListControl()).selectAll();
		}

		public void unselectAll() {
			((CheckBoxList) getListControl()).clearCheckBoxListSelection();
		}

		public boolean isChecked(int index) {
			return ((CheckBoxList) getListControl()).getCheckBoxListSelectionModel().isSelectedIndex(index);
		}

		public List<Item> getSelectedItems() {
			Object[] values = ((CheckBoxList) getListControl()).getCheckBoxListSelectedValues();
			List<Item> list = new ArrayList<>();
			for (int i = 0; i < values.length; i++) {
				// This is an unchecked cast. It is valid because only Item values are added,
				// through addItems.
				list.add((Item)values[i]);
			}
			return list;
		}

	}

	private final ItemList itemList = new ItemList();
	private Comparator<Item> itemComparator;
	
	/**
	 * The default constructor.
	 */
	@SuppressWarnings("unchecked")
	public CheckboxListComponent() {
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		add(itemList);
		
		/**
		 * When the list model changes, we uncheck all of the items.
		 */
		itemList.getModel().addListDataListener(new ListDataListener() {
			@Override
			public void contentsChanged(ListDataEvent e) {
				// Any contents change clears every check, so callers must re-check items after the
				// model changes. Adds and removes keep the existing checks.
				uncheckAll();
			}
			
			@Override
			public void intervalAdded(ListDataEvent e) {
			}
			
			@Override
			public void intervalRemoved(ListDataEvent e) {
			}
		});

	}

	public Comparator<Item> getItemComparator() {
		return itemComparator;
	}

	/**
	 * Specifies the comparator to use to sort the list of items. 
	 * @param itemComparator
	 */
	public void setItemComparator(Comparator<Item> itemComparator) {
		this.itemComparator = itemComparator;
	}
	
	protected CheckBoxList createCheckBoxList() {
		return new CheckBoxList();
	}

	/**
	 * Removes all items and unchecks them.
	 */
	public void clear() {
		uncheckAll();
		// The checks are cleared before removal so that the removed rows leave no stale check
		// state.
		itemList.removeAllItems();
	}
	
	/**
	 * Initializes the list with a set of items. The items are sorted with the
	 * item comparator, or by their natural order if no comparator is set.
	 * 
	 * @param items
	 */
	public void initialize(Collection<Item> items) {
		clear();

		// Items are copied before sorting so the caller's collection is left unchanged. Without a
		// comparator, Item's natural order is used, and a null item throws during sorting.
		List<Item> list = new ArrayList<>(items);
		if (this.itemComparator != null) {
			Collections.sort(list, itemComparator);
		} else {
			Collections.sort(list);
		}
		itemList.addItems(list);
	}

	/**
	 * Adds an ListSelectionListener to fire when the value of the list changes.
	 * Certain functions, such as checking/unchecking all of the items, will
	 * cause the CheckboxListComponent to generate entire lists being selected
	 * or unselected.
	 * 
	 * @param listener
	 */
	public void addCheckSelectionListener(ListSelectionListener listener) {
		itemList.addListSelectionListener(listener);
	}

	/**
	 * Call this method to check all of the items in the display.
	 */
	public void checkAll() {
		itemList.selectAll();
	}

	/**
	 * Call this method to uncheck all of the items in the display.
	 */
	public void uncheckAll() {
		itemList.unselectAll();
	}

	/**
	 * @return Returns the list of checked items.
	 */
	public List<Item> getCheckedItems() {
		return itemList.getSelectedItems();
	}

	/**
	 * Converts a JList checking event into a list of ItemCheckState objects.
	 * 
	 * @param e
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<ItemCheckState> getCheckStateList(ListSelectionEvent e) {
		List<ItemCheckState> selStateList = new ArrayList<>();
		// Both ends of the event range are inclusive. A bulk check or uncheck produces one event
		// covering many rows.
		for (int i = e.getFirstIndex(); i <= e.getLastIndex(); i++) {
			ItemCheckState ns = new ItemCheckState(itemList.getModel().getElementAt(i), itemList.isChecked(i));
			selStateList.add(ns);
		}
		return selStateList;
	}

	/**
	 * @param index
	 * @return Returns true if the item at the index is checked.
	 */
	public boolean isChecked(int index) {
		return itemList.isChecked(index);
	}
	
	public JList getJList() {
		return itemList.getListControl();
	}

	@Override
	public void setEnabled(boolean enabled) {
		itemList.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * A simple class that couples a user interface checked state with Items.
	 * The boolean value is <i>true</i> if the {@link #item} is selected in the
	 * user interface.
	 * 
	 */
	public class ItemCheckState {
		private final Item item;
		private final boolean checked;

		ItemCheckState(Item item, boolean checked) {
			this.item = item;
			this.checked = checked;
		}

		public Item getItem() {
			return item;
		}

		public boolean isChecked() {
			return checked;
		}
	}
}
