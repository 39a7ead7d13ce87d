/*
 * A plural container tagged "columns" that appends Column children through addChild, creating one
 * when none is given.
 */
package edu.cmu.casos.parser.configuration;

public class Columns extends PluralNode{

    public Columns(){
        super();
        this.tagName="columns";
    }

    public Column addColumn(){
        return addColumn(new Column());
    }

    public Column addColumn(Column m){
        return (Column) this.addChild(m);
    }

}
