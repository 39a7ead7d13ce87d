/*
 * Shows a nodeset as an editable grid in which column 0 holds node ids. That column is edited
 * through a text field that suggests existing ids, while every other column uses a plain text
 * field, and both start editing on a double click. Before each column-0 edit, prepareEditor loads
 * the current ids into the suggest field. Each change to the text then refilters them by
 * case-insensitive prefix and shows the matches in a tool tip beside the field, turning the field
 * red when the typed text names another existing node. Committed edits pass through
 * editingStopped, which flags them on the editor panel while the superclass applies them.
 */
package edu.cmu.casos.ora.gui.matrixeditor.grid;

import edu.cmu.casos.gui.keyset.view.KeySetGrid;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.AbstractEditorPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.EditorTransferHandler;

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
import javax.swing.event.ChangeEvent;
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
 * Grid for editing the nodes of a nodeset.
 */
public class NodesetGrid extends KeySetGrid<String> {
    /**
     * Both the style model's getEditor and prepareEditor check this index to pick the suggest
     * editor.
     */
    private static final int NODE_ID_COLUMN = 0;

    /**
     * Receives the triggered-event flag around committed edits and is passed to the transfer
     * handler.
     */
    private AbstractEditorPanel editorPanel;

    /**
     * One shared instance of each editor component serves every cell edit, so its state carries
     * over from one edit to the next until it is reset.
     */
    private final JTextField cellEditorComponent = new JTextField();
    private final SuggestFieldToolTip<String> cellEditorSuggestComponent = new SuggestFieldToolTip<>();

    public NodesetGrid(AbstractEditorPanel editorPanel, int fixedColumns, int fixedRows) {
        super(fixedColumns, fixedRows);

        this.editorPanel = editorPanel;

        setTransferHandler(new EditorTransferHandler(this, editorPanel));

        // Tabbing out of either editor component moves focus back to the grid.
        cellEditorComponent.setNextFocusableComponent(this);
        cellEditorSuggestComponent.setNextFocusableComponent(this);

        final GenericCellEditor editor = new GenericCellEditor(cellEditorComponent);
        editor.setClickCountToStart(2);

        final GenericCellEditor suggestEditor = new SuggestFieldCellEditor(cellEditorSuggestComponent);
        suggestEditor.setClickCountToStart(2);

        // Each cell asks the style model for its editor: column 0 gets the suggest editor and
        // every other column gets the plain one.
        setStyleModel(new DefaultStyleModel() {
            public GridCellEditor getEditor(Class pCellClass, int pRow, int pColumn, JGrid pGrid) {
                if (pColumn == NODE_ID_COLUMN) {
                    return suggestEditor;
                } else {
                    return editor;
                }
            }
        });
    }

