/*
 * Serves as both the renderer and the editor of a JTable cell whose value is a FilterData, showing
 * a button that opens a popup checkbox tree of the filter's items. When editing starts,
 * getTableCellEditorComponent hands the value to TreeEditor, whose Popup rebuilds the tree from
 * allItems and checks the selected ones. Hiding the popup with the button or pressing OK calls
 * stopCellEditing, which notifies the registered listeners; the table then reads
 * getCellEditorValue, which writes the checked items and the all-selected flag back into that same
 * FilterData. Cancel only notifies editingCanceled, so the FilterData is left as it was. Each
 * interface method prints a numbered trace line through log.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeCellRenderer;

import edu.cmu.casos.gui.controls.filtered.FilteredCheckboxList;

import gnu.trove.set.hash.THashSet;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.infonode.gui.icon.button.ArrowIcon;
import net.infonode.util.Direction;

public class DropdownFilter implements TableCellRenderer, TableCellEditor {
    /**
     * Default contents of each new FilterData's item list, kept until setAllItems replaces them.
     */
    static final private String[] SAMPLE_DATA = new String[]{
            "Alan", "Bob", "Carl", "Doug", "Earl", "Frank", "Henry", "Harry", "Hank", "Ian", "Kyle", "Kylie", "Lal"
    };

    /**
     * One renderer and one editor instance are shared by every cell, so each call re-fills them
     * with the current cell value before returning them.
     */
    private Renderer renderer = new Renderer();
    /**
     * Listeners registered by the table, notified in registration order by stopCellEditing and
     * cancelCellEditing.
     */
    private List<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
    private TreeEditor editor = new TreeEditor();


    DropdownFilter() {
    }

    /**
     * Straight forward implementation.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        log("getTableCellRendererComponent");
        // The same component is reused for every painted cell; setValue expects a FilterData.
        renderer.setValue(value);
        return renderer;
    }

    /**
     * Straight forward implementation.
     */
    public Object getCellEditorValue() {
        log("getCellEditorValue");
        // Copies the popup's checked state into the FilterData given when editing started and
        // returns that same object, so the table stores the edited filter back into its model.
        return editor.getValue();
    }

    /**
     * Straight forward implementation.
     */
    public boolean isCellEditable(EventObject anEvent) {
        log("isCellEditable");
        // Any event, including a single click, is allowed to start editing.
        return true;
    }

    /**
     * Straight forward implementation.
     */
    public boolean shouldSelectCell(EventObject anEvent) {
        log("shouldSelectCell");
        return true;
    }

    /**
     * Straight forward implementation.
     */
    public boolean stopCellEditing() {
        log("stopCellEditing");
        // Iterates over a copy because a listener such as JTable removes itself from this editor
        // while handling editingStopped, which would otherwise change the list during the loop and
        // throw ConcurrentModificationException.
        for (CellEditorListener listener : new ArrayList<CellEditorListener>(listeners)) {
            // The change event is passed as null, so listeners cannot rely on its source.
            listener.editingStopped(null);
        }
        // Editing always stops; no value is ever rejected.
        return true;
    }

    /**
     * Straight forward implementation.
     */
    public void cancelCellEditing() {
        log("cancelCellEditing");
        // Copied for the same reason as in stopCellEditing.
        for (CellEditorListener listener : new ArrayList<CellEditorListener>(listeners)) {
            listener.editingCanceled(null);
        }

    }

    /**
     * Straight forward implementation.
     */
    public void addCellEditorListener(CellEditorListener l) {
        log("addCellEditorListener");
        // Duplicates are kept, so a listener added twice is notified twice until it is removed
        // twice.
        listeners.add(l);
    }

    /**
     * Straight forward implementation.
     */
    public void removeCellEditorListener(CellEditorListener l) {
        log("removeCellEditorListener");
        listeners.remove(l);
    }

    /**
     * Straight forward implementation.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        log("getTableCellEditorComponent");
        // Rebuilds the popup tree for this cell; value must be a FilterData or the cast in
        // TreeEditor.setValue throws ClassCastException.
        editor.setValue(value);
        return editor;
    }

    /**
     * Running total of logged calls, used as the prefix of each trace line.
     */
    private int count = 0;

    void log(String text) {
        System.out.println(++count + ": " + text);
    }


    //*****************************************************************************
    // INNER CLASSES FOR THE EDITOR PANEL
    //*****************************************************************************


    /**
     * The panel containing the button and popup used for the editor.
     */
    class TreeEditor extends JComponent {
        /**
         * The whole cell is this one button; clicking it toggles the popup.
         */
        private JButton button = new JButton("<Set filter>", new ArrowIcon(Direction.DOWN));

        /**
         * The FilterData being edited; null until setValue runs, so getValue must not be called
         * before editing starts.
         */
        private FilterData value;
        private Popup popup = new Popup();

        TreeEditor() {
            // One column filling the width and one row of preferred height, so the button spans
            // the cell.
            double[][] table = {{TableLayout.FILL},
                    {TableLayout.PREFERRED}};
            setLayout(new TableLayout(table));
            add(button, "0, 0");

            configure();
        }

        private void configure() {
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Refreshes the popup and sets its owner on every click, so showPopup places
                    // it relative to this editor even though the same popup is reused across
                    // cells.
                    popup.updateUI();
                    popup.setOwner(TreeEditor.this);
                    popup.setResizable(false);
                    popup.setMovable(false);
                    // A second click on the button closes the popup and commits the edit, the same
                    // as pressing OK.
                    if (popup.isPopupVisible()) {
                        popup.hidePopup();
                        DropdownFilter.this.stopCellEditing();
                    } else {
                        popup.showPopup();
                    }
                }
            });

        }


        public Object getValue() {
            // Both fields are overwritten from the tree on each call, so repeated reads agree as
            // long as the checkboxes are unchanged.
            value.setSelectedItems(popup.getCheckedItems());
            value.setAllSelected(popup.isAllSelected());
            return value;
        }

        public void setValue(Object value) {
            this.value = (FilterData) value;
            // Rebuilds the tree from scratch on each call, discarding checks left from a previous
            // cell.
            popup.initialize((FilterData) value);
        }

        class Popup extends JidePopup {
            /**
             * Model with no root, used only until initialize installs a model built from the
             * filter.
             */
            private DefaultTreeModel treeModel = new DefaultTreeModel(null);
            private CheckBoxTree tree = new CheckBoxTree();
            private ButtonPanel buttons = new ButtonPanel();

            public Popup() {
                tree.setModel(treeModel);
                // Dig-in mode makes checking the root check each item beneath it, which
                // isAllSelected and getCheckedItems rely on.
                tree.setDigIn(true);
                tree.setRootVisible(true);
                // The checkbox renderer wraps an ordinary tree renderer; removing its leaf and
                // open-folder icons leaves just the checkbox and the text.
                DefaultTreeCellRenderer actualTreeRenderer = (DefaultTreeCellRenderer) ((CheckBoxTreeCellRenderer) tree.getCellRenderer()).getActualTreeRenderer();
                actualTreeRenderer.setLeafIcon(null);
                actualTreeRenderer.setOpenIcon(null);

                JButton okButton = new JButton("OK");
                okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // OK commits through the same path as closing the popup with the button.
                        DropdownFilter.this.stopCellEditing();
                    }
                });
                buttons.addButton(okButton);

                JButton cancelButton = new JButton("Cancel");
                cancelButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Cancel only notifies listeners; the table does not read
                        // getCellEditorValue, so the FilterData keeps its previous selection.
                        DropdownFilter.this.cancelCellEditing();
                    }
                });
                buttons.addButton(cancelButton);

                setMovable(false);
                getContentPane().setLayout(new BorderLayout());
                getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
                getContentPane().add(buttons, BorderLayout.SOUTH);
                packPopup();

                setDefaultFocusComponent(tree);
            }

            public void initialize(FilterData filter) {
                // The root row acts as the select-all entry and each element of allItems becomes
                // one child leaf, in list order.
                DefaultMutableTreeNode root = new DefaultMutableTreeNode("<html><b>Select All");
                JTree.DynamicUtilTreeNode.createChildren(root, filter.allItems.toArray());
                // With asksAllowsChildren false, a node counts as a leaf simply when it has no
                // children.
                tree.setModel(new DefaultTreeModel(root, false));

                if (filter.isAllSelected()) {
                    // Checking only the root path is enough, since dig-in mode treats every child
                    // as checked.
                    tree.getCheckBoxTreeSelectionModel().setSelectionPath(tree.getPathForRow(0));
                } else {
                    tree.getCheckBoxTreeSelectionModel().clearSelection();
                    // Each displayed row whose text equals a selected item is checked; selected
                    // items missing from allItems match nothing. Example: items Alan, Bob, Carl
                    // with selected {Bob} checks only the Bob row.
                    for (int row = 0; row < tree.getRowCount(); row++) {
                        TreePath path = tree.getPathForRow(row);
                        String item = path.getLastPathComponent().toString();
                        if (filter.getSelectedItems().contains(item)) {
                            tree.getCheckBoxTreeSelectionModel().addSelectionPath(path);
                        }
                    }
                }
            }

            public boolean isAllSelected() {
                // Row 0 is the root, so this is true when the select-all entry is checked.
                return tree.getCheckBoxTreeSelectionModel().isRowSelected(0);
            }

            public List<String> getCheckedItems() {
                List<String> result = new ArrayList<String>();
                // When everything is checked the model may hold just the root path, so the root is
                // expanded into its separate items.
                TreePath[] paths = tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
                if (paths != null) {
                    for (TreePath path : paths) {
                        Object node = path.getLastPathComponent();
                        // A path of length one is the root itself. Example: with items Alan, Bob,
                        // Carl and the root checked the result is Alan, Bob, Carl; with only Bob
                        // checked the single path has length two and yields Bob.
                        if (path.getPathCount() == 1) {
                            for (int i = 0; i < tree.getModel().getChildCount(node); i++) {
                                result.add(tree.getModel().getChild(node, i).toString());
                            }
                        } else {
                            result.add(node.toString());
                        }
                    }
                }
                // Empty when nothing is checked, because getSelectionPaths can return null.
                return result;
            }
        }
    }


    /**
     * Editor that pairs a label with an arrow button and lists the items in a filterable checkbox
     * list; it has no select-all entry, so its getValue leaves allSelected unchanged.
     */
    class ListEditor extends JComponent {
        private JLabel textField = new JLabel("<Set filter>");
        private JButton arrowButton = new JButton(new ArrowIcon(Direction.DOWN));

        private FilterData value;
        private Popup popup = new Popup();

        ListEditor() {
            // A filling column for the label and a fixed-width column for the arrow button.
            double[][] table = {{TableLayout.FILL, 20},
                    {TableLayout.PREFERRED}};
            setLayout(new TableLayout(table));
            add(textField, "0, 0");
            add(arrowButton, "1, 0");

            configure();
        }

        private void configure() {
            arrowButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    popup.updateUI();
                    popup.setOwner(ListEditor.this);
                    popup.setResizable(false);
                    popup.setMovable(false);
                    if (popup.isPopupVisible()) {
                        popup.hidePopup();
                        DropdownFilter.this.stopCellEditing();
                    } else {
                        popup.showPopup();
                    }
                }
            });

        }


        public Object getValue() {
            // Only the selected items are updated; allSelected keeps whatever value the FilterData
            // already had.
            value.setSelectedItems(popup.getCheckedItems());
            return value;
        }

        public void setValue(Object value) {
            this.value = (FilterData) value;
            popup.initialize((FilterData) value);
        }

        /*
         * We popup a list with checkboxes for all the possible filter values,
         * with the currently selected ones checked.
         */
        class Popup extends JidePopup {
            private FilteredCheckboxList<String> list = new FilteredCheckboxList<String>();
            private ButtonPanel buttons = new ButtonPanel();

            public Popup() {
                JButton okButton = new JButton("OK");
                okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        DropdownFilter.this.stopCellEditing();
                    }
                });
                buttons.addButton(okButton);

                JButton cancelButton = new JButton("Cancel");
                cancelButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        DropdownFilter.this.cancelCellEditing();
                    }
                });
                buttons.addButton(cancelButton);

                setMovable(false);
                getContentPane().setLayout(new BorderLayout());
                getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
                getContentPane().add(buttons, BorderLayout.SOUTH);
                packPopup();

                setDefaultFocusComponent(list);
            }

            public void initialize(FilterData filter) {
                // Cleared before adding so items from the previously edited cell do not remain.
                list.clear();
                list.addItems(filter.getAllItems());
                list.checkItems(filter.getSelectedItems());
            }

            public List<String> getCheckedItems() {
                return list.getCheckedItems();
            }
        }

    }

    /**
     * Renderer class. This is the same as the editor, except the displayed text.
     */
    static public class Renderer extends JComponent {
        /**
         * Gives the rendered cell the same button look as the editor's.
         */
        private JButton arrowButton = new JButton("<Set filter>", new ArrowIcon(Direction.DOWN));

        Renderer() {
            double[][] table = {{TableLayout.FILL}, {TableLayout.PREFERRED}};
            setLayout(new TableLayout(table));

            arrowButton.setOpaque(false);
            add(arrowButton, "0, 0");
        }

        public void setValue(Object value) {
            FilterData filter = (FilterData) value;

            if (value instanceof FilterData) {
                String toolTip = null;
                // Yellow marks a cell with an active filter, white one without.
                setBackground(filter.hasSelectedItems() ? Color.YELLOW : Color.WHITE);

                if (filter.hasSelectedItems()) {
                    arrowButton.setText("Filtered");
                    // The tooltip lists each selected item on its own line after the heading; e.g.
                    // selected {Bob, Carl} gives the heading then Bob and Carl, in the set's
                    // iteration order, which need not match the order they were checked.
                    toolTip = "<html><b>Filter</b>: equals one of the following";
                    for (String item : filter.getSelectedItems()) {
                        toolTip += "<br>" + item;
                    }
                } else {
                    arrowButton.setText("<Set filter>");
                }

                // With no selection the tooltip is null, which removes any tooltip left from a
                // previously rendered filtered cell.
                setToolTipText(toolTip);
            }
        }
    }


    /**
     * Value held in each filter cell: the full item list, the checked subset, and whether the
     * select-all entry was checked.
     */
    public static class FilterData {
        // Modifiable copy, so that setAllItems can replace the contents
        private List<String> allItems = new ArrayList<String>(Arrays.asList(SAMPLE_DATA));
        /**
         * A set, so repeated selections collapse to one entry; it may hold items that are absent
         * from allItems.
         */
        private Set<String> selectedItems = new THashSet<String>();
        /**
         * Written by TreeEditor.getValue from the state of the root row; false for a new filter.
         */
        private boolean allSelected = false;

        public boolean isAllSelected() {
            return allSelected;
        }

        public void setAllSelected(boolean allSelected) {
            this.allSelected = allSelected;
        }

        public void setAllItems(String... allItems) {
            // Both overloads clear and refill the same list rather than replacing it, so a
            // collection obtained from getAllItems stays current.
            this.allItems.clear();
            for (String item : allItems) {
                this.allItems.add(item);
            }
        }

        public void setAllItems(List<String> allItems) {
            this.allItems.clear();
            this.allItems.addAll(allItems);
        }

        public void setSelectedItems(List<String> selectedItems) {
            this.selectedItems.clear();
            this.selectedItems.addAll(selectedItems);
        }

        public Set<String> getSelectedItems() {
            // Returns the live set, so a caller that changes it changes this filter.
            return selectedItems;
        }

        public boolean hasSelectedItems() {
            // Drives the renderer's Filtered text and yellow background.
            return !selectedItems.isEmpty();
        }

        public Collection<String> getAllItems() {
            return allItems;
        }
    }


}
