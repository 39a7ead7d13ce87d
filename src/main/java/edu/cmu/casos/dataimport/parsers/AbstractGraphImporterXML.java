/*
 * Base for SAX-based XML importers that produce DynamicMetaNetworks. A MetaMatrix result is
 * wrapped before it is added.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

public abstract class AbstractGraphImporterXML extends AbstractImporterXML<DynamicMetaNetwork> {

	protected void addResult(MetaMatrix metaMatrix) {
		addResult(new DynamicMetaNetwork(metaMatrix));
	}
}
