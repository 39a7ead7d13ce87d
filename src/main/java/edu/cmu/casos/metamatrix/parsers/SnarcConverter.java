/*
 * Cleans a batch of DyNetML meta-networks for SNARC, then combines the cleaned files into dynamic
 * networks. For each input file, run loads the network and strips its properties. It then applies
 * move, delete and attribute lists read from CSV files in a fixed directory, filters agents and
 * locations by attribute value, dichotomizes square graphs, reduces the network, prunes unlinked
 * nodes and empty nodesets, and writes the result under the input's name. The call order inside
 * run matters: later steps read attributes that earlier steps import. main calls run to completion
 * before createDynamicFiles reads the processed directory, and createUnionFile offers a union of a
 * directory instead.
 */
package edu.cmu.casos.metamatrix.parsers;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.controller.NodesetEditorController;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.importattributes.AttributeImporter;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixWriter;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.PropertyContainer;
import edu.cmu.casos.metamatrix.algorithms.MoveNodes;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.UnionAlgorithms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

/**
 * main calls run directly, so all files are processed one after another on the calling thread.
 */
public class SnarcConverter implements Runnable {
	/**
	 * CSV file names are appended to this path with no separator added, so it must end with a
	 * slash.
	 */
	final String CSV_FILES_DIRECTORY = "d:/snarc/csv_files/";
	/**
	 * run appends each input file's name to this string unchanged, so it too needs a trailing
	 * separator.
	 */
	final String outputDirectory;
	/**
	 * run processes these in array order and stops at the first exception, so later files are
	 * skipped after a failure.
	 */
	private final File[] files;
	public SnarcConverter(File[] files, String outputDirectory) {
		this.files = files;
		this.outputDirectory = outputDirectory;
		
	}
	/**
	 * Takes the first cell of every row, header included, lower-cased; the set collapses duplicate
	 * ids.
	 */
	public Set<String> readCriticalAgentIds(String fileToRead) throws IOException {
		Set<String> criticalAgents = new HashSet<String>();
		InputStream inStream = new FileInputStream(fileToRead);
		Reader reader = new UnicodeReader(inStream, "UTF-8");
	    CSVReader csvReader = new CSVReader(reader);
        String [] nextLine;
        while ((nextLine = csvReader.readNext()) != null) {
        	criticalAgents.add(nextLine[0].toLowerCase());
        }//while
        csvReader.close();
        return criticalAgents;
	}
	/**
	 * Edge properties and sources are switched off in the filter before reading, and only the
	 * first result's meta-matrix is returned.
	 */
	public MetaMatrix load(String inputFilename) throws Exception {

		GraphImporter importer;
		
		importer = new GraphImporterDynetML();
		importer.getFilter().setEdgeProperties(false);
		importer.getFilter().setSources(false);
		importer.read(inputFilename);
		return importer.getFirstResult().getMetaMatrix();
	}
	/**
	 * Returns an empty list when there is no Agent nodeset; otherwise keeps agents whose id is
	 * found by an exact Set.contains match.
	 */
	public List<OrgNode> getCriticalNodes(Set<String> criticalAgentNodeIds, MetaMatrix metaMatrix) {
		List<OrgNode> criticalAgentNodes = new ArrayList<OrgNode>();
		Nodeset nodeset = metaMatrix.getNodeClass(NodesetType.Agent.name());
		if (nodeset != null) {
			for (OrgNode node : nodeset.getNodeList()) {
				String nodeId = node.getId();
				if (criticalAgentNodeIds.contains(nodeId)) {
					criticalAgentNodes.add(node);
				}//if					
			}//for all agent nodes
		}//if
		return criticalAgentNodes;
	}
	/**
	 * The list becomes an array for computeEgoSubNetworks; the node and edge arrays of the
	 * returned SubMetaMatrix are what saveSphereOfInfluence passes to getDeepCopy.
	 */
	public Algorithms.SubMetaMatrix computeSphereOfInfluence(MetaMatrix metaMatrix, List<OrgNode> criticalAgentNodes) {
		return Algorithms.computeEgoSubNetworks(metaMatrix, criticalAgentNodes.toArray(new OrgNode[criticalAgentNodes.size()]), 1, false);
	}
	/**
	 * Writes a copy built only from the sub-matrix's nodes and edges, not the whole meta-matrix.
	 */
	public void saveSphereOfInfluence(MetaMatrix metaMatrix, Algorithms.SubMetaMatrix subMetaMatrix, String outputFilename) throws IOException, XMLStreamException {
		MetaMatrixWriter.toDynetML(metaMatrix.getDeepCopy(Arrays.asList(subMetaMatrix.nodes), Arrays.asList(subMetaMatrix.edges)), new File(outputFilename));
	}
	/**
	 * A null container is ignored; both the property values and their identity definitions are
	 * cleared.
	 */
	public void removeAllProperties(PropertyContainer container) {
		if (container != null) {
			container.clearProperties();	//remove all the properties
			container.getPropertyIdentityContainer().clearPropertyIdentities();//get rid of the identities
		}//if
	}
	/**
	 * Each listed id is removed as a property identity of the nodeset; a null nodeset does
	 * nothing.
	 */
	public void removeNodeProperties(Nodeset nodeset, String ... propertyIds) {
		if (nodeset == null) return;
		for (String propertyId : propertyIds) {
			nodeset.removePropertyIdentity(propertyId);
		}
	}
	public void removeAllNodeProperties(Nodeset nodeset) {
		if (nodeset == null) return;

		nodeset.clearPropertyIdentities();

	}
	/**
	 * A node with no "type" property is not specific; the value is compared ignoring case.
	 */
	public boolean isSpecific(OrgNode node) {
		boolean ret = false;
		IProperty property = node.getProperty("type");
		if (property != null) {
			ret = property.getValue().equalsIgnoreCase("specific");
		}
		return ret;
	}
	/**
	 * Same test as isSpecific but for "generic"; a node with no "type" property is not generic.
	 */
	public boolean isGeneric(OrgNode node) {
		boolean ret = false;
		IProperty property = node.getProperty("type");
		if (property != null) {
			ret = property.getValue().equalsIgnoreCase("generic");
		}
		return ret;
	}
	/**
	 * True only when the "Critical" property exists and equals "yes" in any case.
	 */
	public boolean isCritical(OrgNode node) {
		boolean ret = false;
		IProperty property = node.getProperty("Critical");
		if (property != null) {
			ret = property.getValue().equalsIgnoreCase("yes");
		}
		return ret;
	}
	/**
	 * True only when "Actors of interest" exists and equals "yes" in any case.
	 */
	public boolean isActorsOfInterest(OrgNode node) {
		boolean ret = false;
		IProperty property = node.getProperty("Actors of interest");
		if (property != null) {
			ret = property.getValue().equalsIgnoreCase("yes");
		}
		return ret;
	}
	/**
	 * Removal waits until the scan ends so the node list is not changed while it is iterated.
	 * Nodes lacking a "type" property fail isSpecific and are removed too.
	 */
	public void retainOnlySpeficicNodes(Nodeset nodeset) {
		if (nodeset == null) return;
		List<OrgNode> nodesToRemove = new ArrayList<OrgNode>();
		for (OrgNode node : nodeset.getNodeList()) {
			if (!isSpecific(node)) {
				nodesToRemove.add(node);
			}
		}
		for (OrgNode node : nodesToRemove) {
			nodeset.removeNode(node);
		}
	}
	/**
	 * Unlike retainOnlySpeficicNodes, nodes lacking a "type" property survive here.
	 */
	public void removeGenericNodes(Nodeset nodeset) {
		if (nodeset == null) return;
		List<OrgNode> nodesToRemove = new ArrayList<OrgNode>();
		for (OrgNode node : nodeset.getNodeList()) {
			if (isGeneric(node)) {
				nodesToRemove.add(node);
			}
		}
		for (OrgNode node : nodesToRemove) {
			nodeset.removeNode(node);
		}
	}
	/**
	 * A one-method test used by removeMatchingNodesets; its name aside, any condition can be
	 * supplied.
	 */
	interface IPredicate<T> {
		boolean equalsType(T object);
	}
	/**
	 * Enum constants are singletons, so == compares the nodeset type correctly.
	 */
	public void removeAllNodesetsOfType(MetaMatrix metaMatrix, final NodesetType nodesetType) {
		removeMatchingNodesets(metaMatrix, new IPredicate<Nodeset>() {
			public boolean equalsType(Nodeset object) {
				return object.getNodesetType() == nodesetType; 
			}
		});	
	}
	/**
	 * Matches nodesets whose size is zero, such as those emptied by earlier pruning.
	 */
	public void removeEmptyNodesets(MetaMatrix metaMatrix) {
		removeMatchingNodesets(metaMatrix, new IPredicate<Nodeset>() {
			public boolean equalsType(Nodeset object) {
				return object.getSize() == 0; 
			}
		});	
	}
	/**
	 * Matches are collected first and removed afterwards so the nodeset collection is not modified
	 * during the scan.
	 */
	public void removeMatchingNodesets(MetaMatrix metaMatrix, IPredicate<Nodeset> filter) {
		List<Nodeset> nodesetsToRemove = new ArrayList<Nodeset>();
		for (Nodeset nodeset : metaMatrix.getNodesets()) {
			if (filter.equalsType(nodeset)) {
				nodesetsToRemove.add(nodeset);
			}
		}
		
		for (Nodeset nodeset : nodesetsToRemove) {
			metaMatrix.removeNodeset(nodeset);
		}
	}
	/**
	 * Applies the default reduced-form parameters to the meta-matrix in place.
	 */
	public void createReducedForm(MetaMatrix metaMatrix) {
		TransformParameters transformParameters = new TransformParameters();
		transformParameters.setDefaultReducedForm();
		Algorithms.transformMetaMatrix(metaMatrix, transformParameters);
	}
	public void applyMergelist(MetaMatrix metaMatrix, String mergeListFilename) {
		
	}
	/**
	 * A missing file prints its stack trace and processing carries on; list entries are matched
	 * against node ids.
	 */
	public void applyDeleteList(Nodeset nodeset, String deleteListFilename) {
		try {
			NodesetEditorController.applyDeleteList(nodeset, NodesetEditorController.NODE_ID, deleteListFilename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The first row names the attributes, column 0 holds node ids, unknown ids create no nodes,
	 * and values are stored as category text. Failures print a stack trace and return without
	 * stopping the batch.
	 */
	public void importAttributes(Nodeset nodeset, String attributeFilename) {
		if (nodeset == null) return;
		AttributeImporter attributeImporter = new AttributeImporter();
		attributeImporter.setHasColumnHeaders(true);
		attributeImporter.setUseColumnHeadersForAttributeNames(true);
		attributeImporter.setCreateNewNodes(false);
		attributeImporter.setUseNodeIdColumn(true);
		attributeImporter.setNodeIdColumn(0);
		try {
			attributeImporter.importAttributes(new File(attributeFilename), IPropertyIdentity.Type.CATEGORY_TEXT, nodeset);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A node is removed when any of its values for the attribute equals any listed value, ignoring
	 * case. For example, Nationality values "Iraqi" and "British" match "british". The break
	 * leaves only the inner loop, but toBeRemoved stays true.
	 */
	public void removeNodesWithAttributeValue(Nodeset nodeset, String attributeName, String ... values) {
		if (nodeset == null) return;
		List<OrgNode> nodesToRemove = new ArrayList<OrgNode>();
		for (OrgNode node : nodeset.getNodeList()) {
			boolean toBeRemoved = false;
			IProperty property = node.getProperty(attributeName);
			if (property != null) {
				for (String value : property.getValues()) {
					for (String anotherValue : values) {
						if (value.equalsIgnoreCase(anotherValue)) {
							toBeRemoved = true;
							break;
						}
					}
				}
			}//if
			if (toBeRemoved) {
				nodesToRemove.add(node);
			}
		}
		for (OrgNode node : nodesToRemove) {
			nodeset.removeNode(node);
		}		
	}
	/**
	 * In a square graph, source and target are the same class, so node-to-node links are the
	 * diagonal. Those links are removed before the mean is taken, so a self-link weight does not
	 * shift the threshold. Edges of 2 and 4 plus a self-link of 9 average 3 rather than 5.
	 */
	public static void dichotomize(MetaMatrix metaMatrix) {
		for (Graph graph : metaMatrix.getGraphList()) {
			if (graph.isSquare()) {
				Nodeset nodeClass = graph.getSourceNodeClass();
				for (OrgNode node : nodeClass.getNodeList()) {
					graph.removeLink(node, node);
				}
				Measures.dichotomize(graph, Measures.meanEdgeValue(graph));
			}//if			
		}//for all graphs
	}
	/**
	 * Nodesets with no graph linking them to agents are skipped and keep all their nodes.
	 */
	public void removeNodesNotConnectedToAgents(MetaMatrix metaMatrix) {
		Nodeset agentNodeset = metaMatrix.getNodesetByType(NodesetType.Agent.name());
		if (agentNodeset == null) return;
		for (Nodeset nodeClass : metaMatrix.getNodesets()) {
			List<Graph> graphList = metaMatrix.getIncidentGraphs(agentNodeset, nodeClass);
			if (graphList.isEmpty()) {
				continue;
			}
			List<OrgNode> nodesToRemove = new ArrayList<OrgNode>();
			// Identity comparison detects the agent-to-agent case, which uses neighbor counts
			// instead of a single graph.
			if (agentNodeset == nodeClass) {
				for (OrgNode node : nodeClass.getNodeList()) {
					// Agents flagged by the imported Critical or Actors of interest attributes are
					// kept even when isolated.
					if (isCritical(node) || isActorsOfInterest(node)) {
						continue;
					}
					//count the number of agent-to-agent edges which is just the neighbor count
					if (node.getNeighborNodes().size() == 0) {	//no neighbors or edges
						nodesToRemove.add(node);
					}
				}//for
			} else {
				// Only the first incident graph is checked, so a node linked to agents only
				// through another graph in the list is still removed.
				Graph graph = graphList.get(0);
				for (OrgNode node : nodeClass.getNodeList()) {
					// Adds incoming neighbors to outgoing edges; zero means the node has no link
					// in either direction in this graph.
					int count = graph.getIncomingNeighbors(node).size() + graph.getOutgoingEdgeCount(node);
					if (count == 0) {
						nodesToRemove.add(node);
					}
				}//for
			}//else			
			for (OrgNode node : nodesToRemove) {
				nodeClass.removeNode(node);
			}
		}//for		
	}
	/**
	 * Any exception ends the whole loop and is only printed, so files after the failing one are
	 * not written.
	 */
	public void run() {
		try {
			for (File file : this.files) {
				System.out.println("Processing: " + file.getName());
				// Every CSV list below is resolved relative to this one directory.
				final String csvFilesLoc = CSV_FILES_DIRECTORY;
				//read in the DyNetML file
				MetaMatrix metaMatrix = load(file.getAbsolutePath());
				// Event notification is turned off before the long series of bulk edits that
				// follows.
				metaMatrix.setEnableEvents(false);

				//remove all properties of the meta-network
				removeAllProperties(metaMatrix);

				//move the nodes listed in snarc_move_list.csv to their target node classes
				moveNodes(metaMatrix, csvFilesLoc + "snarc_move_list.csv");

				//remove Role nodesets 
				removeAllNodesetsOfType(metaMatrix, NodesetType.Role);

				//remove Action nodesets 
				removeAllNodesetsOfType(metaMatrix, NodesetType.Action);

				//for all location nodes, remove all node level attributes except
				//for the 4-digit code and timezone.
				//This means remove frequency, attribute, relative_frequency-within_text, gram_type, and number_of_texts.
				//All other nodesets lose all their attributes.
				for (Nodeset nodeClass : metaMatrix.getNodesets()) {
					// Location nodesets lose only these five attributes; every other nodeset loses
					// all attribute definitions, including any "type" present on load.
					if (nodeClass.getNodesetType() == NodesetType.Location) {
						removeNodeProperties(nodeClass, "frequency", "attribute", "relative_frequency-within_text", "gram_type", "number_of_texts");
					} else {
						removeAllNodeProperties(nodeClass);
					}
				}

				// Merging is requested before any agent or organization deletions.
				applyMergelist(metaMatrix, csvFilesLoc + "snarc_merge.csv");

				//for agents:
				Nodeset agentNodeset = metaMatrix.getNodeset("agent");

				//remove the nodes listed in snarc_delete.csv
				applyDeleteList(agentNodeset, csvFilesLoc + "snarc_delete.csv"); 

				//apply snarc_agent_deadlist.csv
				applyDatedDeleteList(agentNodeset, csvFilesLoc + "snarc_agent_deadlist.csv");

				//import snarc_agent_attribute_actors_of_interest
				importAttributes(agentNodeset, csvFilesLoc + "snarc_agent_attribute_actors_of_interest.csv");

				//import snarc_agent_attribute_critical
				importAttributes(agentNodeset, csvFilesLoc + "snarc_agent_attribute_critical.csv");

				//import snarc_agent_attribute_face_image.csv
				importAttributes(agentNodeset, csvFilesLoc + "snarc_agent_attribute_face_image.csv");

				//import snarc_agent_attribute_nationality
				importAttributes(agentNodeset, csvFilesLoc + "snarc_agent_attribute_nationality.csv");

				//import snarc_attribute_type 
				importAttributes(agentNodeset, csvFilesLoc + "snarc_attribute_type.csv");

				//for organizations:
				Nodeset orgNodeset = metaMatrix.getNodeset("organization");

				//apply snarc_delete.csv
				applyDeleteList(orgNodeset, csvFilesLoc + "snarc_delete.csv");

				//Import attribute type
				importAttributes(orgNodeset, csvFilesLoc + "snarc_attribute_type.csv");

				//remove generic nodes (retain only specific nodes)
				retainOnlySpeficicNodes(agentNodeset);
				// Organizations without an imported "type" of specific are dropped here as well.
				retainOnlySpeficicNodes(orgNodeset);

				// Assigned only after the agent filtering, from the "location" nodeset.
				Nodeset locationNodeset;
				//remove all the agents with any of the listed nationalities
				removeNodesWithAttributeValue(agentNodeset, "Nationality", 
						"australian", "austrian", "bahamas", "belgian", "bermudan", "british", 
						"bulgarian", "canadian", "czechoslovakian", "cyprian", "danish", "dutch", 
						"estonian", "finnish", "flemish", "french", "german", "greek", "guam", 
						"hungarian", "iberian", "icelandic", "irish", "italian", "lithuanian", 
						"luxembourgian", "mexican", "new zealander", "norwegian", "polish", 
						"portugese", "romanian", "scottish", "swedish", "swiss", "usa", "vienese", 
						"spanish", "japanese", "roman", "indian", "russian", "ukrainian", "slovakian", 
						"singaporean", "thai", "argentinian", "brazilian", "aruban", "antiguan", 
						"babados", "barbados", "belarusian", "berninesean", "burmese", "chilean", 
						"dominican", "georgian", "grenadian", "guatamalean", "haitian", "honduran", 
						"jamaican", "laos", "maltese", "marshallese", "monacoan", "palauan", 
						"panamenian", "peruvian", "saint lucian", "seychellean", "sierra leone", 
						"solomon", "south korean", "sri lankan", "taiwanese", "tanzanian", "tuvaluan", 
						"uruguan", "vanuatuan", "venezuelean", "yugoslavian"
				);

				//remove the locations in any of the listed timezones
				locationNodeset = metaMatrix.getNodeset("location");
				// Timezone values are compared ignoring case; locations without a Timezone
				// attribute are kept.
				removeNodesWithAttributeValue(locationNodeset, "Timezone",
						"America/Anchorage", "America/Aruba", "America/Boise",
						"America/Cayenne", "America/Chicago", "America/Dawson_Creek",
						"America/Denver", "America/Detroit", "America/Indiana/Indianapolis",
						"America/Indiana/Vincennes", "America/Juneau", "America/Kentucky/Louisville",
						"America/Los_Angeles", "America/New_York", "America/North_Dakota/New_Salem",
						"America/Phoenix", "America/Vancouver", "Europe/London");

				//remove diagonals and dichotomize all square graphs at their mean edge value
				dichotomize(metaMatrix);

				//apply reduced form 
				createReducedForm(metaMatrix);

				//remove nodes without links to agents; critical agents and actors of interest are kept
				removeNodesNotConnectedToAgents(metaMatrix);

				//remove the nodesets that are now empty
				removeEmptyNodesets(metaMatrix);

				//write out the meta-matrix under the input file's name
				String outputFilename = this.outputDirectory + file.getName();
				// The output has the same file name as the input, so a file already in the output
				// directory with that name is replaced.
				metaMatrix.writeToFile(new File(outputFilename));
			}//for
		} catch(Exception e) {
			// Only the exception's text is printed; run returns normally, so main goes on to
			// createDynamicFiles.
			System.out.println(e);
		}
	}//run
	/**
	 * Rows give a node id and an optional "yyyy-MM" date. Every matched node is marked Dead=yes
	 * but removed only when the network's date is not before that date. A network dated 2005-06-15
	 * and a row of 2005-03, parsed as 1 March 2005, removes the node; a row of 2006-01 leaves it
	 * marked. Unknown ids are ignored.
	 */
	private void applyDatedDeleteList(Nodeset nodeset, String filename) throws IOException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
		
		InputStream inStream = new FileInputStream(filename);
		Reader reader = new UnicodeReader(inStream, "UTF-8");
	    CSVReader csvReader = new CSVReader(reader);
        String [] nextLine;
        // The first row is a header and is skipped.
        nextLine = csvReader.readNext();	//read the header
        while ((nextLine = csvReader.readNext()) != null) {
        	Date timestamp = null;
        	String nodeId = nextLine[0];
        	// A missing or empty date column leaves timestamp null, so the node is only marked.
        	if (nextLine.length > 1 && !nextLine[1].isEmpty()) {
        		try {
        			timestamp = dateFormat.parse(nextLine[1]);
        		} catch (Exception e) {
        			// An unparseable date is printed and treated like a missing one.
        			System.out.println(e);
        		}
        	}//if
        	OrgNode node = nodeset.getNode(nodeId);
        	if (node != null) {
        		node.addProperty("Dead", IPropertyIdentity.Type.CATEGORY_TEXT.getTagName(), "yes");
        		if (timestamp != null) {
        			if (!nodeset.getMetaMatrix().getDate().before(timestamp)) {
        				//its already dead, remove it
        				nodeset.removeNode(node);
        			}        			
        		}//if
        	}//if
        }//while
	}
	/**
	 * Rows are source class id, node id and target class id; rows with fewer than three cells are
	 * skipped, and a header row finds no node. The target class is created when absent, with the
	 * id also used as its name. Each graph incident with the source class is mapped to new graph
	 * ids. Moving from "agent" to "organization" maps "agent x location" to "location x
	 * organization", with "organization x organization" as the unimodal id.
	 */
	public static void moveNodes(MetaMatrix metaMatrix, String filename) throws IOException {
		InputStream inStream = new FileInputStream(filename);
		Reader reader = new UnicodeReader(inStream, "UTF-8");
	    CSVReader csvReader = new CSVReader(reader);
        String [] nextLine;
        while ((nextLine = csvReader.readNext()) != null) {
        	if (nextLine.length >= 3) {
        		String sourceClassId = nextLine[0];
        		String nodeId = nextLine[1];
        		String targetClassId = nextLine[2];
        		OrgNode node = metaMatrix.getNode(nodeId, sourceClassId);
        		if (node != null) {
        			// MoveNodes takes a list, so each row's single node is wrapped in one.
        			List<OrgNode>nodes = new ArrayList<OrgNode>();
        			nodes.add(node);
        			Nodeset sourceNodeClass = node.getContainer();
        			Nodeset targetNodeClass = metaMatrix.getOrCreateNodeClass(targetClassId, targetClassId);
        			
        			try {
						MoveNodes moveNodes = new MoveNodes(nodes, targetNodeClass);
						List<Graph> graphs = metaMatrix.getIncidentGraphs(sourceNodeClass);
						for (Graph graph : graphs) {
							MoveNodes.TargetGraphIds targetGraphIds = new MoveNodes.TargetGraphIds(); 
							targetGraphIds.unimodalId = targetClassId + " x " + targetClassId;
							String secondaryClassId;
							// The other side of the graph gives the secondary class; in a square
							// graph both sides are the source class, so the secondary is the
							// source class itself.
							if (graph.getSourceNodeClass() == sourceNodeClass) {
								secondaryClassId = graph.getTargetNodeClass().getId();
							} else {
								secondaryClassId = graph.getSourceNodeClass().getId();
							}
							String bimodalGraphId = secondaryClassId + " x " + targetClassId;
							targetGraphIds.sourceMovedGraphIds = new MoveNodes.BimodalTargetGraphIds(secondaryClassId, targetClassId, bimodalGraphId);
							// Source-side and target-side moved graphs get identical ids.
							targetGraphIds.targetMovedGraphIds = new MoveNodes.BimodalTargetGraphIds(secondaryClassId, targetClassId, bimodalGraphId);
							moveNodes.addGraphEntry(graph, targetGraphIds);
						}
						moveNodes.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}        			
        		}
        	}
        }
	}
	
	/**
	 * Unions every network in the directory with default parameters; an error result becomes an
	 * exception carrying its message. The union is then renamed, dichotomized and written.
	 */
	public static void createUnionFile(String directory, String outputFile) throws Exception {
    	
    	System.out.println("Creating union...");
    	UnionAlgorithms.UnionResult result = UnionAlgorithms.computeUnionDirectory(directory, new UnionAlgorithms.UnionParameters(), null);
		
    	if (result.isError()) {
			throw new Exception("Could not compute the union of the semantic networks in the directory: " + directory + "\n" + result.errorMessage);
		}
		result.metaMatrix.setId("SNARC Union");
    	dichotomize(result.metaMatrix);
    	
    	System.out.println("Saving union...");
		MetaMatrixWriter.toDynetML(result.metaMatrix, new File(outputFile));
    	// The reference to the union is cleared after writing.
    	result.metaMatrix = null;
	}
	
    /**
     * Each file becomes a keyframe in three dynamic networks: the whole network, a copy holding
     * only "agent x agent", and a copy holding only "agent x location". A network lacking a graph
     * adds no keyframe to that graph's dynamic network. All three files are written after the
     * loop.
     */
    public static void createDynamicFiles(String directory, String outputDirectory) throws Exception {
    	
    	String outputFilename = outputDirectory + "snarc_dynamic.xml";
    	String outputFilenameAgentAgent = outputDirectory + "snarc_dynamic_agent_agent.xml";
    	String outputFilenameAgentLocation= outputDirectory + "snarc_dynamic_agent_location.xml";
    	
    	DynamicMetaNetwork dynamicMatrix = new DynamicMetaNetwork("SNARC Dynamic");
    	dynamicMatrix.setMetaMatrixEmulation(false);

    	DynamicMetaNetwork dynamicMatrixAgentAgent = new DynamicMetaNetwork("SNARC Agent x Agent");
    	dynamicMatrixAgentAgent.setMetaMatrixEmulation(false);

    	DynamicMetaNetwork dynamicMatrixAgentLocation = new DynamicMetaNetwork("SNARC Agent x Location");
    	dynamicMatrixAgentLocation.setMetaMatrixEmulation(false);
    	
		// Four or more M letters select the full month name, so a network dated in June 2005 gets
		// the keyframe id "2005 June".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMMMMMMM");
		System.out.println("Creating dynamic meta-networks...");
		// File.listFiles guarantees no order, so keyframes are added in whatever order the listing
		// returns.
		for (File file : new File(directory).listFiles()) {
			System.out.println("Processing keyframe: " + file.getName());
			MetaMatrix metaMatrix = MetaMatrixFactory.readFile(file.getAbsolutePath());
			metaMatrix.setId(dateFormat.format(metaMatrix.getDate()));
			dynamicMatrix.addKeyframe(metaMatrix);
			
			//for the agent-agent matrix
			Graph graph = metaMatrix.getGraph("agent x agent");
			// In the agent-only copy, agents with no neighbors are removed after it is added as a
			// keyframe.
			if (graph != null) {
				MetaMatrix newMetaMatrix = metaMatrix.getDeepCopy(graph); 
				dynamicMatrixAgentAgent.addKeyframe(newMetaMatrix);	
				
				//remove all the nodes that are not connected in this meta-matrix
				Nodeset nodeset = newMetaMatrix.getNodeset(0);
				List<OrgNode> nodesForRemoval = new ArrayList<OrgNode>();
				for (OrgNode node : nodeset.getNodeList()) {
					if (node.getNeighborNodes().isEmpty()) {
						nodesForRemoval.add(node);
					}
				}//for
				for (OrgNode node : nodesForRemoval) {
					nodeset.removeNode(node);
				}
			}//if
			
			//for the agent-location matrix
			Graph graph2 = metaMatrix.getGraph("agent x location");
			if (graph2 != null) {
				MetaMatrix newMetaMatrix2 = metaMatrix.getDeepCopy(graph2); 
				dynamicMatrixAgentLocation.addKeyframe(newMetaMatrix2);	
			}//if

		}//for the directory
		
    	System.out.println("Saving dynamic meta-networks...");
    	DynamicMetaMatrixWriter.toDynetML(dynamicMatrix, new File(outputFilename));
    	DynamicMetaMatrixWriter.toDynetML(dynamicMatrixAgentAgent, new File(outputFilenameAgentAgent));
    	DynamicMetaMatrixWriter.toDynetML(dynamicMatrixAgentLocation, new File(outputFilenameAgentLocation));
    }

	/**
	 * Processed files are written to one fixed directory and read back from it by
	 * createDynamicFiles, which writes the dynamic networks to a second one; createUnionFile is
	 * not called here.
	 */
	public static void main(String[] args) {
		try {
			final String AUTOMAP_FILES_DIRECTORY = "d:/snarc/automap_files/";
			
			final String PROCESSED_FILES_DIRECTORY = "d:/snarc/processed_files/";
			final String RESULT_FILES_DIRECTORY = "d:/snarc/result_files/";
			
			File[] files = new File(AUTOMAP_FILES_DIRECTORY).listFiles();
			SnarcConverter generator = new SnarcConverter(files, PROCESSED_FILES_DIRECTORY);

			generator.run();
			createDynamicFiles(PROCESSED_FILES_DIRECTORY, RESULT_FILES_DIRECTORY);			
			System.out.println("Completed.");
		} catch (Exception e) {
			System.out.println(e);
		}

	}

}
