package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;

/**
 * Update interface when information on twitter files are added
 */
public interface T2NTwitterFieldsPanelListener {
    /**
     * Receives the settings object that the Twitter fields panel was built with, once Twitter
     * files have been added.
     */
    public void twitterFilesAdded(NetMapperSettings ttnwSettings);

    /**
     * Called when the twitter panel is left.
     */
    public void exitedTwitterPanel();
}
