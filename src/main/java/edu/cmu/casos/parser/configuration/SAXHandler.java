package edu.cmu.casos.parser.configuration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds an AnyNode tree from SAX events. The casosCemap element becomes the root returned by
 * getCasosCemapConfiguration.
 */
public class SAXHandler extends DefaultHandler {

    CasosCemapConfiguration curCasosCemapConfiguration;
    AnyNode curNode;
    /**
     * The two stacks are pushed in startElement and popped in endElement in step, one entry per
     * open element.
     */
    Stack<AnyNode> elementsStack;
    Stack<String> elementTextString;
    String lastIdAttrValue = "";
    /**
     * Last table, template or resourceLocatorSet started; it stays set after that element ends,
     * until the next such element starts.
     */
    AnyNode currentHomeNode = null;
    CasosCemapConfiguration x = null;

    // Linked-list based stack
    public class Stack<Item> implements Iterable<Item> {
        private int N;               // size of the stack
        private Node first = null;    // top of stack

        // helper linked list class
        private class Node {
            private Item item;
            private Node next;
        }

        /**
         * Create an empty stack.
         */
        public Stack() {
            first = null;
            N = 0;
        }

        /**
         * Is the stack empty?
         */
        public boolean isEmpty() {
            return first == null;
        }

        /**
         * Number of items in the stack.
         */
        public int size() {
            return N;
        }

        /**
         * Add an item.
         */
        public void push(Item item) {
            Node oldfirst = first;
            first = new Node();
            first.item = item;
            first.next = oldfirst;
            N++;
        }

        /**
         * Remove an item.
         */
        public Item pop() {
            if (isEmpty()) throw new RuntimeException("Stack underflow");
            Item item = first.item;        // save item to return
            first = first.next;            // delete first node
            N--;
            return item;                   // return the saved item
        }

        /**
         * Top.
         */
        public Item top() {
            if (isEmpty()) throw new RuntimeException("Stack underflow");
            return first.item;
        }

        /**
         * Append to top item, expected to be a String only.
         */
        public void append(String addStr) {
            if (isEmpty()) throw new RuntimeException("Stack underflow");
            String curStr = (String) first.item;
            String newStr = curStr + addStr;
            first.item = (Item) newStr;
        }


        /**
         * Return string representation.
         */
        public String toString() {
            String s = "";
            for (Node x = first; x != null; x = x.next) {
                s += x.item + ", ";
            }
            s = "[ " + s + "]";
            return s;
        }

        /**
         * Return an iterator to this stack that iterates through the items
         * in LIFO order.
         */
        public Iterator<Item> iterator() {
            return new StackIterator();
        }

        // an iterator, doesn't implement remove() since it's optional
        private class StackIterator implements Iterator<Item> {
            /**
             * Walks from the top as it was when the iterator was created.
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

    /**
     * Return the structure of the CasosCemapConfiguration.
     */
    public CasosCemapConfiguration getCasosCemapConfiguration() {
        return curCasosCemapConfiguration;
    }

    /**
     * Event handler of the event of the beginning
     * of the document scanning.
     */
    public void startDocument() {
        System.out.println("Start Document");
        // Fresh stacks for each document, so a reused handler starts empty. curNode is null here,
        // and every branch but casosCemap calls curNode.addChild, so a document whose first
        // element is not casosCemap fails with NullPointerException.
        elementsStack = new Stack<AnyNode>();
        elementTextString = new Stack<String>();
        curNode = null;
    }
    /**
     * Event handler of the event of the end
     * of the document scanning.
     */
    public void endDocument() {
        System.out.println("End Document");
    }
    /**
     * Event handler of the event of the element start.
     *
     * @param namespaceUri     the namespace of the element;
     *                         an empty string if no namespace exists
     * @param localName        the local tag's name;
     *                         an empty string if the application is
     *                         not namespace-aware
     * @param qualifiedName    the qualified name, with the prefix
     *                         prepended to the local tag name
     * @param attributes       list of tag's attributes
     */
    private int indentation = 0;

