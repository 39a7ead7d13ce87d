/*
 * Runs a trained CRF tagger over a held-out folder of labelled documents and writes each token,
 * its original label and its predicted label to a results file, followed by precision, recall and
 * F blocks. A script file loaded into RexSettings drives the run: the constructor makes it shared
 * static state, starts logging, calls trainAndExecuteCrf and stops logging. That method reads a
 * label thesaurus and a label coding, and writes the CRF input of every other subfolder to a file.
 * It then loads a feature set and a model from files and applies them to each held-out file,
 * between two POS tagging passes. The other public methods are separate utilities over the same
 * settings and label tables.
 */
package edu.cmu.casos.rex;

import edu.cmu.casos.automap.PosTextDataTokenizer;

import iitb2.CRF.CRF;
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

public class RexTextToolInferenceOnlyVersionCategory
{
	CRF crfModel;
	FeatureGenImpl featureGen;
	/**
	 * Name of the held-out subfolder under the training base directory. It starts empty, is set by
	 * trainAndExecuteCrf, and is read by getTrainingBucketDirectories and
	 * exportValidationNerGroundTruth, so those see the empty name until that method has run.
	 */
	public String validationDirectory="";
	/**
	 * Holds one of the three constants below and is passed on to the data iterator and to
	 * sequences built from thesaurus files.
	 */
	public short analysisMethod=0;
	public static final short ANALYSIS_METHOD_PREDICT_BOUNDARY=0;
	public static final short ANALYSIS_METHOD_PREDICT_CLASS_LABEL=1;
	public static final short ANALYSIS_METHOD_PREDICT_BOUNDARY_AND_CLASS_LABEL=2;
	/**
	 * Static and shared with RexTextTool.rexSettings; each method that logs dereferences it, so it
	 * must be assigned before any of them runs.
	 */
	public static RexSettings rexSettings;

	/**
	 * All arguments are joined with single spaces, so a script path that the shell split at spaces
	 * is rebuilt. With no arguments, a fixed default
	 * script path is used.
	 */
	public static void main ( String[] args )
	{
		if ( args.length==0 )
		{
			System.out.println ( "RexTextTool.main() no arguments " );

			new RexTextToolInferenceOnlyVersionCategory ( "C:/temp/c_script1-inference.txt" );
		} else
		{
			StringBuffer sb = new StringBuffer();

			for ( String s : args )
				sb.append ( s + " " );

			// The trim removes the space appended after the last argument, so the arguments
			// "C:/my" and "script.txt" become "C:/my script.txt".
			String scriptFile = sb.toString().trim();

			System.out.println ( "RexTextToolInferenceOnlyVersion.main() scriptFile: " + scriptFile );

			new RexTextToolInferenceOnlyVersionCategory ( scriptFile );
		}
	}

	public RexTextToolInferenceOnlyVersionCategory ( String scriptFile )
	{
		// Both static fields end up pointing at one settings object, so code reading either sees
		// the same script values.
		RexTextTool.rexSettings = new RexSettings ( scriptFile );
		// Logging is started before the run and stopped after it, so the logAction calls made
		// inside trainAndExecuteCrf go to the configured log file.
		rexSettings = RexTextTool.rexSettings;

		// start logging
		rexSettings.startLogging ( rexSettings.getSetting ( "logFile" ) );

		// training
		trainAndExecuteCrf();

		// end logging
		rexSettings.stopLogging();

		try
		{
			File f = new File ( scriptFile );
			if ( f.exists() )
			{
			}
		} catch ( Exception e )
		{
			System.out.println ( this.getClass().getName() + ".RexTextTool() error: " + e );

			e.printStackTrace ();

			System.exit ( 1 );
		}
	}

	/**
	 * Reuses whatever settings object is already in the static field; if none was assigned first,
	 * the startLogging call throws a NullPointerException.
	 */
	public RexTextToolInferenceOnlyVersionCategory()
	{
		rexSettings.startLogging ( rexSettings.getSetting ( "logFile" ) );

		// training
		trainAndExecuteCrf();

		// end logging
		rexSettings.stopLogging();
	}

