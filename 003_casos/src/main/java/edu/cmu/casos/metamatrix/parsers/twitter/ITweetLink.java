package edu.cmu.casos.metamatrix.parsers.twitter;

import edu.cmu.casos.metamatrix.OrganizationFactory;

/**
 * Standard representation of the link between tweets and tweet info, 
 * for import into the metamatrix. 
 */
public interface ITweetLink {

    String getTweetId();
    OrganizationFactory.NodesetType getTargetType();
    String getTargetId();
    String getTargetTitle();
}
