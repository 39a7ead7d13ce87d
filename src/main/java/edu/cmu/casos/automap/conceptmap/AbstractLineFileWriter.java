/*
 * Writes rows of strings either to an .xlsx workbook or to a quoted, delimited UTF-8 text file,
 * choosing the form from the file name. write(String) gets a listener from
 * createWriteEventListener, sends it the header row from getHeaderStrings, hands it to the
 * subclass's write(IWriteEventListener) for the data rows, and closes it in a finally block even
 * when a step throws. The Excel adapter builds the whole workbook in memory and writes the file
 * only on close. The text adapter opens the file when it is created and streams each row through a
 * buffered writer.
 */
package edu.cmu.casos.automap.conceptmap;

import edu.cmu.casos.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Generic class for writing rows to a CSV, tab-delimited or Excel file.
 *
 */
public abstract class AbstractLineFileWriter {

    private static final char QUOTE_CHAR = '"';

    public AbstractLineFileWriter() {
    }

    public void write(String filename) throws Exception {
        // Starts as null so the finally block can tell whether the listener was ever created
        // before an exception.
        IWriteEventListener listener = null;

        try {
            listener = createWriteEventListener(filename);
            // Headers go first; in the Excel adapter writeHeaders resets the row counter, so they
            // land on row 0.
            listener.writeHeaders(getHeaderStrings());

            write(listener);
        }
        finally {
            if (listener != null) {
                listener.close();
            }
        }
    }

    public static IWriteEventListener createWriteEventListener(String filename) throws IOException {
        return createWriteEventListener(new File(filename));
    }

    public static IWriteEventListener createWriteEventListener(File file) throws IOException {
        // This default is overwritten in both text branches; a name FileUtils classes as neither
        // Excel nor comma-separated gets a tab separator.
        char qualifier = ',';

        // The Excel test runs first, so a name with an Excel extension never reaches the text
        // adapter.
        if (FileUtils.isExcelFilenameExtension(file.getName())) {
            return new ExcelWriteAdapter(file);
        }
        else if (FileUtils.isCommaSeparatedFilenameExtension(file.getName())) {
            qualifier = ',';
        }
        else {
            qualifier = '\t';
        }
        return new CSVWriteAdapter(file, qualifier);
    }

    /**
     * Skips the extension checks entirely and always produces text output with the given
     * separator.
     */
    public static IWriteEventListener createWriteEventListener(File file, char qualifier) throws IOException {
        return new CSVWriteAdapter(file, qualifier);
    }

    protected abstract String[] getHeaderStrings();

    protected abstract void write(IWriteEventListener listener) throws Exception;

    public interface IWriteEventListener {
        public void writeHeaders(String... values);

        public void writeNext(String... values);

        public void close();
    }

    /**
     * Fills one in-memory sheet row by row; nothing touches the file until close.
     */
    private static class ExcelWriteAdapter implements IWriteEventListener {
        private File file;
        private XSSFWorkbook workbook;
        private XSSFSheet worksheet;
        /**
         * Index of the next row to create; it goes up by one for each non-null row written.
         */
        private int rownum = 0;

        public ExcelWriteAdapter(File file) {
            this.file = file;
            workbook = new XSSFWorkbook();
            worksheet = workbook.createSheet("Sheet 1");
        }

        @Override public void writeHeaders(String... values) {
            rownum = 0;
            writeLine(values);
        }

        @Override public void writeNext(String... values) {
            writeLine(values);
        }

        /**
         * The workbook reaches disk only here, and a write failure is rethrown as an unchecked
         * RuntimeException.
         */
        @Override public void close() {
            try {
                try (FileOutputStream stream = new FileOutputStream(file);) {
                    workbook.write(stream);
                }
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * A null array writes nothing and leaves rownum unchanged; otherwise the values fill
         * columns 0, 1, 2 and so on of a new row.
         */
        private void writeLine(String[] values) {
            int i = 0;
            if (values == null) {
                return;
            }

            XSSFRow row = worksheet.createRow(rownum++);

            for (String value : values) {
                Cell cell = row.createCell(i++);
                cell.setCellValue(value);
                // Marks each cell as a text cell after its value is set.
                cell.setCellType(Cell.CELL_TYPE_STRING);
            }
        }
    }

    /**
     * Opening the FileOutputStream creates or truncates the file, so a failure to open surfaces
     * from createWriteEventListener rather than from write.
     */
    private static class CSVWriteAdapter implements IWriteEventListener {
        final BufferedWriter writer;
        final char qualifier;

        public CSVWriteAdapter(File file, char qualifier) throws IOException {
            FileOutputStream stream = new FileOutputStream(file);
            this.qualifier = qualifier;
            // Uses UTF-8 whatever the platform's default encoding is.
            writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF8"));
        }

        @Override public void writeHeaders(String... values) {
            writeNext(values);
        }

        /**
         * A separator is written before every field except the first, null fields included, so
         * ["a", null, "b"] with a comma becomes a,,b followed by the platform line separator.
         */
        @Override public void writeNext(String... values) {
            if (values == null) {
                return;
            }
            try {
                for (int i = 0; i < values.length; ++i) {
                    String value = values[i];

                    if (i > 0) {
                        writer.write(qualifier);
                    }
                    // A null value becomes an empty field between separators.
                    if (value == null) {
                        continue;
                    }
                    if (mustQuote(value)) {
                        writer.write(QUOTE_CHAR);
                        // Example with a comma separator: the value a,"b is written as "a,""b".
                        writer.write(value.replace("\"", "\"\""));
                        writer.write(QUOTE_CHAR);
                    }
                    else {
                        writer.write(value);
                    }
                }
                writer.newLine();
            }
            catch (IOException ex) {
                // The exception is printed and not rethrown, so the row may be only partly written
                // and the caller is not told.
                ex.printStackTrace();
            }
        }

        /**
         * Returns at the first separator, carriage return or newline it finds; an empty string
         * needs no quotes.
         */
        private boolean mustQuote(String str) {
            for (int i = 0; i < str.length(); ++i) {
                char ch = str.charAt(i);
                // Values holding the separator or a line break are wrapped in quotes so they stay
                // one field; embedded quote characters are doubled when quoted.
                if (ch == qualifier || ch == '\r' || ch == '\n') {
                    return true;
                }
            }
            return false;
        }

        /**
         * Closing the buffered writer flushes any rows still held in its buffer; an error is
         * printed rather than thrown.
         */
        @Override public void close() {
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
