/*
 * Builds per-entity and per-entity-pair word-count vectors from a directory of .txt files, then
 * writes them to disk in one of two layouts. The constructor validates the window sizes, tokenizes
 * every file once to split tokens into sorted entity and vocabulary arrays, then tokenizes each
 * file again in parseContexts to fill the count tables. All tables are static, so every instance
 * reads and overwrites the same state, and a new constructor call replaces what an earlier one
 * built. DumpTextToLDAVariant writes sparse "index count" lines, while DumpTextToFiles writes each
 * context as words repeated by their counts.
 */
package edu.cmu.casos.automap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Scanner;
import java.util.TreeSet;

/**
 *	Abstraction of text corpus to a list of 
 *	single/paired contexts (vector of word occurances), 
 *  and keyed by 'entity' and (entity, entity) pairs. The assumption is 
 *	that an 'entity' may refer to itself in different ways in a given 
 *	document (e.g., "Barack Obama" and "our president")
 *	
 */

public class NubbiText {
	/**
	 * Sorted, because it comes from a TreeSet, which lets Arrays.binarySearch turn a word into its
	 * column index.
	 */
	private static String[] vocabulary;	//Ordered dictionary of word tokens found in text
	/**
	 * Sorted as well: a token's binarySearch position is both its entity test and its row index in
	 * entityDictionaries and pairDictionaries.
	 */
	private static String[] entities;	//List of entities
	/**
	 * Rows follow entity indexes and columns follow vocabulary indexes; only contexts that hold
	 * exactly one entity are added here.
	 */
	private static int[][] entityDictionaries;		//Frequencies of words in the dictionary by entity
	/**
	 * Indexed by the lower entity index, then keyed by the higher entity index, then by vocabulary
	 * index to a count, so each unordered pair has one slot.
	 */
	private static ArrayList<HashMap<Integer,HashMap<Integer,Integer>>> pairDictionaries;	//Frequencies of words in the dictionary by pair of entities
	
	private static String alphabetDirectoryPrefix = "alphabetDir";
	private static String contextDirectoryPrefix = "contextDir";
	private static String pairContextDirectoryPrefix = "pairContextDir";
	private static String generalizedTextDirectoryPrefix = "preNubbiGeneralizationDir";
	
	//Read in the vocabulary and entities from the text files 
	//and initialize our entities and vocabulary arrays
	private static void initializeVocabularyAndEntities(String entityListName, String dirPath, String[] fileList) {
		// Only the thesaurus's terminal concepts count as entities; every other token that is kept
		// becomes vocabulary.
		MasterThesaurus entList = new MasterThesaurus(entityListName);
		TreeSet<String> terminalConcepts = entList.getTerminalConcepts();
		TreeSet<String> tentitiySet = new TreeSet<String>();
		TreeSet<String> tvocabulary = new TreeSet<String>();
		System.out.println("entityListName: " + entityListName);
		System.out.println("dirPath: " + dirPath);
		System.out.println("fileList.length: " + fileList.length);
		
		for(String fileName : fileList) {
			Scanner fileScanner = null;
			try {
				fileScanner = new Scanner(new File(dirPath + File.separator + fileName));
				while(fileScanner.hasNext()) {
					String word = fileScanner.next().trim();
					// The cleanup here has to match parseContexts token for token, or binarySearch
					// there could miss words and return negative indexes.
					word = word.replaceAll("[\"()]","");
					
					//Remove colons, commas and semicolons directly following a word:
					String modifiedWord = word.replaceAll("([a-z0-9]+)[:,;]*", "$1");
					if(word.compareTo(modifiedWord) != 0) {
						word = modifiedWord;
					}
					
					//Remove trailing punctuation:
					word = word.replaceAll("([a-z0-9]+)[?!.]*", "$1");
					// Empty tokens and the "xxx" marker are never added to either set, and
					// parseContexts skips "xxx" when counting.
					if(word.compareTo("") == 0 || word.compareTo("xxx") == 0) {
						continue;
					}
					if(terminalConcepts.contains(word)) {
						tentitiySet.add(word);
					} else {
						tvocabulary.add(word);
					}
				}
				fileScanner.close();
			} catch (IOException e) {
				System.out.println("Error in initializing vocabulary");
				e.printStackTrace();
			}
		}

		System.out.println("vocabularySet.size(): " + tvocabulary.size());
		System.out.println("seenEntitySet.size(): " + tentitiySet.size());
		// TreeSet iteration is in ascending order, so both arrays come out sorted as binarySearch
		// requires.
		vocabulary = tvocabulary.toArray(new String[tvocabulary.size()]);
		entities = tentitiySet.toArray(new String[tentitiySet.size()]);
	}
	
