/*
 * Holds the path, ontology and id of a regular-expression thesaurus. These are set once by a
 * package-private constructor and read through accessors.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

public class NetMapperRegExThesaurus {
    private String ontology = null;
    private String id = null;
    private String path = null;

    /**
     * The argument order is path, ontology, id, which differs from the order in which the fields
     * are declared.
     */
    NetMapperRegExThesaurus(String path, String ontology, String id) {
        this.path = path;
        this.ontology = ontology;
        this.id = id;
    }

    public String path() {
        return path;
    }

    public String ontology() {
        return ontology;
    }
    public String id() {
        return id;
    }
}
