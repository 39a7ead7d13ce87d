package edu.cmu.casos.metamatrix.parsers.twitter;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrganizationFactory;

/** Tweet, Agent, Location or Hashtag node classes with their nodeset types and ids.
 */
enum TwitterNodeClass {

        /**
         * The id is the nodeset name used for lookup, and type fixes its nodeset type;
         * TwitterAttribute and TwitterNetwork check nodes against type.
         */
        TWEET(OrganizationFactory.NodesetType.Event,"Tweet"),
        AGENT(OrganizationFactory.NodesetType.Agent,"Agent"),
        HASHTAG(OrganizationFactory.NodesetType.Knowledge,"Hashtag"),
        LOCATION(OrganizationFactory.NodesetType.Location,"Location");

        OrganizationFactory.NodesetType type;
        String id;
        TwitterNodeClass(OrganizationFactory.NodesetType type, String id) {
                this.type=type;
                this.id=id;
        }

        public Nodeset get(MetaMatrix meta) {
                // Looks up only and does not create; use getOrCreate when the class may not exist
                // yet.
                return meta.getNodeClass(id);
        }
        
        public Nodeset getOrCreate(MetaMatrix meta) {
                return meta.getOrCreateNodeClass(id, type.getName());
        }

}
