/*
 * Gives each thread its own default-locale NumberFormat that shows up to six fraction digits and
 * no grouping separators, and offers parsing and formatting helpers built on it. Per-thread
 * instances are used because NumberFormat objects cannot be shared safely between threads.
 */
package edu.cmu.casos.gui;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;

public class CasosNumberFormat {

    private static ThreadLocal<NumberFormat> threadLocalNumberFormat = new ThreadLocal<NumberFormat>() {
        protected NumberFormat initialValue() {
            NumberFormat numberFormat = DecimalFormat.getInstance();
            // E.g. 0.1234567 formats as 0.123457 and 1234567.0 as 1234567, with no separators.
            numberFormat.setMaximumFractionDigits(6);
            numberFormat.setGroupingUsed(false);
            return numberFormat;
        }

    };

    public static JFormattedTextField createFormattedTextField(Number value) {
        JFormattedTextField tf = new JFormattedTextField(CasosNumberFormat.get());
        tf.setValue(value);
        return tf;
    }

    public static NumberFormat get() {
        return threadLocalNumberFormat.get();
    }

    public static float floatValue(String value) throws ParseException {
        // parse reads the leading number and ignores trailing text, so "12abc" gives 12; text with
        // no leading number throws ParseException.
        return threadLocalNumberFormat.get().parse(value).floatValue();
    }

    public static Float floatValueElse(String value, Float defaultValue) {
        try {
            return threadLocalNumberFormat.get().parse(value).floatValue();
        } catch (ParseException pe) {
            return defaultValue;
        }
    }

    public static double doubleValue(String value) throws ParseException {
        return threadLocalNumberFormat.get().parse(value).doubleValue();
    }

    public static int intValue(String value) throws ParseException {
        // The parsed value is truncated, so "3.9" gives 3.
        return threadLocalNumberFormat.get().parse(value).intValue();
    }

    public static String format(Number value) throws IllegalArgumentException {
        String result = null;
        // A null value gives an empty string instead of an exception.
        if (value == null)
            result = new String();
        else
            result = threadLocalNumberFormat.get().format(value);
        return result;
    }

}
