/*
 * Shows a set of nodes in a grid backed by ChangeListKeySetNodeModel, with hover tooltips
 * describing each node. The view keeps its own copy of the nodes plus the stats and clustering
 * objects. During super.initialize the model is populated from these fields, which also pushes the
 * stats and clustering into the model. The setNodeInfo and setNodeComponents setters can later
 * swap in new data: they forward it to the model and mark the affected columns dirty so the grid
 * refreshes them.
 */
package edu.cmu.casos.automap.changelist.gui.keyset;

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

/**
 * View for the nodes and their metrics.
 * 
 */
public class ChangeListKeySetNodeView extends KeySetGridView<OrgNode>
{
	/**
	 * Reused across initializations and cleared each time; the model is filled from this list.
	 */
	private final List<OrgNode> nodeList = new ArrayList<OrgNode>();
	private Clustering<OrgNode> nodeComponents;
	private NodeStats nodeInfo;

	/**
	 * Creates the view with the filter control
	 */
	public ChangeListKeySetNodeView()
	{
		super();
		// The filter panel is installed in the constructor, before any initialize call builds the
		// grid.
		setGridFilterViewControl(new KeySetToggleableFilterPanel<OrgNode>(true));
	}

	/**
	 * The nodes and both data objects are stored before super.initialize, because
	 * populateKeySetModel reads these fields to fill the new model.
	 */
	public void initialize(Iterable<OrgNode> itbOrgNode, NodeStats nodeInfo, Clustering<OrgNode> nodeComponents)
	{
		this.nodeList.clear();
		IteratorUtils.addAll(nodeList, itbOrgNode);
		this.nodeComponents = nodeComponents;
		this.nodeInfo = nodeInfo;
		
		// This will set the model
		super.initialize();
		// Tooltips and row-click toggling are set up only by this overload, after
		// super.initialize.
		configureToolTips();
		
		// Toggle selection by clicking anywhere on a row
		keySetGrid.setToggleSelectionWithMouseClickAnywhereOnRow(true);
	}

	private void configureToolTips() {
		IKeySetToolTipProvider provider = new IKeySetToolTipProvider() 
		{
			// One builder per provider, cleared at the start of each call, so text from the
			// previous tooltip never leaks into the next.
			private StringBuilder builder = new StringBuilder();
			@Override
			public String getToolTipText(int row, int col) 	{
				builder.setLength(0);
				// The row is a visible-row index, so it is mapped through getVisibleElementAt and
				// still finds the right node when filtering hides rows.
				OrgNode node = getKeySetModel().getVisibleElementAt(row);
				// The neighbor section describes at most 20 neighbors.
				int maxNeighborCount = 20;
				// The text is wrapped in html tags so that the bold markup and line breaks are
				// rendered.
				builder.append("<html>");
				builder.append("<b>" + node.getTitle() + "</b> (" + node.getContainer().getNodesetType().getName() + ")<br>");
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
					builder.append(ToolTips.getNeighborDescriptionText(node, maxNeighborCount));
				}
				return builder.toString();
			}
		};
		getGrid().setToolTipProvider(provider);		
	}

	/**
	 * This overload keeps the stats and clustering already stored, which populateKeySetModel
	 * pushes into the model. It sets up no tooltips and no row-click toggling.
	 */
	public void initialize(Collection<OrgNode> nodes)
	{
		nodeList.clear();
		nodeList.addAll(nodes);
		super.initialize();
	}

	/**
	 * Passes in the node stats and node is required in order to provide node stat information.
	 * 
	 * @param nodeInfo node stats object created previously on a matrix.
	 * 
	 * @see NodeStats
	 */
	public void setNodeInfo(NodeStats nodeInfo)
	{
		this.nodeInfo = nodeInfo;
		// This cast holds because createKeySetModel always returns a ChangeListKeySetNodeModel.
		ChangeListKeySetNodeModel model = (ChangeListKeySetNodeModel) getKeySetModel();
		model.setNodeInfo(nodeInfo);
		// Mark the affected columns dirty
		KeySetColumnHeaderGridModel columnHeaderModel = getKeySetColumnHeaderModel();
		// When there is no header model yet, only the model is updated and no columns are marked.
		if (columnHeaderModel != null) {
			// The three columns whose values depend on the stats are marked dirty, so the grid
			// model redraws them with the new data.
			int index = columnHeaderModel.getColumnNames().indexOf(ChangeListKeySetNodeModel.IN_DEGREE);
			getKeySetGridModel().setDirtyColumn(index);
			index = columnHeaderModel.getColumnNames().indexOf(ChangeListKeySetNodeModel.OUT_DEGREE);
			getKeySetGridModel().setDirtyColumn(index);
			index = columnHeaderModel.getColumnNames().indexOf(ChangeListKeySetNodeModel.STATUS);
			getKeySetGridModel().setDirtyColumn(index);
		}
		repaint();
	}
	
	/**
	 * Passes in the node components which required in order to provide node component information.
	 * 
	 * @param nodeComponents nodeComponents object created previously on a matrix.
	 * 
	 * @see Clustering
	 */
	public void setNodeComponents(Clustering<OrgNode> nodeComponents)
	{
		this.nodeComponents = nodeComponents;

		ChangeListKeySetNodeModel model = (ChangeListKeySetNodeModel) getKeySetModel();
		model.setNodeComponents(nodeComponents);
		// Mark the component column dirty
		KeySetColumnHeaderGridModel columnHeaderModel = getKeySetColumnHeaderModel();
		if (columnHeaderModel != null) {
			// Only the component column depends on the clustering, so it is the only column
			// marked.
			int index = columnHeaderModel.getColumnNames().indexOf(ChangeListKeySetNodeModel.COMPONENT);
			getKeySetGridModel().setDirtyColumn(index);
		}
		repaint();
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		// No cell is editable, which matches the model's empty setPropertyValue.
		return false;
	}

	@Override
	public ChangeListKeySetNodeModel createKeySetModel()
	{
		return new ChangeListKeySetNodeModel();
	}

	@Override
	public void populateKeySetModel(KeySetModel<OrgNode> keySetModel)
	{
		// The nodes are loaded first. The two setters then hand the stored clustering and stats to
		// the model returned by getKeySetModel, and mark their columns dirty.
		keySetModel.initialize(nodeList);
		setNodeComponents(nodeComponents);
		setNodeInfo(nodeInfo);
	}

	@Override
	public List<IPropertyIdentity> getColumnNames()
	{
		// The columns come from the model, so the model's automapMode decides whether the nodeset
		// class and ID columns appear.
		return getKeySetModel().getPropertyNames();
	}

}
