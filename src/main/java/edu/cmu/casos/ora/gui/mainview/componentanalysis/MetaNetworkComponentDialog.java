/*
 * Runs a dialog that splits a chosen meta-network into connected components and extracts the
 * chosen ones as new meta-networks. The first page list picks the meta-network, the networks whose
 * links join nodes into components, and optional adjacent networks whose links are copied along.
 * The second page list ranks components by size for selection. The outer class derives shared data
 * from its pages: the nodesets touched by the component networks decide which adjacent networks
 * are offered, and component info is recomputed from the first page whenever the components page
 * opens and again on Extract. initialize must run before the dialog opens, because populate reads
 * all three pages.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.largescale.LargeScaleComponentInfo;
import edu.cmu.casos.measures.largescale.LargeScaleMeasures;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.ComponentInfoSummaryPanel;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.keyset.ComponentInfoKeySetView;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.reports.panels.components.GraphSelectorComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetAndNetworkSelectorPanel;
import edu.cmu.casos.util.PreferencesModel;

import gnu.trove.set.hash.THashSet;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Component analysis creates a new meta-network for each selected network component. Nodes of the
 * selected nodesets are combined into components using one or more selected networks. Statistics
 * on the size and density of each component are shown.
 *
 * Links from adjacent networks that connect to a component node can be added to each extracted
 * component meta-network; they are not included in the component statistics.
 */
public class MetaNetworkComponentDialog extends MultiplePagelistCasosDialog {
    private SelectMetaMatrixPage selectMetaMatrixPage;
    private ComponentsPage componentsPage;
    private AdjacentGraphsPage adjacentGraphsPage;

    /**
     * Meta-networks shown when there is no ORA controller; set only through setMetaNetworks by the
     * standalone main.
     */
    private MetaMatrix[] initalizationData;

	public MetaNetworkComponentDialog(OraFrame oraFrame) {
		super(oraFrame);
	}

	public MetaNetworkComponentDialog(JFrame parent, PreferencesModel preferencesModel) {
		super(parent, preferencesModel);
	}

	public void initialize() {
		setTitle("Meta-Network Components");

		selectMetaMatrixPage = new SelectMetaMatrixPage(this);
		adjacentGraphsPage = new AdjacentGraphsPage(this);
		componentsPage = new ComponentsPage(this);

		addPageList("Select data", "Select a meta-network and the networks to combine nodes into components.", selectMetaMatrixPage, adjacentGraphsPage);
		addPageList("Select components", "Select one or more components to extract into new meta-networks.", componentsPage);
		setApplyButtonText("Extract");
		setApplyButtonToolTipText("<html>Create a separate meta-network<br>for each selected component.");
	}

	protected MetaMatrix getSelectedMetaMatrix() {
		return selectMetaMatrixPage.getSelectedMetaMatrix();
	}

	protected List<Graph> getSelectedComponentGraphs() {
		return selectMetaMatrixPage.getSelectedGraphs();
	}

	/**
	 * Unions the source and target nodesets of every selected component network, so a nodeset
	 * shared by several networks appears once; with no networks selected the set is empty.
	 */
	protected Set<Nodeset> getSelectedComponentNodesets() {
		final Set<Nodeset> nodesets = new THashSet<Nodeset>();

		for (Graph graph : getSelectedComponentGraphs()) {
			nodesets.add(graph.getSourceNodeset());
			nodesets.add(graph.getTargetNodeset());
		}

		return nodesets;
	}

	protected List<Graph> getSelectedAdjacentGraphs() {
		return adjacentGraphsPage.getSelectedGraphs();
	}

	/**
	 * Offers every network of the selected meta-network with at least one endpoint nodeset among
	 * the component nodesets. For example, with Agent x Agent selected and a meta-network holding
	 * Agent x Agent, Agent x Task and Task x Task, the only candidate is Agent x Task. With no
	 * meta-network selected the list is empty.
	 */
	protected List<Graph> getCandidateAdjacentGraphs() {
		List<Graph> graphs = new ArrayList<Graph>();

		if (getSelectedMetaMatrix() != null) {
			final Set<Nodeset> nodesets = getSelectedComponentNodesets();

			for (Graph graph : getSelectedMetaMatrix().getGraphs()) {
				if (nodesets.contains(graph.getSourceNodeset()) || nodesets.contains(graph.getTargetNodeset()))
					graphs.add(graph);
			}
		}

		// The component networks always pass the nodeset test above, so they are removed to keep
		// them from also being offered as adjacent.
		graphs.removeAll(getSelectedComponentGraphs());

		return graphs;
	}

