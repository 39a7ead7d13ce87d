package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Merges concept CSV files into one union.csv, summing frequencies per concept and recomputing
 * relative frequency and tf-idf over the whole set.
 */
public class UnionConcepts {

  /**
   * Per-concept totals: freq is summed across files, docsWithConcept counts the files containing
   * the concept, and cols gathers the distinct values of every other column.
   */
  private static class ConceptRow {
    public int freq;

    public int docsWithConcept;

    public Map<String, Set<String>> cols;

    ConceptRow(int f, int c) {
      freq = f;
      docsWithConcept = c;
      cols = new HashMap<String, Set<String>>();
    }
  }

  public static void main(String[] args) {

    if ((args.length) != 2) {
      System.out.println("usage:  input_directory output_directory");
      System.exit(1);
    }

    File inFolder = new File(args[0]); // folder containing the input files
    File outFolder = new File(args[1]); // folder for the output file
    String outFile = "union.csv";

    String unionConceptText = null;
    String unionContextText = "";
    int unionNumFiles = 0;

    double totalFreqAcrossFiles = 0;
    double maxFreqAcrossFiles = 0;

    double relFreqAcrossFilesPct;
    double tfIdf;
    int numOccWords;

    int i; // counter

    int conceptIdx, freqAcrossDocsIdx, contextIdx; // array idx

    Map<String, ConceptRow> masterMap = new HashMap<String, ConceptRow>();
    TreeSet<String> masterColNameSet = new TreeSet<String>();
    String[] inputCSVFiles = Utils.getFileList(args[0], new FileExtensionFilter("csv"));

    // A failure in one file is reported and the loop goes on to the next; rows already merged from
    // that file stay in the totals.
    for (int file = 0; file < inputCSVFiles.length; ++file) {
      try {
        CSVReader csvr =
            new CSVReader(new BufferedReader(new InputStreamReader(new FileInputStream(new File(
                inFolder, inputCSVFiles[file])), "utf-8")));
        String[] al;

        // check for column headers
        al = csvr.readNext();
        List<String> nextFileColNames = new ArrayList<String>();
        if (al == null) {
          System.out.println("Error occurred while reading headers from file \""
              + new File(inFolder, inputCSVFiles[file]).getPath() + "\".");
          continue;
        }
        else {
          for (i = 0; i < al.length; ++i) {
            nextFileColNames.add(al[i]);
          }
        }

        // concept,frequency,relative_frequency-within_texts
        conceptIdx = nextFileColNames.indexOf("concept");
        freqAcrossDocsIdx = nextFileColNames.indexOf("frequency");
        contextIdx = nextFileColNames.indexOf("relative_frequency-within_text");

        // record all column names from each file; for splicing out of file later
        masterColNameSet.addAll(nextFileColNames);
        masterColNameSet.remove("concept"); // we want the resulting union file to have one copy, not many copies
        masterColNameSet.remove("frequency");
        masterColNameSet.remove("relative_frequency-within_text");
        masterColNameSet.remove("tf-idf"); // we're going to ignore any tf-idf value read from the file; we'll recalculate it

        // check for required column headers
        if (conceptIdx < 0) {
          System.out.println("Warning: Concept column missing in file '" + file + "'");
          csvr.close();
          continue;
        }
        else if (freqAcrossDocsIdx < 0) {
          System.out.println("Warning: Frequency column missing in file '" + file + "'");
          csvr.close();
          continue;
        }

        // Counted only once a file has concept and frequency columns; it is the file total used in
        // the tf-idf logarithm.
        ++unionNumFiles;

        // read values
        while ((al = csvr.readNext()) != null) {
          List<String> nextFileValues = new ArrayList<String>();
          for (i = 0; i < al.length; ++i) {
            nextFileValues.add(al[i]);
          }

          // concept
          unionConceptText = nextFileValues.get(conceptIdx);

          // See if we've already seen in file files something containing this already
          ConceptRow masterRow = masterMap.get(unionConceptText);
          // A concept is assumed to appear at most once per file, because each row adds one to
          // docsWithConcept.
          if (masterRow == null) {
            // First time seeing this concept in any file we've seen
            // basic frequency across files
            numOccWords = Integer.parseInt(nextFileValues.get(freqAcrossDocsIdx));
            ConceptRow newConceptRow = new ConceptRow(numOccWords, 1);
            masterMap.put(unionConceptText, newConceptRow);
            // hold onto max frequency any word
            if (numOccWords > maxFreqAcrossFiles) {
              maxFreqAcrossFiles = numOccWords;
            }

            totalFreqAcrossFiles += numOccWords;

            // copy other column values:
            for (int myColIdx = 0; myColIdx < nextFileValues.size(); ++myColIdx) {
              if (myColIdx == conceptIdx || myColIdx == freqAcrossDocsIdx
                  || myColIdx == contextIdx) { // only carry over the columns I want
                continue;
              }
              else {
                Set<String> valSet = new HashSet<String>();
                valSet.add(nextFileValues.get(myColIdx));
                newConceptRow.cols.put(nextFileColNames.get(myColIdx), valSet);
              }
            }
          }
          else {
            // frequency
            numOccWords = Integer.parseInt(nextFileValues.get(freqAcrossDocsIdx));
            masterRow.freq += numOccWords;
            // hold onto max frequency any word
            if (masterRow.freq > maxFreqAcrossFiles) {
              maxFreqAcrossFiles = masterRow.freq;
            }
            totalFreqAcrossFiles += numOccWords;
            ++masterRow.docsWithConcept;

            // copy other column values, only for the columns I want:
            for (int myColIdx = 0; myColIdx < nextFileValues.size(); ++myColIdx) {
              if (myColIdx == conceptIdx || myColIdx == freqAcrossDocsIdx
                  || myColIdx == contextIdx) { // only carry over the columns I want
                continue;
              }
              else {
                String fileColName = nextFileColNames.get(myColIdx);
                Set<String> valSet = masterRow.cols.get(fileColName);
                if (valSet == null) {
                  valSet = new HashSet<String>();
                }
                valSet.add(nextFileValues.get(myColIdx));
                masterRow.cols.put(fileColName, valSet);
              }
            }
          }
        }

        csvr.close();

      }
      catch (Exception e) {
        Debug.exceptHandler(e, "UnionConcepts");
      }
    } // files

    // now to write the file
    try {
      double masterMapItemCount = masterMap.size();
      double relFreqAcrossFiles;

      if (!(outFolder.exists())) {
        outFolder.mkdirs();
      }

      if (outFolder.isDirectory()) {
        BufferedWriter bw =
            new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(outFolder,
                outFile)), "utf-8"));

