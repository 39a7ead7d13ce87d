/*
 * Reads tweets for one search query. setFields takes the user id, password and query from the
 * tableset, open builds a twitter4j client with basic authorization and arms one record, and
 * getNext returns true once. parseSingleMessageToTables then runs the search and adds one row per
 * returned tweet to the "Tweets" table. The order is setTableset, setFields, open, getNext,
 * parseSingleMessageToTables.
 */
package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.Tableset;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Tweet;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.BasicAuthorization;

public class formatTwitterTableset extends CasosParserFormatIn
{
	Twitter twitter;
	String userTwitterId;
	String userTwitterPassword;
	String twitterQuery;
	boolean gotRecs=false;

	public formatTwitterTableset()
	{
		super();
		System.out.println("IN formatTwitterTableset()");
	}

	/**
	 * Fields missing from the tableset are passed on to the client as given; the tableset itself
	 * must be set or this throws NullPointerException.
	 */
	public void setFields()
	{
		userTwitterId = tableset.getFld("userTwitterId");
		userTwitterPassword = tableset.getFld("userTwitterPassword");
		twitterQuery = tableset.getFld("twitterQuery");
	}

	public String getInType(){ return "TRANSACTION";}

	public void getInputValues() {}
	public String getNodeType(){return "Facebook";}
	public void setTableset(Tableset ts){ tableset = ts;}
	public Tableset getTableset(){return tableset;}

	public void open() throws Exception
	{
		System.out.println("Inside formatTwitterTableset.open");
		twitter = new TwitterFactory().getInstance(new BasicAuthorization(userTwitterId, userTwitterPassword));
		// Arms exactly one true result from getNext.
		gotRecs=true;
	}
	
	public void parseSingleMessageToTables(DataStoreTableset dsTs)
	{
		System.out.println("in formatTwitterTableset.parseSingleMessageToTables");
		DataStoreTable dsT = dsTs.getDataStoreTableByName("Tweets");
		DataStoreBaseTable dsBt = dsT.getDataStoreBaseTable();
			try 
			{
				Query query = new Query(twitterQuery);
		        QueryResult result = twitter.search(query);
                System.out.println("hits:"+result.getTweets().size());
		        for (Tweet tweet : (java.util.List<Tweet>) result.getTweets()) 
		        {
		        	// Ten columns in this order: tweet id, text after ParserUtils.cleanXML, sender
		        	// name, sender id, recipient name, recipient id, creation time as a string,
		        	// language code, source and profile image URL.
		        	String[] row = {Long.toString(tweet.getId()),ParserUtils.cleanXML(tweet.getText()),tweet.getFromUser(),Long.toString(tweet.getFromUserId()),tweet.getToUser(),Long.toString(tweet.getToUserId()),tweet.getCreatedAt().toString(),tweet.getIsoLanguageCode(),tweet.getSource(),tweet.getProfileImageUrl()};
		    		dsBt.addRow(row,false);
		        }
			}
			catch(Exception e){System.out.println("exception in formatTwitterTableset search: " + e);}
		
			System.out.println("leaving formatTwitterTableset.parseSingleMessageToTables");
	}
	
	/**
	 * Returns true once after each open and false after that, so the search runs at most once per
	 * open.
	 */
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
    

}
