/*
 * Builds a page of settings for creating trails and holds them in widgets that TrailsReportPanel
 * reads directly through package-visible fields when the report runs. All widgets are created in
 * lazyInitialize, so setSelectedStateNodeset, clear and updatePanel need it to have run first. The
 * controller supplies the node ids that the most-likely-trails panel can target, taken from
 * whichever state nodeset is selected on the node selection page. updatePanel resets the page by
 * selecting the first tab, reloading the target ids and clearing the panel.
 */
package edu.cmu.casos.ora.gui.reports.panels.trails;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.dataimport.wizard.trails.DurationUnit;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;

class TrailAnalysisPage extends PageListPanel.Page
{
    private final TrailsReportPanel controller;
    /**
     * Package-visible so the controller can read the values; the dimension spinner allows integers
     * 1 to 100.
     */
    JSpinner dimensionSelector;
    JComboBox<DurationUnit> durationUnitSelector;
    JCheckBox translateTrailSelector;
    JCheckBox compressTrailSelector;
    /**
     * The restart interval counts only while this checkbox is selected; otherwise the controller
     * reports an interval of 0.
     */
    JCheckBox restartTrailCheckbox;
    JSpinner restartTrailSpinner;
    JCheckBox returnTransitionNetworkSelector;
    MostLikelyTrailDeleteButtonPanel mostLikelyTrailsPanel;
    private JTabbedPane centerTabbedPane;

    TrailAnalysisPage(TrailsReportPanel controller)
    {
        super("Trail Analysis");
        this.controller = controller;
    }

    public void setSelectedStateNodeset(Nodeset nodeset)
    {
        // The ids are the union of this nodeset's ids across every meta-matrix in the report
        // series, as collected by the controller.
        mostLikelyTrailsPanel.setTargetNodeIds(controller.getAllNodeIds(nodeset));
    }

    public void clear()
    {
        // Delegates to the panel's clearUserComponents; updatePanel calls this after resetting the
        // target ids.
        mostLikelyTrailsPanel.clearUserComponents();
    }


    @Override
    public void lazyInitialize()
    {
        // The superclass initialization runs before any widgets are built.
        super.lazyInitialize();

        dimensionSelector = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));

        // The combo is filled only with DurationUnit values, which is what lets the controller
        // cast the selection.
        durationUnitSelector = new JComboBox<>(DurationUnit.values());
        durationUnitSelector.setToolTipText("<html>Choose the time unit when measuring durations.<br>Sequential means to ignore dates and list states sequentially.");

        translateTrailSelector = new JCheckBox("Translate trails to same start time", false);
        translateTrailSelector.setToolTipText("<html>Translate each trail to a common start time.<br>They will all begin at the time of the earliest trail.");

        compressTrailSelector = new JCheckBox("Compress trails", false);
        compressTrailSelector.setToolTipText("<html>Compress trails by ignoring gaps in time periods.");

        restartTrailCheckbox = new JCheckBox("Restart trail interval:");
        // Interval range is 1 to 1000 in steps of 1, so a selected restart never yields 0.
        restartTrailSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
        restartTrailSpinner.setToolTipText("<html>Restart the trail for an Ego each time the interval between<br>two consecutive states exceeds the restart interval.<br>For Sequential trails, this is the number of states.<br>For Dated trails, this is the number of transition duration units (e.g. days, months, weeks).");
        ButtonTriggerEnable.Create(restartTrailCheckbox, restartTrailSpinner);

        returnTransitionNetworkSelector = new JCheckBox("Return transition network to the interface", true);

        mostLikelyTrailsPanel = new MostLikelyTrailDeleteButtonPanel();

        this.setLayout(new BorderLayout(10, 10));

        WindowUtils.VerticalBoxPanel topLevelPanel = new WindowUtils.VerticalBoxPanel();
        topLevelPanel.alignLeft("<html>Select how to create trails for the analysis:");
        topLevelPanel.strut(5);

        WindowUtils.VerticalFormPanel dateModePanel = new WindowUtils.VerticalFormPanel(3, 5, TableLayout.PREFERRED, TableLayout.PREFERRED);
        dateModePanel.addRow("Trail dimension:", dimensionSelector);
        dateModePanel.addRow("Trail duration unit:", durationUnitSelector);

        // Create the panel of buttons on the right
        WindowUtils.VerticalFormPanel regionalPanel2 = new WindowUtils.VerticalFormPanel(3, 3, TableLayout.PREFERRED, TableLayout.PREFERRED);
        regionalPanel2.addRow(WindowUtils.wrapLeft(restartTrailCheckbox, restartTrailSpinner));
        regionalPanel2.addRow(translateTrailSelector);
        regionalPanel2.addRow(compressTrailSelector);

        // Puts the form and the option column on one row, with glue between them.
        topLevelPanel.alignLeft(dateModePanel, Box.createGlue(), regionalPanel2);

        // Create the most likely trail panel
        centerTabbedPane = new JTabbedPane();
        centerTabbedPane.addTab("Most Likely Trails", WindowUtils.wrapTop(mostLikelyTrailsPanel));

        // Replaces the gapped BorderLayout set earlier, so the three regions are laid out without
        // spacing.
        this.setLayout(new BorderLayout());
        this.add(topLevelPanel, BorderLayout.NORTH);
        this.add(centerTabbedPane, BorderLayout.CENTER);
        this.add(returnTransitionNetworkSelector, BorderLayout.SOUTH);

    }

    /**
     * Holds no resources that need releasing.
     */
    @Override
    public void release()
    {

    }

    @Override
    public void updatePanel()
    {
        // Index 0 is the only tab added, the most-likely-trails tab.
        centerTabbedPane.setSelectedIndex(0);
        // Same effect as setSelectedStateNodeset, using the controller's current state nodeset
        // selection.
        mostLikelyTrailsPanel.setTargetNodeIds(controller.getAllNodeIds(controller.getSelectedStateNodeset()));
        clear();
    }

    @Override
    public boolean validateUserInput()
    {
        // Always accepts, since the spinners and checkboxes cannot hold out-of-range values.
        return true;
    }
}
