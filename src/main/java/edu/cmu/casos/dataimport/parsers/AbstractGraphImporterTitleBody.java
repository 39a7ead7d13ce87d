/*
 * Holds the word-parsing settings shared by importers that parse title and body text. The setters
 * configure one DataImportBasicWordParser and a DeleteListMap built from the same text parsing
 * options. By default title words are parsed and body words are not, and the minimum word count
 * stays null until it is set.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.automap.deletelist.DeleteList;
import edu.cmu.casos.dataimport.DataImportBasicWordParser;
import edu.cmu.casos.dataimport.text.DeleteListMap;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.dataimport.text.TextParsingUtils;

public abstract class AbstractGraphImporterTitleBody extends AbstractGraphImporterReadInto {
	protected final DataImportBasicWordParser wordParser = new DataImportBasicWordParser();
	protected final DeleteListMap deleteListMap = new DeleteListMap();
	private boolean parseTitleWords = true;
	private boolean parseBodyWords = false;
	private Integer minimumWordUsageCount;
	
	public AbstractGraphImporterTitleBody(String dataTypeName) {
		super(dataTypeName);
	}

	public void setCharactersToRemoveFromWords(String regex) {
		wordParser.setPreThesaurusRemoveCharacters(regex);
	}

	public void setDomainDeleteList(DeleteList documentDeleteList) {
		wordParser.setDomainDeleteList(documentDeleteList);
	}

	public void setDeleteList(DeleteList sharedDeleteList) {
		wordParser.setDeleteList(sharedDeleteList);
	}

	/**
	 * Applies the options to the word parser first and then initializes the delete-list map from
	 * them. If the first step throws, the map is left untouched.
	 */
	public void setTextParsingOptions(TextParsingOptions textParsingOptions) throws Exception {
		TextParsingUtils.setTextParsingOptions(wordParser, textParsingOptions);
		this.deleteListMap.initialize(textParsingOptions);
	}
	
	public boolean isParseTitleWords() {
		return parseTitleWords;
	}

	public void setParseTitleWords(boolean b) {
		parseTitleWords = b;
	}
	
	public boolean isParseBodyWords() {
		return parseBodyWords;
	}

	public void setParseBodyWords(boolean b) {
		parseBodyWords = b;
	}

	public Integer getMinimumWordCount() {
		return minimumWordUsageCount;
	}

	public void setMinimumWordCount(Integer minimumWordUsageCount) {
		this.minimumWordUsageCount = minimumWordUsageCount;
	}
	
	/**
	 * Writes the same inherited field as the base class setter, so both paths set one flag.
	 */
	@Override
	public void setCreateDerivedNetworks(boolean createDerivedNetworks) {
		this.createDerivedNetworks = createDerivedNetworks;
	}

	@Override
	public boolean isCreateDerivedNetworks() {
		return createDerivedNetworks;
	}
}
