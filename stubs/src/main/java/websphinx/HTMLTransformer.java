// Stand-in for websphinx.HTMLTransformer (not served): writes a page's HTML to an output,
// element by element, through handleElement, which subclasses override.
package websphinx;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLTransformer {

	private static final Pattern ELEMENT = Pattern.compile("<(\\w+)[^>]*>([^<]*)");

	private final OutputStream out;

	public HTMLTransformer(HTMLTransformer next) {
		this(next.out);
	}

	public HTMLTransformer(OutputStream out) {
		this.out = out;
	}

	public HTMLTransformer(String filename) throws IOException {
		this(filename, false);
	}

	public HTMLTransformer(String filename, boolean append) throws IOException {
		this(new FileOutputStream(filename, append));
	}

	/** Hands each element of the page (a start tag and the text up to the next tag) on. */
	public void writePage(Page page) throws IOException {
		// Only the text after each tag is written; websphinx also writes the tags.
		Matcher m = ELEMENT.matcher(page.getContent());
		while (m.find())
			handleElement(new Element(m.group(1), m.group(2)));
	}

	protected void handleElement(Element elem) throws IOException {
		transformContents(elem);
	}

	protected void transformContents(Element elem) throws IOException {
		emit(elem.getText());
	}

	protected void emit(String text) throws IOException {
		out.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public void close() throws IOException {
		out.close();
	}
}
