/*
 * Builds one small meta-network in code, passes it through eight post-processing tools in a fixed
 * order, then reads the final file and checks each tool's effect. Each tool reads the folder or
 * file the previous one wrote under out. The order matters: jon is merged into john after the
 * belief link to jon is added, and the images and path steps work on the one file left after the
 * date step.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Post-processing of meta-networks: attributes, time, sources, images, beliefs, merged nodes. */
public class NetworkPostProcessingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void postProcessesNetworks() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out"), d = tmp.newFolder("d");
		MetaMatrix net = new MetaMatrix("net");
		Nodeset agents = net.getOrCreateNodeset("agent", "agent"), attributes = net.getOrCreateNodeset("attribute", "attribute");
		// jon is a separate agent linked to john, to be merged into john later.
		net.getOrCreateNetwork("agent x agent", agents, agents).createEdge(agents.getOrCreateNode("john"), agents.getOrCreateNode("jon"), 1f);
		// mary's attribute link is expected to become a node property, and the attribute nodeset
		// is expected to disappear.
		net.getOrCreateNetwork("agent x attribute", agents, attributes).createEdge(agents.getOrCreateNode("mary"), attributes.getOrCreateNode("tall"), 1f);
		// A Windows-style document path is stored on john so that ClickIt can later move it under
		// a new folder.
		agents.getNode("john").addProperty("Document", "URI", "C:\\texts\\a.txt");
		// The file name carries a date, which AddTimeFileName later reads into the network date.
		net.writeToFile(new File(in, "news_2010-03-15.xml"));

		Tools.run("edu.cmu.casos.automap.AttributesToProps", in.getPath(), new File(out, "1").getPath());
		Tools.run("edu.cmu.casos.automap.AddOraAttributes", new File(out, "1").getPath(), new File(out, "2").getPath(),
				Tools.write(d, "age.csv", "ID,age\nmary,30\n").getPath(), "agent", "number");
		Tools.run("edu.cmu.casos.automap.AddAttribute3Col", new File(out, "2").getPath(), new File(out, "3").getPath(),
				Tools.write(d, "title.csv", "john,title,dr\n").getPath());
		Tools.run("edu.cmu.casos.automap.BeliefEnhancement", new File(out, "3").getPath(), new File(out, "4").getPath(),
				Tools.write(d, "beliefs.csv", "peace,jon,2\n").getPath());
		Tools.run("edu.cmu.casos.automap.BeliefMergeNodes", new File(out, "4").getPath(), new File(out, "5").getPath(),
				Tools.write(d, "merge.csv", "jon,john\n").getPath());
		// Runs in place on folder 5, so the file path below points into it.
		Tools.run("edu.cmu.casos.automap.AddTimeFileName", new File(out, "5").getPath());
		File file = new File(out, "5/news_2010-03-15.xml");
		// An empty png named after john is enough for AddImages to attach its absolute path as
		// john's Image property.
		Tools.write(d, "john.png", "");
		Tools.run("edu.cmu.casos.automap.AddImages", file.getPath(), new File(out, "images.xml").getPath(), d.getPath());
		// ClickIt replaces the folder part of each document path with the given folder, keeping
		// the file name a.txt.
		Tools.run("edu.cmu.casos.automap.ClickIt", new File(out, "images.xml").getPath(), new File(out, "final.xml").getPath(), "/data/texts");

		MetaMatrix result = MetaMatrixFactory.readFile(new File(out, "final.xml").getPath());
		Nodeset people = result.getNodeset("agent");
		assertNull(result.getNodeset("attribute"));
		assertEquals("tall", people.getNode("mary").getPropertyValue("attribute"));
		assertEquals("30", people.getNode("mary").getPropertyValue("age"));
		assertEquals("dr", people.getNode("john").getPropertyValue("title"));
		assertNull(people.getNode("jon"));
		Graph beliefs = result.getGraph("agent x belief");
		assertEquals(2f, beliefs.getLinkValue("john", "peace"), 0f);
		// The expected path is built through File so its separator matches the platform.
		assertEquals(new File("/data/texts", "a.txt").getPath(), people.getNode("john").getPropertyValue("Document"));
		assertEquals(new File(d, "john.png").getAbsolutePath(), people.getNode("john").getPropertyValue("Image"));
		// Only the first eight characters of the date string, year, month and day, are compared.
		assertEquals("20100315", MetaMatrixFactory.createDynetmlDateString(result.getDate()).substring(0, 8));
	}
}
