/*
 * Swing panel that lets the user select nodes from one or more nodesets. The first tab is a grid
 * of all nodes; with more than one nodeset, each nodeset also gets its own read-only tab. Callers
 * add nodesets and then call initialize, which rebuilds every tab. A nodeset tab is only
 * initialized the first time it is selected, and it then copies the current selection from the
 * all-nodes model. Selection is mirrored both ways: a tab selection is forwarded to the all-nodes
 * model with events, while all-nodes changes reach the tab models without events, so nothing
 * echoes back. The all-nodes model holds the authoritative selection that getSelectedNodes
 * returns.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetFilterViewControl;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGrid;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.parser.ora.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NodeSelectorTabbedComponent extends JPanel {

    /**
     * Shared filter panel shown above the tabs and handed to the all-nodes view; each nodeset tab
     * gets its own filter object instead.
     */
    private final IKeySetFilterViewControl<OrgNode> gridFilter = new KeySetToggleableFilterPanel<OrgNode>(true);

    private final List<Nodeset> nodesets = new ArrayList<Nodeset>();
    private final AnyNodeSelectorComponent anyNodeGridView = new AnyNodeSelectorComponent();// view over the nodes of all nodesets
    private final List<ReadOnlyNodeSelectorComponent> nodesetGridViews = new ArrayList<ReadOnlyNodeSelectorComponent>(); //one view per nodeset, in tab order
    private final Map<Nodeset, ReadOnlyNodeSelectorComponent> nodesetViewMap = new HashMap<Nodeset, ReadOnlyNodeSelectorComponent>();//nodeset -> its view
    private final JideTabbedPane tabbedPane = new JideTabbedPane(); //mutlitple tabs

    // the first tab holds the all-nodes view, the following tabs hold the nodeset views
    private final ChangeListener tabChangedListener;
    private final IKeySetSelectionListener<OrgNode> keySetTabSelectionListener; // nodeset tab -> all-nodes model
    private final IKeySetSelectionListener<OrgNode> anyNodeSelectionListener;

    public NodeSelectorTabbedComponent() {

        super(new BorderLayout());
        // With a single nodeset only one tab exists, and its tab strip is hidden.
        tabbedPane.setHideOneTab(true); // only view all tab, then no need to show tabs.

        // Forwarding with events lets listeners of the all-nodes model, including
        // anyNodeSelectionListener, see selections made in a nodeset tab.
        this.keySetTabSelectionListener = new IKeySetSelectionListener<OrgNode>() {
            @Override
            public void keySetSelectionPerformed(OrgNode node, boolean sel) {
                anyNodeGridView.getKeySetModel().setSelected(node, sel, true);
            }

            @Override
            public void keySetSelectionPerformed(Collection<OrgNode> nodeCollection, boolean sel) {
                anyNodeGridView.getKeySetModel().setSelected(nodeCollection, sel);
            }

        };


        this.tabChangedListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Runs on every tab selection change; lazyInitialize itself skips the all-nodes
                // tab and any view that is already built.
                lazyInitialize();
            }
        };
        tabbedPane.addChangeListener(tabChangedListener);

        this.anyNodeSelectionListener = new IKeySetSelectionListener<OrgNode>() {

            @Override
            public void keySetSelectionPerformed(OrgNode node, boolean sel) {
                selectNodeInTabKeysetModel(node, sel); // all-nodes view -> nodeset tab model
            }

            @Override
            public void keySetSelectionPerformed(Collection<OrgNode> nodeCollection, boolean sel) {
                for (OrgNode node : nodeCollection) {
                    selectNodeInTabKeysetModel(node, sel);
                }
            }
        };
        // Registered once, in the constructor, so repeated calls to initialize do not stack up
        // copies of this listener.
        anyNodeGridView.addKeySetSelectionListener(anyNodeSelectionListener);


        /*
         UI layout.
         */

        //filter panel
        add(gridFilter.getPanel(), BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame("NodeSelectorTabbedComponent Test");
        frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
        WindowUtils.setNativeLookAndFeel();
        JPanel panel = new JPanel(new BorderLayout());

        MetaMatrix model = MetaMatrixFactory.readFile("sample data/dynetml/embassy.xml");
        //Only used for testing
        NodeSelectorTabbedComponent tabbedComp = new NodeSelectorTabbedComponent();
        tabbedComp.addNodeset(model.getNodeset(0));
        tabbedComp.addNodeset(model.getNodeset(1));
        // initialize reads the nodeset list, so the nodesets must be added before it runs.
        tabbedComp.initialize();
        panel.add(tabbedComp, BorderLayout.CENTER);

        frame.add(panel, BorderLayout.CENTER);
        frame.setSize(400, 600);
        frame.setLocationRelativeTo(null);  // place in center of screen
        frame.setVisible(true);
    }

    /**
     * Only replaces the list; the tabs are not rebuilt until initialize is called again.
     */
    public void setNodesets(List<Nodeset> nodesets) {
        this.nodesets.clear();
        this.nodesets.addAll(nodesets);
    }

    public void addNodeset(Nodeset nodeset) {
        this.nodesets.add(nodeset);
    }

    /**
     * Returns the live internal list, so changes made through it take effect at the next
     * initialize.
     */
    public List<Nodeset> getNodesets() {
        return nodesets;
    }

    public KeySetModel<OrgNode> getKeySetModel() {
        return anyNodeGridView.getKeySetModel();
    }

    /**
     * Clears all tabs and per-nodeset views and resets the shared filter before rebuilding. With
     * no nodesets it returns at that point, leaving the pane empty.
     */
    public void initialize() {

        tabbedPane.removeAll();
        nodesetViewMap.clear();
        nodesetGridViews.clear();

        //reset state of filter
        gridFilter.resetFilters();

        if (getNodesets().isEmpty()) {
            return;
        }

        anyNodeGridView.setNodesets(getNodesets());
        anyNodeGridView.setGridFilterViewControl(gridFilter);
        anyNodeGridView.initialize();

        // With one nodeset there are no per-nodeset tabs, so that nodeset serves as the property
        // source of the all-nodes model and names its only tab.
        if (getNodesets().size() == 1) {
            //the single nodeset supplies the attribute properties
            Nodeset singlesetnet = getNodesets().get(0);
            anyNodeGridView.getKeySetModel().setPropertyIdentityContainer(singlesetnet);
            tabbedPane.addTab(singlesetnet.getId(), anyNodeGridView);
        } else {//more multiple tabs
            tabbedPane.addTab("<html>All Nodes", anyNodeGridView);
            for (Nodeset nodeset : getNodesets()) {
                // These views are created and wired here but not initialized; lazyInitialize
                // builds each one when its tab is first selected.
                ReadOnlyNodeSelectorComponent keyset = new ReadOnlyNodeSelectorComponent();
                keyset.setNodeset(nodeset);
                keyset.setGridFilterViewControl(new KeySetToggleableFilterPanel<OrgNode>(true));
                keyset.addKeySetSelectionListener(keySetTabSelectionListener); //tab -> any selector model

                nodesetGridViews.add(keyset);
                nodesetViewMap.put(nodeset, keyset);
                tabbedPane.addTab(nodeset.getId(), keyset);
            }
        }
        tabbedPane.setSelectedIndex(0);
    }

    /**
     * Reads from the all-nodes model, which receives every selection made in any tab.
     */
    public List<OrgNode> getSelectedNodes() {
        return anyNodeGridView.getKeySetModel().getSelectedItems();
    }

    private void selectNodeInTabKeysetModel(OrgNode node, boolean sel) {
        // The lookup goes through the node's nodeset. The map is empty in the single-nodeset case,
        // and then the call does nothing.
        NodeSelectorComponent keyset = nodesetViewMap.get(node.getContainer());
        if (keyset != null) {
            // Passing false keeps the tab model from firing an event, so the change does not
            // travel back into the all-nodes model.
            keyset.getKeySetModel().setSelected(node, sel, false);
        }
    }

    private void lazyInitialize() {
        // Tab 0 is the all-nodes view, so tab indexes are shifted down by one. For example,
        // selected tab 2 gives index 1, the view of the second nodeset. Tab 0 gives -1 and is
        // skipped.
        int tabIndex = tabbedPane.getSelectedIndex() - 1; // No lazy initialize for 'show all tab'
        if (tabIndex >= 0 && tabIndex < nodesetGridViews.size()) {
            NodeSelectorComponent keyset = nodesetGridViews.get(tabIndex);
            // Only the first selection builds a view; after that the selection listeners keep it
            // in step.
            if (!keyset.isInitialized()) {
                keyset.initialize();
                synchronizeSelectionState(keyset); // take over the selection of the all-nodes view
            }
        }
    }

    private void synchronizeSelectionState(NodeSelectorComponent keyset) {
        Nodeset netAssigned = keyset.getNodeset();
        List<OrgNode> nodeSetModels = anyNodeGridView.getKeySetModel().getSelectedItems();
        // select in the tab the nodes of its nodeset that are selected in the all-nodes view
        for (OrgNode nodeset : nodeSetModels) {
            // Matches by identity against the tab's own nodeset, so nodes of other nodesets stay
            // unselected in this tab.
            if (nodeset.getContainer() == netAssigned) {
                keyset.getKeySetModel().setSelected(nodeset, true, false);
            }
        }
    }

    /**
     * Nodeset tab variant: no cell can be edited, and a click anywhere on a row toggles that row's
     * selection.
     */
    private class ReadOnlyNodeSelectorComponent extends NodeSelectorComponent {

        @Override
        public void initialize() {
            super.initialize();
            getGrid().setToggleSelectionWithMouseClickAnywhereOnRow(true);
        }

        /**
         * ensures a read-only behavior
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        @Override
        protected KeySetGrid<OrgNode> createKeySetGrid() {
            // The grid is sized from the inherited grid model's current row and column counts.
            return new KeySetGrid<OrgNode>(keySetGridModel.getRowCount(), keySetGridModel.getColumnCount());
        }
    }
}
