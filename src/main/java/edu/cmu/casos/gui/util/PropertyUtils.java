/*
 * Converts attribute values between their stored types (String, Float, MetaDate), data strings and
 * locale-formatted display strings, and joins or splits multi-valued text on a semicolon.
 * createDataObject picks the target type from the property identity's data class. cloneValue,
 * toDataString and toViewString pick by the value's runtime class, and all of these return null
 * for any other type. The number helpers come in pairs: createLocaleNumberString turns a data
 * string into display text and createDataModelNumberString parses it back. The delimited variants
 * apply these to each list element, writing into a caller-supplied StringBuilder that they clear
 * first.
 */
package edu.cmu.casos.gui.util;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 This class contains static convenience methods for dealing with Node and Edge properties.
 */
public class PropertyUtils {

    /**
     * Used both as the join separator and as the regular expression for String.split; ";" has no
     * special meaning in a regex, so it splits literally.
     */
    static public final String DELIMITER_STRING = new String(";");

    /**
     * Returns a new equal object for String, Float and MetaDate values, so the result is a
     * separate instance; null or any other type gives null.
     */
    static public Object cloneValue(final Object value) {
        if (value instanceof String) {
            return new String(value.toString());
        } else if (value instanceof Float) {
            return new Float(((Float) value).floatValue());
        } else if (value instanceof MetaDate) {
            return ((MetaDate) value).clone();
        }
        return null;
    }

    /**
     * Creates an UserAttribute data object from a string using
     * the type of the specified property identity.
     */
    static public Object createDataObject(final IPropertyIdentity propId, final String value) {
        // Dispatches on the declared attribute type, not on the text: for Float an unparsable
        // string yields null through floatValueElse, and for String the text is returned
        // unchanged.
        final Class<?> typeClass = propId.getType().getDataClass();
        if (typeClass == String.class) {
            return value.toString();
        } else if (typeClass == Float.class) {
            return CasosNumberFormat.floatValueElse(value, null);
        } else if (typeClass == MetaDate.class) {
            return new MetaDate(value);
        }
        return null;
    }

    /**
     * Floats use Float.toString, so 1.5f becomes "1.5" whatever the locale, unlike toViewString.
     */
    static public String toDataString(final Object value) {
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Float) {
            return Float.toString((Float) value);
        } else if (value instanceof MetaDate) {
            return MetaDateUtils.createDynetmlDateString((MetaDate) value);
        }
        return null;
    }

    /**
     * Same dispatch as toDataString, but floats go through CasosNumberFormat for display; dates
     * use the same DyNetML string in both.
     */
    static public String toViewString(final Object value) {
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Float) {
            return CasosNumberFormat.format((Float) value);
        } else if (value instanceof MetaDate) {
            return MetaDateUtils.createDynetmlDateString((MetaDate) value);
        }
        return null;
    }

    /**
     * Throws a checked Exception for null and for any non-Float, including other Number types such
     * as Double.
     */
    static public Float asNumber(final Object value) throws Exception {
        if (value instanceof Float) {
            return (Float) value;
        } else {
            throw new Exception("Object is not a Float.");
        }
    }

    /**
     * Splits on semicolons, drops empty pieces and keeps the first of each duplicate in input
     * order, so "a;;b;a" gives [a, b] and null gives an empty set. Pieces are not trimmed, so "a;
     * b" yields "a" and " b".
     */
    static public Collection<String> parseDelimitedString(final String values) {
        final Set<String> list = new LinkedHashSet<String>();
        if (values != null) {
            final String splitResult[] = values.split(DELIMITER_STRING);
            for (final String s : splitResult) {
                if (!s.isEmpty()) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /**
     * Converts a data model number string into a localized display string.
     */
    public static String createLocaleNumberString(final String dataModelNumberString) {
        final String localeNumberString;
        final Double doubleValue = null;
        try {
        	// Double.valueOf expects the locale-free form such as "1234.5"; a null or unparsable
        	// string throws, and the method returns null.
        	final Double f =  Double.valueOf(dataModelNumberString);
            localeNumberString = CasosNumberFormat.format(f);
        } catch (final Exception exception) {
            return null;
        }
        return localeNumberString;
    }

    /**
     * Converts a display number string into a data model string.
     */
    public static String createDataModelNumberString(final String localeNumberString) {
        final String dataModelNumberString;
        final Double doubleValue = null;
        // CasosNumberFormat.doubleValue reads the locale decimal and grouping characters, and
        // Double.toString re-renders the value in locale-free form; any failure returns null.
        try {
            // parse on table cell value with locale decimal char and grouping char.
            dataModelNumberString = Double.toString(Double.valueOf(CasosNumberFormat.doubleValue(localeNumberString)));
        } catch (final Exception exception) {
            return null;
        }
        return dataModelNumberString;
    }

    /**
     * Each element goes through createLocaleNumberString; an element that fails to parse is
     * appended as the text "null" and the loop continues.
     */
    public static String createDelimitedLocaleNumberString(final StringBuilder builder, final Collection<String> dataModelNumberStrings) {
        builder.setLength(0);
        for (final String dataModelNumberString : dataModelNumberStrings) {
            if (builder.length() > 0) {
                builder.append(PropertyUtils.DELIMITER_STRING);
            }
            final String displayNumberString = createLocaleNumberString(dataModelNumberString);
            builder.append(displayNumberString);
        }
        return builder.toString();
    }

    /**
     * Formats each Number with CasosNumberFormat and joins them with semicolons; an empty list
     * gives "".
     */
    public static String createDelimitedLocaleNumberStringFromNumberList(final StringBuilder builder, final Collection<? extends Number> numberList) {
    	builder.setLength(0);
    	for (final Number number : numberList) {
    	    if (builder.length() > 0) {
    			builder.append(PropertyUtils.DELIMITER_STRING);
    		}
    	    builder.append(CasosNumberFormat.format(number));
    	}
        return builder.toString();
    }

    /**
     * Each element is treated as a locale string, as the loop variable says, and converted to data
     * form. The first one that fails makes the whole result null, leaving the builder partly
     * filled.
     */
    public static String createDelimitedDataModelNumberString(final StringBuilder builder, final Collection<String> dataModelNumberStrings) {
        builder.setLength(0);
        for (final String localeNumberString : dataModelNumberStrings) {
            if (builder.length() > 0) {
                builder.append(PropertyUtils.DELIMITER_STRING);
            }
            final String dataModelNumberString = createDataModelNumberString(localeNumberString);
            if (dataModelNumberString == null) {
            	return null;
            }
            builder.append(dataModelNumberString);
        }
        return builder.toString();
    }

    /**
     * Joins each item's toString with semicolons; null or empty items give "". A ';' inside an
     * item is kept as is, so parseDelimitedString would split that item in two.
     */
    public static <T> String createDelimitedString(final StringBuilder builder, final Collection<T> items) {
        builder.setLength(0);
        if (items != null) {
            for (final T item : items) {
                if (builder.length() > 0) {
                    builder.append(PropertyUtils.DELIMITER_STRING);
                }
                builder.append(item.toString());
            }
        }
        return builder.toString();
    }

}
