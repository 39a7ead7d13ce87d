/*
 * Wraps a caller's JList under a text field and an AND/OR combo, and shows only the items whose
 * toString text matches the typed filter. Items live in the inner FilterModel, which the
 * constructor installs as the list's model. Every add, clear, text edit and operator change calls
 * refilter, which rebuilds the visible subset and fires a contents-changed event. The model reads
 * the field's text and operator, and the field's listeners reach the model through getModel, so
 * the two inner classes depend on each other through the outer instance.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.SubstringGridFilter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FilteredList<T> extends JPanel {
	private final JList list;
	private final FilterField filterField;

	/**
	 * The list's previous model is replaced, so any items it held stop being shown; filterField is
	 * created first because refilter reads it.
	 */
	public FilteredList(JList list) {
		this.list = list;
		filterField = new FilterField();
		list.setModel(new FilterModel());

		JScrollPane listScrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		Box box = Box.createVerticalBox();
		box.add(filterField);
		box.add(Box.createVerticalStrut(2));

		setLayout(new BorderLayout());
		add(box, BorderLayout.NORTH);
		add(listScrollPane, BorderLayout.CENTER);
	}

	public FilterField getFilterControl() {
		return filterField;
	}

	public JList getListControl() {
		return list;
	}

	/**
	 * If another model is later set on the list, this cast throws ClassCastException, as do every
	 * add or clear call and the field's listeners.
	 */
	public FilterModel getModel() {
		return (FilterModel) getListControl().getModel();
	}

	public void addItem(T item) {
		getModel().addElement(item);
	}

	public void addItems(Collection<T> items) {
		getModel().addElements(items);
	}

	public void removeAllItems() {
		getModel().removeAllElements();
	}

	public void setEnabled(boolean e) {
		list.setEnabled(e);
		filterField.setEnabled(e);
	}




	/**
	 * Keeps every added item in items and the matching subset, in insertion order, in filterItems;
	 * views see only filterItems.
	 */
	public class FilterModel extends AbstractListModel {
		private final List<T> items = new ArrayList<T>();
		private final List<T> filterItems = new ArrayList<T>();

		/**
		 * An index at or past the filtered size yields null instead of throwing.
		 */
		@Override
		public Object getElementAt(int index) {
			Object object = null;

			if (index < filterItems.size()) {
				object = filterItems.get(index);
			}

			return object;
		}

		@Override
		public int getSize() {
			return filterItems.size();
		}

		public void addElement(T item) {
			items.add(item);
			refilter();
		}

		public void addElements(Collection<T> addItems) {
			items.addAll(addItems);
			refilter();
		}

		public void removeAllElements() {
			items.clear();
			refilter();
		}

		private void refilter() {
			filterItems.clear();

			// Split the filterField based on spaces.
			String[] filterParts = filterField.getText().split(" ");
			// Leading or doubled spaces give empty parts, which become filters too; String.split
			// drops trailing empty parts.
			List<Pattern> filters = new ArrayList<Pattern>();
			for (String filterPart : filterParts) {
				filters.add(createPatternFilter(filterPart));
			}

			// Match each item in the list to each filterField part. We use smarty pants wavy hands boolean matching.
			BooleanOperator booleanOperator = filterField.getBooleanOperator();
			// A null item makes toString throw NullPointerException here.
			for (Object item : items) {
				String itemText = item.toString();

				// Checks if all filters match or any filters match.
				boolean allMatch = true;
				// Example with parts a and b where only a matches: OR sets anyMatch on a and
				// stops, keeping the item; AND clears allMatch on b and stops, dropping it.
				boolean anyMatch = false;

				for (Pattern filter : filters) {
					if (SubstringGridFilter.matchSubstring(filter, itemText)) {
						anyMatch = true;
						if (booleanOperator == BooleanOperator.OR) {
							// Early out on OR.
							break;
						}
					} else {
						allMatch = false;
						if (booleanOperator == BooleanOperator.AND) {
							// Early out on AND.
							break;
						}
					}
				}

				if (BooleanOperator.OR == booleanOperator && anyMatch) {
					filterItems.add((T) item);
				} else if (BooleanOperator.AND == booleanOperator && allMatch) {
					filterItems.add((T) item);
				}
			}

			fireContentsChanged(this, 0, getSize());
		}

		/**
		 * If converting or compiling the part throws, an empty pattern is used instead, so one
		 * malformed part does not abort filtering.
		 */
		private Pattern createPatternFilter(String part) {
			Pattern filter = null;

			try {
				filter = Pattern.compile(SubstringGridFilter.convertToRegex(part), Pattern.CASE_INSENSITIVE);
			} catch (Exception e) {
				filter = Pattern.compile("");
			}

			return filter;
		}
	}







	/**
	 * JComboBox selects the first value initially, so filtering starts in AND mode.
	 */
	enum BooleanOperator {
		AND, OR
	}




	/**
	 * Every document change and every combo action triggers a full refilter, including text set
	 * from code.
	 */
	class FilterField extends Box implements DocumentListener {
		private final JTextField textField = new JTextField();
		private final JComboBox booleanChoice = new JComboBox(BooleanOperator.values());

		public FilterField() {
			super(BoxLayout.LINE_AXIS);

			textField.getDocument().addDocumentListener(this);
			add(textField);

			add(booleanChoice);
			booleanChoice.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					getModel().refilter();
				}
			});
		}

		public void changedUpdate(DocumentEvent e) {
			getModel().refilter();
		}

		public void insertUpdate(DocumentEvent e) {
			getModel().refilter();
		}

		public void removeUpdate(DocumentEvent e) {
			getModel().refilter();
		}

		public String getText() {
			return textField.getText();
		}

		public BooleanOperator getBooleanOperator() {
			return (BooleanOperator) booleanChoice.getSelectedItem();
		}
	}
}
