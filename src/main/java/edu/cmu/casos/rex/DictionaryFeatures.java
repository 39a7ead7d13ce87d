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

public class DictionaryFeatures extends FeatureTypes
	{
		Collection<String> cKnownEntities;
		Hashtable<String, DictFeatureProperties> htInvertedIndex = new Hashtable<String, DictFeatureProperties>();
		int iteratorPos = -1;
		String word;
		int tokenId;
		int currentWordId = 0;
		WordsInTrain dict;
		DictFeatureProperties currentProperties = null;
		int numberOfPositiveFeatures = -1;
		public final static int DICT_FEATURE_NO_NER = -1;
		public final static int DICT_FEATURE_UNIQUE = 0;
		public final static int DICT_FEATURE_FIRST = 1;
		public final static int DICT_FEATURE_CONTINUE = 2;
		public final static int DICT_FEATURE_LAST = 3;

		/**
		 * advanced constructor includes Collection cKnownEntities
		 * 
		 * @param cKnownEntities the known entity strings
		 */
		public DictionaryFeatures(
				FeatureGenImpl fi,
				WordsInTrain dict,
				Collection<String> cKnownEntities)
		{
			super(fi);
			this.cKnownEntities = cKnownEntities;
			this.dict = dict;
			buildInvertedIndex();
		}

		
		/**
		 * simple constructor reads entities from a file, one entity per line
		 * 
		 * @param fileName
		 *            the file with the known entities
		 */
		public DictionaryFeatures(FeatureGenImpl fi,
				WordsInTrain dict, String fileName)
		{
			super(fi);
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
			System.out.println(this.getClass().getName() + ".next() word:" + word);
			if (word != null)
			{
				DictFeatureProperties prop = htInvertedIndex.get(word);
				if (prop != null)
				{
					// Uses currentProperties from startScanFeaturesAt rather than prop; both come
					// from the same word lookup.
					int positiveStateId = currentProperties.getPositivePositions().get(iteratorPos);
					// The label state is the position code 0 to 3, so the model needs at least
					// four states.
					f.yend = positiveStateId;
					f.val = 1;
					if (featureCollectMode())
					{
						// Id is tokenId * numStates + state. With 5 states, token 7 and state 2
						// give 37. It stays within maxFeatureId() while tokenId is below
						// dictionaryLength().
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
					System.out.println(this.getClass().getName() + ".next() prop==null -> inconsistency 01");
				}
			}
			else
			{
				System.out.println(this.getClass().getName() + ".next() word==null -> inconsistency 02");
			}
		}


		@Override
		public boolean startScanFeaturesAt(
				DataSequence data, 
				int prevPos,
				int pos)
		{
			this.word = (String) data.x(pos);
			iteratorPos = -1;
			// Called before the index lookup, so it runs even for words outside the entity index.
			tokenId = dict.getIndex(word);
			currentProperties = htInvertedIndex.get(word);
			/* determine the dictionary feature positions - might be empty if word is not in dictionary */
			if (currentProperties != null)
			{
				numberOfPositiveFeatures = currentProperties.getPositivePositions().size();
			}
			else
			{
				// Unknown words give zero features, though the method still returns true.
				numberOfPositiveFeatures = 0;
			}
			// Always true, so the caller iterates and hasNext() alone limits the features.
			return true;
		}


		/**
		 * up to 4 entries for each word
		 * word is either unique, a feature on the first word of a multi-word entity,
		 * feature on the last word or a feature and a value on one of the words in the middle of the entity
		 */
		private void buildInvertedIndex()
		{
			String nea[];
			String word;
			/* for each known entity */
			if (cKnownEntities != null)
			{
				for (String ne : cKnownEntities)
				{
					// Splits on single whitespace characters, so consecutive spaces produce empty
					// tokens that are indexed as words.
					nea = ne.trim().split("\\s");          // splits the entity string by white spaces
					// A single-word entity is UNIQUE; in longer ones the first word is FIRST, the
					// last LAST and the rest CONTINUE.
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
		/**
		 * assign the respective feature (this can be one or all of the four features associated with each word)
		 * @param s = a word of an entity string
		 * @param feature = the feature (one of four possible values)
		 */
		private void assignDictFeature(String s, int feature)
		{
			// Flags accumulate across entities. For example, "New" in "New York" and "York New"
			// gets both FIRST and LAST.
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
			// Putting the object back is needed only when it was just created; an existing object
			// was already changed in place.
			htInvertedIndex.put(s, prop);
		}

		class DictFeatureProperties
		{
			boolean uniqueFeature = false;
			boolean firstFeature = false;
			boolean continueFeature = false;
			boolean lastFeature = false;

			public Vector<Integer> getPositivePositions()
			{
				// Returns a fresh Vector in fixed order 0, 1, 2, 3 on every call, so iteratorPos
				// maps to the same state between calls.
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
				while ((line = lnr.readLine()) != null)
				{
					// Blank lines are added as the empty string, which then gets indexed as a
					// UNIQUE word.
					hs.add(line.trim());
				}
				lnr.close();
				fr.close();
			}
			catch (Exception e)
			{
				System.out.println(this.getClass().getName() + ".getDictElementsFromFile() error: " + e);
				e.printStackTrace();
				// A file that is missing or unreadable ends the JVM.
				System.exit(1);
			}
			return hs;
		}

	}
