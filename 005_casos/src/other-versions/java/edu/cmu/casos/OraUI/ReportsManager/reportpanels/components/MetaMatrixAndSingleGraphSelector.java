/*
 * Lets the user pick a meta-matrix from one combo box and then one of its graphs from a second,
 * optionally showing only square graphs. Choosing a meta-matrix refills the graph box through
 * populateGraphs, and choosing a graph sends a ChangeEvent, with this panel as its source, to
 * every registered ChangeListener. Both refill paths detach their combo's action listener while
 * clearing and adding items, then reattach it before selecting the first entry. Adding an item to
 * an empty combo selects it, so without the detach each refill would fire the chain early. Until
 * populate is called, both boxes are empty.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel with combo boxes (drop down lists) that allow the user to select a meta-matrix and one of its graphs
 */
public class MetaMatrixAndSingleGraphSelector extends VerticalFormPanel {
    JComboBox metaMatrixSelector;
    JComboBox graphSelector;
    ActionListener metaMatrixSelectorListener;
    ActionListener graphSelectorListener;

    /**
     * Read only inside populateGraphs, so a change takes effect the next time the graph list is
     * rebuilt.
     */
    private boolean squareGraphsOnly = false;

    public MetaMatrixAndSingleGraphSelector() {
        this(3);
    }
    public MetaMatrixAndSingleGraphSelector(int gap) {
        super(gap);
        createControls();
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    /**
     * Replaces the meta-matrix list and selects its first entry. With the listener reattached,
     * that selection rebuilds the graph box.
     */
    public void populate(Iterable<MetaMatrix> metaMatrices) {
        //  Remove listener to avoid cascaded actions on the first item
        metaMatrixSelector.removeActionListener(metaMatrixSelectorListener);

        metaMatrixSelector.removeAllItems();
        for (MetaMatrix metaMatrix : metaMatrices) {
            metaMatrixSelector.addItem(metaMatrix);
        }

        metaMatrixSelector.addActionListener(metaMatrixSelectorListener);

        // With an empty input nothing is selected and populateGraphs does not run here.
        if (metaMatrixSelector.getItemCount() > 0) {
            metaMatrixSelector.setSelectedIndex(0);
        }
    }

    public void setSquareGraphsOnly(boolean squareGraphsOnly) {
        this.squareGraphsOnly = squareGraphsOnly;
    }

    public boolean isSquareGraphsOnly() {
        return squareGraphsOnly;
    }

    public JComboBox getMetaMatrixControl() {
        return metaMatrixSelector;
    }

    public JComboBox getGraphControl() {
        return graphSelector;
    }

    public void setSelectedMetaMatrix(MetaMatrix metaMatrix) {
        selectMetaMatrix(metaMatrix);
    }

    /**
     * The graph must not be null, since its owning meta-matrix is read first. Selecting that
     * meta-matrix rebuilds the graph list, so the graph is present before it is selected.
     */
    public void setSelectedGraph(Graph graph) {
        MetaMatrix metaMatrix = graph.getMetaMatrix();
        selectMetaMatrix(metaMatrix);
        selectGraph(graph);
    }

    public MetaMatrix getSelectedMetaMatrix() {
        return (MetaMatrix)metaMatrixSelector.getSelectedItem();
    }

    public Graph getSelectedGraph() {
        return (Graph)graphSelector.getSelectedItem();
    }


    private void createControls() {
        metaMatrixSelector = new JComboBox();
        graphSelector = new JComboBox();

        metaMatrixSelectorListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Rebuilds the graph box for whatever meta-matrix is now selected; populateGraphs
                // ignores a null selection.
                populateGraphs(getSelectedMetaMatrix());
            }
        };

        // Relays graph selection as a ChangeEvent, so outside listeners never touch the combo
        // boxes directly.
        graphSelectorListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                ChangeEvent changeEvent = new ChangeEvent(MetaMatrixAndSingleGraphSelector.this);
                ChangeListener listeners[] = listenerList.getListeners(ChangeListener.class);
                for (int i = 0; i < listeners.length; i++) {
                    listeners[i].stateChanged(changeEvent);
                }
            }
        };

        add("Meta-network:", metaMatrixSelector);
        add("Network:", graphSelector);
    }

    private void selectGraph(Graph graph) {
        graphSelector.setSelectedItem(graph);
    }

    private void selectMetaMatrix(MetaMatrix metaMatrix) {
        //  Select the meta-matrix
        metaMatrixSelector.setSelectedItem(metaMatrix);

        //  Propagate changes on the graph
        populateGraphs(metaMatrix);
    }

    /**
     * A null meta-matrix returns at once and leaves the current graph list untouched.
     */
    protected void populateGraphs(MetaMatrix metaMatrix) {
        if (metaMatrix == null) {
            return;
        }
        graphSelector.removeActionListener(graphSelectorListener);
        graphSelector.removeAllItems();
        for (Graph graph : metaMatrix.getGraphList()) {
            // Non-square graphs are skipped only while squareGraphsOnly is set; otherwise every
            // graph of the meta-matrix is listed.
            if (!graph.isSquare() && isSquareGraphsOnly()) continue;
            graphSelector.addItem(graph);
        }

        graphSelector.addActionListener(graphSelectorListener);
        if (graphSelector.getItemCount() > 0)
            graphSelector.setSelectedIndex(0);
    }
}
