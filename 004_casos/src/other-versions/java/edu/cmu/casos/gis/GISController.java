/*
 * Drives a map view of a meta-network whose nodes are grouped into locations. A controller is
 * built on an OraController, then setupGISFrame creates the window and loads the default layers.
 * Next, loadMetaMatrix or loadTrailSet fills the shared LocationNetwork and binds the visible
 * sub-network and view model from ViewDataController. Menu handlers read and write files through
 * the frame's file chooser and change display flags, and most of those setters repaint through the
 * frame. close tears the state down and nulls the frame, location network and cache, so calls made
 * after it that use them fail.
 */
package edu.cmu.casos.gis;

import com.megginson.sax.DataWriter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.UIelements.UI_SimpleProgressTask;
import edu.cmu.casos.Utils.CasosAboutWindow;
import edu.cmu.casos.draft.model.DynamicMetaMatrixFactory;
import edu.cmu.casos.draft.model.DynamicMetaMatrixWriter;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.ISubMetaNetwork;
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
import edu.cmu.casos.gis.dialogs.PolygonDialog;
import edu.cmu.casos.gis.events.GISLayerEvent;
import edu.cmu.casos.gis.events.GISLayerEventListener;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.model.MetaLocationEdge;
import edu.cmu.casos.gis.util.GISConfiguration;
import edu.cmu.casos.gis.util.GISConfigurationHandler;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.gis.util.KMLWriter;
import edu.cmu.casos.gis.util.MeasureAggregator;
import edu.cmu.casos.gis.wwj.WWJMapManager;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.loom.xml.TrailSetHandler;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.algorithms.SubMetaMatrix;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class GISController extends SimpleViewController<MetaLocation, MetaLocationEdge> implements IView, GISLayerEventListener {
	
	/**
	 * Picks the map back end. The choice is stored by SetMode, but nothing in this class branches
	 * on it.
	 */
	public static enum GISMode {
		DEFAULT,
		OPENMAP,
		WORLDWIND
	}
	
	/**
	 * OPENMAP is what callers get when they ask for the default, not the DEFAULT constant.
	 */
	public static GISMode DefaultMode() {
		return GISMode.OPENMAP;
	}
	
	/**
	 * Set only through SetMode, which setupGISFrame calls before it builds the frame.
	 */
	private GISMode currentMode;
	
	public GISMode CurrentMode() {
		return currentMode;
	}
	
	public void SetMode(GISMode currentMode) {
		this.currentMode = currentMode;
	}
	
	
	/**
	 * These display flags are read back by the frame's painters through the getters further down.
	 * Their setters repaint the map, so the frame must exist before they are called.
	 */
	boolean showEdges = true;
	boolean showLabels = false;
	boolean showSelfLoops = false;
	boolean showArrows = false;
	/**
	 * Used as the label font size. setFontSize repaints the map, so it needs a live frame.
	 */
	protected int fontSize = 10;


    /**
     * Written by saveAsImageMenu, but the PNG export there passes its own scale of 1.0.
     */
    private double saveImageScale = 1;

    /**
     * The bounds used by getScaledEdgeWidth. With both set to 1, the scaled width is always 1,
     * whatever the edge values are.
     */
    protected int minimumEdgeWidth = 1;
    protected int maximumEdgeWidth = 1;
    /**
     * Holds only UIListener entries. They are added and removed through the synchronized methods
     * near the end and are notified by fireUIChange and fireUIEvent.
     */
    protected EventListenerList listenerList = new EventListenerList();


    /**
     * Starts in SELECT mode. The frame's mouse handling reads it through getMouseMode.
     */
    protected GISMouseListener.GISMouseMode mouseMode = GISMouseListener.GISMouseMode.SELECT;
    AbstractGISFrame gisFrame;
    LocationNetwork locationNetwork;

    /**
     * Wraps the view model for map drawing. loadMetaMatrix and loadTrailSet swap its model, and
     * setMaximumNodeSize writes into it.
     */
    GISViewModelCache viewModelCache;

    public static final int DEFAULT_MINIMUM_NODE_SIZE=1;

    public static final int DEFAULT_MAXIMUM_NODE_SIZE=1;
    public static final int DEFAULT_MINIMUM_EDGE_WIDTH=1;
    public static final int DEFAULT_MAXIMUM_EDGE_WIDTH=1;

    public static final int DEFAULT_LABEL_FONT_SIZE =10;




	/**
	 * Registers with GISFileLayer's static listener list, so layer events reach every controller
	 * not yet closed, not just the one that opened the layer.
	 */
	public GISController(OraController ora) {
		super(ora);
        GISFileLayer.addLayerEventListener(this);
		// The location network takes this controller, and it must exist before the cache on the
		// next line, which is built over it.
		locationNetwork = new LocationNetwork(this);

        viewModelCache = new GISViewModelCache(locationNetwork);
	}

    public GISViewModelCache getViewModelCache() {
        return viewModelCache;
    }

    public LocationNetwork getLocationNetwork() {
        return locationNetwork;
    }

    /**
     * -777 marks "not set". It lies outside the ranges checked by isStartingLatLonValid and
     * isStartingZoomValid, so an unset value always reports as invalid.
     */
    private double start_lat = -777;

    public void setStartingLatitude(double start_lat) {
        this.start_lat = start_lat;
    }

    public double getStartingLatitude() {
        return start_lat;
    }
    private double start_lon = -777;
    public void setStartingLongitude(double start_lon) {
        this.start_lon = start_lon;
    }

    public double getStartingLongitude() {
        return start_lon;
    }

    private double start_zoom = -777;

    public void setStartingZoom(double start_zoom) {
        this.start_zoom = start_zoom;
    }

    public double getStartingZoom() {
        return start_zoom;
    }

    /**
     * Has the same -777 value as the field defaults above, so callers can compare against it.
     */
    public final static double INIT_STARTING_COORD_ZOOM = -777;

    /**
     * Both coordinates are checked against the closed range -180 to 180, so 180 passes and 180.5
     * fails. An unset -777 fails.
     */
    public boolean isStartingLatLonValid() {
        if (start_lon < -180 || start_lon > 180) {
            return false;
        }

        if (start_lat < -180 || start_lat > 180) {
            return false;
        }
        return true;
    }
    /**
     * A zoom of 0 counts as valid; only negative values, including the -777 default, are rejected.
     */
    public boolean isStartingZoomValid() {
        if(start_zoom < 0) return false;
        return true;
    }

    /**
     * Sets up the frame, in order: mode, frame, window-close hook, menu state, default layers.
     * loadLayersFromDefaultsMenu goes through getFrame, so it must run after gisFrame is assigned.
     */
    public void setupGISFrame(boolean mapEmbedded, GISMode mode) {
            SetMode(mode);

            // create the actual GIS frame
            if (ora != null){
                // With an OraController present, the frame gets a reference to it; the other
                // constructor builds it without one.
                gisFrame = new ConfigurableGISFrame(ora, this, mapEmbedded);
            }
            else{
                gisFrame = new ConfigurableGISFrame(this, mapEmbedded);
            }
            // setup is called separately from the constructor, with the same embedded flag.
            gisFrame.setup(mapEmbedded);
            // when the frame is closed, close this controller
            gisFrame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // Closing the window runs the full teardown in close. That deregisters the
                    // static layer listener, so a closed window stops receiving layer events.
                    closeMenu();
                }
            });
            // The trail-set save item starts disabled and is enabled only when the current
            // location network came from a trail set.
            gisFrame.getMenuManager().getMenuItem("saveAsTrailSet").setEnabled(false);
            if (locationNetwork != null) {
                if (locationNetwork.isTrailSet()) {
                    gisFrame.getMenuManager().getMenuItem("saveAsTrailSet").setEnabled(true);
                }
            }
            loadLayersFromDefaultsMenu();
    }

    /**
     * saves all the layers so that they can be re-opened by default when the GISFrame is started.
     */
    public void saveLayersAsDefaultMenu() {
        // Writes the current layers to the map manager's own default-layers file, the same file
        // loadLayersFromDefaultsMenu reads at startup.
        try {
            getFrame().getMapManager().saveLayersToFile(getFrame().getMapManager().getDefaultLayersFile());
        }
        catch(IOException e) {
            JOptionPane.showMessageDialog(getFrame(), "Unable to write to the file: " + getFrame().getMapManager().getDefaultLayersFile());
            e.printStackTrace();
        }
    }

    public void saveLayersToFileMenu() {
        // Any result other than APPROVE_OPTION, such as cancel or an error, returns without
        // writing.
        if(gisFrame.showSaveFileDialog( GeometryUtilities.getFileFilter("XML"), "Choose Layers File") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The frame's dialog shares ORA's file chooser, so the chosen file is read back from it
        // here.
        File configFile = getOraFileChooser().getSelectedFile();
        try {
            getFrame().getMapManager().saveLayersToFile(configFile.getAbsolutePath());
        }
        catch(IOException e) {
            JOptionPane.showMessageDialog(getFrame(), "Unable to write to the file: " + configFile.getAbsolutePath());
            e.printStackTrace();
        }
    }
	

    public void saveGISConfigurationToFileMenu() {
        if(gisFrame.showSaveFileDialog( GeometryUtilities.getFileFilter("XML"), "Choose Configuration File") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File configFile = getOraFileChooser().getSelectedFile();
        try {
                // Streams the configuration as XML through a SAX DataWriter. The handler writes
                // the elements between startDocument and endDocument, and the FileWriter is
                // flushed and closed only on the success path.
                FileWriter out = new FileWriter(configFile);
                DataWriter data = new DataWriter();
                data.setOutput(out);

                data.startDocument();
                GISConfigurationHandler handler = new GISConfigurationHandler(this);
                handler.setConfiguration(getGisConfiguration());
                handler.writeXML(data);
                data.endDocument();

                out.flush();
                out.close();
                System.out.println("done");
        }
        catch(SAXException e) {
                // A SAX failure is only logged, while an I/O failure also shows a dialog.
                System.err.println("Problem producing the XML file");
                e.printStackTrace();
        }
        catch(IOException e) {
            JOptionPane.showMessageDialog(getFrame(), "Unable to write to the file: " + configFile.getAbsolutePath());
            e.printStackTrace();
        }
    }
    public void loadLayersFromDefaultsMenu() {
        getFrame().getMapManager().loadDefaultLayers();
    }
    public void loadLayersFromFileMenu() {
        // Unlike loadLayersFromDefaultsMenu, this passes the chosen path instead of the manager's
        // default file.
        if(gisFrame.showOpenFileDialog( GeometryUtilities.getFileFilter("XML"), "Choose Configuration File") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File configFile = getOraFileChooser().getSelectedFile();
        getFrame().getMapManager().loadDefaultLayers(configFile.getAbsolutePath());
    }
    public void loadGISConfigurationFromFileMenu() {
        if(gisFrame.showOpenFileDialog( GeometryUtilities.getFileFilter("XML"), "Choose Configuration File") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File configFile = getOraFileChooser().getSelectedFile();
        try
        {
            // Parses the chosen XML with GISConfigurationHandler as the SAX content handler, then
            // applies the result to the location network. Any exception, whether from parsing, I/O
            // or reconfiguring, is printed and leaves the network as it was before the failing
            // step.
            XMLReader parser = XMLReaderFactory.createXMLReader();
            GISConfigurationHandler handler = new GISConfigurationHandler(this);
            parser.setContentHandler(handler);
            InputSource input = new InputSource(configFile.getAbsolutePath());
            parser.parse(input);
            GISConfiguration config = handler.getConfiguration();
            // Unlike resetGisConfiguration, this does not switch to Cartesian coordinates when the
            // new configuration asks for them.
            locationNetwork.reconfigure(config);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

	protected Set<String> getLocationNodesets() {
		return locationNetwork.getLocationNodesets();
	}
	
	public List<MetaLocationEdge> getCurrentEdgeList() {
		return locationNetwork.getLocationLinks();
	}
	
	public List<MetaLocation> getCurrentNodeList() {
		return locationNetwork.getLocations();
	}

    /**
     * Visibility is kept in the shared visibleNetwork selection. Selecting or deselecting there is
     * what shows or hides graphs and nodesets; this class holds no separate visibility flags.
     */
    public void addGraph(Graph graph) {
        viewData.visibleNetwork.selectGraph(graph);
    }

    public void removeGraph(Graph graph) {
        viewData.visibleNetwork.deselectGraph(graph);
    }

    public List<Graph> getVisibleGraphs() {
        return viewData.visibleNetwork.getSelectedGraphs();
    }

	public void showGraph(Graph graph, boolean show) {
		if (show) {
			addGraph(graph);
		} else {
			removeGraph(graph);
		}
	}

	protected void addNodeset(Nodeset nodeset) {
        viewData.visibleNetwork.selectNodeset(nodeset);
	}

	protected void removeNodeset(Nodeset nodeset) {
        viewData.visibleNetwork.deselectNodeset(nodeset);
	}

	public void showNodeset(Nodeset nodeset, boolean show) {
		if (show) {
			addNodeset(nodeset);
		} else {
			removeNodeset(nodeset);
		}
	}

    public boolean isNodesetVisible(Nodeset nodeset) {
        return viewData.visibleNetwork.isNodesetSelected(nodeset);
    }

	public boolean isGraphVisible(Graph graph) {
        return viewData.visibleNetwork.isGraphSelected(graph);

	}

	public List<Nodeset> getVisibleNodesets() {
        return viewData.visibleNetwork.getSelectedNodesets();
	}
	
	/**
	 * Clears every selection on the visible sub-network, which hides all nodes and edges.
	 */
	public void hideAllNodesAndEdges() {
        viewData.visibleNetwork.deselectAll();
	}

	public void showAllNodesAndEdges() {
        viewData.visibleNetwork.selectAll();
	}
	
	public void loadMetaMatrix(MetaMatrix matrix) {
		// Keeps the current configuration and passes reset as false.
		loadMetaMatrix(matrix,locationNetwork.getGISConfiguration(),false);
	}
	
	/**
	 * Replaces the displayed network. The steps run in order: unhook the old view data, fetch new
	 * view data, bind the sub-network and view model, rebuild the locations, then set show-all
	 * rules. Any exception is printed, and the state is left partly updated at whatever step
	 * failed.
	 */
	public void loadMetaMatrix(MetaMatrix matrix, GISConfiguration config, boolean reset) {
        try {
            if (viewData != null) {
                // we have a previous network, so deregister.
                viewData.visibleNetwork.removeSubMetaNetworkChangeListener(locationNetwork);
            }
            this.viewData = ViewDataController.getViewData(matrix.getDynamicMetaMatrix());
            // The sub-network is bound before resetNetwork runs, so the rebuild sees the new
            // selection.
            locationNetwork.setVisibleSubNetwork(viewData.visibleNetwork);
            viewModelCache.setViewModel(viewData.viewModel);
            locationNetwork.resetNetwork(matrix, config, reset);
            viewData.visibleNetwork.setOriginalMetaNetwork(matrix);

            // Visibility rules are reset to show everything, replacing any earlier hide rules on
            // this view model.
            getViewModel().setRule(EdgeVisibilityRules.createShowAllRule(), ViewProperty.EDGE_VISIBILITY);
            getViewModel().setRule(NodeVisibilityRules.createShowAllRule(), ViewProperty.NODE_VISIBILITY);

            if (locationNetwork != null) {
                ArrayList<MetaLocation> locations = locationNetwork.getLocations();

                // Counts locations plus the nodes inside them, but only sums the nodes when there
                // are fewer than 400 locations. For example, 50 locations holding 300 nodes give
                // 350, so labels turn on. With 500 locations the sum is skipped and labels turn
                // off.
                int nodeAndEdgeCount = locations.size();
                if (nodeAndEdgeCount < 400) {
                    for (MetaLocation tmpMetaLoc : locations) {
                        nodeAndEdgeCount += tmpMetaLoc.getNAllNodes();
                    }
                }

                setShowLabels(nodeAndEdgeCount < 400);

                // A configuration with Cartesian coordinates swaps in a new 3D map manager
                // centered at the origin.
                if (locationNetwork.getGISConfiguration() != null && locationNetwork.getGISConfiguration().usesCartesianCoordinates()) {
                    switchToCartesianCoordinates();
                }
            }

            // The menu update and change event run only once a frame exists. Before setupGISFrame,
            // only the model is loaded.
            if (getFrame() != null) {
                getFrame().getMenuManager().getMenuItem("saveAsTrailSet").setEnabled(false);
                fireMetaNetworkChange(new MetaNetworkChangeEvent(locationNetwork.getMatrix()));
            }
        } catch(Exception e) {
            System.out.print(e);
        }
	}

    /**
     * Converts the trail set to a meta matrix, attaches its dynamic network, and binds view data
     * the same way loadMetaMatrix does. Here the location network is registered as a sub-network
     * listener and is rebuilt from the trail set with the default configuration.
     */
    public void loadTrailSet(TrailSet trailSet){
        MetaMatrix matrix = TrailSetToGraph.toMetaMatrix(trailSet,true);
        matrix.setDynamicMetaMatrix(trailSet.getDynamicMetaNetwork());
        this.viewData = ViewDataController.getViewData(matrix.getDynamicMetaMatrix());
        viewData.visibleNetwork.addSubMetaNetworkChangeListener(locationNetwork);
        viewModelCache.setViewModel(viewData.viewModel);

        viewData.visibleNetwork.setOriginalMetaNetwork(matrix);

        locationNetwork.resetNetwork(trailSet,GISConfiguration.getDefaultConfiguration());
        getViewModel().setRule(EdgeVisibilityRules.createShowAllRule(), ViewProperty.EDGE_VISIBILITY);
        getViewModel().setRule(NodeVisibilityRules.createShowAllRule(), ViewProperty.NODE_VISIBILITY);


        if (getFrame() != null) {
            // The menu change is queued on the Swing event thread, while the change event and the
            // repaint below run on the calling thread. The repaint needs gisFrame to be set.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getFrame().getMenuManager().getMenuItem("saveAsTrailSet").setEnabled(true);
                }
            });
        }
        fireMetaNetworkChange(new MetaNetworkChangeEvent(locationNetwork.getMatrix()));
        gisFrame.repaintMap();

    }


    /**
     * Does nothing when running without ORA. Otherwise it builds the dynamic network off the event
     * thread and adds the result to ORA's dataset model in done, which SwingWorker runs on the
     * event thread.
     */
    public void createMetaMatrixMenu() {
		if (ora == null)
			return;
		final UI_SimpleProgressTask<DynamicMetaNetwork,Object> worker = new UI_SimpleProgressTask<DynamicMetaNetwork,Object>(getFrame(),"Saving as a New MetaMatrix", "Copying data...") {
			protected DynamicMetaNetwork doInBackground() throws Exception {
				return locationNetwork.createDynamicMetaNetworkFromPlaces();
			}
			protected void done() {
				DynamicMetaNetwork dmConverted = null;
				try {
					// get rethrows any exception from doInBackground as ExecutionException. That
					// is only printed, and dmConverted stays null.
					dmConverted = get();
				} catch (InterruptedException e) {
					e.printStackTrace(); 
				} catch (ExecutionException e) {
					e.printStackTrace(); 
				}
				ora.getDatasetModel().add(dmConverted);	
			}
		};
		worker.execute();
	}

	public void setShowEdges(boolean show) {
		showEdges = show;
        gisFrame.repaintMap();
	}

    public void setShowSelfLoops(boolean showSelfLoops) {
        this.showSelfLoops = showSelfLoops;
        gisFrame.repaintMap();
    }


    /**
     * Besides the flag, this keeps the menu checkbox in step, repaints, and fires a UIEvent of
     * type 1 to UI listeners. All of that is skipped while there is no frame, as during
     * loadMetaMatrix before setup.
     */
    public void setShowLabels(boolean show) {
		showLabels = show;
        if (gisFrame != null) {
            getFrame().getMenuManager().getMenuCheckBox("showLabels").setSelected(show);
            gisFrame.repaintMap();
            UIEventType uiEventType = new UIEventType(1);
            fireUIEvent(new UIEvent(uiEventType));
        }

	}
	
	public double getNetworkScale() {
		return locationNetwork.getNetworkScale();
	}
	
	public void setNetworkScale(double scale) {
		locationNetwork.setNetworkScale(scale);
	}

	public void openMetaMatrixMenu() {
		if (getFrame().showOpenFileDialog(GeometryUtilities.getFileFilter("XML"),"Choose a MetaNetwork to Open") != JFileChooser.APPROVE_OPTION) {
			return;
		}
		String filename = getOraFileChooser().getSelectedFile().getAbsolutePath();
		// The file is read through DynamicMetaMatrixFactory. A failure shows the error and leaves
		// the current network loaded, because the return on a null matrix comes before
		// loadMetaMatrix.
		if (filename == null || filename.length() == 0) return;
		
		File metanetFile = new File(filename);
        String netName = metanetFile.getName();

        // subNet is empty here, so the title becomes just the file name.
        String subNet = "";
        if (subNet.length() == 0) {
            getFrame().setTitle(netName);
        } else {
            getFrame().setTitle(new StringBuilder().append(netName).append(", Subnet=\"").append(subNet).append("\"").toString());
        }

        MetaMatrix matrix=null;
        try {
            DynamicMetaNetwork dnet = DynamicMetaMatrixFactory.readFile(filename);
            matrix = dnet.getMetaMatrix();

        } catch (Exception e1) {
            e1.printStackTrace();
            JOptionPane.showMessageDialog(getFrame(), "The following error occured when opening this file: " + e1.toString());
        }
        if (matrix == null) return;
        System.out.println("Successfully loaded dynetML");
        loadMetaMatrix(matrix);
    }

    public void openTrailsetMenu(){
        if(getFrame().showOpenFileDialog(GeometryUtilities.getFileFilter("XML"),"Choose a Trailset to Open") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String filename = getOraFileChooser().getSelectedFile().getAbsolutePath();
        if (filename == null || filename.length() == 0) return;
        File metanetFile = new File(filename);
        String netName = metanetFile.getName();

        String subNet = "";
        if (subNet.length() == 0) {
        	netName = metanetFile.getName();
            getFrame().setTitle(netName);
        } else {
            getFrame().setTitle(new StringBuilder().append(netName).append(", Subnet=\"").append(subNet).append("\"").toString());
        }
        TrailSet trailSet;
        try {
            // Parses the trail set with a SAX TrailSetHandler and loads it. Any failure, including
            // one inside loadTrailSet, is reported with the file name.
            XMLReader parser = XMLReaderFactory.createXMLReader();
            TrailSetHandler handler = new TrailSetHandler();
            parser.setContentHandler(handler);
            InputSource input = new InputSource(filename);
            parser.parse(input);
            trailSet = handler.getTrailSet();
            loadTrailSet(trailSet);
        }catch(Exception e)
        {
            JOptionPane.showMessageDialog(getFrame(),"Error opening " + filename );
            e.printStackTrace();
        }
    }

	public void saveAsImageMenu() {
        if (getFrame().showSaveFileDialog(
                GeometryUtilities.getFileFilter("PNG"),
                "Save the visualized map") != JFileChooser.APPROVE_OPTION)
            return;

        String path = getOraFileChooser().getSelectedFile().getAbsolutePath();
        // Appends .png unless the path already ends in .png or .PNG, so "map" becomes "map.png"
        // and "map.PNG" is kept.
        if (!path.endsWith(".png") && !path.endsWith(".PNG")) {
            path += ".png";
        }
        final String newFile = path;

        saveImageScale = 0.0;

        try {
            // The save and the "Saved" message are both queued on the event thread, in that order,
            // so the message runs after the save task. An IOException thrown inside the task is
            // only printed.
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    try {
                        getFrame().saveMapToPNG(newFile,1.0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(getFrame(), "Error reading file " + newFile, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                JOptionPane.showMessageDialog(getFrame(), "Saved: " + newFile,
                        "Project Saved", JOptionPane.INFORMATION_MESSAGE);
            }
        });


	}

    public void saveAsTrailSetMenu() {
        if (getFrame().showSaveFileDialog(
                GeometryUtilities.getFileFilter("PNG"),
                "Save the visualized map") != JFileChooser.APPROVE_OPTION)
            return;
        File outputFile = getOraFileChooser().getSelectedFile();
        // The uppercase check matches any name ending in "xml" with or without a dot. For example,
        // "trails" becomes "trails.xml", while "trails.XML" is kept.
        if (!outputFile.getName().toUpperCase().endsWith("XML")) {
            outputFile = new File(outputFile.getAbsolutePath() + ".xml");
        }
        // Builds the trail set from the current locations, then writes it through TrailSetHandler
        // between startDocument and endDocument. Errors are printed only.
        TrailSet trailSet = locationNetwork.createTrailSetFromPlaces();

        FileWriter out;
        try {
            out = new FileWriter(outputFile);
            DataWriter data = new DataWriter();
            data.setOutput(out);
            data.startDocument();
            TrailSetHandler trailSetHandler = new TrailSetHandler();
            trailSetHandler.setTrailSet(trailSet);
            trailSetHandler.writeXML(data);
            data.endDocument();
            out.flush();
            out.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

    }

    public void saveAsDynetMLMenu() {
        if (getFrame().showSaveFileDialog(
                GeometryUtilities.getFileFilter("XML"),
                "Save as a DynetML file") != JFileChooser.CANCEL_OPTION) {
        	File selectedFile = getOraFileChooser().getSelectedFile();

        	if (!selectedFile.getName().toUpperCase().endsWith("XML")) {
        		selectedFile = new File(selectedFile.getAbsolutePath() + ".xml");
        	}
            DynamicMetaNetwork dnet = locationNetwork.createDynamicMetaNetworkFromPlaces();

            try {
                DynamicMetaMatrixWriter.toDynetML(dnet, selectedFile);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
	}

	public void copyImageToClipboardMenu() {
	    getFrame().clipboardCopy();
	}
	
	
	public void scaleEntitiesByContentsMenu() {

	}
	
	public void scaleEdgesByContentsMenu() {
		
	}
	
	public void resetEntityColorsAndSizeMenu() {
		resetEntityColorsAndSizes();
	}

	public void colorEntitiesByAttributeMenu() {
        getFrame().getNodeColorDialog().populate(getVisibleMetaMatrix());
        getFrame().getNodeColorDialog().setVisible(true);
	}
	
	public void colorEntitiesByComponentMenu() {
	    // Component, CONCOR and Newman coloring share one pattern. The grouping is computed into a
	    // node property, a color map is made for that property, and a color rule is added to the
	    // view model. addRule here adds to the existing color rules instead of replacing them.
	    Algorithms.Result result = computeComponentsGrouping();
	    if (result.success) {
            HashMap rules = createPropertyColorMap("component");
            getViewModel().addRule(NodeColorRules.createColorNodesByPropertyRule(rules,"component"),ViewProperty.NODE_COLOR);
            gisFrame.repaintMap();
	    } else {
	        System.err.println("error computing components: " + result.errorMessage);
	    }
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
	                "Color Nodes by CONCOR Grouping",    // dialog title
	                JOptionPane.QUESTION_MESSAGE, 
	                null,     // no custom icon
	                null,   // no preset options
	                new Integer(1)
	                );
	        if (input == null) return;
	        // A non-integer entry is caught below and shows "Invalid integer."; cancel returns
	        // null and exits quietly.
	        int iterations = Integer.parseInt(input);
	        Algorithms.Result result = computeCONCORGrouping(iterations);
	        if (result.success) {
	            HashMap rules = createPropertyColorMap("concor");
	            getViewModel().addRule(NodeColorRules.createColorNodesByPropertyRule(rules,"concor"),ViewProperty.NODE_COLOR);
	            gisFrame.repaintMap();
	        } else {
	            System.err.println("error computing CONCOR grouping: " + result.errorMessage);
	        }
	        
	    } catch (NumberFormatException ex) {
	        JOptionPane.showMessageDialog(getFrame(), "Invalid integer.");
	    }
	    
	}

	public void colorEntitiesByNewmanMenu() {
	    Algorithms.Result result = computeNewmanGrouping();
	    if (result.success) {
            HashMap rules = createPropertyColorMap("newman");
            getViewModel().addRule(NodeColorRules.createColorNodesByPropertyRule(rules,"newman"),ViewProperty.NODE_COLOR);
            gisFrame.repaintMap();
	    } else {
	        System.err.println("error computing newman grouping: " + result.errorMessage);
	    }
	}

	public void sizeEntitiesByAttributeMeasureMenu() {
        getFrame().getNodeSizeDialog().populate(getVisibleMetaMatrix());
        getFrame().getNodeSizeDialog().setVisible(true);
	}
	public void sizeEdgesByValueMenu() {
        // setRule replaces any earlier edge-width rule with one that sizes each edge by its own
        // value.
        getViewModel().setRule(EdgeSizeRules.createSizeByEdgeValueRule(),ViewProperty.EDGE_WIDTH);
	}


	public void aboutMenu() {

	    String title = "*ORA GIS Visualizer";
	    String copyright = "*ORA GIS Visualizer";
	    String credits =
	    "This product includes software developed by " +
	    "<br>Alex Sample, asample@mail.example and " +
	    "Jordan Doe, jdoe@lab.example <br>" +
	    "of the University of Maryland Human-Computer Interaction Lab<br>" +
	    "Used by permission. See http://www.cs.umd.edu/hcil" +
	    "<br><br>The following software libraries are used by permission:" +
	    "<br><br>JFreeChart (http://www.jfree.org/index.php)" +
	    "<br>FreeHEP (http://java.freehep.org)" +
	    "<br>TouchGraph (http://www.touchgraph.com)" +
	    "<br>JUNG (http://jung.sourceforge.net)" +
	    "OpenMap (http://openmap.bbn.com)";


	    new CasosAboutWindow().show(getFrame(),title, copyright, credits);
	}

    public void createPolygonByAttributeMenu() {
        new PolygonDialog(gisFrame, getMetaNetwork(),locationNetwork).setVisible(true);
    }


    public void showEdgesMenu() {
        setShowEdges(getFrame().getMenuManager().getMenuCheckBox("showEdges").isSelected());
    }

    public void showArrowsMenu(){
        setShowArrows(getFrame().getMenuManager().getMenuCheckBox("showArrows").isSelected());
    }

    public void showLabelsMenu() {
        setShowLabels(getFrame().getMenuManager().getMenuCheckBox("showLabels").isSelected());
    }
    public void openESRI_SHAPEFILEMenu() {
        openGISFileLayer(GISFileLayer.GISLayerType.ESRI_SHAPEFILE);
    }

    public void openCSVMenu() {
        new CSVGISLoader(getFrame());
    }


    public void openKMLMenu() {
        openGISFileLayer(GISFileLayer.GISLayerType.KML);
    }
	
	public void openE00Menu() {
		openGISFileLayer(GISFileLayer.GISLayerType.E00);
	}
    public void openSHAPEFILE_OPENMAPMenu() {
        openGISFileLayer(GISFileLayer.GISLayerType.SHAPEFILE_OPENMAP);
    }
	public void openSHAPEFILE_GEOTOOLSMenu() {
		openGISFileLayer(GISFileLayer.GISLayerType.SHAPEFILE_GEOTOOLS);
	}
    
    public void openPNGMenu() {
        // PNG layers are opened only when the current map manager is the 3D WWJ one; otherwise a
        // message is shown.
        if (gisFrame.getMapManager() instanceof WWJMapManager) {
        	openGISFileLayer(GISFileLayer.GISLayerType.PNG);
        } else {
        	JOptionPane.showMessageDialog(gisFrame, "At this time, this functionality only works in 3D mode");
        }
    }

    /**
     * Shared by the layer-open menus. The file filter and dialog title come from the layer type's
     * suffix, and the new layer is handed to the frame.
     */
    public void openGISFileLayer(GISFileLayer.GISLayerType layerType) {
        if (getFrame().showOpenFileDialog(GeometryUtilities.getFileFilter(layerType.suffix), "Open a " + layerType.suffix + " file") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File selectedFile = getOraFileChooser().getSelectedFile();
       
        GISFileLayer layer = new GISFileLayer(layerType, selectedFile.getAbsolutePath());
        getFrame().addGISLayer(layer);
    }
	
	public void saveAsKMLMenu() {
		if (getFrame().showSaveFileDialog(
				GeometryUtilities.getFileFilter("KML"),
				"Save the map to a Google Earth(KML) file") != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File selectedFile = getOraFileChooser().getSelectedFile();
		// Adds .kml when the name does not end in "KML", checked case-insensitively.
		if (!selectedFile.getName().toUpperCase().endsWith("KML")) {
			selectedFile = new File(selectedFile.getAbsolutePath() + ".kml");
		}
		String newFile = selectedFile.getAbsolutePath();	
		try {
			saveAsKML(selectedFile, newFile);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(getFrame(), "Error writing file "
							+ selectedFile, "Error", JOptionPane.ERROR_MESSAGE);
    		return;
		}
    	JOptionPane.showMessageDialog(getFrame(), "Saved: " + newFile , "Project Saved", JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void saveAsKML(File selectedFile, String newFile) throws IOException {
		// Writes the locations first and then the links, and closes the writer only if both
		// succeed.
		KMLWriter writer = new KMLWriter(newFile);
		List<MetaLocation> locations = locationNetwork.getLocations();
		writer.writeMetaLocation(locations);
		List<MetaLocationEdge> linkList = locationNetwork.getLocationLinks();
		writer.writeLinks(linkList);
		writer.close();
	}
	
	
	public void saveAsSHPMenu() {
		if (getFrame().showSaveFileDialog(
				GeometryUtilities.getFileFilter("SHP"),
				"Save the map to a Shapefile") != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File selectedFile = getOraFileChooser().getSelectedFile();
		if (!selectedFile.getName().toUpperCase().endsWith("SHP")) {
			selectedFile = new File(selectedFile.getAbsolutePath() + ".shp");
		}
		String newFile = selectedFile.getAbsolutePath();
		// remove the .shp extension
		String directoryFileString = newFile.substring(0, newFile.length() - 4);
		try {
			GeometryUtilities.writeNetworkLayerToShapefile(locationNetwork.getLocations(), "file://" + directoryFileString);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(getFrame(), "Error writing file "
							+ selectedFile, "Error", JOptionPane.ERROR_MESSAGE);
    		return;
		}

    	JOptionPane.showMessageDialog(getFrame(), "Saved: " + newFile , "Project Saved", JOptionPane.INFORMATION_MESSAGE);
	}

	public void closeMenu() {
        close();
	}

    /**
     * Clears the map panel, deregisters from GISFileLayer's static list and the sub-network, then
     * hides and disposes the frame. The frame is nulled last because the steps before it go
     * through gisFrame or getFrame.
     */
    public void close() {
        gisFrame.getMapManager().getMapPanel().removeAll();
        gisFrame.getMapManager().getMapPanel().setVisible(false);
        gisFrame.getMapManager().resetComponents();
        // The listener list is static, so without this a closed controller would still receive
        // LayerEvent calls.
        GISFileLayer.removeLayerEventListener(this);
        viewModelCache = null;
        if (viewData != null)  {
            viewData.visibleNetwork.removeSubMetaNetworkChangeListener(locationNetwork);
        }
        locationNetwork = null;

        getFrame().setVisible(false);
        getFrame().dispose();
        gisFrame = null;
        System.gc();
    }

	public void undoMenu() {
		
	}

    public AbstractGISFrame getFrame() {
		return gisFrame;
	}

	public void showAllEntitiesMenu() {
		showAllNodesAndEdges();
	}

	public void hideAllNodesAndEdgesMenu() {
		hideAllNodesAndEdges();
	}
	
	public void resetDefaultViewMenu() {
		centerOverLocationNetwork();
	}

    public void centerOverLocationNetwork() {
        // Centers on the bounds of the locations and uses the larger side as the zoom. For
        // example, an envelope 10 wide and 4 tall gives a zoom of 10.
        Envelope envelope = locationNetwork.getBounds();
        Coordinate center = envelope.centre();
        double zoom = Math.max(envelope.getHeight(), envelope.getWidth());
        gisFrame.getMapManager().setCenter(center.x,center.y);
        gisFrame.getMapManager().setZoom(zoom);
    }	

    public void computeStandardMeasuresMenu() {
    }


	public MetaMatrix getMetaNetwork() {
		return locationNetwork.getMatrix();
	}
	
	/**
	 * Multiplies the summed width by the configured span and adds the minimum. For example, a sum
	 * of 3 with a minimum of 1 and a maximum of 5 gives 3*4+1 = 13. With the defaults of 1 and 1,
	 * the result is always 1.
	 */
	public int getScaledEdgeWidth(MetaLocationEdge edge) {
		return getEdgeWidth(edge)*(maximumEdgeWidth-minimumEdgeWidth) +  minimumEdgeWidth;
	}

	/**
	 * A location edge bundles many network edges. Each edge's EDGE_WIDTH from the view model is
	 * summed, and the total is truncated to int, so widths of 1.5 and 2.0 give 3.
	 */
	protected int getEdgeWidth(MetaLocationEdge edge) {
        ArrayList<Edge> edges = edge.getAllEdges();
        double edgeWidths[] = new double[edges.size()];
        for (int i = 0; i < edges.size(); i++) {
            edgeWidths[i] = getViewModel().getValue(ViewProperty.EDGE_WIDTH,edges.get(i)).doubleValue();
        }
        return (int)MeasureAggregator.SUM.computeAggregateValue(edgeWidths);
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
        gisFrame.repaintMap();
	}



	public GISMouseListener.GISMouseMode getMouseMode() {
		return mouseMode;
	}

	public void setMouseMode(GISMouseListener.GISMouseMode mouseMode) {
		this.mouseMode = mouseMode;
	}


	public boolean getShowLabels() {
		return showLabels;
	}

	public boolean getShowEdges() {
		return showEdges;
	}

    public boolean getShowArrows(){
        return showArrows;
    }

    public void setShowArrows(boolean showArrows){
        this.showArrows = showArrows;
        gisFrame.repaintMap();
    }

    public int getMinimumEdgeWidth() {
		return minimumEdgeWidth;
	}


	public int getMaximumEdgeWidth() {
		return maximumEdgeWidth;
	}

    public void setMaximumEdgeWidth(int maximumEdgeWidth) {
        this.maximumEdgeWidth = maximumEdgeWidth;
        gisFrame.repaintMap();
    }

    public void setMaximumNodeSize(int maximumNodeSize) {
        // Node size lives in the view model cache, not in a field here, so it is lost when close
        // nulls the cache.
        viewModelCache.setMaximumNodeSize(maximumNodeSize);
        gisFrame.repaintMap();
    }


    public GISMapManager getMapManager() {
        return getFrame().getMapManager();
    }

    public void addMetaMatrixMenu() {
        throw new UnsupportedOperationException("Need to implement partial loading of a dynetML file");
    }


    public void createNewAttributeMenu() {

    }

    public void createNewRelationMenu() {
        gisFrame.showCreateGISRelationDialog();
    }

    public void createNewNodesetMenu() {
        ((AbstractGISFrame)getFrame()).mapManager.addGISLayerAsNodeset(null);
    }


    /**
     * Creates a graph from the source nodeset to the query's target, named after the query. A
     * duplicate name aborts before any edge is made. Each source node gets one edge to every node
     * the query returns for it.
     */
    public void createNewRelation(Nodeset source, SpatialQuery query) {
        Graph newGraph = null;
        try {
            newGraph = getMetaNetwork().createGraph(query.getName(), source, query.getTarget());
        } catch (DuplicateGraphException e) {
            e.printStackTrace();
            return;
        }
        for (OrgNode node : source.getNodeList()) {
            List<OrgNode> targetNodes = query.query(node);
            for (OrgNode targetNode : targetNodes) {
                newGraph.createEdge(node, targetNode);
            }
        }
    }

    public void layerManagerMenu() {
        gisFrame.layerManagerDialog.toggle();
    }


    public void networkAggregatorMenu() {
        gisFrame.resolutionDialog.toggle();
    }

    public void configureAttributesMenu() {
        gisFrame.showConfigurationDialog();
    }

    public void configureRelationsMenu() {
        gisFrame.showConfigurationDialog();
    }

    public void configureLocationsMenu() {
        gisFrame.showConfigurationDialog();
    }

    public GISConfiguration getGisConfiguration() {
        return locationNetwork.getGISConfiguration();
    }
    /**
     * Unlike loadGISConfigurationFromFileMenu, this also switches to a Cartesian map when the new
     * configuration asks for it.
     */
    public void resetGisConfiguration(GISConfiguration config) {
        locationNetwork.reconfigure(config);
        if (locationNetwork.getGISConfiguration().usesCartesianCoordinates()) {
            switchToCartesianCoordinates();
        }
    }

    /**
     * Builds a fresh WWJ map manager and installs it in the frame, then centers it at the origin
     * with zoom 1. The casts hold for frames made by setupGISFrame, which always builds a
     * ConfigurableGISFrame.
     */
    private void switchToCartesianCoordinates() {
        System.out.println("Switching to Cartesian coordinates\n");
        WWJMapManager newMap = (WWJMapManager)((ConfigurableGISFrame)gisFrame).createWWJMapManager(true);
        
        ((ConfigurableGISFrame)gisFrame).resetMapManager(newMap);
        newMap.setCenter(0, 0);
        
        newMap.setZoom(1);
        
    }

    @Override
    public MetaMatrix getVisibleMetaMatrix() {
        // Returns a sub-matrix limited to the selected nodes and nodesets. Each call builds a new
        // one from the full network.
        SubMetaMatrix metaMatrix = new SubMetaMatrix(getMetaNetwork());
        List<OrgNode> nodeList = viewData.visibleNetwork.getSelectedNodes();
        List<Nodeset> nodesetList = viewData.visibleNetwork.getSelectedNodesets();
        System.out.println(nodeList.size() + " nodes, " + nodesetList.size() + " nodesets");
        MetaMatrix results = metaMatrix.compute(nodeList,nodesetList);
        return results;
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

    public ISubMetaNetwork getVisibleSubMetaNetwork() {
        return viewData.visibleNetwork;
    }

    public synchronized void addUIChangeListener(UIListener listener) {
        listenerList.add(UIListener.class, listener);
    }

    /**
     * Removes a UIListener
     *
     * @param listener the listener to remove
     */
    public synchronized void removeUIChangeListener(UIListener listener) {
        listenerList.remove(UIListener.class, listener);
    }

    /**
     * Notifies all the registered UI listeners of a UI change
     *
     * @param e the change event
     */
    protected synchronized void fireUIChange(UIEvent e) {
        // fireUIChange and fireUIEvent both call every UIListener on the calling thread. Only this
        // one holds the controller's lock while doing so.
        EventListener[] listeners = listenerList.getListeners(UIListener.class);
        final UIEvent changeEvent = e;
        System.out.println("pre-firing change in EDT? " + EventQueue.isDispatchThread() + ", " + Thread.currentThread().getId());
        for (int i = 0; i < listeners.length; i++) {
            ((UIListener) listeners[i]).uiChanged(changeEvent);
        }
    }

    protected void fireUIEvent(UIEvent e) {
        EventListener[] listeners = listenerList.getListeners(UIListener.class);
        final UIEvent changeEvent = e;
        System.out.println("pre-firing change in UI? " + EventQueue.isDispatchThread() + ", " + Thread.currentThread().getId());
        for (int i = 0; i < listeners.length; i++) {
           ((UIListener) listeners[i]).uiChanged(changeEvent);
        }
    }

  /**
   * Called for layer events from any controller, since the listener list is static. The event
   * source is always cast to GISFileLayer and refreshed in this controller's map manager.
   */
  public void LayerEvent(GISLayerEvent ge) {
      getMapManager().updateLayer((GISFileLayer)ge.getSource());
  }

    /**
     * Both cursor methods do nothing when the frame is missing or hidden.
     */
    public void showWaitCursor() {
        if (getFrame() != null && getFrame().isVisible()) {
            getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }
    public void restoreCursor() {
        if (getFrame() != null && getFrame().isVisible()) {
            getFrame().setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Stores the bounds and marks them as set. The flag, not the values, tells callers whether
     * bounds exist, since the initial values are sentinels.
     */
    public void setCartesianExtent(double maxX, double minX, double maxY, double minY){
        this.maxX = maxX;
        this.minX = minX;
        this.maxY = maxY;
        this.minY = minY;
        cartesianExtentSet = true;
    } 
    
    public void resetCartesianExtent(){
        cartesianExtentSet = false;
    }
    
    public boolean getCartesianExtentSet(){
        return cartesianExtentSet;
    }
    
    public double getCartesianMaxX(){
        return maxX;
    }
    
    public double getCartesianMinX(){
        return minX;
    }
    
    public double getCartesianMaxY(){
        return maxY;
    }
    
    public double getCartesianMinY(){
        return minY;
    }


    /**
     * The starting max values are Double.MIN_VALUE, the smallest positive double, and the starting
     * min values are Double.MAX_VALUE. Read them only after getCartesianExtentSet returns true.
     */
    private double maxX = Double.MIN_VALUE;
    private double minX = Double.MAX_VALUE;
    private double maxY = Double.MIN_VALUE;
    private double minY = Double.MAX_VALUE;
    private boolean cartesianExtentSet = false;
    

}
