/*
 * Editable combo box whose drop-down narrows to the items whose text contains what the user has
 * typed. Each insert or removal in the editor's text field becomes a SubstringFilter set on the
 * FilterComboBoxModel. That model keeps the full item list plus the filtered view the list
 * displays, and when the new text extends the previous text it prunes the current view instead of
 * rescanning every item. After filtering, the first match becomes the selection and the popup
 * reopens if anything matched. In strict mode a selection outside the filtered view is refused and
 * the editor text reverts to the last accepted selection.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.SubstringGridFilter;

import java.awt.Component;
import java.awt.Dimension;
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

/**
 * A field that provides filtered auto-completion of items.
 */
public class FilterComboBox<T extends Comparable<T>> extends JComboBox {

    /**
     * isRefinementOf reports whether this filter can only narrow what the given earlier filter
     * accepted, which lets the model prune its current view instead of rebuilding it.
     */
    public interface Filter {
        boolean isRefinementOf(Filter f);
        boolean accept(Object elem);
    }

    private FilterComboBoxModel model;
    private MyEditor editor;

    public FilterComboBox() {
        this(new ArrayList<T>());
    }

    public FilterComboBox(List<T> data) {
        super();
        model = new FilterComboBoxModel(data);
        editor = new MyEditor();
        setModel(model);
        setEditor(editor);
        setMaximumRowCount(15);
        // Goes to super because this class's setEditable override ignores every call, so the combo
        // stays editable.
        super.setEditable(true);

        this.editor.text.addFocusListener(new FocusAdapter(){
            public void focusGained(FocusEvent e) {
                // Selecting all on focus lets new typing replace the previous text outright.
                editor.text.selectAll();
            }
            public void focusLost(FocusEvent e) {
            }
        });
 		setPreferredSize(new Dimension(100,22));
    }

    @Override
	public void setEditable(boolean editable) {
    }

    public void setStrict(boolean strict) {
        model.setStrict(strict);
    }

    public void removeAllItems() {
        model.removeAllElements();
        super.removeAllItems();
    }

    public void addItems(Collection<T> items) {
        // Clears any typed filter so every item shows, and rebuilds the view once after the loop
        // instead of once per added item.
        model.setFilter(null);
        for (T item : items) {
            model.addElement(item, false);
        }
        model.updateFilteredItems();
    }

    public void setItems(Collection<T> items) {
        this.removeAllItems();
        this.addItems(items);
    }
    
    public T getSelectedItem() {
		Object sel =  super.getSelectedItem();
		if (sel == null)
			return null;
		else
			return (T) sel;
	}
    
    private class MyEditor implements ComboBoxEditor, DocumentListener {
        private JTextField text;
        /**
         * Set while handleChange pushes a new selection through the model, so setItem leaves the
         * text being typed alone.
         */
        private volatile boolean filtering = false;
        /**
         * Set while setItem writes the text, so that write does not start filtering in turn.
         */
        private volatile boolean setting = false;

        public MyEditor() {
            this.text = new JTextField();
            this.text.getDocument().addDocumentListener(this);
            this.text.setBorder(new EmptyBorder(1,1,1,1));
        }

        public Component getEditorComponent() {
            return text;
        }

        public void setItem(Object anObject) {
            if (filtering) {
                // editor should not reset the text to the selected object during filtering
                return;
            }
            setting = true;
            String str = (anObject == null) ? "" : anObject.toString();
            text.setText(str);
            setting = false;
        }

        public Object getItem() {
            return text.getText();
        }

        public void selectAll() {
            text.selectAll();
        }

        public void addActionListener(ActionListener l) {
            text.addActionListener(l);
        }

        public void removeActionListener(ActionListener l) {
            text.removeActionListener(l);
        }

        public void insertUpdate(DocumentEvent e) {
            handleChange();
        }

        public void removeUpdate(DocumentEvent e) {
            handleChange();
        }

        public void changedUpdate(DocumentEvent e) {
        }

        protected void handleChange() {
            if (setting) {
                return;
            }
            filtering = true;

            SubstringFilter filter = null;
            // Empty text means no filter, so every item is shown again.
            if (text.getText().length() > 0) {
                filter = new SubstringFilter(text.getText());
            }
            ((FilterComboBoxModel) getModel()).setFilter(filter);

            // Closing and reopening shows the popup afresh for the new matches; it stays closed
            // when nothing matches.
            setPopupVisible(false);
            if (getModel().getSize() > 0) {
                setPopupVisible(true);
            }

            filtering = false;
        }
    }

    class SubstringFilter implements Filter {
        private String substring;

