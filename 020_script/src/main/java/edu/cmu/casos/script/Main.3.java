package edu.cmu.casos.script;

import edu.cmu.casos.automap.FileExtensionFilter;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.TimingXMLInfo;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs the steps of a script document. textDirectory is the folder the next step reads and
 * destination the folder it writes. Progress comes from inputFileCount, numSteps and currentTask,
 * which each step resets.
 */
public class Main implements PropertyChangeListener {
    private static final Logger timingLogger = Logger.getLogger("timingLogger");
    private static final Logger logger = Logger.getLogger(Main.class);
    /**
     * A single timer shared by every instance, so each element's start and end must not overlap
     * another's.
     */
    private static final ExecutionTimer timer = new ExecutionTimer();
    Document doc;
    String textDirectory = "";
    String originalTextDirectory;
    String tempWorkspace;
    String destination;
    String inputDirectory;
    String userDirectory;

    PreProcessingUtilities ppu = new PreProcessingUtilities();

    /**
     * Collects the record of executed steps, each ending with "::".
     */
    StringBuilder stepsBuffer = new StringBuilder();

    private Task task;
    private static ScriptProgressMonitor progressMonitor = null;
    private int inputFileCount;
    private long startTime;
    private int numSteps;
    private ArrayList<DateFolder> outputDirectories;
    private String currentTask;
    /**
     * The platform path separator, the same value that File.separator gives.
     */
    static final String FS = System.getProperty("file.separator");

    /**
     * Where a parse pass stands: the command type, command name and parameters, plus the index
     * into the parent element's raw child node list where processing resumes. The constructor is
     * private, so only Main creates these.
     */
    public class ParserPosition {
        private String type;
        private String command;
        private Map<String, String> params;
        private int index;

