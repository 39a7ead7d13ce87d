package edu.cmu.casos.gis;

import edu.cmu.casos.gis.dialogs.ConfigureLocationsDialog;
import edu.cmu.casos.gis.dialogs.GISDialogs;
import edu.cmu.casos.gis.util.GISConfiguration;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.gui.controls.date.DateTimeSelector;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Here we provide methods to create some sort of GIS visualizer. The GIS
 * visualization is created for a given mode; a mode of
 * {@link GISController.GISMode#DEFAULT} is replaced by
 * {@link GISController#DefaultMode()}.
 * 
 * @see GISController.GISMode
 */
public class OraGIS {
	/**
	 * "Low level" starting parameters for the empty map visualizer. A value
	 * of -777 means the parameter is not set.
	 */
	private static double startingLatitude = -777;
	/**
	 * The -777 sentinel is compared exactly, so a real coordinate of -777 would read as unset.
	 */
	private static double startingLongitude = -777;
	private static double startingZoom = -777;

	/**
	 * Use heavyweight popup menus and tooltips
	 */
	static {
		// Heavyweight popups are needed so menus and tooltips draw above native map components
		// instead of behind them; set once when the class loads.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
	}

	/**
	 * Here we create a GIS visualizer for an existing meta-network with some
	 * custom configuration parameters.
	 */
	public static GISController createGISVisualizer(MetaMatrix mm,
			GISConfiguration configuration, final OraController ora,
			boolean doActivate, GISController.GISMode mode) {
		// DEFAULT is resolved before any dispatch, so the overloads called below always get a
		// concrete mode.
		if (mode == GISController.GISMode.DEFAULT) {
			mode = GISController.DefaultMode();
		}
		// if no meta matrix is specified, just display the map
		if (mm == null) {
			return createGISVisualizer(ora, doActivate, mode);
		}

		GISConfiguration gisConfig = configuration;
		final MetaMatrix metaMatrix = mm;
		final OraController oraController = ora;

		GISController controller = null;
		// Failure to build the controller returns null; failures during frame setup or loading are
		// only printed, and the half-built controller is still returned.
		try {
			controller = new GISController(oraController);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// set up the frame and load the meta-network
		try {
			controller.setupGISFrame(doActivate, mode);

			// makes a reverse link from the location/configuration back to the
			// gis controller
			if (controller != null && gisConfig != null) {
				gisConfig.setGISController(controller);
			}

			// The third argument is the opposite of doActivate.
			controller.loadMetaMatrix(metaMatrix, gisConfig,
					!(doActivate));

			controller.getFrame().setVisible(doActivate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return controller;
	}

	/**
	 * Here we create an OraGIS visualizer from the specified DynamicMetaNetwork
	 * and OraController
	 */
	public static GISController createGISVisualizer(DynamicMetaNetwork dmn,
			OraController ora, boolean doActivate, GISController.GISMode mode) {
		if (mode == GISController.GISMode.DEFAULT) {
			mode = GISController.DefaultMode();
		}
		String viewStatic = "View Static Networks";
		String viewDynamic = "View Trails Across All Times";
		String cancel = "Cancel";
		String[] options = new String[] { viewStatic, viewDynamic, cancel };
		String selection = (String) JOptionPane.showInputDialog(ora
				.getOraFrame(),
				"Would you like to view a single snapshot of this DynamicMetaNetwork \n"
						+ "or would you like to view a TrailSet representing "
						+ "changes over time?", "Choose an Option",
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

		// Reference comparison works because the dialog returns one of the option strings passed
		// in; closing the dialog returns null and falls into the cancel branch.
		if (selection == viewStatic) {
			MetaMatrix mm = null;
			// Loops until a date maps to a meta-network; cancelling the date selector leaves the
			// loop and returns null.
			while (mm == null) {
				Date date = DateTimeSelector.showDateTimeSelector(null);
				if (date == null) {
					return null;
				}
				mm = dmn.getOrCreateMetaMatrix(date);
				if (mm == null) {
					JOptionPane.showMessageDialog(ora.getOraFrame(),
							"You must choose a date that is valid for the "
									+ "selected DynamicMetaNetwork");
				}
			}
			return createGISVisualizer(mm, ora, doActivate, mode);
		} else if (selection == viewDynamic) {
			Graph selectedGraph = null;
			selectedGraph = GISDialogs.showChooseNetworkDialog(ora
					.getOraFrame(), dmn);
			if (selectedGraph == null) {
				return null;
			}
			TrailSet ts = new TrailSet(dmn, new GraphInfo(selectedGraph));
			return createGISVisualizer(ts, ora, doActivate, mode);
		} else {
			// CANCEL was pressed.
			return null;
		}
	}

	/**
	 * Here we create an OraGIS visualizer from the specified TrailSet and
	 * OraController
	 */
	public static GISController createGISVisualizer(final TrailSet trailset,
			final OraController ora, final boolean doActivate,
			GISController.GISMode mode) {
		if (mode == GISController.GISMode.DEFAULT) {
			mode = GISController.DefaultMode();
		}
		final GISController.GISMode fmode = mode;

		if (trailset == null) {
			return createGISVisualizer(ora, doActivate, mode);
		}

		// The trail set is turned into a meta-network only to check for location nodes; the trail
		// set itself is what gets visualised.
		MetaMatrix mm = TrailSetToGraph.toMetaMatrix(trailset, true);
		if (!isGISMetaMatrix(mm)) {
			// This controller is created only to hand to the configuration dialog; the caller gets
			// null and the real visualizer comes later from the dialog callback.
			GISController controller = new GISController(ora);
			JOptionPane
					.showMessageDialog(
							ora.getOraFrame(),
							"No location information information was detected. \n If the "
									+ "visualized meta-network does have any location indication \n you "
									+ "will need to specify it using the \"Configure Meta-Network Locations\" \n "
									+ "tool in the Tools menu.", "Alert",
							JOptionPane.INFORMATION_MESSAGE);

			ConfigureLocationsDialog dialog = new ConfigureLocationsDialog(ora
					.getOraFrame(), ora.getPreferencesModel(), mm, controller,
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							ConfigureLocationsDialog dialog = (ConfigureLocationsDialog) e
									.getSource();
							GISConfiguration configuration = dialog
									.getGisConfiguration();
							// A null configuration means the dialog was closed without choosing
							// one, so no visualizer is created.
							if (configuration != null) {
								// show the new visualizer
								createGISVisualizer(trailset, configuration,
										ora, doActivate, fmode);
							}
						}
					});
			dialog.setVisible(true);

			return null;
		} else {
			return createGISVisualizer(trailset, GISConfiguration
					.getDefaultConfiguration(), ora, doActivate, mode);
		}
	}

	/**
	 * Here we actually do the work of creating the TrailSet timeline
	 */
	public static GISController createGISVisualizer(
			final TrailSet trailset, GISConfiguration configuration,
			final OraController ora, final boolean doActivate,
			GISController.GISMode mode) {
		if (mode == GISController.GISMode.DEFAULT) {
			mode = GISController.DefaultMode();
		}

		if (trailset == null) {
			return createGISVisualizer(ora, doActivate, mode);
		}

		GISConfiguration gisConfiguration = configuration;

		GISController controller = new GISController(ora);

		controller.setupGISFrame(doActivate, mode);

		controller.loadTrailSet(trailset);
		controller.getLocationNetwork().reconfigure(gisConfiguration);

		try {
			controller.getFrame().setVisible(doActivate);
			// Unlike the meta-network path, the layer manager dialog is toggled to match the
			// frame's visibility.
			controller.getFrame().layerManagerDialog.toggle(doActivate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return controller;
	}

	/**
	 * Here we create a GIS visualizer that displays the MetaMatrix
	 */
	public static GISController createGISVisualizer(
			final MetaMatrix mm, final OraController ora,
			final boolean doActivate, GISController.GISMode mode) {

		if (mode == GISController.GISMode.DEFAULT) {
			mode = GISController.DefaultMode();
		}

		final GISController.GISMode fmode = mode;

		if (mm == null) {
			return createGISVisualizer(ora, doActivate, mode);
		}

		ArrayList nodes = findLocationNodes(mm);
		// without location nodes and without activating the visualizer there
		// is nothing to show, so no GISController is created
		if (nodes.isEmpty() && !doActivate) {
			return null;
		}

		// Without location nodes, tell the user and let the locations be
		// configured; the visualizer is created once a configuration is chosen
		if (nodes.size() <= 0) {
			GISController controller = new GISController(ora);
			JOptionPane
					.showMessageDialog(
							ora.getOraFrame(),
							"No location information information was detected. \n If the "
									+ "visualized meta-network does have any location indication \n you "
									+ "will need to specify it using the \"Configure Meta-Network Locations\" \n "
									+ "tool in the Tools menu.", "Alert",
							JOptionPane.INFORMATION_MESSAGE);

			ConfigureLocationsDialog dialog = new ConfigureLocationsDialog(ora
					.getOraFrame(), ora.getPreferencesModel(), mm, controller,
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							ConfigureLocationsDialog dialog = (ConfigureLocationsDialog) e
									.getSource();
							GISConfiguration configuration = dialog
									.getGisConfiguration();
							if (configuration != null) {
								// show the new visualizer
								createGISVisualizer(mm, configuration, ora,
										doActivate, fmode);
							}
						}
					});
			dialog.setVisible(true);

			// Null here does not mean failure: the visualizer is built asynchronously when the
			// user confirms the dialog.
			return null;
		} else {
			// With location nodes present, an open configuration is built straight from the
			// meta-network and no dialog is shown.
			return createGISVisualizer(mm,
					GISConfiguration.createOpenConfiguration(mm), ora,
					doActivate, mode);
		}
	}

	/**
	 * Here we create an empty map GIS visualizer
	 */
	public static GISController createGISVisualizer(OraController ora,
			boolean doActivate, GISController.GISMode mode) {

		if (mode == GISController.GISMode.DEFAULT) {
			mode = GISController.DefaultMode();
		}

		final OraController oraController = ora;
		// A null OraController is accepted here and gives a null frame.
		final Object oraFrame = (oraController != null ? oraController
				.getOraFrame() : null);

		GISController controller = new GISController(ora);
		// Latitude and longitude are applied only as a pair; zoom can be set on its own.
		if ((startingLatitude != -777) && (startingLongitude != -777)) {
			controller.setStartingLatitude(startingLatitude);
			controller.setStartingLongitude(startingLongitude);
		}
		if (startingZoom != -777) {
			controller.setStartingZoom(startingZoom);
		}

		controller.setupGISFrame(doActivate, mode);

		try {
			controller.getFrame().setVisible(doActivate);
			controller.getFrame().layerManagerDialog.toggle(doActivate);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return controller;
	}

	/**
	 * This runs over the meta-network, looking for Location nodes
	 * 
	 * @param mm
	 *            the meta-matrix to search
	 * @return The list of location nodes, if available, otherwise an empty set
	 */
	public static ArrayList<OrgNode> findLocationNodes(MetaMatrix mm) {
		return GeometryUtilities.getMetaMatrixLocationNodes(mm);
	}

	/**
	 * @return Return true if the provided MetaMatrix has a location node
	 *         present.
	 */
	public static boolean isGISMetaMatrix(MetaMatrix mm) {
		return (GeometryUtilities.hasMetaMatrixLocationNode(mm));
	}

	public static void main(final String[] args) {

		try {
			// The GUI is built on the event dispatch thread, and main blocks until that finishes.
			SwingUtilities.invokeAndWait(new Runnable() {

				public void run() {
					try {
						String mmFile = new String();
						String mode = new String();
						// Arguments are read as key/value pairs, so a key with no value is
						// reported and skipped.
						for (int i = 0; i < args.length; i += 2) {
							String key = args[i];

							if (args.length <= i + 1) {
								System.out
										.println("Invalid number of arguments, no value following: "
												+ args[i]);
								continue;
							}
							if (key.equalsIgnoreCase("-m")) {
								mmFile = args[i + 1];
							} else if (key.equalsIgnoreCase("-t")) {
								mode = args[i + 1];
							} else if (key.equalsIgnoreCase("--latitude") ) {
								// A non-numeric value throws NumberFormatException, which aborts
								// the whole startup in the catch below.
								startingLatitude = Double.parseDouble(args[i+1]);
							} else if (key.equalsIgnoreCase("--longitude") ) {
								startingLongitude = Double.parseDouble(args[i+1]);
							} else if (key.equalsIgnoreCase("--zoom") ) {
								startingZoom = Double.parseDouble(args[i+1]);
							} else {
								System.out
										.println("Unrecognized input parameter: "
												+ args[i]);
								continue;
							}
						}

						System.out.println("Starting main");

						MetaMatrix metaMatrix = null;

						// Without -m, an empty map opens.
						if (!mmFile.isEmpty()) {
							metaMatrix = MetaMatrixFactory.readFile(mmFile);
						}

						OraController oraController = new OraController(
								".OraPreferences");
						GISController.GISMode m = GISController.GISMode.DEFAULT;
						// Any -t value other than these two keeps DEFAULT, which is then resolved
						// to GISController's default mode.
						if (mode.equalsIgnoreCase("world_wind")) {
							m = GISController.GISMode.WORLDWIND;
						} else if (mode.equalsIgnoreCase("open_map")) {
							m = GISController.GISMode.OPENMAP;
						}
						GISController controller = createGISVisualizer(
								oraController, true, m);
						if (metaMatrix != null) {
							// The network is loaded after the frame is shown, bypassing the
							// location check.
							controller.loadMetaMatrix(metaMatrix);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		} catch (InterruptedException ea) {
			ea.printStackTrace();
		} catch (InvocationTargetException eb) {
			eb.printStackTrace();
		}
	}
}
