/*
 * Loads each shapefile the user picks into each meta-network chosen on the previous wizard page.
 * The page component is built lazily by getPageComponent and holds the file list. clickFinish
 * reads that list, asks the previous page for the target meta-networks, and hands every file and
 * meta-network pair to the GIS loader. A duplicate nodeset skips only that meta-network. A missing
 * or unparsable file ends the whole run. The busy cursor is shown during the run, and the method
 * returns whether every load went through.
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

/**
 * UI controller for choosing shapefiles to add to another meta-matrix.
 */
public class ShapefilePageManager extends WizardPageManager {
    /**
     * Created on the first getPageComponent call, so clickFinish relies on the page having been
     * shown before Finish is pressed.
     */
    protected ShapefilePage shapefilePage;
    protected WizardManager wizardManager;

    public ShapefilePageManager(OraController oraController, String id, WizardPageManager previousPage,
                                WizardManager wizardManager) {
        super(oraController, id, previousPage);
        this.wizardManager = wizardManager;
    }

    /**
     * The cast holds only when this page was built with a SelectMetaMatrixPageManager as its
     * previous page; any other type throws ClassCastException here.
     */
    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
        return (SelectMetaMatrixPageManager) getPreviousPage();
    }

    @Override
    public boolean clickFinish() {
        // Starts true and is only ever cleared, so a single failed load makes the whole finish
        // report false.
        boolean success = true;
        List<MetaMatrix> metaMatrixList = getSelectMetaMatrixPageManager().getMultiMetaMatrices();
        // If no MetaMatrices to import to, do nothing
        if (metaMatrixList.isEmpty()) {
            // An empty selection returns false without showing any dialog or changing the cursor.
            return false;
        }
        // Declared outside the try so the catch blocks can name the file that failed; they always
        // hold the most recently assigned values.
        MetaMatrix metamatrix = null;
        File file = null;
        try {
            oraController.getOraFrame().setCursor(BusyCursor.BUSY_CURSOR);
            // Every chosen shapefile is loaded into every selected meta-network; a meta-network
            // that already has the nodeset is skipped, any other failure stops the remaining
            // loads, and loads already done stay in place.
            for (String filename : shapefilePage.getFilenames()) {
                file = new File(filename);
                for (int i = 0; i < metaMatrixList.size(); i++) {
                    metamatrix = metaMatrixList.get(i);
                    try {
                        GISController.loadShapefileDBF(metamatrix, file);
                    } catch (DuplicateNodesetException e) {
                        oraController.getOraFrame().setCursor(BusyCursor.DEFAULT_CURSOR);  // in case error shows before finally block
                        JOptionPane.showMessageDialog(oraController.getOraFrame(), "<html>The meta-network " + metamatrix.getId() +
                                " already contains a nodeset with the same name.<br>" +
                                "The meta-network was skipped, and no location nodeset added.",
                                "Nodeclass Already Exists", JOptionPane.ERROR_MESSAGE);
                        // The loop goes on with the next meta-network after this, so one duplicate
                        // costs only that single pairing.
                        success = false;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            oraController.getOraFrame().setCursor(BusyCursor.DEFAULT_CURSOR);  // in case error shows before finally block
            // This exception leaves both loops, so later files and later meta-networks are never
            // loaded. Pairs loaded before it are kept.
            JOptionPane.showMessageDialog(oraController.getOraFrame(), "<html>The shapefile could not be found " +
                    file.getName() + ".",
                    "Shapefile Not Found", JOptionPane.ERROR_MESSAGE);
            success = false;
        } catch (DBFException e) {
            oraController.getOraFrame().setCursor(BusyCursor.DEFAULT_CURSOR);  // in case error shows before finally block
            JOptionPane.showMessageDialog(oraController.getOraFrame(), "<html>The shapefile could not be parsed correctly " +
                    file.getName() + ".",
                    "Error Parsing Shapefile", JOptionPane.ERROR_MESSAGE);
            success = false;
        } finally {
            // The finally block also covers unchecked exceptions, so the cursor never stays busy
            // after an error.
            oraController.getOraFrame().setCursor(BusyCursor.DEFAULT_CURSOR);
        }
        // Example: two files and three meta-networks give six loads; if one of them hits a
        // duplicate nodeset, five are loaded and false is returned.
        return success;
    }

    /**
     * Does nothing; all of this page's work happens in clickFinish.
     */
    @Override
    public void clickNext() {
    }

    @Override
    public void finishActionPerformed() {
        // The boolean result is dropped, so failures reach the user only through the dialogs shown
        // in clickFinish.
        clickFinish();
    }

    @Override
    public void resetWizardManager() {
        // Enables Finish as soon as the wizard is reset onto this page, even before any file has
        // been picked.
        wizardManager.setFinishable(true);
    }

    /**
     * Builds the page once and returns that same instance on later calls, so the chosen filenames
     * survive being shown again.
     */
    public JComponent getPageComponent() {
        if (shapefilePage == null) {
            shapefilePage = new ShapefilePage();
        }
        return shapefilePage;
    }

    /**
     * GUI for choosing the shapefiles.
     */
    class ShapefilePage extends JComponent {
        private TableResultsFileChooserTextField fileChooser;

        public ShapefilePage() {
            createControls();
            layoutControls();
        }

        public List<String> getFilenames() {
            // Hands back the chooser's list as is. An empty list makes clickFinish skip straight
            // to returning true.
            return fileChooser.getFilenames();
        }

        private void createControls() {
            fileChooser = new TableResultsFileChooserTextField(oraController);
            // The text field is switched off, so filenames come from the chooser's browse action
            // rather than from typing.
            fileChooser.setEnableTextField(false);
            fileChooser.setLabel("");
        }

        protected void layoutControls() {
            setLayout(new BorderLayout());
            WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
            p.alignLeft("<html>Select one or more shapefiles to import:");
            p.strut(3);
            p.alignLeft(fileChooser);
            add(p, BorderLayout.NORTH);
        }
    }
}
