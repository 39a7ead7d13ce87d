/*
 * Serves as the base for the meta-network set operation dialogs. The constructor adds a
 * meta-network selection page and then the subclass's options page, and Apply validates the
 * current page and runs the subclass's doInBackground through BackgroundTask. When the task ends,
 * done either reports a cancel or passes the stored result to processResult, which subclasses
 * extend to add results to the dataset model. Because the constructor calls overridable page
 * builders, any subclass field they assign must have no initializer.
 */
package edu.cmu.casos.ora.gui.mainview.setoperations;

import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.SelectMetaMatrixPage;
import edu.cmu.casos.ora.gui.mainview.setoperations.union.MetaMatrixUnionDialog;

import java.awt.Color;
import java.util.List;

import javax.swing.JOptionPane;

public abstract class MetaMatrixSetOperationDialog extends MultiplePagelistCasosDialog {

    /**
     * Assigned during the constructor and refilled by populate each time the dialog opens.
     */
    protected SelectMetaMatrixPage selectMetaNetworksPage;

    /**
     * The selection page is added before the options page, so it is the first page in the list.
     */
    public MetaMatrixSetOperationDialog(OraFrame frame, String title) {
        super(frame, 2);
        setTitle(title);
        getContentPane().setBackground(Color.white);

        // create the select meta-networks page
        createAndAddSelectMetaNetworksPage();

        // create the options page
        createAndAddOptionsPage();
    }

    protected void createAndAddSelectMetaNetworksPage() {
        selectMetaNetworksPage = new SelectMetaMatrixPage(super.getOraController()) {
            // Defers to MetaMatrixUnionDialog.validateMetaMatrixTypes with this dialog and the
            // checked meta-networks; its result decides whether the page may proceed.
            public boolean validateControlState() {
                return MetaMatrixUnionDialog.validateMetaMatrixTypes(
                        MetaMatrixSetOperationDialog.this,
                        getSelectedMetaMatrixList()
                );
            }

        };
        super.addPageList(
                "Select Meta-Networks",
                getSelectMetaNetworksSubTitle(),
                selectMetaNetworksPage
        );
    }

    /**
     * Overridable and called from the constructor, so an override must not rely on the subclass's
     * instance fields.
     */
    protected String getSelectMetaNetworksSubTitle() {
        return "Select the meta-networks to use.";
    }

    public abstract void createAndAddOptionsPage();

    /**
     * Performs the operation in the background, returning the result Object.
     *
     * @return result of operation.
     */
    public abstract Object doInBackground() throws Exception;

    protected boolean processResult(Object result) {
        // Any run that leaves a null result ends here with one error message, including a
        // doInBackground that throws before the result is assigned.
        if (result == null) {
            JOptionPane.showMessageDialog(
                    this,
                    "<html>There was an unexpected error, and the operation was not completed.",
                    "Unexpected Error",
                    JOptionPane.ERROR_MESSAGE
            );
            return false;
        }
        return true;
    }

    protected void setDefaultBounds() {
        setBounds(0, 0, 400, 500);
    }

    protected void dialogOpened() {
        super.dialogOpened();
        // Refreshes the meta-network list on every open so it reflects the current dataset.
        this.selectMetaNetworksPage.populate();
    }

    protected void applyClicked() {
        // Only the page now showing is validated before the task starts.
        if (getCurrentPage().validateControlState()) {
            new BackgroundTask(this).execute();
        }
    }

    /**
     * Empty override: nothing extra happens on close.
     */
    protected void closeClicked() {
    }

    public List<MetaMatrix> getSelectedMetaMatrixList() {
        return selectMetaNetworksPage.getSelectedMetaMatrixList();
    }

    class BackgroundTask extends UI_SimpleProgressTask<Object, Void> {
        private final MetaMatrixSetOperationDialog parent;
        /**
         * Stays null until doInBackground returns, so a thrown exception leaves null for
         * processResult.
         */
        private Object result;

        public BackgroundTask(MetaMatrixSetOperationDialog parent) {
            super(parent, parent.getTitle(), "working...");
            this.parent = parent;
        }

        protected Object doInBackground() throws Exception {
            result = parent.doInBackground();
            return result;
        }

        protected void done() {
            // A canceled task shows only the cancel message; processResult is not called.
            if (isCanceled()) {
                JOptionPane.showMessageDialog(
                        this.getParent(),
                        "<html>The operation was canceled.",
                        "Canceled",
                        JOptionPane.INFORMATION_MESSAGE
                );
            } else if (parent.processResult(result)) {
                JOptionPane.showMessageDialog(
                        MetaMatrixSetOperationDialog.this,
                        "The operation completed successfully.",
                        "Success",
                        JOptionPane.INFORMATION_MESSAGE
                );
                // Dialogs that set visible-after-apply stay open for another run; all others close
                // after success.
                if (!parent.isVisibleAfterApply()) {
                    parent.close();
                }
            }
        }
    }
}
