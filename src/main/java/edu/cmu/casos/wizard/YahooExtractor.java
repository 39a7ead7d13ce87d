/*
 * Runs a web search from command-line arguments, downloads each result page, and saves the text
 * pulled from it as files in an output directory. The constructor does all the work: it parses
 * options and positional arguments into fields, then calls getLinks, which uses getJSONObject to
 * build the query URL and parse the JSON reply. It then passes the collected URLs (and titles when
 * setTitle is on) to one of the two extract overloads. The option fields are shared state: they
 * must be set before getLinks runs, and getLinks may lower numResults before extraction.
 */
package edu.cmu.casos.wizard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class YahooExtractor {

	/**
	 * Sent as the Referer header on each search request in getJSONObject.
	 */
	private final String CASOS_REFERRER = "http://www.referrer.example/";

	/**
	 * Each stays null unless its option is given; a null option is left out of the query URL.
	 */
	String outputDir = null, searchTerm = null, region = null,
			language = null, country = null, site = null,
			type = null, format = null;

	// booleans
	boolean fetchCachedOnly = false, printAllNumResults = false,
			fetchCachedAlso = false, setTitle = false, similar_ok = false;

	/**
	 * numResults is capped at 64 by the constructor and may be lowered by getLinks to the total
	 * available; firstIndex becomes the start parameter.
	 */
	int numResults = 10, firstIndex = 0;

	public YahooExtractor(String[] args){
		// Flags are matched first; the first unmatched argument becomes searchTerm, the second
		// outputDir, and any later ones are ignored. Example: "--numResults=5 cats /tmp/out" gives
		// numResults 5, searchTerm "cats", outputDir "/tmp/out".
		int optind  = 0;
		String s = null;
		for (; optind < args.length; ++optind) {
			s = args[optind];
			if (s.equals("--printAllNumResults")) {
				printAllNumResults = true;
			} else if (s.startsWith("--firstIndex=")) {
				int start = s.indexOf('=') + 1;
				// Takes the text after the first '='; a non-numeric value throws
				// NumberFormatException out of the constructor.
				firstIndex = Integer.parseInt(s.substring(start));
			} else if (s.startsWith("--numResults=")) {
				int start = s.indexOf('=') + 1;
				numResults = Integer.parseInt(s.substring(start));
			} else if (s.startsWith("--region=")) {
				int start = s.indexOf('=') + 1;
				region = s.substring(start);
			} else if (s.startsWith("--type=")) {
				int start = s.indexOf('=') + 1;
				type = s.substring(start);
			} else if (s.startsWith("--language=")) {
				int start = s.indexOf('=') + 1;
				language = s.substring(start);
			} else if (s.startsWith("--country=")) {
				int start = s.indexOf('=') + 1;
				country = s.substring(start);
			} else if (s.startsWith("--site=")) {
				int start = s.indexOf('=') + 1;
				site = s.substring(start);
			}  else if (s.startsWith("--format=")) {
				int start = s.indexOf('=') + 1;
				format = s.substring(start);
			} else if (s.startsWith("--similar_ok")) {
				similar_ok = true;
			} else if (s.equals("--setTitle")) {
				setTitle = true;
			} else if (searchTerm == null) {
				searchTerm = s;
			} else if (outputDir == null) {
				outputDir = s;
			}
		}

		// Only the first applicable message prints; the cap to 64 is applied only when both
		// positional arguments were given.
		if (searchTerm == null) {
			System.out.println("No search term entered.");
		} else if (outputDir == null) {
			System.out.println("No output directory entered.");    
		} else if (numResults > 64) {
			System.out.println("The number of desired results cannot be over 64... truncating to 64");
			numResults = 64;
		}
		// sanity checks
		if (fetchCachedOnly && fetchCachedAlso) {
			fetchCachedOnly = false;
		}

		// A trailing separator lets extract build paths by plain concatenation, e.g. "/tmp/out"
		// becomes "/tmp/out/" and the first page is saved as "/tmp/out/0.txt".
		if (!outputDir.endsWith(File.separator))
			outputDir += File.separator;

		// Index 0 holds the links; index 1 holds the titles and exists only when setTitle is on.
		ArrayList<ArrayList<String>> properties = getLinks(searchTerm);
		if (setTitle){
			extract(properties.get(0), properties.get(1));
		}
		else{
			extract(properties.get(0)); 
		}
	}

	public static void main(String[] args){
		// Usage exits with status 1, so the constructor never runs with fewer than two arguments.
		if (args.length < 2)
			Usage();
		new YahooExtractor(args);
	}

	/**
	 * return the links of the results (and their titles when setTitle is on)
	 */
	public ArrayList<ArrayList<String>> getLinks(String query){
		JSONObject json = null;
		ArrayList<String> links = new ArrayList<String>();
		ArrayList<String> titles = new ArrayList<String>();

		try{

			// get json object
			json = getJSONObject(query, numResults);

			// getJSONObject returns null on any failure, which ends the program with status 0.
			if (json == null) {
				System.out.println("No results returned... exiting");
				System.exit(0);
			}

			// get total number of results
			String numberOfResults =  json.getJSONObject("ResultSet").getString("totalResultsAvailable");
			if (printAllNumResults){
				System.out.println("total number of results: " + numberOfResults);
			}

			// get array of JSONObjects
			JSONArray jsonArray = json.getJSONObject("ResultSet").getJSONArray("Result");

			// check if number of results is less than desired number of links
			int numJSONObjects = Integer.parseInt(numberOfResults);
			// Example: asking for 10 when 3 exist sets numResults to 3, so the loop reads only
			// entries 0 to 2.
			if (numJSONObjects < numResults){
				numResults = numJSONObjects;
				System.out.println("Number of results is less than desired...");
			}
			
			// add links
			JSONObject j = null;
			for (int i = 0; i < numResults; i++){
				j = jsonArray.getJSONObject(i);
				links.add(j.getString("Url"));
				if (setTitle){
					titles.add(j.getString("Title"));
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}

		ArrayList<ArrayList<String>> properties = new ArrayList<ArrayList<String>>();
		properties.add(links);
		if (setTitle){
			properties.add(titles);
		}
		return properties;
	}

	/**
	 * create json object from url
	 */
	public JSONObject getJSONObject(String query, int numResults){
		JSONObject json = null;
		Scanner sc;
		URL url = null;
		try{
			// Only the search term is URL-encoded; the other option values are appended as given.
			query = URLEncoder.encode(query, "UTF-8");
			String urlStr = "http://search.yahooapis.com/WebSearchService/V1/webSearch?appid=YOUR_APP_ID&query=";
			urlStr += query + "&results=" + numResults + "&start=" + firstIndex;
			if (region != null){
				urlStr += "&region=" + region;
			}
			if (language != null){
				urlStr += "&language=" + language;
			}
			if (country != null){
				urlStr += "&country=" + country;
			}
			if (site != null){
				urlStr += "&site=" + site;
			}
			if (type != null){
				urlStr += "&type=" + type;
			}
			if (format != null){
				urlStr += "&format=" + format;
			}		
			if (similar_ok){
				urlStr += "&similar_ok=1";
			}
			// make sure we request the data in json
			urlStr += "&output=json";

			url = new URL(urlStr);
			URLConnection connection = url.openConnection();
			connection.addRequestProperty("Referer", CASOS_REFERRER );
			sc = new Scanner(new InputStreamReader(connection.getInputStream()));
			// The \Z delimiter makes the whole response a single token.
			String file = sc.useDelimiter("\\Z").next();
			if (sc.ioException() != null){
				sc.ioException().printStackTrace();
			}
			sc.close();
			json = new JSONObject(file);		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return json;
	}

	public void extract(ArrayList<String> links){
		String ext = ".txt";
		URL linkUrl = null;
		// Files are named by result position; a failed link prints its trace and the loop moves
		// on, leaving a gap in the numbering, and the final count still includes failures.
		for (int i = 0; i < links.size(); i++){
			try{
				// retrieve content
				linkUrl = new URL(links.get(i));
				InputStream is = linkUrl.openStream();
				InputStreamReader reader = new InputStreamReader(is); // convert the binary stream to char stream
				List<String> lines = HTMLUtils.extractText(reader);
				reader.close();
				// OK, save it to file
				OutputStreamWriter out = new OutputStreamWriter(
						new FileOutputStream(outputDir + i + ext));
				for (String line : lines) {
					// Lines are written back to back with no separator added between them.
					out.write(line);
				}
				out.close();
			}catch(Exception ex){
				// For any of our reads that failed...
				ex.printStackTrace();
			}
		}
		System.out.println(links.size() + " pages");
	}

	public void extract(ArrayList<String> links, ArrayList<String> titles){
		String ext = ".txt";
		URL linkUrl = null;
		for (int i = 0; i < links.size(); i++){
			try{
				// retrieve content
				linkUrl = new URL(links.get(i));
				InputStream is = linkUrl.openStream();
				InputStreamReader reader = new InputStreamReader(is); // convert the binary stream to char stream
				List<String> lines = HTMLUtils.extractText(reader);
				reader.close();
				// Stripping slashes keeps the title a single path component before
				// resolveOutputFile checks it.
				String title = titles.get(i).replace("/", "").replace("\\", ""); // remove file separators
				// OK, save it to file
				OutputStreamWriter out = new OutputStreamWriter(
						new FileOutputStream(resolveOutputFile(title + ext)));
				for (String line : lines) {
					out.write(line);
				}
				out.close();
			}catch(Exception ex){
				// For any of our reads that failed...
				ex.printStackTrace();
			}
		}
		System.out.println(links.size() + " pages");
	}

	private File resolveOutputFile(String name) throws IOException {
		// Both paths are canonicalized so that the comparison below is on resolved paths, not raw
		// strings.
		File base = new File(outputDir).getCanonicalFile();
		File target = new File(outputDir + name).getCanonicalFile();
		// The resolved file must sit directly in the output directory; e.g. "a.txt" resolves to
		// "/tmp/out/a.txt", whose parent is "/tmp/out", and is accepted, while a name resolving
		// elsewhere throws and that page is skipped.
		if (!base.equals(target.getParentFile())) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}

	/**
	 * Prints the accepted options and exits with status 1, so it never returns to its caller.
	 */
	public static void Usage(){
		System.out.println("Usage: YahooExtractor [options] search_term output_directory");
		System.out.println("options: ");
		System.out.println("--printAllNumResults    Print total number of results for search term.");
		System.out.println("--firstIndex=[number]   First index of results.");
		System.out.println("--numResults=[number]   Number of results to fetch.");
		System.out.println("--setTitle              Name sites by title than by number.");
		System.out.println("--region=[region]       Regional search engine for performing the search.");
		System.out.println("--type=[search_type]    The kind of search to submit.");
		System.out.println("--language=[lang]       Language results are written in.");
		System.out.println("--country=[country]     Country to restrict results in.");
		System.out.println("--site=[web_addr]       Domain to restrict searches to.");
		System.out.println("--format=[file_format]  Specify format of file for search.\n");
		System.out.println("Options for format include: any, html, msword, pdf, ppt, rss, txt, xls");
		System.out.println("--similar_ok            Allow multiple results with similar content.\n");
		System.exit(1);
	}
}
