/*
 * Lists the translation thesaurus topics, each tied to the Universal_Translation type and its own
 * subtype. The constant name does two jobs: lowercased, it is the file name stem that
 * NetMapperTranslationFiles looks up; turned into a title, it is the label shown for the topic.
 * Renaming a constant therefore changes both the file that is read and the text users see.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

public enum NetMapperTranslationTopic {
    // Filenames are from here.
    ABUSIVE(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Abusive),
    BELIEFS(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Beliefs),
    CITIES(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Cities),
    COUNTRIES(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Countries),
    CYBER(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Cyber),
    EVENTS(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Events),
    EXCLUSIVE(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Exclusive),
    GENERIC_AGENT(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Generic_Agents),
    GENERIC_EVENTS(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Generic_Events),
    GENERIC_LOCATIONS(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Generic_Locations),
    GENERIC_ORGANIZATIONS(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Generic_Organizations), 
    KNOWLEDGE(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Knowledge),
    LOCATIONS(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Locations),
    MEASUREMENT(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Measurement),
    NATIONALITIES(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Nationalities), 
    NUMBERS(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Numbers),
    OLOGIES(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Ologies),
    ORDINAL(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Ordinal),
    RESOURCES(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Resources),
    STATES(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.States),
    TASKS(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Tasks),
    TIME(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Time),
    PRO_NOUNS(NetMapperThesaurusType.Universal_Translation, NetMapperThesaurusSubType.Pro_Nouns);

	private NetMapperThesaurusType type;
	private NetMapperThesaurusSubType subtype;
	
	public NetMapperThesaurusType getType() { return this.type; }
	public NetMapperThesaurusSubType getSubType() { return this.subtype; }

	NetMapperTranslationTopic(NetMapperThesaurusType type, NetMapperThesaurusSubType subtype) {
		this.type = type;
		this.subtype = subtype;
	}

    /**
     * Lowercases the constant name, so PRO_NOUNS gives "pro_nouns" and the file pro_nouns.txt.
     */
    public String filePrefix() {
        return toString().toLowerCase();
    }

    /**
     * Lowercases the name, then title-cases the first letter and each letter that follows an
     * underscore. For example, GENERIC_ORGANIZATIONS becomes "generic_organizations" and then
     * "Generic Organizations".
     */
    public String displayString() {
        String s = toString().toLowerCase();
        StringBuilder result = new StringBuilder();
        boolean nextCaitalize = true;

        for (char c : s.toString().toCharArray()) {
            // The underscore becomes a space and arms the flag, so the next letter, not the space,
            // is capitalized.
            if (c == '_') {
                nextCaitalize = true;
                c = ' ';
            } else if (nextCaitalize) {
                // For the lowercase ASCII letters in these names, title case is the same as upper
                // case.
                c = Character.toTitleCase(c);
                nextCaitalize = false;
            }

            result.append(c);
        }

        return result.toString();
    }
}
