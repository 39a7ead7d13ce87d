/*
 * Holds the outcome of a near-term simulation, either for one replication or combined over
 * several. The five-argument constructor loads one replication from files named by a prefix: CSV
 * series for task accuracy, knowledge diffusion, energy, optional task completion and Gantt
 * timing, belief when isThereBelief holds, and per-time-point meta-matrices chosen by
 * setting.outputOption. The replication-array constructor combines those results, averaging each
 * meta-matrix position by position. outputResults writes the series and matrices out under a
 * prefix and then drops the matrix fields, so it can run only once per instance. The outputOption
 * flags read here are 4, 6, 7, 8, 10 and 11, and the load constructor may clear 10 and 11.
 */
package edu.cmu.casos.neartermanalysis.core.datastructure.result;

import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;
import edu.cmu.casos.neartermanalysis.core.SimulationSetting;
import edu.cmu.casos.neartermanalysis.util.MetaMatrixUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class SimulationResult 
{
	/**
	 * lastPoint is set only by the aggregating constructor; length counts time points,
	 * lastTimePoint + 1.
	 */
	public int lastPoint, length;
	public MetaMatrix mat;
	public SimulationNumericResult taskAccuracy, knowledgeDiffusion, energyTask, taskCompletion, belief;
	public SimulationGanttResult gantt;
	public MetaMatrix automatic;
	/**
	 * Indexed by time point; a slot stays null when its file failed to load or its average failed.
	 */
	public MetaMatrix[] interactionMatrix, AA, AK, AT;
	public String automaticFileName;
	/**
	 * Filled only by outputResults, one name per time point; the load constructor allocates them
	 * empty.
	 */
	public String[] interactionMatrixFileName, AAFileName, AKFileName, ATFileName;
	public String filePrefix;
	public OraConstructBasic mainProcess;
	/**
	 * Belief counts only when beliefs are enabled on mainProcess, a belief nodeset exists, and
	 * that nodeset is linked by a graph, in either direction, to knowledge and also to agent.
	 */
	public boolean isThereBelief()
	{
		if (false == mainProcess.use_beliefs().booleanValue())
			return false;
		
		if (mat.getNodeset("belief") == null)
			return false;
		
		if (mat.getIncidentGraphs(mat.getNodeset("belief"), mat.getNodeset("knowledge")).size() == 0 && 
				mat.getIncidentGraphs(mat.getNodeset("knowledge"), mat.getNodeset("belief")).size() == 0)
			return false;
		
		if (mat.getIncidentGraphs(mat.getNodeset("belief"), mat.getNodeset("agent")).size() == 0 && 
				mat.getIncidentGraphs(mat.getNodeset("agent"), mat.getNodeset("belief")).size() == 0)
			return false;		
		
		return true;
	}
	public void outputResults(SimulationSetting setting, String prefix, int lastTimePoint) throws Exception 
	{
		// Each CSV row holds the mean and standard deviation for one time point, so a five-point
		// run gives five rows.
		PrintWriter pw_ta = new PrintWriter(new FileWriter(new File(prefix + "_BinaryTaskAccuracy.csv")));
		PrintWriter pw_kd = new PrintWriter(new FileWriter(new File(prefix + "_KnowledgeDiffusion.csv")));
		PrintWriter pw_et = new PrintWriter(new FileWriter(new File(prefix + "_EnergyTask.csv")));

		for (int t = 0; t < taskAccuracy.length; t++) {
			pw_ta.println(taskAccuracy.avgOrganization[t] + ","
					+ taskAccuracy.stdOrganization[t]);
		}
		for (int t = 0; t < knowledgeDiffusion.length; t++) {
			pw_kd.println(knowledgeDiffusion.avgOrganization[t] + ","
					+ knowledgeDiffusion.stdOrganization[t]);
		}
		for (int t = 0; t < energyTask.length; t++) {
			pw_et.println(energyTask.avgOrganization[t] + ","
					+ energyTask.stdOrganization[t]);
		}

		if (setting.outputOption.get(10) == true) 
		{
			for (int t = 0; t < taskCompletion.length; t++) {
				pw_et.println(taskCompletion.avgOrganization[t] + ","
						+ taskCompletion.stdOrganization[t]);
			}
		}
		// Uses the same test that guards the creation of belief in both constructors.
		if (isThereBelief()) {
			PrintWriter pw_bb = new PrintWriter(new FileWriter(new File(prefix + "_Belief.csv")));
			for (int t = 0; t < belief.length; t++) {
				pw_bb.println(belief.avgOrganization[t] + ","
						+ belief.stdOrganization[t]);
			}			
			pw_bb.close();
		}
		pw_ta.close();
		pw_kd.close();
		pw_et.close();
		
		// write the meta-matrix files
		automaticFileName = prefix + "_AutomaticMatrix.xml";
		automatic.writeToFile(new File(automaticFileName));
		if (interactionMatrix != null) {
			for (int t = 0; t < interactionMatrix.length; t++) {
				try {
					// Names carry the unpadded time point, e.g. prefix_ProbInteract_tp3.xml for t
					// = 3; a failed write is printed and the other time points still get written.
					interactionMatrixFileName[t] = prefix + "_ProbInteract_tp" + t + ".xml";
					interactionMatrix[t].writeToFile(new File(interactionMatrixFileName[t]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (AA != null) {
			for (int t = 0; t < AA.length; t++) {
				try {
					AAFileName[t] = prefix + "_AA_tp" + t + ".xml";
					AA[t].writeToFile(new File(AAFileName[t]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (AK != null) {
			for (int t = 0; t < AK.length; t++) {
				try {
					AKFileName[t] = prefix + "_AK_tp" + t + ".xml";
					AK[t].writeToFile(new File(AKFileName[t]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (AT != null) {
			for (int t = 0; t < AT.length; t++) {
				try {
					ATFileName[t] = prefix + "_AT_tp" + t + ".xml";
					AT[t].writeToFile(new File(ATFileName[t]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Frees the matrices once they are written; automatic is now null, so a second call would
		// throw at automatic.writeToFile.
		automatic = null;
		AA = null;
		AK = null;
		AT = null;
		interactionMatrix = null;
		System.gc();
	}
	public SimulationResult(OraConstructBasic mainprocess,SimulationSetting setting, MetaMatrix srcMatrix,String prefix, int lastTimePoint) throws Exception
	{
		this.mainProcess=mainprocess;
		this.mat=srcMatrix;
		this.filePrefix=prefix;
		// Series hold lastTimePoint + 1 entries because time points run from 0 to lastTimePoint
		// inclusive; the integer argument is 1 for task accuracy and energy, 2 for knowledge
		// diffusion and 3 for belief.
		taskAccuracy = new SimulationNumericResult(prefix
				+ "_BinaryTaskAccuracy.csv", null, null,1, lastTimePoint + 1);
		OrgNode[] KnowledgeNodeVector;
		// Without a knowledge nodeset the vector is empty, not null.
		int ksize = 0;
		if (mat.getNodeset("knowledge") != null)
			ksize += mat.getNodeset("knowledge").size();
		KnowledgeNodeVector = new OrgNode[ksize];
		int i = 0;
		if (mat.getNodeset("knowledge") != null)
		{
			for (int k = 0; k < mat.getNodeset("knowledge").size(); k++)
				KnowledgeNodeVector[i++] = mat.getNodeset("knowledge").getNode(k);
		}
		knowledgeDiffusion = new SimulationNumericResult(prefix + "_KnowledgeDiffusion.csv", KnowledgeNodeVector, null, 2, lastTimePoint + 1);
		OrgNode[] agents,beliefs;
		if(isThereBelief())
		{
			// agents first, then organizations, in nodeset order
			List nodes=new ArrayList();
			IteratorUtils.addAll(nodes,mat.getNodeset("agent").getNodes());			
			if(mat.getNodeset("organization")!=null)
			{
				IteratorUtils.addAll(nodes,mat.getNodeset("organization").getNodes());
			}
			agents=new OrgNode[nodes.size()];
			int index=0;
			for(int ag=0;ag<mat.getNodeset("agent").size();ag++)
			{
				// Java evaluates the array index before the right-hand side, so index++ selects
				// slot index and index-1 then reads that same position: the first pass stores
				// nodes.get(0) in agents[0] and leaves index at 1.
				agents[index++]=(OrgNode)nodes.get(index-1);
			}
			if(mat.getNodeset("organization")!=null)
			{
				for(int ag=0;ag<mat.getNodeset("organization").size();ag++)
				{
					agents[index++]=(OrgNode)nodes.get(index-1);
				}
			}
			beliefs=new OrgNode[mat.getNodeset("belief").size()];
			index=0;
			for(int bf=0;bf<mat.getNodeset("belief").size();bf++)
			{
				beliefs[index++]=mat.getNodeset("belief").getNode(bf);
			}
			
			
			belief = new SimulationNumericResult(prefix + "_Belief.csv", beliefs, agents,3, lastTimePoint + 1);
		}
		energyTask = new SimulationNumericResult(prefix + "_EnergyTask.csv",null,null,1, lastTimePoint + 1);
		
		// The task-completion file decides whether completion and Gantt data exist; when it is
		// missing, options 10 and 11 are cleared on the setting passed in, which turns off
		// completion output in outputResults and completion aggregation in the other constructor.
		if (new File(prefix + "_start_complete_task.csv").exists()) 
		{
			taskCompletion = new SimulationNumericResult(prefix + "_start_complete_task.csv",null, null, 1, lastTimePoint+ 1);
			gantt = new SimulationGanttResult(IteratorUtils.toList(mat.getNodeset("task").getNodes()),prefix	+ "_start_stop_timing.csv", lastTimePoint);
		} else 
		{
			setting.outputOption.set(11,false);
			setting.outputOption.set(10,false);
		}
		length = lastTimePoint + 1;
		// load the meta-matrix files
		automatic = MetaMatrixUtility.readDataFile(prefix + "_AutomaticMatrix.xml");
		// Each enabled option reads one file per time point with a three-digit index, e.g.
		// prefix_AA_tp004.xml for t = 4; a failed read is printed and leaves that slot null.
		if (setting.outputOption.get(4)) 
		{
			interactionMatrix = new MetaMatrix[lastTimePoint + 1];
			interactionMatrixFileName = new String[lastTimePoint + 1];
			for (int t = 0; t < (lastTimePoint + 1); t++) {
				try {
					interactionMatrix[t] = MetaMatrixUtility.readDataFile(prefix+ "_ProbInteract_tp" + getDigitString(t, 3)+ ".xml");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (setting.outputOption.get(6)) 
		{
			AA = new MetaMatrix[lastTimePoint + 1];
			AAFileName = new String[lastTimePoint + 1];
			for (int t = 0; t < (lastTimePoint + 1); t++) {
				try {
					AA[t] = MetaMatrixUtility.readDataFile(prefix + "_AA_tp"
							+ getDigitString(t, 3) + ".xml");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (setting.outputOption.get(7)) 
		{
			AK = new MetaMatrix[lastTimePoint + 1];
			AKFileName = new String[lastTimePoint + 1];
			for (int t = 0; t < (lastTimePoint + 1); t++) 
			{
				try 
				{
					AK[t] = MetaMatrixUtility.readDataFile(prefix + "_AK_tp"+ getDigitString(t, 3) + ".xml");
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		if (setting.outputOption.get(8)) {
			AT = new MetaMatrix[lastTimePoint + 1];
			ATFileName = new String[lastTimePoint + 1];
			for (int t = 0; t < (lastTimePoint + 1); t++) 
			{
				try {
					AT[t] = MetaMatrixUtility.readDataFile(prefix	+ "_AT_tp" + getDigitString(t, 3)+ ".xml");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	// left-pads n with zeros to the given number of digits
	public String getDigitString(int n, final int digit) 
	{
		// Worked examples: n = 7 with digit = 3 stops the loop at base 10 with count 1, pads two
		// zeros and gives "007"; n = 0 gives "000"; n = 1000 reaches count 3, adds no padding and
		// gives "1000".
		String baseS = "";
		int count = 0;
		int base = 1;
		if (n == 0) {
			count = 0;
		} else 
		{
			for (int i = 0; i < digit; i++) {
				if (n < base) {
					break;
				}
				base = base * 10;
				count++;
			}
		}
		for (int i = 0; i < digit - count; i++) {
			baseS += "0";
		}
		if (n != 0) {
			baseS += "" + n;
		}
		return baseS;
	}
	/**
	 * Needs at least one replication: replication[0] sets the prefix, the series length and which
	 * matrix arrays exist, and every other replication is indexed with those same bounds.
	 */
	public SimulationResult(OraConstructBasic mainprocess,SimulationSetting settings, MetaMatrix mat,SimulationReplication[] replication) throws Exception 
	{
		this.mainProcess=mainprocess;
		filePrefix = replication[0].fileName;
		this.mat = mat;
		lastPoint=replication[0].result.taskAccuracy.length-1;
		length=replication[0].result.taskAccuracy.length;
		
		try 
		{
			// The same Ns array is refilled for each measure, one entry per replication, before
			// the next constructor call.
			SimulationNumericResult[] Ns = new SimulationNumericResult[replication.length];
			
			for (int r = 0; r < replication.length; r++)
				Ns[r] = replication[r].result.taskAccuracy;
			taskAccuracy = new SimulationNumericResult(Ns,1, length);
			
			for (int r = 0; r < replication.length; r++)
				Ns[r] = replication[r].result.knowledgeDiffusion;
			knowledgeDiffusion = new SimulationNumericResult(Ns,2, length);
			
			for (int r = 0; r < replication.length; r++)
				Ns[r] = replication[r].result.energyTask;
			energyTask = new SimulationNumericResult(Ns,1, length);
			
			// Completion and Gantt are combined only while both options are still set; the load
			// constructor clears them when the completion file is absent.
			if (settings.outputOption.get(10) && settings.outputOption.get(11)) 
			{	
				for (int r = 0; r < replication.length; r++)
				{
					Ns[r] = replication[r].result.taskCompletion;
				}
				taskCompletion = new SimulationNumericResult(Ns,1, length);
				SimulationGanttResult[] Gs = new SimulationGanttResult[replication.length];
				for (int r = 0; r < replication.length; r++)
				{
					Gs[r] = replication[r].result.gantt;
				}
				gantt = new SimulationGanttResult(IteratorUtils.toList(mat.getNodeset("task").getNodes()), Gs);
			}
				
			if(isThereBelief())
			{	
				for (int r = 0; r < replication.length; r++)
					Ns[r] = replication[r].result.belief;
				belief = new SimulationNumericResult(Ns,3, length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<MetaMatrix> list=new ArrayList<MetaMatrix>();
		for(int i=0;i<replication.length;i++)
		{
			list.add(replication[i].result.automatic);
		}
		automatic= MetaMatrixUtility.getAvgMetaMatrix(list);
		if(replication[0].result.interactionMatrix!=null)
		{
			interactionMatrix=new MetaMatrix[replication[0].result.length];
			interactionMatrixFileName=new String[replication[0].result.length];
		}
		if(replication[0].result.AA!=null)
		{
			AA=new MetaMatrix[replication[0].result.length];
			AAFileName=new String[replication[0].result.length];
		}
		if(replication[0].result.AK!=null)
		{
			AK=new MetaMatrix[replication[0].result.length];
			AKFileName=new String[replication[0].result.length];
		}
		if(replication[0].result.AT!=null)
		{
			AT=new MetaMatrix[replication[0].result.length];
			ATFileName=new String[replication[0].result.length];
		}
		// For each time point i, slot i of every replication is averaged into slot i here; a
		// failure is printed and leaves that slot null while the other slots continue.
		for(int i=0;i<replication[0].result.length;i++)
		{
			if(interactionMatrix!=null)
			{
				try
				{
					List<MetaMatrix> list2=new ArrayList<MetaMatrix>();
					for(int r=0;r<replication.length;r++)
					{
						list2.add(replication[r].result.interactionMatrix[i]);
					}
					interactionMatrix[i]=MetaMatrixUtility.getAvgMetaMatrix(list2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(AA!=null)
			{
				try
				{
					List<MetaMatrix> list2=new ArrayList<MetaMatrix>();
					for(int r=0;r<replication.length;r++)
					{
						list2.add(replication[r].result.AA[i]);
					}
					AA[i]=MetaMatrixUtility.getAvgMetaMatrix(list2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(AK!=null)
			{					
				try
				{
					List<MetaMatrix> list2=new ArrayList<MetaMatrix>();
					for(int r=0;r<replication.length;r++)
					{
						list2.add(replication[r].result.AK[i]);
					}
					AK[i]=MetaMatrixUtility.getAvgMetaMatrix(list2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(AT!=null)
			{
				try
				{
					List<MetaMatrix> list2=new ArrayList<MetaMatrix>();
					for(int r=0;r<replication.length;r++)
					{
						list2.add(replication[r].result.AT[i]);
					}
					AT[i]=MetaMatrixUtility.getAvgMetaMatrix(list2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Writes the DOM to fileName as indented UTF-8 XML; a null document writes nothing, and any
	 * failure is printed instead of thrown.
	 */
	public void outputScript(String fileName, Document startDoc) 
	{
		if (startDoc == null)
			return;
		try 
		{
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			try 
			{
				// Factories that do not support the indent-number attribute throw
				// IllegalArgumentException; it is ignored so the transform still runs.
				transformerFactory.setAttribute("indent-number", new Integer(4));
			} catch (IllegalArgumentException e) 
			{
			}
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This Xalan key sets the indent width to two spaces on transformers that honour it.
			transformer.setOutputProperty(
					"{http://xml.apache.org/xalan}indent-amount", "2");
			transformer.transform(new DOMSource(startDoc), new StreamResult(
					new OutputStreamWriter(new FileOutputStream(fileName),"utf-8")));
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
