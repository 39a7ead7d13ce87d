package edu.cmu.casos.parser.configuration;

/**
 * Container node with tag "resourceLocatorFile". The optional id goes in the "id" attribute.
 */
public class ResourceLocatorFile extends PluralNode {
    //this is a list of possible locations of a resourceFile object on a user's computer.
    public ResourceLocatorFile() {
        super();
        this.tagName = "resourceLocatorFile";
    }

    public ResourceLocatorFile(String i) {
        super();
        this.tagName = "resourceLocatorFile";
        this.setId(i);
    }

}
