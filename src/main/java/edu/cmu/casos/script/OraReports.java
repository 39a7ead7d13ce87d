package edu.cmu.casos.script;

import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.script.OraTextParserImplementation;
import edu.cmu.casos.ora.script.interfaces.IReport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs an Ora report on the meta-networks (.xml) of a directory: input_directory output_directory
 * file_name report node_type node_id soi_file format. Key Entity, Content Analysis and Semantic
 * Network name their reports; Sphere of Influence is centred on node_type/node_id or on the
 * "nodeset,node" rows of soi_file ("null" where not given); another report is run by its id.
 * With seven arguments (no soi_file) it runs the report over time (OverTimeReports).
 */
public class OraReports {

	public static void main(String[] args) throws Exception {
		// Seven arguments hand the whole array to the over-time runner unchanged.
		if (args.length == 7) {
			OverTimeReports.main(args);
			return;
		}
		if (args.length != 8) {
			System.out.println("usage: input_directory output_directory file_name report node_type node_id soi_file format");
			System.exit(1);
		}
		OraTextParserImplementation parser = new OraTextParserImplementation();
		IReport.Parameters params = new IReport.Parameters();
		// Example: output "out", file "run" and report "Key Entity" give "out/run_Key_Entity".
		params.filename = args[1] + "/" + args[2] + "_" + args[3].replace(" ", "_");
		try {
			// A format name that is not a Format constant falls back to HTML.
			params.formats.add(IReport.Format.valueOf(args[7].toUpperCase()));
		} catch (IllegalArgumentException e) {
			params.formats.add(IReport.Format.HTML);
		}
		IReport.DataFileSource data = new IReport.DataFileSource(new File(args[0]));
		String report = args[3].replace(" ", "").toLowerCase();
		// Spaces and case are dropped first, so "Key Entities" and "keyentity" both match.
		if (report.startsWith("keyentit")) {
			parser.generateKeyEntitiesReport(data, params);
		} else if (report.equals("contentanalysis")) {
			parser.generateContentAnalysisReport(data, params);
		} else if (report.equals("semanticnetwork")) {
			parser.generateSemanticNetworkReport(data, params);
		} else if (report.equals("sphereofinfluence")) {
			List<DefaultReportStyle.ParameterNode> nodes = new ArrayList<DefaultReportStyle.ParameterNode>();
			if (!args[6].equals("null")) {
				// Lines without a comma are skipped, and text after a second comma is ignored. "a,
				// b" gives nodeset "a", node "b".
				for (String line : Files.readAllLines(new File(args[6]).toPath()))
					if (line.contains(","))
						nodes.add(new DefaultReportStyle.ParameterNode(line.split(",")[0].trim(), line.split(",")[1].trim()));
			} else if (!args[4].equals("null") && !args[5].equals("null")) {
				nodes.add(new DefaultReportStyle.ParameterNode(args[4], args[5]));
			}
			parser.generateSphereOfInfluenceReport(data, params, nodes);
		} else {
			// Any other report is looked up by its id as typed, spaces included.
			parser.generateReport(parser.createReportStyle(args[3], data, params));
		}
	}
}
