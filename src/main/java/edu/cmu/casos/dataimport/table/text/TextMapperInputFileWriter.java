/*
 * Writes the pipe-delimited input file for the text mapper: a header line with an id and a text
 * column, then one line per object with pipes in its text replaced by spaces. Static helpers fill
 * such a file into a temporary file, either from one table column or from the first cell of each
 * input row, and describe the matching CSV profile fields that the runner uses.
 */
package edu.cmu.casos.dataimport.table.text;

import edu.cmu.casos.automap.conceptmap.LineFileWriter;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.textToNetworkWizard.gui.T2NCSVProfileField;
import edu.cmu.casos.textToNetworkWizard.gui.T2NProfileField;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class TextMapperInputFileWriter implements AutoCloseable {

    private LineFileWriter writer;
    /**
     * Column separator of the output; it is also replaced in non-empty text so a message cannot
     * add an extra column.
     */
    private static final char delimiter = '|';
    private boolean ignoreObjectsWithoutText = false;

    private enum Field {
        OBJECT_ID,
        OBJECT_TEXT
    }

    public TextMapperInputFileWriter(String filepath) throws Exception {
        this(new File(filepath));
    }

    public TextMapperInputFileWriter(File file) throws Exception {
        this.writer = new LineFileWriter(file.getAbsolutePath(), delimiter);
        // The header goes through writeObject, and its names are the same enum names the static
        // profile getters return.
        writeObject(Field.OBJECT_ID.name(), Field.OBJECT_TEXT.name()); // header
    }

    public void close() throws Exception {
        this.writer.close();
    }

    public boolean isIgnoreObjectsWithoutText() {
        return ignoreObjectsWithoutText;
    }

    public void setIgnoreObjectsWithoutText(boolean ignoreObjectsWithoutText) {
        this.ignoreObjectsWithoutText = ignoreObjectsWithoutText;
    }

    public void write(ITableReader reader, int itemColumnIndex) throws Exception {
        // Skips the source header; ids are running row counts starting at 1, not values taken from
        // the table.
        reader.getHeadersAndAdvanceToFirstDataRow();
        int objectId = 0;
        while (reader.advance()) {
            String[] row = reader.getRow();
            objectId++;
            String text = row[itemColumnIndex];
            writeObject(String.valueOf(objectId), text);
        }
    }

    public void writeObject(String objectId, String text) {
        // Null or empty text is passed on unchanged; otherwise, for example, " a|b " becomes "a
        // b".
        if (StringUtils.isNotEmpty(text)) {
            text = text.replace(delimiter, ' ').trim();
        }
        // By default every object is written, even with empty text; with ignoreObjectsWithoutText
        // set, such ids are left out, leaving gaps in the numbering.
        if (!ignoreObjectsWithoutText || StringUtils.isNotEmpty(text)) {
            writer.writeNext(objectId, text);
        }
    }

    public static T2NCSVProfileField getProfileIdField() {
        return new T2NCSVProfileField(T2NCSVProfileField.CSVField.UNIQUEID, Field.OBJECT_ID.name());
    }

    public static List<T2NProfileField> getProfileTextFields() {
        T2NProfileField itemField = new T2NProfileField(Field.OBJECT_TEXT.name(), null);
        return Arrays.asList(itemField);
    }

    public static File createTemporaryOutputFile(ITableReader reader, int itemIndex) throws IOException {
        File outputFile = createTempFile();
        try (TextMapperInputFileWriter writer = new TextMapperInputFileWriter(outputFile.getAbsolutePath())) {
            writer.write(reader, itemIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return outputFile;
    }

    public static File createTemporaryOneMessagePerLine(String inputPath) throws IOException {
        File outputFile = createTempFile();
        try (TextMapperInputFileWriter writer = new TextMapperInputFileWriter(outputFile.getAbsolutePath())) {
            int objectId = 0;
            try (ITableReader reader = TableReaderFactory.create(inputPath)) {
                while (reader.advance()) {
                    String[] row = reader.getRow();
                    objectId++;
                    // An empty row yields null text, which writeObject passes on unchanged.
                    String text = row.length == 0 ? null : row[0];
                    writer.writeObject(String.valueOf(objectId), text);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return outputFile;
    }

    public static File createTempFile() throws IOException {
        File tempFile = File.createTempFile("netmapper-input-file", null);
        // The file is deleted when the JVM exits, so callers must use it within this process.
        tempFile.deleteOnExit();
        return tempFile;
    }
}
