/*
 * Wraps each text-processing step as a method that fills a Command with a fully qualified class
 * name, an argument array, a classpath string and an operation label, then calls runCommand on it.
 * The constructor builds one base classpath from Vars.lib. Methods either reuse that classpath or
 * append more jars joined with File.pathSeparator. The steps do not call each other, except that
 * featureExtraction can chain a second command over its own output. Ordering between steps is left
 * to the caller, and several methods read fixed file names such as union.csv or unionPOS.csv from
 * the folder they are given.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.AllToConsoleConfigurator;
import edu.cmu.casos.script.ScriptRunHelper.Command;

import java.io.File;

import org.apache.log4j.Logger;

public class ProcessingUtilities {

	private static final Logger logger = Logger.getLogger(ProcessingUtilities.class);


	/**
	 * Base classpath, built once in the constructor from Vars.lib. Methods that extend it read
	 * Vars.lib again at call time, so if Vars.lib changes after construction, the base entries and
	 * the appended entries point to different folders.
	 */
	String jarFile, heapSize;

	public ProcessingUtilities() {
		heapSize = Vars.heapSize;
		// Vars.lib is prepended with no separator, so it must already end in one. With Vars.lib
		// "lib/" on Unix this yields "lib/opencsv-2.2.jar:lib/am3.jar", with ';' in place of ':'
		// on Windows.
		jarFile = Vars.lib + "opencsv-2.2.jar" + File.pathSeparator;
		jarFile += Vars.lib + "am3.jar";
	}

	public void anaphora(String input, String output) {
		String clazz = "edu.cmu.casos.automap.Anaphora";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output};
		command.libs = jarFile;
		command.operationName = "anaphora";
		command.runCommand();
	}

	/**
	 * The called class receives only strings, so the search length is sent as its decimal text: 5
	 * becomes the argument "5".
	 */
	public void keyWordInContext(String input,String output, int searchLength){
		String clazz = "edu.cmu.casos.automap.KeyWordInContext";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output, Integer.toString(searchLength)};
		command.libs = jarFile;
		command.operationName = "keyWordInContext";
		command.runCommand();
	}

	public void unionKeyWordInContext(String input,String output){
		String libs = jarFile;
		String clazz = "edu.cmu.casos.automap.UnionKeyWordInContext";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output};
		command.libs = libs;
		command.operationName = "unionKeyWordInContext";
		command.runCommand();
	}

	public void posAttributes(String input, String output) {
		String clazz = "edu.cmu.casos.automap.PosToAttribute";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output};
		command.libs = jarFile;
		command.operationName = "posAttributes";
		command.runCommand();
	}

	public void positiveThesauri(String input, String output){
		String clazz = "edu.cmu.casos.automap.PositiveThesauri";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output};
		command.libs = jarFile;
		command.operationName = "positiveThesauri";
		command.runCommand();
	}

	public void wordList(String input, String output) {
		String clazz = "edu.cmu.casos.automap.WordList";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output};
		command.libs = jarFile;
		command.operationName = "wordList";
		command.runCommand();
	}

	/**
	 * Runs ExtractNumerics from input into output. Only when createUnion is true, a second command
	 * then gathers that output folder into a single union CSV, reading whatever the first step
	 * left in output.
	 */
	public void featureExtraction(String input, String output, boolean createUnion){
		String clazz = "edu.cmu.casos.automap.ExtractNumerics";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output};
		command.libs = jarFile;
		command.operationName = "featureExtraction";
		command.runCommand();

		if (createUnion){
			// The union file lives in a union subfolder of output: output "out" gives
			// "out/union/union.csv" on Unix. mkdirs is tried only when that folder is absent.
			File unionDir = new File(new File(output), "union");
			if (!unionDir.exists()) {
				// If the folder cannot be created, the whole JVM exits with status 1 instead of
				// returning, so callers get no chance to recover.
				if (!unionDir.mkdirs()) {
					System.err.println("Error: Unable to create union directory.");
					System.exit(1);
				}
			}
			File unionFile = new File(unionDir, "union" + ".csv");
			clazz = "edu.cmu.casos.automap.FolderToFile";
			// A fresh Command carries the second step, with output as the source folder and the
			// union file path as the target.
			command = new Command();
			command.clazz = clazz;
			command.args = new String[] {output, unionFile.getPath()};
			command.libs = jarFile;
			command.runCommand();
		}
	}

	/**
	 * Builds its own classpath instead of extending jarFile, so opencsv-2.2.jar is not on it. The
	 * trailing separator after sptoolkit.jar is what joins it to am3gui.jar.
	 */
	public void namedEntity(String input, String output) {
		// Modify classpath for named entities
		String allLibs = Vars.lib + "am3.jar";
		allLibs += File.pathSeparator + Vars.lib + "sptoolkit.jar" + File.pathSeparator;
		// Like the other entries, am3gui.jar is looked up under Vars.lib.
		allLibs += Vars.lib + "am3gui.jar";

		String clazz = "edu.cmu.casos.automap.NamedEntity";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output};
		command.libs = allLibs;
		command.operationName = "namedEntity";
		command.runCommand();

	}

	public void unionNamedEntities(String input, String output){
		String libs = jarFile;
		String clazz = "edu.cmu.casos.automap.UnionNamedEntities";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output};
		command.libs = libs;
		command.operationName = "unionNamedEntities";
		command.runCommand();
	}


	/**
	 * posType and saveText are forwarded untouched. The third argument points the tagger at the
	 * POS folder under Vars.etc, which, like Vars.lib, is concatenated without a separator and
	 * must end in one.
	 */
	public void posProcessing(String input, String output, String posType, String saveText) {

		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "sptoolkit.jar";

		String clazz = "edu.cmu.casos.automap.PosTagger";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output, Vars.etc + "POS", posType, saveText};
		command.libs = libs;
		command.operationName = "posProcessing";
		command.runCommand();
	}

	/**
	 * Uses the same base-plus-sptoolkit classpath as posProcessing, with only input and output as
	 * arguments.
	 */
	public void posUnion(String input, String output) {
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "sptoolkit.jar";

		String clazz = "edu.cmu.casos.automap.UnionPOS";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output};
		command.libs = libs;
		command.operationName = "posUnion";
		command.runCommand();
	}


	/**
	 * type is forwarded as the third argument without any checking.
	 */
	public void conceptList(String input, String output, String type) {

		String clazz = "edu.cmu.casos.automap.ConceptList";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output, type};
		command.libs = jarFile;
		command.operationName = "conceptList";
		command.runCommand();
	}

	/**
	 * Runs GenerateMetaNetwork with three arguments. semanticnet and metanet call the same class
	 * with five arguments and a longer classpath.
	 */
	public void conceptNetwork(String conceptList, String properties_dir, String output) {

		String libPath = Vars.lib;

		String libs = jarFile + File.pathSeparator ;
		libs +=	libPath + "ora.jar" + File.pathSeparator ;
		libs +=	libPath + "opencsv-2.2.jar" + File.pathSeparator ;
		libs += libPath + "jdom-1.1.jar" + File.pathSeparator ;
		libs += libPath + "xml-writer.jar";


		String clazz = "edu.cmu.casos.automap.GenerateMetaNetwork";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {conceptList, properties_dir, output};
		command.libs = libs;
		command.operationName = "conceptNetwork";
		command.runCommand();
	}

	public void keepConcepts(String input, String output, String keepList) {

		String clazz = "edu.cmu.casos.automap.KeepConcepts";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output, keepList};
		command.libs = jarFile;
		command.operationName = "keepConcepts";
		command.runCommand();
	}


	public void metanetText(String input, String output, String thesaurus) {

		String clazz = "edu.cmu.casos.automap.General";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output, thesaurus};
		command.libs = jarFile;
		command.operationName = "metanetText";
		command.runCommand();
	}


	/**
	 * windowSize becomes its decimal text. directional, reset and textDirection are forwarded as
	 * given, in that order, after input and output.
	 */
	public void semanticlist(String input, String output, int windowSize, String directional, String reset, String textDirection) {

		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "sptoolkit.jar";

		String clazz = "edu.cmu.casos.automap.SemanticList";

		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output, Integer.toString(windowSize), directional, reset, textDirection};
		command.libs = libs;
		command.operationName = "semanticlist";
		command.runCommand();
	}

	/**
	 * reduced becomes "true" or "false" through string concatenation. The classpath adds the jide,
	 * xmlbeans, xml-apis and xerces jars that conceptNetwork does not include.
	 */
	public void semanticnet(String conceptList, String semanticList, String properties_dir, String output, boolean reduced) {
		String libPath = Vars.lib;

		String libs = jarFile + File.pathSeparator;
		libs +=	libPath + "ora.jar" + File.pathSeparator;
		libs +=	libPath + "jide-oss-3.0.2.jar" + File.pathSeparator;
		libs += libPath + "jdom-1.1.jar" + File.pathSeparator;
		libs += libPath + "xml-writer.jar"+ File.pathSeparator;
		libs += libPath + "xmlbeans-2.3.0.jar" + File.pathSeparator;
		libs += libPath + "xml-apis.jar" + File.pathSeparator;
		libs += libPath + "xercesImpl-2.7.1.jar";


		String clazz = "edu.cmu.casos.automap.GenerateMetaNetwork";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {conceptList, semanticList, properties_dir, output, reduced+""};
		command.libs = libs;
		command.operationName = "semanticnet";
		command.runCommand();
	}


	/**
	 * The literal "meta" is always sent as the fourth argument, after the thesaurus, the concept
	 * list folder and the output folder.
	 */
	public void metalist(String thesaurus, String conceptListDir,String outputDir) {
		String clazz = "edu.cmu.casos.automap.AddMeta";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {thesaurus, conceptListDir, outputDir, "meta"};
		command.libs = jarFile;
		command.operationName = "metalist";
		command.runCommand();
	}

	/**
	 * Same class, classpath and argument layout as semanticnet, with the meta list in place of the
	 * concept list.
	 */
	public void metanet(String metaList, String semanticList, String properties_dir, String output, boolean reduced) {
		String libPath = Vars.lib;

		String libs = jarFile + File.pathSeparator;
		libs +=	libPath + "ora.jar" + File.pathSeparator;
		libs +=	libPath + "jide-oss-3.0.2.jar" + File.pathSeparator;
		libs += libPath + "jdom-1.1.jar" + File.pathSeparator;
		libs += libPath + "xml-writer.jar"+ File.pathSeparator;
		libs += libPath + "xmlbeans-2.3.0.jar" + File.pathSeparator;
		libs += libPath + "xml-apis.jar" + File.pathSeparator;
		libs += libPath + "xercesImpl-2.7.1.jar";


		String clazz = "edu.cmu.casos.automap.GenerateMetaNetwork";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {metaList, semanticList, properties_dir, output, reduced+""};
		command.libs = libs;
		command.operationName = "metanet";
		command.runCommand();
	}

	public void unionconcept(String inputDirectory, String outputDirectory){
		String libs = jarFile;
		String clazz = "edu.cmu.casos.automap.UnionConcepts";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {inputDirectory, outputDirectory};
		command.libs = libs;
		command.operationName = "unionconcept";
		command.runCommand();
	}

	public void properties(String input, String output) {
		String clazz = "edu.cmu.casos.automap.Properties";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output};
		command.libs = jarFile;
		command.operationName = "properties";
		command.runCommand();
	}

	/**
	 * All window settings arrive already as strings. They are forwarded unchecked in the order
	 * input, output, windowSize, direction, windowReset, steps.
	 */
	public void augmentProperties(String input, String output, String windowSize, String direction, String windowReset, String steps){
		String clazz = "edu.cmu.casos.automap.AugmentProperties";
		Command command = new Command();
		command.clazz = clazz;
		command.args =  new String[] {input,output, windowSize, direction, windowReset, steps};
		command.libs = jarFile;
		command.operationName = "augmentProperties";
		command.runCommand();
	}

	public void lowerCaseConcept(String input, String output) {
		String clazz = "edu.cmu.casos.automap.LowercaseConcepts";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output};
		command.libs = jarFile;
		command.operationName = "lowerCaseConcept";
		command.runCommand();
	}

	// Lowercase concepts, but leave exceptions off the list in their original form.
	public void lowerCaseConcept(String input, String output, String exceptionListLocation) {
		String clazz = "edu.cmu.casos.automap.LowercaseConcepts";
		Command command = new Command();
		command.clazz = clazz;
		// The exception list location is sent as a third argument, which the two-argument overload
		// leaves out.
		command.args = new String[] {input, output, exceptionListLocation};
		command.libs = jarFile;
		command.runCommand();
	}

	public void upperCaseConcept(String input, String output) {
		String clazz = "edu.cmu.casos.automap.UppercaseConcepts";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output};
		command.libs = jarFile;
		command.operationName = "upperCaseConcept";
		command.runCommand();
	}

	public void bigramtext(String input, String output, String ngram){
		String clazz = "edu.cmu.casos.automap.BigramText";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output, ngram};
		command.libs = jarFile;
		command.operationName = "bigramtext";
		command.runCommand();
	}

	/**
	 * This classpath uses jide-oss-2.0.3.jar, while semanticnet and metanet use
	 * jide-oss-3.0.2.jar, and it does not include xml-apis.jar.
	 */
	public void attributesToProperties(String input, String output) {

		String libPath = Vars.lib;

		String libs = jarFile + File.pathSeparator;
		libs +=	libPath + "ora.jar" + File.pathSeparator ;
		libs += libPath + "jdom-1.1.jar" + File.pathSeparator ;
		libs += libPath + "xml-writer.jar" + File.pathSeparator;
		libs += libPath + "xmlbeans-2.3.0.jar" + File.pathSeparator ;
		libs += libPath + "jide-oss-2.0.3.jar" + File.pathSeparator;
		libs += libPath + "xercesImpl-2.7.1.jar";

		String clazz = "edu.cmu.casos.automap.AttributesToProps";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output};
		command.libs = libs;
		command.operationName = "attributesToProperties";
		command.runCommand();
	}

	public void merge(String input1, String input2, String output) {
		String clazz = "edu.cmu.casos.automap.Merge";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input1, input2, output};
		command.libs = jarFile;
		command.operationName = "merge";
		command.runCommand();
	}

	/**
	 * thresh is sent as decimal text, so 10 becomes "10".
	 */
	public void threshold(String input, String output, int thresh){

		String clazz = "edu.cmu.casos.automap.Threshold";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output, Integer.toString(thresh)};
		command.libs = jarFile;
		command.operationName = "threshold";
		command.runCommand();
	}

	/**
	 * Passes the CRF folder under Vars.etc as the third argument, alongside the crf, trove, colt
	 * and LBFGS jars.
	 */
	public void crfSuggestion(String input, String output){
		String libPath = Vars.lib;

		String libs = jarFile + File.pathSeparator ;
		libs += libPath + "crf.jar" + File.pathSeparator;
		libs += libPath + "trove.jar"+ File.pathSeparator;
		libs += libPath + "colt.jar"+ File.pathSeparator;
		libs += libPath + "LBFGS.jar";

		String crfDir = Vars.etc + "CRF";

		String clazz = "edu.cmu.casos.automap.CRFSuggestion";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output, crfDir};
		command.libs = libs;
		command.operationName = "crfSuggestion";
		command.runCommand();
	}



	/**
	 * Runs a class outside the automap package with the same CRF folder as crfSuggestion. Its
	 * operationName is "suggestMetaNetThes", not the method name.
	 */
	public void suggestNGramThes(String input, String output){
		String libPath = Vars.lib;

		String libs = jarFile + File.pathSeparator ;
		libs += libPath + "rex.jar" + File.pathSeparator ;
		libs += libPath + "iitb2.jar" + File.pathSeparator;
		libs += libPath + "colt.jar" + File.pathSeparator ;
		libs += libPath + "LBFGS.jar"+ File.pathSeparator ;
		libs += libPath + "trove.jar" ;

		String crfDir = Vars.etc + "CRF";

		String clazz = "edu.cmu.casos.rex.InferenceEngineAutoMap";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {input, output, crfDir};
		command.libs = libs;
		command.operationName = "suggestMetaNetThes";
		command.runCommand();
	}

	public void actionExtraction(String inputDir, String outputDir, boolean outputTXT){

		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "am3gui.jar";

		String[] cmd = new String[8];
		String clazz = "edu.cmu.casos.automap.POSVerbExtractor";

		Command command = new Command();
		command.clazz = clazz;
		// outputTXT selects the mode string: true gives "output_txt", false gives "output_csv".
		command.args = new String[] {inputDir, outputDir, outputTXT ? "output_txt"  : "output_csv"};
		command.libs = libs;
		command.operationName = "actionExtraction";
		command.runCommand();
	}

	public void actionExtractionUnion(String inputDir, String outputDir){

		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "am3gui.jar";

		String clazz = "edu.cmu.casos.automap.ActionExtractionUnion";

		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {inputDir, outputDir};
		command.libs = libs;
		command.operationName = "actionExtractionUnion";
		command.runCommand();
	}

	public void dataExtractionThesauri(String inputDir, String outputDir){

		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "am3gui.jar";

		String clazz = "edu.cmu.casos.automap.DataExtractorToThesauri";
		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {inputDir, outputDir};
		command.libs = libs;
		command.operationName = "dataExtractionThesauri";
		command.runCommand();
	}

	public void nounExtraction( String inputDir, String outputDir, boolean union){

		String libs = jarFile;
		String clazz = "edu.cmu.casos.automap.NounExtractor";
		Command command = new Command();
		command.clazz = clazz;
		// When union is false, the third argument is an empty string rather than being left out,
		// so the array always has three entries.
		command.args = new String[] {inputDir, outputDir, union ? "union" : ""};
		command.libs = libs;
		command.operationName = "nounExtraction";
		command.runCommand();
	}

	public void depluralizedThesauri(String inputDir, String outputDir){

		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "sptoolkit.jar";

		String clazz = "edu.cmu.casos.automap.UncommonStem";

		Command command = new Command();
		command.clazz = clazz;
		// Only a folder is taken for output, and the file name is fixed here: outputDir "out"
		// writes "out/depluralizedThesaurus.csv" on Unix.
		command.args = new String[] {inputDir, outputDir + File.separator + "depluralizedThesaurus.csv"};
		command.libs = libs;
		command.operationName = "depluralizedThesauri";
		command.runCommand();
	}

	/**
	 * Expects inputDir to contain union.csv, the same file name featureExtraction gives its union
	 * output, and writes nameThesauri.csv into outputDir.
	 */
	public void nameThesauri(String inputDir, String outputDir){
		String libs = jarFile;
		String clazz = "edu.cmu.casos.automap.NameThesauri";

		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {inputDir + File.separator + "union.csv", outputDir + File.separator + "nameThesauri.csv"};
		command.libs = libs;
		command.operationName = "nameThesauri";
		command.runCommand();
	}

	/**
	 * Reads unionPOS.csv from inputDir and writes uncategorizedThesauri.csv into outputDir. Both
	 * names are fixed, so inputDir must already hold that file.
	 */
	public void uncategorizedThesauri(String inputDir, String outputDir){
		String libs = jarFile;
		String clazz = "edu.cmu.casos.automap.UncategorizedThesauri";

		Command command = new Command();
		command.clazz = clazz;
		command.args = new String[] {inputDir + File.separator + "unionPOS.csv", outputDir + File.separator + "uncategorizedThesauri.csv"};
		command.libs = libs;
		command.operationName = "uncategorizedThesauri";
		command.runCommand();
	}

	public void cleanNGram(String inputFile, String outputDir, String flag){
		String libs = jarFile;
		String clazz = "edu.cmu.casos.automap.NGram_Cleanup";

		Command command = new Command();
		command.clazz = clazz;
		// Unlike the other steps, the flag comes first in the array, ahead of the input file and
		// the fixed output file suggestedNGrams.csv.
		command.args = new String[] {flag, inputFile, outputDir + File.separator + "suggestedNGrams.csv"};
		command.libs = libs;
		command.operationName = "NGramCleanup";
		command.runCommand();
	}

	public void identifyPossibleAcronyms(String inputDir, String outputDir){
		String libs = jarFile;
		String clazz = "edu.cmu.casos.automap.PossibleAcronyms";

		Command command = new Command();
		command.clazz = clazz;
		// inputDir is passed as given, while the output is always possibleAcronyms.csv inside
		// outputDir.
		command.args = new String[] {inputDir, outputDir + File.separator + "possibleAcronyms.csv"};
		command.libs = libs;
		command.operationName = "IdentifyPossibleAcronyms";
		command.runCommand();

	}

	/**
	 * Console logging is configured before the run. crfSuggestion then runs on hard-coded Windows
	 * paths, so this entry point only works where those folders exist.
	 */
	public static void main(String[] args) {
		AllToConsoleConfigurator.configure();
		new ProcessingUtilities().crfSuggestion("C:\\Data\\somalia_P\\texts", "C:\\Data\\somalia_P\\texts_out");
	}
}
