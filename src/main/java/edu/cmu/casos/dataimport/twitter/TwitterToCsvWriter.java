/*
 * Writes a MetaMatrix's tweet and agent nodesets to delimited text files through LineFileWriter,
 * one header row followed by one row per node. The column order is fixed by the TweetColumn and
 * AgentColumn enums: getHeaders turns their constants into the header row, and every cell is
 * stored at its constant's ordinal, so rows stay aligned with headers. createTweetFile first maps
 * each tweet to its sender from the sender graph. For each tweet it then joins the targets of the
 * tweet's retweet and hashtag edges into semicolon-separated lists with getStrings, which reuses
 * one StringBuilder held by the instance.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.automap.conceptmap.LineFileWriter;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.util.HashMap;
import java.util.Map;

public class TwitterToCsvWriter {
    private final TweetMessageEntityParser tweetMessageParser = new TweetMessageEntityParser();
    /**
     * Scratch buffer for getStrings, emptied at the start of each call; each result is returned as
     * its own String, so later calls leave earlier results unchanged.
     */
    private final StringBuilder stringBuilder = new StringBuilder();

    /**
     * Declaration order is the output column order, because each cell is indexed by ordinal();
     * reordering constants moves the header and the data together.
     */
    enum TweetColumn {
        TWEET_ID, SENDER_ID, DATE, HASHTAGS, TEXT, RETWEETED_BY_IDS;
    }

    enum AgentColumn {
        AGENT_ID, SCREEN_NAME, FOLLOWER_COUNT, IS_VERIFIED, IS_NEWS_AGENCY;
    }


    /**
     * Returns toString() of each value in array order, which for enum constants is their name,
     * e.g. AgentColumn.values() gives AGENT_ID, SCREEN_NAME, FOLLOWER_COUNT, IS_VERIFIED,
     * IS_NEWS_AGENCY; an empty array gives an empty header.
     */
    public <T> String[] getHeaders(T[] values) {
        final String[] headers = new String[values.length];
        int index = 0;
        for (T value : values) {
            headers[index++] = value.toString();
        }
        return headers;
    }

    /**
     * Throws before any file is opened when the tweet nodeset or the sender graph is absent; the
     * retweet and hashtag graphs are optional, and their columns stay null when missing.
     */
    public void createTweetFile(MetaMatrix sourceData, String fileName) throws Exception {
        final Nodeset tweetNodeset = sourceData.getNodeset(TwitterNodeset.TWEET.id);
        if (tweetNodeset == null)
            throw new Exception("There is no tweet nodeset.");

        final Graph senderGraph = sourceData.getGraph(TwitterNetwork.SENDER_TWEET.id);
        if (senderGraph == null)
            throw new Exception("Sender graph is null.");

        final Graph retweetedByGraph = sourceData.getGraph(TwitterNetwork.TWEET_RETWEETED_BY.id);
        final Graph hashtagGraph = sourceData.getGraph(TwitterNetwork.TWEET_HASHTAG.id);
        sourceData.getGraph(TwitterNetwork.TWEET_MENTIONS.id);


        // Sender edges run from sender to tweet, so keying by the edge target finds a tweet's
        // sender; if a tweet has several sender edges, the last one put wins.
        final Map<OrgNode, OrgNode> tweetToSender = new HashMap<OrgNode, OrgNode>();
        for (Edge edge : senderGraph.getLinks()) {
            tweetToSender.put(edge.getTargetNode(), edge.getSourceNode());
        }


        final LineFileWriter lineFileWriter = new LineFileWriter();
        lineFileWriter.open(fileName);

        final String headers[] = getHeaders(TweetColumn.values());
        lineFileWriter.writeNext(headers);
        // One row array is reused for every tweet and is nulled at the start of each pass, so an
        // optional column left unfilled never carries the previous tweet's value.
        final String[] tweetLine = new String[headers.length];
        for (OrgNode node : tweetNodeset.getNodes()) {
            for (int i =0; i<tweetLine.length; i++)
                tweetLine[i] = null;

            tweetLine[TweetColumn.TWEET_ID.ordinal()] = node.getId();
            tweetLine[TweetColumn.SENDER_ID.ordinal()] = tweetToSender.get(node).getId();
            tweetLine[TweetColumn.DATE.ordinal()] = node.getPropertyValue(TwitterAttribute.DATE.toString());
            if (retweetedByGraph != null)
                tweetLine[TweetColumn.RETWEETED_BY_IDS.ordinal()] = getStrings(node, retweetedByGraph);
            // The MESSAGE property is passed through parseEverything before it is written, so the
            // TEXT column holds the parser's output rather than the stored message.
            tweetLine[TweetColumn.TEXT.ordinal()] = tweetMessageParser.parseEverything(node.getPropertyValue(TwitterAttribute.MESSAGE.toString()));
            if (hashtagGraph != null)
                tweetLine[TweetColumn.HASHTAGS.ordinal()] = getStrings(node, hashtagGraph);

             lineFileWriter.writeNext(tweetLine);
        }

        lineFileWriter.close();
    }

    /**
     * Joins the target ids of the node's outgoing edges in the graph with ';' and no trailing
     * separator, e.g. edges to a, b and c give "a;b;c", and no edges give an empty string.
     */
    private String getStrings(OrgNode node, Graph graph) {
        stringBuilder.setLength(0);
        int index = 0;
        for (Edge edge : graph.getOutgoingEdges(node)) {
            // Only the first id has no separator in front of it, because index is still 0 when the
            // first edge is seen.
            if (index++ > 0)
                stringBuilder.append(';');
            stringBuilder.append(edge.getTargetId());
        }
        return stringBuilder.toString();
    }

    /**
     * Follows the same pattern as the tweet file but needs only the agent nodeset: the screen name
     * comes from the node title and the remaining columns from node properties. Cells are set out
     * of enum order, but ordinal indexing keeps them under the right headers.
     */
    public void createAgentFile(MetaMatrix sourceData, String fileName) throws Exception {
        final Nodeset agentNodeset = sourceData.getNodeset(TwitterNodeset.AGENT.id);
        if (agentNodeset == null)
            throw new Exception("There is no agent nodeset.");

        final LineFileWriter lineFileWriter = new LineFileWriter();
        lineFileWriter.open(fileName);

        final String headers[] = getHeaders(AgentColumn.values());
        lineFileWriter.writeNext(headers);
        final String[] agentLine = new String[headers.length];
        for (OrgNode node : agentNodeset.getNodes()) {
            for (int i =0; i<agentLine.length; i++)
                agentLine[i] = null;

            agentLine[AgentColumn.AGENT_ID.ordinal()] = node.getId();
            agentLine[AgentColumn.SCREEN_NAME.ordinal()] = node.getTitle();
            agentLine[AgentColumn.FOLLOWER_COUNT.ordinal()] = node.getPropertyValue(TwitterAttribute.NUMBER_FOLLOWERS.toString());
            agentLine[AgentColumn.IS_NEWS_AGENCY.ordinal()] = node.getPropertyValue(TwitterAttribute.IS_NEWS_AGENCY.toString());
            agentLine[AgentColumn.IS_VERIFIED.ordinal()] = node.getPropertyValue(TwitterAttribute.IS_VERIFIED.toString());
            lineFileWriter.writeNext(agentLine);
        }



        lineFileWriter.close();
    }


    /**
     * Reads a DyNetML file into a MetaMatrix, then writes the tweet file followed by the agent
     * file.
     */
    public static void main(String[] args) throws Exception {
        final MetaMatrix sourceData = DynetmlImporter.readFileAsMetaMatrix("d:/Summer Institute 2014/twitter/Twitter JSON fifa-1402367222288.xml");
        final TwitterToCsvWriter twitterToCsvWriter = new TwitterToCsvWriter();

        twitterToCsvWriter.createTweetFile(sourceData, "d:/Summer Institute 2014/Data Import/twitter/tweets-2.tsv");
        twitterToCsvWriter.createAgentFile(sourceData, "d:/Summer Institute 2014/Data Import/twitter/agents-2.tsv");
        System.out.println("Success");
    }


}
