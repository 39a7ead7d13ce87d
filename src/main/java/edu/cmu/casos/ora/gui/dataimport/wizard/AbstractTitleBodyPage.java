/*
 * Builds the wizard page for importing files with titles and bodies. It collects file choices,
 * whether to parse words from titles, bodies or both, text parsing options, a minimum word
 * frequency, date aggregation and derived-network creation. Nothing is built in the constructor:
 * lazyInitialize creates the controls, fills three box panels and then arranges them, and it must
 * run before any setter or getter. The getters turn control states into import settings, returning
 * null where a feature is off. The wizard page manager reads these settings when Finish is
 * pressed.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationEntryMethod;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.ParseFileChooser;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.TextParsingOptionsPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class AbstractTitleBodyPage extends JPanel {
    protected final OraController oraController;

    protected ParseFileChooser fileChooser;

    protected JCheckBox parseTextCheckbox;
    /**
     * The combo shows the enum labels because TextSection overrides toString.
     */
    protected JComboBox<TextSection> parseTextSection;

    protected TextParsingOptionsPanel textParsingOptionsPanel;

    protected JCheckBox trimWordsByUsageCheckbox;
    protected JSpinner trimWordsByUsageSpinner;

    protected TimePeriodAggregateControl timePeriodAggregateControl;

    protected JCheckBox createDerivedGraphs;

    protected WindowUtils.VerticalBoxPanel fileChooserBoxPanel;
    protected WindowUtils.VerticalBoxPanel textOptionsBoxPanel;
    protected WindowUtils.VerticalBoxPanel aggregationBoxPanel;

    /**
     * Each choice maps to which parts of a record are parsed for words. isParseTextTitle and
     * isParseTextBody decode it.
     */
    public static enum TextSection {
        TITLE_ONLY("Titles only"),
        MESSAGE_ONLY("Body only"),
        TITLE_AND_MESSAGE("Body and Title");
        final String label;

        TextSection(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    public AbstractTitleBodyPage(OraController oraController) {
        this.oraController = oraController;
    }

    /**
     * Controls must exist before the layout methods use them, and the three box panels must be
     * filled before layoutPanels adds them to the page.
     */
    public void lazyInitialize() {
        createControls();

        fileChooserBoxPanel = new WindowUtils.VerticalBoxPanel();
        layoutFileChooser(fileChooserBoxPanel);

        textOptionsBoxPanel = new WindowUtils.VerticalBoxPanel();
        layoutTextOptions(textOptionsBoxPanel);

        aggregationBoxPanel = new WindowUtils.VerticalBoxPanel();
        layoutAggregation(aggregationBoxPanel);

        layoutPanels();
    }

    /**
     * Needs lazyInitialize to have run, since fileChooser is null until then. The same holds for
     * setTrimWordsByUsageLabel.
     */
    public void setFileChooserTitle(String title) {
        fileChooser.setTitle(title);
    }

    public void setTrimWordsByUsageLabel(String label) {
        trimWordsByUsageCheckbox.setText(label);
    }

    protected void createControls() {
        fileChooser = new ParseFileChooser(oraController);

        parseTextCheckbox = new JCheckBox("Parse words from", false);
        parseTextSection = new JComboBox<TextSection>(TextSection.values());

        textParsingOptionsPanel = new TextParsingOptionsPanel(oraController.getPreferencesModel());
        textParsingOptionsPanel.layoutOnlyDomainControls();
        textParsingOptionsPanel.setCharactersToRemoveBeforehand(":,;'!?\"\u2018\u2019\u201C\u201D`><");

        trimWordsByUsageCheckbox = new JCheckBox("Remove words used with frequency less than:", true);
        // Defaults to 3, allows 2 to 1000, step 1. getMinimumWordUsage hands this value on only
        // while the checkbox is ticked.
        trimWordsByUsageSpinner = new JSpinner(new SpinnerNumberModel(3, 2, 1000, 1));

        timePeriodAggregateControl = new TimePeriodAggregateControl();
        timePeriodAggregateControl.setToolTipText("<html>Check this to import the files into dynamic meta-networks using dates.<br>" +
                "Un-check to import into a static meta-networks.");

        createDerivedGraphs = new JCheckBox("Create derived networks", true);
        createDerivedGraphs.setToolTipText("<html>Click this to create networks based on those<br>" +
                "that are directly created during import.");
    }

    protected void layoutFileChooser(final WindowUtils.VerticalBoxPanel panel) {
        // Add the object that chooses the files
        panel.alignLeft(fileChooser);
    }

    protected void layoutAggregation(final WindowUtils.VerticalBoxPanel panel) {
        panel.alignLeft(timePeriodAggregateControl);
    }

    /**
     * At first the panel holds only the checkbox and section row. The options are added on check.
     */
    protected void layoutTextOptions(final WindowUtils.VerticalBoxPanel panel) {
        panel.alignLeft(parseTextCheckbox, parseTextSection);
        ButtonTriggerEnable.Create(parseTextCheckbox, parseTextSection);

        // Show the text parsing options only while word parsing is switched on
        parseTextCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Checking appends the options below the row. Unchecking clears the panel and
                // restores only the row. Since each click flips the state, the two branches
                // alternate and the options are never added twice.
                if (parseTextCheckbox.isSelected()) {
                    panel.strut(10);
                    panel.alignLeft(25, textParsingOptionsPanel);
                    panel.strut(10);
                    panel.alignLeft(25, trimWordsByUsageCheckbox, trimWordsByUsageSpinner);
                    panel.strut(10);
                } else {
                    panel.removeAll();
                    panel.alignLeft(parseTextCheckbox, parseTextSection);
                }
                // The panel's children change, so it must be revalidated and repainted before the
                // change shows.
                panel.revalidate();
                panel.repaint();
            }
        });
    }

    protected void layoutPanels() {
        // The file chooser and the "Import Options" separator sit at the top, aggregation and text
        // options scroll in the centre, and the derived-networks checkbox stays fixed at the
        // bottom.
        setLayout(new BorderLayout(20, 10));
        WindowUtils.VerticalBoxPanel main = new WindowUtils.VerticalBoxPanel();

        main.alignLeft(fileChooserBoxPanel);
        main.strut(10);
        main.alignLeft(new TitledSeparator("Import Options:"));

        add(main, BorderLayout.NORTH);

        WindowUtils.VerticalBoxPanel import_options = new WindowUtils.VerticalBoxPanel();

        import_options.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        import_options.alignLeft(aggregationBoxPanel);
        import_options.strut(10);
        import_options.alignLeft(textOptionsBoxPanel);

        add(WindowUtils.createScrollPane(import_options), BorderLayout.CENTER);
        add(createDerivedGraphs, BorderLayout.SOUTH);
    }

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
     * Title and Body and Title both enable title parsing, and any choice gives false while the
     * checkbox is off.
     */
    public boolean isParseTextTitle() {
        if (!parseTextCheckbox.isSelected())
            return false;
        final TextSection section = (TextSection) parseTextSection.getSelectedItem();
        return section == TextSection.TITLE_ONLY || section == TextSection.TITLE_AND_MESSAGE;
    }

    /**
     * Body only and Body and Title both enable body parsing, so Body and Title makes both this and
     * isParseTextTitle true.
     */
    public boolean isParseTextBody() {
        if (!parseTextCheckbox.isSelected())
            return false;
        final TextSection section = (TextSection) parseTextSection.getSelectedItem();
        return section == TextSection.MESSAGE_ONLY || section == TextSection.TITLE_AND_MESSAGE;
    }

    public TextParsingOptions getTextParsingOptions() {
        return textParsingOptionsPanel.getOptions();
    }

    /**
     * Null means no frequency trimming. With the checkbox ticked and the spinner at 3, the result
     * is 3.
     */
    public Integer getMinimumWordUsage() {
        return trimWordsByUsageCheckbox.isSelected() ? (Integer) trimWordsByUsageSpinner.getValue() : null;
    }

    public boolean isAggregate() {
        return timePeriodAggregateControl.isSelected();
    }

    /**
     * Returns null when aggregation is off. Otherwise it builds parameters from the chosen
     * increment and amount, with the entry method set to EMPTY.
     */
    public AggregationParametersByDate getAggregateParameters() {
        AggregationParametersByDate parameters = null;
        if (isAggregate()) {
            parameters = new AggregationParametersByDate(timePeriodAggregateControl.getIncrementOption(),
                    timePeriodAggregateControl.getAmount());
            parameters.setEntryMethod(AggregationEntryMethod.EMPTY);
        }
        return parameters;
    }

    public boolean isCreateDerivedGraphs() {
        return createDerivedGraphs.isSelected();
    }
}
