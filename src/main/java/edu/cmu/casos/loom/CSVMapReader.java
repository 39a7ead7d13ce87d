/*
 * Reads a delimited file row by row and turns each row into a map from column header to field
 * value. The header row is either read from the file by the first constructor or supplied by the
 * caller. When trimming is on, the headers and every later row are stripped of quotes and
 * whitespace before the values are paired with headers.
 */
package edu.cmu.casos.loom;

import com.opencsv.CSVReader;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CSVMapReader extends CSVReader {

    private String[] headers;
    private boolean trim;

    public CSVMapReader(FileReader reader, char separator, boolean trim) throws IOException {
        super(reader, separator);
        // The first row is consumed here as the header row, so readMap starts from the second row.
        headers = super.readNext();
        this.trim = trim;
        if (this.trim) {
            trim(headers);
        }
    }

    public CSVMapReader(FileReader reader, char separator, String[] headers, boolean trim) {
        super(reader, separator);
        this.trim = trim;
        this.headers = headers;
    }

    public boolean isTrim() {
        return trim;
    }

    public void setTrim(boolean trim) {
        this.trim = trim;
    }

    public String[] getHeaders() {
        return headers;
    }

    /**
     * Returns null at end of input; otherwise pairs each header with the field at the same
     * position, e.g. headers {a,b,c} and row {"1",""} give {a=1}, and fields past the last header
     * are ignored.
     */
    public Map<String, String> readMap() throws IOException {
        String[] line = super.readNext();
        if (line == null) {
            return null;
        }

        if (trim) {
            trim(line);
        }
        Map<String, String> dataMap = new HashMap<String, String>();
        for (int i = 0; i < headers.length; i++) {
            // rows may have fewer fields than headers; missing and empty values are skipped
            if (i < line.length && line[i].length() > 0) {
                dataMap.put(headers[i], line[i]);
            }
        }
        return dataMap;
    }

    private void trim(String[] line) {
        for (int i = 0; i < line.length; i++) {
            // Removes every double quote anywhere in the field, not only enclosing ones, then
            // outer whitespace; the array is changed in place.
            line[i] = line[i].replace("\"", "").trim();
        }
    }
}
