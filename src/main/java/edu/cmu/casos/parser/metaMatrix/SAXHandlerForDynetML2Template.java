package edu.cmu.casos.parser.metaMatrix;

import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.Column;
import edu.cmu.casos.parser.configuration.Columns;
import edu.cmu.casos.parser.configuration.Field;
import edu.cmu.casos.parser.configuration.Fields;
import edu.cmu.casos.parser.configuration.OutForm;
import edu.cmu.casos.parser.configuration.ResourceLocatorFile;
import edu.cmu.casos.parser.configuration.ResourceLocatorFolder;
import edu.cmu.casos.parser.configuration.ResourceLocatorSet;
import edu.cmu.casos.parser.configuration.ResourceLocators;
import edu.cmu.casos.parser.configuration.Table;
import edu.cmu.casos.parser.configuration.Tables;
import edu.cmu.casos.parser.configuration.Tableset;
import edu.cmu.casos.parser.configuration.Tablesets;
import edu.cmu.casos.parser.configuration.Template;
import edu.cmu.casos.parser.configuration.Templates;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Builds a template node tree from a DynetML file read with SAX.

public class SAXHandlerForDynetML2Template extends DefaultHandler
{
    /**
     * The parent that new children are added to; inside an element that got no node of its own,
     * such as casosCemap, edge, link or node, it stays the enclosing parent.
     */
    AnyNode curNode;
    /**
     * Holds one entry per open element, the enclosing parent standing in for an element with no
     * node of its own, so that every endElement pops exactly what its startElement pushed.
     */
    Stack<AnyNode> elementsStack;
    /**
     * Holds the text collected for each open element, pushed in step with elementsStack; only the
     * top entry grows.
     */
    Stack<String> elementTextString;
    /**
     * The id attribute of the most recent element that had one and produced a node.
     */
    String lastIdAttrValue = "";

    /**
     * The nearest enclosing table, template or resourceLocatorSet (the root Template at first);
     * most nodes created below record it as their home node.
     */
    AnyNode currentHomeNode = null;
    int blankCount = 0;        // the number of times we had to make an id for a blank id string, used to make unique ids.

    /**
     * Seeds the root Template with an InputFile field that holds fName, then opens an outForm
     * child that receives the first parsed elements.
     */
    public SAXHandlerForDynetML2Template(Template ts, String fName)
    {
   	 currentHomeNode=ts;
   	 curNode=ts;
   	 ts.setAttr("classType", "OutFormatDynetMLTemplate");
   	 Fields fields = (Fields) ts.addChild(new Fields());
   	 Field field = (Field) fields.addChild(new Field());
   	 field.setAttr("id", "InputFile");
   	 field.setXMLTagValue(fName);

   	 // curNode is the outForm, not ts, so top-level document elements become children of this
   	 // node.
   	 curNode = (AnyNode) curNode.addChild(new AnyNode());
   	 curNode.setTagName("outForm");

    }

    ////////////////////////////////////////////////////////////////////
    //  Event handlers.
    ////////////////////////////////////////////////////////////////////


    public void startDocument() {

         System.out.println("Start Document");
         // The stacks are created here rather than in the constructor, so every parse with this
         // handler begins with empty stacks.
         elementsStack = new Stack<AnyNode>();
         elementTextString = new Stack<String>();
    }

    public void endDocument() {
         System.out.println("End Document");
    }

