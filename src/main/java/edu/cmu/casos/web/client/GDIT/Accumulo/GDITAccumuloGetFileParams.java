package edu.cmu.casos.web.client.GDIT.Accumulo;

import org.json.JSONException;
import org.json.JSONObject;

/*
 similar to GDITAccumuloSetEntityParams
*/

public class GDITAccumuloGetFileParams {
	
	/* this json takes in a key, and tablename for the structure
	 */
	private JSONObject jobj;
	
	   
	// constructor that takes these fields as params and sets JSON
	public GDITAccumuloGetFileParams(String key, String tablename) throws JSONException{
		// The keys match the get-entity request; only the endpoint differs.
		jobj = new JSONObject();
		jobj.put("key", key);
		jobj.put("tablename", tablename);
	}
	
	public JSONObject getParams(){
		// Returns the held object itself, not a copy.
		return jobj;
	}	
	
}
