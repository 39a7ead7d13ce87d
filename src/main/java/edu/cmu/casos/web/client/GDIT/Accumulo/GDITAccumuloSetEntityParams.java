package edu.cmu.casos.web.client.GDIT.Accumulo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the JSON body for setEntity; the five constructor arguments become five keys with these
 * exact names.
 */
public class GDITAccumuloSetEntityParams {

	/* this json takes in a key, tablename, value, columnfamily, and column qualifier	
	 */
	private JSONObject jobj;
	   
	// constructor that takes these fields as params and sets JSON
	public GDITAccumuloSetEntityParams(String key, String tablename, String value, String columnfamily, String columnqualifier) throws JSONException{
		// A repeated put on one key would replace the earlier value.
		jobj = new JSONObject();
		jobj.put("key", key);
		jobj.put("tablename", tablename);
		jobj.put("value", value);
		jobj.put("columnfamily", columnfamily);
		jobj.put("columnqualifier", columnqualifier);	
	}
	
	public JSONObject getParams(){
		return jobj;
	}

}
