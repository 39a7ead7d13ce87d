/*
 * A command-line entry that runs relation extraction on an input directory and writes the result
 * twice: a DynML networks.xml in the output directory through AMFormats, and a relations CSV on
 * standard output. exportRelations flattens the cluster set into one row for each mention count in
 * each relation type of each cluster.
 */
package edu.cmu.casos.automap.reltypes.utils;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.automap.reltypes.Entity;
import edu.cmu.casos.automap.reltypes.RelationCluster;
import edu.cmu.casos.automap.reltypes.RelationClusterSet;
import edu.cmu.casos.automap.reltypes.RelationExtractor;
import edu.cmu.casos.automap.reltypes.RelationMention;
import edu.cmu.casos.automap.reltypes.RelationType;
import edu.cmu.casos.automap.reltypes.io.AMFormats;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RelationsExporter {
    static Logger logger = Logger.getLogger(RelationsExporter.class);

    public static void exportRelations(RelationClusterSet rcs, Writer out)
	    throws IOException {
	// Closing this writer at the end also closes out, which in main is standard output.
	CSVWriter writer = new CSVWriter(out);
	String[] line = new String[] { "clusterid", "verb", "context", "freq",
	        "entA", "entA_orig", "entA_type",
	        "entB", "entB_orig", "entB_type" };
	writer.writeNext(line);

	for (Map.Entry<String, RelationCluster> cluster : rcs.getClusters()
	        .entrySet()) {
	    String cid = cluster.getKey();
	    for (RelationType type : cluster.getValue().getRelationTypes()) {
		for (Map.Entry<RelationMention, Integer> mention : type
		        .getMentions().getCounts().entrySet()) {
		    RelationMention men = mention.getKey();
		    Integer freq = mention.getValue();
		    Entity entA = men.getEntityA();
		    Entity entB = men.getEntityB();
		    // A mention of A and B seen 2 times under verb v in cluster c1 gives c1, v, its
		    // context and 2, followed by the name, original name and type of A and then of B.
		    line = new String[] { cid, type.getVerb(),
			    type.getContext(), freq.toString(),
			    entA.getName(), entA.getOriginalName(),
			    entA.getType(), entB.getName(),
			    entB.getOriginalName(), entB.getType() };
		    writer.writeNext(line);
		}
	    }
	}
	writer.close();
    }

    public static void main(String[] args) throws Exception {
	String thesaurus = null;
	int minUniquePairs;
	File clustersFile, inputDir, outputDir;
	String[] networks;
	// The arguments are, in order: minimum unique pairs, the clusters file, the input directory,
	// the output directory, and a comma list of cluster ids or all. A thesaurus is read only when
	// exactly six arguments are given.
	if (args.length < 5) {
	    System.err
		    .println("Usage: minUniquePairs clusters inputDir outputDir networks [thesaurus]");
	    System.exit(1);
	}
	int encode = 0;
	
	// A non-numeric first argument throws NumberFormatException.
	minUniquePairs = Integer.parseInt(args[0]);
	clustersFile = new File(args[1]);
	inputDir = new File(args[2]);
	outputDir = new File(args[3]);
	String networksStr = args[4];
	// "all" becomes an empty string, which splits into no ids and leaves selectedClusters null;
	// "a,b" gives the set {a, b}.
	if (networksStr.equals("all")){
	    networksStr = "";
	}
	networks = StringUtils.split(networksStr, ',');
	if (args.length == 6) {
	    thesaurus = args[5];
	}

	if (!inputDir.isDirectory()) {
	    System.err
		    .println("Input directory does not exist (or is not a directory).");
	    System.exit(1);
	}

	if (!outputDir.isDirectory()) {
	    System.err
		    .println("Output directory does not exist (or is not a directory).");
	    System.exit(1);
	}

	if (!clustersFile.isFile()) {
	    System.err.println("Clusters definition file does not exist.");
	    System.exit(1);
	}

	Set<String> selectedClusters = null;
	if (networks.length > 0) {
	    selectedClusters = new HashSet<String>();
	    for (String s : networks) {
		selectedClusters.add(s);
	    }
	}
	
	RelationClusterSet rcs = RelationExtractor.runExtractor(
		minUniquePairs, 
		encode, 
		clustersFile,
		inputDir.getAbsolutePath(), 
		selectedClusters, 
		thesaurus);
	AMFormats.semanticNetwork(rcs, new File(outputDir, "networks.xml"),
	        "reltypes");

	exportRelations(rcs, new OutputStreamWriter(System.out));
    }
}
