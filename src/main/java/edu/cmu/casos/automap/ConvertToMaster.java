package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Turns two-column CSV rows into Master Thesaurus rows; the mode chooses which columns the input
 * values fill.
 */
public class ConvertToMaster {
    private static ArrayList<String[]> data;
    private static String[] header = { "conceptFrom", "conceptTo", "metaOntology", "metaName" };

    public static void main(String[] args) {
        // Block of code for processing command-line arguments. Without three
        // correct arguments, we can't proceed.
        if (args.length < 3) {
            String usage = "usage: <input file> <output file> <mode>";
            System.out.println(usage);

            String usage2 = "enter 1 for generalization mode, 2 for meta mode, or 3 for delete mode";
            System.out.println(usage2);

            System.exit(1);
        }

        // Block of code to parse the third command-line argument
        // Must be the number 1 (for generalization mode),
        // 2 (for meta mode) or 3 (for delete mode)
        int mode = 0;
        try {
            mode = Integer.parseInt(args[2].trim());
            if (mode < 1 || mode > 3) {
                throw new NumberFormatException();  // To invoke the catch block below
            }
        } catch (NumberFormatException e) {
            // Print usage message and exit with error
            String usage2 = "enter 1 for generalization mode, 2 for meta mode, or 3 for delete mode";
            System.out.println(usage2);

            System.exit(1);
        }

        int fromIdx = 0;
        int toIdx = 0;

        // Mode 1 fills conceptFrom and conceptTo. Modes 2 and 3 fill conceptTo and metaOntology.
        if (mode == 1) {
            fromIdx = 0;
            toIdx = 1;
        } else if (mode == 2 || mode == 3){
            fromIdx = 1;
            toIdx = 2;
        }

        // Create a data structure called "data" to hold our data throughout
        // the program
        data = new ArrayList<String[]>();
        // Write our FakedHeader in to the data structure
        data.add(header);

        // Open a reader to the input file
        CSVReader reader;
        // Initialize a line number counter so we can tell the user which line
        // they goofed up on
        int lineNum = 1;

        // This block of code does the three following things:
        // 1. Open a reader to the input file
        // 2. Skip the header of the input file if it is equivalent to the fake header
        // 3. Convert each row to the Master Thesaurus layout for the chosen mode
        try {
            reader = new CSVReader(new FileReader(args[0]));
            String[] row;
            row = reader.readNext();
            // The input's first row is skipped only if it contains all four header names exactly,
            // in any order.
            if (row != null && isHeaderLine(row)) {
                row = reader.readNext();
            }
            while (row != null) {
                String[] convertedRow = new String[4];
                convertedRow[fromIdx] = row[0]; 
                // Handle delete mode specially
                if (mode == 3 || row.length >= 2) {
                    // Delete mode needs only the first cell. It marks the row with "#" and copies
                    // the concept into conceptFrom further down.
                    convertedRow[toIdx] = (mode == 3) ? "#" : row[1];
                }
                else {
                    // A row with fewer than two cells outside delete mode is reported and skipped,
                    // and the line count still advances.
                    System.out.println("Malformed Entry on line " + lineNum + ": Blank entry found!");
                    lineNum += 1;
                    row = reader.readNext();
                    continue;
                }
                if (mode != 3) {
                    // Cells not set by the mode are filled as empty strings. In mode 2, for
                    // example, the row becomes "", term, class, "".
                    convertedRow[3] = "";
                    if (mode == 2) {
                        convertedRow[0] = "";
                    }
                } else {
                    // Delete mode
                    convertedRow[0] = convertedRow[1];
                }
                lineNum++;
                data.add(convertedRow);
                row = reader.readNext();
            }
            
            // This block of code opens a writer to the output file and writes out the contents of the data structure
            CSVWriter writer;
            try {
                writer = new CSVWriter(new FileWriter(args[1]), ',');
                for (int i = 0; i < data.size(); i++) {
                    writer.writeNext(data.get(i));
                }
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isHeaderLine(String[] row) {
        for (int i = 0; i < header.length; i++) {
            if (!contains(row, header[i]))
                return false;
        }
        return true;
    }

    private static boolean contains(String[] row, String string) {
        for (int i = 0; i < row.length; i++) {
            if (row[i].equals(string))
                return true;
        }
        return false;
    }

}
