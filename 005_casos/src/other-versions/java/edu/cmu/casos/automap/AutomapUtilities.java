/*
 * Static helpers for meta-networks that hold a "concept" nodeset next to other nodesets: they read
 * and write a per-node "Node Type" category property holding a meta type, bring a meta-matrix into
 * reduced form and test for it, find node ids that clash ignoring case, and remove or move concept
 * nodes. AutomapNodes takes one snapshot of a matrix's concept nodeset and the lower-cased ids on
 * each side, and both isAutomapMetaMatrix and removeClassifiedConcepts read that snapshot.
 * Duplicate detection sorts the list it is given in place. The two methods that merge nodesets
 * work out keepReducedForm from isReducedForm before merging.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.automap.AutomapConstants.MetaOntology;
import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;
import edu.cmu.casos.oradll.Algorithms;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AutomapUtilities {

	/**
	 * Stores the lower-cased enum name as the only value of "Node Type". A null node, NONE, or a
	 * node whose nodeset type fails supportsNodeType is left unchanged, and any exception is
	 * printed and swallowed.
	 */
	public static void setMetaType(OrgNode on, MetaType mt){
		if (on == null){
			return;
		}
		if (mt == MetaType.NONE){
			return;
		}
		
		NodesetType nt = on.getContainer().getNodesetType();
		if (!supportsNodeType(nt)){
			return;
		}
		
		String value = mt.name().toLowerCase();
		
		
		try{
			//get the identity
			IPropertyIdentity id = on.getPropertyIdentityContainer().getOrCreateIdentity("Node Type", Type.CATEGORY_TEXT, false);
			//get the property
			Property p = on.getProperty(id);
			//if it exists, clear it, otherwise, make a new one
			if (p == null){
				on.addProperty(id, value);
			}else{
				// Clearing first keeps the property single-valued, so getMetaType's getValue reads
				// back the value just written.
				p.clearValues();
				p.addValue(value);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return;
	}
		
	/**
	 * Reads the type back through parseByFirstLetter. It returns NONE for a null node, an
	 * unsupported nodeset type, a missing property or an exception.
	 */
	public static MetaType getMetaType(OrgNode on){
		MetaType type = MetaType.NONE;
		if (on == null){
			return type;
		}
		
		NodesetType nt = on.getContainer().getNodesetType();
		if (!supportsNodeType(nt)){
			return MetaType.NONE;
		}
		
		
		try{
			//get the identity
			IPropertyIdentity id = on.getPropertyIdentityContainer().getOrCreateIdentity("Node Type", Type.CATEGORY_TEXT, false);
			//get the property
			Property p = on.getProperty(id);
			if (p != null){
				String value = p.getValue();
				type = MetaType.parseByFirstLetter(value);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return type;
	}
	
	/**
	 * Only Agent, Organization, Location and Event nodesets carry a meta type. A null nt makes the
	 * enum switch throw NullPointerException.
	 */
	public static boolean supportsNodeType(NodesetType nt){
		boolean yep;
		switch(nt){
		case Agent:
		case Organization:
		case Location:
		case Event:
			yep = true;
			break;
		default:
			yep = false;
			break;
		}
		return yep;
	}
	
	
	public static MetaOntology getMetaOntology(Nodeset ns){
		return MetaOntology.parse(ns.getNodesetType());
	}
	
	/**
	 * Applies the type to each node in turn. NONE returns before the loop, so it never clears
	 * existing types.
	 */
	public static void setMetaType(Nodeset ns, MetaType mt){
		if (ns == null){
			return;
		}
		if (mt == MetaType.NONE){
			return;
		}
		
		for (OrgNode n : ns.getNodeList()){
			setMetaType(n, mt);
		}
	}
	
	/**
	 * Runs the default reduced-form transform, checks the concept-by-concept graph, lower-cases
	 * every nodeset id, and finally sets every graph id to the default id built from its source
	 * and target nodesets.
	 */
	public static void makeReducedForm(MetaMatrix mm) throws Exception{
		TransformParameters transformParameters = new TransformParameters();
		transformParameters.setDefaultReducedForm();
		Algorithms.transformMetaMatrix(mm, transformParameters);
		
		Nodeset c = mm.getNodeset("concept");
		if (c != null){
			List<Graph> graphs = mm.getGraphs(c, c);
			// When this throws, the transform above has already changed mm.
			if (graphs.size() > 1){
				throw new Exception("There are more multiple Concept x Concept graphs.");
			}
			if (graphs.size() == 1){
				Graph g = graphs.get(0);
				g.setId("Semantic Network");
			}
		}
		
		//use lower case nodeset id
		for (Nodeset ns : mm.getNodesets()){
			String id = ns.getId();
			id = id.toLowerCase();
			ns.setId(id);
		}
		
		//use default graph ids
		for (Graph g : mm.getGraphList()){
			String id = MetaMatrixFactory.createDefaultGraphId(g.getSourceNodeClass(), g.getTargetNodeClass());
			g.setId(id);
		}
	}
	

	/**
	 * Checks every graph and returns false on the first one that breaks a rule. A matrix with no
	 * graphs counts as reduced.
	 */
	public static boolean isReducedForm(MetaMatrix mm){
				
		for (Graph g : mm.getGraphList()){
			NodesetType nt1 = g.getSourceNodeClass().getNodesetType();
			NodesetType nt2 = g.getTargetNodeClass().getNodesetType();
			// The source nodeset type may not come later than the target type in NodesetType
			// declaration order.
			if (nt1.ordinal() > nt2.ordinal()){
				//bad
				return false;
			}
			
			String id = g.getId();
			String defaultId = MetaMatrixFactory.createDefaultGraphId(g);
			if (!id.equalsIgnoreCase(defaultId)){
				return false;
			}
			
			// Square graphs must be undirected and must not allow self loops.
			if (g.isSquare()){
				if (g.isDirected()){
					return false;
				}
				
				if (g.isAllowSelfLoops()){
					return false;
				}
			}
		}
		return true;
	}
	

	/**
	 * For each nodeset, the three property ids are handled in array order, and a node's result is
	 * written into "Node Type" right away. A later id therefore reads that value. If a node has
	 * Type=specific and Node Type=generic, the Type pass overwrites Node Type with "specific", and
	 * the Node Type pass then reads "specific".
	 */
	public static void combineNodeTypePropertyIds(MetaMatrix networkMM, MetaType idDefault2) throws Exception {

		String[] propIds = new String[] { "NodeType", "Type", "Node Type" };
		
		for (Nodeset ns : networkMM.getNodesets()) {
			for (String propId : propIds){
				for (OrgNode n : ns.getNodeList()) {
					boolean seenG = false;
					boolean seenS = false;

					Property p = n.getProperty(propId);

					if (p != null) {
						for (String s : p.getValues()) {
							MetaType mt = MetaType.parseByFirstLetter(s);
							switch (mt) {
							case GENERIC:
								seenG = true;
								break;
							case SPECIFIC:
								seenS = true;
								break;
							default:
								// This continue moves on to the next value, so values that parse
								// to anything other than GENERIC or SPECIFIC are ignored.
								continue;
							}
						}
					}

					// When a node has neither kind of value, NONE is passed on, and setMetaType
					// leaves the node's existing type alone.
					MetaType newMT = MetaType.NONE;
					if (seenG && seenS){
						newMT = idDefault2;
					}else{
						if (seenG){
							newMT = MetaType.GENERIC;
						}else if (seenS){
							newMT = MetaType.SPECIFIC;
						}
					}
					AutomapUtilities.setMetaType(n, newMT);
				}
				
				// "NodeType" and "Type" are dropped once all nodes of the nodeset have been
				// processed. "Node Type" is kept because it holds the merged result.
				if (!propId.equalsIgnoreCase("Node Type")){
					ns.removePropertyIdentity(propId);
				}
			}
		}
	}


	
	/**
	 * Merges the "None" nodeset into "Unknown", creating "Unknown" if needed. Reduced form is kept
	 * only if the matrix already had it before the merge.
	 */
	public static void mergeNodesetNoneIntoUnknown(MetaMatrix networkMM) throws Exception {
		Nodeset none = networkMM.getNodeset("None");
		if (none == null){
			return;
		}
		Nodeset unk = networkMM.getOrCreateNodeClass("Unknown", NodesetType.Unknown.getName());
		
		MergeAlgorithm ma = new MergeAlgorithm();
		boolean keepReducedForm = AutomapUtilities.isReducedForm(networkMM);
		ma.setKeepReducedForm(keepReducedForm);
		ma.mergeNodeset(networkMM, none, unk);
	}
		
	
	/**
	 * Sorting case-insensitively puts equal ids next to each other, and one pass over adjacent
	 * pairs then builds the groups, keyed by lower-cased id. For ids "A","b","a", the stable sort
	 * gives "A","a","b" and the result is {"a":[A,a]}. Ids that occur once never appear, and fewer
	 * than two nodes give an empty map. The list must be modifiable.
	 */
	public static Map<String,List<OrgNode>> findDuplicateNodeIds(List<OrgNode> nodes){
		Comparator<OrgNode> c = new Comparator<OrgNode>() {
			public int compare(OrgNode o1, OrgNode o2) {
				return o1.getId().compareToIgnoreCase(o2.getId());
			}
		};
		Collections.sort(nodes, c);

		Map<String,List<OrgNode>> duplicates_map = new HashMap<String, List<OrgNode>>();
		for (int i = 1; i < nodes.size(); i++) {
			OrgNode n1 = nodes.get(i - 1);
			String idLower = n1.getId().toLowerCase();
			
			OrgNode n2 = nodes.get(i);
			if ((c.compare(n1, n2) == 0)) {
				List<OrgNode> dups = duplicates_map.get(idLower);
				if (dups == null){
					dups = new ArrayList<OrgNode>();
					duplicates_map.put(idLower, dups);
					// n1 is added only when its group is created, because for later pairs in the
					// same run n1 was already added as the previous n2.
					dups.add(n1);
				}
				dups.add(n2);
			}
		}
		return duplicates_map;
	}
	
	/**
	 * Copies the nodes into a new list, so the sort does not reorder the nodesets' own lists.
	 */
	public static Map<String,List<OrgNode>> findDuplicateNodeIds(Collection<Nodeset> nodesets){
		List<OrgNode> all = new ArrayList<OrgNode>();
		for (Nodeset ns : nodesets){
			all.addAll(ns.getNodeList());
		}
		return findDuplicateNodeIds(all);
	}
	
	public static Map<String,List<OrgNode>> findDuplicateNodeIds(MetaMatrix mm){
		 List<OrgNode> nodes = mm.getAllNodesList();
		 return findDuplicateNodeIds(nodes);
	}
	
	public static boolean isConceptNodeset(Nodeset check){
		return check.getId().equalsIgnoreCase("concept");
	}
	
	public static Nodeset getConceptNodeset(MetaMatrix mm){
		return mm.getNodeset("concept");
	}
	
	public static boolean isAutomapMetaMatrix(MetaMatrix mm){
		AutomapNodes amn = new AutomapNodes(mm);
		return isAutomapMetaMatrix(mm, amn);
	}
	
	
	/**
	 * True only when a concept nodeset exists, every non-concept id also occurs as a concept id,
	 * no two non-concept nodes share an id ignoring case, and the matrix has at least one source.
	 */
	public static boolean isAutomapMetaMatrix(MetaMatrix mm, AutomapNodes amn){
		
		if (amn.conceptNodeset == null){
			return false;
		}
		
		for (String id : amn.nonConceptIds){
			if (!amn.conceptIds.contains(id)){
				return false;
			}
		}
		
		Map<String, List<OrgNode>> map = findDuplicateNodeIds(amn.nonConceptNodesets);
		if (!map.isEmpty()){
			return false;
		}
		
		if (mm.getSourceCount() == 0){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Filled once by the constructor from mm's nodesets. If several nodesets are named "concept"
	 * ignoring case, the last one becomes conceptNodeset, but the ids of all of them go into
	 * conceptIds.
	 */
	public static class AutomapNodes{
		public Nodeset conceptNodeset = null;
		public final List<Nodeset> nonConceptNodesets = new ArrayList<Nodeset>();
		public final Set<String> conceptIds = new HashSet<String>();
		public final Set<String> nonConceptIds = new HashSet<String>();
		
		public AutomapNodes(MetaMatrix mm){
			conceptNodeset = null;
			nonConceptIds.clear();
			conceptIds.clear();

			for (Nodeset ns : mm.getNodesets()) {
				boolean isConcept = isConceptNodeset(ns);
				if (isConcept) {
					conceptNodeset = ns;
				} else {
					nonConceptNodesets.add(ns);
				}
				for (OrgNode n : ns.getNodeList()) {
					String id = n.getId().toLowerCase();
					if (isConcept) {
						conceptIds.add(id);
					} else {
						nonConceptIds.add(id);
					}
				}
			}
		}
	}


	/**
	 * The checks above the loop are optional, chosen by the two flags. If there is no concept
	 * nodeset and the check is off, conceptIds is empty and the loop does nothing.
	 */
	public static void removeClassifiedConcepts(MetaMatrix mm, boolean checkAutomapMapStatus, boolean checkDuplicateMapStatus) throws Exception {
		AutomapNodes amn = new AutomapNodes(mm);
		
		if (amn.conceptNodeset == null && checkAutomapMapStatus){
			throw new Exception("removeClassifiedConcepts: there is no concept nodeset.");
		}
		
		if (checkAutomapMapStatus){
			if (!isAutomapMetaMatrix(mm, amn)){
				throw new Exception("removeClassifiedConcepts: Input meta-network is not from Automap.");
			}
		}else if (checkDuplicateMapStatus){
			Map<String,List<OrgNode>> duplicates = findDuplicateNodeIds(amn.nonConceptNodesets);
			if (!duplicates.isEmpty()){
				throw new Exception("removeClassifiedConcepts: Input meta-network has duplicate non-concept node IDs.");
			}
		}
		

		//for each concept that is classified into a non-concept, remove the concept
		for (String id : amn.conceptIds){
			// A concept whose lower-cased id also occurs in a non-concept nodeset counts as
			// classified and is removed.
			if (amn.nonConceptIds.contains(id)){
				amn.conceptNodeset.removeNode(id);
			}
		}
	}
	
	public static void moveConceptsToUnknown(MetaMatrix mm) throws Exception{
		MergeAlgorithm ma = new MergeAlgorithm();
		// The reduced-form flag is taken before anything changes, so it reflects the input matrix.
		boolean keepReducedForm = AutomapUtilities.isReducedForm(mm);
		ma.setKeepReducedForm(keepReducedForm);
		
		Nodeset concepts = getConceptNodeset(mm);
		if (concepts == null || concepts.size() == 0){
			return;
		}
	
		Nodeset unknown = mm.getOrCreateNodeClass("unknown", NodesetType.Unknown.getName());
		ma.mergeNodeset(mm, concepts, unknown);
	}
	
	
	
	/**
	 * Collects change-list nodes with SINK status into a set to drop repeats, and groups them by
	 * case-insensitive id. It writes a header and then one row per group, with the lower-cased id
	 * and the set of nodeset types. The Node Class and Node Type columns are left null.
	 */
	public static void writeDuplicateIsolateNodesToFile(ChangeList cl, File outputDupFile) throws Exception{
		Set<OrgNode> sinkOrSingleNodesSet = new HashSet<OrgNode>();
		ChangeListValidator.AllNodeInfo anc = new ChangeListValidator.AllNodeInfo(cl);
		List<OrgNode> singleNodes = anc.getAllNodesWithStatus(ChangeListValidator.NodeStatus.SINK);
		sinkOrSingleNodesSet.addAll(singleNodes);
		
		
		List<OrgNode> singleNodesList = new ArrayList<OrgNode>(sinkOrSingleNodesSet);
		Map<String, List<OrgNode>> dupSisNodesMap = AutomapUtilities.findDuplicateNodeIds(singleNodesList );
		
		CSVWriter dupWriter = new CSVWriter(new FileWriter(outputDupFile));
		String[] s = new String[4];
		s[0] = "Node Name";
		s[1] = "Node Class";
		s[2] = "Node Type";
		s[3] = "Duplicate Node Classes";
		dupWriter.writeNext(s);
		
		Set<NodesetType> ntSet = new HashSet<NodesetType>();
		for (Map.Entry<String, List<OrgNode>> dup : dupSisNodesMap.entrySet()){
			s[0] = dup.getKey();
			s[1] = null;
			s[2] = null;
			
			ntSet.clear();
			for (OrgNode n : dup.getValue()){
				NodesetType nt = n.getContainer().getNodesetType();
				ntSet.add(nt);
			}
			// Unknown is not counted. An id found in Agent and Unknown leaves {Agent}, size 1, and
			// is skipped, while Agent plus Location is written as "[Agent, Location]". A group
			// that is entirely Unknown leaves an empty set, whose size is not 1, so it is written
			// as "[]".
			ntSet.remove(NodesetType.Unknown);
			if (ntSet.size() == 1){
				//Not an error, these are just the same node in different ontologies
				continue;
			}
			
			s[3] = ntSet.toString();
			dupWriter.writeNext(s);
		}
		dupWriter.close();
	}


	/**
	 * Returns true when every id, after NodeIdCleaner canonicalization and with underscores
	 * removed, equals that of the first node. An empty list gives true.
	 */
	public static boolean sameNodeIdsIgnoringUnderscores(
			List<OrgNode> nodeList) {
		if (nodeList.isEmpty()){
			return true;
		}else{
			NodeIdCleaner nid = new NodeIdCleaner();
			String mustBeDifferentId = null;
			for (OrgNode on : nodeList){
				String id = on.getId();
				String cid = nid.getCanonicalId(id);
				String idWithoutUnderscores = cid.replace("_", "");
				if (mustBeDifferentId == null){
					mustBeDifferentId = idWithoutUnderscores;
				}else{
					if (mustBeDifferentId.equals(idWithoutUnderscores)){
						continue;
					}else{
						return false;
					}
				}
			}
			return true;
		}
	}
	


	/**
	 * Returns the first node with the highest underscore count, and a later node replaces it only
	 * with a strictly higher count. An empty list gives null.
	 */
	public static OrgNode getNodeWithMostUnderscores(List<OrgNode> nodes) {
		if (nodes.isEmpty()){
			return null;
		}else{
			OrgNode mostU = nodes.get(0);
			for (OrgNode n : nodes){
				int nU = getUnderscoreCount(n.getId());
				int nmU = getUnderscoreCount(mostU.getId());
				if (nU > nmU){
					mostU = n;
				}
			}
			return mostU;
		}
	}

	
	/**
	 * Counts '_' characters one by one. A null string throws.
	 */
	public static int getUnderscoreCount(String s) {
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '_') {
				count++;
			}
		}
	  return count;
	}
	
	///////////////////////////////////////////////////////////////////////
	
	public static void main(String[] args) throws Exception{
	}

}
