/*
 * Static helpers that apply files to a node set or a key-set form. A plain line list selects or
 * deletes the nodes whose key matches a line, ignoring ASCII case. A two-column CSV thesaurus
 * merges nodes, and node property values are exported either as a CSV table or as a new node set
 * linked by a network. FileLineIterator feeds the line-list readers one line at a time.
 * DeepSubMetaMatrix builds a new meta-network from a source one, remembering which node sets it
 * has already made. DeleteList keeps keys in memory, can be loaded from and saved to CSV, and
 * tracks unsaved changes.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.controller;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetProperty;
import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.algorithms.MergeNodes;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.parsers.UnicodeReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Same as EditorController, except that key matching here ignores ASCII case and the delete list
 * tracks whether it has unsaved changes.
 */
public class NodesetEditorController {

    /**
     * Both constants are compared by reference in applyDeleteList, so only these exact objects
     * pick the id or title branch.
     */
    public static final IPropertyIdentity NODE_ID = KeySetNodeModel.ENTITY_ID;
    public static final IPropertyIdentity NODE_TITLE = KeySetNodeModel.ENTITY_TITLE;

    public static <ItemType extends Comparable<ItemType>> void applyNodeSelection(KeySetModel<ItemType> formModel, KeySetProperty property, String fileName) throws FileNotFoundException {

        // The selection is cleared before the file is opened, so a missing file throws
        // FileNotFoundException with every item already deselected.
        formModel.setAllItemsSelected(false);

        // A TreeSet with a case-insensitive comparator makes "Alice" and "alice" count as the same
        // key. The value being matched must not be null, or the comparator may fail.
        Set<String> selectSet = new TreeSet<String>(AsciiLowercase.STRING_COMPARATOR);
        FileLineIterator it =  new FileLineIterator(fileName);
        while(it.hasNext()) {
            // Lines are stored untrimmed, so a line "Alice " with a trailing space does not match
            // "alice".
            selectSet.add(it.next());
        }
        for(ItemType item : formModel.getKeySetItems()) {
            // An item is selected when its value equals any line under the case-insensitive
            // comparator, e.g. the line "ALICE" selects an item whose value is "alice"; an empty
            // file selects nothing.
            if(selectSet.contains(formModel.getPropertyValue(item, property))) {
                formModel.setSelected(item, true);
            }
        }
    }

    public static void applyDeleteList(Nodeset nodesetClass, IPropertyIdentity property, String fileName) throws FileNotFoundException {

        Set<String> deleteSet = new TreeSet<String>(AsciiLowercase.STRING_COMPARATOR);
        FileLineIterator it = new FileLineIterator(fileName);
        while(it.hasNext()) {
            deleteSet.add(it.next());
        }

        // Matches are gathered first and removed afterwards, so the node list is not changed while
        // the loop walks it.
        List<OrgNode> deleteList = new ArrayList<OrgNode>();

        for(OrgNode node : nodesetClass.getNodeList()) {

            boolean delete = false;
            if(property == NODE_ID) {
                delete = deleteSet.contains(node.getId());
            } else if(property == NODE_TITLE) {
                delete = deleteSet.contains(node.getRealTitle());
            } else {
                // For any other identity, a node without the property is kept, and a node is
                // deleted as soon as one of its values matches a line.
                Property prop = node.getProperty(property);
                if(prop != null) {
                    for(String value : prop.getValues()) {
                        if(deleteSet.contains(value)) {
                            delete = true;
                            break;
                        }
                    }
                }
            }

            if(delete) {
                deleteList.add(node);
            }
        }

        for(OrgNode node : deleteList) {
            nodesetClass.removeNode(node);
        }
    }

