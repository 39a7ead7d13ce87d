/*
 * Lists the four node classes of a Twitter network, each with the nodeset type and class id that
 * TwitterNetwork and TwitterAttribute check against.
 */
package edu.cmu.casos.metamatrix.parsers.twitter;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;

/** Tweet, Agent, Location or Hashtag node classes with their nodeset types and ids.
 */
enum TwitterNodeClass {

        TWEET(NodesetType.Event,"Tweet"),
        AGENT(NodesetType.Agent,"Agent"),
        HASHTAG(NodesetType.Knowledge,"Hashtag"),
        LOCATION(NodesetType.Location,"Location");

        NodesetType type;
        String id;
        TwitterNodeClass(NodesetType type, String id) {
                this.type=type;
                this.id=id;
        }

        /**
         * Only looks the class up by id; getOrCreate also passes the type name, so a missing class
         * is created with the right nodeset type.
         */
        public Nodeset get(MetaMatrix meta) {
                return meta.getNodeClass(id);
        }
        
        public Nodeset getOrCreate(MetaMatrix meta) {
                return meta.getOrCreateNodeClass(id, type.getName());
        }

}
