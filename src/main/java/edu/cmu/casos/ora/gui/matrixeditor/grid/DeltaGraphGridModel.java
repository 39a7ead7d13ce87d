package edu.cmu.casos.ora.gui.matrixeditor.grid;

import edu.cmu.casos.metamatrix.DeltaLink;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.ora.gui.matrixeditor.panel.DeltaGraphEditorPanel;

/**
 * Shows the source graph's values, overlaid by the link values of the panel's delta network. Edits
 * go only to the delta network; the source graph is never written here.
 */
public class DeltaGraphGridModel extends GraphGridModel {
	DeltaGraphEditorPanel editorPanel;

	
	public DeltaGraphGridModel(DeltaGraphEditorPanel panel, Graph graph, boolean binaryView) {
		super(graph, binaryView);
		this.editorPanel = panel;
	}


	@Override
	public boolean isCellEditable(int rowIndex, int colIndex) {
	    // Cells the panel reports as removed are read-only; all others are editable, including the
	    // diagonal, unlike the base model's self-loop rule.
	    return !editorPanel.isRemoved(rowIndex, colIndex);
	}

	// if we have a delta link, get the value of the delta link, otherwise get it 
	// from the source network
    public Object getValueAt(int row, int column) {
    	Object sourceValue = super.getValueAt(row, column);
    	
    	String sourceNode = sourceNodes.getVisibleNode(row);
        String targetNode = targetNodes.getVisibleNode(column);
        
        if (editorPanel.getDeltaNetwork() == null) return sourceValue;   // no delta network
        
    	ILink link = editorPanel.getDeltaNetwork().getLink(sourceNode, targetNode);
    	
        if (link == null) return sourceValue;	// we do not have a link to the delta network    	
        
    	// Assumes every link in the delta network is a DeltaLink.
    	DeltaLink dlink = (DeltaLink) link;
    	if (dlink.getOperation() == DynamicOperation.NULL) return sourceValue;	// we do not have a delta operation
    	
        Float value = dlink.getValue();
        
        // A REMOVE link shows 0 (false in binary view) whatever value it stores; ADD and MODIFY
        // show the delta link's value.
        if (dlink.getOperation() == DynamicOperation.REMOVE) {
        	value = 0f;
        } 
        
        return getValueAt(value.floatValue());
       	
    }

    
    @Override
    public void setValueAt(Object value, int row, int col) {
    	String sourceNode = sourceNodes.getVisibleNode(row);
        String targetNode = targetNodes.getVisibleNode(col);
        
    	// Unlike the base model, null is not mapped to 0: convertValue throws and the catch drops
    	// the edit, as it does for any other unrecognised type.
    	try {
    		
			float newValue = convertValue(value);
			
            //if the link value is different from the source graph, create, modify, or delete a link
			Edge link = graph.getLink(sourceNode, targetNode);  
			
			// The operation is decided against the source graph, not the delta. Source link 2.0:
			// entering 3.0 gives MODIFY and 0 gives REMOVE. No source link: 5.0 gives ADD.
			// Entering 2.0 gives NULL, which drops any existing delta link so the cell shows the
			// source value again.
			DynamicOperation op = DynamicOperation.NULL;
			if (newValue == 0f) {	// value: unconnected 
				if (link != null) op = DynamicOperation.REMOVE;  
			} else {    // value: connected
				if (link != null) {
					if (link.getValue() != newValue) op = DynamicOperation.MODIFY;
				} else {
					op = DynamicOperation.ADD;
				}
			}		
			
			if (op != DynamicOperation.NULL) {			// add, modify, or delete the link
				String valueStr;				
				// The delta link receives its value as a string.
				valueStr = Float.toString(newValue);
				
	    		editorPanel.getOrCreateLink(sourceNode, targetNode, valueStr, op);
			} else {								// if we have a delta link, delete it
				// lookup the target slot in the delta network
                DeltaLink deltaLink = editorPanel.getLink(row, col);
                
                // the value matches the source graph - remove the delta link
		        if (deltaLink != null) {
		            editorPanel.getDeltaNetwork().removeLink(deltaLink);
		        }			
			}
		} catch (Exception e) {
			// bad values 
		}
    	
    }
		
}
