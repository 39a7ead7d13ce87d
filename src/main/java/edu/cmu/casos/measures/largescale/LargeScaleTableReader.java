/*
 * Reads a delimited UTF-8 text file one line at a time and parses only the columns named by a
 * LargeScaleColumnInfo array into Integer, Long, Float or String values. Each line's values go to
 * a Listener, whose handleLine and handleError decide whether reading goes on. Reading also stops
 * when the attached WorkQueue is cancelled, and every million lines it gets a progress message.
 * lineNumber is shared state, so getLineNumber reports the line being parsed while a read is in
 * progress.
 */
package edu.cmu.casos.measures.largescale;

import edu.cmu.casos.datafiles.FileInfo;
import edu.cmu.casos.metamatrix.largescale.LargeScaleColumnInfo;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.WorkQueue;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Comparator;

public class LargeScaleTableReader implements AutoCloseable {

    // Member Data *********************************************************************

    private Reader reader;
    private WorkQueue workQueue;
    private int lineNumber;

    public WorkQueue getWorkQueue() {
        return workQueue;
    }

    public void setWorkQueue(WorkQueue workQueue) {
        this.workQueue = workQueue;
    }

    // Public Methods ******************************************************************

    public static abstract class Listener {
        /**
         * Returning false stops the read. The same valueList array is cleared and refilled for
         * every line, so a listener that keeps values must copy them.
         */
        abstract boolean handleLine(LargeScaleColumnInfo[] informationList, Object[] valueList);
        /**
         * Returning false stops reading once the current line's columns are scanned; this default
         * always continues.
         */
        public boolean handleError(int lineNumber, String line, String message) { return true; }
        /**
         * Called once at the start of every read, before any line is parsed.
         */
        public void clearErrors() { }
    }

    public void read(
            String filename,
            char delimiter,
            int skipLineCount,
            LargeScaleColumnInfo[] informationList,
            Listener listener) throws Exception {
        // sort the informationList table so it's ordered by .index
        Arrays.sort(informationList, new Comparator<LargeScaleColumnInfo>() {
            @Override
            public int compare(LargeScaleColumnInfo informationList1, LargeScaleColumnInfo informationList2) {
                return (informationList1.index - informationList2.index);
            }
        });
        close();
        listener.clearErrors();
        lineNumber = 0;
        Object[] valueList = new Object[informationList.length];
        int errorCount = 0;

        StringBuilder stringBuilder = new StringBuilder();

        // try-with-resources to make sure the BufferedReader is always closed
        try (final BufferedReader reader = new BufferedReader(FileUtils.createUtf8Reader(filename))) {
            String line;
            while (null != (line = reader.readLine())) {
                if (lineNumber++ < skipLineCount) continue;
                if (isCancelled()) break;
                if (workQueue != null && (lineNumber % 1000000 == 0)) {
                    stringBuilder.setLength(0);
                    stringBuilder.append("<html>Reading line " + (lineNumber / 1000000) + " million ...");
                    if (errorCount > 0) {
                        stringBuilder.append("<br>" + errorCount + " parsing errors.");
                    }
                    workQueue.setIndeterminate(stringBuilder.toString(), true);
                }

                char[] chars = line.toCharArray();

                int x = 0;
                int start = 0;
                int end = 0;
                int columnInfoListIndex = 0;
                boolean keepReading = true;
                // Columns that are missing or fail to parse on this line stay null.
                Arrays.fill(valueList, null);

                // this loop is over the columns of the line,
                // useful if .index skips columns
                while (start >= 0 && start < chars.length && columnInfoListIndex < informationList.length) {
                    end = line.indexOf(delimiter, start);
                    // The final field, which has no delimiter after it, is read only when it
                    // belongs to the last wanted column; otherwise the scan ends and the remaining
                    // slots stay null.
                    if (end == -1 && columnInfoListIndex == (informationList.length - 1)) end = chars.length;
                    if (end != -1) {
                        LargeScaleColumnInfo columnInfo = informationList[columnInfoListIndex];
                        if (columnInfo.index == x) {
                            try {
                                String value = line.substring(start, end);
                                switch (columnInfo.dataType) {
                                    // Zero-based and one-based types parse the raw text the same
                                    // way; no offset is applied here.
                                    case INTEGER_ZERO_BASED:
                                    case INTEGER_ONE_BASED:
                                        valueList[columnInfoListIndex] = new Integer(value);
                                        break;
                                    case LONG_ZERO_BASED:
                                    case LONG_ONE_BASED:
                                        valueList[columnInfoListIndex] = new Long(value);
                                        break;
                                    case NUMBER:
                                        valueList[columnInfoListIndex] = new Float(value);
                                        break;
                                    case STRING:
                                        valueList[columnInfoListIndex] = value;
                                        break;
                                }
                            } catch (final Exception ex) {
                                System.err.println("Parsing error on line " + getLineNumber() + ": " + ex.getMessage());
                                if (workQueue != null) {
                                    workQueue.setProgress("Error on line: " + getLineNumber());
                                }
                                if (!listener.handleError(getLineNumber(), line, ex.getMessage())) keepReading = false;
                                errorCount++;
                            }
                            columnInfoListIndex++;
                        } else if (columnInfo.index > x) {
                            // empty column
                        } else if (columnInfo.index < x) {
                            // column ambiguity
                        }
                        x++;
                    }
                    // When end is -1 no further delimiter exists, so start becomes -1 and the
                    // scan of this line ends.
                    start = (end == -1) ? -1 : end + 1;
                }

                // When handleError asked to stop, the current line is not passed to handleLine. An
                // empty line still reaches handleLine, with all values null.
                if (!keepReading || !listener.handleLine(informationList, valueList)) break;
            }
        }

        // this call to close the reader is redundant (after the try-with-resources),
        // but it would be weird to leave this method having reader set non-null,
        // so we will close it here
        close();
    }

    public void read(
            String filename,
            char delimiter,
            boolean hasColumnHeaderList,
            LargeScaleColumnInfo[] informationList,
            Listener listener) throws Exception {
        read(filename, delimiter, hasColumnHeaderList ? 1 : 0, informationList, listener);
    }

    public void read(FileInfo fileInfo, LargeScaleColumnInfo[] informationList, Listener listener) throws Exception {
        // A header row counts as one skipped line.
        read(fileInfo.filename, fileInfo.delimiter, fileInfo.hasHeaderRow ? 1 : 0, informationList, listener);
    }

    private boolean isCancelled() {
        return (workQueue != null && workQueue.isCancelled());
    }

    public int getLineNumber() {
        return lineNumber;
    }

    @Override
    public void close() throws Exception {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }
}
