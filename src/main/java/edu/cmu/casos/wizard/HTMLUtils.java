package edu.cmu.casos.wizard;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Renderer;
import net.htmlparser.jericho.Source;

/**
 * Turns HTML into plain text for the extractors' body files.
 */
public class HTMLUtils {
	/**
	 * Returns the text of the page as rendered, one entry per non-blank line, without line
	 * separators; tags, scripts and link addresses are left out.
	 */
	public static List<String> extractText(Reader reader) throws IOException {
		Renderer renderer = new Source(reader).getRenderer();
		renderer.setIncludeHyperlinkURLs(false);
		List<String> lines = new ArrayList<String>();
		// Splits on both \n and \r\n. Kept lines keep their leading spaces; blank and
		// whitespace-only lines are dropped.
		for (String line : renderer.toString().split("\r?\n")) {
			if (!line.trim().isEmpty()) {
				lines.add(line);
			}
		}
		return lines;
	}
}