        private ParserPosition(String type, String command, Map<String, String> params, int index) {
            this.type = type;
            this.command = command;
            this.params = params;
            this.index = index;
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
        /**
         * Moves the resume point. The index counts all child nodes, not only elements.
         */
        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * An output folder paired with the timestamp in effect when a step registered it.
     */
    private class DateFolder {
        private File outputDirectory;
        private long modifiedTime;
        public DateFolder(File outputDir, long modTime) {
            outputDirectory = outputDir;
            modifiedTime = modTime;
        }
        public File getOutputDirectory() {
            return outputDirectory;
        }
        public long getModifiedTime() {
            return modifiedTime;
        }
    }

    /* Parse the "Extractors" element of the document, field "doc" */
    public ParserPosition parseExtractors(ParserPosition pos) {
        // The document is loaded on first use.
        if(doc == null) {
            loadFile();
        }
        // Steps chain through textDirectory: a converter reads it and afterwards sets it to
        // destination, so the next step consumes the previous step's output.
        destination = textDirectory;
        ExtractorsUtilities eu = new ExtractorsUtilities();

        // Only the first Extractors element in the document is processed.
        NodeList nl = doc.getElementsByTagName("Extractors");
        if(nl != null && nl.getLength() > 0) {
            Node n = nl.item(0);
            if(n.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element)n;
                NodeList childList = element.getChildNodes();
                int index = 0;
                // A resume position indexes the raw child list, which holds text and comment nodes
                // as well as elements. The index must come from that same list.
                if(pos != null)
                    index = pos.index;
                // Cancellation is tested before each child, so a step that is already running is
                // not stopped by this check.
                for(int i = index; i < childList.getLength() && !task.isCancelled(); i++) {
                    Node childNode = childList.item(i);
                    if(childNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element childElement = (Element)childNode;
                        if(childElement.getNodeName().equals("DocumentsToText") && !task.isCancelled()) {
                        	timer.start();
                        	String docType = childElement.getAttributeNode("documentType").getValue();
                        	String inputDir = null;
                        	String outputDir = null;
                        	// Runs before textDirectory and userDirectory are read for this
                        	// element.
                        	directorySetupPreProcessing(childElement);
                        	inputDir = textDirectory;
                        	// With an outputDirectory attribute the result goes to userDirectory,
                        	// which becomes the destination for later steps. Otherwise the result
                        	// stays in destination.
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		outputDir = userDirectory;
                        		destination = userDirectory;
                        	}
                        	else {
                        		outputDir = destination;
                        	}
                        	textDirectory = destination;
                        	
                        	// The convert and temp working folders are created inside the input
                        	// directory and removed at the end of this element.
                        	File convertDir = new File(inputDir+File.separator+"convert");
                        	File tempDir = new File(inputDir+File.separator+"temp");
                        	
                        	convertDir.mkdirs();
                        	tempDir.mkdirs();
                        	
                        	inputFileCount = 0;
        					numSteps = 4; 
        					File inDir = new File(inputDir);
        					File[] inputFiles = inDir.listFiles();
        					currentTask = "Converting "+ docType + " files to txt files";
        					// listFiles returns null when the path is not a directory or cannot be
        					// read, and the run ends here in that case. An existing directory with
        					// no files gives an empty array and continues with a count of zero.
        					if(inputFiles == null) {
        						logger.fatal("Specified input directory is empty -- please check your input directory.");
        						task.cancel(true);
        						progressMonitor.close();
        						System.exit(1);
        					}
        					for(int x = 0; x<inputFiles.length;x++){
        						// Only plain, non-hidden files are counted, so the convert and
        						// temp folders just created inside the input directory do not add
        						// to the total.
        						if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
        							inputFileCount++;
        						}
        					}
        					// Progress is counted in file-steps: each input file passes through
        					// four stages (convert, filter, split, bell removal), so 5 files give
        					// 20 units.
        					inputFileCount *= numSteps;
        					outputDirectories.add(new DateFolder(convertDir, startTime));
        					// The documentType label selects the converter. "Adobe PDF" and "Excel
        					// Spreadsheet" must match exactly, any label containing "Word
        					// Document" goes to the Word converter, and every other label goes to
        					// the PowerPoint converter.
        					if(docType.equals("Adobe PDF"))
        						eu.pdfConverter(inputDir, convertDir.getPath(), "apache");
        					else if(docType.equals("Excel Spreadsheet"))
        						eu.excelConverter(inputDir, convertDir.getPath());
        					else if(docType.contains("Word Document"))
        						eu.wordDocConverter(inputDir, convertDir.getPath());
        					else
        						eu.powerPointConverter(inputDir, convertDir.getPath());
        					
        					currentTask = "Converting "+ docType + " files to txt files: Filtering Text";
        					outputDirectories.add(new DateFolder(tempDir, startTime));
        					// The stages must keep this order, because each reads the folder the
        					// previous one wrote: convert, then temp, then the output directory.
        					ppu.filterText(convertDir.getPath(), tempDir.getPath());
        					
        					currentTask = "Converting "+ docType + " files to txt files: Splitting Sentences";
        					outputDirectories.add(new DateFolder(new File(outputDir), startTime));
        					ppu.sentenceSplit(tempDir.getPath(), outputDir);
        					
        					currentTask = "Converting "+ docType + " files to txt files: Removing Bell Characters";
        					startTime = System.currentTimeMillis();
        					outputDirectories.add(new DateFolder(new File(outputDir), startTime));
        					// If bell removal fails, any process held in Vars.process is destroyed
        					// and the run ends before convert and temp are deleted.
        					if(!ppu.removeBellCharacter(outputDir)) {
        						logger.fatal("Unable to remove bell characters from text files.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		if(Vars.process != null) {
                        			Vars.process.destroy();
                        		}	
                        		System.exit(1);
        					}
        					
        					// Reached only when bell removal succeeded.
        					deleteDir(convertDir);
        					deleteDir(tempDir);
                        	
                        	timer.end();
                        	
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("CSVSplitter") && !task.isCancelled()) {
                        	timer.start();

                        	String structuredList = null, unstructuredList = null, inputFile = null, outputDirectory = null;
                        	
                        	if(!childElement.hasAttribute("structuredList")) {
                        		logger.fatal("Please make sure CSVSplitter has a structuredList attribute.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(!childElement.hasAttribute("unstructuredList")) {
                        		logger.fatal("Please make sure CSVSplitter has an unstructuredList attribute.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(!childElement.hasAttribute("inputFile")) {
                        		logger.fatal("Please make sure CSVSplitter has an inputFile attribute.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(!childElement.hasAttribute("outputDirectory")) {
                        		logger.fatal("Please make sure CSVSplitter has an outputDirectory attribute.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	
                        	// DOM getAttribute gives an empty string rather than null for an
                        	// attribute without a value. The blank tests below are what catch
                        	// empty or whitespace-only values.
                        	structuredList = childElement.getAttribute("structuredList");
                        	unstructuredList = childElement.getAttribute("unstructuredList");
                        	inputFile = childElement.getAttribute("inputFile");
                        	outputDirectory = childElement.getAttribute("outputDirectory");
                        	
                        	if(structuredList == null || structuredList.trim().isEmpty()) {
                        		logger.fatal("CSVSplitter's structuredList attribute is invalid.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(unstructuredList == null || unstructuredList.trim().isEmpty()) {
                        		logger.fatal("CSVSplitter's unstructuredList attribute is invalid.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(inputFile == null || inputFile.trim().isEmpty()) {
                        		logger.fatal("CSVSplitter's inputFile attribute is invalid.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(outputDirectory == null || outputDirectory.trim().isEmpty()) {
                        		logger.fatal("CSVSplitter's outputDirectory attribute is invalid.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	ScriptRunHelper.Command command = new ScriptRunHelper.Command();
                			command.clazz = "edu.cmu.casos.wizard.CSVExtractor";
                			command.heapSize = Vars.heapSize;
                			// StripHeader's sibling tool receives its arguments in this fixed
                			// order: structured list, unstructured list, input file, output
                			// directory.
                			command.args = new String[] {structuredList, unstructuredList, inputFile, outputDirectory};
                			command.libs = Vars.lib+"wizard.jar";
                			command.operationName = "CSVExtractor";
                			command.runCommand();
                        	timer.end();
                        	timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if(childElement.getNodeName().equals("FilterDirectory") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Filtering directory...");
                        	directorySetupPreProcessing(childElement);
							// get number of input files for progress report
                        	inputFileCount = 0; 
                        	// The progress total for filtering is the plain file count.
                        	currentTask = "Filtering Directory";
        					File inDir = new File(textDirectory);
        					File[] inputFiles = inDir.listFiles();
        					if(inputFiles == null) {
        						logger.fatal("Specified input directory is empty -- please check your input directory.");
        						task.cancel(true);
        						progressMonitor.close();
        						System.exit(1);
        					}
        					for(int x = 0; x<inputFiles.length;x++){
        						if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
        							inputFileCount++;
        						}
        					}
        					
        					String filter = childElement.getAttributeNode("filter").getValue();
        					if(childElement.hasAttribute("outputDirectory")) {
        						outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
            					ppu.filterDirectory(textDirectory, userDirectory, filter);
        						destination = userDirectory;
        					}
        					else {
        						outputDirectories.add(new DateFolder(new File(destination), startTime));
        						ppu.filterDirectory(textDirectory, destination, filter);
        					}
        					// The filtered output becomes the input of the next step.
        					textDirectory = destination;
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));

                        }
                        if(childElement.getNodeName().equals("StripFileHeaders") && !task.isCancelled()) {
                        	timer.start();
                        	String inputDirectory,outputDirectory,lineNumber;
                        	if(!childElement.hasAttribute("inputDirectory")) {
                        		logger.fatal("Please make sure StripFileHeaders has an inputDirectory attribute.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(!childElement.hasAttribute("outputDirectory")) {
                        		logger.fatal("Please make sure StripFileHeaders has an outputDirectory attribute.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(!childElement.hasAttribute("lineNumber")) {
                        		logger.fatal("Please make sure StripFileHeaders has a lineNumber attribute.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	inputDirectory = childElement.getAttribute("inputDirectory");
                        	outputDirectory = childElement.getAttribute("outputDirectory");
                        	lineNumber = childElement.getAttribute("lineNumber");
                        	if(inputDirectory == null || inputDirectory.trim().isEmpty()) {
                        		logger.fatal("StripFileHeaders' inputDirectory attribute is invalid.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(outputDirectory == null || outputDirectory.trim().isEmpty()) {
                        		logger.fatal("StripFileHeaders' outputDirectory attribute is invalid.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(lineNumber == null || lineNumber.trim().isEmpty()) {
                        		logger.fatal("StripFileHeaders' lineNumber attribute is invalid.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	int lineNumberInt = -1;
                        	try {
                        		// Integer.parseInt does not trim. A value such as " 3" passes the
                        		// emptiness check above and still ends the run here.
                        		lineNumberInt = Integer.parseInt(lineNumber);
                        	} catch(NumberFormatException e) {
                        		logger.fatal("StripFileHeaders' lineNumber attribute is not a positive integer value.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	// Zero and negative numbers parse but are rejected here.
                        	if(lineNumberInt < 1) {
                        		logger.fatal("StripFileHeaders' lineNumber attribute is not a positive integer value.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	ScriptRunHelper.Command command = new ScriptRunHelper.Command();
                			command.clazz = "edu.cmu.casos.automap.StripHeader";
                			command.heapSize = Vars.heapSize;
                			// The raw attribute string is passed, not lineNumberInt: "3" becomes
                			// the argument "-n3" and "03" becomes "-n03".
                			command.args = new String[] {"-n"+lineNumber, inputDirectory, outputDirectory};
                			command.libs = Vars.lib+"am3.jar";
                			command.operationName = "StripHeader";
                			command.runCommand();
                        	timer.end();
                        	timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if(childElement.getNodeName().equals("BlogExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting blog...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	if(!childElement.hasAttribute("feed")) {
                        		logger.info("Please verify that the attribute feed exists!");
                        	}
                        	
                        	String feed = childElement.getAttributeNode("feed").getValue();
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.blogExtractor(feed, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		// Blog output does not move textDirectory, so later steps keep
                        		// reading the earlier input folder.
                        		eu.blogExtractor(feed, destination);
                        	}
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("ExcelConverter") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Converting Excel Doc to Text...");
                        	directorySetupPreProcessing(childElement);
							// get number of input files for progress report
                        	inputFileCount = 0; 
        					File inputDir = new File(textDirectory);
        					File[] inputFiles = inputDir.listFiles();
        					if(inputFiles == null) {
        						logger.fatal("Specified input directory is empty -- please check your input directory.");
        						task.cancel(true);
        						progressMonitor.close();
        						System.exit(1);
        					}
        					for(int x = 0; x<inputFiles.length;x++){
        						if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
        							inputFileCount++;
        						}
        					}
        					
                        	// This is a single-stage conversion, so the progress total is the
                        	// plain file count with no step multiplier.
                        	currentTask = "Converting Excel Documents to Text Files";
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                        		eu.excelConverter(textDirectory, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		outputDirectories.add(new DateFolder(new File(destination), startTime));
                        		eu.excelConverter(textDirectory, destination);
                        	}
                        	// The converted text becomes the input of the next step.
                        	textDirectory = destination;
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("FacebookExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting Facebook...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	if(!childElement.hasAttribute("key") || !childElement.hasAttribute("secret")) {
                        		logger.warn("Please verify that the attributes key and secret exist!");
                        	}
                        	
                        	String key = childElement.getAttributeNode("key").getValue();
                        	String secret = childElement.getAttributeNode("secret").getValue();
                        	String categories = null;
                        	
                        	// categories stays null when absent and is passed through as null.
                        	if(childElement.hasAttribute("categories")) {
                            	categories = childElement.getAttributeNode("categories").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.facebookExtractor(key, secret, categories, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.facebookExtractor(key, secret, categories, destination);
                        	}
                        	timer.end();
                            timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("MailExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting mail...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	if(!childElement.hasAttribute("protocol") || !childElement.hasAttribute("username") || !childElement.hasAttribute("password") || !childElement.hasAttribute("server")) {
                        		logger.warn("Please verify that the attributes protocol, username, password, and server exist!");
                        	}
                        	
                        	String protocol = childElement.getAttributeNode("protocol").getValue();
                        	String username = childElement.getAttributeNode("username").getValue();
                        	String password = childElement.getAttributeNode("password").getValue();
                        	String server = childElement.getAttributeNode("server").getValue();
                        	// The optional mail settings stay null when absent and are passed on
                        	// as null.
                        	String folder = null;
                        	String startdate = null;
                        	String enddate = null;
                        	String maxcount = null;
                        	
                        	if(childElement.hasAttribute("folder")) {
                            	folder = childElement.getAttributeNode("folder").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("startdate")) {
                        		startdate = childElement.getAttributeNode("startdate").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("enddate")) {
                        		enddate = childElement.getAttributeNode("enddate").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("maxcount")) {
                        		maxcount = childElement.getAttributeNode("maxcount").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.mailExtractor(protocol, username, password, server, folder, startdate, enddate, maxcount, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.mailExtractor(protocol, username, password, server, folder, startdate, enddate, maxcount, destination);
                        	}
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        	
                        }
                        if(childElement.getNodeName().equals("NNTPExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting mail...");
                        	directorySetupPreProcessing(childElement);
                        	if(!childElement.hasAttribute("server") || !childElement.hasAttribute("group")) {
                        		logger.warn("Please verify that the attributes server and group exist!");
                        	}
                        	
                        	String server = childElement.getAttributeNode("server").getValue();
                        	// group, credentials, dates and maxcount are optional and passed on as
                        	// null when absent.
                        	String group = null; 
                        	String username = null;
                        	String password = null;
                        	String startdate = null;
                        	String enddate = null;
                        	String maxcount = null;
                        	
                        	if(childElement.hasAttribute("group")) {
                        		group = childElement.getAttributeNode("group").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("username")) {
                            	username = childElement.getAttributeNode("username").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("password")) {
                            	password = childElement.getAttributeNode("password").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("startdate")) {
                        		startdate = childElement.getAttributeNode("startdate").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("enddate")) {
                        		enddate = childElement.getAttributeNode("enddate").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("maxcount")) {
                        		maxcount = childElement.getAttributeNode("maxcount").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.nntpExtractor(server, group, username, password, startdate, enddate, maxcount, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.nntpExtractor(server, group, username, password, startdate, enddate, maxcount, destination);
                        	}
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("PDFConverter") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Converting PDF to Text...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	// The converter type falls back to "itext" when converterType is
                        	// absent.
                        	String convertType = "itext";
                        	
                        	if(childElement.hasAttribute("fileCount")) {
                        		String valueString = childElement.getAttributeNode("fileCount").getValue();
                        		int value = Integer.parseInt(valueString);
                        		// A fileCount of 0 skips the rest of this element, including
                        		// anywhereCommand, the output log line and the step record below.
                        		// A value that is not an integer makes parseInt throw
                        		// NumberFormatException out of this method.
                        		if(value == 0) {
                        			continue;
                        		}
                        	}
                        	
                        	if(childElement.hasAttribute("converterType")) {
                        		convertType = childElement.getAttributeNode("converterType").getValue();
                        	}
                        	
                        	// The PDF working folders sit under tempWorkspace rather than the
                        	// input directory, and nothing here deletes them.
                        	String pdfDirectory = tempWorkspace + FS + "pdftoText";
                        	
                        	File inDir = new File(textDirectory);
        					File[] inputFiles = inDir.listFiles();
        					
        					inputFileCount = 0;
        					
        					if(inputFiles == null) {
        						logger.fatal("Specified input directory is empty -- please check your input directory.");
        						task.cancel(true);
        						progressMonitor.close();
        						System.exit(1);
        					}
        					for(int x = 0; x<inputFiles.length;x++){
        						if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
        							inputFileCount++;
        						}
        					}
                        	// Three stages per file (convert, filter, split), so 4 PDFs give 12
                        	// progress units.
                        	numSteps = 3;
                        	inputFileCount *= numSteps;
                        	
                        	currentTask = "Converting PDFs to Text Files";
                        	
                        	String tempDir = pdfDirectory + File.separator + "temp";
                        	
                        	new File(pdfDirectory).mkdirs();
                        	new File(tempDir).mkdirs();
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		outputDirectories.add(new DateFolder(new File(pdfDirectory), startTime));
                        		eu.pdfConverter(textDirectory, pdfDirectory, convertType);
                        		
                        		currentTask = "Converting PDFs to Text Files: Filtering Text.";
                        		outputDirectories.add(new DateFolder(new File(tempDir), startTime));
                        		ppu.filterText(pdfDirectory, tempDir);
                        		
                        		currentTask = "Converting PDFs to Text Files: Splitting Sentences.";
                        		outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                        		ppu.sentenceSplit(tempDir, userDirectory);
                        		
                        		// originalTextDirectory is set to the PDF output folder in both
                        		// branches.
                        		originalTextDirectory = userDirectory;
                        		destination = userDirectory;
                        	}
                        	else {
                        		outputDirectories.add(new DateFolder(new File(pdfDirectory), startTime));
                        		eu.pdfConverter(textDirectory, pdfDirectory, convertType);
                        		
                        		currentTask = "Converting PDFs to Text Files: Filtering Text.";
                        		outputDirectories.add(new DateFolder(new File(tempDir), startTime));
                        		ppu.filterText(pdfDirectory, tempDir);
                        		
                        		currentTask = "Converting PDFs to Text Files: Splitting Sentences.";
                        		outputDirectories.add(new DateFolder(new File(destination), startTime));
                        		ppu.sentenceSplit(tempDir, destination);
                        		
                        		originalTextDirectory = destination;
                        	}
                        	// Later steps read the sentence-split PDF text from here.
                        	textDirectory = destination;
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("PowerPointConverter") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Converting PowerPoint to Text...");
                        	directorySetupPreProcessing(childElement);
                        	
							// get number of input files for progress report
                        	inputFileCount = 0;
        					File inDir = new File(textDirectory);
        					File[] inputFiles = inDir.listFiles();
        					if(inputFiles == null) {
        						logger.fatal("Specified input directory is empty -- please check your input directory.");
        						task.cancel(true);
        						progressMonitor.close();
        						System.exit(1);
        					}
        					for(int x = 0; x<inputFiles.length;x++){
        						if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
        							inputFileCount++;
        						}
        					}
        					
        					// Single-stage conversion: the progress total equals the file count.
        					currentTask = "Converting PowerPoint to Text Files";
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                        		eu.powerPointConverter(textDirectory, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		outputDirectories.add(new DateFolder(new File(destination), startTime));
                        		eu.powerPointConverter(textDirectory, destination);
                        	}
                        	textDirectory = destination;
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("RSSExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting RSS...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	if(!childElement.hasAttribute("feed")) {
                        		logger.warn("Please verify that the attribute feed exists!");
                        	}
                        	
                        	String feed = childElement.getAttributeNode("feed").getValue();
                        	boolean fetchlinks = false;
                        	
                        	// Only the exact value "y" turns the flag on; "Y", "yes" or "true"
                        	// leave it false.
                        	if(childElement.hasAttribute("fetchlinks") && childElement.getAttributeNode("fetchlinks").getValue().equals("y"))
                        		fetchlinks = true;
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.rssExtractor(feed, fetchlinks, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.rssExtractor(feed, fetchlinks, destination);
                        	}
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("TwitterExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting Twitter...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	String username = null;
                        	String password = null;
                        	String search = null;
                        	boolean currenttrends = false;
                        	String dailytrends = null; 
                        	String weeklytrends = null;
                        	String generatenetwork = null;
                        	String maxfollowers = null;
                        	String results = null;
                        	String language = null;
                        	String latitude = null;
                        	String longitude = null;
                        	String radius = null;
                        	String unit = null;
                        	
                        	// Every Twitter setting is optional. Absent ones stay null (or false)
                        	// and are passed through that way.
                        	if(childElement.hasAttribute("username")) {
                            	username = childElement.getAttributeNode("username").getValue();
                        	}
                        	if(childElement.hasAttribute("password")) {
                            	password = childElement.getAttributeNode("password").getValue();
                        	}
                        	if(childElement.hasAttribute("search")) {
                        		search = childElement.getAttributeNode("search").getValue();
                        	}
                        	// As with the other flags, only the exact value "y" enables current
                        	// trends.
                        	if(childElement.hasAttribute("currenttrends") && childElement.getAttributeNode("currenttrends").getValue().equals("y")) {
                        		currenttrends = true;
                        	}
                        	if(childElement.hasAttribute("dailytrends")) {
                        		dailytrends = childElement.getAttributeNode("dailytrends").getValue();
                        	}
                        	if(childElement.hasAttribute("weeklytrends")) {
                        		weeklytrends = childElement.getAttributeNode("weeklytrends").getValue();
                        	}
                        	if(childElement.hasAttribute("generatenetwork")) {
                        		generatenetwork = childElement.getAttributeNode("generatenetwork").getValue();
                        	}
                        	if(childElement.hasAttribute("maxfollowers")) {
                        		maxfollowers = childElement.getAttributeNode("maxfollowers").getValue();
                        	}
                        	if(childElement.hasAttribute("results")) {
                        		results = childElement.getAttributeNode("results").getValue();
                        	}
                        	if(childElement.hasAttribute("language")) {
                        		language = childElement.getAttributeNode("language").getValue();
                        	}
                        	if(childElement.hasAttribute("latitude")) {
                        		latitude = childElement.getAttributeNode("latitude").getValue();
                        	}
                        	if(childElement.hasAttribute("longitude")) {
                        		longitude = childElement.getAttributeNode("longitude").getValue();
                        	}
                        	if(childElement.hasAttribute("radius")) {
                        		radius = childElement.getAttributeNode("radius").getValue();
                        	}
                        	if(childElement.hasAttribute("unit")) {
                        		unit = childElement.getAttributeNode("unit").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.twitterExtractor(username, password, search, currenttrends, dailytrends, weeklytrends, generatenetwork, maxfollowers, results, language, latitude, longitude, radius, unit, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.twitterExtractor(username, password, search, currenttrends, dailytrends, weeklytrends, generatenetwork, maxfollowers, results, language, latitude, longitude, radius, unit, destination);
                        	}
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("WebExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Downloading web site...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	String url = childElement.getAttributeNode("url").getValue();
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		// The output directory is the first argument here, unlike the
                        		// other extractors.
                        		eu.webScraper(userDirectory, url);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.webScraper(destination, url);
                        	}
                        	// Unlike the other network extractors, WebExtractor moves
                        	// textDirectory, so following steps read the downloaded site.
                        	textDirectory = destination;
                        	
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("WikiExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting Wiki...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	if(!childElement.hasAttribute("url") || !childElement.hasAttribute("article")) {
                        		logger.warn("Please verify that the attributes url and article exist!");
                        	}
                        	
                        	String url = childElement.getAttributeNode("url").getValue();
                        	String article = childElement.getAttributeNode("article").getValue();
                        	boolean crawlimmediate = false;
                        	
                        	// Only the exact value "y" enables crawlimmediate.
                        	if(childElement.hasAttribute("crawlimmediate") && childElement.getAttributeNode("crawlimmediate").getValue().equals("y")) {
                        		crawlimmediate = true;
                        	}
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.wikiExtractor(url, article, crawlimmediate, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.wikiExtractor(url, article, crawlimmediate, destination);
                        	}
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("WordDocConverter")) {
                        	timer.start();
                        	logger.info("Converting Word Doc to Text...");
                        	directorySetupPreProcessing(childElement);

							// get number of input files for progress report
        					File inDir = new File(textDirectory);
        					File[] inputFiles = inDir.listFiles();
        					inputFileCount = 0;
        					if(inputFiles == null) {
        						logger.fatal("Specified input directory is empty -- please check your input directory.");
        						task.cancel(true);
        						progressMonitor.close();
        						System.exit(1);
        					}
        					for(int x = 0; x<inputFiles.length; x++){
        						if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
        							inputFileCount++;
        						}
        					}
        					
        					// Single-stage conversion: the progress total equals the file count.
        					currentTask = "Converting Word Documents to Text Files";
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                        		eu.wordDocConverter(textDirectory, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		outputDirectories.add(new DateFolder(new File(destination), startTime));
                        		eu.wordDocConverter(textDirectory, destination);
                        	}
                        	textDirectory = destination;
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("RTFConverter") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Converting RTF Files to Text Files...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	// get number of input files for progress report
                        	File inDir = new File(textDirectory);
                        	File[] inputFiles = inDir.listFiles();
                        	
                        	inputFileCount = 0;
                        	if(inputFiles == null) {
                        		logger.fatal("Specified input directory is empty -- please check your input directory.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	for(int x = 0; x<inputFiles.length;x++) {
                        		if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                        			inputFileCount++;
                        		}
                        	}
                        	
                        	// Single-stage conversion: the progress total equals the file count.
                        	currentTask = "Converting RTF Files to Text Files";
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                        		eu.rtfConverter(textDirectory, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		outputDirectories.add(new DateFolder(new File(destination), startTime));
                        		eu.rtfConverter(textDirectory, destination);
                        	}
                        	textDirectory = destination;
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("YahooExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting Yahoo...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	if(!childElement.hasAttribute("search")) {
                        		logger.warn("Please verify that the attribute search exists!");
                        	}
                        	
                        	String search = childElement.getAttributeNode("search").getValue();
                        	boolean printnumresults = false; 
                        	String firstindex = null;
                        	String results = null;
                        	boolean usetitle = false;
                        	String region = null;
                        	String type = null;
                        	String language = null;
                        	String site = null;
                        	String format = null;
                        	boolean similarok = false;
                        	
                        	// Only the exact value "y" sets printnumresults, usetitle or
                        	// similarok.
                        	if(childElement.hasAttribute("printnumresults") && childElement.getAttributeNode("printnumresults").getValue().equals("y"))
                        		printnumresults = true;
                        	
                        	if(childElement.hasAttribute("firstindex")) {
                        		firstindex = childElement.getAttributeNode("firstindex").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("results")) {
                        		results = childElement.getAttributeNode("results").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("usetitle") && childElement.getAttributeNode("usetitle").getValue().equals("y")) {
                        		usetitle = true;
                        	}
                        	
                        	if(childElement.hasAttribute("region")) {
                        		region = childElement.getAttributeNode("region").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("type")) {
                        		type = childElement.getAttributeNode("type").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("language")) {
                        		language = childElement.getAttributeNode("language").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("site")) {
                        		site = childElement.getAttributeNode("site").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("format")) {
                        		format = childElement.getAttributeNode("format").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("similarok") && childElement.getAttributeNode("similarok").getValue().equals("y")) {
                        		similarok = true;
                        	}
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.yahooExtractor(search, printnumresults, firstindex, results, usetitle, region, type, language, site, format, similarok, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.yahooExtractor(search, printnumresults, firstindex, results, usetitle, region, type, language, site, format, similarok, destination);
                        	}
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("ExtractTextFromHTML") && !task.isCancelled()) {
                        	timer.start();
							logger.info("Extract Text from HTML...");
							File inputDir = null;
							File outputDir = null;
							
							if(childElement.hasAttribute("inputDirectory")) {
								inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue().trim());
							}
							if(childElement.hasAttribute("outputDirectory")) {
								outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
							}
							
							if(inputDir == null) {
								logger.fatal("No input directory specified; please provide an input directory.");
								task.cancel(true);
		            			progressMonitor.close();
		            			System.exit(1);
							}
							if(outputDir == null) {
								logger.fatal("No output directory specified; please provide an output directory.");
								task.cancel(true);
		            			progressMonitor.close();
		            			System.exit(1);
							}
							if(!inputDir.isDirectory()) {
								logger.fatal("Specified input directory is not a valid directory; please use a valid directory.");
								task.cancel(true);
		            			progressMonitor.close();
		            			System.exit(1);
							}
							
							// The null check above only shows that the attribute is present. The
							// directory actually written is whatever outputDirectory(childElement)
							// returns, not the trimmed attribute value.
							outputDir = new File(outputDirectory(childElement));
							// get number of input files for progress report
                        	File [] inputFiles = inputDir.listFiles();

                        	// One stage per file, so the total equals the file count.
                        	inputFileCount = 0; numSteps=1;
                        	if(inputFiles == null) {
                        		logger.fatal("Specified input directory is empty.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	for(int x = 0; x<inputFiles.length;x++){
                        		if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                        			inputFileCount++;
                        		}
                        	}
                        	// Unlike the directory-based handlers, an input directory with no
                        	// visible files ends the run here instead of continuing with zero.
                        	if (inputFileCount == 0)
                        	{
                        		logger.fatal("Specified input directory is empty.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}

        					currentTask = "Extracting Text Files from HTML Files";
        					outputDirectories.add(new DateFolder(outputDir, startTime));
							eu.extractTextFromHTML(inputDir.getPath(), outputDir.getPath());
							
							timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("MergeHyphenWords") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Merge Hyphenated Words at Line Ends...");
							File inputDir = null;
							File outputDir = null;
							
							if(childElement.hasAttribute("inputDirectory")) {
								inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue().trim());
							}
							if(childElement.hasAttribute("outputDirectory")) {
								outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
							}
							
							if(inputDir == null) {
								logger.fatal("No input directory specified; please provide an input directory.");
								task.cancel(true);
		            			progressMonitor.close();
		            			System.exit(1);
							}
							if(outputDir == null) {
								logger.fatal("No output directory specified; please provide an output directory.");
								task.cancel(true);
		            			progressMonitor.close();
		            			System.exit(1);
							}
							if(!inputDir.isDirectory()) {
								logger.fatal("Specified input directory is not a valid directory; please use a valid directory.");
								task.cancel(true);
		            			progressMonitor.close();
		            			System.exit(1);
							}
							
							// get number of input files for progress report
                        	File [] inputFiles = inputDir.listFiles();

                        	// One stage per file, so the total equals the file count.
                        	inputFileCount = 0; numSteps=1;
                        	if(inputFiles == null) {
                        		logger.fatal("Specified input directory is empty.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	for(int x = 0; x<inputFiles.length;x++){
                        		if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                        			inputFileCount++;
                        		}
                        	}
                        	// An input directory with no visible files ends the run.
                        	if (inputFileCount == 0)
                        	{
                        		logger.fatal("Specified input directory is empty.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	
        					currentTask = "Merging Hyphenated Words at Line Ends";
        					// MergeHyphenWords writes to the trimmed outputDirectory attribute as
        					// given.
        					outputDirectories.add(new DateFolder(outputDir, startTime));
							eu.mergeHyphenWords(inputDir.getPath(), outputDir.getPath());
							timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("LexisNexisSplitter") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Lexis Nexis Splitter...");
                        	File inputDir = null;
                        	File outputDir = null;
                        	String optionFlag = null;
                        	
                        	if(childElement.hasAttribute("inputDirectory")) {
                        		inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue().trim());
                        	}
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
                        	}
                        	if(childElement.hasAttribute("optionFlag")) {
                        		optionFlag = childElement.getAttributeNode("optionFlag").getValue().trim();
                        	}
                        	
                        	if(inputDir == null) {
                        		logger.fatal("Script tag LexisNexisSplitter does not contain an inputDirectory tag.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	if(outputDir == null) {
                        		logger.fatal("Script tag LexisNexisSplitter does not contain an outputDirectory tag.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	if(optionFlag == null) {
                        		logger.fatal("Script tag LexisNexisSplitter does not contain an optionFlag tag.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	if(!inputDir.isDirectory()) {
                        		logger.fatal("Specified inputDirectory \"" + inputDir.getPath() + "\" does not point to a valid directory.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	// A missing output directory is created; if mkdirs fails the run ends.
                        	if(!outputDir.isDirectory()) {
                        		if(!outputDir.mkdirs()) {
                        			logger.fatal("Unable to create specified outputDirectory \"" + outputDir.getPath() + "\".");
                        			task.cancel(true);
                        			progressMonitor.close();
                        			System.exit(1);
                        		}
                        	}
                        	inputFileCount = 0;
                        	// Only entries accepted by the "txt" extension filter are listed.
                        	// Hidden files are not excluded here, unlike the other handlers.
                        	File [] inputFiles = inputDir.listFiles(new FileExtensionFilter("txt"));
                        	// Finding no .txt files also ends the run.
                        	if(inputFiles == null || inputFiles.length == 0) {
                        		logger.fatal("Error: Specified inputDirectory \"" + inputDir.getPath() + "\" does not contain any .txt files.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	for(File f : inputFiles) {
                        		if(f.isFile()) {
                        			inputFileCount++;
                        		}
                        	}
                        	currentTask = "Splitting Lexis Nexis Files";
                        	// The progress total is the number of listed .txt entries that are
                        	// files.
                        	outputDirectories.add(new DateFolder(outputDir, startTime));
                        	eu.splitLexisNexis(inputDir.getPath(), outputDir.getPath(), optionFlag);
                        	timer.end();
							timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("DocumentsToText") && !task.isCancelled()) {
                        	timer.start();
                        	String docType = childElement.getAttributeNode("documentType").getValue();
                        	String inputDir = null;
                        	String outputDir = null;
                        	// Both inputDirectory and outputDirectory are required here, and
                        	// missing either ends the run. Unlike the handler above, the
                        	// directories come straight from the attributes and textDirectory is
                        	// not moved.
                        	if(!childElement.hasAttribute("inputDirectory") || !childElement.hasAttribute("outputDirectory")) {
                        		logger.fatal("Please specify an outputDirectory and an inputDirectory for DocumentsToText.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	
                        	inputDir = childElement.getAttributeNode("inputDirectory").getValue();
                        	outputDir = childElement.getAttributeNode("outputDirectory").getValue();
                        	
                        	File convertDir = new File(inputDir+File.separator+"convert");
                        	File tempDir = new File(inputDir+File.separator+"temp");
                        	
                        	convertDir.mkdirs();
                        	tempDir.mkdirs();
                        	
                        	inputFileCount = 0;
        					numSteps = 4; 
        					File inDir = new File(inputDir);
        					File[] inputFiles = inDir.listFiles();
        					currentTask = "Converting "+ docType + " files to txt files";
        					if(inputFiles == null) {
        						logger.fatal("Specified input directory is empty -- please check your input directory.");
        						task.cancel(true);
        						progressMonitor.close();
        						System.exit(1);
        					}
        					for(int x = 0; x<inputFiles.length;x++){
        						if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
        							inputFileCount++;
        						}
        					}
        					inputFileCount *= numSteps;
        					outputDirectories.add(new DateFolder(convertDir, startTime));
        					// A documentType that matches none of these labels runs no converter,
        					// so convert stays empty and the later stages find nothing. The Office
        					// labels are matched by the extension in parentheses, for example any
        					// label containing "(.docx)".
        					if(docType.equals("Adobe PDF"))
        						eu.pdfConverter(inputDir, convertDir.getPath(), "apache");
        					else if(docType.equals("Microsoft Excel 2003")) {
        						eu.excelConverter(inputDir, convertDir.getPath());
        					}
        					else if(docType.contains("Microsoft Word 2003")) {
        						eu.wordDocConverter(inputDir, convertDir.getPath());
        					}
        					else if(docType.contains("Microsoft PowerPoint 2003")) {
        						eu.powerPointConverter(inputDir, convertDir.getPath());
        					}
        					else if(docType.contains("(.docx)")) {
        						eu.officeConverter(inputDir, convertDir.getPath(), "docx");
        					}
        					else if(docType.contains("(.xlsx)")) {
        						eu.officeConverter(inputDir, convertDir.getPath(), "xlsx");
        					}
        					else if(docType.contains("(.pptx)")) {
        						eu.officeConverter(inputDir, convertDir.getPath(), "pptx");
        					}
        					else if(docType.equals("HTML")) {
        						eu.extractTextFromHTML(inputDir, convertDir.getPath());
        					}
        					else if(docType.equals("RTF")) {
        						eu.rtfConverter(inputDir, convertDir.getPath());
        					}
        					
        					
        					// Same order rule as above: each stage reads the folder written by the
        					// one before.
        					currentTask = "Converting "+ docType + " files to txt files: Filtering Text";
        					outputDirectories.add(new DateFolder(tempDir, startTime));
        					ppu.filterText(convertDir.getPath(), tempDir.getPath());
        					
        					currentTask = "Converting "+ docType + " files to txt files: Splitting Sentences";
        					outputDirectories.add(new DateFolder(new File(outputDir), startTime));
        					ppu.sentenceSplit(tempDir.getPath(), outputDir);
        					
        					currentTask = "Converting "+ docType + " files to txt files: Removing Bell Characters";
        					// A fresh timestamp is taken only for the bell-character stage. The
        					// two entries for the same output directory, the one above and this
        					// one, therefore carry different times, while the convert, filter and
        					// split entries all keep the startTime that was already in effect.
        					startTime = System.currentTimeMillis();
        					outputDirectories.add(new DateFolder(new File(outputDir), startTime));
        					if(!ppu.removeBellCharacter(outputDir)) {
        						logger.fatal("Unable to remove bell characters from text files.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		if(Vars.process != null) {
                        			Vars.process.destroy();
                        		}	
                        		System.exit(1);
        					}
        					
        					// Reached only when bell removal succeeded.
        					deleteDir(convertDir);
        					deleteDir(tempDir);
                        	
                        	timer.end();
                        	
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        
                        // Runs for every element child, after whichever named handlers above
                        // matched it.
                        anywhereCommand(childElement);
                        
                        
                        // Logs the attribute text exactly as written, which may differ from the
                        // directory a handler actually resolved.
                        Attr attr = childElement.getAttributeNode("outputDirectory");
                        if (attr != null)
                            logger.info ("Wrote output to " + attr.getValue ());
                        
                        // Each processed element is recorded as
                        // "Extractors/Name,attr=value,...::", for example
                        // "Extractors/FilterDirectory,filter=f,outputDirectory=out::". Attribute
                        // order follows the NamedNodeMap, which DOM does not tie to document
                        // order.
                        stepsBuffer.append(n.getNodeName());
                        stepsBuffer.append('/');
                        stepsBuffer.append(childElement.getNodeName());
                        NamedNodeMap attribs = childElement.getAttributes();
                        for (int j=0; j<attribs.getLength(); j++ )
                        {
                        	stepsBuffer.append (',');
                        	stepsBuffer.append(attribs.item(j).getNodeName());
                        	stepsBuffer.append ('=');
                        	stepsBuffer.append(attribs.item(j).getNodeValue());
                        }                     
                        stepsBuffer.append("::"); // separator
                    }
                    // Output folder entries accumulate across every step of this pass and are
                    // dropped only after the whole Extractors child list has been walked.
                    outputDirectories.clear();
                }
            }
        }
        // Always returns null, so a caller that loops until null makes a single pass.
        return null;
    }

    /**
     * Calls parsePreProcessing(ParserPosition) until it returns null, feeding each returned
     * position back in. All the work happens in the call; the loop body is empty.
     */
    public void parsePreProcessing() {
        ParserPosition pos = null;
        while((pos = parsePreProcessing(pos)) != null);
    }

}
