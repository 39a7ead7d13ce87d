/*
 * Command-line batch tool that runs every input file matched by TXTFilter in a directory through
 * CondsProcessor and appends the selected result lists to output files. main parses flags and up
 * to three positional arguments, optionally loads a word list into the static words field, and
 * creates the output subdirectories. It then reads each file whole, copies the nine lists
 * CondsProcessor returns into the shared static lists, writes the lists chosen by flags through
 * outputSents, and clears them. The lists must be created before the loop, because each file's
 * results are added to them with addAll.
 */
package edu.cmu.casos.roe;

import edu.cmu.casos.gui.ProceduresMenu;
import edu.cmu.casos.gui.TXTFilter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

public class MagicLogic 
{
    public static int ruleIdentLength = 2;
    
    // Flag for verbose printing
    public static boolean verbose = false;

    // Flags for command-line arguments parsing
    private static final String VERBOSE = "-verbose";
    /**
     * Flags are matched with equals, so they are case-sensitive and must stand alone as separate
     * arguments; only -sobs and -conds look at the following argument for "(all)".
     */
    private static final String CONDS = "-conds";
    private static final String SUBS = "-subs";
    private static final String OBJS = "-objs";
    private static final String DEFS = "-defs";
    private static final String EXCD = "-excd";
    private static final String SOBS = "-sobs";
    private static final String BASESUBS = "-baseSubs";
    private static final String BASEOBJS = "-baseObjs";
    private static final String NONBASESUBS = "-nonbaseSubs";
    private static final String NONBASEOBJS = "-nonbaseObjs";

    // Sentence structure parser
    public static StructParser parser;

    // File endings for the different written files
    public static String lawsSubsFileName = ".txt";
    /**
     * Each ending is appended to the input file's name after its last four characters are cut off,
     * so input "law1.txt" is written as "law1.txt" in the subjects or objects directory and as
     * "law1.csv" in the others.
     */
    public static String lawsObjsFileName = ".txt";
    public static String lawsArtSubsFileName = ".csv";
    public static String lawsSubsSubsFileName = ".csv";
    public static String lawsBaseSubsFileName = ".csv";
    public static String lawsBaseObjsFileName = ".csv";
    public static String lawsNonbaseSubsFileName = ".csv";
    public static String lawsNonbaseObjsFileName = ".csv";
    // File for the excarded text
    public static String excdFileName = "excd";
    
    // Names of output directories
    public static String lawsSubsDir = "lawsSubsDir" + File.separator;
    /**
     * Every directory is resolved under the output directory, and main creates any that are
     * missing before processing begins.
     */
    public static String lawsObjsDir = "lawsObjsDir" + File.separator;
    public static String lawsArtSubsDir = "lawsArtSubsDir" + File.separator;
    public static String lawsSubsSubsDir = "lawsSubsSubsDir" + File.separator;
    public static String lawsBaseSubsDir = "lawsBaseSubsDir" + File.separator;
    public static String lawsBaseObjsDir = "lawsBaseObjsDir" + File.separator;
    public static String lawsNonbaseSubsDir = "lawsNonbaseSubsDir" + File.separator;
    public static String lawsNonbaseObjsDir = "lawsNonbaseObjsDir" + File.separator;
    
    // Lists to save the subjects and sentences for each file
    public static ArrayList<String> subs;  // subjects
    /**
     * These lists are created in main, filled from the lists CondsProcessor returns for one file,
     * written out, then cleared before the next file.
     */
    public static ArrayList<String> objs; // basic objects
    public static ArrayList<String> artsSubs;  // [article name],[subjects]
    public static ArrayList<String> subsSubs;  // [subjects] - bare subject permutations without article names
    public static ArrayList<String> defs;  // definitions of all words
    public static ArrayList<String> excd;  // excarded text
    /**
     * Stays null when no bracketed words file is given; it is an empty or partial list if loading
     * that file fails.
     */
    public static ArrayList<String> words;  // list of words to use for identifying laws
    public static ArrayList<String> baseSubs; // base subject permutations
    public static ArrayList<String> baseObjs; // base object permutations
    public static ArrayList<String> nonbaseSubs; // nonbase subject permutations
    public static ArrayList<String> nonbaseObjs; // nonbase object permutations


