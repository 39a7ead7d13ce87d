package edu.cmu.casos.automap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class Thesaurus
{
	/**
	 * The line separator splits input lines in addEntries and ends each row in toString.
	 */
	private String sep;

	/** collection of thesaurus entries */
	private final Vector<ThesaurusEntry> vThes=new Vector<ThesaurusEntry>();
	/** the refined thesaurus as a collection of ThesaurusEntries;
	 * in contrast to vThes, transitive chains of entries have been resolved.
	 * This thesaurus is rebuilt from vThes when needed.
	 */
	private final Vector<ThesaurusEntry> vRefinedThes=new Vector<ThesaurusEntry>();
	public String path;
	private Vector<ThesaurusChangeListener> thesChangeListeners=new Vector<ThesaurusChangeListener>();
	/** true if an entry has been added subsequently to calling refineThes */
	private boolean refinementNecessary=true;//i.e. vRefinedThes does not contain the refined thesaurus

	public Thesaurus()
	{
		sep=System.getProperty("line.separator");
	}

	/**
	 * adds a single entry to the thesaurus
	 */
	public void addEntry(String wd1, String wd2)
	{
		ThesaurusEntry te=new ThesaurusEntry(wd1, wd2);
		vThes.add(te);
		propagateThesaurusChanged();
		refinementNecessary=true;

	}

	/**
	 * adds the collection of thesaurus entries of e to the existing collection
	 *
	 * @param e collection of thesaurus entries as string with separator ","
	 */
	public void addEntries(String e)
	{
		// Empty lines are skipped. On each line, only the first two comma fields are used, trimmed
		// and lowercased. For example, " Foo , Bar ,x" becomes ("foo", "bar"). A line with a
		// single field is ignored.
		StringTokenizer st=new StringTokenizer(e, sep, false);
		while (st.hasMoreTokens())
		{
			String tempStr=st.nextToken();
			StringTokenizer stComma=new StringTokenizer(tempStr, ",", false);
			if (stComma.hasMoreTokens())
			{
				String wd1=stComma.nextToken().trim();
				if (stComma.hasMoreTokens())
				{
					String wd2=stComma.nextToken().trim();
					ThesaurusEntry te=new ThesaurusEntry(wd1.toLowerCase(), wd2.toLowerCase());
					vThes.add(te);
				}
			}
		}
		propagateThesaurusChanged();
		refinementNecessary=true;
	}

	/**
	 * replaces the thesaurus by a thesaurus replacement table
	 *
	 * @param thesString thesaurus replacement table
	 */
	public void setEntries(String thesString)
	{
		// Listeners are notified once, by addEntries, after the clear.
		vThes.clear();
		addEntries(thesString);
		refinementNecessary=true;
	}

	/**
	 * This returns the internal vector itself. Changes made through it bypass refinementNecessary
	 * and the listeners.
	 */
	public Vector<ThesaurusEntry> getTranslationThes()
	{
		return vThes;
	}

	public String toString()
	{
		StringBuffer sb=new StringBuffer();
		for (ThesaurusEntry te : vThes)
		{
			sb.append(CSVUtils.makeRowFromArray(new String[]{te.wordA, te.wordB}));
			sb.append(sep);
		}
		return sb.toString();
	}


	/**
	 * saves the thesaurus in a file
	 *
	 * @param fileName
	 */
	public void save(String fileName)
	{
		saveInFile(toString(), new File(fileName));
	}


	/**
	 * saves the thesaurus in a file
	 *
	 * @param file
	 */
	public void save(File file)
	{
		saveInFile(toString(), file);
	}

	/**
	 * adds a class which must implement the ThesaurusChangeListener interface to the list of listeners.
	 * Listeners are notified when a thesaurus is changed.
	 *
	 */
	public void addThesaurusChangeListener(ThesaurusChangeListener tca)
	{
		// A listener that is already registered (by equals) is not added twice.
		if (!thesChangeListeners.contains(tca))
		{
			thesChangeListeners.add(tca);
		}
	}

	/**
	 * removes a listener from the listener list.
	 *
	 */
	public void removeThesaurusChangeListener(ThesaurusChangeListener tca)
	{
		thesChangeListeners.remove(tca);
	}

	/**
	 * notifies all listeners on the listener list.
	 *
	 */
	private void propagateThesaurusChanged()
	{
		// Listeners run synchronously, in registration order. Adding or removing a listener from
		// inside a callback breaks this iteration.
		for (ThesaurusChangeListener tca : thesChangeListeners)
		{
			tca.thesaurusChanged();
		}
	}

	/**
	 * empties the thesaurus
	 *
	 */
	public void clear()
	{
		vThes.clear();
		propagateThesaurusChanged();
	}

	/**
	 * transforms vThes into vRefinedThes by resolving transitive chains:
	 * if a maps to b and b maps to c, then a is made to map to c and the entry b to c is dropped.
	 */
	private void refineThes()
	{
		//loop through the table with only one entry for each key until nothing changes any more
		final Hashtable tempht=new Hashtable();
		// htSource keeps only the last wordB for each wordA, while vRefinedThes keeps every entry.
		final Hashtable htSource=new Hashtable();
		// Example: from a->b and b->c, key a ends up mapping to c. The entry b->c is dropped, and
		// every entry pointing at b is redirected to c.
		vRefinedThes.clear();
		for (ThesaurusEntry te1 : vThes)
		{
			tempht.put(te1.wordA, te1.wordB);
			htSource.put(te1.wordA, te1.wordB);
			vRefinedThes.add(new ThesaurusEntry(te1.wordA, te1.wordB));
		}
		boolean sthChanged=true;
		while (sthChanged)
		{
			Enumeration enu1=htSource.keys();
			Enumeration enu2=htSource.elements();
			sthChanged=false;
			while (enu1.hasMoreElements())
			{
				final String key1=(String)enu1.nextElement();
				final String val1=(String)enu2.nextElement();
				final String key2=(String)htSource.get(key1);
				if (key2!=null)
				{
					final String key3=(String)htSource.get(key2);
					if (key3!=null && !key1.equals(key3))
					{
						// Entries that map a term to itself are never rewritten.
						if (!key1.equals(val1))
						{
							htSource.put(key1, key3);
							htSource.remove(key2);
							// The entry key2->key3 is removed before the positions pointing at
							// key2 are collected, so those indices stay valid for the loop below.
							int vt1Idx=getThesEntryPos(key2, key3);
							if (vt1Idx!=-1)
							{
								vRefinedThes.remove(vt1Idx);
							}
							//point all entries that map to key2 at key3
							for (Integer key2Loc : (Vector<Integer>)getThesEntryPos(key2))
							{
								vRefinedThes.get(key2Loc).wordB=key3;
							}
							sthChanged=true;
						}
					}
				}
			}
		}
	}

	/**
	 * returns the position of the entry given by wd1 and wd3 within vRefinedThes, or -1
	 *
	 */
	private int getThesEntryPos(String wd1, String wd3)
	{
		// Only the first match is returned. Setting i to the size ends the loop.
		int toRet=-1;
		for (int i=0; i<vRefinedThes.size(); i++)
		{
			final ThesaurusEntry tel=vRefinedThes.get(i);
			if (wd1.equals(tel.wordA) && wd3.equals(tel.wordB))
			{
				toRet=i;
				i=vRefinedThes.size();
			}
		}
		return toRet;
	}

	/**
	 * returns the positions of all entries with wordB == wd2 within vRefinedThes
	 *
	 */
	private Vector getThesEntryPos(String wd2)
	{
		Vector toRet=new Vector();
		for (int i=0; i<vRefinedThes.size(); i++)
		{
			ThesaurusEntry ter=vRefinedThes.get(i);
			if (wd2.equals(ter.wordB))
			{
				toRet.add(new Integer(i));
			}
		}
		return toRet;
	}

	/**
	 * returns the wordA of every entry in vThes
	 *
	 * @return Vector containing one String per wordA
	 */
	public Collection getLeftColumn()
	{
		Vector toRet=new Vector();
		for (ThesaurusEntry te : getTranslationThes())
		{
			toRet.add(te.wordA);
		}
		return toRet;
	}

	/**
	 * returns thesaurus replacement table being used for replacements in current state
	 *
	 */
	public Hashtable getThesAsHashtable()
	{
		// When entries share a wordA, the later one in vRefinedThes wins.
		Hashtable ht=new Hashtable();
		if (refinementNecessary)
		{
			refineThes();
		}

		for (ThesaurusEntry te : vRefinedThes)
		{
			ht.put(te.wordA, te.wordB);
		}
		return ht;
	}

	/**
	 * returns if the thesaurus contains the entry te
	 *
	 */
	public boolean isIn(ThesaurusEntry te)
	{
		// The comparison is by wordA only, through ThesaurusEntry.equals(ThesaurusEntry), and each
		// comparison logs a line.
		Iterator it=vThes.iterator();
		while (it.hasNext())
		{
			ThesaurusEntry enteseteriter=(ThesaurusEntry)it.next();
			if (enteseteriter.equals(te))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * writes a string to a file
	 *
	 * @param text  string to be saved
	 * @param file  output file
	 */
	public static void saveInFile(String text, File file)
	{
		try
		{
			// PrintWriter uses the platform default encoding. Failures are logged, not thrown. An
			// empty text still creates or truncates the file.
			FileOutputStream fos=new FileOutputStream(file);
			PrintWriter p=new PrintWriter(fos);
			p.print(text);
			p.close();
			fos.close();

			if (text.equals(""))
			{
				System.out.println("Warning: " + file.getName() + " will be empty.");
			}

		}
		catch (Exception e)
		{
			TM.ass(" saveInFile error :" + e + "  try to save file:" + file.getAbsolutePath());
		}
	}

}
