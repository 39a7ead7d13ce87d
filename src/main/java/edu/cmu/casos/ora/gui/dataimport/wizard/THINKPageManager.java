/*
 * Builds a wizard page that asks for a message-header table file and a folder of per-message body
 * files. On Finish it passes both paths to ThinkChatroomConverter and adds the resulting
 * DynamicMetaNetwork to the controller's dataset model. The page component is created lazily by
 * getPageComponent and kept in thinkPage, and clickFinish reads the two paths back through it, so
 * the page must have been requested before Finish is handled. The inner page class is non-static
 * because its controls need the outer manager's oraController for preferences and file choosing.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.dataimport.parsers.ThinkChatroomConverter;
import edu.cmu.casos.gui.controls.DirectoryBrowser;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.database.view.TableResultsFileChooserTextField;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class THINKPageManager extends WizardPageManager {
    /**
     * Starts with html so Swing renders it as HTML; it is the only guidance on the page about the
     * expected header and body layout.
     */
    private static final String INSTRUCTIONS = "<html>THINK data consists of a collection of messages, each of which has a header and " +
            "a body. The header is parsed from a single Excel/CSV file. The bodies are assumed to have " +
            "been processed in AutoMap into a single directory containing one dynetml file per message. " +
            "The body filenames must be the message id. The output is a Dynamic Meta-Network add to ORA.";

    /**
     * Null until getPageComponent first runs; clickFinish uses it without a null check.
     */
    protected THINKThesaurusPage thinkPage;

    /**
     * Creates a new instance of <code>THINKPageManager</code>.
     */
    public THINKPageManager(OraController oraController, String id, WizardPageManager previousPageManager,
                                 WizardManager wizardManager)
    {
        super(oraController, id, previousPageManager);
        this.wizardManager = wizardManager;
    }

    /**
     * Returns the SelectMetaNetworkPageManager object.
     *
     * @return SelectMetaMatrixPageManager
     */
    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
        // Casts whatever page was passed as previousPageManager, so a previous page of any other
        // type throws ClassCastException here.
        return (SelectMetaMatrixPageManager)getPreviousPage();
    }

    /**
     * Applies wizard options when the Finish button is clicked.
     *
     * @return boolean
     */
    public boolean clickFinish() {
        ThinkChatroomConverter converter = new ThinkChatroomConverter();
        try {
            // The busy cursor is set inside the try and cleared in finally, so it is restored
            // whether parsing succeeds or throws.
            BusyCursor.set(oraController.getOraFrame());
            DynamicMetaNetwork dynamicMetaNetwork =
                    converter.parse(thinkPage.getHeaderFileName(), thinkPage.getBodyFolderName());
            // Each network imported through this page gets this same fixed id.
            dynamicMetaNetwork.setId("THINK Chatroom");
            oraController.getDatasetModel().add(dynamicMetaNetwork);
        } catch (Exception ex) {
            String msg = "An unexpected error occured. Some or all of the attributes may not have been loaded.<br>" + ex.getMessage();
            JOptionPane.showMessageDialog(null, msg, "Unexpected Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            BusyCursor.clear(oraController.getOraFrame());
        }
        // The result is true on both the success path and the error path.
        return true;
    }

    public void clickNext() {
        // do nothing
    }

    public void finishActionPerformed() {
        // Runs the same import as the Finish button path and discards its boolean.
        clickFinish();
    }

    public void resetWizardManager() {
        // Lets the wizard's Finish button become active for this page.
        wizardManager.setFinishable(true);
    }

    /**
     * Returns the page component (or panel) that is contained within the page.
     *
     * @return JComponent
     */
    public JComponent getPageComponent() {
        // Built once and reused, so the paths the user entered survive repeated calls.
        if (thinkPage == null) {
            thinkPage = new THINKThesaurusPage();
        }
        return thinkPage;
    }

    private class THINKThesaurusPage extends JComponent {

        private TableResultsFileChooserTextField headerFileChooser;
        private DirectoryBrowser bodyFolderChooser;
        

        THINKThesaurusPage() {
            // The controls must exist before layoutControls wraps them, hence this order.
            createControls();
            layoutControls();
        }

        public String getHeaderFileName() {
            return headerFileChooser.getFilename();
        }
        public String getBodyFolderName() {
            return bodyFolderChooser.getDirectoryName();
        }

        /**
         * Creates the controls for the Wizard page.
         */
        private void createControls()
        {
            headerFileChooser = new TableResultsFileChooserTextField(this, oraController);
            headerFileChooser.setLabel("Select a header file:");
            bodyFolderChooser = new DirectoryBrowser(oraController.getPreferencesModel());
            bodyFolderChooser.setTitle("Select a Body Directory");
        }

        /**
         * Lays out the controls for the Wizard page.
         */
        protected void layoutControls() {
            setLayout(new BorderLayout());
            Box controlBox = Box.createVerticalBox();

            JComponent parameterInstructions = WindowUtils.alignLeft(INSTRUCTIONS);
            controlBox.add(parameterInstructions);
            controlBox.add(Box.createVerticalStrut(15));

            JComponent headerBox = WindowUtils.wrapLeft(headerFileChooser);
            controlBox.add(headerBox);

            controlBox.add(Box.createVerticalStrut(10));

            // The directory browser gets its label from a LabeledComponent wrapper, while the
            // header chooser took its label through setLabel.
            JComponent bodyBox = WindowUtils.wrapLeft(new LabeledComponent("Select a body directory: ", bodyFolderChooser));
            controlBox.add(bodyBox);

            // NORTH keeps the stacked controls at the top at their preferred height instead of
            // stretching them to fill the page.
            add(controlBox, BorderLayout.NORTH);
        }
    }
}
