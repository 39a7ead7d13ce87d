/*
 * Final import-wizard page that loads one or more shapefiles into every meta-network chosen on the
 * previous page. The page component is built lazily by getPageComponent and holds a file chooser.
 * clickFinish reads the chosen filenames, takes the meta-network list from the previous page, and
 * calls GISController.loadShapefileDBF for each file and meta-network pair. Problems are reported
 * in error dialogs on the main frame and make the return value false, and the busy cursor is shown
 * while loading.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import com.linuxense.javadbf.DBFException;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.TableResultsFileChooserTextField;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class ShapefilePageManager extends WizardPageManager
{

    // the page component
    protected ShapefilePage shapefilePage;

    /**
     * previousPage must be a SelectMetaMatrixPageManager, because getSelectMetaMatrixPageManager
     * casts it to that type.
     */
    public ShapefilePageManager(
            OraController oraController,
            String pageTitle,
            WizardPageManager previousPage,
            WizardManager wizardManager)
    {
        super(oraController, pageTitle, previousPage);
        this.wizardManager = wizardManager;
    }

    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager()
    {
        // Throws ClassCastException if the previous page is of another type.
        return (SelectMetaMatrixPageManager)getPreviousPage();
    }

    public void clickNext()
    {
        // there is no next page.
    }

    /**
     * Needs getPageComponent to have run first, since shapefilePage is read here. Returns true
     * only when every load succeeds; if no files are selected, nothing is loaded and true is
     * returned.
     */
    public boolean clickFinish()
    {
        // ensure there is at least one multi-matrix to be used
        List<MetaMatrix> mmList = getSelectMetaMatrixPageManager().getMultiMetaMatrices();
        // This early exit changes no cursor and shows no dialog.
        if (mmList.isEmpty())
            return false;

        boolean rtn = false;
        // Declared outside the try so the catch blocks can name the file whose load failed.
        File shapefile = null;
        MetaMatrix mm = null;
        try {
            oraController.getOraFrame().setCursor(BusyCursor.BUSY_CURSOR);
            // Each file is loaded into each meta-matrix in turn. A meta-matrix that already has
            // the nodeset is skipped; any other exception ends the whole loop, and earlier loads
            // are kept.
            rtn = true;
            for (String filename : shapefilePage.getFilenames()) {
                shapefile = new File(filename);
                // Files form the outer loop, so with two files and three meta-networks the six
                // loads run as file 1 into each meta-network, then file 2 into each.
                for (int mmIndex = 0; mmIndex < mmList.size(); mmIndex++) {
                    mm = mmList.get(mmIndex);
                    try {
                        GISController.loadShapefileDBF(mm, shapefile);
                    } catch (DuplicateNodesetException ex) {
                        oraController.getOraFrame().setCursor(BusyCursor.DEFAULT_CURSOR);
                        JOptionPane.showMessageDialog(
                                oraController.getOraFrame(),
                                "<html>The meta-network " + mm.getId() +
                                " already contains a nodeset with the same name.<br>The meta-network was skipped, and no location nodeset added.",
                                "Nodeclass Already Exists",
                                JOptionPane.ERROR_MESSAGE);
                        // Only the result is marked failed; the inner loop goes on with the next
                        // meta-network.
                        rtn = false;
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            oraController.getOraFrame().setCursor(BusyCursor.DEFAULT_CURSOR);
            JOptionPane.showMessageDialog(
                    oraController.getOraFrame(),
                    "<html>The shapefile could not be found " + shapefile.getName() + ".",
                    "Shapefile Not Found",
                    JOptionPane.ERROR_MESSAGE);
            rtn = false;
        } catch (DBFException ex) {
            oraController.getOraFrame().setCursor(BusyCursor.DEFAULT_CURSOR);
            JOptionPane.showMessageDialog(
                    oraController.getOraFrame(),
                    "<html>The shapefile could not be parsed correctly " + shapefile.getName() + ".",
                    "Error Parsing Shapefile",
                    JOptionPane.ERROR_MESSAGE);
            rtn = false;
        } finally {
            // The cursor is reset on every path. The per-catch resets happen before the modal
            // dialog is shown.
            oraController.getOraFrame().setCursor(BusyCursor.DEFAULT_CURSOR);
        }
        return rtn;
    }

    /**
     * This runs the whole load again through clickFinish.
     */
    public void finishActionPerformed()
    {
        // simply call click finish.
        this.clickFinish();
    }

    /**
     * Marks the wizard as finishable whenever this page is reset, since no page follows it.
     */
    public void resetWizardManager()
    {
        wizardManager.setFinishable(true);
    }

    public JComponent getPageComponent()
    {
        // Created once and reused, so the selected files survive leaving and revisiting the page.
        if (shapefilePage == null) {
            shapefilePage = new ShapefilePage();
        }
        return shapefilePage;
    }

    class ShapefilePage extends JComponent
    {

        private TableResultsFileChooserTextField fileChooser;

        /**
         * createControls must run before layoutControls, which adds the chooser to the panel.
         */
        public ShapefilePage()
        {
            createControls();
            layoutControls();
        }

        public List<String> getFilenames()
        {
            return fileChooser.getFilenames();
        }

        private void createControls()
        {
            fileChooser = new TableResultsFileChooserTextField(oraController);
            // With the text field disabled, files can be picked only through the chooser.
            fileChooser.setEnableTextField(false);
            fileChooser.setLabel("");
        }

        protected void layoutControls()
        {
            setLayout(new BorderLayout());

            WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

            panel.alignLeft("<html>Select one or more shapefiles to import:");
            panel.strut(3);
            panel.alignLeft(fileChooser);
            add(panel, BorderLayout.NORTH);
        }

    }

}
