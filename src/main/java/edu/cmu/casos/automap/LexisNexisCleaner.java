/*
 * Sets generic or specific meta types on named nodesets, merges nodesets into ontology nodesets,
 * and then cleans the node ids of every nodeset. Entries pair a nodeset id with an optional meta
 * type and meta ontology. createDefaultEntryList derives the entries from nodeset names, and run
 * applies them in that order. main applies this to one DyNetML file and writes a reduced form.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeNodesets;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Performs no smart cleaning but does do the following
 * 1. Explicitly merge organization, company, industry
 * 2. Set generic-specific fields in nodesets
 */
public class LexisNexisCleaner {

    /**
     * One instruction for a nodeset. A null metaType leaves its generic/specific field alone, and
     * a null metaOntology keeps it out of the merge.
     */
    public static class Entry {
        public String nodesetId;
        public AutomapConstants.MetaType metaType;
        public AutomapConstants.MetaOntology metaOntology;

        public Entry() {
        }

        public Entry(String nodesetId, AutomapConstants.MetaType metaType, AutomapConstants.MetaOntology metaOntology) {
            this.nodesetId = nodesetId;
            this.metaType = metaType;
            this.metaOntology = metaOntology;
        }
    }

    /**
     * The output list can be manipulated
     */
    public static List<Entry> createDefaultEntryList(Collection<String> nodesetIds) {
        List<Entry> list = new ArrayList<Entry>();
        for (String nodesetId : nodesetIds) {
            // Names are compared ignoring case. company, industry and organization all map to the
            // organization ontology, and industry is the only generic one.
            if (nodesetId.equalsIgnoreCase("company")) {
                list.add(new Entry(nodesetId, AutomapConstants.MetaType.SPECIFIC, AutomapConstants.MetaOntology.ORGANIZATION));
            } else if (nodesetId.equalsIgnoreCase("industry")) {
                list.add(new Entry(nodesetId, AutomapConstants.MetaType.GENERIC, AutomapConstants.MetaOntology.ORGANIZATION));
            } else if (nodesetId.equalsIgnoreCase("organization")) {
                list.add(new Entry(nodesetId, AutomapConstants.MetaType.SPECIFIC, AutomapConstants.MetaOntology.ORGANIZATION));
            } else if (nodesetId.equalsIgnoreCase("person")) {
                list.add(new Entry(nodesetId, AutomapConstants.MetaType.SPECIFIC, AutomapConstants.MetaOntology.AGENT));
            } else if (nodesetId.equalsIgnoreCase("subject")) {
                list.add(new Entry(nodesetId, null, AutomapConstants.MetaOntology.KNOWLEDGE));
            } else if (nodesetId.equalsIgnoreCase("geographic")) {
                list.add(new Entry(nodesetId, null, AutomapConstants.MetaOntology.LOCATION));
            } else {
                // Other names are parsed as an ontology, and UNRECOGNIZED or NONE becomes null so
                // the nodeset is not merged. No meta type is set for these names.
                AutomapConstants.MetaOntology metaOntologyType = AutomapConstants.MetaOntology.parse(nodesetId);
                AutomapConstants.MetaOntology ontology = metaOntologyType == AutomapConstants.MetaOntology.UNRECOGNIZED  || metaOntologyType == AutomapConstants.MetaOntology.NONE ? null : metaOntologyType;
                list.add(new Entry(nodesetId, null, ontology));
            }
        }
        return list;
    }

    /**
     * The input matrix is modified
     */
    public static void run(List<Entry> entries, MetaMatrix metaMatrix) throws Exception {
        // first set the generic/specific fields
        for (Entry entry : entries) {
            if (entry.metaType != null) {
                // Meta types are set by the entries' nodeset ids before any merging takes place.
                AutomapUtilities.setMetaType(metaMatrix.getNodeset(entry.nodesetId), entry.metaType);
            }
        }

        // next merge nodesets
        Map<String, NodesetType> nameMapping = new HashMap<String, NodesetType>();
        for (Entry entry : entries) {
            // only include the nodesets that we convert to an ontology
            if (entry.metaOntology != null) {
                // Several ids may map to the same nodeset type. With the default entries, company,
                // industry and organization all map to the organization type.
                nameMapping.put(entry.nodesetId, entry.metaOntology.asNodesetType());
            }
        }

        MergeNodesets.run(metaMatrix, nameMapping, false);

        // clean the node ids of every nodeset
        for (Nodeset nodeset : metaMatrix.getNodesets()) {
            // Ids are cleaned after the merge, on whichever nodesets exist at that point.
            NodeIdCleaner.run(nodeset);
        }
    }

    public static void run(MetaMatrix metaMatrix) throws Exception {
        // Uses the default entries for every nodeset id in the matrix.
        run(createDefaultEntryList(metaMatrix.getNodesetIds()), metaMatrix);
    }

    public static void main(String[] args) throws Exception {
        // read in the meta matrix
        // create default entry list
        // apply the merges
        // create new Automap compatible meta matrix


        MetaMatrix dynetml = DynetmlImporter.readFileAsMetaMatrix("d:/afghanistan/Afghanistan 2010-01.xml");
        // Modifies the imported matrix in place, reduces it, and writes it to a second file.
        run(dynetml);
        AutomapUtilities.makeReducedForm(dynetml);

        dynetml.writeToFile(new File("d:/afghanistan/Afghanistan 2010-01-automap.xml"));


        System.out.println("Completed");
    }

}
