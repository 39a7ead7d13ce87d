package edu.cmu.casos.dataimport.table.schema;

/**
 * The schema for an input table of data. Represents metadata for how to 
 * convert the text in the table into MetaMatrix objects.
 * 
 *
 */
public interface ITableDataSchema
{
}
