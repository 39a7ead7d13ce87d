package edu.cmu.casos.metamatrix.algorithms;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Merges two or more nodes in a Nodeset
 * 
 *
 */
public class MergeNodes {
    
    private static final String ALIAS_PROPERTY_ID = "alias"; 
    
    /**
     * Indicates how edges are connected to the merged node
     */
    public enum EdgeCreationMethod {
        UNION,      /** Union all edges connected to the merged node */
        INTERSECT   /** Intersect all edges connected to the merged node */
    }

    /** Nodeset holding the nodes to be merged */
    private Nodeset nodeset;
    
    /** The resulting node of a merge */
    private OrgNode mergedNode;
    
    /** The incident edges of the merged node */
    private Set<Edge> mergedNodeLinks;
    
    /** Define how edges combine in a merged node */
    private EdgeCreationMethod edgeCreationMethod = EdgeCreationMethod.UNION;
    
    /** The method for combining multiple edge weights from merged nodes */
    private Measures.CombineEdgeMethod edgeWeightMethod = Measures.CombineEdgeMethod.Sum;
    
    /** While merging nodes, also add the aliases to the merged node */
    private boolean createAliasesInMergedNode = false;
    
    private MergeList mergeList = new MergeList();
    
    /** least node index of a node involved in a merge */
    private int leastMergeNodeIndex = 0;
    
    public MergeNodes() {}
    
    public MergeNodes(Nodeset nodeset) {
        this.setNodeset(nodeset);
    }
    
    public void setNodeset(Nodeset nodeset) {
        this.nodeset = nodeset;
    }
    
    public void setMergeList(MergeList mergeList) {
        this.mergeList = mergeList;
    }
    
    public void applyMergeList(MergeList mergeList) {
        merge(mergeList);
    }
    
    /**
     * Merge nodes.
     * 
     * @param mergeNodes Nodes to merge into a single node.
     * @param nodeName The name of the resulting node.
     * @return The new or reused merged node
     * @throws IllegalArgumentException if any nodes are not from the Nodeset specified with the
     * setNodeset method; or if mergeNodes is null or empty. 
     */
    public OrgNode merge(List<OrgNode> mergeNodes, String nodeName) throws IllegalArgumentException {
       
        // A null or empty list is rejected before any state changes, so a failed call leaves the
        // nodeset untouched.
        if(mergeNodes == null || mergeNodes.isEmpty()) {            
            throw new IllegalArgumentException("No nodes were specified to merge.");
        }
        
        if(!checkValidNodes(mergeNodes)) {
            throw new IllegalArgumentException("The nodes must all be from the nodeset: " + this.nodeset);
        }
        
        // Edges must be collected before createMergedNode removes the old nodes, since the removal
        // may drop their incident edges.
        collectMergedNodeLinks(mergeNodes);
        
        createMergedNode(mergeNodes, nodeName);
        createMergedNodeProperties(mergeNodes);
        createMergedNodeEdges(mergeNodes);
        createMergedNodeAlias(mergeNodes); // add the aliases
        // Records every old id against the new name; MergeList.add skips an id equal to the name,
        // ignoring case, so reusing a node under its own name adds no entry.
        for(OrgNode oldNode : mergeNodes) {
            mergeList.add(oldNode.getId(), nodeName);
        }
        
        return mergedNode;
    }
    
    /**
     * Merges one alias at a time into its canonical node; aliases no longer present in the nodeset
     * are skipped, so replaying a list is tolerant of earlier merges.
     */
    public void merge(MergeList mergeList) {
        List<OrgNode> mergeNodes = new ArrayList<OrgNode>();
        OrgNode node;
        
        for(MergeList.Entry entry : mergeList.getEntries()) {
            mergeNodes.clear();
            node = nodeset.getNode(entry.getAlias());
            if(node == null) {
                continue;
            }
            mergeNodes.add(node);
            merge(mergeNodes, entry.getCanonical());
        }
    }

    /**
     * Gets the least index of a node in the nodeset that was involved in a merge
     * @return the least index in the nodeset of a node involved in the last merge
     */
    public int getLeastMergeNodeIndex() {
        return leastMergeNodeIndex;
    }

