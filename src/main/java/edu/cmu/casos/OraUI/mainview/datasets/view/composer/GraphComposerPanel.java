/*
 * A Swing editor panel for one network of a meta-network. It shows the network's name and its
 * source and target nodesets, lets the user change three stored properties (symmetric, no
 * self-loops, binary), shows statistics computed from the links, and holds per-network "treat as"
 * choices used when computing measures. loadEditor stores the graph and its owning meta-matrix,
 * then updateEditor refreshes labels, rebuilds the visualize menu and calls updateProperties,
 * updateStatistics and updateTreatAs in that order. Each property checkbox writes to the graph and
 * then reruns statistics and treat-as. The "only this network" tools first deep-copy the graph
 * into a new meta-matrix and then open on that copy.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view.composer;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.view.IDatasetEditorPanel;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.drilldown.DrillDownController;
import edu.cmu.casos.measures.GraphTreatAsPropertyFactory;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.ComposerPanelStatistics;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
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
import javax.swing.Timer;

import softhema.system.toolkits.ToolkitString;

/**
 * Editor for a single Graph. currentGraph and metaMatrix are set by loadEditor and read by nearly
 * every listener and helper, so those run only after a graph has been loaded.
 */
@SuppressWarnings("serial")
public class GraphComposerPanel extends AbstractComposerPanel
		implements IDatasetEditorPanel {

	/**
	 * Holds the controller created by "Visualize this Network". The deferred runnable in that
	 * handler reads it back when it runs.
	 */
	private VisualizerController visualizerController;

	/**
	 * Meta-matrix that owns currentGraph. It is used to validate new ids and as the source of the
	 * deep copies made for the single-network tools.
	 */
	private MetaMatrix metaMatrix;
	private Graph currentGraph;
	private final JLabel lblSourceNodeset;
	private final JLabel lblTargetNodeset;

	private final JLabel sourceNodeCount;
	private final JLabel targetNodeCount;
	private final JLabel linkCount;
	private final JLabel linkWeights;
	private final JLabel density;
	private final JLabel selfLoops;
	private final JLabel symmetric;

	/**
	 * Its popup menu is rebuilt for each loaded graph, because the drill-down entry is only added
	 * for square graphs.
	 */
	private SplitButton visualizeOnlyGraphButton;

	/**
	 * These checkboxes mirror properties stored on the graph. The initial states are placeholders
	 * that updateProperties overwrites on every refresh.
	 */
	private final JCheckBox propertySymmetric = new JCheckBox(
			"Symmetric (undirected links)");
	private final JCheckBox propertyNoSelfLoops = new JCheckBox("No self-loops");
	private final JCheckBox propertyBinary = new JCheckBox("Binary link values",
			true);

	/**
	 * Per-network overrides used when measures are computed. updateTreatAs sets a selector to TRUE
	 * and locks it whenever the matching stored property is on.
	 */
	private TreatAsSelector treatAsSymmetric;
	private TreatAsSelector treatAsBinary;
	private TreatAsSelector treatAsNoSelfLoops;

	public GraphComposerPanel(final OraController oraController) {
		super(oraController);

		this.lblSourceNodeset = new JLabel();
		this.lblTargetNodeset = new JLabel();
		// Placeholder texts shown until the first updateStatistics call replaces them.
		this.sourceNodeCount = new JLabel("0");
		this.targetNodeCount = new JLabel("0");
		this.linkCount = new JLabel("0");
		this.linkWeights = new JLabel("0");
		this.density = new JLabel("0.0");
		this.selfLoops = new JLabel("0.0");
		this.symmetric = new JLabel("No");

		this.treatAsSymmetric = new TreatAsSelector(GraphTreatAsPropertyFactory.TreatAs.SYMMETRIC);
		this.treatAsBinary = new TreatAsSelector(GraphTreatAsPropertyFactory.TreatAs.BINARY);
		this.treatAsNoSelfLoops = new TreatAsSelector(GraphTreatAsPropertyFactory.TreatAs.NO_SELF_LOOPS);

		final JPanel mainPanel = addSubPanel("");
		addLabeledComponent(mainPanel, "Network Name", idControl);
		addLabeledComponent(mainPanel, "Source Nodeset", lblSourceNodeset);
		addLabeledComponent(mainPanel, "Target Nodeset", lblTargetNodeset);

		this.lblSourceNodeset.setBorder(this.READ_ONLY_BORDER);
		this.lblTargetNodeset.setBorder(this.READ_ONLY_BORDER);

		final JButton visualizeAllButton = new JButton(
				"Visualize this Network");
		visualizeAllButton.setIcon(OraConstants.VIZ_ICON);
		visualizeAllButton.setMargin(new Insets(2, 5, 2, 5));

		this.visualizeOnlyGraphButton = new SplitButton(
				"Visualize Only this Network",
				OraConstants.VIZ_BLUE_ICON);
		// currentGraph is still null at this point, so this call returns without adding items. The
		// menu is filled later by updateEditor.
		this.createVisualizePopupMenuItems(this.visualizeOnlyGraphButton);
		this.visualizeOnlyGraphButton.setMargin(new Insets(2, 5, 2, 5));

		addButtonRow(mainPanel, new JButton[] { visualizeAllButton, this.visualizeOnlyGraphButton });

		skipRows(1);

		// Network properties.
		final JPanel propertyPanel = addSubPanel("Network properties:");

		this.propertySymmetric
				.setToolTipText("<html>The network has every link reciprocated."
						+ "<br>For every link (a,b) there is a corresponding link (b,a)."
						+ "<br>A symmetric network is also called undirected.");
		this.propertyNoSelfLoops
				.setToolTipText("<html>The network does not allow links from a node to itself."
						+ "<br>There is no link (a,a).");

		this.propertyBinary
				.setToolTipText("<html>The network has only links with value one.");

		this.addLabeledComponent(
				propertyPanel,
				"",
				WindowUtils.wrapLeft(this.propertySymmetric, 15,
						this.propertyNoSelfLoops, 15, this.propertyBinary));

		// Network statistics.
		final JPanel statisticsPanel = addSubPanel("Network statistics:");
		this.addLabeledComponent(statisticsPanel, "Source count: ", this.sourceNodeCount);
		this.addLabeledComponent(statisticsPanel, "Target count: ", this.targetNodeCount);
		this.addLabeledComponent(statisticsPanel, "Link count: ", this.linkCount);
		this.addLabeledComponent(statisticsPanel, "Link values: ", this.linkWeights);
		this.addLabeledComponent(statisticsPanel, "Density: ", this.density);
		this.addLabeledComponent(statisticsPanel, "Self-loops (diagonal): ", this.selfLoops);
		this.addLabeledComponent(statisticsPanel, "Symmetric: ", this.symmetric);
		this.configureCopyPasteContextMenu(statisticsPanel,
				"Statistics computed on the network.");

		this.skipRows(1);
		final JPanel treatAsPanel = addSubPanel("When computing measures:");
		this.addLabeledComponent(treatAsPanel, "Treat as symmetric:",
				this.treatAsSymmetric);
		this.addLabeledComponent(treatAsPanel, "Ignore self-loops:",
				this.treatAsNoSelfLoops);
		this.addLabeledComponent(treatAsPanel, "Treat as binary:",
				this.treatAsBinary);

		this.fillPanel(this);

		// Visualize network.
		visualizeAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Builds a visualizer over the whole meta-matrix. showJustGraph then limits the
				// display to this network.
				GraphComposerPanel.this.visualizerController = VisualizerFactory
						.createVisualizer(GraphComposerPanel.this.metaMatrix,
								GraphComposerPanel.this.currentGraph, GraphComposerPanel.this.oraController.getOraGuiController(),
								true, true);
				// A null controller means no visualizer was created. The only response is a
				// garbage-collection request, and no message is shown.
				if (GraphComposerPanel.this.visualizerController == null) {
					System.gc();
				} else {
					// Showing the frame and refreshing its legend happen in a later event-loop
					// turn. The runnable reads currentGraph at that moment, not when the button
					// was pressed.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							GraphComposerPanel.this.visualizerController
									.showJustGraph(GraphComposerPanel.this.currentGraph.getId());
							GraphComposerPanel.this.visualizerController.getFrame().setVisible(true);
							GraphComposerPanel.this.visualizerController.getFrame().refreshLegend();
						}
					});
				}
			}
		});

		this.visualizeOnlyGraphButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				showGraphOnly();
			}
		});

		this.propertySymmetric.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				int result = JOptionPane.OK_OPTION;

				// The checkbox has already toggled by the time the action listener runs, so the
				// negation of its current state is the state before the click.
				final boolean oldSelectionState = !GraphComposerPanel.this.propertySymmetric
						.isSelected();

				// Only switching the property on asks for confirmation. Switching it off keeps
				// result at OK_OPTION and applies directly. YES_OPTION and OK_OPTION share the
				// same value in JOptionPane, so a "Yes" answer passes the check below.
				if (GraphComposerPanel.this.propertySymmetric.isSelected()) {
					result = JOptionPane
							.showConfirmDialog(
									GraphComposerPanel.this,
									"<html>This will add new links to symmetrize the network."
											+ "<br><br>Do you wish to continue?",
									"Symmetrize Network?",
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE);
				}

				if (result == JOptionPane.OK_OPTION) {
					// A checked box means undirected, so directed is set to its negation.
					// Statistics are refreshed before treat-as, and updateTreatAs reads the
					// checkbox states.
					GraphComposerPanel.this.currentGraph
							.setDirected(!GraphComposerPanel.this.propertySymmetric.isSelected());
					GraphComposerPanel.this.updateStatistics();
					GraphComposerPanel.this.updateTreatAs();
				} else {
					// Declining restores the old check state. setSelected does not fire an
					// ActionEvent, so restoring it does not reopen the dialog.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							GraphComposerPanel.this.propertySymmetric.setSelected(oldSelectionState);
						}
					});
				}
			}
		});

		this.propertyNoSelfLoops.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Same pattern as the symmetric checkbox: the negation of the current state is the
				// state before the click, and only turning the property on asks for confirmation.
				final boolean oldSelectionState = !GraphComposerPanel.this.propertyNoSelfLoops
						.isSelected();

				int result = JOptionPane.OK_OPTION;

				if (GraphComposerPanel.this.propertyNoSelfLoops.isSelected()) {
					result = JOptionPane
							.showConfirmDialog(
									GraphComposerPanel.this,
									"<html>This will remove existing self-loops in the"
											+ " network.<br><br>Do you wish to continue?",
									"Remove Self Loops?",
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE);
				}

				if (result == JOptionPane.OK_OPTION) {
					// A checked box means self-loops are not allowed, so the graph's allow flag is
					// set to its negation.
					GraphComposerPanel.this.currentGraph
							.setAllowSelfLoops(!GraphComposerPanel.this.propertyNoSelfLoops.isSelected());
					GraphComposerPanel.this.updateStatistics();
					GraphComposerPanel.this.updateTreatAs();
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							GraphComposerPanel.this.propertyNoSelfLoops.setSelected(oldSelectionState);
						}
					});
				}
			}
		});

		// Unlike the other two properties, switching binary on or off is applied without
		// confirmation.
		this.propertyBinary.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Binary and weighted are opposites, so weighted is set to the negation of the
				// checkbox.
				GraphComposerPanel.this.currentGraph
						.setWeighted(!GraphComposerPanel.this.propertyBinary.isSelected());
				GraphComposerPanel.this.updateStatistics();
				GraphComposerPanel.this.updateTreatAs();
			}
		});

		// Item events arrive for both deselection and selection. getValue already returns the new
		// choice in both cases, so the same value is written twice. The listener also fires when
		// updateTreatAs sets the selector in code, writing back the value it just read.
		this.treatAsSymmetric.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				GraphTreatAsPropertyFactory.setPropertyValue(
						GraphComposerPanel.this.currentGraph,
						GraphTreatAsPropertyFactory.TreatAs.SYMMETRIC,
						GraphComposerPanel.this.treatAsSymmetric.getValue());
			}
		});

		this.treatAsBinary.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				GraphTreatAsPropertyFactory.setPropertyValue(
						GraphComposerPanel.this.currentGraph,
						GraphTreatAsPropertyFactory.TreatAs.BINARY,
						GraphComposerPanel.this.treatAsBinary.getValue());
			}
		});

		this.treatAsNoSelfLoops.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				GraphTreatAsPropertyFactory.setPropertyValue(
						GraphComposerPanel.this.currentGraph,
						GraphTreatAsPropertyFactory.TreatAs.NO_SELF_LOOPS,
						GraphComposerPanel.this.treatAsNoSelfLoops.getValue());
			}
		});

		this.recomputeStatisticsTimer = new Timer(100, new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// NOOP
			}
		});
		this.recomputeStatisticsTimer.setRepeats(false);
	}

	private final Timer recomputeStatisticsTimer;

	@Override
	public void setEnabled(final boolean enable) {
		this.idControl.setEnabled(enable);
	}

	@Override
	public void loadEditor(final IDynamicMetaNetworkElement element) {
		// The element must be a Graph, otherwise the cast throws ClassCastException. metaMatrix is
		// always taken from the graph, so the two stay paired.
		this.currentGraph = (Graph) element;
		this.metaMatrix = this.currentGraph.getMetaMatrix();
		updateEditor();
	}

	@Override
	public IDynamicMetaNetworkElement getEditorElement() {
		return this.currentGraph;
	}

	@Override
	public void updateEditor() {
		// When preUpdateEditor refuses, nothing is refreshed and postUpdateEditor is not called.
		if (!preUpdateEditor()) {
			return;
		}

		this.idControl.setText(this.currentGraph.getId());
		this.lblSourceNodeset.setText(this.currentGraph.getSourceNodeClass()
				.getId());
		this.lblTargetNodeset.setText(this.currentGraph.getTargetNodeClass()
				.getId());

		// Rebuilt on every refresh because whether the graph is square decides whether the
		// drill-down entry is present.
		this.createVisualizePopupMenuItems(this.visualizeOnlyGraphButton);
		// updateProperties must run first, because updateTreatAs reads the checkbox states it
		// sets.
		this.updateProperties();
		this.updateStatistics();
		this.updateTreatAs();
		postUpdateEditor();
	}

	@Override
	public void updateEditor(final IDynamicMetaNetworkEventSource.EventType type,
			final IDynamicMetaNetworkElement element) {
		updateEditor();
	}

	private void updateProperties() {
		// Symmetry and self-loop settings apply only to square graphs, so those checkboxes are
		// disabled otherwise. Binary is always editable.
		this.propertySymmetric.setEnabled(this.currentGraph.isSquare());
		this.propertyNoSelfLoops.setEnabled(this.currentGraph.isSquare());
		this.propertyBinary.setEnabled(true);

		this.propertySymmetric.setSelected(this.currentGraph.isUndirected());
		this.propertyNoSelfLoops
				.setSelected(!this.currentGraph.isAllowSelfLoops());
		this.propertyBinary.setSelected(this.currentGraph.isBinary());
	}

	private void updateStatistics() {
		this.sourceNodeCount.setText(Integer.toString(this.currentGraph.getSourceNodeClass().getSize()));
		this.targetNodeCount.setText(Integer.toString(this.currentGraph.getTargetNodeClass().getSize()));

		// Self-loop edges are subtracted from the total; for example, 12 edges including 2
		// self-loops show as "10". The suffix is only added for square graphs.
		String edgeCount = Long.toString(this.currentGraph.getEdgeCount() - this.currentGraph.getSelfLoopEdgeCount());

		if (this.currentGraph.isSquare()) {
			edgeCount = edgeCount + " (excludes self-loops)";
		}
		this.linkCount.setText(edgeCount);

		// Re-synced here because the graph's binary state can change after a property edit.
		this.propertyBinary.setSelected(this.currentGraph.isBinary());

		// A stored undirected flag takes precedence over the computed check. For non-square graphs
		// this label is overwritten with "n/a" at the end of the method.
		if (this.currentGraph.isSquare()) {
			if (this.currentGraph.isUndirected()) {
				this.symmetric.setText("Yes (per network property)");
			} else if (Measures.isSymmetric(this.currentGraph)) {
				this.symmetric.setText("Yes");
			} else {
				this.symmetric.setText("No");
			}
		}
		// Stays "n/a" when computing the density throws IOException.
		String s = "n/a";
		try {
			s = ToolkitString.format(new ComposerPanelStatistics(this, this.currentGraph).getDensity(),5,8);
		}
		catch (IOException e) {
		}
			this.density.setText(s);

		// Diagonal statistics are computed for every graph, but they are only shown for square
		// ones.
		final Measures.RunningStatistics selfLoopStatistics = Measures
				.computeDiagonalStatistics(this.currentGraph);
		int selfLoopCount = 0;
		// Precedence: stored "no self-loops" first, then a zero count, then the graph's binary
		// flag, then whether all diagonal values are binary, then full statistics. For example, 3
		// diagonal values all equal to 1 on a weighted graph display "3 links (binary)".
		if (this.currentGraph.isSquare()) {
			if (!this.currentGraph.isAllowSelfLoops()) {
				this.selfLoops.setText("None (per network property)");
			} else {
				selfLoopCount = (int) selfLoopStatistics.getCount();
				if (selfLoopCount == 0) {
					this.selfLoops.setText("None");
				} else if (this.currentGraph.isBinary()) {
					this.selfLoops.setText(selfLoopCount
							+ " links (binary per network property)");
				} else if (selfLoopStatistics.isBinary()) {
					this.selfLoops.setText(selfLoopCount + " links (binary)");
				} else {
					this.selfLoops.setText(selfLoopCount
							+ " links: " + this.getStatisticsText(selfLoopStatistics));
				}
			}
		}

		// The stored binary flag skips the edge scan entirely. Otherwise the values are scanned,
		// and "Binary" is reported if every value qualifies.
		if (this.currentGraph.isBinary()) {
			this.linkWeights.setText("Binary (per network property)");
		} else {
			final Measures.RunningStatistics edgeStatistics = Measures
					.computeEdgeStatistics(this.currentGraph);
			if (edgeStatistics.isBinary()) {
				this.linkWeights.setText("Binary");
			} else {
				this.linkWeights.setText(this
						.getStatisticsText(edgeStatistics));
			}
		}

		// Final override for non-square graphs. Density, link count and link values stay visible.
		if (!this.currentGraph.isSquare()) {
			this.symmetric.setText("n/a");
			this.selfLoops.setText("n/a");
		}
	}

	/**
	 * Selectors are enabled first and then locked where a stored property forces TRUE. Turning a
	 * property off re-enables its selector but does not reset the stored TRUE, so the selector
	 * shows whatever value the graph still holds.
	 */
	private void updateTreatAs() {
		this.treatAsBinary.setEnabled(true);
		this.treatAsSymmetric.setEnabled(this.currentGraph.isSquare());
		this.treatAsNoSelfLoops.setEnabled(this.currentGraph.isSquare());

		if (this.currentGraph.isSquare()) {
			if (this.propertySymmetric.isSelected()) {
				GraphTreatAsPropertyFactory.setPropertyValue(this.currentGraph, GraphTreatAsPropertyFactory.TreatAs.SYMMETRIC, GraphTreatAsPropertyFactory.Value.TRUE);
				this.treatAsSymmetric.setEnabled(false);
			}

			if (this.propertyNoSelfLoops.isSelected()) {
				GraphTreatAsPropertyFactory.setPropertyValue(this.currentGraph, GraphTreatAsPropertyFactory.TreatAs.NO_SELF_LOOPS, GraphTreatAsPropertyFactory.Value.TRUE);
				this.treatAsNoSelfLoops.setEnabled(false);
			}
		}

		if (this.propertyBinary.isSelected()) {
			GraphTreatAsPropertyFactory.setPropertyValue(this.currentGraph, GraphTreatAsPropertyFactory.TreatAs.BINARY, GraphTreatAsPropertyFactory.Value.TRUE);
			this.treatAsBinary.setEnabled(false);
		}

		// setValue fires the selectors' item listeners, which write the same value back to the
		// graph.
		this.treatAsSymmetric.setValue(GraphTreatAsPropertyFactory.getPropertyValue(this.currentGraph, GraphTreatAsPropertyFactory.TreatAs.SYMMETRIC));
		this.treatAsNoSelfLoops.setValue(GraphTreatAsPropertyFactory.getPropertyValue(this.currentGraph, GraphTreatAsPropertyFactory.TreatAs.NO_SELF_LOOPS));
		this.treatAsBinary.setValue(GraphTreatAsPropertyFactory.getPropertyValue(this.currentGraph, GraphTreatAsPropertyFactory.TreatAs.BINARY));
	}

	/**
	 * Formats Min, Max, Avg and Stddev in that order. If any formatting call throws, the text
	 * built so far is returned, and the result is an empty string if the first call fails.
	 */
	private String getStatisticsText(final Measures.RunningStatistics stat)
	{
		String verboseText = "";
		try {
			verboseText += "Min: " + ToolkitString.format(stat.getMin(),5,4);
			verboseText += ", Max: " + ToolkitString.format(stat.getMax(),5,4);
			verboseText += ", Avg: " + ToolkitString.format(stat.getAverage(),5,4);
			verboseText += ", Stddev: " + ToolkitString.format(stat.getStandardDev(),5,4);
		}
		catch (Exception e) {
			// ignore
		}
		return verboseText;
	}

	@Override
	protected void setId(final String id) {
		// Nothing happens when the name is unchanged. id must be non-null.
		if (!id.equals(this.currentGraph.getId())) {
			// The rename needs a known meta-matrix and approval from validateNetworkId. When
			// either fails, the graph keeps its old id.
			if (this.metaMatrix != null
					&& MetaMatrixGuiUtils.validateNetworkId(this, this.metaMatrix, id)) {
				this.currentGraph.setId(id);
			}
		}
	}

	private void createVisualizePopupMenuItems(final SplitButton button) {
		// Guards the call made from the constructor, before any graph is loaded.
		if (this.currentGraph == null) {
			return;
		}

		// Clearing first keeps repeated refreshes from adding the same entries again.
		button.clearMenuItems();

		if (this.currentGraph.isSquare()) {
			final JMenuItem drillDownItem = new JMenuItem("Network Drill Down");
			drillDownItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent menuEvent) {
					drillDownGraphOnly();
				}
			});
			button.addMenuItem(drillDownItem);
		}

		// One variable is reused for each item. Every listener captured its own item's action when
		// it was added.
		JMenuItem m3d = new JMenuItem("Visualizer 3D");
		m3d.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				visualizer3DGraphOnly();
			}
		});
		button.addMenuItem(m3d);

		m3d = new JMenuItem("Visualizer 2D");
		m3d.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showGraphOnly();
			}
		});
		button.addMenuItem(m3d);

		m3d = new JMenuItem("Node Cloud");
		m3d.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				nodeCloudGraphOnly();
			}
		});
		button.addMenuItem(m3d);

		button.addSeperator();

		m3d = new JMenuItem("Path Finder");
		m3d.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pathFinderGraphOnly();
			}
		});
		button.addMenuItem(m3d);

		m3d = new JMenuItem("Sphere of Influence");
		m3d.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sphereOfInfluenceGraphOnly();
			}
		});
		button.addMenuItem(m3d);

		m3d = new JMenuItem("Node Selector");
		m3d.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				keySetSelectorGraphOnly();
			}
		});

		button.addMenuItem(m3d);
	}

	/**
	 * Every single-network tool follows the same sequence: deep-copy this graph into a new
	 * meta-matrix, give the copy a fresh DynamicMetaNetwork, carry over the file name, then open
	 * the tool on the copy. This copy runs on the calling thread, unlike showGraphOnly.
	 */
	private void sphereOfInfluenceGraphOnly() {
		MetaMatrix m2 = null;
		try {
			m2 = this.metaMatrix.getDeepCopy(this.currentGraph);
			m2.setDynamicMetaMatrix(new DynamicMetaNetwork(m2));
			m2.setFileName(this.metaMatrix.getFileName());
		} catch (final OutOfMemoryError oome) {
			oome.printStackTrace();
		}

		// m2 is null only when getDeepCopy itself failed. The tool is then silently skipped apart
		// from the printed stack trace.
		if (m2 == null) {
			return;
		}

		new SphereOfInfluenceDialog(this.oraController.getOraGuiController().getOraFrame(), this.oraController.getPreferencesModel(), m2).setVisible(true);

	}

	private void keySetSelectorGraphOnly() {
		MetaMatrix m2 = null;
		try {
			m2 = this.metaMatrix.getDeepCopy(this.currentGraph);
			m2.setDynamicMetaMatrix(new DynamicMetaNetwork(m2));
			m2.setFileName(this.metaMatrix.getFileName());
		} catch (final OutOfMemoryError oome) {
			oome.printStackTrace();
		}

		if (m2 == null) {
			return;
		}

		// The dialog works on the copy, so selections made in it do not touch the loaded
		// meta-matrix.
		new OraKeySetDialog(this.oraController.getOraGuiController().getOraFrame(), m2).setVisible(true);
		// Logged only after the dialog's setVisible call returns.
		this.oraController
				.addEventString("Opened the Key Set Selector visualization tool.");
	}

	private void nodeCloudGraphOnly() {
		MetaMatrix m2 = null;
		try {
			m2 = this.metaMatrix.getDeepCopy(this.currentGraph);
			m2.setDynamicMetaMatrix(new DynamicMetaNetwork(m2));
			m2.setFileName(this.metaMatrix.getFileName());
		} catch (final OutOfMemoryError oome) {
			oome.printStackTrace();
		}

		if (m2 == null) {
			return;
		}

		WordCloudFrame.createWordCloud(m2, oraController.getOraGuiController());
	}

	private void pathFinderGraphOnly() {
		MetaMatrix m2 = null;
		try {
			m2 = this.metaMatrix.getDeepCopy(this.currentGraph);
			m2.setDynamicMetaMatrix(new DynamicMetaNetwork(m2));
			m2.setFileName(this.metaMatrix.getFileName());
		} catch (final OutOfMemoryError oome) {
			oome.printStackTrace();
		}

		if (m2 == null) {
			return;
		}

		PathFinderDialog pfd = null;
		pfd = new PathFinderDialog(this.oraController.getOraGuiController().getOraFrame(), this.oraController.getPreferencesModel(), m2);
		pfd.setVisible(true);
	}

	private void drillDownGraphOnly() {
		MetaMatrix m2 = null;
		try {
			m2 = this.metaMatrix.getDeepCopy(this.currentGraph);
			m2.setDynamicMetaMatrix(new DynamicMetaNetwork(m2));
			m2.setFileName(this.metaMatrix.getFileName());
		} catch (final OutOfMemoryError oome) {
			oome.printStackTrace();
		}

		if (m2 == null) {
			return;
		}
		// The controller is constructed and no reference is kept here.
		new DrillDownController(m2, this.oraController.getPreferencesModel());
	}

	private void visualizer3DGraphOnly() {
		MetaMatrix m2 = null;
		try {
			m2 = this.metaMatrix.getDeepCopy(this.currentGraph);
			m2.setDynamicMetaMatrix(new DynamicMetaNetwork(m2));
			m2.setFileName(this.metaMatrix.getFileName());
		} catch (final OutOfMemoryError oome) {
			oome.printStackTrace();
		}

		if (m2 == null) {
			return;
		}

		if (m2 != null) {
			final VisualizerController array_tree_visualizer_controller[] = new VisualizerController[1];
			array_tree_visualizer_controller[0] = VisualizerFactory
					.createEmptyVisualizer(m2, null, this.oraController.getOraGuiController(), true, false, true, null);
			// On failure the method returns before logging the launch event.
			if (array_tree_visualizer_controller[0] == null) {
				System.gc();
				return;
			}
			final VisualizerController v2dController = array_tree_visualizer_controller[0];
			final ThreeDeeFrame frame = ThreeDeeFrame.startUp3D(v2dController);
			final VisualizerController controller = v2dController;
			// The 2-D view is hidden and its drawing and layout stopped, so only the 3-D content
			// is active.
			controller.getTgPanel().setVisible(false);
			controller.turnOffDrawing();	// Make sure.
			controller.stopLayout();
			controller.getFrame().disableNonFunctionalIn3DStuff();
			controller.getFrame().setVisible(true);
			// The 2-D frame's content is replaced by the 3-D frame's content, and the 2-D
			// controller is then removed from the frame's controller list.
			controller.getFrame().replaceRootPane(frame.getContentPane(), "3-D Visualizer", frame.getVisualizationController());
			controller.getFrame().getVisualizationControllers().remove(v2dController);
		}

		this.oraController.addEventString("<Visualizer>3-D Visualizer launched.");
	}

	/**
	 * Same copy-then-open sequence as the other tools, but the deep copy runs in a background
	 * worker with a cancellable progress dialog, and the visualizer is created in done().
	 */
	private void showGraphOnly() {
		// Runs in the background and allows the user to cancel it.
		UI_SimpleProgressTask<MetaMatrix, Object> run = new UI_SimpleProgressTask<MetaMatrix, Object>(
				oraController.getOraFrame(), "Ora is Running", "Running...") {

			@Override
			protected MetaMatrix doInBackground() {
				MetaMatrix m2 = null;
				try {
					m2 = metaMatrix.getDeepCopy(currentGraph);
					m2.setDynamicMetaMatrix(new DynamicMetaNetwork(m2));
					m2.setFileName(metaMatrix.getFileName());
				} catch (final OutOfMemoryError oome) {
					oome.printStackTrace();
					m2 = null;
				}
				return m2;
			}

			@Override
			protected void done() {
				MetaMatrix result = null;
				try {
					// If get throws, result stays null and the "Could not create" message is
					// shown, unless the task was cancelled.
					result = this.swingworker.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				// A cancelled task ends silently without a message or a visualizer.
				if (!swingworker.isCancelled()) {
					if (null == result) {
						JOptionPane.showMessageDialog(
								oraController.getOraFrame(),
								"Could not create a new MetaNetwork!");
					} else {
						// A null graph argument means the whole copy is visualized, and the copy
						// holds only this network.
						if (VisualizerFactory.createVisualizer(result, null,
								oraController.getOraGuiController(), true, true) == null) {
							System.gc();
						}
					}
				}
			}

		};
		run.execute();
	}


	/**
	 * A combo box listing every GraphTreatAsPropertyFactory.Value, next to a label. Both carry the
	 * description for the current choice as their tooltip.
	 */
	static class TreatAsSelector extends JPanel {
		private final GraphTreatAsPropertyFactory.TreatAs treatAs;
		private final TableLayout tableLayout;
		private final JComboBox<GraphTreatAsPropertyFactory.Value> comboBox;
		private final JLabel description;

		public TreatAsSelector(final GraphTreatAsPropertyFactory.TreatAs treatAs) {
			this.comboBox = new JComboBox<>(GraphTreatAsPropertyFactory.Value.values());
			this.description = new JLabel();
			this.treatAs = treatAs;

			// One row with two columns, each at its preferred width, separated by a 5-pixel gap.
			final double[][] size =
			{
				{ TableLayout.PREFERRED, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED }
			};
			this.tableLayout = new TableLayout(size);
			this.tableLayout.setHGap(5);
			this.setLayout(this.tableLayout);

			this.add(this.comboBox, "0,0");
			this.add(this.description, "1,0");
			// Sets the tooltip once for the combo box's initial selection.
			this.setDescription();

			this.comboBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(final ItemEvent e) {
					// Only SELECTED events refresh the tooltip, so a change updates it once rather
					// than once per item event.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						setDescription();
					}
				}
			});
		}

		private void setDescription() {
			final String descriptionText = GraphTreatAsPropertyFactory.getDescription(this.treatAs, this.getValue());
			this.comboBox.setToolTipText(descriptionText);
			this.description.setToolTipText(descriptionText);
		}

		public void setAutoDetect() {
			this.setValue(GraphTreatAsPropertyFactory.Value.AUTO_DETECT);
		}

		/**
		 * Maps a boolean to the TRUE or FALSE constant, so AUTO_DETECT is reachable only through
		 * setAutoDetect.
		 */
		public void setValue(final boolean value) {
			this.setValue(value ? GraphTreatAsPropertyFactory.Value.TRUE
					: GraphTreatAsPropertyFactory.Value.FALSE);
		}

		@Override
		public void setEnabled(final boolean enabled) {
			// The combo box is toggled too, since disabling the panel alone would leave it usable.
			super.setEnabled(enabled);
			this.comboBox.setEnabled(enabled);
		}

		public GraphTreatAsPropertyFactory.Value getValue() {
			return (GraphTreatAsPropertyFactory.Value) this.comboBox.getSelectedItem();
		}

		/**
		 * Private, but still reachable from the enclosing class. updateTreatAs passes Value
		 * constants, so this overload is the one it calls.
		 */
		private void setValue(final GraphTreatAsPropertyFactory.Value value) {
			this.comboBox.setSelectedItem(value);
		}

		/**
		 * Listeners go straight onto the combo box. They receive both DESELECTED and SELECTED
		 * events, including those caused by setValue.
		 */
		public void addItemListener(final ItemListener il) {
			this.comboBox.addItemListener(il);
		}
	}
}
