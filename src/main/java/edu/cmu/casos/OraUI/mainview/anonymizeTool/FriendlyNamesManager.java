/*
 * Keeps, for each node class, an ordered list of friendly names with no duplicates, plus a cursor
 * so that getNext hands the names out one at a time. Lists are filled from a two-column CSV
 * (class, name), or through create and add. save writes the same format under a header row. Every
 * cursor is an iterator over its live list, so reset must run after a list changes; a stale
 * iterator may throw ConcurrentModificationException on its next use.
 */
package edu.cmu.casos.OraUI.mainview.anonymizeTool;

import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.ITableResults;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsFactory;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class FriendlyNamesManager {
	/**
	 * A HashMap, so save writes the classes in no fixed order.
	 */
	private final Map<NodesetType, FriendlyNames> collection = new HashMap<NodesetType, FriendlyNames>();
	
	/**
	 * With hasHeader true the first row is skipped. A row that does not have exactly two columns,
	 * or whose class fails to parse, stops the load with an exception.
	 */
	public void load(String filename, boolean hasHeader) throws Exception {
		ITableResults results = TableResultsFactory.createTableResults(filename, ',');
		results.setHasHeaderRow(hasHeader);
		
		// Read friendly names from results
		collection.clear();
		results.getHeadersAndAdvanceToFirstDataRow();
		while (results.advance()) {
			String[] row = results.getRow();
			if (row.length != 2) throw new Exception("Friendly names row must contain two (2) columns.");
			NodesetType type = NodesetType.parse(row[0]);
			if (type == null) throw new Exception("Friendly names row must contain a node class type.");
			FriendlyNames friendlyNames = collection.get(type); 
			if (friendlyNames == null) {
				friendlyNames = create(type);
			}
			// add silently drops blank names and names already in this class's list.
			friendlyNames.add(row[1]);
		}
		results.close();
		// Rewinds every cursor so getNext starts from the first loaded name.
		reset();
		

	}
	
	public void reset() {
		Set<Entry<NodesetType, FriendlyNames>> entries = collection.entrySet();
		for (Map.Entry<NodesetType, FriendlyNames> entry : entries) {
			FriendlyNames names = entry.getValue();
			names.reset();
		}
	}
	
	public void save(String filename) throws FileNotFoundException {
		PrintStream out = new PrintStream(new File(filename));
		// Rows follow the header, one per name. An agent list [Amy, Bob] gives two rows, each
		// starting with the class's getName() value.
		out.println("NODE TYPE,NAME");
		Set<Entry<NodesetType, FriendlyNames>> entries = collection.entrySet();
		for (Map.Entry<NodesetType, FriendlyNames> entry : entries) {
			FriendlyNames names = entry.getValue();
			List<String> nameList = names.getNameList();
			for (String name : nameList) {
				out.print(entry.getKey().getName());
				out.print(',');
				out.println(name);
			}
		}
		out.close();
	}
	
	/**
	 * Keeps the class entries, so getTypes still lists them, now with empty lists.
	 */
	public void clear() {
		Set<Entry<NodesetType, FriendlyNames>> entries = collection.entrySet();
		for (Map.Entry<NodesetType, FriendlyNames> entry : entries) {
			FriendlyNames names = entry.getValue();
			names.clear();
		}
		reset();
	}
	
	/**
	 * Also returns true when no class has a list at all.
	 */
	public boolean isEmpty() {
		Set<Entry<NodesetType, FriendlyNames>> entries = collection.entrySet();
		for (Map.Entry<NodesetType, FriendlyNames> entry : entries) {
			FriendlyNames names = entry.getValue();
			if (!names.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public Set<NodesetType> getTypes() {
		// Returns the map's live key set.
		return collection.keySet();
	}
	
	/**
	 * Returns null when the class has no list or its names are used up.
	 */
	public String getNext(NodesetType type) {
		FriendlyNames list = collection.get(type);
		if (list == null) return null;
		return list.getNext();
	}
	
	public FriendlyNames getFriendlyNames(NodesetType type){
		return collection.get(type);
	}
	
	/**
	 * Replaces any list the class already had.
	 */
	public FriendlyNames create(NodesetType type) {
		FriendlyNames newEntry = new FriendlyNames();		
		collection.put(type, newEntry);
		return newEntry;
	}
	
	/**
	 * The set gives quick duplicate checks; the list keeps insertion order for the cursor and for
	 * saving.
	 */
	public static class FriendlyNames {
		private final Set<String> nameSet = new HashSet<String>();
		private final List<String> nameList = new ArrayList<String>();
		private Iterator<String> iterator;
		
		FriendlyNames() {
			reset();
		}
		
		void add(String name) {
			// The check is case-sensitive, so "Amy" and "amy" are both kept.
			if (name != null && !nameSet.contains(name) && !name.isEmpty()) {
				nameSet.add(name);
				nameList.add(name);
			}
		}
		
		void addAll(Collection<? extends String> collection) {
			for (String name : collection) {
				add(name);
			}
		}
		
		void reset() {
			iterator = nameList.iterator();
		}
		
		/**
		 * Does not rewind the cursor; callers follow this with reset.
		 */
		void clear() {
			nameSet.clear();
			nameList.clear();
		}
		
		String getNext() {
			return iterator.hasNext() ? iterator.next() : null;
		}
		
		List<String> getNameList() {
			// Returns the live list, so changes made through it bypass the duplicate set.
			return nameList;
		}
		
		public boolean isEmpty() {
			return nameSet.isEmpty();
		}


		
	}

}
