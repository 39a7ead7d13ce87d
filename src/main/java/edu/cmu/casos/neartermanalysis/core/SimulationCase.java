/*
 * Represents one simulation scenario, either the baseline or one driven by an event, and carries
 * its inputs, settings and output location. A caller creates the case, fills reps with
 * makeReplication, then calls makeSimulationResult, which builds a SimulationResult from those
 * replications, writes its files under filenamePrefix and copies the ones that exist to the user's
 * chosen directory. Background text can be appended to describe the scenario.
 */
package edu.cmu.casos.neartermanalysis.core;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.neartermanalysis.core.datastructure.result.SimulationReplication;
import edu.cmu.casos.neartermanalysis.core.datastructure.result.SimulationResult;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class SimulationCase {

	public ReadDynetML metaMat;
	public MetaMatrix merged_mat;
	public MetaMatrix mat;
	public String caseBackground;
	public Event event;
	public SimulationSetting setting;
	public String caseID;
	public String caseDetail;
	public SimulationReplication[] reps;
	public SimulationResult result;
	 public OraConstructBasic mainProcess;
	 public String filenamePrefix;
	 public File outputDir;
	 public String caseFilenameSuffix;
	 
	public SimulationCase(OraConstructBasic mainProcess,Event event,ReadDynetML metaMat,File outputDir,String caseFilenameSuffix,SimulationSetting setting,MetaMatrix mat) throws IOException{
		this.mainProcess = mainProcess;
		this.mat = mat;
		this.setting = setting;
		this.caseFilenameSuffix = caseFilenameSuffix;
		this.metaMat = metaMat;
		this.event = event;
		this.outputDir = outputDir;
		
		this.caseBackground = "";
		
		// A null event marks the baseline case, so both the ID and the detail read "baseline".
		if(event == null){
			caseID = "baseline";
			caseDetail = "baseline";
		}else{
			caseID = event.getEventInfoStr();
			caseDetail = event.getEventInfoDetail();
		}
		
		// getCanonicalPath can throw IOException, which is why the constructor declares it;
		// outputDir "/out", input "net" and suffix "c1" give "/out/net_c1".
		this.filenamePrefix = outputDir.getCanonicalPath()+"/"+metaMat.inputFileName+"_"+caseFilenameSuffix;
		
	}
	
	/**
	 * The first background is stored as is and later ones are joined with " , ": "a" then "b"
	 * gives "a , b".
	 */
	public void addBackground(String background){
		if(caseBackground.length() == 0)
			caseBackground = background;
		else
			caseBackground = caseBackground +" , "+background;
	}
	
	
	/**
	 * Each replication gets its index rep; the new array replaces any earlier reps, and repCount 0
	 * yields an empty array.
	 */
	public SimulationReplication[] makeReplication(OraConstructBasic mainProcess,int repCount){
		SimulationReplication[] repsTemp = new SimulationReplication[repCount];
		for(int rep = 0; rep < repCount; rep++){
			repsTemp[rep] = new SimulationReplication(mainProcess,setting,this,outputDir,rep,caseFilenameSuffix,mat);
		}
		reps = repsTemp;
		return repsTemp;
	}
	

	
	/**
	 * Copy errors are printed rather than thrown, so the remaining files are still attempted.
	 */
	private void copy_file(String src_file,String dest_file){
		
		File src = new File(src_file);
		File dest = new File(dest_file);
		try{
			FileUtils.copyFile(src, dest);
		}catch(Exception e){e.printStackTrace();}
    
	}
	
	private Boolean does_file_exist(String fn)
	{
		return false;
	}
	
	/**
	 * Copies each expected output file that exists into setting.users_outputDir under its own base
	 * name; files that don't exist are passed over.
	 */
	private void copy_files_to_users_designated_output_directory(String prefix,SimulationSetting setting){
		
		ArrayList<String> outdir_terms = new ArrayList<String>();
		// Collects the directory names of the prefix in root-to-leaf order, so the joined string is
		// the directory holding the output files.
		File nn = new File(prefix).getAbsoluteFile().getParentFile();
		while(nn != null){
			// The root directory has no name, so its full path is used as the first term.
			outdir_terms.add(0, nn.getParentFile() == null ? nn.getPath() : nn.getName());
			nn = nn.getParentFile();
		}
		String outdir_string = new String("");
		for(int i = 0; i <outdir_terms.size(); i++){
			outdir_string = outdir_string + outdir_terms.get(i)+System.getProperty("file.separator");
		}
		/**
		 * knowledge diffusion trace file
		 */
		String filename1 = prefix+"_KnowledgeDiffusion.csv";
		// Concatenating the File uses its path string, then the separator and the source's base
		// name.
		String filename2 = setting.users_outputDir + System.getProperty("file.separator")+new File(filename1).getName();
		if(new File(filename1).exists())
			copy_file(filename1,filename2);
		/*
		 * probability of interaction xml file
		 */
		for(int i = 0; i < setting.timeperiod_count; i++){
			// One file per time period, numbered tp0 to tp(timeperiod_count-1); the AA, AK and AT
			// loops below follow the same pattern.
			filename1 = prefix + "_ProbInteract_tp"+Integer.toString(i)+".xml";
			filename2 = setting.users_outputDir + System.getProperty("file.separator")+new File(filename1).getName();
			if(new File(filename1).exists())
				copy_file(filename1,filename2);
		}		
		
		for(int i = 0; i < setting.timeperiod_count; i++){
			filename1 =prefix +"_AA_tp"+Integer.toString(i)+".xml";
			filename2 = setting.users_outputDir +System.getProperty("file.separator")+new File(filename1).getName();
			if(new File(filename1).exists())
				copy_file(filename1,filename2);
		}
		for(int i = 0; i < setting.timeperiod_count; i++){
			filename1 = prefix+"_AK_tp"+Integer.toString(i)+".xml";
			filename2 = setting.users_outputDir + System.getProperty("file.separator")+new File(filename1).getName();
			if(new File(filename1).exists())
				copy_file(filename1,filename2);
		}	
		for(int i = 0; i < setting.timeperiod_count; i++){
			filename1 = prefix+"_AT_tp"+Integer.toString(i)+".xml";
			filename2 = setting.users_outputDir + System.getProperty("file.separator")+new File(filename1).getName();
			if(new File(filename1).exists())
				copy_file(filename1,filename2);
		}	
		for(int i = 0; i < setting.timeperiod_count; i++){
			// This path is built from outdir_string and metaMat.name and does not change with the
			// period index.
			filename1 =outdir_string +System.getProperty("file.separator")+"near-term-analysis-"+metaMat.name+".html";
			filename2 = setting.users_outputDir +System.getProperty("file.separator")+new File(filename1).getName();
			if(new File(filename1).exists())
				copy_file(filename1,filename2);
		}			
		
	}
	
	/**
	 * reps must already be filled by makeReplication, since the result is built from them before
	 * the files are written and copied.
	 */
	public void makeSimulationResult() throws Exception{
		/**
		 * Process Result
		 */
		result = new SimulationResult(mainProcess, setting,mat,reps);
		// Outputs are written for the last time period, index timeperiod_count-1.
		result.outputResults(setting, filenamePrefix, setting.timeperiod_count-1);
		copy_files_to_users_designated_output_directory(filenamePrefix,setting);
		// The replications are replaced with an array of nulls so they can be collected by the
		// garbage-collection request that follows.
		reps = new SimulationReplication[setting.replication_count];
	    Runtime.getRuntime().gc();
		
	}
}