	public void trainAndExecuteCrf()
	{
		try
		{
			long startTime = System.currentTimeMillis();

			Hashtable<String,String> htThes = getThesaurusFromFile ( rexSettings.getSetting ( "categoryMappingThesaurus" ) );

			// This must be read before the call below, because getTrainingBucketDirectories leaves
			// out the subfolder whose name equals this field.
			validationDirectory = rexSettings.getSetting ( "heldoutSetFolderName" ).trim();

			Vector<String> vTrainingDataDirs = getTrainingBucketDirectories ( rexSettings.getSetting ( "trainingDataBaseDir" ) );

			System.out.println ( getClass().getName() + ".RexTextTool() vTrainingDataDirs: " + vTrainingDataDirs );
			rexSettings.logAction ( getClass().getName() + ".RexTextTool() vTrainingDataDirs: " + vTrainingDataDirs );

			// Each value is tested on its own; a setting other than "0", "1" or "2" leaves
			// analysisMethod at its previous value, which is 0 on a new instance.
			if ( rexSettings.getSetting ( "analysisMethod" ).equals ( "0" ) )
			{
				analysisMethod = ANALYSIS_METHOD_PREDICT_BOUNDARY;
			}
			if ( rexSettings.getSetting ( "analysisMethod" ).equals ( "1" ) )
			{
				analysisMethod = ANALYSIS_METHOD_PREDICT_CLASS_LABEL;
			}
			if ( rexSettings.getSetting ( "analysisMethod" ).equals ( "2" ) )
			{
				analysisMethod = ANALYSIS_METHOD_PREDICT_BOUNDARY_AND_CLASS_LABEL;
			}

			// The coding table is filled and handed to TextElement before any data iterator or
			// sequence is created below.
			Hashtable<String,String> htNumberOracleConversionCategory = getNumberOracle ( rexSettings
					.getSetting ( "coding" ) );

			TextElement.setLabelCoding ( htNumberOracleConversionCategory );

			// created training files
			FileWriter fwCrfInput = new FileWriter ( rexSettings.getSetting ( "crfInputValidationFile" ) );
			// One line is written for each string a sequence yields, sequence after sequence in
			// the iterator's order, and the writers are closed before the model is loaded.
			PrintWriter pwCrfInput = new PrintWriter ( fwCrfInput );

			RexTextDataIter iter = new RexTextDataIter ( vTrainingDataDirs, htThes, analysisMethod );
			Vector<RexTextDataSequence> vCrfInput = iter.getDataSequenceCrfInput();
			for (RexTextDataSequence rds : vCrfInput )
				for (String s : rds.getCrfInput() )
					pwCrfInput.println ( s );

			pwCrfInput.close();
			fwCrfInput.close();

			// pos tagging

			int posTaggingMethod1 = -1;
			// Both methods stay -1 when the posTagging setting matches neither name; the two known
			// names set the pair the opposite way round, 1 and 0 or 0 and 1.
			int posTaggingMethod2 = -1;
			PosTextDataTokenizer ptdt = new PosTextDataTokenizer ( "C:/myMind/code/temp/learntModels/posModel/" );
			if ( rexSettings.getSetting ( "posTagging" ).equals ( "POS_TAGGING_AGGREGATED_SET" ) )
			{
				posTaggingMethod1 = 1;
				posTaggingMethod2 = 0;
			} else if ( rexSettings.getSetting ( "posTagging" ).equals ( "POS_TAGGING_PTB_SET" ) )
			{
				posTaggingMethod1 = 0;
				posTaggingMethod2 = 1;
			}

			System.out.println ( getClass().getName() + ".RexTextTool() RexTextDataSequence counter: " + RexTextDataSequence.counter );

			// The label count comes from the size of the coding table, so duplicate labels in the
			// coding file count only once.
			int nlabelsCategory = htNumberOracleConversionCategory.size();
			FeatureGenImpl featureGenCategory = new FeatureGenImpl ( "naive", nlabelsCategory );

			// The feature definitions are loaded before numStates() is queried for the CRF below,
			// and the model parameters are read only after that CRF exists.
			featureGenCategory.read ( rexSettings.getSetting ( "featuresFile" ) );

			Options options2 = new Options();

			// crf model
			CRF crfModelCategory = new CRF ( featureGenCategory.numStates(), featureGenCategory, options2 );

			// crf model read model
			crfModelCategory.read ( rexSettings.getSetting ( "modelFile" ) );

			File f = new File ( rexSettings.getSetting ( "resultsFile" ) );
			FileOutputStream fos = new FileOutputStream ( f );
			PrintStream ps = new PrintStream ( fos );

			System.out.println ( getClass().getName() + ".RexTextTool() rexSettings.getSetting(heldoutSetFolderName): " + rexSettings.getSetting ( "heldoutSetFolderName" ) );
			rexSettings.logAction ( getClass().getName() + ".RexTextTool() rexSettings.getSetting(heldoutSetFolderName): " + rexSettings.getSetting ( "heldoutSetFolderName" ) );

			// The folder is the base directory plus "/" plus the held-out name; if it is not a
			// directory, listFiles returns null, the loop below throws, and the catch exits with
			// status 1.
			File validationDir = new File ( rexSettings.getSetting ( "trainingDataBaseDir" ) + "/" + validationDirectory );
			System.out.println ( getClass().getName() + ".RexTextTool() validationDirectory: " + validationDir.getAbsolutePath() + " exists:" + validationDir.exists() );
			rexSettings.logAction ( getClass().getName() + ".RexTextTool() validationDirectory: " + validationDir.getAbsolutePath() + " exists:" + validationDir.exists() );
			File[] fs = validationDir.listFiles();

			int numberOfCorrectPredictionsCaseXXX = 0;
			int numberOfCorrectPredictionsCaseX0X = 0;
			int numberOfCorrectPredictionsCaseXX0 = 0;
			int numberOfCorrectPredictionsCaseX00 = 0;

			int numberElementsInKey = 0;
			int numberOfResponses = 0;

			for (File validationFile : fs )
			{
				// Sequences here come from the two-argument constructor with a null second
				// argument, unlike the thesaurus-based constructor used for training data.
				RexTextDataSequence rds = new RexTextDataSequence ( validationFile.getAbsolutePath(), null );

				// pos tagging
				rds.posTagSequence ( ptdt, posTaggingMethod1 );
				// The first POS pass runs before apply, so the sequence carries those tags when
				// the model labels it; the second pass runs only after prediction.
				crfModelCategory.apply ( rds );

				// pos tagging 2
				rds.posTagSequence2 ( ptdt, posTaggingMethod2 );

				System.out.println ( getClass().getName() + ".RexTextTool() htNumberOracleConversionCategory: " + htNumberOracleConversionCategory );

				// token, original label, predicted label
				for ( int i = 0; i < rds.length(); i++ )
				{
					// Both the original label orgY and the prediction y(i) are turned into strings
					// and looked up as keys in the coding table, giving one tab-separated line per
					// token.
					ps.print ( rds.vContent.get ( i ).text + "\t" + htNumberOracleConversionCategory.get ( rds.vContent.get ( i ).orgY + "" ) + "\t" + htNumberOracleConversionCategory.get ( rds.y ( i ) + "" ) );

					ps.print ( "\n" );

				}

			}

			ps.print ( "\n\n" );

			// The four blocks share one layout and differ only in which correct-prediction counter
			// is passed to the precision, recall and F helpers.
			ps.println ( "case 1 XXX" );
			ps.println ( "numberOfCorrectPredictions:\t" + numberOfCorrectPredictionsCaseXXX );
			ps.println ( "numberElementsInData:\t" + numberElementsInKey );
			ps.println ( "numberOfResponses:\t" + numberOfResponses );
			ps.println ( "precision:\t" + getPrecision ( numberOfCorrectPredictionsCaseXXX, numberOfResponses ) );
			ps.println ( "recall:\t" + getRecall ( numberOfCorrectPredictionsCaseXXX, numberElementsInKey ) );
			ps.println ( "f:\t" + getFmeasure ( numberOfCorrectPredictionsCaseXXX, numberElementsInKey, numberOfResponses ) );

			ps.print ( "\n\n" );

			ps.println ( "case 2 X0X" );
			ps.println ( "numberOfCorrectPredictions:\t" + numberOfCorrectPredictionsCaseX0X );
			ps.println ( "numberElementsInData:\t" + numberElementsInKey );
			ps.println ( "numberOfResponses:\t" + numberOfResponses );
			ps.println ( "precision:\t" + getPrecision ( numberOfCorrectPredictionsCaseX0X, numberOfResponses ) );
			ps.println ( "recall:\t" + getRecall ( numberOfCorrectPredictionsCaseX0X, numberElementsInKey ) );
			ps.println ( "f:\t" + getFmeasure ( numberOfCorrectPredictionsCaseX0X, numberElementsInKey, numberOfResponses ) );

			ps.print ( "\n\n" );

			ps.println ( "case 3 XX0" );
			ps.println ( "numberOfCorrectPredictions:\t" + numberOfCorrectPredictionsCaseXX0 );
			ps.println ( "numberElementsInData:\t" + numberElementsInKey );
			ps.println ( "numberOfResponses:\t" + numberOfResponses );
			ps.println ( "precision:\t" + getPrecision ( numberOfCorrectPredictionsCaseXX0, numberOfResponses ) );
			ps.println ( "recall:\t" + getRecall ( numberOfCorrectPredictionsCaseXX0, numberElementsInKey ) );
			ps.println ( "f:\t" + getFmeasure ( numberOfCorrectPredictionsCaseXX0, numberElementsInKey, numberOfResponses ) );

			ps.print ( "\n\n" );

			ps.println ( "case 4 X00" );
			ps.println ( "numberOfCorrectPredictions:\t" + numberOfCorrectPredictionsCaseX00 );
			ps.println ( "numberElementsInData:\t" + numberElementsInKey );
			ps.println ( "numberOfResponses:\t" + numberOfResponses );
			ps.println ( "precision:\t" + getPrecision ( numberOfCorrectPredictionsCaseX00, numberOfResponses ) );
			ps.println ( "recall:\t" + getRecall ( numberOfCorrectPredictionsCaseX00, numberElementsInKey ) );
			ps.println ( "f:\t" + getFmeasure ( numberOfCorrectPredictionsCaseX00, numberElementsInKey, numberOfResponses ) );

			long endTime = System.currentTimeMillis();

			// Integer division truncates to whole minutes, so 150000 ms is reported as 2.
			long diffInMin = ( endTime - startTime ) / ( 1000 * 60 );

			ps.println ( "time: " + diffInMin );

			ps.close();
			fos.close();

			// The console gets only the first case, while the log below repeats all four blocks
			// and the elapsed time.
			System.out.println ( "case 1 XXX" );
			System.out.println ( "numberOfCorrectPredictions:\t" + numberOfCorrectPredictionsCaseXXX );
			System.out.println ( "numberElementsInData:\t" + numberElementsInKey );
			System.out.println ( "numberOfResponses:\t" + numberOfResponses );
			System.out.println ( "precision:\t" + getPrecision ( numberOfCorrectPredictionsCaseXXX, numberOfResponses ) );
			System.out.println ( "recall:\t" + getRecall ( numberOfCorrectPredictionsCaseXXX, numberElementsInKey ) );
			System.out.println ( "f:\t" + getFmeasure ( numberOfCorrectPredictionsCaseXXX, numberElementsInKey, numberOfResponses ) );

			rexSettings.logAction ( "\n\n" );

			rexSettings.logAction ( "case 1 XXX" );
			rexSettings.logAction ( "numberOfCorrectPredictions:\t" + numberOfCorrectPredictionsCaseXXX );
			rexSettings.logAction ( "numberElementsInData:\t" + numberElementsInKey );
			rexSettings.logAction ( "numberOfResponses:\t" + numberOfResponses );
			rexSettings.logAction ( "precision:\t" + getPrecision ( numberOfCorrectPredictionsCaseXXX, numberOfResponses ) );
			rexSettings.logAction ( "recall:\t" + getRecall ( numberOfCorrectPredictionsCaseXXX, numberElementsInKey ) );
			rexSettings.logAction ( "f:\t" + getFmeasure ( numberOfCorrectPredictionsCaseXXX, numberElementsInKey, numberOfResponses ) );

			rexSettings.logAction ( "\n\n" );

			rexSettings.logAction ( "case 2 X0X" );
			rexSettings.logAction ( "numberOfCorrectPredictions:\t" + numberOfCorrectPredictionsCaseX0X );
			rexSettings.logAction ( "numberElementsInData:\t" + numberElementsInKey );
			rexSettings.logAction ( "numberOfResponses:\t" + numberOfResponses );
			rexSettings.logAction ( "precision:\t" + getPrecision ( numberOfCorrectPredictionsCaseX0X, numberOfResponses ) );
			rexSettings.logAction ( "recall:\t" + getRecall ( numberOfCorrectPredictionsCaseX0X, numberElementsInKey ) );
			rexSettings.logAction ( "f:\t" + getFmeasure ( numberOfCorrectPredictionsCaseX0X, numberElementsInKey, numberOfResponses ) );

			rexSettings.logAction ( "\n\n" );

			rexSettings.logAction ( "case 3 XX0" );
			rexSettings.logAction ( "numberOfCorrectPredictions:\t" + numberOfCorrectPredictionsCaseXX0 );
			rexSettings.logAction ( "numberElementsInData:\t" + numberElementsInKey );
			rexSettings.logAction ( "numberOfResponses:\t" + numberOfResponses );
			rexSettings.logAction ( "precision:\t" + getPrecision ( numberOfCorrectPredictionsCaseXX0, numberOfResponses ) );
			rexSettings.logAction ( "recall:\t" + getRecall ( numberOfCorrectPredictionsCaseXX0, numberElementsInKey ) );
			rexSettings.logAction ( "f:\t" + getFmeasure ( numberOfCorrectPredictionsCaseXX0, numberElementsInKey, numberOfResponses ) );

			rexSettings.logAction ( "\n\n" );

			rexSettings.logAction ( "case 4 X00" );
			rexSettings.logAction ( "numberOfCorrectPredictions:\t" + numberOfCorrectPredictionsCaseX00 );
			rexSettings.logAction ( "numberElementsInData:\t" + numberElementsInKey );
			rexSettings.logAction ( "numberOfResponses:\t" + numberOfResponses );
			rexSettings.logAction ( "precision:\t" + getPrecision ( numberOfCorrectPredictionsCaseX00, numberOfResponses ) );
			rexSettings.logAction ( "recall:\t" + getRecall ( numberOfCorrectPredictionsCaseX00, numberElementsInKey ) );
			rexSettings.logAction ( "f:\t" + getFmeasure ( numberOfCorrectPredictionsCaseX00, numberElementsInKey, numberOfResponses ) );

			rexSettings.logAction ( "time: " + diffInMin );

			System.out.println ( "time: " + diffInMin );
		} catch ( Exception e )
		{
			System.out.println ( this.getClass().getName() + ".RexTextTool() error: " + e );

			e.printStackTrace ();

			System.exit ( 1 );
		}
	}

