/*
 * Colors the cells of a node-attribute grid by the pending delta operation on each row's node. For
 * each cell, prepareRenderer takes the row's node id from the key-set model and looks up its delta
 * node. getDeltaColoring then picks an operation from the node's own operation and the column's
 * property identity. A non-NULL result sets the delta color; otherwise plain selection coloring
 * applies.
 */
package edu.cmu.casos.ora.gui.matrixeditor.grid;

import edu.cmu.casos.gui.keyset.view.KeySetGrid;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaProperty;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetDeltaNodeModel;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.DeltaToolPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.AbstractEditorPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.NodesetEditorPanel;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;

public class DeltaNodesetGrid extends KeySetGrid<String> {
	AbstractEditorPanel editorPanel;
	

    public DeltaNodesetGrid(AbstractEditorPanel editorPanel, int rows, int cols) {
        super(rows, cols);
        this.editorPanel = editorPanel;        
    }

    /**
     * The grid's key-set model must be a KeySetDeltaNodeModel, or this cast throws
     * ClassCastException.
     */
    KeySetDeltaNodeModel getKeySetModel() {
    	return (KeySetDeltaNodeModel)keySetModel;
    }
    
    @Override
    public Component prepareRenderer(GridCellRenderer cellRenderer, int rowIndex, int columnIndex) {
        // The focus flag is true only for the selection's anchor cell while the grid holds
        // keyboard focus.
        Component component = cellRenderer.getRendererComponent(rowIndex, columnIndex,
            gridModel.getValueAt(rowIndex, columnIndex), styleModel.getCellStyle(rowIndex, columnIndex),
            isSelected(rowIndex, columnIndex), selectionModel.getAnchorRow() == rowIndex &&
            selectionModel.getAnchorColumn() == columnIndex && isFocusOwner(), this);

        String nodeId = getKeySetModel().getVisibleElementAt(rowIndex);
        // A row with no delta node gives null here, which getDeltaColoring maps to NULL, so the
        // cell keeps the default coloring.
        DeltaNode node = getKeySetModel().getDeltaNode(nodeId);
        
		DynamicOperation operation = getDeltaColoring(node, rowIndex, columnIndex);
		
		if (DynamicOperation.NULL != operation) {
			component.setBackground(DeltaToolPanel.getNodeBackgroundOperationColor(node, operation));
		} else {
			if (isSelected(rowIndex, columnIndex)) {
				component.setBackground(AbstractGrid.SELECTED_BACKGROUND_COLOR);
			} else {
				component.setBackground(Color.WHITE);
			}                			
			component.setForeground(Color.BLACK);
		}
		
        return component;
    }

    
    // gets the operation used to color the given node's cell in the given column
    DynamicOperation getDeltaColoring(DeltaNode node, int rowIndex, int columnIndex) {
    	DynamicOperation operation = DynamicOperation.NULL;   	
    	if (node == null) return operation;
    	
    	// REMOVE colors every column. MODIFY leaves the ID column uncolored and colors property
    	// columns by their value operation. ADD marks the ID column as ADD and colors property
    	// columns by value operation. Any other node operation leaves the cell uncolored. For
    	// example, an added node's ID cell gives ADD, while a property column with no value
    	// operations gives NULL.
    	if (node.getOperation() == DynamicOperation.REMOVE) {	// entire node marked for removal, color every cell
    		operation = DynamicOperation.REMOVE;
    	} else {
    		if (node.getOperation() == DynamicOperation.MODIFY) {
    			// The editor panel must be a NodesetEditorPanel. This cast is reached only for
    			// modified or added nodes, so removed nodes are colored without it.
    			IPropertyIdentity identity = ((NodesetEditorPanel)editorPanel).getEditor().getKeySetColumnHeaderModel().getColumnIdentity(columnIndex);

    			if (!identity.equals(KeySetNodeModel.ENTITY_ID)) {	// check if the cell represents a modified column, if so color it
					operation = getPropertyOperation(node, identity);
    			}
    		} else {	            		
    			// node added: color the ID cell as added, otherwise use the property value operation for that column
    			if (node.getOperation() == DynamicOperation.ADD) {
    				IPropertyIdentity identity = ((NodesetEditorPanel)editorPanel).getEditor().getKeySetColumnHeaderModel().getColumnIdentity(columnIndex);
    				if (identity.equals(KeySetNodeModel.ENTITY_ID)) {
    					operation = DynamicOperation.ADD;
    				} else {
    					operation = getPropertyOperation(node, identity);  // check property op and color appropriately
    				}
    			}
    		}            			
    	}
    		
    	return operation;
    }
    
    // look in the delta node for the operation on the first value of the given property
    DynamicOperation getPropertyOperation(DeltaNode node, Object identity) {
    	DynamicOperation operation = DynamicOperation.NULL;
		// Property ids match ignoring case. The loop never stops early, so when several properties
		// match, the last one with a non-empty value-operation list decides. Each matching
		// property must be a DeltaProperty for the cast below.
		String id = ((IPropertyIdentity)identity).getId();
		
		List<IProperty> properties = (List<IProperty>) (List) node.getProperties();
		for (IProperty p : properties) {
			if (p.getIdentity().getId().equalsIgnoreCase(id)) {
				DeltaProperty dp = (DeltaProperty)p;
				if (!dp.getValueOperationList().isEmpty()) {
					operation = dp.getValueOperationList().get(0).getOperation();
				}
			}
		}
		
		return operation;		
    }
    
	// changes border when editing
	@Override
	public Component prepareEditor(GridCellEditor cellEditor, int rowIndex, int columnIndex) {
	    // Selecting all lets typing replace the old value, and the 2-pixel black border marks the
	    // cell being edited.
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

}
