/*
 * Shows a JList under a text field and an AND/OR selector, listing only the items whose text
 * matches the typed words. Every item lives in FilterModel, which the constructor installs as the
 * list's model. Each item change, text edit and operator change calls refilter, which rebuilds the
 * visible subset from scratch and tells the list its contents changed. FilterField and FilterModel
 * are inner classes that reach each other through the enclosing instance, so filterField must
 * exist before any refilter runs.
 */
package edu.cmu.casos.gui.controls.filtered;

import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.keyset.filter.WildcardGridFilter;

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
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Filtered list control consisting of a list that supports filtering and a filter textbox.
 *
 * <pre>
 * [filter textbox ]
 * [entry 1         ]
 * [entry 2         ]
 * [entry 3         ]
 * [...             ]
 * </pre>
 */
public class FilteredList<T> extends JPanel {
    private final JList<T> list;
    private final FilterField filterField;

    /**
     * The filter field is created before the model is installed because refilter reads its text
     * and operator. The caller's model is replaced by an empty FilterModel, so items enter only
     * through addItem, addItems or the model.
     */
    public FilteredList(JList<T> list) {
        this.list = list;

        this.filterField = new FilterField();
        list.setModel(new FilterModel());

        JScrollPane scrollPane = new JScrollPane(this.list,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        Box box = Box.createVerticalBox();
        box.add(filterField);
        box.add(Box.createVerticalStrut(2));

        this.setLayout(new BorderLayout());
        this.add(box, BorderLayout.NORTH);
        this.add(scrollPane, BorderLayout.CENTER);
    }

    public FilterField getFilterControl() {
        return filterField;
    }

    public JList<T> getListControl() {
        return list;
    }

    /**
     * Assumes the list still holds the FilterModel set by the constructor; after any other
     * setModel call this and every add or remove method throw ClassCastException.
     */
    public FilterModel getModel() {
        return (FilterModel) list.getModel();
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

    /**
     * Forwards the state to the list and the filter field only, without calling super.
     */
    @Override
    public void setEnabled(boolean enabled) {
        list.setEnabled(enabled);
        filterField.setEnabled(enabled);
    }

    /**
     * Text field plus operator combo box; any text edit or new operator choice refilters the
     * enclosing list's model at once.
     */
    class FilterField extends Box implements DocumentListener {
        private final JTextField textField;
        private final JComboBox<BooleanOperator> booleanChoice;

        public FilterField() {
            super(BoxLayout.LINE_AXIS);
            textField = new JTextField();
            booleanChoice = new JComboBox<>(BooleanOperator.values());

            textField.getDocument().addDocumentListener(this);

            add(textField);
            add(booleanChoice);

            booleanChoice.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    FilteredList.this.getModel().refilter();
                }
            });
        }

        /**
         * Each document callback ignores the event and rebuilds the filter from the current text.
         */
        @Override
        public void changedUpdate(DocumentEvent e) {
            FilteredList.this.getModel().refilter();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            FilteredList.this.getModel().refilter();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            FilteredList.this.getModel().refilter();
        }

        public String getText() {
            return textField.getText();
        }

        public BooleanOperator getBooleanOperator() {
            // The combo box is built from the enum values and starts with its first entry, AND,
            // selected.
            return (BooleanOperator) booleanChoice.getSelectedItem();
        }
    }

    /**
     * AND keeps an item only when every word matches it; OR keeps it when at least one does.
     */
    enum BooleanOperator {
        AND, OR
    }

    /**
     * items holds everything added; filterItems holds the subset that passed the last refilter, in
     * insertion order, and is all the JList sees.
     */
    public class FilterModel extends AbstractListModel<T> {
        private final List<T> items = new ArrayList<>();
        private final List<T> filterItems = new ArrayList<>();

        /**
         * Returns null rather than throwing for an index at or past the visible size, e.g. index 3
         * when two items pass.
         */
        public T getElementAt(int index) {
            if (index < filterItems.size())
                return filterItems.get(index);
            return null;
        }

        public int getSize() {
            return filterItems.size();
        }

        public void addElement(T item) {
            items.add(item);
            refilter();
        }

        /**
         * The parameter shadows the filterItems field, so the new values go into the full list and
         * refilter decides what is visible.
         */
        public void addElements(Collection<T> filterItems) {
            items.addAll(filterItems);
            refilter();
        }

        public void removeAllElements() {
            items.clear();
            refilter();
        }

        private void refilter() {
            filterItems.clear();

            // Split the filter text into words; the word matches are combined with the selected operator.
            String[] words = filterField.getText().split(" ");
            // Splitting on a single space keeps inner empty strings for repeated spaces, and empty
            // text yields one empty word; each word gets its own pattern.
            List<Pattern> patterns = new ArrayList<>();
            for (String word : words) {
                patterns.add(WildcardGridFilter.createRegexPattern(word,
                        FilterFactory.MatchOperation.CONTAINS,
                        FilterFactory.Connector.OR));
            }

            BooleanOperator booleanOperator = filterField.getBooleanOperator();
            // Example with words "ab cd" and an item matched only by the first pattern: under OR
            // the loop breaks at that match and the item is kept; under AND the second pattern
            // fails, allMatches becomes false and the item is dropped.
            for (Object item : items) {
                boolean anyMatches = false;
                boolean allMatches = true;
                // A null item throws here, and matching sees only its toString text.
                String itemString = item.toString();
                for (Pattern pattern : patterns) {
                    if (WildcardGridFilter.isMatch(pattern, itemString)) {
                        anyMatches = true;
                        if (booleanOperator == BooleanOperator.OR) {
                            break;
                        }
                    } else {
                        allMatches = false;
                        if (booleanOperator == BooleanOperator.AND) {
                            break;
                        }
                    }
                }
                if (BooleanOperator.OR == booleanOperator && anyMatches) {
                    // The unchecked cast holds because items only receives T values.
                    filterItems.add((T) item);
                } else if (BooleanOperator.AND == booleanOperator && allMatches) {
                    filterItems.add((T) item);
                }
            }
            // Tells the list that the range from 0 to the new size changed so it repaints the
            // rebuilt subset.
            fireContentsChanged(this, 0, getSize());
        }
    }

    /**
     * Demo that wraps a JList in a FilteredList inside a packed frame that exits the JVM when
     * closed.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("HelloWorldSwing");

        DefaultListModel<String> model = new DefaultListModel<>();
        model.addElement("Jeffrey");
        model.addElement("Thomas");
        model.addElement("Paul");
        JList<String> list = new JList<>(model);
        FilteredList<String> filteredList = new FilteredList<>(list);

        JPanel panel = new JPanel();
        panel.add(filteredList);

        frame.getContentPane().add(panel);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

}
