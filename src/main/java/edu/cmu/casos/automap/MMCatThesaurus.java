package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class MMCatThesaurus
{
  /** 
   * line separator
   */ 
  private String sep; 

  /** 
   * hash table holding entries from thesaurus; keys are possible conceptFrom, 
   * values are corresponding metaName-s in a vector 
   */
  private Hashtable<String, Collection> mMcatThesHt;

  /** 
   * mMCatThesaurus catThesaurus changes listeners array
   */ 
  private Vector<MMCatThesChangeListener> mMCatThesChangeListeners = new Vector<MMCatThesChangeListener>();

  /** 
   * path to the mmCategories file
   */ 
  public String mmThesPath = "";
  
  /**
   * creates a new hashtable to hold entries from mmCategories file
   */
  public MMCatThesaurus()
  {
    mMcatThesHt = new Hashtable<String, Collection>();
    sep = System.getProperty("line.separator");
  }
  
  @Override
  public Object clone()
  {
    MMCatThesaurus mMCatThesaurus = new MMCatThesaurus();
    try
    {
      mMCatThesaurus.sep = sep;
      mMCatThesaurus.mMCatThesChangeListeners = new Vector<MMCatThesChangeListener>();
      // The copy shares the same listener objects, so both thesauri notify the same listeners.
      mMCatThesaurus.mMCatThesChangeListeners.addAll(mMCatThesChangeListeners); // add the references
      mMCatThesaurus.mmThesPath = mmThesPath;
      
      mMCatThesaurus.mMcatThesHt = new Hashtable<String, Collection>(); // create a new one, do not use the old reference
      // A new table, but the Collection values are shared. Editing a value list in one thesaurus
      // also changes it in the other.
      mMCatThesaurus.mMcatThesHt.putAll(mMcatThesHt);
    }
    catch(Exception e)
    {
      TM.ass(this.getClass().getName() + ".clone() error: " + e);
    }
    return mMCatThesaurus;
  }
 
  public void addLine(String key, Collection value)
  {
    // Does not notify listeners, unlike setMMCatThesEntries and clear.
    mMcatThesHt.put(key, value);
  }
  
  public void setMMCatThesEntries(Hashtable<String, Collection> mMCatThesHt) 
  {
    Hashtable<String, Collection> tmp = new Hashtable<String, Collection>();
    // Only the table is copied. The value collections are still shared with the caller's table.
    tmp.putAll(mMCatThesHt); // copy the elements refer by the same Collection
    this.mMcatThesHt = tmp;
    
    propagateChange();
  }
  
  /**
   * Returns a Hashtable with the current entries, ready to be used in a table.
   */
  public Hashtable<String, Collection> getEntries()
  {
    // Returns the live table, so changes made by the caller bypass listener notification.
    return mMcatThesHt;
  }
  
  public Collection translateConceptIntoMMCat(String concept)
  {
    return mMcatThesHt.get(concept);
  }
  
  
  public void printContent()
  {
    Enumeration en = mMcatThesHt.keys();
    while (en.hasMoreElements())
    {
      String key = (String) en.nextElement();
    }
  }
  
  /**
   * add a mMCat change listener (graph) 
   * @param listener the new listener
   */
  public void addmMCatThesChangeListener(MMCatThesChangeListener listener) 
  {
    // The same listener is never registered twice, so it is notified once per change.
    if(!mMCatThesChangeListeners.contains(listener))
    mMCatThesChangeListeners.add(listener);
  }

  /**
   * remove a mMCat change listener (graph)
   * @param listener the listener to remove
   */
  public void removemMCatThesChangeListener(MMCatThesChangeListener listener) 
  {
    mMCatThesChangeListeners.remove(listener);
  }

  /** 
   * propagate changes to catThesChangeListeners (graph)
   */ 
  private void propagateChange() 
  {
    for (MMCatThesChangeListener mMCatThesChangeListener : mMCatThesChangeListeners) 
    {
      mMCatThesChangeListener.mMCatThesChanged();
    }
  }
  
  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer(1000);
    Enumeration en = mMcatThesHt.keys();
    Object key = null;
    
    sb.append("MMCatThesaurus Entries:");
    sb.append("\n");
    
    while (en.hasMoreElements())
    {
      key = en.nextElement();
      
      sb.append(key);
      sb.append(";");
      sb.append(mMcatThesHt.get(key));
      sb.append("\n");
    }
    return this.getClass() + " " + sb.toString();
  }

  /** 
   * read in a file and replace all existing entries with its entries
   */
  public void loadFromFile(String f)
  {
    // set file path
    mmThesPath = f;
    
    StringBuffer sb = new StringBuffer();
    try
    {
      LineNumberReader br = new LineNumberReader(new BufferedReader(new FileReader(f)));
      String line = "";
      
      // clear the old entries; just like class constructor
      mMcatThesHt.clear();
      
      while ((line = br.readLine()) != null)
      {
        StringTokenizer st = new StringTokenizer(line, ",", false);
        if (st.hasMoreTokens())
        {
          // Keys are trimmed and lowercased. A repeated concept on a later line replaces the
          // earlier one.
          String conceptFrom = st.nextToken().trim().toLowerCase();
          Collection metaNames = new Vector();
          while (st.hasMoreTokens())
          {
            // Lines are split on commas with no quote handling, so a quoted value containing a
            // comma is split.
            String nextMetaName = st.nextToken().trim().toLowerCase();
            // skip empty meta names
            if(nextMetaName.length() > 0)
            {
              metaNames.add(nextMetaName);
            }
          }
          mMcatThesHt.put(conceptFrom, metaNames);
        }
        
        sb.append(line);
        sb.append(sep);
      }
      br.close();

    }
    catch (Exception e)
    {
      TM.ass(this.getClass() + ".loadFromFile() error: " + e);
      e.printStackTrace();
    }
  } 
  
  /** read the MMCategory info from a file; only entries whose conceptFrom is
   * already in the thesaurus are replaced, all other lines are ignored
   */
  public void getSettingsFromFile(String f)
  {
    // set file path
    mmThesPath = f;
    
    StringBuffer sb = new StringBuffer();

    try
    {
      LineNumberReader br = new LineNumberReader(new BufferedReader(new FileReader(f)));
      String line = "";

      while ((line = br.readLine()) != null)
      {
        StringTokenizer st = new StringTokenizer(line, ",", false);

        if (st.hasMoreTokens())
        {
          String conceptFrom = st.nextToken().trim().toLowerCase();

          Collection metaNames = new Vector();
          while (st.hasMoreTokens())
          {
            // Unlike loadFromFile, empty meta names are kept here.
            metaNames.add(st.nextToken().trim().toLowerCase());
          }

          // only replace entries if there is a similar entry in the thesaurus
          if (mMcatThesHt.containsKey(conceptFrom))
          {
            mMcatThesHt.put(conceptFrom, metaNames);
          }

        }
        
        sb.append(line);
        sb.append(sep);
      }
      br.close();

      /** notify others on category changes (graph) */
      propagateChange();

    } 
    catch (Exception e)
    {
      TM.ass(this.getClass() + ".loadFromFile() error: " + e);
    }
  } // end of getSettingsFromFile()
  
  public Collection getDistinctCategories()
  {
    // Starts from the default categories, then adds any other meta name once, keeping order.
    Collection distinctCategories = getCategoriesFromSettings();
    Enumeration categories = mMcatThesHt.elements();

    while (categories.hasMoreElements())
    {
      Collection currentCategories = (Collection) categories.nextElement();
      Iterator catIt = currentCategories.iterator();
      while (catIt.hasNext())
      {
        Object next = catIt.next();
        if (!distinctCategories.contains(next))
        {
          distinctCategories.add(next);
        }
      }
    }
    return distinctCategories;
  }

  /** overwrite existing file with thesaurus entries; non-existing file will
  * be created */
  public void saveInFile(String aFileName)
  {
    // Builds the text twice, once for this log call and once for the file.
    TM.ass(this.getClass() + ".saveInFile() text: " + getAsTextRepresentation());

    try
    {
      FileOutputStream aFos = new FileOutputStream(aFileName);
      PrintWriter aPw = new PrintWriter(aFos);

      aPw.print(getAsTextRepresentation());
      aPw.close();
      aFos.close();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  } // end of saveInFile()
  
  public String getAsTextRepresentation()
  {
    Enumeration en = mMcatThesHt.keys(); // conceptFrom
    // keys() and elements() of a Hashtable enumerate in matching order when nothing changes in
    // between, so each key pairs with its own value.
    Enumeration values = mMcatThesHt.elements(); // corresponding metaName-s
    StringBuffer sb = new StringBuffer();
    
    sb.append("\"conceptFrom\",\"conceptTo\",\"metaOntology\",\"metaName\"");
    sb.append(sep);

    while(en.hasMoreElements()) // for all entries
    {
      String conceptFrom = ((String)en.nextElement()).trim();
      Collection metaNames = (Collection)values.nextElement();
      
      // quote each metaName
      sb.append("\"" + conceptFrom + "\"");
      sb.append(",");
      // The conceptTo column is the key with spaces turned into underscores.
      sb.append("\"" + conceptFrom.replaceAll(" ", "_") + "\"");  // replace with underscores; required for saving to .csv
      sb.append(",");
      
      Iterator it = metaNames.iterator();
      while(it.hasNext())
      {
        // Meta names are written with no comma between them, so several names join into one field:
        // "a""b".
        sb.append("\"" + ((String)it.next()).trim() + "\"");
      }
      sb.append(sep);
    }
    
    return sb.toString();
  }
  
  public void clear()
  {
    mMcatThesHt.clear();
    propagateChange();
  }
  
  /** 
   * Returns a java.util.Collection of distinct metaNames
   */
  public Collection getCategories()
  {
    Collection distinctCatgories = new HashSet(); // skip duplicates
    Enumeration categories = mMcatThesHt.elements();

    while (categories.hasMoreElements())
    {
      Collection currentCategories = (Collection) categories.nextElement();
      Iterator catIt = currentCategories.iterator();
      while (catIt.hasNext())
      {
        Object next = catIt.next();
        if (!distinctCatgories.contains(next))
        {
          distinctCatgories.add(next);
        }
      }
    }

    return distinctCatgories;
  }
  
  protected void deleteCategories(Collection categories)
  {
    // The value collections are edited in place, so any table sharing them, such as a clone, loses
    // these categories as well. Listeners are not notified.
    Hashtable results = new Hashtable();
    Enumeration keys = mMcatThesHt.keys();
    String key = null;
    
    while(keys.hasMoreElements())
    {
      key = (String)keys.nextElement();
      Collection values = mMcatThesHt.get(key);
      Iterator it = values.iterator();
      
      while(it.hasNext())
      {
        if(categories.contains(it.next()))
        {
          it.remove();
        }
      }
      results.put(key, values);
    }
    this.mMcatThesHt = results;
  }
  
  /** 
   * Returns a Vector holding the default categories
   */

  public Vector<String> getCategoriesFromSettings()
  {
    Vector<String> categories = new Vector<String>();
    
    // The fixed default category list. It is never null, so the check below always passes.
    String mmCategories_ = "knowledge,agent,resource,task,event,organization,location,role,action,attribute,when";
    
    // parse the String to ArrayList
    if (mmCategories_ != null)
    {
      StringTokenizer metaNames = new StringTokenizer(mmCategories_, ",");
      while (metaNames.hasMoreTokens())
      {
        categories.add(metaNames.nextToken().trim());
      }
    }

    return categories;
  } // end of getCategoriesFromSettings()

  public void addAllEntries(MMCatThesaurus copy)
  {
    Enumeration keys = copy.mMcatThesHt.keys();
    
    while(keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      // Shares the other thesaurus's value collections, overwrites keys it already has, and does
      // not notify listeners.
      this.addLine(key, copy.mMcatThesHt.get(key));
    }
  }
} // end of class
