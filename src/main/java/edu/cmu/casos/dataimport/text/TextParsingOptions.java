/*
 * Holds text parsing choices as public fields, all false or null until set.
 */
package edu.cmu.casos.dataimport.text;

/**
 * Which thesauri and delete lists are applied to text before it becomes nodes.
 */
public class TextParsingOptions implements Cloneable {
	public String charactersToRemoveBeforeThesaurus;
	public boolean useUniversalThesaurus;
	public boolean useDomainThesaurus;
	public String domainThesaurusFilename;
	public boolean useUniversalDeleteList;
	public boolean useDomainDeleteList;
	public String domainDeleteListFilename;
	public boolean useStopwordsDeleteList;
	public boolean useNumbersDeleteList;
	public boolean useOrdinalNumbersDeleteList;

	@Override
	public TextParsingOptions clone() {
		try {
			// A shallow copy suffices: every field is a boolean or an immutable string, so the
			// copy and the original share nothing changeable.
			return (TextParsingOptions) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
