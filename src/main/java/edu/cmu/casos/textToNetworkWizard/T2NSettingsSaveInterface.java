package edu.cmu.casos.textToNetworkWizard;

/**
 * A wizard page that writes its controls into the NetMapper settings.
 */
public interface T2NSettingsSaveInterface {
    void save();
}
