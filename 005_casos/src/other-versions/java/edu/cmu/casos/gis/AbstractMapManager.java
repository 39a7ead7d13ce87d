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

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Abstract class to create a generic map manager.
 */
public abstract class AbstractMapManager<L> implements GISMapManager {

    /**
     * Base map manager. L is the engine-specific map layer type, and gisLayerList maps each
     * GISFileLayer to the single map layer created for it.
     */
    protected AbstractGISFrame gisFrame;
    protected GISController gisController;
    protected BasicMapPanel mapPanel;
    protected final java.util.HashMap<GISFileLayer, L> gisLayerList = new java.util.HashMap<GISFileLayer, L>();


    public javax.swing.JPanel getMapPanel() {
        return mapPanel;
    }


    /**
     * Copies the frame and controller from another manager and always builds a fresh map panel.
     */
    public AbstractMapManager(AbstractMapManager manager) {
        gisController = manager.gisController;
        gisFrame = manager.gisFrame;
        //make sure we have a controller.
        assert (gisController != null);
        createMapPanel();
    }

    public AbstractMapManager(AbstractMapManager manager, boolean initializeMapPanel) {
        gisController = manager.gisController;
        gisFrame = manager.gisFrame;
        //make sure we have a controller.
        assert (gisController != null);
        if (initializeMapPanel) {
            createMapPanel();
        }
    }

    /**
     * Constructor.
     * @param gisFrame
     */
    public AbstractMapManager(AbstractGISFrame gisFrame, GISController gisController) {
        this.gisFrame = gisFrame;
        this.gisController = gisController;
        createMapPanel();
    }

    /**
     * Resets the map components.
     */
    protected abstract void resetComponents();

    /**
     * Creates a new map panel for future redering.
     */
    protected abstract void createMapPanel();

    /**
     * Adds the gisLayer to the layers known by the the MapPanel.
     * If the gisLayer was already added, it is removed and added again.
     * @param layer
     */
    public void addGISLayer(GISFileLayer layer) throws IllegalArgumentException {
        // Replace the layer if it was already added.
        if (gisLayerList.containsKey(layer)) {
            removeGISLayer(layer);
        }
        Object mapLayer = createGISLayer(layer);
        // When a layer cannot be created the call returns silently: nothing is recorded and
        // nothing is shown.
        if (mapLayer == null) {
            return;
        }
        // The layer is recorded before the engine-specific add, so that updateLayer and
        // showGISLayer can find its mapping.
        gisLayerList.put(layer, (L) mapLayer);
        assert (gisLayerList.containsKey(layer));
        addGISLayerImpl((L) mapLayer);

        updateLayer(layer);
        showGISLayer(layer);
    }

    /**
     * Creates the map layer for the given gisLayer, or null if none can be created.
     * @param gisLayer
     */
    protected abstract L createGISLayer(GISFileLayer gisLayer);

    /**
     * Removes the map layer from the MapPanel.
     */
    protected abstract void removeGISLayerImpl(L layer);

    /**
     * Adds the map layer to the MapPanel.
     * @param layer
     */
    protected abstract void addGISLayerImpl(L layer);

    /**
     * Removes a gisLayer from the MapPanel.
     */
    public void removeGISLayer(GISFileLayer layer) {
        // Unknown layers are ignored. Hiding happens before the engine-specific removal, and the
        // map entry is dropped last.
        Object mapLayer = gisLayerList.get(layer);
        if (mapLayer == null) {
            return;
        }
        hideGISLayer(layer);
        removeGISLayerImpl((L) mapLayer);
        gisLayerList.remove(layer);
    }

    @Override
    public java.util.Collection<GISFileLayer> getGISLayers() {
        // This is the live key set, not a copy, so removing layers while iterating over it would
        // fail; removeAllGISLayers copies it for that reason.
        return gisLayerList.keySet();
    }

    /**
     * Only return layers that are not hidden. This list can then be used to save off the
     * current layers.
     */
    public abstract java.util.Collection<GISFileLayer> getVisibleGISLayers();

