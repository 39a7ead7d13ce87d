/*
 * Indexes the nodesets and nodes of a MetaMatrix, then builds an IntelligenceReport for it. Both
 * constructors store their arguments, create the six ID vectors, call makeNodeSetList and only
 * then makeIntelReport. makeNodeSetList puts one display name per nodeset after a placeholder at
 * index 0 and records where six standard ids sit. Through addNodes it appends every node's id and
 * title to the parallel arrays that the title and id lookups scan. The other helpers query mat
 * directly.
 */
package edu.cmu.casos.neartermanalysis.core.datastructure.strategy;

import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Collects the nodesets and nodes of a MetaMatrix and builds the
 * intelligence report for it.
 */
public class ReadDynetML {

	final public static int MAX_KEY_ACTOR = 99999;


	/* IDs, in String, are here and store in specifiedType_ID[].
	 * TitleNames are getTitlefromID(...) method.
	 */
	public Vector specifiedType_ID[] = new Vector[6];
	/**
	 * Entries stay 0 for types absent from the matrix, which points at the "Not exist"
	 * placeholder.
	 */
	public int[] specifiedType_Idx = new int[6];	// position in listNodeSet_Str of each of the 6 types
	//All node are here, as ID (unmodifed one), and title in lists. this is maped.
	public String nodeID[];
	/**
	 * Parallel to nodeID: nodeTitle[i] is the title of nodeID[i], or the id itself when the title
	 * is null or empty.
	 */
	public String nodeTitle[];
	/**
	 * Codes are 1-based; specifiedType_Idx and specifiedType_ID use code minus one, so TASK (4)
	 * uses slot 3.
	 */
	static final public int AGENT = 1;
	static final public int KNOWLEDGE = 2;
	static final public int RESOURCE = 3;
	static final public int TASK = 4;
	static final public int EVENT = 5;
	static final public int ORGANIZATION = 6;
	
	public String intel_report;
	public File inputFile;
	public File outputFile;
	
	// number of key actors
	public int numKeyActor;
	// node sets as Strings, "Not exist" at index 0
	public String[] listNodeSet_Str;
	// node sets as node objects, null at index 0
	public Node[] listNodeSet_Node;

	public IntelligenceReport intel; /*( built from the input metamatrix )*/

	
	/**
	 * The vectors must exist and nodeID/nodeTitle must start empty before makeNodeSetList, because
	 * addNodes appends to them; generatedOutputFile stays null here.
	 */
	public ReadDynetML(MetaMatrix mat, String filename, File inputFile, File outputFile, int numKeyActor, OraConstructBasic ext) throws Exception  {
		this.mat = mat;
		this.name = filename;
		this.mainProcess = ext;

		this.inputFile = inputFile;
		this.outputFile = outputFile;
		this.numKeyActor = numKeyActor;

		this.nodeID = new String[0];
		this.nodeTitle = new String[0];

		for (int i = 0; i < specifiedType_ID.length; i++){
			specifiedType_ID[i] = new Vector();
		}

		makeNodeSetList();

		intel = makeIntelReport();
	}

	public MetaMatrix mat;
	public String inputFileName;
	public File generatedOutputFile;
	public String name;
	public OraConstructBasic mainProcess;
	
	/**
	 * Same steps as the other constructor, but also keeps generatedOutputFile.
	 */
	public ReadDynetML(MetaMatrix mat, String filename, File inputFile, File outputFile, File generatedOutputFile, int numKeyActor, OraConstructBasic ext) throws Exception {

		this.mat = mat;
		this.name = filename;
		this.mainProcess = ext;
		
		this.inputFile = inputFile;
		this.outputFile = outputFile;
		this.generatedOutputFile = generatedOutputFile;
		this.numKeyActor = numKeyActor;

		this.nodeID = new String[0];
		this.nodeTitle = new String[0]; 

		for (int i = 0; i < specifiedType_ID.length; i++){
			specifiedType_ID[i] = new Vector();
		}

		makeNodeSetList();

		intel = makeIntelReport();
	}

	public IntelligenceReport makeIntelReport() {
		return new IntelligenceReport(mat);
	}
	

	/**
	 * @param nodeType
	 * @return all nodes of the nodesets named in nodeType.
	 */
	public OrgNode[] getNodesFromNodeset(String[] nodeType) {
		// Two passes: the first sums sizes to allocate the array, and the second copies nodes in
		// the order of nodeType. Names with no nodeset are skipped in both. For example,
		// {"agent","task"} with 3 agents and 2 tasks gives 5 nodes, agents first.
		int sum = 0;

		for (int i = 0; i < nodeType.length; i++) {
			if (mat.getNodeset(nodeType[i]) == null)
				continue;
			sum += mat.getNodeset(nodeType[i]).size();
		}

		OrgNode[] r = new OrgNode[sum];
		int count = 0;
		for (int i = 0; i < nodeType.length; i++) {
			if (mat.getNodeset(nodeType[i]) == null)
				continue;
			for (int ii=0; ii<mat.getNodeset(nodeType[i]).size(); ii++) {
				r[count] = mat.getNodeset(nodeType[i]).getNode(ii);
				count++;
			}
		}

		return r;	
	}

	
	/**
	 * True only when beliefs are enabled, a "belief" nodeset exists, at least one graph links
	 * belief and knowledge in either direction, and at least one links belief and agent in either
	 * direction.
	 */
	public boolean isThereBelief ()
	{
		/* Check if there is "belief." */
		if (false == mainProcess.use_beliefs().booleanValue()) return false;
		if (null == mat.getNodeset("belief")) return false;
		if ((0 == mat.getIncidentGraphs(mat.getNodeset("belief"), mat.getNodeset("knowledge")).size())
				&& (0 == mat.getIncidentGraphs(mat.getNodeset("knowledge"), mat.getNodeset("belief")).size()) )
		{
			return false;
		}

		if ((0 == mat.getIncidentGraphs(mat.getNodeset("belief"), mat.getNodeset("agent")).size())
				&& (0 == mat.getIncidentGraphs(mat.getNodeset("agent"), mat.getNodeset("belief")).size()) )
		{
			return false;
		}

		return true;
	}
	
