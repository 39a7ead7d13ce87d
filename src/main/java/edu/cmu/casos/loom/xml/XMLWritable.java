package edu.cmu.casos.loom.xml;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writers for loom XML elements; each implementation emits its whole element, including its
 * children.
 */
public interface XMLWritable {
//	Contract: handler should control all tags from start of parent to end of parent, inclusively.

    /**
     * This function will begin with the parent tag, write the parent and call its children's writeXML methods, then
     * write the end parent tag.
     * @param xsw The XMLStreamWriter which controls IO
     * @throws XMLStreamException
     */
    void writeXML(XMLStreamWriter xsw) throws XMLStreamException;
}
