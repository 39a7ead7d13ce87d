/*
 * Tracks whether a map location should be shown and what color it is drawn in, deriving visibility
 * from the trail models that refer to it. Each referring TrailVisModel gets this object as a
 * listener, and a count of visible referrers moves with addReference, removeReference and trail
 * visibility events. The location shows when that count reaches one and hides when it drops to
 * zero or below. Color and visibility changes go out to registered LocationVisListeners as
 * LocationVisEvents, and the initial colors are handed out in rotation from a palette shared by
 * all instances.
 */
package edu.cmu.casos.loom.gui.model;

import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Location apperance/visibility model */
public class LocationVisModel implements TrailVisListener {

	/**
	 * Ten bright colors shared by every instance; nextColor cycles through them, so the eleventh
	 * location created reuses the first color.
	 */
	protected static List<Color> colorDistribution = ColorDistribution.distributedColorSpectrumBright(10);

	/**
	 * Position of the next palette entry; being static, it advances across all instances, not per
	 * object.
	 */
	protected static int colorIndex = 0;
	protected HashSet<TrailVisModel> referringTrailModels;
	/**
	 * Number of referring trail models currently visible; this count alone drives the visible
	 * flag.
	 */
	protected int numVisibleRefs;
	protected HashSet<LocationVisListener> listeners;
	protected OrgNode location;
	protected boolean visible;

	protected Color color;

	private int xCoord;

	/**
	 * Returns the entry at colorIndex and then advances the index, wrapping it to zero after the
	 * last entry; with 10 colors, index 9 returns the last one and resets the index to 0.
	 */
	protected static Color nextColor() {
		final Color color = colorDistribution.get(colorIndex);
		colorIndex++;
		if (colorIndex == colorDistribution.size()) colorIndex = 0;
		return color;
	}


	public static class LocationVisEvent {
		public enum LocationVisEventType {CHANGED_VISIBLE, CHANGED_COLOR};
		LocationVisModel source;
		LocationVisEventType type;

		public LocationVisEvent(final LocationVisModel source, final LocationVisEventType type) {
			this.source = source;
			this.type = type;
		}

		public LocationVisModel getSource() {return source;}
		public LocationVisEventType getType() {return type;};
	}

	/**
	 * The trail's current visibility is counted here because later changes only arrive through
	 * trailVisChanged once this object is registered.
	 */
	public void addReference(final TrailVisModel model) {
		referringTrailModels.add(model);
		if (model.isVisible()) incrementVisibleRefs();
		model.registerListener(this);
	}


	public void removeReference(final TrailVisModel model) {
		referringTrailModels.remove(model);
		if (model.isVisible()) decrementVisibleRefs();
		model.removeListener(this);
	}


	/**
	 * Only the step from zero to one visible reference shows the location; further increments
	 * leave it as it is.
	 */
	private void incrementVisibleRefs() {
		numVisibleRefs++;
		if (numVisibleRefs == 1)
			setVisible(true);
	}


	/**
	 * The <= test also hides the location if the count has gone below zero.
	 */
	private void decrementVisibleRefs() {
		numVisibleRefs--;
		if (numVisibleRefs <= 0) setVisible(false);
	}


	/**
	 * Color events from trails are ignored; the source's new visibility tells which way the count
	 * moves.
	 */
	@Override
	public void trailVisChanged(final TrailVisModel.TrailVisEvent event) {
		if (event.getType() == TrailVisModel.TrailVisEvent.TrailVisEventType.CHANGED_VISIBLE) {
			if (event.getSource().isVisible())
				incrementVisibleRefs();
			else
				decrementVisibleRefs();
		}
	}


	public int numReferences() {
		return referringTrailModels.size();
	}


	public Set<LocationVisListener> getListeners() {return listeners;}
	public void registerListener(final LocationVisListener listener) {listeners.add(listener);}
	public void removeListener(final LocationVisListener listener) {listeners.remove(listener);}

	public void fireLocationVisEvent(final LocationVisEvent event) {
		for (LocationVisListener listener: listeners)
			listener.locationVisChanged(event);
	}

	public Color getColor() {return color;}
	/**
	 * Moves each channel halfway toward white using integer division; (200, 40, 0) gives (227,
	 * 147, 127).
	 */
	public Color getLighterColor() {
		final int r = (color.getRed() + 255)/2;
		final int g = (color.getGreen() + 255)/2;
		final int b = (color.getBlue() + 255)/2;
		return new Color(r, g, b);
	}


	public boolean isVisible() {return visible;}

	/**
	 * Set color of the location.
	 * @param color New color for location.
	 */
	public void setColor(final Color color) {
		// Compares references, so an equal but distinct Color object still counts as a change and
		// fires CHANGED_COLOR.
		if (color != this.color) {
			this.color = color;
			fireLocationVisEvent(new LocationVisEvent(this, LocationVisEvent.LocationVisEventType.CHANGED_COLOR));
		}
	}


	public void setVisible(final boolean visible) {
		if (visible != this.visible) {
			this.visible = visible;
			fireLocationVisEvent(new LocationVisEvent(this, LocationVisEvent.LocationVisEventType.CHANGED_VISIBLE));
		}
	}


	public OrgNode getLocation() {return location;}

	@Override
	public String toString() {return location.getTitle();}

	/**
	 * The listener set is still empty when setColor fires, and setVisible(false) fires nothing
	 * because visible already defaults to false.
	 */
	public LocationVisModel(final OrgNode location) {
		this.location = location;
		referringTrailModels = new HashSet<TrailVisModel>();
		listeners = new HashSet<LocationVisListener>();
		setColor(nextColor());
		setVisible(false);
	}

    public int getXCoord() {
        return xCoord;
    }

    public void setXCoord(int xCoord) {
        this.xCoord = xCoord;
    }
}
