/*
 * Trains a conditional random field sequence labeller from text folders named in a settings
 * script, saves the model, its features and the label coding, then reloads them and scores the
 * held-out folder. The constructor reads the script into the shared static settings, runs
 * trainAndExecuteCrf between startLogging and stopLogging, and on success renames the script.
 * Training data is every subfolder of the base folder except the held-out one, which is why
 * validationDirectory is read before getTrainingBucketDirectories runs. Precision, recall and
 * F-measure for four comparison patterns go to a results file, the log and the console.
 */
package edu.cmu.casos.rex;

import edu.cmu.casos.automap.PosTextDataTokenizer;

import iitb2.CRF.CRF;
import iitb2.CRF.Feature;
import iitb2.Model.FeatureGenImpl;
import iitb2.Utils.Options;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

public class RexTextToolModelSaveVersion {

 /**
  * Trained model, replaced once with iteration settings before training; the evaluation later uses
  * a separate copy read back from disk.
  */
 CRF crfModel; 
 /**
  * Feature generator built from the training iterator; it is written to featuresFile and shares
  * its state count with crfModel.
  */
 FeatureGenImpl featureGen;
 
 /**
  * Matched exactly against subfolder names; an empty value matches no folder, so every subfolder
  * goes to training.
  */
 public String validationDirectory = ""; // name of the held-out validation subfolder
 /**
  * Passed unchanged to the data iterator and to each validation sequence so training and
  * evaluation read labels the same way.
  */
 public short analysisMethod = 0; // 0 boundary; 1 class label; 2 both
 
 
 public static final short ANALYSIS_METHOD_PREDICT_BOUNDARY=0;
 public static final short ANALYSIS_METHOD_PREDICT_CLASS_LABEL=1;
 public static final short ANALYSIS_METHOD_PREDICT_BOUNDARY_AND_CLASS_LABEL=2;
 /**
  * Static, so each constructor replaces the settings seen by every instance and by the helper
  * methods that log through it.
  */
 public static RexSettings rexSettings;
  
 
  /**
   * With no arguments a built-in script path is used; otherwise the arguments are joined with
   * single spaces so a path split at its spaces is rebuilt, e.g. {"my","script.txt"} becomes "my
   * script.txt".
   */
  public static void main(String[] args){    
    if (args.length==0){
      System.out.println("RexTextTool.main() no arguments ");
     new RexTextToolModelSaveVersion("C:/Users/Alex Sample/Desktop/CRF_project/b_script1.txt");
    } else{
      // The trailing space added after the last argument is removed by trim below.
      StringBuffer sb = new StringBuffer();
      for (String s:args){
        sb.append(s+" ");
        
      }
      String scriptFile = sb.toString().trim();
      System.out.println("RexTextTool.main() scriptFile: "+scriptFile);
      new RexTextToolModelSaveVersion(scriptFile);
      
    }
  }
 
  
  
  /**
   * Runs the whole job for one script file; trainAndExecuteCrf ends the process on any error, so
   * the rename below is reached only after a run that finished.
   */
  public RexTextToolModelSaveVersion(String scriptFile){
    rexSettings = new RexSettings(scriptFile);
    // Logging must start before training because trainAndExecuteCrf and
    // getTrainingBucketDirectories write to the log through rexSettings.
    rexSettings.startLogging(rexSettings.getSetting("logFile"));
    this.trainAndExecuteCrf();
    rexSettings.stopLogging();
    try{
      //rename the script 
      File f = new File(scriptFile);
      // Renames in the same folder with a "completed-" prefix, e.g. run1.txt becomes
      // completed-run1.txt; the boolean result of renameTo is not checked.
      if (f.exists()){
        f.renameTo(new File(f.getParentFile(),  "completed-"+f.getName())); 
      }
    } catch (Exception e){
        System.out.println(this.getClass().getName()+".RexTextTool() error: "+e);
        e.printStackTrace();
        System.exit(1);
    }
  }
  
