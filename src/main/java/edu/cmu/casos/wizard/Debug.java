/*
 * Holds the shared debug flag and report text, and builds the internal-error message that names
 * the failing class followed by reportMsg.
 */
package edu.cmu.casos.wizard;

/**
 * Debug settings.
 */
public class Debug
{

    /**
     * Debug mode
     */
    public static final boolean am3debug = true;

    /**
     * report message.
     */
    public static final String reportMsg = "";

    public static String exceptionMessage(String className)
      {
        return "An internal processing error has occurred while running "
            + className + ". " + reportMsg;
    }
}
