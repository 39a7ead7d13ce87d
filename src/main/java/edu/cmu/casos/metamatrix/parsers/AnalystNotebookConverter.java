package edu.cmu.casos.metamatrix.parsers;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Builds a MetaMatrix from two CSV files, entities and then links; column positions are set before
 * parse.
 */
public class AnalystNotebookConverter {

	/**
	 * Node class used when no type column is set or a row's type cell is empty.
	 */
	private static final String DEFAULT_NODESET_ID = "Not Specified";
	private MetaMatrix output = new MetaMatrix("Analyst Notebook");
	/**
	 * Maps identity to node; links find nodes only through this map, so identities should be
	 * unique across all types.
	 */
	private Map<String, OrgNode> nodeMap = new HashMap<String, OrgNode>();
	
	// Node Indices
	private Integer nodeIdentityIndex;
	private Integer nodeLabelIndex;
	private Integer nodeTypeIndex;
	
	// Link Indices
	private Integer linkSourceIndex;
	private Integer linkTargetIndex;
	private Integer linkWeightIndex;
	private Integer linkTypeIndex;
	
	public void setMetaMatrix(MetaMatrix targetMetaMatrix) {
		output = targetMetaMatrix;
	}
	
	/**
	 * Entities must be read before links, because links resolve nodes through nodeMap.
	 */
	public MetaMatrix parse(String entityFilename, String linkFilename) throws Exception {
		validateParameters();
		parseEntities(entityFilename);
		parseLinks(linkFilename);
		return output;
	}
	
	public MetaMatrix getMetaMatrix() { return output; }
	
	/**
	 * Validates that the necessary parameters 
	 * have been set.
	 * @throws Exception
	 */
	public void validateParameters() throws Exception {
		if (nodeIdentityIndex == null)
			throw new Exception("Please specify a column for the Entity Identity");
		if (linkSourceIndex == null)
			throw new Exception("Please specify a column for the Link Source");
		if (linkTargetIndex == null)
			throw new Exception("Please specify a column for the Link Target");
	}
	
	/**
	 * Parses the entity input file and adds
	 * its nodes to the MetaMatrix.
	 * @param csvFileName
	 * @throws Exception
	 */
	private void parseEntities(String csvFileName) throws Exception{		 
		// Each file is read as UTF-8 with comma separators, and its first row is always taken as a
		// header.
		UnicodeReader uniReader = new UnicodeReader(new FileInputStream(csvFileName), "UTF-8");
        CSVReader reader = new CSVReader(uniReader, ',');
        String[] nextLine;
        // Cleared so nodes from an earlier parse cannot satisfy links in this one.
        nodeMap.clear();
	        
	    // Skip the first line, which contains header names
	    reader.readNext();
	    
	    // Read all of the data from the CSV file
	    for (nextLine = reader.readNext(); nextLine != null; nextLine = reader.readNext()){
        	
        	// Since the CSV format splits based on comma, a blank
        	// line comes back as a single empty field.
        	if (nextLine.length > 0 && !(nextLine.length == 1 && nextLine[0].isEmpty())) {
            	// Gets the node information
            	String nodesetId = getNodesetId(nextLine);
            	// The node type serves as both id and type of its node class.
            	Nodeset nodeset = output.getOrCreateNodeClass(nodesetId, nodesetId);
            	OrgNode node = getOrCreateNode(nodeset, nextLine[getNodeIdentityIndex()].trim());
            	// Rows with a blank identity give a null node and are skipped.
            	if (node != null) {
	            	// Node Label is optional
            		if (getNodeLabelIndex() != null)
            			node.setTitle(nextLine[getNodeLabelIndex()].trim());
            		
            		// A later row with the same identity replaces the earlier map entry, even
            		// across types.
            		nodeMap.put(node.getId(), node);
            	}
            }
        }
	    
	    reader.close();
	}
	
	
	private String getNodesetId(String[] nextLine) {
		String nodesetId = null;
		// Nodeset is derived based on Entity Type
    	if (getNodeTypeIndex() == null)
    		nodesetId = DEFAULT_NODESET_ID;
    	else
    		nodesetId = nextLine[getNodeTypeIndex()].trim();
    	if (nodesetId.isEmpty()) nodesetId = DEFAULT_NODESET_ID;
    	
    	return nodesetId;
	}
	
