/*
 * Holds the parameters of one simulation run: replication and time-period counts, random seed, the
 * user's output directory and a list of on/off output switches indexed by the int constants below.
 */
package edu.cmu.casos.neartermanalysis.core;

import java.io.File;
import java.util.ArrayList;

public class SimulationSetting {
	
	
	 /**
	  * Each constant is an index into outputOption, and OUTPUT_COUNT is the list length, so a new
	  * output needs the next index and a larger count.
	  */
	 public static final int BINARYTASKACCURACY = 0;
	 public static final int ENERGYTASKACCURACY=1;
	 public static final int KNOWLEDGEDIFFUSION=2;
	 public static final int AUTOMATRIXMATRIX=3;
	 public static final int PROBABILITYOFINTERACTION=4;
	 public static final int AACOMMUNICATIONRECORD=5;
	 public static final int INTERACTION = 6;
	 public static final int KNOWLEDGEMATRIX=7;
	 public static final int TASKASSIGNMENTMATRIX=8;
	 public static final int BELIEFSMATRIX =9;
	 public static final int TASKCOMPLETION = 10;
	 public static final int GANTCHART = 11;
	 public static final int HTMLOUTPUT = 12;
	 
	 public static final int OUTPUT_COUNT =13;
	 
	public ArrayList<String> outputOptionFilenames;
	public ArrayList<Boolean> outputOption;
	public int replication_count;
	public int timeperiod_count;
	public int randomSeed;
	public File users_outputDir;

	
	/**
	 * Only the switch list is set, all off; the counts and seed stay 0 and the file fields stay
	 * null.
	 */
	public SimulationSetting(){
		outputOption = new ArrayList<Boolean>();
		
		
		for(int i = 0; i < OUTPUT_COUNT; i++){
			outputOption.add(false);
		}
	}
	public SimulationSetting(int rep,int tp,int seed,ArrayList<Boolean> outputOption){
		replication_count = rep;
		timeperiod_count	= tp;
		randomSeed = seed;
		users_outputDir = new File("");
		
		// A null list becomes OUTPUT_COUNT false switches; a given list is stored as passed.
		if(outputOption == null){
			ArrayList<Boolean> temp = new ArrayList<Boolean>();
			for(int i = 0;i < OUTPUT_COUNT; i++)
				temp.add(false);
			this.outputOption = temp;
		}else{
			this.outputOption = outputOption;
		}
		
	}
	
	/**
	 * Uses seed 10, then turns on only the knowledge diffusion and AA outputs.
	 */
	public SimulationSetting(int rep,int tp){
		
		this(rep,tp,10,null);
			this.outputOption.set(SimulationSetting.KNOWLEDGEDIFFUSION, true);  // knowledge difussion
			this.outputOption.set(SimulationSetting.AUTOMATRIXMATRIX, true);   // aa
		
	}
	
}
