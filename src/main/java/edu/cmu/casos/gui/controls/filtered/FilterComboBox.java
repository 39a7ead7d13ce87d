/*
 * Provides an editable combo box whose drop-down list narrows to the items that contain the typed
 * text. The private editor listens to its text field's document, and each insert or removal builds
 * a SubstringFilter and hands it to the model. The model either re-scans all items or, when the
 * new text extends the old, re-scans only the current matches, then selects the first match, and
 * the editor reopens the popup. The editor's setting and filtering flags stop model-driven text
 * updates and user typing from feeding back into each other. In strict mode the model refuses
 * selections outside the filtered list.
 */
package edu.cmu.casos.gui.controls.filtered;

import edu.cmu.casos.gui.keyset.filter.WildcardGridFilter;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.MutableComboBoxModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FilterComboBox<T> extends JComboBox<T> {
	
	/**
	 * The same model and editor instances are installed through setModel and setEditor, so the
	 * inner classes can reach them directly.
	 */
	private FilterComboBoxModel model;
	private MyEditor editor;
	
	/**
	 * Create an empty FilterComboBox
	 */
	public FilterComboBox() {
		this(new ArrayList<T>());
	}
	
	/**
	 * Create a filtered combo box initialized with the specified items.
	 * @param items				the items used to initialize this combo box.
	 */
	public FilterComboBox(Collection<T> items) {
		super();
		model = new FilterComboBoxModel(items);
		editor = new MyEditor();
		
		setModel(model);
		setEditor(editor);
		setMaximumRowCount(15);
		
		// need to do this explicitly without filtering
		super.setEditable(true);  
		
		// highlight all text when the underlying text field gains focus
		editor.text.addFocusListener(new FocusAdapter() { 
		    // Highlight all text when gaining focus
		    public void focusGained(FocusEvent e) {
		        // Selecting all the text on focus lets the next keystroke replace it, which starts
		        // a fresh filter.
		        editor.text.selectAll();
		    }
		    public void focusLost(FocusEvent e) {
		        // Do nothing
		    }
		});
	}
	
	/**
	 * Editability is fixed on by the constructor, so calls through this method have no effect.
	 */
	public void setEditable(boolean editable) {
		// disable the behavior from the super class
	}
	
	@Override
	public void setSelectedItem(Object item) {
		// An item outside the current matches would be rejected by a strict model, so the filter
		// is cleared first to bring back the full list; clearing it also selects the first item
		// before the requested one is applied.
		if (!model.isFilteredElement(item)) {
			model.setFilter(null);
		}
	    super.setSelectedItem(item);
	}
	
	public void setStrict(boolean strict) {
		model.setStrict(strict);
	}
	
	public void removeAllItems() {
		// The model lists are cleared first, so the superclass call finds an empty model; the
		// editor text is then blanked.
		model.removeAllElements();
		super.removeAllItems();
		super.getEditor().setItem("");
	}
	
	public void addItems(Iterable<T> newItems) {
		// The filter is cleared first, and items are appended without refiltering, so one full
		// pass at the end replaces a pass per item.
		model.setFilter(null);
		for (T item : newItems) {
			model.addElement(item, false);
		}
		model.updateFilteredItems();
	}
	
	public void setItems(Collection<T> items) {
		removeAllItems();
		addItems(items);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public T getSelectedItem() {
		Object o = super.getSelectedItem();
		// The cast is unchecked, and a non-strict model may hold any object the editor passed to
		// it.
		return o == null ? null : (T)o;
	}
	
	private class MyEditor implements ComboBoxEditor, DocumentListener {

		private JTextField text;
		/**
		 * filtering is true while handleChange runs, so setItem calls caused by the model's
		 * reselection do not overwrite the text being typed.
		 */
		private volatile boolean filtering = false;
		/**
		 * setting is true while setItem writes the text, so the resulting document events do not
		 * start a new filtering pass.
		 */
		private volatile boolean setting = false;
		
		public MyEditor() {
			text = new JTextField();
			text.getDocument().addDocumentListener(this);
			text.setBorder(new EmptyBorder(1, 2, 1, 1));
		}
		
		@Override
		public Component getEditorComponent() {
			return text;
		}

		@Override
		public void setItem(Object item) {
			if (filtering) {
				return;
			}
			setting = true;
			// A null item shows as empty text.
			String str = item == null ? "" : item.toString();
			text.setText(str);
			setting = false;
		}

		@Override
		public Object getItem() {
			// Returns the raw typed text, not the matching item.
			return text.getText();
		}

		@Override
		public void selectAll() {
			text.selectAll();
		}

		@Override
		public void addActionListener(ActionListener l){
			text.addActionListener(l);
		}
		
		@Override
		public void removeActionListener(ActionListener l) {
			text.removeActionListener(l);
		}
		
		@Override
		public void insertUpdate(DocumentEvent e) {
			handleChange();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			handleChange();
		}

		/**
		 * Attribute changes do not alter the text, so they do not trigger filtering.
		 */
		@Override
		public void changedUpdate(DocumentEvent e) {
			// no op
		}
		
		protected void handleChange() {
			if (setting) {
				return;
			}
			filtering = true;
			final Filter filter;
			// For example, typing "a" then "ab" gives filters "*a*" then "*ab*", and the second is
			// a refinement, so only the first pass's matches are scanned; empty text gives a null
			// filter that shows every item.
			if (text.getText().length() > 0) {
				filter = new SubstringFilter(text.getText());
			}
			else {
				filter = null;
			}
			
			((FilterComboBoxModel)getModel()).setFilter(filter);
			
			// The popup is closed and reopened so it redisplays with the new matches; with no
			// matches it stays closed.
			FilterComboBox.this.setPopupVisible(false);
			if (getModel().getSize() > 0) {
				FilterComboBox.this.setPopupVisible(true);	
			}
			
			filtering = false;
		}		
	}
	
	class SubstringFilter implements Filter {

		private String substring;
		
		public SubstringFilter(String substring) {
			this.substring = substring;
		}
		
		@Override
		public boolean accept(Object obj) {
			// The substring is wrapped in wildcards and matched against the item's toString.
			return WildcardGridFilter.isMatch(obj.toString(), "*" + substring + "*");
		}

		@Override
		public boolean isRefinementOf(Filter filter) { 
			// A null parent means no filter was applied, and every filter narrows that.
			if (filter == null) {
				return true;
			}
			SubstringFilter f = (SubstringFilter)filter;
			// Text extending the parent's text accepts only strings the parent also accepted, for
			// example "ab" after "a"; the parent must be a SubstringFilter for this cast.
			return substring.startsWith(f.substring);
		}
	}

	private class FilterComboBoxModel extends AbstractListModel<T> implements MutableComboBoxModel<T> {

	    /**
	     * items holds everything, filteredItems holds the current matches in the order of items,
	     * and filteredItemsCopy is a reused scratch buffer for refinement.
	     */
	    private final List<T> items;		// items in the model
	    private final List<T> filteredItems;	// items in the model satisfying the filter
	    private final List<T> filteredItemsCopy; // used to cache copy of filteredItems when refining the filter
	    private Filter filter;
	    private Object selectedItem;
	    
	    /**
	     * Strict by default, so selections outside the filtered list are refused.
	     */
	    private boolean strict = true;
	    
	    public FilterComboBoxModel(Collection<T> itms) {
	        items = new ArrayList<T>(itms);
	        filteredItems = new ArrayList<T>(itms.size());
	        filteredItemsCopy = new ArrayList<T>(itms.size());
	        updateFilteredItems();
	    }
	  
	    public boolean isStrict() {
	    	return strict;
	    }
	    
	    public void setStrict(boolean strict) {
	    	this.strict = strict;
	    }
	    
	    /**
	     * A linear search by equals over the current matches.
	     */
	    public boolean isFilteredElement(Object obj) {
	    	return filteredItems.contains(obj);
	    }
	    
	    /**
	     * With updateModel false, filteredItems stays stale until updateFilteredItems runs.
	     */
	    public void addElement(T obj, boolean updateModel) {
	    	items.add(obj);
	    	if (updateModel) {
	    		updateFilteredItems();
	    	}
	    }
	    
	    @Override
	    public void addElement(T obj) {
	    	addElement(obj, true);
	    }
	    
	    public void removeAllElements() {
	    	items.clear();
	    	filteredItems.clear();
	    }
	    
	    @Override
	    public void removeElement(Object obj) {
	    	// Removes the first equal element from each list without re-running the filter.
	    	items.remove(obj);
	    	filteredItems.remove(obj);
	    }
	    
	    @Override
	    public void removeElementAt(int index) {
	    	items.remove(index);
	    	updateFilteredItems();
	    }
		
	    @Override
		public void insertElementAt(T item, int index) {
			// Not supported
		}

	    public void setFilter(Filter filter) {
        	Filter prevFilter = this.filter;
        	this.filter = filter;
        	// A refinement rescans only the current matches; a new, widened or cleared filter
        	// rescans all items.
        	if (filter != null && filter.isRefinementOf(prevFilter)) {
        		refineFilteredItems();
        	}
        	else {
        		updateFilteredItems();
        	}
        	
        	if (getSize() > 0) {
        		// Selecting the first match would normally rewrite the editor text; the editor's
        		// filtering flag blocks that while the user types.
        		setSelectedItem(filteredItems.get(0));
        	};
	    }
 
	    // Inefficiently refilter
	    public void updateFilteredItems() {
	    	// A full pass over items that keeps their order; a null filter copies them all.
	    	filteredItems.clear();
	    	if (filter == null) {
	    		filteredItems.addAll(items);
	    	}
	    	else {
		        for (T itm : items) {
		            if (filter.accept(itm)) {
		                filteredItems.add(itm);
		            }
		        }
	    	}
	        fireIntervalAdded(this, 0, filteredItems.size());
	    }

	    // Optimized refiltering for refined filters
	    public void refineFilteredItems() {
	    	// The matches are copied because filteredItems is cleared and refilled while they are
	    	// being read.
	    	filteredItemsCopy.clear();
	    	filteredItemsCopy.addAll(filteredItems);
	    	filteredItems.clear();
	        for (T obj : filteredItemsCopy) {
	            if (filter.accept(obj)) {
	                filteredItems.add(obj);
	            }
	        }
	        fireContentsChanged(this, 0, filteredItems.size());
	    }
	    
	    
	    @Override
	    public int getSize() {
	        return filteredItems.size();
	    }
	    
	    @Override
	    public T getElementAt(int index) {
	        return filteredItems.get(index);
	    }
	    
	    @Override
	    public Object getSelectedItem() {
	        return this.selectedItem;
	    }
	    
	    @Override
	    public void setSelectedItem(Object anItem) {
	        // These three early returns skip the change event when the selection is unchanged,
	        // whether both values are null or equal in either direction.
	        if (selectedItem == null && anItem == null) {
	        	return;
	        }
	        if (selectedItem != null && selectedItem.equals(anItem)) {
	        	return;
	        }
	        if (anItem != null && anItem.equals(selectedItem)) {
	        	return;
	        }
	        // A strict model keeps the old selection and writes it back into the editor, so a null
	        // selection shows as empty text; during typing the filtering flag suppresses that
	        // write.
	        if (!this.isFilteredElement(anItem) && isStrict()) {
	        	// reject items outside the filtered list and restore the editor text
	        	editor.setItem(selectedItem);
	        }
	        else {
	        	this.selectedItem = anItem;
	        	fireContentsChanged(this, -1, -1);		// Using -1 for the changed range indicates that everything has changed
	        }
	    }

	}

	/**
	 * isRefinementOf must return true only when everything the receiver accepts is also accepted
	 * by parent, because a refinement rescans only the parent's matches.
	 */
	public interface Filter {
		boolean isRefinementOf(Filter parent);
		boolean accept(Object obj);
	}
}
