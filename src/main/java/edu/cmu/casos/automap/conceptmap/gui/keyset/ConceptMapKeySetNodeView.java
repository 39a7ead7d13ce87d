/*
 * Shows a list of nodes in a read-only grid with hover tooltips, backed by a
 * ConceptMapKeySetNodeModel. The four-argument initialize stores the nodes and the optional
 * statistics (NodeStats, Clustering, duplicate-ID map) in fields, then calls the base initialize.
 * When the base class calls populateKeySetModel, it loads the node list into the model and replays
 * the stored statistics through the setters. Each setter keeps its value in the view, hands it to
 * the model, marks the affected columns dirty so their cells are recomputed, and repaints.
 * Statistics computed later can therefore be pushed in without rebuilding the grid.
 */
package edu.cmu.casos.automap.conceptmap.gui.keyset;

import edu.cmu.casos.algorithms.Clustering;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.gui.keyset.model.KeySetColumnHeaderGridModel;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.IKeySetToolTipProvider;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.gui.keyset.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.matrixeditor.ToolTips;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Keyset grid panel that displays a list of OrgNodes.
 */
@SuppressWarnings("rawtypes")
public class ConceptMapKeySetNodeView extends KeySetGridView<OrgNode> {
    /**
     * Rows handed to the model; it is cleared on each initialize so rows from an earlier call
     * never carry over.
     */
    private final List<OrgNode> nodeList = new ArrayList<OrgNode>();
        
    private Clustering<OrgNode> nodeComponents;
    private NodeStats nodeInfo;
    /**
     * Kept in the view so populateKeySetModel can reapply it to a newly created model.
     */
    private Map<String, List<OrgNode>> nodeDuplicates;
    
    public ConceptMapKeySetNodeView() {
        this(true);
    }
    
    public ConceptMapKeySetNodeView(boolean isFilterVisible) {
        super();
        if (isFilterVisible) {
        	// The filter panel is attached only when requested; the no-argument constructor
        	// requests it.
        	KeySetToggleableFilterPanel<OrgNode> panel = new KeySetToggleableFilterPanel<OrgNode>(true);
            super.setGridFilterViewControl(panel);
        }
    }
    
    public void initialize(
            Iterable<OrgNode> nodes, 
            NodeStats nodeInfo,
            Clustering<OrgNode> nodeComponents,
            Map<String, List<OrgNode>> nodeDuplicates)
    {
        nodeList.clear();
        // The nodes are copied in before the base initialize because populateKeySetModel fills the
        // model from nodeList.
        IteratorUtils.addAll(nodeList, nodes);
        this.nodeComponents = nodeComponents;
        this.nodeInfo = nodeInfo;
        this.nodeDuplicates = nodeDuplicates;
        super.initialize();
        configureToolTips();
        keySetGrid.setToggleSelectionWithMouseClickAnywhereOnRow(true);      
    }
    
    private void configureToolTips() {
    	getGrid().setToolTipProvider(new IKeySetToolTipProvider() {
    		private StringBuilder builder = new StringBuilder();
    		@Override
    		public String getToolTipText(int row, int column) {
    			// One builder serves every tooltip request, so it is cleared first to drop the
    			// previous row's text.
    			builder.setLength(0); // reset
    			OrgNode node = getKeySetModel().getVisibleElementAt(row);
    			// Caps how many neighbors are passed to the neighbor description for one tooltip.
    			final int maxNeighbors = 20;
    			// Header line: the node title in bold, then the nodeset type name; each later
    			// section is added only when the node has that kind of data.
    			builder.append("<html><b>" + node.getTitle() + "</b> (" + node.getContainer().getNodesetType().getName() + ")<br>");
    			if (node.hasSources()) {
    				builder.append("<br><b>Sources:</b><br>");
    				builder.append(ToolTips.getSourcesString(node));
    			}
    			if (node.hasProperties()) {
    				builder.append("<br><b>Attributes:</b><br>");
    				builder.append(ToolTips.getAttributeString(node));
    				builder.append("<br>");
    			}
    			if (ToolTips.hasNeighbors(node)) {
    				builder.append("<br><b>Neighbors:</b><br>");
    				builder.append(ToolTips.getNeighborDescriptionText(node, maxNeighbors));
    			}
    			return builder.toString();
    		}
    	});
    }
    

