/*
 * Loads every file in a list of directories as a RexTextDataSequence and serves them to the CRF
 * code through the DataIter interface. One iterator over the loaded list is shared by all methods.
 * startScan rewinds it, and next() part-of-speech tags each sequence on visit when a primary
 * tagger has been set. applyPosTaggerToTexts2 walks the same iterator to tag everything with a
 * secondary tagger.
 */
package edu.cmu.casos.rex;

import edu.cmu.casos.automap.PosTextDataTokenizer;

import iitb2.CRF.DataIter;
import iitb2.CRF.DataSequence;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class RexTextDataIter implements DataIter {
	 Iterator it;
	 Vector<RexTextDataSequence> vds = new Vector<RexTextDataSequence>();
	 PosTextDataTokenizer posTokenizer = null;
	 PosTextDataTokenizer posTokenizer2 = null;
	 int posTaggingMethod = -1;
	 int posTaggingMethod2 = -1;
	 int analysisMethod;
	 
	 /**
	  * The first pass only counts directory entries, subdirectories included, so the loading
	  * progress reads counter/total. The second pass builds a sequence from each regular file. A
	  * missing directory is reported in both passes and skipped.
	  */
	 public RexTextDataIter(Vector<String> vDirectories, Hashtable<String, String> htLabelThesaurus, int analysisMethod){
		 try {
			 	this.analysisMethod = analysisMethod;
				int totalNumberOfFiles = 0;
				for (String sDirectory : vDirectories){
					File directory = new File(sDirectory);
			        if(directory.exists() && directory.isDirectory()){
			    		totalNumberOfFiles = totalNumberOfFiles + directory.listFiles().length;
			        } else {
			    		System.out.println(this.getClass().getName()+".RexTextDataIter() error: directory "+directory.getAbsolutePath()+" does not exist.");
			        }
				}

				int counter = 1;
				for (String sDirectory : vDirectories){
					File directory = new File(sDirectory);
			        if(directory.exists() && directory.isDirectory()){
			    		File[] fs = directory.listFiles();
			    		for (File f: fs){
			    			System.out.println(this.getClass().getName()+".RexTextDataIter() loading: "+counter+++"/"+totalNumberOfFiles+" "+f.getName());
			    			if (f.isFile()){
			    				RexTextDataSequence tds = new RexTextDataSequence(f, htLabelThesaurus, this.analysisMethod);
			    				vds.add(tds);
			    			}
			    		}
			        } else {
			    		System.out.println(this.getClass().getName()+".RexTextDataIter() error: directory "+directory.getAbsolutePath()+" does not exist.");
			        }
				}
				it = vds.iterator();
				
		 } catch (Exception e){
			 System.out.println(this.getClass().getName()+".RexTextDataIter() error: "+e);
			 e.printStackTrace();
			 System.exit(1);
		 }
		 
	 }

	 /**
	  * Returns a new vector holding the same sequence objects, so adding or removing entries does
	  * not change this iterator's list.
	  */
	 public Vector<RexTextDataSequence> getDataSequenceCrfInput(){
		 Vector<RexTextDataSequence> v = new Vector<RexTextDataSequence>();
		 for (RexTextDataSequence rds: vds){
			 v.add(rds);
		 }
		 return v;
	 }
	 
	
	public boolean hasNext() {
		return it.hasNext();
	}
	
	public DataSequence next() {
	 	RexTextDataSequence sequence = (RexTextDataSequence)it.next();
	 	// Sequences that already report being tagged are skipped. Without a tagger set by
	 	// applyPosTaggerToTexts, sequences are returned untagged.
	 	if (!sequence.isPosTagged() && this.posTokenizer!=null){
	 		sequence.posTagSequence(posTokenizer, this.posTaggingMethod);
	 	}
		return sequence;
	}
	
	/** Start a new scan
	 */
	
	public void startScan() {
		this.it = vds.iterator();
		
	}
	
	/**
	 * Sets the pos tagger that next() applies to each sequence that is not pos tagged yet.
	 */
	public void applyPosTaggerToTexts(PosTextDataTokenizer posTokenizer, int posTaggingMethod){
		
		// Only methods 0 and 1 have names for the log line; any other value prints an empty name
		// but is still stored.
		String meth = "";
		if (posTaggingMethod==0){
			 meth = "POS_TAGGING_PTB_SET";
		}
		if (posTaggingMethod==1){
			meth = "POS_TAGGING_AGGREGATED_SET";			 
		}
		System.out.println(this.getClass().getName()+".applyPosTaggerToTexts() primary (CRF) posTaggingMethod:"+ meth);
		this.posTaggingMethod=posTaggingMethod;  
		this.posTokenizer = posTokenizer;
	}
	
	
	public void applyPosTaggerToTexts2(PosTextDataTokenizer posTokenizer, int posTaggingMethod){
		
		String meth = "";
		if (posTaggingMethod==0){
			 meth = "POS_TAGGING_PTB_SET";
		}
		if (posTaggingMethod==1){
			meth = "POS_TAGGING_AGGREGATED_SET";			 
		}
		System.out.println(this.getClass().getName()+".applyPosTaggerToTexts2() secondary (non CRF) posTaggingMethod:"+ meth);
		this.posTaggingMethod2=posTaggingMethod; 
		this.posTokenizer2 = posTokenizer;
		// Rewinds and then exhausts the shared iterator, so hasNext() returns false until
		// startScan() is called again.
		this.startScan();
		while (it.hasNext()){	
		 	RexTextDataSequence sequence = (RexTextDataSequence)it.next();
		    // call the pos tagger
		 	if (!sequence.isPosTagged2() && this.posTokenizer2!=null){
		 		sequence.posTagSequence2(posTokenizer2, this.posTaggingMethod2);
		 	}
		}
	}

	/**
	 * Adds the counts of every loaded sequence into the one caller-supplied table.
	 */
	protected void countOccurances(Hashtable<String, Integer> ht){
		int counter = 1;
		for (RexTextDataSequence seq: this.vds){
			System.out.println(this.getClass().getName()+".countOccurances() processing file: "+counter++ +"/"+this.vds.size()+ " "+seq.fName);
			seq.countOccurances(ht);
		}
		
	}
	
}
