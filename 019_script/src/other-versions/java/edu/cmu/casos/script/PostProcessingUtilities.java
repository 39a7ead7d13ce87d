package edu.cmu.casos.script;

import edu.cmu.casos.gui.Vars;

import java.io.File;
import java.util.logging.Level;

public class PostProcessingUtilities{

    //Calling the am3.jar file the same way for all Utitilies.
    String jarFile = "lib"+ File.separator +"am3.jar";

    /**
     * Heap size option passed to each Utility, as set in Vars.java
     */
    private String heapSize =  edu.cmu.casos.gui.Vars.heapSize;


    /**
     * Runs Union in a child JVM and blocks until it ends. A non-zero exit code ends this JVM with
     * exit code 1. Any exception is printed and logged, and the method then returns normally.
     */
    public void union(String input, String output, String fileName, String unionType){
        //runs edu.cmu.casos.automap.Union in a separate JVM
        try {
            // The script.home system property sets where the child runs. If it is unset, the
            // current directory "." is used.
            String runningDir = System.getProperty("script.home");
            if (runningDir == null) {
                runningDir = ".";
            }
            Runtime rt = Runtime.getRuntime();

            String libPath = "lib"+File.separator;
            // This classpath puts am3.jar first, then ora.jar, jdom and xml-writer. Union must be
            // loadable from these four entries alone.
            String libs = jarFile + File.pathSeparator +
                libPath + "ora.jar"+ File.pathSeparator +
                libPath + "jdom-1.1.jar"+ File.pathSeparator
                + libPath + "xml-writer.jar";
            String[] cmd = { "java", heapSize, "-cp", libs, "edu.cmu.casos.automap.Union", input, output, fileName,unionType};

            // Only this method passes an empty environment and a working directory. With new
            // String[0] the child inherits none of this JVM's environment variables. The relative
            // "lib" paths in the classpath are resolved against runningDir.
            Process proc = rt.exec(Main.quoteArray(cmd), new String[0], new File(runningDir));
            // Only one child process is stored at a time. Each method overwrites the last one
            // stored here.
            edu.cmu.casos.gui.Vars.process = proc; // Save reference to process so it can be terminated
            // Start a task to read error messages from the process output
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "union ERROR", Level.SEVERE, true);
            // Start a task to read regular messages from the process output
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "union OUTPUT", Level.INFO, true);
            // Both streams are drained on their own threads. A child that fills its stdout or
            // stderr pipe would otherwise block, and waitFor would never return.
            outputLog.start();
            errorLog.start();
            int exitVal = proc.waitFor();
            if (exitVal != 0) {
                System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                // System.exit ends the calling JVM, not just this method, so no later step in the
                // caller runs.
                System.exit(1);
            }
            // Here the child has already exited, so this only frees the process's resources.
            proc.destroy();
        } catch (Exception e) {
            System.err.println(Debug.exceptionMessage("PostProcessingUtilities.union()"));
            e.printStackTrace();
            Debug.logger.log(Level.SEVERE, "", e);
        }
    }

    /**
     * This will add time to the network then save it as a same file already an option
     * @param input where the file is located
     */
    public void addTime(String input)
    {
    	try
    	{
            Runtime rt = Runtime.getRuntime();
            // Only input is passed, so AddTimeFileName writes its result where it decides; this
            // method chooses no output path.
            String[] cmd = {"java", heapSize,"-cp",jarFile,"edu.cmu.casos.automap.AddTimeFileName", input};
            Process proc = rt.exec(Main.quoteArray(cmd));
            edu.cmu.casos.gui.Vars.process=proc; // Save reference to process so it can be ternimated

            // Start a task to read error messages from the process output
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "addTime ERROR", Level.SEVERE, false);
            // Start a task to read regular messages from the process output
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "addTime OUTPUT", Level.INFO, false);
            outputLog.start();
            errorLog.start();

            int exitVal = proc.waitFor();
            if (exitVal != 0) {
                System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                System.exit(1);
            }
            proc.destroy();
        } catch (Exception e) {
            System.err.println(Debug.exceptionMessage("PostProcessingUtilities.addTime"));
            e.printStackTrace();
            Debug.logger.log(Level.SEVERE, "", e);
        }
    }


    /**
     *allows the addition of attributes to nodes in a network. (non-dynamic)
     * This class reads nodeset, creates initial pairings then prompts user to edit those pairings
     * before it adds the attributes to the network.
     *
     * @param input
     * @param output
     * @param fileName
     */
    public void addAtts(String input, String output, String fileName)
    {
    	try
        {
            Runtime rt = Runtime.getRuntime();
             String[] cmd = {"java", heapSize,"-cp",jarFile,"edu.cmu.casos.automap.AddAttribute", input, output, fileName};
            Process proc = rt.exec(Main.quoteArray(cmd));
            edu.cmu.casos.gui.Vars.process = proc; // Save reference to process so it can be terminated

            // Start a task to read error messages from the process output
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "addAtts ERROR", Level.SEVERE, false);
            // Start a task to read regular messages from the process output
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "addAtts OUTPUT", Level.INFO, false);
            outputLog.start();
            errorLog.start();
            int exitVal = proc.waitFor();
            if (exitVal != 0) {
                System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                System.exit(1);
            }
            proc.destroy();
        } catch (Exception e) {
            System.err.println(Debug.exceptionMessage("PostProcessingUtilities.addAtts"));
            e.printStackTrace();
            Debug.logger.log(Level.SEVERE, "", e);
        }
    }

	/**
	 * utility to bring Concept Model (or, anticipated other OraOnt files) to the level of
	 *   OraOnt beliefs that has all the files and directories necesarry to, for example
	 *   1) understand the content of the instances
	 *   2) perform the inverse inference
	 *
	 * @param input
	 * @param output
	 * @param fileName
	 */
	public void addBeliefs(String input, String output, String fileName){

		try {
			Runtime rt = Runtime.getRuntime();

			String libPath = "lib"+File.separator;
			// The classpath starts with File.pathSeparator, so its first entry is empty. am3.jar
			// is not listed, so BeliefEnhancement has to be found in one of these jars.
			String libs = File.pathSeparator +
	                libPath + "script.jar" +File.pathSeparator+
	                libPath + "ora.jar"+ File.pathSeparator+
	                libPath + "gt3-3.3.3"+ File.separator + "jdom-1.0.jar"+ File.pathSeparator +
	                libPath + "jfreechart-1.0.13-swt.jar"+ File.pathSeparator +
	                libPath + "jfreechart-1.0.13.jar"+ File.pathSeparator +
	                libPath + "jcommon-1.0.9.jar" + File.pathSeparator +
	                libPath + "jgraphlayout.jar";
			// The argument order (input, output, fileName) must match what BeliefEnhancement
			// expects.
			String[] cmd = { "java", heapSize, "-cp", libs , "edu.cmu.casos.automap.BeliefEnhancement", input, output, fileName};
			Process proc = rt.exec(Main.quoteArray(cmd));
			edu.cmu.casos.gui.Vars.process = proc; // Save reference to process so it can be terminated
			// Start a task to read error messages from the process output
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "addBeliefs ERROR", Level.SEVERE, true);
			// Start a task to read regular messages from the process output
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "addBeliefs OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}
			proc.destroy();
		}
		catch (Exception e) {
			System.err.println(Debug.exceptionMessage("PostProcessingUtilities.addBeliefs"));
			Debug.logger.log(Level.SEVERE, "", e);
			// Unlike the other methods, an exception here ends the JVM with code 1. The
			// printStackTrace after it never runs.
			System.exit(1);
			e.printStackTrace();
		}
	}

    /**
     * runs ClickIt on the network.
     * @param input
     * @param output
     * @param location
     */
    public void clickIt(String input, String output, String location)
    {
    	try
    	  {
    	      Runtime rt = Runtime.getRuntime();
              String[] cmd = {"java", heapSize,"-cp",jarFile,"edu.cmu.casos.automap.ClickIt", input, output, location};
    	      Process proc = rt.exec(Main.quoteArray(cmd));

    	      //save Process so we can terminate it under here.
    	      edu.cmu.casos.gui.Vars.process= proc;

    	      // Start a task to read error messages from the process output
              StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "clickIt ERROR", Level.SEVERE, false);
              // Start a task to read regular messages from the process output
              StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "clickIt OUTPUT", Level.INFO, false);
              outputLog.start();
              errorLog.start();
              int exitVal = proc.waitFor();
              if (exitVal != 0) {
                  System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                  System.exit(1);
              }
              proc.destroy();




    	  }
    	  catch(Exception e)
    	  {
    		  System.err.println(Debug.exceptionMessage("PostProcessingUtilities.clickIt"));
              e.printStackTrace();
              Debug.logger.log(Level.SEVERE, "", e);
    	  }
    }
    /**
     * adds images to the network; a preserve value starting with 'y' passes -k,
     * otherwise the tool runs headless.
     * @param input
     * @param output
     * @param imageDir
     * @param preserve
     */
    public void pictureIt(String input, String output, String imageDir, String preserve)
    {
    	try
    	  {
            Runtime rt = Runtime.getRuntime();
            String[] cmd;
            // Only the first character of preserve is checked, case-insensitively, so "y", "Yes"
            // and "YES" all select this branch. A null or empty preserve throws here and lands in
            // the catch below, and no process is started.
            if (preserve.toLowerCase().charAt(0) == 'y') {
             cmd = new String[] { "java", heapSize,"-cp",jarFile,"edu.cmu.casos.automap.AddImages","-k", input, output, imageDir };
            }
            else {
              // Without -k the child JVM gets -Djava.awt.headless=true. It sits before the main
              // class name, so it is read as a JVM option and not as an argument to AddImages.
              cmd = new String[] { "java", heapSize,"-cp",jarFile,"-Djava.awt.headless=true","edu.cmu.casos.automap.AddImages",input, output, imageDir };
            }

            Process proc = rt.exec(Main.quoteArray(cmd));

            //save Process so we can terminate it under here.
            edu.cmu.casos.gui.Vars.process= proc;

            // Start a task to read error messages from the process output
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "pictureIt ERROR", Level.SEVERE, false);
            // Start a task to read regular messages from the process output
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "pictureIt OUTPUT", Level.INFO, false);
            outputLog.start();
            errorLog.start();
            int exitVal = proc.waitFor();
            if (exitVal != 0) {
                System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                System.exit(1);
            }
            proc.destroy();

    	  }
    	  catch(Exception e)
    	  {
    		  System.err.println(Debug.exceptionMessage("PostProcessingUtilities.pictureIt"));
    		  e.printStackTrace();
    		  Debug.logger.log(Level.SEVERE, "", e);

    	  }
    }


    /**
     * allows the addition of attributes to nodes in a network. (non-dynamic)
     * This class reads nodeset, creates initial pairings then prompts user to edit those pairings
     * before it adds the attributes to the network.  Uses a 3 column file for the attribute pairing.
     *
     * @param input
     * @param output
     * @param fileName
     */
    public void addAtts3col(String input, String output, String fileName)
    {
    	try
    	  {
    		  Runtime rt = Runtime.getRuntime();
             String[] cmd = {"java", heapSize,"-cp",jarFile,"edu.cmu.casos.automap.AddAttribute3Col", input, output, fileName};
    		  Process proc = rt.exec(Main.quoteArray(cmd));
    		  edu.cmu.casos.gui.Vars.process = proc; // Save reference to process so it can be terminated

              // Start a task to read error messages from the process output
              StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "addAtts3col ERROR", Level.SEVERE, false);
              // Start a task to read regular messages from the process output
              StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "addAtts3col OUTPUT", Level.INFO, false);
              outputLog.start();
              errorLog.start();

              int exitVal = proc.waitFor();
              if (exitVal != 0) {
                  System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                  System.exit(1);
              }
              proc.destroy();

    	  }
    	  catch(Exception e)
    	  {
    		  System.err.println(Debug.exceptionMessage("PostProcessingUtilities.addAtts3col"));
    		  e.printStackTrace();
    		  Debug.logger.log(Level.SEVERE, "", e);

    	  }
    }

    /**
     * merges JWords per multiple words in belief file.
     *
     * @param input
     * @param output
     * @param fileName
     */
    public void mergeJWords(String input, String output, String fileName)
    {
    	try
    	  {
            Runtime rt = Runtime.getRuntime();
            String[] cmd ={ "java", heapSize,"-cp",jarFile,"edu.cmu.casos.automap.BeliefMergeNodes",input, output, fileName };
            Process proc = rt.exec(Main.quoteArray(cmd));
            edu.cmu.casos.gui.Vars.process=proc; // Save reference to process so it can be ternimated

            // Start a task to read error messages from the process output
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "mergeJWords ERROR", Level.SEVERE, true);
            // Start a task to read regular messages from the process output
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "mergeJWords OUTPUT", Level.INFO, true);
            outputLog.start();
            errorLog.start();

            int exitVal = proc.waitFor();
            if (exitVal != 0) {
                System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                System.exit(1);
            }
            proc.destroy();
    	  }

    	  catch(Exception e)
    	  {
    		 // The label passed here names addAtts3col, so log entries from this method look like
    		 // they came from that one.
    		 System.err.println(Debug.exceptionMessage("PostProcessingUtilities.addAtts3col"));
    		 e.printStackTrace();
    		 Debug.logger.log(Level.SEVERE, "", e);
    	  }
    }

    /**
     * runs OraReports on the network.
     * @param input
     * @param output
     */
    public void reports(String input, String output,String fileName, String reprt,String nodeType,
    			String nodeID,String reportFile, String reportFormat)
    {
            try{

                Runtime rt = Runtime.getRuntime();

                String libPath = "lib"+File.separator;
                // The leading File.pathSeparator gives an empty first entry. The long list brings
                // in the chart, graphics-export and image jars that OraReports needs to write its
                // report formats.
                String libs = File.pathSeparator +
                    libPath + "script.jar" + File.pathSeparator+
                    libPath + "ora.jar"+ File.pathSeparator+
                    libPath + "gt2-2.3.3"+ File.separator + "jdom-1.0.jar"+ File.pathSeparator+
                    libPath + "jfreechart-1.0.13-swt.jar"+ File.pathSeparator+
                    libPath + "jfreechart-1.0.13.jar"+ File.pathSeparator+
                    libPath + "jgraphlayout.jar"+ File.pathSeparator+
                    libPath + "commons-math-1.2.jar"+ File.pathSeparator+
                    libPath + "freehep" + File.separator + "freehep-graphics2d-2.0.jar"+ File.pathSeparator+
                    libPath + "freehep" + File.separator + "freehep-graphicsio-2.0.jar"+ File.pathSeparator+
                    libPath + "freehep" + File.separator + "freehep-graphicsio-pdf-2.0.jar"+ File.pathSeparator+
                    libPath + "freehep" + File.separator + "freehep-graphicsio-svg-2.0.jar"+ File.pathSeparator+
                    libPath + "freehep" + File.separator + "freehep-io-2.0.1.jar"+ File.pathSeparator+
                    libPath + "freehep" + File.separator + "freehep-util-2.0.1.jar"+ File.pathSeparator
                    + libPath + "freehep" + File.separator + "freehep-xml-2.0.1.jar"+ File.pathSeparator
                    + libPath + "jai_codec.jar"+ File.pathSeparator
                    + libPath + "jai_core.jar"+ File.pathSeparator
                    + libPath + "svgSalamander-tiny.jar"+ File.pathSeparator
                    + libPath + "jcommon-1.0.9.jar";

                // All eight arguments are passed by position, and reportFile comes before
                // reportFormat. The strings "null" from the callers are passed on as they are.
                String[] cmd = { "java", heapSize, "-cp", libs, "edu.cmu.casos.script.OraReports", input, output, fileName,reprt, nodeType, nodeID, reportFile, reportFormat};
                Process proc = rt.exec(Main.quoteArray(cmd));
                edu.cmu.casos.gui.Vars.process = proc;//so we can terminate the process.
                // Start a task to read error messages from the process output
                StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "reports ERROR", Level.SEVERE, true);
                // Start a task to read regular messages from the process output
                StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "reports OUTPUT", Level.SEVERE, true);
                outputLog.start();
                errorLog.start();
                int exitVal = proc.waitFor();
                if (exitVal != 0) {
                    System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                    System.exit(1);
                }
                proc.destroy();
            }
            catch(Exception e)
            {
                System.err.println(Debug.exceptionMessage("PostProcessingUtilities.reports"));
                e.printStackTrace();
                Debug.logger.log(Level.SEVERE, "", e);
            }
    }

    
    /**
     * Starts the same OraReports class as reports(), but with seven arguments and no reportFile.
     * OraReports must tell the two forms apart by how many arguments it gets.
     */
    public void OverTimeReports(String input, String output,String fileName, String reprt,String nodeType, 
                String nodeID, String reportFormat)
    {
            try{

                Runtime rt = Runtime.getRuntime();

                String libPath = "lib"+File.separator;
                String libs = File.pathSeparator +
                    libPath + "script.jar" + File.pathSeparator+
                    libPath + "ora.jar"+ File.pathSeparator+
                    libPath + "gt2-2.3.3"+ File.separator + "jdom-1.0.jar"+ File.pathSeparator+
                    libPath + "jfreechart-1.0.13-swt.jar"+ File.pathSeparator+
                    libPath + "jfreechart-1.0.13.jar"+ File.pathSeparator+
                    libPath + "jgraphlayout.jar"+ File.pathSeparator+
                    libPath + "commons-math-1.2.jar"+ File.pathSeparator+
                    libPath + "freehep" + File.separator + "freehep-graphics2d-2.0.jar"+ File.pathSeparator+
                    libPath + "freehep" + File.separator + "freehep-graphicsio-2.0.jar"+ File.pathSeparator+
                    libPath + "freehep" + File.separator + "freehep-graphicsio-pdf-2.0.jar"+ File.pathSeparator+
                    libPath + "freehep" + File.separator + "freehep-graphicsio-svg-2.0.jar"+ File.pathSeparator+
                    libPath + "freehep" + File.separator + "freehep-io-2.0.1.jar"+ File.pathSeparator+
                    libPath + "freehep" + File.separator + "freehep-util-2.0.1.jar"+ File.pathSeparator
                    + libPath + "freehep" + File.separator + "freehep-xml-2.0.1.jar"+ File.pathSeparator
                    + libPath + "jai_codec.jar"+ File.pathSeparator
                    + libPath + "jai_core.jar"+ File.pathSeparator
                    + libPath + "svgSalamander-tiny.jar"+ File.pathSeparator
                    + libPath + "jcommon-1.0.9.jar";

                String[] cmd = { "java", heapSize, "-cp", libs, "edu.cmu.casos.script.OraReports", input, output, fileName,reprt, nodeType, nodeID, reportFormat};
                Process proc = rt.exec(Main.quoteArray(cmd));
                edu.cmu.casos.gui.Vars.process = proc;//so we can terminate the process.
                // Start a task to read error messages from the process output
                StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "reports ERROR", Level.SEVERE, true);
                // Start a task to read regular messages from the process output
                StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "reports OUTPUT", Level.SEVERE, true);
                outputLog.start();
                errorLog.start();
                int exitVal = proc.waitFor();
                if (exitVal != 0) {
                    System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
                    System.exit(1);
                }
                proc.destroy();
            }
            catch(Exception e)
            {
                // The label names reports, so failures from here cannot be told apart from
                // reports() in the log.
                System.err.println(Debug.exceptionMessage("PostProcessingUtilities.reports"));
                e.printStackTrace();
                Debug.logger.log(Level.SEVERE, "", e);
            }
    }

    
    
    /**
     * adds alias to the network.
     * @param input
     * @param output
     * @param thesFile
     * @param nodeType
     */
    public void addAlias(String input, String output, String thesFile,
			String nodeType) {
        try{
		  Runtime rt = Runtime.getRuntime();

                  String libPath = "lib" + File.separator;
                  // This classpath has no leading empty entry, unlike the other long ones.
                  String libs = 
                      libPath + "script.jar" + File.pathSeparator+
                      libPath + "ora.jar"+ File.pathSeparator+
                      libPath + "gt2-2.3.3"+ File.separator + "jdom-1.1.jar"+ File.pathSeparator+
                      libPath + "jfreechart-1.0.13-swt.jar"+ File.pathSeparator+
                      libPath + "jfreechart-1.0.13.jar"+ File.pathSeparator+
                      libPath + "jgraphlayout.jar";

                String[] cmd = { "java", heapSize, "-cp", libs, "edu.cmu.casos.script.ORAAddAlias", input, output, thesFile, nodeType};
		Process proc = rt.exec(Main.quoteArray(cmd));
		edu.cmu.casos.gui.Vars.process = proc;//so we can terminate the process.
		// Start a task to read error messages from the process output
		StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "addAlias ERROR", Level.SEVERE, false);
		// Start a task to read regular messages from the process output
		StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "addAlias OUTPUT", Level.INFO, false);
		outputLog.start();
		errorLog.start();
		int exitVal = proc.waitFor();
		if (exitVal != 0) {
		    System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
		    System.exit(1);
		}
		proc.destroy();
	  }
          catch(Exception e) {
                System.err.println(Debug.exceptionMessage("PostProcessingUtilities.addAlias()"));
                e.printStackTrace();
                Debug.logger.log(Level.SEVERE,"",e);
          }
    }
    
    /**
     * executes inverse inference engine on the network
     * @param input
     * @param output
     * @param beliefFile
     */
    public void inferredLinks(String input, String output, String beliefFile) {
        try{
		  Runtime rt = Runtime.getRuntime();

                  String libPath = "lib"+File.separator;
                  // This list uses jdom from gt3-3.3.3, while reports and addAlias load it from
                  // gt2-2.3.3.
                  String libs = File.pathSeparator +
                              libPath + "script.jar"+
                              File.pathSeparator + libPath + "ora.jar"+ File.pathSeparator +
                              libPath + "gt3-3.3.3"+ File.separator + "jdom-1.1.jar"+ File.pathSeparator+
                              libPath + "jfreechart-1.0.13-swt.jar"+ File.pathSeparator+
                              libPath + "jfreechart-1.0.13.jar"+ File.pathSeparator+
                              libPath + "jgraphlayout.jar";

                String[] cmd = { "java", heapSize, "-cp", libs, "edu.cmu.casos.script.ORAInferredBeliefs", input, output, beliefFile};
		Process proc = rt.exec(Main.quoteArray(cmd));
		edu.cmu.casos.gui.Vars.process = proc;//so we can terminate the process.
		// Start a task to read error messages from the process output
		StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "inferredLinks ERROR", Level.SEVERE, false);
		// Start a task to read regular messages from the process output
		StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "inferredLinks OUTPUT", Level.INFO, false);
		outputLog.start();
		errorLog.start();
		int exitVal = proc.waitFor();
		if (exitVal != 0) {
		    System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
		    System.exit(1);
		}
		proc.destroy();
	  }
          catch(Exception e) {
                System.err.println(Debug.exceptionMessage("PostProcessingUtilities.inferredLinks()"));
                e.printStackTrace();
                Debug.logger.log(Level.SEVERE,"",e);
          }
    }
    /**
     * Creates belief reports
     * @param input
     * @param output
     * @param beliefFile
     * @param topRanked
     * @param reportFormat
     */
    public void beliefReports(String input, String output, String beliefFile,String topRanked, String reportFormat){
            
          try{
		  Runtime rt = Runtime.getRuntime();
                  
                  String libPath = "lib"+File.separator;
                  String libs = File.pathSeparator +
                        libPath + "script.jar" + File.pathSeparator+
                        libPath + "ora.jar"+ File.pathSeparator+
                        libPath + "gt2-2.3.3"+ File.separator + "jdom-1.1.jar"+ File.pathSeparator+
                        libPath + "jfreechart-1.0.13-swt.jar"+ File.pathSeparator+
                        libPath + "jfreechart-1.0.13.jar"+ File.pathSeparator+
                        libPath + "jgraphlayout.jar"+ File.pathSeparator+
                        libPath + "commons-math-1.2.jar"+ File.pathSeparator+
                        libPath + "freehep" + File.separator + "freehep-graphics2d-2.0.jar"+ File.pathSeparator+
                        libPath + "freehep" + File.separator + "freehep-graphicsio-2.0.jar"+ File.pathSeparator+
                        libPath + "freehep" + File.separator + "freehep-graphicsio-pdf-2.0.jar"+ File.pathSeparator+
                        libPath + "freehep" + File.separator + "freehep-graphicsio-svg-2.0.jar"+ File.pathSeparator+
                        libPath + "freehep" + File.separator + "freehep-io-2.0.1.jar"+ File.pathSeparator+
                        libPath + "freehep" + File.separator + "freehep-util-2.0.1.jar"+ File.pathSeparator +
                          libPath + "freehep" + File.separator + "freehep-xml-2.0.1.jar"+ File.pathSeparator +
                          libPath + "jai_codec.jar"+ File.pathSeparator+
                          libPath + "jai_core.jar"+ File.pathSeparator+
                          libPath + "svgSalamander-tiny.jar"+ File.pathSeparator+
                          libPath + "jcommon-1.0.9.jar";
                  Process proc = null;
                  // Both beliefFile and topRanked are needed to be null to end the run. When both
                  // are set, beliefFile wins and topRanked is never passed.
                  if(beliefFile==null && topRanked==null){
                      
                      System.out.println("Unable to generate a Belief Propagation report. Please specify either a belief File or topRanked number");
                      System.exit(1);
                      
                  }
                  else{
                    if(beliefFile!=null){
                        // The literal string "null" stands in for the unused argument, so the
                        // child always gets the same five positional arguments. Here topRanked is
                        // the unused one.
                        String[] cmd = { "java", heapSize, "-cp", libs, "edu.cmu.casos.script.BeliefPropagationReport", input, output, beliefFile,"null",reportFormat};
                        proc = rt.exec(Main.quoteArray(cmd));
                    }
                    else {
                        // Here beliefFile is the one replaced by "null", and topRanked fills its
                        // slot.
                        String[] cmd = { "java", heapSize, "-cp", libs, "edu.cmu.casos.script.BeliefPropagationReport", input, output, "null",topRanked,reportFormat};
                        proc = rt.exec(Main.quoteArray(cmd));
                    }
                        edu.cmu.casos.gui.Vars.process = proc;//so we can terminate the process.
                        // Start a task to read error messages from the process output
                      StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "beliefReports ERROR", Level.SEVERE, true);
                      // Start a task to read regular messages from the process output
                      StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "beliefReports OUTPUT", Level.INFO, true);
                      outputLog.start();
                      errorLog.start(); 

                    // The exit value is ignored here, so a failed report does not end this JVM.
                    // Most other methods exit with code 1 on a non-zero exit value.
                    proc.waitFor();
                    proc.destroy();
                  }
		  
	  }
          catch(Exception e) {
            System.err.println(e.getMessage());
            Debug.logger.log(Level.SEVERE, "", e);
          }

    }
    
    public void iIReports(String input, String output, String nodeFile, String reportFormat){
        try{
            Runtime rt = Runtime.getRuntime();
            String libPath = "lib"+File.separator;
            String libs = File.pathSeparator +
                  libPath + "script.jar" + File.pathSeparator+
                  libPath + "ora.jar"+ File.pathSeparator+
                  libPath + "gt2-2.3.3"+ File.separator + "jdom-1.1.jar"+ File.pathSeparator+
                  libPath + "jfreechart-1.0.13-swt.jar"+ File.pathSeparator+
                  libPath + "jfreechart-1.0.13.jar"+ File.pathSeparator+
                  libPath + "jgraphlayout.jar"+ File.pathSeparator+
                  libPath + "commons-math-1.2.jar"+ File.pathSeparator+
                  libPath + "freehep" + File.separator + "freehep-graphics2d-2.0.jar"+ File.pathSeparator+
                  libPath + "freehep" + File.separator + "freehep-graphicsio-2.0.jar"+ File.pathSeparator+
                  libPath + "freehep" + File.separator + "freehep-graphicsio-pdf-2.0.jar"+ File.pathSeparator+
                  libPath + "freehep" + File.separator + "freehep-graphicsio-svg-2.0.jar"+ File.pathSeparator+
                  libPath + "freehep" + File.separator + "freehep-io-2.0.1.jar"+ File.pathSeparator+
                  libPath + "freehep" + File.separator + "freehep-util-2.0.1.jar"+ File.pathSeparator +
                      libPath + "freehep" + File.separator + "freehep-xml-2.0.1.jar"+ File.pathSeparator +
                      libPath + "jai_codec.jar"+ File.pathSeparator+
                      libPath + "jai_core.jar"+ File.pathSeparator+
                      libPath + "svgSalamander-tiny.jar"+ File.pathSeparator+
                      libPath + "jcommon-1.0.9.jar";
                Process proc = null;
                String[] cmd = { "java", heapSize, "-cp", libs, "edu.cmu.casos.script.ImmediateImpactReport", input, output, nodeFile,reportFormat};
                proc = rt.exec(Main.quoteArray(cmd));
                edu.cmu.casos.gui.Vars.process = proc;//so we can terminate the process.
                // Start a task to read error messages from the process output
              StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "iIReports ERROR", Level.SEVERE, true);
              // Start a task to read regular messages from the process output
              StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "iIReports OUTPUT", Level.INFO, true);
              outputLog.start();
              errorLog.start(); 

                    proc.waitFor();
                    proc.destroy();
                  
		  
	  }
          catch(Exception e) {
            System.err.println(e.getMessage());
            Debug.logger.log(Level.SEVERE, "", e);
          }
        
    }
    
    public void gisImage(String input, String output){
        try{
            Runtime rt = Runtime.getRuntime();
            
            String libPath = "lib"+File.separator;
            String libs = File.pathSeparator +
                    libPath + "script.jar" + File.pathSeparator +
                    libPath + "ora.jar" + File.pathSeparator +
                    libPath + File.separator + "jdom-1.1.jar" + File.pathSeparator +
                    libPath + "gis" + File.separator + "geoapi-nogenerics-2.1-M2.jar" + File.pathSeparator +
                    libPath + "gis" + File.separator + "gt2-api-2.3.3.jar" + File.pathSeparator +
                    libPath + "gis" + File.separator + "gt2-main-2.3.3.jar" + File.pathSeparator +
                    libPath + "gis" + File.separator + "gt2-referencing-2.3.3.jar" + File.pathSeparator +
                    libPath + "gis" + File.separator + "jts-1.7-generics.jar" + File.pathSeparator +
                    libPath + "gis" + File.separator + "openmap.jar" + File.pathSeparator +
                    libPath + "gis" + File.separator + "worldwind-ora.jar" + File.pathSeparator +
                    libPath + "jcommon-1.0.9.jar";
            Process proc = null;
            String[] cmd = { "java", heapSize, "-cp", libs, "edu.cmu.casos.script.GISFunctions", input, output};
            proc = rt.exec(Main.quoteArray(cmd));
            edu.cmu.casos.gui.Vars.process = proc;//so we can terminate the process.
            // Start a task to read error messages from the process output
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "gisImage ERROR", Level.SEVERE, true);
            // Start a task to read regular messages from the process output
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "gisImage OUTPUT", Level.INFO, true);
            outputLog.start();
            errorLog.start();
            proc.waitFor();
            proc.destroy();
            
            
        }
        catch(Exception e) {
            System.err.println(e.getMessage());
            Debug.logger.log(Level.SEVERE, "", e);
        }
        
    }
    
    public static void main(String[] args){
        PostProcessingUtilities p = new PostProcessingUtilities();
        // The arguments are fixed Windows paths, mixing backslash and forward-slash forms, along
        // with "null" placeholders for nodeType and nodeID.
        p.reports("C:\\troubleShooting\\toClient\\Data\\output\\SemanticNetwork", "C:/troubleShooting/toClient/Data/output/SOI2", "BLAH", "Content Analysis","null","null","C:/troubleShooting/toClient/Data/so.csv","html"); 
    }
    

}
