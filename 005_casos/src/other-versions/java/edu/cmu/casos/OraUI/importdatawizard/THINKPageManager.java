/*
 * Builds a Dynamic Meta-Network from THINK chat data and adds it to the application's dataset. The
 * page collects two inputs: a header table file and a folder of per-message body files.
 * clickFinish passes both to ThinkChatroomConverter, gives the result a fixed id and adds it to
 * the dataset model. Errors are shown in a dialog, and the busy cursor is cleared in every case.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SavePanel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.TableResultsFileChooserTextField;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.parsers.ThinkChatroomConverter;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class THINKPageManager extends WizardPageManager {
    protected THINKThesaurusPage thinkPage;
    protected WizardManager wizardManager;

    /**
     * Shown at the top of the page so the user knows the expected input layout before picking the
     * files.
     */
    private static final String INSTRUCTIONS = "<html>" +
            "THINK data consists of a collection of messages, each of which has a header and a body. " +
            "The header is parsed from a single Excel/CSV file. The bodies are assumed to have been processed in AutoMap into a single directory " +
            "containing one dynetml file per message. The body filenames must be the message id. " +
            "The output is a Dynamic Meta-Network add to ORA-NetScenes.";

    public THINKPageManager(OraController oraController, String id, WizardPageManager previousPage,
                                WizardManager wizardManager) {
        super(oraController, id, previousPage);
        this.wizardManager = wizardManager;
    }

    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
        return (SelectMetaMatrixPageManager) getPreviousPage();
    }

    @Override
    public boolean clickFinish() {
        // A new converter is made for each finish, so no parse state carries over from an earlier
        // attempt.
        ThinkChatroomConverter converter = new ThinkChatroomConverter();
        try {
            // The cursor is set inside the try, so the finally block clears it even when setting
            // up the parse throws.
            BusyCursor.set(oraController.getOraFrame());
            DynamicMetaNetwork dynamicMetaNetwork = converter.parse(thinkPage.getHeaderFileName(), thinkPage.getBodyFolderName());
            // Every import gets this same id, so importing twice leaves two networks with the same
            // id in the dataset.
            dynamicMetaNetwork.setId("THINK Chatroom");
            // Reached only when the parse returned without throwing; on any exception nothing is
            // added.
            oraController.getDatasetModel().add(dynamicMetaNetwork);
        } catch (Exception e) {
            // With a null parent the dialog is not tied to the main frame. The exception text is
            // appended after a line break.
            JOptionPane.showMessageDialog(null,
                    "<html>An unexpected error occured. Some or all of the attributes may not have been loaded." + "<br>" + e.getMessage(),
                    "Unexpected Error",
                    JOptionPane.ERROR_MESSAGE);
            // Returns true after an error as well, so clickFinish reports true on every path.
            return true;
        } finally {
            BusyCursor.clear(oraController.getOraFrame());
        }

        return true;
    }

    @Override
    public void clickNext() {
    }

    @Override
    public void finishActionPerformed() {
        clickFinish();
    }

    @Override
    public void resetWizardManager() {
        wizardManager.setFinishable(true);
    }

    /**
     * Built on first request and reused, so clickFinish depends on this having run first.
     */
    public JComponent getPageComponent() {
        if (thinkPage == null) {
            thinkPage = new THINKThesaurusPage();
        }
        return thinkPage;
    }

    /**
     * GUI for choosing the header file and the body directory.
     */
    private class THINKThesaurusPage extends JComponent {
        private TableResultsFileChooserTextField headerFileChooser;
        private SavePanel.DirectoryBrowser bodyFolderChooser;

        THINKThesaurusPage() {
            createControls();
            layoutControls();
        }

        /**
         * Whatever the header chooser currently holds, with no check that a file was picked.
         */
        public String getHeaderFileName() {
            return headerFileChooser.getFilename();
        }

        /**
         * The browser is built with the preferences model, which it receives at construction.
         */
        public String getBodyFolderName() {
            return bodyFolderChooser.getDirectoryName();
        }

        private void createControls() {
            headerFileChooser = new TableResultsFileChooserTextField(oraController);
            headerFileChooser.setLabel("Select a header file: ");
            bodyFolderChooser = new SavePanel.DirectoryBrowser(oraController.getPreferencesModel());
            bodyFolderChooser.setTitle("Select a Body Directory");
        }

        protected void layoutControls() {
            setLayout(new BorderLayout());
            Box vbox = Box.createVerticalBox();
            vbox.add(WindowUtils.alignLeft(INSTRUCTIONS));
            vbox.add(Box.createVerticalStrut(15));
            vbox.add(WindowUtils.alignLeft(headerFileChooser));
            vbox.add(Box.createVerticalStrut(10));
            // Wraps the directory browser with its own label, because the browser itself only gets
            // a dialog title.
            vbox.add(WindowUtils.alignLeft(new LabeledComponent("Select a body directory: ", bodyFolderChooser)));
            add(vbox, BorderLayout.NORTH);
        }
    }
}
