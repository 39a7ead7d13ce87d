package edu.cmu.casos.parser;

/** Reads a mail server's message-tracking log, one delimited line a record (see formatCharDelimitedTableset). */
class formatMicroSoftOutlookServerLogFileTableset extends formatCharDelimitedTableset
{
}
