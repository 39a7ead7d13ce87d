/*
 * Splits meta-networks into smaller ones by the value of a named node property. Nodes sharing a
 * value form one group, and each group becomes a new meta-network. That meta-network also contains
 * every node lacking the property, plus the edges whose two ends both fall in that set. The
 * single-matrix run overload wraps its input in a list, and results from all inputs come back in
 * one list. Each new meta-network keeps its source's id and takes its date from the property or
 * from the source.
 */
package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

public class DatePartitionAlgorithm
{
	public static List<MetaMatrix> run(String datePropertyName, MetaMatrix metaMatrix)
	{
		List<MetaMatrix> input = new ArrayList<MetaMatrix>();
		input.add(metaMatrix);
		return run(datePropertyName, input);
	}
	
	public static List<MetaMatrix> run(String datePropertyName, List<MetaMatrix> metaMatrices)
	{
		Set<OrgNode> nodesWithNoDate = new HashSet<OrgNode>();
		Map<String, List<OrgNode>> nodesWithUniqueDates = new HashMap<String, List<OrgNode>>();
		
		List<MetaMatrix> result = new ArrayList<MetaMatrix>();
		for (MetaMatrix metaMatrix : metaMatrices)
		{
			nodesWithNoDate = new HashSet<OrgNode>();
			nodesWithUniqueDates = new HashMap<String, List<OrgNode>>();
			for (OrgNode node : metaMatrix.getAllNodes())
			{
				// Grouping uses the property's value as the map key, compared as a string.
				IProperty uniqueDateProperty = node.getProperty(datePropertyName);
				if (uniqueDateProperty == null)
				{
					nodesWithNoDate.add(node);
				}
				else
				{		
					List<OrgNode> nodeList = nodesWithUniqueDates.get(uniqueDateProperty.getValue());
					if (nodeList == null)
					{
						nodeList = new ArrayList<OrgNode>();
						nodesWithUniqueDates.put(uniqueDateProperty.getValue(), nodeList);
					}
					nodeList.add(node);
				}
			}
			
			// in this case, having no date does not denote a smaller meta-network.
			if (nodesWithNoDate.size() == metaMatrix.getNodeCount()) continue;
			
			// Example: A and B dated d1, C dated d2 and D undated give two meta-networks, {A, B,
			// D} and {C, D}. An edge from A to C appears in neither, while an edge from C to D is
			// kept in the second.
			for (List<OrgNode> nodesWithUniqueDate : nodesWithUniqueDates.values())
			{
				MetaMatrix newMetaMatrix = new MetaMatrix(metaMatrix.getId());
				// The date type is read from the first node of the group. If it is DATE the value
				// is parsed; otherwise the source matrix's own date is kept.
				IProperty prop = nodesWithUniqueDate.get(0).getProperty(datePropertyName);
				Date metaMatrixDate = metaMatrix.getDate();
				
				if (prop.getIdentity().getType() == IPropertyIdentity.Type.DATE)
				{
					metaMatrixDate = MetaMatrixFactory.parseDate(prop.getValue()); 
				}

				for (OrgNode node : nodesWithUniqueDate)
				{
					Nodeset nodeset = node.getContainer();
					// A nodeset with the source's id and type is created the first time one of its
					// nodes is copied. Later attempts raise DuplicateNodesetException, which is
					// ignored.
					try {newMetaMatrix.createNodeset(nodeset.getId(), nodeset.getType());} catch (DuplicateNodesetException e){}
					newMetaMatrix.getNodeset(nodeset.getId()).copyNode(node);
				}
				for (OrgNode node : nodesWithNoDate)
				{
					Nodeset nodeset = node.getContainer();
					try {newMetaMatrix.createNodeset(nodeset.getId(), nodeset.getType());} catch (DuplicateNodesetException e){}
					newMetaMatrix.getNodeset(nodeset.getId()).copyNode(node);
				}
				
				for (Edge edge : metaMatrix.getAllEdges())
				{
					boolean targetInNetwork = nodesWithUniqueDate.contains(edge.getTargetNode()) || nodesWithNoDate.contains(edge.getTargetNode());
					boolean sourceInNetwork = nodesWithUniqueDate.contains(edge.getSourceNode()) || nodesWithNoDate.contains(edge.getSourceNode());
					if (targetInNetwork && sourceInNetwork)
					{
						// Endpoints are mapped to their copies. The graph is created on first use
						// from the copied nodesets, with duplicates ignored in the same way as
						// nodesets above.
						OrgNode newSourceNode = newMetaMatrix.getMatchingNode(edge.getSourceNode());
						OrgNode newTargetNode = newMetaMatrix.getMatchingNode(edge.getTargetNode());
						try {newMetaMatrix.createGraph(edge.getGraph().getId(), newSourceNode.getContainer(), newTargetNode.getContainer());} catch (DuplicateGraphException e) {}
						newMetaMatrix.getGraph(edge.getGraph().getId()).createEdge(newSourceNode, newTargetNode, edge.getValue());
					}
				}
	
				// A null date leaves the new matrix without a set date and also skips writing it
				// to a file below.
				if (metaMatrixDate != null)
				{
					newMetaMatrix.setDate(metaMatrixDate);
				}
				result.add(newMetaMatrix);
				System.out.println("Added meta-network for date: "+ metaMatrixDate);
				// The file is only written when metaMatrixDate is known.
				if (metaMatrixDate != null)
				try { newMetaMatrix.writeToFile(new File("d:/data/output/"+metaMatrixDate.getYear()+metaMatrixDate.getMonth()+".xml")); } 
				catch (IOException e) { e.printStackTrace();} 
				catch (XMLStreamException e) { e.printStackTrace(); }
			}
		}
		
		return result;
	}
	
	public Set<String> getDateAttributes(List<MetaMatrix> metaMatrices)
	{
		Set<String> dateAttributes = new HashSet<String>();
		for (MetaMatrix metaMatrix : metaMatrices)
		{
			// Collects every nodeset property name across the matrices into one set, so a name
			// shared by several matrices appears once.
			dateAttributes.addAll(metaMatrix.getNodesetPropertyNames());
		}
		return dateAttributes;
	}

	public static void main(String[] args) throws Exception
	{
		MetaMatrix metaMatrix = MetaMatrixFactory.readFile("d:/data/original.xml");
		List<MetaMatrix> result = DatePartitionAlgorithm.run("Slac_Date", metaMatrix);
		for (MetaMatrix mm : result)
		{
			mm.writeToFile(new File("d:/data/output/"+metaMatrix.getId()));
		}
	}
	
}
