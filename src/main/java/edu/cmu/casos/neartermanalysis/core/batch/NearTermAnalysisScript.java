/*
 * Drives one batch near-term analysis run without a user interface. setInputMetaMatrix reads a
 * DyNetML file, keeps the nodesets whose ids match the given names, registers them by type on the
 * shared OraConstructBasic, merges them into a new meta-matrix and writes it into the output
 * directory. runNearTermAnalysis hands that matrix and file to NearTermAnalysis with this object
 * as the receiver, then spins until retrieveNearTermAnalysisResult stores the cases and raises
 * done. setInputMetaMatrix must run before runNearTermAnalysis or getNearTermAnalysisBatchResult,
 * because both mat and inputXML are read there.
 */
package edu.cmu.casos.neartermanalysis.core.batch;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.neartermanalysis.core.NearTermAnalysis;
import edu.cmu.casos.neartermanalysis.core.NodesetMergeHandler;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;
import edu.cmu.casos.neartermanalysis.core.ProgessSimulation;
import edu.cmu.casos.neartermanalysis.core.ReceiveSimulation;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.SimulationSetting;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NearTermAnalysisScript implements ReceiveSimulation
{
	/**
	 * One OraConstructBasic serves both the merge step and the analysis run:
	 * createMergedMetaMatrix fills its nodeset id lists, and runNearTermAnalysis passes the same
	 * object on, so both steps see the same selection.
	 */
	private final OraConstructBasic mainProcess = new OraConstructBasic();
	public Event[] cases;
	public SimulationSetting setting;
	public File inputXML;
	public File outputDir;
	public String constructExecutable;
	public String oraExecutable;
	public SimulationCase[] results;
	/**
	 * Volatile so the waiting loop in runNearTermAnalysis sees the write made by
	 * retrieveNearTermAnalysisResult, which may come from another thread.
	 */
	public volatile boolean done = false;
	public MetaMatrix mat;
	public static void main(String args[]) throws Exception
	{
		// Demo run with one default Event, one replication and five time points; the collected
		// cases are then written as text, CSV, HTML and line-chart reports.
		Event[] c = new Event[1];
		c[0] = new Event();
		NearTermAnalysisScript batch=new NearTermAnalysisScript(c, 1,5,new File("./output"),OraConstants.CONSTRUCT_BATCHMODE_EXE);
		batch.setInputMetaMatrix(new File("F:/demo_tech/ora_java/sample data/dynetml/embassy.xml"),"agent","knowledge","task","belief");
		NearTermBatchResult ret=batch.getNearTermAnalysisBatchResult();
		ret.geneateTextReport(new File("./output/textReport.txt"));
		ret.generateCSVReport(0, new File("./output/kd.csv"));
		ret.generateHTMLReport(new File("./output/htmlReport.html"), "test report", 1024, 400, 1, 1);
		ret.generateLineChart(new File("./output/line.png"),1024,400,0,1,true,true,true,true,0);
	}
	public NearTermAnalysisScript(Event[] cases, int replications, int timePoints, File outputDir, String constructExecutables) throws Exception 
	{
		this.constructExecutable=constructExecutables;
		this.outputDir=outputDir;
		this.cases=cases;
		setting=new SimulationSetting(replications,timePoints);		
	}
	public void setInputMetaMatrix(File dynetml,String... types) throws Exception
	{
		MetaMatrix m=DynetmlImporter.readFileAsMetaMatrix(dynetml.getAbsolutePath());
		List<Nodeset> s=new ArrayList<Nodeset>();
		// Each name is looked up as a nodeset id, and names with no matching nodeset are skipped
		// silently, so a missing agent, knowledge or task nodeset shows up only as the exception
		// from createMergedMetaMatrix.
		for(String type : types)
		{
			Nodeset ns=m.getNodeset(type);
			if(ns!=null)
				s.add(ns);
		}			
		mat=createMergedMetaMatrix(mainProcess,s,m);
		// The merged matrix is written as outputDir/<input base name>.xml, so embassy.xml from any
		// folder lands as embassy.xml in outputDir; this file is the one the analysis later reads.
		inputXML=new File(outputDir.getAbsolutePath()+OraConstants.FILE_SEPARATOR+FileUtils.getFilenameNoExtension(dynetml.getName())+".xml");
		mat.writeToFile(inputXML);
	}
	public NearTermBatchResult getNearTermAnalysisBatchResult() throws Exception
	{
		SimulationCase[] results=runNearTermAnalysis();		
		return new NearTermBatchResult(results);
	}
	public SimulationCase[] runNearTermAnalysis() throws Exception
	{
		mainProcess.constructExecutable=constructExecutable;
		NearTermAnalysis n= new NearTermAnalysis();
		ReadDynetML r=new ReadDynetML(mat,inputXML.getName(),inputXML,outputDir,outputDir,10,mainProcess);
		// The flag is reset before the analysis is started, so a callback that fires during the
		// call is kept and the loop below ends.
		done = false;
		n.executeNearTermAnalysis(this,cases,setting,r,outputDir,true,mainProcess,mat);
		// Busy-waits, yielding the CPU on each turn, until the callback sets done; if the callback
		// never comes, the method never returns.
		while (!done)
			Thread.yield();
		return results;
	}
	@Override
	public void retrieveNearTermAnalysisResult(SimulationCase[] results) 
	{
		this.results=results;
		done=true;
	}
	@Override
	public ProgessSimulation showProgress(NearTermAnalysis arg, int caseIndex, boolean stopped) {
		return null;
	}
	
	public static MetaMatrix createMergedMetaMatrix(OraConstructBasic mainProcess,List<Nodeset> selectedLabel, MetaMatrix mat) throws Exception
	{
		NodesetMergeHandler mergeset = new NodesetMergeHandler();
		for (Nodeset n : selectedLabel)
		{
			// Ids are sorted into the per-type lists by each nodeset's declared type, not by its
			// id, and other types are ignored; the lists are appended to, so they keep ids from
			// earlier calls on the same mainProcess.
			switch (n.getNodesetType())
			{
			case Agent:
				mainProcess.agent_nodesets.add(n.getId());
				break;
			case Knowledge:
				mainProcess.knowledge_nodesets.add(n.getId());

				break;
			case Task:
				mainProcess.task_nodesets.add(n.getId());

				break;
			case Belief:
				mainProcess.belief_nodesets.add(n.getId());
				break;
			default:
				break;
			}
		}
		// Agent, knowledge and task are required; belief may be empty and is still registered as a
		// merge set.
		if(mainProcess.agent_nodesets.size()==0)
		{
			throw new Exception("At least one agent nodeset must be selected");
		}
		if(mainProcess.knowledge_nodesets.size()==0)
		{
			throw new Exception("At least one knowledge nodeset must be selected");
		}
		if(mainProcess.task_nodesets.size()==0)
		{
			throw new Exception("At least one task nodeset must be selected");
		}
		mergeset.add_mergeset("merged_agent", mainProcess.agent_nodesets);
		mergeset.add_mergeset("merged_knowledge", mainProcess.knowledge_nodesets);
		mergeset.add_mergeset("merged_task", mainProcess.task_nodesets);
		mergeset.add_mergeset("merged_belief", mainProcess.belief_nodesets);
		// Builds a new MetaMatrix from mat, passes both to NodesetMergeHandler with the new one
		// first, and returns the new one.
		MetaMatrix copy = new MetaMatrix(mat);
		mergeset.merge(copy,mat);
		return copy;
	}	
}
