/*
 * Launches each post-processing tool as its own Java command. Every public method picks a main
 * class and builds a classpath string from jar names under Vars.lib, joined by File.pathSeparator.
 * It then fills a fresh ScriptRunHelper.Command with that class, the classpath, a positional
 * argument array and an operation name, and calls runCommand. No method reads another's results,
 * and the only instance field many of them read is the jarFile base classpath. Some methods adjust
 * their inputs first: they add a csv extension to output names, reorder parameters, pad unused
 * slots with the text "null", or pick one of two argument layouts.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.AllToConsoleConfigurator;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Starts each post-processing step as a separate command through ScriptRunHelper.Command. Each
 * method builds that step's classpath, main class and positional argument list, then runs it.
 */
public class PostProcessingUtilities
{
	private static final Logger logger = Logger.getLogger(PostProcessingUtilities.class);

    /**
     * Base classpath shared by most operations: the CSV library plus am3.jar, joined with the
     * platform path separator (';' on Windows, ':' elsewhere).
     */
    String jarFile = Vars.lib + "opencsv-2.2.jar" + File.pathSeparator + Vars.lib + "am3.jar";
    private String heapSize = Vars.heapSize;

    /**
     * Runs the Union tool. Its classpath is the base jars plus the ORA and XML libraries it needs.
     */
    public void union(String input, String output, String fileName, String unionType)
    {
        // Each jar name is appended directly to libPath with no separator in between, so these
        // paths resolve only if Vars.lib already ends with a file separator.
        String libPath = Vars.lib;
    	// The string starts from jarFile, so the opencsv and am3 jars come first. Each added term
    	// carries its own leading File.pathSeparator, so the result has no separator at the end.
    	String libs = jarFile + 
 (File.pathSeparator + libPath + "ora.jar") + 
(File.pathSeparator + libPath + "jdom-1.1.jar") +
   
(File.pathSeparator + libPath + "xml-writer.jar") + 
(File.pathSeparator + libPath + "dom4j-1.6.1.jar") +  
(File.pathSeparator + libPath + "xmlbeans-2.3.0.jar") + 
(File.pathSeparator + libPath + "jide-oss-3.0.2.jar");
    	
        String clazz = "edu.cmu.casos.automap.Union";

			// A new Command is built on every call, so fields set here, such as args or libs, are
			// not shared with any other operation.
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
			command.clazz = clazz;
			command.args = new String[] {input, output, fileName, unionType};
			command.libs = libs;
			command.operationName = "union";
			command.runCommand();
    }
    
    /**
     * Runs AddTimeFileName on a single input path, with only the base jarFile classpath and no
     * extra libraries.
     */
    public void addTime(String input)
    {
        String clazz = "edu.cmu.casos.automap.AddTimeFileName";
        ScriptRunHelper.Command command = new ScriptRunHelper.Command();
        command.clazz = clazz;
        command.args = new String[] {input};
        command.libs = jarFile;
        command.operationName = "addTime";
        command.runCommand();
    }
       
    /**
     * Runs AddOraAttributes with five positional arguments. The XML parser jar is added to this
     * classpath beyond what union uses.
     */
    public void addAtts(String input, String output, String fileName, String nodeClass, String type)
    {
        String libPath = Vars.lib;
    	// This is the same jar set as union, except that xmlbeans comes before dom4j and
    	// xercesImpl is appended last. On a Java classpath the first jar holding a class wins, so
    	// reordering these entries can change which copy loads.
    	String libs = jarFile + 
(File.pathSeparator + libPath + "ora.jar") + 
(File.pathSeparator + libPath + "jdom-1.1.jar") +
(File.pathSeparator + libPath + "xml-writer.jar") + 
(File.pathSeparator + libPath + "xmlbeans-2.3.0.jar") +
(File.pathSeparator + libPath + "dom4j-1.6.1.jar") +  
(File.pathSeparator + libPath + "jide-oss-3.0.2.jar") + 
(File.pathSeparator + libPath + "xercesImpl-2.7.1.jar");
    	
        String clazz = "edu.cmu.casos.automap.AddOraAttributes";
			
			ScriptRunHelper.Command command =  new ScriptRunHelper.Command();
			command.clazz = clazz;
        command.args = new String[] {input, output, fileName, nodeClass, type};
        command.libs = libs;
        command.operationName = "addAtts";
        command.runCommand();
    }
    
