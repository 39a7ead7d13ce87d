/*
 * Builds a Swing page of advanced NetMapper options that mirrors a NetMapperSettings object. The
 * constructor creates checkboxes and two formatted name fields preset from the settings, and
 * save() writes their states back. Four concept checkboxes (universal thesaurus, domain thesaurus,
 * unknown terms, concepts of interest) share one listener routine, updateConceptTypes, which keeps
 * their selection consistent. getConceptTypes encodes the final choice as a pipe-separated string
 * for the settings. update() re-enables or clears the COI and domain thesaurus boxes after the
 * settings' COI or domain thesaurus changes. Callers embed the vertical box panel returned by
 * Panel().
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.textToNetworkWizard.T2NFileNameFormatter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class T2NAdvancedSettingsPanel {
	private WindowUtils.VerticalBoxPanel panel  = new WindowUtils.VerticalBoxPanel();
	private JCheckBox makeUnionMetaNetwork, ignoreDeletedWords, useBinaryLinks, shareBritishAmericanSpellings,
		useCommonTypos, expandContractions, languageDetection;
	private T2NWizardFilesPanel parent;
	private NetMapperSettings netMapperSettings;
	private JFormattedTextField unionMetaNetworkName;
	private JCheckBox uTTerms, dTTerms, cOITerms, unknownTerms;
	private JFormattedTextField unionSemanticNetworkName;
	private JCheckBox makeUnionSemanticNetwork;
	
	/**
	 * Builds the advanced settings panel: the concept type selection and the
	 * processing option checkboxes.
	 */
	public T2NAdvancedSettingsPanel(final T2NWizardFilesPanel parent, final NetMapperSettings netMapperSettings) {
		// Both creation methods run before any layout, because the alignLeft calls at the end
		// place the checkboxes they build. Each concept box gets its listener right after it is
		// created, and initializeConceptTypes runs only once all four boxes exist.
		super();
		this.parent = parent;
		this.netMapperSettings = netMapperSettings;
		
		createUnionNetworkNames();
		createSettingCheckboxes();
		// This local panel shadows the field of the same name. It collects the explanatory labels
		// and the four concept boxes, and is then placed into the field panel as one block.
		JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.add(new JLabel("A concept is one or more words that together form an ideational unit - e.g., man, or country of origin."));
		panel.add(new JLabel("A thesaurus defines what all words or phrases should be translated into which specific conceptn"));
		panel.add(new JLabel("This includes both translating plurals, or tenses to a common form such as tries to try and trying to try;\n"));
		panel.add(new JLabel("translating less used synonyms to a common form such as provides backing to support; and translating from"));
		panel.add(new JLabel("indentWidth);other languages into English"));
		panel.add(new JLabel(" "));
		panel.add(new JLabel("Include concepts in outputs.  This will affect all tsv and dynetML files generated with the exception of the Measures report:"));
		panel.setToolTipText("<html>Select which concepts to output.  <br>This applies to dynetML and most tsv output files.  <br>It doesn't apply to the Measures report</html>");
		uTTerms = new JCheckBox("Universal Thesaurus");
		addUTTermsBehavior();
		panel.add(uTTerms);
		panel.add(new JLabel("Concepts that have been repaced by the Universal Thesaurus Entries will be in the outputs"));
		dTTerms = new JCheckBox("Domain Thesaurus");
		addDTTermsBehavior();
		panel.add(dTTerms);
		panel.add(new JLabel
				("<html>Concepts that have been repaced by the Domain Thesaurus Entries will be in the outputs.<br>"
				+ "The domain thesaurus contains the translations and conversions created by the user.<br>"
				+ "Creating and using a domain thesaurus provides the user with the ability to make use of terms of art and specialization<br>"
				+ "terms for the project being done, and to classify those concepts by type.</html>"));
		unknownTerms = new JCheckBox("Unknown Terms");
		addUnknownTermsBehavior();
		panel.add(unknownTerms);
		panel.add(new JLabel
				("<html>Concepts that were not identified in the any thesauri or the COI will be in the ouptuts.<br>"
				+ "An unknown term is a single term (denoted by a set of contiguous letters separated from others by spaces <br>"
				+ "or end of sentence or clause symbols).  Even when both the domain and universal thesaurus are used there are likely<br>"
				+ "to be terms in the documents processed that do not occur in a thesaurus.  These are unknown terms.  <br>"
				+ "When unknow terms are selected they will in the meta-network be classified into the type \"other.\"  <br>"
				+ "Selecting unknown terms to be used the first time you run NetMapper is a good way of identifying those terms <br>"
				+ "that you might want to include in a domain thesaurus.<html>"));
		cOITerms = new JCheckBox("Only Concepts Of Interest");
		addCOITermsBehavior();
		panel.add(cOITerms);
		panel.add(new JLabel("Only the concepts in the COI and Domain Thesaurus will be in the outputs"));
		
		// Panel() returns the field, not the local panel, so the concept section goes in first and
		// the processing checkboxes follow it, separated by struts.
		Panel().alignLeft(panel);
		initializeConceptTypes();
		
		Panel().strut(10);
		Panel().alignLeft(ignoreDeletedWords);
		Panel().strut(5);
		Panel().alignLeft(useBinaryLinks);
		Panel().strut(5);
		Panel().alignLeft(shareBritishAmericanSpellings);
		Panel().strut(5);
		Panel().alignLeft(expandContractions);
		Panel().strut(5);
		Panel().alignLeft(useCommonTypos);
		Panel().strut(5);
		Panel().alignLeft(languageDetection);
		Panel().strut(5);
	}

	/**
	 * The defaults are universal thesaurus and unknown terms on, with COI off. If the settings
	 * hold a COI, the selection switches to COI only; otherwise the COI box is disabled. The
	 * domain thesaurus box is enabled and selected exactly when a domain thesaurus is present.
	 * Example: COI present and no domain thesaurus gives COI on, the other three off, and the
	 * domain box greyed out.
	 */
	private void initializeConceptTypes() {
		// only called from the constructor so not need to call update
		boolean uTSelected = true;
		int count = 1;
		boolean unknownSelected = true;
		boolean cOISelected = false;
			
			if (netMapperSettings.getConceptsOfInterest() != null) {
				unknownSelected = false;
				int offset = 0;
				uTSelected = false;
				cOISelected = true;
			} else {
				cOITerms.setEnabled(false);
			}
			boolean dTSelected ;
			
			if (netMapperSettings.getDomainThesaurus() == null) {
				dTSelected = false;
				dTTerms.setEnabled(false);
			} else {
				dTSelected = true;
				dTTerms.setEnabled(true);
			}
		uTTerms.setSelected(uTSelected);
		dTTerms.setSelected(dTSelected);
		unknownTerms.setSelected(unknownSelected);
		cOITerms.setSelected(cOISelected);
	}
	/**
	 * Only enables a box when its resource is present and never selects it. When the resource is
	 * absent, the box is cleared and disabled so save() will not request it. updateConceptTypes is
	 * not run here, so its fallback that reselects the universal thesaurus is not applied.
	 */
	public void update() {
		if (netMapperSettings.getConceptsOfInterest() == null) {
			cOITerms.setSelected(false);
			cOITerms.setEnabled(false);
		} else {
			cOITerms.setEnabled(true);
		}
		if (netMapperSettings.getDomainThesaurus() == null) {
			dTTerms.setSelected(false);
			dTTerms.setEnabled(false);
		} else {
			dTTerms.setEnabled(true);
		}
	}
	/**
	 * A single formatter instance serves both name fields, which start from the names stored in
	 * the settings. Besides the two name fields, this method also builds the two union checkboxes
	 * and the typo and language detection checkboxes, each preset from its settings getter.
	 */
	private void createUnionNetworkNames() {
		final T2NFileNameFormatter formatter = new  T2NFileNameFormatter();
		String metaUnionNetworkName = netMapperSettings.getMetaUnionNetworkName();
		String semanticUnionNetworkName = netMapperSettings.getSemanticUnionNetworkName();
		unionMetaNetworkName = new JFormattedTextField(formatter);
		unionMetaNetworkName.setValue(metaUnionNetworkName);
		unionMetaNetworkName.setToolTipText("A name for the union of all analyzed meta-networks. It will be filtered to create a valid filename.");
		unionSemanticNetworkName = new JFormattedTextField(formatter);
		unionSemanticNetworkName.setValue(semanticUnionNetworkName);
		unionSemanticNetworkName.setToolTipText("A name for the union of all analyzed semantic networks. It will be filtered to create a valid filename.");
		makeUnionMetaNetwork = new JCheckBox("Make union meta-network");
		makeUnionMetaNetwork.setSelected(netMapperSettings.isMakeUnionMetaNetwork());
		makeUnionMetaNetwork.setBackground(Color.white);
		makeUnionMetaNetwork.setToolTipText("Save a union meta-network file, if there are more than 2 files selected.");
		makeUnionSemanticNetwork = new JCheckBox("Make union semantic network");
		makeUnionSemanticNetwork.setSelected(netMapperSettings.isMakeUnionSemanticNetwork());
		makeUnionSemanticNetwork.setBackground(Color.white);
		makeUnionSemanticNetwork.setToolTipText("Save a union semantic network file, if there are more than 2 files selected.");
		useCommonTypos = new JCheckBox("Use common typos list (English)");
		useCommonTypos.setSelected(netMapperSettings.isUseCommonTypos());
		useCommonTypos.setBackground(Color.white);
		useCommonTypos.setToolTipText("Correct Common English typos.");
		languageDetection= new JCheckBox("Automatically Detect Language of Input Files ");
		languageDetection.setSelected(netMapperSettings.isUseLanguageDetection());
		languageDetection.setBackground(Color.white);
		languageDetection.setToolTipText("Will find all languages in each input file.");
	}
	
	/**
	 * Each checkbox is preselected from its matching settings getter and given a white background
	 * to match the page.
	 */
	private void createSettingCheckboxes() {
		ignoreDeletedWords = new JCheckBox("Ignore deleted words in search frame.  Each deleted word will not be counted toward the frame limit");
		ignoreDeletedWords.setSelected(netMapperSettings.isIgnoreDeletedWords());
		ignoreDeletedWords.setBackground(Color.white);
		ignoreDeletedWords.setToolTipText("Do not count deleted words when creating relevance search window.");
		
		useBinaryLinks = new JCheckBox("Use binary link weights which will be a 1 or 0.  Otherwise linke weights are the number of times that same link occurred");
		useBinaryLinks.setSelected(netMapperSettings.isUseBinaryLinks());
		useBinaryLinks.setBackground(Color.white);
		useBinaryLinks.setToolTipText("Do not weight links; set them as 1 or 0.");
		
		shareBritishAmericanSpellings = new JCheckBox("Treat British and American spellings the same (grey vs gray)");
		shareBritishAmericanSpellings.setSelected(netMapperSettings.isShareBritishAmericanSpellings());
		shareBritishAmericanSpellings.setBackground(Color.white);
		shareBritishAmericanSpellings.setToolTipText("Count all British and American variant spellings as the same word.");
		
		
		expandContractions = new JCheckBox("Automatically expand contractions.  This will turn \"we're\" to \"we are\" and so on");
		expandContractions.setSelected(netMapperSettings.isExpandContractions());
		expandContractions.setBackground(Color.white);
		expandContractions.setToolTipText("Count contractions as their full word, for example 'can't' as 'cannot'.");
	}
	 
	/**
	 * Returns the same panel instance on every call. The constructor fills it, so callers get the
	 * finished page.
	 */
	public WindowUtils.VerticalBoxPanel Panel() {		
		return panel;
	}


	/**
	 * Saves these settings into the NetMapper settings.
	 */
	public void save() {
		// The name fields are read with getText, so the text as it is currently displayed is
		// stored, whether or not the formatter has committed it as the field value.
		netMapperSettings.setMetaUnionNetworkName(unionMetaNetworkName.getText());
		netMapperSettings.setMakeUnionMetaNetwork(makeUnionMetaNetwork.isSelected());
		netMapperSettings.setOutputConcepts(getConceptTypes());
		netMapperSettings.setSemanticUnionNetworkName(unionSemanticNetworkName.getText());
		netMapperSettings.setMakeUnionSemanticNetwork(makeUnionSemanticNetwork.isSelected());
		netMapperSettings.setUseCommonTypos(useCommonTypos.isSelected());
		netMapperSettings.setIgnoreDeletedWords(ignoreDeletedWords.isSelected());
		netMapperSettings.setShareBritishAmericanSpellings(shareBritishAmericanSpellings.isSelected());
		netMapperSettings.setUseBinaryLinks(useBinaryLinks.isSelected());
		netMapperSettings.setExpandContractions(expandContractions.isSelected());
		netMapperSettings.setUseLanguageDetection(languageDetection.isSelected());
	}
	
	/**
	 * Concepts of interest exclude the universal thesaurus and unknown terms. Clicking the COI
	 * box, or clicking any box while COI is checked, clears those two. Example: with COI checked,
	 * the user ticks the universal box, and it is cleared again at once. Example: the user
	 * unchecks COI while the domain box is off, so the universal and unknown boxes are cleared,
	 * nothing is left selected, and the fallback below reselects the universal box.
	 */
	private void updateConceptTypes(JCheckBox box) {
		if (box == cOITerms || cOITerms.isSelected()) {
			uTTerms.setSelected(false);
			unknownTerms.setSelected(false);
		}
		// Keeps at least one concept type selected after every click.
		if (!cOITerms.isSelected() && !uTTerms.isSelected() && !unknownTerms.isSelected() && !dTTerms.isSelected()) {
			uTTerms.setSelected(true);
		}
	}
	/**
	 * Each listener passes its own box, so updateConceptTypes can tell whether the COI box was the
	 * one clicked.
	 */
	private void addUTTermsBehavior() {
		uTTerms.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateConceptTypes(uTTerms);

			}
		});
	}

	private void addDTTermsBehavior() {
		dTTerms.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateConceptTypes(dTTerms);

			}
		});

	}
	private void addUnknownTermsBehavior() {
		unknownTerms.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateConceptTypes(unknownTerms);

			}
		});

	}
	private void addCOITermsBehavior() {
		cOITerms.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateConceptTypes(cOITerms);

			}
		});

	}
	/**
	 * Precedence: unknown, universal and domain together yield "ALL" whatever the COI box shows.
	 * Otherwise a checked COI yields "COI" alone. Otherwise the selected types are joined in the
	 * fixed order UT, DT, Unknown. Example: universal and unknown checked gives "UT|Unknown". With
	 * nothing checked, the result is an empty string.
	 */
	private String getConceptTypes() {
		String types = new String();
		if (unknownTerms.isSelected() && uTTerms.isSelected() && dTTerms.isSelected()) {
			return "ALL";
		}
		if (cOITerms.isSelected()) {
			return appendConceptType(types, "COI");
		}
		if (uTTerms.isSelected()) {
			types = appendConceptType(types, "UT");
		} 
		if (dTTerms.isSelected()) {
			types = appendConceptType(types, "DT");
		}
		if (unknownTerms.isSelected()) {
			types = appendConceptType(types,  "Unknown");
		}
		return types;
	}
	/**
	 * The first type is returned as is and later ones are appended with "|". Example: types "UT"
	 * and type "DT" give "UT|DT".
	 */
	private String appendConceptType(String types, String type) {
		if (types.isEmpty()) {
			String result = type;
			return type;
		}
		String result;
		result = types + "|" + type;
		return result;
	}
	
}
