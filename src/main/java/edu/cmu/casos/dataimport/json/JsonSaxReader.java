package edu.cmu.casos.dataimport.json;

import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.WorkQueue;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A base class to extend to read the JSON objects of a file one at a time, without holding the
 * whole file: a top-level array hands on each of its objects, a top-level object is handed on
 * itself, and several top-level values may follow one another.
 */
public abstract class JsonSaxReader extends AbstractJsonReader {

    public JsonSaxReader() {
    }

    public JsonSaxReader(WorkQueue workQueue) {
        super(workQueue);
    }

    @Override
    protected void readImpl(File file) throws Exception {
        // The same reader as the count, but here each object is handed on to parse.
        readObjects(file, true);
    }

    @Override
    protected long computeTotalObjectCount(File file) {
        try {
            // A file that fails to read counts as 0 objects rather than stopping the import.
            return readObjects(file, false);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Reads the file's objects in order, handing each on to parse when asked to.
     *
     * @return number of objects read
     */
    private long readObjects(File file, boolean parse) throws Exception {
        long count = 0;
        try (BufferedReader reader = new BufferedReader(FileUtils.createUtf8Reader(file))) {
            JSONTokener tokener = new JSONTokener(reader);
            char c;
            // nextClean returns 0 at the end of the input, which ends the loop over top-level
            // values.
            while ((c = tokener.nextClean()) != 0) {
                if (c == '[') {
                    // Commas are only skipped, not required, so elements without commas between
                    // them are still read.
                    while ((c = tokener.nextClean()) != ']') {
                        if (c == 0) {
                            throw tokener.syntaxError("A JSONArray text must end with ']'");
                        }
                        if (c == ',') {
                            continue;
                        }
                        // back() returns the first character of the value to the tokener, so
                        // nextValue sees all of it.
                        tokener.back();
                        Object value = tokener.nextValue();
                        // Array elements that are not objects are read and dropped, and they are
                        // not counted.
                        if (value instanceof JSONObject) {
                            // Progress is checked before each object. When incrementProgress
                            // returns false, reading stops and the number of objects handed on so
                            // far is returned.
                            if (parse && !incrementProgress()) {
                                return count;
                            }
                            count++;
                            if (parse) {
                                parse((JSONObject) value);
                            }
                        }
                    }
                } else {
                    tokener.back();
                    // A top-level value that is not an array is handed on only when it is an
                    // object.
                    Object value = tokener.nextValue();
                    if (value instanceof JSONObject) {
                        if (parse && !incrementProgress()) {
                            return count;
                        }
                        count++;
                        if (parse) {
                            parse((JSONObject) value);
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Read all json objects of a file.
     *
     * @param input path of the file to read
     * @return A list of json objects
     * @throws Exception if the input cannot be read
     */
    public static List<JSONObject> getObjects(String input) throws Exception {
        final List<JSONObject> jsonObjects = new ArrayList<>();
        JsonSaxReader reader = new JsonSaxReader() {
            @Override
            public void parse(JSONObject jsonObject) {
                // Unlike a streaming subclass, this keeps every object of the file in memory.
                jsonObjects.add(jsonObject);
            }
        };
        reader.read(input);
        return jsonObjects;
    }

    @Override
    public abstract void parse(JSONObject jsonObject);
}
