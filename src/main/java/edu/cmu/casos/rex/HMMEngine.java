/*
 * Trains and applies a hidden Markov model word tagger. parseText or the two load methods build
 * word/tag counts in confusionMatrix and tag-pair counts in transitionMatrix.
 * calculateProbabilities then turns those counts into emission and transition probabilities and
 * sets the floors minEmissionProb and minTransitionProb. Probabilities stay at their default of 1
 * until calculateProbabilities runs, so it belongs after any training, loading or
 * addUnknownsInEvalToEmission and before tagging. Three taggers read the tables: baseline takes
 * each word's likeliest tag, hMM chains greedy choices from the previous tag, and
 * viterbiTagSentence fills a log-space trellis over the states in stateCounter and backtracks
 * through it. The trellis fields are shared instance state rewritten by each Viterbi call, and
 * most failures print a message and call System.exit(1).
 */
package edu.cmu.casos.rex;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Hidden Markov Model tagger
 * 
 */
public class HMMEngine
{
	/**
	 * Maps "tag1--tag2" keys to the count of tag1 being followed by tag2 and, after
	 * calculateProbabilities, that count divided by tag1's emission total in stateCounter.
	 */
	HashMap<String,TagTransitComboInfo>	transitionMatrix	= new HashMap<String,TagTransitComboInfo>();

	/**
	 * Maps each word to one TagAssociatedInfo per tag it was seen with; the set's elements have no
	 * equals override, so one entry per tag is kept by the scan in
	 * addWordTagCombiToConfusionMatrix, not by the HashSet.
	 */
	HashMap<String,Collection<TagAssociatedInfo>>	confusionMatrix		= new HashMap<String,Collection<TagAssociatedInfo>>();

	/**
	 * Count of transitions leaving each first tag; addTagTagComboToTransitionMatrix increments it
	 * and calculateProbabilities rebuilds it from transitionMatrix.
	 */
	HashMap<String,Integer>	stateTransitionCounter	= new HashMap<String,Integer>();

	/**
	 * Viterbi log scores indexed [word position][state index], reallocated for each sentence by
	 * createTrellisAndArrays.
	 */
	double[][]		deltaIJ		= null;

	/**
	 * Back pointers: phiJ[i][j] is the state index at position i-1 on the best path into state j
	 * at position i, or -1 when no candidate reached minProb; row 0 is never written and stays 0.
	 */
	int[][]			phiJ		= null;

	/**
	 * State indices on the backtracked path, one per word of source.
	 */
	int[]			mostProbableStates	= null;

	
	/**
	 * Per-position argmax state indices, filled only by readOutTrellisNoBacktracing.
	 */
	int[] mostProbableStatesNoBacktracing = null;

	
	/**
	 * Tags in stateCounter key order; a state's index in deltaIJ and phiJ is its position in this
	 * array.
	 */
	String[]		states		= null;

	/**
	 * Tokens of the sentence most recently passed to viterbiTagSentence.
	 */
	String[]		source		= null;

	/**
	 * Total emission frequency per tag, summed over all words by calculateProbabilities; its key
	 * set is the Viterbi state set and the denominator of both probability kinds.
	 */
	HashMap<String,Integer>	stateCounter	= new HashMap<String,Integer>();

	/**
	 * Lower bound in log space, used as the starting maximum when searching trellis cells; a
	 * candidate below it never replaces it.
	 */
	final protected double minProb = -1E8;

	/**
	 * Tag name written by addUnknownsInEvalToEmission and looked up by the taggers; it equals the
	 * "UNKNOWN" literal that hMM and baseline return for unseen words.
	 */
	String	sUnknown	= "UNKNOWN";

	/**
	 * Smallest transition probability after calculateProbabilities, substituted for unseen pairs;
	 * it is 0 before that, and Math.log(0) is negative infinity.
	 */
	protected double minTransitionProb	= 0d;

	/**
	 * Smallest emission probability after calculateProbabilities, substituted the same way for
	 * unseen word/tag pairs.
	 */
	protected double minEmissionProb	= 0d;

	/**
	 * Serializes transitionMatrix one pair per line as key%-%frequency%-%probability, e.g.
	 * A--B%-%6%-%0.6; loadTransitionData reads back only the key and the frequency.
	 */
	public String getTrainedTransitionData()
	{
		StringBuffer sbTransition = new StringBuffer();

		try
		{
			Iterator<String> keyIterator = transitionMatrix.keySet().iterator();

			while (keyIterator.hasNext())
			{
				String combination = keyIterator.next();

				TagTransitComboInfo ttci = transitionMatrix.get(combination);

				sbTransition.append(combination);

				sbTransition.append("%-%");

				sbTransition.append(ttci.frequency);

				sbTransition.append("%-%");

				sbTransition.append(ttci.probability);

				sbTransition.append("\n");

			}

		}
		catch (Exception e)
		{
			// On any exception the message and stack trace are printed and the process exits with
			// status 1.
			System.out.println(getClass().getName() + ".getTrainedTransitionData() error:" + e);

			e.printStackTrace();

			System.exit(1);
		}

		return sbTransition.toString();
	}

