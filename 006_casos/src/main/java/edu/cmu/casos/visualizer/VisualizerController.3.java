package edu.cmu.casos.visualizer;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;
import edu.cmu.casos.visualizer.touchgraph.NodeSelectionManager;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachEdge;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.MetaEdge;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import gnu.trove.map.hash.THashMap;
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.collections.ListUtils;

public class VisualizerController extends DrawableController<TGNode, TGEdge>
        implements ViewModelChangeListener, UniversalLegendAdaptor {
    private TouchgraphCanvas tgPanel;

    /**
     * Directories are accepted so the user can browse into them. The suffix test is
     * case-sensitive, unlike the Wilma filter.
     */
    class xmlFileFilter extends javax.swing.filechooser.FileFilter {
        public String getDescription() {
            return "XML Files (*.xml, *.dynetml)";
        }

        public boolean accept(File f) {
            if (f.isDirectory()) return true;
            if (f.getName().endsWith(".xml")) return true;
            if (f.getName().endsWith(".dynetml")) return true;
            return false;
        }
    }

    public void saveOnlySelectedMenu() {
        NodeSelectionManager<TGNode> nodeSelectionList = getNodeSelectionList();
        ArrayList<OrgNode> orgNodes = new ArrayList<OrgNode>();
        ArrayList<Edge> edges = new ArrayList<Edge>();
        List<TGEdge> visibleEdges = new ArrayList<TGEdge>();
        for (int i = 0; i < nodeSelectionList.size(); i++) {
            TGNode curNode = nodeSelectionList.getNode(i);
            OrgNode orgNode = curNode.getOrgNode();
            orgNodes.add(orgNode);
            Vector<TGEdge> curEdges = curNode.edges;
            // An edge is kept only when both of its ends are selected. It is found in this
            // intersection when its second selected end is reached, because its first end already
            // added it to visibleEdges. Doing the intersection before the union keeps a node's
            // edges from matching themselves.
            List<TGEdge> intersect = ListUtils.intersection(curEdges, visibleEdges);
            for (TGEdge e : intersect) {
                edges.add((Edge) e.getMetaMatrixEdge());
            }
            visibleEdges = (List<TGEdge>) ListUtils.union(visibleEdges, curEdges);
        }
        saveMetaMatrix(edges, orgNodes);
    }

    public void saveGroupingMenu() {
        MetaMatrix mm = new MetaMatrix(getCurrentMetaMatrix());
        int count = 1;
        boolean freeName = false;
        Nodeset nodeset = null;
        // Tries "Meta-Node 1", "Meta-Node 2", and so on until createNodeset stops throwing. count
        // then holds the suffix in use, and the helper reuses it in its network names.
        while (!freeName) {
            try {
                nodeset = mm.createNodeset("Meta-Node " + count, "group");
                freeName = true;
            } catch (Exception e) {
                count++;
            }
        }
        saveGroupingHelper(nodeset, count, mm);

        // Writes the grouped mm, with all of its edges and nodes, rather than only what is
        // visible.
        saveMetaMatrix(mm, mm.getAllEdges(), mm.getAllNodes());
    }

    public static void saveGroupingHelper(final Nodeset target, final int counter, final MetaMatrix mm, TouchgraphCanvas tgPanel) {
        final GraphEltSet allNodes = tgPanel.getAllNodes();
        /**
         * Ranges over all nodes of the network; what gets done depends on
         * the kind of the node (grouped node, meta-node, etc)
         */
        TGForEachNode ti = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                // For a grouped node, each member is copied into a nodeset with the member's
                // nodeset id, and an existing node with the same id is reused. The member is then
                // linked to the group node with value "1".
                if (n.getOrgNode() instanceof VisualizerOrgNode) {
                    //copy group member edges into the new metamatrix
                    VisualizerOrgNode orgNode = ((VisualizerOrgNode) n.getOrgNode());
                    for (OrgNode nNode : orgNode.getContainedNodes()) {
                        String srcNodeset = nNode.getContainer().getId();
                        Nodeset ns;
                        ns = mm.getNodeset(srcNodeset);
                        if (ns == null)
                            ns = mm.getOrCreateNodeset(srcNodeset, nNode.getContainer().getType());
                        OrgNode newNode = ns.getNode(nNode.getId());
                        if (newNode == null)
                            newNode = ns.copyNode(nNode);
                        // The network name includes the trailing space after "grouping".
                        mm.getOrCreateNetwork(ns.getId() + " grouping ", ns, orgNode.getContainer()).createEdge(newNode, orgNode, "1");
                    }
                }
                if (n instanceof MetaNode) {
                    // The meta-node becomes a node of target with the meta-node's id, and each
                    // component node is linked to it with weight 1.
                    OrgNode metaOrgNode = target.getOrCreateNode(n.getID(), n.getLabel());
                    for (TGNode md : ((MetaNode) n).getComponentNodesCollection()) {
                        OrgNode ntt = md.getOrgNode();
                        Nodeset ns = ntt.getContainer();
                        mm.getOrCreateNetwork(ns.getId() + " X Meta-Node " + counter, ns, target).createEdge(ntt, metaOrgNode, 1f);
                    }
                    // An edge between two meta-nodes is reached from both of its ends. Both times
                    // it gets the same direction, from the edge's from-node to its to-node.
                    for (int i = 0; i < n.edgeCount(); i++) {
                        TGEdge edge = n.edgeAt(i);
                        TGNode otherNode = edge.to;
                        if (edge.to == n) otherNode = edge.from;
                        if (otherNode instanceof MetaNode) {
                            OrgNode otherNodeOrg = target.getOrCreateNode(otherNode.getOrgNode().getId(), otherNode.getOrgNode().getTitle());
                            Graph mmn = mm.getOrCreateNetwork("Meta-Node grouping " + counter, target, target);
                            // The new edge keeps the direction of the drawn edge: when n is the
                            // target, the other meta-node becomes the source.
                            if (edge.to == n) {
                                mmn.createEdge(otherNodeOrg, metaOrgNode, edge.getEdgeValue());
                            } else {
                                mmn.createEdge(metaOrgNode, otherNodeOrg, edge.getEdgeValue());
                            }
                        }
                    }
                }
            }
        };
        allNodes.forAllNodes(ti);
    }

    private void saveGroupingHelper(final Nodeset nodeset, final int count, final MetaMatrix mm) {
        saveGroupingHelper(nodeset, count, mm, tgPanel);
    }

    private void saveMetaNodesHelper(final Nodeset target) {
        final GraphEltSet allNodes = tgPanel.getAllNodes();
        final MetaMatrix mm = getCurrentMetaMatrix();

        TGForEachNode ti = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                if (n instanceof MetaNode) {
                    OrgNode metaOrgNode = target.createNode(n.getID(), n.getLabel());
                    for (TGNode md : ((MetaNode) n).getComponentNodesCollection()) {
                        OrgNode ntt = md.getOrgNode();
                        Nodeset ns = ntt.getContainer();
                        // One network per component nodeset, named "<target> Components -
                        // <nodeset>", links each component to its meta-node.
                        mm.getOrCreateNetwork(target.getId() + " Components - " + ns.getId(), ns, target).createEdge(ntt, metaOrgNode);
                    }
                    for (int i = 0; i < n.edgeCount(); i++) {
                        TGEdge edge = n.edgeAt(i);
                        // Outgoing edges go into "<target> X <other>" and incoming edges into
                        // "<other> X <target>", so the network names follow the edge direction.
                        if (edge.from == n) {
                            OrgNode other = edge.to.getOrgNode();
                            Nodeset otherNs = other.getContainer();
                            // Edges between two meta-nodes are left for the second pass, because
                            // the other meta-node may not have an OrgNode in target yet.
                            if (!(edge.to instanceof MetaNode)) {
                                mm.getOrCreateNetwork(target.getId() + " X " + otherNs.getId(), target, otherNs).createEdge(metaOrgNode, other, edge.getEdgeValue());
                            }
                        } else if (edge.to == n) {
                            OrgNode other = edge.from.getOrgNode();
                            Nodeset otherNs = other.getContainer();
                            if (!(edge.from instanceof MetaNode)) {
                                mm.getOrCreateNetwork(otherNs.getId() + " X " + target.getId(), otherNs, target).createEdge(other, metaOrgNode, edge.getEdgeValue());
                            }
                        }
                    }
                }
            }
        };

        // The second pass looks up meta-nodes with mm.getNode by id, so it needs every meta-node's
        // OrgNode to exist in target already. The first pass creates them, and that is why the two
        // passes run in order and not as one.
        TGForEachNode ti2 = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                if (n instanceof MetaNode) {
                    OrgNode metaOrgNode = mm.getNode(target.getId(), n.getID());
                    for (int i = 0; i < n.edgeCount(); i++) {
                        TGEdge edge = n.edgeAt(i);
                        if (edge.from == n && edge.to instanceof MetaNode) {
                            OrgNode otherNodeOrg = mm.getNode(target.getId(), edge.to.getID());
                            mm.getOrCreateNetwork(target.getId() + " X " + target.getId(), target, target).createEdge(metaOrgNode, otherNodeOrg, edge.getEdgeValue());
                        } else if (edge.from instanceof MetaNode) {
                            OrgNode otherNodeOrg = mm.getNode(target.getId(), edge.from.getID());
                            mm.getOrCreateNetwork(target.getId() + " X " + target.getId(), target, target).createEdge(otherNodeOrg, metaOrgNode, edge.getEdgeValue());
                        }
                    }
                }
            }
        };
        allNodes.forAllNodes(ti);
        allNodes.forAllNodes(ti2);
    }

    public void saveMetaNodesToCurrentMenu() {
        // eventListener is detached while nodesets, nodes and networks are added to the current
        // meta-network. It is reattached only after saveMetaNodesHelper returns, so it is not
        // notified of the individual additions.
        if (getCurrentMetaMatrix().getDynamicMetaMatrix() != null)
            getCurrentMetaMatrix().getDynamicMetaMatrix().removeListener(eventListener);
        int count = 1;
        boolean freeName = false;
        Nodeset nodeset = null;
        while (!freeName) {
            try {
                // The name here is "Meta Node " with a space and the type is "Meta Nodes", unlike
                // the "Meta-Node " / "group" nodesets made by the grouping saves.
                nodeset = getCurrentMetaMatrix().createNodeset("Meta Node " + count, "Meta Nodes");
                freeName = true;
            } catch (Exception e) {
                count++;
            }
        }
        saveMetaNodesHelper(nodeset);
        if (getCurrentMetaMatrix().getDynamicMetaMatrix() != null)
            getCurrentMetaMatrix().getDynamicMetaMatrix().addListener(eventListener);
    }

    public void saveGroupingToCurrentMenu() {
        // copy of the nodes and links of the current meta-network
        MetaMatrix mm = MetaMatrix.getSubMatrix(getCurrentMetaMatrix(), getCurrentMetaMatrix().getAllNodes(), getCurrentMetaMatrix().getAllEdges());
        int count = 1;
        boolean freeName = false;
        Nodeset nodeset = null;

        while (!freeName) {
            try {
                nodeset = mm.createNodeset("Meta-Node " + count, "group");
                freeName = true;
            } catch (Exception e) {
                count++;
            }
        }
        saveGroupingHelper(nodeset, count, mm);
        oraController.getDatasetModel().add(mm);
        JOptionPane.showMessageDialog(frame, "<html>A new meta-network with groups<br>has been added to ORA.", "Add To Ora", JOptionPane.INFORMATION_MESSAGE);
    }

    public void saveOnlyDottedMenu() {
        saveMetaMatrix(getVisibleEdgeListOnlyDotted(), getVisibleOrgNodeList());
    }

    public void saveNoDottedMenu() {
        saveMetaMatrix(getVisibleEdgeListNoDotted(), getVisibleOrgNodeList());
    }

    public void saveMetaMatrixToFileMenu() {
        JOptionPane.showMessageDialog(frame, "<html>This option allows you to save the network, in dynetml format, <br>" +
                "of the nodes and links that are <b>currently visible</b><br>" +
                "in the visualizer.<br><br>" +
                "Disclaimer- Meta-Nodes are not counted.", "Save Network", JOptionPane.INFORMATION_MESSAGE);
        saveMetaMatrix(getVisibleEdgeList(), getVisibleOrgNodeList());
    }

    private void saveMetaMatrix(MetaMatrix mm, Iterable<Edge> edgeList, Iterable<OrgNode> orgNodes) {
        javax.swing.filechooser.FileFilter f = new javax.swing.filechooser.FileFilter() {
            public String getDescription() {
                return "WilmaScope File (*.xwg)";
            }

            // The suffix is compared in upper case, so ".xwg" and ".XWG" both match.
            public boolean accept(File f) {
                if (f.isDirectory()) return true;
                if (f.getName().toUpperCase().endsWith(".XWG")) return true;
                return false;
            }
        };
        CasosFileChooser jfc = new CasosFileChooser(getOraController().getPreferencesModel());
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setFileFilter(f);
        // The XML filter is set last, so it is the one selected when the dialog opens.
        jfc.setFileFilter(new xmlFileFilter());
        int result = jfc.showSaveDialog(frame);
        if (result == JFileChooser.CANCEL_OPTION) return;

        File outputFile = jfc.getSelectedFile();
        if (outputFile.getAbsolutePath() == null || outputFile.getAbsolutePath().length() == 0) return;

        // Every path not ending in ".xml" gets ".xml" appended, whichever filter was chosen.
        if (!outputFile.getAbsolutePath().endsWith(".xml")) {
            outputFile = new File(outputFile.getAbsolutePath() + ".xml");
        }

        try {
            // The filter selected when the dialog closes decides the format, compared by identity
            // with the Wilma filter.
            if (jfc.getFileFilter() == f) {
                // Nodes come from the visible drawable nodes, not from orgNodes. Only edgeList is
                // taken from the caller.
                saveToWilma(mm, outputFile, getVisibleDrawableNodeList(), edgeList);
                getOraController().addEventString("<Visualizer>Meta Network saved as " + outputFile.getName() + ".");
            } else {
                MetaMatrixWriter.toDynetML(mm.getDeepCopy(orgNodes, edgeList), outputFile);
                getOraController().addEventString("<Visualizer>Meta Network saved as " + outputFile.getName() + ".");
                JOptionPane.showMessageDialog(frame, "<html>" + outputFile.getAbsolutePath() + " saved.", "Save Network", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(frame, "The following error occured while saving this network: " + ex, "Error Saving Network", JOptionPane.WARNING_MESSAGE);
        }
    }

    private void saveMetaMatrix(ArrayList<Edge> edges, List<OrgNode> orgNodes) {
        saveMetaMatrix(getCurrentMetaMatrix(), edges, orgNodes);
    }

    public void saveToWilma(MetaMatrix mm, File outputFile, Iterable<TGNode> drawableNodeSet, Iterable<Edge> edgeSet) throws IOException, XMLStreamException {
        // XMLStreamWriter writes element names as given. Each name string here carries its
        // attributes as literal text, for example Node ID="a", so the output reads as attributes.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8")) {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
            xml.writeStartDocument();
            xml.writeStartElement("!DOCTYPE WilmaGraph SYSTEM \"WilmaGraph.dtd\"");
            xml.writeStartElement("WilmaGraph");
            xml.writeStartElement("Cluster");
            xml.writeStartElement("LayoutEngineType Name=\"Force Directed\"");
            xml.writeEmptyElement("Property Key=\"Spring\" Value=\"5.0\"");
            xml.writeEmptyElement("Property Key=\"Origin\" Value=\"1.0\"");
            xml.writeEmptyElement("Property Key=\"Repulsion\" Value=\"5.0\"");
            xml.writeEmptyElement("Property Key=\"VelocityAttenuation\" Value=\"0.02\"");
            xml.writeEndElement();

            for (TGNode n : drawableNodeSet) {
                OrgNode oN = n.getOrgNode();
                String id = oN.getId();
                xml.writeStartElement("Node ID=\"" + id + "\"");
                xml.writeStartElement("ViewType Name=\"DefaultNodeView\"");
                Color c = n.getBorderColor();
                // Each channel is scaled to 0..1 and written in r g b order. For example,
                // Color(255,128,0) gives "1.0 0.5019607843137255 0.0".
                double r = c.getRed() / 255.0d;
                double b = c.getBlue() / 255.0d;
                double g = c.getGreen() / 255.0d;
                String colorVal = "" + r + " " + g + " " + b;
                xml.writeEmptyElement("Property Key=\"Colour\" Value=\"" + colorVal + "\"");
                xml.writeEmptyElement("Property Key=\"Radius\" Value=\"0.140985\"");
                // Double quotes in the title become '-' because the label sits inside a hand-built
                // quoted attribute in the element name.
                xml.writeEmptyElement("Property Key=\"Label\" Value=\"" + oN.getTitle().replace('"', '-') + "\"");
                xml.writeEndElement();
                xml.writeEndElement();
            }

            for (Edge e : edgeSet) {
                String sourceN = e.getSourceId();
                String targetN = e.getTargetId();
                xml.writeStartElement("Edge StartID=\"" + sourceN + "\" EndID=\"" + targetN + "\"");
                xml.writeStartElement("ViewType Name=\"Plain Edge\"");
                xml.writeEmptyElement("Property Key=\"Radius\" Value=\"0.0140985\"");
                xml.writeEndElement();
                xml.writeEndElement();
            }
            xml.writeEndElement();
            xml.writeEndElement();
            // writeEndDocument closes any elements still open after the Cluster and WilmaGraph
            // ends above.
            xml.writeEndDocument();
            xml.flush();
            // The dirty bit is cleared only after the whole document is written and flushed. Any
            // exception skips it.
            mm.clearDirtyBit();
        }
    }

    public MetaMatrix getVisibleMetaNodeMatrix(boolean delDuplicates) {
        MetaMatrix mm = new MetaMatrix(getCurrentMetaMatrix());
        mm.setDynamicMetaMatrix(new DynamicMetaNetwork());
        Map<OrgNode, OrgNode> oldNew = null;
        final List<MetaNode> metaNodes = new ArrayList<>();
        TGForEachNode ti = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                if (n instanceof MetaNode) {
                    metaNodes.add((MetaNode) n);
                }
            }
        };
        getTgPanel().getVisibleNodes().forAllNodes(ti);
        oldNew = new THashMap<>();
        for (Nodeset ns : mm.getNodesets()) {
            // Every nodeset of the new matrix is emptied. Only component nodes of visible
            // meta-nodes are copied back in.
            ns.clearNodes();
        }
        for (MetaNode d : metaNodes) {
            for (TGNode ne : d.getComponentNodesCollection()) {
                OrgNode org = (OrgNode) ne.getOrgNode();
                // oldNew maps each original OrgNode to its copy, so the edges below connect the
                // copies and not the originals.
                oldNew.put(org, mm.getNodeset(org.getContainer().getId()).copyNode(org));
            }
        }

        final List<MetaEdge> edges = new ArrayList<>();
        TGForEachEdge ti2 = new TGForEachEdge() {
            public void forEachEdge(TGEdge e) {
                if (e instanceof MetaEdge) {
                    edges.add((MetaEdge) e);
                }
            }
        };
        getTgPanel().getVisibleNodes().forAllEdges(ti2);

        for (MetaEdge me : edges) {
            for (TGEdge e : me.getContainedEdges()) {
                Edge edge = (Edge) e.getMetaMatrixEdge();
                Graph network = edge.getContainer();
                // Nodesets are matched by id, so the network's source and target nodesets must be
                // present in mm.
                Nodeset ns1 = mm.getNodeset(network.getSourceNodeset().getId());
                Nodeset ns2 = mm.getNodeset(network.getTargetNodeset().getId());
                mm.getOrCreateNetwork(network.getId(), ns1, ns2).createEdge(oldNew.get(edge.getSourceNode()), oldNew.get(edge.getTargetNode()), edge.getValue());
            }
        }
        return mm;
    }

    public MetaMatrix getVisibleMetaMatrix(boolean delDuplicates) {
        MetaMatrix mm = getCurrentMetaMatrix();
        ArrayList<Edge> edges = getVisibleEdgeList();
        return mm.getDeepCopy(getVisibleOrgNodeList(), edges);
    }

    public void colorEntitiesByLouvainMenu() {
        // The busy cursor covers only the computation. It is restored before the result dialog is
        // shown.
        frame.getTgPanel().cursorBusy();
        Algorithms.MeasureValue mv = colorEntitiesByLouvain();
        frame.getTgPanel().cursorNormal();
        JOptionPane.showMessageDialog(frame, "<html>The Louvain value measures the degree to which the grouping<br>" +
                "has found community structure<br><br>" +
                "Louvain value is " + mv.graphLevel);
        oraController.addEventString("<Visualizer>Colored nodes by Louvain value");
    }

    public void colorEntitiesByNewmanMenu() {
        // The busy cursor covers only the computation. It is restored before the result dialog is
        // shown.
        frame.getTgPanel().cursorBusy();
        Algorithms.MeasureValue mv = colorEntitiesByNewman();
        frame.getTgPanel().cursorNormal();
        JOptionPane.showMessageDialog(frame, "<html>The Newman Modularity value measures the degree to which the grouping<br>" +
                "has found community structure<br><br>" +
                "Newman Modularity value is " + mv.graphLevel);
        oraController.addEventString("<Visualizer>Colored nodes by Newman Modularity value");
    }

    public void colorEntitiesByLeidenMenu() {
        frame.getTgPanel().cursorBusy();
        colorEntitiesByLeiden();
        frame.getTgPanel().cursorNormal();
        oraController.addEventString("<Visualizer>Colored nodes by Leiden Method value");
    }

    public void colorEntitiesByComponentMenu() {
        colorEntitiesByComponent();
        oraController.addEventString("<Visualizer>Colored nodes by their component");
    }

    public void colorEntitiesByDenseSubgraphMenu() {
        String input = (String) JOptionPane.showInputDialog(getFrame(),
                "<html>This finds dense subgraphs of the visible meta-network.<br>" +
                        "Select a minimum density of subgraphs to find:<br>",
                "Color Nodes by Dense Subgraphs", JOptionPane.QUESTION_MESSAGE, null, null, new Double(0.75));
        if (input == null)
            return;
        colorEntitiesByDenseSubgraph(Double.parseDouble(input));
        oraController.addEventString("<Visualizer>Colored nodes by their dense subgraph");
    }


    public void colorEntitiesByConcorMenu() {
        try {
            String input = (String) JOptionPane.showInputDialog(getFrame(),
                    "<html>CONCOR computes groups based on the correlation<br>" +
                            "of the rows and columns of the adjacency matrix.<br><br>" +
                            "CONCOR finds <b>structural similarity</b>: nodes are grouped<br>" +
                            "together if they are connected to similar nodes.<br><br>" +
                            "Each split creates at most two groups, meaning that <br>" +
                            "N splits results in at most 2^N CONCOR groups.<br><br>" +
                            "Enter the number of CONCOR splits:",
                    "Color Nodes by CONCOR Grouping", JOptionPane.QUESTION_MESSAGE, null, null, new Integer(1));
            // A null input means the dialog was cancelled. Each split at most doubles the group
            // count, so 3 splits give at most 8 groups.
            if (input == null) return;
            int numSplits = Integer.parseInt(input);
            frame.getTgPanel().cursorBusy();
            colorEntitiesByConcor(numSplits);
            oraController.addEventString("<Visualizer>Colored nodes by CONCOR grouping");
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(frame, "Invalid integer.");
        }
        // The cursor is reset after the catch, so it is restored whether the input parsed or not.
        frame.getTgPanel().cursorNormal();
    }
}
