/*
 * Turns one stemmer file of per-tweet topic weights into weighted tweet-to-topic links inside each
 * meta-network already held, then derives agent-to-topic and hashtag-to-topic networks by matrix
 * multiplication. The caller first supplies the meta-networks through setMetaMatrixList. read then
 * hands that list and the work queue to the inner line reader. The reader's header callback sizes
 * and creates the topic nodes before any row callback adds edges. The importer and the reader each
 * keep their own list, but both lists hold the same MetaMatrix objects, so the reader's edits are
 * what createDerivedGraphs and addResult see.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.automap.conceptmap.AbstractLineFileReader;
import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.parsers.AbstractGraphImporter;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.algebra.MatrixAlgebraController;
import edu.cmu.casos.ora.gui.mainview.algebra.MatrixOperation;
import edu.cmu.casos.util.WorkQueue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class parses a Twitter stemmer file into a list of MetaMatrices.
 */
public class GraphImporterTwitterStemmer extends AbstractGraphImporter {
    /**
     * Collects the parse error messages passed to logParsingError; callers read it through
     * getDiagnostics after the import.
     */
    private final Diagnostics diagnostics = new Diagnostics();
    /**
     * Meta-networks the import writes into and returns as results; setMetaMatrixList replaces the
     * contents instead of keeping the caller's list object.
     */
    private final List<MetaMatrix> metaMatrixList = new ArrayList<MetaMatrix>();
    private StemmerFileReader stemmerFileReader = new StemmerFileReader();

    public void setMetaMatrixList(List<MetaMatrix> metaMatrixList) {
        this.metaMatrixList.clear();
        this.metaMatrixList.addAll(metaMatrixList);
    }

    /**
     * Fixed leading columns of every stemmer line, in file order: each constant's ordinal is its
     * column index, so TWEET_ID is column 1, INFERRED_LANGUAGE is column 6, and topic weight
     * columns start at index 7. Reordering or adding constants shifts every column read and
     * changes the topic count.
     */
    enum StemmerColumn {
        DOC_ID, TWEET_ID, SOURCE_TEXT, LONGITUDE, LATITUDE, CREATED_TIME, INFERRED_LANGUAGE
    }

    @Override
    public void read(String... inputFiles) throws Exception {
        // Switches off all log4j output for the whole process, not only for this importer.
        Logger.getRootLogger().setLevel(Level.OFF);
        // Only a single input file is parsed. With zero or several files nothing is read, but
        // derived networks are still rebuilt from whatever the meta-networks already contain.
        if (inputFiles.length == 1) {
            stemmerFileReader.setMetaMatrixList(metaMatrixList);
            stemmerFileReader.setWorkQueue(getWorkQueue());
            stemmerFileReader.process(inputFiles[0]);
        }
        // Runs after parsing because both multiplications read the tweet-to-topic network the
        // reader has just filled.
        createDerivedGraphs(metaMatrixList, null);
        // Results are published only when no error was flagged, so a failed import returns nothing
        // even though the reader may already have changed the meta-networks.
        if (!isError()) {
            //send (references to) created (or modified) MetaMatrix'es as the result
            for (MetaMatrix m : metaMatrixList) {
                addResult(m);
            }
        }
    }

    //Creates derived networks: Agent x Stemmer-Topic, Topic x Stemmer-Topic
    private void createDerivedGraphs(List<MetaMatrix> metaMatrixList, WorkQueue wq) {
        // Walks the meta-networks in order and stops before the next one once the import is
        // canceled. Progress is reported only when a work queue is given, and read passes none.
        int size = metaMatrixList.size();
        int count = 0;
        for (MetaMatrix m : metaMatrixList) {
            if (isCanceled()) {
                break;
            }
            if (wq != null) {
                wq.setProgress("Creating derived networks...", count++, size, 0, 1);
            }
            // The two builds are independent. Each returns false on failure, which is ignored
            // here, so one failing does not stop the other.
            createAgentStemmerTopicNetwork(m);
            createTopicStemmerTopicNetwork(m);
        }
    }

