/*
 * Shows node-level measure results for one nodeset at a time, in a window with a bar chart tab and
 * a regression tab. create stores the matrix and the computed results, then fills the nodeset
 * combo box. Each selection change runs update, which rebuilds the shared measureList from that
 * nodeset's measures and attributes, sorts it and reloads both panels. getAgentValuePairs and
 * populateMeasuresListBox read whatever state the last update left behind.
 */
package edu.cmu.casos.OraUI.Charts.view;

import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureSelector;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.oradll.Measures;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Chart window that shows the computed node-level measures and attributes of one selected
 * nodeset as a bar chart and a regression.
 */
public class OraChartWindow extends CasosFrame {
    /**
     * Used as a prefix; update appends the selected nodeset.
     */
    static final String TITLE = "Chart Results";

    private final OraFrame oraFrame;
    private final MeasureListModel measureListModel;
    /**
     * Holds the node classes of the current result, and its action listener drives update.
     */
    private final JComboBox<Measures.ComputeMeasuresResult.NodeClass> nodesetControl = new JComboBox<Measures.ComputeMeasuresResult.NodeClass>();
    private final OraBarChartPanel barChartPanel;
    private final RegressionPanel regressionPanel;

    private MetaMatrix metaMatrix;
    private Measures.ComputeMeasuresResult computedMeasures;
    /**
     * Replaced on every update and empty until a nodeset is selected, so a selector populated
     * before that gets no items.
     */
    private List<MeasureListModel.ListItem> measureList = new ArrayList<MeasureListModel.ListItem>();

    public OraChartWindow(OraFrame oraFrame) {
        super(oraFrame.getController().getPreferencesModel());
        this.oraFrame = oraFrame;
        // Its isScaled setting decides whether getAgentValuePairs divides values by the measure's
        // scale.
        this.measureListModel = new MeasureListModel(oraFrame.getController().getOraMeasuresModel());

        barChartPanel = new OraBarChartPanel(this);
        regressionPanel = new RegressionPanel(oraFrame.getController());
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Bar Chart", barChartPanel);
        tabbedPane.addTab("Regression", regressionPanel);

        // Choosing another nodeset rebuilds the measure list and every chart.
        nodesetControl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
        Box nodesetBox = Box.createHorizontalBox();
        nodesetBox.setBorder(new EmptyBorder(5, 5, 5, 5));
        nodesetBox.add(new JLabel("Nodeset: "));
        nodesetBox.add(nodesetControl);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(nodesetBox, BorderLayout.NORTH);
        getContentPane().add(tabbedPane, BorderLayout.CENTER);

        setTitle(TITLE);
        setSize(600, 600);
        setLocationRelativeTo(oraFrame);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public OraController getOraController() {
        return oraFrame.getController();
    }

    /**
     * Stores the computed measures and shows the charts of the first nodeset.
     */
    public void create(MetaMatrix metaMatrix, Measures.ComputeMeasuresResult computedMeasures) {
        this.metaMatrix = metaMatrix;
        this.computedMeasures = computedMeasures;
        // Clearing drops the nodesets of any earlier result. The removal may fire the listener
        // with no selection, which update ignores.
        nodesetControl.removeAllItems();
        // Adding the first item selects it, which runs update().
        for (Measures.ComputeMeasuresResult.NodeClass nodeclass : computedMeasures.getNodeClasses()) {
            nodesetControl.addItem(nodeclass);
        }
    }

    /**
     * Creates the measures and attributes of the selected nodeset and reloads the charts.
     */
    private void update() {
        Measures.ComputeMeasuresResult.NodeClass nodeclass = (Measures.ComputeMeasuresResult.NodeClass) nodesetControl.getSelectedItem();
        // Null while the combo box is empty, for example while create is clearing it.
        if (nodeclass == null) {
            return;
        }
        setTitle(TITLE + ": " + nodeclass);
        // A new list is built for the nodeset's id. Attributes are appended to it and the whole
        // list is sorted by title before either panel sees it.
        measureList = measureListModel.getNodeLevelMeasures(nodeclass.id, computedMeasures);
        measureListModel.addAttributeListItems(metaMatrix, nodeclass, measureList);
        measureListModel.sortByTitle(measureList);
        // Both panels reload only after measureList is complete, because each reads it.
        barChartPanel.loadMeasures();
        regressionPanel.initialize(measureList);
        repaint();
    }

    /**
     * Populates a measure selection dropdown.
     */
    public void populateMeasuresListBox(MeasureSelector measureSelector) {
        measureSelector.initialize(measureList);
    }

    /**
     * The value of each node of the selected nodeset for one measure item, divided by the
     * measure's scale when scaled values are shown.
     */
    public List<OraBarChartPanel.AgentValuePair> getAgentValuePairs(MeasureListModel.ListItem measureItem) {
        List<OraBarChartPanel.AgentValuePair> valueList = new ArrayList<OraBarChartPanel.AgentValuePair>();
        Measures.ComputeMeasuresResult.NodeMeasureValue measureValue = (Measures.ComputeMeasuresResult.NodeMeasureValue) measureItem.getMeasureValue();
        // Only the first scale entry is the divisor. With no entries, scale is 0, and a zero scale
        // leaves values undivided instead of giving infinity or NaN. Example: a value of 6.0 with
        // scale 3.0 and scaling on gives 2.0.
        float scale = (measureValue.scale.length > 0) ? measureValue.scale[0] : 0;
        // Makes one pair per node of the measure's node class, in node order, using only the first
        // data column.
        for (int j = 0; j < measureValue.nodeclass.getSize(); j++) {
            // Nodes without a title are shown by their id.
            String title = measureValue.nodeclass.nodeTitles[j];
            if (title == null || title.isEmpty()) {
                title = measureValue.nodeclass.nodeIds[j];
            }
            OraBarChartPanel.AgentValuePair agentValuePair = new OraBarChartPanel.AgentValuePair();
            agentValuePair.setAgentName(title);
            agentValuePair.setMeasureName(measureItem.toString());
            float value = measureValue.data[j][0];
            if (measureListModel.isScaled() && scale != 0) {
                value /= scale;
            }
            agentValuePair.setValue(Double.valueOf(value));
            valueList.add(agentValuePair);
        }
        return valueList;
    }

    /**
     * A horizontal measure selector labelled "Measure: " with an empty input label, taking its
     * measures model from the parent window's controller.
     */
    public static class ChartMeasureSelector extends MeasureSelector {
        public ChartMeasureSelector(OraChartWindow parent) {
            super(parent.getOraController().getOraMeasuresModel());
            layoutHorizontal();
            setIdLabel("Measure: ");
            setInputLabel("");
        }
    }
}
