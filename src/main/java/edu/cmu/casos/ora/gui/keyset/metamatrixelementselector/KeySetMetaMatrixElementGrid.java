/*
 * Shows meta-matrix element properties in a grid, colouring cells by cell and row selection and
 * styling text editors. It also holds a suggest-field cell editor whose text field filters a list
 * of items by the typed prefix on every document change. The suggestions are shown either as a
 * tooltip or as a popup list. Programmatic text set through setInitialItem does not trigger
 * suggestions.
 */
package edu.cmu.casos.ora.gui.keyset.metamatrixelementselector;

import edu.cmu.casos.gui.keyset.view.KeySetGrid;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixPropertyElement;
import edu.cmu.casos.ora.gui.matrixeditor.grid.AbstractGrid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.GenericCellEditor;
import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;

/**
 * Extends the KeySetGrid class to display and edit the properties of
 * meta-matrix elements.
 * 
 * 
 */
public class KeySetMetaMatrixElementGrid<T extends IMetaMatrixPropertyElement> extends KeySetGrid<T> {

	/**
	 * Focus moving forward from this field returns to the grid.
	 */
	private final JTextField cellEditorComponent = new JTextField();
	
	public KeySetMetaMatrixElementGrid(int rows, int columns) {
		super(rows, columns);
		cellEditorComponent.setNextFocusableComponent(this);
	}

	@Override
	public Component prepareRenderer(GridCellRenderer cellRenderer, int row, int column) {
		final Object value = gridModel.getValueAt(row, column);
		// The cell style is changed in place below, so each branch sets a background to avoid
		// keeping a colour from an earlier cell.
		CellStyle style = styleModel.getCellStyle(row, column);
		boolean isSelected = isSelected(row, column);

		// A cell draws focus only when it is the selection anchor and the grid itself owns focus.
		boolean isFocus = selectionModel.getAnchorRow() == row && selectionModel.getAnchorColumn() == column && isFocusOwner();
		// Priority order: selected cell, then a row selected in the key-set model, then white.
		if (isSelected)
			style.setBackgroundColor(AbstractGrid.SELECTED_BACKGROUND_COLOR);
		else if (keySetModel.isVisibleRowSelected(row))
			style.setBackgroundColor(AbstractGrid.HIGHLIGHT_BACKGROUND_COLOR);
		else
			style.setBackgroundColor(Color.WHITE);

		style.setForegroundColor(Color.BLACK);
		style.setFont(theFont);
		// Let the view sort out how to apply the style to the component.
		return cellRenderer.getRendererComponent(row, column, value, style, isSelected, isFocus, this);
	}

	@Override
	public Component prepareEditor(GridCellEditor cellEditor, int row, int column) {
		final Object value = gridModel.getValueAt(row, column);
		CellStyle style = styleModel.getCellStyle(row, column);
		boolean isSelected = isSelected(row, column);

		// Let the view sort out how to apply the style to the component.
		Component component = cellEditor.getEditorComponent(row, column, value, style, isSelected, this);

		// Text editors start with all their text selected, so typing replaces the old value, and
		// they get a 2-pixel black border.
		if (component instanceof JTextComponent) {
			JTextComponent editorComponent = (JTextComponent) component;
			((JTextComponent) component).selectAll();
			editorComponent.setBorder(new LineBorder(Color.black,2));
		}

		return component;
	}

	/**
	 * Cell editor that uses a suggest field for editing.
	 */
	class SuggestFieldCellEditor extends GenericCellEditor {
		/**
		 * Replaces the inherited delegate so that values pass through the suggest field; the
		 * field's action events, such as Enter, then reach the delegate.
		 */
		SuggestFieldCellEditor(final AbstractSuggestField<String> suggestField) {
			super(suggestField);
			editorComponent = suggestField;

			delegate = new GenericCellEditor.EditorDelegate() {
				private Object initialValue;

				@Override
				public void setValue(Object value) {
					// Keeps the original value so it can be returned if the user clears the field.
					initialValue = value;
					suggestField.setInitialItem(value.toString());
				}

				@Override
				public Object getCellEditorValue() {
					String text = suggestField.getText();
					// Empty text returns the original value, so clearing a cell cannot store an
					// empty string.
					return text.isEmpty() ? initialValue : text;
				}

				@Override
				public boolean stopCellEditing() {
					// The suggestion list is closed before editing ends, and after a cancel, so
					// that no popup outlives the editor.
					suggestField.hideList();
					return super.stopCellEditing();
				}

				@Override
				public void cancelCellEditing() {
					super.cancelCellEditing();
					suggestField.hideList();
				}
			};

			suggestField.addActionListener(delegate);
		}
	}

	/**
	 * AbstractSuggestField
	 * 
	 * Text field that shows the items starting with the typed text as
	 * suggestions.
	 */
	private abstract class AbstractSuggestField<Item extends Comparable<Item>> extends JTextField {

		/**
		 * The full candidate list comes from setItems, and filteredItems is rebuilt from it on
		 * each text change.
		 */
		private final List<Item> items = new ArrayList<Item>();
		private final List<Item> filteredItems = new ArrayList<Item>();
		/**
		 * The value being edited, which is compared during filtering to detect collisions.
		 */
		private Item initialItem;

		/**
		 * Refilters and shows the suggestions whenever the text changes.
		 */
		private final DocumentListener documentListener = new DocumentListener() {

			public void insertUpdate(DocumentEvent event) {
				showList();
			}

			public void removeUpdate(DocumentEvent event) {
				showList();
			}

			public void changedUpdate(DocumentEvent event) {
				showList();
			}
		};

