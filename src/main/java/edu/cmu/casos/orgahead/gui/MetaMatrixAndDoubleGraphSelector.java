/*
 * Shows three stacked combo boxes: one for picking a meta-network, and two graph lists that are
 * rebuilt from whichever meta-network is selected. populate fills the first box with the listener
 * detached, then reattaches it and selects the first entry, which fires populateGraphs.
 * populateGraphs sorts that meta-network's graphs into square Agent-sourced graphs for the Network
 * box and Agent-to-Resource graphs for the Resources box. The selection setters go through
 * selectMetaMatrix, so the graph lists exist before a graph is picked. Callers read the three
 * choices back through the getters.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.gui.controls.VerticalFormPanel;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;

public class MetaMatrixAndDoubleGraphSelector extends VerticalFormPanel
{
    JComboBox metaMatrixSelector;
    JComboBox graphSelector;
    JComboBox secondGraphSelector;

    /**
     * Kept in a field so populate can detach and reattach this same instance.
     */
    ActionListener metaMatrixSelectorListener;

    private boolean squareGraphsOnly = false;


    public MetaMatrixAndDoubleGraphSelector()
    {
        // Uses a default vertical gap of 3 between form rows.
        this(3);
    }


    public MetaMatrixAndDoubleGraphSelector(int vgap)
    {
        super(vgap);
        createControls();
    }


    // * POPULATE

    public void populate(Iterable<MetaMatrix> metaMatrixSeries)
    {
        // Adding the first item to an empty JComboBox auto-selects it and fires an action event,
        // so detaching first keeps the refill from rebuilding the graph lists part-way through.
        metaMatrixSelector.removeActionListener(this.metaMatrixSelectorListener);
        clear();

        for (MetaMatrix mm : metaMatrixSeries)
            metaMatrixSelector.addItem(mm);

        metaMatrixSelector.addActionListener(this.metaMatrixSelectorListener);

        // Selecting index 0 with the listener attached fires it, so the graph boxes are filled for
        // the first meta-network; an empty series leaves them empty.
        int modelCount = metaMatrixSelector.getItemCount();
        if (modelCount > 0)
            metaMatrixSelector.setSelectedItem(metaMatrixSelector.getItemAt(0));

        // With no meta-networks the whole form is disabled.
        setEnabled(modelCount > 0);
    }


    @Override
    public void clear()
    {
        ComboBoxUtils.reset(metaMatrixSelector);
        ComboBoxUtils.reset(graphSelector);
        ComboBoxUtils.reset(secondGraphSelector);
    }


    // * PROPERTIES

    public void setSquareGraphsOnly(boolean squareGraphsOnly)
    {
        this.squareGraphsOnly = squareGraphsOnly;
    }


    public boolean isSquareGraphsOnly()
    {
        return this.squareGraphsOnly;
    }


    // * CONTROLS

    public JComboBox getMetaMatrixControl()
    {
        return this.metaMatrixSelector;
    }


    public JComboBox getGraphControl()
    {
        return this.graphSelector;
    }

    public JComboBox getSecondGraphControl() {
        return this.secondGraphSelector;
    }


    // * SELECTED ITEMS

    public void setSelectedMetaMatrix(MetaMatrix metaMatrix)
    {
        // A null meta-network clears the selection and disables the form; any other value enables
        // it.
        selectMetaMatrix(metaMatrix);
        setEnabled(metaMatrix != null);
    }


    public void setSelectedGraph(Graph graph)
    {
        // The graph's own meta-network is selected first so that the graph lists contain the graph
        // before selectGraph runs; graph must be non-null.
        selectMetaMatrix(graph.getMetaMatrix());
        selectGraph(graph);
    }


    public MetaMatrix getSelectedMetaMatrix()
    {
        // Returns null when nothing is selected.
        return (MetaMatrix) metaMatrixSelector.getSelectedItem();
    }


    public Graph getSelectedGraph()
    {
        return (Graph) graphSelector.getSelectedItem();
    }

    public Graph getSelectedSecondGraph() {
        return (Graph) secondGraphSelector.getSelectedItem();
    }

    // * HELPERS

    private void createControls()
    {
        this.metaMatrixSelector = new JComboBox();
        this.graphSelector = new JComboBox();
        this.secondGraphSelector = new JComboBox();

        // Every meta-network selection change rebuilds both graph lists.
        metaMatrixSelectorListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                populateGraphs(getSelectedMetaMatrix());
            }
        };

        // Add components
        add("Meta-network:", metaMatrixSelector);
        add("Network:", graphSelector);
        add("Resources:", secondGraphSelector);
    }


    public void selectGraph(Graph graph)
    {
        // On a non-editable JComboBox, an item that is not in the current list is ignored, so a
        // graph that did not pass populateGraphs' filters stays unselected.
        graphSelector.setSelectedItem(graph);
    }

    public void selectSecondGraph(Graph graph)
    {
        secondGraphSelector.setSelectedItem(graph);
    }

    private void selectMetaMatrix(MetaMatrix metaMatrix)
    {
        metaMatrixSelector.setSelectedItem(metaMatrix);
        populateGraphs(metaMatrix);
    }


    /**
     * A null meta-network leaves both lists as they were. Otherwise both lists are emptied, and
     * each graph whose source nodeset type is "Agent" (any case) goes to the Network box if it is
     * square. If it is not square, it goes to the Resources box only when its target type is
     * "Resource". For example, Agent×Agent goes to Network, Agent×Resource goes to Resources, and
     * Resource×Resource goes to neither.
     */
    protected void populateGraphs(MetaMatrix metaMatrix)
    {
        if (metaMatrix != null)
        {
            graphSelector.removeAllItems();
            secondGraphSelector.removeAllItems();
            for (Graph graph : (List<Graph>) (List) metaMatrix.getGraphs())
            {
                if (graph.getSourceNodeset().getType().equalsIgnoreCase("Agent")) {
                    if (graph.isSquare())
                        graphSelector.addItem(graph);
                    else {
                        if (graph.getTargetNodeset().getType().equalsIgnoreCase("Resource")) {
                            secondGraphSelector.addItem(graph);
                        }
                    }
                }
            }
        }
    }
}
