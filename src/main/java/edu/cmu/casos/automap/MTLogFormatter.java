/*
 * Formats log records for a CSV warnings log: each record becomes its message plus a newline,
 * under a fixed header row and with no trailer.
 */
package edu.cmu.casos.automap;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class MTLogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		StringBuffer buff = new StringBuffer(1000);
		buff.append(record.getMessage() + "\n");
		

		return buff.toString();
	}

	@Override
	public String getHead(Handler h) {
		return "Warning Type,ConceptFrom,ConceptTo,MetaOntology,Rejected,Thesaurus\n";
	}

	@Override
	public String getTail(Handler h) {
		return "";
	}

}
