package edu.cmu.casos.ora.gui.matrixeditor.panel;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.twitter.TweetMessageEntityParser;
import edu.cmu.casos.dataimport.twitter.TweetMessageParser;
import edu.cmu.casos.dataimport.twitter.TwitterNetwork;
import edu.cmu.casos.dataimport.twitter.TwitterNodeset;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import java.io.File;

/**
 * Turns free text held in a node attribute into word, hashtag, mention and retweet networks. The
 * parsers are reused fields, so one instance must not run on two threads at once.
 */
public class AttributeTextParser {
    private final StringUtils.StripInvalidXMLCharacters stringCleaner = new StringUtils.StripInvalidXMLCharacters();
    private final TweetMessageParser tweetMessageParser = new TweetMessageParser();
    private final TweetMessageEntityParser tweetMessageEntityParser = new TweetMessageEntityParser();

    public AttributeTextParser() {
        tweetMessageParser.setPreThesaurusRemoveCharacters("=^|_&$?*+-:,;'!\\\"");
    }

    /**
     * Links each source node to the words in its text attribute. Returns false when the nodeset or
     * attribute is absent or the attribute is numeric; the target nodeset and network are created
     * only after those checks pass.
     */
    boolean run(MetaMatrix metamatrix,
                          NodesetInfo nodeset,
                          String propertyName,
                          NodesetInfo other) throws Exception {
        final Nodeset source = nodeset.get(metamatrix);
        if (source == null) return false;
        // find the property holdin the links we care about.
        final LargeScaleProperty nodeProperty = source.getNodeProperty(propertyName);
        if (nodeProperty == null || nodeProperty.getIdentity().getType().isNumerical()) {
            return false;
        }

        // using the text in the property, detect words and create
        // bridging entries in the form of a network.
        final Nodeset target = other.getOrCreate(metamatrix);
        final Graph network = metamatrix.getOrCreateNetwork(
                MetaMatrixUtils.createDefaultGraphId(source, target), source, target);
        for (int nodeIx = 0; nodeIx < source.size(); nodeIx++) {
            // Only the first string value of each node is read; nodes with a null or empty value
            // are skipped and get no links.
            final String value = nodeProperty.getStringValues(nodeIx).get(0);
            if (StringUtils.isNotEmpty(value)) {
                // Characters invalid in XML are stripped before entity parsing, and the entity
                // parser's output feeds the word parser, so this order must be kept.
                final String possibleXML = stringCleaner.run(value);
                final String clean = tweetMessageEntityParser.parseEverything(possibleXML);

                // the message tweetMessageParser needs to parse everything all over again
                // because it removes dashes, etc. The above step keeps them for now.
                tweetMessageParser.apply(clean);
                // Words are added as target nodes before linking, so every link end exists in the
                // target nodeset.
                target.addNodes(tweetMessageParser.getWords());
                final String nodeId = source.getNodeId(nodeIx);
                for (String word : tweetMessageParser.getWords()) {
                    // A word seen twice in one text, or across texts, adds 1.0 each time; a node
                    // with three "vote" tokens gets weight 3.0 if the word list keeps repeats.
                    network.incrementLinkValue(nodeId, word, 1.0F);
                }
            }
        }
        return true;
    }

    /**
     * Twitter variant: needs both Tweet and Agent nodesets and a non-numeric "Message" attribute,
     * otherwise returns null and changes nothing. Returns the same metamatrix it was given.
     */
    MetaMatrix run(MetaMatrix metamatrix) throws Exception {
        final Nodeset tweets = EnumUtility.get(TwitterNodeset.TWEET, metamatrix);
        if (tweets == null) return null; // only run on twitter
        final Nodeset agents = EnumUtility.get(TwitterNodeset.AGENT, metamatrix);
        if (agents == null) return null; // need agents to store tweet mentions

        // find the property holdin the links we care about.
        LargeScaleProperty nodeProperty = tweets.getNodeProperty("Message");
        if (nodeProperty == null || nodeProperty.getIdentity().getType().isNumerical()) {
            return null;
        }

        // using the hints in Message column, detect entities and create
        // bridging entries in the form of a network.
        final Nodeset hashtags = EnumUtility.getOrCreate(TwitterNodeset.HASHTAG, metamatrix);
        final Nodeset tweetWords = EnumUtility.getOrCreate(TwitterNodeset.WORD, metamatrix);
        final Graph hashtagNetwork = EnumUtility.getOrCreate(TwitterNetwork.TWEET_HASHTAG, metamatrix, tweets, hashtags);
        final Graph wordNetwork = EnumUtility.getOrCreate(TwitterNetwork.TWEET_WORD, metamatrix, tweets, tweetWords);
        // These two networks are found by their literal names, so renaming them makes a rerun
        // create new networks instead of adding to the old ones.
        final Graph retweetLink = metamatrix.getOrCreateNetwork("Tweet x Agent - Retweets", tweets, agents);
        final Graph mentionLink = metamatrix.getOrCreateNetwork("Tweet x Agent - Mentions", tweets, agents);

        for (int nodeIx = 0; nodeIx < tweets.size(); nodeIx++) {
            final String nodeId = tweets.getNodeId(nodeIx);
            final String value = nodeProperty.getStringValues(nodeIx).get(0);
            if (StringUtils.isNotEmpty(value)) {
                final String possibleXML = stringCleaner.run(value);
                final String clean = tweetMessageEntityParser.parseEverything(possibleXML);

                // the message tweetMessageParser needs to parse everything all over again
                // because it removes dashes, etc. The above step keeps them for now.
                tweetMessageParser.apply(clean);
                // The entity lists are read after the word parser has run, so each list must still
                // hold this tweet's results.
                hashtags.addNodes(tweetMessageEntityParser.getHashtags());
                tweetWords.addNodes(tweetMessageParser.getWords());
                // Mentioned users become agents, so mention links always point at an existing
                // agent node.
                agents.addNodes(tweetMessageEntityParser.getMentions());
                for (String hashtag : tweetMessageEntityParser.getHashtags()) {
                    hashtagNetwork.incrementLinkValue(nodeId, hashtag, 1.0F);
                }
                for (String word : tweetMessageParser.getWords()) {
                    wordNetwork.incrementLinkValue(nodeId, word, 1.0F);
                }
                for (String mention : tweetMessageEntityParser.getMentions()) {
                    mentionLink.incrementLinkValue(nodeId, mention, 1.0F);
                }

                // if it is a retweet, add the retweet id as the target
                // of the retweet link
                if (tweetMessageEntityParser.isRetweet()) {
                    String retweetProperty = tweetMessageEntityParser.getRetweetId();
                    // The retweet id is added as an agent node before the link is counted.
                    agents.addNode(retweetProperty);
                    retweetLink.incrementLinkValue(nodeId, retweetProperty, 1.0F);
                }
            }
        }
        return metamatrix;
    }

    public static void main(String[] args) throws Exception {
        MetaMatrix graph = DynetmlImporter.readFileAsMetaMatrix("d:/analyst/data/Stance Sample 11k.xml");

        AttributeTextParser obj = new AttributeTextParser();
        graph = obj.run(graph);
        graph.writeToFile(new File("d:/analyst/data/stance-abortion-twitter-11k.xml"));
    }
}
