/*
 * Wraps a TrailSet as a Swing list of TrailVisModel rows, skipping trails whose segment map is
 * empty, and keeps a lookup from each trail's subject node to its row model. It subscribes to
 * every row, so a color or visibility change on a trail reaches list listeners as a one-row
 * contents change.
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

public class TrailListModel extends AbstractListModel implements TrailVisListener {
    private final TrailSet trailSet;
    private final List<TrailVisModel> models;
    /**
     * One entry per subject node; if two trails share a subject, the later one wins.
     */
    private final Map<OrgNode, TrailVisModel> nodeTrailMap = new HashMap<OrgNode, TrailVisModel>();


    public TrailListModel(TrailSet trailSet) {
        super();

        this.trailSet = trailSet;
        this.models = new ArrayList<TrailVisModel>();

        for(Trail trail : trailSet.getTrails()) {
            if(trail.getSegMap().size() > 0) {
                addTrail(trail);
            }
        }

        // Covers rows 0 to size-1; listeners attached later, such as LocationListModel, replay the
        // existing rows themselves.
        fireIntervalAdded(this, 0, models.size()-1); // tell listeners over there
    }

    private void addTrail(Trail trail) {
        TrailVisModel trailVisModel = new TrailVisModel(trail);
        trailVisModel.registerListener(this);
        this.models.add(trailVisModel);
        nodeTrailMap.put(trail.getSubject(), trailVisModel);
    }

    public TrailSet getTrailSet() {
        return trailSet;
    }

    public Collection<TrailVisModel> getModels() {
        return this.models;
    }

    public TrailVisModel getModel(OrgNode orgNode) {
        return nodeTrailMap.get(orgNode);
    }

    @Override
    public Object getElementAt(int i) {
        return models.get(i);
    }

    @Override
    public int getSize() {
        return models.size();
    }

    public Date getStartTime() {
        return trailSet.getStartTime();
    }

    public Date getEndTime() {
        return trailSet.getEndTime();
    }

    /**
     * Finds the row by its position in the list and reports only that row as changed, so list
     * views repaint just that row.
     */
    @Override
    public void trailVisChanged(TrailVisModel.TrailVisEvent event) {
        int n = models.indexOf(event.getSource());
        this.fireContentsChanged(this, n, n);
    }
}
