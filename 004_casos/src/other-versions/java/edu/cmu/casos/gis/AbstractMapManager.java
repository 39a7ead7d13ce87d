package edu.cmu.casos.gis;

import com.bbn.openmap.gui.BasicMapPanel;
import com.megginson.sax.DataWriter;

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

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Base for the concrete map views; L is whatever object a view uses to stand for one GISFileLayer
 * on its map.
 */
public abstract class AbstractMapManager<L> implements GISMapManager {
	protected AbstractGISFrame gisFrame;
	protected GISController gisController;
	protected BasicMapPanel mapPanel;

	/**
	 * Maps each added GISFileLayer to its view-specific object; a layer is in here exactly while
	 * it is added, whether shown or hidden.
	 */
	protected final HashMap<GISFileLayer, L> gisLayerList = new HashMap<GISFileLayer, L>();

	/**
	 * Returns the JPanel that contains the map view.  Also returned from getMapComponent, but
	 * is needed in some contexts.
	 *
	 * @return The JPanel containing the Map view.
	 */
	public JPanel getMapPanel() {
		return mapPanel;
	}

	/**
	 * Creates a map manager based on the given map manager.  Shares fields and elements from the input
	 * manager.
	 *
	 * @param manager The map manager to 'upgrade'.
	 */
	public AbstractMapManager(AbstractMapManager manager) {
		// Shares the frame and controller with the old manager but builds a fresh map panel, so
		// layer state is not carried over.
		this.gisController = manager.gisController;
		this.gisFrame = manager.gisFrame;

		assert gisController != null;
		createMapPanel();
	}

	/**
	 * Creates a map manager based on another map manager.
	 *
	 * @param manager The map manager to share common elements.
	 * @param createPanel Whether to create the map panel.
	 */
	public AbstractMapManager(AbstractMapManager manager, boolean createPanel) {
		this.gisController = manager.gisController;
		this.gisFrame = manager.gisFrame;

		assert gisController != null;
		if (createPanel) {
			createMapPanel();
		}
	}


	public AbstractMapManager(AbstractGISFrame frame, GISController controller) {
		this.gisFrame = frame;
		this.gisController = controller;
		createMapPanel();
	}

	protected abstract void resetComponents();

	protected abstract void createMapPanel();

	public void addGISLayer(GISFileLayer layer) throws IllegalArgumentException {
		// Adding a layer already present first removes the old view object, so the map never holds
		// two copies of one GISFileLayer.
		if (this.gisLayerList.containsKey(layer))
			this.removeGISLayer(layer);
		L newLayer = this.createGISLayer(layer);
		// A null from createGISLayer means this view cannot show the layer; it is then not
		// recorded at all.
		if (newLayer == null) {
			return;
		}
		this.gisLayerList.put(layer, newLayer);
		assert gisLayerList.containsKey(layer);

		// The entry is stored before the view-specific add, update and show run, since updateLayer
		// and showGISLayer look the layer up by its GISFileLayer.
		this.addGISLayerImpl(newLayer);

		updateLayer(layer);
		this.showGISLayer(layer);
	}

	/**
	 * Creates a GIS Layer, represented as a proper Layer, ImageIcon or other object based
	 * on the mapManager.
	 *
	 * @param layer The GISFileLayer to convert to a proper Layer.
	 * @return The newly created GIS Layer.
	 */
	protected abstract L createGISLayer(GISFileLayer layer);

	/**
	 * A map manager-specific method to add the given layer to the map.  L is a Layer for Openmap,
	 * or some null representation otherwise.
	 * layer is a representation of the GISLayer of the data.
	 * <p/>
	 * This method will be called by all implementations of the add/remove GISLayer methods,
	 * and may set any other settings that the specific implementation needs.
	 *
	 * @param gisLayer The GISLayer object to add to the map.
	 */
	protected abstract void addGISLayerImpl(L gisLayer);

	public void removeGISLayer(GISFileLayer layer) {
		L glayer = this.gisLayerList.get(layer);
		// Removing a layer that was never added is a no-op.
		if (glayer == null) return;
		// Hide runs before the view-specific removal while the map entry still exists, so
		// hideGISLayer can still find the view object.
		this.hideGISLayer(layer);
		this.removeGISLayerImpl(glayer);
		this.gisLayerList.remove(layer);
	}

