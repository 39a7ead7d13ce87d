package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.parsers.GraphImporter;
import edu.cmu.casos.metamatrix.parsers.GraphImporterDynetML;
import edu.cmu.casos.metamatrix.parsers.GraphImporterFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Used to create MetaMatrix objects.
 */
public class MetaMatrixFactory {

    /**
     * Compact pattern with no separators. parseDate cuts it to the input's length, so a leading
     * part such as a year alone can be parsed: "2004" uses "yyyy" and "200403" uses "yyyyMM".
     */
    public final static String DYNETML_DATE_FORMAT_PATTERN = "yyyyMMddHHmmss";
    public final static String DYNETML_DATE_TIME_FORMAT_PATTERN = "yyyyMMdd'T'HH':'mm':'ss";
    /**
     * This one pattern is used by parseDynetmlDateString and by both createDynetmlDateString
     * overloads, so dates are read and written the same way.
     */
    public final static SimpleDateFormat DYNETML_DATE_FORMAT = new SimpleDateFormat(DYNETML_DATE_TIME_FORMAT_PATTERN);
    public final static SimpleDateFormat PRETTY_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public final static String EMPTY_STRING = new String("");

    /**
     * Parses a DynetML date string (ISO 8601), or returns null if no date.
     * 
     * @param dateStr
     * @return
     */
    public static MetaDate parseDate(String dateStr) {
        MetaDate dateObj = null;

        if (dateStr == null || dateStr.isEmpty()) {
            return dateObj;
        }

        // Accept the full date/time format as well as shortened date strings.
        String format;
        // A 'T' anywhere in the string selects the full date/time pattern. Otherwise the compact
        // pattern is cut to the input's length; for example "20040315" has 8 characters and uses
        // "yyyyMMdd".
        int tPos = dateStr.indexOf('T');
        if (tPos >= 0) {
            format = MetaMatrixFactory.DYNETML_DATE_TIME_FORMAT_PATTERN;
        } else if (dateStr.length() > MetaMatrixFactory.DYNETML_DATE_FORMAT_PATTERN.length()) {
            return dateObj;
        } else {
            format = MetaMatrixFactory.DYNETML_DATE_FORMAT_PATTERN.substring(0, dateStr.length());
        }

        if (!dateStr.isEmpty()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            try {
                Date date = dateFormat.parse(dateStr);
                dateObj = MetaDate.createInstance(date);
            } catch (ParseException fe) {
                // An unparsable string gives null, the same as a missing date, so callers cannot
                // tell the two apart.
                dateObj = null;
            }
        }

        return dateObj;
    }

    /**
     * Parses a DynetML date string (ISO 8601), falling back to a time period, or returns null if no date.
     * 
     * @param dateStr
     * @return
     */
    public static MetaDate parseDynetmlDateString(String dateStr) {

        MetaDate dateObj = null;
        if (dateStr != null && !dateStr.isEmpty()) {
            try {
                Date date = DYNETML_DATE_FORMAT.parse(dateStr);
                dateObj = MetaDate.createInstance(date);
            } catch (Exception e) {
                // Text that the strict date/time pattern rejects is kept as a time-period label
                // rather than dropped. This method returns null only for null or empty input.
                dateObj = parseTimePeriod(dateStr);
            }
        }

        return dateObj;
    }

    /**
     * Wraps any non-empty text as a time-period MetaDate, with no format check. Null or empty
     * input gives null.
     */
    public static MetaDate parseTimePeriod(String dateStr) {

        MetaDate dateObj = null;
        if (dateStr != null && !dateStr.isEmpty()) {
            dateObj = new MetaDate(dateStr);
        }

        return dateObj;
    }

    /**
     * Creates a DynetML date string (ISO 8601).
     * 
     * @param dateObj
     * @return
     */
    public static String createDynetmlDateString(MetaDate dateObj) {
        String dateStr;

        if (dateObj == null) {
            return EMPTY_STRING;
        } else {
            // The two branches mirror parseDynetmlDateString: date-mode values use the DynetML
            // pattern, and time periods are written as their stored label.
            dateStr = dateObj.isDateMode() ? DYNETML_DATE_FORMAT.format(dateObj) : dateObj.getTimePeriod();
        }

        return dateStr;
    }

