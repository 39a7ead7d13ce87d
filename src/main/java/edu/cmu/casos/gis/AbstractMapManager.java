/*
 * Keeps a map from each GISFileLayer to an implementation-specific layer object of type L, and
 * drives a map panel that subclasses build and fill through the abstract hooks. Adding a layer
 * runs createGISLayer, addGISLayerImpl, updateLayer and showGISLayer in that order; removal hides
 * the layer, detaches it from the implementation and then drops the map entry. Layer sets are
 * written to and read from XML through GISLayerHandler, and loaded layers are handed back to the
 * frame's addGISLayer rather than added here directly. Most menu handlers delegate to the shared
 * frame and controller, which the copy constructors take from an older manager.
 */
package edu.cmu.casos.gis;

import com.bbn.openmap.gui.BasicMapPanel;

import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gis.layers.GISLayerHandler;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public abstract class AbstractMapManager<L> implements GISMapManager {

    protected AbstractGISFrame gisFrame;
    protected GISController gisController;
	protected BasicMapPanel mapPanel;
	/**
	 * A key is stored only when createGISLayer returned a non-null object, so a null from get
	 * means the layer is not on this map.
	 */
	protected final Map<GISFileLayer, L> gisLayerList = new HashMap<GISFileLayer, L>();

	public JPanel getMapPanel() {
		return mapPanel;
	}

	public AbstractMapManager(AbstractMapManager<L> old) {
		this(old, true);
	}

	/**
	 * Copies only the frame and controller from the old manager; its layers and panel are not
	 * carried over, and with setupMap false the panel stays null until something builds it.
	 */
	public AbstractMapManager(AbstractMapManager<L> old, boolean setupMap) {
		this.gisController = old.gisController;
		this.gisFrame = old.gisFrame;
		if (setupMap)
		  createMapPanel();
	}

	/**
	 * createMapPanel is called from this constructor, so a subclass override runs before that
	 * subclass's own field initializers have executed.
	 */
	public AbstractMapManager(AbstractGISFrame gisFrame, GISController gisController) {
		this.gisFrame = gisFrame;
		this.gisController = gisController;

		createMapPanel();
	}

	/**
	 * Clears the layer map without calling removeGISLayerImpl, then drops panel, frame and
	 * controller, so methods that use gisFrame or gisController must not be called afterwards.
	 */
	protected void dispose() {
        gisLayerList.clear();
		if(mapPanel != null) {
            mapPanel.removeAll();
            mapPanel = null;
		}
		gisFrame = null;
		gisController = null;
	}
	
	protected abstract void createMapPanel();
	
	public void addGISLayer(GISFileLayer layer) throws IllegalArgumentException {
		// Without this, put would replace the map value and leave the old L object attached to the
		// map implementation alongside the new one.
		if ( gisLayerList.containsKey(layer)) {   // If layer already exists, remove the layer before adding again to ensure one copy of layer.
			removeGISLayer(layer);
		}
		
		// Create the implementation-specific layer object.
		L gisLayer = createGISLayer(layer);
		
		// If layer type was unknown, no layer object is created.
		if ( gisLayer == null ) {
			return;
		}
		
		// Stored before the hooks run, so the map already holds the layer when updateLayer and
		// showGISLayer are called with its key.
		gisLayerList.put(layer, gisLayer);
		
		addGISLayerImpl(gisLayer);
		updateLayer(layer);
		
		showGISLayer(layer);
	}

	// Create and return the specific implementation-specific layer object.
	protected abstract L createGISLayer(GISFileLayer layer);
	
	// Adds a layer to the map implementation
	protected abstract void addGISLayerImpl( L layer );
	
	/**
	 * A layer not on this map is ignored; the entry is dropped last, after the layer has been
	 * hidden and detached.
	 */
	public void removeGISLayer(GISFileLayer layer) {
		L gisLayer = gisLayerList.get(layer);
		
		if ( gisLayer == null ) {
			return;
		}
		
		hideGISLayer(layer);
		removeGISLayerImpl( gisLayer );
		gisLayerList.remove(layer);
	}
	
	protected abstract void removeGISLayerImpl( L layer );
	
	/**
	 * Returns the live key view, which changes as layers are added or removed; callers that remove
	 * layers while iterating must copy it first, as removeAllGISLayers does.
	 */
	public Collection<GISFileLayer> getGISLayers() {
		return gisLayerList.keySet();
	}
	
	public abstract Collection<GISFileLayer> getVisibleGISLayers();

	public void setShowLabels(boolean b) {
		gisController.setShowLabels(b);
	}

	public String getMenuBarDescriptionFile() {
		return GISConstants.MENU_FILE;
	}

	public GISMouseListener.GISMouseMode getMouseMode() {
		return gisController.getMouseMode();
	}

	public GISController getGISController() {
		return gisController;
	}

	/**
	 * Writes only the layers the subclass reports as visible; the FileWriter is closed by
	 * try-with-resources. An XMLStreamException is printed and not rethrown, so callers see only
	 * IOException and the file may be left partly written.
	 */
	public void saveLayersToFile(String file) throws IOException {
		try {
			try (FileWriter ostream = new FileWriter(file)) {
				XMLStreamWriter writer;
				writer = XMLOutputFactory.newInstance().createXMLStreamWriter(ostream);
				writer.writeStartDocument();
				GISLayerHandler handler = new GISLayerHandler();
				handler.setLayers(getVisibleGISLayers());
				handler.writeXML(writer);
				writer.writeEndDocument();
				ostream.flush();
			}
		} catch (XMLStreamException e) {
			System.err.println("Problem producing the XML file");
			e.printStackTrace();
		}
	}

	/**
	 * The file name is used as a SAX system ID. Any exception, including a missing file, is
	 * swallowed, so a failure keeps whatever layers were added before it and gives the caller no
	 * signal.
	 */
	public void loadDefaultLayers(String layersFileName) {
       try {
            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            // Do not resolve external entities from the layers file
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            GISLayerHandler handler = new GISLayerHandler();
            xmlReader.setContentHandler(handler);
            InputSource iSource = new InputSource(layersFileName);
            xmlReader.parse(iSource);
            Collection<GISFileLayer> glyrs = handler.getLayers();
            for (GISFileLayer layer : glyrs) {
                gisFrame.addGISLayer(layer);
            }
       } catch (Exception e) {
           // do nothing...
       }
    }

	public void loadDefaultLayers() {
		loadDefaultLayers(getDefaultLayersFile());
	}

	public String getDefaultLayersFile() {
		return GISConstants.DEFAULT_LAYERS_FILE;
	}

	/**
	 * Existing layers are removed first so the defaults are not added on top of them; if loading
	 * then fails, the map is left empty.
	 */
	public void resetMapToDefaultLayersMenu() {
		removeAllGISLayers();
		loadDefaultLayers();
	}

	public GISFileLayer showChooseGISLayerDialog() {
		GISFileLayer layer;
		Collection<GISFileLayer> layers = getGISLayers();
		GISFileLayer[] objArray = new GISFileLayer[layers.size()];

		Object[] chooseLayer = objArray = layers.toArray(objArray);
		// Returns null when the user cancels, and every caller here treats null as no choice.
		layer = (GISFileLayer) JOptionPane.showInputDialog(gisFrame, 
				"Choose a Layer to create as a Nodeset", "Choose Layer",
				JOptionPane.PLAIN_MESSAGE, null, chooseLayer, null);
		return layer;
	}

	public void addAsNodesetMenu() {
		addGISLayerAsNodeset(gisFrame.getSelectedGISLayer());
	}
	public void addAsRelationMenu() {
		gisFrame.showCreateGISRelationDialog();
	}
	/**
	 * Asks the user when no layer is selected; a cancelled dialog leaves all layers in place.
	 */
	public void removeSelectedLayerMenu() {
		GISFileLayer layer = gisFrame.getSelectedGISLayer();
		if (layer == null)
			layer = showChooseGISLayerDialog();
		if (layer != null) {
			gisFrame.removeGISLayer(layer);
		}
	}
	
	public void removeAllGISLayers()
	{
		// gisFrame.removeGISLayer removes entries from this same map, so a copy of its keys is
		// iterated.
		for ( GISFileLayer layer : new ArrayList<GISFileLayer>(gisLayerList.keySet()) )
		{
			gisFrame.removeGISLayer(layer);
		}
	}
	
	/**
	 * Picks a layer, makes sure a meta-network exists by creating and loading an empty one under a
	 * user-given ID, asks for a nodeset ID, then copies the nodeset built from the layer into the
	 * meta-network. Cancelling the nodeset prompt still leaves a meta-network created by the first
	 * prompt loaded.
	 */
	public void addGISLayerAsNodeset(GISFileLayer layer) {
		if (layer == null) 
		  layer = showChooseGISLayerDialog();
		if (layer == null) {
			return;
		}

		if (gisController.getMetaNetwork() == null) {
			String newMetaNetworkName = 
              JOptionPane.showInputDialog(gisFrame,
				"No MetaNetwork has been loaded.  Enter an ID to create a new MetaNetwork.",
				"Create a new MetaNetwork", JOptionPane.QUESTION_MESSAGE);

			if ( newMetaNetworkName == null ) {
				return;
			}

			MetaMatrix meta = new MetaMatrix( newMetaNetworkName );
			gisController.loadMetaMatrix(meta);
		}

		String newNodesetName =
		JOptionPane.showInputDialog(gisFrame,
			"Enter an ID to create the new Nodeset.",
			"Create a new Nodeset", JOptionPane.QUESTION_MESSAGE);

		if ( newNodesetName == null ) {
			return;
		}
		

		// If the chosen layer is not on this map, get returns null and that null is passed on to
		// createNodesetFromGISLayer.
		Nodeset nodeset = createNodesetFromGISLayer(gisLayerList.get(layer), newNodesetName);
		try {
			gisController.getMetaNetwork().copyNodeset(nodeset);
		} catch (DuplicateNodesetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prompts the user for a layer type and a file, then adds the file as a new GIS layer
	 */
	public void addLayerMenu() {
		GISFileLayer.GISLayerType layerType = gisFrame.showChooseGISLayerTypeDialog();
		if (layerType == null) {
			return;
		}

		int exit = gisFrame.showOpenFileDialog(GeometryUtilities.getFileFilter(layerType.suffix),
			"Open a new GIS Layer File");
		// Any result other than approval, such as cancel, ends the action without adding a layer.
		if ( exit != JFileChooser.APPROVE_OPTION ) {
			return;
		}

		// Read the file
		File file = gisFrame.getController().getOraFileChooser().getSelectedFile();
		GISFileLayer layer = new GISFileLayer( layerType, file.getAbsolutePath() );
		gisFrame.addGISLayer( layer );
	}

	public abstract Nodeset createNodesetFromGISLayer(L layer, String nodesetId);

	/**
	 * Overwrites the default layers file with the currently visible layers, so the next
	 * loadDefaultLayers or reset restores this view.
	 */
	public void setAsDefaultMapMenu() {
		try {
			saveLayersToFile(getDefaultLayersFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveLayersToFileMenu() {
		gisController.saveLayersToFileMenu();
	}

	public void saveLegendMenu() {
	    gisFrame.getLayerManager().save();
	}

	/** 
	 * Returns a list of settings applicable to this map manager.
	 * 
	 * @return mapManagerOptions - a map of action identifiers to their display labels
	 */
	public abstract Map<String, String> getMapManagerOptions();
	
	public void setupMenuOptions() {
		
	}

    /**
     * After the controller hides nodes and edges, the layer manager dialog is rebuilt from the
     * current meta-network so its entries match.
     */
    public void hideAllNetworkLayersMenu() {
        gisController.hideAllNodesAndEdges();
        gisFrame.layerManagerDialog.resetNetworkLayer(gisController.getMetaNetwork());

    }

    public void showAllNetworkLayersMenu() {
        gisController.showAllNodesAndEdges();
        gisFrame.layerManagerDialog.resetNetworkLayer(gisController.getMetaNetwork());
    }
}
