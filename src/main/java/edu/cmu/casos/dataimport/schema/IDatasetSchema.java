/*
 * Read-only view of a dataset schema: the items a matrix must hold, the items derived from it, and
 * a lookup for item descriptions.
 */
package edu.cmu.casos.dataimport.schema;

import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MapList;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.List;

public interface IDatasetSchema {

	String getName();

	List<NodesetInfo> getRequiredNodesets();

	List<GraphInfo> getRequiredGraphs();

	MapList<NodesetInfo, IPropertyIdentity> getProperties();

	MapList<NodesetInfo, IPropertyIdentity> getDerivedProperties();

	List<GraphInfo> getDerivedGraphs();

	String getDescription(Object item);

}
