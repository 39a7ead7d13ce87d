/*
 * GIS frame that can swap its map view between a 2D Openmap manager and a 3D WorldWind manager at
 * run time. Two check-box items under Options act as a pair: choosing one builds the matching
 * manager and passes it to resetMapManager. That method takes down the old manager's component,
 * rebuilds the "3D Options" menu from the new manager's options, and replaces the layer manager
 * dialog. Finally it reloads the default layers.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.MenuBuilder;
import edu.cmu.casos.gis.dialogs.LayerManagerDialog;
import edu.cmu.casos.gis.openmap.OpenmapMapManager;
import edu.cmu.casos.gis.wwj.WWJMapManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * Configurable version of the GIS Frame.  Allows users to switch between the 2D (Openmap)
 * and 3D (NASA WorldWind) map views.
 */
public class ConfigurableGISFrame extends AbstractGISFrame {

	// Menu items
	JCheckBoxMenuItem wwjMenu;
	JCheckBoxMenuItem openmapMenu;
	JMenu wwjOptions = null;

	protected ConfigurableGISFrame(GISController controller) {
		this(controller, true);
	}

	protected ConfigurableGISFrame(OraController oraController, GISController controller) {
		this(oraController, controller, true);
	}

	public ConfigurableGISFrame(GISController controller, boolean show){
		super(controller, show);
		addConfigurationMenuItems();
	}

	public ConfigurableGISFrame(OraController oraController, GISController controller, boolean show){
		super(oraController, controller, show);
		addConfigurationMenuItems();
	}

	/**
	 * Picks the manager type from the controller's current mode; any mode other than OPENMAP or
	 * WORLDWIND falls back to a WorldWind manager.
	 */
	@Override
	public AbstractMapManager createMapManager() {
		assert gisController != null;
		GISController.GISMode mode = gisController.CurrentMode();
		if (mode == GISController.GISMode.OPENMAP)
			return createOpenmapMapManager();
		else if (mode == GISController.GISMode.WORLDWIND)
			return createWWJMapManager();
		System.out.println("Invalid GISMode, createing WWJMap Manager mode=" + gisController.CurrentMode().toString());
		return createWWJMapManager();
	}

	public void addConfigurationMenuItems() {
		JMenu options = (JMenu)this.menuManager.getMenuItem("Options");

		openmapMenu  = new JCheckBoxMenuItem("Use 2D Visualization (Openmap)", gisController.CurrentMode() == GISController.GISMode.OPENMAP);
		wwjMenu = new JCheckBoxMenuItem("Use 3D Visualization (NASA WorldWind)", gisController.CurrentMode() == GISController.GISMode.WORLDWIND);

		// Clicking the already selected item clears it, so the listener re-selects it and returns
		// without rebuilding the map; only a real switch creates a new manager and clears the
		// other box.
		this.wwjMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!wwjMenu.isSelected()) {
					System.out.println("WWJ was selected");
					wwjMenu.setSelected(true);
					return;
				}
				resetMapManager(createWWJMapManager());
				openmapMenu.setSelected(false);
			}
		});

		this.openmapMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!openmapMenu.isSelected()) {
					System.out.println("Openmap was selected");
					openmapMenu.setSelected(true);
					return;
				}
				resetMapManager(createOpenmapMapManager());
				wwjMenu.setSelected(false);

			}
		});
		options.add(openmapMenu);
		options.add(wwjMenu);
	}

	/**
	 * Handles changing the current map manager.  First, resets the current map manager and resets
	 * relevant menu items.  Then sets the new map manager and resets menu items.  Next, re-adds
	 * the map component.
	 *
	 * @param mapManager The map manager to change to.
	 */
	public void resetMapManager(AbstractMapManager mapManager) {
		// The old component must come out of the content pane before the new one is added, or both
		// would sit in the frame.
		if (this.mapManager != null) {
			// Remove old stuff here
			this.contentPane.remove(this.mapManager.getMapComponent());
			this.mapManager.resetComponents();

			this.mapManager = null;
		}
		this.mapManager = mapManager;
		Set<Map.Entry<String, String>> items = this.mapManager.getMapManagerOptions().entrySet();
		// The options menu is created and registered only once and reused later; it is put back at
		// menu-bar index 4 whenever an earlier switch removed it.
		if (items.size() > 0) {
			if (wwjOptions != null) {
				this.wwjOptions.removeAll();
				if (this.wwjOptions.getParent() == null)
					this.getMenuManager().getMenuBar().add(this.wwjOptions, 4);
			} else {
				this.wwjOptions = new JMenu("3D Options");
				this.getMenuManager().getMenuBar().add(this.wwjOptions, 4);
				this.getMenuManager().getMenuBar().registerMenu(this.wwjOptions, "wwjOptions");
			}
			for (Map.Entry<String, String> item : items) {
				String menuItem = item.getKey();
				String title = item.getValue();
				// Each option's key is the action name and its value the shown title, with the map
				// manager as the action target.
				MenuBuilder.processMenuItem(this.wwjOptions, this.mapManager, this.getMenuManager().getMenuBar(), title, menuItem, "true", null, "true", null, null);
			}
			this.mapManager.setupMenuOptions();
		}
		else {
			if (this.wwjOptions != null) {
				this.wwjOptions.removeAll();
				this.getMenuManager().getMenuBar().remove(this.wwjOptions);
			}
		}
		this.addMapComponent(this.mapManager.getMapComponent());
		this.layerManagerDialog.removeToggleControls();

		this.layerManagerDialog.setVisible(false);
		this.layerManagerDialog.dispose();

		// A new dialog is built because the old one was bound to the previous map manager.
		this.layerManagerDialog = new LayerManagerDialog(this, this.mapManager);
		layerManagerDialog.addToggleAction(this.menuManager.getMenuCheckBox("layerManager"));

		// Loading the default layers here is what fills the newly shown map.
		this.mapManager.loadDefaultLayers();
	}

	@Override
	public void setupMapPanel(int width, int height) {
		// Do nothing for now
	}

	/**
	 * With no current manager the frame and controller are passed directly; otherwise the current
	 * manager is passed so the new one is built from it.
	 */
	public AbstractMapManager createWWJMapManager() {
		if (this.mapManager == null)
			return new WWJMapManager(this, gisController);
		else
			return new WWJMapManager(this.mapManager);
	}

	public AbstractMapManager createWWJMapManager(boolean createPanel) {
		if (this.mapManager == null)
			return new WWJMapManager(this, gisController, createPanel);
		else
			return new WWJMapManager(this.mapManager, createPanel);
	}

	public AbstractMapManager createOpenmapMapManager() {
		if (this.mapManager == null)
			return new OpenmapMapManager(this, gisController);
		else
			return new OpenmapMapManager(this.mapManager);
	}
}
