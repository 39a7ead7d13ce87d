/*
 * Finer thesaurus categories: the first group names the universal thesauri and the second group
 * names the translation topics that NetMapperTranslationTopic maps onto.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

public enum NetMapperThesaurusSubType {

    // Universal thesauri
    Universal,
    Universal_Translation,
    Agent,
    Emoticons,
    Stop_Words,
    Modulators,
    Connectors,
    Negation,
    Universal_Organizations,
    News_Media,
    Idioms,
    Radio,
    Government_Actors,

    // Translation Thesauri
    Exclusive,
    Abusive,
    Measurement,
    Numbers,
    Ologies,
    Ordinal,
    Time,
    Nationalities,
    Countries,
    Cities,
    Tasks,
    Beliefs,
    Generic_Locations,
    Generic_Events,
    Generic_Agents,
    Generic_Organizations,
    Knowledge,
    Cyber,
    Events,
    Locations,
    Resources,
    States,
    Pro_Nouns;

    /**
     * Lowercases the constant name, so Generic_Agents gives "generic_agents"; renaming a constant
     * changes this key.
     */
    public String settingsString() {
        // TODO: Store these in a dedicated settings class
        return toString().toLowerCase();
    }
}
