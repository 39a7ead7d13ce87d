package edu.cmu.casos.gis;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.MenuBuilder;
import edu.cmu.casos.gis.dialogs.LayerManagerDialog;
import edu.cmu.casos.gis.openmap.OpenmapMapManager;
import edu.cmu.casos.gis.wwj.WWJMapManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * Extends the base GISFrame with the ability to set up specific map managers and provide menu options
 * relevant to that map manager.  This may be useful when working with map managers in which we want to set
 * up custom menu interfaces.
 *
 */
public class ConfigurableGISFrame extends AbstractGISFrame
{


	JCheckBoxMenuItem wwjMenu;
	JCheckBoxMenuItem openmapMenu;

	JMenu wwjOptions = null;

	protected ConfigurableGISFrame (GISController controller) {
		this(controller, true);
	}

	protected ConfigurableGISFrame (OraController oraController, GISController controller){
		this(oraController, controller, true);
	}


	public ConfigurableGISFrame (GISController controller, boolean addMenus) {
		super(controller, addMenus);
		addConfigurationMenuItems();
	}

	public ConfigurableGISFrame (OraController oraController, GISController controller, boolean addMenus) {
		super(oraController, controller, addMenus);
		addConfigurationMenuItems();
	}

	@Override
	public AbstractMapManager createMapManager ()
	{
		assert gisController != null;


		// Openmap is chosen only for the OPENMAP mode; WORLDWIND and any other mode, including a
		// null mode, fall through to a WorldWind manager.
		if(gisController.CurrentMode() == GISController.GISMode.OPENMAP) {
			return createOpenmapMapManager();
		} else if(gisController.CurrentMode() == GISController.GISMode.WORLDWIND) {
			return createWWJMapManager(); 
		} else {
			return createWWJMapManager();
		}

	}

