/*
 * Runs a three-step cleaning wizard over meta-networks. The user picks meta-networks, runs one of
 * four cleaning routines, and reads the diagnostic log. Each page in the second step holds a
 * reference to this dialog. When Apply is clicked, applyClicked checks the current page with
 * isValidState and then calls the matching run method. Every run method reads its targets from the
 * selection page at the moment it runs. Routines that edit meta-networks turn their events off for
 * the bulk edit. In a finally block they turn events back on and fire one change event, so this
 * happens even when the edit fails.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.UIelements.SwingWorkerProgressPane;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.automap.AutomapChangeListValidator;
import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListExporter;
import edu.cmu.casos.automap.ChangelistFileReader;
import edu.cmu.casos.automap.LexisNexisCleaner;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NodesetType;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

public class TextAnalysisCleanDialog extends MultiplePagelistCasosDialog {
	/**
	 * The page instances double as identity keys: applyClicked and isValidState choose behaviour
	 * by comparing getCurrentPage() against these fields with ==.
	 */
	private final SelectMetaMatrixPage selectMetaMatrixPage;
	private final CreateEmptyChangeListsPage createEmptyChangeListsPage;
	private final ApplyChangeListPage applyChangeListPage;
	private final TransformLexisNexisPage transformLexisNexisPage;
	private final MiscellaneousCleanPage miscellaneousCleanPage;
	private final LogPage logPage;

	/**
	 * Constructs and defines the Text Analysis Cleaner dialog.
	 * @param parentWindow  The parent window.
	 */
	public TextAnalysisCleanDialog(OraFrame parentWindow) {
		super(parentWindow, 2);

		setTitle("Text Analysis Cleaner");
		
		// Step 1: Select Meta Networks
		selectMetaMatrixPage = new SelectMetaMatrixPage(parentWindow.getController());
		
		// Step 2: Clean Pages
		applyChangeListPage = new ApplyChangeListPage(this);
		// The clean pages get the dialog so they can call the getters and run methods below, for
		// example to read the selected meta-networks when they open.
		createEmptyChangeListsPage = new CreateEmptyChangeListsPage(this);
		transformLexisNexisPage = new TransformLexisNexisPage(this);
		miscellaneousCleanPage = new MiscellaneousCleanPage(this);
		
		// Step 3: Logs
		logPage = new LogPage();
				
		// Each addPageList call adds one wizard step, in order; the four clean pages all belong to
		// the second step.
		addPageList("Select the meta-networks to clean", "", selectMetaMatrixPage);
		addPageList("Run cleaning routines", "", applyChangeListPage, createEmptyChangeListsPage, transformLexisNexisPage, miscellaneousCleanPage);
		addPageList("View diagnostic output from the clean routines", "", logPage);
	}

	@Override
	protected void dialogOpened() {
		super.dialogOpened();
		
		// The selection page is refilled every time the dialog opens, so it reflects the
		// meta-networks that exist at that point.
		selectMetaMatrixPage.populate();
	}

	/**
	 * All run methods and the clean pages use this as the single source of which meta-networks to
	 * act on.
	 */
	public List<MetaMatrix> getSelectedMetaNetworks() {
		return selectMetaMatrixPage.getSelectedMetaMatrixList();
	}
	
	public Collection<NodesetType> getSelectedNodesetTypes() {
		return selectMetaMatrixPage.getSelectedMetaMatrixTypes().getNodesetTypes();
	}

	public Collection<String> getSelectedNodesetIds() {
		return selectMetaMatrixPage.getSelectedMetaMatrixTypes().getNodesetIds();
	}


	/**
	 * Runs the Apply Changelist command via the GUI.
	 * @param changelistFilename Filename of the changelist.
	 * @return false if some kind of error occurred, true otherwise.
	 * @throws Exception if the changelist cannot be read.
	 */
	public boolean runApplyChangeList(String changelistFilename) throws Exception {
		// Step 1: Read Changelist
		ChangeList changeList = new ChangeList();
		// The reader records problems it can skip past in getProblemList instead of throwing; only
		// a fatal read failure reaches the catch below.
		ChangelistFileReader reader = new ChangelistFileReader();
		ChangeList readChangeList;
		try {
			BusyCursor.set(this);
			readChangeList = reader.readInto(changeList, changelistFilename);
		} catch (Exception e) {
			// The reader's message is wrapped in an HTML prefix so a caller can show it directly
			// in an option pane.
			throw new Exception("<html>There was a problem reading the changelist:<br>"+e.getMessage());
		} finally {
			BusyCursor.clear(this);
		}

		// Show read problems
		for (ChangelistFileReader.Problem problem : reader.getProblemList()) {
			log(problem.toString());
		}
		// The user is asked only when at least one problem was logged. Only an explicit No aborts
		// with false; Yes, or closing the prompt, continues with the partly read changelist.
		if (reader.getProblemList().size() > 0) {
			// Ask user if they want to continue
			int retval = JOptionPane.showConfirmDialog(this,
						  "<html>There were problems reading the changelist.<br>"
						+ "The problems were ignored, and the read continued.<br>"
						+ "Please see the log for details.<br>"
						+ "Do you want to continue?",
						  "Changelist Read Problem",
						  JOptionPane.YES_NO_OPTION,
						  JOptionPane.WARNING_MESSAGE);
			if (retval == JOptionPane.NO_OPTION) {
				return false;
			}
		}

		// Step 2: Validation of the changelist is not performed yet
		AutomapChangeListValidator validator = new AutomapChangeListValidator();
		try {
			BusyCursor.set(this);
		} finally {
			BusyCursor.clear(this);
		}


		// Step 3: Apply Changelist as a background task
		LexisNexisNodesetTable.ApplyChangelistSwingWorker worker
			  = new LexisNexisNodesetTable.ApplyChangelistSwingWorker(this, readChangeList);
		// The progress pane runs the worker in the background while it shows progress.
		SwingWorkerProgressPane sp = new SwingWorkerProgressPane(worker, this, "Applying change lists to each meta-network...");
		sp.execute();

		// Step 4: Return results
		log("");
		// get() blocks until the worker finishes and returns its Boolean. An interruption or a
		// failure inside the worker propagates as an exception to the caller.
		return worker.get();
	}

	/** Runs the central "Create Change Lists" action */
	public void runCreateChangeLists(String fileName, Collection<String> typeIds) {
		log("Create Change Lists");
		try {
			List<MetaMatrix> metaMatrixList = getSelectedMetaNetworks();
			// With exactly one meta-network, each file name gets a date suffix of the form
			// "-yyyy-MM-dd.csv". With any other count, the list overload is used without a suffix.
			if (metaMatrixList.size() == 1) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String postFix = "-" + dateFormat.format(new Date()) + ".csv";
				ChangeListExporter.exportBlankOneFilePerNodeset(metaMatrixList.get(0), typeIds, fileName, postFix);
			} else {
				ChangeListExporter.exportBlankOneFilePerNodeset(metaMatrixList, typeIds, fileName);
			}

			String m = "The change lists were exported successfully.";
			JOptionPane.showMessageDialog(this, m, "Success", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			String m = "Error while creating change lists:<br>"+e.getMessage();
			JOptionPane.showMessageDialog(this, m, "Create Change List Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/** Runs the central "LexisNexis Transform" action */
	public void runTransformNexisLexis(List<LexisNexisCleaner.Entry> list, boolean reducedForm) {
		log("LexisNexis Transform");
		try {
			List<MetaMatrix> metaMatrixList = getSelectedMetaNetworks();
			// Meta-networks are processed in list order. An exception stops the loop, so earlier
			// ones stay transformed and later ones are left untouched.
			for (MetaMatrix metaMatrix : metaMatrixList) {
				// Events stay off during the bulk edit and a single change event fires afterwards.
				// An exception here skips the rest of the list.
				metaMatrix.setEnableEvents(false);
				try {
					log("LexisNexis transform of meta-network: " + metaMatrix.getId());
					LexisNexisCleaner.run(list, metaMatrix);
					// The reduced-form step runs after the LexisNexis cleaning, on the already
					// transformed meta-network.
					if (reducedForm) {
						AutomapUtilities.makeReducedForm(metaMatrix);
					}
				} finally {
					metaMatrix.setEnableEvents(true);
					metaMatrix.fireChangeEvent();
				}
			}

			log("");
			String m = "LexisNexis data was successfully converted.";
			JOptionPane.showMessageDialog(this, m, "Success", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			// The exception is concatenated with toString, so the dialog shows the exception class
			// as well as its message.
			String m = "<html>Error while transforming LexisNexis:<br>" + e;
			JOptionPane.showMessageDialog(this, m, "LexisNexis Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/** Applies the miscellaneous clean routines */
	public void runMiscellaneousCleanPage() {
		boolean success = true;
		List<MetaMatrix> metaMatrixList = getSelectedMetaNetworks();
		// Each meta-network runs in its own try block. A failure marks the whole run unsuccessful
		// but still lets the remaining meta-networks be cleaned.
		for (MetaMatrix metaMatrix : metaMatrixList) {
			try {
				metaMatrix.setEnableEvents(false);

				// The selected routines run in a fixed order: combine property ids, then merge the
				// none nodeset into unknown, then remove classified concepts and move the rest to
				// unknown.
				if (miscellaneousCleanPage.isCombineNodeTypeProperties()) {
					AutomapUtilities.combineNodeTypePropertyIds(metaMatrix, AutomapConstants.MetaType.SPECIFIC);
				}

				if (miscellaneousCleanPage.isMergeNoneToUnknownNodeset()) {
					AutomapUtilities.mergeNodesetNoneIntoUnknown(metaMatrix);
				}

				if (miscellaneousCleanPage.isRemoveClassifiedConcepts()) {
					AutomapUtilities.removeClassifiedConcepts(metaMatrix, false, false);

					// Move concepts to unknown node class
					AutomapUtilities.moveConceptsToUnknown(metaMatrix);
				}
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
			} finally {
				metaMatrix.setEnableEvents(true);
				metaMatrix.fireChangeEvent();
			}
		}

		// One summary message covers all meta-networks; details of failures only go to standard
		// error.
		if (success) {
			String m = "Clean was successfully applied.";
			JOptionPane.showMessageDialog(this, m, "Success", JOptionPane.INFORMATION_MESSAGE);
		} else {
			String m = "<html>Error while cleaning.";
			JOptionPane.showMessageDialog(this, m, "Clean Error", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Writes a three-line entry to the log page: a header with the meta-network id, the exception
	 * text, and a blank separator line.
	 */
	private void logError(MetaMatrix metaMatrix, Exception e) {
		logPage.addLine("Error with LexisNexis transform of meta-network: " +
				metaMatrix.getId());
		logPage.addLine(e.toString());
		logPage.addLine("");
	}

	/** Outputs text to the log panel. */
	public void log(String str) {
		logPage.addLine(str);
	}


	protected void setDefaultBounds() {
		setBounds(0, 0, 600, 500);
	}

	// Commands
	// -----------------------------------------------------------------------

	/** Called when the user clicks the Apply button */
	protected void applyClicked() {
		// With bSilent false, an invalid page has already shown its error dialog, so Apply simply
		// stops here.
		if (!isValidState(false))
			return;

		try {
			// The busy cursor covers the whole dispatched routine and is cleared in finally even
			// if the routine throws.
			BusyCursor.set(this);

			// Only the four clean pages trigger work; Apply on the selection or log page does
			// nothing.
			if (getCurrentPage() == applyChangeListPage) {
				runApplyChangelist();
			} else if (getCurrentPage() == createEmptyChangeListsPage) {
				runCreateChangeLists(createEmptyChangeListsPage.getChangeListFilename(),
						createEmptyChangeListsPage.getSelectedNodesetTypes());
			} else if (getCurrentPage() == transformLexisNexisPage) {
				runTransformNexisLexis(transformLexisNexisPage.getEntryList(),
						transformLexisNexisPage.isCreateReducedForm());
			} else if (getCurrentPage() == miscellaneousCleanPage) {
				runMiscellaneousCleanPage();
			}
		} finally {
			BusyCursor.clear(this);
		}
	}

	@Override
	protected void closeClicked() {
	}

	// Methods
	// -----------------------------------------------------------------------

	/**
	 * Does simple validation for the current page.
	 * @param bSilent False causes the user to see an error message, suggesting a fix.
	 * @return True if the dialog is in a valid state, shown the user that it is not.
	 */
	public boolean isValidState(boolean bSilent) {
		// Only the apply-changelist and create-changelists pages are checked, and each needs a
		// non-empty filename; every other page counts as valid.
		if (getCurrentPage() == applyChangeListPage) {
			if (applyChangeListPage.getChangeListFilename().isEmpty()) {
				return bSilent ? false : showError("No Change List Selected", "Please select a change list file.");
			}
		} else if (getCurrentPage() == createEmptyChangeListsPage) {
			if (createEmptyChangeListsPage.getChangeListFilename().isEmpty()) {
				return bSilent ? false : showError("No Filename Selected", "Please select a filename.");
			}
		}
		return true;
	}

	/**
	 * Always returns false, so validation code can return its result directly.
	 */
	private boolean showError(String title, String desc) {
		JOptionPane.showMessageDialog(this,
				desc, title,
				JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * Always returns true, mirroring showError for success paths.
	 */
	private boolean showSuccess(String title, String desc) {
	    JOptionPane.showMessageDialog(this,
		    	desc, title,
			    JOptionPane.INFORMATION_MESSAGE);
	    return true;
	}

	/**
	 * Any exception from reading or applying is turned into a false result, and the user is
	 * pointed to the log for details.
	 */
	private void runApplyChangelist() {
		String changelist = applyChangeListPage.getChangeListFilename();

		boolean success;
		try {
			success = runApplyChangeList(changelist);
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		if (success) {
			showSuccess("Success", "The change list was applied successfully.");
		} else {
			String mError = "<html>There was a problem applying the change list<br>"
						+ "to one or more meta-networks.<br>"
						+ "Please see view the log results.";
			showError("Error", mError);
		}
	}

}
