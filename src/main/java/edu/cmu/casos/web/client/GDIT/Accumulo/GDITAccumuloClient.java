/*
 * Wraps a remote Accumulo-backed HTTP service. Each public call appends an operation name such as
 * getTableNames or setEntity to one fixed base URL, passes the request to APIClient and returns
 * the response body as a string. getTableNames goes through the GET helper, which sends JSON
 * content-type and plain-text accept headers. The entity and file calls go through the POST
 * helper, which sends a params object's JSON as the body. Every helper prints an IOException's
 * stack trace and rethrows it, so callers still see the failure; the class keeps only static
 * shared constants.
 */
package edu.cmu.casos.web.client.GDIT.Accumulo;

import edu.cmu.casos.web.client.APIClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this is a client interface for the Accumulo datastore
 * 
 * the return values of these functions are JSON-type formatted strings
 */

public class GDITAccumuloClient {

	/**
	 * Every operation name is appended directly to this prefix, so it must keep its trailing
	 * slash.
	 */
	private static String gditBaseURL = new String ("http://10.222.49.206:8080/services/Accumulo/");

	/**
	 * These Header instances are shared and reused by every request the helpers build.
	 */
	private static Header headerContentType = new Header("Content-Type", "application/json");
	private static Header headerAccept = new Header("Accept", "text/plain");

	/* this is the generic method for any POST request */
	private static String post(String urlString) throws IOException{

		Collection<NameValuePair> httpNameValues = new ArrayList<NameValuePair>();
		Collection<Header> httpHeaders = new ArrayList<Header>();

		httpHeaders.add(headerContentType);
		httpHeaders.add(headerAccept);

		try {
			// Delegates with an empty parameter list; the two-argument overload builds its own
			// identical header list.
			return GDITAccumuloClient.post(urlString, httpNameValues);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private static String post(String urlString, Collection<NameValuePair> valPairs, JSONObject jobj) throws IOException{

		Collection<Header> httpHeaders = new ArrayList<Header>();

		try {
			// Passes an empty header list, so this path sends no Content-Type or Accept header.
			// The body is the org.json object re-parsed into a net.sf.json object through its
			// string form.
			return APIClient.post(GDITAccumuloClient.gditBaseURL+urlString, valPairs, httpHeaders, net.sf.json.JSONObject.fromObject(jobj.toString()));
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}


	private static String post(String urlString, Collection<NameValuePair> httpNameValues) throws IOException{
		Collection<Header> httpHeaders = new ArrayList<Header>();


		httpHeaders.add(headerContentType);
		httpHeaders.add(headerAccept);


		try {
			return APIClient.post(gditBaseURL+urlString, httpNameValues, httpHeaders);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

	}

	/* this is the generic method for any GET request */
	private static String get(String urlString) throws IOException{

		Collection<NameValuePair> httpNameValues = new ArrayList<NameValuePair>();
		Collection<Header> httpHeaders = new ArrayList<Header>();

		httpHeaders.add(headerContentType);
		httpHeaders.add(headerAccept);

		try {
			return APIClient.get(gditBaseURL+urlString, httpNameValues, httpHeaders);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

	}

	/* GET */
	
	public static String getTableNames() throws IOException{

		return GDITAccumuloClient.get("getTableNames");
	}

	/* POST */
	
	public static String setEntity(GDITAccumuloSetEntityParams params) throws IOException{
		// The name-value list is empty, so all request data travels in the JSON body taken from
		// params.
		return GDITAccumuloClient.post("setEntity", new ArrayList<NameValuePair>(), params.getParams());
	}

	/* POST */
	
	public static String getEntity(GDITAccumuloGetEntityParams params) throws IOException{
		return GDITAccumuloClient.post("getEntity", new ArrayList<NameValuePair>(), params.getParams());
	}


	/* POST */
	
	public static String getFile(GDITAccumuloGetFileParams params) throws IOException{
		return GDITAccumuloClient.post("getFile", new ArrayList<NameValuePair>(), params.getParams());
	}

	/* POST */
	
	 public static String setFile(GDITAccumuloSetFileParams params) throws IOException{
	 	return GDITAccumuloClient.post("setFile", new ArrayList<NameValuePair>(), params.getParams());
	 }
	 

	 /* builds one name-value pair per key of the JSON object */
	 private static Collection<NameValuePair> jsonToNameVal(JSONObject jobj){
	 	Collection<NameValuePair> tempHTTPCln = new ArrayList<NameValuePair>();

	 	Object jobjVal = null;
	 	Object jobjKey;
	
	 	try {
	 		jobjVal = jobj.getString(jobj.toString());
	 	} catch (JSONException e) {
	 		e.printStackTrace();
	 		return null;
	 	}

     // Get the keys of the JSON object
	 	Iterator jobjKeys = jobj.keys();

     // Build an HTTP-capable collection of name-value pairs
	 	while(jobjKeys.hasNext()) {
	 		jobjKey = jobjKeys.next();
	 		tempHTTPCln.add(new NameValuePair(jobjKey.toString(), jobjVal.toString()));
	 	}
	 	return tempHTTPCln;
	 }

	/* wraps the whole JSON object, quoted, into a single unnamed parameter */
	 private static Collection<NameValuePair> jsonToHttpParam(JSONObject jobj){
	 	Collection<NameValuePair> tempHTTPCln = new ArrayList<NameValuePair>();
	 	System.out.println("JSON vals to http param=" + jobj.toString());
	 	// The parameter name is empty and the value is the whole JSON text wrapped in double
	 	// quotes, e.g. {"key":"k"} becomes "{"key":"k"}" with the outer quotes included.
	 	tempHTTPCln.add(new NameValuePair("", "\"" + jobj.toString() + "\""));
	 	return tempHTTPCln;
	 }

	/**
	 * Runs four calls against the live service in order. JSONException from the params
	 * constructors propagates out of main, while IOException is printed and stops the remaining
	 * calls.
	 */
	public static void main(String[] args) throws JSONException
	{
		try {
			System.out.println(getTableNames());
			System.out.println(getEntity(new GDITAccumuloGetEntityParams("testkey", "testtable")));
			System.out.println(getEntity(new GDITAccumuloGetEntityParams("testkey2", "testtable")));
			System.out.println(getFile(new GDITAccumuloGetFileParams("testkey", "testtable")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