	public void makeNodeSetList() throws Exception {
		// Index 0 holds the placeholder, so the arrays are one longer than the nodeset count and
		// the k-th nodeset lands at index k.
		int max_nodeListSize = mat.getNodesetCount();
		int count=1;

		listNodeSet_Str = new String[max_nodeListSize+1];
		listNodeSet_Node = new Node[max_nodeListSize+1];

		listNodeSet_Str[0] = "Not exist";
		listNodeSet_Node[0] = null;

		for (Iterator<Nodeset> iter = mat.getNodesets().iterator(); iter.hasNext();) {
			Nodeset nodeset = iter.next();
			String id = nodeset.getId();
			String type = nodeset.getType();
			int setFlag = 0;

			// The display name prefers the type and falls back to the id when the type is null or
			// empty.
			if ((type != null) && !type.equalsIgnoreCase("")) {
				listNodeSet_Str[count] = type;
			} else {
				listNodeSet_Str[count] = id;
			}

			setFlag = 0;
			// Ids match ignoring case; if two nodesets match the same standard id, the later
			// position overwrites the earlier one.
			if (id.equalsIgnoreCase("agent")) {
				setFlag = ReadDynetML.AGENT;	specifiedType_Idx[setFlag-1] = count;
			}
			if (id.equalsIgnoreCase("knowledge")) {
				setFlag = ReadDynetML.KNOWLEDGE;  specifiedType_Idx[setFlag-1] = count;
			}
			if (id.equalsIgnoreCase("resource")) {
				setFlag = ReadDynetML.RESOURCE;  specifiedType_Idx[setFlag-1] = count;
			}
			if (id.equalsIgnoreCase("task")) {
				setFlag = ReadDynetML.TASK;  specifiedType_Idx[setFlag-1] = count;
			}
			if (id.equalsIgnoreCase("event")) {
				setFlag = ReadDynetML.EVENT;  specifiedType_Idx[setFlag-1] = count;
			}
			if (id.equalsIgnoreCase("organization")) {
				setFlag = ReadDynetML.ORGANIZATION;  specifiedType_Idx[setFlag-1] = count;
			}
			// other nodesets go into the first (agent) slot
			addNodes (nodeset, setFlag > 0 ? setFlag - 1 : 0 /* index into specifiedType_ID */);
			// count advances for every nodeset, standard or not, so positions follow iteration
			// order.
			count++;
		}
	}


	/**
	 * Grows both arrays by copying into new ones sized old length plus the nodeset's size, then
	 * writes new nodes from the old length onward. With 3 existing and 2 new nodes, the new ones
	 * land at 3 and 4. Each id also goes into specifiedType_ID[typeIndex], and ids repeated across
	 * nodesets are kept as separate entries.
	 */
	private void addNodes(Nodeset nodeset, int typeIndex) {
		List List = IteratorUtils.toList(nodeset.getNodes());
		/* Make orgNode list. */
		String[] nodeIDX = new String[List.size()+this.nodeID.length];
		String[] nodeTitleX = new String[List.size()+this.nodeTitle.length];

		for (int i=0; i<this.nodeID.length; i++) {
			nodeIDX[i] = this.nodeID[i];
			nodeTitleX[i] = this.nodeTitle[i];
		}
		for (int i=0; i<List.size(); i++) {
			specifiedType_ID[typeIndex].add( ((OrgNode) List.get(i)).getId() );
			nodeIDX[i+this.nodeID.length] = ((OrgNode) List.get(i)).getId();
			nodeTitleX[i+this.nodeID.length] = ((OrgNode) List.get(i)).getTitle();
			// A missing title becomes the id, so each slot has a usable title.
			if (nodeTitleX[i+this.nodeID.length] == null || nodeTitleX[i+this.nodeID.length].equals (""))
				nodeTitleX[i+this.nodeID.length] = nodeIDX[i+this.nodeID.length]; 
		}
		this.nodeID = nodeIDX;
		this.nodeTitle = nodeTitleX;
	}

	/**
	 * Linear scan with exact, case-sensitive matching that returns the id of the first matching
	 * title; titles need not be unique, so later matches are never returned. Returns null when
	 * none match.
	 */
	public String getIDfromTitle(String title)	{
		for (int i=0; i<nodeTitle.length; i++)
			if (nodeTitle[i].equals(title)) return nodeID[i];
		return null;
	}


	/**
	 * Reverse of getIDfromTitle: returns the title of the first entry with this id, or null if
	 * there is none.
	 */
	public String getTitlefromID(String ID)	{
		for (int i=0; i<nodeID.length; i++)
			if (nodeID[i].equals(ID)) return nodeTitle[i];
		return null;
	}
}
