/*
 * Builds the first page of the ego-transition import wizard: a file chooser, an optional filter
 * that keeps only rows with one value in one column, and a choice between trusting the file's row
 * order and sorting by a date column. Choosing a file rebuilds the header list model it shares
 * with the controller and fires the controller's header change, and headerListModelChanged
 * refreshes the date and filter column selectors from that model. Listeners on the order radio
 * button and the date format selector show or hide the date-only options panel.
 * validateControlState is meant to pass before populateControls copies these choices into
 * Parameters, and date settings are written only when sorting by date.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.egotransition;

import edu.cmu.casos.dataimport.egotransition.DateParameters;
import edu.cmu.casos.dataimport.egotransition.Parameters;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.loom.algorithms.MultipleLocationOption;
import edu.cmu.casos.ora.gui.dataimport.wizard.DateFieldControl;
import edu.cmu.casos.ora.gui.dataimport.wizard.TimePeriodAggregateControl;
import edu.cmu.casos.ora.gui.mainview.database.view.TableResultsFileChooserTextField;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Wizard page for selecting the ego-network file and how its rows are ordered.
 */

public class EgoTransitionNetworkPageOneManager extends AbstractPageManager {

    /**
     * Taken from the controller once, in the constructor, and never replaced; the file chooser
     * listener refills it in place with headerListModel.create, so controls built on it see the
     * new columns.
     */
    private final HeaderListModel headerListModel;
    private TableResultsFileChooserTextField fileChooser;
    private JCheckBox filterCheckBox;
    private AcceptFilterColumnSelector filterColumnSelector;
    private JRadioButton useFileRowOrder;
    private JRadioButton useDateColumnOrder;
    private DateFieldControl dateColumnControl;
    private TimePeriodAggregateControl aggregationControl;
    private TimePeriodAggregateControl windowingControl;
    private TimePeriodAggregateControl transitionDurationControl;
    private JComboBox<MultipleLocationOption> multipleLocationOptionSelector;
    /**
     * Built in its initializer, so it already exists when the listeners in createControls capture
     * it and when layoutControls fills it.
     */
    private VerticalBoxPanel dateOptions = new VerticalBoxPanel();

    public EgoTransitionNetworkPageOneManager(EgoTransitionNetworkController controller,
                                              WizardPageManager pageManager,
                                              WizardManager wizardManager) {
        super(controller, pageManager, wizardManager);
        // Must be set before createControls, because DateFieldControl and the file chooser
        // listener both use headerListModel.
        headerListModel = controller.getHeaderListModel();
        createControls();
        layoutControls();
    }

    public String getFilename() {
        return fileChooser.getFilename();
    }

    @Override
    public void headerListModelChanged() {
        dateColumnControl.update();
        filterColumnSelector.initialize(headerListModel);
    }

