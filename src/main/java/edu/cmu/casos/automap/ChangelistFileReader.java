/*
 * Reads a change list file into a ChangeList, one row at a time. validateColumnHeaders chooses a
 * format from the number of header fields and creates the matching ChangeListLine parser. addLine
 * fills that parser from each row and hands it to the change list, so it depends on the headers
 * having been validated first. read starts a new ChangeList, while readInto adds rows to an
 * existing one.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.automap.conceptmap.AbstractLineFileReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class produces a ChangeList from an Automap change list file in one of the
 * supported formats.
 */
public class ChangelistFileReader extends AbstractLineFileReader {

    private ChangeList changelist;

    /**
     * One parser object is reused, and initialize overwrites it for every row.
     */
    private ChangeListLine changelistLine;

    private boolean canceled = false;

    /**
     * When true, rows go through ChangeList.addNormalized instead of add.
     */
    private boolean addNormalized = false;

    public boolean isAddNormalized() {
        return addNormalized;
    }

    public void setAddNormalized(boolean addNormalized) {
        this.addNormalized = addNormalized;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public List<Problem> getProblemList() {
        return problemList;
    }

    final List<Problem> problemList = new ArrayList<ChangelistFileReader.Problem>();

    public static class Problem {

        public int line;
        public String description;

        Problem(int line, String description) {
            this.line = line;
            this.description = description;
        }

        @Override
        public String toString() {
            return line+": " + description;
        }
    }

    /**
     * Supported formats for an Automap change list file
     *
     */
    public static enum Format {

        CHANGELIST,

        DEPRECATED_CHANGELIST,

        AUTOMAP_THESAURUS;

        /**
         * The checks run in order: an exact match for the current column count, then an exact
         * match for the deprecated count, then at least the thesaurus count. Any other count gives
         * null, which validateColumnHeaders turns into an exception.
         */
        public static  Format parseFormat(String [] fields) {

            // Check for full-fledged change list
            if (fields.length == ChangeListColumn.values().length)
                return CHANGELIST;
            // Check for a deprecated change list
            else if (fields.length == ChangeListLineDeprecated.Column.values().length)
                return DEPRECATED_CHANGELIST;
            // Check for metathesaurus format
            else if (fields.length >= ChangeListLineThesaurus.Column.values().length)
                return AUTOMAP_THESAURUS;

            return null;
        }
    };

    public ChangeList read(String filename) throws Exception {
        changelist = new ChangeList();

        process(filename);

        return changelist;
    }

    /**
     * Rows are added to the given change list, which is also kept as the reader's target.
     */
    public ChangeList readInto(
            ChangeList changeList, String filename) throws Exception {

        this.changelist = changeList;
        process(filename);
        return changeList;
    }

    /**
     * Identify the format from the column headers and prepare the matching line parser.
     */
    @Override
    protected void validateColumnHeaders(String[] fields) throws Exception {

        Format fileFormat = Format.parseFormat(fields);
        if (fileFormat == null)
            throw new Exception("Could not determine the changelist format from the column headers: "
                    + Arrays.toString(fields));

        // Instantiate the appropriate ChangeList line
         changelistLine = createChangelistLine(fileFormat);
    }

    @Override
    protected void cleanLine(String[] fields) throws Exception {
    }

    @Override
    protected void validateLine(String[] fields) throws Exception {

    }

    @Override
    protected void addLine(String[] fields) throws Exception {

        // The same parser is handed to the change list after each row.
        changelistLine.initialize(fields);

        if (addNormalized)
            changelist.addNormalized(changelistLine);
        else
            changelist.add(changelistLine);
    }

    private ChangeListLine createChangelistLine(Format format) throws Exception {

        switch (format) {
        case CHANGELIST:
            return new ChangeListLine();
        case DEPRECATED_CHANGELIST:
            return new ChangeListLineDeprecated();
        case AUTOMAP_THESAURUS:
            return new ChangeListLineThesaurus();
        default:
            throw new Exception("Unrecognized changelist line format: " + format);
        }
    }

}