    /**
     * Creates a node for the tag, attaches it under curNode and makes it the new curNode.
     */
    public void startElement(String namespaceUri, String localName,
                             String qualifiedName, Attributes attributes) throws SAXException {
        indent(indentation);
        int numAttributes = attributes.getLength();
        if (numAttributes > 0) {
            for (int i = 0; i < numAttributes; i++) {
            }
        }
        indentation = indentation + 2;

        AnyNode newNode = null;
        Boolean acceptFields = true;

        // Only casosCemap is created without a parent; each one replaces the root kept for
        // getCasosCemapConfiguration.
        if (qualifiedName.equals("casosCemap")) {
            newNode = new CasosCemapConfiguration();;

            // Root of Tree
            curCasosCemapConfiguration = ((CasosCemapConfiguration) newNode);
        } else if (qualifiedName.equals("tablesets")) {
            newNode =  (Tablesets) curNode.addChild(new Tablesets());
        } else if (qualifiedName.equals("tableset")) {
            newNode =  (Tableset) curNode.addChild(new Tableset());
        } else if (qualifiedName.equals("tables")) {
            newNode =  (Tables) curNode.addChild(new Tables());
        } else if (qualifiedName.equals("table")) {
            // table, template and resourceLocatorSet become the home node recorded by nested nodes
            // created after them.
            newNode =  (Table) curNode.addChild(new Table());
            // Set home node for all new sub-children
            currentHomeNode = newNode;
        } else if (qualifiedName.equals("templates")) {
            newNode =  (Templates) curNode.addChild(new Templates());
        } else if (qualifiedName.equals("template")) {
            newNode =  (Template) curNode.addChild(new Template());
            currentHomeNode = newNode;
        } else if (qualifiedName.equals("outForm")) {
            newNode =  (OutForm) curNode.addChild(new OutForm());
            newNode.setHomeNode( currentHomeNode );
        } else if (qualifiedName.equals("mappings")) {
            newNode =  (Mappings) curNode.addChild(new Mappings());
            newNode.setHomeNode( currentHomeNode );
        } else if (qualifiedName.equals("fields")) {
            newNode =  (Fields) curNode.addChild(new Fields());
            acceptFields = false;
            newNode.setHomeNode( currentHomeNode );
        } else if (qualifiedName.equals("field")) {
            newNode =  (Field) curNode.addChild(new Field());
            acceptFields = false;
            newNode.setHomeNode( currentHomeNode );
        } else if (qualifiedName.equals("columns")) {
            newNode =  (Columns) curNode.addChild(new Columns());
            newNode.setHomeNode( currentHomeNode );
        } else if (qualifiedName.equals("column")) {
            newNode = (Column) curNode.addChild(new Column());
            newNode.setHomeNode( currentHomeNode );

        } else if (qualifiedName.equals("resourceLocators")) {
            newNode = (ResourceLocators) curNode.addChild(new ResourceLocators());
        } else if (qualifiedName.equals("resourceLocatorSet")) {
            newNode = (ResourceLocatorSet) curNode.addChild(new ResourceLocatorSet());
            currentHomeNode = newNode;
        } else if (qualifiedName.equals("resourceLocatorFolder")) {
            newNode =  (ResourceLocatorFolder) curNode.addChild(new ResourceLocatorFolder());
            newNode.setHomeNode( currentHomeNode );
        } else if (qualifiedName.equals("resourceLocatorFile")) {
            newNode =  (ResourceLocatorFile) curNode.addChild(new ResourceLocatorFile());
            newNode.setHomeNode( currentHomeNode );

        // this the generic catch-all
        } else {
            // Any unknown tag becomes a generic AnyNode that keeps the tag name as written.
            newNode = (AnyNode) curNode.addChild(new AnyNode());
            newNode.setTagName(qualifiedName);
            newNode.setHomeNode( currentHomeNode );
        }

        // Pushed before curNode moves, so endElement can pop it and restore the enclosing element
        // as curNode.
        elementsStack.push(newNode);
        // Set parent first
        if (newNode != null ) newNode.setParent( curNode) ;
        // Make current newNode the current node
        curNode = newNode;
        // Empty text buffer for this element; characters appends to it until endElement pops it.
        elementTextString.push("");
        for (int i=0; i<numAttributes; i++) {
            if (curNode != null ){
                curNode.setAttr(attributes.getQName(i), attributes.getValue(i));
                // Holds the id of the most recent element with an id, across the whole document.
                if (attributes.getQName(i).equals("id") == true ){
                    lastIdAttrValue = attributes.getValue(i);
                }
            }
        }

        // In case of an import, handle this thing
        String fName = "";
        // If src appears more than once the last value is used.
        for (int i=0; i<numAttributes; i++) {
            if (curNode != null && attributes.getQName(i).equals("src") == true ){
                fName = attributes.getValue(i);
            }
        }
        if ( fName.isEmpty() == false ) {
            System.out.println("SRC HANDLING:" + fName);
            // The src file is parsed recursively as a full configuration; its node at child 2 of
            // the root, then child 1 of that, supplies the children copied here.
            CasosCemapConfiguration ec = ConfigurationParser.buildFromXMLFile(fName);
            // The imported node is located by fixed sequence numbers
            HashMap children = ec.getChildBySeqNum(2).getChildBySeqNum(1).getChildren();
            ec.getChildBySeqNum(2).getChildBySeqNum(1).getFldsHash();

            System.out.println("SRC CURNODE:" + curNode.toXML());
            // Append children to current curNode
            curNode.setChildren(children);
            curNode.setChildrenFieldsImported(true);

            // Set parent
            Set cList = children.keySet();
            Iterator iter = cList.iterator();
            while( iter.hasNext() ){
                Object k = iter.next();
                AnyNode v = (AnyNode)children.get(k);
                v.setParent(curNode);
            }


            System.out.println("SRC CHILD:" + ec.getChildBySeqNum(2).getChildBySeqNum(1).toXML());
        }



    }
    /**
     * Event handler of the event of the element end.
     *
     * @param namespaceUri     the namespace of the element;
     *                         an empty string if no namespace exists
     * @param localName        the local tag's name;
     *                         an empty string if the application is
     *                         not namespace-aware
     * @param qualifiedName    the qualified name, with the prefix
     *                         prepended to the local tag name
     */
    public void endElement(String namespaceUri, String localName,
                           String qualifiedName) throws SAXException {
        // Undoes the increment made in startElement for this element.
        indentation = indentation - 2;
        indent(indentation);
        // now add the child to the current node.
        String textVal = elementTextString.pop();
        if ( curNode != null ) curNode.appendToXMLTagValue(textVal);

        elementsStack.pop();
        // After the root closes the stack is empty and curNode stays on the root.
        if ( !(elementsStack.isEmpty()) ) {
            curNode = elementsStack.top();
        }
    }
    /**
     * Event handler of the text event between tags.
     *
     * @param chars                character array with characters
     * @param startIndex           starting index of characters to read
     * @param endIndex             number of characters to read
     */
    public void characters(char[] chars, int startIndex,
                           int endIndex) {
        // The third argument is a count of characters from startIndex, as SAX passes it, not an
        // end index.
        String data = new String(chars, startIndex, endIndex);
        // SAX may split one text run into several calls, so the text is appended rather than
        // replaced.
        elementTextString.append(data);
        // Lump the data together
        StringTokenizer tok = new StringTokenizer(data);
        if ( tok.hasMoreTokens() ) {
            indent(indentation);
            if ( tok.hasMoreTokens() ) {
            }
        }
    }
    private void indent(int indentation) {
        for (int i=0; i<indentation; i++) {
        }
    }

}
