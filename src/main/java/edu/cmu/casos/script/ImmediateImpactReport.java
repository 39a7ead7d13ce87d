/*
 * Command-line entry that builds an immediate impact report. The arguments are an input path, an
 * output file, a node list file and an optional format. The node file is read first, then report
 * formats are chosen, then the input goes to the text parser as a directory source or a
 * single-file source. With fewer than three arguments no work is done and the process exits with
 * status 0. A failure while reading the node file exits with status 1.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.ora.script.OraTextParserImplementation;
import edu.cmu.casos.ora.script.OraTextParserInterface;
import edu.cmu.casos.ora.script.interfaces.IReport;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This class runs an Immediate Impact from a command line call.
 */
public class ImmediateImpactReport {

	public static void main(String[] args) throws Exception {
		if(args.length >= 3) {
			String inputDir = args[0];
			String outputFile = args[1];
			String nodeFile = args[2];
			String reportFormat = args.length > 3 ? args[3] : "null";
			
			// load agents
			
			List<DefaultReportStyle.ParameterNode> nodes = new ArrayList<DefaultReportStyle.ParameterNode>();
			
			try {
				
				BufferedReader in = new BufferedReader(new FileReader(new File(nodeFile))); 
				String input; 
			
				
				while ((input = in.readLine()) != null)
				{
					String[] split = input.split(",");
					// Only lines splitting into exactly two comma-separated fields are kept, and
					// their order is swapped: "x, y" becomes ParameterNode("y", "x"). Other lines
					// are skipped silently.
					if(split.length == 2)
						nodes.add(new DefaultReportStyle.ParameterNode(split[1].trim(), split[0].trim())); 
				}
				in.close();
			}
			catch(Exception e) {
				
				System.out.println(Debug.exceptionMessage("PreProcessingUtilities.removeSym()"));
				e.printStackTrace();
				System.exit(1);
			}
			
	
			// initialize engine
			OraTextParserInterface oraTextParser = new OraTextParserImplementation();		
																
			// process files
			
			IReport.Parameters params = new IReport.Parameters();
			params.filename = outputFile;
			if(reportFormat != "null") {
				if(reportFormat.equalsIgnoreCase("html")) {
					params.formats.add(IReport.Format.HTML);
				}
				else if(reportFormat.equalsIgnoreCase("ppt")) {
					// ppt produces both HTML and PPT output. Any unrecognised format falls back to
					// HTML alone.
					params.formats.add(IReport.Format.HTML);
					params.formats.add(IReport.Format.PPT);
				}
				else if(reportFormat.equalsIgnoreCase("text")) {
					params.formats.add(IReport.Format.TEXT);
				}
				else if(reportFormat.equalsIgnoreCase("csv")) {
					params.formats.add(IReport.Format.CSV);
				} else {
					params.formats.add(IReport.Format.HTML);
				}
			}
			else {
				params.formats.add(IReport.Format.HTML);
			}
			
			if((new File(inputDir)).isDirectory()) {
				// Adds a trailing slash so the directory source always receives a path ending in a
				// separator.
				if(!inputDir.endsWith("/"))
					inputDir = inputDir + "/";
				IReport.DataDirectorySource dataDir;
				dataDir = new IReport.DataDirectorySource(inputDir);
				oraTextParser.generateImmediateImpactReport(dataDir, nodes, false, params);				
			} 
			else {
				IReport.DataFileSource dataFile = new IReport.DataFileSource(new String[]{inputDir});
				oraTextParser.generateImmediateImpactReport(dataFile, nodes, false, params);
			}
		}
		
		System.exit(0);
	}
}
