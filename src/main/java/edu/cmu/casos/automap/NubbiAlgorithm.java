/*
 * Fits a topic model over two kinds of word-count documents, per-entity contexts and pair
 * contexts, by repeatedly resampling a (source, topic) choice for each word from count-based
 * probabilities. It then exports the fitted counts as CSV matrices, a network XML file, and
 * network and attribute CSV files. Callers set the three input directories in a constructor, may
 * change hyperparameters with initializeAlgorithmParameters, and then call runNubbi. runNubbi's
 * first pass loads the vocabulary, documents and source lists and assigns every word uniformly;
 * later passes reassign each word. All passes share the count arrays, which updateSums keeps
 * consistent with topic_assignments and source_assignments, and the export methods only read that
 * state after runNubbi.
 */
package edu.cmu.casos.automap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

public class NubbiAlgorithm{
/***This is an implementation of the NUBBI Algorithm, a variant of LDA with one topic model and two topic vectors**/

	private ArrayList<String> vocabulary;
	/**
	 * One row per document, entity contexts first and then pair contexts; each row holds (word
	 * index, count) pairs read from the document's file, and each pair is sampled as one unit
	 * carrying its whole count.
	 */
	private ArrayList<ArrayList<NubbiLDAPair>> contextsByWordCounts;
	/**
	 * Number of entity-context documents; a document or source row index below it is an entity,
	 * and one at or above it is a pair context.
	 */
	private int totalEntityContexts;
	private int totalPairContexts;
	/**
	 * Per document, the document_sums rows its words can be credited to: an entity document i
	 * holds just [i]; a pair document holds the two entity indices from its filename and then its
	 * own document index, so position 2 is the pair itself.
	 */
	private ArrayList<ArrayList<Integer>> sources;

	/**
	 * Topic layout: columns 0 to kIndividual-1 of the count matrices are individual topics, used
	 * by entity sources, and columns kIndividual to kIndividual+kPair-1 are pair topics, used by
	 * the pair source.
	 */
	private int kIndividual = 12;
	private int kPair = 6;
	/**
	 * Smoothing added to a source's topic count and to a word's topic count in the sampling
	 * weight.
	 */
	private double alpha = .1;
	private double eta = .1;
	/**
	 * Prior per source position, read as xi[srcIndex % xi.size()], so entity documents use xi[0]
	 * and a pair document's two entities and the pair use xi[0], xi[1] and xi[2].
	 */
	private ArrayList<Double> xi = new ArrayList<Double>(Arrays.asList(.1,.1,.1));

	String alphabetDirectory = "";
	String contextDirectory = "";
	String pairContextDirectory = "";

	/**
	 * Largest number of (source, topic) choices one word can have; it sizes probs.
	 */
	private int max_choices;
	private double[] probs;
	/**
	 * topic_assignments[d][w] holds the absolute topic column and source_assignments[d][w] the
	 * position in sources[d] currently holding word pair w of document d; both have the shape of
	 * contextsByWordCounts.
	 */
	private ArrayList<ArrayList<Integer>> topic_assignments;
	private ArrayList<ArrayList<Integer>> source_assignments;

	/**
	 * wordsByTopics[word][topic] counts that word's assignments to the topic across all documents,
	 * and topic_sums holds each column's total.
	 */
	public int[][] wordsByTopics;
	public double[] topic_sums;
	/**
	 * document_sums and document_lengths are indexed by source row, not by document: pair-document
	 * words credited to one of its entities land in that entity's row, so an entity row mixes its
	 * own words with words from every pair it appears in.
	 */
	public int[][] document_sums;
	public double[] document_lengths;
	/**
	 * Per document, the words credited to each position of sources[d]: one slot for an entity
	 * document, three for a pair document.
	 */
	ArrayList<ArrayList<Integer>> document_source_sums;

	/**
	 * Adds (offset 1) or removes (offset -1) one word pair's whole count under a topic column and
	 * source position, touching all five count structures together; e.g. removing a pair of count
	 * 3 from topic 5 of position 1 subtracts 3 from wordsByTopics[word][5], topic_sums[5],
	 * document_sums[srcEnt][5], document_lengths[srcEnt] and document_source_sums[doc][1].
	 */
	private void updateSums(int docIndex, int wordIndex, int offset, int topIndex, int srcIndex){
		int numWordsToUpdate = offset*contextsByWordCounts.get(docIndex).get(wordIndex).getCount();
		int docIndexOffset = 0;
		// Maps the source position to its document_sums row, e.g. position 1 of pair document [3,
		// 7, 40] gives row 7.
		int srcEnt = sources.get(docIndex).get(srcIndex);
		wordsByTopics[contextsByWordCounts.get(docIndex).get(wordIndex).getWord()][topIndex] += numWordsToUpdate;
		topic_sums[topIndex] += numWordsToUpdate;
		document_sums[srcEnt][topIndex-docIndexOffset] += numWordsToUpdate;
		document_lengths[srcEnt] += numWordsToUpdate;
		int temp = document_source_sums.get(docIndex).get(srcIndex) + numWordsToUpdate;
		ArrayList<Integer> tempArr = document_source_sums.get(docIndex);
		tempArr.set(srcIndex, temp);
		document_source_sums.set(docIndex,tempArr);
	}

	/**
	 * Sets arr[i][j] to desiredVal; an out-of-range index leaves arr unchanged and only prints i,
	 * j, the value and every row's length, so the caller continues without an exception.
	 */
	private void updateArrayListArrayListValue(ArrayList<ArrayList<Integer>> arr, int i, int j, int desiredVal){
		try{
			ArrayList<Integer> tempArr = arr.get(i);
			tempArr.set(j,desiredVal);
			arr.set(i,tempArr);
		} catch (IndexOutOfBoundsException e){
			System.out.println(String.valueOf(i) + ", " + String.valueOf(j) + ": " + String.valueOf(desiredVal));
			for(int p = 0; p < arr.size(); p++){
				System.out.println("Entry " + String.valueOf(p) + " has length " + String.valueOf(arr.get(p).size()));
			}
			System.out.print(e.getMessage());
			e.printStackTrace();
		}
	}

