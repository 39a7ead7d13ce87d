/*
 * Copies each file of an input directory into an output directory under the same name, dropping
 * apostrophes together with an s or S right after them, so John's becomes John. Files are read and
 * written one character at a time with the platform default charset. Any I/O error reports the
 * current file and exits.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class PossessiveRemover {
    
    public static void main(String[] args) {

        if (args.length != 2) {
            System.out.println("Usage: PossessiveRemove input_dir output_dir");
            System.exit(1);
        }
        
        File dir = new File(args[0]);
        if (!dir.isDirectory()) {
            System.out.println("Error: " + dir.getName() + " is not a directory");
            System.exit(1);
        }
        
        File outputDir = new File(args[1]);
        // mkdir creates only the last directory level; an existing path that is not a directory
        // ends the run.
        if (!outputDir.exists()) {
            outputDir.mkdir();
        }
        else if (!outputDir.isDirectory()) {
            System.out.println("Error: " + outputDir.getName() + " is not a directory");
            System.exit(1);
        }
        
        // listFiles also returns subdirectories, and opening one with FileReader throws, which
        // stops the run through the catch below.
        File[] fileList = dir.listFiles();
        
        // The index is declared outside the loop so the catch block can name the file that failed.
        int i = 0;
        BufferedReader bR = null;
        PrintWriter pW = null;
        
        try {
            for (; i < fileList.length; i++) {
                File outputFile = new File(outputDir + File.separator + fileList[i].getName());
                
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                }
                else if (!outputFile.canWrite()) {
                    System.out.println("Error: Cannot write to " + outputFile.getName());
                    System.exit(1);
                }
                
                bR = new BufferedReader(new FileReader(fileList[i]));
                pW = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
            
                int j;
                
                while ((j = bR.read()) != -1) {     
                    // drop every apostrophe, together with a directly following 's' or 'S'
                    if (j == '\'') {
                        // The character after an apostrophe is read here and written as is unless
                        // it is s, S or end of input. So don't becomes dont, and of two
                        // apostrophes in a row the second is kept.
                        j = bR.read();
                        if (j != 's' && j != 'S' && j != -1)
                            pW.write((char) j);
                    }
                    else {
                        pW.write((char) j);
                    }
                }
                
                bR.close();
                pW.close();
            }
        }
        catch (IOException ioe) {
            System.out.println("Error processing file " + fileList[i].getName());
            System.out.println(ioe.toString());
            System.exit(1);
        }
    }
}
