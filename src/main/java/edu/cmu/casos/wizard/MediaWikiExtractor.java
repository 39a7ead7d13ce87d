/*
 * Fetches a MediaWiki article, or that article plus the pages it links to, through the wiki's
 * api.php JSON interface. Each article's revision history becomes concept and semantic CSV tables,
 * and its rendered text becomes a plain-text body file. An instance holds the api.php base URL and
 * an HttpClient: queryServer sends each GET, and the three public query methods pick fields from
 * the JSON reply, returning null when parsing fails. main creates the five output subdirectories
 * and walks a queue of article titles, writing per-article files. After the queue empties, it
 * calls Utils.generateNetwork on the concept, semantic and properties folders.
 */
package edu.cmu.casos.wizard;

import edu.cmu.casos.automap.CSVUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the revision history and content of a MediaWiki article and generates corresponding
 * networks.
 */
public class MediaWikiExtractor {
	/**
	 * Subdirectory names under the output directory; each ends with a separator so file names can
	 * be appended directly.
	 */
	private static final String semanticDir = "semantic" + File.separator;
	private static final String conceptDir = "concept" + File.separator;
	private static final String propertiesDir = "properties" + File.separator;
	private static final String bodyDir = "body" + File.separator;
	private static final String networkDir = "networks" + File.separator;
	/**
	 * The 'T' and 'Z' are matched as literals, so the parsed time is read in the JVM's default
	 * time zone rather than as UTC.
	 */
	private static final SimpleDateFormat mediaWikiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	
	private String wikiBase;
	private HttpClient httpClient;
	
