package edu.cmu.casos.loom.gui.model;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.loom.model.Trail;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;

/**
 * Trail apperance/visibility model including colour.
 */
public class TrailVisModel implements Comparable<TrailVisModel> {

	private final AlphanumComparator ALPHANUM_COMPARATOR = new AlphanumComparator();

	/**
	 * Eight colours are shared by every trail model and handed out in turn. Each one is darkened
	 * when it is handed out.
	 */
	private	static List<Color> colorDistribution = ColorDistribution.distributedColorSpectrum(8);
	private static int colorIndex = 0;

	private Trail trail;
	private boolean visible;
	private Color color;
	private HashSet<TrailVisListener> listeners;

	/**
	 * Get the next color for various aspects of trail display.
	 * @return Next color in color spectrum.
	 */
	private static Color nextColor() {
		// Round-robin index shared by all trail models. After the eighth trail the colours repeat.
		final Color color = colorDistribution.get(colorIndex);
		colorIndex++;
		if (colorIndex == colorDistribution.size()) colorIndex = 0;
		return color.darker();
	}


	public static class TrailVisEvent {
		public enum TrailVisEventType {CHANGED_VISIBLE, CHANGED_COLOR};
		TrailVisModel source;
		TrailVisEventType type;

		public TrailVisEvent(final TrailVisModel source, final TrailVisEventType type) {
			this.source = source;
			this.type = type;
		}
		public TrailVisModel getSource() {return source;}
		public TrailVisEventType getType() { return type;};
	}


	/**
	 * Register a listener to be informed of event changes.
	 * @param listener Listener to register.
	 */
	public void registerListener(final TrailVisListener listener) {listeners.add(listener);}

	/**
	 * Remove a listener so it will no longer be informed of events.
	 * @param listener Listener to remove.
	 */
	public void removeListener(final TrailVisListener listener) {listeners.remove(listener);}

	/**
	 * Fire a trail visualization event.
	 * @param event {@link TrailVisEvent} event to fire.
	 */
	public void fireTrailVisEvent(final TrailVisEvent event) {
		for (final TrailVisListener listener: listeners)
			listener.trailVisChanged(event);
	}

	public Color getColor() {return color;}
	public boolean isVisible() {return visible;}

	/**
	 * Set color of trail trough the system.
	 * @param color New color for trail.
	 */
	public void setColor(final Color color) {
		// Compares by reference, so an equal but distinct Color still counts as a change.
		if (color != this.color) {
			this.color = color;
			fireTrailVisEvent(new TrailVisEvent(this, TrailVisEvent.TrailVisEventType.CHANGED_COLOR));
		}
	}

	/**
	 * Set the visibility of the trail.
	 * @param visible True means trail is visible, false means it's not.
	 */
	public void setVisible(final boolean visible) {
		if (visible != this.visible) {
			this.visible = visible;
			// LocationVisModel listeners count visible references from this event, so visibility
			// must change only through this method for their counts to stay right.
			fireTrailVisEvent(new TrailVisEvent(this, TrailVisEvent.TrailVisEventType.CHANGED_VISIBLE));
		}
	}

	/**
	 * Get the {@link Trail} this model manages.
	 * @return The managed trail.
	 */
	public Trail getTrail() {return trail;}

	@Override
	public String toString() {return trail.getSubject().getTitle();}

	/**
	 * Constructor creates new trail model.  These models are tied to {@link Trail}s but they do not
	 * affect them.  These models serve to show the visibility and color of the trail within the GUI.
	 * @param trail Trail this model manages.
	 */
	public TrailVisModel(final Trail trail) {
		this.trail = trail;
		listeners = new HashSet<TrailVisListener>();
		// No listeners exist yet, so no events fire during construction.
		setColor(nextColor());
		setVisible(false);
	}

	@Override
	public int compareTo(final TrailVisModel model) {
		// Orders by subject title with alphanumeric comparison, so "Trail 2" sorts before "Trail
		// 10".
		return ALPHANUM_COMPARATOR.compare(toString(), model.toString());
	}

}
