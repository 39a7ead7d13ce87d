/*
 * Lets the user pick a file format and a file to load into a change list. Selecting a format
 * rebuilds the description text and the configuration area; changing the file rebuilds only the
 * configuration area. The configuration area is filled only when the format is THESAURUS and a
 * file name is present; the thesaurus panel is then populated from that file. Validation needs a
 * non-empty file name, plus the thesaurus panel's own checks when that format is selected.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.changelist;

import edu.cmu.casos.automap.ChangeListManager;
import edu.cmu.casos.automap.thesaurus.AbstractThesaurusFileReader;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel to load a delete list / thesaurus / change list file, shown in the {@link ChangeListLoadDialog}
 */
public class ChangeListLoadPanel extends JPanel {
	private final OraController oraController;
	private JComboBox<Format> formatSelector;
	private CasosFileChooserTextField fileChooser;
	private WindowUtils.VerticalBoxPanel formatDescription;
	private JPanel formatConfiguration;

	private ThesaurusConfigurationPanel thesaurusConfigurationPanel;

	public ChangeListLoadPanel(OraController oraController) {
		this.oraController = oraController;
		createControls();
		layoutControls();
	}

	/** Selects the format that matches the given load type */
	public void setSelectedLoadType(ChangeListManager.LoadType loadType) {
		// A null loadType throws a NullPointerException on the switch, and any other unlisted
		// value leaves the current format unchanged.
		switch (loadType) {
		case LOAD_FROM_CHANGELIST:
			formatSelector.setSelectedItem(Format.CHANGE_LIST);
			break;
		case LOAD_FROM_DELETE_LIST:
			formatSelector.setSelectedItem(Format.DELETE_LIST);
			break;
		case LOAD_FROM_THESAURUS:
			formatSelector.setSelectedItem(Format.THESAURUS);
			break;
		default:
			break;
		}
	}

	protected void createControls() {
		formatSelector = new JComboBox<Format>(Format.values());
		// A JComboBox sends both a DESELECTED and a SELECTED event for one change, so both updates
		// run twice per change; each starts with removeAll, so the panels are not duplicated.
		formatSelector.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				updateFormatDescription();
				updateFormatConfiguration();
			}
		});

		fileChooser = new CasosFileChooserTextField(oraController);
		fileChooser.setLabel("");
		fileChooser.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ev) {
				updateFormatConfiguration();
			}
		});

		formatDescription = new WindowUtils.VerticalBoxPanel();
		formatConfiguration = new JPanel(new BorderLayout());

		thesaurusConfigurationPanel = new ThesaurusConfigurationPanel(this);
	}

	public boolean validateControlState() {
		if (StringUtils.isEmpty(getSelectedFilename())) {
			JOptionPane.showMessageDialog(this, "Please select a file to import.", "No File Selected", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		boolean isValid = true;
		// Only THESAURUS adds a check here; the other formats pass as soon as a file name exists.
		switch (getSelectedFormat()) {
		case THESAURUS:
			isValid = thesaurusConfigurationPanel.validateControlState();
		default:
			break;
		}

		return isValid;
	}

	protected void layoutControls() {
		setLayout(new BorderLayout());

		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("<html>Use this dialog to load a delete list, thesaurus, or change list file into the existing change list.");
		panel.strut(15);
		panel.alignLeft("<html>Specify a file type and then browse:");
		panel.strut(5);
		panel.alignLeft(formatSelector, fileChooser);
		panel.strut(10);
		panel.alignLeft(formatDescription);
		panel.strut(15);

		add(panel, BorderLayout.NORTH);
		add(formatConfiguration, BorderLayout.CENTER);

		// The combo box already selected DELETE_LIST when it was built, before its listener
		// existed, so no description was shown; switching to CHANGE_LIST fires the listener and
		// fills the description and configuration areas.
		formatSelector.setSelectedItem(Format.CHANGE_LIST);
	}

	protected void updateFormatDescription() {
		Format format = getSelectedFormat();

		// The old description is cleared before the null check, so a null format leaves the area
		// empty.
		formatDescription.removeAll();
		if (format == null) {
			return;
		}

		formatDescription.alignLeft(15, format.description);
		revalidate();
	}

	protected void updateFormatConfiguration() {
		Format format = getSelectedFormat();
		String filename = getSelectedFilename();
		// Clearing before the early returns removes a stale thesaurus panel when the file name is
		// emptied or the format changes away from THESAURUS.
		formatConfiguration.removeAll();

		if (format == null) {
			return;
		}
		if (StringUtils.isEmpty(filename)) {
			return;
		}

		if (format == Format.THESAURUS) {
			// The same panel is populated again on every file or format change, so it always
			// reflects the current file.
			thesaurusConfigurationPanel.populate(filename);
			formatConfiguration.add(WindowUtils.wrapLeft(15, thesaurusConfigurationPanel), BorderLayout.NORTH);
		}

		revalidate();
	}

	public Format getSelectedFormat() {
		return (Format) formatSelector.getSelectedItem();
	}

	public String getSelectedFilename() {
		return fileChooser.getFilename();
	}

	/**
	 * Returns the thesaurus panel's configuration whatever format is selected; callers should read
	 * it only for THESAURUS.
	 */
	public AbstractThesaurusFileReader.ThesaurusFileConfiguration getThesaurusFileConfiguration() {
		return thesaurusConfigurationPanel.getConfiguration();
	}

	/**
	 * toString returns the title, which is what the combo box shows; the HTML description appears
	 * under the selector when that format is chosen.
	 */
	public enum Format {
		DELETE_LIST("Delete List",
				"<html>A single column file format of nodes to be deleted. The file is assumed to have no column header, and contain a single column of nodes to delete - one node per line."),
		THESAURUS("Thesaurus",
				"<html>Multiple column file format that maps one node to another. The file is assumed to have column headers. A meta-ontology is optionally included to move nodes from one nodeset to nodeset."),
		CHANGE_LIST("Change List",
				"<html>Multiple column file format that describes how to merge, delete, and move nodes.");

		final String title;
		final String description;

		Format(String title, String description) {
			this.title = title;
			this.description = description;
		}

		public String toString() {
			return title;
		}
	}
}
