/*
 * Chains five name-thesaurus revision tools, each reading the CSV written by the one before: role
 * words are moved into a roles file, a front-word rule sets a meta-ontology, compound concepts are
 * split, and close names are merged under a limit of 10. A final tool splits attribute columns
 * into one file per meta-ontology.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Name thesaurus revision: derole, front/back rules, compound split, close names, attributes by class. */
public class ThesaurusRevisionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void revisesNameThesaurus() throws Exception {
		File d = tmp.newFolder("thes"), attributes = tmp.newFolder("attributes");
		Tools.write(d, "names.csv", "conceptFrom,conceptTo,metaOntology,metaName\npresident john smith,president_john_smith,agent,\n"
				+ "jon smith,jon_smith,agent,\nx,university_of_x,,\nsj,smith_and_jones,,\n");
		// Derole takes the thesaurus, the revised output, the roles output and the list of role
		// words, in that order.
		Tools.run("edu.cmu.casos.automap.Derole", new File(d, "names.csv").getPath(), new File(d, "1.csv").getPath(),
				new File(d, "roles.csv").getPath(), Tools.write(d, "roles.txt", "president\n").getPath());
		// president is removed from president_john_smith, leaving john_smith, and the role is
		// recorded against it.
		assertEquals("concept,role\njohn_smith,president", Tools.read(d, "roles.csv").trim().replace("\r", ""));
		Tools.run("edu.cmu.casos.automap.FrontBack", new File(d, "1.csv").getPath(), new File(d, "2.csv").getPath(),
				Tools.write(d, "rules.csv", "word,,metaOntology,,position\nuniversity,,organization,,front\n").getPath());
		Tools.run("edu.cmu.casos.automap.ConceptSplitter", new File(d, "2.csv").getPath(), new File(d, "3.csv").getPath());
		Tools.run("edu.cmu.casos.automap.CloseNameApproximation", new File(d, "3.csv").getPath(), new File(d, "4.csv").getPath(), "10");
		// Expected per row: the role is dropped, jon smith is merged into john_smith,
		// university_of_x gains organization from the front rule, and smith_and_jones splits into
		// two rows.
		assertEquals("conceptFrom,conceptTo,metaOntology,metaName\npresident john smith,john_smith,agent,\njon smith,john_smith,agent,\n"
				+ "x,university_of_x,organization,\nsj,smith,,\nsj,jones,,", Tools.read(d, "4.csv").trim().replace("\r", ""));

		Tools.write(d, "att.csv", "conceptFrom,conceptTo,metaOntology,metaName,age\na,john,agent,,40\nb,acme,organization,,\n");
		Tools.run("edu.cmu.casos.automap.ExtractThesAttributes", new File(d, "att.csv").getPath(), attributes.getPath());
		// agent.csv holds only john's age; the organization row, whose age cell is empty, does not
		// appear in it.
		assertEquals("concept,age\njohn,40", Tools.read(attributes, "agent.csv").trim().replace("\r", ""));
	}
}
