package edu.cmu.casos.automap;

import edu.cmu.casos.OraUI.OraPropertyIdentity;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.PropertyContainer;
import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
import edu.cmu.casos.metamatrix.Source;
import edu.cmu.casos.metamatrix.SourceContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Merges nodes, their properties, sources and edges, and whole nodesets of a MetaMatrix. Instances
 * reuse scratch collections between calls, so one instance should not be used from several threads
 * at once.
 */
public class MergeAlgorithm {

    /**
     * Scratch buffers for mergeProperties, cleared for each property so that values never carry
     * over between keys.
     */
    private final List<String> existingPropertyValues = new ArrayList<>();
	private final List<String> resultingPropertyValues = new ArrayList<>();
    /**
     * Holds the edges handled by the current mergeEdges call only; it is cleared at the start of
     * each call.
     */
    private final Set<Edge> edgesAlreadyMerged = new HashSet<>();

    private boolean keepReducedForm = false;
    private Measures.CombineEdgeMethod combineEdgeValuesMethod = Measures.CombineEdgeMethod.Sum;

    private boolean createAliasesInMergedNode = true;

    public boolean isKeepReducedForm() {
        return keepReducedForm;
    }

    public void setKeepReducedForm(boolean keepReducedForm) {
        this.keepReducedForm = keepReducedForm;
    }

    public Measures.CombineEdgeMethod getCombineEdgeValuesMethod() {
        return combineEdgeValuesMethod;
    }

    public void setCombineEdgeValuesMethod(Measures.CombineEdgeMethod combineEdgeValuesMethod) {
        this.combineEdgeValuesMethod = combineEdgeValuesMethod;
    }

    public boolean isCreateAliasesInMergedNode() {
        return createAliasesInMergedNode;
    }

    public void setCreateAliasesInMergedNode(boolean createAliasesInMergedNode) {
        this.createAliasesInMergedNode = createAliasesInMergedNode;
    }


	/**
	 * Merges every node in the list into the node with targetId. If there is no such node, the
	 * first listed node is renamed to targetId and becomes the target. The other nodes are
	 * removed. An empty list returns null. A node outside the nodeset throws, but nodes handled
	 * before it stay merged.
	 */
	public OrgNode merge(Nodeset nodeset, List<OrgNode> nodes, String targetId) throws Exception {
		if (nodes.isEmpty()) {
            return null;
        }

        // figure out target node
        OrgNode targetNode = nodeset.getNode(targetId);
        if (targetNode == null) {
            // pick first node and rename
            targetNode = nodes.get(0);
            String oldId = targetNode.getId();
            targetNode.setId(targetId);
            addAliasAndClearTitle(targetNode, oldId);
        }

		for (OrgNode node: nodes) {
		    // Skips the target, which may be the renamed first node or a member of the list.
		    if (node == targetNode) {
                continue;
            }
			if (!nodeset.containsNode(node)) {
                throw new Exception("Nodeset " + nodeset.getId() + " does not contain node " + node.toString());
            }
            merge(node, targetNode, true);
		}

		return targetNode;
	}

	@Deprecated
	public OrgNode run(MetaMatrix metaMatrix,
            String currentId, AutomapConstants.MetaOntology currentMetaOntology,
            String newId, AutomapConstants.MetaOntology newMetaOntology, boolean destructive) throws Exception {

		String currentNodesetId = currentMetaOntology.toString();

		if (newId.trim().isEmpty()) {
            return null;
        }

        // Same nodeset type and an id equal ignoring case means nothing to do. This overload
        // returns null here, while the node overload returns the node.
        if (currentMetaOntology == newMetaOntology && currentId.equalsIgnoreCase(newId)) {
            return null;
        }

        Nodeset currentNodeset = metaMatrix.getNodeset(currentNodesetId);
		if (currentNodeset == null) {
            return null;
        }

        OrgNode currentNode = currentNodeset.getNode(currentId);
		if (currentNode == null) {
            return null;
        }

        return run(metaMatrix, currentNode, newId, newMetaOntology, destructive);

	}

