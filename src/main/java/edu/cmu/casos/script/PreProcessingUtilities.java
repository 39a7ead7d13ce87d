package edu.cmu.casos.script;

import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.AllToConsoleConfigurator;
import edu.cmu.casos.script.ScriptRunHelper.Command;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;

/**
 * Run execution of a separate process with jar containing the class to be executed,
 * Used for preprocessing steps
 */
public class PreProcessingUtilities {
    private static Logger logger = Logger.getLogger(PreProcessingUtilities.class);

    // Pointer to the files in the jar used by this class.
    String jarFile;
    // Java jvm related parameters
    private String heapSize = Vars.heapSize;

    /**
     * Constructor that sets the jar file
     */
    public PreProcessingUtilities(){
        // Set path to jar file used for preprocessing.
         jarFile = Vars.lib + "opencsv-2.2.jar" + File.pathSeparator;
        jarFile += Vars.lib + "am3.jar";
    }

    /**
     * Remove symbols (anything in between and \;
     * @param input String containing path to input directory
     * @param output String containing path to output directory
     */
    public void removeSym(String input, String output) {
        Command c = new Command();
        c.clazz = "edu.cmu.casos.automap.RemoveSym";
        c.args = new String[]{input, output};
        c.libs = jarFile;
        c.operationName = "removeSym";
        c.runCommand();
    }

    /**
     * Filter Text
     * @param input String containing path to input directory
     * @param output String containing path to output directory
     */
    public void filterText(String input, String output) {
        String libs = jarFile;
        libs += File.pathSeparator + Vars.lib + "sptoolkit.jar";
        Command c = new Command();
        c.clazz = "edu.cmu.casos.automap.ConvertTextEncoding";
        c.args = new String[]{input, output, "utf-8"};
        c.libs = libs;
        c.operationName = "filterText";
        c.runCommand();
    }

    /**
     * Remove symbols (anything in between and \;
     *
     * @param input  String containing path to input directory
     * @param output String containing path to output directory
     * @param symbol String containing the set of
     * @param mode   String containing the mode -inc for include only listed symbols -exc for exclude listed symbols
     */
    public void removeSingleSym(String input, String output, String symbol, String mode) {
        Command c = new Command();
        c.clazz = "edu.cmu.casos.automap.RemoveSymByParam";
        c.args = new String[]{input, output, symbol, mode};
        c.libs = jarFile;
        c.operationName = "removeSingleSym";
        c.runCommand();
    }

    /**
     * Remove user determined symbols (anything in between and \;
     * @param input String containing path to input directory
     * @param output String containing path to output directory
     */
    public void removeUserSym(String input, String output, String symbolList) {
        Command c = new Command();
        c.clazz = "edu.cmu.casos.automap.RemoveSymByParam";
        c.args = new String[]{input, output, symbolList};
        c.libs = jarFile;
        c.operationName = "removeUserSym";
        c.runCommand();
    }

    /**
     * Remove symbols (anything in between and \;
     * @param input String containing path to input directory
     * @param output String containing path to output directory
     */
    public void whiteOutSym(String input, String output) {
        Command c = new Command();
        c.clazz = "edu.cmu.casos.automap.WhiteSym";
        c.args = new String[]{input, output};
        c.libs = jarFile;
        c.operationName = "whiteOutSym";
        c.runCommand();
    }


    /**
     * Remove special symbols from input text
     * @param input input file
     * @param output output file
     */
    public void RemoveSpecial(String input, String output)
    {
        logger.info("Not yet implemented.");
    }

    /**
     *  Removes all numbers from the input text
     * @param input input file
     * @param output output file
     */
    public void removeNumbers(String input, String output)
    {
        Command c = new Command();
        c.clazz = "edu.cmu.casos.automap.RemoveNumbers";
        c.args = new String[]{input, output};
        c.libs = jarFile;
        c.operationName = "removeNumbers";
        c.runCommand();
    }

    /**
     * Swap numbers for whitespaces
     * @param input input file
     * @param output output file
     */
    public void whiteNumbers(String input, String output)
    {
        Command c = new Command();
        c.clazz = "edu.cmu.casos.automap.WhiteNumbers";
        c.args = new String[]{input, output};
        c.libs = jarFile;
        c.operationName = "whiteNumbers";
        c.runCommand();
    }

