/*
 * Edits one graph of a meta-matrix: it shows the graph's ID, its source and target node classes
 * and computed statistics, and has two checkboxes that change whether the graph is directed and
 * whether it allows self-loops. loadEditor stores the graph and its parent meta-matrix, and
 * updateEditor then fills every label and rebuilds the split button's popup menu. The other
 * actions read those two fields, so loadEditor must run before any button or checkbox is used.
 * Each "only this network" action deep-copies the parent for the current graph, attaches a
 * DynamicMetaNetwork wrapper and hands the copy to a visualizer or analysis dialog; the 2D path
 * does the copy on a background worker.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view.composer;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.view.IDatasetEditorPanel;
import edu.cmu.casos.UIelements.UI_SimpleProgressTask;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.drilldown.DrillDownManager;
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

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import softhema.system.toolkits.ToolkitString;

/**
 * ComposerPanel for a {@link Graph}.
 */
public class GraphComposerPanel extends AbstractComposerPanel implements IDatasetEditorPanel
{
    /**
     * Last visualizer opened by the "Visualize this Network" button. It is replaced on every click
     * and is null after a failed creation.
     */
    private VisualizerController visualizerController;
    private MetaMatrix metaMatrix;                  // Parent meta-matrix.
    /**
     * Graph being edited. It stays null until loadEditor runs, and createVisualizePopupMenuItems
     * returns early while it is null.
     */
    private Graph currentGraph;

    private final JLabel lblSourceNodeset = new JLabel();                        // Name of source NodeSet
    private final JLabel lblTargetNodeset = new JLabel();                        // Name of target NodeSet
    private final JLabel sourceNodeCount; // Number of nodes in source NodeSet
    private final JLabel targetNodeCount; // Number of nodes in target NodeSet
    private final JLabel linkCount;         // Number of links
    private final JLabel density;         // Network density
    private final JLabel diagonal;        // Description of diagonal loops (self-loops).
    private final JLabel symmetric;       // Is the graph symmetric?
    private final JLabel linkWeights;       // Decription of link weights

    /**
     * Split button whose popup menu is rebuilt on every updateEditor, because the drill-down entry
     * depends on whether the loaded graph is square.
     */
    private SplitButton visualizeOnlyGraphButton;

    /**
     * Checked means the graph is kept undirected; its handler passes the opposite value to
     * setDirected.
     */
    private final JCheckBox undirected = new JCheckBox("");
    private final JCheckBox allowSelfLoops = new JCheckBox("");

    /**
     * One-shot Swing timer with a 100 ms delay, set up at the end of the constructor.
     */
    private final Timer recomputeStatisticsTimer;

