/*
 * Prepares an ORA meta-network for a Dynet (Construct) simulation and opens the dialogs that drive
 * and display it. The constructor clears a temporary output directory, works on a copy of the
 * given meta-network, checks it for the required nodesets and networks, and reshapes the copy
 * (belief ids, reversed task-to-task links, symmetrized knowledge-belief data) before handing it
 * to a MainDialog. Nodeset renames made along the way are recorded in the inherited substitution
 * list, which validityCheck and addNodesetSubstitution both append to. The execute methods later
 * build result dialogs that share this object's preferences model and output setting.
 */
package edu.cmu.casos.neartermanalysis.main;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.neartermanalysis.core.NodesetNameSubstitution;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.SimulationSetting;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;
import edu.cmu.casos.neartermanalysis.core.dynetML.MetaMatrixUtility;
import edu.cmu.casos.neartermanalysis.gui.MainDialog;
import edu.cmu.casos.neartermanalysis.gui.ResultBarDialog;
import edu.cmu.casos.neartermanalysis.gui.ResultLineDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class OraConstruct extends OraConstructBasic {

    /**
     * Also read when choosing the parent frame of the substitution prompt; may be null, in which
     * case prompts have no parent and no preferences model is used.
     */
    public OraController oraController;  // OraController provides whole controller of ORA GUI
    /**
     * Left null when the constructor returns early on a missing or invalid meta-network.
     */
    public MainDialog main;
    /**
     * Passed to every line result dialog; nothing in this class assigns it.
     */
    public SimulationSetting outputSetting;
    public PreferencesModel preferencesModel;

    /**
     * Recursively delete the contents of the given directory
     * @param f directory whose contents are deleted
     */
    public void deleteCache(File f) {
        // listFiles returns null for a missing path or a plain file, so such input deletes
        // nothing.
        File[] files = f.listFiles();
        if (files != null) {
            for (File f1 : files) {
                if (f1.isDirectory()) {
                    // Children are emptied first because a directory can only be deleted once it
                    // is empty; the directory passed in is itself kept, which is why the
                    // constructor deletes it separately.
                    deleteCache(f1);
                }
                f1.delete();
            }
        }
    }

    /**
     * Every later step works on this.mat, the copy, so the caller's meta-network is not renamed or
     * rewired by the reshaping below.
     */
    public OraConstruct(MetaMatrix mat, OraController oraController, String constructExecutable) {
        try {
            // remove the temporary Dynet output directory
            File file = new File("output_tmpDynet");
            // Failures here are printed and ignored, so a leftover directory never stops the
            // dialog from opening.
            if (file != null) {
                deleteCache(file);
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.mat = new MetaMatrix(mat);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.oraController = oraController;
        // A null controller leaves the preferences model null for every dialog this object
        // creates.
        preferencesModel = oraController != null ? oraController.getPreferencesModel() : null;

        // OraConstruct requires a meta-network in main window of ORA
        if (mat == null) {
            JOptionPane.showMessageDialog(null, "Please select a meta-network in your ORA-NetScenes main window \n and click this menu again.", "Alert", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // If a meta-matrix doesn't have an agent or knowledge or task nodeset or
        // an agent-agent network or an agent-knowledge network or an agent-task network
        // or a knowledge-task network,
        // It couldn't work.
        if (!validityCheck(this.mat)) {
            JOptionPane.showMessageDialog(null, "Please select a meta-network with an Agent nodeset, a Knowledge nodeset, \n a Task nodeset, an Agent-to-Agent network, an Agent-to-Knowledge network, \n an Agent-to-Task network, and a Knowledge-to-Task network.\n These are required for the Dynet (Construct) simulation.", "Alert", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Must follow validityCheck, which gives the organization and agent nodesets the ids
        // looked up there.
        handleDuplicatedName(this.mat);

        this.constructExecutable = constructExecutable;
        this.oraController = oraController;
        // Create Swing component to interact
        main = new MainDialog(preferencesModel);

        // this is to change the belief to make it compatible with construct
        for (Nodeset set : this.mat.getNodesets()) {
            // A nodeset matched by either its id or its type gets both set to belief, so later
            // lookups by the id belief find it.
            if (set.getId().equals("belief") || set.getType().equals("belief")) {
                set.setId("belief");
                set.setType("belief");
            }
        }

        // this is to switch the source and the target in the task-task network so that it would work with Construct
        for (Graph task_task_graph : this.mat.getGraphs(this.mat.getNodeset("task"), this.mat.getNodeset("task"))) {
            // Reversed copies are built before any removal, so every original edge is read before
            // the graph changes; for example a link t1 to t2 with value 0.5 becomes t2 to t1 with
            // value 0.5.
            List<Edge> old_edges = new ArrayList<Edge>();
            List<Edge> new_edges = new ArrayList<Edge>();

            for (Edge edge : task_task_graph.getLinks()) {
                old_edges.add(edge);
                Edge e = new Edge(task_task_graph, edge.getTargetNode(), edge.getSourceNode(), edge.getValue());
                new_edges.add(e);
            }
            for (Edge edge : old_edges) {
                task_task_graph.removeEdge(edge);
            }
            for (Edge edge : new_edges) {
                task_task_graph.addEdge(edge);
            }
        }
        if (this.mat.getNodeset("belief") != null) {  // with belief nodeset
            // if the network is not undirected, then you want to change it to a symmetric and undirected network
            if (!MetaMatrixUtility.checkUndirectedGraphIsThere(this.mat, this.mat.getNodeset("knowledge"), this.mat.getNodeset("belief"))) {
                MetaMatrixUtility.symmetrizeGraphs(this.mat);
                MetaMatrixUtility.addAggregatedKnowledgeToOrganization(this.mat);
            }

        }
        // Receives the reshaped copy, not the caller's meta-network.
        main.showInterface(this, this.mat);
    }  

    /**
     * Compares every organization node id with every agent node id and, on a match, suffixes both
     * so the two nodesets no longer share that id; nothing is done when there is no organization
     * nodeset.
     */
    public void handleDuplicatedName(MetaMatrix mat) {
        Nodeset nodeset_organization = mat.getNodeset("organization");
        Nodeset nodeset_agent = mat.getNodeset("agent");
        if (nodeset_organization != null) {
            for (int i = 0; i < nodeset_organization.getSize(); i++) {
                for (int j = 0; j < nodeset_agent.getSize(); j++) {
                    if (nodeset_organization.getNode(i).getId().equals(nodeset_agent.getNode(j).getId())) {
                        nodeset_organization.getNode(i).setId(nodeset_organization.getNode(i) + "_organization");
                        nodeset_agent.getNode(j).setId(nodeset_agent.getNode(j) + "_agent");
                    }
                }
            }
        }
    }
    public OraConstruct (MetaMatrix mat, OraController oraController) {
        // Uses the construct.exe found in ORA's bin directory.
        this (mat, oraController, OraConstants.ORA_BIN_DIRECTORY + OraConstants.FILE_SEPARATOR + "construct.exe");
    }

    public OraConstruct (MetaMatrix mat) {
        // With a null controller the main constructor uses no preferences model.
        this(mat, null);
    }

    /**
     * Asks the user to pick an existing nodeset to stand in for a missing one named nodeset_name;
     * returns false on cancel and true once the pick has been recorded and applied to mat.
     */
    public boolean addNodesetSubstitution(String nodeset_name, String nodeset_type) {
        String substitutionNodesetId; //the name of nodeset that user wants to use
        do 
        {
            // Rebuilt on each pass so the choice list reflects the current nodesets.
            String[] nodesetIdList = new String [mat.getNodesetCount()];
            int i = 0;
            for(Nodeset nodeset: mat.getNodesets()) {
                nodesetIdList[i] = nodeset.getId();
                i ++;
            }
            // Sorts the ids ascending by swapping whenever a later id compares smaller; for
            // example task, agent, belief becomes agent, task, belief after i is 0 and agent,
            // belief, task after i is 1.
            for (i=0; i<nodesetIdList.length; i++){
                for (int j=i; j<nodesetIdList.length; j++){
                    if (nodesetIdList[i].compareTo(nodesetIdList[j]) > 0 ){
                        String tmp = nodesetIdList[i];
                        nodesetIdList[i] = nodesetIdList[j];
                        nodesetIdList[j] = tmp;
                    }
                }
            }
            // The first sorted id is preselected.
            substitutionNodesetId = (String)JOptionPane.showInputDialog(this.oraController != null ? this.oraController.getOraFrame() : null,
                    "Can't find " + nodeset_name + " nodeset. Please select the nodeset ID which will substitute " + 
                    nodeset_name + " nodeset. If you don't have a " + 
                    "nodeset to substitute, then just hit cancel",
                    "Specify " + nodeset_name + " Nodeset",
                    JOptionPane.INFORMATION_MESSAGE, null,
                    nodesetIdList, nodesetIdList[0]);
            // Cancel returns at once, leaving mat and the substitution list unchanged.
            if (substitutionNodesetId == null)
                return false;
        }while( mat.getNodeset(substitutionNodesetId) == null);
        // Records the chosen id and its current type together with nodeset_type as both the new
        // name and the new type.
        NodesetNameSubstitution substitution = new NodesetNameSubstitution(substitutionNodesetId, nodeset_type,
                mat.getNodeset(substitutionNodesetId).getType(), nodeset_type);
        // The list is created on first use, since this may run before validityCheck has
        // initialized it.
        if(this.substitution == null )
            this.substitution = new ArrayList<NodesetNameSubstitution>();
        this.substitution.add(substitution);
        substitution.changeToSubstitute(mat);
        
        return true;
    }
    /**
     * Check if there is agent, knowledge, task nodeset, agent-agent network, agent-knowledge network, agent-task network,
     * and knowledge-task network
     * 
     * @param mat MetaMatrix
     * @return true if all required nodesets and networks are present
     */
    public boolean validityCheck(MetaMatrix mat) {
        boolean agent = false, knowledge = false, task = false, resource = false, organization = false, event = false, belief = false,
        agentAgent = false, agentKnowledge = false, agentTask = false, knowledgeTask = false;

        // initialize nodesetNameSubstitution
        if(substitution == null )
            substitution = new ArrayList<NodesetNameSubstitution>();

        for (int setIndex = 0; setIndex < mat.getNodesetCount(); setIndex++) {
            Nodeset set = mat.getNodeset(setIndex);
            if (set.getId().toUpperCase().equals("AGENT")) {
                agent = true;
            }
            if (set.getId().toUpperCase().equals("KNOWLEDGE")) {
                knowledge = true;
            }
            if (set.getId().toUpperCase().equals("TASK")) {
                task = true;
            }
            if (set.getId().toUpperCase().equals("RESOURCE")) {
                resource = true;
            }
            if (set.getId().toUpperCase().equals("ORGANIZATION")) {
                organization = true;
            }
            if (set.getId().toUpperCase().equals("EVENT")) {
                organization = true;
            }
            if (set.getId().toUpperCase().equals("BELIEF")) {
                organization = true;
            }
            // Nodesets whose id or type matches a nodeset known to Construct
            // are registered for renaming to the standard nodeset name.
            if (set.getId().toUpperCase().equals("AGENT") || set.getType().toUpperCase().equals("AGENT"))
            {               
                NodesetNameSubstitution substitution_ = new NodesetNameSubstitution(set.getId(), "agent", set.getType(), "agent");
                substitution.add(substitution_);
                agent = true;
                // Substitutions are applied to this.mat, not to the mat argument; the constructor
                // passes this.mat, so both are the same object there.
                substitution_.changeToSubstitute(this.mat);
            }
            // A nodeset whose id is BELIEF is kept out of the knowledge group even if its type is
            // knowledge, and the belief block below likewise skips an id of KNOWLEDGE, so neither
            // nodeset is renamed onto the other.
            if ((set.getId().toUpperCase().equals("KNOWLEDGE") ||set.getType().toUpperCase().equals("KNOWLEDGE"))&& ! set.getId().toUpperCase().equals("BELIEF"))
            {               
                NodesetNameSubstitution substitution_ = new NodesetNameSubstitution(set.getId(), "knowledge", set.getType(), "knowledge");
                substitution.add(substitution_);
                knowledge = true;
                substitution_.changeToSubstitute(this.mat);
            }
            if (set.getId().toUpperCase().equals("TASK") ||set.getType().toUpperCase().equals("TASK"))
            {                
                NodesetNameSubstitution substitution_ = new NodesetNameSubstitution(set.getId(), "task", set.getType(), "task");
                substitution.add(substitution_);
                task = true;
                substitution_.changeToSubstitute(this.mat);
            }
            if (set.getId().toUpperCase().equals("RESOURCE") ||set.getType().toUpperCase().equals("RESOURCE"))
            {               
                NodesetNameSubstitution substitution_ = new NodesetNameSubstitution(set.getId(), "resource", set.getType(), "resource");
                substitution.add(substitution_);
                resource = true;
                substitution_.changeToSubstitute(this.mat);
            }
            if (set.getId().toUpperCase().equals("ORGANIZATION") ||set.getType().toUpperCase().equals("ORGANIZATION"))
            {               
                NodesetNameSubstitution substitution_ = new NodesetNameSubstitution(set.getId(), "organization", set.getType(), "organization");
                substitution.add(substitution_);
                organization = true;
                substitution_.changeToSubstitute(this.mat);
            }
            if (set.getId().toUpperCase().equals("EVENT") ||set.getType().toUpperCase().equals("EVENT"))
            {                
                NodesetNameSubstitution substitution_ = new NodesetNameSubstitution(set.getId(), "event", set.getType(), "event");
                substitution.add(substitution_);
                event = true;
                substitution_.changeToSubstitute(this.mat);
            }
            if ((set.getId().toUpperCase().equals("BELIEF") ||set.getType().toUpperCase().equals("BELIEF")) && ! set.getId().toUpperCase().equals("KNOWLEDGE"))
            {               
                NodesetNameSubstitution substitution_ = new NodesetNameSubstitution(set.getId(), "belief", set.getType(), "belief");
                substitution.add(substitution_);
                belief = true;
                substitution_.changeToSubstitute(this.mat);
            }
            
        }

        // Runs after the renaming loop, so networks are matched on the standard ids that the
        // substitutions produced.
        for (int netIndex = 0; netIndex < mat.getGraphCount(); netIndex++) {
            Graph net = mat.getGraph(netIndex);
            Nodeset source = net.getSourceNodeClass(), target = net.getTargetNodeClass();
            // Agent-agent needs both ends to be agent, while the other three pairs below are
            // accepted in either direction, for example a task-to-knowledge network counts as
            // knowledge-task.
            if (source.getId().toUpperCase().equals("AGENT") && target.getId().toUpperCase().equals("AGENT")) {
                agentAgent = true;
            }
            if (source.getId().toUpperCase().equals("AGENT") && target.getId().toUpperCase().equals("KNOWLEDGE")) {
                agentKnowledge = true;
            }
            if (source.getId().toUpperCase().equals("KNOWLEDGE") && target.getId().toUpperCase().equals("AGENT")) {
                agentKnowledge = true;
            }
            if (source.getId().toUpperCase().equals("AGENT") && target.getId().toUpperCase().equals("TASK")) {
                agentTask = true;
            }
            if (source.getId().toUpperCase().equals("TASK") && target.getId().toUpperCase().equals("AGENT")) {
                agentTask = true;
            }
            if (source.getId().toUpperCase().equals("KNOWLEDGE") && target.getId().toUpperCase().equals("TASK")) {
                knowledgeTask = true;
            }
            if (source.getId().toUpperCase().equals("TASK") && target.getId().toUpperCase().equals("KNOWLEDGE")) {
                knowledgeTask = true;
            }
        }
        // Of the nodeset flags only agent, knowledge and task decide the result; resource,
        // organization, event and belief are not required.
        if (!agent || !knowledge || !task || !agentAgent || !agentKnowledge || !agentTask || !knowledgeTask) {
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh dialog on each call and calls the showInterface form that takes no
     * meta-network.
     */
    public void executeMainDialog(){
        main = new MainDialog(preferencesModel);
        main.showInterface(this);
    }
    
    /**
     * Each call builds a new line result dialog from the dump file and cases, sharing this
     * object's preferences model and output setting.
     */
    public void executeResultDialog(ReadDynetML dumpFile, SimulationCase[] cases, boolean isHighGood, String[] criticalAgentsByMetricValue){
        new ResultLineDialog(preferencesModel, outputSetting).showInterface(this, dumpFile, cases, isHighGood, criticalAgentsByMetricValue);
    }
    /**
     * The selection flags and the case, metric and treatment indexes, threshold and direction flag
     * are passed straight through to a new bar result dialog along with this object's preferences
     * model.
     */
    public void executeResultBarDialog(SimulationCase[] cases, boolean[] activation_isSelected,
            int selectedIndex, int metricIndex,
            int treatmentIndex, double threshold, boolean isHighGood, String[] criticalAgentsByMetricValue){
        new ResultBarDialog(this, cases, activation_isSelected, selectedIndex, metricIndex, treatmentIndex, threshold, isHighGood, criticalAgentsByMetricValue, preferencesModel);
    }

    public void endNearTerm(){
        
    }
    public void endResultDialog(){
        
    }
    public void endResultBarDialog(){
        
    }

    public OraController getOraController(){
        return oraController;
    }
}
