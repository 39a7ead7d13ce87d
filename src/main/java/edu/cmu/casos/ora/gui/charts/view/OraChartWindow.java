/*
 * Shows computed measures for one nodeset at a time in two wizard steps: the input panel, which
 * picks the nodeset and scaling, and a tabbed pane with bar, scatter, histogram and regression
 * views. initialize must follow construction: it enables the toolbar, stores the result and calls
 * the input panel's init, which selects a nodeset and calls update. update rebuilds measureList
 * from the measure model and the selected node class, then asks each tab to reload. The chart
 * panels read values back through getMeasureList, populateMeasuresListBox and getAgentValuePairs.
 * Toolbar callbacks save the selected nodeset's measures to a file or ask the controller to
 * recompute.
 */
package edu.cmu.casos.ora.gui.charts.view;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.charts.controller.ChartController;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeSaveManager;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeToolbar;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItem;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItemModel;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureSelector;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeToolbarListener;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardSubPanel;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

public class OraChartWindow extends CasosFrame implements IOverTimeToolbarListener
{
    /**
     * Base title; update appends the selected nodeset's string form after a colon.
     */
    static final String TITLE = "Chart Results";

    private final OraFrame oraFrame;
    private final ChartController chartController;

    private OverTimeToolbar toolbar;
    private JTabbedPane tabbedPane;
    private OldWizardSubPanel wizardInputSelectorPanel;
    private OldWizardSubPanel wizardChartPanel;
    private OraChartPanelInterface scatterPlotPanel;
    private OraChartPanelInterface barChartPanel;
    private OraChartPanelInterface histogramPanel;
    private RegressionPanel regressionPanel;
    private OraChartSelectInputPanel inputPanel;
    private final OraMeasuresModel oraMeasuresModel;
    private final MeasureItemModel measureListModel;

    /**
     * Null until initialize; saveComputedMeasures does nothing while it is null.
     */
    private Measures.ComputeMeasuresResult computedMeasures;
    private Measures.ComputeMeasuresResult.NodeClass selectedNodeset;
    /**
     * Replaced by createMeasureList each time a node class is selected; null before the first one.
     */
    private List<MeasureItem> measureList;
    private final OverTimeSaveManager saveManager = new OverTimeSaveManager();

    public OraChartWindow(OraFrame oraFrame, ChartController controller)
    {
        super(oraFrame.getPreferencesModel());
        this.oraFrame = oraFrame;
        this.chartController = controller;
        // The item model wraps the controller's measures model and holds the scaled flag that
        // isScaledMeasures reports.
        this.oraMeasuresModel = oraFrame.getController().getOraMeasuresModel();
        this.measureListModel = new MeasureItemModel(oraMeasuresModel);
        setName("ora chart window");

        // Order matters: createPanels gives the content pane a BorderLayout, which createToolBar
        // needs for its PAGE_START constraint.
        createPanels();
        createToolBar();

        setTitle(TITLE);
        setSize(600, 600);
        setLocationRelativeTo(oraFrame);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Called after the centering above, so any position it sets replaces the default
        // placement.
        restorePreferredLocation();
    }

    public OraController getOraController() {
        return oraFrame.getController();
    }

    public Measures.ComputeMeasuresResult getComputedMeasures() {
        return computedMeasures;
    }

    /**
     * Stores the computed measure values and initializes the chart windows.
     * @throws Exception
     */
    public void initialize(MetaMatrix metaNetwork, Measures.ComputeMeasuresResult computedMeasures)
            throws Exception
    {
        // Allow saving the computed measures.
        toolbar.setAllButtonsEnabled();
        // Stored before inputPanel.init because init ends in update, and createMeasureList reads
        // computedMeasures.
        this.computedMeasures = computedMeasures;
        // Load the measures for a nodeset.
        inputPanel.init(metaNetwork, computedMeasures);
    }

