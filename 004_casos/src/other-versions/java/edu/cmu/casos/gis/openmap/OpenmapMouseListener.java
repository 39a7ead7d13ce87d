package edu.cmu.casos.gis.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.MapMouseMode;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.gui.MapPanel;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Projection;

import edu.cmu.casos.gis.GISMouseListener;
import edu.cmu.casos.gis.dialogs.GISNodeSelectionWindow;
import edu.cmu.casos.gis.util.GISAngle;
import edu.cmu.casos.gis.util.GlobeSector;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * Mouse mode for the OpenMap map: handles centering, zooming, panning and
 * selection of nodes on the map.
 */
public class OpenmapMouseListener extends GISMouseListener implements MapMouseMode {
	public MapPanel panel;
	public MapBean map;
	
	public AbstractNetworkLayer DNALayer;

	public JPopupMenu popup;

	public LayerHandler layerHandler;

	public boolean dragging;
	// start point of the rubber-band rectangle
	public int dragX;
	public int dragY;

	public boolean active;

	public MouseUILayer UILayer;

	/**
	 * The constructor takes in a mapPanel and a layerHandler to control.
	 * 
	 * @param mapPanel map display panel
	 * @param layerHandler layer handler the rubber-band layer is added to
	 * @param mapManager keeps track of map projection and animator
	 */
	public OpenmapMouseListener(MapPanel mapPanel, LayerHandler layerHandler,
			OpenmapMapManager mapManager) {
		super(mapManager);
		this.layerHandler = layerHandler;
		this.panel = mapPanel;
		this.map = panel.getMapBean();
		this.UILayer = new MouseUILayer();
		this.UILayer.setVisible(true);
		// Index 0 puts the rubber-band layer first in the handler's list, which OpenMap treats as
		// the top layer, so the drag rectangle draws over every other layer.
		this.layerHandler.addLayer(this.UILayer, 0);
		// The network layer is found by its name "DNAVisualizer", the name OpenmapNetworkLayer
		// gives itself; if no layer has that name, DNALayer stays null here.
		Object[] layers = mapPanel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
		for (int j = 0; j < layers.length; j++) {
			Layer layer = (Layer) layers[j];
			if (layer.getName() != null) {
				if (layer.getName().equals("DNAVisualizer")) {
					DNALayer = (AbstractNetworkLayer) layer;
				}
			}
		}
	}
	
	private OpenmapMapManager getMapManager(){
		return (OpenmapMapManager) mapManager;
	}

	/**
	 * Don't do anything for now.
	 */
	public void mouseEntered(MouseEvent e) { }

	/**
	 * Don't do anything for now.
	 */
	public void mouseExited(MouseEvent e) { }

	/**
	 * Don't do anything for now.
	 */
	public void mousePressed(MouseEvent e) {
	}
	
