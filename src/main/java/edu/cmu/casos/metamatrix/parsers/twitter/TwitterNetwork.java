/*
 * Names the networks built from tweets, each between a source and a target node class, and creates
 * or updates them in a MetaMatrix. Each id is built from the two class ids and an optional title.
 * Both edge methods go through getOrCreate, which checks the nodeset types before asking the
 * MetaMatrix for the network by that id.
 */
package edu.cmu.casos.metamatrix.parsers.twitter;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

/** Maps network ids used by the Draft to the pair of nodesets
 * for those networks. */
enum TwitterNetwork {

        SENDER(TwitterNodeClass.AGENT,TwitterNodeClass.TWEET,"Sender"),
        HASH_TAG(TwitterNodeClass.TWEET,TwitterNodeClass.HASHTAG,""),
        MENTIONS(TwitterNodeClass.TWEET,TwitterNodeClass.AGENT,"Mentions"),
        TWEET_RETWEETED_BY(TwitterNodeClass.TWEET,TwitterNodeClass.TWEET,"Retweeted-By"),
        TWEET_LOCATION(TwitterNodeClass.TWEET,TwitterNodeClass.LOCATION,""),
        DERIVED_AA_MENTIONED_BY(TwitterNodeClass.AGENT,TwitterNodeClass.AGENT,"Mentioned-By"),
        DERIVED_AA_COMMON_HASHTAGS(TwitterNodeClass.AGENT,TwitterNodeClass.AGENT,"Common Hashtags"),
        DERIVED_AA_RETWEETED_BY(TwitterNodeClass.AGENT,TwitterNodeClass.AGENT,"Retweeted-By"),
        DERIVED_AGENT_HASHTAG(TwitterNodeClass.AGENT,TwitterNodeClass.HASHTAG,"");

        TwitterNodeClass source;
        TwitterNodeClass target;
        String id; 
        
        TwitterNetwork(TwitterNodeClass source, TwitterNodeClass target, String title) {
                this.source=source;
                this.target=target;
                // MENTIONS gives "Tweet x Agent - Mentions" and HASH_TAG, with an empty title,
                // gives "Tweet x Hashtag". The two Retweeted-By networks stay distinct because
                // their class ids differ: "Tweet x Tweet - Retweeted-By" and "Agent x Agent -
                // Retweeted-By".
                id = source.id+" x "+target.id;
                if (!title.isEmpty()) {
                        id = id + " - "+title;
                }
        }

        /**
         * Only nodeset types are checked, so networks whose ends are the same class accept one
         * nodeset as both source and target.
         */
        public Graph getOrCreate(MetaMatrix meta, Nodeset source, Nodeset target) throws Exception {
                // Validate
                if (source.getNodesetType() != this.source.type) {
                        throw new Exception("Cannot create graph "+this.id+" because the source "
                                        + "nodeset has the wrong type.");
                }
                if (target.getNodesetType() != this.target.type) {
                        throw new Exception("Cannot create graph "+this.id+" because the target "
                                        + "nodeset has the wrong type.");
                }
                return meta.getOrCreateNetwork(id, source, target);
        }
        
        public void createEdge(MetaMatrix meta, OrgNode source, OrgNode target) throws Exception {
                // The nodes' own containers serve as the source and target nodesets, so both nodes
                // must already belong to nodesets of the right types.
                getOrCreate(meta, source.getContainer(), target.getContainer()).createEdge(source, target);
        }

        public void incrementEdge(MetaMatrix meta, OrgNode source, OrgNode target) throws Exception {
                // Each call adds 1.0 to the link value, so repeated mentions or retweets between
                // the same pair build up a weight.
                getOrCreate(meta, source.getContainer(), target.getContainer()).incrementLinkValue(source, target, 1.0f);
        }
}
