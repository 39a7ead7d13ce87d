package edu.cmu.casos.gis;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.MapBean;
import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFReader;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.gui.CasosAboutWindow;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixWriter;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.interfaces.ISubMetaNetwork;
import edu.cmu.casos.draft.model.MetaNetworkChangeEvent;
import edu.cmu.casos.draft.views.IView;
import edu.cmu.casos.draft.views.SimpleViewController;
import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeSizeRules;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeVisibilityRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeColorRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeVisibilityRules;
import edu.cmu.casos.gis.algorithms.SpatialQuery;
import edu.cmu.casos.gis.dialogs.CSVGISLoader;
import edu.cmu.casos.gis.dialogs.ColorPolyByAttributeDialog;
import edu.cmu.casos.gis.dialogs.PolygonDialog;
import edu.cmu.casos.gis.dialogs.SphereOfInfluencePolyDialog;
import edu.cmu.casos.gis.events.GISLayerEvent;
import edu.cmu.casos.gis.events.GISLayerEventListener;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.model.MetaLocationEdge;
import edu.cmu.casos.gis.openmap.OpenmapMapManager;
import edu.cmu.casos.gis.statistics.LocationClusteringAlgorithm;
import edu.cmu.casos.gis.util.GISAttribute;
import edu.cmu.casos.gis.util.GISAttributeType;
import edu.cmu.casos.gis.util.GISConfiguration;
import edu.cmu.casos.gis.util.GISConfigurationHandler;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.gis.util.GraphicsUtilities;
import edu.cmu.casos.gis.util.KMLWriter;
import edu.cmu.casos.gis.util.MeasureAggregator;
import edu.cmu.casos.gis.wwj.WWJMapManager;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.loom.xml.TrailSetHandler;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.algorithms.metamatrix.SubMetaMatrix;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.visualizer.components.ColorGenerator;
import edu.cmu.casos.visualizer.components.ColorSelectPanel;
import edu.cmu.casos.visualizer.dialogs.UniversalLegend;

import gov.nasa.worldwindx.examples.util.ScreenShotAction;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Controller for mapping networks on a map.
 * allow displaying of nodes, edges, and self-loops
 */