	/**
	 * Centers, zooms, pans or selects nodes depending on the button and the
	 * current mouse mode.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			LatLonPoint pt = map.getCoordinates(e);
			// Clicks above 70 degrees north or south keep the current center latitude and only
			// take the clicked longitude, so a right click near a pole pans sideways without
			// moving the center that far north or south.
			if (Math.abs(pt.getLatitude()) > 70) {
				pt.setLatitude(map.getCenter().getLatitude());
			}
			this.getMapManager().setCenter(pt.getLongitude(), pt.getLatitude());
		} else 
		if (e.getButton() == MouseEvent.BUTTON1 
				&& getMouseMode() == GISMouseMode.ZOOM_IN){
			LatLonPoint pt = map.getCoordinates(e);
			this.getMapManager().performZoom(pt, 0.5);
			//zoom in the map by a factor of 0.5
		} else
		if (e.getButton() == MouseEvent.BUTTON1 
				&& getMouseMode() == GISMouseMode.ZOOM_OUT){
			LatLonPoint pt = map.getCoordinates(e);
			this.getMapManager().performZoom(pt, 2.0);
			//zoom out the map by a factor of 2
		} else 
		if (e.getButton() == MouseEvent.BUTTON1
				&& getMouseMode() == GISMouseMode.PAN){
			LatLonPoint pt = map.getCoordinates(e);
			map.setCenter(pt.getLatitude(), pt.getLongitude());
			map.repaint();
			
			
		} else
				// Select the nodes on the map if the mouse is clicked in select
				// mode
				if (e.getButton() == MouseEvent.BUTTON1
						&& getMouseMode() == GISMouseMode.SELECT) {
					// The map manager's layer takes priority; the name search below runs only when
					// the manager has none.
					DNALayer = this.getMapManager().DNALayer;
					if (DNALayer == null){						
						Object[] layers = panel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
						for (int j = 0; j < layers.length; j++) {
							Layer layer = (Layer) layers[j];
							if (layer.getName() != null) {
								if (layer.getName().equals("DNAVisualizer")) {
									DNALayer = (AbstractNetworkLayer) layer;
								}
							}
						}
					}
					
					// The screen point is converted through the current projection, so the node
					// search uses the latitude and longitude under the cursor.
					LatLonPoint pt = (LatLonPoint) map.getProjection().inverse(e.getX(),
							e.getY());
					
					new GISNodeSelectionWindow(this.getMapManager().getGISController().getLocationNetwork(), 
							pt.getLatitude(), pt.getLongitude(), 
							this.getMapManager().getGISController().getFrame() );
				}
	}

	/**
	 * Zoom in by redrawing the map with the area enclosed by the rectangle and
	 * select multiple points on the map with the rectangle
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1 && dragging && getMouseMode()==GISMouseMode.ZOOM_IN) {

			int x = e.getX();
			int y = e.getY();

			// The zoom centers on the midpoint of the dragged rectangle; for example, a drag from
			// (100,50) to (300,150) centers on pixel (200,100).
			LatLonPoint pt = (LatLonPoint) map.getProjection().inverse(
					(x + dragX) / 2, (y + dragY) / 2);

			int deltaX = Math.abs(x - dragX);
			int deltaY = Math.abs(y - dragY);
			int height = map.getSize().height;

			// The zoom factor is the larger of the rectangle's width and height shares of the map,
			// so the whole rectangle fits in view. For example, 200 of 800 pixels wide and 100 of
			// 600 high gives max(0.25, 0.167) = 0.25.
			float zoom = Math.max((float) deltaX / map.getSize().width,
					(float) deltaY / height);
			UILayer.clear();

			// A rectangle under 1% of the map in both directions, such as a click with a tiny
			// drag, only recenters at factor 1.0 and does not zoom in.
			if (zoom > 0.01d){
				this.getMapManager().performZoom(pt, zoom);
			} else {
				this.getMapManager().performZoom(pt, 1.0);
			}
		}

		// Select the nodes within a given range on the map when mouse is
		// clicked in SELECT mode.
		if (e.getButton() == MouseEvent.BUTTON1 && dragging && getMouseMode()==GISMouseMode.SELECT) {
			int x = e.getX();
			int y = e.getY();
			if (DNALayer == null){						
				Object[] layers = panel.getMapHandler().getAll("com.bbn.openmap.Layer").toArray();
				for (int j = 0; j < layers.length; j++) {
					Layer layer = (Layer) layers[j];
					if (layer.getName() != null) {
						if (layer.getName().equals("DNAVisualizer")) {
							DNALayer = (AbstractNetworkLayer) layer;
						}
					}
				}
			}
			
			
			// order the rectangle corners so that start holds the smaller coordinates
			int startX = dragX;
			int startY = dragY;
			int endX = x;
			int endY = y;
			if (dragX > x) {
				startX = x;
				endX = dragX;
			}
			if (dragY > y) {
				startY = y;
				endY = dragY;
			}
			
			// Screen y grows downward, so the lower-left geographic corner comes from the smaller
			// x and the larger y.
			GlobeSector selectedSector = getSelection(startX, endX,
					startY, endY);
			System.out.println(selectedSector.toString());
			new GISNodeSelectionWindow(this.getMapManager().getGISController().getLocationNetwork(), 
					selectedSector,  this.getMapManager().getGISController().getFrame() );
			UILayer.clear();
			
			// Setting the center to its own value makes the map reproject its layers; the
			// rubber-band layer has just been cleared, so the rectangle disappears on repaint.
			map.setCenter(map.getCenter());
			map.repaint();
		}

		// mouse not dragging now
		dragging = false;
	}

	/**
	 * Arguments are screen pixels with lowerLeftX <= upperRightX and lowerLeftY <= upperRightY;
	 * the corners are paired so the result runs south to north and west to east.
	 */
	protected GlobeSector getSelection(int lowerLeftX, int upperRightX,
			int lowerLeftY, int upperRightY) {
		return getSelection(
				(LatLonPoint) map.getProjection().inverse(lowerLeftX,
						upperRightY),
				(LatLonPoint) map.getProjection().inverse(upperRightX,
						lowerLeftY));
	}