    @Override
    public Component prepareRenderer(GridCellRenderer renderer, int row, int column) {
        // A cell is rendered as focused only when it is the selection anchor and the grid itself
        // owns focus.
        Component component = renderer.getRendererComponent(row, column, gridModel.getValueAt(row, column),
                styleModel.getCellStyle(row, column), isSelected(row, column),
                (selectionModel.getAnchorRow() == row) && (selectionModel.getAnchorColumn() == column)
                        && isFocusOwner(), this);

        // Background precedence: a selected cell wins, then a row whose item is selected in the
        // key-set model, and otherwise white.
        if (isSelected(row, column)) {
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

    @Override
    public Component prepareEditor(GridCellEditor editor, int row, int column) {
        final Object value = gridModel.getValueAt(row, column);
        final CellStyle style = styleModel.getCellStyle(row, column);
        final boolean isSelected = isSelected(row, column);

        // Reloads the suggestion pool with every node's entity id and refilters before the editor
        // is built, so the suggestions reflect nodes added or renamed since the last edit.
        if (column == NODE_ID_COLUMN) {
            cellEditorSuggestComponent.setItems(keySetModel.getPropertyValues(KeySetNodeModel.ENTITY_ID));
            cellEditorSuggestComponent.filterItems();
        }

        Component component = editor.getEditorComponent(row, column, value, style, isSelected, this);
        // Selecting all the text means the first keystroke replaces the old value; the 2 px black
        // border marks the cell being edited.
        if (component instanceof JTextComponent) {
            JTextComponent textComponent = (JTextComponent) component;
            ((JTextComponent) component).selectAll();
            textComponent.setBorder(new LineBorder(Color.BLACK, 2));
        }

        return component;
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        // The flag is true only while the superclass commits the value, so code reached from that
        // commit can tell that the change came from in-grid editing.
        editorPanel.setTriggeredEvent(true);
        super.editingStopped(e);
        editorPanel.setTriggeredEvent(false);
    }

    /**
     * Cell editor that uses a suggest field as its editor component.
     */
    class SuggestFieldCellEditor extends GenericCellEditor {
        /**
         * Wraps the suggest field in a delegate that remembers the cell's original value, so
         * committing an empty field restores that value instead of storing an empty id.
         */
        SuggestFieldCellEditor(final AbstractSuggestField<String> suggestField) {
            super(suggestField);

            this.editorComponent = suggestField;
            delegate = new EditorDelegate() {
                private Object initialValue;

                public void setValue(Object value) {
                    this.initialValue = value;
                    // setInitialItem writes the text without firing the document listener, so
                    // opening an edit shows no suggestions.
                    suggestField.setInitialItem(value.toString());
                }

                public Object getCellEditorValue() {
                    final String suggestedItem = suggestField.getText();
                    Object editedItem;
                    // A cell holding "n1" that is cleared to "" commits "n1"; the text "n7"
                    // commits "n7".
                    if (suggestedItem.isEmpty()) {
                        editedItem = initialValue;
                    } else {
                        editedItem = suggestedItem;
                    }

                    return editedItem;
                }

                public boolean stopCellEditing() {
                    // The suggestions are hidden before a commit and after a cancel, so no list
                    // outlives the edit.
                    suggestField.hideList();

                    return super.stopCellEditing();
                }

                public void cancelCellEditing() {
                    super.cancelCellEditing();
                    suggestField.hideList();
                }
            };

            // Registers the delegate for the field's action events, which a text field raises when
            // Enter is pressed.
            suggestField.addActionListener(delegate);
        }
    }

    /**
     * Popup-list variant that shows the filtered items in a JList directly under the field.
     */
    private class SuggestFieldList<Item extends Comparable<Item>> extends AbstractSuggestField<Item> {
        private final JList list = new JList();
        private Popup popup;

        @Override
        public void displayList() {
            // The list data is refreshed on every call, but a popup is built only when none is
            // showing, so its position stays where the field was when it first appeared.
            list.setListData(getFilteredItems().toArray());
            if (popup == null) {
                // Need the location on screen so the popup is displayed in the correct location.
                final Point screenLocation = getLocationOnScreen();
                final Dimension textFieldSize = getSize();

                // Rather than match the height of the list we set the height to zero and allow
                // the view to determine the actual height of the component we embed in the
                // popup.
                list.setPreferredSize(new Dimension(textFieldSize.width, 0));
                final JScrollPane scrollPane = new JScrollPane(list);

                final PopupFactory factory = PopupFactory.getSharedInstance();
                // Places the popup 1 pixel below the field's bottom edge in screen coordinates,
                // with the list as wide as the field.
                popup = factory.getPopup(this, scrollPane, screenLocation.x,
                        screenLocation.y + textFieldSize.height + 1);
                popup.show();
            }
        }

        @Override
        protected void hideList() {
            if (popup != null) {
                popup.hide();
                // Clearing the reference lets the next displayList build a fresh popup at the
                // field's current position.
                popup = null;
            }
        }
    }

    /**
     * Tool-tip variant that renders the filtered items as HTML in the field's own tool tip.
     */
    private class SuggestFieldToolTip<Item extends Comparable<Item>> extends AbstractSuggestField<Item> {

        @Override
        protected void displayList() {
            setToolTipText(createToolTipText());

            final Dimension size = getSize();
            final Point screenLocation = getLocationOnScreen();
            // Converting the field's screen location back into its own coordinates yields (0, 0),
            // so the synthetic mouse event sits at x = width + 1, y = -height. This prompts the
            // ToolTipManager to show the tip just right of the field and above it.
            SwingUtilities.convertPointFromScreen(screenLocation, this);
            ToolTipManager.sharedInstance().mouseMoved(
                    new MouseEvent(this, 0, 0, 0, screenLocation.x + size.width + 1,
                            screenLocation.y - size.height, 0, false));
        }

        @Override
        public void hideList() {
            // Turning the shared manager off hides whatever tip is showing, and turning it back on
            // keeps later tips working.
            ToolTipManager.sharedInstance().setEnabled(false);
            ToolTipManager.sharedInstance().setEnabled(true);
        }

        private String createToolTipText() {
            final StringBuilder stringBuilder = new StringBuilder();

            // Use an HTML table so we can display multiple values
            stringBuilder.append("<html><table>");

            int i = 0;
            // i counts the items already written. With 15 matches, the items at positions 0
            // through 10 (eleven in all) are written and then an ellipsis cell ends the list; with
            // exactly 11 matches, the ellipsis still follows the eleventh.
            for (Item item : getFilteredItems()) {
                stringBuilder.append("<td>");
                stringBuilder.append(item.toString());
                stringBuilder.append("</td>");
                stringBuilder.append("<tr>");

                // Cap the number of rows shown in the tool tip.
                if (i++ == 10) {
                    stringBuilder.append("<td>...</td>");
                    break;
                }
            }

            return stringBuilder.toString();
        }
    }

    /**
     * Text field that keeps a pool of candidate items and filters them as the text changes,
     * leaving the showing and hiding of matches to subclasses.
     */
    private abstract class AbstractSuggestField<Item extends Comparable<Item>> extends JTextField {
        private final List<Item> items = new ArrayList<>();
        /**
         * Holds the cell's value from when the edit opened; filterItems compares full-length
         * matches against it.
         */
        private Item initialItem;
        private final List<Item> filteredItems = new ArrayList<>();
        private final DocumentListener documentListener;

        public AbstractSuggestField() {
            // Any text change refilters the pool and then shows or hides the matches.
            documentListener = new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    showList();
                }

                public void removeUpdate(DocumentEvent e) {
                    showList();
                }

                public void changedUpdate(DocumentEvent e) {
                    showList();
                }
            };
            getDocument().addDocumentListener(documentListener);

            // Losing focus hides the matches, whichever subclass displays them.
            addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {

                }

                @Override
                public void focusLost(FocusEvent e) {
                    hideList();
                }
            });
        }

        public void setInitialItem(Item initialItem) {
            // The listener is detached while the text is set, so loading a cell's value triggers
            // no filtering or display.
            getDocument().removeDocumentListener(documentListener);
            setText(initialItem.toString());
            this.initialItem = initialItem;
            getDocument().addDocumentListener(documentListener);
        }

        /**
         * Replaces the pool with the given items; the pool is its own list, separate from the
         * caller's collection.
         */
        public void setItems(Collection<Item> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        void filterItems() {
            setBackground(Color.WHITE);
            filteredItems.clear();
            // Matching is a case-insensitive prefix test, and empty text matches nothing, so
            // clearing the field hides the suggestions.
            final String filterText = this.getText().toLowerCase();
            for (Item item : items) {
                if (!filterText.isEmpty() && item.toString().toLowerCase().startsWith(filterText)) {
                    filteredItems.add(item);

                    // With initial item "n1" and pool n1, n10, n2, typing "N2" matches n2 at full
                    // length and differs from n1, so the field turns red. Typing "n1" gives a
                    // full-length match only on the initial item, so the field stays white. Typing
                    // "n" matches all three with no full-length match.
                    if (item.toString().length() == filterText.length() &&
                            !item.toString().equalsIgnoreCase(initialItem.toString())) {

                        // If the length of the text entered matches the length of an existing item
                        // then the user cannot go back to the original entity because the initial
                        // text is a duplicate. Set the field color to RED as a visual cue to the
                        // user that new text must be entered.
                        setBackground(Color.RED.brighter());
                    }
                }
            }

            // Shorter items come first, and because List.sort is stable, items of equal length
            // keep their pool order; n1, n10, n2 becomes n1, n2, n10.
            filteredItems.sort(new Comparator<Item>() {
                @Override
                public int compare(Item o1, Item o2) {
                    return o1.toString().length() - o2.toString().length();
                }
            });

        }

        private void showList() {
            filterItems();
            // An empty result hides the list instead of displaying an empty one.
            if (filteredItems.size() > 0) {
                displayList();
            } else {
                hideList();
            }
        }

        protected List<Item> getFilteredItems() {
            return filteredItems;
        }

        protected abstract void displayList();

        protected abstract void hideList();
    }
}
