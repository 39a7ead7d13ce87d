/*
 * Static helpers for the matrix editor that read a UTF-8 text file one line at a time through
 * FileLineIterator and turn its lines into a set of keys. The key set is then used either to
 * select matching items in a key-set model or to remove matching nodes from a node set.
 * exportNodeProperties writes chosen node properties to CSV. DeepSubMetaMatrix builds a new
 * meta-matrix from parts of a source one, and the path a network copy takes depends on which node
 * sets earlier node-list copies recorded, so call order matters. DeleteList holds an ordered key
 * list that it loads from, and saves to, one-column CSV.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.controller;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EditorController {
    
    /**
     * applyDeleteList compares identities by reference, so callers must pass these exact constants
     * to match on node id or title.
     */
    public static final IPropertyIdentity NODE_ID = KeySetNodeModel.ENTITY_ID;
    public static final IPropertyIdentity NODE_TITLE = KeySetNodeModel.ENTITY_TITLE;

    /**
     * Every item is deselected first, then each item whose property value equals a whole file line
     * is selected; lines are not trimmed, so a line "A " does not match "A". An empty file leaves
     * nothing selected.
     */
    public static <ItemType extends Comparable<ItemType>> void applyNodeSelection(KeySetModel<ItemType> formModel, IPropertyIdentity property, String fileName) throws FileNotFoundException {

        formModel.setAllItemsSelected(false);

        Set<String> selectSet = new HashSet<String>();
        FileLineIterator it =  new FileLineIterator(fileName);
        while(it.hasNext()) {
            selectSet.add(it.next());
        }
        for(ItemType item : formModel.getKeySetItems()) {
            if(selectSet.contains(formModel.getPropertyValue(item, property))) {
                formModel.setSelected(item, true);
            }
        }
    }

    /**
     * A node matches on its id, on its real title, or, for any other identity, when any one of
     * that property's values is in the file; a node without the property is kept.
     */
    public static void applyDeleteList(Nodeset nodesetClass, IPropertyIdentity property, String fileName) throws FileNotFoundException {
       

        Set<String> deleteSet = new HashSet<String>();
        FileLineIterator it = new FileLineIterator(fileName);
        while(it.hasNext()) {
            deleteSet.add(it.next());
        }

        // Matches are collected first and removed only after the scan, so the node list is not
        // modified while it is being walked.
        List<OrgNode> deleteList = new ArrayList<OrgNode>();

        for(OrgNode node : nodesetClass.getNodeList()) {

            boolean delete = false;
            if(property == NODE_ID) {
                delete = deleteSet.contains(node.getId());
            } else if(property == NODE_TITLE) {
                delete = deleteSet.contains(node.getRealTitle());
            } else {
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
     * The first row is "Node Name", "Node Title" and then each identity's id, followed by one row
     * per node. With report set, only nodes lacking a value for at least one identity are written.
     * For example, with identities A and B, a node with A but no B is written with a null B cell,
     * and a node with both is skipped.
     */
    public static void exportNodeProperties(Collection<OrgNode> selectedNodes, List<PropertyIdentityContainer.PropertyIdentity> identities, boolean report, String fileName) throws IOException {
        CSVWriter csv = new CSVWriter(new BufferedWriter(new FileWriter(fileName)));

        // One array is reused for every row; each row overwrites all of its cells, so no value
        // carries over from the previous node.
        String[] line = new String[2 + identities.size()];
        line[0] = "Node Name";
        line[1] = "Node Title";
        for(int c = 0; c < identities.size(); ++c) {
            line[c+2] = identities.get(c).getId();
        }
        csv.writeNext(line);

        for(OrgNode node : selectedNodes) {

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
                line[c+2] = propValue;
            }

            if(report) {
                if(report_property) {
                    csv.writeNext(line);
                }
            } else {
                csv.writeNext(line);
            }
        }

        // Closing flushes the buffered writer, and without it trailing rows may never reach the
        // file.
        csv.close();
    }


    /**
     * Keeps a one-line lookahead: hasNext reads and caches the next line, and next hands it over
     * and clears the cache. Calling next without hasNext returns null instead of reading. A read
     * error is swallowed, so iteration simply stops as if at end of file.
     */
    public static class FileLineIterator implements Iterator<String> {
        private final BufferedReader reader;
        private String next;

        public FileLineIterator(String fileName) throws FileNotFoundException {
            this.reader = new BufferedReader(new UnicodeReader(new FileInputStream(new File(fileName)), "UTF-8"));
        }

        @Override
        public boolean hasNext() {
            // The cache is kept until next consumes it, so repeated hasNext calls read only one
            // line.
            if(this.next == null) {
                try {
                    this.next = this.reader.readLine();
                } catch (IOException ex) {
                }
            }
            return this.next != null;
        }

        @Override
        public String next() {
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
     * Builds a new meta-matrix with the source's id, date, properties and sources, into which
     * chosen node sets, nodes and networks are copied. doneNodesets records the node sets created
     * by the node-list copy; doneGraphs is only ever read here.
     */
    public static class DeepSubMetaMatrix {

        /**
         * Keys are node sets of the source matrix; their counterparts in the result are looked up
         * by the same id.
         */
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

        /**
         * Copies the whole node set but does not record it in doneNodesets, so a later network
         * copy treats it as not yet copied.
         */
        public void copy(Nodeset nodeClass) throws Exception {
            this.result.createNodeset(nodeClass, nodeClass.getId());
        }

        /**
         * The first call for a node set creates an empty set with the same id and type and copies
         * its properties. Later calls reuse that set by id, so nodes from several calls
         * accumulate. If a node fails to copy, an exception is thrown and nodes already copied
         * stay in the result.
         */
        public void copy(Nodeset nodeClass, List<OrgNode> nodes) throws Exception {
            Nodeset resultNodeClass = null;
            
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
                    throw new Exception("Could not copy the original node: " + node);
                }
            }
        }

        /**
         * If neither endpoint node set came from a node-list copy, the whole network is copied as
         * is. Otherwise, any endpoint not yet recorded is copied whole first. The network is then
         * built between the result's node sets, found by id, and the source links are added to it.
         */
        public void copy(Graph network) throws Exception {
            Nodeset sourceOrig = network.getSourceNodeClass();
            Nodeset targetOrig = network.getTargetNodeClass();

            if(!this.doneNodesets.contains(sourceOrig) && !this.doneNodesets.contains(targetOrig)) {
                this.result.createGraph(network, null);
            } else {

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

                resultNetwork.createEdges(network.getLinks());
            }
        }
    }


    /**
     * Entries keep insertion order and duplicates, and getEntries exposes the live list.
     */
    public static class DeleteList {

        private final List<String> list = new ArrayList<String>(); 

        public DeleteList() {
        }

        public DeleteList(DeleteList copy) {
            this.list.addAll(copy.list);
        }

        public void add(String key) {
            this.list.add(key);
        }

        public void add(List<String> keys) {
            for(String key : keys) {
                add(key);
            }
        }

        public List<String> getEntries() {
            return this.list;
        }

        public void clear() {
            this.list.clear();
        }

        /**
         * The list is cleared before loading, and only the first column of each row is kept.
         */
        public void load(File file) throws IOException {

            clear();

            FileInputStream fileStream = new FileInputStream(file);
            UnicodeReader inStream = new UnicodeReader(fileStream, "UTF-8");
            CSVReader csv = new CSVReader(inStream, ',');

            String[] row = csv.readNext();
            while(row != null) {
                add(row[0]);
                row = csv.readNext();
            }
            csv.close();
        }

        public void save(File file) throws IOException {

            String filename = file.getAbsolutePath();
            // The check is case-sensitive: "/tmp/keys" becomes "/tmp/keys.csv", and
            // "/tmp/keys.CSV" becomes "/tmp/keys.CSV.csv".
            if(!filename.endsWith(".csv")) {
                filename += ".csv";
            }

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF8"));
            for(String entry : getEntries()) {
                // An entry with a comma or quote is wrapped in quotes with inner quotes doubled,
                // so a"b is written as "a""b" and load reads it back as the single value a"b.
                writer.write(entry.indexOf(',') < 0 && entry.indexOf('"') < 0 ? entry : "\"" + entry.replace("\"", "\"\"") + "\"");
                writer.newLine();
            }
            writer.close();
        }

        public int size() {
            return this.list.size();
        }
    }
}
