/*
 * Builds a word-pair network from a one-line text with a window of 2 and checks the CSV edge list
 * written for it: the header row and the pairs of adjacent words.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Build semantic networks: word pairs in a window. */
public class SemanticNetworksTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buildsSemanticList() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		Tools.write(in, "a.txt", "cats chase mice\n");
		Tools.run("edu.cmu.casos.automap.SemanticList", in.getPath(), out.getPath(), "2", "U", "A");
		// The output file takes the input's name, so a.txt yields a.csv.
		String net = Tools.read(out, "a.csv").replace("\r", "");
		assertTrue(net, net.startsWith("source_id,target_id,frequency,average_distance,shortest_distance\n"));
		// Each adjacent pair is seen once at distance 1, so its frequency is 1 and both distance
		// columns read 1.0.
		assertTrue(net, net.contains("cats,chase,1,1.0,1.0") && net.contains("chase,mice,1,"));
	}
}
