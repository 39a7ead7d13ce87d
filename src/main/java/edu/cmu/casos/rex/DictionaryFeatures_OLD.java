/*
 * Maps each whitespace-separated token of the known entity strings to the places it takes in an
 * entity: alone, first, middle or last. The entities come either from a collection or from a file
 * with one entity per line, and either constructor builds the index once. For each scanned
 * position, startScanFeaturesAt looks up the word and resets the iteration state. hasNext and next
 * then step through that word's place codes, using each code as the end state of a feature.
 * startScanFeaturesAt must run before hasNext and next at every position, because they read the
 * word, properties and counters it sets.
 */
package edu.cmu.casos.rex;

import iitb2.CRF.DataSequence;
import iitb2.Model.FeatureGenImpl;
import iitb2.Model.FeatureImpl;
import iitb2.Model.FeatureTypes;
import iitb2.Model.WordsInTrain;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

	public class DictionaryFeatures_OLD extends FeatureTypes
	{
		Collection<String> cKnownEntities;
		/**
		 * A token found in several entities keeps all its flags: "York" in "New York" and "York
		 * City" is flagged as both last and first.
		 */
		Hashtable<String, DictFeatureProperties> htInvertedIndex = new Hashtable<String, DictFeatureProperties>();
		/**
		 * Starts at -1 so that the pre-increment in next() reads index 0 first.
		 */
		int iteratorPos = -1;
		String word;
		int tokenId;
		int currentWordId = 0;
		WordsInTrain dict;
		DictFeatureProperties currentProperties = null;
		/**
		 * Set to 0 for a word that is not in the index, so hasNext() is false at once.
		 */
		int numberOfPositiveFeatures = -1;
		public final static int DICT_FEATURE_NO_NER = -1;
		/**
		 * Codes 0 to 3 are the same numbers getPositivePositions emits, and next() uses them
		 * directly as end states.
		 */
		public final static int DICT_FEATURE_UNIQUE = 0;
		public final static int DICT_FEATURE_FIRST = 1;
		public final static int DICT_FEATURE_CONTINUE = 2;
		public final static int DICT_FEATURE_LAST = 3;

		public DictionaryFeatures_OLD(
				FeatureGenImpl fi,
				WordsInTrain dict,
				Collection<String> cKnownEntities)
		{
			super(fi);
			this.cKnownEntities = cKnownEntities;
			this.dict = dict;
			buildInvertedIndex();
		}

		public DictionaryFeatures_OLD(FeatureGenImpl fi,
				WordsInTrain dict, String fileName)
		{
			super(fi);
			// Entities must be loaded before buildInvertedIndex runs, since it reads
			// cKnownEntities.
			cKnownEntities = getDictElementsFromFile(fileName);
			this.dict = dict;
			buildInvertedIndex();
		}

		@Override
		public boolean hasNext()
		{
			// one feature per dictionary position of the current word
			return (iteratorPos + 1 < numberOfPositiveFeatures);
		}
		
		@Override
		public void next(FeatureImpl f)
		{
			iteratorPos++;
			System.out.println(this.getClass().getName() + ".next() word:"
					+ word);
			if (word != null)
			{
				DictFeatureProperties prop = htInvertedIndex.get(word);
				if (prop != null)
				{
					// The list is ordered unique, first, continue, last. A word flagged first and
					// last gives [1, 3], so the two calls yield end states 1 and then 3.
					int positiveStateId = currentProperties
							.getPositivePositions().get(iteratorPos);
					f.yend = positiveStateId;
					f.val = 1;
					// Collect mode changes only the name prefix; the id and the state stay the
					// same.
					if (featureCollectMode())
					{
						// With 5 states, token 7 and code 3 give 7*5+3 = 38, which is below
						// maxFeatureId while tokenId is below dictionaryLength.
						setFeatureIdentifier(tokenId * model.numStates()
								+ positiveStateId, positiveStateId, "DictW_"
								+ word, f);
					}
					else
					{
						setFeatureIdentifier(tokenId * model.numStates()
								+ positiveStateId, positiveStateId, "Dict_"
								+ word, f);
					}
				}
				else
				{
					System.out
							.println(this.getClass().getName()
									+ ".next() prop==null -> inconsistency 01");
				}
			}
			else
			{
				System.out
						.println(this.getClass().getName()
								+ ".next() word==null -> inconsistency 02");
			}
		}

		@Override
		public boolean startScanFeaturesAt(DataSequence data, int prevPos,
				int pos)
		{
			this.word = (String) data.x(pos);
			iteratorPos = -1;
			// The token's index in the training dictionary is later scaled by the state count to
			// form feature ids.
			tokenId = dict.getIndex(word);
			currentProperties = htInvertedIndex.get(word);
			if (currentProperties != null)
			{
				numberOfPositiveFeatures = currentProperties
						.getPositivePositions().size();
			}
			else
			{
				numberOfPositiveFeatures = 0;
			}
			// Returns true even when the word has no places; hasNext() then reports none.
			return true;
		}

		/* up to 4 entries for each word
		* word is either unique, a feature on the first word of a multi-word entity, feature on the last word or a feature and a value on one of the words in the middle of the entity
		 * */
		private void buildInvertedIndex()
		{
			String nea[];
			String word;
			if (cKnownEntities != null)
			{
				/* for each known entity */
				for (String ne : cKnownEntities)
				{
					// "New York" splits into ["New", "York"]; a single token is marked unique,
					// otherwise first, middle and last tokens are marked by their index.
					nea = ne.trim().split("\\s");
					if (nea.length == 1)
					{
						assignDictFeature(nea[0], DICT_FEATURE_UNIQUE);
					}
					else
					{
						for (int i = 0; i < nea.length; i++)
						{
							word = nea[i];
							if (i == 0)
							{
								assignDictFeature(word, DICT_FEATURE_FIRST);
							}
							else if (i == nea.length - 1)
							{
								assignDictFeature(word, DICT_FEATURE_LAST);
							}
							else
							{
								assignDictFeature(word, DICT_FEATURE_CONTINUE);
							}
						}
					}
				} /* for each known entity */
			}
		}

		/* use DICT_FEATURE_... as values for the parameter feature */
		private void assignDictFeature(String s, int feature)
		{
			// Reusing an existing entry keeps flags set by earlier entities; put stores a new
			// entry or replaces an old one with itself.
			DictFeatureProperties prop = htInvertedIndex.get(s);
			if (prop == null)
			{
				prop = new DictFeatureProperties();
			}
			if (feature == DICT_FEATURE_UNIQUE)
			{
				prop.uniqueFeature = true;
			}
			if (feature == DICT_FEATURE_FIRST)
			{
				prop.firstFeature = true;
			}
			if (feature == DICT_FEATURE_CONTINUE)
			{
				prop.continueFeature = true;
			}
			if (feature == DICT_FEATURE_LAST)
			{
				prop.lastFeature = true;
			}
			htInvertedIndex.put(s, prop);
		}

		class DictFeatureProperties
		{
			boolean uniqueFeature = false;
			boolean firstFeature = false;
			boolean continueFeature = false;
			boolean lastFeature = false;

			/**
			 * A new Vector is built on each call, so its size is 0 to 4.
			 */
			public Vector<Integer> getPositivePositions()
			{
				Vector<Integer> v = new Vector<Integer>();
				if (uniqueFeature)
				{
					v.add(new Integer(0));
				}
				if (firstFeature)
				{
					v.add(new Integer(1));
				}
				if (continueFeature)
				{
					v.add(new Integer(2));
				}
				if (lastFeature)
				{
					v.add(new Integer(3));
				}
				return v;
			}
		}

		@Override
		public int maxFeatureId()
		{
			// One id slot for each dictionary token in each state.
			return dict.dictionaryLength() * model.numStates();
		}

		public Collection<String> getDictElementsFromFile(String fName)
		{
			HashSet<String> hs = new HashSet<String>();
			try
			{
				File f = new File(fName);
				FileReader fr = new FileReader(f);
				LineNumberReader lnr = new LineNumberReader(fr);
				String line = null;
				// Each trimmed line is one entity; repeated lines collapse in the set.
				while ((line = lnr.readLine()) != null)
				{
					hs.add(line.trim());
				}
				lnr.close();
				fr.close();
			}
			catch (Exception e)
			{
				System.out
						.println(this.getClass().getName()
								+ ".getDictElementsFromFile() error: " + e);
				e.printStackTrace();
				// Any read error ends the process, so the constructor never continues with a
				// partly read list.
				System.exit(1);
			}
			return hs;
		}

	}