	public void createListOfUniqueLabels ( String sDir )
	{
		try
		{
			Vector<String> vDir = new Vector<String>();
			vDir.add ( sDir );

			// loading the directory fills TextElement.htLabels
			new RexTextDataIter ( vDir, new Hashtable<String,String>(), analysisMethod );

			for (String s : TextElement.htLabels.keySet() )
				System.out.println ( s );

		} catch ( Exception e )
		{
			System.out.println ( getClass().getName() + ".createListOfUniqueLabels() error: " + e );

			e.printStackTrace ();

			System.exit ( 1 );
		}
	}

	// fixes bad files
	public void fixFiles()
	{
		try
		{

			// Only files ending in ".xml" in this one fixed folder are processed; each is copied
			// line by line to a new sibling file, and the source is left as it is.
			File dir = new File ( "C:\\Documents and Settings\\user\\workspace\\rex\\data\\datasets\\sandbox\\working setBBNCatFixedContactNoAddress&Fix\\5" );
			File[] fs = dir.listFiles();

			for ( int i = 0; i < fs.length; i++ )
			{
				if ( fs[i].getName().endsWith ( ".xml" ) )
				{
					FileReader fr = new FileReader ( fs[i] );
					LineNumberReader lnr = new LineNumberReader ( fr );

					// Three characters are dropped before "fixed.xml" is appended, so "a.xml"
					// becomes "a." plus "fixed.xml", which gives "a.fixed.xml".
					String newName = fs[i].getName().substring ( 0, fs[i].getName().length() - 3 ) + "fixed.xml";

					FileWriter fw = new FileWriter ( fs[i].getParent() + "\\" + newName );
					PrintWriter pw = new PrintWriter ( fw );

					String line;
					while ( ( line = lnr.readLine() ) != null )
					{
						// This collapses one level of double escaping: "&amp;amp;" becomes
						// "&amp;". Neither string contains a regex metacharacter or a "$", so both
						// are matched literally.
						line = line.replaceAll ( "&amp;amp;", "&amp;" );

						pw.println ( line );
					}

					pw.close();
					fw.close();

					lnr.close();
					fr.close();

				}
			}
		} catch ( Exception e )
		{
			System.out.println ( getClass().getName() + ".createListOfUniqueLabels() error: " + e );

			e.printStackTrace ();

			System.exit ( 1 );
		}
	}

