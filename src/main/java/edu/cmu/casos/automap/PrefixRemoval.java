/*
 * Strips a leading a_, an_ or the_ from concepts in a thesaurus graph and writes the result to a
 * new file. removePrefixes walks every concept, removing outgoing edges, queuing their targets for
 * deletion and recording source to stripped-target replacements, with the target's metaName and
 * metaOntology copied to the stripped name. Queued vertices are removed only after the walk, and
 * then each replacement becomes an edge between two vertices. setUpPrefixes must fill prefixes
 * before filterPrefix runs.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jgrapht.graph.StringEdge;

public class PrefixRemoval {
 
    private static ArrayList<String> prefixes;
    
    public static void main(String[] args) {
 
        if (args == null || args.length != 2) {
            System.out.println("Usage: [input_thesaurus] [output_thesaurus]");
            System.exit(1);
        }
        
        MasterThesaurus master = new MasterThesaurus(args[0]);
        File out = new File(args[1]);
        
        prefixes = new ArrayList<String>();
        
        setUpPrefixes();
        
        removePrefixes(master, out); 
    }
    
    private static void setUpPrefixes() {
        prefixes.add("a_");
        prefixes.add("an_");
        prefixes.add("the_");
    }
    
    private static void removePrefixes(MasterThesaurus master, File out) {
        ThesaurusGraph thesGraph = master.getGraph();
        
        Iterator<String> itr = master.getAllConcepts().iterator();
        HashMap<String, String> replacements = new HashMap<String, String>();
        
        ArrayList<String> deletions = new ArrayList<String>();
        while (itr.hasNext()) {
            String str = itr.next();
            
            // Concepts known to the thesaurus but absent from the graph are skipped.
            if (!thesGraph.containsVertex(str)) {
                continue;
            }
            
            if (thesGraph.outDegreeOf(str) > 0) {
                ArrayList<StringEdge> list = new ArrayList<StringEdge>(thesGraph.outgoingEdgesOf(str));
            
                for (int i = 0; i < list.size(); i++) {
                    StringEdge e = list.get(i);
                    String conceptTo = (String) thesGraph.getEdgeTarget(e);
                    
                    String meta = master.getMetaOnt(conceptTo);
                    String name = master.getMetaName(conceptTo);
                    
                    
                    thesGraph.removeEdge(e);
                    // Every target is queued for removal whatever its prefix. Example:
                    // usa→the_united_states loses that edge and vertex and later gets
                    // usa→united_states, while army→the_army filters to army, equal to the source,
                    // so army is left with no edge.
                    deletions.add(conceptTo);

                    String filtered = filterPrefix(conceptTo);

                    
                    if (!str.equals(filtered)) {
                        // The map is keyed by source, so when one source has several targets that
                        // change, only the last one is kept.
                        replacements.put(str, filtered);

                        if (name != null) {
                            master.addMetaName(filtered, name);
                        }
                        if (meta != null) {
                            master.addMetaOnt(filtered, meta);
                        }
                    }
                }
            }
            else if (thesGraph.degreeOf(str) == 0 && !deletions.contains(str)) {
                
                // Reached only for vertices with no edges that were not removed targets; the
                // deletions check stops a target stripped of its edges from being handled as
                // isolated. A lone the_navy gets the edge the_navy→navy.
                String meta = master.getMetaOnt(str);
                String name = master.getMetaName(str);
                String filtered = filterPrefix(str);
                
                if (!filtered.equals(str)) {
                    replacements.put(str, filtered);
                    
                    if (name != null) {
                        master.addMetaName(filtered, name);
                    }
                    if (meta != null) {
                        master.addMetaOnt(filtered, meta);
                    }
                }
            }
        }
        
        // Deletions run before replacements, so a replacement naming a removed vertex brings it
        // back below.
        for (int i = 0; i < deletions.size(); i++) {
            if (thesGraph.containsVertex(deletions.get(i))) {
                thesGraph.removeVertex(deletions.get(i));
            }
        }
        
        Iterator<String> repItr = replacements.keySet().iterator();
        
        while (repItr.hasNext()) {
            String str = repItr.next();
            String rep = replacements.get(str);
            
            if (!thesGraph.containsVertex(rep))
                thesGraph.addVertex(rep);
            if (!thesGraph.containsVertex(str))
                thesGraph.addVertex(str);
            
            thesGraph.addEdge(str, rep);
        }
       
        master.writeToFile(out.getPath());
    }
    
    /**
     * Prefixes are tested in list order against the lower-cased word, and each match is cut from
     * the running result, so a_the_x becomes x while the_a_x becomes a_x. The case of the rest is
     * kept, so An_Apple gives Apple.
     */
    private static String filterPrefix(String word) {
        for (int i = 0; i < prefixes.size(); i++) {
            if (word.toLowerCase().startsWith(prefixes.get(i))) {
                word = word.substring(prefixes.get(i).length());
            }
        }
        
        return word;
    }
}
