/*
 * Opens a tree view of the network nodes at the locations found either inside a map sector or
 * nearest to a latitude/longitude point. Each constructor fills two parallel lists: each
 * location's full node list and the location itself, at the same index. If at least one location
 * is found, the constructor calls showInterface, which builds the File menu and the tree from
 * createNodes. createNodes reads both lists by index, and uses selection (null in the point
 * constructor) to choose the root label. The menu item passes the stored locations to the
 * controller's location network and adds the resulting DynamicMetaNetwork to the dataset model.
 */
package edu.cmu.casos.gis.dialogs;

import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.util.GlobeSector;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

public class GISNodeSelectionWindow {
    public AbstractGISFrame gisFrame;
    LocationNetwork dataModel;
    public CasosFrame mainFrame;
    JMenuBar menuBar;
    private JTree tree;
    public ArrayList<ArrayList<OrgNode>> nodes;
    //contains nodeset, hence region information
    public ArrayList<MetaLocation> metaLocations;
    //selected area
    private GlobeSector selection;
    private double latitude;
    private double longitude;

    public GISNodeSelectionWindow(LocationNetwork dataModel, GlobeSector sector, AbstractGISFrame gisFrame) {
        this.gisFrame = gisFrame;
        this.dataModel = dataModel;
        selection = sector;
        //aplacenetwork has metalocations
        final ArrayList<MetaLocation> places = dataModel.getLocationsContainedBy(sector);

        nodes = new ArrayList<ArrayList<OrgNode>>();
        metaLocations = new ArrayList<MetaLocation>();
        for (final MetaLocation aPlace : places) {
            if (aPlace == null) {
                continue;
            }
            nodes.add(aPlace.getAllNodes());
            metaLocations.add(aPlace);
        }
        // The tree builder reads both lists by the same index, so they must stay the same length.
        assert nodes.size() == metaLocations.size();
        // With no locations, no frame is built and mainFrame stays null.
        if (nodes.size() == 0) {
            return;
        }
        showInterface();
    }

    /**
     * Constructor.
     *
     * @param networkData the data
     * @param latitude    the latitude of interest
     * @param longitude   the longitude of interest
     * @param gisFrame    the frame to which this depends
     */
    public GISNodeSelectionWindow(LocationNetwork networkData, double latitude, double longitude, AbstractGISFrame gisFrame) {
        // selection is never set here, so it stays null; createNodes then labels the root with the
        // latitude and longitude stored below.
        final ArrayList<MetaLocation> places = networkData.getNearestLocations(latitude, longitude);
        this.gisFrame = gisFrame;
        this.dataModel = networkData;
        this.latitude = latitude;
        this.longitude = longitude;
        nodes = new ArrayList<ArrayList<OrgNode>>();
        metaLocations = new ArrayList<MetaLocation>();
        for (final MetaLocation aPlace : places) {
            nodes.add(aPlace.getAllNodes());
            metaLocations.add(aPlace);
        }
        if (nodes.size() == 0) {
            return;
        }
        showInterface();

    }