	/*This is the core algorithm -- it either does an initialization iteration with uniform probabilities,
	or a sampling iteration that reassigns every word to a source and topic*/
	private void runIteration(boolean initialize){
		// A new unseeded Random each pass, so separate runs draw different assignments.
		Random rand = new Random();
		for(int docIndex=0;docIndex<contextsByWordCounts.size();docIndex++){
			for(int wordIndex=0;wordIndex<contextsByWordCounts.get(docIndex).size();wordIndex++){
				//Subtract off words from matrices before computing probabilities
				if(!initialize){
					updateSums(docIndex,wordIndex,-1,topic_assignments.get(docIndex).get(wordIndex),
						source_assignments.get(docIndex).get(wordIndex));
				}
				// probIndex numbers choices by source, then by topic; e.g. pair document [3, 7,
				// 40] with 12 individual and 6 pair topics gives 0-11 for entity 3, 12-23 for
				// entity 7 and 24-29 for the pair, 30 in all, the size max_choices allows.
				int probIndex = 0;
				double sumprobs = 0.0;
				//compute the probability of every (source, topic) choice
				for(int srcIndex = 0; srcIndex < sources.get(docIndex).size(); srcIndex++){
					int srcEnt = sources.get(docIndex).get(srcIndex);
					int offset = kIndividual;
					int upperBound = kPair;
					// Entity sources choose among the individual topic columns from 0; the pair
					// source chooses among the pair topic columns from kIndividual.
					if(srcEnt < totalEntityContexts){
						offset = 0;
						upperBound = kIndividual;
					}
					for(int topIndex=0; topIndex<upperBound; topIndex++){
						if(!initialize){
							// Unnormalized weight: (source's count in the topic + alpha)/(source's
							// total + alpha*topics open to it) times (word's count in the topic +
							// eta)/(topic total + eta*vocabulary size) times (words already
							// credited to this source position in the document + its xi).
							probs[probIndex] = ((document_sums[srcEnt][topIndex+offset]+alpha)*
							                    (wordsByTopics[contextsByWordCounts.get(docIndex).get(wordIndex).getWord()][topIndex+offset]+eta))/
							                    ((document_lengths[srcEnt] + alpha*upperBound)*(topic_sums[topIndex+offset]+eta*vocabulary.size()))
							                    *(document_source_sums.get(docIndex).get(srcIndex)+xi.get(srcIndex%(xi.size())));
						}else{
							// Equal weight 1 for every choice makes the initial draw uniform.
							probs[probIndex] = 1;
						}
						sumprobs += probs[probIndex];
						probIndex++;
					}
				}
				// Walks the choices in the same order, subtracting each normalized weight from a
				// uniform draw until the draw is below one; e.g. weights 2, 1, 1 normalize to .5,
				// .25, .25, and a draw of .6 passes the first (.6-.5=.1) and picks the second.
				double random = rand.nextDouble();
				int chosenTopIndex = -1;
				int chosenSrcIndex = -1;
				probIndex = 0;
				//compute where along the line of probabilities the word will be
				for(int srcIndex = 0; srcIndex < sources.get(docIndex).size(); srcIndex++){
					int srcEnt = sources.get(docIndex).get(srcIndex);
					int offset = kIndividual;
					int upperBound = kPair;
					if(srcEnt < totalEntityContexts){
						offset = 0;
						upperBound = kIndividual;
					}
					for(int topIndex = 0; topIndex < upperBound; topIndex++){
						if(random < (probs[probIndex]/sumprobs)){
							chosenTopIndex = topIndex + offset;
							chosenSrcIndex = srcIndex;
							// Setting srcIndex to the size makes the outer loop end after the
							// inner break.
							srcIndex = sources.get(docIndex).size(); //break from outer loop
							break;
						}else{
							random -= (probs[probIndex]/sumprobs);
						}
						probIndex++;
					}
				}
				if((chosenTopIndex == -1) || (chosenSrcIndex == -1)){
					System.out.println("Internal Error");
				}
				//Add word to document-topic and word-topic matrices after it has been assigned a new topic
				updateSums(docIndex,wordIndex,1,chosenTopIndex,chosenSrcIndex);

				// Recording both choices lets the next pass subtract exactly what was added here.
				updateArrayListArrayListValue(topic_assignments, docIndex, wordIndex, chosenTopIndex);
				updateArrayListArrayListValue(source_assignments, docIndex, wordIndex,chosenSrcIndex);
			}
		}
	}

	/**print matrix**/
	private void printArrayListArrayListInteger(ArrayList<ArrayList<Integer>> arr){
		for(int i=0; i<arr.size(); i++){
			// Row indices and values under 10 get a leading space so single-digit entries line up.
			if(i<10){
				System.out.print(" ");
			}
			System.out.print(String.valueOf(i) + ": ");
			for(int j=0; j<arr.get(i).size(); j++){
				if(arr.get(i).get(j) <10){
					System.out.print(" ");
				}
				System.out.print(arr.get(i).get(j) + " ");
			}
			System.out.println();
		}
	}

	/**print matrix**/
	private void printIntMatrix(int[][] matrix){
		for(int i=0; i<matrix.length; i++){
			if(i<10){
				System.out.print(" ");
			}
			System.out.print(String.valueOf(i) + ": ");
			for(int j=0; j<matrix[i].length; j++){
				// Same single-digit padding as printArrayListArrayListInteger.
				if(matrix[i][j]<10){
					System.out.print(" ");
				}
				System.out.print(matrix[i][j] + " ");
			}
			System.out.println();
		}
	}

	/**print all values returned from NubbiRun**/
	private void printReturnValues(){
		// Dumps assignments, counts and the last weights to standard output; it reads structures
		// created when runNubbi loads the text.
		System.out.println("++++++++");
		System.out.println("source_assignments");
		printArrayListArrayListInteger(source_assignments);
		System.out.println("++++");
		System.out.println("document_source_sums");
		printArrayListArrayListInteger(document_source_sums);
		System.out.println("++++");
		System.out.println("document_sums");
		printIntMatrix(document_sums);
		System.out.println("++++");
		System.out.println("wordsByTopics");
		printIntMatrix(wordsByTopics);
		System.out.println("++++");
		System.out.println("probs");
		for(int i = 0; i < probs.length; i++){
			System.out.print(probs[i] + " ");
		}System.out.println();
		System.out.println("++++++++");
	}

