/*
 * Dialog that shows the six preference pages and drives their load, apply and save together. On
 * opening and on Cancel, every created page reloads stored values, discarding unsaved edits; Apply
 * and Close applies and then saves every created page. Pages are handled in list order, not in the
 * order they are displayed. Only the General page is initialized up front; the other pages are
 * skipped by these loops until isCreated reports true.
 */
package edu.cmu.casos.ora.gui.preferences;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.preferences.reports.CustomReportPanel;
import edu.cmu.casos.ora.gui.preferences.reports.ReportFormattingPanel;
import edu.cmu.casos.ora.gui.preferences.reports.ReportSelectionPanel;
import edu.cmu.casos.util.PreferencesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * PreferencesWindow implements a preferences dialog. Specific categories are implemented in their own pages within the
 * PreferencesWindow.
 * 
 * 
 */
public class PreferencesWindow extends MultiplePageCasosDialog {

	/**
	 * Sets the order of load, apply and save calls, which differs from the page order passed to
	 * setPages.
	 */
	private final List<IPreferencesPanel> preferencesPanelList = new ArrayList<IPreferencesPanel>();

	public PreferencesWindow(OraFrame frame, PreferencesModel preferencesModel) {
		super(frame, 2);
		setTitle("Preferences");
		setBannerTitle("View and Change Preferences");
		setBannerSubTitle("Select a category of preferences on the left and assign them on the right. Preferences from all the categories will be applied at once with the Apply and Close button.");
		setApplyButtonText("Apply and Close");
		setCloseButtonText("Cancel");
		// The dialog hides after Apply and Close.
		setVisibleAfterApply(false);

		GeneralPanel generalPanel = new GeneralPanel(frame.getController());
		ReportSelectionPanel reportSelectionPanel = new ReportSelectionPanel(frame.getController());
		ReportFormattingPanel reportFormattingPanel = new ReportFormattingPanel(frame.getController());
		DataPanel dataPanel = new DataPanel(frame.getController());
		CustomReportPanel customReportPanel = new CustomReportPanel(frame.getController());
		MeasuresPanel measuresPanel = new MeasuresPanel(frame.getController());

		preferencesPanelList.add(reportFormattingPanel);
		preferencesPanelList.add(reportSelectionPanel);
		preferencesPanelList.add(generalPanel);
		preferencesPanelList.add(dataPanel);
		preferencesPanelList.add(customReportPanel);
		preferencesPanelList.add(measuresPanel);

		// Only this page is initialized before the dialog opens.
		generalPanel.initialize();

		setPages(generalPanel, dataPanel, measuresPanel, reportFormattingPanel, reportSelectionPanel, customReportPanel);
	}

	protected void setDefaultBounds() {
		setBounds(0, 0, 600, 700);
	}

	protected void dialogOpened() {
		load();
	}

	private void load() {

		for (IPreferencesPanel panel : preferencesPanelList) {
			if (panel.isCreated()) {

				panel.load();
			}
		}

	}

	@Override
	protected void applyClicked() {
		for (IPreferencesPanel panel : preferencesPanelList) {
			if (panel.isCreated()) {
				// Each page applies and then saves before the next page is handled.
				panel.apply();
				panel.save();
			}
		}

	}

	@Override
	protected void closeClicked() {
		for (IPreferencesPanel panel : preferencesPanelList) {
			if (panel.isCreated()) {
				// Reloading discards any edits made since the last load.
				panel.load();
			}
		}

	}

}
