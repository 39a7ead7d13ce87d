package edu.cmu.casos.parser.configuration;

/**
 * Container node with tag "resourceLocatorSet". The optional id goes in the "id" attribute.
 */
public class ResourceLocatorSet extends PluralNode {
    //this is a list of possible locations of a resourceSet object on a user's computer.
    public ResourceLocatorSet() {
        super();
        this.tagName = "resourceLocatorSet";
    }

    public ResourceLocatorSet(String i) {
        super();
        this.tagName = "resourceLocatorSet";
        this.setId(i);
    }
}
