package edu.cmu.casos.textToNetworkWizard;

/**
 * Time elapsed since construction, for progress messages.
 */
public class T2NTimer {

    private final long start = System.currentTimeMillis();

    public String toMinuteSeconds() {
        long seconds = (System.currentTimeMillis() - start) / 1000;
        // Minutes do not roll over into hours: 3725 seconds gives 62:05.
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
