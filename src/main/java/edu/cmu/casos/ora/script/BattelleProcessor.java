/*
 * Turns a graph file into ORA reports and delivers the produced files to caller-chosen locations.
 * Each public generate method follows the same steps: setupReport imports the file, creates a
 * temporary UUID-named directory and builds a report style, the method adds its own report
 * settings, the ReportProcessor runs the style, and handleResults moves the output on success. The
 * sourceDir field links the steps, because createSourceDir sets it during setup and
 * createUsefulListofOutputFiles later scans it. So setup must come before the results are handled,
 * and two calls running at once on one instance would overwrite each other's directory.
 */
package edu.cmu.casos.ora.script;

import edu.cmu.casos.dataimport.parsers.GraphImporterBattelleGraphML;
import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.script.interfaces.IBattelle;
import edu.cmu.casos.ora.script.interfaces.IReport;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jfree.util.Log;

/**
 * Implements a ORA report generator to support data package production
 */
public class BattelleProcessor implements IBattelle {

	/**
	 * Temporary report directory of the latest setupReport call; moveResults collects its files
	 * after the report runs.
	 */
	private File sourceDir;
	/**
	 * Report engine shared by every generate call; the constructor creates it.
	 */
	private ReportProcessor rp = null;

	private void setSourceDir(String sourcePath) 
			throws BattelleAPIException {
		sourceDir = new File(sourcePath);
		if(!sourceDir.exists()) {
			throw new BattelleAPIException(sourcePath + " doesn't exist");
		}
		if(!sourceDir.isDirectory()) {
			throw new BattelleAPIException(sourcePath + " is not a directory");
		}
	}

	/**
	 * Per-call bundle: the imported meta matrix, the style being configured, and the importer's
	 * map from a URI string to its node.
	 */
	private class ReportSetup {
		MetaMatrix metaMatrix;
		DefaultReportStyle reportStyle;
		Map<String,OrgNode> nodeURIMap;
	}
	
	/**
	 * Throws a BattelleAPIException if the importer fails to yield a result. It creates a fresh
	 * UUID-named directory next to the
	 * source file on every call.
	 */
	private ReportSetup setupReport(File sourceFile,  Map<IReport.Format, File> outputFiles, String reportName) 
			throws BattelleAPIException {
		
		ReportSetup newRS = new ReportSetup();
		
		// Read the input graphml file in BATTELLE format
		GraphImporterBattelleGraphML graphMLImporter = new GraphImporterBattelleGraphML();
		graphMLImporter.read(sourceFile.getAbsolutePath());
		DynamicMetaNetwork virtualMetaNetwork = null;
		try {
			virtualMetaNetwork = graphMLImporter.getFirstResult();
		} catch (Exception e) {
			e.printStackTrace();
			throw new BattelleAPIException("Unable to read input file " + sourceFile.getAbsolutePath() + ": " + e.getMessage());
		}
		newRS.metaMatrix = virtualMetaNetwork.getMetaMatrix();
		newRS.nodeURIMap = graphMLImporter.getURItoOrgNodeMap();

		// Create source directory for reports
		String sourceDirName = createSourceDirName(sourceFile);
		// Besides creating the directory, this also points the sourceDir field at it, which is
		// what moveResults later reads.
		createSourceDir(sourceDirName);

		// Translate report config parameters
		IReport.Parameters reportParams = createParameters(sourceDirName, outputFiles);
		newRS.reportStyle = rp.createReportStyle(reportName, reportParams, newRS.metaMatrix);

		return newRS;
	}

	public BattelleProcessor() {
		this("");
	}
	
	/**
	 * An empty orahome leaves the JVM-wide ora.home property as it was; otherwise the property is
	 * set before the ReportProcessor is built.
	 */
	public BattelleProcessor(String orahome) {
		if(!orahome.isEmpty()) {
			System.setProperty("ora.home",orahome);
		}
		rp = new ReportProcessor();
	}


	@Override
	public Results generateStandardNetworkAnalysisReport(File sourceFile, Map<IReport.Format, File> outputFiles)
			throws BattelleAPIException 
			{

		// process input xml file and output file formats
		ReportSetup rs = setupReport(sourceFile, outputFiles, "networkAnalysis");

		boolean defaultNetworkAnalysisReport = true;
		
		if(defaultNetworkAnalysisReport) {
			rs.reportStyle.setCommonMeasuresEntireMetaMatrix(true);	
		} else {
			for(Graph graph : (List<Graph>) (List) rs.metaMatrix.getGraphs()) {
				//add the square graphs for the report
				if(graph.isSquare()) {
					rs.reportStyle.addCommonMeasuresInputGraph(graph);	
				}
			}
		}

		// compute the select report
		Reports.Results ROMAResult = rp.generateReport(rs.reportStyle);

		// process ROMA results
		return handleResults(ROMAResult,outputFiles);
	}

