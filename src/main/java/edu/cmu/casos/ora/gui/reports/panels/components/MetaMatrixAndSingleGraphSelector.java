/*
 * Two linked combo boxes let the user pick a meta-network and then one of its graphs, optionally
 * preceded by an entry for the whole meta-network. Choosing a meta-network rebuilds the graph list
 * through populateGraphs, and choosing a graph notifies the registered ChangeListeners. Each fill
 * detaches the relevant action listener first, so items added while filling fire no events, then
 * reattaches it. The allow-entire and square-only flags are read only while the graph list is
 * rebuilt, so changing them affects the next rebuild.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.controls.VerticalFormPanel;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MetaMatrixAndSingleGraphSelector extends VerticalFormPanel {

    /**
     * Sentinel item placed first in the graph list; it is compared by reference, which holds
     * because this same instance is the one added.
     */
    private static String ENTIRE_METANETWORK = "Entire meta-network";
    private JComboBox<MetaMatrix> metaMatrixSelector;
    private JComboBox<Object> graphSelector;
    private ActionListener metaMatrixSelectorListener;
    private ActionListener graphSelectorListener;
    private boolean allowEntireMetaMatrix = false;
    private boolean squareGraphsOnly = false;

    public MetaMatrixAndSingleGraphSelector() {
        this(3);
    }

    public MetaMatrixAndSingleGraphSelector(int columns) {
        super(columns);
        createControls();
    }

    public void reset() {
        ComboBoxUtils.reset(this.metaMatrixSelector);
        ComboBoxUtils.reset(this.graphSelector);
    }

    public boolean isAllowEntireMetaMatrix() {
        return allowEntireMetaMatrix;
    }

    public void setAllowEntireMetaMatrix(boolean allowEntireMetaMatrix) {
        this.allowEntireMetaMatrix = allowEntireMetaMatrix;
    }

    public void addChangeListener(ChangeListener l) {
        // Stored in the listenerList inherited from JComponent, which the graph listener scans
        // whenever the graph selection changes.
        this.listenerList.add(javax.swing.event.ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        this.listenerList.remove(javax.swing.event.ChangeListener.class, l);
    }

    public void populate(Iterable<MetaMatrix> matrices) {
        // Detached while the list is filled, so loading items does not rebuild the graph list on
        // each automatic selection change.
        this.metaMatrixSelector.removeActionListener(metaMatrixSelectorListener);

        ComboBoxUtils.populate(this.metaMatrixSelector, matrices);

        this.metaMatrixSelector.addActionListener(metaMatrixSelectorListener);
    }

    public void setSquareGraphsOnly(boolean squareGraphsOnly) {
        this.squareGraphsOnly = squareGraphsOnly;
    }

    public boolean isSquareGraphsOnly() {
        return this.squareGraphsOnly;
    }

    public void setSelectedMetaMatrix(MetaMatrix metamatrix) {
        selectMetaMatrix(metamatrix);
    }

    public void setSelectedGraph(Graph graph) {
        // The meta-network goes first because selecting it rebuilds the graph list; selecting the
        // graph afterwards keeps that choice from being wiped.
        this.selectMetaMatrix(graph.getMetaMatrix());
        this.selectGraph(graph);
    }

    public MetaMatrix getSelectedMetaMatrix() {
        return (MetaMatrix) this.metaMatrixSelector.getSelectedItem();
    }

    public Graph getSelectedGraph() {
        Object item = this.graphSelector.getSelectedItem();
        // Null both for an empty list and for the whole-network entry; isEntireMetaMatrix tells
        // the two apart.
        if(item == null) {
            return null;
        }

        if(item == ENTIRE_METANETWORK) {
            return null;
        }

        return ((Graph)item);
    }

    public boolean isEntireMetaMatrix() {
        return this.graphSelector.getSelectedItem() == ENTIRE_METANETWORK;
    }

    private void createControls() {


        this.metaMatrixSelector = new JComboBox<MetaMatrix>();
        this.graphSelector = new JComboBox<Object>();

        this.metaMatrixSelectorListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                populateGraphs(getSelectedMetaMatrix());
            }
        };

        this.graphSelectorListener = (new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ChangeEvent event = new ChangeEvent(MetaMatrixAndSingleGraphSelector.this);
                Object[] listeners = MetaMatrixAndSingleGraphSelector.this.listenerList.getListeners(ChangeListener.class);
                for (int i = 0; i < listeners.length; i++) {
                    ChangeListener listener = (ChangeListener) listeners[i];
                    listener.stateChanged(event);
                }
            }
        });

        this.add("Meta-network:", this.metaMatrixSelector);
        this.add("Network:", this.graphSelector);


    }

    private void selectGraph(Graph graph) {
        this.graphSelector.setSelectedItem(graph);
    }

    private void selectMetaMatrix(MetaMatrix metamatrix) {
        this.metaMatrixSelector.setSelectedItem(metamatrix);
        this.populateGraphs(metamatrix);
    }

    protected void populateGraphs(MetaMatrix metamatrix) {
        // With no meta-network, the current graph items are left as they are.
        if(metamatrix == null) {
            return;
        }

        this.graphSelector.removeActionListener(this.graphSelectorListener);
        this.graphSelector.removeAllItems();

        if(this.isAllowEntireMetaMatrix()) {
            this.graphSelector.addItem(ENTIRE_METANETWORK);
        }

        List<Graph> graphs = (List<Graph>) (List) metamatrix.getGraphs();
        for (Graph graph : graphs) {
            // Non-square graphs are skipped only when square-only mode is set.
            if(!graph.isSquare() && this.isSquareGraphsOnly()) {
                continue;
            }
            this.graphSelector.addItem(graph);
        }

        // Reattached before index 0 is selected, so that selection reaches the change listeners
        // for the freshly built list.
        this.graphSelector.addActionListener(this.graphSelectorListener);
        if(this.graphSelector.getItemCount() > 0) {
            this.graphSelector.setSelectedIndex(0);
        }
    }

}
