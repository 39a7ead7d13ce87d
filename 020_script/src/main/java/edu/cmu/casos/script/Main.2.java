package edu.cmu.casos.script;
import edu.cmu.casos.gui.CopyFiles;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.TimingXMLInfo;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs the script steps read from an XML document. Each element child of the first Procedures
 * element is one step, dispatched by element name. The fields below carry one step's output to
 * later steps.
 */
public class Main implements PropertyChangeListener {

	private static final Logger timingLogger = org.apache.log4j.Logger.getLogger("timingLogger");
	private static final Logger logger = Logger.getLogger(Main.class);

	/**
	 * One static timer is shared by all steps and instances. start and end must pair within a
	 * single step.
	 */
	private static final ExecutionTimer timer = new ExecutionTimer();

	Document doc;
	
	/**
	 * An empty string means that network type has not been produced in this run. The union, belief
	 * and attribute steps then require an inputDirectory attribute.
	 */
	String metaNetworkDirectory       = "";
	String semanticNetworkDirectory   = "";
	String conceptNetworkDirectory    = "";

	String textDirectory              = "";
	String tempWorkspace;
	String inputDirectory;
	String userDirectory;

	public String caseFormat         = null;
	public boolean keepConcepts      = false;
	boolean posRun                   = false;

	private boolean clRun            = false;

	public String thes;

	/**
	 * Accumulates one "Parent/Step,attr=value::" entry per step that does not return early.
	 */
	StringBuilder stepsBuffer = new StringBuilder();

	/**
	 * Set by the thesaurus-producing steps. ThesaurusAsDelete, CloseNameApproximation and
	 * ConvertUTFEntriesToASCIIEntries may read it.
	 */
	private File generatedThesaurus = null;
	/**
	 * When non-null, the name-processing steps use this file as their input.
	 */
	private File nameThesaurus      = null;

	private String unionConceptDir;
	private boolean unionConceptListCreated;

	private long timeConceptListCreated;

	private Task                       task;
	/**
	 * Static, and closed on every abort path in parseTools.
	 */
	private static ScriptProgressMonitor progressMonitor = null;

	private int inputFileCount;

	private long startTime;

	private int numSteps;

	/**
	 * Folders written by the current step, each stamped with startTime. It is emptied after every
	 * child node.
	 */
	private ArrayList<DateFolder> outputDirectories;

	private String currentTask;

	private boolean filterText;

	static final String FS = System.getProperty("file.separator");

	/**
	 * A resume point returned when a step hands control back. type is the parent element name,
	 * command is the step element name, params are the step's attributes with the resolved
	 * outputDirectory, and index is the child-node index to continue from.
	 */
	public class ParserPosition {

		private String type;
		private String command;
		private Map<String, String> params;
		private int index;

		private ParserPosition(String type, String command, Map<String, String> params, int index) {
			this.type    = type;
			this.command = command;
			this.params  = params;
			this.index   = index;
		}

		public String getCommandType() {
			return type;
		}

		public String getCommand() {
			return command;
		}

		public Map<String, String> getParameters() {
			return params;
		}


		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}

	/**
	 * An output folder paired with a timestamp. Every step here passes startTime.
	 */
	private class DateFolder {

		private File outputDirectory;
		private long modifiedTime;

		public DateFolder(File outputDir, long modTime) {
			this.outputDirectory = outputDir;
			this.modifiedTime = modTime;
		}

		public File getOutputDirectory() {
			return this.outputDirectory;
		}

		public long getModifiedTime() {
			return this.modifiedTime;
		}
	}

	
	