	/**
	 * Serializes confusionMatrix one word per line as word%-% followed by
	 * tag%---%frequency%---%probability%--% for each tag; neither inner separator contains "%-%",
	 * so loadEmissionData's first split yields exactly two parts.
	 */
	public String getTrainedEmissionData()
	{
		StringBuffer sbEmission = new StringBuffer();

		try
		{
			Iterator<String> keyIterator = confusionMatrix.keySet().iterator();

			while (keyIterator.hasNext())
			{
				String word = keyIterator.next();

				sbEmission.append(word);

				sbEmission.append("%-%");

				Collection<TagAssociatedInfo> c = confusionMatrix.get(word);

				Iterator<TagAssociatedInfo> i = c.iterator();

				TagAssociatedInfo taai = null;

				while (i.hasNext())
				{
					taai = i.next();

					sbEmission.append(taai.tagType);

					sbEmission.append("%---%");

					sbEmission.append(taai.frequency);

					sbEmission.append("%---%");

					sbEmission.append(taai.probability);

					sbEmission.append("%--%");

				}

				sbEmission.append("\n");

			}

		}
		catch (Exception e)
		{
			System.out.println(getClass().getName() + ".getTrainedEmissionData() error:" + e);

			e.printStackTrace();

			System.exit(1);
		}

		return sbEmission.toString();
	}

	/**
	 * Rebuilds transitionMatrix from getTrainedTransitionData output, keeping only frequencies, so
	 * entries read probability 1 until calculateProbabilities runs. Repeated keys add up, lines
	 * without exactly three %-% parts or whose key does not split into two tags are skipped, and a
	 * non-numeric frequency throws NumberFormatException.
	 */
	public void loadTransitionData(String data)
	{
		// Only the matrix is cleared; stateTransitionCounter keeps its old counts until
		// calculateProbabilities resets it.
		transitionMatrix.clear();

		String[] lines = data.split("\n");

		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i].trim();

			String[] comps = line.split("%-%");