    /**
     * Sets whether node labels will be displayed or turned off.
     * @param showLabels
     */
    public void setShowLabels(boolean showLabels) {
        gisController.setShowLabels(showLabels);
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
     * Saves the visible layers to an XML file.
     * @param fileName
     */
    public void saveLayersToFile(String fileName) throws IOException {
        try {
            FileWriter fileWriter = new FileWriter(fileName);
            DataWriter xmlWriter = new DataWriter();
            xmlWriter.setOutput(fileWriter);
            xmlWriter.startDocument();

            GISLayerHandler handler = new GISLayerHandler();
            handler.setLayers(getVisibleGISLayers());
            handler.writeXML(xmlWriter);
            xmlWriter.endDocument();
            fileWriter.flush();
            fileWriter.close();
        } catch (SAXException e) {
            System.err.println("Problem producing the XML file");
            e.printStackTrace();
        }
    }

    /**
     * Load Default GIS Layers.
     * @param fileName
     */
    public void loadDefaultLayers(String fileName) {
        // Any failure, whether a missing file, a parse error or a layer error, is swallowed.
        // Layers added before the failure stay on the map.
        try {
            // Create a new XMLReader from the factory.
            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            try {
                // External entities are turned off where the parser supports it, so the file
                // cannot pull in outside content.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // The parser does not support these features; parse with its defaults.
            }
            GISLayerHandler handler = new GISLayerHandler();
            xmlReader.setContentHandler(handler);
            // Parse the file
            xmlReader.parse(new InputSource(fileName));
            // Create Layers as specified by the GISLayerHandler
            for (GISFileLayer layer : handler.getLayers()) {
                gisFrame.addGISLayer(layer);
            }

        } catch (Exception e) {
            // Ignore the exception
        }
    }

    /**
     * Load the default layers from the default layers file.
     */
    public void loadDefaultLayers() {
        // Create Layers
        loadDefaultLayers(getDefaultLayersFile());
    }

    public String getDefaultLayersFile() {
        return GISConstants.DEFAULT_LAYERS_FILE;
    }

    public void resetMapToDefaultLayersMenu() {
        removeAllGISLayers();
        loadDefaultLayers();
    }

    /**
     * Lets the user choose one of the GIS Layers.
     */
    public GISFileLayer showChooseGISLayerDialog() {
        java.util.Collection<GISFileLayer> layers = getGISLayers();
        GISFileLayer[] layerArray = new GISFileLayer[layers.size()];
        layers.toArray(layerArray);
        return (GISFileLayer) JOptionPane.showInputDialog(gisFrame, "Choose a Layer to create as a Nodeset",
                "Choose Layer", JOptionPane.PLAIN_MESSAGE, null, layerArray, null);
    }

    /**
     * Uses the dialog's selection; if nothing is selected, addGISLayerAsNodeset asks the user to
     * pick a layer.
     */
    public void addAsNodesetMenu() {
        GISFileLayer gisFileLayer = gisFrame.getSelectedGISLayer();
        addGISLayerAsNodeset(gisFileLayer);
    }

    public void addAsRelationMenu() {
        gisFrame.showCreateGISRelationDialog();
    }

    public void removeSelectedLayerMenu() {
        //try to get the selected gisLayer.
        GISFileLayer layerToRemove = gisFrame.getSelectedGISLayer();
        if (layerToRemove == null) {
            layerToRemove = showChooseGISLayerDialog();
        }
        if (layerToRemove != null) {
            gisFrame.removeGISLayer(layerToRemove);
        }
    }

    public void removeAllGISLayers() {
        // Iterate over a copy, since removing a layer changes gisLayerList.
        for (GISFileLayer gisFileLayer : new java.util.ArrayList<GISFileLayer>(gisLayerList.keySet())) {
            gisFrame.removeGISLayer(gisFileLayer);
        }
    }

    /**
     * Adds a gisLayer as a nodeset of the current MetaNetwork, creating
     * a MetaNetwork first if none is loaded.
     */
    public void addGISLayerAsNodeset(GISFileLayer gisFileLayer) {
        // A null layer or a cancelled chooser ends the call silently.
        if(gisFileLayer == null)
            gisFileLayer = showChooseGISLayerDialog();
        if (gisFileLayer == null) {
            return;
        }

        //make sure a metaNetwork exists
        if (gisController.getMetaNetwork() == null) {
            String metaNetworkId = JOptionPane.showInputDialog(gisFrame, "No MetaNetwork has been loaded. " +
                    " Enter an ID to create a new MetaNetwork.", "Create a new MetaNetwork", JOptionPane.QUESTION_MESSAGE);
            // Cancel aborts. An empty ID is accepted as entered.
            if (metaNetworkId == null) {
                return;
            }
            MetaMatrix metaNetwork = new MetaMatrix(metaNetworkId);
            gisController.loadMetaMatrix(metaNetwork);
        }
        String nodesetId = JOptionPane.showInputDialog(gisFrame, "Enter an ID to create the new Nodeset.",
                "Create a new Nodeset", JOptionPane.QUESTION_MESSAGE);
        if (nodesetId == null) {
            return;
        }
        // A layer that is not in gisLayerList passes null to createNodesetFromGISLayer. A
        // duplicate nodeset ID is only logged, so the nodeset is not added.
        Nodeset addedNodeset = createNodesetFromGISLayer(gisLayerList.get(gisFileLayer), nodesetId);
        try {
            gisController.getMetaNetwork().addNodeset(addedNodeset);
        } catch (DuplicateNodesetException e) {
            e.printStackTrace();
        }
    }

    public void addLayerMenu() {
        //Choose the Layer type.
        GISFileLayer.GISLayerType layerType = gisFrame.showChooseGISLayerTypeDialog();
        if (layerType == null) {
            return;
        }

        //Get the file associated with the new Layer
        int fileOption = gisFrame.showOpenFileDialog(GeometryUtilities.getFileFilter(layerType.suffix), "Open a new GIS Layer File");
        if (fileOption != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Reads the selection from the shared chooser that showOpenFileDialog displayed.
        File layerFile = gisFrame.getController().getOraFileChooser().getSelectedFile();

        //Create the Layer
        GISFileLayer gisLayer = new GISFileLayer(layerType, layerFile.getAbsolutePath());
        gisFrame.addGISLayer(gisLayer);
    }

    public abstract Nodeset createNodesetFromGISLayer(L gisLayer, String id);

    /**
     * Overwrites the default layers file with the currently visible layers only.
     */
    public void setAsDefaultMapMenu() {
        try {
            saveLayersToFile(getDefaultLayersFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public abstract java.util.Map<String, String> getMapManagerOptions();

    /**
     * Sets the Menu Options that user is able to control.
     */
    public void setupMenuOptions() {
    }

    /**
     * Both menu actions need the frame's layer manager dialog to exist.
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