	public void createLabelExampleList ( String dir, String outputfile )
	{
		try
		{
			File directory = new File ( dir );
			// The output file is opened before the directory check, so a missing directory still
			// leaves an empty output file.
			FileWriter fw = new FileWriter ( outputfile );
			PrintWriter pw = new PrintWriter ( fw );

			if ( directory.exists() && directory.isDirectory() )
			{

				File[] fs = directory.listFiles();

				int counter = 1;
				for (File f : fs )
				{
					// The counter is increased inside the message, so it shows 1 to fs.length
					// across the loop; entries that are not plain files are counted but skipped.
					System.out.println ( getClass().getName() + ".RexTextDataInter() loading: " + counter++ + "/" + fs.length + "  " + f.getName() );
					if ( f.isFile() )
					{
						// Each labelled sequence string returned for the file becomes one line of
						// the output.
						for (String s : RexTextDataSequence.getLabeledSequences ( f ) )
							pw.println ( s );
					}
				}

			} else
				System.out.println ( getClass().getName() + ".RexTextDataInter() error: directory " + directory.getAbsolutePath() + " does not exist." );

			pw.close();
			fw.close();

		} catch ( Exception e )
		{
			System.out.println ( getClass().getName() + ".createLabelExampleList() error: " + e );
			e.printStackTrace ();
			System.exit ( 1 );
		}
	}

