package edu.cmu.casos.OraUI.MatrixEditor.Grid;

import edu.cmu.casos.OraUI.KeySetSubsystem.view.GridUtilities;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGrid;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.AbstractEditorPanel;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.EditorTransferHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.GenericCellEditor;
import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;
import net.sf.jeppers.grid.JGrid;

/**
 * Grid used to edit properties of the nodes in the nodeset.
 */
public class NodesetGrid extends KeySetGrid<OrgNode> {
	/** column index containing node ids */
	private static final int NODE_ID_COLUMN = NodesetGridModel.NODE_ID_COLUMN;
	
	/* Grid editor panel holding this grid */
	private AbstractEditorPanel editorPanel;
	
	/* Text field to be used when editing cells */
	private final JTextField cellEditorComponent = new JTextField();
	
	/* Text field to used as a node id column cell editor */
	private final SuggestFieldToolTip<String> cellEditorSuggestComponent = new SuggestFieldToolTip<String>();
	
	/**
     * Constructor 
     *
     * @param editorPanel editor panel holding this grid
     * @param nRows number of rows in grid
     * @param nColumns number of columns in grid
     */
    public NodesetGrid(final AbstractEditorPanel editorPanel, final int nRows, final int nColumns) {
        // Editors are shared single instances: one text field for every ordinary column and one
        // suggest field for the id column.
        super(nRows, nColumns);
    	this.editorPanel = editorPanel;
    	setTransferHandler(new EditorTransferHandler(this, editorPanel));
    	
    	//when focus leaves the editor components, pass it to the grid
    	cellEditorComponent.setNextFocusableComponent(this);
    	cellEditorSuggestComponent.setNextFocusableComponent(this);
    	
    	final GenericCellEditor editor = new GenericCellEditor(cellEditorComponent); 
    	// A double click starts editing, so a single click still only selects the cell.
    	editor.setClickCountToStart(2);
    	
    	final GenericCellEditor suggestEditor = 
    		new SuggestFieldCellEditor(cellEditorSuggestComponent); 
    	suggestEditor.setClickCountToStart(2);
    	
    	// The editor choice depends only on the column index; the column class and row are
    	// ignored.
    	setStyleModel(new DefaultStyleModel() {
    		@Override
    		public GridCellEditor getEditor(Class columnClass, int row, int column, JGrid jgrid) {
    			//suggest field for the node id column, plain text component for the others
    			return column == NODE_ID_COLUMN ? suggestEditor : editor;
    		}
    	});
    }
    	
    /**
     * Redefine to change the background color of the selected cells to blue-ish
     * and rows that only have a visible node selected to blue-ish as well.
     */
    public Component prepareRenderer(final GridCellRenderer renderer, 
		   						     final int row, 
		   						     final int column) {
    	// The anchor cell only counts as focused while this grid owns the keyboard focus.
    	final Component component = 
    		renderer.getRendererComponent(row, 
    								      column, 
    								      this.gridModel.getValueAt(row, column), 
    								      this.styleModel.getCellStyle(row, column), 
    								      isSelected(row, column), 
    								      selectionModel.getAnchorRow() == row &&
    								      selectionModel.getAnchorColumn()== column && 
    								      this.isFocusOwner(), 
    								      this);
	    //if cell is selected, set the background color to 
    	//highlight; if row but not cell is selected, set the row color to light blue for visual
    //aid
	    if (this.isSelected(row, column)) {
	    	// Background is always set explicitly because renderer components are reused between
	    	// cells and would otherwise keep the previous cell's color.
	    	component.setBackground(AbstractGrid.SELECTED_BACKGROUND_COLOR);
	    } else if (keySetModel.isVisibleRowSelected(row)) {
	    	component.setBackground(AbstractGrid.HIGHLIGHT_BACKGROUND_COLOR);
	    } else {
	    	component.setBackground(Color.WHITE);
	    }
	    component.setForeground(Color.BLACK);
	    component.setFont(theFont);
	    return component;
    }
    
