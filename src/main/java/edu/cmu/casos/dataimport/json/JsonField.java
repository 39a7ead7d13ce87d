package edu.cmu.casos.dataimport.json;

import java.util.Objects;

import org.json.JSONObject;

/**
 * JSON field used to displayed a list of possible attributes to use for
 * data import options.
 *
 * A JSON has a name and a data type. The name is the full path to the
 * given attribute. Nested JSON objects are separated by periods.
 *
 */
public class JsonField implements Comparable<JsonField> {
    //------------------------------------------------------------
    // PRIVATE VARIABLES //
    //------------------------------------------------------------
    /** Data type for the attribute value. */
    private Class<?> dataType;
    /** Attribute name, could be a hierarchical path. */
    private String id;

    //------------------------------------------------------------
    // PUBLIC METHODS //
    //------------------------------------------------------------
    public JsonField(String id) {
        this.id = id;
    }

    public JsonField(String id, Class<? extends Object> dataType) {
        this.id = id;
        this.dataType = dataType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    public void setDataType(Class<?> dataType) {
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        return id;
    }

    /**
     *
     * Get field value for the given JsonObject.
     *
     * @param o JSONObject to get value from
     * @return value
     */
    public Object get(JSONObject o) {

        // An empty or null id has no path to follow, so no value is returned.
        if (id == null || id.isEmpty())
            return null;

        Object curObj = o;
        // The id is split on periods to walk nested objects, e.g. "actor.login" reads
        // o.actor.login; any missing level gives null.
        for (final String key: id.split("[.]")) {
            if (!(curObj instanceof JSONObject))
                return null;
            if (!((JSONObject) curObj).has(key))
                return null;
            curObj = ((JSONObject)curObj).get(key);
        }
        // Both a Java null and the library's JSON null placeholder count as absent.
        if (curObj == null || curObj == JSONObject.NULL)
            return null;
        if (this.getDataType() != null) {
            // The value is returned only when its class exactly matches the field's data type; a
            // field without a type returns the value as found.
            return curObj.getClass().equals(this.getDataType()) ? curObj : null;
        }
        return curObj;
    }

    /**
     * Checks that the key is non-empty and the object is present.
     */
    public static boolean isExistingPath(JSONObject o, String key) {
        return ((key != null && (!key.isEmpty())) && o != null);
    }


    /**
     * Returns the value at this field's path if it exists and has this
     * field's data type, otherwise null.
     */
    public Object isPartialPath(JSONObject o, String key) {

        if (id == null || id.isEmpty())
            return null;

        Object curObj = o;
        for (final String k: id.split("[.]")) {
            if (!(curObj instanceof JSONObject))
                return null;
            if (!((JSONObject) curObj).has(k))
                return null;
            curObj = ((JSONObject)curObj).get(k);
        }
        if (curObj == null)
            return null;
        // Unlike get, a JSON null placeholder is not filtered here and only fails the type check.
        return curObj.getClass().equals(this.getDataType()) ? curObj : null;
    }

    /**
     * Natural ordering is by id (name) only.
     *
     * @param o other object to compare to
     * @return
     */
    @Override
    public int compareTo(JsonField o) {
        // Ordering uses id alone while equals also compares dataType, so two fields with the same
        // id but different types compare as equal in a sorted set.
        return id.compareTo(o.id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        JsonField other = (JsonField)obj;
        return Objects.equals(id, other.id) &&
                Objects.equals(dataType, other.dataType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, dataType);
    }
}
