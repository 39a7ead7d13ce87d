/*
 * Extends the key set grid so that its cells can be edited in place. Clipboard transfer is routed
 * through the owning editor panel. Every cell uses one shared text-field editor that opens on a
 * double click. Rendering colors a cell by whether it is selected or whether its row is selected
 * in the key set model. Ctrl-A, Ctrl-D, Delete and Escape are mapped to editor-panel and grid
 * actions. Inner suggest-field classes filter a list of items by prefix as the user types and show
 * the matches either in a popup list or in a tooltip; a cell editor can wrap one of these fields.
 */
package edu.cmu.casos.OraUI.MatrixEditor.KeySet;

import edu.cmu.casos.OraUI.KeySetSubsystem.view.GridUtilities;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGrid;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.AbstractEditorPanel;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.EditorTransferHandler;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.AbstractGrid;
import edu.cmu.casos.metamatrix.MetaMatrixElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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

import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.GenericCellEditor;
import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;
import net.sf.jeppers.grid.JGrid;

/**
 * This class adds editing support for the key set panels.  Use in place of KeySetGrid for editing panels.
 * Title: KeySetEditorPanelGrid.java
 */
public class KeySetEditorPanelGrid<T extends MetaMatrixElement>extends KeySetGrid<T> {


    private AbstractEditorPanel editorPanel;
    private final JTextField cellEditorComponent = new JTextField();

    /**
     * Constructor
     *
     * @param rows          Number of rows
     * @param columns       Number of columns
     */
    public KeySetEditorPanelGrid(AbstractEditorPanel editorPanel, int rows, int columns) {
        super(rows, columns);
        this.editorPanel = editorPanel;
        // Gives cut, copy and paste on this grid to the editor panel through
        // EditorTransferHandler.
        setTransferHandler(new EditorTransferHandler(this, editorPanel));

        // Sends focus back to the grid when it leaves the text editor.
        cellEditorComponent.setNextFocusableComponent(this);
        
        final GenericCellEditor editor = new GenericCellEditor(cellEditorComponent);
        // Editing starts on a double click, so a single click only selects.
        editor.setClickCountToStart(2);
        setStyleModel(new DefaultStyleModel() {
            //When asked for a cell editor, return our generic editor
            public GridCellEditor getEditor(Class columnClass, int rowIndex, int colIndex,JGrid grid) {
                // Every cell, whatever its column class or position, is edited with this same
                // editor instance.
                return editor;
            }
        });
    } // KeySetEditorPanelGrid

	@Override
	public Component prepareRenderer(GridCellRenderer renderer, int rowIndex, int colIndex) {
        // The renderer is told the cell has focus only when it is the selection anchor and the
        // grid owns focus.
        Component renderComp =
            renderer.getRendererComponent(
                                          rowIndex,
                                          colIndex,
                                          gridModel.getValueAt(rowIndex, colIndex),
                                          styleModel.getCellStyle(rowIndex, colIndex),
                                          isSelected(rowIndex, colIndex),
                                          selectionModel.getAnchorRow() == rowIndex &&
                                          selectionModel.getAnchorColumn() == colIndex &&
                                          isFocusOwner()
                                          ,this
                                          );
        // Cell selection takes priority over row highlighting: selected cells use the selected
        // color, other cells in a row selected in the key set model use the highlight color, and
        // all remaining cells are white.
        if (isSelected(rowIndex, colIndex))
            renderComp.setBackground(AbstractGrid.SELECTED_BACKGROUND_COLOR); 
        else if (keySetModel.isVisibleRowSelected(rowIndex))
            renderComp.setBackground(AbstractGrid.HIGHLIGHT_BACKGROUND_COLOR);
        else
          renderComp.setBackground(Color.WHITE); //no background
        renderComp.setForeground(Color.BLACK);
        renderComp.setFont(theFont);
        return renderComp;
	}

    @Override
	public Component prepareEditor(GridCellEditor editor, int rowIndex, int colIndex) {
		Component editorComp = editor.getEditorComponent(rowIndex, colIndex,gridModel.getValueAt(rowIndex, colIndex), styleModel.getCellStyle(rowIndex, colIndex), isSelected(rowIndex, colIndex),this);
		// Selecting all text means typing replaces the old value instead of adding to it; the
		// thick black border marks the cell being edited.
		if(editorComp instanceof JTextComponent){
	        ((JTextComponent)editorComp).selectAll();
            ((JTextComponent)editorComp).setBorder(new LineBorder(Color.BLACK,2));
        }
		return editorComp;
    } // prepareEditor

