/*
 * Lets the user switch the GIS map among the JMap, OpenMap and WorldWind back ends at run time.
 * Construction fills the preloaded-shapefile submenu and adds one check item per back end to the
 * Options menu. createMapManager picks a back end from the controller's current mode. Choosing a
 * check item builds a new manager and hands it to resetMapManager, which swaps the map component,
 * rebuilds or drops the Map Options menu, recreates the layer dialog and reloads the default
 * layers. The check items are kept in fields so each listener can uncheck the others.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.gis.dialogs.LayerManagerDialog;
import edu.cmu.casos.gis.jmap.JMapMapManager;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gis.openmap.OpenmapMapManager;
import edu.cmu.casos.gis.wwj.WWJMapManager;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.MenuBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ConfigurableGISFrame extends AbstractGISFrame {

    /**
     * These are held so each back-end listener can clear the other two boxes. wwjOptions is the
     * Map Options menu; it is built on the first resetMapManager call that has options and is
     * reused afterwards.
     */
    private JCheckBoxMenuItem wwjMenu, openmapMenu, jmapMenu;
	private JMenu wwjOptions;

    /**
     * Both constructor paths build the menus after the super constructor, which must have created
     * menuManager.
     */
    protected ConfigurableGISFrame(GISController controller) {
        this(controller, true);
    }

    protected ConfigurableGISFrame(OraController oraController, GISController gisController) {
        this(oraController, gisController, true);
    }

    public ConfigurableGISFrame(GISController controller, boolean createComponents) {
		super(controller, createComponents);
		addPreloadedMenuItems();
		addConfigurationMenuItems();
	}

    public ConfigurableGISFrame(OraController oraController, GISController gisController, boolean createComponents) {
        super(oraController, gisController, createComponents);
        addPreloadedMenuItems();
        addConfigurationMenuItems();
    }

	public void dispose() {
		super.dispose();
        wwjMenu = null;
        openmapMenu = null;
		wwjOptions = null;
	}
	public AbstractMapManager createMapManager() {
		// Any other mode falls back to WorldWind.
		switch(gisController.CurrentMode()) {
		case OPENMAP: return createOpenmapMapManager();
		case JMAP: return createJMapMapManager();
		case WORLDWIND: return createWWJMapManager();
		default:
			return createWWJMapManager();
		}
	}
	/**
	 * Only the first submenu titled "Add Preloaded Shapefile..." (case ignored) is filled; if the
	 * "Shapefiles" menu is missing, the cast result is null and this throws.
	 */
	public void addPreloadedMenuItems() {
        JMenu menu = (JMenu) this.menuManager.getMenuItem("Shapefiles");
        for (int j = 0; j < menu.getItemCount(); j++) {

            JMenuItem item = menu.getItem(j);
            if (item instanceof JMenu) {
                JMenu mnuItem = (JMenu) item;
                if (mnuItem.getText().equalsIgnoreCase("Add Preloaded Shapefile...")) {
                    populateShapefileMenu(mnuItem);
                    break;
                }
            }
        }
    }
	private void populateShapefileMenu(JMenu mnuItem) {
        // One item is made per Shapefile constant, in enum order. Each click builds a new ESRI
        // shapefile layer from that constant's location and adds it through the frame.
        for (final GISConstants.Shapefile shapefile : GISConstants.Shapefile.values()) {
            JMenuItem item = new JMenuItem(shapefile.getName());
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    GISFileLayer l = new GISFileLayer(GISFileLayer.GISLayerType.ESRI_SHAPEFILE, shapefile.getLocation());
                    addGISLayer(l);
                }
            });
            mnuItem.add(item);
        }
    }
	public void addConfigurationMenuItems() {
		// The Options menu must already exist in menuManager; if it is missing, options is null
		// and the first add call throws.
		JMenu options = (JMenu) this.menuManager.getMenuItem("Options");
		
		// The initial checks come from CurrentMode, which setupGISFrame sets before building the
		// frame. In DEFAULT mode none of the three starts checked.
		jmapMenu = new JCheckBoxMenuItem("Use 2D Visualization (JMap)", gisController.CurrentMode() == GISController.GISMode.JMAP);
		openmapMenu = new JCheckBoxMenuItem("Use 2D Visualization (Openmap)", gisController.CurrentMode() == GISController.GISMode.OPENMAP);
		wwjMenu = new JCheckBoxMenuItem("Use 3D Visualization (NASA WorldWind)", gisController.CurrentMode() == GISController.GISMode.WORLDWIND);
		
		// Choosing the checked item again re-checks it, so exactly one back end always stays
		// selected.
		wwjMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!wwjMenu.isSelected()) {
					wwjMenu.setSelected(true);
					return;
				}
				// The swap runs first, and only then are the other two boxes cleared; the clicked
				// box is already checked by Swing.
				resetMapManager(createWWJMapManager());
				openmapMenu.setSelected(false);
				jmapMenu.setSelected(false);
			}
		});
		jmapMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!jmapMenu.isSelected()) {
					jmapMenu.setSelected(true);
					return;
				}
				resetMapManager(createJMapMapManager());
				openmapMenu.setSelected(false);
				wwjMenu.setSelected(false);
			}
		});
		openmapMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!openmapMenu.isSelected()) {
					openmapMenu.setSelected(true);
					return;
				}
				resetMapManager(createOpenmapMapManager());
				wwjMenu.setSelected(false);
				jmapMenu.setSelected(false);
			}
		});
		// The order of these calls sets the menu order: JMap, Openmap, then WorldWind.
		options.add(jmapMenu);
		options.add(openmapMenu);
		options.add(wwjMenu);
	}
	/**
	 * Swaps the back end: the old component comes off, options menu is rebuilt or removed, the
	 * layer dialog is recreated for the new manager, and default layers reload.
	 */
	public void resetMapManager(AbstractMapManager mapManager) {
		// This is null only before any manager has been installed. The old manager's component is
		// taken off before the field is replaced.
		if (this.mapManager != null)
            contentPane.remove(this.mapManager.getMapComponent());
		this.mapManager = mapManager;

		Set<Map.Entry<String, String>> set = mapManager.getMapManagerOptions().entrySet();
		if (set.size() > 0) {
			if (wwjOptions == null) {
				wwjOptions = new JMenu("Map Options");
				// Inserted at menu-bar position 4 and registered so later calls reuse it.
				getMenuManager().getMenuBar().add(wwjOptions, 4);
				getMenuManager().getMenuBar().registerMenu(wwjOptions, "wwjOptions");
			}
			else {
				// A reused menu is emptied first, and it is put back at position 4 if an earlier
				// swap with no options took it off the menu bar.
				wwjOptions.removeAll();
				if (wwjOptions.getParent() == null)
					getMenuManager().getMenuBar().add(wwjOptions, 4);
			}

			for (Map.Entry<String, String> entry : set) {
				String actionId = entry.getKey(), title = entry.getValue();
				// Options are enabled only for WWJMapManager.
				MenuBuilder.processMenuItem(wwjOptions, this.mapManager, getMenuManager().getMenuBar(), 
						actionId, title, title, "true", null, String.valueOf(mapManager instanceof WWJMapManager)
						.toLowerCase(), null, null);
			}
			
			// This runs after the items exist so the manager can adjust them; the base
			// implementation does nothing.
			this.mapManager.setupMenuOptions();
			
		} else
			if (wwjOptions != null) {
				wwjOptions.removeAll();
				getMenuManager().getMenuBar().remove(wwjOptions);
			}

		addMapComponent(this.mapManager.getMapComponent());
		// The dialog is rebuilt only if one already exists. The new one is bound to the new
		// manager and wired again to the layerManager check box.
		if (layerManagerDialog != null) {
            layerManagerDialog.dispose();
			layerManagerDialog = new LayerManagerDialog(this, this.mapManager);
            layerManagerDialog.addToggleAction(menuManager.getMenuCheckBox("layerManager"));
		}
		// This is the last step: default layers go through the frame's addGISLayer, so they land
		// in the newly installed manager.
		this.mapManager.loadDefaultLayers();
	}

    public void setupMapPanel(int width, int height) {
        // not needed at this point.
    }

    /**
     * The first manager is built from this frame; later ones copy the controller and frame from
     * the current manager.
     */
    public AbstractMapManager createWWJMapManager() {
		if (this.mapManager == null) return new WWJMapManager(this, gisController);
		return new WWJMapManager(mapManager);
	}
	/**
	 * This makes the same choice as above but passes createPanel on; switchToCartesianCoordinates
	 * calls it with true.
	 */
	public AbstractMapManager createWWJMapManager(boolean createPanel) {
		if (this.mapManager == null) return new WWJMapManager(this, gisController, createPanel);
		return new WWJMapManager(mapManager, createPanel);
	}
	public AbstractMapManager createOpenmapMapManager() {
		if (this.mapManager == null) return new OpenmapMapManager(this, gisController);
		return new OpenmapMapManager(mapManager);
	}

	public AbstractMapManager createJMapMapManager() {
		if (this.mapManager == null) return new JMapMapManager(this, gisController);
		return new JMapMapManager(mapManager);
	}
}
