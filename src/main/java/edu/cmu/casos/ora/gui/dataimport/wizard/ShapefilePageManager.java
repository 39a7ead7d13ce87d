/*
 * Wizard step that imports shapefile attribute tables into existing meta-networks.
 * getPageComponent builds a ShapefilePage holding a file chooser. clickFinish then reads the
 * chosen filenames and calls GISController.loadShapefileDBF for each file against each
 * meta-network picked on the previous page. A busy cursor is shown while loading and restored
 * afterward.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import com.linuxense.javadbf.DBFException;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.database.view.TableResultsFileChooserTextField;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Wizard page that loads one or more shapefile DBF tables into each meta-network selected on the
 * previous page.
 */
public class ShapefilePageManager extends WizardPageManager {
	/**
	 * Null until getPageComponent first runs; clickFinish dereferences it, so the page must have
	 * been shown before Finish is pressed.
	 */
	protected ShapefilePage shapefilePage;

	public ShapefilePageManager(OraController oraController, String name, WizardPageManager parentPage, WizardManager wizardManager) {
		super(oraController, name, parentPage);
		// wizardManager is an inherited field; resetWizardManager relies on it being set here.
		this.wizardManager = wizardManager;
	}

	public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
		// Relies on the previous page being a SelectMetaMatrixPageManager; any other page type
		// throws ClassCastException.
		return (SelectMetaMatrixPageManager) getPreviousPage();
	}

	@Override
	public boolean clickFinish() {
		List<MetaMatrix> metaMatrixList = getSelectMetaMatrixPageManager().getMultiMetaMatrices();

		// With no selected meta-networks nothing is loaded and finishing fails.
		if (metaMatrixList.isEmpty()) {
			return false;
		}

		// Declared outside the try so the catch blocks can name the file being loaded when the
		// error occurred.
		MetaMatrix metaMatrix = null;
		File file = null;
		boolean isSuccess = true;
		try {
			oraController.getOraFrame().setCursor(BusyCursor.BUSY_CURSOR);
			for (String filename : shapefilePage.getFilenames()) {
				file = new File(filename);

				// Every file is loaded into every selected meta-network.
				for (int i = 0; i < metaMatrixList.size(); i++) {
					metaMatrix = metaMatrixList.get(i);
					// A duplicate nodeset is caught per meta-network, so only that pair is skipped
					// and the loops continue. FileNotFoundException and DBFException escape both
					// loops, so the remaining files and networks are not loaded, while earlier
					// loads stay in place.
					try {
						GISController.loadShapefileDBF(metaMatrix, file);
					} catch (DuplicateNodesetException e) {
						JOptionPane.showMessageDialog(oraController.getOraFrame(),
								"<html>The meta-network " + metaMatrix.getId() + " already contains a nodeset with the same name.<br>The meta-network was skipped, and no location nodeset added.",
								"Nodeclass Already Exists", JOptionPane.ERROR_MESSAGE);
						isSuccess = false;
					}
				}
			}
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(oraController.getOraFrame(),
					"<html>The shapefile could not be found " + file.getName() + ".", "Shapefile Not Found",
					JOptionPane.ERROR_MESSAGE);
			isSuccess = false;
		} catch (DBFException e) {
			JOptionPane.showMessageDialog(oraController.getOraFrame(),
					"<html>The shapefile could not be parsed correctly " + file.getName() + ".",
					"Error Parsing Shapefile", JOptionPane.ERROR_MESSAGE);
			isSuccess = false;
		} finally {
			// Runs in finally so the cursor is restored even if an unchecked exception escapes.
			oraController.getOraFrame().setCursor(BusyCursor.DEFAULT_CURSOR);
		}

		// False if any pair failed, even when other files or networks loaded.
		return isSuccess;
	}

	@Override
	public void clickNext() {
	}

	@Override
	public void finishActionPerformed() {
		// The success flag from clickFinish is discarded here.
		clickFinish();
	}

	@Override
	public void resetWizardManager() {
		// Finish is enabled without checking that any file has been chosen; an empty selection
		// loads nothing and clickFinish returns true.
		wizardManager.setFinishable(true);
	}

	@Override
	public JComponent getPageComponent() {
		// The page is created lazily on first display.
		if (shapefilePage == null) {
			shapefilePage = new ShapefilePage();
		}
		return shapefilePage;
	}

	class ShapefilePage extends JComponent {
		private TableResultsFileChooserTextField fileChooser;

		public ShapefilePage() {
			createControls();
			layoutControls();
		}

		public List<String> getFilenames() {
			return fileChooser.getFilenames();
		}

		private void createControls() {
			fileChooser = new TableResultsFileChooserTextField(this, oraController);
			fileChooser.setEnableTextField(false);
			fileChooser.setLabel("");
		}

		protected void layoutControls() {
			setLayout(new BorderLayout());
			WindowUtils.VerticalBoxPanel verticalBoxPanel = new WindowUtils.VerticalBoxPanel();
			verticalBoxPanel.alignLeft("<html>Select one or more shapefiles to import:");
			verticalBoxPanel.strut(3);
			verticalBoxPanel.alignLeft(fileChooser);
			// Placed at NORTH so the panel keeps its preferred height at the top of the page.
			add(verticalBoxPanel, BorderLayout.NORTH);
		}
	}
}
