package edu.cmu.casos.ora.gui.mainview.inference;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * An abstract class implementation of a "thesaurus" looked
 * up by inference routines. The entry type and file format
 * are left to subclass implementations.
 */
public abstract class AbstractThesaurus<Entry>
{
    /** The entries contained in this thesaurus. */
    private final List<Entry> entryList = new ArrayList<Entry>();


    /** Returns a new empty entry to be filled with data. */
    public abstract Entry createEntryObject();


    /** Return the entry at the given index.  */
    public Entry getEntry(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside 0 to getSize()-1.
        return entryList.get(index);
    }


    /** Return the entryList. */
    public List<Entry> getEntryList()
    {
        // This is the live backing list, not a copy. Changes made through it alter the thesaurus
        // directly.
        return entryList;
    }


    /** Insert a blank entry at the given index. */
    public void addBlankEntry(int index)
    {
        // The index may equal getSize() to append. Later entries shift up by one.
        entryList.add(index, createEntryObject());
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


    public void removeEntry(int index)
    {
        entryList.remove(index);
    }


    public void addEntry(int index, Entry header)
    {
        entryList.add(index, header);
    }


    public void addEntry(Entry header)
    {
        entryList.add(header);
    }


    /**
     * Reads entries from a delimited text file using the
     * given separator; the type of data is left to the implementation.
     */
    public abstract void load(String filename, char separator) throws Exception;


    /**
     * Saving may write a different format from what load reads. For example, EnhancementThesaurus
     * always writes commas, whatever separator was used to load.
     */
    public abstract void save(String filename) throws FileNotFoundException;
}
