/*
 * Gives a tweet id and the nodeset type, id and title of its target.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.metamatrix.NodesetType;

public interface ITweetLink {
	public String getTweetId();
	public NodesetType getTargetType();
	public String getTargetId();
	public String getTargetTitle();
}
