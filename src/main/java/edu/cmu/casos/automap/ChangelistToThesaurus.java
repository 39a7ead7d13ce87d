/*
 * Turns a change list into thesaurus entries through a ThesaurusInserter that reports to this
 * object. Isolate nodes that are not deleted become entries mapping a node id to itself. Merge
 * edges become entries pairing the source id with the target id. Each entry also receives the node
 * type of the node it maps to. With onlyAgents set, only merge edges from a single-word source to
 * an underscored target in an agent nodeset are kept.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.automap.conceptmap.ConceptPropertyUtils;
import edu.cmu.casos.automap.conceptmap.ILogEntryContainer;
import edu.cmu.casos.automap.conceptmap.LogEntry;
import edu.cmu.casos.automap.thesaurus.Thesaurus;
import edu.cmu.casos.automap.thesaurus.ThesaurusInserter;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

public class ChangelistToThesaurus implements ILogEntryContainer {
    private final List<LogEntry> logEntryList = new ArrayList<>();

    private boolean onlyAgents = false;

    public boolean isOnlyAgents() {
        return onlyAgents;
    }

    public void setOnlyAgents(boolean onlyAgents) {
        this.onlyAgents = onlyAgents;
    }



    public List<LogEntry> add(ChangeList changeList, Thesaurus targetThesaurus) throws Exception {
        ThesaurusInserter inserter = new ThesaurusInserter(targetThesaurus);
        // The inserter reports its log entries to this object through addLogEntry.
        inserter.setLogger(this);
        
        // first convert any isolate nodes
        for (OrgNode node : changeList.getIsolateNodes()) {
            if (ChangeList.isDeleteNode(node)) {
                continue;
            }
            addToThesaurus(node, inserter);
        }

        // next convert any merge nodes
        for (Edge edge : changeList.getMergeEdges()) {
            if (isOnlyAgents()) {
                NodesetType targetNodesetType = edge.getTargetNode().getContainer().getNodesetType();
                String source = edge.getSourceId();
                String target = edge.getTargetId();
                // Example: source bob with target bob_smith in an agent nodeset is kept. Source
                // bob smith contains a space and is skipped, as is bob to smith.
                if ((isSingleConcept(source) && hasUnderscore(target) && targetNodesetType == NodesetType.Agent)) {
                    addToThesaurus(edge, inserter);
                }
            } else {
                addToThesaurus(edge, inserter);
            }
        }
        return inserter.getLogger().getLogEntryList();
    }

    /**
     * Passes the source id, the target's nodeset type and the target id to insertValidated, then
     * copies the target node's type onto what it returns. Any exception is printed and swallowed,
     * so one failing edge does not stop the loop.
     */
    private void addToThesaurus(Edge edge, ThesaurusInserter inserter) {
        try {
            Nodeset nodeset = edge.getTargetNode().getContainer();
            ConceptPropertyUtils.setNodeType(inserter.insertValidated(edge.getSourceId(), nodeset.getNodesetType(), edge.getTargetId(), true),
                    ConceptPropertyUtils.getNodeType(edge.getTargetNode()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Works like the edge form, but the node id is passed as both values, so the node maps onto
     * itself.
     */
    private void addToThesaurus(OrgNode node, ThesaurusInserter inserter) {
        try {
            Nodeset nodeset = node.getContainer();

            ConceptPropertyUtils.setNodeType(inserter.insertValidated(node.getId(), nodeset.getNodesetType(), node.getId(), true),
                    ConceptPropertyUtils.getNodeType(node));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private boolean isNGram(String concept) {
        return concept.indexOf(' ') >= 0;
    }

    private boolean isSingleConcept(String concept) {
        return concept.indexOf(' ') == -1;
    }

    /**
     * Returns true if there are any underscore character in the concept
     */
    private boolean hasUnderscore(String concept) {
        return concept.indexOf('_') != -1;
    }

    /**
     * True only when both strings have equal length, the concept contains a space, and each space
     * has an underscore at the same position in the alias. Example: new york and new_york gives
     * true, while new york and new-york gives false.
     */
    private boolean isNGramConvertedToUnderscore(String concept, String alias) {
        if (concept.length() != alias.length()) {
            return false;
        }
        if (!isNGram(concept)) {
            return false;
        }

        for (int i = 0; i < concept.length(); i++) {
            if (concept.charAt(i) == ' ') {
                if (alias.charAt(i) != '_') {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void addLogEntry(LogEntry.Type type, String message, Object property) {
        this.logEntryList.add(new LogEntry(type, message, property));
    }

    @Override
    public List<LogEntry> getLogEntryList() {
        return this.logEntryList;
    }
}