	/**
	 * Reads the first page's nodeset/network selector, so that page's content panel must already
	 * be built; after that, every change in the chosen networks refreshes the adjacent page's
	 * candidates.
	 */
	protected void createAdjacentGraphsListener() {
		selectMetaMatrixPage.nodesetNetworkSelector.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				adjacentGraphsPage.populate(getCandidateAdjacentGraphs());
			}
		});
	}

	@Override
	protected void dialogOpened() {
		super.dialogOpened();
		populate();
	}

	/**
	 * Fills the meta-network choices either from the controller's dataset, preselecting its
	 * current meta-network, or from the initialization data, then recomputes the adjacent
	 * candidates for that selection.
	 */
	public void populate() {
		if (getOraController() != null) {
			selectMetaMatrixPage.populate(getOraController().getDatasetModel().getMetaMatrixSeries());
			selectMetaMatrixPage.select(getOraController().getDatasetModel().getSelectedMetaMatrix());
		} else if (initalizationData != null)
			selectMetaMatrixPage.populate(Arrays.asList(initalizationData));

		adjacentGraphsPage.populate(getCandidateAdjacentGraphs());
	}

    @Override
	protected void applyClicked() {
		// Component info is computed afresh here. The ids from the components page index into it,
		// which works because both computations read the same meta-network and component networks
		// from the first page.
		final LargeScaleComponentInfo result = getComponentInfo();
		final List<Integer> selectedComponentIds = componentsPage.getSelectedComponents();
		// One offset map for the selected meta-network is shared by every extraction in the loop
		// below.
		final MetaNetworkComponentController.NodesetOffsetMap offsetMap = new MetaNetworkComponentController.NodesetOffsetMap(getSelectedMetaMatrix());

		try {
			BusyCursor.set(this);

			for (int componentId : selectedComponentIds) {
				final BitSet compNodeIds = result.getNodeMask(componentId);

				// Each component has its own try, so a failure is printed and the remaining
				// components are still extracted.
				try {
					MetaMatrix componentMatrix = MetaNetworkComponentController.createMetaNetworkComponent(offsetMap, compNodeIds, false, getSelectedComponentGraphs());

					// Tags the new meta-network with its node count; a 12-node component gets " -
					// CC 12" appended to its id.
					componentMatrix.setId(componentMatrix.getId() + " - CC " + compNodeIds.cardinality());
					MetaNetworkComponentController.addAdjacentComponentEdges(offsetMap, compNodeIds, componentMatrix, getSelectedAdjacentGraphs());

					// Without a controller, as in the standalone main, the extracted meta-network
					// is built but not stored anywhere.
					if (getOraController() != null)
						getOraController().getDatasetModel().add(componentMatrix);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			// Runs even if an exception escapes the loop, so the busy cursor is always restored.
			BusyCursor.clear(this);
		}
	}

	@Override
	protected void closeClicked() {
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 600, 600);
	}

    /**
     * Standalone demo: the sample meta-network is handed over before initialize, so populate falls
     * back to it when the dialog opens without a controller.
     */
    public static void main(String[] argsF) throws Exception {
        WindowUtils.setNativeLookAndFeel();

        final MetaMatrix m = DynetmlImporter.readFileAsMetaMatrix("sample data/dynetml/embassy.xml");

        final MetaNetworkComponentDialog dialog = new MetaNetworkComponentDialog(null, new PreferencesModel(".OraPreferences"));
        dialog.setMetaNetworks(m);
        dialog.initialize();
        dialog.setSize(750, 600);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * A new default traits object on each call; it is passed to the component list view.
     */
    public GraphEdgeTraits getGraphEdgeTraits() {
        return new GraphEdgeTraits();
    }

    /**
     * Two steps on the first page's current selection: computeComponents finds the components,
     * then populateComponentInfo fills in their statistics.
     */
    public LargeScaleComponentInfo getComponentInfo() {
        final LargeScaleComponentInfo componentInfo = MetaNetworkComponentController.computeComponents(selectMetaMatrixPage.getSelectedMetaMatrix(),
                                                                                                       selectMetaMatrixPage.getSelectedGraphs());
        MetaNetworkComponentController.populateComponentInfo(selectMetaMatrixPage.getSelectedMetaMatrix(),
                                                             selectMetaMatrixPage.getSelectedGraphs(),
                                                             componentInfo);
        return componentInfo;
    }

    private void setMetaNetworks(MetaMatrix... initalizationData) {
        this.initalizationData = initalizationData;
    }

    /**
     * Lists the largest components, up to a user-chosen count, with a size summary beside them,
     * and reports which ones are selected.
     */
    public class ComponentsPage extends MultiplePageCasosDialog.ApplyPage {
        private final MetaNetworkComponentDialog dialog;
        private ComponentInfoKeySetView keysetView;
        private ComponentInfoSummaryPanel summaryView;
        private LargeScaleComponentInfo componentInfo;
        /**
         * Maps each row of the list view to its component id; it is rebuilt on every updateView.
         */
        private int[] itemToComponent;
        private JSpinner componentCountSpinner;

        public ComponentsPage(MetaNetworkComponentDialog dialog) {
            setTitle("Select Components");
            this.dialog = dialog;
        }

        @Override
        protected void pageOpened() {
            componentInfo = dialog.getComponentInfo();

            // The list size starts at the smaller of 25 and the component count and runs from 1 to
            // that count; with 40 components it starts at 25 with a maximum of 40, and with 3 it
            // starts at 3. This needs at least one component, since SpinnerNumberModel rejects a
            // value outside its bounds.
            componentCountSpinner.setModel(new SpinnerNumberModel(Math.min(25, componentInfo.componentCount), 1, componentInfo.componentCount, 1));
            updateView();
        }

        @Override
        public boolean validateControlState() {
            if (keysetView.getSelectedItems().isEmpty()) {
                JOptionPane.showMessageDialog(this,
                                              "Please select one or more components to extract.",
                                              "No Components Selected",
                                              JOptionPane.INFORMATION_MESSAGE);
                return false;
            }

            return true;
        }

        protected void updateView() {
            // Picks the ids of the largest components by size, up to the spinner's count; their
            // order sets the row order of the list view.
            itemToComponent = LargeScaleMeasures.getIndicesOfTopValues(componentInfo.componentToSize, 4, getTopCount());

            keysetView.initialize(componentInfo, dialog.getGraphEdgeTraits(), itemToComponent);
            summaryView.initialize(componentInfo.componentToSize);
        }

        private int getTopCount() {
            return (Integer) componentCountSpinner.getValue();
        }

        /**
         * Turns the selected row indices into component ids through itemToComponent, so it depends
         * on updateView having run for the current component info.
         */
        public List<Integer> getSelectedComponents() {
            List<Integer> selectedComponents = new ArrayList<Integer>();

            for (Integer itemClicked : keysetView.getSelectedItems())
                selectedComponents.add(itemToComponent[itemClicked]);

            return selectedComponents;
        }

        @Override
        protected JPanel createContentPanel() {
            componentCountSpinner = new JSpinner();
            // Every change of the list size rebuilds both the list and the summary.
            componentCountSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    updateView();
                }
            });

            summaryView = new ComponentInfoSummaryPanel();
            keysetView = new ComponentInfoKeySetView();

            final WindowUtils.VerticalBoxPanel sidePanel = new WindowUtils.VerticalBoxPanel();

            sidePanel.alignLeft(summaryView);
            sidePanel.strut(20);
            sidePanel.alignLeft("List size:", componentCountSpinner);

            // Two columns: the component list takes the spare width and the side panel keeps its
            // preferred width.
            final TableLayout layout = new TableLayout(new double[] {TableLayout.FILL, TableLayout.PREFERRED}, new double[] {TableLayout.FILL});
            layout.setHGap(10);
            JPanel content = new JPanel(layout);

            content.add(keysetView, "0,0");
            content.add(sidePanel, "1,0,l,t");

            return content;
        }
    }

    /**
     * Lets the user pick networks outside the component networks whose links touching component
     * nodes are added to each extracted meta-network.
     */
    public class AdjacentGraphsPage extends MultiplePageCasosDialog.Page {
        private final MetaNetworkComponentDialog dialog;
        private GraphSelectorComponent graphSelector;

        public AdjacentGraphsPage(MetaNetworkComponentDialog dialog) {
            setTitle("Adjacent Networks");
            this.dialog = dialog;
        }

        public List<Graph> getSelectedGraphs() {
            return graphSelector.getSelectedGraphs();
        }

        /**
         * The page is disabled whenever there are no candidate networks, for example when nothing
         * is selected on the first page.
         */
        public void populate(List<Graph> candidateGraphs) {
            graphSelector.initialize(candidateGraphs);
            setPageEnabled(!candidateGraphs.isEmpty());
        }

        @Override
        protected void release() {
            graphSelector.reset();
        }

        @Override
        protected JPanel createContentPanel() {
            graphSelector = new GraphSelectorComponent(BorderLayout.SOUTH);
            graphSelector.setDefaultSelection(false);
            graphSelector.setBorder(null);

            // Registered here, and not when the dialog is created, because the graph selector that
            // the listener fills only exists from this point on.
            dialog.createAdjacentGraphsListener();

            JPanel panel = new JPanel(new BorderLayout(10, 10));

            panel.add(WindowUtils.alignLeft("<html>Select adjacent networks to include with the extracted components. A link from an adjacent network is included if it connects " +
                                "to a component node.<br><br>" +
                                "These adjacent nodes and links are not included in the reported component size and density statistics."),
                      BorderLayout.NORTH);
            panel.add(graphSelector, BorderLayout.CENTER);

            return panel;
        }
    }

    /**
     * Chooses the meta-network, then the nodesets and the networks that connect nodes into
     * components.
     */
    public class SelectMetaMatrixPage extends MultiplePageCasosDialog.Page {
        private final MetaNetworkComponentDialog dialog;
        private JComboBox<MetaMatrix> metaNetworkSelector;
        private NodesetAndNetworkSelectorPanel nodesetNetworkSelector;

        public SelectMetaMatrixPage(MetaNetworkComponentDialog dialog) {
            setTitle("Component Networks");
            this.dialog = dialog;
        }

        public void populate(Iterable<MetaMatrix> metaNetworks) {
            ComboBoxUtils.populate(metaNetworkSelector, metaNetworks);
        }

        public void select(MetaMatrix metaMatrix) {
            metaNetworkSelector.setSelectedItem(metaMatrix);
        }

        public MetaMatrix getSelectedMetaMatrix() {
            return (MetaMatrix) metaNetworkSelector.getSelectedItem();
        }

        public List<Graph> getSelectedGraphs() {
            return nodesetNetworkSelector.getSelectedGraphs();
        }

        /**
         * Blocks moving on until at least one network is selected, because components cannot be
         * computed without one.
         */
        @Override
        public boolean validateControlState() {
            if (getSelectedGraphs().isEmpty()) {
                JOptionPane.showMessageDialog(this,
                                              "Please select at least one network.",
                                              "No Networks Selected",
                                              JOptionPane.INFORMATION_MESSAGE);
                return false;
            }

            return true;
        }

        @Override
        protected void release() {
            ComboBoxUtils.reset(metaNetworkSelector);
            nodesetNetworkSelector.reset();
        }

        @Override
        protected JPanel createContentPanel() {
            JPanel panel = new JPanel(new BorderLayout(10, 10));

            metaNetworkSelector = new JComboBox<>();
            final WindowUtils.VerticalBoxPanel selectorPanel = new WindowUtils.VerticalBoxPanel();
            selectorPanel.alignLeft("<html>Select a meta-network:");
            selectorPanel.strut(5);
            selectorPanel.alignLeft(metaNetworkSelector);

            panel.add(selectorPanel, BorderLayout.NORTH);

            nodesetNetworkSelector = new NodesetAndNetworkSelectorPanel();
            nodesetNetworkSelector.setCreateMetaMatrixVisible(false);
            nodesetNetworkSelector.setNodesetSelectorTitle("Create components using nodesets:");
            nodesetNetworkSelector.setGraphSelectorTitle("Connect nodes into components using networks:");

            panel.add(nodesetNetworkSelector, BorderLayout.CENTER);

            // Switching meta-networks rebuilds the nodeset and network selector from the new
            // meta-network.
            metaNetworkSelector.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Clears the previous meta-network's controls first, so they don't pile up
                    // alongside the new ones.
                    nodesetNetworkSelector.removeAll();
                    nodesetNetworkSelector.initialize(getSelectedMetaMatrix());
                }
            });

            return panel;
        }
    }
}
