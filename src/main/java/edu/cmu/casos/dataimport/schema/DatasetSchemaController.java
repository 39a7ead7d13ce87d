/*
 * Keeps a registry of dataset schemas by name and checks them against a MetaMatrix.
 * satisfiesSchema tests that the required nodesets, typed properties and graphs are present. The
 * remove methods strip a schema's derived graphs and properties from a matrix. The static
 * recompute methods pass the schema name and the derived graph ids to Reports.
 */
package edu.cmu.casos.dataimport.schema;

import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.WorkQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatasetSchemaController {
	/**
	 * A TreeMap, so getSchemaList returns the schemas sorted by name.
	 */
	private final Map<String, IDatasetSchema> schemaMap = new TreeMap<String, IDatasetSchema>();

	/**
	 * A schema with the same name replaces the earlier one and returns it. Returns null when the
	 * name is new.
	 */
	public IDatasetSchema putSchema(IDatasetSchema schema) {
		return schemaMap.put(schema.getName(), schema);
	}


	public List<IDatasetSchema> getSchemaList() {
		return new ArrayList<IDatasetSchema>(schemaMap.values());
	}

	public IDatasetSchema getSchema(String name) {
		return schemaMap.get(name);
	}

	
	/**
	 * Checks nodesets first, then properties, then graphs, and returns false at the first missing
	 * item or mismatch.
	 */
	public boolean satisfiesSchema(IDatasetSchema dataset, MetaMatrix matrix) {
		
		for (NodesetInfo nsinfo : dataset.getRequiredNodesets()) {
			if (null == nsinfo.get(matrix)) {
				return false;
			}
		}

		for (Map.Entry<NodesetInfo, List<IPropertyIdentity>> entry : dataset.getProperties().entrySet()) {
			Nodeset nodeset = (entry.getKey().get(matrix));
			
			if (nodeset==null) {
				return false;
			}			
			// A property matches only if both its type and its single-valued flag equal the
			// schema's. For example, a multi-valued property of the right type still fails a
			// single-valued requirement.
			for (IPropertyIdentity schemaInfo : entry.getValue()) {
				IPropertyIdentity property = nodeset.getPropertyIdentity(schemaInfo.getId());
				if (property.getType() != schemaInfo.getType()) {
					return false;
				}
				if (property.isSingleValued() != schemaInfo.isSingleValued()) {
					return false;
				}
			}
		}

				
		for (GraphInfo ginfo : dataset.getRequiredGraphs()) {
			if (null == ginfo.get(matrix)) {
				return false;
			}
		}
		
		return true;

	}

	public void removeDerivedGraphs(IDatasetSchema dataset, MetaMatrix matrix) {
		for (GraphInfo info : dataset.getDerivedGraphs()) {
			Graph graph = info.get(matrix);
			// Derived graphs absent from the matrix are skipped, not treated as errors.
			if (graph != null) {
				matrix.removeGraph(graph);
			}
		}
	}
	
	public void removeDerivedProperties(IDatasetSchema dataset, MetaMatrix matrix) {
		for (Map.Entry<NodesetInfo, List<IPropertyIdentity>> entry : dataset.getDerivedProperties().entrySet()) {
			Nodeset nodeset = (entry.getKey().get(matrix));
			
			if (nodeset != null) {
				for (IPropertyIdentity schemaInfo : entry.getValue()) {
					nodeset.removePropertyIdentity(schemaInfo.getId());
				}
			}
		}

	}
	
	public static boolean recomputeDerivedGraphs(IDatasetSchema scheme, String[] ids, boolean overwrite, IMetaMatrixSeries series, WorkQueue workQueue) {
		return Reports.computeReportDerivedData(series, scheme.getName(), ids, overwrite, workQueue);
	}

	public static boolean recomputeAllDerivedData(IDatasetSchema schema, IMetaMatrixSeries series,  WorkQueue workQueue) {
		// A cancelled queue stops the call before any work. A null queue skips the check.
		if ((workQueue != null) && workQueue.isCancelled()) {
			return false;
		}

		List<String> idList = new ArrayList<String>();
		for (GraphInfo info : schema.getDerivedGraphs()) {
			idList.add(info.id);
		}

		// Requests every derived graph id of the schema at once, with overwrite set to true.
		return DatasetSchemaController.recomputeDerivedGraphs(schema, idList.toArray(new String[] {}), true, series, workQueue);

	}


}