        public SubstringFilter(String substring) {
            this.substring = substring;
        }

        public boolean accept(Object elem) {
            // Matching is delegated to SubstringGridFilter.matchSubstring on each element's
            // toString.
            return SubstringGridFilter.matchSubstring(elem.toString(), substring);
        }

        /**
         * A null earlier filter counts as a refinement because the view then holds every item. For
         * example, going from ab to abc prunes the existing view, while going from abc to ab
         * rebuilds it from all items.
         */
        public boolean isRefinementOf(Filter f) {
            if (f==null)
                return true;
            
            SubstringFilter sf = (SubstringFilter) f;
            // if current substring starts with previous substring, we're refining
            return substring.startsWith(sf.substring);
        }
    }

    private class FilterComboBoxModel extends AbstractListModel implements MutableComboBoxModel {
        /**
         * All items in insertion order; filteredItems is the subset that getSize and getElementAt
         * expose.
         */
        private List<Object> items;

        private Filter filter;
        private List<Object> filteredItems;

        /**
         * Kept apart from both lists, so in non-strict mode it can hold a value that is not one of
         * the items.
         */
        private Object selectedItem;

        public FilterComboBoxModel(List<T> items) {
            this.items = new ArrayList<Object>(items);
            filteredItems = new ArrayList<Object>(items.size());
            updateFilteredItems();
        }

        private boolean strict = true;
        public boolean isStrict() {
            return strict;
        }
        public void setStrict(boolean strict) {
            this.strict = strict;
        }

        public boolean isFilteredElement(Object elem) {
            return filteredItems.contains(elem);
        }

        /**
         * With updateFilter false the view is not rebuilt, which lets addItems append many items
         * and rebuild once at the end.
         */
        public void addElement(Object elem, boolean updateFilter) {
            items.add(elem);
            if (updateFilter) {
                updateFilteredItems();
            }
        }

        public void addElement(Object elem) {
            addElement(elem, true);
        }

        public void removeAllElements() {
            items.clear();
            filteredItems.clear();
        }

        public void removeElement(Object elem) {
            items.remove(elem);
            filteredItems.remove(elem);
        }

        public void removeElementAt(int i) {
            items.remove(i);
            updateFilteredItems();
        }

        public void insertElementAt(Object elem, int i) {
        }

        public void setFilter(Filter f) {
            Filter oldFilter = filter;
            filter = f;
            // A refinement prunes filteredItems in place; anything else, including a cleared
            // filter, rebuilds the view from items.
            if (filter != null && filter.isRefinementOf(oldFilter)) {
                refineFilteredItems();
            } else {
                updateFilteredItems();
            }
            // Selects the first match; during typing this runs while filtering is set, so the
            // editor keeps the typed text.
            if (getSize() > 0) {
                setSelectedItem(filteredItems.get(0));
            }
        }

        public void updateFilteredItems() {
            filteredItems.clear();
            if (filter == null) {
                filteredItems.addAll(items);
            } else {
                for (Object e : items) {
                    if (filter.accept(e)) {
                        filteredItems.add(e);
                    }
                }
            }
            fireIntervalAdded(this, 0, filteredItems.size());
        }

        public void refineFilteredItems() {
            List<Object> toRemove = new ArrayList<Object>();
            for (Object e : filteredItems) {
                if (!filter.accept(e)) {
                    toRemove.add(e);
                }
            }
            filteredItems.removeAll(toRemove);
            fireContentsChanged(this, 0, filteredItems.size());
        }

        public int getSize() {
            return filteredItems.size();
        }

        public Object getElementAt(int i) {
            return filteredItems.get(i);
        }

        public Object getSelectedItem() {
            return selectedItem;
        }

        public void setSelectedItem(Object anItem) {

            // These checks return early when the item equals the current selection, comparing from
            // both sides so that a null on either side is handled and no change event fires.
            if (selectedItem==null && anItem==null) {
                return;
            } else if (selectedItem!=null && selectedItem.equals(anItem)) {
                return;
            } else if (anItem!=null && anItem.equals(selectedItem)) {
                return;
            }

            // In strict mode only a visible item is accepted. For example, if the combo commits
            // the typed string itself and that string is not among the filtered items, the
            // selection stays and the editor text reverts to it.
            if (isFilteredElement(anItem) || !isStrict()) {
                selectedItem = anItem;
                // The range -1 to -1 is the combo-box model convention for signalling that the
                // selection changed.
                fireContentsChanged(this, -1, -1);
            } else {
                // reverse the editor text to last finalized selected item (or clear it)
                editor.setItem(selectedItem);
            }
        }
    }
}
