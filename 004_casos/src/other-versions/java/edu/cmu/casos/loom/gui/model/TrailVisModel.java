/*
 * Holds the display state of one trail: a color taken in turn from a shared eight-color palette
 * and a visibility flag. The setters fire a TrailVisEvent to registered TrailVisListener objects
 * only when the value actually changes, and LocationVisModel, TrailListModel and VisModel react to
 * these events. Models sort by their subject's title in alphanumeric order.
 */
package edu.cmu.casos.loom.gui.model;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;
import edu.cmu.casos.loom.model.Trail;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;

public class TrailVisModel implements Comparable<TrailVisModel> {
    private final AlphanumComparator ALPHANUM_COMPARATOR = new AlphanumComparator();

    /**
     * Shared by all trail models; the static index cycles through the eight colors and wraps back
     * to 0.
     */
    private static List<Color> colorDistribution = ColorDistribution.distributedColorSpectrum(8);
    private static int colorIndex = 0;
    private Trail trail;
    private boolean visible;
    private Color color;
    private HashSet<TrailVisListener> listeners;

    private static Color nextColor() {
        Color c = colorDistribution.get(colorIndex);
        colorIndex++;
        if(colorIndex == colorDistribution.size()) {
            colorIndex = 0;
        }
        return c;
    }

    public void registerListener(TrailVisListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TrailVisListener listener) {
        listeners.remove(listener);
    }

    public void fireTrailVisEvent(TrailVisEvent event) {

        for(TrailVisListener listener : listeners) {
            listener.trailVisChanged(event);
        }
    }


    public Color getColor() {
        return this.color;
    }

    public boolean isVisible() {
        return this.visible;
    }


    /**
     * Compares by reference: an equal but distinct Color still fires CHANGED_COLOR.
     */
    public void setColor(Color color) {
        if(color == this.color) {return;}
        this.color = color;
        fireTrailVisEvent(new TrailVisEvent(this, TrailVisEvent.TrailVisEventType.CHANGED_COLOR));
    }


    /**
     * The early return stops duplicate events, which matters because LocationVisModel counts
     * visible trails from these events.
     */
    public void setVisible(boolean visible) {
        if(visible == this.visible) { return; }

        this.visible = visible;
        fireTrailVisEvent(new TrailVisEvent(this, TrailVisEvent.TrailVisEventType.CHANGED_VISIBLE));
    }


    public Trail getTrail() {
        return trail;
    }

    @Override
    public String toString() {
        return trail.getSubject().getTitle();
    }


    /**
     * Listeners are created before setColor because it fires over them; setVisible(false) matches
     * the default, so trails start hidden without firing.
     */
    public TrailVisModel(Trail trail) {
        this.trail = trail;
        this.listeners = new HashSet<TrailVisListener>();
        setColor(nextColor());
        setVisible(false);
    }

    /**
     * Alphanumeric comparison orders embedded numbers by value, so "Trail 2" sorts before "Trail
     * 10".
     */
    @Override
    public int compareTo(TrailVisModel o) {
        return ALPHANUM_COMPARATOR.compare(this.toString(), o.toString());
    }

    public static class TrailVisEvent {

        TrailVisModel source;
        TrailVisEventType type;

        public TrailVisEvent(TrailVisModel source, TrailVisEventType type) {
            this.source = source;
            this.type = type;
        }
        public TrailVisModel getSource() { return source; }
        public TrailVisEventType getType() { return type; }


        public static enum TrailVisEventType {
            CHANGED_VISIBLE,
            CHANGED_COLOR
        }
    }
}
