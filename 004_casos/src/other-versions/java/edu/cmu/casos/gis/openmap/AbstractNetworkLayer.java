package edu.cmu.casos.gis.openmap;

import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.SelectMouseMode;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.proj.Projection;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.util.GraphicsUtilities;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * The "Master Layer for LocationNetwork Data."
 * Handles projecting based on projection events
 * and has some methods defined which are useful
 * for display and interaction.  Also has
 * some source model interaction (pointers) stored
 * to make interaction easier.
 */
public abstract class AbstractNetworkLayer extends OMGraphicHandlerLayer {

	protected static final long serialVersionUID = 1L;

	//Constant values for lineType
	public static final int NOSPECIALOVERLAP = 0;
	public static final int RADIUSOVERLAP = 1;
	public static final int WEBOVERLAP = 2;
	/**
	 * STRAIGHT and RHUMB reuse the values of RADIUSOVERLAP and WEBOVERLAP, so line-type and
	 * overlap constants must only be compared within their own set.
	 */
	public static final int STRAIGHT = 1;
	public static final int CURVED = 3; //GREAT_CIRCLE
	public static final int RHUMB = 2; //RHUMB_LINE
	public int lineType = CURVED;

	protected GISController gisController;
	protected LocationNetwork locationNetwork;

	/**
	 * A listing of locations that are contained by the (x,y,width,height)
	 * specified.
	 */
	public ArrayList<MetaLocation> getLocationsContainedBy(int x, int y, int width, int height) {
		// The box is in screen pixels; locations are projected to pixels before testing.
		Rectangle container = new Rectangle(x, y, width, height);
		ArrayList<MetaLocation> containedLocations = new ArrayList<MetaLocation>();
		for (MetaLocation location : locationNetwork.getLocations()) {
			OMGraphic graphic = GraphicsUtilities.createOMGraphic(location);
			if (graphic != null) {
				if (graphic instanceof OMPoint) {
					OMPoint pointGraphic = (OMPoint) graphic;
					Point2D point = getProjection().forward(pointGraphic.getLat(), pointGraphic.getLon());
					if (container.contains(point)) {
						containedLocations.add(location);
					}
				}
				else {
					// Any graphic that is not an OMPoint must be an OMPoly, or this cast fails.
					graphic.generate(getProjection());
					if (((OMPoly)graphic).getShape() != null) {
						Rectangle2D rectbounds = graphic.getShape().getBounds2D();
						// The whole bounding box must lie inside the container; a shape that only
						// partly overlaps it is left out.
						if (container.contains(rectbounds)) {
							containedLocations.add(location);
						}
					}
				}
			}
		}
		return containedLocations;
	}

	/**
	 * Locations contained by a 10x10 pixel box centered on (x,y).
	 */
	public ArrayList<MetaLocation> getNearestLocations(int x, int y) {
		// For example, (100, 100) tests the box from (95, 95) to (105, 105).
		return getLocationsContainedBy(x - 5, y - 5, 10, 10);
	}

	public void paint(Graphics g) {
		if (selectedList != null) {
			selectedList.project(getProjection());
			selectedList.render(g);
		}
	}

	public void projectionChanged(ProjectionEvent pe) {
		getProjection();
		// The layer keeps its own copy, so it does not share the projection object carried by the
		// event.
		Projection newProjection = pe.getProjection().makeClone();
		setProjection(newProjection);

		// Graphics are prepared for the new projection before the selection is regenerated against
		// it.
		doPrepare();
		if (selectedList != null) {
			selectedList.generate(newProjection);
		}

		// layer status update code
		fireStatusUpdate(8359);
	}

	public String[] getMouseModeServiceList() {
		String[] modes = new String[1];
		// Only the select mouse mode is offered by this layer.
		modes[0] = SelectMouseMode.modeID;
		return modes;
	}

}
