package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Map;

/**
 * This is a GUI utility for converting Battelle GraphML documents into
 * OrgNode objects.<br>
 * <br>
 * Battelle GraphML is a specific version of GraphML.
 *
 * @see AbstractGraphImporterXML
 */
public class GraphImporterBattelleGraphML extends AbstractGraphImporterXML  {

	/**
	 * Holds the map from the file converted last; read replaces it on each file, so after several
	 * files only the last one's URIs are kept.
	 */
	private Map<String, OrgNode> nodeURIMap;

	/**
	 * Converts a Battelle GraphML file into a MetaMatrix object.
	 *
	 * @param fileName
	 *            the name of the GraphML file.
	 */
	private MetaMatrix convertToOrganization(String fileName) {
		BattelleGraphMLToOrganizationHandler handler = new BattelleGraphMLToOrganizationHandler(
				this, fileName);
		doParsing(fileName, handler);
		// The map is taken only after doParsing returns, so it reflects the whole document.
		nodeURIMap = handler.getNodeURIMap();
		return handler.getOrganization();
	}

	/**
	 * Reads in one or multiple GraphML documents. The GraphML documents are
	 * converted into MetaMatrix objects. This method cannot be interrupted by
	 * {@link #cancel()}
	 */
	@Override
	public void read(String... fileNames) {
		// Results from an earlier call are dropped before the new files are read.
		clearResults();
		for (String fileName : fileNames) {
			MetaMatrix result = convertToOrganization(fileName);
			addResult(result);
		}
	}

	/**
	 * Returns a mapping of Battelle URIs to their respective OrgNode objects.
	 */
	public Map<String, OrgNode> getURItoOrgNodeMap() {
		// Null until read has converted at least one file.
		return nodeURIMap;
	}

}
