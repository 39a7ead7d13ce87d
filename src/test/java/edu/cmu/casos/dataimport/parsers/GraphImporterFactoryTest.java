/*
 * Checks that GraphImporterFactory picks a working importer from a file's name for Pajek, GraphML,
 * DyNetML and CmapTools input. read writes the text to a temporary file with the given suffix,
 * asks the factory for an importer for that path, reads it and returns the first result's
 * meta-matrix. onlyGraph asserts that exactly one graph came out and returns it.
 */
package edu.cmu.casos.dataimport.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class GraphImporterFactoryTest {

	/**
	 * The suffix is what the factory sees, so each test's suffix selects the format.
	 */
	private static MetaMatrix read(String suffix, String text) throws Exception {
		File file = File.createTempFile("network", suffix);
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		AbstractImporter<DynamicMetaNetwork> importer = GraphImporterFactory.createGraphImporter(file.getPath());
		importer.read(file.getPath());
		return importer.getFirstResult().getMetaMatrix();
	}

	private static Graph onlyGraph(MetaMatrix metaNetwork) {
		assertEquals(1, metaNetwork.getGraphCount());
		// Graph index 0 is safe only after the count check above.
		return metaNetwork.getGraph(0);
	}

	@Test
	public void readsPajek() throws Exception {
		// Pajek vertices are numbered 1 to 3 with quoted labels. The numbers become node ids and
		// the labels become titles, and each arc is "source target weight", so 2 3 2 has weight 2.
		MetaMatrix metaNetwork = read(".net", "*Vertices 3\n1 \"a\"\n2 \"b\"\n3 \"c\"\n*Arcs\n1 2 1\n2 3 2\n");
		Graph graph = onlyGraph(metaNetwork);
		assertEquals(3, graph.getSourceNodeset().getSize());
		assertEquals("b", graph.getSourceNodeset().getNode("2").getTitle());
		assertEquals(2f, graph.getLinkValue("2", "3"), 0f);
	}

	@Test
	public void readsGraphML() throws Exception {
		MetaMatrix metaNetwork = read(".graphml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">\n"
				+ " <graph id=\"G\" edgedefault=\"directed\">\n"
				+ "  <node id=\"a\"/><node id=\"b\"/><node id=\"c\"/>\n"
				+ "  <edge source=\"a\" target=\"b\"/><edge source=\"b\" target=\"c\"/>\n"
				+ " </graph>\n</graphml>\n");
		Graph graph = onlyGraph(metaNetwork);
		assertEquals(3, graph.getSourceNodeset().getSize());
		// The edges carry no weight, so only the existence of the link is checked.
		assertTrue(graph.getLinkValue("a", "b") != null);
	}

	@Test
	public void readsGraphMLIntAttributesAsNumbers() throws Exception {
		// Key d0 declares "age" as an int node attribute; the value must be typed NUMBER while
		// still read back as the text "42".
		MetaMatrix metaNetwork = read(".graphml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">\n"
				+ " <key id=\"d0\" for=\"node\" attr.name=\"age\" attr.type=\"int\"/>\n"
				+ " <graph id=\"G\" edgedefault=\"directed\">\n"
				+ "  <node id=\"a\"><data key=\"d0\">42</data></node><node id=\"b\"/>\n"
				+ "  <edge source=\"a\" target=\"b\"/>\n"
				+ " </graph>\n</graphml>\n");
		IPropertyIdentity age = onlyGraph(metaNetwork).getSourceNodeset().getPropertyIdentity("age");
		assertEquals(IPropertyIdentity.Type.NUMBER, age.getType());
		assertEquals("42", onlyGraph(metaNetwork).getSourceNodeset().getNodePropertyValue("a", "age"));
	}

	@Test
	public void readsDynetml() throws Exception {
		// The path is relative to the working directory, so the test expects to run from the
		// project root.
		String text = new String(Files.readAllBytes(new File("src/test/resources/metamatrix/small.xml").toPath()), "UTF-8");
		MetaMatrix metaNetwork = read(".xml", text);
		assertEquals(2, metaNetwork.getNodeset("agent").getSize());
		assertEquals(2f, onlyGraph(metaNetwork).getLinkValue("alice", "acme"), 0f);
		assertEquals("42", metaNetwork.getNodeset("agent").getNodePropertyValue("alice", "age"));
	}

	@Test
	public void readsCmapTools() throws Exception {
		// Concepts c1 and c2 are joined through the linking phrase p1. The phrase label becomes
		// the graph id, and c1→p1→c2 becomes the single link c1→c2 with value 1.
		MetaMatrix metaNetwork = read(".cxl", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<cmap><map><concept-list><concept id=\"c1\" label=\"Dog\"/><concept id=\"c2\" label=\"Animal\"/></concept-list>\n"
				+ "<linking-phrase-list><linking-phrase id=\"p1\" label=\"is a\"/></linking-phrase-list>\n"
				+ "<connection-list><connection from-id=\"c1\" to-id=\"p1\"/><connection from-id=\"p1\" to-id=\"c2\"/></connection-list></map></cmap>\n");
		Graph graph = onlyGraph(metaNetwork);
		assertEquals("is a", graph.getId());
		assertEquals("Dog", graph.getSourceNodeset().getNode("c1").getTitle());
		assertEquals(1f, graph.getLinkValue("c1", "c2"), 0f);
	}
}
