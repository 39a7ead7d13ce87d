/*
 * Records, for one translation thesaurus file, which languages are chosen for translation and
 * which are chosen for deletion. The GUI side turns these choices into T2NTranslationListItem rows
 * through getListItems and removes them again through removeConfiguration. Both lists are returned
 * directly by their getters and are changed in place, so callers share this object's state. The
 * pipe-joined strings turn the selections into single values.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

import edu.cmu.casos.textToNetworkWizard.gui.T2NTranslationListItem;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class NetMapperTranslationFile implements Comparable<NetMapperTranslationFile> {

	/**
	 * Each pair holds a language name from NetMapperLanguage.getText as conceptFrom and a target
	 * concept as conceptTo; addSelectedTransLanguage stops exact duplicate pairs from being added.
	 */
	private List<CFCTPair> selectedTransLanguages = new ArrayList<CFCTPair>();
	/**
	 * Language names marked for deletion; addSelectedLanguage keeps each name at most once.
	 */
	private List<String> selectedDelLanguages = new ArrayList<String>();
	private NetMapperTranslationTopic topic;
	private Path path;
	private boolean isSelected = false; 
	private boolean delete = false; 

	/**
	 * Only stores the topic and path; NetMapperTranslationFiles checks that the file exists before
	 * it calls this.
	 */
	public NetMapperTranslationFile(NetMapperTranslationTopic topic, Path path) throws Exception {
		this.topic = topic;
		this.path = path;
	}
	
	public String getStrFileTopic() {
		return this.topic.displayString();
	}
	
	public String getStrType() {
		return this.topic.getType().settingsString();
	}
	
	public String getStrSubType() {
		return this.topic.getSubType().settingsString();
	}
	
	public String getFilePath() { return this.path.toString(); }

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * True once at least one translation pair has been added.
	 */
	public boolean isMarkedTransltion() {
		return selectedTransLanguages.size() > 0;
	}
	
	public boolean isMarkedDelete() {
		return selectedDelLanguages.size() > 0;
	}

	public boolean getDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	/**
	 * Returns the live list, so changes made by callers alter this file's selections.
	 */
	public List<CFCTPair> getSelectedTransLanguages() {
		return selectedTransLanguages;
	}
	
	public List<String> getSelectedDelLanguages() {
		return selectedDelLanguages;
	}

	/**
	 * Joins the source languages with "|" in the order they were added, so pairs (French, a) and
	 * (German, b) give "French|German". It returns null rather than an empty string when nothing
	 * is selected, so callers must check for null.
	 */
	public String buildSelectedTransLanguagesString() {

		if (selectedTransLanguages.isEmpty()) {
			return null;
		}

		String finalStr = new String();

		for (int i=0; i < selectedTransLanguages.size(); i++) { 
			if (i != 0) {
				finalStr += "|";
			} 
			finalStr += selectedTransLanguages.get(i).getConceptFrom();
		}

		return finalStr;
	}
	
	/**
	 * Walks the same list in the same order as buildSelectedTransLanguagesString, so the i-th
	 * segment of both strings describes the same pair.
	 */
	public String buildConceptToString() {

		if (selectedTransLanguages.isEmpty()) {
			return null;
		}

		String finalStr = new String();

		for (int i=0; i < selectedTransLanguages.size(); i++) { 
			if (i != 0) {
				finalStr += "|";
			} 
			finalStr += selectedTransLanguages.get(i).getConceptTo();
		}

		return finalStr;
	}

	/**
	 * Same "|" join for the deletion list, also null when the list is empty.
	 */
	public String buildSelectedDelLanguagesString() {

		if (selectedDelLanguages.isEmpty()) {
			return null;
		}

		String finalStr = new String();
		for (int i=0; i < selectedDelLanguages.size(); i++) { 
			if (i != 0) {
				finalStr += "|";
			} 
			finalStr += selectedDelLanguages.get(i);
		}
		return finalStr;
	}

	@Override
	public int compareTo(NetMapperTranslationFile o) {
		return this.toString().compareTo(o.toString());

	}

	/**
	 * The same language with a different target concept adds a second pair; only an identical
	 * language and concept pair is skipped.
	 */
	public void addSelectedTransLanguage(NetMapperLanguage selectedLanguage, String conceptTo) throws Exception {
		CFCTPair temp = new CFCTPair(selectedLanguage.getText(), conceptTo);
		if(!(selectedTransLanguages.contains(temp))) { 
			selectedTransLanguages.add(temp);
		}
	}
	
	/**
	 * Inner class, so each pair is created through a NetMapperTranslationFile instance; two pairs
	 * are equal when both strings match.
	 */
	public class CFCTPair {
		private String conceptFrom;
		private String conceptTo;

		public CFCTPair (String from, String to){
			conceptFrom = from;
			conceptTo = to;
		}
		
		public String getConceptFrom() {
			return conceptFrom; 
		}
		
		public String getConceptTo() {
			return conceptTo; 
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Pairs created by different files have the same class, so equality ignores which file
			// made them. removeConfiguration and removeLanguage rely on this when they build new
			// pairs to remove stored ones.
			if (getClass() != obj.getClass())
				return false;
			CFCTPair other = (CFCTPair) obj;
			if (!getConceptTo().equals(other.getConceptTo()))
				return false;
			if (!getConceptFrom().equals(other.getConceptFrom()))
				return false;
			return true;
		}
	}
	
	/**
	 * Because additions prevent duplicates, remove drops at most the one stored pair equal to
	 * langPair.
	 */
	public void removeTransLanguage(CFCTPair langPair) {
		if (selectedTransLanguages.contains(langPair)) { 
			selectedTransLanguages.remove(langPair);
		}
	}

	public void removeDeleteLanguage(NetMapperLanguage lang) {
		if(selectedDelLanguages.contains(lang.getText())) { 
			selectedDelLanguages.remove(lang.getText());
		}
	}

	public void addSelectedDelLanguage(NetMapperLanguage selectedLanguage) throws Exception {
		addSelectedLanguage(selectedDelLanguages, selectedLanguage);
	}

	/**
	 * A duplicate only prints a message; nothing is thrown and the list is unchanged.
	 */
	private void addSelectedLanguage(List<String> listToAdd, NetMapperLanguage selectedLanguage) throws Exception {
		if (!(listToAdd.contains(selectedLanguage.getText()))) {
			listToAdd.add(selectedLanguage.getText());
		} else {
			System.out.println(selectedLanguage + " is already selected for tranlsation file " + path);
		}
	}

	/**
	 * True if the language is a translation source in any pair or is in the deletion list.
	 */
	public boolean isLanguageSelected(String _language) {

		if (isLanguageSelectedForTranslation(_language) ||
				selectedDelLanguages.contains(_language)) {
			return true;
		}
		return false;
	}

	private boolean isLanguageSelectedForTranslation(String _language) {
		for (CFCTPair t: selectedTransLanguages) {
			// This compares by value, so a string with the same text but a different instance
			// still matches.
			if (t.getConceptFrom().equals(_language)) { 
				return true;
			}
		}
		return false;
	}

	// Returns T2NTranslationListItems
	public List<T2NTranslationListItem> getListItems() {
		List<T2NTranslationListItem> listItemsList = new ArrayList <T2NTranslationListItem>();
		buildListItems(listItemsList);
		return listItemsList;
	}

	/**
	 * Translation rows come before deletion rows in the returned list.
	 */
	private void buildListItems(List<T2NTranslationListItem> allItemsList) {
		buildTransListItems(allItemsList);
		buildTDelListItems(allItemsList);
	}

	private void buildTransListItems(List<T2NTranslationListItem> allItemsList) {
		String subtopic = topic.displayString(); 

		for (CFCTPair pair: selectedTransLanguages) {
			if (pair.getConceptFrom() != "English") { // Skip pairs whose source language is English
				allItemsList.add(new T2NTranslationListItem(this, false, pair, subtopic));
			} 
		}
	}

	private void buildTDelListItems(List<T2NTranslationListItem> allItemsList ) {
		String subtopic = topic.displayString(); 
		for (String lang: selectedDelLanguages) {
			// The true flag marks a deletion row, built from the plain language name.
			allItemsList.add(new T2NTranslationListItem(this, true, lang, subtopic));
		}
	}

	/**
	 * Chooses by the item's deleted flag. A deletion item is mapped back through
	 * NetMapperLanguage.getLanguage, and if that lookup throws, the trace is printed and nothing
	 * is removed. A translation item is rebuilt as an equal CFCTPair from its language and
	 * concept.
	 */
	public void removeConfiguration(T2NTranslationListItem tListItem) {
		if (tListItem.isDeleted()) { 
			try {
				removeDeleteLanguage(NetMapperLanguage.getLanguage(tListItem.getLanguage()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			removeTransLanguage(new CFCTPair(tListItem.getLanguage(), tListItem.getConceptTo()));
		}
	}

	/**
	 * Clears the language from the deletion list, then removes every pair with that language whose
	 * target is one of the NetMapperConceptTo texts; a pair with any other target is kept.
	 */
	public void removeLanguage(NetMapperLanguage removedLanguage) {
		// remove language from delete list
		removeDeleteLanguage(removedLanguage);
		// remove language from translate list
		for (NetMapperConceptTo to: NetMapperConceptTo.values()) {
			CFCTPair temp = new CFCTPair(removedLanguage.getText(), to.getText());
			selectedTransLanguages.remove(temp);
		}
	}
}
