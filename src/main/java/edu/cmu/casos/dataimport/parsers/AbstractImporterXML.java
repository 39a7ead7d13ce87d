/*
 * Parses an XML file with MetaMatrixSax using the caller's SAX handler. It records parse errors
 * and a missing file as the importer's error message instead of throwing.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.dynetml.MetaMatrixSax;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractImporterXML<T> extends AbstractImporter<T> {

	protected void doParsing(String filename, DefaultHandler handler){
		MetaMatrixSax.ErrorProcessor handler2 = new MetaMatrixSax.ErrorProcessor();
		try {
			MetaMatrixSax.parse(filename, new FileInputStream(filename), handler, handler2);
			// Errors gathered by the error processor during parsing are copied into the importer,
			// so isError reports them afterwards.
			if (handler2.isError()) {
			   // record the error message
			   setErrorMessage(handler2.getErrorMessage());
			}
		} catch (FileNotFoundException e) {
			// A missing file becomes an error message, so callers must check isError rather than
			// rely on an exception.
			setErrorMessage("File not found: " + filename); 
		}
	}
}
