/*
 * Names the two layout styles the control panel can request.
 */
package edu.cmu.casos.wordcloud;

public class CloudConstants {
    public enum Layout { Square, Cloud };
}
