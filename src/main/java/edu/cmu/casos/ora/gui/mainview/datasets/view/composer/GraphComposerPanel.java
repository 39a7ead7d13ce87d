/*
 * Shows and edits one network (Graph) of a MetaMatrix: its id, its source and target nodeset ids,
 * three structural property checkboxes, computed statistics, and three "treat as" selectors that
 * apply when measures are computed. loadEditor stores the graph and its MetaMatrix together, then
 * updateEditor refreshes the checkboxes, then the selectors, then the statistics, in that order.
 * The checkbox and selector listeners write straight to currentGraph and re-run updateTreatAs
 * and/or updateStatistics. The visualize button menu actions all build a new MetaMatrix with
 * getDeepCopy(currentGraph), attach a fresh DynamicMetaNetwork and the source file name, and open
 * a tool on that copy. Most handlers assume metaMatrix and currentGraph are non-null.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import edu.cmu.casos.drilldown.DrillDownController;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.measures.GraphTreatAsPropertyFactory;
import edu.cmu.casos.measures.incremental.IncrementalEdgeStatistics;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.IDatasetEditorPanel;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.dialogs.OraKeySetDialog;
import edu.cmu.casos.visualizer.dialogs.PathFinderDialog;
import edu.cmu.casos.visualizer.dialogs.SphereOfInfluenceDialog;
import edu.cmu.casos.visualizer3d.ThreeDeeFrame;
import edu.cmu.casos.wordcloud.WordCloudFrame;

import info.clearthought.layout.TableLayout;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import softhema.system.toolkits.ToolkitString;

/**
 * User interface for editing the properties of a graph.
 *
 */
