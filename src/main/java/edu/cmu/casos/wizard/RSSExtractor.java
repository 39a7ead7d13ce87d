/*
 * Reads one RSS feed and turns it into files under an output directory, then passes the
 * directories to Utils.generateNetwork. main parses the arguments, builds the directory tree and
 * writes feed-level metadata as name,value rows to the properties CSV. It then walks the feed
 * items once, writing each item's text to body/N.txt and its link, or the linked content, to
 * links/N.*, where N is the item's position. Along the way it gathers authors, dates and
 * per-author per-date counts in memory, and writes them as concept and semantic rows only after
 * the loop.
 */
package edu.cmu.casos.wizard;

import com.sun.syndication.feed.rss.Channel;
import com.sun.syndication.feed.rss.Content;
import com.sun.syndication.feed.rss.Description;
import com.sun.syndication.feed.rss.Item;
import com.sun.syndication.io.WireFeedInput;
import com.sun.syndication.io.XmlReader;

import edu.cmu.casos.automap.CSVUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RSS feed extractor.
 *
 */
public class RSSExtractor
{
	/* Output directories */
	private static String semanticDir = "semantic" + File.separator;
	private static String conceptDir = "concept" + File.separator;
	private static String propertiesDir = "properties" + File.separator;
	private static String bodyDir = "body" + File.separator;
	private static String linksDir = "links" + File.separator;
	private static String networkDir = "networks" + File.separator;

	/**
	 * One CSV with this name is written into each of the concept, semantic and properties
	 * directories.
	 */
	private static String tmpCSVName = "rss.csv";
	
