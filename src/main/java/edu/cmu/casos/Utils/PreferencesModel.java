/*
 * Keeps named preferences of Integer, Boolean, Color or string values in an insertion-ordered map
 * and stores them as an XML file of preference elements, each with name, class and value children.
 * The constructor resolves the file under OraConstants.USER_HOME_DIRECTORY and loads it at once.
 * The typed setters only change the in-memory map, so nothing reaches disk until saveToDisk or
 * writeCustomPreferencesFile is called. On reading, Integer and Boolean are converted, Color is
 * rebuilt from its toString text, and any other loadable class keeps the raw string; Preference
 * objects are immutable, so every setter replaces the entry.
 */
package edu.cmu.casos.Utils;

import edu.cmu.casos.OraUI.OraConstants;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class PreferencesModel {
	private static final String ELEMENT_NAME	= "preference";
	private static final String NAME_NAME 		= "name";
	private static final String CLS_NAME 		= "class";
	private static final String VALUE_NAME 		= "value";

	/**
	 * Keyed by preference name; LinkedHashMap keeps the order in which names were first put, and
	 * that is the order they are written back to XML.
	 */
	private final Map<String, Preference> table = new LinkedHashMap<String, Preference>();
	private String docFile;
	private String preferencesFileName;
	/**
	 * Set only after a file parses; WindowLocationManager.init reloads the model while this is
	 * still false.
	 */
	private boolean loaded;
	
	public PreferencesModel(String preferencesFileName) {
		init(preferencesFileName);
	}
	
	public void clear() {
		table.clear();
	}
	
	private void init(String preferencesFileName)
	{
		// With a null name the path stays null, nothing is loaded, and saveToDisk and
		// clearFromDisk do nothing.
		if (preferencesFileName == null)
			return;
		this.preferencesFileName = OraConstants.USER_HOME_DIRECTORY + File.separator + preferencesFileName;
		loadFromDisk();		
	}
	
	public Object getPreferencesFileName () {
		return preferencesFileName;
	}

	public boolean loaded() {
		return loaded;
	}
	
	public int loadFromDisk() {
		docFile = "file:///" + preferencesFileName;
		// Clearing first makes the file the only source, so entries absent from it do not survive
		// a reload.
		clear();
		return loadFromDisk(docFile);
	}
	
	private int loadFromDisk(String file) {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = builder.build(file);
		} catch (FileNotFoundException fne) {
			// A missing file is created by writing the current table to the default file; coming
			// from loadFromDisk() the table was just cleared, so this writes an empty
			// PreferencesFile root.
			saveToDisk();
			return 0;
		} catch (JDOMException e) {
			trace.out("can't read preferences file " + file + ": " + e);
			return 0;
		} catch (IOException e) {
			trace.out("IOException: preferences file " + file + "not found: " + e);
			return 0;
		}
		if (doc == null)
			return 0;
		// loaded stays false on every failure path above.
		loaded = true;
		return loadFromElement(doc.getRootElement());
	}
	
	public int readCustomPreferencesFile (String fileName)
	{
		// Unlike loadFromDisk(), this does not clear the table, so the custom file's entries are
		// merged over the current ones and the count covers only names that were new.
		return loadFromDisk("file:///" + fileName);
	}

	private int loadFromElement(Element rootElement) {
		List children = rootElement.getChildren(ELEMENT_NAME);
		int count = 0;
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			Element e = (Element) iter.next();
			// A preference element missing any of the three children throws NullPointerException
			// here, and a non-numeric Integer value throws NumberFormatException below; either
			// ends the whole load.
			String name = e.getChild(NAME_NAME).getTextTrim();
			String cls = e.getChild(CLS_NAME).getTextTrim();
			String val = e.getChild(VALUE_NAME).getTextTrim();
			Preference pref = null;
			
			Class<?> cl;
			try {
				// Entries naming a class that cannot be loaded are skipped and not counted.
				cl = Class.forName(cls);
			} catch (ClassNotFoundException e1) {
				trace.out("unknown class " + cls + " in file " + docFile);
				continue;
			}
			
			
			if (Integer.class.getName().equals(cls)) {
				pref = new Preference(name, Integer.valueOf(val).intValue());
				
			} else if (Boolean.class.getName().equals(cls)) {
				pref = new Preference(name, Boolean.valueOf(val).booleanValue());
			} else if (Color.class.getName().equals(cls)) {
				pref = new Preference(name, cl, makeColor(val));

			} else {
				// Any other class keeps the trimmed text as a String value while cls records the
				// class named in the file, so getStringValue still returns that text.
				pref = new Preference(name, cl, val);
			}
			// A duplicate name replaces the earlier entry without being counted; two elements
			// named width give a count of 1.
			if(null == table.put(pref.name, pref))
				count++;
		}
		return count;
	}

	/**
	 * Parses Color.toString text such as java.awt.Color[r=10,g=20,b=30]: r runs from after r= to
	 * the first comma, g from after g= to the next comma, b from after b= to the closing bracket,
	 * giving 10, 20, 30. Text in another shape throws an unchecked exception.
	 */
	private Color makeColor(String val) {
		int start;
		int end;

		start = val.indexOf("r="); end = val.indexOf(",");
		int r = Integer
				.parseInt(val.substring(start + 2, end));
		
		start = val.indexOf("g="); end = ((val.indexOf(",", end+1)));
		int g = Integer
				.parseInt(val.substring(start + 2, end));
		
		start = val.indexOf("b=");
		end = ((val.indexOf("]", end+1)));
		int b = Integer
				.parseInt(val.substring(start + 2, end));
		return new Color(r,g,b);
	}

	public void saveToDisk() {
		if (preferencesFileName == null)
			return;
		if (preferencesFileName.length() > 0) 
			docFile = preferencesFileName;
		saveToDisk(docFile, null);
	}
	
	/**
	 * Returns true only when the default file existed and was deleted; the in-memory table is
	 * untouched.
	 */
	public boolean clearFromDisk() {
		File pfile;
		boolean results = false;
		if(preferencesFileName != null)
		{
			pfile = new File(preferencesFileName);
			if(pfile.exists()){
				results = pfile.delete();
			}
		}
		return results;
	}
	
	/**
	 * A null name list writes every entry; otherwise only entries whose names are in the list.
	 * Write failures are only logged, so callers get no signal.
	 */
	private synchronized void saveToDisk(String pfile, List<String> listPreferencesNames) {
		Element root = new Element("PreferencesFile");
		int size = createXMLElement(root, listPreferencesNames);

		PrintStream out = null;
		try {
			Document doc = new Document(root);
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
			FileOutputStream fout = new FileOutputStream(pfile);
			out = new PrintStream(fout);
			outputter.output(doc, out);
		} catch (FileNotFoundException e2) {
			trace.out("file not found: " + pfile);
		} catch (Exception e) {
			trace.out(5, this, "error writing file " + pfile + ": " + e);
			e.printStackTrace();
		} finally {
			if (out != null)
				out.close();
			out = null;
		}
	}

	public void writeCustomPreferencesFile (List<String> listPreferencesNames, String fileName)
	{
		saveToDisk(fileName, listPreferencesNames);
	}
	
	private int createXMLElement(Element root, List<String> listPreferencesNames) {
		int count = 0;
		Preference pref;
		boolean copy = true;
		// Each value is written via toString, which is the form loadFromElement and makeColor
		// parse back.
		for (Iterator<Preference> iter = table.values().iterator(); iter.hasNext();) {
			pref = iter.next();
			if (listPreferencesNames != null) {
				copy = listPreferencesNames.contains(pref.name);
			}
			
			if (copy) {
				Element e = new Element(ELEMENT_NAME);
				Element e1 = new Element(NAME_NAME);
				e1.setText(pref.name);
				e.addContent(e1);
				e1 = new Element(CLS_NAME);
				e1.setText(pref.cls.getName());
				e.addContent(e1);
				e1 = new Element(VALUE_NAME);
				e1.setText(pref.value.toString());
				e.addContent(e1);
				root.addContent(e);	
			}
		}
		return count;
	}

	private Object getValue(String key) {
		Object val = null;
		Preference pref = table.get(key);
		if (pref != null) {
			val = pref.value;
		}
		return val;
	}

	
	public void setBooleanValue(String key, Boolean val) {
		// A null value removes the key instead of storing null, so a later get returns null just
		// as for an absent key.
		if(val == null) {
			table.remove(key);
			return;
		}
		Preference pref = new Preference(key, val.booleanValue());
		putPreference(key, pref);
	}

	public Boolean getBooleanValue(String key) {
		// Casts without checking, so a key holding another type throws ClassCastException.
		return ((Boolean) getValue(key));
	}
	
	
	public void setIntegerValue(String key, Integer val) {
		if (val == null)
			table.remove(key);
		else
			putPreference(key, new Preference(key, val.intValue()));
	}

	public Integer getIntegerValue(String key) {
		return ((Integer) getValue(key));
	}
	

	public void setStringValue(String key, String val) {
		Preference pref = new Preference(key, String.class, val);
		if (val == null)
			table.remove(key);
		else
			putPreference(key, pref);
	}

	private void putPreference(String key, Preference pref) {
		table.put(key, pref);
	}

	public String getStringValue(String key) {
		try {
			// Only this getter tolerates a type mismatch, returning an empty string instead of
			// throwing; an absent key still yields null.
			return (String) getValue(key);
		} catch (ClassCastException e) {
			return "";
		}
	}

	public Color getColorValue(String key) {
		return ((Color) getValue(key));
	}

	public void setColorValue(String key, Color val) {
		Preference pref = new Preference(key, Color.class, val);
		if (val == null)
			table.remove(key);
		else
			putPreference(key, pref);
	}
	
	public Collection<Preference> getCollection() {
		// Returns a copy, so callers such as WindowLocationManager.removeAllPreferences can remove
		// entries while iterating it.
		return new ArrayList<Preference>(table.values());
	}
	
	public void remove(Preference pref) {
		table.remove(pref.name);
	}
	
   /*
	* Preferences 
	*/
    public class Preference
	{
		private final String name;
		private final Class<?> cls;
		private final Object value;

		private Preference(String k, Class<?> cl, Object val) {
			name = k;
			cls = cl;
			value = val;
		}
		
		private Preference(String k, boolean b) {
			this(k, Boolean.class, new Boolean(b));
		}
		
		private Preference(String k, int value2) {
			this(k, Integer.class, new Integer(value2));
		}
		
		@Override
		public String toString()
		{
			// Renders as name, "value", e.g. width, "800".
			StringBuilder buf = new StringBuilder(name);
			buf.append(", \"");
			buf.append(value.toString());
			buf.append("\"");
			return buf.toString();
		}
		
		public String getName (){
			return name;
		}
		
		public Object getValue () {
			return value;
		}

	}	
	
}
