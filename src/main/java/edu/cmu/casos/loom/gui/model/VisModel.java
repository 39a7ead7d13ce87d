/*
 * Ties the trail and location lists to a JGraph model and layout cache, keeping one TrailCells per
 * trail model and one LocationCell per location model. It listens to both lists for added rows,
 * and to every trail and location model for change events, which it turns into repaints of the
 * attached VisPanel. The trail set's time span is captured at construction and exposed in
 * milliseconds.
 */
package edu.cmu.casos.loom.gui.model;

import edu.cmu.casos.loom.gui.view.LocationCell;
import edu.cmu.casos.loom.gui.view.TrailCells;
import edu.cmu.casos.loom.gui.view.VisPanel;

import java.util.HashMap;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphLayoutCache;

/**
 * The glue that binds the Location_Trails into a complete data set.
 *
 */
public class VisModel
        extends DefaultGraphModel
        implements ListDataListener, TrailVisListener, LocationVisListener
{
    TrailListModel  trailListModel;
    LocationListModel locationListModel;

    /**
     * Cells go into this inner graph model through view, not into the graph model this class
     * inherits; getModel returns this inner one.
     */
    DefaultGraphModel model;
    GraphLayoutCache view;

    HashMap<TrailVisModel, TrailCells> trailMap;
    HashMap<LocationVisModel, LocationCell> locationMap;

    /**
     * Starts at the location cell's minimum width.
     */
    int loc_width=LocationCell.MIN_WIDTH;

    public static int LOC_PADDING = 5;   // space between locations
    public static int LOC_WIDTH = 50;

    long startTime;
    long endTime;


    /**
     * Static, so shared by every VisModel; resetCurrentIndex sets it back to 0.
     */
    private static int currentOrderIndex=0;

    private VisPanel vPanel;



    public GraphLayoutCache getView() {
        return view;
    }

    public DefaultGraphModel getModel() {
        return model;
    }

    /**
     * Return the number of known locations
     */
    public int numLocations() {
        // Counts location cells created, whether or not they are visible.
        return locationMap.size();
    }


    /**
     * Chains to the no-argument constructor so the maps and graph exist before any cell is added.
     * With no start time it returns right after registering, leaving both times at 0 and no cells
     * built.
     */
    public VisModel(TrailListModel trailList, LocationListModel locationList) {
        this(); // set up HashMaps
        this.trailListModel = trailList;
        this.locationListModel = locationList;
        trailList.addListDataListener(this);
        locationList.addListDataListener(this);


        if(trailList.getStartTime()==null) {
            return;      // there's no trailset
        }

        startTime = trailList.getStartTime().getTime();
        endTime = trailList.getEndTime().getTime();

        if(locationList != null) {
            for(LocationVisModel locationVisModel : locationList.getModels()) {
                addLocation(locationVisModel);
            }

            for(TrailVisModel model : trailList.getModels()) {
                addTrail(model);
            }
        }
    }


    public void addTrail(TrailVisModel model) {
        TrailCells trailCells = new TrailCells(model, this);
        trailMap.put(model, trailCells);

        model.registerListener(this);

    }


    public VisModel() {
        super();

        model = new DefaultGraphModel();
        view = new GraphLayoutCache(model, new DefaultCellViewFactory(), false);
        locationMap = new HashMap<LocationVisModel, LocationCell>();
        trailMap = new HashMap<TrailVisModel, TrailCells>();

    }


    /**
     * Only a location that is already visible is inserted into the view; others still get a cell
     * kept in the map.
     */
    public void addLocation(LocationVisModel location) {
        LocationCell locationCell = new LocationCell(location, this);
        locationMap.put(location, locationCell);
        location.registerListener(this);

        if(location.isVisible()){  // insert if we can
                view.insert(locationCell);
        }
    }


    @Override
    public void contentsChanged(ListDataEvent listDataEvent) {

    }

    @Override
    public void intervalAdded(ListDataEvent listDataEvent) {

        // Both lists report here, so the event source decides which kind of row the indices refer
        // to.
        if(listDataEvent.getSource() == locationListModel) {
            for(int i = listDataEvent.getIndex0(); i <= listDataEvent.getIndex1(); i++) {
                LocationVisModel locationVisModel = (LocationVisModel) locationListModel.getElementAt(i);
                addLocation(locationVisModel);
            }
        }

        if (listDataEvent.getSource() == trailListModel) {
            for(int i = listDataEvent.getIndex0(); i <= listDataEvent.getIndex1(); i++) {
                TrailVisModel trailVisModel = (TrailVisModel) trailListModel.getElementAt(i);
                addTrail(trailVisModel);
            }
        }
    }



    @Override
    public void intervalRemoved(ListDataEvent listDataEvent) {

    }


    /**
     * setVPanel must be called before any trail or location model fires, since both handlers
     * dereference vPanel.
     */
    @Override
    public synchronized void trailVisChanged(TrailVisModel.TrailVisEvent event) {
        vPanel.repaint();
    }


    @Override
    public synchronized void locationVisChanged(LocationVisModel.LocationVisEvent event) {
        // Location changes also repaint the parent frame's location pane.
        vPanel.getParentFrame().getLocationPane().repaint();
        vPanel.repaint();
    }


    public long getEndTime(){
        return endTime;
    }



    public long getStartTime(){
        return startTime;
    }


    /**
     * Example: a start of 1000 and an end of 4000 give 3000 ms.
     */
    public long getDuration() {
        return endTime-startTime;
    }

    public LocationListModel getLocationListModel() {
        return locationListModel;
    }

    public TrailListModel getTrailListModel() {
        return trailListModel;
    }

    public LocationCell getLocationCell(LocationVisModel locationVisModel) {
        return locationMap.get(locationVisModel);
    }

    public static void resetCurrentIndex() {
        currentOrderIndex = 0;
    }

    public void setVPanel(VisPanel vPanel) {
        this.vPanel = vPanel;
    }
}
