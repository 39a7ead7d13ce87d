package edu.cmu.casos.dataimport.table.script;

/** 
 * Marker interface for table import scripts.
 *
 */
public interface ITableImportScript
{

}
