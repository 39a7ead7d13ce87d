/*
 * Wraps a NodeSelectorTabbedComponent so it fills the centre of a BorderLayout panel, and passes
 * clear, reset, initialize and selection queries through to it. Both initialize overloads hand the
 * nodesets to the selector before calling its initialize.
 */
package edu.cmu.casos.ora.gui.keyset.nodeselector.view;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

public class NodeSelectorTabbedPanel extends JPanel {
	
	NodeSelectorTabbedComponent nodeSelector = null;

	public NodeSelectorTabbedPanel() {
		this.setLayout(new BorderLayout());
		nodeSelector = new NodeSelectorTabbedComponent();
		layoutControls();
	}
	
    private void layoutControls() {
    	// Removing all children first keeps the selector as the only child if the layout is
    	// rebuilt.
    	this.removeAll();
    	
    	if (nodeSelector != null) {
    		this.add(nodeSelector, BorderLayout.CENTER);
    	}
    }

	public void clear() {
		if (nodeSelector != null) {
			nodeSelector.clear();
		}
		
	}

	public void reset() {
		if (nodeSelector != null) {
			nodeSelector.reset();
		}		
	}

	public void initialize(MetaMatrix matrix) {
		// The matrix must be non-null, since its nodesets are read straight away.
		initialize(matrix.getNodesets());		
	}

	public void initialize(List<Nodeset> nodesets) {
		nodeSelector.setNodesets(nodesets);
		nodeSelector.initialize();
	}

	/**
	 * Returns whatever list the selector reports.
	 */
	public List<OrgNode> getSelectedNodes() {
		return nodeSelector.getSelectedNodes();
	}

	
}