    /**
     * Creates a new Graph properties composition panel.
     *
     * @param oraController the parent OraController. Cannot be null.
     */
    public GraphComposerPanel(final OraController oraController)
    {
        super(oraController);

        // 'Common' panel.
        final JPanel commonPanel = addSubPanel("");
        addLabeledComponent(commonPanel, "Network ID", idControl);
        addLabeledComponent(commonPanel, "Source class", lblSourceNodeset);
        addLabeledComponent(commonPanel, "Target class", lblTargetNodeset);
        lblSourceNodeset.setBorder(READ_ONLY_BORDER);
        lblTargetNodeset.setBorder(READ_ONLY_BORDER);

        final JButton visualizeThisGraphButton = new JButton("Visualize this Network");
        visualizeThisGraphButton.setIcon(OraConstants.VIZ_ICON);
        visualizeThisGraphButton.setMargin(new Insets(2, 5, 2, 5));

        visualizeOnlyGraphButton = new SplitButton("Visualize Only this Network",
                OraConstants.VIZ_BLUE_ICON);
        // currentGraph is still null during construction, so this call leaves the menu empty;
        // updateEditor fills it once a graph is loaded.
        createVisualizePopupMenuItems(visualizeOnlyGraphButton);
        visualizeOnlyGraphButton.setMargin(new Insets(2, 5, 2, 5));

        addButtonRow(commonPanel, visualizeThisGraphButton, visualizeOnlyGraphButton);
        skipRows(2);

        // 'Statistics' panel.
        sourceNodeCount = new JLabel("0");
        targetNodeCount = new JLabel("0");
        linkCount = new JLabel("0");
        density = new JLabel("0.0");
        diagonal = new JLabel("0.0");
        symmetric = new JLabel("No");
        linkWeights = new JLabel("0");

        final JPanel statisticsPanel = addSubPanel("Statistics");
        addLabeledComponent(statisticsPanel, "Source Count: ", sourceNodeCount);
        addLabeledComponent(statisticsPanel, "Target Count: ", targetNodeCount);
        addLabeledComponent(statisticsPanel, "Link Count: ", linkCount);
        addLabeledComponent(statisticsPanel, "Link weights: ", linkWeights);
        addLabeledComponent(statisticsPanel, "Density: ", density);
        addLabeledComponent(statisticsPanel, "Diagonal (self-loops): ", diagonal);
        addLabeledComponent(statisticsPanel, "Symmetric? ", symmetric);

        skipRows(1);

        // 'Properties' panel.
        final JPanel propertiesPanel = addSubPanel("Properties");
        addLabeledComponent(propertiesPanel, "Always symmetric:", undirected);
        addLabeledComponent(propertiesPanel, "Allow self-loops:", allowSelfLoops);

        fillPanel(this);

        //---------------------------------------------------------------------
        // Listeners
        //---------------------------------------------------------------------
        visualizeThisGraphButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // Opens a visualizer on the whole parent meta-matrix rather than on a copy;
                // showJustGraph below then limits the display to this graph's ID.
                visualizerController = VisualizerFactory.createVisualizer(metaMatrix,
                        currentGraph, oraController, true, true);
                if (visualizerController == null)
                {
                    // Apparently a low memory condition - the created will be null.
                    System.gc();
                } else
                {
                    // Showing the frame is queued on the event thread, so it runs after this click
                    // handler returns.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // currentGraph is read when the runnable runs, not when it is queued.
                            visualizerController.showJustGraph(currentGraph.getId());
                            visualizerController.getFrame().setVisible(true);
                            visualizerController.getFrame().refreshLegend();
                        }
                    });
                }
            }
        });

        visualizeOnlyGraphButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                showGraphOnly();
            }
        });

        undirected.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Defaults to OK, so unchecking goes ahead without a prompt; only turning symmetry
                // on asks first, because it adds links. The dialog's YES_OPTION has the same value
                // (0) as OK_OPTION, so a yes answer passes the check below.
                int answer = JOptionPane.OK_OPTION;
                // The click has already flipped the box, so the state before the click is the
                // inverse of the current one.
                final boolean oldSelectionState = !undirected.isSelected();
                if (undirected.isSelected())
                {
                    answer = JOptionPane.showConfirmDialog(GraphComposerPanel.this,
                            "<html>This will add new links to symmetrize the network.<br><br>Do you wish to continue?",
                            "Symmetrize Network?",
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                }
                if (answer == JOptionPane.OK_OPTION)
                {
                    // Checked (undirected) maps to setDirected(false), and unchecked maps to
                    // setDirected(true).
                    currentGraph.setDirected(!undirected.isSelected());
                } else
                {
                    // Revert to old selection state.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Queued to run after the current click event has been handled. This
                            // puts the box back to its state before the click.
                            undirected.setSelected(oldSelectionState);
                        }
                    });
                }
            }
        });

        allowSelfLoops.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                final boolean oldSelectionState = !allowSelfLoops.isSelected();
                int answer = JOptionPane.OK_OPTION;
                // Mirrors the symmetry handler, but here the prompt appears when the box is
                // unchecked, because turning self-loops off removes existing ones. Enabling goes
                // ahead without a prompt.
                if (!allowSelfLoops.isSelected())
                {
                    answer = JOptionPane.showConfirmDialog(GraphComposerPanel.this,
                            "<html>This will remove existing self-loops in the network.<br><br>Do you wish to continue?",
                            "Remove Self Loops?",
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                }
                if (answer == JOptionPane.OK_OPTION)
                {
                    currentGraph.setAllowSelfLoops(allowSelfLoops.isSelected());
                } else
                {
                    // Revert to old selection state.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            allowSelfLoops.setSelected(oldSelectionState);
                        }
                    });
                }
            }
        });

        // Fires once, 100 ms after each start or restart; setRepeats(false) below makes it
        // one-shot.
        this.recomputeStatisticsTimer = new Timer(100, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
            }
        });
        this.recomputeStatisticsTimer.setRepeats(false);
    }

    /**
     * Enables/disables fields on this ComposerPanel.
     *
     * @param enabled active state.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // Only the ID field follows this flag. updateStatistics sets the checkboxes' enabled state
        // from whether the graph is square.
        idControl.setEnabled(enabled);
    }

    @Override
    public void loadEditor(final IDynamicMetaNetworkElement element)
    {
        // The cast needs the element to be a Graph; any other type throws ClassCastException. The
        // parent meta-matrix is cached because setId and every copy-based action read it.
        this.currentGraph = (Graph)element;
        this.metaMatrix = this.currentGraph.getMetaMatrix();

        // Refresh the UI.
        updateEditor();
    }

    @Override
    public IDynamicMetaNetworkElement getEditorElement()
    {
        return this.currentGraph;
    }

    /**
     * Refreshes all fields in this editor.
     */
    @Override
    public void updateEditor()
    {
        // preUpdateEditor can refuse the refresh. When it returns false, no field changes and
        // postUpdateEditor is not called.
        if (!preUpdateEditor())
        {
            return;
        }

        idControl.setText(currentGraph.getId());
        lblSourceNodeset.setText(currentGraph.getSourceNodeClass().getId());
        lblTargetNodeset.setText(currentGraph.getTargetNodeClass().getId());

        // Rebuilt on every refresh because the menu's entries depend on the loaded graph.
        createVisualizePopupMenuItems(visualizeOnlyGraphButton);

        updateStatistics();

        postUpdateEditor();
    }

    /**
     * Refreshes the editor after an element has changed.
     *
     * @param eventType event type.
     * @param element   the element that has changed.
     */
    @Override
    public void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement element)
    {
        // Update whole UI.
        updateEditor();
    }

    /**
     * Fills the statistics labels and the two checkboxes from the current graph. Symmetry,
     * diagonal and checkbox values are read only for square graphs. For non-square graphs the
     * checkboxes are disabled and the symmetric and diagonal labels are set to N/A at the end.
     * Density and link-weight statistics are computed for every graph.
     */
    private void updateStatistics()
    {
        // Node counts.
        this.sourceNodeCount.setText(Integer.toString(currentGraph.getSourceNodeClass().getSize()));
        this.targetNodeCount.setText(Integer.toString(currentGraph.getTargetNodeClass().getSize()));

        // Link count.
        String countStr = Long.toString(currentGraph.getNonLoopEdgeCount());
        // For square graphs the shown count leaves out diagonal links. For example, with 5
        // non-loop links and 2 self-loops the label reads "5 (excludes diagonal links)"; a
        // non-square graph shows the bare number.
        if (currentGraph.isSquare())
        {
            countStr += " (excludes diagonal links)";
        }
        this.linkCount.setText(countStr);

        // Allow self-loops / symmetry selection.
        if (currentGraph.isSquare())
        {
            // Setting the selection from code does not fire ActionListeners in Swing, so these
            // updates do not reopen the confirmation dialogs.
            undirected.setSelected(currentGraph.isUndirected());
            allowSelfLoops.setSelected(currentGraph.isAllowSelfLoops());

            // An undirected graph is reported as symmetric directly; otherwise
            // Measures.isSymmetric examines the links.
            if (currentGraph.isUndirected())
            {
                symmetric.setText("Yes (network is un-directed)");
            } else if (Measures.isSymmetric(currentGraph))
            {
                symmetric.setText("Yes");
            } else
            {
                symmetric.setText("No");
            }
        }

        // Density.
        String densityStr = "N/A";
        try
        {
            // Formatted with ToolkitString.format(value, 5, 8). If it throws IOException, the
            // label keeps "N/A".
            densityStr = ToolkitString.format(currentGraph.getDensity(), 5, 8);
        } catch (IOException ignored)
        {
        }
        this.density.setText(densityStr);

        // Description of diagonal loops - if self-loops are allowed.
        if (currentGraph.isSquare())
        {
            if (currentGraph.isAllowSelfLoops())
            {
                Measures.RunningStatistics stats = Measures.computeDiagonalStatistics(currentGraph);
                // The statistics count is cast to int for display.
                int count = (int)stats.getCount();
                // There are three outcomes. With no diagonal links the label shows "Zero"; with
                // binary values it shows, for example, "Binary (4 links)"; otherwise it shows the
                // count followed by the min, max, average and standard-deviation text.
                if (count == 0)
                {
                    diagonal.setText("Zero");
                } else if (stats.isBinary())
                {
                    diagonal.setText("Binary (" + count + " links)");
                } else
                {
                    diagonal.setText("Count: " + count + ", " + getStatisticsText(stats));
                }
            } else
            {
                diagonal.setText("None (self-loops are not allowed)");
            }
        }

        // Link-weight statistics over the whole graph. The label reads "Binary" when isBinary
        // holds and otherwise uses the same four-value text as the diagonal.
        Measures.RunningStatistics stats = Measures.computeEdgeStatistics(currentGraph);
        if (stats.isBinary())
        {
            linkWeights.setText("Binary");
        } else
        {
            linkWeights.setText(getStatisticsText(stats));
        }

        undirected.setEnabled(currentGraph.isSquare());
        allowSelfLoops.setEnabled(currentGraph.isSquare());

        // This runs last and overwrites both labels. Without it, a non-square graph would keep
        // texts left by a previously loaded square graph, since the square-only branches above
        // never touch these labels.
        if (!currentGraph.isSquare())
        {
            symmetric.setText("N/A");
            diagonal.setText("N/A");
        }
    }

    /**
     * Appends min, max, average and standard deviation in that order, each formatted with
     * ToolkitString.format(value, 5, 6), and separates them with commas.
     */
    private String getStatisticsText(Measures.RunningStatistics stats)
    {
        String statsStr = "";
        // Formatting errors are ignored; whatever was built so far is returned.
        try
        {
            statsStr += "Min: " + ToolkitString.format(stats.getMin(), 5, 6);
            statsStr += ", Max: " + ToolkitString.format(stats.getMax(), 5, 6);
            statsStr += ", Avg: " + ToolkitString.format(stats.getAverage(), 5, 6);
            statsStr += ", Stddev: " + ToolkitString.format(stats.getStandardDev(), 5, 6);
        } catch (Exception ignored)
        {
        }

        return statsStr;
    }

    /**
     * Update graph id.
     *
     * @param newId new id.
     */
    @Override
    protected void setId(String newId)
    {
        // An unchanged ID returns at once, so confirming the same text neither queries the
        // meta-matrix nor shows a message.
        if (newId.equals(currentGraph.getId()))
        {
            return;
        }

        // With no parent meta-matrix the rename is skipped without any message.
        if (this.metaMatrix != null)
        {
            Graph existingGraph = this.metaMatrix.getGraph(newId);
            // The identity check lets the rename through when the lookup finds this same graph.
            if (existingGraph == null || existingGraph == currentGraph)
            {
                // New id - ok to set.
                this.currentGraph.setId(newId);
            } else
            {
                // ID exists - apparently another graph has newId.
                JOptionPane.showMessageDialog(null, "<html>A network with ID <b>" + newId + "</b> " +
                        "already exists.<br>Please choose another ID.");
            }
        }
    }

    /**
     * Clears and refills the split button's popup. The drill-down item comes first and is added
     * only for square graphs. Then come the 3D, 2D and node-cloud items, a separator, and the path
     * finder, sphere of influence and node selector items, each calling its matching copy-based
     * action.
     */
    private void createVisualizePopupMenuItems(final SplitButton visualizeOnlyGraphButton)
    {
        if (currentGraph == null)
        {
            return;
        }

        // Cleared first because this runs on every updateEditor; without it, items would pile up
        // with each refresh.
        visualizeOnlyGraphButton.clearMenuItems();

        if (currentGraph.isSquare())
        {
            // Create Network drilldown menu item.
            JMenuItem graphDrillDownItem = new JMenuItem("Network Drill Down");
            graphDrillDownItem.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    drillDownGraphOnly();
                }
            });
            visualizeOnlyGraphButton.addMenuItem(graphDrillDownItem);
        }

        JMenuItem visualizer3DItem = new JMenuItem("Visualizer 3D");
        visualizer3DItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                visualizer3DGraphOnly();
            }
        });
        visualizeOnlyGraphButton.addMenuItem(visualizer3DItem);

        JMenuItem visualizer2DItem = new JMenuItem("Visualizer 2D");
        visualizer2DItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                showGraphOnly();
            }
        });
        visualizeOnlyGraphButton.addMenuItem(visualizer2DItem);

        JMenuItem nodeCloudItem = new JMenuItem("Node Cloud");
        nodeCloudItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                nodeCloudGraphOnly();
            }
        });
        visualizeOnlyGraphButton.addMenuItem(nodeCloudItem);

        visualizeOnlyGraphButton.addSeperator();

        JMenuItem pathFinderItem = new JMenuItem("Path Finder");
        pathFinderItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                pathFinderGraphOnly();
            }
        });
        visualizeOnlyGraphButton.addMenuItem(pathFinderItem);

        JMenuItem sphereOfInfluenceItem = new JMenuItem("Sphere of Influence");
        sphereOfInfluenceItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                sphereOfInfluenceGraphOnly();
            }
        });
        visualizeOnlyGraphButton.addMenuItem(sphereOfInfluenceItem);

        JMenuItem nodeSelectorItem = new JMenuItem("Node Selector");
        nodeSelectorItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                keySetSelectorGraphOnly();
            }
        });
        visualizeOnlyGraphButton.addMenuItem(nodeSelectorItem);
    }

    /**
     * The synchronous *GraphOnly actions all follow this pattern: deep-copy the parent for the
     * current graph, attach a DynamicMetaNetwork wrapper and the parent's file name, then open a
     * tool. If getDeepCopy itself runs out of memory, deepCopy stays null, the trace is printed
     * and nothing opens. These copies run on the event thread.
     */
    private void sphereOfInfluenceGraphOnly()
    {
        MetaMatrix deepCopy = null;
        try
        {
            deepCopy = metaMatrix.getDeepCopy(currentGraph);

            // Create a dynamic wrapper.
            deepCopy.setDynamicMetaMatrix(new DynamicMetaNetwork(deepCopy));
            deepCopy.setFileName(metaMatrix.getFileName());
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        if (deepCopy == null)
        {
            return;
        }
        // The dialog gets the controller's frame and preferences along with the copy.
        new SphereOfInfluenceDialog(oraController.getOraFrame(), oraController.getPreferencesModel(), deepCopy).setVisible(true);

    }

    // Key Set Selector
    private void keySetSelectorGraphOnly()
    {
        MetaMatrix deepCopy = null;
        try
        {
            deepCopy = metaMatrix.getDeepCopy(currentGraph);

            // Create a dynamic wrapper.
            deepCopy.setDynamicMetaMatrix(new DynamicMetaNetwork(deepCopy));
            deepCopy.setFileName(metaMatrix.getFileName());
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        if (deepCopy == null)
        {
            return;
        }
        new OraKeySetDialog(oraController.getOraFrame(), deepCopy).setVisible(true);
        // Added to the controller's event strings once setVisible returns.
        oraController.addEventString("Opened the Key Set Selector visualization tool.");
    }


    private void nodeCloudGraphOnly()
    {
        MetaMatrix deepCopy = null;
        try
        {
            deepCopy = metaMatrix.getDeepCopy(currentGraph);

            // Create a dynamic wrapper.
            deepCopy.setDynamicMetaMatrix(new DynamicMetaNetwork(deepCopy));
            deepCopy.setFileName(metaMatrix.getFileName());
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        if (deepCopy == null)
        {
            return;
        }

        // The node cloud is built from the copy, not from the parent meta-matrix.
        WordCloudFrame.createWordCloud(deepCopy, oraController);
    }

    private void pathFinderGraphOnly()
    {
        MetaMatrix deepCopy = null;
        try
        {
            deepCopy = metaMatrix.getDeepCopy(currentGraph);

            // Create a dynamic wrapper.
            deepCopy.setDynamicMetaMatrix(new DynamicMetaNetwork(deepCopy));
            deepCopy.setFileName(metaMatrix.getFileName());
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        if (deepCopy == null)
        {
            return;
        }
        new PathFinderDialog(oraController.getOraFrame(),
                oraController.getPreferencesModel(), deepCopy).setVisible(true);
    }

    /**
     * Reached only from the menu entry that createVisualizePopupMenuItems adds for square graphs.
     */
    private void drillDownGraphOnly()
    {
        MetaMatrix deepCopy = null;
        try
        {
            deepCopy = metaMatrix.getDeepCopy(currentGraph);

            // Create a dynamic wrapper.
            deepCopy.setDynamicMetaMatrix(new DynamicMetaNetwork(deepCopy));
            deepCopy.setFileName(metaMatrix.getFileName());
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        if (deepCopy == null)
        {
            return;
        }

        new DrillDownManager(deepCopy,
                oraController.getPreferencesModel()).getWindow().setVisible(true);
    }

    private void visualizer3DGraphOnly()
    {
    	MetaMatrix deepCopy = null;
        try
        {
            deepCopy = metaMatrix.getDeepCopy(currentGraph);

            // Create a dynamic wrapper.
            deepCopy.setDynamicMetaMatrix(new DynamicMetaNetwork(deepCopy));
            deepCopy.setFileName(metaMatrix.getFileName());
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        if (deepCopy == null)
        {
            return;
        }

        // Starts the 3D view on the copy, then adds the launch to the controller's event strings.
        ThreeDeeFrame.startUp3D(oraController, deepCopy);
        oraController.addEventString("<Visualizer>3-D Visualizer launched.");
    
    }


    /**
     * Creates a deep copy of the current MetaMatrix containing only this graph,
     * wraps it in a DynamicMetaNetwork and launches the Visualizer on it.
     */
    private void showGraphOnly()
    {
        // The controller is kept in a local variable; done() reuses it as the parent frame for
        // messages.
        final OraController ref = oraController;
        new UI_SimpleProgressTask<MetaMatrix, Object>(ref.getOraFrame(),
                "Ora is Running", "Running...")
        {
            @Override
            protected MetaMatrix doInBackground()
            {
                // Runs off the event thread, so the deep copy does not block the UI. This local
                // variable hides the field, which is reached through GraphComposerPanel.this. If
                // getDeepCopy runs out of memory, the method returns null.
                MetaMatrix metaMatrix = null;

                try
                {
                    metaMatrix = GraphComposerPanel.this.metaMatrix.getDeepCopy(currentGraph);
                    // Create a dynamic wrapper.
                    metaMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork(metaMatrix));
                    metaMatrix.setFileName(GraphComposerPanel.this.metaMatrix.getFileName());
                } catch (OutOfMemoryError e)
                {
                    e.printStackTrace();
                }

                return metaMatrix;
            }

            @Override
            protected void done()
            {
                MetaMatrix metaMatrix = null;
                try
                {
                    // Exceptions from get() are printed, and metaMatrix is left null in that case.
                    metaMatrix = swingworker.get();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                } catch (ExecutionException e)
                {
                    e.printStackTrace();
                }

                if (swingworker.isCancelled())
                {
                    // Cancel button pressed.
                } else
                {
                    // A null result, whether from a failed copy or a failed get(), shows the
                    // "Could not create" message on the ORA frame.
                    if (metaMatrix == null)
                    {
                        // Copy failed.
                        JOptionPane.showMessageDialog(ref.getOraFrame(), "Could not create a new MetaNetwork!");
                    } else
                    {
                        // Passing null as the graph opens the visualizer on the whole copy. If
                        // creation returns null, the branch below only requests garbage
                        // collection.
                        VisualizerController visualizer = VisualizerFactory.createVisualizer(metaMatrix,
                                null, GraphComposerPanel.this.oraController, true, true);
                        if (visualizer == null)
                        {
                            // Apparently a low memory condition - the created will be null.
                            System.gc();
                        }
                    }
                }
            }
        }.execute();
    }
}
