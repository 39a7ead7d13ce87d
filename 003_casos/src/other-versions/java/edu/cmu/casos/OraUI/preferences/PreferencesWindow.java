/*
 * Dialog that holds every preference page and drives all of them through IPreferencesPanel.
 * Opening the dialog loads stored values into each page, and Apply and Close runs apply, then
 * save, on each page. Cancel reloads the stored values, so unsaved edits are dropped. Pages whose
 * content has not been created are skipped in every loop, since their widgets do not exist yet.
 */
package edu.cmu.casos.OraUI.preferences;

import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.preferences.customReports.CustomReportPanel;
import edu.cmu.casos.OraUI.preferences.reports.ReportFormattingPanel;
import edu.cmu.casos.OraUI.preferences.reports.ReportSelectionPanel;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog showing the preference pages, one category per page.
 * 
 */
public class PreferencesWindow extends MultiplePageCasosDialog
{
	/**
	 * This order sets the order in which pages are applied and saved, and it differs from the
	 * display order passed to setPages.
	 */
	private final List<IPreferencesPanel> preferencesPanelList = new ArrayList<IPreferencesPanel>();

	public PreferencesWindow(OraFrame frame,PreferencesModel model) {
		super(frame, 2);
		this.setTitle("Preferences");
		setBannerTitle("View and Change Preferences");
		setBannerSubTitle("Select a category of preferences on the left and assign them on the right." +
		" Preferences from all the categories will be applied at once with the Apply and Close button.");
		setApplyButtonText("Apply and Close");
		setCloseButtonText("Cancel");
		setVisibleAfterApply(false);

		GeneralPanel generalPanel = new GeneralPanel(frame.getController());
		ReportSelectionPanel reportsPanel = new ReportSelectionPanel(frame.getController());
		ReportFormattingPanel reportFormattingPanel = new ReportFormattingPanel(frame.getController());
		DataPanel data = new DataPanel(frame.getController());
		CustomReportPanel customReportsPanel = new CustomReportPanel(frame.getController());
		MeasuresPanel measuresPanel = new MeasuresPanel(frame.getController());

		preferencesPanelList.add(reportFormattingPanel);
		preferencesPanelList.add(reportsPanel);
		preferencesPanelList.add(generalPanel);
		preferencesPanelList.add(data);
		preferencesPanelList.add(customReportsPanel);
		preferencesPanelList.add(measuresPanel);
		setPages(generalPanel, data, measuresPanel, reportFormattingPanel, reportsPanel, customReportsPanel);
	}

	protected void setDefaultBounds()
	{
		this.setBounds(0, 0, 600, 700);
	}

	protected void dialogOpened() {
		this.load();
	}

	private void load() {
		for(IPreferencesPanel page: this.preferencesPanelList) {
			if (!page.isCreated()) continue;
			page.load();
		}
	}

	protected void applyClicked() {
		for(IPreferencesPanel prefPage: this.preferencesPanelList) {
			if (!prefPage.isCreated()) continue;
			prefPage.apply();
			// apply runs before save, so the program takes up the values before they are stored.
			prefPage.save();
		}
	}

	protected void closeClicked()
	{
		// Reloading overwrites the user's edits with the stored values, so the next opening shows
		// what was last saved.
		for(IPreferencesPanel page: this.preferencesPanelList) {
			if (!page.isCreated()) continue;
			page.load();
		}
	}
}
