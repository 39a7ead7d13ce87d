/*
 * Base for the optimizer wizard pages: a report panel that keeps the OptimizerModel passed in, so
 * each page reads and writes the same settings.
 */
package edu.cmu.casos.ora.gui.reports.panels.optimizer;

import edu.cmu.casos.ora.gui.reports.panels.AbstractReportPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.Window;

public class OptimizerPanel extends AbstractReportPanel {

    private OptimizerModel model;

    public  OptimizerPanel(OldWizardMainPanel wizard, Window owner, OptimizerModel model) {
        super(wizard, owner);
        this.model = model;
    }

    public OptimizerModel getOptimizerModel() {
        return model;
    }

}
