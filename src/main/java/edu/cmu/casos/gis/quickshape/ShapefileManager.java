/*
 * Loads an ESRI shapefile through an OpenMap EsriLayer, wraps each of the layer's graphics in a
 * ShapefileGraphic and indexes them in a ShapefileQuadrant tree spanning the globe. A point lookup
 * descends that tree to the containing graphic, then asks the layer for its tooltip text, which is
 * built from that graphic's attribute row. The map panel and layer handler are static, so each
 * construction replaces the ones shared by all instances, and any instance's cleanUp nulls them
 * for all.
 */
package edu.cmu.casos.gis.quickshape;

import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.gui.BasicMapPanel;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.plugin.esri.EsriLayer;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.jmap.JMapCustomViewer;
import edu.cmu.casos.gis.jmap.JMapShapeLayer;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShapefileManager {

	private static BasicMapPanel mapPanel;
	private static LayerHandler layerHandler;
	private OMGraphicHandlerLayer theLayer;
	private ShapefileQuadrant theWorld;
	private List<ShapefileGraphic> allGraphics;

	public ShapefileManager(final String filename, final String attributeID) {
		// The filename must contain a dot, otherwise lastIndexOf gives -1 and substring throws;
		// "world.shp" becomes "world", from which the .dbf, .shp and .shx names are built.
		String fileNoExtension = filename.substring(0, filename.lastIndexOf('.'));
		System.out.println("ESRI file: " + fileNoExtension);
		EsriLayer l = null;
		try {
			l = new EsriLayer("name", fileNoExtension + ".dbf", fileNoExtension + ".shp", fileNoExtension + ".shx", DrawingAttributes.DEFAULT) {
				private static final long serialVersionUID = -7187453469032526426L;

				@Override
				public String getToolTipTextFor(OMGraphic graphic) {
					// The graphic's position in the layer list is its row in the attribute table.
					int index = getList().indexOf(graphic);

					int count = _model.getColumnCount();
					for (int i = 0; i < count; i++) {
						// Column names match case-insensitively; the first matching column with a
						// non-blank value wins, and null is returned when none has one.
						if (_model.getColumnName(i).equalsIgnoreCase(attributeID)) {
							String value = _model.getValueAt(index, i).toString().trim();
							if (value != null && !value.equalsIgnoreCase("")) {
								return value;
							}
						}
					}

					return null;
				}

			};

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		theLayer = l;

		// put the layer on a map and break it into graphics
		finishInit();
	}

	public ShapefileManager(final String filename) {
		String fileNoExtension = filename.substring(0, filename.lastIndexOf('.'));
		System.out.println("ESRI file: " + fileNoExtension);
		EsriLayer l = null;
		try {
			l = new EsriLayer("name", fileNoExtension + ".dbf", fileNoExtension + ".shp", fileNoExtension + ".shx", DrawingAttributes.DEFAULT) {
				private static final long serialVersionUID = -7187453469032526426L;

				@Override
				public String getToolTipTextFor(OMGraphic graphic) {
					int index = getList().indexOf(graphic);

					int count = _model.getColumnCount();
					String returnText = "";
					for (int i = 0; i < count; i++) {

						String attributeID = _model.getColumnName(i);

						if (index < 0) {
							System.out.println("asfasdf");
						}

						String value = _model.getValueAt(index, i).toString().trim();
						if (value != null && !value.equalsIgnoreCase("")) {
							// Each non-blank column adds its name and value, each followed by
							// ";';": NAME=France and ISO=FR give "NAME;';France;';ISO;';FR;';",
							// trimmed below to "NAME;';France;';ISO;';FR".
							returnText = returnText.concat(attributeID + ";';" + value + ";';");

						}
					}

					// strip the trailing separator
					if (returnText.length() < 3) {
						// Any appended pair is at least six characters long, so this branch is
						// reached only when no column had a value, and it returns the empty
						// string.
						return returnText;
					}
					return returnText.substring(0, returnText.length() - 3);
				}

			};
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		theLayer = l;
		// put the layer on a map and break it into graphics
		finishInit();
	}

	private void finishInit() {
		// the layer needs a map panel with a layer handler to be set up
		mapPanel = new BasicMapPanel();

		MapHandler mapHandler = mapPanel.getMapHandler();
		layerHandler = new LayerHandler();
		mapHandler.add(layerHandler);

		// set up the layer 
		layerHandler.addLayer(theLayer, 0);
		theLayer.setVisible(true);

		// split the layer's graphics into the quadrant tree
		breakupShapefile();
	}

	private void breakupShapefile() {
		// Arguments are north, south, east, west, so the root covers latitudes and longitudes from
		// -180 to 180.
		theWorld = new ShapefileQuadrant(180, -180, 180, -180);
		allGraphics = new ArrayList<ShapefileGraphic>();
		// With no graphics the tree stays empty and every lookup returns null.
		if (theLayer.getList() != null) {
			OMGraphic g;
			for (Iterator i = theLayer.getList().iterator(); i.hasNext();) {
				g = (OMGraphic) i.next();
				ShapefileGraphic sg = new ShapefileGraphic(g);
				allGraphics.add(sg);
				theWorld.insert(sg);
			}
		}
	}

	public void cleanUp() {

		if (allGraphics != null) {
			allGraphics.clear();
			allGraphics = null;
		}

		if (theWorld != null) {
			// The tree's cleanUp also clears each ShapefileGraphic it holds, so the graphics are
			// unusable afterwards.
			theWorld.cleanUp();
			theWorld = null;
		}

		if (theLayer != null) {
			theLayer.clearListeners();
			theLayer.removeAll();
			theLayer.dispose();
			theLayer = null;
		}

		if (layerHandler != null) {
			layerHandler.removeAll();
			layerHandler = null;
		}

		if (mapPanel != null) {
			mapPanel.removeAll();
			mapPanel.dispose();
			mapPanel = null;
		}

	}

	/**
	 * Builds a display layer over the same tree and graphics, adding one polygon per path of each
	 * graphic; it must run before cleanUp, which nulls both.
	 */
	public JMapShapeLayer generateLayer(GISController giscontrol, JMapCustomViewer viewer) {
		JMapShapeLayer retval = new JMapShapeLayer("Shapes", giscontrol, viewer);
		retval.setTheWorld(theWorld);
		retval.addShapefileGraphics(allGraphics);

		for (ShapefileGraphic sg : allGraphics) {
			sg.addGraphicsToLayer(retval, sg.mainPath);
		}

		retval.setVisibleTexts(false);

		return retval;
	}

	public String getNameForLocation(double lat, double lon) {
		ShapefileGraphic sg = theWorld.getGraphicForPoint(lat, lon);
		if (sg == null) {
			return null;
		}
		// The result depends on the constructor used: the chosen attribute's value, or the joined
		// name/value pairs of every column.
		String toolTip = theLayer.getToolTipTextFor(sg.graphic);
		return toolTip;
	}
}
