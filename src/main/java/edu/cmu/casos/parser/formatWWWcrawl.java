/*
 * Fetches one page at startURL over HTTP, extracts every link tag with HTML Parser, and records
 * the start URL and each link target in HTML-encoded form. It also records start-to-link pairs.
 * parseSingleMessageToTables writes the URLs into the "site" table and the pairs into the
 * "pageCallsPage" table. Only the start page is read, so links are not followed further. getNext
 * returns true once after open, and setFields must run before open so that the encoded start URL
 * is set.
 */
package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.Tableset;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.SimpleNodeIterator;
import org.htmlparser.util.Translate;

public class formatWWWcrawl extends CasosParserFormatIn
{
	/**
	 * The key and the value are the same encoded URL, so the map works as a set that drops
	 * duplicate URLs.
	 */
	HashMap<String,String> urlList = new HashMap<String,String>();
	HashSet<String> nodeNameList = new HashSet<String>();
	/**
	 * Each entry is "source\ttarget"; being a set, repeated links from the same page are stored
	 * once.
	 */
	HashSet<String> linkNameList = new HashSet<String>();
	String startURL="";
	String startURLEncoded="";

	Boolean gotRecs = false;

	public formatWWWcrawl()
	{
		super();
		System.out.println("IN formatWWWcrawl()");
	}

	public void setFields()
	{
		startURL = tableset.getFld("startURL");
		// Computed here instead of in open, so calling open without setFields stores the start
		// node under "".
		startURLEncoded = fixHTMLString(startURL);
	}

	public String getInType(){ return "TRANSACTION";}

	public void getInputValues() {}
	public String getNodeType(){return "Facebook";}
	public void setTableset(Tableset ts){ tableset = ts;}
	public Tableset getTableset(){return tableset;}

	public void open() throws Exception
	{
		HttpClient httpclient = new DefaultHttpClient();
		// The request uses the raw start URL; encoding applies only to the names stored in the
		// tables.
		HttpGet httpget = new HttpGet(startURL);
		
		urlList.put(startURLEncoded, startURLEncoded);
		nodeNameList.add(startURLEncoded);

		System.out.println("executing request " + httpget.getURI());

		// Create a response handler
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		// BasicResponseHandler returns the body as a string and throws HttpResponseException for
		// status codes of 300 and above; the exception leaves open, so gotRecs stays false.
		String responseBody = httpclient.execute(httpget, responseHandler);
		System.out.println(responseBody);
		
		Parser pageParsed = Parser.createParser(responseBody,"UTF-8");
		NodeList linkTags = pageParsed.extractAllNodesThatMatch(new NodeClassFilter (LinkTag.class));
		SimpleNodeIterator iterator = linkTags.elements();

		while (iterator.hasMoreNodes())
		{
		  LinkTag node = (LinkTag) iterator.nextNode();
		  System.out.println("NODE:"+node.toString());
		  String link = node.getLink();
		  // Link tags with an empty link are skipped, so they produce neither a node nor a pair.
		  if(link.isEmpty()) {continue;}
		  System.out.println("LINK:"+link);
		  String linkEncoded = fixHTMLString(link);
		  System.out.println("LINKENCODED:"+linkEncoded);
		  urlList.put(linkEncoded, linkEncoded);
		  nodeNameList.add(linkEncoded);
		  linkNameList.add(startURLEncoded+"\t"+linkEncoded);
		}		
		System.out.println("----------------------------------------");
		gotRecs = true;
	}

	public void parseSingleMessageToTables(DataStoreTableset dsTs)
	{

		System.out.println("in formatWWWcrawl.parseSingleMessageToTables");
		DataStoreTable dsT = dsTs.getDataStoreTableByName("site");
		DataStoreBaseTable dsBt = dsT.getDataStoreBaseTable();

	      Set entries = urlList.entrySet();
	      Iterator it = entries.iterator();
	      while(it.hasNext())
	      {
	          Map.Entry entry = (Map.Entry)it.next();
	          // Both columns hold the same encoded URL, written value first and then key.
	          String[] row = {(String)entry.getValue(),(String)entry.getKey()};
		      dsBt.addRow(row,false);
	      }

		DataStoreTable dsT2 = dsTs.getDataStoreTableByName("pageCallsPage");
		DataStoreBaseTable dsBt2 = dsT2.getDataStoreBaseTable();
		Iterator it2 = linkNameList.iterator();
	    while(it2.hasNext())
	    {
	    	String both = (String)it2.next();
	    	System.out.println("INSIDE:  "+both);
	    	// Splits the pair back into source and target on the tab written in open.
	    	String[] parts = both.split("\t");
	        String[] row = {parts[0],parts[1]};
	        dsBt2.addRow(row,false);
	    }
		
		System.out.println("leaving formatWWWcrawl.parseSingleMessageToTables");
	}
	
	public boolean getNext() throws Exception
	{
		if(gotRecs)
		{
			gotRecs=false;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void close()
	{
	}
	
    public void doDatabase(CasosParserFormatOut outObj)
    {}

    public void loadTable(String cmdStr, DataStoreBaseTable rt)
    {}


	/**
	 * Translate.encode replaces characters such as & and < with HTML character references, so
	 * "a&b" becomes "a&amp;b"; the input must therefore be raw text, not text that is already
	 * encoded.
	 */
	public String fixHTMLString(String in)
	{
		String out = "";
		//input should be the actual character, not HTML equivalent...
		out = Translate.encode(in);
		return out;
	}

}
