package edu.cmu.casos.parser.configuration;

/**
 * Container node with tag "resourceLocatorFolder". The optional id goes in the "id" attribute.
 */
public class ResourceLocatorFolder extends PluralNode {
    //this is a list of possible locations of a resourceFolder object on a user's computer.
    public ResourceLocatorFolder() {
        super();
        this.tagName = "resourceLocatorFolder";
    }

    public ResourceLocatorFolder(String id){
        super();
        this.tagName = "resourceLocatorFolder";
        this.setId(id);
    }

}
