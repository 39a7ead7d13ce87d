package edu.cmu.casos.OraUI.preferences.reports;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.preferences.PreferencesPage;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The panel used to show the visible reports.
 *
 */
public class ReportSelectionPanel extends PreferencesPage {
	public static final String NAME_SUFFIX = "--name";
	
	private final OraController controller;
	private CheckboxItemSelector<OraReport> reportSelector;
	private List<OraReport> reportList;
	
	/**
	 * Default constructor. This will create the controls for this panel.
	 */
	public ReportSelectionPanel(OraController controller) {
		this.controller = controller;
		setTitle("Available Reports");
		setDescription("Select the reports to be displayed in the report generator window.");
	}
	
	@Override
	protected JPanel createContentPanel() {
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("<html>Select the reports to be displayed in the report generator window. " +
				"<br>Right-click to re-name a report.");
		
		panel.strut(5);
		
		// create the report selector and attach a mouse listener
		reportList = controller.getOraMeasuresModel().getReportList();
		reportSelector = new CheckboxItemSelector<OraReport>("East");
		reportSelector.initialize(reportList);
		// Listeners go on each item component so a right-click can be traced back to the item it
		// hit.
		for (ItemSelector.ItemComponent itemComponent : reportSelector.getItemComponentList()) {
			itemComponent.getComponent().addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent event) {
					itemClicked(event);
				}
			});
		}
		
		panel.alignLeft(reportSelector);

		panel.strut(5);

		JButton clearButton = new JButton("Reset report names");
		clearButton.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				resetNames();
			}
		});
		
		JButton exportButton = new JButton("Export Settings");
		exportButton.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				exportSettings();
			}
		});

		JButton importButton = new JButton("Import Settings");
		importButton.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				importSettings();
			}
		});

		panel.alignLeft(clearButton, 5, exportButton, 5, importButton);
		
		return panel;
	}
	
	private void exportSettings() {
		// Stores the current checkbox and name state first so the exported file reflects what is
		// on screen.
		apply();
		List<String> keys = new ArrayList<String>();
		for (OraReport report : reportList) {
			String id = report.getId();
			keys.add(id);
			// Each report writes two keys: visibility under its id and its name under id +
			// "--name".
			keys.add(id + NAME_SUFFIX);
		}

		JOptionPane.showMessageDialog(getRootPane(), "<html>Use this option to export the names and visibility values " +
				"<br>of the reports that you have set on this panel.",
				"Export Report Preferences", JOptionPane.INFORMATION_MESSAGE);

		CasosFileChooser fileChooser = new CasosFileChooser(controller.getPreferencesModel());
		int option = fileChooser.showSaveDialog(getRootPane());
		if (option != JFileChooser.APPROVE_OPTION) return;
		String filename = fileChooser.getSelectedFile().getAbsolutePath();
		this.controller.getPreferencesModel().writeCustomPreferencesFile(keys, filename);
	}

	private void importSettings() {
		JOptionPane.showMessageDialog(getRootPane(), "<html>Use this option to import the names and visibility values " +
				"<br>of the reports you have saved previously.",
				"Import Report Preferences", JOptionPane.INFORMATION_MESSAGE);
		
		CasosFileChooser fileChooser = new CasosFileChooser(controller.getPreferencesModel());
		int option = fileChooser.showOpenDialog(getRootPane());
		if (option != JFileChooser.APPROVE_OPTION) return;

		// reset the names to the defaults and select all items
		doNameReset();
		reportSelector.setAllSelected(true);
		// This writes the reset state into the preferences, so save() stores null for every
		// report; the file read next then overrides only the keys it contains.
		apply();
		
		// now import the preferences from the file chosen
		String filename = fileChooser.getSelectedFile().getAbsolutePath();
		this.controller.getPreferencesModel().readCustomPreferencesFile(filename);
		load();
	}
	
	private void resetNames() {
		// confirm that the user wants to reset the report names
		if (JOptionPane.showConfirmDialog(getRootPane(),
			"<html>Do you want to reset all of the report names " +
                "<br>to the default values?",
			"Reset Report Names", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}

		// reset the report names to the original names
		doNameReset();
		repaint();
	}

	// reset the names to the fixed default values (the original report names)
	private void doNameReset() {
		for (OraReport report : reportList) {
			report.resetName();
			// The item is looked up by the report itself, so every report in reportList needs a
			// matching item.
			CheckboxItemSelector.CheckboxItem checkboxItem = (CheckboxItemSelector.CheckboxItem)reportSelector.getItemComponent(report);
			checkboxItem.setText(report.getName());
		}		
	}
	
	private void itemClicked(MouseEvent event) {
		// only interested in right clicks
		if (event.getButton() != MouseEvent.BUTTON3) return;

		// create a popup menu
		final CheckboxItemSelector.CheckboxItem source = (CheckboxItemSelector.CheckboxItem)event.getSource();
		JPopupMenu popup = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Rename This Report");
		menuItem.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				renameReport(source);
			}
		});
		popup.add(menuItem);
		popup.show(source, event.getX(), event.getY());
	}

	// rename the report titled by the given checkbox item
	private void renameReport(CheckboxItemSelector.CheckboxItem source) {
		// prompt the user for the new name
		String newName = JOptionPane.showInputDialog(getRootPane(),
			"Please enter the new name for the report titled " + source.getText(),
			"Rename Report", JOptionPane.QUESTION_MESSAGE);
		
		// now update the item in the component, value stored on apply
		if (newName != null) {
			source.setText(newName);
			repaint();
		}
	}

	@Override
	public void load() {
		// select any report item that was visible, and set the name
		for (OraReport report : reportList) {
			// see if the report item is selected
			String id = report.getId();
			Boolean value = controller.getPreferencesModel().getBooleanValue(id);
			// if this key is not found, set the select value to true by default
			boolean isSelected = (value == null) ? true : value.booleanValue();
			reportSelector.setSelected(report, isSelected);
			
			String name = controller.getPreferencesModel().getStringValue(id + NAME_SUFFIX);
			// if this key is not found, use the original report name
			if (name == null) name = report.getOriginalName();
			CheckboxItemSelector.CheckboxItem checkboxItem = (CheckboxItemSelector.CheckboxItem)reportSelector.getItemComponent(report);
			checkboxItem.setText(name);
		}
	}

	@Override
	public void apply() {
		save();
	}
	
	@Override
	public void save() {
		// iterate through the reports and store their selection state
		// null = default to visible, false = not visible
		for (OraReport report : reportList) {
			String id = report.getId();
			// A visible report stores null instead of true, so visible is also the default
			// whenever the key is missing.
			if (reportSelector.isSelected(report)) {
				controller.getPreferencesModel().setBooleanValue(id, null);
			}
			else {
				controller.getPreferencesModel().setBooleanValue(id, false);				
			}
			JCheckBox checkbox = (JCheckBox)reportSelector.getItemComponent(report);
			String name = checkbox.getText();
			// Only a name that differs from report.getName() is written; a name that matches it
			// leaves any previously stored custom name in place.
			if (!report.getName().equals(name)) {
				controller.getPreferencesModel().setStringValue(report.getId() + NAME_SUFFIX, name);
			}
		}
	}

	@Override
	public boolean isCreated() {
	    return super.isInitialized();
	}

}
