package edu.cmu.casos.logging;

import java.util.HashMap;

import org.apache.log4j.Level;

/**
 * This class contains a map that returns the String representation of a given
 * Log4j Level without range checking.
 */
public final class LevelToString {

    /**
     * This data member is the map from Level to its String representation.
     */
    private static final HashMap<Level, String> levelToStringMap = new HashMap<Level, String>();

    /** Static initialization method for levelToStringMap. */
    static {
        // Add levels.
        levelToStringMap.put(Level.TRACE, "TRACE");
        // Only these six levels are mapped. ALL, OFF and custom levels make toString throw
        // IllegalArgumentException.
        levelToStringMap.put(Level.DEBUG, "DEBUG");
        levelToStringMap.put(Level.INFO, "INFO");
        levelToStringMap.put(Level.WARN, "WARN");
        levelToStringMap.put(Level.ERROR, "ERROR");
        levelToStringMap.put(Level.FATAL, "FATAL");

        // Test Log4j level names for validity.
        for (String levelString : levelToStringMap.values()) {
            // Level.toLevel returns the given default, null, for a name log4j cannot parse. Any
            // such mapped string fails class initialization, which surfaces as
            // ExceptionInInitializerError on first use.
            if (Level.toLevel(levelString, null) == null) {
                throw new UnsupportedOperationException(levelString
                        + " is not a valid level name.");
            }
        }
    }

    /**
     * Private constructor for this class.
     */
    private LevelToString() {
    }

    /**
     * Returns the string representation of the given level.
     * 
     * @param level
     *            The level.
     * 
     * @return The string representation of the given level.
     * 
     * @throws NullPointerException
     *             If the given level is null.
     * 
     * @throws IllegalArgumentException
     *             If the given level is not in the levelToStringMap data
     *             member.
     */
    public static String toString(Level level) {
        if (level == null) {
            throw new NullPointerException("The given level cannot be null.");
        }

        String levelString = levelToStringMap.get(level);
        // A non-null level missing from the map is an error, not a fallback to level.toString().
        if (levelString == null) {
            throw new IllegalArgumentException(
                    "The given level is not supported: " + level.toString());
        }
        return levelString;
    }
}
