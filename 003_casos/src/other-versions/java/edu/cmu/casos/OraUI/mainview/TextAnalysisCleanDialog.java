/*
 * Builds a three-step cleaning dialog for meta-networks: pick the meta-networks, run one cleaning
 * routine, then read what the routines logged. The routine that runs depends on which page of the
 * middle step is showing when Apply is clicked. applyClicked first validates that page, then
 * dispatches to the matching run method. Every routine works on the meta-networks chosen on the
 * selection page and writes progress to the shared log page.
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
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

public class TextAnalysisCleanDialog extends MultiplePagelistCasosDialog {
    /**
     * The run pages get this dialog so they can reach the selection and the log. applyClicked and
     * isValidState compare the current page against these fields by identity.
     */
    private final SelectMetaMatrixPage selectMetaMatrixPage;
	private final CreateEmptyChangeListsPage createEmptyChangeListsPage;
	private final ApplyChangeListPage applyChangeListPage;
	private final TransformLexisNexisPage transformLexisNexisPage;
	private final MiscellaneousCleanPage miscellaneousCleanPage;
	private final LogPage logPage;

	/**
	 * Registers three page lists in order: the selection page, the four routine pages, and the log
	 * page. Pages on one list are alternatives within a single step.
	 */
	public TextAnalysisCleanDialog(OraFrame frame) {
		super(frame, 2);
        setTitle("Text Analysis Cleaner");

        selectMetaMatrixPage = new SelectMetaMatrixPage(frame.getController());
        applyChangeListPage = new ApplyChangeListPage(this);
        createEmptyChangeListsPage = new CreateEmptyChangeListsPage(this);
        transformLexisNexisPage = new TransformLexisNexisPage(this);
        miscellaneousCleanPage = new MiscellaneousCleanPage(this);
        logPage = new LogPage();

        addPageList("Select the meta-networks to clean", "", selectMetaMatrixPage);
        addPageList("Run cleaning routines", "", applyChangeListPage,
                    createEmptyChangeListsPage, transformLexisNexisPage,
                    miscellaneousCleanPage);
        addPageList("View diagnostic output from the clean routines", "", logPage);
    }

	@Override
    protected void dialogOpened() {
        super.dialogOpened();
        selectMetaMatrixPage.populate();
    }

	public List<MetaMatrix> getSelectedMetaNetworks() {
        return selectMetaMatrixPage.getSelectedMetaMatrixList();
    }

	public Collection<OrganizationFactory.NodesetType> getSelectedNodesetTypes() {
        return selectMetaMatrixPage.getSelectedMetaMatrixTypes().getNodesetTypes();
    }

	public Collection<String> getSelectedNodesetIds() {
        return selectMetaMatrixPage.getSelectedMetaMatrixTypes().getNodesetIds();
    }

	/**
	 * Reads the change list, reports read problems, then applies the result to every selected
	 * meta-network through a worker under a progress pane. Returns false when the user declines to
	 * continue after read problems. Otherwise returns the worker's result.
	 */
	public boolean runApplyChangeList(String changeListFilename)
			throws Exception {
		ChangeList changeList = new ChangeList();
		ChangelistFileReader reader = new ChangelistFileReader();
		ChangeList readChangeList;

		try {
			BusyCursor.set(this);
			readChangeList = reader.readInto(changeList, changeListFilename);
		} catch (Exception e) {
			// A read failure is rethrown with an HTML message prefix. The busy cursor is still
			// cleared by the finally block.
			throw new Exception(
					"<html>There was a problem reading the changelist:<br>"
							+ e.getMessage());
		} finally {
			BusyCursor.clear(this);
		}

		// Read problems do not stop the read. Each one is logged, and the user decides whether to
		// continue.
		for (ChangelistFileReader.Problem problem : reader.getProblemList()) {
			log(problem.toString());
		}
		if (reader.getProblemList().size() > 0) {
			// Only an explicit No aborts. Closing the confirm box returns CLOSED_OPTION, so the
			// apply goes ahead.
			if (JOptionPane.showConfirmDialog(
							this,
							"<html>There were problems reading the changelist.<br>The problems were ignored, and the read continued.<br>Please see the log for details.<br>Do you want to continue?",
							"Changelist Read Problem",
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) {
				return false;
			}
		}

		new AutomapChangeListValidator();
		try {
			BusyCursor.set(this);
		} finally {
			BusyCursor.clear(this);
		}

		LexisNexisNodesetTable.ApplyChangelistSwingWorker allSwingWorker = new LexisNexisNodesetTable.ApplyChangelistSwingWorker(
				this, readChangeList);
		new SwingWorkerProgressPane(allSwingWorker, this,
				"Applying change lists to each meta-network...").execute();
		log("");

		// The boolean returned to runApplyChangelist comes from the worker, so a failure on any
		// meta-network surfaces there.
		return allSwingWorker.get();
	}

    /**
     * With exactly one selected meta-network, the single-network exporter is given a suffix of
     * "-", the current date in yyyy-MM-dd form, and ".csv". Any other count, including zero, uses
     * the list overload with no suffix.
     */
    public void runCreateChangeLists(String filename, Collection<String> nodesetIds) {
        log("Create Change Lists");

        try {
			List<MetaMatrix> selectedMetaNetworks = getSelectedMetaNetworks();
			if (selectedMetaNetworks.size() == 1) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String suffix = "-" + format.format(new Date()) + ".csv";
				ChangeListExporter.exportBlankOneFilePerNodeset(selectedMetaNetworks.get(0), nodesetIds, filename,
					suffix);
			} else {
				ChangeListExporter.exportBlankOneFilePerNodeset(selectedMetaNetworks, nodesetIds, filename);
			}

            JOptionPane.showMessageDialog(this, "The change lists were exported successfully.",
                                          "Success", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception x) {
            // Any export failure is reported in a dialog and printed, and the method returns
            // normally.
            JOptionPane.showMessageDialog(this, "Error while creating change lists:<br>" + x.getMessage(),
                                          "Create Change List Error", JOptionPane.ERROR_MESSAGE);
            x.printStackTrace();
        }
	}

    /**
     * Runs the LexisNexis cleaner on each selected meta-network in turn. It optionally reduces
     * each one afterward, and shows one success dialog only after all of them finish.
     */
    public void runTransformNexisLexis(List<LexisNexisCleaner.Entry> entries, boolean createReducedForm) {
        log("LexisNexis Transform");
        try {
            for (MetaMatrix metaMatrix : getSelectedMetaNetworks()) {
				// Events stay off while the transform and reduced-form steps make many edits, then
				// one change event is fired per meta-network. An exception here stops the loop, so
				// later meta-networks are left untouched.
				metaMatrix.setEnableEvents(false);
                try {
                    log("LexisNexis transform of meta-network: " + metaMatrix.getId());
                    LexisNexisCleaner.run(entries, metaMatrix);
                    if (createReducedForm) {
                        AutomapUtilities.makeReducedForm(metaMatrix);
                    }
                } finally {
                    metaMatrix.setEnableEvents(true);
                    metaMatrix.fireChangeEvent();
                }
            }
            log("");
            JOptionPane.showMessageDialog(this, "LexisNexis data was successfully converted.", "Success",
                                          JOptionPane.INFORMATION_MESSAGE);
        } catch(Exception e) {
			// The whole exception is appended, not just its message, so its class name appears in
			// the error dialog.
			JOptionPane.showMessageDialog(this, "<html>Error while transforming LexisNexis:<br>" + e,
                                          "LexisNexis Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

	/**
	 * Applies the checked options from the miscellaneous page to each selected meta-network, in a
	 * fixed order: combine node-type property ids, merge the none nodeset into unknown, then
	 * remove classified concepts and move the remaining concepts to unknown.
	 */
	public void runMiscellaneousCleanPage() {

        boolean success = true;
        for (MetaMatrix metaNetwork : getSelectedMetaNetworks()) {
            // The try sits inside the loop, so a failure on one meta-network is recorded and the
            // loop moves on to the next.
            try {
				metaNetwork.setEnableEvents(false);
                if (miscellaneousCleanPage.isCombineNodeTypeProperties()) {
                    AutomapUtilities.combineNodeTypePropertyIds(metaNetwork, AutomapConstants.MetaType.SPECIFIC);
                }
                if (miscellaneousCleanPage.isMergeNoneToUnknownNodeset()) {
                    AutomapUtilities.mergeNodesetNoneIntoUnknown(metaNetwork);
                }
                if (miscellaneousCleanPage.isRemoveClassifiedConcepts()) {
                    AutomapUtilities.removeClassifiedConcepts(metaNetwork, false, false);
					AutomapUtilities.moveConceptsToUnknown(metaNetwork);
                }
            }
            catch (Exception x) {
                success = false;
                x.printStackTrace();
            }
            finally {
				// Events are re-enabled and a change is fired even after a failure. This leaves
				// every meta-network with events on.
				metaNetwork.setEnableEvents(true);
				metaNetwork.fireChangeEvent();
            }
        }

        // With no meta-networks selected, the loop never runs and success stays true, so the
        // success dialog still appears.
        if (success) {
            JOptionPane.showMessageDialog(this, "Clean was successfully applied.", "Success",
                                          JOptionPane.INFORMATION_MESSAGE);
        }
        else {
            JOptionPane.showMessageDialog(this, "<html>Error while cleaning.",
                                          "Clean Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void logError(MetaMatrix metaMatrix, Exception x) {
        logPage.addLine("Error with LexisNexis transform of meta-network: " + metaMatrix.getId());
        logPage.addLine(x.toString());
        logPage.addLine("");
    }

	/**
	 * Appends a line to the log page. The run methods call it with an empty string to separate
	 * runs.
	 */
	public void log(String text) {
        logPage.addLine(text);
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 600, 500);
    }

	@Override
	protected void applyClicked() {
		// Validation is not silent here, so an invalid page shows its own error dialog before
		// Apply is abandoned.
		if (!isValidState(false)) {
			return;
		}

		try {
			BusyCursor.set(this);
			// Dispatch is by page identity. The selection and log pages match no branch, so Apply
			// on them does nothing.
			if (getCurrentPage() == applyChangeListPage) {
				runApplyChangelist();
			} else if (getCurrentPage() == createEmptyChangeListsPage) {
				runCreateChangeLists(createEmptyChangeListsPage.getChangeListFilename(),
						createEmptyChangeListsPage.getSelectedNodesetTypes());
			} else if (getCurrentPage() == transformLexisNexisPage) {
				runTransformNexisLexis(transformLexisNexisPage.getEntryList(), transformLexisNexisPage.isCreateReducedForm());
			} else if (getCurrentPage() == miscellaneousCleanPage) {
				runMiscellaneousCleanPage();
			}
		} finally {
			BusyCursor.clear(this);
		}
	}

	@Override
	protected void closeClicked() {}


	/**
	 * Only the two pages that need a filename are checked, and any other page counts as valid.
	 * With silent true, the method returns false without a dialog; otherwise showError displays
	 * the message and also returns false.
	 */
	public boolean isValidState(boolean silent) {
		if (getCurrentPage() == applyChangeListPage) {
			if (applyChangeListPage.getChangeListFilename().isEmpty())
				return silent ? false :
								showError("No Change List Selected",
										"Please select a change list file.");
		} else if (getCurrentPage() == createEmptyChangeListsPage) {
			if (createEmptyChangeListsPage.getChangeListFilename().isEmpty())
				return silent ? false :
								showError("No Filename Selected",
										"Please select a filename.");
		}

		return true;
	}

	/**
	 * Returns false so callers can show the error and produce their result in one expression.
	 */
	private boolean showError(String title, String message) {
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * Returns true, mirroring showError, for one-expression success paths.
	 */
	private boolean showSuccess(String title, String message) {
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
		return true;
	}

	/**
	 * Any exception, including a wrapped read error, is only printed and counts as failure. The
	 * user then sees the generic error dialog rather than the exception message.
	 */
	private void runApplyChangelist() {
		String changeListFilename = applyChangeListPage.getChangeListFilename();
		boolean success;
		try {
			success = runApplyChangeList(changeListFilename);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}

		if (success) {
			showSuccess("Success", "The change list was applied successfully.");
		} else {
			// A No answer to the read-problem prompt also ends here, because runApplyChangeList
			// returns false in that case.
			showError("Error",
					"<html>There was a problem applying the change list<br>to one or more meta-networks.<br>Please see view the log results.");
		}
	}
}
