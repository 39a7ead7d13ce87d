/*
 * Carries properties as a plain list of key/value entries, so JAXB can marshal them as repeated
 * elements.
 */
package edu.cmu.casos.sorascs.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * The wire form of a Properties object (see PropertiesAdapter): a list of key/value entries.
 */
public class PropertiesMap {

    /**
     * Starts empty and has no setter. getEntries returns this same list, so callers, and JAXB when
     * unmarshalling, fill it by adding to it.
     */
    private List<PropertyEntry> entries = new ArrayList<PropertyEntry>();

    @XmlElement
    public List<PropertyEntry> getEntries() {
        return entries;
    }

    /**
     * One key/value pair. Both parts are null until set.
     */
    public static class PropertyEntry {

        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
