/*
 * Trains and runs a part-of-speech tagger based on a hidden Markov model. Training text of
 * word/tag tokens (parseText) or saved text (loadTransitionData, loadEmissionData) fills two count
 * tables: confusionMatrix maps each word to the tags seen with it, and transitionMatrix maps
 * "first--second" tag pairs to counts. calculateProbabilities then rebuilds per-tag totals, turns
 * counts into probabilities and sets the smallest emission and transition probabilities used as
 * fallbacks for unseen pairs; it must run before tagging. Sentences are tagged by Viterbi decoding
 * over a log-space trellis (viterbiTagSentence), by a greedy previous-tag tagger (hMMTagSentence)
 * or by a per-word best-tag baseline (baselineTagSentence). The trellis arrays, states and source
 * are shared fields that each Viterbi call overwrites, and readOutTrellisNoBacktracing and
 * getTrellis read them afterwards.
 */
package edu.cmu.casos.automap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates an HMM (Hidden Markov Model) to mark up parts of speech (POS)
 * in text & speech.
 */
public class HMMEngine {
    /**
     * Keyed by "firstTag--secondTag"; frequency counts how often secondTag followed firstTag, and
     * probability is that count over the first tag's emission total once calculateProbabilities
     * has run.
     */
    HashMap<String, TagTransitComboInfo> transitionMatrix = new HashMap<String, TagTransitComboInfo>();
    /**
     * Maps each word to the tags seen with it; the set holds at most one entry per tag because
     * every addition first scans for a matching tag, as TagAssociatedInfo has no equals of its
     * own.
     */
    HashMap<String, Collection<TagAssociatedInfo>> confusionMatrix = new HashMap<String, Collection<TagAssociatedInfo>>();
    /**
     * Sum of outgoing pair counts per first tag; addTagTagComboToTransitionMatrix keeps it in step
     * and calculateProbabilities rebuilds it.
     */
    HashMap<String, Integer> stateTransitionCounter = new HashMap<String, Integer>();
    /**
     * Viterbi trellis of log scores indexed [word position][state index], allocated in
     * createTrellisAndArrays.
     */
    double deltaIJ[][] = null;
    /**
     * Back-pointers: for each [position][state], the previous state index that gave the best
     * score, or -1 when no candidate reached minProb.
     */
    int phiJ[][] = null;
    /**
     * Best state index per position after backtracking; mostProbableStatesNoBacktracing holds the
     * per-column maxima instead.
     */
    int mostProbableStates[] = null;
    int mostProbableStatesNoBacktracing[] = null;
    /**
     * State names in stateCounter iteration order; an index here is the column index into deltaIJ
     * and phiJ.
     */
    String[] states = null;
    /**
     * Words of the sentence last passed to viterbiTagSentence, with leading and trailing dashes
     * stripped.
     */
    String[] source = null;
    /**
     * Total emission count per tag, summed over all words; its key set is the set of Viterbi
     * states.
     */
    HashMap<String, Integer> stateCounter = new HashMap<String, Integer>();
    /**
     * Log-space floor used as the starting best score, so a cell whose every candidate scores
     * below it keeps this value.
     */
    final protected double minProb = -100000000;
    /**
     * Tag given to words added by addUnknownsInEvalToEmission; getJointProbOfTagWordCoOccurance
     * gives this state a fixed 0.1 for words with no entry at all.
     */
    String sUnknown = "UNKNOWN";
    /**
     * Smallest trained transition probability; it is 0 until calculateProbabilities runs, and its
     * log scores tag pairs never seen.
     */
    protected double minTransitionProb = 0;
    /**
     * Smallest emission probability divided by the total number of training tokens, set by
     * calculateProbabilities; its log scores unseen word/tag pairings.
     */
    protected double minEmissionProb = 0;
    
    /**
     * Count and probability for one tag pair; probability stays 1 until calculateProbabilities
     * overwrites it.
     */
    class TagTransitComboInfo {
        
        int frequency = 0;
        double probability = 1;
        
        public TagTransitComboInfo() {
        }
        
        public String toString() {
            return "f:" + frequency + "  p:" + probability;
        }
        
    }
    
    /**
     * One tag seen with a word: its count and, after calculateProbabilities, P(word | tag).
     */
    class TagAssociatedInfo {
        String tagType = "";
        int frequency = 0;
        double probability = 1;
        
        public TagAssociatedInfo() {
        }
        
    }
    
    /**
     * Serialises transitionMatrix one pair per line as key%-%frequency%-%probability, the form
     * loadTransitionData reads back; line order follows HashMap iteration.
     */
    public String getTrainedTransitionData() {
        StringBuffer buff = new StringBuffer();
        
        try {
            Set s = transitionMatrix.keySet();
            Iterator i = s.iterator();
            
            while (i.hasNext()) {
                String key = (String) i.next();
                TagTransitComboInfo value = transitionMatrix.get(key);
                buff.append(key);
                buff.append("%-%");
                buff.append(value.frequency);
                buff.append("%-%");
                buff.append(value.probability);
                buff.append("\n");
            }
        } catch (Exception e) {
            Debug.exceptHandler(e, "HMMEngine getTrainedTransitionData");
        }
        
        return buff.toString();
    }
    