    /**
     * Runs BeliefEnhancement with the input and output paths and the belief file.
     */
    public void addBeliefs(String input, String output, String fileName)
    {
        String libPath = Vars.lib;
    	// Because the string starts from the empty string, the result begins with
    	// File.pathSeparator. Unlike union, it does not include jarFile, so opencsv and am3 are
    	// not on this classpath, and jdom comes from the gt3-3.3.3 subfolder.
    	String libs = "" + 
(File.pathSeparator + libPath + "script.jar") + 
(File.pathSeparator + libPath + "ora.jar") + 
(File.pathSeparator + libPath + "gt3-3.3.3" + File.separator + "jdom-1.1.jar") +
(File.pathSeparator + libPath + "jfreechart-1.0.13-swt.jar") + 
(File.pathSeparator + libPath + "jfreechart-1.0.13.jar") +  
(File.pathSeparator + libPath + "jcommon-1.0.9.jar") + 
(File.pathSeparator + libPath + "jgraphlayout.jar"); 
    	
        String clazz = "edu.cmu.casos.automap.BeliefEnhancement";
			
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
			command.clazz = clazz;
			command.args = new String[] {input, output, fileName};
			command.libs = libs;
			command.operationName = "addBeliefs";
			command.runCommand();
    }

    /**
     * Runs ClickIt with input, output and location in that order, on the base jarFile classpath
     * only.
     */
    public void clickIt(String input, String output, String location)
    {
        String clazz = "edu.cmu.casos.automap.ClickIt";
			
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
        command.clazz = clazz;
        command.args = new String[] {input, output, location};
        command.libs = jarFile;
        command.operationName = "clickIt";
        command.runCommand();
    }
    
    /**
     * Runs AddImages on the base jars. The preserve text decides both the argument layout and
     * whether a JVM option is set.
     */
    public void pictureIt(String input, String output, String imageDir, String preserve)
    {
        String clazz = "edu.cmu.casos.automap.AddImages";
			
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
        command.clazz = clazz;
        // This first args value is always replaced by one of the two branches below.
        command.args = new String[] {input, output, imageDir};
        command.libs = jarFile;
        command.operationName = "pictureIt";
        // preserve must be non-null and non-empty, because charAt(0) throws on "". Any value
        // starting with 'y' or 'Y' counts as yes, e.g. "Yes" or "yep".
        if (preserve.toLowerCase().charAt(0) == 'y')
        {
            // With preserve set, "-k" is passed as the first argument ahead of the three paths,
            // and no headless flag is added.
            command.args = new String[] {"-k", input, output, imageDir};
        }
        else
        {
            command.args = new String[] {input, output, imageDir};
            // Only the non-preserving run gets the headless AWT property, so the child can render
            // images without a display.
            command.jvmArgs = new String[] {"-Djava.awt.headless=true"};
        }
        // jvmArgs is assigned only in the else branch, so a preserving run launches with whatever
        // jvmArgs the new Command starts with.
        command.runCommand();
    }

    /**
     * Runs AddAttribute3Col with input, output and fileName in parameter order, on the base
     * jarFile classpath.
     */
    public void addAtts3col(String input, String output, String fileName)
    {
        String clazz = "edu.cmu.casos.automap.AddAttribute3Col";
			
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
        command.clazz = clazz;
        command.args = new String[] {input, output, fileName};
        command.libs = jarFile;
        command.operationName = "addAtts3col";
        command.runCommand();
    }

    /**
     * Runs BeliefMergeNodes on the base jars. The operation name passed along is mergeJWords, not
     * the class name.
     */
    public void mergeJWords(String input, String output, String fileName)
    {
    
        String clazz = "edu.cmu.casos.automap.BeliefMergeNodes";
			
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
			command.clazz = clazz;
        command.args = new String[] {input, output, fileName};
        command.libs = jarFile;
        command.operationName = "mergeJWords";
        command.runCommand();
    }
    
