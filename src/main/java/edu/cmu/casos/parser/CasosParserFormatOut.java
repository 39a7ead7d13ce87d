/*
 * Sends parsed message text and network pieces to every registered call-back. For each call-back
 * it keeps a map of the objects that call-back returns, so later calls can pass the right parent.
 * A network is built top-down: addDynamicNetwork, then addMetaMatrix, then addNodes and
 * addNetworks, then addNodeset and addGraph, then addNode, addNodeProperty and addEdge. Each step
 * finds its parent under a fixed or tab-joined key stored by an earlier step. setAssemblyMap turns
 * the template's outForm tree into column mappings, which the assemble methods use to read
 * DataStore rows as nodes, properties and edges. The inner dynetMLObj builds a fixed agent/email
 * network through one call-back, with its own duplicate tracking.
 */
package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.CasosCemapConfiguration;
import edu.cmu.casos.parser.configuration.Field;
import edu.cmu.casos.parser.configuration.Fields;
import edu.cmu.casos.parser.configuration.OutForm;
import edu.cmu.casos.parser.configuration.Template;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CasosParserFormatOut - output information to other objects
 */
public class CasosParserFormatOut {

    /**
     * Keys are the registered call-backs. Each value is that call-back's own map from keys such as
     * "metaMatrixObj" or "nodesetObj\t<id>" to the object it returned, so one call-back's parents
     * are never handed to another.
     */
    HashMap callBackReferences = new HashMap();
    Boolean wantCleanXML = false;

    HashMap inputValuesMap;
    DataStore dataStore;

    CasosParser hostCasosParser = null;

    /**
     * Filled by setAssemblyMap and read by the one-argument assemble methods. A nodeset id maps to
     * its node column, "<nodeset>/<property>" maps to "nodeCol,valueCol", and a graph id maps to
     * "sourceCol,targetCol".
     */
    HashMap adjustedInputMap = new HashMap();

    AnonymousAgentMgr anonymousAgentMgr = AnonymousAgentMgr.getInstance();

    /**
     * Holds each "parentId\tid" pair already passed to addNode, so a node is sent at most once per
     * nodeset for the life of this object, across all messages.
     */
    HashMap nodesHistory = new HashMap();

    /**
     * Must be set through setTemplate before setUp, which reads destination field values from it.
     */
    Template tPlate;
    CasosCemapConfiguration parentNode = null;

    public boolean firstRecord = true;

    public CasosParserFormatOut() {

    }
    /**
     * Each call-back starts with an empty object map. Adding the same call-back again replaces its
     * map and drops any parents already stored for it.
     */
    public void addCallBack(CasosParserCallBack cb) {
        callBackReferences.put(cb, new HashMap());
    }
    public void setParentCasosCemapConfiguration(CasosCemapConfiguration parent) {
        parentNode = parent;
    }
    public CasosCemapConfiguration getParentCasosCemapConfiguration() {
        return parentNode;
    }

    public Template getTemplate() { return tPlate; }
    public void setTemplate(Template template) { tPlate = template; }
    public void setInputValuesMap(HashMap inputValues) {
        inputValuesMap = inputValues;
    }

