package edu.cmu.casos.parser;

/** Reads a mail folder exported by Outlook as comma-separated values (see formatCSVTableset). */
class formatOutlookExportTableset extends formatCSVTableset
{
}