    /**
     * Runs OraReports. The long classpath brings in the charting, graphics export and image
     * libraries the reports use.
     */
    public void reports(String input, String output, String fileName, String reprt, 
    String nodeType, String nodeID, String reportFile, String reportFormat)
    {
        // This list matches the one in OverTimeReports, beliefReports and iIReports except for one
        // jar: here jdom comes from gt2-2.3.3 as jdom-1.0, while those three use jdom-1.1 from the
        // same folder. The leading empty string makes the result start with a separator.
        String libPath = Vars.lib;
    	String libs = "" + 
(File.pathSeparator + libPath + "script.jar") + 
(File.pathSeparator + libPath + "ora.jar") +
(File.pathSeparator + libPath + "gt2-2.3.3" + File.separator + "jdom-1.0.jar") + 
(File.pathSeparator + libPath + "jfreechart-1.0.13-swt.jar") + 
(File.pathSeparator + libPath + "jfreechart-1.0.13.jar") +
(File.pathSeparator + libPath + "jgraphlayout.jar") +
(File.pathSeparator + libPath + "commons-math-1.2.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphics2d-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphicsio-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphicsio-pdf-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphicsio-svg-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-io-2.0.1.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-util-2.0.1.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-xml-2.0.1.jar") +
(File.pathSeparator + libPath + "jai_codec.jar") +
(File.pathSeparator + libPath + "jai_core.jar") +
(File.pathSeparator + libPath + "svgSalamander-tiny.jar") +
(File.pathSeparator + libPath + "jcommon-1.0.9.jar");

        // Unlike the automap tools above, OraReports is in the script package. script.jar is first
        // on this classpath.
        String clazz = "edu.cmu.casos.script.OraReports";
			
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
			command.clazz = clazz;
        // These eight arguments are positional and must stay in this order for OraReports.
        command.args = new String[] {input, output, fileName, reprt, nodeType, nodeID, reportFile, reportFormat};
        command.libs = libs;
        command.operationName = "reports";
        command.runCommand();
    }

    /**
     * Starts the same OraReports class as reports, with the jdom-1.1 variant of that classpath and
     * no reportFile argument.
     */
    public void OverTimeReports(String input, String output, String fileName, String reprt, String nodeType, String nodeID, String reportFormat)
    {
        String libPath = Vars.lib;
    	String libs = "" + 
(File.pathSeparator + libPath + "script.jar") +  
(File.pathSeparator + libPath + "ora.jar") +
(File.pathSeparator + libPath + "gt2-2.3.3" + File.separator + "jdom-1.1.jar") + 
(File.pathSeparator + libPath + "jfreechart-1.0.13-swt.jar") + 
(File.pathSeparator + libPath + "jfreechart-1.0.13.jar") +
(File.pathSeparator + libPath + "jgraphlayout.jar") +
(File.pathSeparator + libPath + "commons-math-1.2.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphics2d-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphicsio-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphicsio-pdf-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphicsio-svg-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-io-2.0.1.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-util-2.0.1.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-xml-2.0.1.jar") +
(File.pathSeparator + libPath + "jai_codec.jar") +
(File.pathSeparator + libPath + "jai_core.jar") +
(File.pathSeparator + libPath + "svgSalamander-tiny.jar") +
(File.pathSeparator + libPath + "jcommon-1.0.9.jar");
    	
        // The main class and every jar except jdom match reports, so a change to the report
        // classpath usually belongs in all four report methods.
        String clazz = "edu.cmu.casos.script.OraReports";
			
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
			command.clazz = clazz;
        // This uses the same report class as reports but with seven arguments, leaving out
        // reportFile. The child tells the two calls apart by argument count.
        command.args = new String[] {input, output, fileName, reprt, nodeType, nodeID, reportFormat};
        command.libs = libs;
        command.operationName = "OverTimeReports";
			
        command.runCommand();
    }

    /**
     * Runs ORAAddAlias. Here the classpath starts directly with script.jar, with no leading
     * separator.
     */
    public void addAlias(String input, String output, String thesFile, String nodeType)
    {
        String libPath = Vars.lib;
    	// This uses the same ORA, jdom and charting jars as inferredLinks, but jdom is taken from
    	// gt2-2.3.3 instead of gt3-3.3.3. Neither list includes jarFile.
    	String libs =  
libPath + "script.jar" +  
(File.pathSeparator + libPath + "ora.jar") +
(File.pathSeparator + libPath + "gt2-2.3.3" + File.separator + "jdom-1.1.jar") +
(File.pathSeparator + libPath + "jfreechart-1.0.13-swt.jar") + 
(File.pathSeparator + libPath + "jfreechart-1.0.13.jar") +
(File.pathSeparator + libPath + "jgraphlayout.jar");
      	
        // ORAAddAlias gets the thesaurus file third and the node type fourth, in parameter order.
        String clazz = "edu.cmu.casos.script.ORAAddAlias";
			
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
			command.clazz = clazz;
        command.args = new String[] {input, output, thesFile, nodeType};
        command.libs = libs;
        command.operationName = "addAlias";
			
        command.runCommand();
    }

