/*
 * Enumerates four ways to turn a movement through several locations into path links, each constant
 * carrying a readable description of its links and weights.
 */
package edu.cmu.casos.loom.algorithms;

/**
 * Strategies for creating path links when a movement involves multiple locations.
 */
public enum MultipleLocationOption {
    CONNECT_ALL("Create all possible path links each of value one"),
    CONNECT_ALL_FRACTIONAL_WEIGHT("Create all possible path links each of value 1/(# Paths)"),
    RANDOMLY_ORDER("Create a chain of links of value one by randomly ordering the nodes"),
    PICK_ONE_AT_RANDOM("Create one path link chosen at random of value one");

    String capability;

    private MultipleLocationOption(String capability) {
        this.capability = capability;
    }

    /**
     * Shows the description, not the constant name, wherever the value is printed.
     */
    @Override
    public String toString() {
        return capability;
    }
}
