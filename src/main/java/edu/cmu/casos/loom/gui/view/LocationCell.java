/*
 * A jgraph vertex for one location, whose ports mark the times at which trails pass through it.
 * Ports are kept in a time-ordered map, created lazily by getOrCreatePort and placed at mid-width
 * and at a height proportional to the time's position between the model's start and end.
 * setAllPortLocations repeats that placement for every port after the range or bounds change. As a
 * LocationVisModel listener, the cell recolors itself or inserts and removes itself from the graph
 * view. The methods that touch the port map are synchronized.
 */
package edu.cmu.casos.loom.gui.view;

import edu.cmu.casos.loom.gui.model.LocationVisListener;
import edu.cmu.casos.loom.gui.model.LocationVisModel;
import edu.cmu.casos.loom.gui.model.VisModel;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.TreeMap;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;

public class LocationCell extends DefaultGraphCell implements LocationVisListener {

    public static int MIN_WIDTH = 70;

    /** store ports (by time) */
    protected TreeMap<Long, DefaultPort> portMap;

    /** backpointer to model */
    protected VisModel graphModel;

    /** backpointer to model */
    protected LocationVisModel locationModel;

    /**
     * Get port for time (intersection with trail line).  Creates a new one if necessary.
     */
    synchronized public DefaultPort getOrCreatePort(long time) {
        // At most one port exists per time; repeated calls for the same time return the same port.
        DefaultPort port = portMap.get(time);
        if (port == null) {
            // create new port
            port = new DefaultPort();
            portMap.put(time, port);
            // The port becomes a child of this cell before setPortPosition, which edits its
            // attributes through the graph view.
            add(port);

            // set port location
            setPortPosition(time);
        }

        return port;
    }

    synchronized private void setPortPosition(long time) {
        DefaultPort p = portMap.get(time);
        Rectangle2D b = GraphConstants.getBounds(getAttributes());
        double x = b.getWidth()/2.0;
        // Fraction of the visible time range; for example start 0, end 100 and time 25 give 0.25,
        // and with a cell 400 pixels tall y becomes 100.
        double offset = (double) (time - graphModel.getStartTime()) / (graphModel.getEndTime() - graphModel.getStartTime());
        double y = b.getHeight() * offset;

        AttributeMap map = new AttributeMap();
        // Absolute offsets are pixels from the cell's corner rather than fractions of its size, so
        // positions must be recomputed when the bounds change.
        GraphConstants.setAbsolute(map, true);
        GraphConstants.setOffset(map, new Point2D.Double(x, y));
        graphModel.getView().editCell(p, map);
    }

    public OrgNode getOrgNode() {
        return locationModel.getLocation();
    }

    public Collection<DefaultPort> getPorts() {
        return portMap.values();
    }

    public LocationCell(LocationVisModel locationModel, VisModel graphModel) {
        super(locationModel.toString());
        setUserObject(locationModel);
        // Starts with zero size, so ports placed before real bounds are set sit at 0,0 until
        // setAllPortLocations runs.
        GraphConstants.setBounds(getAttributes(), new Rectangle2D.Double(0, 0, 0, 0));

        GraphConstants.setOpaque(getAttributes(), true);

        // attributes that may differ between cells
        GraphConstants.setEditable(getAttributes(), false);
        GraphConstants.setMoveable(getAttributes(), false);
        GraphConstants.setResize(getAttributes(), false);
        GraphConstants.setSizeable(getAttributes(), false);
        GraphConstants.setBendable(getAttributes(), false);

        GraphConstants.setLabelAlongEdge(getAttributes(), true);

        portMap = new TreeMap<Long, DefaultPort>();
        this.graphModel = graphModel;
        this.locationModel = locationModel;
        // graphModel must be assigned before this call, because setColor edits the cell through
        // the model's view.
        setColor();
    }

    protected void setColor() {
        AttributeMap map = new AttributeMap();
        GraphConstants.setGradientColor(map, locationModel.getColor());
        graphModel.getView().editCell(this, map);
    }

    protected void setVisible() {
        if (locationModel.isVisible()) {
            graphModel.getView().insert(this);
            // Re-inserted cells are sent to the back so they are drawn beneath the other cells.
            graphModel.getView().toBack(new GraphCell[]{this});
        } else {
            graphModel.getView().removeCells(new GraphCell[]{this});
        }
    }

    /** set port position after changing start/end location */
    synchronized public void setAllPortLocations() {
        // Every existing port is repositioned from the current bounds and time range.
        for (Long time : portMap.keySet()) {
            setPortPosition(time);
        }
    }

    public void locationVisChanged(LocationVisModel.LocationVisEvent e) {
        if (e.getType() == LocationVisModel.LocationVisEvent.LocationVisEventType.CHANGED_COLOR) {
            setColor();
        }

        if (e.getType() == LocationVisModel.LocationVisEvent.LocationVisEventType.CHANGED_VISIBLE) {
            setVisible();
        }
    }
}