     /**
     * The program will go through each of the .txt files in the input directory
     * one at a time.  Each file's text is handed to CondsProcessor, which returns
     * the lists of subjects, objects, permutations and excarded text.  The lists
     * selected on the command line are then appended to their output files
     * using the outputSents method.
     *
     * @param args			all command-line arguments
     */
    public static void main(String[] args)
    {
        // Set from the first and second arguments that are neither a flag nor the bracketed words
        // file; both must be present or usage exits.
        String inputDir = null;
        String outputDir = null;
        String wordsFile = null;
        boolean outputDefs = false;
        boolean outputExcard = false;
        boolean outputConds = false;
        boolean outputSubs = false;
        boolean outputObjs = false;
        boolean outputSobs = false;
        boolean outputBaseSubs = false;
        boolean outputBaseObjs = false;
        boolean outputNonbaseSubs = false;
        boolean outputNonbaseObjs = false;
        // Set only when "(all)" is the argument right after -sobs or -conds, and then passed on to
        // CondsProcessor.condProcess.
        boolean allSobs = false;
        boolean allConds = false;
        
        // Read in arguments
        for(int i = 0; i < args.length; i++)
        {
            // Flags are tested first, then a bracketed words file (only the first one), then the
            // two directories. For example, "-sobs (all) (w.txt) in out" sets allSobs, words file
            // "w.txt", input "in" and output "out". A lone "(all)" that does not follow -sobs or
            // -conds falls through to the directory slots.
            if(args[i].equals(DEFS))
                outputDefs = true;
            else if(args[i].equals(EXCD))
                outputExcard = true;
            else if(args[i].equals(SOBS))
            {
                outputSobs = true;
                // The lookahead checks the bound before reading args[i+1], and i++ consumes
                // "(all)" so the loop does not treat it as a positional argument.
                if(i+1 < args.length && args[i+1].equals("(all)"))
                {
                    allSobs = true;
                    i++;
                }
            }
            else if(args[i].equals(CONDS))
            {
                outputConds = true;
                if(i+1 < args.length && args[i+1].equals("(all)"))
                {
                    allConds = true;
                    i++;
                }
            }
            else if(args[i].equals(SUBS))
                outputSubs = true;
            else if(args[i].equals(OBJS))
                outputObjs = true;
            else if(args[i].equals(BASESUBS))
                outputBaseSubs = true;
            else if(args[i].equals(BASEOBJS))
                outputBaseObjs = true;
            else if(args[i].equals(NONBASESUBS))
                outputNonbaseSubs = true;
            else if(args[i].equals(NONBASEOBJS))
                outputNonbaseObjs = true;
            else if(args[i].equals(VERBOSE))
                verbose = true;
            else if(wordsFile == null && args[i].startsWith("(") && args[i].endsWith(")") && !args[i].equals("(all)"))
                wordsFile = args[i].trim().substring(1, args[i].length()-1);
            else if(inputDir == null)
                inputDir = args[i].trim();
            else if(outputDir == null)
                outputDir = args[i].trim();
            else
            {
                // Any argument past the input and output directories is echoed, then usage prints
                // help and exits with status 1.
                System.out.println(args[i]);
                usage();
            }
        }

        // Check for required arguments
        if(inputDir == null || outputDir == null)
            usage();

        // Make sure the directory paths end in a File.separator
        if(!outputDir.endsWith(File.separator))
            outputDir += File.separator;
        // Output paths are built by plain string concatenation, so both directories need a
        // trailing separator; for example "out" becomes "out/" on a system whose separator is "/".
        if(!inputDir.endsWith(File.separator))
            inputDir += File.separator;

        // Make sure the input directory contains files to process
        String[] fileList = ProceduresMenu.getFileList(inputDir, new TXTFilter());
        // The program stops with status 1 when no file in the input directory passes TXTFilter.
        if(fileList.length == 0)
        {
            System.err.println("Error: Specified input directory is empty.");
            System.exit(1);
        }
        
        // Input Files
        String file, readFile;
        
        // The lists are created once and reused for every input file; the clear calls at the end
        // of each iteration keep one file's results out of the next file's output.
        excd = new ArrayList<String>();
        artsSubs = new ArrayList<String>();
        subs = new ArrayList<String>();
        objs = new ArrayList<String>();
        subsSubs = new ArrayList<String>();
        baseSubs = new ArrayList<String>();
        baseObjs = new ArrayList<String>();
        nonbaseSubs = new ArrayList<String>();
        nonbaseObjs = new ArrayList<String>();
        
        if(wordsFile != null)
        {
            words = new ArrayList<String>();
            try
            {
                // The "\Z" delimiter makes next() return the whole file as one token, which is
                // then split on "\n" into one entry per line. An empty file makes next() throw,
                // and the catch then leaves words as an empty list.
                Scanner words_sc = new Scanner(new FileReader(wordsFile));
                words.addAll(Arrays.asList(words_sc.useDelimiter("\\Z").next().split("\n")));
                for(int i = 0; i < words.size(); i++)
                    words.set(i, words.get(i).replaceAll("\\[|\\\\|\\^|\\$|\\.|\\||\\?|\\*|\\+|\\(|\\)|\\{|\\}", "").trim());
            }
            catch(Exception ex)
            {
                System.err.println("Could not load list of words file");
            }
        }
        else
            words = null;
        parser = new StructParser();
        Scanner sc = null;
        ArrayList<ArrayList<String>> procSents;  // procSents will hold the word permutations of the processed text
        
        // Creates necessary output directories
        boolean success = true;
        // Each mkdirs result is combined with non-short-circuit "&", so every missing directory is
        // still attempted after one fails. Directories that already exist leave success unchanged,
        // and if any creation fails no output is written for any file, although files are still
        // processed.
        File lawsSubsFile = new File(outputDir + lawsSubsDir);
        if(!lawsSubsFile.exists())
            success = success & lawsSubsFile.mkdirs();
        File lawsObjsFile = new File(outputDir + lawsObjsDir);
        if(!lawsObjsFile.exists())
            success = success & lawsObjsFile.mkdirs();
        File lawsSubsSubsFile = new File(outputDir + lawsSubsSubsDir);
        if(!lawsSubsSubsFile.exists())
            success = success & lawsSubsSubsFile.mkdirs();
        File lawsArtSubsFile = new File(outputDir + lawsArtSubsDir);
        if(!lawsArtSubsFile.exists())
            success = success & lawsArtSubsFile.mkdirs();
        File lawsBaseSubsFile = new File(outputDir + lawsBaseSubsDir);
        if(!lawsBaseSubsFile.exists())
            success = success & lawsBaseSubsFile.mkdirs();
        File lawsBaseObjsFile = new File(outputDir + lawsBaseObjsDir);
        if(!lawsBaseObjsFile.exists())
            success = success & lawsBaseObjsFile.mkdirs();
        File lawsNonbaseSubsFile = new File(outputDir + lawsNonbaseSubsDir);
        if(!lawsNonbaseSubsFile.exists())
            success = success & lawsNonbaseSubsFile.mkdirs();
        File lawsNonbaseObjsFile = new File(outputDir + lawsNonbaseObjsDir);
        if(!lawsNonbaseObjsFile.exists())
            success = success & lawsNonbaseObjsFile.mkdirs();

        // Read in each file one at a time and process it
        for(int i = 0; i < fileList.length; i++)
        {
            file = fileList[i];
            System.out.println("File to process: " + file);
            // Per-file state is reset at the top of each iteration so nothing from the previous
            // file is reused if this one fails early.
            sc = null;
            readFile = null;
            procSents = new ArrayList<ArrayList<String>>();
            try
            {
                File rf = new File(inputDir + file);
                String rfname = rf.getName();
                // Assumes a four-character extension such as ".txt"; "law1.txt" becomes "law1",
                // the base name for all per-file outputs.
                rfname = rfname.substring(0, rfname.length()-4);
                // With the "\Z" delimiter the whole file is one token, so hasNext() is false only
                // for an empty file. continue skips that file, but the finally block still closes
                // the scanner.
                sc = new Scanner(rf).useDelimiter("\\Z");
                if(!sc.hasNext())
                {
                    System.err.println("Empty file found.  Skipping " + file);
                    continue;
                }
                readFile = sc.next();
                
                procSents = CondsProcessor.condProcess(readFile, rfname, allSobs, allConds);

                // CondsProcessor's lists are taken by position in this fixed order. Any other
                // count adds nothing, yet the writes below still run and open each selected output
                // file with whatever the lists already hold.
                if(procSents.size() == 9)
                {
                    subsSubs.addAll(procSents.get(0));
                    subs.addAll(procSents.get(1));
                    objs.addAll(procSents.get(2));
                    artsSubs.addAll(procSents.get(3));
                    baseSubs.addAll(procSents.get(4));
                    baseObjs.addAll(procSents.get(5));
                    nonbaseSubs.addAll(procSents.get(6));
                    nonbaseObjs.addAll(procSents.get(7));
                    excd.addAll(procSents.get(8));
                }
                else
                    System.err.println("Error: number of arrays returned by conditional processor was nonsensical: " + procSents.size());
                // Write the selected lists to their output files
                if(success)
                {
                    // The excarded-text file has one fixed name directly under the output
                    // directory, so it collects entries from every input file. The other outputs
                    // get one file per input file, named after it.
                    if(outputExcard)
                        outputSents(outputDir + excdFileName, excd);
                    if(outputConds)
                        outputSents(outputDir + lawsArtSubsDir + rfname + lawsArtSubsFileName, artsSubs);
                    if(outputSubs)
                        outputSents(outputDir + lawsSubsDir + rfname + lawsSubsFileName, subs);
                    if(outputObjs)
                        outputSents(outputDir + lawsObjsDir + rfname + lawsObjsFileName, objs);
                    if(outputSobs)
                        outputSents(outputDir + lawsSubsSubsDir + rfname + lawsSubsSubsFileName, subsSubs);
                    if(outputBaseSubs)
                        outputSents(outputDir + lawsBaseSubsDir + rfname + lawsBaseSubsFileName, baseSubs);
                    if(outputBaseObjs)
                        outputSents(outputDir + lawsBaseObjsDir + rfname + lawsBaseObjsFileName, baseObjs);
                    if(outputNonbaseSubs)
                        outputSents(outputDir + lawsNonbaseSubsDir + rfname + lawsNonbaseSubsFileName, nonbaseSubs);
                    if(outputNonbaseObjs)
                        outputSents(outputDir + lawsNonbaseObjsDir + rfname + lawsNonbaseObjsFileName, nonbaseObjs);
                }
                else
                    System.err.println("Error creating new directory");
                
                // Reset lists for next file processed
                excd.clear();
                // The lists are shared statics filled with addAll, so without clearing, each
                // file's output would repeat every earlier file's entries.
                artsSubs.clear();
                subs.clear();
                objs.clear();
                subsSubs.clear();
                baseSubs.clear();
                baseObjs.clear();
                nonbaseSubs.clear();
                nonbaseObjs.clear();
            }
            catch(Exception ex)
            {
                // A failure in one file is printed and the loop moves on to the next file.
                ex.printStackTrace();
            }
            finally
            {
                // Close the file reader
                if(sc != null)
                    sc.close();
            }
        }
    }