	@Deprecated
	public OrgNode run(MetaMatrix metaMatrix,
            OrgNode currentNode,
			String newId, AutomapConstants.MetaOntology newMetaOntology,
            boolean destructive) throws Exception {
		String newNodesetId = newMetaOntology.toString();

        if (null == currentNode) {
            return null;
        }

		if (newId.trim().isEmpty()) {
            return currentNode;
        }

		if (currentNode.getContainer().getId().equalsIgnoreCase(newNodesetId) &&
            currentNode.getId().equalsIgnoreCase(newId)) {
            return currentNode;
        }

        String currentId = currentNode.getId();
		Nodeset newNodeset = metaMatrix.getOrCreateNodeClass(newNodesetId, newNodesetId);
		OrgNode newNode = currentNode;
		// A rename is tried only inside the same nodeset, because the && short-circuits. If setId
		// does not succeed, the node is merged into the node returned by getOrCreateNode(newId).
		if (currentNode.getContainer() == newNodeset && newNode.setId(newId)) {
            addAliasAndClearTitle(newNode, currentId);
		} else {
			// move node to another group, or into the node that already has the new id
			newNode = newNodeset.getOrCreateNode(newId);
			merge(currentNode, newNode, destructive);
		}

		return newNode;

	}

	/**
	 * Order matters: aliases, properties and sources first, then edges, which are read from
	 * source. The source is removed last so its edges are still there while they are copied.
	 */
	public void merge(OrgNode source, OrgNode dest, boolean removeSourceNode) throws Exception {
		if (source == dest) {
            return;
        }

		// merge the nodes
        mergeNode(source, dest);

        // merge the source and target node edges
        mergeEdges(source, dest);

        // mergeNodeset passes false because it removes the whole source nodeset afterwards.
        if (removeSourceNode) {
            source.getMetaMatrix().removeNode(source);
        }
	}

    public OrgNode mergeNode(OrgNode source, OrgNode dest) {
        if (source == dest) {
            return dest;
        }

        // add the source id to the list of aliases
        addAliasAndClearTitle(dest, source.getId());

        // merge the node's properties
        mergeProperties(source, dest);

        // merge the node sources
        mergeSources(source, dest);

        return dest;
    }

    public void addAliasAndClearTitle(OrgNode node, String oldId) {
        // clear title
        node.setTitle(node.getTitle());

        if (!isCreateAliasesInMergedNode()) {
            return;
        }

        // An alias is added only when the old id differs from the new one ignoring case. A failure
        // is printed and not thrown, so the merge goes on.
        if (!oldId.equalsIgnoreCase(node.getId())) {
            try {
                node.addProperty(OraPropertyIdentity.ALIAS.getOrCreate(node.getPropertyIdentityContainer()), oldId);
            } catch (Exception exception) {
                System.err.println(exception);
            }
        }
    }

	
	/**
	 * For each listed nodeset that exists: if no nodeset of the target type exists, this one is
	 * renamed to that type. Otherwise it is merged into the existing one. Ids that are missing are
	 * skipped.
	 */
	public void mergeNodesets(Map<String, AutomapConstants.MetaOntology> nodesetIdsToProcess, MetaMatrix metaMatrix) throws Exception {
        // merge nodesets
        for (Map.Entry<String, AutomapConstants.MetaOntology> entry : nodesetIdsToProcess.entrySet()) {
        	String nodesetId = entry.getKey();

            // check if this name is present in MetaMatrix model names
            Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
            if (nodeset == null) {
                continue;
            }

            // merge all nodesets of this type into one
            AutomapConstants.MetaOntology metaOntology = entry.getValue();
            Nodeset existingNodeset = metaMatrix.getNodesetByType(metaOntology.toString());

            if (existingNodeset == null) {
                // if no other nodeset exists, just rename this one
                nodeset.setType(metaOntology.toString());
                nodeset.setId(metaOntology.toString());

                // for graphs associated with this nodeset, associate them with that nodeset (rename graph ids)
                if (isKeepReducedForm()) {
	                // Graph ids are rebuilt from the renamed nodeset only in reduced form.
	                for (Graph graph : metaMatrix.getGraphsAssociatedWithNodeset(nodeset)) {
	                    String graphId = MetaMatrixFactory.createDefaultGraphId(graph);
	                    graph.setId(graphId);
	                }
                }

                continue;
            } else if (nodeset == existingNodeset) {
                continue;
            }

			// merge new into existing
            mergeNodeset(metaMatrix, nodeset, existingNodeset);
        }
	}