        // build the header
        ArrayList<String> myHeader = new ArrayList<String>();
        myHeader.add("concept");
        myHeader.add("frequency");
        myHeader.add("relative_frequency-across_texts");
        myHeader.add("relative_percentage-across_texts");
        myHeader.add("tf-idf");
        myHeader.addAll(masterColNameSet);

        bw.write(CSVUtils.makeRow(myHeader));
        bw.newLine();

        for (Map.Entry<String, ConceptRow> en : masterMap.entrySet()) {
          ConceptRow row = en.getValue();
          int freq = row.freq;
          // Example: freq 5 with max 20 gives 0.25; freq 5 with a total of 100 gives 0.05.
          relFreqAcrossFiles = ((double) freq) / maxFreqAcrossFiles;
          relFreqAcrossFilesPct = ((double) freq) / totalFreqAcrossFiles;
          // (1 term frequency * inverse doc frequency)
          tfIdf =
              (relFreqAcrossFilesPct * Math.log((double) unionNumFiles
                  / ((double) row.docsWithConcept)));
          List<String> thisConcept = new ArrayList<String>();
          thisConcept.add(en.getKey());
          thisConcept.add(Integer.toString(freq));
          thisConcept.add(Double.toString(relFreqAcrossFiles));
          thisConcept.add(Double.toString(relFreqAcrossFilesPct));
          thisConcept.add(Double.toString(tfIdf));

          // copy over any other columns we might have
          for (String curColName : masterColNameSet) {
            // curColName is the alphabetically-next column I have to copy data from
            Set<String> valSet = row.cols.get(curColName);
            if (valSet == null) {
              // just print an empty string
              thisConcept.add("");
              continue;
            }
            else {
              StringBuilder oneLine = new StringBuilder();
              for (String val : valSet) {
                oneLine.append(val + " ");
              }
              // This compares a StringBuilder with a String, which is never equal, so the last
              // character is always removed; valSet always has at least one value, so a trailing
              // space is always there to remove.
              if (!oneLine.equals("")) {
                oneLine.deleteCharAt(oneLine.length() - 1); // strip last " "
              }
              thisConcept.add(oneLine.toString());
            }
          }

          // the number_of_texts column should hold the number of files this concept occurred in. That value we keep elsewhere, so update this value.
          int numTextsIdx = indexOf("number_of_texts", myHeader);
          if (numTextsIdx >= 0) {
            thisConcept.set(numTextsIdx, Integer.toString(row.docsWithConcept));
          }

          // and send it all to the file
          bw.append(CSVUtils.makeRow(thisConcept));
          bw.newLine();
        }
        bw.close();
      }
    }
    catch (Exception e) {
      Debug.exceptHandler(e, "UnionConcepts");
    }
  }

  /**
   * Returns the first position of string in header, or -1 if it is absent.
   */
  private static int indexOf(String string, ArrayList<String> header) {
    int rv = -1;
    for (int i = 0; i < header.size(); i++) {
      if (header.get(i).equals(string)) {
        rv = i;
        break;
      }
    }
    return rv;
  }
}
