/*
 * Runs an external text mapper over the tweet messages of a dynamic meta-network and writes its
 * results back into the tweet keyframes. run first writes a cleaned message for each distinct
 * tweet id into a temp input file. It hands that file and the chosen output types to a
 * TextMapperRunner, and only if the runner reports success does it read back whichever concept
 * list and usage measures files appear in the runner's output map. Both readers go through
 * foreachTweetNode, which matches each output row's object id against every keyframe's Tweet
 * nodeset and calls a per-tweet callback there. Output types, thesaurus options, work queue and
 * the edge flag must be set before run.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.text.AbstractTextMapperFileReader;
import edu.cmu.casos.dataimport.table.text.TextMapperConceptListReader;
import edu.cmu.casos.dataimport.table.text.TextMapperInputFileWriter;
import edu.cmu.casos.dataimport.table.text.TextMapperRunner;
import edu.cmu.casos.dataimport.table.text.TextMapperUsageMeasuresReader;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.util.WorkQueue;

import gnu.trove.set.hash.THashSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TwitterNetMapper {

    // How to use this class
    // 1. call twitterNetMapper.run(DynamicMetaNetwork)
    // 2. the words are added to the TwitterNodeset.WORD nodeset of each keyframe
    // 3. when createEdges is set, Tweet -> Word edges are added to TwitterNetwork.TWEET_WORD

    private File tweetMessageInputFile;
    /**
     * Both helpers are applied to every written message, parser first and then cleaner, before
     * line breaks are replaced.
     */
    private final TweetMessageEntityParser tweetMessageParser = new TweetMessageEntityParser();
    private final StringUtils.StripInvalidXMLCharacters tweetMessageCleaner = new StringUtils.StripInvalidXMLCharacters();
    private TextParsingOptions thesaurusOptions;
    /**
     * Defaults to true; when set, the concept pass adds one Tweet -> Word edge of weight 1.0 for
     * each concept read for that tweet.
     */
    private boolean createEdges = true;
    /**
     * Passed to the runner as an array; only CONCEPT_LIST and USAGE_MEASURES results are read back
     * here, and repeated additions are kept as added.
     */
    private List<NetMapperSettings.OutputType> outputTypes = new ArrayList<>();
    private WorkQueue workQueue;
    /**
     * Set only when the runner reports success, so after a failed run it still holds the previous
     * run's map, or null if no run has succeeded.
     */
    private Map<NetMapperSettings.OutputType, File> outputFileMap;

    public WorkQueue getWorkQueue() {
        return workQueue;
    }

    public void setWorkQueue(WorkQueue workQueue) {
        this.workQueue = workQueue;
    }

    public void setThesaurusOptions(TextParsingOptions thesaurusOptions) {
        this.thesaurusOptions = thesaurusOptions;
    }

    public boolean isCreateEdges() {
        return createEdges;
    }

    public void setCreateEdges(boolean createEdges) {
        this.createEdges = createEdges;
    }

    public void addOutputType(NetMapperSettings.OutputType outputType) {
        this.outputTypes.add(outputType);
    }

    public void run(DynamicMetaNetwork dataset) throws Exception {
        // Kept in a field so getTweetMessageFile can return the input file after run.
        this.tweetMessageInputFile = createNetMapperInputFilesWithoutDates(dataset);
        TextMapperRunner textMapperRunner = new TextMapperRunner();
        textMapperRunner.setWorkQueue(this.getWorkQueue());
        // If the runner returns false, nothing in the dataset is changed and outputFileMap is left
        // as it was.
        boolean good = textMapperRunner.run(this.tweetMessageInputFile, this.outputTypes.toArray(new NetMapperSettings.OutputType[0]), thesaurusOptions);
        if (good) {
            outputFileMap = textMapperRunner.getOutputFileMap();

            // Concepts are read before usage measures, and each pass runs only if the runner
            // produced that file.
            if (this.outputFileMap.containsKey(NetMapperSettings.OutputType.CONCEPT_LIST)) {
                processNetMapperConceptOutputFile(dataset, outputFileMap.get(NetMapperSettings.OutputType.CONCEPT_LIST));
            }

            if (outputFileMap.containsKey(NetMapperSettings.OutputType.USAGE_MEASURES)) {
                processNetMapperUsageMeasuresFile(dataset, outputFileMap.get(NetMapperSettings.OutputType.USAGE_MEASURES));
            }

        }
    }

    public File getTweetMessageFile() {
        return tweetMessageInputFile;
    }

    public Map<NetMapperSettings.OutputType, File> getOutputFileMap() {
        return outputFileMap;
    }

    /**
     * Writes each tweet id once, even when the tweet appears in several keyframes, and skips
     * keyframes that have no Tweet nodeset; try-with-resources closes the writer before the temp
     * file is returned.
     */
    private File createNetMapperInputFilesWithoutDates(DynamicMetaNetwork dataset) throws Exception {
        File inputFile = TextMapperInputFileWriter.createTempFile();
        try (TextMapperInputFileWriter mapperFileWriter = new TextMapperInputFileWriter(inputFile)) {
            mapperFileWriter.setIgnoreObjectsWithoutText(true);
            Set<String> encountered = new THashSet<>();
            for (MetaMatrix network : dataset.getKeyframeList()) {
                Nodeset nodeset = EnumUtility.get(TwitterNodeset.TWEET, network);
                if (nodeset != null) {
                    for (String nodeId : nodeset.getNodeIds()) {
                        if (!encountered.contains(nodeId)) {
                            String message = EnumUtility.getValue(TwitterAttribute.MESSAGE, nodeset, nodeId);
                            message = tweetMessageParser.parseEverything(message);
                            message = tweetMessageCleaner.run(message);
                            // Each CR or LF character is replaced on its own, so "hi\r\nthere"
                            // becomes "hi  there" with two spaces, and no written message contains
                            // a line break.
                            message = message.replaceAll("[\r\n]", " ");
                            mapperFileWriter.writeObject(nodeId, message);
                        }
                    }
                    // Ids are recorded only after the whole keyframe is scanned, so a later
                    // keyframe holding the same tweet skips it.
                    encountered.addAll(nodeset.getNodeIds());
                }
            }
        }
        return inputFile;
    }

    /**
     * For each concept row, every keyframe holding that tweet gets the row's concepts added to its
     * Word nodeset, which is created if absent. A tweet present in three keyframes therefore gets
     * its words, and edges if enabled, in all three.
     */
    public void processNetMapperConceptOutputFile(DynamicMetaNetwork dataset, File netMapperConceptFile) throws Exception {
        try (TextMapperConceptListReader reader = new TextMapperConceptListReader(netMapperConceptFile)) {
            this.foreachTweetNode(reader, dataset, new IForEachTweet() {
                @Override
                public void process(MetaMatrix network, Nodeset nodeset, String nodeId) throws Exception {
                    EnumUtility.getOrCreate(TwitterNodeset.WORD, network).addNodes(reader.getCurrentNodeIds());
                    if (isCreateEdges()) {
                        for (String word : reader.getCurrentNodeIds()) {
                            EnumUtility.createEdge(TwitterNetwork.TWEET_WORD, network, nodeId, word, 1.0F);
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies the usage measure values of each row onto the matching tweet node as numeric node
     * properties named after the column, creating each property on first use. A null value leaves
     * that node's property unset.
     */
    public void processNetMapperUsageMeasuresFile(DynamicMetaNetwork dataset, File usageMeasuresFile) throws Exception {
        TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn[] usageMeasureColumns = getUsageMeasures();
        try (TextMapperUsageMeasuresReader reader = new TextMapperUsageMeasuresReader(usageMeasuresFile)) {
            this.foreachTweetNode(reader, dataset, new IForEachTweet() {
                @Override
                public void process(MetaMatrix network, Nodeset nodeset, String nodeId) throws Exception {
                    // Row index into the nodeset's property storage; a negative index skips the
                    // node.
                    int row = nodeset.getNodeIndex(nodeId);
                    if (row >= 0) {
                        for (TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn column : usageMeasureColumns) {
                            Float value = reader.getUsageMeasureValue(column);
                            if (value != null) {
                                nodeset.getOrCreateNodeProperty(column.name(), IPropertyIdentity.Type.NUMBER, true)
                                        .setNumberValue(row, value);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Fixed set of thirteen columns; any column not listed here is never copied, whatever the file
     * holds.
     */
    private TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn[] getUsageMeasures() {
        return new TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn[]{
                TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn.abusive,
                TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn.exclusive,
                TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn.poweranger,
                TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn.powerencourage,
                TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn.powerfear,
                TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn.powergreed,
                TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn.powerlust,
                TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn.powersafety,
                TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn.absolutist,
                TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn.equivocal,
                TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn.connective,
                TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn.named_entity,
                TextMapperUsageMeasuresReader.UsageMeasureHeaderColumn.first_person
        };
    }

    /**
     * Called once per keyframe holding the current tweet; an exception ends the whole pass and
     * propagates out of foreachTweetNode.
     */
    private interface IForEachTweet {
        void process(MetaMatrix network, Nodeset nodeset, String nodeId) throws Exception;
    }

    /**
     * Advances the reader row by row and checks every keyframe for each row, so work grows as rows
     * times keyframes; ids found in no keyframe are ignored.
     */
    private void foreachTweetNode(AbstractTextMapperFileReader reader, DynamicMetaNetwork dataset, IForEachTweet processFunc) throws Exception {
        while (reader.advance()) {
            String nodeId = reader.getCurrentObjectId();
            for (MetaMatrix network : dataset.getKeyframeList()) {
                Nodeset nodeset = EnumUtility.get(TwitterNodeset.TWEET, network);
                if ((nodeset != null) && (nodeset.containsNode(nodeId))) {
                    processFunc.process(network, nodeset, nodeId);
                }
            }
        }
    }
}