    /**
     * Serialises confusionMatrix one word per line as word%-% followed by
     * tag%---%frequency%---%probability%--% for each of its tags, matching what loadEmissionData
     * parses.
     */
    public String getTrainedEmissionData() {
        StringBuffer buff = new StringBuffer();
        
        try {
            Set t = confusionMatrix.keySet();
            Iterator it = t.iterator();
            
            while (it.hasNext()) {
                String key = (String) it.next();
                buff.append(key);
                buff.append("%-%");
                Collection values = confusionMatrix.get(key);
                
                for (Iterator i = values.iterator(); i.hasNext(); ) {
                    
                    TagAssociatedInfo value = (TagAssociatedInfo) i.next();
                    buff.append(value.tagType);
                    buff.append("%---%");
                    buff.append(value.frequency);
                    buff.append("%---%");
                    buff.append(value.probability);
                    buff.append("%--%");
                }
                
                buff.append("\n");
            }
        } catch (Exception e) {
            Debug.exceptHandler(e, "HMMEngine getTrainedEmissionData");
        }
        
        return buff.toString();
    }
    
    /**
     * Rebuilds transitionMatrix from getTrainedTransitionData output; only frequencies are read,
     * so calculateProbabilities must run afterwards to restore probabilities.
     */
    public void loadTransitionData(String transitionData) {
        transitionMatrix.clear();
        
        String[] structure = transitionData.split("\n");
        
        for (int i = 0; i < structure.length; i++) {
            
            // Lines that do not split into exactly three fields are skipped; a non-numeric
            // frequency throws NumberFormatException out of this method.
            String[] parts = structure[i].trim().split("%-%");
            
            if (parts.length == 3) {
                // A key that does not split into exactly two tags, such as one whose tag itself
                // contains "--", is dropped.
                String[] combo = parts[0].split("--");
                int frequency = Integer.parseInt(parts[1].trim());
                
                if (combo.length == 2) {
                    // Goes through the counting path, so stateTransitionCounter also grows by each
                    // loaded frequency.
                    addTagTagComboToTransitionMatrix(combo[0].trim(), combo[1].trim(), frequency);
                }
            }
        }
    }
    
    /**
     * Rebuilds confusionMatrix from getTrainedEmissionData output, reading only tag and frequency;
     * probabilities come from a later calculateProbabilities call.
     */
    public void loadEmissionData(String emisData) {
        confusionMatrix.clear();
        
        String[] structure = emisData.split("\n");
        
        for (int i = 0; i < structure.length; i++) {
            
            String[] parts = structure[i].trim().split("%-%");
            
            // A line needs exactly one %-% separator, so a word containing that sequence makes the
            // whole line be skipped.
            if (parts.length == 2) {
                String word = parts[0].trim();
                String theRest = parts[1].trim();
                Collection combos = new HashSet<String>();
                // The trailing %--% leaves an empty last piece that String.split discards; each
                // remaining piece must split into tag, frequency and probability to count.
                String[] stuff = theRest.split("%--%");
                
                for (int z = 0; z < stuff.length; z++) {
                    
                    String[] s = stuff[z].trim().split("%---%");
                    
                    if (s.length == 3) {
                        int frequency = Integer.parseInt(s[1].trim());
                        addWordTagCombiToConfusionMatrix(word, s[0].trim(), frequency);
                    }
                }
            }
        }
    }
    
    // /////////////////// start viterbi
    
    protected void parseText(String corpusAsString) {
        // Break the text up into words tagged with part of speech
        // and change tags into states
        StringTokenizer iterator = new StringTokenizer(corpusAsString, " "); // White Space
        
        // Training input is space-separated word/tag tokens, and a token may carry alternative
        // tags joined by '|'; lastTags holds the previous valid token's tags so every previous tag
        // is paired with every current tag. Example: "the/DT dog/NN|VB" counts the:DT, dog:NN,
        // dog:VB and the pairs DT--NN and DT--VB.
        String[] lastTags = null;
        
        while (iterator.hasMoreTokens()) {
            
            String token = iterator.nextToken();
            // Splits at the first '/', so any later slash stays in the tag; tokens without a slash
            // are skipped without resetting lastTags, so the tags on either side of them are still
            // linked.
            int index = token.indexOf('/');
            
            if (index != -1) {
                String word = (token.substring(0, index)).trim();
                String tag = (token.substring(index + 1, token.length())).trim();
                
                // Check if this is a valid token/tag combination
                if (word.length() > 0 && tag.length() > 0) {
                    String tags[] = tag.split("\\|");
                    
                    for (int i = 0; i < tags.length; i++) {
                        
                        if (tags[i].length() > 0 && word.length() > 0) {
                            addWordTagCombiToConfusionMatrix(word, tags[i]);
                        }
                        
                        if (lastTags != null) {
                            for (int t = 0; t < lastTags.length; t++) {
                                addTagTagComboToTransitionMatrix(lastTags[t], tags[i]);
                            }
                        }
                        
                    }
                    
                    // Only tokens with a non-empty word and tag become the context for the next
                    // token.
                    lastTags = tags;
                }
            }
        }
    }
    
    // register that the tag has been assigned word
    private void addWordTagCombiToConfusionMatrix(String word, String tag) {
        // Each training occurrence counts once.
        addWordTagCombiToConfusionMatrix(word, tag, 1);
    }
    
