package edu.cmu.casos.ora.gui.dataimport.wizard.attributes;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.ora.gui.mainview.graphgeneration.random.NewNodesetControl;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Page of the wizard that selects:
 * If importing into new or existing nodesets
 * Name/type of the new nodeset (if creating new)
 * Selected existing nodeset ids (if using existing)
 */
class AttributePageOneManager extends WizardPageManager {
	/**
	 * Gives access to the selected meta networks for filling the nodeset list.
	 */
	private final AttributePageController controller;

	private JRadioButton createNewButton = new JRadioButton("Import into a new nodeset:", false);
	private NewNodesetControl newNodesetControl;

	private JRadioButton useExistingButton = new JRadioButton("Import into the existing nodesets:", true);
	private ItemSelector<String> useExistingNodesetSelector;

	private JPanel page;

	public AttributePageOneManager(AttributePageController controller, String windowTitle, WizardPageManager previousPage) {
		super(controller.getOraController(), windowTitle, previousPage);
		this.controller = controller;
	}

	@Override
	public void clickNext() {
	}

	@Override
	public boolean clickFinish() {
		// This cannot be enabled here
		// There is no reason to import attributes here
		return false;
	}

	@Override
	public void finishActionPerformed() {
	}

	@Override
	public void resetWizardManager() {
		// Finish stays off on this page because the file and columns are chosen on the next page.
		wizardManager.setFinishable(false);

		// We are at the second step
		// we want to show if they are picking to make a new one
		// or picking that we show the importer on the second step

		// Get the page. Must make sure the components are created first.
		getPageComponent();

		// If they selected to create a new network then the existing nodeset controls are not visible
		if (((SelectMetaMatrixPageManager)getPreviousPage()).isCreateNewMetaMatrix()) {
			// A brand new meta network has no nodesets yet, so only the create-new option is laid
			// out and it is forced on.
			layoutControls(false);
		}
		else {
			// Selected multiple networks then just show the controls
			layoutControls(true);
			// This refills the list on each visit so it reflects the current meta network
			// selection.
			updateNodesetIds();
		}
	}

	@Override
	public JComponent getPageComponent() {
		if (page == null) {
			page = new JPanel();
			createControls();
		}
		return page;
	}

	public boolean isCreateNewNodeset() {
		return createNewButton.isSelected();
	}

	/**
	 * This list is only valid after getPageComponent has created the controls.
	 */
	public List<String> getSelectedNodesetIds() {
		return useExistingNodesetSelector.getSelectedItems();
	}

	public NodesetInfo getNewNodesetInfo() {
		return newNodesetControl.getNodesetInfo();
	}

	private void createControls() {
		newNodesetControl = new NewNodesetControl(false);
		useExistingNodesetSelector = new CheckboxItemSelector<String>();
		useExistingNodesetSelector.setBorder(null);


		// Each button enables its own control when selected
		ButtonTriggerEnable.Create(createNewButton, newNodesetControl);
		ButtonTriggerEnable.Create(useExistingButton, useExistingNodesetSelector);

		WindowUtils.createButtonGroup(createNewButton, useExistingButton);
	}

	protected void layoutControls(boolean showRadioButton) {
		// Called on every reset, so the page is cleared first to avoid adding the controls twice.
		page.removeAll();

		page.setLayout(new BorderLayout());

		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

		panel.alignLeft(createNewButton);
		panel.alignLeft(25, newNodesetControl);

		if (showRadioButton) {
			panel.strut(3);


			panel.alignLeft(useExistingButton);
			panel.alignLeft(25, useExistingNodesetSelector);
		}
		else {
			// Not showing the radio button, it is to create a new network
			this.createNewButton.setSelected(true);
		}
		page.add(panel, BorderLayout.NORTH);
	}

	public void updateNodesetIds() {
		try {
			UnionMetaMatrix.MetaMatrixUnionTypes multiNetworkTypes = new UnionMetaMatrix.MetaMatrixUnionTypes(controller.getSelectedMetaMatrices());

			// populate
			this.useExistingNodesetSelector.initialize(multiNetworkTypes.getNodesetIds());

			// select the new and disable the existing one
			if (useExistingNodesetSelector.isEmpty()) {
				// With no existing nodesets, only the create-new choice can work, so it is
				// selected and the alternative is disabled.
				createNewButton.setSelected(true);
				useExistingButton.setEnabled(false);
			}
			else {
				useExistingButton.setEnabled(true);
			}

		}catch(Exception e) {
			e.printStackTrace();
		}
	}

}
