package edu.cmu.casos.roe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CondsProcessor {


	/**
	 * this function processes a condition/event (pre/post-processes it) and
	 * returns a 2D list of all subjects, objects and permissible actions found
	 * for an Article.
	 * 
	 * @param readFile
	 *            the input article
	 * @param articleHead
	 *            the Article number passed in as a string
	 * @param allSobs
	 *            boolean set to true if user wants to create a permutation set
	 *            of all subjects and objects (all possible action on each
	 *            subject and object)
	 * @param allConds
	 *            boolean set to true if user wants to create a permutation set
	 *            of all subjects and conditions (all possible subjects under
	 *            each condition)
	 * @return a 2D array of permissible actions, subjects, objects for the
	 *         desired article
	 */
	public static ArrayList<ArrayList<String>> condProcess(String readFile, String articleHead, boolean allSobs, boolean allConds) {
		ArrayList<ArrayList<String>> condStrings = new ArrayList<ArrayList<String>>();
		ArrayList<String> subsent = new ArrayList<String>();
		ArrayList<String> subsubsent = new ArrayList<String>();
		ArrayList<String> objsent = new ArrayList<String>();
		ArrayList<String> artsubsent = new ArrayList<String>();
		ArrayList<String> baseSubssent = new ArrayList<String>();
		ArrayList<String> baseObjssent = new ArrayList<String>();
		ArrayList<String> nonbaseSubssent = new ArrayList<String>();
		ArrayList<String> nonbaseObjssent = new ArrayList<String>();

		ArrayList<String> NOTProcessed = new ArrayList<String>();
		String[] readFileSplits;
		ArrayList<String> sentences = new ArrayList<String>();
		
		// Splits on blank-line separators; pieces at odd indexes are the sentences and those at
		// even indexes are their labels.
		readFileSplits = readFile.split("\n\r|\n\n|\r\r");

		// Only odd-indexed pieces are processed. When the count is even, the final piece is never
		// read.
		for (int i = 1; i < readFileSplits.length; i += 2) {
			sentences.add(readFileSplits[i]);
		}
		for(int i = 0; i <sentences.size(); i++) {
			MagicLogic.debug("SENTENCE "+i+" is: " + sentences.get(i));
		}

		for (int j = 0; j < sentences.size(); j++) {
			String sent = sentences.get(j);
			ArrayList<ArrayList<String>> processedSentences = new ArrayList<ArrayList<String>>();

			if (!sent.isEmpty()) {
				// boolean indicated the the sentence has been processed
				boolean processed = true;
				MagicLogic.debug("Sentence to process: " + sent);
				if (MagicLogic.words != null) {
					for (String word : MagicLogic.words) {
						processedSentences.addAll(processWord(sent, word, articleHead));
					}
				} else {
					processedSentences.addAll(processWord(sent, "", articleHead));
				}
				if (processedSentences.isEmpty())
					processed = false;
				if (!processed) {
					// The unprocessed entry records the piece just before the sentence, not the
					// sentence itself.
					NOTProcessed.add(readFileSplits[j * 2]);
				} else { // iterate through each processed sentence
					for (int i = 0; i < processedSentences.size(); i++) {
						String law = processedSentences.get(i).get(0);
						String sentence = processedSentences.get(i).get(1);
						// getting objects first (because sentence will be
						// potentially changed momentarily)
						ArrayList<String> objs = getObjs(sentence);
						ArrayList<String> unparsedObjs = getUnparsedObjs(sentence);
						for(int k = 0; k < unparsedObjs.size(); k++) {
							baseObjssent.addAll(getNN(unparsedObjs.get(k)));
							nonbaseObjssent.addAll(getAttributes(unparsedObjs.get(k)));
						}
						for (int k = 0; k < objs.size(); k++) {
							// underscores become spaces
							objsent.add(objs.get(k).replaceAll("_", " "));
						}
						if (allSobs) {
							subsubsent.addAll(getPerms(objs));
						}

						// Remove objects from sentences
						sentence = sentence.replaceAll("@#.*#@", "");

						// getting all subject-action tuples
						ArrayList<String> conds = getConds(sentence);
						ArrayList<String> perms = getPerms(conds);

						// FIXME need to verify that these subjects (in these
						// sentences) are actually subjects
						baseSubssent.addAll(getNN(sentence));
						nonbaseSubssent.addAll(getAttributes(sentence));
						subsent.addAll(getNP(sentence));

						for (int k = 0; k < conds.size(); k++) {
							String newCond = conds.get(k).replaceAll("\\s", "_");
							conds.set(k, law + "," + newCond);
						}
						artsubsent.addAll(conds);

						// if user desires, all object subsets are outputted
						// along with all subject-action tuples
						if (allConds) {
							for (int k = 0; k < objs.size(); k++) {
								artsubsent.add(law + "," + objs.get(k).replaceAll("\\s", "_"));
							}
						}
						if (!perms.isEmpty()) {
							subsubsent.addAll(perms);
						}

					}
				}
			}
		}
		// Callers rely on this fixed order of nine lists: pairs, subjects, objects, law
		// conditions, base subjects, base objects, subject attributes, object attributes,
		// unprocessed.
		condStrings.add(subsubsent);
		condStrings.add(subsent);
		condStrings.add(objsent);
		condStrings.add(artsubsent);
		condStrings.add(baseSubssent);
		condStrings.add(baseObjssent);
		condStrings.add(nonbaseSubssent);
		condStrings.add(nonbaseObjssent);
		condStrings.add(NOTProcessed);
		System.out.println("****  Returning cond strings  ****");
		return condStrings;
	}

	public static ArrayList<ArrayList<String>> processWord(String sent, String targetStr, String articleHead) {
		ArrayList<ArrayList<String>> processedSentences = new ArrayList<ArrayList<String>>();
		String CheckLength[] = null;
		if (!targetStr.isEmpty())
			CheckLength = sent.split(targetStr);
		// this if statement ensures that there still exists a
		// target word in this sentence
		if (targetStr.isEmpty() || CheckLength.length >= 2) {
			MagicLogic.debug("sentence of interest: " + sent);
			MagicLogic.debug("target string after check: " + targetStr);

			// sentences the parser can't identify yield null or empty
			String subjAdjStr = MagicLogic.parser.identifyStruct(sent, targetStr);
			if (subjAdjStr != null && !subjAdjStr.isEmpty()) {
				subjAdjStr = subjAdjStr.trim();
				// Each whitespace-separated token of the parser result becomes one [articleHead,
				// token] pair.
				String[] subjAdjArr = subjAdjStr.split("\\s");
				// For every tuple of subject-action,
				for (int i = 0; i < subjAdjArr.length; i++) {
					ArrayList<String> tmp = new ArrayList<String>();
					tmp.add(articleHead);
					tmp.add(subjAdjArr[i]);
					processedSentences.add(tmp);
				}
			}
		}
		return processedSentences;
	}

	/**
	 * Takes in a RoE sentence and retrieves any objects denoted by @#...#@.
	 * 
	 * @param sentence
	 *            Nicely formatted RoE sentence.
	 * @return An ArrayList of the objects, parsed in NP format.
	 */
	public static ArrayList<String> getObjs(String sentence) {
		ArrayList<String> objs = new ArrayList<>();
		int idx = 0, idx_end;
		while ((idx = sentence.indexOf("@#", idx)) != -1) {
			idx_end = idx + 2;
			if ((idx_end = sentence.indexOf("#@", idx_end)) != -1) {
				// remove the @# and #@ from the objects,
				// parse them and add them in NP format
				objs.addAll(getNP(sentence.substring(idx + 2, idx_end)));
			}

			// Advancing by one instead of past the end lets a nested or overlapping @# produce
			// another, longer object.
			idx++;
		}
		return objs;
	}

	public static ArrayList<String> getUnparsedObjs(String sentence){
		ArrayList<String> objs = new ArrayList<>();
		int idx = 0, idx_end;
		while ((idx = sentence.indexOf("@#", idx)) != -1) {
			idx_end = idx + 2;
			if ((idx_end = sentence.indexOf("#@", idx_end)) != -1) {
				// remove the @# and #@ from the objects
				objs.add(sentence.substring(idx + 2, idx_end));
			}
			idx++;
		}
		return objs;
	}
	/**
	 * Pieces joined by "&" are handled one by one. For "a_b_c" with principal noun "a", this
	 * yields every modifier subset, reversed, before "a", including "a" alone.
	 */
	public static ArrayList<String> getAttributes(String sentence){
		if(sentence.contains("&")) {
			ArrayList<String> tmp = new ArrayList<String>();
			String[] subs = sentence.split("&");
			for(int i = 0; i < subs.length; i++) {
				tmp.addAll(getAttributes(subs[i].trim()));
			}
			return tmp;
		}
		ArrayList<String> tmp = new ArrayList<String>();
		String subject = "";
		
		String po[] = sentence.split("\\^\\^");
		if(po.length > 0) {
			String princNN = "";
			// Only the text before the first "^^" is used; the first underscore token is the
			// principal noun.
			ArrayList<String> NNList = new ArrayList<String>(Arrays.asList(po[0].split("_")));
			if (NNList.size() > 0) {
				princNN = NNList.get(0);
			}
			for (int i = 1; i < NNList.size(); i++) {
				subject = NNList.get(i) + " " + subject;
			}
			subject = subject.trim();
			if(!subject.isEmpty()) {
				ArrayList<String> subjects = new ArrayList<String>(Arrays.asList(subject.split("\\s")));
				ArrayList<ArrayList<String>> pwset = powerset(subjects);	
				for(ArrayList<String> set: pwset) {
					String attribs = princNN;
					for(String attr: set) {
						attribs = attr + " " + attribs;
					}
					attribs = attribs.trim();
					if(!attribs.isEmpty()) {
						tmp.add("\"" + attribs.replaceAll("\\s", "_") + "\",attribute");
					}
				}
				
			}
			
		}
		return tmp;
	}
	/**
	 * Returns the first underscore token before any "^^" for each "&" piece; the result is never
	 * empty.
	 */
	public static ArrayList<String> getNN(String sentence){
		if(sentence.contains("&")) {
			ArrayList<String> tmp = new ArrayList<String>();
			String[] subs = sentence.split("&");
			for(int i = 0; i < subs.length; i++) {
				tmp.addAll(getNN(subs[i].trim()));
			}
			return tmp;
		}
		ArrayList<String> tmp = new ArrayList<String>();
		sentence = sentence.replaceAll("\\^\\^.*", "");
		List<String> NNS = Arrays.asList(sentence.split("_"));
		String princNoun = NNS.get(0);
		tmp.add(princNoun);
		return tmp;
	}
	/**
	 * Takes in a RoE sentence and builds its noun phrases.
	 * 
	 * @param sentence
	 *            Nicely formatted RoE sentence.
	 * @return An ArrayList of the noun phrases, parsed in sentence format.
	 */
	public static ArrayList<String> getNP(String sentence) {
		if(sentence.contains("&")) {
			ArrayList<String> tmp = new ArrayList<String>();
			String[] subs = sentence.split("&");
			for(int i = 0; i < subs.length; i++) {
				tmp.addAll(getNP(subs[i].trim()));
			}
			return tmp;
		}
		// Underscore tokens are reversed, e.g. "car_red" becomes "red car", then "^^" phrases are
		// appended with "^" turned into spaces.
		ArrayList<String> tmp = new ArrayList<String>();
		String subject = "";
		String po[] = sentence.split("\\^\\^");
		if(po.length > 0) {
			ArrayList<String> NNList = new ArrayList<String>(Arrays.asList(po[0].split("_")));
			for (int i = 0; i < NNList.size(); i++) {
				subject = NNList.get(i) + " " + subject;
			}
			subject = subject.trim();
			for(int i = 1; i < po.length; i++) {
				subject += " " + po[i].replaceAll("\\^\\^|\\^", " ");
			}
			subject = subject.trim();
			if(!subject.isEmpty()) tmp.add(subject);
		}
		return tmp;
	}

	/**
	 * Takes in a NP and splits it into the subjects, adjectives, and actions.
	 * 
	 * @param sentence
	 *            NP formatted RoE sentence.
	 * @return An ArrayList of the subjects-action paired sentences.
	 */

	public static ArrayList<String> getConds(String sentence) {
		// Every subset of modifiers is combined with the base noun, so n modifiers give 2^n
		// phrases.
		if(sentence.contains("&")) {
			ArrayList<String> tmp = new ArrayList<String>();
			String[] subs = sentence.split("&");
			for(int i = 0; i < subs.length; i++) {
				tmp.addAll(getConds(subs[i].trim()));
			}
			return tmp;
		}
			ArrayList<String> NNList = new ArrayList<String>(Arrays.asList(sentence.split("_")));
			if (NNList.size() > 0) {
				String baseNoun = NNList.remove(0);
				ArrayList<ArrayList<String>> pwset = powerset(NNList);
				for (ArrayList<String> alist : pwset) {
					alist.add(baseNoun);
				}
				ArrayList<String> sentences = new ArrayList<String>();
				for (ArrayList<String> arr : pwset) {
					String sent = "";
					for (int i = 0; i < arr.size(); i++) {
						// Each "^^" split adds cumulative phrases such as "x y", then "x yz", and
						// keeps only the head word in the main phrase.
						if (arr.get(i).contains("^^")) {
							String[] PPsplit = arr.get(i).split("\\^\\^");
							arr.set(i, PPsplit[0]);
							for (int j = 1; j < PPsplit.length; j++) {
								String propStr = "";
								for (int k = 0; k <= j; k++) {
									if (k == 1)
										propStr += " ";
									propStr += PPsplit[k];
								}
								sentences.add(propStr.replaceAll("\\^", " "));
							}
						}
					}
					for (int i = 0; i < arr.size(); i++) {
						sent += arr.get(i) + " ";
					}
					sent = sent.trim();
					if (!sent.isEmpty())
						sentences.add(sent);
				}
				return sentences;
			}
			return (new ArrayList<String>());
	}

	/**
	 * Generates the powerset of a list of words.
	 * 
	 * @param set
	 *            the words to combine; consumed by this call
	 * @return A 2D ArrayList of all subsets of the given words.
	 */
	public static ArrayList<ArrayList<String>> powerset(ArrayList<String> set) {
		// The size limit keeps the result at most 2^12 = 4096 subsets. Larger input is returned
		// unchanged as one set after a warning.
		if (set.size() > 0 && set.size() < 13) {
			String first = set.remove(0);
			ArrayList<ArrayList<String>> pws = powerset(set);
			int pwl = pws.size();
			for (int i = 0; i < pwl; i++) {
				ArrayList<String> alist = pws.get(i);
				// Each smaller subset is kept as a copy and also extended with first, which
				// doubles the list.
				pws.add(new ArrayList<String>(alist));
				alist.add(first);
			}
			return pws;
		}
		ArrayList<ArrayList<String>> arr = new ArrayList<ArrayList<String>>();
		if (set.size() > 12)
			System.err.println("Set size too large");
		// An empty set gives a single empty subset.
		arr.add(set);
		return arr;
	}

	/**
	 * Takes in a list of subjects (or objects) and creates a permutation set.
	 * 
	 * @param subjects
	 *            multiple subjects paired together
	 * @return an ArrayList of all permutation combinations of subject-subject
	 *         pairs
	 */
	public static ArrayList<String> getPerms(ArrayList<String> subjects) {
		ArrayList<String> perms = new ArrayList<String>();
		// Pair count grows quadratically; above 4000 entries, none are produced.
		if (subjects.size() > 4000) {
			System.err.println("Subjects size too large: " + subjects.size());
		} else {
			// Underscore each element
			for (int i = 0; i < subjects.size(); i++)
				subjects.set(i, subjects.get(i).replaceAll("\\s", "_"));

			// Compute all pairs
			for (int i = 0; i < subjects.size(); i++) {
				// j < i gives each unordered pair once, with no self-pairs: three items give three
				// pairs.
				for (int j = 0; j < i; j++)
					perms.add(subjects.get(i) + "," + subjects.get(j));
			}
		}
		return perms;
	}
}