    /**
     * Adds freq to the word's entry for tag, creating the word's set or the tag entry when
     * missing; the linear scan below is what keeps one entry per tag.
     */
    private void addWordTagCombiToConfusionMatrix(String word, String tag, int freq) {
        
        Collection v = (Collection) confusionMatrix.get(word);
        
        if (v != null) {
            boolean f = false;
            
            for (Iterator i = v.iterator(); i.hasNext(); ) {
                
                TagAssociatedInfo tai = (TagAssociatedInfo) i.next();
                
                if (tai.tagType.equals(tag)) {
                    tai.frequency += freq;
                    f = true;
                    
                    break;
                }
            }
            
            if (!f) {
                TagAssociatedInfo tai = new TagAssociatedInfo();
                tai.tagType = tag;
                tai.frequency = freq;
                
                v.add(tai);
            }
        } else {
            v = new HashSet<TagAssociatedInfo>();
            TagAssociatedInfo tai = new TagAssociatedInfo();
            tai.tagType = tag;
            tai.frequency = freq;
            v.add(tai);
            confusionMatrix.put(word, v);
        }
        
        return;
    }
    
    // register that firstTag has been followed by secondTag
    private void addTagTagComboToTransitionMatrix(String firstTag, String secondTag) {
        addTagTagComboToTransitionMatrix(firstTag, secondTag, 1);
    }
    
    private void addTagTagComboToTransitionMatrix(String firstTag, String secondTag, int freq) {
        // Both tags are joined with "--"; firstTagOf later splits the key back, which is why tags
        // containing "--" need its search.
        String key = firstTag + "--" + secondTag;
        TagTransitComboInfo tagTagInfo = transitionMatrix.get(key);
        
        if (tagTagInfo != null) {
            tagTagInfo.frequency = tagTagInfo.frequency + freq;
            transitionMatrix.put(key, tagTagInfo);
        } else {
            tagTagInfo = new TagTransitComboInfo();
            tagTagInfo.frequency = freq;
            transitionMatrix.put(key, tagTagInfo);
        }
        
        // Keeps the outgoing total for firstTag in step with the pair count just added.
        Integer dominatorInt = stateTransitionCounter.get(firstTag);
        
        if (dominatorInt != null) {
            int c = dominatorInt.intValue();
            stateTransitionCounter.put(firstTag, new Integer(c + freq));
        } else {
            stateTransitionCounter.put(firstTag, new Integer(freq));
        }
        
        return;
    }
    
    /**
     * Debug listing with one line per word and tag: word, tag, frequency and probability.
     */
    public String getConfusionMatrix() {
        StringBuffer buff = new StringBuffer();
        buff.append("confusion matrix:\n");
        
        Set s = confusionMatrix.keySet();
        Iterator i = s.iterator();
        
        while (i.hasNext()) {
            String key = (String) i.next();
            Collection c = (Collection) confusionMatrix.get(key);
            
            for (Iterator j = c.iterator(); j.hasNext(); ) {
                TagAssociatedInfo v = (TagAssociatedInfo) j.next();
                buff.append(key);
                buff.append(" ");
                buff.append(v.tagType);
                buff.append(" ");
                buff.append(v.frequency);
                buff.append(" ");
                buff.append(v.probability);
                buff.append("\n");
            }
        }
        
        return buff.toString();
    }
    
    /**
     * Debug dump of all four count tables in turn: word/tag entries, tag pairs, outgoing pair
     * totals and per-tag emission totals.
     */
    public String getMatrices() {
        StringBuffer buff = new StringBuffer();
        buff.append("confusion matrix:\n:");
        
        Set s = confusionMatrix.keySet();
        Iterator i = s.iterator();
        
        while (i.hasNext()) {
            String key = (String) i.next();
            Collection c = (Collection) confusionMatrix.get(key);
            
            for (Iterator j = c.iterator(); j.hasNext(); ) {
                TagAssociatedInfo v = (TagAssociatedInfo) j.next();
                buff.append(key.toString() + "  tag: " + v.tagType + " freq: " + v.frequency + " prob: " + v.probability);
                buff.append("\n");
            }
        }
        
        s = transitionMatrix.keySet();
        i = s.iterator();
        
        while (i.hasNext()) {
            String key = (String) i.next();
            TagTransitComboInfo tai = transitionMatrix.get(key);
            buff.append(key.toString() + " freq: " + tai.frequency + " prob: " + tai.probability);
            buff.append("\n");
        }
        
        buff.append("\n\nstateTransitionCounter\n");
        s = stateTransitionCounter.keySet();
        i = s.iterator();
        
        while (i.hasNext()) {
            
            String key = (String) i.next();
            int freq = stateTransitionCounter.get(key).intValue();
            
            buff.append(key + " " + freq);
            buff.append("\n");
        }
        
        buff.append("\n\nstateCounter\n");
        s = stateCounter.keySet();
        i = s.iterator();
        
        while (i.hasNext()) {
            
            String key = (String) i.next();
            int freq = stateCounter.get(key).intValue();
            
            buff.append(key + " " + freq);
            buff.append("\n");
        }
        
        return buff.toString();
    }
    
