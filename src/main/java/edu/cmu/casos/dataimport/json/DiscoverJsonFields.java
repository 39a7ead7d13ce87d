package edu.cmu.casos.dataimport.json;

import java.util.Collection;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects all fields present in a JSON file (or files). A field is
 * defined by its name, expressed as a path in a hierarchy of elements,
 * and its type, which is defined as the Java class type (String, Integer, etc.)
 *
 */
public class DiscoverJsonFields {
    //------------------------------------------------------------
    // PRIVATE VARIABLES //
    //------------------------------------------------------------
    private final Set<JsonField> fields = new TreeSet<>();

    //------------------------------------------------------------
    // PUBLIC METHODS //
    //------------------------------------------------------------

    /**
     * Read JSON objects from multiple files. Each file should contain a
     * JSON object (JSONObject or JSONArray). The resulting fields from
     * each JSON object define the total set of fields.
     *
     * @param maxObjects maximum number of objects to scan from file
     * @param paths file paths
     * @throws Exception
     */
    public void read(final int maxObjects, String... paths) throws Exception {
        // Fields from earlier calls are discarded, so each read starts from an empty set.
        clear();
        JsonSaxReader reader = new JsonSaxReader() {
            @Override
            public void parse(JSONObject obj) {
                parseImpl(obj);
            }
        };
        // The same limit is applied to each file separately, and the running total below stops
        // further files once it is reached.
        reader.setMaximumObjectsToParse(maxObjects);
        int numberParsed = 0;
        for (String p: paths) {
            reader.read(p);
            numberParsed += reader.getNumberOfObjectsParsed();
            // With maxObjects 100 and a first file yielding 100, the second file is never read.
            if (maxObjects > 0 && numberParsed >= maxObjects) break;
        }
    }

    public void readByLine(String path, final int maxObjects) throws Exception {
        clear();
        JsonLineReader reader = new JsonLineReader() {
            @Override
            public void parse(JSONObject obj) {
                parseImpl(obj);
            }
        };
        reader.setMaximumObjectsToParse(maxObjects);
        reader.read(path);
    }

    /**
     * Collects data fields from given JSON object.
     *
     * @param obj JSON object to process
     */
    private void parseImpl(JSONObject obj) {
        // The stack holds JSON objects and path strings together; each object is pushed before its
        // path, so the path pops first and sets currentPath for that object.
        Stack stack = new Stack();
        stack.push(obj);
        // The top-level object has an empty path, so its keys are recorded without a leading
        // period.
        String currentPath = "";
        while (!stack.isEmpty()) {
            Object curObj = stack.pop();
            if (curObj instanceof String) {
                currentPath = (String)curObj;
                continue;
            } else {
                obj = (JSONObject)curObj;
            }
            // The parent path is kept separately because currentPath is overwritten for each key
            // of this object.
            String parentPath = currentPath;
            for (String key: obj.keySet()) {
                currentPath = parentPath.isEmpty() ? key : parentPath + "." + key;
                Object value = obj.get(key);
                if (value instanceof JSONObject) {
                    stack.push((JSONObject)value);
                    stack.push(currentPath);
                } else if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray)value;
                    for (int i = 0; i < array.length(); ++i) {
                        Object eleObj = array.get(i);
                        if (eleObj instanceof JSONObject) {
                            stack.push((JSONObject)eleObj);
                            // Objects inside arrays get a "[]" suffix, e.g. "payload.commits[]"
                            // followed by ".sha" for their keys.
                            stack.push(currentPath+"[]"); //Array indicator
                        } else {
                            // Scalar array elements are recorded under the array's own path
                            // without the "[]" suffix.
                            addField(currentPath, eleObj.getClass());
                        }
                    }
                } else {
                    // A JSON null value is recorded with the library's null placeholder class as
                    // its type.
                    addField(currentPath, value.getClass());
                }
            }
        }
    }


    /**
     * Adds the given JSON field to the current list of fields.
     *
     * @param name field name (as a path in the hierarchy of JSON elements)
     * @param type Java type for this field (String, Integer, etc.)
     */
    private void addField(String name, Class<? extends Object> type) {
        // The set is ordered by id only, so a second type for an existing path is not added and
        // the first type found is kept.
        fields.add(new JsonField(name, type));
    }

    /**
     * Get list of all read fields as a list of JsonField objects.
     * Each JsonField object should have both the name and type of the
     * field.
     *
     * @return collection of JsonField objects
     */
    public Collection<JsonField> getJsonFields() {
        return fields;
    }

    /**
     * Clear all fields discovered from previous files. I.e. reset the
     * object.
     */
    public void clear() {
        fields.clear();
    }
}
