/*
 * Lists every meta-matrix of the loaded dataset in a checkbox selector and rebuilds the wizard's
 * second step each time the checked set changes. The selector's listener calls update on the
 * manager. update reads the selection count from the panel and either clears the next page, when
 * nothing is checked, or installs a new ReportSelectionPage2Manager holding the checked
 * meta-matrices. In both cases it then resets the dialog's page. Finishing stays disabled here
 * because both the constructor and resetWizardManager switch it off.
 */
package edu.cmu.casos.OraUI.reportselectionwizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.reportselectionwizard.ReportSelectorReportStyle.SelectionType;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * First page of the report selection wizard. Lets the user select the
 * meta-matrices from the dataset model that the reports should be run on.
 */
public class ReportSelectionPage1Manager extends WizardPageManager {

    private final ReportSelectionWizardDialog wizardDialog;

    private final ReportSelectionPage1 reportSelectionPage;

    public ReportSelectionPage1Manager(OraController oraController, ReportSelectionWizardDialog wizardDialog)
    {
        super(oraController, "Report Selection Wizard", null);
        this.wizardDialog = wizardDialog;
        // The panel takes the controller from this manager in its own constructor, so it is built
        // after the super call.
        reportSelectionPage = new ReportSelectionPage1(this);

        this.wizardDialog.getWizardManager().setFinishable(false);
    }

    @Override
    public boolean clickFinish()
    {
        // Returns true, but the constructor and resetWizardManager keep finishing disabled on this
        // page.
        return true;
    }

    private void reset()
    {
    }

    public void setSelectionType(SelectionType selectionType) {    }
    
    public Object getPageConstraint() {
        trace.out("center");
        return BorderLayout.CENTER;
    }

    public ReportSelectionPage1 getPageComponent()
    {
        return reportSelectionPage;
    }

    /**
     * Not applicable to wizard steps
     */
    public void finishActionPerformed() {
    }

    public void clickCancel() {

    }

    public void clickBack() {
    }

    @Override
    public void resetWizardManager()
    {
        reset();
        wizardDialog.getWizardManager().setFinishable(false);
    }

    @Override
    public void clickNext() {
    }

    /**
     * Panel in which the user selects the meta-matrices; every selection
     * change updates the next page of the wizard.
     */
    public class ReportSelectionPage1 extends JPanel {

        private final ReportSelectionPage1Manager manager;
        private final OraController oraController;
        private CheckboxItemSelector<MetaMatrix> matrixSelector;

	    public ReportSelectionPage1(ReportSelectionPage1Manager manager)
        {
            this.manager = manager;
            this.oraController = manager.getOraController();
            initUI();
        }

        private void initUI()
        {
            final EmptyBorder eb = new EmptyBorder(4, 4, 4, 4);
            this.setBorder(eb);
            setLayout(new BorderLayout());
            final Box box = new Box(BoxLayout.Y_AXIS);
            final JLabel intro = new JLabel("<html>This wizard will help you select the most appropriate ORA reports,<br>" +
                    "for your data, based on the type of data you have loaded.<br><br>");
            box.add(intro);
            WindowUtils.alignLeft(intro);

            final JLabel instruction = new JLabel("<html>" +
                    "Select one or more meta-matrices below to begin.<br>");
            box.add(instruction);
            WindowUtils.alignLeft(instruction);

            add(box, BorderLayout.NORTH);

            // create the item selector
            final List<MetaMatrix> metaMatrices = oraController.getDatasetModel().getMetaMatrixSeries().asList();
            matrixSelector = new CheckboxItemSelector<MetaMatrix>(BorderLayout.EAST);

            matrixSelector.setPreferredSize(new Dimension(300, 400));
            final ItemSelector.Parameters parameters = new ItemSelector.Parameters();
            // The default selection is true only when the dataset holds exactly one meta-matrix.
            // Items keep the dataset's order because sorting is turned off.
            parameters.defaultSelectionValue = (metaMatrices.size() == 1);
            parameters.sortItems = false;
            matrixSelector.initialize(parameters, metaMatrices);
            // Clears every checkbox after initialization, so the page starts with nothing checked
            // whatever the default was. The listener is added only afterwards, so this clearing
            // cannot call update while reportSelectionPage is still unassigned in the manager's
            // constructor.
            matrixSelector.setAllSelected(false);

            WindowUtils.alignLeft(matrixSelector);
            add(matrixSelector, BorderLayout.CENTER);
            // add listener.
            matrixSelector.addSelectionListener(new ItemSelector.SelectionListener<MetaMatrix>() {
                public void selectionChanged(MetaMatrix item)
                {
                    manager.update();
                }
            });
        }

        /**
         * Counts the checked items; update uses the count to choose between no next page and a new
         * page 2.
         */
        public int getSelectionCount() {
            return matrixSelector.getSelectedItems().size();
        }

        public List getSelectedMetaMatrices() {
            return matrixSelector.getSelectedItems();
        }

    }

    public void update()
    {
        // Example: with 2 meta-matrices checked, the count is 2 and a page 2 holding both is
        // built. Unchecking both brings the count to 0, and the next page is set to null.
        final int selectionCount = reportSelectionPage.getSelectionCount();
        trace.out("count = " + selectionCount);

        if (selectionCount == 0) {
            setNextPage(null);
        } else {
            // A new page 2 is built on every change, so any answer already given on the old page 2
            // is dropped along with it.
            setNextPage(new ReportSelectionPage2Manager(oraController, "Page 2", this, reportSelectionPage.getSelectedMetaMatrices(), wizardDialog));
        }
        wizardDialog.resetPage();
    }

}