    private DefaultMutableTreeNode createNodes() {
        //init root Node with empty user Object
        final DefaultMutableTreeNode top = new DefaultMutableTreeNode("");
        //initialize tree nodes
        DefaultMutableTreeNode regionNode = null;
        DefaultMutableTreeNode nodesetNode = null;
        DefaultMutableTreeNode node = null;
        DefaultMutableTreeNode node_property = null;
        // Running total of node leaves in the regions that are shown, used in the root label.
        int topChildCount = 0;
        //Region = MetaLocation
        //each outer loop is one MetaLocation/Region

        for (int i = 0; i < nodes.size(); i++) {
            //get all nodes per MetaLocation
            List<OrgNode> nodesPerRegion = nodes.get(i);
            //get MetaLocation which is one Region
            MetaLocation rn = metaLocations.get(i);
            //init a region node i
            regionNode = new DefaultMutableTreeNode("Region " + i);
            //init node count for region
            int regionNodeCount = 0;
            //for each nodeset ID of the region
            for (final String nodesetId : rn.getNodesetIDs()) {
                //initialize nodeset node
                nodesetNode = new DefaultMutableTreeNode(nodesetId);
                //initialize specific node count for nodesetIDs
                int nodesetNodeCount = 0;
                //for each actual node in NodeSet (true network nodes)
                for (final OrgNode on : rn.getNodeset(nodesetId)) {
                    //node with properties
                    if (on.getTitle() == null || on.getTitle().equalsIgnoreCase("")) {
                        // An untitled node (null or empty title) shows only its id; a titled one
                        // shows "Title (id)".
                        node = new DefaultMutableTreeNode(on.getId());
                    }
                    else {
                        node = new DefaultMutableTreeNode(on.getTitle() + " (" + on.getId() + ")");
                    }
                    //add all properties for that node
                    for (final IProperty prop : (Collection<IProperty>) (Collection) on.getProperties()) {
                        node_property = new DefaultMutableTreeNode(prop.getName() + ":" + prop.getValue());
                        node.add(node_property);
                    }
                    //add node with properties to nodesetNode
                    nodesetNode.add(node);
                    nodesetNodeCount++;
                }
                //add sub node count to nodesetNode name
                if (nodesetNode.getChildCount() != 0) {
                    // Only nodesets with at least one node get a count and join the region, so a
                    // nodeset "agent" with two nodes appears as "agent (2)", and an empty nodeset
                    // is left out.
                    nodesetNode.setUserObject((String) nodesetNode.getUserObject() + " (" + nodesetNodeCount + ")");
                    regionNode.add(nodesetNode);
                    regionNodeCount += nodesetNodeCount;
                }
            }

            // Regions without any shown nodes are dropped, but the label keeps index i, so the
            // shown regions can read "Region 0", "Region 2".
            if (regionNode.getChildCount() != 0) {
                float[] center = metaLocations.get(i).getCenter();
                // The label treats center[0] as latitude and center[1] as longitude.
                regionNode.setUserObject("Region " + i + " (" + regionNodeCount + ") centered at " + center[0] + "," + center[1] + " (lat, lon)");
                top.add(regionNode);
                topChildCount += regionNodeCount;
            }
        }
        //top level (root node)
        if (selection == null) {
            // Point mode: the root reports the total node count and the clicked coordinates.
            top.setUserObject("Nodes (" + topChildCount + ") at " + latitude + "," + longitude + " (lat, lon)");
        }
        else {
            // Sector mode: the root reports the sector's south-west and north-east corners.
            top.setUserObject("Nodes (" + topChildCount + ") at {<" + selection.getSouthLatitude().degrees + "," + selection.getWestLongitude().degrees + ">,<" + selection.getNorthLatitude().degrees + "," + selection.getEastLongitude().degrees + " {<south lat, west lon>,<north lat, east lon>}");
        }
        return top;
    }

    public DynamicMetaNetwork saveAsMetaMatrix() {
        // The network comes from the controller rather than the dataModel field, and every
        // location gathered by the constructor is passed with a null second argument.
        LocationNetwork regionNetwork = gisFrame.getController().getLocationNetwork();
        //create DynamicMetaNetwork from the selected places
        return regionNetwork.createDynamicMetaNetworkFromPlaces(metaLocations, null);
    }

    public void showInterface() {
        mainFrame = new CasosFrame(gisFrame.getController().getOraController().getPreferencesModel());
        mainFrame.setTitle("ORA GIS Visualizer");
        mainFrame.setName("Location info. window");
        mainFrame.setSize(400, 768);
        mainFrame.setTitle("Location-Selection Information");
        SwingUtilities.updateComponentTreeUI(mainFrame);
        try {
            // UIManager.setLookAndFeel changes the look and feel for the whole application; if the
            // system one can't be loaded, frames created later use default decorations instead.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception exception) {
            JFrame.setDefaultLookAndFeelDecorated(true);
        }

        JPanel mainPanel = new JPanel();

        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        //menu
        initMenuBar();
        mainPanel.add(menuBar, BorderLayout.NORTH);

        //tree of regions, nodesets and nodes
        DefaultMutableTreeNode top = createNodes();
        tree = new JTree(top);

        mainPanel.add(new JScrollPane(tree), BorderLayout.CENTER);
        mainFrame.getContentPane().add(mainPanel);
        // Closing the window only hides it, so the frame and its lists stay in memory.
        addFrameCloseEvent();

        // Position comes from the CasosFrame's stored preference rather than from a fixed
        // location.
        mainFrame.restorePreferredLocation();
        mainFrame.setVisible(true);
    }

    protected void initMenuBar() {
        menuBar = new JMenuBar();
        final JMenu nodeMenu = new JMenu("File");
        final JMenuItem nodeAsNewMetaMatrix = new JMenuItem("Save as New MetaMatrix");
        nodeMenu.add(nodeAsNewMetaMatrix);
        nodeAsNewMetaMatrix.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Each click builds a new network from the current locations and adds it to the
                // ORA dataset model.
                final DynamicMetaNetwork metaNetwork = saveAsMetaMatrix();
                gisFrame.getController().getOraController().getDatasetModel().add(metaNetwork);
            }
        });
        menuBar.add(nodeMenu);
    }

    public void addFrameCloseEvent() {
        mainFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) {
                // setVisible(false) hides the frame without disposing it.
                mainFrame.setVisible(false);
            }
        });
    }

}
