/*
 * Presents the trails of a TrailSet as a Swing list with one TrailVisModel per trail that has at
 * least one segment, kept in set order and also indexed by subject node. The list listens to each
 * of its own item models. It turns an item change into a contentsChanged event for that row, so
 * list listeners such as VisModel hear about it.
 */
package edu.cmu.casos.loom.gui.model;

import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;

/** Data Model of all loom trails.
 * Stores a visualization model for every trail that has segments.
 */
public class TrailListModel extends AbstractListModel implements TrailVisListener {

    private final TrailSet trailSet;
    private final List<TrailVisModel> models;
    private final Map<OrgNode, TrailVisModel> nodeTrailMap = new HashMap<OrgNode, TrailVisModel>();

    public TrailListModel(TrailSet trailSet) {
        this.trailSet = trailSet;
        this.models = new ArrayList<TrailVisModel>();
        for (Trail t : trailSet.getTrails()) {
            // don't use trails without any segments
            if(t.getSegMap().size()>0)
                addTrail(t);
        }
        // Nothing can be subscribed yet while the constructor runs, so no listener receives this
        // event. With no usable trails the interval is 0 to -1.
        this.fireIntervalAdded(this, 0, models.size() - 1);

    }

    public void addTrail(Trail t) {
        TrailVisModel tModel = new TrailVisModel(t);
        // Registering itself here is what lets trailVisChanged convert an item change into a row
        // event.
        tModel.registerListener(this);
        models.add(tModel);
        // Each subject gets one map entry. A later trail with the same subject replaces the entry,
        // while both trails stay in the list.
        nodeTrailMap.put(t.getSubject(), tModel);
    }

    public TrailSet getTrailSet() {
        return trailSet;
    }

    public Collection<TrailVisModel> getModels() {
        return models;
    }

    /** Gets the visualization model for a given node. */
    public TrailVisModel getModel(OrgNode node) {
        // Returns null for a node with no trail, or whose trail had no segments.
        return nodeTrailMap.get(node);
    }

    public Object getElementAt(int index) {
        return models.get(index);
    }

    public int getSize() {
        return models.size();
    }

    public Date getStartTime() {
        return trailSet.getStartTime();
    }

    public Date getEndTime() {
        return trailSet.getEndTime();
    } 

    @Override
    public void trailVisChanged(TrailVisModel.TrailVisEvent trailVisEvent) {
        // The row is found with indexOf, which compares using equals; the same index is passed as
        // both ends, so exactly one row is reported as changed.
        int changedIndex = models.indexOf(trailVisEvent.getSource());
        // fire changed event for the changed TrailVisModel
        fireContentsChanged(this, changedIndex, changedIndex);
    }


}
