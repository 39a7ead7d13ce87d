package edu.cmu.casos.automap;

import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.ora.script.OraTextParserImplementation;

import java.io.File;

/**
 * Driver to union semantic and/or meta networks output from AutoMap into larger networks.
 */
public class Union {

  /**
   * Command-line driver: takes exactly four arguments (input folder, output folder, union file
   * name, union type) and exits with status 1 otherwise.
   */
  public static void main(String[] args) {

    if ((args.length) != 4) {
      System.out.println("usage: input_dir output_dir union_filename union type ");
      System.exit(1); // abnormal exit
    }
    String inFolder = args[0]; // folder containing the input files
    String outFolder = args[1]; // folder for output networks and csv files
    String unionFilename = args[2]; // name of the output union network & node file
    String type = args[3]; // type of union to perform

    String xmlFileListName = new File(System.getProperty("user.dir"),
        "include" + File.separator + "OraFiles" + File.separator
            + "xml" + File.separator + "ora_xml_measures.xml").toString();

    // Backslashes become forward slashes, and the input folder always ends with "/", so later
    // joins need no separator checks.
    if (inFolder.contains("\\"))
      inFolder = inFolder.replace("\\", "/");
    if (!inFolder.endsWith("/"))
      inFolder = inFolder + "/";
    if (outFolder.contains("\\"))
      outFolder = outFolder.replace("\\", "/");

    String ora_home = System.getProperty("ora.home");

    if (ora_home == null) {
      ora_home = System.getProperty("user.dir");
    }

    // If creating the text parser fails, try it one more time.
    OraTextParserImplementation tp;
    // A failed first construction is retried once; if the retry also throws, the exception leaves
    // main uncaught.
    try {
      tp = new OraTextParserImplementation();
    }
    catch (Exception e) {
      tp = new OraTextParserImplementation();
    }

    // The output path is joined with "/"; a trailing separator in outFolder gives a doubled slash.
    String outFileName = outFolder + "/" + unionFilename;

    // Only types "c", "m" and "s" (any case) do anything; any other type ends silently with no
    // output.
    if (type.equalsIgnoreCase("c") || type.equalsIgnoreCase("m") || type.equalsIgnoreCase("s")) {
      try {

        UnionAlgorithms.UnionParameters parameters = new UnionAlgorithms.UnionParameters();
        // Only "s" sets the semantic flag; "c" and "m" run with default parameters.
        if (type.equalsIgnoreCase("s")) {
          parameters.semanticNetworks = true;
        }

        tp.unionNetworks(inFolder, parameters, outFileName);

      }
      catch (Exception e) {
        Debug.exceptHandler(e, "Union");
      }
    }
  }

}