	/**
	 * Writes a CSV whose header is an empty cell followed by colNames; each non-empty row begins
	 * with rowNames[i], so names must follow arr's order and cover every row index.
	 */
	private void writeArrayListArrayListInteger(ArrayList<ArrayList<Integer>> arr, String outputFile, String[] rowNames, String[] colNames){
		try{
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			for(String s1 : colNames){
				writer.write("," + s1);
			}
			writer.write("\n");
			for(int i=0; i<arr.size(); i++){
				// Empty rows are skipped, but the name is still looked up by i, so names stay
				// matched to their rows.
				if(arr.get(i).size() > 0){
					writer.write(rowNames[i]);

					for (Integer num : arr.get(i)) {
						writer.write("," + num);
					}
					writer.write("\n");
				}
			}
			writer.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Same layout as writeArrayListArrayListInteger, but every row is written, so rowNames needs
	 * one name per matrix row.
	 */
	private void writeIntMatrix(int[][] matrix, String outputFile,String[] rowNames, String[] colNames){
		try{
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			for(String s1 : colNames){
				writer.write("," + s1);
			}
			writer.write("\n");
			for(int i=0; i<matrix.length; i++){
				writer.write(rowNames[i]);
				for(int j=0; j<matrix[i].length; j++){
					writer.write("," + String.valueOf(matrix[i][j]));
				}
				writer.write("\n");
			}
			writer.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Writes three CSVs into a new "matrices" subdirectory; if mkdir returns false, for instance
	 * because the directory already exists, nothing is written.
	 */
	public void writeReturnValues(String outputDirectory){
		String workingDirectory = outputDirectory + File.separator + "matrices";
		File dir = new File(workingDirectory);
		if(dir.mkdir()){
			// Header labels for the three document_source_sums columns; entity rows fill only the
			// first.
			String[] dataTypes = new String[]{"Source 0","Source 1","Pair"};
			String[] colTopics = new String[kIndividual+kPair];
			for(int i = 0; i < kIndividual; i++){
				colTopics[i] = "Individual Topic " + String.valueOf(i+1);
			}
			for(int i = 0; i < kPair; i++){
				colTopics[kIndividual+i] = "Pair Topic " + String.valueOf(i+1);
			}
			// Row names come from the same listing calls and filter used to load the documents,
			// entity files then pair files, so they line up with document indices from 0.
			String[] individualContextFiles = Utils.getFileList(contextDirectory, new FileExtensionFilter("txt"));
			String[] pairContextFiles = Utils.getFileList(pairContextDirectory,new FileExtensionFilter("txt"));
			String[] allContextFiles = new String[individualContextFiles.length+pairContextFiles.length];
			System.arraycopy(individualContextFiles,0,allContextFiles,0,individualContextFiles.length);
			System.arraycopy(pairContextFiles,0,allContextFiles,individualContextFiles.length,pairContextFiles.length);
			writeArrayListArrayListInteger(document_source_sums,workingDirectory + File.separator + "document_source_sums.csv",allContextFiles,dataTypes);
			writeIntMatrix(document_sums,workingDirectory + File.separator + "document_sums.csv",allContextFiles,colTopics);
			// wordsByTopics rows are named by word in vocabulary order.
			writeIntMatrix(wordsByTopics,workingDirectory + File.separator + "wordsByTopics.csv",vocabulary.toArray(new String[vocabulary.size()]),colTopics);
		}
	}

	/**
	 * Tries outputDirectory plus "1", then "2" and so on, with no separator, and returns the first
	 * path mkdir creates; e.g. "out" gives "out1" if that is new, else "out2".
	 */
	private String makeWorkingDirectory(String outputDirectory){
		int dirNumber = 1;
		String workingDirectory = outputDirectory + Integer.toString(dirNumber);
		File dir = new File(workingDirectory);
		boolean makeADir = dir.mkdir();
		while(!makeADir){
			dirNumber++;
			workingDirectory = outputDirectory + Integer.toString(dirNumber);
			dir = new File(workingDirectory);
			makeADir = dir.mkdir();
		}
		return(workingDirectory);
	}

	/**
	 * Builds up to NumWordsRanked property lines for one topic column: it copies the column, sorts
	 * word indices with ArrayIndexComparator and reads them from the end of the sorted array, rank
	 * 1 first. Words with a zero count get no line, so fewer may come back.
	 */
	private ArrayList<String> getRankingWordXML(int topic, int NumWordsRanked){
		ArrayList<String> ret = new ArrayList<String>();
		// Suffix chosen by the last digit of the rank: 1 "st", 2 "nd", 3 "rd", others "th".
		String[] ordinalEndings = new String[]{"th","st","nd","rd","th","th","th","th","th","th"};
		Integer[] temp = new Integer[vocabulary.size()];
		for(int i=0;i<vocabulary.size();i++){
			temp[i] = wordsByTopics[i][topic];
		}
		ArrayIndexComparator<Integer> ordering_of_words = new ArrayIndexComparator<Integer>(temp);
		Integer[] index_ordering_of_words = ordering_of_words.createIndexArray();
		Arrays.sort(index_ordering_of_words, ordering_of_words);
		//Get topic info
		for(int j = 0; j<NumWordsRanked; j++){
			if(temp[index_ordering_of_words[index_ordering_of_words.length-1-j]]>0){
				// Ranks 11 to 20 use "th" directly, so rank 11 reads "11th" instead of taking "st"
				// from its last digit.
				if(j>9 && j<20){
					ret.add("<property id=\"" + (j+1) + "th Most Likely Word\" " + "value=" + "\"" + vocabulary.get(index_ordering_of_words[index_ordering_of_words.length-1-j]) + "\"" + "/>\n");
				}else{
					ret.add("<property id=\"" + (j+1) + ordinalEndings[(j+1)%10] + " Most Likely Word\" " + "value=" + "\"" + vocabulary.get(index_ordering_of_words[index_ordering_of_words.length-1-j]) + "\"" + "/>\n");
				}
			}
		}
		return(ret);
	}

	/**
	Requires:
	- workingDir = directory to save file in, but *not* including the name of the file; the name of file is set to "nubbiNetworks.xml"
	- thesaurusDir = the directory where the thesaurus is saved (can be left blank, but then class ids in the network will be "Agent")

	Modifies:
	Saves networks XML to a file in workingDir directory.
	*/
	public String convertNubbiRunToNetworksXML(String workingDir, String[] agentIDs, String thesaurusDir, int NumWordsRanked){
		// Each agent's class comes from the thesaurus, and an empty class becomes "Agent";
		// agentIDs[n] must name entity context n, since sources entries index agentIDs and
		// agentNumByOnt.
		MasterThesaurus thisThesaurus = new MasterThesaurus(thesaurusDir);
		ArrayList<String> agentNumByOnt = new ArrayList<String>();
		// Sorted distinct classes, giving one nodeclass block per class in alphabetical order.
		TreeSet<String> Ontologies = new TreeSet<String>();
		// Maps a network header string to its link lines so links sharing a header are written
		// inside one network element.
		HashMap<String,ArrayList<String>> pairsByTopics = new HashMap<String,ArrayList<String>>();
		// Maps a network header to link strings cut off after value=", with the weight kept apart
		// so repeated links add up; the weight and closing tag are appended at write time.
		HashMap<String,HashMap<String,Double>> entitiesByTopics = new HashMap<String,HashMap<String,Double>>();

		for(int i=0;i<agentIDs.length;i++){
			String oNT = thisThesaurus.getMetaOnt(agentIDs[i]).trim();
			if(oNT.isEmpty()){
				oNT = "Agent";
			}
			agentNumByOnt.add(oNT);
			Ontologies.add(oNT);
		}
		int[] wordsPerContexts = new int[totalPairContexts];
		for(int i=0; i<totalPairContexts; i++){
			for(int j=0; j<kIndividual; j++){
				wordsPerContexts[i] += document_sums[i+totalEntityContexts][j];
			}
		}
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(workingDir + File.separator + "nubbiNetworks.xml"));
			writer.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			writer.write("<DynamicMetaNetwork id=\"NUBBI Network\">\n");
			writer.write("<MetaNetwork id=\"NUBBI Network\">\n");
			writer.write("<nodes>\n");
			// One nodeclass per class, listing every agent whose class matches.
			for(String s1 : Ontologies){
				writer.write("<nodeclass type=\"" + s1 + "\" id=\"" + s1 + "\">\n");
				for(int i=0; i<agentIDs.length; i++){
					if(agentNumByOnt.get(i).compareTo(s1) == 0){
							writer.write("<node id=\"" + agentIDs[i] + "\"/>\n");
					}
				}
				writer.write("</nodeclass>\n");
			}
			writer.write("<nodeclass type=\"Knowledge\" id=\"Concept\">\n");
			for(String s1 : vocabulary){
				writer.write("<node id=\"" + s1 + "\"/>\n");
			}
			writer.write("</nodeclass>\n");
			writer.write("<nodeclass type=\"Resource\" id=\"Topic\">\n");
			// Topic nodes are numbered from 1 and carry the ranked words from getRankingWordXML;
			// pair topics read the columns after the individual ones.
			for(int i = 0; i<kIndividual; i++){
				writer.write("<node id=\"Individual Topic " + (i+1) + "\">\n");
				ArrayList<String> tempRankingInfo = getRankingWordXML(i, NumWordsRanked);
				for(String s1 : tempRankingInfo){
					writer.write(s1 + "\n");
				}
				writer.write("</node>\n");
			}
			for(int i = 0; i<kPair; i++){
				writer.write("<node id=\"Pair Topic " + (i+1) + "\">\n");
				ArrayList<String> tempRankingInfo = getRankingWordXML(i+kIndividual, NumWordsRanked);
				for(String s1 : tempRankingInfo){
					writer.write(s1 + "\n");
				}
				writer.write("</node>\n");
			}
			writer.write("</nodeclass>\n");
			writer.write("</nodes>\n");
			writer.write("<networks>\n");
			// For each pair document and pair topic with a positive count, adds an undirected
			// agent-to-agent link and a link from each agent to that topic.
			for(int i=totalEntityContexts; i<contextsByWordCounts.size(); i++){
				for(int j=0; j<kPair; j++){
					if(document_sums[i][j+kIndividual] > 0){
						String o1 = agentNumByOnt.get(sources.get(i).get(0));
 						String t1 = agentNumByOnt.get(sources.get(i).get(1));
  					String i1 = agentIDs[sources.get(i).get(0)];
  					String i2 = agentIDs[sources.get(i).get(1)];
  					// Swaps the agents so the lower class name comes first, making "A x B" one
  					// network whatever order the filename gives; e.g. classes "Organization" and
  					// "Agent" become source "Agent", target "Organization".
  					if(o1.compareTo(t1)>0){
   					String Temp = o1;
   					o1 = t1;
   					t1 = Temp;

   					Temp = i1;
   					i1 = i2;
   					i2 = Temp;
  					}
						// The header includes the topic number, so each pair topic and class pair
						// gets its own network.
						String xmlItem = "<network sourceType=\"" + o1 + "\"" + " source=\"" + o1 + "\"" + " targetType=\"" + t1 + "\"" + " target=\"" + t1 + "\"" + " id=\"Pair Topic " + (j+1) + " (" + o1 + " x " + t1 + ")\"" +
                          " isDirected=\"false\" allowSelfLoops=\"false\" isBinary=\"false\">";
						String tempStr = "<link source=\"" + i1 + "\" target=\"" + i2 + "\" value=\"" + document_sums[i][j+kIndividual] + "\"/>\n";
						ArrayList<String> tempLinkArrayList = new ArrayList<String>();
						if(pairsByTopics.containsKey(xmlItem)){
							tempLinkArrayList = pairsByTopics.get(xmlItem);
						}
						tempLinkArrayList.add(tempStr);
						pairsByTopics.put(xmlItem,tempLinkArrayList);

						//Add agent-topic information to hash
						xmlItem = "<network sourceType=\"" + o1 + "\"" + " source=\"" + o1 + "\"" + " targetType=\"Resource\"" + " target=\"Topic\"" + " id=\""+ o1 + " x Topic\"" +
                          " isDirected=\"true\" allowSelfLoops=\"false\" isBinary=\"false\">";
						// The same agent and pair topic can come from several pair documents, and
						// their counts sum under one key; e.g. 4 and 2 give 6.0.
						tempStr = "<link source=\"" + i1 + "\" target=\"Pair Topic " + (j+1) + "\"" + " value=\"";
						Double tempDouble = (1.0)*document_sums[i][j+kIndividual];
						HashMap<String,Double> tempAgentsHash;
						if(entitiesByTopics.containsKey(xmlItem)){
							tempAgentsHash = entitiesByTopics.get(xmlItem);
						}else{
							tempAgentsHash = new HashMap<String,Double>();
						}
						if(tempAgentsHash.containsKey(tempStr)){
							tempDouble += tempAgentsHash.get(tempStr);
						}
						tempAgentsHash.put(tempStr,tempDouble);
						entitiesByTopics.put(xmlItem,tempAgentsHash);
						//Writing agent-topic info a second time for the second agent of the pair
						xmlItem = "<network sourceType=\"" + t1 + "\"" + " source=\"" + t1 + "\"" + " targetType=\"Resource\"" + " target=\"Topic\"" + " id=\"" + t1 + " x Topic\"" +
                          " isDirected=\"true\" allowSelfLoops=\"false\" isBinary=\"false\">";
						tempStr = "<link source=\"" + i2 + "\" target=\"Pair Topic " + (j+1) + "\"" + " value=\"";
						tempDouble = (1.0)*document_sums[i][j+kIndividual];
						HashMap<String,Double> tempAgentsHash2;
						if(entitiesByTopics.containsKey(xmlItem)){
							tempAgentsHash2 = entitiesByTopics.get(xmlItem);
						}else{
							tempAgentsHash2 = new HashMap<String,Double>();
						}
						if(tempAgentsHash2.containsKey(tempStr)){
							tempDouble += tempAgentsHash2.get(tempStr);
						}
						tempAgentsHash2.put(tempStr,tempDouble);
						entitiesByTopics.put(xmlItem,tempAgentsHash2);
					}
				}
			}

			// Individual topics of entity rows; since document_sums rows are per source, these
			// counts include pair-document words credited to the entity.
			for(int i = 0; i < totalEntityContexts; i++){
					for(int j = 0; j < kIndividual; j++){
						if(document_sums[i][j] > 0){
							String offset = agentNumByOnt.get(i);
							String xmlItem = "<network sourceType=\"" + offset + "\"" + " source=\"" + offset + "\"" + " targetType=\"Resource\"" + " target=\"Topic\"" + " id=\"" + offset + " x Topic\"" +
                            " isDirected=\"true\" allowSelfLoops=\"false\" isBinary=\"false\">";
							String tempStr = "<link source=\"" + agentIDs[i] + "\"" + " target=\"Individual Topic " + (j+1) + "\"" + " value=\"";
							Double tempDouble = (1.0)*document_sums[i][j];
							HashMap<String,Double> tempAgentsHash;
							if(entitiesByTopics.containsKey(xmlItem)){
								tempAgentsHash = entitiesByTopics.get(xmlItem);
							}else{
								tempAgentsHash = new HashMap<String,Double>();
							}
							if(tempAgentsHash.containsKey(tempStr)){
								tempDouble += tempAgentsHash.get(tempStr);
							}
							tempAgentsHash.put(tempStr,tempDouble);
							entitiesByTopics.put(xmlItem,tempAgentsHash);
						}
					}
			}

			for(int i=totalEntityContexts;i<contextsByWordCounts.size();i++){
				for(int j=0;j<source_assignments.get(i).size();j++){	//link from the agent to topic for every pair-context word assigned to one of the two agents (hash table to prevent redundancy)
					// Positions 0 and 1 are the entities; position 2 is the pair itself, whose
					// topics are pair topics handled above.
					if(source_assignments.get(i).get(j) < 2){
						String agent = agentIDs[sources.get(i).get(source_assignments.get(i).get(j))];
						String Agent = agentNumByOnt.get(sources.get(i).get(source_assignments.get(i).get(j)));
						// Entity sources only take individual topic columns, so the stored column
						// plus one is the Individual Topic number.
						int tNum = topic_assignments.get(i).get(j)+1;
						String xmlItem = "<network sourceType=\"" + Agent + "\"" + " source=\"" + Agent + "\"" + " targetType=\"Resource\"" + " target=\"Topic\"" + " id=\"" + Agent + " x Topic\"" +
                            " isDirected=\"true\" allowSelfLoops=\"false\" isBinary=\"false\">";
						String tempStr = "<link source=\"" + agent + "\"" + " target=\"Individual Topic " + tNum + "\"" + " value=\"";
						// This word count is used only when no link exists yet for the agent and
						// topic.
						Double tempDouble = (1.0)*contextsByWordCounts.get(i).get(j).getCount();
						HashMap<String,Double> tempAgentsHash;
						if(entitiesByTopics.containsKey(xmlItem)){
							tempAgentsHash = entitiesByTopics.get(xmlItem);
						}else{
							tempAgentsHash = new HashMap<String,Double>();
						}
						// The entity's own document_sums row already counts this word, so keep that total.
						if(tempAgentsHash.containsKey(tempStr)){
							tempDouble = tempAgentsHash.get(tempStr);
						}
						tempAgentsHash.put(tempStr,tempDouble);
						entitiesByTopics.put(xmlItem,tempAgentsHash);
					}
				}
			}

			// HashMap iteration order decides the order of the networks in the file.
			for(String s1 : pairsByTopics.keySet()){
				writer.write(s1 + "\n");
				ArrayList<String> tempStr = pairsByTopics.get(s1);
				for(String s2 : tempStr){
					writer.write(s2 + "\n");
				}
				writer.write("</network>\n");
			}

			// Each key ends with value=", so the summed weight is appended here with the closing
			// quote and tag.
			for(String s1 : entitiesByTopics.keySet()){
				HashMap<String,Double> tempHash = entitiesByTopics.get(s1);
				writer.write(s1 + "\n");
				for(String s2 : tempHash.keySet()){
					writer.write(s2 + String.valueOf(tempHash.get(s2)) + "\"/>\n");
				}
				writer.write("</network>\n");
			}

			// One link per word and topic with a positive count; pair topics are renumbered from 1
			// by subtracting kIndividual.
			writer.write("<network sourceType=\"Knowledge\" source=\"Concept\" targetType=\"Resource\" target=\"Topic\" id=\"Concept x Topic\" isDirected=\"true\" allowSelfLoops=\"true\" isBinary=\"false\">\n");
			for(int i=0;i<wordsByTopics.length;i++){
				for(int j=0;j<wordsByTopics[i].length;j++){
					if(wordsByTopics[i][j] > 0){
						writer.write("<link source=\"" + vocabulary.get(i) + "\"");
						if(j<kIndividual){
							writer.write(" target=\"Individual Topic " + (j+1) + "\"");
						}else{
							writer.write(" target=\"Pair Topic " + (j+1-kIndividual) + "\"");
						}
						writer.write(" value=\"" + wordsByTopics[i][j] + "\"/>\n");
					}
				}
			}
			writer.write("</network>\n");
			writer.write("</networks>\n");
			writer.write("</MetaNetwork>\n");
			writer.write("</DynamicMetaNetwork>\n");
			writer.close();
		}catch(IOException e){
			System.err.println("Error writing Network to file: " + e.getMessage());
			e.printStackTrace();
		}

		// Returns workingDir as given; the file is nubbiNetworks.xml inside it.
		return(workingDir);
	}

	/**
	 * Writes links of the same kinds as the XML output as rows of nubbiNetworks.csv, plus a
	 * ranked-word table in nubbiAttributes.csv. Topic numbers here start at 0, where the XML
	 * starts at 1, and rows are written without summing, so an agent and topic can appear in
	 * several rows.
	 */
	public String convertNubbiRunToNetworksCSV(String workingDir, String[] agentIDs, String thesaurusDir, int NumWordsRanked){
		MasterThesaurus thisThesaurus = new MasterThesaurus(thesaurusDir);
		ArrayList<String> agentNumByOnt = new ArrayList<String>();
		for(int i=0;i<agentIDs.length;i++){
			String oNT = thisThesaurus.getMetaOnt(agentIDs[i]).trim();
			if(oNT.isEmpty()){
				oNT = "Agent";
			}
			agentNumByOnt.add(oNT);
		}
		// Per pair document, the total of its individual-topic columns, which divides the weights
		// of the pair-word rows below.
		int[] wordsPerContexts = new int[totalPairContexts];
		for(int i=0; i<totalPairContexts; i++){
			for(int j=0; j<kIndividual; j++){
				wordsPerContexts[i] += document_sums[i+totalEntityContexts][j];
			}
		}
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(workingDir + File.separator + "nubbiNetworks.csv"));
			writer.write("Source Class IDs,Source Node IDs,Target Class IDs,Target Node IDs,Link Weights,Network IDs\n");
			// One row per entity and individual topic with a positive count.
			for(int i = 0; i < totalEntityContexts; i++){
					for(int j = 0; j < kIndividual; j++){
						if(document_sums[i][j] > 0){
							writer.write(agentNumByOnt.get(i) + ",");
							writer.write(agentIDs[i] + ",");
							writer.write("Resource,");
							writer.write("Individual Topic " + String.valueOf(j) + ",");
							writer.write(String.valueOf(document_sums[i][j]) + ",");
							writer.write(agentNumByOnt.get(i) + " x Topics\n");
						}
					}
			}

			// For each pair-document word credited to one of its entities, writes a row for every
			// individual topic with a positive count in the pair document's own row, weighted by
			// that count over wordsPerContexts for the same document.
			for(int i=totalEntityContexts;i<contextsByWordCounts.size();i++){
				for(int j=0;j<source_assignments.get(i).size();j++){	//link from the agent to topic for every pair-context word assigned to one of the two agents
					if(source_assignments.get(i).get(j) < 2){
						for(int k=0;k<kIndividual;k++){
							if(document_sums[i][k] > 0){
								writer.write(agentNumByOnt.get(sources.get(i).get(source_assignments.get(i).get(j))) + ",");
								writer.write(agentIDs[sources.get(i).get(source_assignments.get(i).get(j))] + ",");
								writer.write("Resource,");
								writer.write("Individual Topic " + String.valueOf(k) + ",");
								writer.write((1.0)*document_sums[i][k]/wordsPerContexts[i-totalEntityContexts] + ",");
								writer.write(agentNumByOnt.get(sources.get(i).get(source_assignments.get(i).get(j))) + " x Topics\n");
							}
						}
					}
				}
			}

			// Three rows per positive pair topic: the agent-to-agent link in network "Pair Topic
			// j", then each agent's link to the topic, the first agent's in "<class> x Topics" and
			// the second's in "Agents x Topics".
			for(int i=totalEntityContexts;i<contextsByWordCounts.size();i++){
				for(int j=0; j<kPair; j++){
					if(document_sums[i][j+kIndividual] > 0){
						writer.write(agentNumByOnt.get(sources.get(i).get(0)) + ",");
						writer.write(agentIDs[sources.get(i).get(0)] + ",");
						writer.write(agentNumByOnt.get(sources.get(i).get(1)) + ",");
						writer.write(agentIDs[sources.get(i).get(1)] + ",");
						writer.write(document_sums[i][j+kIndividual] + ",");
						writer.write("Pair Topic " + j + "\n");

						writer.write(agentNumByOnt.get(sources.get(i).get(0)) + ",");
						writer.write(agentIDs[sources.get(i).get(0)] + ",");
						writer.write("Resource,");
						writer.write("Pair Topic " + j + ",");
						writer.write(document_sums[i][j+kIndividual] + ",");
						writer.write(agentNumByOnt.get(sources.get(i).get(0)) + " x Topics\n");

						writer.write(agentNumByOnt.get(sources.get(i).get(1)) + ",");
						writer.write(agentIDs[sources.get(i).get(1)] + ",");
						writer.write("Resource,");
						writer.write("Pair Topic " + j + ",");
						writer.write(document_sums[i][j+kIndividual] + ",");
						writer.write("Agents x Topics\n");
				}
			}
		}

			// Words x Topics rows; pair topic numbers are the column minus kIndividual.
			for(int i=0;i<wordsByTopics.length;i++){
				for(int j=0;j<wordsByTopics[i].length;j++){
					if(wordsByTopics[i][j] > 0){
						writer.write("Knowledge,");
						writer.write(vocabulary.get(i) + ",");
						writer.write("Resource,");
						if(j<kIndividual){
							writer.write("Individual Topic " + j + ",");
						}else{
							writer.write("Pair Topic " + (j-kIndividual) + ",");
						}
						writer.write(wordsByTopics[i][j] + ",");
						writer.write("Words x Topics\n");
					}
				}
			}
		writer.close();
		}catch(IOException e){
			System.err.println("Error writing Alphabet: " + e.getMessage());
			e.printStackTrace();
		}

		//Write information to csv so it can be imported as attributes
		try{
			// A value above the vocabulary size or below 0 becomes the vocabulary size, keeping
			// the rank loops inside the sorted index array.
			if((NumWordsRanked > vocabulary.size()) || (NumWordsRanked<0)){
				NumWordsRanked = vocabulary.size();
			}
			BufferedWriter writer = new BufferedWriter(new FileWriter(workingDir + File.separator + "nubbiAttributes.csv"));
			writer.write("Topic");
			// The suffix comes from the last digit alone, e.g. rank 22 gives "nd".
			String[] ordinalEndings = new String[]{"th","st","nd","rd","th","th","th","th","th","th"};
			for(int i=0;i<NumWordsRanked;i++){
				writer.write(", " + (i+1) + ordinalEndings[(i+1)%10] + " Most Likely Word");
			}
			writer.write("\n");
			for(int i=0;i<kIndividual+kPair;i++){
				// Copies topic column i and sorts word indices by it; reading from the end of the
				// sorted array gives rank 1 first, as in getRankingWordXML.
				Integer[] temp = new Integer[vocabulary.size()];
				for(int j=0;j<vocabulary.size();j++){
					temp[j] = wordsByTopics[j][i];
				}
				ArrayIndexComparator<Integer> ordering_of_words = new ArrayIndexComparator<Integer>(temp);
				Integer[] index_ordering_of_words = ordering_of_words.createIndexArray();
				Arrays.sort(index_ordering_of_words, ordering_of_words);
				if(i<kIndividual){
					writer.write("Individual Topic " + i);
				}else{
					writer.write("Pair Topic " + (i-kIndividual));
				}
				for(int j=0;j<NumWordsRanked;j++){
		      // A comma is written for every rank even when a zero count leaves the word out, so
		      // each row has NumWordsRanked cells after the topic name.
		      writer.write(",");
		    	if(temp[index_ordering_of_words[index_ordering_of_words.length-1-j]]>0){
		      	writer.write(vocabulary.get(index_ordering_of_words[index_ordering_of_words.length-1-j]));
		    	}
				}
				writer.write("\n");
			}
			writer.close();
		}catch(IOException e){
				System.err.println("Error writing Alphabet: " + e.getMessage());
		}
		return(workingDir);
	}


