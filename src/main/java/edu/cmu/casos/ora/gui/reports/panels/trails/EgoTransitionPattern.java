/*
 * Lists the Ego pair analyses a user can choose from. Each constant pairs a short tag name with a
 * longer description. toString returns the description, so controls that render items by toString
 * show the full text, while getTagName gives the short key.
 */
package edu.cmu.casos.ora.gui.reports.panels.trails;

public enum EgoTransitionPattern {
    CO_ENTRY("coEntry", "Co-Entry : finds Ego node pairs that enter a state concurrently"),
    CO_EXIT("coExit", "Co-Exit : finds Ego node pairs that exit a state concurrently"),
    CO_MOVEMENT("coMovement", "Co-Movement : finds Ego node pairs where one node enters a state exactly when another exits"),
    CO_OCCURRENCE("coOccurrence", "Co-Occurrence : finds Ego node pairs at a state concurrently"),
    CO_LOCATION("coLocation", "Presence : finds Ego node pairs at the same state (not necessarily at the same time)"),
    CO_TRANSITION("coTransition", "Transitions : finds Ego nodes with common transitions (not necessarily at the same time)");

    final String tagName;
    final String description;

    EgoTransitionPattern(String tagName, String description) {
        this.tagName = tagName;
        this.description = description;
    }

    /**
     * Returns the description rather than the constant name, which is the text a selector list
     * displays for each item.
     */
    public String toString() {
        return description;
    }

    public String getTagName() {
        return tagName;
    }
}
