package edu.cmu.casos.dataimport.json;

import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.WorkQueue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A base class to extend to read by lines that are each a json object.
 */
public abstract class JsonLineReader extends AbstractJsonReader {

    public JsonLineReader() {
    }

    public JsonLineReader(WorkQueue workQueue) {
        super(workQueue);
    }

    @Override
    public void readImpl(File file) throws FileNotFoundException, IOException {
        try(BufferedReader reader = new BufferedReader(FileUtils.createUtf8Reader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // This stops reading when incrementProgress returns false, which lets the import
                // be cancelled between lines.
                if (!incrementProgress()) {
                    return;
                }
                // Blank lines are skipped, which allows trailing newlines and separators.
                if (line.trim().isEmpty()) {
                    continue;
                }
                // A line that starts with a bracket is read as an array of objects. Every element
                // must be an object, or getJSONObject throws.
                if (line.startsWith("[")) {
                    JSONArray arr = new JSONArray(line);
                    for (int i = 0; i < arr.length(); i++) {
                        // Progress is also counted for each array element, so the total taken from
                        // the line count can be smaller than the number of steps.
                        if (!incrementProgress()) {
                            return;
                        }
                        parse(arr.getJSONObject(i));
                    }
                } else {
                    JSONObject object = new JSONObject(line);
                    parse(object);
                }
            }
        }
    }

    @Override
    protected long computeTotalObjectCount(File file) {
        // The total is the number of lines, which includes blank lines.
        return FileUtils.getNumberOfLines(file);
    }

    /**
     * Read all json objects from the input, one per line.
     *
     * @param input input to read
     * @return A list of json objects
     * @throws Exception if the input cannot be read
     */
    public static List<JSONObject> getObjects(String input) throws Exception {
        final List<JSONObject> jsonObjects = new ArrayList<>();

        JsonLineReader reader = new JsonLineReader() {
            @Override
            public void parse(JSONObject jsonObject) {
                // Objects are collected in input order; this reader has no work queue.
                jsonObjects.add(jsonObject);
            }
        };
        reader.read(input);
        return jsonObjects;
    }

    @Override
    public abstract void parse(JSONObject jsonObject);
}