    /**
     * Tweet -> Stemmer-Topic graph exists
     */
    private boolean createAgentStemmerTopicNetwork(MetaMatrix metaMatrix) {
        // Multiplies sender-by-tweet with tweet-by-topic, neither transposed and both weighted 1,
        // giving agent-by-topic. Under the matrix product, an agent linked with weight 1 to two
        // tweets whose topic weights are 0.2 and 0.5 gets 0.7 for that topic.
        MatrixAlgebraController.RunParameters runParameters = new MatrixAlgebraController.RunParameters(MatrixOperation.MULTIPLY);
        runParameters.graphIdList = Arrays.asList(TwitterNetwork.SENDER_TWEET.id, TwitterStemmerNetwork.TWEET_STEMMER_TOPIC.id);
        runParameters.transposeList = Arrays.asList(false, false);
        runParameters.weightList = Arrays.asList(1f, 1f);

        try {
            // The product is stored under the agent-to-stemmer-topic id. Any exception is printed
            // and reported as false instead of aborting the import.
            return MatrixAlgebraController.run(metaMatrix, runParameters, TwitterStemmerNetwork.AGENT_STEMMER_TOPIC.getId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Hashtag -> Stemmer-Topic graph exists
     */
    private boolean createTopicStemmerTopicNetwork(MetaMatrix metaMatrix) {
        MatrixAlgebraController.RunParameters runParameters = new MatrixAlgebraController.RunParameters(MatrixOperation.MULTIPLY);
        // Tweet-by-hashtag is transposed to hashtag-by-tweet so its inner dimension matches the
        // tweet rows of tweet-by-topic, which yields hashtag-by-topic.
        runParameters.graphIdList = Arrays.asList(TwitterNetwork.TWEET_HASHTAG.id, TwitterStemmerNetwork.TWEET_STEMMER_TOPIC.id);
        runParameters.transposeList = Arrays.asList(true, false);
        runParameters.weightList = Arrays.asList(1f, 1f);

        try {
            return MatrixAlgebraController.run(metaMatrix, runParameters, TwitterStemmerNetwork.TOPIC_STEMMER_TOPIC.getId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    class StemmerFileReader extends AbstractLineFileReader {
        private final List<MetaMatrix> metaMatrixList = new ArrayList<MetaMatrix>();
        /**
         * Topic column count found in the header. It is zero until validateColumnHeaders runs, and
         * every later row check and read depends on it.
         */
        private int numberOfTopics = 0;

        public void setMetaMatrixList(List<MetaMatrix> metaMatrixList) {
            this.metaMatrixList.clear();
            this.metaMatrixList.addAll(metaMatrixList);
        }

        public int getNumberOfTopics() {
            return numberOfTopics;
        }

        @Override
        protected void validateColumnHeaders(String[] line) throws Exception {
            //compute number of topics
            numberOfTopics = line.length - StemmerColumn.values().length;
            if (numberOfTopics <= 0) {
                throw new Exception("The stemmer file contains no topics.");
            }
            //initialize the stemmer-topic files in the metamatrices
            for (MetaMatrix metaMatrix : metaMatrixList) {
                initialize(metaMatrix);
            }
        }

        @Override
        protected void cleanLine(String[] line) throws Exception {
        }

        @Override
        protected void validateLine(String[] line) throws Exception {
            final int numberOfColumnsFound = line.length;
            final int numberOfColumnsExpected = StemmerColumn.values().length + numberOfTopics;
            // Short rows are rejected but longer rows pass; addLine reads only the first 7 +
            // numberOfTopics columns, so extra trailing columns are ignored.
            if (numberOfColumnsFound < numberOfColumnsExpected) {
                throw new Exception("The line has " + numberOfColumnsFound + " columns, but " +
                        numberOfColumnsExpected + " columns were expected.");
            }
        }

        @Override
        protected void addLine(String[] line) throws Exception {
            // The tweet id links the row to a tweet node, and every topic column on the line is
            // applied to that same tweet.
            String tweetId = line[StemmerColumn.TWEET_ID.ordinal()];
            int topicIndex = 0;
            // Walks the topic columns while topicIndex counts from 0 alongside them: with 3
            // topics, columns 7, 8 and 9 map to indexes 0, 1 and 2.
            for (int column = StemmerColumn.values().length; column < StemmerColumn.values().length + numberOfTopics; column++) {
                for (MetaMatrix metaMatrix : metaMatrixList) {
                    Nodeset tweetNodeset = EnumUtility.get(TwitterNodeset.TWEET, metaMatrix);
                    // Creates the tweet node when the meta-network lacks it, so topic weights are
                    // recorded even for tweets not seen before.
                    OrgNode tweet = tweetNodeset.getOrCreateNode(tweetId);
                    //includes the tweet and all of its incoming retweets
                    Graph tweetRelationshipGraph = EnumUtility.get(TwitterNetwork.TWEET_RETWEETED_BY, metaMatrix);
                    // Without a retweet network only the tweet itself gets the topic edge. With
                    // one, the tweet's outgoing neighbours there receive the same weight and
                    // language.
                    final Set<OrgNode> tweetNodes = tweetRelationshipGraph == null ? new HashSet<OrgNode>() :
                            tweetRelationshipGraph.getOutgoingNeighbors(tweet);
                    tweetNodes.add(tweet);
                    Nodeset stemmerTopicNodeset = EnumUtility.get(TwitterStemmerNodeset.STEMMER_TOPIC, metaMatrix);
                    // Looks up the topic by position; initialize created the nodes in column
                    // order, named Topic-1 to Topic-N.
                    OrgNode topic = stemmerTopicNodeset.getNode(topicIndex);
                    // The cell must parse as a float, otherwise a NumberFormatException ends
                    // processing of this row.
                    float topicWeight = Float.valueOf(line[column]);
                    for (OrgNode t : tweetNodes) {
                        // The inferred language is written for each tweet once per topic column,
                        // not once per row.
                        EnumUtility.addValue(TwitterAttribute.LANGUAGE_INFERRED, t, line[StemmerColumn.INFERRED_LANGUAGE.ordinal()]);
                        EnumUtility.createEdge(TwitterStemmerNetwork.TWEET_STEMMER_TOPIC, metaMatrix, t, topic, topicWeight);
                    }
                }
                topicIndex++;
            }
        }

        private void initialize(MetaMatrix metaMatrix) throws DuplicateGraphException {
            Nodeset stemmerTopicNodeset = EnumUtility.getOrCreate(TwitterStemmerNodeset.STEMMER_TOPIC, metaMatrix);
            // Removing the existing nodes first keeps a repeated import from adding a second set
            // of topic nodes beside the old ones.
            stemmerTopicNodeset.clearNodes();
            // Names count from 1, so the topic at index 0 is named Topic-1.
            for (int i = 1; i <= numberOfTopics; i++) {
                stemmerTopicNodeset.createNode("Topic-" + i);
            }
        }
    }

    //*********************************************************************************************
    //DIAGNOSTICS
    //*********************************************************************************************
    protected void logParsingError(String parsingError) {
        diagnostics.addParsingError(parsingError);
    }

    public Diagnostics getDiagnostics() {
        return diagnostics;
    }

    /**
     * A simple class for logging diagnostics information about the import process. When the import is complete,
     * the application should retrieve the diagnostics object and display a summary of the import process.
     */
    public static class Diagnostics {
        private int numberOfTopicsParsed;
        private int numberOfTweetsParsed;
        private List<String> parsingErrors = new ArrayList<String>();

        public void clear() {
            // Resets both counters to zero and empties the error list.
            numberOfTopicsParsed = 0;
            numberOfTweetsParsed = 0;
            parsingErrors.clear();
        }

        public void incrementNumberOfTweetsParsed() {
            numberOfTweetsParsed++;
        }

        public void incrementNumberOfTopicsParsed() {
            numberOfTopicsParsed++;
        }

        public int getNumberOfTopicsParsed() {
            return numberOfTopicsParsed;
        }

        public int getNumberOfTweetsParsed() {
            return numberOfTweetsParsed;
        }

        public List<String> getParsingErrors() {
            // Returns the live list, so callers see errors added later, and their own edits change
            // it.
            return parsingErrors;
        }

        public void addParsingError(String parsingError) {
            parsingErrors.add(parsingError);
        }
    }

    /**
     * Calculates the number of lines in file.
     */
    static long getNumberOfLines(File file) {
        // Stays 0 if the file is missing or unreadable, so a failure and an empty file give the
        // same result.
        int lineNumber = 0;
        try (LineNumberReader lnr = new LineNumberReader(new FileReader(file))) {
            // Skipping the largest possible count until nothing more is skipped consumes the whole
            // file while the reader tallies line terminators.
            while (lnr.skip(Long.MAX_VALUE) > 0) {
            }
            // The count is the number of terminators read: "a\nb\n" gives 2, but "a\nb" gives 1,
            // because a last line without a terminator is not counted.
            lineNumber = lnr.getLineNumber();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lineNumber;
    }
}
