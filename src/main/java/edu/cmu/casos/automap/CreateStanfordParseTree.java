/*
 * Runs the Stanford lexicalized parser as a separate java process for each regular file in an
 * input directory and saves its standard output into a file of the same name in the output
 * directory. Arguments are positional: jar path, parser path, input directory, output directory,
 * then an optional memory flag passed to the child JVM. Files are handled one at a time. For each
 * one, two threads drain the child's output and error streams while the main thread waits for the
 * process to exit.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Creates parse trees using the Stanford lexical parser given sentences that
 * have been preprocessed by ConceptExtractor.
 *
 */
public class CreateStanfordParseTree {

    public static void main(String[] args) { 
        // Four arguments are required; the loop below accepts at most five.
        if (args.length < 4) {
            System.out.println("usage: jar_adress parser_adress input_directory output_directory [-Xmx_]");
            System.exit(1);
        }
        String jarPath = null;
        String parserPath = null;
        String inputDirectory = null;
        String outputDirectory = null;
        String numberOfMg = "";
        File[] infile;
        // Each argument fills the first still unset slot in order, so a memory flag given before
        // the four paths would be taken as a path.
        for (String n : args) {
            if (jarPath == null) {
                // set jar path
                jarPath = n;
            } else if (parserPath == null) {
                // set parser path
                parserPath = n;
            } else if (inputDirectory == null) {
                // set input directory path
                inputDirectory = n;
            } else if (outputDirectory == null) {
                // set output directory path
                outputDirectory = n;
            } else if (numberOfMg.length() == 0) {
                // get -mg option (-Xmx)
                if (n.startsWith("-Xmx") || n.startsWith("-mx")) {
                    // Kept as given, for example "-Xmx2g", and placed as the child JVM's first
                    // option.
                    numberOfMg = n;
                } else {
                    System.out.println("Cannot understand parameter: " + n);
                    System.exit(1);
                }
            } else {
                // A sixth argument ends the run with status 1.
                System.out.println("Too many parameters\n");
                System.exit(1);
            }
        }
        try {

            // A trailing separator lets file names be appended directly to form full paths.
            if (!inputDirectory.endsWith(File.separator)) {
                inputDirectory += File.separator;
            }
            if (!outputDirectory.endsWith(File.separator)) {
                outputDirectory += File.separator;
            }

            // Slot 8 is left for the input file path and is overwritten on every loop pass, so
            // cmdArr is reused across files.
            final String[] cmdArr = new String[9];
            cmdArr[0] = "java";
            cmdArr[1] = numberOfMg;
            cmdArr[2] = "-cp";
            cmdArr[3] = jarPath;
            cmdArr[4] = "edu.stanford.nlp.parser.lexparser.LexicalizedParser";
            cmdArr[5] = "-outputFormat";
            cmdArr[6] = "wordsAndTags,penn";
            cmdArr[7] = parserPath;

            // listFiles gives null when the path is not a readable directory; the exception that
            // follows reaches the outer catch and exits with status 1.
            infile = (new File(inputDirectory)).listFiles();
            for (int i = 0; i < infile.length; i++) {
                // Subdirectories and other non-regular entries are skipped, and their contents are
                // not searched.
                if (infile[i].isFile()) {

                    cmdArr[8] = inputDirectory + infile[i].getName();
                    final String outputFile = outputDirectory + infile[i].getName();
                    String[] command = cmdArr;
                    // With no memory flag, the nine slots shrink to eight: "java" stays first and
                    // slots 2 to 8 are copied to slots 1 to 7, giving java -cp jarPath
                    // LexicalizedParser -outputFormat wordsAndTags,penn parserPath file.
                    if (numberOfMg.length() == 0) {
                        // an empty argument would be taken by java as the main class name
                        command = new String[cmdArr.length - 1];
                        command[0] = cmdArr[0];
                        System.arraycopy(cmdArr, 2, command, 1, cmdArr.length - 2);
                    }
                    // exec with a String array starts the child without a shell, so each path
                    // stays a single argument even if it contains spaces.
                    final Process process = Runtime.getRuntime().exec(command);

                    // Writes the child's standard output to the same-named file in the output
                    // directory, creating or truncating it.
                    Thread stdout = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                            try {
                                formatOutput(in, new PrintWriter(outputFile));
                            } catch (IOException e) {
                                Debug.exceptHandler(e, "CreateStandfordParseTree");
                                try {
                                    // keep reading so the process can finish
                                    while (in.readLine() != null) {
                                    }
                                    in.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    });
                    // Error output is read and thrown away, so parser messages are never shown.
                    Thread stderr = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                BufferedReader in = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                                String line = null;
                                // drain the error stream so the process does not block
                                while ((line = in.readLine()) != null) {
                                }
                                in.close();
                            } catch (IOException e) {
                                Debug.exceptHandler(e, "CreateStandfordParseTree");
                            }
                        }
                    });
                    stdout.start();
                    stderr.start();
                    // Blocks until this child exits, before the next file starts.
                    int exitVal = process.waitFor();
                    if (exitVal != 0) {
                        // A nonzero exit is reported, but the loop goes on to the next file.
                        System.err.println("Parse Tree generation failed.  Exit Code: " + exitVal);
                    }
                }
            }

        } catch (Exception e) {
            // Any other failure, such as exec being unable to start java, stops all remaining
            // files and exits with status 1.
            Debug.exceptHandler(e, "CreateStandfordParseTree");
            System.exit(1);
        }

    }

    /**
     * Holds all lines in memory and writes nothing until the child closes its output. It then
     * writes them in the same order with platform line separators and closes both the reader and
     * the writer.
     */
    private static void formatOutput(BufferedReader in, PrintWriter out) throws IOException {
        String line = in.readLine();
        ArrayList<String> lines = new ArrayList<String>();
        while (line != null) {
            lines.add(line);
            line = in.readLine();
        }
        in.close();
        for (int i = 0; i < (lines.size()); i++) {
            out.println(lines.get(i));
        }
        out.close();
    }
}
