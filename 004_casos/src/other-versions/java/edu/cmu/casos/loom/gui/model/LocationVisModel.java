/*
 * Holds the display state of one location node: a color drawn from a palette shared by all
 * instances, and a visibility flag derived from how many of the trails passing through the
 * location are visible. Each referring TrailVisModel is subscribed to, so the location shows while
 * at least one referring trail shows and hides when the last one hides. Color and visibility
 * changes are pushed to LocationVisListener objects as LocationVisEvent instances.
 */
package edu.cmu.casos.loom.gui.model;

import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationVisModel implements TrailVisListener {
    /**
     * Ten bright colors shared by every location model; nextColor steps through them and wraps, so
     * the eleventh call returns the first color again.
     */
    protected static List<Color> colorDistribution = ColorDistribution.distributedColorSpectrumBright(10);
    protected static int colorIndex = 0;

    protected HashSet<TrailVisModel> referringTrailModels;
    protected int numVisibleRefs;
    protected HashSet<LocationVisListener> listeners;
    protected OrgNode location;
    protected boolean visible;
    protected Color color;
    private int xCoord;

    /**
     * The index is static, so successive calls on any instance get successive palette entries; at
     * index 9 it returns the last color and resets to 0.
     */
    protected static Color nextColor() {
        Color c = colorDistribution.get(colorIndex);
        colorIndex++;

        if(colorIndex == colorDistribution.size()) {
            colorIndex = 0;
        }

        return c;
    }



    /**
     * A trail that is already showing counts as a visible reference at once; the subscription
     * keeps the count in step with later toggles.
     */
    public void addReference(TrailVisModel model) {
        referringTrailModels.add(model);
        if(model.isVisible()) {
             incrementVisibleRefs();
        }
        model.registerListener(this);
    }


    /**
     * Mirrors addReference: a visible trail's share of the count is removed before unsubscribing.
     */
    public void removeReference(TrailVisModel model) {
        referringTrailModels.remove(model);
        if(model.isVisible()) {
            decrementVisibleRefs();
        }
        model.removeListener(this);
    }


    /**
     * Only the 0-to-1 step turns the location on; further visible trails just raise the count.
     */
    private void incrementVisibleRefs() {
        numVisibleRefs++;
        if (numVisibleRefs == 1) { setVisible(true); }
    }


    /**
     * Hides at zero or below, so the location goes dark once no referring trail is visible.
     */
    private void decrementVisibleRefs() {
        numVisibleRefs--;
        if(numVisibleRefs <=0) { setVisible(false); }
    }


    /**
     * Trail color changes do not affect location visibility, so only CHANGED_VISIBLE events adjust
     * the count.
     */
    @Override
    public void trailVisChanged(TrailVisModel.TrailVisEvent event) {
        if(event.getType() != TrailVisModel.TrailVisEvent.TrailVisEventType.CHANGED_VISIBLE) {
            return;
        }
        if(event.getSource().isVisible()) {
            incrementVisibleRefs();
        }
        else
        {
            decrementVisibleRefs();
        }
    }

    public int numReferences() {
        return referringTrailModels.size();
    }

    public Set<LocationVisListener> getListeners() {
        return this.listeners;
    }

    public void registerListener(LocationVisListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LocationVisListener listener) {
        listeners.remove(listener);
    }

    public void fireLocationVisEvent(LocationVisEvent event) {

        for(LocationVisListener listener : listeners) {
            listener.locationVisChanged(event);
        }
    }


    public Color getColor() {
        return this.color;
    }

    /**
     * Averages each channel with 255, halving the distance to white; for example (200, 40, 0)
     * becomes (227, 147, 127).
     */
    public Color getLighterColor() {

        int red = (this.color.getRed() + 255) / 2;
        int green = (this.color.getGreen() + 255) / 2;
        int blue = (this.color.getBlue() + 255) / 2;

        return new Color(red, green, blue);
    }


    public boolean isVisible() {
        return this.visible;
    }


    /**
     * Compares by reference, so a distinct Color object with the same RGB still fires
     * CHANGED_COLOR.
     */
    public void setColor(Color color) {
        if(color == this.color) {return;}
        this.color = color;
        this.fireLocationVisEvent(new LocationVisEvent( this, LocationVisEvent.LocationVisEventType.CHANGED_COLOR));
    }


    public void setVisible(boolean visible) {
        if(visible == this.visible) { return; }

        this.visible = visible;
        this.fireLocationVisEvent(new LocationVisEvent(this, LocationVisEvent.LocationVisEventType.CHANGED_VISIBLE));
    }


    public OrgNode getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return location.getTitle();
    }


    /**
     * The listener set must exist before setColor, which fires over it; the first color differs
     * from the null field, so an event fires but reaches no one. setVisible(false) matches the
     * default and fires nothing, so each location starts hidden with a zero count.
     */
    public LocationVisModel(OrgNode location) {
        this.location = location;
        this.referringTrailModels = new HashSet<TrailVisModel>();
        this.listeners = new HashSet<LocationVisListener>();
        setColor(nextColor());
        setVisible(false);
    }

    public int getXCoord() {
        return xCoord;
    }

    public void setXCoord(int xCoord) {
        this.xCoord = xCoord;
    }

    public static class LocationVisEvent {

        LocationVisModel source;
        LocationVisEventType type;

        public LocationVisEvent(LocationVisModel source, LocationVisEventType type) {
            this.source = source;
            this.type = type;
        }
        public LocationVisModel getSource() { return source; }
        public LocationVisEventType getType() { return type; }


        public static enum LocationVisEventType  {
            CHANGED_VISIBLE,
            CHANGED_COLOR
        }
    }
}
