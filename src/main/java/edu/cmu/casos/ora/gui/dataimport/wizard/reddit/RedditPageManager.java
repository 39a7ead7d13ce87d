/*
 * Reddit step of the import wizard. It gives the shared title/body flow a RedditImporter. Once the
 * base parameters are accepted, it adds the file-format choice and the created_utc date settings
 * from RedditPage.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.reddit;

import edu.cmu.casos.dataimport.parsers.AbstractGraphImporterTitleBody;
import edu.cmu.casos.dataimport.reddit.RedditImporter;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.AbstractTitleBodyPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.ora.gui.wizard.WizardManager;

public class RedditPageManager extends AbstractTitleBodyPageManager {

    public RedditPageManager(OraController oraController, String title, SelectMetaMatrixPageManager parentManager,
                             WizardManager wizardManager) {
        super(oraController, title, parentManager, wizardManager);
    }

    @Override
    protected AbstractGraphImporterTitleBody createImporter() {
        return new RedditImporter();
    }

    @Override
    protected boolean setImportParameters(AbstractGraphImporterTitleBody graphImporter) {
        // A base failure returns early, so no Reddit-specific settings are applied.
        if (!super.setImportParameters(graphImporter)) {
            return false;
        }
        // The cast holds because createImporter in this class returns a RedditImporter.
        RedditImporter redditImporter = (RedditImporter) graphImporter;
        // Either auto-detect is switched on or an explicit format is set; the format setter is
        // never called in the auto-detect case.
        if (this.getPageComponent().isAutoDetectFileFormat()) {
            redditImporter.setAutoDetectFileFormat(true);
        } else {
            redditImporter.setFileFormat(this.getPageComponent().getSelectedFileFormat());
        }
        // This may pass null, which getCreatedDateInfo returns when aggregation is off.
        redditImporter.setDateInfo(this.getPageComponent().getCreatedDateInfo());
        return true;
    }

    @Override
    public RedditPage getPageComponent() {
        // The page is created and lazily initialized only once. The cast below relies on the field
        // holding the RedditPage created here.
        if (titleBodyPage == null) {
            titleBodyPage = new RedditPage(this);
            titleBodyPage.lazyInitialize();
        }
        return (RedditPage) titleBodyPage;
    }
}
