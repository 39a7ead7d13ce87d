/*
 * SAX ContentHandler that nests: parents push child handlers, and finished children pop back.
 */
package edu.cmu.casos.loom.xml;

import org.xml.sax.ContentHandler;

public interface StackableContentHandler extends ContentHandler {

  public void pushHandler(ContentHandler ch);

  public void popHandler();

  public void setParentHandler(StackableContentHandler handler);
}
