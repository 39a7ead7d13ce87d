package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperTranslationFile;

/**
 * A single Translation List item
 *
 */
public class T2NTranslationListItem {
	/**
	 * Whether the translation for this line is just a deletion
	 */
	private boolean isDelete = false;

	/**
	 * The language for this translation.
	 */
	private String language = null;

	/**
	 * If this translation from Concept to concept, this is the paired concept
	 */
	private String conceptTo = null;

	/**
	 * The translation-id this translation comes from
	 */
	private String topic = null;

	/**
	 * The net mapper translation file encapsulated by this translation file
	 */
	private NetMapperTranslationFile transFile = null;

	/**
	 * Create a translation from a translation map
	 */
	public T2NTranslationListItem(NetMapperTranslationFile transFile,
			boolean sourceIsOtherFiles,
			String language, String topic) {
		this.language = language;
		this.conceptTo = null;
		this.topic = topic;
		// The flag's meaning is stored as-is: a true value marks this item as a deletion.
		this.isDelete = sourceIsOtherFiles;
		this.transFile = transFile;
	}

	public T2NTranslationListItem(NetMapperTranslationFile transFile,
			boolean sourceIsOtherFiles,
			NetMapperTranslationFile.CFCTPair cfct, String topic ) {
		// The from-concept is stored in the language field, so getLanguage returns it for pair
		// items.
		this.language = cfct.getConceptFrom();
		this.conceptTo = cfct.getConceptTo();
		this.topic = topic;
		this.isDelete = sourceIsOtherFiles;
		this.transFile = transFile;
	}

	/**
	 * Placed before the Javadoc comment, so documentation tools may not attach it to this method.
	 */
	@Override
	/**
	 * Return a string representation of this object.
	 */
	public String toString() {
		// The label is "Delete" for deletions and "Translate" otherwise. A pair item reads like
		// "topic (from/to) -- Translate".
		String s = new String("Translate");
		if ( this.isDelete )
			s = "Delete";
		if (this.conceptTo == null)
			return String.format("%s (%s) -- %s", this.topic, this.language, s);
		else
			return String.format("%s (%s/%s) -- %s", this.topic, this.language, this.conceptTo, s);
	}

	/**
	 * Get the net mapper translation file that this item represents
	 *
	 * @return The parsed net mapper translation file
	 */
	public NetMapperTranslationFile translationFile() {
		return this.transFile;
	}

	/**
	 * Is this a direct deletion.
	 */
	public boolean isDeleted() {
		return this.isDelete;
	}

	/**
	 * Is this a translation to-from translation file item.
	 */
	public boolean isTranslation() {
		return (!this.isDelete);
	}

	/**
	 * Return the language
	 */
	public String getLanguage() {
		return this.language;
	}

	/**
	 * Return the translated concept, or null if there is none.
	 */
	public String getConceptTo() {
		return this.conceptTo;
	}
}