    /**
     * Runs ORAInferredBeliefs with a belief file to infer links from.
     */
    public void inferredLinks(String input, String output, String beliefFile)
    {
        String libPath = Vars.lib;
    	// The empty-string start makes this classpath begin with File.pathSeparator. Its jdom
    	// comes from gt3-3.3.3, the same folder addBeliefs uses.
    	String libs = "" + 
(File.pathSeparator + libPath + "script.jar") +  
(File.pathSeparator + libPath + "ora.jar") +
(File.pathSeparator + libPath + "gt3-3.3.3" + File.separator + "jdom-1.1.jar") +
(File.pathSeparator + libPath + "jfreechart-1.0.13-swt.jar") + 
(File.pathSeparator + libPath + "jfreechart-1.0.13.jar") +
(File.pathSeparator + libPath + "jgraphlayout.jar"); 
      	
        String clazz = "edu.cmu.casos.script.ORAInferredBeliefs";
			
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
        command.clazz = clazz;
        command.args = new String[] {input, output, beliefFile};
        command.libs = libs;
        command.operationName = "inferredLinks";
			
        command.runCommand();
    }

    /**
     * Runs BeliefPropagationReport, driven by either a belief file or a top-ranked value.
     */
    public void beliefReports(String input, String output, String beliefFile, 
    String topRanked, String reportFormat)
    {
        String libPath = Vars.lib;
    	// The classpath is built before the null check below, so an early return discards this
    	// string without starting anything.
    	String libs = "" + 
(File.pathSeparator + libPath + "script.jar") +  
(File.pathSeparator + libPath + "ora.jar") +
(File.pathSeparator + libPath + "gt2-2.3.3" + File.separator + "jdom-1.1.jar") + 
(File.pathSeparator + libPath + "jfreechart-1.0.13-swt.jar") + 
(File.pathSeparator + libPath + "jfreechart-1.0.13.jar") +
(File.pathSeparator + libPath + "jgraphlayout.jar") +
(File.pathSeparator + libPath + "commons-math-1.2.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphics2d-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphicsio-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphicsio-pdf-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphicsio-svg-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-io-2.0.1.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-util-2.0.1.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-xml-2.0.1.jar") +
(File.pathSeparator + libPath + "jai_codec.jar") +
(File.pathSeparator + libPath + "jai_core.jar") +
(File.pathSeparator + libPath + "svgSalamander-tiny.jar") +
(File.pathSeparator + libPath + "jcommon-1.0.9.jar");

        // With neither a belief file nor a top-ranked value there is nothing to report, so no
        // process is started.
        if (beliefFile == null && topRanked == null) return;
         	
        // BeliefPropagationReport always gets five arguments, whichever of beliefFile or topRanked
        // is used.
        String clazz = "edu.cmu.casos.script.BeliefPropagationReport";
			
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
			command.clazz = clazz;
        command.libs = libs;
        // If both are given, the belief file wins and topRanked is ignored.
        if (beliefFile != null)
        {
            // The child reads its arguments by position, so the unused slot gets the literal
            // string "null" rather than being left out.
            command.args = new String[] {input, output, beliefFile, "null", reportFormat};
        }
        else
        {
            // This branch runs only when beliefFile is null; the early return above guarantees
            // that topRanked is not null here. The third slot then holds the text "null".
            command.args = new String[] {input, output, "null", topRanked, reportFormat};
        }
        command.operationName = "beliefReports";
			
        // On both branches, clazz, libs, args and operationName are all set before the command
        // starts.
        command.runCommand();
    }

