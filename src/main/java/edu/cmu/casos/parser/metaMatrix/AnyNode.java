/*
 * Holds a generic tree of tagged nodes and writes it back out as XML. Each node has a tag name,
 * attributes, a text value, a parent link and children keyed by a per-node sequence counter. Named
 * fields are looked up through the parent chain, so children inherit values set above them. toXML
 * recurses depth first and can skip the children of nodes flagged as imported.
 */
package edu.cmu.casos.parser.metaMatrix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AnyNode {

    String tagName; 

    HashMap attributes = new HashMap();
    HashMap children = new HashMap();
    HashMap fields = new HashMap();

    String tagValue = "";
    AnyNode parent = null;

    int seqNum = 0;
    boolean elementUndersideImported = false;

    public AnyNode(){
    };

    public AnyNode(String tagName){
            this();
            this.setTagName(tagName);
    };
    
    public AnyNode(AnyNode parent,String tagName){
        this(tagName);
        this.setParent(parent);
    };

    public void setParent(AnyNode parent){
        this.parent = parent;
    };


    public AnyNode getParent(){
        return this.parent;
    };

    public void setTagName(String tagName){
        this.tagName = tagName;
    };

    public String getTagName(){
        return this.tagName;
    };

    public void setChildrenFieldsImported(Boolean imported){
        this.elementUndersideImported =  imported;
    };

    public boolean isChildrenFieldsImported(){
        return this.elementUndersideImported;
    };


    /**
     * The first child gets key 1 and the next gets 2. Any Object is accepted, but the lookups and
     * toXML cast entries to AnyNode.
     */
    public Object addChild(Object child){
        children.put(++seqNum,child);
        return child;
    };

    public void setFld(String name,String value){
	    fields.put(name,value);
    };

   /**
    * The node's own fields win; otherwise the parent is asked recursively, so the nearest ancestor
    * that set the name supplies the value, and "" comes back if none did. Example: the root sets
    * "db" to "x", and a grandchild without "db" returns "x".
    */
   public String getFld(String name){
	    String val = "";
	    if (this.fields.containsKey(name)){
	        val = (String)this.fields.get(name);
            } else { 
              if (this.getParent() != null) {
		val = this.getParent().getFld(name);
              };
            };
	    return val;
    };

   public HashMap getFldsHash(){
	    return this.fields;
    };

   public void setFldsHash(HashMap fields){
	    this.fields = fields;
    };


    public AnyNode getChildBySeqNum(int seqNum){
        return (AnyNode)children.get(seqNum);
    };

    /**
     * Attributes follow HashMap order and values go in as given, so tag Field with id InputFile
     * gives <Field id="InputFile">.
     */
    public String getXMLTagOpen(){
        String xml = "";
        xml = xml + "<" + tagName;
        Set keys = this.attributes.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            String aName = (String)iter.next();
            String aVal = (String)this.attributes.get(aName);
            xml = xml + " " + aName +"=\"" + aVal +"\"";
        };

        xml = xml + ">";

        return xml;
    };

    public String getXMLTagClose(){
        String xml = "";
        xml = xml + "</" + this.tagName +">";
        return xml;
    };

    public String getStringTagOpen(){
        String xml = "";
        xml = xml + "[" + this.tagName +": ";
        return xml;
    };

    public String getStringTagClose(){
        String xml = "";
        xml = xml + "]";
        return xml;
    };

    public String getXMLTagValue(){
        return this.tagValue;
    };

    public void appendToXMLTagValue(String value){
        this.tagValue = this.tagValue + value;
    };

    public void setAttr(String name, String value){
        attributes.put(name,value);
    };

    public String getAttr(String name){
        return (String)attributes.get(name);
    };

    public String getId(){
        return this.getAttr("id");
    };

    public void setId(String id){
	  this.setAttr("id",id);
    };

    /**
     * Returns the first child, in HashMap key order, whose id matches, or null if none does. Each
     * child needs an id attribute because equals is called on it.
     */
    public AnyNode getChildById(String id){
        Set keys = children.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            int childNum = (int)iter.next();
            AnyNode cn = this.getChildBySeqNum(childNum);
            if(cn.getId().equals(id)) return cn;
        };
        return null;
    };

    /**
     * Despite the parameter name, this compares tag names.
     */
    public AnyNode getFirstChildByTagName(String id){
        Set keys = children.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            int childNum = (int)iter.next();
            AnyNode cn = this.getChildBySeqNum(childNum);
            if(cn.getTagName().equals(id)) return cn;
        };
        return null;
    };

    public HashMap getChildren(){
          return children;
    };

    /**
     * seqNum is left as is. A caller that swaps in a filled map must also set it, as
     * DynamicNetwork does, or addChild may overwrite existing keys.
     */
    public void setChildren(HashMap children){
          this.children = children;
    };

    public String toXML(){
	  return this.toXML(true);
    };

    public String toXML(boolean wantImports){
        String xml = this.getXMLTagOpen();
        Set keys = children.keySet();
        Iterator iter = keys.iterator();

        // add optional tag value
        xml = xml + this.getXMLTagValue();

        // Children are written if imports are wanted or if this node is not flagged as imported.
        // With wantImports false, a flagged node keeps only its own tag and text.
        if (( wantImports)| !this.isChildrenFieldsImported() ) {    
	   while (iter.hasNext()) {
               int childSeqNum = (int)iter.next();
               AnyNode child = (AnyNode)children.get(childSeqNum);
               xml = xml +  child.toXML(wantImports);
           };
        };
        xml = xml + this.getXMLTagClose();

        return xml;
    };


};