    /**
     * Opens the file in append mode, so earlier contents and the results of earlier runs are kept.
     * Each entry is written followed by the platform line separator, and an empty list still
     * creates an empty file. Write errors are printed rather than thrown, and errors on close are
     * ignored.
     */
    public static void outputSents(String outputFile, ArrayList<String> sents)
    {
        BufferedWriter out = null;
        try
        {
            FileWriter fstream = new FileWriter(outputFile, true);
            out = new BufferedWriter(fstream);
            for(int i = 0; i < sents.size(); i++)
            {
                MagicLogic.debug("Printing to : " + outputFile + " sentence: "+sents.get(i));
                out.write(sents.get(i));
                out.newLine();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(out != null)
                    out.close();
            }
            catch(Exception ex){}
        }
    }
    
    // Will delete directories and contents for outputing sentences
    public static void deleteDir(String dir)
    {
        // Deletes depth-first, clearing a directory's files and subdirectories before the
        // directory itself. A path that is missing or is not a directory returns at once, the
        // results of delete calls are ignored, and any exception is reported only in verbose mode.
        try
        {
            File dirFile = new File(dir);
            if(!dirFile.isDirectory())
            {
                return;
            }
            File files[] = dirFile.listFiles();
            for(File f : files)
            {
                if(f.isDirectory())
                    deleteDir(f.getAbsolutePath());
                else
                    f.delete();
            }
            dirFile.delete();
        }
        catch(Exception e)
        {
            debug("Could not delete temporary output directory.");
        }
    }

