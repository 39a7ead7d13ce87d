package edu.cmu.casos.parser;

/**
 * Reader for the Facebook server. The server interface it talked to no longer exists, so it
 * yields no rows (the base format's getNext returns false).
 */
class formatFacebookServer extends CasosParserFormatIn
{
	/**
	 * Only the type names are given; open and getNext come from the base format.
	 */
	public String getInType(){ return "TRANSACTION";}
	public String getNodeType(){return "Facebook";}
}
