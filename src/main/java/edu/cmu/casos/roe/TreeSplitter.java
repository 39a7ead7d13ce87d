/*
 * Splits each file of an input directory into numbered article files in an output directory. Lines
 * of a file are buffered, and every second empty line writes the buffer, blank lines included, to
 * the output directory under the article number, an underscore and the input file name; text after
 * the last such pair is not written.
 */
package edu.cmu.casos.roe;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Scanner;

/*
* Split the parsed tree file into individual files
*/
public class TreeSplitter {
    public static void main(String[] args){
        
        // usage() exits the process, so later lines run only with two non-empty paths.
        if(args.length != 2){
            usage();
        }
        
        String inputDir = args[0];
        String outputDir = args[1];
        
        if(inputDir == null || inputDir.isEmpty()
           || outputDir == null || outputDir.isEmpty())
        {
            usage();
        }
        
        //both directory paths should end with a separator
        if(!outputDir.endsWith(File.separator))
        {
            outputDir += File.separator;
        }
        
        if(!inputDir.endsWith(File.separator))
        {
            inputDir += File.separator;
        }
        
        Utils.makeOutputDir(outputDir);
        // getFileList exits when the directory is missing or no name passes FileFilter, so files
        // is never empty here.
        String[] files = Utils.getFileList(inputDir, new FileFilter());
        
        for(int i = 0; i < files.length; i++)
        {
            Scanner sc = null;
            File inputFileF = new File(files[i]);
            String absFile = inputFileF.getName();
            System.out.println(absFile);
            try
            {
                // files holds bare names, so the path is rebuilt against inputDir.
                File nf = new File(inputDir + inputFileF);
                if(nf.isDirectory())
                    continue;
                
                sc = new Scanner(nf);
                String file = "";
                // articleNum restarts at zero per input file; the file name suffix keeps outputs
                // of different inputs apart.
                int articleNum = 0;
                // Lines "A", "", "B", "" write "A\n\nB\n\n" to 0_name, since the first empty line
                // only sets parity.
                boolean parity = false;
                while(sc.hasNextLine()){
                    String line = sc.nextLine();
                    file += (line + "\n");
                    if(!line.isEmpty())
                        continue;
                    //an article ends at every second empty line
                    if(!parity){
                        parity = true;
                        continue;
                    }
                    else
                        parity = false;
                    BufferedWriter out = null;
                    try{
                        out = new BufferedWriter(new FileWriter(new File(outputDir + articleNum + "_" + absFile)));
                        out.write(file);
                        // The buffer is cleared only after a successful write, so on failure its
                        // text carries into the next article.
                        file = "";
                        articleNum++;
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }finally{try{out.close();}catch(Exception ex){}}
                }
            }catch(Exception ex){ex.printStackTrace();}finally{if(sc != null){try{sc.close();}catch(Exception ex){}}}
        }
    }
    
    private static void usage()
    {
        System.err.println("Usage: java TreeSplitter" +  " input_file output_directory\n");
        System.exit(1);
    }
}