    /**
     * If verbose printing is specified through the command line, debug will print a string
     * to console mid-program so the user know what the program is doing
     * at certain points.
     *
     * @param message			Message to print to console
     */
    public static void debug(String message)
    {
        // Output goes to standard output only when -verbose was given, which sets this static
        // flag.
        if (verbose)
            System.out.println(message);
    }

    /**
     * A simple method to be called in the case that the arguments
     * provided at runtime are missing or invalid.
     */
    private static void usage()
    {
        // Prints help to standard error and ends the process with status 1, so callers never
        // continue after it. main relies on that when it uses inputDir and outputDir after the
        // null check.
        System.err.println("Usage: java MagicLogic [OPTIONS] (Words File) [Input Directory] [Output File]\n"+
            "  Optionally specify words file in () brackets.  Otherwise program will parse\n" +
            "  laws using sentence structure.\n"
            + "  Add \"all\" parameter in () brackets to output objective noun phrases as well.\n"
            + "  " + CONDS + " (all)\t    \t   Output conditions files with article_name,subject\n"
            + "  " + SUBS + "                   Output subjects files (no article name)\n"
            + "  " + OBJS + "                   Output objects files (no article name)\n"
            + "  " + SOBS + " (all)  \t       Output subjects with subjects permutations (no article name)\n"
            + "  " + DEFS + "                   Output the list of definitions\n"
            + "  " + EXCD + "                   Output all text that was excarded\n"
            + "  "+ BASESUBS + "\t           Output base subject words.\n"
            + "  "+ BASEOBJS + "\t\t\t   Output base object words.\n"
            + "  "+ NONBASESUBS + "\t\t\t   Output nonbase subject words.\n"
            + "  "+ NONBASEOBJS + "\t\t\t   Output nonbase object words.\n"
            + "  "+ VERBOSE + " \t\t\t   Prints additional information about current progress.\n"
            + "  (Words File)\t\t\t   The file with a list of words to use for identifying laws\n"
            + "  [Input Directory]       The Input File to use\n"
            + "  [Output Directory]      The Output Directory to write output files to\n"
            );
        System.exit(1);
    }

}
