package edu.cmu.casos.script;
import edu.cmu.casos.gui.CopyFiles;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.TimingXMLInfo;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Run a post processing instructions that are stored in an XML config file.
 * 
 */
public class Main implements PropertyChangeListener {
    /**
     * Receives one TimingXMLInfo entry per command, separate from the general logger.
     */
    private static final Logger timingLogger = Logger.getLogger("timingLogger");
    private static final Logger logger = Logger.getLogger(Main.class);
    /**
     * Static, so all Main instances share one timer. Each command brackets its work with start()
     * and end().
     */
    private static final ExecutionTimer timer = new ExecutionTimer();
    Document doc;
    /**
     * Working folder of the current meta networks. Steps that change meta networks set it to their
     * output so later steps read from there.
     */
    String metaNetworkDirectory = ""; // Contains all the meta networks
    // generated for the configuration
    String semanticNetworkDirectory = "";
    String conceptNetworkDirectory = "";
    String tempWorkspace;
    String inputDirectory;
    String userDirectory;
    /**
     * Accumulates one entry per processed element, in the form parent/command,attr=value,...::
     */
    StringBuilder stepsBuffer = new StringBuilder();
    /**
     * When set, this is the fallback input for the thesaurus steps whose inputThesaurus attribute
     * is optional.
     */
    private File generatedThesaurus = null;
    /**
     * When set, the single-step name-thesaurus commands read this file in place of their
     * inputThesaurus or inputList attribute.
     */
    private File nameThesaurus = null;
    private String unionConceptDir;
    private String unionNamedEntitiesDir;
    private boolean unionConceptListCreated;
    private boolean unionNamedEntitiesCreated;
    /**
     * Creation times of the two union concept lists. When both exist the newer one is used, with
     * ties going to the named-entities union.
     */
    private long timeConceptListCreated;
    private long timeNamedEntitiesCreated;
    private Task task;
    /**
     * Static and shared. Every error path calls close() on it, so it must be set before
     * parsePostProcessing runs.
     */
    private static ScriptProgressMonitor progressMonitor = null;
    private int inputFileCount;
    private long startTime;
    private int numSteps;
    /**
     * Folders the command in progress writes to. Cleared after each child node.
     */
    private ArrayList<DateFolder> outputDirectories;
    private String currentTask;

