/*
 * Builds a master thesaurus in which every source term points straight at the end of its chain of
 * mappings. The input file is read as UTF-8, and its lines are passed to RemoveThesConflicts,
 * whose map becomes the parallel lists firstArray and secondArray. main then indexes those lists
 * into concepts and conceptsTo and resolves each target through the recursive hasMatchInArray,
 * which also rewrites secondArray. The first resolved target for each source is written out as
 * "source,target" lines.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class MasterThesauri {

    /**
     * Parallel lists: index i holds one entry's source term here and its target term in
     * secondArray, which hasMatchInArray rewrites in place.
     */
    public static ArrayList<String> firstArray;
    public static ArrayList<String> secondArray;
    /**
     * Maps a source term to its index or indices in firstArray, joined by commas, such as "2,5".
     */
    public static HashMap<String,String> concepts;
    /**
     * Maps a target term to the comma-joined indices where it occurs in secondArray; the
     * single-index branch of hasMatchInArray may append to these strings.
     */
    public static HashMap<String,String> conceptsTo;
    /**
     * Maps each source term to its fully resolved target, which is the value written out.
     */
    public static HashMap<String,String> master;
    public static int curIndex=0;
    
    /**
    * @param args The command line arguments
    */
    public static void main(String[] args) {
        
        // Exactly two arguments are required: the input path and the output path; any other count
        // exits with status 1 and no message.
        if(args.length !=2){
            System.exit(1);
        }
        
        String inputFile = args[0];
        String outFile = args[1];

        String line;
        firstArray = new ArrayList<String>(); 
        secondArray = new ArrayList<String>(); 
        concepts = new HashMap<String,String>();
        conceptsTo = new HashMap<String,String>();
        master = new HashMap<String, String>();
        ArrayList<String> checkedList = new ArrayList<String>();
        ArrayList <Integer> removeIndex = new ArrayList <Integer>();
        ArrayList <String> thesEntries = new ArrayList <String>();
        
        try{
            BufferedReader in = new BufferedReader( new InputStreamReader(new FileInputStream(inputFile), "utf-8") );
            // FileWriter encodes with the platform default charset, even though the input is
            // decoded as UTF-8.
            BufferedWriter out = new BufferedWriter(new FileWriter(outFile));
            int lineNum = 0; 
           
            // Every raw line is kept, because removeConflicts takes the whole list at once.
            while ((line = in.readLine()) != null) {                
                thesEntries.add(line);
            } 

            RemoveThesConflicts rtc = new RemoveThesConflicts();
            HashMap<String,String> thes = rtc.removeConflicts(thesEntries);

            // HashMap key order is arbitrary, but both lists are filled in the same pass, so their
            // indices stay aligned and each source term occurs once.
            for (String entry : thes.keySet()){
                firstArray.add(entry);
                secondArray.add(thes.get(entry));
            }
            
            //Check thesauri for redundant entries
            int size = secondArray.size();            
            // Records the index of the earlier entry of any pair that maps two different terms
            // onto each other, ignoring case, such as a->b and b->a; both terms go into
            // checkedList so the pair is recorded once.
            for(int i = 0; i< size; i++){
                String to = secondArray.get(i);
                String from = firstArray.get(i);
                int index = secondArray.indexOf(from);
                if(index != -1 && !checkedList.contains(from)){
                    for (int z = 0; z < secondArray.size(); z++) {
                        if(firstArray.get(z).equalsIgnoreCase(to) && 
                                secondArray.get(z).equalsIgnoreCase(from) && 
                                !from.equalsIgnoreCase(to) && z > i ) {
                            removeIndex.add(i);   
                            checkedList.add(from);
                            checkedList.add(to);                           
                        }
                    }
                }
            }
            
            //Add entries to hashmaps(concepts and conceptsTo) for faster retrieval 
            size = firstArray.size();
            // Indices are appended in ascending order; since source terms are unique, concepts
            // values hold one index, while a target shared by several entries gets a list.
            for(int i = 0; i< size; i++){
                String from = firstArray.get(i);
                String to = secondArray.get(i);
                if(!concepts.containsKey(from)){                
                    concepts.put(from, Integer.toString(i));
                }
                else{
                    String value = concepts.get(from);
                    value = value+","+Integer.toString(i); 
                    concepts.put(from, value);
                }
                if(!conceptsTo.containsKey(to)){                
                    conceptsTo.put(to, Integer.toString(i));
                }
                else{
                    String value = conceptsTo.get(to);
                    value = value+","+Integer.toString(i); 
                    conceptsTo.put(to, value);
                }
            }
            
            //Remap thesauri to create master thesauri
            for(int i = 0; i< size; i++){
                String to = secondArray.get(i);
                String from = firstArray.get(i);
                to = hasMatchInArray(to);
                System.out.println(from+"\t"+to);
                // Keeps the first resolved target stored for a source term.
                if(!master.containsKey(from)){                
                    master.put(from, to);
                }
            }
            
            for(String s: firstArray){
                out.write(s+","+master.get(s)+"\n");
            }
            
            out.close();
            
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }        

    
    /**
     * Follows toConcept along the chain and returns its final term. With a->b, b->c and c->c, the
     * call for "b" finds that b maps to "c", rewrites a's slot to "c", then recurses on "c", which
     * maps to itself, and returns "c".
     */
    private static String hasMatchInArray (String toConcept){
        String newWord = toConcept;
        boolean foundMatch = false;
        // Only a term that is itself a source can be redirected; this lookup is exact-case, while
        // the comparisons below ignore case.
        if(concepts.containsKey(toConcept)){
                String matches = concepts.get(toConcept);
                System.out.println(matches);
                int tempIndex = 0;
                String compare = toConcept;
                if(matches.contains(",")){
                    String[] indexes = matches.split(",");
                    for (int x=0; x<indexes.length;x++){
                        compare = secondArray.get(Integer.parseInt(indexes[x]));
                        // A target equal to toConcept ignoring case is a self-mapping and ends the
                        // chain.
                        foundMatch = !toConcept.equalsIgnoreCase(compare);
                        if(foundMatch) break;
                    }
                }
                else {
                    compare = secondArray.get(Integer.parseInt(matches));
                    foundMatch = !toConcept.equalsIgnoreCase(compare);
               }
                if(foundMatch){
                    // Every entry that points to toConcept is repointed to compare, skipping the
                    // intermediate hop, and those indices are appended to compare's index string.
                    if(conceptsTo.containsKey(toConcept)){
                        String matchTo = conceptsTo.get(toConcept);
                         System.out.println(toConcept+compare);
                         int ti = 0;
                         String co = toConcept;
                         String compareInd = conceptsTo.get(compare);
                         if(matchTo.contains(",")){
                            String[] indexes = matchTo.split(",");
                            for (int x=0; x<indexes.length;x++){
                                int ind = Integer.parseInt(indexes[x]);
                                secondArray.set(ind, compare);
                                compareInd=compareInd+","+indexes[x];
                            }
                        }
                         else {
                                secondArray.set(Integer.parseInt(matchTo), compare);
                                if(conceptsTo.containsKey(compare)){
                                    compareInd=compareInd+","+matchTo;
                                    conceptsTo.put(compare, compareInd);
                                }
                         }
                    }
                    // Recursion continues until the term is not a source or maps to itself.
                    newWord = hasMatchInArray(compare);
                }
            }      
        return newWord;
    }
}
