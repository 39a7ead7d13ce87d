/*
 * Shows a read-only grid of OrgNode rows whose model also draws on NodeStats and a Clustering of
 * the same nodes. A caller passes the nodes, and optionally the stats and clustering, to
 * initialize, which copies them into fields before the base initialization. populateKeySetModel
 * then loads the node list into the model and pushes both extra inputs into it through
 * setNodeComponents and setNodeInfo. Those setters can also be called later on their own: each
 * updates the model, marks the affected columns dirty and repaints. Every row also gets an HTML
 * tooltip built from the node's title, nodeset type, sources, attributes and neighbors.
 */
package edu.cmu.casos.automap.changelist.gui.keyset;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetColumnHeaderGridModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetToolTipProvider;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridView;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.OraUI.MatrixEditor.ToolTips;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.props.Clustering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("serial")
public class ChangeListKeySetNodeView extends KeySetGridView<OrgNode> {

    /**
     * Private copy of the nodes to display; each initialize clears and refills it, so earlier
     * contents never carry over.
     */
    final private List<OrgNode> nodeList = new ArrayList<>();
    private Clustering<OrgNode> nodeComponents;
    private NodeStats nodeInfo;

    public ChangeListKeySetNodeView() {
        super();
        this.setGridFilterViewControl(new KeySetToggleableFilterPanel<>(true));
    }

    /**
     * The three inputs are stored before super.initialize() so they are already in place for
     * populateKeySetModel, which reads all three.
     */
    public void initialize(Collection<OrgNode> nodes, NodeStats nodeInfo, Clustering<OrgNode> nodeComponents) {
        nodeList.clear();
        nodeList.addAll(nodes);
        this.nodeComponents = nodeComponents;
        this.nodeInfo = nodeInfo;
        super.initialize();
        configureToolTips();

        keySetGrid.setToggleSelectionWithMouseClickAnywhereOnRow(true);

    }

    private void configureToolTips() {
        getGrid().setToolTipProvider(new IKeySetToolTipProvider() {

            // One builder is reused for every tooltip request and cleared at the start of each
            // call; the returned String is a separate snapshot of it.
            private StringBuilder sb = new StringBuilder();

            @Override
            public String getToolTipText(int row, int col) {
                sb.setLength(0);
                // The row index is resolved among the model's visible elements, not against the
                // full nodeList.
                OrgNode node = getKeySetModel()
                        .getVisibleElementAt(row);
                // Passed to the neighbor description as its row count.
                int numRows = 20;
                sb.append("<html><b>" + node.getTitle() + "</b> ("
                        + node.getContainer().getNodesetType().getName() + ")<br>");

                if (node.hasSources()) {
                    sb.append("<br><b>Sources:</b><br>");
                    sb.append(ToolTips.getSourcesString(node));
                }
                if (node.hasProperties()) {
                    sb.append("<br><b>Attributes:</b><br>");
                    sb.append(ToolTips.getAttributeString(node));
                    sb.append("<br>");
                }

                if (ToolTips.hasNeighbors(node)) {
                    sb.append("<br><b>Neighbors:</b><br>");
                    sb.append(ToolTips.getNeighborDescriptionText(node, numRows));
                }

                return sb.toString();
            }
        });
    }

    /**
     * Unlike the three-argument form, this leaves nodeInfo and nodeComponents as they were, so
     * populateKeySetModel reuses whatever was set earlier, or null if nothing was.
     */
    public void initialize(Collection<OrgNode> nodes) {
        nodeList.clear();
        nodeList.addAll(nodes);
        super.initialize();
    }

    /**
     * The cast holds because createKeySetModel returns a ChangeListKeySetNodeModel.
     */
    public void setNodeInfo(NodeStats nodeInfo) {
        this.nodeInfo = nodeInfo;
        ((ChangeListKeySetNodeModel) this.getKeySetModel()).setNodeInfo(nodeInfo);
        //make sure the column header model is initialized
        final KeySetColumnHeaderGridModel keySetColumnHeaderModel = this.getKeySetColumnHeaderModel();
        // When the header model is null only the node model is updated and no column is marked.
        // indexOf yields -1 for a column name not present in the header.
        if (keySetColumnHeaderModel != null) {
            //make the cells in the indegree column dirty so that they will be updated correctly
            final int colIdx1 = keySetColumnHeaderModel.getColumnNames().indexOf(ChangeListKeySetNodeModel.IN_DEGREE);
            this.getKeySetGridModel().setDirtyColumn(colIdx1);
            //make the cells in the outdegree column dirty so that they will be updated correctly
            final int colIdx2 = keySetColumnHeaderModel.getColumnNames().indexOf(ChangeListKeySetNodeModel.OUT_DEGREE);
            this.getKeySetGridModel().setDirtyColumn(colIdx2);
            //make the cells in the status column dirty so that they will be updated correctly
            final int colIdx3 = keySetColumnHeaderModel.getColumnNames().indexOf(ChangeListKeySetNodeModel.STATUS);
            this.getKeySetGridModel().setDirtyColumn(colIdx3);
        }
        this.repaint();
    }

    /**
     * Same pattern as setNodeInfo, but only the component column depends on the clustering.
     */
    public void setNodeComponents(Clustering<OrgNode> components) {
        this.nodeComponents = components;
        ((ChangeListKeySetNodeModel) this.getKeySetModel()).setNodeComponents(components);
        //make sure the column header model is initialized
        final KeySetColumnHeaderGridModel keySetColumnHeaderModel = this.getKeySetColumnHeaderModel();
        if (keySetColumnHeaderModel != null) {
            //make the cells in the component column dirty so that they will be updated correctly
            final int colIdx = keySetColumnHeaderModel.getColumnNames().indexOf(ChangeListKeySetNodeModel.COMPONENT);
            this.getKeySetGridModel().setDirtyColumn(colIdx);
        }
        this.repaint();
    }

    /**
     * Every cell in this grid is read-only.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public ChangeListKeySetNodeModel createKeySetModel() {
        return new ChangeListKeySetNodeModel();
    }

    @Override
    public void populateKeySetModel(KeySetModel<OrgNode> model) {
        // Loads the rows first, then applies the stored clustering and stats; after the
        // three-argument initialize these are the values just passed in.
        model.initialize(nodeList);
        setNodeComponents(nodeComponents);
        setNodeInfo(nodeInfo);
    }

    @Override
    public List<IPropertyIdentity> getColumnNames() {
        return getKeySetModel().getPropertyNames();
    }

}