	/**
	 * A map-manager specific method to remove the given layer.  L is a Layer for Openmap,
	 * or a null representation otherwise.  The given layer is the Layer or representation
	 * returned from createGISLayer when the GISFileLayer was added.
	 *
	 * @param gisLayer The Layer to remove from the map.
	 */
	protected abstract void removeGISLayerImpl(L gisLayer);

	/**
	 * Returns a collection of all the GISFileLayers added to the map.  Note:
	 * this may include GISFileLayers that are hidden but not removed.
	 *
	 * @return All GISFileLayers added to the map.
	 */
	public Collection<GISFileLayer> getGISLayers() {
		// This is the live key set, not a copy; removing layers while iterating it changes it
		// underneath the loop.
		return gisLayerList.keySet();
	}

	/**
	 * Retrieves all GISFileLayers NOT hidden.
	 *
	 * @return A collection of all GISFileLayers that are NOT hidden.
	 */
	public abstract Collection<GISFileLayer> getVisibleGISLayers();

	public void setShowLabels(boolean show){
		this.gisController.setShowLabels(show);
	}

	/**
	 * Gets the default menu bar description file for this map view.
	 *
	 * @return The menu bar description file for this map view.
	 */
	public String getMenuBarDescriptionFile() {
		return GISConstants.MENU_FILE;
	}

	public GISMouseListener.GISMouseMode getMouseMode() {
		return this.gisController.getMouseMode();
	}

	public GISController getGISController() {
		return gisController;
	}

	/////////////////////////////////////////////////////////////
	// Layer methods
	/////////////////////////////////////////////////////////////

	public void saveLayersToFile(String filename) throws IOException {
		try {
			FileWriter output = new FileWriter(filename);
			DataWriter dw = new DataWriter();
			dw.setOutput(output);
			dw.startDocument();

			GISLayerHandler glh = new GISLayerHandler();
			// Only visible layers are written, so hidden layers are dropped from the saved file.
			glh.setLayers(this.getVisibleGISLayers());
			glh.writeXML(dw);

			dw.endDocument();
			output.flush();
			output.close();
			// A SAXException is only printed; the caller sees no failure and the file may be left
			// partly written.
			System.out.println("done");

		}
		catch (SAXException e) {
			System.err.println("Problem producing the XML file");
			e.printStackTrace();
		}
	}

