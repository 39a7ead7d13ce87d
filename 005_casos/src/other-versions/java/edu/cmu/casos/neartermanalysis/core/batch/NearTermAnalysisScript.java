/*
 * Runs near-term analysis as a batch, without a user interface. The constructor stores the cases
 * and builds the setting. setInputMetaMatrix reads a DynetML file, merges the chosen nodesets by
 * type and writes the merged matrix into outputDir. runNearTermAnalysis needs mat and inputXML
 * from that step: it hands everything to NearTermAnalysis and spins until the result callback
 * arrives, and getNearTermAnalysisBatchResult wraps the returned cases. Loading and running share
 * one OraConstructBasic, which collects nodeset ids and the executable path.
 */
package edu.cmu.casos.neartermanalysis.core.batch;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.neartermanalysis.core.NearTermAnalysis;
import edu.cmu.casos.neartermanalysis.core.NodesetMergeHandler;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;
import edu.cmu.casos.neartermanalysis.core.ProgessSimulation;
import edu.cmu.casos.neartermanalysis.core.ReceiveSimulation;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.SimulationSetting;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NearTermAnalysisScript implements ReceiveSimulation {


    /**
     * createMergedMetaMatrix appends ids to this object's lists, so a second call to
     * setInputMetaMatrix adds to the lists left by the first.
     */
    private final OraConstructBasic mainProcess = new OraConstructBasic();

	public Event[] cases;

	public SimulationSetting setting;

	public String oraExecutable;
	public String constructExecutable;
	public volatile boolean done=false;
	/**
	 * Filled only by retrieveNearTermAnalysisResult.
	 */
	public SimulationCase[] results;
	public File inputXML,outputDir;
	public MetaMatrix mat;


	/**
	 * Demonstrates the sequence: one default event, 1 replication and 5 time periods; load and
	 * merge agent, knowledge, task and belief nodesets; run; then write text, CSV, HTML and chart
	 * reports under ./output.
	 */
	public static void main(String[] args) throws Exception{
		Event[] cases=new Event[1];
		for(int i=0;i<cases.length;i++){
			cases[i]=new Event();
		}
		
		NearTermAnalysisScript script=new NearTermAnalysisScript(cases,1,5,new File("./output"),OraConstants.CONSTRUCT_BATCHMODE_EXE);
		script.setInputMetaMatrix(new File("F:/sample_workspace/ora_java/sample data/dynetml/embassy.xml"),
				"agent","knowledge","task","belief");
		NearTermBatchResult result=script.getNearTermAnalysisBatchResult();
		result.geneateTextReport(new File("./output/textReport.txt"));
		result.generateCSVReport(0, new File("./output/kd.csv"));
		// 1024x400
		result.generateHTMLReport(new File("./output/htmlReport.html"), "test report", 1024, 400, 1, 1);
		result.generateLineChart(new File("./output/line.png"), 1024, 400,0, 1, true, true, true, true, 0);
	}
	
	/**
	 *  Constructs the main NEAR Term Analysis intialization object
	 * @param cases
	 * @param replicationCount
	 * @param timeperiodCount
	 * @param outputDir
	 * @param constructExecutable
	 * @throws Exception
	 */
	public NearTermAnalysisScript(Event[] cases,int replicationCount,int timeperiodCount,File outputDir, String constructExecutable) throws Exception{
		this.constructExecutable=constructExecutable;
		this.outputDir=outputDir;
		this.cases=cases;
		// The two-argument setting uses seed 10 and turns on the knowledge diffusion and
		// AUTOMATRIXMATRIX outputs.
		setting=new SimulationSetting( replicationCount,  timeperiodCount);
	}
	
	/**
	 * Loads a DynetML file using the given nodeset selections
	 * @param input_matrix  - DynetML file
	 * @param nodesetNames - ids of the nodesets to use; unknown ids are skipped
	 * @throws Exception
	 */
	public void setInputMetaMatrix(File input_matrix, String... nodesetNames) throws Exception {

		MetaMatrix m = MetaMatrixFactory.readFile(input_matrix.getAbsolutePath());
		List<Nodeset> metaNets = new ArrayList<Nodeset>();
        Nodeset nodeset;
		for(String nodesetName: nodesetNames) {

			nodeset = m.getNodeset(nodesetName);
			if(nodeset!=null) {
				metaNets.add(nodeset);
			}					
		}

        // Throws if the found nodesets include no agent, knowledge or task type; belief nodesets
        // are optional.
        mat = createMergedMetaMatrix( mainProcess,metaNets, m);
		// The merged file takes the input's base name with an .xml extension inside outputDir:
		// embassy.xml gives output/embassy.xml.
		inputXML=new File(outputDir.getAbsolutePath()+ OraConstants.FILE_SEPARATOR + 
		FileUtils.getFilenameNoExtension(input_matrix.getName())+ ".xml");
		mat.writeToFile(inputXML);
	}
	
	public NearTermBatchResult getNearTermAnalysisBatchResult() throws Exception {
		SimulationCase[] scs=runNearTermAnalysis();
		return new NearTermBatchResult(scs);
	}
	
	/**
	 * The callback sets done to true. done is reset before the call, so a callback that comes
	 * during the call is kept and the busy wait ends.
	 */
	public SimulationCase[] runNearTermAnalysis() throws Exception {
		// Copied at run time, so the value passed to the constructor is the one the shared process
		// uses.
		mainProcess.constructExecutable=constructExecutable;
		NearTermAnalysis ora=new NearTermAnalysis();
        ReadDynetML metaMat = new ReadDynetML(mat,inputXML.getName(), inputXML,outputDir, outputDir, 10, mainProcess);
        done=false;
        ora.executeNearTermAnalysis(this, cases, setting, metaMat, outputDir, true, mainProcess, mat);
        // Spins until retrieveNearTermAnalysisResult sets done. The field is volatile, so the
        // write is seen across threads.
        while(!done){
        	Thread.yield();
        }
		// Holds whatever array the callback passed, which is never read before done is true.
		return results;

	}
		
	@Override
	public void retrieveNearTermAnalysisResult(SimulationCase[] cs) {
		results=cs;
		done=true;
	}

	@Override
	public ProgessSimulation showProgress(NearTermAnalysis oraInstance, int percentage, boolean isCancelled) {
		return null;
	}

	/**
	 * Reads an input MetaMatrix and class nodesets into an internal Matrix structure
	 * @param mainProcess
	 * @param classNodesets
	 * @param mat
	 * @return the merged MetaMatrix
	 * @throws Exception
	 */
	
    public static MetaMatrix createMergedMetaMatrix(OraConstructBasic mainProcess, List<Nodeset> classNodesets, MetaMatrix mat) throws Exception {
        final NodesetMergeHandler mergeHandler = new NodesetMergeHandler();

        // Files each nodeset's id under the list for its type; for any other type, continue moves
        // on to the next nodeset.
        for (Nodeset nodeSet : classNodesets) {
            switch (nodeSet.getNodesetType()) {
                case Agent:
                    mainProcess.agent_nodesets.add(nodeSet.getId());
                    break;
                case Knowledge:
                    mainProcess.knowledge_nodesets.add(nodeSet.getId());
                    break;
                case Task:
                    mainProcess.task_nodesets.add(nodeSet.getId());
                    break;
                case Belief:
                    mainProcess.belief_nodesets.add(nodeSet.getId());
                    break;
                default:
                    continue;
            }
        }

        // The checks run in order, so only the first missing type is reported: with only agent and
        // task nodesets, the knowledge message is thrown. Belief is never checked.
        if (mainProcess.agent_nodesets.size() == 0) {
            throw (new Exception("At least one agent nodeset must be selected"));
        } else if (mainProcess.knowledge_nodesets.size() == 0) {
            throw (new Exception("At least one knowledge nodeset must be selected"));
        } else if (mainProcess.task_nodesets.size() == 0) {
            throw (new Exception("At least one task nodeset must be selected"));
        }

        // One merge set per type, under fixed names; the belief set may be an empty list.
        mergeHandler.add_mergeset("merged_agent", mainProcess.agent_nodesets);
        mergeHandler.add_mergeset("merged_knowledge", mainProcess.knowledge_nodesets);
        mergeHandler.add_mergeset("merged_task", mainProcess.task_nodesets);
        mergeHandler.add_mergeset("merged_belief", mainProcess.belief_nodesets);

        // The merge is applied to a new MetaMatrix built from mat, with mat passed as the second
        // argument, and that new object is returned.
        MetaMatrix merged_mat = new MetaMatrix(mat);
        mergeHandler.merge(merged_mat, mat);

        return merged_mat;
    }
	
}
