/*
 * Defines the six Twitter nodesets, each pairing a meta-network nodeset type with the id used to
 * find or create it in a keyframe. Hashtag and Word both use the Knowledge type and are told apart
 * only by id.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.metamatrix.NodesetType;

public enum TwitterNodeset implements EnumUtility.IEnumNodeset {
    TWEET(NodesetType.Event, "Tweet"),
    AGENT(NodesetType.Agent, "Agent"),
    HASHTAG(NodesetType.Knowledge, "Hashtag"),
    WORD(NodesetType.Knowledge, "Word"),
    URL(NodesetType.Resource, "Url"),
    LOCATION(NodesetType.Location, "Location");

    final NodesetType type;
    final String id;

    TwitterNodeset(NodesetType type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public NodesetType getType() {
        return type;
    }

    @Override
    public String getId() {
        return id;
    }
}
