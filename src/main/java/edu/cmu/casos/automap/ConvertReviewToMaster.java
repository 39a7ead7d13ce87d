package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

/**
 * Turns a review CSV into a five-column Master Thesaurus; the metaName column is always left null.
 */
public class ConvertReviewToMaster {

    /**
     * Given a review file (with CURRENT_concept, NEW_concept, NEW_metaOntology
     * and NEW_metaType columns), output a Master Thesaurus.
     *
     * If unspecified new concept is the same as the current concept.
     *
     * Currently requires that the new concept, new metaclass and new meta type
     * columns are present; reading stops at the first row in which all three
     * are empty.
     *
     * @param inputFilename path of the review CSV file
     * @param outputFilename path of the Master Thesaurus CSV file to write
     */
    private static void processFile(String inputFilename, String outputFilename) {
        CSVReader reader;
        CSVWriter writer;
        int new_concept_index = -1;
        int new_ontology_index = -1;
        int cur_concept_index = -1;
        int new_type_index = -1;
        String[] row;
        int size = 0;
        String[] header = {"conceptFrom", "conceptTo", "metaOntology",
            "metaName", "metaType"};

        try {
            reader = new CSVReader(new FileReader(inputFilename));
            writer = new CSVWriter(new FileWriter(outputFilename));

            try {
                row = reader.readNext();
                if (row == null) {
                    return;
                }
                // The header width becomes the width for every data row: shorter rows are padded
                // with empty strings and longer rows are truncated.
                size = row.length;

                for (int col = 0; col < row.length; col++) {
                    // Only the first occurrence of each header name counts, because the check
                    // requires the index to be unset. Matching is case-sensitive.
                    if (new_concept_index == -1 && row[col].equals("NEW_concept")) {
                        new_concept_index = col;
                    }
                    if (new_ontology_index == -1 && row[col].equals("NEW_metaOntology")) {
                        new_ontology_index = col;
                    }
                    if (cur_concept_index == -1 && row[col].equals("CURRENT_concept")) {
                        cur_concept_index = col;
                    }
                    if (new_type_index == -1 && row[col].equals("NEW_metaType")) {
                        new_type_index = col;
                    }
                }

                writer.writeNext(header);

                while ((row = reader.readNext()) != null) {
                    if (row.length < 1) {
                        break;
                    }
                    if (row.length != size) {
                        int oldLength = row.length;
                        row = Arrays.copyOf(row, size);
                        if (oldLength < size) {
                            Arrays.fill(row, oldLength, size, "");
                        }
                    }
                    // Reading stops when a required column is absent, or at the first row where
                    // all three NEW_ columns are empty. Any rows after that are ignored.
                    if ((new_concept_index == -1) || (new_ontology_index == -1) || (new_type_index == -1)
                            || (row[new_concept_index].equals("") && row[new_ontology_index].equals("") && row[new_type_index].equals(""))) {
                        break;
                    }

                    String[] outputRow = new String[5];
                    if (cur_concept_index != -1) {
                        outputRow[0] = row[cur_concept_index];
                    }

                    if (new_concept_index != -1) {
                        if (row[new_concept_index].equals("")) {
                            // An empty NEW_concept falls back to CURRENT_concept. For example,
                            // CURRENT "cat" with NEW "" gives conceptTo "cat".
                            outputRow[1] = outputRow[0];
                        } else {
                            outputRow[1] = row[new_concept_index];
                        }
                    }

                    if (new_ontology_index != -1) {
                        outputRow[2] = row[new_ontology_index];
                    }

                    if (new_type_index != -1) {
                        outputRow[4] = row[new_type_index];
                    }

                    writer.writeNext(outputRow);
                }

                // The streams are closed only on the normal path. An early return or an exception
                // leaves the writer unflushed.
                reader.close();
                writer.close();
            } catch (IOException e) {
                System.err.println(e);
            }
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println("Usage: ConvertReviewToMaster <input_CSV> <output_CSV>");
            return;
        }

        processFile(args[0], args[1]);
    }
}
