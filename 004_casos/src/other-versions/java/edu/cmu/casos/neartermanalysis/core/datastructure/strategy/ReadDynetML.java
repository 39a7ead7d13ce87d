package edu.cmu.casos.neartermanalysis.core.datastructure.strategy;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * @class ReadDynetML
 * <p/>
 * Read the nodesets of a meta-matrix and extract the base information. Information extracted includes,
 * <p/>
 * listNodeSet_Str, listNodeSet_Node, nodeTitle, nodeID, specifiedType_ID[], specifiedType_Idx[] and the intelligence
 * report.
 */
public class ReadDynetML {
    public MetaMatrix mat;
    /**
     * AGENT to ORGANIZATION are 1-based; subtract one to index specifiedType_ID and
     * specifiedType_Idx.
     */
    public static final int MAX_KEY_ACTOR = 99999, AGENT = 1, KNOWLEDGE = 2, RESOURCE = 3, TASK = 4, EVENT = 5, ORGANIZATION = 6;
    public File inputFile, outputFile, generatedOutputFile;
    public OraConstructBasic mainProcess;
    public Vector[] specifiedType_ID = new Vector[6];
    public int[] specifiedType_Idx = new int[6];

    public int numKeyActor;
    public String[] listNodeSet_Str, nodeID, nodeTitle;
    public Node[] listNodeSet_Node;
    public IntelligenceReport intel;
    public String name;
    public String intel_report, inputFileName;

    public ReadDynetML(MetaMatrix meta, String name, File inputfilename, File outputfilename, int num, OraConstructBasic bmain) throws Exception {
        mat = meta;
        this.name = name;
        mainProcess = bmain;

        inputFile = inputfilename;
        outputFile = outputfilename;
        numKeyActor = num;

        nodeID = new String[0];
        nodeTitle = new String[0];

        // Each of the six lists must exist before makeNodeSetList, which adds ids to them.
        for (int i = 0; i < specifiedType_ID.length; i++)
            specifiedType_ID[i] = new Vector<String>();
        // Nodesets must be listed before the report is built.
        makeNodeSetList();

        intel = makeIntelReport();
    }

    public ReadDynetML(MetaMatrix meta, String name, File inputfilename, File outputfilename, File generatedfilename, int num, OraConstructBasic bmain) throws Exception {
        mat = meta;
        this.name = name;
        mainProcess = bmain;

        inputFile = inputfilename;
        outputFile = outputfilename;
        generatedOutputFile = generatedfilename;
        numKeyActor = num;

        nodeID = new String[0];
        nodeTitle = new String[0];

        for (int i = 0; i < specifiedType_ID.length; i++)
            specifiedType_ID[i] = new Vector<String>();
        makeNodeSetList();

        intel = makeIntelReport();
    }

    /**
     * Make the intelligence report of the current project in terms of default measures have been selected.
     *
     * @return The intelligence report class.
     */
    public IntelligenceReport makeIntelReport() {
        IntelligenceReport rep = new IntelligenceReport(mat);
        return rep;
    }

    /**
     * Return nodes from the vector of nodeset.
     *
     * @param nodesetVec ids of the nodesets.
     * @return nodes of the existing nodesets.
     */
    public OrgNode[] getNodesFromNodeset(String[] nodesetVec) {
        int i, j, k;
        int total_size = 0;

        // Ids with no nodeset are skipped, so the result holds only nodes of nodesets that exist,
        // in the order given.
        for (i = 0; i < nodesetVec.length; i++) {
            if (mat.getNodeset(nodesetVec[i]) != null)
                total_size += mat.getNodeset(nodesetVec[i]).size();
        }
        OrgNode[] nodes_str = new OrgNode[total_size];

        k = 0;
        for (i = 0; i < nodesetVec.length; i++) {
            if (mat.getNodeset(nodesetVec[i]) == null)
                continue;

            for (j = 0; j < mat.getNodeset(nodesetVec[i]).size(); j++) {
                nodes_str[k] = mat.getNodeset(nodesetVec[i]).getNode(j);
                k++;
            }
        }

        return nodes_str;
    }

    /**
     * Identify if beliefs are used and the meta-matrix has a "belief" nodeset linked to knowledge and agents.
     *
     * @return boolean.
     */
    public boolean isThereBelief() {
        // Beliefs count only when enabled and a "belief" nodeset is linked in either direction to
        // both knowledge and agents.
        if (false == mainProcess.use_beliefs().booleanValue())
            return false;
        if (mat.getNodeset("belief") == null)
            return false;
        if (((mat.getGraphs(mat.getNodeset("belief"), mat.getNodeset("knowledge"))).size() == 0)
                && ((mat.getGraphs(mat.getNodeset("knowledge"), mat.getNodeset("belief"))).size() == 0)) {
            return false;
        }
        if (((mat.getGraphs(mat.getNodeset("belief"), mat.getNodeset("agent"))).size() == 0)
                && ((mat.getGraphs(mat.getNodeset("agent"), mat.getNodeset("belief"))).size() == 0)) {
            return false;
        }
        return true;
    }