    /**
     * Turns raw counts into probabilities; call it after training or loading and before any
     * tagging. Both per-tag totals are rebuilt from scratch, so calling it again on unchanged
     * counts gives the same result.
     */
    protected void calculateProbabilities() {
        stateCounter.clear();
        stateTransitionCounter.clear();
        
        // fill stateCounter
        Set s = confusionMatrix.keySet();
        // stateCounter must be filled first because firstTagOf below looks key prefixes up in it.
        Iterator i = s.iterator();
        
        while (i.hasNext()) {
            String key = (String) i.next();
            Collection c = (Collection) confusionMatrix.get(key);
            
            for (Iterator j = c.iterator(); j.hasNext(); ) {
                TagAssociatedInfo v = (TagAssociatedInfo) j.next();
                
                Integer dominatorInt = stateCounter.get(v.tagType);
                
                if (dominatorInt != null) {
                    int c1 = dominatorInt.intValue();
                    int sum = c1 + v.frequency;
                    stateCounter.put(v.tagType, new Integer(sum));
                } else {
                    stateCounter.put(v.tagType, new Integer(v.frequency));
                }
            }
        }
        
        // fill stateTransitionCounter
        s = transitionMatrix.keySet();
        i = s.iterator();
        
        while (i.hasNext()) {
            
            String key = (String) i.next();
            TagTransitComboInfo tInfo = transitionMatrix.get(key);
            // Keys have the form "first--second", so the text before the first "--" that yields
            // a counted tag is the preceding tag.
            String state = firstTagOf(key);
            Integer stateCount = stateTransitionCounter.get(state);
            
            // Rebuilt from the pair counts because the clear above dropped the totals accumulated
            // while pairs were added.
            if (stateCount == null) {
                stateTransitionCounter.put(state, new Integer(tInfo.frequency));
            } else {
                
                int c = stateTransitionCounter.get(state).intValue();
                c = c + tInfo.frequency;
                stateTransitionCounter.put(state, c);
            }
        }
        
        // probability = freq/ # []combination[].totalFreq
        
        minEmissionProb = 1;
        
        // Sums every word/tag frequency, which is the total number of training tokens.
        int uniqueCounter = 0;
        
        for (Iterator j = confusionMatrix.keySet().iterator(); j.hasNext(); ) {
            
            String key = (String) j.next();
            Collection c = (Collection) confusionMatrix.get(key);
            
            for (Iterator k = c.iterator(); k.hasNext(); ) {
                TagAssociatedInfo v = (TagAssociatedInfo) k.next();
                // Emission probability is P(word | tag): the word's count with the tag over the
                // tag's total. Example: NN seen 4 times, once with "dog", gives 0.25.
                int count = (stateCounter.get(v.tagType)).intValue();
                uniqueCounter += v.frequency;
                v.probability = ((double) v.frequency / (double) (count));
                
                if (v.probability < minEmissionProb) {
                    minEmissionProb = v.probability;
                }
            }
        }
        
        // Example: a smallest emission probability of 0.25 over 1000 training tokens gives
        // 0.00025, below every trained value.
        minEmissionProb = minEmissionProb / uniqueCounter;
        
        // ////////// probabilities in the transition Matrix
        
        minTransitionProb = 1;
        
        for (Iterator j = transitionMatrix.keySet().iterator(); j.hasNext(); ) {
            
            String key = (String) j.next();
            TagTransitComboInfo v = transitionMatrix.get(key);
            // Pairs are normalised by the first tag's emission total in stateCounter, not by
            // stateTransitionCounter. Example: DT emitted 10 times and followed by NN 6 times
            // gives 0.6. A first tag that was never emitted has no stateCounter entry, and
            // unboxing it throws NullPointerException.
            String state = firstTagOf(key);
            int count = (stateCounter.get(state)).intValue();
            v.probability = (double) v.frequency / (double) (count);
            transitionMatrix.put(key, v);
            
            if (v.probability < minTransitionProb) {
                minTransitionProb = v.probability;
            }
        }
        
        minTransitionProb = 1.0 * minTransitionProb;
    }
    
    /**
     * Returns the shortest text before a "--" that is a counted tag, so tags containing dashes
     * split correctly: with "A-" counted but not "A", the key "A---B" gives "A-". With no counted
     * prefix it falls back to the text before the first "--"; a key without "--" makes substring
     * throw.
     */
    private String firstTagOf(String key) {
        int idx = key.indexOf("--");
        
        while (idx != -1 && !stateCounter.containsKey(key.substring(0, idx))) {
            idx = key.indexOf("--", idx + 1);
        }
        
        return key.substring(0, idx == -1 ? key.indexOf("--") : idx);
    }
    
    // calculate each cell in the trellis, using the minEmissionProb when you
    // have not seen a tag with a word. If you have seen it before, and
    // therefore know the frequency and probability then use that
    