    /**
     * Remove punctuation
     * @param input input file
     * @param output output file
     */
    public void removePunct(String input, String output)
    {
        Command c = new Command();
        c.clazz = "edu.cmu.casos.automap.RemovePunct";
        c.args = new String[]{input, output};
        c.libs = jarFile;
        c.operationName = "removePunct";
        c.runCommand();
    }

    /**
     *  Swap punctuation for whitespaces
     * @param input input file
     * @param output output file
     */
    public void whitePunct(String input, String output)
    {
        String clazz = "edu.cmu.casos.automap.WhitePunct";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{input, output};
        c.libs = jarFile;
        c.operationName = "whitePunct";
        c.runCommand();
    }

    /**
     * Resolve pronouns
     * @param input input file
     * @param output output file
     */
    public void pronounResolution(String input, String output)
    {
        String clazz = "edu.cmu.casos.automap.PronounResolution";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{input, output, Vars.etc  + "POS"};
        c.libs = jarFile;
        c.operationName = "pronounResolution";
        c.runCommand();
    }

    /**
     *  Remove extra white space
     * @param input input file
     * @param output output file
     */
    public void removeExtraWhite(String input, String output)
    {
        String clazz = "edu.cmu.casos.automap.RemoveExtraWhite";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{input, output};
        c.libs = jarFile;
        c.operationName = "removeExtraWhite";
        c.runCommand();
    }

    /**
     * Combines and merges csv files containing thesaurus entries into one
     * @param inputDir input file
     * @param outFile output file
     */
    public void combineThesauri(String inputDir, String outFile) {
        File inList = new File(inputDir);
        String thesauri = "";
        String[] dirList = inList.list();

        // combine all file paths into one string
        for (String element : dirList) {
            if (!new File(inList, element).isFile() || !element.endsWith(".csv")) {
                continue;
            }

            thesauri += " \"" + inList.getAbsolutePath() +  "/" + element + "\"";

        }
        if(thesauri != null) {

            String clazz = "edu.cmu.casos.automap.CombineThesauri";
            Command c = new Command();
            c.clazz = clazz;
            c.args = new String[]{outFile, thesauri};
            c.libs = jarFile;
            c.operationName = "combineThesauri";
            c.runCommand();
        }
    }

    /**
     * Perform generalization of text specified by the thesaurus
     * @param thesaurus input file
     * @param input input text file
     * @param output  output text file
     * @param log log file
     */
    public void generalization(String thesaurus, String input, String output, String log)
    {
        if(log == null){
            generalization(thesaurus, input, output);
        }
        else {
            String clazz = "edu.cmu.casos.automap.General";
            Command c = new Command();
            c.clazz = clazz;
            c.args = new String[]{input, output, thesaurus, log};
            c.libs = jarFile;
            c.operationName = "generalization";
            c.runCommand();
        }
    }

    /**
     * Perform generalization of text specified by the thesaurus
     * @param thesaurus input file
     * @param input input text file
     * @param output  output text file
     */
    public void generalization(String thesaurus, String input, String output)
    {
        String clazz = "edu.cmu.casos.automap.General";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{input, output, thesaurus};
        c.libs = jarFile;
        c.operationName = "generalization";
        c.runCommand();
    }

    /**
     * Delete all words from dict (second argument) within adj (third argument) distance of words in first argument
     * @param inputDir input file
     * @param outDir  output file
     * @param deleteList text file
     * @param adj text file
     * @param log log file
     */
    public void deleteText(String inputDir, String outDir, String deleteList, String adj, String log)
    {

        if(log == null) {
            deleteText(inputDir, outDir, deleteList, adj);
        }
        else
        {
            String clazz="edu.cmu.casos.automap.Delete";
            Command c = new Command();
            c.clazz = clazz;
            c.args = new String[]{inputDir, outDir, adj, deleteList, "false", log};
            c.libs = jarFile;
            c.operationName = "deleteText";
            c.runCommand();
        }

    }


    /**
     * Delete all words from dict (second argument) within adj (third argument) distance of words in first argument
     * @param inputDir input file
     * @param outDir  output file
     * @param deleteList text file
     * @param adj text file
     */
    public void deleteText(String inputDir, String outDir, String deleteList, String adj)
    {
        String clazz="edu.cmu.casos.automap.Delete";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{inputDir, outDir, adj, deleteList};
        c.libs = jarFile;
        c.operationName = "deleteText";
        c.runCommand();
    }

