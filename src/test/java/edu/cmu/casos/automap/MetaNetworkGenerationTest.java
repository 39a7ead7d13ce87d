/*
 * Builds meta-networks by running the list tools in a fixed order, each reading folders written by
 * earlier steps. It then reads the XML result back with MetaMatrixFactory and checks node classes,
 * links and properties. A second test builds a concept-only network and a pile-sort network. All
 * folders come from dir, which returns the same folder for the same name, so steps share files by
 * folder name.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Meta-network generation: the MetaNetwork, MetaNetText and ConceptNetwork steps, pile sort networks, kinship links. */
public class MetaNetworkGenerationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A folder of the test, made if missing (the list tools write into existing folders). */
	private File dir(String name) {
		File dir = new File(tmp.getRoot(), name);
		// mkdirs returns false when the folder already exists, which is ignored, so repeated calls
		// with one name are harmless.
		dir.mkdirs();
		return dir;
	}

	@Test
	public void generatesMetaNetworkAsTheScriptDoes() throws Exception {
		// The text holds three concepts found in the thesaurus and one word, met, that is not.
		Tools.write(dir("text"), "t1.txt", "met john ali_bin_john paris\n");
		// The thesaurus has no header and maps each concept straight to its node class.
		File thesaurus = Tools.write(dir("thes"), "meta.csv", "john,agent\nali_bin_john,agent\nparis,location\n");
		Tools.run("edu.cmu.casos.automap.WordList", dir("text").getPath(), dir("wordList").getPath());
		Tools.run("edu.cmu.casos.automap.ConceptList", dir("wordList").getPath(), dir("conceptList").getPath(), "single");
		// A window size of 2 is used, and it is expected back later as the network's Window Size
		// property.
		Tools.run("edu.cmu.casos.automap.SemanticList", dir("text").getPath(), dir("semanticList").getPath(), "2", "B", "A", "LT");
		Tools.run("edu.cmu.casos.automap.Properties", dir("text").getPath(), dir("properties").getPath());
		// Reads and writes the same properties folder, adding to what Properties wrote there.
		Tools.run("edu.cmu.casos.automap.AugmentProperties", dir("properties").getPath(), dir("properties").getPath(), "2", "B", "A", "");
		// AddMeta joins the thesaurus classes onto the concept list; GenerateMetaNetwork then
		// needs all four input folders filled by the steps above.
		Tools.run("edu.cmu.casos.automap.AddMeta", thesaurus.getPath(), dir("conceptList").getPath(), dir("metaList").getPath(), "meta");
		Tools.run("edu.cmu.casos.automap.GenerateMetaNetwork", dir("metaList").getPath(), dir("semanticList").getPath(),
				dir("properties").getPath(), dir("net").getPath(), "true");

		MetaMatrix net = MetaMatrixFactory.readFile(new File(dir("net"), "t1.xml").getPath());
		// The nodeset id stays lower case while its type is expected capitalized.
		assertEquals("Agent", net.getNodeset("agent").getType());
		assertEquals(2, net.getNodeset("agent").size());
		assertNotNull("uncategorized words form the concept class", net.getNodeset("concept").getNode("met"));
		// Concepts next to each other within the window are linked, across classes and within the
		// agent class.
		assertNotNull(net.getGraph("agent x location").getLink("ali_bin_john", "paris"));
		assertNotNull(net.getGraph("agent x agent").getLink("john", "ali_bin_john"));
		assertEquals("2", net.getPropertyValue("Window Size"));
		assertEquals("1", net.getNodeset("agent").getNode("john").getPropertyValue("frequency"));

		// MetaNetText (run by General) writes the texts with each concept as its node class
		Tools.run("edu.cmu.casos.automap.General", dir("text").getPath(), dir("metaText").getPath(), thesaurus.getPath());
		// Each known concept is replaced by its class, and the unknown word met stays as it is.
		assertEquals("met agent agent location", Tools.read(dir("metaText"), "t1.txt").trim());

		// the post-processing step infers the kinship of ali bin john to john
		File rules = Tools.write(dir("etc"), "kinship.txt", "bin\nibn\n");
		// The rules file lists one marker word per line; the expected link ties ali_bin_john to
		// john.
		Tools.run("edu.cmu.casos.automap.InferKinship", dir("net").getPath(), dir("kin").getPath(), rules.getPath());
		MetaMatrix kin = MetaMatrixFactory.readFile(new File(dir("kin"), "t1.xml").getPath());
		assertNotNull(kin.getGraph("agent kinship").getLink("ali_bin_john", "john"));
	}

	@Test
	public void generatesConceptAndPileSortNetworks() throws Exception {
		Tools.write(dir("cl"), "t1.csv", "concept,frequency\napple,2\npear,1\n");
		// One name,value row, expected back as a property of the whole network.
		Tools.write(dir("props"), "t1.csv", "server,example\n");
		// With only three folders there is no semantic list, so the network has its concepts as
		// nodes and no graph, hence a count of 0.
		Tools.run("edu.cmu.casos.automap.GenerateMetaNetwork", dir("cl").getPath(), dir("props").getPath(), dir("cn").getPath());
		MetaMatrix concepts = MetaMatrixFactory.readFile(new File(dir("cn"), "t1.xml").getPath());
		assertEquals(2, concepts.getNodeset("concept").size());
		assertEquals(0, concepts.getGraphCount());
		assertEquals("example", concepts.getPropertyValue("server"));

		// The two similar rows name apple and pear in both orders and are expected to add up to
		// one link of 2; stone, from the different row, still becomes a node, for 3 nodes in all.
		Tools.write(dir("piles"), "p.csv", "similar,apple,pear,1\nsimilar,pear,apple,1\ndifferent,apple,stone,1\n");
		Tools.run("edu.cmu.casos.automap.PilesToNetwork", dir("piles").getPath(), dir("pileNet").getPath());
		MetaMatrix piles = MetaMatrixFactory.readFile(new File(dir("pileNet"), "piles.xml").getPath());
		assertEquals(3, piles.getNodeset("concept").size());
		assertEquals(2f, piles.getGraph("concept x concept").getLink("apple", "pear").getValue(), 0f);
		// No semantic folder is expected in the pile-sort output.
		assertTrue(!new File(dir("pileNet"), "semantic").exists());
	}
}
