/*
 * Lists the languages offered to NetMapper, each with a display text. A language can be looked up
 * from that text with getLanguage, and filePostfix derives a lowercase file-name suffix from the
 * constant's own name. Lookup goes by the text, while the postfix goes by the constant name. So
 * renaming a constant changes its postfix, and editing its text changes what getLanguage accepts.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

public enum NetMapperLanguage {

	AKAN("Akan"),
    AMHARIC("Amharic"),
    ARABIC("Arabic"),
    ARMENIAN("Armenian"),
    ASSAMESE("Assamese"),
    AWADHI("Awadhi"),
    AZERBAIJANI("Azerbaijani"),
    BALOCHI("Balochi"),
    BELARUSIAN("Belarusian"),
    BENGALI("Bengali"),
    BHOJPURI("Bhojpuri"),
    BRAZILIAN("Brazilian"),
    BULGARIAN("Bulgarian"),
    BURMESE("Burmese"),
    CATALAN("Catalan"),
    CEBUANO("Cebuano"),
    CHEWA("Chewa"),
    CHHATTISGARHI("Chhattisgarhi"),
    /**
     * The display text includes " - ", so a lookup must pass "Chinese - Mandarin" exactly, apart
     * from letter case.
     */
    CHINESE_MANDARIN("Chinese - Mandarin"),
    CHITTAGONIAN("Chittagonian"),
    CZECH("Czech"),
    DANISH("Danish"),
    DECCAN("Deccan"),
    DHUNDHARI("Dhundhari"),
    DUTCH("Dutch"),
    EASTERN_MIN("Eastern Min"),
    ESTONIAN("Estonian"),
    FARSI("Farsi"),
    FINNISH("Finnish"),
    FRENCH("French"),
    FULA("Fula"),
	GAN("Gan (Chinese)"),
    GERMAN("German"),
    GREEK("Greek"),
    GUJARTI("Gujarti"),
    HAITIAN("Haitian"),
    HAKKA("Hakka"),
    HARYANVI("Haryanvi"),
    HAUSA("Hausa"),
    HILGAYNON("Hilgaynon"),
    HINDI("Hindi"),
    HMONG("Hmong"),
    HUNGARIAN("Hungarian"),
    IGBO("Igbo"),
    ILOCANO("Ilocano"),
    INDONESIAN("Indonesian"),
    ITALIAN("Italian"),
    JAPANESE("Japanese"),
    JAVANESE("Javanese"),
    JIN("Jin"),
    KANNADA("Kannada"),
    KAZAKH("Kazakh"),
    KHMER("Khmer"),
    KINYARWANDA("Kinyarwanda"),
    KIRUNDI("Kirundi"),
    KURDISH("Kurdish"),
    KONKANI("Konkani"),
    KOREAN("Korean"),
    LATVIAN("Latvian"),
    LITHUANIAN("Lithuanian"),
    MADURESE("Madurese"),
    MAITHILI("Maithili"),
    MAGAHI("Magahi"),
    MALAGASY("Malagasy"),
    MALAYALAM("Malayalam"),
    MARATHI("Marathi"),
    MARWARI("Marwari"),
    MOSSI("Mossi"),
    NEPALI("Nepali"),
    NORTHERN_MIN("Northern Min"),
    NORWEGIAN("Norwegian"),
    ODIA("Odia (Oriya)"),
    OROMO("Oromo"),
    PASHTO("Pashto"),
    PERSIAN("Persian"),
    POLISH("Polish"),
    /**
     * The text "Portuguese" is what getLanguage matches, not the constant name PORTUGESE. The same
     * applies to UKRANIAN and "Ukrainian".
     */
    PORTUGESE("Portuguese"),
    PUNJABI("Punjabi"),
    QUECHUA("Quechua"),
    ROMANIAN("Romanian"),
    RUSSIAN("Russian"),
    SARAIKI("Saraiki"),
    SERBO_CROATIAN("Serbo-Croatian"),
    SHONA("Shona"),
    SINDHI("Sindhi"),
    SINHALESE("Sinhalese"),
    SLOVAK("Slovak"),
    SOMALI("Somali"),
    SOUTHERN_MIN("Southern Min"),
    SPANISH("Spanish"),
    SUDANESE("Sudanese"),
    SWAHILI("Swahili"),
    SWEDISH("Swedish"),
	SYTHETI("Sytheti"),
	TAGALOG("Tagalog (Filipino)"),
    TAJIK("Tajik"),
    TAMIL("Tamil"),
    TELUGU("Telugu"),
    THAI("Thai"),
    TURKISH("Turkish"),
    TURKMEN("Turkmen"),
    UKRANIAN("Ukrainian"),
    URDU("Urdu"),
    UYGHUR("Uyghur"),
    UZBEK("Uzbek"),
    VIETNAMESE("Vietnamese"),
    WU("Wu (Shanghainese)"),
	XIANG("Xiang (Huananese)"),
    XHOSA("Xhosa"),
    YORUBA("Yoruba"),
	YUE("Yue (Cantonese)"),
	ZHUANG("Zhuang"),
    ZULU("Zulu"),
	/**
	 * ENGLISH is declared last, so it comes last in values() and in any list built from it. The
	 * other constants are only roughly alphabetical.
	 */
	ENGLISH("English");

    private String text;

    NetMapperLanguage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Uses the constant name, since toString is not overridden, and not the display text. For
     * example, CHINESE_MANDARIN gives "chinese_mandarin" and ODIA gives "odia".
     */
    public String filePostfix() {
        return this.toString().toLowerCase();
    }

	public String displayString() {
		return getText();
	}

	/**
	 * Matches case-insensitively against the full display text, including any part in parentheses.
	 * "odia (oriya)" returns ODIA, but "Odia" alone does not match. A null or unmatched input
	 * throws an Exception.
	 */
	public static NetMapperLanguage getLanguage(String language) throws Exception {
    	if (language != null) {
			for (NetMapperLanguage candidate : values()) {
				if (language.equalsIgnoreCase(candidate.displayString())) {
					return candidate;
				}
			}
		}
    	throw new Exception("Unknown language:" + language);
	}
}