    /**
     * Keep all words from dict (first argument) within adj (fourth argument) distance of words in second argument
      * @param input input file
     * @param output  output file
     * @param keepList text file
     * @param adjacency text file
     */
    public void keepList(String input, String output, String keepList, String adjacency)
    {
        String clazz="edu.cmu.casos.automap.Keep";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{keepList, input, output, adjacency};
        c.libs = jarFile;
        c.operationName = "keepList";
        c.runCommand();
    }

    /**
     * Perform KStemming on input text
     * @param input  input text file
     * @param output output text file
     * @param cap    capitalization option passed to the stemmer
     */
    public void kStemming(String input, String output, String cap) {
        String clazz = "edu.cmu.casos.automap.KStemmer";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{input, output, cap};
        c.libs = jarFile;
        c.operationName = "kStemming";
        c.runCommand();
    }



    /**
     * Perform Porter stemming on input text
     * @param input  input text file
     * @param output output text file
     * @param language    Language - eg. English
     */
    public void porterStemming(String input, String output, String language) {
        String clazz = "edu.cmu.casos.automap.PStemmerMain";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{input, output, language};
        c.libs = jarFile;
        c.operationName = "porterStemming";
        c.runCommand();
    }


    /**
     * Lower case text
     * @param input  input text file
     * @param output output text file
     */
    public void lowerCase(String input, String output) {
        String clazz = "edu.cmu.casos.automap.Lowercase";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{input, output};
        c.libs = jarFile;
        c.operationName = "lowerCase";
        c.runCommand();
    }


    /**
     * Upper case text
     * @param input  input text file
     * @param output output text file
     */
    public void upperCase(String input, String output) {
        String clazz = "edu.cmu.casos.automap.Uppercase";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{input, output};
        c.libs = jarFile;
        c.operationName = "upperCase";
        c.runCommand();
    }


    /*
     * Convert charset encoding
     * @param input  input text file
     * @param output output text file
     * @param encoding target encoding
     */
    public void convertCharsetEncoding(String input, String output, String encoding) {
        String clazz = "edu.cmu.casos.automap.ConvertTextEncoding";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{input, output, encoding};
        c.libs = jarFile;
        c.operationName = "convertCharsetEncoding";
        c.runCommand();
    }

    /**
     * Detect and convert the charset encoding of each file
     *
     * @param input  input text file
     * @param output output text file
     */
    public void AutomaticCharsetEncoding(String input, String output) {
        String clazz = "edu.cmu.casos.automap.CharsetToolkit";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{input, output,  "perFile"};
        c.libs = jarFile;
        c.operationName = "AutomaticCharsetEncoding";
        c.runCommand();
    }


    /**
     * Take a directory containing text and extract files that begin with a specific prefix
     * @param inputDir  the directory to find text in
     * @param outputDir the directory we want to save text to
     * @param filter    the filter string we are using
     */
    public void filterDirectory(String inputDir, String outputDir, String filter) {
        String clazz = "edu.cmu.casos.automap.FilterDirectory";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{inputDir, outputDir, filter};
        c.libs = jarFile;
        c.operationName = "filterDirectory";
        c.runCommand();
    }


    /**
     * Split texts into sentences
     * @param inputDir the directory to find text in
     * @param outputDir the directory we want to save text to
     */
    public void sentenceSplit(String inputDir, String outputDir) {
        String clazz = "edu.cmu.casos.automap.SentenceSplitter";
        String libs = jarFile + File.pathSeparator + "lib" + File.separator + "sptoolkit.jar";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{inputDir, outputDir};
        c.libs = libs;
        c.operationName = "sentenceSplit";
        c.runCommand();
    }

    /**
     * Dedupe text files
     * @param inputDir
     * @param outputDir
     */
    public void dedupe(String inputDir, String outputDir) {
        // Create a log directory inside the output directory
        File log = new File(outputDir, "log");
        log.mkdir();
        String libs = jarFile + File.pathSeparator + Vars.lib + "casosparser.jar";
        String clazz = "edu.cmu.casos.automap.Dedupe";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{inputDir, outputDir, log.getAbsolutePath() + File.separator + "log.txt"};
        c.libs = libs;
        c.operationName = "dedupe";
        c.runCommand();
    }