	protected GlobeSector getSelection(LatLonPoint lowerLeft, LatLonPoint upperRight) {
		return new GlobeSector(
				GISAngle.fromDegrees(lowerLeft.getLatitude()),
				GISAngle.fromDegrees(upperRight.getLatitude()),
				GISAngle.fromDegrees(lowerLeft.getLongitude()),
				GISAngle.fromDegrees(upperRight.getLongitude()));
	}

	/**
	 * draw a rectangle to enclose the selected area dynamically while the mouse
	 * is being dragged
	 */
	public void mouseDragged(MouseEvent e) {
		if (getMouseMode() == GISMouseMode.ZOOM_IN || getMouseMode() == GISMouseMode.SELECT){
		// in ZOOM_IN or SELECT mode, the user can choose to enclose an area 
		// by dragging the mouse.
			if (!dragging) {
				this.dragX = e.getX();
				this.dragY = e.getY();
			}
			int x = e.getX();
			int y = e.getY();
			UILayer.setRect(dragX, dragY, x, y);
	
			dragging = true;
			// A same-value center forces reprojection, which calls MouseUILayer.projectionChanged
			// and makes the new rectangle visible.
			map.setCenter(map.getCenter());
			map.repaint();
			
			DNALayer = this.getMapManager().DNALayer;
		}
	}

	/**
	 * Moving without a pressed button ends any drag.
	 */
	public void mouseMoved(MouseEvent e) {
		// A move with no button pressed means no drag is going on, so a later drag starts a fresh
		// rectangle at its own first point.
		dragging = false;
	}

	class MouseUILayer extends Layer {

		private static final long serialVersionUID = 1L;

		private final OMGraphicList omgraphics;

		private Projection projection;

		public MouseUILayer() {
			this.omgraphics = new OMGraphicList();
		}

		/**
		 * The list holds at most one rectangle; each call replaces the previous one.
		 */
		public void setRect(int leftX, int topY, int rightX, int bottomY) {
			omgraphics.clear();
			omgraphics.addOMGraphic(new OMRect(leftX, topY, rightX, bottomY));
		}

		public void clear() {
			omgraphics.clear();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void paint(Graphics graphics) {
			omgraphics.render(graphics);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void projectionChanged(ProjectionEvent e) {
			// The projection is cloned so the stored copy does not follow later changes to the
			// event's projection.
			projection = e.getProjection().makeClone();
			// The graphics are reprojected on each projection change, so the rectangle follows
			// pans and zooms.
			omgraphics.project(projection, true);
			repaint();
		}
	}

	public boolean actAsProxyFor(MapMouseMode mode) {
		return false;
	}

	public boolean actAsProxyFor(MapMouseMode mode, int mask) {
		return false;
	}

	public void addMapMouseListener(MapMouseListener listener) {
	}

	public Icon getGUIIcon() {
		return null;
	}

	public String getID() {
		return null;
	}

	@Override
	public Cursor getModeCursor() {
		return null;
	}

	public String getPrettyName() {
		return null;
	}

	public int getProxyDistributionMask() {
		return 0;
	}

	public boolean isProxyFor(MapMouseMode mode) {
		return false;
	}

	public boolean isVisible() {
		return false;
	}

	public void listenerPaint(Graphics graphics) {
		
	}

	public void releaseProxy() {

	}

	public void removeAllMapMouseListeners() {

	}

	public void removeMapMouseListener(MapMouseListener listener) {

	}

	/**
	 * Doesn't do anything.
	 * @param bool active status of the mousemode
	 */
	public void setActive(boolean bool) {

	}

	public void setProxyDistributionMask(int mask) {

	}

	/**
	 * Doesn't do anything.
	 * 
	 * @see
	 * com.bbn.openmap.event.MapMouseMode#mouseWheelMoved(java.awt.event.MouseWheelEvent
	 *      )
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		return;
	}

	/**
	 * A popup menu class to be triggered by the mouse clicked.
	 */
	class PopupListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

}