	@Override
	public Results generateKeyEntitiesReport(File sourceFile, Map<IReport.Format, File> outputFiles)
			throws BattelleAPIException {
		ReportSetup rs = setupReport(sourceFile, outputFiles, "keyEntity");
		return handleResults(rp.generateReport(rs.reportStyle),outputFiles);
	}

	@Override
	public Results generateKCentralitiesReport(File sourceFile, Map<IReport.Format, File> outputFiles)
			throws BattelleAPIException {
		ReportSetup rs = setupReport(sourceFile, outputFiles, "k-centrality");

		//add all the graphs you want to run K-centrality on
		for(Graph graph : (List<Graph>) (List) rs.metaMatrix.getGraphs()) {
			//add the square graphs for the report
			if(graph.isSquare()) {
				rs.reportStyle.addKCentralityInputGraphs(graph);	
			}
		}
		//set the radius value to 3
		rs.reportStyle.addKCentralityRadiusValue(3);
		
		return handleResults(rp.generateReport(rs.reportStyle),outputFiles);
	}
	
	@Override
	public Results generateLocalPatternsReport(File sourceFile, Map<IReport.Format, File> outputFiles)
			throws BattelleAPIException {
		ReportSetup rs = setupReport(sourceFile, outputFiles, "localPatterns");
		
		Graph localPatternGraph = null;
		for(Graph graph : (List<Graph>) (List) rs.metaMatrix.getGraphs()) {
			//use the first square graph for the report
			if(graph.isSquare()) {
				localPatternGraph = graph;
				break;
			}
		}
		
		// With no square graph, no local patterns graph id is set and the report still runs.
		if(localPatternGraph != null)
		{
		rs.reportStyle.setLocalPatternsGraphId(localPatternGraph.getId());
		}
		
		return handleResults(rp.generateReport(rs.reportStyle),outputFiles);
	}

	@Override
	public Results generateGroupsReport(File sourceFile, Map<IReport.Format, File> outputFiles)
			throws BattelleAPIException {

		// run the Newman clustering 
		ReportSetup rs = setupReport(sourceFile, outputFiles, "subGroup");
		// Subgroups are found with the Newman clustering algorithm, and a meta matrix of the
		// groups is requested as well.
		rs.reportStyle.setSubgroupCreateMetaMatrix(true);
		rs.reportStyle.addSubgroupClusteringAlgorithm("newman");
		return handleResults(rp.generateReport(rs.reportStyle),outputFiles);
	}

	@Override
	public Results generateSphereOfInfluenceReport(File sourceFile, Map<IReport.Format, File> outputFiles, List<URI> nodeURIList)
			throws BattelleAPIException {
		ReportSetup rs = setupReport(sourceFile, outputFiles, "egoNetwork");
		for(URI nodeURI : nodeURIList) {
			//find the node that equates to the URI
			OrgNode matchingNode = rs.nodeURIMap.get(nodeURI.toString());
			if(matchingNode != null) {				
				rs.reportStyle.addEgonetNode(new DefaultReportStyle.ParameterNode(matchingNode));
			}
		}
		
		// Node sets for the sphere-of-influence pictures are not filtered; all are used.
		rs.reportStyle.getSphereOfInfluencePictureNodesets().setUseAll(true);
		return handleResults(rp.generateReport(rs.reportStyle),outputFiles);
	}

	/**
	 * Builds a fresh directory path beside the source file. For example, "/data/in/net.xml" gives
	 * "/data/in/" followed by a random UUID and a trailing separator. If the path has no
	 * separator, "./" is used as the base.
	 */
	private String createSourceDirName(File sourceFile) {
		String sourcePath = sourceFile.getAbsolutePath();

		// create top level source directory
		String topDir = new String("");
		int fsIndex = sourcePath.lastIndexOf(File.separatorChar);
		if (-1 == fsIndex) {
			topDir = "." + File.separator;
		} else {
			topDir = sourcePath.substring(0, fsIndex);

		}

		// create unique name for the source directory
		UUID temp = UUID.randomUUID();

		if (!topDir.endsWith(File.separator)) {
			topDir += File.separator;
		}
		topDir += temp;
		// The UUID text holds no separator, so the trailing one is added here, and
		// createParameters depends on it.
		if (!topDir.endsWith(File.separator)) {
			topDir += File.separator;
		}
		return topDir;
	}

