/*
 * Shows a small always-on-top progress dialog, then builds three task scripts in turn, hands each
 * to CallScript and runs it on the calling thread, turning a directory of text files into thesauri
 * and network outputs inside the project directory. runDataToModel first prepares a fresh D2M work
 * directory under Vars.workSpace and the project thesaurus files. The first script cleans the text
 * and suggests name, deplural and n-gram thesauri. The second builds an uncategorized thesaurus
 * and merges everything into project.csv. The third writes concept lists and concept, semantic and
 * meta networks. The runScript overloads share the static preFiltered, inputDirectory and
 * countScript, so runDataToModel must set these before it calls them.
 */
package edu.cmu.casos.t2n;

import edu.cmu.casos.automap.MasterDeleteAndThesauriGenerator;
import edu.cmu.casos.automap.MasterThesaurus;
import edu.cmu.casos.gui.CallScript;
import edu.cmu.casos.gui.ProcessMenu;
import edu.cmu.casos.gui.Vars;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

public class T2NOraProgress extends JDialog {

	// Used to display progress of task to user
	private JProgressBar progressBar;

	// For displaying overall step
	private JLabel stepLine;

	// For displaying specific information on step
	private JLabel infoLine;

	// Set to true when data to model is successful
	private boolean successful;

	// If the user's text files have already been filtered, this is set to true
	private static boolean preFiltered;

	// Text directory handed to the scripts when the text is not pre-filtered
	private static String inputDirectory;

	// Number of scripts run (used to create unique .aos file names)
	private static int countScript;

	/**
	 * Fixed dialog size in pixels; the constructor applies it after pack(), so it replaces the
	 * packed size.
	 */
	private static final int WIDTH=320;

	private static final int HEIGHT=120;

