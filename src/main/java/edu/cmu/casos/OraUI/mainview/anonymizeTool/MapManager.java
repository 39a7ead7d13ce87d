package edu.cmu.casos.OraUI.mainview.anonymizeTool;

import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.ITableResults;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsFactory;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages the map of original text to anonymized text by nodeset ID and type
 * 
 */
public class MapManager {
	
	/**
	 * Maps are found by linear search; a type may appear in several entries, one per id plus a
	 * typeless-id entry.
	 */
	private ArrayList<NodesetMap> collection = new ArrayList<NodesetMap>();
	
	/***
	 * @return list of known node set maps in manager, entries are not unique by type
	 */
	public List<NodesetMap> getAll(){
		return collection;
	}

	/**
	 * Clears the internal map
	 */
	public void clear() {
		this.collection.clear();		
	}

	/**
	 * Gets nodeset map by node set's type and id. If none exists, create new empty map.
	 * 
	 * @param nodeset the node set
	 * @return map for this node set
	 */
	public NodesetMap get(Nodeset nodeset) {
		
		// Is there an entry by {type, id}?
		NodesetMap map = get(nodeset.getType(), nodeset.getId());
		if (map != null) {
			return map;
		}
		
		// Is there an entry by {type}?
		map = getByType(nodeset.getType());
		if (map != null) {
			return map;
		}
		
		// Create entry by {type, id};
		map = create(nodeset.getType(), nodeset.getId());
		return map;
	}
	
	/**
	 * Rows must have four columns: type, id, original, anonymized. Entries are added to the
	 * existing collection, which is not cleared first.
	 */
	public void load(String filename, boolean hasHeader) throws Exception {
		ITableResults results = TableResultsFactory.createTableResults(filename, ',');
		results.setHasHeaderRow(hasHeader);
		

		results.getHeadersAndAdvanceToFirstDataRow();
		while (results.advance()) {
			String[] row = results.getRow();
			if (row.length != 4) throw new Exception("Anonymized data row must contain four (4) columns.");
			String nodesetType = row[0];
			String nodesetId = row[1];
			if (nodesetType == null) throw new Exception("Anonymized data row must contain a node class type.");
			NodesetMap nodesetMap = null;
			
			if (nodesetId != null) {
				// Is there an entry by {type, id}?
				nodesetMap = get(nodesetType, nodesetId);
			}
			else if (nodesetType != null) {
				// Is there an entry by {type}?
				nodesetMap = getByType(nodesetType);
			}
			if (nodesetMap == null) {
				// create an entry by nodesetType and nodesetId
				nodesetMap = create(nodesetType, nodesetId);
			}
			
			// A repeated original overwrites the earlier anonymized text, but the earlier value
			// stays in the values set.
			nodesetMap.put(row[2], row[3]);
		}
		results.close();
		
	}
	
	/**
	 * With a null id the id column is skipped, so such rows have three fields while load expects
	 * four.
	 */
	public void save(String filename) throws FileNotFoundException {
		PrintStream out = new PrintStream(new File(filename));
		out.println("CLASS TYPE,CLASS ID,ORIGINAL,ANONYMIZED");
		
		for(NodesetMap nodesetMap : collection) {
			for(Map.Entry<String,String> entry : nodesetMap.getEntrySet()) {
				out.print(nodesetMap.nodesetType);
				out.print(',');
				if(nodesetMap.nodesetId != null) {
					out.print(nodesetMap.nodesetId);
					out.print(',');
				}
				out.println(entry.getKey() + "," + entry.getValue());	
			}
		
		}
		out.close();

	}
	
	/**
	 * Matching ignores case; entries without an id never match here.
	 */
	private NodesetMap get(String nodesetType, String nodesetId) {
		NodesetMap result = null;
		for (NodesetMap entry : collection) {
			if (entry.nodesetId != null
				&& entry.nodesetId.equalsIgnoreCase(nodesetId)
				&& (entry.nodesetType.equalsIgnoreCase(nodesetType))) {
				result = entry;
				break;
			}
		}
		return result;
	}
	
	private NodesetMap getByType(String nodesetType) {
		
		NodesetMap result = null;
		for (NodesetMap entry : collection) {
			if (entry.nodesetType != null && entry.nodesetType.equalsIgnoreCase(nodesetType)) {
				result = entry;
				break;
			}
		}
		return result;
	}
	
	private NodesetMap create(String nodesetType) {
		return create(nodesetType, null);
	}
	
	private NodesetMap create(String nodesetType, String nodesetId) {
		NodesetMap newEntry = new NodesetMap();
		newEntry.nodesetId = nodesetId;
		newEntry.nodesetType = nodesetType;
		collection.add(newEntry);
		return newEntry;
	}
	
	
	/**
	 * Maps original text to anonymized text for one node set. values tracks anonymized text
	 * already used, so containsValue can detect collisions.
	 */
	public static class NodesetMap {
		private String nodesetType;
		private String nodesetId;
		
		private Map<String, String> anonymizeMap = new HashMap<String, String>();
		private Set<String> values = new HashSet<String>();
		
		public String get(String s) {
			return anonymizeMap.get(s);
		}
		
		// returns list of original entries
		public Object[] getKeyList() {
			return anonymizeMap.keySet().toArray();
		}

		public boolean containsValue(String anonymized) {
			return values.contains(anonymized);
		}

		public void replace(String s, String anonymized) {
			String old = anonymizeMap.get(s);
			if (old != null)
				values.remove(old);
			put(s, anonymized);
		}

		public void put(String original, String anonymized) {
			anonymizeMap.put(original, anonymized);
			values.add(anonymized);
			
		}
		
		public Set<Map.Entry<String, String>> getEntrySet() {
			return anonymizeMap.entrySet();
		}

		public int getSize() {
			return anonymizeMap.size();
		}


		public String getNodesetType() {
			return nodesetType;
		}


		public void setNodesetType(String nodesetType) {
			this.nodesetType = nodesetType;
		}


		public String getNodesetId() {
			return nodesetId;
		}


		public void setNodesetId(String nodesetId) {
			this.nodesetId = nodesetId;
		}
		

	};

}
