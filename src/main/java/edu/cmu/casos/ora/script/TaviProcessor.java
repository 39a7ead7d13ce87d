package edu.cmu.casos.ora.script;

import edu.cmu.casos.dataimport.parsers.GraphImporterTAVI;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.script.interfaces.IReport;
import edu.cmu.casos.ora.script.interfaces.ITavi;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.visualizer.ImageBuilder;
import edu.cmu.casos.visualizer.ImageBuilderMain;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Map;

/**
 * Builds TAVI networks from a directory of XML files, then produces reports, JPEG pictures and
 * DynetML for the Person-only part of them.
 */
public class TaviProcessor extends ReportProcessor implements ITavi {
	private String inputDirectory = null;

	/**
	 * @param oraHome root directory of an ORA installation
	 */
	public TaviProcessor(String oraHome){
		super(oraHome);
		
	}
	
	/**
	 * Creates a meta network from an input directory. This directory must be specified first by
	 * {@link #setInputDirectory(String)}
	 * 
	 * @return A meta-network
	 */
	@Override
	public MetaMatrix createNetwork() throws Exception {
		// A directory must be set with setInputDirectory before this call.
		if (getInputDirectory() == null) {
			throw new Exception("No input directory has been specified.");
		}

		GraphImporterTAVI importer = new GraphImporterTAVI();
		// list returns null if the path is not a readable directory, which makes the loop below
		// throw NullPointerException. Only the names are returned, so they are prefixed with the
		// directory next.
		final String files[] = new File(getInputDirectory()).list(new FilenameFilter() {
			/**{@inheritDoc}*/
			@Override
			public boolean accept(File dir, String name) { return name.endsWith(".xml"); }
		});

		// Turns bare names into full paths; for example "a.xml" in "/in" becomes "/in" + separator
		// + "a.xml".
		for (int i = 0; i < files.length; ++i) { files[i] = getInputDirectory() + File.separator +  files[i]; }
		importer.read(files);
		// Only the first import result is used, and only its latest date is turned into a
		// meta-network.
		DynamicMetaNetwork dmn = importer.getFirstResult();
		// return the last network created
		return dmn.createMetaMatrix(dmn.getLastDate());
	}

	/**
	 * Creates a picture of the meta network and saves in the given filename
	 * */
	@Override
	public void createNetworkPicture(final int height, final int width, final String outputFile)
			throws Exception {
		createNetworkPicture(createNetwork(), height, width, outputFile);
	}

	@Override
	public void createNetworkPicture(final MetaMatrix metaMatrix, final int height, final int width,
			final String outputFile) throws Exception {

		// Create a new meta-network that only has Person nodes and connecting edges
		MetaMatrix networkOfPersons = createVisualizationNetwork(metaMatrix);

		// There are a lot of visual parameters, here we use the default values mostly.
		ImageBuilder.ImageParameters imageParms = new ImageBuilder.ImageParameters();
		// Render delay of 2000 for the full network; the sphere picture uses 4000.
		imageParms.timeDelay = 2000;
		imageParms.height = height;
		imageParms.width = width;
		// The extension is stripped, leaving the image builder to add its own for the JPEG format.
		imageParms.outputFilename = FileUtils.getPathNoExtension(outputFile);

		ImageBuilderMain.create(networkOfPersons, imageParms, ImageBuilder.Format.JPEG);
	}