    protected String viterbiTagSentence(String sentence) {
        // Tags one sentence by Viterbi decoding and returns each word as word/tag followed by its
        // delimiter between spaces; calculateProbabilities must have run, and any exception goes
        // to Debug.exceptHandler with the output built so far returned.
        StringBuffer b = new StringBuffer();
        
        try {
            // Each match is a run of non-delimiter characters plus at most one delimiter right
            // after it; further delimiters in a row cannot start a match and are left out of the
            // output.
            Matcher m = delimiterPattern.matcher(sentence);
            ArrayList words = new ArrayList();
            ArrayList delimiters = new ArrayList();
            ArrayList leadingDashes = new ArrayList();
            ArrayList trailingDashes = new ArrayList();
            
            int cnt = 0;
            
            while (m.find()) {
                StringBuffer word = new StringBuffer(m.group(1));
                String leading = new String();
                String trailing = new String();
                
                // capture the leading and trailing dashes because you do not want
                // them
                // to interfere with the probabilities. They are added back in at
                // the end
                while (word.length() > 0 && word.charAt(0) == '-') {
                    leading = leading + "-";
                    word.deleteCharAt(0);
                }
                
                while (word.length() > 0 && word.charAt(word.length() - 1) == '-') {
                    trailing = trailing + "-";
                    word.deleteCharAt(word.length() - 1);
                }
                
                words.add(word.toString());
                leadingDashes.add(leading);
                trailingDashes.add(trailing);
                delimiters.add(m.group(2));
                cnt++;
            }
            
            // source is a shared field that createTrellisAndArrays uses to size the trellis, so it
            // must be set first.
            source = (String[]) words.toArray(new String[0]);
            
            // With no words the trellis is left untouched and an empty string is returned.
            if (cnt == 0) {
                return b.toString();
            }
            
            // fill up delta(0)
            // delta is a probability , phi is a state
            createTrellisAndArrays(); // sized by source, set above
            
            // One state per tag in stateCounter, in the same order as states.
            int numTagStates = stateCounter.size();
            
            // //////////////// fill in delta and phi ///////
            // delta is a joint probability for the optimal sequence of words
            // ending in state j=states[i] with the observation of the ith word
            // of source
            
            // for loop going left to right and calculating products
            double largestOfDeltaFor_s1 = Math.log(minEmissionProb);
            
            // The first column has no transition term and no start probability: each cell is just
            // the log emission score, or log minEmissionProb for an unseen pairing.
            for (int i = 0; i < numTagStates; i++) {
                double jp = getJointProbOfTagWordCoOccurance(source[0], states[i]);
                
                if (jp != 0) {
                    deltaIJ[0][i] = Math.log(jp);
                } else {
                    deltaIJ[0][i] = Math.log(minEmissionProb);
                }
                
                if (deltaIJ[0][i] > largestOfDeltaFor_s1) {
                    largestOfDeltaFor_s1 = deltaIJ[0][i];
                }
            }
            
            // fill in delta and phi with values
            for (int w = 1; w < source.length; w++) {
                
                // keep track so you get the largest probability
                double largestOfDeltaFor_t = minProb;
                
                // Each later column is filled from the previous one, left to right, so column w-1
                // is complete before column w is scored.
                for (int i = 0; i < numTagStates; i++) {
                    calculateProduct(w, i, source[w]);
                    
                    if (deltaIJ[w][i] > largestOfDeltaFor_t) {
                        largestOfDeltaFor_t = deltaIJ[w][i];
                    }
                }
            }
            
            // Backtracks from the best final state to one tag per word.
            String[] tags = readOutTrellis();
            
            for (int i = 0; i < source.length; i++) {
                // Dashes stripped before scoring are put back around the word in the output.
                b.append((String) leadingDashes.get(i) + source[i] + (String) trailingDashes.get(i));
                b.append("/");
                TM.ass((String) leadingDashes.get(i) + source[i] + (String) trailingDashes.get(i) + "  " + tags[i] + "  " + postProcessKnownSpeculations((String) leadingDashes.get(i) + source[i] + (String) trailingDashes.get(i), tags[i]));
                b.append(postProcessKnownSpeculations((String) leadingDashes.get(i) + source[i] + (String) trailingDashes.get(i), tags[i]));
                // An empty delimiter, as after the last word, leaves two spaces between entries.
                b.append(" " + (String) delimiters.get(i) + " ");
            }
        } catch (Exception e) {
            Debug.exceptHandler(e, "HMMEngine hmmTagSentence");
        }
        
        return b.toString();
    }
    
    /**
     * Fixes this call's state order from stateCounter's key set and allocates fresh arrays sized
     * words by states; source must already hold the sentence.
     */
    private void createTrellisAndArrays() {
        states = null;
        int i = 0;
        states = new String[stateCounter.size()];
        
        for (Iterator j = stateCounter.keySet().iterator();
                 j.hasNext(); ) {
            states[i] = (String) j.next();
            i++;
        }
        
        deltaIJ = new double[source.length][states.length];
        phiJ = new int[source.length][states.length];
        mostProbableStates = new int[source.length];
        mostProbableStatesNoBacktracing = new int[source.length];
        
        return;
    }
    
