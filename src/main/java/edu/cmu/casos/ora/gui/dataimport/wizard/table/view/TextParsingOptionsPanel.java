/*
 * Lets the user edit text parsing options for an import and turns them into a TextParsingOptions
 * object. All controls are created once. The constructor then lays out either the full set or only
 * the domain options, depending on whether TextMapperRunner reports itself available. Each domain
 * checkbox is linked to its file field through ButtonTriggerEnable. getOptions copies the control
 * state into a new options object, but only while the panel is enabled. validateControlState
 * checks that same copy and requires a file name for each domain option that is checked.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view;

import edu.cmu.casos.dataimport.table.text.TextMapperRunner;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.util.PreferencesModel;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * This panel allows the user to edit the {@link TextParsingOptions} for the TextMapper portion of an import.
 */
@SuppressWarnings("serial")
public class TextParsingOptionsPanel extends WindowUtils.VerticalBoxPanel {
    private JTextField charactersToRemoveBeforehand;
    private JCheckBox useUniversalThesaurus;
    private JCheckBox useDomainThesaurus;
    private CasosFileChooserTextField domainThesaurusFilename;
    private JCheckBox useUniversalDeleteList;
    private JCheckBox useDomainDeleteList;
    private CasosFileChooserTextField domainDeleteListFilename;
    private JCheckBox useStopwordsDeleteList;
    private JCheckBox useNumbersDeleteList;
    private JCheckBox useOrdinalNumbersDeleteList;
    private JLabel charactersToRemoveLabel;
    private JLabel builtInDeleteListsLabel;

    public TextParsingOptionsPanel(PreferencesModel prefs) {
        createControls(prefs);
        // The universal thesaurus and universal delete list checkboxes are created in either case,
        // but they are only added to the panel on this branch. Without TextMapper they stay
        // unchecked and hidden.
        if (TextMapperRunner.isAvailable()) {
            layoutAllControls();
        } else {
            layoutOnlyDomainControls();
        }
    }

    protected void createControls(PreferencesModel prefs) {
        charactersToRemoveLabel = new JLabel("Characters to remove before applying thesaurus and delete list:");
        charactersToRemoveBeforehand = new JTextField();

        useUniversalThesaurus = new JCheckBox("Use the universal thesaurus", false);

        useDomainThesaurus = new JCheckBox("Use domain thesaurus", false);
        useDomainThesaurus.setToolTipText("<html>A Domain Thesaurus is a file with three columns and a header row.<br>The header row must be: conceptFrom conceptTo metaOntology<br>When a word from the conceptFrom column is found, it is converted to its conceptTo value.");
        domainThesaurusFilename = new CasosFileChooserTextField(prefs, null, true);
        domainThesaurusFilename.setLabel("");
        // Ties the checkbox to the filename field's enabled state, so the path can only be edited
        // while the option is on.
        ButtonTriggerEnable.Create(useDomainThesaurus, domainThesaurusFilename);

        useUniversalDeleteList = new JCheckBox("Use the universal delete list", false);

        // The three built-in delete lists start checked, while every other option starts
        // unchecked.
        useStopwordsDeleteList = new JCheckBox("stopwords", true);
        useNumbersDeleteList = new JCheckBox("numbers", true);
        useOrdinalNumbersDeleteList = new JCheckBox("ordinal numbers", true);

        useDomainDeleteList = new JCheckBox("Use domain delete list", false);
        useDomainDeleteList.setToolTipText("<html>A Domain Delete List is a file with one word per line.<br>These words will be ignored during import.");
        domainDeleteListFilename = new CasosFileChooserTextField(prefs, null, true);
        domainDeleteListFilename.setLabel("");
        ButtonTriggerEnable.Create(useDomainDeleteList, domainDeleteListFilename);

        builtInDeleteListsLabel = new JLabel("Use built-in delete lists:");
    }

    @Override
    public void setEnabled(boolean enable) {
        // The two filename fields are not set here. The panel's own enabled flag is what
        // getOptions checks before it reads any control.
        super.setEnabled(enable);
        charactersToRemoveLabel.setEnabled(enable);
        charactersToRemoveBeforehand.setEnabled(enable);
        useDomainDeleteList.setEnabled(enable);
        useUniversalDeleteList.setEnabled(enable);
        useDomainThesaurus.setEnabled(enable);
        useUniversalThesaurus.setEnabled(enable);
        useStopwordsDeleteList.setEnabled(enable);
        useNumbersDeleteList.setEnabled(enable);
        useOrdinalNumbersDeleteList.setEnabled(enable);
        builtInDeleteListsLabel.setEnabled(enable);
    }

