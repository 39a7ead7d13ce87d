/*
 * A generic tree node for XML-like data, holding a tag name, a text value, string attributes and
 * child nodes, and writing itself out as XML or as a bracketed string. Children live in two
 * structures: childrenList is the ordered list that lookups, position edits and toXML use, and the
 * children map is keyed by sequence numbers that only addChild and setChildren fill and only
 * getChildBySeqNum reads. Named values are kept as Field children of a "fields" child and are
 * reached through setFld, getFld and getFldsHash. Every lookup compares through getAttr, which
 * returns "" rather than null for a missing attribute.
 */
package edu.cmu.casos.parser.configuration;

import edu.cmu.casos.parser.ParserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AnyNode {

    String tagName;
    /**
     * Attribute name to value, read back as String; its iteration order sets the attribute order
     * in getXMLTagOpen.
     */
    HashMap attributes = new HashMap();
    /**
     * Children keyed by Integer sequence number, starting at 1, filled by addChild and replaced
     * wholesale by setChildren.
     */
    HashMap children = new HashMap();
    String tagValue = "";
    AnyNode parent = null;
    /**
     * Last sequence number handed out; addChild pre-increments it, so the first child gets 1 and
     * the second gets 2.
     */
    int seqNum = 0;
    /**
     * When true, toXML(false) writes no children of this node.
     */
    boolean elementUndersideImported = false;
    LinkedList<Field> fieldsList = new LinkedList<Field>();
    /**
     * Set by addFldNode: a Fields node points at the node that owns it, and a Field points at its
     * Fields node.
     */
    AnyNode homeNode = null;

    LinkedList<AnyNode> attributesList = new LinkedList<AnyNode>();
    LinkedList<AnyNode> childrenList = new LinkedList<AnyNode>();

    public AnyNode() {

    }

    public AnyNode(String name) {
        setTagName(name);
    }

    public AnyNode(AnyNode parent, String name) {
        this(name);
        setParent(parent);
    }

    /**
     * Empties this node's lists and detaches it from the parent's ordered list; the parent's
     * sequence map and this node's parent reference are left unchanged.
     */
    public void deleteThisNode() {
        childrenList = new LinkedList<AnyNode>();
        attributesList = new LinkedList<AnyNode>();
        fieldsList = new LinkedList<Field>();
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    public void setParent(AnyNode parent) {
        this.parent = parent;
    }

    public AnyNode getParent() {
        return this.parent;
    }

    public void setTagName(String name) {
        this.tagName = name;
    }

    public String getTagName() {
        return this.tagName;
    }

    public void setHomeNode(AnyNode node) {
        this.homeNode = node;
    }

    public AnyNode getHomeNode() {
        return this.homeNode;
    }

    public void setChildrenFieldsImported(Boolean imported) {
        this.elementUndersideImported = imported;
    }

    public boolean isChildrenFieldsImported() {
        return this.elementUndersideImported;
    }

    /**
     * Zero-based index of the first child in childrenList whose id equals wantId, or -1 when there
     * is none; a child with no id has the id "", so it matches only a wantId of "".
     */
    public int getListPositionNumForId(String wantId) {
        int count = 0;
        List l = childrenList;
        for (Iterator iter = l.iterator(); iter.hasNext();)
        {
            AnyNode child = (AnyNode) iter.next();
            if (child.getId().equals(wantId)) {
                return count;
            }
            count++;
        }
        return -1;
    }

    //When adding a child to a node, be sure to use this method or the child's parent will not be set.
    public Object addChild(Object child) {
        // The child is recorded under the next sequence number in the map and also appended to the
        // ordered list.
        this.children.put(++this.seqNum, child);
        this.childrenList.add((AnyNode) child);
        ((AnyNode) child).setParent(this);
        return child;
    }

    /**
     * Only the ordered list changes, so the child gets no sequence number and getChildBySeqNum
     * cannot reach it; pos must lie between 0 and the list size.
     */
    public AnyNode addChildAtPos(int pos, AnyNode child) {
        this.childrenList.add(pos, child);
        child.setParent(this);
        return child;
    }

    /**
     * Like removeChild, this edits only the ordered list; the sequence map still holds the child.
     */
    public void removeChildAtPos(int pos) {
        this.childrenList.remove(pos);
    }

    public void removeChild(AnyNode wantChildNode) {
        this.childrenList.remove(wantChildNode);
    }

    /**
     * Overwrites the value of the Field found by getFldNode, or creates that Field (and a "fields"
     * child if needed) when none exists.
     */
    public void setFld(String fldId, String value) {
        Field fldNode = getFldNode(fldId);
        if (fldNode == null) {
            fldNode = addFldNode(fldId);
        }
        fldNode.setXMLTagValue(value);
    }

    /**
     * An absent field reads as "", the same as a field whose value is empty.
     */
    public String getFld(String fldId) {
        Field fldNode = getFldNode(fldId);
        if (fldNode == null) {
            return "";
        } else {
            return fldNode.getValue();
        }
    }

    /**
     * Scans only the first "fields" child; a node qualifies only if its class is exactly Field, so
     * subclasses of Field are skipped.
     */
    public Field getFldNode(String fldId) {
        AnyNode fieldsNode = getFirstChildByTagName("fields");
        if (fieldsNode != null) {
            HashMap fieldList = fieldsNode.getChildren();
            for (Iterator iter = fieldList.keySet().iterator(); iter.hasNext();) {
                AnyNode fieldNode = (AnyNode) fieldList.get(iter.next());
                if ((fieldNode.getClass() == Field.class) && (fieldNode.getId().equals(fldId))) {
                    return (Field) fieldNode;
                }
            }
        }
        return null;
    }

    /**
     * Appends a new Field even when one with the same id already exists, in which case getFldNode
     * returns whichever of them it meets first.
     */
    public Field addFldNode(String fldId) {
        AnyNode fieldsNode = getFirstChildByTagName("fields");
        if (fieldsNode == null) {
            fieldsNode = (Fields) addChild(new Fields());
            fieldsNode.setHomeNode(this);
        }
        Field newFld = new Field(fldId);
        fieldsNode.addChild(newFld);
        newFld.setHomeNode(fieldsNode);
        return newFld;
    }

    /**
     * Maps each Field id to its value; when ids repeat, only one value per id survives.
     */
    public HashMap<String, String> getFldsHash() {
        HashMap fields = new HashMap();
        AnyNode fieldsNode = getFirstChildByTagName("fields");
        if (fieldsNode != null) {
            HashMap fieldList = fieldsNode.getChildren();
            for (Iterator iter = fieldList.keySet().iterator(); iter.hasNext();) {
                AnyNode fieldNode = (AnyNode) fieldList.get(iter.next());
                if (fieldNode.getClass() == Field.class) {
                    String id = fieldNode.getId();
                    String val = ((Field) fieldNode).getValue();
                    fields.put(id, val);
                }
            }
        }
        return fields;
    }

    /**
     * Reads the sequence map, so it finds children added through addChild or setChildren but not
     * through addChildAtPos; an unknown number gives null.
     */
    public AnyNode getChildBySeqNum(int seq) {
        return (AnyNode) children.get(seq);
    }

    /**
     * Attribute values are written with XML special characters escaped, and attribute order
     * follows HashMap iteration, so it is not stable.
     */
    public String getXMLTagOpen() {
        String xml = "";
        xml += "<" + this.tagName;
        Set keys = this.attributes.keySet();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String aName = (String) i.next();
            String aVal = (String) this.attributes.get(aName);
            xml += " " + aName + "=\"" + ParserUtils.escapeXml(aVal) + "\"";
        }
        xml += ">";
        return xml;
    }

    public String getXMLTagClose() {
        String xml = "";
        xml += "</" + this.tagName + ">";
        return xml;
    }

    /**
     * The bracketed form wraps a node as "[name: " ... "]", so tag "field" opens with "[field: ".
     */
    public String getStringTagOpen() {
        String xml = "";
        xml += "[" + this.tagName + ": ";
        return xml;
    }

    public String getStringTagClose() {
        String xml = "";
        xml += "]";
        return xml;
    }

    public String getXMLTagValue() {
        return this.tagValue;
    }

    public void setXMLTagValue(String value) {
        this.tagValue = value;
    }

    public void appendToXMLTagValue(String value) {
        this.tagValue = this.tagValue + value;
    }

    public void setAttr(String attrName, String attrValue) {
        this.attributes.put(attrName, attrValue);
    }

    public Boolean hasAttr(String attrName) {
        return this.attributes.containsKey(attrName);
    }

    /**
     * Returning "" instead of null is what lets the child lookups call equals on the result
     * without a null check.
     */
    public String getAttr(String attrName) {
        if (hasAttr(attrName)) {
            return (String) this.attributes.get(attrName);
        } else {
            return "";
        }
    }

    public String getId() {
        return getAttr("id");
    }

    public void setId(String id) {
        setAttr("id", id);
    }

    public AnyNode getFirstChildById(String id) {
        if (childrenList != null) {
            List l = childrenList;
            for (Iterator iter = l.iterator(); iter.hasNext();) {
                AnyNode child = (AnyNode) iter.next();
                if (child.getId().equals(id)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Every child must have a non-null tag name, because equals is called on it.
     */
    public AnyNode getFirstChildByTagName(String name) {
        List l = childrenList;
        for (Iterator iter = l.iterator(); iter.hasNext();) {
            AnyNode child = (AnyNode) iter.next();
            if (child.getTagName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    public AnyNode getFirstChildByAttrValue(String attr, String val) {
        List l = childrenList;
        for (Iterator iter = l.iterator(); iter.hasNext();) {
            AnyNode child = (AnyNode) iter.next();
            if (child.getAttr(attr).equals(val)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Zero-based like getListPositionNumForId but matches on any attribute; returns -1 when no
     * child matches.
     */
    public int getFirstChildPosByAttrValue(String attr, String val) {
        List l = childrenList;
        int j = 0;
        for (Iterator iter = l.iterator(); iter.hasNext();) {
            AnyNode child = (AnyNode) iter.next();
            if (child.getAttr(attr).equals(val)) {
                return j;
            }
            j++;
        }
        return -1;
    }

    /**
     * Builds a fresh map from the ordered list, keyed 1..n in list order, so a list [a, b] gives
     * {1=a, 2=b}; these keys can differ from the sequence numbers held in the children field.
     */
    public HashMap getChildren() {
        HashMap c = new HashMap();
        int j = 0;
        List l = childrenList;
        for (Iterator iter = l.iterator(); iter.hasNext();) {
            AnyNode child = (AnyNode) iter.next();
            j++;
            c.put(j, child);
        }
        return c;
    }

    /**
     * Ids in list order, with "" for children that have no id.
     */
    public ArrayList getChildrenIdList() {
        ArrayList l = new ArrayList();

        List list = childrenList;

        for (Iterator iter = list.iterator(); iter.hasNext();)
        {
            AnyNode child = (AnyNode) iter.next();
            l.add(child.getId());
        }
        return l;
    }

    /**
     * Keys must be Integer; each mapped child is appended to the existing ordered list without
     * clearing it first, and no parent is set on it.
     */
    public void setChildren(HashMap childMap) {
        this.children = childMap;
        Set keys = this.children.keySet();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            int childNum = ((Integer) i.next()).intValue();
            AnyNode child = getChildBySeqNum(childNum);
            this.childrenList.add(child);
        }
    }

    public String toXML() {
        return toXML(true);
    }

    /**
     * Children are written when wantImports is true or this node is not flagged as imported, so
     * toXML(false) on a flagged node yields only its open tag, escaped value and close tag, while
     * an unflagged node recurses and each child applies its own flag.
     */
    public String toXML(boolean wantImports) {
        String xml = getXMLTagOpen();
        xml += ParserUtils.escapeXml(getXMLTagValue());
        if (wantImports | !isChildrenFieldsImported()) {
            List l = childrenList;
            for (Iterator i = l.iterator(); i.hasNext();) {
                AnyNode child = (AnyNode) i.next();
                xml += child.toXML(wantImports);
            }
        }
        xml += getXMLTagClose();
        return xml;
    }

    /**
     * If priorId is not found the position is -1, so the child is inserted at index 0.
     */
    public void addChildAfterId(String priorId, AnyNode child) {
        int pos = this.getListPositionNumForId(priorId);
        this.addChildAtPos(pos + 1, child);
    }

    /**
     * An id that is not found leaves the list unchanged.
     */
    public void removeChildById(String id) {

        int pos = this.getListPositionNumForId(id);
        System.out.println("WANT TO REMOVE ID: " + id + "  pos:" + pos);
        if (pos != -1) {
            this.removeChildAtPos(pos);
        }
    }

    /**
     * This version returns its argument without storing it; CasosCemapConfiguration overrides it
     * to add the template to its templates container.
     */
    public Template addTemplate(Template tp) {
        return tp;
    }
}
