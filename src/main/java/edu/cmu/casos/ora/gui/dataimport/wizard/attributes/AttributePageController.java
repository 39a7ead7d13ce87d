package edu.cmu.casos.ora.gui.dataimport.wizard.attributes;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.dataimport.attributes.AttributeImporter;
import edu.cmu.casos.dataimport.attributes.ImportAttributeDiagnostics;
import edu.cmu.casos.dataimport.attributes.ImportAttributeStatistics;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.attributes.ImportAttributesDialog;
import edu.cmu.casos.ora.gui.dataimport.attributes.ImportAttributesPanel;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.diagnostic.TableImportMessageDialog;
import edu.cmu.casos.ora.gui.wizard.WizardManager;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

/**
 * Runs the attribute import wizard. Page one picks the target nodesets and page two picks the file
 * and columns, and both read the meta networks chosen on the page before them.
 */
public class AttributePageController {
	private final SelectMetaMatrixPageManager selectMetaMatrixPageManager;

	private AttributePageOneManager pageOneManager;
	private AttributePageTwoManager pageTwoManager;

	public AttributePageController(OraController oraController, String windowTitle, SelectMetaMatrixPageManager selectMetaMatrixPageManager, WizardManager wizardManager) {
		this.selectMetaMatrixPageManager = selectMetaMatrixPageManager;

		// Page one's previous page is the meta network selection page. Its resetWizardManager
		// casts getPreviousPage() to SelectMetaMatrixPageManager, so that link must stay.
		this.pageOneManager = new AttributePageOneManager(this, windowTitle, selectMetaMatrixPageManager);
		this.pageOneManager.setWizardManager(wizardManager);

		// Page two takes page one as its previous page so the wizard can step back to the nodeset
		// choice.
		this.pageTwoManager = new AttributePageTwoManager(this, windowTitle, this.pageOneManager);
		this.pageTwoManager.setWizardManager(wizardManager);

		// linking them
		this.pageOneManager.setNextPage(pageTwoManager);
	}

	public OraController getOraController() {
		return this.selectMetaMatrixPageManager.getOraController();
	}

