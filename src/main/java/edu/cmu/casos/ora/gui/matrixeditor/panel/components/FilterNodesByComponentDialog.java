/*
 * Lets the user delete nodes of a square graph's source nodeset by connected component.
 * setVisible(Graph) computes component data for the graph, counts the components of one, two and
 * three nodes to label and enable the three checkboxes, and fills a grid with the largest
 * components. When the okay button is pressed, removeComponents joins the node masks of the
 * selected grid rows with every node of an isolate, dyad or triad component whose checkbox is
 * ticked. It then passes those node IDs to promptToDeleteNodes, which asks for confirmation before
 * removing them. The degree and k-core dialogs reuse the same static prompt.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.measures.largescale.LargeScaleComponentInfo;
import edu.cmu.casos.measures.largescale.LargeScaleMeasures;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.MetaNetworkComponentController;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Deletes isolates, dyads, triads, and selected components among the largest ones.
 */
public class FilterNodesByComponentDialog extends OkayCancelCasosDialog {
    private JCheckBox removeIsolatesCheckbox;
    private JCheckBox removeDyadsCheckbox;
    private JCheckBox removeTriadsCheckbox;
    private ComponentInfoKeySetView componentView;
    /**
     * Default number of components ranked in setVisible. The "Largest N components" label is built
     * from this value in initialize(), which the constructor runs, so calling setTopCount later
     * changes the ranking but not that label.
     */
    private int topCount = 100;
    private Graph graph;
    private LargeScaleComponentInfo componentInfo;
    /**
     * Maps a grid row index to a component index in componentInfo. It is set in setVisible and
     * read in removeComponents to translate the selected rows back to components.
     */
    int[] itemToComponent;

    public FilterNodesByComponentDialog(JFrame frame, boolean modal, PreferencesModel preferencesModel) {
        super(frame, modal, preferencesModel);
        setTitle("Filter Nodes by Component");
        setOkayButtonText("Remove Nodes");
        initialize();
    }

