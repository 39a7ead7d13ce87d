package edu.cmu.casos.web.client.GDIT.Accumulo;

import org.json.JSONException;
import org.json.JSONObject;

/*
 similar to GDITAccumuloSetEntityParams
 
*/

public class GDITAccumuloGetEntityParams {
	
	// this json takes in a key, and tablename for the structure
	private JSONObject jobj;
	   
	// constructor that takes these fields as params and sets JSON
	public GDITAccumuloGetEntityParams(String key, String tablename) throws JSONException{
		// These JSON key names are what the service reads, so they must be spelled exactly as
		// here.
		jobj = new JSONObject();
		jobj.put("key", key);
		jobj.put("tablename", tablename);
	}

    // This returns the json parameters that are sent to the client datastore 
	public JSONObject getParams(){
		// Returns the same object it holds, so changes made by the caller alter what is sent.
		return jobj;
	}	
	
}