	//Parse through a file and update our context dictionaries.
	private static void parseContexts(String fileName, int contextWindow, int contextWindowInternal, int contextWindowExternal) {
		ArrayList<String> fullTextVector = new ArrayList<String>();
		// Each inner list holds the token positions of entities close enough to share one context
		// window.
		ArrayList<ArrayList<Integer>> contextGroupIndexes = new ArrayList<ArrayList<Integer>>();
		
		
		//Make a list of all the entity groupings and
		//store all the text tokens in an array list
		Scanner fileScanner = null;
		try {
			fileScanner = new Scanner(new File(fileName));
			// Starting at -1 makes the first entity, at index 0 or later, always open a new group.
			int prevContextGroupEnd = -1;
			Integer fullTextIndex = 0;	//Only going to bother going up to MAX_INT.
			
			while(fileScanner.hasNext()) {
				String word = fileScanner.next().trim();
				word = word.replaceAll("[\"()]","");
				
				//Remove colons, commas and semicolons directly following a word:
				String modifiedWord = word.replaceAll("([a-z0-9]+)[:,;]*", "$1");
				if(word.compareTo(modifiedWord) != 0) {
					word = modifiedWord;
				}
				
				//Remove trailing punctuation:
				word = word.replaceAll("([a-z0-9]+)[?!.]*", "$1");
				
				// A non-negative binarySearch result means the cleaned token is an entity.
				if(Arrays.binarySearch(entities, word) > -1 ) {
					//Determine if we're in the same context grouping as the previous entity:
					if(fullTextIndex <=  prevContextGroupEnd) {
						ArrayList<Integer> contextGroup =  contextGroupIndexes.get(contextGroupIndexes.size() - 1);
						contextGroup.add(fullTextIndex);
						contextGroupIndexes.set(contextGroupIndexes.size() - 1, contextGroup);
					} else {
						ArrayList<Integer> contextGroup = new ArrayList<Integer>();
						contextGroup.add(fullTextIndex);
						contextGroupIndexes.add(contextGroup);
					}
					// Example with contextWindowInternal 3: an entity at index 5 sets the reach to
					// 9, an entity at 8 joins the group and pushes it to 12, and an entity at 13
					// starts a new group.
					prevContextGroupEnd = fullTextIndex + contextWindowInternal + 1;
				}
				// Empty tokens do not take a position, so indexes count only kept tokens and line
				// up with fullTextVector.
				if(word.compareTo("") != 0) {
					fullTextVector.add(word.trim());
					fullTextIndex++;
				}
			}
			fileScanner.close();
			
			//Now parse the contexts for each grouping:
			for(ArrayList<Integer> contextGroup : contextGroupIndexes) {
				// A group with two or more entities uses the external window and a lone entity
				// uses contextWindow. Both are at most the internal window, which the constructor
				// enforces, so no other entity falls inside the span.
				int localContextWindow = contextWindowExternal;
				if(contextGroup.size() == 1) {
					localContextWindow = contextWindow;
				}
				
				// Example: group [5, 8] with an external window of 2 gives the span 3..10, clamped
				// to the token list, and positions 5 and 8 are left out.
				int startIndex = Math.max(0, contextGroup.get(0) - localContextWindow);
				int endIndex = Math.min(contextGroup.get(contextGroup.size() - 1) + localContextWindow, fullTextVector.size()-1 );
				HashMap<String, Integer> currentContext = new HashMap<String, Integer>();
				for(int i = startIndex; i <= endIndex; i++) {
					if(!contextGroup.contains(i)) {
						String key = fullTextVector.get(i);
						if(key.contentEquals("xxx")) { //Is a blocked word or bad parse enitity
							continue;
						}
						if(currentContext.containsKey(key)) {
							currentContext.put(key, currentContext.get(key) + 1);
						} else {
							currentContext.put(key, 1);
						}
					}
				}
				// Every unordered pair of distinct entities in a multi-entity group gets the whole
				// context. If a group repeats a pair, such as A, B, A, that pair's counts are
				// added once per occurrence.
				if(contextGroup.size() > 1) {
					int[] entityInGroupIds = new int[contextGroup.size()];
					for(int i =0; i < contextGroup.size(); i++) {
						entityInGroupIds[i] = Arrays.binarySearch(entities, fullTextVector.get(contextGroup.get(i)));
					}
					for(int i =0; i < entityInGroupIds.length; i++) {
						for(int j = i+1; j < entityInGroupIds.length; j++) {
							// Ordering the two indexes stores (A, B) and (B, A) in the same slot.
							int lowIndex = Math.min(entityInGroupIds[i],entityInGroupIds[j]);
							int highIndex = Math.max(entityInGroupIds[i],entityInGroupIds[j]);
							
							if(lowIndex == highIndex) {
								continue; //Same entity found twice in the group
							}
							
							// The inner map is created the first time a pair is seen, even if its
							// context turns out to be empty.
							if( !pairDictionaries.get(lowIndex).containsKey(highIndex)) {
								pairDictionaries.get(lowIndex).put(highIndex, new HashMap<Integer, Integer>());
							}
							
							for(String dicWord : currentContext.keySet()) {
								int dicIndex = Arrays.binarySearch(vocabulary, dicWord);
								int contextCount = 0;
								// A context word missing from the vocabulary stops the process.
								if(dicIndex < 0) {
									System.out.println("Got sub-zero key value for " + dicWord + ": " + String.valueOf(dicIndex));
									System.exit(-1);
								}
								
								if(pairDictionaries.get(lowIndex).get(highIndex).containsKey(dicIndex)) {
									contextCount = pairDictionaries.get(lowIndex).get(highIndex).get(dicIndex);
								}
								pairDictionaries.get(lowIndex).get(highIndex).put(dicIndex, contextCount + currentContext.get(dicWord));
							}
						}
					}
				} else {
					// Lone-entity contexts go into the dense matrix; the vocabulary index comes
					// straight from binarySearch.
					int singleEntityIndex = Arrays.binarySearch(entities, fullTextVector.get(contextGroup.get(0)));
					for(String dicWord : currentContext.keySet()) {
						int dicIndex = Arrays.binarySearch(vocabulary, dicWord);
						entityDictionaries[singleEntityIndex][dicIndex] += currentContext.get(dicWord);
					}
				}
			} 
		} catch (Exception e) {
			System.out.println("Exception reading in files: " + e.getMessage());
			e.printStackTrace();
		} 
	}

