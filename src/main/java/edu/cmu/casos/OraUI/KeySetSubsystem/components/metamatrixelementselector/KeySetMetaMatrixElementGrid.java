/*
 * Grid for metamatrix element tables that paints and edits cells and supplies suggest-as-you-type
 * editors. prepareRenderer colours each cell from the grid selection and the key-set row
 * selection; prepareEditor selects the editor's text and gives it a border. SuggestFieldCellEditor
 * wraps an AbstractSuggestField, whose document listener refilters a prefix-matched, length-sorted
 * list on each edit. The list appears either in a popup below the field (SuggestFieldList) or as a
 * tooltip (SuggestFieldToolTip), and it is hidden when the field loses focus or the edit stops or
 * is cancelled.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.metamatrixelementselector;

import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGrid;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.AbstractGrid;
import edu.cmu.casos.metamatrix.MetaMatrixElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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

public class KeySetMetaMatrixElementGrid<T extends MetaMatrixElement> extends KeySetGrid<T> {
    private final JTextField cellEditorComponent = new JTextField();

    public KeySetMetaMatrixElementGrid (int rowCount, int columnCount) {
        super (rowCount, columnCount);
        // When focus moves forward out of the text field, it returns to this grid.
        cellEditorComponent.setNextFocusableComponent (this);
    }

    @Override
    public Component prepareRenderer (GridCellRenderer renderer, int nRow, int nColumn) {
        final Object oValue = gridModel.getValueAt (nRow, nColumn);
        final CellStyle style = styleModel.getCellStyle (nRow, nColumn);
        final boolean bIsSelected = isSelected (nRow, nColumn);
        // Focus is drawn only on the anchor cell, and only while the grid itself owns keyboard
        // focus.
        final boolean bHasFocus = (selectionModel.getAnchorRow() == nRow) && (selectionModel.getAnchorColumn() == nColumn)
                &&
                isFocusOwner();
        // Background priority: a selected grid cell wins, then a cell whose row is selected in the
        // key-set model gets the highlight colour, else white. The style object is changed in
        // place, so these colours, the black foreground and the font override whatever it held.
        if (bIsSelected) {
            style.setBackgroundColor(AbstractGrid.SELECTED_BACKGROUND_COLOR);
        } else {
            if (keySetModel.isVisibleRowSelected(nRow)) {
                style.setBackgroundColor(AbstractGrid.HIGHLIGHT_BACKGROUND_COLOR);
            } else {
                style.setBackgroundColor(Color.WHITE);
            }
        }
        style.setForegroundColor (Color.BLACK);
        style.setFont (theFont);
        return renderer.getRendererComponent (nRow, nColumn, oValue, style, bIsSelected, bHasFocus, this);
    }

    @Override
    public Component prepareEditor (GridCellEditor editor, int nRow, int nColumn) {
        Component editorComponent = editor.getEditorComponent (nRow, nColumn, this.gridModel.getValueAt (nRow, nColumn),
                this.styleModel.getCellStyle (nRow, nColumn), this.isSelected (nRow, nColumn), this);
        if (editorComponent instanceof JTextComponent) {
            JTextComponent textComponent = (JTextComponent) editorComponent;
            ((JTextComponent) editorComponent).selectAll();
            textComponent.setBorder (new LineBorder (Color.BLACK, 2));
        }
        return editorComponent;
    }

    /**
     * A cell editor with a simple suggest-as-you-type feature.  The user may type anything; the field turns red when its text
     * matches an item in its list other than the initial one, and stays white otherwise.
     *
     * It can be used as either a tooltip or as a list that pops up.
     *
     * The text will select itself whenever editing starts, so that users understand that typing will replace previous values instead
     * of
     * appending to them.
     */
    class SuggestFieldCellEditor extends GenericCellEditor {
        SuggestFieldCellEditor (AbstractSuggestField<String> suggestField) {
            super(suggestField);

            // editorComponent and delegate are replaced after the super call, so the suggest field
            // and the delegate below are the ones used.
            editorComponent = suggestField;

            delegate = new EditorDelegate() {
                private Object initialValue;

                @Override
                public void setValue (Object value) {
                    // The original cell value is kept so it can be returned if the user clears the
                    // field; setInitialItem puts its text in the field without raising the
                    // suggestion list.
                    initialValue = value;
                    suggestField.setInitialItem (value.toString());
                }

                @Override
                public Object getCellEditorValue () {
                    String result = suggestField.getText();
                    // An empty field means no change: the original value comes back, not an empty
                    // string.
                    if (result.isEmpty()) {
                        return initialValue;
                    }
                    return result;
                }

                @Override
                public boolean stopCellEditing () {
                    // The list is hidden before the edit ends, so no popup or tooltip outlives the
                    // editor.
                    suggestField.hideList();
                    return super.stopCellEditing();
                }

                @Override
                public void cancelCellEditing () {
                    super.cancelCellEditing();
                    suggestField.hideList();
                }
            };
            // Registers the delegate for the field's action events, the ones a JTextField fires on
            // Enter.
            suggestField.addActionListener (delegate);
        }
    }

    private abstract class AbstractSuggestField<Item extends Comparable<Item>> extends JTextField {
        public AbstractSuggestField () {
            // Any insert, removal or attribute change in the text refilters the items and shows or
            // hides the list.
            documentListener = new DocumentListener () {
                @Override
                public void insertUpdate (DocumentEvent e) {
                    showList();
                }

                @Override
                public void removeUpdate (DocumentEvent e) {
                    showList();
                }

                @Override
                public void changedUpdate (DocumentEvent e) {
                    showList();
                }
            };
            getDocument().addDocumentListener (documentListener);
            addFocusListener (new FocusListener() {
                @Override
                public void focusGained (FocusEvent e) {

                }

                @Override
                public void focusLost (FocusEvent e) {
                    // Leaving the field hides the suggestions, so they do not stay on screen after
                    // focus moves elsewhere.
                    hideList();
                }
            });
        }

        public void setInitialItem (Item item) {
            // The listener is detached while the text is set, so starting an edit neither opens
            // the list nor recolours the field; it is reattached afterwards.
            getDocument().removeDocumentListener (documentListener);
            setText (item.toString());
            initialItem = item;
            getDocument().addDocumentListener (documentListener);
        }

        public void setItems (Collection<Item> items) {
            // The items are copied into this field's own list, so later changes to the passed
            // collection do not affect the suggestions.
            this.items.clear();
            this.items.addAll (items);
        }

        /**
         * Keeps the items that start with the field's text, ignoring case, sorted by length.  The red/white background only changes
         * while typing, not when the initial item is set.
         */
        void filterItems () {
            // Starts white on each pass; red is set only when an item equals the text ignoring
            // case (a prefix match of equal length) and differs from the initial item. Empty text
            // matches nothing, so the list empties and the field stays white. E.g. items Bob and
            // bobby with initial Bob: typing bob matches both and stays white; typing bobby
            // matches only bobby and turns red.
            setBackground (Color.WHITE);
            filteredItems.clear();
            String text = getText().toLowerCase();
            for (Item item : items) {
                if (!text.isEmpty()) {
                    if (item.toString().toLowerCase().startsWith (text)) {
                        filteredItems.add (item);
                        if (item.toString().length() == text.length() && !item.toString().equalsIgnoreCase (initialItem.toString())) {
                            setBackground (Color.RED.brighter());
                        }
                    }
                }
            }

            // Shorter items come first, and ties keep their order in items because
            // Collections.sort is stable; e.g. for text a, the matches abc, a, ab become a, ab,
            // abc.
            Collections.sort (filteredItems, new Comparator<Item>() {
                @Override
                public int compare (Item o1, Item o2) {
                    return o1.toString().length() - o2.toString().length();
                }
            });
        }

        private void showList () {
            filterItems();
            // With no matches the list is hidden instead of shown empty.
            if (filteredItems.size() > 0) {
                displayList();
            } else {
                hideList();
            }
        }

        protected List<Item> getFilteredItems () {
            return filteredItems;
        }

        protected abstract void displayList ();

        protected abstract void hideList ();

        /**
         * items holds every candidate, filteredItems the current matches rebuilt by filterItems,
         * and initialItem the value the edit began with.
         */
        private final List<Item> items = new ArrayList<>();
        private Item initialItem;
        private final List<Item> filteredItems = new ArrayList<>();
        private final DocumentListener documentListener;
    }

    private class SuggestFieldList<Item extends Comparable<Item>> extends AbstractSuggestField<Item> {
        @Override
        public void displayList () {
            // The list contents are refreshed on every call, but the popup is created only while
            // none is showing, so it keeps the position and width it had when it first appeared.
            list.setListData (getFilteredItems().toArray());
            if (popup == null) {
                Point location = getLocationOnScreen();
                Dimension size = getSize();
                list.setPreferredSize (new Dimension (size.width, 0));
                JScrollPane listPane = new JScrollPane (list);
                // The popup sits one pixel below the field's bottom edge, in screen coordinates.
                popup = PopupFactory.getSharedInstance().getPopup (this, listPane, location.x, location.y + size.height + 1);
                popup.show();
            }
        }

        @Override
        protected void hideList () {
            if (popup != null) {
                popup.hide();
                // Clearing the reference makes the next displayList build a new popup.
                popup = null;
            }
        }

        private final JList list = new JList();
        private Popup popup;
    }

    private class SuggestFieldToolTip<Item extends Comparable<Item>> extends AbstractSuggestField<Item> {
        @Override
        protected void displayList () {
            setToolTipText (createToolTipText());
            Dimension size = getSize();
            Point point = getLocationOnScreen();
            // The field's screen location is converted back into its own coordinates, so the mouse
            // event below lands just right of the field and one field height above it.
            SwingUtilities.convertPointFromScreen (point, this);
            // A synthetic mouse move makes the shared ToolTipManager treat the pointer as over the
            // field and show the new tip text.
            ToolTipManager.sharedInstance().mouseMoved (new MouseEvent (this, 0, 0L, 0, point
                    .x + size.width + 1, point.y - size.height, 0, false));
        }

        @Override
        public void hideList () {
            // Disabling and re-enabling the shared ToolTipManager dismisses any tip now showing
            // while leaving tooltips working afterwards.
            ToolTipManager.sharedInstance().setEnabled (false);
            ToolTipManager.sharedInstance().setEnabled (true);
        }

        private String createToolTipText () {
            StringBuilder toolTipText = new StringBuilder();
            toolTipText.append ("<html><table>");
            int index = 0;
            final int maxItemsSize = 10;
            // The counter is checked after each item is added, so at most eleven items appear, and
            // the eleventh is followed by an ellipsis cell.
            for (Item item : getFilteredItems()) {
                toolTipText.append ("<td>");
                toolTipText.append (item.toString());
                toolTipText.append ("</td>");
                toolTipText.append ("<tr>");
                if (index++ == maxItemsSize) {
                    toolTipText.append ("<td>...</td>");
                    break;
                }
            }
            return toolTipText.toString();
        }
    }
}
