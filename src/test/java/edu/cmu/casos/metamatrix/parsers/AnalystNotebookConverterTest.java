/*
 * The converter is told which zero-based column holds each field of the entity CSV and the link
 * CSV. parse then reads both files, skipping each header row, and builds one nodeset per entity
 * type and one network per source type, target type and link type.
 */
package edu.cmu.casos.metamatrix.parsers;

import static org.junit.Assert.assertEquals;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Analyst-Notebook import (older import wizard page): an entity CSV and a link CSV become a
 * meta-network, with the columns the page preselects from the usual export headers.
 */
public class AnalystNotebookConverterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void entityAndLinkFilesBecomeAMetaNetwork() throws Exception {
		File entities = tmp.newFile("entities.csv"), links = tmp.newFile("links.csv");
		Files.write(entities.toPath(), ("Identity,Label,Semantic Type\n"
				+ "p1,Ann,Person\np2,Ben,Person\nc1,Cafe,Place\n").getBytes("UTF-8"));
		// Both visit rows join p1 to c1, so their weights add up: 1 + 2.5 = 3.5. The met row to x9
		// names no listed entity, so the met network keeps only its p1 to p2 edge.
		Files.write(links.toPath(), ("Type,Entity A,Entity B,Label Value\n"
				+ "met,p1,p2,1\nvisit,p1,c1,1\nvisit,p1,c1,2.5\nmet,p1,x9,1\n").getBytes("UTF-8"));
		AnalystNotebookConverter converter = new AnalystNotebookConverter();
		converter.setNodeIdentityIndex(0);
		converter.setNodeLabelIndex(1);
		converter.setNodeTypeIndex(2);
		converter.setLinkTypeIndex(0);
		converter.setLinkSourceIndex(1);
		converter.setLinkTargetIndex(2);
		converter.setLinkWeightIndex(3);

		MetaMatrix mm = converter.parse(entities.getPath(), links.getPath());

		Nodeset people = mm.getNodeset("Person");
		assertEquals(Arrays.asList("p1", "p2"), people.getNodeIds());
		assertEquals("Ann", people.getNode("p1").getTitle());
		// Two networks: "Person x Person met" and "Person x Place visit". The link to x9 creates
		// no third one.
		assertEquals(2, mm.getGraphCount());
		assertEquals(1, mm.getGraph("Person x Person met").getEdgeCount());
		assertEquals(3.5f, mm.getGraph("Person x Place visit").getLink(people.getNode("p1"),
				mm.getNodeset("Place").getNode("c1")).getValue(), 0f);
	}

	@Test
	public void blankLinesAreSkipped() throws Exception {
		File entities = tmp.newFile("entities.csv"), links = tmp.newFile("links.csv");
		// There is no type column and no type index is set, so both nodes land in the "Not
		// Specified" nodeset. The empty line between p1 and p2 adds no node.
		Files.write(entities.toPath(), "Identity,Label\np1,Ann\n\np2,Ben\n".getBytes("UTF-8"));
		Files.write(links.toPath(), "Type,Entity A,Entity B\nmet,p1,p2\n\n".getBytes("UTF-8"));
		AnalystNotebookConverter converter = new AnalystNotebookConverter();
		converter.setNodeIdentityIndex(0);
		converter.setNodeLabelIndex(1);
		// With no link type index set, the network name is only "source type x target type" with
		// no type suffix.
		converter.setLinkSourceIndex(1);
		converter.setLinkTargetIndex(2);

		MetaMatrix mm = converter.parse(entities.getPath(), links.getPath());

		assertEquals(Arrays.asList("p1", "p2"), mm.getNodeset("Not Specified").getNodeIds());
		assertEquals(1, mm.getGraph("Not Specified x Not Specified").getEdgeCount());
	}
}