	// each line: key, tab, value
	public static Hashtable<String,String> getThesaurusFromFile ( String file )
	{

		// Static, so it can be called without an instance; for a duplicate key, the last line read
		// wins.
		Hashtable<String,String> ht = new Hashtable<String,String>();
		try
		{
			FileReader fr = new FileReader ( file );
			LineNumberReader lnr = new LineNumberReader ( fr );

			String line;
			while ( ( line = lnr.readLine() ) != null )
			{
				line = line.trim();
				if ( line.length() > 0 )
				{
					// The value substring starts at the tab and is then trimmed, so "foo\tbar"
					// maps "foo" to "bar"; a line with no tab gives an index of -1, substring
					// throws, and the catch exits.
					int pos = line.indexOf ( "\t" );
					String partA = line.substring ( 0, pos ).trim();
					String partB = line.substring ( pos, line.length() ).trim();
					ht.put ( partA, partB );
				}
			}

			lnr.close();
			fr.close();

		} catch ( Exception e )
		{

			System.out.println ( "RexTextTool.getThesaurusFromFile() error: " + e );

			System.out.println ( "RexTextTool.getThesaurusFromFile() file: " + file );

			e.printStackTrace ();
			System.exit ( 1 );
		}

		return ht;
	}

	// every sub directory except the validation directory goes into the training bucket
	public Vector<String> getTrainingBucketDirectories ( String baseDir )
	   {
	       Vector<String> v = new Vector<String>();

	       try
	       {
	           // If baseDir is not a directory, listFiles returns null, the loop throws, and the
	           // catch exits with status 1.
	           File dir = new File ( baseDir );
	           File[] fs = dir.listFiles();

	           int counter = 0;
	           System.out.println ( getClass().getName() + ".getTrainingBucketDirectories() this.validationDirectory: " + this.validationDirectory );
	           rexSettings.logAction ( getClass().getName() + ".getTrainingBucketDirectories() this.validationDirectory: " + this.validationDirectory );
	           for (File f2 : fs )
	           {
	               if ( f2.isDirectory() )
	               {

	                   // The match is an exact, case-sensitive comparison of the folder name, and
	                   // the paths added are absolute; plain files in the base directory are
	                   // ignored.
	                   if ( f2.getName().equals ( this.validationDirectory ) == false )
	                   {
	                       v.add ( f2.getAbsolutePath() );

	                       System.out.println ( getClass().getName() + ".getTrainingBucketDirectories() file put in training bucket: " + f2.getName() );
	                       rexSettings.logAction ( getClass().getName() + ".getTrainingBucketDirectories() file put in training bucket: " + f2.getName() );

	                   } else
	                   {
	                       System.out.println ( getClass().getName() + ".getTrainingBucketDirectories() file put in validation bucket: " + f2.getName() );
	                       rexSettings.logAction ( getClass().getName() + ".getTrainingBucketDirectories() file put in validation bucket: " + f2.getName() );
	                   }
	                   counter++;
	               }
	           }

	       } catch ( Exception e2 )
	       {
	           System.out.println ( getClass().getName() + ".getTrainingBucketDirectories() error: " + e2 );

	           e2.printStackTrace ();
	           System.exit ( 1 );
	       }
	       return v;
	   }