    /**
     * Resume point handed back to the caller after a union command. type is the parent element
     * name and command the child element name. params holds that element's attributes, with
     * outputDirectory replaced by the folder actually used. index is the child-node offset to
     * resume from. The constructor is private, so only Main creates positions, and as a non-static
     * inner class each one belongs to a Main instance.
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

        /**
         * Returns the live map, not a copy, so changes made by the caller are visible through
         * later calls.
         */
        public Map<String, String> getParameters() {
            return params;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Lets the caller move the resume point. The value is a raw getChildNodes() index, so it
         * must count text and comment nodes too.
         */
        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Pairs an output folder with a time. In this method the time is always startTime, so an entry
     * records when the run began, not when the folder changed.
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

    /**
     * Parses the <PostProcessing> section of the configuration script and returns the current location
     * in the script as the resume position, or null, if the entire script section has been completed.
     * 
     * @param pos    the ParserPosition from which to resume
     * @return       a new ParserPosition representing the current location in the script
     */
    public ParserPosition parsePostProcessing(ParserPosition pos) {
        // The document is loaded on first use only. Later calls, including resumed ones, reuse the
        // same parsed tree, so saved child indexes stay valid.
        if (doc == null) {
            loadFile();
        }

        // For Unions
        String unionMetaDirectory = "";
        String unionSemanticDirectory = "";
        String unionConceptDirectory = "";

        PostProcessingUtilities pspu = new PostProcessingUtilities();
        // getElementsByTagName searches the whole document in document order. Only the first
        // PostProcessing element is run; any later ones are ignored.
        NodeList nl = doc.getElementsByTagName("PostProcessing");
        String outDir = "";
        String userDir = "";

        if ((nl != null) && (nl.getLength() > 0)) {
            Node n = nl.item(0);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) n;
                NodeList childList = element.getChildNodes();
                int index=0;
                if (pos != null) {
                    // The stored index is an offset into getChildNodes() of the first
                    // PostProcessing element. It only means something against the same parsed
                    // document that produced it. A null position starts from child 0.
                    index=pos.index;
                }
                // Resumes at a raw child-node index, so whitespace text nodes and comment nodes
                // count toward i as well as elements. Cancellation is tested before each child;
                // once the task is cancelled the loop stops and the method falls through to return
                // null.
                for (int i = index; (i < childList.getLength()) && (!task.isCancelled()); i++) {
                    Node childNode = childList.item(i);
                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element childElement = (Element) childNode;
                        if (childElement.getNodeName().equals("AddAttributes") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Adding Attributes...");
                            // Runs only when an earlier step has set metaNetworkDirectory or the
                            // element names its own inputDirectory.
                            if (metaNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                // outDir comes from outputDirectory(childElement). userDir starts
                                // as that value and is switched to the userDirectory field, not
                                // the attribute text, when an outputDirectory attribute is
                                // present.
                                outDir = outputDirectory(childElement);
                                userDir = outDir;

                                File copyDir = null;
                                String nodeClass = null, type = null;

                                if (!childElement.hasAttribute("nodeClass")) {
                                    logger.fatal("Please ensure that the AddAttributes tag includes a nodeClass tag.");
                                    // Every fatal check in this method follows the same order:
                                    // log, cancel the task, close the static progress monitor,
                                    // sometimes destroy Vars.process, then System.exit(1). The JVM
                                    // ends there, so on every path that continues, nodeClass holds
                                    // the attribute value.
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                else {
                                    nodeClass = childElement.getAttributeNode("nodeClass").getValue();
                                }

                                if (!childElement.hasAttribute("type")) {
                                    logger.fatal("Please ensure that the AddAttributes tag includes a type tag.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                else {
                                    type = childElement.getAttributeNode("type").getValue();
                                }

                                currentTask = "Adding Single Attributes to MetaNetwork Files";
                                inputFileCount = 0;

                                // With outputDirectory given, the source files are first copied
                                // there. The copy is what gets counted and processed, so fromDir
                                // is left as it was.
                                if (childElement.hasAttribute("outputDirectory")) {
                                    copyDir = new File(childElement.getAttributeNode("outputDirectory").getValue());

                                    String fromDir = null;
                                    if (childElement.hasAttribute("inputDirectory")) {
                                        fromDir = childElement.getAttributeNode("inputDirectory").getValue();
                                    }
                                    else {
                                        fromDir = metaNetworkDirectory;
                                    }

                                    // Skips the copy when source and destination are the same path
                                    // string, so files are not copied onto themselves. Paths that
                                    // differ only in form, such as a trailing separator, still
                                    // compare unequal and are copied.
                                    if (!copyDir.getPath().equals(fromDir)) {
                                        CopyFiles.copyFiles(fromDir, copyDir.getPath());
                                    }
                                    // From here on userDir is the userDirectory field. addAtts
                                    // then reads the copy in copyDir but writes to userDirectory.
                                    userDir = userDirectory;
                                }

                                if (childElement.hasAttribute("inputDirectory")) {
                                    File inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                    File[] inputFiles = null;
                                    if (copyDir != null) {
                                        inputFiles = copyDir.listFiles();
                                    }
                                    else {
                                        inputFiles = inDir.listFiles();
                                    }

                                    // In this branch both a failed listing (null) and an empty
                                    // directory are fatal.
                                    if ((inputFiles == null) || (inputFiles.length == 0)) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }

                                    // Only regular, non-hidden files are counted. Subdirectories
                                    // and hidden files do not add to inputFileCount.
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }

                                    // Every registered folder gets the run's startTime, not the
                                    // folder's own modification time.
                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));

                                    if (copyDir == null) {
                                        // attributeFile is read without a presence check and must
                                        // be on the element.
                                        pspu.addAtts(inDir.getPath(), userDir,
                                                childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                    }
                                    else {
                                        pspu.addAtts(copyDir.getPath(), userDir,
                                                childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                    }
                                }
                                else {
                                    // Without inputDirectory, the current metaNetworkDirectory is
                                    // the source.
                                    File inDir = new File(metaNetworkDirectory);
                                    File[] inputFiles = null;
                                    if (copyDir != null) {
                                        inputFiles = copyDir.listFiles();
                                    }
                                    else {
                                        inputFiles = inDir.listFiles();
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }

                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));

                                    if (copyDir == null) {
                                        pspu.addAtts(metaNetworkDirectory, userDir,
                                                childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                    }
                                    else {
                                        pspu.addAtts(copyDir.getPath(), userDir,
                                                childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                    }
                                }

                                // Later steps that fall back to metaNetworkDirectory now read this
                                // step's output, so commands chain in script order.
                                metaNetworkDirectory = userDir;
                            }
                            else {
                                // Unlike the fatal checks, this only cancels and closes the
                                // monitor. The method keeps going for this child: it times the
                                // step, calls anywhereCommand, and appends to stepsBuffer. The
                                // loop then stops at its next cancellation test.
                                logger.warn("No networks to are available!");
                                task.cancel(true);
                                progressMonitor.close();
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        // Requires the same nodeClass and type attributes as AddAttributes, but
                        // has no copy step. Input is read from inputDirectory or
                        // metaNetworkDirectory and written straight to userDir.
                        if (childElement.getNodeName().equals("AddAttributes3Col") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Adding Attributes...");
                            if (metaNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                String nodeClass = null, type = null;

                                if (!childElement.hasAttribute("nodeClass")) {
                                    logger.fatal("Please ensure that the AddAttributes tag includes a nodeClass tag.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                else {
                                    nodeClass = childElement.getAttributeNode("nodeClass").getValue();
                                }

                                if (!childElement.hasAttribute("type")) {
                                    logger.fatal("Please ensure that the AddAttributes tag includes a type tag.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                else {
                                    type = childElement.getAttributeNode("type").getValue();
                                }

                                outDir = outputDirectory(childElement);
                                userDir = outDir;

                                if (childElement.hasAttribute("outputDirectory")) {
                                    userDir = userDirectory;
                                    currentTask = "Adding Multiple Attributes to MetaNetwork Files";
                                    inputFileCount = 0;
                                }

                                if (childElement.hasAttribute("inputDirectory")) {
                                    File inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                    File[] inputFiles = inDir.listFiles();
                                    // Only a failed listing (null) is fatal here. An empty
                                    // directory passes with a count of zero.
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }
                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                    // Do actual task here
                                    pspu.addAtts(childElement.getAttributeNode("inputDirectory").getValue(), userDir,
                                            childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                }
                                else {
                                    // Do actual task here
                                    File inDir = new File(metaNetworkDirectory);
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }

                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                    pspu.addAtts(metaNetworkDirectory, userDir,
                                            childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                }
                                metaNetworkDirectory = userDir;
                            }
                            else {
                                logger.warn("No networks to are available!");
                                task.cancel(true);
                                progressMonitor.close();
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        // Needs a beliefFile attribute. As with the attribute steps, its output
                        // becomes the new metaNetworkDirectory.
                        if (childElement.getNodeName().equals("BeliefEnhancement") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Adding Beliefs...");
                            currentTask = "Enhancing Beliefs";
                            inputFileCount = 0;
                            if (metaNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                outDir = outputDirectory(childElement);
                                userDir = outDir;

                                if (childElement.hasAttribute("outputDirectory")) {
                                    userDir = userDirectory;
                                }
                                if (childElement.hasAttribute("inputDirectory")) {
                                    File inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }

                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }

                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));

                                    pspu.addBeliefs(childElement.getAttributeNode("inputDirectory").getValue(), userDir,
                                            childElement.getAttributeNode("beliefFile").getValue());
                                }
                                else {
                                    File inDir = new File(metaNetworkDirectory);
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }

                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }
                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));

                                    pspu.addBeliefs(metaNetworkDirectory, userDir,
                                            childElement.getAttributeNode("beliefFile").getValue());
                                }
                                metaNetworkDirectory = userDir;
                            }
                            else {
                                logger.warn("No networks to are available!");
                                task.cancel(true);
                                progressMonitor.close();
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("UnionDynetml") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Union...");
                            // unionType selects the source, compared ignoring case: s uses
                            // semanticNetworkDirectory, m uses metaNetworkDirectory and c uses
                            // conceptNetworkDirectory. Any other value writes nothing, and the
                            // step is only timed. The attribute is read without a presence check.
                            String unionType = childElement.getAttributeNode("unionType").getValue();
                            if (unionType.equalsIgnoreCase("s")) {
                                currentTask = "Generating Semantic Network Union";
                                inputFileCount = 1;
                                if (semanticNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                    // The union goes in a fixed subfolder. If
                                    // outputDirectory(childElement) gives out, the file is
                                    // out/unionSemanticNetwork/union_semantic_network.xml. With an
                                    // outputDirectory attribute, the userDirectory field is used
                                    // instead, without the subfolder.
                                    outDir = outputDirectory(childElement) + "/unionSemanticNetwork";
                                    userDir = outDir;

                                    if (childElement.hasAttribute("outputDirectory")) {
                                        userDir = userDirectory;
                                    }

                                    // Created before the union is written so the target folder
                                    // exists. mkdirs also creates any missing parents.
                                    new File(userDir).mkdirs();
                                    if (childElement.hasAttribute("inputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        pspu.union(childElement.getAttributeNode("inputDirectory").getValue(), userDir,
                                                "union_semantic_network.xml", unionType);
                                    }
                                    else {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        pspu.union(semanticNetworkDirectory, userDir, "union_semantic_network.xml", unionType);
                                    }
                                    unionSemanticDirectory = userDir;

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    NamedNodeMap attribs = childElement.getAttributes();
                                    for (int j = 0; j < attribs.getLength(); j++) {
                                        Node node = attribs.item(j);
                                        params.put(node.getNodeName(), node.getNodeValue());
                                    }
                                    // Replaces the copied outputDirectory attribute with the
                                    // folder actually written: outputDirectory(childElement) plus
                                    // /unionSemanticNetwork, or the userDirectory field when the
                                    // attribute was given.
                                    params.put("outputDirectory", userDir);

                                    // Returns before the stepsBuffer append and before
                                    // outputDirectories is cleared at the bottom of the loop. So
                                    // this command is not recorded in stepsBuffer, and its entry
                                    // stays in outputDirectories until a later iteration clears
                                    // it. i + 1 makes the next call resume at the following child
                                    // node.
                                    return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i + 1);

                                }
                                else {
                                    logger.warn("Please generate semantic Network");
                                    task.cancel(true);
                                    progressMonitor.close();
                                }
                            }
                            else if (unionType.equalsIgnoreCase("m")) {
                                currentTask = "Generating MetaNetwork Union File";
                                inputFileCount = 1;
                                if (metaNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {

                                    // Meta unions go to the unionMetaNetwork subfolder as
                                    // union_meta_network.xml, under the same override rule as the
                                    // semantic union.
                                    outDir = outputDirectory(childElement) + "/unionMetaNetwork";
                                    userDir = outDir;

                                    if (childElement.hasAttribute("outputDirectory")) {
                                        userDir = userDirectory;
                                    }

                                    new File(userDir).mkdirs();
                                    if (childElement.hasAttribute("inputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        pspu.union(childElement.getAttributeNode("inputDirectory").getValue(), userDir,
                                                "union_meta_network.xml", unionType);
                                    }
                                    else {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        pspu.union(metaNetworkDirectory, userDir, "union_meta_network.xml", unionType);
                                    }

                                    unionMetaDirectory = userDir;

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    NamedNodeMap attribs = childElement.getAttributes();
                                    for (int j = 0; j < attribs.getLength(); j++) {
                                        Node node = attribs.item(j);
                                        params.put(node.getNodeName(), node.getNodeValue());
                                    }

                                    params.put("outputDirectory", userDir);

                                    // Same early return as the semantic union. The caller receives
                                    // the meta union folder under outputDirectory in params and
                                    // resumes at i + 1.
                                    return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i + 1);

                                }
                                else {
                                    logger.warn("Please generate MetaNetwork");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    // When no meta networks are available, a running external
                                    // process in Vars.process is destroyed as well.
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                }
                            }
                            else if (unionType.equalsIgnoreCase("c")) {
                                currentTask = "Generating Concept Network Union File";
                                inputFileCount = 1;
                                if (conceptNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {

                                    // Built with File.separator, where the s and m branches use a
                                    // literal '/'. The file is union_concept_network.xml.
                                    outDir = outputDirectory(childElement) + File.separator + "unionConceptNetwork";
                                    userDir = outDir;

                                    if (childElement.hasAttribute("outputDirectory")) {
                                        userDir = userDirectory;
                                    }

                                    new File(userDir).mkdirs();

                                    if (childElement.hasAttribute("inputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        pspu.union(childElement.getAttributeNode("inputDirectory").getValue(), userDir,
                                                "union_concept_network.xml", unionType);
                                    }
                                    else {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        pspu.union(conceptNetworkDirectory, userDir, "union_concept_network.xml", unionType);
                                    }

                                    unionConceptDirectory = userDir;

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    NamedNodeMap attribs = childElement.getAttributes();
                                    for (int j = 0; j < attribs.getLength(); j++) {
                                        Node node = attribs.item(j);
                                        params.put(node.getNodeName(), node.getNodeValue());
                                    }
                                    params.put("outputDirectory", userDir);

                                    // Same early return as the other unions. The concept union
                                    // folder is passed back under outputDirectory, and the next
                                    // call resumes at i + 1.
                                    return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i + 1);

                                }
                                else {
                                    logger.warn("Please generate Concept Networks");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("TimeUnion") && !task.isCancelled()) {
                            timer.start();
                            TimeUtilities tu = new TimeUtilities();
                            logger.info("Union based on Time...");
                            currentTask = "Generating Union Based on Time";
                            inputFileCount = 1;
                            String unionType = childElement.getAttributeNode("unionType").getValue();
                            // startDate, endDate and timeInterval are read without presence checks
                            // and are passed on to createTimeUnion as raw strings.
                            String stDate = childElement.getAttributeNode("startDate").getValue();
                            String endDate = childElement.getAttributeNode("endDate").getValue();
                            String ti = childElement.getAttributeNode("timeInterval").getValue();
                            if (unionType.equalsIgnoreCase("s")) {
                                if (semanticNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                    // Semantic time unions go to the SemanticNetwork subfolder;
                                    // meta ones go to MetaNetwork.
                                    outDir = outputDirectory(childElement) + "/SemanticNetwork";
                                    userDir = outDir;
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        userDir = userDirectory;
                                    }

                                    new File(outDir).mkdirs();
                                    
                                    if (childElement.hasAttribute("inputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        tu.createTimeUnion(childElement.getAttributeNode("inputDirectory").getValue(), stDate,
                                                endDate, ti, userDir, unionType);
                                    }
                                    else {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        tu.createTimeUnion(semanticNetworkDirectory, stDate, endDate, ti, userDir, unionType);
                                    }
                                }
                                else {
                                    logger.warn("Please generate semantic Network");
                                    task.cancel(true);
                                    progressMonitor.close();
                                }
                            }
                            else if (unionType.equalsIgnoreCase("m")) {
                                if (metaNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                    outDir = outputDirectory(childElement) + "/MetaNetwork";
                                    userDir = outDir;
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        userDir = userDirectory;
                                    }
                                    new File(outDir).mkdirs();
                                    if (childElement.hasAttribute("inputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        tu.createTimeUnion(childElement.getAttributeNode("inputDirectory").getValue(), stDate,
                                                endDate, ti, userDir, unionType);
                                    }
                                    else {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        tu.createTimeUnion(metaNetworkDirectory, stDate, endDate, ti, userDir, unionType);
                                    }
                                }
                                else {
                                    logger.warn("Please generate MetaNetwork");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                }
                            }

                            HashMap<String, String> params = new HashMap<String, String>();
                            NamedNodeMap attribs = childElement.getAttributes();
                            for (int j = 0; j < attribs.getLength(); j++) {
                                Node node = attribs.item(j);
                                params.put(node.getNodeName(), node.getNodeValue());
                            }
                            // The copied attribute is overwritten with the folder this step
                            // resolved. With an outputDirectory attribute present, the caller
                            // therefore sees the userDirectory field rather than the attribute
                            // text.
                            params.put("outputDirectory", userDir);

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                            // TimeUnion always hands back a resume position, even when unionType
                            // is neither s nor m and nothing was written. In that case params
                            // carries whatever userDir held from an earlier command in this call.
                            return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i + 1);
                        }
                        // AddTimePeriod works in place. The input folder itself is registered as
                        // the output, and addTime takes only that one path.
                        if (childElement.getNodeName().equals("AddTimePeriod")) {
                            timer.start();
                            logger.info("Adding Timeperiod...");
                            currentTask = "Adding Time Period";
                            inputFileCount = 0;
                            if (childElement.hasAttribute("inputDirectory")) {
                                File inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                
                                outputDirectories.add(new DateFolder(inDir, startTime));
                                pspu.addTime(childElement.getAttributeNode("inputDirectory").getValue());
                            }
                            else {
                                // Without inputDirectory, it runs on metaNetworkDirectory and then
                                // on semanticNetworkDirectory, each one only if set. Both counts
                                // add into the same inputFileCount.
                                if (metaNetworkDirectory != "") {
                                    File inDir = new File(metaNetworkDirectory);
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }
                                    
                                    outputDirectories.add(new DateFolder(inDir, startTime));
                                    pspu.addTime(metaNetworkDirectory);
                                }
                                if (semanticNetworkDirectory != "") {
                                    File inDir = new File(semanticNetworkDirectory);
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }
                                    
                                    outputDirectories.add(new DateFolder(inDir, startTime));
                                    pspu.addTime(semanticNetworkDirectory);
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("RemoveSemanticNetwork") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Removing Semantic Networks...");
                            inputFileCount = 0;
                            currentTask = "Removing Semantic Networks";
                            if (metaNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                // Output lands in the unionMetaNetwork subfolder.
                                // metaNetworkDirectory is left unchanged, so later steps still
                                // read the networks from before this one.
                                outDir = outputDirectory(childElement) + "/unionMetaNetwork";
                                userDir = outDir;
                                if (childElement.hasAttribute("outputDirectory")) {
                                    userDir = userDirectory;
                                }
                                new File(userDir).mkdirs();
                                if (childElement.hasAttribute("inputDirectory")) {
                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                    pspu.removeSemanticNetwork(childElement.getAttributeNode("inputDirectory").getValue(), userDir);
                                }
                                else {
                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                    pspu.removeSemanticNetwork(metaNetworkDirectory, userDir);
                                }
                            }

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("ClickIt") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Changing source locations...");

                            // networkFile, outputFile and location are all required. The folder
                            // holding outputFile is what gets registered.
                            if ((!childElement.hasAttribute("networkFile")) || (!childElement.hasAttribute("outputFile"))
                                    || (!childElement.hasAttribute("location"))) {
                                logger.fatal("Please verify that the config file includes networkFile, outputFile, and location attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            inputFileCount = 1;
                            currentTask = "Relocating Source Material";
                            
                            String network = childElement.getAttributeNode("networkFile").getValue();
                            String output = childElement.getAttributeNode("outputFile").getValue();
                            String location = childElement.getAttributeNode("location").getValue();
                            
                            outputDirectories.add(new DateFolder(new File(output).getParentFile(), startTime));
                            pspu.clickIt(network, output, location);

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("PictureIt") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Changing images...");

                            // All four attributes are required. preserveExistingImages is passed
                            // on as its raw string.
                            if ((!childElement.hasAttribute("networkFile")) || (!childElement.hasAttribute("outputFile"))
                                    || (!childElement.hasAttribute("imageDirectory"))
                                    || (!childElement.hasAttribute("preserveExistingImages"))) {
                                logger.fatal("Please verify that the config file includes networkFile, outputFile, imageDir, and preserveExistingImages attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            inputFileCount = 1;
                            currentTask = "Adding Icon References";
                            
                            String network = childElement.getAttributeNode("networkFile").getValue();
                            String output = childElement.getAttributeNode("outputFile").getValue();
                            String imageDir = childElement.getAttributeNode("imageDirectory").getValue();
                            String preserve = childElement.getAttributeNode("preserveExistingImages").getValue();
                            
                            outputDirectories.add(new DateFolder(new File(output).getParentFile(), startTime));
                            pspu.pictureIt(network, output, imageDir, preserve);

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        // aliasFile and nodeType are read without presence checks. The output
                        // becomes the new metaNetworkDirectory.
                        if (childElement.getNodeName().equals("AddAlias") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Adding Alias...");
                            outDir = outputDirectory(childElement);
                            userDir = outDir;
                            currentTask = "Adding Alias";
                            inputFileCount = 0;
                            if (childElement.hasAttribute("outputDirectory")) {
                                userDir = userDirectory;
                            }

                            String thesFile = childElement.getAttributeNode("aliasFile").getValue();
                            String nodeType = childElement.getAttributeNode("nodeType").getValue();

                            if (childElement.hasAttribute("inputDirectory")) {
                                File inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                
                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.addAlias(childElement.getAttributeNode("inputDirectory").getValue(), userDir, thesFile,
                                        nodeType);
                            }
                            else {
                                File inDir = new File(metaNetworkDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                
                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.addAlias(metaNetworkDirectory, userDir, thesFile, nodeType);
                            }
                            metaNetworkDirectory = userDir;
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("InferredBeliefs") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Adding Beliefs...");
                            outDir = outputDirectory(childElement);
                            userDir = outDir;
                            currentTask = "Interring Beliefs";
                            inputFileCount = 0;
                            if (childElement.hasAttribute("outputDirectory")) {
                                userDir = userDirectory;
                            }
                            // beliefFile is read without a presence check and must be present.
                            String beliefFile = childElement.getAttributeNode("beliefFile").getValue();

                            if (childElement.hasAttribute("inputDirectory")) {
                                File inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                
                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.inferredLinks(childElement.getAttributeNode("inputDirectory").getValue(), userDir, beliefFile);
                            }
                            else {
                                File inDir = new File(metaNetworkDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.inferredLinks(metaNetworkDirectory, userDir, beliefFile);
                            }
                            metaNetworkDirectory = outDir;

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        // reportType and reportName are required. The report folder is
                        // outputDirectory(childElement)/reportType, and reportFormat defaults to
                        // html.
                        if (childElement.getNodeName().equals("OraReports") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Reports...");
                            // These defaults are the four-letter text "null", not a null
                            // reference. They are passed on as such when the attribute is missing.
                            String nt = "null";
                            String nodeName = "null";
                            String soiFile = "null";
                            String inputFile = "";
                            String reportFormat = "html";
                            String reportType = childElement.getAttributeNode("reportType").getValue();
                            String reportName = childElement.getAttributeNode("reportName").getValue();
                            String reportDirectory = outputDirectory(childElement) + "/" + reportType;
                            userDir = reportDirectory;

                            if (childElement.hasAttribute("outputDirectory")) {
                                userDir = userDirectory;
                            }

                            if (childElement.hasAttribute("reportFormat")) {
                                reportFormat = childElement.getAttributeNode("reportFormat").getValue();
                            }
                            if (childElement.hasAttribute("nodeType")) {
                                nt = childElement.getAttributeNode("nodeType").getValue();
                            }
                            if (childElement.hasAttribute("nodeID")) {
                                nodeName = childElement.getAttributeNode("nodeID").getValue();
                            }
                            if (childElement.hasAttribute("soiFile")) {
                                soiFile = childElement.getAttributeNode("soiFile").getValue();
                            }
                            if (childElement.hasAttribute("inputFile")) {
                                // This stores inputFile in the field this.inputDirectory. The
                                // local of the same name declared below shadows the field, so the
                                // report calls in this block read the inputDirectory attribute
                                // instead.
                                this.inputDirectory = childElement.getAttributeNode("inputFile").getValue();
                            }

                            // mkdir creates only the last level, so it succeeds only when the
                            // parent folder already exists. The result is not checked. With an
                            // outputDirectory attribute, the reports are written to userDir
                            // instead.
                            new File(reportDirectory).mkdir();

                            String inputDirectory = "";
                            if (childElement.hasAttribute("inputDirectory")) {
                                inputDirectory = childElement.getAttributeNode("inputDirectory").getValue();
                            }
                            // overTime=y, in any case, needs an inputDirectory and calls
                            // OverTimeReports, which takes no soiFile. Otherwise a normal report
                            // runs from inputDirectory or, failing that, from unionMetaDirectory.
                            if (childElement.hasAttribute("overTime")
                                    && (childElement.getAttributeNode("overTime").getValue().equalsIgnoreCase("y"))) {
                                if (inputDirectory != "") {
                                    File inDir = new File(inputDirectory);
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }
                                    
                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));

                                    pspu.OverTimeReports(inputDirectory, userDir, reportName, reportType, nt, nodeName,
                                            reportFormat);
                                }
                                else {
                                    logger.warn("Please verify that the config file includes an inputDirectory for OverTime Reports.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                }
                            }
                            else if (unionMetaDirectory != "" || inputDirectory != "") {
                                if (inputDirectory != "") {
                                    File inDir = new File(inputDirectory);
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }
                                    
                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));

                                    pspu.reports(inputDirectory, userDir, reportName, reportType, nt, nodeName, soiFile,
                                            reportFormat);
                                }
                                else {
                                    File inDir = new File(unionMetaDirectory);
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }

                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));

                                    pspu.reports(unionMetaDirectory, userDir, reportName, reportType, nt, nodeName, soiFile,
                                            reportFormat);
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("BeliefPropagationReport") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Belief Propagation Report...");
                            String reportFormat = "html";

                            if (childElement.hasAttribute("reportFormat")) {
                                reportFormat = childElement.getAttributeNode("reportFormat").getValue();
                            }

                            // When both beliefFile and topRanked are present, the beliefFile form
                            // wins. Exactly one of the two is passed, and the other is passed as
                            // null.
                            if (childElement.hasAttribute("inputFile") && childElement.hasAttribute("beliefFile")
                                    && childElement.hasAttribute("reportName")) {
                                String dynetmlDir = childElement.getAttributeNode("inputFile").getValue();
                                String beliefFile = childElement.getAttributeNode("beliefFile").getValue();
                                String reportName = childElement.getAttributeNode("reportName").getValue();
                                // reportDirectory ends in a separator so that userDir + reportName
                                // forms a file path. A folder out gives out/ + report =
                                // out/report.
                                String reportDirectory = outputDirectory(childElement) + File.separator;
                                userDir = reportDirectory;

                                if (childElement.hasAttribute("outputDirectory")) {
                                    // The trailing separator is kept on the override too, so the
                                    // same concatenation below still yields a path inside
                                    // userDirectory.
                                    userDir = userDirectory + File.separator;
                                }

                                inputFileCount=1;
                                currentTask = "Generating Belief Propagation Report";
                                
                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.beliefReports(dynetmlDir, userDir + reportName, beliefFile, null, reportFormat);
                            }
                            else if (childElement.hasAttribute("inputFile") && childElement.hasAttribute("topRanked")
                                    && childElement.hasAttribute("reportName")) {
                                String dynetmlDir = childElement.getAttributeNode("inputFile").getValue();
                                String topRanked = childElement.getAttributeNode("topRanked").getValue();
                                String reportName = childElement.getAttributeNode("reportName").getValue();
                                String reportDirectory = outputDirectory(childElement) + File.separator;
                                userDir = reportDirectory;

                                if (childElement.hasAttribute("outputDirectory")) {
                                    userDir = userDirectory + File.separator;
                                }
                                
                                inputFileCount=1;
                                currentTask = "Generating Belief Propagation Report";
                                
                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.beliefReports(dynetmlDir, userDir + reportName, null, topRanked, reportFormat);
                            }
                            else {
                                logger.error("BeliefPropagation requires an inputFile and beliefFile to be set");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("ImmediateImpactReport") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Immediate Impact Report...");
                            String reportFormat = "html";

                            if (childElement.hasAttribute("reportFormat")) {
                                reportFormat = childElement.getAttributeNode("reportFormat").getValue();
                            }

                            // inputFile, nodeFile and reportName are all required. A missing one
                            // cancels the task without exiting.
                            if (childElement.hasAttribute("inputFile") && childElement.hasAttribute("nodeFile")
                                    && childElement.hasAttribute("reportName")) {
                                String dynetmlDir = childElement.getAttributeNode("inputFile").getValue();
                                String nodeFile = childElement.getAttributeNode("nodeFile").getValue();
                                String reportName = childElement.getAttributeNode("reportName").getValue();
                                String reportDirectory = outputDirectory(childElement) + File.separator;
                                userDir = reportDirectory;

                                if (childElement.hasAttribute("outputDirectory")) {
                                    userDir = userDirectory + File.separator;
                                }

                                inputFileCount=1;
                                currentTask = "Generating Immediate Impact Report";

                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.iIReports(dynetmlDir, userDir + reportName, nodeFile, reportFormat);
                            }

                            else {
                                logger.error("Immediate Impact Report requires an inputFile, reportName and nodeFile to be set");
                                task.cancel(true);
                                progressMonitor.close();
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("MergeJudgementNodes") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Merging Nodes...");
                            // Input defaults to metaNetworkDirectory and is replaced by
                            // inputDirectory when that attribute is given.
                            String inputDir = metaNetworkDirectory;
                            if (childElement.hasAttribute("inputDirectory")) {
                                inputDir = childElement.getAttributeNode("inputDirectory").getValue();
                            }
                            if (childElement.hasAttribute("mergeList")) {
                                String thesFile = childElement.getAttributeNode("mergeList").getValue();
                                String outDirectory = outputDirectory(childElement) + File.separator;
                                userDir = outDirectory;
                                if (childElement.hasAttribute("outputDirectory")) {
                                    userDir = userDirectory + File.separator;
                                }

                                inputFileCount=1;
                                currentTask = "Generating Belief Propagation Report";
                                
                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.mergeJWords(inputDir, userDir, thesFile);
                                // The output folder, with its trailing separator, becomes the next
                                // metaNetworkDirectory.
                                metaNetworkDirectory = userDir;
                            }
                            else {
                                logger.error("Merge Nodes requires an mergeList to be set");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("ApplyDeleteListToConceptList") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Applying Delete List to Concept List...");

                            //If key properties are not here - fatal error
                            if (!childElement.hasAttribute("deleteListLocation")) {
                                // deleteListLocation is required even when the delete list will
                                // instead come from masterThesauriLocation or thesauriLocation.
                                logger.fatal("Please ensure that you provide a Delete List, a Concept List for input, and a Concept List for output.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File deleteList=null;
                            boolean useMaster=false;

                            //check for masterThesaurus
                            if (childElement.hasAttribute("useMasterFormat")) {
                                // The value is trimmed and compared ignoring case, so " Y " turns
                                // master format on. Any other value leaves it off.
                                String value=childElement.getAttributeNode("useMasterFormat").getValue().trim();
                                if (value.equalsIgnoreCase("y")) {
                                    useMaster=true;
                                }
                            }

                            //check for masterThesaurusLocation
                            if (childElement.hasAttribute("masterThesauriLocation")) {
                                String value=childElement.getAttributeNode("masterThesauriLocation").getValue().trim();
                                // A non-blank masterThesauriLocation takes precedence over both
                                // other sources. A blank one is skipped.
                                if (!value.isEmpty()) {
                                    deleteList=convertMasterThesToDeleteList(value);
                                }
                            }

                            //if masterThesauriLocation gave no delete list
                            if (deleteList==null) {
                                //master format not requested
                                if (!useMaster) {
                                    deleteList=new File(childElement.getAttributeNode("deleteListLocation").getValue());
                                }
                                //master format requested
                                else {
                                    // thesauriLocation is read without a presence check on this
                                    // path.
                                    deleteList=convertMasterThesToDeleteList(childElement.getAttributeNode("thesauriLocation").getValue());
                                }
                            }

                            File inputConcept=null;
                            File outputConcept=null;

                            currentTask = "Applying Delete List to Concept List";

                            //If the Name Thesaurus was recently created
                            if (nameThesaurus != null) {
                                // Source priority: a name thesaurus set earlier comes first, then
                                // whichever union concept list is newer. On equal timestamps the
                                // named-entities union wins. Input and output are the same file,
                                // so the list is rewritten in place.
                                inputConcept = nameThesaurus;
                                outputConcept = nameThesaurus;
                            }
                            //If the union named entities is available and it is newer than the concept list union
                            else if (unionNamedEntitiesCreated && (timeNamedEntitiesCreated >= timeConceptListCreated)) {
                                inputConcept = new File(unionNamedEntitiesDir + File.separator + "union.csv");
                                outputConcept = inputConcept;
                            }
                            //If the union concept list is available and it is newer than the named entities list union
                            else if (unionConceptListCreated && (timeConceptListCreated >= timeNamedEntitiesCreated)) {
                                inputConcept = new File(unionConceptDir + File.separator + "union.csv");
                                outputConcept = inputConcept;
                            }
                            //If neither concept list was created, fail
                            else {
                                logger.fatal("Please run UnionConceptList, or run Name Thesauri or run NamedEntityExtraction and create a union.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            //Check to see that both the input concept and delete list are files
                            if (!deleteList.exists() || !deleteList.isFile()) {
                                logger.fatal("Invalid Delete List specified; please check the deleteListLocation tag.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            if (!inputConcept.exists() || !inputConcept.isFile()) {
                                logger.fatal("Invalid Concept List specified; please check the inputConceptList tag.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            //If the user is not just updating the current set, process normally
                            if (childElement.hasAttribute("outputDirectory")) {
                                //Create the new output directory and copy the input files over
                                File copyDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
                                logger.info(copyDir.getPath());
                                // The whole folder that holds the concept list is copied, not only
                                // the list file.
                                CopyFiles.copyFiles(inputConcept.getParent(), copyDir.getPath());

                                //Get the location of the new concept list file to preserve the original
                                File newConcept = new File(copyDir, inputConcept.getName());

                                //Apply the deleteList to the Concept List
                                pspu.applyDeleteListToConceptList(deleteList.getPath(), newConcept.getPath(), outputConcept.getPath());
                            }
                            //If we are just updating the concept list in place, simpler
                            else {
                                pspu.applyDeleteListToConceptList(deleteList.getPath(), inputConcept.getPath(), outputConcept.getPath());
                            }

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("RemoveNumbersFromConceptList") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Removing Numbers From Concept List...");

                            File inputConcept = null;
                            File outputConcept = null;

                            currentTask = "Removing Numbers From Concept List";

                            //If the Name Thesaurus was recently created
                            if (nameThesaurus != null) {
                                inputConcept = nameThesaurus;
                                outputConcept = inputConcept;
                            }
                            //If the union named entities is available and it is newer than the concept list union
                            if ((timeNamedEntitiesCreated != 0) && (timeNamedEntitiesCreated >= timeConceptListCreated)) {
                                inputConcept = new File(unionNamedEntitiesDir + File.separator + "union.csv");
                                outputConcept = inputConcept;
                            }
                            //If the union concept list is available and it is newer than the named entities list union
                            else if ((timeConceptListCreated != 0) && (timeConceptListCreated >= timeNamedEntitiesCreated)) {
                                inputConcept = new File(unionConceptDir + File.separator + "union.csv");
                                outputConcept = inputConcept;
                            }
                            //If neither concept list was created, fail
                            else {
                                logger.fatal("Please run ConceptList and create a union, or run Name Thesaurus or run NamedEntityExtraction and create a union.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            //Check to see that the input concept exists and the file is not a directory
                            if (!inputConcept.isFile()) {
                                logger.fatal("Invalid input Concept List specified; please check your inputConceptList tag.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            //If the user is not just updating the current set, process normally
                            if (childElement.hasAttribute("outputDirectory")) {
                                //Create the new output directory and copy the input files over
                                File copyDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
                                CopyFiles.copyFiles(inputConcept.getParent(), copyDir.getPath());

                                //Get the location of the new concept list file to preserve the original
                                File newConcept = new File(copyDir, inputConcept.getName());

                                //Remove the numbers from the Concept List
                                pspu.removeNumbersFromConceptList(newConcept.getPath(), outputConcept.getPath());
                            }
                            //If we are just updating the concept list in place, simpler
                            else {
                                // The in-place path requires outputConcept to be set and its
                                // parent to be an existing folder. Otherwise the task is cancelled
                                // without exiting.
                                if ((outputConcept != null) && outputConcept.getParentFile().isDirectory()) {
                                    pspu.removeNumbersFromConceptList(inputConcept.getPath(), outputConcept.getPath());
                                }
                                else {
                                    logger.warn("An error occurred while attempting to create an output directory for RemoveNumbersFromConceptList.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                }
                            }

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        //START NAMED ENTITY SKELETON
                        if (childElement.getNodeName().equals("DeroleThesaurus") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Derole...");
                            File inputFile = null;

                            // A name thesaurus set earlier in the run takes precedence, and
                            // inputList is then ignored even if present. outputList is always
                            // required.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputList")) {
                                    String value = childElement.getAttributeNode("inputList").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    }
                                    else {
                                        logger.fatal("No valid input file specified for Derole Thesaurus; please provide an input file to derole.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                }
                                else {
                                    logger.fatal("No valid input file specified for Derole Thesaurus; please provide an input file to derole.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                inputFile = nameThesaurus;
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputList")) {
                                String value = childElement.getAttributeNode("outputList").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid output file specified for Derole Thesaurus; please provide an output file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid output file specified for Derole Thesaurus; please provide an output file.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputAttributesFile = null;
                            if (childElement.hasAttribute("outputAttributesFile")) {
                                String value = childElement.getAttributeNode("outputAttributesFile").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputAttributesFile = new File(value);
                                }
                                else {
                                    // A blank outputAttributesFile is treated as absent and gets
                                    // the same default name as below.
                                    String name = outputFile.getName();
                                    if (name.lastIndexOf('.') != -1) {
                                        name = name.substring(0, name.lastIndexOf('.'));
                                    }
                                    name = name + "_attributes.csv";
                                    outputAttributesFile = new File(outputFile.getParentFile(), name);
                                }
                            }
                            else {
                                // The default attributes file sits beside the output, with the
                                // last extension replaced. names.csv gives names_attributes.csv,
                                // a.b.csv gives a.b_attributes.csv, names gives
                                // names_attributes.csv, and .csv gives _attributes.csv.
                                String name = outputFile.getName();
                                if (name.lastIndexOf('.') != -1) {
                                    name = name.substring(0, name.lastIndexOf('.'));
                                }
                                name = name + "_attributes.csv";
                                outputAttributesFile = new File(outputFile.getParentFile(), name);
                            }

                            // The output folder is created up front so the step can write into it.
                            // mkdirs also creates missing parents.
                            File outputDirectory = outputFile.getParentFile();
                            if (!outputDirectory.exists()) {
                                outputDirectory.mkdirs();
                            }

                            currentTask = "Deroling File:" + inputFile.getName();
                            inputFileCount = 2;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            // Vars.etc is joined by plain concatenation, so it must end with a
                            // separator for this to resolve to etc/namedEntity/roles.aef.
                            File rolesFile = new File(Vars.etc + "namedEntity" + File.separator + "roles.aef");
                            pspu.derole(inputFile.getPath(), outputFile.getPath(), outputAttributesFile.getPath(), rolesFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("ThesaurusAsDelete") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Thesaurus As Delete...");

                            File inputFile = null;
                            // This step falls back to generatedThesaurus, not nameThesaurus,
                            // unlike the other named-entity steps.
                            if (generatedThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    }
                                    else {
                                        logger.fatal("No valid input file specified for DeleteAsThesaurus; please provide an input file to use.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                }
                                else {
                                    logger.fatal("No valid input file specified for DeleteAsThesaurus; please provide an input file to use.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                inputFile = generatedThesaurus;
                            }

                            File deleteThesaurus=null;
                            // deleteThesaurus and outputThesaurus are both required. A blank value
                            // counts as missing.
                            if (childElement.hasAttribute("deleteThesaurus")) {
                                String value = childElement.getAttributeNode("deleteThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    deleteThesaurus=new File(value);
                                }
                                else {
                                    logger.fatal("No valid delete thesaurus specified for DeleteAsThesaurus; please provide a delete thesaurus.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid delete thesaurus specified for DeleteAsThesaurus; please provide a delete thesaurus.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputFile=null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile=new File(value);
                                }
                                else {
                                    logger.fatal("No valid output thesaurus specified for DeleteAsThesaurus; please provide a output thesaurus.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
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

                            currentTask = "Thesaurus As Delete:" + deleteThesaurus.getName();
                            inputFileCount = 1;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            //Call method to apply the input thesaurus to the delete list.
                            pspu.thesaurusAsDelete(inputFile.getPath(), outputFile.getPath(), deleteThesaurus.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("ApplyRules") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Apply Front/Back Rules...");

                            File inputFile = null;
                            // Same input rule as DeroleThesaurus: a name thesaurus set earlier
                            // overrides the inputThesaurus attribute.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    }
                                    else {
                                        logger.fatal("No valid input file specified for ApplyRules; please provide an input file.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                }
                                else {
                                    logger.fatal("No valid input file specified for ApplyRules; please provide an input file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                inputFile = nameThesaurus;
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid output file specified for ApplyRules; please provide an output file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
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

                            currentTask = "Applying Rules";
                            inputFileCount = 1;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            // This is the same rules.aef that NumberSeparator and
                            // NameThesaurusRevision use. Vars.etc must end with a separator.
                            File rulesFile = new File(Vars.etc + "namedEntity" + File.separator + "rules.aef");
                            pspu.applyRules(inputFile.getPath(), outputFile.getPath(), rulesFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("RemovePatterns") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Remove Patterns...");

                            File inputFile = null;
                            // A name thesaurus set earlier overrides inputThesaurus. The pattern
                            // list is not read from the script.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    }
                                    else {
                                        logger.fatal("No valid input file specified for RemovePatterns; please provide an input file.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                }
                                else {
                                    logger.fatal("No valid input file specified for RemovePatterns; please provide an input file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                inputFile = nameThesaurus;
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid output file specified for RemovePatterns; please provide an output file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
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

                            currentTask = "Removing Patterns";
                            inputFileCount = 1;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            pspu.removePatterns(inputFile.getPath(), outputFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
					//number separator here
                        if (childElement.getNodeName().equals("NumberSeparator") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Number Separator...");

                            File inputFile = null;
                            // A name thesaurus set earlier overrides inputThesaurus here as well.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    } else {
                                        logger.fatal("No valid input file specified for NumberSeparator; please provide an input file to use.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                } else {
                                    logger.fatal("No valid input file specified for NumberSeparator; please provide an input file to use.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            } else {
                                inputFile = nameThesaurus;
                            }

                            // Separated number entries go to this second file. It and
                            // outputThesaurus are both required.
                            File numberList = null;
                            if (childElement.hasAttribute("outputNumberThesaurus")) {
                                String value = childElement.getAttributeNode("outputNumberThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    numberList = new File(value);
                                } else {
                                    logger.fatal("No valid output number thesaurus specified for NumberSeparator; please provide an output number thesaurus.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            } else {
                                logger.fatal("No valid output number thesaurus specified for NumberSeparator; please provide an output number thesaurus.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                } else {
                                    logger.fatal("No valid output thesaurus specified for NumberSeparator; please provide a output thesaurus.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            } else {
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

                            currentTask = "Separating Numbers:" + inputFile.getName();
                            inputFileCount = 1;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            File rulesFile = new File(Vars.etc + "namedEntity" + File.separator + "rules.aef");
                            pspu.separateNumbers(inputFile.getPath(), outputFile.getPath(), numberList.getPath(), rulesFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("NameResolution") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Name Resolution...");

                            File inputFile = null;
                            // A name thesaurus set earlier overrides inputThesaurus.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    }
                                    else {
                                        logger.fatal("No valid input file specified for NameResolution; please provide an input file.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                }
                                else {
                                    logger.fatal("No valid input file specified for NameResolution; please provide an input file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                inputFile = nameThesaurus;
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid output file specified for NameResolution; please provide an output file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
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

                            currentTask = "Resolving Names";
                            inputFileCount = 1;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            pspu.nameResolution(inputFile.getPath(), outputFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("PrefixRemoval") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Prefix Removal...");

                            File inputFile = null;
                            // A name thesaurus set earlier overrides inputThesaurus.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    }
                                    else {
                                        logger.fatal("No valid input file specified for PrefixRemoval; please provide an input file.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                }
                                else {
                                    logger.fatal("No valid input file specified for PrefixRemoval; please provide an input file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                inputFile = nameThesaurus;
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid output file specified for PrefixRemoval; please provide an output file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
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

                            currentTask = "Removing Prefixes";
                            inputFileCount = 1;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            pspu.prefixRemoval(inputFile.getPath(), outputFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("SplitCompoundConcepts") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Split Compound Concepts...");

                            File inputFile = null;
                            // A name thesaurus set earlier overrides inputThesaurus.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    }
                                    else {
                                        logger.fatal("No valid input file specified for SplitCompoundConcepts; please provide an input file.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                }
                                else {
                                    logger.fatal("No valid input file specified for SplitCompoundConcepts; please provide an input file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                inputFile = nameThesaurus;
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid output file specified for SplitCompoundConcepts; please provide an output file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid output file specified for SplitCompoundConcepts; please provide an output file.");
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

                            currentTask = "Splitting Compound Concepts";
                            inputFileCount = 1;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            pspu.splitConcepts(inputFile.getPath(), outputFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("NameThesaurusRevision") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Name Thesaurus Revision...");

                            File inputFile = null;
                            // This is the opposite precedence from the single-step commands. A
                            // non-blank inputThesaurus attribute wins, and the name thesaurus is
                            // used only when that attribute is missing or blank.
                            if (nameThesaurus != null && (!childElement.hasAttribute("inputThesaurus") || childElement.getAttributeNode("inputThesaurus").getValue().trim().isEmpty())) {
                                inputFile = nameThesaurus;
                            }
                            else if (childElement.hasAttribute("inputThesaurus")) {
                                String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    inputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid input file specified for NameThesaurusRevision; please provide an input file to use.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid input file specified for NameThesaurusRevision; please provide an input file to use.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid output thesaurus specified for NameThesaurusRevision; please provide a output thesaurus.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid output thesaurus specified for NameThesaurusRevision; please provide a output thesaurus.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // The delete thesaurus is required. It feeds the thesaurus-as-delete
                            // stage of the pipeline below.
                            File deleteThesaurus = null;
                            if (childElement.hasAttribute("deleteThesaurus")) {
                                String value = childElement.getAttributeNode("deleteThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    deleteThesaurus = new File(value);
                                }
                                else {
                                    logger.fatal("No valid delete thesaurus specified for NameThesaurusRevision; please provide a delete thesaurus.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid delete thesaurus specified for NameThesaurusRevision; please provide a delete thesaurus.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputAttributesFile = null;
                            if (childElement.hasAttribute("outputAttributesFile")) {
                                String value = childElement.getAttributeNode("outputAttributesFile").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputAttributesFile = new File(value);
                                }
                                else {
                                    String name = outputFile.getName();
                                    if (name.lastIndexOf('.') != -1) {
                                        name = name.substring(0, name.lastIndexOf('.'));
                                    }
                                    name = name + "_attributes.csv";
                                    outputAttributesFile = new File(outputFile.getParentFile(), name);
                                }
                            }
                            else {
                                String name = outputFile.getName();
                                if (name.lastIndexOf('.') != -1) {
                                    name = name.substring(0, name.lastIndexOf('.'));
                                }
                                name = name + "_attributes.csv";
                                outputAttributesFile = new File(outputFile.getParentFile(), name);
                            }

                            File outputNumberThesaurus = null;
                            if (childElement.hasAttribute("outputNumberThesaurus")) {
                                String value = childElement.getAttributeNode("outputNumberThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputNumberThesaurus = new File(value);
                                }
                                else {
                                    // A blank outputNumberThesaurus is treated as absent and gets
                                    // the default name below.
                                    String name = outputFile.getName();
                                    if (name.lastIndexOf('.') != -1) {
                                        name = name.substring(0, name.lastIndexOf('.'));
                                    }
                                    name = name + "_numberThesaurus.csv";
                                    outputNumberThesaurus = new File(outputFile.getParentFile(), name);
                                }
                            }
                            else {
                                // The default sits beside the output. names.csv gives
                                // names_numberThesaurus.csv, and names gives
                                // names_numberThesaurus.csv.
                                String name = outputFile.getName();
                                if (name.lastIndexOf('.') != -1) {
                                    name = name.substring(0, name.lastIndexOf('.'));
                                }
                                name = name + "_numberThesaurus.csv";
                                outputNumberThesaurus = new File(outputFile.getParentFile(), name);
                            }

                            // The scratch folder tempWorkspace/NameThesaurusDelete is wiped and
                            // recreated on every run, so files left over from an earlier revision
                            // never feed into this one. Two runs that share a tempWorkspace must
                            // not overlap, or one will delete the other's intermediate files.
                            File tempWorkDir = new File(tempWorkspace, "NameThesaurusDelete");
                            if (tempWorkDir.exists()) {
                                deleteDir(tempWorkDir);
                            }
                            tempWorkDir.mkdirs();

                            inputFileCount = 12;
                            // numSteps is 10, one per pspu stage call below.
                            numSteps = 10;

                            File outputDirectory = outputFile.getParentFile();
                            if (!outputDirectory.exists()) {
                                outputDirectory.mkdirs();
                            }

                            // Ten stages run in a fixed order, each reading the previous stage's
                            // file in tempWorkDir: remove numbers, apply the noise-word delete
                            // list, thesaurus as delete, derole, front/back rules, remove
                            // patterns, separate numbers, resolve names, remove prefixes, split
                            // compounds. Only the last stage writes outputFile. Reordering the
                            // stages changes what each one sees.
                            File removeNumberConceptOutput = new File(tempWorkDir, "removeNumberThesaurus.csv");
                            currentTask = "Name Thesaurus Revision:Remove Numbers From Concept List";
                            pspu.removeNumbersFromConceptList(inputFile.getPath(), removeNumberConceptOutput.getPath());


                            File deleteListOutput = new File(tempWorkDir, "applyDeleteListThesaurus.csv");
                            // The noise-word list comes from Vars.etc, not from the script. The
                            // call uses the overload with a trailing true.
                            File noiseWords = new File(Vars.etc + "namedEntity" + File.separator + "namedEntityDelete.aef");
                            currentTask = "Name Thesaurus Revision:Apply Delete List to Concept List";
                            pspu.applyDeleteListToConceptList(noiseWords.getPath(), removeNumberConceptOutput.getPath(), deleteListOutput.getPath(), true);

                            File deleteThesaurusOutput = new File(tempWorkDir, "deleteThesaurus.csv");
                            currentTask = "Name Thesaurus Revision:Applying Thesaurus As Delete List";
                            pspu.thesaurusAsDelete(deleteListOutput.getPath(), deleteThesaurusOutput.getPath(), deleteThesaurus.getPath());

                            File deroleOutput = new File(tempWorkDir, "deroleThesaurus.csv");
                            File rolesFile = new File(Vars.etc + "namedEntity" + File.separator + "roles.aef");
                            currentTask = "Name Thesaurus Revision:Derole Thesaurus";
                            // Only the scratch folder is registered, and only from the derole
                            // stage on. The folder of outputFile is not added to outputDirectories
                            // by this command.
                            outputDirectories.add(new DateFolder(tempWorkDir, startTime));
                            // The attributes file is written to outputAttributesFile, outside
                            // tempWorkDir, so it survives the next wipe.
                            pspu.derole(deleteThesaurusOutput.getPath(), deroleOutput.getPath(), outputAttributesFile.getPath(), rolesFile.getPath());

                            File frontBackOutput = new File(tempWorkDir, "frontBackThesaurus.csv");
                            File rulesFile = new File(Vars.etc + "namedEntity" + File.separator + "rules.aef");
                            currentTask = "Name Thesaurus Revision:Applying Rules";
                            pspu.applyRules(deroleOutput.getPath(), frontBackOutput.getPath(), rulesFile.getPath());

                            File patternStripOutput = new File(tempWorkDir, "patternStripThesaurus.csv");
                            currentTask = "Name Thesaurus Revision:Removing Patterns";
                            pspu.removePatterns(frontBackOutput.getPath(), patternStripOutput.getPath());

                            currentTask = "Name Thesaurus Revision:Separating Numbers";
                            File numberSeparatorOutput = new File(tempWorkDir, "numberSeparateThesaurus.csv");
                            // Number entries split off here go to outputNumberThesaurus. rulesFile
                            // is the same one passed to applyRules.
                            pspu.separateNumbers(patternStripOutput.getPath(), numberSeparatorOutput.getPath(), outputNumberThesaurus.getPath(), rulesFile.getPath());

                            currentTask = "Name Thesaurus Revision:Resolving Names";
                            File nameResolutionOutput = new File(tempWorkDir, "nameResolutionThesaurus.csv");
                            pspu.nameResolution(numberSeparatorOutput.getPath(), nameResolutionOutput.getPath());

                            currentTask = "Name Thesaurus Revision:Removing Prefixes";
                            File prefixRemoveOutput = new File(tempWorkDir, "prefixRemoveThesaurus.csv");
                            pspu.prefixRemoval(nameResolutionOutput.getPath(), prefixRemoveOutput.getPath());

                            currentTask = "Name Thesaurus Revision:Splitting Compound Prefixes";
                            pspu.splitConcepts(prefixRemoveOutput.getPath(), outputFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        //END NAMED ENTITY SKELETON

                        if (childElement.getNodeName().equals("MasterThesaurusMerge") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Master Thesaurus Merge...");

                            File original = null;
                            File change = null;
                            File outputThes = null;
                            String rename = null;

                            // An explicit originalThesaurus wins, and generatedThesaurus is used
                            // only when the attribute is absent. changeThesaurus and
                            // outputThesaurus are required.
                            if (childElement.hasAttribute("originalThesaurus")) {
                                original = new File(childElement.getAttributeNode("originalThesaurus").getValue());
                            }

                            if (childElement.hasAttribute("changeThesaurus")) {
                                change = new File(childElement.getAttributeNode("changeThesaurus").getValue());
                            }

                            if (childElement.hasAttribute("outputThesaurus")) {
                                outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue());
                            }

                            if (original == null && generatedThesaurus == null) {
                                logger.fatal("Please ensure that the MasterThesaurusMerge tag has a valid originalThesaurus attribute.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            else if (original == null && generatedThesaurus != null) {
                                original = generatedThesaurus;
                            }

                            if (change == null) {
                                logger.fatal("Please ensure that the MasterThesaurusMerge tag has a valid changeThesaurus attribute.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (outputThes == null) {
                                logger.fatal("Please ensure that the MasterThesaurusMerge tag has a valid outputThesaurus attribute.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // Only original and change are checked to be regular files. The output
                            // file is not checked.
                            if (!original.isFile()) {
                                logger.fatal("originalThesaurus attribute does not point to a valid file.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (!change.isFile()) {
                                logger.fatal("changeThesaurus attribute does not point to a valid file.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // This step does not reset inputFileCount and does not register an
                            // output folder.
                            currentTask = "Merging Master Thesauri";
                            pspu.masterThesaurusMerge(original, change, outputThes);

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("ConvertUTFEntriesToASCIIEntries") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Convert UTF Entries to ASCII Entries...");

                            File inputThes = null;
                            File outputThes = null;
                            File unconvertThes = null;

                            // All paths are trimmed. The input may fall back to
                            // generatedThesaurus, but the output and unconverted-entries files are
                            // both required.
                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThes = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }

                            if (childElement.hasAttribute("outputThesaurus")) {
                                outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
                            }

                            if (childElement.hasAttribute("unconvertedEntriesThesaurus")) {
                                unconvertThes = new File(childElement.getAttributeNode("unconvertedEntriesThesaurus").getValue().trim());
                            }

                            if (inputThes == null && generatedThesaurus == null) {
                                logger.fatal("Please provide an input thesaurus for UTFToASCII Conversion.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            else if (inputThes == null && generatedThesaurus != null) {
                                inputThes = generatedThesaurus;
                            }

                            if (outputThes == null) {
                                logger.fatal("Please provide an output thesaurus for UTFToASCII Conversion.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            if (unconvertThes == null) {
                                logger.fatal("Please provide an unconverted entries thesaurus for UTFToASCII Conversion.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // Only the input is checked to be a regular file. The two output files
                            // are created by the conversion.
                            if (!inputThes.isFile()) {
                                logger
                                        .fatal("Specified input thesaurus is not a valid file; please select a valid input thesaurus for UTFToASCII Conversion.");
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

                        if (childElement.getNodeName().equals("CloseNameApproximation") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Closeness of Names Approximation...");

                            File inputThes = null;
                            File outputThes = null;
                            int threshold = 0;

                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThes = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }

                            if (childElement.hasAttribute("outputThesaurus")) {
                                outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
                            }

                            if (childElement.hasAttribute("nameDistanceThreshold")) {
                                // The threshold must parse as an int and lie in 1..100 inclusive.
                                // " 50 " passes after the trim, while 0, 101 and 50.5 all exit.
                                // The attribute itself is required.
                                String value = childElement.getAttributeNode("nameDistanceThreshold").getValue().trim();

                                try {
                                    threshold = Integer.parseInt(value);
                                }
                                catch (NumberFormatException nfe) {
                                    logger.fatal("Please provide a valid integer for the nameDistanceThreshold.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }

                                if ((threshold <= 0) || (threshold > 100)) {
                                    logger.fatal("Please provide a value of 1-100 for the nameDistanceThreshold.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("Please provide a value of 1-100 for the nameDistanceThreshold");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (inputThes == null && generatedThesaurus == null) {
                                logger.fatal("Please provide an input thesaurus for CloseNameApproxmiation.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            else if (inputThes == null && generatedThesaurus != null) {
                                inputThes = generatedThesaurus;
                            }

                            if (outputThes == null) {
                                logger.fatal("Please provide an output thesaurus for CloseNameApproximation");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (!inputThes.isFile()) {
                                logger
                                        .fatal("Specified input thesaurus is not a valid file; please select a valid input thesaurus for CloseNameApproxmiation.");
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

                        if (childElement.getNodeName().equals("DateRemoval") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Date Removal...");

                            File inputThes = null;
                            File outputThes = null;
                            File removedEntriesThes = null;

                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThes = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }

                            if (childElement.hasAttribute("outputThesaurus")) {
                                outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
                            }

                            if (childElement.hasAttribute("removedEntriesThesaurus")) {
                                removedEntriesThes = new File(childElement.getAttributeNode("removedEntriesThesaurus").getValue()
                                        .trim());
                            }

                            if (inputThes == null && generatedThesaurus == null) {
                                logger.fatal("Please provide an input thesaurus for DateRemoval.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            else if (inputThes == null && generatedThesaurus != null) {
                                inputThes = generatedThesaurus;
                            }

                            if (outputThes == null) {
                                logger.fatal("Please provide an output thesaurus for DateRemoval.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // Without removedEntriesThesaurus, the removed entries go beside the
                            // output: out.csv gives out_removedEntries.csv.
                            if (removedEntriesThes == null) {
                                String name = outputThes.getName();
                                if (name.lastIndexOf('.') != -1) {
                                    name = name.substring(0, name.lastIndexOf('.'));
                                }
                                name = name + "_removedEntries.csv";
                                removedEntriesThes = new File(outputThes.getParentFile(), name);
                            }

                            inputFileCount = 2;

                            currentTask = "Removing Date Entries";
                            outputDirectories.add(new DateFolder(outputThes.getParentFile(), startTime));
                            pspu.dateRemoval(inputThes.getPath(), outputThes.getPath(), removedEntriesThes.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("ExtractThesaurusAttributes") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Extract Thesaurus Attributes...");

                            File inputThes = null;
                            File outputDir = null;

                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThes = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }

                            if (inputThes == null && generatedThesaurus == null) {
                                logger.fatal("Please provide a valid input thesaurus for Extract Thesaurus Attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            else if (inputThes == null && generatedThesaurus != null) {
                                inputThes = generatedThesaurus;
                            }

                            // Unlike most steps, this one requires an explicit outputDirectory. It
                            // creates the folder if it is missing, and failure to create it is
                            // fatal.
                            if (childElement.hasAttribute("outputDirectory")) {
                                outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
                            }
                            else {
                                logger.fatal("Please provide a valid output directory for Extract Thesaurus Attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (!inputThes.isFile()) {
                                logger.fatal("Please provide a valid input thesaurus for Extract Thesaurus Attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (!outputDir.exists() && !outputDir.mkdirs()) {
                                logger.fatal("Unable to create specified output directory for Extract Thesaurus Attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            inputFileCount = 7;

                            outputDirectories.add(new DateFolder(outputDir, startTime));
                            pspu.extractThesAttributes(inputThes.getPath(), outputDir.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("IdentifyBadCharacters") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Identify Bad Characters...");

                            File inputThes = null;
                            File outputThes = null;

                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThes = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }

                            if (inputThes == null && generatedThesaurus == null) {
                                logger.fatal("Please provide a valid input thesaurus for Identify Bad Characters.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            else if (inputThes == null && generatedThesaurus != null) {
                                inputThes = generatedThesaurus;
                            }

                            if (childElement.hasAttribute("outputThesaurus")) {
                                outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
                            }
                            else {
                                logger.fatal("Please provide a valid output thesaurus for Identify Bad Characters.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (!inputThes.isFile()) {
                                logger.fatal("Please provide a valid input thesaurus for Identify Bad Characters.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // The output's parent folder must already exist or be creatable; a
                            // failed mkdirs is fatal.
                            if (!outputThes.getParentFile().exists() && !outputThes.getParentFile().mkdirs()) {
                                logger.fatal("Unable to create output directory for Bad Character Identification.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            inputFileCount = 1;

                            currentTask = "Identify Bad Characters";
                            outputDirectories.add(new DateFolder(outputThes.getParentFile(), startTime));
                            pspu.identifyBadCharacters(inputThes.getPath(), outputThes.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("InferKinshipLinks") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Infer Kinship Links...");

                            File inputDir = null;
                            File outputDir = null;

                            if (childElement.hasAttribute("inputDirectory")) {
                                inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue().trim());
                            }
                            if (childElement.hasAttribute("outputDirectory")) {
                                outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
                            }

                            // When metaNetworkDirectory is non-empty it replaces any
                            // inputDirectory attribute. The attribute is used only while no step
                            // has set a meta network folder.
                            if (inputDir == null && metaNetworkDirectory.isEmpty()) {
                                logger.error("Please provide an input directory containing meta network files or generate meta networks during the script.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            else if (!metaNetworkDirectory.isEmpty()) {
                                inputDir= new File(metaNetworkDirectory);
                            }

                            if (!inputDir.isDirectory()) {
                                logger.error("Directory \""+inputDir.getPath()+"\" is not a valid directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // Without an outputDirectory attribute, the output goes to
                            // outputDirectory(childElement).
                            if (outputDir == null) {
                                outputDir = new File(outputDirectory(childElement));
                            }

                            if (!outputDir.exists() && !outputDir.mkdirs()) {
                                logger.error("Unable to create directory \""+outputDir.getPath()+".\"");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            inputFileCount = 0;
                            // Only names ending in .xml, in any case, are listed. A.XML counts and
                            // notes.txt does not. The filter looks at names only, so a subfolder
                            // named data.xml is listed too.
                            File[] files = inputDir.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String fName) {
                                    return fName.toLowerCase().endsWith(".xml");
                                }
                            });

                            if (files == null || files.length == 0) {
                                logger.error("Directory \""+inputDir.getPath()+"\" contains no valid .xml files.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // inputFileCount ends equal to files.length.
                            for (int x=0; x<files.length; x++) {
                                inputFileCount++;
                            }

                            currentTask = "Inferring Kinship Links";

                            outputDirectories.add(new DateFolder(outputDir, startTime));
                            pspu.inferKinshipLinks(inputDir.getPath(), outputDir.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        // Runs for every element child, after the named commands above, whether or
                        // not one of them matched.
                        anywhereCommand(childElement);

                        // Logs the attribute text as written in the script. Where a command
                        // redirected its output to the userDirectory field, the folder actually
                        // used can differ from this.
                        Attr attr = childElement.getAttributeNode("outputDirectory");
                        if (attr != null) {
                            logger.info("Wrote output to " + attr.getValue());
                        }

                        //add the command information to a String buffer to output at the end of the log file.
                        stepsBuffer.append(n.getNodeName()).append('/').append(childElement.getNodeName());
                        // Each processed element appends parent/command, then ,name=value for each
                        // attribute, then "::". For example, an AddAlias element with
                        // aliasFile=a.csv and nodeType=agent appends
                        // PostProcessing/AddAlias,aliasFile=a.csv,nodeType=agent::. NamedNodeMap
                        // keeps no particular order, so attributes may appear in a different order
                        // than in the script.
                        NamedNodeMap attribs = childElement.getAttributes();
                        for (int j = 0; j < attribs.getLength(); j++) {
                            stepsBuffer.append(',').append(attribs.item(j).getNodeName()).append('=').append(attribs.item(j).getNodeValue());
                        }
                        stepsBuffer.append("::");
                    }
                    // Runs after every child node, element or not. So outputDirectories only ever
                    // holds the folders registered by the command handled in this iteration, apart
                    // from the early-return union commands above.
                    outputDirectories.clear();
                }  
            }
        }
        // Reached when every child was processed, when the task was cancelled, or when the
        // document has no PostProcessing element. A caller cannot tell these cases apart from the
        // return value alone.
        return null;
    }

}