	/**
	 * Reuses a node already in the node class, so repeated rows update one node.
	 */
	private OrgNode getOrCreateNode(Nodeset nodeset, String identity) {
		if ((identity == null) || (identity.isEmpty())) return null;
		OrgNode node = nodeset.getNode(identity);
		if (node == null)
			node = nodeset.createNode(identity);
		
		return node;
	}
	
	
	/**
	 * Parses the link input file and adds
	 * its links to the MetaMatrix.
	 * @param csvFileName
	 * @throws Exception
	 */
	private void parseLinks(String csvFileName) throws Exception{		 
		UnicodeReader uniReader = new UnicodeReader(new FileInputStream(csvFileName), "UTF-8");
        CSVReader reader = new CSVReader(uniReader, ',');
        String[] nextLine;
	        
	    // Skip the first line, which contains header names
	    reader.readNext();
	    
	    // Read all of the data from the CSV file
	    for (nextLine = reader.readNext(); nextLine != null; nextLine = reader.readNext()){
        	// Since the CSV format splits based on comma, a blank
        	// line comes back as a single empty field.
        	if (nextLine.length > 0 && !(nextLine.length == 1 && nextLine[0].isEmpty())) {
            	// Gets the link information
            	OrgNode sourceNode = nodeMap.get(nextLine[getLinkSourceIndex()].trim());
            	OrgNode targetNode = nodeMap.get(nextLine[getLinkTargetIndex()].trim());
            	// Links referring to nodes not found in the entity file are skipped.
            	if ((sourceNode != null) && (targetNode != null)) {
            		String networkId = getNetworkId(nextLine, sourceNode, targetNode);
            		Graph network = output.getOrCreateNetwork(networkId, sourceNode.getContainer(), targetNode.getContainer());

            		incrementEdge(network, sourceNode, targetNode, getEdgeWeight(nextLine));
	            }
            }
        }
	    
	    reader.close();
	}
	
	/**
	 * Weight defaults to 1 when the column is unset or the cell is blank; text that is not a
	 * number throws NumberFormatException.
	 */
	private float getEdgeWeight(String[] nextLine) {
		float weight = 1f;
		// Weight is optional
		if ((getLinkWeightIndex() != null) && (!nextLine[getLinkWeightIndex()].trim().isEmpty())){
			String weightString = nextLine[getLinkWeightIndex()];
			weight = Float.parseFloat(weightString);
		}
		
		return weight;
	}

	/**
	 * Network id is "source x target" plus the link type, so "Person x Place" with type "visit"
	 * gives "Person x Place visit".
	 */
	private String getNetworkId(String[] nextLine, OrgNode sourceNode, OrgNode targetNode) {
		// Network name is optional
		String networkId = null;
		if (getLinkTypeIndex() == null)
			networkId = getDefaultNetworkId(sourceNode, targetNode); 
		else
			networkId = getDefaultNetworkId(sourceNode, targetNode) + " " + nextLine[getLinkTypeIndex()].trim();
		
		// With a type column the id is never empty, so this fallback never changes the result.
		if (networkId.isEmpty())
			networkId = getDefaultNetworkId(sourceNode, targetNode);
		
		return networkId;
	}

	private String getDefaultNetworkId(OrgNode sourceNode, OrgNode targetNode) {
		return sourceNode.getContainer().getId() + " x " + targetNode.getContainer().getId();
	}

	/**
	 * Repeated links add their weights; two rows of weight 1 and 2.5 give one edge of 3.5.
	 */
	private void incrementEdge(Graph network, OrgNode sourceNode, OrgNode targetNode, float weight) {
    	Edge link = network.getLink(sourceNode, targetNode);
    	
    	if (link == null)
    		 network.createEdge(sourceNode, targetNode, weight);
    	else
    		link.setValue(link.getValue() + weight);
	}
	
	// *****************************************************
	// Main Program Used for Testing
	// *****************************************************
	public static void main(String[] args) throws IOException, SAXException {		

		AnalystNotebookConverter parser = new AnalystNotebookConverter();
		
		try{
			parser.setNodeIdentityIndex(2);
			parser.setNodeLabelIndex(1);
			parser.setNodeTypeIndex(3);
			parser.setLinkSourceIndex(2);
			parser.setLinkTargetIndex(4);
			parser.setLinkWeightIndex(9);
			parser.setLinkTypeIndex(0);
			MetaMatrix metaMatrix = parser.parse("d:/sampledata/entities.csv", "d:/sampledata/links.csv");
			MetaMatrixWriter.toDynetML(metaMatrix, new File("d:/sampledata/results.xml"));
			System.out.println("Completed.");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public Integer getNodeIdentityIndex() {
		return nodeIdentityIndex;
	}

	public void setNodeIdentityIndex(Integer nodeIdentityIndex) {
		this.nodeIdentityIndex = nodeIdentityIndex;
	}

	public Integer getNodeLabelIndex() {
		return nodeLabelIndex;
	}

	public void setNodeLabelIndex(Integer nodeLabelIndex) {
		this.nodeLabelIndex = nodeLabelIndex;
	}

	public Integer getNodeTypeIndex() {
		return nodeTypeIndex;
	}

	public void setNodeTypeIndex(Integer nodeTypeIndex) {
		this.nodeTypeIndex = nodeTypeIndex;
	}

	public Integer getLinkSourceIndex() {
		return linkSourceIndex;
	}

	public void setLinkSourceIndex(Integer linkSourceIndex) {
		this.linkSourceIndex = linkSourceIndex;
	}

	public Integer getLinkTargetIndex() {
		return linkTargetIndex;
	}

	public void setLinkTargetIndex(Integer linkTargetIndex) {
		this.linkTargetIndex = linkTargetIndex;
	}

	public Integer getLinkWeightIndex() {
		return linkWeightIndex;
	}

	public void setLinkWeightIndex(Integer linkWeightIndex) {
		this.linkWeightIndex = linkWeightIndex;
	}

	public Integer getLinkTypeIndex() {
		return linkTypeIndex;
	}

	public void setLinkTypeIndex(Integer linkTypeIndex) {
		this.linkTypeIndex = linkTypeIndex;
	}

}
