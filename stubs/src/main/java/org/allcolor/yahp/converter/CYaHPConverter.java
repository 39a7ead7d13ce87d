// Stand-in for org.allcolor.yahp.converter.CYaHPConverter (YaHP HTML-to-PDF library, not served):
// converts an HTML page to PDF by handing it on to iText's HTML parser (com.lowagie, served).
package org.allcolor.yahp.converter;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;
import com.lowagie.text.pdf.PdfWriter;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CYaHPConverter {

	public CYaHPConverter(boolean useClassLoader) {
	}

	/** Writes the page at url to out as PDF; headers and properties are not used by this stand-in. */
	@SuppressWarnings("rawtypes")
	public void convertToPdf(URL url, IHtmlToPdfTransformer.PageSize size, List headers, OutputStream out,
			Map properties) throws Exception {
		Document document = new Document(size.rectangle);
		PdfWriter.getInstance(document, out);
		document.open();
		HashMap<String, String> interfaceProps = new HashMap<String, String>();
		// images named relative to the page are read from the page's folder
		interfaceProps.put("img_baseurl", new URL(url, ".").toString());
		try (Reader reader = new InputStreamReader(url.openStream(), "UTF-8")) {
			for (Object element : HTMLWorker.parseToList(reader, new StyleSheet(), interfaceProps)) {
				document.add((Element) element);
			}
		}
		document.close();
	}
}