	/**
	 * Prints the entities, the vocabulary, the non-zero entity counts and every pair's counts to
	 * standard output.
	 */
	public void printDebugText() {
		System.out.println();
		System.out.println("******");
		System.out.println("Entities!");
		for(String s : entities) {
			System.out.print(s + ", ");
		}
		System.out.println();
		System.out.println("Vocabulary!");
		for(String s : vocabulary) {
			System.out.print(s + ", ");
		}
		System.out.println();
		System.out.println("Entity Dictionairies!");
		for(int u = 0; u < entities.length; u++) {
			System.out.print(entities[u] + ": ");
			for(int v = 0; v < vocabulary.length; v++) {
				if(entityDictionaries[u][v] > 0) {
					System.out.print("(" + vocabulary[v] + ", " + entityDictionaries[u][v] + "), ");
				}
			}
			System.out.println();
		}
		System.out.println();
		System.out.println("Pair Dictionairies!");
		ListIterator<HashMap<Integer, HashMap<Integer, Integer>>> it = pairDictionaries.listIterator();
		// The position in pairDictionaries is the lower entity index of every pair printed from
		// that map.
		Integer pairDicIndex = 0;
		while(it.hasNext()) {
			HashMap<Integer, HashMap<Integer, Integer>> innerDic = it.next();
			for(int u :  innerDic.keySet()) {
				System.out.print(entities[pairDicIndex] + " - " + entities[u] + ": ");
				for(int v : innerDic.get(u).keySet()) {
					System.out.print("( " + String.valueOf(v) + ":");
					System.out.print(vocabulary[v] + ", ");
					System.out.print(innerDic.get(u).get(v) + ")");
					System.out.println();
				}
				System.out.println();
			}
			pairDicIndex++;
		}
		System.out.println();
		System.out.println("******");
	}
	
