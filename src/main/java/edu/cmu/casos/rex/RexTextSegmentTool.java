/*
 * Drives training and evaluation of a CRF segment labeller over XML corpora under the fixed
 * baseDir. trainAndExecuteCrf builds a RexTextSegmentDataIter over the training directory, sizes a
 * "naive" FeatureGenImpl from TextElement.htLabels, trains the feature generator and then a CRF on
 * the same iterator, saves both under learntModels, and writes tab-separated results for every
 * file in the validation directory. The other methods are standalone helpers: listing labels,
 * turning .qa files into escaped .xml copies, dumping labeled segments, loading a tab-separated
 * thesaurus, choosing training bucket directories and exporting validation ground truth. Each one
 * prints any exception and ends the JVM with status 1.
 */
package edu.cmu.casos.rex;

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

public class RexTextSegmentTool
{
	CRF crfModel;
	FeatureGenImpl featureGen;
	public static final String baseDir = "C:/Documents and Settings/user/workspace/rex/data";
	
	/**
	 * Name of the bucket subdirectory that getTrainingBucketDirectories leaves out and
	 * exportValidationNerGroundTruth reads.
	 */
	public String validationDirectory = "2";	
	
	/**
	 * Defaults to class-label prediction; the two constants below give its possible values 0 and
	 * 1.
	 */
	public static short analysisMethod = RexTextSegmentTool.ANALYSIS_METHOD_PREDICT_CLASS_LABEL;
	public static final short ANALYSIS_METHOD_PREDICT_BOUNDARY = 0;
	public static final short ANALYSIS_METHOD_PREDICT_CLASS_LABEL = 1;
	
	public static void main(String[] args)
	{
		RexTextSegmentTool foo = new RexTextSegmentTool();
	}
	
	public RexTextSegmentTool()
	{
		// Construction runs the whole train-and-evaluate pipeline, so creating an instance reads
		// and writes files under baseDir.
		trainAndExecuteCrf();
	}

	public void trainAndExecuteCrf()
	{
		try
		{
			Hashtable<String,String> htThes = new Hashtable<String, String>();
			
			Vector<String> vTrainingDataDirs = new Vector<String>();
			vTrainingDataDirs.add(baseDir+"/current data/trainingner");
			
			RexTextSegmentDataIter iter = new RexTextSegmentDataIter(vTrainingDataDirs,htThes);
			System.out.println(this.getClass().getName()+".trainAndExecuteCrf() TextElement.htLabels: "+TextElement.htLabels);
			// The label count is read only after the iterator over the training data has been
			// created; it is passed to FeatureGenImpl, whose numStates() then sizes the CRF.
			int nlabels = TextElement.htLabels.size();
			featureGen = new FeatureGenImpl("naive",nlabels);
			crfModel = new CRF(featureGen.numStates(), featureGen, new Options());
        	System.out.println(this.getClass().getName()+".RexTextTool() featureGen.numFeatures()01: "+ featureGen.numFeatures());
			// The feature generator is trained on the iterator before the CRF, because the CRF is
			// constructed with featureGen as its feature source.
			featureGen.train(iter);
        	System.out.println(this.getClass().getName()+".RexTextTool() featureGen.numFeatures()02: "+ featureGen.numFeatures());
        	
        	
        	featureGen.printStats();
			// Prints the class name of each feature that featureGen yields through hasNext and
			// next.
			while (featureGen.hasNext())
			{
				Feature f = featureGen.next();
	        	System.out.println(this.getClass().getName()+".RexTextTool() f.getClass().getName(): "+f.getClass().getName());
			}
				
			Options options = new Options();
			options.setProperty("maxIters", "200");
			
			// A new CRF replaces the one built earlier so that training runs with maxIters set to
			// 200.
			crfModel = new CRF(featureGen.numStates(),featureGen,options);
			crfModel.train(iter);
        
			File dir = new File(baseDir+"/learntModels/crf");
			// mkdirs creates any missing folders so the write calls below have a target directory.
			dir.mkdirs();
			crfModel.write(dir.getAbsolutePath() +"/model_nb.txt");
        
			dir = new File(baseDir+"/learntModels/features");
			dir.mkdirs();
			featureGen.write(dir.getAbsolutePath()+"/features_nb.txt");
        	
			File f = new File(baseDir+"/results_nb_bound_dict_100_1ho.txt");
			FileOutputStream fos = new FileOutputStream(f);
			PrintStream ps = new PrintStream(fos);
			
			File validationDirectory = new File(baseDir+"/current data/validationner");
			// listFiles returns null when the directory is missing or unreadable; the loop then
			// throws and the catch block ends the program.
			File[] files = validationDirectory.listFiles();
			for (File validationFile : files)
			{
				// Subdirectories are skipped; each plain file is parsed, labelled by
				// crfModel.apply and written as one tabString line per entry.
				if (validationFile.isFile())
				{
					RexTextSegmentDataSequence sequence = new RexTextSegmentDataSequence(validationFile,htThes);
					crfModel.apply(sequence);
					for (int i=0;i<sequence.length();i++)
					{						
						ps.print(sequence.vContent.get(i).tabString());
						ps.print("\n");
					}
				}
			}
			ps.close();
			fos.close();
		}
		catch(Exception e)
		{
			System.out.println(this.getClass().getName()+".trainAndExecuteCrf() error: "+e);
			e.printStackTrace();
			System.exit(1);						
		}
	}
	
