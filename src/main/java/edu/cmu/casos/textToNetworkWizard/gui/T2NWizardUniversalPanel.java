/*
 * Builds a small panel with a universal-thesaurus checkbox and a ConceptTo granularity combo, both
 * taking their starting values from the shared NetMapperSettings. Toggling the checkbox enables or
 * disables the combo. save() writes both choices to settings and then marks every translation
 * topic's file as selected or not. When the thesaurus is on, save() also gives each file an
 * English entry carrying the chosen column's text.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperConceptTo;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperLanguage;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperTranslationFile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperTranslationFiles;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperTranslationTopic;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.util.Log;

public class T2NWizardUniversalPanel {

    private WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
    private T2NWizardFilesPanel parent;
    private JCheckBox useUniversalThesaurus;
    private JComboBox<NetMapperConceptTo> conceptToColumn;
    private NetMapperSettings netMapperSettings;

    public T2NWizardUniversalPanel(
            T2NWizardFilesPanel parent,
            NetMapperSettings netMapperSettings) {
        this.parent = parent;
        this.netMapperSettings = netMapperSettings;
        createControls();

        // Layout uses the fields from createControls(), so it has to follow that call; the label
        // of spaces takes horizontal room between the checkbox and the combo's caption.
        Panel().setLayout(new FlowLayout(FlowLayout.LEFT));
        Panel().alignLeft(this.useUniversalThesaurus);
        Panel().strut(5);
        Panel().alignLeft(new JLabel("                                                                         "));
        Panel().alignLeft(new JLabel("Select Translation ConceptTo Granularity:"));
        Panel().strut(5);
        Panel().alignLeft(this.conceptToColumn);
        Panel().strut(5);
    }

    public WindowUtils.VerticalBoxPanel Panel() {
        return this.panel;
    }

    public void createControls() {
        this.useUniversalThesaurus = new JCheckBox("Use universal thesaurus (English)");
        this.useUniversalThesaurus.setSelected(this.netMapperSettings.UseUniversalThesaurus());
        this.useUniversalThesaurus.setBackground(Color.white);
        this.useUniversalThesaurus.setToolTipText("Use a list of English words to properly categorize the node type of important words.");

        this.conceptToColumn = new JComboBox<NetMapperConceptTo>();
        this.conceptToColumn.addItem(NetMapperConceptTo.ConceptTo);
        this.conceptToColumn.addItem(NetMapperConceptTo.Category1);
        this.conceptToColumn.addItem(NetMapperConceptTo.Category2);

        this.conceptToColumn.setSelectedItem(netMapperSettings.getTranslationConceptToColumn());

        // A ChangeListener on a checkbox fires on any button-model change, such as rollover or
        // press. Each time, it makes the combo's enabled state match the selection.
        this.useUniversalThesaurus.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                conceptToColumn.setEnabled(useUniversalThesaurus.isSelected());
            }
        });
    }

    public void save() {
        this.netMapperSettings.setUseUniversalThesaurus(this.useUniversalThesaurus.isSelected());
        this.netMapperSettings.setTranslationConceptToColumn((NetMapperConceptTo) this.conceptToColumn.getSelectedItem());
        // The translation files are updated from the live controls right after the settings are
        // written.
        SelectTranslationFiles(this.useUniversalThesaurus.isSelected());
    }

    /**
     * Each topic is handled on its own. A missing or failing entry is logged, printed and skipped,
     * so the remaining topics are still processed. When the thesaurus is off, files are only
     * deselected and their language lists are left unchanged.
     */
    private void SelectTranslationFiles(boolean useThesaurus) {
        for (NetMapperTranslationTopic topic : NetMapperTranslationTopic.values()) {
            try {
                NetMapperTranslationFile file = NetMapperTranslationFiles.getTranslationFile(topic);
                file.setSelected(useThesaurus);

                if (useThesaurus) {
                    // English is removed and then added back with the selected column's text, so
                    // each save replaces the English entry.
                    file.removeLanguage(NetMapperLanguage.ENGLISH);
                    file.addSelectedTransLanguage(NetMapperLanguage.ENGLISH, ((NetMapperConceptTo) conceptToColumn.getSelectedItem()).getText());
                }
            } catch (Exception e) {
                Log.debug("failed to find translation file entry topic=" + topic.displayString());
                System.out.println("failed to find translation file entry topic=" + topic.displayString());
            }
        }
    }

    /**
     * Reflects the checkbox as it is now, which can differ from settings until save() is called.
     */
    public boolean universalThesaurusSelected() {
        return this.useUniversalThesaurus.isSelected();
    }
}
