package edu.cmu.casos.OraUI.preferences.customReports;

import edu.cmu.casos.OraUI.ReportsManager.CustomReportsModel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.preferences.PreferencesPage;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Preferences page listing the custom reports as radio buttons, with buttons to create, modify or
 * delete one; the list is kept in the controller's custom reports model.
 */
public class CustomReportPanel extends PreferencesPage {

	private static final String INSTRUCTIONS =
		"<html>Select a report, and then use the Modify or Delete buttons. " +
		"Or click the Create button for a new report.";

	private OraController controller;
	private RadioButtonSelector<CustomReportsModel.CustomReport> reportSelector;
	/**
	 * Created lazily on first use and then reused for every create and modify.
	 */
	private ModifyCustomReportComponent.ModifyCustomReportDialog modifyDialog;

	// buttons
	private JButton createButton;
	private JButton modifyButton;
	private JButton deleteButton;

	/**
	 * Default constructor. This will create the controls for this panel.
	 */
	public CustomReportPanel(OraController controller) {
		setTitle("Custom Reports");
		this.controller = controller;
	}
	
	@Override
	protected JPanel createContentPanel() {
		// The selector and buttons are created here rather than in the constructor, so load()
		// needs this content panel to exist first.
		reportSelector = new RadioButtonSelector<CustomReportsModel.CustomReport>();
		createButtons();

		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft(INSTRUCTIONS);
		panel.strut(10);
		panel.alignLeft(reportSelector);
		panel.alignLeft(WindowUtils.wrap( WindowUtils.Location.CENTER, createButton, 5, modifyButton, 5, deleteButton));

		return panel;
	}

	/**
	 * The dialog is modal (last constructor argument true), so setVisible returns only after the
	 * user closes it; callers rely on that to read isOkay() right after.
	 */
	private void showModifyDialog(String title, CustomReportsModel.CustomReport customReport) {
		// the dialog is created once and reused
		if (modifyDialog == null) {
		    modifyDialog = new ModifyCustomReportComponent.ModifyCustomReportDialog(controller.getOraFrame(), controller, true);
		}
		modifyDialog.setTitle(title);
		modifyDialog.setCustomReport(customReport);
		modifyDialog.setVisible(true);
	}

	protected void createButtons() {
		// create the buttons and register their action listeners
		createButton = new JButton("Create");
		createButton.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent event) {
				createNewReport();
			}
		});

		modifyButton = new JButton("Modify");
		modifyButton.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent event) {
				modifyReport();
			}
		});

		deleteButton = new JButton("Delete");
		deleteButton.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent event) {
				deleteReport();
			}
		});

	}
	
	protected CustomReportsModel.CustomReport getSelectedReport() {
		return reportSelector.getSelectedItem();
	}

	/**
	 * Rebuilds the radio buttons from the model and selects the first one; with no reports, Modify
	 * and Delete stay disabled because nothing is selected for them to act on.
	 */
	@Override
	public void load() {
		reportSelector.populate( controller.getCustomReportsModel().getReportList());
		boolean enabled = false;
		if (reportSelector.getComponentCount() > 0) {
			reportSelector.setSelected(0, true);
			enabled = true;
		}

		modifyButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
		// Needed because populate() replaced the child components.
		validate();
	}

	@Override
	public void apply() {
	}

	/**
	 * Writes the custom reports file; apply() does nothing, so changes made here reach disk only
	 * on save.
	 */
	@Override
	public void save() {
		controller.getCustomReportsModel().saveCustomReportsFile();
	}

	// --------------------------------------
	// Private Methods
	// --------------------------------------

	private void createNewReport() {
		// The new report is added to the model only when the dialog closes with OK; on cancel it
		// is dropped.
		CustomReportsModel.CustomReport customReport = controller.getCustomReportsModel().createReport();
		showModifyDialog("Create Custom Report", customReport);

		if (modifyDialog.isOkay()) {
			controller.getCustomReportsModel().addReport(customReport);
		}

		// Reloading rebuilds the buttons and resets the selection to the first report.
		load();
	}

	// --------------------------------------
	// Protected Methods
	// --------------------------------------

	protected void deleteReport() {
		// Relies on Delete being disabled when the list is empty, since getSelectedReport()
		// returns null when nothing is selected.
		controller.getCustomReportsModel().removeReport(getSelectedReport());
		load();
	}

	protected void modifyReport() {
		// The dialog edits the selected report object in place, so there is no add step as in
		// createNewReport().
		showModifyDialog("Modify Custom Report - " + getSelectedReport().toString(), getSelectedReport());
		load();
	}

	// --------------------------------------
	// Inner Classes
	// --------------------------------------

	/**
	 * Manages a radio buttons to select an item from a list.
	 */
	class RadioButtonSelector<T extends Comparable<? super T>> extends Box {

		class Button extends JRadioButton {
			T data;

			// c'tor
			public Button(T data) {
				super(data.toString());
				this.data = data;
			}

			public T getData() {
				return data;
			}
		}
		
		/**
		 * Constructor.
		 */
		public RadioButtonSelector() {
			super(BoxLayout.Y_AXIS);
		}

		/**
		 * Populates the component with buttons for each entity in the list.
		 */
		public void populate(List<T> listEntities) {
			// Discards the old buttons and their button group; the new buttons start unselected.
			removeAll();

			// create radio buttons in a button group to mutually exclude them
			ButtonGroup buttonGroup = new ButtonGroup();

			// add buttons to the list
			for (T data : listEntities) {
				Button button = new Button(data);
				buttonGroup.add(button);
				add(button);
			}
		}
		
		/**
		 * Returns the currently selected item.
		 */
		@SuppressWarnings("unchecked")
		public T getSelectedItem() {
			T data = null;
			Button button = getSelectedButton();
			if (button != null) {
				data = button.getData();
			}
			return data;
		}

		/**
		 * Returns the button that is selected within this component.
		 */
		public Button getSelectedButton() {
			// Assumes every child is a Button; getButton casts each component.
			Button selected = null;
			// if several were selected, the last one would be returned
			for (int i = 0; i < getComponentCount(); i++) {
				 if (getButton(i).isSelected()) selected = getButton(i); 
			}
			return selected;
		}

		/**
		 * Gets the button at the given index.
		 */
		public Button getButton(int index) {
			return (Button)getComponent(index);
		}

		/**
		 * Gets the button that contains the given data.
		 */
		public Button getButton(T data) {
			for (int i = 0; i < getComponentCount(); i++) {
				// Matches by reference (==), not equals(), so only the same object that was passed
				// to populate() is found.
				if (getButton(i).getData() == data) return getButton(i); 
			}
			return null;
		}

		/**
		 * Selects the button at the given index.
		 */
		public void setSelected(int index, boolean isSelected) {
			// An index past the end is ignored; a negative index is not checked.
			if (index < getComponentCount()) {
				getButton(index).setSelected(isSelected);
			}
		}

		/**
		 * Selects the button at the given data.
		 */
		public void setSelected(T data, boolean isSelected) {
			Button button = getButton(data);
			if (button != null) {
				button.setSelected(isSelected);
			}
		}
	};

	

}
