package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * OCR Helper does not OCR anything. This class tries to rejoin words that
 * were hyphenated across line wraps in text files.
 */

public class OCRHelper {

    /**
     * Copies one .txt or .TXT file into outputDir under the same name, moving a word split by a
     * trailing hyphen onto the start of the next line.
     */
    public static void fixLineWrap(File inputFile, File inputDir,
            File outputDir) throws Exception {

        String filename = inputFile.getName();
        FileReader in = new FileReader(inputFile);
        BufferedReader reader = new BufferedReader(in);
        BufferedWriter writer = new BufferedWriter(new FileWriter(outputDir
                + File.separator + filename));

        int count = 1;
        // Word fragment carried over to the next line
        String holder = "";
        // Used to read input streams
        String read;


        // Read input stream in, while there is remaining
        // text
        if (filename.endsWith(".txt") || filename.endsWith(".TXT"))
        {
            // holder carries a fragment from one line to the next, so lines must be handled
            // strictly in order.
            while ((read = reader.readLine()) != null)
            {
                int len = read.length();
                
                // Empty line: write out the carried fragment
                if (len == 0)
                {
                    // Dump all accumulated text
                    read = holder;
                    // Flush the old contents and place the breaks
                    holder = "";
                    // A blank line writes any pending fragment on a line of its own, in place of
                    // the blank.
                    writer.write(read);
                    // Create a new line
                    writer.newLine();
                    continue;
                }
                // Line ends with a hyphen: carry the last word fragment
                // over to the next line
                if (read.charAt(len - 1) == '-')
                {
                    // Example: "the quick bro-" gives spacer 9, writes "the quick" and carries
                    // "bro"; a following line "wn fox" then becomes "brown fox".
                    int spacer = 0;
                    int offset = 1;
                    spacer = read.lastIndexOf(' ');
                    // Located no spaces in this set; signal an offset
                    if (spacer == -1)
                    {
                        // Begin at the beginning...
                        offset = 0;
                        // With no space, the whole line minus its hyphen becomes the fragment, and
                        // only an earlier pending fragment is written.
                        spacer++;
                    }
                    // Chunk the word
                    holder += read.substring(0, spacer);
                    // Grab the last word without its hyphen
                    read = read.substring(spacer + offset, len - 1);
                    // Store the old text
                    writer.write(holder);
                    // Pick up the future
                    holder = read;
                    writer.newLine();
                    continue;
                }
                read = holder + read;
                // Reset the holder term
                holder = "";
                // Write the line with any carried fragment in front of it
                writer.write(read);
                // Create new line
                writer.newLine();
            }
            // Clear old streams
            writer.close();
        }
    }

    public static void main(String[] args) throws Exception {

        // Check for the control line. If none provided, throw a warning
        if (args == null || args.length != 2) {
            System.out.println("Usage: [input_directory] [output_directory]");
            System.exit(1);
        }

        // Read in the name of the files in the directory
        String holderR = args[0];
        File inputDir = new File(holderR);
        String holderW = args[1];
        File outputDir = new File(holderW);

        File[] files = inputDir.listFiles();
        // Every entry is passed on, but only names ending in .txt or .TXT have their text copied.
        for (File inputFile: files) {
            fixLineWrap(inputFile, inputDir, outputDir);
        }
    }
}
