/*
 * Wizard page where the user either names a new meta-network or picks one or several existing ones
 * to extend. The manager passes every query and mode change to an inner panel that wraps a
 * create-new-or-select-existing control. Changes in that control call back to the manager's
 * updateView. resetWizardManager turns Finish off and fills the control from the controller's
 * dataset model, forcing create-new when no dynamic meta-networks exist. Next, finish and
 * click-finish do nothing here, and other code reads the choices through the getters.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.controls.CreateNewOrSelectExistingDynamicMetaNetworkPanel;
import edu.cmu.casos.gui.controls.CreateNewOrSelectExistingDynamicMetaNetworkPanel.SelectExistingMode;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SelectMetaMatrixPageManager extends WizardPageManager {
	/**
	 * The page is built during field initialization, after the superclass constructor, and the
	 * manager is handed in so that change events can reach it.
	 */
	private SelectMetaMatrixPage page = new SelectMetaMatrixPage(this);

	public SelectMetaMatrixPageManager(OraController oraController, String name, WizardPageManager parentPage) {
		super(oraController, name, parentPage);
	}

	@Override
	public void reset() {
		super.reset();
		page.reset();
	}

	@Override
	public boolean validateControlState(Window window) {
		// The only blocking case is create-new with an empty name. In that case an error dialog is
		// shown and the page is not left.
		if (isCreateNewMetaMatrix() && StringUtils.isEmpty(getCreateNewMetaMatrixId())) {
			JOptionPane.showMessageDialog(this.page, "Please select a name for the new meta-network.", "No Meta-Network Name", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	@Override
	public boolean isNextable() {
		return page.isNextable();
	}

	public boolean isMultiSelection()
	{
		return page.isMultiSelectionMode();
	}

	public void setMultiSelection(boolean isMultiSelection)
	{
		page.setMultiSelectionMode(isMultiSelection);
	}

	public boolean isEmulationMode()
	{
		return page.isEmulationOnly();
	}

	public void setEmulationMode(boolean isEmulationMode)
	{
		page.setEmulationOnly(isEmulationMode);
	}

	public boolean isCreateNewMetaMatrix()
	{
		return page.isCreateNewMetaMatrix();
	}

	public String getCreateNewMetaMatrixId()
	{
		return page.getCreateNewMetaMatrixId();
	}

	public DynamicMetaNetwork getMetaMatrixToExtend()
	{
		// Returns the single existing selection, used when the page is not in multi-selection
		// mode.
		return page.getSelectedExistingMetaMatrix();
	}

	public List<MetaMatrix> getMultiMetaMatrices()
	{
		return page.getMultiSelectedMetaMatrices();
	}

	@Override
	public boolean clickFinish() {
		// Returning false means this page never finishes the wizard itself.
		return false;
	}

	@Override
	public void clickNext() {
	}

	@Override
	public void finishActionPerformed() {
	}

	@Override
	public JComponent getPageComponent() {
		return page;
	}

	@Override
	public void resetWizardManager() {
		// Finish is turned off before the controls are refilled, so the user has to move past this
		// page.
		wizardManager.setFinishable(false);
		page.populateControls();
	}

	private class SelectMetaMatrixPage extends JPanel {
		private final SelectMetaMatrixPageManager manager;
		private CreateNewOrSelectExistingDynamicMetaNetworkPanel createNewOrSelectExistingPanel;

		public SelectMetaMatrixPage(final SelectMetaMatrixPageManager manager) {
			this.manager = manager;

			createControls();
			layoutControls();
		}

		public void reset() {
			createNewOrSelectExistingPanel.reset();
		}

		/**
		 * Create-new is always nextable, and so is single selection, even with nothing picked.
		 * Multi-selection needs at least one picked meta-network.
		 */
		public boolean isNextable() {
			//if creating a new metanetwork, always nextable
			if (createNewOrSelectExistingPanel.isCreateNewMetaMatrix()) {
				return true;
			}
			if (this.isMultiSelectionMode()) {
				return createNewOrSelectExistingPanel.getSelectedExistingMetaMatrixList().size() > 0;
			} else {
				return true;
			}
		}

		public boolean isMultiSelectionMode() {
			return createNewOrSelectExistingPanel.getSelectExistingMode() == SelectExistingMode.MULTI_SELECTION;
		}

		public void setMultiSelectionMode(boolean isMultiSelectionMode) {
			createNewOrSelectExistingPanel.setSelectExistingMode(
					isMultiSelectionMode ? SelectExistingMode.MULTI_SELECTION : SelectExistingMode.SINGLE_SELECTION);
			// The panel is laid out again after a mode change.
			layoutControls();
		}

		public boolean isEmulationOnly() {
			return createNewOrSelectExistingPanel.isEmulationOnly();
		}

		public void setEmulationOnly(boolean isEmulationOnly) {
			createNewOrSelectExistingPanel.setEmulationOnly(isEmulationOnly);
		}

		public boolean isCreateNewMetaMatrix() {
			return createNewOrSelectExistingPanel.isCreateNewMetaMatrix();
		}

		public String getCreateNewMetaMatrixId() {
			return createNewOrSelectExistingPanel.getCreateNewId();
		}

		public List<MetaMatrix> getMultiSelectedMetaMatrices() {
			return createNewOrSelectExistingPanel.getSelectedExistingMetaMatrixList();
		}

		public DynamicMetaNetwork getSelectedExistingMetaMatrix() {
			return createNewOrSelectExistingPanel.getSelectedExistingMetaMatrix();
		}

		private void createControls() {
			createNewOrSelectExistingPanel = new CreateNewOrSelectExistingDynamicMetaNetworkPanel();
			// Any state change in the wrapped control makes the manager refresh its view.
			createNewOrSelectExistingPanel.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent changeEvent) {
                	SelectMetaMatrixPage.this.manager.updateView();
                }
            });
		}

		private void layoutControls() {
			setLayout(new BorderLayout());
			// Clearing before adding lets this run again, leaving the wrapped control as the only
			// child, in the centre.
			this.removeAll();
			add(createNewOrSelectExistingPanel, BorderLayout.CENTER);
		}

		public void populateControls() {
			// Both lists come from the controller's dataset model. The second one passes the
			// current selection to the control.
			List dynamicMetaMatrixList = manager.getOraController().getDatasetModel().getDynamicMetaMatrixList();
			List selectedList = manager.getOraController().getDatasetModel().getSelectionList();
			createNewOrSelectExistingPanel.populateControls(dynamicMetaMatrixList, selectedList);
			//if there are no other meta-networks, then we have no choice but to create a new one
			if (dynamicMetaMatrixList.isEmpty()) {
				createNewOrSelectExistingPanel.setCreateNewMetaMatrix(true);
			}
		}
	}
}