    /**
	 * Returns the component used for editing the specified cell.
	 * For the node id column the suggest field is loaded with the current node ids.
	 * Text components get their contents selected and a black border.
	 *
	 * @param editor The GridCellEditor for the cell
	 * @param row The row of the cell to edit, where 0 is the first row
	 * @param column The column of the cell to edit, where 0 is the leftmost column
	 * @return the component used for editing the cell
	 */
	public Component prepareEditor(final GridCellEditor editor, final int row, final int column) {
		final Object value = this.gridModel.getValueAt(row, column);
		final CellStyle style = this.styleModel.getCellStyle(row, column);
		final boolean isSelected = isSelected(row, column);
		NodesetGridModel nodesetGridModel = (NodesetGridModel)this.editorPanel.getGridModel();

		// The id choices are reloaded from the model on every edit, so ids renamed in earlier
		// edits show up in the suggestions.
		if (column == NODE_ID_COLUMN) {
			cellEditorSuggestComponent.setItems(nodesetGridModel.getNodeIdValues());
			// Filtering runs against the text still held from the previous edit; setInitialItem
			// later replaces that text with the cell value.
			cellEditorSuggestComponent.filterItems();
		}
		
		Component component = editor.getEditorComponent(row, column, value, style, isSelected, this);
		// The text is selected so that typing replaces the whole value instead of inserting into
		// it.
		if (component instanceof JTextComponent) {
			final JTextComponent textComponent = ((JTextComponent) component); 
			((JTextComponent) component).selectAll();	
			textComponent.setBorder(new LineBorder(Color.BLACK, 2));
		}
		return component;
	}
    
