/*
 * Coarse thesaurus categories used to group and filter thesauri, each with a lowercase settings
 * key.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

public enum NetMapperThesaurusType {
    Universal,
    Universal_Translation,
    Agent,
    Emoticons,
    Stop_Words,
    Modulators,
    Connectors,
    Negation;

    public String settingsString() {
        return toString().toLowerCase();
    }
}
