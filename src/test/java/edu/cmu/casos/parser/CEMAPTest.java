/*
 * Runs the CEMAP command-line entry on XML configurations from the test resources, first filling
 * in the input file and a fresh output folder, and then reads the files it writes. The cases cover
 * a CSV and a delimited table set, mbox input with a plain and with a folded Subject header, an
 * apostrophe in a node id, and an empty last CSV field. A further case uses a remote table set
 * whose jar cannot be loaded.
 */
package edu.cmu.casos.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/** CEMAP runs a configuration file: a CSV table set in, the header network and body files out. */
public class CEMAPTest {

	/**
	 * Reads the whole file as UTF-8, the same charset cemap uses to write the configuration.
	 */
	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Runs CEMAP on a configuration of the test data, its INPUT and OUT filled in; returns OUT, holding the folders named. */
	static File cemap(String configuration, String input, String... folders) throws Exception {
		File out = Files.createTempDirectory("cemap").toFile();
		// The named subfolders are made before CEMAP runs, so the test does not depend on CEMAP
		// creating them.
		for (String folder : folders)
			new File(out, folder).mkdirs();
		String in = new File(CEMAPTest.class.getResource("/parser/" + input).toURI()).getAbsolutePath();
		// This is plain text replacement: every INPUT and OUT in the configuration becomes an
		// absolute path, so those words must not appear anywhere else in the file.
		String xml = read(new File(CEMAPTest.class.getResource("/parser/" + configuration).toURI()))
				.replace("INPUT", in).replace("OUT", out.getAbsolutePath());
		File config = new File(out, "config.xml");
		Files.write(config.toPath(), xml.getBytes("UTF-8"));

		CEMAP.main(new String[] { config.getAbsolutePath() });
		return out;
	}

	@Test
	public void csvTablesetGivesNetworkAndBodies() throws Exception {
		File out = cemap("cemap-csv.xml", "emails-body.csv", "bodies");

		String network = read(new File(out, "network.xml"));
		assertTrue(network, network.contains("alice@example.org") && network.contains("carol@example.org"));
		assertTrue(read(new File(out, "bodies/m1.txt")).contains("See you at noon"));
		assertTrue(read(new File(out, "bodies/m2.txt")).contains("The report is attached"));
	}

	@Test
	public void delimitedTablesetReadsEveryRecordWhole() throws Exception {
		File out = cemap("cemap-delimited.xml", "emails-delimited.txt", "subjects");

		assertEquals("Report", read(new File(out, "subjects/bob@example.org.txt")).trim());
		String network = read(new File(out, "network.xml"));
		assertTrue(network, network.contains("carol@example.org"));
	}

	@Test
	public void apostropheInAddressKeepsNetworkWellFormed() throws Exception {
		File out = cemap("cemap-csv.xml", "emails-apostrophe.csv", "bodies");

		Document network = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(out, "network.xml"));
		// The XPath count comes back as the string 1 only when exactly one node carries the id
		// with its apostrophe. Parsing the file must succeed first.
		assertEquals("1", XPathFactory.newInstance().newXPath().evaluate("count(//node[@id=\"dan.o'neil@example.org\"])", network));
	}

	@Test
	public void csvRowWithEmptyLastFieldIsKept() throws Exception {
		File out = cemap("cemap-csv.xml", "emails-empty-body.csv", "bodies");
		assertTrue(new File(out, "bodies/m1.txt").exists());
	}

	@Test
	public void mboxSubjectKeepsItsWholeValue() throws Exception {
		File out = cemap("cemap-mbox.xml", "mail.mbox");
		assertEquals("Re: Ferry times", read(new File(out, "alice@example.org.txt")).trim());
	}

	@Test
	public void mboxFoldedHeaderKeepsItsContinuation() throws Exception {
		File out = cemap("cemap-mbox.xml", "mail-folded.mbox");
		assertEquals("Re: Ferry times", read(new File(out, "alice@example.org.txt")).trim());
	}

	@Test(expected = IllegalStateException.class)
	public void unloadableRemoteTablesetStopsWithItsReason() {
		CasosParser cp = new CasosParser();
		// The jar URL points to a file that does not exist, so run must stop with an
		// IllegalStateException.
		cp.loadCasosCemapConfigurationString("<casosCemap version=\"200805\"><tablesets><tableset id=\"T\" classType=\"x.Missing\""
				+ " httpJarFile=\"file:/nonexistent/missing.jar\"/></tablesets><templates/></casosCemap>");
		cp.run();
	}
}