    /**
     * Returns P(word | tag) from confusionMatrix. A known word without that tag gives 0; a word
     * with no entry gives 0.1 for the UNKNOWN state and 0 for any other. Callers treat 0 as unseen
     * and use log minEmissionProb instead.
     */
    protected double getJointProbOfTagWordCoOccurance(String source_j, String states_k) {
        double jp = 0;
        Collection stateOneTag = (Collection) confusionMatrix.get(source_j);
        
        if (stateOneTag != null) {
            Iterator it = stateOneTag.iterator();
            
            while (it.hasNext()) {
                {
                    TagAssociatedInfo tfp = (TagAssociatedInfo) it.next();
                    
                    if (tfp.tagType.equals(states_k)) {
                        return tfp.probability;
                    } else {
                        continue;
                    }
                }
            }
        } else {
            
            if (states_k.equals(sUnknown)) {
                jp = .1;
            } else {
                jp = 0;
            }
        }
        
        return jp;
    }
    
    /**
     * Fills one trellis cell with the best, over every previous state, of previous score plus log
     * transition plus log emission, and records which previous state gave it. Example: previous
     * scores [-1.0, -2.0], log transitions into this state [-0.5, -0.1] and log emission -0.7 give
     * -2.2 and -2.8, so the cell gets -2.2 with back-pointer 0.
     */
    private void calculateProduct(int time_t, // time t
            int st_i, String src) {
        int tidx = time_t;
        int iidx = st_i;
        
        // need to call get deltaIJ[t][*]
        int widthOfDeltaIJ = deltaIJ[tidx].length;
        double a;
        int b = 0;
        double phi = minProb;
        double d = minProb;
        int c = -1;
        
        double jp = getJointProbOfTagWordCoOccurance(src, states[iidx]);
        
        // An unseen word/tag pairing falls back to the smallest emission probability seen in
        // training over the number of training tokens, so every tag stays reachable in the
        // trellis while a word's trained tags score above the others.
        if (jp != 0) {
            jp = Math.log(jp);
        } else {
            jp = Math.log(minEmissionProb);
        }
        
        for (int column = 0; column < widthOfDeltaIJ; column++) {
            // A missing or zero-probability pair falls back to log minTransitionProb; before
            // calculateProbabilities has run that is log 0, negative infinity.
            double tp = Math.log(minTransitionProb);
            int aIndex = column;
            int bIndex = iidx;
            String key = (states[aIndex] + "--" + states[bIndex]);
            TagTransitComboInfo tpObj = transitionMatrix.get(key);
            
            if (tpObj != null && tpObj.probability != 0) {
                tp = Math.log(tpObj.probability);
            } else {
                tp = Math.log(minTransitionProb);
            }
            
            // a and phi hold the same score; the >= tests let a later column win a tie, and c
            // stays -1 when no score reaches minProb.
            a = deltaIJ[tidx - 1][column] + tp + jp;
            b = column;
            phi = deltaIJ[tidx - 1][column] + tp + jp;
            
            if (a >= d) {
                d = a;
            }
            
            if (phi >= d) {
                c = b;
                d = phi;
            }
        }
        
        deltaIJ[tidx][iidx] = d;
        phiJ[tidx][iidx] = c;
        
        return;
    }
    
    /**
     * Picks the final state with the highest score, the first one winning ties, then follows phiJ
     * back to position 0.
     */
    private String[] readOutTrellis() {
        String ss[] = new String[mostProbableStates.length];
        
        try {
            int endingState = 0;
            double largestOfDeltaFor_t = minProb;
            int indexLargestOfDeltaFor_t = -1;
            
            // Only scores above minProb can win; if none does, the index stays -1.
            for (int aIndex = 0; aIndex < deltaIJ[0].length; aIndex++) {
                double rowIndex = deltaIJ.length - 1;
                double d = deltaIJ[(int) rowIndex][aIndex];
                
                if (d > largestOfDeltaFor_t) {
                    largestOfDeltaFor_t = d;
                    indexLargestOfDeltaFor_t = aIndex;
                }
            }
            
            // fill in mostProbableStates with values
            endingState = indexLargestOfDeltaFor_t;
            
            // Row 0 of phiJ is never written, but the loop stops after recording position 0, so
            // those zeros are never followed.
            for (int t = deltaIJ.length - 1; t > -1; t--) {
                mostProbableStates[t] = endingState;
                
                // A -1 ends the walk; earlier positions keep the array's default 0, and the -1
                // entry makes the state lookup below throw, leaving that word's tag null.
                if (endingState == -1) {
                    break;
                }
                
                endingState = phiJ[t][endingState];
            }
            
            for (int tag = 0; tag < mostProbableStates.length; tag++) {
                
                try {
                    ss[tag] = states[mostProbableStates[tag]];
                } catch (Exception e) {
                    Debug.exceptHandler(e, "HMMEngine");
                }
            }
        } catch (Exception e) {
            Debug.exceptHandler(e, "HMMEngine .readOutTrellis");
        }
        
        return ss;
    }
    
    /**
     * Tags each word by the best score in its own column, ignoring back-pointers, and records
     * those indices for getTrellis; ties go to the later state. It reads the trellis left by the
     * last viterbiTagSentence call, and a column all below minProb leaves -1, whose lookup throws
     * and ends the output there.
     */
    protected String readOutTrellisNoBacktracing() {
        StringBuffer out = new StringBuffer();
        
        try {
            if (deltaIJ != null) {
                
                for (int t = 0; t < source.length; t++) {
                    int indexLargestOfDeltaFor_t = -1;
                    double largestOfDeltaFor_t = minProb;
                    
                    for (int s = 0; s < states.length; s++) {
                        
                        if (deltaIJ[t][s] >= largestOfDeltaFor_t) {
                            largestOfDeltaFor_t = deltaIJ[t][s];
                            indexLargestOfDeltaFor_t = s;
                        }
                    }
                    
                    mostProbableStatesNoBacktracing[t] = indexLargestOfDeltaFor_t;
                    
                    out.append(source[t]);
                    out.append("/");
                    out.append(states[indexLargestOfDeltaFor_t]);
                    out.append(" ");
                }
            }
        } catch (Exception e) {
            Debug.exceptHandler(e, "HMMEngine readOutTrellisNoBacktracing");
        }
        
        return out.toString();
    }
    
