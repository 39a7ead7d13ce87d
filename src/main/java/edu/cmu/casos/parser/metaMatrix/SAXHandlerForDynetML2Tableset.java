/*
 * Converts SAX events from a network XML document into a Tableset configuration tree of tables and
 * columns. The constructor seeds the Tableset with an InputFile field and a Tables node that
 * becomes curNode. startElement then adds one Table under it for each nodeclass or nodeset,
 * properties, and graph or network element, each with preset columns. A property element adds a
 * column to the open properties block or else to the latest entity table, and endElement closes
 * the properties block.
 */
package edu.cmu.casos.parser.metaMatrix;

import edu.cmu.casos.parser.configuration.CasosCemapConfiguration;
import edu.cmu.casos.parser.configuration.Column;
import edu.cmu.casos.parser.configuration.Columns;
import edu.cmu.casos.parser.configuration.Field;
import edu.cmu.casos.parser.configuration.Fields;
import edu.cmu.casos.parser.configuration.Table;
import edu.cmu.casos.parser.configuration.Tables;
import edu.cmu.casos.parser.configuration.Tableset;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXHandlerForDynetML2Tableset extends DefaultHandler {

   DynamicNetwork curDynamicNetwork;
   edu.cmu.casos.parser.configuration.AnyNode curNode;

   edu.cmu.casos.parser.configuration.AnyNode currentTable = null;

   String lastIdAttrValue = "";

   edu.cmu.casos.parser.configuration.AnyNode currentHomeNode = null;

   edu.cmu.casos.parser.configuration.AnyNode currentPropertyColumns = null;

   /**
    * One counter serves all table kinds: a nodeclass with no id becomes blank1_entity, and a later
    * unnamed network becomes blank2_network.
    */
   int blankCount = 0;

    public DynamicNetwork getDynamicNetwork(){
         return this.curDynamicNetwork;
     }; 


    CasosCemapConfiguration x = null;


    public SAXHandlerForDynetML2Tableset(Tableset ts,String fName) {
       super();
       this.currentHomeNode = ts;
       this.curNode = ts;
       ts.setAttr("classType","formatDynetMLTableset");
       Fields fields = (Fields)ts.addChild(new Fields());
       Field field  = (Field)fields.addChild(new Field());
       field.setAttr("id","InputFile");
       field.setXMLTagValue(fName);
       // curNode is replaced by the Tables node returned from addChild, and every Table made in
       // startElement is added beneath it.
       this.curNode =  (Tables)this.curNode.addChild(new  Tables());
     };


    public void startDocument() {

        System.out.println("Start Document");

    }

    public void endDocument() {
        System.out.println("End Document");
    }

    public void startElement(String namespaceUri, String localName, String qualifiedName, Attributes attributes) throws SAXException {

	//Assemble hash map from attributes
	HashMap< String,String > attrHash = new HashMap< String,String >();
        for (int i = 0; i < attributes.getLength(); i++) {
                // Attribute names are lowercased, so ID or Id is still found under "id". Element
                // names below are matched case-sensitively.
                attrHash.put( attributes.getQName(i).toLowerCase(), attributes.getValue(i) );
        };

	String id  = attrHash .get("id");
	  
        edu.cmu.casos.parser.configuration.AnyNode newNode = null;

	if (qualifiedName.equals("nodeclass")  | qualifiedName.equals("nodeset")   ) {
           newNode =  (Table)this.curNode.addChild(new  Table());
           if (id==null || id.isEmpty()) id = "blank" + ++this.blankCount;
           newNode.setAttr("id",id + "_entity");
           Columns columns = (Columns)newNode.addChild(new Columns());
           Column column = (Column)columns.addChild(new Column());
           column.setAttr("id","nodeId");
           column = (Column)columns.addChild(new Column());
           column.setAttr("id","title");
           this.currentHomeNode = newNode;
	   // currentTable is not cleared when the element ends, so later properties and property
	   // elements attach to the most recent entity table.
	   this.currentTable = newNode;

	} else if (qualifiedName.equals("property")) {
           // Inside a properties block the column joins that block's Columns. Otherwise it goes
           // straight onto the current entity Table node, not into its Columns child.
           edu.cmu.casos.parser.configuration.AnyNode target = this.currentPropertyColumns != null ? this.currentPropertyColumns : this.currentTable;
           Column column = (Column)target.addChild(new Column());
           column.setAttr("id",id);
           this.currentHomeNode = column;

           };

	 if (qualifiedName.equals("properties")) {
             newNode =  (Table)this.curNode.addChild(new  Table());
             if (id==null || id.isEmpty()) id = "blank" + ++this.blankCount;
             // The id is prefixed with the current entity table's id. Inside nodeclass agent,
             // properties p gives agent_entity_p_property; with no entity table yet, it gives
             // p_property.
             newNode.setAttr("id",(this.currentTable == null ? "" : this.currentTable.getAttr("id") + "_") + id + "_property");
             Columns columns = (Columns)newNode.addChild(new Columns());
             Column column = (Column)columns.addChild(new Column());
             column.setAttr("id","nodeId");
             this.currentHomeNode = columns;
             this.currentPropertyColumns = columns;
	} else if (qualifiedName.equals("graph")  | qualifiedName.equals("network")) {
             newNode =  (Table)this.curNode.addChild(new  Table());
             if (id==null || id.isEmpty()) id = "blank" + ++this.blankCount;
             newNode.setAttr("id",id + "_network");
             Columns columns = (Columns)newNode.addChild(new Columns());
             Column column = (Column)columns.addChild(new Column());
             column.setAttr("id","source");
             column = (Column)columns.addChild(new Column());
             column.setAttr("id","target");
             column = (Column)columns.addChild(new Column());
             column.setAttr("id","value");
             column = (Column)columns.addChild(new Column());
             column.setAttr("id","type");
             this.currentHomeNode = newNode;
	};

    }

    public void endElement(String namespaceUri, String localName, String qualifiedName) throws SAXException {
        // Once a properties block closes, property elements go back to the current entity table.
        if (qualifiedName.equals("properties")) this.currentPropertyColumns = null;
    }

    /**
     * Element text is ignored; only element names and attributes shape the tables.
     */
    public void characters(char[] chars, int startIndex, int endIndex) {


    }

};
