package edu.cmu.casos.textToNetworkWizard;

/**
 * Whether the text-to-network code runs inside the main program (ORA) or as NetMapper on its own.
 */
public class T2NConstants {

    public enum Mode { ORA, STANADALONE }

    /**
     * Defaults to ORA until setMode changes it. All callers share this one static value.
     */
    private static Mode mode = Mode.ORA;

    public static Mode mode() {
        return mode;
    }

    public static void setMode(Mode newMode) {
        mode = newMode;
    }
}
