/*
 * Describes how one date column is read and optionally bucketed. A DateType picks the parsing path
 * in getDate, a format string feeds the date-pattern path, and a non-null aggregation option with
 * its amount rounds parsed dates into periods. Parsed values flow from getDate into
 * getAggregatedDate, which hands them to MetaDateUtils, and unparseable input yields null rather
 * than an exception.
 */
package edu.cmu.casos.dataimport;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaDateUtils.DateIncrementOption;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.ss.usermodel.DateUtil;

public class DateInfo {
    private DateType dateType;
    private String dateFormatString;
    private DateFormat dateFormat;
    private DateIncrementOption aggregationOption;
    private int aggregationAmount;

    /**
     * With no arguments the column is treated as plain time-period labels.
     */
    public DateInfo() {
        setTimePeriodString();
    }

    /**
     * Leaves dateFormat unset; the date-pattern branch of getDate needs setDateFormatString to
     * have been called first.
     */
    public DateInfo(DateType dateType) {
        this.dateType = dateType;
    }

    public DateInfo(DateType dateType, String dateFormatString) {
        this.dateType = dateType;
        if (dateType == DateType.DATE_STRING) {
            setDateFormatString(dateFormatString);
        }
    }

    public DateType getDateType() {
        return dateType;
    }

    public void setDateType(DateType dateType) {
        this.dateType = dateType;
    }

    public boolean isDateString() {
        return dateType == DateType.DATE_STRING;
    }

    public boolean isEpochSeconds() {
        return dateType == DateType.EPOCH_SECONDS;
    }

    public void setEpochSeconds() {
        dateType = DateType.EPOCH_SECONDS;
    }

    public boolean isTimePeriodString() {
        return dateType == DateType.TIME_PERIOD_STRING;
    }

    public void setTimePeriodString() {
        dateType = DateType.TIME_PERIOD_STRING;
    }

    public boolean isExcelString() {
        return dateType == DateType.EXCEL;
    }

    public void setExcelString() {
        dateType = DateType.EXCEL;
    }

    public String getDateFormatString() {
        return dateFormatString;
    }

    /**
     * Setting a pattern also switches the type to DATE_STRING and builds a fresh formatter from
     * it.
     */
    public void setDateFormatString(String dateFormatString) {
        dateType = DateType.DATE_STRING;
        this.dateFormatString = dateFormatString;
        dateFormat = new SimpleDateFormat(this.dateFormatString);
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Aggregation is on exactly when an option is set; the amount is not checked and stays 0 until
     * setAggregationAmount is called.
     */
    public boolean isAggregate() {
        return aggregationOption != null;
    }

    public DateIncrementOption getAggregationOption() {
        return aggregationOption;
    }

    public void setAggregationOption(DateIncrementOption aggregationOption) {
        this.aggregationOption = aggregationOption;
    }

    public int getAggregationAmount() {
        return aggregationAmount;
    }

    public void setAggregationAmount(int aggregationAmount) {
        this.aggregationAmount = aggregationAmount;
    }

    public AggregationParametersByDate getAggregationParameters() {
        return isAggregate() ? new AggregationParametersByDate(aggregationOption, aggregationAmount) : null;
    }

    /**
     * Time-period labels are wrapped as-is without aggregation; any type other than time period,
     * epoch or Excel falls through to the date pattern.
     */
    public MetaDate getDate(String value) {
        if (isTimePeriodString()) {
            return new MetaDate(value);
        } else {
            try {
                if (isEpochSeconds()) {
                    // Seconds may carry a fraction, kept to the millisecond: "1517498615.25"
                    // becomes 1517498615250 ms after the multiply and cast.
                    long millisSinceEpoch = (long) (1000 * Double.parseDouble(value));
                    return getAggregatedDate(MetaDate.createInstance(new Date(millisSinceEpoch)));
                }
            } catch (NumberFormatException e) {
                return null;
            }

            if (isExcelString()) {
                // Excel values are converted by parseExcelDate and returned without passing
                // through getAggregatedDate.
                return parseExcelDate(value);
            } else {
                try {
                    return getAggregatedDate(MetaDate.createInstance(dateFormat.parse(value)));
                } catch (ParseException e) {
                    return null;
                }
            }
        }
    }

    /**
     * Null input, time-period dates and non-aggregating settings pass through unchanged; otherwise
     * the date is bucketed by option and amount, and a ParseException from that step yields null.
     */
    public MetaDate getAggregatedDate(MetaDate metaDate) {
        if (metaDate == null || metaDate.isTimePeriodMode() || !isAggregate()) return metaDate;

        try {
            return MetaDate.createInstance(
                    MetaDateUtils.createAggregateDate(metaDate, aggregationOption, aggregationAmount));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Any failure, such as non-numeric text or a null value, is caught and reported as null.
     */
    public static MetaDate parseExcelDate(String value) {
        MetaDate date = null;
        try {
            double excelDate = Double.valueOf(value);
            date = parseExcelDate(excelDate);
        } catch (Exception e) {
            // Ignore exception, just return null
        }

        return date;
    }

    /**
     * POI reads the value as an Excel day serial number, whole days plus a fraction for the time
     * of day, and converts it to a java.util.Date.
     */
    public static MetaDate parseExcelDate(double excelDate) {
        Date javaDate = DateUtil.getJavaDate(excelDate);

        return MetaDate.createInstance(javaDate);
    }
}