    /**
     * Create a merged node and replace the old.
     */
    private void createMergedNode(List<OrgNode> mergeNodes, String nodeName) {
        // Start from the last index; any merged or reused node found lower replaces it. The index
        // is taken before removal, so later nodes in the list see indices already shifted by
        // earlier removals.
        leastMergeNodeIndex = nodeset.getNodeList().size() - 1;
        int index;
        
        for(OrgNode node : mergeNodes) {
            index = nodeset.getNodeList().indexOf(node);
            if(index < leastMergeNodeIndex) {
                leastMergeNodeIndex = index;
            }
            nodeset.removeNode(node);
        }
        
        // Reuse the old merged node if it exists
        mergedNode = nodeset.getNode(nodeName);
        // When a node with the target name already exists it absorbs the others and keeps its
        // position; only a new node is inserted at the least index.
        if(mergedNode == null) {
            // The nodeset adds new nodes at its end; it has no insertion at an index.
            mergedNode = nodeset.createNode(nodeName, "");
        } else {
            index = nodeset.getNodeList().indexOf(mergedNode);
            if(index < leastMergeNodeIndex) {
                leastMergeNodeIndex = index;
            }
        }
    }
    
    private void createMergedNodeProperties(List<OrgNode> mergeNodes) {
        List<String> currentValues = new ArrayList<String>();
        List<String> newValues = new ArrayList<String>();
        
        for(IPropertyIdentity id : nodeset.getPropertyIdentities()) {
            currentValues.clear();
            newValues.clear();
            
            // The reused merged node's own values are included, so merging into an existing node
            // accumulates rather than replaces its properties.
            IProperty property = mergedNode.getProperty(id);
            if(property != null) {
                currentValues.addAll(property.getValues());
            }
            
            for(OrgNode node : mergeNodes) {
                IProperty nodeProperty = node.getProperty(id);
                if(nodeProperty != null) {
                    currentValues.addAll(nodeProperty.getValues());
                }
            }
            
            if(currentValues.isEmpty()) {
                continue;
            }
            
            // Numerical properties collapse to one summed value; for example values "2", "3.5" and
            // "x" give "5.5", the unparseable "x" contributing nothing.
            if(id.getType().isNumerical()) {
               float value = 0;
               for(String s : currentValues) {
                  try{
                     value += Float.parseFloat(s);
                  }
                  catch(Exception e){}        // Just skip non-numerical values
               }
               newValues.add(String.valueOf(value));
            } else {
                // Text values are concatenated without removing duplicates, so the same value from
                // two nodes appears twice.
                newValues.addAll(currentValues);
            }
            
            // Old values are cleared because they are already folded into newValues; skipping this
            // would count them twice.
            if(property != null) {
                property.clearValues();
            }
            
            for(String newValue : newValues) {
                if(property == null) {
                    property = mergedNode.addProperty(id, newValue);
                } else {
                    property.addValue(newValue);
                }
            }
        }
    }
    
    private void createMergedNodeAlias(List<OrgNode> aliases) {
        if (!isCreateAliasesInMergedNode()) {
            return;
        }
        OrgNode node;
        
        IProperty property = mergedNode.getProperty(ALIAS_PROPERTY_ID);
        Iterator<OrgNode> i = aliases.iterator();
        while (i.hasNext()) {
            node = i.next();
            // The merged node is never listed as an alias of itself; the comparison ignores case,
            // matching MergeList.add.
            if (mergedNode.getId().equalsIgnoreCase(node.getId()))
                continue;
            
            if(property == null) {
                property = mergedNode.addProperty(ALIAS_PROPERTY_ID, IPropertyIdentity.Type.CATEGORY_TEXT.getTagName(), node.getId());
            } else {
                property.addValue(node.getId());
            }
        }
    }
    
    private void createMergedNodeEdges(List<OrgNode> mergeNodes) {

        OrgNode source;
        OrgNode target;
        
        for(Edge edge : mergedNodeLinks) {
            source = mergedNode;
            target = mergedNode;
            // An endpoint that was one of the merged nodes is redirected to the merged node; the
            // other endpoint is kept as is.
            if(!mergeNodes.contains(edge.getSourceNode()))
                source = edge.getSourceNode();
            if(!mergeNodes.contains(edge.getTargetNode()))
                target = edge.getTargetNode();

            // Skip edges between merged nodes; they would become a self-loop on the merged node
            if(source == mergedNode && target == mergedNode)
                continue;
            
            // If the redirected edge already exists, weights combine with edgeWeightMethod (Sum by
            // default) instead of adding a parallel edge. Links hold no properties to carry over.
            Edge mergedEdge = edge.getGraph().getLink(source, target);
            if(mergedEdge == null) {
                edge.getGraph().createEdge(source, target, edge.getValue());
            } else {
                mergedEdge.setValue(Measures.combineEdgeWeights(edgeWeightMethod, mergedEdge.getValue(), edge.getValue()));
            }
        }
    }
    
    private void collectMergedNodeLinks(List<OrgNode> nodes) {
        // A set, so an edge joining two merged nodes is handled once even though it is incident to
        // both.
        mergedNodeLinks = new HashSet<Edge>();
        for(OrgNode node : nodes) {
            mergedNodeLinks.addAll(node.getIncidentEdges());
        }
    }

