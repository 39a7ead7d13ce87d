/*
 * Collects the settings for grouping tweets into time periods: the period and amount from a shared
 * aggregate control, plus two checkboxes that start disabled and are enabled through the aggregate
 * button. The default is one period per six hours. The getters turn the current state into
 * importer settings: getParameters builds fresh aggregation parameters, and getDateFormatter picks
 * a date format that depends on whether aggregation is on.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationEntryMethod;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dataimport.AggregationPeriod;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTweetTrackerTsv;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.TimePeriodAggregateControl;

import java.text.SimpleDateFormat;

import javax.swing.JCheckBox;

/**
 * Controls for aggregating tweets into time periods.
 */
public class TimePeriodControl extends WindowUtils.VerticalBoxPanel {
    private final TimePeriodAggregateControl aggregateControl = new TimePeriodAggregateControl();
    private final JCheckBox createIntermediaryDates = new JCheckBox("Create uniform time periods", false);
    private final JCheckBox createRetweetsInCreationTimePeriod = new JCheckBox("Create retweets in creation time period", true);

    public TimePeriodControl() {
        alignLeft(aggregateControl);
        alignLeft(25, createIntermediaryDates);
        alignLeft(25, createRetweetsInCreationTimePeriod);
        // The two checkboxes follow the aggregate button's state through ButtonTriggerEnable;
        // disabling them here sets their starting state.
        ButtonTriggerEnable bte = new ButtonTriggerEnable(aggregateControl.getAggregateButton());
        bte.addReceiver(createIntermediaryDates);
        bte.addReceiver(createRetweetsInCreationTimePeriod);
        bte.enableReceivers(false);
        createIntermediaryDates.setToolTipText("<html>Check to create an empty meta-network<br>" +
                "for time periods without tweets.<br>This keeps the time periods uniform.");
        createRetweetsInCreationTimePeriod.setToolTipText("<html>Check to create the retweeted tweet in its original time period<br>" +
                "of creation in addition to the time period of the retweet.<br>" +
                "Note: the creation period of a retweeted tweet can be arbitrarily long ago.");
        // Hourly with an amount of 6 gives six-hour periods by default.
        aggregateControl.setTimePeriod(AggregationPeriod.HOURLY);
        aggregateControl.setAmount(6);
    }

    public AggregationParametersByDate getParameters() {
        // A new object is built on each call from the period's increment option and the current
        // amount, so later control changes do not alter results already returned.
        AggregationParametersByDate aggregateParameters = new AggregationParametersByDate(getIncrementOption(), aggregateControl.getAmount());
        // The entry method is always EMPTY, whatever the controls show.
        aggregateParameters.setEntryMethod(AggregationEntryMethod.EMPTY);
        return aggregateParameters;
    }

    public MetaDateUtils.DateIncrementOption getIncrementOption() {
        return aggregateControl.getTimePeriod().getDateIncrementOption();
    }

    public void setSelected(boolean selected) {
        this.aggregateControl.setSelected(selected);
    }

    public boolean isSelected() {
        return this.aggregateControl.isSelected();
    }

    public SimpleDateFormat getDateFormatter() {
        // When aggregating, the chosen period's display format is used; otherwise the tweet
        // tracker TSV importer's DATE_FORMAT constant is returned.
        return isSelected() ? aggregateControl.getTimePeriod().getPrettyDateFormat() : GraphImporterTwitterTweetTrackerTsv.DATE_FORMAT;
    }

    public boolean isCreateIntermediaryDates() {
        return this.createIntermediaryDates.isSelected();
    }

    public boolean isCreateRetweetsInCreationTimePeriod() {
        return this.createRetweetsInCreationTimePeriod.isSelected();
    }

    @Override
    public void setEnabled(boolean enable) {
        this.aggregateControl.setEnabled(enable);
        this.createIntermediaryDates.setEnabled(enable);
    }
}