	/**
	Call this method to run the NUBBI algorithm
	*/
	public void runNubbi(boolean findVocabAndSourcePairs, int SamplingIterations){
		// Loading and the uniform pass count as one of SamplingIterations, e.g. 100 gives one
		// initialization pass and 99 sampling passes; with findVocabAndSourcePairs false, an
		// earlier call must already have loaded the state every pass reads.
		if(findVocabAndSourcePairs){
			initializeAllTextVariables();
			runIteration(true);
			SamplingIterations--;
		}
		for(int i=0; i<SamplingIterations; i++){
			runIteration(false);
		}
	}

	/**
	 * Zero-filled rows with the template's row lengths, used for both assignment tables.
	 */
	private ArrayList<ArrayList<Integer>> createSameDimensionalArrayList(ArrayList<ArrayList<NubbiLDAPair>> templateArrayList){
  	ArrayList<ArrayList<Integer>> temp1 = new ArrayList<ArrayList<Integer>>();
  	int aSize = templateArrayList.size();
  	for(int i=0;i<aSize;i++){
    	ArrayList<Integer> temp2 = new ArrayList<Integer>();
    	int bSize = templateArrayList.get(i).size();
    	for(int j=0;j<bSize;j++){
      	temp2.add(0);
    	}
    	temp1.add(temp2);
  	}
  	return(temp1);
	}

