/*
 * Parses pasted tab-separated text into a rectangular table of Double or String values, which
 * callers read back by row and column. The constructor does all the parsing through init. get,
 * getRows and getCols only read the row list and the width that init filled.
 */
package edu.cmu.casos.ora.gui.matrixeditor;

import com.opencsv.CSVReader;

import edu.cmu.casos.dataimport.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class ClipboardDataArray {
    private final List<List<Object>> allRows = new ArrayList<List<Object>>();
    /**
     * Width of the first accepted row; it stays 0 when no row is accepted.
     */
    private int columnCount = 0;

    public class FormatException extends Exception {
        public FormatException(String message) {super(message);}

    }

    public ClipboardDataArray(String text, Class<?> clazz)
            throws FormatException, NumberFormatException {
        init(text, clazz);
    }

    /**
     * Any type other than Double or String is refused with InvalidParameterException. Each line is
     * split on tabs using CSV quoting rules. A row whose width differs from the first row's throws
     * FormatException, and the rows already read are kept.
     */
    void init(String text, Class<?> clazz) throws FormatException {

        if (clazz != Double.class && clazz != String.class)
            throw new InvalidParameterException("Data type should be Double or String, not " + clazz);

        // Mapping \r to \n lets Windows, old Mac and Unix line endings all end a line.
        text = text.replace('\r', '\n');

        try (BufferedReader rdr = new BufferedReader(new StringReader(text))) {
            String line;
            while ((line = rdr.readLine()) != null) {
                try (CSVReader reader = new CSVReader(new StringReader(line), '\t')) {
                    String[] fields = reader.readNext();
                    // A line that yields null or no fields adds no row and leaves the width unset.
                    if (fields != null && fields.length > 0) {
                        if (this.columnCount == 0) {
                            this.columnCount = fields.length;
                        } else if (this.columnCount != fields.length) {
                            throw new FormatException("Not all of the rows in the data are the same size");
                        }

                        List<Object> values = new ArrayList<Object>();

                        for (String field : fields) {
                            Object value = null;
                            if (clazz == Double.class) {
                                // Empty cells become 0.0 and the rest go to Double.parseDouble, so
                                // "1\t\t2" gives 1.0, 0.0, 2.0. A non-number throws
                                // NumberFormatException out of the constructor.
                                value = StringUtils.isEmpty(field) ? 0.0 : Double.parseDouble(field);
                            } else if (clazz == String.class) {
                                value = field;
                            }
                            values.add(value);
                        }

                        allRows.add(values);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Object get(int i, int j) {
        return allRows.get(i).get(j);
    }

    public int getRows() {
        return allRows.size();
    }

    public int getCols() {
        return this.columnCount;
    }

}
