/*
 * Lists the citation file formats an import can use, each shown by its display label.
 */
package edu.cmu.casos.dataimport.citations;

public enum CitationFormat {
	BIBTEX("BibTeX"),
	RIS("RIS"),
	SCOPUS_CSV("Scopus - CSV"),
	;

	String label;

	private CitationFormat(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return this.label;
	}

}
