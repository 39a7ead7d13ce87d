/*
 * A singular node tagged "outForm", which can be created with an id attribute.
 */
package edu.cmu.casos.parser.configuration;

public class OutForm extends SingularNode
{
    Columns columns = new Columns();

    public OutForm(){
        super();
        this.tagName="outForm";
    }

    public OutForm(String id){
        super();
        this.tagName="outForm";
        this.setId(id);
    }
    public Column add(Column c){
        return c;
    }

}
