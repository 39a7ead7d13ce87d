/*
 * Swing form for choosing how a meta-network time series is aggregated: not at all, by a number of
 * slices, or by a date period, plus the entry and combine methods. The constructor only builds the
 * controls, and nothing is added to the component until setSeries or setUseDates calls
 * layoutControls. The useDates flag decides which of the slice or period rows is shown. It also
 * decides whether getAggregationParameters returns DateParameters or SizeParameters.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.components;

import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.parser.ora.Utils.WindowUtils;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** Component for controlling interval aggregation */
public class AggregationComponent extends JComponent {
    private JRadioButton noneButton;
    private JRadioButton byNumberOfSlicesButton;
    private JRadioButton byTimePeriod;
    private JSpinner sliceSpinner;
    private JComboBox timePeriodComboBox;
    private JSpinner timePeriodAmountSpinner;
    private JComboBox combineMethodComboBox;
    private JComboBox entryMethodComboBox;
    /**
     * Chooses date-based versus slice-based layout and parameters; it is not tied to which radio
     * button is selected.
     */
    private boolean useDates = false;

    /** Constructor */ 
    public AggregationComponent() {
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        initialize();
    }

    /** Set the meta-matrix series */
    public void setSeries(IMetaMatrixTimeSeries series) {
        if (sliceSpinner != null) {
            // The cap is half the series length, rounded down by integer division: 10 slices allow
            // up to 5, and 7 allow 3.
            int maxSlices = (int)(float)series.size() / 2;
            ((SpinnerNumberModel) sliceSpinner.getModel()).setMaximum(maxSlices);
        }
        // Layout is rebuilt on each call, so this is also the first point at which the controls
        // become visible.
        layoutControls();
    }
    
    private void initialize() {
        // Minimum and maximum are both 2 until setSeries raises the maximum.
        sliceSpinner = new JSpinner(new SpinnerNumberModel(2, 2, 2, 1));
        noneButton = new JRadioButton("None",true);
        byNumberOfSlicesButton = new JRadioButton("By Number of Slices");
        byTimePeriod = new JRadioButton("By period");
        timePeriodComboBox = new JComboBox(MetaDateUtils.DateIncrementOption.values());
        timePeriodAmountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
        combineMethodComboBox = new JComboBox(
            AggregationAlgorithm.CombineMethod.values());
        entryMethodComboBox = new JComboBox(
            AggregationAlgorithm.EntryMethod.values());
        
        // The period, amount and both method combos are registered as receivers of the period
        // radio button and start out disabled.
        ButtonTriggerEnable triggerEnable = new ButtonTriggerEnable(byTimePeriod);
        triggerEnable.addReceiver(timePeriodComboBox);
        triggerEnable.addReceiver(timePeriodAmountSpinner);
        triggerEnable.addReceiver(combineMethodComboBox);
        triggerEnable.addReceiver(entryMethodComboBox);
        triggerEnable.enableReceivers(false);
        
        // The group keeps exactly one of the three choices selected, starting with None.
        ButtonGroup group = new ButtonGroup();
        group.add(noneButton);
        group.add(byNumberOfSlicesButton);
        group.add(byTimePeriod);
    }       
    
    private void layoutControls() {
        // Clearing first matters because this runs on every setSeries and setUseDates call; the
        // boxes and form panel built below are new each time and would otherwise pile up.
        removeAll();
        byNumberOfSlicesButton.setToolTipText("Aggregate by number of slices");
        byTimePeriod.setToolTipText("Aggregate by date on slices");
        
        add(WindowUtils.alignLeft(noneButton));
        add(Box.createVerticalStrut(3));
        VerticalFormPanel typePanel = new VerticalFormPanel(3);

        // Only one aggregation row is shown: the period row in date mode and the slice row
        // otherwise, while the entry and combine rows appear in both.
        if (isUseDates()) {
            Box timePeriodBox = Box.createHorizontalBox();
            timePeriodBox.add(new ButtonLabeledComponent(byTimePeriod, timePeriodAmountSpinner));
            timePeriodBox.add(Box.createHorizontalStrut(3));
            timePeriodBox.add(timePeriodComboBox);
            add(WindowUtils.alignLeft(timePeriodBox));
            add(Box.createVerticalStrut(5));
        } else {
            add(WindowUtils.alignLeft(new ButtonLabeledComponent(byNumberOfSlicesButton, sliceSpinner)));
        }
        typePanel.add("Enter interval with:", entryMethodComboBox);
        typePanel.add("Combine meta-networks by:", combineMethodComboBox);
        add(WindowUtils.alignLeft(typePanel));
    }

    /** Set whether the aggregation is date or size based */
    public void setUseDates(boolean tf) {
        useDates = tf;
        layoutControls();
    }

    /** Check whether the aggregation is date or size based */
    public boolean isUseDates() {
        return useDates;
    }

    /** Get the selected aggregation level */
    public Integer getAggregationLevel() {
        // The spinner's number model holds Integer values, so the cast holds.
        return (Integer)sliceSpinner.getValue();
    }

    /** return true if the aggregation is date based */
    public boolean isDateAggregate() {
       // Same flag as isUseDates; the selected radio button plays no part.
       return useDates;
    }

    /** Return parameters for aggregation algorithm */
    public AggregationAlgorithm.Parameters getAggregationParameters() {
        AggregationAlgorithm.Parameters params;
        // The branch follows useDates alone; whether None is selected is reported separately by
        // isAggregate.
        if (isDateAggregate())
            params = new AggregationAlgorithm.DateParameters
                (getDateAggregate(), getDateAggregateAmount());
        else {
            params = new AggregationAlgorithm.SizeParameters(getAggregationLevel());
        }
        params.setEntryMethod(getEntryMethod());
        params.setCombineMethod(getCombineMethod());
        return params;
    }

    /** Get the date increment option */
    public MetaDateUtils.DateIncrementOption getDateAggregate() {
        return (MetaDateUtils.DateIncrementOption)
            timePeriodComboBox.getSelectedItem();
    }

    /** Get the date increment amount */
    public int getDateAggregateAmount() {
        // Ranges from 1 to 100, as set by the spinner model.
        return (Integer)timePeriodAmountSpinner.getValue();
    }
    
    /** Return true if aggregated by slices or date */
    public boolean isAggregate() {
        // Because the button group holds exactly one selection, this is true when the slice or
        // period button is chosen.
        return !noneButton.isSelected();
    }

    /** Get the combination method */
    public AggregationAlgorithm.CombineMethod getCombineMethod() {
        return (AggregationAlgorithm.CombineMethod)
            combineMethodComboBox.getSelectedItem();
    }

    /** Get the entry method */
    public AggregationAlgorithm.EntryMethod getEntryMethod() {
        return (AggregationAlgorithm.EntryMethod)
            entryMethodComboBox.getSelectedItem();
    }

}
