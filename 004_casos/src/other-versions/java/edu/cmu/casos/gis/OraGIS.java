/*
 * Static entry points that open a GIS map window for a MetaMatrix, a TrailSet, a
 * DynamicMetaNetwork or no data at all, each returning the GISController that owns the frame. The
 * overloads call into one another. A null network goes to the empty-map overload. A network with
 * no location nodes first shows a warning and a Configure Locations dialog, whose OK handler
 * reruns creation with the chosen configuration. A network that has location nodes is loaded with
 * the default configuration. Every overload turns GISMode.DEFAULT into GISController.DefaultMode
 * before using it, and the static starting latitude, longitude and zoom are set only by main's
 * argument parsing and read when an empty map is created.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.controls.DateTimeSelector;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.gis.GISController.GISMode;
import edu.cmu.casos.gis.dialogs.ConfigureLocationsDialog;
import edu.cmu.casos.gis.dialogs.GISDialogs;
import edu.cmu.casos.gis.util.GISConfiguration;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * CASOS GIS extension API
 */
public class OraGIS {
	/**
	 * -777 marks "not given"; the empty-map overload applies latitude and longitude only when both
	 * differ from it, and applies zoom on its own.
	 */
	private static double startingLatitude = -777;
	private static double startingLongitude = -777;
	private static double startingZoom = -777;
	// Heavyweight components get placed "on top" of all other components in
	// their respective windows and prevent any lightweight JPopupMenus from
	// overlaying them. These statements work around that behavior by
	// making JPopupMenus and tooltips heavyweight.
	static {
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
	}

	/**
	 * Create a GISController containing a MetaMatrix
	 */
	public static GISController createGISVisualizer(MetaMatrix metaMatrix,
			GISConfiguration gisConfig, OraController oraController,
			boolean shouldShow, GISMode mode) {
		if (mode == GISMode.DEFAULT) {
			mode = GISController.DefaultMode();
		}
		// A null MetaMatrix yields an empty map, so gisConfig is ignored in that case.
		if (metaMatrix == null) {
			return createGISVisualizer(oraController, shouldShow, mode);
		}

		GISController gisController;
		try {
			gisController = new GISController(oraController);
		} catch (Exception e) {
			e.printStackTrace();
			System.out
					.println("Exception in GISController::createGISVisualizer--failed to create GISController");
			// Null tells the caller that no controller could be built, so no window exists.
			return (GISController) null;
		}

		// The frame is set up before loading and shown only after loading; if loading throws,
		// setVisible is skipped but the controller is still returned.
		try {
			gisController.setupGISFrame(shouldShow, mode);
			gisController.loadMetaMatrix(metaMatrix, gisConfig, !shouldShow);
			gisController.getFrame().setVisible(shouldShow);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception in GISController::createGISVisualizer");
		}

		return gisController;

	}

	/**
	 * Create a GIS Visualizer for an entire dynamic meta-network
	 * 
	 * Uses GISDialogs
	 */
	public static GISController createGISVisualizer(
			DynamicMetaNetwork dynamicNetwork, OraController oraController,
			boolean shouldShow, GISMode mode) {
		
		if ( mode == GISMode.DEFAULT ) {
			mode = GISController.DefaultMode();
		}
		
		// The answer is compared by reference, which matches because showInputDialog returns the
		// chosen element of options itself; closing the dialog gives null and picking "Cancel"
		// gives options[2], and both end in the final else.
		String[] options = { "View Static Networks",
				"View Trails Across All Times", "Cancel" };
		String answer = (String) JOptionPane
				.showInputDialog(
						oraController.getOraFrame(),
						"Would you like to view a single snapshot of this DynamicMetaNetwork \n"
								+ "or would you like to view a TrailSet representing changes over time?",
						"Choose an Option", JOptionPane.QUESTION_MESSAGE, null,
						options, options[0]);

		if (answer == options[0]) {
			Date date = null;
			MetaMatrix metaMatrix = null;
			// Keeps asking for a date until createMetaMatrix yields a network for it; dismissing
			// the date selector (null) abandons creation and returns null.
			while (metaMatrix == null) {
				date = DateTimeSelector.showDateTimeSelector(null);
				if (date == null) {
					return null;
				}

				metaMatrix = dynamicNetwork.createMetaMatrix(date);
				if (metaMatrix == null) {
					JOptionPane
							.showMessageDialog(
									oraController.getOraFrame(),
									"You must choose a date that is valid for the selected DynamicMetaNetwork");
				}
			}
			// Goes to the MetaMatrix overload without a configuration, which checks for location
			// nodes itself.
			return createGISVisualizer(metaMatrix, oraController, shouldShow,
					mode);
		} else if (answer == options[1]) {
			// The user picks one network of the dynamic meta-network to build trails from;
			// cancelling returns null.
			Graph graph = GISDialogs.showChooseNetworkDialog(
					oraController.getOraFrame(), dynamicNetwork);
			if (graph == null) {
				return null;
			}
			TrailSet trailSet = new TrailSet(graph);

			return createGISVisualizer(trailSet, oraController, shouldShow,
					mode);
		} else {
			return null;
		}

	}

