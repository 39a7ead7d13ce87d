package edu.cmu.casos.automap;

import java.io.IOException;
import java.io.OutputStream;

import websphinx.Element;
import websphinx.HTMLTransformer;
import websphinx.Tag;

/**
 * Changes HTML Tags to a new line. Used to stop run on sentences when parsing
 * HTML files. Script and style elements are dropped.<br>
 */
public class PageTransformer extends HTMLTransformer {

	private static String newline = System.getProperty("line.separator");

	public PageTransformer(HTMLTransformer s) {
		super(s);
	}

	public PageTransformer(OutputStream out) {
		super(out);
	}

	public PageTransformer(String filename) throws IOException {
		super(filename);
	}

	public PageTransformer(String filename, boolean append) throws IOException {
		super(filename, append);
	}

	@Override
	protected void handleElement(Element elem) throws IOException {
		// Tag names are compared by reference against the Tag constants.
		if ((elem.getTagName() != Tag.SCRIPT) && (elem.getTagName() != Tag.STYLE)) {
			transformContents(elem);
			// A line break after every other element keeps text from adjacent tags from running
			// together into one sentence.
			emit(newline);
		}
	}

	
}