	public MediaWikiExtractor(String wikiURL) {
		if (!wikiURL.endsWith("/")) {
			wikiURL += "/";
		}
		// Every query appends its encoded parameters to this base, so a wiki URL 'w' becomes
		// 'w/api.php?'.
		wikiBase = wikiURL + "api.php?";
		httpClient = new HttpClient();
	}
	
	
	/**
	 * Performs a query on the server using<code>params</code>.
	 * Query results as a String.
	 * @throws IOException If there is a network error
	 */
	private String queryServer(NameValuePair[] params) throws IOException {
		// Parameters are form-url-encoded as UTF-8, so spaces in titles and the '|' separators in
		// rvprop are escaped.
		String url = wikiBase + EncodingUtil.formUrlEncode(params, "utf-8");
		HttpMethod method = new GetMethod(url);
		httpClient.executeMethod(method);
		
		// The body is read fully into memory before the connection is released. Whatever the
		// server returns, including error pages, is handed to the caller's JSON parser.
		byte[] responseBytes = method.getResponseBody();
        method.releaseConnection();
		try {
			return new String(responseBytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// This wont happen, JVM requires support for utf-8.
			e.printStackTrace();
			System.exit(1);
			return null;
		}
	}
	
	/**
	 * Returns the history of <code>article</code>, up to 500 revisions.
	 * @return JSONArray containing revision history.
	 */
	public JSONArray getRevisions(String article) throws IOException {
		// A single request with rvlimit 500 is sent, so at most one batch of up to 500 revisions
		// is returned.
		NameValuePair[] params = new NameValuePair[] {
			new NameValuePair("format", "json"),
			new NameValuePair("action", "query"),
			new NameValuePair("prop", "revisions"),
			new NameValuePair("titles", article),
			new NameValuePair("rvlimit", "500"),
			new NameValuePair("rvprop", "timestamp|user|comment|ids")
		};
		
		String response = queryServer(params);
		try {
			JSONObject o = new JSONObject(response);
			// The reply nests pages under query.pages keyed by page id. Only the first key is
			// read, so just one page's revisions are returned.
			o = o.getJSONObject("query").getJSONObject("pages");
			Iterator<String> keys = o.keys();
		    o = o.getJSONObject(keys.next()); // Assume that only the first page is of interest.
		    // optJSONArray yields null when the page object has no revisions array, which main
		    // reports as article not found.
		    return o.optJSONArray("revisions");
		} catch (JSONException e) {
			System.out.println("Could not parse server response.");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the current contents of the specified article as a HTML string.
	 */
	public String getContent(String article) throws IOException {
		NameValuePair[] params = new NameValuePair[] {
				new NameValuePair("format", "json"),
				new NameValuePair("action", "parse"),
				new NameValuePair("page", article),
				new NameValuePair("prop", "text")
		};
		String response = queryServer(params);
		try {
			JSONObject o = new JSONObject(response);
			// The action=parse reply holds the rendered HTML under parse.text, in the field named
			// '*'.
			o = o.getJSONObject("parse").getJSONObject("text");
			return o.getString("*");
		} catch (JSONException e) {
			System.out.println("Could not parse server response.");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the title of all internal linked pages on <code>article</code>
	 */
	public List<String> getInternalLinks(String article) throws IOException {
		NameValuePair[] params = new NameValuePair[] {
				new NameValuePair("format", "json"),
				new NameValuePair("action", "query"),
				new NameValuePair("titles", article),
				new NameValuePair("prop", "links"),
				new NameValuePair("pllimit", "500")
		};
		String response = queryServer(params);
		try {
			JSONObject o = new JSONObject(response);
			o = o.getJSONObject("query").getJSONObject("pages");
			Iterator<String> keys = o.keys();
		    // getJSONArray throws when the page has no links array, so a page without links
		    // returns null; main then uses an empty list.
		    JSONArray links = o.getJSONObject(keys.next()).getJSONArray("links"); // Assume that only the first page is of interest.
		    List<String> result = new ArrayList<String>(links.length());
		    for (int i = 0; i < links.length(); i++) {
		    	result.add(links.getJSONObject(i).getString("title"));
		    }
		    return result;
		} catch (JSONException e) {
			System.out.println("Could not parse server response.");
			e.printStackTrace();
			return null;
		}
	}
	
	public static void main(String[] arg) {
		if (arg.length < 3) {
			System.out.println("usage: [options] wiki_url article output_directory");
			System.out.println("Options:");
			System.out.println("--crawl-immediate    Visits articles that are directly linked to by specified article.");
			System.out.println("\nWorks for MediaWiki versions 1.11 and up");
			System.out.println("For English Wikipedia, the wiki_url is http://en.wikipedia.org/w/");
			System.exit(1);
		}
		
		String wikiURL = null;
		String articleName = null;
		String outputDir = null;
		boolean crawl = false;
		
		// These counters are summed over all articles, while the deduplication sets below are
		// rebuilt per article, so a user who edited two articles is counted twice.
		int agentsProcessed = 0;
		int eventsProcessed = 0;
		int resourcesProcessed = 0;
		int articlesProcessed = 0;
		
	    // --crawl-immediate may appear anywhere; the remaining arguments fill wiki URL, article
	    // and output directory in that order.
	    for (String s : arg) {
		    if (s.equals("--crawl-immediate")) {
		    	crawl = true;
		    } else if (wikiURL == null) {
		    	wikiURL = s;
		    } else if (articleName == null) {
		    	articleName = s;
		    } else if (outputDir == null) {
		    	outputDir = s;
		    } else {
		    	System.out.println("Excess parameter '"+s+"' ignored.");
		    }
	    }
		
		if (outputDir == null) {
			System.out.println("Too few parameters");
			System.exit(1);
		}
		if (!outputDir.endsWith(File.separator)) {
			outputDir += File.separator;
		}
		
		Utils.createDir(outputDir + semanticDir);
		Utils.createDir(outputDir + conceptDir);
		Utils.createDir(outputDir + propertiesDir);
		Utils.createDir(outputDir + bodyDir);
		Utils.createDir(outputDir + networkDir);
		
		try {
			MediaWikiExtractor mwe = new MediaWikiExtractor(wikiURL);
			Queue<String> articles = new LinkedList<String>();
			articles.add(articleName);
			// Only the start article's direct links are queued; links found on those pages are
			// never added, so the queue holds at most one plus the number of returned links.
			if (crawl) {
			    List<String> links = mwe.getInternalLinks(articleName);
			    for (String article : links != null ? links : new ArrayList<String>()) {
				    articles.offer(article);
			    }
			}
			while (!articles.isEmpty()) {
				String article = articles.poll();
				// The article title, with "/" made "_", is the file name; titles that resolve outside
				// the output subdirectories, such as "../x", are skipped.
				if (!isInDir(outputDir + conceptDir, article + ".csv")
						|| !isInDir(outputDir + semanticDir, article + ".csv")
						|| !isInDir(outputDir + propertiesDir, article + ".csv")
						|| !isInDir(outputDir + bodyDir, article + ".txt")) {
					System.out.println("Article '"+article+"' skipped: title is not a valid file name.\n");
					continue;
				}
				// Revisions are fetched first, so a missing page is skipped before any output file
				// is created.
				JSONArray revisions = mwe.getRevisions(article);
				if (revisions == null) {
					System.out.println("Article '"+article+"' not found.\n");
					continue;
				}
				String content = mwe.getContent(article);
				String user, timestamp;
				long revId, parentId;
				
				// '/' is replaced so that subpage titles such as 'A/B' become the flat file name
				// 'A_B'.
				String fileName = article.replace('/', '_');
				FileOutputStream conceptFos = new FileOutputStream(outputDir + conceptDir + fileName + ".csv");
				BufferedWriter conceptOut = new BufferedWriter(new OutputStreamWriter(conceptFos));
				FileOutputStream semanticFos = new FileOutputStream(outputDir + semanticDir + fileName + ".csv");
				BufferedWriter semanticOut = new BufferedWriter(new OutputStreamWriter(semanticFos));
				FileOutputStream propertiesFos = new FileOutputStream(outputDir + propertiesDir + fileName + ".csv");
				BufferedWriter propertiesOut = new BufferedWriter(new OutputStreamWriter(propertiesFos));
				
				conceptOut.write("concept,meta");
				conceptOut.newLine();
				semanticOut.write("concept,concept,frequency");
				semanticOut.newLine();
				HashSet<String> users = new HashSet<String>();
				HashSet<String> times = new HashSet<String>();
				HashSet<Long> revIds = new HashSet<Long>();
				
				FileOutputStream bodyFos = new FileOutputStream(outputDir+ bodyDir + fileName + ".txt");
			    BufferedWriter bodyOut = new BufferedWriter(new OutputStreamWriter(bodyFos));
				StringReader sr = new StringReader(content);
				List<String> body = HTMLUtils.extractText(sr);
				for (String s : body) {
					bodyOut.write(s);
					bodyOut.newLine();
				}
				bodyOut.close();
				
				
				// Absent fields keep "" or -1, so the concept checks below skip them.
				for (int i = 0; i < revisions.length(); i++) {
					JSONObject revision = revisions.getJSONObject(i);
					user = "";
					timestamp = "";
					revId = -1;
					parentId = -1;
					
					if (revision.has("user")) {
						user = revision.getString("user");
					}
					if (revision.has("timestamp")) {
						timestamp = formatDate(revision.getString("timestamp"));
					}
					if (revision.has("revid")) {
						revId = revision.getLong("revid");
					}
					if (revision.has("parentid")) {
						// optLong falls back to -1 when parentid is not a number. A parentid of 0
						// passes the >= 0 checks below and becomes resource '0'.
						parentId = revision.optLong("parentid", -1);
					}
					
				    if (!user.isEmpty() && users.add(user)) {
					    String[] row = new String[] {user, "agent"};
					    conceptOut.write(CSVUtils.makeRowFromArray(row));
					    conceptOut.newLine();
					    agentsProcessed++;
				    }
					if (!timestamp.isEmpty() && times.add(timestamp)) {
						String[] row = new String[] {timestamp, "event"};
						conceptOut.write(CSVUtils.makeRowFromArray(row));
						conceptOut.newLine();
						eventsProcessed++;
					}
					if ((revId >= 0L) && revIds.add(revId)) {
						String[] row = new String[] {revId+"", "resource"};
						conceptOut.write(CSVUtils.makeRowFromArray(row));
						conceptOut.newLine();
						resourcesProcessed++;
					}
					// revIds holds both revision and parent ids, so an id already listed as a
					// revision is not written again when it appears as a parent, and vice versa.
					if ((parentId >= 0L) && revIds.add(parentId)) {
						String[] row = new String[] {parentId+"", "resource"};
						conceptOut.write(CSVUtils.makeRowFromArray(row));
						conceptOut.newLine();
						resourcesProcessed++;
					}
					
					if (revId >= 0L && parentId >= 0L) {
						// Make link from parent to revision.
						String[] row = new String[] {parentId+"", revId+"", "1"};
						semanticOut.write(CSVUtils.makeRowFromArray(row));
						semanticOut.newLine();
					}
				
					// Make links from revision to user and timestamp
					String[] row = new String[] {revId+"", user, "1"};
					// These two edges are written for every revision even when fields are missing:
					// an absent user gives a row with an empty second concept, and an absent revid
					// gives '-1' as the first concept.
					semanticOut.write(CSVUtils.makeRowFromArray(row));
					semanticOut.newLine();
					row[1] = timestamp;
					semanticOut.write(CSVUtils.makeRowFromArray(row));
					semanticOut.newLine();
				}
				
				conceptOut.close();
				semanticOut.close();
				// No rows are written to the properties file, so each article's properties CSV is
				// left empty.
				propertiesOut.close();
				articlesProcessed++;
			}
			System.out.println(articlesProcessed + " articles");
			System.out.println(agentsProcessed + " agents, "+eventsProcessed + " events, "+resourcesProcessed+" resources");
			// Networks are built once, from all articles' tables together, after the queue is
			// exhausted.
			Utils.generateNetwork(outputDir + conceptDir, outputDir + semanticDir, outputDir + propertiesDir, outputDir + networkDir);
		} catch (Exception e) {
			System.out.println(Debug.exceptionMessage("MediaWikiExtractor"));
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Returns true if the file <code>dir + name</code> lies inside <code>dir</code>.
	 */
	private static boolean isInDir(String dir, String name) throws IOException {
		// Both paths are canonicalised, which resolves '..' and symbolic links, and then compared
		// by prefix. The trailing separator keeps a sibling such as 'concept2' from matching
		// 'concept'. For dir 'out/concept/' and name '../x.csv' the file resolves to 'out/x.csv',
		// so the result is false.
		String basePath = new File(dir).getCanonicalFile().getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		String filePath = new File(dir + name).getCanonicalFile().getPath();
		return filePath.startsWith(basePath);
	}
	
	private static String formatDate(String date) {
		try {
			// On a parse failure the raw API string is returned, so the concept and semantic rows
			// still carry a timestamp value.
			return Utils.automapDate(mediaWikiDateFormat.parse(date));
		} catch (ParseException e) {
			System.out.println("Could not parse server dates.");
			return date;
		}
	}

}