	public void exportValidationNerGroundTruth()
	{
		try
		{
			// All paths here are fixed and rooted at the file system root; with the default empty
			// held-out name, the folder listed is "/working set/" itself.
			Hashtable<String,String> htThes = getThesaurusFromFile ( "/labelThesaurus NER 2 labels.txt" );

			File f = new File ( "/nerGroundTruth.txt" );
			FileOutputStream fos = new FileOutputStream ( f );
			PrintStream ps = new PrintStream ( fos );

			File validationDirectory = new File ( "/working set/" + this.validationDirectory );
			File[] fs = validationDirectory.listFiles();

			for (File validationFile : fs )
			{
				// Unlike trainAndExecuteCrf, these sequences are built from the File with the
				// thesaurus and analysisMethod, and each element is written through its own
				// tabString form.
				RexTextDataSequence rds = new RexTextDataSequence ( validationFile, htThes, analysisMethod );

				for ( int i = 0; i < rds.length(); i++ )
				{
					ps.print ( rds.vContent.get ( i ).tabString() );

					ps.print ( "\n" );
				}
			}

			ps.close();
			fos.close();
		} catch ( Exception e )
		{
			System.out.println ( getClass().getName() + ".exportValidationNerGroundTruth() error: " + e );

			e.printStackTrace ();

			System.exit ( 1 );
		}
	}