	/**
	 * Processes steps from pos, or from the start when pos is null, until a step returns a
	 * position, the list ends or the task is cancelled. Most invalid input logs, cancels and calls
	 * System.exit(1); some cases only cancel.
	 */
	public ParserPosition  parseTools(ParserPosition pos) {

		// The document is loaded on first use and then reused, which keeps resume indexes valid
		// across calls.
		if (doc == null) {
			loadFile();
		}

		Tools tool = new Tools();
		PostProcessingUtilities pspu = new PostProcessingUtilities();
		String outDir="";
		String userDir="";
		String unionMetaDirectory     = "";
		String unionSemanticDirectory = "";
		String unionConceptDirectory  = "";
		// These are locals, reset on every call. Only fields carry state from one call to the
		// next.
		String conceptListLocation    = "";
		String posDirectory           = "";
		Element element;
		Node childNode, n;
		Element childElement;
		ProcessingUtilities pu = new ProcessingUtilities();

		NodeList nl = doc.getElementsByTagName("Procedures");

		if (nl != null) {
			if (nl.getLength() > 0) {
				n = nl.item(0); // only the first Procedures element is processed
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element) n;
					NodeList childList = element.getChildNodes();

					int index = 0;
					if (pos != null) 
						index = pos.index;

					// Resumes at pos.index. That is a position in getChildNodes(), which also
					// holds whitespace text and comment nodes, so the index only means something
					// against this same parsed document. The loop re-checks cancellation on every
					// pass, so a step that cancels the task ends the run once its own pass
					// finishes.
					for (int i = index; i < childList.getLength() && ! task.isCancelled(); i++ ) {
						childNode = childList.item(i);
						if (childNode.getNodeType() == Node.ELEMENT_NODE) {
							childElement = (Element) childNode;

							if (childElement.getNodeName().equals("UnionDynetml") && ! task.isCancelled()) {
								timer.start();
								logger.info("Union...");

								// unionType is compared case-insensitively, so "S" and "s" select
								// the same union.
								String unionType = childElement.getAttribute("unionType");

								// Semantic Network Union
								if(unionType.equalsIgnoreCase("s")){
									currentTask = "Generating Semantic Network Union";
									inputFileCount = 1;
									// A missing source logs and cancels without exiting. The loop
									// condition then stops on cancellation, and no ParserPosition
									// is returned.
									if(semanticNetworkDirectory.isEmpty() && !childElement.hasAttribute("inputDirectory")){
										logger.error("Please generate semantic Network");
										task.cancel(true);
										progressMonitor.close();
									}
									else{
										outDir = outputDirectory(childElement) + "/unionSemanticNetwork";
										userDir = outDir;
										// With an outputDirectory attribute, the userDirectory
										// field replaces the derived path.
										if(childElement.hasAttribute("outputDirectory"))
											userDir = userDirectory;
										new File(userDir).mkdirs();
										if(childElement.hasAttribute("inputDirectory")){
											// Both branches register the same folder and differ
											// only in the source. An inputDirectory attribute wins
											// over the directory produced earlier in the run.
											outputDirectories.add(new DateFolder(new File(userDir), startTime));
											pspu.union(childElement.getAttributeNode("inputDirectory").getValue(), userDir, "union_semantic_network.xml", unionType);      //Need to check to make sure that the semantic network directory has files in it
										}

										else{
											outputDirectories.add(new DateFolder(new File(userDir), startTime));
											pspu.union(semanticNetworkDirectory, userDir, "union_semantic_network.xml", unionType);      //Need to check to make sure that the semantic network directory has files in it
										}
										unionSemanticDirectory = userDir;

										HashMap<String,String> params = new HashMap<String,String>();
										NamedNodeMap attribs = childElement.getAttributes();
										for(int j = 0; j < attribs.getLength(); j++){
											Node node = attribs.item(j);
											params.put(node.getNodeName(), node.getNodeValue());
										}

										// Replaces any outputDirectory attribute with the folder
										// actually written. With the attribute present, this is
										// the userDirectory field rather than the attribute's raw
										// text, so the caller always reads the real location.
										params.put("outputDirectory", userDir);

										// Returning here hands control back with i+1, so the next
										// call continues with the sibling after this union. This
										// return also skips timer.end, anywhereCommand, the
										// stepsBuffer entry and outputDirectories.clear() for this
										// element, so this union's folder is still in
										// outputDirectories when the caller gets the position.
										return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i+1);
									}
								}

								// Meta Network Union
								else if(unionType.equalsIgnoreCase("m")){
									currentTask = "Generating MetaNetwork Union File";
									inputFileCount = 1;
									// A missing meta network also stops any running external
									// process before the loop ends on cancellation.
									if(metaNetworkDirectory.isEmpty() && !childElement.hasAttribute("inputDirectory")){
										logger.error("Please generate MetaNetwork");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										
									}
									else{
										outDir = outputDirectory(childElement)+"/unionMetaNetwork";
										userDir = outDir;
										if(childElement.hasAttribute("outputDirectory"))
											userDir = userDirectory;
										new File(userDir).mkdirs();
										if(childElement.hasAttribute("inputDirectory")){
											outputDirectories.add(new DateFolder(new File(userDir), startTime));
											pspu.union(childElement.getAttributeNode("inputDirectory").getValue(), userDir, "union_meta_network.xml", unionType);      //Need to check to make sure that the meta network directory has files in it
										}
										else{
											outputDirectories.add(new DateFolder(new File(userDir), startTime));
											pspu.union(metaNetworkDirectory, userDir, "union_meta_network.xml", unionType);      //Need to check to make sure that the meta network directory has files in it
										}

										unionMetaDirectory = userDir;

										HashMap<String,String> params = new HashMap<String,String>();
										NamedNodeMap attribs = childElement.getAttributes();
										for(int j = 0; j < attribs.getLength(); j++){
											Node node = attribs.item(j);
											params.put(node.getNodeName(), node.getNodeValue());
										}

										params.put("outputDirectory", userDir);

										return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i+1);
									}
								}

								// Concept Network Union
								else if(unionType.equalsIgnoreCase("c")){ 
									currentTask = "Generating Concept Network Union File";
									inputFileCount = 1;
									// Proceeds when a concept network directory is known or an
									// inputDirectory is given. Otherwise it cancels in the else
									// branch below.
									if(conceptNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")){
										outDir =outputDirectory(childElement)+ File.separator +"unionConceptNetwork";
										userDir = outDir;
										if(childElement.hasAttribute("outputDirectory"))
											userDir = userDirectory;
										new File(userDir).mkdirs();
										if(childElement.hasAttribute("inputDirectory")){
											outputDirectories.add(new DateFolder(new File(userDir), startTime));
											pspu.union(childElement.getAttributeNode("inputDirectory").getValue(), userDir, "union_concept_network.xml", unionType);      //Need to check to make sure that the concept network directory has files in it
										}
										else{
											outputDirectories.add(new DateFolder(new File(userDir), startTime));
											pspu.union(conceptNetworkDirectory, userDir, "union_concept_network.xml", unionType);      //Need to check to make sure that the concept network directory has files in it
										}

										unionConceptDirectory = userDir;

										HashMap<String,String> params = new HashMap<String,String>();
										NamedNodeMap attribs = childElement.getAttributes();
										for(int j = 0; j < attribs.getLength(); j++){
											Node node = attribs.item(j);
											params.put(node.getNodeName(), node.getNodeValue());
										}
										params.put("outputDirectory", userDir);

										return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i+1);
									}
									else{
										logger.error("Please generate Concept Networks");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
									}
								}

								// Reached only when the union did not return: either its input
								// check failed or unionType was none of s, m or c. A successful
								// union returns before this point, so it writes no timing entry.
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							// Each handler is its own if, and a child has one name, so at most one
							// handler runs per element.
							if(childElement.getNodeName().equals("PictureIt") && ! task.isCancelled()){
								timer.start();
								logger.info("Changing images...");

								// All four attributes must be present. Their values are not
								// checked for blank.
								if(!childElement.hasAttribute("networkFile") || !childElement.hasAttribute("outputFile") || !childElement.hasAttribute("imageDirectory") || !childElement.hasAttribute("preserveExistingImages")){
									logger.fatal("Please verify that the config file includes networkFile, outputFile, imageDir, and preserveExistingImages attributes.");
									task.cancel(true);
									progressMonitor.close();
									System.exit(1);
								}

								inputFileCount = 1;
								currentTask = "Adding Icon References";
								String network       = childElement.getAttributeNode("networkFile").getValue();
								String output        = childElement.getAttributeNode("outputFile").getValue();
								String imageDir      = childElement.getAttributeNode("imageDirectory").getValue();
								String preserve      = childElement.getAttributeNode("preserveExistingImages").getValue();

								// A bare outputFile name has no parent, so a null folder would be
								// recorded.
								outputDirectories.add(new DateFolder(new File(output).getParentFile(), startTime));
								pspu.pictureIt(network, output, imageDir, preserve);

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ClickIt") && ! task.isCancelled()){
								timer.start();
								logger.info("Changing source locations...");

								if(!childElement.hasAttribute("networkFile") || !childElement.hasAttribute("outputFile") || !childElement.hasAttribute("location")){
									logger.fatal("Please verify that the config file includes networkFile, outputFile, and location attributes.");
									task.cancel(true);
									progressMonitor.close();
									System.exit(1);
								}

								inputFileCount = 1;
								currentTask = "Relocating Source Material";
								String network       = childElement.getAttributeNode("networkFile").getValue();
								String output        = childElement.getAttributeNode("outputFile").getValue();
								String location      = childElement.getAttributeNode("location").getValue();
								// A bare outputFile name has no parent, so a null folder would be
								// recorded.
								outputDirectories.add(new DateFolder(new File(output).getParentFile(), startTime));
								pspu.clickIt(network, output, location);

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("BeliefEnhancement") && ! task.isCancelled()){
								timer.start();
								logger.info("Adding Beliefs...");

								currentTask = "Enhancing Beliefs";
								inputFileCount = 0;
								// Without an inputDirectory, this step reads the meta networks
								// produced earlier in the run.
								if((metaNetworkDirectory == "") && !childElement.hasAttribute("inputDirectory")){
									logger.error("No networks to are available!");
									task.cancel(true);
									progressMonitor.close();
								}
								else{
									File inDir;
									File[] inputFiles;
									outDir =outputDirectory(childElement);
									userDir = outDir;
									if(childElement.hasAttribute("outputDirectory"))
										userDir = userDirectory;

									if(childElement.hasAttribute("inputDirectory")){
										inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
										inputFiles = inDir.listFiles();
										// listFiles() returns null only when the path is not a
										// readable directory. An existing empty folder gives a
										// zero-length array and continues with a count of 0.
										if(inputFiles == null){ 
											logger.fatal("Specified input directory is empty -- please check your input directory.");
											task.cancel(true);
											progressMonitor.close();
											System.exit(1);
										}
										// Only visible regular files are counted for progress.
										// Subfolders and hidden files are left out.
										for(int x =0; x < inputFiles.length; x++){
											if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
												inputFileCount++;
										}
										outputDirectories.add(new DateFolder(new File(userDir), startTime));
										pspu.addBeliefs(childElement.getAttributeNode("inputDirectory").getValue(), userDir, childElement.getAttributeNode("beliefFile").getValue());
									}
									else{
										inDir = new File(metaNetworkDirectory);
										inputFiles = inDir.listFiles();
										if(inputFiles == null){ 
											logger.fatal("Specified input directory is empty -- please check your input directory.");
											task.cancel(true);
											progressMonitor.close();
											System.exit(1);
										}
										for(int x =0; x < inputFiles.length; x++){
											if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
												inputFileCount++;
										}
										outputDirectories.add(new DateFolder(new File(userDir), startTime));
										pspu.addBeliefs(metaNetworkDirectory, userDir, childElement.getAttributeNode("beliefFile").getValue());
									}

									// Later meta-network steps read this step's output by default,
									// so belief and attribute steps chain one after another.
									metaNetworkDirectory = userDir;
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							// AddAttributes for 3 column files
							if(childElement.getNodeName().equals("AddAttributes3Col") && ! task.isCancelled()){
								timer.start();
								logger.info("Adding Attributes...");

								if((metaNetworkDirectory == "") && !childElement.hasAttribute("inputDirectory")){
									logger.error("No networks to are available!");
									task.cancel(true);
									progressMonitor.close();
								}
								else{
									File inDir;
									File[] inputFiles;
									String nodeClass = null;
									String type = null;
									
									// Determine the nodeclass
									if(!childElement.hasAttribute("nodeClass")){
										// nodeClass and type are required, and either one missing
										// exits.
										logger.fatal("Please ensure that the AddAttributes tag includes a nodeClass tag.");
										task.cancel(true);
										progressMonitor.close();
										System.exit(1);
									}
									else{
										nodeClass = childElement.getAttributeNode("nodeClass").getValue();
									}
									
									// Determine the type
									if(!childElement.hasAttribute("type")){
										logger.fatal("Please ensure that the AddAttributes tag includes a type tag.");
										task.cancel(true);
										progressMonitor.close();
										System.exit(1);
									}
									else{
										type = childElement.getAttributeNode("type").getValue();
									}

									outDir =outputDirectory(childElement);
									userDir = outDir;

									// currentTask and inputFileCount are reset only when an
									// outputDirectory attribute is present. Otherwise the file
									// counts below add to the value left by the previous step.
									if(childElement.hasAttribute("outputDirectory")){
										userDir = userDirectory;
										currentTask = "Adding Multiple Attributes to MetaNetwork Files";
										inputFileCount = 0;
									}

									if(childElement.hasAttribute("inputDirectory")){
										inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
										inputFiles = inDir.listFiles();
										if(inputFiles == null){ 
											logger.fatal("Specified input directory is empty -- please check your input directory.");
											task.cancel(true);
											progressMonitor.close();
											System.exit(1);
										}
										for(int x =0; x < inputFiles.length; x++){
											if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
												inputFileCount++;
										}
										outputDirectories.add(new DateFolder(new File(userDir), startTime));
										pspu.addAtts(childElement.getAttributeNode("inputDirectory").getValue(), userDir, childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
									}
									else{
										inDir = new File(metaNetworkDirectory);
										inputFiles = inDir.listFiles();
										if(inputFiles == null){ 
											logger.fatal("Specified input directory is empty -- please check your input directory.");
											task.cancel(true);
											progressMonitor.close();
											System.exit(1);
										}
										for(int x =0; x < inputFiles.length; x++){
											if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
												inputFileCount++;
										}
										outputDirectories.add(new DateFolder(new File(userDir), startTime));
										pspu.addAtts(metaNetworkDirectory, userDir, childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
									}

									// Later meta-network steps read the attributed files from
									// here.
									metaNetworkDirectory = userDir;
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}
							
							// AddAttributes 
							if(childElement.getNodeName().equals("AddAttributes") && ! task.isCancelled()){
								timer.start();
								logger.info("Adding Attributes...");

								if((metaNetworkDirectory == "") && !childElement.hasAttribute("inputDirectory")){
									logger.error("No networks to are available!");
									task.cancel(true);
									progressMonitor.close();
								}
								else{
									File inDir;
									File[] inputFiles;
									outDir =outputDirectory(childElement);
									userDir = outDir;
									File copyDir = null;
									String nodeClass = null;
									String type = null;
									
									// Determine the nodeclass
									if(!childElement.hasAttribute("nodeClass")){
										logger.fatal("Please ensure that the AddAttributes tag includes a nodeClass tag.");
										task.cancel(true);
										progressMonitor.close();
										System.exit(1);
									}
									else{
										nodeClass = childElement.getAttributeNode("nodeClass").getValue();
									}
									
									// Determine the type
									if(!childElement.hasAttribute("type")){
										logger.fatal("Please ensure that the AddAttributes tag includes a type tag.");
										task.cancel(true);
										progressMonitor.close();
										System.exit(1);
									}
									else{
										type = childElement.getAttributeNode("type").getValue();
									}
									
									currentTask = "Adding Single Attributes to MetaNetwork Files";
									inputFileCount = 0;
									
									// With outputDirectory set, the source files are copied there
									// first and attributes are applied to the copies, leaving the
									// source folder as it was. The copy is skipped only when the
									// two paths are equal as strings.
									if(childElement.hasAttribute("outputDirectory")){
										copyDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
										String fromDir = null;
										if(childElement.hasAttribute("inputDirectory")){
											fromDir = childElement.getAttributeNode("inputDirectory").getValue();
										}
										else{
											fromDir = metaNetworkDirectory;
										}
										
										if(!copyDir.getPath().equals(fromDir))
											CopyFiles.copyFiles(fromDir, copyDir.getPath());
										userDir = userDirectory;
									}

									if(childElement.hasAttribute("inputDirectory")){
										inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
										
										inputFiles = null;
										// When a copy was made, the files are counted in the copy
										// rather than in the source folder.
										if(copyDir != null){
											inputFiles = copyDir.listFiles();
										}
										else{
											inputFiles = inDir.listFiles();
										}
										// This branch also exits on a folder with no entries, not
										// only on an unreadable one.
										if(inputFiles == null || inputFiles.length == 0){ 
											logger.fatal("Specified input directory is empty -- please check your input directory.");
											task.cancel(true);
											progressMonitor.close();
											System.exit(1);
										}
										for(int x =0; x < inputFiles.length; x++){
											if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
												inputFileCount++;
										}
										outputDirectories.add(new DateFolder(new File(userDir), startTime));
										if(copyDir == null){
											pspu.addAtts(inDir.getPath(), userDir, childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
										}
										else{
											pspu.addAtts(copyDir.getPath(), userDir, childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
										}
									}
									else{
										inDir= new File(metaNetworkDirectory);
										inputFiles = null;
										if(copyDir != null){
											inputFiles = copyDir.listFiles();
										}
										else{
											inputFiles = inDir.listFiles();
										}
										for(int x =0; x < inputFiles.length; x++){
											if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
												inputFileCount++;
										}
										outputDirectories.add(new DateFolder(new File(userDir), startTime));
										if(copyDir == null){
											pspu.addAtts(metaNetworkDirectory, userDir, childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
										}
										else{
											pspu.addAtts(copyDir.getPath(), userDir, childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
										}
									}

									// Later meta-network steps read the attributed files from
									// here.
									metaNetworkDirectory = userDir;
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("NameThesaurusRevision") && ! task.isCancelled()){
								timer.start();
								logger.info("Name Thesaurus Revision...");

								File inputFile = null;

								// The thesaurus produced earlier in the run is used unless this
								// step names a non-blank inputThesaurus, which then wins. The
								// single-stage handlers below do the opposite: they give
								// nameThesaurus precedence and ignore the attribute.
								if(nameThesaurus != null && (!childElement.hasAttribute("inputThesaurus") || childElement.getAttributeNode("inputThesaurus").getValue().trim().isEmpty())){
									inputFile = nameThesaurus;
								}
								//Else we must take the inputThesaurus attribute
								else if(childElement.hasAttribute("inputThesaurus")){
									String value = childElement.getAttributeNode("inputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										inputFile = new File(value);
									}
									else{
										logger.fatal("No valid input file specified for NameThesaurusRevision; please provide an input file to use.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									logger.fatal("No valid input file specified for NameThesaurusRevision; please provide an input file to use.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output thesaurus specified for NameThesaurusRevision; please provide a output thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									logger.fatal("No valid output thesaurus specified for NameThesaurusRevision; please provide a output thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File deleteThesaurus = null;
								if(childElement.hasAttribute("deleteThesaurus")){
									String value = childElement.getAttributeNode("deleteThesaurus").getValue();
									if(!value.trim().isEmpty()){
										deleteThesaurus = new File(value);
									}
									else{
										logger.fatal("No valid delete thesaurus specified for NameThesaurusRevision; please provide a delete thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									logger.fatal("No valid delete thesaurus specified for NameThesaurusRevision; please provide a delete thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								//Get the output attributes file; default to <outputFile>_attributes.csv
								File outputAttributesFile = null;
								if(childElement.hasAttribute("outputAttributesFile")){
									String value = childElement.getAttributeNode("outputAttributesFile").getValue();
									if(!value.trim().isEmpty()){
										outputAttributesFile = new File(value);
									}
									else{
										// Example: an outputThesaurus of out/names.csv gives
										// out/names_attributes.csv, and a dotless name such as
										// names gives names_attributes.csv. Only the file name is
										// searched for the dot, so dots in folder names have no
										// effect.
										String name = outputFile.getName();
										if(name.lastIndexOf('.') != -1){
											name = name.substring(0, name.lastIndexOf('.'));
										}
										name = name + "_attributes.csv";
										outputAttributesFile = new File(outputFile.getParentFile(), name);
									}
								}
								else{
									String name = outputFile.getName();
									if(name.lastIndexOf('.') != -1){
										name = name.substring(0, name.lastIndexOf('.'));
									}
									name = name + "_attributes.csv";
									outputAttributesFile = new File(outputFile.getParentFile(), name);
								}

								//Get the output number thesaurus file
								File outputNumberThesaurus = null;
								if(childElement.hasAttribute("outputNumberThesaurus")){
									String value = childElement.getAttributeNode("outputNumberThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputNumberThesaurus = new File(value);
									}
									else{
										String name = outputFile.getName();
										if(name.lastIndexOf('.') != -1){
											name = name.substring(0, name.lastIndexOf('.'));
										}
										name = name + "_numberThesaurus.csv";
										outputNumberThesaurus = new File(outputFile.getParentFile(), name);
									}
								}
								else{
									String name = outputFile.getName();
									if(name.lastIndexOf('.') != -1){
										name = name.substring(0, name.lastIndexOf('.'));
									}
									name = name + "_numberThesaurus.csv";
									outputNumberThesaurus = new File(outputFile.getParentFile(), name);
								}

								//Create a temp work dir. to put the intermediate files in; delete previous ones if they exist...
								File tempWorkDir = new File(tempWorkspace, "NameThesaurusDelete");
								if(tempWorkDir.exists()){
									deleteDir(tempWorkDir);
								}
								tempWorkDir.mkdirs();

								//SET INPUT FILE COUNT & CURRENT TASK
								inputFileCount = 13;
								numSteps = 11;

								// outputThesaurus needs a parent folder. getParentFile() is null
								// for a bare file name, and the mkdirs call below then has no
								// directory to work on.
								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//Remove the numbers from inputFile and put the output in removeNumberConceptOutput
								File removeNumberConceptOutput = new File(tempWorkDir, "removeNumberThesaurus.csv");
								currentTask = "Name Thesaurus Revision:Remove Numbers From Concept List";
								// The stage order is fixed. Each stage reads the previous stage's
								// output, so reordering or dropping one changes the input of every
								// later stage.
								pspu.removeNumbersFromConceptList(inputFile.getPath(), removeNumberConceptOutput.getPath());

								//Apply the noise list to removeNumberConceptOutput and put the output in deleteListOutput
								File deleteListOutput = new File(tempWorkDir, "applyDeleteListThesaurus.csv");
								// The noise list, roles and rules are read from fixed files under
								// Vars.etc/namedEntity, never from attributes of the step.
								File noiseWords = new File(Vars.etc+"namedEntity"+FS+"namedEntityDelete.aef");
								currentTask = "Name Thesaurus Revision:Apply Delete List to Concept List";
								pspu.applyDeleteListToConceptList(noiseWords.getPath(), removeNumberConceptOutput.getPath(), deleteListOutput.getPath(), true);

								//Apply the delete thesaurus to deleteListOutput (Thesaurus As Delete) and put the output in deleteThesaurusOutput
								File deleteThesaurusOutput = new File(tempWorkDir, "deleteThesaurus.csv");
								currentTask = "Name Thesaurus Revision:Applying Thesaurus As Delete List";
								pspu.thesaurusAsDelete(deleteListOutput.getPath(), deleteThesaurusOutput.getPath(), deleteThesaurus.getPath());

								//Apply the derole to deleteThesaurusOutput and put the output in deroleOutput
								File deroleOutput = new File(tempWorkDir, "deroleThesaurus.csv");
								File rolesFile = new File(Vars.etc+"namedEntity"+FS+"roles.aef");
								currentTask = "Name Thesaurus Revision:Derole Thesaurus";
								// Only this stage registers tempWorkDir in outputDirectories. The
								// final outputs land in outputFile's folder, which this step never
								// registers.
								outputDirectories.add(new DateFolder(tempWorkDir, startTime));
								pspu.derole(deleteThesaurusOutput.getPath(), deroleOutput.getPath(), outputAttributesFile.getPath(), rolesFile.getPath());

								//Apply the rules to deroleOutput and put the output in frontBackOutput
								File frontBackOutput = new File(tempWorkDir, "frontBackThesaurus.csv");
								File rulesFile = new File(Vars.etc+"namedEntity"+FS+"rules.aef");
								currentTask = "Name Thesaurus Revision:Applying Rules";
								pspu.applyRules(deroleOutput.getPath(), frontBackOutput.getPath(), rulesFile.getPath());

								//Remove the patterns from frontBackOutput and put the output in patternStripOutput
								File patternStripOutput = new File(tempWorkDir, "patternStripThesaurus.csv");
								currentTask = "Name Thesaurus Revision:Removing Patterns";
								pspu.removePatterns(frontBackOutput.getPath(), patternStripOutput.getPath());

								//Separate the numbers from patternStripOutput and put the output in numberSeparatorOutput
								//The separated numbers are put in outputNumberThesaurus
								currentTask = "Name Thesaurus Revision:Separating Numbers";
								File numberSeparatorOutput = new File(tempWorkDir, "numberSeparateThesaurus.csv");
								pspu.separateNumbers(patternStripOutput.getPath(), numberSeparatorOutput.getPath(), outputNumberThesaurus.getPath(), rulesFile.getPath());

								//Process name entities and put the output in nameResolutionOutput
								currentTask = "Name Thesaurus Revision:Resolving Names";
								File nameResolutionOutput = new File(tempWorkDir, "nameResolutionThesaurus.csv");
								pspu.nameResolution(numberSeparatorOutput.getPath(), nameResolutionOutput.getPath());

								//Remove the prefixes from nameResolutionOutput and put the output in prefixRemoveOutput
								currentTask = "Name Thesaurus Revision:Removing Prefixes";
								File prefixRemoveOutput = new File(tempWorkDir, "prefixRemoveThesaurus.csv");
								pspu.prefixRemoval(nameResolutionOutput.getPath(), prefixRemoveOutput.getPath());

								//Split compound prefixes and put the output in splitCompoundOutput
								File splitCompoundOutput = new File(tempWorkDir, "splitCompoundConcepts.csv");
								currentTask = "Name Thesaurus Revision:Splitting Compound Prefixes";
								pspu.splitConcepts(prefixRemoveOutput.getPath(), splitCompoundOutput.getPath());

								//Remove the date entries and put the output in outputFile
								//The date entries are put in removedEntries
								currentTask = "Name Thesaurus Revision:Remove Date Entries";
								String removeName = outputFile.getName();
								if(removeName.lastIndexOf('.') != -1){
									removeName = removeName.substring(0, removeName.lastIndexOf('.'));
								}
								removeName = removeName + "_removedDateEntries.csv";
								File removedEntries = new File(outputFile.getParentFile(), removeName);
								// The last stage writes the finished thesaurus to outputFile.
								// Entries removed as dates go to a sibling file; for example,
								// out/names.csv gives out/names_removedDateEntries.csv.
								pspu.dateRemoval(splitCompoundOutput.getPath(), outputFile.getPath(), removedEntries.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}


							if(childElement.getNodeName().equals("SplitCompoundConcepts") && ! task.isCancelled()){
								timer.start();
								logger.info("Split Compound Concepts...");

								File inputFile = null;

								// nameThesaurus, when set, takes precedence, and the
								// inputThesaurus attribute is not read at all.
								if(nameThesaurus == null){
									if(childElement.hasAttribute("inputThesaurus")){
										String value = childElement.getAttributeNode("inputThesaurus").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for SplitCompoundConcepts; please provide an input file.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for SplitCompoundConcepts; please provide an input file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = nameThesaurus;
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output file specified for SplitCompoundConcepts; please provide an output file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}	
								}
								else{
									logger.fatal("No valid output file specified for SplitCompoundConcepts; please provide an output file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								// Creates the output folder when missing. A bare file name has no
								// parent here.
								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Splitting Compound Concepts";
								inputFileCount = 1;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								pspu.splitConcepts(inputFile.getPath(), outputFile.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("PrefixRemoval") && ! task.isCancelled()){
								timer.start();
								logger.info("Prefix Removal...");

								File inputFile = null;

								// nameThesaurus, when set, takes precedence over the
								// inputThesaurus attribute.
								if(nameThesaurus == null){
									if(childElement.hasAttribute("inputThesaurus")){
										String value = childElement.getAttributeNode("inputThesaurus").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for PrefixRemoval; please provide an input file.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for PrefixRemoval; please provide an input file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = nameThesaurus;
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output file specified for PrefixRemoval; please provide an output file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}	
								}
								else{
									logger.fatal("No valid output file specified for PrefixRemoval; please provide an output file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Removing Prefixes";
								inputFileCount = 1;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								pspu.prefixRemoval(inputFile.getPath(), outputFile.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("NumberSeparator") && ! task.isCancelled()){
								timer.start();
								logger.info("Number Separator...");

								File inputFile = null;

								// nameThesaurus, when set, takes precedence over the
								// inputThesaurus attribute.
								if(nameThesaurus == null){
									if(childElement.hasAttribute("inputThesaurus")){
										String value = childElement.getAttributeNode("inputThesaurus").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for NumberSeparator; please provide an input file to use.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for NumberSeparator; please provide an input file to use.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = nameThesaurus;
								}

								//Get the output number thesaurus file
								File numberList = null;
								// The numbers separated out of the thesaurus are written to this
								// file. Both it and outputThesaurus are required.
								if(childElement.hasAttribute("outputNumberThesaurus")){
									String value = childElement.getAttributeNode("outputNumberThesaurus").getValue();
									if(!value.trim().isEmpty()){
										numberList = new File(value);
									}
									else{
										logger.fatal("No valid output number thesaurus specified for NumberSeparator; please provide an output number thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									logger.fatal("No valid output number thesaurus specified for NumberSeparator; please provide an output number thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output thesaurus specified for NumberSeparator; please provide a output thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}	
								}
								else{
									logger.fatal("No valid output thesaurus specified for NumberSeparator; please provide a output thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Separating Numbers:"+inputFile.getName();
								inputFileCount = 1;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								File rulesFile = new File(Vars.etc+"namedEntity"+FS+"rules.aef");
								// The rules file is fixed under Vars.etc/namedEntity, the same one
								// the revision pipeline uses.
								pspu.separateNumbers(inputFile.getPath(), outputFile.getPath(), numberList.getPath(), rulesFile.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("RemovePatterns") && ! task.isCancelled()){
								timer.start();
								logger.info("Remove Patterns...");

								File inputFile = null;

								// nameThesaurus, when set, takes precedence over the
								// inputThesaurus attribute.
								if(nameThesaurus == null){
									if(childElement.hasAttribute("inputThesaurus")){
										String value = childElement.getAttributeNode("inputThesaurus").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for RemovePatterns; please provide an input file.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for RemovePatterns; please provide an input file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = nameThesaurus;
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output file specified for RemovePatterns; please provide an output file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}	
								}
								else{
									logger.fatal("No valid output file specified for RemovePatterns; please provide an output file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Removing Patterns";
								inputFileCount = 1;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								pspu.removePatterns(inputFile.getPath(), outputFile.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ApplyRules") && ! task.isCancelled()){
								timer.start();
								logger.info("Apply Front/Back Rules...");

								File inputFile = null;

								// nameThesaurus, when set, takes precedence over the
								// inputThesaurus attribute.
								if(nameThesaurus == null){
									if(childElement.hasAttribute("inputThesaurus")){
										String value = childElement.getAttributeNode("inputThesaurus").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for ApplyRules; please provide an input file.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for ApplyRules; please provide an input file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = nameThesaurus;
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output file specified for ApplyRules; please provide an output file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}	
								}
								else{
									logger.fatal("No valid output file specified for ApplyRules; please provide an output file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Applying Rules";
								inputFileCount = 1;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								File rulesFile = new File(Vars.etc+"namedEntity"+FS+"rules.aef");
								pspu.applyRules(inputFile.getPath(), outputFile.getPath(), rulesFile.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ThesaurusAsDelete") && ! task.isCancelled()){
								timer.start();
								logger.info("Thesaurus As Delete...");

								File inputFile = null;
								// This step reads generatedThesaurus, not nameThesaurus, and
								// prefers it over inputThesaurus. MergeThesauri, SortThesaurus,
								// MasterThesaurusMerge and the Convert...ToMasterThes steps set
								// that field.
								if(generatedThesaurus == null){
									if(childElement.hasAttribute("inputThesaurus")){
										String value = childElement.getAttributeNode("inputThesaurus").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for DeleteAsThesaurus; please provide an input file to use.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for DeleteAsThesaurus; please provide an input file to use.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = generatedThesaurus;
								}

								//Get the delete thesaurus
								File deleteThesaurus = null;
								if(childElement.hasAttribute("deleteThesaurus")){
									String value = childElement.getAttributeNode("deleteThesaurus").getValue();
									if(!value.trim().isEmpty()){
										deleteThesaurus = new File(value);
									}
									else{
										logger.fatal("No valid delete thesaurus specified for DeleteAsThesaurus; please provide a delete thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									logger.fatal("No valid delete thesaurus specified for DeleteAsThesaurus; please provide a delete thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output thesaurus specified for DeleteAsThesaurus; please provide a output thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}	
								}
								else{
									logger.fatal("No valid output thesaurus specified for DeleteAsThesaurus; please provide a output thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Thesaurus As Delete:"+deleteThesaurus.getName();
								inputFileCount = 1;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								pspu.thesaurusAsDelete(inputFile.getPath(), outputFile.getPath(), deleteThesaurus.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("DeroleThesaurus") && ! task.isCancelled()){
								timer.start();
								logger.info("Derole...");

								File inputFile = null;
								// This step reads inputList and outputList rather than the
								// inputThesaurus and outputThesaurus names used by its neighbours.
								// nameThesaurus still takes precedence.
								if(nameThesaurus == null){
									if(childElement.hasAttribute("inputList")){
										String value = childElement.getAttributeNode("inputList").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for Derole Thesaurus; please provide an input file to derole.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for Derole Thesaurus; please provide an input file to derole.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = nameThesaurus;
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputList")){
									String value = childElement.getAttributeNode("outputList").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output file specified for Derole Thesaurus; please provide an output file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									logger.fatal("No valid output file specified for Derole Thesaurus; please provide an output file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								//Get the output attributes file; default to <outputFile>_attributes.csv
								File outputAttributesFile = null;
								// This uses the same default naming as NameThesaurusRevision:
								// out/list.csv gives out/list_attributes.csv.
								if(childElement.hasAttribute("outputAttributesFile")){
									String value = childElement.getAttributeNode("outputAttributesFile").getValue();
									if(!value.trim().isEmpty()){
										outputAttributesFile = new File(value);
									}
									else{
										String name = outputFile.getName();
										if(name.lastIndexOf('.') != -1){
											name = name.substring(0, name.lastIndexOf('.'));
										}
										name = name + "_attributes.csv";
										outputAttributesFile = new File(outputFile.getParentFile(), name);
									}
								}
								else{
									String name = outputFile.getName();
									if(name.lastIndexOf('.') != -1){
										name = name.substring(0, name.lastIndexOf('.'));
									}
									name = name + "_attributes.csv";
									outputAttributesFile = new File(outputFile.getParentFile(), name);
								}

								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Deroling File:"+inputFile.getName();
								inputFileCount = 2;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								File rolesFile = new File(Vars.etc+"namedEntity"+FS+"roles.aef");
								pspu.derole(inputFile.getPath(), outputFile.getPath(), outputAttributesFile.getPath(), rolesFile.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("CloseNameApproximation") && ! task.isCancelled()){
								timer.start();
								logger.info("Closeness of Names Approximation...");

								File inputThes = null;
								File outputThes = null;
								int threshold = 0;

								// An attribute that is present but empty still yields File(""),
								// which is not null. In that case generatedThesaurus is not used,
								// and the isFile check below exits.
								if(childElement.hasAttribute("inputThesaurus")){
									inputThes = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
								}

								if(childElement.hasAttribute("outputThesaurus")){
									outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
								}

								if(childElement.hasAttribute("nameDistanceThreshold")){
									String value = childElement.getAttributeNode("nameDistanceThreshold").getValue().trim();
									try{
										threshold = Integer.parseInt(value);
									}
									catch(NumberFormatException nfe){
										logger.fatal("Please provide a valid integer for the nameDistanceThreshold");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}

									// Accepts 1 to 100 inclusive; 0, negative values and 101 all
									// exit. A missing attribute exits too, so threshold never
									// reaches closeNameApproximation as 0.
									if(threshold <= 0 || threshold > 100){
										logger.fatal("Please provide a value of 1-100 for the nameDistanceThreshold");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									logger.fatal("Please provide a value of 1-100 for the nameDistanceThreshold");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								// An explicit inputThesaurus wins. generatedThesaurus is used only
								// when the attribute is absent.
								if(inputThes == null && generatedThesaurus == null){
									logger.fatal("Please provide an input thesaurus for CloseNameApproxmiation.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}
								else if(inputThes == null && generatedThesaurus != null){
									inputThes = generatedThesaurus;
								}

								if(outputThes == null){
									logger.fatal("Please provide an output thesaurus for CloseNameApproximation");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(!inputThes.isFile()){
									logger.fatal("Specified input thesaurus is not a valid file; please select a valid input thesaurus for CloseNameApproxmiation.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								inputFileCount = 2;
								currentTask = "Approximating Closeness of Names";
								outputDirectories.add(new DateFolder(outputThes.getParentFile(), startTime));
								pspu.closeNameApproximation(inputThes.getPath(), outputThes.getPath(), threshold);

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("NameResolution") && ! task.isCancelled()){
								timer.start();
								logger.info("Name Resolution...");

								File inputFile = null;

								// nameThesaurus, when set, takes precedence over the
								// inputThesaurus attribute.
								if(nameThesaurus == null){
									if(childElement.hasAttribute("inputThesaurus")){
										String value = childElement.getAttributeNode("inputThesaurus").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for NameResolution; please provide an input file.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for NameResolution; please provide an input file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = nameThesaurus;
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output file specified for NameResolution; please provide an output file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}	
								}
								else{
									logger.fatal("No valid output file specified for NameResolution; please provide an output file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Resolving Names";
								inputFileCount = 1;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								pspu.nameResolution(inputFile.getPath(), outputFile.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertUTFEntriesToASCIIEntries") && ! task.isCancelled()){
								timer.start();
								logger.info("Convert UTF Entries to ASCII Entries...");

								File inputThes = null;
								File outputThes = null;
								File unconvertThes = null;

								// As in CloseNameApproximation, an empty attribute still yields a
								// non-null File, so generatedThesaurus is skipped and the isFile
								// check exits.
								if(childElement.hasAttribute("inputThesaurus")){
									inputThes = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
								}

								if(childElement.hasAttribute("outputThesaurus")){
									outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
								}

								if(childElement.hasAttribute("unconvertedEntriesThesaurus")){
									unconvertThes = new File(childElement.getAttributeNode("unconvertedEntriesThesaurus").getValue().trim());
								}

								if(inputThes == null && generatedThesaurus == null){
									logger.fatal("Please provide an input thesaurus for UTFToASCII Conversion");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}
								else if(inputThes == null && generatedThesaurus != null){
									inputThes = generatedThesaurus;
								}

								if(outputThes == null){
									logger.fatal("Please provide an output thesaurus for UTFToASCII Conversion");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(unconvertThes == null){
									logger.fatal("Please provide an unconverted entries thesaurus for UTFToASCII Conversion");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(!inputThes.isFile()){
									logger.fatal("Specified input thesaurus is not a valid file; please select a valid input thesaurus for UTFToASCII Conversion.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								inputFileCount = 2;
								currentTask = "Converting UTF Entries to ASCII Entries";
								outputDirectories.add(new DateFolder(outputThes.getParentFile(), startTime));
								pspu.convertUTFEntries(inputThes.getPath(), outputThes.getPath(), unconvertThes.getPath());

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("PairWiseUnion") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("inputDirectoryA")){
									logger.fatal("Please make sure PairWiseUnion has an inputDirectoryA attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("inputDirectoryB")){
									logger.fatal("Please make sure PairWiseUnion has an inputDirectoryB attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("outputDirectory")){
									logger.fatal("Please make sure PairWiseUnion has an OutputDirectory attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								// getAttribute returns an empty string, never null, for an absent
								// attribute. The trim().isEmpty() tests are what reject blank
								// values.
								String inputDirectoryA = childElement.getAttribute("inputDirectoryA");
								String inputDirectoryB = childElement.getAttribute("inputDirectoryB");
								String outputDirectory = childElement.getAttribute("outputDirectory");

								if(inputDirectoryA == null || inputDirectoryA.trim().isEmpty()){
									logger.fatal("PairWiseUnion's inputDirectoryA is invalid");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(inputDirectoryB == null || inputDirectoryB.trim().isEmpty()){
									logger.fatal("PairWiseUnion's inputDirectoryB is invalid");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(outputDirectory == null || outputDirectory.trim().isEmpty()){
									logger.fatal("PairWiseUnion's outputDirectory is invalid");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								// Runs the named class from am3.jar with Vars.heapSize. The args
								// are positional, so their order must match what that class reads.
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz         = "edu.cmu.casos.automap.PairwiseUnion";
								command.heapSize      = Vars.heapSize;
								command.args          = new String[]{inputDirectoryA, inputDirectoryB, outputDirectory};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "PairwiseUnion";
								
								command.runCommand();
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertMasterThesToDeleteList") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("masterThesaurus")){
									logger.fatal("Please make sure ConvertMasterThesToDeleteList has a masterThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("deleteList")){
									logger.fatal("Please make sure ConvertMasterThesToDeleteList has a deleteList attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String masterThesaurus = childElement.getAttribute("masterThesaurus");
								String deleteList = childElement.getAttribute("deleteList");

								if(masterThesaurus == null || masterThesaurus.trim().isEmpty()){
									logger.fatal("ConvertMssterThesToDeleteList's masterThesaurus is invalid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(deleteList == null || deleteList.trim().isEmpty()){
									logger.fatal("ConvertMssterThesToDeleteList's deleteList is invalid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz         = "edu.cmu.casos.automap.ConvertMasterThesToMetaThesaurus";
								command.heapSize      = Vars.heapSize;
								command.args          = new String[]{masterThesaurus, deleteList};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "ConvertMasterThesToMetaThesaurus";
								command.runCommand();
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertMasterThesToMetaThes") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("masterThesaurus")){
									logger.fatal("Please make sure ConvertMasterThesToMetaThes has a masterThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("metaThesaurus")){
									logger.fatal("Please make sure ConvertMasterThesToMetaThes has a metaThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String masterThesaurus = childElement.getAttribute("masterThesaurus");
								String metaThesaurus = childElement.getAttribute("metaThesaurus");

								if(masterThesaurus == null || masterThesaurus.trim().isEmpty()){
									logger.fatal("ConvertMasterThesToMetaThes's masterThesaurus is invalid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(metaThesaurus == null || metaThesaurus.trim().isEmpty()){
									logger.fatal("ConvertMasterThesToMetaThes's metaThesaurus is invalid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz         = "edu.cmu.casos.automap.ConvertMasterThesToMetaThesaurus";
								command.heapSize      = Vars.heapSize;
								command.args          = new String[]{masterThesaurus, metaThesaurus};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "ConvertMasterThesToMetaThesaurus";
								command.runCommand();
							
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertMasterThesToGenThes") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("masterThesaurus")){
									logger.fatal("Please make sure ConvertMasterThesToGenThas has a masterThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("generalizationThesaurus")){
									logger.fatal("Please make sure ConvertMasterThesToGenThes has a generalizationThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String masterThesaurus = childElement.getAttribute("masterThesaurus");
								String generalizationThesaurus = childElement.getAttribute("generalizationThesaurus");

								if(masterThesaurus == null || masterThesaurus.trim().isEmpty()){
									logger.fatal("ConvertMasterThesToGenThes's masterThesaurus is invalid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(generalizationThesaurus == null || generalizationThesaurus.trim().isEmpty()){
									logger.fatal("ConvertMasterThesToGenThes's generalizationThesaurus is invalid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.automap.ConvertMasterThesToGenThes";
								command.heapSize = Vars.heapSize;
								command.args = new String[]{masterThesaurus, generalizationThesaurus};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "ConvertMasterThesToGenThes";
								command.runCommand();

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("CheckThesaurusForConflictingEntries") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("thesaurus")){
									logger.fatal("Please make sure CheckThesaurusForConflictingEntries has a thesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								// Only blankness is checked here. The external class receives the
								// path untouched.
								String thesaurus = childElement.getAttribute("thesaurus");

								if(thesaurus == null || thesaurus.trim().isEmpty()){
									logger.fatal("CheckThesaurusForConflictingEntries' thesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.automap.ConflictingThesauriEntires";
								command.heapSize = Vars.heapSize;
								command.args = new String[]{thesaurus};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "ConflictingThesauriEntires";
								command.runCommand();
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("CheckThesaurusForCircularLogic") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("thesaurus")){
									logger.fatal("Please make sure CheckThesaurusForCircularLogic has a thesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String thesaurus = childElement.getAttribute("thesaurus");

								if(thesaurus == null || thesaurus.trim().isEmpty()){
									logger.fatal("CheckThesaurusForCircularLogic's thesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.automap.CircularLogicFinder";
								command.heapSize = Vars.heapSize;
								command.args = new String[]{thesaurus};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "CheckThesaurusForCircularLogic";
								command.runCommand();
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("CheckThesaurusForDuplicateEntries") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("thesaurus")){
									logger.fatal("Please make sure CheckThesaurusForDuplicateEntries has a thesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String thesaurus = childElement.getAttribute("thesaurus");

								if(thesaurus == null || thesaurus.trim().isEmpty()){
									logger.fatal("CheckThesaurusForDuplicateEntries' thesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.automap.DuplicateThesauriEntries";
								command.heapSize = Vars.heapSize;
								command.args = new String[]{thesaurus};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "DuplicateThesauriEntries";
								command.runCommand();
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("CheckThesaurusForMissingEntries") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("thesaurus")){
									logger.fatal("Please make sure CheckThesaurusForMissingEntries has a thesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String thesaurus = childElement.getAttribute("thesaurus");

								if(thesaurus == null || thesaurus.trim().isEmpty()){
									logger.fatal("CheckThesaurusForMissingEntries' thesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.automap.MissingThesauriEntries";
								command.heapSize = Vars.heapSize;
								command.args = new String[]{thesaurus};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "MissingThesauriEntries";
								command.runCommand();
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ApplyDeleteListToThesaurus") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("deleteList")){
									logger.fatal("Please make sure ApplyDeleteListToThesaurus has a deleteList attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("inputThesaurus")){
									logger.fatal("Please make sure ApplyDeleteListToThesaurus has an inputThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("outputThesaurus")){
									logger.fatal("Please make sure ApplyDeleteListToThesaurus has an outputThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								// Values are passed to the external class exactly as written. Only
								// blank values are rejected; existence is not checked.
								String deleteList = childElement.getAttribute("deleteList");
								String inputThesaurus = childElement.getAttribute("inputThesaurus");
								String outputThesaurus = childElement.getAttribute("outputThesaurus");

								if(deleteList == null || deleteList.trim().isEmpty()){
									logger.fatal("ApplyDeleteListToThesaurus' deleteList is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(inputThesaurus == null || inputThesaurus.trim().isEmpty()){
									logger.fatal("ApplyDeleteListToThesaurus' inputThesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(outputThesaurus == null || outputThesaurus.trim().isEmpty()){
									logger.fatal("ApplyDeleteListToThesaurus' outputThesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.automap.DeleteListThesauri";
								command.heapSize = Vars.heapSize;
								command.args = new String[]{deleteList, inputThesaurus, outputThesaurus};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "DeleteListThesauri";
								command.runCommand();

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("StemDeleteList") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("inputDeleteList")){
									logger.fatal("Please make sure the StemDeleteList has an inputDeleteList attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("outputDeleteList")){
									logger.fatal("Please make sure the StemDeleteList has an outputDeleteList attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("stemmingType")){
									logger.fatal("Please make sure the StemDeleteList has a stemmingType attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("capitalize")){
									logger.fatal("Please make sure the StemDeleteList has a capitalize attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("language")){
									logger.fatal("Please make sure the StemDeleteList has a language attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("suffixChoices")){
									logger.fatal("Please make sure the StemDeleteList has a suffixChoices attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String inputDeleteList = childElement.getAttribute("inputDeleteList");
								String outputDeleteList = childElement.getAttribute("outputDeleteList");
								String stemmingType = childElement.getAttribute("stemmingType");
								String capitalize = childElement.getAttribute("capitalize");
								String language = childElement.getAttribute("language");
								String suffixChoices = childElement.getAttribute("suffixChoices");

								if(inputDeleteList == null || inputDeleteList.trim().isEmpty()){
									logger.fatal("StemDeleteList's inputDeleteList is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(outputDeleteList == null || outputDeleteList.trim().isEmpty()){
									logger.fatal("StemDeleteList's outputDeleteList is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(stemmingType == null || stemmingType.trim().isEmpty()){
									logger.fatal("StemDeleteList's stemmingType is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(capitalize == null || capitalize.trim().isEmpty()){
									logger.fatal("StemDeleteList's capitalize value is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(language == null || language.trim().isEmpty()){
									logger.fatal("StemDeleteList's language is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(suffixChoices == null || suffixChoices.trim().isEmpty()){
									logger.fatal("StemDeleteList's suffixChoice is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								// The stemmer name is matched exactly and case-sensitively after
								// trimming: either "K-Stemmer" or "Porter".
								if(stemmingType.trim().equals("K-Stemmer")){
									ScriptRunHelper.Command command = new ScriptRunHelper.Command();
									command.clazz = "edu.cmu.casos.automap.EditorKStem";
									command.heapSize = Vars.heapSize;
									// capitalize is passed through trimmed, without the y/n check
									// that the Porter branch applies.
									command.args = new String[]{inputDeleteList, outputDeleteList, capitalize.trim()};
									command.libs = Vars.lib + "am3.jar";
									command.operationName = "EditorKStem";
									command.runCommand();
								}
								else if(stemmingType.trim().equals("Porter")){
									// Porter argument order is input, output, language, then
									// optional no_caps, then an optional suffix flag. language is
									// passed as written, without trimming.
									ArrayList<String> arguments = new ArrayList<String>();
									arguments.add(inputDeleteList);
									arguments.add(outputDeleteList);
									arguments.add(language);
									// "n" adds no_caps, "y" adds nothing, and any other value
									// exits.
									if(capitalize.trim().equals("n")){
										arguments.add("no_caps");
									}
									else if(capitalize.trim().equals("y")){
										;
									}
									else{
										logger.fatal("StemDeleteList's capitalize value is not valid.");
										progressMonitor.close();
										task.cancel(true);
										System.exit(1);
									}

									// suffixChoices must match one of these sentences exactly
									// after trimming, including punctuation. "Stem all words."
									// adds no flag.
									if(suffixChoices.trim().equals("Stem only words ending in ed, ing, or er.")){
										arguments.add("only_ing");
									}
									else if(suffixChoices.trim().equals("Stem all words except those ending in ed, ing, or er.")){
										arguments.add("no_ing");
									}
									else if(suffixChoices.trim().equals("Stem only words ending in 's, s, or ies.")){
										arguments.add("only_ies");
									}
									else if(suffixChoices.trim().equals("Stem all words except those ending in 's, s, or ies.")){
										arguments.add("no_ies");
									}
									else if(suffixChoices.trim().equals("Stem all words.")){
										;
									}
									else{
										logger.fatal("StemDeleteList's suffixChoices value is not valid.");
										progressMonitor.close();
										task.cancel(true);
										System.exit(1);
									}
									
									ScriptRunHelper.Command command = new ScriptRunHelper.Command();
									command.clazz = "edu.cmu.casos.automap.EditorPStem";
									command.heapSize = Vars.heapSize;
									command.args = arguments.toArray(new String[0]);
									command.libs = Vars.lib+"am3.jar";
									command.operationName = "EditorPStem";
									command.runCommand();
								}
								else{
									logger.fatal("StemDeleteList's stemmingType is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("StemThesaurus") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("inputThesaurus")){
									logger.fatal("Please make sure the StemThesaurus has an inputThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("outputThesaurus")){
									logger.fatal("Please make sure the StemThesaurus has an outputThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("stemmingType")){
									logger.fatal("Please make sure the StemThesaurus has a stemmingType attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("capitalize")){
									logger.fatal("Please make sure the StemThesaurus has a capitalize attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("language")){
									logger.fatal("Please make sure the StemThesaurus has a language attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("suffixChoices")){
									logger.fatal("Please make sure the StemThesaurus has a suffixChoices attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String inputThesaurus = childElement.getAttribute("inputThesaurus");
								String outputThesaurus = childElement.getAttribute("outputThesaurus");
								String stemmingType = childElement.getAttribute("stemmingType");
								String capitalize = childElement.getAttribute("capitalize");
								String language = childElement.getAttribute("language");
								String suffixChoices = childElement.getAttribute("suffixChoices");

								if(inputThesaurus == null || inputThesaurus.trim().isEmpty()){
									logger.fatal("StemThesaurus' inputThesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(outputThesaurus == null || outputThesaurus.trim().isEmpty()){
									logger.fatal("StemThesaurus' outputThesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(stemmingType == null || stemmingType.trim().isEmpty()){
									logger.fatal("StemThesaurus' stemmingType is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(capitalize == null || capitalize.trim().isEmpty()){
									logger.fatal("StemThesaurus' capitalize value is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(language == null || language.trim().isEmpty()){
									logger.fatal("StemThesaurus' language is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(suffixChoices == null || suffixChoices.trim().isEmpty()){
									logger.fatal("StemThesaurus' suffixChoice is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(stemmingType.trim().equals("K-Stemmer")){
									ScriptRunHelper.Command command = new ScriptRunHelper.Command();
									command.clazz = "edu.cmu.casos.automap.EditorKStem";
									command.heapSize = Vars.heapSize;
									command.args = new String[]{inputThesaurus, outputThesaurus, capitalize.trim()};
									command.libs = Vars.lib + "am3.jar";
									command.operationName = "EditorKStem";
									command.runCommand();
								}
								else if(stemmingType.trim().equals("Porter")){
									// Argument order is input, output, language, then the optional
									// capitalization and suffix flags.
									ArrayList<String> arguments = new ArrayList<String>();
									arguments.add(inputThesaurus);
									arguments.add(outputThesaurus);
									arguments.add(language);
									// "n" adds no_caps, "y" adds nothing, and anything else exits,
									// as in StemDeleteList.
									if(capitalize.trim().equals("n")){
										arguments.add("no_caps");
									}
									else if(capitalize.trim().equals("y")){
										;
									}
									else{
										logger.fatal("StemThesaurus' capitalize value is not valid.");
										progressMonitor.close();
										task.cancel(true);
										System.exit(1);
									}

									// The same exact sentences and flags as StemDeleteList. "Stem
									// all words." adds no flag.
									if(suffixChoices.trim().equals("Stem only words ending in ed, ing, or er.")){
										arguments.add("only_ing");
									}
									else if(suffixChoices.trim().equals("Stem all words except those ending in ed, ing, or er.")){
										arguments.add("no_ing");
									}
									else if(suffixChoices.trim().equals("Stem only words ending in 's, s, or ies.")){
										arguments.add("only_ies");
									}
									else if(suffixChoices.trim().equals("Stem all words except those ending in 's, s, or ies.")){
										arguments.add("no_ies");
									}
									else if(suffixChoices.trim().equals("Stem all words.")){
										;
									}
									else{
										logger.fatal("StemThesaurus' suffixChoices value is not valid.");
										progressMonitor.close();
										task.cancel(true);
										System.exit(1);
									}
									
									ScriptRunHelper.Command command = new ScriptRunHelper.Command();
									command.clazz = "edu.cmu.casos.automap.EditorPStem";
									command.args = arguments.toArray(new String[0]);
									command.libs = "lib"+File.separator+"am3gui.jar";
									command.operationName = "EditorPStem";
									command.runCommand();
								}
								else{
									logger.fatal("StemThesaurus' stemmingType is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConceptListTrimmer") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("inputFile")){
									logger.fatal("Please make sure that ConceptListTrimmer contains an inputFle attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("outputFile")){
									logger.fatal("Please make sure that ConceptListTrimmer contains an outputFile attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("trimmingType")){
									logger.fatal("Please make sure that ConceptListTrimmer contains a trimmingType attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("percentage")){
									logger.fatal("Please make sure that ConceptListTrimmer contains a percentage attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String inputFile = childElement.getAttribute("inputFile");
								String outputFile = childElement.getAttribute("outputFile");
								String trimmingType = childElement.getAttribute("trimmingType");
								String percentage = childElement.getAttribute("percentage");

								if(inputFile == null || inputFile.trim().isEmpty()){
									logger.fatal("ConceptListTrimmer's inputFile is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(outputFile == null || outputFile.trim().isEmpty()){
									logger.fatal("ConceptListTrimmer's outputFile is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								// Only these two exact labels are accepted, matched
								// case-sensitively after trimming. Each selects the class that
								// does the trimming.
								String trimmingClass = null;
								if(trimmingType != null && !trimmingType.trim().isEmpty()){
									if(trimmingType.trim().equals("Trim by File Percentage")){
										trimmingClass = "edu.cmu.casos.automap.PercentageOfFile";
									}
									else if(trimmingType.trim().equals("Trim by Frequency Percentage")){
										trimmingClass = "edu.cmu.casos.automap.TailRemover";
									}
									else{
										logger.fatal("ConceptListTrimmer's trimmingType is not valid.");
										progressMonitor.close();
										task.cancel(true);
										System.exit(1);
									}
								}
								else{
									logger.fatal("ConceptListTrimmer's trimmingType is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(percentage == null || percentage.trim().isEmpty()){
									logger.fatal("ConceptListTrimmer's percentage is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								int percentageInt = -1;
								try{
									percentageInt = Integer.parseInt(percentage.trim());
								}
								catch(NumberFormatException nfe){
									logger.fatal("ConceptListTrimmer's percentage is not a valid integer.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								// Accepts 1 to 100 inclusive. percentageInt starts at -1, so a
								// parse failure that did not exit would still fall outside the
								// range.
								if(percentageInt <= 0 || percentageInt > 100){
									logger.fatal("ConceptListTrimmer's percentage must be an integer between 1 and 100 inclusive");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								//Convert int to double:
								percentage = Double.toString(percentageInt/100.0);
								
								// The percentage is passed as a fraction: 25 becomes "0.25" and
								// 100 becomes "1.0". Dividing by 100.0 rather than 100 keeps
								// integer division from turning every value below 100 into 0.
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = trimmingClass;
								command.heapSize = Vars.heapSize;
								command.args = new String[]{inputFile, outputFile, percentage};
								command.libs = Vars.lib+"am3.jar";
								command.operationName = trimmingClass;
								command.runCommand();
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("UnionConceptList") && ! task.isCancelled()){
								timer.start();

								logger.info("Union Concept List...");       		
								// ucl is the derived folder for the union when no outputDirectory
								// attribute is given.
								String ucl =outputDirectory(childElement);
								inputFileCount = 1;
								currentTask = "Generating Concept List Union File";

								// An inputDirectory attribute makes existing concept lists the
								// union input and skips the generation below.
								if(childElement.hasAttribute("inputDirectory"))
									conceptListLocation = childElement.getAttributeNode("inputDirectory").getValue();  
								else if(conceptListLocation == null){
									System.out.println("WARNING: No Concept Lists or Meta Network Lists have been generated, and thus the behavior of this tag cannot be guarenteed to function properly.");
									System.out.println("WARNING: Please generate Concept Lists or Meta Network Lists first to guarentee proper output.");
									conceptListLocation = "";
								}

								// An empty location means no concept lists were supplied, so they
								// are built from textDirectory before the union.
								if(conceptListLocation.equals("")){
									File inDir = new File(textDirectory);
									File[] inputFiles = inDir.listFiles();
									if(inputFiles == null){ 
										logger.fatal("Specified input directory is empty -- please check your input directory.");
										task.cancel(true);
										progressMonitor.close();
										System.exit(1);
									}
									for(int x =0; x < inputFiles.length; x++){
										if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
											inputFileCount++;
									}

									if(inputFileCount == 0){
										logger.fatal("Specified input directory is empty -- please check your input directory.");
										task.cancel(true);
										progressMonitor.close();
										System.exit(1);
									}

									conceptListLocation = outputDirectory(childElement)+FS+"conceptList";
									new File(conceptListLocation).mkdir();

									// When posRun is false, word lists are generated first and
									// become the input of the concept list pass.
									if(!posRun){
										//Need to run WordList before ConceptList; store in the conceptListLocation as wordlist dir
										numSteps = 2;
										// Word lists and concept lists each pass over every text
										// file, and the union adds one more unit. Example: 4
										// visible files give 1 + 4 = 5, then 5 + (5 - 1) = 9,
										// which is two passes of 4 plus the union.
										inputFileCount += inputFileCount - 1;
										currentTask = "Generating Concept List Union File: Generating Word Lists.";
										posDirectory = conceptListLocation+FS+"wordlist";
										new File(posDirectory).mkdirs();
										outputDirectories.add(new DateFolder(new File(posDirectory), startTime));
										pu.wordList(textDirectory, posDirectory);
									}
									currentTask = "Generating Concept List Union File: Generating Concept Lists.";
									outputDirectories.add(new DateFolder(new File(conceptListLocation), startTime));
									// The concept lists are written into conceptListLocation
									// itself. The format and keep folders nest inside it.
									pu.conceptList(posDirectory, conceptListLocation, "single");  

									//Record that a concept list has been created
									clRun = true;

									//Check formatCase
									if(caseFormat != null){
										// Each transform writes into a subfolder of the current
										// location and then points conceptListLocation there.
										// KeepConcepts therefore reads the case-formatted lists,
										// giving paths like conceptList/FormatCase/KeepConcepts. A
										// caseFormat other than l or u leaves the lists unchanged,
										// but the FormatCase folder is still created.
										String tempDir  = conceptListLocation+FS+"FormatCase";
										new File(tempDir).mkdirs();
										if(caseFormat.equalsIgnoreCase("l")){
											pu.lowerCaseConcept(conceptListLocation, tempDir);
											conceptListLocation = tempDir;
										}
										if(caseFormat.equalsIgnoreCase("u")){
											pu.upperCaseConcept(conceptListLocation, tempDir);
											conceptListLocation = tempDir;
										}
									}

									//Check keepConcepts
									if(keepConcepts){
										// The keep step runs after case formatting, so thes is
										// applied to the formatted lists.
										String tempDir = conceptListLocation+FS+"KeepConcepts";
										new File(tempDir).mkdirs();
										pu.keepConcepts(conceptListLocation, tempDir, thes);
										conceptListLocation = tempDir;
									}
								}

								// Either way the union location is recorded for later steps, along
								// with the time it was created.
								if(childElement.hasAttribute("outputDirectory")){
									currentTask = "Generating Concept List Union File: Creating Union.";
									outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
									pu.unionconcept(conceptListLocation, userDirectory);
									unionConceptListCreated = true;
									unionConceptDir = userDirectory;
									// nanoTime is only good for measuring elapsed time within this
									// JVM. It is not a wall-clock timestamp and cannot be compared
									// with file dates.
									timeConceptListCreated = System.nanoTime();
								}
								else{
									outputDirectories.add(new DateFolder(new File(ucl), startTime));
									pu.unionconcept(conceptListLocation, ucl);
									unionConceptListCreated = true;
									unionConceptDir = ucl;
									timeConceptListCreated = System.nanoTime();
								}

								HashMap<String,String> params = new HashMap<String,String>();
								NamedNodeMap attribs = childElement.getAttributes();
								for(int j = 0; j < attribs.getLength(); j++){
									Node node = attribs.item(j);
									params.put(node.getNodeName(), node.getNodeValue());
								}
								// Unlike UnionDynetml, an explicit outputDirectory attribute is
								// passed through as written. Only a missing one is filled with the
								// derived ucl path.
								if(!params.containsKey("outputDirectory"))
									params.put("outputDirectory", ucl);

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
								// Unlike UnionDynetml, this step ends its timer and logs timing
								// before returning. The next call resumes after this element.
								// anywhereCommand, the stepsBuffer entry and the clear are still
								// skipped for it.
								return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i+1);
							}

							if(childElement.getNodeName().equals("IdentifyNoncategorizedEntries") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("inputFile")){
									logger.fatal("Please make sure that IdentifyNoncategorizedEntries contains an inputFile attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("outputFile")){
									logger.fatal("Please make sure that IdentifyNoncategorizedEntries contains an outputFile attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								//Need to later make sure that we can actually create anything in the outputFile
								String inputFile = childElement.getAttribute("inputFile");
								String outputFile = childElement.getAttribute("outputFile");

								if(inputFile == null || inputFile.trim().isEmpty()){
									logger.fatal("IdentifyNoncategorizedEntries' inputFile is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(outputFile == null || outputFile.trim().isEmpty()){
									logger.fatal("IdentifyNoncategorizedEntries' outputFile is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.automap.Noncategorized";
								command.heapSize = Vars.heapSize;
								command.args = new String[]{inputFile, outputFile};
								command.libs = Vars.lib+"am3.jar";
								command.operationName = "Noncategorized";
								command.runCommand();
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("DataToModel") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("projectDirectory")){
									logger.fatal("Please make sure that DataToModel contains a projectDirectory attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("textDirectory")){
									logger.fatal("Please make sure that DataToModel contains a textDirectory attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("standardThesaurus")){
									logger.fatal("Please make sure that DataToModel contains a standardThesaurus attribute");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("userThesaurus")){
									logger.fatal("Please make sure that DataToModel contains a userThesaurus attribute");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("attributes")){
									logger.fatal("Please make sure that DataToModel contains an attributes attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String projectDirectory = childElement.getAttribute("projectDirectory");
								// This local shadows the textDirectory field, which this step
								// leaves unchanged.
								String textDirectory = childElement.getAttribute("textDirectory");
								String standardThesaurus = childElement.getAttribute("standardThesaurus");
								String userThesaurus = childElement.getAttribute("userThesaurus");
								String attributes = childElement.getAttribute("attributes");

								if(projectDirectory == null || projectDirectory.trim().isEmpty()){
									logger.fatal("DataToModel's project directory is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(textDirectory == null || textDirectory.trim().isEmpty()){
									logger.fatal("DataToModel's textDirectory is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(standardThesaurus == null || standardThesaurus.trim().isEmpty()){
									logger.fatal("DataToModel's standardThesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(userThesaurus == null || userThesaurus.trim().isEmpty()){
									logger.fatal("DataToModel's userThesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(attributes == null || attributes.trim().isEmpty()){
									logger.fatal("DataToModel's attributes are not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.gui.D2MProgress";
								command.heapSize = Vars.heapSize;
								// The arguments are positional. filterText is passed as the string
								// "true" or "false", and the Vars settings follow the five
								// attributes.
								command.args = new String[]{projectDirectory, textDirectory, standardThesaurus,
										userThesaurus, attributes, Vars.lib, Vars.workSpace, Vars.textDirection,
										new Boolean(filterText).toString()};
								command.libs = Vars.lib+"am3.jar";
								command.operationName = "D2MProgress";
								command.runCommand();
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("MergeThesauri") && ! task.isCancelled()){
								timer.start();

								// Both attributes are required. thesauriFiles is passed as one
								// string to mergeThesauri.
								if(childElement.hasAttribute("thesauriFiles") && childElement.hasAttribute("outputThesaurusFile")){
									logger.info("Merging Thesauri...");       		                
									String thesauriFiles = childElement.getAttributeNode("thesauriFiles").getValue();
									String outputFile  = childElement.getAttributeNode("outputThesaurusFile").getValue();
									File outFile = new File(outputFile);
									currentTask = "Merging Thesauri";
									inputFileCount = 1;
									outputDirectories.add(new DateFolder(outFile.getParentFile(), startTime));
									tool.mergeThesauri(thesauriFiles, outputFile);
									// Later steps such as ThesaurusAsDelete,
									// CloseNameApproximation and ConvertUTFEntriesToASCIIEntries
									// may take this file as their input thesaurus.
									generatedThesaurus = new File(outputFile);
								}
								else{
									logger.fatal("Please make sure that MergeThesauri contains the thesauriFiles and outputThesaurusFile attributes.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("SortThesaurus") && ! task.isCancelled()){
								timer.start();

								if(childElement.hasAttribute("thesaurusFile") && childElement.hasAttribute("outputThesaurusFile")){
									logger.info("Sorting Thesauri...");       		                
									String thesauriFiles = childElement.getAttributeNode("thesaurusFile").getValue();
									String outputFile  = childElement.getAttributeNode("outputThesaurusFile").getValue();
									File outFile = new File(outputFile);
									currentTask = "Sorting Thesaurus";
									inputFileCount = 1;
									outputDirectories.add(new DateFolder(outFile.getParentFile(), startTime));
									tool.sortThesauri(thesauriFiles, outputFile);
									// The sorted file becomes the generatedThesaurus for later
									// steps, replacing any earlier one.
									generatedThesaurus = new File(outputFile);
								}
								else{
									logger.fatal("Please make sure that MergeThesauri contains the thesauriFiles and outputThesaurusFile attributes.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("MergeDeleteLists") && ! task.isCancelled()){
								timer.start();

								if(childElement.hasAttribute("deleteListFiles") && childElement.hasAttribute("outputDeleteListFile")){
									logger.info("Merging Delete Lists...");       		                
									String delFiles     = childElement.getAttributeNode("deleteListFiles").getValue();
									String outputFile   = childElement.getAttributeNode("outputDeleteListFile").getValue();
									File outFile        = new File(outputFile);
									currentTask = "Merging Delete Lists";
									inputFileCount = 1;
									outputDirectories.add(new DateFolder(outFile.getParentFile(), startTime));
									// Merging delete lists leaves generatedThesaurus unchanged.
									tool.mergeDeleteLists(delFiles, outputFile);
								}
								else{
									logger.fatal("Please make sure that MergeDeleteList contains the deleteListFiles and outputDeleteListFile attributes.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("MasterThesaurusMerge") && ! task.isCancelled()){
								timer.start();
								logger.info("Master Thesaurus Merge...");

								File original = null;
								File change = null;
								File outputThes = null;
								String rename = null;

								if(childElement.hasAttribute("originalThesaurus")){
									original = new File(childElement.getAttributeNode("originalThesaurus").getValue());
								}

								if(childElement.hasAttribute("changeThesaurus")){
									change = new File(childElement.getAttributeNode("changeThesaurus").getValue());
								}

								if(childElement.hasAttribute("outputThesaurus")){
									outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue());
								}

								if(original == null){
									logger.fatal("Please ensure that the MasterThesaurusMerge tag has a valid originalThesaurus attribute.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(change == null){
									logger.fatal("Please ensure that the MasterThesaurusMerge tag has a valid changeThesaurus attribute.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(outputThes == null){
									logger.fatal("Please ensure that the MasterThesaurusMerge tag has a valid outputThesaurus attribute.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								// An empty attribute still gives a non-null File, so these isFile
								// checks are what reject blank paths. outputThes is not checked,
								// since it is written.
								if(!original.isFile()){
									logger.fatal("originalThesaurus attribute does not point to a valid file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(!change.isFile()){
									logger.fatal("changeThesaurus attribute does not point to a valid file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								currentTask = "Merging Master Thesauri";
								tool.masterThesaurusMerge(original, change, outputThes);
								// The merged output becomes the input for later thesaurus steps.
								generatedThesaurus = outputThes;

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertFileEncoding") && ! task.isCancelled()){
								timer.start();

								if(childElement.hasAttribute("inputFile")){
									logger.info("Converting File to UTF-8...");   
									String inputFile = childElement.getAttributeNode("inputFile").getValue();
									String outputFile = childElement.getAttributeNode("outputFile").getValue();
									File outFile = new File(outputFile);
									currentTask = "Converting File to UTF-8 Encoding";
									inputFileCount = 1;
									outputDirectories.add(new DateFolder(outFile.getParentFile(), startTime));
									tool.convertFileEncoding(inputFile, outputFile);
								}      
								else{
									logger.fatal("Please make sure that ConvertFileEncoding contains the inputFile attribute");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("SyntaxParser") && ! task.isCancelled()){
								timer.start();

								if(childElement.hasAttribute("inputDirectory") && childElement.hasAttribute("outputDirectory")){
									String inputDirectory = childElement.getAttributeNode("inputDirectory").getValue();
									String outputDirectory  = childElement.getAttributeNode("outputDirectory").getValue();
									File inFile = new File(inputDirectory);
									File outFile = new File(outputDirectory);
									File[] inputFiles = inFile.listFiles();
									if(inputFiles == null){ 
										logger.fatal("Specified input directory is empty -- please check your input directory.");
										task.cancel(true);
										progressMonitor.close();
										System.exit(1);
									}
									// The count is reset here, so earlier steps do not inflate
									// this step's progress.
									inputFileCount = 0;
									currentTask = "Parsing Syntax";
									for(int x =0; x < inputFiles.length; x++){
										if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
											inputFileCount++;
									}
									// The count includes only visible regular files in the input
									// folder.
									outputDirectories.add(new DateFolder(outFile, startTime));
									tool.syntaxParser(inputDirectory, outputDirectory);
								}
								else{
									logger.fatal("Please make sure that SyntaxParser contains an inputDirectory and an outputDirectory attribute.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ApplyDeleteListToConceptList") && ! task.isCancelled()){
								timer.start();
								logger.info("Applying Delete List to Concept List...");      

								if(!childElement.hasAttribute("deleteListLocation") && childElement.hasAttribute("inputConceptList") && childElement.hasAttribute("outputConceptList")){
									logger.fatal("Please ensure that you provide a Delete List, a Concept List for input, and a Concept List for output.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File deleteList = null;
								boolean useMaster = false;

								if(childElement.hasAttribute("useMasterFormat")){
									String value = childElement.getAttributeNode("useMasterFormat").getValue().trim();
									if(value.equalsIgnoreCase("y")){
										useMaster = true;
									}
								}	

								// A non-blank masterThesauriLocation takes precedence.
								// deleteListLocation is read only when that attribute is absent or
								// blank.
								if(childElement.hasAttribute("masterThesauriLocation")){
									String value = childElement.getAttributeNode("masterThesauriLocation").getValue().trim();
									if(!value.isEmpty()){
										deleteList = convertMasterThesToDeleteList(value);
									}
								}

								if(deleteList == null){
									// With useMasterFormat="y" in any case, deleteListLocation
									// names a master thesaurus and is converted first. Otherwise
									// it is used directly as a delete list.
									if(useMaster){
										deleteList = convertMasterThesToDeleteList(childElement.getAttributeNode("deleteListLocation").getValue());
									}
									else{
										deleteList = new File(childElement.getAttributeNode("deleteListLocation").getValue());
									}
								}

								File inputConcept              = new File(childElement.getAttributeNode("inputConceptList").getValue());
								File outputConcept             = new File(childElement.getAttributeNode("outputConceptList").getValue());  

								// The delete list and input concept list must exist as regular
								// files. The output concept list is not checked, since it is
								// written.
								if(!deleteList.exists() || !deleteList.isFile()){
									logger.fatal("Invalid Delete List specified; please check the deleteListLocation tag.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(!inputConcept.exists() || !inputConcept.isFile()){
									logger.fatal("Invalid Concept List specified; please check the inputConceptList tag.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								tool.applyDeleteListToConceptList(deleteList.getPath(), inputConcept.getPath(), outputConcept.getPath());
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("RemoveNumbersFromConceptList") && ! task.isCancelled()){
								timer.start();
								logger.info("Removing Numbers From Concept List...");  

								if(!childElement.hasAttribute("inputConceptList") || !childElement.hasAttribute("outputConceptList")){
									logger.fatal("Please ensure that the RemoveNumbersFromConceptList tag has an inputConceptList tag and an outputConceptList tag.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								// Both concept list attributes are required. Only the input is
								// checked for existence.
								File inputConcept   = new File(childElement.getAttributeNode("inputConceptList").getValue());
								File outputConcept  = new File(childElement.getAttributeNode("outputConceptList").getValue());

								if(!inputConcept.exists() || !inputConcept.isFile()){
									logger.fatal("Invalid input Concept List specified; please check your inputConceptList tag.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								tool.removeNumbersFromConceptList(inputConcept.getPath(), outputConcept.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("LocationDistillation") && ! task.isCancelled()){
								timer.start();
								logger.info("Location Distillation...");  

								File allCountriesFile = null;
								File countryInfoFile = null;
								String countryName = null;
								File outputDir = null;
								String fileNamePrefix = null;

								if(childElement.hasAttribute("allCountriesLocation")){
									// Only an exactly empty value falls back to the bundled file
									// under Vars.etc. A value of spaces is not trimmed and is used
									// as a path.
									if(childElement.getAttributeNode("allCountriesLocation").getValue().equals("")){
										allCountriesFile = new File(Vars.etc+"allCountries.txt");
									}
									else{
										allCountriesFile = new File(childElement.getAttributeNode("allCountriesLocation").getValue());
									}
								}
								else{
									allCountriesFile = new File(Vars.etc+"allCountries.txt");
								}

								if(childElement.hasAttribute("countryInfoLocation")){
									if(childElement.getAttributeNode("countryInfoLocation").getValue().equals("")){
										countryInfoFile = new File(Vars.etc+"countryInfo.txt");
									}
									else{
										countryInfoFile = new File(childElement.getAttributeNode("countryInfoLocation").getValue());
									}
								}
								else{
									countryInfoFile = new File(Vars.etc+"countryInfo.txt");
								}

								// countryName, outputDirectory and fileNamePrefix are required.
								// Their values are passed on without a blank check.
								if(!childElement.hasAttribute("countryName")){
									logger.fatal("A country name must be specified for LocationDistillation to be run.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}
								else{
									countryName = childElement.getAttributeNode("countryName").getValue();
								}

								if(!childElement.hasAttribute("outputDirectory")){
									logger.fatal("An output directory must be specified for LocationDistillation to be run.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}
								else{
									outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
								}

								if(!childElement.hasAttribute("fileNamePrefix")){
									logger.fatal("A file name prefix must be specified for LocationDistillation to be run.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}
								else{
									fileNamePrefix = childElement.getAttributeNode("fileNamePrefix").getValue();
								}

								tool.locationDistillation(allCountriesFile.getPath(), countryInfoFile.getPath(), countryName, outputDir.getPath(), fileNamePrefix);
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertDeleteListToMasterThes") && ! task.isCancelled()){
								timer.start();
								logger.info("Convert Delete List to Master Thesaurus...");  

								File inputList = null;
								File outputThes = null;

								// A blank or missing delete list exits. The value is trimmed
								// before use.
								if(childElement.hasAttribute("inputDeleteList")){
									String value = childElement.getAttributeNode("inputDeleteList").getValue();
									value = value.trim();
									if(value.isEmpty()){
										logger.fatal("Please specify a delete list to convert.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
									else{
										inputList = new File(value);
									}
								}
								else{
									logger.fatal("Please specify a delete list to convert.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									value = value.trim();
									if(value.isEmpty()){
										logger.fatal("Please specify an output thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
									else{
										outputThes = new File(value);
									}
								}
								else{
									logger.fatal("Please specify an output thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								// The third argument selects the source format. A failure only
								// logs an error: the run continues, and generatedThesaurus keeps
								// whatever value it had before.
								if(convertFileToMasterThesaurus(inputList, outputThes, 3)){
									generatedThesaurus = outputThes;
									logger.info("File successfully converted.");
								}
								else{
									logger.error("An error was encountered while trying to convert.");
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertGenThesToMasterThes") && ! task.isCancelled()){
								timer.start();
								logger.info("Convert Generalization Thesaurus to Master Thesaurus...");

								File inputList = null;
								File outputThes = null;

								if(childElement.hasAttribute("inputThesaurus")){
									String value = childElement.getAttributeNode("inputThesaurus").getValue();
									value = value.trim();
									if(value.isEmpty()){
										logger.fatal("Please specify a generalization thesaurus to convert.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
									else{
										inputList = new File(value);
									}
								}
								else{
									logger.fatal("Please specify a generalization thesaurus to convert.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									value = value.trim();
									if(value.isEmpty()){
										logger.fatal("Please specify an output thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
									else{
										outputThes = new File(value);
									}
								}
								else{
									logger.fatal("Please specify an output thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								// On failure only an error is logged, and generatedThesaurus keeps
								// its earlier value.
								if(convertFileToMasterThesaurus(inputList, outputThes, 1)){
									generatedThesaurus = outputThes;
									logger.info("File successfully converted.");
								}
								else{
									logger.error("An error was encountered while trying to convert.");
								}
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertMetaThesToMasterThes") && ! task.isCancelled()){
								timer.start();
								logger.info("Convert Meta Network Thesaurus to Master Thesaurus...");

								File inputList = null;
								File outputThes = null;

								if(childElement.hasAttribute("inputThesaurus")){
									String value = childElement.getAttributeNode("inputThesaurus").getValue();
									value = value.trim();
									if(value.isEmpty()){
										logger.fatal("Please specify a meta network thesaurus to convert.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
									else{
										inputList = new File(value);
									}
								}
								else{
									logger.fatal("Please specify a meta network thesaurus to convert.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									value = value.trim();
									if(value.isEmpty()){
										logger.fatal("Please specify an output thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
									else{
										outputThes = new File(value);
									}
								}
								else{
									logger.fatal("Please specify an output thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								// On failure only an error is logged, and generatedThesaurus keeps
								// its earlier value.
								if(convertFileToMasterThesaurus(inputList, outputThes, 2)){
									generatedThesaurus = outputThes;
									logger.info("File successfully converted.");
								}
								else{
									logger.error("An error was encountered while trying to convert.");
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ExtractSVNFile") && ! task.isCancelled()){
								// This step starts no timer, so it writes no timing entry.
								logger.info("Extract File from SVN Repository...");  

								String inputFile = null;
								File outputFile = null;
								String userName = null;
								String password = null;

								if(childElement.hasAttribute("svnFile")){
									inputFile = childElement.getAttributeNode("svnFile").getValue();
								}

								if(inputFile != null){
									inputFile = inputFile.trim();
								}

								if(inputFile == null || inputFile.isEmpty()){
									logger.fatal("Error: Please include a valid path to a file in an SVN Repository to extract.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(childElement.hasAttribute("outputFile")){
									// An empty outputFile still yields a non-null File, so only a
									// missing attribute is rejected.
									outputFile = new File(childElement.getAttributeNode("outputFile").getValue());
								}

								if(outputFile == null){
									logger.fatal("Error: Please include a valid output file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(childElement.hasAttribute("username")){
									userName = childElement.getAttributeNode("username").getValue().trim();
								}

								if(childElement.hasAttribute("password")){
									password = childElement.getAttributeNode("password").getValue().trim();
								} 

								// Blank credentials become null, so extractSVNFile receives null
								// rather than empty strings.
								if(userName != null && userName.isEmpty()){
									userName = null;
								}

								if(password != null && password.isEmpty()){
									password = null;
								}

								tool.extractSVNFile(inputFile, outputFile.getPath(), userName, password);
							}

							// Runs for every child element that reaches this point, including
							// names that no handler above matches.
							anywhereCommand(childElement);

							// Appends one entry per step, for example
							// Procedures/SortThesaurus,thesaurusFile=a.csv,outputThesaurusFile=b.csv::
							// with attributes in NamedNodeMap order.
							stepsBuffer.append(n.getNodeName());
							stepsBuffer.append('/');
							stepsBuffer.append(childElement.getNodeName());

							NamedNodeMap attribs = childElement.getAttributes();
							for(int j = 0; j < attribs.getLength(); j++){
								stepsBuffer.append(',');
								stepsBuffer.append(attribs.item(j).getNodeName());
								stepsBuffer.append('=');
								stepsBuffer.append(attribs.item(j).getNodeValue());
							}
							stepsBuffer.append("::");
						}
						// Runs after every child node, text nodes included. So outputDirectories
						// only ever holds the folders registered by the step just processed,
						// unless that step returned early.
						outputDirectories.clear();
					}
				}
			}
		}
		// null tells the caller nothing is left: the first Procedures element was absent or
		// exhausted, or the task was cancelled.
		return null;
	}
	


	/**
	 * Drives parsing to completion by feeding each returned position back in. A non-null result
	 * means a step handed control back, and parsing continues after it.
	 */
	public void parseExtractors() {
		ParserPosition pos = null;
		while ((pos = parseExtractors(pos)) != null);
	}	

	
	
}
