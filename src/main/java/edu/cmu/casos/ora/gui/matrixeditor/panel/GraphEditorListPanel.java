/*
 * Shows one graph's links as a filterable, selectable list in a KeySetEdgeView, with a
 * GraphEditorListMenuBar on top whose actions call back into this panel. loadEditor binds the view
 * to a graph and attaches grid hooks. updateEditor turns change events into either a full reload,
 * an incremental add or remove of edges, or a repaint. update refreshes the grid and then the menu
 * enablement, and the selection listener refreshes the menu enablement on every selection change.
 * Pasting can never grow the list: the expand prompt always cancels and expand always returns
 * false.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel;

import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.keyset.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.ora.gui.keyset.edgeselector.KeySetEdgeView;
import edu.cmu.casos.ora.gui.mainview.datasets.view.IDatasetEditorToolPanel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.MetaMatrixToolPanel;
import edu.cmu.casos.ora.gui.matrixeditor.ClipboardDataArray;
import edu.cmu.casos.ora.gui.matrixeditor.IMatrixEditorView;
import edu.cmu.casos.ora.gui.matrixeditor.grid.GraphGridModel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.JGrid;

public class GraphEditorListPanel extends AbstractEditorPanel implements IMatrixEditorView {
	/**
	 * Held as the interface type. getToolPanel casts it to MetaMatrixToolPanel, so only that
	 * implementation supports the matrix-view switch.
	 */
	protected final IDatasetEditorToolPanel toolPanel;
    protected final KeySetEdgeView keySetEdgeView;
	
    private final GraphEditorListMenuBar menuBar;
	
	public GraphEditorListPanel(IDatasetEditorToolPanel toolPanel) {
		super(toolPanel.getOraFrame().getController());
		
		this.toolPanel = toolPanel;
        keySetEdgeView = createKeySetGridView();
        keySetEdgeView.setGridFilterViewControl(new KeySetToggleableFilterPanel(true));
        // Both single and bulk selection changes refresh the menu, so Remove Selected Links tracks
        // the current selection count.
        keySetEdgeView.addKeySetSelectionListener(new IKeySetSelectionListener<Edge>() {

            @Override
            public void keySetSelectionPerformed(Edge item, boolean selected) {
                updateButtonsUponSelection();
            }

            @Override
            public void keySetSelectionPerformed(Collection<Edge> items, boolean selected) {
                updateButtonsUponSelection();
            }
        });
        
        // Menu bar
		this.menuBar = new GraphEditorListMenuBar(this);
		menuBar.createMenus();
		add(menuBar, BorderLayout.NORTH);

		// Add the panel.  Let the panel know when this is loaded.
		add(keySetEdgeView, BorderLayout.CENTER);
	}

	/**
	 * Throws ClassCastException when the tool panel is some other IDatasetEditorToolPanel
	 * implementation.
	 */
	protected MetaMatrixToolPanel getToolPanel() {
		return (MetaMatrixToolPanel)toolPanel;
	}

    @Override
    public void loadEditor(IDynamicMetaNetworkElement dmne) {
        Graph newGraph = (Graph) dmne;

        // A null graph still clears the view's container, but it skips initialization and update.
        keySetEdgeView.setItemContainer(newGraph);
        if (newGraph != null) {
            // The transfer handler, the right-click listener, the action-map setup and the scroll
            // corner are attached only when initialize() returns true. update() runs for any
            // non-null graph.
            if (keySetEdgeView.initialize()) {
                keySetEdgeView.getKeySetGrid().setTransferHandler(new EditorTransferHandler(keySetEdgeView.getKeySetGrid(), this));

                // Right click listener.  Translate right click into mouse movement, and enable the context menu.
                keySetEdgeView.getKeySetGrid().addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        if (e.getButton() == MouseEvent.BUTTON3) {
                            showSelectedCellContextMenu(e);
                        }
                    }
                });
                configureActionMapExtensionsAfterGridCreated();

                // Add stuff to the panel
                configureScrollGridCornerComponent(toolPanel.getOraFrame(), keySetEdgeView.getScrollGrid());
            }
            // Refreshes the grid contents and then the menu enablement for the newly loaded graph.
            this.update();
        }
    }

	@Override
	public void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement ... ime) {
		if ((ime != null) && (getGraph() != null)) {
			Graph graph        = getGraph();
			MetaMatrix mm      = graph.getMetaMatrix();
			Nodeset sourceNodeset = graph.getSourceNodeset();
			Nodeset targetNodeset = graph.getTargetNodeset();

			// Handle events: Suck them all up if possible
			boolean reload = false;
			boolean update = false;
			List<Edge> edges = new ArrayList<Edge>();
			// The loop stops as soon as a reload is decided, since a reload rebuilds everything
			// anyway. Edges collected before that point are still applied below.
			for (int i=0; (i<ime.length) && !reload; i++) {
				IDynamicMetaNetworkElement d = ime[i];

				// Inspect type
				if (d instanceof MetaMatrix) {
					// Matches are by identity: only this graph, its meta-network, or its own
					// source or target nodeset forces a reload.
					if (mm == d)
						reload = true;
				} else if (d instanceof Graph) {
					if (graph == d)
						reload = true;
				} else if (d instanceof Edge) {
					Graph g = ((Edge) d).getGraph();
					// Edges that belong to other graphs are ignored.
					if (graph == g) {
						edges.add((Edge)d);
					}
				} else if (d instanceof Nodeset) {
					Nodeset n = (Nodeset)d;
					if ((sourceNodeset == n) || (targetNodeset == n))
						reload = true;
				}
			}

			// Process: only fire the biggest event.
			if (edges.size() > 0) {
			    if (eventType == IDynamicMetaNetworkEventSource.EventType.ADD_EVENT) {
                    keySetEdgeView.addItems(edges);
			    } else if (eventType == IDynamicMetaNetworkEventSource.EventType.REMOVE_EVENT) {
			        keySetEdgeView.removeItems(edges);
			    } else {
			        update = true;
			    }
			}

			// A reload reruns loadEditor on the current graph, re-initializing the view. A plain
			// update only validates and repaints.
			if (reload)
				loadEditor(getGraph());
			else if (update)
				updateEditor();
		}
	}
	
	protected Graph getGraph() {
		return (Graph) getEditorElement();
	}

    protected GraphGridModel createGridModel(boolean identicalRowColumnKeySets) {
        return new GraphGridModel(getGraph(), identicalRowColumnKeySets);
    }
    
    @Override
    public AbstractGridModel getGridModel() {
        return keySetEdgeView.getKeySetGridModel();
    }

	protected void configureSelectedCellContextMenu(JPopupMenu menu) {
		super.configureSelectedCellContextMenu(menu);
	}
	/**
	 * Returns the entered text, or null when the user cancels.
	 */
	public Object getNewValue() {
		return JOptionPane.showInputDialog(getRootPane(),
				"Enter new value for selected cells:",
				"Set selected cells",
				JOptionPane.INFORMATION_MESSAGE
		);
	}
	public void setDiagonalWithUserPrompt() {
		Object newValue = getNewValue();
		if (newValue == null) {return;} // canceled
		Graph graph = getGraph();

		// The input dialog returns text; parse it unless a number was supplied
		Float newValue2;
		if (newValue instanceof Float) {
			newValue2 = (Float) newValue;
		} else {
			try {
				// Non-numeric input such as "abc" makes the method return silently without
				// changing the graph.
				newValue2 = Float.valueOf(newValue.toString().trim());
			} catch (NumberFormatException e) {
				return;
			}
		}
		// A value of zero removes the diagonal; any other value, such as 2.5, is written to every
		// self-loop through setSelfLoops.
		if (newValue2 == 0)
			graph.removeSelfLoops();
		else {
			graph.setSelfLoops(newValue2);
		}
	}
	public JPanel getPanel() {return this;}

    protected KeySetEdgeView createKeySetGridView() {
        return new KeySetEdgeView();
    }

    protected void deleteSelectedItems() {
        // Removes from the graph exactly the edges currently selected in the view.
        getGraph().removeEdges(getSelectedItems());
    }

    @Override
    public void resetEditor() {
        keySetEdgeView.reset();
    }

    @Override
    public IDynamicMetaNetworkElement getEditorElement() {
        return keySetEdgeView.getItemContainer();
    }

    @Override
    public void updateEditor() {
        keySetEdgeView.validate();
        keySetEdgeView.repaint();        
    }

    public List<Edge> getSelectedItems() {
        return keySetEdgeView.getKeySetModel().getSelectedItems();
    }

    public int getSelectedItemCount() {
        return keySetEdgeView.getKeySetModel().getSelectedCount();
    }

    public List<Edge> getVisibleItems() {
        return keySetEdgeView.getKeySetModel().getVisibleItems();
    }

    protected void initialize() {
        keySetEdgeView.initialize();
        this.toolPanel.getOraFrame().getDatasetViewPanel().repaint();

        // Set focus: The grid becomes active for event listening.
        getGrid().requestFocusInWindow();
    }

    @Override
    public ClipboardDataArray parseClipboardData(String data) throws NumberFormatException,
            ClipboardDataArray.FormatException {
        // Pasted cells are parsed as strings, not numbers.
        return new ClipboardDataArray(data, String.class);
    }

    @Override
    public ExpandResult promptExpandPasteFromClipboard() {
        // Always refuses a paste that overflows the region, consistent with expand returning
        // false.
        JOptionPane.showMessageDialog(getParent(), "<html>The data you are pasting exceeds the boundaries of the pasting region.<br>", "Invalid Paste Region", JOptionPane.ERROR_MESSAGE);
        return ExpandResult.CANCELED;
    }

    @Override
    public JGrid getGrid() {
        return keySetEdgeView.getGrid();
    }

    public KeySetEdgeView getEditor() {
        return keySetEdgeView;
    }

    @Override
    public boolean expand(int addRows, int minColumnsRequired, int minRowsRequired, int addColumns) {
        return false;
    }

    @Override
    public void update() {
        keySetEdgeView.updateGrid();
        menuBar.updateButtons();
    }

    protected void updateProperties() {
        keySetEdgeView.updateProperties();
    }
    
    protected void updateButtonsUponSelection() {
        menuBar.updateButtons();
    }

    /**
     * Sets both display flags before a single grid refresh, so the grid is redrawn once with both
     * settings applied.
     */
    public void configureView(boolean binaryView, boolean displayNodeNames) {
        keySetEdgeView.getKeySetModel().setBinaryView(binaryView);
        keySetEdgeView.getKeySetModel().setDisplayNodeNames(displayNodeNames);
        keySetEdgeView.updateGrid();
    }
}
