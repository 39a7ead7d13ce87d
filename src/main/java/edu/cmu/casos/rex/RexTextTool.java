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

/**
 * Main class for REX tool.
 * REX - relation and entity extraction. REX is a basic tool for entity mining (from unstructured text)
 * based on conditional random fields, using the iitb CRF implementation.
 * <p>
 * The tool reads labeled training documents from the sub-folders of a base directory (one sub-folder
 * is held out for validation), trains a CRF model, saves coding, features and model to disk,
 * applies the model to the held out set and reports precision, recall and f-measure.
 */
public class RexTextTool{
	CRF crfModel;
	FeatureGenImpl featureGen;
	
	public String validationDirectory = "";
	//0: s, 1: h, 2: both
	public short analysisMethod=0;
	public static final short ANALYSIS_METHOD_PREDICT_BOUNDARY=0;
	public static final short ANALYSIS_METHOD_PREDICT_CLASS_LABEL=1;
	public static final short ANALYSIS_METHOD_PREDICT_BOUNDARY_AND_CLASS_LABEL=2;

	public static RexSettings rexSettings;
	
	public static void main(String[] args){
		if ( args.length==0 ){
			System.out.println("RexTextTool.main() no arguments ");
			new RexTextTool();
		} else {
			StringBuffer sb = new StringBuffer();
			// All arguments are joined with a space, so a script path containing spaces can be
			// passed unquoted.
			for ( String s : args ){
				sb.append(s+" ");
			}
			String scriptFile = sb.toString().trim();
			System.out.println("RexTextTool.main() scriptFile: "+scriptFile);
			new RexTextTool(scriptFile);
		}
	}
	
	/**
	 * Constructor with script file as input
	 * @param scriptFile
	 */
	public RexTextTool( String scriptFile ){
		rexSettings = new RexSettings( scriptFile );
		rexSettings.startLogging( rexSettings.getSetting("logFile") );
		trainAndExecuteCrf(  );
		rexSettings.stopLogging();
		//mark the script as completed by renaming it
		try{
			File f = new File( scriptFile );
			if ( f.exists() ){
				f.renameTo( new File(f.getParentFile(), "completed-"+f.getName()) );
			}
		}catch (Exception e){
			System.out.println( getClass().getName()+".RexTextTool() error: "+e );
			e.printStackTrace();
			System.exit(1);
		}
	}//eof constructor
	