    /**
     * Check that all nodes are from the nodeset of this merger.
     */
    protected boolean checkValidNodes(List<OrgNode> nodes) {
        for(OrgNode node : nodes) {
            // Reference comparison: a node from a different Nodeset object with equal content
            // still fails.
            if(node.getContainer() != this.nodeset) { 
                return false;
            }
        }
        return true;
    }

    public EdgeCreationMethod getEdgeCreationMethod() {
        return edgeCreationMethod;
    }

    public void setEdgeCreationMethod(EdgeCreationMethod edgeCreationMethod) {
        this.edgeCreationMethod = edgeCreationMethod;
    }

    public Measures.CombineEdgeMethod getEdgeWeightMethod() {
        return edgeWeightMethod;
    }

    public void setEdgeWeightMethod(Measures.CombineEdgeMethod method) {
        this.edgeWeightMethod = method;
    }
    
    public boolean isCreateAliasesInMergedNode() {
        return createAliasesInMergedNode;
    }

    public void setCreateAliasesInMergedNode(boolean createAliasesInMergedNode) {
        this.createAliasesInMergedNode = createAliasesInMergedNode;
    }
    
    /**
     * List of concept id alias to canonical
     */
    public static class MergeList {
        
        /**
         * Defines a map from the alias to the canonical form
         */
        public static class Entry {
            private String alias;
            private String canonical;
             
            public Entry(String alias, String canonical) {
                this.alias = alias;
                this.canonical = canonical;
            }
            
            public String getAlias() {
                return this.alias;
            }
            
            public String getCanonical() {
                return this.canonical;
            }
        }
        
        final private List<Entry> list;
        
        private boolean dirty;
        
        public MergeList() {
            this.list = new ArrayList<Entry>();
            this.dirty = false;
        }
        
        /**
         * A copy counts as unsaved; entries are shared objects, though the list itself is new.
         */
        public MergeList(MergeList mergeList) {
            this.list = new ArrayList<Entry>();
            this.list.addAll(mergeList.list);
            this.dirty = true;
        }
        
        /**
         * Adds an alias and the corresponding canonical form
         * @param alias the word that may be replaced by the canonical form of a merged node
         * @param canonical the new or existing node created by merging nodes
         */
        public void add(String alias, String canonical) {
            // Self-mappings are dropped, so a row whose alias equals its canonical, ignoring case,
            // never enters the list.
            if(!alias.equalsIgnoreCase(canonical)) {
                list.add(new Entry(alias, canonical));
                dirty = true;                
            }
        }
        
        /**
         * Adds a list of aliases and the corresponding canonical form
         * @param aliases a list of words that may be replaced by the canonical form of a merged node
         * @param canonical the new or existing node created by merging nodes
         */
        public void add(List<String> aliases, String canonical) {
            for(String alias : aliases) {
                add(alias, canonical);                
            }
        }

        /**
         * @return the list of aliases and their canonical forms
         */
        public List<Entry> getEntries() {
            return this.list;
        }
        
        public void clear() {
            list.clear();
            dirty = true;
        }
        
        public boolean isDirty() {
            return dirty;
        }
        
        /**
         * Load alias list (alias, canonical)
         * 
         * @param file File location
         * @throws IOException
         */
        public void load(File file) throws IOException {
            // Loading replaces the current entries rather than appending to them.
            clear();
            FileInputStream fis = null;
            UnicodeReader r = null;
            CSVReader reader = null; 
            
            try {
                fis = new FileInputStream(file);
                r = new UnicodeReader(fis, "UTF-8");
                reader = new CSVReader(r, ',');
      
                String [] line = reader.readNext();
                
                while(line != null) {
                    // Each row needs at least two columns; a shorter row throws
                    // ArrayIndexOutOfBoundsException and stops the load with the entries read so
                    // far.
                    String alias = line[0];
                    String canonical = line[1];
                    this.add(alias, canonical);
                    line = reader.readNext();
                }
            }
            finally {
                if (reader != null)
                    reader.close();
            }
            
            dirty = true;
        }
        
        /**
         * Save alias list (alias, canonical)
         * 
         * @param file File location
         * @throws IOException
         */
        public void save(File file) throws IOException {
            String path = file.getAbsolutePath();
            // The extension is appended when absent, so the file written may not be the File
            // passed in.
            if (!path.endsWith(".csv")) 
                path += ".csv";
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF8"));
            CSVWriter csvWriter = new CSVWriter(writer, ',');

            for (Entry entry : this.getEntries()) {
                csvWriter.writeNext(new String [] {entry.getAlias(), entry.getCanonical()});
            }
            csvWriter.close();
            
            // Only a completed save clears the dirty flag; load, add and clear all set it.
            dirty = false;
        }

        public int size() {
            return list.size();
        }
    }  
}
