/*
 * A singular node whose tag name is "mapping" and nothing else.
 */
package edu.cmu.casos.parser.configuration;

public class Mapping extends SingularNode {

    public Mapping() {
        super();
        this.tagName = "mapping";
    }
}
