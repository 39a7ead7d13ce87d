/*
 * Lets the user pick one report either from a combo box of report choices or from a drop-down
 * button whose submenus group the reports by category, and keeps that choice in a field that
 * registered change listeners are told about. Both controls send their events to one handler,
 * which reads the report from the event source and stores it through setSelectedReport. When the
 * choice comes from a menu, the combo box is updated to show it while its own listener is
 * detached, so no second event loops back. populate fills the combo box and rebuilds the category
 * menus, clearing the old menus first.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.ora.gui.reports.ReportsUtilities;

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

public class ReportSelectorComponent extends JPanel {
    private final OraController oraController;
    private ReportChoicesComboBox reportChoicesCombo;
    private SplitButton categorySelector;

    private final ItemListener reportComboBoxSelectionListener;
    private final ActionListener reportMenuSelectionActionListener;

    /**
     * Null until a selection event or a setSelectedReport call sets it, and setSelectedReport may
     * also set it back to null.
     */
    private OraReport selectedReport = null;

    public ReportSelectorComponent(final OraController oraController) {
        super();
        this.oraController = oraController;

        // Reacts only to SELECTED item events, so the DESELECTED event a combo box fires for the
        // old item on each change is ignored and each change is handled once.
        reportComboBoxSelectionListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    handleSelectionEvent(e);
                }
            }
        };

        reportMenuSelectionActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleSelectionEvent(e);
            }
        };

        // Passes focus given to the panel on to the combo box, so focusing this component puts the
        // keyboard in the report list.
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                reportChoicesCombo.requestFocusInWindow();
            }
        });

        createControls();
        layoutControls();
    }

    /**
     * Takes the report from a category menu item or from the combo box, and any other source
     * leaves it null. The combo box is only updated when the event did not come from it, since it
     * already shows its own choice, and listeners are notified in every case.
     */
    private void handleSelectionEvent(AWTEvent event) {
        OraReport report = null;

        if (event.getSource() instanceof ReportsUtilities.ReportMenuItem) {
            report = ((ReportsUtilities.ReportMenuItem) event.getSource()).getReport();
        } else if (event.getSource() instanceof ReportChoicesComboBox) {
            report = reportChoicesCombo.getSelectedItem();
        }

        setSelectedReport(report, !(event.getSource() instanceof ReportChoicesComboBox), true);
    }

    public void populate() {
        reportChoicesCombo.populate();
        createByCategoryMenuItems();
    }

    public void updateMostRecentlyUsedOrder() {
        reportChoicesCombo.updateMostRecentlyUsedOrder();
    }

    public String getPreferenceString() {
        return reportChoicesCombo.getPreferenceString();
    }


    /**
     * Uses the listener list inherited from JComponent, which is the same list setSelectedReport
     * reads by ChangeListener class.
     */
    public void addChangeListener(ChangeListener listener) {
        this.listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        this.listenerList.remove(ChangeListener.class, listener);
    }


    /**
     * The combo box item listener is removed around setSelectedItem and added back afterwards, so
     * this programmatic change does not re-enter handleSelectionEvent and notify listeners a
     * second time. Each listener gets its own new ChangeEvent whose source is this panel.
     */
    public void setSelectedReport(OraReport report, boolean changeCombobox, boolean fireChangeEvent) {
        this.selectedReport = report;

        if (changeCombobox) {
            this.reportChoicesCombo.removeItemListener(reportComboBoxSelectionListener);
            this.reportChoicesCombo.setSelectedItem(report);
            this.reportChoicesCombo.addItemListener(reportComboBoxSelectionListener);
        }

        if (fireChangeEvent) {
            ChangeListener[] listeners = this.listenerList.getListeners(ChangeListener.class);
            for (ChangeListener l : listeners) {
                l.stateChanged(new ChangeEvent(this));
            }
        }
    }

    private void createControls() {
        reportChoicesCombo = new ReportChoicesComboBox(oraController);
        reportChoicesCombo.addItemListener(reportComboBoxSelectionListener);

        categorySelector = new SplitButton("Categories");
        categorySelector.setAlwaysDropdown(true);
    }

    public OraReport getSelectedReport() {
        return selectedReport;
    }

    private void layoutControls() {
        // The combo box fills the free width in column 0, while the category button keeps its
        // preferred width in column 1, with a 5 pixel gap between them.
        double[][] grid = {
                {TableLayout.FILL, TableLayout.PREFERRED}, // Columns
                {TableLayout.PREFERRED}                   // Rows
        };
        TableLayout layout = new TableLayout(grid);
        layout.setHGap(5);

        this.setLayout(layout);

        this.add(reportChoicesCombo, "0,0");
        this.add(categorySelector, "1,0");
    }

    private void createByCategoryMenuItems() {
        // Clearing first keeps repeated populate calls from adding duplicate entries.
        categorySelector.clearMenuItems();

        Map<OraReport.Category, List<OraReport>> categoriesMap = ReportsUtilities.createCategoryToReportMap(oraController);

        // One submenu per category, added in the map's iteration order.
        for (Map.Entry<OraReport.Category, List<OraReport>> entry : categoriesMap.entrySet()) {
            JMenu menu = new JMenu(entry.getKey().toString());
            populateMenu(entry.getValue(), menu);
            categorySelector.addMenuItem(menu);
        }

        // The report looked up under the key networkAnalysis is added as a top-level item after
        // the category submenus and labelled with its name, but only when isAvailableReport
        // accepts it.
        OraReport nwr = oraController.getOraMeasuresModel().getReport("networkAnalysis");
        if (ReportsUtilities.isAvailableReport(oraController, nwr)) {
            categorySelector.addMenuItem(new ReportsUtilities.ReportMenuItem(nwr, nwr.getName(), reportMenuSelectionActionListener));
        }

        // The button is disabled when neither a category submenu nor the top-level item was added.
        categorySelector.setEnabled(categorySelector.getMenuItemCount() > 0);
    }

    private void populateMenu(List<OraReport> reports, JMenu menu) {

        for (OraReport report : reports) {
            menu.add(new ReportsUtilities.ReportMenuItem(report, reportMenuSelectionActionListener));
        }
    }

}
