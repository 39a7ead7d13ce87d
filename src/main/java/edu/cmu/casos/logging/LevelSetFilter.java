package edu.cmu.casos.logging;

import java.util.HashSet;

import org.apache.log4j.Level;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This class is a Log4j filter that can determine to let a Logging event pass
 * through based on whether its set of levels contains the Logging event's
 * level.
 * 
 * Note: This class will throw an UnsupportedOperationException if the client
 * changes anything about its state after a call to activateOptions(). However,
 * if the client needs to reconfigure the filter in the normal Log4j life cycle,
 * then the filter will allow the client to change its settings until the next
 * call to activateOptions(). Therefore, it is recommended that client run in a
 * non-running application state before using setters of the filter.
 */
public class LevelSetFilter extends Filter {

    /**
     * This data member is a set of levels that can be used by the filter to
     * decide whether to accept a Logging event depending on the rejectSet
     * member. If rejectSet is false, then an event will be accepted if its
     * level is in levelSet. Else, the filter will deny the event acceptance if
     * its level is in levelSet.
     */
    private HashSet<Level> levelSet = new HashSet<Level>();

    /**
     * This data member is used to determine whether the filter should accept Logging events depending on the levelSet data member. (Please read the description 
     * of levelSet for more information.) This property was defaulted to false.
     */
    private boolean rejectSet = false;

    /**
     * This data member is set to true if activateOptions() was ever called on
     * the filter.
     */
    private boolean activated = false;

    /**
     * Creates a LevelSetFilter with no levels and rejectSet = false.
     */
    public LevelSetFilter() {
    }

    /**
     * Creates a LevelSetFilter with the given levels and rejectSet.
     */
    public LevelSetFilter(HashSet<Level> levelSet, boolean rejectSet) {
        // The set is cloned, so later changes to the caller's set do not reach the filter.
        this.setLevelSet(levelSet);
        this.setRejectSet(rejectSet);
    }

    /** Throws an UnsupportedOperationException if activated is true. */
    private void checkActivated() {
        if (this.activated) {
            throw new UnsupportedOperationException(
                    "No changes to the filter can be made after it is activated.");
        }
    }

    /** Sets the levelSet data member. */
    private void setLevelSet(HashSet<Level> levelSet) {
        if (levelSet == null) {
            throw new NullPointerException("The given levelSet cannot be null.");
        }
        // HashSet.clone is a shallow copy: the Level objects are shared, but the set itself is
        // not.
        this.levelSet = (HashSet<Level>) levelSet.clone();
    }

    /**
     * Sets the rejectSet data member.
     * 
     * This method will throw an UnsupportedOperationException if the filter has
     * been activated.
     */
    public void setRejectSet(boolean rejectSet) {
        // This can be changed only before activateOptions; afterwards it throws
        // UnsupportedOperationException.
        this.checkActivated();
        this.rejectSet = rejectSet;
    }

    /**
     * Adds the given level to the levelSet data member.
     * 
     * This method will throw an UnsupportedOperationException if the filter has
     * been activated.
     */
    public void setLevelSetElement(Level level) {
        this.checkActivated();
        if (level == null) {
            throw new NullPointerException("The level cannot be null.");
        }
        // A duplicate level is rejected with an exception rather than ignored, because HashSet.add
        // returns false when the level is already present.
        if (!this.levelSet.add(level)) {
            throw new IllegalArgumentException(
                    "The given level was already added to the levelSet.");
        }
    }

    @Override
	public void activateOptions() {
        // Checking first makes a second activateOptions call throw. activated is set only after
        // the superclass call returns, so a failure there leaves the filter open to changes.
        this.checkActivated();
        super.activateOptions();
        this.activated = true;
    }

    /**
     * It will return Filter.ACCEPT if the event's level is contained in the
     * levelSet data member and the rejectSet data member is
     * false.
     * 
     * It will also return Filter.ACCEPT if the event's level is not contained
     * in the levelSet data member and the rejectSet data
     * member is true.
     * 
     * In all other cases, it will return Filter.DENY.
     */
    @Override
	public int decide(LoggingEvent loggingEvent) {
        boolean inLevelSet = this.levelSet.contains(loggingEvent.getLevel());
        // This is inLevelSet XOR rejectSet. With an empty set, rejectSet false denies every event
        // and rejectSet true accepts every event. NEUTRAL is never returned, so filters chained
        // after this one are never consulted.
        if ((inLevelSet && !this.rejectSet) || (!inLevelSet && this.rejectSet)) {
            return Filter.ACCEPT;
        } else {
            return Filter.DENY;
        }
    }
}
