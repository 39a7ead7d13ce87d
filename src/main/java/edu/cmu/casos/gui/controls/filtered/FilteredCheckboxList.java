/*
 * Builds a panel holding a check-box list whose visible rows are narrowed by a search bar, with
 * optional select-all and clear buttons. FilterModel keeps every item as a DefaultSelectable in
 * items and the visible subset in filterItems. Each change to the items, their order or the search
 * text re-runs refilter, which rebuilds the visible subset from the search text and the search
 * bar's connector. Checked state is stored on the DefaultSelectable objects, so checking all,
 * clearing all and reading checked items include hidden rows as well as visible ones. main opens a
 * demo frame.
 */
package edu.cmu.casos.gui.controls.filtered;

import com.jidesoft.swing.CheckBoxListWithSelectable;
import com.jidesoft.swing.DefaultSelectable;

import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelectorButtonPanel;
import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.keyset.filter.WildcardGridFilter;
import edu.cmu.casos.gui.keyset.view.SearchBar;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FilteredCheckboxList<T>  extends JPanel {

	private final CheckBoxListWithSelectable list;
	private final SearchBar searchBar;
	private final ItemSelectorButtonPanel buttonPanel;
	private final ItemSelector.ButtonPanelLocation buttonPanelLocation;

	public FilteredCheckboxList(ItemSelector.ButtonPanelLocation buttonPanelLocation) {
		// The model exists before searchBar is assigned, but refilter, which reads searchBar, runs
		// only after later item or search changes.
		list = new CheckBoxListWithSelectable(new FilterModel());
		this.buttonPanelLocation = buttonPanelLocation;
		searchBar = SearchBar.createWithIcon();
		searchBar.setDetectSearchTextTyping();
		searchBar.addEventListener(new SearchBar.EventListener() {
			@Override
			public void searchChanged() {
				// Every change to the search text rebuilds the visible rows.
				getModel().refilter();
			}
		});

		buttonPanel = new ItemSelectorButtonPanel(new ItemSelectorButtonPanel.ButtonEventListener() {
			@Override
			public void selectAll() {
				checkAll();
			}

			@Override
			public void clearAll() {
				uncheckAllItems();
			}
		});
		layoutControls();
	}
	
	public FilteredCheckboxList() {
		// The default shows no button panel.
		this(ItemSelector.ButtonPanelLocation.NOT_DISPLAYED);
	}

	protected void layoutControls() {
		setLayout(new BorderLayout(5,5));

		JScrollPane p = new JScrollPane(list);
		buttonPanel.initialize(buttonPanelLocation);

		add(searchBar, BorderLayout.NORTH);
		// RIGHT places the list and buttons in one row, BOTTOM centers the buttons under the list,
		// and any other location shows only the list.
		if (buttonPanelLocation == ItemSelector.ButtonPanelLocation.RIGHT) {
			WindowUtils.VerticalFormPanel fp = new WindowUtils.VerticalFormPanel(5, 5, -1.0, -2.0);
			fp.addRowFill(p, buttonPanel);
			add(fp, BorderLayout.CENTER);
		}
		else if (buttonPanelLocation == ItemSelector.ButtonPanelLocation.BOTTOM) {
			add(p, BorderLayout.CENTER);
			JComponent bp = WindowUtils.wrapCenter(buttonPanel);
			add(bp, BorderLayout.SOUTH);
		}
		else {
			add(p, BorderLayout.CENTER);
		}
	}

	public void clear() {
		// Unchecks first, then removes every item, so no wrapper stays checked.
		uncheckAllItems();
		removeAllItems();
	}

	public void initialize(Collection<T> items) {
		clear();
		addItems(items);
	}

	public void sortItems(final Comparator<T> comparator) {
		// Reorders the full item list, and the refilter that follows makes the visible order
		// match.
		getModel().sort(comparator);
	}

	public void addCheckSelectionListener(ItemListener listener) {
		list.addItemListener(listener);
	}

	public void removeCheckSelectionListener(ItemListener listener) {
		list.removeItemListener(listener);
	}

	public void checkAll() {
		getModel().selectAll();
		// selectAll only flips the wrappers' flags without firing model events, so the list is
		// revalidated and repainted here.
		revalidate();
		repaint();
	}
	
	public void uncheckAllItems() {
		getModel().selectNone();
		revalidate();
		repaint();
	}

	public void checkItems(Set<T> items) {
		for (DefaultSelectable item:getModel().items) {
			// An item is checked when its wrapped object is in the set; items absent from the set
			// keep their current state.
			if (items.contains(item.getObject())) {
				item.setSelected(true);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public List<T> getCheckedItems() {
		List<T> checked = new ArrayList<>();
		// Covers hidden items too, in the order of the full list.
		for (DefaultSelectable item:getModel().getSelectedItems()) {
			checked.add((T)item.getObject());
		}
		return checked;
	}
	

	public JList<?> getJList() {
		return list;
	}

	public void addItem(T item) {
		getModel().addElement(new DefaultSelectable(item));
	}

	public void addItems(Collection<T> items) {
		List<DefaultSelectable> ds = new ArrayList<>();
		for (T item:items) {
			ds.add(new DefaultSelectable(item));
		}
		getModel().addElements(ds);
	}

	public void removeItems(Collection<T> items) {
		List<DefaultSelectable> ds = new ArrayList<>();
		for (T item:items) {
			ds.add(new DefaultSelectable(item));
		}
		// The freshly built wrappers are matched against the stored ones through equals in
		// List.removeAll.
		getModel().removeElements(ds);
	}

	public void removeAllItems() {
		getModel().removeAllElements();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only the list and the search bar are switched.
		list.setEnabled(enabled);
		searchBar.setEnabled(enabled);
	}

	private FilterModel getModel() {
		return (FilterModel)list.getModel();
	}


	private class FilterModel extends AbstractListModel<DefaultSelectable> {

		private final List<DefaultSelectable> items = new ArrayList<>();
		private final List<DefaultSelectable> filterItems = new ArrayList<>();


		public void selectNone() {
			for (DefaultSelectable item : items) {
				item.setSelected(false);
			}
		}

		public void selectAll() {
			for (DefaultSelectable item : items) {
				item.setSelected(true);
			}
		}

		@Override
		public DefaultSelectable getElementAt(int index) {
			// An index past the visible subset returns null instead of throwing.
			if (index < filterItems.size()) {
				return filterItems.get(index);
			}
			else {
				// Safely handle index out of bounds during refiltering.
				return null;
			}
		}

		public List<DefaultSelectable> getSelectedItems() {
			List<DefaultSelectable> result = new ArrayList<>();
			for (DefaultSelectable item : items) {
				if (item.isSelected()) {
					result.add(item);
				}
			}
			return result;
		}

		@Override
		public int getSize() {
			return filterItems.size();
		}

		public void sort(final Comparator<T> comparator) {
			items.sort(new Comparator<DefaultSelectable>() {
				@SuppressWarnings("unchecked")
				@Override
				public int compare(DefaultSelectable o1, DefaultSelectable o2) {
					return comparator.compare((T) o1.getObject(), (T) o2.getObject());
				}

			});
			refilter();
		}

		public void addElement(DefaultSelectable obj) {
			items.add(obj);
			refilter();
		}

		public void addElements(Collection<DefaultSelectable> objs) {
			items.addAll(objs);
			refilter();
		}

		public void removeElements(Collection<DefaultSelectable> objs) {
			items.removeAll(objs);
			refilter();
		}

		public void removeAllElements() {
			items.clear();
			refilter();
		}

		private void refilter() {
			filterItems.clear();

			String searchText = searchBar.getSearchText();
			FilterFactory.MatchOperation matchOperation =  FilterFactory.MatchOperation.CONTAINS;
			// The pattern is rebuilt from the current search text and connector on every call, and
			// each item's toString must match it as a whole.
			Pattern pattern = WildcardGridFilter.createRegexPattern(searchText, matchOperation, searchBar.getFilterConnector());

			for (DefaultSelectable item : items) {
				String itemString =  item.getObject().toString();
				if (pattern.matcher(itemString).matches()) {
					filterItems.add(item);
				}
			}
			// The change event spans the new size, so the list rereads every visible row.
			fireContentsChanged(this,0, getSize());
		}
	}

	public static void main(String[] args) {
		WindowUtils.setNativeLookAndFeel();
		JFrame frame =  new JFrame("Issues");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(400, 400);

		// Seven demo strings, shown with the buttons below the list.
		List<String> items =  Arrays.asList(new String[] {"yes","no","nothing", "nope", "nada", "niente", "maybe"});

		final JLabel label = new JLabel();


		final FilteredCheckboxList<String> filteredList =  new FilteredCheckboxList<String>(ItemSelector.ButtonPanelLocation.BOTTOM);
		filteredList.addItems(items);
		filteredList.addCheckSelectionListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent arg0) {
				// Each check change rebuilds the label as HTML, with one checked item per line.
				String s = new String("<html>");
				for (String str:filteredList.getCheckedItems()) {
					s += str + "<br>";
				}
				label.setText(s);
			}
		});


		// One filling column and two rows that split the height between the list and the label.
		double[][] size = { { -1 }, { -1, -1 } };
		JPanel panel =  new JPanel(new TableLayout(size));
		panel.add(filteredList, "0,0");
		panel.add(label, "0,1");

		frame.getContentPane().add(panel);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

}
