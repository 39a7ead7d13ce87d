/*
 * Command-line entry that builds a Key Entity or Content Analysis report over every XML
 * meta-matrix file in one directory. It reads seven positional arguments and derives the output
 * file name and formats into an IReport.Parameters. It then gathers the XML paths into a
 * DataFileSource, passes both to the parser method for the chosen report, and exits.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.ora.script.OraTextParserImplementation;
import edu.cmu.casos.ora.script.OraTextParserInterface;
import edu.cmu.casos.ora.script.interfaces.IReport;

import java.io.File;
import java.util.ArrayList;

public class OverTimeReports {
	
	public static void main(String[] args)
	{
		if(args.length==7)
		{
			String metaMatrixDirectory = args[0];
			String outDir = args[1];
			String fileName = args[2];
			String report = args[3];
			String nT = args[4];
			String nID = args[5];
			String reportFormat = args[6];
			
			OraTextParserInterface oraTextParser = new OraTextParserImplementation();
			
			IReport.Parameters params = new IReport.Parameters();
			// Spaces in the report name become underscores. For example, outDir "out", fileName
			// "run" and report "Key Entity" give out/run_Key_Entity.
			params.filename = outDir+"/"+fileName+"_"+(report.replace(" ", "_"));
			
			if(reportFormat!="null" && !reportFormat.equalsIgnoreCase("html"))
			{
				// Format names match case-insensitively. ppt adds HTML as well as PPT, and any
				// unrecognised name falls back to HTML alone.
				if(reportFormat.equalsIgnoreCase("ppt"))
				{
					params.formats.add(IReport.Format.HTML);
					params.formats.add(IReport.Format.PPT);
				}
				else if(reportFormat.equalsIgnoreCase("text"))
				{
					params.formats.add(IReport.Format.TEXT);
				}
				else if(reportFormat.equalsIgnoreCase("csv"))
				{
					
					params.formats.add(IReport.Format.CSV);
				}
				else
				{
					params.formats.add(IReport.Format.HTML);
				}
			}
			else
			{
				params.formats.add(IReport.Format.HTML);
			}
			
			if(metaMatrixDirectory.contains("\\"))
			{
				metaMatrixDirectory = metaMatrixDirectory.replace("\\", "/");
			}
			
			File file = new File(metaMatrixDirectory);
			String[] files = file.list();
			
			ArrayList<String> fileList = new ArrayList<String>();
			
			for(int x=0; x<files.length;x++)
			{
				// Only regular files whose names end in lower-case ".xml" are kept, each stored as
				// directory plus separator plus name.
				if((new File(metaMatrixDirectory,files[x]).isFile()) && files[x].endsWith(".xml"))
				{
					fileList.add(metaMatrixDirectory+File.separator+files[x]);
				}
			}
			
			IReport.DataFileSource dataFile = new IReport.DataFileSource(fileList);
			
			// Report names match case-insensitively, and any other name produces no report.
			if(report.equalsIgnoreCase("Key Entity"))
				oraTextParser.generateKeyEntitiesReport(dataFile, params);
			if(report.equalsIgnoreCase("Content Analysis"))
				oraTextParser.generateContentAnalysisReport(dataFile, params);
		}
		
		// Exit status is 0 on every path, including a wrong argument count.
		System.exit(0);
	}
	
}
