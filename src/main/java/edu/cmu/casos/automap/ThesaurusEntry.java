package edu.cmu.casos.automap;

/**
 * An entry in a thesaurus
 *
 */
public class ThesaurusEntry implements Cloneable
{

	/**
	 * the term to be replaced
	 */
	public String wordA;
	/**
	 * the replacement term
	 */
	public String wordB;

	/**
	 * Both fields are public and mutable. Thesaurus.refineThes rewrites wordB in place.
	 */
	public ThesaurusEntry(String s1, String s2)
	{
		wordA=s1;
		wordB=s2;
	}

	/**
	 * involves only the first Strings of both entries, because that is what is replaced
	 *
	 */
	public boolean equals(ThesaurusEntry te)
	{
		// This overloads rather than overrides Object.equals. contains, indexOf and hash
		// collections still compare by identity, and only calls whose argument has static type
		// ThesaurusEntry reach this method.
		TM.ass(".......this.wordA="+wordA+"   te.wordA="+te.wordA);
		return (wordA.equals(te.wordA)) ? true : false;
	}

	public Object clone()
	{
		return new ThesaurusEntry(wordA, wordB);
	}

	/**
	 * for debugging purposes only
	 *
	 */
	public String toString()
	{
		return this.getClass().getName() + ".toString() " + "wordA: " + wordA + "   wordB: " + wordB;
	}


}