    /**
     * Layout the panel to include all options.  Use this when TextMapper is available (so universal options are
     * available).
     */
    public void layoutAllControls() {
        // Clearing the panel first lets either layout method be called again after construction
        // without adding the same components twice.
        this.removeAll();
        alignLeft(charactersToRemoveLabel, charactersToRemoveBeforehand);
        strut(10);
        alignLeft(useUniversalThesaurus);
        strut(5);
        alignLeft(useDomainThesaurus, domainThesaurusFilename);
        strut(10);
        alignLeft(useUniversalDeleteList);
        strut(5);
        alignLeft(useDomainDeleteList, domainDeleteListFilename);
        strut(5);
        alignLeft(25, builtInDeleteListsLabel, useStopwordsDeleteList, 5, useNumbersDeleteList, 5, useOrdinalNumbersDeleteList);
        // Applied after the components are added, so that every child added by this layout is
        // covered.
        WindowUtils.setOpaqueRecursive(this, true);
    }

    /**
     * Layout the panel to only include domain-specific options (i.e. if textMapper is unavailable).
     */
    public void layoutOnlyDomainControls() {
        this.removeAll();
        alignLeft(charactersToRemoveLabel, charactersToRemoveBeforehand);
        strut(10);
        alignLeft(useDomainThesaurus, domainThesaurusFilename);
        strut(10);
        alignLeft(useDomainDeleteList, domainDeleteListFilename);
        strut(10);
        alignLeft(25, builtInDeleteListsLabel, useStopwordsDeleteList, 5, useNumbersDeleteList, 5, useOrdinalNumbersDeleteList);
        WindowUtils.setOpaqueRecursive(this, true);
    }

    /**
     * The thesaurus is checked before the delete list, and only the first problem found is shown.
     * For example, if both domain options are checked and neither has a file, only the thesaurus
     * message appears and false is returned.
     */
    public boolean validateControlState() {
        final TextParsingOptions options = getOptions();
        if(options.useDomainThesaurus && options.domainThesaurusFilename.isEmpty())
        {
            JOptionPane.showMessageDialog(this, "Please select a domain thesaurus.", "No Thesaurus Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(options.useDomainDeleteList && options.domainDeleteListFilename.isEmpty())
        {
            JOptionPane.showMessageDialog(this, "Please select a domain delete list.", "No Delete List Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * The text set here is only read back by getOptions while the panel is enabled.
     */
    public void setCharactersToRemoveBeforehand(String characters) {
        this.charactersToRemoveBeforehand.setText(characters);
    }

    public TextParsingOptions getOptions()
    {
        final TextParsingOptions options = new TextParsingOptions();
        // When the panel is disabled, none of the controls are read and the object keeps whatever
        // defaults TextParsingOptions gives it.
        if(this.isEnabled())
        {
            options.charactersToRemoveBeforeThesaurus = charactersToRemoveBeforehand.getText();
            options.useUniversalThesaurus = useUniversalThesaurus.isSelected();
            options.useDomainThesaurus = useDomainThesaurus.isSelected();
            // The file name is recorded only when its checkbox is checked. If the box is unchecked
            // but the field still holds a path, the filename is stored as null. This keeps
            // validateControlState from testing a path the user did not ask for.
            options.domainThesaurusFilename = options.useDomainThesaurus ? domainThesaurusFilename.getFilename() : null;
            options.useUniversalDeleteList = useUniversalDeleteList.isSelected();
            options.useDomainDeleteList = useDomainDeleteList.isSelected();
            options.useStopwordsDeleteList = useStopwordsDeleteList.isSelected();
            options.useNumbersDeleteList = useNumbersDeleteList.isSelected();
            options.useOrdinalNumbersDeleteList = useOrdinalNumbersDeleteList.isSelected();
            // The same rule applies to the delete list: with useDomainDeleteList false,
            // domainDeleteListFilename is null whatever the field contains.
            options.domainDeleteListFilename = options.useDomainDeleteList ? domainDeleteListFilename.getFilename() : null;
        }
        return options;
    }
}
