package edu.cmu.casos.dataimport.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class GraphImporterFactoryTest {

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
		return metaNetwork.getGraph(0);
	}

	@Test
	public void readsPajek() throws Exception {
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
		assertTrue(graph.getLinkValue("a", "b") != null);
	}
}