    /**
     * For the currently selected nodeclass.
     * Overrides method from IOverTimeToolbarListener.
     */
    @Override
    public boolean saveComputedMeasures()
    {
        // Stays false when nothing is computed, the dialog is cancelled or the write fails; only a
        // finished write returns true.
        boolean result = false;

        if (computedMeasures != null)
        {
            // Choose an output file.
            CasosFileChooser fileChooser = new CasosFileChooser(getPreferencesModel());
            int rc = fileChooser.showSaveDialog(this);
            if (JFileChooser.APPROVE_OPTION == rc)
            {
                // Save to the chosen file.
                File saveFile = fileChooser.getSelectedFile();
                try {
                    // Writes only the selected nodeset with the current scaling flag, matching
                    // what the charts show.
                    saveManager.saveComputedMeasures(saveFile, getSelectedNodeclass(), computedMeasures, isScaledMeasures());
                    result = true;
                }
                catch (IOException ioe) {
                    // The IOException message is shown to the user and result stays false.
                    JOptionPane.showMessageDialog(this, ioe.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        return result;
    }

    /**
     * Overrides method from IOverTimeToolbarListener.
     */
    @Override
    public boolean clearComputedMeasures()
    {
        return true;
    }

    @Override
    public boolean recomputeMeasures() {
        try {
            // Any exception from the controller is printed and reported to the toolbar as false.
            chartController.recomputeMeasures();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void createPanels()
    {
        tabbedPane = new JTabbedPane();

        inputPanel = new OraChartSelectInputPanel(this);

        barChartPanel = new OraBarChartPanel(this);
        // Each chart panel is cast to JComponent for addTab. The tab order fixes the indexes used
        // by setEnabledAt: 0 bar, 1 scatter, 2 histogram, 3 regression.
        tabbedPane.addTab("Bar Chart", (JComponent)barChartPanel);

        scatterPlotPanel = new OraScatterPlotPanel(this);
        tabbedPane.addTab("Scatter Plot", (JComponent)scatterPlotPanel);

        histogramPanel = new OraHistogramPanel(this);
        tabbedPane.addTab("Histogram", (JComponent)histogramPanel);

        regressionPanel = new RegressionPanel(getOraController());
        tabbedPane.addTab("Regression", regressionPanel);

        // Disable the scatter plot and histogram tabs until a nodeset is selected.
        tabbedPane.setEnabledAt(1, false);
        tabbedPane.setEnabledAt(2, false);

        // Add the panels to the main content area.
        OldWizardMainPanel mainPanel  = new OldWizardMainPanel(this);
        JPanel contentPane = (JPanel)getContentPane();
        wizardInputSelectorPanel = new OldWizardSubPanel(mainPanel, this);
        wizardInputSelectorPanel.add(inputPanel);
        // Marks the input step as the wizard's first panel; both steps relabel Cancel as Close.
        wizardInputSelectorPanel.setIsFirstPanel(true);
        wizardInputSelectorPanel.getCancelButton().setText("Close");

        wizardChartPanel = new OldWizardSubPanel(mainPanel, this);
        wizardChartPanel.add(tabbedPane);

        // Next/Previous panels.
        wizardInputSelectorPanel.setNextPanel(wizardChartPanel);
        wizardChartPanel.setPreviousPanel(wizardInputSelectorPanel);
        wizardChartPanel.getCancelButton().setText("Close");
        // The chart step is the last one, so its Next button is always off.
        wizardChartPanel.getNextButton().setEnabled(false);

        mainPanel.setLayout(new BorderLayout());
        // Only the input step is placed in the main panel here; the chart step is reached through
        // the next-panel link.
        mainPanel.add(wizardInputSelectorPanel, BorderLayout.CENTER);
        contentPane.setLayout(new BorderLayout());
        contentPane.add(mainPanel, BorderLayout.CENTER);
    }

    private void createToolBar()
    {
        toolbar = new OverTimeToolbar(this, this);
        // Relies on the BorderLayout set on the content pane in createPanels.
        getContentPane().add(toolbar, BorderLayout.PAGE_START);
    }

    /**
     * Selects the measures to display and updates the current tab.
     */
    public void update()
    {
        // Update the window title to reflect the selected nodeset.
        setTitle(TITLE + ": " + selectedNodeset);

        // Get the available measures for this nodeset.
        createMeasureList();

        // get chart data list and update chart data
        barChartPanel.loadMeasures();
        scatterPlotPanel.loadMeasures();
        histogramPanel.loadMeasures();
        // Regression takes the list directly instead of through populateMeasuresListBox.
        regressionPanel.initialize(measureList);

        // Enables the scatter and histogram tabs (indexes 1 and 2) once update runs; nothing in
        // this class disables them again.
        tabbedPane.setEnabledAt(1, true);
        tabbedPane.setEnabledAt(2, true);

        this.repaint();
    }

    public Measures.ComputeMeasuresResult.NodeClass getSelectedNodeclass() {
        return selectedNodeset;
    }

    public void setSelectedNodeset(Measures.ComputeMeasuresResult.NodeClass selectedNodeset) {
        this.selectedNodeset = selectedNodeset;
    }


    /**
     * Populates a measure selection dropdown.
     */
    public void populateMeasuresListBox(MeasureSelector measureSelector)
    {
        // Fills the given selector from the current measureList, so it must run after
        // createMeasureList.
        measureSelector.initialize(getMeasureList());
    }

    public List<MeasureItem> getMeasureList() {
        return measureList;
    }

    /**
     * Creates the aggregation measures and attributes for the selected nodeset.
     */
    private void createMeasureList()
    {
        // Disable the viewing of measures until they're ready.
        setInputPanelNextEnabled(false);

        Measures.ComputeMeasuresResult.NodeClass nodeclass = getSelectedNodeclass();
        // With no node class, the method returns with Next disabled and measureList unchanged.
        if (nodeclass == null) return;

        // Create the nodeLevel measures.
        measureList = measureListModel.getNodeLevelMeasures(nodeclass.id, computedMeasures);

        // Create the attribute measures.
        try {
            // Attribute items are appended to the same list; on failure the dialog is shown and
            // the node-level items already gathered are still used.
            measureListModel.addAttributeMeasureItems(chartController.getMetaMatrix(), nodeclass, measureList);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "<html>" + e.getMessage() + "<br>The attribute might not be " +
                    "text-valued, but marked as number-valued.<br>Some attributes might not have been used.",
                    "Attribute Value Error", JOptionPane.ERROR_MESSAGE);
        }

        // Sorted after both sources are added, so attribute items and node-level measures are
        // ordered together by title.
        measureListModel.sortByTitle(measureList);
        // Next is enabled only when at least one measure is available.
        setInputPanelNextEnabled(!measureList.isEmpty());
    }

    /**
     * Extracts a list of individual agent id-value pairs for the current nodeset and this aggregate measure item.
     */
    public List<OraBarChartPanel.ValuePair> getAgentValuePairs(MeasureItem measureItem)
    {
        // Construct a list of individual agent values.
        List<OraBarChartPanel.ValuePair> valueList = new ArrayList<>();

        // Build a list of agent id-value pairs from the array of agent values stored in the measure item.
        Measures.ComputeMeasuresResult.NodeMeasureValue measureValue = (Measures.ComputeMeasuresResult.NodeMeasureValue)measureItem.getMeasureValue();
        // Get the scaling factor.
        float scale = (measureValue.scale.length > 0) ? measureValue.scale[0] : 0;
        // Walks every node of the node class; row j of data holds that node's value in column 0,
        // and the scale comes from the first scale entry, or 0 if there is none.
        for (int j = 0; j < measureValue.nodeclass.getSize(); j++)
        {
            // The agent id and optional title.
            String agentId = measureValue.nodeclass.nodeIds[j];
            String title = measureValue.nodeclass.nodeTitles[j];
            // Falls back to the node id when the title is empty.
            if (StringUtils.isEmpty(title)) title = agentId;
            OraBarChartPanel.ValuePair agentValuePair = new OraBarChartPanel.ValuePair(agentId);
            agentValuePair.setTitle(title);
            agentValuePair.setMeasureName(measureItem.toString());
            // Get the measure value for this agent.
            float value = measureValue.data[j][0];
            // Division happens only with scaling on and a nonzero scale: value 6 with scale 3
            // becomes 2, while scaling off or scale 0 leaves 6.
            if (isScaledMeasures() && scale != 0)
                value /= scale;
            agentValuePair.setValue(new Double(value));
            valueList.add(agentValuePair);
        }

        return valueList;
    }

    public void setInputPanelNextEnabled(boolean enabled)
    {
        wizardInputSelectorPanel.getNextButton().setEnabled(enabled);
    }

    public boolean isScaledMeasures()
    {
        return measureListModel.isScaled();
    }

    public void setScaledMeasures(boolean bScaled)
    {
        // update rebuilds the measure list and reloads every tab under the new flag.
        measureListModel.setScaled(bScaled);
        update();
    }

    /**
     * A measure selector laid out horizontally with no input label, used by the chart tabs.
     */
    public static class ChartMeasureSelector extends MeasureSelector
    {

        /**
         * @wbp.parser.constructor
         */
        public ChartMeasureSelector(OraChartWindow parent)
        {
            // Uses "Measure: " as the default label.
            this(parent, "Measure: ");
        }

        public ChartMeasureSelector(OraChartWindow parent, String label)
        {
            layoutHorizontal();
            setIdLabel(label);
            setInputLabel("");  // not needed in ORA
        }
    }
}
