/*
 * Links the trail and location list models to the visualization panel so that any change to a
 * trail or location repaints it. The constructor subscribes to both lists. It also registers
 * itself on every item they already hold, and intervalAdded does the same for items added later.
 * The time range is copied once from the trail list at construction. setVPanel must be called
 * before any item reports a change, because both change handlers repaint through that panel.
 */
package edu.cmu.casos.loom.gui.model;

import edu.cmu.casos.loom.gui.view.VisPanel;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** Data model between Loom data and all visualizations. */
public class  VisModel implements ListDataListener, TrailVisListener, LocationVisListener {
	
	
    LocationListModel locationListModel;
    TrailListModel trailListModel;
    int loc_width;
    public static int LOC_PADDING = 5;
    public static int LOC_WIDTH = 50;
    long startTime, endTime;
    private static int currentOrderIndex = 0;
    private VisPanel vPanel;
    
    /** Listens to changes in the two list models */
    public VisModel(TrailListModel trailListModel, LocationListModel locationListModel) {
    	this();
        this.trailListModel = trailListModel;
        this.locationListModel = locationListModel;
        // TrailListModel fires its initial intervalAdded inside its own constructor, before anyone
        // can subscribe. The items already present are therefore registered by the loops below
        // rather than through events.
        trailListModel.addListDataListener(this);
        locationListModel.addListDataListener(this);
        // A null start time means the data has no trails. Start and end then stay 0, getDuration
        // returns 0, and no existing item is registered.
        if(trailListModel.getStartTime() != null ) {  // check if nodes and trails are present in the loaded data 
            this.startTime = trailListModel.getStartTime().getTime();
            this.endTime = trailListModel.getEndTime().getTime();
            // Trail registration is nested here too, so a null location list also skips
            // registering the existing trails.
            if (locationListModel != null) {
                for (LocationVisModel m : locationListModel.getModels()) {
                    addLocation(m);
                }
                for (TrailVisModel m : trailListModel.getModels()) {
                    addTrail(m);
                }
            }
        }       
    }
    
    public void addTrail(TrailVisModel m) {
        m.registerListener(this);
    }    
	
    /** Default Constructor */
    public VisModel() {
    	
    }
    
    public void addLocation(LocationVisModel m) {
        m.registerListener(this);
    }

    public void contentsChanged(ListDataEvent e) {
    }

    /**
     * Both indices are inclusive, so an event for 3..5 registers three items. The source is
     * matched by identity to choose which list's items to register.
     */
    public void intervalAdded(ListDataEvent e) {
        if (e.getSource() == locationListModel) {
            for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                addLocation((LocationVisModel) locationListModel.getElementAt(i));
            }
        }
        if (e.getSource() == trailListModel) {
            for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                addTrail((TrailVisModel) trailListModel.getElementAt(i));
            }
        }
    }

    public void intervalRemoved(ListDataEvent e) {
    }

    @Override
    public synchronized void trailVisChanged(TrailVisModel.TrailVisEvent trailVisEvent) {
        // repaint everything          
        vPanel.repaint(); 
    }

    /**
     * A location change also repaints the location pane, while a trail change repaints only the
     * visualization panel.
     */
    @Override
    public synchronized void locationVisChanged(LocationVisModel.LocationVisEvent locVisEvent) {
        // repaint the location pane and the visualization
        vPanel.getParentFrame().getLocationPane().repaint();
        vPanel.repaint();
        
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }
    /**
     * The result is in milliseconds, because both values come from Date.getTime. For example,
     * start 1000 and end 61000 give 60000.
     */
    public long getDuration() {
        return endTime - startTime;
    }

    public LocationListModel getLocationListModel() {
        return locationListModel;
    }

    public TrailListModel getTrailListModel() {
        return trailListModel;
    }
    
	/** Resets the current order index. */
	public static void resetCurrentIndex() {
		// The index is static, so this reset affects every VisModel instance.
		currentOrderIndex = 0;
	}	
	
	/** Sets the panel that is repainted on changes. */
	public void setVPanel(VisPanel vPanel) {
		this.vPanel = vPanel;
	}   
}
