/*
 * Builds the save step of the report wizard as a two-page list: a save page that holds the output
 * filename, path, formats and meta-network options, then a final preferences page for report
 * formatting. Nearly every public method forwards to the save page, so callers read the user's
 * save choices through this panel. The preferences page creates its formatting panel only in
 * lazyInitialize, writes it back on validation and reloads it in updatePanel, so updatePanel
 * relies on lazyInitialize having run first.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.preferences.reports.ReportFormattingPanel;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.util.List;

public class SavePanel extends ReportPagelistPanel {
    private SavePage savePage;
    private PreferencesPage preferencesPage;

    public SavePanel(final OldWizardMainPanel wizard, final GenerateReportsDialog generateReportsDialog) {
        super(wizard, generateReportsDialog);
        // The save page is given this panel as its owner, while the preferences page needs no
        // reference because it reaches the outer instance directly.
        savePage = new SavePage(this);
        preferencesPage = new PreferencesPage();
        // Order of registration decides page order: the save page is a normal page and the
        // preferences page is added as the final one, so it always comes last.
        this.addPage(savePage);
        this.addFinalPage(preferencesPage);
    }

    public OraController getOraController() {
        return getGenerateReportsDialog().getOraController();
    }

    public void updateNextButton() {
        // Next stays enabled only while at least one output format is chosen; an empty format list
        // disables it, so the wizard cannot proceed with nothing to write.
        getNextButton().setEnabled(!getSelectedFormats().isEmpty());
    }

    public String getFilename() {
        return savePage.getFilename();
    }

    public String getPath() {
        return savePage.getPath();
    }

    public List<String> getSelectedFormats() {
        return savePage.getSelectedFormats();
    }

    public boolean isPowerPointOnlyImageSlides() {
        return savePage.isPowerPointOnlyImageSlides();
    }

    public void setFilename(final OraReport report) {
        savePage.setFilename(report);
    }

    public void setPath(final String path) {
        savePage.setPath(path);
    }

    public boolean isRunIndependentMetaNetworks() {
        return savePage.isRunIndependentMetaNetworks();
    }

    public boolean isCreateIndependentMetaNetworkDirectories() {
        return savePage.isCreateIndependentMetaNetworkDirectories();
    }

    class PreferencesPage extends PageListPanel.Page {
        private ReportFormattingPanel panel;

        public PreferencesPage() {
            super("Preferences");
        }

        public void lazyInitialize() {
            super.lazyInitialize();
            // The controller comes from the outer panel, which in turn asks the reports dialog for
            // it.
            panel = new ReportFormattingPanel(SavePanel.this.getOraController());
            setLayout(new BorderLayout());
            add(panel, BorderLayout.NORTH);

        }

        public boolean validateUserInput() {
            // The formatting panel is null until the page has been laid out, so validation still
            // passes (returns true) for a page the user never opened, with nothing saved.
            if (panel != null) {
                panel.save();
            }
            return true;
        }

        public void updatePanel() {
            // Unlike validateUserInput there is no null guard here, so calling this before
            // lazyInitialize throws a NullPointerException.
            panel.load();
        }

        public void release() {

        }
    }

    /**
     * Output formats whose toString returns a display label rather than the constant name, for
     * example PPT shows as "PowerPoint".
     */
    public enum ReportFormats {
        TEXT("Text"),
        HTML("HTML"),
        CSV("CSV"),
        JSON("JSON"),
        PPT("PowerPoint"),
        PDF("PDF");

        private String displayText;

        ReportFormats(final String displayText) {
            this.displayText = displayText;
        }

        public String toString() {
            return displayText;
        }
    }
}
