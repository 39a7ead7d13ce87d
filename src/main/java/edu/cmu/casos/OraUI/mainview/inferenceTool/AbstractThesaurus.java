/*
 * Holds an ordered list of thesaurus entries that a table edits row by row and a subclass loads
 * from and saves to a file; subclasses supply the entry type, how a blank entry is made, and the
 * file format.
 */
package edu.cmu.casos.OraUI.mainview.inferenceTool;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractThesaurus<Entry>
{
    /**
     * Row indexes throughout equal positions in this list, and getEntryList hands out the list
     * itself, so edits made through it change the thesaurus directly.
     */
    private final List<Entry> entryList = new ArrayList<Entry>();
    public abstract Entry createEntryObject();

    public Entry getEntry(int row)
    {
        return entryList.get(row);
    }

    public List<Entry> getEntryList()
    {
        return entryList;
    }

    public void addBlankEntry(int row)
    {
        entryList.add(row, createEntryObject());
    }

    public int getSize()
    {
        return entryList.size();
    }

    public boolean isEmpty()
    {
        return entryList.isEmpty();
    }

    public void clear()
    {
        entryList.clear();
    }

    public void removeEntry(int row)
    {
        entryList.remove(row);
    }

    public void addEntry(int index, Entry e)
    {
        entryList.add(index, e);
    }

    public void addEntry(Entry e)
    {
        entryList.add(e);
    }

    public abstract void load(String filename, char delimiter) throws Exception;

    public abstract void save(String filename) throws FileNotFoundException;
}