	/**
	 * Loads the layers listed in the given layer file into this map view.
	 */
	public void loadDefaultLayers(String layerFile) {
		try {
			XMLReader xmlParser = XMLReaderFactory.createXMLReader();
			// Do not resolve external entities from the layer file
			try {
				// Turning off external entities stops the layer file from pulling in other files
				// or URLs; parsers without these features keep their defaults.
				xmlParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e) {
				// Parser does not support these features
			}
			GISLayerHandler glh = new GISLayerHandler();
			xmlParser.setContentHandler(glh);

			InputSource inputSource = new InputSource(layerFile);
			xmlParser.parse(inputSource);

			// Each layer goes through the frame, not this manager, so the frame's layer controls
			// are updated as well.
			for (GISFileLayer gisLayer : glh.getLayers()) {
				this.gisFrame.addGISLayer(gisLayer);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Loads the default layers into this map view.
	 * <p/>
	 * Uses "DEFAULT_LAYERS_FILE" as the default layer file name.
	 */
	public void loadDefaultLayers() {
		this.loadDefaultLayers(getDefaultLayersFile());
	}

	public String getDefaultLayersFile() {
		return GISConstants.DEFAULT_LAYERS_FILE;
	}

	public void resetMapToDefaultLayersMenu() {
		this.removeAllGISLayers();
		this.loadDefaultLayers();
	}

	public GISFileLayer showChooseGISLayerDialog() {
		Collection<GISFileLayer> gisLayers = this.getGISLayers();
		GISFileLayer[] layers = new GISFileLayer[gisLayers.size()];
		gisLayers.toArray(layers);
		return (GISFileLayer) JOptionPane.showInputDialog(gisFrame, "Choose a Layer to create as a Nodeset",
				"Choose Layer", JOptionPane.PLAIN_MESSAGE, null, layers, null);
	}

	public void addAsNodesetMenu() {
		this.addGISLayerAsNodeset(gisFrame.getSelectedGISLayer());
	}

	public void addAsRelationMenu() {
		gisFrame.showCreateGISRelationDialog();
	}

	public void removeSelectedLayerMenu() {
		GISFileLayer selectedLayer = gisFrame.getSelectedGISLayer();
		if (selectedLayer == null)
			selectedLayer = this.showChooseGISLayerDialog();
		if (selectedLayer != null)
			gisFrame.removeGISLayer(selectedLayer);
	}

	public void removeAllGISLayers() {
		// gisFrame.removeGISLayer removes from gisLayerList, so a copy of its keys is iterated here.
		for(GISFileLayer layer : new ArrayList<GISFileLayer>(this.gisLayerList.keySet())) {
			gisFrame.removeGISLayer(layer);
		}
	}

	public void addGISLayerAsNodeset(GISFileLayer gisLayer) {
		if (gisLayer == null)
			gisLayer = this.showChooseGISLayerDialog();
		if (gisLayer == null) return;

		// With no MetaNetwork loaded the user is asked to name a new one; cancelling aborts the
		// whole action.
		if (gisController.getMetaNetwork() == null) {
			// Pop up input dialog to enter new metamatrix network, then create
			final String name = "No MetaNetwork has been loaded.  Enter an ID to create a new MetaNetwork.";
			String metaNetworkName = JOptionPane.showInputDialog(gisFrame, name,
					"Create a new MetaNetwork", JOptionPane.QUESTION_MESSAGE);
			if (metaNetworkName == null) return;
			MetaMatrix mm = new MetaMatrix(metaNetworkName);
			gisController.loadMetaMatrix(mm);
		}
		// Next, get the input nodeset name
		final String message = "Enter an ID to create the new Nodeset.";
		String nodesetName = JOptionPane.showInputDialog(gisFrame, message, "Create a new Nodeset", JOptionPane.QUESTION_MESSAGE);
		if (nodesetName == null) return;

		// Create the new Nodeset using the given name and the stored GISFileLayer data
		Nodeset geoNodeset = this.createNodesetFromGISLayer(this.gisLayerList.get(gisLayer), nodesetName);
		// Finally, add the nodeset!
		try {
			gisController.getMetaNetwork().addNodeset(geoNodeset);
		}
		catch (DuplicateNodesetException e) {
			e.printStackTrace();
		}
	}

	public void addLayerMenu() {
		GISFileLayer.GISLayerType type = gisFrame.showChooseGISLayerTypeDialog();
		if (type == null)
			return;

		// Anything other than approve, such as cancel or an error, aborts the add.
		if (gisFrame.showOpenFileDialog(GeometryUtilities.getFileFilter(type.suffix), "Open a new GIS Layer File") != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File openFile = gisFrame.getController().getOraFileChooser().getSelectedFile();

		GISFileLayer sampleLayer = new GISFileLayer(type,
				openFile.getAbsolutePath());
		gisFrame.addGISLayer(sampleLayer);

	}

	public abstract Nodeset createNodesetFromGISLayer(L gisLayer, String nodesetName);

	public void setAsDefaultMapMenu() {
		try {
			// Overwrites the default layers file with the currently visible layers, so they load
			// on the next reset.
			this.saveLayersToFile(this.getDefaultLayersFile());
		}
		catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Gets the options menu items for this MapManager.
	 *
	 * @return A map of ActionName->ActionTitle for the options menu for this MapManager.
	 */
	public abstract Map<String, String> getMapManagerOptions();

	/**
	 * Map-specific setup
	 */
	public void setupMenuOptions() {

	}

	public void hideAllNetworkLayersMenu() {
		gisController.hideAllNodesAndEdges();
		gisFrame.layerManagerDialog.resetNetworkLayer(gisController.getMetaNetwork());
	}

	public void showAllNetworkLayersMenu() {
		gisController.showAllNodesAndEdges();
		gisFrame.layerManagerDialog.resetNetworkLayer(gisController.getMetaNetwork());
	}

}