    /**
     * Maps each known tag to its configuration node type and renames nodeset/nodeclass and
     * graph/network. Any other tag is copied as a generic node with the same name.
     */
    public void startElement(String namespaceUri, String localName,
                    String qualifiedName, Attributes attributes)
         throws SAXException {

         AnyNode newNode = null;
         AnyNode attrNode = null;   // the node that receives the element's raw attributes
         // Set to false for fields and field, but not read after that.
         Boolean acceptFields=true;

         int numAttributes = attributes.getLength();
         // Make the Hashmap "attrs" out of the attributes Array.
         HashMap<String, String> attrsHash = new HashMap<String, String>();   // attributes of each element will go here
         for (int i = 0; i < numAttributes; i++) {
          attrsHash.put(attributes.getQName(i), attributes.getValue(i));
         }

         // The root element makes no node; its children attach to the enclosing parent.
         if(qualifiedName.equals("casosCemap")) {
        	 ;  // do nothing
         } else if(qualifiedName.equals("tablesets")) {
        	 newNode = (Tablesets) curNode.addChild(new Tablesets());
         }  else if(qualifiedName.equals("tableset")) {
        	 newNode = (Tableset) curNode.addChild(new Tableset());
         } else if(qualifiedName.equals("tables")) {
        	 newNode = (Tables) curNode.addChild(new Tables());
         } else if(qualifiedName.equals("table")) {
        	 newNode = (Table) curNode.addChild(new Table());
        	 // Every table, template and resourceLocatorSet becomes the home node for the nodes
        	 // created after it, until the next one. It is not restored when the element ends.
        	 currentHomeNode=newNode;
         } else if(qualifiedName.equals("templates")) {
        	 newNode = (Templates) curNode.addChild(new Templates());
         } else if(qualifiedName.equals("template")) {
        	 newNode = (Template) curNode.addChild(new Template());
        	 currentHomeNode=newNode;
         } else if(qualifiedName.equals("outForm")) {
        	 newNode = (OutForm) curNode.addChild(new OutForm());
        	 // The home node for each node is taken at the moment that node is created.
        	 newNode.setHomeNode(currentHomeNode);
         } else if(qualifiedName.equals("fields")) {
        	 newNode = (Fields) curNode.addChild(new Fields());
        	 acceptFields=false;
        	 newNode.setHomeNode(currentHomeNode);
         } else if(qualifiedName.equals("field")) {
        	 newNode = (Field) curNode.addChild(new Field());
        	 acceptFields=false;
        	 newNode.setHomeNode(currentHomeNode);

         } else if(qualifiedName.equals("columns")) {
        	 newNode = (Columns) curNode.addChild(new Columns());
        	 newNode.setHomeNode(currentHomeNode);
        } else if(qualifiedName.equals("column")) {
	     	 newNode = (Column) curNode.addChild(new Column());
	     	newNode.setHomeNode(currentHomeNode);
        } else if(qualifiedName.equals("resourceLocators")) {
        	 newNode = (ResourceLocators) curNode.addChild(new ResourceLocators());
        } else if(qualifiedName.equals("resourceLocatorSet")) {
	     	 newNode = (ResourceLocatorSet) curNode.addChild(new ResourceLocatorSet());
	     	 currentHomeNode=newNode;

	     } else if(qualifiedName.equals("resourceLocatorFolder")) {
		     	 newNode = (ResourceLocatorFolder) curNode.addChild(new ResourceLocatorFolder());
		     	newNode.setHomeNode(currentHomeNode);
		} else if(qualifiedName.equals("resourceLocatorFile")) {
		     	 newNode = (ResourceLocatorFile) curNode.addChild(new ResourceLocatorFile());
		     	newNode.setHomeNode(currentHomeNode);
        } else if(qualifiedName.equals("edge") || qualifiedName.equals("link") || qualifiedName.equals("node") ) {
       	    ;  // do nothing for now.
         } else if (qualifiedName.equals("nodeset") || qualifiedName.equals("nodeclass") ) {
         	 // These two are treated the same: both become a 'nodeclass' tag.
         	newNode = (AnyNode) curNode.addChild(new AnyNode());
         	newNode.setTagName("nodeclass");
         	String id = attrsHash.get("id");  // The id attribute, if it exists, gives name to the nodeset.
         	if ((id==null) || id.isEmpty()) {
         		// make a blank id that is usually not seen.
         		id = "blank"+(++blankCount);   // we call each of the missing id's by something like "blank1" or "blank3"
         	}
         	newNode.setAttr("id", id);

        	String type = attrsHash.get("type");  // The type attribute, if it exists, gives the type of the nodeset.
         	if ((type==null) || type.isEmpty()) {
         		// An empty or absent type is stored as "Missing" so that the attribute is always
         		// present.
         		type = "Missing";
         	}
         	newNode.setAttr("type", type);

         	newNode.setHomeNode(currentHomeNode);

         	attrNode = newNode;
         	// add a placeholder 'node' child with blank attributes.
         	newNode = (AnyNode) newNode.addChild(new AnyNode());
         	// This gives one node row, with empty id and _TABLE values, below each nodeclass.
         	newNode.setTagName("node");   // we will make a fake tag here.
         	newNode.setAttr("id", "");   // assume this is blank and it will be filled in later.
         	newNode.setAttr("_TABLE", "");   // eventually fill
         } else if (qualifiedName.equals("graph") || qualifiedName.equals("network") ) {
           	// the graph tag, becomes a 'network' tag in the tabular format.
         	 newNode = (AnyNode) curNode.addChild(new AnyNode());
         	 newNode.setTagName("network");   // we will make a fake tag here.
         	 String id = attrsHash.get("id");  // The id attribute, if it exists, gives name to the network.
         	 if ((id==null) || id.isEmpty()) {
         		// make a blank id that is usually not seen.
         		id = "blank"+(++blankCount);   // we call each of the missing id's by something like "blank1" or "blank3"
         	 }
         	 newNode.setAttr("id", id);
         	 String source = attrsHash.get("source");
         	 if ((source==null) || source.isEmpty()) {
             	source = "Missing";
             }
         	 newNode.setAttr("source", source);
         	 String target = attrsHash.get("target");
         	 if ((target==null) || target.isEmpty()) {
              	target = "Missing";
             }
          	 newNode.setAttr("target", target);

         	 newNode.setHomeNode(currentHomeNode);

         	 attrNode = newNode;
         	 // add a placeholder 'link' child with blank attributes.
         	 newNode = (AnyNode) newNode.addChild(new AnyNode());
         	 newNode.setTagName("link");   // we will make a fake tag here.
         	 newNode.setAttr("id", "");   // assume this is blank and it will be filled in later.
         	 newNode.setAttr("_TABLE", "");   // eventually fill
         	 newNode.setAttr("source", "");   // assume this is blank and it will be filled in later.
         	 newNode.setAttr("target", "");   // eventually fill
         	 newNode.setAttr("type", "");   // eventually fill
         	 newNode.setAttr("value", "");   // eventually fill
         } else {   // Element not found.
        	 System.out.println("ElementNotFound: " + qualifiedName);
           	 newNode = (AnyNode) curNode.addChild(new AnyNode());
           	 System.out.println("A: " + qualifiedName);
           	 newNode.setTagName(qualifiedName);
           	 System.out.println("B: " + qualifiedName);
         	 newNode.setHomeNode(currentHomeNode);
           	 System.out.println("C: " + qualifiedName);
         }

         // We push the new node on the stack of Elements, or the enclosing parent if there is none.
         elementsStack.push(newNode != null ? newNode : curNode);

         if (newNode != null) {
        	 // The parent is set to curNode before curNode moves down; for a nodeclass or network
        	 // placeholder this is the enclosing node, not the nodeclass or network.
        	 newNode.setParent(curNode);    // sets the parent attribute of the new node.
        	 curNode = newNode;
         }

         // The next text will be for the text of THIS element.
         elementTextString.push(""); // the next text characters that we get will be appended to this slot in the stack.
         if (attrNode == null) attrNode = newNode;
         for (int i = 0; i < numAttributes; i++) {
             if(attrNode != null) {
                 // All raw attributes are copied after the defaults, so a value given in the file
                 // replaces a default such as "Missing" or "blank1".
                 attrNode.setAttr(attributes.getQName(i), attributes.getValue(i));
                 if(attributes.getQName(i).equals("id")) {
                     lastIdAttrValue = attributes.getValue(i);
                 }
             }
         }
         // fName is set from the src attribute but not used.
         String fName="";
         for (int i = 0; i < numAttributes; i++) {
      	   if(curNode != null && attributes.getQName(i).equals("src")) {
      		 fName = attributes.getValue(i);
      	   }
         }


    } // end startElement


