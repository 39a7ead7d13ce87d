/*
 * Holds a network to build from a built-in Twitter source nodeset to a target nodeset described by
 * NodesetInfo, under the given id.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.metamatrix.NodesetInfo;

/** Class describing a user-specified network to import. */
public class TwitterCustomNetwork {
    public final TwitterNodeset sourceNodeset;
    public final NodesetInfo targetNodeset;
    public final String id;

    public TwitterCustomNetwork(final TwitterNodeset sourceNodeset, final NodesetInfo targetNodeset, final String id) {
        this.sourceNodeset = sourceNodeset;
        this.targetNodeset = targetNodeset;
        this.id = id;
    }
}
