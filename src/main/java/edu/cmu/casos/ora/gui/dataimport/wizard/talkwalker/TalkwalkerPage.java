/*
 * Holds the Swing controls of the Talkwalker import wizard page and turns their state into the
 * settings that TalkwalkerPageManager copies into an importer. The constructor builds each control
 * with its default value and then calls layoutControls, which places the file chooser at the top
 * of the BorderLayout. The getters are read by the manager when Finish is pressed: file names and
 * the per-file flag come from the file chooser, the text sections from the checkbox and combo box,
 * and date aggregation from the time-period control.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.talkwalker;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationEntryMethod;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.ora.gui.dataimport.ParseFileChooser;
import edu.cmu.casos.ora.gui.dataimport.wizard.TimePeriodAggregateControl;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.TextParsingOptionsPanel;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class TalkwalkerPage extends JPanel {
	private final TalkwalkerPageManager pageManager;

	private ParseFileChooser fileChooser;

	private JCheckBox parseTextCheckbox;
	private TextParsingOptionsPanel textParsingOptionsPanel;
	private JComboBox<ParseTextSection> parseTextSection;

    private JCheckBox trimWordsByUsage;
    private JSpinner trimWordsSpinner;

    private TimePeriodAggregateControl timePeriodAggregateControl;

    private JCheckBox createDerivedGraphs;
	
	public TalkwalkerPage(TalkwalkerPageManager pageManager) {
		super(new BorderLayout(5, 10));
		// The field must be set before the controls below are built, because they reach the
		// controller through pageManager.
		this.pageManager = pageManager;
		
		fileChooser = new ParseFileChooser(this.pageManager.getOraController(), "Select one or more talkwalker files:");

		parseTextCheckbox = new JCheckBox("Parse words from", false);
		parseTextSection = new JComboBox<ParseTextSection>(ParseTextSection.values());

        // The panel takes its starting values from the controller's preferences model.
        textParsingOptionsPanel = new TextParsingOptionsPanel(this
            .pageManager.getOraController().getPreferencesModel()
        );
        textParsingOptionsPanel.layoutOnlyDomainControls();
        // Punctuation and straight and curly quotes listed here are stripped from the text before
        // words are split out.
        textParsingOptionsPanel.setCharactersToRemoveBeforehand(":,;'\u0021?\"\u2018\u2019\u201c\u201d`><");

        trimWordsByUsage = new JCheckBox("Remove words not used in at least this many distinct entries: ", true);
        // Starts at 3 entries, with a floor of 2 and a ceiling of 1000, stepping by 1.
        trimWordsSpinner = new JSpinner(new SpinnerNumberModel(3, 2, 1000, 1));

        timePeriodAggregateControl = new TimePeriodAggregateControl();

        createDerivedGraphs = new JCheckBox("Create derived networks", true);

		layoutControls();
	}
	
	private void layoutControls() {
		this.add(fileChooser, BorderLayout.NORTH);

	}
	
	/**
	 * Only the file chooser is checked; the other controls always hold a usable value.
	 */
	public boolean validateControlState() {
		if (!fileChooser.validateControlState()) {
			return false;
		}
		return true;
	}
	
	public String[] getFilenames() {
		return fileChooser.getFilenames();
	}
	
	public boolean isCreateSeparateResultsPerFile() {
		return fileChooser.isCreateSeparateResultsPerFile();
	}

	/**
	 * The label is what the combo box shows, because toString returns it.
	 */
	enum ParseTextSection {
		TITLE_ONLY("Titles only"),
		MESSAGE_ONLY("Body only"),
		TITLE_AND_MESSAGE("Body and Title");
		String label;
		private ParseTextSection(String label) {
			this.label = label;
		}
		public String toString() {return label; }
	}

	/**
	 * TITLE_AND_MESSAGE makes both this method and isParsePostText return true; with the checkbox
	 * cleared both return false whatever the combo box holds.
	 */
	public boolean isParsePostTitleText() {
		if (!parseTextCheckbox.isSelected()) { return false; }
		ParseTextSection selectedItem = (ParseTextSection)parseTextSection.getSelectedItem();
		return (selectedItem == ParseTextSection.TITLE_ONLY) || (selectedItem == ParseTextSection.TITLE_AND_MESSAGE);
	}
	public boolean isParsePostText() {
		if (!parseTextCheckbox.isSelected()) { return false; }
		ParseTextSection selectedItem = (ParseTextSection)parseTextSection.getSelectedItem();
		return (selectedItem == ParseTextSection.MESSAGE_ONLY) || (selectedItem == ParseTextSection.TITLE_AND_MESSAGE);
	}

	public TextParsingOptions getTextParsingOptions() {
		return textParsingOptionsPanel.getOptions();
	}

    /**
     * Returns null when trimming is off; the cast holds because the spinner model was built from
     * int values, so it yields Integer.
     */
    public Integer getMinimumBloggerWordUsage() {
    	return trimWordsByUsage.isSelected() ? (Integer) trimWordsSpinner.getValue() : null;
    }
	
	public boolean isAggregate() {
		return timePeriodAggregateControl.isSelected();
	}

    /**
     * Returns null when aggregation is off; otherwise it builds the parameters from the chosen
     * increment and amount, with entries filled by the EMPTY method.
     */
    public AggregationParametersByDate getAggregateParameters() {
 		AggregationParametersByDate aggregationParameters = null;
		if (isAggregate()) {
			aggregationParameters = new AggregationParametersByDate(timePeriodAggregateControl.getIncrementOption(),
					timePeriodAggregateControl.getAmount());
			aggregationParameters.setEntryMethod(AggregationEntryMethod.EMPTY);
		}
		return aggregationParameters;
	}
	
	public boolean isCreateDerivedGraphs() {
		return createDerivedGraphs.isSelected();
	}
}
