/*
 * Represents one simulation scenario: a baseline when no event is given, or one driven by an
 * event. It derives the case ID, the detail text and an output filename prefix from its inputs.
 * makeReplication must run before makeSimulationResult, because the result is built from the reps
 * array that makeReplication stores. makeSimulationResult writes outputs under the prefix and
 * copies the files that exist into the user's output directory. It then replaces reps with a fresh
 * array of nulls sized by the replication count.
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

    public File outputDir;
    public String caseID;
    public String caseDetail;
    public String caseBackground;
    public String caseFilenameSuffix;
    public SimulationSetting setting;
    public SimulationReplication[] reps;
    public SimulationResult result;
    public Event event;
    public ReadDynetML metaMat;
    public String filenamePrefix;
    public MetaMatrix mat,merged_mat;
	public OraConstructBasic mainProcess;
    
    public SimulationCase(	OraConstructBasic mainProcess,
            Event e,
            ReadDynetML metaMat,
         File outputDir,
            String caseFilenameSuffix,
            SimulationSetting simPara, MetaMatrix mat) throws IOException {
		this.mainProcess=mainProcess;
		this.mat=mat;
        this.setting = simPara;
        this.caseFilenameSuffix = caseFilenameSuffix;
        this.metaMat = metaMat;
        this.event = e;
        this.outputDir=outputDir;

        this.caseBackground = "";

        // A null event marks the baseline run, and both the ID and the detail get the same label.
        if (e == null) {
            caseID = "baseline";
            caseDetail = "baseline";
        } else {
            caseID = e.getEventInfoStr();
            caseDetail=e.getEventInfoDetail();
        }

        // The parts are joined with a forward slash on every platform: outputDir /out,
        // inputFileName in and suffix c1 give "/out/in_c1". getCanonicalPath is what makes the
        // constructor declare IOException.
        filenamePrefix=  outputDir.getCanonicalPath() +"/" + metaMat.inputFileName +"_"+ caseFilenameSuffix;
    }

    /**
     * The first call stores bg as is, and later calls append with " , " between entries: adding
     * "a" then "b" gives "a , b".
     */
    public void addBackground(String bg) {
        if (caseBackground.length() == 0) {
            caseBackground = bg;
        } else {
            caseBackground = caseBackground + " , "+ bg;
        }
    }

    /**
     * Builds one replication per index from 0 to n-1, each given this case, its index and the
     * shared setting and matrix. A count of zero yields an empty array, and a negative count
     * throws NegativeArraySizeException.
     */
    public SimulationReplication[] makeReplication(OraConstructBasic mainProcess,int number_of_replications) {
        SimulationReplication[] r = new SimulationReplication[number_of_replications];

        for (int i = 0; i < number_of_replications; i++) {
            r[i] = new SimulationReplication(mainProcess,setting, this,  outputDir, i, caseFilenameSuffix,mat);
        }
        // Stored so that makeSimulationResult can hand the same array to SimulationResult.
        this.reps=r;
        return r;
    }
    private void copy_file( final String s, final String t) {
        final File from =  new File(s);
        final File to =  new File(t);
        // A failed copy is printed and swallowed, so the remaining copies in the caller still run.
        try {
            FileUtils.copyFile(from, to);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/**
 * Copies the knowledge diffusion CSV, then the ProbInteract, AA, AK and AT XML files for each time
 * period, keeping each file's name in setting.users_outputDir and skipping files that don't exist.
 * With prefix "/out/in_c1" and timeperiod_count 2, the AA files are "/out/in_c1_AA_tp0.xml" and
 * "/out/in_c1_AA_tp1.xml".
 */
private void copy_files_to_users_designated_output_directory(String prefix, SimulationSetting setting){
    String sub_dir=null, str=null,fname=null;
    ArrayList<String> al=new ArrayList<String>();
    File f= new File(prefix).getAbsoluteFile();
    // Collects the path's names from the leaf up to the root; sub_dir joins them back from the
    // root down to the leaf's parent directory.
    while(f!=null){
        al.add(f.getName());
        f=f.getParentFile();
    }
    sub_dir=new String("");
    for(int i=al.size()-1;i>0;i--){
        sub_dir=sub_dir+al.get(i)+
                System.getProperty("file.separator");
    }
    str=prefix + "_KnowledgeDiffusion.csv"   ;
    fname=new String(setting.users_outputDir+System.getProperty("file.separator")+ new File(str).getName());
    if(new File(str).exists())this.copy_file( str,fname );
    
    for(int i=0;i<setting.timeperiod_count;i++){
        str=prefix + "_ProbInteract_tp"+Integer.toString(i)+".xml"   ;
        fname=new String(setting.users_outputDir+System.getProperty("file.separator")+ new File(str).getName());
        if(new File(str).exists())this.copy_file( str,fname );
    }
    for(int i=0;i<setting.timeperiod_count;i++){
        str=prefix + "_AA_tp"+Integer.toString(i)+".xml"   ;
        fname=new String(setting.users_outputDir+System.getProperty("file.separator")+ new File(str).getName());
        if(new File(str).exists())this.copy_file( str,fname );
    }
    for(int i=0;i<setting.timeperiod_count;i++){
        str=prefix + "_AK_tp"+Integer.toString(i)+".xml"   ;
        fname=new String(setting.users_outputDir+System.getProperty("file.separator")+ new File(str).getName());
        if(new File(str).exists())this.copy_file( str,fname );
    }
    for(int i=0;i<setting.timeperiod_count;i++){
        str=prefix + "_AT_tp"+Integer.toString(i)+".xml"   ;
        fname=new String(setting.users_outputDir+System.getProperty("file.separator")+ new File(str).getName());
        if(new File(str).exists())this.copy_file( str,fname );
    }
    // The HTML report is looked up in the prefix's parent directory and named from metaMat.name,
    // not from the prefix.
    for(int i=0;i<setting.timeperiod_count;i++){
        str=sub_dir+System.getProperty("file.separator")+"near-term-analysis-"+metaMat.name+ ".html"   ;
        fname=new String(setting.users_outputDir+System.getProperty("file.separator")+ new File(str).getName());
        if(new File(str).exists())this.copy_file( str,fname );
    }
}
    /**
     * reps must already hold the replications, because they go straight into SimulationResult.
     */
    public void makeSimulationResult() throws Exception {
        result = new SimulationResult(mainProcess,setting, mat, reps);
/* generate outputs: */    result.outputResults(setting,filenamePrefix, setting.timeperiod_count - 1); // can change output time period here.
    copy_files_to_users_designated_output_directory(filenamePrefix, setting);
        // Drops the references to the finished replications by putting an array of nulls sized by
        // replication_count in their place, before System.gc requests a collection.
        reps = new SimulationReplication[setting.replication_count];

        System.gc();
    }
}
