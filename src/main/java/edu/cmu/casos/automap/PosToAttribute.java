/*
 * Merges concept,pos CSV files, such as those PosTagger writes in csv mode, into one
 * posattribs.csv that gives each concept its most frequent part of speech. A first pass fills a
 * map from lower-cased concept to a map of tag to count. A second pass picks the top tag for each
 * concept and writes one row per concept. Files whose header is not concept,pos are skipped with a
 * warning, and any exception ends the whole run through Debug.exceptHandler.
 */
package edu.cmu.casos.automap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PosToAttribute {
    
    public static void main(String[] args) {
        String outputName;
        String inputDir, outputDir;

        if (args.length != 2) {
            System.out.println("usage: input_directory output_directory");
            System.exit(1);
        }

        inputDir = args[0]; // directory containing .csv files
        outputDir = args[1];

        String[] fileList = null;
        FileOutputStream fileOutput = null;

        outputName = "posattribs.csv";
        
        try {
            fileList = Utils.getFileList(inputDir, new FileExtensionFilter("csv"));

            // The file list was already taken with the raw path, so the separator is added only
            // now, for joining file names onto the directory.
            if (!inputDir.endsWith(File.separator))
                inputDir += File.separator;
            if (!outputDir.endsWith(File.separator))
                outputDir += File.separator;

            Map conceptMap, posMap;

            conceptMap = new HashMap();
            
            for (int i = 0; i < fileList.length; i++) {
                ArrayList rowList = CSVUtils.getRows(inputDir + fileList[i]);
                ArrayList colList = CSVUtils.getColumns((String[]) rowList.get(0));

                // The header test is exact and case-sensitive, so a file starting with Concept,POS
                // or with the two columns swapped is skipped.
                if (!((String) colList.get(0)).equals("concept") || !((String) colList.get(1)).equals("pos")) {
                    System.out.println("Warning: " + fileList[i] + " is not a POS file.");
                    continue;
                }

                for (int j = 1; j < rowList.size(); j++) {
                    colList = CSVUtils.getColumns((String[]) rowList.get(j));

                    // Lower-casing merges spellings such as The and the into one concept so their
                    // tag counts add up, and the lower-case form is what gets written.
                    String concept = ((String) colList.get(0)).toLowerCase();                    

                    if ((posMap = (Map) conceptMap.get(concept)) == null) {
                        posMap = new HashMap();
                        conceptMap.put(concept, posMap);
                    }

                    // Counts how often this concept carried this exact tag string across all
                    // files; tags are not normalised, so NN and nn are counted apart.
                    Integer I = (Integer) posMap.get((String) colList.get(1));
                    if (I == null)
                        posMap.put((String) colList.get(1), 1);
                    else
                        posMap.put((String) colList.get(1), I.intValue() + 1);
                }
            }

            // write out the concept to POS attributes

            fileOutput = new FileOutputStream(outputDir + outputName);
            BufferedWriter bWriter = new BufferedWriter(new OutputStreamWriter(fileOutput, java.nio.charset.StandardCharsets.UTF_8));
            String[] colArray = new String[2];
            colArray[0] = "concept";
            colArray[1] = "pos";

            bWriter.write(CSVUtils.makeRowFromArray(colArray));
            bWriter.newLine();

            // The header row has already been written, so an empty result is a file holding only
            // concept,pos.
            if (conceptMap.isEmpty())
                System.out.println("Warning: posattribs.csv will be empty.");

            Iterator<?> conceptIter = conceptMap.entrySet().iterator();
            while (conceptIter.hasNext()) {
                Map.Entry entry = (Map.Entry) conceptIter.next();
                Iterator<?> posIter = ((Map) entry.getValue()).entrySet().iterator();

                String str = null;
                // Starting at zero with a strict greater-than keeps the first tag reached among
                // equal counts, and HashMap order decides which one that is. Example: counts of VB
                // 2 and NN 1 for run give the row run,VB.
                int bestVal = 0;
                
                while (posIter.hasNext()) {
                    Map.Entry posEntry = (Map.Entry) posIter.next();

                    if (((Integer) posEntry.getValue()).intValue() > bestVal) {
                        str = (String) posEntry.getKey();
                        bestVal = ((Integer) posEntry.getValue()).intValue();
                    }                    
                }

                colArray[0] = (String) entry.getKey();
                colArray[1] = str;

                bWriter.write(CSVUtils.makeRowFromArray(colArray));
                bWriter.newLine();
            }

            bWriter.close();
        }
        catch (Exception e) {
            Debug.exceptHandler(e, "PosToAttribute");
        }
    }
}
