/*
 * Plural tree node holding tableset elements, tagged tablesets on construction.
 */
package edu.cmu.casos.parser.configuration;

public class Tablesets extends PluralNode {

    public Tablesets(){
        super();
        tagName = "tablesets";
    }



}