	/**
	 * Shows the dialog as soon as it is built. The close button does nothing, so the dialog goes
	 * away only through a dispose() call in runDataToModel. The progress bar stays indeterminate
	 * until the first script has finished.
	 */
	public T2NOraProgress() {
		setTitle("Please wait...");
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setAlwaysOnTop(true);
		progressBar = new JProgressBar(0,100);
		progressBar.setIndeterminate(true);
		stepLine = new JLabel("Step 1 of 3");
		infoLine = new JLabel("Cleaning provided text-set.");
		successful=false;
		// countScript is static, so each new dialog restarts script numbering at 1 and overwrites
		// script files left by an earlier run in the same workspace.
		countScript = 1;

		// GroupLayout helps to lay out the GUI components.
		GroupLayout layout = new GroupLayout(getContentPane());
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);
		getContentPane().setLayout(layout);
		// The parallel group centres the three components in one column, and the sequential
		// vertical group stacks them top to bottom: step, info, bar.
		GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);

		horizontalGroup.addComponent(stepLine);
		horizontalGroup.addComponent(infoLine);
		horizontalGroup.addComponent(progressBar);

		GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();
		verticalGroup.addComponent(stepLine);
		verticalGroup.addComponent(infoLine);
		verticalGroup.addComponent(progressBar);

		layout.setHorizontalGroup(horizontalGroup);
		layout.setVerticalGroup(verticalGroup);

		pack();
		setSize(WIDTH,HEIGHT);
		setResizable(false);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Runs all processing to generate a basic model from a set of text files.
	 * 
	 * @param projDir - The location of the project directory.
	 * @param textsetDir - The location of the text set to process.
	 * (If none is provided, the loaded text files will be used.)
	 * @param stdThesis - The chosen thesaurus to be used with the project.
	 * (If none is provided, an empty standardthesauri.csv file will be created.)
	 * @param userThesis - User's thesaurus file (not used).
	 * @param attributesFile - A file detailing various node attributes (not used).
	 * @param filter - Whether the text files should be filtered (false if they are already pre-filtered).
	 */
	public void runDataToModel(String projDir, String textsetDir, String stdThesis, String userThesis, String attributesFile, boolean filter) {
		// These three lists run in parallel. Entry i of taskNames, taskTypes and tasks describes
		// one task, and runScript pairs them by index. Every task must therefore be added to all
		// three lists in the same order.
		final ArrayList <String> taskNames = new ArrayList<String>();
		final ArrayList <String> taskTypes = new ArrayList<String>();
		final ArrayList <HashMap <String,String>> tasks = new ArrayList<HashMap <String,String>>();
		// Holds one subfolder per intermediate stage. It is deleted when a run starts but is not
		// removed when the run finishes.
		final File d2mDir = new File(Vars.workSpace,"D2M");						// Main temp directory for program
		File textDir;
		String stdThesPath;
		String generalizationDirectory;

		// If D2M already exists, delete it before starting a new session.
		preFiltered = !filter;
		// preFiltered, set just above, makes runScript read text from the workspace sentSplit
		// folder instead of inputDirectory. If D2M exists as a plain file, deleteDir returns false
		// and the run stops here.
		if (d2mDir.exists()) {
			if (!deleteDir(d2mDir.getPath())) {
				errorMessage("Unable to set up temporary D2M directory.");
				return;
			}
		}

		// Determine location of text to process
		if (textsetDir==null || textsetDir.isEmpty()) {
			// An empty textsetDir falls back to the text directory already loaded in Vars. If
			// neither is set, the dialog is disposed and nothing runs.
			if (Vars.inputDir==null||Vars.inputDir.equals("")) {
				errorMessage("No text files are currently loaded into AutoMap.  Please\n"
						+ "either load text files into AutoMap or select an external\n"
						+ "text set to use by providing a text location in the Basic\n"
						+ "Model Wizard GUI.");
				this.dispose();
				return;
			}
			textDir = new File(Vars.inputDir);
		} else {
			textDir = new File(textsetDir);
		}
		// Stored statically because both runScript overloads read it for every script when the
		// text is not pre-filtered.
		inputDirectory = textDir.getPath();

		//Make sure that provided project directory exists
		File pDir = new File(projDir);
		// mkdirs also creates any missing parent directories of projDir.
		if (!pDir.exists()) {
			if (!pDir.mkdirs()) {
				errorMessage("Unable to create specified project directory.");
				return;
			}
		}

		// Copy thesaurus to project directory.
		if (stdThesis!=null && !stdThesis.isEmpty()) {
			// copyToDir also returns true without copying when stdThesis is not a regular file or
			// projDir is not a directory, so stdThesPath is set in either case.
			if (!copyToDir(stdThesis, projDir, "standardthesauri.csv")) {
				return;
			}
			stdThesPath = projDir+File.separator+"standardthesauri.csv";
		} else {
			// With no thesaurus given, a standardthesauri.csv left in the project by an earlier
			// run is reused. Otherwise an empty one is created.
			File sThesauri = new File(projDir,"standardthesauri.csv");
			if (!sThesauri.exists()) {
				try {
					sThesauri.createNewFile();
					stdThesPath = sThesauri.getPath();
				} catch (IOException e) {
					errorMessage("Unable to create file standardthesauri.csv.");
					return;
				}
			} else {
				stdThesPath = sThesauri.getPath();
			}
		}
		// project.csv is recreated empty on each run and then filled with a copy of the standard
		// thesaurus. Later it is the delete list for NameThesaurusRevision, the target of the last
		// merge in the second script, and the thesaurus for MetaNetwork.
		File userThesaurusFile = new File(projDir, "project.csv");
		if (userThesaurusFile.exists()) {
			userThesaurusFile.delete();
		}
		try {
			userThesaurusFile.createNewFile();
		} catch (IOException e) {
			errorMessage("Unable to create file project.csv.");
			return;
		}
		// The boolean result is ignored here, but copyToDir has already shown an error dialog if
		// the copy failed.
		copyToDir(stdThesPath, projDir, "project.csv");

		// Generate thesauri: name, deplural, and categorized concepts
		File tempDir = new File(d2mDir, "CleanText");
		// mkdirs returns false for a directory that already exists. Because D2M was just deleted,
		// each stage folder is new, and reusing a folder name within one run would stop the run at
		// its check.
		if (!tempDir.mkdirs()) {
			errorMessage("Unable to create temp directory "+tempDir.getPath()+".");
			return;
		}
		// First script chain: CleanAllText writes CleanText; Generalization reads it into
		// GeneralizedText1 with the standard thesaurus; DeleteList writes DeleteText1. The four
		// Processing tasks below all read DeleteText1, each into its own suggestion folder.
		HashMap <String, String> tempParams = new HashMap<String, String>();
		tempParams.put("outputDirectory", tempDir.getPath());
		taskTypes.add("PreProcessing");
		taskNames.add("CleanAllText");
		tasks.add(tempParams);
		File tempDir2 = new File(d2mDir, "SuggestedNameThes");
		if (!tempDir2.mkdirs()) {
			errorMessage("Unable to create temp directory "+tempDir2.getPath()+".");
			return;
		}
		File tempDir3 = new File(d2mDir, "GeneralizedText1");
		if (!tempDir3.mkdirs()) {
			errorMessage("Unable to create temp directory "+tempDir3.getPath()+".");
			return;
		}

		// Same path as tempDir3. It is used only as the input of the DeleteList task that follows.
		generalizationDirectory = tempDir3.getPath();
		HashMap <String, String> tempParams2 = new HashMap<String, String>();
		tempParams2.put("inputDirectory", tempDir.getPath());
		tempParams2.put("outputDirectory", tempDir3.getPath());
		tempParams2.put("thesauriLocation", stdThesPath);
		tempParams2.put("useMasterFormat", "y");
		tempParams2.put("useThesauriContentOnly", "n");
		taskTypes.add("PreProcessing");
		taskNames.add("Generalization");
		tasks.add(tempParams2);
		
		File tempDir4 = new File(d2mDir, "DeleteText1");
		if (!tempDir4.mkdirs()) {
			errorMessage("Unable to create temp directory "+tempDir4.getPath()+".");
			return;
		}
		HashMap <String, String> tempParams3 = new HashMap<String, String>();
		tempParams3.put("inputDirectory", generalizationDirectory);
		tempParams3.put("outputDirectory", tempDir4.getPath());
		tempParams3.put("deleteListLocation", stdThesPath);
		tempParams3.put("useMasterFormat", "y");
		tempParams3.put("adjacency", "r");
		taskTypes.add("PreProcessing");
		taskNames.add("DeleteList");
		tasks.add(tempParams3);
		
		HashMap <String, String> tempParams4 = new HashMap<String, String>();
		tempParams4.put("inputDirectory", tempDir4.getPath());
		// Output goes to SuggestedNameThes (tempDir2), which was created before the generalization
		// folders.
		tempParams4.put("outputDirectory", tempDir2.getPath());
		taskTypes.add("Processing");
		taskNames.add("NameThesauri");
		tasks.add(tempParams4);
		File tempDir5 = new File(d2mDir, "SuggestedDepluralThes");
		if (!tempDir5.mkdirs()) {
			errorMessage("Unable to create temp directory "+tempDir5.getPath()+".");
			return;
		}
		HashMap <String, String> tempParams5 = new HashMap<String, String>();
		tempParams5.put("inputDirectory", tempDir4.getPath());
		tempParams5.put("outputDirectory", tempDir5.getPath());
		taskTypes.add("Processing");
		taskNames.add("ContextSensitiveStemmingThesauri");
		tasks.add(tempParams5);
		File tempDir6 = new File(d2mDir, "SuggestedCRF");
		if (!tempDir6.mkdirs()) {
			errorMessage("Unable to create temp directory "+tempDir6.getPath()+".");
			return;
		}
		HashMap <String, String> tempParams6 = new HashMap<String, String>();
		tempParams6.put("inputDirectory", tempDir4.getPath());
		tempParams6.put("outputDirectory", tempDir6.getPath());
		taskTypes.add("Processing");
		taskNames.add("CRFSuggestion");
		tasks.add(tempParams6);
		File tempDir7 = new File(d2mDir, "SuggestedNgramCRF");
		if (!tempDir7.mkdirs()) {
			errorMessage("Unable to create temp directory "+tempDir7.getPath()+".");
			return;
		}
		HashMap <String, String> tempParams7 = new HashMap<String, String>();
		tempParams7.put("inputDirectory", tempDir4.getPath());
		tempParams7.put("outputDirectory", tempDir7.getPath());
		taskTypes.add("Processing");
		taskNames.add("NGramSuggestion");
		tasks.add(tempParams7);

		final File suggestedNgramThesauri = new File(projDir, "suggestedNGramThesauri.csv");
		// The JVM deletes this file when it exits, so it lasts only as an intermediate between the
		// two merges of this script.
		suggestedNgramThesauri.deleteOnExit();
		HashMap <String, String> tempParams8 = new HashMap<String, String>();
		// Both input paths name files expected in the CRF and n-gram output folders above. The
		// merge depends on those tasks writing exactly these names before it runs.
		tempParams8.put("originalThesaurus", new File(tempDir6, "metaNetworkThes_suggestion.csv").getPath());
		tempParams8.put("changeThesaurus", new File(tempDir7, "suggestedNGrams.csv").getPath());
		tempParams8.put("outputThesaurus", suggestedNgramThesauri.getPath());
		taskTypes.add("PostProcessing");
		taskNames.add("MasterThesaurusMerge");
		tasks.add(tempParams8);

		final File mergedNameThesauri = new File(projDir, "mergedThesaurus.csv");
		// Folds the merged n-gram suggestions into nameThesauri.csv from the name suggestion
		// folder. The result is an intermediate, deleted once the script finishes.
		HashMap <String, String> tempParams9 = new HashMap<String, String>();
		tempParams9.put("originalThesaurus", new File(tempDir2, "nameThesauri.csv").getPath());
		tempParams9.put("changeThesaurus", suggestedNgramThesauri.getPath());
		tempParams9.put("outputThesaurus", mergedNameThesauri.getPath());
		taskTypes.add("PostProcessing");
		taskNames.add("MasterThesaurusMerge");
		tasks.add(tempParams9);

		HashMap <String, String> tempParams9_5 = new HashMap<String, String>();
		// Writes namethesauri.csv into the project, using project.csv (at this point a copy of the
		// standard thesaurus) as the delete thesaurus.
		tempParams9_5.put("inputThesaurus", mergedNameThesauri.getPath());
		tempParams9_5.put("outputThesaurus", new File(projDir, "namethesauri.csv").getPath());
		tempParams9_5.put("deleteThesaurus", userThesaurusFile.getPath());
		taskTypes.add("PostProcessing");
		taskNames.add("NameThesaurusRevision");
		tasks.add(tempParams9_5);

		// Run script to generate thesauri
		int scReturn = runScript(taskNames, taskTypes, tasks);
		// On error or cancel of any script run the dialog is disposed before returning.
		if (scReturn == -1) {
			errorMessage("Data To Model encountered an error while running.");
			progressBar.setValue(100);
			dispose();
			return;
		} else if (scReturn == 2) {
			abortMessage("Data To Model was cancelled.");
			progressBar.setValue(100);
			dispose();
			return;
		}
		// mergedThesaurus.csv only fed NameThesaurusRevision, so it is dropped once the first
		// script succeeds.
		mergedNameThesauri.delete();

		// Generate a deplural thesaurus file
		tasks.clear();
		// The lists are cleared for the second script. The first script's parameter maps are
		// cleared and refilled below rather than recreated.
		taskNames.clear();
		taskTypes.clear();
		// depluralizedThesaurus.csv is written by the ContextSensitiveStemmingThesauri task of
		// the first script, so this has to follow that run.
		MasterThesaurus genTh = new MasterThesaurus(tempDir5.getPath()+File.separator+"depluralizedThesaurus.csv");
		// Loads depluralizedThesaurus.csv from the deplural suggestion folder and writes it to
		// depluralthesauri.csv in the project. thesFile is reset to the written path, which the
		// GenText3 generalization then uses.
		genTh.thesFile = genTh.writeToFile(new File(projDir, "depluralthesauri.csv").getPath()).getPath();

		File tempDir6a = new File(d2mDir,"PrepareText");
		if (!tempDir6a.mkdirs()) {
			errorMessage("Unable to create temp directory "+tempDir6a.getPath()+".");
			return;
		}
		tempParams.clear();
		// PrepareAllText reads the CleanText output of the first script, not the raw input text.
		tempParams.put("inputDirectory",tempDir.getPath());
		tempParams.put("outputDirectory", tempDir6a.getPath());
		taskTypes.add("PreProcessing");
		taskNames.add("PrepareAllText");
		tasks.add(tempParams);

		// After the first script, the bar switches to determinate at 33, and then to 66 and 100
		// after the next two scripts.
		progressBar.setIndeterminate(false);
		progressBar.setValue(33);
		
		File tempDir7a = new File(d2mDir,"GenText2");
		if (!tempDir7a.mkdirs()) {
			errorMessage("Unable to create temp directory "+tempDir7a.getPath()+".");
			return;
		}
		tempParams2.clear();
		tempParams2.put("inputDirectory", tempDir6a.getPath());
		tempParams2.put("outputDirectory", tempDir7a.getPath());
		tempParams2.put("thesauriLocation", stdThesPath);
		tempParams2.put("useMasterFormat", "y");
		tempParams2.put("useThesauriContentOnly", "n");
		taskTypes.add("PreProcessing");
		taskNames.add("Generalization");
		tasks.add(tempParams2);

		File tempDir8a = new File(d2mDir,"DeleteText2");
		if (!tempDir8a.mkdirs()) {
			errorMessage("Unable to create temp directory "+tempDir8a.getPath()+".");
			return;
		}
		tempParams3.clear();
		tempParams3.put("inputDirectory", tempDir7a.getPath());
		tempParams3.put("outputDirectory", tempDir8a.getPath());
		tempParams3.put("deleteListLocation", stdThesPath);
		tempParams3.put("useMasterFormat", "y");
		tempParams3.put("adjacency", "r");
		taskTypes.add("PreProcessing");
		taskNames.add("DeleteList");
		tasks.add(tempParams3);

		File tempDir9 = new File(d2mDir,"GenText3");
		if (!tempDir9.mkdirs()) {
			errorMessage("Unable to create temp directory "+tempDir9.getPath()+".");
			return;
		}
		HashMap<String, String> tempParams10 = new HashMap<String, String>();
		// Third generalization pass. It applies the deplural thesaurus to text already generalized
		// and filtered with the standard thesaurus.
		tempParams10.put("inputDirectory", tempDir8a.getPath());
		tempParams10.put("outputDirectory", tempDir9.getPath());
		tempParams10.put("thesauriLocation", genTh.thesFile);
		tempParams10.put("useMasterFormat", "y");
		tempParams10.put("useThesauriContentOnly", "n");
		taskTypes.add("PreProcessing");
		taskNames.add("Generalization");
		tasks.add(tempParams10);

		stepLine.setText("Step 2 of 3");
		infoLine.setText("Generating Thesauri");
		
		File tempDir10 = new File(d2mDir,"uncategorizedThes");
		if (!tempDir10.mkdirs()) {
			errorMessage("Unable to create temp directory "+tempDir10.getPath()+".");
			return;
		}
		tempParams4.clear();
		// UncategorizedThesauri writes straight into projDir. Every later task expects
		// uncategorizedThesauri.csv there.
		tempParams4.put("inputDirectory", tempDir9.getPath());
		tempParams4.put("outputDirectory", projDir);
		taskTypes.add("Processing");
		taskNames.add("UncategorizedThesauri");
		tasks.add(tempParams4);

		// Delete all remaining defined concepts from newly generated thesauri
		HashMap<String, String> tempParams11 = new HashMap<String, String>();
		// Input and output are the same file, so it is rewritten in place: first with
		// standard-thesaurus entries removed, then (next task) with namethesauri.csv entries
		// removed.
		tempParams11.put("inputThesaurus", projDir+File.separator+"uncategorizedThesauri.csv");
		tempParams11.put("outputThesaurus", projDir+File.separator+"uncategorizedThesauri.csv");
		tempParams11.put("deleteThesaurus", stdThesPath);
		taskTypes.add("PostProcessing");
		taskNames.add("ThesaurusAsDelete");
		tasks.add(tempParams11);
		HashMap<String, String> tempParams12 = new HashMap<String, String>();
		tempParams12.put("inputThesaurus", projDir+File.separator+"uncategorizedThesauri.csv");
		tempParams12.put("outputThesaurus", projDir+File.separator+"uncategorizedThesauri.csv");
		tempParams12.put("deleteThesaurus", projDir+File.separator+"namethesauri.csv");
		taskTypes.add("PostProcessing");
		taskNames.add("ThesaurusAsDelete");
		tasks.add(tempParams12);
		// nameCatMerge.csv is built in steps: uncategorized plus names, then plus the deplural
		// thesaurus into the same file, then that file is merged into project.csv. Each step reads
		// the output of the one before, so the order must stay.
		File mergedThesauriFile = new File(projDir,"nameCatMerge.csv");
		HashMap <String, String> tempParams13 = new HashMap<String, String>();
		tempParams13.put("originalThesaurus", projDir+File.separator+"uncategorizedThesauri.csv");
		tempParams13.put("changeThesaurus", projDir+File.separator+"namethesauri.csv");
		tempParams13.put("outputThesaurus", mergedThesauriFile.getPath());
		taskTypes.add("PostProcessing");
		taskNames.add("MasterThesaurusMerge");
		tasks.add(tempParams13);
		HashMap<String, String> tempParams14 = new HashMap<String, String>();
		tempParams14.put("originalThesaurus", mergedThesauriFile.getPath());
		tempParams14.put("changeThesaurus", projDir+File.separator+"depluralthesauri.csv");
		tempParams14.put("outputThesaurus", mergedThesauriFile.getPath());
		taskTypes.add("PostProcessing");
		taskNames.add("MasterThesaurusMerge");
		tasks.add(tempParams14);
		HashMap<String, String> tempParams15 = new HashMap<String, String>();
		tempParams15.put("originalThesaurus", mergedThesauriFile.getPath());
		tempParams15.put("changeThesaurus", userThesaurusFile.getPath());
		// project.csv is both the change and the output thesaurus, so it ends up holding its
		// earlier copy of the standard thesaurus plus the merged entries. MetaNetwork later reads
		// it.
		tempParams15.put("outputThesaurus", userThesaurusFile.getPath());
		taskTypes.add("PostProcessing");
		taskNames.add("MasterThesaurusMerge");
		tasks.add(tempParams15);

		// Run script to generate thesauri
		scReturn = runScript(taskNames, taskTypes, tasks);
		if (scReturn == -1) {
			errorMessage("Data To Model encountered an error while running.");
			dispose();
			return;
		} else if (scReturn == 2) {
			abortMessage("Data To Model was cancelled.");
			dispose();
			return;
		}
		progressBar.setValue(66);
		stepLine.setText("Step 3 of 3");
		infoLine.setText("Generating Output");

		// nameCatMerge.csv was only the carrier for the merge into project.csv.
		mergedThesauriFile.delete();
		// Generate the three different types of networks
		String uncatDir = ProcessMenu.getNextAvailableDirectory(new File(projDir), "ConceptList");
		if (uncatDir==null) {
			return;
		}
		tempParams.clear();
		tempParams2.clear();
		tempParams3.clear();
		tasks.clear();
		taskTypes.clear();
		taskNames.clear();

		File tempDir12 = new File(d2mDir,"GenText4");
		if (!tempDir12.mkdirs()) {
			errorMessage("Unable to create temp directory "+tempDir12.getPath()+".");
			return;
		}
		// GenText4 reads GenText3 from the second script and generalizes it with the new
		// uncategorized thesaurus. DeleteText3 then uses the same file as its delete list. All
		// four output tasks read DeleteText3.
		tempParams2.put("inputDirectory", tempDir9.getPath());
		tempParams2.put("outputDirectory", tempDir12.getPath());
		tempParams2.put("thesauriLocation", projDir+File.separator+"uncategorizedThesauri.csv");
		tempParams2.put("useMasterFormat", "y");
		tempParams2.put("useThesauriContentOnly", "n");
		taskTypes.add("PreProcessing");
		taskNames.add("Generalization");
		tasks.add(tempParams2);

		File tempDir13 = new File(d2mDir,"DeleteText3");
		if (!tempDir13.mkdirs()) {
			errorMessage("Unable to create temp directory "+tempDir13.getPath()+".");
			return;
		}
		tempParams3.put("inputDirectory", tempDir12.getPath());
		tempParams3.put("outputDirectory", tempDir13.getPath());
		tempParams3.put("deleteListLocation", projDir+File.separator+"uncategorizedThesauri.csv");
		tempParams3.put("useMasterFormat", "y");
		tempParams3.put("adjacency", "r");
		taskTypes.add("PreProcessing");
		taskNames.add("DeleteList");
		tasks.add(tempParams3);
		
		tempParams.put("inputDirectory", tempDir13.getPath());
		tempParams.put("outputDirectory", uncatDir);
		taskTypes.add("Processing");
		taskNames.add("ConceptList");
		tasks.add(tempParams);
		// The union folder sits inside the ConceptList output, which UnionConceptList reads as its
		// input. So ConceptList must come first in the task order.
		String outputDir1 = uncatDir+File.separator+"union";
		HashMap <String, String> tempParams18 = new HashMap<String, String>();
		tempParams18.put("unionType","c");
		tempParams18.put("inputDirectory", uncatDir);
		tempParams18.put("outputDirectory", outputDir1);
		taskTypes.add("Processing");
		taskNames.add("UnionConceptList");
		tasks.add(tempParams18);
		String outputDir2 = ProcessMenu.getNextAvailableDirectory(new File(projDir), "ConceptNetwork");
		if (outputDir2==null) {
			return;
		}
		tempParams5.clear();
		tempParams5.put("inputDirectory", tempDir13.getPath());
		tempParams5.put("outputDirectory", outputDir2);
		taskTypes.add("Processing");
		taskNames.add("ConceptNetwork");
		tasks.add(tempParams5);
		String outputDir3 = ProcessMenu.getNextAvailableDirectory(new File(projDir), "SemanticNetwork");
		if (outputDir3==null) {
			return;
		}
		// SemanticNetwork and MetaNetwork get the same direction, reset, unit and window values.
		// MetaNetwork additionally applies project.csv as its thesaurus.
		HashMap <String, String> tempParams6a = new HashMap<String, String>();
		tempParams6a.put("inputDirectory", tempDir13.getPath());
		tempParams6a.put("outputDirectory", outputDir3);
		tempParams6a.put("directional", "U");
		tempParams6a.put("resetNumber", "1");
		tempParams6a.put("textUnit", "S");
		tempParams6a.put("windowSize", "8");
		taskTypes.add("Processing");
		taskNames.add("SemanticNetwork");
		tasks.add(tempParams6a);
		String outputDir4 = ProcessMenu.getNextAvailableDirectory(new File(projDir), "MetaNetwork");
		if (outputDir4==null) {
			return;
		}
		HashMap <String, String> tempParams7a = new HashMap<String, String>();
		tempParams7a.put("inputDirectory", tempDir13.getPath());
		tempParams7a.put("outputDirectory", outputDir4);
		tempParams7a.put("directional", "U");
		tempParams7a.put("resetNumber", "1");
		tempParams7a.put("textUnit", "S");
		tempParams7a.put("windowSize", "8");
		tempParams7a.put("thesauriLocation", userThesaurusFile.getPath());
		tempParams7a.put("useMasterFormat", "y");
		taskTypes.add("Processing");
		taskNames.add("MetaNetwork");
		tasks.add(tempParams7a);
		
		// Run final script to create outputs
		scReturn = runScript(taskNames, taskTypes, tasks);
		if (scReturn == -1) {
			errorMessage("Data To Model encountered an error while running.");
			dispose();
			return;
		} else if (scReturn == 2) {
			abortMessage("Data To Model was cancelled.");
			dispose();
			return;
		}
		// This is the only path that sets successful. Every early return leaves it false, so
		// wasSuccessful reports false.
		progressBar.setValue(100);
		successful=true;
		dispose();
	}

	/**
	 * Merges two thesaurus files.
	 * @param depluralThesauri
	 * @param nameThesauri
	 * @param mergedThesauri
	 */
	private void mergeThesauri(String depluralThesauri, String nameThesauri, String mergedThesauri) {
		// Builds the generator from the three paths, merges, and writes the merged thesaurus to
		// the mergedThesauri path.
		new MasterDeleteAndThesauriGenerator(depluralThesauri, nameThesauri, mergedThesauri).mergeThesaurus().writeToFile(mergedThesauri);
	}

	/**
	 * Copies a source file to the destination directory with a new file name.
	 * @param source
	 * @param destDirectory
	 * @param newFileName
	 * @return false if an error occurred while copying
	 */
	private boolean copyToDir(String source, String destDirectory, String newFileName) {
		// Copies byte for byte in 1024-byte chunks. The loop stops when read returns -1 at end of
		// stream.
		File srcFile = new File(source);
		File destDir = new File(destDirectory);
		FileInputStream fi;
		FileOutputStream fo;
		int read;
		byte [] buffer = new byte [1024];

		// Returns true without copying when there is nothing to copy or nowhere to copy it.
		// Callers therefore see the same result for a skip as for a copy.
		if (!srcFile.isFile() || !destDir.isDirectory()) {
			return true;
		}
		try {
			File destFile = new File(destDir,newFileName);
			fi = new FileInputStream(srcFile.getPath());
			fo = new FileOutputStream(destFile.getPath());
			while ((read = fi.read(buffer)) > 0) {
				fo.write(buffer, 0, read);
			}
			fi.close();
			fo.close();
		} catch (IOException e) {
			errorMessage("An error occurred while copying the file "+source+".");
			return false;
		}
		return true;
	}

	/**
	 * Runs an AutoMap script with a single task.
	 * @param taskType
	 * @param task
	 * @param tasks
	 * @return 0 on success, -1 on failure
	 */
	private static int runScript(String taskType, String task, HashMap<String,String> tasks) {
		try {
			int scReturn=-1;
			// Script files are named "D2M.aos_N" here, unlike the "D2M_N.aos" of the list
			// overload. Example: the first call after construction writes D2M.aos_1 and leaves
			// countScript at 2. The number is used up even when tasks is null.
			CallScript myScript = new CallScript(Vars.workSpace+File.separator+"D2M.aos"+"_"+countScript, false);
			countScript++;

			if (tasks==null) {
				return -1;
			}
			// Pre-filtered text is taken from the sentSplit folder in the workspace rather than
			// from inputDirectory.
			if (preFiltered) {
				myScript.setTextDirectory(Vars.workSpace+File.separator+"sentSplit");
			} else {
				myScript.setTextDirectory(inputDirectory);
			}
			myScript.setTextDirection(Vars.textDirection);
			myScript.setTextEncoding("autoDetect");
			myScript.addTask(taskType,task,tasks);
			myScript.saveXMLDocument();
			// A true result from CallScript maps to 0 and false stays -1. Any exception while
			// building, saving or running also gives -1.
			if (myScript.runScript()) {
				scReturn=0;
			}
			return scReturn;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Runs an AutoMap script for processing that has multiple tasks.
	 * @param taskNames
	 * @param taskTypes
	 * @param tasks
	 * @return 0 on success, -1 on failure
	 */
	private static int runScript(ArrayList <String> taskNames, ArrayList <String> taskTypes, ArrayList <HashMap <String,String>> tasks) {
		try {
			int scReturn=-1;
			// Within one runDataToModel, the three calls write D2M_1.aos, D2M_2.aos and D2M_3.aos,
			// because the constructor reset countScript to 1. The second constructor argument
			// passes the negated preFiltered flag on to CallScript.
			String scriptFilename = Vars.workSpace+File.separator+"D2M_"+countScript+".aos";
			CallScript myScript = new CallScript(scriptFilename, (!preFiltered));
			countScript++;

			if (tasks==null) {
				return -1;
			}
			if (preFiltered) {
				myScript.setTextDirectory(Vars.workSpace+File.separator+"sentSplit");
			} else {
				myScript.setTextDirectory(inputDirectory);
			}
			myScript.setTextDirection(Vars.textDirection);
			myScript.setTextEncoding("autoDetect");
			// Iterates by taskNames size. If taskTypes or tasks is shorter, get throws, which the
			// catch turns into -1.
			for (int i=0;i<taskNames.size();i++) {
				myScript.addTask(taskTypes.get(i),taskNames.get(i),tasks.get(i));
			}
			myScript.saveXMLDocument();
			if (myScript.runScript()) {
				scReturn=0;
			}
			return scReturn;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Filters the contents of the inputText directory.
	 * @param inputText
	 * @return
	 */
	private boolean filterInputDir(String inputText) {
		try {
			// Builds a script with no tasks under the fixed name D2M.aos, using the given text
			// directory. It returns whatever runScript reports, or false on any exception.
			CallScript myScript = new CallScript(Vars.workSpace+File.separator+"D2M.aos", true);
			myScript.setTextDirectory(inputText);
			myScript.setTextDirection(Vars.textDirection);
			myScript.setTextEncoding("autoDetect");
			myScript.saveXMLDocument();
			return myScript.runScript();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Runs an external program with the given arguments, echoing its error output
	 * and, if requested, its standard output.
	 * 
	 * @param programName
	 * @param args
	 * @param showOutput
	 * @return true iff program exited with exit code 0
	 */
	private static boolean runProcess(final String programName,final String [] args, final boolean showOutput) {
		// programName is split on single spaces and args are appended after it. Example: "java
		// -jar x.jar" with args {"a"} gives {"java","-jar","x.jar","a"}. Null args adds nothing.
		final String[] pArgs1 = programName.split(" ");
		final String[] prog = Arrays.copyOf(pArgs1, pArgs1.length + (args != null ? args.length : 0 ));

		if (args != null){
			for(int j = 0; j < args.length; j++) {
				prog[pArgs1.length + j] = args[j];
			}
		}

		try {
			final Process p = Runtime.getRuntime().exec(prog);
			// Standard output and error are drained on separate threads so the child process is
			// not blocked writing to a full pipe. Error lines are always printed; output lines
			// only when showOutput is true.
			Thread progOutputThread = new Thread(new Runnable() {
				public void run() {
					try {
						BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
						String line = br.readLine();
						while(line != null) {
							if(showOutput){
								System.out.println(" "+line);
							}
							line = br.readLine();
						}
						br.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			});
			Thread progErrorThread = new Thread(new Runnable() {
				public void run() {
					try {
						BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
						String line = br.readLine();
						while(line != null) {
							System.out.println(" "+line);
							line = br.readLine();
						}
						br.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			});
			progOutputThread.start();
			progErrorThread.start();
			// waitFor does not join the reader threads, so some output may print after this method
			// returns.
			int exit = p.waitFor();
			if(exit == 0) {
				return true;
			} else {
				System.out.println("Program exited with exit code " + exit + ".");
				return false;
			}
		} catch(Exception e) {
			// Failures to start the process or an interrupted wait are reported only as false.
			return false;
		}
	}

	/**
	 * Displays a user canceled message to the screen.
	 * @param a The cancel message
	 */
	private void abortMessage(String a) {
		// Modal warning dialog parented to this always-on-top window; the call blocks until the
		// user closes it.
		JOptionPane.showMessageDialog(this, a, "NOTICE", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Displays an error message to the screen.
	 * @param e The error message
	 */
	private void errorMessage(String e) {
		// Modal error dialog; the caller continues only after the user closes it.
		JOptionPane.showMessageDialog(this, e, "ERROR", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Utilized to delete the temporary D2M directory prior to running DataToModel.
	 * @param dir - The directory to delete
	 * @return false if dir is not a directory or could not be deleted
	 */
	private boolean deleteDir(String dir) {
		// Deletes depth-first so each directory is empty before its own delete. After the loop it
		// returns true, whatever the individual deletes returned. A null listFiles result throws
		// inside the try and gives false.
		try {
			File file = new File(dir);
			if (!file.isDirectory()) {
				return false;
			}
			File[] files = file.listFiles();
			for (File f:files) {
				if (f.isDirectory()) {
					deleteDir(f.getAbsolutePath());
				} else {
					f.delete();
				}
			}
			file.delete();
			return true;
		} catch (Exception e) {
			System.out.println("Unable to delete directory "+dir+".");
			return false;
		}
	}

	/**
	 * Returns the status of the program. (True if data to model was successful.)
	 */
	public boolean wasSuccessful() {
		// False until the last script of runDataToModel succeeds.
		return successful;
	}

	public static void main(String[] args) {
		
		// Set system look-and-feel
		try {
			// A failure to set the system look-and-feel is ignored, and the default look stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
		
		// Exactly nine arguments are required; anything else prints usage and exits with status 1.
		if (args==null || args.length != 9) {
			System.out.println("Usage: [project_directory] [text_directory] [standard_thesaurus] [user_thesaurus] [attributes_file] [libs] [workSpace] [textDirection] [filter_text]");
			System.exit(1);
		}

		// User Parameters
		String outputDir;
		String inputDir;
		String userThesFile;
		String standardThesFile;
		String attributesFile;
		boolean filter;

		// Supporting Parameters
		String amHome = System.getenv("AUTOMAP_HOME");
		// With no home environment variable set, the working directory becomes the home, and the
		// etc and icons paths are derived from it.
		if (amHome == null) {
			amHome = System.getProperty("user.dir");
		}
		Vars.AM3_HOME = amHome+File.separator;
		Vars.etc = Vars.AM3_HOME+"include"+File.separator+"AM3Files"+File.separator+"etc"+File.separator;
		Vars.icons = Vars.etc+"icons"+File.separator;
		
		outputDir = args[0];
		inputDir = args[1];
		standardThesFile = args[2];
		userThesFile = args[3];
		attributesFile = args[4];
		Vars.lib = args[5];
		Vars.workSpace = args[6];
		Vars.textDirection = args[7];
		// Only a case-insensitive "true" enables filtering. Example: "TRUE" gives true; "yes" or
		// "1" gives false.
		filter = args[8].equalsIgnoreCase("true");
		// The literal string "null" on the command line stands for an absent file and becomes a
		// real null.
		if (standardThesFile.equals("null")) {
			standardThesFile = null;
		}
		if (userThesFile.equals("null")) {
			userThesFile = null;
		}
		if (attributesFile.equals("null")) {
			attributesFile = null;
		}

		// The constructor shows the dialog, then runDataToModel blocks until every script finishes
		// or the run stops. The exit code is 0 only on success.
		T2NOraProgress drl = new T2NOraProgress();
		drl.runDataToModel(outputDir, inputDir, standardThesFile, userThesFile, attributesFile, filter);
		if (drl.wasSuccessful()) {
			System.exit(0);
		}
		System.exit(1);
	}

	/**
	 * Responsible for running GUI with provided parameters
	 * @param args
	 * @return 0 if data to model was successful, 1 otherwise
	 */
	public static int run(String[] args) {

		// Set system look-and-feel
		try {
			// Same setup as main, but it returns 1 or 0 instead of calling System.exit, which
			// leaves the JVM running for the caller.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}

		// A wrong argument count returns 1 before any Vars field is changed.
		if (args==null || args.length != 9) {
			System.out.println("Usage: [project_directory] [text_directory] [standard_thesaurus] [user_thesaurus] [attributes_file] [libs] [workSpace] [textDirection] [filter_text]");
			return 1;
		}

		// User Parameters
		String outputDir;
		String inputDir;
		String userThesFile;
		String standardThesFile;
		String attributesFile;
		boolean filter;

		// Supporting Parameters
		String amHome = System.getenv("AUTOMAP_HOME");
		if (amHome == null) {
			amHome = System.getProperty("user.dir");
		}
		Vars.AM3_HOME = amHome+File.separator;
		Vars.etc = Vars.AM3_HOME+"include"+File.separator+"AM3Files"+File.separator+"etc"+File.separator;
		Vars.icons = Vars.etc+"icons"+File.separator;

		outputDir = args[0];
		inputDir = args[1];
		standardThesFile = args[2];
		userThesFile = args[3];
		attributesFile = args[4];
		Vars.lib = args[5];
		Vars.workSpace = args[6];
		Vars.textDirection = args[7];
		// Filtering is enabled only by a case-insensitive "true", as in main.
		filter = args[8].equalsIgnoreCase("true");
		if (standardThesFile.equals("null")) {
			standardThesFile = null;
		}
		if (userThesFile.equals("null")) {
			userThesFile = null;
		}
		if (attributesFile.equals("null")) {
			attributesFile = null;
		}

		// Runs synchronously on the calling thread. The dialog has already been disposed on every
		// path that reaches the return with 0.
		T2NOraProgress drl = new T2NOraProgress();
		drl.runDataToModel(outputDir, inputDir, standardThesFile, userThesFile, attributesFile, filter);
		if (drl.wasSuccessful()) {
			return 0;
		}
		return 1;
	}
}