    /**
     * Creates a DynetML date string (ISO 8601).
     * 
     * @param dateObj
     * @return
     */
    public static String createDynetmlDateString(Date dateObj) {
        // A MetaDate passed as a plain Date still goes through the MetaDate overload. That way a
        // time period is written as its label instead of being formatted as a date.
        if (dateObj instanceof MetaDate) {
            return createDynetmlDateString((MetaDate) dateObj);
        } else {
            return (dateObj == null ? EMPTY_STRING : DYNETML_DATE_FORMAT.format(dateObj));
        }
    }

    public static String createDateString(MetaDate dateObj) {
        String dateStr;

        if (dateObj == null) {
            dateStr = "No date";
        } else {
            dateStr = dateObj.isDateMode() ? PRETTY_DATE_FORMAT.format(dateObj) : dateObj.getTimePeriod();
        }

        return dateStr;
    }

    public static String createDateString(Date dateObj) {
        if (dateObj instanceof MetaDate) {
            return createDateString((MetaDate) dateObj);
        } else {
            // Null reads "Before time" here, while the MetaDate overload gives "No date" for null.
            return (dateObj == null ? "Before time" : PRETTY_DATE_FORMAT.format(dateObj));
        }
    }

    /**
     * Returns true if the date is null or empty.
     * 
     * @param dateObj
     * @return
     */
    public static boolean isEmptyDate(MetaDate dateObj) {
        if (dateObj == null) {
            return true;
        } else {
            return dateObj.isEmpty();
        }
    }

    /**
     * Create an empty MetaMatrix.
     * 
     * @param title
     * @return
     */
    public static MetaMatrix createBlankMetaMatrix(String title) {
        return new MetaMatrix(title);
    }

    /**
     * Parses a DynetML string. Throws an exception if the text cannot be parsed.
     * 
     * @param text
     * @return
     * @throws Exception
     */
    public static MetaMatrix readString(String text) throws Exception {
        GraphImporterDynetML importer = new GraphImporterDynetML();
        MetaMatrix metaMatrix = importer.readString(text);
        // check for errors
        if (importer.isError()) {
            // The importer reports problems through a flag rather than by throwing, so the flag is
            // turned into an exception here and the partial result is dropped.
            throw new Exception(importer.getErrorMessage());
        }
        return metaMatrix;
    }

    /**
     * Parses a graph file with the importer chosen for its path.
     * 
     * @param path
     * @return
     * @throws Exception
     */
    public static MetaMatrix readFile(String path) throws Exception {
        GraphImporter importer = GraphImporterFactory.createGraphImporter(path);
        importer.read(path);

        // Only the importer's first result is returned; any further results from the file are
        // ignored.
        return importer.getFirstResult().getMetaMatrix();
    }

    /**
     * Creates the default ID by mashing up the source and target ids
     * 
     * @param sourceNodeset
     * @param targetNodeset
     */
    public static String createDefaultGraphId(Nodeset sourceNodeset, Nodeset targetNodeset) {
        String newId = "";

        if (sourceNodeset != null && targetNodeset != null) {
            // For example, ids "agent" and "task" give "agent x task". If either nodeset is null,
            // the id is empty.
            newId = sourceNodeset.getId() + " x " + targetNodeset.getId();
        }
        return newId;
    }

    public static String createDefaultGraphId(Graph graph) {
        // graph must not be null; its two nodesets may be.
        return createDefaultGraphId(graph.getSourceNodeClass(), graph.getTargetNodeClass());
    }

    public static class GraphData {

        public Nodeset sourceNodeset;
        public Nodeset targetNodeset;
        public String id;

        public GraphData(Nodeset sourceNodeset, Nodeset targetNodeset, String id) {
            this.sourceNodeset = sourceNodeset;
            this.targetNodeset = targetNodeset;
            this.id = id;
        }
    }

    public static class GraphDataNeededException extends Exception {

    }

    public static class NodesetData {

        public String id;
        public NodesetType type;
        public int size;
    }
}
