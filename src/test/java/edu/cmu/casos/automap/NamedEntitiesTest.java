/*
 * Follows named entities from tagged text to a resolved name thesaurus in one chained test.
 * NamedEntity, UnionNamedEntities and NameThesauri pass files through the ne, union and thes
 * folders; NameResolution and MissingThesauriEntries then run on hand-written thesauri. The last
 * tool prints to standard output, which the test captures in a buffer.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Named entities: entities of tagged texts, their union, the name thesaurus, name resolution, missing entries. */
public class NamedEntitiesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buildsAndResolvesNameThesaurus() throws Exception {
		File pos = tmp.newFolder("pos"), ne = tmp.newFolder("ne"), union = tmp.newFolder("union"), thes = tmp.newFolder("thes");
		// Consecutive NNP tokens are expected to form one entity, so the two-word name is one
		// concept counted twice in one text.
		Tools.write(pos, "a.txt", "John/NNP Smith/NNP met/VBD Paris/NNP ./. John/NNP Smith/NNP left/VBD ./.\n");
		Tools.run("edu.cmu.casos.automap.NamedEntity", pos.getPath(), ne.getPath());
		assertEquals("concept,frequency,number_of_texts\nJohn Smith,2,1\nParis,1,1", Tools.read(ne, "a.csv").trim().replace("\r", ""));

		Tools.run("edu.cmu.casos.automap.UnionNamedEntities", ne.getPath(), union.getPath());
		Tools.run("edu.cmu.casos.automap.NameThesauri", new File(union, "union.csv").getPath(), new File(thes, "nameThesauri.csv").getPath());
		// The space in the entity becomes an underscore in conceptTo.
		assertEquals("conceptFrom,conceptTo\nJohn Smith,John_Smith", Tools.read(thes, "nameThesauri.csv").trim().replace("\r", ""));

		Tools.write(thes, "names.csv", "conceptFrom,conceptTo,metaOntology\nmr smith,smith,agent\njohn smith,john_smith,agent\nparis,paris,location\n");
		// The short form mr smith, mapped to smith, is expected to be pointed at the fuller
		// john_smith target with its class, while the unrelated paris row passes through
		// unchanged.
		Tools.run("edu.cmu.casos.automap.NameResolution", new File(thes, "names.csv").getPath(), new File(thes, "resolved.csv").getPath());
		String resolved = Tools.read(thes, "resolved.csv").replace("\r", "");
		assertTrue(resolved, resolved.contains("mr smith,john_smith,agent\n") && resolved.contains("paris,paris,location"));

		Tools.write(thes, "gaps.csv", "conceptFrom,conceptTo,metaOntology\nmr smith,smith,agent\nmary,mary,\n");
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard output goes to the buffer and is restored in finally even if the tool throws.
		System.setOut(new PrintStream(log, true));
		try {
			Tools.run("edu.cmu.casos.automap.MissingThesauriEntries", new File(thes, "gaps.csv").getPath());
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString(), log.toString().contains("line 3: mary,mary,") && log.toString().contains("1 entries"));
	}
}
