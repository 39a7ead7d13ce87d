/*
 * Builds a positive thesaurus from the CSV files of a directory, mapping every concept found in a
 * concept column to itself. One pass over all files fills concMap with concept to count. An
 * opencsv writer then emits positiveThesauri.csv in the conceptFrom, conceptTo, metaOntology,
 * metaName, frequency layout, with both meta columns left empty.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

// produce a thesaurus file containing the concepts found in the input files.

class PositiveThesauri {
    /**
     * Name of the file written into the output directory. It is public and static, so other code
     * can read or change it before main runs.
     */
    public static String outFileName = "positiveThesauri.csv";
    
    public static void main(String[] args) {
        String inputDir, outputDir;

        if (args.length != 2) {
            System.out.println("usage: input_directory output_directory");
            System.exit(1);
        }

        inputDir = args[0];
        outputDir = args[1];

        String[] fileList = null;
        FileOutputStream fileOutput = null;
        
        try {
            fileList = Utils.getFileList(inputDir, new FileExtensionFilter("csv"));

            if (!inputDir.endsWith(File.separator))
                inputDir += File.separator;
            if (!outputDir.endsWith(File.separator))
                outputDir += File.separator;

            Map concMap;

            concMap = new HashMap();
            Hashtable<String, ArrayList<String[]>> metaAtribs = new Hashtable<String, ArrayList<String[]>>();
            
            for (int i = 0; i < fileList.length; i++) {
                ArrayList rowList = CSVUtils.getRows(inputDir + fileList[i]);
                String[] colArray = (String[]) rowList.get(0);

                int numCols = colArray.length;
                
                // The column is found by its header name in each file, so files may differ in
                // column order. The count below is of rows, not of values in any frequency column.
                int conceptCol = CSVUtils.findColumnIndex(colArray, "concept");
                int frequencyCol = CSVUtils.findColumnIndex(colArray, "frequency");

                for (int j = 1; j < rowList.size(); j++) {
                    colArray = (String[]) rowList.get(j);

                    // A negative index, or a row shorter than the concept position, skips the row
                    // with a warning; j counts data rows from 1.
                    if (conceptCol < 0 || conceptCol >= colArray.length) {
                        System.out.println("Warning: Incorrect number of entries found on line " + j + " in file " + fileList[i] + ".");
                        continue;
                    }
                    
                    // Keys are the raw cell text, so the same concept in several rows or files
                    // adds up: army in three rows gives a count of 3.
                    if (!concMap.containsKey(colArray[conceptCol]))
                        concMap.put(colArray[conceptCol], 1);
                    else
                        concMap.put(colArray[conceptCol], (Integer) concMap.get(colArray[conceptCol]) + 1);
                }
            }

            // write out the concepts with their frequencies

            fileOutput = new FileOutputStream(outputDir + outFileName);

            CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(fileOutput, java.nio.charset.StandardCharsets.UTF_8));

            String[] colArray = {"conceptFrom", "conceptTo", "metaOntology", "metaName", "frequency"};

            csvWriter.writeNext(colArray);

            if (concMap.isEmpty())
                System.out.println("Warning: " + outFileName + " will be empty.");

            Iterator<?> conceptIter = concMap.keySet().iterator();
            
            while (conceptIter.hasNext()) {
                String origVal = (String) conceptIter.next();
                
                // Values are trimmed only here, after counting. The array is reused for every row
                // because writeNext writes it out before the next fill.
                colArray[0] = origVal.trim();
                colArray[1] = origVal.trim();
                colArray[2] = "";
                colArray[3] = "";
                colArray[4] = Integer.toString((Integer) concMap.get(origVal));

                csvWriter.writeNext(colArray);
            }

            csvWriter.close();
        }
        catch (Exception e) {
            Debug.exceptHandler(e, "PositiveThesauri");
        }
    }
}