	/**
	 * Prints each pair's debug string on one line.
	 */
	private void printPairList(ArrayList<NubbiLDAPair> inputArrayList){
		System.out.print(" ");
		for(NubbiLDAPair s2 : inputArrayList){
			System.out.print(" " + s2.getDebugString());
		}
		System.out.println();
	}

	/**
	 * Must be called before runNubbi loads the text, since array widths and the size of probs come
	 * from kIndividual and kPair at load time; xi is indexed modulo its size, so an empty list
	 * makes that modulo throw ArithmeticException.
	 */
	public void initializeAlgorithmParameters(int individualTopics, int pairTopics, double notSureAlpha, double notSureEta, ArrayList<Double> notSureXi){
		kIndividual = individualTopics;
		kPair = pairTopics;
		alpha = notSureAlpha;
		eta = notSureEta;
		xi = notSureXi;
	}

	/**
	 * Reads each .txt file, in the order Utils.getFileList returns, as alternating integers word
	 * index and count; a file's position becomes its document index. An IOException prints and
	 * exits, while a non-integer token or an odd number of integers makes nextInt throw, which is
	 * not caught here.
	 */
	private ArrayList<ArrayList<NubbiLDAPair>> initializeDocByWordCountMatrix(String documentDirectory){
		String[] individualContextFiles = Utils.getFileList(documentDirectory, new FileExtensionFilter("txt"));
  	ArrayList<ArrayList<NubbiLDAPair>> ret = new ArrayList<ArrayList<NubbiLDAPair>>();
  	for(String s1 : individualContextFiles){
	  	ArrayList<NubbiLDAPair> temp = new ArrayList<NubbiLDAPair>();
	  	try{
		    Scanner scanner = new Scanner(new File(documentDirectory + File.separator + s1));
		    while(scanner.hasNext()) {
	        int word = scanner.nextInt();
	        int count = scanner.nextInt();
	        temp.add(new NubbiLDAPair(word, count));
		    }
		    scanner.close ();
	  	}catch(IOException e){
	    	System.out.println(e.getMessage());
	    	System.out.println(e.getStackTrace());
	    	System.exit(0);
	  	}
	  	ret.add(temp);
  	}
  	return(ret);
	}