	public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
		return this.selectMetaMatrixPageManager;
	}

	public AttributePageOneManager getPageOneManager() {
		return this.pageOneManager;
	}

	public Iterable<MetaMatrix> getSelectedMetaMatrices() {
		return getSelectMetaMatrixPageManager().getMultiMetaMatrices();
	}

	/**
	 * Collects property names from the selected meta networks, limited to the nodesets checked on
	 * page one. Ids match case-insensitively and names are merged case-insensitively, so "Age" and
	 * "age" count as one name.
	 */
	public Collection<String> getPropertyIds() {
		Set<String> propertyNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

		// On any failure this logs the error and returns the names gathered so far, possibly none,
		// rather than throwing into the wizard.
		try {
			UnionMetaMatrix.MetaMatrixUnionTypes multiMatrixTypes = new UnionMetaMatrix.MetaMatrixUnionTypes(getSelectedMetaMatrices());

			Set<String> existingNodesetIds = new HashSet<String>(pageOneManager.getSelectedNodesetIds());

			UnionMetaMatrix.PropertyIdentityContainerMap<Nodeset> nodesetPropertyIdentityMap = multiMatrixTypes.getNodesetPropertyIdentityMap();
			for (Map.Entry<Nodeset, PropertyIdentityContainer> entry : nodesetPropertyIdentityMap.entrySet()) {

				for (String id : existingNodesetIds) {
					// Once a nodeset matches one selected id, the break stops the inner loop, so
					// its properties are added only once.
					if (id.equalsIgnoreCase(entry.getKey().getId()) == false) continue;

					PropertyIdentityContainer propertyContainer = entry.getValue();
					propertyNames.addAll(propertyContainer.getPropertyNames());
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return propertyNames;
	}

	/**
	 * This is the primary method for running this class.
	 * This will run the import using the settings from the wizard pages.
	 * Showing any errors (or success message) along the way.
	 * @param parent Parent window.
	 * @return true on success. Returns false if a fatal error occured.
	 */
	public boolean run(Window parent) {
		// 1. Gather all of our settings from the pages

		// 2. Tell our import function to do the import

		TargetNodesetOptions targetNodesetOptions = new TargetNodesetOptions();

		if (pageOneManager.isCreateNewNodeset()) {
			targetNodesetOptions.setCreateNewNodeset(true);
			targetNodesetOptions.setNewNodesetInfo(pageOneManager.getNewNodesetInfo());
		}
		else {
			targetNodesetOptions.setExistingNodesetIds(pageOneManager.getSelectedNodesetIds());
		}

		// This assumes page two has already validated a non-empty filename. clickFinish checks
		// that before calling run.
		File file = new File(pageTwoManager.getFilename());

		List<MetaMatrix> metaMatrices = new ArrayList<MetaMatrix>();

		boolean createNew = this.getSelectMetaMatrixPageManager().isCreateNewMetaMatrix();

		if (createNew) {
			// create the meta networks
			String mmId = this.getSelectMetaMatrixPageManager().getCreateNewMetaMatrixId();

			// Create a new Meta Networks
			MetaMatrix mm = new MetaMatrix(mmId);

			metaMatrices.add(mm);
		}
		else {
			// add all the selected networks
			metaMatrices.addAll(this.getSelectMetaMatrixPageManager().getMultiMetaMatrices());
		}


		// Run the import
		// This will do all the validation needed, user notifications, etc.
		boolean success = run(parent,
				file,
				metaMatrices,
				pageTwoManager.getControlPanel(),
				targetNodesetOptions
				);

		// The new meta network is added to the project even when the import failed, so a partly
		// filled network still shows up.
		if (createNew) {
			// Add the meta networks created to the project so they can be seen
			for (MetaMatrix mm : metaMatrices) {
				getOraController().getDatasetModel().add(mm);
			}
		}

		return success;
	}

	/**
	 * Static method for running this.
	 * This will run the import.
	 * Showing any errors (or success message) along the way.
	 * @param parent Parent window.
	 * @param file
	 * @param targetMatrices
	 * @param panel
	 * @param targetNodesetOptions
	 * @return true on success. Returns false if a fatal error occured.
	 */
	public static boolean run(
			Window parent,
			File file,
			List<MetaMatrix> targetMatrices,
			ImportAttributesPanel panel,
			TargetNodesetOptions targetNodesetOptions) {

		// With no target meta networks there is nothing to import, so this returns false without
		// showing any message.
		if (targetMatrices.isEmpty()) {
			return false;
		}

		// Read once up front so that every meta network in the loop uses the same mode and the
		// same importer settings.
		final boolean isBinaryAttribute = panel.isBinaryAttribute();

		// -------- Run the import
		final AttributeImporter importer = new AttributeImporter();
		// This sets most of the values from the control panel
		panel.configureAttributeImporter(importer);

		// Run the importer on every requested network
		try {
			// Turn on the busy cursor. Not locking the input.
			parent.setCursor(BusyCursor.BUSY_CURSOR);

			// This is null unless a new nodeset was requested, and it is only dereferenced inside
			// that branch.
			NodesetInfo targetNewNodesetInfo = targetNodesetOptions.getNewNodesetInfo();

			// Run on all the target matrices that the options matched to.
			for (MetaMatrix targetMatrix : targetMatrices) {
				// Disable events while doing this
				boolean originalEventState = targetMatrix.setEnableEvents(false);

				// must reset this setting on any issue. no matter what
				try {
					// -----
					// Gather a list of our targets
					// if we are creating the network then this tends to have just one target
					// if creating on an existing network then we may have 1 or more
					List<Nodeset> targetNodesets = new ArrayList<Nodeset>();

					if (targetNodesetOptions.isCreateNewNodeset()) {
						// get it if it already exists. otherwise it is created.
						Nodeset targetNodeset = targetMatrix.getOrCreateNodeset(targetNewNodesetInfo.id, targetNewNodesetInfo.type.getName());
						// A meta network that could not provide the nodeset is simply skipped,
						// which leaves the importer with an empty target list.
						if (targetNodeset != null) {
							targetNodesets.add(targetNodeset);
						}
					}
					else {
						// All the target nodesets that we want to add something to
						for (String targetNodesetId : targetNodesetOptions.getExistingNodesetIds()) {
							// A selected id can be missing from some of the meta networks because
							// the list is a union across all of them. Those meta networks get no
							// target for that id.
							Nodeset targetNodeset = targetMatrix.getNodeset(targetNodesetId);
							if (targetNodeset != null) {
								targetNodesets.add(targetNodeset);
							}
						}
					}

					// -----
					// Run it!
					ImportAttributeDiagnostics diagnostics = null;

					if (isBinaryAttribute) {
						diagnostics = importer.importBinaryAttribute(
								file,
								panel.getBinaryAttributeName(),
								panel.getBinaryAttributeType(),
								panel.getBinaryMemberValue(),
								panel.getBinaryNonMemberValue(),
								targetNodesets
								);
					}
					else {
						diagnostics = importer.importAttributes(
								file,
								panel.getSelectedAttributeColumns(),
								targetNodesets
								);
					}

					// -----
					// Display results
					// if running this import on multiple matrices at once then we will NOT spam the user by showing messages after each run

					if (targetMatrices.size() == 1) {
						// Diagnostics are shown only for a single meta network. With several, only
						// failures are reported, so per-network warnings are not shown to the
						// user.
						displayDiagnostics(parent, isBinaryAttribute, diagnostics);
					}
				}
				finally {
					// reset to older value
					targetMatrix.setEnableEvents(originalEventState);

					// This fires even if the import threw an exception, so views refresh to
					// whatever part of the import was applied.
					targetMatrix.fireChangeEvent();
				}
			}
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(parent,
					"<html>An error occurred when opening file: <br>" + file.getAbsolutePath() + "<br><br>" +
							"Please check the file and try again.", "Error Opening File",
					JOptionPane.WARNING_MESSAGE);
			e.printStackTrace();
			return false;
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(parent,
					"<html>An unexpected error occured. <br>Some or all of the attributes may not have been loaded.<br>" + e.getMessage(),
					"Unexpected Error",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();

			return false;
		}
		finally {
			// Turn off the busy cursor.
			parent.setCursor(BusyCursor.DEFAULT_CURSOR);
		}

		// Reached only when every meta network finished without an exception. Warnings shown in
		// the diagnostics do not change the result.
		return true;
	}


	/**
	 * Static method for running this on a single existing nodeset.
	 * Showing any errors (or success message) along the way.
	 * @param parent Parent window.
	 * @param file
	 * @param targetNodeset
	 * @param panel
	 * @return true on success. Returns false if a fatal error occured.
	 */
	public static boolean run(
			Window parent,
			File file,
			Nodeset targetNodeset,
			ImportAttributesPanel panel) {

		TargetNodesetOptions targetNodesetOptions = new TargetNodesetOptions();
		targetNodesetOptions.setCreateNewNodeset(false);
		// Runs against the nodeset's own meta network only, matching the nodeset by id.
		targetNodesetOptions.addExistingNodesetId(targetNodeset.getId());

		// Run
		return run(
				parent,
				file,
				Arrays.asList(targetNodeset.getMetaMatrix()),
				panel,
				targetNodesetOptions);
	}


	/**
	 * Shows the import messages and the attributes that did not receive a value for every node.
	 * @param parent Parent window. Can be null.
	 * @param isImportBinaryAttribute
	 * @param diagnostics
	 */
	public static void displayDiagnostics(Window parent, boolean isImportBinaryAttribute, ImportAttributeDiagnostics diagnostics) {

		// Display any messages
		if (diagnostics.hasMessages()) {
			// Display diagnostics
			boolean continueImport = true;

			TableImportMessageDialog setupDialog = new TableImportMessageDialog(parent);
			setupDialog.setLog(diagnostics.messageLog);
			setupDialog.setVisible(true);

			// Cancelling the message dialog only skips the statistics dialog that follows. Values
			// already imported remain in place.
			continueImport = setupDialog.isCancelled() == false;

			if (continueImport == false) {
				return;
			}
		}

		// List of the stats with errors
		List<ImportAttributeStatistics> errorStatsList = new ArrayList<ImportAttributeStatistics>();

		for (ImportAttributeStatistics stats : diagnostics.statistics) {
			if (stats.getPotentialErrorEntryList().isEmpty() == false) {
				errorStatsList.add(stats);
			}
		}

		// Binary imports never show per-node gaps, so they always reach the success message even
		// when some statistics list entries.
		if (errorStatsList.size() > 0 && isImportBinaryAttribute == false) {
			// Show a dialog about all the nodes that did not have a value imported
			OkayCancelDialog dialog = new OkayCancelDialog(parent, Dialog.ModalityType.APPLICATION_MODAL);
			dialog.setTitle("Potential Import Errors");
			dialog.setVisibleCancelButton(false);

			WindowUtils.VerticalBoxPanel northPanel = new WindowUtils.VerticalBoxPanel();
			northPanel.alignLeft("<html>These attributes did not import a value for all of the nodes. " +
					"The number of values that were imported is shown.");
			northPanel.strut(5);

			dialog.setNorthComponent(northPanel);
			dialog.setCenterComponent(new ImportAttributesDialog.ImportStatisticsNodesetPanel(errorStatsList));
			// Set size
			if (parent != null) {
				// Sized to half the parent window. For example, a 1200x800 parent gives a 600x400
				// dialog.
				dialog.setSize((int)(parent.getWidth() * 0.5), (int)(parent.getHeight() * 0.5));
			}
			else {
				dialog.setSize(500, 500);
			}
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
		}
		else {
			// Hooray, success!
			JOptionPane.showMessageDialog(parent,
					"<html>All nodes received an imported value for each attribute.",
					"Success",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
