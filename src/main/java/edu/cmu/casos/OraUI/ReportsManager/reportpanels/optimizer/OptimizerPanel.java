package edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.Window;

/**
 * Base for the optimizer wizard pages, holding the one OptimizerModel that every page reads and
 * writes.
 */
public class OptimizerPanel extends AbstractReportPanel {

    OptimizerModel model;

    public OptimizerPanel(OldWizardMainPanel fatherDialog, Window frame, OptimizerModel model) {
        super(fatherDialog, frame);
        this.model = model;
    }

    public OptimizerModel getOptimizerModel() {
        return model;
    }

}