    /**
	 * Intercepts Ctrl+A (select all), Ctrl+D (fill down), Delete (clear cells)
	 * and Escape (cancel editing) while the key is pressed.
	 * @param condition Focus condition of the key binding.
	 * @param pressed True if the key is pressed.
	 * @return True if the key action event was processed successfully.
	 * 
	 * @see javax.swing.JComponent#processKeyBinding(javax.swing.KeyStroke, java.awt.event.KeyEvent, int, boolean)
	 */
	protected boolean processKeyBinding(final KeyStroke ks, final KeyEvent e, final int condition, final boolean pressed) {
		// Only key presses are intercepted; releases and typed events go to the normal bindings.
		if (pressed) {
			// getModifiersEx must equal Ctrl exactly, so Ctrl+Shift+A or Ctrl+Alt+D fall through
			// to the default bindings.
			if (e.getKeyCode() == KeyEvent.VK_A && e.getModifiersEx() == InputEvent.CTRL_DOWN_MASK) {
				this.editorPanel.selectAll();
				return true;
			} else if (e.getKeyCode() == KeyEvent.VK_D && e.getModifiersEx() == InputEvent.CTRL_DOWN_MASK) {
				this.editorPanel.fillDownCells();
				return true;
			} else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				this.editorPanel.clearSelectedCells();
				return true;
			} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				GridUtilities.cancelCurrentCellEditing(this);
				return true;
			}
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}
    
	/**
	 * Uses the suggest field as a cell editor; its delegate remembers the value the cell held when
	 * editing began.
	 */
	class SuggestFieldCellEditor extends GenericCellEditor {
    	SuggestFieldCellEditor(final AbstractSuggestField<String> suggestField) {
    		this.editorComponent = suggestField;
        	
        	this.delegate = new GenericCellEditor.EditorDelegate() {
        		private Object initialValue;
        		
        		public void setValue(Object value) {
        			this.initialValue = value;
        			// Calls toString on the cell value, so editing a cell whose value is null
        			// throws.
        			suggestField.setInitialItem(value.toString());
        		}
        		
        		public Object getCellEditorValue() {
        			final String result = suggestField.getText();
        			// An empty field commits the original value, so a node id cannot be cleared
        			// through this editor.
        			return result.isEmpty() ? this.initialValue : result;
        		}
        		
        		public boolean stopCellEditing() {
        			suggestField.hideList();
        			// The list is hidden before editing stops; cancelling hides it afterwards.
        			return super.stopCellEditing();
        		}
        		
        		public void cancelCellEditing() {
        			super.cancelCellEditing();
        			suggestField.hideList();
        		}
        	};
        	// Pressing Enter in the field fires an action event, which the delegate turns into a
        	// commit.
        	suggestField.addActionListener(this.delegate);
    	}
    }
	
	private class SuggestFieldList<Item extends Comparable<Item>> extends AbstractSuggestField<Item> {
		private final JList list = new JList();
		
		private Popup popup;
		
		@Override
		public void displayList() {
			list.setListData(getFilteredItems().toArray());
	    	
	    	// The popup is created only once while shown; later calls just refresh the list data,
	    	// keeping the first size and position.
	    	if (popup == null) {
	    		final Point point = getLocationOnScreen();
	    		final Dimension dim = getSize();
	    		
	    		// A preferred height of 0 lets the width follow the field while the height is left
	    		// to the layout.
	    		list.setPreferredSize(new Dimension(dim.width, 0));
	    		final JScrollPane scrollPane = new JScrollPane(list);
	    		
	    		popup = PopupFactory.getSharedInstance().getPopup(
	    				this, 
	    				scrollPane, 
	    				point.x, 
	    				point.y + dim.height + 1);
	    		popup.show();
	    	}
		}
		
		@Override
		protected void hideList() {
			if (popup != null) {
				popup.hide();
				popup = null;
			}
		}
	}
	
	private class SuggestFieldToolTip<Item extends Comparable<Item>> extends AbstractSuggestField<Item> {
		
		/**
		 * Shows the suggestions as a tooltip by sending a synthetic mouse move to the shared
		 * ToolTipManager.
		 */
		protected void displayList() {
			this.setToolTipText(createToolTipText());

	    	final Dimension dim = this.getSize();
	    	final Point point = this.getLocationOnScreen();
	    	// Converts the screen position back into field coordinates, which the mouse event
	    	// expects.
	    	SwingUtilities.convertPointFromScreen(point, this);
	    	ToolTipManager.sharedInstance().mouseMoved(
	    			new MouseEvent(
	    					this,
	    					0,
	    					0,
	    					0,
	    					point.x + dim.width + 1,
	    					point.y - dim.height,
	    					0,
	    					false));
		}
	    
		public void hideList() {
			// Turning the manager off and on again dismisses any tooltip currently showing; this
			// affects every component in the application.
			ToolTipManager.sharedInstance().setEnabled(false);
			ToolTipManager.sharedInstance().setEnabled(true);
	    }
	    
	    private String createToolTipText() {
	    	final StringBuilder builder = new StringBuilder();
	    	int i = 0;
	    	
	    	builder.append("<html><table>");
	    	for (Object item : getFilteredItems()) {
	    		builder.append("<td>");
	    		builder.append(item.toString());
	    		builder.append("</td>");
	    		builder.append("<tr>");
	    		
	    		// The counter is checked after each append, so up to 11 items are listed before
	    		// the "..." cell is added.
	    		if (i++ == 10) {
	    			builder.append("<td>...</td>");
	    			break;
	    		}
	    	}
	    	return builder.toString();
	    }
	}
	
	private abstract class AbstractSuggestField<Item extends Comparable<Item>> extends JTextField {
		private final List<Item> items = new ArrayList<Item>();
		private Item initialItem;
		
		private final List<Item> filteredItems = new ArrayList<Item>();
		
		public AbstractSuggestField() {
			getDocument().addDocumentListener(documentListener);
			
	    	this.addFocusListener(new FocusListener() {
	    		public void focusGained(FocusEvent event) {
	    		}
	    		
	    		public void focusLost(FocusEvent event) {
	    			AbstractSuggestField.this.hideList();
	    		}
	    	});
	    }
		
		/**
		 * The listener is detached while the text is set, so loading the initial value neither
		 * filters nor shows the list.
		 */
		public void setInitialItem(Item value) {
			this.getDocument().removeDocumentListener(documentListener);
			this.setText(value.toString());
			initialItem = value;
			this.getDocument().addDocumentListener(documentListener);
		}
		
		public void setItems(Collection<Item> items) {
			this.items.clear();
			this.items.addAll(items);
		}
		
		void filterItems() {
			// Red marks an exact, case-insensitive match with an existing id that differs from the
			// id being edited, meaning a duplicate would be entered.
			this.setBackground(Color.WHITE);
			filteredItems.clear();
	    	final String input = this.getText().toLowerCase();
	    	
	    	for (Item item : items) {
	    		// Empty input matches nothing, so clearing the field hides the suggestions.
	    		if (input.isEmpty() || !item.toString().toLowerCase().startsWith(input)) {
	    			continue;
	    		}
	    		filteredItems.add(item);
	    		if (item.toString().length() == input.length() &&
	    				!item.toString().equalsIgnoreCase(initialItem.toString())) {
	    			this.setBackground(Color.RED.brighter());
	    		}
	    	}
	    	// Shortest matches come first; items of equal length keep their original order because
	    	// the sort is stable.
	    	Collections.<Item>sort(filteredItems, new Comparator<Item>() {
	    		public int compare(Item item1, Item item2) {
	    			return item1.toString().length() - item2.toString().length();
	    		}
	    	});
	    }
	    
	    private void showList() {
	    	filterItems();
	    	
	    	if (filteredItems.size() > 0) {
	    		displayList();
	    	} else {
	    		hideList();
	    	}
	    }
	    
	    
	    /**
	     * Any change to the text, including the one made by setInitialItem while the listener is
	     * attached, refilters and shows or hides the list.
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
	    
	   
	    protected List<Item> getFilteredItems() {
	    	return filteredItems;
	    }
	    
	    protected abstract void displayList();
	    
	    protected abstract void hideList();
	}
}