	private void saveCoding ( String fName )
	{
		try
		{
			// Nothing is written when the label table is null; otherwise the file gets one line
			// per entry, key then tab then value, in Hashtable order.
			if ( TextElement.htLabels != null )
			{
				FileWriter fw = new FileWriter ( fName );
				PrintWriter pw = new PrintWriter ( fw );

				for (String s : TextElement.htLabels.keySet() )
					pw.println ( s + "\t" + TextElement.htLabels.get ( s ) );

				pw.close();
				fw.close();
			}
		} catch ( Exception e )
		{
			System.out.println ( getClass().getName() + ".saveCoding() error:" + e );

			e.printStackTrace ();

			System.exit ( 1 );
		}
	}

	public float getRecall ( int numberOfCorrectPredictions, int numberElementsInKey )
	{
		// The cast comes before the division, so 3 correct out of 4 gives 0.75 instead of integer
		// 0; a zero denominator gives a float infinity or NaN, not an exception.
		return ( float ) numberOfCorrectPredictions / numberElementsInKey;
	}

	public float getPrecision ( int numberOfCorrectPredictions, int numberOfResponses )
	{
		// Uses the same float arithmetic as getRecall, with the response count as the divisor.
		return ( float ) numberOfCorrectPredictions / numberOfResponses;
	}

	public float getFmeasure ( int numberOfCorrectPredictions, int numberElementsInKey, int numberOfResponses )
	{
		float r = getRecall ( numberOfCorrectPredictions, numberElementsInKey );
		float p = getPrecision ( numberOfCorrectPredictions, numberOfResponses );

		// harmonic mean of recall and precision
		float f = r * p / ( 0.5F * ( r + p ) );

		return f;
	}

	// each line: number, tab, label; the table maps label to number
	public Hashtable<String,String> getNumberOracle ( String filename )
	{

		Hashtable<String,String> ht = new Hashtable<String,String>();

		try
		{
			FileReader fr = new FileReader ( filename );
			LineNumberReader lnr = new LineNumberReader ( fr );

			String line;

			while ( ( line = lnr.readLine() ) != null )
			{
				line = line.trim();
				if ( line.length() > 0 )
				{
					String[] lineInOracle = line.split ( "\t" );
					// Only lines that split into exactly two fields are kept; the line is trimmed
					// first, so a trailing tab cannot add an empty third field, but a three-field
					// line is skipped.
					if ( lineInOracle.length == 2 )
					{
						// For "3\tPERSON" the stored pair is "PERSON" to "3"; if a label repeats,
						// the number on its last line replaces the earlier one.
						ht.put ( lineInOracle[1].trim(), lineInOracle[0].trim() );
					}

				}

			}

			lnr.close();
			fr.close();
		} catch ( Exception e )
		{
			System.out.println ( this.getClass().getName() + ".getNumberOracle() error: " + e );

			e.printStackTrace ();

			System.exit ( 1 );
		}
		return ht;
	}
}
