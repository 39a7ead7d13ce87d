/*
 * Builds a Swing list of LocationVisModel rows, one for each distinct location node visited by the
 * trails in a TrailListModel. It listens to the trail list: added trail rows create any missing
 * location models and register the trail as a reference on each of its locations, and removed rows
 * drop references and delete locations left with none. Three structures stay in step: the ordered
 * list, a node-to-model map, and a model-to-index map that is renumbered after each removal.
 */
package edu.cmu.casos.loom.gui.model;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class LocationListModel extends AbstractListModel implements ListDataListener, LocationVisListener {

    /**
     * Row order is the order in which locations are first met while trails are scanned.
     */
    private ArrayList<LocationVisModel> models;
    private HashMap<OrgNode, LocationVisModel> modelMap; // Model lookup by OrgNode
    private HashMap<LocationVisModel, Integer> orderMap; // Index lookup by Model
    private TrailListModel trailList;


    @Override
    public Object getElementAt(int i) {
        return models.get(i);
    }

    /**
     * The model must be in this list; an unknown key gives null, and unboxing it throws
     * NullPointerException.
     */
    public int getOrder(LocationVisModel keyModel) {
        return orderMap.get(keyModel);
    }

    @Override
    public int getSize() {
        return models.size();
    }

    /**
     * New locations start hidden; the caller then adds references, which can make them visible.
     */
    public void addLocation(OrgNode orgNode) {
        LocationVisModel newModel = new LocationVisModel(orgNode);
        newModel.registerListener(this);
        models.add(newModel);
        modelMap.put(orgNode, newModel);

        // this could be fixed more efficiently
        int n = models.size()-1;
        orderMap.put(newModel, n);
        this.fireIntervalAdded(this, n, n);

    }


    /**
     * Rewrites every index from its list position, so after removing index 0 from x, y, z the map
     * holds y→0 and z→1.
     */
    protected void fixOrderMap() {
        int i = 0;
        for(LocationVisModel model : models) {
            orderMap.put(model, i);
            i++;
        }
    }


    /**
     * The index is read before renumbering because the removal event must report the row's old
     * position.
     */
    public void removeModel(LocationVisModel model) {
        int i = orderMap.get(model);
        orderMap.remove(model);
        models.remove(i);
        modelMap.remove(model.getLocation());
        fixOrderMap();       // revise index, lots of opportunity for improvement here

        fireIntervalRemoved(this, i, i);
    }


    /**
     * Registers with the trail list first, then replays existing trail rows as one synthetic
     * INTERVAL_ADDED event over 0 to size-1, since those rows were added before this listener
     * existed.
     */
    public LocationListModel(TrailListModel trailList) {
        super();
        trailList.addListDataListener(this);
        this.trailList = trailList;

        models = new ArrayList<LocationVisModel>();
        orderMap = new HashMap<LocationVisModel, Integer>();
        modelMap = new HashMap<OrgNode, LocationVisModel>();


        if(trailList.getSize() > 0) {
            intervalAdded(new ListDataEvent(trailList, ListDataEvent.INTERVAL_ADDED, 0, trailList.getSize()-1));
        }
    }



    @Override
    public void intervalAdded(ListDataEvent listDataEvent) {

        // Example: trails A over x, y and B over y, z give rows x, y, z, with y referenced by both
        // trails.
        for(int i = listDataEvent.getIndex0(); i <= listDataEvent.getIndex1(); i++) {
            TrailVisModel trailVisModel = (TrailVisModel) trailList.getElementAt(i);

            for(OrgNode orgNode : trailVisModel.getTrail().getLocations())
            {
                if(!modelMap.keySet().contains(orgNode)) {
                    this.addLocation(orgNode);
                }
                modelMap.get(orgNode).addReference(trailVisModel);
            }
        }
    }

    @Override
    public void intervalRemoved(ListDataEvent listDataEvent) {

        for(int i = listDataEvent.getIndex0(); i <= listDataEvent.getIndex1(); i++) {
            TrailVisModel trailVisModel = (TrailVisModel) trailList.getElementAt(i);

            for(OrgNode orgNode : trailVisModel.getTrail().getLocations())
            {
                LocationVisModel locationVisModel = modelMap.get(orgNode);
                locationVisModel.removeReference(trailVisModel);

                // A location stays while any trail still references it.
                if (locationVisModel.numReferences() == 0) {
                    removeModel(locationVisModel);
                }
            }
        }

    }

    /**
     * Visibility and color changes reach location models directly through their trail
     * subscriptions, so list content changes need no handling here.
     */
    @Override
    public void contentsChanged(ListDataEvent listDataEvent) {
        return; // do nothing
    }

    public Collection<LocationVisModel> getModels() {
        return models;
    }


    public Set<OrgNode> getLocations() {
        return modelMap.keySet();
    }


    public LocationVisModel getLocationModel(OrgNode orgNode) {
        return modelMap.get(orgNode);
    }


    /**
     * Scans every row on each call.
     */
    public int getVisibleCount() {

         int n = 0;
         for(LocationVisModel model : models) {
             if(model.isVisible()) { n++; }
         }

         return n;

    }


    public LocationVisModel getModel(OrgNode n) {
        return modelMap.get(n);

    }

    @Override
    public void locationVisChanged(LocationVisModel.LocationVisEvent locationVisEvent) {
        int n = orderMap.get(locationVisEvent.getSource());

    }
}
