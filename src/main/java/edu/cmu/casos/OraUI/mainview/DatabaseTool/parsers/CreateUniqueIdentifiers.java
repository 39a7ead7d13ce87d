package edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers;

import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.IQueryResults;

import java.util.HashMap;

/**
 * Keeps one duplicate counter per column that is marked makeUnique.
 */
public class CreateUniqueIdentifiers {
	HashMap<TableScript.Column, CreateUniqueIdentifier>columnToUniqueIdMap = new HashMap<TableScript.Column, CreateUniqueIdentifier>();
	
	
	
	/**
	 * Returns the value of a column. 
	 * 
	 * If a column is set to makeUnique=true, then if the next value is not unique, a number is appended to the value.
	 * For example: a set of values called red,red,red,blue would return red, red-1, red-2, blue.
	 * 
	 * @throws Exception 
	 */
	public String getIdentifier(IQueryResults queryResults, TableScript.Column column) throws Exception
	{
		if (column.makeUnique == false)
			return queryResults.getAsString(column);

		CreateUniqueIdentifier createUniqueId = columnToUniqueIdMap.get(column);
		if (createUniqueId == null)
			createUniqueId = createColumn(column);
		
		return createUniqueId.getIdentifier(queryResults, column);
	}
	
	
	CreateUniqueIdentifier createColumn(TableScript.Column column)
	{
		CreateUniqueIdentifier result = new CreateUniqueIdentifier();
		columnToUniqueIdMap.put(column, result);
		return result;
	}
	
	/**
	 * Tracks how often each raw value has been seen in one column and remembers the result for the
	 * current row.
	 */
	class CreateUniqueIdentifier 
	{
		HashMap<String, Integer> uniqueIdMap = new HashMap<String, Integer>();
		int currentRow = 0;
		String currentUniqueId;
		
		public String getIdentifier(IQueryResults queryResults, TableScript.Column column) throws Exception
		{
			String uniqueId = queryResults.getAsString(column);
			// Repeated calls for the same row return the cached id, so the counter advances only
			// once per row.
			if (currentRow == queryResults.getRowCount())
				return currentUniqueId;
			
			currentRow = queryResults.getRowCount();
			Integer count = uniqueIdMap.get(uniqueId);
			currentUniqueId = createUniqueId(uniqueId, count);
			// The next duplicate of this value gets this number: the first "red" stays "red" and
			// the second becomes "red-1".
			count = (count == null) ? 1 : count + 1; 
			uniqueIdMap.put(uniqueId, count);
			return currentUniqueId;
		}
		
		private String createUniqueId(String uniqueId, Integer count)
		{
			if (count == null)
				return uniqueId;
			return uniqueId + "-" + count;
		}
	}

}