    /**
     * Runs ImmediateImpactReport for the nodes listed in nodeFile.
     */
    public void iIReports(String input, String output, String nodeFile, 
    String reportFormat)
    {
        String libPath = Vars.lib;
    	// The classpath is identical to the one in OverTimeReports and beliefReports.
    	String libs = "" + 
(File.pathSeparator + libPath + "script.jar") +  
(File.pathSeparator + libPath + "ora.jar") +
(File.pathSeparator + libPath + "gt2-2.3.3" + File.separator + "jdom-1.1.jar") + 
(File.pathSeparator + libPath + "jfreechart-1.0.13-swt.jar") + 
(File.pathSeparator + libPath + "jfreechart-1.0.13.jar") +
(File.pathSeparator + libPath + "jgraphlayout.jar") +
(File.pathSeparator + libPath + "commons-math-1.2.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphics2d-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphicsio-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphicsio-pdf-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-graphicsio-svg-2.0.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-io-2.0.1.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-util-2.0.1.jar") +
(File.pathSeparator + libPath + "freehep" + File.separator + "freehep-xml-2.0.1.jar") +
(File.pathSeparator + libPath + "jai_codec.jar") +
(File.pathSeparator + libPath + "jai_core.jar") +
(File.pathSeparator + libPath + "svgSalamander-tiny.jar") +
(File.pathSeparator + libPath + "jcommon-1.0.9.jar");
    	


        // Unlike beliefReports, this method checks no argument for null, so null values are placed
        // into the args array as they are.
        String clazz = "edu.cmu.casos.script.ImmediateImpactReport";
			
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
			command.clazz = clazz;
        command.args = new String[] {input, output, nodeFile, reportFormat};
        command.libs = libs;
        command.operationName = "iIReports";
			
        command.runCommand();
    }

    /**
     * Runs GISFunctions with the GIS libraries on the classpath.
     */
    public void gisImage(String input, String output)
    {
        String libPath = Vars.lib;
    	// The GIS jars come from a gis subfolder of Vars.lib. None of the base jarFile jars are
    	// included, and the list starts with a separator because of the empty-string prefix.
    	String libs = "" + 
(File.pathSeparator + libPath + "script.jar") +  
(File.pathSeparator + libPath + "ora.jar") +
(File.pathSeparator + libPath + File.separator + "jdom-1.1.jar") + 
(File.pathSeparator + libPath + "gis" + File.separator + "geoapi-nogenerics-2.1-M2.jar") +
(File.pathSeparator + libPath + "gis" + File.separator + "gt2-api-2.3.3.jar") +
(File.pathSeparator + libPath + "gis" + File.separator + "gt2-main-2.3.3.jar") +
(File.pathSeparator + libPath + "gis" + File.separator + "gt2-referencing-2.3.3.jar") +
(File.pathSeparator + libPath + "gis" + File.separator + "jts-1.7-generics.jar") +
(File.pathSeparator + libPath + "gis" + File.separator + "openmap.jar") +
(File.pathSeparator + libPath + "gis" + File.separator + "worldwind-ora.jar") +
(File.pathSeparator + libPath + "jcommon-1.0.9.jar");    	
			
        String clazz = "edu.cmu.casos.script.GISFunctions";
			
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
			command.clazz = clazz;
        // GISFunctions gets only the input and output paths, in that order.
        command.args = new String[] {input, output};
        command.libs = libs;
        command.operationName = "gisImage";
			
        command.runCommand();

    }

    /**
     * Runs DeleteListThesauri on a concept list. The output name is first forced toward a .csv extension.
     */
    public void applyDeleteListToConceptList(String deleteList, String inputConceptList, String outputConceptList)
	{
		// Only a name with no dot at all gets ".csv" added. For example, "out" becomes "out.csv"
		// and "out." becomes "out.csv".
		if (outputConceptList.lastIndexOf('.') == -1)
		{
			outputConceptList = outputConceptList + ".csv";
		}
		else if (outputConceptList.endsWith("csv") == false)
		{
			// This branch is reached only when the name has a dot but does not end in csv, and it
			// appends csv with no extra dot. A name already ending in csv, such as "out.csv",
			// skips both branches and stays unchanged.
			outputConceptList = outputConceptList + "csv";
		}

		// am3gui.jar is added here, unlike the shared jarFile classpath.
		String libs = Vars.lib + "am3.jar";
		// The order here is am3, am3gui, opencsv. jarFile puts opencsv first and leaves out am3gui
		// entirely.
		libs += (File.pathSeparator + Vars.lib + "am3gui.jar");
		libs += (File.pathSeparator + Vars.lib + "opencsv-2.2.jar");

		String clazz = "edu.cmu.casos.automap.DeleteListThesauri";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// Arguments reach DeleteListThesauri as delete list, input concept list, then the
		// normalized output name.
		command.args = new String[] {deleteList, inputConceptList, outputConceptList};
		command.libs = libs;
		command.operationName = "applyDeleteListToConceptList";
		command.runCommand();
	}

