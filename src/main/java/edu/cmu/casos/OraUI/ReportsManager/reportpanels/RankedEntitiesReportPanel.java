/*
 * Collects ranked-entity report settings and, optionally, Measure Means Testing settings, shown as
 * tabs. The constructor only creates the child panels. The layout is built lazily on the first
 * updatePanel call, which then initializes both child panels from the meta-network series. The
 * means-testing tab is shown only when the series holds exactly two meta-networks.
 * getRankedEntitiesParameters copies the children's current values into one parameter object.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.MeasureMeansTestPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.RankedEntitiesPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;

/**
 * Panel for running the "Ranked Entities" report and Measure Means Testing.
 */
public class RankedEntitiesReportPanel extends AbstractReportPanel {

    protected RankedEntitiesPanel rankedEntitiesPanel;
    protected MeasureMeansTestPanel measureMeansTestPanel;
    private JideTabbedPane tabbedPane;

    /**
     * Guards initUI so the layout is built once, on the first updatePanel call.
     */
    protected boolean initialized;

    public RankedEntitiesReportPanel(final OldWizardMainPanel oldWizardMainPanel, final Window parent) {
        super(oldWizardMainPanel, parent);

        rankedEntitiesPanel = new RankedEntitiesPanel();
        measureMeansTestPanel = new MeasureMeansTestPanel();
        tabbedPane = new JideTabbedPane();
        initialized = false;
    }

    /**
     * Initialize the UI for choosing ranked entities parameters.
     */
    public void initUI() {
        initialized = true;
        getContentPanel().setLayout(new BorderLayout());

        rankedEntitiesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        measureMeansTestPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Only the ranked tab is added here. The means-testing tab is added or removed by
        // setMeansTestingVisible.
        tabbedPane.addTab("Ranked Entity Tables", rankedEntitiesPanel);

        getContentPanel().add(WindowUtils.alignLeft(tabbedPane), BorderLayout.NORTH);
    }

    /**
     * Get the parameters to be used when generating the report.
     *
     * @return A RankedEntityParameters object.
     */
    public DefaultReportStyle.RankedEntityParameters getRankedEntitiesParameters() {
        final DefaultReportStyle.RankedEntityParameters parameters = new DefaultReportStyle.RankedEntityParameters();
        parameters.numberOfRankedEntities = rankedEntitiesPanel.getNumberOfRankedEntities();
        parameters.criticalAttribute = rankedEntitiesPanel.getAttributeId();
        parameters.criticalAttributeValue = rankedEntitiesPanel.getAttributeValue();
        // Inverted on purpose: ranking ties at the minimum means the ranking is not sequential.
        parameters.sequentialRanking = !rankedEntitiesPanel.isRankTiesMinimum();
        // The means-testing values are copied even when their tab is hidden, so doMeasureMeansTest
        // carries whatever that panel reports.
        parameters.doMeasureMeansTest = measureMeansTestPanel.isRunMeasureMeansTesting();
        parameters.measureMeansIterations = measureMeansTestPanel.getIterations();
        parameters.measureMeansMethod = measureMeansTestPanel.getMethod();
        return parameters;
    }

    /**
     * Set the visibility of the attribute selection components.
     *
     * @param visible true if visible, false otherwise.
     */
    public void setAttributeComponentVisible(final boolean visible) {
        rankedEntitiesPanel.setAttributeComponentVisible(visible);
    }

    /**
     * Set the visibility of the Measure Means Testing tab.
     *
     * @param visible true if visible, false otherwise.
     */
    public void setMeansTestingVisible(final boolean visible) {
        if (visible) {
            // The count check prevents adding the tab twice. The means tab is always at index 1,
            // because the ranked tab is added first and never removed.
            if (tabbedPane.getTabCount() < 2) {
                tabbedPane.addTab("Measure Means Testing", measureMeansTestPanel);
            }
        } else {
            if (tabbedPane.getTabCount() == 2) {
                tabbedPane.removeTabAt(1);
            }
        }
    }

    @Override
    public void updatePanel() {
        if (!initialized) {
            initUI();
        }

        final IMetaMatrixSeries metaMatrixSeries = getMetaMatrixSeries();
        // With no series, neither child is initialized and the tab's visibility stays as it was.
        if (metaMatrixSeries != null) {
            rankedEntitiesPanel.initialize(metaMatrixSeries, super.getNodesetIdsToAnalyze());
            measureMeansTestPanel.initialize(metaMatrixSeries);
            // For example, a series of two meta-networks shows the tab, while one or three hides
            // it.
            setMeansTestingVisible(metaMatrixSeries.size() == 2);
        }
    }

    @Override
    protected boolean validateUserInput() {
        // No settings here can block progress.
        return true;
    }
}