    public void initialize(Collection<OrgNode> nodes) {
    	// Unlike the four-argument initialize, this keeps whatever statistics were stored earlier
    	// and does not call configureToolTips.
    	nodeList.clear();
        nodeList.addAll(nodes);
        super.initialize();
    }
  
    public void setNodeInfo(NodeStats nodeInfo){
        // The cast below relies on createKeySetModel returning a ConceptMapKeySetNodeModel.
        this.nodeInfo = nodeInfo;
        ((ConceptMapKeySetNodeModel)super.getKeySetModel()).setNodeInfo(nodeInfo);
        
        // Find the column index. Assume we are dealing with a ConceptMapKeySetNodeModel.
        KeySetColumnHeaderGridModel model = getKeySetColumnHeaderModel();
        if( model != null){
	        // Only the columns that read from NodeStats are marked dirty: in-degree, out-degree
	        // and merge status.
	        int column = model.getColumnNames().indexOf(ConceptMapKeySetNodeModel.IN_DEGREE);
	        getKeySetGridModel().setDirtyColumn(column);
	        column = model.getColumnNames().indexOf(ConceptMapKeySetNodeModel.OUT_DEGREE);
	        getKeySetGridModel().setDirtyColumn(column);
	        column = model.getColumnNames().indexOf(ConceptMapKeySetNodeModel.STATUS);
	        getKeySetGridModel().setDirtyColumn(column);
        }
        // Repainting after the columns are marked dirty makes the new values visible.
        this.repaint();
    }

    public void setNodeComponents(Clustering<OrgNode> components){
    	this.nodeComponents = components;
    	((ConceptMapKeySetNodeModel)super.getKeySetModel()).setNodeComponents(components);
        // Find the column index. Assume we are dealing with a ConceptMapKeySetNodeModel.
        KeySetColumnHeaderGridModel model = getKeySetColumnHeaderModel();
        if( model != null){
	        int column = model.getColumnNames().indexOf(ConceptMapKeySetNodeModel.COMPONENT);
	        getKeySetGridModel().setDirtyColumn(column);
        }
        this.repaint();
    }

    public void setNodeDuplicates(Map<String, List<OrgNode>> nodeDuplicates){
    	this.nodeDuplicates = nodeDuplicates;
    	((ConceptMapKeySetNodeModel)super.getKeySetModel()).setDuplicateNodeIds(nodeDuplicates);
    	// Cause visible update of cells in the grid
        KeySetColumnHeaderGridModel model = getKeySetColumnHeaderModel();
        if( model != null){
	        int column = model.getColumnNames().indexOf(ConceptMapKeySetNodeModel.NODE_NAME_DUPLICATES);
	        getKeySetGridModel().setDirtyColumn(column);
        }
        this.repaint();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Always read-only, matching the model, whose setPropertyValue ignores input.
        return false;
        
    }

    @Override
    public ConceptMapKeySetNodeModel createKeySetModel() {
        return new ConceptMapKeySetNodeModel();
    }

    @Override
    public void populateKeySetModel(KeySetModel<OrgNode> model) {
        model.initialize(nodeList);
        // The stored statistics are reapplied after the node list is loaded, so a new model gets
        // the values the view already holds; any of them may be null.
        setNodeComponents(this.nodeComponents);           
        setNodeInfo(this.nodeInfo);           
        setNodeDuplicates(this.nodeDuplicates);
    }

    @Override
    public List<IPropertyIdentity> getColumnNames() {
        return getKeySetModel().getPropertyNames();
    }
}