	/**
	 * Apart from the extra encrypted argument, this matches the three-argument overload, so any
	 * change to the extension rule or the classpath needs to be made in both.
	 */
	public void applyDeleteListToConceptList(String deleteList, String inputConceptList, String outputConceptList, boolean encrypted)
	{
		// Same extension rule as the three-argument overload, e.g. "list" becomes "list.csv".
		if (outputConceptList.lastIndexOf('.') == -1)
		{
			outputConceptList = outputConceptList + ".csv";
		}
		else if (outputConceptList.endsWith("csv") == false)
		{
			outputConceptList = outputConceptList + "csv";
		}
		
		// The three-jar classpath is the same as in the three-argument overload, in the same
		// order.
		String libs = Vars.lib + "am3.jar";
		libs += (File.pathSeparator + Vars.lib + "am3gui.jar");
		libs += (File.pathSeparator + Vars.lib + "opencsv-2.2.jar");
			
        String clazz = "edu.cmu.casos.automap.DeleteListThesauri";
			
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
			command.clazz = clazz;
	        // The flag is passed as the text "true" or "false" in the fourth position. The
	        // three-argument overload leaves this slot out.
	        command.args = new String[] {deleteList, inputConceptList, outputConceptList, encrypted+""};
	        command.libs = libs;
	        command.operationName = "applyDeleteListToConceptList";
	        command.runCommand();
	}
	
	/**
	 * Runs ConceptListNumberRemover on the am3, am3gui and opencsv classpath used by
	 * applyDeleteListToConceptList, after applying the same csv normalization to the output name.
	 */
	public void removeNumbersFromConceptList(String inputConceptList, String outputConceptList)
	{
		// Same extension rule as applyDeleteListToConceptList, e.g. "nums" becomes "nums.csv".
		if (outputConceptList.lastIndexOf('.') == -1)
		{
			outputConceptList = outputConceptList + ".csv";
		}
		else if (outputConceptList.endsWith("csv") == false)
		{
			outputConceptList = outputConceptList + "csv";
		}

		String libs = Vars.lib + "am3.jar";
		libs += (File.pathSeparator + Vars.lib + "am3gui.jar");
		libs += (File.pathSeparator + Vars.lib + "opencsv-2.2.jar");

		String clazz = "edu.cmu.casos.automap.ConceptListNumberRemover";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// There is no delete list here, so the child gets only two arguments: input, then the
		// adjusted output name.
		command.args = new String[] {inputConceptList, outputConceptList};
		command.libs = libs;
		command.operationName = "removeNumbersFromConceptList";
		command.runCommand();
	}

	/**
	 * Runs Derole on the base jars, with four paths passed in parameter order: input, output,
	 * attributes output and roles file.
	 */
	public void derole(String inputFile, String outputFile, String outputAttributesFile, String rolesFile)
	{
		String libs = jarFile;

		String clazz = "edu.cmu.casos.automap.Derole";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[] {inputFile, outputFile, outputAttributesFile, rolesFile};
		command.libs = libs;
		command.operationName = "Derole";
		command.runCommand();
	}

	public void thesaurusAsDelete(String inputFile, String outputFile, String deleteThesaurus)
	{
		// The thesaurus tools in this group all run on the base jars plus the jgrapht library.
		String libs = jarFile + File.pathSeparator;
		// libs already ends with a separator from the line above, so the jgrapht jar path is
		// appended without one.
		libs += Vars.lib + "jgrapht-modified.jar";

		String clazz = "edu.cmu.casos.automap.ThesaurusAsDelete";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// The child takes the delete thesaurus second and the output file third, which is not the
		// order of this method's parameters.
		command.args = new String[] {inputFile, deleteThesaurus, outputFile};
		command.libs = libs;
		command.operationName = "ThesaurusAsDelete";
		command.runCommand();
	}

	/**
	 * Runs FrontBack with input, output and rules file in parameter order, on the base jars plus
	 * jgrapht. The operation name is ApplyRules.
	 */
	public void applyRules(String inputFile, String outputFile, String rulesFile)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "jgrapht-modified.jar";

