/*
 * Collects a delimited attributes file, parsing options and target node class ids, then on Finish
 * imports those attributes into every meta-network chosen on the previous page. Choosing a file
 * fires the chooser's change listener, which fills the control panel from the file and fills the
 * node class selector with the union of node class ids across those meta-networks. The GUI is
 * built lazily by getPageComponent, and clickFinish reads it, so the page must have been shown
 * first. Two static helpers compute the union and the intersection of node class ids over a list
 * of meta-networks.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importattributes.AttributeImporter;
import edu.cmu.casos.OraUI.importattributes.ImportAttributesPanel;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.TableResultsFileChooserTextField;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is the wizard page for specifying the parameters for importing a CSV
 * attributes file.
 *
 */
public class AttributePageManager extends WizardPageManager {

	protected HeaderListModel headerListModel;

	// Reference to the GUI for this page
	protected AttributePage attributePage;
	protected WizardManager wizardManager;

	public AttributePageManager(OraController oraController, String label, WizardPageManager previousPage,
			WizardManager wizardManager) {
		super(oraController, label, previousPage);
		this.wizardManager = wizardManager;
		headerListModel = new HeaderListModel();
	}

	public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
		// The cast assumes the wizard was built with a SelectMetaMatrixPageManager as this page's
		// previous page; any other page type throws ClassCastException.
		return (SelectMetaMatrixPageManager) this.getPreviousPage();
	}

	@Override
	public boolean clickFinish() {
// Collect the user settings from the GUI
		List<MetaMatrix> multiMetaMatrices = getSelectMetaMatrixPageManager().getMultiMetaMatrices();
		// With no meta-networks selected, Finish fails quietly, with no message shown.
		if (multiMetaMatrices.isEmpty()) {
			return false;
		}
		AttributeImporter importer = new AttributeImporter();
		importer.setDelimiter(attributePage.getControlPanel().getDelimiter());
		// These settings are fixed, so the file is always treated as having a header row whose
		// column names become the attribute names.
		importer.setUseColumnHeadersForAttributeNames(true);
		importer.setHasColumnHeaders(true);
		importer.setUseNodeIdColumn(attributePage.getControlPanel().getUseNodeColumnId());
		importer.setNodeIdColumn(attributePage.getControlPanel().getNodeColumnIndex());
		importer.setCreateNewNodes(attributePage.getControlPanel().isCreateNewNodes());
		List<String> columnList = attributePage.getControlPanel().getColumnList();
		try {
			final File file = new File(attributePage.getFilename());
			// The finally block restores the default cursor on success, on both error returns, and
			// on any exception.
			oraController.getOraFrame().setCursor(BusyCursor.BUSY_CURSOR);
			for (final MetaMatrix metaMatrix : multiMetaMatrices) {
				final List<Nodeset> nodesets = new ArrayList<Nodeset>();
				// The selector lists the union of ids, so some ids may be missing from this
				// meta-network and are skipped. For example, if A has agent and task but B has
				// only agent, choosing task imports into A alone.
				for (String nodesetId : attributePage.getSelectedNodesetIds()) {
					final Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
					if (nodeset != null) {
						nodesets.add(nodeset);
					}
				}
				// One importer and column list serve every meta-network. If a later import throws,
				// earlier meta-networks keep their new attributes while Finish still returns
				// false.
				importer.importAttributes(file, columnList, nodesets);
			}
		} catch (IOException e) {
			// IOException is caught before the general Exception, so file errors get their own
			// warning naming the file.
			JOptionPane.showMessageDialog(null, "<html>An error occurred when opening file: <br>"
							+ attributePage.getFilename() + "<br><br>Please check the file and try again.",
					"Error Opening File", JOptionPane.WARNING_MESSAGE);
			return false;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"An unexpected error occured. Some or all of the attributes may not have been loaded.",
					"Unexpected Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} finally {
			oraController.getOraFrame().setCursor(BusyCursor.DEFAULT_CURSOR);
		}
		return true;
	}

	/**
	 * A HashSet removes ids shared by several meta-networks, so the result order is unspecified.
	 * For example, {agent, task} and {agent, event} give three ids.
	 */
	public static List<String> computeUnionNodesets(List<MetaMatrix> metaMatrices) {
		final Set<String> setIds = new HashSet<String>();
		for (MetaMatrix metam : metaMatrices) {
			setIds.addAll(metam.getNodesetIds());
		}
		return new ArrayList<String>(setIds);
	}

	/**
	 * An id is kept only if every meta-network has a node class with that id and a type equal when
	 * case is ignored. Ids follow the first meta-network's order, and an empty input gives an
	 * empty list.
	 */
	public static List<String> computeIntersectionNodesets(List<MetaMatrix> allMetaMatrices) {
		final List<String> setIds = new ArrayList<String>();
		if (allMetaMatrices.isEmpty()) {
			return setIds;
		}
		// for each node class in the first meta-network, check that every meta-network has one with the same id and type
		final List<Nodeset> sets = allMetaMatrices.get(0).getNodesets();
		for (Nodeset set : sets) {
			boolean isGood = true;
			// The isGood test ends the scan at the first meta-network that lacks a match. For
			// example, a type of "Agent" matches "agent", but "Task" does not.
			for (int i = 0; isGood && i < allMetaMatrices.size(); i++) {
				MetaMatrix metaMatrix = allMetaMatrices.get(i);
				final Nodeset nextSet = metaMatrix.getNodeset(set.getId());
				if (nextSet == null) {
					isGood = false;
				} else if (!nextSet.getType().equalsIgnoreCase(set.getType())) {
					isGood = false;
				}
			}
			if (isGood) {
				setIds.add(set.getId());
			}
		}
		return setIds;
	}

	// clickNext method not needed for this page

	@Override
	public void clickNext() {
	}

	// User has clicked the Finish button	
	@Override
	public void finishActionPerformed() {
// Use the data in users selections to import the file
		clickFinish();
	}

	// We have returned from a later page, so reset wizard manager back to enabling finish
	@Override
	public void resetWizardManager() {
		// Returning from a later page turns Finish back on, because this page can complete the
		// wizard itself.
		wizardManager.setFinishable(true);
	}

	// Get the GUI for this page
	@Override
	public JComponent getPageComponent() {
		// The page is created once and reused, so its selections survive navigating back and
		// forth.
		if (attributePage == null) {
			attributePage = new AttributePage();
		}
		return attributePage;
	}

	/**
	 * This is the inner JComponent for the page gui
	 */
	public class AttributePage extends JComponent {

		// GUI for choosing a file
		TableResultsFileChooserTextField fileChooser;
		ImportAttributesPanel controlPanel;
		ItemSelector<String> nodesetSelector;

		public AttributePage() {
			createControls();
			layoutControls();
		}

		public ImportAttributesPanel getControlPanel() {
			return controlPanel;
		}

		public String getFilename() {
			return fileChooser.getFilename();
		}
		
		public List<String> getSelectedNodesetIds() {
			return nodesetSelector.getSelectedItems();
		}

		// Built the GUI elements
		private void createControls() {
// Chooser to get the file to import
			this.fileChooser = new TableResultsFileChooserTextField(oraController);
			fileChooser.setEnableTextField(false);
			fileChooser.setLabel("");
			fileChooser.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Each file change repopulates the controls, replacing earlier choices.
					loadFile(fileChooser.getFilename());
				}
			});
			controlPanel = new ImportAttributesPanel(oraController);
			nodesetSelector = new CheckboxItemSelector<String>(BorderLayout.EAST);
		}

		// Layout the controls for this page
		protected void layoutControls() {
			setLayout(new BorderLayout());

			Box box = Box.createVerticalBox();
			// file chooser
			box.add(WindowUtils.alignLeft("<html><b>Step 1:</b> Select an attributes file:"));
			box.add(Box.createVerticalStrut(3));
			box.add(WindowUtils.alignLeft(fileChooser));
			box.add(Box.createVerticalStrut(10));
			box.add(WindowUtils.alignLeft(controlPanel));
			box.add(Box.createVerticalStrut(5));
			box.add(WindowUtils.alignLeft("<html><b>Step 4:</b> Select the node class to add the attributes to:"));
			box.add(Box.createVerticalStrut(3));
			
			add(box, BorderLayout.NORTH);

			add(WindowUtils.alignLeft(nodesetSelector), BorderLayout.CENTER);

		}

		void loadFile(String filename) {
			// The control panel is filled from the chosen file first, then the node class list is
			// rebuilt from the meta-networks currently selected on the previous page.
			controlPanel.populate(filename);
// update the nodesetSelector
			List<String> unionNodesets = computeUnionNodesets(getSelectMetaMatrixPageManager().getMultiMetaMatrices());
			nodesetSelector.initialize(unionNodesets);		
		}
	}
}
