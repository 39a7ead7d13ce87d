/*
 * Manages the wizard's second page, where the user picks either exact matching on checked
 * attribute columns or range matching on the values of one attribute. The controller reads that
 * choice through isEqualsPredicate, isRangePredicate and the predicate getters, and clickFinish
 * runs the query. resetWizardManager builds the page once, refills both controls from the
 * controller's attribute columns and enables Finish.
 */
package edu.cmu.casos.OraUI.importdatawizard.matchQuery;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class MatchQuerySecondPageManager extends WizardPageManager {

    MatchQueryController matchQueryController;
    protected WizardManager wizardManager;
    protected SecondPage secondPage;

    public MatchQuerySecondPageManager(OraController oraController, String thePageName, WizardPageManager previousPageManager,
                                       WizardManager wizardManager, MatchQueryController matchQueryController) {
        super (oraController, thePageName, previousPageManager);
        this.wizardManager = wizardManager;
        this.matchQueryController = matchQueryController;
    }

    public boolean isEqualsPredicate () {
        // The ButtonGroup in SecondPage makes the two buttons exclusive, with exact match selected
        // at the start, so exactly one of these two checks is true.
        return (secondPage.exactMatchButton.isSelected());
    }

    public List<EqualsPredicate> getEqualsPredicateList() {
        return secondPage.exactMatchControl.createEqualsPredicates();
    }

    public boolean isRangePredicate () {
        return (secondPage.rangeMatchButton.isSelected());
    }
    public RangePredicate getRangePredicate () {
        // Null while no attribute is chosen in the range control.
        return secondPage.rangeMatchControl.createRangePredicate();
    }

    public boolean clickFinish () {
        // Returns true only when the query completes; any exception is shown in an error dialog
        // and false is returned.
        try {
            matchQueryController.runQuery();
            return true;
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null,
                    "Failed to execute the match query: " + e.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        return false; // Failed
    }

    public void clickNext () {
    }

    public void finishActionPerformed() {
        // The result of clickFinish is dropped here.
        clickFinish();
    }

    public void resetWizardManager() {
        getPageComponent();
        // Runs on every reset, so the column lists follow any change made on the first page since
        // the last visit.
        secondPage.initialize();
        wizardManager.setFinishable (true);
    }

    public JComponent getPageComponent () {
        if (secondPage == null) {
            secondPage = new SecondPage();
        }
        return secondPage;
    }

    //
    // THE 2ND PAGE - DEFINE THE MATCHING CRITERIA.
    //
    class SecondPage extends JPanel {
        /**
         * Read directly by the enclosing manager's isEqualsPredicate, isRangePredicate and
         * predicate getters.
         */
        protected JRadioButton exactMatchButton;
        protected ExactMatchControl exactMatchControl;
        protected JRadioButton rangeMatchButton;
        protected RangeMatchControl rangeMatchControl;

        public SecondPage () {
            createControls();
            layoutControls();
        }

        public void initialize () {
            // Populate value selectors
            List<Column> columnList = matchQueryController.getColumnList();
            exactMatchControl.initialize(columnList);
            rangeMatchControl.initialize(columnList);
        }

        protected void createControls() {
            exactMatchButton = new JRadioButton("Link entities that have matching values for the attributes:", true);
            exactMatchControl = new ExactMatchControl();
            // The 25-pixel left border indents each control under its radio button.
            exactMatchControl.setBorder(new EmptyBorder(0,25, 0, 0));
            rangeMatchButton = new JRadioButton("Link entities that match the attribute values:");
            // The range control gets the controller so it can load the distinct values of a chosen
            // column from the file.
            rangeMatchControl = new RangeMatchControl(matchQueryController);
            rangeMatchControl.setBorder(new EmptyBorder(0,25,0,0));
        }

        protected void layoutControls () {
            Box hbox = Box.createVerticalBox();
            hbox.add(WindowUtils.alignLeft(exactMatchButton));
            hbox.add(WindowUtils.alignLeft(exactMatchControl));
            hbox.add(WindowUtils.alignLeft(rangeMatchButton));
            hbox.add(WindowUtils.alignLeft(rangeMatchControl));

            this.setLayout(new BorderLayout());
            this.add(hbox, BorderLayout.NORTH);

            // Define the enabled/disabled behavior of the radio buttons and panels.
            new ButtonTriggerEnable(exactMatchButton).addReceiver(exactMatchControl);
            new ButtonTriggerEnable(rangeMatchButton).addReceiver(rangeMatchControl);

            // Grouping makes selecting one button clear the other.
            ButtonGroup group = new ButtonGroup();
            group.add(exactMatchButton);
            group.add(rangeMatchButton);
        }

    }
}
