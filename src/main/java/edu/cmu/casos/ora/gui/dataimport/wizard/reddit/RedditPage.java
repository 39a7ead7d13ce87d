/*
 * Reddit import page built on the shared title/body page. It adds a file-format combo to the file
 * chooser's tray and a date-format selector for created_utc below the aggregation control. The
 * manager reads the chosen format from here, or null under auto-detect. It also reads a DateInfo,
 * which is only produced when aggregation is on.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.reddit;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.reddit.RedditFileFormat;
import edu.cmu.casos.gui.controls.date.DateTypeSelector;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.IToolTipProvider;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.AbstractTitleBodyPage;

import javax.swing.JComboBox;

class RedditPage extends AbstractTitleBodyPage {

    /**
     * Sentinel first entry in the combo. isAutoDetectFileFormat recognises it by reference, so its
     * text and tooltip can change without affecting detection.
     */
    private final IToolTipProvider AutoDetectFileFormatItem = new IToolTipProvider() {
        @Override
        public String toString() {
            return "Auto-detect";
        }

        @Override
        public String getToolTipText() {
            return "Auto-detect the format of each input file based on field values.";
        }
    };

    private JComboBox<IToolTipProvider> fileFormatSelector;
    private DateTypeSelector dateTypeSelector;

    public RedditPage(RedditPageManager redditPageManager) {
        super(redditPageManager.getOraController());
    }

    @Override
    protected void createControls() {
        super.createControls();

        // The array holds one slot for the auto-detect entry plus one per format. With three
        // formats it has four slots: the sentinel at index 0 and, through the pre-increment below,
        // the formats at indices 1 to 3.
        IToolTipProvider[] tooltips = new IToolTipProvider[1 + RedditFileFormat.values().length];

        tooltips[0] = AutoDetectFileFormatItem;
        int i = 0;
        for (RedditFileFormat fileFormat : RedditFileFormat.values()) {
            tooltips[++i] = fileFormat;
        }
        fileFormatSelector = ComboBoxUtils.createToolTipComboBox(tooltips);
        dateTypeSelector = DateTypeSelector.createHorizontal();
    }

    @Override
    public void lazyInitialize() {
        super.lazyInitialize();
        setFileChooserTitle("Select one or more Reddit files:");
        // This places the combo built in createControls, and the field stays null until that
        // method has run.
        fileChooser.getTrayPanel().add(WindowUtils.wrapRight("File format:", fileFormatSelector));
    }

    @Override
    protected void layoutAggregation(WindowUtils.VerticalBoxPanel fieldPanel) {
        fieldPanel.alignLeft(timePeriodAggregateControl);
        fieldPanel.strut(10);
        fieldPanel.alignLeft(20, "Date format for the created_utc field:", dateTypeSelector);
        ButtonTriggerEnable.Create(timePeriodAggregateControl.getAggregateButton(), dateTypeSelector);

    }

    public boolean isAutoDetectFileFormat() {
        return AutoDetectFileFormatItem == fileFormatSelector.getSelectedItem();
    }

    public RedditFileFormat getSelectedFileFormat() {
        // Null tells callers to auto-detect. Otherwise the cast holds because the combo contains
        // only the sentinel and RedditFileFormat values.
        if (isAutoDetectFileFormat()) return null;
        return (RedditFileFormat)fileFormatSelector.getSelectedItem();
    }

    /**
     * Returns null when aggregation is off. Otherwise it takes the selector's DateInfo and sets on
     * it the aggregation amount and increment option from the time-period control.
     */
    public DateInfo getCreatedDateInfo() {

        DateInfo dateInfo = null;
        if (isAggregate()) {
            dateInfo = dateTypeSelector.getDateInfo();
            dateInfo.setAggregationAmount(timePeriodAggregateControl.getAmount());
            dateInfo.setAggregationOption(timePeriodAggregateControl.getIncrementOption());
        }
        return dateInfo;
    }
}