	/**
	 * Rows 0 to totalEntityContexts-1 become [i], then one row per pair file, so
	 * totalEntityContexts must be set first.
	 */
	private ArrayList<ArrayList<Integer>> initializePairContextGuide(String pairContextsDirectory){
		String[] individualContextFiles = Utils.getFileList(pairContextsDirectory, new FileExtensionFilter("txt"));
		System.out.println("Initializing Pair Context Guide..");
		System.out.println("  "+pairContextsDirectory);
		System.out.println("  "+String.valueOf(individualContextFiles.length) + " files in directory");
	  	ArrayList<ArrayList<Integer>> ret = new ArrayList<ArrayList<Integer>>();
	  	for(int i=0;i<totalEntityContexts;i++){
	    	ArrayList<Integer> temp = new ArrayList<Integer>();
	    	temp.add(i);
	    	ret.add(temp);
	  	}
	  	for(int i=0;i<individualContextFiles.length;i++){
	    	String s1 = individualContextFiles[i];
	    	// A name such as "3-7.txt" splits on '-' and '.' into "3", "7", "txt", giving [3, 7,
	    	// document index]; any other part count throws, and non-numeric parts make parseInt
	    	// throw NumberFormatException.
	    	String[] filenameParts = s1.split("[-.]");
				if(filenameParts.length != 3){
					throw(new IllegalArgumentException("Pair filenames must be length 3, not " + String.valueOf(filenameParts.length) + ": " + filenameParts.toString()));
				}
	    	ArrayList<Integer> temp = new ArrayList<Integer>();
	    	temp.add(Integer.parseInt(filenameParts[0]));
	    	temp.add(Integer.parseInt(filenameParts[1]));
	    	// The pair files are listed by the same call as in initializeDocByWordCountMatrix, so
	    	// i+totalEntityContexts is this file's document index.
	    	temp.add(i+totalEntityContexts);
	    	ret.add(temp);
	  	}
	  	return(ret);
	}

