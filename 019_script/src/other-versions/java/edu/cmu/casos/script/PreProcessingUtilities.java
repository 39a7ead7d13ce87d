package edu.cmu.casos.script;

import edu.cmu.casos.gui.Vars;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.logging.Level;

/**
 * 
 * A general class containing utility functions for pre-processing of text. 
 * 
 *
 */
public class PreProcessingUtilities{

    String jarFile;

    private String heapSize = edu.cmu.casos.gui.Vars.heapSize;

    public PreProcessingUtilities(){
      jarFile = "."
              + File.separator + "lib" + File.separator + "am3.jar";
    }

    /**
     * Removes symbols from the text
     * 
     * @param input
     * @param output
     */
    public void removeSym(String input, String output){
      try{
          Runtime rt = Runtime.getRuntime();
          String[] cmd = {
              "java",
              "-cp",
              jarFile, 
              "edu.cmu.casos.automap.RemoveSym",
              input, 
              output
          };

          Process proc = rt.exec(Main.quoteArray(cmd));

          Vars.process = proc;

          // any error message?
          StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "removeSym ERROR", Level.SEVERE, false);               

          // any output?
          StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "removeSym OUTPUT", Level.INFO, false);

          // start gobblers
          outputLog.start();
          errorLog.start();

          int exitVal = proc.waitFor();

