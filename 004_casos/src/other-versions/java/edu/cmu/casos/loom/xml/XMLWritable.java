/*
 * Lets an object write itself as XML through a SAX DataWriter.
 */
package edu.cmu.casos.loom.xml;

import com.megginson.sax.DataWriter;

import org.xml.sax.SAXException;

public interface XMLWritable {

	public void writeXML(DataWriter data) throws SAXException;
	
}
