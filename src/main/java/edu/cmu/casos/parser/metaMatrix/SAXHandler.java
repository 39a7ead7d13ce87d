/*
 * Builds a tree of AnyNode objects from SAX events for a dynamic network document, and
 * getDynamicNetwork returns its root. startElement creates a node for each recognised tag and
 * pushes it, with an empty text buffer, onto two parallel stacks. characters appends text to the
 * top buffer, and endElement pops both stacks, gives the text to the node and moves curNode back
 * to the enclosing node. A third stack tracks the node that collects field values, and a src
 * attribute splices in children from another parsed file. startDocument must run first, since it
 * creates the stacks.
 */
package edu.cmu.casos.parser.metaMatrix;

import edu.cmu.casos.parser.configuration.CasosCemapConfiguration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXHandler extends DefaultHandler {

   /**
    * Root node, replaced each time a DynamicNetwork element starts.
    */
   DynamicNetwork curDynamicNetwork;
   AnyNode curNode;
   /**
    * Holds one entry per open element, null for tags that produced no node, so each pop in
    * endElement matches a push.
    */
   Stack<AnyNode> elementsStack;
   /**
    * Nodes that receive field values. Each created node is pushed when it starts and popped when
    * it closes.
    */
   Stack<AnyNode> fieldElementParentStack;
   Stack<String> elementTextString;

   /**
    * Id from the most recent id attribute on an element that produced a node. It is the key for
    * field values stored in endElement.
    */
   String lastIdAttrValue = "";

    public DynamicNetwork getDynamicNetwork(){
         return this.curDynamicNetwork;
     }; 



    private int indentation = 0;
    CasosCemapConfiguration x = null;


    /**
     * Resets the stacks and curNode so a reused handler starts empty; the other handlers use the
     * stacks without null checks.
     */
    public void startDocument() {

        System.out.println("Start Document");

        // initialize  stacks
        this.elementsStack = new Stack<AnyNode>();
        this.fieldElementParentStack = new Stack<AnyNode>();
        this.elementTextString = new Stack<String>();

        this.curNode = null;


    }

    public void endDocument() {
        System.out.println("End Document");
    }

    public void startElement(String namespaceUri, String localName, String qualifiedName, Attributes attributes) throws SAXException {

        indent(indentation);

        int numAttributes = attributes.getLength();
        if (numAttributes > 0) {
            for (int i = 0; i < numAttributes; i++) {
            };
        };
        indentation += 2;
        // ---- my code is here -----

        AnyNode newNode = null;
	Boolean acceptFields = true;

	// Only DynamicNetwork produces a node. Any other tag leaves newNode null, and curNode stays
	// null until that element ends, so its attributes and text are not recorded.
	if (qualifiedName.equals("DynamicNetwork")) {
           newNode = new DynamicNetwork();
           this.curDynamicNetwork = ((DynamicNetwork)newNode);
	} 

        if (newNode == null) {
            System.out.println("ElementNotFound: " + qualifiedName);
         };

        // Pushed even when null, keeping one entry per open element.
        this.elementsStack.push(newNode);

        if(newNode!=null) newNode.setParent(this.curNode);


        this.curNode = newNode;

	this.elementTextString.push("");

        for (int i = 0; i < numAttributes; i++) {
            if(this.curNode!=null){
	      this.curNode.setAttr(attributes.getQName(i),attributes.getValue(i));
              if(attributes.getQName(i).equals("id")) this.lastIdAttrValue = attributes.getValue(i);
	    };
                
        };
	// acceptFields is never changed in this method, so the test reduces to whether a node was
	// created.
	if( acceptFields & newNode != null )  this.fieldElementParentStack.push(newNode);

        String fName = "";
        for (int i = 0; i < numAttributes; i++) {
            if(this.curNode!=null)
               if(attributes.getQName(i).equals("src")) fName = attributes.getValue(i);
        };
        // A src attribute on a created node imports another file. The file is parsed recursively,
        // and the node at child 2 of its root, then child 1 of that, supplies the children and
        // field map copied onto curNode.
        if ( !fName.isEmpty() ) {
	        System.out.println ("SRC HANDLING:" + fName);
	        DynamicNetwork ec = MetaMatrixParser.buildFromXMLFile(fName);
                AnyNode srcParent = (ec == null) ? null : ec.getChildBySeqNum(2);
                AnyNode srcNode = (srcParent == null) ? null : srcParent.getChildBySeqNum(1);
                // If the parse gives no root or either child is missing, the import is skipped.
                if (srcNode == null) return;
                HashMap children =  srcNode.getChildren();
                HashMap fields =  srcNode.getFldsHash();
	        System.out.println ("SRC CURNODE:" + this.curNode.toXML());
	        this.curNode.setChildren(children);
                this.curNode.setFldsHash(fields);
                this.curNode.setChildrenFieldsImported(true);

                // Imported children are re-parented to curNode so parent links stay within this
                // tree.
                Set cList = children.keySet();
                Iterator iter = cList.iterator();
                while(iter.hasNext()){
                       Object k = iter.next();
                       AnyNode v = (AnyNode)children.get(k);
                       v.setParent(this.curNode);
                };
	        System.out.println ("SRC CHILD:" + srcNode.toXML());
 
      };


        // ---- end of my code ----

    }

    public void endElement(String namespaceUri, String localName, String qualifiedName) throws SAXException {
        indentation -= 2;
        indent(indentation);
        // ---- my code is here -----
	String textVal = this.elementTextString.pop(); // get element's enclosed string
        if(this.curNode!=null){
	        this.curNode.appendToXMLTagValue(textVal);
	}	

	AnyNode closedNode = this.elementsStack.pop();

        // Restores the enclosing element's node, which may be null. After the root closes the
        // stack is empty, and curNode stays on the root.
        if(!this.elementsStack.isEmpty()) this.curNode = this.elementsStack.top();

	if( !this.fieldElementParentStack.isEmpty() ) {

	        // A closing field tag stores its text on the top field node, keyed by lastIdAttrValue.
	        // For example, text 5 with last id n1 sets field n1 to 5.
	        if(qualifiedName.equals("field")){
                          AnyNode fldNode = this.fieldElementParentStack.top();
	                  fldNode.setFld(this.lastIdAttrValue,textVal);
                 };

	        // field and fields leave the top node in place. Any other element that created a node
	        // pops the entry its start pushed.
	        if( qualifiedName.equals("fields")  |  qualifiedName.equals("field") ){
                        // This Do Nothing
	        }else if (closedNode != null) {
                    this.fieldElementParentStack.pop();
               };
	}

        // ---- end of my code ----

    }

    public void characters(char[] chars, int startIndex, int endIndex) {


        // The third argument is a character count from startIndex, not an end index. The text is
        // appended because SAX may split one run across several calls.
        String data = new String(chars, startIndex, endIndex);

        // ---- my code is here -----
	this.elementTextString.append(data);
        // ---- end of my code ----


        StringTokenizer tok = new StringTokenizer(data);
        if (tok.hasMoreTokens()) {
            indent(indentation);
            if (tok.hasMoreTokens()) {
            }

        }
    }

    private void indent(int indentation) {

        for (int i = 0; i < indentation; i++) {
        }
    }

    /**
     * Linked-list stack whose push, pop and top all work at the head in constant time.
     */
    public class Stack<Item> implements Iterable<Item>{
        private Node first;    // top of stack
        private int N;         // size of the stack

        // helper linked list class
        private class Node {
            private Item item;
            private Node next;
        }
    
        /**
         * Initializes an empty stack.
         */
        public Stack() {
            first = null;
            N = 0;
        }

        /**
         * Is this stack empty?
         */
        public boolean isEmpty() {
            return first == null;
        }

        /**
         * Returns the number of elements in the stack.
         */
        public int size() {
            return N;
        }

       /**
         * Adds the item to this stack.
         */
        public void push(Item item) {
            Node oldfirst = first;
            first = new Node();
            first.item = item;
            first.next = oldfirst;
            N++;
        }

        /**
         * Removes and returns the item most recently added to this stack.
         * @throws RuntimeException if this stack is empty
         */
        public Item pop() {
            if (isEmpty()) throw new RuntimeException("Stack underflow");

            Item item = first.item;        // save item to return
            first = first.next;            // delete first node
            N--;
            return item;                   // return the saved item
        }

        public Item top() {
            if (isEmpty()) throw new RuntimeException("Stack underflow");
            return first.item;
        }

        /**
         * Concatenates onto the top item in place. It is meant only for the String stack, since it
         * casts the top item to String.
         */
        public void append(String addStr) {
            if (isEmpty()) throw new RuntimeException("Stack underflow");
            String curStr = (String)first.item;
            String newStr = curStr + addStr;
            first.item = (Item) newStr;
            
        }

        /**
         * Returns a string representation of this stack.
         */
        public String toString() {
            String s = "";
             for (Node x = first; x != null; x = x.next) {
                s += x.item + ", ";
            }
            return "[ " + s + "]";
        }

        public Iterator<Item> iterator() {
            return new StackIterator();
        }

        // an iterator; remove() is not supported
        private class StackIterator implements Iterator<Item> {
            /**
             * Starts from the top as it was when the iterator was made and walks toward the
             * bottom.
             */
            private Node current = first;

            public boolean hasNext() {
                return current != null;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }

            public Item next() {
                if (!hasNext()) throw new NoSuchElementException();
                Item item = current.item;
                current = current.next;
                return item;
            }
        }
    } 


}
