/*
 * Helpers that prepare and check meta-networks built from text-extracted concepts. They cover the
 * node meta-type property, reduced-form layout, duplicate node IDs and the concept nodeset. Node
 * meta-types are stored as lowercase text under MetaType.PROPERTY_ID and apply only to Agent,
 * Organization, Location and Event nodesets. Several checks depend on AutomapNodes, which splits a
 * meta-network into its concept and non-concept nodesets with lowercased ID sets. The duplicate
 * finders sort nodes or nodesets and pair up neighbours that compare equal.
 */
package edu.cmu.casos.automap;

import com.opencsv.CSVWriter;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeNodesets;
import edu.cmu.casos.automap.AutomapConstants.MetaOntology;
import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlUtils;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AutomapUtilities {
    /**
     * Writes the lowercased enum name (MetaType.GENERIC becomes "generic") as a category-text
     * property. It returns false for a null node, for NONE, for an unsupported nodeset type, or
     * when property access throws. The exception is printed, not rethrown. Both branches below
     * write the value and report true, so a successful call returns true even when the stored
     * value already matched.
     */
    public static boolean setMetaType(OrgNode node, MetaType meta) {
        if (node == null) {
            return false;
        }
        if (meta == MetaType.NONE) {
            return false;
        }
        if (!supportsNodeType(node.getContainer().getNodesetType())) {
            return false;
        }
        boolean changed = false;
        final String propertyId = MetaType.PROPERTY_ID;
        final String value = meta.name().toLowerCase();
        try {
            IProperty property = node.getOrCreateProperty(propertyId, IPropertyIdentity.Type.CATEGORY_TEXT, false);
            if (!value.equalsIgnoreCase(property.getValue())) {
                property.setValue(value);
                changed = true;
            } else {
                property.setValue(value);
                changed = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return changed;
    }
    
    /**
     * Takes the same steps as setMetaType(OrgNode, MetaType) and gives the same results,
     * overwriting any value held under MetaType.PROPERTY_ID.
     */
    public static boolean addMetaType(OrgNode node, MetaType meta) {
        if (node == null) {
            return false;
        }
        if (meta == MetaType.NONE) {
            return false;
        }
        if (!supportsNodeType(node.getContainer().getNodesetType())) {
            return false;
        }
        boolean changed = false;
        final String propertyId = MetaType.PROPERTY_ID;
        final String value = meta.name().toLowerCase();
        try {
            IProperty property = node.getOrCreateProperty(propertyId, IPropertyIdentity.Type.CATEGORY_TEXT, false);
            if (!value.equalsIgnoreCase(property.getValue())) {
                property.setValue(value);
                changed = true;
            } else {
                property.setValue(value);
                changed = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return changed;
    }
    
    
    /**
     * Returns NONE when the node ID is absent or the nodeset type is unsupported. If reading or
     * parsing the property throws, the stack trace is printed and NONE is returned; otherwise the
     * stored text is parsed by its first letter.
     */
    public static MetaType getMetaType(Nodeset nodeset, String id) {
        MetaType meta = MetaType.NONE;
        if (nodeset.getNodeIndex(id) >= 0 && AutomapUtilities.supportsNodeType(nodeset.getNodesetType())) {
            try {
                final String metaTypeString = nodeset.getNodePropertyValue(id, MetaType.PROPERTY_ID);
                meta = MetaType.parseByFirstLetter(metaTypeString);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return meta;
    }
    
    public static MetaType getMetaType(OrgNode node) {
        return getMetaType(node.getContainer(), node.getId());
    }
    
    /**
     * Returns null when the node lacks the property, and the single value when it holds at most
     * one. With two or more values it returns the text of MetaType.CONFLICTED instead of picking
     * one.
     */
    public static String getNodeTypeString(OrgNode node, String propertyId) {
        IProperty p = node.getProperty(propertyId);
        if (p == null) {
            return null;
        }
        
        // Return the single property value.
        if (p.size() <= 1) {
            return p.getValue();
        }
        
        // Return the conflict meta.
        return MetaType.CONFLICTED.toString();
    }
    
    /**
     * Only these four nodeset types may carry a meta-type; every setter and getter above refuses
     * the other types.
     */
    public static boolean supportsNodeType(NodesetType type) {
        boolean supportsType;
        switch (type) {
            case Agent:
            case Organization:
            case Location:
            case Event:
                supportsType = true;
                break;
            default:
                supportsType = false;
        }
        return supportsType;
    }
    
    public static MetaOntology getMetaOntology(Nodeset n) {
        return MetaOntology.parse(n.getNodesetType());
    }
    
    /**
     * Does nothing for a null nodeset or NONE. Each node still goes through the per-node checks,
     * so a nodeset of an unsupported type is left unchanged.
     */
    public static void setMetaType(Nodeset nodeset, MetaType metaType) {
        if (nodeset == null) {
            return;
        }
        if(metaType == MetaType.NONE){
            return;
        }
        for (OrgNode node : nodeset.getNodes()) {
            setMetaType(node, metaType);
        }
    }
    
    
    /**
     * Both failure messages name the new-node-class change-list column, which is where the
     * ontology name is expected to come from.
     */
    public static MetaOntology parseMetaOntology(String metaOntologyName) throws Exception {
        MetaOntology metaOntology = MetaOntology.parse(metaOntologyName);
        if (metaOntology == MetaOntology.NONE) {
            throw new Exception(ChangeListColumn.NEW_NODE_CLASS.toString() + " is missing.");
        }
        if (metaOntology == MetaOntology.UNRECOGNIZED) {
            throw new Exception(ChangeListColumn.NEW_NODE_CLASS.toString() + " is not recognized.");
        }
        return metaOntology;
    }
    
    /**
     * An empty name is not an error and yields NONE. A non-empty name that parses to UNRECOGNIZED
     * throws.
     */
    public static MetaType parseMetaType(String metaTypeName) throws Exception {
        MetaType metaType;
        if (metaTypeName.isEmpty()) {
            metaType = MetaType.NONE;
        } else {
            metaType = MetaType.parseByFirstLetter(metaTypeName);
            if (metaType == MetaType.UNRECOGNIZED) {
                throw new Exception(metaTypeName + " is not recognized as a node type.");
            }
        }
        return metaType;
    }
    
    /**
     * The order matters here. The transform runs first, then the concept graph is renamed and
     * nodeset IDs are lowercased. Graph IDs are rebuilt last because they are derived from the
     * source and target nodesets, whose IDs have just changed.
     */
    public static void makeReducedForm(MetaMatrix metaMatrix) throws Exception {
        TransformParameters transformParameters = new TransformParameters();
        transformParameters.setDefaultReducedForm();
        Algorithms.transformMetaMatrix(metaMatrix, transformParameters);
        
        // The single Concept x Concept graph becomes the Semantic Network.
        final Nodeset conceptNodeset = metaMatrix.getNodeset("concept");
        if (conceptNodeset != null) {
            List<Graph> incidentGraphs = metaMatrix.getIncidentGraphs(conceptNodeset, conceptNodeset);
            // Two or more concept-by-concept graphs abort the conversion, since there would be no
            // single graph to name.
            if (incidentGraphs.size() > 1) {
                throw new Exception("There are more multiple Concept x Concept graphs.");
            } else if (incidentGraphs.size() == 1) {
                incidentGraphs.get(0).setId("Semantic Network");
            }
        }
        
        // Lowercase all the Nodesets' IDs.
        for (Nodeset n : metaMatrix.getNodesets()) {
            n.setId(n.getId().toLowerCase());
        }
        
        // Every graph gets the default ID built from its (now lowercase) source and target
        // nodesets.
        for (Graph g : metaMatrix.getGraphs()) {
            g.setId(MetaMatrixUtils.createDefaultGraphId(g.getSourceNodeset(), g.getTargetNodeset()));
        }
    }
    
    /**
     * A meta-network with no graphs counts as reduced form. Each graph must have reduced-form
     * nodeset order and the default graph ID (compared ignoring case). A square graph must also be
     * undirected and must not contain a self-loop when self-loops are allowed.
     */
    public static boolean isReducedForm(MetaMatrix metaMatrix) {
        for (Graph g : metaMatrix.getGraphs()) {
            if (!DynetmlUtils.isReducedFormOrder(g.getSourceNodeset(), g.getTargetNodeset())) {
                return false;
            }
            
            // The graph ID must match the default graph ID for Automap.
            if (!g.getId().equalsIgnoreCase(MetaMatrixUtils.createDefaultGraphId(g))) {
                return false;
            }
            
            if (g.isSquare()) {
                if (g.isDirected()) {
                    return false;
                }
                if (g.isAllowSelfLoops() && GraphMeasures.hasSelfLoop(g)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * If the node classification properties are mixed, then we combine them
     * using the given combinedMetaType. Otherwise, we use the single meta-type.
     * We use the following names for node classification properties.
     * <p>
     * If the node classification properties exist except for
     * MetaType.PROPERTY_ID, then we remove them and keep only MetaType.PROPERTY_ID.
     * 
     * @param metaMatrix
     * @param combinedMetaType
     * @throws Exception 
     */
    public static void combineNodeTypePropertyIds(MetaMatrix metaMatrix, MetaType combinedMetaType) throws Exception {
        // Node classification properties
        String[] propertyIds = {"NodeType", "Type", MetaType.PROPERTY_ID};
        
        // The property IDs are processed in array order, so MetaType.PROPERTY_ID is read last. A
        // node that yields NONE for one property keeps what an earlier property set, because
        // setMetaType ignores NONE. For example, NodeType "generic" with no Type property ends as
        // generic, while a later Type "specific" overwrites it.
        for (Nodeset nodeset : metaMatrix.getNodesets()) {
            for (String propertyId : propertyIds) {
                for (OrgNode node : nodeset.getNodes()) {
                    boolean hasSpecific = false;
                    boolean hasGeneric = false;
                    IProperty property = node.getProperty(propertyId);
                    if (property != null) {
                        List<String> values = property.getValues();
                        for (String value : values) {
                            MetaType metaType = MetaType.parseByFirstLetter(value);
                            // Each value is classified by its first letter, so a property holding
                            // both a generic and a specific value sets both flags.
                            hasSpecific |= (metaType == MetaType.SPECIFIC);
                            hasGeneric |= (metaType == MetaType.GENERIC);
                        }
                    }
                    MetaType assignedMetaType = MetaType.NONE;
                    if (hasGeneric && hasSpecific) {
                        assignedMetaType = combinedMetaType;
                    } else if (hasGeneric) {
                        assignedMetaType = MetaType.GENERIC;
                    } else if (hasSpecific) {
                        assignedMetaType = MetaType.SPECIFIC;
                    }
                    
                    setMetaType(node, assignedMetaType);
                }
                
                // If we must remove this property, then remove it.
                if (!propertyId.equalsIgnoreCase(MetaType.PROPERTY_ID)) {
                    nodeset.removePropertyIdentity(propertyId);
                }
            }
        }
    }
    
    /**
     * Merges the Nodeset that is called "None" into a Nodeset called "Unknown".
     * 
     * @param metaMatrix
     * @throws Exception 
     */
    public static void mergeNodesetNoneIntoUnknown(MetaMatrix metaMatrix) throws Exception {
        // Returns quietly when no "None" nodeset exists. The reduced-form flag is measured before
        // the merge so MergeNodesets can keep the layout unchanged.
        Nodeset noneNodeset = metaMatrix.getNodeset("None");
        if (noneNodeset == null) {
            return;
        }
        Nodeset unknownNodeset = metaMatrix.getOrCreateNodeset("Unknown", NodesetType.Unknown.getName());
        boolean reducedForm = isReducedForm(metaMatrix);
        MergeNodesets.run(metaMatrix, noneNodeset, unknownNodeset, reducedForm);
    }
    
    /**
     * Sorts the caller's list in place by ASCII-lowercased ID, so equal IDs become neighbours,
     * then compares each adjacent pair. For IDs b, A, a, c the sort gives A, a, b, c, and only the
     * pair A and a matches. The result maps "A" to [A, a]. The TreeMap uses the same
     * case-insensitive order, so differently cased IDs share one key.
     */
    public static Map<String, List<OrgNode>> findDuplicateNodeIds(List<OrgNode> nodes) {
        Comparator<OrgNode> comparator = new Comparator<OrgNode>() {
            @Override
            public int compare(OrgNode a, OrgNode b) {
                return AsciiLowercase.compareToIgnoreCase(a.getId(), b.getId());
            }
        };
        
        // Sort in-place by the node IDs.
        nodes.sort(comparator);
        
        // Collect the nodes that share each duplicated ID.
        Map<String, List<OrgNode>> duplicateIds = new TreeMap<>(AsciiLowercase.STRING_COMPARATOR);
        for (int index = 1; index < nodes.size(); ++index) {
            OrgNode left = nodes.get(index - 1);
            String id = left.getId();
            OrgNode right = nodes.get(index);
            // In a run of three or more equal IDs, the first matching pair creates the list with
            // both nodes, and later pairs add only the right node. Each node therefore appears
            // once; IDs x, X, x give a list of three.
            if (comparator.compare(left, right) == 0) {
                List<OrgNode> duplicated = duplicateIds.get(id);
                if (duplicated == null) {
                    // This is the first time we have found this Node ID.
                    // Add a new list and record the left node.
                    duplicated = new ArrayList();
                    duplicateIds.put(id, duplicated);
                    duplicated.add(left);
                }
                duplicated.add(right);
            }
        }
        
        return duplicateIds;
    }
    
    /**
     * Copies the nodes into a new list so the in-place sort leaves the nodesets' own order alone.
     * Matching IDs in different nodesets also count as duplicates.
     */
    public static Map<String, List<OrgNode>> findDuplicateNodeIds(Collection<Nodeset> nodesets) {
        List<OrgNode> allNodes = new ArrayList<>();
        for (Nodeset nodeset : nodesets) {
            IteratorUtils.addAll(allNodes, nodeset.getNodes());
        }
        return findDuplicateNodeIds(allNodes);
    }
    
    public static Map<String, List<OrgNode>> findDuplicateNodeIds(MetaMatrix metaMatrix) {
        return findDuplicateNodeIds(IteratorUtils.toList(metaMatrix.getAllNodes()));
    }
    
    /**
     * Copies the collection before sorting, so the caller's order is kept. NodesetType is an enum,
     * so compareTo orders by declaration. Neighbours of equal type are grouped the same way as the
     * node IDs above; with types Agent, Location, Agent the result maps Agent to both Agent
     * nodesets.
     */
    public static Map<NodesetType, List<Nodeset>> findDuplicateNodesetTypes(Collection<Nodeset> nodesets) {
        List<Nodeset> sorted = new ArrayList(nodesets);
        Comparator<Nodeset> comparator = new Comparator<Nodeset>() {
            @Override
            public int compare(Nodeset a, Nodeset b) {
                return a.getNodesetType().compareTo(b.getNodesetType());
            }
        };
        
        // Sort in-place by the nodeset types.
        sorted.sort(comparator);
        
        // Collect the nodesets that share each duplicated type.
        Map<NodesetType, List<Nodeset>> duplicateTypes = new HashMap<>();
        for (int index = 1; index < sorted.size(); ++index) {
            Nodeset left = sorted.get(index - 1);
            NodesetType nodesetType = left.getNodesetType();
            Nodeset right = sorted.get(index);
            if (comparator.compare(left, right) == 0) {
                List<Nodeset> duplicated = duplicateTypes.get(nodesetType);
                if (duplicated == null) {
                    // This is the first time we have found this Nodeset type.
                    // Add a new list and record the left nodeset.
                    duplicated = new ArrayList();
                    duplicateTypes.put(nodesetType, duplicated);
                    duplicated.add(left);
                }
                duplicated.add(right);
            }
        }
        
        return duplicateTypes;
    }
    
    
    /**
     * The match ignores case, so "Concept" and "CONCEPT" both qualify.
     */
    public static boolean isConceptNodeset(Nodeset nodeset) {
        return nodeset.getId().equalsIgnoreCase("concept");
    }
    
    public static Nodeset getConceptNodeset(MetaMatrix metaMatrix) {
        return metaMatrix.getNodeset("concept");
    }
    
    public static boolean isAutomapMetaMatrix(MetaMatrix metaMatrix) {
        return isAutomapMetaMatrix(metaMatrix, new AutomapNodes(metaMatrix));
    }
    
    /**
     * Four conditions are checked in order. There must be a concept nodeset, and every non-concept
     * ID must appear among the concept IDs. No non-concept ID may repeat, even across nodesets.
     * There must also be at least one source identity. Comparisons use the lowercased ID sets from
     * AutomapNodes.
     */
    public static boolean isAutomapMetaMatrix(MetaMatrix metaMatrix, AutomapNodes nodes) {
        // We must have a Concept Nodeset.
        final Nodeset conceptNodeset = nodes.conceptNodeset;
        if (conceptNodeset == null) {
            return false;
        }
        
        // All non-Concept node IDs must also appear in the Concept Nodeset.
        for (String id : nodes.nonConceptIds) {
            if (!nodes.conceptIds.contains(id)) {
                return false;
            }
        }
        
        // There must be no duplicates of any non-Concept node IDs.
        Map<String, List<OrgNode>> duplicateNodeIds = AutomapUtilities.findDuplicateNodeIds(nodes.nonConceptNodesets);
        if (!duplicateNodeIds.isEmpty()) {
            return false;
        }
        
        // There should be at least one Source Identity.
        if (metaMatrix.getSourceIdentityCount() == 0) {
            return false;
        }
        
        return true;
    }
    
    
    /**
     * Removes classified concepts from metaMatrix, that is, the concepts whose
     * IDs also appear in a non-concept nodeset.
     *
     * @param metaMatrix is the meta-network to modify.
     * @throws Exception
     */
    public static void removeClassifiedConcepts(MetaMatrix metaMatrix, boolean requireAutomap, boolean checkDuplicateIds) throws Exception {
        AutomapNodes nodes = new AutomapNodes(metaMatrix);
        final Nodeset conceptNodeset = nodes.conceptNodeset;
        if (conceptNodeset == null && requireAutomap) {
            throw new Exception("removeClassifiedConcepts: there is no concept nodeset.");
        }
        
        if (requireAutomap) {
            if (!isAutomapMetaMatrix(metaMatrix, nodes)) {
                throw new Exception("removeClassifiedConcepts: Input meta-network is not from Automap.");
            }
        } else {
            if (checkDuplicateIds) {
                Map<String, List<OrgNode>> duplicateNodeIds = findDuplicateNodeIds(nodes.nonConceptNodesets);
                if (!duplicateNodeIds.isEmpty()) {
                    throw new Exception("removeClassifiedConcepts: Input meta-network has duplicate non-concept node IDs.");
                }
            }
        }

        // Remove the concepts whose IDs also exist in non-concept node sets.
        for (String id : nodes.conceptIds) {
            if (nodes.nonConceptIds.contains(id)) {
                conceptNodeset.removeNode(id);
            }
        }
    }
    
    /**
     * An absent or empty concept nodeset leaves the meta-network unchanged. Otherwise all concepts
     * are merged into an "unknown" nodeset, created if needed, with the reduced-form flag measured
     * before the merge.
     */
    public static void moveConceptsToUnknown(MetaMatrix metaMatrix) throws Exception {
        Nodeset conceptNodeset = getConceptNodeset(metaMatrix);
        if (conceptNodeset == null || conceptNodeset.size() == 0) {
            // Bail out, there is no Concept to merge.
            return;
        }
        
        Nodeset unknownNodeset = metaMatrix.getOrCreateNodeset("unknown", NodesetType.Unknown.getName());
        boolean reducedForm = isReducedForm(metaMatrix);
        MergeNodesets.run(metaMatrix, conceptNodeset, unknownNodeset, reducedForm);
    }
    
    /**
     * Writes the IDs of sink nodes that share an ID across different node classes to a CSV file.
     */
    public static void writeDuplicateIsolateNodesToFile(ChangeList changeList, File file) throws Exception {
        // The HashSet keeps each sink node once before the duplicate search. Duplicates are
        // matched by ASCII-lowercased ID, as in findDuplicateNodeIds.
        Set<OrgNode> sinkNodes = new HashSet();
        sinkNodes.addAll(new NodeStats(changeList).getAllNodesWithStatus(NodeStatus.SINK));
        Map<String, List<OrgNode>> duplicateIds = AutomapUtilities.findDuplicateNodeIds(new ArrayList<OrgNode>(sinkNodes));
        
        CSVWriter writer = new CSVWriter(new FileWriter(file));
        {
            // The row array is reused for every line, and the two middle columns are always
            // written as null.
            String[] row = new String[4];
            row[0] = "Node ID";
            row[1] = "Node Class";
            row[2] = "Node Type";
            row[3] = "Duplicate Node Classes";
            writer.writeNext(row);
            
            // All the duplicate Node IDs have two or more Nodes.
            Set<NodesetType> nodesetTypes = new HashSet();
            Set<Map.Entry<String, List<OrgNode>>> entries = duplicateIds.entrySet();
            for (Map.Entry<String, List<OrgNode>> entry : entries) {
                row[0] = entry.getKey();
                row[1] = null;
                row[2] = null;
                
                // Do not save multiple entries with the same Node Type.
                // We only save entries with different Node Types.
                nodesetTypes.clear();
                for (OrgNode node : entry.getValue()) {
                    nodesetTypes.add(node.getContainer().getNodesetType());
                }
                nodesetTypes.remove(NodesetType.Unknown);
                
                // If all the nodes have the same Nodeset types, then ignore this entry,
                // and do not save the nodes' Node IDs.
                if (nodesetTypes.size() == 1) {
                    continue;
                }
                
                // Save the different node types in the fourth column.
                row[3] = nodesetTypes.toString();

                // Save the row.
                writer.writeNext(row);
            }
        }
        writer.close();
    }
    
    /**
     * Returns true if and only if the given list of nodes have the same node ID
     * when underscores are ignored.
     * @param nodes
     * @return 
     */
    public static boolean sameNodeIdsIgnoringUnderscores(List<OrgNode> nodes) {
        if (nodes.isEmpty()) {
            return true;
        }
        
        String canonicalId = null;
        for (OrgNode orgNode : nodes) {
            String idIgnoringUnderScores = NodeIdCleaner.getCanonicalId(orgNode.getId()).replace("_", "");
            if (canonicalId == null) {
                canonicalId = idIgnoringUnderScores;
            } else if (!canonicalId.equals(idIgnoringUnderScores)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns null for an empty list. The comparison is strict, so on a tie the earliest node
     * wins; for "a_b" and "c_d" the first is kept.
     */
    public static OrgNode getNodeWithMostUnderscores(List<OrgNode> nodes) {
        if (nodes.isEmpty()) {
            return null;
        }
        OrgNode bestNode = nodes.get(0);
        for (OrgNode node : nodes) {
            if (getUnderscoreCount(node.getId()) > getUnderscoreCount(bestNode.getId())) {
                bestNode = node;
            }
        }
        return bestNode;
    }
    
    /**
     * Counts literal underscore characters, for example "new_york_city" gives 2 and "" gives 0.
     */
    public static int getUnderscoreCount(String str) {
        int count = 0;
        for (int index = 0; index < str.length(); ++index) {
            if (str.charAt(index) == '_') {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
    }
    
    /**
     * Splits a meta-network once into concept and non-concept parts. IDs are lowercased with
     * String.toLowerCase, so membership tests ignore case. If several nodesets are named concept,
     * the field holds the last one seen, but all of their IDs go into conceptIds.
     */
    public static class AutomapNodes {
        public Nodeset conceptNodeset;
        public final List<Nodeset> nonConceptNodesets = new ArrayList();
        public final Set<String> conceptIds = new HashSet();
        public final Set<String> nonConceptIds = new HashSet();
        
        public AutomapNodes(MetaMatrix metaMatrix) {
            conceptNodeset = null;
            nonConceptIds.clear();
            conceptIds.clear();
            for (Nodeset nodeset : metaMatrix.getNodesets()) {
                boolean conceptNodes = AutomapUtilities.isConceptNodeset(nodeset);

                if (conceptNodes) {
                    conceptNodeset = nodeset;
                } else {
                    nonConceptNodesets.add(nodeset);
                }

                for (OrgNode orgNode : nodeset.getNodes()) {
                    String id = orgNode.getId().toLowerCase();

                    if (conceptNodes) {
                        conceptIds.add(id);
                    } else {
                        nonConceptIds.add(id);
                    }

                }
            }
        }
    }
    
}
