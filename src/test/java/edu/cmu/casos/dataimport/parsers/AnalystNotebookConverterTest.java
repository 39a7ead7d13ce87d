/*
 * Converts an Analyst's Notebook entity table and link table into a meta-network with
 * AnalystNotebookConverter. Column indexes are set before parse. Nodesets are named after the
 * entity Type column, and graphs are named after the source type, target type and link type.
 */
package edu.cmu.casos.dataimport.parsers;

import static org.junit.Assert.assertEquals;

import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Analyst's Notebook exports (an entity table and a link table) turned into a meta-network. */
public class AnalystNotebookConverterTest {

	private static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void convertsAnalystNotebookTables() throws Exception {
		File dir = Files.createTempDirectory("notebook").toFile();
		File entities = write(dir, "entities.csv", "Identity,Label,Type\np1,Alex,Person\np2,Tom,Person\nb1,Bank,Organization\n");
		File links = write(dir, "links.csv", "From,To,Weight,Link Type\np1,p2,2,knows\np1,b1,1,works\np2,b1,,works\n");
		AnalystNotebookConverter converter = new AnalystNotebookConverter();
		converter.setMetaMatrix(new MetaMatrix("notebook"));
		// Indexes are zero-based columns of each CSV, matching the header order.
		converter.setNodeIdentityIndex(0);
		converter.setNodeLabelIndex(1);
		converter.setNodeTypeIndex(2);
		converter.setLinkSourceIndex(0);
		converter.setLinkTargetIndex(1);
		converter.setLinkWeightIndex(2);
		converter.setLinkTypeIndex(3);
		// parse fills the MetaMatrix given to setMetaMatrix and returns it.
		MetaMatrix metaNetwork = converter.parse(entities.getPath(), links.getPath());

		assertEquals(2, metaNetwork.getNodeset("Person").getSize());
		assertEquals("Alex", metaNetwork.getNodeset("Person").getNode("p1").getTitle());
		assertEquals(2f, metaNetwork.getGraph("Person x Person knows").getLinkValue("p1", "p2"), 0f);
		// The p2→b1 row has an empty Weight, and the check expects value 1.
		assertEquals(1f, metaNetwork.getGraph("Person x Organization works").getLinkValue("p2", "b1"), 0f);
	}
}
