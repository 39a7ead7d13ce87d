/*
 * Runs a tabbed changelist tool: one dialog owns a single ChangeList, its validator, cached
 * component clusterings, node statistics and the user's pending resolutions, and hands itself to
 * each tab panel so the panels read and change that shared state through its accessors. Selecting
 * certain tabs makes that panel repopulate from the current state, and the stats strip under the
 * tabs is refreshed through updateStats. The component clusterings and node statistics are
 * computed on demand and cached until the matching compute method runs again. Edge edits raised by
 * the network built in visualizeInducedNetwork are copied back into the changelist's meta matrix
 * and recorded.
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.ChangelistFileWriter;
import edu.cmu.casos.automap.ChangelistUtils;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.props.Clustering;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChangelistDialog extends OkayCancelDialog
{
	/**
	 * Start folder for the save chooser; promptForSaveFile stores the chooser's last folder here
	 * so the next chooser reopens there.
	 */
	private File currentDirectory = new File("d:/jdoe/");	//TODO: fix hard-coded start directory

	/**
	 * The shown code never reassigns this; clear() empties it in place.
	 */
	private ChangeList changelist = new ChangeList();
	private ChangeListValidator changelistValidator = new ChangeListValidator();
	/**
	 * Null until computeMergeComponents succeeds; cluster 0 is used for isolates when that method
	 * is asked to assign them.
	 */
	private Clustering<OrgNode> mergeComponents = null;
	/**
	 * Computed by the same validator call as mergeComponents but with the flag false;
	 * getAllComponentNodes fills it on first use.
	 */
	private Clustering<OrgNode> visualizerComponents = null;

	/**
	 * Null until computeAllNodeInfo succeeds, and it keeps describing the changelist as it was at
	 * that call.
	 */
	private NodeStats allNodeInfo;
    private LoadPanel loadPanel;
    private SavePanel savePanel;
    private ViewChangeListPanel viewChangeListPanel;
    private ViewAllNodesPanel viewAllNodesPanel;
    private ViewIsolatesPanel viewIsolatesPanel;
    private ValidateMergePanel validateMergePanel;
    private ValidateComponentNodeTypePanel validateComponentNodeTypePanel;
    private ValidateComponentNodeClassPanel validateComponentNodeClassPanel;
    private ValidateComponentDeletePanel validateComponentDeletePanel;
    private ChangelistStatsPanel changelistStatsPanel;
    private ApplyPanel applyPanel;

	/**
	 * Filled only by the removal listener in visualizeInducedNetwork; cleared by clear().
	 */
	private List<Edge> edgesRemovedInVisualizer = new ArrayList<Edge> ();
	/**
	 * Keyed by node, so a second resolve for the same node replaces the first.
	 */
	private Map<OrgNode, AutomapConstants.MetaType> manuallyResolvedNodeType = new HashMap<OrgNode, AutomapConstants.MetaType>();
	/**
	 * A set, so adding the same node twice keeps one entry.
	 */
	private final Set<OrgNode> resolveLaterNodes = new HashSet<OrgNode>();
	
	public ChangelistDialog(Frame frame) {
		super(frame);

		setTitle("Changelist Tool");

		loadPanel = new LoadPanel(this);
		savePanel = new SavePanel(this);
		viewChangeListPanel = new ViewChangeListPanel(this);
		viewAllNodesPanel = new ViewAllNodesPanel(this);
		validateMergePanel = new ValidateMergePanel(this);
		validateComponentNodeTypePanel = new ValidateComponentNodeTypePanel(this);
		validateComponentNodeClassPanel = new ValidateComponentNodeClassPanel(this);
		validateComponentDeletePanel = new ValidateComponentDeletePanel(this);
		changelistStatsPanel = new ChangelistStatsPanel();
		applyPanel = new ApplyPanel(this);

		final JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Load Files", loadPanel);
		tabbedPane.addTab("View Changelist", viewChangeListPanel);
		tabbedPane.addTab("View All Nodes", viewAllNodesPanel);
		tabbedPane.addTab("Validate Merges", validateMergePanel);
		tabbedPane.addTab("Validate Node Types", validateComponentNodeTypePanel);
		tabbedPane.addTab("Validate Node Class", validateComponentNodeClassPanel);
		tabbedPane.addTab("Validate Deletions", validateComponentDeletePanel);
		tabbedPane.addTab("Apply Changelist", applyPanel);
		tabbedPane.addTab("Save Changelist", savePanel);
		// Each populate re-reads the shared state when its tab is shown; the load, apply and save
		// tabs are not refreshed here.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Component c = tabbedPane.getSelectedComponent();
				if (c == viewChangeListPanel)
					viewChangeListPanel.populate();
				else if (c == viewAllNodesPanel)
					viewAllNodesPanel.populate();
				else if (c == validateMergePanel)
					validateMergePanel.populate();
				else if (c == validateComponentNodeTypePanel)
					validateComponentNodeTypePanel.populate();
				else if(c == validateComponentNodeClassPanel)
					validateComponentNodeClassPanel.populate();
				else if(c == validateComponentDeletePanel)
					validateComponentDeletePanel.populate();
			}
		});
		
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(tabbedPane, BorderLayout.CENTER);
		// Placed south of the tabs so the stats stay visible whichever tab is selected.
		this.getContentPane().add(changelistStatsPanel, BorderLayout.SOUTH);
	}

	/** 
	 * Updates the stats panel from the current changelist.
	 */
	public void updateStats() {
		changelistStatsPanel.update(changelist);
	}
	
	public void addVisualizerRemoveEdge(Edge edge) {
		this.edgesRemovedInVisualizer.add(edge);
	}

	/**
	 * Returns the live list, so changes made by a caller change the dialog's record.
	 */
	public List<Edge> getVisualizerRemovedEdges() {
		return this.edgesRemovedInVisualizer;
	}

	public void addManualNodeTypeResolve(OrgNode node, AutomapConstants.MetaType type) {
		this.manuallyResolvedNodeType.put(node, type);
	}

	/**
	 * Returns the live map, so changes made by a caller change the dialog's record.
	 */
	public Map<OrgNode, AutomapConstants.MetaType> getManualNodeTypeResolves() {
		return this.manuallyResolvedNodeType;
	}

	public void addResolveLaterNodes(Collection<OrgNode> nodes) {
		this.resolveLaterNodes.addAll(nodes);
	}
	/**
	 * Returns the live set, so changes made by a caller change the dialog's record.
	 */
	public Set<OrgNode> getResolveLaterNodes() {
		return this.resolveLaterNodes;
	}

	/**
	 * Keeps merge edges with both ends marked resolve-later; e.g. with nodes {a, b} and merge
	 * edges a->b and a->c, only a->b is returned.
	 */
	public List<Edge> getResolveLaterEdges() {
		List<Edge> ret = new ArrayList<Edge>();
		for (Edge mergeEdge : this.getChangelist().getMergeEdges()) {
			if (this.resolveLaterNodes.contains(mergeEdge.getSourceNode())
					&& this.resolveLaterNodes.contains(mergeEdge.getTargetNode())) {
					ret.add(mergeEdge);
			}
		}

		return ret;
	}

	public ChangeList getChangelist() {
		return this.changelist;
	}

	public ChangeListValidator getChangelistValidator() {
		return this.changelistValidator;
	}

	/**
	 * @param assignIsolates true if isolate nodes should be assigned 'cluster zero'
	 */
	public void computeMergeComponents(boolean assignIsolates) {
		try {
			BusyCursor.set(this);

			this.mergeComponents = this.getChangelistValidator().computeMergeComponents(changelist, true);
			if (assignIsolates) {
				this.computeAllNodeInfo();
				// Isolates come from freshly rebuilt node stats, so they match the current
				// changelist.
				for (final OrgNode isolate : this.getAllNodeInfo().getIsolateNodes()) {
					this.mergeComponents.assign(isolate, 0);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			BusyCursor.clear(this);
		}
	}

	/**
	 * Same error and cursor handling as computeMergeComponents; on failure the earlier clustering
	 * stays.
	 */
	public void computeVisualizerComponents() {
		try {
			BusyCursor.set(this);
			this.visualizerComponents = this.getChangelistValidator().computeMergeComponents(changelist, false);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			BusyCursor.clear(this);
		}
	}

	public Clustering<OrgNode> getMergeComponents() {
		return this.mergeComponents;
	}

	public Clustering<OrgNode> getVisualizerComponents() {
		return this.visualizerComponents;
	}

	/**
	 * On failure the exception is printed and the previous stats, possibly null, are kept.
	 */
	public void computeAllNodeInfo() {
		try {
			this.allNodeInfo = new NodeStats(changelist);
		}
		catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	public NodeStats getAllNodeInfo() {
		return this.allNodeInfo;
	}

	/** 
	 * Get the meta matrix edges whose source and target are both among the given nodes.
	 */
	public List<Edge> getCurrentComponentEdges(Set<OrgNode> nodes) {
		List<Edge> ret = new ArrayList<Edge>();

		for (Edge edge : getChangelist().getMetaMatrix().getAllEdgesList()) {
			OrgNode source = edge.getSourceNode();
			OrgNode target = edge.getTargetNode();
			if (nodes.contains(source) && nodes.contains(target)) ret.add(edge);
		}

		return ret;
	}

	/**
	 * Returns the union of the visualizer clusters that contain the given nodes, computing the
	 * clustering only on first use and reusing the cache after that.
	 */
	public Set<OrgNode> getAllComponentNodes(Collection<OrgNode> nodes) {
		Clustering<OrgNode> cc = getVisualizerComponents();
		if (cc == null) {
			computeVisualizerComponents();
			cc = getVisualizerComponents();
		}

		Set<OrgNode> ret = new HashSet<OrgNode>();
		for (OrgNode node : nodes) {
			Collection<OrgNode> component = cc.getContainingCluster(node);
			ret.addAll(component);
		}
		return ret;
	}

	/**
	 * Builds a sub-matrix from the given nodes and their incident edges, then wraps it in a
	 * DynamicMetaNetwork whose listener copies edge additions and removals into the graph with the
	 * same container id in the changelist's meta matrix.
	 */
	public VisualizerController visualizeInducedNetwork(Set<OrgNode> nodes) {

		ChangeList cl = getChangelist();
		List<Edge> edges = ChangelistUtils.getIncidentEdges(cl, nodes);		
		MetaMatrix subMatrix = MetaMatrix.getSubMatrix(cl.getMetaMatrix(), new ArrayList<OrgNode>(nodes), edges);
		DynamicMetaNetwork dmn = new DynamicMetaNetwork(subMatrix);
		dmn.setMetaMatrixEmulation(true);
		
		dmn.addListener(new IDynamicMetaNetworkEventListener() {
			public void addedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {
				if (element instanceof Edge) {
					Edge e = (Edge)element;
					Graph g = getChangelist().getMetaMatrix().getGraph(e.getContainer().getId());
					if (g != null) {
						// Mirrored edges always get the weight "1.0", whatever weight the added
						// edge carries.
						g.createEdge(e.getSourceId(), e.getTargetId(), "1.0");
					}
				}
			}
			public void changedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {
			}
			public void removedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {
				if (element instanceof Edge) {
					Edge e = (Edge)element;
					Graph g = getChangelist().getMetaMatrix().getGraph(e.getContainer().getId());
					if (g != null) {
						Edge removedEdge = g.getLink(e.getSourceId(), e.getTargetId());
						g.removeEdge(removedEdge);
						// The edge taken from the changelist's graph is the one recorded, so later
						// steps can refer to the changelist's own edge object.
						addVisualizerRemoveEdge(removedEdge);
					}
				}
			}
			public void clearedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {
			}
		});

		// Labels and arrows are shown only for small networks: 24 nodes shows them, 25 hides them.
		boolean showLabelsAndArrows = nodes.size() < 25;
		VisualizerController v = VisualizerFactory.createVisualizer(subMatrix, null, null, false, true, true, null);
		v.setShowMouseOvers(true);
		v.setShowLabels(showLabelsAndArrows);
		v.setShowArrows(showLabelsAndArrows);
		return v;
	}

	/**
	 * Resets the changelist and the three records of user choices; cached clusterings and node
	 * stats are left as they are.
	 */
	public void clear() {
		changelist.clear();
		manuallyResolvedNodeType.clear();
		edgesRemovedInVisualizer.clear();
		resolveLaterNodes.clear();
		updateStats();
	}

	/**
	 * Builds and shows the dialog on the Swing event thread with no owner frame, so the tool can
	 * start by itself.
	 */
	public static void main(final String[] argv) throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				WindowUtils.setNativeLookAndFeel();
				ChangelistDialog dialog = new ChangelistDialog(null);
				dialog.setBounds(0, 0, 1200, 800);
				dialog.setLocationRelativeTo(null);
				dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				dialog.setVisible(true);
			}
		});
	}

	/**
	 * Returns null when the user cancels, otherwise the node chosen in the selector.
	 */
	public OrgNode promptUserForSinkNode() {
		SinkSelectorDialog d = new SinkSelectorDialog(this);
		d.populate();
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		return d.isCancelled()? null : d.getSelectedSinkNode();
	}

	/**
	 * Needs allNodeInfo already computed. Sorts whatever list getSinkNodes returns, preselects the
	 * first node, and returns null when there are no sink nodes or the input dialog is cancelled.
	 */
	public OrgNode promptUserForSinkNodeDeprecated() {

		List<OrgNode> sinkNodes = this.getAllNodeInfo().getSinkNodes();
		Collections.sort(sinkNodes);
		OrgNode selectedSinkNode = null;

		if (sinkNodes.isEmpty()) {
			JOptionPane.showMessageDialog(this, "There are no sink nodes.", "No Sink Nodes", JOptionPane.ERROR_MESSAGE);
		}
		else {
			Object selectedSinkNodeObj = JOptionPane.showInputDialog(
				this,
				"Select a sink node:", 
				"Select Sink Node", 
				JOptionPane.INFORMATION_MESSAGE, 
				null, 
				sinkNodes.toArray(), 
				sinkNodes.get(0));
			selectedSinkNode = (selectedSinkNodeObj == null ? null : (OrgNode)selectedSinkNodeObj);
		}

		return selectedSinkNode;
	}

	public File promptForSaveFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(this.currentDirectory);
		int buttonPressed = chooser.showSaveDialog(this);
		// The folder is remembered even when the user cancels.
		this.currentDirectory = chooser.getCurrentDirectory();
		return buttonPressed == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/**
	 * Each call gives a new writer, so no writer state is shared between saves.
	 */
	public ChangelistFileWriter createChangelistFileWriter() {
		return new ChangelistFileWriter();
	}
}
