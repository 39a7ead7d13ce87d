package edu.cmu.casos.automap;

import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

import websphinx.Page;

/**
 * Web scraper: fetches the page at the url and saves its text, as WebCrawler does, into the
 * output directory.
 */
public class SpiderDriver {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: output_directory url");
			System.exit(1);
		}
		try {
			URLConnection connection = new URL(args[1]).openConnection();
			byte[] content = IOUtils.toByteArray(connection.getInputStream());
			// getURL gives the URL after connecting, which can differ from the argument after a
			// redirect. A missing content type is passed as the string "null".
			new WebCrawler(args[0]).visit(new Page(connection.getURL(), String.valueOf(connection.getContentType()), content));
		} catch (Exception e) {
			Debug.exceptHandler(e, "SpiderDriver");
		}
	}
}