	/**
	 * Create GISController containing a TrailSet
	 */
	public static GISController createGISVisualizer(final TrailSet trailSet,
			final OraController oraController, final boolean shouldShow,
			GISMode mode) {
		if (mode == GISMode.DEFAULT) {
			mode = GISController.DefaultMode();
		}
		final GISMode finalMode = mode;
		if (trailSet == null) {
			return createGISVisualizer(oraController, shouldShow, mode);
		}

		// The trail set is converted to a MetaMatrix only to test for location nodes and to give
		// the Configure Locations dialog something to configure.
		MetaMatrix validationMatrix = TrailSetToGraph.toMetaMatrix(trailSet,
				true);
		
		if (isGISMetaMatrix(validationMatrix) == false) {

			// This controller is handed only to the dialog; the OK handler builds its own
			// controller through the overload that takes a configuration.
			final GISController controller = new GISController(oraController);

			//
			// Display an alert message to warn the user that no location
			// information has been detected.
			//
			// The alert message is followed by the display of the
			// "Configure Locations" dialog from whence the user
			// may create a GisConfiguration.
			//
			JOptionPane
					.showMessageDialog(
							oraController.getOraFrame(),
							"No location information information was detected. \n"
									+ " If the visualized meta-network does have any location indication \n"
									+ " you will need to specify it using the \"Configure Meta-Network Locations\" \n"
									+ " tool in the Tools menu.", "Alert",
							JOptionPane.INFORMATION_MESSAGE);
			// Runs when the dialog reports OK; a null configuration means nothing is created, and
			// the controller it does create is dropped rather than returned.
			final ActionListener okHandler = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Take the GisConfiguration chosen in the dialog
					ConfigureLocationsDialog source = (ConfigureLocationsDialog) e
							.getSource();
					GISConfiguration config = source.getGisConfiguration();

					if (config != null) {
						createGISVisualizer(trailSet, config, oraController,
								shouldShow, finalMode);
					}
				}
			};