    /**
     * Passes the destination file and directory values from the template to each call-back's
     * startStatistics. With tPlate still null, the getFld calls throw a NullPointerException
     * before any call-back is reached.
     */
    public void setUp() {
        HashMap startStats = new HashMap();
        
        startStats.put("DestFileNetwork",tPlate.getFld("networkFile"));
        startStats.put("DestDirText",tPlate.getFld("DocFullTextDir"));
        startStats.put("DestDirNewText",tPlate.getFld("DocNewTextDir"));
        startStats.put("DestDirForwardedText",tPlate.getFld("DocForwardedTextDir"));
        startStats.put("DestDirSubjectLine",tPlate.getFld("DocSubjectLineTextDir"));        
        
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
            cb.startStatistics(startStats);
        }        
    }
    /**
     * Tells every call-back that parsing is finished; call it once, after the last message has
     * been sent out.
     */
    public void wrapUp() {
        System.out.println("In ParserFormatOut.wrapUp()");
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
            cb.completedParse();
        }
    }

    public void setHostCasosParser(CasosParser casosParser) { hostCasosParser = casosParser; }
    public CasosParser getHostCasosParser() { return hostCasosParser; }


    public void tieOutFormatToDataStore(DataStore store) {
        dataStore = store;
    }

    public void addRecord(msgObj msg) {

    }
    public void transformFromTablesXXXX(CasosParserFormatInAssembly inFormat) {

    }

    //-----------------------


    public void startNextMsg(msgObj msg) {
        // Marks the start of a new message on each call-back. The stored object maps are not
        // cleared, so parents created for earlier messages stay reachable by later calls.
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
    
            cb.startNextMsg();
        } 
    }
    public void addDynetMLString(String dynetML) {
            // hand the DynetML string to every registered call-back
            Set keys = callBackReferences.keySet();
            Iterator iter = keys.iterator();
            while(iter.hasNext()) {
                CasosParserCallBack cb = (CasosParserCallBack) iter.next();
                cb.addDynetMLString(dynetML);
            }        
    }

    /**
     * Root of the chain. Each call-back's result is stored under "dynamicNetworkObj" for
     * addMetaMatrix, and a second call overwrites it.
     */
    public void addDynamicNetwork() {
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
            cbHashMap.put("dynamicNetworkObj", cb.addDynamicNetwork());
        }
    }

    public void addMetaMatrix(String timePeriod, String id) {
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
            // If addDynamicNetwork was never called, the key is absent and the call-back receives
            // null as the parent.
            cbHashMap.put("metaMatrixObj", cb.addMetaMatrix(cbHashMap.get("dynamicNetworkObj"), timePeriod, id));
        }
    }

    public void addNodes() {
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
            // addNodes and addNetworks both hang off whichever meta-matrix was stored last, so
            // addMetaMatrix must come first.
            cbHashMap.put("nodesObj", cb.addNodes(cbHashMap.get("metaMatrixObj")));
        }
    }

    public void addNodeset(String id, String type) {
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
            // The id is tab-joined into the key so several nodesets can coexist;
            // addNodeset("AGENT","agent") stores "nodesetObj\tAGENT", which addNode later finds
            // with parentId "AGENT".
            cbHashMap.put("nodesetObj\t" + id, cb.addNodeset(cbHashMap.get("nodesObj"), id, type));
        }
    }

    public void addNetworks() {
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
            cbHashMap.put("networksObj", cb.addNetworks(cbHashMap.get("metaMatrixObj")));
        }
    }

    public void addGraph(String id, String sourceId, String targetId, String isDirected) {
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
            // Graphs are stored under "graphObj\t<id>", and addEdge reads them back by its
            // parentId argument, so a graph must exist before edges are added to it.
            cbHashMap.put("graphObj\t" + id, cb.addGraph(cbHashMap.get("networksObj"), id, sourceId, targetId, isDirected));
        }
    }
    /**
     * Returns true only the first time a parentId/id pair is seen, and records it. For example
     * ("AGENT","bob") gives true, and the same pair again gives false.
     */
    public boolean checkNodeHistory(String parentId, String id) {
        Boolean newNode = false;
        String key = parentId + "\t" + id;
        if (!nodesHistory.containsKey(key) ) {
            nodesHistory.put(key, key);
            newNode = true;
        }
        return newNode;
    }
    public void addNode(String parentId, String id) {
        // History is checked before the blank test below, so a blank id is recorded once but never
        // sent to any call-back.
        if (checkNodeHistory(parentId, id)) {
            Set keys = callBackReferences.keySet();
            Iterator iter = keys.iterator();
            while(iter.hasNext()) {
                CasosParserCallBack cb = (CasosParserCallBack) iter.next();
                HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
                if (id.length() > 0) {      // don't allow blank nodes
                    // The new node is stored under "nodeObj\t<parent>\t<id>" so that
                    // addNodeProperty can find it again with the same two ids.
                    cbHashMap.put("nodeObj\t"+ parentId + "\t" + id, cb.addNode(cbHashMap.get("nodesetObj\t" + parentId), id));
                }
            }

        }

    }
    /**
     * Not filtered by node history: every call adds a property. If addNode never ran for this
     * pair, the stored node is absent and the call-back receives null as the node.
     */
    public void addNodeProperty(String parentId, String id, String name, String type, String val) {
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
            if (id.length() > 0) {      // don't allow blank nodes
                cb.addProperty(cbHashMap.get("nodeObj\t" + parentId + "\t" + id), name, type, val);
            }
        }

    }

    /**
     * Edges are not de-duplicated here. The stored key uses only the from and to ids, so the same
     * pair added to two graphs keeps only the last returned edge object.
     */
    public void addEdge(String parentId, String fromId, String toId, String val, String type) {
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);

            if (fromId.length() > 0 && toId.length() > 0) {      // don't allow blank nodes
                cbHashMap.put("edgeObj\t" + fromId + "\t" + toId,cb.addEdge(cbHashMap.get("graphObj\t" + parentId), fromId, toId, val, type));
            }

        }

    }

    /**
     * This and the other text methods pass the id and text through unchanged; they need no stored
     * parent objects.
     */
    public void addMsgText(String id, String txt) {
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
            cb.addMsgText(id, txt);
        }
    }
    public void addNewText(String id, String txt) {
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
            cb.addNewText(id, txt);
        }
    }
    public void addForwardedText(String id, String txt) {
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
            cb.addForwardedText(id, txt);
        }
    }
    public void addSubjectLineText(String id, String txt) {
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
            cb.addSubjectLineText(id, txt);
        }
    }

    public void addFullRawMsg(String txt) {
        Set keys = callBackReferences.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            CasosParserCallBack cb = (CasosParserCallBack) iter.next();
            HashMap cbHashMap = (HashMap) callBackReferences.get(cb);
            cb.addFullRawMsg(txt);
        }
    }

    public String getMsgId() {

        return "TEST";
    }
    public String getSenderString() {
        return "TEST";
    }
    public String getSubjectString() {
        return "TEST";
    }
    public String getDateString() {

        return "TEST";

    }
    /**
     * Returns a new two-element array whose entries are both null.
     */
    public String[] getToStrings() {
        String[] result = new String[2];
        return result;

    }
    public String[] getCcStrings() {
        String[] result = new String[2];
        return result;

    }
    public String[] getBccStrings() {
        String[] result = new String[2];
        return result;

    }
    public String getTextString() {
        return "TEST";
    }
    public String getFullRawMsg() {
        return "TEST";
    }
    /**
     * Replaces each XML special character with a brace token, so "a<b" becomes "a{LT}b". The
     * length cap applies after escaping, so an input of 300 '<' characters grows to 1200 and is
     * cut to 900, leaving 225 tokens.
     */
    public String cleanXML(String in) {
        String out = in;
        out = out.replace("&","{AMP}");
        out = out.replace("<","{LT}");
        out = out.replace(">","{GT}");
        out = out.replace("'","{APOST}");
        out = out.replace("\"","{QUOT}");

        if(out.length() > 900) {
            out = out.substring(0,900);
        }

        return out;
    }
    /**
     * Writes the cleaned strings back into the same array it was given and returns that array. A
     * null entry makes the String version throw a NullPointerException.
     */
    public String[] cleanXML(String[] in) {
        String[] out = in;
        for(int i = 0;i<out.length;i++) {
            out[i] = cleanXML(out[i]);
        }
        return out;
    }


    //
    //  Builds an agent/email network through a single call-back
    //
    public class dynetMLObj {

        /**
         * Not read by any method shown except the getter and setter pair below.
         */
        String fileName = "";
        /**
         * While persistData is true, these sets remember the names already sent, so each agent or
         * email node reaches the call-back only once.
         */
        Set agentNodes = new HashSet();
        Set emailNodes = new HashSet();

        /**
         * These edge sets are declared here, but addEdge tracks edges in graphEdges instead.
         */
        Set fromEdges = new HashSet();
        Set toEdges = new HashSet();
        Set ccEdges = new HashSet();
        Set bccEdges = new HashSet();
        Set AAEdges = new HashSet();

        CasosParserCallBack callBackObj;
        Boolean startUpDone = false;
        /**
         * Keyed by graphId followed directly by "from\tto", with no separator between the graph id
         * and the source id.
         */
        Hashtable edgesHash = new Hashtable();

        Object agentNodesetObj;
        Object emailNodesetObj;
        Object fromGraphObj;
        Object toGraphObj;
        Object ccGraphObj;
        Object bccGraphObj;
        Object agentAgentGraphObj;
        Object dynamicNetworkObj;
        Object metaMatrixObj;
        Object nodesObj;
        Object networksObj;

        /**
         * graphs maps a graph id to the call-back's graph object, and graphEdges maps the same id
         * to its map of "from\tto" keys. addEdge needs both, so the graph must first be created
         * through addGraph.
         */
        HashMap graphs = new HashMap();
        HashMap graphEdges = new HashMap();

        /**
         * When false, no node or edge memory is kept, and every add call is passed on to the
         * call-back.
         */
        Boolean persistData = true;

        /**
         * Holds the dynamic network, meta-matrix, nodes and networks objects, which later steps
         * use as parents.
         */
        HashMap objectsHash = new HashMap();


        /**
         * Every call starts a new message on the call-back. The network skeleton is built only on
         * the first call that finds a registered call-back, so register must come before it.
         */
        public void doStartup() {
            System.out.println("INSIDE formatout doStartup()");
            if (callBackObj != null) {

                callBackObj.startNextMsg();

                if (!startUpDone) {


                    objectsHash.put("dynamicNetworkObj", callBackObj.addDynamicNetwork());
                    // The single meta-matrix is created with an empty time period and an empty id.
                    objectsHash.put("metaMatrixObj", callBackObj.addMetaMatrix(objectsHash.get("dynamicNetworkObj"), "",""));
                    objectsHash.put("nodesObj", callBackObj.addNodes(objectsHash.get("metaMatrixObj")));
                    // The two nodeset objects are kept in fields, not in objectsHash, because the
                    // node methods use them directly.
                    agentNodesetObj = callBackObj.addNodeset(objectsHash.get("nodesObj") , "AGENT", "agent");
                    emailNodesetObj = callBackObj.addNodeset(objectsHash.get("nodesObj") , "EMAIL", "task");
                    objectsHash.put("networksObj", callBackObj.addNetworks(objectsHash.get("metaMatrixObj")));


                    // Five graphs are created: agent to email for FROM, email to agent for TO, CC
                    // and BCC, and agent to agent. Each is passed "1" as its directed flag.
                    addGraph("FROM", "AGENT", "EMAIL", "1");
                    addGraph("TO", "EMAIL", "AGENT", "1");
                    addGraph("CC", "EMAIL", "AGENT", "1");
                    addGraph("BCC", "EMAIL", "AGENT", "1");
                    addGraph("Agent-Agent", "AGENT", "AGENT", "1");

                    startUpDone = true;
                }
            }
        }

        /**
         * Stores the call-back's graph together with a fresh edge map. Calling it again with the
         * same id discards the edges recorded for that id.
         */
        public void addGraph(String graphId, String sourceType, String targetType, String isDirected) {
            graphs.put(graphId, callBackObj.addGraph(objectsHash.get("networksObj") ,graphId, sourceType, targetType, isDirected));
            graphEdges.put(graphId, new HashMap());
        }

        public void register(CasosParserCallBack callBack) {
            callBackObj = callBack;
        }

        public void setPersist(Boolean wantPersistData) {
            persistData = wantPersistData;
        }

        /**
         * True once register has been given a non-null call-back. Every add method checks this, so
         * calls made before registration are silently dropped.
         */
        public Boolean hasCallBack() {
            if (callBackObj != null) {
                return true;
            } else {
                return false;
            }
        }
        public void setFileName(String name)  { fileName = name; }
        public String getFileName()  { return fileName; }
        public void addNode(String nodeType, String n) { }
        /**
         * Duplicates are judged on the raw name, while the call-back receives the name after
         * cleanXML escaping and truncation.
         */
        public void addAgentNode(String n) {
            Boolean hasNode = false;
            if (persistData) {
                hasNode = agentNodes.contains(n);
                agentNodes.add(n);
            }
            if (hasCallBack() && !hasNode) {

                callBackObj.addNode(agentNodesetObj,cleanXML(n));
            }

        }
        /**
         * The key joins id, subject and date, so the same id with a different subject or date is
         * sent as another node. Only the subject line is attached as a property; the date affects
         * only the duplicate check.
         */
        public void addEmailNode(String n, String subjectLine, String sentDate) {
            String key = n + "\t" + subjectLine + "\t" + sentDate;

            Boolean hasNode = false;
            if (persistData) {
                hasNode = emailNodes.contains(key);
                emailNodes.add(key);
            }
            if (hasCallBack() && !hasNode) {
                Object nodeObj =  callBackObj.addNode(emailNodesetObj,cleanXML(n));
                callBackObj.addProperty(nodeObj,"SubjectLine","string",cleanXML(subjectLine));
            }
        }
        /**
         * The duplicate check uses the bare id here. It shares emailNodes with the three-argument
         * form, whose keys include tabs, so the two forms do not see each other's entries.
         */
        public void addEmailNode(String n) {

            Boolean hasNode = false;
            if (persistData) {
                hasNode = emailNodes.contains(n);
                emailNodes.add(n);
            }
            if (hasCallBack() && !hasNode) {
                callBackObj.addNode(emailNodesetObj,cleanXML(n));
            }
        }

        /**
         * Both branches below send the edge with value "1" and type "double". The branch decides
         * only whether the returned edge object is kept in edgesHash under key2.
         */
        public void addEdge(String graphId, String fromId, String toId) {
            Object useGraphObj = null;
            Set useHash = null;
            String key = fromId + "\t" + toId;
            Boolean hasEdge = false;
            String key2 = graphId + key;
            useGraphObj = useGraphObj = graphs.get(graphId);
            // Returns null for a graph id that addGraph never created, and the put on the next
            // line then throws a NullPointerException.
            HashMap useGraphEdges = (HashMap) graphEdges.get(graphId);

            useGraphEdges.put(key, "1");

            if (persistData) {
                hasEdge = useGraphEdges.containsKey(key);
                useGraphEdges.put(key, "1");
            }

            if (hasCallBack()) {
                if (hasEdge) {
                    callBackObj.addEdge(useGraphObj,cleanXML(fromId),cleanXML(toId),"1","double");
                } else {

                    Object edgeObj = callBackObj.addEdge(useGraphObj,cleanXML(fromId),cleanXML(toId),"1","double");
                    if (persistData && edgeObj != null) { edgesHash.put(key2, edgeObj); }

                }

            }

        }
        public String getNodesetXML() {
            return "";
        }
        public String getGraphXML(String graphId) {

            return "";
        }
        public void addMsgText(String msgId, String msgText) {
            if (hasCallBack()) {  callBackObj.addMsgText(msgId,msgText); }
        }
        public String getXML() {
            return "";
        }

        public void addFullRawMsg(String fullRawMsg) {
            if (hasCallBack()) {
                callBackObj.addFullRawMsg(fullRawMsg);
            }
        }
    }

    /**
     * Hands this object to the input format, which then drives the output methods on it.
     */
    public void getDatabaseInput(CasosParserFormatIn inFormat) {
        // send this to the input format
        inFormat.doDatabase(this);
    }


    //
    //  Function to take a table (columnMap) and assemble edge relationships 
    //
    public void assembleGraph(String graphId, String columnMap) {

        // Column 0 is the source and column 1 the target; an optional column 2 is the value. With
        // a value column, the last row for a pair wins. Without one, repeated pairs are counted,
        // so rows (a,b),(a,b),(a,c) give a→b "2.0" and a→c "1.0".
        DataStoreViewTable viewTable = dataStore.getViewTable(columnMap);
        HashMap edges = new HashMap();
        while (viewTable.hasNext()) {
            String[] row = viewTable.getNext();
            String s = row[0];
            String t = row[1];
            String key = s + "\t" + t;
            if (row.length > 2) {
                edges.put(key,row[2]);
            } else {
                // no value column: count repeated source/target pairs
                double k = 1.0;
                if (edges.containsKey(key)) {

                    String origVal =(String) edges.get(key);

                    // The running count is stored as text, so it is parsed back into a double,
                    // raised by one, and written out again below.
                    k = (double) Double.valueOf(origVal);
                    k++;
                }
                edges.put(key,Double.toString(k));
            }
        }
        // Edges are sent only after every row has been read, so each source/target pair goes out
        // once. HashMap iteration leaves the order of the edges unspecified.
        Iterator it = edges.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // The pair was stored as one tab-joined key and is split back into source and target
            // here.
            String[] parts = key.split("\t");
            String s = parts[0];
            String t = parts[1];
            String v = (String) edges.get(key);
            
            addEdge(graphId,s,t,v,"double");
        }
    }

    //
    //  Function to take a table (columnMap) and assemble nodes
    //
    public void assembleNodeset(String nodeType, String columnMap) {

        // Column 0 of each row is the node id. addNode's history drops repeated ids, and it skips
        // blank ones.
        DataStoreViewTable viewTable = dataStore.getViewTable(columnMap);
        while (viewTable.hasNext()) {
            String[] row = viewTable.getNext();
            String n = row[0];
            addNode(nodeType,n);
        }


    }

    //
    //  Function to take a columnMap and interpret as a nodeAttribute and assemble properties
    //
    public void assembleNodeAttribute(String nodeType, String attrName, String columnMap) {
        // Column 0 is the node id and column 1 the value, always typed "string". The property
        // attaches to the node that addNode stored earlier under the same nodeType and id.
        DataStoreViewTable viewTable = dataStore.getViewTable(columnMap);
        while (viewTable.hasNext()) {
            String[] row = viewTable.getNext();
            String nodeId = row[0];
            String v = row[1];
            addNodeProperty(nodeType, nodeId, attrName, "string", v);
        }
    }
    

    public void setAssemblyMapXXXX(HashMap inMap) {
        Set set = inMap.keySet();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String val = (String) inMap.get(key);
            System.out.println("INPUT_outformat_HASH: " + key + " >" + val);
            // Turns each literal backslash-t pair in the value into a real tab character, so
            // "a\\tb" written in the configuration becomes "a", tab, "b".
            val = val.replaceAll(Pattern.quote("\\t"), Matcher.quoteReplacement("\t"));
            System.out.println("NEW: " + key + ":" + val);
            adjustedInputMap.put(key, val);

        }
    }

    /**
     * First copies each declared field's template value into adjustedInputMap under the field id.
     * It then walks outForm, DynamicNetwork and MetaMatrix. For each nodeset only the first node
     * is read, and for each graph only the first link. Square brackets are stripped, so a node id
     * "[name]" is stored as "name".
     */
    public void setAssemblyMap(Template template) {

        //////////////////////////////////////////////////////////////////////////////
        // Get fields defined
        //////////////////////////////////////////////////////////////////////////////
        Fields fields = (Fields) template.getFirstChildByTagName("fields");
        HashMap fieldHash = fields.getChildren();
        Iterator fieldIter = fieldHash.keySet().iterator();
        while (fieldIter.hasNext()) {
            Field fld = (Field) fieldHash.get(fieldIter.next());
            String fldName = fld.getId();
            String fldVal = template.getFld(fldName);
            
            System.out.println("INPUT_outformatTP_HASH: " + fldName + " >" + fldVal);
            adjustedInputMap.put(fldName, fldVal);
        }
        //////////////////////////////////////////////////////////////////////////////

        OutForm outForm = (OutForm) template.getFirstChildByTagName("outForm");
        // The code expects outForm and DynamicNetwork to be present; if either tag is missing, the
        // next lookup throws a NullPointerException.
        AnyNode dynamicNetwork = outForm.getFirstChildByTagName("DynamicNetwork");
        AnyNode metaMatrix = dynamicNetwork.getFirstChildByTagName("MetaMatrix");

        if (metaMatrix != null) {
            String metaMatrixTimePeriod = metaMatrix.getAttr("timePeriod");
            metaMatrixTimePeriod = metaMatrixTimePeriod.replace("[", "");
            metaMatrixTimePeriod = metaMatrixTimePeriod.replace("]", "");
            String dataTableName = metaMatrix.getAttr("_TABLE");
            AnyNode nodes = metaMatrix.getFirstChildByTagName("nodes");
            HashMap nodesets = nodes.getChildren();
            Iterator nodesetIter = nodesets.keySet().iterator();
            while (nodesetIter.hasNext()) {
                AnyNode nodeset = (AnyNode) nodesets.get(nodesetIter.next());
                System.out.println("NODE:" + nodeset.getTagName());
                if (nodeset != null) {
                    String nodesetId = nodeset.getId();
                    AnyNode node = nodeset.getFirstChildByTagName("node");
                    if (node != null) {
                        String nodeId= node.getId();
                        nodeId = nodeId.replace("[", "");
                        nodeId = nodeId.replace("]", "");
                        dataTableName = node.getAttr("_TABLE");

                        System.out.println("INPUT_outformatTP_HASH: " + nodesetId + " >" + nodeId);
                        adjustedInputMap.put(nodesetId, nodeId);

                        AnyNode properties = node.getFirstChildByTagName("properties");
                        if (properties != null) {
                            HashMap propertyChildren = properties.getChildren();
                            Iterator propertyIter = propertyChildren.keySet().iterator();
                            while (propertyIter.hasNext()) {
                                AnyNode property = (AnyNode) propertyChildren.get(propertyIter.next());
                                String propertyName = property.getAttr("name");
                                String propertyValue = property.getAttr("value");
                                propertyValue = propertyValue.replace("[", "");
                                propertyValue = propertyValue.replace("]", "");
                                String property_NODEID = property.getAttr("_NODEID");
                                property_NODEID = property_NODEID.replace("[", "");
                                property_NODEID = property_NODEID.replace("]", "");
                                dataTableName = property.getAttr("_TABLE");

                                // For nodeset "agent", property "title", node column "[id]" and
                                // value "[t]", this stores key "agent/title" with value "id,t".
                                String key = nodesetId + "/" + propertyName;
                                String value = property_NODEID + "," + propertyValue;

                                System.out.println("INPUT_outformatTP_HASH: " + key + " >" + value);
                                adjustedInputMap.put(key, value);

                            }
                        }
                    }

                }
            }
            AnyNode networks = metaMatrix.getFirstChildByTagName("networks");
            HashMap graphs = networks.getChildren();
            Iterator graphIter = graphs.keySet().iterator();
            while (graphIter.hasNext()) {
                AnyNode graph = (AnyNode) graphs.get(graphIter.next());

                String graphId = graph.getId();
                String graphSource = graph.getAttr("source");
                String graphTarget = graph.getAttr("target");
                String graphIsDirected = graph.getAttr("isDirected");


                // Each graph is expected to have a link child; a graph without one throws a
                // NullPointerException on the next line.
                AnyNode edge = graph.getFirstChildByTagName("link");
                
                String edgeSource = edge.getAttr("source");

                edgeSource = edgeSource.replace("[", "");
                edgeSource = edgeSource.replace("]", "");
                
                String edgeTarget = edge.getAttr("target");
                edgeTarget = edgeTarget.replace("[", "");
                edgeTarget = edgeTarget.replace("]", "");
                
                String edgeValue = edge.getAttr("value");
                edgeValue = edgeValue.replace("[", "");
                edgeValue = edgeValue.replace("]", "");

                String edgeDataTableName = edge.getAttr("_TABLE");

                // The graph entry holds the source and target columns joined by a comma, so
                // "[from]" and "[to]" are stored as "from,to".
                String value = edgeSource + "," + edgeTarget;
                System.out.println("INPUT_outformatTP_HASH: " + graphId + " >" + value);
                adjustedInputMap.put(graphId, value);


            }
        }
      

    }
    //////////////////////////////////////////////////////////////////////////////////////
    public void assembleGraph(String graphId) {
        // Does nothing when there is no mapping for the id, so setAssemblyMap must run before any
        // of the one-argument assemble methods.
        if (adjustedInputMap.containsKey(graphId)) {
            assembleGraph(graphId, (String) adjustedInputMap.get(graphId));
        }
    }
    public void assembleNodeAttribute(String nodeType, String attrName) {
        // Builds the same "nodeset/property" key that setAssemblyMap stores for node properties.
        String key = nodeType  + "/" + attrName;
        if (adjustedInputMap.containsKey(key)) {
            assembleNodeAttribute(nodeType, attrName, (String) adjustedInputMap.get(key));
        }
    }
    public void assembleNodeset(String nodeType) {

        if (adjustedInputMap.containsKey(nodeType)) {
            assembleNodeset(nodeType, (String) adjustedInputMap.get(nodeType));
        }
    }    
    /////////////////////////////////////////////////////////////////////////////////////



    public String extractFromAddress(String addr, String pat) {
        // Returns the first capture group of the first match, or "" when nothing matches. The
        // pattern is compiled on every call, and an invalid pattern throws PatternSyntaxException.
        Pattern p = Pattern.compile(pat);
        Matcher m = p.matcher(addr);

        String result = "";
        if (m.find()) {
            result = m.group(1);
        }

        return result;
    }
    public String getName(String addr) {
        // For "user%%Some Name%%{{Lead}}##2##", getName gives "Some Name", getEmail gives "user",
        // getTitle gives "Lead" and getLevel gives "2".
        return extractFromAddress(addr, "%%(.*?)%%");
    }
    public String getEmail(String addr) {
        // Captures everything before the first "%%", so an address with no "%%" marker yields "".
        return extractFromAddress(addr, "^(.*?)(%%)");
    }
    public String getTitle(String addr) {
        return extractFromAddress(addr, "\\{\\{(.*?)\\}\\}");
    }
    public String getLevel(String addr) {
        return extractFromAddress(addr, "##(.*?)##");
    }


}