	private void createSourceDir(String sourceDirName) throws BattelleAPIException {
		
		sourceDir = new File(sourceDirName);
		// mkdir creates only the last level and fails if that path already exists.
		if(!sourceDir.mkdir()) {
			throw new BattelleAPIException("Unable to create source directory "+sourceDirName);
		}
		
		// The JVM can delete the directory at exit only if it is empty by then.
		sourceDir.deleteOnExit();
	}

	private IReport.Parameters createParameters(String sourceDirectory, Map<IReport.Format, File> outputFiles) 
			throws BattelleAPIException {
		
		IReport.Parameters parameters = new IReport.Parameters();
		
		File htmlFile = outputFiles.get(IReport.Format.HTML);
		// The trailing separator is dropped and added back, so workingDirectory is the UUID
		// directory itself. For example, "/d/<uuid>/" stays "/d/<uuid>/".
		String workingDirectory = sourceDirectory.substring(0, sourceDirectory.lastIndexOf(File.separator));
		if(!workingDirectory.endsWith(File.separator)) workingDirectory += File.separator;
		if(null != htmlFile) {
			parameters.formats.add(IReport.Format.HTML);
			parameters.filename = workingDirectory + htmlFile.getName();
		}
		// The HTML file name takes priority as the report's base filename; the CSV name is used
		// only when no HTML output is requested.
		File csvFile = outputFiles.get(IReport.Format.CSV);
		if(null != csvFile) {
			parameters.formats.add(IReport.Format.CSV);
			if(parameters.filename.isEmpty()){
				parameters.filename = workingDirectory + csvFile.getName();
			}
		}
		
		// Fails when the map has neither an HTML nor a CSV entry, for example when it requests
		// only other formats.
		if(outputFiles.isEmpty() || parameters.formats.isEmpty()) {
			throw new BattelleAPIException("No valid doutput file formats specified");
		}
		
		return parameters;
	}
	
	// Examine Results Object
	// --messages		-- status, errors, warnings
	// --ReportRecords  -- output files created
	//
	// Package result
	private Results handleResults(Reports.Results ROMAResult, Map<IReport.Format, File> outputFiles) 
			throws BattelleAPIException {
		Results resultsPackaged = new Results(ROMAResult);
		
		// A failed report is not thrown. Its log goes to debug output, and the caller still gets
		// the packaged result to inspect.
		if(resultsPackaged.isSuccess()) {
			moveResults(ROMAResult, outputFiles);
		} else {
			Log.debug(resultsPackaged.getLog());
		}
		
		return resultsPackaged;
	}