	/**
	 * Reads the whitespace-separated tokens of alphabet.txt in order; a word's position in the
	 * list is the word index the context files use.
	 */
	private void initializeVocabulary(String vocabDirectory){
		ArrayList<String> temp = new ArrayList<String>();
    try{
       Scanner scanner = new Scanner(new File(vocabDirectory + File.separator + "alphabet.txt"));
	     while(scanner.hasNext()) {
	        String s3 = scanner.next();
					s3 = s3.trim();
					if(s3.compareTo("") != 0){
	          temp.add(s3);
					}else{
						scanner.close();
						System.out.println("Scanner got null token in vocab!");
						System.exit(-1);
					}
	     }
	     scanner.close ();
	  } catch (IOException e){
	    System.out.println("Could not open vocab file with scanner: " + vocabDirectory + File.separator + "0.txt");
	    e.printStackTrace();
	    System.exit(-1);
	  }
	  vocabulary = temp;
	}

	/**
	 * Entity documents load before pair documents so they take indices 0 to totalEntityContexts-1,
	 * a count initializePairContextGuide then needs.
	 */
	private void initializeAllTextVariables(){
		initializeVocabulary(this.alphabetDirectory);
	  contextsByWordCounts = initializeDocByWordCountMatrix(this.contextDirectory);
	  totalEntityContexts = contextsByWordCounts.size();
	  ArrayList<ArrayList<NubbiLDAPair>> tempPairMatrix = initializeDocByWordCountMatrix(this.pairContextDirectory);
	  contextsByWordCounts.addAll(tempPairMatrix);
	  totalPairContexts = contextsByWordCounts.size()-totalEntityContexts;
	  sources = initializePairContextGuide(this.pairContextDirectory);
	  int doc_count = contextsByWordCounts.size();

	  //Initiate matrices to be filled
	  max_choices = kIndividual;
	  // max_choices stays kIndividual if no pair document has a positive-count word; otherwise it
	  // holds two entities plus the pair, e.g. 12+12+6=30.
	  for(int i=totalEntityContexts;i<contextsByWordCounts.size();i++){
	    for(int j=0; j<contextsByWordCounts.get(i).size(); j++){
	      if(contextsByWordCounts.get(i).get(j).getCount()>0){
	        max_choices = kIndividual+kIndividual+kPair;
	        break;
	      }
	    }
	  }
	  probs = new double[max_choices];

	  topic_assignments = createSameDimensionalArrayList(contextsByWordCounts);
	  source_assignments = createSameDimensionalArrayList(contextsByWordCounts);
	  // All counts start at zero; the initialization pass in runIteration fills them.
	  wordsByTopics = new int[vocabulary.size()][kIndividual+kPair];
	  topic_sums = new double[kIndividual+kPair];
	  document_sums = new int[doc_count][kIndividual+kPair];

	  document_lengths = new double[doc_count];

	  // One slot per entity document and three per pair document, matching each sources row's
	  // length.
	  document_source_sums = new ArrayList<ArrayList<Integer>>();
	  for(int i=0; i<totalEntityContexts; i++){
	    ArrayList<Integer> temp = new ArrayList<Integer>();
	    temp.add(new Integer(0));
	    document_source_sums.add(temp);
	  }
	  for(int i=0; i<totalPairContexts; i++){
	    ArrayList<Integer> temp = new ArrayList<Integer>();
	    for(int j=0;j<3;j++){//one sum per source of a pair context: both entities and the pair itself
	      temp.add(new Integer(0));
	    }
	    document_source_sums.add(temp);
	  }

	}

	/**
	 * Stores the vocabulary, entity-context and pair-context directories; nothing is read until
	 * runNubbi.
	 */
	public NubbiAlgorithm(String vocabDirectory, String eCDirectory, String pCDirectory){
		alphabetDirectory = vocabDirectory;
		contextDirectory = eCDirectory;
		pairContextDirectory = pCDirectory;
	}

	/**
	 * Takes the same three directories in that order; any other list size throws
	 * IllegalArgumentException.
	 */
	public NubbiAlgorithm(ArrayList<String> directoryNames){
		if(directoryNames.size() != 3){
			throw(new IllegalArgumentException("NubbiAlgorithm: directories[] must be length 3, not " + Integer.toString(directoryNames.size())));
	}else{
		alphabetDirectory = directoryNames.get(0);
		contextDirectory = directoryNames.get(1);
		pairContextDirectory = directoryNames.get(2);
		}
	}
}
