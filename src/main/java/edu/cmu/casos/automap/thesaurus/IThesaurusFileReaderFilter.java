/*
 * A per-line test that gives a thesaurus reader a line's cells and gets back whether to accept the
 * line.
 */
package edu.cmu.casos.automap.thesaurus;

public interface IThesaurusFileReaderFilter {

	public boolean acceptLine(String[] line);
    
}