    //----------------------------------------------------------------
    // Keyboard shortcuts
    //----------------------------------------------------------------
    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)  {
        if (pressed &&
                e.getKeyCode()==KeyEvent.VK_A &&
                e.getModifiersEx()==KeyEvent.CTRL_DOWN_MASK) {
            // Ctrl-a selects all the elements of the grid.
            editorPanel.selectAll();
            return true;

        } else  if (pressed &&
                e.getKeyCode()==KeyEvent.VK_D &&
                e.getModifiersEx()==KeyEvent.CTRL_DOWN_MASK) {
            // ctrl-d activates cell fill down
            editorPanel.fillDownCells();
            return true;

        } else if (pressed && e.getKeyCode() == KeyEvent.VK_DELETE) {
            editorPanel.clearSelectedCells();
            // Returning true consumes the key, so the default grid binding does not also run.
            return true;

        } else if (pressed && e.getKeyCode()==KeyEvent.VK_ESCAPE) {
            //--- This condition is for when the cursor is not on the text field but in the grid and
            // the escape cell key is pressed
            GridUtilities.cancelCurrentCellEditing(this);
            return true;
        }
        else
            return super.processKeyBinding(ks, e, condition, pressed);
    } //  processKeyBinding

    private class SuggestFieldList <Item extends Comparable<Item>> extends AbstractSuggestField<Item> {

        private final JList list = new JList();
        private Popup popup;

        public void displayList() {
            // Refreshes the list contents on every call, even while the popup is already showing.
            list.setListData(getFilteredItems().toArray());

            // The popup is created only once and is reused until hideList discards it. It is
            // placed one pixel below the field, and the list takes the field's width.
            if (popup == null) {
                Point location = getLocationOnScreen();
                Dimension size = getSize();
                list.setPreferredSize(new Dimension(size.width, 0));
                JScrollPane scrollPane = new JScrollPane(list);
                popup = PopupFactory.getSharedInstance().getPopup(this,
                     scrollPane, location.x, location.y + size.height + 1);
                popup.show();
            }
        } // displayList


        protected void hideList() {
            if (popup != null) {
                popup.hide();
                // Clearing the reference makes the next displayList create a new popup at the
                // field's current position.
                popup = null;
            }
        } // hideList

    } // SuggestFieldList

    private class SuggestFieldToolTip<Item extends Comparable<Item>> extends AbstractSuggestField <Item>
    {
        public SuggestFieldToolTip() {
        }

        protected void displayList() {
            String tooltipText = createToolTipText();

            setToolTipText(tooltipText);
            Dimension size = getSize();
            Point location = getLocationOnScreen();

            // Converts the field's screen position into the field's own coordinates before
            // building the mouse event.
            SwingUtilities.convertPointFromScreen(location, this);
            // Sends a synthetic mouse move to the shared ToolTipManager so that the tooltip
            // appears near the field without real mouse movement.
            ToolTipManager.sharedInstance().mouseMoved(
                new MouseEvent(this, 0, 0, 0,
                location.x + size.width + 1,
                location.y - size.height, 0, false));
        }

        public void hideList() {
           // Turning the shared ToolTipManager off and then on again dismisses any tooltip
           // currently shown.
           ToolTipManager.sharedInstance().setEnabled(false);
           ToolTipManager.sharedInstance().setEnabled(true);
        }

        private String createToolTipText() {
            StringBuilder sb = new StringBuilder();
            sb.append("<html><table>");

            int count = 0;
            // Each match becomes one HTML table cell followed by a row tag. Because count is
            // tested before it is incremented, the loop stops after the eleventh item and appends
            // an ellipsis cell; with 3 matches, all 3 are listed and no ellipsis is added.
            for (Item item : getFilteredItems()) {
                // table column, add name, end column, new table row
                //---- in case it is a long list
                sb.append("<td>");
                sb.append(item.toString());
                sb.append("</td>");
                sb.append("<tr>");
                if (count++ == 10) {
                    sb.append("<td>...</td>");
                    break;
                }
            }
            return sb.toString();
        }

    }   //  SuggestFieldToolTip


    private abstract class AbstractSuggestField <Item extends Comparable<Item>> extends JTextField {
        private final List<Item> nameList = new ArrayList<Item>();
        private Item initialName;
        private final List<Item> filteredNames = new ArrayList<Item>();

        /**
         * Any edit to the text, whether an insert, a removal or an attribute change, re-filters
         * the items and shows or hides the display.
         */
        private final DocumentListener documentListener = new DocumentListener() {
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


        public AbstractSuggestField() {
            getDocument().addDocumentListener(documentListener);
            addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                }

                public void focusLost(FocusEvent e) {
                    // Losing focus always hides the suggestion display.
                    hideList();
                }
            });
        }

        /**
         * Fill in the seed for the items, but put it into a data structure that will not trigger an event
         * @param item
         */
        public
        void setInitialItem(Item item) {
            // Detaches the listener while the text is set, so seeding the initial value does not
            // open the suggestion display.
            getDocument().removeDocumentListener(documentListener);
            setText(item.toString());
            this.initialName= item;
            getDocument().addDocumentListener(documentListener);
        }

        public void setItems(Collection<Item> items) {
           // Replaces the candidate items; the filtered matches are only recomputed on the next
           // text change.
           nameList.clear();
           nameList.addAll(items);
        }

        /**
         * DO NOT ALLOW DOUBLE NAMES!
         */
        void filterItems() {
            setBackground(Color.WHITE);
            filteredNames.clear();
            // Matching is a case-insensitive prefix test, and empty text matches nothing. For
            // example, "ab" matches "Abc" and "abd".
            String partial = getText().toLowerCase();
            for (Item name : nameList) {
                if (!partial.isEmpty() && name.toString().toLowerCase().startsWith(partial)) {
                   filteredNames.add(name);
                   // A match of full length is an exact name. If it differs from the initial
                   // item's name, the field turns red to mark a duplicate; the initial item is
                   // compared through toString, so initialName must already be set here.
                   if (name.toString().length()==partial.length() && !name.toString().equalsIgnoreCase(initialName.toString())) {
                         setBackground(Color.RED.brighter());
                   }
                }
            }
            // Sorts matches from shortest to longest name, so the closest completion comes first.
            Collections.sort(filteredNames, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    return ((Item)arg0).toString().length() - ((Item)arg1).toString().length();
                }
            });
        } // filterItems

        /**
         * Shows the matching items, or hides the display when nothing matches.
         */
        private void showList() {
            filterItems();
            if (filteredNames.size() > 0) {
                displayList();
            }
            else {
                hideList();
            }
        } // showList

        /**
         * Display the list of filtered items
         */
        protected abstract void displayList();

        /**
         * Hide the display
         */
        protected abstract void hideList();


        protected List<Item> getFilteredItems() {
            return filteredNames;
        }

    } // AbstractSuggestField


    //--
    // This class mimics GenericCellEditor but uses a suggest field as the editor component
    class SuggestFieldCellEditor extends GenericCellEditor {
        SuggestFieldCellEditor(final AbstractSuggestField<String> suggestField) {
            super(suggestField);
            this.editorComponent =  suggestField;

            // The delegate seeds the suggest field with the cell value; an empty field yields the
            // original value back.
            this.delegate = new EditorDelegate() {
                private Object initialValue;
                public void setValue(Object value) {
                    this.initialValue = value;
                    suggestField.setInitialItem(value.toString());
                }
                public Object getCellEditorValue() {
                    String text = suggestField.getText();
                    // Clearing the text does not clear the cell: the value from setValue is kept.
                    return  text.isEmpty() ? initialValue : text;
                }
                public boolean stopCellEditing() {
                    // Hides the suggestions before finishing the edit, so no popup stays open
                    // after the editor closes.
                    suggestField.hideList();
                    return super.stopCellEditing();
                }

                @Override
                public void cancelCellEditing() {
                    super.cancelCellEditing();
                    suggestField.hideList();
                }
            };
            // Pressing Enter in the field fires an action that reaches the delegate.
            suggestField.addActionListener(delegate);
         }



    } // SuggestFieldCellEditor

} // KeySetEditorPanelGrid
