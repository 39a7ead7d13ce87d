package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Selector with two combo boxes allowing for public universal choice of an
 * entire current metamatrix, and a specific network inside a current
 * metamatrix.
 */
public class MetaMatrixAndSingleGraphSelector extends VerticalFormPanel {

    /**
     * Combo box allowing the universal choice of an entire current meta-matrix
     */
    JComboBox metaMatrixSelector;
    /**
     * Combo box allowing the choice of a graph for one current meta-matrix
     */
    JComboBox graphSelector;
    
    /**
     * These listeners are kept in fields so the populate methods can detach them while refilling
     * the combo boxes.
     */
    ActionListener metaMatrixSelectorListener;
    ActionListener graphSelectorListener;

    private boolean squareGraphsOnly = false;


    public MetaMatrixAndSingleGraphSelector() {
        this(3);
    }

    public MetaMatrixAndSingleGraphSelector(int gap) {
        super(gap);
        createControls();
    }

    /**
     * Change listeners are notified only when the graph combo fires an action, not on meta-network
     * changes alone.
     */
    public void addChangeListener(ChangeListener cl) {
        listenerList.add(ChangeListener.class, cl);
    }


    public void removeChangeListener(ChangeListener cl) {
        listenerList.remove(ChangeListener.class, cl);
    }

    
    /**
     * The listener is removed during the refill so adding items does not trigger populateGraphs
     * for each intermediate selection. Graphs are not refreshed here.
     */
    public void populate(Iterable<MetaMatrix> metaMatrixes)
    {
        metaMatrixSelector.removeActionListener(metaMatrixSelectorListener);
        metaMatrixSelector.removeAllItems();
        for(MetaMatrix mm : metaMatrixes) {
            metaMatrixSelector.addItem(mm);
        }
        metaMatrixSelector.addActionListener(metaMatrixSelectorListener);
    }


    public void setSquareGraphsOnly(boolean squareOnly) {
        squareGraphsOnly = squareOnly;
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
     * Selects the owning meta-network first, because that refills the graph list. The graph can
     * only be selected after that.
     */
    public void setSelectedGraph(Graph graph) {
        selectMetaMatrix(graph.getMetaMatrix());
        selectGraph(graph);
    }

    public MetaMatrix getSelectedMetaMatrix() {
        return (MetaMatrix) metaMatrixSelector.getSelectedItem();
    }

    public Graph getSelectedGraph() {
        return (Graph) graphSelector.getSelectedItem();
    }


    /**
     * Private method creating the controls for this panel allowing for public
     * universal choice of an entire current metamatrix, and a specific network
     * inside a current metamatrix
     */
    private void createControls() {
        metaMatrixSelector = new JComboBox();
        graphSelector = new JComboBox();
        metaMatrixSelectorListener =new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                populateGraphs(getSelectedMetaMatrix());
            }
        };
        graphSelectorListener=new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // we need to send an event up the chain saying that selection has changed
                ChangeEvent ce = new ChangeEvent(MetaMatrixAndSingleGraphSelector.this);
                // This fires on every graph combo action, including the setSelectedIndex(0) done
                // by populateGraphs.
                ChangeListener[] listeners = MetaMatrixAndSingleGraphSelector.this.listenerList.getListeners(ChangeListener.class);
                for (int i = 0; i < listeners.length; ++i) {
                    listeners[i].stateChanged(ce);
                }


            }
        };

        add("Meta-network:", metaMatrixSelector);
        add("Network:", graphSelector);
    }


    private void selectGraph(Graph graph) {
        graphSelector.setSelectedItem(graph);
    }


    /**
     * The listener is attached, so setSelectedItem may already call populateGraphs. The explicit
     * call still refills the list if the selection did not change.
     */
    private void selectMetaMatrix(MetaMatrix metaMatrix) {
        metaMatrixSelector.setSelectedItem(metaMatrix);
        populateGraphs(metaMatrix);
    }


    /**
     * Populates the graph combo box, given the current meta-matrix selected
     */
    protected void populateGraphs(MetaMatrix metaMatrix) {
        // A null meta-network leaves the graph list untouched rather than clearing it.
        if (metaMatrix != null) {
            graphSelector.removeActionListener(graphSelectorListener);
            graphSelector.removeAllItems();
            List<Graph> graphList = metaMatrix.getGraphList();
            Iterator i = graphList.iterator();
            while (i.hasNext()) {
                Graph graph = (Graph) i.next();
                if (graph.isSquare() || (!isSquareGraphsOnly())) {
                    graphSelector.addItem(graph);
                }
            }
            // The listener is reattached before selecting index 0, so that selection notifies the
            // change listeners. An empty list sends no event.
            graphSelector.addActionListener(graphSelectorListener);
            if (graphSelector.getItemCount() > 0) {
                graphSelector.setSelectedIndex(0);
            }
        }
    }

}
