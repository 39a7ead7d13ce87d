/*
 * Lets the user pick one report, either from a drop-down of reports or from a "Categories" split
 * button whose menu is built afresh each time it opens. Both paths go through handleSelectionEvent
 * into setSelectedReport, which stores the report, can move the combo box to it, and tells each
 * registered ChangeListener. The combo box is empty until populate is called, and populate also
 * selects its first entry. While setSelectedReport moves the combo box, the item listener is
 * detached, so that move does not raise a second selection.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.ReportsUtilities;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.SplitButton;

import info.clearthought.layout.TableLayout;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides and manages a drop-down list of reports for display so that a user can choose
 * to view a Measures page.
 */
public class ReportSelectorComponent extends JPanel {
    private final OraController oraController;
    private ReportChoicesComboBox reportChoicesCombo;
    private SplitButton categorySelector;

    /**
     * Reacts only to SELECTED. A combo change also raises a DESELECTED event for the previous
     * item, and that must not count as a new choice.
     */
    private final ItemListener reportComboBoxSelectionListener;
    private final ActionListener reportMenuSelectionActionListener;

    private OraReport selectedReport = null;

    public ReportSelectorComponent(OraController oraController) {
        this.oraController = oraController;

        reportComboBoxSelectionListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    handleSelectionEvent(e);
                }
            }
        };

        reportMenuSelectionActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleSelectionEvent(e);
            }
        };

        // The panel passes its own focus to the combo box, so tabbing onto this component lands in
        // the drop-down.
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Pass the focus back to the report combo box.
                reportChoicesCombo.requestFocusInWindow();
            }
        });

        createControls();
        layoutControls();
    }

    private void handleSelectionEvent(AWTEvent e) {
        OraReport report = null;
        // A menu item carries its own report. For the combo box the selected item is read instead.
        // Any other source leaves the report null.
        if (e.getSource() instanceof ReportsUtilities.ReportMenuItem) {
            // User selected a report from the Categories menu.
            report = ((ReportsUtilities.ReportMenuItem) e.getSource()).getReport();
        } else if (e.getSource() instanceof ReportChoicesComboBox) {
            // User selected a report from the drop-down list.
            report = (OraReport) reportChoicesCombo.getSelectedItem();
        }

        // The combo box is moved only for menu choices, since it already shows a report picked
        // from it.
        setSelectedReport(report, e.getSource() instanceof ReportChoicesComboBox == false, true);
    }

    /**
     * Populates the combo box with reports and then selects the first report.
     */
    public void populate() {
        reportChoicesCombo.populate();

        // An empty list selects nothing and fires no event, so selectedReport stays as it was.
        if (reportChoicesCombo.getItemCount() > 0) {
            setSelectedReport((OraReport) reportChoicesCombo.getItemAt(0), true, true);
        }
    }

    public void updateMostRecentlyUsedOrder() {
        reportChoicesCombo.updateMostRecentlyUsedOrder();
    }

    public String getPreferenceString() {
        return reportChoicesCombo.getPreferenceString();
    }

    public void addChangeListener(ChangeListener value) {
        listenerList.add(ChangeListener.class, value);
    }

    public void removeChangeListener(ChangeListener value) {
        listenerList.remove(ChangeListener.class, value);
    }

    public OraReport getSelectedReport() {
        return selectedReport;
    }

    public void setSelectedReport(OraReport report, boolean updateCombo, boolean fireEvent) {
        this.selectedReport = report;

        if (updateCombo) {
            // Without detaching, setSelectedItem would raise SELECTED, re-enter
            // handleSelectionEvent and notify listeners twice.
            reportChoicesCombo.removeItemListener(reportComboBoxSelectionListener);
            reportChoicesCombo.setSelectedItem(report);
            reportChoicesCombo.addItemListener(reportComboBoxSelectionListener);
        }

        if (fireEvent) {
            Object[] listeners = listenerList.getListeners(ChangeListener.class);
            // Each listener gets its own ChangeEvent whose source is this panel, not the combo box
            // or menu item.
            for (Object listener : listeners) {
                ((ChangeListener) listener).stateChanged(new ChangeEvent(this));
            }
        }
    }

    private void createControls() {
        reportChoicesCombo = new ReportChoicesComboBox(oraController);
        reportChoicesCombo.addItemListener(reportComboBoxSelectionListener);

        categorySelector = new SplitButton("Categories");
        // The callback below rebuilds the menu from the current category map whenever the menu is
        // built, so it reflects the reports available at that moment.
        categorySelector.setAlwaysDropdown(true);
        categorySelector.setEventListener(new SplitButton.EventListener() {
            public void createMenuItems() {
                createByCategoryMenuItems();
            }
        });
    }

    private void layoutControls() {
        // The combo box takes all spare width and the Categories button keeps its preferred width,
        // with a 5 px gap between them.
        double sizes[][] = {
                {TableLayout.FILL, TableLayout.PREFERRED},
                {TableLayout.PREFERRED}
        };

        TableLayout layout = new TableLayout(sizes);
        layout.setHGap(5);
        this.setLayout(layout);

        add(reportChoicesCombo, "0,0");
        add(categorySelector, "1,0");
    }

    private void createByCategoryMenuItems() {
        // Old items are cleared first because this runs each time the menu is built, and items
        // would otherwise pile up.
        categorySelector.clearMenuItems();

        // Add a menu for each report category
        Map<OraReport.Category, List<OraReport>> categorizedReports = ReportsUtilities.createCategoryToReportMap(oraController);
        for (Map.Entry<OraReport.Category, List<OraReport>> entry : categorizedReports.entrySet()) {
            JMenu menu = new JMenu(entry.getKey().toString());
            populateMenu(entry.getValue(), menu);

            categorySelector.addMenuItem(menu);
        }

        // Add a 'Show me everything' menu item
        categorySelector.addMenuItem(new ReportsUtilities.ReportMenuItem(oraController.getOraMeasuresModel().getReport("riskCategories"), "Show me everything (All Measures)", reportMenuSelectionActionListener));
    }

    /**
     * Adds each report in {@code reports} to {@code menu}.
     *
     * @param reports The reports to add.
     * @param menu    The menu to add {@code reports} to.
     */
    private void populateMenu(List<OraReport> reports, JMenu menu) {
        // Every item shares reportMenuSelectionActionListener, which identifies the choice from
        // the event source rather than from the listener.
        for (OraReport report : reports) {
            ReportsUtilities.ReportMenuItem reportMenu = new ReportsUtilities.ReportMenuItem(report, reportMenuSelectionActionListener);
            menu.add(reportMenu);
        }
    }

}