	// Collect requested output files by file types and package them
	// according to the mapping provided
	private void moveResults(Reports.Results ROMAResult, Map<IReport.Format, File> outputFiles) 
			throws BattelleAPIException {
		
		// The HTML list also receives png and jpg images, so pictures move into the same directory
		// as the pages.
		List<File> htmlFiles = new ArrayList<File>();
		List<File> csvFiles = new ArrayList<File>();	
		createUsefulListofOutputFiles(htmlFiles,csvFiles);
		
		if(outputFiles.containsKey(IReport.Format.HTML)) {
			if(htmlFiles.size()==0) {
				throw new BattelleAPIException("No HTML results generated when expected");
			}
			
			// create output sub directory
			File outFile = outputFiles.get(IReport.Format.HTML);
			if(null == outFile || null == outFile.getAbsolutePath()) {
				throw new BattelleAPIException("Invalid HTML output file");
			}
			// The HTML output directory is named after the requested file without its extension,
			// for example "out/report.html" becomes "out/report/".
			File outDir = createOutputDir(outFile);
			
			// Move HTML and images, in that order
			for(File srcFile : htmlFiles) {
				File dstFile = new File(outDir, srcFile.getName());
				
				// A failed rename stops the loop, and files already moved stay in the output
				// directory.
				if(!srcFile.renameTo(dstFile)) {
					throw new BattelleAPIException("Failed to move HTML file: "+srcFile);
				}
			}
		}
		
		if(outputFiles.containsKey(IReport.Format.CSV)) {
			if(csvFiles.size()==0) {
				throw new BattelleAPIException("No CSV results generated when expected");
			}
			
			// create output sub directory
			File outFile = outputFiles.get(IReport.Format.CSV);
			if(null == outFile || null == outFile.getAbsolutePath()) {
				throw new BattelleAPIException("Invalid CSV output file");
			}
			File outDir = createOutputDir(outFile);
			
			// Move and rename the CSV files according to the HTML file prefix
			String csvPrefix = null;
			// The generated CSV names start with the HTML base name, because createParameters used
			// that name as the report filename.
			if(outputFiles.containsKey(IReport.Format.HTML)) {
				File htmlFile = outputFiles.get(IReport.Format.HTML);
				csvPrefix = new String(htmlFile.getName());
				if(csvPrefix.endsWith(".html")) {
					csvPrefix = csvPrefix.substring(0, csvPrefix.lastIndexOf(".html"));
				}
			}
			
			for(File srcFile : csvFiles) {
				
				// rename the CSV file
				String newFileName = new String(srcFile.getName());
				if(null != csvPrefix) {
					int index = newFileName.indexOf(csvPrefix);
					if(index > -1) {
						// The part of the name before and including the prefix is replaced by the
						// CSV output name. For example, prefix "report", output "table.csv" and
						// file "report_x.csv" give "table.csv_x.csv".
						newFileName = outFile.getName() + srcFile.getName().substring(index+csvPrefix.length());
					}
				}
				File dstFile = new File(outDir, newFileName);
				
				if(!srcFile.renameTo(dstFile)) {
					throw new BattelleAPIException("Failed to move CSV file");
				}
			}
		}
	}
	
	/**
	 * Only the last directory level is created, so the output file's parent must already exist. A
	 * directory that already exists is reused.
	 */
	private File createOutputDir(File outputFile) 
			throws BattelleAPIException {
		
		String outFileDir = new String(outputFile.getName());
		// Only the last extension is removed, so "a.b.html" becomes "a.b".
		if(outFileDir.contains(".")) {
			outFileDir = outFileDir.substring(0, outFileDir.lastIndexOf("."));
		}
		if(!outFileDir.endsWith(File.separator)) {
			outFileDir += File.separator;
		}
		String parent = new String(outputFile.getParent()==null?"./":outputFile.getParent());
		if(!parent.endsWith(File.separator)) {
			parent += File.separator;
		}
		File outDir = new File(parent + outFileDir);
		if(!outDir.exists() && !outDir.mkdir()) {
			throw new BattelleAPIException("Failed to create output directory at "+outDir.getAbsolutePath());
		}
		
		return outDir;
	}
	
	private class BattelleFileFilter implements FilenameFilter {
		
		private final String extension;
		
		public BattelleFileFilter(String ext) {
			extension = new String(ext);
		}
		
		@Override
		public boolean accept(File dir, String name) {
			// The match is a case-sensitive suffix test, so ".HTML" or ".jpeg" files are not
			// collected.
			return name.endsWith(extension);
		}
		
	}

	// Collect the html, png, jpg and csv files for output
	private void createUsefulListofOutputFiles(List<File> htmlFiles, List<File> csvFiles) {

		// order html and images
		
		FilenameFilter hfilter = new BattelleFileFilter(".html");
		// Within each extension the order of listFiles is unspecified. Across extensions the order
		// is html, then png, then jpg.
		File allHTMLFiles[] = sourceDir.listFiles(hfilter);
		for (int i = 0; i < allHTMLFiles.length; i++) {
			htmlFiles.add(allHTMLFiles[i]);
		}
		
		FilenameFilter pfilter = new BattelleFileFilter(".png");
		File allPNGFiles[] = sourceDir.listFiles(pfilter);
		for (int i = 0; i < allPNGFiles.length; i++) {
			htmlFiles.add(allPNGFiles[i]);
		}
		
		FilenameFilter jfilter = new BattelleFileFilter(".jpg");
		File allJPGFiles[] = sourceDir.listFiles(jfilter);
		for (int i = 0; i < allJPGFiles.length; i++) {
			htmlFiles.add(allJPGFiles[i]);
		}
		
		FilenameFilter cfilter = new BattelleFileFilter(".csv");
		File allCSVFiles[] = sourceDir.listFiles(cfilter);
		for (int i = 0; i < allCSVFiles.length; i++) {
			csvFiles.add(allCSVFiles[i]);
		}
	}

}
