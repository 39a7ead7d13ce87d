/*
 * Plural node collecting Template children, with helpers to add templates, look one up by id and
 * list ids.
 */
package edu.cmu.casos.parser.configuration;

import java.util.ArrayList;

public class Templates extends PluralNode {

    public Templates() {
        super();
        tagName = "templates";
    }

    public Template addTemplate() {
        return addTemplate("1", new Template());
    }

    public Template addTemplate(String id) {
        return addTemplate(id, new Template());
    }

    public Template addTemplate(String id, Template m) {
        return (Template) addChild(m);
    }

    /**
     * The first child with this id must be a Template for the cast to succeed.
     */
    public Template getTemplateById(String id) {
        return (Template) getFirstChildById(id);
    }

    public ArrayList getTemplateIdList() {
        return getChildrenIdList();
    }

}
