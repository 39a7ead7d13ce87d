/*
 * Launches one external text-tool process per run of settings read from a tab-separated master
 * script, then waits for a console command to stop them. readInputFile fills the parallel
 * category, prefix and suffix lists and one table per run. The constructor then writes each run's
 * settings file with createScriptForRun and starts a java process on it. Two threads copy that
 * process's output and error to the console.
 */
package edu.cmu.casos.rex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

public class RexRunManager {

	
	/**
	 * One table per run, indexed by run number, mapping a category to its full prefix+value+suffix
	 * string.
	 */
	Vector<Hashtable<String, String>> vRunSettings = new Vector<Hashtable<String, String>>();
	/**
	 * Parallel lists: index k of categories, prefixes and suffixes all come from the k-th accepted
	 * input line.
	 */
	Vector<String> vCategories = new Vector<String>();
	Vector<String> vPrefixes = new Vector<String>();
	Vector<String> vSuffixes = new Vector<String>();
	/**
	 * Highest zero-based run index holding a non-empty value on any line.
	 */
	int maxRunSize = 0;
	Hashtable<String, Process> htProcesses = new Hashtable<String, Process>();

	public static void main(String[] args) {
		new RexRunManager();

	}

	public RexRunManager() {
		readInputFile("C:/Users/rexuser/workspace/rex/data/scripts/RexMasterScriptRunTimeBouca.txt");		
		System.out.println(this.getClass().getName()+".RexRunManager() maxRunSize:"+ this.vRunSettings.size());

		
		String scriptBaseDir = "C:/Users/rexuser/workspace/rex/data/scripts/autoscripts";
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		// One timestamp is shared by every run's script name and process id; the run index keeps
		// them distinct.
		String dateAndTime = sdf.format(cal.getTime());
		
		for (int i =0; i<this.vRunSettings.size(); i++){
			String processId = "script-"+i+"--"+dateAndTime+"-";
			File f = new File(scriptBaseDir+"/script-"+i+"--"+dateAndTime+"-.txt");
			createScriptForRun(i, f);
			try {
				File dir = new File("C:/Documents and Settings/rexuser/workspace/rex3/bin");
				String[] args = new String[1];
				args[0] = "";
				String cp = "-cp \"../lib/colt.jar\";\"../lib/CRF.jar\";\"../lib/LBFGS.jar\";\"../lib/secondstring-20060615.jar\";\"../lib/sptoolkit.jar\";\"../lib/trove.jar\";";
				String command = "java "+cp+" edu.cmu.casos.rex.RexTextTool "+f.getAbsolutePath();
				System.out.println(this.getClass().getName()+"RexRunManager start new process: "+ command);
				// The child starts in the fixed bin directory, so the relative jar paths in the
				// classpath resolve against it.
				Process p = Runtime.getRuntime().exec(command, args, dir);
				// Output and error are each drained on their own thread, since an unread pipe can
				// fill and block the child.
				ProcessThread pt = new ProcessThread(p, ""+i);
				Thread t = new Thread(pt);
				t.start();
				ProcessErrorThread pet = new ProcessErrorThread(p, ""+i);
				Thread et = new Thread(pet);
				et.start();
				
				this.htProcesses.put(processId, p);
			
		} catch (Exception e) {
			System.out.println(this.getClass().getName()+"RexRunManager process error: "+ e);
			e.printStackTrace();
			System.exit(1);
		}
		}
		// Only "cancel", in any case, acts: it destroys every stored process and exits. Other
		// lines just repeat the prompt.
		while (true){
			System.out.print("Enter command: ");
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			String commnand = null;
			try {
				commnand = br.readLine();
				if (commnand!=null){
					if (commnand.equalsIgnoreCase("cancel")){
						System.out.println(this.getClass().getName()+"RexRunManager cancel entered ");
						//cancel all process
						for (String s:this.htProcesses.keySet()){
							Process p = this.htProcesses.get(s);
							p.destroy();		
							System.out.println(this.getClass().getName()+"RexRunManager process destroyed: "+s);
						}
						
						System.exit(0);
					}
				}
			} catch (IOException ioe) {
				System.out.println(this.getClass().getName()+"RexRunManager cannot read input ");
				ioe.printStackTrace();
				System.exit(1);
			}
			
		}
	}		

	
	public void createLayout(){
		
	}
	
	
	/**
	 * Echoes a child's standard output, tagged with the run index, until the stream ends when the
	 * child exits.
	 */
	class ProcessThread implements Runnable {

