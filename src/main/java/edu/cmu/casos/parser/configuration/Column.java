/*
 * A singular node whose tag name is "column" and nothing else.
 */
package edu.cmu.casos.parser.configuration;

public class Column extends SingularNode {

    public Column() {
        super();
        this.tagName = "column";
    }
}