    public void mergeNodeset(MetaMatrix metaMatrix, Nodeset source, Nodeset dest) throws Exception {

        if (source == dest) {
        	return ;
        }
        
        // merge each node individually
    	List<OrgNode> nodeList = source.getNodeList();
        for (OrgNode node : nodeList) {
            // Nodes are matched by id, and any missing id is created in dest.
            OrgNode destNode = dest.getOrCreateNode(node.getId());
            // (source is then being removed)
            merge(node, destNode, false);
        }

        // delete nodes from source
        metaMatrix.removeNodeClass(source);
    }

	public void mergeEdges(OrgNode source, OrgNode dest) throws Exception {
        // Skips an edge that appears more than once in the incident list, so its value is not
        // combined twice.
        edgesAlreadyMerged.clear();
        for (Edge edge : source.getIncidentEdges()) {
            if (edgesAlreadyMerged.contains(edge)) {
                continue;
            }

            mergeEdge(edge, source, dest);
            edgesAlreadyMerged.add(edge);
        }
    }

    public void mergeEdge(Edge edge, OrgNode source, OrgNode dest) throws Exception {
        // no self-loops
        if (edge.isSelfLoop()) {
            return;
        }

        // get source and target nodes, with potential merge node mapped
        OrgNode edgeSource = (edge.getSourceNode() == source) ? dest : edge.getSourceNode();
        OrgNode edgeTarget = (edge.getTargetNode() == source) ? dest : edge.getTargetNode();

        mergeEdgeNew(edge, edgeSource, edgeTarget);
	}

	public void mergeEdgeNew(Edge edge, OrgNode source, OrgNode target) throws Exception {

        // A null endpoint falls back to the edge's own endpoint.
        source = (null == source) ? edge.getSourceNode() : source;
        target = (null == target) ? edge.getTargetNode() : target;

        // if keepReducedForm, references to previous nested nodes must be preserved
        // with reduced form, an edge from A to B remains the same (A is before B)
        // an edge from B to A has to be reversed such that A is still before B
		if (isKeepReducedForm()) {
			// no self loops
            if (source == target) {
                return;
            }

			// reverse if need to
			int sourceNodesetInt = source.getContainer().getNodesetType().ordinal();
			int targetNodesetInt = target.getContainer().getNodesetType().ordinal();
            
            if (sourceNodesetInt > targetNodesetInt) {
				OrgNode temp = source;
				source = target;
				target = temp;
			}
		}

        String graphId = null;
		// The original graph id is kept only outside reduced form and when both endpoints stay in
		// their nodesets. Otherwise the default id for the endpoint nodesets is used.
		if (isKeepReducedForm() ||
				edge.getSourceNode().getContainer() != source.getContainer() ||
				edge.getTargetNode().getContainer() != target.getContainer()) {
	        // graph id for the merged edge
	        graphId = MetaMatrixFactory.createDefaultGraphId(source.getContainer(), target.getContainer());
		} else {
			graphId = edge.getGraph().getId();
		}

        // get graph if exists, otherwise create it
        Graph newGraph = edge.getMetaMatrix().getGraph(graphId);
        if (null == newGraph) {
            newGraph = edge.getMetaMatrix().createGraph(graphId, source.getContainer(), target.getContainer());
            // Graphs created in reduced form are undirected and disallow self-loops.
            if (isKeepReducedForm()) {
            	newGraph.setAllowSelfLoops(false);
            	newGraph.setDirected(false);
            }
        }
        
        float value = edge.getValue();
        
        // when summing, an undirected edge contributes half its value
        if (combineEdgeValuesMethod == Measures.CombineEdgeMethod.Sum
        		&& edge.getContainer().isUndirected()) {
	        // For example, an undirected edge of value 4 adds 2 under Sum.
	        value /= 2;
        }
		
		// check if this edge already exists?
		Edge existingEdge = null;		
		existingEdge = newGraph.getLink(source, target);
		Edge mergedEdge = null;
		if (existingEdge != null) {
			float existingValue = existingEdge.getValue();
			// An existing link's value is combined with the incoming value using
			// combineEdgeValuesMethod, and is not overwritten.
			value = Measures.combineEdgeWeights(combineEdgeValuesMethod, existingValue, value);
			mergedEdge = newGraph.setEdgeValue(source, target, false, value);
		} else {
			// create new edge
			mergedEdge = newGraph.setEdgeValue(source, target, false, value);
		}

		// copy sources and properties onto the merged edge
		mergeSources(edge, mergedEdge);
        mergeProperties(edge, mergedEdge);

        // a directed edge merged into an undirected graph also updates the reverse link
        if (edge.getContainer().isDirected()
        		&& newGraph.isUndirected()) {
			// Only sources and properties are copied to the reverse link; its value is left
			// unchanged.
			Edge reverseEdge = newGraph.getLink(target, source);
			if (reverseEdge != null) {
				mergeSources(edge, reverseEdge);
				mergeProperties(edge, reverseEdge);
			}
        }
    }