    public void initialize() {
        addOkayButtonListener(BusyCursor.createActionListener(this, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                removeComponents();
            }
        }));
        componentView = new ComponentInfoKeySetView();
        removeIsolatesCheckbox = new JCheckBox("Remove isolate nodes", false);
        removeDyadsCheckbox = new JCheckBox("Remove dyad components", false);
        removeTriadsCheckbox = new JCheckBox("Remove triad components", false);
        VerticalBoxPanel panel = new VerticalBoxPanel();
        panel.alignLeft(removeIsolatesCheckbox);
        panel.strut(3);
        panel.alignLeft(removeDyadsCheckbox);
        panel.strut(3);
        panel.alignLeft(removeTriadsCheckbox);
        panel.strut(3);
        setNorthComponent(panel);

        VerticalBoxPanel panel2 = new VerticalBoxPanel();
        // The label text is fixed here, at construction, from the current topCount.
        panel2.alignLeft("Largest " + getTopCount() + " components:");
        panel2.strut(3);
        panel2.alignLeft(componentView);
        setCenterComponent(panel2);
    }

    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }

    public int getTopCount() {
        return topCount;
    }

    /**
     * A non-square graph returns before anything is computed or shown, although the graph field
     * has already been replaced. componentInfo must be computed before componentView.initialize,
     * because the view copies it through getComponentInfo.
     */
    public void setVisible(Graph graph) {
        this.graph = graph;
        if (!graph.isSquare()) return;
        componentInfo = computeComponentInfo();
        int[] components = componentInfo.componentToSize;
        // An isolate is a component of size 1, so the isolate count is also the number of nodes
        // that will be removed.
        updateIsolateDyadTriadButtons(components);
        // Returns the component indices listed in the grid; row i shows component
        // itemToComponent[i].
        itemToComponent = LargeScaleMeasures.getIndicesOfTopValues(components, 4, getTopCount());
        componentView.initialize(itemToComponent);
        super.setVisible(true);
    }

    /**
     * Counts components by exact size. For sizes {5,1,1,2} this gives 2 isolates and 1 dyad; the
     * triad checkbox is disabled and gets its generic text.
     */
    private void updateIsolateDyadTriadButtons(int[] components) {
        int isolateCount = 0;
        int dyadCount = 0;
        int triadCount = 0;
        for (int i: components) {
            if (i == 1) ++isolateCount;
            if (i == 2) ++dyadCount;
            if (i == 3) ++triadCount;
        }
        if (isolateCount > 0) {
            removeIsolatesCheckbox.setEnabled(true);
            removeIsolatesCheckbox.setText("Remove " + isolateCount + " isolate node(s)");
        } else {
            removeIsolatesCheckbox.setEnabled(false);
            removeIsolatesCheckbox.setText("Remove isolate nodes");
        }
        if (dyadCount > 0) {
            removeDyadsCheckbox.setEnabled(true);
            removeDyadsCheckbox.setText("Remove " + dyadCount + " dyad component(s)");
        } else {
            removeDyadsCheckbox.setEnabled(false);
            removeDyadsCheckbox.setText("Remove dyad components");
        }
        if (triadCount > 0) {
            removeTriadsCheckbox.setEnabled(true);
            removeTriadsCheckbox.setText("Remove " + triadCount + " triad component(s)");
        } else {
            removeTriadsCheckbox.setEnabled(false);
            removeTriadsCheckbox.setText("Remove triad components");
        }
    }

    /**
     * A grid whose keys are row positions 0..n-1, not component indices. topIndices translates
     * each row position into the component it shows.
     */
    private class ComponentInfoKeySetView extends KeySetGridView<Integer> {
        private final KeySetProperty NODES = new KeySetProperty("Nodes", IPropertyIdentity.Type.NUMBER);
        private final KeySetProperty LINK_COUNT = new KeySetProperty("Link Count", IPropertyIdentity.Type.NUMBER);
        private final KeySetProperty LINK_SUM = new KeySetProperty("Link Sum", IPropertyIdentity.Type.NUMBER);
        private final KeySetProperty DENSITY = new KeySetProperty("Density", IPropertyIdentity.Type.NUMBER);
        private int[] topIndices;
        /**
         * A copy of the outer componentInfo reference, refreshed on each call to
         * initialize(int[]).
         */
        private LargeScaleComponentInfo componentInfo;

        @Override
        public boolean initialize() {
            boolean initialized = super.initialize();
            if (initialized) {
                // Makes a click anywhere on a row toggle its selection, so several components can
                // be picked for removal.
                getGrid().setToggleSelectionWithMouseClickAnywhereOnRow(true);
            }
            return initialized;
        }

        @Override
        protected KeySetModel<Integer> createKeySetModel() {
            return new KeySetModel<Integer>() {
                @Override
                public List<IPropertyIdentity> getPropertyNames() {
                    return Arrays.asList(NODES, LINK_COUNT, LINK_SUM, DENSITY);
                }

                @Override
                public String getPropertyValue(Integer key, IPropertyIdentity propertyIdentity) {
                    // The key is a row position, so it is mapped to the real component index
                    // before any per-component array is read.
                    int componentIndex = topIndices[key];
                    if (NODES == propertyIdentity) {
                        return String.valueOf(componentInfo.componentToSize[componentIndex]);
                    } else if (LINK_COUNT == propertyIdentity) {
                        return String.valueOf(componentInfo.componentToEdgeCount[componentIndex]);
                    } else if (LINK_SUM == propertyIdentity) {
                        return String.valueOf(componentInfo.componentToEdgeSum[componentIndex]);
                    } else if (DENSITY == propertyIdentity) {
                        return String.valueOf(getDensity(componentIndex));
                    }
                    // Unknown properties have no value.
                    return null;
                }

                @Override
                public void setPropertyValue(Integer key, IPropertyIdentity propertyIdentity, Object value) {
                }
            };
        }

        /**
         * Density is the component's link count divided by the maximum possible link count for a
         * component of that size under the graph's edge traits. For example, 5 links against a
         * maximum of 20 gives 0.25. A maximum of 0 returns 0 instead of dividing by zero.
         */
        protected double getDensity(int componentIndex) {
            long size = componentInfo.componentToSize[componentIndex];
            double n = GraphMeasures.maximumEdgeCount(true, getGraphEdgeTraits(), size, size);
            double m = componentInfo.componentToEdgeCount[componentIndex];
            return (n == 0) ? 0 : m / n;
        }

        /**
         * Both fields are set before super.initialize(), so that model population and property
         * lookups read the current graph's data. This must be called after the outer componentInfo
         * has been computed.
         */
        public void initialize(int[] topIndices) {
            componentInfo = getComponentInfo();
            this.topIndices = topIndices;
            super.initialize();
            // super.initialize() calls the base class directly and bypasses the override above.
            // Row toggling is therefore set here without condition.
            getGrid().setToggleSelectionWithMouseClickAnywhereOnRow(true);
        }

        @Override
        protected void populateKeySetModel(KeySetModel<Integer> model) {
            model.removeAll();
            // Adds one key per ranked component, from 0 to topIndices.length - 1.
            for (Integer i = 0; i < topIndices.length; ++i) {
                model.addItem(i);
            }
        }
    }

    public boolean isRemoveIsolates() {
        return removeIsolatesCheckbox.isSelected();
    }

    public boolean isRemoveDyads() {
        return removeDyadsCheckbox.isSelected();
    }

    public boolean isRemoveTriads() {
        return removeTriadsCheckbox.isSelected();
    }

    /**
     * Collects the nodes to delete in a mask indexed by position in the source nodeset, then turns
     * the set bits into node IDs.
     */
    protected void removeComponents() {
        Nodeset nodes = graph.getSourceNodeset();
        BitSet nodeMask = new BitSet(nodes.size());
        for (Integer toDeleteIndex: componentView.getSelectedItems()) {
            int component = this.itemToComponent[toDeleteIndex];
            // OR-ing the masks merges the selected components. A node that is both in a selected
            // component and in a ticked small component is still listed only once.
            nodeMask.or(componentInfo.getNodeMask(component));
        }
        boolean removeIsolates = isRemoveIsolates();
        boolean removeDyads = isRemoveDyads();
        boolean removeTriads = isRemoveTriads();
        // Looks up each node's component size. A node in a 2-node component is marked only if dyad
        // removal is ticked, and the same holds for size 3 with triads and size 1 with isolates.
        for (int i = 0; i < nodes.size(); ++i) {
            int component = componentInfo.nodeToComponent[i];
            int count = componentInfo.componentToSize[component];
            if (count == 3 && removeTriads) {
                nodeMask.set(i);
            } else if (count == 2 && removeDyads) {
                nodeMask.set(i);
            } else if (count == 1 && removeIsolates) {
                nodeMask.set(i);
            }
        }
        List<String> nodeIds = new ArrayList<String>();
        // IDs are gathered in ascending node index order.
        for (int i = 0; i < nodes.size(); ++i) {
            if (nodeMask.get(i)) {
                nodeIds.add(nodes.getNodeId(i));
            }
        }
        promptToDeleteNodes(this, nodes, nodeIds);
    }

    /**
     * An empty list only shows an information message. Otherwise the user confirms the deletion
     * with the node count shown, and the nodes are removed only on OK; cancelling or closing the
     * dialog leaves the nodeset unchanged.
     */
    public static void promptToDeleteNodes(Component visible, Nodeset nodes, List<String> nodeIds) {
        if (nodeIds.size() == 0) {
            JOptionPane.showMessageDialog(visible, "No nodes were found to delete.",
                    "No Nodes To Delete",
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            int choice = JOptionPane.showConfirmDialog(visible, "Do you want to delete the " + nodeIds.size() + " nodes?",
                    "Delete Nodes?",
                    JOptionPane.OK_CANCEL_OPTION);
            if (choice == JOptionPane.OK_OPTION) {
                nodes.removeNodes(nodeIds);
            }
        }
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 500, 500);
    }

    private LargeScaleComponentInfo getComponentInfo() {
        return this.componentInfo;
    }

    /**
     * Both calls work on the graph's container and a one-element list holding this graph.
     * populateComponentInfo adds data to the object returned by computeComponents, so it must run
     * second.
     */
    private LargeScaleComponentInfo computeComponentInfo() {
        LargeScaleComponentInfo info = MetaNetworkComponentController.computeComponents(
                graph.getContainer(),
                Arrays.asList(graph));
        MetaNetworkComponentController.populateComponentInfo(
                graph.getContainer(),
                Arrays.asList(graph),
                info);
        return info;
    }

    private GraphEdgeTraits getGraphEdgeTraits() {
        // Returns null when no graph has been set yet.
        return (graph == null) ? null : graph.getEdgeTraits();
    }
}
