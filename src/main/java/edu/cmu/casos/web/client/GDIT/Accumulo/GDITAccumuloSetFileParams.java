package edu.cmu.casos.web.client.GDIT.Accumulo;

import org.json.JSONException;
import org.json.JSONObject;

/*
 similar to GDITAccumuloSetEntityParams
*/

public class GDITAccumuloSetFileParams {
	
	/* this json takes in a key, tablename, columnfamily, 
	 * columnqualifier and a file name
	 */									
	private JSONObject jobj;
	
	   
	// constructor that takes these fields as params and sets JSON
	public GDITAccumuloSetFileParams(String key, String tablename, String columnfamily, String columnqualifier, String filename) throws JSONException{
		// Like the set-entity body, but with "filename" in place of "value"; all five keys are
		// always present.
		jobj = new JSONObject();
		jobj.put("key", key);
		jobj.put("tablename", tablename);
		jobj.put("columnfamily", columnfamily);
		jobj.put("columnqualifier", columnqualifier);	
		jobj.put("filename", filename);		
	}
	
	/**
	 * Returns the held object itself, not a copy.
	 */
	public JSONObject getParams(){
		return jobj;
	}	
	
}