	/** Creates a meta network and produces a report with the given filename
	 * @param reportFilename path and filename of the report
	 */
	@Override
	public Reports.Results createReport(String reportFilename) {
		try {
			// Any failure, including a missing input directory, is printed and reported as null.
			return createReport(createNetwork(), reportFilename);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates a TAVI report from the input parameters.
	 * 
	 * @param metaNetwork network to report on
	 * @param reportFile path and filename of the report
	 * @return the report results, or null on failure
	 */
	@Override
	public Reports.Results createReport(MetaMatrix metaNetwork, String reportFile) {
		try {
			IReport.Parameters parameters = new IReport.Parameters();
			// reportFile includes both path and filename
			parameters.filename = reportFile;
			parameters.formats = Arrays.asList(IReport.Format.HTML);
			// No data source is set here; the network is attached directly as a meta-matrix.
			DefaultReportStyle reportStyle = createReportStyle("tavi", parameters);
			reportStyle.addMetaMatrices(metaNetwork);
			return generateReport(reportStyle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the current input directory
	 */
	@Override
	public String getInputDirectory() { return inputDirectory; }

	/**
	 * Sets the current input directory
	 * @param inputPath directory holding the input XML files
	 */
	@Override
	public void setInputDirectory(String inputPath) { this.inputDirectory = inputPath; }

	/** {@inheritDoc} */
	@Override
	public void createSphereOfInfluencePicture(final MetaMatrix metaMatrix, final String firstName,
			final String lastName, final int depth, final boolean showAllEdges, final String outputFile)
			throws Exception {
		final String uniqueIdentifier = GraphImporterTAVI.createPersonUniqueIdentifer(firstName, lastName);

		// Create a new meta-network that only has Person nodes and connecting edges
		MetaMatrix networkOfPersons = createVisualizationNetwork(metaMatrix);

		// There are a lot of visual parameters, here we use the default values mostly.
		ImageBuilder.ImageParameters imageParms = new ImageBuilder.ImageParameters();
		imageParms.timeDelay = 4000;
		imageParms.height = 600;
		imageParms.width = 600;
		imageParms.outputFilename = FileUtils.getPathNoExtension(outputFile);
		// Ego spec has the form "nodeset,id,depth"; for example depth 2 yields "Person,<id>,2".
		imageParms.egoNetwork = "Person," + uniqueIdentifier + "," + depth;
		imageParms.egoNetworkFilterEdges = !showAllEdges;

		ImageBuilderMain.create(networkOfPersons, imageParms, ImageBuilder.Format.JPEG);
	}

	@Override
	public String createSphereOfInfluenceDynetml( final MetaMatrix metaMatrix, final String firstName,
			final String lastName, final int depth, final boolean showAllEdges) throws Exception{

		// Uses a copied Person-only network, so the distance properties added below do not touch
		// the caller's metaMatrix.
		MetaMatrix networkOfPersons = createSphereOfInfluenceNetwork(metaMatrix);

		String uniqueIdentifier = GraphImporterTAVI.createPersonUniqueIdentifer(firstName, lastName);

		final OrgNode personNode = networkOfPersons.getNode("Person", uniqueIdentifier);
		// A person not in the Person nodeset gives null, not an exception.
		if (personNode == null) {
			return null;
		}

		// Add a 'distance' property based on the given node
		createDistanceProperty(networkOfPersons, personNode);

		OrgNode source[] = new OrgNode[1];
		source[0] = personNode;
		// A single source node yields a single ego network, hence the [0] below.
		MetaMatrix subMetaMatrices[] = Algorithms.computeEgoNetworks(networkOfPersons , null, source, false , depth , !showAllEdges, false, true, true);

		return MetaMatrixWriter.toDynetMLString(subMetaMatrices[0]);
	}

	/**
	 * Creates a new number type property called distance using breadth first search
	 */
	private Map<OrgNode, Integer> createDistanceProperty(MetaMatrix metaMatrix, final OrgNode source) {
		// Breadth-first search from source: each node gets the hop count of its first discovery,
		// which is its shortest distance. Source is 0, its neighbours are 1, and so on.
		java.util.Map<OrgNode,Integer> distanceMap = new java.util.HashMap<OrgNode, Integer>();
		
		distanceMap.put(source, 0);
		java.util.List<OrgNode> queue = new java.util.ArrayList<OrgNode>();
		queue.add( source);
		while (!queue.isEmpty()) {
			// Removing from the front of an ArrayList costs linear time per removal; the list is
			// used as a FIFO queue.
			OrgNode node = queue.remove(0);
			final int currentDistance = distanceMap.get(node);
			final java.util.Set<OrgNode>nodeList = (java.util.Set<OrgNode>) (java.util.Set) node.getNeighborNodes();
			for (final OrgNode v : nodeList) {
				// The containsKey check stops revisits, so cycles end the search.
				if (!distanceMap.containsKey(v)) {
					queue.add(v);
					distanceMap.put(v, currentDistance+1);
				}
			}
		}

		for (final OrgNode node : (Iterable<OrgNode>) (Iterable) metaMatrix.getAllNodes()) {
			Integer distance = distanceMap.get(node);
			// Nodes unreachable from source get no distance property at all.
			if (distance != null) {
				node.addProperty("distance",      
						IPropertyIdentity.Type.NUMBER,
						distance.toString()
				);
			}
		}
		return(distanceMap);
	}

	/**
	 * Creates a meta network with Person nodes and Person x Person edges
	 * @param metaNetwork source network
	 * @return the reduced network
	 */
	private MetaMatrix createVisualizationNetwork(MetaMatrix metaNetwork) {
		// Select the nodesets
		final java.util.List<Nodeset> nodesets = java.util.Arrays.asList(metaNetwork.getNodeset("Person"));

		// Select the graphs
		final java.util.List<Graph> graphs = java.util.Arrays.asList(metaNetwork.getGraph("Person x Person"));

		// Only keep Person nodes and their "Person x Person" edges
		return new MetaMatrix(metaNetwork, nodesets, graphs);

	}

	/**
	 * Unlike createVisualizationNetwork, this copies the Person nodeset and Person x Person graph
	 * into a new MetaMatrix under their own ids.
	 */
	private MetaMatrix createSphereOfInfluenceNetwork( MetaMatrix metaNetwork) {
		final MetaMatrix newNetwork = new MetaMatrix();

		try {
			// A missing "Person" nodeset or "Person x Person" graph gives a null here and a
			// NullPointerException on getId.
			Nodeset nodeSet = metaNetwork.getNodeset("Person");
			String name = nodeSet.getId();
			newNetwork.copyNodeset(nodeSet, name);

			Graph graph = metaNetwork.getGraph("Person x Person");
			String edgeName = graph.getId();
			newNetwork.copyGraph(graph, edgeName);
		} catch (DuplicateGraphException e) {
			e.printStackTrace();
		} catch (DuplicateNodesetException e) {
			e.printStackTrace();
		}

		return(newNetwork);
	}
}
