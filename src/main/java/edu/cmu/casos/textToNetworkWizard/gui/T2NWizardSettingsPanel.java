/*
 * Builds the wizard page for choosing which network outputs to produce, how wide the search and
 * sentiment windows are, and how thesaurus and delete-list words are shown. It reads and writes
 * one shared NetMapperSettings object. The search combo, both spinners and both display combos
 * push each change into the settings at once through listeners. Checked output types reach the
 * settings only when save() runs. Whenever input files change, updateInputFiles() enables and
 * pre-checks controls according to the type of the first input file.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperFileType;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.textToNetworkWizard.T2NSettingsEventListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class T2NWizardSettingsPanel extends T2NWizardPanel implements T2NSettingsEventListener {

    private static final long serialVersionUID = -6068302984661118490L;

    /**
     * Shared settings object; it must be assigned before createControls() runs, because each
     * builder reads its starting value from it.
     */
    private NetMapperSettings settings;

    private JPanel outputTypesPanel;
    /**
     * Holds one CheckBoxItem per OutputType value, in enum order; save() and updateInputFiles()
     * walk this list rather than the panel's components.
     */
    private List<CheckBoxItem> outputTypes;
    private JComboBox<NetMapperSettings.SearchType> searchTypeSetting;
    private JSpinner searchWidthSetting;
    private JSpinner sentimentWindowWidth;
    private JCheckBox useMaxSearchWidth;
    private JComboBox<NetMapperSettings.ThesaurusDisplaySetting> thesaurusDisplaySetting;
    private JComboBox<NetMapperSettings.DeleteListDisplaySetting> deleteListDisplaySetting;

    /**
     * Every builder reads from settings, so this must run after the constructor has stored it.
     */
    private void createControls() {
        createNetworkTypeSetting();
        createSearchSettings();
        createThesaurusDisplaySetting();
        createDeleteListDisplaySetting();
    }

    private void createNetworkTypeSetting() {
        outputTypes = new ArrayList<CheckBoxItem>();
        outputTypesPanel = new JPanel();

        outputTypesPanel.setLayout(new BoxLayout(outputTypesPanel, BoxLayout.PAGE_AXIS));
        // Each output type gets its description label followed by its checkbox, stacked top to
        // bottom. The checkboxes start disabled until updateInputFiles() enables them.
        for (NetMapperSettings.OutputType ot : NetMapperSettings.OutputType.values()) {
            outputTypesPanel.add(new JLabel(ot.Description()));
            outputTypes.add(new CheckBoxItem(ot));
            outputTypesPanel.add(outputTypes.get(outputTypes.size() - 1).getCheckBox());
        }

        outputTypesPanel.setVisible(true);
    }

    private void createSearchSettings() {
        searchTypeSetting = new JComboBox<NetMapperSettings.SearchType>();
        // The search controls start disabled; updateInputFiles() enables them only when the first
        // input is text, PDF or email.
        searchTypeSetting.setEnabled(false);
        searchTypeSetting.addItem(NetMapperSettings.SearchType.WORD);
        searchTypeSetting.addItem(NetMapperSettings.SearchType.SENTENCE);
        // The initial selection is made before the action listener below is attached, so loading
        // it does not reset the width or write back to settings.
        searchTypeSetting.setSelectedItem(settings.getSearchType());

        searchWidthSetting = new JSpinner();
        searchWidthSetting.setEnabled(false);
        int width = settings.getSearchWidth().intValue();
        // The range is 1 to Integer.MAX_VALUE in steps of 1; SpinnerNumberModel throws
        // IllegalArgumentException if the stored width falls outside it, for example 0.
        searchWidthSetting.setModel(new SpinnerNumberModel(width, 1, Integer.MAX_VALUE, 1));

        sentimentWindowWidth = new JSpinner();
        sentimentWindowWidth.setEnabled(false);
        // The sentiment width is limited to 1..3, and a stored value outside that range makes this
        // constructor throw.
        sentimentWindowWidth.setModel(new SpinnerNumberModel(settings.getSentimentWindowWidth().intValue(), 1, 3, 1));

        sentimentWindowWidth.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                SpinnerNumberModel m = (SpinnerNumberModel) sentimentWindowWidth.getModel();
                Integer temp = m.getNumber().intValue();
                settings.setSentimentWindowWidth(temp);
            }
        });

        sentimentWindowWidth.setToolTipText(
                "Enter a number from 1-3 for the window width of the sentiment calculations.");

        searchTypeSetting.setToolTipText("Select the search range for relevant terms, counted in words or sentences.");
        searchTypeSetting.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int index = searchTypeSetting.getSelectedIndex();
                NetMapperSettings.SearchType widthType = searchTypeSetting.getItemAt(index);

                settings.setSearchType(widthType);
                // Changing the type resets the width to a default, 5 for WORD or 2 for SENTENCE.
                // The spinner's change listener then writes that width into settings, but only if
                // the value actually changed.
                if (widthType == NetMapperSettings.SearchType.WORD) {
                    searchWidthSetting.getModel().setValue(Integer.valueOf(5));
                } else if (widthType == NetMapperSettings.SearchType.SENTENCE) {
                    searchWidthSetting.getModel().setValue(Integer.valueOf(2));
                }
            }
        });

        useMaxSearchWidth = new JCheckBox("Window Width = Entire Document");
        useMaxSearchWidth.setEnabled(false);
        useMaxSearchWidth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Checked means the whole document: both controls are locked, and settings are
                // forced to WORD with the maximum width. Unchecked re-enables them and replays
                // both listeners by hand. Example: with SENTENCE selected, the type listener
                // stores SENTENCE and moves the spinner to 2, then the width listener stores 2.
                if (useMaxSearchWidth.isSelected()) {
                    searchWidthSetting.setEnabled(false);
                    searchTypeSetting.setEnabled(false);
                    settings.setSearchType(NetMapperSettings.SearchType.WORD);
                    settings.setMaxSearchWidth();
                } else {
                    searchWidthSetting.setEnabled(true);
                    searchTypeSetting.setEnabled(true);
                    // re-apply the current search type and width to the settings
                    ActionListener[] al = searchTypeSetting.getActionListeners();
                    for(ActionListener a : al)
                        a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null) { });
                    ChangeListener[] cl = searchWidthSetting.getChangeListeners();
                    for (ChangeListener c : cl)
                        c.stateChanged(new ChangeEvent(searchWidthSetting));
                }
            }
        });

        useMaxSearchWidth.setToolTipText("Search the entire document.");

        // Copies every spinner change into settings, including the programmatic resets made by the
        // search-type listener.
        searchWidthSetting.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                SpinnerNumberModel m = (SpinnerNumberModel) searchWidthSetting.getModel();
                Integer temp = m.getNumber().intValue();
                settings.setSearchWidth(temp.intValue());
            }
        });
        searchWidthSetting.setToolTipText("Enter a number for the search width.");
    }

    private void createThesaurusDisplaySetting() {
        thesaurusDisplaySetting = new JComboBox<NetMapperSettings.ThesaurusDisplaySetting>();
        thesaurusDisplaySetting.addItem(NetMapperSettings.ThesaurusDisplaySetting.SHOW_ORIGINAL);
        thesaurusDisplaySetting.addItem(NetMapperSettings.ThesaurusDisplaySetting.SUBSTITUTE_THESAURUS_TEXT);
        // This is set before the listener is attached, so the starting value is not written back.
        thesaurusDisplaySetting.setSelectedItem(settings.getThesaurusDisplaySetting());

        thesaurusDisplaySetting.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int index = thesaurusDisplaySetting.getSelectedIndex();
                NetMapperSettings.ThesaurusDisplaySetting setting = thesaurusDisplaySetting.getItemAt(index);

                settings.setThesaurusDisplaySetting(setting);
            }
        });

        thesaurusDisplaySetting.setToolTipText("Choose whether to display a word or its root thesaurus term in the tagged text viewer.");
    }

    private void createDeleteListDisplaySetting() {
        deleteListDisplaySetting = new JComboBox<NetMapperSettings.DeleteListDisplaySetting>();
        deleteListDisplaySetting.addItem(NetMapperSettings.DeleteListDisplaySetting.SHOW_ORIGINAL);
        deleteListDisplaySetting.addItem(NetMapperSettings.DeleteListDisplaySetting.SHOW_TEXT_AS_STRIKEOUT);
        deleteListDisplaySetting.addItem(NetMapperSettings.DeleteListDisplaySetting.DO_NOT_SHOW);
        deleteListDisplaySetting.setSelectedItem(settings.getDeleteListDisplaySetting());

        deleteListDisplaySetting.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int index = deleteListDisplaySetting.getSelectedIndex();
                NetMapperSettings.DeleteListDisplaySetting setting = deleteListDisplaySetting.getItemAt(index);

                settings.setDeleteListDisplaySetting(setting);
            }
        });

        deleteListDisplaySetting.setToolTipText("Choose how to display deleted words in the tagged text viewer.");
    }

    /**
     * Lays out the fields built by createControls(), separated by fixed struts; the two display
     * combos are not placed on this panel.
     */
    protected JPanel createContentPanel() {
        WindowUtils.VerticalBoxPanel vbox = new WindowUtils.VerticalBoxPanel();
        vbox.strut(15);
        vbox.indentLeft("Network Type", 0);
        vbox.indentLeft(this.outputTypesPanel, 0);
        vbox.strut(10);
        vbox.indentLeft("Search Window Type", 0);
        vbox.indentLeft(searchTypeSetting, 0);
        vbox.strut(10);
        vbox.indentLeft("Search Window Width", 0);
        vbox.indentLeft(searchWidthSetting, 0);
        vbox.indentLeft(useMaxSearchWidth, 5);
        vbox.strut(10);
        vbox.indentLeft("Sentiment Window Width", 0);
        vbox.indentLeft(sentimentWindowWidth, 0);

        JPanel centerPanel = new JPanel();
        WindowUtils.createCenterPanel(centerPanel);
        centerPanel.add(vbox);

        return WindowUtils.createNorthPanel(centerPanel);
    }

    public void finishedSettings() {
        // not used
    }

    /**
     * Only the first input file decides the mode. With no files, everything is disabled and
     * unchecked. For a type other than text, PDF or email, the meta and semantic network boxes are
     * unchecked and disabled, every other type is checked and enabled, and the search controls are
     * locked.
     */
    public void updateInputFiles() {
        if (settings.getInputFiles().size() == 0) {
            disableAll();
        } else if (!(settings.getInputFiles().get(0).getFileType() == NetMapperFileType.TEXT || settings.getInputFiles().get(0).getFileType() == NetMapperFileType.PDF || settings.getInputFiles().get(0).getFileType() == NetMapperFileType.EMAIL)) {
            for (CheckBoxItem item : this.outputTypes) {
                if (item.Type() == NetMapperSettings.OutputType.META_NETWORK || item.Type() == NetMapperSettings.OutputType.SEMANTIC_NETWORK) {
                    item.enable(false);
                    item.select(false);
                } else {
                    item.select(true);
                    item.enable(true);
                }
            }
            searchTypeSetting.setEnabled(false);
            searchWidthSetting.setEnabled(false);
            sentimentWindowWidth.setEnabled(false);
            useMaxSearchWidth.setEnabled(false);
        } else {
            // For text, PDF or email, exactly five output types (meta, semantic, concept list,
            // TSV, usage measures) are checked and enabled; all others are unchecked and disabled.
            for (CheckBoxItem item : this.outputTypes) {
                if (item.Type() == NetMapperSettings.OutputType.META_NETWORK || item.Type() == NetMapperSettings.OutputType.SEMANTIC_NETWORK
                        || item.Type() == NetMapperSettings.OutputType.CONCEPT_LIST || item.Type() == NetMapperSettings.OutputType.NETMAPPER_TSV
                        || item.Type() == NetMapperSettings.OutputType.USAGE_MEASURES) {
                    item.select(true);
                    item.enable(true);
                } else {
                    item.select(false);
                    item.enable(false);
                }
            }
            searchTypeSetting.setEnabled(true);
            searchWidthSetting.setEnabled(true);
            sentimentWindowWidth.setEnabled(true);
            useMaxSearchWidth.setEnabled(true);
        }
    }

    /**
     * Every box is unchecked as well as disabled, so a following save() records no output types.
     */
    private void disableAll() {
        for (CheckBoxItem item : this.outputTypes) {
            item.select(false);
            item.enable(false);
        }
        searchTypeSetting.setEnabled(false);
        searchWidthSetting.setEnabled(false);
        sentimentWindowWidth.setEnabled(false);
        useMaxSearchWidth.setEnabled(false);
    }

    /**
     * The panel registers itself as a settings listener before building its controls, so
     * updateInputFiles() can be called back for later input changes.
     */
    public T2NWizardSettingsPanel(NetMapperSettings settings) {
        super();
        this.settings = settings;
        this.settings.addListener(this);
        setTitle("Network Texts Display Options");
        setDescription("Determine how the texts that make up the network will be displayed.");
        createControls();
    }

    /**
     * The output types are rebuilt from scratch: the settings list is cleared, then each checked
     * box is added in list order, whether or not it is enabled. Both display combos are also
     * written again here.
     */
    public void save() {
        settings.clearOutputTypes();

        settings.setThesaurusDisplaySetting(
                (NetMapperSettings.ThesaurusDisplaySetting) this.thesaurusDisplaySetting.getSelectedItem());
        settings.setDeleteListDisplaySetting(
                (NetMapperSettings.DeleteListDisplaySetting) this.deleteListDisplaySetting.getSelectedItem());

        for (CheckBoxItem item : this.outputTypes) {
            if (item.selected()) {
                settings.addOutputType(item.Type());
            }
        }
    }

    /**
     * Pairs an output type with its checkbox, labelled with the type's toString(); the box starts
     * disabled.
     */
    private class CheckBoxItem {

        private JCheckBox checkBox;
        private NetMapperSettings.OutputType type;

        public CheckBoxItem(NetMapperSettings.OutputType type) {
            this.type = type;
            this.checkBox = new JCheckBox();
            this.checkBox.setText(this.type.toString());
            checkBox.setEnabled(false);
        }

        public JCheckBox getCheckBox() {
            return this.checkBox;
        }

        public void enable(boolean flag) {
            this.checkBox.setEnabled(flag);
        }

        public boolean enabled() {
            return this.checkBox.isEnabled();
        }

        public NetMapperSettings.OutputType Type() {
            return this.type;
        }

        public void select(boolean flag) {
            this.checkBox.setSelected(flag);
        }

        public boolean selected() {
            return this.checkBox.isSelected();
        }
    }
}