		Process p;
		String script;
		public ProcessThread(Process p, String script){
			this.p = p;
			this.script = script;
		}
		public void run() {
			try{
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;
				while ((line = input.readLine()) != null) {
					System.out.println("script "+this.script+"-: "+line);					
				}
				input.close();
			} catch (Exception e){
				System.out.println(this.getClass().getName()+".run() error: "+e);
				e.printStackTrace();
				System.exit(1);
			}
		}

	}
	
	class ProcessErrorThread implements Runnable {

		Process p;
		String script;
		public ProcessErrorThread(Process p, String script){
			this.p = p;
			this.script = script;
		}
		public void run() {
			try{
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String line;
				while ((line = input.readLine()) != null) {
					System.out.println("script "+this.script+"-error: "+line);					
				}
				input.close();
			} catch (Exception e){
				System.out.println(this.getClass().getName()+".run() error: "+e);
				e.printStackTrace();
				System.exit(1);
			}
		}

	}
	
	/**
	 * Writes one category=value line per category in input order. The run's own value wins;
	 * otherwise prefix+suffix is used, so prefix "out/" and suffix ".txt" give "out/.txt".
	 */
	public void createScriptForRun(int run, File f){
		try{
			FileWriter fw = new FileWriter(f);
			PrintWriter pw = new PrintWriter(fw);
			for (int i = 0; i<this.vCategories.size(); i++){
				String cat = this.vCategories.get(i);
				Hashtable<String, String> ht = this.vRunSettings.get(run);
				if (ht!=null){
					String value = ht.get(cat);
					if (value!=null){
						pw.println(cat+"="+value);	
					} else {
						pw.println(cat+"="+vPrefixes.get(i)+vSuffixes.get(i));
					}
				} else {
					pw.println(cat+"="+vPrefixes.get(i)+vSuffixes.get(i));
				}
			}
			pw.close();
			fw.close();
		} catch (Exception e){
			System.out.println(this.getClass().getName()+".createScriptForRun() error: "+e);			
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Column 0 of each tab-separated line is the category, 1 the prefix, 2 the suffix, and each
	 * further column is that category's value for one run. Empty lines and lines starting with a
	 * quote or slash are skipped.
	 */
	public void readInputFile(String sInputFile){
		try{
			  this.vRunSettings.clear();
			  FileReader fr = new FileReader(sInputFile);					
			  LineNumberReader lnr = new LineNumberReader(fr);    //LineNumberReader:  A buffered character-input stream that keeps track of line numbers.  				  
			  String line = null;
			  while ( (line = lnr.readLine() ) != null ){         
					line = line.trim();
					if (!line.startsWith("\"") && !line.startsWith("/") && line.length()>0 ){
					    String[] aLine = line.split("\t");   
					    String attributeName = "";
					    if (aLine.length>0){
							attributeName = aLine[0].trim();
					    }
					    vCategories.add(attributeName);
					    
					    String prefix = "";
					    if (aLine.length>1){
					    	prefix = aLine[1].trim();
					    }
					    vPrefixes.add(prefix);
					    String suffix = "";
					    if (aLine.length>2){
					    	suffix = aLine[2].trim();
					    }
					    vSuffixes.add(suffix);
					    
					    if (aLine.length>2 && aLine.length>1){  // if the line contains alternative settings
						    for (int i = 3; i < aLine.length; i++){
						    	// Run tables are created on demand, so the run count is the most
						    	// value columns on any line. "name\tpre\tsuf\ta\tb" puts "preasuf"
						    	// in run 0 and "prebsuf" in run 1, and an empty column still
						    	// stores "presuf".
						    	if (this.vRunSettings.size()<i-2){
						    		this.vRunSettings.add(new Hashtable<String, String>());
						    	}
								Hashtable<String, String> htRun = vRunSettings.get(i-3);
						    	String value = aLine[i].trim();
				    			htRun.put(attributeName,prefix+value+suffix);
						    	if (value.length()>0 && i-3 > this.maxRunSize){
						    		this.maxRunSize = i-3;
						    	}
						    }
					    }
					}
			  }
			} catch (Exception e){
				System.out.println(this.getClass().getName() +".readInputFile() error: "+e);
				e.printStackTrace();
				System.exit(1);
			}
		}  		
			
	
	}