    /**
     * Save intermediateTexts texts files to output directory (for viewing)
     * @param inputDir
     * @param outputDir
     */
    public void savePreprocessedTexts(String inputDir, String outputDir) {
        File output = new File(outputDir);
        output.mkdir();

        String libs = jarFile + File.pathSeparator + "lib" + File.separator + "am3gui.jar";
        String clazz = "edu.cmu.casos.gui.CopyFiles";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{inputDir, outputDir};
        c.libs = libs;
        c.operationName = "savePreprocessedTexts";
        c.runCommand();
    }




    /**
     * Remove bell characters from every file in the directory, in place
     * @param inputDir
     */
    public boolean removeBellCharacter(String inputDir) {
        if(inputDir == null) {
            return false;
        }

        File inDir = new File(inputDir);
        File[] inputFiles = inDir.listFiles();
        if (inputFiles == null) {
            return false;
        }

        // Rewrite each file
        for(File inputFile: inputFiles )
        {
            // Check if we're dealing with a directory or a file
            if(inputFile != null && inputFile.isFile()) {
                try {
                    BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), "UTF-8"));

                    StringBuilder sb = new StringBuilder();
                    String line = fin.readLine();
                    while (line != null) {
                        sb.append(line);
                        line = fin.readLine();
                        if (line != null)
                            sb.append(System.getProperty("line.separator"));
                    }
                    fin.close();
                    String noBell = sb.toString();

                    BufferedWriter fout = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(inputFile), "UTF-8"));
                    fout.write(noBell.replaceAll("\u0007", ""));
                    fout.close();
                } catch(IOException e) {
                    logger.error("Could not copy file", e);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Save intermediateTexts texts files to output directory (for viewing)
     * @param inputDir
     * @param outputDir
     */
    public void saveIntermediateTexts(String inputDir, String outputDir) {

        savePreprocessedTexts( inputDir, outputDir);
    }


    /**
     * Split a text file into files of nParagraphs
     * @param inputDir
     * @param outputDir
     */
    public void splitTextFiles(String inputDir, String outputDir, int numParagraphs) {
        String libs = jarFile + File.pathSeparator + "lib" + File.separator + "am3gui.jar";
        String clazz = "edu.cmu.casos.automap.TextFileSplitter";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{inputDir, outputDir, numParagraphs + ""};
        c.libs = libs;
        c.operationName = "splitTextFiles";
        c.runCommand();
    }


    /**
     * Recombine split text files
     * @param inputDir
     * @param outputDir
     */
    public void recombineTextFiles(String inputDir, String outputDir) {
        String libs = jarFile + File.pathSeparator + "lib" + File.separator + "am3gui.jar";
        String clazz = "edu.cmu.casos.automap.TextFileRecombiner";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{inputDir, outputDir};
        c.libs = libs;
        c.operationName = "recombineTextFiles";
        c.runCommand();
    }

    /**
     * remove meta-thesaurus entries from texts
     * @param thesaurus input file
     * @param input  input text file
     * @param output output text file
     */
    public void dGen(String thesaurus, String input, String output) {
        String clazz = "edu.cmu.casos.automap.General";
        Command c = new Command();

        c.clazz = clazz;
        c.args = new String[]{input, output, thesaurus};
        c.libs = jarFile;
        c.runCommand();

    }

    /**
     * Run the DeDelete operation on the input files with the given delete list and adjacency
     * @param inputDir  directory to input files
     * @param outDir    directory to output report
     * @param deleteList text file containing list of tokens that you want to check for adjacency to
     * @param adj value for defining adjacency
     */
    public void dDel(String inputDir, String outDir, String deleteList, String adj) {
        String clazz = "edu.cmu.casos.automap.Delete";
        Command c = new Command();
        c.clazz = clazz;
        c.args = new String[]{inputDir, outDir, adj, deleteList};
        c.libs = jarFile;
        c.operationName = "dDel";
        c.runCommand();
    }


    /**
     * @param args main
     */
    public static void main(String[] args) {
        AllToConsoleConfigurator.configure();
        PreProcessingUtilities u = new PreProcessingUtilities();
        u.whiteOutSym(".\\test\\texts", ".\\test\\output1");
    }
}