          if(exitVal != 0){
            System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            System.exit(1);
          }
          proc.destroy();
      }catch(Exception e){
        System.err.println(Debug.exceptionMessage("PreProcessingUtilities.removeSym()"));
        e.printStackTrace();
        Debug.logger.log(Level.SEVERE, "", e);
      }
    }


    /**
     * Filters the text
     * 
     * @param input
     * @param output
     */
    public void filterText(String input, String output){
      try{
          Runtime rt = Runtime.getRuntime();
          String[] cmd = {
              "java",
              "-cp",
              jarFile, 
              "edu.cmu.casos.automap.FilterText",
              input,
              output
          };

          Process proc = rt.exec(Main.quoteArray(cmd));

          Vars.process = proc;

          // any error message?
          StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "filterText ERROR", Level.SEVERE, true);               

          // any output?
          StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "filterText OUTPUT", Level.SEVERE, true);

          // start gobblers
          outputLog.start();
          errorLog.start();

          int exitVal = proc.waitFor();

          if(exitVal != 0){
            System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            System.exit(1);
          }
          proc.destroy();
      }catch(Exception e){
        System.err.println(Debug.exceptionMessage("PreProcessingUtilities.removeSym()"));
        e.printStackTrace();
        Debug.logger.log(Level.SEVERE, "", e);
      }
    }

    /**
     * Removing a single Symbol from the text
     * 
     * @param input
     * @param output
     * @param symbol
     * @param mode
     */
    public void removeSingleSym(String input, String output, String symbol, String mode){
      try{
          Runtime rt = Runtime.getRuntime();
          String[] cmd = {
              "java",
              "-cp",
              jarFile, 
              "edu.cmu.casos.automap.RemoveSymByParam",
              input,
              output,
              symbol,
              mode
          };

          Process proc = rt.exec(Main.quoteArray(cmd));

          Vars.process = proc;

          // any error message?
          StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "removeSingleSym ERROR", Level.SEVERE, false);               

          // any output?
          StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "removeSingleSym OUTPUT", Level.INFO, false);

          // start gobblers
          outputLog.start();
          errorLog.start();

          int exitVal = proc.waitFor();

          if(exitVal != 0){
            System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            System.exit(1);
          }
          proc.destroy();
      }catch(Exception e){
        System.err.println(Debug.exceptionMessage("PreProcessingUtilities.removeSingleSym()"));
        e.printStackTrace();
        Debug.logger.log(Level.SEVERE, "", e);
      }
    }

    /**
     * Remove a User-defined list of symbols from the text
     * 
     * @param input
     * @param output
     * @param symbolList
     */
    public void removeUserSym(String input, String output, String symbolList){
      try{
          Runtime rt = Runtime.getRuntime();
          String[] cmd = {
              "java",
              "-cp",
              jarFile, 
              "edu.cmu.casos.automap.RemoveUserSym",
              input,
              output,
              symbolList
          };

          Process proc = rt.exec(Main.quoteArray(cmd));

          Vars.process = proc;

          // any error message?
          StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "removeUserSym ERROR", Level.SEVERE, false);               

          // any output?
          StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "removeUserSym OUTPUT", Level.INFO, false);

          // start gobblers
          outputLog.start();
          errorLog.start();

          int exitVal = proc.waitFor();

          if(exitVal != 0){
            System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            System.exit(1);
          }
          proc.destroy();
      }catch(Exception e){
        System.err.println(Debug.exceptionMessage("PreProcessingUtilities.removeUserSym()"));
        e.printStackTrace();
        Debug.logger.log(Level.SEVERE, "", e);
      }
    }

    /**
     * Whites out the symbols in the text
     * 
     * @param input
     * @param output
     */
    public void whiteOutSym(String input, String output){
      try{
          Runtime rt = Runtime.getRuntime();
          String[] cmd = {
              "java",
              "-cp",
              jarFile, 
              "edu.cmu.casos.automap.WhiteSym",
              input,
              output
          };

          Process proc = rt.exec(Main.quoteArray(cmd));

          Vars.process = proc;

          // any error message?
          StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "whiteOutSym ERROR", Level.SEVERE, false);               

          // any output?
          StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "whiteOutSym OUTPUT", Level.INFO, false);

          // start gobblers
          outputLog.start();
          errorLog.start();

          int exitVal = proc.waitFor();

          if(exitVal != 0){
            System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            System.exit(1);
          }
          proc.destroy();
      }catch(Exception e){
        System.err.println(Debug.exceptionMessage("PreProcessingUtilities.whiteOutSym()"));
        e.printStackTrace();
        Debug.logger.log(Level.SEVERE, "", e);
      }
    }

    /**
     * Removes special characters from the text
     * 
     * @param input
     * @param output
     */
    public void RemoveSpecial(String input, String output){
      try{
          Runtime rt = Runtime.getRuntime();
          String[] cmd = {
              "java",
              "-cp",
              jarFile, 
              "edu.cmu.casos.automap.RemoveSpecialCharacters",
              input,
              output
          };

          Process proc = rt.exec(Main.quoteArray(cmd));

          Vars.process = proc;

          // any error message?
          StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "RemoveSpecial ERROR", Level.SEVERE, false);               

          // any output?
          StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "RemoveSpecial OUTPUT", Level.INFO, false);

          // start gobblers
          outputLog.start();
          errorLog.start();

          int exitVal = proc.waitFor();

          if(exitVal != 0){
            System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            System.exit(1);
          }
          proc.destroy();
      }catch(Exception e){
        System.err.println(Debug.exceptionMessage("PreProcessingUtilities.RemoveSpecial()"));
        e.printStackTrace();
        Debug.logger.log(Level.SEVERE, "", e);
      }
    }

    /**
     * Removes numbers from the text
     * 
     * @param input
     * @param output
     */
    public void removeNumbers(String input, String output){
      try{
          Runtime rt = Runtime.getRuntime();
          String[] cmd = {
              "java",
              "-cp",
              jarFile, 
              "edu.cmu.casos.automap.RemoveNumbers",
              input,
              output
          };

          Process proc = rt.exec(Main.quoteArray(cmd));

          Vars.process = proc;

          // any error message?
          StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "removeNumbers ERROR", Level.SEVERE, false);               

          // any output?
          StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "removeNumbers OUTPUT", Level.INFO, false);

          // start gobblers
          outputLog.start();
          errorLog.start();

          int exitVal = proc.waitFor();

          if(exitVal != 0){
            System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            System.exit(1);
          }
          proc.destroy();
      }catch(Exception e){
        System.err.println(Debug.exceptionMessage("PreProcessingUtilities.removeNumbers()"));
        e.printStackTrace();
        Debug.logger.log(Level.SEVERE, "", e);
      }
    }

    /**
     * Whites out the numbers in the text
     * @param input
     * @param output
     */
    public void whiteNumbers(String input, String output){
      try{
          Runtime rt = Runtime.getRuntime();
          String[] cmd = {
              "java",
              "-cp",
              jarFile, 
              "edu.cmu.casos.automap.WhiteNumbers",
              input,
              output
          };

          Process proc = rt.exec(Main.quoteArray(cmd));

          Vars.process = proc;

          // any error message?
          StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "whiteNumbers ERROR", Level.SEVERE, false);               

          // any output?
          StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "whiteNumbers OUTPUT", Level.INFO, false);

          // start gobblers
          outputLog.start();
          errorLog.start();

          int exitVal = proc.waitFor();

          if(exitVal != 0){
            System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            System.exit(1);
          }
          proc.destroy();
      }catch(Exception e){
        System.err.println(Debug.exceptionMessage("PreProcessingUtilities.whiteNumbers()"));
        e.printStackTrace();
        Debug.logger.log(Level.SEVERE, "", e);
      }
    }

    /**
     * Removes punctation from the text
     * 
     * @param input
     * @param output
     */
    public void removePunct(String input, String output){
      try{
          Runtime rt = Runtime.getRuntime();
          String[] cmd = {
              "java",
              "-cp",
              jarFile, 
              "edu.cmu.casos.automap.RemovePunct",
              input,
              output
          };

          Process proc = rt.exec(Main.quoteArray(cmd));

          Vars.process = proc;

          // any error message?
          StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "removePunct ERROR", Level.SEVERE, false);               

          // any output?
          StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "removePunct OUTPUT", Level.INFO, false);

          // start gobblers
          outputLog.start();
          errorLog.start();

          int exitVal = proc.waitFor();

          if(exitVal != 0){
            System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            System.exit(1);
          }
          proc.destroy();
      }catch(Exception e){
        System.err.println(Debug.exceptionMessage("PreProcessingUtilities.removePunct()"));
        e.printStackTrace();
        Debug.logger.log(Level.SEVERE, "", e);
      }
    }

    /**
     * Replaces punctuation symbols with blank whitespace
     * 
     * @param input
     * @param output
     */
    public void whitePunct(String input, String output){
      try{
          Runtime rt = Runtime.getRuntime();
          String[] cmd = {
              "java",
              "-cp",
              jarFile, 
              "edu.cmu.casos.automap.WhitePunct",
              input,
              output
          };

          Process proc = rt.exec(Main.quoteArray(cmd));

          Vars.process = proc;

          // any error message?
          StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "whitePunct ERROR", Level.SEVERE, false);               

          // any output?
          StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "whitePunct OUTPUT", Level.INFO, false);

          // start gobblers
          outputLog.start();
          errorLog.start();

          int exitVal = proc.waitFor();

          if(exitVal != 0){
            System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            System.exit(1);
          }
          proc.destroy();
      }catch(Exception e){
        System.err.println(Debug.exceptionMessage("PreProcessingUtilities.whitePunct()"));
        e.printStackTrace();
        Debug.logger.log(Level.SEVERE, "", e);
      }
    }

    /**
     * Resolves pronouns in the text
     * 
     * @param input
     * @param output
     */
    public void pronounResolution(String input, String output){
      try{
          Runtime rt = Runtime.getRuntime();
          String[] cmd = {
              "java",
              "-cp",
              jarFile, 
              "edu.cmu.casos.automap.PronounResolution",
              input,
              output,
              "etc" + File.separator + "POS"
          };

          Process proc = rt.exec(Main.quoteArray(cmd));

          Vars.process = proc;

          // any error message?
          StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "pronounResolution ERROR", Level.SEVERE, false);               

          // any output?
          StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "pronounResolution OUTPUT", Level.INFO, false);

          // start gobblers
          outputLog.start();
          errorLog.start();

          int exitVal = proc.waitFor();

          if(exitVal != 0){
            System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            System.exit(1);
          }
          proc.destroy();
      }catch(Exception e){
        System.err.println(Debug.exceptionMessage("PreProcessingUtilities.pronounResolution()"));
        e.printStackTrace();
        Debug.logger.log(Level.SEVERE, "", e);
      }
    }

    /**
     * Removes extra whitespace from the text
     * 
     * @param input
     * @param output
     */
    public void removeExtraWhite(String input, String output){
      try{
          Runtime rt = Runtime.getRuntime();
          String[] cmd = {
              "java",
              "-cp",
              jarFile, 
              "edu.cmu.casos.automap.RemoveExtraWhite",
              input,
              output
          };

          Process proc = rt.exec(Main.quoteArray(cmd));

          Vars.process = proc;

          // any error message?
          StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "removeExtraWhite ERROR", Level.SEVERE, false);               

          // any output?
          StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "removeExtraWhite OUTPUT", Level.INFO, false);

          // start gobblers
          outputLog.start();
          errorLog.start();

          int exitVal = proc.waitFor();

          if(exitVal != 0){
            System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            System.exit(1);
          }
          proc.destroy();
      }catch(Exception e){
        System.err.println(Debug.exceptionMessage("PreProcessingUtilities.removeExtraWhite()"));
        e.printStackTrace();
        Debug.logger.log(Level.SEVERE, "", e);
      }
    }

    /**
     * Combines multiple thesauri into one combined thesaurus
     * 
     * @param inputDir
     * @param outFile
     */
    public void combineThesauri(String inputDir, String outFile){
      try {
        File inList = new File(inputDir);
        String thesauri = ""; 
        String[] dirList = inList.list();
        for(int x = 0; x < dirList.length; x++){
          if(!new File(inList,dirList[x]).isFile() || !dirList[x].endsWith(".csv")){
            continue;
          }
          thesauri = thesauri + " \"" + inList.getAbsolutePath() + "/" + dirList[x] + "\"";
        }
        if(thesauri != null){
          Runtime rt = Runtime.getRuntime();
          String[] cmd = {
              "java",
              "-cp",
              jarFile, 
              "edu.cmu.casos.automap.CombineThesauri",
              outFile,
              thesauri
          };

          Process proc = rt.exec(Main.quoteArray(cmd));

          Vars.process = proc;

          // any error message?
          StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "combineThesauri ERROR", Level.SEVERE, false);               

          // any output?
          StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "combineThesauri OUTPUT", Level.INFO, false);

          // start gobblers
          outputLog.start();
          errorLog.start();

          int exitVal = proc.waitFor();

          if(exitVal != 0){
            System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            System.exit(1);
          }
          proc.destroy();
        }
      } catch (Exception e) {
        System.err.println(Debug.exceptionMessage("PreProcessingUtilities.combineThesauri()"));
        e.printStackTrace();
        Debug.logger.log(Level.SEVERE, "", e);
      }

    }


    public void generalization(String thesaurus, String input, String output,
            String exceptionListFile) {

        if (exceptionListFile == null) {
            generalization(thesaurus, input, output);
        } else {
            try {

                Runtime rt = Runtime.getRuntime();
                String[] cmd = {
                  "java",
                  heapSize,
                  "-cp",
                  jarFile, 
                  "edu.cmu.casos.automap.General",
                  input,
                  output,
                  thesaurus,
                  exceptionListFile
                };

                Process proc = rt.exec(Main.quoteArray(cmd));

                Vars.process = proc;

                //  any error message?
                StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "generalization ERROR", Level.SEVERE, true);

                //  any output?
                StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "generalization OUTPUT", Level.INFO, true);

                //  start gobblers
                errorLog.start();
                outputLog.start();

                int exitVal = proc.waitFor();

                if (exitVal != 0) {
                    System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                    System.exit(1);
                }
                proc.destroy();
            } catch (Exception e) {
              System.err.println(Debug.exceptionMessage("PreProcessingUtilities.generalization()"));
                e.printStackTrace();
                Debug.logger.log(Level.SEVERE, "", e);
            }
        }

    }

    /**
     * Generalizes the words in the text based on a thesaurus
     *
     * @param thesaurus
     * @param input
     */
    public void generalization(String thesaurus, String input, String output) {
      try{
              Runtime rt = Runtime.getRuntime();
              String[] cmd = {
                "java",
                heapSize,
                "-cp",
                jarFile, 
                "edu.cmu.casos.automap.General",
                input,
                output,
                thesaurus
              };

              Process proc = rt.exec(Main.quoteArray(cmd));

              Vars.process = proc;

              //  any error message?
              StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "generalization ERROR", Level.SEVERE, true);

              //  any output?
              StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "generalization OUTPUT", Level.INFO, true);

              //  start gobblers
              outputLog.start();
              errorLog.start();

              int exitVal = proc.waitFor();

              if (exitVal != 0) {
                  System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                  System.exit(1);
              }
              proc.destroy();
      }catch(Exception e){
          System.err.println(Debug.exceptionMessage("PreProcessingUtilities.generalization()"));
          e.printStackTrace();
          Debug.logger.log(Level.SEVERE, "", e);
      }
    }

  /**
   * Deletes all text in or out of a list
   *
   * @param inputDir
   * @param outDir
   * @param deleteList
   * @param adj
   */
  public void deleteText(String inputDir, String outDir, String deleteList, String adj){

    try{
      Runtime rt = Runtime.getRuntime();
      String[] cmd = {
          "java",
          "-cp",
          jarFile, 
          "edu.cmu.casos.automap.Delete",
          inputDir,
          outDir,
          adj,
          deleteList
      };

      Process proc = rt.exec(Main.quoteArray(cmd));

      Vars.process = proc;

      // any error message?
      StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "deleteText ERROR", Level.SEVERE, true);

      // any output?
      StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "deleteText OUTPUT", Level.INFO, true);

      // start gobblers
      outputLog.start();
      errorLog.start();

      int exitVal = proc.waitFor();

      if(exitVal != 0){
        System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
        System.exit(1);
      }
      proc.destroy();
    }catch(Exception e){
      System.err.println(Debug.exceptionMessage("PreProcessingUtilities.deleteText()"));
      e.printStackTrace();
      Debug.logger.log(Level.SEVERE, "", e);
    }
  }

  /**
   * Only keeps sentences in a list and deletes all others
   *
   * @param input
   * @param output
   * @param keepList
   * @param adjacency
   */
    public void keepList(String input, String output, String keepList, String adjacency){
        try {
            Runtime rt = Runtime.getRuntime();
            String[] cmd = {
                "java",
                "-cp",
                jarFile, 
                "edu.cmu.casos.automap.Keep",
                keepList,
                input,
                output,
                adjacency
            };

            Process proc = rt.exec(Main.quoteArray(cmd));

            Vars.process = proc;

            // any error message?
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "keepList ERROR", Level.SEVERE, true);

            // any output?
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "keepList OUTPUT", Level.INFO, true);

            // start gobblers
            outputLog.start();
            errorLog.start();

            int exitVal = proc.waitFor();

            if (exitVal != 0) {
                System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                System.exit(1);
            }
            proc.destroy();
        } catch (Exception e) {
            System.err.println(Debug.exceptionMessage("PreProcessingUtilities.keepList()"));
            e.printStackTrace();
            Debug.logger.log(Level.SEVERE, "", e);
        }

    } 

  /**
   * Stems the text using K-stemmer function
   * @param input
   * @param output
   * @param cap
   */
  public void kStemming(String input, String output, String cap){
    try{
      Runtime rt = Runtime.getRuntime();
      String[] cmd = {
          "java",
          "-cp",
          jarFile, 
          "edu.cmu.casos.automap.KStemmer",
          input,
          output,
          cap
      };

      Process proc = rt.exec(Main.quoteArray(cmd));

      Vars.process = proc;

      // any error message?
      StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "kStemming ERROR", Level.SEVERE, false);

      // any output?
      StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "kStemming OUTPUT", Level.INFO, false);

      // start gobblers
      outputLog.start();
      errorLog.start();

      int exitVal = proc.waitFor();

      if(exitVal != 0){
        System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
        System.exit(1);
      }
      proc.destroy();
    }catch(Exception e){
      System.err.println(Debug.exceptionMessage("PreProcessingUtilities.kStemming()"));
      e.printStackTrace();
      Debug.logger.log(Level.SEVERE, "", e);

    }
  }

  /**
   * Stems the text using the Porter-stemmer algorithm
   * 
   * @param input
   * @param output
   * @param language
   */
  public void porterStemming(String input, String output, String language){
    try{
      Runtime rt = Runtime.getRuntime();
      String[] cmd = {
          "java",
          "-cp",
          jarFile, 
          "edu.cmu.casos.automap.PStemmerMain",
          input,
          output,
          language
      };

      Process proc = rt.exec(Main.quoteArray(cmd));

      Vars.process = proc;

      // any error message?
      StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "porterStemming ERROR", Level.SEVERE, false);

      // any output?
      StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "porterStemming OUTPUT", Level.INFO, false);

      // start gobblers
      outputLog.start();
      errorLog.start();

      int exitVal = proc.waitFor();

      if(exitVal != 0){
        System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
        System.exit(1);
      }

      proc.destroy();
    }catch(Exception e){
      System.err.println(Debug.exceptionMessage("PreProcessingUtilities.porterStemming()"));
      e.printStackTrace();
      Debug.logger.log(Level.SEVERE, "", e);
    }
  }

  /**
   * Convert all letters to lower case
   * 
   * @param input
   * @param output
   */
    public void lowerCase(String input, String output){
        try {
            Runtime rt = Runtime.getRuntime();
            String[] cmd = {
                "java",
                "-cp",
                jarFile, 
                "edu.cmu.casos.automap.Lowercase",
                input,
                output
            };

            Process proc = rt.exec(Main.quoteArray(cmd));

            Vars.process = proc;

            // any error message?
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "lowerCase ERROR", Level.SEVERE, true);

            // any output?
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "lowerCase OUTPUT", Level.INFO, true);

            // start gobblers
            outputLog.start();
            errorLog.start();

            int exitVal = proc.waitFor();

            if (exitVal != 0) {
                System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                System.exit(1);
            }
            proc.destroy();
        } catch (Exception e) {
            System.err.println(Debug.exceptionMessage("PreProcessingUtilities.lowerCase()"));
            e.printStackTrace();
            Debug.logger.log(Level.SEVERE, "", e);
        }
    }


  /**
   * Convert all characters to Upper Case
   * @param input
   * @param output
   */
    public void upperCase(String input, String output){
        try {
            Runtime rt = Runtime.getRuntime();
            String[] cmd = {
                "java",
                "-cp",
                jarFile, 
                "edu.cmu.casos.automap.Uppercase",
                input,
                output
            };

            Process proc = rt.exec(Main.quoteArray(cmd));

            Vars.process = proc;

            // any error message?
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "upperCase ERROR", Level.SEVERE, true);

            // any output?
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "upperCase OUTPUT", Level.INFO, true);

            // start gobblers
            outputLog.start();
            errorLog.start();

            int exitVal = proc.waitFor();

            if (exitVal != 0) {
                System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                System.exit(1);
            }
            proc.destroy();
        } catch (Exception e) {
            System.err.println(Debug.exceptionMessage("PreProcessingUtilities.upperCase()"));
            e.printStackTrace();
            Debug.logger.log(Level.SEVERE, "", e);
        }
    }


    /**
     * Converts all text files in a directory to a specified character encoding
     * 
     * @param input
     * @param output
     * @param encoding
     */
    public void convertCharsetEncoding(String input, String output, String encoding){
        try {
            Runtime rt = Runtime.getRuntime();
            String[] cmd = {
                "java",
                "-cp",
                jarFile, 
                "edu.cmu.casos.automap.ConvertTextEncoding",
                input,
                output,
                encoding
            };

            Process proc = rt.exec(Main.quoteArray(cmd));

            Vars.process = proc;

            // any error message?
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "convertCharsetEncoding ERROR", Level.SEVERE, false);
            // any output?
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "convertCharsetEncoding OUTPUT", Level.INFO, false);

            // start gobblers
            outputLog.start();
            errorLog.start();

            int exitVal = proc.waitFor();

            if (exitVal != 0) {
                System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                System.exit(1);
            }
            proc.destroy();
        } catch (Exception e) {
            System.err.println(Debug.exceptionMessage("PreProcessingUtilities.convertCharsetEncoding()"));
            e.printStackTrace();
            Debug.logger.log(Level.SEVERE, "", e);
        }
    }

    /**
     * Automatically converts text to character encodings. 
     * Note that this may not be successful depending on the encoding
     * 
     * @param input
     * @param output
     */
    public void AutomaticCharsetEncoding(String input, String output){
        try {
            Runtime rt = Runtime.getRuntime();
            String[] cmd = {
                "java",
                "-cp",
                jarFile, 
                "edu.cmu.casos.automap.CharsetToolkit",
                input,
                output,
                "perFile"
            };

            Process proc = rt.exec(Main.quoteArray(cmd));

            Vars.process = proc;

            // any error message?
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "AutomaticCharsetEncoding ERROR", Level.SEVERE, false);
            // any output?
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "AutomaticCharsetEncoding OUTPUT", Level.INFO, false);

            // start gobblers
            outputLog.start();
            errorLog.start();

            int exitVal = proc.waitFor();

            if (exitVal != 0) {
                System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                System.exit(1);
            }
            proc.destroy();
        } catch (Exception e) {
            System.err.println(Debug.exceptionMessage("PreProcessingUtilities.AutomaticCharsetEncoding()"));
            e.printStackTrace();
            Debug.logger.log(Level.SEVERE, "", e);
        }
    }

  /**
   * Filters the text documents of a directory
   * 
   * @param inputDir
   * @param outputDir
   * @param filter
   */
  public void filterDirectory(String inputDir, String outputDir, String filter){
    try{
      Runtime rt = Runtime.getRuntime();
      String[] cmd = {
        "java",
        heapSize,
        "-cp",
        jarFile, 
        "edu.cmu.casos.automap.FilterDirectory",
        inputDir,
        outputDir,
        filter
      };

      Process proc = rt.exec(Main.quoteArray(cmd));

      Vars.process = proc;

      //  any error message?
      StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "filterDirectory ERROR", Level.SEVERE, true);

      //  any output?
      StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "filterDirectory OUTPUT", Level.INFO, true);

      //  start gobblers
      outputLog.start();
      errorLog.start();

      int exitVal = proc.waitFor();

      if(exitVal != 0){
        System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
        System.exit(1);
      }
      proc.destroy();
    }catch(Exception e){
      System.err.println(Debug.exceptionMessage("PreProcessingUtilities.filterDirectory()"));
      e.printStackTrace();
      Debug.logger.log(Level.SEVERE, "", e);
    }
  }

  /**
   * Split document into sentences
   * 
   * @param inputDir
   * @param outputDir
   */
  public void sentenceSplit(String inputDir, String outputDir){
    try{
      Runtime rt = Runtime.getRuntime();
      String[] cmd = {
        "java",
        heapSize,
        "-cp",
        jarFile + File.pathSeparator + "lib" + File.separator + "sptoolkit.jar", 
        "edu.cmu.casos.automap.SentenceSplitter",
        inputDir,
        outputDir
      };

      Process proc = rt.exec(Main.quoteArray(cmd));

      Vars.process = proc;

      // any error message?
      StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "sentenceSplit ERROR", Level.SEVERE, true);

      // any output?
      StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "sentenceSplit OUTPUT", Level.INFO, true);
      // start gobblers
      outputLog.start();
      errorLog.start();

      int exitVal = proc.waitFor();

      if(exitVal != 0){
        System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
        System.exit(1);
      }
      proc.destroy();
    }catch(Exception e){
      System.err.println(Debug.exceptionMessage("PreProcessingUtilities.sentenceSplitter()"));
      e.printStackTrace();
      Debug.logger.log(Level.SEVERE, "", e);
    }
  }

  /**
   * Searches for duplicate documents in the directory
   * 
   * @param inputDir
   * @param outputDir
   */
  public void dedupe(String inputDir, String outputDir){
    try{
      File dupText = new File(outputDir, "duplicateText");
      File log = new File(outputDir, "log");
      dupText.mkdir();
      log.mkdir();
      System.err.println(inputDir + "\" \"" + outputDir + "\" \"" + dupText.getAbsolutePath() + "\" \"" + log.getAbsolutePath() + "/dedupeLog.txt\"");
      Runtime rt = Runtime.getRuntime();

      String libs = jarFile + File.pathSeparator + "." + File.separator + "lib" + File.separator + "casosparser.jar";
      String[] cmd = {
        "java",
        heapSize,
        "-cp",
        libs, 
        "edu.cmu.casos.automap.Dedupe",
        inputDir,
        outputDir,
        dupText.getAbsolutePath(),
        log.getAbsolutePath() + File.separator + "log.txt"
      };

      Process proc = rt.exec(Main.quoteArray(cmd));

      Vars.process = proc;

      // any error message?
      StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "filterDirectory ERROR", Level.SEVERE, false);

      // any output?
      StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "filterDirectory OUTPUT", Level.INFO, false);

      // start gobblers
      outputLog.start();
      errorLog.start();

      int exitVal = proc.waitFor();

      if(exitVal != 0){
        System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
        System.exit(1);
      }
      proc.destroy();
    }catch(Exception e){
      System.err.println(Debug.exceptionMessage("PreProcessingUtilities.dedupe()"));
      e.printStackTrace();
      Debug.logger.log(Level.SEVERE, "", e);
    }
  }
  


  /**
   * Copies documents from one location to another (input dir to output dir)
   * 
   * @param inputDir
   * @param outputDir
   */
  public void savePreprocessedTexts(String inputDir, String outputDir){
    try{
      File output = new File(outputDir);
      output.mkdir();

      Runtime rt = Runtime.getRuntime();
      String libs = jarFile + File.pathSeparator + "lib" + File.separator + "am3gui.jar";
      String[] cmd = {
          "java",
          heapSize,
          "-cp",
          libs, 
          "edu.cmu.casos.gui.CopyFiles",
          inputDir,
          outputDir
      };
      
      
      Process proc = rt.exec(Main.quoteArray(cmd));

      Vars.process = proc;

      // any error message?
      StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "savePreprocessedTexts ERROR", Level.SEVERE, false);

      //  any output?
      StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "savePreprocessedTexts OUTPUT", Level.INFO, false);

      //  start gobblers
      outputLog.start();
      errorLog.start();

      int exitCode = proc.waitFor();

      if (exitCode != 0) {
          System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
          System.exit(1);
      }
      proc.destroy();
    } catch(Exception e){
        System.err.println(Debug.exceptionMessage("PreProcessingUtilities.savePreprocessedTexts()"));
        e.printStackTrace();
        Debug.logger.log(Level.SEVERE, "", e);
      }
  }
  
    /**
     * Remove character code 0x07 (bell). This character occasionally occurs in text.
     *
     * @param inputDir
     * @return false if error occurs.
     */
    public boolean removeBellCharacter(String inputDir) {
        if (inputDir == null) {
            return false;
        }

        File inDir = new File(inputDir);
        BufferedReader fin;
        BufferedWriter fout;

        File[] inputFiles = inDir.listFiles();
        if (inputFiles == null) {
            return false;
        }

        for (int i = 0; i < inputFiles.length; i++) {
            if (inputFiles[i] != null && inputFiles[i].isFile()) {
                try {
                    // replace the file contents:
                    fin = new BufferedReader(new InputStreamReader(new FileInputStream(inputFiles[i]), "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    String line = fin.readLine();
                    while (line != null) {
                        sb.append(line);
                        line = fin.readLine();
                        if (line != null) {
                            sb.append(System.getProperty("line.separator"));
                        }
                    }
                    fin.close();

                    String noBell = sb.toString();

                    fout = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(inputFiles[i]), "UTF-8"));
                    // remove the bell
                    fout.write(noBell.replaceAll("\u0007", ""));
                    fout.close();
                } catch (IOException e) {
                    System.out.println("Could not copy files: " + e.getMessage());
                    Vars.logger.log(Level.SEVERE, "", e);
                    return false;
                }
            }
        }
        return true;
    }
  
  

  public void saveIntermediateTexts(String inputDir, String outputDir){
    this.savePreprocessedTexts(inputDir, outputDir);
  }



  public static void main(String[] args){
    PreProcessingUtilities pp = new PreProcessingUtilities();
    pp.whiteOutSym(".\\test\\texts", ".\\test\\output1");
  }

}
