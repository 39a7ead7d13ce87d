/*
 * Collects words from tweet text through the hooks of the thesaurus string applicator. Found
 * tokens and thesaurus matches go into one list, and delete-list removals are dropped. The options
 * given to initialize decide whether a domain thesaurus file and a domain delete list file are
 * loaded. Both are cleared first, so re-initializing starts from empty ones.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.automap.deletelist.DeleteList;
import edu.cmu.casos.automap.thesaurus.ThesaurusFileReader;
import edu.cmu.casos.automap.thesaurus.applicator.AbstractThesaurusStringApplicator;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser for tweet messages.
 * The parser inherits from the thesaurus string applicator to remove unwanted characters.
 * The parser applies a domain delete list and a domain-specific thesaurus, and collects the resulting words.
 */
public class TweetMessageParser extends AbstractThesaurusStringApplicator {
	private TextParsingOptions textParsingOptions;
	/**
	 * Read once in the constructor, so changing this field later affects only parsers built
	 * afterwards.
	 */
	public static String DEFAULT_CHARACTERS_TO_REMOVE = ":,;'!?\"‘’“”`><|";
	
	private final List<String> words = new ArrayList<String>();
	public TweetMessageParser() {
		super();
		super.setPreThesaurusRemoveCharacters(DEFAULT_CHARACTERS_TO_REMOVE);
	}
	/**
	 * The options must be stored before the isApply checks, which return false while they are
	 * null.
	 */
	public void initialize(TextParsingOptions options) throws Exception {
		this.textParsingOptions = options;
		/*
		 * Thesaurus initialization.
		 */
		clearThesaurus();
		if (isApplyThesaurus()) {
			final ThesaurusFileReader reader = new ThesaurusFileReader();
			setThesaurus(reader.read(textParsingOptions.domainThesaurusFilename));
		}
		/*
		 * Deletion list initialization.
		 */
		clearDeleteList();
		if (isApplyDeleteList()) {
			DeleteList domainDeleteList = new DeleteList();
			domainDeleteList.load(options.domainDeleteListFilename);
			setDomainDeleteList(domainDeleteList);
		}
	}
	/**
	 * Returns the live list, which the next setInputString call clears.
	 */
	public List<String> getWords() {
		return words;
	}
	public boolean isApplyThesaurus() {
		return textParsingOptions != null && textParsingOptions.useDomainThesaurus;
	}
	public boolean isApplyDeleteList() {
		return textParsingOptions != null && textParsingOptions.useDomainDeleteList;
	}
	/**
	 * Only resets the collected words; the input string itself is not kept here.
	 */
	@Override
	protected void setInputString(String inputString) {
		words.clear();
	}
	/**
	 * A thesaurus edge contributes its target id as the word.
	 */
	@Override
	protected void thesaurusUsed(Edge e) {
		words.add(e.getTargetId());
	}
	@Override
	protected void thesaurusUsed(OrgNode node) {
		words.add(node.getId());
	}
	@Override
	protected void deleteListUsed(String removedString) {
		// Deleted words are not collected.
	}
	/**
	 * Plain tokens are collected as they are.
	 */
	@Override
	protected void tokenFound(String word) {
		words.add(word);
	}
}
