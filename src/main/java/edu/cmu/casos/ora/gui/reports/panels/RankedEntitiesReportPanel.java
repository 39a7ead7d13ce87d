/*
 * Serves as the base wizard for reports that end with a "Ranked Tables" page and a "Measure Means
 * Test" page, with subclasses passing their own first page to initializePages.
 * getRankedEntityParameters gathers the settings from both pages' panels into one
 * DefaultReportStyle.RankedEntityParameters. updatePanel keeps the measure-means page only when
 * the series holds exactly two meta-networks.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.reports.panels.components.MeasureMeansTestPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.RankedEntitiesPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;

public class RankedEntitiesReportPanel extends ReportPagelistPanel {

    /**
     * Protected so subclasses can reach the panels that the two final pages show.
     */
    protected RankedEntitiesPanel rankedEntitiesPanel = new RankedEntitiesPanel();
    protected MeasureMeansTestPanel measureMeansTestPanel = new MeasureMeansTestPanel();
    private RankedEntitiesPage rankedEntitiesPage = new RankedEntitiesPage();
    private MeasureMeansPage measureMeansPage = new MeasureMeansPage();

    public RankedEntitiesReportPanel(OldWizardMainPanel oldWizardMainPanel, Window window) {
        super(oldWizardMainPanel, window);
    }

    /**
     * Passing null adds only the two final pages.
     */
    protected void initializePages(PageListPanel.Page page) {
        if (page != null) {
            addPage(page);
        }
        addFinalPages();
    }

    public void addFinalPages() {
        addPage(rankedEntitiesPage);
        // The measure-means page is added through addFinalPage, while ranked tables is added as an
        // ordinary page.
        addFinalPage(measureMeansPage);
    }

    public DefaultReportStyle.RankedEntityParameters getRankedEntityParameters() {
        DefaultReportStyle.RankedEntityParameters parameters = new DefaultReportStyle.RankedEntityParameters();
        parameters.numberOfRankedEntities = rankedEntitiesPanel.getNumberOfRankedEntities();
        parameters.criticalAttribute = rankedEntitiesPanel.getAttributeId();
        parameters.criticalAttributeValue = rankedEntitiesPanel.getAttributeValue();
        // Sequential ranking is the opposite of the option to give tied entities the minimum rank.
        parameters.sequentialRanking = !rankedEntitiesPanel.isRankTiesMinimum();
        parameters.stddevMultiple = rankedEntitiesPanel.getStddevMultiple();

        parameters.doMeasureMeansTest = measureMeansTestPanel.isRunMeasureMeansTesting();
        parameters.measureMeansIterations = measureMeansTestPanel.getIterations();
        parameters.measureMeansMethod = measureMeansTestPanel.getMethod();
        parameters.printUnscaledValues = rankedEntitiesPanel.isPrintUnscaledValues();
        parameters.componentAnalysis = rankedEntitiesPanel.isComponentAnalysis();
        parameters.collateKeys = rankedEntitiesPanel.isCollateMeasures();

        return parameters;
    }

    public void setAttributeComponentVisible(boolean visible) {
        rankedEntitiesPanel.setAttributeComponentVisible(visible);
    }

    private void layoutOnlyRankedEntities() {
        // Removes only the measure-means page and leaves the ranked-tables page as it is.
        addOrRemovePage(measureMeansPage, false);
    }
    private void layoutAll() {
        addOrRemovePage(rankedEntitiesPage, true);
        addOrRemovePage(measureMeansPage, true);
    }

    public void setMeansTestingVisible(boolean visible) {
        if (visible) {
            layoutAll();
        } else {
            layoutOnlyRankedEntities();
        }
    }

    @Override
    public void updatePanel() {
        // Page visibility is set before super.updatePanel runs: 2 networks keep both pages, while
        // 3 or more drop the measure-means page.
        setMeansTestingVisible(getMetaMatrixSeries().size() == 2);
        super.updatePanel();
    }

    class MeasureMeansPage extends PageListPanel.Page {
        public MeasureMeansPage() {
            super("Measure Means Test");
        }

        public void lazyInitialize() {
            super.lazyInitialize();
            setLayout(new BorderLayout());
            add(measureMeansTestPanel, BorderLayout.CENTER);
        }

        @Override
        public boolean validateUserInput() {
            return true;
        }

        @Override
        public void updatePanel() {
            // Reinitialized from the current series on each update, so it follows changes in the
            // input.
            measureMeansTestPanel.initialize(getMetaMatrixSeries());
        }

        @Override
        public void release() {
        }
    }

    class RankedEntitiesPage extends PageListPanel.Page {
        public RankedEntitiesPage() {
            super("Ranked Tables");
            // Runs when the page is built, which happens during this class's field initialization.
            rankedEntitiesPanel.layoutAdvanced();
        }

        public void lazyInitialize() {
            super.lazyInitialize();
            setLayout(new BorderLayout());
            add(rankedEntitiesPanel, BorderLayout.NORTH);
        }

        @Override
        public boolean validateUserInput() {
            return true;
        }

        @Override
        public void updatePanel() {
            // Passes the current series and the nodeset ids chosen for analysis on each update.
            rankedEntitiesPanel.initialize(getMetaMatrixSeries(), getNodesetIdsToAnalyze());
        }

        @Override
        public void release() {

        }
    }
}
