package edu.cmu.casos.parser;

/** Reads delimited rows that a web service returns at the tableset's InputFile URL (see formatCharDelimitedTableset). */
class formatWebServiceTableset extends formatCharDelimitedTableset
{
}
