/*
 * Checks four input paths in one test: an RTF file converted to plain text, a local HTML page
 * fetched by file URI and saved as text, a SAX reader loaded by class name that reports namespaced
 * elements by local name, and a script file handed to the validator.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/** Text sources: RTF files, a web page, the fallback SAX parser, script validation. */
public class SourceConvertersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsSources() throws Exception {
		// The web folder is only a path here; the spider run must create it, because listFiles
		// returns null for a missing directory.
		File in = tmp.newFolder("in"), out = tmp.newFolder("out"), web = new File(tmp.getRoot(), "web");
		// The escaped backslashes form RTF control words; the font table and the bold group must
		// be stripped, leaving only "Hello world.".
		Tools.write(in, "doc.rtf", "{\\rtf1\\ansi{\\fonttbl\\f0\\fswiss Helvetica;}\\f0\\pard Hello {\\b world}.\\par}");
		Tools.run("edu.cmu.casos.wizard.RTFToTxtConverter", in.getPath(), out.getPath());
		assertEquals("Hello world.", Tools.read(out, "doc.txt").trim());

		File page = Tools.write(in, "page.html", "<html><body><p>Cats chase mice.</p></body></html>");
		Tools.run("edu.cmu.casos.automap.SpiderDriver", web.getPath(), page.toURI().toString());
		// The saved file's name is not fixed, so it is found by its .txt suffix, and exactly one
		// is expected.
		File[] texts = web.listFiles((dir, name) -> name.endsWith(".txt"));
		assertEquals(1, texts.length);
		assertTrue(Tools.read(web, texts[0].getName()).contains("Cats chase mice."));

		XMLReader reader = XMLReaderFactory.createXMLReader("edu.cmu.casos.db.SAXParser");
		final List<String> elements = new ArrayList<String>();
		reader.setContentHandler(new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				elements.add(localName);
			}
		});
		// The default namespace n is declared, but the handler records local names, so the
		// expected list is a then b in document order.
		reader.parse(new InputSource(new StringReader("<a xmlns='n'><b/></a>")));
		assertEquals("[a, b]", elements.toString());

		File script = Tools.write(in, "script.xml", "<Script><Settings><AutoMap textDirectory=\"" + in.getPath() + "\"/></Settings></Script>");
		// No assertion follows; the test fails only if validation throws, which reaches the test
		// wrapped by the reflective call.
		Tools.run("edu.cmu.casos.script.Validator", script.getPath());
	}
}