	public String[] getEntities() {
		return entities;
	}
	
	/**
	 * Returns "-1" when mkdir fails, which includes a directory that already exists, so callers
	 * must check for it.
	 */
	private String makeWorkingDirectory(String baseDirectory, String directoryName) {
		String newEntryPath = baseDirectory + File.separator + directoryName;
		if( (new File(newEntryPath)).mkdir()) {
			return newEntryPath;
		}
		return "-1";
	}
	
	/**
	 * This tries NubbiNetwork1, NubbiNetwork2, and so on, and returns the first path that mkdir
	 * creates, or "-1" when a path that does not exist cannot be created.
	 */
	private String makeWorkingDirectoryWithSuffix(String baseDirectory, String directoryName) {
		int suffix = 1;
		String newEntryPath = baseDirectory + File.separator + directoryName + Integer.toString(suffix);
		boolean dirCreated = (new File(newEntryPath)).mkdir();
		while(!dirCreated) {
			if(!(new File(newEntryPath)).exists()) {
				return "-1";
			}
			suffix++;
			newEntryPath = baseDirectory + File.separator + directoryName + Integer.toString(suffix);
			dirCreated = (new File(newEntryPath)).mkdir();
		}
		return newEntryPath;
	}
	
	/**
	 * alphabet.txt holds the vocabulary space-separated in sorted order, so a word's position is
	 * the index used in the context files. entities.txt holds one entity per line in index order.
	 */
	private void writeVocabAndEntitiesToFolder(String alphabetDirectoryCompletePath) {
		try {
			//write vocabulary to alph file
			BufferedWriter vocabOut = new BufferedWriter(new FileWriter(alphabetDirectoryCompletePath + File.separator + "alphabet.txt"));
			for(String word : vocabulary) {
				vocabOut.write( word + " ");
			}
			vocabOut.close();
			
			//Write entites to entity file
			BufferedWriter entityOut = new BufferedWriter(new FileWriter(alphabetDirectoryCompletePath + File.separator + "entities.txt"));
			for(String entity : entities) {
				entityOut.write(entity + "\n");
			}
			entityOut.close();
		} catch (IOException e) {
			System.err.println("Error writing Alphabet and/or entities: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the three directories straight under baseDirectory, so a second run there fails when
	 * mkdir refuses the existing alphabet directory. Returns the alphabet, context and pair
	 * directory paths in that order.
	 */
	public ArrayList<String> DumpTextToLDAVariant(String baseDirectory) throws IOException {
		ArrayList<String> outputDirectoriesList = new ArrayList<String>();
		
		//Make a directory for the vocabulary output
		String alphabetDirectoryCompletePath = makeWorkingDirectory(baseDirectory, alphabetDirectoryPrefix);
		if(alphabetDirectoryCompletePath.compareTo("-1") == 0) {
			throw new IOException("Could not create Alphabet Directory");
		}
		
		outputDirectoriesList.add(alphabetDirectoryCompletePath);
		//Write the alphabet to file:
		writeVocabAndEntitiesToFolder(outputDirectoriesList.get(0));
		
		
		//Make a directory to store individual context vectors:
		String contextDirectoryCompletePath = makeWorkingDirectory(baseDirectory, contextDirectoryPrefix);
		if(contextDirectoryCompletePath.compareTo("-1") == 0) {
			throw new IOException("Could not create Context Directory");
		}
		outputDirectoriesList.add(contextDirectoryCompletePath);
		
		// Each entity gets a file named by its index, even when none of its counts are non-zero.
		for(int i = 0; i < entities.length; i++) {
			BufferedWriter contextOut = null;
			try {
				contextOut = new BufferedWriter(new FileWriter(outputDirectoriesList.get(1) + File.separator + i + ".txt"));
				for(int j = 0; j < vocabulary.length; j++) {
					if(entityDictionaries[i][j] > 0) {
						// Sparse format: one line per non-zero word, holding the vocabulary index
						// and its count.
						contextOut.write(" " + j + " " + entityDictionaries[i][j] + "\n");
					}
				}
				contextOut.close();
			} catch (IOException e) {
				System.err.println("Error writing entity contexts: " + e.getMessage());
			}
		}
		
		//Make a directory to store pair context vectors:
		String pairContextDirectoryCompletePath = makeWorkingDirectory(baseDirectory, pairContextDirectoryPrefix);
		if(pairContextDirectoryCompletePath.compareTo("-1") == 0) {
			throw new IOException("Could not create Pair Context Directory");
		}
		outputDirectoriesList.add(pairContextDirectoryCompletePath);
		
		
		int pairDicIndex = 0;
		// pairDicIndex follows the list position, which is the lower entity index, so files are
		// named "low-high.txt".
		for(HashMap<Integer, HashMap<Integer, Integer>> pairMap : pairDictionaries) {
			for(int v : pairMap.keySet()) {
				BufferedWriter pairContextOut = null;
				try {
					pairContextOut = new BufferedWriter(new FileWriter(outputDirectoriesList.get(2) + File.separator + pairDicIndex + "-" + v  + ".txt"));
					for(int u : pairMap.get(v).keySet()) {
						pairContextOut.write(" " + u + " " + pairMap.get(v).get(u) + "\n");
					}
					pairContextOut.close();
				} catch (IOException e) {
					// Unlike the per-entity files, where errors are only logged, a failure writing
					// a pair file aborts the whole dump.
					throw new IOException("Error writing pair contexts: " + e.getMessage());
				}
			}
			pairDicIndex++;
		}
		return outputDirectoriesList;
	}
	
	/**
	 * Creates a fresh NubbiNetworkN directory first, so repeated runs in the same base directory
	 * do not collide, then fills it with the same three subdirectories.
	 */
	public ArrayList<String> DumpTextToFiles(String baseDirectory) throws IOException {
		ArrayList<String> outputDirectoriesList = new ArrayList<String>();
		String finalBaseOutput = makeWorkingDirectoryWithSuffix(baseDirectory, "NubbiNetwork");
		if(finalBaseOutput.compareTo("-1") == 0) {
			throw new IOException("Could not create NubbiNetwork Directory");
		}
		
		
		//Make a directory for the vocabulary output
		String alphabetDirectoryCompletePath = makeWorkingDirectory(finalBaseOutput, alphabetDirectoryPrefix);
		if(alphabetDirectoryCompletePath.compareTo("-1") == 0) {
			throw new IOException("Could not create Alphabet Directory");
		}
		
		outputDirectoriesList.add(alphabetDirectoryCompletePath);
		//Write the alphabet to file:
		writeVocabAndEntitiesToFolder(outputDirectoriesList.get(0));
		
		
		//Make a directory to store individual context vectors:
		String contextDirectoryCompletePath = makeWorkingDirectory(finalBaseOutput, contextDirectoryPrefix);
		if(contextDirectoryCompletePath.compareTo("-1") == 0) {
			throw new IOException("Could not create Context Directory");
		}
		outputDirectoriesList.add(contextDirectoryCompletePath);
		
		for(int i = 0; i < entities.length; i++) {
			BufferedWriter contextOut = null;
			try {
				contextOut = new BufferedWriter(new FileWriter(outputDirectoriesList.get(1) + File.separator + i + ".txt"));
				for(int j = 0; j < vocabulary.length; j++) {
					// Each word is written as many times as it was counted, so count 3 for "vote"
					// yields "vote vote vote ".
					for(int rep = 0; rep < entityDictionaries[i][j]; rep++) {
						contextOut.write( vocabulary[j] + " ");
					}
				}
				contextOut.close();
			} catch (IOException e) {
				System.err.println("Error writing entity contexts: " + e.getMessage());
			}
		}
		
		//Make a directory to store pair context vectors:
		String pairContextDirectoryCompletePath = makeWorkingDirectory(finalBaseOutput, pairContextDirectoryPrefix);
		if(pairContextDirectoryCompletePath.compareTo("-1") == 0) {
			throw new IOException("Could not create Pair Context Directory");
		}
		
		outputDirectoriesList.add(pairContextDirectoryCompletePath);
		
		ListIterator<HashMap<Integer, HashMap<Integer, Integer>>> it = pairDictionaries.listIterator();
		Integer pairDicIndex = 0;
		while(it.hasNext()) {
			HashMap<Integer, HashMap<Integer, Integer>> pairMap = it.next();
			for(int v : pairMap.keySet()) {
				BufferedWriter pairContextOut = null;
				try {
					pairContextOut = new BufferedWriter(new FileWriter(outputDirectoriesList.get(2) + File.separator + pairDicIndex + "-" + v  + ".txt"));
					for(int u : pairMap.get(v).keySet()) {
						// Pair files use the same repeated-word text, named by the lower and
						// higher entity index.
						for(int rep = 0; rep < pairMap.get(v).get(u); rep++) {
							pairContextOut.write(vocabulary[u] + " ");
						}
					}
					pairContextOut.close();
				} catch (IOException e) {
					throw new IOException("Error writing pair contexts: " + e.getMessage());
				}
			}
			pairDicIndex++;
		}
		return outputDirectoriesList;
	}
	
	/**
	 * Only the upper bound is checked here.
	 */
	public String getEntityAtIndex(int u) throws IllegalArgumentException {
		if(u > (entities.length-1)) {
			throw new IllegalArgumentException("Bad index to getEntityAtIndex: " + u);
		}
		return entities[u];
	}
	
	public int getEntityCount() {
		return entities.length;
	}
	
	/**
	 * Rejects indexes past either end of the vocabulary.
	 */
	public String getVocabularyAtIndex(int u) throws IllegalArgumentException {
		if(u > (vocabulary.length-1) || u < 0 ) {
			throw new IllegalArgumentException("Bad index to getVocabularyAtIndex: " + u);
		}
		return vocabulary[u];
	}
	
	/**
	 * Unlike the scan in initializeVocabularyAndEntities, this takes every terminal concept,
	 * whether or not it occurs in the text.
	 */
	private void initializeEntities( String entityListName ) {
		MasterThesaurus entList = new MasterThesaurus(entityListName);
		TreeSet<String> terminalConcepts = entList.getTerminalConcepts();

		entities = terminalConcepts.toArray(new String[terminalConcepts.size()]);
	}
	
	public NubbiText(String entityListName, String dirPath, int contextWindow, int contextWindowInternal, int contextWindowExternal) throws IllegalArgumentException {
		// The internal window must be at least both other windows so that every context span stays
		// inside a single entity group.
		if (contextWindowInternal < contextWindow) {
			throw new IllegalArgumentException("pairContextWindowInternal cannot be smaller than IndividualContextWindow.");
		}
		if (contextWindowInternal < contextWindowExternal) {
			throw new IllegalArgumentException("pairContextWindowInternal cannot be smaller than pairContextWindowExternal.");
		}
		
		File checkIfDirExists = new File(entityListName);
		if( checkIfDirExists.isDirectory() ){
			throw new IllegalArgumentException("Entity Path can't be a directory");
		}
		
		// Only files with the txt extension are read, in the order Utils.getFileList returns them.
		String[] fileList = Utils.getFileList(dirPath, new FileExtensionFilter("txt"));
		
		if( fileList.length == 0 ) {
			throw new IllegalArgumentException("Text directory is empty.");
		}
		
		// The entity and vocabulary arrays must exist before the tables are sized and before
		// parseContexts searches them.
		initializeVocabularyAndEntities(entityListName, dirPath, fileList);
		
		if( entities.length == 0 ) {
			throw new IllegalArgumentException("Entity list is empty or none of the entities occur in the text.");
		}
		
		if( vocabulary.length == 0 ) {
			throw new IllegalArgumentException("The documents contain no words, only contain entites, or do not exist.");
		}
		
		//Hopefully this is reasonably efficient:
		entityDictionaries = new int[entities.length][vocabulary.length];
		pairDictionaries = new ArrayList<HashMap<Integer,HashMap<Integer,Integer>>>();
		for(int i = 0; i < entities.length; i++) {
			pairDictionaries.add( new HashMap<Integer,HashMap<Integer,Integer>>() );
		}
		
		// Every file adds to the same static tables, so counts build up across the whole corpus.
		for(int u = 0; u < fileList.length; u++) {
			parseContexts(dirPath + File.separator + fileList[u], contextWindow, contextWindowInternal, contextWindowExternal);
		}
	}
}
