package edu.cmu.casos.metamatrix.parsers.twitter;

import edu.cmu.casos.metamatrix.NodesetType;

/**
 * Standard representation of the link between tweets and tweet info, 
 * for import into the metamatrix. 
 */
public interface ITweetLink {

    String getTweetId();
    NodesetType getTargetType();
    String getTargetId();
    String getTargetTitle();
}
