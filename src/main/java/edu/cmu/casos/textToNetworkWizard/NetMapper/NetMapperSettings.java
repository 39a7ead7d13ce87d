/*
 * Holds every option for a NetMapper text-to-network run: resource paths under the working and
 * user home directories, flags and lists that shape text cleaning, the chosen output types and the
 * list of input files. The constructor fills in defaults, initializes the shared translation-file
 * registry, creates a profile manager that receives this object and loads system profiles, and
 * then runs the NetMapper executable with -v to record its version. Input files are matched by
 * absolute path, and the public add, update, clear and remove methods notify registered listeners
 * through updateInputFiles after changing the list. The number-deletion options are not kept in
 * fields; they are forwarded to the static translation-file registry, so their state is shared by
 * every instance.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.textToNetworkWizard.T2NConstants;
import edu.cmu.casos.textToNetworkWizard.T2NController;
import edu.cmu.casos.textToNetworkWizard.T2NInputFile;
import edu.cmu.casos.textToNetworkWizard.T2NProfileManager;
import edu.cmu.casos.textToNetworkWizard.T2NSettingsEventListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetMapperSettings {

	/**
	 * Platform separator used by setOutputDirectory and getFileMapName, which build paths by
	 * string concatenation instead of Paths.get.
	 */
	public final static String FILE_SEPARATOR = System.getProperty("file.separator");

	public static final Map<String, String> RegExDeletes = new HashMap<>();
	
	/**
	 * Static and shared by all instances, and resolved once when the class loads. Each key is a
	 * display name, and its value is a regex thesaurus built from a pattern file in the universal
	 * folder plus two further strings passed to the NetMapperRegExThesaurus constructor. The
	 * double-brace initializer creates an anonymous HashMap subclass, so iteration order is not
	 * the order of the put calls.
	 */
	public static final Map<String, NetMapperRegExThesaurus> RegExThesauri = new HashMap<String, NetMapperRegExThesaurus>() {
		{
			put("Date", new NetMapperRegExThesaurus(Paths.get(OraConstants.WORKING_DIRECTORY,"NetMapper","universal","univ_rx_dates.txt").toString(),"Event","Date"));
			put("Docref", new NetMapperRegExThesaurus(Paths.get(OraConstants.WORKING_DIRECTORY,"NetMapper","universal","univ_rx_document_references.txt").toString(), "Resource","DocRef"));
			put("Ip", new NetMapperRegExThesaurus(Paths.get(OraConstants.WORKING_DIRECTORY,"NetMapper","universal","univ_rx_ip.txt").toString(), "Resource","IP Address"));
			put("Naics", new NetMapperRegExThesaurus(Paths.get(OraConstants.WORKING_DIRECTORY,"NetMapper","universal","univ_rx_naics_sics.txt").toString(), "Resource","NAICS"));
			put("Phone", new NetMapperRegExThesaurus(Paths.get(OraConstants.WORKING_DIRECTORY,"NetMapper","universal","univ_rx_phone_numbers.txt").toString(), "Resource","Phone Number"));
			put("Ssn", new NetMapperRegExThesaurus(Paths.get(OraConstants.WORKING_DIRECTORY,"NetMapper","universal","univ_rx_ssn.txt").toString(), "Agent","SSN"));
			put("Email", new NetMapperRegExThesaurus(Paths.get(OraConstants.WORKING_DIRECTORY,"NetMapper","universal","univ_rx_email.txt").toString(), "Resource","Email"));
			put("Zip Code", new NetMapperRegExThesaurus(Paths.get(OraConstants.WORKING_DIRECTORY,"NetMapper","universal","univ_rx_zip_code.txt").toString(), "Resource","Zip Code"));
		}
	};

	/**
	 * toString returns the label text instead of the constant name, so anything that lists these
	 * values shows "Show Original Text" and not SHOW_ORIGINAL.
	 */
	public enum ThesaurusDisplaySetting {
		SHOW_ORIGINAL("Show Original Text"), SUBSTITUTE_THESAURUS_TEXT("Substitute Thesaurus Text");

		private String thesDisplaySettingText;

		private ThesaurusDisplaySetting(String thesDisplaySettingText) {
			this.thesDisplaySettingText = thesDisplaySettingText;
		}

		@Override
		public String toString() {
			return thesDisplaySettingText;
		}
	}

	/**
	 * LinkedHashMap keeps insertion order, so the labels come back as All, Universal, Domain. The
	 * value "ALL" is the same string the constructor gives outputConcepts as its default.
	 */
	public static final Map<String, String> NetworkGenTypes = new LinkedHashMap<String, String>() {
		{
			put("All Concepts", "ALL");
			put("Only from Universal Thesauruses", "UT");
			put("Only from Domain Thesaurus", "DT");
		}
	};

	public enum DeleteListDisplaySetting {
		SHOW_ORIGINAL("Show Original Text"), SHOW_TEXT_AS_STRIKEOUT("Show Text as Strike-Out"),
		DO_NOT_SHOW("Do Not Show");

		private String delListDisplaySetting;

		private DeleteListDisplaySetting(String delListDisplaySetting) {
			this.delListDisplaySetting = delListDisplaySetting;
		}

		public String toString() {
			return delListDisplaySetting;
		}
	}

	/**
	 * The constructor's default is SENTENCE, paired with a default searchWidth of 2.
	 */
	public enum SearchType {
		WORD("Word"), SENTENCE("Sentence"), PARAGRAPH("Paragraph");

		private String searchTypeSetting;

		private SearchType(String searchTypeSetting) {
			this.searchTypeSetting = searchTypeSetting;
		}

		@Override
		public String toString() {
			return searchTypeSetting;
		}
	}

	/**
	 * Each constant carries two strings: a short label returned by toString and a longer text
	 * returned by Description. Some of the longer texts are HTML fragments with <br> breaks, and
	 * the others are plain strings.
	 */
	public enum OutputType {
		META_NETWORK("Meta Network",
				"<html>A meta-network is a network in which the concepts have been classified into types <br>(e.g., agent, organization, location ...).In this case you can easily choose just a type of node, <br>e.g., to just look at the agents and their connection to each other.A link indicates that the two concepts occurred <br>within a certain distance of each other.</html>"),
		SEMANTIC_NETWORK("Semantic Network",
				"<html>A semantic network is a network in which each node is a concept.<br><html>The links in this network represent whether the two concepts occurred within a certain distance of each other in the test.<html>"),
		CONCEPT_LIST("Concept List",
				"List of filtered concepts found in each text (filtered in advanced settings such as COI or Domain only"),
		INDEXED_SENTIMENT("Indexed Sentiment", "Sentiment scores by index"),
		NETMAPPER_TSV("NetMapper TSV", "List of concepts, frequency and sentiment type information for each concept"),
		USAGE_MEASURES("Usage Measures", "Statistics about each text");

		private String genNetworkTypeSetting;

		private String desc;

		private OutputType(String genNetworkTypeSetting, String desc) {
			this.genNetworkTypeSetting = genNetworkTypeSetting;
			this.desc = desc;
		}

		public String toString() {
			return genNetworkTypeSetting;
		}

		public String Description() {
			return desc;
		}
	}

	/**
	 * Set once by the constructor and handed out unchanged by controller().
	 */
	private T2NController controller;

	private String iconPath = Paths
			.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "images", "NetMapper_Icon.png").toString();
	

	/**
	 * Listeners are notified in the order they were added. There is no duplicate check, so a
	 * listener added twice gets each updateInputFiles call twice.
	 */
	public void addListener(T2NSettingsEventListener l) {
		listeners.add(l);
	}

	private ArrayList<T2NSettingsEventListener> listeners;
	/**
	 * False until setValidState is called. No method in this class sets it back to false.
	 */
	private boolean validState;
	private String settingsFile;
	private String inputFileSettingsPath;
	private String intputFileProfilePath;
	private String inputFileList;
	/**
	 * As long as additions go through the add methods, no two entries share an absolute path.
	 * getInputFiles hands out a copy, so outside code cannot change this list directly.
	 */
	private ArrayList<T2NInputFile> inputFiles;
	private String systemProfilesDir;
	private String systemTwitterJSONProfilesDir;
	private String systemCSVJSONProfilesDir;

	private File domainThesaurus;
	private File domainDeleteList;
	private File conceptsOfInterest;
	private boolean conceptsOfInterestCaseSensitive;

	private ThesaurusDisplaySetting thesaurusDisplaySetting;
	private DeleteListDisplaySetting deleteListDisplaySetting;

	private String outputDirectory;
	private boolean useUniversalThesaurus;
	private String universalDeleteList;
	private String properNameConcatenations;
	private String inetDomains;
	private boolean useUniversalDeleteList;

	private boolean useSymbols;
	private boolean useTimeLists;
	private boolean useMeasurementLists;
	private boolean useCommonTypos;

	private String typos;

	private boolean shareBritishAmericanSpellings;
	private String britishAmericanTyposPath;
	private boolean useBinaryLinks;
	private boolean expandContractions;
	private String contractionsPath;
	private List<String> languageDeleteLists;
	private List<String> languageNumberLists;
	private List<String> languageTimeLists;
	private List<String> languageMeasurementLists;
	private List<String> patternDeleteLists;

	private String measurementList;
	private String timeList;
	private String symbolList;

	private String intermediateResults;
	private String intermediateResultsDir;
	private SearchType searchType;
	/**
	 * A BigInteger because setMaxSearchWidth stores 2^32 − 1, which exceeds the int range.
	 */
	private BigInteger searchWidth;
	private boolean ignoreDeletedWords;

	private List<OutputType> outputTypes;
	private List<NetMapperOutput> netMapperOutput;

	private String metaUnionNetworkName;
	private String outputConcepts;
	private String semanticUnionNetworkName;

	private boolean makeUnionMetaNetwork;
	private boolean makeUnionSemanticNetwork;

	private boolean outputInputFile;
	private boolean oifUseTranslations;
	private boolean oifDeletePurgedWords;

	/**
	 * The constructor seeds this set with English. reset empties it completely, and
	 * updateSelectedLanguages rebuilds it starting from English.
	 */
	private Set<NetMapperLanguage> selectedLanguages;

	/**
	 * A boxed Integer with a default of 3. The setter accepts null.
	 */
	private Integer sentimentWindowWidth;

	private NetMapperConceptTo translationConceptToColumn;

	private boolean useLanguageDetection;

	private T2NProfileManager fileProfileManager = null;

	/**
	 * Null until setRedirectOutputFile is called.
	 */
	private File redirectOutputFile;

	/**
	 * Holds the first line the executable prints for -v. It stays null if the process cannot be
	 * started or prints nothing.
	 */
	private String version;

	/**
	 * The constructor declares Exception because NetMapperTranslationFiles.Initialize may throw.
	 * Order matters here: the registry must be initialized before setDeleteNumbers and
	 * setDeleteOrdinalNumbers look up their entries in it. The profile manager is given this
	 * object after the fields above are set, and the external version query runs last.
	 */
	public NetMapperSettings(T2NController controller) throws Exception {
		this.controller = controller;

		this.listeners = new ArrayList<T2NSettingsEventListener>();
		this.validState = false;

		// Files the user can change live under USER_HOME_DIRECTORY/NetMapper, while bundled
		// resources are read from WORKING_DIRECTORY/NetMapper.
		this.settingsFile = Paths
				.get(OraConstants.USER_HOME_DIRECTORY, "NetMapper", "nm_settings.xml").toString();

		this.inputFileList = Paths
				.get(OraConstants.USER_HOME_DIRECTORY, "NetMapper", "nm_input_file_list.txt").toString();

		this.inputFileSettingsPath = Paths
				.get(OraConstants.USER_HOME_DIRECTORY, "NetMapper", "nm_input_files.xml").toString();

		this.intputFileProfilePath = Paths
				.get(OraConstants.USER_HOME_DIRECTORY, "NetMapper", "Profiles").toString();

		this.inputFiles = new ArrayList<T2NInputFile>();

		this.systemProfilesDir = Paths
				.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "profiles").toString();

		// Both profile folders sit under systemProfilesDir, in its Twitter/JSON and Twitter/CSV
		// subfolders.
		this.systemTwitterJSONProfilesDir = Paths.get(systemProfilesDir, "Twitter", "JSON").toString();
		this.systemCSVJSONProfilesDir = Paths.get(systemProfilesDir, "Twitter", "CSV").toString();

		this.domainThesaurus = null;
		this.domainDeleteList = null;
		this.conceptsOfInterest = null;
		this.conceptsOfInterestCaseSensitive = false;

		this.thesaurusDisplaySetting = ThesaurusDisplaySetting.SHOW_ORIGINAL;
		this.deleteListDisplaySetting = DeleteListDisplaySetting.SHOW_ORIGINAL;
		// Both this default and the intermediate-results default "./output/ir" are relative to the
		// process working directory. setOutputDirectory moves the intermediate folder along with
		// it only in ORA mode.
		this.outputDirectory = "./output";

		this.useUniversalThesaurus = true;

		this.universalDeleteList = Paths
				.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "univ_delete.txt").toString();
		this.useUniversalDeleteList = true;
		
		
		this.properNameConcatenations = Paths
				.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "proper_name_concatenations.txt").toString();
		
		this.inetDomains = Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "inet_domains.txt").toString();
		

		this.languageDeleteLists = new ArrayList<String>();
		this.languageNumberLists = new ArrayList<String>();

		// These go through the setters, which here do nothing more than assign, so the result is
		// the same as the direct assignments above.
		this.setLanguageTimeLists(new ArrayList<String>());

		this.setLanguageMeasurementLists(new ArrayList<String>());

		this.setPatternDeleteLists(new ArrayList<String>());

		this.timeList = Paths
				.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "time_English.txt").toString();
		this.measurementList = Paths
				.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "measurement_English.txt").toString();
		this.symbolList = Paths
				.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "symbols.txt").toString();
		this.typos = Paths
				.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "common_typos_mispellings.csv").toString();

		this.contractionsPath = Paths
				.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "contraction-list.csv").toString();

		this.britishAmericanTyposPath = Paths
				.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "british_to_american.csv").toString();
		// Stored as the string "true" rather than a boolean. There is no setter for it, so this
		// value is fixed.
		this.intermediateResults = "true";
		this.intermediateResultsDir = "./output/ir";
		this.searchType = SearchType.SENTENCE;
		this.searchWidth = BigInteger.valueOf(2);
		this.ignoreDeletedWords = true;
		this.outputTypes = new ArrayList<OutputType>();
		this.netMapperOutput = new ArrayList<NetMapperOutput>();
		this.metaUnionNetworkName = "Union Meta-Network";
		this.outputConcepts = "ALL";
		this.semanticUnionNetworkName = "Union Semantic Network";

		this.shareBritishAmericanSpellings = true;
		this.useBinaryLinks = true;
		this.expandContractions = true;
		this.useSymbols = true;
		this.useTimeLists = true;
		this.useMeasurementLists = true;

		this.makeUnionMetaNetwork = true;
		this.makeUnionSemanticNetwork = true;

		this.outputInputFile = false;
		this.oifUseTranslations = false;
		this.oifDeletePurgedWords = false;

		this.sentimentWindowWidth = 3;

		this.selectedLanguages = new HashSet<>();

		this.selectedLanguages.add(NetMapperLanguage.ENGLISH);

		this.translationConceptToColumn = NetMapperConceptTo.ConceptTo;

		// This must run before the two calls below, because they read entries from the registry it
		// fills.
		this.initializeTranslationFiles();

		this.setDeleteNumbers(true);
		this.setDeleteOrdinalNumbers(true);
		// Unlike the two calls above, this one only sets a field on this object.
		this.setUseCommonTypos(true);

		this.useLanguageDetection = true;

		this.fileProfileManager = new T2NProfileManager(this);
		this.fileProfileManager.loadSystemProfiles();

		// This blocks construction until the external process prints its first line or ends.
		this.setVersion();
	}

	/**
	 * Builds the command [absolute executable path, "-v"], starts it, reads one line and destroys
	 * the process. An IOException is printed and leaves version null, and the constructor still
	 * completes.
	 */
	private void setVersion() {
		
		File f = OraConstants.getNetMapperExecutableFile();
		ArrayList<String> lst = new ArrayList<>();
		lst.add(f.getAbsolutePath());
		lst.add("-v");
		ProcessBuilder pb = new ProcessBuilder(lst);

		// Merges stderr into stdout, so the version is captured whichever stream the executable
		// writes it to.
		pb.redirectErrorStream(true);

		Process p = null;

		try {
			p = pb.start();

			InputStream is = p.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);

			BufferedReader br = new BufferedReader(isr);

			// Only the first line is kept. If the process closes its output without printing,
			// readLine returns null.
			this.version = br.readLine();

		} catch (IOException e) {

			e.printStackTrace();
		}

		if (p != null) {
			// The process is ended once the line has been read, so the child is not left running.
			// p is null only when start threw.
			p.destroy();
		}
	}

	public T2NController controller() {
		return this.controller;
	}

	public NetMapperConceptTo getTranslationConceptToColumn() {
		return translationConceptToColumn;
	}

	public void setTranslationConceptToColumn(NetMapperConceptTo translationConceptToColumn) {
		this.translationConceptToColumn = translationConceptToColumn;
	}

	public boolean isUseLanguageDetection() {
		return useLanguageDetection;
	}

	public void setUseLanguageDetection(boolean useLanguageDetection) {
		this.useLanguageDetection = useLanguageDetection;
	}

	/**
	 * Clears the output records and the selected languages only. Input files, output types and all
	 * other options are kept. Afterwards selectedLanguages is empty, without English, until
	 * updateSelectedLanguages runs.
	 */
	public void reset() {

		this.netMapperOutput.clear();
		this.selectedLanguages.clear();

	}

	/**
	 * In ORA mode the intermediate folder follows the output folder and is created on disk, and
	 * the result of mkdirs is ignored. For example, "/data/out" gives "/data/out/ir" on Unix. In
	 * any other mode intermediateResultsDir keeps its previous value.
	 */
	public void setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;

		if (T2NConstants.mode() == T2NConstants.Mode.ORA) {
			this.intermediateResultsDir = outputDirectory + FILE_SEPARATOR + "ir";

			File f = new File(intermediateResultsDir);
			f.mkdirs();
		}
	}

	public void setIntermediateResultsDir(String intermediateResultsDir) {
		this.intermediateResultsDir = intermediateResultsDir;
	}

	/**
	 * A one-way switch, because nothing in this class clears validState.
	 */
	public void setValidState() {
		this.validState = true;
	}

	public boolean getValidState() {
		return (this.validState);
	}

	public String getSettingsFileName() {
		return (this.settingsFile);
	}

	public String getInputFileSettingsPath() {
		return (this.inputFileSettingsPath);
	}

	public String getInputFileProfilePath() {
		return (this.intputFileProfilePath);
	}

	public String getInputFileListPath() {
		return (this.inputFileList);
	}

	/**
	 * The path is rebuilt on each call, so it follows later setOutputDirectory changes.
	 */
	public String getCommandFilename() {
		return (Paths.get(this.getOutputDirectory(),"command_line.txt").toString());
	}
	
	public void setSettingsFilename(String filename) {
		this.settingsFile = filename;
	}

	/**
	 * Returns a copy, so changes made by the caller do not reach the settings. Use the add and
	 * remove methods instead.
	 */
	public List<T2NInputFile> getInputFiles() {
		return (new ArrayList<T2NInputFile>(this.inputFiles));
	}

	/**
	 * Skips any file whose absolute path is already present. Repeats inside the same collection
	 * are skipped too, because each file is added before the next one is checked. Listeners are
	 * notified even when nothing was added. A caller whose argument has the static type List
	 * reaches the List overload below instead, which also reports whether anything was added.
	 */
	public void addInputFiles(Collection<T2NInputFile> files) {
		for (T2NInputFile f : files) {
			if (!this.fileExists(f)) {
				this.addInputFileNoEvent(f);
			}

		}

		for (T2NSettingsEventListener t2n_l : this.listeners) {
			t2n_l.updateInputFiles();
		}
	}

	/**
	 * Replaces the whole list. The clear itself sends no event, and the listeners are notified
	 * once by addInputFiles.
	 */
	public void updateInputFiles(Collection<T2NInputFile> files) {
		this.inputFiles.clear();

		this.addInputFiles(files);
	}

	/**
	 * No duplicate check and no notification. Callers run fileExists first and notify listeners
	 * afterwards.
	 */
	private void addInputFileNoEvent(T2NInputFile fileToAdd) {
		this.inputFiles.add(fileToAdd);
	}

	/**
	 * Same de-duplication as the Collection overload. It returns true if at least one file was
	 * new, and it notifies listeners in either case.
	 */
	public boolean addInputFiles(List<T2NInputFile> files) {
		boolean fileAdded = false;

		for (T2NInputFile f : files) {
			if (!this.fileExists(f)) {
				this.addInputFileNoEvent(f);
				fileAdded = true;
			}
		}

		for (T2NSettingsEventListener t2n_l : this.listeners) {
			t2n_l.updateInputFiles();
		}

		return (fileAdded);
	}

	/**
	 * On a duplicate it returns false without notifying anyone. Otherwise it appends the file,
	 * notifies each listener and returns true.
	 */
	public boolean addInputFile(T2NInputFile fileToAdd) {
		if (this.fileExists(fileToAdd)) {
			return (false);
		}
		this.addInputFileNoEvent(fileToAdd);
		for (T2NSettingsEventListener t2n_l : this.listeners) {
			t2n_l.updateInputFiles();
		}

		return (true);
	}

	/**
	 * A file counts as present when findFileInList finds an entry with the same absolute path.
	 */
	private boolean fileExists(T2NInputFile fileToAdd) {
		ArrayList<T2NInputFile> fileList = this.inputFiles;

		if (findFileInList(fileToAdd, fileList) <= -1) {
			return (false);
		} else {
			return (true);
		}
	}

	public void clearInputFiles() {
		inputFiles.clear();
		for (T2NSettingsEventListener t2n_l : this.listeners) {
			t2n_l.updateInputFiles();
		}
	}

	/**
	 * Removes the entry whose absolute path matches, which need not be the same object passed in.
	 * Listeners are notified only when something was removed.
	 */
	public boolean removeInputfile(T2NInputFile fileToRemove) {

		int fileIdx = findFileInList(fileToRemove, this.inputFiles);
		if (fileIdx < 0) {
			return (false);
		}

		inputFiles.remove(fileIdx);

		for (T2NSettingsEventListener t2n_l : this.listeners) {
			t2n_l.updateInputFiles();
		}

		return (true);
	}

	public String getSystemTwitterJSONProfilesDir() {
		return (systemTwitterJSONProfilesDir);
	}

	public String getSystemCSVJSONProfilesDir() {
		return (systemCSVJSONProfilesDir);
	}

	public String getMetaUnionNetworkName() {
		return metaUnionNetworkName;
	}

	public void setMetaUnionNetworkName(String metaUnionNetworkName) {
		this.metaUnionNetworkName = metaUnionNetworkName;
	}

	public String getSemanticUnionNetworkName() {
		return semanticUnionNetworkName;
	}

	public void setSemanticUnionNetworkName(String semanticUnionNetworkName) {
		this.semanticUnionNetworkName = semanticUnionNetworkName;
	}

	public String getOutputConcepts() {
		return outputConcepts;
	}

	public void setOutputConcepts(String outputConcepts) {
		this.outputConcepts = outputConcepts;
	}

	public File getDomainThesaurus() {
		return domainThesaurus;
	}

	public void setDomainThesaurus(File domainThesaurus) {
		this.domainThesaurus = domainThesaurus;
	}

	public File getDomainDeleteList() {
		return domainDeleteList;
	}

	public void setDomainDeleteList(File domainDeleteListPath) {
		this.domainDeleteList = domainDeleteListPath;
	}

	public File getConceptsOfInterest() {
		return conceptsOfInterest;
	}

	public void setConceptsOfInterest(File conceptsOfInterestPath) {
		this.conceptsOfInterest = conceptsOfInterestPath;
	}

	public boolean getConceptsOfInterestCaseSensitive() {
		return this.conceptsOfInterestCaseSensitive;
	}

	public void setConceptsOfInterestCaseSensitive(boolean conceptsOfInterestCaseSensitive) {
		this.conceptsOfInterestCaseSensitive = conceptsOfInterestCaseSensitive;
	}

	public ThesaurusDisplaySetting getThesaurusDisplaySetting() {
		return thesaurusDisplaySetting;
	}

	public void setThesaurusDisplaySetting(ThesaurusDisplaySetting thesaurusDisplaySetting) {
		this.thesaurusDisplaySetting = thesaurusDisplaySetting;
	}

	public DeleteListDisplaySetting getDeleteListDisplaySetting() {
		return deleteListDisplaySetting;
	}

	public void setDeleteListDisplaySetting(DeleteListDisplaySetting deleteListOutputSetting) {
		this.deleteListDisplaySetting = deleteListOutputSetting;
	}

	public String getOutputDirectory() {
		return outputDirectory;
	}

	public void setUseUniversalThesaurus(boolean useUniversalThesaurus) {
		this.useUniversalThesaurus = useUniversalThesaurus;
	}

	public boolean UseUniversalThesaurus() {
		return this.useUniversalThesaurus;
	}

	public String getUniversalDeleteList() {
		return universalDeleteList;
	}

	public String getMeasurementList() {
		return measurementList;
	}

	public String getTimeList() {
		return timeList;
	}

	public String getSymbolList() {
		return symbolList;
	}

	public String getTypos() {
		return typos;
	}

	public String getIntermediateResults() {
		return intermediateResults;
	}

	public String getIntermediateResultsDir() {
		return intermediateResultsDir;
	}

	/**
	 * Wraps the long value as a BigInteger.
	 */
	public void setSearchWidth(long searchWidth) {
		this.searchWidth = BigInteger.valueOf(searchWidth);
	}

	/**
	 * 2^32 − 1 = 4294967295. This is above Integer.MAX_VALUE (2147483647), which is why the field
	 * is a BigInteger.
	 */
	public void setMaxSearchWidth() {
		this.searchWidth = BigInteger.valueOf(2).pow(32).subtract(BigInteger.valueOf(1));
	}

	public BigInteger getSearchWidth() {
		return searchWidth;
	}

	public void setIgnoreDeletedWords(boolean ignoreDeletedWords) {
		this.ignoreDeletedWords = ignoreDeletedWords;
	}

	public boolean isIgnoreDeletedWords() {
		return ignoreDeletedWords;
	}

	public Integer getSentimentWindowWidth() {
		return sentimentWindowWidth;
	}

	public void setSentimentWindowWidth(Integer sentimentWindowWidth) {
		this.sentimentWindowWidth = sentimentWindowWidth;
	}

	public boolean isShareBritishAmericanSpellings() {
		return shareBritishAmericanSpellings;
	}

	public void setShareBritishAmericanSpellings(boolean shareBritishAmericanSpellings) {
		this.shareBritishAmericanSpellings = shareBritishAmericanSpellings;
	}

	public String getBritishAmericanTyposPath() {
		return britishAmericanTyposPath;
	}

	public void setBritishAmericanTyposPath(String britishAmericanTyposPath) {
		this.britishAmericanTyposPath = britishAmericanTyposPath;
	}

	public boolean isUseBinaryLinks() {
		return useBinaryLinks;
	}

	public void setUseBinaryLinks(boolean useBinaryLinks) {
		this.useBinaryLinks = useBinaryLinks;
	}

	public boolean isExpandContractions() {
		return expandContractions;
	}

	public void setExpandContractions(boolean expandContractions) {
		this.expandContractions = expandContractions;
	}

	public String getContractionsPath() {
		return contractionsPath;
	}

	public void setContractionsPath(String contractionsPath) {
		this.contractionsPath = contractionsPath;
	}

	public void clearOutputTypes() {
		this.outputTypes.clear();
	}

	/**
	 * A linear scan using == on enum constants. It returns the index of the constant or -1, and
	 * this lets outputTypes act as an ordered set.
	 */
	private int findOutputType(OutputType type) {
		for (int i = 0; i < outputTypes.size(); i++) {
			if (outputTypes.get(i) == type) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * A type already present is ignored, so each type keeps the position of its first addition.
	 */
	public void addOutputType(OutputType type) {
		if (findOutputType(type) == -1) {
			outputTypes.add(type);
		}
	}

	public void removeOutputType(OutputType type) {
		int indx = findOutputType(type);
		if (indx != -1) {
			outputTypes.remove(indx);
		}
	}

	/**
	 * Clears the list first, then adds the given types through addOutputType, so repeats collapse.
	 * For example, [CONCEPT_LIST, META_NETWORK, CONCEPT_LIST] becomes [CONCEPT_LIST,
	 * META_NETWORK].
	 */
	public void setOutputTypes(Collection<OutputType> outputTypes) {
		this.outputTypes.clear();
		for (OutputType type : outputTypes) {
			addOutputType(type);
		}
	}

	/**
	 * Returns the live list, not a copy as getInputFiles does. Changes the caller makes go
	 * straight into the settings and skip the duplicate check.
	 */
	public List<OutputType> getOutputTypes() {
		return this.outputTypes;
	}

	public void setSearchType(SearchType searchType) {
		this.searchType = searchType;
	}

	public SearchType getSearchType() {
		return searchType;
	}

	/**
	 * The name is derived from outputDirectory on each call, for example "./output" gives
	 * "./output/file_map.csv".
	 */
	public String getFileMapName() {
		return (this.getOutputDirectory() + NetMapperSettings.FILE_SEPARATOR + "file_map.csv");
	}

	/**
	 * Records are appended without any duplicate check. reset is the only method that clears them.
	 */
	public void addNetMapperOutputRecord(NetMapperOutput r) {

		this.netMapperOutput.add(r);
	}

	/**
	 * Returns a copy, so callers cannot change the stored records.
	 */
	public List<NetMapperOutput> getNetMapperOutput() {

		return new ArrayList<NetMapperOutput>(this.netMapperOutput);
	}

	public boolean isMakeUnionMetaNetwork() {
		return makeUnionMetaNetwork;
	}

	public void setMakeUnionMetaNetwork(boolean makeUnionMetaNetwork) {
		this.makeUnionMetaNetwork = makeUnionMetaNetwork;
	}

	public boolean isMakeUnionSemanticNetwork() {
		return makeUnionSemanticNetwork;
	}

	public void setMakeUnionSemanticNetwork(boolean makeUnionSemanticNetwork) {
		this.makeUnionSemanticNetwork = makeUnionSemanticNetwork;
	}

	public boolean isUseUniversalDeleteList() {
		return useUniversalDeleteList;
	}

	public void setUseUniversalDeleteList(boolean useUniversalDeleteList) {
		this.useUniversalDeleteList = useUniversalDeleteList;
	}

	/**
	 * Nothing is stored on this object. The flag is written into the static registry's NUMBERS
	 * entry, so it affects every NetMapperSettings instance and needs
	 * NetMapperTranslationFiles.Initialize to have run.
	 */
	public void setDeleteNumbers(boolean set) {
		NetMapperTranslationFiles.getTranslationFile(NetMapperTranslationTopic.NUMBERS).setDelete(set);
	}

	public boolean getDeleteNumbers() {
		return NetMapperTranslationFiles.getTranslationFile(NetMapperTranslationTopic.NUMBERS).getDelete();
	}

	/**
	 * Same delegation as setDeleteNumbers, applied to the ORDINAL entry of the shared registry.
	 */
	public void setDeleteOrdinalNumbers(boolean set) {
		NetMapperTranslationFiles.getTranslationFile(NetMapperTranslationTopic.ORDINAL).setDelete(set);
	}

	public boolean getDeleteOrdinalNumbers() {
		return NetMapperTranslationFiles.getTranslationFile(NetMapperTranslationTopic.ORDINAL).getDelete();
	}

	public boolean isUseCommonTypos() {
		return useCommonTypos;
	}

	public void setUseCommonTypos(boolean useCommonTypos) {
		this.useCommonTypos = useCommonTypos;
	}

	public boolean isUseSymbols() {
		return useSymbols;
	}

	public void setUseSymbols(boolean useSymbols) {
		this.useSymbols = useSymbols;
	}

	public boolean isUseTimeLists() {
		return useTimeLists;
	}

	public void setUseTimeLists(boolean useTimeLists) {
		this.useTimeLists = useTimeLists;
	}

	public boolean isUseMeasurementLists() {
		return useMeasurementLists;
	}

	public void setUseMeasurementLists(boolean useMeasurementLists) {
		this.useMeasurementLists = useMeasurementLists;
	}

	/**
	 * These list getters return the live lists, so callers can change them in place.
	 */
	public List<String> getLanguageDeleteLists() {
		return languageDeleteLists;
	}

	public void setLanguageDeleteLists(List<String> languagesDeleteLists) {
		this.languageDeleteLists = languagesDeleteLists;
	}

	public List<String> getLanguageNumberLists() {
		return languageNumberLists;
	}

	/**
	 * Unlike the other list setters, this one takes an ArrayList rather than a List.
	 */
	public void setLanguageNumberLists(ArrayList<String> languageNumberLists) {
		this.languageNumberLists = languageNumberLists;
	}

	public List<String> getLanguageTimeLists() {
		return languageTimeLists;
	}

	public void setLanguageTimeLists(List<String> languageTimeLists) {
		this.languageTimeLists = languageTimeLists;
	}

	public List<String> getLanguageMeasurementLists() {
		return languageMeasurementLists;
	}

	public void setLanguageMeasurementLists(List<String> languageMeasurementLists) {
		this.languageMeasurementLists = languageMeasurementLists;
	}

	public List<String> getPatternDeleteLists() {
		return patternDeleteLists;
	}

	public void setPatternDeleteLists(List<String> patternDeleteLists) {
		this.patternDeleteLists = patternDeleteLists;
	}

	public String getProperNameConcatenations() {
		return properNameConcatenations;
	}

	public String getINetDomains() {
		return inetDomains;
	}

	public boolean isOutputInputFile() {
		return outputInputFile;
	}

	public void setOutputInputFile(boolean outputInputFile) {
		this.outputInputFile = outputInputFile;
	}

	public boolean isOifUseTranslations() {
		return oifUseTranslations;
	}

	public void setOifUseTranslations(boolean oifUseTranslations) {
		this.oifUseTranslations = oifUseTranslations;
	}

	public boolean isOifDeletePurgedWords() {
		return oifDeletePurgedWords;
	}

	public void setOifDeletePurgedWords(boolean oifDeletePurgedWords) {
		this.oifDeletePurgedWords = oifDeletePurgedWords;
	}

	/**
	 * Returns the index of the first entry whose absolute path string equals that of file, or -1
	 * if there is none. getAbsolutePath does not canonicalize, so two spellings of the same path,
	 * such as one containing "./", compare as different.
	 */
	private int findFileInList(T2NInputFile file, ArrayList<T2NInputFile> files) {

		int fileIdx = -1;

		String path = file.getFile().getAbsolutePath();

		for (int i = 0; i < files.size(); i++) {

			T2NInputFile currentFile = files.get(i);

			if (currentFile.getFile().getAbsolutePath().equals(path)) {

				fileIdx = i;
				break;
			}
		}

		return (fileIdx);
	}

	/**
	 * Fills the static translation-file registry that the delete-number settings and
	 * updateSelectedLanguages read from.
	 */
	private void initializeTranslationFiles() throws Exception {
		NetMapperTranslationFiles.Initialize();
	}

	/**
	 * Rebuilds the set from the registry. It adds English first, then, for each translation file
	 * that is both selected and marked as a translation, adds the language named by the
	 * conceptFrom value of each selected pair. The set drops repeats.
	 */
	public void updateSelectedLanguages() {

		this.selectedLanguages.clear();

		this.selectedLanguages.add(NetMapperLanguage.ENGLISH);

		ArrayList<NetMapperTranslationFile> transFiles = NetMapperTranslationFiles.getTranslationFiles();

		for (int i = 0; i < transFiles.size(); i++) {

			NetMapperTranslationFile transFile = transFiles.get(i);

			if (transFile.isSelected() && transFile.isMarkedTransltion()) {

				List<NetMapperTranslationFile.CFCTPair> langs = transFile.getSelectedTransLanguages();

				for (int j = 0; j < langs.size(); j++) {

					try {

						// If getLanguage throws for an unknown name, the trace is printed and only
						// that pair is skipped. The loop goes on with the rest.
						NetMapperLanguage lang = NetMapperLanguage.getLanguage(langs.get(j).getConceptFrom());

						this.selectedLanguages.add(lang);

					} catch (Exception e) {

						e.printStackTrace();
					}
				}

			}

		}

	}

	/**
	 * Returns the live set, not a copy, so changes made by the caller affect the settings.
	 */
	public Set<NetMapperLanguage> getSelectedLanguages() {

		return this.selectedLanguages;
	}

	public T2NProfileManager getFileProfileManager() {
		return fileProfileManager;
	}

	/**
	 * Rebuilt on each call from USER_HOME_DIRECTORY. It does not depend on outputDirectory.
	 */
	public String getLogFilePath() {
		return Paths.get(OraConstants.USER_HOME_DIRECTORY, "NetMapper", "netmapper.log").toString();
	}
	
	public String getVersion() {
		return this.version;
	}

	public String getIconPath() {
		return iconPath;
	}

	public File getRedirectOutputFile() {
		return redirectOutputFile;
	}

	public void setRedirectOutputFile(File redirectOutputFile) {
		this.redirectOutputFile = redirectOutputFile;
	}

	/**
	 * A static method that does not touch any instance state. It runs the executable with -license
	 * and the path NETMAPPER_LOCATION/license/license, merges stderr into stdout and echoes each
	 * output line. It returns on the first line that holds a keyword: false for INVALID and true
	 * for VALID. It also returns false when the output ends without either keyword or when an
	 * IOException occurs.
	 */
	public static boolean validateLicense() {
		try {

			File f = OraConstants.getNetMapperExecutableFile();
			ArrayList<String> lst = new ArrayList<>();
			lst.add(f.getAbsolutePath());
			System.out.println("NM PATH:" + f.getAbsolutePath());
			lst.add("-license");
			lst.add(OraConstants.NETMAPPER_LOCATION + OraConstants.FILE_SEPARATOR + "license"
					+ OraConstants.FILE_SEPARATOR + "license");
			System.out.println("License Path:" + OraConstants.NETMAPPER_LOCATION + OraConstants.FILE_SEPARATOR
					+ "license" + OraConstants.FILE_SEPARATOR + "license");
			ProcessBuilder pb = new ProcessBuilder(lst);

			pb.redirectErrorStream(true);

			Process p = pb.start();

			InputStream is = p.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);

			BufferedReader br = new BufferedReader(isr);

			String line = br.readLine();
			while (line != null) {

				System.out.println(line);
				// "INVALID" also contains "VALID", so it has to be checked first
				if (line.contains("INVALID")) {
					System.out.println("contained invalid");
					return false;
				} else if (line.contains("VALID")) {
					return true;
				}
				line = br.readLine();
			}

			// This point is reached only when the output ends without a line holding either
			// keyword, because both early returns happen inside the loop.
			if (p != null) {
				p.destroy();
			}

		} catch (IOException e) {

			e.printStackTrace();
		}
		System.out.println("default return");
		return false;
	}
}
