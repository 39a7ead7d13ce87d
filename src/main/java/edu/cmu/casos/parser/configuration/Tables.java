/*
 * Plural tree node for the tables element, tagged tables on construction.
 */
package edu.cmu.casos.parser.configuration;

public class Tables extends PluralNode {

    public Tables(){
        super();
        tagName = "tables";
    }


}
