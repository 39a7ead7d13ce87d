/*
 * A "fields" container whose addField variants append Field children, and which can report whether
 * any child field lacks a required value.
 */
package edu.cmu.casos.parser.configuration;

import java.util.HashMap;
import java.util.Iterator;

public class Fields extends PluralNode {

    public Fields() {
        super();
        this.tagName = "fields";
    }

    /**
     * The new Field has no id attribute.
     */
    public Field addField() {
        return addField("1", new Field());
    }

    public Field addField(String id) {
        return addField(id, new Field(id));
    }

    public Field addField(String id, Field m) {
        return (Field) this.addChild(m);
    }

    /**
     * Only children tagged "field" are checked; the loop stops at the first one missing a required
     * value, and a container with no children gives false.
     */
    public Boolean fieldsAreMissingAtLeastOneRequiredValue() {
        Boolean result = false;

        HashMap fieldList = getChildren();
        for (Iterator iter = fieldList.keySet().iterator(); iter.hasNext() && !result;) {
            AnyNode fieldNode = (AnyNode) fieldList.get(iter.next());
            if (fieldNode.getTagName().equals("field")) {
                if (((Field) fieldNode).fieldIsMissingRequiredValue()) {
                    result = true;
                }
            }
        }
        return (result);
    }
}