	public static void main(String[] arg)
	{
		// This checks only the argument count, so a lone flag plus one value, such as
		// --fetch-links A, passes here but leaves outputDir null and is rejected below.
		if (arg.length < 2) {
			System.out.println("RSSExtractior [options] rss_feed output_directory");
			System.out.println("Options:");
			System.out.println("--fetch-links    Download content linked to in feed entries");
			System.exit(1);
		}
		
		String feedURL = null;
		String outputDir = null;
		boolean fetchLinks = false;
		int agentsProcessed = 0;
		int eventsProcessed = 0;
		
		// Values are matched by their position among the non-flag arguments, so the flag may
		// appear anywhere: for A --fetch-links B, A becomes the feed URL and B the output
		// directory. Any further values are reported and dropped.
		for (String s : arg) {
			if (s.equals("--fetch-links")) {
				fetchLinks = true;
			} else if (feedURL == null) {
				feedURL = s;
			} else if (outputDir == null) {
				outputDir = s;
			} else {
				System.out.println("Excess parameter '" + s + "' ignored.");
			}
		}
		
		if (feedURL == null || outputDir == null) {
			System.out.println("Too few parameters.");
			System.exit(1);
		}
		
		// Every output path below is built by plain string concatenation, so the directory must
		// end in a separator.
		if (!outputDir.endsWith(File.separator)) {
			outputDir = outputDir + File.separator;
		}
		
		/* Create output directory structure */
		Utils.createDir(outputDir + semanticDir);
		Utils.createDir(outputDir + conceptDir);
		Utils.createDir(outputDir + propertiesDir);
		Utils.createDir(outputDir + bodyDir);
		Utils.createDir(outputDir + linksDir);
		Utils.createDir(outputDir + networkDir);
		
		try {
			FileOutputStream conceptFos = new FileOutputStream(outputDir + conceptDir + tmpCSVName);
			BufferedWriter conceptOut = new BufferedWriter(new OutputStreamWriter(conceptFos));
			FileOutputStream semanticFos = new FileOutputStream(outputDir + semanticDir +
					tmpCSVName);
			BufferedWriter semanticOut = new BufferedWriter(new OutputStreamWriter(semanticFos));
			FileOutputStream propertiesFos = new FileOutputStream(outputDir + propertiesDir +
					tmpCSVName);
			BufferedWriter propertiesOut = new BufferedWriter(new OutputStreamWriter(propertiesFos));
			
			// Only the headers are written now; the data rows for these two files come after all
			// items are read, because they need the complete author and date sets.
			conceptOut.write("concept,meta");
			conceptOut.newLine();
			semanticOut.write("concept,concept,frequency");
			semanticOut.newLine();
			
			WireFeedInput input = new WireFeedInput();
			// WireFeedInput.build returns a generic WireFeed; if the result is not an RSS Channel,
			// the cast throws ClassCastException and the outer catch ends the run with status 1.
			Channel feed = (Channel)(Object)input.build(new XmlReader(new URL(feedURL)));
			
			// One two-element array is reused for every name,value row; this works because each
			// row is written out before the array is changed again.
			String property[] = new String[2];
			property[0] = "rss_feed";
			property[1] = feedURL;
			propertiesOut.write(CSVUtils.makeRowFromArray(property));
			propertiesOut.newLine();
			if (feed.getLink() != null) {
				property[0] = "link";
				property[1] = feed.getLink();
				propertiesOut.write(CSVUtils.makeRowFromArray(property));
				propertiesOut.newLine();
			}
			if (feed.getLanguage() != null) {
				property[0] = "language";
				property[1] = feed.getLanguage();
				propertiesOut.write(CSVUtils.makeRowFromArray(property));
				propertiesOut.newLine();
			}
			if (feed.getPubDate() != null) {
				property[0] = "published";
				property[1] = Utils.automapDate(feed.getPubDate());
				propertiesOut.write(CSVUtils.makeRowFromArray(property));
				propertiesOut.newLine();
			}
			if (feed.getTitle() != null) {
				property[0] = "title";
				property[1] = feed.getTitle();
				propertiesOut.write(CSVUtils.makeRowFromArray(property));
				propertiesOut.newLine();
			}
			
			Set<String> authors = new HashSet<String>();
			Set<String> events = new HashSet<String>();
			Map<String, Map<String, Integer>> links = new HashMap<String, Map<String, Integer>>();
			
			List<Item> entries = feed.getItems();
			int index = 0;
			for (Item entry : entries) {
				// index is the item's position in the feed and names both of its files, so the
				// fourth item (index 3) yields body/3.txt and links/3.*.
				FileOutputStream bodyFos = new FileOutputStream(outputDir + bodyDir + index + ".txt");
				BufferedWriter bodyOut = new BufferedWriter(new OutputStreamWriter(bodyFos));
				if (entry.getTitle() != null) {
					bodyOut.write(entry.getTitle());
					bodyOut.newLine();
				}
				Description desc = entry.getDescription();
				// Description and content each follow a blank line. HTML is reduced to text by
				// HTMLUtils.extractText and written one returned string per line; any other type
				// is written as is.
				if (desc != null) {
					bodyOut.newLine();
					if (desc.getType().equals("text/html")) {
						Reader r = new StringReader(desc.getValue());
						List<String> text = HTMLUtils.extractText(r);
						for (String s : text) {
							bodyOut.write(s);
							bodyOut.newLine();
						}
					} else {
						bodyOut.write(desc.getValue());
						bodyOut.newLine();
					}
				}
				Content content = entry.getContent();
				if (content != null) {
					bodyOut.newLine();
					if (content.getType().equals("text/html")) {
						Reader r = new StringReader(content.getValue());
						List<String> text = HTMLUtils.extractText(r);
						for (String s : text) {
							bodyOut.write(s);
							bodyOut.newLine();
						}
					} else {
						bodyOut.write(content.getValue());
						bodyOut.newLine();
					}
				}
				bodyOut.close();
				
				String link = entry.getLink();
				if (link != null) {
					OutputStream linkFos;
					if (fetchLinks) {
						URL url = new URL(link);
						URLConnection conn = url.openConnection();
						// The saved file's extension comes from the content type; a missing
						// content type is treated as empty.
						String contentType = conn.getContentType();
						if (contentType == null) {
							contentType = "";
						}
						// Extension examples: text/html; charset=UTF-8 matches the second test and
						// gives .html. image/svg+xml falls through and gives .image.svg_xml, and
						// an empty content type gives just a trailing dot.
						if (contentType.startsWith("text/plain")) {
							linkFos = new FileOutputStream(outputDir + linksDir + index + ".txt");
						} else if (contentType.startsWith("text/html")) {
							linkFos = new FileOutputStream(outputDir + linksDir + index + ".html");
						} else {
							String ext = "." + contentType.replaceAll("/", ".").
									replaceAll("[^A-Za-z0-9.]", "_");
							linkFos = new FileOutputStream(outputDir + linksDir + index + ext);
						}
						
						InputStream is = conn.getInputStream();
						byte[] data = new byte[4096];
						int count;
						while ((count = is.read(data)) != -1) {
							linkFos.write(data, 0, count);
						}
						linkFos.close();
					} else {
						linkFos = new FileOutputStream(outputDir + linksDir + index + ".txt");
						BufferedWriter linkOut = new BufferedWriter(new OutputStreamWriter(linkFos));
						linkOut.write(link);
						linkOut.newLine();
						linkOut.close();
					}
				}
				
				String author = entry.getAuthor();
				// times stays null for an entry without an author; the author != null test below
				// keeps it from being used in that case.
				Map<String, Integer> times = null;
				if (author != null) {
					authors.add(author);
					times = links.get(author);
					if (times == null) {
						times = new HashMap<String, Integer>();
						links.put(author, times);
					}
				}
				// Every dated entry adds an event, but only entries with an author add to a count:
				// two entries by the same author with the same date give that author a count of 2
				// for that date.
				if (entry.getPubDate() != null) {
					String date = Utils.automapDate(entry.getPubDate());
					events.add(date);
					if (author != null) {
						Integer count = times.get(date);
						if (count == null) {
							times.put(date, 1);
						} else {
							times.put(date, count + 1);
						}
					}
				}
				
				index++;
			}
			
			// Each distinct author is written once as an agent, then each distinct date once as an
			// event; the iteration order of the sets is not fixed.
			for (String author : authors) {
				String[] row = new String[2];
				row[0] = author;
				row[1] = "agent";
				conceptOut.write(CSVUtils.makeRowFromArray(row));
				conceptOut.newLine();
				agentsProcessed++;
			}
			
			for (String date : events) {
				String[] row = new String[2];
				row[0] = date;
				row[1] = "event";
				conceptOut.write(CSVUtils.makeRowFromArray(row));
				conceptOut.newLine();
				eventsProcessed++;
			}
			
			// One semantic row is written per author and date pair. row[0] keeps the author across
			// the inner loop, while row[1] and row[2] are overwritten for each date.
			for (Map.Entry<String, Map<String, Integer>> e : links.entrySet()) {
				String row[] = new String[3];
				row[0] = e.getKey();
				for (Map.Entry<String, Integer> entry : e.getValue().entrySet()) {
					row[1] = entry.getKey();
					row[2] = entry.getValue().toString();
					semanticOut.write(CSVUtils.makeRowFromArray(row));
					semanticOut.newLine();
				}
			}
			
			// Closing flushes the buffered rows, so the CSV files are complete before their
			// directories are passed to Utils.generateNetwork.
			conceptOut.close();
			semanticOut.close();
			propertiesOut.close();
			
			Utils.generateNetwork(outputDir + conceptDir, outputDir + semanticDir,
					outputDir + propertiesDir, outputDir + networkDir);

			System.out.println(index + " entries");
			System.out.println(agentsProcessed + " agents, " + eventsProcessed + " events");
		} catch (Exception e) {
			System.out.println(Debug.exceptionMessage("RSSExtractor"));
			e.printStackTrace();
			System.exit(1);
		}
	}
}