	/**
	 * Adds menu items necessary to configure the GIS interface
	 */
	public void addConfigurationMenuItems ()
	{
		// Assumes the menu manager already has an "Options" menu that is a JMenu; otherwise this
		// cast or the later add fails during construction.
		JMenu menuItem = (JMenu) menuManager.getMenuItem("Options");
		// Each check box starts selected only if the current mode matches it, so with any other
		// mode neither box is ticked until the user picks one.
		openmapMenu = new JCheckBoxMenuItem("Use 2D Visualization (Openmap)", (gisController.CurrentMode() == GISController.GISMode.OPENMAP));
		wwjMenu = new JCheckBoxMenuItem("Use 3D Visualization (NASA WorldWind)", (gisController.CurrentMode() == GISController.GISMode.WORLDWIND));

		// The two listeners keep the boxes mutually exclusive: picking one builds a new manager
		// and clears the other, and unticking the active one re-ticks it so a map type always
		// stays chosen.
		wwjMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// if selecting menu, make the map a WorldWind map
				if (wwjMenu.isSelected()) {
					// Called while the old manager is still set, so createWWJMapManager builds
					// from the existing manager instead of from the frame and controller.
					resetMapManager(createWWJMapManager());

					// deselect the Openmap option
					openmapMenu.setSelected(false);
				} else {
					// if we're trying to deselect the menu, then select it - one is always possible
					wwjMenu.setSelected(true);
				}

			}
		});

		openmapMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// if selecting menu, make the map an Openmap map
				if (openmapMenu.isSelected()) {
					resetMapManager(createOpenmapMapManager());

					// deselect the WWJ option
					wwjMenu.setSelected(false);
				} else {
					// if we're trying to deselect the menu, then select it - one is always possible
					openmapMenu.setSelected(true);
				}

			}
		});

		menuItem.add(openmapMenu);
		menuItem.add(wwjMenu);
		
	}

	/**
	 * Sets up new map componenets based on a new map manager, useful when changing map managers
	 *
	 * @param mapManager - The new map manager.
	 */
	public void resetMapManager (AbstractMapManager mapManager)
	{
		// remove the existing map parts
		if (this.mapManager != null) {
			// The old component must leave the content pane before its parts are reset, or the
			// stale map would stay on screen beside the new one.
			contentPane.remove(this.mapManager.getMapComponent());
			this.mapManager.resetComponents();
			this.mapManager = null;
		}
		
		// add the new map parts
		
		this.mapManager = mapManager;

		// if there are map options to set up, set them up
		Set set = this.mapManager.getMapManagerOptions().entrySet();
		// The "3D Options" menu is created once and reused; a manager with no options leaves it
		// removed from the bar, but the field keeps it for reuse next time.
		if (set.size() > 0) {
			
			if (wwjOptions != null) {
				wwjOptions.removeAll();
				if (wwjOptions.getParent() == null)
					getMenuManager().getMenuBar().add(wwjOptions, 4);
			} else {
				wwjOptions = new JMenu("3D Options");

				// Inserted at index 4 of the menu bar, so the bar must already hold at least four
				// menus or this add throws.
				getMenuManager().getMenuBar().add(wwjOptions, 4);
				getMenuManager().getMenuBar().registerMenu(wwjOptions, "wwjOptions");
			}

			// Each option entry maps a menu label (key) to an action name (value); both must be
			// Strings or the casts throw.
			for (Iterator i = set.iterator(); i.hasNext();) {
				Map.Entry me = (Map.Entry) i.next();
				String name = (String) me.getKey();
				String action = (String) me.getValue();

				MenuBuilder.processMenuItem(wwjOptions, this.mapManager, getMenuManager().getMenuBar(), action, name, "true", null, "true", null, null);
			}

			// Runs after all option items are built, so the manager can configure the items it
			// just received.
			this.mapManager.setupMenuOptions();

		} else {

			// if we have old options that haven't been replaced, remove them
			if (wwjOptions != null) {
				// The menu is emptied and removed from the bar but stays registered under
				// "wwjOptions".
				wwjOptions.removeAll();  // see if we need to unregister the menu

				// remove the menu from the menu bar
				getMenuManager().getMenuBar().remove(wwjOptions);

			}
		}

		addMapComponent(this.mapManager.getMapComponent());
		// TODO - Delete any extra controls. 
		layerManagerDialog.removeToggleControls();
		layerManagerDialog.setVisible(false);
		layerManagerDialog.dispose();
		layerManagerDialog = new LayerManagerDialog(this, this.mapManager);
		// The new dialog must be hooked to the "layerManager" check box again, since the old
		// dialog's toggle controls were removed.
		layerManagerDialog.addToggleAction(menuManager.getMenuCheckBox("layerManager"));

		// Default layers load last, once the component and layer dialog for this manager are in
		// place.
		this.mapManager.loadDefaultLayers();
	}

	// unused
	@Override
	public void setupMapPanel (int width, int height)
	{
		
	}

	/**
	 * Creates a map manager based upon WorldWind
	 *
	 * @return AbstractMapManager
	 */
	public AbstractMapManager createWWJMapManager ()
	{
		// With no current manager the map is built from the frame and controller; otherwise it is
		// built from the existing manager.
		if (mapManager == null) {
			return new WWJMapManager(this, gisController);
		} else {
			return new WWJMapManager(mapManager);
		}
	}

	/**
	 * Same as createWWJMapManager(), but passes whether the default frame size should be applied.
	 */
	public AbstractMapManager createWWJMapManager(boolean setDefaultFrameSize) {
		
		if (mapManager == null) {
			return new WWJMapManager(this, gisController, setDefaultFrameSize);
		} else {
			return new WWJMapManager(mapManager, setDefaultFrameSize);
		}
	}

	/**
	 * Creates a map manager based upon Openmap
	 *
	 * @return AbstractMapManager
	 */
	public AbstractMapManager createOpenmapMapManager ()
	{
		if (mapManager == null) {
			return new OpenmapMapManager(this, gisController);
		} else {
			return new OpenmapMapManager(mapManager);
		}
	}
}