	/**
	 * For the training files in the passed directory, identify the unique
	 * sequence labels.
	 */
	public void createListOfUniqueLabels(String sDir)
	{
		try
		{
			Vector<String> vDir = new Vector<String>();
			vDir.add(sDir);
			// The iterator is built over sDir alone; the keys of the shared static
			// TextElement.htLabels are then printed one per line.
			RexTextSegmentDataIter iter = new RexTextSegmentDataIter(vDir,new Hashtable<String, String>());			
			for (String s:TextElement.htLabels.keySet())
			{
				System.out.println(s);
			}
		}
		catch(Exception e)
		{
			System.out.println(this.getClass().getName()+".createListOfUniqueLabels() error: "+e);
			e.printStackTrace();
			System.exit(1);						
		}		
	}

	/**
	 * Copies each file with the extension .qa to a file with the extension .xml
	 * and replaces the '&' characters by '&amp;'.
	 */
	public void fixFiles()
	{
		try
		{
			File dir = new File(baseDir+"/2010-11-13/all");			
			File[] files = dir.listFiles();
			for (int i=0;i<files.length;i++)
			{
				if (files[i].getName().endsWith(".qa"))
				{
					FileReader fr = new FileReader(files[i]);
					LineNumberReader lnr = new LineNumberReader(fr);
					
					// Drops the last three characters, the ".qa" suffix, so "q17.qa" becomes
					// "q17.xml", written beside the original with a backslash separator.
					String newName = files[i].getName().substring(0,files[i].getName().length()-3)+".xml";
					FileWriter fw = new FileWriter(files[i].getParent()+"\\"+newName);
					PrintWriter pw = new PrintWriter(fw);
					String line;
					while((line = lnr.readLine())!=null)
					{						
						// Every ampersand is escaped, including ones that already begin an entity.
						// For example, "&amp;" becomes "&amp;amp;".
						line = line.replaceAll("&", "&amp;");
						pw.println(line);
					}
					pw.close();
					fw.close();
					lnr.close();
					fr.close();
				}
			}
		}
		catch(Exception e)
		{
			System.out.println(this.getClass().getName()+".createListOfUniqueLabels() error: "+e);
			e.printStackTrace();
			System.exit(1);						
		}		
	}

	/**
	 * Read all of the labeled sequences from the passed training directory.
	 * The labeled sequences are written to a simple text file.
	 * 
	 * Create a list of labels with examples.
	 */
	public void createLabelExampleList(String dir,String outputfile)
	{
		try
		{
			File directory = new File(dir);
			FileWriter fw = new FileWriter(outputfile);
			PrintWriter pw = new PrintWriter(fw);
			
			// When the directory is missing, the output file has already been created and is
			// closed empty after the message is printed.
			if (directory.exists() && directory.isDirectory())
			{
				File[] files = directory.listFiles();
				int counter=1;
				for (File f:files)
				{
					System.out.println(this.getClass().getName()+".createLabelExampleList() loading: "+(counter++)+"/"+files.length+"  "+f.getName());
					if (f.isFile())
					{
						// Each line written has the tag-TYPE^text form built by
						// getLabeledSequences.
						for (String s:RexTextSegmentDataSequence.getLabeledSequences(f))
						{
							pw.println(s);
						}
					}
				}
			}
			else
			{
				System.out.println(this.getClass().getName()+".createLabelExampleList() error: directory "+directory.getAbsolutePath()+" does not exist.");
			}
			pw.close();
			fw.close();
		}
		catch(Exception e)
		{
			System.out.println(this.getClass().getName()+".createLabelExampleList() error: "+e);
			e.printStackTrace();
			System.exit(1);						
		}		
	}