    private void createControls() {
        fileChooser = new TableResultsFileChooserTextField(page, getOraController());
        fileChooser.setEnableTextField(false);
        fileChooser.setLabel("");
        fileChooser.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The model is rebuilt before the change is fired, so anything reacting to the
                // event reads the new file's columns; the date type is then guessed from the same
                // filename.
                headerListModel.create(fileChooser.getFilename());
                controller.fireHeaderListModelChange();
                dateColumnControl.setDefaultDateTypeFromFilename(fileChooser.getFilename());
            }
        });

        filterCheckBox = new JCheckBox("Use only lines where column", false);
        filterCheckBox.setToolTipText("<html>Use this to only use file lines with a particular value in a column.<br>For example, use only lines with column Sex = Male.");
        filterColumnSelector = new AcceptFilterColumnSelector();
        filterColumnSelector.create();
        ButtonTriggerEnable.Create(filterCheckBox, filterColumnSelector);

        // File row order starts selected, which matches dateOptions starting hidden in
        // layoutControls.
        useFileRowOrder = new JRadioButton("Rows are already sorted oldeset to newest", true);
        useDateColumnOrder = new JRadioButton("Sort rows by column", false);
        dateColumnControl = new DateFieldControl(headerListModel);
        dateColumnControl.initialize();
        WindowUtils.createButtonGroup(useFileRowOrder, useDateColumnOrder);

        aggregationControl = new TimePeriodAggregateControl();
        aggregationControl.setLabel("Aggregate dates by");

        windowingControl = new TimePeriodAggregateControl();
        windowingControl.setLabel("Window for transitions");

        transitionDurationControl = new TimePeriodAggregateControl();
        transitionDurationControl.setLabel("Create the duration of transitions in units of");

        multipleLocationOptionSelector = new JComboBox<MultipleLocationOption>(MultipleLocationOption.values());
        multipleLocationOptionSelector.setToolTipText("<html>An ego could be at multiple path nodes in the same time period.<br>" +
                "In this case, more than one path link could be created.<br>Select how to create path links.");

        // When rows are trusted as ordered the date options stay hidden; otherwise they appear
        // only if the chosen date type reports isAllowsArithmetic.
        dateColumnControl.addFormatSelectorListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (isRowOrdered()) {
                    dateOptions.setVisible(false);
                } else {
                    dateOptions.setVisible(dateColumnControl.getDateType().isAllowsArithmetic());
                }
            }
        });
        // An item listener runs on both select and deselect, so switching back to file row order
        // hides the panel. It shows the panel on selection without checking isAllowsArithmetic;
        // only a later format change applies that check.
        useDateColumnOrder.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                dateOptions.setVisible(useDateColumnOrder.isSelected());
            }
        });
    }

    /**
     * Stacks the file step, the order step and the date options, with the date options indented 25
     * and placed last.
     */
    protected void layoutControls() {
        VerticalBoxPanel filePanel = new VerticalBoxPanel();
        filePanel.alignLeft("<html><b>Step 1:</b> Select an ego-network file:");
        filePanel.strut(10);
        filePanel.alignLeft("<html>The file must have an Ego node column, and one or more Path node columns. " +
                        "Each path column will produce a Path x Path transition network where " +
                        "link values record the number of times an ego transitioned from one path node to another."
        );
        filePanel.strut(5);
        filePanel.alignLeft(fileChooser);
        filePanel.strut(10);
        filePanel.alignLeft(filterCheckBox, filterColumnSelector);

        VerticalBoxPanel orderPanel = new VerticalBoxPanel();
        orderPanel.alignLeft("<html><b>Step 2:</b> Select how the file is ordered:");
        orderPanel.strut(10);
        orderPanel.alignLeft(useFileRowOrder);
        orderPanel.strut(10);
        orderPanel.alignLeft(useDateColumnOrder, dateColumnControl);
        dateOptions.alignLeft("When an ego is at multiple path nodes at the same time:");
        dateOptions.strut(3);
        dateOptions.alignLeft(WindowUtils.wrapLeft(multipleLocationOptionSelector));
        dateOptions.strut(15);
        dateOptions.alignLeft(aggregationControl);
        dateOptions.strut(10);
        dateOptions.alignLeft(windowingControl);
        dateOptions.strut(10);
        dateOptions.alignLeft(transitionDurationControl);
        // Hidden at first to agree with the default row-order choice; the listeners in
        // createControls change it afterwards.
        dateOptions.setVisible(false);
        WindowUtils.setOpaqueRecursive(dateOptions, false);

        VerticalBoxPanel pagePanel = new VerticalBoxPanel();
        pagePanel.alignLeft(filePanel);
        pagePanel.strut(20);
        pagePanel.alignLeft(orderPanel);
        pagePanel.strut(10);
        pagePanel.alignLeft(25, dateOptions);
        page.add(pagePanel, BorderLayout.NORTH);
    }

    public HeaderListModel getHeaderListModel() {
        return headerListModel;
    }

    public boolean isAcceptFilter() {
        return filterCheckBox.isSelected();
    }

    /**
     * Reads the ordinal of the header chosen in the filter selector; populateControls calls it
     * only when the filter checkbox is ticked.
     */
    public int getAcceptFilterColumnIndex() {
        return filterColumnSelector.getSelectedHeader().getOrdinal();
    }

    public String getAcceptFilterColumnValue() {
        return filterColumnSelector.getSelectedColumnValue();
    }

    public boolean isRowOrdered() {
        return useFileRowOrder.isSelected();
    }


    /**
     * Shows an error dialog on window and returns false at the first failing check. The filter
     * selector is validated only while the filter checkbox is ticked.
     */
    @Override
    public boolean validateControlState(Window window) {
        if (getFilename().isEmpty()) {
            JOptionPane.showMessageDialog(window,
                    "Please select a file.",
                    "No File Selected",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (isAcceptFilter() && !filterColumnSelector.validateControlState(window)) {
            return false;
        }

        return true;
    }

    /**
     * Fields for a disabled feature are not written, so the filter column and value and the date
     * parameters keep whatever Parameters already held. The multiple-location option is written in
     * every case, even under file row order.
     */
    @Override
    public void populateControls(Parameters parameters) {
        parameters.useDateColumn = useDateColumnOrder.isSelected();
        if (isAcceptFilter()) {
            parameters.acceptOnlyColumn = getAcceptFilterColumnIndex();
            parameters.acceptOnlyColumnValue = getAcceptFilterColumnValue();
        }
        if (parameters.useDateColumn) {
            populateDateParameters(parameters.dateParameters);
        }

        // The combo box holds only MultipleLocationOption values, so the cast matches its
        // contents.
        parameters.multipleLocationOption = (MultipleLocationOption) multipleLocationOptionSelector.getSelectedItem();
    }

    /**
     * The date column index and date info are always copied. Aggregation, windowing and transition
     * duration are copied only when the date info is not a time-period string and their own
     * control is selected. For example, if the date column holds time-period strings, a ticked
     * aggregation control is ignored.
     */
    private void populateDateParameters(DateParameters parameters) {
        parameters.dateColumnIndex = dateColumnControl.getSelectedColumnIndex();
        parameters.dateInfo = dateColumnControl.getDateInfo();
        if (!parameters.dateInfo.isTimePeriodString()) {
            if (aggregationControl.isSelected()) {
                parameters.setAggregation(aggregationControl.getTimePeriod(), aggregationControl.getAmount());
            }
            if (windowingControl.isSelected()) {
                parameters.useWindowing = true;
                parameters.windowPeriod = windowingControl.getTimePeriod();
                parameters.windowAmount = windowingControl.getAmount();
            }
            if (transitionDurationControl.isSelected()) {
                parameters.isCreateTransitionDurationNetworks = true;
                parameters.transitionDurationPeriod = transitionDurationControl.getTimePeriod();
                parameters.transitionDurationAmount = transitionDurationControl.getAmount();
            }
        }
    }

    /**
     * The first page never allows Finish; the null check allows use without a wizard manager.
     */
    @Override
    public void resetWizardManager() {
        if (wizardManager != null) {
            wizardManager.setFinishable(false);
        }
    }
}