  /**
   * Same sequence as the script constructor but with a fixed script path and no rename afterwards.
   */
  public RexTextToolModelSaveVersion(){ 
    rexSettings = new RexSettings("C:/Users/asample/workspace/rex/data/scripts/autoscripts/script-0--2011-09-17 19-33-58-.txt");
    rexSettings.startLogging(rexSettings.getSetting("logFile"));
    this.trainAndExecuteCrf();
    rexSettings.stopLogging();
  }
 
  /**
   * Runs training and evaluation in one pass; any exception prints its trace and ends the process
   * with status 1, so no partial result is returned to the caller.
   */
  public void trainAndExecuteCrf(){
    try{
      long startTime = System.currentTimeMillis();
        Hashtable<String, String> htThes = new Hashtable<String, String>();
        // Set before the bucket directories are listed because getTrainingBucketDirectories
        // excludes the folder with this name.
        validationDirectory = rexSettings.getSetting("heldoutSetFolderName").trim();
        

         // initialize iterator
        Vector<String> vTrainingDataDirs = this.getTrainingBucketDirectories(rexSettings.getSetting("trainingDataBaseDir")); // related to cross validation scheme, this is just the training set
        System.out.println(this.getClass().getName()+".RexTextTool() vTrainingDataDirs: "+vTrainingDataDirs);
        rexSettings.logAction(this.getClass().getName()+".RexTextTool() vTrainingDataDirs: "+vTrainingDataDirs);
      // default is predict boundary
      if (rexSettings.getSetting("analysisMethod").equals("0")) analysisMethod = ANALYSIS_METHOD_PREDICT_BOUNDARY;
      // Only the exact strings "0", "1" and "2" change the field; any other value keeps its
      // current value, which starts at 0.
      if (rexSettings.getSetting("analysisMethod").equals("1")) analysisMethod = ANALYSIS_METHOD_PREDICT_CLASS_LABEL;
      if (rexSettings.getSetting("analysisMethod").equals("2")) analysisMethod = ANALYSIS_METHOD_PREDICT_BOUNDARY_AND_CLASS_LABEL;
      // Writes the training sequences as CRF input text, one getCrfInput line at a time, before
      // any tagging is applied.
      FileWriter fwCrfInput = new FileWriter(rexSettings.getSetting("crfInputValidationFile"));
      PrintWriter pwCrfInput = new PrintWriter(fwCrfInput);
      // The iterator loads the training folders now; loading also fills the static
      // TextElement.htLabels used below for the label count.
      RexTextDataIter iter = new RexTextDataIter(vTrainingDataDirs, htThes, analysisMethod);
      
      Vector<RexTextDataSequence> vCrfInput = iter.getDataSequenceCrfInput();

      for (RexTextDataSequence rds:vCrfInput){
        Vector<String> vCrfInputDS = rds.getCrfInput();     
        for (String s:vCrfInputDS){
          
          pwCrfInput.println(s);
          
        }
      }
      pwCrfInput.close();
      fwCrfInput.close();
      
      // -1 is kept for both methods when posTagging matches neither known value; the aggregated
      // set gives (1, 0) and the PTB set gives (0, 1).
      int posTaggingMethod1 = -1;
      int posTaggingMethod2 = -1;

      PosTextDataTokenizer ptdt = new PosTextDataTokenizer("C:/myMind/code/temp/learntModels/posModel/");
      
      if (rexSettings.getSetting("posTagging").equals("POS_TAGGING_AGGREGATED_SET")){
        posTaggingMethod1 = 1;
        posTaggingMethod2 = 0;
      } else if (rexSettings.getSetting("posTagging").equals("POS_TAGGING_PTB_SET")){
        posTaggingMethod1 = 0;
        posTaggingMethod2 = 1;
      }
      // Tagging has to happen before featureGen.train and crfModel.train so the features see the
      // tagged columns.
      iter.applyPosTaggerToTexts(ptdt, posTaggingMethod1); // apply pos tagging to col 2 if this option is true  
      iter.applyPosTaggerToTexts2(ptdt, posTaggingMethod2); // apply pos tagging to col 3 if this option is true
      
      // RexTextDataSequence.counter is a static count printed for monitoring only.
      System.out.println(this.getClass().getName()+".RexTextTool() RexTextDataSequence counter: "+RexTextDataSequence.counter);

      // train crf
      
      //NumClasses chosen
      int nlabels = TextElement.htLabels.size();
      
      // initialize feature generator
      featureGen = new FeatureGenImpl("naive", nlabels);
      // construct CRF object
      crfModel = new CRF(featureGen.numStates(), featureGen, new Options());
      // scan features from training data
      System.out.println(this.getClass().getName()+".RexTextTool() featureGen.numFeatures()01: "+featureGen.numFeatures());
      // The count is logged before and after featureGen.train so the number of features found in
      // the training data can be compared.
      rexSettings.logAction(this.getClass().getName()+".RexTextTool() featureGen.numFeatures()01: "+featureGen.numFeatures());

      // Scans the training data to build the feature set; this must come before the CRF is built
      // with featureGen.numStates below.
      featureGen.train(iter);
      
      System.out.println(this.getClass().getName()+".RexTextTool() featureGen.numFeatures()02: "+featureGen.numFeatures());
      rexSettings.logAction(this.getClass().getName()+".RexTextTool() featureGen.numFeatures()02: "+featureGen.numFeatures());
      
      featureGen.printStats();
      rexSettings.logAction("feature getStats:"+featureGen.getStats());
      
      // Walks the generator's features once to log the class of each.
      while (featureGen.hasNext()){
        Feature f = featureGen.next();
        System.out.println(this.getClass().getName()+".RexTextTool() f.getClass().getName(): "+f.getClass().getName());
        rexSettings.logAction(this.getClass().getName()+".RexTextTool() f.getClass().getName(): "+f.getClass().getName());

      }
     
      // A fresh Options carries maxIters from the script; the CRF made with default options above
      // is replaced by this one.
      Options options1 = new Options();
      options1.setProperty("maxIters",rexSettings.getSetting("maxIters"));
      // construct CRF object
      crfModel = new CRF(featureGen.numStates(), featureGen, options1);
        
      // Learns the weights over the same iterator that built the features.
      crfModel.train(iter);

      //store the crf label coding
      this.saveCoding(rexSettings.getSetting("coding"));
      //save CRF 
      File d = new File(rexSettings.getSetting("modelFile"));
      // getParentFile is null for a bare file name, hence the null check before creating the model
      // folder.
      d = d.getParentFile();
      if (d != null && !d.exists()) d.mkdirs();
      crfModel.write(rexSettings.getSetting("modelFile"));
      //save feature gen
      d = new File(rexSettings.getSetting("featuresFile"));
      d = d.getParentFile();
      // Same folder creation as for the model file, applied to the features file.
      if (d != null && !d.exists()) d.mkdirs();
      featureGen.write(rexSettings.getSetting("featuresFile"));

      //apply
      //recreate the model    

      Hashtable<String, String> htNumberOracleConversionBoundary = this.getNumberOracle(rexSettings.getSetting("coding"));
      // The label count for reloading comes from the coding file just saved, so it equals the
      // number of distinct numbers in that file.
      int nlabelsBoundary = htNumberOracleConversionBoundary.size();
      //naive is fixed in this script, no other option needed
      FeatureGenImpl featureGenBoundary = new FeatureGenImpl("naive", nlabelsBoundary);
      // Reading the saved features and model into new objects means the evaluation runs on what
      // was written to disk, not on the objects in memory.
      featureGenBoundary.read(rexSettings.getSetting("featuresFile"));
      Options options2 = new Options();
      CRF crfModelBoundary = new CRF(featureGenBoundary.numStates(), featureGenBoundary, options2);
      crfModelBoundary.read(rexSettings.getSetting("modelFile")); // dir and file of the crf model

      File f = new File(rexSettings.getSetting("resultsFile"));
      FileOutputStream fos = new FileOutputStream(f);
      PrintStream ps = new PrintStream(fos);

        System.out.println(this.getClass().getName()+".RexTextTool() rexSettings.getSetting(heldoutSetFolderName): "+rexSettings.getSetting("heldoutSetFolderName"));
        rexSettings.logAction(this.getClass().getName()+".RexTextTool() rexSettings.getSetting(heldoutSetFolderName): "+rexSettings.getSetting("heldoutSetFolderName"));
        // The held-out folder is looked up under the training base folder by name.
        File validationDir = new File(rexSettings.getSetting("trainingDataBaseDir") + "/" + this.validationDirectory);
        System.out.println(this.getClass().getName()+".RexTextTool() validationDirectory: "+validationDir.getAbsolutePath()+" exists:"+validationDir.exists());
        rexSettings.logAction(this.getClass().getName()+".RexTextTool() validationDirectory: "+validationDir.getAbsolutePath()+" exists:"+validationDir.exists());
              // listFiles returns null when the folder does not exist, and the loop below then
              // throws, which the catch turns into an exit.
              File[] fs = validationDir.listFiles();
              int numberOfCorrectPredictionsCaseXXX = 0;
              int numberOfCorrectPredictionsCaseX0X = 0;
              int numberOfCorrectPredictionsCaseXX0 = 0;
              int numberOfCorrectPredictionsCaseX00 = 0;
              int numberElementsInKey = 0;
              int numberOfResponses = 0;


              // Each file in the held-out folder becomes one sequence that is tagged, labelled by
              // the model, written out and scored.
              for (File validationFile:fs){
          // create data objects for the actual CRF application round
          RexTextDataSequence rds = new RexTextDataSequence(validationFile, htThes, analysisMethod);
          // Uses the same first tagging method as training, and runs before apply so the model
          // sees the same columns it was trained on.
          rds.posTagSequence(ptdt, posTaggingMethod1);


          


          // Fills each element of the sequence with the predicted labels.
          crfModelBoundary.apply(rds);

          // The second tagging method is applied only after prediction, so it affects the written
          // rows and the scores but not the model input.
          rds.posTagSequence2(ptdt, posTaggingMethod2);


            // print result to file
            for (int i=0;i<rds.length();i++){
              // Each element's tabString becomes one line of the results file.
              ps.print(rds.vContent.get(i).tabString());
              ps.print("\n");
                        
            }
          
          // The case names used in the report mirror these arrays, with X for true and 0 for
          // false; counts are summed over all validation files.
          boolean[] comparisonPattern1 = {true, true, true};
          numberOfCorrectPredictionsCaseXXX = numberOfCorrectPredictionsCaseXXX+rds.getNumberOfCorrectlyIdentifiedElements(comparisonPattern1);
          boolean[] comparisonPattern2 = {true, false, true};
          numberOfCorrectPredictionsCaseX0X = numberOfCorrectPredictionsCaseX0X+rds.getNumberOfCorrectlyIdentifiedElements(comparisonPattern2);
          boolean[] comparisonPattern3 = {true, true, false};
          numberOfCorrectPredictionsCaseXX0 = numberOfCorrectPredictionsCaseXX0+rds.getNumberOfCorrectlyIdentifiedElements(comparisonPattern3);
          boolean[] comparisonPattern4 = {true, false, false};
          numberOfCorrectPredictionsCaseX00 = numberOfCorrectPredictionsCaseX00+rds.getNumberOfCorrectlyIdentifiedElements(comparisonPattern4);
          
            
          // Key and response totals do not depend on the pattern, so all four cases share the same
          // denominators.
          numberElementsInKey = numberElementsInKey + rds.getNumberOfElementsInOrgDataSet();
          numberOfResponses = numberOfResponses + rds.getNumberOfInferredElements();
          
        }
        // Each of the four blocks prints the summed correct count, key and response totals, then
        // precision, recall and F from the helpers below.
        ps.print("\n\n");
        ps.println("case 1 XXX");
        ps.println("numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseXXX);
        ps.println("numberElementsInData:\t"+numberElementsInKey);
        ps.println("numberOfResponses:\t"+numberOfResponses);
        ps.println("precision:\t"+this.getPrecision(numberOfCorrectPredictionsCaseXXX,numberOfResponses));
        ps.println("recall:\t"+this.getRecall(numberOfCorrectPredictionsCaseXXX,numberElementsInKey));
        ps.println("f:\t"+this.getFmeasure(numberOfCorrectPredictionsCaseXXX,numberElementsInKey,numberOfResponses));
        
        
        ps.print("\n\n");
        ps.println("case 2 X0X");
        ps.println("numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseX0X);
        ps.println("numberElementsInData:\t"+numberElementsInKey);
        ps.println("numberOfResponses:\t"+numberOfResponses);
        ps.println("precision:\t"+this.getPrecision(numberOfCorrectPredictionsCaseX0X,numberOfResponses));
        ps.println("recall:\t"+this.getRecall(numberOfCorrectPredictionsCaseX0X,numberElementsInKey));
        ps.println("f:\t"+this.getFmeasure(numberOfCorrectPredictionsCaseX0X,numberElementsInKey,numberOfResponses));
        
        ps.print("\n\n");
        ps.println("case 3 XX0");
        ps.println("numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseXX0);
        ps.println("numberElementsInData:\t"+numberElementsInKey);
        ps.println("numberOfResponses:\t"+numberOfResponses);
        ps.println("precision:\t"+this.getPrecision(numberOfCorrectPredictionsCaseXX0,numberOfResponses));
        ps.println("recall:\t"+this.getRecall(numberOfCorrectPredictionsCaseXX0,numberElementsInKey));
        ps.println("f:\t"+this.getFmeasure(numberOfCorrectPredictionsCaseXX0,numberElementsInKey,numberOfResponses));
        
        ps.print("\n\n");
        ps.println("case 4 X00");
        ps.println("numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseX00);
        ps.println("numberElementsInData:\t"+numberElementsInKey);
        ps.println("numberOfResponses:\t"+numberOfResponses);
        ps.println("precision:\t"+this.getPrecision(numberOfCorrectPredictionsCaseX00,numberOfResponses));
        ps.println("recall:\t"+this.getRecall(numberOfCorrectPredictionsCaseX00,numberElementsInKey));
        ps.println("f:\t"+this.getFmeasure(numberOfCorrectPredictionsCaseX00,numberElementsInKey,numberOfResponses));
        long endTime = System.currentTimeMillis();
        // Integer division gives whole minutes, dropping the rest, e.g. 150000 ms gives 2.
        long diffInMin = (endTime-startTime)/(1000*60);
        ps.println("time: "+diffInMin);
        // Closing the stream flushes the report; the console below repeats only case 1 while the
        // log repeats all four.
        ps.close();
        fos.close();
        
      System.out.println("case 1 XXX");
      System.out.println("numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseXXX);
      System.out.println("numberElementsInData:\t"+numberElementsInKey);
      System.out.println("numberOfResponses:\t"+numberOfResponses);
      System.out.println("precision:\t"+this.getPrecision(numberOfCorrectPredictionsCaseXXX,numberOfResponses));
      System.out.println("recall:\t"+this.getRecall(numberOfCorrectPredictionsCaseXXX,numberElementsInKey));
      System.out.println("f:\t"+this.getFmeasure(numberOfCorrectPredictionsCaseXXX,numberElementsInKey,numberOfResponses));


      // The log receives the same four blocks as the results file plus the elapsed minutes.
      rexSettings.logAction("\n\n");
      rexSettings.logAction("case 1 XXX");
      rexSettings.logAction("numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseXXX);
      rexSettings.logAction("numberElementsInData:\t"+numberElementsInKey);
      rexSettings.logAction("numberOfResponses:\t"+numberOfResponses);
      rexSettings.logAction("precision:\t"+this.getPrecision(numberOfCorrectPredictionsCaseXXX,numberOfResponses));
      rexSettings.logAction("recall:\t"+this.getRecall(numberOfCorrectPredictionsCaseXXX,numberElementsInKey));
      rexSettings.logAction("f:\t"+this.getFmeasure(numberOfCorrectPredictionsCaseXXX,numberElementsInKey,numberOfResponses));
        
        
      rexSettings.logAction("\n\n");
      rexSettings.logAction("case 2 X0X");
      rexSettings.logAction("numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseX0X);
      rexSettings.logAction("numberElementsInData:\t"+numberElementsInKey);
      rexSettings.logAction("numberOfResponses:\t"+numberOfResponses);
      rexSettings.logAction("precision:\t"+this.getPrecision(numberOfCorrectPredictionsCaseX0X,numberOfResponses));
      rexSettings.logAction("recall:\t"+this.getRecall(numberOfCorrectPredictionsCaseX0X,numberElementsInKey));
      rexSettings.logAction("f:\t"+this.getFmeasure(numberOfCorrectPredictionsCaseX0X,numberElementsInKey,numberOfResponses));
        
      rexSettings.logAction("\n\n");
      rexSettings.logAction("case 3 XX0");
      rexSettings.logAction("numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseXX0);
      rexSettings.logAction("numberElementsInData:\t"+numberElementsInKey);
      rexSettings.logAction("numberOfResponses:\t"+numberOfResponses);
      rexSettings.logAction("precision:\t"+this.getPrecision(numberOfCorrectPredictionsCaseXX0,numberOfResponses));
      rexSettings.logAction("recall:\t"+this.getRecall(numberOfCorrectPredictionsCaseXX0,numberElementsInKey));
      rexSettings.logAction("f:\t"+this.getFmeasure(numberOfCorrectPredictionsCaseXX0,numberElementsInKey,numberOfResponses));
        
      rexSettings.logAction("\n\n");
      rexSettings.logAction("case 4 X00");
      rexSettings.logAction("numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseX00);
      rexSettings.logAction("numberElementsInData:\t"+numberElementsInKey);
      rexSettings.logAction("numberOfResponses:\t"+numberOfResponses);
      rexSettings.logAction("precision:\t"+this.getPrecision(numberOfCorrectPredictionsCaseX00,numberOfResponses));
      rexSettings.logAction("recall:\t"+this.getRecall(numberOfCorrectPredictionsCaseX00,numberElementsInKey));
      rexSettings.logAction("f:\t"+this.getFmeasure(numberOfCorrectPredictionsCaseX00,numberElementsInKey,numberOfResponses));
      
      rexSettings.logAction("time: "+diffInMin);
      System.out.println("time: "+diffInMin);

    } catch (Exception e){
      System.out.println(this.getClass().getName()+".RexTextTool() error: "+e);
      e.printStackTrace();
      System.exit(1);
    }
  }
  
  /**
   * Loads a single folder only for the side effect of filling TextElement.htLabels, then prints
   * every label key in Hashtable order, which is unspecified.
   */
  public void createListOfUniqueLabels(String sDir){
    try{
      Vector<String> vDir = new Vector<String>();
      vDir.add(sDir);
      Hashtable<String, String> htThesaurus  = new Hashtable<String, String>();
      // loading the data fills TextElement.htLabels
      new RexTextDataIter(vDir, htThesaurus, this.analysisMethod);
      for (String s:TextElement.htLabels.keySet()){
        System.out.println(s);
      }
    } catch (Exception e){
        System.out.println(this.getClass().getName()+".createListOfUniqueLabels() error: "+e);
        e.printStackTrace();
        System.exit(1);
    }
  }
  
  /**
   * Rewrites each .xml file in a fixed folder, replacing each doubled "&amp;amp;" with "&amp;";
   * other files are skipped.
   */
  public void fixFiles(){
    try{
      File dir = new File("C:\\Documents and Settings\\asample\\workspace\\rex\\data\\datasets\\sandbox\\working setBBNCatFixedContactNoAddress&Fix\\5");
      File[] fs = dir.listFiles();
      for (int i=0;i<fs.length;i++){
        if (!fs[i].getName().endsWith(".xml")) continue;
        FileReader fr = new FileReader(fs[i]);
        LineNumberReader lnr = new LineNumberReader(fr);
        String line;
        // Cutting the last three characters keeps the dot, so a.xml is written as a.fixed.xml next
        // to the input, leaving the input unchanged.
        String newName = fs[i].getName().substring(0, fs[i].getName().length()-3)+"fixed.xml";
        FileWriter fw = new FileWriter(fs[i].getParent()+"\\"+newName);
        PrintWriter pw = new PrintWriter(fw);
        while((line=lnr.readLine())!=null){
          // replaceAll takes a regular expression, but neither & nor ; is special in one, so the
          // text is matched literally.
          line = line.replaceAll("&amp;amp;", "&amp;");
          pw.println(line);
        }
        pw.close();
        fw.close();
        lnr.close();
        fr.close();
        
        
      }
    } catch (Exception e){
        System.out.println(this.getClass().getName()+".createListOfUniqueLabels() error: "+e);
        e.printStackTrace();
        System.exit(1);
    }
  }
  
  /**
   * Writes every labelled sequence found in the files of one folder to outputfile, one per line;
   * subfolders are skipped.
   */
  public void createLabelExampleList(String dir, String outputfile){
    try{
      File directory = new File(dir);
      // The output file is created before the folder is checked, so a missing folder still leaves
      // an empty output file.
      FileWriter fw = new FileWriter(outputfile);
      PrintWriter pw = new PrintWriter(fw);
      if (directory.exists() && directory.isDirectory()){
        File fs[] = directory.listFiles();
        int counter = 1;
        for (File f:fs){
          // The progress count starts at 1 and counts every entry, including subfolders that are
          // then skipped.
          System.out.println(this.getClass().getName()+".RexTextDataInter() loading: "+(counter++)+"/"+fs.length+"  "+f.getName());
          if (f.isFile()){
            for (String s:RexTextDataSequence.getLabeledSequences(f)){
              pw.println(s);
            }
          }
        }
      } else {
        System.out.println(this.getClass().getName()+".RexTextDataInter() error: directory "+directory.getAbsolutePath()+" does not exist.");
      }
      pw.close();
      fw.close();
    } catch (Exception e){
        System.out.println(this.getClass().getName()+".createLabelExampleList() error: "+e);
        e.printStackTrace();
        System.exit(1);
    }
  }
  
  /**
   * Reads tab-separated pairs into a map from the left part to the trimmed right part; blank lines
   * are skipped and a repeated key keeps its last value.
   */
  public static Hashtable<String, String> getThesaurusFromFile(String file){
    Hashtable<String, String> ht = new Hashtable<String, String>();
    try{
      FileReader fr = new FileReader(file);
      LineNumberReader lnr = new LineNumberReader(fr);
      String line;
      while ((line=lnr.readLine())!=null){
        line = line.trim();
        if (line.length()>0){
          // A non-empty line without a tab gives -1 here, so substring throws and the catch ends
          // the process.
          int pos = line.indexOf("\t");
          String partA = line.substring(0,pos).trim();
          String partB = line.substring(pos,line.length()).trim();
          ht.put(partA, partB);
        }


      }
      lnr.close();
      fr.close();
    } catch (Exception e){
      System.out.println("RexTextTool.getThesaurusFromFile() error: "+e);
      System.out.println("RexTextTool.getThesaurusFromFile() file: "+file);
      e.printStackTrace();
      System.exit(1);
    }
    return ht;
  }
  /**
   * Returns the absolute paths of all subfolders of baseDir except the one named by
   * validationDirectory; plain files are ignored. A missing baseDir makes listFiles return null,
   * and the loop then throws into the catch.
   */
  public Vector<String> getTrainingBucketDirectories(String baseDir){
    Vector<String> v = new Vector<String>();
    try{
      File dir = new File(baseDir);
      File[] fs = dir.listFiles();
      int counter = 0;
      
      System.out.println(this.getClass().getName()+".getTrainingBucketDirectories() this.validationDirectory: "+this.validationDirectory);
      rexSettings.logAction(this.getClass().getName()+".getTrainingBucketDirectories() this.validationDirectory: "+this.validationDirectory);

      for (File f:fs){
        if (f.isDirectory()){
          if (!f.getName().equals(this.validationDirectory)){
            v.add(f.getAbsolutePath());
            System.out.println(this.getClass().getName()+".getTrainingBucketDirectories() file put in training bucket: "+f.getName());
            rexSettings.logAction(this.getClass().getName()+".getTrainingBucketDirectories() file put in training bucket: "+f.getName());
          } else {
            System.out.println(this.getClass().getName()+".getTrainingBucketDirectories() file put in validation bucket: "+f.getName());
            rexSettings.logAction(this.getClass().getName()+".getTrainingBucketDirectories() file put in validation bucket: "+f.getName());
          }
          counter++;
        }
      }
    } catch (Exception e){
        System.out.println(this.getClass().getName()+".getTrainingBucketDirectories() error: "+e);
        e.printStackTrace();
        System.exit(1);
    }
    return v;
  }

  /**
   * Writes the ground-truth rows of each held-out file, read with a fixed label thesaurus, without
   * applying any model, so they can be compared with the results file.
   */
  public void exportValidationNerGroundTruth(){
    try{
        Hashtable<String, String> htThes = getThesaurusFromFile("/labelThesaurus NER 2 labels.txt");
        File f = new File("/nerGroundTruth.txt");
        FileOutputStream fos = new FileOutputStream(f);
        PrintStream ps = new PrintStream(fos);
      File validationDirectory = new File("/working set/"+this.validationDirectory);
      File[] fs = validationDirectory.listFiles();
      for (File validationFile:fs){
        RexTextDataSequence rds = new RexTextDataSequence(validationFile, htThes, analysisMethod);

       // print result to file
        for (int i=0;i<rds.length();i++){
          ps.print(rds.vContent.get(i).tabString());
          ps.print("\n");


        }
      }
        ps.close();
        fos.close();
    } catch (Exception e){
        System.out.println(this.getClass().getName()+".exportValidationNerGroundTruth() error: "+e);
        e.printStackTrace();
        System.exit(1);
    }    
  
  
  
  }
 
  /**
   * Writes one line per label as "label<TAB>value" from TextElement.htLabels; getNumberOracle
   * reads this file back with the columns reversed.
   */
  private void saveCoding(String fName) {
      try {
        
          if (TextElement.htLabels != null) {
              FileWriter fw = new FileWriter(fName);
              PrintWriter pw = new PrintWriter(fw);
              for (String s:TextElement.htLabels.keySet()){
                pw.println(s+"\t"+TextElement.htLabels.get(s));
              }
              pw.close();
              fw.close();
          }
      } catch (Exception e) {
        System.out.println(this.getClass().getName()+".saveCoding() error:"+e);
        e.printStackTrace();
        System.exit(1);
      }
  }
 
/**
 * When numberElementsInKey is 0, float division gives NaN for 0/0 and Infinity otherwise instead
 * of throwing.
 */
public float getRecall(int numberOfCorrectPredictions, int numberElementsInKey){
  return ((float)numberOfCorrectPredictions/(float)numberElementsInKey);
  
}
 
/**
 * Response count 0 behaves as in getRecall: NaN or Infinity, no exception.
 */
public float getPrecision(int numberOfCorrectPredictions, int numberOfResponses){

  return ((float)numberOfCorrectPredictions/(float)numberOfResponses);
  
}
/**
 * Harmonic mean of precision and recall, rp/((r+p)/2); e.g. r=0.5 and p=1.0 give 0.5/0.75 = 0.667.
 * A NaN in either input carries through to the result.
 */
public float getFmeasure(int numberOfCorrectPredictions, int numberElementsInKey, int numberOfResponses){
  float r = this.getRecall(numberOfCorrectPredictions, numberElementsInKey);
  float p = this.getPrecision(numberOfCorrectPredictions, numberOfResponses);
  float f = (r*p)/(0.5f*(r+p));
  return f;
  
}
/**
 * Reads the coding file into a map from its second column to its first; lines without exactly two
 * tab-separated fields are skipped, and a repeated second column keeps the last label, which
 * shrinks the count used as nlabelsBoundary.
 */
public Hashtable<String, String> getNumberOracle(String filename){
  Hashtable<String, String> ht = new Hashtable<String, String>();
  try{
    FileReader fr = new FileReader(filename);
    LineNumberReader lnr = new LineNumberReader(fr);
    String line;
    while ((line=lnr.readLine())!=null){
      line = line.trim();
      if (line.length()>0){
        String[] lineInOracle = line.split("\t");
        if (lineInOracle.length==2) ht.put(lineInOracle[1].trim(), lineInOracle[0].trim());
      }
      
      
      
    }
    lnr.close();
    fr.close();
  } catch (Exception e){
      System.out.println(this.getClass().getName()+".getNumberOracle() error: "+e);
      e.printStackTrace();
      System.exit(1);
  }

  
  return ht;
}
  
}
