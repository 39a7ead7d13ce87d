/*
 * Builds the NetMapper settings lazily on the first request and returns that same instance
 * afterwards.
 */
package edu.cmu.casos.textToNetworkWizard;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;

/**
 * Owns the NetMapper settings that the wizard frame edits.
 */
public class T2NController {

    private NetMapperSettings settings;

    public NetMapperSettings getSettings() {
        if (settings == null) {
            try {
                // If construction throws, the error is printed, null is returned, and the next
                // call tries again.
                settings = new NetMapperSettings(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return settings;
    }
}