		/**
		 * AbstractSuggestField
		 */
		public AbstractSuggestField() {
			// Any insert, removal or attribute change refilters and shows or hides the
			// suggestions.
			getDocument().addDocumentListener(documentListener);
			addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent event) {

				}

				public void focusLost(FocusEvent event) {
					// Losing focus always closes the suggestions.
					hideList();
				}
			});
		}
		

		/**
		 * setInitialItem - method to set the initial item called from the SuggestFieldCellEditor
		 * @param item
		 */
		public void setInitialItem(Item item) {
			// The listener is detached during setText, so loading the initial value does not pop
			// up suggestions.
			getDocument().removeDocumentListener(documentListener);
			setText(item.toString());
			initialItem = item;
			getDocument().addDocumentListener(documentListener);
		}

		/**
		 * Set items method to set the items from which the displayed list is filtered
		 * @param newItems
		 */
		public void setItems(Collection<Item> newItems) {
			// Replaces the candidates instead of appending to them.
			items.clear();
			items.addAll(newItems);
		}

		/**
		 * filterItems method to filter item to what is added to the list to be displayed on the screen
		 */
		void filterItems() {
			// The background is reset first, so the red warning lasts only while a collision
			// exists.
			setBackground(Color.WHITE);
			filteredItems.clear();
			String text = getText().toLowerCase();
			for (Item item : items) {
				// Matching is a case-insensitive prefix test, and empty text matches nothing. An
				// item whose full name equals the text but differs from the initial item turns the
				// field red. Example: with items "Al", "Alice", "alan", initial item "Alice" and
				// text "al", all three match and "Al" turns the field red.
				if (!text.isEmpty() && item.toString().toLowerCase().startsWith(text)) {
					filteredItems.add(item);
					if (item.toString().length() == text.length() && !item.toString().equalsIgnoreCase(initialItem.toString()))
						setBackground(Color.RED.brighter());
				}
			}

			// Shortest names come first, and ties keep their order from items, so the example
			// above lists Al, alan, Alice.
			filteredItems.sort(new Comparator<Item>()
			{
				public int compare(Item c1, Item c2) {
					return c1.toString().length() - c2.toString().length();
				}
			});
		}
		
		/**
		 * showList method to filter item and display newly filtered item on the list on the display
		 */
		private void showList() {
			filterItems();
			// The display is shown if at least one item matches and hidden otherwise.
			if (filteredItems.size() > 0)
				displayList();
			else
				hideList();
		}
		
		/**
		 * protected List method to return the filtered items list to be viewed on the display
		 * @return filteredItems
		 */
		protected List<Item> getFilteredItems() {
			return filteredItems;
		}

		protected abstract void displayList();
		protected abstract void hideList();
	}
	
	
	/**
	 * SuggestFieldToolTip
	 * 
	 */
	private class SuggestFieldToolTip<Item extends Comparable<Item>> extends AbstractSuggestField<Item> {

		private SuggestFieldToolTip() {

		}

		protected void displayList() {
			setToolTipText(createToolTipText());
			Dimension size = getSize();
			Point location = getLocationOnScreen();
			// The field's own screen location converts back to about (0,0). The synthetic mouse
			// event is therefore placed just past the right edge and one field height above, which
			// makes the shared tooltip manager show the tip there.
			SwingUtilities.convertPointFromScreen(location, this);
			ToolTipManager.sharedInstance().mouseMoved(
					new MouseEvent(this, 0, 0, 0, location.x + size.width + 1, location.y - size.height, 0, false));
		}

		public void hideList() {
			// Switching the shared manager off and on again dismisses the visible tip while
			// leaving tooltips enabled afterwards.
			ToolTipManager.sharedInstance().setEnabled(false);
			ToolTipManager.sharedInstance().setEnabled(true);
		}

		private String createToolTipText() {
			final StringBuilder html = new StringBuilder();
			html.append("<html><table>");
			int count = 0;
			for (Item item : getFilteredItems()) {
				html.append("<td>");
				html.append(item.toString());
				html.append("</td>");
				html.append("<tr>");
				// Once eleven items are written, an ellipsis cell is added and the loop stops, so
				// long lists stay short.
				if (count++ == 10) {
					html.append("<td>...</td>");
					break;
				}
			}
			return html.toString();
		}
	}
	
	/**
	 * SuggestFieldList
	 * 
	 * 
	 *
	 */
	private class SuggestFieldList<Item extends Comparable<Item>> extends AbstractSuggestField<Item> {
		private final JList list = new JList();
		private Popup popup;

		private SuggestFieldList() {
		}

		@Override
		public void displayList() {
			// The list data is refreshed on every call, but the popup is created only once, just
			// below the field and matching its width.
			list.setListData(getFilteredItems().toArray());
			if (popup == null) {
				Point location = getLocationOnScreen();
				Dimension size = getSize();
				list.setPreferredSize(new Dimension(size.width, 0));
				JScrollPane component = new JScrollPane(list);
				popup = PopupFactory.getSharedInstance().getPopup(this, component, location.x, location.y + size.height + 1);
				popup.show();
			}
		}

		protected void hideList() {
			if (popup != null) {
				popup.hide();
				// The popup is cleared so that the next display builds a new one at the field's
				// current position.
				popup = null;
			}
		}
	}
	
}
