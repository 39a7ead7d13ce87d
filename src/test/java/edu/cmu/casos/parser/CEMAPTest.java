package edu.cmu.casos.parser;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** CEMAP runs a configuration file: a CSV table set in, the header network and body files out. */
public class CEMAPTest {

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void csvTablesetGivesNetworkAndBodies() throws Exception {
		File out = Files.createTempDirectory("cemap").toFile();
		new File(out, "bodies").mkdirs();
		String csv = new File(getClass().getResource("/parser/emails-body.csv").toURI()).getAbsolutePath();
		String xml = read(new File(getClass().getResource("/parser/cemap-csv.xml").toURI()))
				.replace("INPUT", csv).replace("OUT", out.getAbsolutePath());
		File config = new File(out, "config.xml");
		Files.write(config.toPath(), xml.getBytes("UTF-8"));

		CEMAP.main(new String[] { config.getAbsolutePath() });

		String network = read(new File(out, "network.xml"));
		assertTrue(network, network.contains("alice@example.org") && network.contains("carol@example.org"));
		assertTrue(read(new File(out, "bodies/m1.txt")).contains("See you at noon"));
		assertTrue(read(new File(out, "bodies/m2.txt")).contains("The report is attached"));
	}
}
