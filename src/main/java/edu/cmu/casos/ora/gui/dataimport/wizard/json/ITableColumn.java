/*
 * Describes a table column by its header text, identifier and model index.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.json;

public interface ITableColumn {
    public String toString();

    public String getId();

    public int getIndex();
}
