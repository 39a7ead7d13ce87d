package edu.cmu.casos.automap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

/**
 * 
 * Suggests noun phrases (noun runs, optionally preceded by adjectives) found in
 * POS-tagged text files and writes them with their frequencies to a csv file.
 * The flag selects the output: -list (default), -permute or -files.
 * 
 */
public class SuggestNGramList
{
	
	public static void main(String[] args)
	{
		if(args.length < 2 || args.length > 3)
		{
			System.out.println("Usage: [input_directory] [output_file] {flag}");
			System.exit(1);
		}
		String input = args[0];
		String output = args[1];
		String type = "-list"; //-permute -files
		if(args.length == 3)
			type = args[2];
		
		
        ArrayList<String> inputFiles = new ArrayList();
		ArrayList<String> partsOfSpeech = new ArrayList();   //adjectives followed by nouns (adjNNN)
		ArrayList<String> words = new ArrayList();   //word/POS tokens of the current file
		ArrayList<String> wordsNext = new ArrayList();  //noun runs (NNN)
		ArrayList<String> frequencyNonAdjacent  = new ArrayList();  //frequency for partsOfSpeech
		ArrayList<String> frequencyAdjacent  = new ArrayList();  //frequency for wordsNext
		ArrayList<String> frequencyNonAdjacentPermute  = new ArrayList();  //frequency for permuted word phrases
		Scanner sc = null;
		
		// Use a java FilenameFilter to get the input files we will process
		String[] inputSTR = Utils.getFileList(input, new FileExtensionFilter("txt"));
		Collections.addAll(inputFiles, inputSTR);
		
		// Create a File object for the output file
		File outputFile = new File(output);
		
		// The flag is checked only after the input list is read, but before the output file is
		// opened, so a bad flag leaves no output file behind.
		if (!(type.equals("-list") || type.equals("-permute") || type.equals("-files")))
		{
			System.out.println("Error: invalid flag");
			System.exit(1);
		}
		
		// Both indexes start at -1 so that the first add moves them to 0; each always equals its
		// list's size minus one.
		int sizePOS = -1;   //index of the last entry in partsOfSpeech
		int sizeNonAdj = -1; //index of the last entry in wordsNext
		try
		{
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile),"UTF-8"));
			if (type.equals("-list"))
				bw.write("conceptFrom,conceptTo,frequency,metaOntology,metaName\n");
			else if (type.equals("-permute"))
				bw.write("concept,concept,frequency,metaOntology,metaName\n");
			else if (type.equals("-files"))
				bw.write("file,concept,frequency,metaOntology,metaName\n");
			
			/**
			 * Select non-repeating n-grams from files
			 * Use frequency of n-gram
			 */
			for(int j = 0; j < inputFiles.size(); j++)
			{
				String currentFile = inputFiles.get(j);
				
			
				// Open the input file
	  			String opath = input + File.separator + currentFile;
				File inputF = new File(opath);
				
				// Read the word/POS tokens
				try
				{
					sc = new Scanner(inputF, "UTF-8");
					while (sc.hasNext())
					{
						String phrase = sc.next();    //look for word/word                     
						// Only tokens holding a slash and longer than one character count as
						// word/POS pairs; other tokens are dropped before tagging is tested.
						if(phrase.contains("/") && phrase.length() > 1)  //if phrase contains word/pos...
						{
							words.add(phrase);
						}
					}//end while
					sc.close();
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				
				/**
				 * examine each file for noun runs, optionally preceded by adjectives
				 */
				for(int i = 0; i < words.size(); i++)   
				{
					//run a sliding window over the words and tally the frequency
					//of each phrase that starts with a noun
					
					int pos1 = i;   //first token of adjNNN
					int end = i;   //last noun of the run
					int pos2 = i;   //first noun of the run
					// isNoun and isAdj read the character right after the first slash, so a token
					// ending in "/" would make charAt throw.
					if(isNoun(words.get(i)))   // if POS1 is a noun...
					{
						//check to see what follows POS1
						while(i+1 < words.size() && isNoun(words.get(i+1)))  //which will be a noun..
						{
							// The outer loop variable is advanced through the noun run, so the
							// next outer pass starts after the run and no noun inside it starts a
							// second phrase.
							i++;
							end = i;	
						}
						
						//you have your noun1, noun2...nounXX for NNN and look to the left for a token that is an adjective
						//keep looking until you find a token that is not an adjective
						
						//check to see what precedes this structure...may be more than one adj 
						//keep track of POS1 if we moved left
						while(pos1-1 >= 0 && isAdj(words.get(pos1-1)))  //which will be an adjective..
						{
							pos1--;
						}
						
						//adjNNN
						for(int p = pos1; p <= end; p++)
						{
							String pos = words.get(p);
							// Only the word part before the first slash is kept; for "big/JJ
							// dog/NN" the adjNNN entry becomes "big dog".
							pos = pos.substring(0,pos.indexOf("/"));
							if(p == pos1)
							{
								// The first token opens a new entry; later tokens are appended to
								// that same last entry, space-separated.
								partsOfSpeech.add(pos);
								sizePOS++;
							}
							else
								partsOfSpeech.set(sizePOS, partsOfSpeech.get(sizePOS) + " " + pos);
						}
						//NNN
						for(int p = pos2; p <= end; p++)
						{
							String pos = words.get(p);
							pos = pos.substring(0,pos.indexOf("/"));
							if(p == pos2)
							{
								wordsNext.add(pos);
								sizeNonAdj++;
							}
							else
								wordsNext.set(sizeNonAdj, wordsNext.get(sizeNonAdj) + " " + pos);
						}
							
						boolean newEntry = false;
						boolean newEntryNonAdjacent = false;
						boolean newEntryNonAdjacentPermute = false;
						
						//first check to see if part of speech structure is a permutation of a structure that has already been seen
						if(type.equals("-permute"))
						{
							//if there are more than one words in the list...tally frequency
							if(partsOfSpeech.size() > 1 )
							{
								// Only entries before the newest are searched, so the newest never
								// matches itself.
								for(int est = 0; est < sizePOS; est++)
								{
									//if equal...then it exists and update
									if(partsOfSpeech.get(est).equalsIgnoreCase(partsOfSpeech.get(sizePOS)) && wordsNext.get(est).equalsIgnoreCase(wordsNext.get(sizeNonAdj)))
									{
										int change = Integer.parseInt(frequencyNonAdjacentPermute.get(est));
										change = change + 1;
										frequencyNonAdjacentPermute.set(est, Integer.toString(change));
										newEntryNonAdjacentPermute = true; //entry exists...break out
										break;
									}
								}//end tally frequency
							}
							
							//if the POS structure  just discovered is a permutation of a POS structure seen before...
							//update the frequency and do not append 
							//otherwise, save it
							if(newEntryNonAdjacentPermute == true)
							{
								// A duplicate is dropped from both lists together so
								// partsOfSpeech, wordsNext and frequencyNonAdjacentPermute keep
								// the same length and index.
								partsOfSpeech.remove(sizePOS);
								wordsNext.remove(sizeNonAdj);
								sizePOS = sizePOS-1;
								sizeNonAdj = sizeNonAdj - 1;
								
							}
							else //save the new entry
							{
								frequencyNonAdjacentPermute.add(Integer.toString(1));
							}
						}
						else
						{
							//if there are more than one words in the list...tally frequency
							if(partsOfSpeech.size() > 1 )
							{
								for(int est = 0; est < sizePOS; est++)
								{
									//if equal...then it exists and update
									if(partsOfSpeech.get(est).equalsIgnoreCase(partsOfSpeech.get(sizePOS)))
									{
										int change = Integer.parseInt(frequencyNonAdjacent.get(est));
										change = change + 1;
										frequencyNonAdjacent.set(est, Integer.toString(change));
										newEntryNonAdjacent = true; //entry exists...break out
										break;
									}
								}//end tally frequency
							}
							// In -list and -files mode the two lists are deduplicated separately,
							// so an index in partsOfSpeech need not line up with the same index in
							// wordsNext.
							if(wordsNext.size() > 1 )
							{
								for(int est = 0; est < sizeNonAdj; est++)
								{

									if(wordsNext.get(est).equalsIgnoreCase(wordsNext.get(sizeNonAdj)))
									{
										int change = Integer.parseInt(frequencyAdjacent.get(est));
										change = change + 1;
										frequencyAdjacent.set(est, Integer.toString(change));
										newEntry = true; //entry exists...break out
										break;
									}
								}//end tally frequency
							}
							
							if(newEntryNonAdjacent == true)
							{
								partsOfSpeech.remove(sizePOS);
								sizePOS = sizePOS-1;
								
							}
							else
							{
								frequencyNonAdjacent.add(Integer.toString(1));
							}
							
							if(newEntry == true)
							{
								wordsNext.remove(sizeNonAdj);
								sizeNonAdj = sizeNonAdj - 1;
								
							}
							else
							{
								frequencyAdjacent.add(Integer.toString(1));
							}
								
						}//end if/else type.equalpermute
						

					}//end if is noun
					
				}//end from words
				
				// Only -files resets the lists per file; -list and -permute keep counting across
				// all files and write once after the loop.
				if (type.equals("-files"))
				{
					// Write list of ngrams for this file.
					// First list adjNNN
					for (int i = 0; i < partsOfSpeech.size(); i++) 
					{
						bw.write(currentFile+","+partsOfSpeech.get(i)+","+frequencyNonAdjacent.get(i)+"\n");
					}
					
					// Then list NNN - check if it is already in list of adjNNN
					for (int i = 0; i < wordsNext.size(); i++) 
					{
						boolean found = false;
						
						for (int k = 0; k < partsOfSpeech.size(); k++) 
						{
							// If NNN is found, break and don't add it
							if (partsOfSpeech.get(k).equalsIgnoreCase(wordsNext.get(i))) 
							{
								found=true;
								break;
							}
						}
						
						// NNN is not found in list, add it
						if (found == false) 
							bw.write(currentFile+","+wordsNext.get(i)+","+frequencyAdjacent.get(i)+","+","+"\n");
					}
					
				
					
					// Clear for next file
					partsOfSpeech.clear();
					frequencyAdjacent.clear();
					wordsNext.clear();
					frequencyNonAdjacent.clear();
					
					// Reset all array variable positions
					sizePOS = -1;
					sizeNonAdj = -1;
				}
				
				// The token list is cleared for every file so phrases never span two files.
				words.clear();
				
			}//end for loop j 
			//output
			
			//adjNN and ADJNNN
			if(type.equals("-list"))
			{
				for(int i = 0; i < partsOfSpeech.size(); i++)  //pos match..
				{
					
					
					// Single words are left out; only phrases of two or more words are listed,
					// with the underscore form as the target concept.
					if(partsOfSpeech.get(i).split(" ").length > 1)
					{
						
						String modifiedPOS = partsOfSpeech.get(i).replace(' ','_');  //delimit with underscore
						bw.write(partsOfSpeech.get(i)+","+modifiedPOS+","+frequencyNonAdjacent.get(i)+","+","+"\n");
					}
				}//end for loop pos	   
			}      
			//NNN
			else if(type.equals("-permute"))
			{
				for(int i = 0; i < partsOfSpeech.size();i++)
				{
					// Phrases with no adjective prefix are not written in -permute mode.
					if(!partsOfSpeech.get(i).equalsIgnoreCase(wordsNext.get(i)))
					{
						String[] pos = partsOfSpeech.get(i).split(" ");
						if(pos.length > 2)
						{
							System.out.println(" ");
						}
						String[] nextPOS = wordsNext.get(i).split(" ");
						int diff = pos.length - nextPOS.length;
						// For "a b x y" over NNN "x y" diff is 2, so one extra row "a x y" is
						// written before the full phrase.
						for(int s = 0; s < diff-1;s++)
						{
							bw.write(pos[s] +" "+ wordsNext.get(i) +","+wordsNext.get(i)+","+frequencyNonAdjacentPermute.get(i)+","+","+"\n");
						}
						bw.write(partsOfSpeech.get(i)+","+wordsNext.get(i)+","+frequencyNonAdjacentPermute.get(i)+","+","+"\n");
					}
					
				}
		  
			}      
			bw.close();
		}//end try
		catch(Exception e)
		{
			System.err.println("Error: " + e.getMessage());
		}
	}//end main

		//test for noun
	  static boolean isNoun(String pos)
	  {
		   // Only the first letter of the tag after the slash is tested, so any tag starting with
		   // N counts as a noun.
		   if(pos.charAt(pos.indexOf("/") + 1) == 'N')
		    return true;
		   else
		    return false;
	  }
	    
	    //test for adjective
	  static boolean isAdj(String pos)
	  {
		   if(pos.charAt(pos.indexOf("/") + 1) == 'J')
		    return true;
		   else
		    return false;	   
	  }

}//end class