		String clazz = "edu.cmu.casos.automap.FrontBack";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[] {inputFile, outputFile, rulesFile};
		command.libs = libs;
		command.operationName = "ApplyRules";
		command.runCommand();
	}

	/**
	 * Runs PatternStripper with only input and output paths, on the same jgrapht classpath as the
	 * other thesaurus tools.
	 */
	public void removePatterns(String inputFile, String outputFile)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "jgrapht-modified.jar";

		String clazz = "edu.cmu.casos.automap.PatternStripper";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[] {inputFile, outputFile};
		command.libs = libs;
		command.operationName = "RemovePatterns";
		command.runCommand();
	}

	/**
	 * Runs NumberSeparator with four paths. numberList comes before rulesFile, matching the
	 * parameter order.
	 */
	public void separateNumbers(String inputFile, String outputFile, String numberList, String rulesFile)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "jgrapht-modified.jar";

		String clazz = "edu.cmu.casos.automap.NumberSeparator";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[] {inputFile, outputFile, numberList, rulesFile};
		command.libs = libs;
		command.operationName = "NumberSeparator";
		command.runCommand();

	}

	/**
	 * This is the only method here that takes File objects rather than path strings.
	 */
	public void masterThesaurusMerge(File original, File change, File outputThesaurus)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "jgrapht-modified.jar";

		String clazz = "edu.cmu.casos.automap.MasterDeleteAndThesauriGenerator";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// The child receives the path strings of the File objects, so none of the three files may
		// be null.
		command.args = new String[] {original.getPath(), change.getPath(), outputThesaurus.getPath()};
		command.libs = libs;
		command.operationName = "MasterThesaurusMerge";
		command.runCommand();
	}

	/**
	 * Runs NameResolution from the input thesaurus to the output thesaurus, on the base jars plus
	 * jgrapht.
	 */
	public void nameResolution(String inputThesaurus, String outputThesaurus)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "jgrapht-modified.jar";

		String clazz = "edu.cmu.casos.automap.NameResolution";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[] {inputThesaurus, outputThesaurus};
		command.libs = libs;
		command.operationName = "NameResolution";
		command.runCommand();
	}

	/**
	 * Runs PrefixRemoval with input and output thesaurus paths, on the base jars plus jgrapht.
	 */
	public void prefixRemoval(String inputThesaurus, String outputThesaurus)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "jgrapht-modified.jar";

		String clazz = "edu.cmu.casos.automap.PrefixRemoval";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[] {inputThesaurus, outputThesaurus};
		command.libs = libs;
		command.operationName = "PrefixRemoval";
		command.runCommand();
	}

	/**
	 * Runs ConceptSplitter with input and output thesaurus paths. The operation name is
	 * SplitConcepts.
	 */
	public void splitConcepts(String inputThesaurus, String outputThesaurus)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "jgrapht-modified.jar";

		String clazz = "edu.cmu.casos.automap.ConceptSplitter";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[] {inputThesaurus, outputThesaurus};
		command.libs = libs;
		command.operationName = "SplitConcepts";
		command.runCommand();
	}

	/**
	 * Runs ConvertUTFToASCII with three thesaurus paths in parameter order. Only the base jars are
	 * used, without jgrapht.
	 */
	public void convertUTFEntries(String inputThesaurus, String outputThesaurus, String unconvertThesaurus)
	{
		String libs = jarFile;

		String clazz = "edu.cmu.casos.automap.ConvertUTFToASCII";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[] {inputThesaurus, outputThesaurus, unconvertThesaurus};
		command.libs = libs;
		command.operationName = "ConvertUTFToASCII";
		command.runCommand();
	}

	/**
	 * Runs CloseNameApproximation, which needs the secondstring library in addition to the base
	 * jars.
	 */
	public void closeNameApproximation(String inputThesaurus, String outputThesaurus, int threshold)
	{
		String libs = jarFile;
		// jarFile has no trailing separator, so this appended term starts with its own.
		libs += File.pathSeparator + Vars.lib + "secondstring-20060615.jar";

		String clazz = "edu.cmu.casos.automap.CloseNameApproximation";

		// threshold is not range-checked before it is turned into text, so a negative value such
		// as -2 reaches the child as "-2".
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// The threshold is passed as its decimal text, e.g. 3 becomes "3".
		command.args = new String[] {inputThesaurus, outputThesaurus, threshold+""};
		command.libs = libs;
		command.operationName = "CloseNameApproximation";
		command.runCommand();
	}

	public void dateRemoval(String inputThesaurus, String outputThesaurus, String removedEntriesThesaurus)
	{
		// This builds the same base-plus-jgrapht classpath as thesaurusAsDelete, but with a single
		// append that carries its own separator.
		String libs = jarFile;
		libs += File.pathSeparator + Vars.lib + "jgrapht-modified.jar";

		String clazz = "edu.cmu.casos.automap.DateRemoval";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// The three thesaurus paths go to DateRemoval in parameter order.
		command.args = new String[] {inputThesaurus, outputThesaurus, removedEntriesThesaurus};
		command.libs = libs;
		command.operationName = "DateRemoval";
		command.runCommand();
	}

	/**
	 * Runs RemoveSemanticNetwork from inputDir into outputDir, with ORA and XML libraries added to
	 * the base jars.
	 */
	public void removeSemanticNetwork(String inputDir, String outputDir)
	{
		String libPath = Vars.lib;
    	// Compared with union and addAtts, this list adds xml-apis.jar, leaves out dom4j, and puts
    	// jide-oss second instead of near the end.
    	String libs = jarFile + 
(File.pathSeparator + libPath + "ora.jar") +
(File.pathSeparator + libPath + "jide-oss-3.0.2.jar") +
(File.pathSeparator + libPath + "jdom-1.1.jar") + 
(File.pathSeparator + libPath + "xml-writer.jar") + 
(File.pathSeparator + libPath + "xmlbeans-2.3.0.jar") + 
(File.pathSeparator + libPath + "xml-apis.jar") + 
(File.pathSeparator + libPath + "xercesImpl-2.7.1.jar");

		String clazz = "edu.cmu.casos.automap.RemoveSemanticNetwork";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[] {inputDir, outputDir};
		command.libs = libs;
		command.operationName = "RemoveSemanticNetwork";
		command.runCommand();
	}

	/**
	 * Runs ExtractThesAttributes with an input thesaurus and an output directory, on the base
	 * jarFile classpath.
	 */
	public void extractThesAttributes(String inputThes, String outputDir)
	{
		String libs = jarFile;

		String clazz = "edu.cmu.casos.automap.ExtractThesAttributes";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[] {inputThes, outputDir};
		command.libs = libs;
		command.operationName = "extractThesAttributes";
		command.runCommand();
	}

	/**
	 * Runs BadCharacter on the base jars. Its operation name is IdentifyBadCharacters, not the
	 * class name.
	 */
	public void identifyBadCharacters(String inputThes, String outputThes)
	{
		String libs = jarFile;

		String clazz = "edu.cmu.casos.automap.BadCharacter";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[] {inputThes, outputThes};
		command.libs = libs;
		command.operationName = "IdentifyBadCharacters";
		command.runCommand();
	}

	public void inferKinshipLinks(String inputDir, String outputDir)
	{
		String libPath = Vars.lib;
		// This jar set is identical to addAtts, in the same order.
		String libs = jarFile + 
(File.pathSeparator + libPath + "ora.jar") + 
(File.pathSeparator + libPath + "jdom-1.1.jar") + 
(File.pathSeparator + libPath + "xml-writer.jar") + 
(File.pathSeparator + libPath + "xmlbeans-2.3.0.jar") + 
(File.pathSeparator + libPath + "dom4j-1.6.1.jar") + 
(File.pathSeparator + libPath + "jide-oss-3.0.2.jar") + 
(File.pathSeparator + libPath + "xercesImpl-2.7.1.jar");

		String clazz = "edu.cmu.casos.automap.InferKinship";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// The third argument is a fixed rules file under Vars.etc, not one chosen by the caller.
		command.args = new String[] {inputDir, outputDir, Vars.etc + "kinship_gen.aef"};
		command.libs = libs;
		command.operationName = "InferKinshipLinks";
		command.runCommand();
	}


    /**
     * Manual entry point that runs a single report with fixed local paths, after sending all
     * logging to the console.
     */
    public static void main(String[] args)
    {
        // Logging is configured before the instance is built, so messages from the report run go
        // to the console.
        AllToConsoleConfigurator.configure();
        PostProcessingUtilities p = new PostProcessingUtilities();
        // nodeType and nodeID are passed as the text "null", not as Java null, and the paths are
        // absolute Windows paths that mix backslash and forward-slash styles.
        p.reports("C:\\troubleShooting\\toAnalyst\\Data\\output\\SemanticNetwork",
                "C:/troubleShooting/toAnalyst/Data/output/SOI2", "BLAH", "Content Analysis", "null", "null",
                "C:/troubleShooting/toAnalyst/Data/so.csv", "html");
    }
}