    /**
     * Reads a CSV file with target,source rows. Column 0 names the node to merge from and column 1
     * names the node it merges into. Each row of the form "a,b" merges node a into b. Rows that
     * are blank, or where both columns are equal, are skipped.
     */
    public static void applyThesaurusAsMerge(Nodeset nodesetClass, String fileName) throws Exception {
        File file = new File(fileName);
        if(!file.isFile()) {
            throw new Exception("The thesaurus file does not exist.");
        }

        // The stream is opened before the try, and closing the CSV reader in the finally block is
        // what closes it.
        FileInputStream fileStream = new FileInputStream(file);
        UnicodeReader inStream = new UnicodeReader(fileStream, "UTF-8");
        CSVReader csv = null;
        try {
            csv = new CSVReader(inStream);

            Map<String, List<String>> targetToSourcesMap = new HashMap<String, List<String>>();
            String[] line;
            while((line = csv.readNext()) != null) {
                // A blank line reaches this loop as a row with one empty cell, and it is skipped
                // rather than treated as a short row.
                if(line.length == 1 && line[0].trim().isEmpty()) {
                    continue;
                }
                // A single short row fails the whole load before any merge is done.
                if(line.length < 2) {
                    throw new Exception("Thesaurus line has less than two columns.");
                }

                String targetString = line[0].trim();
                String srcString = line[1].trim();

                // Skip invalid thesaurus entries

                if(targetString.equals(srcString) ||
                   targetString.isEmpty() ||
                   srcString.isEmpty()) {
                    continue;
                }                

                // The map key is the merge destination, from column 1, and each value collects
                // every column-0 name that merges into it. For example, rows "x,b" and "y,b" give
                // b -> [x, y].
                List<String> sources = targetToSourcesMap.get(srcString);
                if(sources == null) {
                    sources = new ArrayList<String>();
                    targetToSourcesMap.put(srcString, sources);
                }
                sources.add(targetString);
            }

            // Merges start only after the whole file has parsed, and they run in HashMap order,
            // which is unspecified.
            MergeNodes merger = new MergeNodes(nodesetClass);
            for(Map.Entry<String, List<String>> entry : targetToSourcesMap.entrySet()) {
                try {
                    // A merge that fails is printed and skipped, and the other destinations are
                    // still merged.
                    merger.mergeFromNodes(nodesetClass, entry.getValue(), entry.getKey());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

        } finally {
            if(csv != null) {
                csv.close();
            }
        }
    }

    public static void exportNodeProperties(Collection<OrgNode> selectedNodes, List<IPropertyIdentity> identities, boolean report, String fileName) throws IOException {
        CSVWriter csv = new CSVWriter(new BufferedWriter(new FileWriter(fileName)));

        // The header row is "Node Name", "Node Title", then one column per identity id, e.g.
        // identities [age, role] give four columns.
        String[] line = new String[2 + identities.size()];
        line[0] = "Node Name";
        line[1] = "Node Title";
        for(int c = 0; c < identities.size(); ++c) {
            line[c+2] = identities.get(c).getId();
        }
        csv.writeNext(line);

        for(OrgNode node : selectedNodes) {

            // Set when any requested property is missing or has a null value for this node.
            boolean report_property = false;
            line[0] = node.getId();
            line[1] = node.getRealTitle();
            for(int c = 0; c < identities.size(); ++c) {
                Property prop = node.getProperty(identities.get(c));
                String propValue = prop == null ? null : prop.getValue();
                if(propValue == null) {
                    report_property = true;
                    propValue = null;
                }
                // The same array is reused for every row, and each cell is overwritten before the
                // row is written.
                line[c+2] = propValue;
            }

            // With report set, only nodes missing at least one value are written; without it,
            // every node is written.
            if(report) {
                if(report_property) {
                    csv.writeNext(line);
                }
            } else {
                csv.writeNext(line);
            }
        }

        csv.close();
    }

    /**
     * Adds one output node per distinct property value, then links each node to the output nodes
     * for its values. Existing node sets and networks with these names are reused.
     */
    public static void exportNodePropertiesAsNetwork(final Nodeset nodesetClass, final IPropertyIdentity nodeProperty,
                                                     final String outputNodesetName, final String outputNodesetType,
                                                     final String outputNetworkName) throws Exception {

        MetaMatrix mm = nodesetClass.getMetaMatrix();

        // If the output node set name is the input's own, this can return nodesetClass itself,
        // which is the case the cloned list below guards against.
        Nodeset propertyNodesetClass = mm.getOrCreateNodeClass(outputNodesetName, outputNodesetType);
        Graph propertyNetwork = mm.getOrCreateNetwork(outputNetworkName, nodesetClass, propertyNodesetClass);

        // An existing network with the same name is accepted only if it connects these exact node
        // sets.
        if(propertyNetwork.getSourceNodeClass() != nodesetClass || propertyNetwork.getTargetNodeClass() != propertyNodesetClass) {
            throw new Exception("There is a network with the same name, but with different source and target nodesets.");
        }

        // Iterator over a clone of the node list, to avoid a conucrrent modification of the internal collection when we
        // start adding target (the property description) nodes to the nodesetClass when we have an auto-reference node set.
        for(OrgNode node : new ArrayList<OrgNode>(nodesetClass.getNodeList())) {
            Property property = node.getProperty(nodeProperty);
            if(property != null) {
                for(String value : property.getValues()) {
                    // getOrCreateNode gives one output node per distinct value, so two nodes
                    // sharing a value link to the same node; nodes without the property get no
                    // edges.
                    propertyNetwork.createEdge(node, propertyNodesetClass.getOrCreateNode(value));
                }
            }
        }
    }

    /**
     * Reads a file line by line. hasNext reads one line ahead and caches it, so calling it twice
     * does not skip a line.
     */
    public static class FileLineIterator implements Iterator<String> {
        private final BufferedReader reader;
        private String next;

        public FileLineIterator(String fileName) throws FileNotFoundException {
            this.reader = new BufferedReader(new UnicodeReader(new FileInputStream(new File(fileName)), "UTF-8"));
        }

        @Override
        public boolean hasNext() {
            if(this.next == null) {
                try {
                    // A read error leaves next null, so hasNext then reports the end of the file.
                    this.next = this.reader.readLine();
                } catch (IOException ex) {
                }
            }
            return this.next != null;
        }

        @Override
        public String next() {
            // Returns the cached line without reading, so next must follow a true hasNext; calling
            // it on its own returns null.
            String next = this.next;
            this.next = null;
            return next;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The constructor copies only the id, date, properties and sources, and the copy methods add
     * node sets, nodes and networks afterwards.
     */
    public static class DeepSubMetaMatrix {

        private final Set<Nodeset> doneNodesets = new HashSet<Nodeset>();
        private final Set<Graph> doneGraphs = new HashSet<Graph>();
        private MetaMatrix result;

        public DeepSubMetaMatrix(MetaMatrix source) {
            this.result = new MetaMatrix(source.getId());

            this.result.setDate(source.getDate());
            this.result.copyProperties(source);
            this.result.copySources(source);
        }

        public MetaMatrix getResult() {
            return this.result;
        }

        public void copy(Nodeset nodeClass) throws Exception {
            // Hands the whole node set to createNodeset under its own id; this overload does not
            // add it to doneNodesets.
            this.result.createNodeset(nodeClass, nodeClass.getId());
        }

        public void copy(Nodeset nodeClass, List<OrgNode> nodes) throws Exception {
            Nodeset resultNodeClass = null;
            
            // The first call for a node set creates an empty one with the same id and type and
            // copies its properties, and later calls add nodes to that same result set.
            if(this.doneNodesets.contains(nodeClass)) {
                resultNodeClass = this.result.getNodeClass(nodeClass.getId());
            } else {

                resultNodeClass = this.result.createNodeset(nodeClass.getId(), nodeClass.getType());
                resultNodeClass.copyProperties(nodeClass);
                this.doneNodesets.add(nodeClass);
            }

            for(OrgNode node : nodes) {
                OrgNode resultNode = resultNodeClass.copyNode(node);
                if(resultNode == null) {
                    // Nodes copied before the failing one stay in the result.
                    throw new Exception("Could not copy the original node: " + node);
                }
            }
        }

        public void copy(Graph network) throws Exception {
            Nodeset sourceOrig = network.getSourceNodeClass();
            Nodeset targetOrig = network.getTargetNodeClass();

            // When neither endpoint was copied with chosen nodes, the network is passed whole to
            // createGraph with null.
            if(!this.doneNodesets.contains(sourceOrig) && !this.doneNodesets.contains(targetOrig)) {
                this.result.createGraph(network, null);
            } else {

                // Any endpoint not yet copied is filled by copy(Nodeset) first, so the result node
                // sets can be looked up by id when the network is created.
                if(!this.doneNodesets.contains(sourceOrig)) {
                    copy(sourceOrig);
                }

                if(!this.doneNodesets.contains(targetOrig)) {
                    copy(targetOrig);
                }

                Graph resultNetwork = null;

                if(this.doneGraphs.contains(network)) {
                    resultNetwork = this.result.getNetwork(network.getId());
                } else {
                    resultNetwork = this.result.createGraph(network.getId(), 
                            this.result.getNodeClass(sourceOrig.getId()),
                            this.result.getNodeClass(targetOrig.getId()));

                    resultNetwork.copyProperties(network);
                }

                // The links are copied into the result network's node sets once both endpoints
                // exist there.
                resultNetwork.createEdges(network.getLinks());
            }
        }
    }

    /**
     * Unlike EditorController.DeleteList, this one records whether it has unsaved changes. Every
     * change, including a copy, marks it dirty. Only save() clears the flag.
     */
    public static class DeleteList {

        /**
         * Keeps insertion order and allows duplicate keys.
         */
        private final List<String> list = new ArrayList<String>(); 
        private boolean dirty = false;

        public DeleteList() {
        }

        public DeleteList(DeleteList copy) {
            // Copies the entries, so the new list does not share its backing list with the source.
            this.list.addAll(copy.list);
            this.dirty = true;
        }

        public void add(String key) {
            this.list.add(key);
            this.dirty = true;
        }

        public void add(List<String> keys) {
            for(String key : keys) {
                add(key);
            }
        }

        public List<String> getEntries() {
            // Returns the live list, and changes made through it do not set the dirty flag.
            return this.list;
        }

        public void clear() {
            this.list.clear();
            this.dirty = true;
        }

        public int size() {
            return this.list.size();
        }

        public boolean isDirty() {
            return this.dirty;
        }

        public void load(File file) throws IOException {

            // Clearing first makes load replace the current entries rather than append to them.
            clear();

            FileInputStream fileStream = new FileInputStream(file);
            UnicodeReader inStream = new UnicodeReader(fileStream, "UTF-8");
            CSVReader csv = new CSVReader(inStream, ',');

            String[] row = csv.readNext();
            while(row != null) {
                // Rows whose first cell is blank after trimming are dropped, but kept entries are
                // stored untrimmed.
                if(!row[0].trim().isEmpty()) {
                    add(row[0]);
                }
                row = csv.readNext();
            }
            csv.close();

            this.dirty = true;
        }

        public void save(File file) throws IOException {

            String filename = file.getAbsolutePath();
            // The suffix check is case-sensitive, e.g. "keys" becomes "keys.csv" but "keys.CSV"
            // becomes "keys.CSV.csv".
            if(!filename.endsWith(".csv")) {
                filename += ".csv";
            }

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF8"));
            for(String entry : getEntries()) {
                // An entry holding a comma or a quote is wrapped in quotes with inner quotes
                // doubled, e.g. a"b is written as "a""b", so load reads it back through CSVReader.
                writer.write(entry.indexOf(',') < 0 && entry.indexOf('"') < 0 ? entry : "\"" + entry.replace("\"", "\"\"") + "\"");
                writer.newLine();
            }
            writer.close();

            // Cleared only after the write has finished. If it throws, the list stays dirty.
            this.dirty = false;
        }
    }
}
