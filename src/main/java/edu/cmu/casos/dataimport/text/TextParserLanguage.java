package edu.cmu.casos.dataimport.text;

/**
 * The languages of text (tweets, thesaurus columns), known by their ISO 639-1 code or their name.
 */
public enum TextParserLanguage {
	ARABIC("ar"), CHINESE("zh"), DUTCH("nl"), ENGLISH("en"), FRENCH("fr"), GERMAN("de"),
	INDONESIAN("id"), ITALIAN("it"), JAPANESE("ja"), KOREAN("ko"), PERSIAN("fa"), PORTUGUESE("pt"),
	RUSSIAN("ru"), SPANISH("es"), TURKISH("tr"), UKRAINIAN("uk"), URDU("ur");

	public final String code;

	TextParserLanguage(String code) {
		this.code = code;
	}

	/**
	 * Returns the language of a code ("en", "en-gb") or name ("English"); null when unknown.
	 */
	public static TextParserLanguage parse(String value) {
		if (value == null) {
			return null;
		}
		// Surrounding spaces are ignored. Names match the enum constant only, case-insensitively,
		// so "Chinese" matches but "Farsi" does not.
		String text = value.trim();
		for (TextParserLanguage language : values()) {
			if (language.name().equalsIgnoreCase(text) || language.code.equalsIgnoreCase(text)
					|| text.toLowerCase().startsWith(language.code + "-") || text.toLowerCase().startsWith(language.code + "_")) {
				return language;
			}
		}
		return null;
	}
}
