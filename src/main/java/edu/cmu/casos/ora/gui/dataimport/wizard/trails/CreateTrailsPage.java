/*
 * Wizard page where the user picks ego nodes, ego/target trails, state nodes and output options
 * across four tabs, then builds the requested networks and adds them to the controller's dataset
 * model. The constructor registers the page with its controller through addModelView.
 * lazyInitialize must build the child components before refreshView, validateControlState or any
 * getter touches them. refreshView reloads every selector from the controller's dataset and
 * selects all items. createOutputNetworks reads the selections and options, turns the chosen state
 * nodes into one bit mask per target nodeset, and hands them to TrailFactory once for each
 * requested dimension.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.dataimport.trails.Duration;
import edu.cmu.casos.dataimport.trails.EgoNodesetTrail;
import edu.cmu.casos.dataimport.trails.EgoTrailsDataset;
import edu.cmu.casos.dataimport.trails.TrailFactory;
import edu.cmu.casos.dataimport.trails.TrailStates;
import edu.cmu.casos.gui.keyset.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorBasicTabbedComponent;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorComponent;

import java.awt.BorderLayout;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class CreateTrailsPage  extends TrailsPage {

    /**
     * Egos are selected from the Analysis NodeSelector view, while the states (attribute targets)
     * are selected from the basic tabbed node selector, one tab per target nodeset.
     */
    private NodeSelectorComponent egoNodeSelector;
    /**
     * Shows one tab per target nodeset; its selected nodes become the state masks built by
     * getTargetNodesetBitSetMap.
     */
    private NodeSelectorBasicTabbedComponent targetNodeViewer;
    /**
     * Table of the dataset's ego/target trails; only rows ticked Include are processed.
     */
    private EgoNodesetTrailSelector egoNodesetTrailSelector;
    /**
     * Supplies every output setting used here (dimensions, separator, duration, restart interval,
     * translate and compress flags, output ids, and which output kinds to create) and validates
     * them.
     */
    private CreateTrailsOptionPanel optionPanel;
    private JTabbedPane tabbedPane;

    /**
     * Tab titles in the order the tabs are added. validateControlState uses each ordinal as a tab
     * index, so this order and the addTab calls in lazyInitialize must stay in step.
     */
    enum Tab {
        EGOS("<html>Select Ego Nodes"),
        TRAILS("<html>Select Trails"),
        STATES("<html>Select State Nodes"),
        OPTIONS("<html>Select Options"),
        ;

        String label;

        Tab(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    public CreateTrailsPage(TrailsController controller) {
        super(controller);
        setTitle("Create Networks");
        controller.addModelView(this);
    }

    /**
     * Builds all child components; every other method dereferences the fields set here, so this
     * must run first.
     */
    public void lazyInitialize() {
        setLayout(new BorderLayout(10,10));
        WindowUtils.VerticalBoxPanel boxPanel = new WindowUtils.VerticalBoxPanel();
        boxPanel.alignLeft("<html>Select one or more Ego nodes to analyze by " +
                "selecting the trails to consider and the states to pass through.");
        add(boxPanel, BorderLayout.NORTH);

        egoNodeSelector = new NodeSelectorComponent();
        egoNodeSelector.setGridFilterViewControl(new KeySetToggleableFilterPanel<String>(true));
        egoNodesetTrailSelector = new EgoNodesetTrailSelector();
        targetNodeViewer = new NodeSelectorBasicTabbedComponent();
        targetNodeViewer.setLazyInitialize(false);
        optionPanel = new CreateTrailsOptionPanel();

        // Tabs are added in Tab declaration order, so a tab's index equals its Tab ordinal.
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(Tab.EGOS.toString(), egoNodeSelector);
        tabbedPane.addTab(Tab.TRAILS.toString(), egoNodesetTrailSelector);
        tabbedPane.addTab(Tab.STATES.toString(), targetNodeViewer);
        tabbedPane.addTab(Tab.OPTIONS.toString(), optionPanel);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Checks run in tab order and stop at the first problem. With no egos the Egos tab is brought
     * forward, and with no included trail the Trails tab is. Option errors are left to the option
     * panel to report. The state node selection is not checked here.
     */
    public boolean validateControlState() {
        if (getSelectedEgoIds().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select at least one Ego.",
                    "No Egos Selected", JOptionPane.ERROR_MESSAGE);
            tabbedPane.setSelectedIndex(Tab.EGOS.ordinal());
            return false;
        }
        if (getSelectedEgoNodesetTrails().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select at least one Trail to output.",
                    "No Trail Selected", JOptionPane.ERROR_MESSAGE);
            tabbedPane.setSelectedIndex(Tab.TRAILS.ordinal());
            return false;
        }
        // validate output options
        if(!optionPanel.validateControlState())
            return false;
        return true;
    }

    /**
     * Reloads all selectors from the controller's current dataset. Earlier choices on this page
     * are replaced, because every ego, every node of every target nodeset and every trail is
     * selected again.
     */
    public void refreshView() {
        super.refreshView();
        egoNodeSelector.setNodeset(getController().getDataset().getEgoNodeset());
        egoNodeSelector.initialize();
        egoNodeSelector.getKeySetModel().setAllItemsSelected(true);
        targetNodeViewer.setNodesets(getController().getDataset().getTargetNodesets());
        targetNodeViewer.initialize();
        // Select-all is applied to each nodeset in turn, since the tabbed viewer keeps a separate
        // selection for each target nodeset.
        for (Nodeset nodeset: getController().getDataset().getTargetNodesets())
            targetNodeViewer.setAllItemsSelected(nodeset, true);
        egoNodesetTrailSelector.refreshView(getController());
    }

    private List<EgoNodesetTrail>getSelectedEgoNodesetTrails() {
        return egoNodesetTrailSelector.getSelectedEgoNodesetTrails();
    }

    private List<Integer> getDimensions() {
        return optionPanel.getDimensions();
    }

    private String getDimensionSeparator() {
        return optionPanel.getDimensionSeparator();
    }

    /**
     * For each requested dimension, builds the transition output and then the trails output, each
     * only if its option is ticked. The first failure stops the loop and returns false; outputs
     * already added for earlier dimensions stay in the dataset model. With no dimensions nothing
     * is created and true is returned.
     */
    public boolean createOutputNetworks() {
        boolean	translateToMinimumStart = isTranslateTrails();
        boolean	compressOrdinals = isCompressTrails();
        long restartIntervalSeconds = getRestartInterval();

        for (Integer dimension: getDimensions()) {
            if (optionPanel.isCreateTransitions())
                if (!createOutputTransitionNetworks(getTargetNodesetBitSetMap(), getDuration(),
                        dimension, getDimensionSeparator(), translateToMinimumStart, compressOrdinals, restartIntervalSeconds))
                    return false;
            if (optionPanel.isCreateTrails())
                if (!createOutputTrailsNetworks(getTargetNodesetBitSetMap(), getDuration(),
                        dimension, getDimensionSeparator(), translateToMinimumStart, compressOrdinals, restartIntervalSeconds))
                    return false;
        }
        return true;
    }
    private boolean isCompressTrails() {
        return optionPanel.isCompressTrails();
    }
    private long getRestartInterval() {
        return optionPanel.getRestartInterval();
    }
    private boolean isTranslateTrails() {
		return optionPanel.isTranslateTrails();
	}
    public Duration getDuration() {
        return optionPanel.getDuration();
    }

    /**
     * Builds one transition MetaMatrix covering all selected trails and egos at the given
     * dimension and adds it to the dataset model. Any exception is shown in an ExceptionDialog and
     * becomes a false return, so nothing is added for that dimension.
     */
    protected boolean createOutputTransitionNetworks(Map<Nodeset, BitSet> targetNodesetMap,
                                               Duration duration,
                                               int dimension, String dimensionSeparator,
			                                   boolean translateToMinimumStart,
			                                   boolean compressOrdinals,
				                               long restartIntervalSeconds) {
        EgoTrailsDataset dataset = getController().getDataset();
        try {
            MetaMatrix metaMatrix = TrailFactory.createOutputTransitionNetworks(optionPanel.getTransitionOutputId(),
                    dataset, this.getSelectedEgoNodesetTrails(), this.getSelectedEgoIds(), targetNodesetMap, duration,
                    dimension, dimensionSeparator, translateToMinimumStart, compressOrdinals, restartIntervalSeconds);
            getController().getOraController().getDatasetModel().add(metaMatrix);
        } catch (Exception e) {
            ExceptionDialog.show(this, "Transition Output Error", "<html>There was an error creating the transition output:<br>" +
                    e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Builds one DynamicMetaNetwork for the dimension and lets every selected trail write into it.
     * The network is added to the dataset model only after all trails succeed. If any trail
     * throws, the error dialog is shown, false is returned, and the partly filled network is not
     * added.
     */
    protected boolean createOutputTrailsNetworks(Map<Nodeset, BitSet> targetNodesetMap,
                                               Duration duration,
                                               int dimension, String dimensionSeparator,
			                                   boolean translateToMinimumStart,
			                                   boolean compressOrdinals,
				                               long restartIntervalSeconds) {
        EgoTrailsDataset dataset = getController().getDataset();
        try {
            // The dimension is part of the name, so each dimension yields a separately named
            // network; for example, output id "Trails" with dimension 2 gives "Trails - dimension
            // 2".
            DynamicMetaNetwork trailsDynamicMetaNetwork =
                    new DynamicMetaNetwork(optionPanel.getTrailsOutputId() + " - dimension " + dimension);
            //force it to be a real DynamicMetaNetwork rather than a MetaMatrix emulation
            trailsDynamicMetaNetwork.setMetaMatrixEmulation(false);

            for (EgoNodesetTrail trail: this.getSelectedEgoNodesetTrails()) {
                TrailStates.Options trailOptions = new TrailStates.Options();
                // Each trail is masked by the selected states of its own target nodeset, looked up
                // in the map built from the States tab.
                trailOptions.targetMask = targetNodesetMap.get(trail.getTargetNodeset());
		        trailOptions.translateToMinimumStart  = translateToMinimumStart;
                trailOptions.compressOrdinals = compressOrdinals;
                trailOptions.dimension = dimension;
                trailOptions.dimensionSeparator = dimensionSeparator;
                // A fresh Options object per trail keeps each trail's mask separate. TrailFactory
                // sets the restart interval on it from the chosen duration and the seconds value.
                TrailFactory.setRestartInterval(trailOptions, duration, restartIntervalSeconds);
                TrailFactory.createTrailsDynamicMetaNetwork(dataset, this.getSelectedEgoIds(), trail,
                        duration, trailOptions, trailsDynamicMetaNetwork);
            }
            getController().getOraController().getDatasetModel().add(trailsDynamicMetaNetwork);
        } catch (Exception e) {
            ExceptionDialog.show(this, "Trails Output Error", "<html>There was an error creating the trails output:<br>" +
                    e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Returns the same list as getSelectedEgos; both read the ego selector's selected ids.
     */
    public List<String> getSelectedEgoIds() {
        return egoNodeSelector.getSelectedItems();
    }

    public void setEgoNodeset(Nodeset nodeset) {
        egoNodeSelector.setNodeset(nodeset);
        egoNodeSelector.initialize();
    }

    public List<String> getSelectedEgos() {
        return egoNodeSelector.getSelectedItems();
    }

    /**
     *
     * @return nodesets and bitsets for the selected target nodes under
     * each nodeset in the selector
     */
    public Map<Nodeset, BitSet> getTargetNodesetBitSetMap() {
        // For each target nodeset in the viewer, builds a BitSet in which bit i is set when the
        // node at index i is selected. Every nodeset gets an entry, and one with nothing selected
        // gets an empty mask. For example, a five-node nodeset with the nodes at indices 1 and 3
        // selected maps to {1, 3}.
        Map<Nodeset, BitSet> bitSetMap = new HashMap<>();
        for (Nodeset nodeset: targetNodeViewer.getNodesets()) {
            // The nodeset size is only an initial capacity; a BitSet grows as bits are set.
            BitSet mask = new BitSet(nodeset.size());
            for (String targetId: targetNodeViewer.getSelectedNodes(nodeset)) {
                int index = nodeset.getNodeIndex(targetId);
                // Ids whose index comes back negative are skipped, so they add no bit.
                if (index >= 0) {
                    mask.set(index);
                }
            }
            bitSetMap.put(nodeset, mask);
        }
        return bitSetMap;
    }

}
