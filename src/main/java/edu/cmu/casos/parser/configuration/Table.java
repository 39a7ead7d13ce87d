/*
 * Tree node for a table element, built with its own Columns object and optionally an id.
 */
package edu.cmu.casos.parser.configuration;

public class Table extends SingularNode {

    Columns columns;

    public Table(){
        super();
        tagName = "table";
        columns = new Columns();
    }

    public Table(String id){
        super();
        tagName = "table";
        columns = new Columns();
        setId(id);
    }

    public Column add(Column c) { return c; }

    /**
     * Always true, so any table makes its Tableset active.
     */
    public Boolean isActive(){
        return true;
    }

}
