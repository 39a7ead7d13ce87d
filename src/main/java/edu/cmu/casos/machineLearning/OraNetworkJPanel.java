/*
 * Shows the controller's networks as a JTree inside a scroll pane and turns clicks on its leaves
 * into callbacks. MetaMatrix2JTree builds the tree once from the MachineLearningUtils lookups.
 * Under a hidden root, each network gets one node. A network with more than one keyframe gets
 * "Keyframe: ..." children, and the nodeset and graph leaves hang under those; otherwise the
 * leaves hang directly under the network node. A click on a leaf reads the network and keyframe
 * names back from the tree path, puts them in a TreeMap and passes it to the registered nodeset or
 * graph listeners. get_selected_net_info reads the same two names from the current selection.
 */
package edu.cmu.casos.machineLearning;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SpringLayout;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class OraNetworkJPanel extends JPanel {
    private ImageIcon netIcon, orgIcon, nodesetIcon;
    private JTree net_tree;
    /**
     * Listeners are kept in registration order and called in that order; one click hands the same
     * TreeMap instance to each listener in turn.
     */
    private Vector<NodesetClickListener> _nodeset_click_listeners;
    private Vector<GraphClickListener> _graph_click_listeners;
    private OraController _ora_controller;


    public OraNetworkJPanel(OraController oraController) {
        super();
        _ora_controller = oraController;
        _nodeset_click_listeners = new Vector<NodesetClickListener>();
        _graph_click_listeners = new Vector<GraphClickListener>();
        // The tree is built here from the data present at construction; later changes to the
        // dataset are not reflected.
        init(this);
    }


    /**
     * Receives keys dynamic_netname, keyframe_netname, nodeset_name and click_type
     * ("nodeset_type").
     */
    public interface NodesetClickListener {
        public void clicked(TreeMap<String, String> tm);
    }

    /**
     * Receives keys dynamic_netname, keyframe_netname, graph_name and click_type ("graph_type").
     */
    public interface GraphClickListener {
        public void clicked(TreeMap<String, String> tm);
    }


    /**
     * Icons are loaded before the tree is built so the renderer and the icon check in
     * MetaMatrix2JTree can use them. The scroll pane is pinned to the panel's top-left corner with
     * a preferred size of 300 by 350, matching the panel.
     */
    public void init(JPanel root_panel) {
        load_icons();
        MetaMatrix2JTree();
        this.setLayout(new SpringLayout());
        Dimension d = new Dimension(300, 350);

        this.setMinimumSize(d);
        this.setPreferredSize(d);

        JScrollPane js = new JScrollPane(net_tree);
        js.setBounds(0, 0, 200, 100);
        MachineLearningUtils.add_constraint2("n", js, 0, "n", this);
        MachineLearningUtils.add_constraint2("w", js, 0, "w", this);
        js.setPreferredSize(new Dimension(300, 350));
        root_panel.add(js);
    }

    public void add_nodeset_click_listener(NodesetClickListener ncl) {
        _nodeset_click_listeners.add(ncl);
    }

    public void add_graph_click_listener(GraphClickListener glc) {
        _graph_click_listeners.add(glc);
    }

    public void MetaMatrix2JTree() {

        Vector<String> keyframes;
        DefaultMutableTreeNode nodr = new DefaultMutableTreeNode("");
        net_tree = new JTree(nodr);

        // Clicks are resolved by position, so a click on empty space yields no path and is
        // ignored.
        net_tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath g = null;

                if ((g = net_tree.getPathForLocation(e.getX(), e.getY())) != null) {
                    DefaultMutableTreeNode d = (DefaultMutableTreeNode) g.getLastPathComponent();
                    Object cc = d.getUserObject();

                    // Network and keyframe nodes hold plain strings, so only leaves carrying a
                    // TreeUserObj go on to fire events.
                    if (!(cc instanceof TreeUserObj))
                        return;
                    TreeUserObj guo = (TreeUserObj) cc;
                    Object[] all_names = g.getPath();

                    /*** The path holds the hidden root, the network name, for a dynamic network the **/
                    /*** keyframe name, and the clicked item. We need to know the parent network and keyframe *******/

                    if (all_names.length == 4 || all_names.length == 3) {
                        ;
                    } else {
                        System.out.println("MetaMatrix2JTree() invalid tree path found. Expected 3 or 4 elements, found: " + all_names.length);
                        return;
                    }

                    // Path [root, "net1", "Keyframe: k1", leaf] has length 4, and removing the
                    // 10-character "Keyframe: " prefix gives keyframe "k1". Path [root, "net1",
                    // leaf] has length 3, and the keyframe name is the network name "net1", which
                    // the lookups then use as the keyframe id.
                    String parent_name = all_names[1].toString();
                    String keyframe_name = parent_name;

                    if (all_names.length == 4)
                        keyframe_name = all_names[2].toString().substring(new String("Keyframe: ").length());

                    /***** Map a layer of indirection here. Map the event and the information together and notify the receiver ***/
                    TreeMap<String, String> node_info = new TreeMap<String, String>();
                    node_info.put("dynamic_netname", parent_name);
                    node_info.put("keyframe_netname", keyframe_name);

                    // The leaf type decides which listener list fires and which name key is added;
                    // each click reaches only one of the two lists.
                    if (guo.jtree_node_type.contentEquals("graph_type")) {
                        node_info.put("graph_name", guo.txt);
                        node_info.put("click_type", "graph_type");

                        for (GraphClickListener glc : _graph_click_listeners) {
                            glc.clicked(node_info);
                        }
                    } else if (guo.jtree_node_type.equals("nodeset_type")) {
                        node_info.put("nodeset_name", guo.txt);
                        node_info.put("click_type", "nodeset_type");

                        for (NodesetClickListener ncl : _nodeset_click_listeners) {
                            ncl.clicked(node_info);
                        }

                    }

                }
            }
        });
        // Single selection keeps get_selected_net_info down to one path.
        net_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        myTreeRenderer renderer = new myTreeRenderer();
        net_tree.setCellRenderer(renderer);

        // When all three icons exist, network and keyframe nodes show the organization icon
        // whether expanded or collapsed.
        if (netIcon != null && orgIcon != null && nodesetIcon != null) {

            renderer.setOpenIcon(orgIcon);
            renderer.setClosedIcon(orgIcon);
        }


        for (String temp_net : MachineLearningUtils.getNetList(_ora_controller)) {
            DefaultMutableTreeNode dtd = new DefaultMutableTreeNode(temp_net);
            keyframes = MachineLearningUtils.getKeyFrameList(temp_net, _ora_controller);

            /** Is this dynamic network? **/
            if (keyframes.size() > 1) {
                // More than one keyframe marks a dynamic network; each keyframe node lists its
                // nodesets first, then its graphs.
                for (String keyframe_n : keyframes) {
                    DefaultMutableTreeNode dtd_k = new DefaultMutableTreeNode("Keyframe: " + keyframe_n);
                    for (String namies : MachineLearningUtils.getNodesetList(temp_net, keyframe_n, _ora_controller))
                        dtd_k.add(new DefaultMutableTreeNode(new TreeUserObj(namies, "nodeset_type")));

                    for (String namies : MachineLearningUtils.getGraphList(temp_net, keyframe_n, _ora_controller))
                        dtd_k.add(new DefaultMutableTreeNode(new TreeUserObj(namies, "graph_type")));

                    dtd.add(dtd_k);
                }
            } else {
                // A network with one keyframe or none is looked up with its own name as the
                // keyframe name, which the click handler rebuilds from a 3-element path.
                for (String namies : MachineLearningUtils.getNodesetList(temp_net, temp_net, _ora_controller))
                    dtd.add(new DefaultMutableTreeNode(new TreeUserObj(namies, "nodeset_type")));
                for (String namies : MachineLearningUtils.getGraphList(temp_net, temp_net, _ora_controller))
                    dtd.add(new DefaultMutableTreeNode(new TreeUserObj(namies, "graph_type")));
            }
            nodr.add(dtd);
        }
        net_tree.setShowsRootHandles(true);
        // The empty-string root is hidden and its path expanded, so the networks appear as
        // top-level nodes.
        net_tree.setRootVisible(false);
        net_tree.expandPath(new TreePath(nodr.getPath()));
    }


    /**
     * ImageIcon does not throw when a file is missing, so a missing image leaves the icon without
     * image data.
     */
    public void load_icons() {
        netIcon = new ImageIcon(OraConstants.IMAGE_FOLDER + "/networkicon.gif");
        orgIcon = new ImageIcon(OraConstants.IMAGE_FOLDER + "/organizationicon.gif");
        nodesetIcon = new ImageIcon(OraConstants.IMAGE_FOLDER + "/nodeset_icon.gif");

    }

    /**
     * Starts from the default look for each cell, then for leaves replaces the text with the name
     * wrapped in html tags and picks the icon by leaf type.
     */
    private class myTreeRenderer extends DefaultTreeCellRenderer {

        public myTreeRenderer() {
            super();
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

            if (value != null) {
                if (value instanceof DefaultMutableTreeNode) {
                    Object cc = ((DefaultMutableTreeNode) value).getUserObject();

                    // Network and keyframe nodes keep the default text and the open or closed icon
                    // set on this renderer.
                    if (!(cc instanceof TreeUserObj))
                        return this;
                    TreeUserObj guo = (TreeUserObj) cc;

                    if (guo.jtree_node_type.contentEquals("graph_type")) {
                        setText("<html>" + guo.txt + "</html>");
                        setIcon(netIcon);
                    } else if (guo.jtree_node_type.equals("nodeset_type")) {
                        setText("<html>" + guo.txt + "</html>");
                        setIcon(nodesetIcon);
                    }
                }
            }

            return this;
        }
    }


    /**
     * Payload of each leaf: the displayed id and its kind, either "graph_type" or "nodeset_type".
     */
    private class TreeUserObj {
        public String txt;
        public String jtree_node_type;

        public TreeUserObj(String u, String type) {
            txt = u;
            jtree_node_type = type;
        }
    }

    /**
     * Returns [network name, keyframe name] for a selected leaf, using the same path rules as the
     * click handler. It returns an empty vector when nothing is selected, a non-leaf is selected
     * or the path length is unexpected.
     */
    public Vector<String> get_selected_net_info() {

        TreePath selected_tp;
        selected_tp = net_tree.getSelectionPath();
        Vector<String> tobyreturned = new Vector<String>();

        if (selected_tp != null) {

            DefaultMutableTreeNode d = (DefaultMutableTreeNode) selected_tp.getLastPathComponent();
            Object cc = d.getUserObject();

            if (!(cc instanceof TreeUserObj))
                return tobyreturned;

            Object[] all_names = selected_tp.getPath();

            /*** The path holds the hidden root, the network name, for a dynamic network the **/
            /*** keyframe name, and the selected item. We need to know the parent network and keyframe *******/

            if (all_names.length == 4 || all_names.length == 3) {

            } else {
                System.out.println("MetaMatrix2JTree() invalid tree path found. Expected 3 or 4 elements, found: " + all_names.length);
                return tobyreturned;
            }

            String parent_name = all_names[1].toString();
            String keyframe_name = parent_name;

            if (all_names.length == 4)
                keyframe_name = all_names[2].toString().substring(new String("Keyframe: ").length());

            tobyreturned.add(parent_name);
            tobyreturned.add(keyframe_name);
            return tobyreturned;
        }
        return tobyreturned;
    }
}
