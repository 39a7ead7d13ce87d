/*
 * Builds the wizard page for importing citation files in one chosen format, and shows or hides
 * options to suit that format. When files are chosen, the format combo box is set from the first
 * file's extension. That selection fires an item event, which in turn updates which option panels
 * are visible. CitationsPageManager reads the chosen format and checkbox state from this page when
 * the user finishes.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.citations;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.dataimport.citations.CitationFormat;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.AbstractTitleBodyPage;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CitationsPage extends AbstractTitleBodyPage {

	private JComboBox<CitationFormat> formatSelector;
	/**
	 * Its value is passed to the importer as authorIdsHaveEmbeddedCommas, and it is shown only for
	 * the Scopus CSV format.
	 */
	private JCheckBox authorIdsHaveEmbeddedCommasCheckbox = new JCheckBox("Authors have embedded commas", false);
	
	CitationsPage(CitationsPageManager manager) {
		super(manager.getOraController());
	}
	
	public boolean isArticlesHaveEmbeddedCommas() { return authorIdsHaveEmbeddedCommasCheckbox.isSelected(); }

	public CitationFormat getCitationsFormat() {
		return (CitationFormat) formatSelector.getSelectedItem();
	}

	@Override
	protected void createControls() {
		super.createControls();
		super.setFileChooserTitle("Select one or more files in the same format:");
		// Every change to the file selection re-guesses the format, so the guess always follows
		// the first file of the latest selection.
		fileChooser.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				selectCitationFormatFromFileExtension();
			}
		});
		// The combo box lists every CitationFormat value, so its initial selection is the first
		// enum constant.
		formatSelector = new JComboBox<CitationFormat>(CitationFormat.values());
		formatSelector.addItemListener(new ItemListener() {
			@Override public void itemStateChanged(ItemEvent event) {
				// An item change fires both DESELECTED for the old item and SELECTED for the new
				// one, so filtering on SELECTED runs the visibility update once per change.
				if (event.getStateChange() == ItemEvent.SELECTED) {
					populateArticleFields();
				}
			}
		});
	}
	
	protected void populateArticleFields() {
		// squish those fields that don't apply to the selected file type. 
		authorIdsHaveEmbeddedCommasCheckbox.setVisible(getCitationsFormat() == CitationFormat.SCOPUS_CSV);
		// RIS hides the aggregation options, and the other formats show them.
		aggregationBoxPanel.setVisible(getCitationsFormat() != CitationFormat.RIS);
	}

	/**
	 * Only the first filename is checked, so a mixed selection such as "a.ris, b.bib" picks RIS.
	 * The name is lower-cased first, so "A.BIB" also matches. Names with none of the three
	 * extensions leave the current selection unchanged.
	 */
	protected void selectCitationFormatFromFileExtension() {
		String[] filenames = getFilenames();
		// An empty selection returns early, and filenames[0] would otherwise throw.
		if (filenames.length == 0) { return; }
		String filename = filenames[0].toLowerCase();
		if (filename.endsWith(".ris")) {
			formatSelector.setSelectedItem(CitationFormat.RIS);
		} else if (filename.endsWith(".bib")) {
			formatSelector.setSelectedItem(CitationFormat.BIBTEX);
		} else if (filename.endsWith(".csv")) {
			formatSelector.setSelectedItem(CitationFormat.SCOPUS_CSV);
		}		
	}

	@Override
	protected void layoutPanels() {
		setLayout(new BorderLayout(10, 10));
		fileChooser.getTrayPanel().add(WindowUtils.wrapRight("Select file format:", formatSelector));
		WindowUtils.VerticalBoxPanel topPanel = new WindowUtils.VerticalBoxPanel();
		topPanel.alignLeft(fileChooserBoxPanel);
		topPanel.strut(10);
		topPanel.alignLeft(new TitledSeparator("Import Options:"));
		add(topPanel, BorderLayout.NORTH);
		
		WindowUtils.VerticalBoxPanel centerPanel = new WindowUtils.VerticalBoxPanel();
		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		centerPanel.alignLeft(aggregationBoxPanel);
		centerPanel.strut(5);
		centerPanel.alignLeft(authorIdsHaveEmbeddedCommasCheckbox);
		centerPanel.strut(5);
		centerPanel.alignLeft(createDerivedGraphs);
		add(WindowUtils.createScrollPane(centerPanel), BorderLayout.CENTER);
		

		// Runs once after layout so the initial visibility matches the default format; the item
		// listener only fires on later changes.
		populateArticleFields();
	}
	
}
