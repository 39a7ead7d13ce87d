/*
 * Describes thesaurus files by a coarse type, a finer subtype and a file path, and keeps a static
 * list of the built-in files under the working directory's NetMapper/universal folder. The findAll
 * overloads filter that list by type. The single-type forms wrap the type in a one-element list
 * and delegate to the collection form, which appends matches to a collection the caller supplies.
 * Lookups only read the shared list; nothing here opens or checks the files themselves.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

import edu.cmu.casos.ora.OraConstants;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;

public class NetMapperThesaurus {
    private NetMapperThesaurusType type;
    private NetMapperThesaurusSubType sub_type;
    private String path;

    /**
     * Stores the values as given, with no check that the path exists or that the subtype belongs
     * to the type.
     */
    public NetMapperThesaurus(NetMapperThesaurusType type, NetMapperThesaurusSubType sub_type, String path) {
        this.type = type;
        this.sub_type = sub_type;
        this.path = path;
    }

    public NetMapperThesaurusType getType() { return this.type; }
    public NetMapperThesaurusSubType getSubType() { return this.sub_type; }
    public String getPath() { return this.path; }

    /**
     * Built once, when the class loads, by an anonymous ArrayList subclass whose initializer adds
     * twelve entries. The paths are fixed from OraConstants.WORKING_DIRECTORY at that moment, and
     * the last four sit in the translation_thesauri subfolder. Six entries have type Universal and
     * none has type Universal_Translation, so findAll(Universal_Translation) returns an empty
     * collection.
     */
    private static final Collection<NetMapperThesaurus> thesauri = new ArrayList <NetMapperThesaurus> () {{
        add(new NetMapperThesaurus(NetMapperThesaurusType.Universal, NetMapperThesaurusSubType.Universal, Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "univ_thesaurus.tsv").toString()));
        add(new NetMapperThesaurus(NetMapperThesaurusType.Agent, NetMapperThesaurusSubType.Agent, Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "univ_agent_thesaurus.txt").toString()));
        add(new NetMapperThesaurus(NetMapperThesaurusType.Universal, NetMapperThesaurusSubType.Universal_Organizations, Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "univ_organization_thesaurus.txt").toString()));
        add(new NetMapperThesaurus(NetMapperThesaurusType.Universal, NetMapperThesaurusSubType.News_Media, Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "newsmedia.txt").toString()));
        add(new NetMapperThesaurus(NetMapperThesaurusType.Universal, NetMapperThesaurusSubType.Idioms, Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "idioms_english.txt").toString()));
        add(new NetMapperThesaurus(NetMapperThesaurusType.Emoticons, NetMapperThesaurusSubType.Emoticons, Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "univ_emoticon_thesaurus.tsv").toString()));
        add(new NetMapperThesaurus(NetMapperThesaurusType.Universal, NetMapperThesaurusSubType.Radio, Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "radio.txt").toString()));
        add(new NetMapperThesaurus(NetMapperThesaurusType.Universal, NetMapperThesaurusSubType.Government_Actors, Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "government_actors.txt").toString()));
        add(new NetMapperThesaurus(NetMapperThesaurusType.Connectors, NetMapperThesaurusSubType.Connectors, Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "translation_thesauri", "connectors.txt").toString()));
        add(new NetMapperThesaurus(NetMapperThesaurusType.Modulators, NetMapperThesaurusSubType.Modulators, Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "translation_thesauri", "modulators.txt").toString()));
        add(new NetMapperThesaurus(NetMapperThesaurusType.Negation, NetMapperThesaurusSubType.Negation, Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "translation_thesauri", "negation.txt").toString()));
        add(new NetMapperThesaurus(NetMapperThesaurusType.Stop_Words, NetMapperThesaurusSubType.Stop_Words, Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "translation_thesauri", "stop_words.txt").toString()));
    }};

    // TODO: Universal thesauri as a "class" is probably something that shouldn't really be its own class.
    // TODO: Actually, the entire class is called NetMapperThesaurus, but it doesn't really represent an individual thesaurus.
    public static Collection<NetMapperThesaurus> UniversalThesauri() {
        // Returns the shared list itself, not a copy, so anything a caller adds to or removes from
        // it changes every later findAll result.
        return thesauri;
    }

    /**
     * Appends each thesaurus whose type appears in types, in the static list's order, and does not
     * clear thesauriOfType first. A thesaurus is added once per matching entry, so passing the
     * same type twice adds it twice. An empty types collection adds nothing.
     */
    public static void findAll(Collection<NetMapperThesaurusType> types, Collection<NetMapperThesaurus> thesauriOfType) {
        for (NetMapperThesaurus thesaurus : NetMapperThesaurus.UniversalThesauri())
            for (NetMapperThesaurusType type : types)
                if (thesaurus.getType() == type) {
                    thesauriOfType.add(thesaurus);
                }
    }

    /**
     * Wraps the single type in a list for the collection form; for example, Emoticons appends only
     * the univ_emoticon_thesaurus.tsv entry.
     */
    public static void findAll(NetMapperThesaurusType type, Collection<NetMapperThesaurus> thesauriOfType) {
        Collection<NetMapperThesaurusType> types = new ArrayList<>();
        types.add(type);
        findAll(types, thesauriOfType);
    }

    /**
     * Returns a fresh list the caller may change; findAll(Universal) yields the six Universal
     * entries in list order, starting with univ_thesaurus.tsv.
     */
    public static Collection<NetMapperThesaurus> findAll(NetMapperThesaurusType type) {
        Collection<NetMapperThesaurus> thesauriOfType = new ArrayList<>();
        findAll(type, thesauriOfType);
        return thesauriOfType;
    }

}
