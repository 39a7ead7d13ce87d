/*
 * Writes a RelationClusterSet out in three forms: a concept CSV of entity name and type, a network
 * CSV with one row per unique entity pair in each cluster, and a DynML XML file. The two CSV
 * writers share the header constants and return the number of data rows written, not counting the
 * header. semanticNetwork drives DynML in the order it asserts: all nodes first, then one network
 * per cluster.
 */
package edu.cmu.casos.automap.reltypes.io;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.automap.reltypes.Entity;
import edu.cmu.casos.automap.reltypes.RelationCluster;
import edu.cmu.casos.automap.reltypes.RelationClusterSet;
import edu.cmu.casos.automap.reltypes.RelationMention;
import edu.cmu.casos.automap.reltypes.utils.Counter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

public class AMFormats {
    /**
     * Header for conceptList; each data row keeps the same order, name then type.
     */
    public final static String[] CONCEPT_HEADERS = { "concept",
	    "type" };

    /**
     * Header for relationsList; the two distance columns are always written empty and network_id
     * holds the cluster id.
     */
    public final static String[] NETWORK_HEADERS = { "source_id",
	    "target_id", "frequency", "shortest_distance", "average_distance",
	    "network_id" };

    public static int conceptList(RelationClusterSet rcs, File conceptList)
	    throws IOException {
	Set<Entity> entities = rcs.getEntities();
	// FileWriter replaces any existing file and writes in the platform default encoding.
	CSVWriter out = new CSVWriter(new FileWriter(conceptList));
	// Counts data rows only, so an empty entity set writes just the header and returns 0.
	int lines = 0;
	out.writeNext(CONCEPT_HEADERS);
	for (Entity e : entities) {
	    String[] row = { e.getName(), e.getType() };
	    out.writeNext(row);
	    lines++;
	}
	out.close();
	return lines;
    }

    public static int relationsList(RelationClusterSet rcs, File relslist)
	    throws IOException {
	CSVWriter out = new CSVWriter(new FileWriter(relslist));
	int lines = 0;
	out.writeNext(NETWORK_HEADERS);
	Map<String, RelationCluster> clusters = rcs.getClusters();
	for (String clusterId : clusters.keySet()) {
	    RelationCluster cluster = clusters.get(clusterId);
	    Counter<RelationMention> pairCounts = cluster.getUniqueRelations();
	    for (Map.Entry<RelationMention, Integer> e : pairCounts) {
		RelationMention rm = e.getKey();
		int count = e.getValue();
		// A pair A, B counted 3 times in cluster c1 becomes the row A, B, 3, empty, empty, c1.
		String[] row = { rm.getEntityA().getName(),
			rm.getEntityB().getName(), Integer.toString(count), "",
			"", clusterId };
		out.writeNext(row);
		lines++;
	    }
	}
	out.close();
	return lines;
    }

    public static void semanticNetwork(RelationClusterSet rcs, File outputFile,
	    String id) throws IOException {
	Map<String, RelationCluster> clusters = rcs.getClusters();
	Set<Entity> entities = rcs.getEntities();
	OutputStream outputStream = new FileOutputStream(outputFile);
	DynML dynML = new DynML(outputStream, id);

	// Nodes must be written and closed before startNetworks, since DynML checks its state on each
	// call.
	dynML.startNodes();
	// Write every entity as a node
	for (Entity e : entities) {
	    dynML.addNode(e.getName(), e.getType());
	}
	dynML.endNodes();

	// Start networks
	dynML.startNetworks();
	// Iterate over extracted cluster-definitions
	for (String clusterId : clusters.keySet()) {
	    RelationCluster cluster = clusters.get(clusterId);
	    Counter<RelationMention> pairCounts = cluster.getUniqueRelations();

	    dynML.startNetwork(clusterId);

	    for (Map.Entry<RelationMention, Integer> e : pairCounts) {
		RelationMention rm = e.getKey();
		int frequency = e.getValue();
		dynML.addRelation(rm.getEntityA().getName(), rm.getEntityB()
			.getName(), frequency);
	    }

	    dynML.endNetwork();
	}
	dynML.endNetworks();
	dynML.close();
	outputStream.close();
    }

}