@SuppressWarnings("serial")
public class GraphComposerPanel
		extends AbstractComposerPanel
		implements IDatasetEditorPanel {

	/**
	 * Holds the controller most recently created by the "Visualize this Network" button; the
	 * deferred runnable in that handler reads this field when it runs.
	 */
	private VisualizerController visualizerController;
	/**
	 * Set together with currentGraph in loadEditor and cleared together in resetEditor; null means
	 * no network is loaded.
	 */
	private MetaMatrix metaMatrix;
	private Graph currentGraph;

	private final JLabel lblSourceNodeset = new JLabel();
	private final JLabel lblTargetNodeset = new JLabel();
	/**
	 * The initial texts here stay on screen only until the first updateStatistics call.
	 */
	private final JLabel sourceNodeCount = new JLabel("0");
	private final JLabel targetNodeCount = new JLabel("0");
	private final JLabel density = new JLabel("0.0");
	private final EdgeStatisticsLabels edgeStatisticsLabels = new EdgeStatisticsLabels();
	private final ComponentStatisticsLabels componentStatisticsLabels = new ComponentStatisticsLabels();
	/**
	 * Shows "Yes (per network property)", "Yes" or "No" for square networks, and "N/A" for
	 * non-square ones.
	 */
	private final JLabel symmetric = new JLabel("No");

	/**
	 * Its drop-down menu is rebuilt on every updateEditor, because the drill-down entry depends on
	 * whether the current network is square.
	 */
	private SplitButton visualizeOnlyGraphButton;

	/**
	 * These checkboxes change the network itself (links may be added, removed or revalued), unlike
	 * the treat-as selectors below, which only set stored properties.
	 */
	private final JCheckBox propertySymmetric = new JCheckBox("Symmetric (undirected links)");
	private final JCheckBox propertyNoSelfLoops = new JCheckBox("No self-loops");
	private final JCheckBox propertyBinary = new JCheckBox("Binary link values", true);

	/**
	 * Each selector is tied to one TreatAs property; its combo value is written to the graph
	 * through GraphTreatAsPropertyFactory.
	 */
	private TreatAsSelector treatAsSymmetric = new TreatAsSelector(GraphTreatAsPropertyFactory.TreatAs.SYMMETRIC);
	private TreatAsSelector treatAsBinary = new TreatAsSelector(GraphTreatAsPropertyFactory.TreatAs.BINARY);
	private TreatAsSelector treatAsNoSelfLoops = new TreatAsSelector(GraphTreatAsPropertyFactory.TreatAs.NO_SELF_LOOPS);

	/**
	 * Rows appear in the order of the addLabeledComponent calls below, and fillPanel is called
	 * only after the last row has been added.
	 */
	public GraphComposerPanel(OraController oraController) {
		super(oraController);
		addLabeledComponent(this, "Network ID", idControl);
		addLabeledComponent(this, "Source Nodeset ID", lblSourceNodeset);
		addLabeledComponent(this, "Target Nodeset ID", lblTargetNodeset);
		lblSourceNodeset.setBorder(READ_ONLY_BORDER);
		lblTargetNodeset.setBorder(READ_ONLY_BORDER);

		final JButton visualizeButton = new JButton("Visualize this Network");
		visualizeButton.setIcon(OraConstants.VIZ_ICON);
		visualizeButton.setMargin(new Insets(2, 5, 2, 5));


		visualizeOnlyGraphButton = new SplitButton("Visualize Only this Network", OraConstants.VIZ_BLUE_ICON);
		// At construction currentGraph is still null, so this call returns at once; the menu is
		// actually filled by updateEditor.
		createVisualizePopupMenuItems(visualizeOnlyGraphButton);
		visualizeOnlyGraphButton.setMargin(new Insets(2, 5, 2, 5));

		addButtonRow(this, visualizeButton, visualizeOnlyGraphButton);

		propertySymmetric.setToolTipText("<html>The network has every link reciprocated.<br>"
				+ "For every link (a,b) there is a corresponding link (b,a).<br>"
				+ "A symmetric network is also called undirected.");
		propertyNoSelfLoops.setToolTipText("<html>The network does not allow links from a node to itself.<br>"
				+ "There is no link (a,a).");
		propertyBinary.setToolTipText("<html>The network has only links with value one.");

		addLabeledComponent(this, "Properties", WindowUtils.wrapLeft(
				propertySymmetric, 15, propertyNoSelfLoops, 15, propertyBinary));

		addVerticalStrut(3);
		addDividingLine("General statistics:");
		addVerticalStrut(3);
		addLabeledComponent(this, "Source count: ", sourceNodeCount);
		addLabeledComponent(this, "Target count: ", targetNodeCount);
		addLabeledComponent(this, "Density: ", density);
		addLabeledComponent(this, "Symmetric: ", symmetric);
		addVerticalStrut(5);
		edgeStatisticsLabels.configure(this, this);
		addVerticalStrut(5);
		componentStatisticsLabels.configure(this, this);
		addVerticalStrut(5);
		addDividingLine("When computing measures:");
		addVerticalStrut(3);
		addLabeledComponent(this, "Treat as symmetric:", treatAsSymmetric);
		addLabeledComponent(this, "Ignore self-loops:", treatAsNoSelfLoops);
		addLabeledComponent(this, "Treat as binary:", treatAsBinary);

		fillPanel(this);

		configureCopyPasteContextMenu(this, "General statistics.");

		visualizeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// this is the Visualize this Network button
				visualizerController = VisualizerFactory.createVisualizer(
						metaMatrix, currentGraph, oraController, true, true);
				// A null controller means no visualizer was opened, so the handler asks for
				// garbage collection and stops before touching the frame.
				if (visualizerController == null) {
					System.gc();
					return;
				}

				// Show only this network once the visualizer has been set up
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						visualizerController.showJustGraph(currentGraph.getId());
						visualizerController.getFrame().setVisible(true);
						visualizerController.getFrame().refreshLegend();
					}
				});
			}
		});

		visualizeOnlyGraphButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showGraphOnly();
			}
		});

		propertySymmetric.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When no dialog is shown the change is applied without asking.
				int result = JOptionPane.YES_OPTION;

				// The action event fires after the checkbox has already toggled, so the previous
				// state is the negation of the current one.
				final boolean oldSelectionState = !propertySymmetric.isSelected();

				// The warning appears only when turning the property on for a network that has
				// links. Turning it off, or turning it on for an empty network, applies the change
				// directly and first resets the selector to AUTO_DETECT. In the empty-network case
				// updateTreatAs then forces the stored value back to TRUE, because the box is
				// checked.
				if (propertySymmetric.isSelected() && currentGraph.getEdgeCount() > 0) {
					result = JOptionPane.showConfirmDialog(GraphComposerPanel.this,
						"<html>This will add new links to symmetrize the network."
						+ "<br><br>Do you wish to continue?",
						"Symmetrize Network?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

				} else {
					treatAsSymmetric.setValue(GraphTreatAsPropertyFactory.Value.AUTO_DETECT);
				}

				// If the user answers No, the checkbox is restored later on the event thread.
				// setSelected does not fire ActionEvents, so the restore does not re-enter this
				// listener.
				if (result == JOptionPane.YES_OPTION) {
					// A checked "Symmetric" box means the graph is not directed, hence the
					// negation.
					currentGraph.setDirected(!propertySymmetric.isSelected());
					// updateTreatAs runs first, so the selectors and stored treat-as values match
					// the new property before the statistics are recomputed.
					updateTreatAs();
					updateStatistics();

				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							propertySymmetric.setSelected(oldSelectionState);
						}
					});
				}
			}
		});

		propertyNoSelfLoops.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				final boolean oldSelectionState = !propertyNoSelfLoops.isSelected();
				int result = JOptionPane.YES_OPTION;
				if (propertyNoSelfLoops.isSelected() && currentGraph.getEdgeCount() > 0) {
					result = JOptionPane.showConfirmDialog(GraphComposerPanel.this,
							"<html>This will remove existing self-loops in the network."
							+ "<br><br>Do you wish to continue?",
							"Remove Self Loops?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

				} else {
					treatAsNoSelfLoops.setValue(GraphTreatAsPropertyFactory.Value.AUTO_DETECT);
				}

				if (result == JOptionPane.YES_OPTION) {
					// A checked "No self-loops" box means self-loops are not allowed, hence the
					// negation.
					currentGraph.setAllowSelfLoops(!propertyNoSelfLoops.isSelected());
					updateTreatAs();
					updateStatistics();

				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							propertyNoSelfLoops.setSelected(oldSelectionState);
						}
					});
				}
			}
		});

		propertyBinary.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				final boolean oldSelectionState = !propertyBinary.isSelected();

				int result = JOptionPane.YES_OPTION;
				if (propertyBinary.isSelected() && currentGraph.getEdgeCount() > 0) {
					result = JOptionPane.showConfirmDialog(GraphComposerPanel.this,
						"<html>This will change the values of existing links to one."
						+ "<br><br>Do you wish to continue?",
						"Change Link Values?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

				} else {
					treatAsBinary.setValue(GraphTreatAsPropertyFactory.Value.AUTO_DETECT);
				}

				if (result == JOptionPane.YES_OPTION) {
					// Unlike the other two properties, the binary flag maps to the checkbox state
					// without negation.
					currentGraph.setBinary(propertyBinary.isSelected());
					updateTreatAs();
					updateStatistics();

				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							propertyBinary.setSelected(oldSelectionState);
						}
					});
				}
			}
		});

		treatAsSymmetric.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A combo change fires DESELECTED for the old item and SELECTED for the new one;
				// filtering on SELECTED writes the value and recomputes statistics once per
				// change. Programmatic setValue calls in updateTreatAs also reach this listener
				// whenever the value actually changes.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					GraphTreatAsPropertyFactory.setPropertyValue(currentGraph,
						GraphTreatAsPropertyFactory.TreatAs.SYMMETRIC, treatAsSymmetric.getValue());
					updateStatistics();
				}
			}
		});

		treatAsBinary.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					GraphTreatAsPropertyFactory.setPropertyValue(currentGraph,
						GraphTreatAsPropertyFactory.TreatAs.BINARY, treatAsBinary.getValue());
					updateStatistics();
				}
			}
		});

		treatAsNoSelfLoops.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					GraphTreatAsPropertyFactory.setPropertyValue(currentGraph,
						GraphTreatAsPropertyFactory.TreatAs.NO_SELF_LOOPS, treatAsNoSelfLoops.getValue());
					updateStatistics();
				}
			}
		});
	}

	/**
	 * Only the id field is enabled or disabled; the checkboxes and selectors keep their own state.
	 */
	public void setEnabled(boolean isEnabled) {
		idControl.setEnabled(isEnabled);
	}

	@Override
	public void loadEditor(IDynamicMetaNetworkElement element) {
		super.loadEditor(element);
		// The element may be null; metaMatrix is then null too, which makes validateId reject
		// every id.
		final Graph graph = (Graph) element;
		this.metaMatrix = graph == null ? null : graph.getMetaMatrix();
		this.currentGraph = graph;
		updateEditor();
	}

	/**
	 * Clears both references without refreshing any label, so the display keeps showing the last
	 * network until the next load.
	 */
	public void resetEditor() {
		this.metaMatrix = null;
		this.currentGraph = null;
	}

	@Override
	public IDynamicMetaNetworkElement getEditorElement() {
		return currentGraph;
	}

	/**
	 * The order matters: updateProperties sets the checkboxes that updateTreatAs reads to decide
	 * which selectors to force and lock.
	 */
	public void updateEditor() {
		if (!preUpdateEditor()) {
			return;
		}
		idControl.setText(currentGraph.getId());
		lblSourceNodeset.setText(currentGraph.getSourceNodeset().getId());
		lblTargetNodeset.setText(currentGraph.getTargetNodeset().getId());

		// Rebuilt on each update because the "Network Drill Down" entry is added only for square
		// networks.
		createVisualizePopupMenuItems(visualizeOnlyGraphButton);

		updateProperties();
		updateTreatAs();
		updateStatistics();
		postUpdateEditor();
	}

	@Override
	public void updateEditor(final IDynamicMetaNetworkEventSource.EventType type, final IDynamicMetaNetworkElement... elements) {
		// The panel refreshes only when hasDescendant reports a match among the event's elements;
		// other events are ignored.
		if (hasDescendant(elements)) {
			updateEditor();
		}
	}

	private void updateProperties() {
		// Symmetry and self-loops are offered only for square networks, while the binary property
		// is always editable.
		propertySymmetric.setEnabled(currentGraph.isSquare());
		propertyNoSelfLoops.setEnabled(currentGraph.isSquare());
		propertyBinary.setEnabled(true);

		propertySymmetric.setSelected(currentGraph.isUndirected());
		propertyNoSelfLoops.setSelected(!currentGraph.isAllowSelfLoops());
		propertyBinary.setSelected(currentGraph.isBinary());
	}

	/**
	 * Builds a new ComposerPanelStatistics on every call, so each checkbox or selector change
	 * recomputes the statistics for the whole network.
	 */
	private void updateStatistics() {
		sourceNodeCount.setText(Integer.toString(currentGraph.getRowCount()));
		targetNodeCount.setText(Integer.toString(currentGraph.getColumnCount()));

		final ComposerPanelStatistics statistics = new ComposerPanelStatistics(this, currentGraph);

		// For a square network, a directed graph whose links happen to be symmetric shows "Yes",
		// while an undirected graph shows the property-based text. A non-square network skips this
		// block and gets "N/A" at the end of the method.
		if (currentGraph.isSquare()) {
			if (currentGraph.isUndirected()) {
				symmetric.setText("Yes (per network property)");
			} else if (statistics.isSymmetric()) {
				symmetric.setText("Yes");
			} else {
				symmetric.setText("No");
			}
		}

		// If formatting throws IOException, the label shows "n/a" instead of a number.
		String densityText = "n/a";
		try {
			densityText = ToolkitString.format(statistics.getAutoDetectDensity(), 5, 8);
		} catch (IOException ex) {
			// Ignore
		}
		density.setText(densityText);

		final IncrementalEdgeStatistics edgeStatistics = statistics.getEdgeStatistics();
		// The square flag is passed so the edge statistics labels can differ for square and
		// non-square networks.
		edgeStatisticsLabels.initialize(edgeStatistics, currentGraph.isSquare());

		componentStatisticsLabels.initialize(statistics.getComponentStatistics());

		if (!currentGraph.isSquare()) {
			symmetric.setText("N/A");
		}
	}

	/**
	 * A checked property forces the matching treat-as value to TRUE and locks that selector; the
	 * symmetry and self-loop rules apply only to square networks. Afterwards all three selectors
	 * are reloaded from the stored values. For example, unchecking Symmetric first stores
	 * AUTO_DETECT through the selector listener; this method then re-enables the selector and
	 * reads AUTO_DETECT back.
	 */
	private void updateTreatAs() {
		treatAsBinary.setEnabled(true);
		treatAsSymmetric.setEnabled(currentGraph.isSquare());
		treatAsNoSelfLoops.setEnabled(currentGraph.isSquare());

		if (currentGraph.isSquare()) {
			if (propertySymmetric.isSelected()) {
				GraphTreatAsPropertyFactory.setPropertyValue(currentGraph,
						GraphTreatAsPropertyFactory.TreatAs.SYMMETRIC,
						GraphTreatAsPropertyFactory.Value.TRUE);
				treatAsSymmetric.setEnabled(false);
			}
			if (propertyNoSelfLoops.isSelected()) {
				GraphTreatAsPropertyFactory.setPropertyValue(currentGraph,
						GraphTreatAsPropertyFactory.TreatAs.NO_SELF_LOOPS,
						GraphTreatAsPropertyFactory.Value.TRUE);
				treatAsNoSelfLoops.setEnabled(false);
			}
		}
		if (propertyBinary.isSelected()) {
			GraphTreatAsPropertyFactory.setPropertyValue(currentGraph,
					GraphTreatAsPropertyFactory.TreatAs.BINARY,
					GraphTreatAsPropertyFactory.Value.TRUE);
			treatAsBinary.setEnabled(false);
		}

		// The selectors always show what the graph stores, whether the value was forced above or
		// set earlier by the user.
		treatAsSymmetric.setValue(GraphTreatAsPropertyFactory.getPropertyValue(
				currentGraph, GraphTreatAsPropertyFactory.TreatAs.SYMMETRIC));
		treatAsNoSelfLoops.setValue(GraphTreatAsPropertyFactory.getPropertyValue(
				currentGraph, GraphTreatAsPropertyFactory.TreatAs.NO_SELF_LOOPS));
		treatAsBinary.setValue(GraphTreatAsPropertyFactory.getPropertyValue(
				currentGraph, GraphTreatAsPropertyFactory.TreatAs.BINARY));
	}

	@Override
	protected boolean validateId(String id) {
		// With no MetaMatrix, no id can be checked against the other networks.
		if (metaMatrix == null) {
			return false;
		}
		// An unchanged id counts as invalid, so setId leaves the graph alone when the id was not
		// edited.
		if (id.equals(currentGraph.getId())) {
			return false;
		}
		return MetaMatrixGuiUtils.validateNetworkId(this, metaMatrix, id);
	}

	@Override
	protected String getId() {
		return  currentGraph == null ? null : currentGraph.getId();
	}

	@Override
	protected void setId(String id) {
		// The id is applied only after validateId passes, which includes the network-id check with
		// this panel as dialog parent.
		if (validateId(id)) {
			this.currentGraph.setId(id);
		}
	}

	private void createVisualizePopupMenuItems(SplitButton button) {
		// Without a network the existing menu items are kept, as happens during construction.
		if (currentGraph == null) {
			return;
		}
		button.clearMenuItems();
		//perform a Drill down
		if (currentGraph.isSquare()) {
			JMenuItem menuTraceDistBack = new JMenuItem("Network Drill Down");
			menuTraceDistBack.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					drillDownGraphOnly();
				}
			});
			button.addMenuItem(menuTraceDistBack);
		}
		//perform a 3D Visualizer
		JMenuItem menuVisualizer3D = new JMenuItem("Visualizer 3D");
		menuVisualizer3D.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				visualizer3DGraphOnly();
			}
		});
		button.addMenuItem(menuVisualizer3D);

		//perform a Visualizer 2D
		JMenuItem menuVisualizer2D = new JMenuItem("Visualizer 2D");
		menuVisualizer2D.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showGraphOnly();
			}
		});
		button.addMenuItem(menuVisualizer2D);

		//perform a Node Cloud
		JMenuItem menuNodeCloud = new JMenuItem("Node Cloud");
		menuNodeCloud.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nodeCloudGraphOnly();
			}
		});
		button.addMenuItem(menuNodeCloud);

		button.addSeparator();

		//perform a Path Finder
		JMenuItem menuShowPaths = new JMenuItem("Path Finder");
		menuShowPaths.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pathFinderGraphOnly();
			}
		});
		button.addMenuItem(menuShowPaths);

		//perform Sphere of Influence
		JMenuItem menuTraceDist = new JMenuItem("Sphere of Influence");
		menuTraceDist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sphereOfInfluenceGraphOnly();
			}
		});
		button.addMenuItem(menuTraceDist);

		//perform Key Set Selector
		JMenuItem menuKeySet = new JMenuItem("Node Selector");
		menuKeySet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				keySetSelectorGraphOnly();
			}
		});
		button.addMenuItem(menuKeySet);
	}

	/**
	 * The local metaMatrix shadows the field, so the loaded network is reached through
	 * this.metaMatrix. When the copy runs out of memory, the error is printed, the local stays
	 * null and no dialog opens.
	 */
	private void sphereOfInfluenceGraphOnly() {
		MetaMatrix metaMatrix = null;
		try {
			//create a new MetaMatrix from current graph
			metaMatrix = this.metaMatrix.getDeepCopy(currentGraph);
			//assign a new DynamicMetaNetwork
			metaMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork(metaMatrix));
			metaMatrix.setFileName(this.metaMatrix.getFileName());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (metaMatrix == null) {
			return;
		}
		//show the Sphere of Influence UI
		final SphereOfInfluenceDialog infl = new SphereOfInfluenceDialog(oraController.getOraFrame(), oraController.getPreferencesModel(), metaMatrix);
		infl.setVisible(true);
	}

	private void keySetSelectorGraphOnly() {
		MetaMatrix metaMatrix = null;
		try {
			metaMatrix = this.metaMatrix.getDeepCopy(currentGraph);
			// Associate a new DynamicMetaNetwork with the
			// newly created MetaMatrix
			metaMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork(metaMatrix));
			metaMatrix.setFileName(this.metaMatrix.getFileName());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (metaMatrix == null) {
			return;
		}
		final OraKeySetDialog oraKeySetDialog = new OraKeySetDialog(oraController.getOraFrame(), metaMatrix);
		oraKeySetDialog.setVisible(true);
		// Logs the opening in the controller's event record; the other graph-only tools here do
		// not log.
		oraController.addEventString("Opened the Key Set Selector visualization tool.");
	}

	private void nodeCloudGraphOnly() {
		MetaMatrix metaMatrix = null;
		try {
			//create a new MetaMatrix from current graph
			metaMatrix = this.metaMatrix.getDeepCopy(currentGraph);
			//assign a new DynamicMetaNetwork
			metaMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork(metaMatrix));
			metaMatrix.setFileName(this.metaMatrix.getFileName());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (metaMatrix == null) {
			return;
		}
		// Create the new Node
		// Cloud
		WordCloudFrame.createWordCloud(metaMatrix, oraController);
	}

	private void pathFinderGraphOnly() {
		MetaMatrix metaMatrix = null;
		try {
			//create a new MetaMatrix from current graph
			metaMatrix = this.metaMatrix.getDeepCopy(currentGraph);
			//assign a new DynamicMetaNetwork
			metaMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork(metaMatrix));
			metaMatrix.setFileName(this.metaMatrix.getFileName());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (metaMatrix == null) {
			return;
		}
		//show the Path Finder UI
		final PathFinderDialog finderDialog = new PathFinderDialog(oraController.getOraFrame(), oraController.getPreferencesModel(), metaMatrix);
		finderDialog.setVisible(true);
	}

	private void drillDownGraphOnly() {
		MetaMatrix metaMatrix = null;
		try {
			//create a new MetaMatrix from current graph
			metaMatrix = this.metaMatrix.getDeepCopy(currentGraph);
			//assign a new DynamicMetaNetwork
			metaMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork(metaMatrix));
			metaMatrix.setFileName(this.metaMatrix.getFileName());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (metaMatrix == null) {
			return;
		}
		//show the DrillDown UI
		new DrillDownController(metaMatrix, oraController.getPreferencesModel());
	}

	private void visualizer3DGraphOnly() {
		MetaMatrix metaMatrix = null;
		try {
			//create a new MetaMatrix from current graph
			metaMatrix = this.metaMatrix.getDeepCopy(currentGraph);
			//assign a new DynamicMetaNetwork
			metaMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork(metaMatrix));
			metaMatrix.setFileName(this.metaMatrix.getFileName());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		if (metaMatrix == null) {
			return;
		}
		final MetaMatrix metaMatrixFinal = metaMatrix;

		if (metaMatrixFinal != null) {
			// If createEmptyVisualizer returns null, the handler requests garbage collection and
			// returns before the 3-D frame is built.
			final VisualizerController vizController = VisualizerFactory.createEmptyVisualizer(
					metaMatrix, null, oraController, true, false, true, null);
			if (vizController == null) {
				System.gc();
				return;
			}
			// The 3-D frame is started from the 2-D controller. Then the 2-D panel is hidden,
			// drawing and layout are stopped, the frame is shown, its root pane is replaced by the
			// 3-D content, and the 2-D controller is removed from the frame's controller list.
			final ThreeDeeFrame frame3d = ThreeDeeFrame.startUp3D(vizController);
			vizController.getTgPanel().setVisible(false);
			vizController.turnOffDrawing();
			vizController.stopLayout();
			vizController.getFrame().disableNonFunctionalIn3DStuff();
			vizController.getFrame().setVisible(true);
			vizController.getFrame().replaceRootPane(frame3d.getContentPane(), "3-D Visualizer",
					frame3d.getVisualizationController());
			vizController.getFrame().getVisualizationControllers().remove(vizController);
		}

		oraController.addEventString("<Visualizer>3-D Visualizer launched.");
	}


	/**
	 * Unlike the other graph-only actions, the copy runs on a background worker behind a progress
	 * dialog, and the visualizer is created in done() once the copy finishes.
	 */
	private void showGraphOnly() {
		trace.out("Visualizing only the network " + currentGraph.getId());

		final OraController controller = oraController;
		final UI_SimpleProgressTask<MetaMatrix, Object> worker = new UI_SimpleProgressTask<MetaMatrix, Object>(
				controller.getOraFrame(), "Ora is Running", "Running...") {

			protected MetaMatrix doInBackground() {
				try {
					// Inside doInBackground, metaMatrix and currentGraph are the panel fields,
					// read on the worker thread when it runs.
					MetaMatrix result = metaMatrix.getDeepCopy(currentGraph);
					result.setDynamicMetaMatrix(new DynamicMetaNetwork(result));
					result.setFileName(metaMatrix.getFileName());
					return result;
				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
					return null;
				}
			}

			protected void done() {
				// The local here shadows the panel field. It stays null if get() throws, and the
				// user then sees the same message as for an out-of-memory copy.
				MetaMatrix metaMatrix = null;
				try {
					metaMatrix = swingworker.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				// A cancelled task shows nothing: neither the error message nor a visualizer.
				if (!swingworker.isCancelled()) {
					if (metaMatrix == null) {
						JOptionPane.showMessageDialog(controller.getOraFrame(),
								"Could not create a new MetaNetwork!");
					} else {
						// The controller is not kept in visualizerController, unlike the
						// "Visualize this Network" button; a null result only triggers garbage
						// collection.
						if (VisualizerFactory.createVisualizer(metaMatrix, null, oraController, true, true) == null) {
							System.gc();
						}
					}
				}
			}
		};
		worker.execute();
	}

	/**
	 * Pairs a combo box holding every Value constant with a label. The description for the
	 * selected value is shown only as a tooltip on both parts.
	 */
	static class TreatAsSelector extends JPanel {

		private final GraphTreatAsPropertyFactory.TreatAs treatAs;
		private final TableLayout tableLayout;
		private final JComboBox<GraphTreatAsPropertyFactory.Value> comboBox = new JComboBox<GraphTreatAsPropertyFactory.Value>(GraphTreatAsPropertyFactory.Value.values());
		private final JLabel description = new JLabel();

		public TreatAsSelector(GraphTreatAsPropertyFactory.TreatAs treatAs) {
			this.treatAs = treatAs;

			// Two preferred-width columns in one preferred-height row.
			final double[][] ds = { { TableLayout.PREFERRED, TableLayout.PREFERRED }, { TableLayout.PREFERRED } };
			tableLayout = new TableLayout(ds);
			tableLayout.setHGap(5);
			setLayout(tableLayout);

			add(comboBox, "0,0");
			add(description, "1,0");
			// Sets the tooltip for the initially selected value, because the item listener fires
			// only on later selections.
			setDescription();
			comboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						setDescription();
					}
				}
			});
		}

		/**
		 * Called on each new selection, so the tooltips always describe the current value for this
		 * selector's TreatAs property.
		 */
		private void setDescription() {
			String description = GraphTreatAsPropertyFactory.getDescription(treatAs, getValue());
			comboBox.setToolTipText(description);
			this.description.setToolTipText(description);
		}

		public void setAutoDetect() {
			setValue(GraphTreatAsPropertyFactory.Value.AUTO_DETECT);
		}

		/**
		 * Maps true to TRUE and false to FALSE; AUTO_DETECT can be set only through setAutoDetect
		 * or the private overload.
		 */
		public void setValue(boolean value) {
			setValue(value ? GraphTreatAsPropertyFactory.Value.TRUE : GraphTreatAsPropertyFactory.Value.FALSE);
		}

		/**
		 * Disabling a JPanel does not disable its children, so the combo box is disabled
		 * explicitly.
		 */
		public void setEnabled(boolean isEnabled) {
			super.setEnabled(isEnabled);
			comboBox.setEnabled(isEnabled);
		}

		public GraphTreatAsPropertyFactory.Value getValue() {
			return (GraphTreatAsPropertyFactory.Value) comboBox.getSelectedItem();
		}

		/**
		 * The outer panel calls this private overload directly. Like user selections, it fires
		 * item events to the listeners registered through addItemListener whenever the value
		 * changes.
		 */
		private void setValue(GraphTreatAsPropertyFactory.Value value) {
			comboBox.setSelectedItem(value);
		}

		/**
		 * Listeners are attached to the combo box, so they receive its SELECTED and DESELECTED
		 * events rather than events from the panel.
		 */
		public void addItemListener(ItemListener listener) {
			comboBox.addItemListener(listener);
		}
	}
}
