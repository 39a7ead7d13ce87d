/*
 * Tree node for the resourceLocators element, tagged at construction.
 */
package edu.cmu.casos.parser.configuration;

public class ResourceLocators extends SingularNode {

    public ResourceLocators(){
        super();
        tagName = "resourceLocators";
    }

}
