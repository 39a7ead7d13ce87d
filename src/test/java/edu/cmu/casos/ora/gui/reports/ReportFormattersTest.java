/*
 * Writes small HTML report pages to a temp directory and runs the two report formatters on them.
 * The first test checks that the PDF formatter writes report.pdf beside report.html, starting with
 * the %PDF header, and that the slide formatter writes exactly one non-empty .pptx file. The
 * second test links report.html to a.html and b.html, which both link to c.html. It reads
 * report.pptx back with POI and checks that c.html's heading appears on one slide only, even
 * though two pages lead to it.
 */
package edu.cmu.casos.ora.gui.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.ora.gui.reports.powerpoint.PowerPointReportFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.junit.Test;

/** The PDF and PowerPoint formatters write what they are given: an HTML report page. */
public class ReportFormattersTest {

	@Test
	public void htmlReportToPdfAndPowerPoint() throws Exception {
		File dir = Files.createTempDirectory("report").toFile();
		File html = new File(dir, "report.html");
		Files.write(html.toPath(), ("<html><head><title>Key Entities</title></head><body><h1>Key Entities</h1>"
				+ "<table><tr><td>Rank</td><td>Agent</td></tr><tr><td>1</td><td>alice</td></tr></table></body></html>")
				.getBytes("UTF-8"));

		PDFReportFormatter.fromFilenames(html.getAbsolutePath());
		File pdf = new File(dir, "report.pdf");
		assertTrue(pdf.exists());
		// ISO-8859-1 maps each byte to one char, so the binary file decodes without error and its
		// first bytes compare as text.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

		PowerPointReportFormatter.fromUrl(html.getAbsolutePath(), false);
		// The output is matched by extension only, so this check holds whatever base name the
		// formatter chooses.
		File[] pptx = dir.listFiles((d, name) -> name.endsWith(".pptx"));
		assertTrue(pptx.length == 1 && pptx[0].length() > 0);
	}

	@Test
	public void aPageTwoPagesLinkToBecomesSlidesOnce() throws Exception {
		File dir = Files.createTempDirectory("report").toFile();
		String[][] pages = {{"report.html", "<h1>Index</h1><p><a href=\"a.html\">a</a> <a href=\"b.html\">b</a></p>"},
				{"a.html", "<h1>A</h1><p><a href=\"c.html\">next</a></p>"}, {"b.html", "<h1>B</h1><p><a href=\"c.html\">next</a></p>"},
				{"c.html", "<h1>Third page</h1><p>the end</p>"}};
		for (String[] page : pages) {
			Files.write(new File(dir, page[0]).toPath(), ("<html><body>" + page[1] + "</body></html>").getBytes("UTF-8"));
		}

		PowerPointReportFormatter.fromUrl(new File(dir, "report.html").getAbsolutePath(), false);
		int slides = 0;
		try (FileInputStream in = new FileInputStream(new File(dir, "report.pptx"))) {
			for (XSLFSlide slide : new XMLSlideShow(in).getSlides()) {
				for (XSLFShape shape : slide.getShapes()) {
					// Counts the text shapes whose whole text is c.html's heading. A page turned
					// into slides twice would give 2.
					if (shape instanceof XSLFTextShape && "Third page".equals(((XSLFTextShape) shape).getText())) {
						slides++;
					}
				}
			}
		}
		assertEquals(1, slides);
	}
}
