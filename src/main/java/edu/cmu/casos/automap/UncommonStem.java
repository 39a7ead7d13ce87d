/*
 * Builds a thesaurus CSV that maps inflected words to their stems. Each file the txt filter
 * selects in the input directory is read as tagged text of word/TAG tokens. Words tagged NN or
 * NNS, or with a tag starting with V, are stemmed with KStemmer. Each lowercased word that differs
 * from its lowercased stem is counted per word-stem pair, in a map keyed by fromTo. The second
 * argument is opened as the output file and written in UTF-8: a header row, then one row per pair
 * with empty metaOntology and metaName columns and the pair's count.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/*
 * This program takes a list of words, in a text file and find pairs original form and root word.
 */


public class UncommonStem {
    private static final String [] header =
    { "conceptFrom,conceptTo,metaOntology,metaName, frequency" };

    public static void main(String[] args) {
        if(args.length != 2) {
            System.out.println("usage: input_directory output_directory");
            System.exit(1);
        }

        KStemmer k = new KStemmer();
        Map<fromTo, Integer> fromTo = new HashMap<fromTo, Integer>();

        String fileList, fileListOut;
        fileList = args[0];
        fileListOut = args[1];

        BufferedReader buffReader = null;

        try {
            // Files are listed from the path as given; the separator is appended afterwards only
            // to build each file's full path.
            String[] filenameList = Utils.getFileList(fileList, new FileExtensionFilter("txt"));

            if(!fileList.endsWith(File.separator))
                fileList += File.separator;


            for(String filename: filenameList) {

                FileInputStream fstream = new FileInputStream(fileList + filename);
                buffReader = new BufferedReader(new InputStreamReader(fstream));


                String text;
                while((text = buffReader.readLine()) != null) {
                    // Tokens are separated by any whitespace run; the token "./." is skipped.
                    String[] l = text.split("\\s+");

                    for(String str: l) {
                        str = str.trim();
                        if (str.equals("./."))
                            continue;

                        // Only tokens that split into exactly two parts are used, so a word
                        // containing a slash is skipped. Since split drops trailing empty parts,
                        // posTag always has at least one character here.
                        String[] pp = str.split("/");

                        if(pp.length != 2){
                            continue;
                        }


                        String word = pp[0];
                        String posTag = pp[1];
                        String word_best = null;

                        // Example: "running/VBG" is stemmed, and if the stemmer returns "run", the
                        // pair (running, run) gains one count. A word whose stem equals it adds
                        // nothing.
                        if(posTag.equals("NN") || posTag.equals("NNS") || posTag.charAt(0) == 'V') {
                            word_best = k.stem( word ); 

                            String mostFreq = word.toLowerCase();
                            String leastFreq = word_best.toLowerCase();

                            if(!mostFreq.equals(leastFreq)){
                                fromTo fd = new fromTo(mostFreq, leastFreq);

                                if(!fromTo.containsKey(fd))
                                    fromTo.put(fd, 1);
                                else
                                    fromTo.put(fd, fromTo.get(fd)+1);
                            }
                        }
                    }
                }
                buffReader.close();
            }


            // Reached only when every input file was read; an exception anywhere goes to
            // Debug.exceptHandler and ends the run, and before this line no output file is
            // created.
            FileOutputStream oStream = new FileOutputStream(fileListOut);
            CSVWriter writer = new CSVWriter(new OutputStreamWriter(oStream, "utf-8"));
            String metaMap = new String();

            for(int i = 0; i< header.length;i++){

                if((i+1)<header.length){
                    metaMap = metaMap + header[i]+ ",";
                }else{
                    metaMap = metaMap + header[i];
                }
            }

            // The header row is written from literal values; rows then follow in HashMap iteration
            // order, which is unspecified.
            writer.writeNext(new String[]{ "conceptFrom", "conceptTo","metaOntology","metaName",  "frequency" });


            // With no pairs the file still holds the header row.
            if(fromTo.isEmpty())
                System.out.println("Warning: thesauri file will be empty.");
            else{
                for(fromTo fd : fromTo.keySet()) {
                    writer.writeNext(new String[]{ fd.from, fd.to, "", "", Integer.toString( fromTo.get(fd) ) });
                }
            }
            writer.close();
        } catch(Exception e) {
            Debug.exceptHandler(e, "DePluralizer");

        }
    }

    /**
     * Key for a word-stem pair; equality needs both fields to match in the same order.
     */
    public static class fromTo{
        /*
         * From and to 
         */
        public String from;
        public String to;

        public fromTo(String f, String t){
            from = f;
            to = t;
        }

        @Override
        public int hashCode() {
            // Summing the two hashes gives (a, b) and (b, a) the same hash code, but equals still
            // keeps them apart.
            return (from.hashCode() + to.hashCode()) * 2;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null) 
                return false;
            if (getClass() != obj.getClass())
                return false;

            fromTo other = (fromTo) obj;
            if (from.equals(other.from) && to.equals(other.to))
                return true;
            return false;
        }
    }
}
