package edu.cmu.casos.ora.gui.reports;

import static org.junit.Assert.assertTrue;

import edu.cmu.casos.ora.gui.reports.powerpoint.PowerPointReportFormatter;

import java.io.File;
import java.nio.file.Files;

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
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

		PowerPointReportFormatter.fromUrl(html.getAbsolutePath(), false);
		File[] pptx = dir.listFiles((d, name) -> name.endsWith(".pptx"));
		assertTrue(pptx.length == 1 && pptx[0].length() > 0);
	}
}
