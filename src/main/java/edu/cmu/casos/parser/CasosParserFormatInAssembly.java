package edu.cmu.casos.parser;

/**
 * Input format of the "ASSEMBLY" kind: the data store loads each table on its own through
 * loadTable(command, table) instead of reading messages one by one.
 */
public class CasosParserFormatInAssembly extends CasosParserFormatIn {

	/**
	 * Constant type name for this input format; it never depends on instance state.
	 */
	public String getInType() {
		return "ASSEMBLY";
	}
}
