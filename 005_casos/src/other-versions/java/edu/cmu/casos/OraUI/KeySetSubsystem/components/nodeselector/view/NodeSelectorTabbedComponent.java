/*
 * Shows a shared filter panel above a tabbed pane of node grids built from a list of nodesets
 * supplied through setNodesets or addNodeset. Calling initialize rebuilds the tabs: a single
 * nodeset gets one tab holding the all-nodes grid, and several nodesets get an "All Nodes" tab
 * followed by one read-only grid per nodeset, in list order. The all-nodes model is what
 * getKeySetModel and getSelectedNodes expose, and two listeners keep selection in step between it
 * and the nodeset tabs in both directions. Each nodeset tab is initialized only when it is first
 * shown, and it then copies the selection already made in the all-nodes grid.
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
     * Used only by the all-nodes grid; each nodeset tab gets its own filter panel in initialize.
     */
    private final IKeySetFilterViewControl<OrgNode> gridFilter = new KeySetToggleableFilterPanel<>(true);
    private final List<Nodeset> nodesets = new ArrayList<>();
    private final AnyNodeSelectorComponent anyNodeGridView = new AnyNodeSelectorComponent();
    /**
     * Kept in tab order so that lazyInitialize can map a tab index to a view by subtracting one.
     */
    private final List<ReadOnlyNodeSelectorComponent> nodesetGridViews = new ArrayList<>();
    /**
     * Holds the same views as nodesetGridViews, keyed by nodeset, so a node's container can find
     * its tab; it is empty in single-nodeset mode.
     */
    private final Map<Nodeset, ReadOnlyNodeSelectorComponent> nodesetViewMap = new HashMap<>();
    private final JideTabbedPane tabbedPane = new JideTabbedPane();

    private final ChangeListener tabChangedListener;
    private final IKeySetSelectionListener<OrgNode> keySetTabSelectionListener;
    private final IKeySetSelectionListener<OrgNode> anyNodeSelectionListener;

    public NodeSelectorTabbedComponent() {
        super(new BorderLayout());
        // With one nodeset there is only one tab, so the tab strip is hidden.
        tabbedPane.setHideOneTab(true);

        // Pushes selection made in a nodeset tab into the all-nodes model, passing true as the
        // third argument, whereas the reverse path passes false.
        keySetTabSelectionListener = new IKeySetSelectionListener<OrgNode>() {
            public void keySetSelectionPerformed(OrgNode node, boolean newSelectedState) {
                anyNodeGridView.getKeySetModel().setSelected(node, newSelectedState, true);
            }

            public void keySetSelectionPerformed(Collection<OrgNode> nodes, boolean newSelectedState) {
                anyNodeGridView.getKeySetModel().setSelected(nodes, newSelectedState);
            }
        };
        // Every tab switch runs lazyInitialize, so a nodeset grid is built only when the user
        // first opens it.
        tabChangedListener = new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                lazyInitialize();
            }
        };
        tabbedPane.addChangeListener(tabChangedListener);
        // Mirrors all-nodes selection into the tab that owns each node; a collection is applied
        // one node at a time.
        anyNodeSelectionListener = new IKeySetSelectionListener<OrgNode>() {
            public void keySetSelectionPerformed(OrgNode node, boolean newSelectedState) {
                selectNodeInTabKeysetModel(node, newSelectedState);
            }

            public void keySetSelectionPerformed(Collection<OrgNode> nodes, boolean newSelectedState) {
                for (OrgNode node : nodes) {
                    selectNodeInTabKeysetModel(node, newSelectedState);
                }
            }
        };
        anyNodeGridView.addKeySetSelectionListener(anyNodeSelectionListener);

        add(gridFilter.getPanel(), BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Copies the given list; the tabs stay as they are until initialize is called again.
     */
    public void setNodesets(List<Nodeset> nodesets) {
        this.nodesets.clear();
        this.nodesets.addAll(nodesets);
    }

    public void addNodeset(Nodeset newNodeset) {
        nodesets.add(newNodeset);
    }

    /**
     * Returns the live internal list, so changes made by the caller take effect at the next
     * initialize.
     */
    public List<Nodeset> getNodesets() {
        return nodesets;
    }

    public KeySetModel<OrgNode> getKeySetModel() {
        return anyNodeGridView.getKeySetModel();
    }

    /**
     * Tabs, the view list and the map are cleared first so that repeated calls do not pile up
     * tabs; with no nodesets the pane is left empty.
     */
    public void initialize() {
        tabbedPane.removeAll();
        nodesetViewMap.clear();
        nodesetGridViews.clear();
        if (getNodesets().isEmpty()) {
            return;
        }
        anyNodeGridView.setNodesets(getNodesets());

        anyNodeGridView.setGridFilterViewControl(gridFilter);
        anyNodeGridView.initialize();

        if (getNodesets().size() == 1) {
            // special case of one nodeset: a single tab, no per-nodeset tabs
            Nodeset nodeset = getNodesets().get(0);
            anyNodeGridView.getKeySetModel().setPropertyIdentityContainer(nodeset);
            tabbedPane.addTab(nodeset.getId(), anyNodeGridView);
        } else {
            // The "<html>" prefix makes Swing render the tab title as HTML.
            tabbedPane.addTab("<html>All Nodes", anyNodeGridView);
            for (Nodeset nodeset : getNodesets()) {
                ReadOnlyNodeSelectorComponent component = new ReadOnlyNodeSelectorComponent();
                component.setNodeset(nodeset);
                // A fresh filter panel per tab, separate from the shared gridFilter at the top.
                component.setGridFilterViewControl(new KeySetToggleableFilterPanel<OrgNode>(true));
                component.addKeySetSelectionListener(keySetTabSelectionListener);
                nodesetGridViews.add(component);
                nodesetViewMap.put(nodeset, component);
                tabbedPane.addTab(nodeset.getId(), component);
            }
        }
        tabbedPane.setSelectedIndex(0);
    }

    public List<OrgNode> getSelectedNodes() {
        return anyNodeGridView.getKeySetModel().getSelectedItems();
    }

    private void selectNodeInTabKeysetModel(OrgNode node, boolean newSelectedState) {
        // Nodes whose container has no tab, as in single-nodeset mode, are ignored.
        NodeSelectorComponent tabGridView = nodesetViewMap.get(node.getContainer());
        if (tabGridView != null) {
            tabGridView.getKeySetModel().setSelected(node, newSelectedState, false);
        }
    }

    private void lazyInitialize() {
        // tab 0 is the "All Nodes" tab; nodeset tabs follow it
        int currentTabIndex = tabbedPane.getSelectedIndex() - 1;
        if (currentTabIndex >= 0 && currentTabIndex < nodesetGridViews.size()) {
            NodeSelectorComponent tabGridView = nodesetGridViews.get(currentTabIndex);
            if (!tabGridView.isInitialized()) {
                tabGridView.initialize();
                // Applies selections made before this grid existed, which the tab could not yet
                // show.
                synchronizeSelectionState(tabGridView);
            }
        }
    }

    private void synchronizeSelectionState(NodeSelectorComponent tabGridView) {
        Nodeset nodeset = tabGridView.getNodeset();
        for (OrgNode node : anyNodeGridView.getKeySetModel().getSelectedItems()) {
            // Compares references, so only nodes whose container is this exact nodeset instance
            // are copied.
            if (node.getContainer() == nodeset) {
                tabGridView.getKeySetModel().setSelected(node, true, false);
            }
        }
    }

    /**
     * Nodeset tab grid: no cell is editable, and a click anywhere on a row toggles that row's
     * selection.
     */
    private class ReadOnlyNodeSelectorComponent extends NodeSelectorComponent {
        @Override
        public void initialize() {
            super.initialize();
            getGrid().setToggleSelectionWithMouseClickAnywhereOnRow(true);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        @Override
        protected KeySetGrid<OrgNode> createKeySetGrid() {
            return new KeySetGrid<OrgNode>(keySetGridModel.getRowCount(), keySetGridModel.getColumnCount());
        }
    }

    /**
     * Demo launcher that reads a sample file relative to the working directory and shows its first
     * two nodesets.
     */
    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame("NodeSelectorTabbedComponent Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        WindowUtils.setNativeLookAndFeel();
        JPanel mainPanel = new JPanel(new BorderLayout());

        MetaMatrix metaMatrix = MetaMatrixFactory.readFile("sample data/dynetml/embassy.xml");

        NodeSelectorTabbedComponent view = new NodeSelectorTabbedComponent();
        view.addNodeset(metaMatrix.getNodeset(0));
        view.addNodeset(metaMatrix.getNodeset(1));
        view.initialize();
        mainPanel.add(view, BorderLayout.CENTER);
        frame.add(mainPanel, BorderLayout.CENTER);

        frame.setSize(400, 600);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
