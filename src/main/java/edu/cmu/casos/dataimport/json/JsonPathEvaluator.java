package edu.cmu.casos.dataimport.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Evaluates JSON paths as written by {@link DiscoverJsonFields}: keys separated by periods, where
 * a key ending in "[]" names an array of objects, e.g. "payload.commits[].sha". Every array met on
 * the way is expanded, so a path gives all the values it reaches.
 */
public class JsonPathEvaluator {
    /** Values of each field for the current evaluation. */
    private final Map<JsonField, List<Object>> fieldValues = new IdentityHashMap<>();

    /**
     * Called once for each object of the fields' common array prefix, with the fields ordered
     * deepest first (absent fields last).
     */
    public interface IEvaluationResult {
        void evaluate(JsonField field1, List<Object> values1, JsonField field2, List<Object> values2, JsonField field3, List<Object> values3);
    }

    /**
     * Evaluates the fields against each object of their common array prefix, so values read from
     * the same array element are handed on together.
     */
    public void evaluator(JSONObject jsonObject, JsonField field1, JsonField field2, JsonField field3, IEvaluationResult result) {
        final List<JsonField> fields = new ArrayList<>();
        for (JsonField field : Arrays.asList(field1, field2, field3)) {
            if (field != null) {
                fields.add(field);
            }
        }
        // Fields are sorted by path depth, deepest first. For example, "a[].b.c" has 3 parts and
        // sorts before "a[].d" with 2. Field1 of the callback is therefore always the deepest
        // field.
        fields.sort(Comparator.comparingInt((JsonField f) -> f.getId().split("[.]").length).reversed());
        String[] paths = new String[fields.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = fields.get(i).getId();
        }
        // The prefix is taken only from the fields actually given. Null fields take no part in it.
        String prefix = getArrayPrefix(paths);
        List<Object> prefixObjects = new ArrayList<>();
        getPathObjects(jsonObject, prefix, prefixObjects);
        // The list is padded with nulls so the callback always gets three fields. getValues gives
        // an empty list for a null field.
        while (fields.size() < 3) {
            fields.add(null);
        }
        for (Object o : prefixObjects) {
            // Elements of the prefix array that are not objects, such as numbers or strings, are
            // skipped and make no callback.
            if (!(o instanceof JSONObject)) {
                continue;
            }
            // The map is shared across calls and cleared for each prefix object. During a
            // callback, getValues sees only the current object. Calling evaluator again from
            // inside a callback would replace those values.
            fieldValues.clear();
            for (JsonField field : fields) {
                if (field != null) {
                    List<Object> values = new ArrayList<>();
                    getPathObjects((JSONObject) o, getSuffix(prefix, field.getId()), values);
                    fieldValues.put(field, values);
                }
            }
            result.evaluate(fields.get(0), getValues(fields.get(0)), fields.get(1), getValues(fields.get(1)), fields.get(2), getValues(fields.get(2)));
        }
    }

    /**
     * @return the values of the field in the current evaluation; empty for a field not evaluated
     */
    public List<Object> getValues(JsonField field) {
        // The map is keyed by identity, so an equal but different JsonField instance gives an
        // empty list.
        List<Object> values = fieldValues.get(field);
        return values == null ? Collections.emptyList() : values;
    }

    /**
     * Fills values (cleared first) with every non-null value the path reaches; an empty path gives
     * the object itself.
     */
    public static void getPathObjects(JSONObject jsonObject, String path, List<Object> values) {
        values.clear();
        if (jsonObject == null) {
            return;
        }
        if (path == null || path.isEmpty()) {
            values.add(jsonObject);
            return;
        }
        collect(jsonObject, path.split("[.]"), 0, values);
    }

    private static void collect(Object current, String[] keys, int index, List<Object> values) {
        // Arrays are expanded at every level, whether or not the key has "[]". Nested arrays are
        // flattened. A path that ends on an array gives that array's elements, not the array.
        if (current instanceof JSONArray) {
            JSONArray array = (JSONArray) current;
            for (int i = 0; i < array.length(); i++) {
                collect(array.get(i), keys, index, values);
            }
        } else if (index == keys.length) {
            // JSON nulls never appear among the values.
            if (current != null && current != JSONObject.NULL) {
                values.add(current);
            }
        } else if (current instanceof JSONObject) {
            // "[]" is stripped before the lookup, so "commits[]" reads key "commits". A missing
            // key adds nothing, and no exception is thrown.
            String key = keys[index].endsWith("[]") ? keys[index].substring(0, keys[index].length() - 2) : keys[index];
            JSONObject object = (JSONObject) current;
            if (object.has(key)) {
                collect(object.get(key), keys, index + 1, values);
            }
        }
    }

    /**
     * @return the first JSON object the path reaches, or null
     */
    public static JSONObject getJsonObject(JSONObject jsonObject, String path) {
        List<Object> values = new ArrayList<>();
        getPathObjects(jsonObject, path, values);
        for (Object value : values) {
            if (value instanceof JSONObject) {
                return (JSONObject) value;
            }
        }
        return null;
    }

    /**
     * The common prefix of the paths up to its last array of objects, e.g. "a[].b[]" for
     * "a[].b[].c.x" and "a[].b[].d"; empty when they share no array.
     */
    static String getArrayPrefix(String... paths) {
        String prefix = PrefixCalculator.computePrefix(paths);
        // For example, the shared prefix "a[].b[].c" of "a[].b[].c.x" and "a[].b[].c.y" is cut
        // back to "a[].b[]". A prefix with no "[]" gives "".
        int end = prefix.lastIndexOf("[]");
        return end < 0 ? "" : prefix.substring(0, end + 2);
    }

    /**
     * The rest of the path after the prefix and its period.
     */
    static String getSuffix(String prefix, String path) {
        // With prefix "a[].b[]", "a[].b[].c.x" gives "c.x". A path no longer than the prefix gives
        // "", which getPathObjects reads as the prefix object itself.
        return prefix.isEmpty() ? path : path.length() <= prefix.length() ? "" : path.substring(prefix.length() + 1);
    }
}
