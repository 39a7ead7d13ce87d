package edu.cmu.casos.ora.gui.dataimport.wizard.attributes;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.attributes.ImportAttributesPanel;
import edu.cmu.casos.ora.gui.mainview.database.view.TableResultsFileChooserTextField;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;

/**
 * Selects the file that the attributes will be imported from.
 * Also identifies the column that the nodeset ids exist in (if not importing a single binary attribute)
 */
class AttributePageTwoManager extends WizardPageManager {
	private final AttributePageController controller;

	private TableResultsFileChooserTextField fileChooser;
	private ImportAttributesPanel controlPanel;

	private JPanel page;

	public AttributePageTwoManager(AttributePageController controller, String windowTitle, WizardPageManager previousPage) {
		super(controller.getOraController(), windowTitle, previousPage);
		this.controller = controller;
	}

	public ImportAttributesPanel getControlPanel() {
		return this.controlPanel;
	}

	public String getFilename() {
		return fileChooser.getFilename();
	}

	@Override
	public void clickNext() {
	}

	@Override
	public boolean clickFinish() {
		// Messages and the import use the dialog's owner window as parent, so the busy cursor is
		// set on the owner window.
		Window parent = getWizardManager().getWizardDialog().getOwner();

		// Validate
		if (validateControlState(parent) == false) {
			return false;
		}

		// Run
		if (controller.run(parent) == false) {
			// Errors have already been shown to the user inside run.
			return false;
		}

		// Show success
		JOptionPane.showMessageDialog(parent,
				"The import was successful.",
				"Success",
				JOptionPane.INFORMATION_MESSAGE);

		return true;
	}

	@Override
	public boolean validateControlState(Window parent) {

		if (StringUtils.isEmpty(getFilename())) {
			JOptionPane.showMessageDialog(parent,
					"Please select a file to import.",
					"No File Selected",
					JOptionPane.ERROR_MESSAGE);

			return false;
		}

		// Ensure an attribute is selected to import
		if (getControlPanel().getSelectedAttributeColumns().isEmpty()) {
			JOptionPane.showMessageDialog(parent,
					"Please select at least one attribute to import.",
					"No Attributes Selected",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	@Override
	public void finishActionPerformed() {
	}

	private void createControls() {
		fileChooser = new TableResultsFileChooserTextField(page, getOraController());
		fileChooser.setEnableTextField(false);
		fileChooser.setLabel("");

		fileChooser.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				// Each file change reloads the table and shows the column panel.
				loadFile(fileChooser.getFilename());
			}
		});


		// Initially hidden until they select a file
		controlPanel = new ImportAttributesPanel();
		// The panel stays hidden until a file is chosen, since there are no columns to show before
		// then.
		controlPanel.setVisible(false);
	}

	protected void layoutControls() {
		page.setLayout(new BorderLayout());

		// Top panel
		// Filename of the attributes to import and a browse button
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("<html><b>Step 1:</b> Select an attributes file:");
		panel.strut(5);
		panel.alignLeft(fileChooser);
		panel.strut(20);

		page.add(panel, BorderLayout.NORTH);

		page.add(controlPanel, BorderLayout.CENTER);
	}

	void loadFile(String filename) {
		// Load the diagnostic information for the selected results file

		// This will load the table into the panel
		this.controlPanel.populate(filename);

		// Assume it is an attribute files
		// This populates the columns and then decides what types/ids to show
		this.controlPanel.initializeMatchingPropertyTypes(null);

		this.controlPanel.setVisible(true);
	}

	@Override
	public JComponent getPageComponent() {
		if (page == null) {
			page = new JPanel();
			createControls();
			layoutControls();
		}
		return page;
	}

	@Override
	public void resetWizardManager() {
		// Finish is enabled as soon as this page is shown. validateControlState guards the actual
		// run.
		wizardManager.setFinishable(true);

		// Get the page. Must make sure the components are created first.
		getPageComponent();

		AttributePageOneManager pageOneManager = controller.getPageOneManager();

		// No existing properties can be matched when either the meta network or the nodeset is
		// new, so the matching list is emptied.
		boolean isCreateNew = controller.getSelectMetaMatrixPageManager().isCreateNewMetaMatrix()
				|| pageOneManager.isCreateNewNodeset();

		//  disable the matching panel and other controls if creating a new network
		if (isCreateNew) {
			// Create new network. Disable the matching fields options that are used to match existing nodes
			this.controlPanel.layoutControlsAsCreateNew();
			this.controlPanel.populate(new ArrayList<String>());
		}
		else {
			// Show that we can properly set the options based off fields in the existing network
			this.controlPanel.layoutControlsAsMatchExisting();
			// Offers the properties of the chosen existing nodesets for matching, taken from all
			// the selected meta networks.
			this.controlPanel.populate(controller.getPropertyIds());
		}
	}

}
