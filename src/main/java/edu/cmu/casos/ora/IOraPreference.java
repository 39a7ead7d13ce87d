/*
 * Describes a preference by its key, value type and default value.
 */
package edu.cmu.casos.ora;

public interface IOraPreference {
    String getKey();
    Class<?> getType();
    Object getDefaultValue();
}
