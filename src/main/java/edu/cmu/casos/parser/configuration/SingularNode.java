package edu.cmu.casos.parser.configuration;

/**
 * This is singular node. There should only be one of these, so it does nothing but
 * act as a place holder.
 */
public class SingularNode extends AnyNode {

    /**
     * Adds nothing to AnyNode; each subclass sets its own tag name.
     */
    public SingularNode(){
        super();
    }

}