	/**
	 * constructor for training the tool with the default script file
	 */
	public RexTextTool( ){
		//settings that are required for any process, need to run that before any other stuff
		rexSettings = new RexSettings("C:/Users/rexuser/workspace/rex/data/scripts/autoscripts/script-0--2011-09-17 19-33-58-.txt");
		rexSettings.startLogging( rexSettings.getSetting("logFile") );
		trainAndExecuteCrf(  );
		rexSettings.stopLogging();
	}
	
	
	
	
	/**
	 * do all needed recalculation, build the CRF model and save the CRF model to disk.
	 * this is equivalent to "training" - as in any other machine learning tool.
	 * Afterwards the model is applied to the held out set and evaluated.
	 */
	public void trainAndExecuteCrf(  ){
  	try{
  		long startTime = System.currentTimeMillis();
  		
  		//load thesaurus for mapping relation indicators to relation type names
  		Hashtable<String,String> htThes = getThesaurusFromFile( rexSettings.getSetting("categoryMappingThesaurus") );
  		//name of the subfolder with the documents of the held out dataset
 		validationDirectory = rexSettings.getSetting("heldoutSetFolderName").trim();
  		
  		//many datasets in at least 1 root directory with folders for each data set
			//what is the base location from which the sub-folders are read?
			Vector<String> vTrainingDataDirs = getTrainingBucketDirectories( rexSettings.getSetting("trainingDataBaseDir") );
			System.out.println( getClass().getName()+".RexTextTool() vTrainingDataDirs: "+vTrainingDataDirs );
			rexSettings.logAction(getClass().getName()+".RexTextTool() vTrainingDataDirs: "+vTrainingDataDirs);
  		
  		//0: s, 1: h, 2: both
  		if ( rexSettings.getSetting("analysisMethod").equals( "0" ))
  			analysisMethod=ANALYSIS_METHOD_PREDICT_BOUNDARY;
  		if ( rexSettings.getSetting("analysisMethod").equals( "1" ))
  			analysisMethod=ANALYSIS_METHOD_PREDICT_CLASS_LABEL;
  		if ( rexSettings.getSetting("analysisMethod").equals( "2" ))
  			analysisMethod=ANALYSIS_METHOD_PREDICT_BOUNDARY_AND_CLASS_LABEL;
  		//save data used by CRF package
      FileWriter fwCrfInput = new FileWriter(rexSettings.getSetting("crfInputValidationFile"));
      PrintWriter pwCrfInput = new PrintWriter(fwCrfInput);
      //read training data in
			RexTextDataIter iter = new RexTextDataIter( vTrainingDataDirs, htThes, analysisMethod );
			//write CRF input so we can cross-check it
			Vector<RexTextDataSequence> vCrfInput= iter.getDataSequenceCrfInput();

			for( RexTextDataSequence rds : vCrfInput ){
				for ( String s :  rds.getCrfInput() ){
					pwCrfInput.println(s);
				}
			}
			pwCrfInput.close();
			fwCrfInput.close();
			

			
			// The two methods are set as a pair: aggregated set gives (1,0), PTB set gives (0,1).
			// Any other posTagging value leaves both at -1, and that value is passed on to both
			// tagging passes.
			int posTaggingMethod1=-1, posTaggingMethod2=-1;
			PosTextDataTokenizer ptdt = new PosTextDataTokenizer( "C:/myMind/code/temp/learntModels/posModel/" );
			if ( rexSettings.getSetting("posTagging").equals("POS_TAGGING_AGGREGATED_SET") ){
				posTaggingMethod1=1;
				posTaggingMethod2=0;
			}else if ( rexSettings.getSetting("posTagging").equals("POS_TAGGING_PTB_SET") ){
				posTaggingMethod1=0;
				posTaggingMethod2=1;
			}
			
			
			
			iter.applyPosTaggerToTexts( ptdt, posTaggingMethod1 );
			iter.applyPosTaggerToTexts2( ptdt, posTaggingMethod2 );
			

				
			System.out.println( getClass().getName()+".RexTextTool() RexTextDataSequence counter: "+RexTextDataSequence.counter );
			
			
			
			// The label count comes from the static TextElement.htLabels, which is filled as a
			// side effect of building RexTextDataIter above, so this line must stay after the
			// iterator is created. The same static table is written out by saveCoding later.
			int nlabels = TextElement.htLabels.size();
			featureGen = new FeatureGenImpl("naive", nlabels);
	  	crfModel = new CRF(featureGen.numStates(), featureGen, new Options());
	  	System.out.println( getClass().getName()+".RexTextTool() featureGen.numFeatures()01: "+featureGen.numFeatures() );
	  	rexSettings.logAction(getClass().getName()+".RexTextTool() featureGen.numFeatures()01: "+featureGen.numFeatures());
			// Feature generation is trained on the iterator before the CRF is built for real;
			// numFeatures() is logged before and after to show what training added.
			featureGen.train(iter);
			System.out.println( getClass().getName()+".RexTextTool() featureGen.numFeatures()02: "+featureGen.numFeatures() );
	  	rexSettings.logAction(getClass().getName()+".RexTextTool() featureGen.numFeatures()02: "+featureGen.numFeatures());
	  	featureGen.printStats();
	  	rexSettings.logAction("feature getStats:"+featureGen.getStats());
	  		  	
	  	while (featureGen.hasNext()) {
	  		Feature f = featureGen.next();
	  		System.out.println( getClass().getName()+".RexTextTool() f.getClass().getName(): "+f.getClass().getName() );
				rexSettings.logAction(getClass().getName()+".RexTextTool() f.getClass().getName(): "+f.getClass().getName());
	  	}
  		Options options = new Options();
  		options.setProperty("maxIters", rexSettings.getSetting("maxIters") );
  		// The CRF is rebuilt here with maxIters from the settings; the instance created above with
  		// default Options is replaced and never trained.
  		crfModel = new CRF(featureGen.numStates(), featureGen, options);
  		crfModel.train(iter);
  		
  		//save coding, features and model so that it can be applied to new files
  		saveCoding( rexSettings.getSetting("coding") );
  		
  		File d = new File( rexSettings.getSetting("modelFile")  );
			// The parent folder is created first so that write does not fail on a fresh output
			// location. A bare file name has no parent, so getParentFile returns null and
			// nothing is created.
			d = d.getParentFile();
			if ( d != null && ! d.exists() )
				d.mkdirs();
  		crfModel.write( rexSettings.getSetting("modelFile") );
  		
  		d = new File( rexSettings.getSetting("featuresFile")  );
			d = d.getParentFile();
			if ( d != null && ! d.exists() )
				d.mkdirs();
			featureGen.write( rexSettings.getSetting("featuresFile") );
	  	
  		
  		/* ****************************************************
  		 * 
  		 * process held out set and give tagged texts as *.tab 
  		 * 
  		 * ****************************************************/
  		
  		//write results to file that is helpful to identify errors in input files and to measure the performance of the CRF model
  		File f = new File(rexSettings.getSetting("resultsFile"));
		  FileOutputStream fos = new FileOutputStream( f );
		  PrintStream ps = new PrintStream( fos );
  		
  		
  		System.out.println( getClass().getName()+".RexTextTool() rexSettings.getSetting(heldoutSetFolderName): "+rexSettings.getSetting("heldoutSetFolderName") );
 			rexSettings.logAction(getClass().getName()+".RexTextTool() rexSettings.getSetting(heldoutSetFolderName): "+rexSettings.getSetting("heldoutSetFolderName"));
 			File validationDir = new File( rexSettings.getSetting("trainingDataBaseDir")+"/" +validationDirectory );
			System.out.println( getClass().getName()+".RexTextTool() validationDirectory: "+validationDir.getAbsolutePath()+" exists:"+ validationDir.exists() );
			rexSettings.logAction(getClass().getName()+".RexTextTool() validationDirectory: "+validationDir.getAbsolutePath()+" exists:"+ validationDir.exists());
			// listFiles returns null if the folder does not exist or is not a directory; the loop
			// below then throws and the program exits. Every entry is read as a validation file,
			// including sub-folders.
			File[] fs = validationDir.listFiles();
			
			/**
			 * over counter keeps track of the # of correctly identified relations
			 */
			int numberOfCorrectPredictionsCaseXXX=0;
			int numberOfCorrectPredictionsCaseX0X=0;
			int numberOfCorrectPredictionsCaseXX0=0;
			int numberOfCorrectPredictionsCaseX00=0;
			int numberElementsInKey=0;
			int numberOfResponses=0;
			
			for ( File validationFile : fs ){
				RexTextDataSequence rds = new RexTextDataSequence(validationFile, htThes, analysisMethod );
				//predict_boundaries text
				rds.posTagSequence( ptdt, posTaggingMethod1 );
				// Order matters here: the first tagging pass runs before the model is applied, and
				// the second after it, which is the same per-sequence order the training iterator
				// received (applyPosTaggerToTexts, then applyPosTaggerToTexts2). Changing it makes
				// held-out features differ from training features.
				crfModel.apply(rds);
				rds.posTagSequence2( ptdt, posTaggingMethod2 );
				
				for ( int i=0; i<rds.length(); i++ ){
					//this string also contains stuff specific to the *.tab file, such as evidence that this word has been manually labeled with a label
					ps.print(rds.vContent.get(i).tabString() );
					ps.print("\n");
				}
			
				// The four patterns are handed to getNumberOfCorrectlyIdentifiedElements and
				// decide which of three aspects must match for an element to count as correct. The
				// first entry is true in every case, so each case is a relaxation of XXX. The case
				// names in the report mirror the patterns (X = true, 0 = false).
				boolean[] comparisonPattern1 = {true,true,true}; 
				numberOfCorrectPredictionsCaseXXX += rds.getNumberOfCorrectlyIdentifiedElements( comparisonPattern1 );
				boolean[] comparisonPattern2 = {true,false,true}; 
				numberOfCorrectPredictionsCaseX0X += rds.getNumberOfCorrectlyIdentifiedElements( comparisonPattern2 );
				boolean[] comparisonPattern3 = {true,true,false}; 
				numberOfCorrectPredictionsCaseXX0 += rds.getNumberOfCorrectlyIdentifiedElements( comparisonPattern3 );
				boolean[] comparisonPattern4 = {true,false,false}; 
				numberOfCorrectPredictionsCaseX00 += rds.getNumberOfCorrectlyIdentifiedElements( comparisonPattern4 );
				
				// Key and response totals do not depend on the pattern, so one pair serves all
				// four cases as the recall and precision denominators.
				numberElementsInKey += rds.getNumberOfElementsInOrgDataSet();
				numberOfResponses += rds.getNumberOfInferredElements();
			}
			
			ps.print("\n\n");
			ps.println("case 1 XXX");
			ps.println( "numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseXXX );
			ps.println( "numberElementsInData:\t"+numberElementsInKey );
			ps.println( "numberOfResponses:\t"+numberOfResponses );
			ps.println( "precision:\t"+getPrecision( numberOfCorrectPredictionsCaseXXX, numberOfResponses ) );
			ps.println( "recall:\t"+getRecall( numberOfCorrectPredictionsCaseXXX, numberElementsInKey ) );
			ps.println( "f:\t"+getFmeasure( numberOfCorrectPredictionsCaseXXX, numberElementsInKey, numberOfResponses ) );
			ps.print("\n\n");
			ps.println("case 2 X0X");
			ps.println( "numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseX0X );
			ps.println( "numberElementsInData:\t"+numberElementsInKey );
			ps.println( "numberOfResponses:\t"+numberOfResponses );
			ps.println( "precision:\t"+getPrecision( numberOfCorrectPredictionsCaseX0X, numberOfResponses ) );
			ps.println( "recall:\t"+getRecall( numberOfCorrectPredictionsCaseX0X, numberElementsInKey ) );
			ps.println( "f:\t"+getFmeasure( numberOfCorrectPredictionsCaseX0X, numberElementsInKey, numberOfResponses ) );
			ps.print("\n\n");
			ps.println("case 3 XX0");
			ps.println( "numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseXX0 );
			ps.println( "numberElementsInData:\t"+numberElementsInKey );
			ps.println( "numberOfResponses:\t"+numberOfResponses );
			ps.println( "precision:\t"+getPrecision( numberOfCorrectPredictionsCaseXX0, numberOfResponses ) );
			ps.println( "recall:\t"+getRecall( numberOfCorrectPredictionsCaseXX0, numberElementsInKey ) );
			ps.println( "f:\t"+getFmeasure( numberOfCorrectPredictionsCaseXX0, numberElementsInKey, numberOfResponses ) );
			ps.print("\n\n");
			ps.println("case 4 X00");
			ps.println( "numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseX00 );
			ps.println( "numberElementsInData:\t"+numberElementsInKey );
			ps.println( "numberOfResponses:\t"+numberOfResponses );
			ps.println( "precision:\t"+getPrecision( numberOfCorrectPredictionsCaseX00, numberOfResponses ) );
			ps.println( "recall:\t"+getRecall( numberOfCorrectPredictionsCaseX00, numberElementsInKey ) );
			ps.println( "f:\t"+getFmeasure( numberOfCorrectPredictionsCaseX00, numberElementsInKey, numberOfResponses ) );
			
			long endTime = System.currentTimeMillis();
			// Integer division truncates to whole minutes, so a run of 119 seconds reports 1.
			long diffInMin = ( endTime-startTime )/(60*1000);
			ps.println("time: "+diffInMin);
			
			ps.close();
			fos.close();
			
			
		  System.out.println( "case 1 XXX" );
		  System.out.println( "numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseXXX );
		  System.out.println( "numberElementsInData:\t"+numberElementsInKey );
		  System.out.println( "numberOfResponses:\t"+numberOfResponses );
		  System.out.println( "precision:\t"+getPrecision( numberOfCorrectPredictionsCaseXXX, numberOfResponses ) );
		  System.out.println( "recall:\t"+getRecall( numberOfCorrectPredictionsCaseXXX, numberElementsInKey ) );
		  System.out.println( "f:\t"+getFmeasure( numberOfCorrectPredictionsCaseXXX, numberElementsInKey, numberOfResponses ) );
		  rexSettings.logAction("\n\n");
		  rexSettings.logAction("case 1 XXX");
		  rexSettings.logAction( "numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseXXX );
		  rexSettings.logAction( "numberElementsInData:\t"+numberElementsInKey );
		  rexSettings.logAction( "numberOfResponses:\t"+numberOfResponses );
		  rexSettings.logAction( "precision:\t"+getPrecision( numberOfCorrectPredictionsCaseXXX, numberOfResponses ) );
		  rexSettings.logAction( "recall:\t"+getRecall( numberOfCorrectPredictionsCaseXXX, numberElementsInKey ) );
		  rexSettings.logAction( "f:\t"+getFmeasure( numberOfCorrectPredictionsCaseXXX, numberElementsInKey, numberOfResponses ) );
		  rexSettings.logAction("\n\n");
		  rexSettings.logAction("case 2 X0X");
		  rexSettings.logAction( "numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseX0X );
		  rexSettings.logAction( "numberElementsInData:\t"+numberElementsInKey );
		  rexSettings.logAction( "numberOfResponses:\t"+numberOfResponses );
		  rexSettings.logAction( "precision:\t"+getPrecision( numberOfCorrectPredictionsCaseX0X, numberOfResponses ) );
		  rexSettings.logAction( "recall:\t"+getRecall( numberOfCorrectPredictionsCaseX0X, numberElementsInKey ) );
		  rexSettings.logAction( "f:\t"+getFmeasure( numberOfCorrectPredictionsCaseX0X, numberElementsInKey, numberOfResponses ) );
		  rexSettings.logAction("\n\n");
		  rexSettings.logAction("case 3 XX0");
		  rexSettings.logAction( "numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseXX0 );
		  rexSettings.logAction( "numberElementsInData:\t"+numberElementsInKey );
		  rexSettings.logAction( "numberOfResponses:\t"+numberOfResponses );
		  rexSettings.logAction( "precision:\t"+getPrecision( numberOfCorrectPredictionsCaseXX0, numberOfResponses ) );
		  rexSettings.logAction( "recall:\t"+getRecall( numberOfCorrectPredictionsCaseXX0, numberElementsInKey ) );
		  rexSettings.logAction( "f:\t"+getFmeasure( numberOfCorrectPredictionsCaseXX0, numberElementsInKey, numberOfResponses ) );
		  rexSettings.logAction("\n\n");
		  rexSettings.logAction("case 4 X00");
		  rexSettings.logAction( "numberOfCorrectPredictions:\t"+numberOfCorrectPredictionsCaseX00 );
		  rexSettings.logAction( "numberElementsInData:\t"+numberElementsInKey );
		  rexSettings.logAction( "numberOfResponses:\t"+numberOfResponses );
		  rexSettings.logAction( "precision:\t"+getPrecision( numberOfCorrectPredictionsCaseX00, numberOfResponses ) );
		  rexSettings.logAction( "recall:\t"+getRecall( numberOfCorrectPredictionsCaseX00, numberElementsInKey ) );
		  rexSettings.logAction( "f:\t"+getFmeasure( numberOfCorrectPredictionsCaseX00, numberElementsInKey, numberOfResponses ) );
					
		  rexSettings.logAction("time: "+diffInMin);
		  System.out.println("time: "+diffInMin);
		  
  	}catch ( Exception e){
  		System.out.println( getClass().getName()+".RexTextTool() error: "+e );
  		e.printStackTrace();
  		System.exit(1);
  	}
  }//eof trainAndExecuteCrf()
 
	
	/**
	 * print the list of the unique labels found in the files of the given directory
	 * 
	 * @param sDir
	 */
  public void createListOfUniqueLabels(String sDir){
  	try{
  		Vector<String> vDir = new Vector<String>();
  		vDir.add( sDir );
  		// The iterator is built only for its side effect of filling TextElement.htLabels; labels
  		// from earlier loads in the same run stay in that static table and are printed too.
  		new RexTextDataIter( vDir, new Hashtable<String,String>(), analysisMethod );
  		for ( String s : TextElement.htLabels.keySet() ){
  			System.out.println( s );
  		}
  	}catch (Exception e){
  		System.out.println( this.getClass().getName()+".createListOfUniqueLabels() error: "+e );
  		e.printStackTrace();
  		System.exit(1);
  	}
  }
  
  
  public void fixFiles(){
  	try{
  		File dir = new File( "C:\\Documents and Settings\\rexuser\\workspace\\rex\\data\\datasets\\sandbox\\working setBBNCatFixedContactNoAddress&Fix\\5" );
  		File[] fs = dir.listFiles();
  		
  		for ( int i=0; i<fs.length; i++){
  			if ( fs[i].getName().endsWith(".xml") ){
  				FileReader fr = new FileReader( fs[i] );
  				LineNumberReader lnr = new LineNumberReader( fr );
  				// Removing the last three characters keeps the dot, so "a.xml" becomes
  				// "a.fixed.xml". The file name must end in ".xml" for this to work, which the
  				// check above guarantees.
  				String newName = fs[i].getName().substring( 0, fs[i].getName().length()-3 )+"fixed.xml";
  				FileWriter fw = new FileWriter( fs[i].getParent()+"\\"+newName );
  				PrintWriter pw = new PrintWriter( fw );
  				String line;
  				
  				//undo double escaping of ampersands
  				while ( (line=lnr.readLine()) != null ){
  					// Replacing "&amp;amp;" with "&amp;" undoes one level of escaping on each
  					// pass. A triple-escaped ampersand still ends up double-escaped.
  					line = line.replaceAll("&amp;amp;","&amp;");
  					pw.println( line );
  				}
  				pw.close();
  				fw.close();
  				lnr.close();
  				fr.close();
  			}
  		}
  		
  	}catch (Exception e){
  		System.out.println( this.getClass().getName()+".createListOfUniqueLabels() error: "+e );
  		e.printStackTrace();
  		System.exit(1);
  	}
  }
  
  
  
  /**
   * write the labeled sequences of all files in the given directory to the output file
   * @param dir
   * @param outputfile
   */
  public void createLabelExampleList(String dir, String outputfile ){
  	try{
  		File directory = new File( dir );
  		FileWriter fw = new FileWriter( outputfile );
  		PrintWriter pw = new PrintWriter( fw );
  		if ( directory.exists() && directory.isDirectory() ){
  			File[] fs = directory.listFiles();
  			int counter=1;
  			for ( File f :  fs  ){
  				System.out.println( this.getClass().getName()+".RexTextDataInter() loading: "+(counter++)+"/"+fs.length+"  "+f.getName() );
  				if ( f.isFile() ){
  				// Only plain files are read; sub-folders are listed in the progress line but
  				// skipped.
  				for ( String s : RexTextDataSequence.getLabeledSequences( f ) ){
  					pw.println( s );
  				}
  			}		
  		}
  		}else{
  			System.out.println( this.getClass().getName()+".RexTextDataInter() error: directory "+directory.getAbsolutePath()+" does not exist." );
  		}
  		pw.close();
  		fw.close();
  	}catch (Exception e){
  		System.out.println( this.getClass().getName()+".createLabelExampleList() error: "+e );
  		e.printStackTrace();
  		System.exit(1);
  	}
  }
  
  
  
  
  /**
   * thesaurus should map from category labels (contained in the *.xml files) to the categories that REX should work with 
   * (each non-empty line holds a label and its category, separated by a tab)
   * usage: htThes = getThesaurusFromFile( "/data/thesauri/thesaurus.txt" );
   * @param file
   * @return
   */
  public static Hashtable<String,String> getThesaurusFromFile( String file ){
  	Hashtable<String,String> ht = new Hashtable<String,String>();
  	try{
  		FileReader fr = new FileReader( file );
  		LineNumberReader lnr= new LineNumberReader( fr );
  		String line;
  		int pos;
  		while ( (line=lnr.readLine()) != null ){
  			//should be a tab separated string
  			line = line.trim();
  			if ( line.length() > 0 ){
  				pos = line.indexOf("\t");
  				String partA = line.substring(0, pos ).trim();
  				// partB starts at the tab itself, and trim() removes it. A non-empty line without
  				// a tab gives pos=-1, so substring throws and the whole program exits. Duplicate
  				// labels keep the last category read.
  				String partB = line.substring(pos, line.length() ).trim();
  				ht.put( partA, partB );
  			}
  		}
  		lnr.close();
  		fr.close();
  	}catch ( Exception e){
  		System.out.println("RexTextTool.getThesaurusFromFile() error: "+e);
  		System.out.println("RexTextTool.getThesaurusFromFile() file: "+file);
  		e.printStackTrace();
  		System.exit(1);
  	}
  	return ht;
  }//eof getThesaurusFromFile()
  
  
  /*
   * returns the sub-directories of baseDir used for training, all except the validation directory
   */
  public Vector<String> getTrainingBucketDirectories( String baseDir ){
  	Vector<String> v = new Vector<String>();
  	try{
  		File dir;
  		dir = new File( baseDir );
  		File[] fs = dir.listFiles();
  		int counter=0;
  		System.out.println( getClass().getName()+".getTrainingBucketDirectories() this.validationDirectory: "+this.validationDirectory );
  		rexSettings.logAction(getClass().getName()+".getTrainingBucketDirectories() this.validationDirectory: "+this.validationDirectory);
  		// fs is null if baseDir is missing, which throws here and ends the program. Plain files in
  		// baseDir are skipped; only sub-folders are counted.
  		for ( File f : fs ){
  			if ( f.isDirectory() ){
  				//make sure that the directory that is to be held out is NOT used for training 
  				if ( ! f.getName().equals( this.validationDirectory ) ){
  					v.add( f.getAbsolutePath() );
  					System.out.println( getClass().getName()+".getTrainingBucketDirectories() file put in training bucket: "+f.getName()  );
  					rexSettings.logAction(getClass().getName()+".getTrainingBucketDirectories() file put in training bucket: "+f.getName() );
  				}else{
  					System.out.println( getClass().getName()+".getTrainingBucketDirectories() file put in validation bucket: "+f.getName()  );
  					rexSettings.logAction(getClass().getName()+".getTrainingBucketDirectories() file put in validation bucket: "+f.getName() );
  				}
    			counter++;
    		}
  		}
  	}catch (Exception e){
  		System.out.println( getClass().getName()+".getTrainingBucketDirectories() error: "+e );
  		e.printStackTrace();
  		System.exit(1);
  	}
  	return v;
  }
  
  
  public void exportValidationNerGroundTruth(){
  	try{
  		//load thesaurus for mapping relation indicators to relation type names
  		Hashtable<String,String> htThes = getThesaurusFromFile( "/labelThesaurus NER 2 labels.txt" );

  		File f = new File("/nerGroundTruth.txt");
		  FileOutputStream fos = new FileOutputStream( f );
		  PrintStream ps = new PrintStream( fos );
  		
  		File validationDirectory = new File( "/working set/"+this.validationDirectory );
			File[] fs = validationDirectory.listFiles();
			for ( File validationFile : fs ){
				RexTextDataSequence rds = new RexTextDataSequence(validationFile, htThes,analysisMethod);
				for ( int i=0; i<rds.length(); i++ ){
					//this string also contains stuff specific to the *.tab file, such as evidence that this word has been manually labeled with a label
					ps.print(rds.vContent.get(i).tabString() );
					ps.print("\n");
				}
			}
			ps.close();
			fos.close();
  	}catch (Exception e){
  		System.out.println( getClass().getName()+".exportValidationNerGroundTruth() error: "+e );
  		e.printStackTrace();
  		System.exit(1);
  	}
  }
   
  
  
  private void saveCoding( String fName ){
  	try{
  		// When htLabels is null, no coding file is written at all, and no error is shown.
  		if ( TextElement.htLabels != null  ){
  			FileWriter fw = new FileWriter( fName );
  			PrintWriter pw = new PrintWriter( fw );
  			// Each line holds a label and its code separated by a tab, so the file can be read
  			// back with the same tab split that getThesaurusFromFile uses. The order of lines
  			// follows Hashtable iteration, not the codes.
  			for ( String s : TextElement.htLabels.keySet() ){
  				pw.println( s+"\t"+TextElement.htLabels.get(s) );
  			}
  			pw.close();
  			fw.close();
  		}
  	}catch ( Exception e){
  		System.out.println( this.getClass().getName()+".saveCoding() error:"+e );
  		e.printStackTrace();
  		System.exit(1);
  	}
  }
  
  
  
  
  
  //**************************************
  //* public evaluation methods (summarized at the end of the output file)
  //**************************************
  
  public float getRecall(int numberOfCorrectPredictions, int numberElementsInKey ){
  	// Float cast before dividing keeps the fraction; with int division 30/40 would be 0. A key of
  	// 0 elements yields NaN or Infinity, not an exception.
  	return (float)numberOfCorrectPredictions/numberElementsInKey;
  }//eof recall()
  
  
  public float getPrecision(int numberOfCorrectPredictions, int numberOfResponses ){
  	// Float division, so no exception when numberOfResponses is 0: a positive count gives Infinity
  	// and 0/0 gives NaN in the report. Example: 30 correct of 40 responses gives 0.75.
  	return (float)numberOfCorrectPredictions/numberOfResponses;
  }//eof precision()
  
  public float getFmeasure(int numberOfCorrectPredictions, int numberElementsInKey, int numberOfResponses ){
  	float r=RexTextTool.this.getRecall(numberOfCorrectPredictions, numberElementsInKey );
  	float p=RexTextTool.this.getPrecision(numberOfCorrectPredictions, numberOfResponses );
  	// Equals 2pr/(p+r), the harmonic mean of precision and recall. Example: p=0.5, r=0.25 gives
  	// 0.125/0.375 = 0.333. If both are 0 the result is 0/0 = NaN; if either is NaN (empty key or
  	// no responses) f is NaN too.
  	float f=(r*p)/( 0.5f * (r+p) );
  	return f;
  }//eof f()
  
  
  
	
}
