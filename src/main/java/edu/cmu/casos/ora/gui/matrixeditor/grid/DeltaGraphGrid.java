/*
 * Paints a graph grid whose cells show pending delta operations on links. Each cell is first
 * painted by the base graph grid. The delta editor panel then reports the cell's link operation,
 * and when there is one the operation color or the removed-node color is painted over the cell.
 * Cells without an operation get plain selection coloring, and right-clicks open no menu.
 */
package edu.cmu.casos.ora.gui.matrixeditor.grid;

import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.ora.gui.mainview.datasets.view.DeltaToolPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.DeltaGraphEditorPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;

public class DeltaGraphGrid extends GraphGrid {

	public DeltaGraphGrid(DeltaGraphEditorPanel editorPanel, int rows,
			int columns, boolean binaryView) {
		super(editorPanel, rows, columns, binaryView);
	}

	

	@Override
	protected void showPopup(MouseEvent evt) {
		// do nothing
	}


	
	@Override
	public Component prepareRenderer(GridCellRenderer renderer, int rowIndex,
		    int columnIndex) {
		Component component = super.prepareRenderer(renderer, rowIndex, columnIndex);
		
		DynamicOperation operation = getEditorPanel().getLinkOperation(rowIndex, columnIndex);
		
		// A removed row or column node takes precedence, so such a link shows the removal color
		// whatever its own operation is.
		if (operation != DynamicOperation.NULL) {
			// if nodes are removed, show them going away
			if (getEditorPanel().isRemovedIncidentNode(rowIndex,  columnIndex)) {
				component.setBackground(DeltaToolPanel.NODE_REMOVED_COLOR);
			} else {
				component.setBackground(DeltaToolPanel.getLinkBackgroundOperationColor(operation));
			}
		} else {
			// This branch replaces the base grid's background, so the row/column highlight and the
			// white focused-anchor background are dropped; the focus border set by the base class
			// stays.
			if (isSelected(rowIndex, columnIndex)) {
				component.setBackground(SELECTED_BACKGROUND_COLOR);
			} else {
				component.setBackground(Color.WHITE);
			}
			component.setForeground(Color.BLACK);
		}		    
	    return component;
	}

	
	// changes border when editing
	@Override
	public Component prepareEditor(GridCellEditor cellEditor, int rowIndex, int columnIndex) {
	    // The editor is built here instead of in the base class, so its text is not centered.
	    // Selecting all lets typing replace the old value.
	    Component component = cellEditor.getEditorComponent(rowIndex, columnIndex,
	        gridModel.getValueAt(rowIndex, columnIndex), styleModel.getCellStyle(rowIndex, columnIndex),
	        isSelected(rowIndex, columnIndex), this);

	    if (component instanceof JTextField) {
	        JTextField textField = (JTextField) component;
	        textField.selectAll();
	        textField.setBorder(new LineBorder(Color.BLACK, 2));
	    }
	    return component;
	}	
	

	/**
	 * The constructor accepts only a DeltaGraphEditorPanel and the base class stores it in a final
	 * field, so this cast always holds.
	 */
	DeltaGraphEditorPanel getEditorPanel() {
		return (DeltaGraphEditorPanel)editorPanel;
	}
}