			ConfigureLocationsDialog configureDlg = new ConfigureLocationsDialog(
					oraController.getOraFrame(),
					oraController.getPreferencesModel(), validationMatrix,
					controller, okHandler);
			configureDlg.setVisible(true);
		} else {
			// Location nodes were found, so the default configuration is applied.
			return createGISVisualizer(trailSet,
					GISConfiguration.getDefaultConfiguration(), oraController,
					shouldShow, mode);
		}
		// Reached only on the no-location path, so callers get null here even if the dialog later
		// opens a window.
		return (GISController) null;
	}

	/**
	 * Create GISController Containing a TrailSet with a GIS Configuration
	 */
	public static GISController createGISVisualizer(final TrailSet trailSet,
			final GISConfiguration gisConfig, OraController oraController,
			boolean shouldShow, GISMode mode) {
		if (mode == GISMode.DEFAULT) {
			mode = GISController.DefaultMode();
		}

		if (trailSet == null) {
			return createGISVisualizer(oraController, shouldShow, mode);
		}

		// The trail set is loaded before its location network is reconfigured with gisConfig; the
		// window and the layer manager are shown last, both following shouldShow.
		GISController controller = new GISController(oraController);
		controller.setupGISFrame(shouldShow, mode);
		controller.loadTrailSet(trailSet);
		controller.getLocationNetwork().reconfigure(gisConfig);
		try {
			controller.getFrame().setVisible(shouldShow);
			controller.getFrame().layerManagerDialog.toggle(shouldShow);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return controller;
	}

	/**
	 * Create GISController containing a MetaMatrix
	 */
	public static GISController createGISVisualizer(final MetaMatrix metaMatrix,
			final OraController oraController, final boolean shouldShow, GISMode mode) {
		
		if ( mode == GISMode.DEFAULT )
			mode = GISController.DefaultMode();
		final GISMode finalMode = mode;
		
		if (metaMatrix == null) {
			return createGISVisualizer(oraController, shouldShow,mode);
		}
		
		// Same no-location flow as the TrailSet overload, but the MetaMatrix itself goes to the
		// dialog and the handler calls the MetaMatrix overload that takes a configuration.
		if (isGISMetaMatrix(metaMatrix) == false) {
			final GISController controller = new GISController(oraController);

			//
			// Display an alert message to warn the user that no location
			// information has been detected.
			//
			// The alert message is followed by the display of the
			// "Configure Locations" dialog from whence the user
			// may create a GisConfiguration.
			//
			JOptionPane
					.showMessageDialog(
							oraController.getOraFrame(),
							"No location information information was detected. \n"
									+ " If the visualized meta-network does have any location indication \n"
									+ " you will need to specify it using the \"Configure Meta-Network Locations\" \n"
									+ " tool in the Tools menu.", "Alert",
							JOptionPane.INFORMATION_MESSAGE);
			final ActionListener okHandler = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Take the GisConfiguration chosen in the dialog
					ConfigureLocationsDialog source = (ConfigureLocationsDialog) e
							.getSource();
					GISConfiguration config = source.getGisConfiguration();

					if (config != null) {
						createGISVisualizer(metaMatrix, config, oraController,
								shouldShow, finalMode);
					}
				}
			};

			ConfigureLocationsDialog configureDlg = new ConfigureLocationsDialog(
					oraController.getOraFrame(),
					oraController.getPreferencesModel(), metaMatrix,
					controller, okHandler);
			configureDlg.setVisible(true);
		} else {
			return createGISVisualizer(metaMatrix,
					GISConfiguration.getDefaultConfiguration(), oraController,
					shouldShow, mode);
		}
		// Null on the no-location path, as in the TrailSet overload.
		return (GISController) null;
	}

	/**
	 * Create a GISController loading the preferenced StartingLatitude,
	 * StartingLongitude and StartingZoom automatically
	 */
	public static GISController createGISVisualizer(OraController oraController,
			boolean shouldShow, GISMode mode) {
		if (mode == GISMode.DEFAULT) {
			mode = GISController.DefaultMode();
		}
		// oraCtrl is the given controller, or null when none is given; either way it is passed
		// straight to GISController.
		OraController oraCtrl;
		if (oraController != null) {
			oraController.getOraFrame();
			oraCtrl = oraController;
		} else {
			oraCtrl = null;
		}

		GISController gisController = new GISController(oraCtrl);
		// Example: with only --latitude 40 given, longitude stays -777, so neither coordinate is
		// applied.
		if (startingLatitude  != -777 && startingLongitude != -777) {
			gisController.setStartingLatitude(startingLatitude);
			gisController.setStartingLongitude(startingLongitude);
		}
		if (startingZoom != -777) {
			gisController.setStartingZoom(startingZoom);
		}

		// The starting values are stored before the frame is set up.
		gisController.setupGISFrame(shouldShow, mode);

		try {
			gisController.getFrame().setVisible(shouldShow);
			gisController.getFrame().layerManagerDialog.toggle(shouldShow);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return gisController;
	}

	/**
	 * Check if a given MetaMatrix has any locations included in it
	 */
	public static boolean isGISMetaMatrix(MetaMatrix metaMatrix) {

		// True when at least one location node is found; a MetaMatrix with none gives false.
		if (GeometryUtilities.getMetaMatrixLocationNodes(metaMatrix).size() > 0) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Command Line Interface option
	 * 
	 * Parameters:
	 * -m :: MetaMatrix to be load at startup (optional) 
	 * -t :: Graphics mode override (optional) world_wind - WorldWind, open_map - OpenMap, otherwise Default 
	 *  --latitude :: Latitude to set map at startup (optional) 
	 *  --longitude Longitude to set map at startup (optional) 
	 *  --zoom Zoom to set map at startup (optional)
	 */
	public static void main(final String[] args) {

		try {
			// All GUI construction runs on the Swing event thread; invokeAndWait blocks main until
			// it finishes.
			SwingUtilities.invokeAndWait(new Runnable() {

				public void run() {
					try {
						String mmFile = new String();
						String mode = new String();
						// Arguments are read as key/value pairs, so i advances by 2. A key with no
						// following value is reported and skipped, and an unknown key is reported
						// and its value skipped. Example: -t open_map --zoom 5 sets mode to
						// open_map and startingZoom to 5.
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
								// A non-numeric value makes parseDouble throw; the outer catch
								// prints it, so no window is opened.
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

						// An empty path means no -m was given, so the map opens without data.
						if (!mmFile.isEmpty()) {
							metaMatrix = MetaMatrixFactory.readFile(mmFile);
						}

						OraController oraController = new OraController(
								".OraPreferences");
						// Any -t value other than the two recognised names leaves DEFAULT, which
						// createGISVisualizer resolves.
						GISMode m = GISMode.DEFAULT;
						if (mode.equalsIgnoreCase("world_wind")) {
							m = GISMode.WORLDWIND;
						} else if (mode.equalsIgnoreCase("open_map")) {
							m = GISMode.OPENMAP;
						}
						GISController controller = createGISVisualizer(
								oraController, true, m);
						if (metaMatrix != null) {
							// The file's network is loaded into the empty-map controller after its
							// window is shown.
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
