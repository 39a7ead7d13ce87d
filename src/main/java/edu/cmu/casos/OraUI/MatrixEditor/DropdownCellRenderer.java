package edu.cmu.casos.OraUI.MatrixEditor;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComboBox;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.GridCellRenderer;
import net.sf.jeppers.grid.JGrid;

/** Grid cell renderer that shows a DropdownSelectionList as a combo box. */
public class DropdownCellRenderer extends JComboBox implements GridCellRenderer {

   public DropdownCellRenderer() {
      super();
   }

   /** Renders the cell as a combo box holding the entries of its DropdownSelectionList.
    *  Cells whose selection is not the first entry get a yellow background.
    *
    *  @param row Cell row value
    *  @param column Cell column value
    *  @param value cell value, must be a DropdownSelectionList
    *  @param style cell style
    *  @param isSelected whether the cell is selected
    *  @param hasFocus whether the cell has focus
    *  @param grid the grid being rendered
    *
    *  @return this renderer
    *
    *  @see net.sf.jeppers.grid.GridCellRenderer#getRendererComponent( int, int, java.lang.Object,
    *       net.sf.jeppers.grid.CellStyle, boolean, boolean,
    *       net.sf.jeppers.grid.JGrid)
    */
   public Component getRendererComponent(int row, int column,
         Object value, CellStyle style,
         boolean isSelected, boolean hasFocus,
         JGrid grid) {
      if (!(value instanceof DropdownSelectionList)) {
         throw new RuntimeException(
               "DropdownCellRenderer must have value of type DropdownSelectionList: class "
                     + value.getClass().getName() + " is not valid.");
      }

      DropdownSelectionList listData = (DropdownSelectionList) value;

      this.removeAllItems();
      for (String selection : listData) {
         this.addItem(selection);
      }

      // Uses the overload bounded by the loaded item count, so a stored index at or past the end
      // selects entry 0 instead.
      this.setSelectedIndex(listData.getCurrentSelectionIndex(this));

      // Focus colours take priority. Otherwise entry 0 counts as the default, and any other
      // selection is marked yellow.
      if (isSelected && hasFocus) {
         setForeground(grid.getFocusForegroundColor());
         setBackground(grid.getFocusBackgroundColor());
      } else if (getSelectedIndex() == 0) {
         setForeground(style.getForegroundColor());
         setBackground(style.getBackgroundColor());
      } else {
         setForeground(style.getForegroundColor());
         setBackground(Color.YELLOW);
      }

      return this;

   }

   /** Simple implementation of an ArrayList that carries the current selection for this
    *  dropdown list.
    *
    *  @see ArrayList
    */
   public static class DropdownSelectionList extends ArrayList<String> {

      /**
       * A new list selects entry 0.
       */
      public DropdownSelectionList() {
         this.currentSelectionIndex = 0;
      }

      /** @param index the current selection index */
      public void setCurrentSelectionIndex(int index) {
         // The index is not checked here. Out-of-range values are kept and only replaced by 0 when
         // read.
         currentSelectionIndex = index;
      }

      /** @return the current selection index, or 0 if it is outside this list */
      public int getCurrentSelectionIndex() {
         int currentSize = size();

         // With 3 entries, a stored index of 5 reads back as 0. A negative index is returned
         // unchanged.
         if (currentSelectionIndex < currentSize) {
            return currentSelectionIndex;
         } else {
            return 0;
         }
      }

      /** @param combo combo box whose item count bounds the index
       *
       *  @return the current selection index, or 0 if it is outside the combo box items
       */
      public int getCurrentSelectionIndex(JComboBox combo) {
         int currentSize = combo.getItemCount();

         if (currentSelectionIndex < currentSize) {
            return currentSelectionIndex;
         } else {
            return 0;
         }
      }

      private int currentSelectionIndex;
   }
}