			if (comps.length == 3)
			{
				String[] tags = comps[0].split("--");

				int freq = Integer.parseInt(comps[1].trim());

				if (tags.length == 2)
				{
					addTagTagComboToTransitionMatrix(tags[0].trim(), tags[1].trim(),freq);
				}

			}

		}

	}

	/**
	 * Rebuilds confusionMatrix from getTrainedEmissionData output, summing frequencies of repeated
	 * word/tag pairs and ignoring the stored probabilities. Lines that do not split into a word
	 * and a tag list are skipped, as are tag items without exactly three %---% parts.
	 */
	public void loadEmissionData(String data)
	{
		confusionMatrix.clear();

		String[] lines = data.split("\n");

		for (int i = 0; i < lines.length; i++)
		{
			String sComps1 = lines[i].trim();

			String[] comps1 = sComps1.split("%-%");

			if (comps1.length == 2)
			{
				String word = comps1[0].trim();

				String sComps2 = comps1[1].trim();

				Collection<TagAssociatedInfo> c = new HashSet<TagAssociatedInfo>();

				// The trailing "%--%" leaves an empty last piece, which String.split drops.
				String[] comps2 = sComps2.split("%--%");

				for (int j = 0; j < comps2.length; j++)
				{
					String sInfo = comps2[j].trim();

					String[] info = sInfo.split("%---%");

					if (info.length == 3)
					{
						int freq = Integer.parseInt(info[1].trim());

						String tag = info[0].trim();

						addWordTagCombiToConfusionMatrix(word, tag,freq);
					}
				}
			}
		}

	}

	/**
	 * Counts training text of space-separated word/tag tokens, where a tag may list alternatives
	 * separated by '|', each counted as an emission of the word. Tokens without '/' or with an
	 * empty word or tag are skipped without resetting the previous tags, so transitions bridge
	 * them: "the/DT big dog/NN" adds the/DT, dog/NN and DT--NN.
	 */
	protected void parseText(String text)
	{
		StringTokenizer st = new StringTokenizer(text, " ");

		String[] previousTagBuffer = null;

		while (st.hasMoreTokens())
		{
			String element = st.nextToken();

			// Only the first '/' splits, so "a/b/C" gives word "a" and tag "b/C".
			int index = element.indexOf('/');

			if (index != -1)
			{
				String word = element.substring(0, index).trim();

				String tag = element.substring((index + 1), element.length()).trim();

				if (word.length() > 0 && tag.length() > 0)
				{
					// The '|' is escaped because split takes a regular expression, where a bare
					// '|' means alternation.
					String[] tagElements = tag.split("\\|");

					for (int i = 0; i < tagElements.length; i++)
					{
						if (tagElements[i].length() > 0 && word.length() > 0)
						{
							addWordTagCombiToConfusionMatrix(word, tagElements[i]);
						}

						if (previousTagBuffer != null)
						{
							for (int j = 0; j < previousTagBuffer.length; j++)
							{
								addTagTagComboToTransitionMatrix(previousTagBuffer[j], tagElements[i]);
							}
						}

						previousTagBuffer = tagElements;

					}// end: for (int i = 0; i < tagElements.length; i++)

				}
			}
		}
	}

	private void addWordTagCombiToConfusionMatrix(String word, String tag)
	{
		addWordTagCombiToConfusionMatrix(word, tag, 1);
	}

	/**
	 * Adds fr to the word's entry for tag, creating the word's set or the tag's entry when absent;
	 * the linear scan keeps at most one entry per tag for each word.
	 */
	private void addWordTagCombiToConfusionMatrix(String word, String tag, int fr)
	{

		Collection<TagAssociatedInfo> c = confusionMatrix.get(word);

		if (c != null)
		{
			Iterator<TagAssociatedInfo> i = c.iterator();

			boolean updatedDone = false;

			while (i.hasNext())
			{
				TagAssociatedInfo tai = i.next();

				if (tai.tagType.equals(tag))
				{
					tai.frequency += fr;

					updatedDone = true;

					break;
				}

			}

			if (!updatedDone)
			{
				TagAssociatedInfo tai = new TagAssociatedInfo();

				tai.tagType = tag;

				tai.frequency = fr;

				c.add(tai);
			}
		}
		else
		{
			Collection<TagAssociatedInfo> cWordFirstTimeInConfMat = new HashSet<TagAssociatedInfo>();

			TagAssociatedInfo tai = new TagAssociatedInfo();

			tai.tagType = tag;

			tai.frequency = fr;

			cWordFirstTimeInConfMat.add(tai);

			confusionMatrix.put(word, cWordFirstTimeInConfMat);
		}

	}

	/**
	 * Per-word tag record: frequency counted in training, probability holding P(word | tag) after
	 * calculateProbabilities and 1 before it. Without equals or hashCode, HashSet membership is by
	 * object identity.
	 */
	class TagAssociatedInfo
	{
		public TagAssociatedInfo()
		{

		}

		String	tagType			= "";

		int		frequency		= 0;

		double	probability		= 1d;

	}

	private void addTagTagComboToTransitionMatrix(String tag1, String tag2)
	{
		addTagTagComboToTransitionMatrix(tag1, tag2, 1);
	}
			
	/**
	 * The combination key is "tag1--tag2"; a tag that contains "--" breaks the split in
	 * loadTransitionData.
	 */
	private void addTagTagComboToTransitionMatrix(String tag1, String tag2, int fr)
	{
		String tagComboID = tag1 + "--" + tag2;

		TagTransitComboInfo ttci = transitionMatrix.get(tagComboID);

		if (ttci != null)
		{
			ttci.frequency += fr;

			transitionMatrix.put(tagComboID, ttci);
		}
		else
		{
			ttci = new TagTransitComboInfo();
			
			ttci.frequency = fr;

			transitionMatrix.put(tagComboID, ttci);

		}

		// Counts tag1 as a transition source; calculateProbabilities clears and recomputes this
		// map from transitionMatrix anyway.
		Integer freq = stateTransitionCounter.get(tag1);

		if (freq != null)
		{
			int frequ = freq.intValue();

			stateTransitionCounter.put(tag1, new Integer(frequ + fr));
		}
		else
		{
			stateTransitionCounter.put(tag1, new Integer(fr));
		}

	}

	/**
	 * Tag-pair record: the pair's count and, after calculateProbabilities, that count divided by
	 * stateCounter of the first tag; probability defaults to 1.
	 */
	class TagTransitComboInfo
	{
		public TagTransitComboInfo()
		{

		}

		int	frequency	= 0;
		
		double	probability	= 1d;

		@Override
		public String toString()
		{
			return "f:" + frequency + "  p:" + probability;
		}

	}

	/**
	 * Text dump with one "word tag frequency probability" line per word/tag entry, in hash-map
	 * order.
	 */
	public String getConfusionMatrix()
	{

		StringBuffer sb = new StringBuffer();

		sb.append("confusion matrix:\n");

		Iterator<String> i = confusionMatrix.keySet().iterator();

		while (i.hasNext())
		{
			String word = i.next();

			Collection<TagAssociatedInfo> c = confusionMatrix.get(word);

			Iterator<TagAssociatedInfo> i2 = c.iterator();

			while (i2.hasNext())
			{
				TagAssociatedInfo tai = i2.next();

				sb.append(word);

				sb.append(" ");

				sb.append(tai.tagType);

				sb.append(" ");

				sb.append(tai.frequency);

				sb.append(" ");

				sb.append(tai.probability);

				sb.append("\n");

			}

		}

		return sb.toString();
	}

	// shows the confusion and transition matrices and the state counters
	public String getMatrices()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("confusion matrix:\n:");

		Iterator<String> i = confusionMatrix.keySet().iterator();

		while (i.hasNext())
		{
			String word = i.next();

			{
				Collection<TagAssociatedInfo> c = confusionMatrix.get(word);

				Iterator<TagAssociatedInfo> i2 = c.iterator();

				while (i2.hasNext())
				{
					TagAssociatedInfo myTai = i2.next();

					sb.append(word.toString() + "  tag: " + myTai.tagType + " freq: " + myTai.frequency + " prob: " + myTai.probability);

					sb.append("\n");
				}
			}

		}

		Iterator<String> i3 = transitionMatrix.keySet().iterator();

		while (i3.hasNext())
		{
			String tagTagComboID = i3.next();

			TagTransitComboInfo tTCI = transitionMatrix.get(tagTagComboID);

			sb.append(tagTagComboID.toString() + " freq: " + tTCI.frequency + " prob: " + tTCI.probability);

			sb.append("\n");
		}

		sb.append("\n\nstateTransitionCounter\n");

		// stateTransitionCounter grows while counting, whereas stateCounter below only changes in
		// calculateProbabilities, so before that runs the two sections can disagree.
		Iterator<String> i5 = stateTransitionCounter.keySet().iterator();

		while (i5.hasNext())
		{
			String firstTag = i5.next();

			int freq = stateTransitionCounter.get(firstTag).intValue();

			sb.append(firstTag + " " + freq);

			sb.append("\n");
		}

		sb.append("\n\nstateCounter\n");

		Iterator<String> i6 = stateCounter.keySet().iterator();

		while (i6.hasNext())
		{
			String tag = i6.next();

			int freq = stateCounter.get(tag).intValue();

			sb.append(tag + " " + freq);

			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * Rebuilds stateCounter and stateTransitionCounter, then sets each emission probability to
	 * count(word,tag) / stateCounter(tag) and each transition probability to count(tag1--tag2) /
	 * stateCounter(tag1), tracking the smallest of each. E.g. a tag emitted 8 times in total, 2 of
	 * them as "dog", gives dog 0.25 for that tag; a pair from it seen 4 times gives 0.5.
	 */
	protected void calculateProbabilities()
	{
		// normalize array TransitionMatrix
		// normalize array ConfusionMatrix

		stateCounter.clear();

		stateTransitionCounter.clear();

		// stateCounter must be complete before the transition loop below, because firstTagOf looks
		// prefixes up in it.
		Iterator<String> i = confusionMatrix.keySet().iterator();

		while (i.hasNext())
		{
			String word = i.next();

			Collection<TagAssociatedInfo> cTai = confusionMatrix.get(word);

			Iterator<TagAssociatedInfo> iTai = cTai.iterator();

			while (iTai.hasNext())
			{
				TagAssociatedInfo tai = iTai.next();

				Integer stateFreq = stateCounter.get(tai.tagType);

				if (stateFreq != null)
				{
					int updatedTagFreq = stateFreq.intValue() + tai.frequency;

					stateCounter.put(tai.tagType, new Integer(updatedTagFreq));
				}
				else
				{
					stateCounter.put(tai.tagType, new Integer(tai.frequency));
				}

			}

		}

		Iterator<String> i4 = transitionMatrix.keySet().iterator();

		String tagTagCombo = "";

		while (i4.hasNext())
		{
			tagTagCombo = i4.next();

			TagTransitComboInfo ttci = transitionMatrix.get(tagTagCombo);

			String tag1 = firstTagOf(tagTagCombo);

			Integer freqOfStoredTag = stateTransitionCounter.get(tag1);

			if (freqOfStoredTag == null)
			{
				stateTransitionCounter.put(tag1, new Integer(ttci.frequency));
			}
			else
			{
				int freqOfStoredTag2 = stateTransitionCounter.get(tag1).intValue();

				int updatedFreqOfStoredFirstTag = freqOfStoredTag2 + ttci.frequency;

				stateTransitionCounter.put(tag1, new Integer(updatedFreqOfStoredFirstTag));

			}

		}

		// Starting at 1 caps the minimum at 1; with an empty confusion matrix it stays 1 and its
		// log is 0.
		minEmissionProb = 1d;

		Iterator<String> i2 = confusionMatrix.keySet().iterator();

		int totalNumberOfWords = 0;

		while (i2.hasNext())
		{
			String word = i2.next();

			Collection<TagAssociatedInfo> cTai = confusionMatrix.get(word);

			Iterator<TagAssociatedInfo> iTai = cTai.iterator();

			while (iTai.hasNext())
			{
				TagAssociatedInfo tai = iTai.next();

				Integer tagFreq = stateCounter.get(tai.tagType);

				// Never null here: every tag in the confusion matrix was counted into stateCounter
				// by the first pass.
				int tagFrequ = tagFreq.intValue();

				totalNumberOfWords += tai.frequency;

				tai.probability = ((double) tai.frequency) / ((double) tagFrequ);

				if (tai.probability < minEmissionProb)
				{
					minEmissionProb = tai.probability;
				}

			}

		}

		minEmissionProb *= 1d;

		minTransitionProb = 1d;

		Iterator<String> i3 = transitionMatrix.keySet().iterator();

		while (i3.hasNext())
		{
			tagTagCombo = i3.next();

			TagTransitComboInfo ttci = transitionMatrix.get(tagTagCombo);

			String tag1 = firstTagOf(tagTagCombo);

			// A first tag never seen as an emission has no stateCounter entry, and intValue then
			// throws NullPointerException.
			Integer myInt = stateCounter.get(tag1);

			int stateFreq = myInt.intValue();

			ttci.probability = ((double) ttci.frequency) / ((double) stateFreq);

			transitionMatrix.put(tagTagCombo, ttci);

			if (ttci.probability < minTransitionProb)
			{
				minTransitionProb = ttci.probability;
			}

		}

		minTransitionProb *= 1d;

	}

	/**
	 * Recovers the first tag of a pair key even when tags contain "--": for key A--B--C with
	 * stateCounter holding A--B but not A, the prefix A is skipped and A--B returned. If no prefix
	 * is a counted tag, the text before the first "--" is returned; keys built by
	 * addTagTagComboToTransitionMatrix always contain "--".
	 */
	private String firstTagOf(String tagTagCombo)
	{
		// the first tag is the text before the first "--" that yields a counted tag
		int idx = tagTagCombo.indexOf("--");

		while (idx != -1 && !stateCounter.containsKey(tagTagCombo.substring(0, idx)))
		{
			idx = tagTagCombo.indexOf("--", idx + 1);
		}

		return tagTagCombo.substring(0, idx == -1 ? tagTagCombo.indexOf("--") : idx);
	}

	/**
	 * Viterbi tagging of a whitespace-separated sentence, returning "word/tag " for each token; it
	 * overwrites source, states and the trellis arrays, which getTrellis and
	 * readOutTrellisNoBacktracing later read.
	 */
	protected String viterbiTagSentence(String sentence)
	{

		StringBuffer reply = new StringBuffer();

		try
		{
			StringTokenizer st = new StringTokenizer(sentence);

			int counter = 0;

			// An empty sentence gives a zero-length source, and the following source[0] or
			// deltaIJ[0] access throws into a catch that ends the process.
			source = new String[st.countTokens()];

			StringBuffer sb = new StringBuffer();

			while (st.hasMoreTokens())
			{
				String word = st.nextToken();

				source[counter] = word;

				sb.append(word);

				sb.append(" ");

				counter++;
			}

			createTrellisAndArrays();

			int size = stateCounter.size();

			double maxDeltaOfStep = Math.log(minEmissionProb);

			// The first column has no predecessor, so it holds only the log emission score with no
			// start-state term; an unseen pair gets the log of minEmissionProb instead of log 0.
			for (int stateJ = 0; stateJ < size; stateJ++)
			{
				double prob = getJointProbOfTagWordCoOccurance(source[0], states[stateJ]);

				if (prob == 0d)
				{
					deltaIJ[0][stateJ] = Math.log(minEmissionProb);
				}
				else
				{
					deltaIJ[0][stateJ] = Math.log(prob);
				}

				if (deltaIJ[0][stateJ] > maxDeltaOfStep)
				{
					maxDeltaOfStep = deltaIJ[0][stateJ];
				}

			}

			// Each later cell takes its best predecessor through calculateProduct, which reads
			// column stepI-1, so columns must be filled left to right.
			for (int stepI = 1; stepI < source.length; stepI++)
			{
				maxDeltaOfStep = minProb;

				for (int stateJ = 0; stateJ < size; stateJ++)
				{
					calculateProduct(stepI, stateJ, source[stepI]);

					if (deltaIJ[stepI][stateJ] > maxDeltaOfStep)
					{
						maxDeltaOfStep = deltaIJ[stepI][stateJ];
					}
				}

			}

			String tags[] = readOutTrellis();

			for (int i = 0; i < source.length; i++)
			{
				reply.append(source[i]);

				reply.append("/");

				reply.append(postProcessKnownSpeculations(source[i], tags[i]));

				reply.append(" ");

			}
		}
		catch (Exception e)
		{
			System.out.println(getClass().getName() + ".hmmTagSentence() error:" + e);

			System.out.println(getClass().getName() + ".hmmTagSentence() sentence:" + sentence);

			e.printStackTrace();

			System.exit(1);
		}

		return reply.toString();

	}

	/**
	 * Same Viterbi pass over already split tokens, returning only the tags in token order.
	 */
	protected Vector<String> viterbiTagSentence(Vector<String> vSentence)
	{

		Vector<String> reply = new Vector<String>();

		try
		{

			source = new String[vSentence.size()];

			for (int counter = 0; counter < vSentence.size(); counter++)
			{
				source[counter] = vSentence.get(counter);
			}

			createTrellisAndArrays();

			int size = stateCounter.size();

			double maxDeltaOfStep = Math.log(minEmissionProb);

			for (int stateJ = 0; stateJ < size; stateJ++)
			{
				double prob = getJointProbOfTagWordCoOccurance(source[0], states[stateJ]);

				if (prob == 0d)
				{
					deltaIJ[0][stateJ] = Math.log(minEmissionProb);
				}
				else
				{
					deltaIJ[0][stateJ] = Math.log(prob);
				}

				if (deltaIJ[0][stateJ] > maxDeltaOfStep)
				{
					maxDeltaOfStep = deltaIJ[0][stateJ];
				}

			}

			for (int stepI = 1; stepI < source.length; stepI++)
			{
				maxDeltaOfStep = minProb;

				for (int stateJ = 0; stateJ < size; stateJ++)
				{
					calculateProduct(stepI, stateJ, source[stepI]);

					if (deltaIJ[stepI][stateJ] > maxDeltaOfStep)
					{
						maxDeltaOfStep = deltaIJ[stepI][stateJ];
					}
				}

			}

			String tags[] = readOutTrellis();

			for (int i = 0; i < source.length; i++)
			{
				reply.add(postProcessKnownSpeculations(source[i], tags[i]));
			}
		}
		catch (Exception e)
		{
			System.out.println(getClass().getName() + ".hmmTagSentence() error:" + e + " vSentence:" + vSentence);

			e.printStackTrace();

			System.exit(1);
		}

		return reply;

	}

	/**
	 * Copies stateCounter's keys into states to fix the state order for this sentence, so index j
	 * in deltaIJ and phiJ means states[j]; all arrays start zeroed for each sentence.
	 */
	private void createTrellisAndArrays()
	{
		states = null;

		int counter = 0;

		states = new String[stateCounter.size()];

		Iterator<String> i = stateCounter.keySet().iterator();

		while (i.hasNext())
		{
			String tag = i.next();

			states[counter] = tag;

			counter++;

		}

		deltaIJ = new double[source.length][states.length];

		phiJ = new int[source.length][states.length];

		mostProbableStates = new int[source.length];
		
		mostProbableStatesNoBacktracing = new int[source.length];

	}

	/**
	 * Returns the stored P(word | tag): 0 when the word is known but never seen with tag, 0.1 for
	 * the UNKNOWN tag on a word absent from the confusion matrix, and 0 for any other tag on such
	 * a word. Callers replace 0 with the minEmissionProb floor.
	 */
	protected double getJointProbOfTagWordCoOccurance(String word, String tag)
	{
		Collection<TagAssociatedInfo> c = confusionMatrix.get(word);

		double prob = 0d;

		if (c != null)
		{
			Iterator<TagAssociatedInfo> i = c.iterator();

			while (i.hasNext())
			{
				TagAssociatedInfo tai = i.next();

				if (tai.tagType.equals(tag))
				{
					prob = tai.probability;
					break;
				}

			}
		}
		else
		{
			// not present in the conf matrix
			if (tag.equals(sUnknown))
			{
				prob = 0.1d;
			}
			else
			{
				prob = 0d;
			}
		}
		return prob;
	}

	/**
	 * Fills one trellis cell with the maximum over previous states k of deltaIJ[stepI-1][k] + log
	 * P(tagJ | k) + log P(word | tagJ), storing the winning k in phiJ. E.g. a previous score of
	 * -2.0, transition 0.5 (log -0.693) and emission 0.25 (log -1.386) give -4.079.
	 */
	private void calculateProduct(int stepI, int tagJ, String word)
	{
		int size = deltaIJ[stepI].length;

		double maxDelta = minProb;

		double maxBackPointerProb = minProb;

		int maxBackPointer = -1;

		// The emission term does not depend on k, so it is computed once before the loop.
		double confusionProb = getJointProbOfTagWordCoOccurance(word, states[tagJ]);

		if (confusionProb != 0d)
		{
			confusionProb = Math.log(confusionProb);
		}
		else
		{
			confusionProb = Math.log(minEmissionProb);
		}

		for (int k = 0; k < size; k++)
		{
			
			// Unseen pairs and zero probabilities both fall back to the log of minTransitionProb.
			double transitionProb = Math.log(minTransitionProb);
	
			TagTransitComboInfo ttci = transitionMatrix.get(states[k]+"--"+states[tagJ]);
			
			if (ttci != null)
			{
				double tempTransProb = ttci.probability;
				
				if (tempTransProb != 0d)
				{
					transitionProb = Math.log(tempTransProb);	
				}
				else
				{
					transitionProb = Math.log(minTransitionProb);
					
				}
				
			} 
			
			
			{
				double testDelta = (deltaIJ[stepI - 1][k] + transitionProb + confusionProb);

				double backPointerProb = (deltaIJ[stepI - 1][k] + transitionProb + confusionProb);

				// The >= comparisons let a later k win a tie, so among equal scores the highest
				// state index becomes the back pointer.
				if (testDelta >= maxDelta)
				{
					maxDelta = testDelta;
				}

				if (backPointerProb >= maxBackPointerProb)
				{
					maxBackPointerProb = backPointerProb;

					maxBackPointer = k;
				}
				
			}
		}

		// If no candidate reached minProb, the cell keeps minProb and the back pointer stays -1.
		deltaIJ[stepI][tagJ] = maxDelta;

		phiJ[stepI][tagJ] = maxBackPointer;

	}

	/**
	 * Picks the state with the highest score in the last column and follows phiJ backwards to fill
	 * mostProbableStates, then maps indices to tag names. E.g. with three words, best final state
	 * 2, phiJ[2][2] = 0 and phiJ[1][0] = 1, the path is states 1, 0, 2.
	 */
	private String[] readOutTrellis()
	{
		String[] reply = new String[mostProbableStates.length];

		try
		{
			double largestDelta = minProb;

			int posOfLargestDelta = -1;

			for (int i = 0; i < deltaIJ[0].length; i++)
			{
				double test = deltaIJ[deltaIJ.length - 1][i];

				// Strict > keeps the lowest index on ties here, unlike the >= in calculateProduct.
				if (test > largestDelta)
				{
					largestDelta = test;

					posOfLargestDelta = i;
				}

			}

			int backPointer = posOfLargestDelta;

			for (int stepI = deltaIJ.length - 1; stepI > -1; stepI--)
			{
				mostProbableStates[stepI] = backPointer;

				// A -1 pointer stops the walk; the stored -1 then makes states[-1] throw below,
				// which ends the process.
				if (backPointer == -1)
				{
					break;
				}

				// The pointer read at step stepI names the state for step stepI-1; the value read
				// at step 0 is never used.
				backPointer = phiJ[stepI][backPointer];

			}

			for (int i = 0; i < mostProbableStates.length; i++)
			{
				try
				{
					reply[i] = states[mostProbableStates[i]];
				}
				catch (Exception e)
				{
					System.out.println(getClass().getName() + ".readOutTrellis() error:" + e);

					e.printStackTrace();

					System.exit(1);
				}

			}
		}
		catch (Exception e)
		{
			long time = System.currentTimeMillis();

			System.out.println(getClass().getName() + ".readOutTrellis() error:" + e + "   time:" + time);

			e.printStackTrace();

			System.exit(1);
		}

		return reply;

	}

	/**
	 * Chooses each position's highest-scoring state on its own, without following back pointers,
	 * from the last Viterbi run; it returns an empty string if no run has happened, and >= sends
	 * ties to the highest index.
	 */
	protected String readOutTrellisNoBacktracing()
	{
		StringBuffer sb = new StringBuffer();

		try
		{
			if (deltaIJ != null)
			{
				for (int i = 0; i < source.length; i++)
				{
					int posOfLargestDelta = -1;
					
					double largestDelta = minProb;
					
					for (int j = 0; j < states.length; j++)
					{
						if (deltaIJ[i][j] >= largestDelta)
						{
							largestDelta = deltaIJ[i][j];
							
							posOfLargestDelta = j;
							
						}
					}
					
					mostProbableStatesNoBacktracing[i] = posOfLargestDelta;
					
					sb.append(source[i]);
					sb.append("/");
					sb.append(states[posOfLargestDelta]);
					sb.append(" ");
				}
			}
		}
		catch (Exception e)
		{
			long time = System.currentTimeMillis();

			System.out.println(getClass().getName() + ".readOutTrellisNoBacktracing() error:" + e + "   time:" + time);

			e.printStackTrace();

			System.exit(1);
		}

		return sb.toString();

	}

	/**
	 * Greedy one-word tagger: without a previous tag it returns the word's most probable emission
	 * tag, otherwise the tag maximizing P(word | tag) * P(tag | previousTag), with 0.01 for unseen
	 * pairs; words missing from the confusion matrix get "UNKNOWN". E.g. after DT, dog/NN at 0.25
	 * with DT--NN at 0.6 scores 0.15, while dog/VB at 0.1 with no DT--VB pair scores 0.001, so NN
	 * wins.
	 */
	public String hMM(String previousTag, String word)
	{
		String resultTag = "UNKNOWN";

		word = word.trim();

		if (previousTag == null || previousTag.length() == 0)
		{
			// use confusion matrix

			Collection<TagAssociatedInfo> cTai = confusionMatrix.get(word);

			double maxProb = 0d;

			if (cTai != null)
			{
				Iterator<TagAssociatedInfo> iTai = cTai.iterator();

				while (iTai.hasNext())
				{
					TagAssociatedInfo tai = iTai.next();

					// Strict > keeps the first tag met in HashSet iteration order when
					// probabilities tie.
					if (tai.probability > maxProb)
					{
						maxProb = tai.probability;

						resultTag = tai.tagType;
					}

				}

			}

		}
		else
		{
			// use P(word|GivenTag) * P(TagInQuestion|GivenTag)

			Collection<TagAssociatedInfo> cTai = confusionMatrix.get(word);

			double maxProb = 0d;

			if (cTai != null)
			{
				Iterator<TagAssociatedInfo> iTai = cTai.iterator();

				while (iTai.hasNext())
				{
					TagAssociatedInfo tai = iTai.next();

					String tagInQuestion = tai.tagType;

					String previousTagAndTagInQuestionCombi = previousTag + "--" + tagInQuestion;

					TagTransitComboInfo ttci = transitionMatrix
							.get(previousTagAndTagInQuestionCombi);

					double prob = 0.01d;

					if (ttci != null)
					{
						prob = ttci.probability;
					}

					double tansProbEmisProb = tai.probability * (prob);

					if (tansProbEmisProb > maxProb)
					{
						maxProb = tansProbEmisProb;

						resultTag = tagInQuestion;

					}// end: if (tansProbEmisProb>maxProb)

					// if the word is only known as unknown, try out each tag as variant
					if (cTai.size() == 1 && tai.tagType.equals(sUnknown))
					{
						Iterator<String> iTag = stateCounter.keySet().iterator();

						while (iTag.hasNext())
						{

							tagInQuestion = iTag.next();

							previousTagAndTagInQuestionCombi = previousTag + "--" + tagInQuestion;

							ttci = transitionMatrix.get(previousTagAndTagInQuestionCombi);

							if (ttci != null)
							{
								tansProbEmisProb = tai.probability * ttci.probability;

								if (tansProbEmisProb > maxProb)
								{
									maxProb = tansProbEmisProb;

									resultTag = tagInQuestion;
								}
							}

						}

					}

				}// end: while (iTai.hasNext())

			}// end: if (cTai != null)

		}

		return resultTag;

	}

	/**
	 * Tags each space-separated word with hMM, passing each chosen tag as the next word's previous
	 * tag; the first word gets an empty previous tag and so uses emission probabilities only.
	 */
	public String hMMTagSentence(String sentence)
	{
		// Splitting on a single space keeps empty tokens from consecutive spaces, and each is
		// tagged like any other word.
		String[] aWordsInSentence = sentence.split(" ");

		String previousTag = "";

		StringBuffer hMMTgaggedText = new StringBuffer();

		int i = 0;

		String word = "";

		String tag = "";

		for (i = 0; i < aWordsInSentence.length; i++)
		{
			word = aWordsInSentence[i];

			tag = hMM(previousTag, word);

			tag = postProcessKnownSpeculations(word, tag);

			hMMTgaggedText.append(word);

			hMMTgaggedText.append("/");

			hMMTgaggedText.append(tag);

			hMMTgaggedText.append(" ");

			previousTag = tag;

		}

		return hMMTgaggedText.toString();
	}

	/**
	 * Context-free tagger returning the word's highest-probability tag, or "UNKNOWN" when the word
	 * is absent or all its probabilities are 0.
	 */
	public String baseline(String word)
	{
		String resultTag = "UNKNOWN";

		word = word.trim();

		Collection<TagAssociatedInfo> cTai = confusionMatrix.get(word);

		double maxProb = 0d;

		if (cTai != null)
		{
			Iterator<TagAssociatedInfo> iTai = cTai.iterator();

			while (iTai.hasNext())
			{
				TagAssociatedInfo tai = iTai.next();

				String tagInQuestion = tai.tagType;

				double EmisProb = tai.probability;

				if (EmisProb > maxProb)
				{
					maxProb = EmisProb;

					resultTag = tagInQuestion;
				}

			}

		}

		return resultTag;

	}

	/**
	 * Applies baseline to each space-separated word independently and joins the results as
	 * "word/tag ".
	 */
	public String baselineTagSentence(String sentence)
	{
		String[] aWordsInSentence = sentence.split(" ");

		StringBuffer baselineTaggedText = new StringBuffer();

		int i = 0;

		String word = "";
		String tag = "";

		for (i = 0; i < aWordsInSentence.length; i++)
		{
			word = aWordsInSentence[i];

			tag = baseline(word);

			baselineTaggedText.append(word);

			baselineTaggedText.append("/");

			baselineTaggedText.append(tag);

			baselineTaggedText.append(" ");
		}

		return baselineTaggedText.toString();
	}

	/**
	 * Comma-separated dump of the last Viterbi run: a header of tokens after two empty cells, one
	 * row of deltaIJ scores per state, one row of phiJ pointers per state, then the backtracked
	 * and the per-position state indices. It dereferences the trellis fields, so a Viterbi call
	 * must come first.
	 */
	public String getTrellis()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(",,");

		for (int i = 0; i < deltaIJ.length; i++)
		{
			sb.append(source[i]);

			sb.append(",");

		}

		sb.append("\n");

		for (int j = 0; j < deltaIJ[0].length; j++)
		{
			sb.append(states[j]);

			sb.append(",");

			sb.append(j);

			sb.append(",");

			for (int i = 0; i < deltaIJ.length; i++)
			{
				sb.append(deltaIJ[i][j]);

				sb.append(",");
			}

			sb.append("\n");

		}

		sb.append("\n");

		sb.append("\n");

		for (int j = 0; j < deltaIJ[0].length; j++)
		{
			sb.append(states[j]);

			sb.append(",");

			sb.append(j);

			sb.append(",");

			for (int i = 0; i < deltaIJ.length; i++)
			{
				sb.append(phiJ[i][j]);

				sb.append(",");
			}

			sb.append("\n");

		}

		sb.append("\n");

		sb.append("\n");

		sb.append(",,");

		for (int i = 0; i < mostProbableStates.length; i++)
		{
			sb.append(mostProbableStates[i]);

			sb.append(",");

		}
		
		sb.append("\n");
		
		sb.append(",,");

		// This row is all zeros unless readOutTrellisNoBacktracing ran after the latest Viterbi
		// call, since createTrellisAndArrays allocates it fresh.
		for (int i = 0; i < mostProbableStatesNoBacktracing.length; i++)
		{
			sb.append(mostProbableStatesNoBacktracing[i]);

			sb.append(",");

		}

		return sb.toString();

	}

	/**
	 * Log transition probability for a state pair, with the same floor as calculateProduct: the
	 * log of minTransitionProb for unseen pairs or zero probability.
	 */
	protected double getTransitionProb(String previousState, String currentState)
	{
		double transitionProb = Math.log(minTransitionProb);

		TagTransitComboInfo ttci = transitionMatrix.get(previousState+"--"+currentState);

		if (ttci != null)
		{
			double tempTransProb = ttci.probability;

			if (tempTransProb != 0d)
			{
				transitionProb = Math.log(tempTransProb);
			}
			else
			{
				transitionProb = Math.log(minTransitionProb);

			}
		}
		return transitionProb;

	}

	/**
	 * Registers evaluation words absent from the confusion matrix under the single tag UNKNOWN
	 * with frequency 1, and increments that frequency when such a word recurs; words with real
	 * tags are left alone. E.g. "foo foo" with foo unseen ends with foo/UNKNOWN at frequency 2.
	 * Running the same text again increments further, and calculateProbabilities must follow for
	 * UNKNOWN to become a Viterbi state.
	 */
	protected void addUnknownsInEvalToEmission(String text)
	{
		String[] words = text.split(" ");

		for (int i = 0; i < words.length; i++)
		{
			String word = words[i].trim();

			if (confusionMatrix.containsKey(word) == false)
			{
				if (word.length() > 0)
				{
					// add word to confusion matrix an initialize with
					// TagAssociatedInfo() and tag TagAssociatedInfo.UNKNOWN

					// E.g. : HashMap<String, collection<TagAssociatedInfo>>

					TagAssociatedInfo tai = new TagAssociatedInfo();

					tai.frequency = 1;

					tai.tagType = sUnknown;

					HashSet<TagAssociatedInfo> hs = new HashSet<TagAssociatedInfo>();

					hs.add(tai);

					confusionMatrix.put(word, hs);
				}
			}
			else
			{
				// if word is already in the hashmap:
				// Get Collection <TagAssociatedInfo>
				// if size of collection = 1 and tag of the only entry of the
				// collection == TagAssociatedInfo.UNKNOWN
				// update freq of the one entry in collection +1

				Collection<TagAssociatedInfo> c = confusionMatrix.get(word);
				if (c.size() == 1)
				{
					Iterator<TagAssociatedInfo> it = c.iterator();

					TagAssociatedInfo tai = it.next();

					if (tai.tagType.equals(sUnknown))
					{
						tai.frequency++;

						// The same object goes into a new set, so the only visible change is the
						// incremented frequency.
						HashSet<TagAssociatedInfo> hs = new HashSet<TagAssociatedInfo>();

						hs.add(tai);

						confusionMatrix.put(word, hs);
					}

				}

			}

		}
	}

	// post-processing hook for a word's tag; currently returns the tag unchanged
	protected String postProcessKnownSpeculations(String word, String tag)
	{
		String reply = tag;

		Collection<TagAssociatedInfo> c = confusionMatrix.get(word);

		if (c != null)
		{

			if (c.size() == 1)
			{
				Iterator<TagAssociatedInfo> it = c.iterator();

				TagAssociatedInfo tai = it.next();

				if (tai.tagType.equals(sUnknown))
				{

				}
			}
		}

		return reply;
	}

}
