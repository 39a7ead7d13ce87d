package edu.cmu.casos.parser.configuration;

/**
 * PluralNode.java is a class that indicates that it should contain other instances of a given
 * node class.
 *
 */
public class PluralNode extends AnyNode {

    /**
     * Adds o as a child, so its parent is set to this node, and returns o.
     */
    public Object add(SingularNode o) {
        this.addChild(o);
        return o;
    }
}