public class GISController extends SimpleViewController<MetaLocation, MetaLocationEdge>
		implements IView, GISLayerEventListener, ChangeListener {
	/**
	 * Label font size used by the map. setFontSize changes it and repaints.
	 */
	protected int fontSize = DEFAULT_LABEL_FONT_SIZE;

	public enum GISMode {DEFAULT, OPENMAP, WORLDWIND, JMAP}

    public static final int DEFAULT_MINIMUM_NODE_SIZE = 1;
    public static final String DISTANCE_NETWORK = "Distance Network";

    /**
     * The maximum width of a State node
     */
    public static final int DEFAULT_MAXIMUM_NODE_SIZE = 1;

    /**
     * The minimum width of an aggregated edge
     */
    public static final int DEFAULT_MINIMUM_EDGE_WIDTH = 1;

    /**
     * The maximum width of an aggregated edge
     */
    public static final int DEFAULT_MAXIMUM_EDGE_WIDTH = 1;

    /**
     * Default label font size.
     */
    public static final int DEFAULT_LABEL_FONT_SIZE = 10;

    /**
     * Default starting zoom level.  -777 == not set.
     */
    public static final double INIT_STARTING_COORD_ZOOM = -777.0;

    //State variables for controller

    boolean showEdges = true;
    boolean showLabels = false;
    boolean showSelfLoops = false;
    boolean showArrows = false;
    //end UI variables

    private double saveImageScale = 1.0;

    /**
     * The minimum width of an aggregated edge
     */
    protected int minimumEdgeWidth = DEFAULT_MINIMUM_EDGE_WIDTH;
    /**
     * The maximum width of an aggregated edge
     */
    protected int maximumEdgeWidth = DEFAULT_MAXIMUM_EDGE_WIDTH;

    protected EventListenerList listenerList = new EventListenerList();

    protected GISMouseListener.GISMouseMode mouseMode = GISMouseListener.GISMouseMode.SELECT;

    private double start_lat = INIT_STARTING_COORD_ZOOM;
    private double start_lon = INIT_STARTING_COORD_ZOOM;
    private double start_zoom = INIT_STARTING_COORD_ZOOM;

    /**
     * maxX and maxY start at Double.MIN_VALUE, the smallest positive double, not the most negative
     * one. These start values only matter until setCartesianExtent overwrites them, and
     * cartesianExtentSet says whether that has happened.
     */
    private double maxX = Double.MIN_VALUE;
    private double minX = Double.MAX_VALUE;
    private double maxY = Double.MIN_VALUE;
    private double minY = Double.MAX_VALUE;

    private boolean cartesianExtentSet = false;

    private boolean curveLinks = false;

    AbstractGISFrame gisFrame;

    LocationNetwork locationNetwork;

    GISViewModelCache viewModelCache;

	private GISMode currentMode;

    //*******************************************************************************************
    //constructors
    //*******************************************************************************************

    /**
     * The only constructor
     *
     * @param ora the ora controller that created this GISController   May be null if invoked via an applet.
     */
    public GISController(OraController ora) {
		super(ora);

        //setup event listener for gis layer changes
        GISFileLayer.addLayerEventListener(this);

        locationNetwork = new LocationNetwork(this);
        viewModelCache = new GISViewModelCache(locationNetwork);
        getViewModelCache().addChangeListener(this);
       
    }

	/**
	 * The mode used when none is given. setupGISFrame records the mode actually requested.
	 */
	public static GISMode DefaultMode() {
		return GISMode.OPENMAP;
	}

	public GISMode CurrentMode() { return this.currentMode; }
	public void SetMode(GISMode mode) { this.currentMode = mode; }

	public GISViewModelCache getViewModelCache() {
        return viewModelCache;
    }

    /**
     * gets the reference to the location network
     *
     * @return reference to the LocationNetwork
     */
    public LocationNetwork getLocationNetwork() {
        return locationNetwork;
    }

    /**
     * Specifies the starting latitude the network should be mapped around
     *
     * @param start_lat the starting latitude
     */
    public void setStartingLatitude(double start_lat) {
        this.start_lat = start_lat;
    }

    /**
     * Gets the starting latitude the network should be mapped around
     *
     * @return the starting latitude the network should be mapped around
     */
    public double getStartingLatitude() {
        return start_lat;
    }

    /**
     * Specifies the starting longitude the network should be mapped around
     *
     * @param start_lon the starting longitude
     */
    public void setStartingLongitude(double start_lon) {
        this.start_lon = start_lon;
    }

    /**
     * Gets the starting longitude the network should be mapped around
     *
     * @return the starting longitude the network should be mapped around
     */
    public double getStartingLongitude() {
        return start_lon;
    }

    /**
     * Specifies the starting zoom the network should be mapped around
     *
     * @param start_zoom the starting zoom
     */
    public void setStartingZoom(double start_zoom) {
        this.start_zoom = start_zoom;
    }

    /**
     * Gets the starting zoom the network should be mapped around
     *
     * @return the starting zoom the network should be mapped around
     */
    public double getStartingZoom() {
        return start_zoom;
    }

    /**
     * @return whether the starting latitude and longitude are valid
     */
    public boolean isStartingLatLonValid() {
        // Both coordinates are checked against +/-180. The unset marker -777 fails this test, so
        // an unset start position is never taken as valid.
        return start_lon >= -180 && start_lon <= 180 && start_lat >= -180 && start_lat <= 180;
    }

    /**
     * @return whether the starting zoom is valid
     */
    public boolean isStartingZoomValid() {
        // The unset marker -777 is negative, so a zoom that was never set reports as invalid.
        return start_zoom >= 0;
    }

    //*******************************************************************************************
    // Setup user interface
    //*******************************************************************************************

    /**
     * Sets up the user interface
     *
     * @param visible true if the window should be initially visible
     * @param gisMode the map mode to use
     */
    public void setupGISFrame(boolean visible, GISMode gisMode) {
		// The mode is recorded before the frame is built, so the frame can read it through
		// CurrentMode.
		SetMode(gisMode);
   		// ora is null when there is no ORA session, for example in an applet, and then the frame
   		// is built without it.
   		if(this.ora != null) {
    		gisFrame = new ConfigurableGISFrame(this.ora, this, visible);
    	} else {
    		gisFrame = new ConfigurableGISFrame(this, visible);
    	}
    	gisFrame.setup(visible);
        
        //show or hide the KML options
        boolean allowKml = OraConstants.ALLOW_KML_EXPORT;
        JMenuItem saveKmlItem = gisFrame.getMenuManager().getMenuItem("saveAsKML");
        // The KML save and open items are shown and enabled only when
        // OraConstants.ALLOW_KML_EXPORT allows it.
        saveKmlItem.setVisible(OraConstants.ALLOW_KML_EXPORT);
        saveKmlItem.setEnabled(OraConstants.ALLOW_KML_EXPORT);
        JMenuItem openKmlItem = gisFrame.getMenuManager().getMenuItem("openKML");
        openKmlItem.setVisible(OraConstants.ALLOW_KML_EXPORT);
        openKmlItem.setEnabled(OraConstants.ALLOW_KML_EXPORT);
        
        // Closing the window runs closeMenu, which releases the map, the network and the frame.
        gisFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeMenu();
            }
        });

        gisFrame.getMenuManager().getMenuItem("saveAsTrailSet").setEnabled(false);
	        
        if (locationNetwork != null && locationNetwork.isTrailSet()) {
	    	    // allow saving the trailset, but don't allow loading something saved as a metamatrix
        		gisFrame.getMenuManager().getMenuItem("saveAsTrailSet").setEnabled(true);
        }
	    // The default layers are loaded last, once the frame and its map manager exist.
	    loadLayersFromDefaultsMenu();
        
    }

    /**
     * Creates a network of distances between locations.
     * No values for multiple locations or a location mapped to self
     *
     */
    public void createDistanceNetworkMenu() {
        Set<String> locationNodesets;
        // Without a GIS configuration, every nodeset of type "Location" is treated as a location
        // nodeset.
        if (getGisConfiguration() == null) {
            // hack to make work with dataset that comes without GIS configuration information
        	locationNodesets=new HashSet<String>();
            for (Nodeset nodeset : getMetaNetwork().getNodesetsByType("Location"))
            	locationNodesets.add(nodeset.getId());
        } else
    	   locationNodesets = getGisConfiguration().getLocationNodesets();
        
        for (String nsId : locationNodesets) {
            try {
                Nodeset nodeset = getMetaNetwork().getNodeset(nsId);
                float[][] dist_matrix = LocationClusteringAlgorithm.distanceNetwork(nodeset);
                int size = dist_matrix.length;
                // getOrCreateNetwork reuses a graph that already has this name, so running this
                // twice adds the edges again onto the existing graph.
                Graph distanceNetwork = getMetaNetwork().getOrCreateNetwork(nodeset.getId()+" "+DISTANCE_NETWORK,nodeset, nodeset);
                // The distance matrix is symmetric, so only the upper triangle (j > i) is read,
                // and each pair becomes a single edge. The diagonal and zero distances never
                // produce edges.
                for (int i = 0; i < size; i++)
                    for (int j = i + 1; j < size; j++)
                        if (dist_matrix[i][j] > 0.0f) // don't add zero values
                            distanceNetwork.createEdge(nodeset.getNode(i), nodeset.getNode(j),
                                    dist_matrix[i][j]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the layers to the "defaults" layer file
     */
    public void saveLayersAsDefaultMenu() {
        try {
            getFrame().getMapManager().saveLayersToFile(getFrame().getMapManager().getDefaultLayersFile());
        }catch(IOException e) {
            JOptionPane.showMessageDialog(getFrame(), "Unable to write to the file: " + getFrame().getMapManager().getDefaultLayersFile());
            e.printStackTrace();
        }
    }

    public void saveLayersToFileMenu() {
        // A non-zero result from the dialog means it was cancelled or failed, so nothing is saved.
        if(0 != gisFrame.showSaveFileDialog(GeometryUtilities.getFileFilter("XML"), "Choose Layers File")) {
            return;
        }
    	File layerConfigFile = getOraFileChooser().getSelectedFile();
        try {

            getFrame().getMapManager().saveLayersToFile(layerConfigFile.getAbsolutePath());
        }catch(IOException e) {
            JOptionPane.showMessageDialog(getFrame(), "Unable to write to the file: " + layerConfigFile.getAbsolutePath());
            e.printStackTrace();
        }
    }
    
    public void saveGISConfigurationToFileMenu(){
        if(0 != gisFrame.showSaveFileDialog(GeometryUtilities.getFileFilter("XML"), "Choose Configuration File")) {
            return;
        }
    	File configFile = getOraFileChooser().getSelectedFile();
    	
    	try {
    		FileWriter fw = new FileWriter(configFile);
            XMLStreamWriter dw = XMLOutputFactory.newInstance().createXMLStreamWriter(fw);
    	    dw.writeStartDocument();
    	    
            GISConfigurationHandler gch = new GISConfigurationHandler(this);
            gch.setConfiguration(getGisConfiguration());
            gch.writeXML(dw);

    	    dw.writeEndDocument();
            fw.flush();
            fw.close();
    		
    	} catch (XMLStreamException eSAX) {
            System.err.println("Problem producing the XML file");
            eSAX.printStackTrace();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(getFrame(), "Unable to write to the file: " + configFile.getAbsolutePath());
            e.printStackTrace();
        }    	
    }

    /**
     * Loads layers from the defaults layers file
     */
    public void loadLayersFromDefaultsMenu() {
        getFrame().getMapManager().loadDefaultLayers();
    }

    public void loadLayersFromFileMenu() {
        if(0 != gisFrame.showOpenFileDialog(GeometryUtilities.getFileFilter("XML"), "Choose Configuration File")) {
            return;
        }
    	File layerConfig = getOraFileChooser().getSelectedFile();
        getFrame().getMapManager().loadDefaultLayers(layerConfig.getAbsolutePath());
    }

    
    public void loadGISConfigurationFromFileMenu(){
        if(0 != gisFrame.showOpenFileDialog(GeometryUtilities.getFileFilter("XML"), "Choose Configuration File")) {
            return;
        }    	
    	File configFile = getOraFileChooser().getSelectedFile();
    	
    	try {
    	    XMLReader parser = XMLReaderFactory.createXMLReader();
    	    // External entities are turned off for this parser, so the configuration file cannot
    	    // pull in outside content.
    	    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	    GISConfigurationHandler gch = new GISConfigurationHandler(this);
    		parser.setContentHandler(gch);
    		parser.parse(new InputSource(configFile.getAbsolutePath()));
    		GISConfiguration gc = gch.getConfiguration();
    		// Parse errors are only printed, and the current configuration stays in place.
    		locationNetwork.reconfigure(gc);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Gets the set of location nodesets
     *
     * @return returns the set of labels for the location nodesets
     */
    protected Set<String> getLocationNodesets() {
        return locationNetwork.getLocationNodesets();
    }
    /**
     * Gets a reference to the list of edges
     *
     * @return a list of all of the location links
     */
    public List<MetaLocationEdge> getCurrentEdgeList() {
        return locationNetwork.getLocationLinks();
    }
    /**
     * Gets a list of all of the locations
     *
     * @return the list of all locations
     */
    public List<MetaLocation> getCurrentNodeList() {
        return locationNetwork.getLocations();
    }
    // **********************
    // Graph region
    // ---------------------
    /**
     * Adds a graph to the visibleGraphs if it doesn't exist
     *
     * @param graph the graph to add
     */
    public void addGraph(Graph graph) {
        viewData.visibleNetwork.selectGraph(graph);
    }
    /**
     * Removes a graph from the visibleGraphs if it exists
     *
     * @param graph the graph to remove
     */
    public void removeGraph(Graph graph) {
        viewData.visibleNetwork.deselectGraph(graph);
    }

    /**
     * Gets a list with all of the selected graphs
     *
     * @return a list of selected graphs
     */
    public List<Graph> getVisibleGraphs() {
        return viewData.visibleNetwork.getSelectedGraphs();
    }

    /**
     * Sets the visibility of a graph
     *
     * @param graph   the graph to add or remove
     * @param visible the visibility of a graph
     */
    public void showGraph(Graph graph, boolean visible) {
        if (visible) {
            addGraph(graph);
        } else {
            removeGraph(graph);
        }
    }

    // ---------------------
    // End Graph region
    // **********************
    //********************************************************************************************
    // Nodeset region
    //---------------------
    /**
     * Adds a nodeset to the visibleNodesets if it doesn't exist
     *
     * @param nodeset the nodeset to add
     */
    protected void addNodeset(Nodeset nodeset) {
        viewData.visibleNetwork.selectNodeset(nodeset);
    }

    /**
     * Removes a nodeset to the visibleNodesets if it exists
     *
     * @param nodeset the nodeset to remove
     */
    protected void removeNodeset(Nodeset nodeset) {
        viewData.visibleNetwork.deselectNodeset(nodeset);
    }

    /**
     * Sets the visibility of a nodeset
     *
     * @param nodeset the nodeset to add or remove
     * @param visible the visibility of a nodeset
     */
    public void showNodeset(Nodeset nodeset, boolean visible) {
        if (visible) {
            addNodeset(nodeset);
        } else {
            removeNodeset(nodeset);
        }
    }

    /**
     * Determines if a nodeset is visible
     *
     * @param nodeset the nodeset to test
     * @return true if the nodeset is visible
     */
    public boolean isNodesetVisible(Nodeset nodeset) {
        return viewData.visibleNetwork.isNodesetSelected(nodeset);
    }

    /**
     * Determines if the graph is visible
     *
     * @param graph the graph to test
     * @return true if the graph is visible
     */
    public boolean isGraphVisible(Graph graph) {
        return viewData.visibleNetwork.isGraphSelected(graph);
    }

    /**
     * Gets a list with all of the selected nodesets
     *
     * @return a list of selected nodesets
     */
    public List<Nodeset> getVisibleNodesets() {
        return viewData.visibleNetwork.getSelectedNodesets();
    }

    //********************************************************************************************
    // end Nodeset region
    // *************************
    /**
     * Hide all nodes and edges
     */
    public void hideAllNodesAndEdges() {
        viewData.visibleNetwork.deselectAll();
    }

    /**
     * Display all nodes and edges
     */
    public void showAllNodesAndEdges() {
        viewData.visibleNetwork.selectAll();
    }

    // *******************************************************************************************
    // IO region (Loading, reading, saving files)
    //--------------------
    /**
     * Loads a new ORA network
     *
     * @param matrix the new ORA network
     */
    public void loadMetaMatrix(MetaMatrix matrix) {
        loadMetaMatrix(matrix, locationNetwork.getGISConfiguration(), false);
    }
    /**
     * Loads a new ORA network
     *
     * @param newMetaMatrix the new ORA network
     */
    public void loadMetaMatrix(MetaMatrix newMetaMatrix, GISConfiguration gisConfiguration, boolean pkeep_view) {

        if (gisFrame != null) {
            gisFrame.setTitle(newMetaMatrix.getId() + " - " + "Ora-GIS Visualizer");
        }
        try {
            // The listener is removed from the old visible network before viewData is replaced.
            // This stops the old sub-network from notifying locationNetwork after the switch.
            // loadTrailSet adds a listener on the new one.
            if (viewData != null) {
                viewData.visibleNetwork.removeSubMetaNetworkChangeListener(locationNetwork);
            }
            viewData = ViewDataController.getViewData(newMetaMatrix.getDynamicMetaMatrix());

            locationNetwork.setVisibleSubNetwork(viewData.visibleNetwork);

            //we want to use the same viewmodel whenever we load a new MetaMatrix to keep the
            //display settings
            viewModelCache.setViewModel(viewData.viewModel);

            locationNetwork.resetNetwork(newMetaMatrix, gisConfiguration, pkeep_view);
            viewData.visibleNetwork.setOriginalMetaNetwork(newMetaMatrix);
            // After every load, the visibility rules go back to show-all, so earlier hiding does
            // not carry over.
            getViewModel().setRule(EdgeVisibilityRules.createShowAllRule(), ViewProperty.EDGE_VISIBILITY);
            getViewModel().setRule(NodeVisibilityRules.createShowAllRule(), ViewProperty.NODE_VISIBILITY);

            if (locationNetwork != null) {
                ArrayList<MetaLocation> nodes = locationNetwork.getLocations();
                int sz = nodes.size();
                // Labels are shown only for small maps. The count starts with the number of
                // locations and, only when that is under 400, adds every node held at each
                // location. For example, 50 locations holding 300 nodes give 350, so labels are
                // on. 450 locations skip the node count and turn labels off.
                if (sz < 400) {
                    for (MetaLocation s : nodes) {
                        sz = sz + s.getNAllNodes();
                    }
                }
                // This call also ticks the "showLabels" menu box and fires a UI event, so loading
                // a network overrides whatever the user had chosen for labels.
                setShowLabels((sz < 400));
                // Cartesian data switches the frame to a WWJ map manager centred at 0,0.
                // switchToCartesianCoordinates casts getFrame() without checking it, so this
                // relies on a ConfigurableGISFrame being present.
                if (locationNetwork.getGISConfiguration() != null &&
                        locationNetwork.getGISConfiguration().usesCartesianCoordinates()) {
                    switchToCartesianCoordinates();
                }
            }

            // The trail-set save item stays disabled for a metanetwork load. Only loadTrailSet
            // enables it.
            if (getFrame() != null) {
                getFrame().getMenuManager().getMenuItem("saveAsTrailSet").setEnabled(false);
                fireMetaNetworkChange(new MetaNetworkChangeEvent(locationNetwork.getMatrix()));
            }

        } catch (Exception e) {
            System.out.print(e);
        }
    }

    public void repaintMap() {
        if (gisFrame != null) {
            gisFrame.repaintMap();
        }
    }

    public void startupUniversalLegend() {
        UniversalLegend legend = UniversalLegend.getUniversalLegend(this);
        if ((legend.getView() == null) || !legend.getView().isShowing()) {
            legend.setView(gisFrame.addFloatingView("Universal Legend", legend.getPanel(), 300, 400));
        }
    }

    /**
     * Loads a new LOOM TrailSet.
     * Content of the trailset will be extracted to the same data structure as an ORA network
     *
     * @param trailSet the LOOM TrailSet
     */
    public void loadTrailSet(TrailSet trailSet) {
        // The TrailSet is turned into a MetaMatrix, and its own dynamic network is attached so
        // ViewDataController can find view data for it.
        MetaMatrix matrix = TrailSetToGraph.toMetaMatrix(trailSet, true);
        matrix.setDynamicMetaMatrix(trailSet.getDynamicMetaNetwork());
        viewData = ViewDataController.getViewData(matrix.getDynamicMetaMatrix());
        viewData.visibleNetwork.addSubMetaNetworkChangeListener(locationNetwork);

        viewModelCache.setViewModel(viewData.viewModel);

        viewData.visibleNetwork.setOriginalMetaNetwork(matrix);
        locationNetwork.resetNetwork(trailSet, GISConfiguration.getDefaultConfiguration());
        getViewModel().setRule(EdgeVisibilityRules.createShowAllRule(), ViewProperty.EDGE_VISIBILITY);
        getViewModel().setRule(NodeVisibilityRules.createShowAllRule(), ViewProperty.NODE_VISIBILITY);

        if (getFrame() != null) {
            // The menu item is enabled later, on the Swing event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getFrame().getMenuManager().getMenuItem("saveAsTrailSet").setEnabled(true);
                }
            });
        }
        fireMetaNetworkChange(new MetaNetworkChangeEvent(locationNetwork.getMatrix()));
        // Unlike loadMetaMatrix, this uses gisFrame without a null check, so a frame must already
        // exist.
        gisFrame.repaintMap();
    }

    /**
     * Saves the current network as a new MetaMatrix in an open ORA session
     */
    public void createMetaMatrixMenu() {
        if (ora == null) {
            //cannot run this method if ora is null
            return;
        }
        // The dynamic network is built off the event thread, and done() runs on the event thread,
        // where it adds the result to the ORA dataset model.
        new UI_SimpleProgressTask<DynamicMetaNetwork, Object>(getFrame(), "Saving as a New MetaMatrix", "Copying data...") {
            @Override
            protected DynamicMetaNetwork doInBackground() throws Exception {
                return locationNetwork.createDynamicMetaNetworkFromPlaces();
            }

            @Override
            protected void done() {
                // If get() fails, newDyn stays null, and nothing is added.
                DynamicMetaNetwork newDyn = null;
                try {
                    newDyn = this.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                //add a new metanetwork and return
                if (newDyn != null)
                    ora.getDatasetModel().add(newDyn);
            }
        }.execute();
    }

    /**
     * Sets whether to display edges
     *
     * @param showLinks if true show edges
     */
    public void setShowEdges(boolean showLinks) {
        showEdges = showLinks;
        gisFrame.repaintMap();
    }
    /**
     * Sets whether to display self loops
     *
     * @param showSelfLoops true if the self loops should be displayed
     */
    public void setShowSelfLoops(boolean showSelfLoops) {
        this.showSelfLoops = showSelfLoops;
        gisFrame.repaintMap();
    }
    /**
     * Sets whether to display labels
     *
     * @param showLabels if true show labels
     */
    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
        if (gisFrame != null) {
            getFrame().getMenuManager().getMenuCheckBox("showLabels").setSelected(showLabels);
            gisFrame.repaintMap();
            UIEventType uiEvent = new UIEventType(1);

            this.fireUIEvent(new UIEvent(uiEvent));
        }
    }
    /**
     * Gets the scale of the network.
     * The scale is used to determine whether we are mapping states, cities, or counties in the network
     * should only matter for the default geo-coordinate system.
     *
     * @return the scale of the network
     */
    public double getNetworkScale() {
        return locationNetwork.getNetworkScale();
    }

    /**
     * Sets the scale of the network.
     * The scale is used to determine whether we are mapping states, cities, or counties in the network
     * Should only matter for the default geo-coordinate system.
     * Does not update the network dynamically so this should be called before a network is resetNetwork
     *
     * @param s the scale of the network
     * <p/>
     */
    public void setNetworkScale(double s) {
        locationNetwork.setNetworkScale(s);
    }


    /**
     * Imports a new metamatrix from disk
     */

    public void openMetaMatrixMenu() {
        if (0 != gisFrame.showOpenFileDialog(GeometryUtilities.getFileFilter("XML"), "Choose a MetaNetwork to Open")) {
            return;
        }

        String netfile = getOraFileChooser().getSelectedFile().getAbsolutePath();
        // An empty path means there is nothing to open, so the method returns before touching the
        // title.
        if(netfile == null || netfile.length() == 0) {
        	return;
        }
        File savedFileOraNetXML = new File(netfile);
        String netName = "";
        // netName is always empty here, so only the file name is ever used as the title.
        if (netName.length() == 0)
            getFrame().setTitle(savedFileOraNetXML.getName());
        else
            getFrame().setTitle(savedFileOraNetXML.getName() + ", Subnet=\"" + netName + "\"");

        MetaMatrix newMetaMatrix = null;
        try {
            newMetaMatrix = MetaMatrixFactory.readFile(netfile);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(getFrame(), "The following error occured when opening this file: " + e.toString());
        }
        // A read error has already been reported in a dialog, so a null matrix just ends the call.
        if (newMetaMatrix == null) {
            // failure/error
            return;
        } else {
            loadMetaMatrix(newMetaMatrix);
        }
    }

    public void openTrailsetMenu() {
        if (0 != gisFrame.showOpenFileDialog(GeometryUtilities.getFileFilter("XML"), "Choose a Trailset to Open")) {
            return;
        }

        String netfile = getOraFileChooser().getSelectedFile().getAbsolutePath();
        if(netfile == null || netfile.length() == 0) {
        	return;
        }
        File savedFile = new File(netfile);
        String netName = "";
        // netName is always empty here, so the title is always just the file name.
        if (netName.length() == 0)
            getFrame().setTitle(savedFile.getName());
        else
            getFrame().setTitle(savedFile.getName() + ", Subnet=\"" + netName + "\"");

        try {
            XMLReader parser = XMLReaderFactory.createXMLReader();
            // External entities are turned off here as well.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            TrailSetHandler ch = new TrailSetHandler();
            parser.setContentHandler(ch);
            parser.parse(new InputSource(netfile));
            loadTrailSet(ch.getTrailSet());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(getFrame(), "Error opening " + netfile);
            e.printStackTrace();
        }
    }

    /**
     * Saves the current visualized map to a PNG image file.
     * Relies upon the underlying bean to create the image
     */
    public void saveAsImageMenu() {
        GISMapManager mapManager = getMapManager();
        // In 3D mode the World Wind screenshot action does its own saving. The PNG file dialog
        // below is used only for the other map managers.
        if( mapManager instanceof WWJMapManager) {
            WWJMapManager wwjMapManager = (WWJMapManager) mapManager;
           new ScreenShotAction(wwjMapManager.getMapPanel().getWwd()).actionPerformed(null);
            return;
        }

        if (0 != getFrame().showSaveFileDialog(GeometryUtilities.getFileFilter("PNG"), "Save the visualized map")) {
            return;
        }

        String newFile = getOraFileChooser().getSelectedFile().getAbsolutePath();

        // The extension check is case sensitive but accepts ".png" or ".PNG". Any other name gets
        // ".png" appended.
        if (!newFile.endsWith(".png") && !newFile.endsWith(".PNG"))
            newFile += ".png";
        final String newFile2 = newFile;
        saveImageScale = 0;
        //if a failed i/o exception occurs from the map we will create a dialog
        try {
            // The save is queued on the event thread, where a write failure gets its own dialog and
            // the "Saved" message follows only a successful save. Because of that, the outer catch
            // does not see write failures.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        getFrame().saveMapToPNG(newFile2, 1.0);
                        JOptionPane.showMessageDialog(getFrame(), "Saved: " + newFile2, "Project Saved",
                                JOptionPane.INFORMATION_MESSAGE);
                    } catch (IOException e) {
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(getFrame(), "Error writing file " + newFile2, "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(getFrame(), "Error reading file " + newFile2, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    /**
     * Saves the "Places" in the GIS ORA network as a TrailSet
     */
    public void saveAsTrailSetMenu() {
        if (0 != getFrame().showSaveFileDialog(GeometryUtilities.getFileFilter("PNG"), "Save the visualized map")) {
            return;
        }
        File saveFileTrailSetXML = getOraFileChooser().getSelectedFile();
        // The check ignores case, and ".xml" is added when the name does not already end in "XML".
        if (!(saveFileTrailSetXML.getName().toUpperCase().endsWith("XML")))
            saveFileTrailSetXML = new File(saveFileTrailSetXML.getAbsolutePath() + ".xml");

        TrailSet newDyn = locationNetwork.createTrailSetFromPlaces();

        try {
            FileWriter fw = new FileWriter(saveFileTrailSetXML);
            XMLStreamWriter dw = XMLOutputFactory.newInstance().createXMLStreamWriter(fw);
            dw.writeStartDocument();
            TrailSetHandler th = new TrailSetHandler();
            th.setTrailSet(newDyn);
            th.writeXML(dw);
            dw.writeEndDocument();
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }
    /**
     * Saves the file as MetaNetwork by converting it from a "Places" in the GIS ORA network
     */
    public void saveAsDynetMLMenu() {
        // This returns only when the dialog result is 1. Any other non-zero result still goes on
        // to save, unlike the other save methods here, which return on any non-zero result.
        if (1 == getFrame().showSaveFileDialog(GeometryUtilities.getFileFilter("XML"), "Save as a DynetML file")) {
            return;
        }
        File savedFileDynamicNetXML = getOraFileChooser().getSelectedFile();
        if (!(savedFileDynamicNetXML.getName().toUpperCase().endsWith("XML")))
            savedFileDynamicNetXML = new File(savedFileDynamicNetXML.getAbsolutePath() + ".xml");

        DynamicMetaNetwork newDyn = locationNetwork.createDynamicMetaNetworkFromPlaces();
        try {
            DynamicMetaMatrixWriter.toDynetML(newDyn, savedFileDynamicNetXML);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current visualized map to the clipboard
     */
    public void copyImageToClipboardMenu() {
        getFrame().clipboardCopy();
    }

    // ********************************************************************************************
    // end IO region
    //-------------------------



    /**
     * Resets the node colors and sizes
     */
    public void resetEntityColorsAndSizeMenu() {
        resetEntityColorsAndSizes();

    }

    /**
     * Colors nodes by an attribute value
     */
    public void colorEntitiesByAttributeMenu() {
        getFrame().getNodeColorDialog().populate(getVisibleMetaMatrix());
        getFrame().getNodeColorDialog().setVisible(true);
    }

    /**
     *  Colors entities by connected component
     */

    public void colorEntitiesByComponentMenu() {
        Algorithms.MeasureValue mv = computeComponentsGrouping();
        if (mv.success) {
            Map vmap = createPropertyColorMap("component");
            getViewModel().addRule(NodeColorRules.createColorNodesByPropertyRule(vmap, "component"), ViewProperty.NODE_COLOR);
            gisFrame.repaintMap();
        } else
            System.err.println("error computing components: " + mv.errorMessage);

    }
    /**
     * Groups entities and colors them by CONCOR grouping
     */
    public void colorEntitiesByConcorMenu() {
        String s;
        try {
            // The dialog's initial value is 1. A cancelled dialog returns null and ends the call.
            s = (String) JOptionPane.showInputDialog(
                    getFrame(),
                    "<html>CONCOR computes groups based on the correlation" +
                            "<br>of the rows and columns of the adjacency matrix." +
                            "<br><br>CONCOR finds <b>structural similarity</b>: nodes are grouped" +
                            "<br>together if they are connected to similar nodes." +
                            "<br><br>Each split creates at most two groups, meaning that " +
                            "<br>N splits results in at most 2^N CONCOR groups." +
                            "<br><br>Enter the number of CONCOR splits:",
                    "Color Nodes by CONCOR Grouping",
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    null,
                    new Integer(1));

            if (s == null)
                return;

            // Non-numeric input raises NumberFormatException, which the outer catch reports as
            // "Invalid integer."
            int n = Integer.parseInt(s);

            Algorithms.MeasureValue mv = computeCONCORGrouping(n);
            if (mv.success) {
                Map vmap = createPropertyColorMap("concor");
                getViewModel().addRule(NodeColorRules.createColorNodesByPropertyRule(vmap, "concor"), ViewProperty.NODE_COLOR);
                gisFrame.repaintMap();
            } else
                System.err.println("error computing CONCOR grouping: " + mv.errorMessage);



        } catch (NumberFormatException ne) {
            JOptionPane.showMessageDialog(getFrame(), "Invalid integer.");
        }
    }

    public void colorEntitiesByNewmanMenu() {

        Algorithms.MeasureValue mv = computeNewmanGrouping();
        if (mv.success) {
            Map vmap = createPropertyColorMap("newman");
            getViewModel().addRule(NodeColorRules.createColorNodesByPropertyRule(vmap, "newman"), ViewProperty.NODE_COLOR);
            gisFrame.repaintMap();
        } else
            System.err.println("error computing newman grouping: " + mv.errorMessage);
    }

    /**
     * Resizes nodes based as a function of an attribute measure
     */
    public void sizeEntitiesByAttributeMeasureMenu() {
        getFrame().getNodeSizeDialog().populate(getVisibleMetaMatrix());
        getFrame().getNodeSizeDialog().setVisible(true);
    }

    /**
     * Resizes edges based on edge value
     */
    public void sizeEdgesByValueMenu() {
        // Double.MIN_VALUE is the smallest positive double, so an edge set holding only zero or
        // negative values leaves maxValue at that tiny positive number instead of a real maximum.
        Double maxValue = Double.MIN_VALUE;

        for (MetaLocationEdge edge : locationNetwork.getLocationLinks()) {
            for (Edge e : edge.getAllEdges()) {
                if (e.getValue() > maxValue) {
                    maxValue = (double) e.getValue();
                }
            }
        }
        getViewModel().setRule(EdgeSizeRules.createSizeByEdgeValueRule(maxValue), ViewProperty.EDGE_WIDTH);
    }


    /**
     * Shows the about window
     */
    public void aboutMenu() {
        String title = "*ORA-NetScenes GIS Visualizer";
        String appName = "*ORA-NetScenes GIS Visualizer";
        String description =
                "This product includes software developed by " +
                        "<br>Alex Example, alex@mail.example and Sam Sample, sam@mail.example " +
                        "<br>of the University of Maryland Human-Computer Interaction Lab" +
                        "<br>Used by permission. See http://www.cs.umd.edu/hcil" +
                        "<br><br>The following software libraries are used by permission:<br>" +
                        "<br>JFreeChart (http://www.jfree.org/index.php)" +
                        "<br>FreeHEP (http://java.freehep.org)" +
                        "<br>TouchGraph (http://www.touchgraph.com)" +
                        "<br>JUNG (http://jung.sourceforge.net)" +
                        "OpenMap (http://openmap.bbn.com)";
        CasosAboutWindow a = new CasosAboutWindow();
        a.show(getFrame(), title, appName, description);
    }


    /**
     * Opens the dialog to create polygons by attribute
     */
    public void createPolygonByAttributeMenu() {
        new PolygonDialog(gisFrame, getMetaNetwork(), locationNetwork).setVisible(true);
    }
    /**
     * Opens the dialog to create a sphere of influence polygon
     */
    public void soiPolyMenu() {
        new SphereOfInfluencePolyDialog(gisFrame, this, locationNetwork).setVisible(true);
    }
    /**
     * Toggles between node rendering types
     */
    public void toggleClusterAppearanceMenu() {

        //need to update the set of rendered shapes
        if (GraphicsUtilities.render == GraphicsUtilities.RenderType.renderAsShape) {
            // This is a global render flag, so changing it affects all GIS views, and
            // shapeRendererChanged then rebuilds the shapes.
            GraphicsUtilities.render = GraphicsUtilities.RenderType.renderDefault;
        } else {
            GraphicsUtilities.render = GraphicsUtilities.RenderType.renderAsShape;
        }
        gisFrame.repaintMap();
        locationNetwork.shapeRendererChanged();
    }
    /**
     * Toggles on or off neighborhood shape rendering
     *
     * @param useShapes flag determining whether shapes should be used
     */
    public void setRenderAsShape(boolean useShapes) {

        //need to update the set of rendered shapes

        if (useShapes) {
            GraphicsUtilities.render = GraphicsUtilities.RenderType.renderAsShape;
        } else {
            GraphicsUtilities.render = GraphicsUtilities.RenderType.renderDefault;
        }
        gisFrame.repaintMap();
        locationNetwork.shapeRendererChanged();
    }

    public void setRenderAsOverlappingPolygon(boolean useOverlappingPolygon) {

        //need to update the set of rendered shapes

        if (useOverlappingPolygon) {
            GraphicsUtilities.render = GraphicsUtilities.RenderType.renderAsHex;
        } else {
            GraphicsUtilities.render = GraphicsUtilities.RenderType.renderDefault;
        }
        gisFrame.repaintMap();
        locationNetwork.shapeRendererChanged();
    }


    /**
     * Show edges in view
     */
    public void showEdgesMenu() {
        setShowEdges(getFrame().getMenuManager().getMenuCheckBox("showEdges").isSelected());

    }
    /**
     * Show arrows in view
     */
    public void showArrowsMenu() {
        setShowArrows(getFrame().getMenuManager().getMenuCheckBox("showArrows").isSelected());
    }

    /**
     * Show labels in view
     */
    public void showLabelsMenu() {
        setShowLabels(getFrame().getMenuManager().getMenuCheckBox("showLabels").isSelected());
    }

    /**
     * Opens an ESRI shapefile as a map layer
     */

    public void openESRI_SHAPEFILEMenu() {
        openGISFileLayer(GISFileLayer.GISLayerType.ESRI_SHAPEFILE);
    }

    public void importESRI_SHAPEFILEMenu() {
        GISFileLayer.GISLayerType shapeFileType = GISFileLayer.GISLayerType.ESRI_SHAPEFILE;
        if (0 != getFrame().showOpenFileDialog(GeometryUtilities.getFileFilter(shapeFileType.suffix), "Open a " + shapeFileType.suffix + " file")) {
            return;
        }

        loadShapefileDBF(getOraFileChooser().getSelectedFile());
    }

    /**
     * Loads a shape file into the MetaMatrix based on the matrix
     *
     * @param matrix the metamatrix that the shapefile should be loaded into
     * @param shapefile the shapefile to load
     * @return nodeset containing locations
     * @throws DuplicateNodesetException
     * @throws FileNotFoundException
     * @throws com.linuxense.javadbf.DBFException
     */
    public static Nodeset loadShapefileDBF(MetaMatrix matrix, File shapefile) throws DuplicateNodesetException,
            FileNotFoundException, DBFException {

        // Set up variable to be filled in by each record.

        Nodeset locNodeSet;
        Object[] rowObjects;

        String basePath = shapefile.getAbsolutePath();
        // Both paths cut at the last '.', so a name with no dot throws
        // StringIndexOutOfBoundsException. The attribute table is read from the sibling file with
        // the same base name and a ".dbf" extension.
        basePath = basePath.substring(0, basePath.lastIndexOf('.'));
        String name = shapefile.getName();
        name = name.substring(0, name.lastIndexOf('.'));
        locNodeSet = matrix.createNodeset(name + " locations", "Locations");
        String dbf_file = basePath + ".dbf";
        FileInputStream _db = new FileInputStream(new File(dbf_file));
        DBFReader dbfreader = new DBFReader(_db);

        int num = 0;


        for (int i = 0; i < dbfreader.getRecordCount(); i++) {
            rowObjects = dbfreader.nextRecord();
            // Every record becomes a node, named Location_0, Location_1 and so on in record order.
            OrgNode c = locNodeSet.createNode("Location_" + num++);

            for (int j = 0; j < dbfreader.getFieldCount(); j++) {
                String name2 = dbfreader.getField(j).getName();
                name2 = name2.toLowerCase();

                // Any field name starting with "lat" is renamed to "latitude", and any starting
                // with "lon" to "longitude". A name can match at most one of these checks.
                if (name2.startsWith("lat")) {
                    name2 = "latitude"; //('lat','LAT',
                }
                if (name2.startsWith("lon")) {
                    name2 = "longitude"; //('lon','LONG',
                }

                // Null field values are skipped, and every other value is stored as a Text
                // property using its toString().
                if (rowObjects[j] != null) {
                    c.addProperty(name2, "Text", rowObjects[j].toString());
                }
            }
        }
        return locNodeSet;
    }
    
    private void loadShapefileDBF(File shapefile){
        try {
    		MetaMatrix matrix = getMetaNetwork();
    		Nodeset locNodeset = loadShapefileDBF(matrix, shapefile);
    		GISConfiguration gc = locationNetwork.getGISConfiguration();
    		// Only an existing configuration is told that the new nodeset uses the
    		// "latitude"/"longitude" properties written by the loader. With no configuration, the
    		// nodeset is loaded without location attributes.
    		if(gc!=null){
    			String[] attribNames = { "latitude", "longitude" };
    			GISAttribute locationAttrib = new GISAttribute(GISAttributeType.Latitude_Longitude, attribNames);
    			gc.addLocationAttribute(locNodeset.getId(), locationAttrib);
    		}
    		
	        locationNetwork.resetNetwork(matrix, gc, true);
    	} catch (Exception ex) {
            ex.printStackTrace();
        }  	
    }    
    /**
     * Loads a new nodeset from a CSV file
     */

    public void openCSVMenu() {
        new CSVGISLoader(getFrame());
    }

    /**
     * Loads a new layer from a KML file
     */
    public void openKMLMenu() {
        openGISFileLayer(GISFileLayer.GISLayerType.KML);
    }

    public void openE00Menu() {
        openGISFileLayer(GISFileLayer.GISLayerType.E00);
    }

    /**
     * Opens a shapefile as a new map layer
     */
    public void openSHAPEFILE_OPENMAPMenu() {
        openGISFileLayer(GISFileLayer.GISLayerType.SHAPEFILE_OPENMAP);
    }

    public void openSHAPEFILE_GEOTOOLSMenu() {
        openGISFileLayer(GISFileLayer.GISLayerType.SHAPEFILE_GEOTOOLS);
    }

    /**
     * Loads a PNG as a map layer; only available in 3D mode
     */
    public void openPNGMenu() {

        // PNG layers are supported only by the 3D World Wind manager.
        if (gisFrame.getMapManager() instanceof WWJMapManager)
            openGISFileLayer(GISFileLayer.GISLayerType.PNG);
        else
            JOptionPane.showMessageDialog(gisFrame, "At this time, this functionality only works in 3D mode");
    }


      /**
     * Toggle grid lines on OpenMaps view
     */
    public void toggleGridLinesMenu() {

        if( gisFrame.getMapManager() instanceof OpenmapMapManager) {
            ((OpenmapMapManager)gisFrame.getMapManager()).toggleGrid();
        }

    }

    /**
     * Opens a new layer and adds to the map.
     * @param layerType the Type of file you want to open
     */

    public void openGISFileLayer(GISFileLayer.GISLayerType layerType) {
        // The trailing true lets the user pick several files, and each selected file becomes its
        // own layer.
        if (0 != getFrame().showOpenFileDialog(GeometryUtilities.getFileFilter(layerType.suffix), "Open a " + layerType.suffix + " file", true)) {
            return;
        }

        for (File file : getOraFileChooser().getSelectedFiles()) {
            GISFileLayer layer = new GISFileLayer(layerType, file.getAbsolutePath());

            getFrame().addGISLayer(layer);
        }
    }

    /**
     * Saves the current map to a Google Maps (KML) file
     */
    public void saveAsKMLMenu() {
        if (0 != getFrame().showSaveFileDialog(GeometryUtilities.getFileFilter("KML"), "Save the map to a Google Earth(KML) file")) {
            return;
        }
        File savedFile = getOraFileChooser().getSelectedFile();
        if (!(savedFile.getName().toUpperCase().endsWith("KML")))
            savedFile = new File(savedFile.getAbsolutePath() + ".kml");
        String newFile = savedFile.getAbsolutePath();
        try {
            saveAsKML(savedFile, newFile);
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(getFrame(), "Error writing file " + savedFile, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(getFrame(), "Saved: " + newFile, "Project Saved",
                JOptionPane.INFORMATION_MESSAGE);
    }

    // Saving data to KML
    public void saveAsKML(File savedFile, String newFile) throws IOException {
        KMLWriter writer = new KMLWriter(newFile);
        writer.writeMetaLocation(locationNetwork.getLocations());
        writer.writeLinks(locationNetwork.getLocationLinks());
        writer.close();
    }

    /**
     * Saves the current map to a shapefile
     */
    public void saveAsSHPMenu() {
        if (0 != getFrame().showSaveFileDialog(GeometryUtilities.getFileFilter("SHP"), "Save the map to a Shapefile")) {
            return;
        }

        File savedFile = getOraFileChooser().getSelectedFile();
        if (!(savedFile.getName().toUpperCase().endsWith("SHP")))
            savedFile = new File(savedFile.getAbsolutePath() + ".shp");
        String newFile = savedFile.getAbsolutePath();
        String basePath = newFile.substring(0, newFile.length() - 4);
        try {
            GeometryUtilities.writeNetworkLayerToShapefile(locationNetwork.getLocations(), "file://" + basePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(getFrame(), "Error writing file " + savedFile, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(getFrame(), "Saved: " + newFile, "Project Saved",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Closes the GIS window
     */
    public void close() {
    	// Clears and hides the map panel before the frame is disposed; disposing the frame disposes
    	// the map manager.
    	gisFrame.getMapManager().getMapPanel().removeAll();
    	
        //hide the map panel
        gisFrame.getMapManager().getMapPanel().setVisible(false);
    	
        // clear strong references
        GISFileLayer.removeLayerEventListener(this);
        viewModelCache = null;
        if (viewData != null) {
            viewData.visibleNetwork.removeSubMetaNetworkChangeListener(locationNetwork);
        }
        locationNetwork = null;
        getFrame().setVisible(false);
        getFrame().dispose();
        gisFrame = null;
        System.gc();
    }

    /**
     * Gets a reference to the GIS frame
     *
     * @return the GIS frame
     */
    public AbstractGISFrame getFrame() {
        return gisFrame;
    }

    /**
     * Shows all nodes and edges in the map
     */
    public void showAllEntitiesMenu() {
        showAllNodesAndEdges();
    }

    /**
     * Hides nodes and edges in the map
     */
    public void hideAllNodesAndEdgesMenu() {
        hideAllNodesAndEdges();
    }

    /**
     * Resets the default view
     */
    public void resetDefaultViewMenu() {
        centerOverLocationNetwork();
    }

    /**
     * Centers the map over the bounds of the location network
     */
    public void centerOverLocationNetwork() {
        Envelope e = locationNetwork.getBounds();
        Coordinate c = e.centre();
        // Use the greater element between the height and the width.
        double extent = Math.max(e.getHeight(), e.getWidth());
        gisFrame.getMapManager().setCenter(c.x, c.y);
        gisFrame.getMapManager().setZoom(extent);
    }

    /**
     * Gets a reference to the underlying MetaMatrix
     *
     * @return the MetaMatrix associated with the location network
     */
    public MetaMatrix getMetaNetwork() {
        return locationNetwork.getMatrix();
    }

    /**
     * Gets an edge line width scaled to the min edge line size and max edge line size
     *
     * @param edge a location link
     * @return the width of the edge
     */
    public int getScaledEdgeWidth(MetaLocationEdge edge) {
        // Scales the summed width linearly into the min..max range: width 3 with min 1 and max 5
        // gives 3*(5-1)+1 = 13. With the default min and max both 1 the factor is 0, so every edge
        // is drawn 1 wide whatever its values.
        return ((getEdgeWidth(edge)) *
                (maximumEdgeWidth - minimumEdgeWidth) + minimumEdgeWidth);
    }

    /**
     * Gets the summed edge width of all edges in a location link
     *
     * @param edge a location link
     * @return the sum of the edge widths
     */
    protected int getEdgeWidth(MetaLocationEdge edge) {
        ArrayList<Edge> edges = edge.getAllEdges();
        double[] allEdgesValues = new double[edges.size()];
        for (int i = 0; i < edges.size(); i++) {
            allEdgesValues[i] = getViewModel().getValue(ViewProperty.EDGE_WIDTH, edges.get(i)).doubleValue();
        }
        // Sums the view model's EDGE_WIDTH value for every underlying edge of the location link,
        // then truncates toward zero, so per-edge widths of 0.6 and 0.6 give 1, not 2. A link with
        // no edges gives 0.
        return (int) MeasureAggregator.SUM.computeAggregateValue(allEdgesValues);
    }

    /**
     * Get the Font Size
     *
     * @return the Font Size
     */
    public int getFontSize() {
        return fontSize;
    }
    /**
     * Set the Font Size
     *
     * @param size The font size is relative to the map
     */
    public void setFontSize(int size) {
        fontSize = size;
        gisFrame.repaintMap();
    }

    public GISMouseListener.GISMouseMode getMouseMode() {
        return mouseMode;
    }
    public void setMouseMode(GISMouseListener.GISMouseMode newMode) {
        mouseMode = newMode;
    }
    public boolean getShowLabels() {
        return showLabels;
    }

    public boolean getShowEdges() {
        return showEdges;
    }
    public boolean getShowArrows() {
        return showArrows;
    }

    /**
     * Show arrows in view
     */
    public void setShowArrows(boolean show){
        showArrows = show;
        gisFrame.repaintMap();
    }

    /**
     * Gets the minimum edge line width
     *
     * @return the minimum edge line width
     */
    public int getMinimumEdgeWidth() {
        return minimumEdgeWidth;
    }
    /**
     * Gets the maximum edge line width
     *
     * @return the maximum edge line width
     */
    public int getMaximumEdgeWidth() {
        return maximumEdgeWidth;
    }

    /**
     * Gets a reference to the map manager
     *
     * @return a reference to the map manager
     */
    public GISMapManager getMapManager() {
        if (getFrame() == null)
            return null;

        return getFrame().getMapManager();
    }

    /**
     * Add a new meta matrix file to the mapped network
     */
    public void addMetaMatrixMenu() {
        // Always throws, so this menu action cannot succeed.
        throw new UnsupportedOperationException("Need to implement partial loading of a dynetML file");
    }

    public void createNewAttributeMenu() {
    }

    /**
     * Opens the dialog to create a new relation based on spatial context
     */
    public void createNewRelationMenu() {
        gisFrame.showCreateGISRelationDialog();
    }

    /**
     * Opens the dialog to create a nodeset from an existing GIS layer
     */
    public void createNewNodesetMenu() {
        getFrame().mapManager.addGISLayerAsNodeset(null);
    }

    /**
     * Creates a new relation based on spatial context
     *
     * @param nodeset the nodeset you wish to create relations from
     * @param query the spatial query containing the actual context
     */
    public void createNewRelation(Nodeset nodeset, SpatialQuery query) {
        Graph graph = null;
        try {
            // A duplicate graph name is only printed, and no edges are added.
            graph = getMetaNetwork().createGraph(query.getName(), nodeset, query.getTarget());
        } catch (DuplicateGraphException e) {
            e.printStackTrace();
            return;
        }
        for (OrgNode node : nodeset.getNodeList()) {
            // Adds an edge from each source node to every target returned by the spatial query for
            // that node.
            for (OrgNode target : query.query(node)) {
                graph.createEdge(node, target);
            }
        }
    }

    /**
     * Asks the user for a color generator
     * @return The selected color generator, null if the action has been cancelled
     */
    private ColorGenerator getColorGeneratorForColoring(){
        //show a color range selection window
        JOptionPane oPane = new JOptionPane();
        String question = "Select a method for coloring the shapes";
        ColorSelectPanel csp = new ColorSelectPanel();



        //set the prefered size

        csp.setPreferredSize(new Dimension(250,140));
        csp.setMinimumSize(new Dimension(250,140));


        Object [] param = {question, csp};

        Object [] oPtions = {"Ok", "Cancel"};

        oPane.setMessage(param);

        oPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
        oPane.setOptionType(JOptionPane.DEFAULT_OPTION);
        oPane.setOptions(oPtions);
        oPane.setInitialSelectionValue(oPtions[0]);

        JDialog dialog = oPane.createDialog(getFrame(), "Color Range Selection");
        dialog.setVisible(true);

        // getValue is null when the dialog is closed without choosing an option. Only the "Ok"
        // option returns a generator.
        Object obj = oPane.getValue();
        if(obj == null )
            return null;

        if (obj.equals("Ok")){

               return csp.getColorGenerator();
        }


        return null;
    }

    /**
     * Colors the regions based on a random color range
     */
    public void colorLayerPolygonsMenu(){

        if( getMapManager() instanceof OpenmapMapManager ) {

            ColorGenerator cg = getColorGeneratorForColoring();
            if(cg!=null)
                ((OpenmapMapManager)getMapManager()).colorLayerPolygons(cg);
        }

    }

    /**
     * Colors the polygons by an attribute value
     */
    public void colorLayerPolygonsAttributeMeasureMenu() {

        JOptionPane optPane = new JOptionPane();

        JComboBox att = new JComboBox();
        JComboBox multHandler = new JComboBox();

        //add the multiple handlers to the multiple handler combo box
        ColorPolyByAttributeDialog.MultipleAttributeHandler[] possibleMultHandles =
                ColorPolyByAttributeDialog.MultipleAttributeHandler.values();
        for(int i = 0 ; i < possibleMultHandles.length; i++)
            multHandler.addItem(possibleMultHandles[i]);

        List<String> numberNames = ColorPolyByAttributeDialog.getOnlyNumberProperties(getMetaNetwork());

        //if the number of numerical attribs is 0 change the optionpane and disable the combo box
        if(numberNames.size() == 0) {
            att.addItem("No Number Properties Available");
            multHandler.setEnabled(false);
        }else{
            //add the number nodesets to the nodesets to select from combo box
            for(String name : numberNames)
                att.addItem(name);
        }

        Object [] param = {"Please select an attribute to use and a method of  \n" +
                "handling multiple attributes in the same shape.\n\nNote: Only number attributes can be used",
                att,multHandler};


        optPane.setMessage(param);

        optPane.setMessageType(JOptionPane.WARNING_MESSAGE);
        optPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);

        JDialog dialog = optPane.createDialog(gisFrame, "Color Polys by Attribute");
        dialog.setVisible(true);

        Object value = optPane.getValue();
        // A non-Integer value, including null from closing the window, is treated as
        // CLOSED_OPTION.
        Integer selectedValue = value instanceof Integer ? (Integer) value : JOptionPane.CLOSED_OPTION;

        //if the user pushed the x stop
        if(selectedValue == JOptionPane.CLOSED_OPTION)
            return;

        //create the color options window
        else if(selectedValue == JOptionPane.YES_OPTION) {

            // The handler box is disabled only when there are no numeric properties, so OK with no
            // usable attribute does nothing.
            if(!multHandler.isEnabled() )
                return;

            //get the attribute name and multhandler object
            String attName = att.getSelectedItem().toString();
            ColorPolyByAttributeDialog.MultipleAttributeHandler multHandle =
                (ColorPolyByAttributeDialog.MultipleAttributeHandler)multHandler.getSelectedItem();

            if(getMapManager() instanceof OpenmapMapManager )  {
                ColorGenerator cg = getColorGeneratorForColoring();
                if(cg!=null)
                    ((OpenmapMapManager)getMapManager()).colorLayerPolygonsByAttribute(attName, multHandle, cg);
            }
        }
        else if(selectedValue == JOptionPane.CANCEL_OPTION)
            return;
    }

    public void colorLayerPolygonsByLinkRetentionMenu() {

        if( getMapManager() instanceof OpenmapMapManager ) {

            ColorGenerator cg = getColorGeneratorForColoring();
            if(cg!=null)
                ((OpenmapMapManager)getMapManager()).colorLayerPolygonsByLinkRetention(cg);
        }

    }


    public void colorLayerPolygonsByInternalLinkCountMenu() {
        if( getMapManager() instanceof OpenmapMapManager)
            {

            ColorGenerator cg = getColorGeneratorForColoring();
            if(cg!=null)
                ((OpenmapMapManager)getMapManager()).colorLayerPolygonsByInternalCount(cg);
        }
    }

    /**
     * Colors polygons by the number of external links out
     */
    public void colorLayerPolygonsByExternalLinkCountMenu() {

        if( getMapManager() instanceof OpenmapMapManager)
            {

            ColorGenerator cg = getColorGeneratorForColoring();
            if(cg!=null)
                ((OpenmapMapManager)getMapManager()).colorLayerPolygonsByExternalOutCount(cg);
        }
    }

    public void colorLayerPolygonsByExternalLinkOutAndInCountMenu() {
        if( getMapManager() instanceof OpenmapMapManager)
            {

            ColorGenerator cg = getColorGeneratorForColoring();
            if(cg!=null)
                ((OpenmapMapManager)getMapManager()).colorLayerPolygonsByExternalOutAndInCount(cg);
        }
    }

    /**
     * Colors polygons that have no external links in or out
     */
    public void colorLayerPolygonsWithNoExternalMenu() {

        if( getMapManager() instanceof OpenmapMapManager)
            {
            ColorGenerator cg = getColorGeneratorForColoring();
            if(cg!=null)
                ((OpenmapMapManager)getMapManager()).colorLayerPolygonsWithNoExternalLinks(cg);
        }
    }

    public void layerManagerMenu() {
        gisFrame.layerManagerDialog.toggle();
    }

    /**
     * Toggles the display of a NetworkAggregator
     */
    public void networkAggregatorMenu() {
        gisFrame.resolutionDialog.toggle();
    }

    /**
     * Shows the configuration dialog
     */
    public void configureAttributesMenu() {
        gisFrame.showConfigurationDialog();
    }

    /**
     * Shows the configuration dialog
     */
    public void configureRelationsMenu() {
        gisFrame.showConfigurationDialog();
    }

    /**
     * Shows the configuration dialog
     */
    public void configureLocationsMenu() {
        gisFrame.showConfigurationDialog();
    }

    public void computeStandardMeasuresMenu() {
    }
    /**
     * Closes the GIS frame
     */
    public void closeMenu() {
        close();

    }

    public void undoMenu() {
    }

    public void scaleEntitiesByContentsMenu() {
    }

    public void scaleEdgesByContentsMenu() {
    }

    /**
     * Sets the maximum edge width
     *
     * @param max the maximum edge width
     */
    public void setMaximumEdgeWidth(int max) {
        maximumEdgeWidth = max;
        gisFrame.repaintMap();
    }
    
    /**
     * Sets the maximum node width
     * @param sz the maximum size
     */
    public void setMaximumNodeSize(int sz) {
        viewModelCache.setMaximumNodeSize(sz);
        locationNetwork.shapeRendererChanged();
        gisFrame.repaintMap();
    }

    /**
     * Sets the minimum node width
     * @param size the minimum size
     */
    public void setMinimumNodeSize(int size) {
        viewModelCache.setMinimumNodeSize(size);
        locationNetwork.shapeRendererChanged();
        gisFrame.repaintMap();
    }

    public GISConfiguration getGisConfiguration() {
        return locationNetwork.getGISConfiguration();
    }

    public void resetGisConfiguration(GISConfiguration gisConfiguration) {
        locationNetwork.reconfigure(gisConfiguration);
        if (locationNetwork.getGISConfiguration().usesCartesianCoordinates())
            switchToCartesianCoordinates();
    }

    private void switchToCartesianCoordinates() {
        // Replaces the current map manager with a new WWJ manager, passing true, centred at 0,0
        // with zoom 1. Both casts require a ConfigurableGISFrame.
        WWJMapManager wwjMapManager = (WWJMapManager)
                ((ConfigurableGISFrame) getFrame()).createWWJMapManager(true);
        ((ConfigurableGISFrame) getFrame()).resetMapManager(wwjMapManager);
        wwjMapManager.setCenter(0.0, 0.0);
        wwjMapManager.setZoom(1.0);
    }

    public MetaMatrix getVisibleMetaMatrix() {
        // Builds a new sub-matrix from only the selected nodes and nodesets each time it is
        // called, so the result does not follow later selection changes.
        return new SubMetaMatrix(getMetaNetwork()).compute(viewData.visibleNetwork.getSelectedNodes()
                , viewData.visibleNetwork.getSelectedNodesets());
    }

    @Override
    protected Iterator<OrgNode> getVisibleNodesIterator() {		
        return viewData.visibleNetwork.getSelectedNodesIterator();
    }

    @Override
    protected List<OrgNode> getVisibleNodes() {
       return viewData.visibleNetwork.getSelectedNodes();
    }

    @Override
    protected List<Edge> getVisibleEdges() {
        return viewData.visibleNetwork.getSelectedEdges();
    }

    public void getsetCenterZoomMenu() {
    	gisFrame.centerZoomDialog.toggle();
    }


    
    @Override
    public ISubMetaNetwork getVisibleSubMetaNetwork() {
        return viewData.visibleNetwork;
    }

    /**
     * Adds a new UIListener that listens for UI changes
     */
    public synchronized void addUIChangeListener(UIListener l) {
        listenerList.add(UIListener.class, l);
    }

    /**
     * Removes change listeners
     *
     */
    public synchronized void removeUIChangeListener(UIListener l) {
        listenerList.remove(UIListener.class, l);
    }
    /**
     * fire interface changes to all registered UIListeners
     */
    protected synchronized void fireUIChange(UIEvent e) {
        Object[] listeners = listenerList.getListeners(UIListener.class);
        UIEvent x = e;
        for (int i = 0; i < listeners.length; i++) {
            ((UIListener) listeners[i]).uiChanged(x);
        }
    }
    protected void fireUIEvent(UIEvent e) {
        Object[] listeners = listenerList.getListeners(UIListener.class);
        UIEvent x = e;
        for (int i = 0; i < listeners.length; i++) {
            ((UIListener) listeners[i]).uiChanged(x);
        }
    }
    /**
     * getMapManager returns null when there is no frame; close stops the layer events, so none
     * arrives after it.
     */
    public void LayerEvent(GISLayerEvent e) {
        //changes to an individual layer have been made; update that layer in the map manager
        getMapManager().updateLayer((GISFileLayer)e.getSource());

    }

    public void showWaitCursor() {
        if (getFrame() == null || !getFrame().isVisible())
            return;
        getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void restoreCursor() {
        if (getFrame() == null || !getFrame().isVisible())
            return;
        getFrame().setCursor(Cursor.getDefaultCursor());

    }

    public void setCartesianExtent(double maxX, double minX, double maxY, double minY) {
        this.maxX = maxX;
        this.minX = minX;
        this.maxY = maxY;
        this.minY = minY;
        cartesianExtentSet = true;
    }

    public void resetCartesianExtent() {
        cartesianExtentSet = false;
    }

    public boolean getCartesianExtentSet() {
        return cartesianExtentSet;
    }
    public double getCartesianMaxX() {
        return maxX;
    }

    public double getCartesianMinX() {
        return minX;
    }

    public double getCartesianMaxY() {
        return maxY;
    }

    public double getCartesianMinY() {
        return minY;
    }

    //this will be called when one of the viewmodel changes occur, simply calling repaint map does
    //not seem to cause the MapBean to use the new viewmodel.  To ensure that when repaint map is called
    //has as expected we will manually tell update the mapmanagers representation of the mapBean

    public void stateChanged(ChangeEvent e){
        // A view model change with no frame is ignored.
        if(getMapManager() == null)
            return;

        //if were in open maps mode
        if(getMapManager() instanceof OpenmapMapManager){
            OpenmapMapManager openMapsManager = (OpenmapMapManager) getMapManager();
            MapBean ob = openMapsManager.getMapPanel().getMapBean();
            //call repaint on the ob method for certainty
            ob.repaint();
            //update the internal representation from
            ob.setProjection(ob.getProjection());
        }
        //if were in world wind mode
        else{
            getMapManager().repaintMap();
        }
    }

    public boolean isCurveLinks() {
        return curveLinks;
    }

    public void setCurveLinks(boolean curveLinks) {
        this.curveLinks = curveLinks;
    }


    public void curveLinksMenu() {
        this.setCurveLinks(!curveLinks);
        this.getMapManager().repaintMap();
    }


    public void refreshMapMenu() {
        if( this.getMapManager() instanceof OpenmapMapManager){
            MapBean ob = ((OpenmapMapManager)this.getMapManager()).getMapPanel().getMapBean();
            ob.repaint();
            LatLonPoint llpoint =  ob.getCenter();

            // Moves the centre to 0,0 and back after a short pause, then re-applies the
            // projection, so the MapBean fully redraws at the original centre. The sleep blocks
            // the calling thread for 20 ms.
            ob.setCenter(0.0f, 0.0f);
            ob.repaint();

            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ob.setCenter(llpoint.getLatitude(), llpoint.getLongitude());

            ob.setProjection(ob.getProjection());
            ob.repaint();
        }

        this.getMapManager().repaintMap();

    }

	/** Sets the largest node size the map's tool bar offers. */
	public void setMaxSpinnerValue(int maximum) {
		if (gisFrame != null) {
			gisFrame.getToolBar().setMaxEntitySize(maximum);
		}
	}
}
