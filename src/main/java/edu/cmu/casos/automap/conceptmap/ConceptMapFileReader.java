/*
 * Streams rows from an .xlsx workbook or a comma-separated text file to an IReadEventListener. The
 * first row always goes to validateColumnHeaders. Each later non-blank row goes through cleanLine,
 * validateLine and addLine in that order. An exception from any of those three is recorded as a
 * Problem for that row and reading goes on, while a header-validation failure or an error opening
 * the file reaches the caller. setCanceled(true) stops the loop before the next row, and process
 * does not reset the flag.
 */
package edu.cmu.casos.automap.conceptmap;

import com.opencsv.CSVReader;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.reader.TableReaderExcel;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.ora.OraFileFormat;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * Class for reading in an Excel or CSV file one row at a time, passing each row
 * to a listener.
 *
 */
public class ConceptMapFileReader {
    /**
     * getProblemList returns this list itself, so a list a caller obtained earlier is emptied by
     * the next process call.
     */
    final List<Problem> problemList = new ArrayList();
    private boolean canceled = false;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public List<Problem> getProblemList() {
        return problemList;
    }

    public void process(String filename, IReadEventListener listener) throws Exception {
        problemList.clear();

        // Only names ending in "xlsx" count as Excel, and the test is case-sensitive; everything
        // else is parsed as comma-separated text.
        if (isExcelFilenameExtension(filename)) {
            readExcel(filename, listener);
        }
        else {
            readCSV(filename, listener);
        }
    }

    /**
     * Reads a CSV file, passing each row to the listener.  Processing continues after
     * a row fails; each failure is recorded in the problem list.
     */
    private void readCSV(String filename, IReadEventListener listener) throws Exception {
        CSVReader csvReader = null;
        int lineNumber = 1;

        try {
            UnicodeReader unicodeReader = new UnicodeReader(new FileInputStream(new File(filename)), "UTF-8");
            csvReader = new CSVReader(unicodeReader, ',');
            // On an empty file readNext returns null, and that null is passed on to
            // validateColumnHeaders.
            String line[] = csvReader.readNext();

            listener.validateColumnHeaders(line);

            ++lineNumber;

            line = csvReader.readNext();

            while (line != null && !isCanceled()) {
                try {
                    processLine(line, listener);
                }
                catch (Exception e) {
                    final String message = "Error in line " + lineNumber + ": " + e.getMessage();

                    problemList.add(new Problem(lineNumber, message));
                }
                // The counter goes up only after the next record is read, so each failure reports
                // the number of the row that failed. It counts records, so a quoted field that
                // spans several lines makes later numbers lag the physical line count.
                line = csvReader.readNext();

                ++lineNumber;
            }
        }
        finally {
            // The null check covers an exception thrown while opening the file, before csvReader
            // was assigned.
            if (csvReader != null) {
                csvReader.close();
            }
        }
    }

    private void readExcel(String filename, IReadEventListener listener) throws Exception {
        TableReaderExcel tableReader = null;

        try {
            tableReader = new TableReaderExcel();
            tableReader.initialize(filename);

            listener.validateColumnHeaders(tableReader.getHeadersAndAdvanceToFirstDataRow());

            while (tableReader.advance() && !isCanceled()) {
                String[] row = tableReader.getRow();

                try {
                    processLine(row, listener);
                }
                catch (Exception e) {
                    // The row number comes from the table reader's row index, and the stored
                    // Problem gets the bare exception message without the "Error in line" prefix
                    // that the CSV path adds.
                    final String message = "Error in line " + tableReader.getRowIndex() + ": " + e.getMessage();

                    System.err.println(message);
                    problemList.add(new Problem(tableReader.getRowIndex(), e.getMessage()));
                }
            }
        }
        finally {
            if (tableReader != null) {
                tableReader.close();
            }
        }
    }

    private void processLine(String[] line, IReadEventListener listener) throws Exception {
        // Blank rows are skipped without recording a problem; in the CSV path they still advance
        // the line counter.
        if (StringUtils.isBlankLine(line)) {
            return;
        }
        listener.cleanLine(line);
        listener.validateLine(line);
        listener.addLine(line);
    }

    /**
     * Holds the line number and message for one failed row.
     */
    public static class Problem {
        public int line;
        public String description;

        Problem(int line, String description) {
            this.line = line;
            this.description = description;
        }

        @Override public String toString() {
            return line + ": " + description;
        }
    }

    public interface IReadEventListener extends EventListener {
        void validateColumnHeaders(String[] line) throws Exception;

        void cleanLine(String[] line) throws Exception;

        void validateLine(String[] line) throws Exception;

        void addLine(String[] line) throws Exception;
    }

    /**
     * Returns only the header row, using the same Excel-or-CSV choice as process; an empty CSV
     * file gives null.
     */
    public static String[] getHeaders(File file) throws Exception {
        String headers[] = null;

        if (isExcelFilenameExtension(file.getName())) {
            TableReaderExcel tableReader = null;

            try {
                tableReader = new TableReaderExcel();
                tableReader.initialize(file.getAbsolutePath());
                headers = tableReader.getHeadersAndAdvanceToFirstDataRow();
            }
            finally {
                tableReader.close();
            }
        }
        else {
            CSVReader reader = null;

            try {
                UnicodeReader uReader = new UnicodeReader(new FileInputStream(file), "UTF-8");

                reader = new CSVReader(uReader, ',');
                headers = reader.readNext();
            }
            finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
        return headers;
    }

    protected static boolean isExcelFilenameExtension(final String fileName) {
        // A plain suffix test, so "data.XLSX" is treated as CSV.
        return fileName.endsWith("xlsx");
    }

    protected static boolean isDynetmlFilenameExtension(final String fileName) {
        // True when the name ends with any of the DyNetML extensions listed by OraFileFormat.
        String extensions[] = OraFileFormat.DYNETML.getExtensions();

        for (String ext : extensions) {
            if (fileName.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