	/**
	 * Reads a thesaurus file where each line holds a tab-separated pair.
	 */
	public static Hashtable<String,String> getThesaurusFromFile(String file)
	{
		Hashtable<String,String> ht = new Hashtable<String, String>();
		
		try
		{
			FileReader fr = new FileReader(file);
			LineNumberReader lnr = new LineNumberReader(fr);
			String line ;
			while((line = lnr.readLine())!=null) // read line-by-line
			{
				line = line.trim();
				if (line.length()>0)
				{
					// Every non-blank line needs a tab: for "Boston\tLOCATION" pos is 6, partA is
					// "Boston" and partB, which starts at the tab, trims to "LOCATION"; with no
					// tab indexOf gives -1, substring throws and the program exits.
					int pos = line.indexOf("\t");
					String partA = line.substring(0,pos).trim();
					String partB = line.substring(pos,line.length()).trim();
					// A key that appears on several lines keeps the value from the last one.
					ht.put(partA,partB);
				}
			}
			lnr.close();
			fr.close();
		}
		catch(Exception e)
		{
			System.out.println("RexTextTool.getThesaurusFromFile() error: "+e);
			e.printStackTrace();
			System.exit(1);			
		}
		
		return ht;
	}
	
	public Vector<String> getTrainingBucketDirectories(String baseDir)
	{
		Vector<String> directories = new Vector<String>();
		try
		{
			// The baseDir parameter hides the static field of the same name, so the listing is of
			// the passed path.
			File dir = new File(baseDir);
			File[] files = dir.listFiles(); // get the directories (buckets of files) in the working set
			int counter = 0;
			for (File f:files)
			{
				if (f.isDirectory())
				{
					// Every subdirectory except the one named by validationDirectory is returned
					// as an absolute path; plain files are ignored.
					if (!f.getName().equals(this.validationDirectory))
						directories.add(f.getAbsolutePath());
					counter++;
				}
			}
		}
		catch(Exception e)
		{
			System.out.println(this.getClass().getName()+".getTrainingBucketDirectories() error: "+e);
			e.printStackTrace();
			System.exit(1);			
		}		
		
		return directories;
	}	
	
	/**
	 * Create an NER file with ground truth annotation for each sequence.
	 */
	public void exportValidationNerGroundTruth()
	{
		try
		{
			// The thesaurus is loaded from a fixed file under baseDir and handed to each sequence.
			Hashtable<String, String> htThes = getThesaurusFromFile(baseDir + "/labelThesaurus NER 2 labels.txt");

			File f = new File(baseDir + "/nerGroundTruth.txt");
			FileOutputStream fos = new FileOutputStream(f);
			PrintStream ps = new PrintStream(fos);

			File validationDirectory = new File(baseDir	+ "/working set/" + this.validationDirectory);
			File[] files = validationDirectory.listFiles();
			// Every entry of the held-out bucket is parsed as a sequence and no CRF is applied, so
			// the output lists each sequence as read from its file, one tabString line per entry.
			for (File validationFile : files)
			{
				RexTextSegmentDataSequence sequence = new RexTextSegmentDataSequence(validationFile, htThes);
				for (int i = 0; i < sequence.length(); i++)
				{
					ps.print(sequence.vContent.get(i).tabString());
					ps.print("\n");
				}
			}
			ps.close();
			fos.close();
		} catch (Exception e)
		{
			System.out.println(this.getClass().getName()+".exportValidationNerGroundTruth() error: "+e);
			e.printStackTrace();
			System.exit(1);						
		}
	}
	
}
