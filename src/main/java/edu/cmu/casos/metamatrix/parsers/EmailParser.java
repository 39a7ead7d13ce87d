/*
 * Receives callbacks from HardFileParserCallBack's parsing and builds one MetaMatrix from them.
 * addMetaMatrix creates the matrix and keeps it in currentMetaMatrix. addNodes and addNetworks
 * hand that matrix back, so it becomes the owner object passed to addNodeset and addGraph, whose
 * results are passed in turn to addNode and addEdge. The add methods return null when their owner
 * is null or creation fails, and the later calls that receive that null build nothing.
 * completedParse and addDynetMLString hand finished matrices to the controller's dataset model.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.parser.HardFileParserCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class EmailParser extends HardFileParserCallBack {

    /**
     * Replaced by each addMetaMatrix call, so completedParse adds only the matrix from the latest
     * call.
     */
    private MetaMatrix currentMetaMatrix;
    /**
     * Only the OraController constructor sets this, and completedParse and addDynetMLString both
     * read it.
     */
    public OraController oraControl;

    public EmailParser() {
        super();
    }

    /**
     * The model argument is not kept, so oraControl stays null with this constructor.
     */
    public EmailParser(final OraMeasuresModel oraModel) {
        super();
    }

    public EmailParser(final OraController oraController) {
        super();
        this.oraControl = oraController;
    }

    @Override
    public Boolean getPersistSetting() {
        return false;
    }

    public MetaMatrix getMetaMatrix() {
        return currentMetaMatrix;
    }

    @Override
    public Object addDynamicNetwork() {
        return null;
    }

    @Override
    public Object addMetaMatrix(Object dynamicObject, String type, String fileName) {
        // Each call makes a fresh matrix identified by the file name. A non-empty type is read as
        // an eight-digit yyyyMMdd date.
        currentMetaMatrix = new MetaMatrix();
        currentMetaMatrix.setId(fileName);
        if (!type.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            try {
                currentMetaMatrix.setDate(sdf.parse(type));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return currentMetaMatrix;
    }

    @Override
    public Object addNodes(Object object) {
        // The argument is ignored. Returning the current matrix makes it the owner for the
        // addNodeset calls that follow.
        return currentMetaMatrix;
    }

    @Override
    public Object addNodeset(Object object, String id, String type) {
        MetaMatrix net = (MetaMatrix) object;
        Nodeset nodeset = null;
        if (net != null) {
            try {
                // A duplicate id prints the stack trace and yields null, so addNode then skips
                // every node meant for that nodeset.
                nodeset = net.createNodeset(id, type);
            } catch (DuplicateNodesetException e) {
                e.printStackTrace();
            }
        }
        return nodeset;
    }

    @Override
    public Object addNode(Object object, String id) {
        Nodeset nodeset = (Nodeset) object;
        OrgNode node = null;
        if (nodeset != null) {
            // An id already in the nodeset yields null, not the existing node, so the repeat gets
            // no properties through addProperty.
            if (nodeset.getNode(id) == null) {
                node = nodeset.createNode(id);
            }
        }
        return node;
    }

    @Override
    public Object addNetworks(Object object) {
        return currentMetaMatrix;
    }

    @Override
    public Object addGraph(Object object, String id, String type, String direction, String directed) {
        MetaMatrix net = (MetaMatrix) object;
        Graph graph = null;
        Nodeset nodeset;
        Nodeset nodeset2;
        if (net != null) {
            // The nodesets named by type and direction are the graph's two sides. If either is not
            // yet in the matrix, no graph is built and null is returned.
            nodeset = net.getNodeset(type);
            nodeset2 = net.getNodeset(direction);
            if (nodeset != null && nodeset2 != null) {
                try {
                    graph = net.createGraph(id, nodeset, nodeset2);
                } catch (DuplicateGraphException e) {
                    e.printStackTrace();
                }
            }
        }
        return graph;
    }


    @Override
    public Object addEdge(Object object, String type, String src, String dst, String dir) {
        Graph graph = (Graph) object;
        Edge edge = null;
        if (graph != null) {
            // The edge is built from type, src and the weight parsed from dst. It is then fetched
            // back with getLink(type, src), so the caller gets an Edge it can pass to
            // updateEdgeValue.
            graph.createEdge(type, src, Edge.parseWeight(dst));
            edge = graph.getLink(type, src);
        }
        return edge;
    }

    @Override
    public void updateEdgeValue(Object edgeObj, String text) {
        Edge edge = (Edge) edgeObj;
        if (edge != null) {
            edge.setValue(text);
        }
    }

    @Override
    public Object addProperty(Object owner, String propName, String propType, String propValue) {
        IProperty property = null;
        if (owner != null) {
            // Only OrgNode owners take properties; any other owner returns null.
            if (owner instanceof OrgNode) {
                OrgNode node = (OrgNode) owner;
                property = node.addProperty(propName, propType, propValue);
            }
        }
        return property;
    }


    @Override
    public Object addXMLChild(Object parent, String name) {
        return null;
    }

    @Override
    public Object addXMLAttribute(Object child, String attribName, String attribValue) {
        return null;
    }

    public void parseError(String line) {
    }


    @Override
    public void startStatistics(HashMap statsMap) {
        super.startStatistics(statsMap);

    }

    @Override
    public void startNextMsg() {
    }

    /**
     * getMetaMatrix returns null if addMetaMatrix never ran, and that null is what gets added.
     */
    @Override
    public void completedParse() {
        // end of parse all files, get the dataset model and add the current meta matrix
        oraControl.getDatasetModel().add(getMetaMatrix());
    }

    @Override
    public void addDynetMLString(String currentLine) {
        try {
            // The whole line is read as DynetML text into its own matrix, separate from
            // currentMetaMatrix. Any failure prints the stack trace and drops that line.
            MetaMatrix mm = MetaMatrixFactory.readString(currentLine);
            oraControl.getDatasetModel().add(mm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This four-argument overload builds nothing and always returns null; graphs come only from
     * the five-argument addGraph.
     */
    public Object addGraph(Object metaNetworkObject, String graphIdStr, String directionOfTie,
                           String isDirected) {
        return null;
    }

}
