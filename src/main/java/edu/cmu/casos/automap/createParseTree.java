package edu.cmu.casos.automap;

import edu.cmu.casos.automap.wrappers.StreamGobbler;
import edu.cmu.casos.gui.TXTFilter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;

/**
 * This program creates Parse Trees for a set of input files
 * using an external parser jar.
 * The arguments are, in order: the location of the parser jar,
 * the location of the grammar, the directory containing the .txt input files
 * and the directory to place the output files in.
 * Each output file gets the same name as its input file.
 * Usage: java edu.cmu.casos.automap.createParseTree parserLocation grammarLocation /path/to/input /path/to/output
 */
public class createParseTree {
    /**
     * Runs the parser jar once per .txt file, one at a time, waiting for each to finish.
     */
    public static void main(final String[] args){
	if (args.length < 4) {
	    System.out.println("usage: parser_adress grammerLib_adress input_directory output_directory");
	    System.exit(1);
	}

        Process p = null;
        BufferedReader	is_reader = null;
        
        String parser 		= null;
        String grammar 		= null;
        String inputDir 	= null;
        String outputDir 	= null;

        // Arguments are positional. A fifth argument exits with status 1.
        for(String s: args){
            if(parser==null) parser = s;
            else if(grammar==null) grammar = s;
            else if(inputDir==null) inputDir = s;
            else if(outputDir==null) outputDir = s;
            else{
                System.out.println("Too many parameters\n");
                System.exit(1);
            }
        }
	
        try{
            // Ends the process when the directory is missing or has no files accepted by
            // TXTFilter.
            String[] files = Utils.getFileList(inputDir, new TXTFilter());
	    
            if (!inputDir.endsWith(File.separator)) {
        	inputDir += File.separator;
            }
            
            if (!outputDir.endsWith(File.separator)) {
        	outputDir += File.separator;
            }

            //define the command for the parser
            String command[] = new String[10];
            // Slots 7 and 9 are filled per file. exec with an array runs no shell, so paths
            // containing spaces stay single arguments.
            command[0] = "java";
            command[1] = edu.cmu.casos.gui.Vars.heapSize;
            command[2] = "-jar";
            command[3] = parser;
            command[4] = "-gr";
            command[5] = grammar;
            command[6] = "-inputFile";
            command[8] = "-outputFile";

            for(String s:files){
                // Run parser with the following parameters:
                // -gr "grammar file"
                // -inputFile "filename"
                // -outputFile "output filename"
            	command[7] = inputDir+s;
            	// The output file takes the input file's name.
            	command[9] = outputDir+s;

    	    p = Runtime.getRuntime().exec(command);

    	    // stderr is read on its own thread and stdout here, both to their end before waitFor,
    	    // so the child does not stall on a full pipe.
    	    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    	    StreamGobbler err_reader = new StreamGobbler(p.getErrorStream(), "ERROR", errors);
    	    err_reader.start();
    	    is_reader = new BufferedReader (new InputStreamReader(p.getInputStream()));
    	    	       
    	    String temp ;
    	    while((temp = is_reader.readLine()) != null)
    		System.out.println(temp);
    	   
    	    is_reader.close();


            err_reader.join();
            is_reader = new BufferedReader (new InputStreamReader(new ByteArrayInputStream(errors.toByteArray())));
    	    // A nonzero exit prints the code and the error stream, then the loop goes on to the
    	    // next file.
    	    int exitVal = p.waitFor();
    	    if (exitVal != 0) {
    	    	System.err.println("Parse Tree generation failed.  Exit Code: " + 
    	    			exitVal);
	    	    while ((temp = is_reader.readLine()) != null) {
	    	    	System.err.println(temp);
	    	    }	    	    
    	    }
    	    System.err.flush();
            }
        }
        catch(Exception e){
            // Any exception ends the whole run with status 1, whereas a failed parse does not.
            System.out.println("EXCEPTION "+ e);
            e.printStackTrace();
            System.exit(1);
        }
    }
}