	/**
	 * Copies each property of source onto dest. Numeric properties end as a single summed value:
	 * source "2" and dest "3.5" give "5.5". Values that fail to parse are skipped, so no parseable
	 * value gives "0.0". Other types keep every value of both, duplicates included. Source is not
	 * changed.
	 */
	public void mergeProperties(PropertyContainer source, PropertyContainer dest) {
		// skip if source has no properties
        if(!source.hasProperties()) {
            return;
        }

        // iterate through all properties and add to dest
        for (Property sourceProperty : source.getPropertyList()) {

            // look for property with same name
            IPropertyIdentity propertyIdentity = dest.getPropertyIdentityContainer().getPropertyIdentity(sourceProperty.getName());

            // if not found, create a property key with matching type
            if (null == propertyIdentity) {
                // The new identity takes the source property's name, type and single-valued flag.
                propertyIdentity = new PropertyIdentityContainer.PropertyIdentity(
                        sourceProperty.getName(),
                        IPropertyIdentity.Type.fromString(sourceProperty.getType()),
                        sourceProperty.isSingleValued());
                dest.getPropertyIdentityContainer().addPropertyIdentity(propertyIdentity);
            }

            // get property from dest
            Property destProperty = dest.getProperty(propertyIdentity);

            // gather all property values for this key
            existingPropertyValues.clear();
            resultingPropertyValues.clear();
            existingPropertyValues.addAll(sourceProperty.getValues());
            if (destProperty != null) {
                existingPropertyValues.addAll(destProperty.getValues());
            }

            // if numeric, add properties
            if (propertyIdentity.getType().isNumerical()) {
                float value = 0f;
                for (String it : existingPropertyValues) {
                    try {
                    	// non-numeric values are ignored
                        value += Float.parseFloat(it);
                    } catch (Exception e) {
                        continue;
                    }
                }
                resultingPropertyValues.add(String.valueOf(value));
            } else {
	            // otherwise concatenate property values
	            resultingPropertyValues.addAll(existingPropertyValues);
            }
            
            // if already has values, remove previous values, clear list
            if (destProperty != null) {
                // Cleared because the combined list already holds dest's old values.
                destProperty.clearValues();
            }

            // add values to property
            for (String it : resultingPropertyValues) {
                if (destProperty == null) {
                    // The first value creates the property and later values are appended.
                    destProperty = dest.addProperty(propertyIdentity, it);
                } else {
                    destProperty.addValue(it);
                }
            }
        }

    }


	/**
	 * Every source of source is offered to dest. Whether duplicates are kept depends on addSource.
	 */
	public void mergeSources(SourceContainer source, SourceContainer dest) {
        if(source.hasSources()) {
            for(Source sourceObj : source.getSourceList()) {
                dest.addSource(sourceObj);
            }
        }
    }



}