    public void endElement(String namespaceUri, String localName,
                              String qualifiedName)
                       throws SAXException {

    	// This pops the entry pushed by the matching startElement, which may be the enclosing parent.
    	elementsStack.pop();   // drop the element just ended


    	// After the outermost element ends, the stack is empty and curNode keeps its last value.
    	if (!elementsStack.isEmpty()){
    		curNode = elementsStack.top();       // now, curNode is the new top.
    	}
    }


    /**
     * The third argument is the length of the chunk, as SAX defines it, not an end index. SAX may
     * split one text run into several calls, so chunks are appended.
     */
    public void characters(char[] chars, int startIndex, int endIndex)  {
         String data = new String(chars, startIndex, endIndex);
         // This appends to the innermost open element's slot; it throws "Stack underflow" if text
         // arrives before any element.
         elementTextString.append(data);   // adds a load of chars to the text associated with this element in the stack.
         StringTokenizer tok = new StringTokenizer(data);
         if (tok.hasMoreTokens()) {
             if(tok.hasMoreTokens()){
             }
         }
    }


    ////
    //// This is our 'OWN' Stack that we built.
    ////
    public class Stack<Item> implements Iterable<Item> {
        private int N;                // size of the stack
        private Node first = null;  // top of stack

        // helper linked list class
        private class Node {
            private Item item;
            private Node next;
        }

        public Stack()  {   N = 0;    }

        /**
         * Emptiness is judged by the link, not by N, so pushing null items still counts as
         * non-empty.
         */
        public boolean isEmpty() {   return first == null;    }

        public int size() {   return N;   }

        public void push(Item item) {
            Node oldfirst = first;
            first = new Node();
            first.item = item;
            first.next = oldfirst;
            N++;
        }

        public Item pop() {
            if (isEmpty()) throw new  RuntimeException("Stack underflow");
            Item item = first.item;
            first = first.next;
            N--;
            return item;
        }

        public Item top()  {
            if (isEmpty()) throw new  RuntimeException("Stack underflow");
            return first.item;
        }

        /**
         * Only valid when Item is String; the top item is replaced by the concatenation.
         */
        public void append(String addStr) {
            if (isEmpty()) throw new  RuntimeException("Stack underflow");
            String curStr = (String) first.item;
            // A null top item would be turned into the text "null" followed by addStr.
            String newStr = curStr + addStr;
            first.item = (Item) newStr;
        }


        public String toString() {
            String s ="";
            for (Node x = first; x != null; x = x.next) {
                s += x.item+", ";
            }
            return "[ "+s+"]";
         }

         public Iterator<Item> iterator() { return new  StackIterator();  }

        /**
         * Walks the items from top to bottom.
         */
        private class  StackIterator implements Iterator<Item> {
            private Node current = first;
            public boolean hasNext()  { return current != null;                    }
            public void remove()      { throw new UnsupportedOperationException();  }
            public Item next() {
                if (!hasNext()) throw new NoSuchElementException();
                Item item = current.item;
                current = current.next;
                return item;
            }
        }
    }  ///////// end our defined Stack ///////////////////////




} // end class