    // /////////////////// end viterbi
    
    // //////// start hmm algorithm
    
    public String hMM(String lastTag, String word) {
        // Greedy tagger: chooses the tag for one word given only the previous word's tag, scoring
        // P(word | tag) times P(tag after lastTag), with 0.01 for pairs never seen. Example: "dog"
        // with NN 0.3 and VB 0.1 after DT, where DT--NN is 0.6 and DT--VB unseen, scores 0.18
        // against 0.001 and picks NN. Unknown words, or words whose scores are all 0, stay
        // UNKNOWN.
        String winningTag = "UNKNOWN";
        word = word.trim();
        
        if (lastTag != null && lastTag.length() != 0) // it is not the beginning of the sentence
        {
            Collection c = (Collection) confusionMatrix.get(word);
            double winningProduct = 0;
            
            if (c != null) {
                Iterator it = c.iterator();
                
                while (it.hasNext()) {
                    TagAssociatedInfo tfp = (TagAssociatedInfo) it.next();
                    String tag = tfp.tagType;
                    double probOfTransition = 0.01;
                    String key = lastTag + "--" + tag;
                    TagTransitComboInfo em = transitionMatrix.get(key);
                    
                    if (em != null) {
                        probOfTransition = em.probability;
                    }
                    
                    double product = ((tfp.probability) * probOfTransition);
                    
                    if (product > winningProduct) {
                        winningProduct = product;
                        winningTag = tag;
                    }
                    
                    // check the case of UNKNOWN
                    // if true check all tags against the last tag
                    // if the confusionMatrix has only one entry and that entry
                    // is UNKNOWN
                    if (c.size() == 1 && tfp.tagType.equals(sUnknown)) {
                        Set set = stateCounter.keySet();
                        
                        for (Iterator iter = set.iterator(); iter.hasNext(); ) {
                            String secondTag = (String) iter.next();
                            String comboKey = lastTag + "--" + secondTag;
                            TagTransitComboInfo tagTagCombiInfo = transitionMatrix.get(comboKey);
                            
                            if (tagTagCombiInfo != null) {
                                product = (tfp.probability * tagTagCombiInfo.probability);
                                
                                if (product > winningProduct) {
                                    winningProduct = product;
                                    winningTag = secondTag;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // At the start of a sentence there is no previous tag, so the tag with the largest
            // P(word | tag) wins, as in baseline.
            Collection c = (Collection) confusionMatrix.get(word);
            double winningProduct = 0;
            
            if (c != null) {
                Iterator it = c.iterator();
                
                while (it.hasNext()) {
                    {
                        TagAssociatedInfo tfp = (TagAssociatedInfo) it.next();
                        
                        if (tfp.probability > winningProduct) {
                            winningProduct = tfp.probability;
                            winningTag = tfp.tagType;
                        }
                    }
                }
            }
        }
        
        return winningTag;
    }
    
    /**
     * Splits on single spaces and feeds each chosen tag to the next word; the empty first lastTag
     * selects the start-of-sentence branch, and empty pieces from repeated spaces are tagged as
     * words too.
     */
    public String hMMTagSentence(String s) {
        String ss[] = s.split(" ");
        String lastTag = "";
        StringBuffer b = new StringBuffer();
        
        for (int i = 0; i < ss.length; i++) {
            String word = ss[i];
            
            String tag = postProcessKnownSpeculations(word, hMM(lastTag, word));
            
            b.append(word);
            b.append("/");
            b.append(tag);
            b.append(" ");
            
            // The tag actually written becomes the context for the next word.
            lastTag = tag;
        }
        
        return b.toString();
    }
    
    // /////////////////// end algorithm
    
    // //////// start baseline algorithm
    
    public String baseline(String word) {
        
        // find the tag with the highest probability for that word
        // and return the associated tag
        
        String winningTag = "UNKNOWN";
        word = word.trim();
        
        // Only a strictly larger probability replaces the winner, so ties keep the first tag met
        // in the set's iteration order; the score is P(word | tag), not P(tag | word).
        double winningProduct = 0;
        Collection c = (Collection) confusionMatrix.get(word);
        
        if (c != null) {
            Iterator it = c.iterator();
            
            while (it.hasNext()) {
                {
                    TagAssociatedInfo tfp = (TagAssociatedInfo) it.next();
                    String tag = tfp.tagType;
                    
                    double product = tfp.probability;
                    
                    if (product > winningProduct) {
                        winningProduct = product;
                        winningTag = tag;
                    }
                }
            }
        }
        
        return winningTag;
    }
    
    /**
     * Tags every space-separated piece independently with baseline, so neighbouring words have no
     * effect.
     */
    public String baselineTagSentence(String s) {
        String ss[] = s.split(" ");
        
        StringBuffer b = new StringBuffer();
        
        for (int i = 0; i < ss.length; i++) {
            String word = ss[i];
            String tag = baseline(word);
            b.append(word);
            b.append("/");
            b.append(tag);
            b.append(" ");
        }
        
        return b.toString();
    }
    
    /**
     * Writes the last trellis as comma-separated rows: the words, then each state's name, index
     * and log scores, a blank gap, each state's back-pointers, and finally the backtracked and
     * column-maximum state indices. It needs a prior viterbiTagSentence call, because the arrays
     * are null before that.
     */
    public String getTrellis() {
        StringBuffer b = new StringBuffer();
        b.append(",,");
        
        for (int i = 0; i < deltaIJ.length; i++) {
            b.append(source[i]);
            b.append(",");
        }
        
        b.append("\n");
        
        for (int i = 0; i < deltaIJ[0].length; i++) {
            b.append(states[i]);
            b.append(",");
            b.append(i);
            b.append(",");
            
            for (int c = 0; c < deltaIJ.length; c++) {
                b.append(deltaIJ[c][i]);
                b.append(",");
            }
            
            b.append("\n");
        }
        
        b.append("\n");
        b.append("\n");
        
        for (int i = 0; i < deltaIJ[0].length; i++) {
            b.append(states[i]);
            b.append(",");
            b.append(i);
            b.append(",");
            
            for (int c = 0; c < deltaIJ.length; c++) {
                b.append(phiJ[c][i]);
                b.append(",");
            }
            
            b.append("\n");
        }
        
        b.append("\n");
        b.append("\n");
        b.append(",,");
        
        for (int i = 0; i < mostProbableStates.length; i++) {
            b.append(mostProbableStates[i]);
            b.append(",");
        }
        
        b.append("\n");
        b.append(",,");
        
        // These stay 0 unless readOutTrellisNoBacktracing ran after the last viterbiTagSentence,
        // since each Viterbi call allocates a fresh array.
        for (int i = 0; i < mostProbableStatesNoBacktracing.length; i++) {
            b.append(mostProbableStatesNoBacktracing[i]);
            b.append(",");
        }
        
        return b.toString();
    }
    
    /**
     * For a pair present in transitionMatrix, returns the natural log of its probability, or log
     * minTransitionProb when that probability is 0.
     */
    protected double getTransitionProb(String lastState, String currentState) {
        double tProb = minTransitionProb;
        String key = lastState + "--" + currentState;
        TagTransitComboInfo em = transitionMatrix.get(key);
        
        if (em != null) {
            
            if (em.probability != 0) {
                tProb = Math.log(em.probability);
            } else {
                tProb = Math.log(minTransitionProb);
            }
        }
        
        return tProb;
    }
    
    /**
     * Gives every unseen non-empty word in the space-split text a single UNKNOWN entry, or raises
     * its count when UNKNOWN is already its only entry. Run it before calculateProbabilities so
     * UNKNOWN becomes a counted tag and therefore a Viterbi state.
     */
    protected void addUnknownsInEvalToEmission(String text) {
        String[] words = text.split(" ");
        
        for (int i = 0; i < words.length; i++) {
            String word = words[i].trim();
            
            if (!confusionMatrix.containsKey(word)) {
                
                if (word.length() > 0) {
                    TagAssociatedInfo tai = new TagAssociatedInfo();
                    tai.frequency = 1;
                    tai.tagType = sUnknown;
                    
                    HashSet h = new HashSet();
                    h.add(tai);
                    confusionMatrix.put(word, h);
                }
            } else {
                Collection c = (Collection) confusionMatrix.get(word);
                
                // A word that has any trained tag is left unchanged.
                if (c.size() == 1) {
                    TagAssociatedInfo tai = (TagAssociatedInfo) (c.iterator().next());
                    
                    if (tai.tagType.equals(sUnknown)) {
                        // The entry is changed in place, so the count grows on the object already
                        // stored for the word.
                        tai.frequency++;
                        
                        HashSet h = new HashSet();
                        h.add(tai);
                        confusionMatrix.put(word, h);
                    }
                }
            }
        }
    }
    
    /**
     * Returns proposedTag as given for every word.
     */
    protected String postProcessKnownSpeculations(String word, String proposedTag) {
        String properTag = proposedTag;
        
        Collection c = (Collection) confusionMatrix.get(word);
        
        if (c != null && c.size() == 1) {
            TagAssociatedInfo tai = (TagAssociatedInfo) (c.iterator().next());
            
            if (tai.tagType.equals(sUnknown)) {}
        } else {}
        
        return properTag;
    }
    
    /**
     * \Q and \E make each character of Vars.tokenizer and of .,:; a literal inside the character
     * classes below.
     */
    private static final String delimiters = "\\Q" + Vars.tokenizer + ".,:;" + "\\E";
    /**
     * Group 1 is a run of non-delimiter characters; group 2 is the single delimiter right after
     * it, or an empty string when none follows.
     */
    private static final Pattern delimiterPattern = Pattern.compile("([^" + delimiters + "]+)([" + delimiters + "]?)");
}
