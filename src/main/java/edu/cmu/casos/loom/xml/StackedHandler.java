package edu.cmu.casos.loom.xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that hands the elements inside its own element to a child handler pushed on it;
 * the child pops itself from its parent when its element ends.
 */
public abstract class StackedHandler extends DefaultHandler implements StackableContentHandler {
  protected StackableContentHandler parentHandler;
  protected ContentHandler childHandler;

  /**
   * A new push replaces the current child without popping it.
   */
  public void pushHandler(ContentHandler ch) {
    childHandler = ch;
    // Only stackable children get this handler as parent, so only they can pop themselves.
    if (ch instanceof StackableContentHandler)
      ((StackableContentHandler) ch).setParentHandler(this);
  }

  public void popHandler() {
    childHandler = null;
  }

  public void setParentHandler(StackableContentHandler handler) {
    parentHandler = handler;
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    // Text goes to the child while one is pushed; otherwise it is dropped here.
    if (childHandler != null) childHandler.characters(ch, start, length);
  }
}
