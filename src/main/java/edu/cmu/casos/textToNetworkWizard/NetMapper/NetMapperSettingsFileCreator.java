/*
 * Builds the XML settings file for NetMapper from the options held in one NetMapperSettings
 * object. createFile refreshes the language selection, opens a T2NXMLFileCreator with a
 * "NetMapper" root, then adds the license path, the input-file settings path, the output directory
 * and a Settings subtree in that order, and writes the file only if every earlier step succeeded.
 * Each helper receives the creator and the integer id of a parent element, and nests the elements
 * it adds under that id. No input files or an empty output directory stop the build with an error
 * dialog and a false result; parser and element-insertion exceptions are caught in createFile and
 * reported the same way.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.textToNetworkWizard.T2NConstants;
import edu.cmu.casos.textToNetworkWizard.T2NFileSettingsCreator;
import edu.cmu.casos.textToNetworkWizard.T2NInputFile;
import edu.cmu.casos.textToNetworkWizard.T2NXMLFileCreator;
import edu.cmu.casos.textToNetworkWizard.gui.T2NUnableToAddElementException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

public class NetMapperSettingsFileCreator {
	/**
	 * Settings source shared by every helper below; it is read throughout, and createFile also
	 * calls updateSelectedLanguages on it before any element is built.
	 */
	private NetMapperSettings netMapperSettings;

	public NetMapperSettingsFileCreator(NetMapperSettings netmapperSettings) {
		// Only the reference is stored; nothing is read until createFile runs, so changes made to
		// the settings object before then are still picked up.
		this.netMapperSettings = netmapperSettings;
	}
	
	// Creates the Settings File for NetMapper
	public boolean createFile() {
		// Called before any element is built, so whatever it changes in the settings is in place
		// when the helpers below read them, including the selected languages used by
		// addSpecialThesauri.
		netMapperSettings.updateSelectedLanguages();
		
		String filename = netMapperSettings.getSettingsFileName();

		// CREATE A NEW XML FILE FOR THE SETTINGS FILE
		try {
		// Elements are added through integer ids that the creator returns; each helper nests its
		// children under the id it is handed, starting from root.
		T2NXMLFileCreator t2nXmlFileCreator = new T2NXMLFileCreator(filename);
		// This id is the parent for the four top-level sections; their order here is their order
		// in the written file.
		Integer root = t2nXmlFileCreator.addRoot("NetMapper");
		// LICENSE FILE
			if(!addLicenseFile(t2nXmlFileCreator, root)){return false;}
		// INPUT FILE
			if (!addInputFilesToSettingsFile(t2nXmlFileCreator, root)) {return false;}
		// OUTPUT FILE
			if (!addOutputToSettingsFile(t2nXmlFileCreator, root)) {return false;}
		// SETTINGS 
			addSettingsToSettingsFile(t2nXmlFileCreator, root);
			
			// CREATE THE FILE!!!
			if (t2nXmlFileCreator.writeFile()) {return true;}
			// Reached only when every helper succeeded but writeFile returned false; the dialog
			// names the target path.
			JOptionPane.showMessageDialog(null, "Unable to write out the settings file for NetMapper [." + filename + "]");
			return false;
		} catch (ParserConfigurationException e1) {
			// Any insertion failure thrown by a helper lands in one of these catches, so writeFile
			// is never called and the method returns false after a dialog.
			JOptionPane.showMessageDialog(null, "Unable to create the Settings file for NetMapper (ParserConfigurationException)");
			return false;
		} catch (T2NUnableToAddElementException e) {
			JOptionPane.showMessageDialog(null, "Unable to create the Settings file for NetMapper (UnableToAddElementException)");
			return false;
		}
	}
	
	private boolean addLicenseFile(T2NXMLFileCreator t2nSettings, Integer root) throws T2NUnableToAddElementException {
		// Returns true unless this insertion throws; the path is built only from the NetMapper
		// install location plus license/license, with nothing taken from the settings object.
		t2nSettings.addTextElement(root, "LicenseFile", 
				OraConstants.NETMAPPER_LOCATION + OraConstants.FILE_SEPARATOR + "license" + OraConstants.FILE_SEPARATOR + "license");
		return true;
	}
	
	// Adds INPUT TEXT FILE to Settings File
	private boolean addInputFilesToSettingsFile(T2NXMLFileCreator t2nSettings, Integer root) throws T2NUnableToAddElementException { 
		// Has an input file been selected?
		List<T2NInputFile> inputFiles = netMapperSettings.getInputFiles();
		// An empty input list aborts the whole settings file.
		if (inputFiles.size() < 1) {
			// Returning false here makes createFile stop before the output and Settings sections
			// are added.
			JOptionPane.showMessageDialog(null, "No input files selected.  Aborting.", "Missing Input Files", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Only this path is placed in the XML; the input files themselves are not listed in the
		// settings file.
		t2nSettings.addTextElement(root, "InputFileSettingsPath", netMapperSettings.getInputFileSettingsPath());
		// The result of this createFile call is ignored, so this method returns true whether or
		// not that step succeeds.
		new T2NFileSettingsCreator(netMapperSettings).createFile();
		return true;
	}
	
	// Writes one line per input file: its path followed by "|language" for each of its languages
	private boolean createInputFileList(List<T2NInputFile> inputFiles) {
		// Produces one line per input file, path first and then each language text prefixed with
		// '|'; for example, a file at /data/a.txt with languages whose texts are en and fr gives
		// the line /data/a.txt|en|fr.
		File inputFileList = new File(netMapperSettings.getInputFileListPath());
		FileOutputStream out = null;
		try {
			// The return value is ignored; an existing file is overwritten anyway because the
			// stream below opens with append set to false.
			inputFileList.createNewFile();
			out = new FileOutputStream(inputFileList, false);
			for (T2NInputFile inputFile : inputFiles) {
				// The path is written with no separator, so the first '|' below marks where the
				// language entries begin.
				out.write(inputFile.getFile().getAbsolutePath().getBytes(),0,inputFile.getFile().getAbsolutePath().length());
				List<NetMapperLanguage> selectedL = inputFile.getLanguages();
				// Each language is preceded by its own '|', so a file with no languages yields a
				// line holding just its path.
				for (int i = 0; i < selectedL.size(); i++){
					out.write('|');
					out.write(selectedL.get(i).getText().getBytes(),0,selectedL.get(i).getText().length());
				}
				// A newline closes each file's entry, including the last one.
				out.write('\n');
			}
			out.close();
			return true;
		} catch (FileNotFoundException e) {
			// Any I/O failure prints the stack trace and falls through to the false return below.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	// Adds OUTPUT DIRECTORY to Settings File
	private boolean addOutputToSettingsFile(T2NXMLFileCreator t2nSettings, Integer root) throws T2NUnableToAddElementException { 
		// getOutputDirectory must not return null here, since isEmpty is called on it; an empty
		// string aborts the build.
		String filename = netMapperSettings.getOutputDirectory();
		if (filename.isEmpty()) {
			JOptionPane.showMessageDialog(null, "No output file selected. Aborting.", "Missing Output File", JOptionPane.ERROR_MESSAGE); 
			return false;
		}
		
		// The result nests as an Output element holding a single Directory child with the path as
		// its text.
		Integer outputParentElement = t2nSettings.addElement(root, "Output");
		t2nSettings.addTextElement(outputParentElement, "Directory", filename);
		return true;
	}
	
	// Adds SETTINGS to Settings File
	private void addSettingsToSettingsFile(T2NXMLFileCreator t2nSettings, Integer root) throws T2NUnableToAddElementException {
		// Children of Settings appear in the order of the calls below: thesauri, proper-name and
		// delete lists, typos, IgnoreDeletedWords, search type, network types, and so on down to
		// NThreads.
		Integer settings = t2nSettings.addElement(root, "Settings");

		// Add Universal Thesauri
		addThesauriToSettingsFile( t2nSettings, settings );
		
		// Add Stop Words
		addDeleteListsToSettingsFile( t2nSettings, settings );
		
		// Add Typos Fixer
		addTyposToSettingsFile( t2nSettings, settings );
		
    	// Ignore Deleted Words
    	String ignoreDeletedWordsString = "no";
    	// This flag is written as yes/no, while the other booleans in this method use true/false.
    	if (netMapperSettings.isIgnoreDeletedWords()) ignoreDeletedWordsString = "yes";
		t2nSettings.addTextElement(settings, "IgnoreDeletedWords", ignoreDeletedWordsString);
		
		// Search Type & Width
		addSearchTypeAndWidth( t2nSettings, settings );
		
		// Type of Network to Generate
		addGenerateNetworkType( t2nSettings, settings );
		
        // Binary Links
    	String binaryLinksString = "false";
    	// Written as the text "true" or "false" in every case, unlike WriteInputText below which
    	// is omitted when off.
    	if (netMapperSettings.isUseBinaryLinks()) binaryLinksString = "true";
        t2nSettings.addTextElement(settings, "UseBinaryLinks", binaryLinksString);
        
        // Output Input Text File
        if (netMapperSettings.isOutputInputFile()){
        	// With both sub-options set to true and false respectively, this yields a
        	// WriteInputText element with text true, IgnoreDeletedConcepts="true" and
        	// WriteThesaurusReplacements="false"; when isOutputInputFile is false the element is
        	// absent.
        	Integer elID = t2nSettings.addTextElement(settings, "WriteInputText", "true");
        	String deletePurged = netMapperSettings.isOifDeletePurgedWords() ? "true" : "false";
			String trans = netMapperSettings.isOifUseTranslations() ? "true" : "false";
			t2nSettings.addAttribute(elID, "IgnoreDeletedConcepts", deletePurged);
			t2nSettings.addAttribute(elID, "WriteThesaurusReplacements", trans);
        }
        
        // The following lines are for stand alone NetMapper
        if (T2NConstants.mode() == T2NConstants.Mode.STANADALONE) {
        	// Outside this mode no Mode element is written at all.
        	t2nSettings.addTextElement(settings, "Mode", "StandAlone");
        }
        
        // The following lines are for sentiment analysis
        t2nSettings.addTextElement(settings, "SentimentWindow", netMapperSettings.getSentimentWindowWidth().toString());

        // The following lines are for language detection
        Integer languageDetection = t2nSettings.addElement(settings, "LanguageDetection");
        // Paths.get joins the working directory, NetMapper and universal with the platform
        // separator, and the file name is appended with File.separator, giving
        // WORKING_DIRECTORY/NetMapper/universal/lang_detect.txt.
        t2nSettings.addTextElement(languageDetection, "CommonWords",
        		Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal") + File.separator + "lang_detect.txt");
        // DetectLanguages follows isUseLanguageDetection.
        t2nSettings.addTextElement(languageDetection, "DetectLanguages", String.valueOf(netMapperSettings.isUseLanguageDetection()));

        // The domains value is copied into the element text exactly as the settings return it.
        String listOfINetDomains = netMapperSettings.getINetDomains();
        t2nSettings.addTextElement(settings, "INetDomainsList", listOfINetDomains);
        // The thread count is fixed at 1 and does not come from the settings object.
        t2nSettings.addTextElement(settings, "NThreads", "1");
	}

	// Adds UNIVERSAL THESAURI, UNIVERSAL REGEX THESAURI, & CONCEPT TRANSLATION THESAURIES to Settings File
	private void addThesauriToSettingsFile(T2NXMLFileCreator t2nSettings, Integer settings) throws T2NUnableToAddElementException {	
		// Add UNIVERSAL THESAURI
		Integer univThes = t2nSettings.addElement(settings, "UniversalThesauri");
		// The UniversalThesauri element above is created even when this is false, because
		// translation and special thesauri are added into it below; only the Universal, Agent and
		// Emoticons entries and the regex thesauri depend on this flag.
		if (netMapperSettings.UseUniversalThesaurus()){
			// Add the main Universal Thesaurus
			Collection<NetMapperThesaurusType> types = new ArrayList<NetMapperThesaurusType>();
			types.add(NetMapperThesaurusType.Universal);
			types.add(NetMapperThesaurusType.Agent);
			types.add(NetMapperThesaurusType.Emoticons);
			Collection<NetMapperThesaurus> thesauri = new ArrayList<NetMapperThesaurus>();
			// thesauri starts empty and is handed to findAll together with the three types; the
			// loop below writes whatever the collection holds afterwards.
			NetMapperThesaurus.findAll(types, thesauri);
			for (NetMapperThesaurus thesaurus : thesauri) {
				// Each entry becomes a UniversalThesaurus with its path as text and Type and
				// SubType attributes taken from its settingsString values.
				Integer thesaurusElement = t2nSettings.addTextElement(univThes, "UniversalThesaurus", thesaurus.getPath());
				t2nSettings.addAttribute(thesaurusElement, "Type", thesaurus.getType().settingsString());
				t2nSettings.addAttribute(thesaurusElement, "SubType", thesaurus.getSubType().settingsString());
			}
			// Add the Regex Thesauri
			addRegExThesauri( t2nSettings, settings );
		}
		// Besides adding translation entries under univThes, this may add a
		// UniversalTranslationDeleteLists element directly under settings.
		addTranslationsToSettingsFile(t2nSettings, settings, univThes);
		addSpecialThesauri(t2nSettings, univThes);
		// A null domain thesaurus means no DomainThesauri element is written.
		File domainThesaurus = netMapperSettings.getDomainThesaurus();
		if (domainThesaurus != null){
			Integer domainThes = t2nSettings.addElement(settings, "DomainThesauri");
			t2nSettings.addTextElement(domainThes, "DomainThesaurus", domainThesaurus.getAbsolutePath());
		}
	}

	// Adds each CONCEPT TRANSLATION THESAURUS to Settings File
	private void addTranslationsToSettingsFile(T2NXMLFileCreator t2nSettings, Integer settings, Integer univThes) throws T2NUnableToAddElementException{
		// The wrapper is created on the first selected file marked for deletion, so it appears at
		// most once and only when it will have children.
		Integer deleteLists = null;
		for (NetMapperTranslationFile translationFile : NetMapperTranslationFiles.getTranslationFiles()){
			// Null entries and unselected files contribute nothing.
			if (translationFile == null || !translationFile.isSelected()) { continue; }
			// A file marked for both deletion and translation is written twice, once in each block
			// below.
			if (translationFile.isMarkedDelete()){
				if (deleteLists == null){ deleteLists = t2nSettings.addElement(settings, "UniversalTranslationDeleteLists"); }
				Integer delFile = t2nSettings.addTextElement(deleteLists, "UniversalTranslationDeleteList", translationFile.getFilePath());
				String concatenatedDelLang = translationFile.buildSelectedDelLanguagesString();
				t2nSettings.addAttribute(delFile, "ConceptFromColumns", concatenatedDelLang);
			}
			if (translationFile.isMarkedTransltion()){
				Integer trans = t2nSettings.addTextElement(univThes, "UniversalThesaurus", translationFile.getFilePath());
				t2nSettings.addAttribute(trans, "Type", translationFile.getStrType());
				t2nSettings.addAttribute(trans, "SubType", translationFile.getStrSubType());
				t2nSettings.addAttribute(trans, "ConceptToColumns", translationFile.buildConceptToString());
				t2nSettings.addAttribute(trans, "ConceptFromColumns", translationFile.buildSelectedTransLanguagesString());
				// The Delete attribute is written only when true; otherwise it is simply absent.
				if (translationFile.getDelete()){
					t2nSettings.addAttribute(trans, "Delete", "true");
				}
			}
		}
	}
	
	// Adds Special Thesauri to Settings File (Language Modulators, Connectors, Negators, & Stop Words)
	private void addSpecialThesauri(T2NXMLFileCreator t2nSettings, Integer univThes) throws T2NUnableToAddElementException{
		// Builds matching column strings from the selected languages: texts en and fr give fromCol
		// "en|fr" and toCol "conceptTo|conceptTo"; an empty selection leaves both as empty
		// strings.
		Iterator<NetMapperLanguage> iNetMapperLanguages = netMapperSettings.getSelectedLanguages().iterator();
		String fromCol = new String();
		String toCol = new String();
		while (iNetMapperLanguages.hasNext()){
			fromCol += iNetMapperLanguages.next().getText();
			toCol += "conceptTo";
			if (iNetMapperLanguages.hasNext()){
				fromCol += "|";
				toCol += "|";
			}
		}
		// Modulators, connectors, negators and stop words are each written the same way, so every
		// entry maps each selected language column to a conceptTo column through identical
		// attributes.
		Collection<NetMapperThesaurus> modulators = NetMapperThesaurus.findAll(NetMapperThesaurusType.Modulators);
		for (NetMapperThesaurus modulator : modulators){
			Integer trans = t2nSettings.addTextElement(univThes, "UniversalThesaurus", modulator.getPath());
			t2nSettings.addAttribute(trans, "Type", modulator.getType().settingsString());
			t2nSettings.addAttribute(trans, "SubType", modulator.getSubType().settingsString());
			t2nSettings.addAttribute(trans, "ConceptToColumns", toCol);
			t2nSettings.addAttribute(trans, "ConceptFromColumns", fromCol);
		}
		Collection<NetMapperThesaurus> connectors = NetMapperThesaurus.findAll(NetMapperThesaurusType.Connectors);
		for (NetMapperThesaurus connector : connectors){
			Integer trans = t2nSettings.addTextElement(univThes, "UniversalThesaurus", connector.getPath());
			t2nSettings.addAttribute(trans, "Type", connector.getType().settingsString());
			t2nSettings.addAttribute(trans, "SubType", connector.getSubType().settingsString());
			t2nSettings.addAttribute(trans, "ConceptToColumns", toCol);
			t2nSettings.addAttribute(trans, "ConceptFromColumns", fromCol);
		}
		Collection<NetMapperThesaurus> negators = NetMapperThesaurus.findAll(NetMapperThesaurusType.Negation);
		for (NetMapperThesaurus negator : negators){
			Integer trans = t2nSettings.addTextElement(univThes, "UniversalThesaurus", negator.getPath());
			t2nSettings.addAttribute(trans, "Type", negator.getType().settingsString());
			t2nSettings.addAttribute(trans, "SubType", negator.getSubType().settingsString());
			t2nSettings.addAttribute(trans, "ConceptToColumns", toCol);
			t2nSettings.addAttribute(trans, "ConceptFromColumns", fromCol);
		}
		Collection<NetMapperThesaurus> stopwords = NetMapperThesaurus.findAll(NetMapperThesaurusType.Stop_Words);
		for (NetMapperThesaurus stopword : stopwords){
			Integer trans = t2nSettings.addTextElement(univThes, "UniversalThesaurus", stopword.getPath());
			t2nSettings.addAttribute(trans, "Type", stopword.getType().settingsString());
			t2nSettings.addAttribute(trans, "SubType", stopword.getSubType().settingsString());
			t2nSettings.addAttribute(trans, "ConceptToColumns", toCol);
			t2nSettings.addAttribute(trans, "ConceptFromColumns", fromCol);
		}
	}
	
	// Adds TYPOS FIXER to Settings File
	private void addTyposToSettingsFile( T2NXMLFileCreator t2nSettings, Integer settings ) throws T2NUnableToAddElementException {
		// Spellings
		if (netMapperSettings.isUseCommonTypos() || netMapperSettings.isShareBritishAmericanSpellings()) {
    		// The TyposList wrapper exists if either option is on, and each enabled option adds
    		// its own Typos child, so with both on it holds two.
    		Integer result = t2nSettings.addElement(settings, "TyposList");
    		if (netMapperSettings.isUseCommonTypos()) {
				String typoListPath = netMapperSettings.getTypos();
				t2nSettings.addTextElement(result, "Typos", typoListPath);
			}
			if (netMapperSettings.isShareBritishAmericanSpellings()){
				t2nSettings.addTextElement(result, "Typos", netMapperSettings.getBritishAmericanTyposPath());
			}
		}
		// Contractions
		if (netMapperSettings.isExpandContractions()){
			// Written only when contraction expansion is enabled; there is no empty wrapper
			// otherwise.
			Integer result = t2nSettings.addElement(settings, "ContractionExpansionLists");
			t2nSettings.addTextElement(result, "ContractionExpansionList", netMapperSettings.getContractionsPath());
		}
	}
	
	// Adds STOP WORDS to Settings File
	private void addDeleteListsToSettingsFile( T2NXMLFileCreator t2nSettings, Integer settings ) throws T2NUnableToAddElementException {
		// Get the stop words settings from the netMapperSettings object
		String universalDeleteList = netMapperSettings.getUniversalDeleteList();
		// All values are read up front; the blocks below then decide which of them reach the XML.
		boolean useUniversalDeleteList = netMapperSettings.isUseUniversalDeleteList();
		List<String> languageDeleteLists = netMapperSettings.getLanguageDeleteLists();
		String symbolList = netMapperSettings.getSymbolList();
		boolean useSymbols = netMapperSettings.isUseSymbols();
		String timeList = netMapperSettings.getTimeList();
		boolean useTimeLists = netMapperSettings.isUseTimeLists();
		List<String> languageTimeLists = netMapperSettings.getLanguageTimeLists();
		String measurementList = netMapperSettings.getMeasurementList();
		boolean useMeasurementLists = netMapperSettings.isUseMeasurementLists();
		List<String> languageMeasurementLists = netMapperSettings.getLanguageMeasurementLists();
		List<String> patternDeleteLists = netMapperSettings.getPatternDeleteLists();

		// WRITE OUT THE LISTS TO THE XML DOCUMENT
		// Proper Name Concatenations
		t2nSettings.addTextElement(settings, "ProperNameConcatenations", netMapperSettings.getProperNameConcatenations());
		// Universal Delete Lists
		Integer uniDeleteLists = null;
		
		// If there are Delete Lists, create element for them ...
		if (useUniversalDeleteList) {
			// The time, measurement and symbol lists are written here only when the universal list
			// is used, so turning it off drops them even if their own flags are on.
			if (uniDeleteLists == null){uniDeleteLists = t2nSettings.addElement(settings, "UniversalDeleteLists");} 
			t2nSettings.addTextElement(uniDeleteLists, "UniversalDeleteList", universalDeleteList);
			if (useTimeLists) t2nSettings.addTextElement(uniDeleteLists, "UniversalDeleteList", timeList);
			if (useMeasurementLists) t2nSettings.addTextElement(uniDeleteLists, "UniversalDeleteList", measurementList);
			if (useSymbols) t2nSettings.addTextElement(uniDeleteLists, "UniversalDeleteList", symbolList);
		}
		// If there are Delete Lists, create element for them ...
		if (!languageDeleteLists.isEmpty()) {
			// All four blocks share one lazily created wrapper, so every list ends up as a sibling
			// under a single UniversalDeleteLists element.
			if (uniDeleteLists == null){uniDeleteLists = t2nSettings.addElement(settings, "UniversalDeleteLists");}
			for (String languageDeleteList:languageDeleteLists) t2nSettings.addTextElement(uniDeleteLists, "UniversalDeleteList", languageDeleteList);
		}
		// If there are Delete Lists, create element for them ...
		if (useTimeLists && !languageTimeLists.isEmpty()) {
			// Per-language time lists need useTimeLists but not useUniversalDeleteList.
			if (uniDeleteLists == null){uniDeleteLists = t2nSettings.addElement(settings, "UniversalDeleteLists");}
			for (String languageTimeList:languageTimeLists) t2nSettings.addTextElement(uniDeleteLists, "UniversalDeleteList", languageTimeList);
		}
		// If there are Delete Lists, create element for them ...
		if (useMeasurementLists && !languageMeasurementLists.isEmpty()) {
			// Per-language measurement lists likewise need only useMeasurementLists.
			if (uniDeleteLists == null){uniDeleteLists = t2nSettings.addElement(settings, "UniversalDeleteLists");}
			for (String languageMeasurementList: languageMeasurementLists) t2nSettings.addTextElement(uniDeleteLists, "UniversalDeleteList", languageMeasurementList);
		}
		// RegEx Delete Lists
		if (!patternDeleteLists.isEmpty()) {
			// Pattern lists go into their own wrapper, separate from UniversalDeleteLists.
			Integer regExDeleteLists = t2nSettings.addElement(settings, "UniversalRegExDeleteLists");
			for (String patternDeleteList: patternDeleteLists) {
				t2nSettings.addTextElement(regExDeleteLists, "UniversalRegExDeleteList", patternDeleteList);
			}
		}
		// Domain words and phrases to remove		
		File domainDelete = netMapperSettings.getDomainDeleteList();
		// A null domain delete list means no DomainDeleteLists element is written.
		if (domainDelete != null){
			Integer domainDeleteLists = t2nSettings.addElement(settings, "DomainDeleteLists");
			t2nSettings.addTextElement(domainDeleteLists, "DomainDeleteList", domainDelete.getAbsolutePath());
		}
	}
	
	// Adds SEARCH TYPE & WIDTH to Settings File
	private void addSearchTypeAndWidth( T2NXMLFileCreator t2nSettings, Integer settings ) throws T2NUnableToAddElementException {
		// Get the Search Type from the Netmapper Settings ...
		NetMapperSettings.SearchType searchType = netMapperSettings.getSearchType();

		// Add SearchType to Settings File
		t2nSettings.addTextElement(settings, "SearchType", searchType.toString());

		// If we're not doing paragraph search, then write out Search Width
		if (searchType != NetMapperSettings.SearchType.PARAGRAPH) {
			// Get the search width value ... and add it to the settings
			BigInteger searchWidth = netMapperSettings.getSearchWidth();
			// SearchWidth is written only for non-paragraph search types, and getSearchWidth must
			// then be non-null because toString is called on it.
			t2nSettings.addTextElement(settings, "SearchWidth", searchWidth.toString());
		}
	}
	
	// Adds TYPE OF NETWORK TO GENERATE to Settings File
	private void addGenerateNetworkType( T2NXMLFileCreator t2nSettings, Integer settings ) throws T2NUnableToAddElementException {
		List<NetMapperSettings.OutputType> outputTypes = netMapperSettings.getOutputTypes();
		String outputConcepts = netMapperSettings.getOutputConcepts();
		Integer networkElement;
		// The six format types are always written first, whatever was selected; then one element
		// is added per selected output type, all with the same ConceptType. For example, selecting
		// semantic and concept list output gives eight GenerateNetworkType elements.
		networkElement = t2nSettings.addTextElement(settings, "GenerateNetworkType", "url_format");
		t2nSettings.addAttribute(networkElement, "ConceptType", outputConcepts);
		networkElement = t2nSettings.addTextElement(settings, "GenerateNetworkType", "hashtag_format");
		t2nSettings.addAttribute(networkElement, "ConceptType", outputConcepts);
		networkElement = t2nSettings.addTextElement(settings, "GenerateNetworkType", "zip_code_format");
		t2nSettings.addAttribute(networkElement, "ConceptType", outputConcepts);
		networkElement = t2nSettings.addTextElement(settings, "GenerateNetworkType", "twitter_handle_format");
		t2nSettings.addAttribute(networkElement, "ConceptType", outputConcepts);
		networkElement = t2nSettings.addTextElement(settings, "GenerateNetworkType", "phone_number_format");
		t2nSettings.addAttribute(networkElement, "ConceptType", outputConcepts);
		networkElement = t2nSettings.addTextElement(settings, "GenerateNetworkType", "emoticon_format");
		t2nSettings.addAttribute(networkElement, "ConceptType", outputConcepts);
		// A type listed twice produces two elements, and any value without a case here adds
		// nothing.
		for (NetMapperSettings.OutputType outputType: outputTypes){
			switch(outputType){
			case META_NETWORK:
				networkElement = t2nSettings.addTextElement(settings, "GenerateNetworkType", "meta");
				t2nSettings.addAttribute(networkElement, "ConceptType", outputConcepts);
				break;
			case SEMANTIC_NETWORK:
				networkElement = t2nSettings.addTextElement(settings, "GenerateNetworkType", "semantic");
				t2nSettings.addAttribute(networkElement, "ConceptType", outputConcepts);
				break;
			case CONCEPT_LIST:
				networkElement = t2nSettings.addTextElement(settings, "GenerateNetworkType", "concepts_per_line");
				t2nSettings.addAttribute(networkElement, "ConceptType", outputConcepts);
				break;
			case INDEXED_SENTIMENT:
				networkElement = t2nSettings.addTextElement(settings, "GenerateNetworkType", "indexed_sentiment");
				t2nSettings.addAttribute(networkElement, "ConceptType", outputConcepts);
				break;
			case NETMAPPER_TSV:
				networkElement = t2nSettings.addTextElement(settings, "GenerateNetworkType", "reduced_netmapper_format");
				t2nSettings.addAttribute(networkElement, "ConceptType", outputConcepts);
				break;
			case USAGE_MEASURES:
				networkElement = t2nSettings.addTextElement(settings, "GenerateNetworkType", "usage_measures_format");
				t2nSettings.addAttribute(networkElement, "ConceptType", outputConcepts);
				break;

			}
		}
		
		// Concepts of Interest
		if (netMapperSettings.getConceptsOfInterest() != null) {
			// The case-sensitivity flag is written only together with a concepts file.
			File concepts = netMapperSettings.getConceptsOfInterest();
			t2nSettings.addTextElement(settings, "ConceptsOfInterest", concepts.getAbsolutePath());
			t2nSettings.addTextElement(settings, "ConceptsOfInterestCaseSensitive", Boolean.toString(netMapperSettings.getConceptsOfInterestCaseSensitive()));
		}
		
	}
	
	// Adds UNIVERSAL REGEX THESAURI to Settings File
	private void addRegExThesauri(T2NXMLFileCreator t2nSettings, Integer settings ) throws T2NUnableToAddElementException {
		NetMapperRegExThesaurus nmRegExThesaurus;

		// Reached only when the universal thesaurus is enabled; entries come from the static
		// RegExThesauri map and follow its iteration order.
		Integer regExThesauriElement = t2nSettings.addElement(settings, "UniversalRegExThesauri");
		// Go through each Regular Expression "Thesaurus"
		for ( Map.Entry<String, NetMapperRegExThesaurus> regexThesaurus : NetMapperSettings.RegExThesauri.entrySet() ) {
			nmRegExThesaurus = regexThesaurus.getValue();
			// Each entry has its path as text, plus Ontology and Id attributes taken from the same
			// regex thesaurus object.
			Integer regExThesaurusElement = t2nSettings.addTextElement(regExThesauriElement, "UniversalRegExThesaurus", nmRegExThesaurus.path() );
			t2nSettings.addAttribute(regExThesaurusElement, "Ontology", nmRegExThesaurus.ontology() );
			t2nSettings.addAttribute(regExThesaurusElement, "Id", nmRegExThesaurus.id() );
			
		} // <-- end of REgular Expression "Thesaurus" Loop
	}
	
}
