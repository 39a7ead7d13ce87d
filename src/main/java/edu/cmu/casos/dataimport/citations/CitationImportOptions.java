/*
 * Holds settings for one citation import: maps from a format's field keys to the properties given
 * to article and venue nodes, and a flag about author ids.
 */
package edu.cmu.casos.dataimport.citations;

import edu.cmu.casos.metamatrix.PropertyIdentity;

import java.util.HashMap;
import java.util.Map;

public class CitationImportOptions {
	public final Map<Object, PropertyIdentity> articleAttributeMap = new HashMap<Object, PropertyIdentity>();
	public final Map<Object, PropertyIdentity> venueAttributeMap = new HashMap<Object, PropertyIdentity>();

	public boolean authorIdsHaveEmbeddedCommas = false;

}
