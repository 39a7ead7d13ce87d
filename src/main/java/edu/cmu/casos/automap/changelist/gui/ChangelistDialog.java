/*
 * A tabbed dialog for building, checking, saving and applying a changelist, which also holds the
 * state all its panels share. Each panel gets this dialog and reads or changes the changelist, the
 * cached merge and visualizer clusterings, node statistics and the user's decisions through its
 * methods. Switching tabs calls populate() on the newly selected panel so it reflects the current
 * state. Edge edits made in a visualizer launched from here are copied back into the changelist's
 * meta-network through a listener, and removed edges are recorded. A summary line under the tabs
 * is refreshed by updateStats().
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.algorithms.Clustering;
import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.ChangelistFileWriter;
import edu.cmu.casos.automap.ChangelistUtils;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChangelistDialog extends OkayCancelDialog {
	/**
	 * Starting folder for promptForSaveFile; replaced by wherever the user last browsed.
	 */
	private File currentDirectory = new File("d:/sampleuser/");
	private ChangeList changelist = new ChangeList();
	private ChangeListValidator changelistValidator = new ChangeListValidator();
	/**
	 * Cached clustering from computeMergeComponents; null until that succeeds.
	 */
	private Clustering<OrgNode> mergeComponents = null;
	/**
	 * Cached clustering from computeVisualizerComponents, computed on demand by
	 * getAllComponentNodes.
	 */
	private Clustering<OrgNode> visualizerComponents = null;
	private NodeStats allNodeInfo;
	/**
	 * Edges the user deleted in a visualizer, holding the changelist's own edge objects; emptied
	 * by clear().
	 */
	private List<Edge> edgesRemovedInVisualizer = new ArrayList<Edge>();
	private Map<OrgNode, AutomapConstants.MetaType> manuallyResolvedNodeType = new HashMap<OrgNode, AutomapConstants.MetaType>();
	/**
	 * Nodes the user set aside; getResolveLaterEdges uses them to pick out pending merge edges.
	 */
	private final Set<OrgNode> resolveLaterNodes = new HashSet<OrgNode>();

	private LoadPanel loadPanel;
	private SavePanel savePanel;
	private ViewChangeListPanel viewChangeListPanel;
	private ViewAllNodesPanel viewAllNodesPanel;
	private ViewIsolatesPanel viewIsolatesPanel;
	private ValidateMergePanel validateMergePanel;
	private ValidateComponentNodeTypePanel validateComponentNodeTypePanel;
	private ValidateComponentNodesetPanel validateComponentNodeClassPanel;
	private ValidateComponentDeletePanel validateComponentDeletePanel;
	private ChangelistStatsPanel changelistStatsPanel;
	private ApplyPanel applyPanel;

	public ChangelistDialog(Frame owner) {
		super(owner);
		this.setTitle("Changelist Tool");

		loadPanel = new LoadPanel(this);
		savePanel = new SavePanel(this);
		viewChangeListPanel = new ViewChangeListPanel(this);
		viewAllNodesPanel = new ViewAllNodesPanel(this);
		validateMergePanel = new ValidateMergePanel(this);
		validateComponentNodeTypePanel = new ValidateComponentNodeTypePanel(this);
		validateComponentNodeClassPanel = new ValidateComponentNodesetPanel(this);
		validateComponentDeletePanel = new ValidateComponentDeletePanel(this);
		changelistStatsPanel = new ChangelistStatsPanel();
		applyPanel = new ApplyPanel(this);

		final JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Load Files", loadPanel);
		tabbedPane.addTab("View All Nodes", viewAllNodesPanel);
		tabbedPane.addTab("Validate Merges", validateMergePanel);
		tabbedPane.addTab("Validate Node Types", validateComponentNodeTypePanel);
		tabbedPane.addTab("Validate Node Class", validateComponentNodeClassPanel);
		tabbedPane.addTab("Validate Deletions", validateComponentDeletePanel);
		tabbedPane.addTab("Save Changelist", savePanel);
		tabbedPane.addTab("Apply Changelist", applyPanel);
		// Panels are refreshed only when their tab is selected, so each sees changes made on other
		// tabs.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Component c = tabbedPane.getSelectedComponent();
				if (c == viewChangeListPanel) {
					viewChangeListPanel.populate();
				} else if (c == viewAllNodesPanel) {
					viewAllNodesPanel.populate();
				} else if (c == validateMergePanel) {
					validateMergePanel.populate();
				} else if (c == validateComponentNodeTypePanel) {
					validateComponentNodeTypePanel.populate();
				} else if (c == validateComponentNodeClassPanel) {
					validateComponentNodeClassPanel.populate();
				} else if (c == validateComponentDeletePanel) {
					validateComponentDeletePanel.populate();
				}
			}
		});
		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(changelistStatsPanel, BorderLayout.SOUTH);
	}

	public void updateStats() {
		changelistStatsPanel.update(changelist);
	}
	
	public void addVisualizerRemoveEdge(Edge e) {
		this.edgesRemovedInVisualizer.add(e);
	}
	
	/**
	 * Returns the live list, not a copy, so callers see later additions.
	 */
	public List<Edge> getVisualizerRemovedEdges() {
		return this.edgesRemovedInVisualizer;
	}
	
	public void addManualNodeTypeResolve(OrgNode n, AutomapConstants.MetaType nodeType) {
		manuallyResolvedNodeType.put(n, nodeType);
	}
	
	public Map<OrgNode, AutomapConstants.MetaType> getManualNodeTypeResolves() {
		return this.manuallyResolvedNodeType;
	}
	
	public void addResolveLaterNodes(Collection<OrgNode> nodes) {
		resolveLaterNodes.addAll(nodes);
	}

	public Set<OrgNode> getResolveLaterNodes() {
		return resolveLaterNodes;
	}

	/**
	 * Keeps only merge edges whose source and target were both marked for later, e.g. an edge A-B
	 * is kept only if A and B were both added through addResolveLaterNodes.
	 */
	public List<Edge> getResolveLaterEdges() {
		List<Edge> edges = new ArrayList<Edge>();
		for (Edge e: this.getChangelist().getMergeEdges()) {
			if (resolveLaterNodes.contains(e.getSourceNode()) && resolveLaterNodes.contains(e.getTargetNode())) {
				edges.add(e);
			}
		}
		return edges;
	}

	public ChangeList getChangelist() {
		return changelist;
	}

	public ChangeListValidator getChangelistValidator() {
		return changelistValidator;
	}

	/**
	 * Busy cursor is set for the computation and cleared in finally; on an exception the trace is
	 * printed and any previous clustering stays cached.
	 */
	public void computeMergeComponents(boolean remapIsolates) {
		try {
			BusyCursor.set(this);
			// (remap isolates --> zero)
			mergeComponents = getChangelistValidator().computeMergeComponents(changelist, true);
			if (remapIsolates) {
				// Node statistics are rebuilt first so the isolate list matches the current
				// changelist.
				computeAllNodeInfo();
				for (OrgNode n : getAllNodeInfo().getIsolateNodes()) { mergeComponents.assign(n, 0); }				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			BusyCursor.clear(this);
		}
	}

	public void computeVisualizerComponents() {
		try {
			BusyCursor.set(this);
 			// Same computation as computeMergeComponents but with false as the second argument,
 			// cached separately.
 			visualizerComponents = getChangelistValidator().computeMergeComponents(changelist, false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			BusyCursor.clear(this);
		}
	}

	public Clustering<OrgNode> getMergeComponents() {
		return mergeComponents;
	}
	
	public Clustering<OrgNode> getVisualizerComponents() {
		return visualizerComponents;
	}
	
	/**
	 * On failure the exception is printed and allNodeInfo keeps its previous value, which is null
	 * before the first success.
	 */
	public void computeAllNodeInfo() {
		try {
			allNodeInfo = new NodeStats(changelist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public NodeStats getAllNodeInfo() {
		return allNodeInfo;
	}

	/**
	 * Scans every edge of the changelist's meta-network and keeps those with both endpoints in the
	 * component; the raw Iterable cast adapts getAllEdges to Edge elements.
	 */
	public List<Edge> getCurrentComponentEdges(Set<OrgNode> component) {
		List<Edge> edges = new ArrayList<Edge>();
		Iterable<Edge> allEdges = (Iterable<Edge>) (Iterable) getChangelist().getMetaMatrix().getAllEdges();
		for (Edge e: allEdges) {
			if (component.contains(e.getSourceNode()) && component.contains(e.getTargetNode())) {
				edges.add(e);
			}
		}
		return edges;
	}

	/**
	 * Computes the visualizer clustering on first use, then returns the union of the clusters
	 * containing each given node.
	 */
	public Set<OrgNode> getAllComponentNodes(Collection<OrgNode> nodes) {
		Clustering<OrgNode> clustering = getVisualizerComponents();
		if (clustering == null) {
			computeVisualizerComponents();
			clustering = getVisualizerComponents();
		}
		Set<OrgNode> allNodes = new HashSet<OrgNode>();
		for (OrgNode node: nodes) {
			allNodes.addAll(clustering.getContainingCluster(node));
		}
		return allNodes;
	}
	
	/**
	 * Builds a sub-meta-network from the given nodes and their incident edges and opens it in a
	 * visualizer, with emulation turned on for the dynamic wrapper.
	 */
	public VisualizerController visualizeInducedNetwork(Set<OrgNode> nodes) {
		List<Edge> incidentEdges = ChangelistUtils.getIncidentEdges(getChangelist(), nodes);
		MetaMatrix subMatrix = MetaMatrix.getSubMatrix(this.getChangelist().getMetaMatrix(), new ArrayList<OrgNode>(nodes), incidentEdges);
		DynamicMetaNetwork dmn = new DynamicMetaNetwork(subMatrix);
		dmn.setMetaMatrixEmulation(true);
		// mirror edge additions and removals made in the visualizer back into the changelist's meta-network
		dmn.addListener(new IDynamicMetaNetworkEventListener() {

			@Override
			public void clearedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) {
			}

			@Override
			public void addedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) {
				for (IDynamicMetaNetworkElement el: elements) {
					if (el instanceof Edge) {
						Edge e = (Edge) el;
						Graph g = getChangelist().getMetaMatrix().getGraph(e.getContainer().getId());
						if (g != null) {
							// Each edge added in the visualizer is created in the changelist graph
							// with the same container id, using weight 1.
							g.createEdge(e.getSourceId(), e.getTargetId(), 1f);
						}
					}
				}
			}

			@Override
			public void removedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) {
				for (IDynamicMetaNetworkElement el: elements) {
					if (el instanceof Edge) {
						Edge e = (Edge) el;
						Graph g = getChangelist().getMetaMatrix().getGraph(e.getContainer().getId());
						if (g != null) {
							// The edge is looked up again in the changelist graph because the
							// visualizer's edge object belongs to the sub-matrix, so the recorded
							// edge is the changelist's own instance.
							e = g.getLink(e.getSourceId(), e.getTargetId());
							g.removeEdge(e);
							ChangelistDialog.this.addVisualizerRemoveEdge(e);
						}
					}
				}
			}

			@Override
			public void changedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) {
				// no-op
			}
		});
		// Labels and arrows are shown only for small views: 24 nodes shows them, 25 hides them.
		boolean nodeLabelsAndArrows = nodes.size() < 25;
		VisualizerController controller = VisualizerFactory.createVisualizer(subMatrix, null, null, 
				false, true, true, null);
		controller.setShowMouseOvers(true);
		controller.setShowLabels(nodeLabelsAndArrows);
		controller.setShowArrows(nodeLabelsAndArrows);
		return controller;
	}

	/**
	 * Empties the changelist and the user's node-type, removed-edge and resolve-later choices,
	 * then refreshes the summary line.
	 */
	public void clear() {
		changelist.clear();
		manuallyResolvedNodeType.clear();
		edgesRemovedInVisualizer.clear();
		resolveLaterNodes.clear();
		this.updateStats();
	}

	public static void main(String[] args) throws Exception {
		// The dialog is built on the event thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			WindowUtils.setNativeLookAndFeel();
			ChangelistDialog cd = new ChangelistDialog(null);
			cd.setBounds(0, 0, 1200, 800);
			cd.setLocationRelativeTo(null);
			cd.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			cd.setVisible(true);
		}});
	}

	/**
	 * setVisible is followed directly by the cancellation check; returns null when the dialog
	 * reports it was cancelled, otherwise the chosen sink node.
	 */
	public OrgNode promptUserForSinkNode() {
		SinkSelectorDialog sinkDialog = new SinkSelectorDialog(this);
		sinkDialog.populate();
		sinkDialog.setLocationRelativeTo(this);
		sinkDialog.setVisible(true);
		if (sinkDialog.isCancelled()) {
			return null;
		} else {
			return sinkDialog.getSelectedSinkNode();
		}
	}
	
	/**
	 * Requires allNodeInfo to have been computed; the sink list is sorted in place by natural
	 * order and the first entry is preselected.
	 */
	public OrgNode promptUserForSinkNodeDeprecated() {
		List<OrgNode> sinks = getAllNodeInfo().getSinkNodes();
		sinks.sort(null);
		OrgNode selection = null;
		if (sinks.isEmpty()) {
			JOptionPane.showMessageDialog(this, "There are no sink nodes.", "No Sink Nodes", JOptionPane.ERROR_MESSAGE);                            
		} else {
			Object selectedItem = JOptionPane.showInputDialog(this, "Select a sink node:",
					"Select Sink Node", JOptionPane.INFORMATION_MESSAGE, null,
					sinks.toArray(), sinks.get(0));
			// The input dialog returns null on cancel, which is passed on as null.
			selection = selectedItem == null ? null : (OrgNode)selectedItem;
		}
		return selection;
	}
	
	public File promptForSaveFile() {
		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(currentDirectory);
		int ret = fc.showSaveDialog(this);
		// The browsed folder is kept even when the user cancels, so the next prompt opens there.
		currentDirectory = fc.getCurrentDirectory();
		return (ret == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null);
	}

	public ChangelistFileWriter createChangelistFileWriter() {			
		return new ChangelistFileWriter();
	}
	
}
