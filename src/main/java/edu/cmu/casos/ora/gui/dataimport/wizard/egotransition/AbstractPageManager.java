package edu.cmu.casos.ora.gui.dataimport.wizard.egotransition;

import edu.cmu.casos.dataimport.egotransition.Parameters;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A page of the ego transition network wizard: its controls sit on page and fill the import
 * parameters.
 */
public abstract class AbstractPageManager extends WizardPageManager {
    protected final EgoTransitionNetworkController controller;
    protected final JPanel page = new JPanel(new BorderLayout());

    public AbstractPageManager(EgoTransitionNetworkController controller, WizardPageManager previousPage, WizardManager wizardManager) {
        // Every page of this wizard shares this title.
        super(controller.getOraController(), "Ego Transition Networks", previousPage);
        this.controller = controller;
        setWizardManager(wizardManager);
    }

    /**
     * Called when the file's header list has been rebuilt.
     */
    public abstract void headerListModelChanged();

    /**
     * Writes this page's choices into the import parameters.
     */
    public abstract void populateControls(Parameters parameters);

    /**
     * Subclasses add their controls to page; the same panel is returned on each call.
     */
    @Override
    public JComponent getPageComponent() {
        return page;
    }

    /**
     * These pages do nothing on finish or next, and clickFinish always returns false.
     */
    @Override
    public void finishActionPerformed() {
    }

    @Override
    public void clickNext() {
    }

    @Override
    public boolean clickFinish() {
        return false;
    }
}
