package edu.cmu.casos.dataimport.text;

/**
 * The thesauri and delete lists embedded (encrypted) in the program.
 */
public enum ThesaurusFileRegistry {
	MASTER_STOPWORDS, NUMBERS, ORDINAL_NUMBERS, NEWS_MEDIA, ABSOLUTIST, ABUSIVE, EXCLUSIVE, NEGATION, PRONOUNS, GOVERNMENT_ACTORS;

	/**
	 * A concept as the thesaurus files write it ("new_york") in its plain form ("new york").
	 */
	public static String cleanConceptFrom(String concept) {
		// Every underscore is replaced, for example "_new_york_" becomes "new york".
		return concept.replace("_", " ").trim();
	}

	/**
	 * The embedded file's text; the embedded files are not part of this build.
	 */
	public String getEncryptedFileString() throws Exception {
		// Always throws, so every caller must handle the exception.
		throw new Exception("The embedded file " + name() + " is not available.");
	}
}
