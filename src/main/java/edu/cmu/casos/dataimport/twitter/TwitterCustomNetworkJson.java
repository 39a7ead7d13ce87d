package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.metamatrix.NodesetInfo;

/** Class describing a user-specified network to import with additional information. */
public class TwitterCustomNetworkJson extends TwitterCustomNetwork {
    /**
     * Not set by the constructor, so it stays null until assigned.
     */
    public JsonField jsonField;

    public TwitterCustomNetworkJson(final TwitterNodeset sourceNodeset, final NodesetInfo targetNodeset, final String id) {
        super(sourceNodeset, targetNodeset, id);
    }
}
