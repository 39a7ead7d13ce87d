/*
 * Wraps a single Ontology constant. The nested enum gives each category a capitalized display name
 * and a lowercase value used in settings.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

public class NetMapperOntology {
    private Ontology ontology;

    public NetMapperOntology(Ontology ontology) {
        this.ontology = ontology;
    }

    public Ontology getOntology() {
        return ontology;
    }

    public enum Ontology {
        AGENT("Agent", "agent"),
        ORGANIZATION("Organization", "organization"),
        LOCATION("Location", "location"),
        EVENT("Event", "event"),
        TASK("Task", "task"),
        KNOWLEDGE("Knowledge", "knowledge"),
        RESOURCE("Resource", "resource"),
        BELIEF("Belief", "belief"),
        UNKNOWN("Unknown", "unknown");

        private String displayName;
        private String settingsValue;

        Ontology(String displayName, String settingsValue) {
            this.displayName = displayName;
            this.settingsValue = settingsValue;
        }

        /**
         * toString returns the display name, for example "Agent", while name() still returns
         * "AGENT". So Ontology.valueOf(x.toString()) fails, and parsing must compare against the
         * display name or the settings value instead.
         */
        public String toString() {
            return displayName;
        }

        /**
         * Returns the lowercase form, for example "agent", which differs from both name() and
         * toString().
         */
        public String settingsValue() { return settingsValue; }
        public String displayName() { return displayName; }
    }
}
