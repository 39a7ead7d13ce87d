/*
 * Checks that the importers for Palantir, Thing Finder, Personal Brain and C3Trace XML files build
 * the expected nodesets, properties and links. Each test writes a small document through the write
 * helper, which adds the XML declaration. It then reads the document either through read, which
 * first asserts that no error message was set, or directly through the importer. Two tests put an
 * escaped ampersand in element text and check that the whole text comes back.
 */
package edu.cmu.casos.dataimport.parsers;

import static org.junit.Assert.assertEquals;

import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** XML exports of other analysis tools (Palantir, Thing Finder, Personal Brain, C3Trace report) read into meta-networks. */
public class XmlToolImportersTest {

	/**
	 * Prefixes the UTF-8 XML declaration so each test body only holds the document's elements.
	 */
	private static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + text).getBytes("UTF-8"));
		return file;
	}

	private static MetaMatrix read(AbstractGraphImporterXML importer, String path) throws Exception {
		importer.read(path);
		// An import error fails here with its message instead of later as a missing result.
		assertEquals(null, importer.getErrorMessage());
		return importer.getFirstResult().getMetaMatrix();
	}

	@Test
	public void readsPalantirObjectsAndLinks() throws Exception {
		File file = write(Files.createTempDirectory("palantir").toFile(), "graph.xml", "<graph><objects>"
				+ "<object id=\"o1\" type=\"com.palantir.object.Person\"><property type=\"com.palantir.property.Name\"><propertyData>Alex</propertyData></property></object>"
				+ "<object id=\"o2\" type=\"com.palantir.object.Person\"/><object id=\"o3\" type=\"com.palantir.object.Bank\"/></objects>"
				+ "<links><link parentRef=\"o1\" childRef=\"o2\" type=\"com.palantir.link.Knows\"/><link parentRef=\"o1\" childRef=\"o3\" type=\"com.palantir.link.Account\"/></links></graph>\n");
		MetaMatrix metaNetwork = read(new PalantirImporter(), file.getPath());
		// The id "graph" is both the root element's name and the file's base name, so this does
		// not show which of the two is used.
		assertEquals("graph", metaNetwork.getId());
		// The nodeset and property names are the parts of the Palantir type strings after their
		// last dot, such as Person and Name.
		assertEquals("Alex", metaNetwork.getNodeset("Person").getNodePropertyValue("o1", "Name"));
		// Link graphs are expected to be named "link type - parent type x child type"; for
		// example, o1 (Person) Knows o2 (Person) gives "Knows - Person x Person".
		assertEquals(1f, metaNetwork.getGraph("Knows - Person x Person").getLinkValue("o1", "o2"), 0f);
		assertEquals(1f, metaNetwork.getGraph("Account - Person x Bank").getLinkValue("o1", "o3"), 0f);
	}

	@Test
	public void keepsTheWholePalantirPropertyText() throws Exception {
		File file = write(Files.createTempDirectory("palantir").toFile(), "graph.xml", "<graph><objects>"
				+ "<object id=\"o1\" type=\"com.palantir.object.Person\"><property type=\"com.palantir.property.Name\"><propertyData>Alex &amp; Sam</propertyData></property></object>"
				+ "</objects></graph>\n");
		MetaMatrix metaNetwork = read(new PalantirImporter(), file.getPath());
		// The escaped &amp; must come back as "&", joined with the text on both sides.
		assertEquals("Alex & Sam", metaNetwork.getNodeset("Person").getNodePropertyValue("o1", "Name"));
	}

	@Test
	public void readsThingFinderEntities() throws Exception {
		File file = write(Files.createTempDirectory("thingfinder").toFile(), "report.xml", "<doc><inxdoc:doc-properties xmlns:inxdoc=\"urn:x\">"
				+ "<inxdoc:doc-property name=\"title\">news</inxdoc:doc-property></inxdoc:doc-properties>"
				+ "<entity canonical=\"Alex Smith\" entity-type=\"PERSON\"><subentity canonical=\"Smith\" subentity-type=\"FAMILY\"/></entity></doc>\n");
		MetaMatrix metaNetwork = read(new GraphImporterThingFinder(), file.getPath());
		// The entity "Alex Smith" and its subentity "Smith" are both expected in the Agent
		// nodeset, which gives 2 nodes.
		assertEquals(2, metaNetwork.getNodeset("Agent").getSize());
		assertEquals(1f, metaNetwork.getGraph("Sub-Entity").getLinkValue("Alex Smith", "Smith"), 0f);
		// The entity-type attribute is expected as the node's "type" property.
		assertEquals("PERSON", metaNetwork.getNodeset("Agent").getNodePropertyValue("Alex Smith", "type"));
	}

	@Test
	public void keepsTheWholeThingFinderDocPropertyText() throws Exception {
		File file = write(Files.createTempDirectory("thingfinder").toFile(), "report.xml", "<doc><inxdoc:doc-properties xmlns:inxdoc=\"urn:x\">"
				+ "<inxdoc:doc-property name=\"title\">news &amp; views</inxdoc:doc-property></inxdoc:doc-properties></doc>\n");
		MetaMatrix metaNetwork = read(new GraphImporterThingFinder(), file.getPath());
		// The doc-property title is expected on source identity "1", and its escaped ampersand
		// must come back whole.
		assertEquals("news & views", metaNetwork.getSourceIdentity("1").getPropertyValue("title"));
	}

	@Test
	public void readsPersonalBrainFolder() throws Exception {
		File dir = Files.createTempDirectory("brain").toFile();
		write(dir, "a.xml", "<BrainData><Thoughts><Tht id=\"1\" name=\"Work\"/><Tht id=\"2\" name=\"Project\"/></Thoughts>"
				+ "<Links><Link idA=\"1\" idB=\"2\" type=\"parent\"/></Links></BrainData>\n");
		write(dir, "b.xml", "<BrainData><Thoughts><Tht id=\"3\" name=\"Home\"/><Tht id=\"1\" name=\"Work\"/></Thoughts><Links><Link idA=\"3\" idB=\"1\" type=\"child\"/></Links></BrainData>\n");
		MetaMatrix metaNetwork = read(new GraphImporterPersonalBrain(), dir.getPath());
		// Thought 1 ("Work") appears in both files, so the folder gives 3 agents, not 4.
		assertEquals(3, metaNetwork.getNodeset("Agent").getSize());
		assertEquals("Project", metaNetwork.getNodeset("Agent").getNode("2").getTitle());
		// In a.xml, the "parent" link idA=1 idB=2 is expected as 1 to 2.
		assertEquals(1f, metaNetwork.getGraph("Brain").getLinkValue("1", "2"), 0f);
		// In b.xml, the "child" link idA=3 idB=1 is expected reversed, as 1 to 3.
		assertEquals(1f, metaNetwork.getGraph("Brain").getLinkValue("1", "3"), 0f);
	}

	@Test
	public void readsC3TraceReportItemsWithMoreAttributesThanTheSnapshot() throws Exception {
		File dir = Files.createTempDirectory("c3trace").toFile();
		// The Item has three values while the Snapshot has one attribute, Time.
		File file = write(dir, "report.xml", "<Report><Snapshot Time=\"1\"><Item Value1=\"x\" Value2=\"a\" Value3=\"b\"/></Snapshot></Report>\n");
		GraphImporterC3TraceReport importer = new GraphImporterC3TraceReport();
		// Strong-ties-only is turned off before reading.
		importer.setStrongTiesOnly(false);
		importer.read(file.getPath());
		// Value2 and Value3 of the item, a and b, are expected as a Communication link.
		assertEquals(1f, importer.getFirstResult().getMetaMatrix().getGraph("Communication").getLinkValue("a", "b"), 0f);
		// A report.csv is expected next to the XML file, with the snapshot time on its first line
		// and the item's values on the second, each value quoted.
		assertEquals("\"1\"\n\"x\",\"a\",\"b\"\n", new String(Files.readAllBytes(new File(dir, "report.csv").toPath()), "UTF-8"));
	}
}
