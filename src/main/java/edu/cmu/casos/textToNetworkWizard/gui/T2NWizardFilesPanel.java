/*
 * Builds the "Inputs" wizard page: single-file boxes for a domain thesaurus, domain delete list
 * and concepts-of-interest list, a multi-file input box, a language panel, and three more tabs for
 * advanced settings, delete lists and thesauri. The file boxes are made in the constructor, but
 * the tab panels are made only when createContentPanel runs. save(), the file callbacks and
 * universalThesaurusSelected() all use those tab panels, so they must not run before the content
 * panel exists. save() copies the chosen files into the shared NetMapperSettings and then asks
 * each tab panel to save its own part.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class T2NWizardFilesPanel extends T2NWizardPanel implements T2NSingleFileSelectBoxListener {
    private NetMapperSettings netMapperSettings;
    private T2NMultiFileSelectBox inputFiles;
    /**
     * Only domainThesaurus registers this panel as a listener; domainDeleteList does not, so
     * changing it does not trigger fileAdded or fileRemoved.
     */
    private T2NSingleFileSelectBox domainThesaurus,
    domainDeleteList;
    private JCheckBox conceptsOfIntersetCaseSensitive;
    private T2NSingleFileSelectBox conceptsOfInterest;
    private T2NAdvancedSettingsPanel advancedSettingsPanel;
    private T2NDeleteListPanel deleteListPanel;
    private T2NWizardUniversalPanel thesauriPanel;
    private JPanel renderedFilesPanel;
    private T2NLanguagePanel languagePanel;

    private static final long serialVersionUID = 1L;

    public T2NWizardFilesPanel(NetMapperSettings mapperSettings) {
        this.netMapperSettings = mapperSettings;

        setTitle("Inputs");
        setDescription("Select at least one input file, and if desired a Domain Thesaurus, a Domain Delete List, and language options.");

        createControls();
    }

    /**
     * Forwards to the Thesauri tab panel, which createContentPanel creates, so this must not be
     * called before the content panel is built.
     */
    boolean universalThesaurusSelected() {
        return thesauriPanel.universalThesaurusSelected();
    }

    private void createControls() {
        domainThesaurus = new T2NSingleFileSelectBox("Domain Thesaurus", netMapperSettings, new HashMap<Integer, JButton>());
        domainThesaurus.setToolTipText("Select or drag-and-drop a comma-separated file to use as a domain thesaurus");
        domainThesaurus.addListener(this);
        domainDeleteList = new T2NSingleFileSelectBox("Domain Delete List", netMapperSettings, new HashMap<Integer, JButton>());
        domainDeleteList.setToolTipText("Select or drag-and-drop a file of domain-specific words to delete from the parser, one word per line");
        conceptsOfInterest = new T2NSingleFileSelectBox("Concepts Of Interest List", netMapperSettings, new HashMap<Integer, JButton>());
        conceptsOfInterest.addListener(this);
        conceptsOfInterest.setToolTipText("Select or drag-and-drop a file of domain-specific words that will be the only entries in the csv sentiment output");
        conceptsOfIntersetCaseSensitive = new JCheckBox("Concepts Of Interest case sensitive");
        // T2NInputFilesBox is assigned to the T2NMultiFileSelectBox field, so it is a subtype that
        // keeps several input files in netMapperSettings.
        inputFiles = new T2NInputFilesBox("Input Files", netMapperSettings);
        inputFiles.setToolTipText("Select or drag-and-drop any number of plain-text input files");

    }

    protected JPanel createContentPanel() {
        /*
         * Create the four tabbed panes; the tab panels are added directly,
         * not their north-aligned wrappers
         */

        renderedFilesPanel = createFilesTab();
        // These calls are for their side effects, which assign advancedSettingsPanel,
        // deleteListPanel and thesauriPanel; the tab code below reads those fields.
        createAdvSettingsTab();
        createDeleteTab();
        createThesauriTab();

        WindowUtils.VerticalBoxPanel outerPanel = new WindowUtils.VerticalBoxPanel();
        final JTabbedPane pane = new JTabbedPane();
        pane.add("Files", renderedFilesPanel);
        pane.add("Advanced Settings", advancedSettingsPanel.Panel());
        pane.add("Delete Lists", deleteListPanel.Panel());
        pane.add("Thesauri", thesauriPanel.Panel());
        // Indices 0 to 3 follow the order the tabs were added above (Files, Advanced Settings,
        // Delete Lists, Thesauri).
        pane.setBackgroundAt(0, Color.gray);
        pane.setBackgroundAt(1, Color.gray);
        pane.setBackgroundAt(2, Color.gray);
        pane.setBackgroundAt(3, Color.gray);
        outerPanel.alignLeft(pane);

        return WindowUtils.createNorthPanel(outerPanel);
    }

    private JPanel createFilesTab() {
        // Stacks the controls top to bottom with 20-pixel gaps, but only a 5-pixel gap between the
        // case-sensitivity checkbox and the concepts list, which keeps the two visibly paired.
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft(domainThesaurus);
        panel.strut(20);
        panel.alignLeft(domainDeleteList);
        panel.strut(20);
        panel.alignLeft(conceptsOfIntersetCaseSensitive);
        panel.strut(5);
        panel.alignLeft(conceptsOfInterest);
        panel.strut(20);
        panel.alignLeft(inputFiles);
        panel.strut(20);
        panel.alignLeft(createLanguagePanel());
        panel.strut(5);

        return WindowUtils.createNorthPanel(panel);
    }

    private JPanel createAdvSettingsTab() {

        // The advanced settings panel is given this page so it can call back into it.
        advancedSettingsPanel = new T2NAdvancedSettingsPanel(this, netMapperSettings);

        return WindowUtils.createNorthPanel(advancedSettingsPanel.Panel());
    }

    private JPanel createDeleteTab() {

        deleteListPanel = new T2NDeleteListPanel(netMapperSettings);

        return WindowUtils.createNorthPanel(deleteListPanel.Panel());
    }

    private JPanel createThesauriTab() {

        // This page is passed in as well; universalThesaurusSelected() later reads its state
        // through thesauriPanel.
        thesauriPanel = new T2NWizardUniversalPanel(this, netMapperSettings);

        return WindowUtils.createNorthPanel(thesauriPanel.Panel());
    }

    private JPanel createLanguagePanel() {
        languagePanel = new T2NLanguagePanel(netMapperSettings);
        return WindowUtils.createNorthPanel(languagePanel);
    }

    /**
     * Writes the three single-file selections and the case-sensitivity flag into the shared
     * settings first, then has each tab panel save its own fields, so the tab panels see the
     * updated file choices.
     */
    public void save() {
        netMapperSettings.setDomainThesaurus(domainThesaurus.getSelectedFile());
        netMapperSettings.setDomainDeleteList(domainDeleteList.getSelectedFile());
        netMapperSettings.setConceptsOfInterest(conceptsOfInterest.getSelectedFile());
        netMapperSettings.setConceptsOfInterestCaseSensitive(conceptsOfIntersetCaseSensitive.isSelected());
        advancedSettingsPanel.save();
        deleteListPanel.save();
        thesauriPanel.save();
    }

    /**
     * Triggered when a file is added to one of the single-file boxes registered above: it saves
     * first so the settings hold the new file, then refreshes the advanced settings panel from
     * those settings.
     */
    public void fileAdded(T2NSingleFileSelectBox fileSelectBox) {
        save();
        advancedSettingsPanel.update();
    }

    /**
     * Mirrors fileAdded: a removed file is cleared from the settings before the advanced settings
     * are refreshed.
     */
    public void fileRemoved(T2NSingleFileSelectBox fileSelectBox) {
        save();
        advancedSettingsPanel.update();
    }
}
