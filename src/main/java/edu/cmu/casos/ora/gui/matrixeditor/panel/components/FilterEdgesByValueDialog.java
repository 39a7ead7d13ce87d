/*
 * The dialog works on exactly one graph at a time. setVisible(Graph) must be the way it is opened,
 * because it stores the graph the Remove Links listener later uses and fills the statistics before
 * the dialog appears. The chosen criterion and cutoff become a single FILTER_EDGES transform
 * applied to that graph alone.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.StatisticsPanel;
import edu.cmu.casos.ora.gui.mainview.transform.TransformMetaMatrix;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Dialog for applying an edge filter to a graph based on a
 * value threshold specified by the user.  Displays useful statistics about
 * edge values to aid in this decision.  When accepted, this dialog instructs
 * TransformMetaMatrix to perform the transformation with the user's specified
 * parameters.
 */
public class FilterEdgesByValueDialog extends OkayCancelCasosDialog
{
    private StatisticsPanel statsPanel;
    private JComboBox<TransformParameters.DichotomizeCriteria> criteriaControl;
    private JSpinner cutoffSpinner;
    /**
     * Null until setVisible(Graph) runs. removeEdgesFromSelectedGraphs dereferences it.
     */
    private Graph graph;

    public FilterEdgesByValueDialog(JFrame parent, boolean modal, PreferencesModel prefs)
    {
        super(parent, modal, prefs);
        setTitle("Filter Links");
        setOkayButtonText("Remove Links");
        initialize();
    }

    public void initialize()
    {
        statsPanel = new StatisticsPanel();
        criteriaControl = new JComboBox<TransformParameters.DichotomizeCriteria>(TransformParameters.DichotomizeCriteria.values());
        // The model is built from double values (default 1.0, range -999999 to 999999, step 1.0).
        // Its value is therefore a Double, which matches the cast in the listener.
        cutoffSpinner = new JSpinner(new SpinnerNumberModel(1.0, -999999, 999999, 1.0));

        // The listener is wrapped by BusyCursor.createActionListener with this dialog. It reads
        // the current criterion and cutoff when the button is pressed.
        addOkayButtonListener(BusyCursor.createActionListener(this, new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                removeEdgesFromSelectedGraphs((TransformParameters.DichotomizeCriteria) criteriaControl.getSelectedItem(), (Double)cutoffSpinner.getValue());
            }
        }));

        WindowUtils.VerticalBoxPanel north = new WindowUtils.VerticalBoxPanel();
        north.alignLeft("<html>" + "These are value statistics for the network links:");
        north.strut(5);
        north.alignLeft(25, statsPanel);
        north.strut(10);
        WindowUtils.VerticalBoxPanel rightPanel = new WindowUtils.VerticalBoxPanel();
        rightPanel.alignLeft("Remove links with value:");
        rightPanel.strut(3);
        rightPanel.alignLeft(criteriaControl, cutoffSpinner);
        north.alignLeft(rightPanel);
        
        setNorthComponent(north);
    }

    public void setVisible(Graph graph)
    {
        this.graph = graph;
        // The statistics are recomputed for the given graph before super.setVisible(true). That
        // call blocks when the dialog is modal, so the panel is filled before the user sees it.
        statsPanel.setText(GraphMeasures.computeEdgeStatistics(graph).getAll());

        super.setVisible(true);
    }

    protected void removeEdgesFromSelectedGraphs(TransformParameters.DichotomizeCriteria criteria, Double cutoff)
    {
        TransformParameters params = new TransformParameters();
        params.addOperation(TransformParameters.Operation.FILTER_EDGES);
        params.setFilterEdgesCriteria(criteria);
        // The cutoff is narrowed to float for TransformParameters, so a value such as 0.1 is
        // stored as the nearest float.
        params.setFilterEdgesCutoff(cutoff.floatValue()); 
        // Passing a one-element list holding only this graph's ID limits the transform to that
        // graph within its meta-matrix.
        TransformMetaMatrix.applyGraphTransform(params, graph.getMetaMatrix(), Arrays.asList(graph.getId()));
    }

    @Override
    protected void setDefaultBounds()
    {
        setBounds(0, 0, 400, 400);        
    }
    
}
