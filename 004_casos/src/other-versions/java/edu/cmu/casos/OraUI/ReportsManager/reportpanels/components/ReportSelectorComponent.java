/*
 * Combines a report combo box with a "By category" drop-down button into one horizontal selector
 * that holds the current report and notifies registered ChangeListeners when it changes. Both
 * controls feed the same reportSelectionListener, which takes the report from whichever control
 * fired and passes it to setSelectedReport. setSelectedReport is the single place that stores the
 * report, syncs the combo and fires change events. The category menu is built from the
 * controller's reports when the button asks for its items.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.ReportsUtilities;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.SplitButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class ReportSelectorComponent extends Box {

	private final OraController oraController;
	private ReportChoicesComboBox reportChoicesCombo;
	private SplitButton categorySelector;
	private final ActionListener reportSelectionListener;

	private OraReport selectedReport = null;

	public ReportSelectorComponent(OraController oraController) {
		super(BoxLayout.X_AXIS);

		this.oraController = oraController;

		// Must be assigned before createControls runs, because createControls registers this
		// listener on the combo and the category menu items.
		reportSelectionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				OraReport oraReport = null;
				if (e.getSource() instanceof ReportsUtilities.ReportMenuItem) {
					ReportsUtilities.ReportMenuItem reportMenuItem = (ReportsUtilities.ReportMenuItem) e.getSource();
					oraReport = reportMenuItem.getReport();
				} else if (e.getSource() instanceof ReportChoicesComboBox) {
					oraReport = (OraReport) reportChoicesCombo.getSelectedItem();
				}

				setSelectedReport(oraReport, true);
				// Returns keyboard focus to the combo, also after a pick from the category menu.
				reportChoicesCombo.requestFocusInWindow();
			}
		};

		createControls();
		layoutControls();
	}

	public void populate() {
		reportChoicesCombo.populate();
		// DefaultComboBoxModel selects its first item when given a non-empty array, so after a
		// refill this reports that item to listeners even though the user chose nothing.
		setSelectedReport((OraReport) reportChoicesCombo.getSelectedItem(), true);
	}

	public void updateMostRecentlyUsedOrder() {
		reportChoicesCombo.updateMostRecentlyUsedOrder();
	}

	public String getPreferenceString() {
		return reportChoicesCombo.getPreferenceString();
	}

	public void addChangeListener(ChangeListener l) {
		// listenerList is the EventListenerList inherited from JComponent; add, remove and the
		// firing loop in setSelectedReport all share it.
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	public OraReport getSelectedReport() {
		return selectedReport;
	}

	public void setSelectedReport(OraReport selectedReport, boolean triggerEvent) {
		this.selectedReport = selectedReport;
		// JComboBox.setSelectedItem fires an action event, so detaching the listener around it
		// keeps that event from re-entering this method and firing the change listeners a second
		// time.
		reportChoicesCombo.removeActionListener(reportSelectionListener);
		reportChoicesCombo.setSelectedItem(selectedReport);
		reportChoicesCombo.addActionListener(reportSelectionListener);

		if (triggerEvent) {
			// Each listener gets a new ChangeEvent with this component as source; with
			// triggerEvent false only the field and the combo change.
			Object[] listeners = listenerList.getListeners(ChangeListener.class);
			for (int i = 0; i < listeners.length; i++) {
				ChangeListener changeListener = (ChangeListener) listeners[i];
				changeListener.stateChanged(new ChangeEvent(this));
			}
		}
	}

	private void createControls() {
		// Report choices combo box
		reportChoicesCombo = new ReportChoicesComboBox(oraController);
		reportChoicesCombo.addActionListener(reportSelectionListener);

		// Category selection
		categorySelector = new SplitButton("By category ");
		categorySelector.setAlwaysDropdown(true);

		categorySelector.setEventListener(new SplitButton.EventListener() {
			@Override
			public void createMenuItems() {
				createByCategoryMenuItems();
			}
		});

	}

	private void layoutControls() {
		add(reportChoicesCombo);
		add(Box.createHorizontalStrut(5));
		add(categorySelector);
	}

	private void createByCategoryMenuItems() {
		// Old items are cleared first so repeated calls do not pile up duplicate submenus.
		categorySelector.clearMenuItems();

		// One submenu for each category
		Map<OraReport.Category, List<OraReport>> categoryToReportMap = ReportsUtilities.createCategoryToReportMap(oraController);
		for (Map.Entry<OraReport.Category, List<OraReport>> entry : categoryToReportMap.entrySet()) {
			JMenu menu = new JMenu(entry.getKey().toString());
			populateMenu(entry.getValue(), menu);
			categorySelector.addMenuItem(menu);
		}

		// show me everything
		OraReport report = oraController.getOraMeasuresModel().getReport("riskCategories");
		categorySelector.addMenuItem(new ReportsUtilities.ReportMenuItem(report, "Show me everything (All Measures)", reportSelectionListener));

	}

	private void populateMenu(List<OraReport> reports, JMenu menu) {
		// Each item carries the shared listener, so clicking it selects that report via
		// setSelectedReport.
		for (OraReport report : reports)
			menu.add(new ReportsUtilities.ReportMenuItem(report, reportSelectionListener));
	}

}
