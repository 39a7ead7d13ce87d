/*
 * Reads RIS, BibTeX and Scopus CSV samples through their GraphImporterCitations subclasses and
 * checks the meta-network each produces. read writes the text to a temporary file and returns the
 * first result's meta-matrix. assertArticles holds the expectations shared by the RIS and BibTeX
 * samples, which describe the same two articles.
 */
package edu.cmu.casos.dataimport.citations;

import static org.junit.Assert.assertEquals;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Bibliography files (RIS, BibTeX, Scopus CSV) read into articles, authors, topics and venues. */
public class CitationImportersTest {

	/**
	 * The suffix gives the temporary file a format extension; the importer chosen by the caller
	 * decides how the text is parsed.
	 */
	private static MetaMatrix read(GraphImporterCitations importer, String suffix, String text) throws Exception {
		File file = File.createTempFile("citations", suffix);
		// The file is removed when the JVM exits, not when the test ends.
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		importer.read(file.getPath());
		return importer.getFirstResult().getMetaMatrix();
	}

	/**
	 * Authors are nodes keyed by name as written. "Smith, J" appears in both articles but counts
	 * once, giving 3 authors: Smith, Doe and Lee. Only the first article has a keyword, so only
	 * its topic link is checked.
	 */
	private static void assertArticles(MetaMatrix metaNetwork, String first, String second) {
		assertEquals(2, metaNetwork.getNodeset("Article").getSize());
		assertEquals(3, metaNetwork.getNodeset("Author").getSize());
		Graph authors = metaNetwork.getGraph("Article x Author");
		assertEquals(1f, authors.getLinkValue(first, "Smith, J"), 0f);
		assertEquals(1f, authors.getLinkValue(second, "Smith, J"), 0f);
		assertEquals(1f, authors.getLinkValue(second, "Lee, K"), 0f);
		assertEquals(1f, metaNetwork.getGraph("Article x Topic").getLinkValue(first, "networks"), 0f);
	}

	@Test
	public void importsRis() throws Exception {
		// Each RIS record runs from TY to ER. The blank line between the two records must not
		// start a third article.
		MetaMatrix metaNetwork = read(new GraphImporterCitationsRis(), ".ris", "TY  - JOUR\nT1  - Social networks\nAU  - Smith, J\nAU  - Doe, A\n"
				+ "KW  - networks\nJO  - Network Science\nPY  - 2010\nER  - \n\n"
				+ "TY  - JOUR\nT1  - Text networks\nAU  - Smith, J\nAU  - Lee, K\nJO  - Network Science\nPY  - 2012\nER  - \n");
		assertArticles(metaNetwork, "Social networks", "Text networks");
		assertEquals(1f, metaNetwork.getGraph("Article x Publication Venue").getLinkValue("Text networks", "Network Science"), 0f);
		// The PY year is kept as a Date property holding the text "2010".
		assertEquals("2010", metaNetwork.getNodeset("Article").getNodePropertyValue("Social networks", "Date"));
	}

	@Test
	public void importsBibtex() throws Exception {
		MetaMatrix metaNetwork = read(new GraphImporterCitationsBibtex(), ".bib",
				"@article{smith2010, title={Social networks}, author={Smith, J and Doe, A}, keywords={networks}, journal={Network Science}, year={2010}}\n"
				+ "@article{smith2012, title={Text networks}, author={Smith, J and Lee, K}, journal={Network Science}, year={2012}}\n");
		assertArticles(metaNetwork, "Social networks", "Text networks");
	}

	@Test
	public void importsScopusCsvWithoutDocumentType() throws Exception {
		// The header has no document-type column; the row must still yield one article with its
		// "Source title" as venue.
		MetaMatrix metaNetwork = read(new GraphImporterCitationsScopus(), ".csv",
				"Authors,Title,Year,Source title\nSmith J.,Social networks,2010,Network Science\n");
		assertEquals(1, metaNetwork.getNodeset("Article").getSize());
		assertEquals(1f, metaNetwork.getGraph("Article x Publication Venue").getLinkValue("Social networks", "Network Science"), 0f);
	}
}
