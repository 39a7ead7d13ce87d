/*
 * A plural "mappings" container that appends Mapping children through addChild; the no-argument
 * and id-only forms create a new Mapping to append.
 */
package edu.cmu.casos.parser.configuration;

public class Mappings extends PluralNode{

    public Mappings(){
        super();
        this.tagName="mappings";
    }

    public Mapping addMapping(){
        return addMapping("1",new Mapping());
    }

    public Mapping addMapping(String id){
        return addMapping(id,new Mapping());
    }

    public Mapping addMapping(String id, Mapping m){
        return (Mapping) this.addChild(m);
    }

}