    /**
     * Get a list of nodeset from the opened dynetML file.
     *
     * @throws Exception.
     */
    public void makeNodeSetList() throws Exception {
        int size = mat.getNodesetCount();
        int i = 1;

        /* initialize */
        listNodeSet_Str = new String[size + 1];
        listNodeSet_Node = new Node[size + 1];

        listNodeSet_Str[0] = "Not exist";
        listNodeSet_Node[0] = null;

        for (Nodeset nodeset : mat.getNodesets()) {
            String name = nodeset.getId();
            String type = nodeset.getType();

            // Shows the type if there is one, else the id.
            if (type == null || type.equalsIgnoreCase(""))
                listNodeSet_Str[i] = name;
            else
                listNodeSet_Str[i] = type;

            // nodesets of other kinds are filed with the agents
            int typeIndex = 0;
            if (name.equalsIgnoreCase("agent")) {
                specifiedType_Idx[AGENT - 1] = i;
                typeIndex = AGENT - 1;
            }
            if (name.equalsIgnoreCase("knowledge")) {
                specifiedType_Idx[KNOWLEDGE - 1] = i;
                typeIndex = KNOWLEDGE - 1;
            }
            if (name.equalsIgnoreCase("resource")) {
                specifiedType_Idx[RESOURCE - 1] = i;
                typeIndex = RESOURCE - 1;
            }
            if (name.equalsIgnoreCase("task")) {
                specifiedType_Idx[TASK - 1] = i;
                typeIndex = TASK - 1;
            }
            if (name.equalsIgnoreCase("event")) {
                specifiedType_Idx[EVENT - 1] = i;
                typeIndex = EVENT - 1;
            }
            if (name.equalsIgnoreCase("organization")) {
                specifiedType_Idx[ORGANIZATION - 1] = i;
                typeIndex = ORGANIZATION - 1;
            }

            // start - read nodes
            addNodes(nodeset, typeIndex);

            i++;
        }
    }

    /**
     * Append the ids and titles of the nodes of a nodeset to nodeID and nodeTitle, and record the ids under the given
     * type index.
     *
     * @param orgNodeSet nodeset to read.
     * @param typeIndex  index into specifiedType_ID.
     */
    private void addNodes(Nodeset orgNodeSet, int typeIndex) {
        int i;
        List nodesInType = orgNodeSet.getNodeList();

        // Nodes are appended to the running arrays, so nodeID and nodeTitle keep nodesets in the
        // order they were read.
        String[] nodeID_tmp = new String[nodesInType.size() + nodeID.length];
        String[] nodeTitle_tmp = new String[nodesInType.size() + nodeTitle.length];

        for (i = 0; i < nodeID.length; i ++) {
            nodeID_tmp[i] = nodeID[i];
            nodeTitle_tmp[i] = nodeTitle[i];
        }
        for (i = 0; i < nodesInType.size(); i ++) {
            specifiedType_ID[typeIndex].add(((OrgNode) nodesInType.get(i)).getId());
            nodeID_tmp[i+nodeID.length] = ((OrgNode)nodesInType.get(i)).getId();
            nodeTitle_tmp[i+nodeID.length] = ((OrgNode)nodesInType.get(i)).getTitle();
            // A null title would throw here; only an empty one falls back to the id.
            if (nodeTitle_tmp[i+nodeID.length].equals("")) nodeTitle_tmp[i+nodeID.length] = nodeID_tmp[i+nodeID.length];
            // Previous line uses "id" as "title" if there is no title, because titles are shown in the GUI.
        }

        nodeID = nodeID_tmp;
        nodeTitle = nodeTitle_tmp;
    }

    /**
     * Given the title, what is the id.
     *
     * @param title selected title (persistent).
     * @return id (persistent).
     */
    public String getIDfromTitle(String title) {
        String id = null;
        // Returns the first match, so with repeated titles later ids cannot be reached; null when
        // none matches.
        for (int i = 0; i < nodeTitle.length; i ++)
            if (nodeTitle[i].equals(title)) {
                id = nodeID[i];
                break;
            }
        return id;
    }

    /**
     * Given the id, what is the title.
     *
     * @param id selected id (persistent).
     * @return title (persistent).
     */
    public String getTitlefromID(String id) {
        String title = null;
        // Returns the first match, or null when the id is unknown.
        for (int i = 0; i < nodeID.length; i ++)
            if (nodeID[i].equals(id)) {
                title = nodeTitle[i];
                break;
            }
        return title;
    }
}
